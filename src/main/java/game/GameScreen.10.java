package game;

import app.engine.GameCanvas;
import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    public int valueClass(int index) {
        if (SudokuSolver.codeBuffer[index] > 48) {
            return 0;
        }
        if (SudokuSolver.codeBuffer[index] > 32) {
            return 1;
        }
        if (SudokuSolver.codeBuffer[index] > 16) {
            return 2;
        }
        return 3;
    }

    public void findHint() {
        if (activePile.matchCount == 4) {
            cursorIndex = 0;
            return;
        }
        runLength = 0;
        for (int idx = 12-activePile.matchCount*3; idx > 0; idx--) {
            switch (valueClass(idx)) {
                case 0:
                    if (valueClass(idx) == valueClass(idx-1)) {
                        if (SudokuSolver.codeBuffer[idx] == SudokuSolver.codeBuffer[idx-1] || SudokuSolver.codeBuffer[idx] == SudokuSolver.curByte) {
                            runLength++;
                            break;
                        }
                        if (runLength == 0) {
                            cursorIndex = idx;
                            return;
                        }
                        runLength = 0;
                        break;
                    }
                    if (runLength == 0) {
                        cursorIndex = idx;
                        return;
                    }
                    runLength = 0;
                    break;
                case 1:
                case 2:
                case 3:
                    if (valueClass(idx) == valueClass(idx-1)) {
                        if (Math.abs(SudokuSolver.codeBuffer[idx]-SudokuSolver.codeBuffer[idx-1]) <= 1 || Math.abs(SudokuSolver.codeBuffer[idx]-SudokuSolver.curByte) <= 1) {
                            runLength++;
                            break;
                        }
                        if (runLength == 0) {
                            cursorIndex = idx;
                            return;
                        }
                        runLength = 0;
                        break;
                    }
                    if (runLength == 0) {
                        cursorIndex = idx;
                        return;
                    }
                    runLength = 0;
                    break;
                default:
                    break;
            }
            cursorIndex = 0;
        }
    }
    
    void drawCursor2(Graphics graphics) {
        switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
            case -5:
            case '5':
                confirmed2 = false;
                startFlash();
                applyCard(activePile, MainScreen.selection, 4);
                break;
            case -2:
            case '8':
                do {
                    MainScreen.selection = GameCanvas.wrapNext(MainScreen.selection, 56, true);
                }
                while ((moveMask & (1L << MainScreen.selection)) == 0L);
                break;
            case -1:
            case '2':
                do {
                    MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 56, true);
                }
                while ((moveMask & (1L << MainScreen.selection)) == 0L);
                break;
            default:
                break;
        }
        
        loadFrameImages((byte)3);
        
        int offset = 0;
        int toolX = MainScreen.isLarge ? 80 : 88;
        int toolY = MainScreen.isLarge ? 80 : 133;
        for (int i = 0; i < 3; i++) {
            SudokuSolver.drawDigit(MainScreen.selection, toolX+offset+offsetX, toolY+offsetY);
            offset += SudokuSolver.cellW;
        }
        
        MainScreen.drawClippedImage(SudokuSolver.markImage, toolX+SudokuSolver.cellW+offsetX, (toolY-5)+offsetY, 0, SudokuSolver.cellH*animFrame2, SudokuSolver.cellW, SudokuSolver.cellH);
        
        Image ci = MainScreen.faceplateSheet.getImage(10);
        graphics.drawImage(ci, toolX+SudokuSolver.cellW+(SudokuSolver.cellW-ci.getWidth())/2+offsetX, (toolY-5)-ci.getHeight()-animFrame3+offsetY, Graphics.TOP|Graphics.LEFT);
        GameCanvas.drawSpriteAlignedMirror(ci, toolX+SudokuSolver.cellW+(SudokuSolver.cellW-ci.getWidth())/2+offsetX, toolY+SudokuSolver.cellH+animFrame3+offsetY, Graphics.TOP|Graphics.LEFT);
        animFrame3++;
        animFrame3 %= 4;
    }
    
    public void handleInput() {
        switch (host.remapKey(GameCanvas.lastKeyState, false)) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                confirmed2 = false;
                startMove();
                break;
            case -6:
            case -5:
            case '5':
                confirmed2 = false;
                handleSelect();
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    if (activeTab+i > 5) {
                        activeTab = fallbackCursor;
                        return;
                    }
                    if (cellFilled[activeTab+i]) {
                        activeTab += i;
                        return;
                    }
                }
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    if (activeTab-i < 0) {
                        activeTab = 5;
                        return;
                    }
                    if (cellFilled[activeTab-i]) {
                        activeTab -= i;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public void startMove() {
        activePile.mode = 0;
        flags = 0;
        canMove2 = false;
        findHint();
        if (lastTick > 0L && lastState < 0) changeState(311);
        else changeState(300);
    }
    
    public void handleSelect() {
        switch (activeTab) {
            case 2:
                if ((flags & 4) > 0) {
                    if (1 != SudokuSolver.variant) {
                        applyCard(activePile, 0, 4);
                        break;
                    }
                    if (SudokuSolver.countBits(moveMask) > 1) {
                        changeState(304);
                        break;
                    }
                    startFlash();
                    applyCard(activePile, SudokuSolver.log2(moveMask), 4);
                }
                break;
            case 3:
                activePile.mode = -1;
                canMove2 = false;
                changeState(300);
                break;
            case 5:
                startMove();
                break;
            default:
                break;
        }
    }
    
    public boolean canDropNow() {
        if (1 != SudokuSolver.variant) return false;
        if (SudokuSolver.curByte == 0 && SudokuSolver.writePos + activePile.matchCount * 3 != 14) {
            return false;
        }
        if (!activePile.endFound && lastTick > 0L && activePile.mode > 0 && lastState < 1) return true;
        return false;
    }
    
    public boolean tryDrop() {
        if (1 != SudokuSolver.variant || !canMove2) return false;
        if (SudokuSolver.curByte == 0 && SudokuSolver.writePos + activePile.matchCount * 3 != 14) {
            return false;
        }
        // the drawn tile is counted into the hand only while the candidates are evaluated
        if (SudokuSolver.curByte > 0)
            activePile.state[SudokuSolver.curHigh] = SudokuSolver.setBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
        
        int test = SudokuSolver.candidateMask(activePile, SudokuSolver.curByte);
        moveMask = SudokuSolver.maskOf(activePile);
        
        if (SudokuSolver.curByte > 0)
            activePile.state[SudokuSolver.curHigh] = SudokuSolver.clearBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
        int count = 0;
        while (test > 0) {
            if ((test & 1) == 1) {
                moveMask |= 1L << activePile.matches[count];
            }
            test >>= 1;
            count++;
        }
        
        if (moveMask > 0L) {
            flags = 4;
            chosenCell = -1;
            return true;
        }
        
        return false;
    }
    
    public void processTick() {
        if (isFlashing) return;
        switch (screenId) {
            case 202:
                handleMenuInput();
                return;
            case 204:
                handleInput3();
                return;
            case 303:
                handleRetryInput();
                return;
            case 305:
                handleResultInput();
                break;
            case 307:
                handlePageInput();
                return;
            case 310:
                switch (this.host.remapKey(GameCanvas.lastKeyState, true)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        syncScreenId();
                        return;
                    default:
                        return;
                }
            case 311:
                checkAutoMove();
                break;
            case 321:
            case 501:
                processInput();
                return;
            case 402:
                handleInput2();
                break;
            case 500:
                handleMainInput();
                return;
            default:
                break;
        }
        if (SudokuSolver.variant != 1) return;
        
        if (screenId != 300) return;
        switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
            case -7:
                if (activePile.endFound) return;
                GameCanvas.playSoundEffect(this.host.sndG);
                changeState(310);
                return;
            case -6: {
                if (activePile.endFound) return;
                GameCanvas.playSoundEffect(this.host.sndOk);
                switch (MainScreen.state) {
                    case 6:
                        changeState(321);
                        break;
                    case 9:
                        changeState(501);
                        break;
                    case 19:
                        changeState(500);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 42:
                this.host.pendingRedraw++;
                break;
            case '1':
                if (!activePile.endFound && lastWinIndex >= 0) {
                    if (MainScreen.state == 19 && !MainScreen.showShop) return;
                    GameCanvas.playSoundEffect(this.host.sndG);
                    changeState(202);
                    break;
                }
                return;
            default:
                break;
        }
        switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
            case -5:
            case -1:
            case '2':
            case '5':
                if (activePile.endFound) return;
                if (SudokuSolver.curByte == 0) return;
                canMove2 = true;
                if (cursorIndex == SudokuSolver.writePos) activePile.pbMode = SudokuSolver.curByte;
                else {
                    activePile.pbMode = SudokuSolver.codeBuffer[cursorIndex];
                    activePile.state[activePile.pbMode >> 4] = SudokuSolver.clearBit(activePile.state[activePile.pbMode >> 4], activePile.pbMode);
                    if (SudokuSolver.curByte > 0)
                        activePile.state[SudokuSolver.curHigh] = SudokuSolver.setBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
                    SudokuSolver.collectDigits(activePile.state);
                }
                if (activePile.mode < 0) {
                    if (SudokuSolver.verifyGrid(activePile.state, activePile.matchCount == 0)) {
                        activePile.endFound = true;
                        piles[1].flag = true;
                        activePile.mode = 10;
                        selectedIndex = 1;
                        changeState(323);
                        return;
                    }
                    activePile.mode = 0;
                }
                lastTick = -1L;
                activePile.mode = 1;
                selectCard(activePile.pbMode);
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorIndex = GameCanvas.wrapNext(cursorIndex, SudokuSolver.writePos+(SudokuSolver.curByte > 0 ? 1 : 0), true);
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorIndex = GameCanvas.wrapPrev(cursorIndex, SudokuSolver.writePos+(SudokuSolver.curByte > 0 ? 1 : 0), true);
                break;
            case '3':
                if (SudokuSolver.curByte > 0) activePile.pbMode = SudokuSolver.curByte;
                else {
                    activePile.pbMode = SudokuSolver.codeBuffer[13-activePile.matchCount*3];
                    activePile.state[activePile.pbMode >> 4] = SudokuSolver.clearBit(activePile.state[activePile.pbMode >> 4], activePile.pbMode);
                    if (SudokuSolver.curByte > 0)
                        activePile.state[SudokuSolver.curHigh] = SudokuSolver.setBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
                    SudokuSolver.collectDigits(activePile.state);
                }
                if (activePile.mode < 0) {
                    if (SudokuSolver.verifyGrid(activePile.state, activePile.matchCount == 0)) {
                        activePile.endFound = true;
                        piles[1].flag = true;
                        activePile.mode = 10;
                        selectedIndex = 1;
                        changeState(323);
                        return;
                    }
                    activePile.mode = 0;
                }
                
                canMove2 = true;
                lastTick = -1L;
                activePile.mode = 1;
                selectCard(activePile.pbMode);
                
                break;
            default:
                if (activePile.endFound) {
                    lastIndex++;
                    if (lastIndex >= 10) {
                        lastIndex = -1;
                        if (SudokuSolver.curByte > 0) {
                            activePile.pbMode = SudokuSolver.curByte;
                            selectCard(SudokuSolver.curByte);
                        }
                    }
                    break;
                }
                if (SudokuSolver.curByte == 0) return;
                if (lastTick <= 0L) {
                    if (SudokuSolver.curByte > 0)
                        activePile.state[SudokuSolver.curHigh] = SudokuSolver.setBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
                    lastTick = SudokuSolver.collectCandidates(activePile.state, activePile.matchCount == 0);
                    if (SudokuSolver.curByte > 0)
                        activePile.state[SudokuSolver.curHigh] = SudokuSolver.clearBit(activePile.state[SudokuSolver.curHigh], SudokuSolver.curByte);
                }
                break;
        }
    }
    
    public void checkAutoMove() {
        if (menuState == 2) {
            handleSubCursorInput();
            switch (host.remapKey(GameCanvas.lastKeyState, false)) {
                case -6:
                case -5:
                case '5': {
                    menuState = 1;
                    switch (difficulty) {
                        case 0: {
                            lastState = 0;
                            break;
                        }
                        case 1: {
                            lastState = 1;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    public void handlePick() {
        if (screenId != 300) {
            return;
        }
        
        if (SudokuSolver.curByte == 0) {
            if (activePile.matchCount < 1) findHint();
            piles[SudokuSolver.variant].pbMode = -1;
            if (1 == SudokuSolver.variant && activePile.endFound && lastIndex < 5) return;
            SudokuSolver.nextValue((byte)-1);
            findHint();
            retryCount = 0;
            SudokuSolver.solve(piles[SudokuSolver.variant].state, SudokuSolver.curByte, 31);
            if (0 != SudokuSolver.solveMethod) {
                if (1 != SudokuSolver.variant) {
                    SudokuSolver.digitCount = SudokuSolver.variant;
                    SudokuSolver.setupPuzzle(piles[SudokuSolver.digitCount], SudokuSolver.curByte, 2|SudokuSolver.flags);
                    beginMove(SudokuSolver.curByte, 0, SudokuSolver.variant, SudokuSolver.variant, false);
                } else {
                    flags = 8;
                    chosenCell = SudokuSolver.curByte;
                    changeState(301);
                }
            }
            return;
        }
        
        retryCount++;

        if (1 == SudokuSolver.variant) {
            if (canDropNow()) {
                tryDrop();
                changeState(325);
                return;
            }
            if (tryDrop()) {
                changeState(325);
                return;
            }
        } else if (retryCount > 3) {
            piles[SudokuSolver.variant].pbMode = LzmaEncoder.encodeByte(piles[SudokuSolver.variant], SudokuSolver.curByte, 2);
            if (piles[SudokuSolver.variant].pbMode == -1) {
                beginMove(SudokuSolver.curByte, LzmaEncoder.opcode, SudokuSolver.variant, SudokuSolver.variant, false);
            } else {
                for (int i = 0; i < 4; i++) {
                    if (i != 1 && piles[i].endFound && !piles[i].flag) {
                        piles[i].flag = true;
                        selectedIndex = SudokuSolver.variant;
                        changeState(323);
                        return;
                    }
                }
                selectCard(piles[SudokuSolver.variant].pbMode);
            }
        }
    }
    
    public boolean rollChance() {
        if (GameCanvas.randomInt(0, 7) <= luckThreshold) {
            return true;
        }
        return false;
    }
    
    private boolean runCpuMoves() {
        int seat = 0;

        // seat 1 is prompted; the other seats decide on their own
        while (cpuStepsA >= 1) {
            seat = (SudokuSolver.variant+cpuStepsA)&3;
            if (seat == 1) {
                if ((flags & 8) == 8) {
                    cpuStepsA--;
                    chosenCell = curCard;
                    changeState(301);
                    return true;
                }
            }
            else {
                if (rollChance()) {
                    SudokuSolver.solve(piles[seat].state, curCard, 31);
                    if (0 != SudokuSolver.solveMethod) {
                        SudokuSolver.digitCount = seat;
                        SudokuSolver.setupPuzzle(piles[SudokuSolver.digitCount], curCard, 1|SudokuSolver.flags);
                        beginMove(curCard, 0, SudokuSolver.variant, seat, false);
                        return true;
                    }
                }
            }
            cpuStepsA--;
        }
        
        while (cpuStepsB >= 1) {
            seat = (SudokuSolver.variant + cpuStepsB) & 3;
            if (piles[seat].endFound || piles[seat].flag) {
                cpuStepsB--;
                continue;
            }
            if (seat == 1) {
                if ((flags & 6) > 0) {
                    cpuStepsB--;
                    chosenCell = curCard;
                    changeState(301);
                    return true;
                }
            } else {
                if (rollChance()) {
                    byte best = LzmaEncoder.encodeByte(piles[seat], curCard, 33);
                    if (best != -1 || LzmaEncoder.opcode > 0) {
                        piles[seat].pbMode = best;
                        beginMove(curCard, LzmaEncoder.opcode, SudokuSolver.variant, seat, false);
                        SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= seat << 4;
                        SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x40;
                        return true;
                    }
                }
            }
            cpuStepsB--;
        }
        
        if (cpuFlag) {
            seat = (SudokuSolver.variant-1)&3;
            if (piles[seat].endFound) {
                return false;
            }
            if (seat == 1) {
                if ((flags & 1) == 1) {
                    cpuFlag = false;
                    chosenCell = curCard;
                    changeState(301);
                    return true;
                }
            } else {
                if (rollChance()) {
                    byte best = LzmaEncoder.encodeByte(piles[seat], curCard, 49);
                    if (best != -1) {
                        piles[seat].pbMode = best;
                        beginMove(curCard, LzmaEncoder.opcode, SudokuSolver.variant, seat, false);
                        SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= seat << 4;
                        SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x40;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public void applyCard(LzmaEncoder pile, int suit, int action) {
        int suitRow = suit >> 4;
        int suitCol = suit & 0xF;
        int pickRow = curCard >> 4;
        int pickCol = curCard & 0xF;
        long mask = 0;
        SudokuSolver.solveMethod = 0;
        switch (action) {
            case 1: {
                pile.state[pickRow] = SudokuSolver.setBit(pile.state[pickRow], pickCol);
                pile.state[pickRow] = SudokuSolver.subtractMasks(pile.state[pickRow], 0x111L << (suitCol << 2));
                pile.matchCount += 1;
                pile.matches[pile.matchCount] = 0x100 | (pickRow << 4) | suitCol;
                SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x10;
                SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x40;
                beginMove(curCard, pile.matches[pile.matchCount], SudokuSolver.variant, pile.propBits, false);
                SudokuSolver.curByte = -1;
                break;
            }
            case 2: {
                pile.state[pickRow] = SudokuSolver.subtractMasks(pile.state[pickRow], 0x3L << (pickCol << 2));
                pile.matchCount += 1;
                pile.matches[pile.matchCount] = 0x200 | curCard;
                SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x10;
                SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x40;
                beginMove(curCard, pile.matches[pile.matchCount], SudokuSolver.variant, pile.propBits, false);
                SudokuSolver.curByte = -1;
                break;
            }
            case 4: {
                if (pile.propBits == SudokuSolver.variant) {
                    if (SudokuSolver.curByte > 0) {
                        pile.state[SudokuSolver.curHigh] = SudokuSolver.setBit(pile.state[SudokuSolver.curHigh], SudokuSolver.curLow);
                        SudokuSolver.curByte = -1;
                    }
                    mask = 0xFL << (suitCol << 2);
                    if ((pile.state[suitRow] & mask) != mask) {
                        // upgrade an existing 0x200 entry of this suit to 0x300
                        pile.state[suitRow] = SudokuSolver.subtractMasks(pile.state[suitRow], 0x1L << (suitCol << 2));
                        int disc = 0x200 | suit;
                        for (int i = 1; i <= pile.matchCount; i++) {
                            if (pile.matches[i] == disc) {
                                pile.matches[i] = 0x300 | suit;
                                beginMove(suit, pile.matches[i], pile.propBits, pile.propBits, false);
                                break;
                            }
                        }
                        
                    } else {
                        pile.state[suitRow] = SudokuSolver.subtractMasks(pile.state[suitRow], mask);
                        pile.matchCount += 1;
                        pile.matches[pile.matchCount] = 0xB00 | suit;
                        beginMove(suit, pile.matches[pile.matchCount], pile.propBits, pile.propBits, false);
                    }
                } else {
                    pile.state[pickRow] = SudokuSolver.subtractMasks(pile.state[pickRow], 0x7L << (pickCol << 2));
                    pile.matchCount += 1;
                    pile.matches[pile.matchCount] = 0x300 | curCard;
                    SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x10;
                    SudokuSolver.poolCopy[SudokuSolver.seedState-1] |= 0x40;
                    beginMove(curCard, pile.matches[pile.matchCount], SudokuSolver.variant, pile.propBits, false);
                    SudokuSolver.curByte = -1;
                }
                SudokuSolver.hasPending = false;
                break;
            }
            default:
                break;
        }
        if (pile.propBits == 1) {
            findHint();
            SudokuSolver.collectDigits(pile.state);
        }
    }
    
    void drawPickAnim(Graphics graphics) {
        if (SudokuSolver.variant != 1) {
            loadFrameImages((byte)3);
            byte dv = pickCard;
            SudokuSolver.drawDigitMark(dv, offsetX+(MainScreen.isLarge ? meldPositions[SudokuSolver.variant][0] : discardPositions[SudokuSolver.variant][0]), offsetY+(MainScreen.isLarge ? meldPositions[SudokuSolver.variant][1] : discardPositions[SudokuSolver.variant][1]));
        }
        animFrame4++;
        if (animFrame4 > (MainScreen.isLarge ? 0 : 1)) {
            animFrame4 = 0;
            lastPicks[SudokuSolver.variant] = pickCard;
            confirmed = false;
            finishPick();
        }
    }
    
    public void selectCard(byte plcy) {
        // clears bit 4 of the solver flags
        SudokuSolver.flags |= 4;
        SudokuSolver.flags -= 4;
        pickCard = plcy;
        pendingTicks = -1;
        if (1 == SudokuSolver.variant) {
            lastPicks[1] = pickCard;
        }
        changeState(306);
    }
    
    public void finishPick() {
        piles[SudokuSolver.variant].pbMode = pickCard;
        if (1 != SudokuSolver.variant) {
            if (SudokuSolver.digitCount == -1) {
                markFlags(pickCard, (1-SudokuSolver.variant & 3)<<4);
            }
        }
        
        curCard = pickCard;
        SudokuSolver.poolFlags[SudokuSolver.seedState] = curCard;
        SudokuSolver.poolCopy[SudokuSolver.seedState] = (byte) SudokuSolver.variant;
        SudokuSolver.seedState++;
        SudokuSolver.bitmap[curCard >> 4] = SudokuSolver.setBit(SudokuSolver.bitmap[curCard >> 4], curCard);
        cpuStepsA = 3;
        cpuStepsB = 3;
        cpuFlag = true;
        if (SudokuSolver.poolFront > SudokuSolver.poolBack) {
            cpuStepsB = 0;
            cpuFlag = false;
            flags &= 8;
        }
        changeState(308);
    }

    private void markFlags(byte seed, int target) {
        flags = 0;
        
        SudokuSolver.solve(activePile.state, seed, 31);
        if (0 != SudokuSolver.solveMethod) {
            flags |= 8;
        }
        
        if (activePile.endFound) return;
        int row, col;
        row = seed >> 4;
        col = seed & 0xF;
        switch (target) {
            case 0x30:
                if (row < 3) {
                    maskSlot = SudokuSolver.extractMask(activePile.state[row], col);
                    if (maskSlot > 0) {
                        flags |= 1;
                    }
                }
                break;
            default:
                break;
        }
        long mask = 0x3L << (col << 2);
        if ((activePile.state[row] & mask) == mask)
            flags |= 2;
        
        mask = 0x7L << (col << 2);
        if ((activePile.state[row] & mask) == mask)
            flags |= 4;
    }
}
