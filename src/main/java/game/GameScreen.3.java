package game;

import app.codec.SudokuSolver;
import app.engine.GameCanvas;
import app.engine.TextFile;
import app.image.SpriteDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public static int blinkCounter;
    public static int endPhase;
    int dialogTimer;
    int dialogFrame;

    public void drawSoftKeys(Graphics graphics) {
        Image image = MainScreen.menuSheet.getImage(17);
        int bottom = MainScreen.isLarge ? 225 : 305;
        int rightX = 288;
        int wideX = 260;
        int topY = 2;
        int landscapeY = 225;
        // left soft key
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 0, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 0, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 154, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 154, 28, 14);
                }
                break;
            case 111:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 140, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 140, 28, 14);
                }
                break;
            case 120:
                switch (screenId) {
                    case 400:
                        blinkCounter++;
                        blinkCounter %= 4;
                        if (MainScreen.isLarge) {
                            MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        } else {
                            MainScreen.drawClippedImage(image, 5, bottom, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 125:
                switch (screenId) {
                    case 303:
                        if (MainScreen.isLarge) {
                            MainScreen.drawClippedImage(image, wideX, topY, 0, 84, 56, 14);
                        } else {
                            MainScreen.drawClippedImage(image, 5, bottom, 0, 84, 56, 14);
                        }
                        break;
                    case 305:
                        if (!isBlocked2 && MainScreen.animTick > 0) {
                            if (!hasClaim && !autoPlay) {
                                if (!gameOver4) {
                                    if (MainScreen.isLarge) {
                                        MainScreen.drawClippedImage(image, wideX, topY + 34, 0, 84, 56, 14);
                                    } else {
                                        MainScreen.drawClippedImage(image, 5, bottom, 0, 84, 56, 14);
                                    }
                                }
                            } else {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, topY + 34, 0, 196, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, 5, bottom, 0, 196, 56, 14);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (SudokuSolver.variant == 1 && screenId == 300 && !activePile.endFound) {
                    graphics.setColor(14807686);
                    if (MainScreen.isLarge) {
                        graphics.fillTriangle(MainScreen.screenWidth() - 7, MainScreen.screenHeight(),
                                MainScreen.screenWidth() - 4, MainScreen.screenHeight() - 3,
                                MainScreen.screenWidth() - 1, MainScreen.screenHeight());
                    } else {
                        graphics.fillTriangle(1, MainScreen.screenHeight(), 4, MainScreen.screenHeight() - 3, 7,
                                MainScreen.screenHeight());
                    }
                }
                break;
            default:
                break;
        }
        // right soft key
        int rightKeyX = MainScreen.isLarge ? 288 : 208;
        int wideKeyX = MainScreen.isLarge ? 260 : 180;
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, topY + 12, 0, 42, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, rightKeyX, bottom, 0, 42, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (MainScreen.isLarge) {
                    if (menuState == 2) {
                        MainScreen.drawClippedImage(image, wideX, topY, 0, 70, 56, 14);
                    }
                } else {
                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                }
                break;
            case 125:
                switch (screenId) {
                    case 303:
                        if (MainScreen.state == 6) {
                            if (MainScreen.isLarge) {
                                MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 70, 56, 14);
                            } else {
                                MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                            }
                        } else {
                            if (MainScreen.isLarge) {
                                MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 98, 56, 14);
                            } else {
                                MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 98, 56, 14);
                            }
                        }
                        break;
                    case 305:
                        if (MainScreen.animTick > 0) {
                            if (MainScreen.state == 6) {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 70, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                                }
                            } else {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 98, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 98, 56, 14);
                                }
                            }
                        }
                        break;
                    case 307:
                        if (SudokuSolver.digitCount == 1) {
                            MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 112, 56, 14);
                        }
                        break;
                    case 310:
                        MainScreen.drawClippedImage(image, rightKeyX, bottom, 0, 42, 28, 14);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (currentState == 1 && menuState == 2) {
            Image digits = MainScreen.faceplateSheet.getImage(15);
            int digitWidth = digits.getWidth() / 11;
            int height = digits.getHeight();
            int moneyX = MainScreen.isLarge ? 70 : 45;
            // the eleventh glyph is the currency sign
            MainScreen.drawClippedImage(digits, moneyX + 31, bottom, digitWidth * 10, 0, digitWidth, height);
            drawNumber(digits, balance, moneyX + digitWidth + 31, bottom, digitWidth, height, digitWidth);
        }
    }

    public void drawPauseMenu(Graphics graphics) {
        int left = MainScreen.isLarge ? MainScreen.screenWidth() - 71 : 0;
        Image image = MainScreen.mapSheet.getImage(0);
        int menu = 0;
        switch (mode) {
            case 101:
                menu = 1;
                break;
            case 125:
                switch (screenId) {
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
        int top = MainScreen.screenHeight() - (38 + (rewardLimits[menu] - 2) * 16);
        graphics.drawImage(image, left, top + 1, 20);
        SpriteDrawer.drawRotatedImage(image, left, top + 19 + (rewardLimits[menu] - 2) * 16, 0, 0, 200, 19, 1);
        for (int row = 0; row < rewardLimits[menu] - 2; row++) {
            MainScreen.drawClippedImage(image, left, top + 19 + row * 16 + 1, 0, 19, 1000, 1000);
        }
        graphics.setColor(32459);
        graphics.fillRoundRect(4 + left, top + 16 * introTimer + 4, 64, 15, 4, 4);
        for (int row = 0; row < rewardLimits[menu]; row++) {
            if (positionTable[menu][row] > 9) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * (positionTable[menu][row] - 5), 1000, 16);
            } else {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * positionTable[menu][row], 1000, 16);
            }
            if (row == introTimer) {
                // sound and music entries show their on/off state
                switch (introTimer) {
                    case 1:
                        positionTable[menu][introTimer] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        positionTable[menu][introTimer] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                MainScreen.drawClippedImage(MainScreen.menuSheet.getImage(8), 18 + left, top + 16 * introTimer + 5, 0,
                        positionTable[menu][introTimer] * 13, 49, 13);
            } else {
                switch (row) {
                    case 1:
                        positionTable[menu][row] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        positionTable[menu][row] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                MainScreen.drawClippedImage(MainScreen.menuSheet.getImage(8), 18 + left, top + 16 * row + 5, 49,
                        positionTable[menu][row] * 13, 49, 13);
            }
        }
        paintClock(graphics, top + 1);
        if (helpShown) {
            drawDialog(graphics, MainScreen.screenHeight() / 2,
                    MainScreen.screenHeight() / 2 - MainScreen.menuSheet.getImage(20).getHeight(), (byte) 1);
            if (menuState == 2) {
                this.host.drawHelp(graphics);
            }
        }
        if (isWaiting) {
            drawDialog(graphics, MainScreen.screenHeight() / 2, 36, (byte) 0);
        }
        if (gameOver3) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 20);
        }
    }

    public void drawTextDialog(Graphics graphics, int y) {
        int offset = 0;
        for (int line = this.dragX; line < this.dragX + 2; line++) {
            if (line != bubble.lineCount) {
                graphics.drawString(bubble.getLine(line), 1, y - 18 - 1 + offset, 20);
                offset += 20;
            }
        }
        Image image = MainScreen.playerSheet.getImage(5);
        int iconX = MainScreen.isLarge ? 274 : 194;
        int iconY = MainScreen.isLarge ? 175 : 255;
        MainScreen.drawClippedImage(image, iconX + 4, iconY, 153, 0, 51, 63);
        int spinnerX = MainScreen.isLarge ? 269 : 189;
        Image panel = MainScreen.mapSheet.getImage(4);
        paintSpinner(graphics, spinnerX + 4, MainScreen.screenHeight() - 2 - panel.getHeight());
    }

    public void drawDialog(Graphics graphics, int y, int spacing, byte style) {
        switch (menuState) {
            case 0:
                if (animatePanel(graphics, y, spacing, (byte) 0, style)) {
                    menuState = 2;
                }
                difficulty = 0;
                break;
            case 1:
                if (animatePanel(graphics, y, spacing, (byte) 1, style)) {
                    menuState = 0;
                    helpShown = false;
                    isWaiting = false;
                    dragY = 0;
                    elapsed = 0;
                    dialogTimer = 0;
                    dialogFrame = 0;
                    gameOver2 = false;
                    isAwaitingInput = false;
                    switch (mode) {
                        case 102:
                            saveProgress();
                            switch (actionCount) {
                                case 0:
                                    this.host.setStateDelayed(2);
                                    resetIndices();
                                    MainScreen.selection = 0;
                                    this.host.listTop = 0;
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
                            if (bonusTier != 4) {
                                gotTitle = true;
                                coinCount++;
                            } else if (bonusTier == 4) {
                                gotTitle = false;
                                bonusTier++;
                                activateSlot(0);
                            }
                            saveProgress();
                            break;
                        case 110:
                            activateSlot(0);
                            break;
                        case 112:
                            setScreen(110);
                            break;
                        case 125:
                            switch (screenId) {
                                case 305:
                                    if (difficulty == 0) {
                                        canRetry = false;
                                        bonusLevel = 2;
                                        balance = 1000;
                                        loadLevelText(13);
                                        break;
                                    }
                                    addGoldNumDisplay(100);
                                    canRetry = true;
                                    bonusPool = level;
                                    bonusLevel = 1;
                                    endPhase = 2;
                                    bonusReady = true;
                                    subState = 0;
                                    GameCanvas.playSoundEffect(this.host.sndOk);
                                    break;
                                case 311:
                                    changeState(300);
                                    break;
                                case 321:
                                case 500:
                                case 501:
                                    switch (actionCount) {
                                        case -1:
                                            changeState(300);
                                            break;
                                        case 0:
                                            saveProgress();
                                            this.host.setStateDelayed(2);
                                            resetIndices();
                                            MainScreen.selection = 0;
                                            this.host.listTop = 0;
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
                                    syncScreenId();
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
                    switch (screenId) {
                        case 202:
                            if (completeFlag) {
                                completeFlag = false;
                                switch (choiceIndex) {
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
                            syncScreenId();
                            break;
                        case 402:
                            syncScreenId();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                animatePanel(graphics, y, spacing, (byte) 2, style);
                graphics.setColor(16777215);
                switch (currentState) {
                    case 0:
                        switch (mode) {
                            case 102:
                                graphics.drawString("\u81ea\u52a8\u4fdd\u5b58\u6210\u529f", MainScreen.screenWidth() / 2,
                                        y - 9, 17);
                                advanceNextState();
                                break;
                            case 103: {
                                String message = labelSource.getLine(level - 1);
                                graphics.drawString(message, MainScreen.screenWidth() / 2, y - 8, 17);
                                advanceNextState();
                                break;
                            }
                            case 104: {
                                String message = new StringBuffer().append(regionNames[(unlockLevel + 1) / 2])
                                        .append("\u5df2\u89e3\u9501").toString();
                                graphics.drawString(message, MainScreen.screenWidth() / 2, y - 8, 17);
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
                        switch (screenId) {
                            case 305:
                                if (gameOver2) {
                                    graphics.drawString("\u94b1\u5df2\u8f93\u5149\uff0c\u662f\u5426\u8d4c\u547d\uff1f",
                                            MainScreen.screenWidth() / 2, y - 27, 17);
                                    graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * difficulty);
                                }
                                break;
                            case 311:
                                graphics.drawString("\u4e0d\u518d\u5f39\u51fa\u542c\u724c\u6307\u4ee4",
                                        MainScreen.screenWidth() / 2, y - 27, 17);
                                graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                        y + 5 + spacing / 2 * difficulty);
                                break;
                            case 321:
                            case 500:
                            case 501:
                                if (isWaiting) {
                                    if (MainScreen.state == 9) {
                                        graphics.drawString("\u6e38\u620f\u4e0b\u6b21\u5c06\u91cd\u65b0",
                                                MainScreen.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u5f00\u5c40\uff0c\u65e0\u6cd5\u5ef6\u7eed",
                                                MainScreen.screenWidth() / 2, y - spacing / 2, 17);
                                    } else {
                                        graphics.drawString("\u5f53\u524d\u724c\u9635\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c",
                                                MainScreen.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u662f\u5426\u7ee7\u7eed\uff1f", MainScreen.screenWidth() / 2,
                                                y - spacing / 2, 17);
                                    }
                                    graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * difficulty);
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
