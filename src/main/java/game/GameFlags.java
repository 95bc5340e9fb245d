/*
 * Static game switches; mode and modeFlag are computed once when the class initializes.
 */
package game;

public class GameFlags {
    public static boolean enabled = true;

    /**
     * Fixed at class initialization, so later writes to enabled leave mode unchanged.
     */
    public static final byte mode = GameFlags.enabled ? (byte) 0 : (byte) 1;
    public static final int modeFlag = GameFlags.mode == 2 ? 1 : GameFlags.mode == 2 ? 1 : 0;
}
