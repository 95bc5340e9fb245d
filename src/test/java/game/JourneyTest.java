/*
 * Plays journey mode end to end through the emulated phone. journey() empties the record store,
 * can seed it with a Saves preset run inside the phone's class loader, and walks the main menu to
 * the map. Each test then presses keys and polls GameScreen's fields until the expected mode or
 * screen id shows. myTurn, drawn and playHand wrap the polling loops for a table hand. saved()
 * reads back the seven packed values in the order Saves.write takes them, so tests can check what
 * reached the record store.
 */
package game;

import static game.Phone.game;
import static game.Phone.sid;
import static game.Phone.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Journey mode (雀神之旅) through the real MIDlet and keys. The phone starts in landscape: there the menus' down and up
 * are the phone's left and right, the skill panel's right is the phone's down, and at a settlement the soft keys swap.
 */
public class JourneyTest {
    /**
     * Soft keys and fire are not remapped in landscape, so they keep the phone's own codes.
     */
    static final int L = Phone.LEFT_SOFT, R = Phone.RIGHT_SOFT, FIRE = Phone.FIRE;
    /**
     * In landscape the menus' cursor follows the phone's left and right keys, so these two names
     * hold those codes.
     */
    static final int DOWN = Phone.LEFT, UP = Phone.RIGHT;

    /**
     * With an empty store, leaving the shop once unlocks venue 1 (unlockLevel goes from 0 to 1)
     * and writes that to the store at once. UP then steps the map cursor one node at a time: level
     * 0 is the shop and level 1 is venue 1.
     */
    @Test
    public void mapShopUnlocksTheFirstVenueAndTheCursorMovesBetweenVenues() throws Throwable {
        journey(null);
        assertEquals(100, mode());
        assertEquals(0, game("unlockLevel"));
        press(FIRE);
        until("the shop owner's first talk", () -> mode() == 111);
        press(R);
        // The wait also checks menuState, so R is not pressed before the shop's panel reaches
        // state 2.
        until("a skill learnt and the shop", () -> mode() == 110 && (Byte) game("menuState") == 2);
        assertEquals(0, game("lastWinIndex"));
        press(R);
        until("the unlock banner, then the map", () -> mode() == 100);
        assertEquals(1, game("unlockLevel"));
        assertEquals(1, saved()[0]);
        press(UP);
        until("the shop's node", () -> (Integer) game("level") == 0);
        press(UP);
        until("venue 1's node", () -> (Integer) game("level") == 1);
        press(FIRE);
        until("the first visit's message", () -> mode() == 103);
        until("the first table of venue 1", () -> (Integer) game("currentState") == 2);
        // Visiting venue 1 for the first time sets the 2 bit of progressFlags; the 3 and 0xC03
        // written by Saves already include it.
        assertEquals(2, (Integer) game("progressFlags") & 2);
    }

    /**
     * The rich preset holds 60000, so buying the first skin for 10000 leaves 50000. ownedSkins
     * goes from 1 to 3 because the new skin's bit is added beside the default one, and tileSkin
     * switches to it. Buying it again says it is already owned. The next item costs more than the
     * 50000 left, so the balance stays unchanged.
     */
    @Test
    public void buyingASkinTakesTheMoneyAndMakesItTheActiveSkin() throws Throwable {
        journey("rich");
        press(FIRE);
        until("the shop", () -> mode() == 110 && (Byte) game("menuState") == 2);
        press(FIRE);
        until("购买成功！", () -> (Boolean) game("buySuccess"));
        assertEquals(50000, game("balance"));
        assertEquals((byte) 3, game("ownedSkins"));
        assertEquals(1, game("tileSkin"));
        until("the shop again", () -> mode() == 110);
        press(FIRE);
        until("已售出！", () -> (Boolean) game("alreadyOwned"));
        until("the shop again", () -> mode() == 110);
        press(UP, FIRE);
        until("金钱不够！", () -> (Boolean) game("notEnoughMoney"));
        assertEquals(50000, game("balance"));
        until("the shop again", () -> mode() == 110);
        press(R);
        until("the map", () -> mode() == 100);
        // This is the rich preset {1, 0, 1, 100, 60000, 0, 0xC03} with skins 3, money 50000 and
        // skin 1 written back on leaving the shop.
        assertArrayEquals(new int[] {1, 0, 3, 100, 50000, 1, 0xC03}, saved());
    }

    /**
     * '1' opens the skill panel (202). Before the deal, firing the skill gives the unavailable
     * message, and the third row closes the panel. At the player's turn with the preset's full
     * gauge of 100, the skill swaps a wall tile into the hand (203) and empties the gauge.
     */
    @Test
    public void aSkillWithAFullGaugeSwapsAWallTileIntoTheHand() throws Throwable {
        journey("rich");
        press(UP, FIRE);
        until("the deal screen", () -> sid() == 400);
        press('1');
        until("the skill panel", () -> sid() == 202);
        press(FIRE);
        until("当前无法使用！ before the deal", () -> (Boolean) game("skillUnavailable"));
        until("the message closed", () -> !(Boolean) game("skillUnavailable"));
        press(DOWN, DOWN, FIRE);
        until("the panel closed", () -> sid() == 400);
        press(L);
        myTurn(300);
        // Phone.get returns the live array that the game changes, so without the clone both sides
        // of the final comparison would be the same array.
        byte[] hand = ((byte[]) Phone.get("app.codec.SudokuSolver", "handList")).clone();
        press('1', FIRE);
        until("the swap", () -> sid() == 203);
        until("the swap done", () -> sid() == 300 || sid() == 301);
        assertEquals(0, game("gauge"));
        assertFalse(Arrays.equals(hand, (byte[]) Phone.get("app.codec.SudokuSolver", "handList")));
    }

    /**
     * The broke preset starts with 1 in money, so the first lost hand empties the balance at a
     * stake of 50 a point. Taking the life bet sets debtLevel 1 and fills the gauge to 100. After
     * that, picking venue 2 (level 2) only shows the debt notice and leaves the map (mode 100) up.
     */
    @Test
    public void goingBrokeOffersTheLifeBetAndItsDebtBarsOtherVenues() throws Throwable {
        journey("broke");
        press(UP, FIRE);
        until("the deal screen", () -> sid() == 400);
        // payouts[1] is seat 1's payout, the player's seat as turnSeat == 1 marks it elsewhere;
        // the loop ends at the first hand the player loses and fails after 12 hands.
        for (int hand = 0; ((int[]) game("payouts"))[1] >= 0; hand++) {
            assertTrue("lost no hand in 12", hand < 12);
            if (hand > 0) {
                press(sid() == 303 ? FIRE : R); // a drawn hand (303) deals again on fire
            }
            playHand();
        }
        assertEquals(50, game("stakePerPoint"));
        assertEquals(0, game("balance"));
        until("钱已输光，是否赌命？", () -> (Boolean) game("gamblePrompt") && (Byte) game("menuState") == 2);
        // DOWN moves to the prompt's second answer, which takes the bet.
        press(DOWN, FIRE);
        until("the debt taken", () -> (Boolean) game("inDebt") && !(Boolean) game("gaugeFilled"));
        assertEquals(100, game("gauge"));
        assertEquals(1, game("debtLevel"));
        press(L);
        until("the map", () -> mode() == 100);
        press(UP, FIRE);
        until("还有命债在身…", () -> (Boolean) game("debtNotice"));
        assertEquals(2, game("level"));
        assertEquals(100, mode());
    }

    /**
     * firstTable writes flags 3, so both tutorials show: the table tutorial (mode 126) adds 0x400
     * and the turn tutorial (screen 324) adds 0x800. On the second table, 300 ms after the deal,
     * neither shows. The final save therefore holds 3 | 0x400 | 0x800 = 0xC03.
     */
    @Test
    public void theTutorialsShowOnceAndTheirFlagsAreSaved() throws Throwable {
        journey("firstTable");
        press(UP, FIRE);
        until("the table tutorial", () -> mode() == 126);
        while (mode() == 126) {
            press(FIRE);
        }
        assertEquals(0x400, (Integer) game("progressFlags") & 0x400);
        press(L);
        myTurn(324);
        while (sid() == 324) {
            press(FIRE);
        }
        assertEquals(0x800, (Integer) game("progressFlags") & 0x800);
        // L opens the pause menu, and its fourth row leads back to the map after confirm().
        press(L, DOWN, DOWN, DOWN, FIRE);
        confirm();
        until("the map", () -> mode() == 100);
        press(FIRE);
        until("the deal screen", () -> sid() == 400);
        Thread.sleep(300);
        assertEquals("no table tutorial", 120, mode());
        press(L);
        myTurn(300);
        Thread.sleep(300);
        assertEquals("no turn tutorial", 300, sid());
        // This time the pause row chosen leads to the main menu after confirm().
        press(L, UP, FIRE);
        confirm();
        until("the main menu", () -> (Integer) Phone.get("game.MainScreen", "state") == 2);
        assertEquals(0xC03, saved()[6]);
    }

    /**
     * The walk to the map, as in the first test, unlocks venue 1. R on the map auto-saves (mode
     * 102) and returns to the main menu. The orientation is then switched to portrait in the
     * options. Right after toMainMenu(false) relaunches with the store kept, the fields already
     * hold the saved progress and portrait, before journey mode is entered again.
     */
    @Test
    public void progressAndOrientationSurviveQuittingAndStartingAgain() throws Throwable {
        journey(null);
        press(FIRE);
        until("the shop owner's first talk", () -> mode() == 111);
        press(R);
        until("the shop", () -> mode() == 110 && (Byte) game("menuState") == 2);
        press(R);
        until("the map", () -> mode() == 100);
        press(R);
        until("自动保存成功", () -> mode() == 102);
        until("自动保存成功, then the main menu", () -> (Integer) Phone.get("game.MainScreen", "state") == 2);
        Thread.sleep(1200);
        press(DOWN, FIRE);
        until("the options", () -> (Integer) Phone.get("game.MainScreen", "state") == 16);
        Thread.sleep(1200);
        // The third options row is orientation; Phone.DOWN is the landscape cursor's right, which
        // toggles it.
        press(DOWN, DOWN, Phone.DOWN);
        until("portrait", () -> !(Boolean) Phone.get("game.MainScreen", "isLarge"));
        Phone.toMainMenu(false);
        assertFalse((Boolean) Phone.get("game.MainScreen", "isLarge"));
        assertEquals(1, game("unlockLevel"));
        assertEquals(0, game("lastWinIndex"));
        // 1000 is the money a journey started from an empty store holds here, since this test buys
        // and wins nothing.
        assertEquals(1000, game("balance"));
        assertEquals(1, (Integer) game("progressFlags") & 1);
    }

    // ---- helpers: keys, the game's fields, a table hand, saved games ----

    static void press(int... keys) throws Exception {
        // Each key gets Phone.press's wait of about 300 ms, so sequences reach the frame loop in
        // order.
        for (int key : keys) {
            Phone.press(key);
        }
    }

    static int mode() throws Exception {
        return (Integer) Phone.get("game.GameScreen", "mode");
    }

    /** From a fresh start (with a saved game from Saves, if named) to the journey's map. */
    static void journey(String save) throws Throwable {
        // The store is emptied before a preset is written, so only the preset's values and the
        // game's defaults exist.
        Phone.toMainMenu(true);
        if (save != null) {
            // Saves runs in the phone's class loader, so its GameCanvas calls reach the running
            // game's statics.
            Phone.call("game.JourneyTest$Saves", save);
        }
        // The pause lets the menu settle before FIRE, as in the other menu waits.
        Thread.sleep(1200);
        press(FIRE);
        Phone.check(Phone.waitFor("game.MainScreen", "state", 21, 5000), "mode menu");
        Thread.sleep(1200);
        // The mode menu's second row is the journey; the map is reached when MainScreen is in
        // state 6 and GameScreen in mode 100.
        press(DOWN, FIRE);
        until("the map", () -> (Integer) Phone.get("game.MainScreen", "state") == 6 && mode() == 100);
    }

    /** Answers 是 to the pause menu's question. */
    static void confirm() throws Exception {
        until("the question", () -> (Boolean) game("pauseQuitPrompt") && (Byte) game("menuState") == 2);
        press(DOWN, FIRE);
    }

    /** Passes the claims until it is the player's turn (300, or 324 with the turn tutorial). */
    static void myTurn(int screen) throws Exception {
        until("the player's turn", () -> {
            int sid = sid();
            if (sid == 301 || sid == 325) {
                press(R);
            }
            // The check also acts: on each poll it passes a claim bar (301 or 325) with R. It
            // holds only on the wanted screen at seat 1, and on screen 300 only once a tile is
            // drawn.
            return sid == screen && (Integer) Phone.get("app.codec.SudokuSolver", "turnSeat") == 1 && (sid != 300 || drawn());
        });
    }

    /** The player's tile is drawn (or a claim made): until then '3' would throw the empty slot. */
    static boolean drawn() throws Exception {
        return (Byte) Phone.get("app.codec.SudokuSolver", "currentTile") != 0;
    }

    /** Plays a hand to its settlement: discards each drawn tile, passes every claim. */
    static void playHand() throws Exception {
        // The loop polls every 50 ms for up to 120 s until a settlement (305) or a drawn hand
        // (303). Fire walks through tutorial and other fire-only screens. Screens matching no
        // branch are just waited out.
        for (long end = System.currentTimeMillis() + 120000; sid() != 305 && sid() != 303; Thread.sleep(50)) {
            assertTrue("the hand ended", System.currentTimeMillis() < end);
            int sid = sid();
            if (sid == 400 && mode() == 120) {
                press(L);
            } else if (sid == 300 && (Integer) Phone.get("app.codec.SudokuSolver", "turnSeat") == 1 && drawn()) {
                press('3');
            } else if (sid == 301 || sid == 325) {
                press(R);
            } else if (sid == 311 || sid == 324) {
                press(FIRE);
            }
        }
        // animTick 20 is the point where the settlement's counting is done; a drawn hand has no
        // count to wait for.
        until("the settlement counted", () -> (Integer) Phone.get("game.MainScreen", "animTick") == 20 || sid() == 303);
    }

    /** What the record store holds: unlocked, skills-1, owned skins, gauge, money, skin, visited/tutorial flags. */
    static int[] saved() throws Throwable {
        return (int[]) Phone.call("game.JourneyTest$Saves", "read");
    }

    /** Saved games, written into the phone's record store as the game writes them (runs inside the phone). */
    static class Saves {
        /**
         * These are the seven record-store locations in the order saved() documents; write and
         * read index both by this array.
         */
        static final int[] AT = {254468, 254532, 254596, 254660, 254868, 255012, 254724};

        /**
         * Values fill AT from its start, so fewer than seven values leave the later locations as
         * they were; saveRecords runs once after all writes.
         */
        static void write(int... values) {
            for (int i = 0; i < values.length; i++) {
                app.engine.GameCanvas.writePacked(values[i], AT[i], 0);
            }
            app.engine.GameCanvas.saveRecords();
        }

        static int[] read() {
            int[] values = new int[AT.length];
            for (int i = 0; i < AT.length; i++) {
                values[i] = app.engine.GameCanvas.readPacked(AT[i], 0);
            }
            return values;
        }

        /** Venue 1 open and visited, the first skill, a full gauge and 60000. */
        static void rich() {
            // Both tutorial bits are set in 0xC03, so no tutorial interrupts the tests that use
            // this preset.
            write(1, 0, 1, 100, 60000, 0, 0xC03);
        }

        /** Venues 1 and 2 open and visited, 1 left. */
        static void broke() {
            // 0xC07 is rich's 0xC03 plus the 4 bit; the gauge of 0 leaves nothing for the skill to
            // spend.
            write(2, 0, 1, 0, 1, 0, 0xC07);
        }

        /** Venue 1 open and visited, no table played yet. */
        static void firstTable() {
            // Flags 3 lack 0x400 and 0x800, so both tutorials are still due.
            write(1, 0, 1, 0, 1000, 0, 3);
        }
    }
}
