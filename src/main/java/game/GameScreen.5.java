package game;

import app.engine.GameCanvas;
import app.engine.TextFile;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    public void paintShop(Graphics graphics) {
        int basePanelX;
        int yOfs;
        int xOfs;

        if (menuState == 1) {
            paintHud(graphics);
        }

        drawDialog(graphics, MainScreen.screenHeight() / 2, MainScreen.screenHeight() / 2 - MainScreen.menuSheet.getImage(20).getHeight(), (byte) 1);

        if (menuState != 2) {
            return;
        }

        basePanelX = MainScreen.isLarge ? 41 : 10;
        yOfs = MainScreen.isLarge ? -5 : 0;
        xOfs = MainScreen.isLarge ? 0 : 16;
        MainScreen.drawClippedImage(MainScreen.menuSheet.getImage(29), 90 + basePanelX, 0, 0, 119, 101, 17);

        drawScrollBar(graphics, 23, MainScreen.isLarge ? 130 : 170, 4);

        graphics.drawImage(MainScreen.shopSheet.getImage(0), 5 + basePanelX, 28 + (focusIndex * 32) + yOfs + xOfs, Graphics.TOP | Graphics.LEFT);

        for (int k = 0; k < 4; k++) {
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(7), 14 + basePanelX, 28 + (k * 32) + yOfs + xOfs, 0, 31 * (k + 1), 18, 31);

            boolean isFocus = (k == focusIndex);
            // 已售出的物品在 flagBits 中對應位為 1
            boolean isSold = (((flagBits >> (k + 1)) & 1) > 0);
            drawOutlinedText(graphics, itemNames[k + 1], 40 + basePanelX, 33 + (k * 32) + yOfs + xOfs, Graphics.TOP | Graphics.LEFT, isFocus ? 14807686 : 3100285, isFocus ? 0 : 533828);
            drawOutlinedText(graphics, isSold ? "已售" : new StringBuffer().append("￥ ").append(prices[k + 1]).toString(), 110 + basePanelX, 33 + (k * 32) + yOfs + xOfs, Graphics.TOP | Graphics.LEFT, isFocus ? 14807686 : 3100285, isFocus ? 0 : 533828);
        }

        graphics.setColor(6193);
        if (MainScreen.isLarge) {
            graphics.fillRect(4 + 22, 144 + 16, 216 + 52, 50);
        } else {
            graphics.fillRect(4 + 2, 208 + 16, 216 + 12, 65);
        }

        graphics.setColor(49391);
        if (MainScreen.isLarge) {
            graphics.drawRect(4 + 22, 144 + 16, 216 + 52, 50);
        } else {
            graphics.drawRect(4 + 2, 208 + 16, 216 + 12, 65);
        }

        Image sprite3 = MainScreen.playerSheet.getImage(5);
        int faceX = MainScreen.isLarge ? 246 + 8 : 185 + 8;
        int faceY = MainScreen.isLarge ? 139 + 8 : 218 + 8;

        switch (mode) {
            case 110:
            case 112:
            case 113: {
                // 顯示商品描述
                int textY = MainScreen.isLarge ? 165 : 238;
                graphics.setColor(0xffffff);
                graphics.drawString(descriptions[focusIndex * 2], 14 + basePanelX, textY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(descriptions[focusIndex * 2 + 1], 14 + basePanelX, textY + 19, Graphics.TOP | Graphics.LEFT);
                MainScreen.drawClippedImage(sprite3, faceX, faceY, 51 * 3, 0, 51, 63);
                if (mode != 110) {
                    animateDialog(graphics, MainScreen.screenHeight() / 2, 16);
                }
                break;
            }
            case 111: {
                int textY = MainScreen.isLarge ? 192 : 271;
                int xOfs2 = MainScreen.isLarge ? 26 : 7;

                if (cardIndex == 1) {
                    if (animIndex == 12) {
                        MainScreen.drawClippedImage(sprite3, xOfs2, faceY, 51 * (frame % 2), 0, 51, 1000);
                    } else {
                        MainScreen.drawClippedImage(sprite3, xOfs2, faceY, 0, 0, 51, 63);
                    }
                    paintSpinner(graphics, MainScreen.isLarge ? 71 : 52, textY);
                } else {
                    MainScreen.drawClippedImage(sprite3, faceX, faceY, 51 * 3, 0, 51, 63);
                    paintSpinner(graphics, MainScreen.isLarge ? 246 : 185, textY);
                }

                drawPageText(graphics, (MainScreen.isLarge ? 32 : 12) + 49 * cardIndex, MainScreen.isLarge ? 164 : 226);

                switch (animIndex) {
                    case 9: drawAnimation(graphics, MainScreen.screenWidth() / 2 - 9, MainScreen.isLarge ? 169 : 240, 53, 54); break;
                    case 12: drawAnimation(graphics, MainScreen.screenWidth() / 2 - 9, MainScreen.isLarge ? 169 : 240, 54, 53); break;
                }

                this.host.drawBlinkingKey();
                break;
            }
        }
        drawSoftKeys(graphics);
    }

    public void scroll(){
        switch(GameCanvas.lastKeyState){
            case -6:
            case -5:
            case 53:
                if(dragX >= bubble.lineCount - 2){
                    switch(mode){
                        case 126:
                            flagBits2 |= 0x400L;
                            menuState = 1;
                            break;
                    }
                    switch(screenId){
                        case 324:
                            flagBits2 |= 0x800L;
                            menuState = 1;
                            break;
                    }
                }
                dragX += 2;
        }
    }

    public void paintAll2(Graphics graphics) {
        offsetX = MainScreen.isLarge ? 45 : 0;
        offsetY =  MainScreen.isLarge ? 40: 0;
        drawTable2(graphics);
        drawPlayerArea(graphics);
        paintIntro(graphics);
        paintAll(graphics);
        drawRows(graphics);
        drawCardBacks(graphics);
        switch(mode){
            case 126:
                drawDialog(graphics, MainScreen.screenHeight() - 22, 20, (byte) 0);
                scroll();
        }
        switch(screenId){
            case 202:
                paintMenu(graphics);
                break;
            case 321:
            case 501:
            case 500:
                drawPauseMenu(graphics);
                break;
            case 302:
                drawCursor3(graphics);
                break;
            case 206:
                drawWinMessage(graphics);
                break;
            case 203:
                paintSell(graphics);
                break;
            case 204:
                drawSelectDialog(graphics);
                break;
            case 301:
                handleCursorMove();
                drawActionBar(graphics);
                break;
            case 307:
                drawResult(graphics);
                break;
            case 304:
                drawCursor2(graphics);
                break;
            case 303:
                paintBanner2(graphics);
                break;
            case 310:
                drawDiscards(graphics);
                break;
            case 400:
                paintHelp(graphics);
                break;
            case 309:
                animateMove(graphics);
                break;
            case 323:
                animateFrames(graphics);
                break;
            case 305:
                drawPanel(graphics);
                break;
            case 308:
                rotateBack(graphics);
                break;
            case 306:
                drawPickAnim(graphics);
                break;
            case 324:
                drawDialog(graphics, MainScreen.screenHeight() - 22, 20, (byte) 0);
                scroll();
                break;
            case 402:
                drawDialog(graphics, MainScreen.screenHeight() / 2, MainScreen.isLarge ? 100 : 140, (byte) 1);
                if(menuState == 2){
                    render(graphics);
                }
                break;
            case 311:
                drawDialog(graphics, MainScreen.screenHeight() / 2, 36, (byte) 0);
                break;
            case 325:
                handleInput();
                drawActionBar(graphics);
                return;
        }
        drawSoftKeys(graphics);
        if(isFlashing){
            drawEffect(graphics, (MainScreen.isLarge ? 60 : 74) + offsetX, (MainScreen.isLarge ? 80 : 148) + offsetY);
        }

        if(isAwaitingInput){
            drawDialog(graphics, MainScreen.screenHeight() / 2, MainScreen.isLarge ? 100 : 140, (byte) 1);
            if(menuState == 2){
                drawCounterList();
            }
        }
    }

    public void paintIntro(Graphics graphics) {
        if(!MainScreen.isLarge && mode == 120) {
            if(mode == 120 && dealerSeat < 6){
                dealerSeat++;
            }
            if(dealerSeat == 1){
                GameCanvas.playSoundEffect(host.soundEffect);
            }
            Image frames = MainScreen.faceplateSheet.getImage(6);
            int frameWidth = frames.getWidth();
            int frameHeight = frames.getHeight() / 7;
            MainScreen.drawClippedImage(frames, 74, (150 * dealerSeat) / 6, 0,
                    frameHeight * dealerSeat, frameWidth, frameHeight);
        }
    }

    public void paintHelp(Graphics graphics) {
        if (scrollOffset != -81) {
            return;
        }
        graphics.setColor(14807686);
            graphics.drawString("小贴士：", 5, 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(11394815);
            String str = this.text.getLine(this.animPhase);
            int rightMargin = MainScreen.isLarge ? 310  : 230;
            // lin[0] 為行數，其後為各行長度
            byte[] lin = TextFile.wrapLines(str, rightMargin, 8);
            int startOfs = 0;
            int offsetY = 1;
            for (int i = 1; i <= lin[0]; i++) {
                graphics.drawSubstring(str, startOfs, lin[i], 5, offsetY, Graphics.TOP | Graphics.LEFT);
                offsetY += 19;
                startOfs += lin[i];
            }
    }

    public void paintHeader(Graphics graphics, int height) {
        Image headerImg = MainScreen.menuSheet.getImage(20);

        graphics.setColor(6193);
        graphics.fillRect(0, 0, MainScreen.screenWidth(), height);

        graphics.setColor(49391);
        graphics.drawLine(0, height, MainScreen.screenWidth(), height);

        GameCanvas.drawSpriteAlignedMirror(headerImg, 0, (height - headerImg.getWidth()) + 1, Graphics.TOP | Graphics.LEFT);

        GameCanvas.drawSprite(headerImg, MainScreen.screenWidth() - headerImg.getWidth(), (height - headerImg.getWidth()) + 1, 3);
    }

    public void paintFooter(Graphics graphics) {
        graphics.setColor(6193);
        graphics.fillRect(0, MainScreen.screenHeight() - 16, MainScreen.screenWidth(), MainScreen.screenHeight() - 16);

        graphics.setColor(49391);
        graphics.drawLine(0, MainScreen.screenHeight() - 16, MainScreen.screenWidth(), MainScreen.screenHeight() - 16);
    }

    public void animateBanner() {
        int offset = MainScreen.isLarge ? 41 : 0;
        Image sprite = MainScreen.faceplateSheet.getImage(13);

        if (bannerStep < 4) {
            MainScreen.drawClippedImage(sprite, offset + 77, 4, 0, 29 * ((bannerStep / 1) % 3), 76, 29);
        } else {
            int leftX = offset + 82;
            int rightX = offset + 110;
            Image detailSprite = MainScreen.faceplateSheet.getImage(1);

            if (bannerStep == 5) {
                MainScreen.drawClippedImage(sprite, leftX, 4, 0, 0, 38, 29);
                MainScreen.drawClippedImage(sprite, rightX, 4, 38, 0, 38, 29);
            } else {
                int step = ((bannerStep - 5) / 1) + 1;
                MainScreen.drawClippedImage(sprite, leftX - step * 10, 4, 0, 0, 38, 29);
                MainScreen.drawClippedImage(sprite, rightX + step * 10, 4, 38, 0, 38, 29);
                MainScreen.drawClippedImage(detailSprite, offset + 63, -20, 0, 75 * (step / 1), 106, 75);
                if (leftX - step * 10 + 38 < 0) {
                    bannerDone = true;
                }
            }
        }
        bannerStep++;
    }

    public void paintBanner2(Graphics graphics) {
        if(!bannerDone){
            paintHeader(graphics, 34);
        }
        animateBanner();
        paintFooter(graphics);


        if(isConfirming) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 36);
        }
    }

    public void paintSell(Graphics graphics) {
        int col = MainScreen.isLarge ? 70 : 40;
        int row = MainScreen.isLarge ? 0 : 30;
        activePile.pbMode = -1;
        loadFrameImages((byte) 3);
        MainScreen.animTick++;
        if(MainScreen.animTick < 8){
            if(MainScreen.animTick == 4){
                canInput = false;
            }
            else if(MainScreen.animTick > 4){

            if(cursorIndex != 13 - activePile.matchCount *3){
                SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], 73 + col, 99 + row);
            }else if(SudokuSolver.curByte == -1 ){
                SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], 73 + col, 99 + row);
            }else{
                SudokuSolver.drawDigitMark(heldItem, 73 + col, 99 + row);
            }
            }
        }
        else{
        addGoldNumDisplay(-5);
            switch(choiceIndex){
                case 0:
                    switch(bonusTimer / 1){
                        case 0:
                            priceTier = 0;
                            break;
                        case 1:
                            priceTier = 1;
                            break;
                        case 2:
                        case 4:
                            priceTier = 2;
                            break;
                        case 3:
                            priceTier = 3;
                            break;
                    }
                    if((bonusTimer / 1) == 5){
                        GameCanvas.playSoundEffect(this.host.sndG);
                    }
                    if((bonusTimer / 1) < 5){
                        MainScreen.drawClippedImage(MainScreen.cheatSheet.getImage(0), 30 + col, 121 + row, 0, (priceTier * 55) , 100, 55);

                        if(cursorIndex != 13 - activePile.matchCount *3){
                            SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], 73 + col, 99 + row);
                        }else if(SudokuSolver.curByte == -1 ){
                            SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], 73 + col, 99 + row);
                        }else{
                            SudokuSolver.drawDigitMark(heldItem, 73 + col, 99 + row);
                        }
                    }else if((bonusTimer / 1) < 9){
                        graphics.drawImage(MainScreen.cheatSheet.getImage(1), MainScreen.screenWidth() / 2, MainScreen.screenHeight() / 2 + 40, Graphics.HCENTER | Graphics.VCENTER);
                        MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(1), 30 + col, 75 + row, 0, (75 * ((bonusTimer / 1) - 5)), 106, 75);
                    }else if((bonusTimer / 1) < 13){
                        if(bonusTimer == 9){
                            if(SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount *3){
                                SudokuSolver.pool[cellIndex] = SudokuSolver.curByte;
                                SudokuSolver.curByte = pendingItem;
                                SudokuSolver.curHigh = (SudokuSolver.curByte >> 4);
                                SudokuSolver.curLow = SudokuSolver.curByte & 0x0F;
                            }
                            else{
                                SudokuSolver.pool[cellIndex] = SudokuSolver.codeBuffer[cursorIndex];
                                SudokuSolver.codeBuffer[cursorIndex] = pendingItem;
                            }
                        }
                        if(SudokuSolver.curByte != -1 && cursorIndex == 13 - activePile.matchCount *3){
                            SudokuSolver.drawDigitMark(SudokuSolver.curByte, 73 + col, 99 + row);
                        }else {
                            SudokuSolver.drawDigitMark(SudokuSolver.codeBuffer[cursorIndex], 73 + col, 99 + row);
                        }
                    }else if((bonusTimer / 1) <= 14 + 0){
                        canInput = true;
                    }

                    bonusTimer++;

                    if((bonusTimer / 1) == 15 && (bonusTimer % 2) == 1) {
                        if(SudokuSolver.curByte > 0 && cursorIndex == 13 - activePile.matchCount *3 ){
                        }else {
                            activePile.state[SudokuSolver.pool[cellIndex] >> 4] = SudokuSolver.clearBit(activePile.state[SudokuSolver.pool[cellIndex] >> 4], SudokuSolver.pool[cellIndex]);
                            activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4] = SudokuSolver.setBit(activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4] , SudokuSolver.codeBuffer[cursorIndex]);
                            SudokuSolver.collectDigits(activePile.state);
                            for (int i = 0; i < 14 - activePile.matchCount * 3; i++) {
                                if (pendingItem == SudokuSolver.codeBuffer[i]) {
                                    cursorIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    if ((bonusTimer / 1) == 17 ) {

                        // 界面重置
                        flags = 0;
                        bonusTimer = 0;
                        addGoldNumDisplay(-100);
                        lastTick = -1L;
                        activePile.mode = 1;
                        canMove2 = true;
                        if(SudokuSolver.solveMethod != 0){
                                if (SudokuSolver.curByte <= 0) {
                                    canMove = true;
                                }

                                flags |= 8;
                                chosenCell = SudokuSolver.curByte;

                            changeState(301);
                        }
                        else{
                            changeState(300);
                        }
                    }
                    break;
            }
        }
    }
}
