/*
 * Runs the screens of one play session: a level map with its dialogs (state 0), a shop with story
 * pages (state 1) and a four-seat tile table (state 2), with seat 1 as the human player. Nearly
 * all state lives in fields and statics that are shared with MainScreen, SudokuSolver and the four
 * LzmaEncoder seat objects, so the painters, the input handlers and those classes read and write
 * the same values. Each frame, paint draws the current state and also advances its animations, and
 * dispatchCommand() sends the frame's key to the handler of the active mode or screen. setScreen
 * sets the static mode and runs that mode's setup. changeState saves the old screenId in
 * nextCommand, sets the new one and runs its setup in onCommand. On the table, a hand runs from
 * resetBoard and paintDeal through handlePick, startDiscard, finishDiscard, resolveClaims and
 * beginMove to the settlement in onCommand(305). Progress, high scores and saved hands are written
 * to GameCanvas packed storage.
 */
package game;

import app.codec.LzmaEncoder;
import app.codec.SudokuSolver;
import app.engine.GameCanvas;
import app.engine.TextFile;
import java.util.Calendar;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import app.image.SpriteDrawer;
import java.util.Date;
import app.engine.Log;

public class GameScreen {
    /**
     * Owning screen. It supplies the sprite sheets, sounds, key remapping, layout flags and host
     * state changes. It is set once in the constructor.
     */
    MainScreen host;
    /**
     * Selects the painter and input router: 0 runs paintMapScreen, 1 runs paintShop and 2 runs
     * paintTableScreen. Only switchPendingState changes it, and resetIndices sets it to -1, where
     * paint draws nothing.
     */
    private int currentState;
    /**
     * Sub-screen code in the 100s, set only through setScreen, which also runs that mode's setup
     * in dispatchCommand(int). Painters and key handlers branch on it. resetIndices sets it to -1.
     */
    static int mode;
    /**
     * Table sub-screen code (200–501), set by changeState. Before each change the old value is
     * copied to nextCommand, so syncScreenId can return to it.
     */
    public static int screenId;
    private int previousState;
    /**
     * A state waiting to be applied on the next switchPendingState call. It is -1 when nothing is
     * pending.
     */
    private int requestedState;
    /**
     * Four-step counter shared by several painters for bobbing offsets. Each state switch clears
     * it, and mode 100, the kong and chow choices and settlement each advance or reset it.
     */
    public static int bobFrame;
    /**
     * Counts notices raised on the settlement panel in the current hand, so the level-6, level-7
     * and next-level notices each appear at most once.
     */
    public static int resultNoticeCount;
    /**
     * Frame counter shared by the unlock banner, the discard delay of drawDiscardAnim and the
     * first frame of the mode 106 dialog. Each user sets it back to 0 when it finishes.
     */
    public static int animFrame4;
    public static int frameTick;
    /**
     * Column 0–2 of the shuffling figure animation. shuffleTicks moves it forward on every fourth
     * call.
     */
    public static int shuffleFrame;
    public static int shuffleTicks;
    public static int scrollX;
    /**
     * Four-step counter for paintSpinner. scrollY / 2 picks the left or right half of the spinner
     * image, and every call in a frame advances it.
     */
    public static int scrollY;
    /**
     * Frame counter shared by animateMove (screen 309, 16 frames) and animateFrames (screen 323, 6
     * frames). Each resets it to 0 when it ends.
     */
    public static int frame;
    /**
     * Cycles 0–3 only while the gauge is at 100, and is 0 otherwise. Even values draw the bar
     * yellow, so a full bar changes color every two frames.
     */
    public static int gaugeBlink;
    /**
     * Counter from 0 to 9. The clock colon is drawn only when it is 0, so it shows for one frame
     * in ten.
     */
    public static int clockBlinkPhase;
    public static int dropTimer;
    public static int bonusLevel2;
    /**
     * Step counter of the two skill animations. paintSell counts it up to 17. drawSelectDialog
     * counts it up to 7 on the way out and down to -8 on the way back. Both set it back to 0 when
     * they finish.
     */
    public static int bonusTimer;
    public static int idleTick;
    /**
     * Frame index of the drawn-game banner in animateBanner, reset to 0 when screen 303 opens.
     */
    public static int bannerStep;
    /**
     * Frame counter (0 to 6) of the small-layout intro in paintIntro. On the small layout, the
     * continue key on screen 400 works only once it reaches 6.
     */
    public static int dealerSeat;
    public static int hoverIndex;
    /**
     * Guards the settlement. 0 means the hand's payout has not been added to the balance yet, and
     * onCommand(305) sets it to 1 after adding it. drawPanel sets 2 when the panel is reopened
     * from the fan list, and accepting the debt also sets 2.
     */
    public static int cursorStep;
    /**
     * Counts the closings of the final bonus dialog. Counts 1 and 2 show the two last notices, and
     * at 3 the curtain transition starts.
     */
    public static int comboCount;
    public static int blinkTick;
    public static int animFrame;
    public static int animTick;
    public static int blinkPhase;
    public static int waitTimer;
    public static int pulseTick;
    /**
     * A Calendar kept for paintClock, which sets it to the current time on every draw.
     */
    private Calendar calendar;
    /**
     * Figure images for seats 0–3. Slot 1 changes at level 7, and slot 3 holds the opponent chosen
     * in reset for the level being played.
     */
    Image[] characterImages;
    /**
     * One flag per discard position, 136 entries in all. true marks a discard that another seat
     * claimed. The take-back skill skips such discards, drawDiscards overlays them, and reset
     * clears every flag.
     */
    public static boolean[] keyStates;
    /**
     * The four seats. Each index equals the seat number, which the constructor also stores in
     * repIndex.
     */
    LzmaEncoder[] players;
    /**
     * Always players[1]. It is the only seat whose moves come from key input.
     */
    public static LzmaEncoder humanPlayer;
    /**
     * Selected position in SudokuSolver.handList for seat 1. The value 13 - 3 * meldCount is the
     * slot after the concealed tiles, and the code treats that slot as the drawn tile whenever one
     * is held.
     */
    public static int cursorIndex;
    /**
     * Frame counter for a seat 1 that has declared ready. handlePick waits until it reaches 5
     * before drawing, and processTick discards the drawn tile when it reaches 10 and then resets
     * it to -1.
     */
    int lastIndex;
    /**
     * isOpening lets drawRows start drawing the deal. isClosing switches drawRows from the deal
     * animation to the normal hands.
     */
    boolean isOpening;
    boolean isClosing;
    /**
     * Fifteen scattered tiles in the table centre: sprite index plus a random x in 91–115 and y in
     * 90–106. drawShufflingFigure scatters them again every fourth call.
     */
    int[] centerTileImages;
    int[] centerTileX;
    int[] centerTileY;
    /**
     * Per-seat stacks of dealt tiles, stored as [0] x and [1] y for up to 14 tiles. initLevel
     * fills them and drawDealtTiles draws the first tilesDealt entries.
     */
    int[][] topRightTiles;
    int[][] bottomLeftTiles;
    int[][] topLeftTiles;
    int[][] bottomRightTiles;
    /**
     * x positions of the top hand and y positions of the side hands, 13 entries each, used for the
     * tile backs drawn during the deal.
     */
    int[] topHandX;
    int[] sideHandY;
    /**
     * Per seat, [0] counts ticks and [1] counts frames of an action pose. setPose clears both.
     */
    int[][] poseTimers;
    /**
     * Up to three discard-pile indices offered by the take-back skill, newest first, with -1 in
     * unused entries.
     */
    int[] swapCandidates;
    /**
     * Pose code per seat, which drawPlayers uses to pick the figure painter. 0 still, 1 shuffling,
     * 3 dealing, 4 discarding, and 6–9 action poses.
     */
    byte[] characterPoses;
    /**
     * Bonus hand found at settlement: 0 or 1 for a hand with no discards and no melds, 2 for a win
     * on the dealer's first discard, and -1 for none.
     */
    byte specialFan;
    /**
     * Phase of the panel drawn by drawDialog: 0 opening, 2 open (content drawn and input
     * accepted), 1 closing, after which the close action of the current mode or screen runs.
     */
    byte menuState;
    /**
     * The same three phases for animateDialog: 0 opening, 2 open, 1 closing.
     */
    byte subState;
    /**
     * Number of valid entries in swapCandidates (0–3). It is the wrap size for the cursor of the
     * take-back skill.
     */
    int candidateCount;
    /**
     * Position and sprite column of the tab marker beside the selected level slot, computed in
     * updateTabLayout.
     */
    int markerX;
    int markerY;
    int count;
    /**
     * Level selected on the map and the level played at the table, from 0 to 7. Many tables use
     * level - 1, so table code runs only with level 1 or higher.
     */
    int level;
    /**
     * Row highlighted in the pause menus.
     */
    int pauseCursor;
    /**
     * Row where the latest balance entered the high score table, or -1 when it did not place.
     */
    int highScoreRank;
    /**
     * Region group 0–4 derived from level. It selects the player icon position and the 13-pixel
     * title strip row on the map HUD.
     */
    int tabGroup;
    /**
     * Index into bannerX and bannerY of the unlock banner to play, set in advanceRound.
     */
    int bannerIndex;
    /**
     * Selected shop row 0–3. The item shown and bought is focusIndex + 1 in itemNames and prices.
     */
    int focusIndex;
    /**
     * Sprite row used for tile backs and faces. It is also the item bought last; buying sets it,
     * and the final bonus sets it to 5.
     */
    int tileSkin;
    /**
     * Seat whose turn marker is drawn. mapStateIndex copies it from SudokuSolver.turnSeat.
     */
    int turnMarkerSeat;
    int lastCenterTile;
    /**
     * Panel row of the seat to move: seat 0 is row 0, seat 3 row 1 and seat 2 row 2.
     */
    int cursorRow;
    /**
     * Highlighted slot 0–5 of the action bar on screens 301 and 325. It only moves onto enabled
     * slots, except that a left wrap goes to slot 5.
     */
    int actionCursor;
    /**
     * Chooses where a closing dialog leads: -1 back to play, 0 save and hand control to host state
     * 2, 1 GameCanvas.stop, 2 back to the map.
     */
    int actionCount;
    /**
     * Index of the current entry in storyFile.
     */
    int storyLine;
    /**
     * First of the two bubble lines shown. scroll moves it by two.
     */
    int bubbleLine;
    /**
     * fanGroup picks one of 15 fan-value groups, whose entries run from groupStarts[fanGroup] to
     * groupStarts[fanGroup + 1] - 1. fanIndex is the global index of the selected entry.
     */
    int fanGroup;
    int fanIndex;
    /**
     * Skill selected in the skill menu. It wraps over 0..lastWinIndex, so only learned skills can
     * be chosen.
     */
    public static int choiceIndex;
    /**
     * Page of the scored-fan list on screen 307: 5 rows per page on the large layout, 8 otherwise.
     */
    int pageNumber;
    /**
     * Selected candidate of the take-back skill.
     */
    int cursorSlot;
    /**
     * Random line of the text file shown as the tip on screen 400.
     */
    int animPhase;
    /**
     * Row 0–2 of the skill menu. 0 uses the skill, 1 shows its text and 2 closes the menu.
     */
    int menuCursor;
    /**
     * Debt dialog selector: 2 shows the restart story, 1 marks an accepted debt, and 0 shows
     * neither.
     */
    int bonusLevel;
    /**
     * Money paid per point at settlement.
     */
    int stakePerPoint;
    /**
     * Answer of a two-option prompt. 0 is the upper option and 1 the lower one, and
     * handleSubCursorInput toggles it.
     */
    int confirmChoice;
    /**
     * Set when seat 1 wins at the highest unlocked level. Unlocking the next level, and every
     * bonus tier except 4, requires it.
     */
    boolean canAdvance;
    /**
     * Number of titles earned. It indexes titleNames and the 12-pixel columns of the HUD title
     * strip.
     */
    int coinCount;
    /**
     * A computer seat acts on a discard only when randomInt(0, 7) is at or below this value, so
     * higher levels give more claims.
     */
    int luckThreshold;
    /**
     * true while the player plays on a debt after losing all money. The debt ends on a winning
     * hand that leaves money, or after its story is read.
     */
    public boolean inDebt;
    /**
     * Level where the debt was taken. On the map, entering any other level shows a notice instead.
     */
    int debtLevel;
    /**
     * Player money. It starts at 1000 and is changed by settlement, shop purchases and the debt
     * choices.
     */
    int balance;
    /**
     * Highest level unlocked so far. Only advanceRound raises it.
     */
    int unlockLevel;
    /**
     * Index of the last learned skill, or -1 when none is learned. Skills 0..lastWinIndex are
     * available, and mode 113 raises it.
     */
    int lastWinIndex;
    /**
     * Bit n is set when shop item n is owned. Bit 0 starts set, and bit 5 comes from the final
     * bonus.
     */
    byte ownedSkins;
    /**
     * Skill gauge, kept in 0–100 by addGauge. Skills need exactly 100.
     */
    int gauge;
    /**
     * Flags of content already seen: bit 0 the first shop story, bit n the intro of level n, and
     * bits 10 and 11 the bubbles of mode 126 and screen 324.
     */
    int progressFlags;
    /**
     * Bit n is set the first time seat 1 wins at level n. Only levels 1 and 2 set it, and
     * checkRoundEnd reads bits 1 and 2.
     */
    byte levelWinBits;
    /**
     * Stage 0–6 of the bonus sequence that playPlayerTurn checks on each map entry.
     */
    int bonusTier;
    int levelCopy;
    /**
     * Answer to the prompt on screen 311, or -1 while unanswered. Ready is offered again only
     * while it is below 1.
     */
    int readyPromptChoice;
    /**
     * Shows the discard marker on screen 300. It is set when seat 1 gets the turn and cleared
     * after each discard animation.
     */
    boolean confirmed;
    boolean isLastTab;
    boolean hasTab;
    boolean bannerActive;
    /**
     * While false, tick counts tilesDealt up by one per frame. It becomes true again once more
     * than 12 stacks are out.
     */
    boolean firstRun;
    /**
     * An action choice is on screen. drawBackgroundTiles covers the board while it is set.
     */
    boolean actionPromptOpen;
    boolean animating;
    /**
     * When set, paintSlots draws the opponents' hands face up instead of as backs.
     */
    boolean gameOver;
    boolean skillUnavailable;
    /**
     * Set while render draws the fan list, so drawScrollBar takes its position from the fan view.
     */
    boolean active;
    boolean helpShown;
    boolean pauseQuitPrompt;
    boolean dialogOpen;
    /**
     * Set when a usable skill is picked in the menu. Closing the dialog on screen 202 then starts
     * that skill's screen.
     */
    boolean skillChosen;
    boolean buySuccess;
    boolean alreadyOwned;
    boolean notEnoughMoney;
    boolean shopInvite;
    boolean bossUnlocked;
    boolean gotTitle;
    /**
     * The out-of-money prompt is showing on the settlement panel.
     */
    boolean gamblePrompt;
    boolean gaugeFilled;
    boolean debtNotice;
    boolean gameOverNotice;
    boolean noRankingShown;
    /**
     * flashing makes tick add 5 gauge per frame for 10 frames. isFlashing runs the separate
     * drawEffect animation.
     */
    boolean flashing;
    boolean isFlashing;
    boolean rankingNotice;
    /**
     * The session ended with no money outside host state 6. The result keys then lead to the
     * ranking or out.
     */
    boolean bankrupt;
    boolean nextHandBlocked;
    /**
     * Ranking list is open. Its keys and drawing take over until the dialog closes.
     */
    boolean rankingOpen;
    /**
     * The quit confirmation is open on screen 303 or 305.
     */
    boolean isConfirming;
    /**
     * Makes drawEffect use the alternate effect image. It is set when seat 1 wins as dealer, and
     * the final bonus clears it.
     */
    boolean bonusFlag;
    /**
     * Set at settlement when the balance reaches the level threshold at the unlocked level. It
     * blocks the next-hand key and raises the next-level notice.
     */
    boolean levelCleared;
    /**
     * On the large layout, '#' toggles this on the settlement screen to draw the hands under the
     * panel.
     */
    boolean forceVisible;
    /**
     * A take-back tile is moving between the hand and a candidate.
     */
    public static boolean dragging;
    /**
     * false while a skill animation holds the drawn tile, which drawItemList then leaves undrawn.
     */
    public static boolean canInput;
    /**
     * Set by the final bonus. The level-7 tier and notice check it so they run once.
     */
    public static boolean bigWin;
    public static boolean recordSaved;
    public static boolean screenshotSaved;
    public static boolean albumFull;
    /**
     * Which of the six action bar slots can be chosen, built from claimFlags when screen 301 or
     * 325 opens.
     */
    boolean[] actionEnabled;
    TextFile labelSource;
    TextFile storyFile;
    TextFile dialog;
    TextFile textTable;
    TextFile bubble;
    TextFile text;
    /**
     * When false, the next switchPendingState only swaps the state and skips its setup.
     */
    private boolean firstFrame;
    /**
     * Table offset of the large layout (45, 40), zero on the small layout. paintTableScreen sets
     * it every frame.
     */
    int offsetX;
    int offsetY;
    /**
     * Set once the drawn-game banner has slid off. Until then handleRetryInput ignores keys.
     */
    boolean bannerDone;
    /**
     * Sprite row of the swap-skill frames, taken from bonusTimer during its first five steps.
     */
    int priceTier;
    /**
     * With canSelect, lets a win after a skill use the selected hand tile when no tile was drawn.
     */
    boolean canMove;
    boolean canSelect;
    /**
     * x from which the take-back tile starts moving, recorded when the skill is confirmed on
     * screen 204.
     */
    public static int lastCursorX;
    byte swapTile;
    /**
     * y of the curtain that drawCurtain slides down. It starts one screen above the top.
     */
    int curtainY;
    public int backColor;
    /**
     * Last discard shown per seat at its spot, 0 for none. reset clears it.
     */
    byte[] lastDiscards;
    public static boolean highlight;
    /**
     * Scratch copy of an opponent's hand bits, rebuilt for each row in paintSlots.
     */
    long[][] rowBuffer;
    /**
     * Tile sprite sizes for loadFrameImages types 1–4. Entry 0 is never read there.
     */
    public static final int[] frameWidths;
    public static final int[] frameHeights;
    /**
     * The screenId that was current before the last changeState. Settlement, the skill menu and
     * syncScreenId read it.
     */
    int nextCommand;
    /**
     * Seat of the figure and effect of the current action. It is the claimer for moves and the
     * declarer for ready.
     */
    int effectSeat;
    int fromSeat;
    /**
     * Wall position and tile picked by chooseSwapTile, swapped with the selected tile at step 9 of
     * paintSell.
     */
    int swapWallIndex;
    byte swapWallTile;
    /**
     * Drawn tile as it was before the swap skill, so paintSell keeps showing it during the opening
     * frames.
     */
    byte savedDrawnTile;
    /**
     * Bonus multiplier at settlement: winnerPoints use ×3, and the fan list shows "x3".
     */
    boolean hasBonus;
    int winnerPoints;
    int loserPoints;
    /**
     * Money change per seat from the last settlement, positive for the winner.
     */
    int[] payouts;
    /**
     * Entry of textTable to deal for the skill of screen 206, drawn from 2–35 among entries whose
     * fourth line is not "0".
     */
    int riggedFan;
    boolean riggedDeal;
    int extraCount;
    /**
     * First enabled action slot. A right wrap past slot 5 returns to it.
     */
    int firstAction;
    /**
     * y of the hand row on the result screens, set each frame in tick.
     */
    int cardY;
    int runLength;
    /**
     * Allows findOwnKongs to offer a kong. Declining the action bar clears it until the next
     * discard or move.
     */
    boolean canOfferKong;
    /**
     * Bit t marks tile code t as a kong option for seat 1.
     */
    public long kongOptions;
    /**
     * Claim options for seat 1: bit 1 chow, bit 2 pung, bit 4 kong and bit 8 win.
     */
    public int claimFlags;
    /**
     * Bit r set when a chow starting at rank r is possible with the last discard.
     */
    public int chowOptions;
    /**
     * Tile shown on the action bar: the discard or drawn tile being claimed, or -1 for an own-turn
     * kong.
     */
    public int claimTile;
    int pendingTicks;
    /**
     * Result of SudokuSolver.readyDiscards for the current drawn tile, or -1 while not computed. A
     * positive value means a discard that leaves a ready hand exists.
     */
    private long readyDiscardMask;
    /**
     * Frames since the current seat drew. Computer seats act once it exceeds 3.
     */
    private int turnTicks;
    /**
     * Claim checks left for the last discard. Wins run first, counting from seat turnSeat + 3 down
     * to turnSeat + 1, then pungs in the same order, then the chow check for the next seat. A
     * check handed to seat 1 returns and later resumes here.
     */
    private int winChecksLeft;
    private int pungChecksLeft;
    private boolean chowCheckPending;
    /**
     * Last finished discard, the tile every claim is tested against.
     */
    byte lastDiscard;
    byte discardingTile;
    /**
     * Data of the move being animated on screen 309: tile, meld code, giving seat and receiving
     * seat. beginMove sets them and moveKind is derived from them.
     */
    private int moveTile;
    private int actionCode;
    private int fromIndex;
    private int claimSeat;
    private int moveKind;
    /**
     * Column of the action icon drawn in animateMove, chosen from moveKind in onCommand(309).
     */
    int actionIcon;
    /**
     * Six best balances, highest first, with 0 marking an empty row.
     */
    public int[] highScores;
    public byte baseCost;
    /**
     * Fan entries of the last win, built on screen 307 and ended by -1. Entry 0 may hold a special
     * hand.
     */
    public int[] scoredFans;
    public int scoredFanCount;
    /**
     * Fan value of each of the 15 groups shown in the fan list.
     */
    int[] fanValues;
    /**
     * Start index of each fan group in textTable order. The final entry closes group 14, so
     * groupStarts[fanGroup + 1] is valid for every group.
     */
    int[] groupStarts;
    /**
     * Fan list view: 0 groups, 1 entries of a group, 2 one entry in detail.
     */
    int fanView;
    int groupFirstFan;
    private String pendingText;
    /**
     * pageStart is the first wrapped line on screen. pageByteOffset is the character offset of
     * that line in storyText.
     */
    private int pageStart;
    public static int scrollLimit;
    private int pageByteOffset;
    /**
     * Lines shown per story page: 2 on the large layout, 3 otherwise. loadLevelText sets it.
     */
    static int linesPerPage;
    /**
     * Result of TextFile.wrapLines for storyText: [0] holds the line count and [1..] the length of
     * each line.
     */
    byte[] storyLineLengths;
    String storyText;
    /**
     * Speaker of the current story entry, read from the first two characters of its line. It picks
     * the portrait side and the text indent.
     */
    int speakerIndex;
    public static final int[] iconX;
    public static final int[] iconY;
    public static final int[] slotX;
    public static final int[] slotY;
    public static final int[] bannerX;
    public static final int[] bannerY;
    public static final int[][] cursorPositions;
    public static final int[][] dragPositions;
    public static final int[][] iconPositions;
    public static final int[][] leftSlots;
    public static final int[][] characterPos;
    public static final int[] characterWidths;
    public static final int[][] effectPos;
    public static final int[][] effectPosLandscape;
    public static final int[][] pillarPos;
    public static final int[][] discardPositions;
    public static final int[][] meldPositions;
    int cursorX;
    int cursorY;
    public static final String[] titleNames;
    public static final String[] regionNames;
    public static final int[] levelThresholds;
    public static final int[] levelRewards;
    public static final String[] itemNames;
    public static final int[] prices;
    public static boolean[] enabledFlags;
    public static String[] descriptions;
    public static final int[] rewardSteps;
    public static final int[] menuRows;
    public static int[][] positionTable;
    public static final String[] skillNames;
    public static final int[][] cardPositions;
    public static final int[][] winMarkerPos;
    public static final int[][] winMarkerPosLandscape;
    public static final int[][] payoutPos;
    public static final int[][] payoutPosLandscape;
    public static final int[][] markerPos;
    public static final int[][] buttonPosSmall;
    public static final int[][] buttonPosLarge;

    /**
     * Sets the defaults, creates the four seats and opens the text frames. The balance starts at
     * 1000, and tile skin 0 is owned from the start.
     */
    public GameScreen(MainScreen host) {
        this.previousState = -1;
        this.requestedState = -1;
        this.characterImages = new Image[4];
        this.lastIndex = -1;
        this.centerTileImages = new int[15];
        this.centerTileX = new int[15];
        this.centerTileY = new int[15];
        this.topRightTiles = new int[2][14];
        this.bottomLeftTiles = new int[2][14];
        this.topLeftTiles = new int[2][14];
        this.bottomRightTiles = new int[2][14];
        this.topHandX = new int[13];
        this.sideHandY = new int[13];
        this.poseTimers = new int[4][2];
        this.swapCandidates = new int[3];
        this.characterPoses = new byte[] { 1, 1, 1, 1 };
        this.level = 0;
        this.pauseCursor = 0;
        this.highScoreRank = -1;
        this.tabGroup = 0;
        this.bannerIndex = -1;
        this.tileSkin = 0;
        this.turnMarkerSeat = 3;
        this.bonusLevel = 0;
        this.stakePerPoint = 0;
        this.confirmChoice = 0;
        this.coinCount = 0;
        this.luckThreshold = 0;
        this.balance = 1000;
        this.unlockLevel = 0;
        this.lastWinIndex = -1;
        this.ownedSkins = 1;
        this.gauge = 0;
        this.levelWinBits = 0;
        this.bonusTier = 0;
        this.readyPromptChoice = -1;
        this.confirmed = false;
        this.firstRun = true;
        this.actionPromptOpen = false;
        this.animating = false;
        this.dialogOpen = false;
        this.skillChosen = false;
        this.actionEnabled = new boolean[6];
        this.firstFrame = true;
        this.priceTier = 0;
        this.swapTile = 0;
        this.backColor = 0;
        this.lastDiscards = new byte[4];
        this.rowBuffer = new long[4][4];
        this.effectSeat = 0;
        this.fromSeat = 0;
        this.payouts = new int[4];
        this.extraCount = 0;
        this.firstAction = 0;
        this.canOfferKong = true;
        this.pendingTicks = 0;
        this.readyDiscardMask = -1L;
        this.turnTicks = 0;
        this.chowCheckPending = false;
        this.actionIcon = 0;
        this.highScores = new int[6];
        this.scoredFans = new int[20];
        this.scoredFanCount = 0;
        this.fanValues = new int[] { 168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
        this.groupStarts = new int[] { 0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83 };
        this.pendingText = "";
        this.pageStart = 0;
        this.pageByteOffset = 0;
        this.storyLineLengths = null;
        this.storyText = null;
        // Places the level cursor beside slot 0, as updateTabLayout does for levels below 7. With
        // slotX[0] = 39 and slotY[0] = 157 this is (54, 139).
        this.cursorX = GameScreen.slotX[this.level] + 15;
        this.cursorY = GameScreen.slotY[this.level] - 18;
        this.host = host;
        this.calendar = Calendar.getInstance();
        this.players = new LzmaEncoder[4];
        // Each seat receives this screen and its seat number; repIndex is set to the same number.
        for (byte b = 0; b < 4; ++b) {
            (this.players[b] = new LzmaEncoder(this, b)).repIndex = b;
        }
        GameScreen.humanPlayer = this.players[1];
        // An exception stops the remaining opens, which leaves the later TextFile fields null. The
        // text sheet is closed after all five files have been read.
        try {
            this.labelSource = new TextFile(MainScreen.txtSheet.openFrame(2));
            this.storyFile = new TextFile(MainScreen.txtSheet.openFrame(19));
            this.dialog = new TextFile(MainScreen.txtSheet.openFrame(3));
            this.textTable = new TextFile(MainScreen.txtSheet.openFrame(9));
            this.text = new TextFile(MainScreen.txtSheet.openFrame(18));
        }
        catch (Exception ex) {}
        MainScreen.txtSheet.close();
    }

    /**
     * Applies a state requested through setSelection or activateSlot. When firstFrame is false,
     * only the state is swapped and firstFrame is set again. When it is true, counters are cleared
     * and the entry method runs: 0 playPlayerTurn, 1 checkRoundEnd, 2 reset.
     */
    public void switchPendingState() {
        if (this.requestedState < 0) {
            return;
        }
        this.previousState = this.currentState;
        this.currentState = this.requestedState;
        this.requestedState = -1;
        // This branch is the skip path for setSelection(x, false). The next switch runs the full
        // setup again.
        if (!this.firstFrame) {
            this.firstFrame = true;
            return;
        }
        GameScreen.bobFrame = 0;
        GameScreen.resultNoticeCount = 0;
        this.actionCount = -1;
        this.updatePending();
        switch (this.currentState) {
            case 0: {
                this.playPlayerTurn();
                break;
            }
            case 1: {
                this.checkRoundEnd();
                break;
            }
            case 2: {
                this.reset();
                break;
            }
        }
    }

    // Picks an index into the wall, preferring tiles that fit next to a random tile
    // of the active hand; falls back to a random wall index.
    public int pickFittingTile() {
        // A range of positions to sample exists only with fewer than four melds. With one meld,
        // randomInt picks from 1 to 9.
        if (GameScreen.humanPlayer.meldCount < 4) {
            int pos = GameCanvas.randomInt(1, 13 - GameScreen.humanPlayer.meldCount * 3 - 1);
            // Draws again until the sampled position is not the selected tile, so the selected
            // tile is never used as the reference.
            while (pos == GameScreen.cursorIndex) {
                pos = GameCanvas.randomInt(1, 13 - GameScreen.humanPlayer.meldCount * 3 - 1);
            }
            // The neighbours step over the selected tile. If the left neighbour is the cursor, the
            // position two to the left is used when it stays at or above 0.
            final int leftPos = (pos - 1 == GameScreen.cursorIndex) ? ((pos - 2 >= 0) ? (pos - 2) : (pos - 1)) : (pos - 1);
            final int rightPos = (pos + 1 == GameScreen.cursorIndex) ? ((pos + 2 <= 13) ? (pos + 2) : (pos + 1)) : (pos + 1);
            final byte tile = SudokuSolver.handList[pos];
            // At the drawn-tile slot (13 - 3 * meldCount), the right neighbour is the held drawn
            // tile rather than a handList entry.
            final byte rightTile = (SudokuSolver.currentTile > 0 && rightPos == 13 - GameScreen.humanPlayer.meldCount * 3) ? SudokuSolver.currentTile : SudokuSolver.handList[rightPos];
            final byte leftTile = SudokuSolver.handList[leftPos];
            // The first four searches handle suits below 3, with the neighbour two ranks away and
            // then one rank away. Each scans the wall from wallFront to wallBack for a tile
            // derived from the pair, in the same suit. For example, tile 0x13 and right neighbour
            // 0x11 search for 0x12.
            if (tile >> 4 == rightTile >> 4 && tile >> 4 < 3 && Math.abs((tile & 0xF) - (rightTile & 0xF)) == 2) {
                for (int i = SudokuSolver.wallFront; i <= SudokuSolver.wallBack; ++i) {
                    if (SudokuSolver.wallTiles[i] == tile + ((rightTile & 0xF) - (tile & 0xF)) + 1 && SudokuSolver.wallTiles[i] >> 4 == tile >> 4) {
                        return i;
                    }
                }
            }
            if (tile >> 4 == leftTile >> 4 && tile >> 4 < 3 && Math.abs((tile & 0xF) - (leftTile & 0xF)) == 2) {
                for (int j = SudokuSolver.wallFront; j <= SudokuSolver.wallBack; ++j) {
                    if (SudokuSolver.wallTiles[j] == tile + ((leftTile & 0xF) - (tile & 0xF)) + 1 && SudokuSolver.wallTiles[j] >> 4 == tile >> 4) {
                        return j;
                    }
                }
            }
            if (tile >> 4 == rightTile >> 4 && tile >> 4 < 3 && Math.abs((tile & 0xF) - (rightTile & 0xF)) == 1) {
                for (int k = SudokuSolver.wallFront; k <= SudokuSolver.wallBack; ++k) {
                    if (SudokuSolver.wallTiles[k] == tile - (rightTile & 0xF) + tile && SudokuSolver.wallTiles[k] >> 4 == tile >> 4 && rightPos != GameScreen.cursorIndex) {
                        return k;
                    }
                }
            }
            if (tile >> 4 == leftTile >> 4 && tile >> 4 < 3 && Math.abs((tile & 0xF) - (leftTile & 0xF)) == 1) {
                for (int l = SudokuSolver.wallFront; l <= SudokuSolver.wallBack; ++l) {
                    if (SudokuSolver.wallTiles[l] == tile - (leftTile & 0xF) + tile && SudokuSolver.wallTiles[l] >> 4 == tile >> 4 && leftPos != GameScreen.cursorIndex) {
                        return l;
                    }
                }
            }
            // If no pattern tile is found, any wall tile equal to one of the three sampled tiles
            // is taken.
            for (int n4 = SudokuSolver.wallFront; n4 <= SudokuSolver.wallBack; ++n4) {
                if (SudokuSolver.wallTiles[n4] == leftTile || SudokuSolver.wallTiles[n4] == tile || SudokuSolver.wallTiles[n4] == rightTile) {
                    return n4;
                }
            }
            // Then any wall tile equal to a tile of the hand, or to the drawn tile, is taken, as
            // long as it differs from the selected tile.
            for (int n5 = SudokuSolver.wallFront; n5 <= SudokuSolver.wallBack; ++n5) {
                for (int n6 = 0; n6 <= 13 - GameScreen.humanPlayer.meldCount * 3; ++n6) {
                    if (n6 == 13 - GameScreen.humanPlayer.meldCount * 3 && SudokuSolver.currentTile > 0 && SudokuSolver.wallTiles[n5] == SudokuSolver.currentTile && GameScreen.cursorIndex != 13 - GameScreen.humanPlayer.meldCount * 3) {
                        return n5;
                    }
                    if (SudokuSolver.wallTiles[n5] == SudokuSolver.handList[n6] && SudokuSolver.wallTiles[n5] != SudokuSolver.handList[GameScreen.cursorIndex]) {
                        return n5;
                    }
                }
            }
        }
        // Random wall position when nothing fits or the hand has four melds.
        return GameCanvas.randomInt(SudokuSolver.wallFront, SudokuSolver.wallBack);
    }

    // Chooses the wall tile of the swap skill (screen 203); while readyDiscardMask is positive it first looks for a
    // wall tile that checkWin accepts, otherwise it uses pickFittingTile.
    public void chooseSwapTile() {
        // Restarts the frame count that paintSell uses for its opening frames. canSelect lets a
        // win after the swap use a hand tile.
        MainScreen.animTick = 0;
        this.canSelect = true;
        // The drawn tile is saved before the swap so paintSell can keep showing it until step 9
        // replaces it.
        this.savedDrawnTile = SudokuSolver.currentTile;
        // A random wall pick is the default, and the searches below may replace it.
        this.swapWallIndex = GameCanvas.randomInt(SudokuSolver.wallFront, SudokuSolver.wallBack);
        this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
        // A positive readyDiscardMask means processTick found a discard that leaves a ready hand.
        // In that case a wall tile that passes checkWin as the replacement is looked for first, on
        // a copy of the hand bits.
        if (this.readyDiscardMask > 0L) {
            final long[] array = new long[GameScreen.humanPlayer.handTiles.length];
            // No drawn tile is held: the selected tile is cleared from the copy, and each wall
            // tile is tried as the tile that completes the hand.
            if (SudokuSolver.currentTile <= 0) {
                for (int i = 0; i < 4; ++i) {
                    array[i] = GameScreen.humanPlayer.handTiles[i];
                }
                final byte b = SudokuSolver.handList[GameScreen.cursorIndex];
                array[b >> 4] = SudokuSolver.clearBit(array[b >> 4], b);
                for (int j = SudokuSolver.wallFront; j <= SudokuSolver.wallBack; ++j) {
                    SudokuSolver.checkWin(array, SudokuSolver.wallTiles[j], 31);
                    if (SudokuSolver.winForm != 0) {
                        this.swapWallIndex = j;
                        this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
                        return;
                    }
                }
            }
            else if (GameScreen.cursorIndex != 13 - GameScreen.humanPlayer.meldCount * 3) {
                for (int k = 0; k < 4; ++k) {
                    array[k] = GameScreen.humanPlayer.handTiles[k];
                }
                final byte b2 = SudokuSolver.handList[GameScreen.cursorIndex];
                array[b2 >> 4] = SudokuSolver.clearBit(array[b2 >> 4], b2);
                array[SudokuSolver.currentSuit] = SudokuSolver.setBit(array[SudokuSolver.currentSuit], SudokuSolver.currentTile);
                for (int l = SudokuSolver.wallFront; l <= SudokuSolver.wallBack; ++l) {
                    SudokuSolver.checkWin(array, SudokuSolver.wallTiles[l], 31);
                    if (SudokuSolver.winForm != 0) {
                        this.swapWallIndex = l;
                        this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
                        return;
                    }
                }
            }
            else {
                for (int n = 0; n < 4; ++n) {
                    array[n] = GameScreen.humanPlayer.handTiles[n];
                }
                for (int n2 = SudokuSolver.wallFront; n2 <= SudokuSolver.wallBack; ++n2) {
                    SudokuSolver.checkWin(array, SudokuSolver.wallTiles[n2], 31);
                    if (SudokuSolver.winForm != 0) {
                        this.swapWallIndex = n2;
                        this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
                        return;
                    }
                }
            }
            // No wall tile completed the hand, so the fitting search decides.
            this.swapWallIndex = this.pickFittingTile();
            this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
        }
        else {
            this.swapWallIndex = this.pickFittingTile();
            this.swapWallTile = SudokuSolver.wallTiles[this.swapWallIndex];
        }
    }

    /**
     * Entry of state 0, run on every map visit. Each bonus tier waits for a money threshold at a
     * given level with canAdvance set. When one is met, bonusTier rises and mode 106 opens, which
     * returns before the unlock checks.
     */
    public void playPlayerTurn() {
        this.resetCounters();
        SudokuSolver.dealerIndex = 0;
        this.levelCopy = this.level;
        switch (this.bonusTier) {
            case 0: {
                // Tier 0 needs levelThresholds[1] = 50000 while level 2 is selected. Tier 1 needs
                // 400000 at level 4, and tier 2 needs 2000000 at level 6.
                if (this.balance >= GameScreen.levelThresholds[1] && this.levelCopy == 2 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            case 1: {
                if (this.balance >= GameScreen.levelThresholds[3] && this.levelCopy == 4 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            case 2: {
                if (this.balance >= GameScreen.levelThresholds[5] && this.levelCopy == 6 && this.canAdvance) {
                    ++this.bonusTier;
                    this.setScreen(106);
                    return;
                }
                break;
            }
            // Tier 4 reopens mode 106 on every entry. Closing that dialog moves the tier to 5 and
            // returns to the map.
            case 4: {
                this.setScreen(106);
                return;
            }
            case 5: {
                // Tier 5 needs 5000000 at level 7, and only before the final bonus has set bigWin.
                // It also resets comboCount for the closing notices.
                if (this.balance >= GameScreen.levelThresholds[6] && this.levelCopy == 7 && !GameScreen.bigWin && this.canAdvance) {
                    ++this.bonusTier;
                    GameScreen.comboCount = 0;
                    this.setScreen(106);
                    return;
                }
                break;
            }
        }
        // Unlocks the next level when the selected level's threshold is met at the highest
        // unlocked level. For example, level 1 needs levelThresholds[0] = 11000 with unlockLevel
        // 1. Levels 6 and 7 are excluded here, and tier 5 unlocks after level 6 below.
        if (this.level > 0 && this.canAdvance && this.balance >= GameScreen.levelThresholds[this.level - 1] && this.unlockLevel == this.level && this.unlockLevel != 6 && this.unlockLevel != 7) {
            this.advanceRound();
        }
        if (this.bonusTier == 5 && this.unlockLevel == 6) {
            this.advanceRound();
        }
        // A freshly unlocked odd level plays its banner first (mode 104). Otherwise the map opens
        // directly (mode 100).
        if (this.bannerActive) {
            this.setScreen(104);
        }
        else {
            this.setScreen(100);
        }
    }

    /**
     * Loads story frame n and prepares the first page of its first entry. Each entry line begins
     * with a two-character speaker number.
     */
    public void loadLevelText(final int n) {
        try {
            this.storyFile = new TextFile(MainScreen.txtSheet.openFrame(n));
        }
        catch (Exception ex) {}
        this.pageStart = 0;
        // Fewer lines per page on the large layout, where the dialog is shorter.
        GameScreen.linesPerPage = (MainScreen.isLarge ? 2 : 3);
        this.pageByteOffset = 0;
        this.storyLine = 0;
        this.storyText = this.storyFile.getLine(this.pageByteOffset).substring(2);
        // The width is 173 minus both margins on either layout: 149 on the small layout and 109 on
        // the large one. The third argument works out to 8 on both layouts.
        this.storyLineLengths = TextFile.wrapLines(this.storyText, 173 - (MainScreen.isLarge ? 32 : 12) * 2, ((MainScreen.isLarge ? 210 : 173) - (MainScreen.isLarge ? 32 : 12) * 2) / 18);
        this.speakerIndex = Integer.parseInt(this.storyFile.getLine(this.storyLine).substring(0, 2));
    }

    /**
     * Entry of state 1. On the first visit (bit 0 clear), story 19 plays and advanceRound also
     * unlocks level 1. After a first win at level 1 or 2, with the matching skill next, story 20
     * or 21 plays. Otherwise the shop list (mode 110) opens. Mode 111 ends in mode 113, which
     * raises lastWinIndex, so each story teaches the next skill.
     */
    public void checkRoundEnd() {
        // The map and menu sheet caches are cleared before the shop art is drawn.
        MainScreen.menuSheet.clearCache();
        MainScreen.mapSheet.clearCache();
        if ((this.progressFlags & 0x1L) == 0x0L) {
            this.loadLevelText(19);
            this.setScreen(111);
            this.advanceRound();
        }
        else if ((this.levelWinBits >> 1 & 0x1) > 0 && this.lastWinIndex == 0 || (this.levelWinBits >> 2 & 0x1) > 0 && this.lastWinIndex == 1) {
            if ((this.levelWinBits >> 1 & 0x1) > 0 && this.lastWinIndex == 0) {
                this.loadLevelText(20);
            }
            else {
                this.loadLevelText(21);
            }
            this.setScreen(111);
        }
        else {
            this.setScreen(110);
        }
        // The shop list always opens on its first row.
        this.focusIndex = 0;
        GameCanvas.playMusicEffect(this.host.sndNext);
    }

    /**
     * Unlocks the next level and selects it. Odd levels also turn on the unlock banner and play
     * the intro sound. Progress is saved right away.
     */
    public void advanceRound() {
        this.canAdvance = false;
        this.levelCleared = false;
        // The pre-increment makes level and unlockLevel equal to the new value.
        this.level = ++this.unlockLevel;
        this.tabGroup = this.unlockLevel;
        this.updateTabLayout();
        switch (this.unlockLevel) {
            case 1:
            case 3:
            case 5:
            case 7: {
                this.bannerActive = true;
                GameCanvas.playMusicEffect(this.host.sndIntro);
                break;
            }
        }
        // Banner index for the new level: unlockLevel 3 gives banner 1, and 7 gives banner 3.
        this.bannerIndex = (this.unlockLevel - 1) / 2;
        this.saveProgress();
    }

    /**
     * Drops the cached images of the eight sheets. Screens that load other art call this first.
     */
    public void resetCounters() {
        MainScreen.buildSheet.clearCache();
        MainScreen.menuSheet.clearCache();
        MainScreen.cheatSheet.clearCache();
        MainScreen.playerSheet.clearCache();
        MainScreen.shopSheet.clearCache();
        MainScreen.mapSheet.clearCache();
        MainScreen.faceplateSheet.clearCache();
        MainScreen.mjSheet.clearCache();
    }

    /**
     * Leaves no screen, mode or state active. It is called just before control goes back to host
     * state 2.
     */
    public void resetIndices() {
        GameScreen.screenId = -1;
        GameScreen.mode = -1;
        this.currentState = -1;
    }

    static {
        // One flag per discard pile position.
        GameScreen.keyStates = new boolean[136];
        GameScreen.cursorIndex = 0;
        GameScreen.canInput = true;
        GameScreen.bigWin = false;
        GameScreen.recordSaved = false;
        GameScreen.screenshotSaved = false;
        GameScreen.albumFull = false;
        frameWidths = new int[] { 1, 1, 1, 1, 3 };
        frameHeights = new int[] { 4, 6, 7, 8, 9 };
        GameScreen.scrollLimit = 50;
        GameScreen.linesPerPage = 3;
        iconX = new int[] { 41, 58, 84, 194, 188 };
        iconY = new int[] { 230, 176, 122, 188, 104 };
        // Map coordinates of level slots 0–7, used for the slot icon, the tab marker and the
        // cursor.
        slotX = new int[] { 39, 40, 73, 68, 98, 171, 197, 150 };
        slotY = new int[] { 157, 96, 96, 44, 44, 117, 117, 56 };
        bannerX = new int[] { 49, 78, 187, 178 };
        bannerY = new int[] { 133, 77, 143, 53 };
        // Seat marker positions per seat: cursorPositions on the large layout, dragPositions on
        // the small one.
        cursorPositions = new int[][] { { 226, 86 }, { 226, 147 }, { 67, 147 }, { 67, 86 } };
        dragPositions = new int[][] { { 191, 50 }, { 195, 257 }, { 30, 209 }, { 37, 32 } };
        iconPositions = new int[][] { { 201, 132 }, { 105, 255 }, { 24, 132 }, { 105, 40 } };
        // Frame slot per figure: entry 0 for seat 0, and entry level for seat 3 (drawFrameSlots
        // uses 1 + level - 1).
        leftSlots = new int[][] { { 119, 80 }, { 64, 77 }, { 66, 80 }, { 70, 81 }, { 65, 78 }, { 66, 78 }, { 65, 79 }, { 64, 79 } };
        // Figure positions and widths: entries 0–3 for seats 0–3, and entries 4–9 for seat 3's
        // opponent at levels 2–7 (index level + 2).
        characterPos = new int[][] { { 111, 45 }, { 113, 88 }, { 62, 88 }, { 52, 43 }, { 42, 52 }, { 54, 47 }, { 56, 44 }, { 46, 37 }, { 49, 44 }, { 35, 43 } };
        characterWidths = new int[] { 50, 37, 37, 47, 62, 52, 47, 56, 53, 72 };
        effectPos = new int[][] { { 198, 113 }, { 117, 265 }, { 40, 113 }, { 117, 45 } };
        effectPosLandscape = new int[][] { { 235, 94 }, { 235, 150 }, { 72, 150 }, { 72, 94 } };
        // Pillar positions on the map: entry 0 is always drawn, and entries 1–4 appear as levels
        // unlock.
        pillarPos = new int[][] { { 43, 197 }, { 61, 137 }, { 80, 86 }, { 198, 162 }, { 188, 56 } };
        // Spot of each seat's last discard: discardPositions on the small layout, meldPositions on
        // the large one.
        discardPositions = new int[][] { { 190, 135 }, { 110, 224 }, { 32, 135 }, { 110, 62 } };
        meldPositions = new int[][] { { 215, 46 }, { 215, 116 }, { -13, 116 }, { -13, 46 } };
        // titleNames is indexed by coinCount. regionNames is indexed by (unlockLevel + 1) / 2 in
        // the unlock message.
        titleNames = new String[] { "小赌徒", "赌档无敌手", "赌场黑马", "雀神", "超时空雀神" };
        regionNames = new String[] { "湾仔麻将店", "九哥赌档", "澳门大赌场", "豪华游轮", "野三坡" };
        // Money needed to clear level n, at index n - 1. Used by the unlock, level-clear and
        // bonus-tier checks.
        levelThresholds = new int[] { 11000, 50000, 200000, 400000, 800000, 2000000, 5000000 };
        // Money per point at level n, at index n - 1, on the full board (host state 6).
        levelRewards = new int[] { 50, 200, 800, 1000, 2000, 3000, 4000 };
        itemNames = new String[] { "塑料", "檀木", "象牙", "红宝石", "水分子", "黄金" };
        // Shop items and their prices, where the shop lists items 1–4. Item 5 comes from the final
        // bonus.
        prices = new int[] { 0, 10000, 50000, 200000, 500000, 0 };
        GameScreen.enabledFlags = new boolean[] { true, false, false, false, false, false };
        // Two description lines per shop row: entries focusIndex * 2 and focusIndex * 2 + 1.
        GameScreen.descriptions = new String[] { "上等檀香木雕刻而", "成，香气扑鼻", "象牙雕琢而成，有", "极高艺术价值", "惊艳的红宝石制作", "而成，尊贵无比", "高科技水分子制作", "而成，价值连城" };
        rewardSteps = new int[] { 0, 2, 5, 10 };
        // Row count of pause menu variants 0–3, chosen by mode and screenId in drawPauseMenu.
        menuRows = new int[] { 6, 6, 7, 7 };
        // Label index per row for each menu variant. Rows 1 and 2 are rewritten to 5 or 10 and 6
        // or 11 to show sound and music as on or off.
        GameScreen.positionTable = new int[][] { { 0, 5, 6, 7, 3, 1, 4 }, { 0, 5, 6, 7, 3, 1, 4 }, { 0, 5, 6, 8, 7, 3, 1, 4 }, { 0, 5, 6, 9, 7, 3, 1, 4 } };
        // Skill names, indexed by choiceIndex and lastWinIndex.
        skillNames = new String[] { "搓牌大法", "三步悔", "开门红" };
        cardPositions = new int[][] { { 209, 47 }, { 191, 274 }, { 24, 206 }, { 34, 26 } };
        winMarkerPos = new int[][] { { 182, 162 }, { 109, 215 }, { 23, 162 }, { 109, 100 } };
        winMarkerPosLandscape = new int[][] { { 165, 81 }, { 165, 118 }, { 20, 118 }, { 20, 81 } };
        payoutPos = new int[][] { { 216, 152 }, { 112, 235 }, { 25, 152 }, { 112, 91 } };
        payoutPosLandscape = new int[][] { { 170, 70 }, { 166, 108 }, { 48, 108 }, { 43, 70 } };
        markerPos = new int[][] { { 113, 84 }, { 113, 102 }, { 85, 102 }, { 85, 84 } };
        buttonPosSmall = new int[][] { { 178, 100 }, { 98, 251 }, { 98, 30 }, { 19, 100 } };
        buttonPosLarge = new int[][] { { 174, 119 }, { 106, 245 }, { 106, 60 }, { 20, 119 } };
    }

    /**
     * Number of dealt-tile stacks drawn, 0 to 13, counted up by tick.
     */
    public static int scrollOffset;
    public static int tilesDealt;
    public static int flipState;
    public static int blinkFrame;

    /**
     * Entry of state 2. It clears the per-hand flags and the ready state of the seats, picks the
     * figures for the level and opens mode 120, whose setup initLevel runs.
     */
    public void reset() {
        resetCounters();

        // Claim marks of the previous hand's discards are cleared.
        for (int idx = 0; idx < keyStates.length; idx++) keyStates[idx] = false;
        for (int idx = 0; idx < 4; idx++) {
            players[idx].readyShown = false;
            players[idx].readyDeclared = false;
            players[idx].readyStep = 1;
            players[idx].heavenlyReady = 0;
            lastDiscards[idx] = 0;
        }

        // Random tip line for screen 400.
        animPhase = GameCanvas.randomInt(0, text.lineCount - 1);
        // -1 means not computed. processTick computes the mask again whenever it is 0 or less.
        readyDiscardMask = -1;

        characterImages[0] = this.host.playerSheet.getImage(4);
        characterImages[1] = this.host.playerSheet.getImage(level == 7 ? 0 : 11);
        characterImages[2] = this.host.playerSheet.getImage(8);
        // Seat 3's figure depends on the level. Level 0 keeps the previous image.
        switch (level) {
            case 1:
                characterImages[3] = this.host.playerSheet.getImage(7);
                break;
            case 2:
                characterImages[3] = this.host.playerSheet.getImage(9);
                break;
            case 3:
                characterImages[3] = this.host.playerSheet.getImage(1);
                break;
            case 4:
                characterImages[3] = this.host.playerSheet.getImage(3);
                break;
            case 5:
                characterImages[3] = this.host.playerSheet.getImage(10);
                break;
            case 6:
                characterImages[3] = this.host.playerSheet.getImage(6);
                break;
            case 7:
                characterImages[3] = this.host.playerSheet.getImage(2);
                break;
        }

        cursorStep = 0;
        readyPromptChoice = -1;
        isClosing = false;
        turnMarkerSeat = 0;
        SudokuSolver.winnerSeat = -1;
        SudokuSolver.turnSeat = SudokuSolver.dealerIndex;
        recordSaved = false;
        gameOver = false;
        tilesDealt = 0;
        firstRun = true;
        riggedDeal = false;
        confirmed = false;
        forceVisible = false;
        specialFan = -1;
        humanPlayer.readyStep = 1;
        // In host state 6 the threshold equals the level, so opponents claim more often on later
        // levels. In other states it is 7, which every value from randomInt(0, 7) passes.
        luckThreshold = this.host.state == 6 ? level : 7;
        setScreen(120);
    }

    /**
     * Hook run with the state that was just left.
     */
    private void updatePending() {
        switch (previousState) {
        }
    }

    /**
     * Setup of mode 106. It loads the story for the current tier: tier t uses frame 3 + t, and
     * tier 6 is mapped to frame 8, the same frame as tier 5.
     */
    public void chooseMode() {
        animFrame4 = 0;
        if (bonusTier == 6) this.loadLevelText(8);
        else
            this.loadLevelText(4 + bonusTier - 1);

        GameCanvas.playSoundEffect(this.host.sndOk);
    }

    /**
     * Setup run by setScreen for the new mode. Modes not listed need none.
     */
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
                if ((ownedSkins >> focusIndex + 1 & 1) == 0) {
                    // A purchase needs more money than the price, so a balance exactly equal to it
                    // fails. The item is equipped at once by setting tileSkin.
                    if (balance > prices[focusIndex + 1]) {
                        balance -= prices[focusIndex + 1];
                        ownedSkins |= 1 << focusIndex + 1;
                        tileSkin = focusIndex + 1;

                        buySuccess = true;
                    } else {
                        notEnoughMoney = true;
                    }
                } else {
                    alreadyOwned = true;
                }
                break;
            case 113:
                // Mode 113: subState 0 makes animateDialog open the notice, and lastWinIndex++
                // makes the next skill available.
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

    /**
     * Loads the bubble text of mode 126, in the version for the current layout, and starts at its
     * first line.
     */
    public void loadMenuData() {
        try {
            this.bubble = new TextFile(this.host.txtSheet.openFrame(this.host.isLarge ? 15 : 14));
        } catch (Exception ex) {
        }
        this.bubbleLine = 0;
    }

    /**
     * The same for screen 324, using frames 17 and 16.
     */
    public void loadOptionData() {
        this.bubbleLine = 0;
        try {
            this.bubble = new TextFile(this.host.txtSheet.openFrame(this.host.isLarge ? 17 : 16));
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the current level's intro as shown, so the next confirm on this slot goes straight to
     * the table. menuState 0 opens the intro dialog.
     */
    public void unlockLevel() {
        this.progressFlags = (int) (this.progressFlags | 1L << this.level);
        this.menuState = 0;
    }

    public void clearIntroTimer() {
        this.pauseCursor = 0;
    }

    public void clearPopup() {
        this.menuState = 0;
    }

    /**
     * Setup of mode 120, before the deal. It resets the intro counter, opens screen 400, sets the
     * figures shuffling and builds the positions of the dealt stacks, the hand backs and the
     * centre tiles.
     */
    public void initLevel() {
        dealerSeat = 0;
        isOpening = false;
        changeState(400);
        for (int i = 0; i < 4; i++) {
            setPose(i, (byte) 1);
        }

        // -1 hides every placed centre tile. drawDiscardingFigure places one per discard.
        this.lastCenterTile = -1;

        // Each stack tile moves 2 pixels sideways and 1 pixel down. For example, tile 3 of the
        // top-right stack sits at (118, 84).
        for (int i = 0; i < 14; i++) {
            this.topRightTiles[0][i] = 112 + 2 * i;
            this.topRightTiles[1][i] = 81 + 1 * i;
            this.bottomRightTiles[0][i] = 140 - 2 * i;
            this.bottomRightTiles[1][i] = 103 + 1 * i;
            this.bottomLeftTiles[0][i] = 68 + 2 * i;
            this.bottomLeftTiles[1][i] = 103 + 1 * i;
            this.topLeftTiles[0][i] = 96 - 2 * i;
            this.topLeftTiles[1][i] = 81 + 1 * i;
        }

        for (int i = 0; i < 13; i++) {
            // Hand backs sit 12 pixels apart along the top, starting at x 83 on the large layout
            // and 33 on the small one, and 14 pixels apart down the sides.
            this.topHandX[i] = (this.host.isLarge ? 83 : 33) + 12 * i;
            this.sideHandY[i] = 38 + 14 * i;
        }

        for (int i = 0; i < 15; i++) {
            this.centerTileX[i] = GameCanvas.randomInt(91, 115);
            this.centerTileY[i] = GameCanvas.randomInt(90, 106);
        }

        // -81 is where the panel slide starts. paintHelp draws only at this value, and in mode 121
        // updateScroll adds 9 per frame, reaching 0 after 9 frames.
        scrollOffset = -81;
        // In host state 6 the bubble of mode 126 opens at each new deal until bit 10 is set.
        if ((progressFlags >> 10 & 1L) == 0 && this.host.state == 6) setScreen(126);
    }

    /**
     * Setup of mode 122. It starts the deal: selection -2 makes paintDeal shuffle first,
     * tilesDealt counts up again, and the figures take their dealing pose.
     */
    public void startBattle() {
        firstRun = false;
        isOpening = true;
        this.host.selection = -2;
        SudokuSolver.handSize = 0;

        for (int i = 0; i < 4; i++) {
            setPose(i, (byte) 3);
        }
    }

    /**
     * Setup of mode 125, where play starts. The figures stand still, the dealer moves first, and
     * screen 300 opens through changeState, whose onCommand setup runs.
     */
    public void startSummary() {
        for (int i = 0; i < 4; i++) {
            setPose(i, (byte) 0);
        }

        SudokuSolver.turnSeat = SudokuSolver.dealerIndex;
        mapStateIndex();
        changeState(300);
    }

    public void activateSlot(int slot) {
        this.setSelection(slot, true);
    }

    public void setSelection(int sel, boolean first) {
        this.firstFrame = first;
        this.requestedState = sel;
    }

    /**
     * Any state other than 0, 1 or 2 (such as -1 after resetIndices) paints nothing.
     */
    public void paint(Graphics graphics) {
        switch (currentState) {
            case 0:
                paintMapScreen(graphics);
                break;
            case 1:
                paintShop(graphics);
                break;
            case 2:
                paintTableScreen(graphics);
                break;
            default:
        }
    }

    /**
     * Draws only while the host is in state 6. The HUD comes first, then the overlay of the
     * current mode.
     */
    private void paintMapScreen(Graphics graphics) {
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
                            // The help dialog is as tall as half the screen minus the corner
                            // image. Help pages draw only while it is open.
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
                        // Mode 106 story: speakers 0 and 2 are drawn on the right and speaker 1 on
                        // the left. The text indent adds 49 pixels for odd speaker numbers so it
                        // clears the left portrait.
                        Image image = this.host.playerSheet.getImage(5);
                        int offsetY = this.host.isLarge ? 20 : 26;
                        int x = this.host.screenHeight() / 2;
                        int y = this.host.isLarge ? 254 : 193;
                        int rowY = x + offsetY - 63;
                        int textRowY = x + offsetY - 17;
                        // The story dialog is driven only on the first frame count of the mode.
                        // animFrame4 is reset to 0 in chooseMode.
                        if (animFrame4 == 0) drawDialog(graphics, x, offsetY, (byte) 0);

                        if (this.menuState == 2) {
                            switch (speakerIndex) {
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
                            this.drawPageText(graphics, (this.host.isLarge ? 32 : 12) + 49 * (speakerIndex % 2), x - offsetY + 2);
                        }

                        // After a story dialog closes, the title notice or, on tier 6, the two
                        // closing notices follow. From comboCount 3 on, the curtain takes over and
                        // returns to the map.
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
        // The map state is requested again once the curtain has moved onto the screen.
        if (this.drawCurtain(graphics)) activateSlot(0);
    }

    public void paintSlotIcon(Graphics graphics) {
        int offX = this.host.isLarge ? 23 : 0;
        int offY = this.host.isLarge ? -20 : 0;
        paintSpinner(graphics, cursorX + offX, cursorY + offY);

        // Each level slot icon is a 43-pixel column of map image 5.
        this.host.drawClippedImage(this.host.mapSheet.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);

        this.drawDialog(graphics, slotY[level] + 42 + 15 + offY, 16, (byte) 0);
    }

    /**
     * On the large layout the map is shifted by (23, -20), and every map painter applies the same
     * offsets.
     */
    public void paintHud(Graphics graphics) {
        int offX = this.host.isLarge ? 23 : 0;
        int offY = this.host.isLarge ? -20 : 0;
        Image image2 = this.host.mapSheet.getImage(9);
        this.host.drawClippedImage(image2, 0, offY, this.host.isLarge ? 0 : 22, 0, image2.getWidth(), image2.getHeight());

        this.host.drawClippedImage(this.host.mapSheet.getImage(3), pillarPos[0][0] + offX, pillarPos[0][1] + offY, 0, 0, 49, 1000);
        graphics.drawImage(this.host.mapSheet.getImage(1), 2, 1, 20);
        int iconOffset = 0;

        // Each region's row of the title strip is 13 pixels tall.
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
        // The title strip shows one 12-pixel column per title earned.
        this.host.drawClippedImage(this.host.mapSheet.getImage(12), panelX2, this.host.isLarge ? 124 : 202, 12 * coinCount, 0, 12, 64);
        this.drawSoftKeys(graphics);

        // one extra pillar per two unlocked levels
        if (unlockLevel != 0) {
            // Example: unlockLevel 3 draws pillars 1 and 2.
            int rows = (unlockLevel + 1) / 2;
            for (int pillar = 1; pillar <= rows; pillar++) {
                this.host.drawClippedImage(this.host.mapSheet.getImage(3), pillarPos[pillar][0] + offX, pillarPos[pillar][1] + offY, 49 * pillar, 0, 49, 1000);
            }
        }

        this.drawScore();
    }

    public void drawScore() {
        int digits = 0;
        // A do-while is used so that a balance of 0 still counts one digit.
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
        bobFrame++;
        bobFrame %= 4;
        // The player icon alternates between two 43-pixel frames every two calls.
        this.host.drawClippedImage(this.host.mapSheet.getImage(7), iconX[tabGroup] + offX, iconY[tabGroup] + offY, 43 * (bobFrame / 2), 0, 43, 15);
        graphics.setColor(0xE1F286);
        this.host.drawClippedImage(this.host.mapSheet.getImage(5), slotX[level] + offX, slotY[level] + offY, 43 * level, 0, 43, 42);
        // The tab marker shows only for levels 1–6; see updateTabLayout.
        if (hasTab) this.host.drawClippedImage(this.host.mapSheet.getImage(6), markerX + offX, markerY + offY, 22 * count, 0, 22, 22);
        switch (level) {
            case 1:
            case 3:
            case 5:
                // A still-unbeaten odd level gets an extra mark beside its slot.
                if (this.unlockLevel == level)
                    graphics.drawImage(this.host.mapSheet.getImage(8), slotX[level] + 40 + offX, slotY[level] + 8 + offY, 20);
                break;
        }

        this.paintSpinner(graphics, cursorX + offX, cursorY + offY);

        if (this.debtNotice) this.animateDialog(graphics, this.host.screenHeight() / 2, 22);
    }

    public void paintBanner(Graphics graphics) {
        int offY = this.host.isLarge ? -20 : 0;
        int offX = this.host.isLarge ? 23 : 0;
        // Plays the six 57-pixel banner frames one per call, then clears bannerActive so later
        // frames show the unlock message dialog.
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

    /**
     * Two-frame sprite. Each call advances the shared scrollY, so several spinners drawn in the
     * same frame move each other's phase.
     */
    public void paintSpinner(Graphics graphics, int posX, int posY) {
        Image image2 = this.host.mapSheet.getImage(4);
        this.host.drawClippedImage(image2, posX, posY, image2.getWidth() / 2 * (scrollY / 2), 0, image2.getWidth() / 2, image2.getHeight());
        scrollY++;
        scrollY %= 4;
    }

    public static int blinkCounter;
    int dialogTimer;
    int dialogFrame;

    /**
     * Soft-key labels come from 14-pixel rows of menuSheet image 17, chosen by mode and screenId.
     * The small layout places them at the bottom corners, and the large layout at the right edge.
     */
    public void drawSoftKeys(Graphics graphics) {
        Image image = MainScreen.menuSheet.getImage(17);
        int bottom = MainScreen.isLarge ? 225 : 305;
        int rightX = 288;
        int wideX = 260;
        int topY = 2;
        int landscapeY = 225;
        // left soft key
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 0, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 0, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 154, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 154, 28, 14);
                }
                break;
            case 111:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, landscapeY, 0, 140, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, 5, bottom, 0, 140, 28, 14);
                }
                break;
            case 120:
                switch (screenId) {
                    case 400:
                        // On the deal screen the left key label switches between rows 9 and 13
                        // every two frames.
                        blinkCounter++;
                        blinkCounter %= 4;
                        if (MainScreen.isLarge) {
                            MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        } else {
                            MainScreen.drawClippedImage(image, 5, bottom, 0, 14 * (blinkCounter < 2 ? 9 : 13), 56, 14);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 125:
                switch (screenId) {
                    case 303:
                        if (MainScreen.isLarge) {
                            MainScreen.drawClippedImage(image, wideX, topY, 0, 84, 56, 14);
                        } else {
                            MainScreen.drawClippedImage(image, 5, bottom, 0, 84, 56, 14);
                        }
                        break;
                    case 305:
                        // The next-hand label shows once the payout count has started and no level
                        // clear is pending. Bankruptcy or a ranking notice shows another label
                        // instead.
                        if (!levelCleared && MainScreen.animTick > 0) {
                            if (!bankrupt && !rankingNotice) {
                                if (!nextHandBlocked) {
                                    if (MainScreen.isLarge) {
                                        MainScreen.drawClippedImage(image, wideX, topY + 34, 0, 84, 56, 14);
                                    } else {
                                        MainScreen.drawClippedImage(image, 5, bottom, 0, 84, 56, 14);
                                    }
                                }
                            } else {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, topY + 34, 0, 196, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, 5, bottom, 0, 196, 56, 14);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // A small triangle marks the left soft key while seat 1 is to move and has not
                // declared ready.
                if (SudokuSolver.turnSeat == 1 && screenId == 300 && !humanPlayer.readyDeclared) {
                    graphics.setColor(14807686);
                    if (MainScreen.isLarge) {
                        graphics.fillTriangle(MainScreen.screenWidth() - 7, MainScreen.screenHeight(),
                                MainScreen.screenWidth() - 4, MainScreen.screenHeight() - 3,
                                MainScreen.screenWidth() - 1, MainScreen.screenHeight());
                    } else {
                        graphics.fillTriangle(1, MainScreen.screenHeight(), 4, MainScreen.screenHeight() - 3, 7,
                                MainScreen.screenHeight());
                    }
                }
                break;
            default:
                break;
        }
        // right soft key
        int rightKeyX = MainScreen.isLarge ? 288 : 208;
        int wideKeyX = MainScreen.isLarge ? 260 : 180;
        switch (mode) {
            case 100:
            case 101:
            case 102:
                if (MainScreen.isLarge) {
                    MainScreen.drawClippedImage(image, rightX, topY + 12, 0, 42, 28, 14);
                } else {
                    MainScreen.drawClippedImage(image, rightKeyX, bottom, 0, 42, 28, 14);
                }
                break;
            case 110:
            case 112:
                if (MainScreen.isLarge) {
                    if (menuState == 2) {
                        MainScreen.drawClippedImage(image, wideX, topY, 0, 70, 56, 14);
                    }
                } else {
                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                }
                break;
            case 125:
                switch (screenId) {
                    case 303:
                        if (MainScreen.state == 6) {
                            if (MainScreen.isLarge) {
                                MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 70, 56, 14);
                            } else {
                                MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                            }
                        } else {
                            if (MainScreen.isLarge) {
                                MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 98, 56, 14);
                            } else {
                                MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 98, 56, 14);
                            }
                        }
                        break;
                    case 305:
                        if (MainScreen.animTick > 0) {
                            if (MainScreen.state == 6) {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 70, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 70, 56, 14);
                                }
                            } else {
                                if (MainScreen.isLarge) {
                                    MainScreen.drawClippedImage(image, wideX, landscapeY, 0, 98, 56, 14);
                                } else {
                                    MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 98, 56, 14);
                                }
                            }
                        }
                        break;
                    case 307:
                        if (SudokuSolver.winnerSeat == 1) {
                            MainScreen.drawClippedImage(image, wideKeyX, bottom, 0, 112, 56, 14);
                        }
                        break;
                    case 310:
                        MainScreen.drawClippedImage(image, rightKeyX, bottom, 0, 42, 28, 14);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // While the shop list is open, the balance is drawn beside the bottom key row.
        if (currentState == 1 && menuState == 2) {
            Image digits = MainScreen.faceplateSheet.getImage(15);
            int digitWidth = digits.getWidth() / 11;
            int height = digits.getHeight();
            int moneyX = MainScreen.isLarge ? 70 : 45;
            // the eleventh glyph is the currency sign
            MainScreen.drawClippedImage(digits, moneyX + 31, bottom, digitWidth * 10, 0, digitWidth, height);
            drawNumber(digits, balance, moneyX + digitWidth + 31, bottom, digitWidth, height, digitWidth);
        }
    }

    /**
     * Picks one of four menu variants from the mode and screen, sizes the frame from menuRows,
     * highlights pauseCursor, draws the row labels from positionTable and puts the clock above the
     * menu.
     */
    public void drawPauseMenu(Graphics graphics) {
        int left = MainScreen.isLarge ? MainScreen.screenWidth() - 71 : 0;
        Image image = MainScreen.mapSheet.getImage(0);
        int menu = 0;
        switch (mode) {
            case 101:
                menu = 1;
                break;
            case 125:
                switch (screenId) {
                    case 321:
                        menu = 2;
                        break;
                    case 500:
                        menu = 0;
                        break;
                    case 501:
                        menu = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The frame grows upward from the bottom. Six rows take 38 + 4 × 16 = 102 pixels.
        int top = MainScreen.screenHeight() - (38 + (menuRows[menu] - 2) * 16);
        graphics.drawImage(image, left, top + 1, 20);
        SpriteDrawer.drawRotatedImage(image, left, top + 19 + (menuRows[menu] - 2) * 16, 0, 0, 200, 19, 1);
        for (int row = 0; row < menuRows[menu] - 2; row++) {
            MainScreen.drawClippedImage(image, left, top + 19 + row * 16 + 1, 0, 19, 1000, 1000);
        }
        graphics.setColor(32459);
        graphics.fillRoundRect(4 + left, top + 16 * pauseCursor + 4, 64, 15, 4, 4);
        for (int row = 0; row < menuRows[menu]; row++) {
            // Labels 10 and 11 are the off variants. They use faceplate rows 5 and 6, the same
            // rows as labels 5 and 6.
            if (positionTable[menu][row] > 9) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * (positionTable[menu][row] - 5), 1000, 16);
            } else {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(9), 5 + left, top + 16 * row + 5, 0,
                        16 * positionTable[menu][row], 1000, 16);
            }
            // The selected row takes its text from column 0 of the label sheet and the other rows
            // from column 49. Both refresh the sound and music entries first.
            if (row == pauseCursor) {
                // sound and music entries show their on/off state
                switch (pauseCursor) {
                    case 1:
                        positionTable[menu][pauseCursor] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        positionTable[menu][pauseCursor] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                MainScreen.drawClippedImage(MainScreen.menuSheet.getImage(8), 18 + left, top + 16 * pauseCursor + 5, 0,
                        positionTable[menu][pauseCursor] * 13, 49, 13);
            } else {
                switch (row) {
                    case 1:
                        positionTable[menu][row] = GameCanvas.soundVolume > 0 ? 5 : 10;
                        break;
                    case 2:
                        positionTable[menu][row] = GameCanvas.musicVolume > 0 ? 6 : 11;
                        break;
                    default:
                        break;
                }
                MainScreen.drawClippedImage(MainScreen.menuSheet.getImage(8), 18 + left, top + 16 * row + 5, 49,
                        positionTable[menu][row] * 13, 49, 13);
            }
        }
        paintClock(graphics, top + 1);
        if (helpShown) {
            drawDialog(graphics, MainScreen.screenHeight() / 2,
                    MainScreen.screenHeight() / 2 - MainScreen.menuSheet.getImage(20).getHeight(), (byte) 1);
            if (menuState == 2) {
                this.host.drawHelp(graphics);
            }
        }
        if (pauseQuitPrompt) {
            drawDialog(graphics, MainScreen.screenHeight() / 2, 36, (byte) 0);
        }
        if (noRankingShown) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 20);
        }
    }

    /**
     * Draws two bubble lines starting at bubbleLine, skipping the index equal to lineCount, then
     * the portrait and spinner in the bottom-right corner.
     */
    public void drawTextDialog(Graphics graphics, int y) {
        int offset = 0;
        for (int line = this.bubbleLine; line < this.bubbleLine + 2; line++) {
            if (line != bubble.lineCount) {
                graphics.drawString(bubble.getLine(line), 1, y - 18 - 1 + offset, 20);
                offset += 20;
            }
        }
        Image image = MainScreen.playerSheet.getImage(5);
        int iconX = MainScreen.isLarge ? 274 : 194;
        int iconY = MainScreen.isLarge ? 175 : 255;
        MainScreen.drawClippedImage(image, iconX + 4, iconY, 153, 0, 51, 63);
        int spinnerX = MainScreen.isLarge ? 269 : 189;
        Image panel = MainScreen.mapSheet.getImage(4);
        paintSpinner(graphics, spinnerX + 4, MainScreen.screenHeight() - 2 - panel.getHeight());
    }

    /**
     * Three-phase panel used by most dialogs. Phase 0 grows it with animatePanel until it is open,
     * phase 2 draws the content of the current state, mode and screen, and phase 1 shrinks it and
     * then runs the close action. Content handlers start the closing through advanceNextState or
     * through key handlers that set menuState to 1.
     */
    public void drawDialog(Graphics graphics, int y, int spacing, byte style) {
        switch (menuState) {
            case 0:
                if (animatePanel(graphics, y, spacing, (byte) 0, style)) {
                    menuState = 2;
                }
                // Kept at 0 during opening, so every prompt starts on the upper option.
                confirmChoice = 0;
                break;
            case 1:
                if (animatePanel(graphics, y, spacing, (byte) 1, style)) {
                    menuState = 0;
                    // Closing clears every flag that a dialog owns, so the next dialog starts
                    // clean.
                    helpShown = false;
                    pauseQuitPrompt = false;
                    fanGroup = 0;
                    fanIndex = 0;
                    dialogTimer = 0;
                    dialogFrame = 0;
                    gamblePrompt = false;
                    rankingOpen = false;
                    switch (mode) {
                        // Mode 102 saves, then leaves (actionCount 0) or stops (1). Any other
                        // value just stays on the map.
                        case 102:
                            saveProgress();
                            switch (actionCount) {
                                case 0:
                                    this.host.setStateDelayed(2);
                                    resetIndices();
                                    MainScreen.selection = 0;
                                    this.host.listTop = 0;
                                    break;
                                case 1:
                                    GameCanvas.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 103:
                            activateSlot(2);
                            break;
                        case 104:
                            setScreen(100);
                            break;
                        case 105:
                            setScreen(100);
                            break;
                        // Except at tier 4, closing the story grants a title: gotTitle shows the
                        // notice and coinCount moves to the next title. At tier 4 the tier
                        // advances and the map reopens.
                        case 106:
                            blinkCounter++;
                            if (bonusTier != 4) {
                                gotTitle = true;
                                coinCount++;
                            } else if (bonusTier == 4) {
                                gotTitle = false;
                                bonusTier++;
                                activateSlot(0);
                            }
                            saveProgress();
                            break;
                        case 110:
                            activateSlot(0);
                            break;
                        case 112:
                            setScreen(110);
                            break;
                        case 125:
                            switch (screenId) {
                                // Answer to the out-of-money prompt. Option 0 resets the balance
                                // to 1000 and loads story 13 for the restart. Option 1 takes the
                                // debt: the gauge fills, the debt is tied to this level and its
                                // notice is shown.
                                case 305:
                                    if (confirmChoice == 0) {
                                        inDebt = false;
                                        bonusLevel = 2;
                                        balance = 1000;
                                        loadLevelText(13);
                                        break;
                                    }
                                    addGauge(100);
                                    inDebt = true;
                                    debtLevel = level;
                                    bonusLevel = 1;
                                    cursorStep = 2;
                                    gaugeFilled = true;
                                    subState = 0;
                                    GameCanvas.playSoundEffect(this.host.sndOk);
                                    break;
                                case 311:
                                    changeState(300);
                                    break;
                                // Pause menus on the table use actionCount the same way as mode
                                // 102: -1 returns to play, 0 saves and leaves, 1 stops, 2 returns
                                // to the map.
                                case 321:
                                case 500:
                                case 501:
                                    switch (actionCount) {
                                        case -1:
                                            changeState(300);
                                            break;
                                        case 0:
                                            saveProgress();
                                            this.host.setStateDelayed(2);
                                            resetIndices();
                                            MainScreen.selection = 0;
                                            this.host.listTop = 0;
                                            break;
                                        case 1:
                                            GameCanvas.stop();
                                            break;
                                        case 2:
                                            activateSlot(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Screen 324 returns to the screen that was active before the
                                // bubble opened.
                                case 324:
                                    syncScreenId();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 126:
                            setScreen(120);
                            break;
                        default:
                            break;
                    }
                    // A closed skill menu starts the chosen skill: 0 the swap (screen 203), 1
                    // take-back (204), 2 the rigged deal (206). Without a choice it returns to the
                    // earlier screen.
                    switch (screenId) {
                        case 202:
                            if (skillChosen) {
                                skillChosen = false;
                                switch (choiceIndex) {
                                    case 0:
                                        changeState(203);
                                        break;
                                    case 1:
                                        changeState(204);
                                        break;
                                    case 2:
                                        changeState(206);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            syncScreenId();
                            break;
                        case 402:
                            syncScreenId();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                animatePanel(graphics, y, spacing, (byte) 2, style);
                graphics.setColor(16777215);
                switch (currentState) {
                    case 0:
                        switch (mode) {
                            case 102:
                                // Auto-close message. advanceNextState closes it after 21 frames.
                                graphics.drawString("\u81ea\u52a8\u4fdd\u5b58\u6210\u529f", MainScreen.screenWidth() / 2,
                                        y - 9, 17);
                                advanceNextState();
                                break;
                            case 103: {
                                // One intro line per level, at index level - 1.
                                String message = labelSource.getLine(level - 1);
                                graphics.drawString(message, MainScreen.screenWidth() / 2, y - 8, 17);
                                advanceNextState();
                                break;
                            }
                            case 104: {
                                // Names the region opened by the new level. For example,
                                // unlockLevel 3 gives regionNames[2].
                                String message = new StringBuffer().append(regionNames[(unlockLevel + 1) / 2])
                                        .append("\u5df2\u89e3\u9501").toString();
                                graphics.drawString(message, MainScreen.screenWidth() / 2, y - 8, 17);
                                advanceNextState();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (mode) {
                            case 126:
                                drawTextDialog(graphics, y);
                                break;
                            default:
                                break;
                        }
                        switch (screenId) {
                            case 305:
                                // Two-option prompt layout: the options sit at y and at y +
                                // spacing / 2, and the arrow follows confirmChoice.
                                if (gamblePrompt) {
                                    graphics.drawString("\u94b1\u5df2\u8f93\u5149\uff0c\u662f\u5426\u8d4c\u547d\uff1f",
                                            MainScreen.screenWidth() / 2, y - 27, 17);
                                    graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * confirmChoice);
                                }
                                break;
                            case 311:
                                graphics.drawString("\u4e0d\u518d\u5f39\u51fa\u542c\u724c\u6307\u4ee4",
                                        MainScreen.screenWidth() / 2, y - 27, 17);
                                graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                        y + 5 + spacing / 2 * confirmChoice);
                                break;
                            case 321:
                            case 500:
                            case 501:
                                if (pauseQuitPrompt) {
                                    // The warning text depends on the host state; state 9 uses
                                    // different lines from the others.
                                    if (MainScreen.state == 9) {
                                        graphics.drawString("\u6e38\u620f\u4e0b\u6b21\u5c06\u91cd\u65b0",
                                                MainScreen.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u5f00\u5c40\uff0c\u65e0\u6cd5\u5ef6\u7eed",
                                                MainScreen.screenWidth() / 2, y - spacing / 2, 17);
                                    } else {
                                        graphics.drawString("\u5f53\u524d\u724c\u9635\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c",
                                                MainScreen.screenWidth() / 2, y - spacing, 17);
                                        graphics.drawString("\u662f\u5426\u7ee7\u7eed\uff1f", MainScreen.screenWidth() / 2,
                                                y - spacing / 2, 17);
                                    }
                                    graphics.drawString("\u5426", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("\u662f", MainScreen.screenWidth() / 2, y + spacing / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18,
                                            y + 5 + spacing / 2 * confirmChoice);
                                }
                                break;
                            case 324:
                                drawTextDialog(graphics, y);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    public static int waitTicks;
    public static int panelSpread;
    public static int dialogSpread;
    boolean roundActive;

    /**
     * Keeps an open dialog on screen for 21 calls, then starts its closing. waitTicks is shared
     * with advanceDialogState, so only one timed dialog should run at a time.
     */
    public void advanceNextState() {
        waitTicks++;
        if (waitTicks > 20) {
            waitTicks = 0;
            menuState = 1;
        }
    }

    /**
     * Draws the panel with half-height panelSpread around y and moves it 10 pixels per call:
     * direction 0 opens, 1 closes, 2 holds. Returns true when the open limit (limit - 2) or zero
     * is reached, clamping the value. With limit 36 it opens on the fourth call, going 10, 20, 30,
     * then 34.
     */
    public boolean animatePanel(Graphics graphics, int y, int limit, byte direction, byte style) {
        graphics.setColor(0);
        int top = y - 2 - panelSpread;
        graphics.fillRect(0, top, MainScreen.screenWidth(), panelSpread + 2);
        graphics.fillRect(0, y, MainScreen.screenWidth(), panelSpread + 2);
        graphics.setColor(1189966);
        int upperLine = y - 1 - panelSpread;
        graphics.drawLine(0, upperLine, MainScreen.screenWidth(), y - 1 - panelSpread);
        int lowerLine = y + 1 + panelSpread;
        graphics.drawLine(0, lowerLine, MainScreen.screenWidth(), y + 1 + panelSpread);
        graphics.setColor(49391);
        int upperEdge = y - 2 - panelSpread;
        graphics.drawLine(0, upperEdge, MainScreen.screenWidth(), y - 2 - panelSpread);
        int lowerEdge = y + 2 + panelSpread;
        graphics.drawLine(0, lowerEdge, MainScreen.screenWidth(), y + 2 + panelSpread);
        // A centred panel also gets a dark stripe across the screen's middle line.
        if (y == MainScreen.screenHeight() / 2) {
            graphics.setColor(0);
            graphics.fillRect(0, MainScreen.screenHeight() / 2 - 2, MainScreen.screenWidth(), 4);
        }
        Image image = MainScreen.menuSheet.getImage(20);
        if (style == 2) {
            image = MainScreen.menuSheet.getImage(21);
        }

        int height = image.getHeight();
        int width = image.getWidth();
        // Style 1 puts the corner images outside the panel, while style 2 uses image 21 inside it.
        // Style 0 draws only the bands.
        switch (style) {
            case 1:
                graphics.setColor(6193);
                graphics.fillRect(0, y + 3 + panelSpread, MainScreen.screenWidth(), height);
                graphics.fillRect(0, y - 2 - panelSpread - height, MainScreen.screenWidth(), height);
                graphics.drawImage(image, 0, y + 2 + panelSpread, 20);
                GameCanvas.drawMirrored(image, MainScreen.screenWidth() - width, y + 2 + panelSpread, 20);
                SpriteDrawer.drawImageWithMode(image, MainScreen.screenWidth() - width, y - 1 - panelSpread - height, 7);
                GameCanvas.drawFlippedVertically(image, 0, y - 1 - panelSpread - height, 20);
                break;
            case 2:
                graphics.drawImage(image, 0, y - 2 - panelSpread, 20);
                GameCanvas.drawMirrored(image, MainScreen.screenWidth() - width, y - 2 - panelSpread, 20);
                GameCanvas.drawFlippedVertically(image, 0, y + 3 + panelSpread - height, 20);
                GameCanvas.drawSprite(image, MainScreen.screenWidth() - width, y + 3 + panelSpread - height, 3);
                break;
        }
        if (direction == 0) {
            panelSpread += 10;
        } else if (direction == 1) {
            panelSpread -= 10;
        }
        if (panelSpread >= limit - 2 && direction == 0) {
            panelSpread = limit - 2;
            return true;
        } else if (panelSpread <= 0 && direction == 1) {
            panelSpread = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same look as animatePanel, but driven by subState and dialogSpread, so it can run on top of
     * an open drawDialog panel. Returns true only on the call that finishes closing. That call
     * clears the notice flags and runs the follow-up of the current state and screen. With
     * panelHeight 20 it opens on the second call, clamped to 18.
     */
    public boolean animateDialog(Graphics graphics, int y, int panelHeight) {
        graphics.setColor(0);
        int top = y - 2 - dialogSpread;
        graphics.fillRect(0, top, MainScreen.screenWidth(), dialogSpread + 2);
        graphics.fillRect(0, y, MainScreen.screenWidth(), dialogSpread + 2);
        graphics.setColor(1189966);
        int upperLine = y - 1 - dialogSpread;
        graphics.drawLine(0, upperLine, MainScreen.screenWidth(), y - 1 - dialogSpread);
        int lowerLine = y + 1 + dialogSpread;
        graphics.drawLine(0, lowerLine, MainScreen.screenWidth(), y + 1 + dialogSpread);
        graphics.setColor(49391);
        int upperEdge = y - 2 - dialogSpread;
        graphics.drawLine(0, upperEdge, MainScreen.screenWidth(), y - 2 - dialogSpread);
        int lowerEdge = y + 2 + dialogSpread;
        graphics.drawLine(0, lowerEdge, MainScreen.screenWidth(), y + 2 + dialogSpread);
        switch (subState) {
            case 0:
                dialogSpread += 10;
                if (dialogSpread >= panelHeight - 2) {
                    dialogSpread = panelHeight - 2;
                    subState = 2;
                }
                break;
            case 1:
                dialogSpread -= 10;
                if (dialogSpread <= 0) {
                    dialogSpread = 0;
                    subState = 0;
                    screenshotSaved = false;
                    albumFull = false;
                    buySuccess = false;
                    notEnoughMoney = false;
                    alreadyOwned = false;
                    shopInvite = false;
                    bossUnlocked = false;
                    gaugeFilled = false;
                    debtNotice = false;
                    noRankingShown = false;
                    switch (currentState) {
                        case 0:
                            // Follow-up of the mode 106 notices. Tiers below 3 return to the map,
                            // and tier 3 shows the map mode. Tier 6 counts the closing notices,
                            // grants item 5 with its tile skin and, at the third one, starts the
                            // curtain from one screen height above.
                            if (mode == 106) {
                                if (bonusTier < 3) {
                                    gotTitle = false;
                                    activateSlot(0);
                                } else if (bonusTier == 3) {
                                    setScreen(100);
                                } else if (bonusTier == 6) {
                                    gotTitle = false;
                                    comboCount++;
                                    bigWin = true;
                                    ownedSkins |= 32;
                                    tileSkin = 5;
                                    bonusFlag = false;
                                    if (comboCount == 3) {
                                        GameCanvas.playSoundEffect(host.sndIntro);
                                        curtainY = -MainScreen.screenHeight();
                                        MainScreen.animTick = 0;
                                    }
                                }
                                saveProgress();
                            }
                            break;
                        case 1:
                            setScreen(110);
                            break;
                        case 2:
                            switch (screenId) {
                                case 202:
                                    dialogOpen = false;
                                    skillUnavailable = false;
                                    break;
                                // After the rigged-deal message, the deal starts again from screen
                                // 400 and mode 121. On the small layout the panel slide is
                                // skipped.
                                case 206:
                                    if (!MainScreen.isLarge) {
                                        scrollOffset = 0;
                                    }
                                    changeState(400);
                                    setScreen(121);
                                    break;
                                case 303:
                                    // Answer "yes" (actionCount 0) to the quit question leaves the
                                    // table.
                                    if (isConfirming) {
                                        if (actionCount == 0) {
                                            resetPlayState();
                                        }
                                        isConfirming = false;
                                    }
                                    break;
                                case 305:
                                    if (gameOverNotice) {
                                        gameOverNotice = false;
                                    }
                                    // Closing the ranking notice opens the ranking list itself.
                                    if (rankingNotice) {
                                        rankingNotice = false;
                                        rankingOpen = true;
                                    }
                                    if (isConfirming) {
                                        if (actionCount == 0) {
                                            resetPlayState();
                                        }
                                        isConfirming = false;
                                    }
                                    break;
                                case 501:
                                    leaveRankingScreen();
                                    break;
                            }
                            break;
                    }
                    return true;
                }
                break;
            case 2:
                graphics.setColor(16777215);
                // Left text on the large layout is indented by 41 pixels.
                int indent = MainScreen.isLarge ? 41 : 0;
                switch (currentState) {
                    case 0:
                        switch (mode) {
                            case 100:
                                if (debtNotice) {
                                    graphics.drawString("还有命债在身，回", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("去打完再来吧！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 106:
                                if (gotTitle) {
                                    // Reads the title at the coinCount already raised when the
                                    // story closed, so the first title shown is titleNames[1].
                                    String label = new StringBuffer().append("获得 ").append(titleNames[coinCount]).append(" 称号").toString();
                                    graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (comboCount == 1) {
                                    graphics.drawString("获得黄金麻将！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (comboCount == 2) {
                                    graphics.drawString("“快闪开局”模式下", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("千术功能解锁！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                }
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 1:
                        switch (mode) {
                            case 112:
                                if (buySuccess) {
                                    graphics.drawString("购买成功！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (notEnoughMoney) {
                                    graphics.drawString("金钱不够！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (alreadyOwned) {
                                    graphics.drawString("已售出！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 113:
                                // lastWinIndex was raised in mode 113 setup, so this names the
                                // skill just learned.
                                String skill = skillNames[lastWinIndex];
                                String label = new StringBuffer().append("习得新千术: ").append(skill).toString();
                                graphics.drawString(label, MainScreen.screenWidth() / 2, y - 9, 17);
                                advanceDialogState();
                                break;
                        }
                        break;
                    case 2:
                        switch (screenId) {
                            case 202:
                                if (skillUnavailable) {
                                    graphics.drawString("当前无法使用！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                }
                                break;
                            case 206:
                                advanceDialogState();
                                break;
                            case 303:
                                if (isConfirming) {
                                    switch (MainScreen.state) {
                                        case 9:
                                            graphics.drawString("游戏下次将重新", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("开局，无法延续", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                        case 19:
                                            graphics.drawString("当前牌阵将不被保存，", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("是否继续？", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                    }
                                    graphics.drawString("否", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("是", MainScreen.screenWidth() / 2, y + panelHeight / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * confirmChoice);
                                }
                                break;
                            case 305:
                                if (shopInvite) {
                                    graphics.drawString("小子，好样的！抽", 25 + indent, y - 20, 20);
                                    graphics.drawString("空来店里找我一趟。", 25 + indent, y - 20 + 18 + 2, 20);
                                    Image image = MainScreen.playerSheet.getImage(5);
                                    int cellWidth = image.getWidth() / 5;
                                    int height = image.getHeight();
                                    MainScreen.drawClippedImage(image, MainScreen.screenWidth() - cellWidth, y + panelHeight - height, cellWidth * 3, 0, cellWidth, height);
                                    advanceDialogState();
                                } else if (bossUnlocked) {
                                    graphics.drawString("下一BOSS已解锁，返", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("回大地图进行挑战！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                } else if (gaugeFilled) {
                                    graphics.drawString("精神力高度集中，", MainScreen.screenWidth() / 2, y - 20, 17);
                                    graphics.drawString("精神力槽加满！", MainScreen.screenWidth() / 2, y - 20 + 18 + 2, 17);
                                    advanceDialogState();
                                } else if (gameOverNotice) {
                                    graphics.drawString("钱已输光，游戏结束", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                } else if (rankingNotice) {
                                    // The message depends on whether submitHighScore placed the
                                    // balance.
                                    if (highScoreRank == -1) {
                                        graphics.drawString("未入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    } else {
                                        graphics.drawString("恭喜进入排行榜！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    }
                                    advanceDialogState();
                                } else if (isConfirming) {
                                    switch (MainScreen.state) {
                                        case 9:
                                            graphics.drawString("游戏下次将重新", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("开局，无法延续", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                        case 19:
                                            graphics.drawString("当前牌阵将不被保存，", MainScreen.screenWidth() / 2, y - panelHeight, 17);
                                            graphics.drawString("是否继续？", MainScreen.screenWidth() / 2, y - panelHeight / 2, 17);
                                            break;
                                    }
                                    graphics.drawString("否", MainScreen.screenWidth() / 2, y, 17);
                                    graphics.drawString("是", MainScreen.screenWidth() / 2, y + panelHeight / 2, 17);
                                    drawArrowMarker(graphics, MainScreen.screenWidth() / 2 - 18, y + 5 + panelHeight / 2 * confirmChoice);
                                }
                                break;
                            case 307:
                                if (albumFull) {
                                    graphics.drawString("图册已满！", MainScreen.screenWidth() / 2, y - 9, 17);
                                } else if (screenshotSaved) {
                                    graphics.drawString("截图已保存至图册！", MainScreen.screenWidth() / 2, y - 9, 17);
                                }
                                advanceDialogState();
                                break;
                            case 501:
                                if (noRankingShown) {
                                    graphics.drawString("暂无排名！", MainScreen.screenWidth() / 2, y - 9, 17);
                                    advanceDialogState();
                                }
                                break;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Same 21-call hold as advanceNextState, but it closes animateDialog through subState.
     */
    public void advanceDialogState() {
        waitTicks++;
        if (waitTicks > 20) {
            waitTicks = 0;
            subState = 1;
        }
    }

    /**
     * Hands control back to host state 2 with the selection lists reset. resetIndices leaves no
     * screen active here.
     */
    public void resetPlayState() {
        MainScreen.selection = 0;
        host.listTop = 0;
        roundActive = false;
        rankingOpen = false;
        host.setStateDelayed(2);
        resetIndices();
    }

    // "暂无排名" closed: its flag is already cleared and the 501 pause menu is still the screen
    public void leaveRankingScreen() {
    }

    /**
     * Draws the bar frame, then a thumb (barHeight - 4 - imageHeight) / scale pixels tall, placed
     * at the index of the list shown. The index source is chosen by the host state, the shop
     * state, screen 307, the help flag and the fan list, and later checks override earlier ones. A
     * 146-pixel track with scale 4 gives a 36-pixel thumb; focusIndex 2 then starts it 72 pixels
     * down.
     */
    public void drawScrollBar(Graphics graphics, int y, int barHeight, int scale) {
        Image image = MainScreen.shopSheet.getImage(1);
        MainScreen.drawClippedImage(image, MainScreen.screenWidth() - image.getWidth() - 1, y, 0, 0, image.getWidth(), image.getHeight() / 2);
        MainScreen.drawClippedImage(image, MainScreen.screenWidth() - image.getWidth() - 1, y + barHeight - image.getHeight() / 2, 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2);

        graphics.setColor(4486114);
        graphics.drawRect(MainScreen.screenWidth() - image.getWidth() - 1 + 3, y + 2 + image.getHeight() / 2, 7, barHeight - 4 - image.getHeight());

        // Scale 0 is treated as 1 so the integer division cannot divide by zero.
        int divisor = scale == 0 ? 1 : scale;
        int value = 0;
        switch (MainScreen.state) {
            case 18:
                switch (host.albumMode) {
                    case 0:
                        value = host.albumRow;
                        break;
                    case 1:
                        value = host.fanPage;
                        break;
                }
                break;
        }
        switch (currentState) {
            case 1:
                value = focusIndex;
                break;
        }
        switch (screenId) {
            case 307:
                value = pageNumber;
                break;
        }
        if (helpShown) {
            value = host.helpPage;
        }
        if (active) {
            switch (fanView) {
                case 0:
                    value = fanGroup;
                    break;
                case 1:
                    value = fanIndex - groupStarts[fanGroup];
                    break;
                case 2:
                    value = 0;
                    break;
            }
        }

        graphics.setColor(15199739);
        graphics.fillRect(
            MainScreen.screenWidth() - image.getWidth() - 1 + 4,
            y + 3 + image.getHeight() / 2 + (barHeight - 4 - image.getHeight()) / divisor * value,
            6,
            (barHeight - 4 - image.getHeight()) / divisor
        );
    }


    /**
     * Draws state 1. The map HUD shows only while the dialog closes, the tall dialog frames the
     * list, and the content draws only while it is open.
     */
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

        // Rows are 32 pixels apart, and the highlight sits behind the focused row.
        graphics.drawImage(MainScreen.shopSheet.getImage(0), 5 + basePanelX, 28 + (focusIndex * 32) + yOfs + xOfs, Graphics.TOP | Graphics.LEFT);

        for (int k = 0; k < 4; k++) {
            // Sample tile of item k + 1, from a 31-pixel row of mjSheet image 7.
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(7), 14 + basePanelX, 28 + (k * 32) + yOfs + xOfs, 0, 31 * (k + 1), 18, 31);

            boolean isFocus = (k == focusIndex);
            // 已售出的物品在 ownedSkins 中對應位為 1
            boolean isSold = (((ownedSkins >> (k + 1)) & 1) > 0);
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

        // Modes 110, 112 and 113 show the focused item's description. 112 and 113 also run the
        // purchase or skill notice through animateDialog.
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

                if (speakerIndex == 1) {
                    if (storyLine == 12) {
                        MainScreen.drawClippedImage(sprite3, xOfs2, faceY, 51 * (frame % 2), 0, 51, 1000);
                    } else {
                        MainScreen.drawClippedImage(sprite3, xOfs2, faceY, 0, 0, 51, 63);
                    }
                    paintSpinner(graphics, MainScreen.isLarge ? 71 : 52, textY);
                } else {
                    MainScreen.drawClippedImage(sprite3, faceX, faceY, 51 * 3, 0, 51, 63);
                    paintSpinner(graphics, MainScreen.isLarge ? 246 : 185, textY);
                }

                drawPageText(graphics, (MainScreen.isLarge ? 32 : 12) + 49 * speakerIndex, MainScreen.isLarge ? 164 : 226);

                switch (storyLine) {
                    case 9: drawAnimation(graphics, MainScreen.screenWidth() / 2 - 9, MainScreen.isLarge ? 169 : 240, 53, 54); break;
                    case 12: drawAnimation(graphics, MainScreen.screenWidth() / 2 - 9, MainScreen.isLarge ? 169 : 240, 54, 53); break;
                }

                this.host.drawBlinkingKey();
                break;
            }
        }
        drawSoftKeys(graphics);
    }

    /**
     * Confirm keys advance the bubble by two lines. At the last pair the bubble's flag is stored
     * in progressFlags and the dialog closes, so it is not shown again.
     */
    public void scroll(){
        switch(GameCanvas.frameKey){
            case -6:
            case -5:
            case 53:
                if(bubbleLine >= bubble.lineCount - 2){
                    switch(mode){
                        case 126:
                            progressFlags |= 0x400L;
                            menuState = 1;
                            break;
                    }
                    switch(screenId){
                        case 324:
                            progressFlags |= 0x800L;
                            menuState = 1;
                            break;
                    }
                }
                bubbleLine += 2;
        }
    }

    /**
     * Layer order: background, figures and table centre, intro, HUD, hand rows, ready backs, then
     * the overlay of the current screenId, the soft keys, the flash effect and the ranking list.
     * Screens 301 and 325 read their keys inside this painter.
     */
    public void paintTableScreen(Graphics graphics) {
        offsetX = MainScreen.isLarge ? 45 : 0;
        offsetY =  MainScreen.isLarge ? 40: 0;
        drawTableBackground(graphics);
        drawPlayerArea(graphics);
        paintIntro(graphics);
        paintTableHud(graphics);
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
                drawChowChoice(graphics);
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
                handleClaimInput();
                drawActionBar(graphics);
                break;
            case 307:
                drawResult(graphics);
                break;
            case 304:
                drawKongChoice(graphics);
                break;
            case 303:
                paintWallExhausted(graphics);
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
                drawDiscardAnim(graphics);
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
                // Screen 325 returns before the soft keys and later layers.
                return;
        }
        drawSoftKeys(graphics);
        if(isFlashing){
            drawEffect(graphics, (MainScreen.isLarge ? 60 : 74) + offsetX, (MainScreen.isLarge ? 80 : 148) + offsetY);
        }

        if(rankingOpen){
            drawDialog(graphics, MainScreen.screenHeight() / 2, MainScreen.isLarge ? 100 : 140, (byte) 1);
            if(menuState == 2){
                drawCounterList();
            }
        }
    }

    /**
     * Small layout in mode 120 only. dealerSeat counts frames 1–6 and slides a 7-frame sprite down
     * to y 150. Frame 3 sits at y 75, and the sound plays on frame 1.
     */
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

    /**
     * The tip shows only before the panel slide of mode 121 begins.
     */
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
            // Each wrapped line starts where the previous one ended, using the lengths returned by
            // wrapLines.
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

        // Corner images at the bottom of the header bar, mirrored on the right.
        GameCanvas.drawFlippedVertically(headerImg, 0, (height - headerImg.getWidth()) + 1, Graphics.TOP | Graphics.LEFT);

        GameCanvas.drawSprite(headerImg, MainScreen.screenWidth() - headerImg.getWidth(), (height - headerImg.getWidth()) + 1, 3);
    }

    public void paintFooter(Graphics graphics) {
        graphics.setColor(6193);
        graphics.fillRect(0, MainScreen.screenHeight() - 16, MainScreen.screenWidth(), MainScreen.screenHeight() - 16);

        graphics.setColor(49391);
        graphics.drawLine(0, MainScreen.screenHeight() - 16, MainScreen.screenWidth(), MainScreen.screenHeight() - 16);
    }

    /**
     * Steps 0–3 cycle three 29-pixel rows. Step 5 draws both halves of the banner together. Later
     * steps move the halves 10 pixels further apart per step over an effect frame, and bannerDone
     * is set once the left half leaves the screen: step 17 on the small layout and step 21 on the
     * large one.
     */
    public void animateBanner() {
        int offset = MainScreen.isLarge ? 41 : 0;
        Image sprite = MainScreen.faceplateSheet.getImage(13);

        if (bannerStep < 4) {
            MainScreen.drawClippedImage(sprite, offset + 77, 4, 0, 29 * (bannerStep % 3), 76, 29);
        } else {
            int leftX = offset + 82;
            int rightX = offset + 110;
            Image detailSprite = MainScreen.faceplateSheet.getImage(1);

            if (bannerStep == 5) {
                MainScreen.drawClippedImage(sprite, leftX, 4, 0, 0, 38, 29);
                MainScreen.drawClippedImage(sprite, rightX, 4, 38, 0, 38, 29);
            } else {
                int step = (bannerStep - 5) + 1;
                MainScreen.drawClippedImage(sprite, leftX - step * 10, 4, 0, 0, 38, 29);
                MainScreen.drawClippedImage(sprite, rightX + step * 10, 4, 38, 0, 38, 29);
                MainScreen.drawClippedImage(detailSprite, offset + 63, -20, 0, 75 * step, 106, 75);
                if (leftX - step * 10 + 38 < 0) {
                    bannerDone = true;
                }
            }
        }
        bannerStep++;
    }

    /**
     * Screen 303: the header is drawn until the banner has split, then the quit prompt shows if
     * asked for.
     */
    public void paintWallExhausted(Graphics graphics) {
        if(!bannerDone){
            paintHeader(graphics, 34);
        }
        animateBanner();
        paintFooter(graphics);


        if(isConfirming) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 36);
        }
    }

    /**
     * Animation of the swap skill on screen 203. For 8 frames MainScreen.animTick runs: input
     * stops at frame 4 and the selected tile shows from frame 5. Then bonusTimer takes over. Steps
     * 0–4 draw the sleeve frames, 5–8 the effect, 9 exchanges the tile with the wall, up to 12
     * shows the new tile, 13–14 allow input again, 15 updates seat 1's hand bits, and 17 finishes.
     */
    public void paintSell(Graphics graphics) {
        int col = MainScreen.isLarge ? 70 : 40;
        int row = MainScreen.isLarge ? 0 : 30;
        humanPlayer.discardTile = -1;
        loadFrameImages((byte) 3);
        MainScreen.animTick++;
        if(MainScreen.animTick < 8){
            if(MainScreen.animTick == 4){
                canInput = false;
            }
            else if(MainScreen.animTick > 4){

            // The tile shown is the selected hand tile. At the drawn-tile slot it is the drawn
            // tile saved before the swap.
            if(cursorIndex != 13 - humanPlayer.meldCount *3){
                SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], 73 + col, 99 + row);
            }else if(SudokuSolver.currentTile == -1 ){
                SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], 73 + col, 99 + row);
            }else{
                SudokuSolver.drawFlippedTile(savedDrawnTile, 73 + col, 99 + row);
            }
            }
        }
        else{
        // Every frame after the opening takes 5 from the gauge, and the end empties it.
        addGauge(-5);
            switch(choiceIndex){
                case 0:
                    // Sleeve frame rows for steps 0–4 are 0, 1, 2, 3, 2.
                    switch(bonusTimer){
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
                    if(bonusTimer == 5){
                        GameCanvas.playSoundEffect(this.host.sndG);
                    }
                    if(bonusTimer < 5){
                        MainScreen.drawClippedImage(MainScreen.cheatSheet.getImage(0), 30 + col, 121 + row, 0, (priceTier * 55) , 100, 55);

                        if(cursorIndex != 13 - humanPlayer.meldCount *3){
                            SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], 73 + col, 99 + row);
                        }else if(SudokuSolver.currentTile == -1 ){
                            SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], 73 + col, 99 + row);
                        }else{
                            SudokuSolver.drawFlippedTile(savedDrawnTile, 73 + col, 99 + row);
                        }
                    }else if(bonusTimer < 9){
                        graphics.drawImage(MainScreen.cheatSheet.getImage(1), MainScreen.screenWidth() / 2, MainScreen.screenHeight() / 2 + 40, Graphics.HCENTER | Graphics.VCENTER);
                        MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(1), 30 + col, 75 + row, 0, (75 * (bonusTimer - 5)), 106, 75);
                    }else if(bonusTimer < 13){
                        if(bonusTimer == 9){
                            // Step 9 exchange: a selected drawn tile swaps with the wall tile and
                            // becomes currentTile, updating suit and rank. Otherwise the hand tile
                            // goes to the wall and the wall tile takes its handList place.
                            if(SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount *3){
                                SudokuSolver.wallTiles[swapWallIndex] = SudokuSolver.currentTile;
                                SudokuSolver.currentTile = swapWallTile;
                                SudokuSolver.currentSuit = (SudokuSolver.currentTile >> 4);
                                SudokuSolver.currentRank = SudokuSolver.currentTile & 0x0F;
                            }
                            else{
                                SudokuSolver.wallTiles[swapWallIndex] = SudokuSolver.handList[cursorIndex];
                                SudokuSolver.handList[cursorIndex] = swapWallTile;
                            }
                        }
                        if(SudokuSolver.currentTile != -1 && cursorIndex == 13 - humanPlayer.meldCount *3){
                            SudokuSolver.drawFlippedTile(SudokuSolver.currentTile, 73 + col, 99 + row);
                        }else {
                            SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], 73 + col, 99 + row);
                        }
                    }else if(bonusTimer <= 14){
                        canInput = true;
                    }

                    bonusTimer++;

                    // After the exchange, the hand bits follow the new tiles: the tile now in the
                    // wall is cleared and the tile now in handList is set. listHand then rebuilds
                    // the order, and the cursor follows the new tile. A drawn-tile swap needs no
                    // bit change here.
                    if(bonusTimer == 15 && (bonusTimer % 2) == 1) {
                        if(SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount *3 ){
                        }else {
                            humanPlayer.handTiles[SudokuSolver.wallTiles[swapWallIndex] >> 4] = SudokuSolver.clearBit(humanPlayer.handTiles[SudokuSolver.wallTiles[swapWallIndex] >> 4], SudokuSolver.wallTiles[swapWallIndex]);
                            humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4] , SudokuSolver.handList[cursorIndex]);
                            SudokuSolver.listHand(humanPlayer.handTiles);
                            for (int i = 0; i < 14 - humanPlayer.meldCount * 3; i++) {
                                if (swapWallTile == SudokuSolver.handList[i]) {
                                    cursorIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    // The end resets the claim state and the ready offer. When winForm is nonzero,
                    // the action bar opens with the win option. Without a drawn tile, canMove lets
                    // takeClaim use the selected hand tile.
                    if (bonusTimer == 17 ) {

                        // 界面重置
                        claimFlags = 0;
                        bonusTimer = 0;
                        addGauge(-100);
                        readyDiscardMask = -1L;
                        humanPlayer.readyStep = 1;
                        canOfferKong = true;
                        if(SudokuSolver.winForm != 0){
                                if (SudokuSolver.currentTile <= 0) {
                                    canMove = true;
                                }

                                claimFlags |= 8;
                                claimTile = SudokuSolver.currentTile;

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

    // Dialog for choosing a hand tile to swap with the selected tile, with the swap animation.
    public void drawSelectDialog(Graphics g) {
        int offx = MainScreen.isLarge ? 70 : 40;
        int offy = MainScreen.isLarge ? 15 : 30;

        // The opening animation uses seven 71-pixel frames counted by MainScreen.animTick. The
        // candidates show from frame 7.
        MainScreen.drawClippedImage(MainScreen.cheatSheet.getImage(2), offx + 46, offy + 81, 0, MainScreen.animTick * 71, 72, 71);
        MainScreen.animTick++;
        if (MainScreen.animTick > 6) {
            int x = 0;
            int x0 = 53;
            int y = MainScreen.isLarge ? 204 : 287;
            int selx = MainScreen.isLarge ? 50 : 30;
            int sely = 20;
            // The candidate row is centred: one tile moves 18 pixels right and two tiles move 9.
            switch (candidateCount) {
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
            // Candidates are entries of the discard pile, and the selected one is raised 6 pixels
            // unless a tile is moving.
            for (int i = 0; i < 3 && swapCandidates[i] != -1; i++) {
                int offyc = 0;
                if (i == cursorSlot && !dragging) {
                    offyc = -6;
                }
                SudokuSolver.drawFlippedTile(SudokuSolver.discardPile[swapCandidates[i]], 53 + x + offx, offyc + 94 + offy);
                x += 18;
            }
            // While dragging, phase 0 moves the selected tile from lastCursorX toward the chosen
            // slot over 7 steps. At bonusTimer t it is t/7 of the way along both axes.
            if (dragging) {
                addGauge(-10);
                if (MainScreen.phase == 0) {
                    bonusTimer++;
                } else {
                    bonusTimer--;
                }
                if (MainScreen.phase == 0) {
                    if (bonusTimer == 3) {
                        loadFrameImages((byte) 3);
                    } else {
                        loadFrameImages(MainScreen.isLarge ? (byte) 3 : (byte) 2);
                    }
                    if (SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount * 3) {
                        SudokuSolver.drawFlippedTile(SudokuSolver.currentTile, lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * bonusTimer / 7, y - 4 + (81 - y - 4 + sely) * bonusTimer / 7);
                    } else {
                        SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * bonusTimer / 7, y - 4 + (81 - y - 4 + sely) * bonusTimer / 7);
                    }
                    // the moving tile has arrived: exchange it with the chosen hand tile
                    if (bonusTimer == 7) {
                        swapTile = SudokuSolver.discardPile[swapCandidates[cursorSlot]];
                        if (SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount * 3) {
                            SudokuSolver.discardPile[swapCandidates[cursorSlot]] = SudokuSolver.currentTile;
                            SudokuSolver.currentTile = swapTile;
                            SudokuSolver.currentSuit = SudokuSolver.currentTile >> 4;
                            SudokuSolver.currentRank = (SudokuSolver.currentTile & 0xF);
                        } else {
                            SudokuSolver.discardPile[swapCandidates[cursorSlot]] = SudokuSolver.handList[cursorIndex];
                            SudokuSolver.handList[cursorIndex] = swapTile;
                        }
                        // Phase 1 starts the way back, with bonusTimer counting down.
                        MainScreen.phase = 1;
                    }
                } else {
                    // Bit update after a hand tile is swapped. At step 0 the candidate tile now in
                    // the discard pile is cleared and the tile now in handList is set. At -4,
                    // listHand rebuilds the hand and the cursor follows the new tile.
                    if (!(SudokuSolver.currentTile != -1 && cursorIndex == 13 - humanPlayer.meldCount * 3)) {
                        if (bonusTimer == 0) {
                            humanPlayer.handTiles[SudokuSolver.discardPile[swapCandidates[cursorSlot]] >> 4] = SudokuSolver.clearBit(humanPlayer.handTiles[SudokuSolver.discardPile[swapCandidates[cursorSlot]] >> 4], SudokuSolver.discardPile[swapCandidates[cursorSlot]]);
                            humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4], SudokuSolver.handList[cursorIndex]);
                        }
                        if (bonusTimer == -4) {
                            dragging = false;
                            SudokuSolver.listHand(humanPlayer.handTiles);
                            for (int i = 0; i < 14 - humanPlayer.meldCount * 3; i++) {
                                if (swapTile == SudokuSolver.handList[i]) {
                                    cursorIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    loadFrameImages(MainScreen.isLarge ? (byte) 3 : (byte) 2);
                    if (bonusTimer > -4) {
                        if (SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount * 3) {
                            SudokuSolver.drawFlippedTile(SudokuSolver.currentTile, lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        } else {
                            SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], lastCursorX + (x0 + cursorSlot * 18 - lastCursorX + selx) * (bonusTimer < 0 ? 0 : bonusTimer) / 7, y - 4 + (81 - y - 4 + sely) * (bonusTimer < 0 ? 0 : bonusTimer) / 7);
                        }
                    }
                }
            } else {
                g.drawImage(MainScreen.faceplateSheet.getImage(10), x0 + cursorSlot * 18 + 4 + offx, 120 + offy, 0x14);
            }
            if (bonusTimer == -4) {
                dragging = false;
            }
            // Below -3 the counter runs on to -8, then the skill ends as in paintSell. checkWin on
            // the new hand chooses between screen 301 (0x12d) and screen 300 (0x12c).
            if (bonusTimer < -3) {
                bonusTimer--;
                if (bonusTimer == -8) {
                    claimFlags = 0;
                    bonusTimer = 0;
                    addGauge(-100);
                    boolean canHu = false;
                    readyDiscardMask = -1L;
                    canOfferKong = true;
                    humanPlayer.readyStep = 1;
                    if (SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount * 3) {
                        canHu = true;
                    }
                    byte swapTile2 = canHu ? SudokuSolver.currentTile : SudokuSolver.handList[cursorIndex];
                    if (canHu) {
                        SudokuSolver.checkWin(humanPlayer.handTiles, swapTile2, 31);
                    } else {
                        // Without a drawn tile, the selected tile is removed from a copy of the
                        // hand and tested as the completing tile.
                        long[] hand = new long[4];
                        for (int i = 0; i < 4; i++) {
                            hand[i] = humanPlayer.handTiles[i];
                        }
                        hand[swapTile2 >> 4] = SudokuSolver.clearBit(hand[swapTile2 >> 4], swapTile2);
                        SudokuSolver.checkWin(hand, swapTile2, 31);
                    }
                    if (SudokuSolver.winForm != 0) {//是可以胡的，进入可胡阶段
                        if (SudokuSolver.currentTile <= 0) {
                            canMove = true;
                        }
                        claimFlags |= 0x8;
                        claimTile = SudokuSolver.currentTile;
                        changeState(0x12d);
                    } else {
                        changeState(0x12c);
                    }
                }
            }
        }
    }

    /**
     * Keys of the take-back screen, accepted once the 7-frame intro has run. Confirm starts the
     * move, and left or right wrap over the candidates.
     */
    public void handleTakeBackInput() {
        if (MainScreen.animTick < 7) {
            return;
        }
        int key = host.remapKey(GameCanvas.frameKey, false);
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
                cursorSlot = GameCanvas.wrapNext(cursorSlot, candidateCount, true);
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorSlot = GameCanvas.wrapPrev(cursorSlot, candidateCount, true);
                break;
            default:
                break;
        }
    }

    // Returns true once the scrolling curtain has started to move down.
    public boolean drawCurtain(Graphics g) {
        Image title = MainScreen.cheatSheet.getImage(6);
        Image grid = MainScreen.cheatSheet.getImage(7);

        // The title sprite has six frames stacked vertically.
        int w = title.getWidth();
        int h = title.getHeight() / 6;
        grid.getWidth();
        int bh = grid.getHeight();
        // The title advances one frame every two ticks. From tick 8 on, the grid curtain moves
        // down by half its tile height per call, alternating flipped rows.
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
                        GameCanvas.drawFlippedVertically(grid, 0, i * bh + curtainY, 0x14);
                    }
                } else {
                    GameCanvas.drawFlippedVertically(grid, 0, i * bh + curtainY, 0x14);
                }
            }
        }
        MainScreen.animTick++;
        // true once the curtain has moved past y 0.
        if (curtainY > 0) {
            return true;
        }
        return false;
    }

    /**
     * Screen 206: after the curtain, the dialog names the hand that the rigged deal will produce,
     * and the gauge is emptied.
     */
    public void drawWinMessage(Graphics g) {
        addGauge(-10);
        if (drawCurtain(g)) {
            animateDialog(g, MainScreen.screenHeight() / 2, 20);
            if (subState == 2) {
                g.setColor(14807686);
                String s = "\u5c06\u83b7\u5f97 " + (riggedFan > 2 ? textTable.getLine(riggedFan * 4 + 0) : "\u5929\u542c") + " \u724c\u578b";
                g.drawString(s, MainScreen.screenWidth() / 2, (MainScreen.screenHeight() / 2 - 9), 0x11);
                addGauge(-100);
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
        GameCanvas.drawMirrored(back2, offx + w, offy, 0x14);
        GameCanvas.drawFlippedVertically(back2, offx, offy + h, 0x14);
        GameCanvas.drawSprite(back2, offx + w, offy + h, 3);
    }

    /**
     * Table color per level. The large layout also draws the region picture 1 + (level - 1) / 2,
     * so level 4 uses picture 2.
     */
    public void drawTableBackground(Graphics g) {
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

    /**
     * n up to 9 selects the position and width; any n above 3 uses seat 3's image.
     */
    public void drawStillFigure(Graphics g, int n) {
        MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, 0, 0, characterWidths[n], 1000);
    }

    public void drawShufflingFigure(Graphics g, int n) {
        // Shuffling columns are 1–3, after the still column 0.
        MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * (shuffleFrame + 1), 0, characterWidths[n], 1000);
        shuffleTicks++;
        // every fourth call: advance the frame and scatter the centre tiles again
        if (shuffleTicks > 3) {
            shuffleTicks = 0;
            shuffleFrame++;
            shuffleFrame = shuffleFrame % 3;

            for (int i = 0; i < 15; i++) {
                centerTileImages[i] = GameCanvas.randomInt(11, 13);
                centerTileX[i] = GameCanvas.randomInt(91, 115);
                centerTileY[i] = GameCanvas.randomInt(90, 106);
            }
        }
    }

    /**
     * Ready indicators on the large layout. Seat 1 also shows one while its ready choice is
     * pending (readyStep < 0).
     */
    public void drawTopButtons(Graphics g) {
        Image b = MainScreen.faceplateSheet.getImage(22);
        if (players[0].readyShown) {
            GameCanvas.drawMirrored(b, 108 + offsetX, 75 + offsetY, 0x14);
        }
        if (humanPlayer.readyDeclared || humanPlayer.readyStep < 0) {
            g.drawImage(b, 109 + offsetX, 122 + offsetY, 0x14);
        }
        if (players[2].readyShown) {
            GameCanvas.drawMirrored(b, 92 + offsetX, 123 + offsetY, 0x14);
        }
        if (players[3].readyShown) {
            g.drawImage(b, 92 + offsetX, 74 + offsetY, 0x14);
        }
    }

    public void drawCardBacks(Graphics g) {
        // No backs are drawn on the settlement or drawn-game screens.
        if (screenId == 305 || screenId == 303) {
            return;
        }
        Image back = MainScreen.faceplateSheet.getImage(21);
        if (MainScreen.isLarge) {
            if (humanPlayer.readyDeclared || humanPlayer.readyStep < 0) {
                g.drawImage(back, 226, 196, 0x14);
            }
        } else {
            if (humanPlayer.readyStep < 0) {
                g.drawImage(back, cardPositions[1][0], cardPositions[1][1], 0x14);
            }
            for (int i = 0; i < 4; i++) {
                if (players[i].readyShown) {
                    if (i % 2 == 1) {
                        g.drawImage(back, cardPositions[i][0], cardPositions[i][1], 0x14);
                    } else {
                        GameCanvas.drawSprite(back, cardPositions[i][0], cardPositions[i][1], 5);
                    }
                }
            }
        }
    }

    /**
     * The full table scene is drawn on the large layout only. Last discards are drawn on both
     * layouts.
     */
    public void drawPlayerArea(Graphics g) {
        if (MainScreen.isLarge) {
            g.drawImage(MainScreen.buildSheet.getImage(5), 43 + offsetX, 59 + offsetY, 0x14);
            Image bUp = MainScreen.buildSheet.getImage(5);
            GameCanvas.drawMirrored(bUp, 126 + offsetX, 57 + offsetY, 0x14);
            drawFrameSlots();

            int xdl = 42 + offsetX;
            int ydl = 71 + offsetY;
            g.drawImage(MainScreen.buildSheet.getImage(7), xdl, ydl, 0x14);
            drawTopButtons(g);

            if (characterPoses[0] == 1) {
                drawCenterTiles(g);
            }
            drawDealtTiles(g);
            drawPlacedCenterTiles();
            drawPlayers(g);
            GameCanvas.drawMirrored(MainScreen.buildSheet.getImage(6), 50 + offsetX, 105 + offsetY, 0x14);
            g.drawImage(MainScreen.buildSheet.getImage(6), 119 + offsetX, 105 + offsetY, 0x14);
        }
        drawPendingTiles(g);
    }

    /**
     * Last discards are hidden during the skill animations and the result screens.
     */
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
            if (lastDiscards[i] != 0) {
                SudokuSolver.drawTile(lastDiscards[i], (MainScreen.isLarge ? meldPositions[i][0] : discardPositions[i][0]) + offsetX, (MainScreen.isLarge ? meldPositions[i][1] : discardPositions[i][1]) + offsetY);
            }
        }
    }

    /**
     * Seat 3 uses the figure entry of the current opponent (level + 2) from level 2 on.
     */
    public void drawPlayers(Graphics g) {
        for (int i = 0; i < 4; i++) {
            int index = i;
            if (level > 1 && i == 3) {
                index = i + level - 1;
            }
            switch (characterPoses[i]) {
                case 0:
                    drawStillFigure(g, index);
                    break;
                case 1:
                    drawShufflingFigure(g, index);
                    break;
                case 3:
                    drawDealingFigure(g, index);
                    break;
                case 4:
                    drawDiscardingFigure(g, index);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    drawActionFigure(g, index);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Column 14 of the figure images is the seated frame for seat 0 and seat 3.
     */
    public void drawFrameSlots() {
        MainScreen.drawClippedImage(characterImages[0], leftSlots[0][0] + offsetX, leftSlots[0][1] + offsetY, characterWidths[0] * 14, 0, characterWidths[0], 1000);
        MainScreen.drawClippedImage(characterImages[3], leftSlots[1 + level - 1][0] + offsetX, leftSlots[1 + level - 1][1] + offsetY, characterWidths[3 + level - 1] * 14, 0, characterWidths[3 + level - 1], 1000);
    }

    public void drawCenterTiles(Graphics g) {
        for (int i = 0; i < 15; i++) {
            // Centre tiles are 4 × 4 pixel cells in the row of the current tile skin.
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(centerTileImages[i]), centerTileX[i] + offsetX, centerTileY[i] + offsetY, 0, 4 * tileSkin, 4, 4);
        }
    }

    public void drawDealtTiles(Graphics g) {
        // Four stacks grow together, one tile per seat for each dealt step.
        for (int i = 0; i < tilesDealt; i++) {
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(14), topRightTiles[0][i] + offsetX, topRightTiles[1][i] + offsetY, 0, 5 * tileSkin, 4, 5);
            MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(15), bottomLeftTiles[0][i] + offsetX, bottomLeftTiles[1][i] + offsetY, 0, 5 * tileSkin, 4, 5);
            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(15), bottomRightTiles[0][i] + offsetX, bottomRightTiles[1][i] + offsetY, 0, 5 * tileSkin, 4, 5, 2);
            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(14), topLeftTiles[0][i] + offsetX, topLeftTiles[1][i] + offsetY, 0, 5 * tileSkin, 4, 5, 2);
        }
    }

    public void drawPlacedCenterTiles() {
        if (lastCenterTile != -1) {
            for (int i = 0; i <= lastCenterTile; i++) {
                MainScreen.drawClippedImage(MainScreen.mjSheet.getImage(centerTileImages[i]), centerTileX[i] + offsetX, centerTileY[i] + offsetY, 0, 4 * tileSkin, 4, 4);
            }
        }
    }

    /**
     * Column 4 shows for one frame, then the figure returns to still and one more centre tile
     * appears, up to index 14.
     */
    public void drawDiscardingFigure(Graphics g, int n) {
        if (characterPoses[n > 3 ? 3 : n] == 4) {
            MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * 4, 0, characterWidths[n],
                    1000);
            setPose(n, (byte) 0);
            lastCenterTile++;
            if (lastCenterTile > 14) {
                lastCenterTile = 14;
            }
        }
    }

    public void drawActionFigure(Graphics g, int n) {
        // Action poses use column pairs 6–7, 8–9, 10–11 and 12–13, alternating with the frame
        // counter.
        switch (characterPoses[n > 3 ? 3 : n]) {
            case 6:
                MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * ((poseTimers[n > 3 ? 3 : n][1] % 2) + 6), 0,
                        characterWidths[n], 1000);
                break;
            case 7:
                MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * ((poseTimers[n > 3 ? 3 : n][1] % 2) + 8), 0,
                        characterWidths[n], 1000);
                break;
            case 8:
                MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * ((poseTimers[n > 3 ? 3 : n][1] % 2) + 10), 0,
                        characterWidths[n], 1000);
                break;
            case 9:
                MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY, characterWidths[n] * ((poseTimers[n > 3 ? 3 : n][1] % 2) + 12), 0,
                        characterWidths[n], 1000);
                break;
            default:
                break;
        }
        // [0] counts ticks, [1] counts frames; after five frames the slot is reset
        poseTimers[n > 3 ? 3 : n][0]++;
        if (poseTimers[n > 3 ? 3 : n][0] > 1) {
            poseTimers[n > 3 ? 3 : n][0] = 0;
            poseTimers[n > 3 ? 3 : n][1]++;
            if (poseTimers[n > 3 ? 3 : n][1] > 4) {
                poseTimers[n > 3 ? 3 : n][1] = 0;
                setPose(n, (byte) 0);
            }
        }
    }

    public void drawDealingFigure(Graphics g, int n) {
        MainScreen.drawClippedImage(characterImages[n > 3 ? 3 : n], characterPos[n][0] + offsetX, characterPos[n][1] + offsetY,
                characterWidths[n] * 5, 0, characterWidths[n], 1000);
    }

    public void drawDealerMarker(Graphics g) {
        if (screenId == 305) {
            return;
        }
        if (MainScreen.isLarge) {
            // Column 4 of the marker strip is the dealer mark.
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(16),
                    cursorPositions[SudokuSolver.dealerIndex][0], cursorPositions[SudokuSolver.dealerIndex][1], 17 * 4, 0, 17, 17);
        } else if (mode == 125) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(16),
                    dragPositions[SudokuSolver.dealerIndex][0], dragPositions[SudokuSolver.dealerIndex][1], 17 * 4, 0, 17, 17);
        }
    }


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
        int digitWidth = image1.getWidth() / 11;
        int digitHeight = image1.getHeight();
        int shiftX = MainScreen.isLarge ? 66 : 25;
        int rowHeight = MainScreen.isLarge ? 20 : 25;
        int top = MainScreen.isLarge ? 42 : 53;
        MainScreen.drawClippedImage(image, 69 + shiftX, 23, 0, 0xff, 101, 17);
        for (int row = 0; row < 6; row++) {
            // The list stops at the first empty (0) score.
            if (highScores[row] == 0) {
                break;
            }
            drawNumber(image1, row + 1, 58 + shiftX, top + rowHeight * row, digitWidth, digitHeight, digitWidth);
            MainScreen.drawClippedImage(image1, 58 + digitWidth + shiftX, top + rowHeight * row, digitWidth * 10, 0, digitWidth, digitHeight);
            drawNumber(image1, highScores[row], 90 + shiftX, top + rowHeight * row, digitWidth, digitHeight, digitWidth);
        }

        // On the settlement screen, a newly placed score blinks every third frame in the second
        // digit image.
        if (screenId == 305) {
            if (highScoreRank <= -1) {
                MainScreen.drawClippedImage(image, 70 + shiftX, MainScreen.isLarge ? 200 : 250, 0, 289, 101, 17);
            } else {
                animTick++;
                if (animTick % 3 == 0) {
                    drawNumber(image2, highScoreRank + 1, 58 + shiftX, top + rowHeight * highScoreRank, digitWidth, digitHeight, digitWidth);
                    MainScreen.drawClippedImage(image2, 58 + digitWidth + shiftX, top + rowHeight * highScoreRank, digitWidth * 10, 0, digitWidth, digitHeight);
                    drawNumber(image2, highScores[highScoreRank],  90 + shiftX, top + rowHeight * highScoreRank, digitWidth, digitHeight, digitWidth);
                }
                MainScreen.drawClippedImage(image, 70 + shiftX, MainScreen.isLarge ? 200 : 250, 0, 272, 101, 17);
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
        // Hidden in host state 19 unless cheats are enabled.
        if (MainScreen.state == 19 && !MainScreen.cheatsEnabled) {
            return;
        }
        if (gaugeBlink % 2 == 0) {
            graphics.setColor(0xffff00); // yellow
        } else {
            graphics.setColor(862411); // blue
        }
        int i = MainScreen.isLarge ? 162 : 137;
        int j = MainScreen.isLarge ? 146 : 274;
        // Fill width is gauge × 26 / 100, so a gauge of 50 fills 13 pixels.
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
        // Covers the screen with a pattern while an action choice is open.
        if (!actionPromptOpen) {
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
        // Settlement uses the larger button positions; other screens use the small ones.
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
        int i = MainScreen.isLarge ? cursorPositions[turnMarkerSeat][0] : dragPositions[turnMarkerSeat][0];
        int j = MainScreen.isLarge ? cursorPositions[turnMarkerSeat][1] : dragPositions[turnMarkerSeat][1];
        Image image = MainScreen.faceplateSheet.getImage(16);
        int k = image.getWidth() / 5;
        int l = image.getHeight();
        // The dealer's seat gets the dealer marker instead of its turn marker.
        if (turnMarkerSeat != SudokuSolver.dealerIndex) {
            MainScreen.drawClippedImage(image, i, j, turnMarkerSeat * k, 0, k, l);
        } else {
            drawDealerMarker(graphics);
        }
    }

    // paints all layers of this screen
    public void paintTableHud(Graphics graphics) {
        // tick runs first so the gauge blink, the flash gain and the tile sizes are current before
        // anything is drawn.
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
        // Debt marker on the full board, hidden during settlement.
        if (inDebt && screenId != 305 && MainScreen.state == 6) {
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
        // Tiles left in the wall. A single digit moves right by one glyph, so 9 tiles draw one
        // column further right.
        int k = SudokuSolver.wallBack - SudokuSolver.wallFront + 1;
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
            if (actionCursor == i) {
                // The selected slot is raised 10 pixels and uses the top row of the icon sheet.
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 179, 27 * i, 26, 27, 26);
                continue;
            }
            if (actionEnabled[i]) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 189, 27 * i, 52, 27, 26);
                continue;
            }
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), 32 + 27 * i, 189, 27 * i, 0, 27, 26);
        }
    }

    // draws the three panel rows at the given y offset and, in mode 125, the markers or the arrow
    public void drawPanel(Graphics graphics, int shiftY) {
        if (!forceVisible && screenId == 305 && MainScreen.isLarge) {
            return;
        }
        // The settlement and fan screens use the raised position with seat markers. Play uses the
        // lower position with a turn arrow.
        boolean flag = screenId == 305 || screenId == 307;
        Image image = MainScreen.faceplateSheet.getImage(7);
        int width = image.getWidth();
        int rowHeight = image.getHeight() / 3;
        int x = flag ? 0 : 54;
        int y = flag ? 41 : 3;
        for (int row = 0; row < 3; row++) {
            MainScreen.drawClippedImage(image, x, y + shiftY + 22 * row, 0, rowHeight * row, width, rowHeight);
        }
        if (mode != 125) {
            return;
        }
        if (flag) {
            Image image1 = MainScreen.faceplateSheet.getImage(16);
            int markerWidth = image1.getWidth() / 5;
            int markerHeight = image1.getHeight();
            for (int seat = 0; seat < 4; seat++) {
                MainScreen.drawClippedImage(image1, markerPos[seat][0] + offsetX, markerPos[seat][1] + offsetY, seat * markerWidth, 0, markerWidth, markerHeight);
                if (SudokuSolver.dealerIndex == seat) {
                    MainScreen.drawClippedImage(image1, markerPos[seat][0] + offsetX, markerPos[seat][1] + offsetY, 4 * markerWidth, 0, markerWidth, markerHeight);
                }
            }
        } else {
            // The arrow marks the opponent to move: seat 0 is row 0, seat 3 row 1, seat 2 row 2.
            // Seat 1 has no row.
            int arrowRow = -1;
            switch (SudokuSolver.turnSeat) {
                case 3: {
                    arrowRow = 1;
                    break;
                }
                case 0: {
                    arrowRow = 0;
                    break;
                }
                case 2: {
                    arrowRow = 2;
                    break;
                }
            }
            if (arrowRow != -1) {
                drawArrowMarker(graphics, 46, 3 + arrowRow * 22 + 1);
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
        // Mode 121 slides the panel 9 pixels per frame. At 0, mode 122 starts the deal.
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
        // Nothing is drawn until startBattle has set isOpening. Until paintDeal sets isClosing,
        // the deal animation runs; afterwards the rows of play are drawn.
        if (!isOpening) {
            return;
        }
        if (!isClosing) {
            paintDeal(graphics);
            for (int i = 0; i < tilesDealt; i++) {
                if (MainScreen.isLarge) {
                    for (int j = 0; j < 3; j++) {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), topHandX[i], 3 + 22 * j, 0, 20 * tileSkin, 13, 20, 3);
                    }
                    continue;
                }
                SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), topHandX[i], 3, 0, 20 * tileSkin, 13, 20, 3);
                Image image = MainScreen.mjSheet.getImage(0);
                int k = image.getHeight() / 6;
                int l = image.getWidth();
                MainScreen.drawClippedImage(image, 3, sideHandY[i], 0, k * tileSkin, l, k);
                SpriteDrawer.drawRotatedImage(image, 229, sideHandY[i], 0, k * tileSkin, l, k, 2);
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
        // j is the hand row y, k the drawn tile x, and l the meld spacing for the current layout.
        int j = MainScreen.isLarge ? 204 : 287;
        int k = MainScreen.isLarge ? 289 : 221;
        int l = MainScreen.isLarge ? 62 : 47;
        // Melds are drawn left to right; meldCodes starts at index 1.
        for (int i1 = 1; i1 <= humanPlayer.meldCount; i1++) {
            switch (screenId) {
                case 202:
                case 203:
                case 204: {
                    // During the skill screens each meld is covered with the shading image.
                    highlight = true;
                    break;
                }
            }
            int j1 = humanPlayer.meldCodes[i1];
            SudokuSolver.drawMeld(j1, (MainScreen.isLarge ? 12 : 3) + (i1 - 1) * l, flag ? cardY : j, true);
            if (highlight) {
                Image image1 = MainScreen.faceplateSheet.getImage(14);
                MainScreen.drawClippedImage(image1, (MainScreen.isLarge ? 12 : 3) + (i1 - 1) * l, j, 0, 0, 3 * SudokuSolver.tileWidth - 2, SudokuSolver.tileHeight);
            }
        }

        highlight = false;
        // The drawn tile is drawn apart from the hand while seat 1 is to move, and is raised 4
        // pixels when selected.
        if (SudokuSolver.turnSeat == 1) {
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
                            || cursorIndex != 13 - humanPlayer.meldCount * 3) && SudokuSolver.currentTile > 0) {
                        int l1 = 0;
                        if (cursorIndex == 13 - humanPlayer.meldCount * 3) {
                            l1 = -4;
                        }
                        if (humanPlayer.readyDeclared) {
                            SudokuSolver.drawTile(SudokuSolver.currentTile, k, j);
                        } else {
                            SudokuSolver.drawFlippedTile(SudokuSolver.currentTile, k, flag ? cardY : j + l1);
                        }
                    }
                    break;
                }
                case 309: {
                    switch (moveKind) {
                        case 3: 
                        case 4: {
                            if (SudokuSolver.winnerSeat == 1 && SudokuSolver.currentTile > 0) {
                                SudokuSolver.drawTile(SudokuSolver.currentTile, k, j);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        int j2 = 0;
        // When the hand holds 14 tiles counting melds, the last handList entry is drawn at the
        // drawn-tile spot instead of inside the hand.
        if (SudokuSolver.handSize + humanPlayer.meldCount * 3 > 13) {
            j2 = SudokuSolver.drawHand(SudokuSolver.handList, SudokuSolver.handSize - 1, SudokuSolver.turnSeat == 1 ? (humanPlayer.readyDeclared ? -1 : cursorIndex) : -1, (MainScreen.isLarge ? 12 : 3) + humanPlayer.meldCount * l, j);
            if ((!canInput || dragging) && cursorIndex == 13 - humanPlayer.meldCount * 3) {
                // skip
            } else if (screenId == 305 || screenId == 309 && (moveKind == 4 || moveKind == 3)) {
                SudokuSolver.drawTile(SudokuSolver.handList[SudokuSolver.handSize - 1], k, flag ? cardY : j);
            } else {
                int k2 = 0;
                if (cursorIndex == 13 - humanPlayer.meldCount * 3) {
                    k2 = -4;
                }
                SudokuSolver.drawFlippedTile(SudokuSolver.handList[SudokuSolver.handSize - 1], k, flag ? cardY : j + k2);
            }
        } else {
            j2 = SudokuSolver.drawHand(SudokuSolver.handList, SudokuSolver.handSize, SudokuSolver.turnSeat == 1 ? (humanPlayer.readyDeclared ? -1 : cursorIndex) : -1, (MainScreen.isLarge ? 12 : 3) + humanPlayer.meldCount * l, flag ? cardY : j);
        }
        switch (screenId) {
            case 202:
            case 203:
            case 204: {
                isGameScreen = true;
            }
        }
        // Skill screens shade the drawn-tile spot unless it is the selected tile.
        if (isGameScreen && cursorIndex != 13 - humanPlayer.meldCount * 3) {
            Image image2 = MainScreen.faceplateSheet.getImage(14);
            MainScreen.drawClippedImage(image2, k, j, 0, 0, MainScreen.isLarge ? 21 : 16, MainScreen.isLarge ? 33 : 25);
        }
        // Screen 300 shows the discard marker and an enlarged copy of the selected tile.
        if (screenId == 300) {
            if (confirmed && (!humanPlayer.readyDeclared || SudokuSolver.currentTile > 0)) {
                graphics.drawImage(MainScreen.faceplateSheet.getImage(4), (MainScreen.isLarge ? 208 : 103) + offsetX, (MainScreen.isLarge ? 110 : 206) + offsetY, 20);
            }
            if (SudokuSolver.turnSeat == 1) {
                int k1 = MainScreen.isLarge ? 213 : 110;
                int l2 = MainScreen.isLarge ? 114 : 211;
                loadFrameImages(MainScreen.isLarge ? (byte) 4 : (byte) 3);
                if (SudokuSolver.currentTile > 0 && cursorIndex == 13 - humanPlayer.meldCount * 3 || humanPlayer.readyDeclared) {
                    if (SudokuSolver.currentTile > 0) {
                        SudokuSolver.drawFlippedTile(SudokuSolver.currentTile, k1 + offsetX, l2 + offsetY);
                    }
                } else {
                    SudokuSolver.drawFlippedTile(SudokuSolver.handList[cursorIndex], k1 + offsetX, l2 + offsetY);
                }
            }
        }
        boolean flag2 = false;
        if (SudokuSolver.turnSeat == 1) {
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
        // Cursor arrows are drawn from the x that drawHand returns, at the drawn-tile spot when it
        // is selected.
        if (flag2) {
            int i2 = MainScreen.isLarge ? 232 : 310;
            int i3 = MainScreen.isLarge ? 294 : 225;
            Image image3 = MainScreen.faceplateSheet.getImage(10);
            if (cursorIndex == 13) {
                graphics.drawImage(image3, i3 + j2, i2, 20);
            } else if (SudokuSolver.handSize + humanPlayer.meldCount * 3 > 13) {
                if (cursorIndex == SudokuSolver.handSize - 1) {
                    graphics.drawImage(image3, i3 + j2, i2, 20);
                }
            } else if (cursorIndex == SudokuSolver.handSize) {
                graphics.drawImage(image3, i3 + j2, i2, 20);
            }
            if (j2 >= 0 && cursorIndex < 13) {
                graphics.drawImage(image3, 3 + j2, i2, 20);
            }
        }
        // When the take-back skill is confirmed, the x where the moving tile starts is recorded. A
        // negative drawHand result means the drawn tile's x.
        if (screenId == 204) {
            switch (host.remapKey(GameCanvas.frameKey, false)) {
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

// Key input handling for the menus, tabs, sub-pages and confirmations,
// plus the painting of the tile piles and the clock.

    public void paintSlots(Graphics g) {
        // Draws the three opponents' rows: melds first, then tile backs during play or the open
        // hand once gameOver is set.
        int rowY = 3, rowX, seat, raised;
        int backHeight, backWidth;
        Image tileBack;

        // On the large layout the settlement screen hides these rows unless '#' turned
        // forceVisible on.
        if (!forceVisible) {
            if (screenId == 305 && MainScreen.isLarge) {
                return;
            }
        }

        // 设置麻将背面
        loadFrameImages((byte) 1);

        tileBack = MainScreen.mjSheet.getImage(0);
        // Tile backs have six rows, one per tile skin.
        backHeight = tileBack.getHeight() / 6;
        backWidth = tileBack.getWidth();

        if (screenId != 305 && screenId != 307) {
            raised = 0;
        } else {
            raised = 1;
        }
        // The result screens use a raised layout starting at x 30; during play the rows start at x
        // 83.
        rowX = raised != 0 ? 30 : 83;

        // 遍历绘制每一张麻将
        seat = 0;
        // Rows are ordered seat 0, seat 3, seat 2.
        for (int i = 0; i < 3; i++) {
            switch (i) {
            case 0:
                seat = 0;
                break;
            case 1:
                seat = 3;
                break;
            case 2:
                seat = 2;
                break;
            }

            // 创建一个行缓存
            for (int j = 0; j < 4; j++) {
                // The scratch hand is rebuilt for each seat from that seat's hand bits.
                rowBuffer[j] = new long[4];
            }
            for (int k = 0; k < 4; k++) {
                rowBuffer[seat][k] = players[seat].handTiles[k];
            }

            // 绘制已经翻开的麻将
            for (int cardIndex = 0; cardIndex < players[seat].meldCount; cardIndex++) {
                // The small layout puts seats 0 and 2 on the sides and seat 3 across the top. The
                // large layout stacks all three rows.
                if (!MainScreen.isLarge) {
                    switch (seat) {
                    case 0:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawSideMeld(players[seat].meldCodes[cardIndex + 1], 217, 38 + cardIndex * 3 * 16, true, false);
                        break;
                    case 2:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawSideMeld(players[seat].meldCodes[cardIndex + 1], 3, 38 + cardIndex * 3 * 16, true, true);
                        break;
                    case 3:
                        loadFrameImages((byte) 1);
                        SudokuSolver.drawMeld(players[seat].meldCodes[cardIndex + 1], 33 + cardIndex * 3 * 13
                                - 3 * cardIndex, raised != 0 ? 37 : 3, true);
                        break;

                    default:
                        break;
                    }
                } else {
                    loadFrameImages((byte) 1);
                    SudokuSolver.drawMeld(players[seat].meldCodes[cardIndex + 1], rowX + 38 * cardIndex,
                            rowY + (raised != 0 ? 37 : 0), true);
                }
            }

            // Backs stand for 13 - 3 × melds concealed tiles.
            if (!gameOver) {
                // 绘制没有翻开的麻将背面
                for (int cardIndex = 0; cardIndex < 13 - players[seat].meldCount * 3; cardIndex++) {
                    if (!MainScreen.isLarge) {
                        switch (seat) {
                        case 0:
                            loadFrameImages((byte) 2);
                            SpriteDrawer.drawRotatedImage(tileBack, 229, 38 + players[0].meldCount * 3 * 16 + cardIndex * 14, 0, backHeight * tileSkin, backWidth, backHeight, 2);
                            break;
                        case 2:
                            loadFrameImages((byte) 2);
                            MainScreen.drawClippedImage(tileBack, 3, 38 + players[2].meldCount * 3 * 16 + cardIndex * 14, 0, backHeight * tileSkin, backWidth, backHeight);
                            break;
                        case 3:
                            loadFrameImages((byte) 1);
                            SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), 33 + 12 * (players[seat].meldCount * 3) + cardIndex * 12, 3, 0, 20 * tileSkin, 13, 20, 3);
                            break;
                        }
                    } else {
                        SpriteDrawer.drawRotatedImage(MainScreen.mjSheet.getImage(3), rowX + 38 * players[seat].meldCount + cardIndex * 12,
                                                            rowY + (raised != 0 ? 37 : 0), 0, 20 * tileSkin, 13, 20, 3);
                    }
                }
            } else {
                // 绘制摊开的手牌
                if (!MainScreen.isLarge) {
                    // After the hand ends, the concealed tiles are drawn face up from the copy.
                    switch (seat) {
                    case 0:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawSideHand(rowBuffer[seat], 217, 38 + players[0].meldCount * 3 * 16, false);
                        break;
                    case 2:
                        loadFrameImages((byte) 2);
                        SudokuSolver.drawSideHand(rowBuffer[seat], 3, 38 + players[2].meldCount * 3 * 16, true);
                        break;
                    case 3:
                        loadFrameImages((byte) 1);
                        SudokuSolver.drawOpenHand(g, rowBuffer[seat], 33 + 12 * (players[seat].meldCount * 3), raised != 0 ? 37 : 3);
                        break;
                    }
                } else {
                    // 每次都要设置
                    loadFrameImages((byte) 1);

                    SudokuSolver.drawOpenHand(g, rowBuffer[seat], rowX + 38 *
                            players[seat].meldCount, rowY + (raised != 0 ? 37 : 0));
                }
            }

            // Rows on the large layout are 22 pixels apart.
            rowY += 22;
        }
    }

    /**
     * Sets the tile sprites SudokuSolver draws with, using one of four sizes (type 1–4). Any other
     * type leaves the images null, and the getWidth calls below throw.
     */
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

        // Tile faces form a 9 × 4 grid.
        SudokuSolver.setFaceImage(img3, img3.getWidth() / 9, img3.getHeight() / 4);
        // Backs use six rows, one per skin. The sprite size comes from frameWidths and
        // frameHeights for the type.
        SudokuSolver.setTileImages(img1, img2, img1.getWidth(),
                img1.getHeight() / 6, img1.getWidth() - 1,
                frameWidths[type], frameHeights[type], tileSkin);
    }


    /**
     * 12-hour clock above the pause menu.
     */
    public void paintClock(Graphics g, int y) {
        int x;
        if (MainScreen.isLarge) {
            x = MainScreen.screenWidth() - 71;
        } else {
           x = 0;
        }
        calendar.setTime(new Date());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours above 11 count as afternoon and lose 12, so 14:05 shows as afternoon with digits
        // 0, 2, 0, 5, and noon shows 00.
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
        // The colon shows for one frame in ten.
        clockBlinkPhase %= 10;
        if (clockBlinkPhase < 1) {
            MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(20), x + 50, y - 11, 40, 0, 4, 6);
        }
    }


    /**
     * Per-frame input router, chosen by state and mode. State 2 goes to updateScreen.
     */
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
                handleFanListInput();
                break;
            case 106:
                if (menuState != 2) {
                    return;
                }
                // Mode 106 story: confirm turns the pages, and the last page starts the dialog's
                // closing.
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

    /**
     * Keys of the fan list on screen 307. Down pages on while more fans remain, up goes back,
     * confirm returns to settlement, and the right soft key stores the hand once when seat 1 won.
     */
    public void handlePageInput() {
        int inputKeyCode;

        if (screenshotSaved == true ||
                albumFull == true) {
            return;
        }

        inputKeyCode = host.remapKey(GameCanvas.frameKey, true);

        switch (inputKeyCode) {
        case -2:
        case 56:
            // With 12 fans and 8 per page, page 0 can move on (8 < 12) but page 1 cannot (16 ≥
            // 12).
            if ((pageNumber + 1) * ((MainScreen.isLarge) ? 5 : 8) < this.scoredFanCount) {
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
            if (SudokuSolver.winnerSeat == 1) {
                GameCanvas.playSoundEffect(host.sndG);
                int n = 0;
                // Counts used slots among the 100 storage slots. When all are used, nothing is
                // saved and the full notice shows.
                for (int i = 0; i < 100; i++) {
                    if (GameCanvas.readPacked(107217, i) > 0) {
                        n++;
                    }
                }
                if (n == 100) {
                    albumFull = true;
                } else {
                    screenshotSaved = true;
                    if (recordSaved == false) {
                        recordSaved = true;
                        this.saveRecord();
                    }
                }
            }
        }
    }

    /**
     * Confirm closes the quit dialog: the upper option stays in play (-1), the lower one leaves
     * (0).
     */
    public void handleSubInput() {
        handleSubCursorInput();

        switch (GameCanvas.frameKey) {
        case -6:
        case -5:
        case 53:
            subState = 1;
            if (confirmChoice == 0) {
                actionCount = -1;
            } else {
                actionCount = 0;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Keys of the drawn-game screen, accepted once the banner has split. The right key returns to
     * the map on the full board, otherwise it asks before leaving while money remains. Confirm
     * starts the next hand.
     */
    public void handleRetryInput() {
        int key;

        if (!bannerDone) {
            return;
        }

        if (isConfirming) {
            if (subState == 2) {
                handleSubInput();
            }
            return;
        }

        key = host.remapKey(GameCanvas.frameKey, true);

        switch (key) {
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

    /**
     * Story keys in mode 111. They are ignored while the tile roll plays. The right key skips to
     * the skill notice. When the last page is done, the first-visit flag is set and mode 113
     * starts.
     */
    public void handleUnlockInput() {
        int inputKey;

        if ((animating) == true) {
            return;
        }


        inputKey = host.remapKey(GameCanvas.frameKey, false);
        switch (inputKey) {
        case -7:
            if ((this.progressFlags & 1) == 0) {
                this.progressFlags |= 1;
            }
            setScreen(113);
            break;
        default:
            if (advancePage()) {
                if ((this.progressFlags & 1) == 0) {
                    this.progressFlags |= 1;
                }
                setScreen(113);
            } else {
                if ((this.progressFlags & 1) == 1) {
                    return;
                }

                switch (storyLine) {
                case 9:
                case 12:
                   animating = true;
                break;
                }
            }
            break;
        }
    }

    /**
     * Map keys: the right key asks to save and leave, the left key opens the pause menu, and
     * confirm enters the selected slot. Directions cycle the selected level over 0..unlockLevel.
     */
    public void handleTabInput() {
        int keyCode;

        keyCode = host.remapKey(GameCanvas.frameKey, false);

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

            // With a debt, only the debt's level can be entered.
            if (inDebt && this.level > 0) {
                if (debtLevel != this.level) {
                    if (debtNotice == false) {
                        debtNotice = true;
                        subState = 0;
                    }
                    break;
                }
            }

            // Slot 0 enters the shop, except at tier 3, where it moves to tier 4 and stays on the
            // map.
            if (this.level == 0) {
                if (bonusTier == 3) {
                    bonusTier += 1;
                    activateSlot(0);
                } else {
                    activateSlot(1);
                }
            } else if (((this.progressFlags >> this.level) & 1) == 0) {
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

    /**
     * Places the tab marker and cursor for the selected level. Even levels put the marker left of
     * the slot with frame level - 2, odd levels put it to the right with frame level. Level 3
     * gives frame 3 at (108, 52).
     */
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
        // Level 7 puts the cursor below-left of its slot, at (140, 66).
        cursorX = isLastTab ? (slotX[level] - 10) : (slotX[level] + 15);
        cursorY = isLastTab ? (slotY[level] + 10) : (slotY[level] - 18);

        if (this.level == 0) {
            tabGroup = 0;
        } else {
            // Levels 1–2 give tabGroup 1, 3–4 give 2, 5–6 give 3, and 7 gives 4.
            tabGroup = (this.level + 1) / 2;
        }
    }

    /**
     * Up or down toggles between the two options.
     */
    public void handleSubCursorInput() {
        int keyCode;

        keyCode = host.remapKey(GameCanvas.frameKey, false);

        switch (keyCode) {
        case -2:
        case -1:
        case 50:
        case 56:
            GameCanvas.playSoundEffect(host.sndNav);
            confirmChoice = GameCanvas.wrapNext(confirmChoice, 2, true);
            break;
        default:
            break;
        }
    }

    /**
     * Keys of the pause menu on the map (mode 101) and on screen 500. Help pages and the quit
     * question take the keys while they are open.
     */
    public void handleMainInput() {
        int key;

        if (helpShown && menuState == 2) {
            key =  host.remapKey(GameCanvas.frameKey, true);
            switch (key) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                menuState = 1;
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                host.helpPage = GameCanvas.wrapNext(host.helpPage, (MainScreen.isLarge) ? host.helpPagesLandscape : host.helpPages, false);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                host.helpPage = GameCanvas.wrapPrev(host.helpPage, (MainScreen.isLarge) ? host.helpPagesLandscape : host.helpPages, false);
                break;
            default:
                break;
            }
            return;
        }

        if (pauseQuitPrompt && menuState == 2) {
            handleSubCursorInput();
            key = host.remapKey(GameCanvas.frameKey, false);
            switch (key) {
            case -6:
            case -5:
            case 53:
                GameCanvas.playSoundEffect(host.sndOk);
                menuState = 1;
                if (confirmChoice == 0) {
                    actionCount = -1;
                }
                break;
            }
            return;
        }

        key = host.remapKey(GameCanvas.frameKey, false);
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
            // key is reused to hold the menu variant: 1 for the map menu, 0 for screen 500.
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
            switch (pauseCursor) {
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
                // The sound label of all four variants is switched together, so every menu shows
                // the new state.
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
                host.helpPage = 0;
                break;
            case 5:
                actionCount = 0;
                switch (key) {
                case 0:
                    pauseQuitPrompt = true;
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
                    pauseQuitPrompt = true;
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
            pauseCursor = GameCanvas.wrapNext(pauseCursor, 6, true);
            break;
        case -1:
        case 50:
            GameCanvas.playSoundEffect(host.sndNav);
            pauseCursor = GameCanvas.wrapPrev(pauseCursor, 6, true);
            break;
        default:
            break;
        }
    }


    /**
     * Keys of the table pause menus, screens 321 and 501. The ranking list, help and the quit
     * question take the keys while open; an open no-ranking notice blocks them.
     */
    public void processInput() {
        if (noRankingShown) return;

        int menu;
        if (rankingOpen) {
            if (menuState == 2) {
                switch (host.remapKey(GameCanvas.frameKey, true)) {
                    case -7:
                        menuState = 1;
                        return;
                }
            }
            return;
        }
        if (helpShown && menuState == 2) {
            switch (host.remapKey(GameCanvas.frameKey, true)) {
                case -7:
                    GameCanvas.playSoundEffect(host.sndOk);
                    menuState = 1;
                    break;
                case -2:
                case 56:
                    GameCanvas.playSoundEffect(host.sndNav);
                    host.helpPage = GameCanvas.wrapNext(host.helpPage, MainScreen.isLarge ? host.helpPagesLandscape : host.helpPages, false);
                    break;

                case -1:
                case 50:
                    GameCanvas.playSoundEffect(host.sndNav);
                    host.helpPage = GameCanvas.wrapPrev(host.helpPage, MainScreen.isLarge ? host.helpPagesLandscape : host.helpPages, false);
                    break;

            }
            return;
        }
        if (pauseQuitPrompt && menuState == 2) {
            handleSubCursorInput();
            switch (host.remapKey(GameCanvas.frameKey, false)) {
                case -6:
                case -5:
                case 53:
                    GameCanvas.playSoundEffect(host.sndOk);
                    menuState = 1;
                    if (confirmChoice == 0) actionCount = -1;
                    break;
            }
            return;
        }

        switch (host.remapKey(GameCanvas.frameKey, false)) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                changeState(300);
                break;
            case -6:
            case -5:
            case 53:
                // Variant of the menu: 321 uses 2, 500 uses 3, and the others use 0.
                menu = 0;
                switch (screenId) {
                    case 321:
                        menu = 2;
                        break;
                    case 500:
                        menu = 3;
                        break;
                }
                switch (pauseCursor) {
                    case 0:
                        GameCanvas.playSoundEffect(host.sndOk);
                        changeState(300);
                        break;
                    case 1:
                        if (positionTable[menu][1] == 5) {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][1] = 10;
                        } else {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][1] = 5;
                        }
                        GameCanvas.toggleSound(host.sndOk);
                        break;
                    case 2:
                        if (positionTable[menu][2] == 6) {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][2] = 11;
                        } else {
                            for (int j = 0; j < 4; j++)
                                positionTable[j][2] = 6;
                        }
                        GameCanvas.toggleMusic(host.sndSelect);
                        break;
                    // Row 3 asks to return to the map on screen 321, and opens the ranking on
                    // screen 501. An empty table shows a notice instead.
                    case 3:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        switch (screenId) {
                            case 321:
                                pauseQuitPrompt = true;
                                actionCount = 2;
                                break;
                            case 501:
                                loadHighScores();
                                if (highScores[0] == 0) {
                                    noRankingShown = true;
                                } else rankingOpen = true;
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
                        host.helpPage = 0;
                        break;
                    case 6:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        pauseQuitPrompt = true;
                        actionCount = 0;
                        break;
                    case 7:
                        GameCanvas.playSoundEffect(host.sndBuy);
                        pauseQuitPrompt = true;
                        actionCount = 1;
                        break;
                }
                break;
            case -2:
            case 56:
                GameCanvas.playSoundEffect(host.sndNav);
                pauseCursor = GameCanvas.wrapNext(pauseCursor, 7, true);
                break;
            case -1:
            case 50:
                GameCanvas.playSoundEffect(host.sndNav);
                pauseCursor = GameCanvas.wrapPrev(pauseCursor, 7, true);
                break;
        }
    }

    /**
     * Shop list keys, handled only while the dialog is open. The right key closes and saves,
     * confirm tries to buy through mode 112, and up or down wrap over four rows.
     */
    public void handleOptionsInput() {
        if (menuState != 2) return;

        switch (host.remapKey(GameCanvas.frameKey, false)) {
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

    /**
     * Skill menu keys. Left and right pick among learned skills, up and down move over use, text
     * and close. Blocked while the text dialog or the not-usable notice shows.
     */
    public void handleMenuInput() {
        if (dialogOpen || skillUnavailable) return;

        switch (host.remapKey(GameCanvas.frameKey, false)) {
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
                                // Swap needs a full gauge and must be opened from screen 300.
                                if (gauge == 100 && nextCommand == 300) {
                                    menuState = 1;
                                    skillChosen = true;
                                    GameCanvas.playSoundEffect(host.sndOk);
                                } else {
                                    skillUnavailable = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                }
                                break;
                            case 1:
                                // Take-back gathers up to three of the newest discards whose low
                                // nibble is 1 and that were not claimed. With none found it is not
                                // usable.
                                candidateCount = 0;
                                for (int i = 0; i < 3; i++) swapCandidates[i] = -1;
                                int i = 0;
                                for (int j = SudokuSolver.discardCount - 1; j >= 0; j--) {
                                    if ((SudokuSolver.discardInfo[j] & 0x0f) != 1 || keyStates[j]) continue;
                                    swapCandidates[i] = j;
                                    i++;
                                    candidateCount++;
                                    if (i > 2) break;
                                }
                                if (gauge != 100 || nextCommand != 300 || candidateCount == 0) {
                                    skillUnavailable = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                } else {
                                    menuState = 1;
                                    skillChosen = true;
                                    GameCanvas.playSoundEffect(host.sndOk);
                                }
                                break;
                            case 2:
                                // The rigged deal only works before the deal (mode 120).
                                if (gauge == 100 && mode == 120) {
                                    menuState = 1;
                                    skillChosen = true;
                                    GameCanvas.playSoundEffect(host.sndBuy);
                                } else {
                                    skillUnavailable = true;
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

    /**
     * Returns to the screen saved by the last changeState, without running its setup.
     */
    public void syncScreenId() {
        screenId = nextCommand;
    }

    /**
     * Keys of the claim bar on screen 301: confirm takes the highlighted action, the right soft
     * key passes.
     */
    public void handleClaimInput() {
        switch (host.remapKey(GameCanvas.frameKey, false)) {

            case -6:
            case -5:
            case 53:
                actionPromptOpen = false;
                takeClaim();
                break;
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);

                passClaim();
                actionPromptOpen = false;

                break;
            case -4:
            case 54:
                GameCanvas.playSoundEffect(host.sndNav);

                // Right moves to the next enabled slot; going past slot 5 wraps to firstAction.
                for (int i = 1; i < 6; i++) {
                    if (actionCursor + i > 5) {
                        actionCursor = firstAction;
                        return;
                    }
                    if (actionEnabled[actionCursor + i]) {
                        actionCursor += i;
                        return;
                    }
                }
                break;
            case -3:
            case 52:
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    // Left moves to the previous enabled slot; going before slot 0 wraps to slot
                    // 5, the pass slot, which is always enabled.
                    if (actionCursor - i < 0) {
                        actionCursor = 5;
                        return;
                    }
                    if (actionEnabled[actionCursor - i]) {
                        actionCursor -= i;
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Slots match claim bits: 0 chow (bit 1), 1 pung (2), 2 kong (4), 4 win (8), 5 pass.
     */
    public void takeClaim() {
        switch (actionCursor) {
            case 0:
                if ((claimFlags & 1) > 0) {
                    // Several chow starts open the choice screen 302; a single one is used
                    // directly at its bit position.
                    if (SudokuSolver.countBits(chowOptions) > 1) changeState(302);
                    else {
                        startFlash();
                        applyCard(humanPlayer, SudokuSolver.log2(chowOptions), 1);
                    }
                }
                break;
            case 1:
                startFlash();
                if ((claimFlags & 2) > 0) applyCard(humanPlayer, 0, 2);
                break;
            case 2:
                if((claimFlags & 4) > 0){
                // A kong on another seat's discard uses the discard. On seat 1's own turn, several
                // options open screen 304.
                if (1 != SudokuSolver.turnSeat) {
                    startFlash();
                    applyCard(humanPlayer, 0, 4);
                } else {
                    if (SudokuSolver.countBits(kongOptions) > 1)
                        changeState(304);
                    else {
                        startFlash();
                        applyCard(humanPlayer, SudokuSolver.log2(kongOptions), 4);
                    }
                }
            }break;
            case 4:
                startFlash();
                if((claimFlags & 8) > 0) {
                SudokuSolver.winnerSeat = 1;
                // A win after a skill without a drawn tile uses the selected hand tile. It leaves
                // the hand bits first.
                if (SudokuSolver.currentTile <= 0 && canSelect && canMove) {
                    claimTile = SudokuSolver.handList[cursorIndex];
                    humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4] = SudokuSolver.clearBit(humanPlayer.handTiles[SudokuSolver.handList[cursorIndex] >> 4], SudokuSolver.handList[cursorIndex]);
                    SudokuSolver.listHand(humanPlayer.handTiles);
                }
                beginMove(claimTile, 0, SudokuSolver.turnSeat, 1, false);

                SudokuSolver.checkWin(humanPlayer.handTiles, claimTile, 0x1F);
                // Flags are 2 on seat 1's own turn and 1 on a claimed discard, each combined with
                // drawFlags.
                SudokuSolver.scoreWin(humanPlayer, claimTile, SudokuSolver.turnSeat == 1 ? 2 | SudokuSolver.drawFlags : 1 | SudokuSolver.drawFlags);
            } break;
            case 5:
                passClaim();
                break;
        }
    }

    /**
     * Declines the claim. On another seat's discard, a pending discard resumes the claim checks
     * through screen 308. Without one, the other seats are tested for a win on moveTile.
     */
    public void passClaim() {
        claimFlags = 0;
        if (1 != SudokuSolver.turnSeat) {
            if (players[SudokuSolver.turnSeat].discardTile > 0) changeState(308);
            else {
                // check the other three slots in turn, skipping slot 1
                for (int i = 3; i >= 1; i--) {
                    int seat = SudokuSolver.turnSeat + i & 3;
                    if (seat == 1) continue;
                    SudokuSolver.checkWin(players[seat].handTiles, moveTile, 0x1F);
                    if (SudokuSolver.winForm != 0) {
                        SudokuSolver.winnerSeat = seat;
                        SudokuSolver.scoreWin(players[SudokuSolver.winnerSeat], moveTile, 1 | SudokuSolver.drawFlags);
                        beginMove(moveTile, 0, SudokuSolver.turnSeat, seat, false);
                        findHint();
                        return;
                    }
                }
                changeState(300);
            }
        } else {
            // On seat 1's own turn, passing either returns to choosing a discard or continues the
            // discard already chosen.
            if (humanPlayer.discardTile == -1) {
                findHint();
                changeState(300);
            } else {
                findHint();
                startDiscard(humanPlayer.discardTile);
            }
        }
    }

    /**
     * Keys before the deal (mode 120). The left soft key continues once the intro has finished,
     * and '1' opens the skill menu when a skill is learned.
     */
    public void handleGameInput() {
        switch (screenId) {
            case 202:
                handleMenuInput();
                break;
            case 400:
                switch (host.remapKey(GameCanvas.frameKey, false)) {
                    case -6:
                        if (MainScreen.isLarge || dealerSeat >= 6) {
                            GameCanvas.playSoundEffect(host.sndOk);
                            setScreen(121);
                        }
                        break;
                    case 49:
                        if (!humanPlayer.readyDeclared && lastWinIndex >= 0) {
                            if (MainScreen.state != 19 || MainScreen.cheatsEnabled) {
                                GameCanvas.playSoundEffect(host.sndG);
                                changeState(202);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Per-frame logic of the table during play: idle poses and, on screen 300, the turn step of
     * handlePick.
     */
    public void updateFrame() {
        switch (currentState) {
            case 2:
                switch (mode) {
                    case 125:
                        updateIdleAnims();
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


    /**
     * While seat 1 thinks on screen 300, every fourth frame each opponent standing still may start
     * a short pose.
     */
    public void updateIdleAnims() {
        if (1 == SudokuSolver.turnSeat) {
            switch (screenId) {
                case 300:
                    idleTick++;
                    if (idleTick > 3) {
                        idleTick = 0;
                        int i = 0;
                        for (; i < 3; i++) {
                            int seat = 0;
                            switch (i) {
                                case 0:
                                    seat = 2;
                                    break;
                                case 1:
                                    seat = 3;
                                    break;
                                case 2:
                                    seat = 0;
                                    break;
                            }
                            if (GameCanvas.randomInt(0, 10) > 8 && characterPoses[seat] == 0) {
                                setPose(seat, (byte) 6);
                            }
                        }
                    }
                    break;
            }
        } else idleTick = 0;
    }

    /**
     * The static mode is set before dispatchCommand runs the mode's setup.
     */
    public void setScreen(int mode) {
        GameScreen.mode = mode;
        dispatchCommand(mode);
    }

    public void changeState(int screenId) {
        // The previous screen is saved before switching, so syncScreenId and the skill menu checks
        // can find it.
        nextCommand = GameScreen.screenId;
        GameScreen.screenId = screenId;
        onCommand(screenId);
    }


    /**
     * Classes a hand tile by its code: above 48 is 0, above 32 is 1, above 16 is 2, and the rest
     * is 3. Code 53 gives class 0.
     */
    public int valueClass(int index) {
        if (SudokuSolver.handList[index] > 48) {
            return 0;
        }
        if (SudokuSolver.handList[index] > 32) {
            return 1;
        }
        if (SudokuSolver.handList[index] > 16) {
            return 2;
        }
        return 3;
    }

    /**
     * Moves the cursor to a tile that does not join its left neighbour, scanning from the last
     * concealed position down to 1. Class 0 tiles join only an equal tile; other classes join a
     * tile within one code, or one near the drawn tile. With four melds the cursor goes to 0.
     */
    public void findHint() {
        if (humanPlayer.meldCount == 4) {
            cursorIndex = 0;
            return;
        }
        runLength = 0;
        for (int idx = 12-humanPlayer.meldCount*3; idx > 0; idx--) {
            switch (valueClass(idx)) {
                case 0:
                    if (valueClass(idx) == valueClass(idx-1)) {
                        if (SudokuSolver.handList[idx] == SudokuSolver.handList[idx-1] || SudokuSolver.handList[idx] == SudokuSolver.currentTile) {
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
                        if (Math.abs(SudokuSolver.handList[idx]-SudokuSolver.handList[idx-1]) <= 1 || Math.abs(SudokuSolver.handList[idx]-SudokuSolver.currentTile) <= 1) {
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
    
    /**
     * Kong choice on screen 304: up and down step through the set bits of kongOptions among 56
     * codes, and confirm declares the selected tile. Three faces and a raised back are drawn
     * between bobbing arrows.
     */
    void drawKongChoice(Graphics graphics) {
        switch (this.host.remapKey(GameCanvas.frameKey, false)) {
            case -5:
            case '5':
                actionPromptOpen = false;
                startFlash();
                applyCard(humanPlayer, MainScreen.selection, 4);
                break;
            case -2:
            case '8':
                do {
                    MainScreen.selection = GameCanvas.wrapNext(MainScreen.selection, 56, true);
                }
                while ((kongOptions & (1L << MainScreen.selection)) == 0L);
                break;
            case -1:
            case '2':
                do {
                    MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 56, true);
                }
                while ((kongOptions & (1L << MainScreen.selection)) == 0L);
                break;
            default:
                break;
        }
        
        loadFrameImages((byte)3);
        
        int offset = 0;
        int toolX = MainScreen.isLarge ? 80 : 88;
        int toolY = MainScreen.isLarge ? 80 : 133;
        for (int i = 0; i < 3; i++) {
            SudokuSolver.drawTile(MainScreen.selection, toolX+offset+offsetX, toolY+offsetY);
            offset += SudokuSolver.tileWidth;
        }
        
        MainScreen.drawClippedImage(SudokuSolver.backImage, toolX+SudokuSolver.tileWidth+offsetX, (toolY-5)+offsetY, 0, SudokuSolver.tileHeight*tileSkin, SudokuSolver.tileWidth, SudokuSolver.tileHeight);
        
        Image ci = MainScreen.faceplateSheet.getImage(10);
        graphics.drawImage(ci, toolX+SudokuSolver.tileWidth+(SudokuSolver.tileWidth-ci.getWidth())/2+offsetX, (toolY-5)-ci.getHeight()-bobFrame+offsetY, Graphics.TOP|Graphics.LEFT);
        GameCanvas.drawFlippedVertically(ci, toolX+SudokuSolver.tileWidth+(SudokuSolver.tileWidth-ci.getWidth())/2+offsetX, toolY+SudokuSolver.tileHeight+bobFrame+offsetY, Graphics.TOP|Graphics.LEFT);
        bobFrame++;
        bobFrame %= 4;
    }
    
    /**
     * Keys of the own-turn bar on screen 325: the right soft key declines, confirm runs the
     * highlighted slot, and left and right move as on screen 301.
     */
    public void handleInput() {
        switch (host.remapKey(GameCanvas.frameKey, false)) {
            case -7:
                GameCanvas.playSoundEffect(host.sndOk);
                actionPromptOpen = false;
                startMove();
                break;
            case -6:
            case -5:
            case '5':
                actionPromptOpen = false;
                handleSelect();
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    if (actionCursor+i > 5) {
                        actionCursor = firstAction;
                        return;
                    }
                    if (actionEnabled[actionCursor+i]) {
                        actionCursor += i;
                        return;
                    }
                }
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                for (int i = 1; i < 6; i++) {
                    if (actionCursor-i < 0) {
                        actionCursor = 5;
                        return;
                    }
                    if (actionEnabled[actionCursor-i]) {
                        actionCursor -= i;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Declining stops the ready offer (readyStep 0) and the kong offer until the next discard. If
     * a ready discard exists and the prompt was never answered, screen 311 asks it once.
     */
    public void startMove() {
        humanPlayer.readyStep = 0;
        claimFlags = 0;
        canOfferKong = false;
        findHint();
        if (readyDiscardMask > 0L && readyPromptChoice < 0) changeState(311);
        else changeState(300);
    }
    
    /**
     * Slot 3 chooses ready: readyStep -1 makes the next discard in processTick test for a ready
     * hand.
     */
    public void handleSelect() {
        switch (actionCursor) {
            case 2:
                if ((claimFlags & 4) > 0) {
                    if (1 != SudokuSolver.turnSeat) {
                        applyCard(humanPlayer, 0, 4);
                        break;
                    }
                    if (SudokuSolver.countBits(kongOptions) > 1) {
                        changeState(304);
                        break;
                    }
                    startFlash();
                    applyCard(humanPlayer, SudokuSolver.log2(kongOptions), 4);
                }
                break;
            case 3:
                humanPlayer.readyStep = -1;
                canOfferKong = false;
                changeState(300);
                break;
            case 5:
                startMove();
                break;
            default:
                break;
        }
    }
    
    /**
     * Offered only on seat 1's turn with a full hand, before a ready declaration, while a ready
     * discard exists, readyStep is positive and the prompt was not answered with 1.
     */
    public boolean canOfferReady() {
        if (1 != SudokuSolver.turnSeat) return false;
        if (SudokuSolver.currentTile == 0 && SudokuSolver.handSize + humanPlayer.meldCount * 3 != 14) {
            return false;
        }
        if (!humanPlayer.readyDeclared && readyDiscardMask > 0L && humanPlayer.readyStep > 0 && readyPromptChoice < 1) return true;
        return false;
    }
    
    public boolean findOwnKongs() {
        if (1 != SudokuSolver.turnSeat || !canOfferKong) return false;
        if (SudokuSolver.currentTile == 0 && SudokuSolver.handSize + humanPlayer.meldCount * 3 != 14) {
            return false;
        }
        // the drawn tile is counted into the hand only while the candidates are evaluated
        if (SudokuSolver.currentTile > 0)
            humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
        
        // These masks come from the hand with the drawn tile in it, which the lines below remove
        // again.
        int addedKongs = SudokuSolver.addedKongMask(humanPlayer, SudokuSolver.currentTile);
        kongOptions = SudokuSolver.kongMask(humanPlayer);
        
        if (SudokuSolver.currentTile > 0)
            humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.clearBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
        int meld = 0;
        // Bit i of addedKongs adds the tile of meld i. A long shift in Java uses only the low six
        // bits of the count, so the meld's type bits above 63 drop out.
        while (addedKongs > 0) {
            if ((addedKongs & 1) == 1) {
                kongOptions |= 1L << humanPlayer.meldCodes[meld];
            }
            addedKongs >>= 1;
            meld++;
        }
        
        if (kongOptions > 0L) {
            claimFlags = 4;
            claimTile = -1;
            return true;
        }
        
        return false;
    }
    
    /**
     * Table keys in mode 125. The dialog screens have their own handlers, and the rest applies to
     * seat 1 choosing a discard on screen 300. Nothing runs while the flash plays.
     */
    public void processTick() {
        if (isFlashing) return;
        switch (screenId) {
            case 202:
                handleMenuInput();
                return;
            case 204:
                handleTakeBackInput();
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
                switch (this.host.remapKey(GameCanvas.frameKey, true)) {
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
                handleFanListInput();
                break;
            case 500:
                handleMainInput();
                return;
            default:
                break;
        }
        if (SudokuSolver.turnSeat != 1) return;
        
        if (screenId != 300) return;
        switch (this.host.remapKey(GameCanvas.frameKey, false)) {
            case -7:
                if (humanPlayer.readyDeclared) return;
                GameCanvas.playSoundEffect(this.host.sndG);
                changeState(310);
                return;
            case -6: {
                if (humanPlayer.readyDeclared) return;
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
            // '*' asks the host to toggle the layout.
            case 42:
                this.host.pendingLayoutToggle++;
                break;
            case '1':
                if (!humanPlayer.readyDeclared && lastWinIndex >= 0) {
                    if (MainScreen.state == 19 && !MainScreen.cheatsEnabled) return;
                    GameCanvas.playSoundEffect(this.host.sndG);
                    changeState(202);
                    break;
                }
                return;
            default:
                break;
        }
        switch (this.host.remapKey(GameCanvas.frameKey, false)) {
            case -5:
            case -1:
            case '2':
            case '5':
                if (humanPlayer.readyDeclared) return;
                if (SudokuSolver.currentTile == 0) return;
                canOfferKong = true;
                // Cursor at handSize selects the drawn tile. Otherwise the hand tile leaves the
                // hand bits and the drawn tile joins them, and listHand rebuilds the order.
                if (cursorIndex == SudokuSolver.handSize) humanPlayer.discardTile = SudokuSolver.currentTile;
                else {
                    humanPlayer.discardTile = SudokuSolver.handList[cursorIndex];
                    humanPlayer.handTiles[humanPlayer.discardTile >> 4] = SudokuSolver.clearBit(humanPlayer.handTiles[humanPlayer.discardTile >> 4], humanPlayer.discardTile);
                    if (SudokuSolver.currentTile > 0)
                        humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
                    SudokuSolver.listHand(humanPlayer.handTiles);
                }
                // After the player chose ready, the discard only counts as a ready declaration if
                // isReadyHand accepts the remaining hand. Otherwise the choice is dropped.
                if (humanPlayer.readyStep < 0) {
                    if (SudokuSolver.isReadyHand(humanPlayer.handTiles, humanPlayer.meldCount == 0)) {
                        humanPlayer.readyDeclared = true;
                        players[1].readyShown = true;
                        humanPlayer.readyStep = 10;
                        effectSeat = 1;
                        changeState(323);
                        return;
                    }
                    humanPlayer.readyStep = 0;
                }
                readyDiscardMask = -1L;
                humanPlayer.readyStep = 1;
                startDiscard(humanPlayer.discardTile);
                break;
            case -4:
            case '6':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorIndex = GameCanvas.wrapNext(cursorIndex, SudokuSolver.handSize+(SudokuSolver.currentTile > 0 ? 1 : 0), true);
                break;
            case -3:
            case '4':
                GameCanvas.playSoundEffect(host.sndNav);
                cursorIndex = GameCanvas.wrapPrev(cursorIndex, SudokuSolver.handSize+(SudokuSolver.currentTile > 0 ? 1 : 0), true);
                break;
            // '3' discards the drawn tile, or without one the last concealed tile.
            case '3':
                if (SudokuSolver.currentTile > 0) humanPlayer.discardTile = SudokuSolver.currentTile;
                else {
                    humanPlayer.discardTile = SudokuSolver.handList[13-humanPlayer.meldCount*3];
                    humanPlayer.handTiles[humanPlayer.discardTile >> 4] = SudokuSolver.clearBit(humanPlayer.handTiles[humanPlayer.discardTile >> 4], humanPlayer.discardTile);
                    if (SudokuSolver.currentTile > 0)
                        humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
                    SudokuSolver.listHand(humanPlayer.handTiles);
                }
                if (humanPlayer.readyStep < 0) {
                    if (SudokuSolver.isReadyHand(humanPlayer.handTiles, humanPlayer.meldCount == 0)) {
                        humanPlayer.readyDeclared = true;
                        players[1].readyShown = true;
                        humanPlayer.readyStep = 10;
                        effectSeat = 1;
                        changeState(323);
                        return;
                    }
                    humanPlayer.readyStep = 0;
                }
                
                canOfferKong = true;
                readyDiscardMask = -1L;
                humanPlayer.readyStep = 1;
                startDiscard(humanPlayer.discardTile);
                
                break;
            default:
                // With a ready declaration, the drawn tile is discarded after 10 frames. lastIndex
                // then returns to -1 and handlePick waits until it reaches 5 before the next draw.
                if (humanPlayer.readyDeclared) {
                    lastIndex++;
                    if (lastIndex >= 10) {
                        lastIndex = -1;
                        if (SudokuSolver.currentTile > 0) {
                            humanPlayer.discardTile = SudokuSolver.currentTile;
                            startDiscard(SudokuSolver.currentTile);
                        }
                    }
                    break;
                }
                if (SudokuSolver.currentTile == 0) return;
                // The ready discards are computed once per drawn tile, with that tile briefly
                // added to the hand.
                if (readyDiscardMask <= 0L) {
                    if (SudokuSolver.currentTile > 0)
                        humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.setBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
                    readyDiscardMask = SudokuSolver.readyDiscards(humanPlayer.handTiles, humanPlayer.meldCount == 0);
                    if (SudokuSolver.currentTile > 0)
                        humanPlayer.handTiles[SudokuSolver.currentSuit] = SudokuSolver.clearBit(humanPlayer.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentTile);
                }
                break;
        }
    }
    
    /**
     * Stores the answer of the ready prompt on screen 311: option 0 keeps offering ready, option 1
     * stops the offer.
     */
    public void checkAutoMove() {
        if (menuState == 2) {
            handleSubCursorInput();
            switch (host.remapKey(GameCanvas.frameKey, false)) {
                case -6:
                case -5:
                case '5': {
                    menuState = 1;
                    switch (confirmChoice) {
                        case 0: {
                            readyPromptChoice = 0;
                            break;
                        }
                        case 1: {
                            readyPromptChoice = 1;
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
    
    /**
     * Turn step on screen 300. Without a drawn tile the seat draws and is tested for a self-drawn
     * win: seat 1 gets the claim bar, the others score at once. With a tile held, seat 1 is
     * offered ready or a kong, and the other seats decide after 4 frames.
     */
    public void handlePick() {
        if (screenId != 300) {
            return;
        }
        
        if (SudokuSolver.currentTile == 0) {
            if (humanPlayer.meldCount < 1) findHint();
            players[SudokuSolver.turnSeat].discardTile = -1;
            if (1 == SudokuSolver.turnSeat && humanPlayer.readyDeclared && lastIndex < 5) return;
            SudokuSolver.takeTile((byte)-1);
            findHint();
            turnTicks = 0;
            SudokuSolver.checkWin(players[SudokuSolver.turnSeat].handTiles, SudokuSolver.currentTile, 31);
            if (0 != SudokuSolver.winForm) {
                if (1 != SudokuSolver.turnSeat) {
                    SudokuSolver.winnerSeat = SudokuSolver.turnSeat;
                    SudokuSolver.scoreWin(players[SudokuSolver.winnerSeat], SudokuSolver.currentTile, 2|SudokuSolver.drawFlags);
                    beginMove(SudokuSolver.currentTile, 0, SudokuSolver.turnSeat, SudokuSolver.turnSeat, false);
                } else {
                    claimFlags = 8;
                    claimTile = SudokuSolver.currentTile;
                    changeState(301);
                }
            }
            return;
        }
        
        turnTicks++;

        if (1 == SudokuSolver.turnSeat) {
            if (canOfferReady()) {
                findOwnKongs();
                changeState(325);
                return;
            }
            if (findOwnKongs()) {
                changeState(325);
                return;
            }
        } else if (turnTicks > 3) {
            // A -1 result starts a move with LzmaEncoder.meldCode instead of a discard.
            players[SudokuSolver.turnSeat].discardTile = LzmaEncoder.decideMove(players[SudokuSolver.turnSeat], SudokuSolver.currentTile, 2);
            if (players[SudokuSolver.turnSeat].discardTile == -1) {
                beginMove(SudokuSolver.currentTile, LzmaEncoder.meldCode, SudokuSolver.turnSeat, SudokuSolver.turnSeat, false);
            } else {
                // A seat that has declared ready announces it (screen 323) before its discard.
                // animateFrames then discards.
                for (int i = 0; i < 4; i++) {
                    if (i != 1 && players[i].readyDeclared && !players[i].readyShown) {
                        players[i].readyShown = true;
                        effectSeat = SudokuSolver.turnSeat;
                        changeState(323);
                        return;
                    }
                }
                startDiscard(players[SudokuSolver.turnSeat].discardTile);
            }
        }
    }
    
    /**
     * Probability grows with luckThreshold: 0 passes only the value 0, and 7 passes every value in
     * 0–7.
     */
    public boolean rollChance() {
        if (GameCanvas.randomInt(0, 7) <= luckThreshold) {
            return true;
        }
        return false;
    }
    
    private boolean resolveClaims() {
        int seat = 0;

        // seat 1 is prompted; the other seats decide on their own
        while (winChecksLeft >= 1) {
            // Seat checked for a win, walking from turnSeat + 3 down to turnSeat + 1. With
            // turnSeat 2 this checks seats 1, 0, 3.
            seat = (SudokuSolver.turnSeat+winChecksLeft)&3;
            if (seat == 1) {
                if ((claimFlags & 8) == 8) {
                    winChecksLeft--;
                    claimTile = lastDiscard;
                    changeState(301);
                    return true;
                }
            }
            else {
                if (rollChance()) {
                    SudokuSolver.checkWin(players[seat].handTiles, lastDiscard, 31);
                    if (0 != SudokuSolver.winForm) {
                        SudokuSolver.winnerSeat = seat;
                        SudokuSolver.scoreWin(players[SudokuSolver.winnerSeat], lastDiscard, 1|SudokuSolver.drawFlags);
                        beginMove(lastDiscard, 0, SudokuSolver.turnSeat, seat, false);
                        return true;
                    }
                }
            }
            winChecksLeft--;
        }
        
        // Pung and kong checks follow the same order, skipping seats that declared ready.
        while (pungChecksLeft >= 1) {
            seat = (SudokuSolver.turnSeat + pungChecksLeft) & 3;
            if (players[seat].readyDeclared || players[seat].readyShown) {
                pungChecksLeft--;
                continue;
            }
            if (seat == 1) {
                if ((claimFlags & 6) > 0) {
                    pungChecksLeft--;
                    claimTile = lastDiscard;
                    changeState(301);
                    return true;
                }
            } else {
                if (rollChance()) {
                    byte best = LzmaEncoder.decideMove(players[seat], lastDiscard, 33);
                    if (best != -1 || LzmaEncoder.meldCode > 0) {
                        players[seat].discardTile = best;
                        beginMove(lastDiscard, LzmaEncoder.meldCode, SudokuSolver.turnSeat, seat, false);
                        // The claimer's seat goes into the high nibble of the discard's info, with
                        // 0x40 marking it as claimed.
                        SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= seat << 4;
                        SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x40;
                        return true;
                    }
                }
            }
            pungChecksLeft--;
        }
        
        // Only the seat that moves next, (turnSeat - 1) & 3, may chow.
        if (chowCheckPending) {
            seat = (SudokuSolver.turnSeat-1)&3;
            if (players[seat].readyDeclared) {
                return false;
            }
            if (seat == 1) {
                if ((claimFlags & 1) == 1) {
                    chowCheckPending = false;
                    claimTile = lastDiscard;
                    changeState(301);
                    return true;
                }
            } else {
                if (rollChance()) {
                    byte best = LzmaEncoder.decideMove(players[seat], lastDiscard, 49);
                    if (best != -1) {
                        players[seat].discardTile = best;
                        beginMove(lastDiscard, LzmaEncoder.meldCode, SudokuSolver.turnSeat, seat, false);
                        SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= seat << 4;
                        SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x40;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Applies a claim for a seat: action 1 chow, 2 pung, 4 kong. It updates the hand bits and the
     * meld list, marks the claimed discard, starts the move animation and clears the drawn tile.
     */
    public void applyCard(LzmaEncoder player, int tile, int action) {
        int tileSuit = tile >> 4;
        int tileRank = tile & 0xF;
        int pickSuit = lastDiscard >> 4;
        int pickRank = lastDiscard & 0xF;
        long mask = 0;
        SudokuSolver.winForm = 0;
        switch (action) {
            case 1: {
                // Chow: the claimed tile is added, then one tile of each of three ranks from
                // tileRank is subtracted (0x111 shifted four bits per rank). tileRank 3 removes
                // ranks 3, 4 and 5.
                player.handTiles[pickSuit] = SudokuSolver.setBit(player.handTiles[pickSuit], pickRank);
                player.handTiles[pickSuit] = SudokuSolver.subtractMasks(player.handTiles[pickSuit], 0x111L << (tileRank << 2));
                player.meldCount += 1;
                player.meldCodes[player.meldCount] = 0x100 | (pickSuit << 4) | tileRank;
                SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x10;
                SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x40;
                beginMove(lastDiscard, player.meldCodes[player.meldCount], SudokuSolver.turnSeat, player.seatIndex, false);
                SudokuSolver.currentTile = -1;
                break;
            }
            case 2: {
                // Pung subtracts the pair mask at the discard's rank and records meld 0x200 plus
                // the tile.
                player.handTiles[pickSuit] = SudokuSolver.subtractMasks(player.handTiles[pickSuit], 0x3L << (pickRank << 2));
                player.meldCount += 1;
                player.meldCodes[player.meldCount] = 0x200 | lastDiscard;
                SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x10;
                SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x40;
                beginMove(lastDiscard, player.meldCodes[player.meldCount], SudokuSolver.turnSeat, player.seatIndex, false);
                SudokuSolver.currentTile = -1;
                break;
            }
            case 4: {
                // Own-turn kong: the drawn tile joins the hand first. A fourth tile that is not
                // all in hand upgrades an earlier pung meld; four in hand form the 0xB00 meld.
                if (player.seatIndex == SudokuSolver.turnSeat) {
                    if (SudokuSolver.currentTile > 0) {
                        player.handTiles[SudokuSolver.currentSuit] = SudokuSolver.setBit(player.handTiles[SudokuSolver.currentSuit], SudokuSolver.currentRank);
                        SudokuSolver.currentTile = -1;
                    }
                    mask = 0xFL << (tileRank << 2);
                    if ((player.handTiles[tileSuit] & mask) != mask) {
                        // upgrade an existing 0x200 entry of this suit to 0x300
                        player.handTiles[tileSuit] = SudokuSolver.subtractMasks(player.handTiles[tileSuit], 0x1L << (tileRank << 2));
                        int pungCode = 0x200 | tile;
                        for (int i = 1; i <= player.meldCount; i++) {
                            if (player.meldCodes[i] == pungCode) {
                                player.meldCodes[i] = 0x300 | tile;
                                beginMove(tile, player.meldCodes[i], player.seatIndex, player.seatIndex, false);
                                break;
                            }
                        }
                        
                    } else {
                        player.handTiles[tileSuit] = SudokuSolver.subtractMasks(player.handTiles[tileSuit], mask);
                        player.meldCount += 1;
                        player.meldCodes[player.meldCount] = 0xB00 | tile;
                        beginMove(tile, player.meldCodes[player.meldCount], player.seatIndex, player.seatIndex, false);
                    }
                } else {
                    // Kong on a discard subtracts the three-tile mask and records 0x300 plus the
                    // tile.
                    player.handTiles[pickSuit] = SudokuSolver.subtractMasks(player.handTiles[pickSuit], 0x7L << (pickRank << 2));
                    player.meldCount += 1;
                    player.meldCodes[player.meldCount] = 0x300 | lastDiscard;
                    SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x10;
                    SudokuSolver.discardInfo[SudokuSolver.discardCount-1] |= 0x40;
                    beginMove(lastDiscard, player.meldCodes[player.meldCount], SudokuSolver.turnSeat, player.seatIndex, false);
                    SudokuSolver.currentTile = -1;
                }
                SudokuSolver.replacementDrawn = false;
                break;
            }
            default:
                break;
        }
        if (player.seatIndex == 1) {
            findHint();
            SudokuSolver.listHand(player.handTiles);
        }
    }
    
    /**
     * The tile shows at the seat's discard spot for one frame (two on the small layout), then the
     * discard is finished.
     */
    void drawDiscardAnim(Graphics graphics) {
        if (SudokuSolver.turnSeat != 1) {
            loadFrameImages((byte)3);
            SudokuSolver.drawFlippedTile(discardingTile, offsetX+(MainScreen.isLarge ? meldPositions[SudokuSolver.turnSeat][0] : discardPositions[SudokuSolver.turnSeat][0]), offsetY+(MainScreen.isLarge ? meldPositions[SudokuSolver.turnSeat][1] : discardPositions[SudokuSolver.turnSeat][1]));
        }
        animFrame4++;
        if (animFrame4 > (MainScreen.isLarge ? 0 : 1)) {
            animFrame4 = 0;
            lastDiscards[SudokuSolver.turnSeat] = discardingTile;
            confirmed = false;
            finishDiscard();
        }
    }
    
    public void startDiscard(byte tile) {
        // clears bit 4 of SudokuSolver.drawFlags
        SudokuSolver.drawFlags |= 4;
        SudokuSolver.drawFlags -= 4;
        discardingTile = tile;
        // pendingTicks -1 during the discard animation.
        pendingTicks = -1;
        // Seat 1's discard shows at its spot at once.
        if (1 == SudokuSolver.turnSeat) {
            lastDiscards[1] = discardingTile;
        }
        changeState(306);
    }
    
    public void finishDiscard() {
        players[SudokuSolver.turnSeat].discardTile = discardingTile;
        if (1 != SudokuSolver.turnSeat) {
            if (SudokuSolver.winnerSeat == -1) {
                // Claims are computed for seat 1 only on other seats' discards, before any winner.
                // The target is 0x30 when seat 1 moves next: turnSeat 2 gives (1 - 2) & 3 = 3.
                setClaimFlags(discardingTile, (1-SudokuSolver.turnSeat & 3)<<4);
            }
        }
        
        lastDiscard = discardingTile;
        // The discard is appended to the pile, with the discarding seat in the info byte's low
        // nibble.
        SudokuSolver.discardPile[SudokuSolver.discardCount] = lastDiscard;
        SudokuSolver.discardInfo[SudokuSolver.discardCount] = (byte) SudokuSolver.turnSeat;
        SudokuSolver.discardCount++;
        SudokuSolver.discardedTiles[lastDiscard >> 4] = SudokuSolver.setBit(SudokuSolver.discardedTiles[lastDiscard >> 4], lastDiscard);
        winChecksLeft = 3;
        pungChecksLeft = 3;
        chowCheckPending = true;
        // With an empty wall only a win can be claimed.
        if (SudokuSolver.wallFront > SudokuSolver.wallBack) {
            pungChecksLeft = 0;
            chowCheckPending = false;
            claimFlags &= 8;
        }
        changeState(308);
    }

    /**
     * Sets claimFlags for seat 1 on a discard. A win is possible even after a ready declaration;
     * chow, pung and kong only before one.
     */
    private void setClaimFlags(byte tile, int target) {
        claimFlags = 0;
        
        SudokuSolver.checkWin(humanPlayer.handTiles, tile, 31);
        if (0 != SudokuSolver.winForm) {
            claimFlags |= 8;
        }
        
        if (humanPlayer.readyDeclared) return;
        int suit, rank;
        suit = tile >> 4;
        rank = tile & 0xF;
        switch (target) {
            case 0x30:
                if (suit < 3) {
                    chowOptions = SudokuSolver.chowStarts(humanPlayer.handTiles[suit], rank);
                    if (chowOptions > 0) {
                        claimFlags |= 1;
                    }
                }
                break;
            default:
                break;
        }
        // Pung needs two tiles of the rank (mask 0x3 in its nibble), and kong needs three (0x7).
        long mask = 0x3L << (rank << 2);
        if ((humanPlayer.handTiles[suit] & mask) == mask)
            claimFlags |= 2;
        
        mask = 0x7L << (rank << 2);
        if ((humanPlayer.handTiles[suit] & mask) == mask)
            claimFlags |= 4;
    }


	public static int arrowFrame;

	/**
	 * Gives the turn to a seat with no tile drawn yet. An empty wall ends the hand as a draw on
	 * screen 303.
	 */
	private void enterState(int seat) {
		SudokuSolver.turnSeat = seat;
		mapStateIndex();
		SudokuSolver.currentTile = 0;
		humanPlayer.readyStep = 1;
		if (SudokuSolver.wallFront > SudokuSolver.wallBack) {
			SudokuSolver.winnerSeat = -1;
			changeState(303);
		} else {
			changeState(300);
		}
	}

	/**
	 * Records a move and shows it on screen 309.
	 */
	private void beginMove(int moveTile, int actionCode, int fromIndex, int claimSeat, boolean reserved) {
		this.moveTile = moveTile;
		this.actionCode = actionCode;
		this.fromIndex = fromIndex;
		this.claimSeat = claimSeat;
		moveKind = 3;
		// the kind comes from bits 8-9 of the action, else from whether both seats match
		if (this.actionCode > 0) {
			// 0x100 gives kind 0, 0x200 gives 1, and 0x300 or 0xB00 give 2. A win with code 0 is
			// kind 4 when self-drawn and 3 when claimed.
			moveKind = ((this.actionCode & 0x300) >> 8) - 1 & 3;
		} else {
			moveKind = fromIndex == claimSeat ? 4 : 3;
		}
		changeState(309);
	}

	/**
	 * After the claims are resolved, the turn passes to (turnSeat - 1) & 3, so seat 0 passes to
	 * seat 3.
	 */
	void rotateBack(Graphics graphics) {
		if (resolveClaims()) {
			return;
		}

		SudokuSolver.turnSeat = SudokuSolver.turnSeat - 1;
		SudokuSolver.turnSeat = SudokuSolver.turnSeat & 3;
		mapStateIndex();
		enterState(SudokuSolver.turnSeat);
	}

	/**
	 * Ready effect on screen 323: four effect frames and two icon frames, then the declarer's
	 * discard. The large layout waits for its figure to stand still.
	 */
	public void animateFrames(Graphics graphics) {
		switch (frame) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (host.isLarge) {
					host.drawClippedImage(host.faceplateSheet.getImage(1),
						effectPosLandscape [effectSeat] [0] - 53,
						effectPosLandscape [effectSeat] [1] - 37,
						0, 75 * frame, 106, 75);
				} else {
					host.drawClippedImage(host.faceplateSheet.getImage(1),
						effectPos [effectSeat] [0] - 53,
						effectPos [effectSeat] [1] - 37,
						0, 75 * frame, 106, 75);
				}
				break;
			case 4:
			case 5:
				if (host.isLarge) {
					host.drawClippedImage(host.faceplateSheet.getImage(2),
						effectPosLandscape [effectSeat] [0] - 13,
						effectPosLandscape [effectSeat] [1] - 13,
						81, 26, 27, 26);
				} else {
					host.drawClippedImage(host.faceplateSheet.getImage(2),
						effectPos [effectSeat] [0] - 13,
						effectPos [effectSeat] [1] - 13,
						81, 26, 27, 26);
				}
				break;
			default:
				break;
		}
		frame++;
		if (frame > 5) {
			if (host.isLarge) {
				if (characterPoses [effectSeat] == 0) {
					frame = 0;
					startDiscard(players [SudokuSolver.turnSeat].discardTile);
				}
			} else {
				frame = 0;
				startDiscard(players [SudokuSolver.turnSeat].discardTile);
			}
		}
	}

	/**
	 * Copies the turn seat to the marker and sets the panel row. Seat 1 keeps the previous row.
	 */
	public void mapStateIndex() {
		turnMarkerSeat = SudokuSolver.turnSeat;

		switch (turnMarkerSeat) {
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

	/**
	 * Move effect on screen 309 over 16 frames: effect, icon, and the meld or tile. Then the claim
	 * state resets and finishMove runs; on the large layout it waits for the figure to stand
	 * still.
	 */
	void animateMove(Graphics graphics) {

		switch (frame) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (host.isLarge) {
					host.drawClippedImage(host.faceplateSheet.getImage(1),
						effectPosLandscape [effectSeat] [0] - 53,
						effectPosLandscape [effectSeat] [1] - 37,
						0, 75 * frame, 106, 75);
				} else {
					host.drawClippedImage(host.faceplateSheet.getImage(1),
						effectPos [effectSeat] [0] - 53,
						effectPos [effectSeat] [1] - 37,
						0, 75 * frame, 106, 75);
				}
				break;
			case 4:
			case 5:
				if (host.isLarge) {
					host.drawClippedImage(host.faceplateSheet.getImage(2),
						effectPosLandscape [effectSeat] [0] - 13,
						effectPosLandscape [effectSeat] [1] - 13,
						27 * actionIcon,
						26,
						27, 26);
				} else {
					host.drawClippedImage(host.faceplateSheet.getImage(2),
						effectPos [effectSeat] [0] - 13,
						effectPos [effectSeat] [1] - 13,
						27 * actionIcon,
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
				if (host.isLarge) {
					SudokuSolver.drawMeld(actionCode, 80 + offsetX, 80 + offsetY, false);
				} else {
					SudokuSolver.drawMeld(actionCode, 88, 130, false);
				}
				break;
			case 3:
			case 4:
				if (host.isLarge) {
					SudokuSolver.drawTile(moveTile, 80 + SudokuSolver.tileWidth + offsetX, 80 + offsetY);
				} else {
					SudokuSolver.drawTile(moveTile, 88 + SudokuSolver.tileWidth, 130);
				}
				break;
		}
		frame++;
		if (frame > 15) {
			claimFlags = 0;
			readyDiscardMask = -1L;
			frame = 0;
			humanPlayer.readyStep = 1;

			canOfferKong = true;
			if (host.isLarge) {
				if (characterPoses [effectSeat] == 0) {
					finishMove();
				}
			} else {
				finishMove();
			}
		}
	}

	/**
	 * Kind 2 (kong) sets the replacement draw flag and clears the drawn tile, so the claimer draws
	 * in handlePick. An added kong on the seat's own turn may first be robbed. Kinds 3 and 4 open
	 * settlement. Chow and pung give the turn to the claimer, who discards the tile decideMove
	 * chose, or chooses on screen 300 as seat 1.
	 */
	private void finishMove() {
		switch (moveKind) {
			case 2:
				SudokuSolver.drawFlags |= 0x4;
				SudokuSolver.currentTile = 0;
				if (SudokuSolver.turnSeat == claimSeat && actionCode == 0x300 && checkRobKong()) {
					return;
				}
				enterState(claimSeat);
				break;
			case 3:
			case 4:
				changeState(305);
				break;
			default:
				SudokuSolver.turnSeat = claimSeat;
				mapStateIndex();
				if (SudokuSolver.turnSeat != 1) {
					startDiscard(players [SudokuSolver.turnSeat].discardTile);
					break;
				}
				changeState(300);
				break;
		}
	}

	/**
	 * Tests the three other seats for a win on the kong tile. Seat 1 gets the claim bar; a
	 * computer seat wins at once.
	 */
	private boolean checkRobKong() {
		for (int step = 3; step >= 1; step --) {
			int target = SudokuSolver.turnSeat + step & 3;
			SudokuSolver.checkWin(players [target].handTiles, moveTile, 31);
			if (SudokuSolver.winForm != 0) {
				if (target == 1) {
					claimFlags = 8;
					claimTile = moveTile;
					changeState(301);
				} else {
					SudokuSolver.winnerSeat = target;
					SudokuSolver.scoreWin(players [SudokuSolver.winnerSeat], moveTile, 1 | SudokuSolver.drawFlags);
					beginMove(moveTile, 0, SudokuSolver.turnSeat, target, false);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Chow choice on screen 302: up and down step through the set bits of chowOptions among 8
	 * starts, and confirm claims the run that starts at the selected rank.
	 */
	public void drawChowChoice(Graphics graphics) {
		switch (host.remapKey(GameCanvas.frameKey, false)) {
			case - 5:
			case 53:
				actionPromptOpen = false;
				lastDiscard = (byte) claimTile;
				startFlash();
				applyCard(humanPlayer, MainScreen.selection, 1);
				return;
			case - 1:
			case 50:
				do {
					MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 8, true);
				} while ((chowOptions & (1 << MainScreen.selection)) == 0);
				break;
			case - 2:
			case 56:
				do {
					MainScreen.selection = GameCanvas.wrapNext(MainScreen.selection, 8, true);
				} while ((chowOptions & (1 << MainScreen.selection)) == 0);
				break;
			default:
		}
		loadFrameImages( (byte) 3);
		SudokuSolver.drawTile(claimTile,
			offsetX + (host.isLarge ? meldPositions [SudokuSolver.turnSeat] [0] : discardPositions [SudokuSolver.turnSeat] [0]),
			offsetY + (host.isLarge ? meldPositions [SudokuSolver.turnSeat] [1] : discardPositions [SudokuSolver.turnSeat] [1]));
		int rowX = host.isLarge ? 80 : 88;
		int rowY = host.isLarge ? 80 : 133;
		for (int i = 0; i < 3; i++) {
			SudokuSolver.drawTile(claimTile & 0xF0 | (MainScreen.selection + i), rowX + (SudokuSolver.tileWidth - 1) * i + offsetX, rowY + offsetY);
		}
		Image i2 = host.faceplateSheet.getImage(10);
		graphics.drawImage(i2, rowX + SudokuSolver.tileWidth + (SudokuSolver.tileWidth - i2.getWidth()) / 2 + offsetX,
			rowY - i2.getHeight() - bobFrame + offsetY, Graphics.TOP | Graphics.LEFT);
		GameCanvas.drawFlippedVertically(i2, rowX + SudokuSolver.tileWidth + (SudokuSolver.tileWidth - i2.getWidth()) / 2 + offsetX,
			rowY + SudokuSolver.tileHeight + bobFrame + offsetY, Graphics.TOP | Graphics.LEFT);
		bobFrame++;
		bobFrame %= 4;
	}

	/**
	 * Portrait column of the winner: seat 0 uses 8, seat 1 uses 10, seat 2 uses 9, and seat 3 uses
	 * the level's opponent.
	 */
	public void drawIcon() {
		Image i2 = host.mapSheet.getImage(5);
		int iconW = i2.getWidth() / 11;
		int iconH = i2.getHeight() - 12;
		int sourceX = 0;
		switch (SudokuSolver.winnerSeat) {
			case 0:
				sourceX = iconW * 8;
				break;
			case 1:
				sourceX = iconW * 10;
				break;
			case 2:
				sourceX = iconW * 9;
				break;
			case 3:
				sourceX = iconW * level;
				break;
		}
		host.drawClippedImage(i2, host.isLarge ? 165 : 110, 0, sourceX, 0, iconW, iconH);
	}

	/**
	 * Settlement panel on screen 305: points, stake, winner, winning tile, seat markers and
	 * payouts counting up over 20 frames, then the notices raised by this hand.
	 */
	void drawPanel(Graphics graphics) {
		paintHeader(graphics, 34);
		paintFooter(graphics);
		int shiftX = host.isLarge ? 41 : 0;
		Image labels = host.menuSheet.getImage(29);
		Image digits = host.faceplateSheet.getImage(15);

		host.drawClippedImage(labels, 13 + shiftX + (winnerPoints > 999 ? -8 : 0), 5, 0, 204, 101, 17);
		// Points below 100 move right one digit; points above 999 move the whole label 8 pixels
		// left.
		drawNumber(digits, winnerPoints, 57 + (winnerPoints < 100 ? digits.getWidth() / 11 : 0) + shiftX + (winnerPoints > 999 ? -8 : 0), 7,
			digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
		host.drawClippedImage(labels, 83 + shiftX, 5, 0, 17, 101, 17);
		host.drawClippedImage(labels, 168 + shiftX, 5, 0, 51, 101, 17);
		drawNumber(digits, stakePerPoint, 201 + shiftX, 7, digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
		drawIcon();
		int pointerX = host.isLarge ? 12 : 110;
		paintSpinner(graphics, pointerX, host.isLarge ? 3 : 151);

		if (host.isLarge && !forceVisible) {
			arrowFrame++;
			arrowFrame %= 2;
			Image arrows = host.menuSheet.getImage(17);
			host.drawClippedImage(arrows, 264, 206, 0, 14 * (15 + arrowFrame), arrows.getWidth(), 14);
		}
		if (host.isLarge) {
			if (forceVisible) {
				if (SudokuSolver.winnerSeat == 1) {
					loadFrameImages( (byte) 3);
					SudokuSolver.drawTile(moveTile, 289, cardY);
				} else {
					int row = 0;
					switch (SudokuSolver.winnerSeat) {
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
					SudokuSolver.drawFlippedTile(moveTile, 196, 41 + row * 22);
				}
			}
		} else {
			loadFrameImages( (byte) 2);
			switch (SudokuSolver.winnerSeat) {
				case 0:
					SudokuSolver.drawSideTile(moveTile, 217, 233, false);
					break;
				case 1:
					SudokuSolver.drawTile(moveTile, 221, cardY);
					break;
				case 2:
					SudokuSolver.drawSideTile(moveTile, 3, 233, true);
					break;
				case 3:
					loadFrameImages( (byte) 1);
					SudokuSolver.drawFlippedTile(moveTile, 189, 34);
					break;
				default:
					break;
			}
		}

		Image markers = host.faceplateSheet.getImage(8);
		// Without the bonus, the giver and the winner are marked; with it, only the winner is.
		if (!hasBonus) {
			int fromX = (host.isLarge ? winMarkerPosLandscape [fromIndex] [0] : winMarkerPos [fromIndex] [0]) + offsetX;
			host.drawClippedImage(markers, fromX,
				(host.isLarge ? winMarkerPosLandscape [fromIndex] [1] : winMarkerPos [fromIndex] [1]) + offsetY,
				markers.getWidth() / 4, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
			int turnX = (host.isLarge ? winMarkerPosLandscape [SudokuSolver.winnerSeat] [0] : winMarkerPos [SudokuSolver.winnerSeat] [0]) + offsetX;
			host.drawClippedImage(markers, turnX,
				(host.isLarge ? winMarkerPosLandscape [SudokuSolver.winnerSeat] [1] : winMarkerPos [SudokuSolver.winnerSeat] [1]) + offsetY,
				0, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
		} else {
			int turnX = (host.isLarge ? winMarkerPosLandscape [SudokuSolver.winnerSeat] [0] : winMarkerPos [SudokuSolver.winnerSeat] [0]) + offsetX;
			host.drawClippedImage(markers, turnX,
				(host.isLarge ? winMarkerPosLandscape [SudokuSolver.winnerSeat] [1] : winMarkerPos [SudokuSolver.winnerSeat] [1]) + offsetY,
				markers.getWidth() / 4 * 2, markers.getHeight() / 2 * (blinkFrame % 2),
				markers.getWidth() / 4, markers.getHeight() / 2);
		}

		Image minusDigits = host.faceplateSheet.getImage(17);
		Image plusDigits = host.faceplateSheet.getImage(18);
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
		// Returning from the fan list shows the final amounts at once and skips the notices
		// already raised.
		if (nextCommand == 307) {
			MainScreen.animTick = 20;
			resultNoticeCount = 1;
			cursorStep = 2;
		}
		for (int seat = 0; seat < 4; seat++) {
			if (payouts [seat] != 0) {
				int padding = 0;
				int y = host.isLarge ? payoutPosLandscape [seat] [1] : payoutPos [seat] [1];
				int x;
				if (host.isLarge) {
					x = seat > 1
						? seat == 2
							? payoutPosLandscape [seat] [0] - (digits2 + 1) * digitWidth
							: payoutPosLandscape [seat] [0] - (digits3 + 1) * digitWidth
						: payoutPosLandscape [seat] [0];
				} else {
					x = seat == 0 ? payoutPos [seat] [0] - (digits0 + 1) * digitWidth : payoutPos [seat] [0];
				}
				if (payouts [seat] > 0) {
					host.drawClippedImage(plusDigits, x + offsetX, y + offsetY, digitWidth * 10, 0, digitWidth, height);
					// Payouts count up with animTick: 4000 at tick 5 shows 1000.
					drawNumber(plusDigits, payouts [seat] * MainScreen.animTick / 20, x + digitWidth + offsetX, y + offsetY,
						digitWidth, height, digitWidth);
				} else {
					host.drawClippedImage(minusDigits, x + offsetX, y + offsetY, digitWidth * 10, 0, digitWidth, height);
					drawNumber(minusDigits, Math.abs(payouts [seat] * MainScreen.animTick / 20), x + digitWidth + offsetX, y + offsetY,
						digitWidth, height, digitWidth);
				}
			}
		}
		if (nextCommand != 307) {
			if (host.animTick == 0 && (balance > 0 || payouts [1] >= 0)) {
				GameCanvas.playLoopingSound(host.sndTick);
			}
		}
		blinkFrame++;
		if (host.animTick < 20) {
			host.animTick++;
			if (host.animTick == 19) {
				GameCanvas.stopSound();
			}
		}
		if (MainScreen.animTick == 20) {
			if (gameOverNotice || rankingNotice) {
				animateDialog(graphics, host.screenHeight() / 2, 20);
			}
			if (isConfirming) {
				animateDialog(graphics, host.screenHeight() / 2, 36);
			}
			if (host.state != 6) {
				return;
			}
			if (gaugeFilled) {
				animateDialog(graphics, host.screenHeight() / 2, 22);
			}
			// Out of money for the first time with no debt opens the gamble prompt.
			if (balance <= 0 && !inDebt && bonusLevel == 0 && payouts [1] < 0) {
				gamblePrompt = true;
			}
			if (!gamblePrompt) {
				switch (level) {
					case 1:
					case 2:
						// The first win at level 1 or 2 records it and invites the player to the
						// shop.
						if ((levelWinBits >> level & 1) == 0 && SudokuSolver.winnerSeat == 1) {
							GameCanvas.playSoundEffect(host.sndG);
							levelWinBits |= 1 << level;
							shopInvite = true;
						}
						break;
					default:
						break;
				}
				if (balance >= levelThresholds [level - 1] && unlockLevel == level && unlockLevel == 6 && resultNoticeCount == 0 && canAdvance) {
					GameCanvas.playSoundEffect(host.sndG);
					shopInvite = true;
					resultNoticeCount++;
				}
				if (balance >= levelThresholds [level - 1] && unlockLevel == level && unlockLevel == 7 && resultNoticeCount == 0 && canAdvance && !bigWin) {
					GameCanvas.playSoundEffect(host.sndG);
					shopInvite = true;
					resultNoticeCount++;
				}
				// Clearing the level raises the unlock notice once.
				if (!shopInvite && resultNoticeCount == 0 && canAdvance && levelCleared) {
					GameCanvas.playSoundEffect(host.sndG);
					bossUnlocked = true;
					resultNoticeCount++;
				}
			}
			// The debt story shows when a debt hand was lost again, or when the restart story is
			// pending.
			if (bonusLevel == 2 || cursorStep == 1 && inDebt && balance <= 0 && payouts [1] < 0) {
				animateDialog(graphics, host.screenHeight() / 2, 30);
				if (subState == 2) {
					Image portraits = host.playerSheet.getImage(5);
					int lift = host.isLarge ? 20 : 26;
					int centerY = host.screenHeight() / 2;
					int portraitX = host.isLarge ? 254 : 193;
					int portraitY = centerY + lift - 63 + 8;
					int pointerY = centerY + lift - 11;
					switch (speakerIndex) {
						case 0:
							host.drawClippedImage(portraits, portraitX, portraitY, 153, 0, 51, 63);
							paintSpinner(graphics, host.isLarge ? 246 : 185, pointerY);
							break;
						case 1:
							host.drawClippedImage(portraits, 7, portraitY, 102, 0, 51, 63);
							paintSpinner(graphics, host.isLarge ? 71 : 52, pointerY);
							break;
						default:
							break;
					}
					drawPageText(graphics, (host.isLarge ? 32 : 12) + 49 * (speakerIndex % 2), centerY - lift + 2);
				}
			}
			if (gamblePrompt) {
				drawDialog(graphics, host.screenHeight() / 2, 36, (byte) 0);
			}
		}
		if (shopInvite || bossUnlocked) {
			animateDialog(graphics, host.screenHeight() / 2, 22);
		}
	}


    /**
     * Fan list keys for the three views: groups, entries of a group and one entry in detail. The
     * right soft key steps back a view, or leaves from view 0.
     */
    public void handleFanListInput() {
        switch (fanView) {
            case 0:
                switch (this.host.remapKey(GameCanvas.frameKey, false)) {
                    case -7:
                        this.active = false;
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        if (MainScreen.state == 17) {
                            this.host.screenState = 1;
                        } else {
                            this.menuState = 1;
                        }
                        break;
                    case -6:
                    case -5:
                    case '5':
                        this.fanView = 1;
                        this.groupFirstFan = groupStarts[fanGroup] + 1;
                        this.fanIndex = groupStarts[fanGroup];
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        // Groups are two columns of 8: right adds 8 up to group 14, left subtracts
                        // 8 from 8 on. Group 3 becomes 11.
                        if (fanGroup > 6) break;
                        fanGroup += 8;
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        if (fanGroup < 8) break;
                        fanGroup -= 8;

                        break;
                    case -2:
                    case '8':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        fanGroup = GameCanvas.wrapNext(fanGroup, 15, true);
                        break;
                    case -1:
                    case '2':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        fanGroup = GameCanvas.wrapPrev(fanGroup, 15, true);
                        break;
                }
                return;
            case 1:
                switch (this.host.remapKey(GameCanvas.frameKey, false)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        this.fanView = 0;
                        break;
                    case -6:
                    case -5:
                    case '5':
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        this.fanView = 2;
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        fanGroup = GameCanvas.wrapNext(fanGroup, 15, true);
                        groupFirstFan = groupStarts[fanGroup] + 1;
                        fanIndex = groupStarts[fanGroup];
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        fanGroup = GameCanvas.wrapPrev(fanGroup, 15, true);
                        groupFirstFan = groupStarts[fanGroup] + 1;
                        fanIndex = groupStarts[fanGroup];
                        break;
                    case -2:
                    case '8':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        this.fanIndex++;
                        // In view 1 the entry stays inside its group, without wrapping.
                        if (this.fanIndex > this.groupStarts[fanGroup + 1] - 1)
                            this.fanIndex = this.groupStarts[fanGroup + 1] - 1;
                        break;
                    case -1:
                    case '2':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        this.fanIndex--;
                        if (this.fanIndex < this.groupStarts[fanGroup])
                            this.fanIndex = this.groupStarts[fanGroup];
                        break;
                }
                return;
            case 2:
                switch (this.host.remapKey(GameCanvas.frameKey, false)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        this.fanView = 1;
                        this.groupFirstFan = this.groupStarts[fanGroup] + 1;
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        // In view 2 the entry wraps inside the group.
                        if (this.fanIndex < this.groupStarts[fanGroup + 1] - 1) {
                            this.fanIndex++;
                        } else this.fanIndex = this.groupStarts[fanGroup];
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.sndNav);
                        if (this.fanIndex > this.groupStarts[fanGroup]) {
                            this.fanIndex--;
                        } else {
                            this.fanIndex = this.groupStarts[fanGroup + 1] - 1;
                        }
                        break;
                }
        }
    }

    /**
     * Draws the fan list for the current view and sets active so the scroll bar follows it. Each
     * textTable entry takes four lines: the name, the description, the tile layout for view 2, and
     * a deal pattern used by the rigged deal.
     */
    public void render(Graphics g) {
        active = true;
        Image cursor = MainScreen.menuSheet.getImage(9);
        Image labels = MainScreen.menuSheet.getImage(29);
        Image windowBg2 = MainScreen.menuSheet.getImage(17);
        Image img2 = MainScreen.faceplateSheet.getImage(15);
        switch (this.fanView) {
            case 0:
                MainScreen.drawClippedImage(labels, 83 + (this.host.isLarge ? 41 : 0), 0, 0, 85, 101, 17);

                if (this.host.isLarge)
                    MainScreen.drawClippedImage(windowBg2, 288, 225, 0, 140, 28, 14);
                else
                    MainScreen.drawClippedImage(windowBg2, 4, this.host.isLarge ? 225 : 305, 0, 140, 28, 14);
                drawScrollBar(g, 23, this.host.isLarge ? 194 : 274, 15);
                // View 0: groups 0–7 on the left and 8–14 on the right, with the selected one
                // highlighted.
                for (int i = 0; i < 8; i++) {

                    String temp = fanValues[i] + "番";
                    drawOutlinedText(g, "" + temp, 30 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 3100285, 533828);
                    if (i + 8 < fanValues.length) {
                        temp = fanValues[i + 8] + "番";
                        drawOutlinedText(g, "" + temp, 140 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 3100285, 533828);
                    }
                    if (fanGroup == i) {
                        g.drawImage(cursor, 20 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)) + 4, 20);
                        temp = fanValues[i] + "番";
                        drawOutlinedText(g, "" + temp, 30 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 14807686, 2502912);
                    } else if (fanGroup == i + 8) {
                        g.drawImage(cursor, 130 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)) + 4, 20);
                        temp = fanValues[i + 8] + "番";
                        drawOutlinedText(g, "" + temp, 140 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 14807686, 2502912);
                    }
                }
                break;
            case 1:
                MainScreen.drawClippedImage(labels, 120 + (this.host.isLarge ? 41 : 0), 0, 0, 17, 101, 17);
                drawNumber(img2, fanValues[fanGroup], 93 + (this.host.isLarge ? 41 : 0), 1, img2.getWidth() / 10, img2.getHeight(), img2.getWidth() / 10);
                if (this.host.isLarge)
                    MainScreen.drawClippedImage(windowBg2, 288, 225, 0, 140, 28, 14);
                else
                    MainScreen.drawClippedImage(windowBg2, 4, this.host.isLarge ? 225 : 305, 0, 140, 28, 14);
                drawScrollBar(g, 20, this.host.isLarge ? 194 : 274, groupStarts[fanGroup + 1] - groupStarts[fanGroup]);
                // Entries beyond the group's first 8 show as a second page.
                int idx = fanIndex < groupStarts[fanGroup] + 8 ? groupFirstFan : groupFirstFan + 8;
                int rowY = 0;
                // idx counts from 1, so entry idx uses textTable line (idx - 1) × 4.
                for (int j = 0; j < 8 && idx <= groupStarts[fanGroup + 1]; j++, idx++) {
                    if (idx == fanIndex + 1) {
                        g.drawImage(cursor, MainScreen.screenWidth() / 2 - 55, 25 + rowY + 4, 20);
                        String temp = textTable.getLine((idx - 1) * 4);
                        drawOutlinedText(g, temp, MainScreen.screenWidth() / 2, 25 + rowY, 17, 14807686, 2502912);
                    } else {
                        String temp = textTable.getLine((idx - 1) * 4);
                        drawOutlinedText(g, temp, MainScreen.screenWidth() / 2, 25 + rowY, 17, 3100285, 533828);
                    }
                    rowY += 18 + (this.host.isLarge ? 3 : 10);
                }
                break;
            case 2:
                MainScreen.drawClippedImage(labels, 96 + (this.host.isLarge ? 41 : 0), 0, 0, 102, 101, 17);
                drawScrollBar(g, 20, this.host.isLarge ? 194 : 274, 1);
                g.setColor(11394815);
                g.drawString(textTable.getLine(fanIndex * 4), MainScreen.screenWidth() / 2, 24, 17);
                String description = textTable.getLine(fanIndex * 4 + 1);
                byte[] lines = TextFile.wrapLines(description, this.host.isLarge ? 250 : 190, 8);
                int j = 0;
                int ty = 32 + 16;
                for (int i = 1; i <= lines[0]; i++) {
                    g.drawSubstring(description, j, lines[i], this.host.isLarge ? 32 : 24, ty, 20);
                    ty += 18;
                    j += lines[i];
                }

                String content = null;
                content = textTable.getLine(fanIndex * 4 + 2);
                boolean prepareNewLine = true;
                char ch;

                ty += 10;
                int tx = this.host.isLarge ? 34 : 24;
                loadFrameImages(this.host.isLarge ? (byte) 3 : (byte) 2);
                // '0', '/', '*', '-', '&' and '#' move the pen; other characters draw glyph ch - 64
                for (int i = 0; i < content.length(); i++) {

                    // A letter maps to a tile code by its char value minus 64, so 'A' draws tile
                    // 1.
                    ch = content.charAt(i);
                    switch (ch) {
                        case 48:

                        {

                            tx += this.host.isLarge ? 5 : 16;
                        }
                        break;
                        case 47: {

                            if (!this.host.isLarge) {

                                tx = 24;
                                ty += 33;

                            } else tx += 5;
                        }
                        break;
                        case 42: {

                            ty += 4;
                        }
                        break;
                        case 45:
                            prepareNewLine = !prepareNewLine;
                            break;

                        case 38:
                            tx -= 16;
                            ty -= 4;
                            break;

                        case 35:

                            tx -= 16;
                            ty -= 4;
                            MainScreen.drawClippedImage(SudokuSolver.backImage, tx, ty, 0, this.tileSkin * 25, 16, 25);

                            tx += 16;
                            ty += 4;
                            break;


                        default:
                            SudokuSolver.drawTile(ch - 64, tx, ty);

                            tx += 16;
                            break;
                    }

                }
                content = null;
                break;
        }
        if (this.host.isLarge)
            MainScreen.drawClippedImage(windowBg2, 288, 2, 0, 42, 28, 14);
        else
            MainScreen.drawClippedImage(windowBg2, this.host.isLarge ? 288 : 208, this.host.isLarge ? 225 : 305, 0, 42, 28, 14);

        Image frame = MainScreen.menuSheet.getImage(10);

        g.drawImage(frame, 0, 160 + (this.host.isLarge ? -40 : 0), 20);

        frame = MainScreen.menuSheet.getImage(10);
        GameCanvas.drawMirrored(frame, 220 + (this.host.isLarge ? 80 : 0), 160 + (this.host.isLarge ? -40 : 0), 20);

    }


    /**
     * Draws up to linesPerPage wrapped lines starting at pageStart. Line k spans
     * storyLineLengths[k + 1] characters, the last line runs to the end of the text, and lines are
     * 16 pixels apart.
     */
    public void drawPageText(Graphics g, int x, int y) {

        int bytesStart = 0, bytesEnd = 0;


        Log.logWithValue("drawDlgIndex2", pageStart);
        for (int i = 0; i < linesPerPage; i++) {

            if (pageStart + i >= storyLineLengths[0]) break;//all draw completed
            if (i == 0) {
                bytesStart = pageByteOffset;        //跳过之前的字节
            } else {
                // Each later line starts where the line before it ended.
                bytesStart += storyLineLengths[pageStart + i];


            }
            int p = 0;
            if (pageStart + i + 1 >= storyLineLengths[0]) {//last line
                p = storyText.length();
            } else {
                p = bytesStart + storyLineLengths[pageStart + i + 1];

            }

            bytesEnd = p;
            if (bytesEnd >= storyText.length()) bytesEnd = storyText.length();// clamp to the end of the text
            g.setColor(0xffffff);


            g.drawString(storyText.substring(bytesStart, bytesEnd), x, y + 16 * i,
                    Graphics.LEFT | Graphics.TOP);


        }



    }


    /**
     * Confirm moves to the next page, adding the shown lines' lengths to the offset. After the
     * last page of an entry the next entry is loaded and wrapped. Returns true when no entry is
     * left.
     */
    public boolean advancePage() {

        switch (this.host.remapKey(GameCanvas.frameKey, false)) {
            case -6:
            case -5:
            case '5':


                for (int i = 1; i <= linesPerPage; i++) {

                    if (pageStart + i < storyLineLengths[0])
                        pageByteOffset += storyLineLengths[pageStart + i];//跳越到下一页的字节
                }

                pageStart += linesPerPage;
                if (pageStart >= storyLineLengths[0]) {// all lines of this entry shown, load the next one

                    storyLine++;
                    if (storyLine < storyFile.lineCount) {
                        storyText = storyFile.getLine(storyLine).substring(2);
                        speakerIndex = Integer.parseInt(storyFile.getLine(storyLine).substring(0, 2));
                        pageByteOffset = 0;
                        storyLineLengths = TextFile.wrapLines(storyText, (this.host.isLarge ? 210 : 173) - (this.host.isLarge ? 32 : 12) * 2, ((this.host.isLarge ? 210 : 173) - (this.host.isLarge ? 32 : 12) * 2) / 18);
                        pageStart = 0;

                    } else return true;
                }
                break;


        }


        return false;
    }

    /**
     * Draws num's decimal digits as glyphs, spacing pixels apart. num must not be negative: the
     * '-' character would fail Integer.parseInt.
     */
    public void drawNumber(Image img, int num, int x, int y, int w, int h, int spacing) {
        String str = num + "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            num = Integer.parseInt(c + "");
            MainScreen.drawClippedImage(img, x, y, num * w, 0, w, h);
            x += spacing;
        }
    }

    /**
     * A text outline from four copies offset by one pixel, then the fill on top.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor,
                                        int colorFill, int colorOutline) {
        g.setColor(colorOutline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colorFill);
        g.drawString(text, x, y, anchor);
    }


    public static int frameCount;
    public static int tickCount;
    public static int turnCount;
    public static int viewMode;
    public static int effectFrame;

    int targetX;
    int targetY;
    int stepCount;
    int pageCount;
    int pageTimer;

    /**
     * The claimed tile is shown at the seat's spot unless the ready slot is enabled, then the six
     * slots with the selected one raised.
     */
    void drawActionBar(Graphics graphics) {
        if (this.claimTile > 0 && !actionEnabled[3]) {
            loadFrameImages((byte) 3);
            SudokuSolver.drawFlippedTile(claimTile,
                    offsetX + (MainScreen.isLarge ? meldPositions[turnMarkerSeat][0] : discardPositions[turnMarkerSeat][0]),
                    offsetY + (MainScreen.isLarge ? meldPositions[turnMarkerSeat][1] : discardPositions[turnMarkerSeat][1]));
        }
        int baseX = MainScreen.isLarge ? 28 : 32;
        int baseY = MainScreen.isLarge ? 75 : 189;
        for (int slot = 0; slot < 6; slot++) {
            if (actionCursor == slot) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), baseX + 27 * slot + offsetX, baseY - 10 + offsetY,
                        27 * slot, 26, 27, 26);
            } else if (actionEnabled[slot]) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), baseX + 27 * slot + offsetX, baseY + offsetY,
                        27 * slot, 52, 27, 26);
            } else {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(2), baseX + 27 * slot + offsetX, baseY + offsetY,
                        27 * slot, 0, 27, 26);
            }
        }
    }

    /**
     * The dealer passes to the next seat, (dealer + 3) & 3 (seat 0 to 3), when a non-dealer wins;
     * a draw or a dealer win keeps it. Saves, then starts the next hand.
     */
    public void rotateDealer() {
        if (SudokuSolver.winnerSeat != SudokuSolver.dealerIndex && SudokuSolver.winnerSeat != -1) {
            SudokuSolver.dealerIndex += 3;
            SudokuSolver.dealerIndex &= 3;
        }
        if (MainScreen.state == 9 && SudokuSolver.dealerIndex == 1) {
            isFlashing = true;
        }
        saveProgress();
        activateSlot(2);
    }

    /**
     * Effect cells are a 3 × 3 grid. Two calls per step over 12 steps, then the flash stops.
     */
    public void drawEffect(Graphics graphics, int x, int y) {
        Image image = MainScreen.faceplateSheet.getImage(bonusFlag ? 12 : 11);
        int cellW = image.getWidth() / 3;
        int cellH = image.getHeight() / 3;
        switch (effectFrame / 2) {
            case 0:
            case 2:
                MainScreen.drawClippedImage(image, x + cellW, y, cellW, cellH, cellW, cellH);
                break;
            case 1:
                MainScreen.drawClippedImage(image, x + cellW, y, cellW, cellH * 2, cellW, cellH);
                break;
            case 3:
                MainScreen.drawClippedImage(image, x + cellW, y, cellW, 0, cellW, cellH);
                break;
            case 4:
                MainScreen.drawClippedImage(image, x + cellW, y, cellW, 0, cellW, cellH);
                MainScreen.drawClippedImage(image, x - cellW, y, 0, cellH, cellW, cellH);
                MainScreen.drawClippedImage(image, x + 3 * cellW, y, cellW * 2, cellH, cellW, cellH);
                break;
            case 5:
                MainScreen.drawClippedImage(image, x + cellW, y, cellW, 0, cellW, cellH);
                MainScreen.drawClippedImage(image, x - cellW / 2, y, 0, 0, cellW, cellH);
                MainScreen.drawClippedImage(image, x + 3 * cellW - cellW / 2, y, cellW * 2, 0, cellW, cellH);
                break;
            case 6:
                MainScreen.drawClippedImage(image, x, y - cellH / 2, 0, 0, cellW * 3, cellH);
                break;
            case 7:
            case 9:
                MainScreen.drawClippedImage(image, x, y, 0, 0, cellW * 3, cellH);
                break;
            case 8:
                MainScreen.drawClippedImage(image, x, y, 0, cellH, cellW * 3, cellH);
                break;
            default:
                MainScreen.drawClippedImage(image, x, y, 0, 0, cellW * 3, cellH);
                break;
        }
        effectFrame++;
        if (effectFrame / 2 > 11) {
            effectFrame = 0;
            isFlashing = false;
        }
    }

    public void drawResultTiles(Graphics graphics) {
        loadFrameImages(MainScreen.isLarge ? (byte) 4 : (byte) 2);
        int y = 34;
        int spacing = MainScreen.isLarge ? 62 : 45;
        // A winForm 1 hand is drawn as its best melds with the pair at the right. Other forms draw
        // the 14 tiles of the full hand.
        if (SudokuSolver.winForm == 1) {
            if (MainScreen.isLarge) {
                SudokuSolver.drawMeld(SudokuSolver.bestMelds[0], 266, y, true);
            } else {
                SudokuSolver.drawMeld(SudokuSolver.bestMelds[0], 203, y, true);
            }
            for (int meld = 3; meld >= 0; meld--) {
                SudokuSolver.drawMeld(SudokuSolver.bestMelds[meld + 1], (MainScreen.isLarge ? 12 : 3) + meld * spacing + 2, y, true);
            }
        } else {
            SudokuSolver.listHand(SudokuSolver.fullHand);
            for (int n = 0; n < 14; n++) {
                SudokuSolver.drawTile(SudokuSolver.handList[n],
                        (MainScreen.isLarge ? 12 : 3) + n * ((MainScreen.isLarge ? 21 : 16) - 1) + 2, y);
            }
        }
    }

    public void saveHighScores() {
        for (int n = 0; n < 6; n++) {
            GameCanvas.writePacked(highScores[n], 255140, n);
        }
        GameCanvas.saveRecords();
    }

    public void loadHighScores() {
        for (int n = 0; n < 6; n++) {
            highScores[n] = GameCanvas.readPacked(255140, n);
        }
    }

    // Inserts the current money into the sorted high score table; returns true if it placed.
    public boolean submitHighScore() {
        // The first row the balance beats becomes the rank, and lower rows shift down by one. With
        // scores 9000 and 5000, a balance of 6000 takes row 1.
        highScoreRank = -1;
        for (int n = 0; n < 6; n++) {
            if (balance > highScores[n]) {
                highScoreRank = n;
                break;
            }
        }
        if (highScoreRank >= 0) {
            for (int n = 5; n > highScoreRank; n--) {
                highScores[n] = highScores[n - 1];
            }
            highScores[highScoreRank] = balance;
            return true;
        }
        return false;
    }

    /**
     * Stores the won hand in the first free of 100 slots, marking the slot as used. Fields are
     * packed per slot: form, best melds, the full hand as eight ints, the tile list, specials,
     * points and the fan list.
     */
    public void saveRecord() {
        int slot = 0;
        for (int n = 0; n < 100; n++) {
            if (GameCanvas.readPacked(107217, n) == 0) {
                slot = n;
                GameCanvas.writePacked(1, 107217, n);
                break;
            }
        }
        GameCanvas.writePacked(SudokuSolver.winForm, 17, slot);
        for (int n = 0; n < 5; n++) {
            GameCanvas.writePacked(SudokuSolver.bestMelds[n], 1620, slot * 5 + n);
        }
        // each packed long is stored as two ints, low half first
        for (int n = 0; n < 8; n++) {
            if (n % 2 == 0) {
                GameCanvas.writePacked((int) (SudokuSolver.fullHand[n / 2] & 0xffffffffL), 33620, slot * 8 + n);
            } else {
                GameCanvas.writePacked((int) (SudokuSolver.fullHand[n / 2] >> 32 & 0xffffffffL), 33620, slot * 8 + n);
            }
        }
        for (int n = 0; n < 14; n++) {
            GameCanvas.writePacked(SudokuSolver.handList[n], 84817, slot * 14 + n);
        }
        GameCanvas.writePacked(specialFan, 108817, slot);
        GameCanvas.writePacked(loserPoints, 110420, slot);
        GameCanvas.writePacked(hasBonus ? 1 : 0, 116817, slot);
        GameCanvas.writePacked(scoredFanCount, 246420, slot);
        GameCanvas.writePacked(humanPlayer.heavenlyReady, 252817, slot);
        for (int n = 0; n < scoredFans.length; n++) {
            GameCanvas.writePacked(scoredFans[n], 118420, slot * scoredFans.length + n);
        }
        GameCanvas.saveRecords();
    }

    public void saveProgress() {
        // Progress is saved only in host states 6 and 16.
        if (MainScreen.state != 6 && MainScreen.state != 16) {
            return;
        }
        GameCanvas.writePacked(bigWin ? 1 : 0, 254449, 0);
        GameCanvas.writePacked(unlockLevel, 254468, 0);
        GameCanvas.writePacked(lastWinIndex, 254532, 0);
        GameCanvas.writePacked(ownedSkins, 254596, 0);
        GameCanvas.writePacked(gauge, 254660, 0);
        GameCanvas.writePacked(progressFlags, 254724, 0);
        GameCanvas.writePacked(levelWinBits, 254785, 0);
        GameCanvas.writePacked(bonusTier, 254804, 0);
        GameCanvas.writePacked(balance, 254868, 0);
        GameCanvas.writePacked(inDebt ? 1 : 0, 254929, 0);
        GameCanvas.writePacked(debtLevel, 254948, 0);
        GameCanvas.writePacked(tileSkin, 255012, 0);
        GameCanvas.writePacked(coinCount, 255076, 0);
        GameCanvas.writePacked(canAdvance ? 1 : 0, 255521, 0);
        GameCanvas.saveRecords();
    }

    public void saveSettings() {
        GameCanvas.writePacked(2, 1, 0);
        GameCanvas.writePacked(MainScreen.isLarge ? 1 : 0, 254417, 0);
        GameCanvas.saveRecords();
    }

    public void toggleLayout() {
        MainScreen.isLarge = !MainScreen.isLarge;
        saveSettings();
    }

    /**
     * Fan list of the last win on screen 307: the hand, points and balance, then one page of fans
     * with their values and multiplier.
     */
    private void drawResult(Graphics graphics) {
        Image labels = MainScreen.menuSheet.getImage(29);
        Image digits = MainScreen.faceplateSheet.getImage(15);
        drawTableBackground(graphics);
        paintFooter(graphics);
        int barHeight;
        if (SudokuSolver.winnerSeat == 1) {
            barHeight = MainScreen.screenHeight() - 16;
        } else {
            barHeight = MainScreen.screenHeight() - 1;
        }
        paintHeader(graphics, barHeight);
        int shiftX = MainScreen.isLarge ? 41 : 0;
        int shiftY = MainScreen.isLarge ? 60 : 0;
        drawResultTiles(graphics);
        MainScreen.drawClippedImage(labels, 13 + shiftX + (winnerPoints > 999 ? -8 : 0), 5, 0, 204, 101, 17);
        drawNumber(digits, winnerPoints, 57 + (winnerPoints < 100 ? digits.getWidth() / 11 : 0) + shiftX + (winnerPoints > 999 ? -8 : 0), 7,
                digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        MainScreen.drawClippedImage(labels, 83 + shiftX, 5, 0, 17, 101, 17);
        MainScreen.drawClippedImage(labels, 168 + shiftX, 5, 0, 51, 101, 17);
        drawNumber(digits, stakePerPoint, 201 + shiftX, 7, digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        drawIcon();
        int footerY = MainScreen.isLarge ? 142 : 265;
        MainScreen.drawClippedImage(labels, 45 + shiftX, footerY + shiftY, 0, 221, 101, 17);
        MainScreen.drawClippedImage(digits, 120 + shiftX, footerY + 2 + shiftY, digits.getWidth() / 11 * 10, 0,
                digits.getWidth() / 11, digits.getHeight());
        drawNumber(digits, balance > 0 ? balance : 0, 120 + digits.getWidth() / 11 + shiftX, footerY + 2 + shiftY,
                digits.getWidth() / 11, digits.getHeight(), digits.getWidth() / 11);
        int pageY = MainScreen.isLarge ? 130 : 197;
        drawScrollBar(graphics, 67, pageY, (scoredFanCount - 1) / (MainScreen.isLarge ? 5 : 8) + 1);
        graphics.setColor(11394815);
        int lineY = 0;
        for (int index = pageNumber * (MainScreen.isLarge ? 5 : 8);
                index < (pageNumber + 1) * (MainScreen.isLarge ? 5 : 8) && scoredFans[index] >= 0; index++) {
            int yaku = scoredFans[index];
            // Entry 0 can be a special hand: specialFan 0, 1 and 2 show 168, 158 and 108, and a
            // heavenly ready shows 32.
            if (specialFan < 0 && players[SudokuSolver.winnerSeat].heavenlyReady <= 0 || index != 0) {
                graphics.drawString(textTable.getLine((yaku + 3 - 1) * 4), 8 + shiftX, 75 + lineY, 20);
                graphics.drawString("" + SudokuSolver.fanData[(yaku - 1) * 81], 140 + shiftX, 75 + lineY, 24);
            } else {
                boolean special = specialFan >= 0;
                graphics.drawString(special ? textTable.getLine(specialFan * 4) : "\u5929\u542c", 8 + shiftX, 75, 20);
                int fan = 0;
                if (special) {
                    switch (specialFan) {
                        case 0:
                            fan = 168;
                            break;
                        case 1:
                            fan = 158;
                            break;
                        case 2:
                            fan = 108;
                            break;
                        default:
                            break;
                    }
                } else {
                    fan = 32;
                }
                graphics.drawString("" + fan, 140 + shiftX, 75, 24);
            }
            graphics.drawString("x" + (hasBonus ? 3 : 1), 160 + shiftX, 75 + lineY, 24);
            graphics.drawString("\u756a", 180 + shiftX, 75 + lineY, 24);
            lineY += 24;
        }
        int promptX = MainScreen.isLarge ? 12 : 110;
        paintSpinner(graphics, promptX, shiftY + (MainScreen.isLarge ? 145 : 284 + (SudokuSolver.winnerSeat == 1 ? 0 : 8)));
        if (screenshotSaved) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 20);
        }
        if (albumFull) {
            animateDialog(graphics, MainScreen.screenHeight() / 2, 20);
        }
    }

    /**
     * All discards grouped by seat: seat 0 in row 0, seat 3 in row 1, seat 2 in row 2, seat 1 in
     * row 3. Claimed tiles are marked.
     */
    void drawDiscards(Graphics graphics) {
        if (MainScreen.isLarge) {
            graphics.setColor(backColor);
            int width = MainScreen.screenWidth();
            graphics.fillRect(0, 0, width, MainScreen.screenHeight());
            Image portrait = MainScreen.buildSheet.getImage(1 + (level - 1) / 2);
            graphics.drawImage(portrait, 22 + 38, (320 - portrait.getHeight()) / 2 - 15, 20);
        } else {
            drawBackground(graphics);
        }
        drawPlayerArea(graphics);
        int rowX = MainScreen.isLarge ? 52 : 32;
        int rowY = MainScreen.isLarge ? 1 : 11;
        int rowGap = MainScreen.isLarge ? 60 : 70;
        int seat0Count = -1;
        int seat1Count = -1;
        int seat2Count = -1;
        int seat3Count = -1;
        int column = 0;
        Image icons = MainScreen.mapSheet.getImage(5);
        int iconW = icons.getWidth() / 11;
        int iconH = icons.getHeight() - 12;
        MainScreen.drawClippedImage(icons, rowX - 37, rowY + 0 * rowGap, iconW * 8, 0, iconW, iconH);
        MainScreen.drawClippedImage(icons, rowX - 37, rowY + 1 * rowGap, iconW * level, 0, iconW, iconH);
        MainScreen.drawClippedImage(icons, rowX - 37, rowY + 2 * rowGap, iconW * 9, 0, iconW, iconH);
        MainScreen.drawClippedImage(icons, rowX - 37, rowY + 3 * rowGap, iconW * 10, 0, iconW, iconH);
        loadFrameImages(MainScreen.isLarge ? (byte) 2 : (byte) 3);
        for (int n = 0; n < SudokuSolver.discardCount; n++) {
            // the low nibble holds the seat that discarded the tile
            switch (SudokuSolver.discardInfo[n] & 0xf) {
                case 0:
                    seat0Count++;
                    column = seat0Count;
                    rowY = (MainScreen.isLarge ? 1 : 11) + 0 * rowGap;
                    break;
                case 1:
                    seat1Count++;
                    column = seat1Count;
                    rowY = (MainScreen.isLarge ? 1 : 11) + 3 * rowGap;
                    break;
                case 2:
                    seat2Count++;
                    column = seat2Count;
                    rowY = (MainScreen.isLarge ? 1 : 11) + 2 * rowGap;
                    break;
                case 3:
                    seat3Count++;
                    column = seat3Count;
                    rowY = (MainScreen.isLarge ? 1 : 11) + 1 * rowGap;
                    break;
                default:
                    break;
            }
            // more than eleven tiles wrap onto a second line
            SudokuSolver.drawTile(SudokuSolver.discardPile[n], rowX + (column > 10 ? column - 11 : column) * (SudokuSolver.tileWidth - 1),
                    column > 10 ? rowY + SudokuSolver.tileHeight : rowY);
            if (keyStates[n]) {
                MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(14),
                        rowX + (column > 10 ? column - 11 : column) * (SudokuSolver.tileWidth - 1),
                        column > 10 ? rowY + (SudokuSolver.tileHeight - 7) + SudokuSolver.tileHeight : rowY + (SudokuSolver.tileHeight - 7),
                        0, 0, SudokuSolver.tileWidth, 7);
            }
        }
    }

    // Key codes: -7 right soft key, -6 left soft key, -5 and 53 fire, 35 '#'.
    public void handleResultInput() {
        // Settlement keys. Open dialogs take the keys first: the quit question, the ranking, the
        // debt stories and the gamble prompt. With no notice open and the count finished, the
        // right key leaves or asks, the left key starts the next hand, and confirm shows the fans.
        if (isConfirming) {
            if (subState == 2) {
                handleSubInput();
            }
            return;
        }
        if (rankingOpen) {
            if (menuState == 2) {
                switch (this.host.remapKey(GameCanvas.frameKey, true)) {
                    case -7:
                        menuState = 1;
                        return;
                    default:
                        break;
                }
            }
            return;
        }
        if (subState == 2) {
            // After the restart story, bonusLevel returns to 0.
            if (bonusLevel == 2) {
                if (advancePage()) {
                    bonusLevel = 0;
                    waitTimer = 0;
                    subState = 0;
                }
                return;
            }
            // Finishing the debt story after losing again restores 10000 and ends the debt.
            if (cursorStep == 1 && inDebt && balance <= 0) {
                if (advancePage()) {
                    balance = 10000;
                    bonusLevel = 0;
                    inDebt = false;
                    waitTimer = 0;
                    subState = 0;
                }
                return;
            }
        }
        if (gamblePrompt && menuState == 2) {
            handleSubCursorInput();
            switch (this.host.remapKey(GameCanvas.frameKey, false)) {
                case -6:
                case -5:
                case 53:
                    GameCanvas.playSoundEffect(this.host.sndOk);
                    menuState = 1;
                    break;
                default:
                    break;
            }
            return;
        }
        if (!shopInvite && !bossUnlocked && !gaugeFilled && !gameOverNotice && !rankingNotice) {
            if (MainScreen.animTick == 20) {
                switch (this.host.remapKey(GameCanvas.frameKey, true)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        saveProgress();
                        if (MainScreen.state == 6) {
                            activateSlot(0);
                            break;
                        }
                        if (bankrupt) {
                            resetPlayState();
                            break;
                        }
                        if (!isConfirming) {
                            if (balance > 0) {
                                isConfirming = true;
                                break;
                            }
                            resetPlayState();
                        }
                        break;
                    case -6:
                        if (levelCleared) {
                            return;
                        }
                        if (bankrupt) {
                            GameCanvas.playSoundEffect(this.host.sndOk);
                            rankingOpen = true;
                            break;
                        }
                        if (!nextHandBlocked) {
                            GameCanvas.playSoundEffect(this.host.sndOk);
                            rotateDealer();
                        }
                        break;
                    case -5:
                    case 53:
                        GameCanvas.playSoundEffect(this.host.sndOk);
                        changeState(307);
                        break;
                    case 35:
                        if (MainScreen.isLarge) {
                            forceVisible = !forceVisible;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static int panelX;
    public static int panelY;
    public static int blinkTimer;
    public static int rollFrame;
    public static int scoreOffset;
    public static int viewY;
    public static int flashTimer;
    public static int animX;
    public static int animY;
    int cursorCol;
    int panelIndex;
    int rollCount;
    int roundWins;
    int roundLosses;

    // ── command dispatch ───────────────────────────────────────────────────────
    public void onCommand(int screen) {
        // Per-screen setup run by changeState, after the screen and nextCommand are updated.
        if (screen == 202) { choiceIndex = 0; menuCursor = 0; dialogOpen = false; }
        else if (screen == 203) { resetCounters(); chooseSwapTile(); }
        else if (screen == 204) { resetCounters(); canSelect = true; MainScreen.animTick = 0; MainScreen.phase = 0; cursorSlot = 0; }
        else if (screen == 206) { resetCounters(); curtainY = -MainScreen.screenWidth(); MainScreen.animTick = 0; MainScreen.phase = 0;
        // Picks random entries until one has a deal pattern, meaning its fourth line is not "0".
        do{
        	riggedFan=GameCanvas.randomInt(2,35);
        }while("0".equals(textTable.getLine(riggedFan*4+3)));
        // The next resetBoard deals the chosen pattern. The screen 300 branch that follows arms
        // the discard marker on seat 1's turn and, in host state 6, opens the bubble of screen 324
        // until bit 11 of progressFlags is set.
        riggedDeal=true;}
        else if (screen == 300) { if(SudokuSolver.turnSeat == 1){confirmed = true; if(MainScreen.state==6 && (progressFlags>>11 &1L)==0L)changeState(324);}canSelect = false; canMove = false; }
        else if (screen == 301) {
        	// Screen 301 enables slots from claimFlags: bit 1 enables slot 0, bit 2 slot 1, bit 4
        	// slot 2, bit 8 slot 4, and pass is always enabled.
        	actionPromptOpen = true; GameCanvas.playSoundEffect(host.sndLogo); for(int n=0;n<6;n++)actionEnabled[n]=false;if((claimFlags&1)>0)actionEnabled[0]=true;if((claimFlags&2)>0)actionEnabled[1]=true;if((claimFlags&4)>0)actionEnabled[2]=true;if((claimFlags&8)>0)actionEnabled[4]=true;actionEnabled[5]=true;

        		// the first enabled option becomes the selection
        		for (int w = 0; w < 6; w++) {
					if(actionEnabled[w]){
						actionCursor=w;
						firstAction=w;
						break;
					}
				}
        }
        else if (screen == 304) { MainScreen.selection = 0; do { MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 56, true); } while ((kongOptions & (1L << MainScreen.selection)) == 0L); actionPromptOpen = true; }
        else if (screen == 305) {
            // Settle the scores of the finished hand
        	gameOver = true; MainScreen.animTick = 0; bobFrame = 0; resultNoticeCount = 0; bonusLevel = 0;
            // The full board pays the level's stake. Otherwise the stake grows 10 per 5000 of
            // balance, up to 9999: a balance of 23000 gives 50.
            boolean fullBoard = MainScreen.state == 6;
            if(nextCommand!=307){
            	resetCounters();
            	stakePerPoint = fullBoard ? levelRewards[level - 1] : (balance / 5000 + 1) * 10 > 9999 ? 9999 : (balance / 5000 + 1) * 10;
            }
            // A bonus multiplier comes from draw flag 2 or from any of four fan entries.
            hasBonus = (SudokuSolver.drawFlags & 2) != 0 || SudokuSolver.bestFans[80] > 0 || SudokuSolver.bestFans[44] > 0 || SudokuSolver.bestFans[46] > 0 || SudokuSolver.bestFans[56] > 0;
            // With bestPoints 8, baseCost 0 and the bonus, the winner counts 24 points and each
            // loser 8.
            winnerPoints = (hasBonus ? 3 : 1) * SudokuSolver.bestPoints + 3 * baseCost;
            loserPoints = SudokuSolver.bestPoints + baseCost;
            int winnerTiles = 0;
            int dealerTiles = 0;
			// Counts discards by the winner and by the dealer for the special hands below.
			for(int w=0; w<SudokuSolver.discardCount; w++)
			{
				int owner = SudokuSolver.discardInfo[w]&0xf;
				if(owner==SudokuSolver.winnerSeat){
					winnerTiles++;
				}
				else if(owner==SudokuSolver.dealerIndex){dealerTiles++;}
			}
			boolean noMelds=true;
			for(int w=0; w<4; w++)
				if(players[w].meldCount>0){noMelds=false; break;}
			// A win with no discards by the winner and no melds on the table gives special hand 0
			// for the dealer or 1 for another seat, with fixed extra points.
			if(winnerTiles==0 && noMelds){
				if(hasBonus && SudokuSolver.winnerSeat==SudokuSolver.dealerIndex){specialFan=0;winnerPoints+=504;loserPoints+=168;}
				if(hasBonus && SudokuSolver.winnerSeat!=SudokuSolver.dealerIndex && humanPlayer.meldCount==0){specialFan=1;winnerPoints+=474;loserPoints+=158;}
			}
			if(dealerTiles==1 && fromIndex==SudokuSolver.dealerIndex){specialFan=2;winnerPoints+=108;loserPoints+=108;}
			if(players[SudokuSolver.winnerSeat].heavenlyReady>0){winnerPoints+=32;loserPoints+=32;}
			// a self-drawn win is paid by every other player
			if(fromIndex==claimSeat){payouts[SudokuSolver.winnerSeat]=winnerPoints*stakePerPoint;for(int w=0;w<4;w++)
				if(w!=SudokuSolver.winnerSeat) payouts[w]=-loserPoints*stakePerPoint;}
			else{
				for(int w=0; w<4; w++)payouts[w]=0;
				payouts[SudokuSolver.winnerSeat]=winnerPoints*stakePerPoint;
				payouts[fromIndex]=-loserPoints*stakePerPoint;
			}
			// The money moves only once per hand: cursorStep becomes 1 here, and reopening from
			// the fan list finds it nonzero.
			if(cursorStep==0){
				balance+=payouts[1];if(balance>0)inDebt=false;
				// Host state 9 ends when seat 1 was dealer and lost, and the ranking is updated.
				if(MainScreen.state==9 && SudokuSolver.dealerIndex==1 && SudokuSolver.winnerSeat!=1){
					loadHighScores();
					if(submitHighScore()){saveHighScores(); loadHighScores();}
					rankingNotice=true;
				}
				// Money stops at 0. Outside host state 6 that ends the session.
				if(balance<0){balance=0; GameCanvas.playSoundEffect(host.sndCancel); if(MainScreen.state!=6){gameOverNotice=true; bankrupt=true;}}cursorStep=1;
				if(SudokuSolver.winnerSeat==1 && SudokuSolver.dealerIndex==1)bonusFlag=true;
			}

        	if (MainScreen.state == 6) {
        		// On the full board, losing again with a debt loads the debt story. Reaching the
        		// threshold at the unlocked level clears it, and a win there allows advancing.
        		if(cursorStep==1 && inDebt && balance<=0 && payouts[1]<0)loadLevelText(12);
        		if(balance>=levelThresholds[level-1] && unlockLevel==level && unlockLevel!=6 && !bigWin){levelCleared=true;}
        		if(SudokuSolver.winnerSeat==1 && level==unlockLevel)canAdvance=true;
			}
        }
        else if (screen == 306) { GameCanvas.playSoundEffect(host.sndG); setPose(turnMarkerSeat, (byte) 4); }
        else if (screen == 307) {
        	// Builds the fan list: entry 0 holds the special hand when there is one, then every
        	// fan index 1–80 scored in bestFans, with -1 after the last.
        	pageNumber = 0;
        	for(int w=0; w<scoredFans.length; w++){
					if(w==0){

						if(specialFan>=0){
							scoredFans[w]=specialFan;
							continue;
						}
						if(players[SudokuSolver.winnerSeat].heavenlyReady>0){
							scoredFans[w]=3;
							continue;
						}
					}
					scoredFans[w]=-1;
				}

				if(specialFan<0 && players[SudokuSolver.winnerSeat].heavenlyReady<=0)scoredFanCount=0;
				else scoredFanCount=1;
				for(int w=1; w<=80; w++)
					if(SudokuSolver.bestFans[w]>0){ scoredFans[scoredFanCount]=w; scoredFanCount++; }
        }
        else if (screen == 309) {
        	MainScreen.selection = 0;
        	switch (fromIndex){
        		case 0: fromSeat=0; break;
        		case 1: fromSeat=1; break;
        		case 2: fromSeat=2; break;
        		case 3: fromSeat=3; break;
        	}
        	// The giver takes a random pose 8 or 9 and the claimer pose 7. A claimed discard is
        	// marked so skills and the discard list know it.
        	setPose(fromSeat, (byte) GameCanvas.randomInt(8,9));
        	switch (claimSeat){
        		case 0: effectSeat=0; break;
        		case 1: effectSeat=1; break;
        		case 2: effectSeat=2; break;
        		case 3: effectSeat=3; break;
        	}
        	setPose(effectSeat, (byte) 7);
        	if(fromIndex!=claimSeat){
				keyStates[SudokuSolver.discardCount-1] = true;
			}
			// At levels 1 and 3, seat 3's actions use the second set of voices.
			int altVoice = 0; if(effectSeat ==3 && (level==1||level==3))altVoice = 2;
        	switch(moveKind){
        	    case 0: if(altVoice==0)GameCanvas.playMusicEffect(host.sndGold);else GameCanvas.playMusicEffect(host.sndDrop); actionIcon=0; break;
        	    case 1: if(altVoice==0)GameCanvas.playMusicEffect(host.sndA);else GameCanvas.playMusicEffect(host.sndD); actionIcon=1; break;
        	    case 2: if(altVoice==0)GameCanvas.playMusicEffect(host.sndB);else GameCanvas.playMusicEffect(host.sndE); actionIcon=2; break;
        	    case 3: if(altVoice==0)GameCanvas.playMusicEffect(host.sndC);else GameCanvas.playMusicEffect(host.sndF); actionIcon=4; break;
        	    case 4: if(altVoice==0)GameCanvas.playMusicEffect(host.sndH);else GameCanvas.playMusicEffect(host.sndI); actionIcon=4; break;
        	}
        }
        else if (screen == 311) { menuState = 0; }
        else if (screen == 323) {
        	// Ready declaration: with no discards of its own yet, the seat gets a heavenly ready.
        	// Seat 1's declaration also flashes.
        	if(SudokuSolver.turnSeat==1)gameOver=true;
        	GameCanvas.playSoundEffect(host.sndLogo);
        	int ownDiscards=0;
        	for(int w=0; w<SudokuSolver.discardCount; w++){
        		if((SudokuSolver.discardInfo[w]&0xf)==SudokuSolver.turnSeat)ownDiscards++;
        	}
        	if(ownDiscards==0)players[SudokuSolver.turnSeat].heavenlyReady=1;
        	if(SudokuSolver.turnSeat==1)startFlash();
        	// The remaining branches: 325 builds the own-turn bar (pass, kong and ready when
        	// offered), 302 starts the chow choice at the highest option, 303 starts the
        	// drawn-game banner, and the pause menus put the cursor on row 0.
        	setPose(SudokuSolver.turnSeat, (byte) 7);
        }
        else if (screen == 324) { loadOptionData(); }
        else if (screen == 325) { GameCanvas.playSoundEffect(host.sndLogo); actionPromptOpen = true; for(int n=0;n<6;n++)actionEnabled[n]=false;actionEnabled[5]=true; if((claimFlags&4)>0)actionEnabled[2]=true;if(humanPlayer.readyDeclared==false && readyPromptChoice<1 && readyDiscardMask>0L)actionEnabled[3]=true;for(int n=0; n<6; n++){if(actionEnabled[n]){actionCursor=n;firstAction=n;break;}}}
        else if (screen == 302) { MainScreen.selection = 0; actionPromptOpen = true; do { MainScreen.selection = GameCanvas.wrapPrev(MainScreen.selection, 8, true); } while ((chowOptions & (1 << MainScreen.selection)) == 0); }
        else if (screen == 303) { resetCounters(); GameCanvas.playMusicEffect(host.sndSelect); gameOver = true; bannerStep = 0; bannerDone = false; }
        else if (screen == 400) { if(MainScreen.isLarge)GameCanvas.playSoundEffect(host.soundEffect); }
        else if (screen == 500 || screen == 501 || screen == 321) { pauseCursor = 0; }
    }

    public void setPose(int idx, byte val) {
    	// Figure indexes above 3 map to seat 3, so poses for the level's opponent land in slot 3.
    	characterPoses[idx>3?3:idx]=val;
    	poseTimers[idx>3?3:idx][0]=0;
    	poseTimers[idx>3?3:idx][1]=0;
    }

    /**
     * tick adds 5 gauge per frame for 10 frames, 50 in all.
     */
    public void startFlash() {
        flashing = true;
    }

    public void addGauge(int amount) {
        gauge += amount;
        if (gauge > 100) gauge = 100;
        if (gauge < 0) gauge = 0;
    }

    // ── per-frame tick ─────────────────────────────────────────────────────────
    public void tick() {
        // The full-gauge blink cycles only while the gauge is at 100.
        if (gauge == 100) { gaugeBlink++; gaugeBlink%=4; } else { gaugeBlink=0; }
        // Stacks appear one per frame during the deal, up to 13.
        if(!firstRun)
        tilesDealt++;
        if(tilesDealt>12){
        	firstRun=true;
        }
        loadFrameImages(MainScreen.isLarge?(byte)3:(byte)2);
        cardY=MainScreen.screenWidth()-16-SudokuSolver.tileHeight;

        // The flash adds 5 gauge per frame for 10 frames.
        if (flashing) { flashTimer++; addGauge(5); if (flashTimer > 9) { flashTimer = 0; flashing = false; } }
    }

    // ── move readiness check ───────────────────────────────────────────────────
    public boolean isReady() {
        // The skill icon blinks only when a skill is usable: a learned skill, a full gauge, and
        // seat 1 choosing a discard. The rigged deal is also usable before the deal.
        if(MainScreen.state==19 && MainScreen.cheatsEnabled==false)return false;
        if(lastWinIndex<0)return false;
        if (lastWinIndex == 2 && screenId == 400 && gauge==100) return true;
        if (SudokuSolver.turnSeat != 1) return false;
        if (humanPlayer.readyDeclared) return false;
        switch (screenId) {
            case 300:
                if (gauge == 100) return true;
                break;
            default: break;
        }
        return false;
    }

    // ── digit-roller animation ─────────────────────────────────────────────────
    public void drawAnimation(Graphics g, int cx, int cy, int fromTile, int toTile) {
        loadFrameImages((byte)3);
        if (animating) {
            rollFrame++;
            switch (rollFrame / 3) {
                case 3: case 4: case 5:
                    MainScreen.drawClippedImage(MainScreen.faceplateSheet.getImage(1),cx-48,cy-27,0,75*(rollFrame/3-3),106,75);
                    break;
                case 6: case 7: case 8:
                    SudokuSolver.drawTile(toTile, cx, cy); break;
                case 0: case 1: case 2:
                    SudokuSolver.drawTile(fromTile, cx, cy); break;
                default: break;
            }
            if (rollFrame > 24) { rollCount++; rollFrame = 0; animating = false; }
        }
    }

    // ── main menu ──────────────────────────────────────────────────────────────
    public void paintMenu(Graphics g) {
        // Skill menu on screen 202: the name of the chosen skill, three skill icons (locked until
        // learned), three option rows with the cursor, and the skill's two-line text when asked.
        int sh = MainScreen.screenWidth() / 2;

        drawDialog(g, sh, MainScreen.isLarge?58:68, (byte)2);

        if (menuState != 2) return;

        Image gfxbox = MainScreen.menuSheet.getImage(29);
        Image gfx = MainScreen.cheatSheet.getImage(3);
        Image swipea = MainScreen.menuSheet.getImage(17);
        int shiftX = MainScreen.isLarge?40:0;
        int shiftY = MainScreen.isLarge?-37:0;
        MainScreen.drawClippedImage(gfxbox, shiftX + 91, shiftY + 102, 0, 17*(choiceIndex+9), 101,17);

        for(int a=0; a<3; a++){

            // The selected learned skill blinks between two columns each frame; unlearned skills
            // show the locked icon.
            if(lastWinIndex>=a){
                if(choiceIndex==a)MainScreen.drawClippedImage(gfx,shiftX+  (55+a*45),shiftY+  128, flipState%2 * 35, a*17,  35,17);
                else MainScreen.drawClippedImage(gfx,shiftX+  (55+a*45),shiftY+  128,35, a*17,  35,17);
            }
            else MainScreen.drawClippedImage(gfx,shiftX+  (55+a*45),shiftY+  128,0, 51,  35,17);
            MainScreen.drawClippedImage(swipea,shiftX + (  104),shiftY+ (160+3+a*18),0,14*(1 + a),28,14);
        }

        Image cursora = MainScreen.cheatSheet.getImage(4);
        Image cursorb = MainScreen.cheatSheet.getImage(5);
        g.drawImage(cursora,shiftX + (  95),shiftY+  (160+3+menuCursor*18),20);
        MainScreen.drawClippedImage(cursorb,shiftX + (  55-4+choiceIndex*45),shiftY+  122+3,42 * (flipState %2) ,0,42,23);
        flipState++;

        if (dialogOpen) {
            animateDialog(g, MainScreen.screenWidth() / 2+10, 45);
            if (subState == 2) {
                g.setColor(0xADDEFF);
                // Each skill's text is two lines of the dialog file, starting at choiceIndex × 2.
                for(int a=0; a<2; a++)
                	if(a+choiceIndex*2<= dialog.lineCount-1)g.drawString(dialog.getLine(a+choiceIndex*2), shiftX + 30, shiftY + 127 + a*20, 20);

                MainScreen.drawClippedImage(swipea,shiftX +   (  104),shiftY+  (160+3+32),0,14*(3),28,14);

                        g.drawImage(cursora,shiftX + (  95-cursora.getWidth()),shiftY+  (160+3+32),20);

                switch (GameCanvas.frameKey) {
                    case -6: case -5: case 53:
                        subState = 1; break;
                    default: break;
                }

            }
        }
        if(skillUnavailable){
            animateDialog(g, MainScreen.screenWidth() / 2, 16);
        }
    }

    // ── dealing ────────────────────────────────────────────────────────────────
    public void paintDeal(Graphics g) {
        // Deal steps by selection: -2 shuffles, -1 deals the hands, 0 grows the shown hand one
        // tile per frame to 13, 1–3 list seat 1's hand, and 5 starts play in mode 125 and ends the
        // deal animation.
        switch (MainScreen.selection) {
            case -2: SudokuSolver.shuffleWall(); MainScreen.selection++; return;
            case 0: SudokuSolver.handSize++; if (SudokuSolver.handSize == 13)MainScreen.selection++;break;
            case 1: case 2: case 3: SudokuSolver.listHand(players[1].handTiles); MainScreen.selection++; return;
            case -1:
                resetBoard();
                for(int handSizes=0; handSizes<4; handSizes++){
                    String s="";
                    // Logs each hand word as a 64-character binary string, highest bit first.
                    for(int b=0; b<64; b++){
                        if(((players[1].handTiles[handSizes]>>>b)&1)==0)s="0"+s; else s="1"+s;
                    }
                    Log.log(s);
                    Log.logValue(players[1].handTiles[handSizes]);
                }
                MainScreen.selection++;
                return;
            case 5:
                setScreen(125); isClosing=true;
                MainScreen.selection++; break;
            default: MainScreen.selection++;
        }
        // Seats after the dealer in turn order show one more tile as MainScreen.phase grows, up to
        // 13. With dealer 0 and r 2, seats 0 and 1 get the extra tile.
        int r = MainScreen.phase >> 1;
		int handSizes[] = new int[4];
		for(int w=0; w<4; w++)
		{
			handSizes[w] = SudokuSolver.handSize;
			if(r > ((w -SudokuSolver.dealerIndex ) &3)){
				handSizes[w]++;
				if(handSizes[w] > 13)handSizes[w] = 13;
			}

		}

        loadFrameImages(MainScreen.isLarge?(byte)4:(byte)2);
        SudokuSolver.drawHand(SudokuSolver.handList, handSizes[1], -1, MainScreen.isLarge?12:3,MainScreen.isLarge?204:287);
    }

    /**
     * Empties every seat's hand, melds and ready state, then deals either the rigged pattern of
     * riggedFan or the fixed pattern string.
     */
    public void resetBoard() {
		for(int w=0; w<4; w++){
			players[w].handTiles[0] = 0L;
			players[w].handTiles[1] = 0L;
			players[w].handTiles[2] = 0L;
			players[w].handTiles[3] = 0L;
			players[w].meldCodes = new int[5];
			players[w].meldCount = 0;
			players[w].readyStep = 1;
			players[w].readyDeclared = false;
			players[w].readyShown = false;
			players[w].discardTile = -1;
		}
		if(riggedDeal)SudokuSolver.dealHands(players, SudokuSolver.dealerIndex, textTable.getLine(riggedFan*4+3), 1);
		else SudokuSolver.dealHands(players, SudokuSolver.dealerIndex, "uuuvvvwwwqqrrsstt", -1);
        SudokuSolver.handSize=0;

        mapStateIndex();
        // The cursor starts on the last concealed tile.
        cursorIndex = 12;
        lastIndex = -1;
    }
}
