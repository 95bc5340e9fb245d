package game;

import static game.Phone.game;
import static game.Phone.read;
import static game.Phone.right;
import static game.Phone.sid;
import static game.Phone.soft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * A quick game (快闪开局) played through the keys: deal, discards, claims, settlement, fan details, album, the
 * discards view and a drawn hand. The tests share one phone and run in name order. The first run is in landscape,
 * where remapKey turns the arrows (down = right, up = left) and, in the handlers that ask for it, swaps the soft
 * keys; soft(k) gives the key a user presses for the handler's k. Your discards are chosen as a player would (the
 * fewest tiles short of ready), so that you win a hand now and then.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Class names whose static fields the tests read through the phone: SS for the table state, GS
     * for the screen.
     */
    static final String SS = "app.codec.SudokuSolver", GS = "game.GameScreen";
    /** Frames are 70 ms, but a busy host makes them much slower. */
    static final long WAIT = 15000;

    @BeforeClass
    public static void toMainMenu() throws Throwable {
        Phone.toMainMenu(true);
    }

    @Test
    public void a1_quickGameDealsFromTheWallAndYouDiscard() throws Exception {
        startQuickGame();
        assertEquals(100000, game("balance"));
        assertEquals(50, game("gauge"));
        int level = (Integer) game("level");
        assertTrue(level >= 1 && level <= Math.max(1, (Integer) game("unlockLevel")));
        deal();
        Object[] piles = (Object[]) game("players");
        for (Object pile : piles) {
            assertEquals(13, tiles(pile));
        }
        // Four seats of 13 tiles take 52 tiles from a wall of 136 (indexes 0..135), so wallFront
        // has passed at least 52.
        assertTrue(num(SS, "wallFront") >= 52 && num(SS, "wallBack") <= 135);
        toMyTurn();
        byte[] h = hand();
        // Picks the first tile whose face differs from the drawn one, so the index stays below
        // handSize and the discard goes through the cursor, not the '3' key.
        int i = 0;
        while (h[i] == h[h.length - 1]) {
            i++;
        }
        int discards = num(SS, "discardCount");
        discard(i);
        Phone.check(Phone.waitFor(SS, "discardCount", discards + 1, WAIT), "discard");
        assertEquals(h[i], ((byte[]) get(SS, "discardPile"))[discards]);
        // The low four bits of a discard's entry name the seat that made it, and yours is seat 1.
        assertEquals(1, ((byte[]) get(SS, "discardInfo"))[discards] & 15);
        // One tile of the discarded face leaves the hand. After the turn, hand() no longer adds a
        // drawn tile.
        assertEquals(counts(h)[kind(h[i])] - 1, counts(hand())[kind(h[i])]);
    }

    @Test
    public void a2_discardsViewOpensOnYourTurnAndCloses() throws Exception {
        toMyTurn();
        int wall = num(SS, "wallFront");
        key(Phone.RIGHT_SOFT);
        assertTrue(waitSid(310));
        Thread.sleep(500);
        // Play is held while the discards view is open, so no seat draws during the half second.
        assertEquals(wall, num(SS, "wallFront"));
        boolean[] marked = (boolean[]) get(GS, "keyStates");
        byte[] seats = (byte[]) get(SS, "discardInfo");
        // Bit 0x40 of each discard's entry must agree with the view's mark for that discard.
        for (int n = 0; n < num(SS, "discardCount"); n++) {
            assertEquals("discard " + n, (seats[n] & 0x40) != 0, marked[n]);
        }
        key(soft(Phone.RIGHT_SOFT));
        assertTrue(waitSid(300));
        assertTrue(myTurn());
    }

    @Test
    public void a3_settlementMovesTheMoneyByTheScoredPoints() throws Exception {
        int before;
        // A drawn hand (303) settles nothing, so hands are played until one is won.
        do {
            toTable();
            before = (Integer) game("balance");
            Phone.check(playUntil(true, 40 * WAIT, 305, 303), "end of the hand");
        } while (sid() == 303);
        int[] pay = (int[]) game("payouts");
        int winner = num(SS, "winnerSeat"), from = (Integer) game("fromIndex");
        // A balance of 100000 gives (100000 / 5000 + 1) * 10 = 210 a point, and 9999 is the cap.
        int stake = Math.min(9999, (before / 5000 + 1) * 10);
        assertEquals(stake, game("stakePerPoint"));
        assertEquals((Integer) game("winnerPoints") * stake, pay[winner]);
        int payers = 0;
        for (int seat = 0; seat < 4; seat++) {
            payers += pay[seat] < 0 ? 1 : 0;
        }
        // A self-drawn win (the winner is its own source) is paid by the other three seats; a
        // discard win is paid by the discarder alone.
        assertEquals(from == winner ? 3 : 1, payers);
        assertEquals(0, pay[0] + pay[1] + pay[2] + pay[3]);
        // You sit at seat 1, so only your share changes the balance.
        assertEquals(before + pay[1], game("balance"));
        // Waits for the payout count (animTick 20) before the soft key. That key asks for a
        // confirmation (subState 2), which FIRE answers.
        assertTrue(Phone.waitFor("game.MainScreen", "animTick", 20, WAIT));
        key(soft(Phone.RIGHT_SOFT));
        assertEquals(true, game("isConfirming"));
        assertTrue(waitGame("subState", (byte) 2));
        key(Phone.FIRE);
        assertTrue(waitGame("isConfirming", false));
        assertEquals(305, sid());
    }

    @Test
    public void a4_fanDetailsListTheFansOfTheWinAndGoBack() throws Exception {
        toSettlement();
        int balance = (Integer) game("balance");
        key(Phone.FIRE);
        assertTrue(waitSid(307));
        int[] fans = (int[]) game("scoredFans");
        byte[] hits = (byte[]) get(SS, "bestFans"), table = (byte[]) get(SS, "fanData");
        // When a special fan or heavenly ready has scored, the first scored fan is left out of the
        // sum.
        boolean special = (Byte) game("specialFan") >= 0 || (Byte) read(((Object[]) game("players"))[num(SS, "winnerSeat")], "heavenlyReady") > 0;
        int total = 0;
        for (int i = special ? 1 : 0; i < (Integer) game("scoredFanCount"); i++) {
            assertTrue(hits[fans[i]] > 0);
            // The fan table has 81 bytes a fan with its points first, e.g. fan 80 is worth
            // table[79 * 81].
            total += hits[fans[i]] * table[(fans[i] - 1) * 81];
        }
        assertEquals(num(SS, "bestPoints"), total);
        key(Phone.FIRE);
        assertTrue(waitSid(305));
        // Opening the fan details moves no money.
        assertEquals(balance, game("balance"));
    }

    @Test
    public void a5_yourWinIsSavedToTheAlbum() throws Throwable {
        // Allows up to 20 hands for one that you (seat 1) win; hands won by others are passed with
        // the next deal.
        for (int hands = 0; sid() != 305 || num(SS, "winnerSeat") != 1; hands++) {
            Phone.check(hands < 20, "a win of yours");
            toSettlement();
            if (num(SS, "winnerSeat") != 1) {
                nextHand();
            }
        }
        assertTrue(Phone.waitFor("game.MainScreen", "animTick", 20, WAIT));
        key(Phone.FIRE);
        assertTrue(waitSid(307));
        key(soft(Phone.RIGHT_SOFT));
        assertEquals(true, get(GS, "screenshotSaved"));
        // The first soft key on the fan details saves one album entry. A second press, once the
        // saved flag has cleared, adds none.
        assertEquals(1, Phone.call("game.PlayTest", "albumEntries"));
        assertTrue(Phone.waitFor(GS, "screenshotSaved", false, WAIT));
        key(soft(Phone.RIGHT_SOFT));
        assertTrue(Phone.waitFor(GS, "screenshotSaved", false, WAIT));
        assertEquals(1, Phone.call("game.PlayTest", "albumEntries"));
        key(Phone.FIRE);
        assertTrue(waitSid(305));
    }

    @Test
    public void a6_aDrawnHandDealsAgain() throws Throwable {
        // Empties the wall from the discards view, then throws the drawn tile with '3'. The hand
        // ends drawn (303) unless someone wins on that tile (305), in which case the loop tries
        // again.
        do {
            toMyTurn();
            key(Phone.RIGHT_SOFT);
            assertTrue(waitSid(310));
            Phone.call("game.PlayTest", "drawTheWall");
            key(soft(Phone.RIGHT_SOFT));
            assertTrue(waitSid(300));
            key('3');
            assertTrue(playUntil(false, 4 * WAIT, 303, 305));
        } while (sid() == 305);
        int dealer = num(SS, "dealerIndex");
        assertEquals(-1, num(SS, "winnerSeat"));
        assertTrue(waitGame("bannerDone", true));
        key(Phone.FIRE);
        assertTrue(waitSid(400));
        // After a drawn hand the deal stays with the same dealer.
        assertEquals(dealer, num(SS, "dealerIndex"));
        deal();
        for (Object pile : (Object[]) game("players")) {
            assertEquals(13, tiles(pile));
        }
    }

    static Object get(String cls, String field) throws Exception {
        return Phone.get(cls, field);
    }

    static int num(String cls, String field) throws Exception {
        return ((Number) get(cls, field)).intValue();
    }

    static boolean waitGame(String field, Object value) throws Exception {
        // Polls every 50 ms for up to WAIT. The final read decides, so a value reached right at
        // the timeout still counts.
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end && !value.equals(game(field)); ) {
            Thread.sleep(50);
        }
        return value.equals(game(field));
    }

    /**
     * Presses a key and waits until a frame has handled it. The key reaches the canvas through the phone's event
     * queue, where it sets GameCanvas.idleFrames (frames since a key) to 0; the next frame handles it and counts 1.
     */
    static void key(int k) throws Exception {
        // Waits for three frames without a key, so the previous key is done with before this one
        // is pressed.
        long end = System.currentTimeMillis() + WAIT;
        while (idleFrames() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        int idle = idleFrames();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(k);
        // The press resets idleFrames below its old value. At least one frame must then run before
        // the release, so a frame handles the key while it is down.
        while (idleFrames() >= idle && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        while (idleFrames() < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(k);
    }

    static int idleFrames() throws Exception {
        return num("app.engine.GameCanvas", "idleFrames");
    }

    static boolean waitSid(int s) throws Exception {
        return Phone.waitFor(GS, "screenId", s, WAIT);
    }

    /** Main menu -> Start -> quick game (state 19) -> deal; returns at the table's first screen 300. */
    static void startQuickGame() throws Exception {
        key(Phone.FIRE);
        Phone.check(Phone.waitFor("game.MainScreen", "state", 21, WAIT), "mode menu");
        key(Phone.FIRE);
        Phone.check(Phone.waitFor("game.MainScreen", "state", 19, WAIT), "quick game");
        Phone.check(waitSid(400), "pre-deal screen");
    }

    static void deal() throws Exception {
        key(Phone.LEFT_SOFT);
        Phone.check(waitSid(300), "table");
    }

    /** Your turn with a drawn tile in hand. */
    static boolean myTurn() throws Exception {
        return sid() == 300 && num(SS, "turnSeat") == 1 && num(SS, "currentTile") != 0;
    }

    /**
     * One move as a user plays: on your turn discard the tile that fits the hand least; at a claim bar take hu when
     * it is offered (and wanted) or a peng that brings the hand nearer to ready, else pass; the one-time ting
     * question is answered no; the discards view is closed.
     */
    static void move(boolean takeHu) throws Exception {
        int s = sid();
        if (s == 301 || s == 325) {
            boolean[] offered = (boolean[]) game("actionEnabled");
            // On the claim bar, index 4 is hu, 1 is peng and 5 is pass. Peng is weighed only on
            // bar 301, and a pass is the right soft key.
            int take = takeHu && offered[4] ? 4 : s == 301 && offered[1] && pengHelps() ? 1 : 5;
            if (take != 5) {
                // The cursor moves at most six times, which is once round the bar.
                for (int i = 0; i < 6 && ((Integer) game("actionCursor")) != take; i++) {
                    key(right());
                }
                key(Phone.FIRE);
            } else {
                key(Phone.RIGHT_SOFT);
            }
        } else if (s == 311) {
            key(Phone.FIRE);
        } else if (s == 310) {
            key(soft(Phone.RIGHT_SOFT));
        } else if (myTurn()) {
            // Gives the kong/ting bar four frames to appear, and discards only if the turn is
            // still a plain one.
            frames(4);
            if (myTurn()) {
                discard(worstTile());
            }
        } else {
            Thread.sleep(30);
        }
    }

    /** Plays until the screen is one of the given ones; false after the time is out. */
    static boolean playUntil(boolean takeHu, long millis, int... screens) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // The screen is checked before each move, so a match returns without pressing another
            // key.
            int s = sid();
            for (int t : screens) {
                if (s == t) {
                    return true;
                }
            }
            move(takeHu);
        }
        return false;
    }

    /** The hand's tiles (handList) and, last, the drawn tile. */
    static byte[] hand() throws Exception {
        int n = num(SS, "handSize");
        // Only your seat (1) holds a drawn tile in currentTile. With none, the last slot keeps the
        // hand's own last tile.
        byte drawn = num(SS, "turnSeat") == 1 ? (Byte) get(SS, "currentTile") : 0;
        byte[] h = new byte[drawn > 0 ? n + 1 : n];
        System.arraycopy((byte[]) get(SS, "handList"), 0, h, 0, n);
        h[h.length - 1] = drawn > 0 ? drawn : h[h.length - 1];
        return h;
    }

    static int[] counts(byte[] tiles) {
        int[] c = new int[34];
        for (byte t : tiles) {
            c[kind(t)]++;
        }
        return c;
    }

    /** Whether claiming the offered tile for a set (peng) brings the hand nearer to ready. */
    static boolean pengHelps() throws Exception {
        int[] c = counts(hand());
        byte t = (byte) (int) (Integer) game("claimTile");
        int before = shanten(c), after = 9;
        // The two matching tiles go into the meld, which shanten counts as a made set; then each
        // discard is tried. E.g. 13 tiles less 2 less 1 leave 10, and 4 - 10 / 3 = 1 set made.
        c[kind(t)] -= 2;
        for (int k = 0; k < 34; k++) {
            if (c[k] > 0) {
                c[k]--;
                after = Math.min(after, shanten(c));
                c[k]++;
            }
        }
        return after < before;
    }

    /** Index in hand() of the discard that leaves the fewest tiles to ready (then the most ways in); ties: the later. */
    static int worstTile() throws Exception {
        byte[] h = hand();
        int[] c = counts(h);
        // The default is the drawn tile, at the last index.
        int worst = h.length - 1, best = Integer.MAX_VALUE;
        for (int i = 0; i < h.length; i++) {
            c[kind(h[i])]--;
            int s = shanten(c), ways = 0;
            for (int k = 0; k < 34; k++) {
                c[k]++;
                // After the increment, c[k] includes the tile drawn, so 5 - c[k] copies of face k
                // are still unseen by you: holding two, 5 - 3 = 2. The check c[k] <= 4 rules out a
                // fifth copy.
                ways += c[k] <= 4 && shanten(c) < s ? 5 - c[k] : 0;
                c[k]--;
            }
            c[kind(h[i])]++;
            // Shanten weighs first and ways second. With <= a later index wins a tie, so on a tie
            // the drawn tile, last, is thrown.
            if (s * 1000 - ways <= best) {
                best = s * 1000 - ways;
                worst = i;
            }
        }
        return worst;
    }

    static int kind(byte t) {
        // Suits 0..2 take kinds 0..26 with ranks 1..9, and honours (suit 3) take 27..33. E.g. 0x15
        // (suit 1, rank 5) is 9 + 5 - 1 = 13.
        return (t >> 4) * 9 + (t & 15) - 1;
    }

    /** Tiles short of ready for a hand of 4 sets and a pair (claimed sets count as made). */
    static int shanten(int[] c) {
        int n = 0;
        for (int k : c) {
            n += k;
        }
        // Claimed melds count as made sets: 4 - n / 3, so 13 or 14 tiles give 0 and 11 give 1.
        int best = sets(c, 0, 4 - n / 3, 0);
        for (int k = 0; k < 34; k++) {
            if (c[k] >= 2) {
                c[k] -= 2;
                // Taking a pair out first saves one tile.
                best = Math.min(best, sets(c, 0, 4 - n / 3, 0) - 1);
                c[k] += 2;
            }
        }
        return best;
    }

    /**
     * The shapes are pung, chow, pair, and the two partial chows (adjacent and one-gap).
     */
    static final int[][] SHAPES = {{0, 0, 0}, {0, 1, 2}, {0, 0}, {0, 1}, {0, 2}};

    /** Shanten of the tiles from kind k on, with the sets and partial sets found so far. */
    static int sets(int[] c, int k, int made, int part) {
        while (k < 34 && c[k] == 0) {
            k++;
        }
        if (k == 34) {
            // Starts at 8 and takes 2 for each set and 1 for each partial set, counting partials
            // only up to the sets still missing. Four sets and no pair give 0 (ready); four sets
            // after a pair give 0 - 1 = -1 (complete).
            return 8 - 2 * made - Math.min(part, 4 - made);
        }
        c[k]--;
        // The first choice is to leave this tile single.
        int best = sets(c, k, made, part);
        c[k]++;
        for (int[] sh : SHAPES) {
            int last = k + sh[sh.length - 1];
            // A shape stays within one suit, and honours (kinds from 27) form only pungs and
            // pairs.
            if (last < 34 && last / 9 == k / 9 && (k < 27 || last == k)) {
                boolean fits = true;
                for (int d : sh) {
                    // Every count is lowered before fits is read, so the loop below restores them
                    // all whether or not the shape fit.
                    fits &= --c[k + d] >= 0;
                }
                if (fits) {
                    // A 3-tile shape adds a set; a 2-tile shape adds a partial set.
                    best = Math.min(best, sets(c, k, made + sh.length / 3, part + sh.length % 3 / 2));
                }
                for (int d : sh) {
                    c[k + d]++;
                }
            }
        }
        return best;
    }

    /** Moves the lifted tile to the index (the drawn tile is the last) and discards it; '3' for the drawn tile. */
    static void discard(int index) throws Exception {
        // The drawn tile sits at index handSize in hand().
        if (index == num(SS, "handSize")) {
            key('3');
            return;
        }
        while (sid() == 300 && num(GS, "cursorIndex") != index) {
            key(right());
        }
        if (sid() == 300) {
            key(Phone.FIRE);
        }
    }

    /** Waits for a few frames (counted while no key is pressed): your turn may bring up the kong/ting bar (325). */
    static void frames(int n) throws Exception {
        // Counts on from the current idleFrames; a key press would reset the counter and lengthen
        // the wait.
        n += idleFrames();
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end && idleFrames() < n; ) {
            Thread.sleep(20);
        }
    }

    /** Tiles in a seat's hand: one bit a tile (four a face) in LzmaEncoder.handTiles. */
    static int tiles(Object pile) throws Exception {
        int n = 0;
        for (long bits : (long[]) read(pile, "handTiles")) {
            n += Long.bitCount(bits);
        }
        return n;
    }

    /** At the table with a hand going on (a quick game is started, or the next hand dealt, as needed). */
    static void toTable() throws Exception {
        if ((Integer) get("game.MainScreen", "state") != 19) {
            startQuickGame();
        }
        if (sid() == 305) {
            nextHand();
        } else if (sid() == 303) {
            Phone.check(waitGame("bannerDone", true), "drawn hand's banner");
            key(Phone.FIRE);
            Phone.check(waitSid(400), "next deal");
        }
        if (sid() == 400) {
            deal();
        }
    }

    /** Plays (hands end and are dealt again) until your turn with a drawn tile. */
    static void toMyTurn() throws Exception {
        for (long end = System.currentTimeMillis() + 10 * WAIT; !myTurn(); move(false)) {
            Phone.check(System.currentTimeMillis() < end, "your turn");
            toTable();
        }
    }

    /** Plays hands until one is settled (a drawn one is dealt again). */
    static void toSettlement() throws Exception {
        while (sid() != 305) {
            toTable();
            Phone.check(playUntil(true, 40 * WAIT, 305, 303), "end of the hand");
        }
    }

    /** 305, left soft key: the next hand; the deal passes on when the winner isn't the dealer. */
    static void nextHand() throws Exception {
        int dealer = num(SS, "dealerIndex"), winner = num(SS, "winnerSeat");
        Phone.check(Phone.waitFor("game.MainScreen", "animTick", 20, WAIT), "payouts counted");
        key(soft(Phone.LEFT_SOFT));
        Phone.check(waitSid(400), "next deal");
        // Unless the dealer won, the deal passes to (dealer + 3) & 3, so dealer 0 gives 3.
        assertEquals(winner == dealer ? dealer : dealer + 3 & 3, num(SS, "dealerIndex"));
    }

    /** Runs inside the phone: album entries in the record store. */
    static int albumEntries() {
        int n = 0;
        for (int i = 0; i < 100; i++) {
            n += app.engine.GameCanvas.readPacked(107217, i) > 0 ? 1 : 0;
        }
        return n;
    }

    /** Runs inside the phone: draws the rest of the wall with its own draw (SudokuSolver.takeTile). */
    static void drawTheWall() {
        // Calls takeTile(-1) until the front passes the back, which leaves the wall empty.
        while (app.codec.SudokuSolver.wallFront <= app.codec.SudokuSolver.wallBack) {
            app.codec.SudokuSolver.takeTile((byte) -1);
        }
    }
}
