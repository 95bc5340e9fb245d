package app.codec;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;
import game.GameScreen;
import game.MainScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SudokuSolver {

    private static int shiftOffset = 0;
    public static int blockShift = 0;
    public static int rotation = 0;
    public static int digitCount = 0;
    public static int variant = 0;

    public static int solveMethod = 0;
    private static int[] scratchSteps = null;
    private static int stepDepth = 0;
    private static int pivotIndex = 0;
    public static byte[] cellData = null;
    private static byte[] markCandidates = null;
    private static byte[] rowMarks = null;
    public static int[] bestSteps = null;
    public static byte[] bestHits = null;
    public static int usedCount = 0;
    public static int bestScore = 0;

    private static long[] workCells = null;
    public static long[] candidates = null;
    public static int startPos = 0;
    public static int startMode = 0;
    private static int cellBlock = 0;
    private static int cellDigit = 0;
    public static byte curByte = 0;
    public static int curHigh = 0;
    public static int curLow = 0;
    public static boolean hasPending = false;
    public static int flags = 0;
    public static long[] bitmap = new long[4];
    public static byte[] pool = new byte[136];
    public static byte[] poolFlags = new byte[136];
    public static byte[] poolCopy = new byte[136];
    public static int poolFront = 0;
    public static int poolBack = 0;
    public static int writePos = 0;
    public static int seedState = 0;
    public static byte[] codeBuffer = new byte[14];
    // Number of set bits in each 4-bit value
    private static byte[] countTable = { 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4 };
    // Masks with the lowest n bits set, indexed by n
    private static byte[] maskTable = { 0, 1, 3, 7, 15, 31, 63, 127, (byte) (255) };
    public static Image digitsImage = null;
    public static Image cellImage = null;
    public static Image markImage = null;
    public static int digitWidth = 0;
    public static int digitHeight = 0;
    public static int cellW = 0;
    public static int cellH = 0;
    public static int stepX = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int scale = 0;

    public SudokuSolver() {
    }

    // Tries each pattern enabled in mode; solveMethod holds the first one that matches, or 0
    public static void solve(long[] cells, int pos, int mode) {
        long saved = 0L;
        startPos = pos;
        cellBlock = startPos >> 4;
        saved = cells[cellBlock];
        if (pos > 0) {
            cellDigit = startPos & 15;
            cells[cellBlock] = setBit(cells[cellBlock], cellDigit);
        }
        solveMethod = 0;
        scratchSteps = new int[5];
        stepDepth = 0;
        if ((mode & 1) == 1 && matchUnique5(cells)) {
            solveMethod = 1;
            cells[cellBlock] = saved;
        } else if ((mode & 8) == 8 && matchUnique4(cells)) {
            solveMethod = 8;
            cells[cellBlock] = saved;
        } else if ((mode & 2) == 2 && matchUnique3(cells)) {
            solveMethod = 2;
            cells[cellBlock] = saved;
        } else if ((mode & 16) == 16 && matchUnique1(cells)) {
            solveMethod = 16;
            cells[cellBlock] = saved;
        } else if ((mode & 4) == 4 && matchUnique2(cells)) {
            solveMethod = 4;
            cells[cellBlock] = saved;
        } else {
            cells[cellBlock] = saved;
        }
    }

    private static boolean matchUnique1(long[] cells) {
        long[] copy = new long[4];
        copy[0] = cells[0];
        copy[1] = cells[1];
        copy[2] = cells[2];
        copy[3] = cells[3];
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
        return matchUnique5(copy);
    }

    private static boolean matchUnique2(long[] cells) {
        long seen = 0L;
        for (int i = 0; i < 4; i++) {
            if ((cells[i] & 0xeeeeeeeee0L) != 0L) {
                return false;
            }
        }
        byte present = countBits(cells[3]);
        if (countBits(cells[0] | cells[1] | cells[2]) != 14 - present) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            long part1 = cells[i] & 268501008L;
            if (part1 != 0L && part1 != cells[i]) {
                return false;
            }
            long part2 = cells[i] & 4296016128L;
            if (part2 != 0L && part2 != cells[i]) {
                return false;
            }
            long part3 = cells[i] & 68736258048L;
            if (part3 != 0L && part3 != cells[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchUnique3(long[] cells) {
        return countPairs(cells) == 7;
    }

    private static boolean matchUnique4(long[] cells) {
        for (int i = 0; i < 3; i++) {
            if ((cells[i] & 0x1fffffff10L) != 68719476752L) {
                return false;
            }
        }
        return (cells[3] & 286331152L) == 286331152L;
    }

    private static boolean matchUnique5(long[] cells) {
        pivotIndex = -1;
        for (int i = 0; i < 4; i++) {
            switch (countBits(cells[i]) % 3) {
                case 1:
                    return false;
                case 2:
                    if (pivotIndex >= 0) {
                        return false;
                    }
                    pivotIndex = i;
            }
        }
        if (pivotIndex < 0) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (!search(cells[i], i < 3, pivotIndex == i, i)) {
                return false;
            }
        }
        return true;
    }

    // Splits the mask into a pair (pivot block only), runs and triples, recording each step in scratchSteps
    public static boolean search(long mask, boolean allowTriples, boolean isPivot, int block) {
        if (mask == 0L) {
            return true;
        } else {
            if (isPivot) {
                long pair = 48L;
                for (int v = 1; v <= 9; v++) {
                    if ((mask & pair) == pair) {
                        scratchSteps[0] = (block << 4) | 3072 | v;
                        if (search(subtractMasks(mask, pair), allowTriples, false, block)) {
                            return true;
                        }
                    }
                    pair <<= 4;
                }
            }
            if (allowTriples) {
                long triple = 4368L;
                for (int v = 3; v <= 9; v++) {
                    if ((mask & triple) == triple) {
                        stepDepth++;
                        scratchSteps[stepDepth] = (block << 4) | 2304 | v - 2;
                        if (search(subtractMasks(mask, triple), allowTriples, false, block)) {
                            return true;
                        }
                        scratchSteps[stepDepth] = 0;
                        stepDepth--;
                    }
                    triple <<= 4;
                }
            }
            long run = 112L;
            for (int v = 1; v <= 9; v++) {
                if ((mask & run) == run) {
                    stepDepth++;
                    scratchSteps[stepDepth] = (block << 4) | 2560 | v;
                    if (search(subtractMasks(mask, run), allowTriples, false, block)) {
                        return true;
                    }
                    scratchSteps[stepDepth] = 0;
                    stepDepth--;
                }
                run <<= 4;
            }
            return false;
        }
    }

    public static long collectCandidates(long[] cells, boolean relaxed) {
        long result = 0L;
        for (int b = 0; b < 4; b++) {
            if (cells[b] != 0L) {
                long saved = cells[b];
                for (int d = 1; d <= 9; d++) {
                    if ((cells[b] >> (d << 2) & 15L) != 0L) {
                        cells[b] = clearBit(cells[b], d);
                        if (verifyGrid(cells, relaxed)) {
                            result |= 1L << (b << 4) + d;
                        }
                        cells[b] = saved;
                    }
                }
            }
        }
        return result;
    }

    public static boolean verifyGrid(long[] cells, boolean deep) {
        int colMode = 1;
        int stepBits = 16;
        int wc = 0;
        for (int i = 0; i < 4; i++) {
            wc += 1 << (countBits(cells[i]) % 3 << 2);
        }
        switch (wc & 65520) {
            case 64:
            case 288:
            case 784:
                colMode = 0;
                stepBits = 0;
        }
        int c1 = countPatterns(cells);
        if (c1 > 1) {
            colMode = 0;
        }
        if (deep) {
            if (countPairs(cells) == 6) {
                return true;
            }
            int probe = 4;
            if (c1 == 0x63) {
                probe = 0;
            }
            int probeBase = 8;
            for (int b = 0; b < 3; b++) {
                if ((cells[b] & 68719476480L) != 0L) {
                    probeBase = 0;
                    break;
                }
            }
            for (int b = 0; b < 3; b++) {
                long saved = cells[b];
                cells[b] = setBit(saved, 1);
                solve(cells, 0, probeBase | probe);
                if (solveMethod != 0) {
                    cells[b] = saved;
                    return true;
                }
                cells[b] = setBit(saved, 9);
                solve(cells, 0, probeBase | probe);
                if (solveMethod != 0) {
                    cells[b] = saved;
                    return true;
                }
                for (int v = 2; v <= 7; v++) {
                    cells[b] = setBit(saved, v);
                    solve(cells, 0, probe);
                    if (solveMethod != 0) {
                        cells[b] = saved;
                        return true;
                    }
                }
                cells[b] = saved;
            }
            long saved3 = cells[3];
            for (int v = 1; v <= 7; v++) {
                cells[3] = setBit(saved3, v);
                solve(cells, 0, probeBase | probe);
                if (solveMethod != 0) {
                    cells[3] = saved3;
                    return true;
                }
            }
            cells[3] = saved3;
        }
        for (int b = 0; b < 3; b++) {
            long saved = cells[b];
            for (int v = 1; v <= 9; v++) {
                cells[b] = setBit(saved, v);
                solve(cells, 0, stepBits | colMode);
                if (solveMethod != 0) {
                    cells[b] = saved;
                    return true;
                }
            }
            cells[b] = saved;
        }
        long saved = cells[3];
        for (int v = 1; v <= 7; v++) {
            cells[3] = setBit(saved, v);
            solve(cells, 0, stepBits | colMode);
            if (solveMethod != 0) {
                cells[3] = saved;
                return true;
            }
        }
        cells[3] = saved;
        return false;
    }

    public static void loadData(DataInputStream in) {
        markCandidates = new byte[81];
        rowMarks = new byte[81];
        try {
            cellData = new byte[6480];
            in.readFully(cellData);
        } catch (Exception e) {
        }
    }

    private static void markRowHit(byte idx) {
        rowMarks[idx]++;
        for (int r = 1; r <= 80; r++) {
            byte b = cellData[idx + (r - 1) * 81];
            if (b < 0) {
                rowMarks[r] = b;
            }
        }
    }

    private static void markColHit(byte idx) {
        markCandidates[idx]++;
        for (int r = 1; r <= 80; r++) {
            byte b = cellData[idx + (r - 1) * 81];
            if (b < 0) {
                markCandidates[r] = b;
            }
        }
    }

    public static int countHits() {
        usedCount = 0;
        int sum = 0;
        for (int r = 1; r <= 80; r++) {
            if (rowMarks[r] > 0) {
                usedCount++;
                sum += rowMarks[r] * cellData[(r - 1) * 81];
            }
        }
        return sum;
    }

    public static void setupPuzzle(LzmaEncoder encoder, int pos, int mode) {
        shiftOffset = rotation - encoder.seatIndex + 4 & 3;
        workCells = new long[4];
        candidates = new long[4];
        startPos = pos;
        startMode = mode;
        cellBlock = pos >> 4;
        cellDigit = pos & 15;
        bestScore = 0;
        for (int i = 0; i < 4; i++) {
            workCells[i] = encoder.handTiles[i];
            if (i == cellBlock) {
                workCells[cellBlock] = setBit(workCells[cellBlock], pos);
            }
            candidates[i] = workCells[i];
        }
        int special = 0;
        for (int m = 1; m <= 4; m++) {
            int row = encoder.meldCodes[m] >> 4 & 15;
            int col = encoder.meldCodes[m] & 15;
            int reps = 0;
            switch (encoder.meldCodes[m] & 3840) {
                case 256:
                    candidates[row] = setBit(candidates[row], col);
                    candidates[row] = setBit(candidates[row], col + 1);
                    candidates[row] = setBit(candidates[row], col + 2);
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
                candidates[row] = setBit(candidates[row], col);
            }
        }
        markCandidates = null;
        markCandidates = new byte[81];
        switch(mode) {
            case 2:
                markColHit((byte) 80);
                break;
            case 5:
                markColHit((byte) 47);
                break;
            case 6:
                markColHit((byte) 46);
                break;
            case 9:
                markColHit((byte) 45);
                break;
            case 10:
                markColHit((byte) 44);
                break;
            case 14:
                markColHit((byte) 44);
                markColHit((byte) 46);
        }
        if (markCandidates[52] == 0 && special == 4 && (mode & 1) == 1) {
            markColHit((byte) 52);
        }
        if (markCandidates[58] == 0 && (bitmap[cellBlock] >> (cellDigit << 2) & 7L) == 7L) {
            markColHit((byte) 58);
        }
        if (markCandidates[62] == 0 && special == 0) {
            markColHit((byte) 62);
        }
        if (markCandidates[80] == 0 && (mode & 2) == 2) {
            markColHit((byte) 80);
        }
        int[] upperSteps = new int[5];
        bestHits = new byte[81];
        bestSteps = new int[5];
        switch(solveMethod) {
            case 1:
                if (markCandidates[56] == 0 && special == 0 && (mode & 2) == 2) {
                    markColHit((byte) 56);
                }
                markCandidates[35] = -1;
                markCandidates[20] = -1;
                if (matchUnique3(workCells)) {
                    System.arraycopy(markCandidates, 0, bestHits, 0, 81);
                    markColHit((byte) 19);
                    recordSolution(candidates, upperSteps);
                    bestScore = countHits();
                    System.arraycopy(bestHits, 0, markCandidates, 0, 81);
                    System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                    System.arraycopy(upperSteps, 0, bestSteps, 0, 5);
                }
                int sets = (14 - countAllBits(workCells)) / 3;
                for (int i = 0; i < sets; i++) {
                    upperSteps[i + 1] = encoder.meldCodes[i + 1];
                }
                int single = -1;
                for (int i = 0; i < 4; i++) {
                    if (workCells[i] != 0L) {
                        if (i != pivotIndex || countBits(workCells[pivotIndex]) != 2) {
                            if (single >= 0) {
                                single = -1;
                                break;
                            }
                            single = i;
                        }
                    }
                }
                if (single >= 0) {
                    if (single != pivotIndex) {
                        long pair = 48L;
                        for (int v = 1; v <= 9; v++) {
                            if ((workCells[pivotIndex] & pair) == pair) {
                                upperSteps[0] = (pivotIndex << 4) | 3072 | v;
                                break;
                            }
                            pair <<= 4;
                        }
                        searchRecursive(workCells[single], single < 3, single, sets, upperSteps);
                    } else {
                        long pair = 48L;
                        for (int v = 1; v <= 9; v++) {
                            if ((workCells[pivotIndex] & pair) == pair) {
                                upperSteps[0] = (pivotIndex << 4) | 3072 | v;
                                searchRecursive(subtractMasks(workCells[pivotIndex], pair), pivotIndex < 3, pivotIndex, sets, upperSteps);
                            }
                            pair <<= 4;
                        }
                    }
                } else {
                    byte[] tripleHits = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        tripleHits[i] = (byte) (countBits(workCells[i]) / 3);
                    }
                    long pair = 48L;
                    for (int v = 1; v <= 9; v++) {
                        if ((workCells[pivotIndex] & pair) == pair) {
                            upperSteps[0] = (pivotIndex << 4) | 3072 | v;
                            long reduced = subtractMasks(workCells[pivotIndex], pair);
                            for (int pass = 0; pass <= 1; pass++) {
                                boolean ok = true;
                                stepDepth = sets;
                                for (int i = 0; i < 4; i++) {
                                    long cand = workCells[i];
                                    if (i == pivotIndex) {
                                        cand = reduced;
                                    }
                                    if (!search(cand, i < 3 && pass == 1, false, i)) {
                                        ok = false;
                                        break;
                                    }
                                }
                                if (ok) {
                                    for (int i = sets + 1; i < 5; i++) {
                                        upperSteps[i] = scratchSteps[i];
                                    }
                                    recordSolution(candidates, upperSteps);
                                    int hits = countHits();
                                    if (hits > bestScore) {
                                        bestScore = hits;
                                        System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                                        System.arraycopy(upperSteps, 0, bestSteps, 0, 5);
                                    }
                                }
                            }
                        }
                        pair <<= 4;
                    }
                }
                if (bestHits[19] > 0) {
                    solveMethod = 2;
                }
                break;
            case 2:
                markColHit((byte) 19);
                recordSolution(candidates, upperSteps);
                bestScore = countHits();
                System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                System.arraycopy(upperSteps, 0, bestSteps, 0, 5);
                break;
            case 4:
                markColHit((byte) 34);
                recordSolution(candidates, upperSteps);
                bestScore = countHits();
                System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                System.arraycopy(upperSteps, 0, bestSteps, 0, 5);
                break;
            case 8:
                markColHit((byte) 7);
                recordSolution(candidates, upperSteps);
                bestScore = countHits();
                System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                System.arraycopy(upperSteps, 0, bestSteps, 0, 5);
                break;
            case 16:
                if (markCandidates[56] == 0 && special == 0 && (mode & 2) == 2) {
                    markColHit((byte) 56);
                }
                markColHit((byte) 35);
                recordSolution(candidates, scratchSteps);
                bestScore = countHits();
                System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                System.arraycopy(scratchSteps, 0, bestSteps, 0, 5);
        }
    }

    // Enumerates every split of the mask into runs and triples, keeping the highest-scoring one
    private static void searchRecursive(long mask, boolean allowTriples, int block, int depth, int[] steps) {
        if (mask == 0L) {
            recordSolution(candidates, steps);
            int hits = countHits();
            if (hits > bestScore) {
                bestScore = hits;
                System.arraycopy(rowMarks, 0, bestHits, 0, 81);
                System.arraycopy(steps, 0, bestSteps, 0, 5);
            }
        } else {
            long run = 112L;
            for (int v = 1; v <= 9; v++) {
                if ((mask & run) == run) {
                    depth++;
                    steps[depth] = (block << 4) | 2560 | v;
                    searchRecursive(subtractMasks(mask, run), allowTriples, block, depth, steps);
                    steps[depth] = 0;
                    depth--;
                }
                run <<= 4;
            }
            if (allowTriples) {
                long triple = 4368L;
                for (int v = 3; v <= 9; v++) {
                    if ((mask & triple) == triple) {
                        depth++;
                        steps[depth] = (block << 4) | 2304 | v - 2;
                        searchRecursive(subtractMasks(mask, triple), allowTriples, block, depth, steps);
                        steps[depth] = 0;
                        depth--;
                    }
                    triple <<= 4;
                }
            }
        }
    }

    private static void recordSolution(long[] cells, int[] steps) {
        System.arraycopy(markCandidates, 0, rowMarks, 0, 81);
        int pivot = 0;
        int both = 0;
        int colPairs = 0;
        int blockPairs = 0;
        int lineCount = 0;
        int singles = 0;
        long singleBits = 0L;
        long lineBits = 0L;
        for (int i = 0; i < 5; i++) {
            int blk = steps[i] >> 4 & 15;
            int dig = steps[i] & 15;
            switch (steps[i] & 3840) {
                case 256:
                case 2304:
                    singles++;
                    singleBits |= 1L << blk << (dig << 2);
                    break;
                case 512:
                    lineCount++;
                    lineBits |= 1L << blk << (dig << 2);
                    break;
                case 2560:
                    colPairs++;
                    lineCount++;
                    lineBits |= 1L << blk << (dig << 2);
                    break;
                case 768:
                    blockPairs++;
                    lineCount++;
                    lineBits |= 1L << blk << (dig << 2);
                    break;
                case 2816:
                    both++;
                    blockPairs++;
                    colPairs++;
                    lineCount++;
                    lineBits |= 1L << blk << (dig << 2);
                    break;
                case 3072:
                    pivot = blk;
            }
        }
        int spare = 0;
        long spareBits = 0L;
        if (rowMarks[1] == 0 && (cells[3] & 0x77770L) == 489328L) {
            markRowHit((byte) 1);
        }
        if (rowMarks[2] == 0 && (cells[3] & 0x77700000L) == 2003828736L) {
            markRowHit((byte) 2);
        }
        if (rowMarks[3] == 0 && (cells[0] & 0xf0f0f000f0L) == 0L && cells[1] == 0L && cells[2] == 0L
                && (cells[3] & 0xf0fffff0L) == 0L) {
            markRowHit((byte) 3);
        }
        if (rowMarks[4] == 0 && (cells[pivot] & 0x7111111170L) == 485617635696L) {
            markRowHit((byte) 4);
        }
        if (rowMarks[5] == 0 && blockPairs == 4) {
            markRowHit((byte) 5);
        }
        if (rowMarks[6] == 0) {
            for (int i = 0; i < 3; i++) {
                if (cells[i] != 0L && findMatch(cells[i], 858993456L, 7, 9) > 0) {
                    solveMethod = 2;
                    markRowHit((byte) 6);
                    if (rowMarks[19] > 0) {
                        rowMarks[19] = 0;
                    }
                }
            }
        }
        if (rowMarks[8] == 0 && cells[3] == 0L && (cells[0] & 0xfffffff00L) == 0L && (cells[1] & 0xfffffff00L) == 0L
                && (cells[2] & 0xfffffff00L) == 0L) {
            markRowHit((byte) 8);
        }
        if (rowMarks[9] == 0 && (cells[3] & 0x33330L) == 209712L && (cells[3] & 0x44440L) != 0L) {
            markRowHit((byte) 9);
        }
        if (rowMarks[10] == 0 && (cells[3] & 0x33300000L) == 858783744L) {
            markRowHit((byte) 10);
        }
        if (rowMarks[11] == 0 && cells[0] == 0L && cells[1] == 0L && cells[2] == 0L) {
            markRowHit((byte) 11);
        }
        if (rowMarks[12] == 0 && colPairs == 4) {
            markRowHit((byte) 12);
        }
        if (rowMarks[13] == 0 && cells[pivot] == 219851797296L) {
            markRowHit((byte) 13);
        }
        if (rowMarks[14] == 0 && singles == 4 && countBits(singleBits) == 1) {
            markRowHit((byte) 14);
        }
        if (rowMarks[15] == 0 && lineCount == 4 && (steps[1] >> 4 & 15) < 3 && findMatch(cells[steps[1] >> 4 & 15], 489328L, 4, 9) > 0) {
            markRowHit((byte) 15);
        }
        if (rowMarks[16] == 0 && singles == 4) {
            int block2 = steps[1] >> 4 & 15;
            long fullMask = 73839751440L;
            if ((cells[block2] & fullMask) == fullMask) {
                markRowHit((byte) 16);
            } else if (findMatch(cells[block2], 20411152L, 6, 9) > 0) {
                markRowHit((byte) 16);
            }
        }
        if (rowMarks[17] == 0 && blockPairs == 3) {
            markRowHit((byte) 17);
        }
        if (rowMarks[18] == 0 && cells[3] != 0L && (cells[0] & 0xfffffff00L) == 0L && (cells[1] & 0xfffffff00L) == 0L
                && (cells[2] & 0xfffffff00L) == 0L) {
            markRowHit((byte) 18);
        }
        if (rowMarks[20] == 0 && cells[3] == 286331152L) {
            markRowHit((byte) 20);
            rowMarks[34] = 0;
        }
        if (rowMarks[21] == 0 && cells[3] == 0L && (cells[0] & 0xf0f0f0f0f0L) == 0L && (cells[1] & 0xf0f0f0f0f0L) == 0L
                && (cells[2] & 0xf0f0f0f0f0L) == 0L) {
            markRowHit((byte) 21);
        }
        if (rowMarks[22] == 0 && cells[3] == 0L
                && (cells[0] == 0L && cells[1] == 0L || cells[2] == 0L && cells[1] == 0L || cells[0] == 0L && cells[2] == 0L)) {
            markRowHit((byte) 22);
        }
        if (rowMarks[23] == 0) {
            if (singles == 3 && countBits(singleBits) == singles - 2) {
                markRowHit((byte) 23);
            }
            if (singles == 4 && countBits(singleBits) == singles - 2) {
                if ((steps[1] & 255) == (steps[4] & 255) && (steps[2] & 255) != (steps[3] & 255)
                        || (steps[1] & 255) != (steps[4] & 255) && (steps[2] & 255) == (steps[3] & 255)) {
                    markRowHit((byte) 23);
                }
            }
        }
        if (rowMarks[24] == 0 && lineCount >= 3 && (findMatch(lineBits, 4368L, 3, 9) > 0 || findMatch(lineBits, 8736L, 3, 9) > 0 || findMatch(lineBits, 17472L, 3, 9) > 0)) {
            markRowHit((byte) 24);
        }
        if (rowMarks[25] == 0 && cells[3] == 0L && (cells[0] & 0xffffff0L) == 0L && (cells[1] & 0xffffff0L) == 0L
                && (cells[2] & 0xffffff0L) == 0L) {
            markRowHit((byte) 25);
        }
        if (rowMarks[26] == 0 && cells[3] == 0L && (cells[0] & 0xfff000fff0L) == 0L && (cells[1] & 0xfff000fff0L) == 0L
                && (cells[2] & 0xfff000fff0L) == 0L) {
            markRowHit((byte) 26);
        }
        if (rowMarks[27] == 0 && cells[3] == 0L && (cells[0] & 0xffffff0000L) == 0L && (cells[1] & 0xffffff0000L) == 0L
                && (cells[2] & 0xffffff0000L) == 0L) {
            markRowHit((byte) 27);
        }
        if (rowMarks[28] == 0 && singles >= 3 && ((singleBits & 268501008L) == 268501008L || (singleBits & 537002016L) == 537002016L
                || (singleBits & 1074004032L) == 1074004032L)) {
            markRowHit((byte) 28);
        }
        if (rowMarks[29] == 0 && (steps[0] & 15) == 5 && singleBits == 1879048304L - (268435472 << (steps[0] >> 4 & 15))) {
            markRowHit((byte) 29);
        }
        if (rowMarks[30] == 0 && singles >= 3) {
            for (int i = 0; i < 3; i++) {
                if (findMatch(singleBits, 4368L << i, 5, 9) > 0 || findMatch(singleBits, 1052688L << i, 7, 9) > 0) {
                    markRowHit((byte) 30);
                    break;
                }
            }
        }
        if (rowMarks[31] == 0 && cells[3] == 0L && (singleBits & 0xff000ff0L) == 0L && (lineBits & 0xffff0ffff0L) == 0L && (steps[0] & 15) == 5) {
            markRowHit((byte) 31);
        }
        if (rowMarks[32] == 0 && lineCount >= 3 && findMatch(lineBits, 112L, 1, 9) > 0) {
            markRowHit((byte) 32);
        }
        if (rowMarks[33] == 0 && colPairs == 3) {
            markRowHit((byte) 33);
        }
        if (rowMarks[35] == 0 && countBits(cells[3]) == 5 && (cells[3] & 572662304L) == 0L && (cells[0] | cells[1] | cells[2]) == 73300775184L) {
            boolean allMatch = true;
            for (int i = 0; i < 3; i++) {
                if (cells[i] != 268501008L && cells[i] != 4296016128L && cells[i] != 68736258048L) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                markRowHit((byte) 35);
            }
        }
        if (rowMarks[36] == 0 && cells[3] == 0L && (cells[0] & 0xfffff0L) == 0L && (cells[1] & 0xfffff0L) == 0L
                && (cells[2] & 0xfffff0L) == 0L) {
            markRowHit((byte) 36);
        }
        if (rowMarks[37] == 0 && cells[3] == 0L && (cells[0] & 0xfffff00000L) == 0L && (cells[1] & 0xfffff00000L) == 0L
                && (cells[2] & 0xfffff00000L) == 0L) {
            markRowHit((byte) 37);
        }
        if (rowMarks[38] == 0 && countMatches(lineBits, 128L, 1, 4) == 3) {
            markRowHit((byte) 38);
        }
        if (rowMarks[39] == 0 && singles >= 3 && ((singleBits & 268566592L) == 268566592L || (singleBits & 268697632L) == 268697632L
                || (singleBits & 536936512L) == 536936512L || (singleBits & 537133072L) == 537133072L
                || (singleBits & 1073807392L) == 1073807392L || (singleBits & 1073872912L) == 1073872912L)) {
            markRowHit((byte) 39);
        }
        if (rowMarks[40] == 0 && (cells[0] & 0xf000f0f0L) == 0L && (cells[1] & 0xff000000L) == 0L && cells[2] == 0L
                && (cells[3] & 0xffffff0L) == 0L) {
            markRowHit((byte) 40);
        }
        if (rowMarks[41] == 0 && singles >= 3 && findMatch(singleBits, 112L, 3, 9) > 0) {
            markRowHit((byte) 41);
        }
        if (rowMarks[42] == 0 && lineCount >= 3) {
            if (findMatch(lineBits, 16912L, 3, 9) > 0 || findMatch(lineBits, 16672L, 3, 9) > 0 || findMatch(lineBits, 9232L, 3, 9) > 0
                    || findMatch(lineBits, 8512L, 3, 9) > 0 || findMatch(lineBits, 5152L, 3, 9) > 0
                    || findMatch(lineBits, 4672L, 3, 9) > 0) {
                markRowHit((byte) 42);
            }
        }
        if (rowMarks[48] == 0 && lineCount == 4) {
            markRowHit((byte) 48);
        }
        if (rowMarks[49] == 0 && cells[3] != 0L && (cells[0] == 0L && cells[1] == 0L && cells[2] != 0L
                || cells[2] == 0L && cells[1] == 0L && cells[0] != 0L || cells[0] == 0L && cells[2] == 0L && cells[1] != 0L)) {
            markRowHit((byte) 49);
        }
        if (rowMarks[50] == 0 && singles >= 3) {
            if (findMatch(singleBits, 16912L, 5, 9) > 0 || findMatch(singleBits, 16672L, 5, 9) > 0 || findMatch(singleBits, 9232L, 5, 9) > 0
                    || findMatch(singleBits, 8512L, 5, 9) > 0 || findMatch(singleBits, 5152L, 5, 9) > 0
                    || findMatch(singleBits, 4672L, 5, 9) > 0) {
                markRowHit((byte) 50);
            }
        }
        if (rowMarks[51] == 0 && cells[0] != 0L && cells[1] != 0L && cells[2] != 0L && (cells[3] & 0xffff0L) != 0L
                && (cells[3] & 4293918720L) != 0L) {
            markRowHit((byte) 51);
        }
        if (rowMarks[53] == 0 && both == 2) {
            markRowHit((byte) 53);
        }
        if (rowMarks[54] == 0 && countMatches(cells[3], 7340032L, 1, 3) == 2) {
            markRowHit((byte) 54);
        }
        if (rowMarks[55] == 0 && ((steps[0] & 15) == 1 || (steps[0] & 15) == 9 || (steps[0] & 240) == 48)
                && (lineBits & 0x777777700L) == 0L && (singleBits & 268435200L) == 0L) {
            markRowHit((byte) 55);
        }
        if (rowMarks[57] == 0 && blockPairs - both == 2) {
            markRowHit((byte) 57);
        }
        if (rowMarks[59] == 0 && findMatch(cells[3], 7340032L, 1, 3) > 0) {
            markRowHit((byte) 59);
        }
        if (rowMarks[60] == 0 && (lineBits >> (blockShift & 12) + 4 + 3 & 1L) == 1L) {
            markRowHit((byte) 60);
        }
        if (rowMarks[61] == 0 && (lineBits >> (shiftOffset << 2) + 4 + 3 & 1L) == 1L) {
            markRowHit((byte) 61);
        }
        if (rowMarks[63] == 0 && singles == 4 && cells[3] == 0L) {
            markRowHit((byte) 63);
        }
        if (rowMarks[64] == 0) {
            for (int b = 0; b < 3; b++) {
                if ((cells[b] & 0x8888888880L) != 0L) {
                    for (int d = 1; d <= 9; d++) {
                        long digitMask = 15L << (d << 2);
                        if ((cells[b] & digitMask) == digitMask) {
                            boolean free = true;
                            if (blockPairs > 0) {
                                for (int s = 1; s <= 4; s++) {
                                    if ((steps[s] >> 4 & 15) == b && (steps[s] & 15) == d && (steps[s] & 768) == 768) {
                                        free = false;
                                        break;
                                    }
                                }
                            }
                            if (free) {
                                markRowHit((byte) 64);
                            }
                        }
                    }
                }
            }
        }
        if (rowMarks[65] == 0 && (findMatch(lineBits, 48L, 1, 9) > 0 || findMatch(lineBits, 96L, 1, 9) > 0 || findMatch(lineBits, 80L, 1, 9) > 0)) {
            markRowHit((byte) 65);
        }
        if (rowMarks[66] == 0 && colPairs - both == 2) {
            markRowHit((byte) 66);
        }
        if (rowMarks[67] == 0 && both == 1) {
            markRowHit((byte) 67);
        }
        if (rowMarks[68] == 0 && cells[3] == 0L && (cells[0] & 0xf0000000f0L) == 0L && (cells[1] & 0xf0000000f0L) == 0L
                && (cells[2] & 0xf0000000f0L) == 0L) {
            markRowHit((byte) 68);
        }
        if (rowMarks[69] == 0) {
            if (singles >= 2 && countBits(singleBits) == singles - 1) {
                markRowHit((byte) 69);
            }
            if (countBits(singleBits) == singles - 2) {
                markRowHit((byte) 69);
                markRowHit((byte) 69);
            }
        }
        if (rowMarks[70] == 0) {
            int target = 0 + countMatches(singleBits, 48L, 3, 9) + countMatches(singleBits, 96L, 3, 9) + countMatches(singleBits, 80L, 3, 9);
            for (int i = 0; i < target; i++) {
                markRowHit((byte) 70);
            }
        }
        if (rowMarks[71] == 0) {
            int target = 0 + countMatches(singleBits, 65552L, 6, 9) + countMatches(singleBits, 131104L, 6, 9) + countMatches(singleBits, 262208L, 6, 9);
            for (int i = 0; i < target; i++) {
                markRowHit((byte) 71);
            }
        }
        if (rowMarks[72] == 0) {
            for (int b = 0; b < 3; b++) {
                long digitMask = 268435472L << b;
                if ((singleBits & digitMask) == digitMask) {
                    markRowHit((byte) 72);
                    if ((cells[b] & 146565767712L) == 146565767712L && singles == 4 && singleBits == digitMask) {
                        markRowHit((byte) 72);
                        break;
                    }
                }
            }
        }
        if (rowMarks[73] == 0) {
            byte count = countBits(lineBits & 0x7000000070L);
            for (int i = 0; i < count; i++) {
                markRowHit((byte) 73);
            }
        }
        if (rowMarks[74] == 0 && blockPairs - both == 1) {
            markRowHit((byte) 74);
        }
        if (rowMarks[75] == 0 && (cells[0] == 0L || cells[1] == 0L || cells[2] == 0L)) {
            markRowHit((byte) 75);
        }
        if (rowMarks[76] == 0 && cells[3] == 0L) {
            markRowHit((byte) 76);
        }
        if (rowMarks[77] == 0 && cellBlock < 3 && (steps[0] & 255) != startPos) {
            int target = 0;
            if (cellDigit == 3) {
                target = 2304 | cellBlock << 4 | 1;
            }
            if (cellDigit == 7) {
                target = 2304 | cellBlock << 4 | 7;
            }
            if (target > 0) {
                int left = lookupValue(workCells[cellBlock], cellDigit);
                for (int s = 1; s <= 4; s++) {
                    if (steps[s] == target) {
                        left--;
                    }
                }
                if ((steps[0] & 255) == startPos) {
                    left -= 2;
                }
                if (left == 0) {
                    markRowHit((byte) 77);
                }
            }
        }
        if (rowMarks[78] == 0 && cellBlock < 3 && (steps[0] & 255) != startPos) {
            int target = 0;
            if (cellDigit >= 2 && cellDigit <= 8) {
                target = 2304 | cellBlock << 4 | cellDigit - 1;
            }
            if (target > 0) {
                int left = lookupValue(workCells[cellBlock], cellDigit);
                for (int s = 1; s <= 4; s++) {
                    if (steps[s] == target) {
                        left--;
                    }
                }
                if ((steps[0] & 255) == startPos) {
                    left -= 2;
                }
                if (left == 0) {
                    markRowHit((byte) 78);
                }
            }
        }
        if (rowMarks[79] == 0 && (steps[0] & 255) == startPos) {
            int target = 0;
            int other = 0;
            if (cellDigit >= 4) {
                target = 2304 | cellBlock << 4 | cellDigit - 3;
            }
            if (cellDigit <= 6) {
                other = 2304 | cellBlock << 4 | cellDigit + 1;
            }
            boolean free = true;
            for (int s = 1; s <= 4; s++) {
                if (steps[s] == target) {
                    free = false;
                }
                if (steps[s] == other) {
                    free = false;
                }
            }
            if (free) {
                markRowHit((byte) 79);
            }
        }
        if (rowMarks[43] == 0) {
            countHits();
            if (usedCount == 0) {
                markRowHit((byte) 43);
            }
        }
    }

    // A negative value takes the next entry from the pool: from the front, or once from the back
    public static byte nextValue(byte cur) {
        flags = 0;
        curByte = cur;
        if (cur < 0) {
            if (hasPending) {
                curByte = pool[poolFront];
                poolFront++;
            } else {
                flags |= 4;
                curByte = pool[poolBack];
                poolBack--;
                hasPending = true;
            }
            if (poolFront > poolBack) {
                flags |= 8;
            }
        }
        curHigh = curByte >> 4;
        curLow = curByte & 15;
        return curByte;
    }

    // Fills the pool with four copies of values 1-9 in groups 0-2 and 1-7 in group 3, then shuffles it
    public static void initPool() {
        bitmap[0] = 0L;
        bitmap[1] = 0L;
        bitmap[2] = 0L;
        bitmap[3] = 0L;
        hasPending = true;
        poolFront = 0;
        poolBack = 135;
        writePos = 0;
        seedState = 0;
        curByte = 0;
        int pos = 0;
        for (int group = 0; group < 48; group += 16) {
            for (int digit = 1; digit <= 9; digit++) {
                for (int copy = 0; copy < 4; copy++) {
                    pool[pos] = (byte) (group | digit);
                    poolFlags[pos] = 0;
                    pos++;
                }
            }
        }
        for (int digit = 1; digit <= 7; digit++) {
            for (int copy = 0; copy < 4; copy++) {
                pool[pos] = (byte) (48 | digit);
                poolFlags[pos] = 0;
                pos++;
            }
        }
        for (int i = 0; i < 136; i++) {
            int swapIndex = GameCanvas.randomInt(0, 135);
            byte tmp = pool[i];
            pool[i] = pool[swapIndex];
            pool[swapIndex] = tmp;
        }
    }

    // Builds values from the pattern, moves them to the target's slots in the pool, then deals from the pool
    public static void applyPattern(LzmaEncoder[] encoders, int offset, String pattern, int target) {
        StringBuffer sb = null;
        int def = 0;
        int len = 0;
        if (target >= 0 && pattern != null && pattern.length() > 1) {
            sb = new StringBuffer();
            def = 0;
            len = pattern.length();
            int rand = 0;
            for (int c = 0; c < len; c++) {
                char ch = pattern.charAt(c);
                switch (ch) {
                    case '/':
                        rand = sb.length();
                        continue;
                    case '0':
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
                    default:
                        break;
                    case ';':
                        ch = (char) ((sb.charAt(sb.length() - 1) & 15) | def);
                        break;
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
                        if (def == 112) {
                            def = ((GameCanvas.randomPositive() & 48) + 64);
                            continue;
                        }
                        def = GameCanvas.randomInt(4, 6) << 4;
                        continue;
                    case '@':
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
                        sb = sb.append((char) (ch + 1)).append((char) (ch + 2));
                        break;
                    case '$':
                        ch = sb.charAt(sb.length() - 1);
                        break;
                    case '%':
                        def = 96;
                        continue;
                    case '*':
                        def = 112;
                        continue;
                    case '+':
                        ch = (char) (sb.charAt(sb.length() - 1) + 1);
                        break;
                    case '-':
                        sb = sb.deleteCharAt(GameCanvas.randomInt(rand, sb.length() - 1));
                        continue;
                    case '|':
                        def = 64;
                        continue;
                    case '~':
                        int left = GameCanvas.randomInt(1, sb.length() / 3);
                        sb = sb.delete(left * 3 - 3, left * 3);
                        continue;
                }
                sb = sb.append(ch);
            }
            len = sb.length();
            int[] positions = new int[len + 1];
            int idx = 0;
            for (idx = 0; idx < len; idx++) {
                byte b1 = (byte) (sb.charAt(idx) - 64);
                while (true) {
                    if (positions[idx] >= 136) {
                        positions[idx] = 0;
                    }
                    if (pool[positions[idx]] != b1) {
                        positions[idx]++;
                    } else {
                        positions[idx + 1] = positions[idx] + 1;
                        break;
                    }
                }
            }
            int slot = target - offset & 3;
            for (idx = 0; idx < len; idx++) {
                byte b1 = pool[(idx >> 2 << 4) + (slot << 2) + (idx & 3)];
                pool[(idx >> 2 << 4) + (slot << 2) + (idx & 3)] = pool[positions[idx]];
                pool[positions[idx]] = b1;
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                int idx = j + offset & 3;
                for (int k = 0; k < 4; k++) {
                    byte b1 = pool[poolFront++];
                    encoders[idx].handTiles[b1 >> 4] = setBit(encoders[idx].handTiles[b1 >> 4], b1);
                    if (idx == 1) {
                        codeBuffer[writePos] = b1;
                        writePos++;
                    }
                }
            }
        }
        for (int j = 0; j < 4; j++) {
            int idx = j + offset & 3;
            byte b1 = pool[poolFront++];
            encoders[idx].handTiles[b1 >> 4] = setBit(encoders[idx].handTiles[b1 >> 4], b1);
            if (idx == 1) {
                codeBuffer[writePos] = b1;
                writePos++;
            }
        }
    }

    public static void collectDigits(long[] cells) {
        writePos = 0;
        for (int block = 0; block < 4; block++) {
            long bits = cells[block];
            int bit = 0;
            while (bits > 0L) {
                if ((bits & 1L) == 1L) {
                    codeBuffer[writePos] = (byte) (bit >> 2 | block << 4);
                    writePos++;
                }
                bits >>= 1;
                bit++;
            }
        }
    }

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

    public static byte lookupValue(long bits, int digit) {
        return (byte) countTable[(int) (bits >> (digit << 2) & 15L)];
    }

    public static byte countAllBits(long[] cells) {
        byte count = 0;
        for (int i = 0; i < 4; i++) {
            for (long val = cells[i]; val > 0L; val >>= 1) {
                if ((val & 1L) == 1L) {
                    count++;
                }
            }
        }
        return count;
    }

    // Sets the lowest free bit in the 4-bit slot of the given digit
    public static long setBit(long mask, int digit) {
        long bit = 1L << ((digit & 15) << 2);
        while ((mask & bit) == bit) {
            bit <<= 1;
        }
        return mask |= bit;
    }

    public static long clearBit(long mask, int digit) {
        return subtractMasks(mask, 1L << ((digit & 15) << 2));
    }

    // Subtracts the per-slot bit counts of inner from outer for slots 1-9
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
            if (higher > 4 || higher < 0) {
                return a;
            }
            result |= (long) maskTable[higher] << (i << 2);
            a >>= 4;
            b >>= 4;
        }
        return result;
    }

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

    public static int findMatch(long bits, long pattern, int from, int to) {
        for (int i = from; i <= to; i++) {
            if ((bits & pattern) == pattern) {
                return i;
            }
            pattern <<= 4;
        }
        return 0;
    }

    public static long shiftMask(long seed, int targetStep) {
        long result = 0L;
        for (int i = 1; i <= 9; i++) {
            if ((seed >> (i << 2) & 15L) != 0L) {
                result |= 1L << (targetStep << 4) + i;
            }
        }
        return result;
    }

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

    public static int countPatterns(long[] cells) {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            long tr = cells[i] << 8;
            for (int d = 1; d <= 9; d++) {
                if ((tr & 70417L << (d << 2)) == 256L << (d << 2)) {
                    count++;
                }
            }
        }
        for (int d = 1; d <= 7; d++) {
            if ((cells[3] & 15L << (d << 2)) == 1L << (d << 2)) {
                count++;
            }
        }
        return count;
    }

    public static long patternMask(long[] cells) {
        long resultFlags = 0L;
        for (int i = 0; i < 3; i++) {
            long tr = cells[i] << 8;
            for (int d = 1; d <= 9; d++) {
                if ((tr & 70417L << (d << 2)) == 256L << (d << 2)) {
                    resultFlags |= 1L << (i << 4) + d;
                }
            }
        }
        for (int d = 1; d <= 7; d++) {
            if ((cells[3] & 15L << (d << 2)) == 1L << (d << 2)) {
                resultFlags |= 1L << d + 48;
            }
        }
        return resultFlags;
    }

    public static long pairMask(long[] cells) {
        long result = 0L;
        long ti = 0L;
        long tByte = 0L;
        for (int i = 0; i < 3; i++) {
            tByte = cells[i];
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
            if ((cells[3] & ti) == tj) {
                result |= 1L << d + 48;
            }
            ti <<= 4;
            tj <<= 4;
        }
        return result;
    }

    public static int countPairs(long[] cells) {
        int p = 0;
        for (int i = 0; i < 4; i++) {
            for (long tByte = cells[i]; tByte > 0L; tByte >>= 2) {
                if ((tByte & 3L) == 3L) {
                    p++;
                }
            }
        }
        return p;
    }

    public static int countSpecial(long[] cells) {
        int p = 0;
        for (int i = 0; i < 3; i++) {
            if ((cells[i] & 16L) == 16L) {
                p++;
            }
            if ((cells[i] & 68719476736L) == 68719476736L) {
                p++;
            }
        }
        p += countBits(cells[3] & 286331152L);
        return p;
    }

    public static int extractMask(long mask, int u) {
        int result = 0;
        long filled = setBit(mask, u);
        long probe = 18760417148928L >> (9 - u << 2);
        for (int pos = u; pos >= u - 2 && pos >= 1; pos--) {
            if ((filled & probe) == probe) {
                result |= 1 << pos;
            }
            probe >>= 4;
        }
        return result;
    }

    public static long maskOf(LzmaEncoder enc) {
        if (enc.readyDeclared) {
            return 0L;
        }
        long result = 0L;
        for (int row = 0; row <= 3; row++) {
            long filter = 240L;
            for (int d = 1; d <= 9; d++) {
                if ((enc.handTiles[row] & filter) == filter) {
                    result |= 1L << (row << 4) + d;
                }
                filter <<= 4;
            }
        }
        return result;
    }

    public static int candidateMask(LzmaEncoder enc, int filter) {
        int flags = 0;
        for (int i = 1; i <= enc.meldCount; i++) {
            if ((enc.meldCodes[i] & 768) == 512) {
                if (enc.readyDeclared) {
                    if (filter != (enc.meldCodes[i] & 255)) {
                        continue;
                    }
                } else {
                    int rank = (enc.meldCodes[i] & 240) >> 4;
                    int col = enc.meldCodes[i] & 15;
                    if ((enc.handTiles[rank] & 1L << (col << 2)) == 0L) {
                        continue;
                    }
                }
                flags |= 1 << i;
            }
        }
        return flags;
    }

    public static int log2(long v) {
        int shift = 0;
        while (v > 1L) {
            v >>= 1;
            shift++;
        }
        return shift;
    }

    public static void setDigitImage(Image img, int w, int h) {
        digitsImage = img;
        digitWidth = w;
        digitHeight = h;
    }

    public static void setImages(Image cellImage, Image markImage, int cellW, int cellH, int stepX, int offX, int offY, int scale) {
        SudokuSolver.cellImage = cellImage;
        SudokuSolver.markImage = markImage;
        SudokuSolver.cellW = cellW;
        SudokuSolver.cellH = cellH;
        SudokuSolver.stepX = stepX;
        offsetX = offX;
        offsetY = offY;
        SudokuSolver.scale = scale;
    }

    public static void drawCell(int packed, int x, int y, boolean color) {
        int rowHi = packed & 240;
        int colHi = packed & 15;
        switch (packed & 3840) {
            case 256:
            case 2304:
                for (int k = 0; k < 3; k++) {
                    drawDigit(rowHi | colHi + k, x + k * stepX, y);
                }
                break;
            case 512:
            case 2560:
                for (int k = 0; k < 3; k++) {
                    drawDigit(rowHi | colHi, x + k * stepX, y);
                }
                break;
            case 768:
                drawDigit(rowHi | colHi, x, y);
                drawDigit(rowHi | colHi, x + stepX, y);
                drawDigit(rowHi | colHi, x + stepX + stepX, y);
                MainScreen.drawClippedImage(markImage, x + stepX, y - 4, 0, cellH * scale, cellW, cellH);
                if (GameScreen.highlight) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x + stepX, y - 4, 0, 0, cellW, 4);
                }
                break;
            case 2816:
                MainScreen.drawClippedImage(markImage, x, y, 0, cellH * scale, cellW, cellH);
                MainScreen.drawClippedImage(markImage, x + stepX + stepX, y, 0, cellH * scale, cellW, cellH);
                if (color) {
                    drawDigit(rowHi | colHi, x + stepX, y);
                    drawDigit(rowHi | colHi, x + stepX, y - 4);
                } else {
                    MainScreen.drawClippedImage(markImage, x + stepX, y, 0, cellH * scale, cellW, cellH);
                    MainScreen.drawClippedImage(markImage, x + stepX, y - 4, 0, cellH * scale, cellW, cellH);
                }
                if (GameScreen.highlight) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x + stepX, y - 4, 0, 0, cellW, 4);
                }
                break;
            case 3072:
                for (int k = 0; k < 2; k++) {
                    drawDigit(rowHi | colHi, x + k * stepX, y);
                }
        }
    }

    public static void drawCellImage(int packed, int x, int y, boolean color, boolean big) {
        Image img = MainScreen.mjSheet.getImage(2);
        int rowHi = packed & 240;
        int colHi = packed & 15;
        switch (packed & 3840) {
            case 256:
            case 2304:
                for (int k = 0; k < 3; k++) {
                    drawMark(rowHi | colHi + k, x, y + k * 16, big);
                }
                break;
            case 512:
            case 2560:
                for (int k = 0; k < 3; k++) {
                    drawMark(rowHi | colHi, x, y + k * 16, big);
                }
                break;
            case 768:
                drawMark(rowHi | colHi, x, y, big);
                drawMark(rowHi | colHi, x, y + 16, big);
                MainScreen.drawClippedImage(img, x + (big ? 2 : -2), y + 16, 0, 21 * scale, 20, 21);
                drawMark(rowHi | colHi, x, y + 32, big);
                break;
            case 2816:
                MainScreen.drawClippedImage(img, x, y, 0, 21 * scale, 20, 21);
                if (color) {
                    drawMark(rowHi | colHi, x, y + 16, big);
                    drawMark(rowHi | colHi, x + (big ? 2 : -2), y + 16, big);
                } else {
                    MainScreen.drawClippedImage(img, x, y + 16, 0, 21 * scale, 20, 21);
                    MainScreen.drawClippedImage(img, x + (big ? 2 : -2), y + 16, 0, 21 * scale, 20, 21);
                }
                MainScreen.drawClippedImage(img, x, y + 32, 0, 21 * scale, 20, 21);
                break;
            case 3072:
                for (int k = 0; k < 2; k++) {
                    drawMark(rowHi | colHi, x, y + k * 16, big);
                }
        }
    }

    public static int drawRow(byte[] digits, int count, int activeSlot, int x, int y) {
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
                if (GameScreen.screenId == 305 || GameScreen.activePile.readyDeclared) {
                    drawDigit(digits[idx], x, y + dy);
                } else {
                    drawDigitMark(digits[idx], x, y + dy);
                }
                boolean showBox = false;
                switch (GameScreen.screenId) {
                    case 202:
                    case 203:
                    case 204:
                        showBox = GameScreen.choiceIndex < 2 && GameScreen.cursorIndex != idx || GameScreen.choiceIndex == 2;
                }
                if (showBox) {
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14), x, y + dy, 0, 0, cellW, cellH);
                }
                if (activeSlot == idx) {
                    xcAcc = x;
                }
                x += stepX;
            } else {
                xcAcc = x;
                x += stepX;
            }
        }
        return xcAcc;
    }

    public static void drawMark(int packed, int x, int y, boolean color) {
        Image img = MainScreen.mjSheet.getImage(18);
        int cellWidth = img.getWidth() / 9;
        int cellHeight = img.getHeight() / 4;
        MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(1), x, y, 0, 21 * scale, 20, 21);
        SpriteDrawer.drawRotatedImage(img, x + 1, y + 1, (packed & 15) * cellWidth - cellWidth, (packed >> 4) * cellHeight,
                cellWidth, cellHeight, color ? 5 : 6);
    }

    public static void drawDigit(int packed, int x, int y) {
        MainScreen.drawClippedImage(cellImage, x, y, 0, cellH * scale, cellW, cellH);
        MainScreen.drawClippedImage(digitsImage, x + offsetX, y + 1, (packed & 15) * digitWidth - digitWidth, (packed >> 4) * digitHeight,
                digitWidth, digitHeight);
    }

    public static void drawDigitMark(int packed, int x, int y) {
        SpriteDrawer.drawRotatedImage(cellImage, x, y, 0, cellH * scale, cellW, cellH, 1);
        MainScreen.drawClippedImage(digitsImage, x + offsetX, y + offsetY, (packed & 15) * digitWidth - digitWidth, (packed >> 4) * digitHeight,
                digitWidth, digitHeight);
    }

    public static void drawMask(Graphics g, long[] cells, int x, int y) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 64; c++) {
                if ((cells[r] >> c & 1L) == 1L) {
                    SpriteDrawer.drawRotatedImage(cellImage, x, y, 0, cellH * scale, cellW, cellH, 3);
                    MainScreen.drawClippedImage(digitsImage, x + offsetX, y + offsetY, c / 4 * digitWidth - digitWidth, r * digitHeight,
                            digitWidth, digitHeight);
                    x += stepX;
                }
            }
        }
    }

    public static void drawCandidates(long[] cells, int x, int y, boolean color) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 64; c++) {
                if ((cells[r] >> c & 1L) == 1L) {
                    MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(1), x, y, 0, 21 * scale, 20, 21);
                    if (color) {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(18), x + 1, y + 1, c / 4 * digitWidth - digitWidth,
                                r * digitHeight, digitWidth, digitHeight, 5);
                    } else {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(18), x + 1, y + 1, c / 4 * digitWidth - digitWidth,
                                r * digitHeight, digitWidth, digitHeight, 6);
                    }
                    y += 16;
                }
            }
        }
    }
}
