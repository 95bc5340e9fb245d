package app.engine;

import game.GameFlags;

/**
 * These are fixed from GameFlags.mode when the class loads; later mode changes do not affect them.
 */
public class LayoutConstants {

    // ===== Screen Layout =====

    public static final int logoFlashHeight = (GameFlags.mode == 1 ? 54 : (GameFlags.mode == 2 ? 48 : 0));

    public static final int tileSize = (GameFlags.mode == 1 ? 97 : (GameFlags.mode == 2 ? 97 : 0));

    // Y coordinate of the second logo image
    public static final int baseY = 195 + (77 - logoFlashHeight) / 2;

    // Animation duration in frames
    public static final int animDuration = (GameFlags.mode == 1 ? 5 : (GameFlags.mode == 2 ? 6 : 5));

}
