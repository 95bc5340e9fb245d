/*
 * Constants for the starting state number and skipping the sound prompt.
 */
package game;

public class Config {
   public static final int startState = 1;
   public static final boolean skipSoundPrompt = true;
}
