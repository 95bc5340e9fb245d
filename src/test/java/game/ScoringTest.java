package game;

import static org.junit.Assert.assertEquals;

import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hands scored as the game scores a win (SudokuSolver.checkWin, then scoreWin) with the fan table the game loaded,
 * run inside the phone. A hand: "concealed tiles | melds | winning tile, mode" (b bamboo, p dots, m characters,
 * z honours E S W N Red Green White; melds C chow, P pung, K kong, A concealed kong; mode 1 discard, 2 self-drawn,
 * 10 last tile drawn, 6 replacement tile). The seat and the prevalent wind are East.
 * Expected: the fans (MCR numbers, x count when repeated) = points, and x3 when the payout is the self-drawn one.
 */
public class ScoringTest {
    /**
     * Each expected line is built as score() builds it: the hand, " => ", the fans, " = " and the
     * points.
     */
    static final String[][] FORMS = {
        {"45m 44z | C234b C567p P888m | 6m 1", "43 = 8"}, // chicken hand
        {"11b 33b 55b 77p 99p 22m 4m | | 4m 1", "19 76 = 25"}, // seven pairs, no honours
        {"19b 19p 19m 1234567z | | 1b 1", "7 = 88"}, // thirteen orphans
    };
    static final String[][] SELF_DRAWN = {
        {"123b 456p 678m 23p 99b | | 4p 1", "62 63 = 4"}, // concealed hand, all chows, on a discard
        {"123b 456p 678m 23p 99b | | 4p 2", "56 63 = 6 x3"}, // fully concealed hand instead of self-drawn + concealed
        {"123b 456p 678m 23p 99b | | 4p 10", "44 56 63 = 14 x3"}, // last tile draw instead of self-drawn
        {"123b 456p 23p 99b | A777m | 4p 6", "46 56 67 76 = 15 x3"}, // out with replacement tile
        {"45m 44z | C234b C567p P888m | 6m 2", "80 = 1 x3"}, // self-drawn: no longer a chicken hand
    };
    static final String[][] SLIPS = {
        {"112233445566z 7z | | 7z 1", "11 19 = 88"}, // honour seven pairs are not Seven Shifted Pairs
        {"123b 789b 2z | P111p P999m | 2z 1", "55 72 73x2 79 = 8"}, // Outside Hand with a South pair
        {"2345b 678p 123m 555m | | 5b 1", "62 76 = 3"}, // 2345+5 waits on 2 and 5: no Single Wait
        {"123b 5b 678p 123m 555m | | 5b 1", "62 70 76 79 = 5"}, // a true single wait on 5
        {"5b | P111z P222z P333z P444z | 5b 1", "1 49 52 = 100"}, // wind pungs: no Four Pure Shifted Pungs
    };

    @BeforeClass
    public static void launch() throws Throwable {
        Phone.toMainMenu(true);
    }

    @Test
    public void chickenSevenPairsAndThirteenOrphans() throws Throwable {
        check(FORMS, "scoreForms");
    }

    @Test
    public void selfDrawnWinsKeepOneFanOfTheTriplePayout() throws Throwable {
        check(SELF_DRAWN, "scoreSelfDrawn");
    }

    @Test
    public void theFourSlipsStayMended() throws Throwable {
        check(SLIPS, "scoreSlips");
    }

    @Test
    public void theTableReadsWhenItsStreamGivesFewBytesARead() throws Throwable {
        // Reloads the table through short reads, after which the same hands must score the same.
        Phone.call("game.ScoringTest", "loadTableFewBytesARead");
        check(FORMS, "scoreForms");
    }

    @Test
    public void aKnittedStraightWinKeepsThePairAndSetItWasScoredWith() throws Throwable {
        // bestMelds after the win holds the pair 0xC36 and the pung 0xA35, with the other slots
        // empty.
        assertEquals("[3126, 2613, 0, 0, 0]", Phone.call("game.ScoringTest", "knittedStraightSteps"));
    }

    /**
     * The whole lists are compared as one string, so a failure shows every hand.
     */
    static void check(String[][] hands, String method) throws Throwable {
        String[] expected = new String[hands.length];
        for (int i = 0; i < hands.length; i++) {
            expected[i] = hands[i][0] + " => " + hands[i][1];
        }
        assertEquals(Arrays.toString(expected), Arrays.toString((String[]) Phone.call("game.ScoringTest", method)));
    }

    static String[] scoreForms() {
        return score(FORMS);
    }

    static String[] scoreSelfDrawn() {
        return score(SELF_DRAWN);
    }

    static String[] scoreSlips() {
        return score(SLIPS);
    }

    /** In the phone: the fan table loaded as MainScreen loads it, through a stream that gives few bytes a read. */
    static void loadTableFewBytesARead() throws java.io.IOException {
        SudokuSolver.loadData(Phone.fewBytesARead(new app.image2.RawImageFile("faceplate", 27, 27).openFrame(0)));
    }

    /** In the phone: a knitted straight with a pair of Green and a pung of Red; its steps: pair 6z (0xC36), pung 5z (0xA35). */
    static String knittedStraightSteps() {
        score(new String[][] {{"147b 258p 369m 555z 6z | | 6z 1", ""}});
        return Arrays.toString(SudokuSolver.bestMelds);
    }

    /** In the phone: builds each hand as the game holds it and scores the win. */
    static String[] score(String[][] hands) {
        String[] out = new String[hands.length];
        for (int h = 0; h < hands.length; h++) {
            String[] part = hands[h][0].split("\\|");
            LzmaEncoder e = new LzmaEncoder(null, (byte) 0);
            // Each group lists its ranks and ends with its suit letter.
            for (String g : part[0].trim().split(" ")) {
                for (int i = 0; i < g.length() - 1; i++) {
                    int t = tile(g.charAt(i), g.charAt(g.length() - 1));
                    // handTiles holds one long per suit, indexed by the tile's high nibble.
                    e.handTiles[t >> 4] = SudokuSolver.setBit(e.handTiles[t >> 4], t);
                }
            }
            for (String g : part[1].trim().split(" ")) {
                if (g.length() > 0) {
                    // meldCount is raised first, so melds fill from slot 1. The type goes in bits
                    // 8..11 (C 1, P 2, K 3, concealed kong 0xB) over the first tile, so P888m is
                    // 0x228.
                    e.meldCodes[++e.meldCount] = (g.charAt(0) == 'A' ? 0xB00 : 0x100 * " CPK".indexOf(g.charAt(0))) | tile(g.charAt(1), g.charAt(g.length() - 1));
                }
            }
            String[] win = part[2].trim().split(" ");
            // The winning tile is passed to checkWin and scoreWin and is never added to handTiles.
            int t = tile(win[0].charAt(0), win[0].charAt(1));
            SudokuSolver.checkWin(e.handTiles, t, 31);
            SudokuSolver.scoreWin(e, t, Integer.parseInt(win[1]));
            StringBuilder s = new StringBuilder(hands[h][0] + " =>");
            // Fans are numbered 1..80, and xn marks a fan scored n times.
            for (int r = 1; r <= 80; r++) {
                int n = SudokuSolver.bestFans[r];
                s.append(n > 0 ? " " + r + (n > 1 ? "x" + n : "") : "");
            }
            // Self-drawn (80), last tile draw (44), out with replacement tile (46) and fully
            // concealed (56) each mark the triple payout.
            int[] hits = {80, 44, 46, 56};
            boolean triple = false;
            for (int i = 0; i < hits.length; i++) {
                triple |= SudokuSolver.bestFans[hits[i]] > 0;
            }
            out[h] = s + " = " + SudokuSolver.bestPoints + (triple ? " x3" : "");
        }
        return out;
    }

    static int tile(char rank, char suit) {
        // E.g. 7z is 3 << 4 | 7 = 0x37, and 4p is 0x14.
        return "bpmz".indexOf(suit) << 4 | rank - '0';
    }
}
