/*
 * Drives the main menu, the mode menu, options, the album, help, challenge mode and a host pause
 * through the emulated phone. choose and pauseRow move a cursor by pressing up or down, remapped
 * for landscape, until the selection field matches, and then fire. is and until poll fields after
 * each key because the frame loop takes keys later. playUntil is a small player for the table: on
 * each pass it reads screenId and the solver's statics, and asks MenuPhone, run inside the phone,
 * where to discard. Most tests start from an empty store; those that check persistence relaunch
 * with toMainMenu(false).
 */
package game;

import static game.Phone.game;
import static game.Phone.read;
import static game.Phone.right;
import static game.Phone.sid;
import static game.Phone.soft;
import static game.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Issue 10: the menus and the other modes, played through the real MIDlet and its keys. */
public class MenuTest {
    /**
     * Like Phone.Check but returns the value, so is() can compare it and report what it saw.
     */
    interface Value {
        Object get() throws Exception;
    }

    /** Waits a little for the frame loop to take the last key, then compares. */
    static void is(Object expected, Value value) throws Exception {
        // The loop polls every 50 ms for up to 5 s; the assertEquals after it reports the actual
        // value if it never matched.
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(value.get()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
        }
        assertEquals(expected, value.get());
    }

    /** A field of the MainScreen instance. */
    static Object ms(String name) throws Exception {
        // GameCanvas.engine holds the MainScreen instance; ms reads its instance fields, while get
        // reads MainScreen's statics.
        return read(Phone.get("app.engine.GameCanvas", "engine"), name);
    }

    static Object get(String name) throws Exception {
        return Phone.get("game.MainScreen", name);
    }

    static int state() throws Exception {
        return (Integer) get("state");
    }

    static boolean large() throws Exception {
        return (Boolean) get("isLarge");
    }

    // In landscape the picture is turned a quarter, and the keys turn with it (MainScreen.remapKey).
    static int down() throws Exception {
        return large() ? Phone.LEFT : Phone.DOWN;
    }

    static int up() throws Exception {
        return large() ? Phone.RIGHT : Phone.UP;
    }

    /** Main menu (2) or mode menu (21): moves the arrow to the row and fires it. */
    static void choose(int row) throws Exception {
        // state is taken before firing so a change of state can be detected. Up to 8 presses move
        // toward the row, and the assertEquals fails if the selection never reaches it. The choice
        // counts as done when the state changes, a popup shows (as for an empty album), or the
        // MIDlet ends (as for more games).
        int from = state();
        for (int i = 0; i < 8 && !Integer.valueOf(row).equals(get("selection")); i++) {
            Phone.press(row < (Integer) get("selection") ? up() : down());
        }
        assertEquals(row, get("selection"));
        Phone.press(Phone.FIRE);
        until("the choice of row " + row, () -> state() != from || (Boolean) ms("popupShown") || midletEnded());
    }

    static void opened(int state) throws Exception {
        // screenState 2 marks the panel as fully open; keys pressed before it may not reach the
        // panel's handler.
        until("the open panel of state " + state, () -> state() == state && ((Byte) ms("screenState")) == 2);
    }

    static boolean midletEnded() {
        // Once the game ends, the emulator's current MIDlet is no longer game.Gamelet.
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.Gamelet");
    }

    /** Runs a public static method of MenuPhone inside the phone (Method.invoke on the phone's classes breaks after some calls). */
    static Object inPhone(String method) throws Throwable {
        // The lookup wants a public static method with no parameters returning Object, so every
        // MenuPhone entry used here must have that shape.
        return MethodHandles.publicLookup().findStatic(Phone.game.loadClass("game.MenuPhone"), method, MethodType.methodType(Object.class)).invoke();
    }

    static boolean never() {
        // A skill check for playUntil that never uses the skill.
        return false;
    }

    /** Wins fast while another seat deals, so that the deal comes round to the player; then lets the others win. */
    static boolean notDealer() throws Exception {
        // dealerIndex 1 is the player's seat, so this holds while another seat deals.
        return !Integer.valueOf(1).equals(solver("dealerIndex"));
    }

    /**
     * SudokuSolver's statics hold the table's hand, turn, dealer and winner.
     */
    static Object solver(String name) throws Exception {
        return Phone.get("app.codec.SudokuSolver", name);
    }

    /**
     * Plays at the table as a plain player would: throws what the opponents would, takes every hu, passes other claims.
     * With the skill it claims until the spirit gauge is full, and once one discard would make the hand ready, it puts the cursor there
     * and uses 搓牌大法, which swaps in the winning tile from the wall.
     */
    static void playUntil(String what, Phone.Check skill, Phone.Check done) throws Throwable {
        // The loop stops when done holds and fails after 900 s. Each branch answers one screen id
        // with one key, or sleeps 50 ms, and then re-reads the state.
        for (long end = System.currentTimeMillis() + 900000; !done.holds(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("did not reach " + what);
            }
            int sid = sid();
            // Only the player's turn with no ready hand declared is played here; a declared hand
            // gets no discard choice.
            if (sid == 300 && Integer.valueOf(1).equals(solver("turnSeat")) && !(Boolean) read(Phone.get("game.GameScreen", "humanPlayer"), "readyDeclared")) {
                Thread.sleep(150);
                long ready = (Long) game("readyDiscardMask");
                // A swap needs a discard that makes the hand ready (a non-zero mask), the skill
                // condition, and a full gauge of 100.
                boolean swap = ready > 0 && skill.holds() && Integer.valueOf(100).equals(game("gauge"));
                // Both MenuPhone methods return a hand index, or handSize, which is the drawn
                // tile's slot, when no tile matches.
                int at = (Integer) inPhone(swap ? "readyDiscard" : "aiDiscard");
                // The loop presses right up to 16 times until cursorIndex reaches the chosen slot.
                for (int i = 0; i < 16 && !Integer.valueOf(at).equals(Phone.get("game.GameScreen", "cursorIndex")); i++) {
                    Phone.press(right());
                }
                // '1' opens the skill panel (202); the loop waits up to 2 s for menuState 2 before
                // firing.
                if (swap) {
                    Phone.press('1');
                    for (int i = 0; i < 40 && sid() == 202 && ((Byte) game("menuState")) != 2; i++) {
                        Thread.sleep(50);
                    }
                }
                // Fire is pressed only if the expected screen is still up: on 202 it uses the
                // skill, and on 300 it discards.
                if (sid() == (swap ? 202 : 300)) {
                    Phone.press(Phone.FIRE);
                }
            } else if (sid == 301) {
                // The 8 bit of claimFlags offers hu; actionCursor 4 is the hu action, reached by
                // up to 6 presses right.
                boolean hu = ((Integer) game("claimFlags") & 8) != 0;
                for (int i = 0; hu && i < 6 && !Integer.valueOf(4).equals(game("actionCursor")); i++) {
                    Phone.press(right());
                }
                // a claim fills the spirit gauge by half
                Phone.press(hu || ((Integer) game("gauge")) < 100 && skill.holds() ? Phone.FIRE : Phone.RIGHT_SOFT);
            } else if (sid == 325) {
                Phone.press(Phone.RIGHT_SOFT);
            } else if (sid == 302 || sid == 304 || sid == 311 || sid == 303) {
                Phone.press(Phone.FIRE);
            } else if (sid == 310) {
                Phone.press(soft(Phone.RIGHT_SOFT));
            } else if (sid == 400 && Integer.valueOf(120).equals(Phone.get("game.GameScreen", "mode"))) {
                Phone.press(Phone.LEFT_SOFT);
            } else if (sid == 305 && Integer.valueOf(20).equals(get("animTick")) && !done.holds()) {
                // done is checked again so the loop does not start a new hand after the wanted
                // settlement.
                Phone.press(soft(Phone.LEFT_SOFT)); // next hand (the soft keys swap in landscape)
            } else {
                Thread.sleep(50);
            }
        }
    }

    /**
     * The mode menu's fourth row (3) opens the album; with none saved it only shows a popup and
     * stays in state 21. The sixth row (5) returns to the main menu.
     */
    @Test
    public void mainMenuOpensTheModeMenuWhoseEmptyAlbumSaysNoScreenshots() throws Throwable {
        Phone.toMainMenu(true);
        assertNotNull("the hot badge beside more games", Phone.get("game.LogoCanvas", "badgeImage"));
        choose(0);
        assertEquals(21, state());
        choose(3);
        assertTrue("没有截图！", (Boolean) ms("popupShown"));
        until("the message closing", () -> !(Boolean) ms("popupShown"));
        assertEquals(21, state());
        choose(5);
        until("the main menu", () -> state() == 2);
    }

    /**
     * FIRE goes deeper in the fan reference: fanView 0, then 1 for the fans of a value, then 2 for
     * one fan. Each RIGHT_SOFT goes back one view until the mode menu shows.
     */
    @Test
    public void fanReferenceGoesFromValueToFansToOneFanAndBackOut() throws Throwable {
        Phone.toMainMenu(true);
        choose(0);
        choose(4);
        opened(17);
        Phone.press(Phone.FIRE);
        until("the fans of 168", () -> Integer.valueOf(1).equals(game("fanView")));
        Phone.press(Phone.FIRE);
        until("one fan", () -> Integer.valueOf(2).equals(game("fanView")));
        Object fans = game("textTable");
        int fan = (Integer) game("fanIndex");
        // textTable is loaded by the phone's class loader, so getLine is called by reflection;
        // each fan takes 4 lines, so its name is at fanIndex * 4.
        assertEquals("天和", fans.getClass().getMethod("getLine", int.class).invoke(fans, fan * 4));
        Phone.press(Phone.RIGHT_SOFT);
        is(1, () -> game("fanView"));
        Phone.press(Phone.RIGHT_SOFT);
        is(0, () -> game("fanView"));
        Phone.press(Phone.RIGHT_SOFT);
        until("the mode menu", () -> state() == 21);
    }

    /**
     * A journey is first started and left so that progress is saved. Then the options rows are
     * walked with right: music volume, sound volume, orientation, skin (a hint only) and cheats
     * (locked). The last row resets the journey after its confirmation, which clears the saved
     * bits to 0. Portrait survives the relaunch.
     */
    @Test
    public void optionsChangeVolumesAndOrientationWhichSurvivesARestartAndResetTheJourney() throws Throwable {
        Phone.toMainMenu(true);
        choose(0);
        choose(1);
        journeyMode(100);
        Phone.press(Phone.FIRE);
        journeyMode(111); // the shopkeeper's first words
        Phone.press(Phone.RIGHT_SOFT);
        journeyMode(110);
        Phone.press(Phone.RIGHT_SOFT);
        journeyMode(100);
        Phone.press(Phone.RIGHT_SOFT);
        until("the auto-save and the main menu", () -> state() == 2);
        assertTrue("journey progress saved", (Integer) inPhone("savedJourney") != 0);
        choose(1);
        opened(16);
        Phone.press(right());
        is(27, () -> Phone.get("app.engine.GameCanvas", "musicVolume"));
        Phone.press(down());
        Phone.press(right());
        is(27, () -> Phone.get("app.engine.GameCanvas", "soundVolume"));
        Phone.press(down());
        assertTrue(large());
        Phone.press(right());
        is(false, MenuTest::large);
        Phone.press(down());
        Phone.press(right());
        is(true, () -> ms("showHint"));
        until("the skin message closing", () -> !(Boolean) ms("showHint"));
        Phone.press(down());
        Phone.press(right());
        is(true, () -> ms("showCheatsLocked"));
        until("the cheats message closing", () -> !(Boolean) ms("showCheatsLocked"));
        assertFalse((Boolean) get("cheatsEnabled"));
        Phone.press(down());
        Phone.press(Phone.FIRE);
        is(true, () -> ms("confirmReset"));
        Phone.press(down());
        // down moves the confirmation to its second answer (1), the one that resets.
        is(1, () -> ms("confirmChoice"));
        Phone.press(Phone.FIRE);
        until("the reset", () -> !(Boolean) ms("confirmReset"));
        assertEquals(0, inPhone("savedJourney"));
        Phone.toMainMenu(false);
        assertFalse("portrait after a restart", large());
    }

    /**
     * On the map, L opens the pause menu (mode 101). Its first two rows set sound and music volume
     * to 80, the third opens the fan table (mode 105), and the fourth opens help. Closing help
     * returns to the pause menu, and RIGHT_SOFT returns to the map.
     */
    @Test
    public void mapPauseMenuTogglesSoundAndMusicOpensFanTableAndHelpAndContinues() throws Throwable {
        Phone.toMainMenu(true);
        choose(0);
        choose(1);
        journeyMode(100);
        Phone.press(Phone.LEFT_SOFT);
        journeyMode(101);
        pauseRow(1);
        Phone.press(Phone.FIRE);
        is(80, () -> Phone.get("app.engine.GameCanvas", "soundVolume"));
        pauseRow(2);
        Phone.press(Phone.FIRE);
        is(80, () -> Phone.get("app.engine.GameCanvas", "musicVolume"));
        pauseRow(3);
        Phone.press(Phone.FIRE);
        journeyMode(105);
        until("the fan table", () -> ((Byte) game("menuState")) == 2);
        Phone.press(Phone.RIGHT_SOFT);
        journeyMode(100);
        Phone.press(Phone.LEFT_SOFT);
        journeyMode(101);
        pauseRow(4);
        Phone.press(Phone.FIRE);
        until("the help pages", () -> (Boolean) game("helpShown") && ((Byte) game("menuState")) == 2);
        Phone.press(down());
        is(1, () -> ms("helpPage"));
        Phone.press(soft(Phone.RIGHT_SOFT));
        until("the help closing", () -> !(Boolean) game("helpShown"));
        assertEquals(101, Phone.get("game.GameScreen", "mode"));
        Phone.press(Phone.RIGHT_SOFT);
        journeyMode(100);
    }

    /**
     * With an empty store, the pause menu's ranking row says there is no ranking. A played
     * challenge ends with the ranking notice at rank 0, and the final balance becomes the stored
     * top score. After a relaunch that keeps the store, the ranking list shows that score first.
     * The quit row's prompt, answered with its second choice, returns to the main menu.
     */
    @Test
    public void challengeRanksTheFinalMoneyAndItsPauseMenuListsTheStoredScores() throws Throwable {
        Phone.toMainMenu(true);
        choose(0);
        choose(2);
        pauseAtYourTurn();
        pauseRow(3);
        assertEquals("the pause cursor leaves the tile skin", 0, game("tileSkin"));
        Phone.press(Phone.FIRE);
        is(true, () -> game("noRankingShown")); // 暂无排名！
        until("the message closing", () -> !(Boolean) game("noRankingShown"));
        Phone.press(Phone.RIGHT_SOFT);
        until("play going on", () -> sid() != 501);
        // The skill is used only while another seat deals, so the player wins while others deal
        // and loses after dealing, which ends the challenge.
        playUntil("the challenge's end", MenuTest::notDealer, () -> (Boolean) game("rankingNotice"));
        assertEquals("恭喜进入排行榜！", 0, game("highScoreRank"));
        int money = (Integer) game("balance");
        assertEquals(money, inPhone("topScore"));
        Phone.toMainMenu(false);
        choose(0);
        choose(2);
        pauseAtYourTurn();
        pauseRow(3);
        Phone.press(Phone.FIRE);
        until("the ranking list", () -> (Boolean) game("rankingOpen") && ((Byte) game("menuState")) == 2);
        assertEquals(money, ((int[]) game("highScores"))[0]);
        Phone.press(soft(Phone.RIGHT_SOFT));
        until("play going on", () -> sid() != 501);
        pauseAtYourTurn();
        pauseRow(6);
        Phone.press(Phone.FIRE);
        until("游戏下次将重新开局，无法延续", () -> (Boolean) game("pauseQuitPrompt") && ((Byte) game("menuState")) == 2);
        Phone.press(down());
        is(1, () -> game("confirmChoice"));
        Phone.press(Phone.FIRE);
        until("the main menu", () -> state() == 2);
    }

    /** Plays to the player's turn and opens the pause menu (501) there. */
    static void pauseAtYourTurn() throws Throwable {
        // The skill is never used here; the wait ends on screen 300 with seat 1 to move.
        playUntil("the player's turn", MenuTest::never, () -> sid() == 300 && Integer.valueOf(1).equals(solver("turnSeat")));
        Phone.press(Phone.LEFT_SOFT);
        until("the pause menu", () -> sid() == 501);
    }

    static void journeyMode(int mode) throws Exception {
        until("journey screen " + mode, () -> Integer.valueOf(mode).equals(Phone.get("game.GameScreen", "mode")));
    }

    static void pauseRow(int row) throws Exception {
        // down is pressed up to 8 times, so the row must be reachable downward from the current
        // cursor.
        for (int i = 0; i < 8 && !Integer.valueOf(row).equals(game("pauseCursor")); i++) {
            Phone.press(down());
        }
        assertEquals(row, game("pauseCursor"));
    }

    /**
     * A challenge is played, with the skill allowed throughout, until the player wins a hand. The
     * screenshot is saved from the fan details (307). After a relaunch the album holds one entry
     * with its fans; deleting it empties the album. The next relaunch finds the album empty.
     */
    @Test
    public void albumShowsAWonHandItsDetailsAndDeletesItForGood() throws Throwable {
        Phone.toMainMenu(true);
        // a challenge ends when the player loses a hand as the dealer: then a new one
        for (;; Phone.toMainMenu(false)) {
            choose(0);
            choose(2);
            // The wait ends on a settlement won by seat 1, or on the ranking notice when the
            // challenge ends first.
            playUntil("a won hand", () -> true, () -> sid() == 305 && Integer.valueOf(1).equals(solver("winnerSeat")) || (Boolean) game("rankingNotice"));
            if (!(Boolean) game("rankingNotice")) {
                break;
            }
        }
        until("the payouts counted", () -> Integer.valueOf(20).equals(get("animTick")));
        Phone.press(Phone.FIRE);
        until("the fan details", () -> sid() == 307);
        Phone.press(soft(Phone.RIGHT_SOFT));
        is(true, () -> Phone.get("game.GameScreen", "screenshotSaved")); // 截图已保存至图册！
        Phone.toMainMenu(false);
        choose(0);
        choose(3);
        opened(18);
        assertEquals(1, ms("albumCount"));
        Phone.press(Phone.FIRE);
        is(1, () -> ms("albumMode"));
        assertTrue("the fans of the hand", (Integer) ms("fanIdCount") > 0);
        Phone.press(soft(Phone.RIGHT_SOFT));
        is(0, () -> ms("albumMode"));
        Phone.press(soft(Phone.LEFT_SOFT));
        is(true, () -> ms("deleteDone")); // 删除成功！
        assertEquals(0, ms("albumCount"));
        until("the mode menu", () -> state() == 21);
        Phone.toMainMenu(false);
        choose(0);
        choose(3);
        assertTrue("没有截图！ after a restart", (Boolean) ms("popupShown"));
    }

    /**
     * The main menu's fourth row opens help (state 3), where down and up turn pages; the fifth
     * opens about (state 8). The soft right key closes each panel.
     */
    @Test
    public void helpPagesAndAboutGoBackToTheMainMenu() throws Throwable {
        Phone.toMainMenu(true);
        choose(3);
        opened(3);
        Phone.press(down());
        is(1, () -> ms("helpPage"));
        Phone.press(up());
        is(0, () -> ms("helpPage"));
        Phone.press(soft(Phone.RIGHT_SOFT));
        until("the main menu", () -> state() == 2);
        choose(4);
        opened(8);
        Phone.press(soft(Phone.RIGHT_SOFT));
        until("the main menu", () -> state() == 2);
    }

    /**
     * The listener collects the emulator's messages, where the host reports the address the game
     * hands over before it ends.
     */
    @Test
    public void moreGamesHandsTheAddressToTheHostAndTheMidletCloses() throws Throwable {
        final Vector<String> messages = new Vector<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        Phone.toMainMenu(true);
        choose(2);
        until("the MIDlet's end", MenuTest::midletEnded);
        assertTrue(messages.toString(), messages.toString().contains("http://portal.example/go/game"));
    }

    /**
     * The sixth main-menu row asks to confirm (state 124). RIGHT_SOFT turns back to the main menu,
     * still in landscape; LEFT_SOFT goes on to the more-games screen (state 123). RIGHT_SOFT there
     * ends the MIDlet and leaves GameCanvas stopped.
     */
    @Test
    public void exitAsksFirstThenShowsMoreGamesAndEndsTheMidlet() throws Throwable {
        Phone.toMainMenu(true);
        choose(5);
        until("确认退出？", () -> state() == 124);
        Phone.press(Phone.RIGHT_SOFT);
        until("the main menu, turned back", () -> state() == 2 && large());
        choose(5);
        until("确认退出？", () -> state() == 124);
        Phone.press(Phone.LEFT_SOFT);
        until("更多精彩游戏", () -> state() == 123);
        Phone.press(Phone.RIGHT_SOFT);
        until("the MIDlet's end", MenuTest::midletEnded);
        assertTrue((Boolean) Phone.get("app.engine.GameCanvas", "stopped"));
    }

    /**
     * pauseApp through the emulator sets GameCanvas.paused, and a key pressed while paused leaves
     * the help page unchanged. LEFT_SOFT resumes in the same state (3) on the same page (1).
     */
    @Test
    public void hostPauseShowsThePauseScreenAndLeftSoftResumesWhereTheUserWas() throws Throwable {
        Phone.toMainMenu(true);
        choose(3);
        opened(3);
        Phone.press(down());
        is(1, () -> ms("helpPage"));
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) Phone.get("app.engine.GameCanvas", "paused"));
        Phone.press(down());
        assertEquals("keys wait while paused", 1, ms("helpPage"));
        Phone.press(Phone.LEFT_SOFT);
        is(false, () -> Phone.get("app.engine.GameCanvas", "paused"));
        assertEquals(3, state());
        assertEquals(1, ms("helpPage"));
    }
}
