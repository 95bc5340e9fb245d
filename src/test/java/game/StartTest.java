/*
 * Checks that launching with sound off and reaching the main menu leaves the game canvas's sound
 * and music volumes both at zero.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void fromLaunchWithSoundOffToTheMainMenu() throws Throwable {
        Phone.toMainMenu(true);
        assertEquals(0, Phone.get("app.engine.GameCanvas", "soundVolume"));
        assertEquals(0, Phone.get("app.engine.GameCanvas", "musicVolume"));
    }
}
