package game;

import app.engine.GameCanvas;
import app.engine.TextFile;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public static int scrollOffset;
    public static int cursor;
    public static int flipState;
    public static int blinkFrame;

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

        arrowIcons[0] = this.host.playerSheet.getImage(4);
        arrowIcons[1] = this.host.playerSheet.getImage(level == 7 ? 0 : 11);
        arrowIcons[2] = this.host.playerSheet.getImage(8);
        switch (level) {
            case 1:
                arrowIcons[3] = this.host.playerSheet.getImage(7);
                break;
            case 2:
                arrowIcons[3] = this.host.playerSheet.getImage(9);
                break;
            case 3:
                arrowIcons[3] = this.host.playerSheet.getImage(1);
                break;
            case 4:
                arrowIcons[3] = this.host.playerSheet.getImage(3);
                break;
            case 5:
                arrowIcons[3] = this.host.playerSheet.getImage(10);
                break;
            case 6:
                arrowIcons[3] = this.host.playerSheet.getImage(6);
                break;
            case 7:
                arrowIcons[3] = this.host.playerSheet.getImage(2);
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
        luckThreshold = this.host.state == 6 ? level : 7;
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

        GameCanvas.playSoundEffect(this.host.sndOk);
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
                GameCanvas.playSoundEffect(this.host.sndOk);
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
            this.bubble = new TextFile(this.host.txtSheet.openFrame(this.host.isLarge ? 15 : 14));
        } catch (Exception ex) {
        }
        this.dragX = 0;
    }

    public void loadOptionData() {
        this.dragX = 0;
        try {
            this.bubble = new TextFile(this.host.txtSheet.openFrame(this.host.isLarge ? 17 : 16));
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
            this.stackGrid[0][i] = 140 - 2 * i;
            this.stackGrid[1][i] = 103 + 1 * i;
            this.cloudY[0][i] = 68 + 2 * i;
            this.cloudY[1][i] = 103 + 1 * i;
            this.dustX[0][i] = 96 - 2 * i;
            this.dustX[1][i] = 81 + 1 * i;
        }

        for (int i = 0; i < 13; i++) {
            this.labelX[i] = (this.host.isLarge ? 83 : 33) + 12 * i;
            this.labelY[i] = 38 + 14 * i;
        }

        for (int i = 0; i < 15; i++) {
            this.enemyX[i] = GameCanvas.randomInt(91, 115);
            this.enemyY[i] = GameCanvas.randomInt(90, 106 + 1 - 1);
        }

        scrollOffset = -81;
        if ((flagBits2 >> 10 & 1L) == 0 && this.host.state == 6) setScreen(126);
    }

    public void startBattle() {
        firstRun = false;
        isOpening = true;
        this.host.selection = -2;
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
        if (this.host.state != 6) return;

        paintHud(graphics);
        switch (currentState) {
            case 0:
                switch (mode) {
                    case 100:
                        paintPlayer(graphics);
                        break;
                    case 101:
                        drawPauseMenu(graphics);
                        if (helpShown) {
                            this.drawDialog(graphics, this.host.screenHeight() / 2, this.host.screenHeight() / 2 - this.host.menuSheet.getImage(20).getHeight(), (byte) 1);
                            if (this.menuState == 2) this.host.drawHelp(graphics);
                        }
                        break;
                    case 102:
                        this.drawDialog(graphics, this.host.screenHeight() / 2, 15, (byte) 0);
                        break;
                    case 103:
                        this.paintSlotIcon(graphics);
                        break;
                    case 104:
                        this.paintBanner(graphics);
                        break;
                    case 105:
                        this.drawDialog(graphics, this.host.screenHeight() / 2, this.host.isLarge ? 100 : 140, (byte) 1);
                        if (this.menuState == 2) this.render(graphics);
                        break;
                    case 106:
                        Image image = this.host.playerSheet.getImage(5);
                        int offsetY = this.host.isLarge ? 20 : 26;
                        int x = this.host.screenHeight() / 2;
                        int y = this.host.isLarge ? 254 : 193;
                        int rowY = x + offsetY - 63;
                        int textRowY = x + offsetY - 17;
                        if (animFrame4 == 0) drawDialog(graphics, x, offsetY, (byte) 0);

                        if (this.menuState == 2) {
                            switch (cardIndex) {
                                case 0:
                                    this.host.drawClippedImage(image, y, rowY, 153, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.isLarge ? 246 : 185, textRowY);
                                    break;
                                case 1:
                                    this.host.drawClippedImage(image, 7, rowY, 0, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.isLarge ? 71 : 52, textRowY);
                                    break;
                                case 2:
                                    this.host.drawClippedImage(image, this.host.screenWidth() - 51, rowY, 204, 0, 51, 63);
                                    this.paintSpinner(graphics, this.host.isLarge ? 246 : 185, textRowY);
                                    break;
                            }
                            this.drawPageText(graphics, (this.host.isLarge ? 32 : 12) + 49 * (cardIndex % 2), x - offsetY + 2);
                        }

                        if (gotTitle && bonusTier != 4)
                            this.animateDialog(graphics, this.host.screenHeight() / 2, 20);
                        if (comboCount > 0 && comboCount < 3) this.animateDialog(graphics, this.host.screenHeight() / 2, 20);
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
        int offX = this.host.isLarge ? 23 : 0;
        int offY = this.host.isLarge ? -20 : 0;
        paintSpinner(graphics, cursorX + offX, cursorY + offY);

        this.host.drawClippedImage(this.host.mapSheet.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);

        this.drawDialog(graphics, slotY[level] + 42 + 15 + offY, 16, (byte) 0);
    }

    public void paintHud(Graphics graphics) {
        int temp2 = this.host.isLarge ? 23 : 0;
        int temp3 = this.host.isLarge ? -20 : 0;
        Image image2 = this.host.mapSheet.getImage(9);
        this.host.drawClippedImage(image2, 0, temp3, this.host.isLarge ? 0 : 22, 0, image2.getWidth(), image2.getHeight());

        this.host.drawClippedImage(this.host.mapSheet.getImage(3), pillarPos[0][0] + temp2, pillarPos[0][1] + temp3, 0, 0, 49, 1000);
        graphics.drawImage(this.host.mapSheet.getImage(1), 2, 1, 20);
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

        this.host.drawClippedImage(this.host.mapSheet.getImage(10), 8, 4, 0, iconOffset, 65, 13);
        int panelX1 = this.host.isLarge ? 296 : 215;
        int panelX2 = this.host.isLarge ? 304 : 223;
        graphics.drawImage(this.host.mapSheet.getImage(2), panelX1, this.host.isLarge ? 116 : 193, 20);
        this.host.drawClippedImage(this.host.mapSheet.getImage(12), panelX2, this.host.isLarge ? 124 : 202, 12 * coinCount, 0, 12, 64);
        this.drawSoftKeys(graphics);

        // one extra pillar per two unlocked levels
        if (unlockLevel != 0) {
            int rows = (unlockLevel + 1) / 2;
            for (int temp4 = 1; temp4 <= rows; temp4++) {
                this.host.drawClippedImage(this.host.mapSheet.getImage(3), pillarPos[temp4][0] + temp2, pillarPos[temp4][1] + temp3, 49 * temp4, 0, 49, 1000);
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
        int x = this.host.screenWidth() - 2 - digits * 6 - 8;
        this.host.drawClippedImage(this.host.faceplateSheet.getImage(15), x, 1, 80, 0, 8, 12);
        this.drawNumber(this.host.faceplateSheet.getImage(15), this.balance, x + 8, 1, 8, 12, 6);
    }

    public void paintPlayer(Graphics graphics) {
        int offX = this.host.isLarge ? 23 : 0;
        int offY = this.host.isLarge ? -20 : 0;
        animFrame3++;
        animFrame3 %= 4;
        this.host.drawClippedImage(this.host.mapSheet.getImage(7), iconX[tabGroup] + offX, iconY[tabGroup] + offY, 43 * (animFrame3 / 2), 0, 43, 15);
        graphics.setColor(0xE1F286);
        this.host.drawClippedImage(this.host.mapSheet.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);
        if (hasTab) this.host.drawClippedImage(this.host.mapSheet.getImage(6), markerX + offX, markerY + offY, 22 * count, 0, 22, 22);
        switch (level) {
            case 1:
            case 3:
            case 5:
                if (this.unlockLevel == level)
                    graphics.drawImage(this.host.mapSheet.getImage(8), slotX[level] + 40 + offX, slotY[level] + 8 + offY, 20);
                break;
        }

        this.paintSpinner(graphics, cursorX + offX, cursorY + offY);

        if (this.hasPending) this.animateDialog(graphics, this.host.screenHeight() / 2, 22);
    }

    public void paintBanner(Graphics graphics) {
        int offY = this.host.isLarge ? -20 : 0;
        int offX = this.host.isLarge ? 23 : 0;
        if (bannerActive) {
            this.host.drawClippedImage(this.host.mapSheet.getImage(11), bannerX[bannerIndex] + offX, bannerY[bannerIndex] + offY, 57 * animFrame4, 0, 57, 47);
            animFrame4++;
            if (animFrame4 > 5) {
                animFrame4 = 0;
                bannerActive = false;
            }
        } else {
            this.drawDialog(graphics, this.host.screenHeight() / 2, 16, (byte) 0);
        }
    }

    public void paintSpinner(Graphics graphics, int posX, int posY) {
        Image image2 = this.host.mapSheet.getImage(4);
        this.host.drawClippedImage(image2, posX, posY, image2.getWidth() / 2 * (scrollY / 2), 0, image2.getWidth() / 2, image2.getHeight());
        scrollY++;
        scrollY %= 4;
    }
}
