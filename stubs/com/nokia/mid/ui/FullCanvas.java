// Stand-in for Nokia UI's com.nokia.mid.ui.FullCanvas, which no registry serves:
// a Canvas that takes the whole screen. Not part of the game.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
