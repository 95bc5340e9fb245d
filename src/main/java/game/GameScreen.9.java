package game;

import app.engine.GameCanvas;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;
import javax.microedition.lcdui.Image;

public class GameScreen {

    public void processInput() {
        if (gameOver3) return;

        int i;
        if (isAwaitingInput) {
            if (menuState == 2) {
                switch (host.remapKey(GameCanvas.lastKeyState, true)) {
                    case -7:
                        menuState = 1;
                        return;
                }
            }
            return;
        }
        if (helpShown && menuState == 2) {
            switch (host.remapKey(GameCanvas.lastKeyState, true)) {
                case -7:
                    GameCanvas.playSoundEffect(host.sndOk);
                    menuState = 1;
                    break;
                case -2:
                case 56:
                    GameCanvas.playSoundEffect(host.sndNav);
                    host.listOffset = GameCanvas.wrapNext(host.listOffset, MainScreen.isLarge ? host.mapAltPages : host.mapPages, false);
                    break;

                case -1:
                case 50:
                    GameCanvas.playSoundEffect(host.sndNav);
                    host.listOffset = GameCanvas.wrapPrev(host.listOffset, MainScreen.isLarge ? host.mapAltPages : host.mapPages, false);
                    break;

            }
            return;
        }
        if (isWaiting && menuState == 2) {
            handleSubCursorInput();
            switch (host.remapKey(GameCanvas.lastKeyState, false)) {
                case -6:
                case -5:
                case 53:
                    GameCanvas.playSoundEffect(host.sndOk);
                    menuState = 1;
                    if (difficulty == 0) actionCount = -1;
                    break;
            }
            return;
        }

        switch (host.remapKey(GameCanvas.lastKeyState, false)) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                changeState(300);
                break;
            case -6:
            case -5:
            case 53:
                i = 0;
                switch (screenId) {
                    case 321:
                        i = 2;
                        break;
                    case 500:
                        i = 3;
                        break;
                }
                switch (introTimer) {
                    case 0:
                        GameCanvas.playSoundEffect(host.sndOk);
                        changeState(300);
                        break;
                    case 1:
                        if (positionTable[i][1] == 5) {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][1] = 10;
                        } else {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][1] = 5;
                        }
                        GameCanvas.toggleSound(host.sndOk);
                        break;
                    case 2:
                        if (positionTable[i][2] == 6) {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][2] = 11;
                        } else {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][2] = 6;
                        }
                        GameCanvas.toggleMusic(host.sndSelect);
                        break;
                    case 3:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        switch (screenId) {
                            case 321:
                                isWaiting = true;
                                actionCount = 2;
                                break;
                            case 501:
                                loadHighScores();
                                if (cardCounts[0] == 0) {
                                    gameOver3 = true;
                                } else isAwaitingInput = true;
                                break;
                        }
                        break;
                    case 4:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        changeState(402);
                        break;
                    case 5:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        helpShown = true;
                        host.listOffset = 0;
                        break;
                    case 6:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        isWaiting = true;
                        actionCount = 0;
                        break;
                    case 7:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        isWaiting = true;
                        actionCount = 1;
                        break;
                }
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                introTimer = GameCanvas.wrapNext(introTimer, 7, true);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                introTimer = GameCanvas.wrapPrev(introTimer, 7, true);
                break;
        }
    }

    public void handleOptionsInput() {
        if (menuState != 2) return;

        switch (host.remapKey(GameCanvas.lastKeyState, false)) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                menuState = 1;
                saveProgress();
                break;
            case -6:
            case -5:
            case 53:
                GameCanvas.playSoundEffect(host.sndBuy);
                setScreen(112);
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                focusIndex = GameCanvas.wrapNext(focusIndex, 4, true);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                focusIndex = GameCanvas.wrapPrev(focusIndex, 4, true);
                break;
        }
    }

    public void updateScreen() {
        switch (mode) {
            case 120:
                handleGameInput();
                break;
            case 125:
                processTick();
                break;
        }
    }

    public void handleMenuInput() {
        if (dialogOpen || exitFlag) return;

        switch (host.remapKey(GameCanvas.lastKeyState, false)) {
            case -4:
            case 54:
                GameCanvas.playSoundEffect(host.sndNav);
                choiceIndex = GameCanvas.wrapNext(choiceIndex, lastWinIndex + 1, false);
                break;
            case -3:
            case 52:
                GameCanvas.playSoundEffect(host.sndNav);
                choiceIndex = GameCanvas.wrapPrev(choiceIndex, lastWinIndex + 1, false);
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                menuCursor = GameCanvas.wrapNext(menuCursor, 3, true);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                menuCursor = GameCanvas.wrapPrev(menuCursor, 3, true);
                break;

            case -6:
            case -5:
            case 53:
                switch (menuCursor) {
                    case 0:
                        switch (choiceIndex) {
                            case 0:
                                if (gauge == 100 && nextCommand == 300) {
                                    menuState = 1;
                                    completeFlag = true;
                                    GameCanvas.playSoundEffect(host.sndOk);
                                } else {
                                    exitFlag = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                }
                                break;
                            case 1:
                                bufferA = 0;
                                for (int i = 0; i < 3; i++) counts[i] = -1;
                                int i = 0;
                                for (int j = SudokuSolver.seedState - 1; j >= 0; j--) {
                                    if ((SudokuSolver.poolCopy[j] & 0x0f) != 1 || keyStates[j]) continue;
                                    counts[i] = j;
                                    i++;
                                    bufferA++;
                                    if (i > 2) break;
                                }
                                if (gauge != 100 || nextCommand != 300 || bufferA == 0) {
                                    exitFlag = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                } else {
                                    menuState = 1;
                                    completeFlag = true;
                                    GameCanvas.playSoundEffect(host.sndOk);
                                }
                                break;
                            case 2:
                                if (gauge == 100 && mode == 120) {
                                    menuState = 1;
                                    completeFlag = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                } else {
                                    exitFlag = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                }
                                break;
                        }
                        break;
                    case 1:
                        dialogOpen = true;
                        break;
                    case 2:
                        menuState = 1;
                        break;
                }
                break;
        }
    }

    public void syncScreenId() {
        screenId = nextCommand;
    }

    public void handleCursorMove() {
        switch (host.remapKey(GameCanvas.lastKeyState, false)) {

            case -6:
            case -5:
            case 53:
                confirmed2 = false;
                handlePileSelect();
                break;
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);

                selectNextPile();
                confirmed2 = false;

                break;
            case -4:
            case 54:
                GameCanvas.playSoundEffect(host.sndNav);

                for (int i = 1; i < 6; i++) {
                    if (activeTab + i > 5) {
                        activeTab = fallbackCursor;
                        return;
                    }
                    if (cellFilled[activeTab + i]) {
                        activeTab += i;
                        return;
                    }
                }
                break;
            case -3:
            case 52:
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    if (activeTab - i < 0) {
                        activeTab = 5;
                        return;
                    }
                    if (cellFilled[activeTab - i]) {
                        activeTab -= i;
                        return;
                    }
                }
                break;
        }
    }

    public void handlePileSelect() {
        switch (activeTab) {
            case 0:
                if ((flags & 1) > 0) {
                    if (SudokuSolver.countBits(maskSlot) > 1) changeState(302);
                    else {
                        startFlash();
                        applyCard(activePile, SudokuSolver.log2(maskSlot), 1);
                    }
                }
                break;
            case 1:
                startFlash();
                if ((flags & 2) > 0) applyCard(activePile, 0, 2);
                break;
            case 2:
                if((flags & 4) > 0){
                if (1 != SudokuSolver.variant) {
                    startFlash();
                    applyCard(activePile, 0, 4);
                } else {
                    if (SudokuSolver.countBits(moveMask) > 1)
                        changeState(304);
                    else {
                        startFlash();
                        applyCard(activePile, SudokuSolver.log2(moveMask), 4);
                    }
                }
            }break;
            case 4:
                startFlash();
                if((flags & 8) > 0) {
                SudokuSolver.digitCount = 1;
                if (SudokuSolver.curByte <= 0 && canSelect && canMove) {
                    chosenCell = SudokuSolver.codeBuffer[cursorIndex];
                    activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4] = SudokuSolver.clearBit(activePile.state[SudokuSolver.codeBuffer[cursorIndex] >> 4], SudokuSolver.codeBuffer[cursorIndex]);
                    SudokuSolver.collectDigits(activePile.state);
                }
                beginMove(chosenCell, 0, SudokuSolver.variant, 1, false);

                SudokuSolver.solve(activePile.state, chosenCell, 0x1F);
                SudokuSolver.setupPuzzle(activePile, chosenCell, SudokuSolver.variant == 1 ? 2 | SudokuSolver.flags : 1 | SudokuSolver.flags);
            } break;
            case 5:
                selectNextPile();
                break;
        }
    }

    public void selectNextPile() {
        flags = 0;
        if (1 != SudokuSolver.variant) {
            if (piles[SudokuSolver.variant].pbMode > 0) changeState(308);
            else {
                // check the other three slots in turn, skipping slot 1
                for (int i = 3; i >= 1; i--) {
                    int nextVariant = SudokuSolver.variant + i & 3;
                    if (nextVariant == 1) continue;
                    SudokuSolver.solve(piles[nextVariant].state, lastPileIndex, 0x1F);
                    if (SudokuSolver.solveMethod != 0) {
                        SudokuSolver.digitCount = nextVariant;
                        SudokuSolver.setupPuzzle(piles[SudokuSolver.digitCount], lastPileIndex, 1 | SudokuSolver.flags);
                        beginMove(lastPileIndex, 0, SudokuSolver.variant, nextVariant, false);
                        findHint();
                        return;
                    }
                    changeState(300);
                }
            }
        } else {
            if (activePile.pbMode == -1) {
                findHint();
                changeState(300);
            } else {
                findHint();
                selectCard(activePile.pbMode);
            }
        }
    }

    public void handleGameInput() {
        switch (screenId) {
            case 202:
                handleMenuInput();
                break;
            case 400:
                switch (host.remapKey(GameCanvas.lastKeyState, false)) {
                    case -6:
                        if (MainScreen.isLarge || dealerSeat >= 6) {
                            GameCanvas.playSoundEffect(host.sndOk);
                            setScreen(121);
                        }
                        break;
                    case 49:
                        if (!activePile.endFound && lastWinIndex >= 0) {
                            if (MainScreen.state != 19 || MainScreen.showShop) {
                                GameCanvas.playSoundEffect(host.sndG);
                                changeState(202);
                            }
                        }
                        break;
                }
                break;
        }
    }

    public void updateFrame() {
        switch (currentState) {
            case 2:
                switch (mode) {
                    case 125:
                        updateSpawnTimer();
                        switch (screenId) {
                            case 300:
                                handlePick();
                                break;
                        }
                        break;
                }
                break;
        }
    }


    public void updateSpawnTimer() {
        if (1 == SudokuSolver.variant) {
            switch (screenId) {
                case 300:
                    methodId++;
                    if (methodId > 3) {
                        methodId = 0;
                        int i = 0;
                        for (; i < 3; i++) {
                            int index = 0;
                            switch (i) {
                                case 0:
                                    index = 2;
                                    break;
                                case 1:
                                    index = 3;
                                    break;
                                case 2:
                                    index = 0;
                                    break;
                            }
                            if (GameCanvas.randomInt(0, 10) > 8 && effectTypes[index] == 0) {
                                setSlot(index, (byte) 6);
                            }
                        }
                    }
                    break;
            }
        } else methodId = 0;
    }

    public void setScreen(int mode) {
        GameScreen.mode = mode;
        dispatchCommand(mode);
    }

    public void changeState(int screenId) {
        nextCommand = GameScreen.screenId;
        GameScreen.screenId = screenId;
        onCommand(screenId);
    }

}
