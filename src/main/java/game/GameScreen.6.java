package game;

import app.engine.GameCanvas;
import app.engine.TextFile;
import app.image.SpriteDrawer;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    GameApp host;

    static int mode;
    public static int screenId;
    public static int animFrame4;
    public static int frameTick;
    public static int hintCount;
    public static int animCounter;
    public static int cursor;
    public static int clockBlinkPhase;
    public static int dropTimer;
    public static int bonusLevel2;
    public static int bonusTimer;
    public static int anim;
    public static int bannerStep;
    public static int dealerSeat;
    public static int comboCount;
    public static int scrollY;
    public static int cursorStep;
    public static int blinkTick;
    public static int animFrame;
    public static int animTick;
    Image[] arrowIcons = new Image[4];
    LzmaEncoder[] piles;
    public static LzmaEncoder activePile;
    public static int cursorIndex = 0;
    int[] levelScores = new int[15];
    int[] enemyX = new int[15];
    int[] enemyY = new int[15];
    int[][] slotGrid = new int[2][14];
    int[][] cloudY = new int[2][14];
    int[][] dustX = new int[2][14];
    int[][] dustY = new int[2][14];
    int[][] attackSlots = new int[4][2];
    int[] counts = new int[3];
    byte[] effectTypes = {1, 1, 1, 1};
    byte subState;
    int bufferA;
    int level = 0;
    int animFrame2 = 0;
    int drawCount;
    int cursorSlot;
    public static boolean dragging;
    TextFile textTable;
    int offsetX;
    int offsetY;
    boolean canMove;
    public static int lastCursorX;
    byte swapTile = 0;
    int curtainY;
    public int backColor = 0;
    byte[] lastPicks = new byte[4];
    int keyIndex;
    boolean canMove2 = true;
    public int flags;
    public int chosenCell;
    private long lastTick = -1L;
    public static final int[][] cursorPositions = {{226, 86}, {226, 147}, {67, 147}, {67, 86}};
    public static final int[][] dragPositions = {{191, 50}, {195, 257}, {30, 209}, {37, 32}};
    public static final int[][] leftSlots = {{119, 80}, {64, 77}, {66, 80}, {70, 81}, {65, 78}, {66, 78}, {65, 79}, {64, 79}};
    public static final int[][] tileSlots = {{111, 45}, {113, 88}, {62, 88}, {52, 43}, {42, 52}, {54, 47}, {56, 44}, {46, 37}, {49, 44}, {35, 43}};
    public static final int[] tileWidths = {50, 37, 37, 47, 62, 52, 47, 56, 53, 72};

    public static final int[][] discardPositions = {{190, 135}, {110, 224}, {32, 135}, {110, 62}};
    public static final int[][] meldPositions = {{215, 46}, {215, 116}, {-13, 116}, {-13, 46}};

    public static final int[][] cardPositions = {{209, 47}, {191, 274}, {24, 206}, {34, 26}};

    // Dialog for choosing a hand tile to swap with the selected tile, with the swap animation.
    public void drawSelectDialog(Graphics g) {
        int offx = GameApp.isLarge ? 70 : 40;
        int offy = GameApp.isLarge ? 15 : 30;

        GameApp.drawClippedImage(GameApp.cheatSheet.getImage(2), offx + 46, offy + 81, 0, GameApp.animTick / 1 * 71, 72, 71);
        GameApp.animTick++;
        if (GameApp.animTick / 1 > 6) {
            int x = 0;
            int x0 = 53;
            int y = GameApp.isLarge ? 204 : 287;
            int selx = GameApp.isLarge ? 50 : 30;
            int sely = 20;
            switch (bufferA) {
                case 1:
                    x += 18;
                    x0 += 18;
                    break;
                case 2:
                    x += 9;
                    x0 += 9;
                    break;
                default:
                    break;
            }
            drawTextWithOutline(g, "\u8bf7\u9009\u62e9\u6094\u724c", GameApp.screenWidth() / 2, 59 + offy, 17, 15717888, 0);
            loadFrameImages((byte) 3);
            for (int i = 0; i < 3 && counts[i] != -1; i++) {
                int offyc = 0;
                if (i == cursorSlot && !dragging) {
                    offyc = -6;
                }
                SudokuSolver.drawDigitMark(SudokuSolver.poolFlags[counts[i]], 53 + x + offx, offyc + 94 + offy);
                x += 18;
            }
            if (dragging) {
                addGauge(-10);
                if (GameApp.phase == 0) {
                    bonusTimer++;
                } else {
                    bonusTimer--;
                }
                int jj = bonusTimer / 1;
                if (GameApp.phase == 0) {
                    if (jj == 3) {
                        loadFrameImages((byte) 3);
                    } else {
                        loadFrameImages(GameApp.isLarge ? (byte) 3 : (byte) 2);
                    }
                    if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3) {
                        SudokuSolver.drawDigitMark(SudokuSolver.curByte, lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * bonusTimer / 7, y - 4 + (81 - y - 4 + sely) * bonusTimer / 7);
                    } else {
                        SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * bonusTimer / 7, y - 4 + (81 - y - 4 + sely) * bonusTimer / 7);
                    }
                    // the moving tile has arrived: exchange it with the chosen hand tile
                    if (bonusTimer == 7) {
                        swapTile = SudokuSolver.poolFlags[counts[cursorSlot]];
                        if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3) {
                            SudokuSolver.poolFlags[counts[cursorSlot]] = SudokuSolver.curByte;
                            SudokuSolver.curByte = swapTile;
                            SudokuSolver.curHigh = SudokuSolver.curByte >> 4;
                            SudokuSolver.curLow = (SudokuSolver.curByte & 0xF);
                        } else {
                            SudokuSolver.poolFlags[counts[cursorSlot]] = SudokuSolver.codeBuffer[cursorIndex];
                            SudokuSolver.codeBuffer[cursorIndex] = swapTile;
                        }
                        GameApp.phase = 1;
                    }
                } else {
                    if (!(SudokuSolver.curByte != -1 && cursorIndex == 13 - activePile.matchCount * 3)) {
                        if (bonusTimer == 0) {
                            activePile.state[SudokuSolver.poolFlags[counts[cursorSlot]] >> 4] = SudokuSolver.clearBit(activePile.state[SudokuSolver.poolFlags[counts[cursorSlot]] >> 4], SudokuSolver.poolFlags[counts[cursorSlot]]);
                            activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4] = SudokuSolver.setBit(activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4], SudokuSolver.codeBuffer[cursorIndex]);
                        }
                        if (bonusTimer == -4) {
                            dragging = false;
                            SudokuSolver.collectDigits(activePile.state);
                            for (int i = 0; i < 14 - activePile.matchCount * 3; i++) {
                                if (swapTile == SudokuSolver.codeBuffer[i]) {
                                    cursorIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    loadFrameImages(GameApp.isLarge ? (byte) 3 : (byte) 2);
                    if (bonusTimer > -4) {
                        if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3) {
                            SudokuSolver.drawDigitMark(SudokuSolver.curByte, lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        } else {
                            SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        }
                    }
                }
            } else {
                g.drawImage(GameApp.faceplateSheet.getImage(10), x0 + cursorSlot * 18 + 4 + offx, 120 + offy, 0x14);
            }
            if (bonusTimer == -4) {
                dragging = false;
            }
            if (bonusTimer < -3) {
                bonusTimer--;
                if (bonusTimer == -8) {
                    flags = 0;
                    bonusTimer = 0;
                    addGauge(-100);
                    boolean canHu = false;
                    lastTick = -1L;
                    canMove2 = true;
                    activePile.actionState = 1;
                    if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3) {
                        canHu = true;
                    }
                    byte swapTile2 = canHu ? SudokuSolver.curByte : SudokuSolver.codeBuffer[cursorIndex];
                    if (canHu) {
                        SudokuSolver.solve(activePile.state, swapTile2, 31);
                    } else {
                        long[] us = new long[4];
                        for (int i = 0; i < 4; i++) {
                            us[i] = activePile.state[i];
                        }
                        us[swapTile2 >> 4] = SudokuSolver.clearBit(us[swapTile2 >> 4], swapTile2);
                        SudokuSolver.solve(us, swapTile2, 31);
                    }
                    if (SudokuSolver.solveMethod != 0) {//是可以胡的，进入可胡阶段
                        if (SudokuSolver.curByte <= 0) {
                            canMove = true;
                        }
                        flags |= 0x8;
                        chosenCell = SudokuSolver.curByte;
                        changeState(0x12d);
                    } else {
                        changeState(0x12c);
                    }
                }
            }
        }
    }

    public void handleInput3() {
        if (GameApp.animTick / 1 < 7) {
            return;
        }
        int key = host.remapKey(GameCanvas.lastKeyState, false);
        switch (key) {
            case -6:
            case -5:
            case '5':
                if (!dragging) {
                    dragging = true;
                    GameCanvas.playSoundEffect(host.selectSound);
                }
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.moveSound);
                cursorSlot = GameCanvas.wrapNext(cursorSlot, bufferA, true);
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.moveSound);
                cursorSlot = GameCanvas.wrapPrev(cursorSlot, bufferA, true);
                break;
            default:
                break;
        }
    }

    // Returns true once the scrolling curtain has started to move down.
    public boolean drawCurtain(Graphics g) {
        Image title = GameApp.cheatSheet.getImage(6);
        Image grid = GameApp.cheatSheet.getImage(7);

        int w = title.getWidth();
        int h = title.getHeight() / 6;
        grid.getWidth();
        int bh = grid.getHeight();
        if (GameApp.animTick / 2 < 6) {
            GameApp.drawClippedImage(title, (GameApp.screenWidth() - w) / 2 + (GameApp.isLarge ? -10 : 0), (GameApp.screenHeight() - h) / 2, 0, h * (GameApp.animTick / 2), w, h);
        }
        if (GameApp.animTick / 2 > 3) {
            curtainY += (bh / 2);

            for (int i = 0; i < GameApp.screenHeight() / bh + 1; i++) {
                if (i % 2 == 0) {
                    if (GameApp.animTick % 2 == 1) {
                        g.drawImage(grid, 0, i * bh + curtainY, 0x14);
                    } else {
                        GameCanvas.drawSpriteAlignedMirror(grid, 0, i * bh + curtainY, 0x14);
                    }
                } else {
                    GameCanvas.drawSpriteAlignedMirror(grid, 0, i * bh + curtainY, 0x14);
                }
            }
        }
        GameApp.animTick++;
        if (curtainY > 0) {
            return true;
        }
        return false;
    }

    public void drawWinMessage(Graphics g) {
        addGauge(-10);
        if (drawCurtain(g)) {
            animateDialog(g, GameApp.screenHeight() / 2, 20);
            if (subState == 2) {
                g.setColor(14807686);
                String s = "\u5c06\u83b7\u5f97 " + (keyIndex > 2 ? textTable.getLine(keyIndex * 4 + 0) : "\u5929\u542c") + " \u724c\u578b";
                g.drawString(s, GameApp.screenWidth() / 2, (GameApp.screenHeight() / 2 - 9), 0x11);
                addGauge(-100);
            }
        }
    }

    // Tiles one background image four times, mirrored to fill the screen.
    public void drawBackground(Graphics g) {
        Image back2 = GameApp.buildSheet.getImage(0);
        int offx = 0;
        int offy = 0;
        int w = back2.getWidth();
        int h = back2.getHeight();
        g.drawImage(back2, offx, offy, 0x14);
        GameCanvas.drawSpriteAligned(back2, offx + w, offy, 0x14);
        GameCanvas.drawSpriteAlignedMirror(back2, offx, offy + h, 0x14);
        GameCanvas.drawSprite(back2, offx + w, offy + h, 3);
    }

    public void drawTable2(Graphics g) {
        switch (level) {
            case 1:
            case 2:
                backColor = 0x37270f;
                break;
            case 3:
            case 4:
                backColor = 0x681300;
                break;
            case 5:
            case 6:
                backColor = 0x4f5a;
                break;
            case 7:
                backColor = 0x7b2a0b;
                break;
            default:
                break;
        }
        if (GameApp.isLarge) {
            g.setColor(backColor);
            g.fillRect(0, 0, GameApp.screenWidth(), GameApp.screenHeight());
            Image back2 = GameApp.buildSheet.getImage(1 + (level - 1) / 2);
            g.drawImage(back2, 22 + 38, (320 - back2.getHeight()) / 2 - 15, 0x14);
        } else {
            drawBackground(g);
        }
    }

    public void drawFixedTile(Graphics g, int n) {
        GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, 0, 0, tileWidths[n], 1000);
    }

    public void drawSpinningTile(Graphics g, int n) {
        GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * (hintCount + 1), 0, tileWidths[n], 1000);
        animCounter++;
        // every fourth call: advance the frame and scatter the sparks again
        if (animCounter > 3) {
            animCounter = 0;
            hintCount++;
            hintCount = hintCount % 3;

            for (int i = 0; i < 15; i++) {
                levelScores[i] = GameCanvas.randomInt(11, 13);
                enemyX[i] = GameCanvas.randomInt(91, 115);
                enemyY[i] = GameCanvas.randomInt(90, 106);
            }
        }
    }

    public void drawTopButtons(Graphics g) {
        Image b = GameApp.faceplateSheet.getImage(22);
        if (piles[0].flagged) {
            GameCanvas.drawSpriteAligned(b, 108 + offsetX, 75 + offsetY, 0x14);
        }
        if (activePile.declared || activePile.actionState < 0) {
            g.drawImage(b, 109 + offsetX, 122 + offsetY, 0x14);
        }
        if (piles[2].flagged) {
            GameCanvas.drawSpriteAligned(b, 92 + offsetX, 123 + offsetY, 0x14);
        }
        if (piles[3].flagged) {
            g.drawImage(b, 92 + offsetX, 74 + offsetY, 0x14);
        }
    }

    public void drawCardBacks(Graphics g) {
        if (screenId == 305 || screenId == 303) {
            return;
        }
        Image back = GameApp.faceplateSheet.getImage(21);
        if (GameApp.isLarge) {
            if (activePile.declared || activePile.actionState < 0) {
                g.drawImage(back, 226, 196, 0x14);
            }
        } else {
            if (activePile.actionState < 0) {
                g.drawImage(back, cardPositions[1][0], cardPositions[1][1], 0x14);
            }
            for (int i = 0; i < 4; i++) {
                if (piles[i].flagged) {
                    if (i % 2 == 1) {
                        g.drawImage(back, cardPositions[i][0], cardPositions[i][1], 0x14);
                    } else {
                        GameCanvas.drawSprite(back, cardPositions[i][0], cardPositions[i][1], 5);
                    }
                }
            }
        }
    }

    public void drawPlayerArea(Graphics g) {
        if (GameApp.isLarge) {
            g.drawImage(GameApp.buildSheet.getImage(5), 43 + offsetX, 59 + offsetY, 0x14);
            Image bUp = GameApp.buildSheet.getImage(5);
            GameCanvas.drawSpriteAligned(bUp, 126 + offsetX, 57 + offsetY, 0x14);
            drawFrameSlots();

            int xdl = 42 + offsetX;
            int ydl = 71 + offsetY;
            g.drawImage(GameApp.buildSheet.getImage(7), xdl, ydl, 0x14);
            drawTopButtons(g);

            if (effectTypes[0] == 1) {
                drawSparks(g);
            }
            drawClouds(g);
            drawPlacedSparks();
            drawSlots2(g);
            GameCanvas.drawSpriteAligned(GameApp.buildSheet.getImage(6), 50 + offsetX, 105 + offsetY, 0x14);
            g.drawImage(GameApp.buildSheet.getImage(6), 119 + offsetX, 105 + offsetY, 0x14);
        }
        drawPendingTiles(g);
    }

    public void drawPendingTiles(Graphics g) {
        switch (screenId) {
            case 203:
            case 204:
            case 305:
            case 307:
                return;
            default:
                break;
        }
        loadFrameImages((byte) 2);
        for (int i = 0; i < 4; i++) {
            if (lastPicks[i] != 0) {
                byte b = lastPicks[i];
                SudokuSolver.drawDigitAt(b, (GameApp.isLarge ? meldPositions[i][0] : discardPositions[i][0]) + offsetX, (GameApp.isLarge ? meldPositions[i][1] : discardPositions[i][1]) + offsetY);
            }
        }
    }

    public void drawSlots2(Graphics g) {
        for (int i = 0; i < 4; i++) {
            int index = i;
            if (level > 1 && i == 3) {
                index = i + level - 1;
            }
            switch (effectTypes[i]) {
                case 0:
                    drawFixedTile(g, index);
                    break;
                case 1:
                    drawSpinningTile(g, index);
                    break;
                case 3:
                    drawFlatTile(g, index);
                    break;
                case 4:
                    drawStackedTile(g, index);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    drawAnimatedTile(g, index);
                    break;
                default:
                    break;
            }
        }
    }

    public void drawFrameSlots() {
        GameApp.drawClippedImage(arrowIcons[0], leftSlots[0][0] + offsetX, leftSlots[0][1] + offsetY, tileWidths[0] * 14, 0, tileWidths[0], 1000);
        GameApp.drawClippedImage(arrowIcons[3], leftSlots[1 + level - 1][0] + offsetX, leftSlots[1 + level - 1][1] + offsetY, tileWidths[3 + level - 1] * 14, 0, tileWidths[3 + level - 1], 1000);
    }

    public void drawSparks(Graphics g) {
        for (int i = 0; i < 15; i++) {
            GameApp.drawClippedImage(GameApp.mjSheet.getImage(levelScores[i]), enemyX[i] + offsetX, enemyY[i] + offsetY, 0, 4 * animFrame2, 4, 4);
        }
    }

    public void drawClouds(Graphics g) {
        for (int i = 0; i < cursor; i++) {
            GameApp.drawClippedImage(GameApp.mjSheet.getImage(14), slotGrid[0][i] + offsetX, slotGrid[1][i] + offsetY, 0, 5 * animFrame2, 4, 5);
            GameApp.drawClippedImage(GameApp.mjSheet.getImage(15), cloudY[0][i] + offsetX, cloudY[1][i] + offsetY, 0, 5 * animFrame2, 4, 5);
            SpriteDrawer.drawRotatedImage(GameApp.mjSheet.getImage(15), dustY[0][i] + offsetX, dustY[1][i] + offsetY, 0, 5 * animFrame2, 4, 5, 2);
            SpriteDrawer.drawRotatedImage(GameApp.mjSheet.getImage(14), dustX[0][i] + offsetX, dustX[1][i] + offsetY, 0, 5 * animFrame2, 4, 5, 2);
        }
    }

    public void drawPlacedSparks() {
        if (drawCount != -1) {
            for (int i = 0; i <= drawCount; i++) {
                GameApp.drawClippedImage(GameApp.mjSheet.getImage(levelScores[i]), enemyX[i] + offsetX, enemyY[i] + offsetY, 0, 4 * animFrame2, 4, 4);
            }
        }
    }

    public void drawStackedTile(Graphics g, int n) {
        if (effectTypes[n > 3 ? 3 : n] == 4) {
            GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * 4, 0, tileWidths[n],
                    1000);
            setSlot(n, (byte) 0);
            drawCount++;
            if (drawCount > 14) {
                drawCount = 14;
            }
        }
    }

    public void drawAnimatedTile(Graphics g, int n) {
        switch (effectTypes[n > 3 ? 3 : n]) {
            case 6:
                GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 6), 0,
                        tileWidths[n], 1000);
                break;
            case 7:
                GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 8), 0,
                        tileWidths[n], 1000);
                break;
            case 8:
                GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 10), 0,
                        tileWidths[n], 1000);
                break;
            case 9:
                GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 12), 0,
                        tileWidths[n], 1000);
                break;
            default:
                break;
        }
        // [0] counts ticks, [1] counts frames; after five frames the slot is reset
        attackSlots[n > 3 ? 3 : n][0]++;
        if (attackSlots[n > 3 ? 3 : n][0] > 1) {
            attackSlots[n > 3 ? 3 : n][0] = 0;
            attackSlots[n > 3 ? 3 : n][1]++;
            if (attackSlots[n > 3 ? 3 : n][1] > 4) {
                attackSlots[n > 3 ? 3 : n][1] = 0;
                setSlot(n, (byte) 0);
            }
        }
    }

    public void drawFlatTile(Graphics g, int n) {
        int ry = 5;
        GameApp.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY,
                tileWidths[n] * ry, 0, tileWidths[n], 1000);
    }

    public void drawCursor(Graphics g) {
        if (screenId == 305) {
            return;
        }
        if (GameApp.isLarge) {
            GameApp.drawClippedImage(GameApp.faceplateSheet.getImage(16),
                    cursorPositions[SudokuSolver.rotation][0], cursorPositions[SudokuSolver.rotation][1], 17 * 4, 0, 17, 17);
        } else if (mode == 125) {
            GameApp.drawClippedImage(GameApp.faceplateSheet.getImage(16),
                    dragPositions[SudokuSolver.rotation][0], dragPositions[SudokuSolver.rotation][1], 17 * 4, 0, 17, 17);
        }
    }
}
