package game;

import app.engine.GameCanvas;
import app.engine.TextFile;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    GameApp host;
    private int currentState;

    static int mode;

    public static int screenId;
    private int pendingState = -1;
    private int pendingState2 = -1;
    public static int animFrame3;
    public static int animFrame4;

    public static int frameTick;
    public static int hintCount;
    public static int animCounter;
    public static int scrollOffset;
    public static int cursor;
    public static int flipState;
    public static int blinkFrame;
    public static int frame;
    public static int coinCount2;
    public static int clockBlinkPhase;
    public static int dropTimer;
    public static int bonusLevel2;
    public static int bonusTimer;
    public static int dealerSeat;
    public static int comboCount;

    public static int scrollY;
    public static int cursorStep;
    Image[] arrowIcons = new Image[4];
    public static boolean[] keyStates = new boolean[136];
    LzmaEncoder[] piles;
    public static LzmaEncoder activePile;
    boolean isOpening, isClosing;

    int[] enemyX = new int[15];
    int[] enemyY = new int[15];
    int[][] slotGrid = new int[2][14];
    int[][] cloudY = new int[2][14];
    int[][] dustX = new int[2][14];
    int[][] sparkPos = new int[2][14];
    int[] labelX = new int[13];
    int[] labelY = new int[13];
    byte lastKey;
    byte menuState, subState;
    int bufferA;
    int markerX, markerY;
    int count;
    int level = 0;
    int introTimer = 0;
    int tabGroup = 0;
    int bannerIndex = -1;
    int focusIndex;
    int animFrame2 = 0;
    int cursorIndex2 = 3;
    int drawCount;
    int cursorRow;
    int dragX;
    int animPhase;
    int goldDisplay = 0;
    int coinCount = 0;
    int luckThreshold = 0;
    int balance = 1000;
    int unlockLevel = 0;
    int lastWinIndex = -1;
    byte flagBits = 1;
    int flagBits2;
    int bonusTier = 0;
    int lastState = -1;
    boolean confirmed = false;
    boolean hasTab;
    boolean bannerActive;
    boolean firstRun = true;
    boolean gameOver;
    boolean helpShown;
    boolean buySuccess;
    boolean denyFlag;
    boolean failFlag;
    boolean gotTitle;
    boolean hasPending;
    boolean forceVisible;
    public static boolean hasStarted = false;
    TextFile bubble, text;
    private boolean firstFrame = true;

    byte[] lastPicks = new byte[4];
    boolean dirty;
    private long lastTick = -1;
    int cardIndex;

    public static final int[] iconX = {41, 58, 84, 194, 188};

    public static final int[] iconY = {230, 176, 122, 188, 104};

    public static final int[] slotX = {39, 40, 73, 68, 98, 171, 197, 150};

    public static final int[] slotY = {157, 96, 96, 44, 44, 117, 117, 56};

    public static final int[] bannerX = {49, 78, 187, 178};

    public static final int[] bannerY = {133, 77, 143, 53};

    public static final int[][] pillarPos = {{43, 197}, {61, 137}, {80, 86}, {198, 162}, {188, 56}};

    int cursorX = slotX[level] + 15, cursorY = slotY[level] - 18;

    public static final int[] prices = {0, 10000, 50000, 200000, 500000, 0};

    public void reset() {
        resetCounters();

        for (int idx = 0; idx < keyStates.length; idx++) keyStates[idx] = false;
        for (int idx = 0; idx < 4; idx++) {
            piles[idx].flag = false;
            piles[idx].endFound = false;
            piles[idx].mode = 1;
            piles[idx].stage = 0;
            lastPicks[idx] = 0;
        }

        animPhase = GameCanvas.randomInt(0, text.lineCount - 1);
        lastTick = -1;

        arrowIcons[0] = this.host.iconImages.getImage(4);
        arrowIcons[1] = this.host.iconImages.getImage(level == 7 ? 0 : 11);
        arrowIcons[2] = this.host.iconImages.getImage(8);
        switch (level) {
            case 1:
                arrowIcons[3] = this.host.iconImages.getImage(7);
                break;
            case 2:
                arrowIcons[3] = this.host.iconImages.getImage(9);
                break;
            case 3:
                arrowIcons[3] = this.host.iconImages.getImage(1);
                break;
            case 4:
                arrowIcons[3] = this.host.iconImages.getImage(3);
                break;
            case 5:
                arrowIcons[3] = this.host.iconImages.getImage(10);
                break;
            case 6:
                arrowIcons[3] = this.host.iconImages.getImage(6);
                break;
            case 7:
                arrowIcons[3] = this.host.iconImages.getImage(2);
                break;
        }

        cursorStep = 0;
        lastState = -1;
        isClosing = false;
        cursorIndex2 = 0;
        SudokuSolver.digitCount = -1;
        SudokuSolver.variant = SudokuSolver.rotation;
        hasStarted = false;
        gameOver = false;
        cursor = 0;
        firstRun = true;
        dirty = false;
        confirmed = false;
        forceVisible = false;
        lastKey = -1;
        activePile.mode = 1;
        luckThreshold = this.host.gameState == 6 ? level : 7;
        setScreen(120);
    }

    private void updatePending() {
        switch (pendingState) {
        }
    }

    public void chooseMode() {
        animFrame4 = 0;
        if (bonusTier == 6) this.loadLevelText(8);
        else
            this.loadLevelText(4 + bonusTier - 1);

        GameCanvas.playSoundEffect(this.host.selectSound);
    }

    private void dispatchCommand(int cmd) {
        switch (cmd) {
            case 101:
                clearIntroTimer();
                break;
            case 102:
                clearPopup();
                break;
            case 103:
                unlockLevel();
                break;
            case 106:
                chooseMode();
                break;
            case 112:
                // buy the next tier if it is not owned yet and the balance allows it
                if ((flagBits >> focusIndex + 1 & 1) == 0) {
                    if (balance > prices[focusIndex + 1]) {
                        balance -= prices[focusIndex + 1];
                        flagBits |= 1 << focusIndex + 1;
                        animFrame2 = focusIndex + 1;

                        buySuccess = true;
                    } else {
                        failFlag = true;
                    }
                } else {
                    denyFlag = true;
                }
                break;
            case 113:
                subState = 0;
                lastWinIndex++;
                GameCanvas.playSoundEffect(this.host.selectSound);
                break;
            case 120:
                initLevel();
                break;
            case 122:
                startBattle();
                break;
            case 125:
                startSummary();
                break;
            case 126:
                loadMenuData();
                break;
        }
    }

    public void loadMenuData() {
        try {
            this.bubble = new TextFile(this.host.frameStore.openFrame(this.host.wideScreen ? 15 : 14));
        } catch (Exception ex) {
        }
        this.dragX = 0;
    }

    public void loadOptionData() {
        this.dragX = 0;
        try {
            this.bubble = new TextFile(this.host.frameStore.openFrame(this.host.wideScreen ? 17 : 16));
        } catch (Exception ex) {
        }
    }

    public void unlockLevel() {
        this.flagBits2 = (int) (this.flagBits2 | 1L << this.level);
        this.menuState = 0;
    }

    public void clearIntroTimer() {
        this.introTimer = 0;
    }

    public void clearPopup() {
        this.menuState = 0;
    }

    public void initLevel() {
        dealerSeat = 0;
        isOpening = false;
        changeState(400);
        for (int i = 0; i < 4; i++) {
            setSlot(i, (byte) 1);
        }

        this.drawCount = -1;

        for (int i = 0; i < 14; i++) {
            this.slotGrid[0][i] = 112 + 2 * i;
            this.slotGrid[1][i] = 81 + 1 * i;
            this.sparkPos[0][i] = 140 - 2 * i;
            this.sparkPos[1][i] = 103 + 1 * i;
            this.cloudY[0][i] = 68 + 2 * i;
            this.cloudY[1][i] = 103 + 1 * i;
            this.dustX[0][i] = 96 - 2 * i;
            this.dustX[1][i] = 81 + 1 * i;
        }

        for (int i = 0; i < 13; i++) {
            this.labelX[i] = (this.host.wideScreen ? 83 : 33) + 12 * i;
            this.labelY[i] = 38 + 14 * i;
        }

        for (int i = 0; i < 15; i++) {
            this.enemyX[i] = GameCanvas.randomInt(91, 115);
            this.enemyY[i] = GameCanvas.randomInt(90, 106 + 1 - 1);
        }

        scrollOffset = -81;
        if ((flagBits2 >> 10 & 1L) == 0 && this.host.gameState == 6) setScreen(126);
    }

    public void startBattle() {
        firstRun = false;
        isOpening = true;
        this.host.inputState = -2;
        SudokuSolver.writePos = 0;

        for (int i = 0; i < 4; i++) {
            setSlot(i, (byte) 3);
        }
    }

    public void startSummary() {
        for (int i = 0; i < 4; i++) {
            setSlot(i, (byte) 0);
        }

        SudokuSolver.variant = SudokuSolver.rotation;
        mapStateIndex();
        changeState(300);
    }

    public void activateSlot(int slot) {
        this.setSelection(slot, true);
    }

    public void setSelection(int sel, boolean first) {
        this.firstFrame = first;
        this.pendingState2 = sel;
    }

    public void paint(Graphics graphics) {
        switch (currentState) {
            case 0:
                paintMenu2(graphics);
                break;
            case 1:
                paintShop(graphics);
                break;
            case 2:
                paintAll2(graphics);
                break;
            default:
        }
    }

    private void paintMenu2(Graphics graphics) {
        if (this.host.gameState != 6) return;

        paintHud(graphics);
        switch (currentState) {
            case 0:
                switch (mode) {
                    case 100:
                        paintPlayer(graphics);
                        break;
                    case 101:
                        drawSelectionMenu(graphics);
                        if (helpShown) {
                            this.drawPhase(graphics, this.host.getViewSize() / 2, this.host.getViewSize() / 2 - this.host.textImages.getImage(20).getHeight(), (byte) 1);
                            if (this.menuState == 2) this.host.drawOverlay(graphics);
                        }
                        break;
                    case 102:
                        this.drawPhase(graphics, this.host.getViewSize() / 2, 15, (byte) 0);
                        break;
                    case 103:
                        this.paintSlotIcon(graphics);
                        break;
                    case 104:
                        this.paintBanner(graphics);
                        break;
                    case 105:
                        this.drawPhase(graphics, this.host.getViewSize() / 2, this.host.wideScreen ? 100 : 140, (byte) 1);
                        if (this.menuState == 2) this.render(graphics);
                        break;
                    case 106:
                        Image image = this.host.iconImages.getImage(5);
                        int offsetY = this.host.wideScreen ? 20 : 26;
                        int x = this.host.getViewSize() / 2;
                        int y = this.host.wideScreen ? 254 : 193;
                        int rowY = x + offsetY - 63;
                        int textRowY = x + offsetY - 17;
                        if (animFrame4 == 0) drawPhase(graphics, x, offsetY, (byte) 0);

                        if (this.menuState == 2) {
                            switch (cardIndex) {
                                case 0:
                                    this.host.drawRegion(image, y, rowY, 153, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.wideScreen ? 246 : 185, textRowY);
                                    break;
                                case 1:
                                    this.host.drawRegion(image, 7, rowY, 0, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.wideScreen ? 71 : 52, textRowY);
                                    break;
                                case 2:
                                    this.host.drawRegion(image, this.host.getWidth() - 51, rowY, 204, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.wideScreen ? 246 : 185, textRowY);
                                    break;
                            }
                            this.drawPageText(graphics, (this.host.wideScreen ? 32 : 12) + 49 * (cardIndex % 2), x - offsetY + 2);
                        }

                        if (gotTitle && bonusTier != 4)
                            this.animateDialog(graphics, this.host.getViewSize() / 2, 20);
                        if (comboCount > 0 && comboCount < 3) this.animateDialog(graphics, this.host.getViewSize() / 2, 20);
                        if (comboCount > 2) this.paintTransition(graphics);
                        break;
                }
                break;
        }
    }

    public void paintTransition(Graphics graphics) {
        if (this.drawCurtain(graphics)) activateSlot(0);
    }

    public void paintSlotIcon(Graphics graphics) {
        int offX = this.host.wideScreen ? 23 : 0;
        int offY = this.host.wideScreen ? -20 : 0;
        paintSpinner(graphics, cursorX + offX, cursorY + offY);

        this.host.drawRegion(this.host.hudImages.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);

        this.drawPhase(graphics, slotY[level] + 42 + 15 + offY, 16, (byte) 0);
    }

    public void paintHud(Graphics graphics) {
        int temp2 = this.host.wideScreen ? 23 : 0;
        int temp3 = this.host.wideScreen ? -20 : 0;
        Image image2 = this.host.hudImages.getImage(9);
        this.host.drawRegion(image2, 0, temp3, this.host.wideScreen ? 0 : 22, 0, image2.getWidth(), image2.getHeight());

        this.host.drawRegion(this.host.hudImages.getImage(3), pillarPos[0][0] + temp2, pillarPos[0][1] + temp3, 0, 0, 49, 1000);
        graphics.drawImage(this.host.hudImages.getImage(1), 2, 1, 20);
        int iconOffset = 0;

        switch (tabGroup) {
            case 0:
                iconOffset = 0;
                break;
            case 1:
                iconOffset = 13;
                break;
            case 2:
                iconOffset = 26;
                break;
            case 3:
                iconOffset = 39;
                break;
            case 4:
                iconOffset = 52;
                break;
        }

        this.host.drawRegion(this.host.hudImages.getImage(10), 8, 4, 0, iconOffset, 65, 13);
        int panelX1 = this.host.wideScreen ? 296 : 215;
        int panelX2 = this.host.wideScreen ? 304 : 223;
        graphics.drawImage(this.host.hudImages.getImage(2), panelX1, this.host.wideScreen ? 116 : 193, 20);
        this.host.drawRegion(this.host.hudImages.getImage(12), panelX2, this.host.wideScreen ? 124 : 202, 12 * coinCount, 0, 12, 64);
        this.drawControls(graphics);

        // one extra pillar per two unlocked levels
        if (unlockLevel != 0) {
            int rows = (unlockLevel + 1) / 2;
            for (int temp4 = 1; temp4 <= rows; temp4++) {
                this.host.drawRegion(this.host.hudImages.getImage(3), pillarPos[temp4][0] + temp2, pillarPos[temp4][1] + temp3, 49 * temp4, 0, 49, 1000);
            }
        }

        this.drawScore();
    }

    public void drawScore() {
        int digits = 0;
        int remaining = this.balance;
        do {
             remaining /= 10;
            digits++;
        } while (remaining > 0);

        // right-aligned: currency sign followed by the digits
        int x = this.host.getWidth() - 2 - digits * 6 - 8;
        this.host.drawRegion(this.host.fontImages.getImage(15), x, 1, 80, 0, 8, 12);
        this.drawNumber(this.host.fontImages.getImage(15), this.balance, x + 8, 1, 8, 12, 6);
    }

    public void paintPlayer(Graphics graphics) {
        int offX = this.host.wideScreen ? 23 : 0;
        int offY = this.host.wideScreen ? -20 : 0;
        animFrame3++;
        animFrame3 %= 4;
        this.host.drawRegion(this.host.hudImages.getImage(7), iconX[tabGroup] + offX, iconY[tabGroup] + offY, 43 * (animFrame3 / 2), 0, 43, 15);
        graphics.setColor(0xE1F286);
        this.host.drawRegion(this.host.hudImages.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);
        if (hasTab) this.host.drawRegion(this.host.hudImages.getImage(6), markerX + offX, markerY + offY, 22 * count, 0, 22, 22);
        switch (level) {
            case 1:
            case 3:
            case 5:
                if (this.unlockLevel == level)
                    graphics.drawImage(this.host.hudImages.getImage(8), slotX[level] + 40 + offX, slotY[level] + 8 + offY, 20);
                break;
        }

        this.paintSpinner(graphics, cursorX + offX, cursorY + offY);

        if (this.hasPending) this.animateDialog(graphics, this.host.getViewSize() / 2, 22);
    }

    public void paintBanner(Graphics graphics) {
        int offY = this.host.wideScreen ? -20 : 0;
        int offX = this.host.wideScreen ? 23 : 0;
        if (bannerActive) {
            this.host.drawRegion(this.host.hudImages.getImage(11), bannerX[bannerIndex] + offX, bannerY[bannerIndex] + offY, 57 * animFrame4, 0, 57, 47);
            animFrame4++;
            if (animFrame4 > 5) {
                animFrame4 = 0;
                bannerActive = false;
            }
        } else {
            this.drawPhase(graphics, this.host.getViewSize() / 2, 16, (byte) 0);
        }
    }

    public void paintSpinner(Graphics graphics, int posX, int posY) {
        Image image2 = this.host.hudImages.getImage(4);
        this.host.drawRegion(image2, posX, posY, image2.getWidth() / 2 * (scrollY / 2), 0, image2.getWidth() / 2, image2.getHeight());
        scrollY++;
        scrollY %= 4;
    }
}
