package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void fromLaunchWithSoundOffToTheMainMenu() throws Exception {
        Phone.launch(true);
        assertTrue("sound question", Phone.waitFor("game.LogoCanvas", "showLogo", Boolean.FALSE, 5000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("curtain", Phone.waitFor("game.MainScreen", "state", 1, 30000));
        assertTrue("title", Phone.waitFor("game.MainScreen", "state", 0, 10000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("main menu", Phone.waitFor("game.MainScreen", "state", 2, 5000));
        assertEquals(0, Phone.get("app.engine.GameCanvas", "soundVolume"));
        assertEquals(0, Phone.get("app.engine.GameCanvas", "musicVolume"));
    }
}
