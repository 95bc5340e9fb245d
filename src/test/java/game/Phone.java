package game;

import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet game.Gamelet in MicroEmulator without a window, as a phone does: its MIDlet class loader
 * loads the game and its resources. Keys go in through the phone's display; the game's state is read back.
 * Record stores are files under user.home (set by the build); launch(true) starts from an empty store.
 * The test classes are on the phone's class path too, so a test's own class can run inside it (call).
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static ClassLoader game;

    public static void launch(boolean emptyStore) throws Throwable {
        // A running game is stopped first, and the pause gives it time to stop before the next
        // launch.
        if (game != null) {
            call("app.engine.GameCanvas", "stop");
            Thread.sleep(300);
        }
        if (emptyStore) {
            File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
            for (int i = 0; suites != null && i < suites.length; i++) {
                File[] stores = suites[i].listFiles();
                // Only folders whose names start with "suite" are emptied.
                for (int j = 0; suites[i].getName().startsWith("suite") && stores != null && j < stores.length; j++) {
                    stores[j].delete();
                }
            }
        }
        // test-classes is on the MIDlet class path so that JourneyTest$Saves and MenuPhone can run
        // inside the phone through call.
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes", "game.Gamelet"});
        // All later reflective access goes through this loader, so statics are read from the
        // phone's classes, not from the test's own copies of them.
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Launches the game and goes as a user does to the main menu (MainScreen state 2), choosing sound off. */
    public static void toMainMenu(boolean emptyStore) throws Throwable {
        launch(emptyStore);
        // The first launch may be slow, so the curtain gets up to 60 s.
        check(waitFor("game.LogoCanvas", "showLogo", Boolean.FALSE, 15000), "sound question");
        press(RIGHT_SOFT);
        check(waitFor("game.MainScreen", "state", 1, 60000), "curtain");
        check(waitFor("game.MainScreen", "state", 0, 20000), "title");
        press(RIGHT_SOFT);
        check(waitFor("game.MainScreen", "state", 2, 10000), "main menu");
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until the check holds; fails after 30 s. */
    static void until(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !check.holds(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("did not reach " + what);
            }
        }
    }

    /** The table's screen, GameScreen.screenId (e.g. 300 play, 301 a claim bar, 305 the settlement, 400 before the deal). */
    static int sid() throws Exception {
        return (Integer) get("game.GameScreen", "screenId");
    }

    /** An instance field of a game object. */
    static Object read(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A field of the phone's one GameScreen (MainScreen's game). */
    static Object game(String field) throws Exception {
        return read(read(get("app.engine.GameCanvas", "engine"), "game"), field);
    }

    /** The key that moves a cursor right (in landscape the phone lies on its side: down; MainScreen.remapKey). */
    static int right() throws Exception {
        return Boolean.TRUE.equals(get("game.MainScreen", "isLarge")) ? DOWN : RIGHT;
    }

    /** The key to press for a handler that swaps the soft keys in landscape. */
    static int soft(int k) throws Exception {
        // In landscape the soft keys swap. For example, for RIGHT_SOFT this gives -6 + -7 - (-7) =
        // -6, which is LEFT_SOFT.
        return right() == DOWN ? LEFT_SOFT + RIGHT_SOFT - k : k;
    }

    static void check(boolean reached, String what) {
        if (!reached) {
            throw new AssertionError("did not reach the " + what);
        }
    }

    /** Presses and releases a key, and gives the game's 70 ms frame loop time to take it. */
    public static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // The key is held for 100 ms and followed by 200 ms, each longer than the game's 70 ms
        // frame, so one frame sees the press and one sees the release.
        Thread.sleep(100);
        display.keyReleased(key);
        Thread.sleep(200);
    }

    /** The stream as one that gives at most 7 bytes a read, as a slow or compressed stream may. */
    static DataInputStream fewBytesARead(InputStream in) {
        return new DataInputStream(new FilterInputStream(in) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Never asks the wrapped stream for more than 7 bytes in one read.
                return super.read(b, off, Math.min(len, 7));
            }
        });
    }

    /** A static field of a game class, e.g. get("game.MainScreen", "state"). */
    public static Object get(String className, String field) throws Exception {
        Field f = game.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Runs a static method of a class in the phone's class loader (the game's, or a test's own from test-classes). */
    public static Object call(String className, String method) throws Throwable {
        Method m = game.loadClass(className).getDeclaredMethod(method);
        m.setAccessible(true);
        try {
            return m.invoke(null);
        } catch (InvocationTargetException e) {
            // The cause is rethrown so an assertion failing inside the phone surfaces as itself
            // and not as the reflection wrapper.
            throw e.getCause();
        }
    }

    /** Waits until a static field holds the value; false after the time is out. */
    public static boolean waitFor(String className, String field, Object value, long millis) throws Exception {
        // Polls every 50 ms. A value of null would throw NullPointerException here.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (value.equals(get(className, field))) {
                return true;
            }
        }
        return false;
    }
}
