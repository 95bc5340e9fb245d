package game;

import app.engine.GameCanvas;
import cards.CardTable;
import cards.Hand;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

	GameHost host;

	public static int animFrame3;
	public static int blinkFrame;
	public static int bonusStep;
	public static int cursorStep;
	public static int animCounter;
	public static int frame;
	public static int endPhase;
	public static int arrowFrame;

	Hand[] piles;
	public static Hand activePile;
	int[][] pairTable = new int[2][14];
	int[] rankSlotsA = new int[13];
	int[] rankSlotsB = new int[13];
	int[][] seatPoints = new int[4][2];
	int[] comboValues = new int[3];
	byte[] effectTypes = {1, 1, 1, 1};

	byte menuState;
	byte subState;
	int level = 0;
	int cursorIndex2 = 3;
	int cursorRow;
	int activeTab;
	int

		roundResult = 0,
		goldDisplay = 0,
		coinCount = 0;
	boolean bonusEligible;
	int difficulty = 0;
	public boolean matchOver;
	int balance = 1000,
		unlockLevel = 0;
	byte shownTips = 0;

	boolean confirmed2 = false;
	boolean levelBonus, extraBonus, bankrupt;
	boolean showHint;
	boolean showNotice, showNotice2;
	boolean showWarning;
	boolean extraBonusReady;
	boolean cardShown;

	public static boolean bigWin = false;

	int offsetX, offsetY;

	int nextCommand,
		selectedIndex = 0;
	boolean singleMarker;
	int betAmount;
	int[] payouts = new int [4];
	int cardY;
	boolean canMove2 = true;
	public int flags;
	public int maskSlot;
	public int chosenCell;
	private long lastTickTime = -1L;
	byte curCard;
	private int lastPileIndex;
	private int actionCode;
	private int fromIndex;
	private int playerSideB;
	private int moveKind;
	int choiceGroup = 0;
	int dialogChoice;

	public static final int[][] posA = {
			{178 + 20, 60 + 53},
			{77 + 40, 220 + 45},
			{0 + 40, 60 + 53},
			{77 + 40, 0 + 45},
		},
		posB = {
			{195 + 40, 41 + 53},
			{195 + 40, 97 + 53},
			{32 + 40, 97 + 53},
			{32 + 40, 41 + 53}
		};
	public static final int[][] cardPosPortrait = {{190, 135}, {110, 224}, {32, 135}, {110, 62}};
	public static final int[][] cardPosLandscape = {{215, 46}, {215, 116}, {-13, 116}, {-13, 46}};

	public static final int[] levelThresholds = {
		11000, 50000, 200000, 400000,
		800000, 2000000, 5000000
	};

	public static final int[][] markerPosPortrait = {{182, 162}, {109, 215}, {23, 162}, {109, 100}};
	public static final int[][] markerPosLandscape = {{165, 81}, {165, 118}, {20, 118}, {20, 81}};
	public static final int[][] payoutPosPortrait = {{216, 152}, {112, 235}, {25, 152}, {112, 91}};
	public static final int[][] payoutPosLandscape = {{170, 70}, {166, 108}, {48, 108}, {43, 70}};

	private void enterState(int variant) {
		CardTable.variant = variant;
		mapStateIndex();
		CardTable.curByte = 0;
		activePile.mode = 1;
		if (CardTable.variant == 1) {
		}
		if (CardTable.poolFront > CardTable.poolBack) {
			CardTable.digitCount = -1;
			changeState(303);
		} else {
			changeState(300);
		}
	}

	private void beginMove(int lastPileIndex, int actionCode, int fromIndex, int playerSideB, boolean reserved) {
		this.lastPileIndex = lastPileIndex;
		this.actionCode = actionCode;
		this.fromIndex = fromIndex;
		this.playerSideB = playerSideB;
		moveKind = 3;
		// the kind comes from bits 8-9 of the action, else from whether both seats match
		if (this.actionCode > 0) {
			moveKind = ((this.actionCode & 0x300) >> 8) - 1 & 3;
		} else {
			moveKind = fromIndex == playerSideB ? 4 : 3;
		}
		changeState(309);
	}

	void rotateBack(Graphics graphics) {
		if (runCpuMoves()) {
			return;
		}

		CardTable.variant = CardTable.variant - 1;
		CardTable.variant = CardTable.variant & 3;
		mapStateIndex();
		enterState(CardTable.variant);
	}

	public void animateFrames(Graphics graphics) {
		switch (frame / 1) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (host.landscape) {
					host.drawRegion(host.tableImages.getImage(1),
						posB [selectedIndex] [0] - 53,
						posB [selectedIndex] [1] - 37,
						0, 75 * (frame / 1), 106, 75);
				} else {
					host.drawRegion(host.tableImages.getImage(1),
						posA [selectedIndex] [0] - 53,
						posA [selectedIndex] [1] - 37,
						0, 75 * (frame / 1), 106, 75);
				}
				break;
			case 4:
			case 5:
				if (host.landscape) {
					host.drawRegion(host.tableImages.getImage(2),
						posB [selectedIndex] [0] - 13,
						posB [selectedIndex] [1] - 13,
						81, 26, 27, 26);
				} else {
					host.drawRegion(host.tableImages.getImage(2),
						posA [selectedIndex] [0] - 13,
						posA [selectedIndex] [1] - 13,
						81, 26, 27, 26);
				}
				break;
			default:
				break;
		}
		frame++;
		if (frame > 5) {
			if (host.landscape) {
				if (effectTypes [selectedIndex] == 0) {
					frame = 0;
					activateSlot(piles [CardTable.variant].nextAction);
				}
			} else {
				frame = 0;
				activateSlot(piles [CardTable.variant].nextAction);
			}
		}
	}

	public void mapStateIndex() {
		cursorIndex2 = CardTable.variant;

		switch (cursorIndex2) {
			case 0:
				cursorRow = 0;
				break;
			case 2:
				cursorRow = 2;
				break;

			case 3:
				cursorRow = 1;
				break;

			case 1:
			default:
		}
	}

	void animateMove(Graphics graphics) {

		switch (frame / 1) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (host.landscape) {
					host.drawRegion(host.tableImages.getImage(1),
						posB [selectedIndex] [0] - 53,
						posB [selectedIndex] [1] - 37,
						0, 75 * (frame / 1), 106, 75);
				} else {
					host.drawRegion(host.tableImages.getImage(1),
						posA [selectedIndex] [0] - 53,
						posA [selectedIndex] [1] - 37,
						0, 75 * (frame / 1), 106, 75);
				}
				break;
			case 4:
			case 5:
				if (host.landscape) {
					host.drawRegion(host.tableImages.getImage(2),
						posB [selectedIndex] [0] - 13,
						posB [selectedIndex] [1] - 13,
						27 * choiceGroup,
						26,
						27, 26);
				} else {
					host.drawRegion(host.tableImages.getImage(2),
						posA [selectedIndex] [0] - 13,
						posA [selectedIndex] [1] - 13,
						27 * choiceGroup,
						26,
						27, 26);
				}
				break;
			default:
		}

		loadFrameImages( (byte) 3);
		switch (moveKind) {
			default:
			case 0:
				if (host.landscape) {
					CardTable.drawCell(actionCode, 80 + offsetX, 80 + offsetY, false);
				} else {
					CardTable.drawCell(actionCode, 88, 130, false);
				}
				break;
			case 3:
			case 4:
				if (host.landscape) {
					CardTable.drawDigit(lastPileIndex, 80 + CardTable.cellW + offsetX, 80 + offsetY);
				} else {
					CardTable.drawDigit(lastPileIndex, 88 + CardTable.cellW, 130);
				}
				break;
		}
		frame++;
		if (frame > 15) {
			flags = 0;
			lastTickTime = -1L;
			frame = 0;
			activePile.mode = 1;

			canMove2 = true;
			if (host.landscape) {
				if (effectTypes [selectedIndex] == 0) {
					finishMove();
				}
			} else {
				finishMove();
			}
		}
	}

	private void finishMove() {
		switch (moveKind) {
			case 2:
				CardTable.flags |= 0x4;
				CardTable.curByte = 0;
				if (CardTable.variant == playerSideB && actionCode == 0x300 && tryAttackAdjacent()) {
					return;
				}
				enterState(playerSideB);
				break;
			case 3:
			case 4:
				for (int i = 0; i < 4; i++) {
				}
				changeState(305);
				break;
			default:
				CardTable.variant = playerSideB;
				mapStateIndex();
				if (CardTable.variant != 1) {
					activateSlot(piles [CardTable.variant].nextAction);
					break;
				}
				changeState(300);
				break;
		}
	}

	private boolean tryAttackAdjacent() {
		for (int step = 3; step >= 1; step --) {
			int target = CardTable.variant + step & 3;
			CardTable.findSetBit(piles [target].state, lastPileIndex, 31);
			if (CardTable.solveMethod != 0) {
				if (target == 1) {
					flags = 8;
					chosenCell = lastPileIndex;
					changeState(301);
				} else {
					CardTable.digitCount = target;
					CardTable.setupPuzzle(piles [CardTable.digitCount], lastPileIndex, 1 | CardTable.flags);
					beginMove(lastPileIndex, 0, CardTable.variant, target, false);
				}
				return true;
			}
		}
		return false;
	}

	public void drawCursor3(Graphics graphics) {
		switch (host.translateKey(GameCanvas.lastKeyState, false)) {
			case - 5:
			case 53:
				confirmed2 = false;
				curCard = (byte) chosenCell;
				startFlash();
				applyCard(activePile, GameHost.handCursor, 1);
				return;
			case - 1:
			case 50:
				do {
					GameHost.handCursor = GameCanvas.wrapPrev(GameHost.handCursor, 8, true);
				} while ((maskSlot & (1 << GameHost.handCursor)) == 0);
				break;
			case - 2:
			case 56:
				do {
					GameHost.handCursor = GameCanvas.wrapNext(GameHost.handCursor, 8, true);
				} while ((maskSlot & (1 << GameHost.handCursor)) == 0);
				break;
			default:
		}
		loadFrameImages( (byte) 3);
		CardTable.drawDigit(chosenCell,
			offsetX + (host.landscape ? cardPosLandscape [CardTable.variant] [0] : cardPosPortrait [CardTable.variant] [0]),
			offsetY + (host.landscape ? cardPosLandscape [CardTable.variant] [1] : cardPosPortrait [CardTable.variant] [1]));
		int wr = host.landscape ? 80 : 88;
		int hr = host.landscape ? 80 : 88 + 45;
		for (int i = 0; i < 3; i++) {
			CardTable.drawDigit(chosenCell & 0xF0 | (GameHost.handCursor + i), wr + (CardTable.cellW - 1) * i + offsetX, hr + offsetY);
		}
		Image i2 = host.tableImages.getImage(1 + 9);
		graphics.drawImage(i2, wr + CardTable.cellW + (CardTable.cellW - i2.getWidth()) / 2 + offsetX,
			hr - i2.getHeight() - animFrame3 + offsetY, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawSpriteAlignedMirror(i2, wr + CardTable.cellW + (CardTable.cellW - i2.getWidth()) / 2 + offsetX,
			hr + CardTable.cellH + animFrame3 + offsetY, Graphics.TOP | Graphics.LEFT);
		animFrame3++;
		animFrame3 %= 4;
	}

	public void drawIcon() {
		Image i2 = host.iconImages.getImage(6 - 1);
		int wr = i2.getWidth() / 11;
		int hr = i2.getHeight() - 12;
		int xr = 0;
		switch (CardTable.digitCount) {
			case 0:
				xr = wr * (11 - 3);
				break;
			case 1:
				xr = wr * (11 - 1);
				break;
			case 2:
				xr = wr * (11 - 2);
				break;
			case 3:
				xr = wr * level;
				break;
		}
		host.drawRegion(i2, host.landscape ? 165 : 110 - 0, host.landscape ? 0 - 0 : 0, xr, 0, wr, hr);
	}

	void drawPanel(Graphics graphics) {
		paintHeader(graphics, 34);
		paintFooter(graphics);
		int shiftX = host.landscape ? 41 : 0;
		Image labels = host.panelImages.getImage(29);
		Image digits = host.tableImages.getImage(15);

		host.drawRegion(labels, 13 + shiftX + (betAmount > 999 ? -8 : 0), 5, 0, 204, 101, 17);
		drawNumber(digits, betAmount, 57 + (betAmount < 100 ? digits.getWidth() / 11 : 0) + shiftX + (betAmount > 999 ? -8 : 0), 7,
			digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
		host.drawRegion(labels, 83 + shiftX, 5, 0, 17, 101, 17);
		host.drawRegion(labels, 168 + shiftX, 5, 0, 51, 101, 17);
		drawNumber(digits, goldDisplay, 201 + shiftX, 7, digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
		drawIcon();
		int pointerX = host.landscape ? 12 : 110;
		drawPointer(graphics, pointerX, host.landscape ? 3 : 151);

		if (host.landscape && !cardShown) {
			arrowFrame++;
			arrowFrame %= 2;
			Image arrows = host.panelImages.getImage(17);
			host.drawRegion(arrows, 264, 206, 0, 14 * (15 + arrowFrame), arrows.getWidth(), 14);
		}
		if (host.landscape) {
			if (cardShown) {
				if (CardTable.digitCount == 1) {
					loadFrameImages( (byte) 3);
					CardTable.drawDigit(lastPileIndex, 289, cardY);
				} else {
					int row = 0;
					switch (CardTable.digitCount) {
						case 0:
							row = 0;
							break;
						case 2:
							row = 2;
							break;
						case 3:
							row = 1;
							break;
						default:
							break;
					}
					loadFrameImages( (byte) 1);
					CardTable.drawSmallCard(lastPileIndex, 196, 41 + row * 22);
				}
			}
		} else {
			loadFrameImages( (byte) 2);
			switch (CardTable.digitCount) {
				case 0:
					CardTable.drawSideCard(lastPileIndex, 217, 233, false);
					break;
				case 1:
					CardTable.drawDigit(lastPileIndex, 221, cardY);
					break;
				case 2:
					CardTable.drawSideCard(lastPileIndex, 3, 233, true);
					break;
				case 3:
					loadFrameImages( (byte) 1);
					CardTable.drawSmallCard(lastPileIndex, 189, 34);
					break;
				default:
					break;
			}
		}

		Image markers = host.tableImages.getImage(8);
		if (!singleMarker) {
			int fromX = (host.landscape ? markerPosLandscape [fromIndex] [0] : markerPosPortrait [fromIndex] [0]) + offsetX;
			host.drawRegion(markers, fromX,
				(host.landscape ? markerPosLandscape [fromIndex] [1] : markerPosPortrait [fromIndex] [1]) + offsetY,
				markers.getWidth() / 4, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
			int turnX = (host.landscape ? markerPosLandscape [CardTable.digitCount] [0] : markerPosPortrait [CardTable.digitCount] [0]) + offsetX;
			host.drawRegion(markers, turnX,
				(host.landscape ? markerPosLandscape [CardTable.digitCount] [1] : markerPosPortrait [CardTable.digitCount] [1]) + offsetY,
				0, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
		} else {
			int turnX = (host.landscape ? markerPosLandscape [CardTable.digitCount] [0] : markerPosPortrait [CardTable.digitCount] [0]) + offsetX;
			host.drawRegion(markers, turnX,
				(host.landscape ? markerPosLandscape [CardTable.digitCount] [1] : markerPosPortrait [CardTable.digitCount] [1]) + offsetY,
				markers.getWidth() / 4 * 2, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
		}

		Image minusDigits = host.tableImages.getImage(17);
		Image plusDigits = host.tableImages.getImage(18);
		int digitWidth = minusDigits.getWidth() / 11;
		int height = minusDigits.getHeight();

		// digit counts of the payouts that are drawn right-aligned
		int digits0 = 0;
		int abs0 = Math.abs(payouts [0]);
		while (abs0 > 0) {
			abs0 /= 10;
			digits0++;
		}
		int digits2 = 0;
		int digits3 = 0;
		int abs2 = Math.abs(payouts [2]);
		int abs3 = Math.abs(payouts [3]);
		while (abs2 > 0) {
			abs2 /= 10;
			digits2++;
		}
		while (abs3 > 0) {
			abs3 /= 10;
			digits3++;
		}
		if (nextCommand == 307) {
			GameHost.countUpStep = 20;
			bonusStep = 1;
			endPhase = 2;
		}
		for (int seat = 0; seat < 4; seat++) {
			if (payouts [seat] != 0) {
				int padding = 0;
				int y = host.landscape ? payoutPosLandscape [seat] [1] : payoutPosPortrait [seat] [1];
				int x;
				if (host.landscape) {
					x = seat > 1
						? seat == 2
							? payoutPosLandscape [seat] [0] - (digits2 + 1) * digitWidth
							: payoutPosLandscape [seat] [0] - (digits3 + 1) * digitWidth
						: payoutPosLandscape [seat] [0];
				} else {
					x = seat == 0 ? payoutPosPortrait [seat] [0] - (digits0 + 1) * digitWidth : payoutPosPortrait [seat] [0];
				}
				if (payouts [seat] > 0) {
					host.drawRegion(plusDigits, x + offsetX, y + offsetY, digitWidth * 10, 0, digitWidth, height);
					drawNumber(plusDigits, payouts [seat] * GameHost.countUpStep / 20, x + digitWidth + offsetX, y + offsetY,
						digitWidth, height, digitWidth);
				} else {
					host.drawRegion(minusDigits, x + offsetX, y + offsetY, digitWidth * 10, 0, digitWidth, height);
					drawNumber(minusDigits, Math.abs(payouts [seat] * GameHost.countUpStep / 20), x + digitWidth + offsetX, y + offsetY,
						digitWidth, height, digitWidth);
				}
			}
		}
		if (nextCommand != 307) {
			if (host.countUpStep == 0 && (balance > 0 || payouts [1] >= 0)) {
				GameCanvas.startSound(host.resultSound);
			}
		}
		blinkFrame++;
		if (host.countUpStep < 20) {
			host.countUpStep++;
			if (host.countUpStep == 19) {
				GameCanvas.stopSound();
			}
		}
		if (GameHost.countUpStep == 20) {
			if (showNotice || showNotice2) {
				drawMessage(graphics, host.screenHeight() / 2, 20);
			}
			if (showWarning) {
				drawMessage(graphics, host.screenHeight() / 2, 36);
			}
			if (host.gameState != 6) {
				return;
			}
			if (showHint) {
				drawMessage(graphics, host.screenHeight() / 2, 22);
			}
			if (balance <= 0 && !matchOver && roundResult == 0 && payouts [1] < 0) {
				bankrupt = true;
			}
			if (!bankrupt) {
				switch (level) {
					case 1:
					case 2:
						if ((shownTips >> level & 1) == 0 && CardTable.digitCount == 1) {
							GameCanvas.playSound(host.bonusSound);
							shownTips |= 1 << level;
							levelBonus = true;
						}
						break;
					default:
						break;
				}
				if (balance >= levelThresholds [level - 1] && unlockLevel == level && unlockLevel == 6 && bonusStep == 0 && bonusEligible) {
					GameCanvas.playSound(host.bonusSound);
					levelBonus = true;
					bonusStep++;
				}
				if (balance >= levelThresholds [level - 1] && unlockLevel == level && unlockLevel == 7 && bonusStep == 0 && bonusEligible && !bigWin) {
					GameCanvas.playSound(host.bonusSound);
					levelBonus = true;
					bonusStep++;
				}
				if (!levelBonus && bonusStep == 0 && bonusEligible && extraBonusReady) {
					GameCanvas.playSound(host.bonusSound);
					extraBonus = true;
					bonusStep++;
				}
			}
			if (roundResult == 2 || endPhase == 1 && matchOver && balance <= 0 && payouts [1] < 0) {
				drawMessage(graphics, host.screenHeight() / 2, 30);
				if (subState == 2) {
					Image portraits = host.dialogImages.getImage(5);
					int lift = host.landscape ? 20 : 26;
					int centerY = host.screenHeight() / 2;
					int portraitX = host.landscape ? 254 : 193;
					int portraitY = centerY + lift - 63 + 8;
					int pointerY = centerY + lift - 11;
					switch (dialogChoice) {
						case 0:
							host.drawRegion(portraits, portraitX, portraitY, 153, 0, 51, 63);
							drawPointer(graphics, host.landscape ? 246 : 185, pointerY);
							break;
						case 1:
							host.drawRegion(portraits, 7, portraitY, 102, 0, 51, 63);
							drawPointer(graphics, host.landscape ? 71 : 52, pointerY);
							break;
						default:
							break;
					}
					drawChoiceHighlight(graphics, (host.landscape ? 32 : 12) + 49 * (dialogChoice % 2), centerY - lift + 2);
				}
			}
			if (bankrupt) {
				drawEndDialog(graphics, host.screenHeight() / 2, 36, (byte) 0);
			}
		}
		if (levelBonus || extraBonus) {
			drawMessage(graphics, host.screenHeight() / 2, 22);
		}
	}
}
