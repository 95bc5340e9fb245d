package game;

import app.codec.RoundInfo;
import app.codec.SudokuSolver;
import app.engine.GameCanvas;
import app.engine.TextFile;
import app.image.SpriteDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    GameApp app;
    private int dialogType;
    static int mode;
    public static int subState;
    public static int blinkCounter;
    public static int pendingState;
    public static int selectedTable;
    public static int levelIndex;
    public static int scoreDelta;
    public static int turnCounter;
    public static int playPhase;
    public static RoundInfo currentRound;
    int[][] valueTable = new int[2][14];
    // 0 = opening, 1 = closing, 2 = shown
    byte dialogPhase;
    byte subStep;
    int itemIndex = 0;
    int menuCursor = 0;
    int menuChoice;
    int textScroll;
    int scrollX;
    int scrollY;
    public static int pendingChoice;
    int betMode = 0;
    int confirmIndex = 0;
    int retryCount = 0;
    public boolean gambleLife;
    int savedIndex;
    int displayMoney = 1000;
    int unlockedLevel = 0;
    int actionCounter = 0;
    int tutorialStep = 0;
    boolean showDialog;
    boolean showConfirm;
    boolean pendingBranch = false;
    boolean keepTutorial;
    boolean outOfMoney;
    boolean gambleStarted;
    boolean showBanner;
    boolean winAvailable;
    boolean claimAvailable;
    boolean actionHidden;
    boolean textDone;
    boolean actionLocked;
    TextFile messages;
    TextFile dialogText;
    int dialogTimer;
    int dialogFrame;
    public static final String[] VENUE_NAMES = {"\u6e7e\u4ed4\u9ebb\u5c06\u5e97", "\u4e5d\u54e5\u8d4c\u6863",
            "\u6fb3\u95e8\u5927\u8d4c\u573a", "\u8c6a\u534e\u6e38\u8f6e", "\u91ce\u4e09\u5761"};
    public static final int[] MENU_SIZES = {6, 6, 7, 7};
    public static int[][] menuItems = {{0, 5, 6, 7, 3, 1, 4}, {0, 5, 6, 7, 3, 1, 4}, {0, 5, 6, 8, 7, 3, 1, 4},
            {0, 5, 6, 9, 7, 3, 1, 4}};

    public void drawSoftKeys(Graphics graphics) {
        Image image = GameApp.uiImages.getImage(17);
        int bottom = GameApp.landscape ? 225 : 305;
        int rightX = 288;
        int wideX = 260;
        int topY = 2;
        int landscapeY = 225;
        // left soft key
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (GameApp.landscape) {
                    GameApp.drawRegion(image, rightX, landscapeY, 0, 0, 28, 14);
                } else {
                    GameApp.drawRegion(image, 5, bottom, 0, 0, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (GameApp.landscape) {
                    GameApp.drawRegion(image, rightX, landscapeY, 0, 154, 28, 14);
                } else {
                    GameApp.drawRegion(image, 5, bottom, 0, 154, 28, 14);
                }
                break;
            case 111:
                if (GameApp.landscape) {
                    GameApp.drawRegion(image, rightX, landscapeY, 0, 140, 28, 14);
                } else {
                    GameApp.drawRegion(image, 5, bottom, 0, 140, 28, 14);
                }
                break;
            case 120:
                switch (subState) {
                    case 400:
                        blinkCounter++;
                        blinkCounter %= 4;
                        if (GameApp.landscape) {
                            GameApp.drawRegion(image, wideX, landscapeY, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        } else {
                            GameApp.drawRegion(image, 5, bottom, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 125:
                switch (subState) {
                    case 303:
                        if (GameApp.landscape) {
                            GameApp.drawRegion(image, wideX, topY, 0, 84, 56, 14);
                        } else {
                            GameApp.drawRegion(image, 5, bottom, 0, 84, 56, 14);
                        }
                        break;
                    case 305:
                        if (!actionLocked && GameApp.credits > 0) {
                            if (!claimAvailable && !winAvailable) {
                                if (!actionHidden) {
                                    if (GameApp.landscape) {
                                        GameApp.drawRegion(image, wideX, topY + 34, 0, 84, 56, 14);
                                    } else {
                                        GameApp.drawRegion(image, 5, bottom, 0, 84, 56, 14);
                                    }
                                }
                            } else {
                                if (GameApp.landscape) {
                                    GameApp.drawRegion(image, wideX, topY + 34, 0, 196, 56, 14);
                                } else {
                                    GameApp.drawRegion(image, 5, bottom, 0, 196, 56, 14);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (SudokuSolver.variant == 1 && subState == 300 && !currentRound.endFound) {
                    graphics.setColor(14807686);
                    if (GameApp.landscape) {
                        graphics.fillTriangle(GameApp.screenWidth() - 7, GameApp.screenHeight(),
                                GameApp.screenWidth() - 4, GameApp.screenHeight() - 3,
                                GameApp.screenWidth() - 1, GameApp.screenHeight());
                    } else {
                        graphics.fillTriangle(1, GameApp.screenHeight(), 4, GameApp.screenHeight() - 3, 7,
                                GameApp.screenHeight());
                    }
                }
                break;
            default:
                break;
        }
        // right soft key
        int rightKeyX = GameApp.landscape ? 288 : 208;
        int wideKeyX = GameApp.landscape ? 260 : 180;
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (GameApp.landscape) {
                    GameApp.drawRegion(image, rightX, topY + 12, 0, 42, 28, 14);
                } else {
                    GameApp.drawRegion(image, rightKeyX, bottom, 0, 42, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (GameApp.landscape) {
                    if (dialogPhase == 2) {
                        GameApp.drawRegion(image, wideX, topY, 0, 70, 56, 14);
                    }
                } else {
                    GameApp.drawRegion(image, wideKeyX, bottom, 0, 70, 56, 14);
                }
                break;
            case 125:
                switch (subState) {
                    case 303:
                        if (GameApp.stage == 6) {
                            if (GameApp.landscape) {
                                GameApp.drawRegion(image, wideX, landscapeY, 0, 70, 56, 14);
                            } else {
                                GameApp.drawRegion(image, wideKeyX, bottom, 0, 70, 56, 14);
                            }
                        } else {
                            if (GameApp.landscape) {
                                GameApp.drawRegion(image, wideX, landscapeY, 0, 98, 56, 14);
                            } else {
                                GameApp.drawRegion(image, wideKeyX, bottom, 0, 98, 56, 14);
                            }
                        }
                        break;
                    case 305:
                        if (GameApp.credits > 0) {
                            if (GameApp.stage == 6) {
                                if (GameApp.landscape) {
                                    GameApp.drawRegion(image, wideX, landscapeY, 0, 70, 56, 14);
                                } else {
                                    GameApp.drawRegion(image, wideKeyX, bottom, 0, 70, 56, 14);
                                }
                            } else {
                                if (GameApp.landscape) {
                                    GameApp.drawRegion(image, wideX, landscapeY, 0, 98, 56, 14);
                                } else {
                                    GameApp.drawRegion(image, wideKeyX, bottom, 0, 98, 56, 14);
                                }
                            }
                        }
                        break;
                    case 307:
                        if (SudokuSolver.digitCount == 1) {
                            GameApp.drawRegion(image, wideKeyX, bottom, 0, 112, 56, 14);
                        }
                        break;
                    case 310:
                        GameApp.drawRegion(image, rightKeyX, bottom, 0, 42, 28, 14);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (dialogType == 1 && dialogPhase == 2) {
            Image digits = GameApp.fontImages.getImage(15);
            int digitWidth = digits.getWidth() / 11;
            int height = digits.getHeight();
            int moneyX = GameApp.landscape ? 70 : 45;
            // the eleventh glyph is the currency sign
            GameApp.drawRegion(digits, moneyX + 31, bottom, digitWidth * 10, 0, digitWidth, height);
            drawNumber(digits, displayMoney, moneyX + digitWidth + 31, bottom, digitWidth, height, digitWidth);
        }
    }

    public void drawPauseMenu(Graphics graphics) {
        int left = GameApp.landscape ? GameApp.screenWidth() - 71 : 0;
        Image image = GameApp.panelImages.getImage(0);
        int menu = 0;
        switch (mode) {
            case 101:
                menu = 1;
                break;
            case 125:
                switch (subState) {
                    case 321:
                        menu = 2;
                        break;
                    case 500:
                        menu = 0;
                        break;
                    case 501:
                        menu = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        int top = GameApp.screenHeight() - (38 + (MENU_SIZES[menu] - 2) * 16);
        graphics.drawImage(image, left, top + 1, 20);
        SpriteDrawer.drawRotatedImage(image, left, top + 19 + (MENU_SIZES[menu] - 2) * 16, 0, 0, 200, 19, 1);
        for (int row = 0; row < MENU_SIZES[menu] - 2; row++) {
            GameApp.drawRegion(image, left, top + 19 + row * 16 + 1, 0, 19, 1000, 1000);
        }
        graphics.setColor(32459);
        graphics.fillRoundRect(4 + left, top + 16 * menuCursor + 4, 64, 15, 4, 4);
        for (int row = 0; row < MENU_SIZES[menu]; row++) {
            if (menuItems[menu][row] > 9) {
                GameApp.drawRegion(GameApp.fontImages.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * (menuItems[menu][row] - 5), 1000, 16);
            } else {
                GameApp.drawRegion(GameApp.fontImages.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * menuItems[menu][row], 1000, 16);
            }
            if (row == menuCursor) {
                // sound and music entries show their on/off state
                switch (menuCursor) {
                    case 1:
                        menuItems[menu][menuCursor] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        menuItems[menu][menuCursor] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                GameApp.drawRegion(GameApp.uiImages.getImage(8), 18 + left, top + 16 * menuCursor + 5, 0,
                        menuItems[menu][menuCursor] * 13, 49, 13);
            } else {
                switch (row) {
                    case 1:
                        menuItems[menu][row] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        menuItems[menu][row] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                GameApp.drawRegion(GameApp.uiImages.getImage(8), 18 + left, top + 16 * row + 5, 49,
                        menuItems[menu][row] * 13, 49, 13);
            }
        }
        drawMenuFooter(graphics, top + 1);
        if (showDialog) {
            drawDialog(graphics, GameApp.screenHeight() / 2,
                    GameApp.screenHeight() / 2 - GameApp.uiImages.getImage(20).getHeight(), (byte) 1);
            if (dialogPhase == 2) {
                this.app.drawOverlay(graphics);
            }
        }
        if (showConfirm) {
            drawDialog(graphics, GameApp.screenHeight() / 2, 36, (byte) 0);
        }
        if (showBanner) {
            animateDialog(graphics, GameApp.screenHeight() / 2, 20);
        }
    }

    public void drawTextDialog(Graphics graphics, int y) {
        int offset = 0;
        for (int line = this.textScroll; line < this.textScroll + 2; line++) {
            if (line != dialogText.lineCount) {
                graphics.drawString(dialogText.getLine(line), 1, y - 18 - 1 + offset, 20);
                offset += 20;
            }
        }
        Image image = GameApp.spriteImages.getImage(5);
        int iconX = GameApp.landscape ? 274 : 194;
        int iconY = GameApp.landscape ? 175 : 255;
        GameApp.drawRegion(image, iconX + 4, iconY, 153, 0, 51, 63);
        int spinnerX = GameApp.landscape ? 269 : 189;
        Image panel = GameApp.panelImages.getImage(4);
        paintSpinner(graphics, spinnerX + 4, GameApp.screenHeight() - 2 - panel.getHeight());
    }

    public void drawDialog(Graphics graphics, int y, int spacing, byte style) {
        switch (dialogPhase) {
            case 0:
                if (animatePanel(graphics, y, spacing, (byte) 0, style)) {
                    dialogPhase = 2;
                }
                confirmIndex = 0;
                break;
            case 1:
                if (animatePanel(graphics, y, spacing, (byte) 1, style)) {
                    dialogPhase = 0;
                    showDialog = false;
                    showConfirm = false;
                    scrollX = 0;
                    scrollY = 0;
                    dialogTimer = 0;
                    dialogFrame = 0;
                    outOfMoney = false;
                    textDone = false;
                    switch (mode) {
                        case 102:
                            saveState();
                            switch (menuChoice) {
                                case 0:
                                    this.app.changeMode(2);
                                    resetIndices();
                                    GameApp.idleTime = 0;
                                    this.app.pendingAction = 0;
                                    break;
                                case 1:
                                    GameCanvas.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 103:
                            activateSlot(2);
                            break;
                        case 104:
                            setScreen(100);
                            break;
                        case 105:
                            setScreen(100);
                            break;
                        case 106:
                            blinkCounter++;
                            if (tutorialStep != 4) {
                                keepTutorial = true;
                                retryCount++;
                            } else if (tutorialStep == 4) {
                                keepTutorial = false;
                                tutorialStep++;
                                activateSlot(0);
                            }
                            saveState();
                            break;
                        case 110:
                            activateSlot(0);
                            break;
                        case 112:
                            setScreen(110);
                            break;
                        case 125:
                            switch (subState) {
                                case 305:
                                    if (confirmIndex == 0) {
                                        gambleLife = false;
                                        betMode = 2;
                                        displayMoney = 1000;
                                        loadLevelText(13);
                                        break;
                                    }
                                    startDelay(100);
                                    gambleLife = true;
                                    savedIndex = itemIndex;
                                    betMode = 1;
                                    playPhase = 2;
                                    gambleStarted = true;
                                    subStep = 0;
                                    GameCanvas.playSoundEffect(this.app.clickSound);
                                    break;
                                case 311:
                                    changeState(300);
                                    break;
                                case 321:
                                case 500:
                                case 501:
                                    switch (menuChoice) {
                                        case -1:
                                            changeState(300);
                                            break;
                                        case 0:
                                            saveState();
                                            this.app.changeMode(2);
                                            resetIndices();
                                            GameApp.idleTime = 0;
                                            this.app.pendingAction = 0;
                                            break;
                                        case 1:
                                            GameCanvas.stop();
                                            break;
                                        case 2:
                                            activateSlot(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 324:
                                    returnToGame();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 126:
                            setScreen(120);
                            break;
                        default:
                            break;
                    }
                    switch (subState) {
                        case 202:
                            if (pendingBranch) {
                                pendingBranch = false;
                                switch (pendingChoice) {
                                    case 0:
                                        changeState(203);
                                        break;
                                    case 1:
                                        changeState(204);
                                        break;
                                    case 2:
                                        changeState(206);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            returnToGame();
                            break;
                        case 402:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                animatePanel(graphics, y, spacing, (byte) 2, style);
                graphics.setColor(16777215);
                switch (dialogType) {
                    case 0:
                        switch (mode) {
                            case 102:
                                graphics.drawString("\u81ea\u52a8\u4fdd\u5b58\u6210\u529f", GameApp.screenWidth() / 2,
                                        y - 9, 17);
                                advanceNextState();
                                break;
                            case 103: {
                                String message = messages.getLine(itemIndex - 1);
                                graphics.drawString(message, GameApp.screenWidth() / 2, y - 8, 17);
                                advanceNextState();
                                break;
                            }
                            case 104: {
                                String message = new StringBuffer().append(VENUE_NAMES[(unlockedLevel + 1) / 2])
                                        .append("\u5df2\u89e3\u9501").toString();
                                graphics.drawString(message, GameApp.screenWidth() / 2, y - 8, 17);
                                advanceNextState();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (mode) {
                            case 126:
                                drawTextDialog(graphics, y);
                                break;
                            default:
                                break;
                        }
                        switch (subState) {
                            case 305:
                                if (outOfMoney) {
                                    graphics.drawString("\u94b1\u5df2\u8f93\u5149\uff0c\u662f\u5426\u8d4c\u547d\uff1f",
                                            GameApp.screenWidth() / 2, y - 27, 17);
                                    graphics.drawString("\u5426", GameApp.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", GameApp.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, GameApp.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * confirmIndex);
                                }
                                break;
                            case 311:
                                graphics.drawString("\u4e0d\u518d\u5f39\u51fa\u542c\u724c\u6307\u4ee4",
                                        GameApp.screenWidth() / 2, y - 27, 17);
                                graphics.drawString("\u5426", GameApp.screenWidth() / 2, y, 17);
                                graphics.drawString("\u662f", GameApp.screenWidth() / 2, y + spacing / 2, 17);
                                drawArrowMarker(graphics, GameApp.screenWidth() / 2 - 18,
                                        y + 5 + spacing / 2 * confirmIndex);
                                break;
                            case 321:
                            case 500:
                            case 501:
                                if (showConfirm) {
                                    if (GameApp.stage == 9) {
                                        graphics.drawString("\u6e38\u620f\u4e0b\u6b21\u5c06\u91cd\u65b0",
                                                GameApp.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u5f00\u5c40\uff0c\u65e0\u6cd5\u5ef6\u7eed",
                                                GameApp.screenWidth() / 2, y - spacing / 2, 17);
                                    } else {
                                        graphics.drawString("\u5f53\u524d\u724c\u9635\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c",
                                                GameApp.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u662f\u5426\u7ee7\u7eed\uff1f", GameApp.screenWidth() / 2,
                                                y - spacing / 2, 17);
                                    }
                                    graphics.drawString("\u5426", GameApp.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", GameApp.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, GameApp.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * confirmIndex);
                                }
                                break;
                            case 324:
                                drawTextDialog(graphics, y);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
