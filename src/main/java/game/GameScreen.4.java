package game;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    public static int waitTicks;
    public static int panelSpread;
    public static int dialogSpread;
    boolean roundActive;

    public void advanceNextState() {
        waitTicks++;
        if (waitTicks > 20) {
            waitTicks = 0;
            menuState = 1;
        }
    }

    public boolean animatePanel(Graphics graphics, int y, int limit, byte direction, byte style) {
        graphics.setColor(0);
        int top = y - 2 - panelSpread;
        graphics.fillRect(0, top, MainScreen.screenWidth(), panelSpread + 2);
        graphics.fillRect(0, y, MainScreen.screenWidth(), panelSpread + 2);
        graphics.setColor(1189966);
        int upperLine = y - 1 - panelSpread;
        graphics.drawLine(0, upperLine, MainScreen.screenWidth(), y - 1 - panelSpread);
        int lowerLine = y + 1 + panelSpread;
        graphics.drawLine(0, lowerLine, MainScreen.screenWidth(), y + 1 + panelSpread);
        graphics.setColor(49391);
        int upperEdge = y - 2 - panelSpread;
        graphics.drawLine(0, upperEdge, MainScreen.screenWidth(), y - 2 - panelSpread);
        int lowerEdge = y + 2 + panelSpread;
        graphics.drawLine(0, lowerEdge, MainScreen.screenWidth(), y + 2 + panelSpread);
        if (y == MainScreen.screenHeight() / 2) {
            graphics.setColor(0);
            graphics.fillRect(0, MainScreen.screenHeight() / 2 - 2, MainScreen.screenWidth(), 4);
        }
        Image image = MainScreen.menuSheet.getImage(20);
        if (style == 2) {
            image = MainScreen.menuSheet.getImage(21);
        }

        int height = image.getHeight();
        int width = image.getWidth();
        switch (style) {
            case 1:
                graphics.setColor(6193);
                graphics.fillRect(0, y + 3 + panelSpread, MainScreen.screenWidth(), height);
                graphics.fillRect(0, y - 2 - panelSpread - height, MainScreen.screenWidth(), height);
                graphics.drawImage(image, 0, y + 2 + panelSpread, 20);
                GameCanvas.drawSpriteAligned(image, MainScreen.screenWidth() - width, y + 2 + panelSpread, 20);
                SpriteDrawer.drawImageWithMode(image, MainScreen.screenWidth() - width, y - 1 - panelSpread - height, 7);
                GameCanvas.drawSpriteAlignedMirror(image, 0, y - 1 - panelSpread - height, 20);
                break;
            case 2:
                graphics.drawImage(image, 0, y - 2 - panelSpread, 20);
                GameCanvas.drawSpriteAligned(image, MainScreen.screenWidth() - width, y - 2 - panelSpread, 20);
                GameCanvas.drawSpriteAlignedMirror(image, 0, y + 3 + panelSpread - height, 20);
                GameCanvas.drawSprite(image, MainScreen.screenWidth() - width, y + 3 + panelSpread - height, 3);
                break;
        }
        if (direction == 0) {
            panelSpread += 10;
        } else if (direction == 1) {
            panelSpread -= 10;
        }
        if (panelSpread >= limit - 2 && direction == 0) {
            panelSpread = limit - 2;
            return true;
        } else if (panelSpread <= 0 && direction == 1) {
            panelSpread = 0;
            return true;
        } else {
            return false;
        }
    }

    public boolean animateDialog(Graphics graphics, int y, int panelHeight) {
        graphics.setColor(0);
        int top = y - 2 - dialogSpread;
        graphics.fillRect(0, top, MainScreen.screenWidth(), dialogSpread + 2);
        graphics.fillRect(0, y, MainScreen.screenWidth(), dialogSpread + 2);
        graphics.setColor(1189966);
        int upperLine = y - 1 - dialogSpread;
        graphics.drawLine(0, upperLine, MainScreen.screenWidth(), y - 1 - dialogSpread);
        int lowerLine = y + 1 + dialogSpread;
        graphics.drawLine(0, lowerLine, MainScreen.screenWidth(), y + 1 + dialogSpread);
        graphics.setColor(49391);
        int upperEdge = y - 2 - dialogSpread;
        graphics.drawLine(0, upperEdge, MainScreen.screenWidth(), y - 2 - dialogSpread);
        int lowerEdge = y + 2 + dialogSpread;
        graphics.drawLine(0, lowerEdge, MainScreen.screenWidth(), y + 2 + dialogSpread);
        switch (subState) {
            case 0:
                dialogSpread += 10;
                if (dialogSpread >= panelHeight - 2) {
                    dialogSpread = panelHeight - 2;
                    subState = 2;
                }
                break;
            case 1:
                dialogSpread -= 10;
                if (dialogSpread <= 0) {
                    dialogSpread = 0;
                    subState = 0;
                    isBlocked = false;
                    albumFull = false;
                    buySuccess = false;
                    failFlag = false;
                    denyFlag = false;
                    isLocked = false;
                    bossUnlocked = false;
                    bonusReady = false;
                    hasPending = false;
                    gameOver3 = false;
                    switch (currentState) {
                        case 0:
                            if (mode == 106) {
                                if (bonusTier < 3) {
                                    gotTitle = false;
                                    activateSlot(0);
                                } else if (bonusTier == 3) {
                                    setScreen(100);
                                } else if (bonusTier == 6) {
                                    gotTitle = false;
                                    comboCount++;
                                    bigWin = true;
                                    flagBits |= 32;
                                    animFrame2 = 5;
                                    bonusFlag = false;
                                    if (comboCount == 3) {
                                        GameCanvas.playSoundEffect(host.sndIntro);
                                        curtainY = -MainScreen.screenHeight();
                                        MainScreen.animTick = 0;
                                    }
                                }
                                saveProgress();
                            }
                            break;
                        case 1:
                            setScreen(110);
                            break;
                        case 2:
                            switch (screenId) {
                                case 202:
                                    dialogOpen = false;
                                    exitFlag = false;
                                    break;
                                case 206:
                                    if (!MainScreen.isLarge) {
                                        scrollOffset = 0;
                                    }
                                    changeState(400);
                                    setScreen(121);
                                    break;
                                case 303:
                                    if (isConfirming) {
                                        if (actionCount == 0) {
                                            resetPlayState();
                                        }
                                        isConfirming = false;
                                    }
                                    break;
                                case 305:
                                    if (blinking) {
                                        blinking = false;
                                    }
                                    if (autoPlay) {
                                        autoPlay = false;
                                        isAwaitingInput = true;
                                    }
                                    if (isConfirming) {
                                        if (actionCount == 0) {
                                            resetPlayState();
                                        }
                                        isConfirming = false;
                                    }
                                    break;
                                case 501:
                                    leaveRankingScreen();
                                    break;
                            }
                            break;
                    }
                    return true;
                }
                break;
            case 2:
                graphics.setColor(16777215);
                int indent = MainScreen.isLarge ? 41 : 0;
                switch (currentState) {
                    case 0:
                        switch (mode) {
                            case 100:
                                if (hasPending) {
                                    graphics.drawString("还有命债在身，回", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("去打完再来吧！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 106:
                                if (gotTitle) {
                                    String label = new StringBuffer().append("获得 ").append(titleNames[coinCount]).append(" 称号").toString();
                                    graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (comboCount == 1) {
                                    graphics.drawString("获得黄金麻将！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (comboCount == 2) {
                                    graphics.drawString("“快闪开局”模式下", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("千术功能解锁！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                }
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 1:
                        switch (mode) {
                            case 112:
                                if (buySuccess) {
                                    graphics.drawString("购买成功！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (failFlag) {
                                    graphics.drawString("金钱不够！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (denyFlag) {
                                    graphics.drawString("已售出！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 113:
                                String skill = skillNames[lastWinIndex];
                                String label = new StringBuffer().append("习得新千术: ").append(skill).toString();
                                graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 2:
                        switch (screenId) {
                            case 202:
                                if (exitFlag) {
                                    graphics.drawString("当前无法使用！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 206:
                                advanceDialogState();
                                break;
                            case 303:
                                if (isConfirming) {
                                    switch (MainScreen.state) {
                                        case 9:
                                            graphics.drawString("游戏下次将重新", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("开局，无法延续", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                        case 19:
                                            graphics.drawString("当前牌阵将不被保存，", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("是否继续？", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                    }
                                    graphics.drawString("否", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("是", MainScreen.screenWidth() / 2, y + panelHeight / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * difficulty);
                                }
                                break;
                            case 305:
                                if (isLocked) {
                                    graphics.drawString("小子，好样的！抽", 25 + indent, y - 20, 20);
                                    graphics.drawString("空来店里找我一趟。", 25 + indent, y - 20 + 18 + 2, 20);
                                    Image image = MainScreen.playerSheet.getImage(5);
                                    int cellWidth = image.getWidth() / 5;
                                    int height = image.getHeight();
                                    MainScreen.drawClippedImage(image, MainScreen.screenWidth() - cellWidth, y + panelHeight - height, cellWidth * 3, 0, cellWidth, height);
                                    advanceDialogState();
                                } else if (bossUnlocked) {
                                    graphics.drawString("下一BOSS已解锁，返", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("回大地图进行挑战！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                } else if (bonusReady) {
                                    graphics.drawString("精神力高度集中，", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("精神力槽加满！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                } else if (blinking) {
                                    graphics.drawString("钱已输光，游戏结束", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                } else if (autoPlay) {
                                    if (lastResult == -1) {
                                        graphics.drawString("未入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    } else {
                                        graphics.drawString("恭喜进入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    }
                                    advanceDialogState();
                                } else if (isConfirming) {
                                    switch (MainScreen.state) {
                                        case 9:
                                            graphics.drawString("游戏下次将重新", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("开局，无法延续", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                        case 19:
                                            graphics.drawString("当前牌阵将不被保存，", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("是否继续？", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                    }
                                    graphics.drawString("否", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("是", MainScreen.screenWidth() / 2, y + panelHeight / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * difficulty);
                                }
                                break;
                            case 307:
                                if (albumFull) {
                                    graphics.drawString("图册已满！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (isBlocked) {
                                    graphics.drawString("截图已保存至图册！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 501:
                                if (gameOver3) {
                                    graphics.drawString("暂无排名！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                }
                                break;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    public void advanceDialogState() {
        waitTicks++;
        if (waitTicks > 20) {
            waitTicks = 0;
            subState = 1;
        }
    }

    public void resetPlayState() {
        MainScreen.selection = 0;
        host.listTop = 0;
        roundActive = false;
        isAwaitingInput = false;
        host.setStateDelayed(2);
        resetIndices();
    }

    // "暂无排名" closed: its flag is already cleared and the 501 pause menu is still the screen
    public void leaveRankingScreen() {
    }

    public void drawScrollBar(Graphics graphics, int y, int barHeight, int scale) {
        Image image = MainScreen.shopSheet.getImage(1);
        MainScreen.drawClippedImage(image, MainScreen.screenWidth() - image.getWidth() - 1, y, 0, 0, image.getWidth(), image.getHeight() / 2);
        MainScreen.drawClippedImage(image, MainScreen.screenWidth() - image.getWidth() - 1, y + barHeight - image.getHeight() / 2, 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2);

        graphics.setColor(4486114);
        graphics.drawRect(MainScreen.screenWidth() - image.getWidth() - 1 + 3, y + 2 + image.getHeight() / 2, 7, barHeight - 4 - image.getHeight());

        int divisor = scale == 0 ? 1 : scale;
        int value = 0;
        switch (MainScreen.state) {
            case 18:
                switch (host.shopMode) {
                    case 0:
                        value = host.shopRow;
                        break;
                    case 1:
                        value = host.shopPage;
                        break;
                }
                break;
        }
        switch (currentState) {
            case 1:
                value = focusIndex;
                break;
        }
        switch (screenId) {
            case 307:
                value = pageNumber;
                break;
        }
        if (helpShown) {
            value = host.listOffset;
        }
        if (active) {
            switch (activeRound) {
                case 0:
                    value = dragY;
                    break;
                case 1:
                    value = elapsed - groupStarts[dragY];
                    break;
                case 2:
                    value = 0;
                    break;
            }
        }

        graphics.setColor(15199739);
        graphics.fillRect(
            MainScreen.screenWidth() - image.getWidth() - 1 + 4,
            y + 3 + image.getHeight() / 2 + (barHeight - 4 - image.getHeight()) / divisor * value,
            6,
            (barHeight - 4 - image.getHeight()) / divisor
        );
    }
}
