package game;

import app.engine.GameCanvas;
import app.image.SpriteDrawer;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Key input handling for the menus, tabs, sub-pages and confirmations,
// plus the painting of the tile piles and the clock.
public class GameScreen {

    public void paintSlots(Graphics g) {
        int bb = 3, cc, x, aaa;
        int yy, width;
        Image img3;

        if (!forceVisible) {
            if (screenId == 305 && MainScreen.isLarge) {
                return;
            }
        }

        // 设置麻将背面
        loadFrameImages((byte) 1);

        img3 = MainScreen.mjSheet.getImage(0);
        yy = img3.getHeight() / 6;
        width = img3.getWidth();

        if (screenId != 305 && screenId != 307) {
            aaa = 0;
        } else {
            aaa = 1;
        }
        cc = aaa != 0 ? 30 : 83;

        // 遍历绘制每一张麻将
        x = 0;
        for (int i = 0; i < 3; i++) {
            switch (i) {
            case 0:
                x = 0;
                break;
            case 1:
                x = 3;
                break;
            case 2:
                x = 2;
                break;
            }

            // 创建一个行缓存
            for (int j = 0; j < 4; j++) {
                rowBuffer[j] = new long[4];
            }
            for (int k = 0; k < 4; k++) {
                rowBuffer[x][k] = piles[x].state[k];
            }

            // 绘制已经翻开的麻将
            for (int cardIndex = 0; cardIndex < piles[x].matchCount; cardIndex++) {
                if (!MainScreen.isLarge) {
                    switch (x) {
                    case 0:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawCellImage(piles[x].matches[cardIndex + 1], 217, 38 + cardIndex * 3 * 16, true, false);
                        break;
                    case 2:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawCellImage(piles[x].matches[cardIndex + 1], 3, 38 + cardIndex * 3 * 16, true, true);
                        break;
                    case 3:
                        loadFrameImages((byte) 1);
                        SudokuSolver.drawCell(piles[x].matches[cardIndex + 1], 33 + cardIndex * 3 * 13
                                - 3 * cardIndex, aaa != 0 ? 37 : 3, true);
                        break;

                    default:
                        break;
                    }
                } else {
                    loadFrameImages((byte) 1);
                    SudokuSolver.drawCell(piles[x].matches[cardIndex + 1], cc + 38 * cardIndex,
                            bb + (aaa != 0 ? 37 : 0), true);
                }
            }

            if (!gameOver) {
                // 绘制没有翻开的麻将背面
                for (int cardIndex = 0; cardIndex < 13 - piles[x].matchCount * 3; cardIndex++) {
                    if (!MainScreen.isLarge) {
                        switch (x) {
                        case 0:
                            loadFrameImages((byte) 2);
                            SpriteDrawer.drawRotatedImage(img3, 229, 38 + piles[0].matchCount * 3 * 16 + cardIndex * 14, 0, yy * animFrame2, width, yy, 2);
                            break;
                        case 2:
                            loadFrameImages((byte) 2);
                            MainScreen.drawClippedImage(img3, 3, 38 + piles[2].matchCount * 3 * 16 + cardIndex * 14, 0, yy * animFrame2, width, yy);
                            break;
                        case 3:
                            loadFrameImages((byte) 1);
                            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), 33 + 12 * (piles[x].matchCount * 3) + cardIndex * 12, 3, 0, 20 * animFrame2, 13, 20, 3);
                            break;
                        }
                    } else {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), cc + 38 * piles[x].matchCount + cardIndex * 12,
                                                            bb + (aaa != 0 ? 37 : 0), 0, 20 * animFrame2, 13, 20, 3);
                    }
                }
            } else {
                // 绘制摊开的手牌
                if (!MainScreen.isLarge) {
                    switch (x) {
                    case 0:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawCandidates(rowBuffer[x], 217, 38 + piles[0].matchCount * 3 * 16, false);
                        break;
                    case 2:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawCandidates(rowBuffer[x], 3, 38 + piles[2].matchCount * 3 * 16, true);
                        break;
                    case 3:
                        loadFrameImages((byte) 1);
                        SudokuSolver.drawMask(g, rowBuffer[x], 33 + 12 * (piles[x].matchCount * 3), aaa != 0 ? 37 : 3);
                        break;
                    }
                } else {
                    // 每次都要设置
                    loadFrameImages((byte) 1);

                    SudokuSolver.drawMask(g, rowBuffer[x], cc + 38 *
                            piles[x].matchCount, bb + (aaa != 0 ? 37 : 0));
                }
            }

            bb += 22;
        }
    }

    public void loadFrameImages(byte type) {
        Image img1 = null, img2 = null, img3 = null;

        switch (type) {
        case 1:
            img1 = MainScreen.mjSheet.getImage(4);
            img2 = MainScreen.mjSheet.getImage(3);
            img3 = MainScreen.mjSheet.getImage(17);
            break;
        case 2:
            img1 = MainScreen.mjSheet.getImage(6);
            img2 = MainScreen.mjSheet.getImage(5);
            img3 = MainScreen.mjSheet.getImage(18);
            break;
        case 3:
            img1 = MainScreen.mjSheet.getImage(8);
            img2 = MainScreen.mjSheet.getImage(7);
            img3 = MainScreen.mjSheet.getImage(19);
            break;
        case 4:
            img1 = MainScreen.mjSheet.getImage(10);
            img2 = MainScreen.mjSheet.getImage(9);
            img3 = MainScreen.mjSheet.getImage(19);
            break;
        default:
            break;
        }

        SudokuSolver.setDigitImage(img3, img3.getWidth() / 9, img3.getHeight() / 4);
        SudokuSolver.setImages(img1, img2, img1.getWidth(),
                img1.getHeight() / 6, img1.getWidth() - 1,
                frameWidths[type], frameHeights[type], animFrame2);
    }


    public void paintClock(Graphics g, int y) {
        int x;
        if (MainScreen.isLarge) {
            x = MainScreen.screenWidth() - 71;
        } else {
           x = 0;
        }
        calendar.setTime(new Date());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        boolean pm = h > 11;

        if (h > 11) {
            h -= 12;
        }

        int m = calendar.get(Calendar.MINUTE);


        int h1 = h / 10;
        int h2 = h % 10;

        int m1 = m / 10;
        int m2 = m % 10;

        // 画钟表面
        g.drawImage(MainScreen.faceplateSheet.getImage(19), x + 5, y - 16, 20);
        // 只画一部分
        if (pm) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(3), x + 27, y - 11, 11, 0, 11, 1000);
        } else {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(3), x + 27, y - 11, 0, 0, 11, 1000);
        }
        // 时
        drawNumber(MainScreen.faceplateSheet.getImage(20), h1, x + 41, y - 11, 4, 6, 5);
        drawNumber(MainScreen.faceplateSheet.getImage(20), h2, x + 46, y - 11, 4, 6, 5);

        // 分
        drawNumber(MainScreen.faceplateSheet.getImage(20), m1, x + 55, y - 11, 4, 6, 5);
        drawNumber(MainScreen.faceplateSheet.getImage(20), m2, x + 60, y - 11, 4, 6, 5);

        // 画点点
        clockBlinkPhase++;
        clockBlinkPhase %= 10;
        if (clockBlinkPhase < 1) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(20), x + 50, y - 11, 40, 0, 4, 6);
        }
    }


    public void dispatchCommand() {
        switch (currentState) {
        case 0:
            switch (mode) {
            case 100:
                handleTabInput();
                break;
            case 101:
                handleMainInput();
                break;
            case 105:
                handleInput2();
                break;
            case 106:
                if (menuState != 2) {
                    return;
                }
                if (advancePage()) {
                    menuState = 1;
                }
                break;
            }
            break;
        case 1:
            switch (mode) {
            case 110:
                handleOptionsInput();
                break;
            case 111:
                handleUnlockInput();
                break;
            }
            break;
        case 2:
            updateScreen();
            break;
        }
    }

    public void handlePageInput() {
        int inputKeyCode;

        if (isBlocked == true ||
                albumFull == true) {
            return;
        }

        inputKeyCode = host.remapKey(GameCanvas.lastKeyState, true);

        switch (inputKeyCode) {
        case -2:
        case 56:
            if ((pageNumber + 1) * ((MainScreen.isLarge) ? 5 : 8) < this.choiceCount) {
                GameCanvas.playSoundEffect(host.sndNav);
                pageNumber += 1;
            }
            break;
        case -1:
        case 50:
            if (pageNumber > 0) {
                GameCanvas.playSoundEffect(host.sndNav);
                pageNumber -= 1;
            }
            break;
        case -5:
        case 53:
            GameCanvas.playSoundEffect(host.sndOk);
            changeState(305);
            break;
        case -7:
            if (SudokuSolver.digitCount == 1) {
                GameCanvas.playSoundEffect(host.sndG);
                int n = 0;
                for (int i = 0; i < 100; i++) {
                    if (GameCanvas.readPacked(107217, i) > 0) {
                        n++;
                    }
                }
                if (n == 100) {
                    albumFull = true;
                } else {
                    isBlocked = true;
                    if (hasStarted == false) {
                        hasStarted = true;
                        this.saveRecord();
                    }
                }
            }
        }
    }

    public void handleSubInput() {
        handleSubCursorInput();

        switch (GameCanvas.lastKeyState) {
        case -6:
        case -5:
        case 53:
            subState = 1;
            if (difficulty == 0) {
                actionCount = -1;
            } else {
                actionCount = 0;
            }
            break;
        default:
            break;
        }
    }

    public void handleRetryInput() {
        int key1;

        if (!bannerDone) {
            return;
        }

        if (isConfirming) {
            if (subState == 2) {
                handleSubInput();
            }
            return;
        }

        key1 = host.remapKey(GameCanvas.lastKeyState, true);

        switch (key1) {
        case -7:
            GameCanvas.playSoundEffect(host.sndOk);
            if (MainScreen.state == 6) {
                activateSlot(0);
                break;
            }
            if (isConfirming == false) {
                if (balance > 0) {
                    isConfirming = true;
                } else {
                    resetPlayState();
                }

            }
        break;
        case -6:
        case -5:
        case 53:
        GameCanvas.playSoundEffect(host.sndOk);
        rotateDealer();
        break;
        default:
        break;
        }
    }

    public void handleUnlockInput() {
        int inputKey;

        if ((animating) == true) {
            return;
        }


        inputKey = host.remapKey(GameCanvas.lastKeyState, false);
        switch (inputKey) {
        case -7:
            if ((this.flagBits2 & 1) == 0) {
                this.flagBits2 |= 1;
            }
            setScreen(113);
            break;
        default:
            if (advancePage()) {
                if ((this.flagBits2 & 1) == 0) {
                    this.flagBits2 |= 1;
                }
                setScreen(113);
            } else {
                if ((this.flagBits2 & 1) == 1) {
                    return;
                }

                switch (animIndex) {
                case 9:
                case 12:
                   animating = true;
                break;
                }
            }
            break;
        }
    }

    public void handleTabInput() {
        int keyCode;

        keyCode = host.remapKey(GameCanvas.lastKeyState, false);

        switch (keyCode) {
        case -7:
            GameCanvas.playSoundEffect(this.host.sndOk);
            actionCount = 0;
            this.setScreen(102);
            break;
        case -6:
            GameCanvas.playSoundEffect(this.host.sndOk);
            this.setScreen(101);
        break;
        case -5:
        case 53:
            GameCanvas.playSoundEffect(this.host.sndOk);

            if (canRetry && this.level > 0) {
                if (bonusPool != this.level) {
                    if (hasPending == false) {
                        hasPending = true;
                        subState = 0;
                    }
                    break;
                }
            }

            if (this.level == 0) {
                if (bonusTier == 3) {
                    bonusTier += 1;
                    activateSlot(0);
                } else {
                    activateSlot(1);
                }
            } else if (((this.flagBits2 >> this.level) & 1) == 0) {
                setScreen(103);
            } else {
                activateSlot(2);
            }
            break;
        case -4:
        case -1:
        case 50:
        case 54:
            GameCanvas.playSoundEffect(this.host.sndNav);
            level = GameCanvas.wrapNext(level, unlockLevel + 1, true);
            updateTabLayout();
        break;
        case -3:
        case -2:
        case 52:
        case 56:
            GameCanvas.playSoundEffect(this.host.sndNav);
            level = GameCanvas.wrapPrev(level, unlockLevel + 1, true);
            updateTabLayout();
            break;
        default:
            break;
        }
    }

    public void updateTabLayout() {
        // 单独处理位置
        if (level > 0 && level < 7) {
            hasTab = true;

            switch (this.level % 2) {
            case 0:
                count = level - 2;
                markerX = slotX[level] - 20;
                markerY = slotY[level] + 8;
            break;
            case 1:
                count = level;
                markerX = slotX[level] + 40;
                markerY = slotY[level] + 8;
                break;
            }
        } else {
            hasTab = false;
        }


        if (this.level == 7) {
            isLastTab = true;
        } else {
            isLastTab = false;
        }
        cursorX = isLastTab ? (slotX[level] - 10) : (slotX[level] + 15);
        cursorY = isLastTab ? (slotY[level] + 10) : (slotY[level] - 18);

        if (this.level == 0) {
            tabGroup = 0;
        } else {
            tabGroup = (this.level + 1) / 2;
        }
    }

    public void handleSubCursorInput() {
        int keyCode;

        keyCode = host.remapKey(GameCanvas.lastKeyState, false);

        switch (keyCode) {
        case -2:
        case -1:
        case 50:
        case 56:
            GameCanvas.playSoundEffect(host.sndNav);
            difficulty = GameCanvas.wrapNext(difficulty, 2, true);
            break;
        default:
            break;
        }
    }

    public void handleMainInput() {
        int key;

        if (helpShown && menuState == 2) {
            key =  host.remapKey(GameCanvas.lastKeyState, true);
            switch (key) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                menuState = 1;
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                host.listOffset = GameCanvas.wrapNext(host.listOffset, (MainScreen.isLarge) ? host.mapAltPages : host.mapPages, false);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                host.listOffset = GameCanvas.wrapPrev(host.listOffset, (MainScreen.isLarge) ? host.mapAltPages : host.mapPages, false);
                break;
            default:
                break;
            }
            return;
        }

        if (isWaiting && menuState == 2) {
            handleSubCursorInput();
            key = host.remapKey(GameCanvas.lastKeyState, false);
            switch (key) {
            case -6:
            case -5:
            case 53:
                GameCanvas.playSoundEffect(host.sndOk);
                menuState = 1;
                if (difficulty == 0) {
                    actionCount = -1;
                }
                break;
            }
            return;
        }

        key = host.remapKey(GameCanvas.lastKeyState, false);
        switch (key) {
        case -7:
            GameCanvas.playSoundEffect(host.sndOk);
            if (MainScreen.state == 19) {
                changeState(300);
                break;
            }
            setScreen(100);
            break;
        case -6:
        case -5:
        case 53:
            GameCanvas.playSoundEffect(host.sndOk);
            key = 0;
            switch (mode) {
            case 101:
                key = 1;
                break;
            case 125:
                switch (screenId) {
                case 500:
                    key = 0;
                    break;
                }
                break;
            }
            switch (introTimer) {
            case 0:
                switch (key) {
                case 0:
                    changeState(300);
                    break;
                case 1:
                    setScreen(100);
                    break;
                }
                break;
            case 1:
                if (positionTable[key][1]== 5) {
                    for (int i = 0; i < 4; i++) {
                        positionTable[i][1] = 10;
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        positionTable[i][1] = 5;
                    }
                }
                GameCanvas.toggleSound(this.host.sndOk);
                break;
            case 2:
                if (positionTable[key][2] == 6) {
                    for (int i = 0; i < 4; i++) {
                        positionTable[i][2] = 11;
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        positionTable[i][2] = 6;
                    }
                }
                GameCanvas.toggleMusic(this.host.sndSelect);
                break;
            case 3:
                switch (key) {
                case 0:
                    changeState(402);
                    break;
                case 1:
                    setScreen(105);
                    break;
                }
                break;
            case 4:
                helpShown = true;
                host.listOffset = 0;
                break;
            case 5:
                actionCount = 0;
                switch (key) {
                case 0:
                    isWaiting = true;
                    break;
                case 1:
                    setScreen(102);
                    break;
                }
                break;
            case 6:
                actionCount = 1;
                switch (key) {
                case 0:
                    isWaiting = true;
                    break;
                case 1:
                    setScreen(102);
                    break;
                }
                break;
            }
            break;
        case -2:
        case 56:
            GameCanvas.playSoundEffect(host.sndNav);
            introTimer = GameCanvas.wrapNext(introTimer, 6, true);
            break;
        case -1:
        case 50:
            GameCanvas.playSoundEffect(host.sndNav);
            introTimer = GameCanvas.wrapPrev(introTimer, 6, true);
            break;
        default:
            break;
        }
    }
}
