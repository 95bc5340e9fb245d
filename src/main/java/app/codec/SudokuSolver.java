/*
 * Keeps the static state of one tile table, and evaluates and scores its hands. A hand is a
 * long[4], one word per suit, with suit 3 holding honour ranks 1-7; each rank owns a 4-bit slot
 * whose bits fill from the bottom, so the number of set bits is the number of copies. shuffleWall,
 * dealHands and takeTile run the 136-tile wall, and checkWin, isReadyHand and readyDiscards test
 * hand shapes. scoreWin scores meld splits through markFans and keeps the best total. It reads
 * winForm, pairSuit and trialMelds left by the last checkWin, and loadData must run first because
 * it alone allocates splitFans.
 */
package app.codec;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;
import game.GameScreen;
import game.MainScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class holds a single table at a time, and the empty constructor
 * sets nothing.
 */
public class SudokuSolver {

    /**
     * Seat offset from the dealer, computed by scoreWin as (dealerIndex - seatIndex + 4) & 3;
     * markFans looks for a meld of honour rank seatWind + 1. Example: dealer 1 and seat 3 give (1
     * - 3 + 4) & 3 = 2, so honour rank 3.
     */
    private static int seatWind = 0;
    /**
     * Only windRound & 12 is read: markFans looks for a meld of honour rank (windRound & 12) / 4 +
     * 1, so windRound 5 gives 4 and honour rank 2.
     */
    public static int windRound = 0;
    public static int dealerIndex = 0;
    public static int winnerSeat = 0;
    public static int turnSeat = 0;

    /**
     * Bit code of the last matched shape: 1 for isStandardWin, 2 for isSevenPairs, 4 for
     * isHonoursAndKnitted, 8 for isThirteenOrphans, 16 for isKnittedStraight, and 0 for none.
     * scoreWin and markFans may turn 1 into 2.
     */
    public static int winForm = 0;
    /**
     * Meld codes of the current split: slot 0 holds the pair and slots 1-4 the melds. Each is
     * packed as (suit << 4) | type | rank, with type 2304 for a run (rank is its lowest), 2560 for
     * three alike and 3072 for a pair.
     */
    private static int[] trialMelds = null;
    /**
     * Index of the last filled slot in trialMelds; scoreWin presets it to the number of laid-down
     * melds, so splitMelds writes the concealed melds after them.
     */
    private static int meldDepth = 0;
    /**
     * The suit whose tile count leaves 2 mod 3, set by isStandardWin; it is -1 until such a suit
     * is found.
     */
    private static int pairSuit = 0;
    /**
     * Eighty rows of 81 bytes, read by loadData. For fan r, row r - 1 column 0 is its value, and
     * column idx holds a negative number when fan idx cancels fan r; addFan copies that negative
     * into the count, so the fan is neither scored nor added again.
     */
    public static byte[] fanData = null;
    /**
     * Fan counts that come from how the hand was won, before any meld split; each markFans run
     * starts from a copy of it.
     */
    private static byte[] winFans = null;
    /**
     * Fan counts for the split being scored; a negative entry marks a fan cancelled by one already
     * present.
     */
    private static byte[] splitFans = null;
    /**
     * Meld codes and fan counts of the highest-scoring split found by scoreWin, in trialMelds
     * format.
     */
    public static int[] bestMelds = null;
    public static byte[] bestFans = null;
    /**
     * Number of distinct fans with a positive count, set as a side effect of countPoints.
     */
    public static int fanCount = 0;
    public static int bestPoints = 0;

    /**
     * The scored player's concealed tiles plus the winning tile, in hand-mask form.
     */
    private static long[] concealedTiles = null;
    /**
     * concealedTiles plus the tiles of every laid-down meld, so the fan tests see the whole hand.
     */
    public static long[] fullHand = null;
    /**
     * Code of the tile being scored; scoreWin splits it into winSuit (high nibble) and winRank
     * (low nibble) and keeps its mode bits in winFlags.
     */
    public static int winTile = 0;
    public static int winFlags = 0;
    private static int winSuit = 0;
    private static int winRank = 0;
    /**
     * Last tile returned by takeTile, with its suit and rank split out.
     */
    public static byte currentTile = 0;
    public static int currentSuit = 0;
    public static int currentRank = 0;
    /**
     * While false, the next negative takeTile draws from the back of the wall and then sets this
     * back to true.
     */
    public static boolean replacementDrawn = false;
    /**
     * takeTile result bits: 4 for a draw from the back, 8 once the front index has passed the back
     * index.
     */
    public static int drawFlags = 0;
    /**
     * Per-suit masks in hand layout; scoreWin checks whether three copies of the winning rank are
     * among them.
     */
    public static long[] discardedTiles = new long[4];
    /**
     * Wall of tile codes. Front draws read wallTiles[wallFront] and move forward, back draws read
     * wallTiles[wallBack] and move backward, and the wall is used up once wallFront exceeds
     * wallBack.
     */
    public static byte[] wallTiles = new byte[136];
    public static byte[] discardPile = new byte[136];
    public static byte[] discardInfo = new byte[136];
    public static int wallFront = 0;
    public static int wallBack = 0;
    public static int handSize = 0;
    public static int discardCount = 0;
    /**
     * Tile codes of seat 1 as dealt by dealHands, or of any hand unpacked by listHand; handSize is
     * their count.
     */
    public static byte[] handList = new byte[14];
    // Number of set bits in each 4-bit value
    private static byte[] countTable = { 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4 };
    // Masks with the lowest n bits set, indexed by n
    private static byte[] maskTable = { 0, 1, 3, 7, 15, 31, 63, 127, (byte) (255) };
    /**
     * Face sheet with one column per rank, where rank r starts at x = (r - 1) * faceWidth, and one
     * row per suit.
     */
    public static Image faceImage = null;
    /**
     * Tile body sheet; tileStyle picks the source row at tileHeight * tileStyle, and tileStep is
     * the spacing between drawn tiles.
     */
    public static Image tileImage = null;
    public static Image backImage = null;
    public static int faceWidth = 0;
    public static int faceHeight = 0;
    public static int tileWidth = 0;
    public static int tileHeight = 0;
    public static int tileStep = 0;
    public static int faceOffsetX = 0;
    public static int faceOffsetY = 0;
    public static int tileStyle = 0;

    public SudokuSolver() {
    }

    // Tries each pattern enabled in mode; winForm holds the first one that matches, or 0
    public static void checkWin(long[] hand, int tile, int mode) {
        // Only hand[winSuit] is modified, so saving that one word is enough, and every branch
        // restores it, which leaves the caller's hand unchanged. With tile 0 nothing is added:
        // winSuit is 0 and the hand is tested as it stands, which is how isReadyHand probes after
        // placing the candidate tile itself.
        long saved = 0L;
        winTile = tile;
        winSuit = winTile >> 4;
        saved = hand[winSuit];
        if (tile > 0) {
            winRank = winTile & 15;
            hand[winSuit] = setBit(hand[winSuit], winRank);
        }
        winForm = 0;
        // A fresh trialMelds on each call means later readers see only the melds recorded by this
        // call.
        trialMelds = new int[5];
        meldDepth = 0;
        // Tests run in the fixed order 1, 8, 2, 16, 4, so a hand that is both a standard split and
        // seven pairs reports 1; scoreWin then scores the seven-pairs reading itself as an
        // alternative.
        if ((mode & 1) == 1 && isStandardWin(hand)) {
            winForm = 1;
            hand[winSuit] = saved;
        } else if ((mode & 8) == 8 && isThirteenOrphans(hand)) {
            winForm = 8;
            hand[winSuit] = saved;
        } else if ((mode & 2) == 2 && isSevenPairs(hand)) {
            winForm = 2;
            hand[winSuit] = saved;
        } else if ((mode & 16) == 16 && isKnittedStraight(hand)) {
            winForm = 16;
            hand[winSuit] = saved;
        } else if ((mode & 4) == 4 && isHonoursAndKnitted(hand)) {
            winForm = 4;
            hand[winSuit] = saved;
        } else {
            hand[winSuit] = saved;
        }
    }

    /**
     * Requires every rank 1-9 to appear across the number suits, and each number suit to hold one
     * full group of ranks 1, 4, 7 or 2, 5, 8 or 3, 6, 9, tried in that order. The group is removed
     * and the rest must form a standard pair-and-melds split. Work is done on a copy because
     * subtractMasks replaces entries.
     */
    private static boolean isKnittedStraight(long[] hand) {
        long[] copy = new long[4];
        copy[0] = hand[0];
        copy[1] = hand[1];
        copy[2] = hand[2];
        copy[3] = hand[3];
        // 0x1111111110 is the first copy bit of ranks 1-9.
        if (((copy[0] | copy[1] | copy[2]) & 73300775184L) != 73300775184L) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if ((copy[i] & 268501008L) == 268501008L) {
                copy[i] = subtractMasks(copy[i], 268501008L);
            } else if ((copy[i] & 4296016128L) == 4296016128L) {
                copy[i] = subtractMasks(copy[i], 4296016128L);
            } else {
                if ((copy[i] & 68736258048L) != 68736258048L) {
                    return false;
                }
                copy[i] = subtractMasks(copy[i], 68736258048L);
            }
        }
        // isStandardWin also sets pairSuit and trialMelds for the leftover tiles, which scoreWin's
        // case 16 scores.
        return isStandardWin(copy);
    }

    /**
     * Accepts fourteen tiles with no repeats, where each number suit's tiles all lie in a single
     * group of ranks 1, 4, 7 or 2, 5, 8 or 3, 6, 9.
     */
    private static boolean isHonoursAndKnitted(long[] hand) {
        long seen = 0L;
        for (int i = 0; i < 4; i++) {
            // 0xeeeeeeeee0 is the second to fourth copy bits of ranks 1-9, so any repeated tile
            // fails, honours included.
            if ((hand[i] & 0xeeeeeeeee0L) != 0L) {
                return false;
            }
        }
        byte present = countBits(hand[3]);
        // Honour count plus number-suit count must be 14; for example, 5 honours need 9 number
        // tiles.
        if (countBits(hand[0] | hand[1] | hand[2]) != 14 - present) {
            return false;
        }
        // An empty suit passes. A suit with tiles must fall entirely within one group, because a
        // group that catches some but not all of them fails.
        for (int i = 0; i < 3; i++) {
            long part1 = hand[i] & 268501008L;
            if (part1 != 0L && part1 != hand[i]) {
                return false;
            }
            long part2 = hand[i] & 4296016128L;
            if (part2 != 0L && part2 != hand[i]) {
                return false;
            }
            long part3 = hand[i] & 68736258048L;
            if (part3 != 0L && part3 != hand[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSevenPairs(long[] hand) {
        // countPairs counts a rank held four times as two pairs, so such a hand can still reach
        // seven.
        return countPairs(hand) == 7;
    }

    private static boolean isThirteenOrphans(long[] hand) {
        for (int i = 0; i < 3; i++) {
            // The mask covers the first copy of ranks 1 and 9 and every bit of ranks 2-8. The
            // result must be exactly the first copies of 1 and 9, so middle ranks are forbidden,
            // while a second 1 or 9 lies outside the mask and is allowed.
            if ((hand[i] & 0x1fffffff10L) != 68719476752L) {
                return false;
            }
        }
        // 0x11111110 is the first copy of honour ranks 1-7, so all seven must be present.
        return (hand[3] & 286331152L) == 286331152L;
    }

    /**
     * A suit whose count leaves 1 mod 3 can never split, and exactly one suit may leave 2 to hold
     * the pair. Example: counts 5, 3, 3, 3 give remainders 2, 0, 0, 0 and pairSuit 0.
     */
    private static boolean isStandardWin(long[] hand) {
        pairSuit = -1;
        for (int i = 0; i < 4; i++) {
            switch (countBits(hand[i]) % 3) {
                case 1:
                    return false;
                case 2:
                    // A second remainder-2 suit fails; pairSuit keeps the first one.
                    if (pairSuit >= 0) {
                        return false;
                    }
                    pairSuit = i;
            }
        }
        if (pairSuit < 0) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            // Honours (suit 3) get allowChows false, so they form only pairs and three-alike
            // melds.
            if (!splitMelds(hand[i], i < 3, pairSuit == i, i)) {
                return false;
            }
        }
        return true;
    }

    // Splits the mask into a pair (pivot suit only), chows and pungs, recording each step in trialMelds
    public static boolean splitMelds(long mask, boolean allowChows, boolean isPivot, int suit) {
        // Success once every tile has been placed; an empty suit passes at once.
        if (mask == 0L) {
            return true;
        } else {
            if (isPivot) {
                // 48 is 0x30, two copies of rank 1, and each shift by 4 moves the pattern up one
                // rank. The pair is written only to slot 0, and the next candidate overwrites it.
                long pair = 48L;
                for (int v = 1; v <= 9; v++) {
                    if ((mask & pair) == pair) {
                        trialMelds[0] = (suit << 4) | 3072 | v;
                        // After the pair is placed the recursion gets isPivot false, so only one
                        // pair is taken.
                        if (splitMelds(subtractMasks(mask, pair), allowChows, false, suit)) {
                            return true;
                        }
                    }
                    pair <<= 4;
                }
            }
            if (allowChows) {
                // 4368 is 0x1110, one copy each of ranks 1-3. v is the top rank of the run, so the
                // stored rank is v - 2. Example: v = 5 matches ranks 3, 4, 5 and stores rank 3.
                long chow = 4368L;
                for (int v = 3; v <= 9; v++) {
                    if ((mask & chow) == chow) {
                        meldDepth++;
                        trialMelds[meldDepth] = (suit << 4) | 2304 | v - 2;
                        if (splitMelds(subtractMasks(mask, chow), allowChows, false, suit)) {
                            return true;
                        }
                        // Undo this slot before the next candidate, so that meldDepth and
                        // trialMelds match the current path.
                        trialMelds[meldDepth] = 0;
                        meldDepth--;
                    }
                    chow <<= 4;
                }
            }
            // 112 is 0x70, three copies of rank 1. Runs are tried before three-alike melds and the
            // first complete split is returned, so the split found depends on this order and on
            // allowChows.
            long pung = 112L;
            for (int v = 1; v <= 9; v++) {
                if ((mask & pung) == pung) {
                    meldDepth++;
                    trialMelds[meldDepth] = (suit << 4) | 2560 | v;
                    if (splitMelds(subtractMasks(mask, pung), allowChows, false, suit)) {
                        return true;
                    }
                    trialMelds[meldDepth] = 0;
                    meldDepth--;
                }
                pung <<= 4;
            }
            return false;
        }
    }

    /**
     * Returns one bit per discard that leaves a ready hand, at bit (suit << 4) + rank; for
     * example, suit 1 rank 4 is bit 20. Each held rank is tried once, whatever its copy count.
     */
    public static long readyDiscards(long[] hand, boolean noMelds) {
        long result = 0L;
        for (int b = 0; b < 4; b++) {
            if (hand[b] != 0L) {
                long saved = hand[b];
                for (int d = 1; d <= 9; d++) {
                    // Testing the lowest copy bit is enough because copies fill a slot from the
                    // bottom.
                    if ((hand[b] >> (d << 2) & 15L) != 0L) {
                        hand[b] = clearBit(hand[b], d);
                        if (isReadyHand(hand, noMelds)) {
                            result |= 1L << (b << 4) + d;
                        }
                        // Restore before the next rank, so each trial removes exactly one tile.
                        hand[b] = saved;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when adding one tile makes the hand win. Each candidate rank is placed, checkWin runs
     * with the mode bits worked out below, and the probed word is restored before any return. It
     * overwrites winForm, pairSuit and trialMelds, so calling it between checkWin and scoreWin
     * changes what scoreWin reads.
     */
    public static boolean isReadyHand(long[] hand, boolean noMelds) {
        int colMode = 1;
        int stepBits = 16;
        int wc = 0;
        for (int i = 0; i < 4; i++) {
            // Each suit adds 1 to the nibble of its count mod 3: nibble 0 counts remainder-0
            // suits, nibble 1 remainder-1 and nibble 2 remainder-2.
            wc += 1 << (countBits(hand[i]) % 3 << 2);
        }
        // Masking off nibble 0 leaves the remainder mix. In these three mixes (four suits at 1;
        // two at 1 and one at 2; one at 1 and three at 2), one added tile cannot leave a single
        // remainder-2 suit with the rest at 0, so the general loop runs with mode 0 and never
        // matches. Example: counts 4, 1, 4, 4 give 0x40 = 64.
        switch (wc & 65520) {
            case 64:
            case 288:
            case 784:
                colMode = 0;
                stepBits = 0;
        }
        // With more than one isolated single, the standard-split bit is dropped from the general
        // probe.
        int c1 = countIsolated(hand);
        if (c1 > 1) {
            colMode = 0;
        }
        if (noMelds) {
            // Six pairs in thirteen tiles leave one single, and its match completes seven pairs,
            // so no probing is needed.
            if (countPairs(hand) == 6) {
                return true;
            }
            int probe = 4;
            if (c1 == 0x63) {
                probe = 0;
            }
            int probeBase = 8;
            for (int b = 0; b < 3; b++) {
                // 0xFFFFFFF00 covers ranks 2-8 of a number suit; any tile there rules out
                // isThirteenOrphans, so bit 8 stays out of the probes.
                if ((hand[b] & 68719476480L) != 0L) {
                    probeBase = 0;
                    break;
                }
            }
            for (int b = 0; b < 3; b++) {
                long saved = hand[b];
                // Ranks 1 and 9 are probed with both special bits, and ranks 2-7 with bit 4 only.
                hand[b] = setBit(saved, 1);
                checkWin(hand, 0, probeBase | probe);
                if (winForm != 0) {
                    hand[b] = saved;
                    return true;
                }
                hand[b] = setBit(saved, 9);
                checkWin(hand, 0, probeBase | probe);
                if (winForm != 0) {
                    hand[b] = saved;
                    return true;
                }
                for (int v = 2; v <= 7; v++) {
                    hand[b] = setBit(saved, v);
                    checkWin(hand, 0, probe);
                    if (winForm != 0) {
                        hand[b] = saved;
                        return true;
                    }
                }
                hand[b] = saved;
            }
            // Honour ranks 1-7 are probed with both special bits.
            long saved3 = hand[3];
            for (int v = 1; v <= 7; v++) {
                hand[3] = setBit(saved3, v);
                checkWin(hand, 0, probeBase | probe);
                if (winForm != 0) {
                    hand[3] = saved3;
                    return true;
                }
            }
            hand[3] = saved3;
        }
        // General probe of ranks 1-9 in each number suit and 1-7 in honours, with the standard and
        // isKnittedStraight bits as allowed above.
        for (int b = 0; b < 3; b++) {
            long saved = hand[b];
            for (int v = 1; v <= 9; v++) {
                hand[b] = setBit(saved, v);
                checkWin(hand, 0, stepBits | colMode);
                if (winForm != 0) {
                    hand[b] = saved;
                    return true;
                }
            }
            hand[b] = saved;
        }
        long saved = hand[3];
        for (int v = 1; v <= 7; v++) {
            hand[3] = setBit(saved, v);
            checkWin(hand, 0, stepBits | colMode);
            if (winForm != 0) {
                hand[3] = saved;
                return true;
            }
        }
        hand[3] = saved;
        return false;
    }

    /**
     * Reads the 6480-byte fan table and allocates winFans and splitFans; nothing else allocates
     * splitFans. A read failure is caught and ignored, leaving any unread bytes zero.
     */
    public static void loadData(DataInputStream in) {
        winFans = new byte[81];
        splitFans = new byte[81];
        try {
            fanData = new byte[6480];
            in.readFully(fanData);
        } catch (Exception e) {
        }
    }

    /**
     * Counts one more of fan idx, then scans column idx of every row: a negative entry for fan r
     * overwrites splitFans[r]. Example: a negative byte at row 4, column 12 means adding fan 12
     * cancels fan 5.
     */
    private static void addFan(byte idx) {
        splitFans[idx]++;
        for (int r = 1; r <= 80; r++) {
            byte b = fanData[idx + (r - 1) * 81];
            if (b < 0) {
                splitFans[r] = b;
            }
        }
    }

    /**
     * Same as addFan but on winFans, so cancellations made here carry into every split that
     * markFans scores.
     */
    private static void addWinFan(byte idx) {
        winFans[idx]++;
        for (int r = 1; r <= 80; r++) {
            byte b = fanData[idx + (r - 1) * 81];
            if (b < 0) {
                winFans[r] = b;
            }
        }
    }

    /**
     * Sums count times value (column 0 of the fan's row) over positive entries only, so cancelled
     * fans add nothing. Example: splitFans[5] = 2 with a value of 8 adds 16 and counts as one fan.
     */
    public static int countPoints() {
        fanCount = 0;
        int sum = 0;
        for (int r = 1; r <= 80; r++) {
            if (splitFans[r] > 0) {
                fanCount++;
                sum += splitFans[r] * fanData[(r - 1) * 81];
            }
        }
        return sum;
    }

    /**
     * Builds concealedTiles and fullHand, sets the base fans in winFans from mode, then scores
     * meld splits according to winForm from the last checkWin, leaving the best in bestPoints,
     * bestFans and bestMelds.
     */
    public static void scoreWin(LzmaEncoder player, int tile, int mode) {
        // The + 4 and & 3 keep the offset in 0-3.
        seatWind = dealerIndex - player.seatIndex + 4 & 3;
        concealedTiles = new long[4];
        fullHand = new long[4];
        winTile = tile;
        winFlags = mode;
        winSuit = tile >> 4;
        winRank = tile & 15;
        bestPoints = 0;
        for (int i = 0; i < 4; i++) {
            concealedTiles[i] = player.handTiles[i];
            if (i == winSuit) {
                // setBit keeps only the low nibble, so passing the full tile code adds one copy of
                // winRank.
                concealedTiles[winSuit] = setBit(concealedTiles[winSuit], tile);
            }
            fullHand[i] = concealedTiles[i];
        }
        // special counts laid-down melds of types 256, 512 and 768; type 2816 adds four tiles but
        // is not counted.
        int special = 0;
        for (int m = 1; m <= 4; m++) {
            int suit = player.meldCodes[m] >> 4 & 15;
            int rank = player.meldCodes[m] & 15;
            int reps = 0;
            // The meld type sits in bits 8-11: 256 adds one copy each of rank, rank + 1 and rank +
            // 2, 512 adds three copies of rank, and 768 and 2816 add four.
            switch (player.meldCodes[m] & 3840) {
                case 256:
                    fullHand[suit] = setBit(fullHand[suit], rank);
                    fullHand[suit] = setBit(fullHand[suit], rank + 1);
                    fullHand[suit] = setBit(fullHand[suit], rank + 2);
                    special++;
                    break;
                case 512:
                    special++;
                    reps = 3;
                    break;
                case 768:
                    special++;
                    reps = 4;
                    break;
                case 2816:
                    reps = 4;
            }
            for (int r = 0; r < reps; r++) {
                fullHand[suit] = setBit(fullHand[suit], rank);
            }
        }
        winFans = null;
        winFans = new byte[81];
        // Each listed mode value seeds fixed base fans; mode 14 seeds both the fan used for 10 and
        // the fan used for 6.
        switch(mode) {
            case 2:
                addWinFan((byte) 80);
                break;
            case 5:
                addWinFan((byte) 47);
                break;
            case 6:
                addWinFan((byte) 46);
                break;
            case 9:
                addWinFan((byte) 45);
                break;
            case 10:
                addWinFan((byte) 44);
                break;
            case 14:
                addWinFan((byte) 44);
                addWinFan((byte) 46);
        }
        // A base fan is added only if its entry is still zero, so neither a present nor a
        // cancelled fan is added again.
        if (winFans[52] == 0 && special == 4 && (mode & 1) == 1) {
            addWinFan((byte) 52);
        }
        // discardedTiles uses hand layout, so & 7 == 7 means three copies of the winning rank are
        // already among them.
        if (winFans[58] == 0 && (discardedTiles[winSuit] >> (winRank << 2) & 7L) == 7L) {
            addWinFan((byte) 58);
        }
        if (winFans[62] == 0 && special == 0) {
            addWinFan((byte) 62);
        }
        if (winFans[80] == 0 && (mode & 2) == 2) {
            addWinFan((byte) 80);
        }
        // Working meld list for this call: slot 0 holds the pair, slots 1 to sets are copied from
        // laid-down melds, and the rest are filled by splitting.
        int[] upperSteps = new int[5];
        bestFans = new byte[81];
        bestMelds = new int[5];
        switch(winForm) {
            case 1:
                if (winFans[56] == 0 && special == 0 && (mode & 2) == 2) {
                    addWinFan((byte) 56);
                }
                // Setting 35 and 20 to -1 blocks both for every standard split.
                winFans[35] = -1;
                winFans[20] = -1;
                // If the concealed tiles also read as seven pairs, that reading is scored first as
                // the baseline. winFans is parked in bestFans, fan 19 is added for this scoring
                // only, then winFans is restored and bestFans takes the split's counts.
                if (isSevenPairs(concealedTiles)) {
                    System.arraycopy(winFans, 0, bestFans, 0, 81);
                    addWinFan((byte) 19);
                    markFans(fullHand, upperSteps);
                    bestPoints = countPoints();
                    System.arraycopy(bestFans, 0, winFans, 0, 81);
                    System.arraycopy(splitFans, 0, bestFans, 0, 81);
                    System.arraycopy(upperSteps, 0, bestMelds, 0, 5);
                }
                // Each laid-down meld takes three of the fourteen tiles. Example: eight concealed
                // tiles give (14 - 8) / 3 = 2, copied from meldCodes[1] and meldCodes[2].
                int sets = (14 - countAllBits(concealedTiles)) / 3;
                for (int i = 0; i < sets; i++) {
                    upperSteps[i + 1] = player.meldCodes[i + 1];
                }
                // single ends as the one suit holding meld tiles, ignoring a suit that holds only
                // the two-tile pair; a second such suit resets it to -1 and forces the multi-suit
                // path.
                int single = -1;
                for (int i = 0; i < 4; i++) {
                    if (concealedTiles[i] != 0L) {
                        if (i != pairSuit || countBits(concealedTiles[pairSuit]) != 2) {
                            if (single >= 0) {
                                single = -1;
                                break;
                            }
                            single = i;
                        }
                    }
                }
                if (single >= 0) {
                    // Here pairSuit holds only the pair, so the first pair found is the only one,
                    // and every meld split of the single suit is enumerated.
                    if (single != pairSuit) {
                        long pair = 48L;
                        for (int v = 1; v <= 9; v++) {
                            if ((concealedTiles[pairSuit] & pair) == pair) {
                                upperSteps[0] = (pairSuit << 4) | 3072 | v;
                                break;
                            }
                            pair <<= 4;
                        }
                        scoreSplits(concealedTiles[single], single < 3, single, sets, upperSteps);
                    } else {
                        // The pair and the melds share a suit, so each possible pair is removed in
                        // turn and the remainder enumerated.
                        long pair = 48L;
                        for (int v = 1; v <= 9; v++) {
                            if ((concealedTiles[pairSuit] & pair) == pair) {
                                upperSteps[0] = (pairSuit << 4) | 3072 | v;
                                scoreSplits(subtractMasks(concealedTiles[pairSuit], pair), pairSuit < 3, pairSuit, sets, upperSteps);
                            }
                            pair <<= 4;
                        }
                    }
                } else {
                    // The melds span several suits. For each possible pair, pass 0 asks splitMelds
                    // for a split without runs, pass 1 allows runs in number suits, and each
                    // success is scored.
                    byte[] tripleHits = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        tripleHits[i] = (byte) (countBits(concealedTiles[i]) / 3);
                    }
                    long pair = 48L;
                    for (int v = 1; v <= 9; v++) {
                        if ((concealedTiles[pairSuit] & pair) == pair) {
                            upperSteps[0] = (pairSuit << 4) | 3072 | v;
                            long reduced = subtractMasks(concealedTiles[pairSuit], pair);
                            for (int pass = 0; pass <= 1; pass++) {
                                boolean ok = true;
                                // Reset so that splitMelds writes the concealed melds after the
                                // laid-down ones.
                                meldDepth = sets;
                                for (int i = 0; i < 4; i++) {
                                    long cand = concealedTiles[i];
                                    if (i == pairSuit) {
                                        cand = reduced;
                                    }
                                    if (!splitMelds(cand, i < 3 && pass == 1, false, i)) {
                                        ok = false;
                                        break;
                                    }
                                }
                                if (ok) {
                                    for (int i = sets + 1; i < 5; i++) {
                                        upperSteps[i] = trialMelds[i];
                                    }
                                    markFans(fullHand, upperSteps);
                                    int hits = countPoints();
                                    // Only a strictly higher total replaces the best, so ties keep
                                    // the earlier split.
                                    if (hits > bestPoints) {
                                        bestPoints = hits;
                                        System.arraycopy(splitFans, 0, bestFans, 0, 81);
                                        System.arraycopy(upperSteps, 0, bestMelds, 0, 5);
                                    }
                                }
                            }
                        }
                        pair <<= 4;
                    }
                }
                // A best split that carries fan 19 is reported as the seven-pairs form.
                if (bestFans[19] > 0) {
                    winForm = 2;
                }
                break;
            case 2:
                // Seven pairs: fan 19 is added to winFans and the hand is scored once with an
                // empty meld list.
                addWinFan((byte) 19);
                markFans(fullHand, upperSteps);
                bestPoints = countPoints();
                System.arraycopy(splitFans, 0, bestFans, 0, 81);
                System.arraycopy(upperSteps, 0, bestMelds, 0, 5);
                break;
            case 4:
                addWinFan((byte) 34);
                markFans(fullHand, upperSteps);
                bestPoints = countPoints();
                System.arraycopy(splitFans, 0, bestFans, 0, 81);
                System.arraycopy(upperSteps, 0, bestMelds, 0, 5);
                break;
            case 8:
                addWinFan((byte) 7);
                markFans(fullHand, upperSteps);
                bestPoints = countPoints();
                System.arraycopy(splitFans, 0, bestFans, 0, 81);
                System.arraycopy(upperSteps, 0, bestMelds, 0, 5);
                break;
            case 16:
                if (winFans[56] == 0 && special == 0 && (mode & 2) == 2) {
                    addWinFan((byte) 56);
                }
                addWinFan((byte) 35);
                // This case reuses the trialMelds that isStandardWin left for the leftover tiles
                // during the last checkWin.
                markFans(fullHand, trialMelds);
                bestPoints = countPoints();
                System.arraycopy(splitFans, 0, bestFans, 0, 81);
                System.arraycopy(trialMelds, 0, bestMelds, 0, 5);
        }
    }

    // Enumerates every split of the mask into chows and pungs, keeping the highest-scoring one
    private static void scoreSplits(long mask, boolean allowChows, int suit, int depth, int[] melds) {
        // Every tile is placed, so this split is scored and kept if strictly better.
        if (mask == 0L) {
            markFans(fullHand, melds);
            int hits = countPoints();
            if (hits > bestPoints) {
                bestPoints = hits;
                System.arraycopy(splitFans, 0, bestFans, 0, 81);
                System.arraycopy(melds, 0, bestMelds, 0, 5);
            }
        } else {
            long pung = 112L;
            for (int v = 1; v <= 9; v++) {
                if ((mask & pung) == pung) {
                    // depth is this call's own copy, so the undo only clears melds[depth]; the
                    // melds array itself is shared across the recursion.
                    depth++;
                    melds[depth] = (suit << 4) | 2560 | v;
                    scoreSplits(subtractMasks(mask, pung), allowChows, suit, depth, melds);
                    melds[depth] = 0;
                    depth--;
                }
                pung <<= 4;
            }
            // Unlike splitMelds, three-alike melds are tried before runs, and every branch is
            // explored.
            if (allowChows) {
                long chow = 4368L;
                for (int v = 3; v <= 9; v++) {
                    if ((mask & chow) == chow) {
                        depth++;
                        melds[depth] = (suit << 4) | 2304 | v - 2;
                        scoreSplits(subtractMasks(mask, chow), allowChows, suit, depth, melds);
                        melds[depth] = 0;
                        depth--;
                    }
                    chow <<= 4;
                }
            }
        }
    }

    /**
     * Scores one meld list. winFans is copied into splitFans, the melds are summarised into counts
     * and bit sets, and each test then adds its fan when the entry is still zero. Because earlier
     * additions can cancel later fans, the order of the tests matters.
     */
    private static void markFans(long[] hand, int[] melds) {
        System.arraycopy(winFans, 0, splitFans, 0, 81);
        int pivot = 0;
        int both = 0;
        int colPairs = 0;
        int blockPairs = 0;
        int lineCount = 0;
        int singles = 0;
        long singleBits = 0L;
        long lineBits = 0L;
        // singleBits and lineBits set one bit per meld at suit + 4 * rank; a suit-2 run starting
        // at rank 4 sets bit 18, and sliding a pattern by 4 bits moves it up one rank.
        for (int i = 0; i < 5; i++) {
            int suit = melds[i] >> 4 & 15;
            int rank = melds[i] & 15;
            // Types 256 and 2304 are runs, and 512, 2560, 768 and 2816 go to lineBits. 2560 and
            // 2816 count in colPairs, 768 and 2816 in blockPairs, and 2816 alone in both.
            switch (melds[i] & 3840) {
                case 256:
                case 2304:
                    singles++;
                    singleBits |= 1L << suit << (rank << 2);
                    break;
                case 512:
                    lineCount++;
                    lineBits |= 1L << suit << (rank << 2);
                    break;
                case 2560:
                    colPairs++;
                    lineCount++;
                    lineBits |= 1L << suit << (rank << 2);
                    break;
                case 768:
                    blockPairs++;
                    lineCount++;
                    lineBits |= 1L << suit << (rank << 2);
                    break;
                case 2816:
                    both++;
                    blockPairs++;
                    colPairs++;
                    lineCount++;
                    lineBits |= 1L << suit << (rank << 2);
                    break;
                case 3072:
                    // Type 3072 is the pair; only its suit is kept, in pivot.
                    pivot = suit;
            }
        }
        int spare = 0;
        long spareBits = 0L;
        // 0x77770 is three copies of honour ranks 1-4 and 0x77700000 three of ranks 5-7; the
        // 0x33330 and 0x33300000 tests need at least two of each instead.
        if (splitFans[1] == 0 && (hand[3] & 0x77770L) == 489328L) {
            addFan((byte) 1);
        }
        if (splitFans[2] == 0 && (hand[3] & 0x77700000L) == 2003828736L) {
            addFan((byte) 2);
        }
        if (splitFans[3] == 0 && (hand[0] & 0xf0f0f000f0L) == 0L && hand[1] == 0L && hand[2] == 0L
                && (hand[3] & 0xf0fffff0L) == 0L) {
            addFan((byte) 3);
        }
        if (splitFans[4] == 0 && (hand[pivot] & 0x7111111170L) == 485617635696L) {
            addFan((byte) 4);
        }
        // Several fans below depend only on blockPairs, colPairs, both, or differences such as
        // blockPairs - both.
        if (splitFans[5] == 0 && blockPairs == 4) {
            addFan((byte) 5);
        }
        if (splitFans[6] == 0) {
            for (int i = 0; i < 3; i++) {
                // 0x33333330 is two copies of ranks 1-7, and three shifts also try ranks 2-8 and
                // 3-9. A match forces winForm to 2 and clears fan 19.
                if (hand[i] != 0L && findMatch(hand[i], 858993456L, 7, 9) > 0) {
                    winForm = 2;
                    addFan((byte) 6);
                    if (splitFans[19] > 0) {
                        splitFans[19] = 0;
                    }
                }
            }
        }
        // These masks cover whole rank slots of a number suit: 0xfffffff00 is ranks 2-8, so a zero
        // result leaves only ranks 1 and 9. Later tests read the same way; for example,
        // 0xf0f0f0f0f0 is the odd ranks and 0xffffff0 is ranks 1-6.
        if (splitFans[8] == 0 && hand[3] == 0L && (hand[0] & 0xfffffff00L) == 0L && (hand[1] & 0xfffffff00L) == 0L
                && (hand[2] & 0xfffffff00L) == 0L) {
            addFan((byte) 8);
        }
        if (splitFans[9] == 0 && (hand[3] & 0x33330L) == 209712L && (hand[3] & 0x44440L) != 0L) {
            addFan((byte) 9);
        }
        if (splitFans[10] == 0 && (hand[3] & 0x33300000L) == 858783744L) {
            addFan((byte) 10);
        }
        if (splitFans[11] == 0 && hand[0] == 0L && hand[1] == 0L && hand[2] == 0L) {
            addFan((byte) 11);
        }
        if (splitFans[12] == 0 && colPairs == 4) {
            addFan((byte) 12);
        }
        if (splitFans[13] == 0 && hand[pivot] == 219851797296L) {
            addFan((byte) 13);
        }
        // countBits(singleBits) is the number of distinct runs by suit and start, so a result of 1
        // with four runs means all four are identical.
        if (splitFans[14] == 0 && singles == 4 && countBits(singleBits) == 1) {
            addFan((byte) 14);
        }
        // Needs four three-alike melds plus three copies each of four consecutive ranks, starting
        // anywhere from rank 1 to 6, in the suit of melds[1].
        if (splitFans[15] == 0 && lineCount == 4 && (melds[1] >> 4 & 15) < 3 && findMatch(hand[melds[1] >> 4 & 15], 489328L, 4, 9) > 0) {
            addFan((byte) 15);
        }
        if (splitFans[16] == 0 && singles == 4) {
            int block2 = melds[1] >> 4 & 15;
            long fullMask = 73839751440L;
            if ((hand[block2] & fullMask) == fullMask) {
                addFan((byte) 16);
            } else if (findMatch(hand[block2], 20411152L, 6, 9) > 0) {
                addFan((byte) 16);
            }
        }
        if (splitFans[17] == 0 && blockPairs == 3) {
            addFan((byte) 17);
        }
        if (splitFans[18] == 0 && hand[3] != 0L && (hand[0] & 0xfffffff00L) == 0L && (hand[1] & 0xfffffff00L) == 0L
                && (hand[2] & 0xfffffff00L) == 0L) {
            addFan((byte) 18);
        }
        // Adding fan 20 also zeroes fan 34.
        if (splitFans[20] == 0 && hand[3] == 286331152L) {
            addFan((byte) 20);
            splitFans[34] = 0;
        }
        if (splitFans[21] == 0 && hand[3] == 0L && (hand[0] & 0xf0f0f0f0f0L) == 0L && (hand[1] & 0xf0f0f0f0f0L) == 0L
                && (hand[2] & 0xf0f0f0f0f0L) == 0L) {
            addFan((byte) 21);
        }
        if (splitFans[22] == 0 && hand[3] == 0L
                && (hand[0] == 0L && hand[1] == 0L || hand[2] == 0L && hand[1] == 0L || hand[0] == 0L && hand[2] == 0L)) {
            addFan((byte) 22);
        }
        if (splitFans[23] == 0) {
            // Three runs with one distinct value are identical. With four runs and two distinct
            // values, exactly one of the pairings (melds[1], melds[4]) and (melds[2], melds[3])
            // must match by suit and start.
            if (singles == 3 && countBits(singleBits) == singles - 2) {
                addFan((byte) 23);
            }
            if (singles == 4 && countBits(singleBits) == singles - 2) {
                if ((melds[1] & 255) == (melds[4] & 255) && (melds[2] & 255) != (melds[3] & 255)
                        || (melds[1] & 255) != (melds[4] & 255) && (melds[2] & 255) == (melds[3] & 255)) {
                    addFan((byte) 23);
                }
            }
        }
        // 4368 (0x1110), 8736 and 17472 are melds of ranks r, r + 1 and r + 2 in suit 0, 1 or 2,
        // slid over r = 1-7.
        if (splitFans[24] == 0 && lineCount >= 3 && (findMatch(lineBits, 4368L, 3, 9) > 0 || findMatch(lineBits, 8736L, 3, 9) > 0 || findMatch(lineBits, 17472L, 3, 9) > 0)) {
            addFan((byte) 24);
        }
        if (splitFans[25] == 0 && hand[3] == 0L && (hand[0] & 0xffffff0L) == 0L && (hand[1] & 0xffffff0L) == 0L
                && (hand[2] & 0xffffff0L) == 0L) {
            addFan((byte) 25);
        }
        if (splitFans[26] == 0 && hand[3] == 0L && (hand[0] & 0xfff000fff0L) == 0L && (hand[1] & 0xfff000fff0L) == 0L
                && (hand[2] & 0xfff000fff0L) == 0L) {
            addFan((byte) 26);
        }
        if (splitFans[27] == 0 && hand[3] == 0L && (hand[0] & 0xffffff0000L) == 0L && (hand[1] & 0xffffff0000L) == 0L
                && (hand[2] & 0xffffff0000L) == 0L) {
            addFan((byte) 27);
        }
        // 0x10010010 is runs starting at ranks 1, 4 and 7 in suit 0; the other two masks are the
        // same in suits 1 and 2.
        if (splitFans[28] == 0 && singles >= 3 && ((singleBits & 268501008L) == 268501008L || (singleBits & 537002016L) == 537002016L
                || (singleBits & 1074004032L) == 1074004032L)) {
            addFan((byte) 28);
        }
        if (splitFans[29] == 0 && (melds[0] & 15) == 5 && singleBits == 1879048304L - (268435472 << (melds[0] >> 4 & 15))) {
            addFan((byte) 29);
        }
        // The patterns are runs in suit i starting at r, r + 1 and r + 2 (4368), or at r, r + 2
        // and r + 4 (0x101010).
        if (splitFans[30] == 0 && singles >= 3) {
            for (int i = 0; i < 3; i++) {
                if (findMatch(singleBits, 4368L << i, 5, 9) > 0 || findMatch(singleBits, 1052688L << i, 7, 9) > 0) {
                    addFan((byte) 30);
                    break;
                }
            }
        }
        // The allowed bits leave only runs starting at 3, 4 or 5 and three-alike melds of rank 5,
        // together with a rank-5 pair and no honours, so every group holds a 5.
        if (splitFans[31] == 0 && hand[3] == 0L && (singleBits & 0xff000ff0L) == 0L && (lineBits & 0xffff0ffff0L) == 0L && (melds[0] & 15) == 5) {
            addFan((byte) 31);
        }
        // 112 (0x70) in lineBits is the same rank melded in all three number suits.
        if (splitFans[32] == 0 && lineCount >= 3 && findMatch(lineBits, 112L, 1, 9) > 0) {
            addFan((byte) 32);
        }
        if (splitFans[33] == 0 && colPairs == 3) {
            addFan((byte) 33);
        }
        if (splitFans[35] == 0 && countBits(hand[3]) == 5 && (hand[3] & 572662304L) == 0L && (hand[0] | hand[1] | hand[2]) == 73300775184L) {
            boolean allMatch = true;
            for (int i = 0; i < 3; i++) {
                if (hand[i] != 268501008L && hand[i] != 4296016128L && hand[i] != 68736258048L) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                addFan((byte) 35);
            }
        }
        if (splitFans[36] == 0 && hand[3] == 0L && (hand[0] & 0xfffff0L) == 0L && (hand[1] & 0xfffff0L) == 0L
                && (hand[2] & 0xfffff0L) == 0L) {
            addFan((byte) 36);
        }
        if (splitFans[37] == 0 && hand[3] == 0L && (hand[0] & 0xfffff00000L) == 0L && (hand[1] & 0xfffff00000L) == 0L
                && (hand[2] & 0xfffff00000L) == 0L) {
            addFan((byte) 37);
        }
        // 128 (0x80) is an honour meld of rank 1; sliding it over ranks 1-4 counts such melds, and
        // exactly three are needed.
        if (splitFans[38] == 0 && countMatches(lineBits, 128L, 1, 4) == 3) {
            addFan((byte) 38);
        }
        // Each pattern places runs starting at 1, 4 and 7 in three different number suits, one
        // pattern per order of the suits.
        if (splitFans[39] == 0 && singles >= 3 && ((singleBits & 268566592L) == 268566592L || (singleBits & 268697632L) == 268697632L
                || (singleBits & 536936512L) == 536936512L || (singleBits & 537133072L) == 537133072L
                || (singleBits & 1073807392L) == 1073807392L || (singleBits & 1073872912L) == 1073872912L)) {
            addFan((byte) 39);
        }
        if (splitFans[40] == 0 && (hand[0] & 0xf000f0f0L) == 0L && (hand[1] & 0xff000000L) == 0L && hand[2] == 0L
                && (hand[3] & 0xffffff0L) == 0L) {
            addFan((byte) 40);
        }
        // 112 in singleBits means runs with the same start in all three number suits.
        if (splitFans[41] == 0 && singles >= 3 && findMatch(singleBits, 112L, 3, 9) > 0) {
            addFan((byte) 41);
        }
        if (splitFans[42] == 0 && lineCount >= 3) {
            // Each pattern (for example 0x4210: suit 0 at r, suit 1 at r + 1, suit 2 at r + 2) is
            // melds in all three suits at consecutive ranks, one pattern per order of the suits.
            if (findMatch(lineBits, 16912L, 3, 9) > 0 || findMatch(lineBits, 16672L, 3, 9) > 0 || findMatch(lineBits, 9232L, 3, 9) > 0
                    || findMatch(lineBits, 8512L, 3, 9) > 0 || findMatch(lineBits, 5152L, 3, 9) > 0
                    || findMatch(lineBits, 4672L, 3, 9) > 0) {
                addFan((byte) 42);
            }
        }
        if (splitFans[48] == 0 && lineCount == 4) {
            addFan((byte) 48);
        }
        if (splitFans[49] == 0 && hand[3] != 0L && (hand[0] == 0L && hand[1] == 0L && hand[2] != 0L
                || hand[2] == 0L && hand[1] == 0L && hand[0] != 0L || hand[0] == 0L && hand[2] == 0L && hand[1] != 0L)) {
            addFan((byte) 49);
        }
        // The same suit orders as above, applied to runs and slid over starts 1-5.
        if (splitFans[50] == 0 && singles >= 3) {
            if (findMatch(singleBits, 16912L, 5, 9) > 0 || findMatch(singleBits, 16672L, 5, 9) > 0 || findMatch(singleBits, 9232L, 5, 9) > 0
                    || findMatch(singleBits, 8512L, 5, 9) > 0 || findMatch(singleBits, 5152L, 5, 9) > 0
                    || findMatch(singleBits, 4672L, 5, 9) > 0) {
                addFan((byte) 50);
            }
        }
        // Needs all three number suits, plus honours among ranks 1-4 (0xffff0) and among ranks
        // 5-7.
        if (splitFans[51] == 0 && hand[0] != 0L && hand[1] != 0L && hand[2] != 0L && (hand[3] & 0xffff0L) != 0L
                && (hand[3] & 4293918720L) != 0L) {
            addFan((byte) 51);
        }
        if (splitFans[53] == 0 && both == 2) {
            addFan((byte) 53);
        }
        // 0x700000 is three copies of honour rank 5, slid over ranks 5-7; fan 54 needs exactly two
        // such triples and fan 59 at least one.
        if (splitFans[54] == 0 && countMatches(hand[3], 7340032L, 1, 3) == 2) {
            addFan((byte) 54);
        }
        if (splitFans[55] == 0 && ((melds[0] & 15) == 1 || (melds[0] & 15) == 9 || (melds[0] & 240) == 48)
                && (lineBits & 0x777777700L) == 0L && (singleBits & 268435200L) == 0L) {
            addFan((byte) 55);
        }
        if (splitFans[57] == 0 && blockPairs - both == 2) {
            addFan((byte) 57);
        }
        if (splitFans[59] == 0 && findMatch(hand[3], 7340032L, 1, 3) > 0) {
            addFan((byte) 59);
        }
        // Honour melds sit at bit 3 of a rank slot, so bit (windRound & 12) + 7 is an honour meld
        // of rank (windRound & 12) / 4 + 1.
        if (splitFans[60] == 0 && (lineBits >> (windRound & 12) + 4 + 3 & 1L) == 1L) {
            addFan((byte) 60);
        }
        if (splitFans[61] == 0 && (lineBits >> (seatWind << 2) + 4 + 3 & 1L) == 1L) {
            addFan((byte) 61);
        }
        if (splitFans[63] == 0 && singles == 4 && hand[3] == 0L) {
            addFan((byte) 63);
        }
        // Adds fan 64 once per number-suit rank held four times that is not a four-tile meld (type
        // & 768 equal to 768). The guard is checked only once, so several ranks can each add it.
        if (splitFans[64] == 0) {
            for (int b = 0; b < 3; b++) {
                if ((hand[b] & 0x8888888880L) != 0L) {
                    for (int d = 1; d <= 9; d++) {
                        long digitMask = 15L << (d << 2);
                        if ((hand[b] & digitMask) == digitMask) {
                            boolean free = true;
                            if (blockPairs > 0) {
                                for (int s = 1; s <= 4; s++) {
                                    if ((melds[s] >> 4 & 15) == b && (melds[s] & 15) == d && (melds[s] & 768) == 768) {
                                        free = false;
                                        break;
                                    }
                                }
                            }
                            if (free) {
                                addFan((byte) 64);
                            }
                        }
                    }
                }
            }
        }
        // 48, 96 and 80 are same-rank melds in suits 0 and 1, 1 and 2, and 0 and 2.
        if (splitFans[65] == 0 && (findMatch(lineBits, 48L, 1, 9) > 0 || findMatch(lineBits, 96L, 1, 9) > 0 || findMatch(lineBits, 80L, 1, 9) > 0)) {
            addFan((byte) 65);
        }
        if (splitFans[66] == 0 && colPairs - both == 2) {
            addFan((byte) 66);
        }
        if (splitFans[67] == 0 && both == 1) {
            addFan((byte) 67);
        }
        if (splitFans[68] == 0 && hand[3] == 0L && (hand[0] & 0xf0000000f0L) == 0L && (hand[1] & 0xf0000000f0L) == 0L
                && (hand[2] & 0xf0000000f0L) == 0L) {
            addFan((byte) 68);
        }
        if (splitFans[69] == 0) {
            // One fewer distinct run than runs adds fan 69 once, and two fewer adds it twice.
            if (singles >= 2 && countBits(singleBits) == singles - 1) {
                addFan((byte) 69);
            }
            if (countBits(singleBits) == singles - 2) {
                addFan((byte) 69);
                addFan((byte) 69);
            }
        }
        if (splitFans[70] == 0) {
            // Counts same-start runs in each pairing of number suits over starts 1-7, adding fan
            // 70 per match.
            int target = 0 + countMatches(singleBits, 48L, 3, 9) + countMatches(singleBits, 96L, 3, 9) + countMatches(singleBits, 80L, 3, 9);
            for (int i = 0; i < target; i++) {
                addFan((byte) 70);
            }
        }
        if (splitFans[71] == 0) {
            // 0x10010 is two suit-0 runs starting three ranks apart, and the other two patterns
            // are suits 1 and 2; each match over starts 1-6 adds fan 71.
            int target = 0 + countMatches(singleBits, 65552L, 6, 9) + countMatches(singleBits, 131104L, 6, 9) + countMatches(singleBits, 262208L, 6, 9);
            for (int i = 0; i < target; i++) {
                addFan((byte) 71);
            }
        }
        if (splitFans[72] == 0) {
            for (int b = 0; b < 3; b++) {
                // Runs starting at 1 and 7 in suit b add fan 72 once. They add it again, and end
                // the loop, when those are the only distinct runs among four and hand[b] holds the
                // further mask.
                long digitMask = 268435472L << b;
                if ((singleBits & digitMask) == digitMask) {
                    addFan((byte) 72);
                    if ((hand[b] & 146565767712L) == 146565767712L && singles == 4 && singleBits == digitMask) {
                        addFan((byte) 72);
                        break;
                    }
                }
            }
        }
        if (splitFans[73] == 0) {
            // 0x7000000070 is melds of rank 1 and of rank 9 in the three number suits; each one
            // adds fan 73 once.
            byte count = countBits(lineBits & 0x7000000070L);
            for (int i = 0; i < count; i++) {
                addFan((byte) 73);
            }
        }
        if (splitFans[74] == 0 && blockPairs - both == 1) {
            addFan((byte) 74);
        }
        if (splitFans[75] == 0 && (hand[0] == 0L || hand[1] == 0L || hand[2] == 0L)) {
            addFan((byte) 75);
        }
        if (splitFans[76] == 0 && hand[3] == 0L) {
            addFan((byte) 76);
        }
        // Fans 77 and 78 need the pair not to be the winning tile. Each counts the concealed
        // copies of the winning rank, subtracts runs equal to the target, and grants the fan when
        // none is left.
        if (splitFans[77] == 0 && winSuit < 3 && (melds[0] & 255) != winTile) {
            int target = 0;
            if (winRank == 3) {
                // Rank 3 targets the run 1-2-3 and rank 7 the run 7-8-9.
                target = 2304 | winSuit << 4 | 1;
            }
            if (winRank == 7) {
                target = 2304 | winSuit << 4 | 7;
            }
            if (target > 0) {
                int left = rankCount(concealedTiles[winSuit], winRank);
                for (int s = 1; s <= 4; s++) {
                    if (melds[s] == target) {
                        left--;
                    }
                }
                if ((melds[0] & 255) == winTile) {
                    left -= 2;
                }
                if (left == 0) {
                    addFan((byte) 77);
                }
            }
        }
        if (splitFans[78] == 0 && winSuit < 3 && (melds[0] & 255) != winTile) {
            int target = 0;
            // The target is the run with the winning tile in the middle; for example, rank 5
            // targets the run starting at 4.
            if (winRank >= 2 && winRank <= 8) {
                target = 2304 | winSuit << 4 | winRank - 1;
            }
            if (target > 0) {
                int left = rankCount(concealedTiles[winSuit], winRank);
                for (int s = 1; s <= 4; s++) {
                    if (melds[s] == target) {
                        left--;
                    }
                }
                if ((melds[0] & 255) == winTile) {
                    left -= 2;
                }
                if (left == 0) {
                    addFan((byte) 78);
                }
            }
        }
        // With the pair on the winning tile, fan 79 needs no run starting at winRank - 3, which
        // ends just below it, and none starting at winRank + 1, just above it.
        if (splitFans[79] == 0 && (melds[0] & 255) == winTile) {
            int target = 0;
            int other = 0;
            if (winRank >= 4) {
                target = 2304 | winSuit << 4 | winRank - 3;
            }
            if (winRank <= 6) {
                other = 2304 | winSuit << 4 | winRank + 1;
            }
            boolean free = true;
            for (int s = 1; s <= 4; s++) {
                if (melds[s] == target) {
                    free = false;
                }
                if (melds[s] == other) {
                    free = false;
                }
            }
            if (free) {
                addFan((byte) 79);
            }
        }
        if (splitFans[43] == 0) {
            // countPoints is called only to refresh fanCount, and fan 43 is added when no fan has
            // a positive count.
            countPoints();
            if (fanCount == 0) {
                addFan((byte) 43);
            }
        }
    }

    // A negative value takes the next entry from the wall: from the front, or once from the back
    public static byte takeTile(byte cur) {
        // drawFlags is cleared on every call, so it describes only this draw; a non-negative cur
        // is returned unchanged, without touching the wall.
        drawFlags = 0;
        currentTile = cur;
        if (cur < 0) {
            if (replacementDrawn) {
                currentTile = wallTiles[wallFront];
                wallFront++;
            } else {
                drawFlags |= 4;
                currentTile = wallTiles[wallBack];
                wallBack--;
                replacementDrawn = true;
            }
            if (wallFront > wallBack) {
                drawFlags |= 8;
            }
        }
        currentSuit = currentTile >> 4;
        currentRank = currentTile & 15;
        return currentTile;
    }

    // Fills the wall with four copies of ranks 1-9 in suits 0-2 and 1-7 in suit 3 (honours), then shuffles it
    public static void shuffleWall() {
        discardedTiles[0] = 0L;
        discardedTiles[1] = 0L;
        discardedTiles[2] = 0L;
        discardedTiles[3] = 0L;
        // Draws start from the front, and wallBack 135 is the last tile.
        replacementDrawn = true;
        wallFront = 0;
        wallBack = 135;
        handSize = 0;
        discardCount = 0;
        currentTile = 0;
        int tile = 0;
        // Groups 0, 16 and 32 give codes 1-9, 17-25 and 33-41, four of each; honours follow as
        // 49-55, for 108 + 28 = 136 tiles.
        for (int group = 0; group < 48; group += 16) {
            for (int rank = 1; rank <= 9; rank++) {
                for (int copy = 0; copy < 4; copy++) {
                    wallTiles[tile] = (byte) (group | rank);
                    discardPile[tile] = 0;
                    tile++;
                }
            }
        }
        for (int rank = 1; rank <= 7; rank++) {
            for (int copy = 0; copy < 4; copy++) {
                wallTiles[tile] = (byte) (48 | rank);
                discardPile[tile] = 0;
                tile++;
            }
        }
        // Each position swaps with a random one in 0-135.
        for (int i = 0; i < 136; i++) {
            int swapIndex = GameCanvas.randomInt(0, 135);
            byte tmp = wallTiles[i];
            wallTiles[i] = wallTiles[swapIndex];
            wallTiles[swapIndex] = tmp;
        }
    }

    // Builds tiles from the pattern, moves them to the target's places in the wall, then deals from the wall
    public static void dealHands(LzmaEncoder[] players, int offset, String pattern, int target) {
        StringBuffer sb = null;
        int def = 0;
        int len = 0;
        // A pattern is used only with a non-negative target and at least two characters; otherwise
        // the shuffled wall is dealt as it is. Each appended char is a tile code plus 64, and def
        // holds the current suit as 64, 80, 96 or 112.
        if (target >= 0 && pattern != null && pattern.length() > 1) {
            sb = new StringBuffer();
            def = 0;
            len = pattern.length();
            int rand = 0;
            for (int c = 0; c < len; c++) {
                char ch = pattern.charAt(c);
                switch (ch) {
                    // '/' marks where later '-' deletions may start.
                    case '/':
                        rand = sb.length();
                        continue;
                    case '0':
                        // '0' picks a random rank in the current suit, limited to 1-7 for honours.
                        if (def == 112) {
                            ch = (char) (def + GameCanvas.randomInt(1, 7));
                            break;
                        }
                        ch = (char) (def + GameCanvas.randomInt(1, 9));
                        break;
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // A digit is that rank in the current suit, or in a random one of the four
                        // suits while no suit has been chosen.
                        if (def == 0) {
                            ch = (char) (64 + (GameCanvas.randomPositive() & 48) + ch - 48);
                            break;
                        } else {
                            ch = (char) (def + ch - 48);
                        }
                        break;
                    case ':':
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'G':
                    case 'H':
                    case 'I':
                    case 'J':
                    case 'K':
                    case 'L':
                    case 'M':
                    case 'N':
                    case 'O':
                    case 'P':
                    case 'Q':
                    case 'R':
                    case 'S':
                    case 'T':
                    case 'U':
                    case 'V':
                    case 'W':
                    case 'X':
                    case 'Y':
                    case 'Z':
                    case '\\':
                    case '_':
                    case '`':
                    case 'a':
                    // Any other character is kept as is, and its code minus 64 is the tile; for
                    // example, 'A' (65) is suit 0 rank 1.
                    default:
                        break;
                    case ';':
                        // ';' takes the previous tile's rank in the current suit.
                        ch = (char) ((sb.charAt(sb.length() - 1) & 15) | def);
                        break;
                    // '<', '=', '>', '[', ']', '^' and '"' pick random ranks in the current suit
                    // from 1-3, even 2-8, 7-9, 1-4, 6-9, 4-6 and 3-7.
                    case '<':
                        ch = (char) (def + GameCanvas.randomInt(1, 3));
                        break;
                    case '=':
                        ch = (char) (def + GameCanvas.randomInt(1, 4) * 2);
                        break;
                    case '>':
                        ch = (char) (def + GameCanvas.randomInt(7, 9));
                        break;
                    case '?':
                        // '?' picks a random number suit, or any of the four suits when the
                        // current suit is honours.
                        if (def == 112) {
                            def = ((GameCanvas.randomPositive() & 48) + 64);
                            continue;
                        }
                        def = GameCanvas.randomInt(4, 6) << 4;
                        continue;
                    case '@':
                        // '@', '%', '*' and '|' set the suit to 80, 96, 112 and 64.
                        def = 80;
                        continue;
                    case '[':
                        ch = (char) (def + GameCanvas.randomInt(1, 4));
                        break;
                    case ']':
                        ch = (char) (def + GameCanvas.randomInt(6, 9));
                        break;
                    case '^':
                        ch = (char) (def + GameCanvas.randomInt(4, 6));
                        break;
                    case '!':
                        // '!' steps to the next number suit, wrapping from 96 back to 64.
                        def += 16;
                        if (def >= 112) {
                            def = 64;
                        }
                        continue;
                    case '"':
                        ch = (char) (def + GameCanvas.randomInt(3, 7));
                        break;
                    case '#':
                        ch = (char) (def + GameCanvas.randomInt(1, 7));
                        // '#' appends start + 1 and start + 2 here, and start itself at the end of
                        // the loop, giving a random run of three.
                        sb = sb.append((char) (ch + 1)).append((char) (ch + 2));
                        break;
                    case '$':
                        // '$' repeats the previous tile.
                        ch = sb.charAt(sb.length() - 1);
                        break;
                    case '%':
                        def = 96;
                        continue;
                    case '*':
                        def = 112;
                        continue;
                    case '+':
                        // '+' is the previous tile's code plus one.
                        ch = (char) (sb.charAt(sb.length() - 1) + 1);
                        break;
                    case '-':
                        // '-' removes one random character between the '/' mark and the end.
                        sb = sb.deleteCharAt(GameCanvas.randomInt(rand, sb.length() - 1));
                        continue;
                    case '|':
                        def = 64;
                        continue;
                    case '~':
                        // '~' removes one random group of three characters aligned on multiples of
                        // three.
                        int left = GameCanvas.randomInt(1, sb.length() / 3);
                        sb = sb.delete(left * 3 - 3, left * 3);
                        continue;
                }
                sb = sb.append(ch);
            }
            len = sb.length();
            // Locates each wanted tile in the wall; each search starts one past the previous find
            // and wraps at 136, so repeated tiles pick up later copies.
            int[] positions = new int[len + 1];
            int idx = 0;
            for (idx = 0; idx < len; idx++) {
                byte b1 = (byte) (sb.charAt(idx) - 64);
                while (true) {
                    if (positions[idx] >= 136) {
                        positions[idx] = 0;
                    }
                    if (wallTiles[positions[idx]] != b1) {
                        positions[idx]++;
                    } else {
                        positions[idx + 1] = positions[idx] + 1;
                        break;
                    }
                }
            }
            // slot is the target's position in the deal order that starts at offset.
            int slot = target - offset & 3;
            for (idx = 0; idx < len; idx++) {
                // Deal round r gives the seat in position slot the four wall tiles at 16 * r + 4 *
                // slot, so pattern tiles 0-11 are swapped into exactly those places.
                byte b1 = wallTiles[(idx >> 2 << 4) + (slot << 2) + (idx & 3)];
                wallTiles[(idx >> 2 << 4) + (slot << 2) + (idx & 3)] = wallTiles[positions[idx]];
                wallTiles[positions[idx]] = b1;
            }
        }
        // Three rounds of four tiles per seat, then one tile each, in seat order from offset: 52
        // tiles from the front of the wall.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                int idx = j + offset & 3;
                for (int k = 0; k < 4; k++) {
                    byte b1 = wallTiles[wallFront++];
                    players[idx].handTiles[b1 >> 4] = setBit(players[idx].handTiles[b1 >> 4], b1);
                    // Seat 1's tiles are also listed in handList.
                    if (idx == 1) {
                        handList[handSize] = b1;
                        handSize++;
                    }
                }
            }
        }
        for (int j = 0; j < 4; j++) {
            int idx = j + offset & 3;
            byte b1 = wallTiles[wallFront++];
            players[idx].handTiles[b1 >> 4] = setBit(players[idx].handTiles[b1 >> 4], b1);
            if (idx == 1) {
                handList[handSize] = b1;
                handSize++;
            }
        }
    }

    /**
     * Unpacks the masks into tile codes in handList, suit by suit in ascending rank. Each set bit
     * is one copy, and bit >> 2 is its rank because a slot is 4 bits wide.
     */
    public static void listHand(long[] hand) {
        handSize = 0;
        for (int suit = 0; suit < 4; suit++) {
            long bits = hand[suit];
            int bit = 0;
            while (bits > 0L) {
                if ((bits & 1L) == 1L) {
                    handList[handSize] = (byte) (bit >> 2 | suit << 4);
                    handSize++;
                }
                bits >>= 1;
                bit++;
            }
        }
    }

    /**
     * Counts set bits, that is tiles. Hand masks stay below bit 40, so the positive loop condition
     * holds.
     */
    public static byte countBits(long val) {
        byte count = 0;
        while (val > 0L) {
            if ((val & 1L) == 1L) {
                count++;
            }
            val >>= 1;
        }
        return count;
    }

    /**
     * Copies of one rank, read from its 4-bit slot through countTable.
     */
    public static byte rankCount(long bits, int digit) {
        return (byte) countTable[(int) (bits >> (digit << 2) & 15L)];
    }

    /**
     * Total tile count over all four suits.
     */
    public static byte countAllBits(long[] hand) {
        byte count = 0;
        for (int i = 0; i < 4; i++) {
            for (long val = hand[i]; val > 0L; val >>= 1) {
                if ((val & 1L) == 1L) {
                    count++;
                }
            }
        }
        return count;
    }

    // Sets the lowest free bit in the 4-bit slot of the given rank
    public static long setBit(long mask, int digit) {
        // digit & 15 lets callers pass a full tile code. Example: a slot at 0x3 (two copies) gets
        // bit 2 and becomes 0x7.
        long bit = 1L << ((digit & 15) << 2);
        while ((mask & bit) == bit) {
            bit <<= 1;
        }
        return mask |= bit;
    }

    /**
     * Removes one copy of the rank; subtractMasks rebuilds the slot from the bottom, so it does
     * not matter which bit held it.
     */
    public static long clearBit(long mask, int digit) {
        return subtractMasks(mask, 1L << ((digit & 15) << 2));
    }

    // Subtracts the per-slot bit counts of inner from outer for ranks 1-9
    public static long subtractMasks(long outer, long inner) {
        long result = 0L;
        long ta = 0L;
        long tb = 0L;
        long a = outer >> 4;
        long b = inner >> 4;
        for (int i = 1; i <= 9; i++) {
            ta = a & 15L;
            tb = b & 15L;
            int higher = countTable[(int) ta] - countTable[(int) tb];
            // A rank whose inner count exceeds the outer count ends the loop early; the callers
            // here only subtract patterns they have just found inside outer.
            if (higher > 4 || higher < 0) {
                return a;
            }
            // Counts become low bits again: outer 0x7 minus inner 0x3 leaves 1, stored as 0x1.
            // Slot 0 is never copied.
            result |= (long) maskTable[higher] << (i << 2);
            a >>= 4;
            b >>= 4;
        }
        return result;
    }

    /**
     * Counts how many of the to - from + 1 positions, each one rank higher than the last, contain
     * every bit of pattern.
     */
    public static int countMatches(long bits, long pattern, int from, int to) {
        int count = 0;
        for (int i = from; i <= to; i++) {
            if ((bits & pattern) == pattern) {
                count++;
            }
            pattern <<= 4;
        }
        return count;
    }

    /**
     * Returns the loop index of the first position that holds pattern, counting from from, or 0
     * when none does; callers only test it against 0.
     */
    public static int findMatch(long bits, long pattern, int from, int to) {
        for (int i = from; i <= to; i++) {
            if ((bits & pattern) == pattern) {
                return i;
            }
            pattern <<= 4;
        }
        return 0;
    }

    /**
     * One bit per rank present in seed, at bit (targetStep << 4) + rank, the layout that
     * readyDiscards uses.
     */
    public static long suitTileMask(long seed, int targetStep) {
        long result = 0L;
        for (int i = 1; i <= 9; i++) {
            if ((seed >> (i << 2) & 15L) != 0L) {
                result |= 1L << (targetStep << 4) + i;
            }
        }
        return result;
    }

    /**
     * Picks a random start in low-high, scans up to bit 55 and then down to bit 1, and returns the
     * first set bit, or -1. Bit 55 is honour rank 7 in the (suit << 4) + rank layout.
     */
    public static int findSetBit(long mask, int low, int high) {
        int pivot = GameCanvas.randomInt(low, high);
        for (int i = pivot; i <= 55; i++) {
            if ((mask & 1L << i) != 0L) {
                return i;
            }
        }
        for (int j = pivot; j >= 1; j--) {
            if ((mask & 1L << j) != 0L) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Counts singles with no tile within two ranks. Shifting a suit by 8 moves rank d - 2 into
     * slot d. The mask 0x11311 then covers the first copy of ranks d - 2 to d + 2 and the second
     * copy of d, and only the first copy of d may be set. Honours count when held once. Example:
     * ranks 2 and 7 both count; 2 and 4 count neither.
     */
    public static int countIsolated(long[] hand) {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            long tr = hand[i] << 8;
            for (int d = 1; d <= 9; d++) {
                if ((tr & 70417L << (d << 2)) == 256L << (d << 2)) {
                    count++;
                }
            }
        }
        for (int d = 1; d <= 7; d++) {
            if ((hand[3] & 15L << (d << 2)) == 1L << (d << 2)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same test as countIsolated, reported as bit (suit << 4) + rank, with honours at 48 + rank.
     */
    public static long isolatedMask(long[] hand) {
        long resultFlags = 0L;
        for (int i = 0; i < 3; i++) {
            long tr = hand[i] << 8;
            for (int d = 1; d <= 9; d++) {
                if ((tr & 70417L << (d << 2)) == 256L << (d << 2)) {
                    resultFlags |= 1L << (i << 4) + d;
                }
            }
        }
        for (int d = 1; d <= 7; d++) {
            if ((hand[3] & 15L << (d << 2)) == 1L << (d << 2)) {
                resultFlags |= 1L << d + 48;
            }
        }
        return resultFlags;
    }

    /**
     * Marks ranks held once with no tile directly above or below (distance one), and honours held
     * once. Example: a suit holding 3 and 5 marks both, while 3 and 4 marks neither.
     */
    public static long loneMask(long[] hand) {
        long result = 0L;
        long ti = 0L;
        long tByte = 0L;
        for (int i = 0; i < 3; i++) {
            tByte = hand[i];
            ti = 16L;
            for (int d = 1; d <= 9; d++) {
                if ((tByte & 3L << (d << 2)) == ti) {
                    long pairBits = 17L << (d << 2);
                    if ((tByte & pairBits) != pairBits) {
                        long lowerBits = pairBits >> 4;
                        if ((tByte & lowerBits) != lowerBits) {
                            result |= 1L << (i << 4) + d;
                        }
                    }
                }
                ti <<= 4;
            }
        }
        ti = 48L;
        long tj = 16L;
        for (int d = 1; d <= 7; d++) {
            if ((hand[3] & ti) == tj) {
                result |= 1L << d + 48;
            }
            ti <<= 4;
            tj <<= 4;
        }
        return result;
    }

    /**
     * Scans each word two bits at a time. Slots fill from the bottom, so two or three copies give
     * one pair and four copies give two.
     */
    public static int countPairs(long[] hand) {
        int p = 0;
        for (int i = 0; i < 4; i++) {
            for (long tByte = hand[i]; tByte > 0L; tByte >>= 2) {
                if ((tByte & 3L) == 3L) {
                    p++;
                }
            }
        }
        return p;
    }

    /**
     * Counts the distinct ranks 1 (bit 4) and 9 (bit 36) held in the number suits, plus the
     * distinct honour ranks held.
     */
    public static int countOrphans(long[] hand) {
        int p = 0;
        for (int i = 0; i < 3; i++) {
            if ((hand[i] & 16L) == 16L) {
                p++;
            }
            if ((hand[i] & 68719476736L) == 68719476736L) {
                p++;
            }
        }
        p += countBits(hand[3] & 286331152L);
        return p;
    }

    /**
     * Returns one bit per start rank of a run through rank u that is complete once u is added. The
     * constant is one copy of ranks 9-11, shifted down to ranks u to u + 2 and then one rank lower
     * per step. Example: ranks 4 and 5 held and u = 6 complete only 4-5-6, giving 1 << 4 = 16.
     */
    public static int chowStarts(long mask, int u) {
        int result = 0;
        long filled = setBit(mask, u);
        long probe = 18760417148928L >> (9 - u << 2);
        for (int tile = u; tile >= u - 2 && tile >= 1; tile--) {
            if ((filled & probe) == probe) {
                result |= 1 << tile;
            }
            probe >>= 4;
        }
        return result;
    }

    /**
     * Returns nothing when readyDeclared; otherwise sets bit (suit << 4) + rank for each rank held
     * four times, where 0xF0 is a full rank-1 slot.
     */
    public static long kongMask(LzmaEncoder player) {
        if (player.readyDeclared) {
            return 0L;
        }
        long result = 0L;
        for (int suit = 0; suit <= 3; suit++) {
            long filter = 240L;
            for (int d = 1; d <= 9; d++) {
                if ((player.handTiles[suit] & filter) == filter) {
                    result |= 1L << (suit << 4) + d;
                }
                filter <<= 4;
            }
        }
        return result;
    }

    /**
     * Returns bit i for each meld i whose type & 768 equals 512 (types 512 and 2560). With
     * readyDeclared, only the meld whose tile equals filter qualifies; otherwise the hand must
     * hold a copy of the meld's tile.
     */
    public static int addedKongMask(LzmaEncoder player, int filter) {
        int kongs = 0;
        for (int i = 1; i <= player.meldCount; i++) {
            if ((player.meldCodes[i] & 768) == 512) {
                if (player.readyDeclared) {
                    if (filter != (player.meldCodes[i] & 255)) {
                        continue;
                    }
                } else {
                    int suit = (player.meldCodes[i] & 240) >> 4;
                    int rank = player.meldCodes[i] & 15;
                    if ((player.handTiles[suit] & 1L << (rank << 2)) == 0L) {
                        continue;
                    }
                }
                kongs |= 1 << i;
            }
        }
        return kongs;
    }

    /**
     * Floor of log base 2, and 0 for any v up to 1.
     */
    public static int log2(long v) {
        int shift = 0;
        while (v > 1L) {
            v >>= 1;
            shift++;
        }
        return shift;
    }

    public static void setFaceImage(Image img, int w, int h) {
        faceImage = img;
        faceWidth = w;
        faceHeight = h;
    }

    public static void setTileImages(Image tileImage, Image backImage, int tileWidth, int tileHeight, int tileStep, int offX, int offY, int tileStyle) {
        SudokuSolver.tileImage = tileImage;
        SudokuSolver.backImage = backImage;
        SudokuSolver.tileWidth = tileWidth;
        SudokuSolver.tileHeight = tileHeight;
        SudokuSolver.tileStep = tileStep;
        faceOffsetX = offX;
        faceOffsetY = offY;
        SudokuSolver.tileStyle = tileStyle;
    }

    /**
     * Draws a meld left to right, tileStep apart, by type. Runs show rank, rank + 1 and rank + 2.
     * Type 768 adds a back 4 pixels up over the middle. Type 2816 draws backs at the ends and
     * shows the middle pair face up only when color is true. Type 3072 draws two tiles.
     */
    public static void drawMeld(int packed, int x, int y, boolean color) {
        int suitBits = packed & 240;
        int rank = packed & 15;
        switch (packed & 3840) {
            case 256:
            case 2304:
                for (int k = 0; k < 3; k++) {
                    drawTile(suitBits | rank + k, x + k * tileStep, y);
                }
                break;
            case 512:
            case 2560:
                for (int k = 0; k < 3; k++) {
                    drawTile(suitBits | rank, x + k * tileStep, y);
                }
                break;
            case 768:
                drawTile(suitBits | rank, x, y);
                drawTile(suitBits | rank, x + tileStep, y);
                drawTile(suitBits | rank, x + tileStep + tileStep, y);
                MainScreen.drawClippedImage(backImage, x + tileStep, y - 4, 0, tileHeight * tileStyle, tileWidth, tileHeight);
                if (GameScreen.highlight) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x + tileStep, y - 4, 0, 0, tileWidth, 4);
                }
                break;
            case 2816:
                MainScreen.drawClippedImage(backImage, x, y, 0, tileHeight * tileStyle, tileWidth, tileHeight);
                MainScreen.drawClippedImage(backImage, x + tileStep + tileStep, y, 0, tileHeight * tileStyle, tileWidth, tileHeight);
                if (color) {
                    drawTile(suitBits | rank, x + tileStep, y);
                    drawTile(suitBits | rank, x + tileStep, y - 4);
                } else {
                    MainScreen.drawClippedImage(backImage, x + tileStep, y, 0, tileHeight * tileStyle, tileWidth, tileHeight);
                    MainScreen.drawClippedImage(backImage, x + tileStep, y - 4, 0, tileHeight * tileStyle, tileWidth, tileHeight);
                }
                if (GameScreen.highlight) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x + tileStep, y - 4, 0, 0, tileWidth, 4);
                }
                break;
            case 3072:
                for (int k = 0; k < 2; k++) {
                    drawTile(suitBits | rank, x + k * tileStep, y);
                }
        }
    }

    /**
     * Vertical form of drawMeld, with tiles 16 pixels apart. The raised tile shifts 2 pixels right
     * when big and 2 pixels left otherwise.
     */
    public static void drawSideMeld(int packed, int x, int y, boolean color, boolean big) {
        Image img = MainScreen.mjSheet.getImage(2);
        int suitBits = packed & 240;
        int rank = packed & 15;
        switch (packed & 3840) {
            case 256:
            case 2304:
                for (int k = 0; k < 3; k++) {
                    drawSideTile(suitBits | rank + k, x, y + k * 16, big);
                }
                break;
            case 512:
            case 2560:
                for (int k = 0; k < 3; k++) {
                    drawSideTile(suitBits | rank, x, y + k * 16, big);
                }
                break;
            case 768:
                drawSideTile(suitBits | rank, x, y, big);
                drawSideTile(suitBits | rank, x, y + 16, big);
                MainScreen.drawClippedImage(img, x + (big ? 2 : -2), y + 16, 0, 21 * tileStyle, 20, 21);
                drawSideTile(suitBits | rank, x, y + 32, big);
                break;
            case 2816:
                MainScreen.drawClippedImage(img, x, y, 0, 21 * tileStyle, 20, 21);
                if (color) {
                    drawSideTile(suitBits | rank, x, y + 16, big);
                    drawSideTile(suitBits | rank, x + (big ? 2 : -2), y + 16, big);
                } else {
                    MainScreen.drawClippedImage(img, x, y + 16, 0, 21 * tileStyle, 20, 21);
                    MainScreen.drawClippedImage(img, x + (big ? 2 : -2), y + 16, 0, 21 * tileStyle, 20, 21);
                }
                MainScreen.drawClippedImage(img, x, y + 32, 0, 21 * tileStyle, 20, 21);
                break;
            case 3072:
                for (int k = 0; k < 2; k++) {
                    drawSideTile(suitBits | rank, x, y + k * 16, big);
                }
        }
    }

    /**
     * Draws count tiles left to right. It returns the x of activeSlot, or of the cursor tile that
     * is skipped when input is off or a drag is running, or -1. On screens 202-204 and 300 the
     * active tile is raised 4 pixels, and screens 202-204 overlay a box according to choiceIndex.
     */
    public static int drawHand(byte[] digits, int count, int activeSlot, int x, int y) {
        int x2 = 0;
        int xcAcc = -1;
        for (int idx = 0; idx < count; idx++) {
            if (GameScreen.canInput && !GameScreen.dragging || GameScreen.cursorIndex != idx) {
                int dy = 0;
                switch (GameScreen.screenId) {
                    case 202:
                    case 203:
                    case 204:
                    case 300:
                        if (idx == activeSlot) {
                            dy = -4;
                        }
                        break;
                }
                if (GameScreen.screenId == 305 || GameScreen.humanPlayer.readyDeclared) {
                    drawTile(digits[idx], x, y + dy);
                } else {
                    drawFlippedTile(digits[idx], x, y + dy);
                }
                boolean showBox = false;
                switch (GameScreen.screenId) {
                    case 202:
                    case 203:
                    case 204:
                        showBox = GameScreen.choiceIndex < 2 && GameScreen.cursorIndex != idx || GameScreen.choiceIndex == 2;
                }
                if (showBox) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x, y + dy, 0, 0, tileWidth, tileHeight);
                }
                if (activeSlot == idx) {
                    xcAcc = x;
                }
                x += tileStep;
            } else {
                xcAcc = x;
                x += tileStep;
            }
        }
        return xcAcc;
    }

    public static void drawSideTile(int packed, int x, int y, boolean color) {
        Image img = MainScreen.mjSheet.getImage(18);
        // Face cells are the sheet split into 9 columns and 4 rows, using column rank - 1 and row
        // suit; color picks rotation 5 or 6.
        int cellWidth = img.getWidth() / 9;
        int cellHeight = img.getHeight() / 4;
        MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(1), x, y, 0, 21 * tileStyle, 20, 21);
        SpriteDrawer.drawRotatedImage(img, x + 1, y + 1, (packed & 15) * cellWidth - cellWidth, (packed >> 4) * cellHeight,
                cellWidth, cellHeight, color ? 5 : 6);
    }

    public static void drawTile(int packed, int x, int y) {
        // The body comes from row tileStyle, and the face from column rank - 1 and row suit, drawn
        // 1 pixel down.
        MainScreen.drawClippedImage(tileImage, x, y, 0, tileHeight * tileStyle, tileWidth, tileHeight);
        MainScreen.drawClippedImage(faceImage, x + faceOffsetX, y + 1, (packed & 15) * faceWidth - faceWidth, (packed >> 4) * faceHeight,
                faceWidth, faceHeight);
    }

    public static void drawFlippedTile(int packed, int x, int y) {
        // The body is drawn with rotation 1, and the face is placed at faceOffsetY.
        SpriteDrawer.drawRotatedImage(tileImage, x, y, 0, tileHeight * tileStyle, tileWidth, tileHeight, 1);
        MainScreen.drawClippedImage(faceImage, x + faceOffsetX, y + faceOffsetY, (packed & 15) * faceWidth - faceWidth, (packed >> 4) * faceHeight,
                faceWidth, faceHeight);
    }

    public static void drawOpenHand(Graphics g, long[] hand, int x, int y) {
        // Draws one tile per set bit, so copies repeat. Bit c belongs to rank c / 4, and x
        // advances by tileStep for each tile.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 64; c++) {
                if ((hand[r] >> c & 1L) == 1L) {
                    SpriteDrawer.drawRotatedImage(tileImage, x, y, 0, tileHeight * tileStyle, tileWidth, tileHeight, 3);
                    MainScreen.drawClippedImage(faceImage, x + faceOffsetX, y + faceOffsetY, c / 4 * faceWidth - faceWidth, r * faceHeight,
                            faceWidth, faceHeight);
                    x += tileStep;
                }
            }
        }
    }

    public static void drawSideHand(long[] hand, int x, int y, boolean color) {
        // Vertical counterpart at 16 pixels per tile; color picks rotation 5 or 6.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 64; c++) {
                if ((hand[r] >> c & 1L) == 1L) {
                    MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(1), x, y, 0, 21 * tileStyle, 20, 21);
                    if (color) {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(18), x + 1, y + 1, c / 4 * faceWidth - faceWidth,
                                r * faceHeight, faceWidth, faceHeight, 5);
                    } else {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(18), x + 1, y + 1, c / 4 * faceWidth - faceWidth,
                                r * faceHeight, faceWidth, faceHeight, 6);
                    }
                    y += 16;
                }
            }
        }
    }
}
