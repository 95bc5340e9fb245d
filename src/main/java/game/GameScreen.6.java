package game;

import app.engine.GameCanvas;
import app.engine.TextFile;
import app.image.SpriteDrawer;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    // Dialog for choosing a hand tile to swap with the selected tile, with the swap animation.
    public void drawSelectDialog(Graphics g) {
        int offx = MainScreen.isLarge ? 70 : 40;
        int offy = MainScreen.isLarge ? 15 : 30;

        MainScreen.drawClippedImage(MainScreen.cheatSheet.getImage(2), offx + 46, offy + 81, 0, MainScreen.animTick / 1 * 71, 72, 71);
        MainScreen.animTick++;
        if (MainScreen.animTick / 1 > 6) {
            int x = 0;
            int x0 = 53;
            int y = MainScreen.isLarge ? 204 : 287;
            int selx = MainScreen.isLarge ? 50 : 30;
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
            drawOutlinedText(g, "\u8bf7\u9009\u62e9\u6094\u724c", MainScreen.screenWidth() / 2, 59 + offy, 17, 15717888, 0);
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
                addGoldNumDisplay(-10);
                if (MainScreen.phase == 0) {
                    bonusTimer++;
                } else {
                    bonusTimer--;
                }
                int jj = bonusTimer / 1;
                if (MainScreen.phase == 0) {
                    if (jj == 3) {
                        loadFrameImages((byte) 3);
                    } else {
                        loadFrameImages(MainScreen.isLarge ? (byte) 3 : (byte) 2);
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
                        MainScreen.phase = 1;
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
                    loadFrameImages(MainScreen.isLarge ? (byte) 3 : (byte) 2);
                    if (bonusTimer > -4) {
                        if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3) {
                            SudokuSolver.drawDigitMark(SudokuSolver.curByte, lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        } else {
                            SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        }
                    }
                }
            } else {
                g.drawImage(MainScreen.faceplateSheet.getImage(10), x0 + cursorSlot * 18 + 4 + offx, 120 + offy, 0x14);
            }
            if (bonusTimer == -4) {
                dragging = false;
            }
            if (bonusTimer < -3) {
                bonusTimer--;
                if (bonusTimer == -8) {
                    flags = 0;
                    bonusTimer = 0;
                    addGoldNumDisplay(-100);
                    boolean canHu = false;
                    lastTick = -1L;
                    canMove2 = true;
                    activePile.mode = 1;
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
        if (MainScreen.animTick / 1 < 7) {
            return;
        }
        int key = host.remapKey(GameCanvas.lastKeyState, false);
        switch (key) {
            case -6:
            case -5:
            case '5':
                if (!dragging) {
                    dragging = true;
                    GameCanvas.playSoundEffect(host.sndOk);
                }
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorSlot = GameCanvas.wrapNext(cursorSlot, bufferA, true);
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorSlot = GameCanvas.wrapPrev(cursorSlot, bufferA, true);
                break;
            default:
                break;
        }
    }

    // Returns true once the scrolling curtain has started to move down.
    public boolean drawCurtain(Graphics g) {
        Image title = MainScreen.cheatSheet.getImage(6);
        Image grid = MainScreen.cheatSheet.getImage(7);

        int w = title.getWidth();
        int h = title.getHeight() / 6;
        grid.getWidth();
        int bh = grid.getHeight();
        if (MainScreen.animTick / 2 < 6) {
            MainScreen.drawClippedImage(title, (MainScreen.screenWidth() - w) / 2 + (MainScreen.isLarge ? -10 : 0), (MainScreen.screenHeight() - h) / 2, 0, h * (MainScreen.animTick / 2), w, h);
        }
        if (MainScreen.animTick / 2 > 3) {
            curtainY += (bh / 2);

            for (int i = 0; i < MainScreen.screenHeight() / bh + 1; i++) {
                if (i % 2 == 0) {
                    if (MainScreen.animTick % 2 == 1) {
                        g.drawImage(grid, 0, i * bh + curtainY, 0x14);
                    } else {
                        GameCanvas.drawSpriteAlignedMirror(grid, 0, i * bh + curtainY, 0x14);
                    }
                } else {
                    GameCanvas.drawSpriteAlignedMirror(grid, 0, i * bh + curtainY, 0x14);
                }
            }
        }
        MainScreen.animTick++;
        if (curtainY > 0) {
            return true;
        }
        return false;
    }

    public void drawWinMessage(Graphics g) {
        addGoldNumDisplay(-10);
        if (drawCurtain(g)) {
            animateDialog(g, MainScreen.screenHeight() / 2, 20);
            if (subState == 2) {
                g.setColor(14807686);
                String s = "\u5c06\u83b7\u5f97 " + (keyIndex > 2 ? textTable.getLine(keyIndex * 4 + 0) : "\u5929\u542c") + " \u724c\u578b";
                g.drawString(s, MainScreen.screenWidth() / 2, (MainScreen.screenHeight() / 2 - 9), 0x11);
                addGoldNumDisplay(-100);
            }
        }
    }

    // Tiles one background image four times, mirrored to fill the screen.
    public void drawBackground(Graphics g) {
        Image back2 = MainScreen.buildSheet.getImage(0);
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
        if (MainScreen.isLarge) {
            g.setColor(backColor);
            g.fillRect(0, 0, MainScreen.screenWidth(), MainScreen.screenHeight());
            Image back2 = MainScreen.buildSheet.getImage(1 + (level - 1) / 2);
            g.drawImage(back2, 22 + 38, (320 - back2.getHeight()) / 2 - 15, 0x14);
        } else {
            drawBackground(g);
        }
    }

    public void drawFixedTile(Graphics g, int n) {
        MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, 0, 0, tileWidths[n], 1000);
    }

    public void drawSpinningTile(Graphics g, int n) {
        MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * (hintCount + 1), 0, tileWidths[n], 1000);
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
        Image b = MainScreen.faceplateSheet.getImage(22);
        if (piles[0].flag) {
            GameCanvas.drawSpriteAligned(b, 108 + offsetX, 75 + offsetY, 0x14);
        }
        if (activePile.endFound || activePile.mode < 0) {
            g.drawImage(b, 109 + offsetX, 122 + offsetY, 0x14);
        }
        if (piles[2].flag) {
            GameCanvas.drawSpriteAligned(b, 92 + offsetX, 123 + offsetY, 0x14);
        }
        if (piles[3].flag) {
            g.drawImage(b, 92 + offsetX, 74 + offsetY, 0x14);
        }
    }

    public void drawCardBacks(Graphics g) {
        if (screenId == 305 || screenId == 303) {
            return;
        }
        Image back = MainScreen.faceplateSheet.getImage(21);
        if (MainScreen.isLarge) {
            if (activePile.endFound || activePile.mode < 0) {
                g.drawImage(back, 226, 196, 0x14);
            }
        } else {
            if (activePile.mode < 0) {
                g.drawImage(back, cardPositions[1][0], cardPositions[1][1], 0x14);
            }
            for (int i = 0; i < 4; i++) {
                if (piles[i].flag) {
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
        if (MainScreen.isLarge) {
            g.drawImage(MainScreen.buildSheet.getImage(5), 43 + offsetX, 59 + offsetY, 0x14);
            Image bUp = MainScreen.buildSheet.getImage(5);
            GameCanvas.drawSpriteAligned(bUp, 126 + offsetX, 57 + offsetY, 0x14);
            drawFrameSlots();

            int xdl = 42 + offsetX;
            int ydl = 71 + offsetY;
            g.drawImage(MainScreen.buildSheet.getImage(7), xdl, ydl, 0x14);
            drawTopButtons(g);

            if (effectTypes[0] == 1) {
                drawSparks(g);
            }
            drawClouds(g);
            drawPlacedSparks();
            drawSlots2(g);
            GameCanvas.drawSpriteAligned(MainScreen.buildSheet.getImage(6), 50 + offsetX, 105 + offsetY, 0x14);
            g.drawImage(MainScreen.buildSheet.getImage(6), 119 + offsetX, 105 + offsetY, 0x14);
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
                SudokuSolver.drawDigit(b, (MainScreen.isLarge ? meldPositions[i][0] : discardPositions[i][0]) + offsetX, (MainScreen.isLarge ? meldPositions[i][1] : discardPositions[i][1]) + offsetY);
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
        MainScreen.drawClippedImage(arrowIcons[0], leftSlots[0][0] + offsetX, leftSlots[0][1] + offsetY, tileWidths[0] * 14, 0, tileWidths[0], 1000);
        MainScreen.drawClippedImage(arrowIcons[3], leftSlots[1 + level - 1][0] + offsetX, leftSlots[1 + level - 1][1] + offsetY, tileWidths[3 + level - 1] * 14, 0, tileWidths[3 + level - 1], 1000);
    }

    public void drawSparks(Graphics g) {
        for (int i = 0; i < 15; i++) {
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(levelScores[i]), enemyX[i] + offsetX, enemyY[i] + offsetY, 0, 4 * animFrame2, 4, 4);
        }
    }

    public void drawClouds(Graphics g) {
        for (int i = 0; i < cursor; i++) {
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(14), slotGrid[0][i] + offsetX, slotGrid[1][i] + offsetY, 0, 5 * animFrame2, 4, 5);
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(15), cloudY[0][i] + offsetX, cloudY[1][i] + offsetY, 0, 5 * animFrame2, 4, 5);
            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(15), stackGrid[0][i] + offsetX, stackGrid[1][i] + offsetY, 0, 5 * animFrame2, 4, 5, 2);
            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(14), dustX[0][i] + offsetX, dustX[1][i] + offsetY, 0, 5 * animFrame2, 4, 5, 2);
        }
    }

    public void drawPlacedSparks() {
        if (drawCount != -1) {
            for (int i = 0; i <= drawCount; i++) {
                MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(levelScores[i]), enemyX[i] + offsetX, enemyY[i] + offsetY, 0, 4 * animFrame2, 4, 4);
            }
        }
    }

    public void drawStackedTile(Graphics g, int n) {
        if (effectTypes[n > 3 ? 3 : n] == 4) {
            MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * 4, 0, tileWidths[n],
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
                MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 6), 0,
                        tileWidths[n], 1000);
                break;
            case 7:
                MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 8), 0,
                        tileWidths[n], 1000);
                break;
            case 8:
                MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 10), 0,
                        tileWidths[n], 1000);
                break;
            case 9:
                MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY, tileWidths[n] * ((attackSlots[n > 3 ? 3 : n][1] % 2) + 12), 0,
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
        MainScreen.drawClippedImage(arrowIcons[n > 3 ? 3 : n], tileSlots[n][0] + offsetX, tileSlots[n][1] + offsetY,
                tileWidths[n] * ry, 0, tileWidths[n], 1000);
    }

    public void drawCursor(Graphics g) {
        if (screenId == 305) {
            return;
        }
        if (MainScreen.isLarge) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(16),
                    cursorPositions[SudokuSolver.rotation][0], cursorPositions[SudokuSolver.rotation][1], 17 * 4, 0, 17, 17);
        } else if (mode == 125) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(16),
                    dragPositions[SudokuSolver.rotation][0], dragPositions[SudokuSolver.rotation][1], 17 * 4, 0, 17, 17);
        }
    }
}
