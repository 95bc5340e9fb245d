package game;

import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.TextFile;
import mahjong.Player;
import app.codec.SudokuSolver;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLogic {
    MainScreen mainScreen;
    static int nextScreen;
    public static int screenId;
    public static int resultTimer;
    public static int resultFrame;
    public static int panelX;
    public static int panelY;
    public static int scrollOffset;
    public static int blinkTimer;
    public static int cursor;
    public static int flipState;
    public static int selectedRow;
    public static int rollFrame;
    public static int thisFrameAnim;
    public static int scoreOffset;
    public static int introTimer;
    public static int viewY;
    public static int settled;
    public static int flashTimer;
    public static int animX;
    public static int animY;
    public static boolean[] tileMarked = new boolean[136];
    Player[] comps2;
    public static Player activePile;
    public static int dealStep = 0;
    int lastKey = -1;
    boolean dealt;
    int[] rowValues = new int[15];
    int[] rowOffsets = new int[15];
    int[] rowTiles = new int[15];
    int[][] meldX = new int[2][14];
    int[][] meldY = new int[2][14];
    int[][] meldTile = new int[2][14];
    int[][] meldState = new int[2][14];
    int[] tileX = new int[13];
    int[] tileY = new int[13];
    int[][] slotOffset = new int[4][2];
    int[] dice = new int[3];
    byte[] slotState = {1, 1, 1, 1};
    byte intro;
    byte menuPhase;
    byte dialogPhase;
    int cursorRow;
    int cursorCol;
    int level = 0;
    int pageIndex = 0;
    int actionSlot = 3;
    int panelIndex;
    int optionIndex;
    int rollCount;
    int roundWins;
    int roundLosses;
    public static int choiceIndex;
    int resultScroll;
    int introStep;
    int menuCursor;
    int payoutStep = 0;
    int interest = 0;
    boolean levelWon;
    public boolean bankrupt;
    int money = 1000;
    int maxLevel = 0;
    int unlockedSkill = -1;
    int goldNumDisplay = 0;
    int tutorialFlags;
    int itemUses = -1;
    boolean turnStarted = false;
    boolean firstRun = true;
    boolean menuOpen = false;
    boolean rolling = false;
    boolean needsRedraw;
    boolean showTitle;
    boolean showDialog = false;
    boolean gameOver;
    boolean flashing;
    boolean scoreRecorded;
    boolean showGameOver;
    boolean dealerWon;
    boolean levelUnlocked;
    public static boolean allUnlocked = false;
    boolean[] menuEnabled = new boolean[6];
    TextFile dialog;
    TextFile textTable;
    boolean bonusShown;
    boolean roundActive;
    boolean introActive;
    int curtainY;
    int lastCommand;
    int winnerSlot = 0;
    int loserSlot = 0;
    boolean specialHand;
    int winPoints;
    int losePoints;
    int[] scoreDelta = new int[4];
    int hintKeyIndex;
    boolean dirty;
    int menuDefault = 0;
    int cardY;
    public long moveMask;
    public int optionFlags;
    public int maskSlot;
    private long checkpoint = -1L;
    private int loserIndex;
    private int winnerIndex;
    private int handRank;
    int flip = 0;
    public byte bonusCount;
    public int[] resultItems = new int[20];
    public int resultCount = 0;
    public static final int[] levelThresholds = {11000, 50000, 200000, 400000, 800000, 2000000, 5000000};
    public static final int[] levelBasePoints = {50, 200, 800, 1000, 2000, 3000, 4000};

    // ── command dispatch ───────────────────────────────────────────────────────
    public void onCommand(int i) {
        if (i == 202) { choiceIndex = 0; menuCursor = 0; showDialog = false; }
        else if (i == 203) { resetCounters(); selectDiscard(); }
        else if (i == 204) { resetCounters(); introActive = true; MainScreen.animTick = 0; MainScreen.phase = 0; introStep = 0; }
        else if (i == 206) { resetCounters(); curtainY = -MainScreen.screenWidth(); MainScreen.animTick = 0; MainScreen.phase = 0;
        do{
        	hintKeyIndex=GameCanvas.randomInt(2,35);
        }while("0".equals(textTable.getLine(hintKeyIndex*4+3)));
        dirty=true;}
        else if (i == 300) { if(SudokuSolver.variant == 1){turnStarted = true; if(MainScreen.state==6 && (tutorialFlags>>11 &1L)==0L)changeState(324);}introActive = false; roundActive = false; }
        else if (i == 301) {
        	menuOpen = true; GameCanvas.playSoundEffect(mainScreen.menuSound); for(int n=0;n<6;n++)menuEnabled[n]=false;if((optionFlags&1)>0)menuEnabled[0]=true;if((optionFlags&2)>0)menuEnabled[1]=true;if((optionFlags&4)>0)menuEnabled[2]=true;if((optionFlags&8)>0)menuEnabled[4]=true;menuEnabled[5]=true;

        		// the first enabled option becomes the selection
        		for (int w = 0; w < 6; w++) {
					if(menuEnabled[w]){
						optionIndex=w;
						menuDefault=w;
						break;
					}
				}
        }
        else if (i == 304) { MainScreen.selection = 0; do { MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 56, true); } while ((moveMask & (1L << MainScreen.selection)) == 0L); menuOpen = true; }
        else if (i == 305) {
            // Settle the scores of the finished hand
        	needsRedraw = true; MainScreen.animTick = 0; resultTimer = 0; resultFrame = 0; payoutStep = 0;
            boolean fullBoard = MainScreen.state == 6;
            if(lastCommand!=307){
            	resetCounters();
            	interest = fullBoard ? levelBasePoints[level - 1] : (money / 5000 + 1) * 10 > 9999 ? 9999 : (money / 5000 + 1) * 10;
            }
            specialHand = (SudokuSolver.flags & 2) != 0 || SudokuSolver.bestHits[80] > 0 || SudokuSolver.bestHits[44] > 0 || SudokuSolver.bestHits[46] > 0 || SudokuSolver.bestHits[56] > 0;
            winPoints = (specialHand ? 3 : 1) * SudokuSolver.baseValue + 3 * bonusCount;
            losePoints = SudokuSolver.baseValue + bonusCount;
            int winnerTiles = 0;
            int dealerTiles = 0;
			for(int w=0; w<SudokuSolver.seedState; w++)
			{
				int owner = SudokuSolver.poolCopy[w]&0xf;
				if(owner==SudokuSolver.digitCount){
					winnerTiles++;
				}
				else if(owner==SudokuSolver.rotation){dealerTiles++;}
			}
			boolean cursorEnd=true;
			for(int w=0; w<4; w++)
				if(comps2[w].matchCount>0){cursorEnd=false; break;}
			if(winnerTiles==0 && cursorEnd){
				if(specialHand && SudokuSolver.digitCount==SudokuSolver.rotation){intro=0;winPoints+=504;losePoints+=168;}
				if(specialHand && SudokuSolver.digitCount!=SudokuSolver.rotation && activePile.matchCount==0){intro=1;winPoints+=474;losePoints+=158;}
			}
			if(dealerTiles==1 && loserIndex==SudokuSolver.rotation){intro=2;winPoints+=108;losePoints+=108;}
			if(comps2[SudokuSolver.digitCount].stage>0){winPoints+=32;losePoints+=32;}
			// a self-drawn win is paid by every other player
			if(loserIndex==winnerIndex){scoreDelta[SudokuSolver.digitCount]=winPoints*interest;for(int w=0;w<4;w++)
				if(w!=SudokuSolver.digitCount) scoreDelta[w]=-losePoints*interest;}
			else{
				for(int w=0; w<4; w++)scoreDelta[w]=0;
				scoreDelta[SudokuSolver.digitCount]=winPoints*interest;
				scoreDelta[loserIndex]=-losePoints*interest;
			}
			if(settled==0){
				money+=scoreDelta[1];if(money>0)bankrupt=false;
				if(MainScreen.state==9 && SudokuSolver.rotation==1 && SudokuSolver.digitCount!=1){
					loadTopScores();
					if(insertTopScoreCheck()){saveTopScores(); loadTopScores();}
					scoreRecorded=true;
				}
				if(money<0){money=0; GameCanvas.playSoundEffect(mainScreen.bankruptSound); if(MainScreen.state!=6){gameOver=true; showGameOver=true;}}settled=1;
				if(SudokuSolver.digitCount==1 && SudokuSolver.rotation==1)dealerWon=true;
			}

        	if (MainScreen.state == 6) {
        		if(settled==1 && bankrupt && money<=0 && scoreDelta[1]<0)loadFrameImages(12);
        		if(money>=levelThresholds[level-1] && maxLevel==level && maxLevel!=6 && !allUnlocked){levelUnlocked=true;}
        		if(SudokuSolver.digitCount==1 && level==maxLevel)levelWon=true;
			}
        }
        else if (i == 306) { GameCanvas.playSoundEffect(mainScreen.actionSound); setSlot(actionSlot, (byte) 4); }
        else if (i == 307) {
        	resultScroll = 0;
        	for(int w=0; w<resultItems.length; w++){
					if(w==0){

						if(intro>=0){
							resultItems[w]=intro;
							continue;
						}
						if(comps2[SudokuSolver.digitCount].stage>0){
							resultItems[w]=3;
							continue;
						}
					}
					resultItems[w]=-1;
				}

				if(intro<0 && comps2[SudokuSolver.digitCount].stage<=0)resultCount=0;
				else resultCount=1;
				for(int w=1; w<=80; w++)
					if(SudokuSolver.bestHits[w]>0){ resultItems[resultCount]=w; resultCount++; }
        }
        else if (i == 309) {
        	MainScreen.selection = 0;
        	switch (loserIndex){
        		case 0: loserSlot=0; break;
        		case 1: loserSlot=1; break;
        		case 2: loserSlot=2; break;
        		case 3: loserSlot=3; break;
        	}
        	setSlot(loserSlot, (byte) GameCanvas.randomInt(8,9));
        	switch (winnerIndex){
        		case 0: winnerSlot=0; break;
        		case 1: winnerSlot=1; break;
        		case 2: winnerSlot=2; break;
        		case 3: winnerSlot=3; break;
        	}
        	setSlot(winnerSlot, (byte) 7);
        	if(loserIndex!=winnerIndex){
				tileMarked[SudokuSolver.seedState-1] = true;
			}
			int x = 0; if(winnerSlot ==3 && (level==1||level==3))x = 2;
        	switch(handRank){
        	    case 0: if(x==0)GameCanvas.playMusicEffect(mainScreen.winMusic0);else GameCanvas.playMusicEffect(mainScreen.winMusicAlt0); flip=0; break;
        	    case 1: if(x==0)GameCanvas.playMusicEffect(mainScreen.winMusic1);else GameCanvas.playMusicEffect(mainScreen.winMusicAlt1); flip=1; break;
        	    case 2: if(x==0)GameCanvas.playMusicEffect(mainScreen.winMusic2);else GameCanvas.playMusicEffect(mainScreen.winMusicAlt2); flip=2; break;
        	    case 3: if(x==0)GameCanvas.playMusicEffect(mainScreen.winMusic3);else GameCanvas.playMusicEffect(mainScreen.winMusicAlt3); flip=4; break;
        	    case 4: if(x==0)GameCanvas.playMusicEffect(mainScreen.winMusic4);else GameCanvas.playMusicEffect(mainScreen.winMusicAlt4); flip=4; break;
        	}
        }
        else if (i == 311) { menuPhase = 0; }
        else if (i == 323) {
        	if(SudokuSolver.variant==1)needsRedraw=true;
        	GameCanvas.playSoundEffect(mainScreen.declareSound);
        	int s=0;
        	for(int w=0; w<SudokuSolver.seedState; w++){
        		if((SudokuSolver.poolCopy[w]&0xf)==SudokuSolver.variant)s++;
        	}
        	if(s==0)comps2[SudokuSolver.variant].stage=1;
        	if(SudokuSolver.variant==1)startFlash();
        	setSlot(SudokuSolver.variant, (byte) 7);
        }
        else if (i == 324) { startTutorial(); }
        else if (i == 325) { GameCanvas.playSoundEffect(mainScreen.menuSound); menuOpen = true; for(int n=0;n<6;n++)menuEnabled[n]=false;menuEnabled[5]=true; if((optionFlags&4)>0)menuEnabled[2]=true;if(activePile.endFound==false && itemUses<1 && checkpoint>0L)menuEnabled[3]=true;for(int n=0; n<6; n++){if(menuEnabled[n]){optionIndex=n;menuDefault=n;break;}}}
        else if (i == 302) { MainScreen.selection = 0; menuOpen = true; do { MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 8, true); } while ((maskSlot & (1 << MainScreen.selection)) == 0); }
        else if (i == 303) { resetCounters(); GameCanvas.playMusicEffect(mainScreen.roundMusic); needsRedraw = true; introTimer = 0; bonusShown = false; }
        else if (i == 400) { if(MainScreen.isLarge)GameCanvas.playSoundEffect(mainScreen.promptSound); }
        else if (i == 500 || i == 501 || i == 321) { pageIndex = 0; }
    }

    public void setSlot(int idx, byte val) {
    	slotState[idx>3?3:idx]=val;
    	slotOffset[idx>3?3:idx][0]=0;
    	slotOffset[idx>3?3:idx][1]=0;
    }

    public void startFlash() {
        flashing = true;
    }

    public void addGoldNumDisplay(int amount) {
        goldNumDisplay += amount;
        if (goldNumDisplay > 100) goldNumDisplay = 100;
        if (goldNumDisplay < 0) goldNumDisplay = 0;
    }

    // ── per-frame tick ─────────────────────────────────────────────────────────
    public void tick() {
        if (goldNumDisplay == 100) { thisFrameAnim++; thisFrameAnim%=4; } else { thisFrameAnim=0; }
        if(!firstRun)
        cursor++;
        if(cursor>12){
        	firstRun=true;
        }
        boolean v = MainScreen.isLarge;
        loadFrameImages(v?(byte)3:(byte)2);
        cardY=MainScreen.screenWidth()-16-SudokuSolver.cellH;

        if (flashing) { flashTimer++; addGoldNumDisplay(5); if (flashTimer > 9) { flashTimer = 0; flashing = false; } }
    }

    // ── move readiness check ───────────────────────────────────────────────────
    public boolean isReady() {
        if(MainScreen.state==19 && MainScreen.showShop==false)return false;
        if(unlockedSkill<0)return false;
        if (unlockedSkill == 2 && screenId == 400 && goldNumDisplay==100) return true;
        if (SudokuSolver.variant != 1) return false;
        if (activePile.endFound) return false;
        switch (screenId) {
            case 300:
                if (goldNumDisplay == 100) return true;
                break;
            default: break;
        }
        return false;
    }

    // ── digit-roller animation ─────────────────────────────────────────────────
    public void drawAnimation(Graphics g, int cx, int cy, int startVal, int endVal) {
        loadFrameImages((byte)3);
        if (rolling) {
            rollFrame++;
            switch (rollFrame / 3) {
                case 3: case 4: case 5:
                    int a= rollFrame/3;
                    int alignPosX=0;
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(1),cx-48,cy-27,alignPosX,75*(a-3),106,75);
                    break;
                case 6: case 7: case 8:
                    SudokuSolver.drawDigit(endVal, cx, cy); break;
                case 0: case 1: case 2:
                    SudokuSolver.drawDigit(startVal, cx, cy); break;
                default: break;
            }
            if (rollFrame > 24) { rollCount++; rollFrame = 0; rolling = false; }
        }
    }

    // ── main menu ──────────────────────────────────────────────────────────────
    public void paintMenu(Graphics g) {
        int sh = MainScreen.screenWidth() / 2;

        drawPhase(g, sh, MainScreen.isLarge?58:68, (byte)2);

        if (menuPhase != 2) return;

        Image gfxbox = MainScreen.menuSheet.getImage(29);
        Image gfx = MainScreen.cheatSheet.getImage(3);
        Image swipea = MainScreen.menuSheet.getImage(17);
        int w = MainScreen.isLarge?40:0;
        int ah = MainScreen.isLarge?-37:0;
        MainScreen.drawClippedImage(gfxbox, w + 91, ah + 102, 0, 17*(choiceIndex+9), 101,17);

        for(int a=0; a<3; a++){

            if(unlockedSkill>=a){
                if(choiceIndex==a)MainScreen.drawClippedImage(gfx,w+  (55+a*45),ah+  128, flipState%2 * 35, a*17,  35,17);
                else MainScreen.drawClippedImage(gfx,w+  (55+a*45),ah+  128,35, a*17,  35,17);
            }
            else MainScreen.drawClippedImage(gfx,w+  (55+a*45),ah+  128,0, 51,  35,17);
            MainScreen.drawClippedImage(swipea,w + (  104),ah+ (160+3+a*18),0,14*(1 + a),28,14);
        }

        Image cursora = MainScreen.cheatSheet.getImage(4);
        Image cursorb = MainScreen.cheatSheet.getImage(5);
        g.drawImage(cursora,w + (  95),ah+  (160+3+menuCursor*18),20);
        MainScreen.drawClippedImage(cursorb,w + (  55-4+choiceIndex*45),ah+  122+3,42 * (flipState %2) ,0,42,23);
        flipState++;

        if (showDialog) {
            animateDialog(g, MainScreen.screenWidth() / 2+10, 45);
            if (dialogPhase == 2) {
                g.setColor(0xADDEFF);
                for(int a=0; a<2; a++)
                	if(a+choiceIndex*2<= dialog.lineCount-1)g.drawString(dialog.getLine(a+choiceIndex*2), w + 30, ah + 127 + a*20, 20);

                MainScreen.drawClippedImage(swipea,w +   (  104),ah+  (160+3+32),0,14*(3),28,14);

                        g.drawImage(cursora,w + (  95-cursora.getWidth()),ah+  (160+3+32),20);

                switch (GameCanvas.lastKeyState) {
                    case -6: case -5: case 53:
                        dialogPhase = 1; break;
                    default: break;
                }

            }
        }
        if(showTitle){
            animateDialog(g, MainScreen.screenWidth() / 2, 16);
        }
    }

    // ── dealing ────────────────────────────────────────────────────────────────
    public void paintDialog(Graphics g) {
        switch (MainScreen.selection) {
            case -2: SudokuSolver.initPool(); MainScreen.selection++; return;
            case 0: SudokuSolver.writePos++; if (SudokuSolver.writePos == 13)MainScreen.selection++;break;
            case 1: case 2: case 3: SudokuSolver.collectDigits(comps2[1].state); MainScreen.selection++; return;
            case -1:
                resetBoard();
                for(int a=0; a<4; a++){
                    String s="";
                    for(int b=0; b<64; b++){
                        if(((comps2[1].state[a]>>>b)&1)==0)s="0"+s; else s="1"+s;
                    }
                    Log.log(s);
                    Log.logValue(comps2[1].state[a]);
                }
                MainScreen.selection++;
                return;
            case 5:
                setScreen(125); dealt=true;
                MainScreen.selection++; break;
            default: MainScreen.selection++;
        }
        int r = MainScreen.phase >> 1;
		int a[] = new int[4];
		for(int w=0; w<4; w++)
		{
			a[w] = SudokuSolver.writePos;
			if(r > ((w -SudokuSolver.rotation ) &3)){
				a[w]++;
				if(a[w] > 13)a[w] = 13;
			}

		}

        int yo=MainScreen.isLarge?204:287;
        loadFrameImages(MainScreen.isLarge?(byte)4:(byte)2);
        SudokuSolver.drawRow(SudokuSolver.codeBuffer, a[1], -1, MainScreen.isLarge?12:3,MainScreen.isLarge?yo:287);
    }

    public void resetBoard() {
		for(int w=0; w<4; w++){
			comps2[w].state[0] = 0L;
			comps2[w].state[1] = 0L;
			comps2[w].state[2] = 0L;
			comps2[w].state[3] = 0L;
			comps2[w].matches = null;
			comps2[w].matches = new int[5];
			comps2[w].matchCount = 0;
			comps2[w].mode = 1;
			comps2[w].endFound = false;
			comps2[w].flag = false;
			comps2[w].pbMode = -1;
		}
		if(dirty)SudokuSolver.applyPattern(comps2, SudokuSolver.rotation, textTable.getLine(hintKeyIndex*4+3), 1);
		else SudokuSolver.applyPattern(comps2, SudokuSolver.rotation, "uuuvvvwwwqqrrsstt", -1);
		for(int w=0; w<4; w++){

		}
        SudokuSolver.writePos=0;

        mapStateIndex();
        dealStep = 12;
        lastKey = -1;
    }
}
