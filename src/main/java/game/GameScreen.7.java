package game;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    // draws the four icons at their fixed positions on the small layout outside mode 125
    public void drawIconRow(Graphics graphics) {
        if (!MainScreen.isLarge && mode != 125 && (mode == 121 || isOpening)) {
            Image image = MainScreen.faceplateSheet.getImage(16);
            for (int i = 0; i < 4; i++) {
                MainScreen.drawClippedImage(image, iconPositions[i][0], iconPositions[i][1], 17 * i, 0, 17, 17);
            }
        }
    }

    // draws the numbered list of entries with their values
    public void drawCounterList() {
        Image image = MainScreen.menuSheet.getImage(29);
        Image image1 = MainScreen.faceplateSheet.getImage(25);
        Image image2 = MainScreen.faceplateSheet.getImage(26);
        int i = image1.getWidth() / 11;
        int j = image1.getHeight();
        int k = MainScreen.isLarge ? 66 : 25;
        int l = MainScreen.isLarge ? 20 : 25;
        int i1 = MainScreen.isLarge ? 42 : 53;
        MainScreen.drawClippedImage(image, 69 + k, 23, 0, 0xff, 101, 17);
        for (int j1 = 0; j1 < 6; j1++) {
            if (cardCounts[j1] == 0) {
                break;
            }
            drawNumber(image1, j1 + 1, 58 + k, i1 + l * j1, i, j, i);
            MainScreen.drawClippedImage(image1, 58 + i + k, i1 + l * j1, i * 10, 0, i, j);
            drawNumber(image1, cardCounts[j1], 90 + k, i1 + l * j1, i, j, i);
        }

        if (screenId == 305) {
            if (lastResult <= -1) {
                MainScreen.drawClippedImage(image, 70 + k, MainScreen.isLarge ? 200 : 250, 0, 289, 101, 17);
            } else {
                animTick++;
                if (animTick % 3 == 0) {
                    drawNumber(image2, lastResult + 1, 58 + k, i1 + l * lastResult, i, j, i);
                    MainScreen.drawClippedImage(image2, 58 + i + k, i1 + l * lastResult, i * 10, 0, i, j);
                    drawNumber(image2, cardCounts[lastResult],  90 + k, i1 + l * lastResult, i, j, i);
                }
                MainScreen.drawClippedImage(image, 70 + k, MainScreen.isLarge ? 200 : 250, 0, 272, 101, 17);
            }
        }

        Image image3 = MainScreen.menuSheet.getImage(17);
        if (MainScreen.isLarge) {
            MainScreen.drawClippedImage(image3, 288, 225, 0, 42, 28, 14);
        } else {
            MainScreen.drawClippedImage(image3, MainScreen.isLarge ? 288 : 208, MainScreen.isLarge ? 225 : 305, 0, 42, 28, 14);
        }
    }

    // draws the gauge bar; its fill color alternates
    public void drawProgressBar(Graphics graphics) {
        switch (screenId) {
            case 303:
            case 305:
            case 307:
                return;
        }
        if (MainScreen.state == 19 && !MainScreen.showShop) {
            return;
        }
        if (coinCount2 % 2 == 0) {
            graphics.setColor(0xffff00); // yellow
        } else {
            graphics.setColor(862411); // blue
        }
        int i = MainScreen.isLarge ? 162 : 137;
        int j = MainScreen.isLarge ? 146 : 274;
        graphics.fillRect(i + offsetX, j + offsetY, (gauge * 26) / 100, 4);
        graphics.setColor(0); // black
        graphics.drawRect(i + offsetX, j + offsetY, 26, 4);
    }

    // switches between two frames of an icon when ready
    public void animateBlink() {
        if (!isReady()) {
            return;
        }
        blinkFrame++;
        blinkFrame %= 2;
        int i = MainScreen.isLarge ? 163 : 138;
        int j = MainScreen.isLarge ? 114 : 237;
        Image image = MainScreen.faceplateSheet.getImage(5);
        MainScreen.drawClippedImage(image, i + offsetX, j + offsetY, 24 * blinkFrame, 0, 24, 33);
    }

    // draws a tiled background pattern across the screen
    public void drawBackgroundTiles(Graphics graphics) {
        if (!confirmed2) {
            return;
        }
        Image image = MainScreen.faceplateSheet.getImage(14);
        int i = image.getWidth();
        int j = image.getHeight();
        for (int k = 0; k <= MainScreen.screenWidth() / i + 1; k++) {
            for (int l = 0; l <= MainScreen.screenHeight() / j + 1; l++) {
                graphics.drawImage(image, k * i, l * j, 20);
            }
        }
    }

    // draws four frames of the sheet around the board on the small layout in mode 125
    public void drawButtons() {
        if (MainScreen.isLarge) {
            return;
        }
        if (mode != 125) {
            return;
        }
        Image image = MainScreen.mapSheet.getImage(5);
        int i = image.getWidth() / 11;
        int j = image.getHeight() - 12;
        boolean flag = screenId == 305;
        MainScreen.drawClippedImage(image, flag ? buttonPosLarge[0][0] : buttonPosSmall[0][0], flag ? buttonPosLarge[0][1] : buttonPosSmall[0][1], i * 8, 0, i, j);
        MainScreen.drawClippedImage(image, flag ? buttonPosLarge[1][0] : buttonPosSmall[1][0], flag ? buttonPosLarge[1][1] : buttonPosSmall[1][1], i * 10, 0, i, j);
        MainScreen.drawClippedImage(image, flag ? buttonPosLarge[2][0] : buttonPosSmall[2][0], flag ? buttonPosLarge[2][1] : buttonPosSmall[2][1], i * level, 0, i, j);
        MainScreen.drawClippedImage(image, flag ? buttonPosLarge[3][0] : buttonPosSmall[3][0], flag ? buttonPosLarge[3][1] : buttonPosSmall[3][1], i * 9, 0, i, j);
    }

    // draws the focused cursor cell during mode 125
    public void drawFocusMarker(Graphics graphics) {
        if (screenId == 305) {
            return;
        }
        if (mode != 125) {
            return;
        }
        int i = MainScreen.isLarge ? cursorPositions[cursorIndex2][0] : dragPositions[cursorIndex2][0];
        int j = MainScreen.isLarge ? cursorPositions[cursorIndex2][1] : dragPositions[cursorIndex2][1];
        Image image = MainScreen.faceplateSheet.getImage(16);
        int k = image.getWidth() / 5;
        int l = image.getHeight();
        if (cursorIndex2 != SudokuSolver.rotation) {
            MainScreen.drawClippedImage(image, i, j, cursorIndex2 * k, 0, k, l);
        } else {
            drawCursor(graphics);
        }
    }

    // paints all layers of this screen
    public void paintAll(Graphics graphics) {
        tick();
        drawFocusMarker(graphics);
        drawIconRow(graphics);
        drawProgressBar(graphics);
        animateBlink();
        drawButtons();
        drawBackgroundTiles(graphics);
        updateScroll(graphics);
        drawExtras(graphics);
        drawCounter(graphics);
        if (canRetry && screenId != 305 && MainScreen.state == 6) {
            Image image = MainScreen.faceplateSheet.getImage(8);
            MainScreen.drawClippedImage(image, 24, MainScreen.isLarge ? 128 : 261, 3 * (image.getWidth() / 4), 0, image.getWidth() / 4, image.getHeight());
        }
    }

    // draws the remaining count in the top right corner in mode 125
    public void drawCounter(Graphics graphics) {
        if (mode != 125) {
            return;
        }
        Image image = MainScreen.faceplateSheet.getImage(23);
        Image image1 = MainScreen.faceplateSheet.getImage(24);
        int i = image1.getWidth() / 10;
        int j = image1.getHeight();
        int k = SudokuSolver.poolBack - SudokuSolver.poolFront + 1;
        int l = MainScreen.screenWidth() - image.getWidth() + 2;
        graphics.drawImage(image, MainScreen.screenWidth() - image.getWidth(), 0, 20);
        drawNumber(image1, k >= 0 ? k : 0, k < 10 ? l + i : l, 17, i, j, i);
    }

    public void drawExtras(Graphics graphics) {
        if (mode != 125) {
            return;
        }
        switch (screenId) {
            case 207:
                drawSkillSlots(graphics);
                break;
            default:
                break;
        }
    }

    // draws the six slot icons, raising the active one
    public void drawSkillSlots(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            if (activeTab == i) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 179, 27 * i, 26, 27, 26);
                continue;
            }
            if (cellFilled[i]) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 189, 27 * i, 52, 27, 26);
                continue;
            }
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 189, 27 * i, 0, 27, 26);
        }
    }

    // draws the three panel rows at the given y offset and, in mode 125, the markers or the arrow
    public void drawPanel(Graphics graphics, int i) {
        if (!forceVisible && screenId == 305 && MainScreen.isLarge) {
            return;
        }
        boolean flag = screenId == 305 || screenId == 307;
        Image image = MainScreen.faceplateSheet.getImage(7);
        int j = image.getWidth();
        int k = image.getHeight() / 3;
        int l = flag ? 0 : 54;
        int i1 = flag ? 41 : 3;
        for (int j1 = 0; j1 < 3; j1++) {
            MainScreen.drawClippedImage(image, l, i1 + i + 22 * j1, 0, k * j1, j, k);
        }
        if (mode != 125) {
            return;
        }
        if (flag) {
            Image image1 = MainScreen.faceplateSheet.getImage(16);
            int k1 = image1.getWidth() / 5;
            int l1 = image1.getHeight();
            for (int k2 = 0; k2 < 4; k2++) {
                MainScreen.drawClippedImage(image1, markerPos[k2][0] + offsetX, markerPos[k2][1] + offsetY, k2 * k1, 0, k1, l1);
                if (SudokuSolver.rotation == k2) {
                    MainScreen.drawClippedImage(image1, markerPos[k2][0] + offsetX, markerPos[k2][1] + offsetY, 4 * k1, 0, k1, l1);
                }
            }
        } else {
            int i2 = -1;
            switch (SudokuSolver.variant) {
                case 3: {
                    i2 = 1;
                    break;
                }
                case 0: {
                    i2 = 0;
                    break;
                }
                case 2: {
                    i2 = 2;
                    break;
                }
            }
            if (i2 != -1) {
                drawArrowMarker(graphics, 46, 3 + i2 * 22 + 1);
                return;
            }
        }
    }

    // draws a small right-pointing triangle at the given position
    public void drawArrowMarker(Graphics graphics, int x, int y) {
        graphics.setColor(0xffffff); // white
        graphics.fillTriangle(x, y, x + 7, y + 4, x, y + 7);
        graphics.setColor(3753412); // blue
        graphics.drawLine(x, y, x + 7, y + 4);
        graphics.drawLine(x + 7, y + 4, x, y + 7);
        graphics.drawLine(x, y + 7, x, y);
    }

    // scrolls the panel in and, on the large layout, draws it with the current offset
    public void updateScroll(Graphics graphics) {
        if (mode == 121) {
            scrollOffset += 9;
            if (scrollOffset > 0) {
                scrollOffset = 0;
                setScreen(122);
            }
        }
        if (MainScreen.isLarge) {
            drawPanel(graphics, scrollOffset);
        }
    }

    // draws the opening strips, or once closing, the slots, background and item list
    public void drawRows(Graphics graphics) {
        if (screenId == 307) {
            return;
        }
        if (!isOpening) {
            return;
        }
        if (!isClosing) {
            paintDialog(graphics);
            for (int i = 0; i < cursor; i++) {
                if (MainScreen.isLarge) {
                    for (int j = 0; j < 3; j++) {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), labelX[i], 3 + 22 * j, 0, 20 * animFrame2, 13, 20, 3);
                    }
                    continue;
                }
                SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), labelX[i], 3, 0, 20 * animFrame2, 13, 20, 3);
                Image image = MainScreen.mjSheet.getImage(0);
                int k = image.getHeight() / 6;
                int l = image.getWidth();
                MainScreen.drawClippedImage(image, 3, labelY[i], 0, k * animFrame2, l, k);
                SpriteDrawer.drawRotatedImage(image, 229, labelY[i], 0, k * animFrame2, l, k, 2);
            }
        } else {
            paintSlots(graphics);
            drawBackgroundTiles(graphics);
            drawItemList(graphics);
        }
    }

    // draws the matched cells, the current row and its markers
    private void drawItemList(Graphics graphics) {
        if (screenId == 307) {
            return;
        }
        if (!forceVisible && screenId == 305 && MainScreen.isLarge) {
            return;
        }
        boolean isGameScreen = false;
        loadFrameImages(MainScreen.isLarge ? (byte) 4 : (byte) 2);
        boolean flag = screenId == 303 || screenId == 305 || screenId == 307;
        int j = MainScreen.isLarge ? 204 : 287;
        int k = MainScreen.isLarge ? 289 : 221;
        int l = MainScreen.isLarge ? 62 : 47;
        for (int i1 = 1; i1 <= activePile.matchCount; i1++) {
            switch (screenId) {
                case 202:
                case 203:
                case 204: {
                    highlight = true;
                    break;
                }
            }
            int j1 = activePile.matches[i1];
            SudokuSolver.drawCell(j1, (MainScreen.isLarge ? 12 : 3) + (i1 - 1) * l, flag ? cardY : j, true);
            if (highlight) {
                Image image1 = MainScreen.faceplateSheet.getImage(14);
                MainScreen.drawClippedImage(image1, (MainScreen.isLarge ? 12 : 3) + (i1 - 1) * l, j, 0, 0, 3 * SudokuSolver.cellW - 2, SudokuSolver.cellH);
            }
        }

        highlight = false;
        if (SudokuSolver.variant == 1) {
            switch (screenId) {
                case 202:
                case 203:
                case 204:
                case 300:
                case 301:
                case 304:
                case 311:
                case 321:
                case 325: {
                    if ((canInput && (!dragging || bonusTimer < 0)
                            || cursorIndex != 13 - activePile.matchCount * 3) && SudokuSolver.curByte > 0) {
                        int l1 = 0;
                        if (cursorIndex == 13 - activePile.matchCount * 3) {
                            l1 = -4;
                        }
                        if (activePile.endFound) {
                            SudokuSolver.drawDigit(SudokuSolver.curByte, k, j);
                        } else {
                            SudokuSolver.drawDigitMark(SudokuSolver.curByte, k, flag ? cardY : j + l1);
                        }
                    }
                    break;
                }
                case 309: {
                    switch (moveKind) {
                        case 3: 
                        case 4: {
                            if (SudokuSolver.digitCount == 1 && SudokuSolver.curByte > 0) {
                                SudokuSolver.drawDigit(SudokuSolver.curByte, k, j);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        int j2 = 0;
        if (SudokuSolver.writePos + activePile.matchCount * 3 > 13) {
            j2 = SudokuSolver.drawRow(SudokuSolver.codeBuffer, SudokuSolver.writePos - 1, SudokuSolver.variant == 1 ? (activePile.endFound ? -1 : cursorIndex) : -1, (MainScreen.isLarge ? 12 : 3) + activePile.matchCount * l, j);
            if ((!canInput || dragging) && cursorIndex == 13 - activePile.matchCount * 3) {
                // skip
            } else if (screenId == 305 || screenId == 309 && (moveKind == 4 || moveKind == 3)) {
                SudokuSolver.drawDigit(SudokuSolver.codeBuffer[SudokuSolver.writePos - 1], k, flag ? cardY : j);
            } else {
                int k2 = 0;
                if (cursorIndex == 13 - activePile.matchCount * 3) {
                    k2 = -4;
                }
                SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[SudokuSolver.writePos - 1], k, flag ? cardY : j + k2);
            }
        } else {
            j2 = SudokuSolver.drawRow(SudokuSolver.codeBuffer, SudokuSolver.writePos, SudokuSolver.variant == 1 ? (activePile.endFound ? -1 : cursorIndex) : -1, (MainScreen.isLarge ? 12 : 3) + activePile.matchCount * l, flag ? cardY : j);
        }
        switch (screenId) {
            case 202:
            case 203:
            case 204: {
                isGameScreen = true;
            }
        }
        if (isGameScreen && cursorIndex != 13 - activePile.matchCount * 3) {
            Image image2 = MainScreen.faceplateSheet.getImage(14);
            MainScreen.drawClippedImage(image2, k, j, 0, 0, MainScreen.isLarge ? 21 : 16, MainScreen.isLarge ? 33 : 25);
        }
        if (screenId == 300) {
            if (confirmed && (!activePile.endFound || SudokuSolver.curByte > 0)) {
                graphics.drawImage(MainScreen.faceplateSheet.getImage(4), (MainScreen.isLarge ? 208 : 103) + offsetX, (MainScreen.isLarge ? 110 : 206) + offsetY, 20);
            }
            if (SudokuSolver.variant == 1) {
                int k1 = MainScreen.isLarge ? 213 : 110;
                int l2 = MainScreen.isLarge ? 114 : 211;
                loadFrameImages(MainScreen.isLarge ? (byte) 4 : (byte) 3);
                if (SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount * 3 || activePile.endFound) {
                    if (SudokuSolver.curByte > 0) {
                        SudokuSolver.drawDigitMark(SudokuSolver.curByte, k1 + offsetX, l2 + offsetY);
                    }
                } else {
                    SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], k1 + offsetX, l2 + offsetY);
                }
            }
        }
        boolean flag2 = false;
        if (SudokuSolver.variant == 1) {
            switch (screenId) {
                case 202:
                case 203:
                case 204:
                case 300: {
                    flag2 = true;
                    break;
                }
            }
        }
        if (flag2) {
            int i2 = MainScreen.isLarge ? 232 : 310;
            int i3 = MainScreen.isLarge ? 294 : 225;
            Image image3 = MainScreen.faceplateSheet.getImage(10);
            if (cursorIndex == 13) {
                graphics.drawImage(image3, i3 + j2, i2, 20);
            } else if (SudokuSolver.writePos + activePile.matchCount * 3 > 13) {
                if (cursorIndex == SudokuSolver.writePos - 1) {
                    graphics.drawImage(image3, i3 + j2, i2, 20);
                }
            } else if (cursorIndex == SudokuSolver.writePos) {
                graphics.drawImage(image3, i3 + j2, i2, 20);
            }
            if (j2 >= 0 && cursorIndex < 13) {
                graphics.drawImage(image3, 3 + j2, i2, 20);
            }
        }
        if (screenId == 204) {
            switch (host.remapKey(GameCanvas.lastKeyState, false)) {
                case -5:
                case -6:
                case 53: {
                    if (j2 < 0) {
                        lastCursorX = k;
                    } else {
                        lastCursorX = j2;
                    }
                }
            }
        }
    }

}
