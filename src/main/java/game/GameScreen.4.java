package game;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    MainScreen host;
    private int screenGroup;
    static int screenId;
    public static int stateId;
    public static int frameCounter;
    public static int waitTicks;
    public static int menuIndex;
    public static int listOffset;
    public static int stageIndex;
    public static int panelSpread;
    public static int dialogSpread;
    public static int selectedRow;
    public static int selectedColumn;
    public static int pageIndex;
    public static int itemCount;
    public static int championWins;
    public static int totalScore = 0;
    int[][] tileGrid = new int[2][14];
    byte bannerPhase;
    // 0 = opening, 1 = closing, 2 = fully open
    byte dialogPhase;
    int rankPosition = -1;
    int shopScroll;
    int progressStage = 0;
    int pendingAction;
    int sectionIndex;
    int itemPosition;
    public static int volume;
    int albumIndex;
    int choiceCursor = 0;
    int titleIndex = 0;
    int learnedSkill = -1;
    byte unlockFlags = 1;
    int winStage = 0;
    boolean itemUnusable;
    boolean sectionScrolling;
    boolean hostScrolling;
    boolean itemSelected = false;
    boolean purchaseDone;
    boolean soldOut;
    boolean notEnoughMoney;
    boolean shopInvite;
    boolean bossUnlocked;
    boolean titleEarned;
    boolean spiritFull;
    boolean hasDebt;
    boolean gameOver;
    boolean noRanking;
    boolean rankingResult;
    boolean rankingShown;
    boolean roundActive;
    boolean confirmQuit;
    boolean rewardPending;
    public static boolean bigWin = false;
    public static boolean screenshotSaved = false;
    public static boolean albumFull = false;
    int curtainY;
    int[] sectionStarts = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};
    int scrollMode;
    public static final String[] TITLE_NAMES = {"小赌徒", "赌档无敌手", "赌场黑马", "雀神", "超时空雀神"};
    public static final String[] SKILL_NAMES = {"搓牌大法", "三步悔", "开门红"};

    public void advanceNextState() {
        waitTicks++;
        if (waitTicks > 20) {
            waitTicks = 0;
            bannerPhase = 1;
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
        switch (dialogPhase) {
            case 0:
                dialogSpread += 10;
                if (dialogSpread >= panelHeight - 2) {
                    dialogSpread = panelHeight - 2;
                    dialogPhase = 2;
                }
                break;
            case 1:
                dialogSpread -= 10;
                if (dialogSpread <= 0) {
                    dialogSpread = 0;
                    dialogPhase = 0;
                    screenshotSaved = false;
                    albumFull = false;
                    purchaseDone = false;
                    notEnoughMoney = false;
                    soldOut = false;
                    shopInvite = false;
                    bossUnlocked = false;
                    spiritFull = false;
                    hasDebt = false;
                    noRanking = false;
                    switch (screenGroup) {
                        case 0:
                            if (screenId == 106) {
                                if (winStage < 3) {
                                    titleEarned = false;
                                    activateSlot(0);
                                } else if (winStage == 3) {
                                    setScreen(100);
                                } else if (winStage == 6) {
                                    titleEarned = false;
                                    championWins++;
                                    bigWin = true;
                                    unlockFlags |= 32;
                                    progressStage = 5;
                                    rewardPending = false;
                                    if (championWins == 3) {
                                        GameCanvas.playSoundEffect(host.fanfareSound);
                                        curtainY = -MainScreen.screenHeight();
                                        MainScreen.animTick = 0;
                                    }
                                }
                                saveState();
                            }
                            break;
                        case 1:
                            setScreen(110);
                            break;
                        case 2:
                            switch (stateId) {
                                case 202:
                                    itemSelected = false;
                                    itemUnusable = false;
                                    break;
                                case 206:
                                    if (!MainScreen.isLarge) {
                                        listOffset = 0;
                                    }
                                    changeState(400);
                                    setScreen(121);
                                    break;
                                case 303:
                                    if (confirmQuit) {
                                        if (pendingAction == 0) {
                                            resetPlayState();
                                        }
                                        confirmQuit = false;
                                    }
                                    break;
                                case 305:
                                    if (gameOver) {
                                        gameOver = false;
                                    }
                                    if (rankingResult) {
                                        rankingResult = false;
                                        rankingShown = true;
                                    }
                                    if (confirmQuit) {
                                        if (pendingAction == 0) {
                                            resetPlayState();
                                        }
                                        confirmQuit = false;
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
                switch (screenGroup) {
                    case 0:
                        switch (screenId) {
                            case 100:
                                if (hasDebt) {
                                    graphics.drawString("还有命债在身，回", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("去打完再来吧！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 106:
                                if (titleEarned) {
                                    String label = new StringBuffer().append("获得 ").append(TITLE_NAMES[titleIndex]).append(" 称号").toString();
                                    graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (championWins == 1) {
                                    graphics.drawString("获得黄金麻将！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (championWins == 2) {
                                    graphics.drawString("“快闪开局”模式下", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("千术功能解锁！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                }
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 1:
                        switch (screenId) {
                            case 112:
                                if (purchaseDone) {
                                    graphics.drawString("购买成功！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (notEnoughMoney) {
                                    graphics.drawString("金钱不够！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (soldOut) {
                                    graphics.drawString("已售出！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 113:
                                String skill = SKILL_NAMES[learnedSkill];
                                String label = new StringBuffer().append("习得新千术: ").append(skill).toString();
                                graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 2:
                        switch (stateId) {
                            case 202:
                                if (itemUnusable) {
                                    graphics.drawString("当前无法使用！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 206:
                                advanceDialogState();
                                break;
                            case 303:
                                if (confirmQuit) {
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
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * choiceCursor);
                                }
                                break;
                            case 305:
                                if (shopInvite) {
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
                                } else if (spiritFull) {
                                    graphics.drawString("精神力高度集中，", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("精神力槽加满！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                } else if (gameOver) {
                                    graphics.drawString("钱已输光，游戏结束", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                } else if (rankingResult) {
                                    if (rankPosition == -1) {
                                        graphics.drawString("未入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    } else {
                                        graphics.drawString("恭喜进入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    }
                                    advanceDialogState();
                                } else if (confirmQuit) {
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
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * choiceCursor);
                                }
                                break;
                            case 307:
                                if (albumFull) {
                                    graphics.drawString("图册已满！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (screenshotSaved) {
                                    graphics.drawString("截图已保存至图册！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 501:
                                if (noRanking) {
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
            dialogPhase = 1;
        }
    }

    public void resetPlayState() {
        MainScreen.selection = 0;
        host.overlayState = 0;
        roundActive = false;
        rankingShown = false;
        host.setStateDelayed(2);
        resetIndices();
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
                switch (host.listTab) {
                    case 0:
                        value = host.firstListScroll;
                        break;
                    case 1:
                        value = host.secondListScroll;
                        break;
                }
                break;
        }
        switch (screenGroup) {
            case 1:
                value = shopScroll;
                break;
        }
        switch (stateId) {
            case 307:
                value = albumIndex;
                break;
        }
        if (hostScrolling) {
            value = host.scrollPosition;
        }
        if (sectionScrolling) {
            switch (scrollMode) {
                case 0:
                    value = sectionIndex;
                    break;
                case 1:
                    value = itemPosition - sectionStarts[sectionIndex];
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
