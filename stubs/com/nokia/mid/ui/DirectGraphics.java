// Stand-in for Nokia UI's com.nokia.mid.ui.DirectGraphics, which no registry serves:
// only the type of a field that the game never sets. Not part of the game.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
