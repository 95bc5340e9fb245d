package game;

import java.lang.reflect.Field;

import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

/** MenuTest's helpers that run inside the phone (the phone's class loader cannot read lambdas, so they live apart). */
public class MenuPhone {
    /** The journey's saved "has progress" bits (RMS 15920). */
    public static Object savedJourney() {
        return app.engine.GameCanvas.readPacked(254724, 0);
    }

    /** Where in the player's hand the opponents' own rule (LzmaEncoder.decideMove) would discard; handSize is the drawn tile. */
    public static Object aiDiscard() throws Exception {
        GameScreen game = game();
        LzmaEncoder hand = game.players[1];
        // The rule runs on a copy whose arrays are cloned, so the live hand stays as it is
        // whatever the rule does with the copy.
        LzmaEncoder copy = new LzmaEncoder(game, hand.seatIndex);
        copy.handTiles = hand.handTiles.clone();
        copy.meldCodes = hand.meldCodes.clone();
        copy.meldCount = hand.meldCount;
        byte drawn = SudokuSolver.currentTile;
        if (drawn <= 0) { // after a claim: nothing drawn, so let the rule weigh the last tile as if just drawn
            drawn = SudokuSolver.handList[SudokuSolver.handSize - 1];
            // The last tile is taken out of the copy's tile bits so that the rule does not count
            // it twice, once in the hand and once as the drawn tile.
            copy.handTiles[drawn >> 4] = SudokuSolver.clearBit(copy.handTiles[drawn >> 4], drawn);
        }
        byte tile = LzmaEncoder.decideMove(copy, drawn, 2);
        for (int i = 0; i < SudokuSolver.handSize; i++) {
            if (SudokuSolver.handList[i] == tile) {
                return i;
            }
        }
        // handSize is the slot of the drawn tile, which comes after the hand. It is also the
        // answer when no hand tile matches.
        return SudokuSolver.handSize;
    }

    /** Where in the player's hand a discard would leave it ready (GameScreen.readyDiscardMask holds those tiles). */
    public static Object readyDiscard() throws Exception {
        Field ready = GameScreen.class.getDeclaredField("readyDiscardMask");
        ready.setAccessible(true);
        long tiles = ready.getLong(game());
        for (int i = 0; i < SudokuSolver.handSize; i++) {
            if ((tiles >> SudokuSolver.handList[i] & 1) != 0) {
                return i;
            }
        }
        return SudokuSolver.handSize;
    }

    /** The phone's one GameScreen (MainScreen's game). */
    static GameScreen game() throws Exception {
        // engine is a static field of GameCanvas holding the MainScreen. It is read reflectively
        // because it is not accessible from here.
        Field engine = app.engine.GameCanvas.class.getDeclaredField("engine");
        engine.setAccessible(true);
        return ((MainScreen) engine.get(null)).game;
    }

    /** The best stored challenge result (RMS 15946). */
    public static Object topScore() {
        return app.engine.GameCanvas.readPacked(255140, 0);
    }
}
