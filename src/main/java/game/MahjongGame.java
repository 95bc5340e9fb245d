package game;

import app.engine.core.Platform;
import app.engine.TextFile;
import mahjong.Player;
import mahjong.Table;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongGame {

    MainScreen host;

    public static int frameCount;
    public static int tickCount;
    public static int turnCount;
    public static int menuCursor;
    public static int dialogTimer;
    public static int scrollPos;
    public static int viewMode;
    public static int playMode;
    public static int effectFrame;

    public static boolean[] markedDiscards = new boolean[136];

    Player[] players;
    public static Player localPlayer;
    public static int handNumber = 0;

    int[] layoutTable = new int[15];
    byte[] seatFlags = {1, 1, 1, 1};

    byte specialHand;
    byte dialogState;
    byte promptState;

    int actionCode;
    int opponentIndex = 0;
    int rankIndex = -1;
    int streak = 0;
    int seatIndex = 3;
    int selectedAction;
    int cursorX;
    int cursorY;
    int targetX;
    int targetY;
    int stepCount;
    public static int globalTimer;
    int scorePage;
    int pageCount;
    int pageTimer;
    int exitMode = 0;
    int winCount = 0;
    boolean optionEnabled;
    int drawCount = 0;
    public boolean bankrupt;
    int rescueCount;
    int money = 1000;
    int savedRound = 0;
    int savedDealer = -1;
    byte savedLevel = 1;
    int savedTurn = 0;
    int savedSeed;
    byte savedMode = 0;
    int savedBonus = 0;

    boolean dealing;
    boolean discarding;
    boolean messageOpen;
    boolean claiming;
    boolean animating;
    boolean effectActive;
    boolean scoring;
    boolean gameOver;
    boolean nextLocked;
    boolean confirmOpen;
    boolean quitPromptOpen;
    boolean bigEffect;
    boolean inputLocked;
    boolean altView;

    public static boolean autoMode = false;
    public static boolean showTip = false;
    public static boolean showWarning = false;

    boolean[] actionUsed = new boolean[6];

    TextFile texts;

    int offsetX;
    int offsetY;

    public int backgroundColor = 0;

    boolean tripleScore;
    int fanTotal;
    int roundScore;

    public int pendingCount;
    public int[] highScores = new int[6];
    public int[] yakuList = new int[20];
    public int yakuCount = 0;

    public static final int[][] PORTRAIT_COUNTER_POS = {{190, 135}, {110, 224}, {32, 135}, {110, 62}};
    public static final int[][] LANDSCAPE_COUNTER_POS = {{215, 46}, {215, 116}, {-13, 116}, {-13, 46}};

    void drawActionBar(Graphics graphics) {
        if (this.pendingCount > 0 && !actionUsed[3]) {
            selectFont((byte) 3);
            Table.drawValue(pendingCount,
                    offsetX + (MainScreen.landscape ? LANDSCAPE_COUNTER_POS[seatIndex][0] : PORTRAIT_COUNTER_POS[seatIndex][0]),
                    offsetY + (MainScreen.landscape ? LANDSCAPE_COUNTER_POS[seatIndex][1] : PORTRAIT_COUNTER_POS[seatIndex][1]));
        }
        int baseX = MainScreen.landscape ? 28 : 32;
        int baseY = MainScreen.landscape ? 75 : 189;
        for (int slot = 0; slot < 6; slot++) {
            if (selectedAction == slot) {
                MainScreen.drawRegion(MainScreen.uiImages.getImage(2), baseX + 27 * slot + offsetX, baseY - 10 + offsetY,
                        27 * slot, 26, 27, 26);
            } else if (actionUsed[slot]) {
                MainScreen.drawRegion(MainScreen.uiImages.getImage(2), baseX + 27 * slot + offsetX, baseY + offsetY,
                        27 * slot, 52, 27, 26);
            } else {
                MainScreen.drawRegion(MainScreen.uiImages.getImage(2), baseX + 27 * slot + offsetX, baseY + offsetY,
                        27 * slot, 0, 27, 26);
            }
        }
    }

    public void rotateDealer() {
        if (Table.currentSeat != Table.dealerSeat && Table.currentSeat != -1) {
            Table.dealerSeat += 3;
            Table.dealerSeat &= 3;
        }
        if (MainScreen.state == 9 && Table.dealerSeat == 1) {
            effectActive = true;
        }
        saveProgress();
        changeState(2);
    }

    public void drawEffect(Graphics graphics, int x, int y) {
        Image image = MainScreen.uiImages.getImage(bigEffect ? 12 : 11);
        int cellW = image.getWidth() / 3;
        int cellH = image.getHeight() / 3;
        switch (effectFrame / 2) {
            case 0:
            case 2:
                MainScreen.drawRegion(image, x + cellW, y, cellW, cellH, cellW, cellH);
                break;
            case 1:
                MainScreen.drawRegion(image, x + cellW, y, cellW, cellH * 2, cellW, cellH);
                break;
            case 3:
                MainScreen.drawRegion(image, x + cellW, y, cellW, 0, cellW, cellH);
                break;
            case 4:
                MainScreen.drawRegion(image, x + cellW, y, cellW, 0, cellW, cellH);
                MainScreen.drawRegion(image, x - cellW, y, 0, cellH, cellW, cellH);
                MainScreen.drawRegion(image, x + 3 * cellW, y, cellW * 2, cellH, cellW, cellH);
                break;
            case 5:
                MainScreen.drawRegion(image, x + cellW, y, cellW, 0, cellW, cellH);
                MainScreen.drawRegion(image, x - cellW / 2, y, 0, 0, cellW, cellH);
                MainScreen.drawRegion(image, x + 3 * cellW - cellW / 2, y, cellW * 2, 0, cellW, cellH);
                break;
            case 6:
                MainScreen.drawRegion(image, x, y - cellH / 2, 0, 0, cellW * 3, cellH);
                break;
            case 7:
            case 9:
                MainScreen.drawRegion(image, x, y, 0, 0, cellW * 3, cellH);
                break;
            case 8:
                MainScreen.drawRegion(image, x, y, 0, cellH, cellW * 3, cellH);
                break;
            default:
                MainScreen.drawRegion(image, x, y, 0, 0, cellW * 3, cellH);
                break;
        }
        effectFrame++;
        if (effectFrame / 2 > 11) {
            effectFrame = 0;
            effectActive = false;
        }
    }

    public void drawResultTiles(Graphics graphics) {
        selectFont(MainScreen.landscape ? (byte) 4 : (byte) 2);
        int y = 34;
        int spacing = MainScreen.landscape ? 62 : 45;
        if (Table.resultType == 1) {
            if (MainScreen.landscape) {
                Table.drawScore(Table.scores[0], 266, y, true);
            } else {
                Table.drawScore(Table.scores[0], 203, y, true);
            }
            for (int seat = 3; seat >= 0; seat--) {
                Table.drawScore(Table.scores[seat + 1], (MainScreen.landscape ? 12 : 3) + seat * spacing + 2, y, true);
            }
        } else {
            Table.unpackTiles(Table.packedTiles);
            for (int n = 0; n < 14; n++) {
                Table.drawTile(Table.handTiles[n],
                        (MainScreen.landscape ? 12 : 3) + n * ((MainScreen.landscape ? 21 : 16) - 1) + 2, y);
            }
        }
    }

    public void saveHighScores() {
        for (int n = 0; n < 6; n++) {
            Platform.writeInt(highScores[n], 255140, n);
        }
        Platform.commit();
    }

    public void loadHighScores() {
        for (int n = 0; n < 6; n++) {
            highScores[n] = Platform.readInt(255140, n);
        }
    }

    // Inserts the current money into the sorted high score table; returns true if it placed.
    public boolean submitHighScore() {
        rankIndex = -1;
        for (int n = 0; n < 6; n++) {
            if (money > highScores[n]) {
                rankIndex = n;
                break;
            }
        }
        if (rankIndex >= 0) {
            for (int n = 5; n > rankIndex; n--) {
                highScores[n] = highScores[n - 1];
            }
            highScores[rankIndex] = money;
            return true;
        }
        return false;
    }

    public void saveRecord() {
        int slot = 0;
        for (int n = 0; n < 100; n++) {
            if (Platform.readInt(107217, n) == 0) {
                slot = n;
                Platform.writeInt(1, 107217, n);
                break;
            }
        }
        Platform.writeInt(Table.resultType, 17, slot);
        for (int n = 0; n < 5; n++) {
            Platform.writeInt(Table.scores[n], 1620, slot * 5 + n);
        }
        // each packed long is stored as two ints, low half first
        for (int n = 0; n < 8; n++) {
            if (n % 2 == 0) {
                Platform.writeInt((int) (Table.packedTiles[n / 2] & 0xffffffffL), 33620, slot * 8 + n);
            } else {
                Platform.writeInt((int) (Table.packedTiles[n / 2] >> 32 & 0xffffffffL), 33620, slot * 8 + n);
            }
        }
        for (int n = 0; n < 14; n++) {
            Platform.writeInt(Table.handTiles[n], 84817, slot * 14 + n);
        }
        Platform.writeInt(specialHand, 108817, slot);
        Platform.writeInt(roundScore, 110420, slot);
        Platform.writeInt(tripleScore ? 1 : 0, 116817, slot);
        Platform.writeInt(yakuCount, 246420, slot);
        Platform.writeInt(localPlayer.points, 252817, slot);
        for (int n = 0; n < yakuList.length; n++) {
            Platform.writeInt(yakuList[n], 118420, slot * yakuList.length + n);
        }
        Platform.commit();
    }

    public void saveProgress() {
        if (MainScreen.state != 6 && MainScreen.state != 16) {
            return;
        }
        Platform.writeInt(autoMode ? 1 : 0, 254449, 0);
        Platform.writeInt(savedRound, 254468, 0);
        Platform.writeInt(savedDealer, 254532, 0);
        Platform.writeInt(savedLevel, 254596, 0);
        Platform.writeInt(savedTurn, 254660, 0);
        Platform.writeInt(savedSeed, 254724, 0);
        Platform.writeInt(savedMode, 254785, 0);
        Platform.writeInt(savedBonus, 254804, 0);
        Platform.writeInt(money, 254868, 0);
        Platform.writeInt(bankrupt ? 1 : 0, 254929, 0);
        Platform.writeInt(rescueCount, 254948, 0);
        Platform.writeInt(streak, 255012, 0);
        Platform.writeInt(drawCount, 255076, 0);
        Platform.writeInt(optionEnabled ? 1 : 0, 255521, 0);
        Platform.commit();
    }

    public void saveSettings() {
        Platform.writeInt(2, 1, 0);
        Platform.writeInt(MainScreen.landscape ? 1 : 0, 254417, 0);
        Platform.commit();
    }

    public void toggleLayout() {
        MainScreen.landscape = !MainScreen.landscape;
        saveSettings();
    }

    private void drawResult(Graphics graphics) {
        Image labels = MainScreen.panelImages.getImage(29);
        Image digits = MainScreen.uiImages.getImage(15);
        drawBackground(graphics);
        drawPanel(graphics);
        int barHeight;
        if (Table.currentSeat == 1) {
            barHeight = MainScreen.screenHeight() - 16;
        } else {
            barHeight = MainScreen.screenHeight() - 1;
        }
        drawBottomBar(graphics, barHeight);
        int shiftX = MainScreen.landscape ? 41 : 0;
        int shiftY = MainScreen.landscape ? 60 : 0;
        drawResultTiles(graphics);
        MainScreen.drawRegion(labels, 13 + shiftX + (fanTotal > 999 ? -8 : 0), 5, 0, 204, 101, 17);
        drawNumber(digits, fanTotal, 57 + (fanTotal < 100 ? digits.getWidth() / 11 : 0) + shiftX + (fanTotal > 999 ? -8 : 0), 7,
                digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        MainScreen.drawRegion(labels, 83 + shiftX, 5, 0, 17, 101, 17);
        MainScreen.drawRegion(labels, 168 + shiftX, 5, 0, 51, 101, 17);
        drawNumber(digits, winCount, 201 + shiftX, 7, digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        updateResult();
        int footerY = MainScreen.landscape ? 142 : 265;
        MainScreen.drawRegion(labels, 45 + shiftX, footerY + shiftY, 0, 221, 101, 17);
        MainScreen.drawRegion(digits, 120 + shiftX, footerY + 2 + shiftY, digits.getWidth() / 11 * 10, 0,
                digits.getWidth() / 11, digits.getHeight());
        drawNumber(digits, money > 0 ? money : 0, 120 + digits.getWidth() / 11 + shiftX, footerY + 2 + shiftY,
                digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        int pageY = MainScreen.landscape ? 130 : 197;
        int lastIndex = yakuCount - 1;
        drawPageIndicator(graphics, 67, pageY, lastIndex / (MainScreen.landscape ? 5 : 8) + 1);
        graphics.setColor(11394815);
        int lineY = 0;
        for (int index = scorePage * (MainScreen.landscape ? 5 : 8);
                index < (scorePage + 1) * (MainScreen.landscape ? 5 : 8) && yakuList[index] >= 0; index++) {
            int yaku = yakuList[index];
            if (specialHand < 0 && players[Table.currentSeat].points <= 0 || index != 0) {
                graphics.drawString(texts.getText((yaku + 3 - 1) * 4), 8 + shiftX, 75 + lineY, 20);
                graphics.drawString("" + Table.fanTable[(yaku - 1) * 81], 140 + shiftX, 75 + lineY, 24);
            } else {
                boolean special = specialHand >= 0;
                graphics.drawString(special ? texts.getText(specialHand * 4) : "\u5929\u542c", 8 + shiftX, 75, 20);
                int fan = 0;
                if (special) {
                    switch (specialHand) {
                        case 0:
                            fan = 168;
                            break;
                        case 1:
                            fan = 158;
                            break;
                        case 2:
                            fan = 108;
                            break;
                        default:
                            break;
                    }
                } else {
                    fan = 32;
                }
                graphics.drawString("" + fan, 140 + shiftX, 75, 24);
            }
            graphics.drawString("x" + (tripleScore ? 3 : 1), 160 + shiftX, 75 + lineY, 24);
            graphics.drawString("\u756a", 180 + shiftX, 75 + lineY, 24);
            lineY += 24;
        }
        int promptX = MainScreen.landscape ? 12 : 110;
        drawPrompt(graphics, promptX, shiftY + (MainScreen.landscape ? 145 : 284 + (Table.currentSeat == 1 ? 0 : 8)));
        if (showTip) {
            drawNotice(graphics, MainScreen.screenHeight() / 2, 20);
        }
        if (showWarning) {
            drawNotice(graphics, MainScreen.screenHeight() / 2, 20);
        }
    }

    void drawDiscards(Graphics graphics) {
        if (MainScreen.landscape) {
            graphics.setColor(backgroundColor);
            int width = MainScreen.screenWidth();
            graphics.fillRect(0, 0, width, MainScreen.screenHeight());
            Image portrait = MainScreen.portraitImages.getImage(1 + (opponentIndex - 1) / 2);
            graphics.drawImage(portrait, 22 + 38, (320 - portrait.getHeight()) / 2 - 15, 20);
        } else {
            drawPortraitBackground(graphics);
        }
        drawTableFrame(graphics);
        int rowX = MainScreen.landscape ? 52 : 32;
        int rowY = MainScreen.landscape ? 1 : 11;
        int rowGap = MainScreen.landscape ? 60 : 70;
        int seat0Count = -1;
        int seat1Count = -1;
        int seat2Count = -1;
        int seat3Count = -1;
        int column = 0;
        Image icons = MainScreen.iconImages.getImage(5);
        int iconW = icons.getWidth() / 11;
        int iconH = icons.getHeight() - 12;
        MainScreen.drawRegion(icons, rowX - 37, rowY + 0 * rowGap, iconW * 8, 0, iconW, iconH);
        MainScreen.drawRegion(icons, rowX - 37, rowY + 1 * rowGap, iconW * opponentIndex, 0, iconW, iconH);
        MainScreen.drawRegion(icons, rowX - 37, rowY + 2 * rowGap, iconW * 9, 0, iconW, iconH);
        MainScreen.drawRegion(icons, rowX - 37, rowY + 3 * rowGap, iconW * 10, 0, iconW, iconH);
        selectFont(MainScreen.landscape ? (byte) 2 : (byte) 3);
        for (int n = 0; n < Table.discardCount; n++) {
            // the low nibble holds the seat that discarded the tile
            switch (Table.discardInfo[n] & 0xf) {
                case 0:
                    seat0Count++;
                    column = seat0Count;
                    rowY = (MainScreen.landscape ? 1 : 11) + 0 * rowGap;
                    break;
                case 1:
                    seat1Count++;
                    column = seat1Count;
                    rowY = (MainScreen.landscape ? 1 : 11) + 3 * rowGap;
                    break;
                case 2:
                    seat2Count++;
                    column = seat2Count;
                    rowY = (MainScreen.landscape ? 1 : 11) + 2 * rowGap;
                    break;
                case 3:
                    seat3Count++;
                    column = seat3Count;
                    rowY = (MainScreen.landscape ? 1 : 11) + 1 * rowGap;
                    break;
                default:
                    break;
            }
            // more than eleven tiles wrap onto a second line
            Table.drawTile(Table.discardTiles[n], rowX + (column > 10 ? column - 11 : column) * (Table.tileWidth - 1),
                    column > 10 ? rowY + Table.tileHeight : rowY);
            if (markedDiscards[n]) {
                MainScreen.drawRegion(MainScreen.uiImages.getImage(14),
                        rowX + (column > 10 ? column - 11 : column) * (Table.tileWidth - 1),
                        column > 10 ? rowY + (Table.tileHeight - 7) + Table.tileHeight : rowY + (Table.tileHeight - 7),
                        0, 0, Table.tileWidth, 7);
            }
        }
    }

    // Key codes: -7 right soft key, -6 left soft key, -5 and 53 fire, 35 '#'.
    public void handleResultInput() {
        if (quitPromptOpen) {
            if (promptState == 2) {
                handleQuitPrompt();
            }
            return;
        }
        if (confirmOpen) {
            if (dialogState == 2) {
                switch (this.host.readKey(Platform.keyState, true)) {
                    case -7:
                        dialogState = 1;
                        return;
                    default:
                        break;
                }
            }
            return;
        }
        if (promptState == 2) {
            if (exitMode == 2) {
                if (dialogClosed()) {
                    exitMode = 0;
                    dialogTimer = 0;
                    promptState = 0;
                }
                return;
            }
            if (playMode == 1 && bankrupt && money <= 0) {
                if (dialogClosed()) {
                    money = 10000;
                    exitMode = 0;
                    bankrupt = false;
                    dialogTimer = 0;
                    promptState = 0;
                }
                return;
            }
        }
        if (messageOpen && dialogState == 2) {
            updateMessage();
            switch (this.host.readKey(Platform.keyState, false)) {
                case -6:
                case -5:
                case 53:
                    Platform.playSound(this.host.clickSound);
                    dialogState = 1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (!dealing && !discarding && !claiming && !animating && !scoring) {
            if (MainScreen.stateStep == 20) {
                switch (this.host.readKey(Platform.keyState, true)) {
                    case -7:
                        Platform.playSound(this.host.clickSound);
                        saveProgress();
                        if (MainScreen.state == 6) {
                            changeState(0);
                            break;
                        }
                        if (gameOver) {
                            leaveGame();
                            break;
                        }
                        if (!quitPromptOpen) {
                            if (money > 0) {
                                quitPromptOpen = true;
                                break;
                            }
                            leaveGame();
                        }
                        break;
                    case -6:
                        if (inputLocked) {
                            return;
                        }
                        if (gameOver) {
                            Platform.playSound(this.host.clickSound);
                            confirmOpen = true;
                            break;
                        }
                        if (!nextLocked) {
                            Platform.playSound(this.host.clickSound);
                            rotateDealer();
                        }
                        break;
                    case -5:
                    case 53:
                        Platform.playSound(this.host.clickSound);
                        showDialog(307);
                        break;
                    case 35:
                        if (MainScreen.landscape) {
                            altView = !altView;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
