package game;

import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;
import app.engine.GameCanvas;
import app.engine.TextFile;
import java.util.Calendar;
import javax.microedition.lcdui.Image;

public class GameScreen {
    MainScreen host;
    private int currentState;
    static int mode;
    public static int screenId;
    private int pendingState;
    private int pendingState2;
    public static int animFrame3;
    public static int animTick2;
    public static int animFrame4;
    public static int frameTick;
    public static int hintCount;
    public static int animCounter;
    public static int scrollX;
    public static int scrollY;
    public static int frame;
    public static int coinCount2;
    public static int clockBlinkPhase;
    public static int dropTimer;
    public static int bonusLevel2;
    public static int bonusTimer;
    public static int methodId;
    public static int bannerStep;
    public static int dealerSeat;
    public static int hoverIndex;
    public static int cursorStep;
    public static int comboCount;
    public static int blinkTick;
    public static int animFrame;
    public static int animTick;
    public static int blinkPhase;
    public static int waitTimer;
    public static int pulseTick;
    private Calendar calendar;
    Image[] arrowIcons;
    public static boolean[] keyStates;
    LzmaEncoder[] piles;
    public static LzmaEncoder activePile;
    public static int cursorIndex;
    int lastIndex;
    boolean isOpening;
    boolean isClosing;
    int[] levelScores;
    int[] enemyX;
    int[] enemyY;
    int[][] slotGrid;
    int[][] cloudY;
    int[][] dustX;
    int[][] stackGrid;
    int[] labelX;
    int[] labelY;
    int[][] attackSlots;
    int[] counts;
    byte[] effectTypes;
    byte lastKey;
    byte menuState;
    byte subState;
    int bufferA;
    int markerX;
    int markerY;
    int count;
    int level;
    int introTimer;
    int lastResult;
    int tabGroup;
    int bannerIndex;
    int focusIndex;
    int animFrame2;
    int cursorIndex2;
    int drawCount;
    int cursorRow;
    int activeTab;
    int actionCount;
    int animIndex;
    int dragX;
    int dragY;
    int elapsed;
    public static int choiceIndex;
    int pageNumber;
    int cursorSlot;
    int animPhase;
    int menuCursor;
    int bonusLevel;
    int goldDisplay;
    int difficulty;
    boolean canAdvance;
    int coinCount;
    int luckThreshold;
    public boolean canRetry;
    int bonusPool;
    int balance;
    int unlockLevel;
    int lastWinIndex;
    byte flagBits;
    int gauge;
    int flagBits2;
    byte difficulty2;
    int bonusTier;
    int levelCopy;
    int lastState;
    boolean confirmed;
    boolean isLastTab;
    boolean hasTab;
    boolean bannerActive;
    boolean firstRun;
    boolean confirmed2;
    boolean animating;
    boolean gameOver;
    boolean exitFlag;
    boolean active;
    boolean helpShown;
    boolean isWaiting;
    boolean dialogOpen;
    boolean completeFlag;
    boolean buySuccess;
    boolean denyFlag;
    boolean failFlag;
    boolean isLocked;
    boolean bossUnlocked;
    boolean gotTitle;
    boolean gameOver2;
    boolean bonusReady;
    boolean hasPending;
    boolean blinking;
    boolean gameOver3;
    boolean flashing;
    boolean isFlashing;
    boolean autoPlay;
    boolean hasClaim;
    boolean gameOver4;
    boolean isAwaitingInput;
    boolean isConfirming;
    boolean bonusFlag;
    boolean isBlocked2;
    boolean forceVisible;
    public static boolean dragging;
    public static boolean canInput;
    public static boolean bigWin;
    public static boolean hasStarted;
    public static boolean isBlocked;
    public static boolean albumFull;
    boolean[] cellFilled;
    TextFile labelSource;
    TextFile resourceBundle;
    TextFile dialog;
    TextFile textTable;
    TextFile bubble;
    TextFile text;
    private boolean firstFrame;
    int offsetX;
    int offsetY;
    boolean bannerDone;
    int priceTier;
    boolean canMove;
    boolean canSelect;
    public static int lastCursorX;
    byte swapTile;
    int curtainY;
    public int backColor;
    byte[] lastPicks;
    public static boolean highlight;
    long[][] rowBuffer;
    public static final int[] frameWidths;
    public static final int[] frameHeights;
    int nextCommand;
    int selectedIndex;
    int slotChoice;
    int cellIndex;
    byte pendingItem;
    byte heldItem;
    boolean hasBonus;
    int displayScore;
    int pendingCoins;
    int[] payouts;
    int keyIndex;
    boolean dirty;
    int extraCount;
    int fallbackCursor;
    int cardY;
    int runLength;
    boolean canMove2;
    public long moveMask;
    public int flags;
    public int maskSlot;
    public int chosenCell;
    int pendingTicks;
    private long lastTick;
    private int retryCount;
    private int cpuStepsA;
    private int cpuStepsB;
    private boolean cpuFlag;
    byte curCard;
    byte pickCard;
    private int lastPileIndex;
    private int actionCode;
    private int fromIndex;
    private int playerSideB;
    private int moveKind;
    int choiceGroup;
    public int[] cardCounts;
    public byte baseCost;
    public int[] choices;
    public int choiceCount;
    int[] rowValues;
    int[] groupStarts;
    int activeRound;
    int activeSeat;
    private String pendingText;
    private int pageStart;
    public static int scrollLimit;
    private int pageByteOffset;
    static int linesPerPage;
    byte[] levelText;
    String levelTitle;
    int cardIndex;
    public static final int[] iconX;
    public static final int[] iconY;
    public static final int[] slotX;
    public static final int[] slotY;
    public static final int[] bannerX;
    public static final int[] bannerY;
    public static final int[][] cursorPositions;
    public static final int[][] dragPositions;
    public static final int[][] iconPositions;
    public static final int[][] leftSlots;
    public static final int[][] tileSlots;
    public static final int[] tileWidths;
    public static final int[][] posA;
    public static final int[][] posB;
    public static final int[][] pillarPos;
    public static final int[][] discardPositions;
    public static final int[][] meldPositions;
    int cursorX;
    int cursorY;
    public static final String[] titleNames;
    public static final String[] regionNames;
    public static final int[] levelThresholds;
    public static final int[] levelRewards;
    public static final String[] itemNames;
    public static final int[] prices;
    public static boolean[] enabledFlags;
    public static String[] descriptions;
    public static final int[] rewardSteps;
    public static final int[] rewardLimits;
    public static int[][] positionTable;
    public static final String[] skillNames;
    public static final int[][] cardPositions;
    public static final int[][] posE;
    public static final int[][] posF;
    public static final int[][] posG;
    public static final int[][] posH;
    public static final int[][] markerPos;
    public static final int[][] buttonPosSmall;
    public static final int[][] buttonPosLarge;

    public GameScreen(MainScreen host) {
        this.pendingState = -1;
        this.pendingState2 = -1;
        this.arrowIcons = new Image[4];
        this.lastIndex = -1;
        this.levelScores = new int[15];
        this.enemyX = new int[15];
        this.enemyY = new int[15];
        this.slotGrid = new int[2][14];
        this.cloudY = new int[2][14];
        this.dustX = new int[2][14];
        this.stackGrid = new int[2][14];
        this.labelX = new int[13];
        this.labelY = new int[13];
        this.attackSlots = new int[4][2];
        this.counts = new int[3];
        this.effectTypes = new byte[] { 1, 1, 1, 1 };
        this.level = 0;
        this.introTimer = 0;
        this.lastResult = -1;
        this.tabGroup = 0;
        this.bannerIndex = -1;
        this.animFrame2 = 0;
        this.cursorIndex2 = 3;
        this.bonusLevel = 0;
        this.goldDisplay = 0;
        this.difficulty = 0;
        this.coinCount = 0;
        this.luckThreshold = 0;
        this.balance = 1000;
        this.unlockLevel = 0;
        this.lastWinIndex = -1;
        this.flagBits = 1;
        this.gauge = 0;
        this.difficulty2 = 0;
        this.bonusTier = 0;
        this.lastState = -1;
        this.confirmed = false;
        this.firstRun = true;
        this.confirmed2 = false;
        this.animating = false;
        this.dialogOpen = false;
        this.completeFlag = false;
        this.cellFilled = new boolean[6];
        this.firstFrame = true;
        this.priceTier = 0;
        this.swapTile = 0;
        this.backColor = 0;
        this.lastPicks = new byte[4];
        this.rowBuffer = new long[4][4];
        this.selectedIndex = 0;
        this.slotChoice = 0;
        this.payouts = new int[4];
        this.extraCount = 0;
        this.fallbackCursor = 0;
        this.canMove2 = true;
        this.pendingTicks = 0;
        this.lastTick = -1L;
        this.retryCount = 0;
        this.cpuFlag = false;
        this.choiceGroup = 0;
        this.cardCounts = new int[6];
        this.choices = new int[20];
        this.choiceCount = 0;
        this.rowValues = new int[] { 168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
        this.groupStarts = new int[] { 0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83 };
        this.pendingText = "";
        this.pageStart = 0;
        this.pageByteOffset = 0;
        this.levelText = null;
        this.levelTitle = null;
        this.cursorX = GameScreen.slotX[this.level] + 15;
        this.cursorY = GameScreen.slotY[this.level] - 18;
        this.host = host;
        this.calendar = Calendar.getInstance();
        this.piles = new LzmaEncoder[4];
        for (byte b = 0; b < 4; ++b) {
            (this.piles[b] = new LzmaEncoder(this, b)).repIndex = b;
        }
        GameScreen.activePile = this.piles[1];
        try {
            this.labelSource = new TextFile(MainScreen.txtSheet.openFrame(2));
            this.resourceBundle = new TextFile(MainScreen.txtSheet.openFrame(19));
            this.dialog = new TextFile(MainScreen.txtSheet.openFrame(3));
            this.textTable = new TextFile(MainScreen.txtSheet.openFrame(9));
            this.text = new TextFile(MainScreen.txtSheet.openFrame(18));
        }
        catch (Exception ex) {}
        MainScreen.txtSheet.close();
    }

    public void switchPendingState() {
        if (this.pendingState2 < 0) {
            return;
        }
        this.pendingState = this.currentState;
        this.currentState = this.pendingState2;
        this.pendingState2 = -1;
        if (!this.firstFrame) {
            this.firstFrame = true;
            return;
        }
        GameScreen.animFrame3 = 0;
        GameScreen.animTick2 = 0;
        this.actionCount = -1;
        this.updatePending();
        switch (this.currentState) {
            case 0: {
                this.playPlayerTurn();
                break;
            }
            case 1: {
                this.checkRoundEnd();
                break;
            }
            case 2: {
                this.reset();
                break;
            }
        }
    }

    // Picks an index into the tile pool, preferring tiles that fit next to a random tile
    // of the active hand; falls back to a random pool index.
    public int pickAiTile() {
        if (GameScreen.activePile.matchCount < 4) {
            int n = GameCanvas.randomInt(1, 13 - GameScreen.activePile.matchCount * 3 - 1);
            while (n == GameScreen.cursorIndex) {
                n = GameCanvas.randomInt(1, 13 - GameScreen.activePile.matchCount * 3 - 1);
            }
            final int n2 = (n - 1 == GameScreen.cursorIndex) ? ((n - 2 >= 0) ? (n - 2) : (n - 1)) : (n - 1);
            final int n3 = (n + 1 == GameScreen.cursorIndex) ? ((n + 2 <= 13) ? (n + 2) : (n + 1)) : (n + 1);
            final byte b = SudokuSolver.codeBuffer[n];
            final byte b2 = (SudokuSolver.curByte > 0 && n3 == 13 - GameScreen.activePile.matchCount * 3) ? SudokuSolver.curByte : SudokuSolver.codeBuffer[n3];
            final byte b3 = SudokuSolver.codeBuffer[n2];
            if (b >> 4 == b2 >> 4 && b >> 4 < 3 && Math.abs((b & 0xF) - (b2 & 0xF)) == 2) {
                for (int i = SudokuSolver.poolFront; i <= SudokuSolver.poolBack; ++i) {
                    if (SudokuSolver.pool[i] == b + ((b2 & 0xF) - (b & 0xF)) + 1 && SudokuSolver.pool[i] >> 4 == b >> 4) {
                        return i;
                    }
                }
            }
            if (b >> 4 == b3 >> 4 && b >> 4 < 3 && Math.abs((b & 0xF) - (b3 & 0xF)) == 2) {
                for (int j = SudokuSolver.poolFront; j <= SudokuSolver.poolBack; ++j) {
                    if (SudokuSolver.pool[j] == b + ((b3 & 0xF) - (b & 0xF)) + 1 && SudokuSolver.pool[j] >> 4 == b >> 4) {
                        return j;
                    }
                }
            }
            if (b >> 4 == b2 >> 4 && b >> 4 < 3 && Math.abs((b & 0xF) - (b2 & 0xF)) == 1) {
                for (int k = SudokuSolver.poolFront; k <= SudokuSolver.poolBack; ++k) {
                    if (SudokuSolver.pool[k] == b - (b2 & 0xF) + b && SudokuSolver.pool[k] >> 4 == b >> 4 && n3 != GameScreen.cursorIndex) {
                        return k;
                    }
                }
            }
            if (b >> 4 == b3 >> 4 && b >> 4 < 3 && Math.abs((b & 0xF) - (b3 & 0xF)) == 1) {
                for (int l = SudokuSolver.poolFront; l <= SudokuSolver.poolBack; ++l) {
                    if (SudokuSolver.pool[l] == b - (b3 & 0xF) + b && SudokuSolver.pool[l] >> 4 == b >> 4 && n2 != GameScreen.cursorIndex) {
                        return l;
                    }
                }
            }
            for (int n4 = SudokuSolver.poolFront; n4 <= SudokuSolver.poolBack; ++n4) {
                if (SudokuSolver.pool[n4] == b3 || SudokuSolver.pool[n4] == b || SudokuSolver.pool[n4] == b2) {
                    return n4;
                }
            }
            for (int n5 = SudokuSolver.poolFront; n5 <= SudokuSolver.poolBack; ++n5) {
                for (int n6 = 0; n6 <= 13 - GameScreen.activePile.matchCount * 3; ++n6) {
                    if (n6 == 13 - GameScreen.activePile.matchCount * 3 && SudokuSolver.curByte > 0 && SudokuSolver.pool[n5] == SudokuSolver.curByte && GameScreen.cursorIndex != 13 - GameScreen.activePile.matchCount * 3) {
                        return n5;
                    }
                    if (SudokuSolver.pool[n5] == SudokuSolver.codeBuffer[n6] && SudokuSolver.pool[n5] != SudokuSolver.codeBuffer[GameScreen.cursorIndex]) {
                        return n5;
                    }
                }
            }
        }
        final int randomInt = GameCanvas.randomInt(SudokuSolver.poolFront, SudokuSolver.poolBack);
        return randomInt;
    }

    // Chooses the pool tile for the AI; while lastTick is positive it first looks for a
    // pool tile that solve accepts, otherwise it uses pickAiTile.
    public void selectDiscard() {
        MainScreen.animTick = 0;
        this.canSelect = true;
        this.heldItem = SudokuSolver.curByte;
        this.cellIndex = GameCanvas.randomInt(SudokuSolver.poolFront, SudokuSolver.poolBack);
        this.pendingItem = SudokuSolver.pool[this.cellIndex];
        if (this.lastTick > 0L) {
            final long[] array = new long[GameScreen.activePile.state.length];
            if (SudokuSolver.curByte <= 0) {
                for (int i = 0; i < 4; ++i) {
                    array[i] = GameScreen.activePile.state[i];
                }
                final byte b = SudokuSolver.codeBuffer[GameScreen.cursorIndex];
                array[b >> 4] = SudokuSolver.clearBit(array[b >> 4], b);
                for (int j = SudokuSolver.poolFront; j <= SudokuSolver.poolBack; ++j) {
                    SudokuSolver.solve(array, SudokuSolver.pool[j], 31);
                    if (SudokuSolver.solveMethod != 0) {
                        this.cellIndex = j;
                        this.pendingItem = SudokuSolver.pool[this.cellIndex];
                        return;
                    }
                }
            }
            else if (GameScreen.cursorIndex != 13 - GameScreen.activePile.matchCount * 3) {
                for (int k = 0; k < 4; ++k) {
                    array[k] = GameScreen.activePile.state[k];
                }
                final byte b2 = SudokuSolver.codeBuffer[GameScreen.cursorIndex];
                array[b2 >> 4] = SudokuSolver.clearBit(array[b2 >> 4], b2);
                array[SudokuSolver.curHigh] = SudokuSolver.setBit(array[SudokuSolver.curHigh], SudokuSolver.curByte);
                for (int l = SudokuSolver.poolFront; l <= SudokuSolver.poolBack; ++l) {
                    SudokuSolver.solve(array, SudokuSolver.pool[l], 31);
                    if (SudokuSolver.solveMethod != 0) {
                        this.cellIndex = l;
                        this.pendingItem = SudokuSolver.pool[this.cellIndex];
                        return;
                    }
                }
            }
            else {
                for (int n = 0; n < 4; ++n) {
                    array[n] = GameScreen.activePile.state[n];
                }
                for (int n2 = SudokuSolver.poolFront; n2 <= SudokuSolver.poolBack; ++n2) {
                    SudokuSolver.solve(array, SudokuSolver.pool[n2], 31);
                    if (SudokuSolver.solveMethod != 0) {
                        this.cellIndex = n2;
                        this.pendingItem = SudokuSolver.pool[this.cellIndex];
                        return;
                    }
                }
            }
            this.cellIndex = this.pickAiTile();
            this.pendingItem = SudokuSolver.pool[this.cellIndex];
        }
        else {
            this.cellIndex = this.pickAiTile();
            this.pendingItem = SudokuSolver.pool[this.cellIndex];
        }
    }

    public void playPlayerTurn() {
        this.resetCounters();
        SudokuSolver.rotation = 0;
        this.levelCopy = this.level;
        switch (this.bonusTier) {
            case 0: {
                if (this.balance >= GameScreen.levelThresholds[1] && this.levelCopy == 2 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            case 1: {
                if (this.balance >= GameScreen.levelThresholds[3] && this.levelCopy == 4 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            case 2: {
                if (this.balance >= GameScreen.levelThresholds[5] && this.levelCopy == 6 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            case 4: {
                this.setScreen(106);
                return;
            }
            case 5: {
                if (this.balance >= GameScreen.levelThresholds[6] && this.levelCopy == 7 && !GameScreen.bigWin && this.canAdvance) {
                    ++this.bonusTier;
                    GameScreen.comboCount = 0;
                    this.setScreen(106);
                    return;
                }
                break;
            }
        }
        if (this.level > 0 && this.canAdvance && this.balance >= GameScreen.levelThresholds[this.level - 1] && this.unlockLevel == this.level && this.unlockLevel != 6 && this.unlockLevel != 7) {
            this.advanceRound();
        }
        if (this.bonusTier == 5 && this.unlockLevel == 6) {
            this.advanceRound();
        }
        if (this.bannerActive) {
            this.setScreen(104);
        }
        else {
            this.setScreen(100);
        }
    }

    public void loadLevelText(final int n) {
        try {
            this.resourceBundle = new TextFile(MainScreen.txtSheet.openFrame(n));
        }
        catch (Exception ex) {}
        this.pageStart = 0;
        GameScreen.linesPerPage = (MainScreen.isLarge ? 2 : 3);
        this.pageByteOffset = 0;
        this.animIndex = 0;
        this.levelTitle = this.resourceBundle.getLine(this.pageByteOffset).substring(2);
        this.levelText = TextFile.wrapLines(this.levelTitle, 173 - (MainScreen.isLarge ? 32 : 12) * 2, ((MainScreen.isLarge ? 210 : 173) - (MainScreen.isLarge ? 32 : 12) * 2) / 18);
        this.cardIndex = Integer.parseInt(this.resourceBundle.getLine(this.animIndex).substring(0, 2));
    }

    public void checkRoundEnd() {
        MainScreen.menuSheet.clearCache();
        MainScreen.mapSheet.clearCache();
        if ((this.flagBits2 & 0x1L) == 0x0L) {
            this.loadLevelText(19);
            this.setScreen(111);
            this.advanceRound();
        }
        else if ((this.difficulty2 >> 1 & 0x1) > 0 && this.lastWinIndex == 0 || (this.difficulty2 >> 2 & 0x1) > 0 && this.lastWinIndex == 1) {
            if ((this.difficulty2 >> 1 & 0x1) > 0 && this.lastWinIndex == 0) {
                this.loadLevelText(20);
            }
            else {
                this.loadLevelText(21);
            }
            this.setScreen(111);
        }
        else {
            this.setScreen(110);
        }
        this.focusIndex = 0;
        GameCanvas.playMusicEffect(this.host.sndNext);
    }

    public void advanceRound() {
        this.canAdvance = false;
        this.isBlocked2 = false;
        this.level = ++this.unlockLevel;
        this.tabGroup = this.unlockLevel;
        this.updateTabLayout();
        switch (this.unlockLevel) {
            case 1:
            case 3:
            case 5:
            case 7: {
                this.bannerActive = true;
                GameCanvas.playMusicEffect(this.host.sndIntro);
                break;
            }
        }
        this.bannerIndex = (this.unlockLevel - 1) / 2;
        this.saveProgress();
    }

    public void resetCounters() {
        MainScreen.buildSheet.clearCache();
        MainScreen.menuSheet.clearCache();
        MainScreen.cheatSheet.clearCache();
        MainScreen.playerSheet.clearCache();
        MainScreen.shopSheet.clearCache();
        MainScreen.mapSheet.clearCache();
        MainScreen.faceplateSheet.clearCache();
        MainScreen.mjSheet.clearCache();
    }

    public void resetIndices() {
        GameScreen.screenId = -1;
        GameScreen.mode = -1;
        this.currentState = -1;
    }

    static {
        GameScreen.keyStates = new boolean[136];
        GameScreen.cursorIndex = 0;
        GameScreen.canInput = true;
        GameScreen.bigWin = false;
        GameScreen.hasStarted = false;
        GameScreen.isBlocked = false;
        GameScreen.albumFull = false;
        frameWidths = new int[] { 1, 1, 1, 1, 3 };
        frameHeights = new int[] { 4, 6, 7, 8, 9 };
        GameScreen.scrollLimit = 50;
        GameScreen.linesPerPage = 3;
        iconX = new int[] { 41, 58, 84, 194, 188 };
        iconY = new int[] { 230, 176, 122, 188, 104 };
        slotX = new int[] { 39, 40, 73, 68, 98, 171, 197, 150 };
        slotY = new int[] { 157, 96, 96, 44, 44, 117, 117, 56 };
        bannerX = new int[] { 49, 78, 187, 178 };
        bannerY = new int[] { 133, 77, 143, 53 };
        cursorPositions = new int[][] { { 226, 86 }, { 226, 147 }, { 67, 147 }, { 67, 86 } };
        dragPositions = new int[][] { { 191, 50 }, { 195, 257 }, { 30, 209 }, { 37, 32 } };
        iconPositions = new int[][] { { 201, 132 }, { 105, 255 }, { 24, 132 }, { 105, 40 } };
        leftSlots = new int[][] { { 119, 80 }, { 64, 77 }, { 66, 80 }, { 70, 81 }, { 65, 78 }, { 66, 78 }, { 65, 79 }, { 64, 79 } };
        tileSlots = new int[][] { { 111, 45 }, { 113, 88 }, { 62, 88 }, { 52, 43 }, { 42, 52 }, { 54, 47 }, { 56, 44 }, { 46, 37 }, { 49, 44 }, { 35, 43 } };
        tileWidths = new int[] { 50, 37, 37, 47, 62, 52, 47, 56, 53, 72 };
        posA = new int[][] { { 198, 113 }, { 117, 265 }, { 40, 113 }, { 117, 45 } };
        posB = new int[][] { { 235, 94 }, { 235, 150 }, { 72, 150 }, { 72, 94 } };
        pillarPos = new int[][] { { 43, 197 }, { 61, 137 }, { 80, 86 }, { 198, 162 }, { 188, 56 } };
        discardPositions = new int[][] { { 190, 135 }, { 110, 224 }, { 32, 135 }, { 110, 62 } };
        meldPositions = new int[][] { { 215, 46 }, { 215, 116 }, { -13, 116 }, { -13, 46 } };
        titleNames = new String[] { "小赌徒", "赌档无敌手", "赌场黑马", "雀神", "超时空雀神" };
        regionNames = new String[] { "湾仔麻将店", "九哥赌档", "澳门大赌场", "豪华游轮", "野三坡" };
        levelThresholds = new int[] { 11000, 50000, 200000, 400000, 800000, 2000000, 5000000 };
        levelRewards = new int[] { 50, 200, 800, 1000, 2000, 3000, 4000 };
        itemNames = new String[] { "塑料", "檀木", "象牙", "红宝石", "水分子", "黄金" };
        prices = new int[] { 0, 10000, 50000, 200000, 500000, 0 };
        GameScreen.enabledFlags = new boolean[] { true, false, false, false, false, false };
        GameScreen.descriptions = new String[] { "上等檀香木雕刻而", "成，香气扑鼻", "象牙雕琢而成，有", "极高艺术价值", "惊艳的红宝石制作", "而成，尊贵无比", "高科技水分子制作", "而成，价值连城" };
        rewardSteps = new int[] { 0, 2, 5, 10 };
        rewardLimits = new int[] { 6, 6, 7, 7 };
        GameScreen.positionTable = new int[][] { { 0, 5, 6, 7, 3, 1, 4 }, { 0, 5, 6, 7, 3, 1, 4 }, { 0, 5, 6, 8, 7, 3, 1, 4 }, { 0, 5, 6, 9, 7, 3, 1, 4 } };
        skillNames = new String[] { "搓牌大法", "三步悔", "开门红" };
        cardPositions = new int[][] { { 209, 47 }, { 191, 274 }, { 24, 206 }, { 34, 26 } };
        posE = new int[][] { { 182, 162 }, { 109, 215 }, { 23, 162 }, { 109, 100 } };
        posF = new int[][] { { 165, 81 }, { 165, 118 }, { 20, 118 }, { 20, 81 } };
        posG = new int[][] { { 216, 152 }, { 112, 235 }, { 25, 152 }, { 112, 91 } };
        posH = new int[][] { { 170, 70 }, { 166, 108 }, { 48, 108 }, { 43, 70 } };
        markerPos = new int[][] { { 113, 84 }, { 113, 102 }, { 85, 102 }, { 85, 84 } };
        buttonPosSmall = new int[][] { { 178, 100 }, { 98, 251 }, { 98, 30 }, { 19, 100 } };
        buttonPosLarge = new int[][] { { 174, 119 }, { 106, 245 }, { 106, 60 }, { 20, 119 } };
    }
}
