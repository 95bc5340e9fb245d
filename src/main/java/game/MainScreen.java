/*
 * Runs the front-end screens of the game as one integer state machine. setStateDelayed or
 * requestState only stage a pending state; setStateNow later makes it current, frees what the
 * previous state held and runs the new state's setup. Each frame, paint sends drawing to the
 * routine for the current state. In landscape, beginOffscreen and endOffscreen wrap that drawing
 * in an off-screen buffer. Most routines also read the frame's key and request the next state. The
 * loading screen advances a progress counter that starts two background load stages and waits on
 * the shared loadDone flag. Settings and saved screenshots are read and written through the
 * engine's packed record fields.
 */
package game;

import app.codec.SudokuSolver;
import app.engine.Log;
import app.engine.ShutdownTask;
import app.engine.SoundPlayer;
import app.engine.TextFile;
import app.image.SpriteDrawer;
import app.image2.RawImageFile;
import app.image2.SpriteFrame;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainScreen
{
   /**
    * Holds isLarge as it was when exit was chosen from the main menu, so drawRotateBackHint can
    * restore landscape if the player cancels.
    */
   private static boolean wasLandscape = false;
   /**
    * Counts how many widths of one wide glyph fit across 240 pixels. The confirm and more-games
    * screens split any longer string into its first four characters and the rest, drawn on two
    * lines.
    */
   static final int charsPerLine = 240 / app.engine.GameCanvas.font.stringWidth("正");
   private Image bgImage;
   static int state;
   /**
    * A value of -1 means no state change is waiting; setStateNow does nothing until one is
    * requested.
    */
   static int pendingState = -1;
   /**
    * Set to the old state on every switch. releaseState uses it to free that state's resources,
    * and the state 21 setup checks whether the player came from state 2.
    */
   static int prevState = -1;
   /**
    * Per-state frame counter, zeroed on each full state change. The title menus also use it as a
    * key-press animation, and the loading screen starts it at -2.
    */
   public static int animTick;
   public static int phase;
   public static int counter;
   public static int selection;
   public app.engine.GameCanvas engine;
   DirectGraphics directGraphics;
   /**
    * A 320x240 image that receives all landscape drawing; endOffscreen copies it to the real
    * screen.
    */
   private static Image bufferImage;
   private static Graphics bufferGraphics;
   /**
    * Keeps the engine's real Graphics while bufferGraphics stands in for it; null when no swap is
    * active.
    */
   private Graphics savedGraphics;
   GameScreen game;
   /**
    * Landscape flag. It swaps screenWidth and screenHeight, and most layouts add a 41-pixel x
    * shift or pick other coordinates from it.
    */
   public static boolean isLarge = false;
   public static boolean cheatsEnabled = false;
   public static boolean rotateHintDone = false;
   public static RawImageFile mapSheet;
   public static RawImageFile shopSheet;
   public static RawImageFile mjSheet;
   public static RawImageFile buildSheet;
   public static RawImageFile playerSheet;
   public static RawImageFile faceplateSheet;
   public static RawImageFile cheatSheet;
   public static RawImageFile txtSheet;
   public static RawImageFile menuSheet;
   /**
    * Raised by the layout option and consumed at the start of the next paint call.
    */
   public int pendingLayoutToggle = 0;
   /**
    * Starts at -1 in state 5 and grows by loadStep per frame. Its tens value selects the loading
    * step, and it runs past 100 to hold the full bar on screen.
    */
   private int loadProgress = 0;
   private int loadStep = 10;
   int confirmChoice;
   SoundPlayer soundEffect;
   SoundPlayer sndLoop;
   SoundPlayer sndSelect;
   SoundPlayer sndNext;
   SoundPlayer sndNav;
   SoundPlayer sndOk;
   SoundPlayer sndCancel;
   SoundPlayer sndBuy;
   SoundPlayer sndTick;
   SoundPlayer sndIntro;
   SoundPlayer sndLogo;
   SoundPlayer sndGold;
   SoundPlayer sndA;
   SoundPlayer sndB;
   SoundPlayer sndC;
   SoundPlayer sndDrop;
   SoundPlayer sndD;
   SoundPlayer sndE;
   SoundPlayer sndF;
   SoundPlayer sndG;
   SoundPlayer sndH;
   SoundPlayer sndI;
   /**
    * When false, the next setStateNow only switches state and skips the animation reset and
    * per-state setup.
    */
   private static boolean initNextState = true;
   int albumRow;
   int albumMode;
   int albumCount;
   int fanPage;
   boolean deleteDone;
   boolean isTripled;
   int fanTotal;
   int fanIdCount;
   byte blessing;
   byte heavenlyReady;
   /**
    * Fan ids of the screenshot opened in detail mode, read from 20 packed fields per slot. Entries
    * below zero are skipped when drawing.
    */
   int[] fanIds = new int[20];
   /**
    * Record indices of saved screenshots in the order found. Entries after the last used one hold
    * -1, which stops the list drawing loop.
    */
   int[] albumSlots = new int[100];
   int optionCursor;
   int arrowSize = 5;
   int leftArrowDx;
   int rightArrowDx;
   boolean showCheatsLocked;
   boolean confirmReset;
   boolean showHint;
   boolean backdropDone;
   boolean titleDone;
   boolean logoDone;
   boolean slideOutStart;
   boolean slideOutDone;
   int backdropTimer;
   int titleTimer;
   int startLabelTimer;
   int artTimer;
   int slideTimer;
   /**
    * Four rows of y offsets, cycled by the intro art step modulo 4, so the three art pieces bob up
    * and down once the build-up is over.
    */
   int[][] wheelOffsets = new int[][]{{1, -1, -1}, {0, 0, 0}, {-1, 1, 1}, {0, 0, 0}};
   /**
    * x and y of the three sparkle animations on the intro screen, before the landscape shift.
    */
   int[][] wheelPos = new int[][]{{60, 9}, {158, 14}, {200, 27}};
   public TextFile helpText;
   public int helpPage;
   public int helpPages;
   public int helpLines;
   public TextFile helpTextLandscape;
   public int helpPagesLandscape;
   public int helpLinesLandscape;
   private TextFile aboutText;
   private TextFile aboutTextLandscape;
   int upArrowDy;
   int downArrowDy;
   boolean popupShown;
   int listTop = 0;
   private static RawImageFile loadSheet = null;
   /**
    * Each entry packs an x offset in its low 16 bits and a y offset in its high 16 bits, relative
    * to the loading origin; piecePosB gives the alternative position for the same piece.
    */
   private int[] piecePosA = new int[]{5898289, 2293861, 1835040, 4259920};
   private int[] piecePosB = new int[]{5374004, 2424927, 2293796, 4259913};
   /**
    * drawLoadingScreen reads one mask per three frames. Bits 0-3 choose which pieces show, bits
    * 4-7 the image of each, bits 8-11 whether piecePosA or piecePosB is used, and a 2-bit field
    * from bit 12 picks a palette nibble.
    */
   private int[] bgMasks = new int[]{360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
   /**
    * Packed like piecePosA: low 16 bits x, high 16 bits y, for the images of the second loading
    * phase.
    */
   private int[] bgOffsets = new int[]{3801145, 3932220, 5111869, 2752585, 2490440};
   /**
    * Four 4-bit palette indexes, chosen by the 2-bit fields in bgMasks.
    */
   private int bgPalette = 12816;
   private Image soundPic;
   /**
    * State of the sliding panel in drawSlideMenu: 0 while it opens, 2 while it is open, 1 while it
    * closes.
    */
   byte screenState;
   int slideSize;
   int popupSize;
   /**
    * State of the popup band in drawSlideOut: 0 while it grows, 2 while it shows its message, 1
    * while it shrinks. Every popup shares this value and popupSize.
    */
   byte slideState;
   int messageTick;
   /**
    * Shared with the background loader: loadStage names the stage to run, and loadDone stays false
    * from startLoading until finishLoading.
    */
   private static int loadStage = 0;
   private static boolean loadDone = true;
   private static ShutdownTask loadThread;
   public static int shopIndex = 0;
   public static SpriteFrame[] colorSwaps = new SpriteFrame[]{
         new SpriteFrame(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
         new SpriteFrame(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
         new SpriteFrame(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
         new SpriteFrame(new int[]{10812, 4892}, new int[]{10812, 4892})};

   public void release()
   {
      app.engine.GameCanvas.stopSound();
   }

   /**
    * Clears the portrait screen and plays the five frames stacked vertically in menu image 25. The
    * frame is animTick/2, capped at 4, so ticks 8 to 13 all show the last frame. When animTick
    * reaches 14 (14/2 = 7 > 6), the counter resets and nextState is requested.
    */
   public void drawRotateHint(Graphics graphics, int nextState)
   {
      Image sheet = menuSheet.getImage(25);
      int width = sheet.getWidth();
      int frameHeight = sheet.getHeight() / 5;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      drawClippedImage(sheet, (240 - width) / 2, (320 - frameHeight) / 2, 0, frameHeight * ((animTick / 2 > 4) ? 4 : (animTick / 2)), width, frameHeight);
      graphics.setColor(0xffffff);
      graphics.drawString("\u8bf7\u65cb\u8f6c\u624b\u673a\u5c4f\u5e55", 120, (320 + frameHeight) / 2, 17);
      ++animTick;
      if (animTick / 2 > 6)
      {
         animTick = 0;
         this.setStateDelayed(nextState);
      }

   }

   /**
    * Same animation as drawRotateHint. When it finishes it also puts isLarge back to the value
    * saved in wasLandscape, so returning to the main menu restores the landscape layout.
    */
   public void drawRotateBackHint(Graphics graphics, int nextState)
   {
      Image sheet = menuSheet.getImage(25);
      int width = sheet.getWidth();
      int frameHeight = sheet.getHeight() / 5;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      drawClippedImage(sheet, (240 - width) / 2, (320 - frameHeight) / 2, 0, frameHeight * ((animTick / 2 > 4) ? 4 : (animTick / 2)), width, frameHeight);
      graphics.setColor(0xffffff);
      graphics.drawString("\u8bf7\u65cb\u8f6c\u624b\u673a\u5c4f\u5e55", 120, (320 + frameHeight) / 2, 17);
      ++animTick;
      if (animTick / 2 > 6)
      {
         animTick = 0;
         this.setStateDelayed(nextState);
         isLarge = wasLandscape;
      }

   }

   /**
    * Exit confirmation. The right soft key (-7) cancels back to the main menu, going through the
    * rotate-back hint (127) if the game was in landscape. The other confirm keys move on to state
    * 123.
    */
   private void drawExitConfirm(Graphics graphics)
   {
      app.engine.GameCanvas.clearScreen(0);
      String text = "\u786e\u8ba4\u9000\u51fa\uff1f";
      graphics.setColor(0xffffff);
      if (text.length() > charsPerLine)
      {

         // Anchor 32|1 puts the first half's bottom edge at y 158 and 16|1 puts the second half's
         // top at 162, both centred on x 120.
         graphics.drawString(text.substring(0, 4), 120, 158, 32 | 1);
         graphics.drawString(text.substring(4, text.length()), 120, 162, 16 | 1);
      }
      else
      {

         graphics.drawString(text, 120, 151, 17);
      }
      this.drawLeftSoftKey("是", 16777215);
      this.drawRightSoftKey("否", 16777215);
      switch (app.engine.GameCanvas.frameKey)
      {
         case -7:
            if (wasLandscape)
            {
               this.setStateDelayed(127);
            }
            else
            {
               this.setStateDelayed(2);
            }
            break;
         case -6:
         case -5:
         case 53:
            this.setStateDelayed(123);
      }

   }

   /**
    * Final screen before leaving. The right soft key stops the engine; confirm requests state 125,
    * whose setup opens the browser. The background image is drawn only if state 123's setup
    * managed to load it.
    */
   public void drawMoreGames(Graphics graphics)
   {
      app.engine.GameCanvas.clearScreen(0);
      if (this.bgImage != null)
      {
         graphics.drawImage(this.bgImage, 0, 0, 20);
      }

      graphics.setColor(0xffffff);
      String firstLine = "更多精彩游戏";
      String secondLine = "尽在游戏频道";
      graphics.drawString("wap.games.example", 120, 161, 17);
      if (secondLine.length() > charsPerLine)
      {

         graphics.drawString(secondLine.substring(0, 4), 120, 140, 32 | 1);
         graphics.drawString(secondLine.substring(4, secondLine.length()), 120, 144, 16 | 1);
      }
      else
      {

         graphics.drawString(secondLine, 120, 133, 17);
      }

      if (firstLine.length() > charsPerLine)
      {

         graphics.drawString(firstLine.substring(0, 4), 120, 122, 32 | 1);
         graphics.drawString(firstLine.substring(4, firstLine.length()), 120, 126, 16 | 1);
      }
      else
      {

         graphics.drawString(firstLine, 120, 115, 17);
      }
      this.drawLeftSoftKey("确认", 0xffffff);
      this.drawRightSoftKey("退出", 0xffffff);
      switch (app.engine.GameCanvas.frameKey)
      {
         case -7:
            app.engine.GameCanvas.stop();
            break;
         case -6:
         case -5:
         case 53:
            this.setStateDelayed(125);

      }

   }

   /**
    * State -1 matches no case in paint, so nothing is drawn until a first state is requested and
    * applied.
    */
   public MainScreen(app.engine.GameCanvas engine)
   {
      this.engine = engine;
      state = -1;
   }

   /**
    * Returns true exactly once, and only if the first call happens while in landscape. Every call
    * sets the flag, so later calls always return false.
    */
   public boolean consumeRotateHint()
   {
      if(!rotateHintDone && isLarge)
      {
         rotateHintDone = true;
         return true;
      }
      rotateHintDone = true;
      return false;
   }

   /**
    * The buffer uses landscape dimensions and the game font. Both saved references are cleared so
    * no earlier swap is left in effect.
    */
   public void initBuffer()
   {
      bufferImage = Image.createImage(320, 240);
      bufferGraphics = bufferImage.getGraphics();
      bufferGraphics.setFont(app.engine.GameCanvas.font);
      savedGraphics = null;
      directGraphics = null;
   }

   /**
    * Redirects the engine's drawing to the landscape buffer. States 4, 5 and 20 are never
    * redirected because they always draw in portrait coordinates.
    */
   public void beginOffscreen()
   {
      switch(state)
      {
      default:
         if(isLarge)
         {
            savedGraphics = app.engine.GameCanvas.graphics;
            app.engine.GameCanvas.graphics = bufferGraphics;
         }
         break;

      case 4:
      case 5:
      case 20:
         return;
      }
   }

   /**
    * Undoes beginOffscreen for the same states and copies the buffer onto the real screen with
    * drawSprite mode 5. If the saved Graphics is null, nothing is copied.
    */
   public void endOffscreen()
   {
      switch(state)
      {
      default:
         if(isLarge)
         {
            app.engine.GameCanvas.graphics = savedGraphics;
            if(app.engine.GameCanvas.graphics == null)
               return;
            app.engine.GameCanvas.drawSprite(bufferImage, 0, 0, 5);
         }
         break;

      case 4:
      case 5:
      case 20:
         return;
      }
   }

   /**
    * Logical width used by layouts: 320 in landscape, 240 in portrait; screenHeight mirrors it.
    */
   public static int screenWidth()
   {
      if(isLarge)
         return 320;
      else
         return 240;
   }

   public static int screenHeight()
   {
      if(isLarge)
         return 240;
      else
         return 320;
   }

   /**
    * Draws only the width x height region of image that starts at srcX,srcY, placed at x,y. It
    * clips to the target and shifts the whole image left and up by the source offset. For example,
    * srcY 40 with height 20 shows source rows 40-59. The clip is then reset to the full logical
    * screen.
    */
   public static void drawClippedImage(Image image, int x, int y, int srcX, int srcY, int width, int height)
   {
      app.engine.GameCanvas.graphics.setClip(x, y, width, height);
      app.engine.GameCanvas.graphics.drawImage(image, x - srcX, y - srcY, 20);
      app.engine.GameCanvas.graphics.setClip(0, 0, screenWidth(), screenHeight());
   }

   // In landscape the direction keys are rotated; the soft keys can be swapped as well.
   public int remapKey(int key, boolean swapSoftKeys)
   {
      // Portrait keys pass through unchanged. In landscape, each direction code and its digit key
      // map to one rotated digit; for example -4 or 54 becomes 50.
      if(!isLarge)
         return key;
      switch(key)
      {
      case -4:
      case 54:
         return 50;

      case -3:
      case 52:
         return 56;

      case -2:
      case 56:
         return 54;

      case -1:
      case 50:
         return 52;

      default:
         if(swapSoftKeys)
            switch(key)
            {
            default:
               break;

            case -7:
               return -6;

            case -6:
               return -7;
            }
         break;
      }
      return key;
   }

   /**
    * First background stage. It opens every image sheet and the help and about texts, then creates
    * the GameScreen. Help page counts use ceiling division: 31 portrait lines at 15 per page give
    * 2 pages plus 1 for the remainder, so 3.
    */
   private void loadStage0()
      throws IOException
   {
      Log.log("loading0 start");
      initBuffer();
      mapSheet = new RawImageFile("map", 13, 13);
      mapSheet.close();
      shopSheet = new RawImageFile("shop", 2, 2);
      shopSheet.close();
      mjSheet = new RawImageFile("mj", 20, 20);
      mjSheet.close();
      buildSheet = new RawImageFile("build", 8, 8);
      buildSheet.close();
      playerSheet = new RawImageFile("player", 12, 12);
      playerSheet.close();
      faceplateSheet = new RawImageFile("faceplate", 27, 27);
      faceplateSheet.close();
      txtSheet = new RawImageFile("txt", 22, 0);
      txtSheet.close();
      cheatSheet = new RawImageFile("cheat", 8, 8);
      cheatSheet.close();
      menuSheet = new RawImageFile("menu", 30, 30);
      menuSheet.close();
      game = new GameScreen(this);
      helpText = new TextFile(txtSheet.openFrame(10));
      helpTextLandscape = new TextFile(txtSheet.openFrame(11));
      aboutText = new TextFile(txtSheet.openFrame(0));
      aboutTextLandscape = new TextFile(txtSheet.openFrame(1));
      txtSheet.close();
      Log.log("loading0 end");
      helpLines = helpText.lineCount;
      helpPages = helpText.lineCount / 15;
      if(helpLines % 15 != 0)
         helpPages++;
      helpLinesLandscape = helpTextLandscape.lineCount;
      helpPagesLandscape = helpTextLandscape.lineCount / 7;
      if(helpLinesLandscape % 7 != 0)
         helpPagesLandscape++;
      System.gc();
   }

   /**
    * Second background stage. It builds every SoundPlayer, then loads the solver data from frame 0
    * of the faceplate sheet. It needs loadStage0 to have created faceplateSheet first.
    */
   private void loadStage1()
      throws IOException
   {
      Log.log("loading1 start");
      soundEffect = new SoundPlayer(101);
      sndIntro = new SoundPlayer(99);
      sndLogo = new SoundPlayer(105);
      sndLoop = new SoundPlayer(1);
      sndSelect = new SoundPlayer(2);
      sndNext = new SoundPlayer(3);
      sndNav = new SoundPlayer(5);
      sndOk = new SoundPlayer(7);
      sndCancel = new SoundPlayer(8);
      sndBuy = new SoundPlayer(9);
      sndTick = new SoundPlayer(10);
      sndG = new SoundPlayer(103);
      sndGold = new SoundPlayer(106);
      sndA = new SoundPlayer(107);
      sndB = new SoundPlayer(108);
      sndC = new SoundPlayer(109);
      sndH = new SoundPlayer(110);
      sndDrop = new SoundPlayer(111);
      sndD = new SoundPlayer(112);
      sndE = new SoundPlayer(113);
      sndF = new SoundPlayer(114);
      sndI = new SoundPlayer(115);
      Log.log("loading1 end");
      SudokuSolver.loadData(faceplateSheet.openFrame(0));
      faceplateSheet.close();
   }

   public void onStartup()
   {
      if(state == 0)
         app.engine.GameCanvas.playLoopingSound(sndLoop);
   }

   /**
    * Applies a pending state. prevState is always updated. If the request asked for no reset, the
    * method returns before the counters are zeroed and before releaseState or the per-state setup
    * run.
    */
   public void setStateNow()
   {
      if(pendingState < 0)
         return;
      prevState = state;
      state = pendingState;
      pendingState = -1;
      if(!initNextState)
      {
         initNextState = true;
         return;
      }
      animTick = 0;
      phase = 1;
      releaseState();
      switch(state)
      {
      // Loading screen setup. animTick -2 gives two black frames before the animation.
      // loadProgress -1 makes the progress run -1, 9, 19 and so on, so the steps in updateLoading
      // land on 39, 49, 69 and 79.
      case 5:
         try
         {
            loadSheet = new RawImageFile("load", 8, 5);
            loadSheet.close();
         }
         catch(Exception ignored) { }
         animTick = -2;
         phase = 0;
         loadProgress = -1;
         break;

      // Resets every intro timer and flag so the intro animation restarts from its first frame.
      case 0:
         slideTimer = 0;
         artTimer = 0;
         startLabelTimer = 0;
         titleTimer = 0;
         backdropTimer = 0;
         slideOutDone = false;
         slideOutStart = false;
         logoDone = false;
         titleDone = false;
         backdropDone = false;
         app.engine.GameCanvas.playLoopingSound(sndLoop);
         break;

      case 2:
         // The badge image is loaded once; later visits reuse it. The intro loop sound is stopped
         // only on that first load. Failures are ignored and leave the image null.
         if(LogoCanvas.badgeImage == null)
         {
            try
            {
               sndLoop.stop();
               LogoCanvas.badgeImage = Image.createImage("/logo/hotG.png");
            }
            catch(Exception exception) { }
         }
         game.resetCounters();
         break;

      // Reloads the saved settings before the game screen activates slot 0. The menu cache is
      // dropped first.
      case 6:
         menuSheet.clearCache();
         loadSettings(false);
         game.activateSlot(0);
         break;

      case 9:
      case 19:
         game.resetCounters();
         // Picks a random starting level from 1 to unlockLevel once any level is unlocked, and
         // level 1 otherwise. It also sets a fixed balance and gauge for this mode.
         game.level = game.unlockLevel >= 1 ? app.engine.GameCanvas.randomInt(1, game.unlockLevel) : 1;
         game.balance = 100000;
         game.gauge = 50;
         SudokuSolver.dealerIndex = 0;
         game.bonusFlag = false;
         if(game.lastWinIndex == -1)
            game.lastWinIndex = 0;
         game.activateSlot(2);
         break;

      default:
         break;

      case 3:
         game.helpShown = true;
         helpPage = 0;
         break;

      case 7:
         game.resetCounters();
         selection = 0;
         listTop = 0;
         break;

      case 16:
         optionCursor = 0;
         break;

      case 18:
         albumMode = 0;
         albumRow = 0;
         buildAlbum();
         break;

      case 21:
         // The menu cursor is reset only when arriving from the main menu. Returning from a
         // sub-screen keeps the last selection.
         if(prevState == 2)
         {
            selection = 0;
            listTop = 0;
         }
         break;

      case 125:
         LogoCanvas.openBrowser();
         break;
      case 123:
         // Loaded only once. If loading fails, the image stays null and drawMoreGames draws
         // without it.
         if (this.bgImage == null)
         {
            try
            {
               this.bgImage = Image.createImage("/logo/last.png");
            }
            catch (Exception ignored)
            {
            }
         }

      }
   }

   /**
    * Frees what the state being left had loaded. Leaving state 5 drops the loading sheet and asks
    * for a garbage collection.
    */
   private void releaseState()
   {
      switch(prevState)
      {
      case 4:
         soundPic = null;
         break;

      case 5:
         loadSheet.clearCache();
         loadSheet = null;
         System.gc();
         break;

      default:
         break;
      }
   }

   public void setStateDelayed(int newState)
   {
      requestState(newState, true);
   }

   /**
    * Only records the request; nothing changes until setStateNow runs. resetAnimation false makes
    * that switch skip the per-state setup.
    */
   public static void requestState(int newState, boolean resetAnimation)
   {
      initNextState = resetAnimation;
      pendingState = newState;
   }

   /**
    * Draws at y 301 near the portrait bottom edge. Anchor 20 is TOP|LEFT, and in drawRightSoftKey
    * 24 is TOP|RIGHT at x 238.
    */
   public static void drawLeftSoftKey(String text, int color)
   {
      app.engine.GameCanvas.graphics.setColor(color);
      app.engine.GameCanvas.graphics.drawString(text, 2, 301, 20);
   }

   public static void drawRightSoftKey(String text, int color)
   {
      app.engine.GameCanvas.graphics.setColor(color);
      app.engine.GameCanvas.graphics.drawString(text, 238, 301, 24);
   }

   /**
    * A queued layout toggle is applied before drawing starts, so this frame is drawn with the new
    * layout. Every state is then drawn between beginOffscreen and endOffscreen.
    */
   public void paint(Graphics graphics)
   {
      if(pendingLayoutToggle > 0)
      {
         pendingLayoutToggle = 0;
         game.toggleLayout();
      }
      beginOffscreen();
      switch(state)
      {
      default:
         break;

      case 1:
         drawScrollCurtain();
         break;

      case 0:
         drawIntro(app.engine.GameCanvas.graphics);
         break;

      case 4:
         drawSoundPrompt(app.engine.GameCanvas.graphics);
         break;

      // Game states run the GameScreen's command, update, paint and pending-state steps in this
      // order each frame.
      case 6:
      case 9:
      case 19:
         game.dispatchCommand();
         game.updateFrame();
         game.paint(app.engine.GameCanvas.graphics);
         game.switchPendingState();
         break;
      case 2:
      case 21:
         drawTitleBackdrop(app.engine.GameCanvas.graphics);
         break;

      case 3:
         drawHelp(app.engine.GameCanvas.graphics);
         break;

      case 8:
         drawAboutText(app.engine.GameCanvas.graphics);
         break;

      case 16:
         drawOptionsMenu(app.engine.GameCanvas.graphics);
         break;

      // The loading screen draws on the Graphics passed into paint, not on the engine's shared
      // Graphics.
      case 5:
         drawLoadingScreen(graphics);
         break;

      case 17:
         game.handleFanListInput();
         drawTitleBackdrop(app.engine.GameCanvas.graphics);
         drawSlideMenu(app.engine.GameCanvas.graphics, screenHeight() / 2, isLarge ? 100 : 140, (byte)1);
         if(screenState == 2)
            game.render(app.engine.GameCanvas.graphics);
         break;

      case 18:
         drawTitleBackdrop(app.engine.GameCanvas.graphics);
         drawShopMenu(app.engine.GameCanvas.graphics);
         break;

      case 20:
         drawStartRotateHint(app.engine.GameCanvas.graphics);
         break;

      case 123:
         drawMoreGames(graphics);
         break;

      case 124:
         drawExitConfirm(graphics);
         break;

      case 126:
         drawRotateHint(app.engine.GameCanvas.graphics, 124);
         break;

      case 127:
         drawRotateBackHint(app.engine.GameCanvas.graphics, 2);
         break;
      }
      endOffscreen();
   }

   /**
    * Saved-screenshot album. Mode 0 lists screenshots a page at a time (3 rows in landscape, 5 in
    * portrait). Mode 1 shows one screenshot's fan list (5 or 8 rows per page). The digits image
    * holds 11 equal cells. Content is drawn only after the slide panel is fully open.
    */
   public void drawShopMenu(Graphics graphics)
   {
      Image keys = menuSheet.getImage(17);
      Image digits = faceplateSheet.getImage(15);
      Image frame = menuSheet.getImage(29);
      int digitWidth = digits.getWidth() / 11;
      int digitHeight = digits.getHeight();
      drawSlideMenu(graphics, screenHeight() / 2, isLarge ? 100 : 140, (byte)1);
      if(screenState == 2)
      {
         drawClippedImage(frame, 83 + (isLarge ? 41 : 0), 0, 0, 238, 101, 17);
         int handY = 55;
         int handX = isLarge ? 0 : 2;
         int scrollBarY = isLarge ? 193 : 273;
         int offsetX = isLarge ? 61 : 20;
         int keyY = isLarge ? 225 : 305;
         int backX = isLarge ? 288 : 208;
         int deleteX = isLarge ? 260 : 180;
         int handOffsetX = isLarge ? 25 : 0;
         switch(albumMode)
         {
         case 1:
            drawClippedImage(frame, 107 + offsetX, 22, 0, 17, 101, 17);
            // Scores of tripled screenshots are shown at three times the stored total.
            int score = isTripled ? fanTotal * 3 : fanTotal;
            game.drawNumber(digits, score, 107 - 4 * digitWidth + offsetX, 24, digitWidth, digitHeight, digitWidth);
            // Page count by ceiling division: 9 fans in portrait give (9-1)/8 + 1 = 2 pages.
            game.drawScrollBar(graphics, 23, scrollBarY, (fanIdCount - 1) / (isLarge ? 5 : 8) + 1);
            drawSavedHand(albumSlots[albumRow], handX + handOffsetX, handY);
            int textColor = 14807686;
            int outlineColor = 2502912;
            int rowY = 0;
            // Walks one page of fanIds. Negative ids leave no gap because rowY grows only for
            // drawn rows.
            for(int index = fanPage * (isLarge ? 5 : 8); index < (fanPage + 1) * (isLarge ? 5 : 8); index++)
            {
               if(fanIds[index] >= 0)
               {
                  int itemId = fanIds[index];
                  if(blessing >= 0 || heavenlyReady > 0)
                  {
                     // With a blessing or the heavenly flag set, the first row shows that special
                     // hand. A blessing takes its name from text line blessing*4 and scores 168,
                     // 158 or 108; the flag alone shows a fixed label worth 32.
                     if(index == 0)
                     {
                        boolean hasBlessing = blessing >= 0;
                        GameScreen.drawOutlinedText(graphics, hasBlessing ? game.textTable.getLine(blessing * 4) : "\u5929\u542c", 8 + offsetX, 90, 20, textColor, outlineColor);
                        int points = 0;
                        if(hasBlessing)
                        {
                           switch(blessing)
                           {
                           case 0:
                              points = 168;
                              break;

                           case 1:
                              points = 158;
                              break;

                           case 2:
                              points = 108;
                              break;
                           }
                        } else
                        {
                           points = 32;
                        }
                        GameScreen.drawOutlinedText(graphics, (new StringBuffer()).append("").append(points).toString(), 140 + offsetX, 90, 24, textColor, outlineColor);
                     } else
                     {
                        int lineIndex = itemId + 3 - 1;
                        GameScreen.drawOutlinedText(graphics, game.textTable.getLine(lineIndex * 4), 8 + offsetX, 90 + rowY, 20, textColor, outlineColor);
                        GameScreen.drawOutlinedText(graphics, (new StringBuffer()).append("").append(SudokuSolver.fanData[(itemId - 1) * 81]).toString(), 140 + offsetX, 90 + rowY, 24, textColor, outlineColor);
                     }
                  } else
                  {
                     int lineIndex = itemId + 3 - 1;
                     GameScreen.drawOutlinedText(graphics, game.textTable.getLine(lineIndex * 4), 8 + offsetX, 90 + rowY, 20, textColor, outlineColor);
                     GameScreen.drawOutlinedText(graphics, (new StringBuffer()).append("").append(SudokuSolver.fanData[(itemId - 1) * 81]).toString(), 140 + offsetX, 90 + rowY, 24, textColor, outlineColor);
                  }
                  GameScreen.drawOutlinedText(graphics, (new StringBuffer()).append("x").append(isTripled ? 3 : 1).toString(), 160 + offsetX, 90 + rowY, 24, textColor, outlineColor);
                  GameScreen.drawOutlinedText(graphics, "\u756A", 180 + offsetX, 90 + rowY, 24, textColor, outlineColor);
                  rowY += 24;
               }
            }

            drawClippedImage(keys, backX, keyY, 0, 42, 28, 14);
            break;

         case 0:
            game.drawScrollBar(graphics, 23, scrollBarY, albumCount);
            // The spinner marks the selected row within its page: albumRow 6 in portrait is row 1
            // of page 1, drawn at y 80.
            game.paintSpinner(graphics, 74 + offsetX, 30 + albumRow % (isLarge ? 3 : 5) * (isLarge ? 55 : 50));
            int page = albumRow / (isLarge ? 3 : 5);
            // Stops at the page end or at the first -1 slot, so a partly filled last page draws
            // only its used rows.
            for(int row = 0; row < (isLarge ? 3 : 5) && albumSlots[page * (isLarge ? 3 : 5) + row] >= 0; row++)
            {
               boolean tripled = app.engine.GameCanvas.readPacked(116817, albumSlots[page * (isLarge ? 3 : 5) + row]) != 0;
               int value = app.engine.GameCanvas.readPacked(110420, albumSlots[page * (isLarge ? 3 : 5) + row]);
               game.drawNumber(digits, tripled ? value * 3 : value, 30 + offsetX, (31 + row * (isLarge ? 55 : 50)) + 2, digitWidth, digitHeight, digitWidth);
               drawClippedImage(frame, 30 + 4 * digitWidth + offsetX, (31 + row * (isLarge ? 55 : 50)) - 0, 0, 17, 101, 17);
               drawSavedHand(albumSlots[page * (isLarge ? 3 : 5) + row], handX + handOffsetX, handY + row * (isLarge ? 55 : 50));
            }

            if(isLarge)
               drawClippedImage(keys, 288, 2, 0, 56, 28, 14);
            else
               drawClippedImage(keys, 5, keyY, 0, 56, 28, 14);
            drawClippedImage(keys, deleteX, keyY, 0, 98, 56, 14);
            // After a delete, the popup band reports success. Keys below are ignored until
            // drawSlideOut closes it and clears deleteDone.
            if(deleteDone)
               drawSlideOut(graphics, screenHeight() / 2, 15);
            break;
         }
         if(!deleteDone)
            switch(remapKey(app.engine.GameCanvas.frameKey, true))
            {
            // Back key. In the list it closes the panel, and drawSlideMenu then returns to state
            // 21; in detail mode it only goes back to the list.
            case -7: 
               app.engine.GameCanvas.playSoundEffect(sndOk);
               switch(albumMode)
               {
               case 0:
                  screenState = 1;
                  break;

               case 1:
                  albumMode = 0;
                  break;
               }
               break;

            // Deleting is allowed only from the list. albumRow still points at the chosen entry
            // because buildAlbum runs after the slot is read.
            case -6: 
               if(albumMode == 0 && !deleteDone)
               {
                  app.engine.GameCanvas.playSoundEffect(sndBuy);
                  deleteDone = true;
                  deleteScreenshot(albumSlots[albumRow]);
               }
               break;

            // Opens detail mode on page 0 after loading that screenshot's stored fan data.
            case -5: 
            case 53:
               if(albumMode == 0)
               {
                  app.engine.GameCanvas.playSoundEffect(sndOk);
                  albumMode = 1;
                  fanPage = 0;
                  loadScreenshot(albumSlots[albumRow]);
               }
               break;

            case -2: 
            case 56:
               app.engine.GameCanvas.playSoundEffect(sndNav);
               switch(albumMode)
               {
               case 0:
                  albumRow = app.engine.GameCanvas.wrapNext(albumRow, albumCount, true);
                  break;

               case 1:
                  // Moves to the next detail page only if at least one fan id lies beyond the
                  // current page.
                  if((fanPage + 1) * (isLarge ? 5 : 8) < fanIdCount)
                  {
                     app.engine.GameCanvas.playSoundEffect(sndNav);
                     fanPage++;
                  }
                  break;
               }
               break;

            case -1: 
            case 50:
               app.engine.GameCanvas.playSoundEffect(sndNav);
               switch(albumMode)
               {
               case 0:
                  albumRow = app.engine.GameCanvas.wrapPrev(albumRow, albumCount, true);
                  break;

               case 1:
                  if(fanPage > 0)
                  {
                     app.engine.GameCanvas.playSoundEffect(sndNav);
                     fanPage--;
                  }
                  break;
               }
               break;
            }
      }
   }

   /**
    * Loads one screenshot's fields into the detail-mode members. fanIds are read from 20
    * consecutive packed fields at id*20.
    */
   public void loadScreenshot(int id)
   {
      isTripled = app.engine.GameCanvas.readPacked(116817, id) != 0;
      fanTotal = app.engine.GameCanvas.readPacked(110420, id);
      fanIdCount = app.engine.GameCanvas.readPacked(246420, id);
      blessing = (byte)app.engine.GameCanvas.readPacked(108817, id);
      heavenlyReady = (byte)app.engine.GameCanvas.readPacked(252817, id);
      for(int i = 0; i < 20; i++)
         fanIds[i] = app.engine.GameCanvas.readPacked(118420, id * 20 + i);

   }

   /**
    * Scans all 100 record slots and packs the indices marked greater than zero to the front. For
    * example, marks in slots 3 and 7 give {3, 7, -1, ...} and albumCount 2.
    */
   public void buildAlbum()
   {
      for(int i = 0; i < 100; i++)
         albumSlots[i] = -1;

      albumCount = 0;
      for(int i = 0; i < 100; i++)
         if(app.engine.GameCanvas.readPacked(107217, i) > 0)
         {
            albumSlots[albumCount] = i;
            albumCount++;
         }

   }

   /**
    * Clears the slot's marker, saves, and rebuilds the list. albumRow is clamped to the new last
    * entry and set to 0 when the album is empty.
    */
   public void deleteScreenshot(int id)
   {
      app.engine.GameCanvas.writePacked(0, 107217, id);
      app.engine.GameCanvas.saveRecords();
      buildAlbum();
      if(albumRow > albumCount - 1)
         albumRow = albumCount - 1;
      if(albumCount == 0)
         albumRow = 0;
   }

   /**
    * Reads a saved hand's layout byte, five melds, four hand values (each built from two packed
    * fields) and 14 tiles. Layout 1 draws the five melds, three tile widths apart. Any other
    * layout draws the 14 tiles in a row after passing the hand to listHand.
    */
   public void drawSavedHand(int slot, int x, int y)
   {
      byte layout = (byte)app.engine.GameCanvas.readPacked(17, slot);
      int[] melds = new int[5];
      for(int i = 0; i < 5; i++)
         melds[i] = app.engine.GameCanvas.readPacked(1620, slot * 5 + i);

      long[] hand = new long[4];
      for(int i = 0; i < 4; i++)
         hand[i] = app.engine.GameCanvas.readPacked(33620, i * 2 + slot * 8) | app.engine.GameCanvas.readPacked(33620, i * 2 + 1 + slot * 8) << 32;

      byte[] tiles = new byte[14];
      for(int i = 0; i < 14; i++)
         tiles[i] = (byte)app.engine.GameCanvas.readPacked(84817, slot * 14 + i);

      // Frame images are selected per layout (3 for landscape, 2 for portrait) before tiles are
      // drawn.
      game.loadFrameImages(isLarge ? (byte)3 : (byte)2);
      if(layout == 1)
      {
         SudokuSolver.drawMeld(melds[0], x + 4 * (3 * SudokuSolver.tileWidth), y, true);
         for(int i = 3; i >= 0; i--)
            SudokuSolver.drawMeld(melds[i + 1], x + i * (3 * SudokuSolver.tileWidth), y, true);

      } else
      {
         SudokuSolver.listHand(hand);
         for(int i = 0; i < 14; i++)
            SudokuSolver.drawTile(tiles[i], x + i * SudokuSolver.tileWidth, y);

      }
   }

   public void drawAboutText(Graphics graphics)
   {
      // The back key is read before drawing, so the panel starts closing on the same frame.
      switch(remapKey(app.engine.GameCanvas.frameKey, true))
      {
      case -7:
         screenState = 1;
         app.engine.GameCanvas.playSoundEffect(sndOk);
         break;

      default:
         break;
      }
      drawTitleBackdrop(graphics);
      int bannerHeight = menuSheet.getImage(20).getHeight();
      drawSlideMenu(graphics, screenHeight() / 2, screenHeight() / 2 - bannerHeight, (byte)1);
      graphics.setColor(11394815);
      if(screenState == 2)
      {
         int offsetY = 0;
         int lines = isLarge ? aboutTextLandscape.lineCount : aboutText.lineCount;
         // Lines are drawn 20 pixels apart from y 30, using the landscape or portrait text to
         // match the layout.
         for(int line = 0; line < lines; line++)
         {
            graphics.drawString(isLarge ? aboutTextLandscape.getLine(line) : aboutText.getLine(line), 10, 30 + offsetY, 20);
            offsetY += 20;
         }

         drawClippedImage(menuSheet.getImage(17), isLarge ? 277 : 197, isLarge ? 225 : 305, 0, 42, 28, 14);
      }
   }

   /**
    * Options screen with six rows. Row r's normal label is the 15-pixel strip at 15*(2r+1) of menu
    * image 13 and its highlighted label is the strip just above. Side arrows are drawn for every
    * highlighted row except the reset row 5.
    */
   public void drawOptionsMenu(Graphics graphics)
   {
      drawTitleBackdrop(graphics);
      drawSlideMenu(graphics, screenHeight() / 2, 70, (byte)2);
      if(screenState == 2)
      {
         int offsetX = isLarge ? 41 : 0;
         int offsetY = isLarge ? -35 : 0;
         graphics.setColor(14807686);
         Image labels = menuSheet.getImage(13);
         int labelWidth = labels.getWidth();
         for(int row = 0; row < 6; row++)
         {
            drawClippedImage(labels, 34 + offsetX, 95 + 21 * row + offsetY, 0, 15 * (row * 2 + 1), labelWidth, 15);
            if(optionCursor == row)
            {
               drawClippedImage(labels, 34 + offsetX, 95 + 21 * row + offsetY, 0, 15 * (row * 2 + 0), labelWidth, 15);
               if(optionCursor != 5)
               {
                  graphics.fillTriangle(108 + leftArrowDx + offsetX, 97 + 21 * row + offsetY, 108 - arrowSize + leftArrowDx + offsetX,
                        97 + arrowSize + 21 * row + offsetY, 108 + leftArrowDx + offsetX, 97 + arrowSize * 2 + 21 * row + offsetY);
                  graphics.fillTriangle(174 + rightArrowDx + offsetX, 97 + 21 * row + offsetY, 174 + arrowSize + rightArrowDx + offsetX,
                        97 + arrowSize + 21 * row + offsetY, 174 + rightArrowDx + offsetX, 97 + arrowSize * 2 + 21 * row + offsetY);
               }
            }
         }

         int musicFrame;
         // Volume steps of 27, capped at 80, give the levels 0, 27, 54 and 80, which pick frames
         // 14, 15, 16 and 17.
         if(app.engine.GameCanvas.musicVolume == 80)
            musicFrame = 17;
         else
         if(app.engine.GameCanvas.musicVolume >= 50)
            musicFrame = 16;
         else
         if(app.engine.GameCanvas.musicVolume >= 24)
            musicFrame = 15;
         else
            musicFrame = 14;
         // The value image is half the label width. A highlighted row uses the left half and other
         // rows the right half.
         drawClippedImage(labels, 128 + offsetX, 95 + offsetY, optionCursor == 0 ? 0 : labelWidth / 2, 15 * musicFrame, labelWidth / 2, 15);
         int soundFrame;
         if(app.engine.GameCanvas.soundVolume == 80)
            soundFrame = 17;
         else
         if(app.engine.GameCanvas.soundVolume >= 50)
            soundFrame = 16;
         else
         if(app.engine.GameCanvas.soundVolume >= 24)
            soundFrame = 15;
         else
            soundFrame = 14;
         drawClippedImage(labels, 128 + offsetX, 116 + offsetY, optionCursor == 1 ? 0 : labelWidth / 2, 15 * soundFrame, labelWidth / 2, 15);
         // Previews the current tile skin as its 20-pixel strip from mj image 3.
         drawClippedImage(mjSheet.getImage(3), 135 + offsetX, 158 + offsetY - 2, 0, 20 * game.tileSkin, 13, 20);
         if(cheatsEnabled)
            drawClippedImage(labels, 113 + offsetX, 179 + offsetY, optionCursor == 4 ? 0 : labelWidth / 2, 180, labelWidth / 2, 15);
         else
            drawClippedImage(labels, 113 + offsetX, 179 + offsetY, optionCursor == 4 ? 0 : labelWidth / 2, 195, labelWidth / 2, 15);
         if(isLarge)
            drawClippedImage(labels, 128 + offsetX, 137 + offsetY, optionCursor == 2 ? 0 : labelWidth / 2, 270, labelWidth / 2, 15);
         else
            drawClippedImage(labels, 128 + offsetX, 137 + offsetY, optionCursor == 2 ? 0 : labelWidth / 2, 285, labelWidth / 2, 15);
         int backX = isLarge ? 288 : 208;
         drawClippedImage(menuSheet.getImage(17), backX, 209 + offsetY, 0, 42, 28, 14);
         // Returns early while the locked message is shown, so no key is handled until its popup
         // closes.
         if(showCheatsLocked)
         {
            drawSlideOut(graphics, screenHeight() / 2, 15);
            if(slideState == 2)
            {
               graphics.setColor(16777215);
               graphics.drawString("\u96c0\u795e\u4e4b\u65c5\u901a\u5173\u540e\u5f00\u542f\uff01", screenWidth() / 2, screenHeight() / 2 - 9, 17);
               tickMessage();
            }
            return;
         }
         // The reset question does not return early; the key handlers below check confirmReset
         // themselves.
         if(confirmReset)
         {
            int centerY = screenHeight() / 2;
            int boxHeight = 36;
            drawSlideOut(graphics, centerY, boxHeight);
            if(slideState == 2)
            {
               graphics.setColor(16777215);
               graphics.drawString("\u96c0\u795e\u4e4b\u65c5\u8fdb\u5ea6\u5c06\u6e05\u7a7a\uff0c", screenWidth() / 2, centerY - boxHeight, 17);
               graphics.drawString("\u662f\u5426\u7ee7\u7eed\uff1f", screenWidth() / 2, centerY - boxHeight / 2, 17);
               graphics.drawString("\u5426", screenWidth() / 2, centerY, 17);
               graphics.drawString("\u662f", screenWidth() / 2, centerY + boxHeight / 2, 17);
               game.drawArrowMarker(graphics, screenWidth() / 2 - 18, centerY + 5 + boxHeight / 2 * confirmChoice);
            }
         }
         if(showHint)
         {
            int centerY = screenHeight() / 2;
            drawSlideOut(graphics, centerY, 25);
            if(slideState == 2)
            {
               graphics.setColor(16777215);
               graphics.drawString("\u66f4\u591a\u6750\u8d28\u8bf7\u5728\u96c0\u795e", screenWidth() / 2, centerY - 20, 17);
               graphics.drawString("\u4e4b\u65c5\u7684\u5546\u5e97\u8d2d\u4e70\uff01", screenWidth() / 2, centerY - 20 + 18 + 2, 17);
               tickMessage();
            }
            return;
         }
         switch(remapKey(app.engine.GameCanvas.frameKey, true))
         {
         case -7:
            if(confirmReset)
               return;
            screenState = 1;
            app.engine.GameCanvas.playSoundEffect(sndOk);
            break;

         // On the reset row this opens the question. Pressing again once the popup is fully open
         // starts closing it, and drawSlideOut applies the choice as it closes.
         case -6:
         case -5:
         case 53:
            if(optionCursor == 5 && !confirmReset)
               confirmReset = true;
            if(confirmReset && slideState == 2)
               slideState = 1;
            app.engine.GameCanvas.playSoundEffect(sndOk);
            break;

         case -4:
         case 54:
            if(confirmReset)
               return;
            switch(optionCursor)
            {
            case 0:
               enableMusicIcons();
               // Raising from 54 gives 81, which is clamped to 80 and turns music fully on through
               // setMusic. The first step from 0 also goes through enableMusicIcons.
               if(app.engine.GameCanvas.musicVolume < 80)
               {
                  app.engine.GameCanvas.musicVolume += 27;
                  if(app.engine.GameCanvas.musicVolume > 80)
                  {
                     app.engine.GameCanvas.musicVolume = 80;
                     setMusic(true);
                  }
                  app.engine.GameCanvas.playSoundEffect(sndOk);
               }
               break;

            case 1:
               enableSoundIcons();
               if(app.engine.GameCanvas.soundVolume < 80)
               {
                  app.engine.GameCanvas.soundVolume += 27;
                  if(app.engine.GameCanvas.soundVolume > 80)
                  {
                     app.engine.GameCanvas.soundVolume = 80;
                     setSound(true);
                  }
                  app.engine.GameCanvas.playSoundEffect(sndDrop);
               }
               break;

            case 2:
               // The layout switch is queued for the next paint. In portrait the menu scroll moves
               // up by 2 and is clamped at 0; in landscape it is always reset to 0.
               pendingLayoutToggle++;
               listTop += isLarge ? 0 : -2;
               if(listTop >= 0 && !isLarge)
                  break;
               listTop = 0;
               break;

            case 3:
               app.engine.GameCanvas.playSoundEffect(sndNav);
               // ownedSkins is a bit mask of six skins. A mask of only bit 0 means no other skin
               // to switch to, so a hint popup opens.
               if(game.ownedSkins == 1)
               {
                  showHint = true;
                  break;
               }
               // step forward to the next owned skin
               for(int step = 1; step < 6; step++)
               {
                  // Finds the next owned skin, wrapping after skin 5. With skin 4 and owned mask
                  // 3, step 1 tries 5 (not owned) and step 2 wraps to 0, which is owned.
                  int skin = game.tileSkin + step;
                  if(skin > 5)
                     skin -= 6;
                  if((game.ownedSkins >> skin & 1) > 0)
                  {
                     game.tileSkin = skin;
                     saveSkin();
                     break;
                  }
               }
               break;

            case 4:
               // Without bigWin the locked popup opens. Because that popup returns early above,
               // toggleCheats is reached only when bigWin is set.
               if(!GameScreen.bigWin && !showCheatsLocked)
               {
                  showCheatsLocked = true;
                  app.engine.GameCanvas.playSoundEffect(sndBuy);
                  break;
               }
               toggleCheats();
               app.engine.GameCanvas.playSoundEffect(sndNav);
               break;

            default:
               break;
            }
            // Nudges the right arrow outward for feedback; the no-key branch puts it back.
            rightArrowDx = 3;
            break;

         case -3:
         case 52:
            if(confirmReset)
               return;
            switch(optionCursor)
            {
            case 0:
               if(app.engine.GameCanvas.musicVolume > 0)
               {
                  // Lowering from 26 gives -1, which is clamped to 0 and turns music off through
                  // setMusic.
                  app.engine.GameCanvas.musicVolume -= 27;
                  if(app.engine.GameCanvas.musicVolume < 0)
                  {
                     app.engine.GameCanvas.musicVolume = 0;
                     setMusic(false);
                  }
                  app.engine.GameCanvas.playSoundEffect(sndOk);
               }
               break;

            case 1:
               if(app.engine.GameCanvas.soundVolume > 0)
               {
                  app.engine.GameCanvas.soundVolume -= 27;
                  if(app.engine.GameCanvas.soundVolume < 0)
                  {
                     app.engine.GameCanvas.soundVolume = 0;
                     setSound(false);
                  }
                  app.engine.GameCanvas.playSoundEffect(sndDrop);
               }
               break;

            case 2:
               pendingLayoutToggle++;
               listTop += isLarge ? 0 : -2;
               if(listTop >= 0 && !isLarge)
                  break;
               listTop = 0;
               break;

            case 3:
               app.engine.GameCanvas.playSoundEffect(sndNav);
               if(game.ownedSkins == 1)
               {
                  showHint = true;
                  break;
               }
               // step back to the previous owned skin
               for(int step = 1; step < 6; step++)
               {
                  int skin = game.tileSkin - step;
                  if(skin < 0)
                     skin += 6;
                  if((game.ownedSkins >> skin & 1) > 0)
                  {
                     game.tileSkin = skin;
                     saveSkin();
                     break;
                  }
               }
               break;

            case 4:
               if(!GameScreen.bigWin && !showCheatsLocked)
               {
                  showCheatsLocked = true;
                  app.engine.GameCanvas.playSoundEffect(sndBuy);
                  break;
               }
               toggleCheats();
               app.engine.GameCanvas.playSoundEffect(sndNav);
               break;

            default:
               break;
            }
            leftArrowDx = -3;
            break;

         case -2:
         case 56:
            app.engine.GameCanvas.playSoundEffect(sndNav);
            if(confirmReset)
            {
               // While the reset question is open, up and down flip the choice between 0 and 1
               // instead of moving the cursor.
               confirmChoice = app.engine.GameCanvas.wrapNext(confirmChoice, 2, true);
               return;
            }
            optionCursor = app.engine.GameCanvas.wrapNext(optionCursor, 6, true);
            break;

         case -1:
         case 50:
            app.engine.GameCanvas.playSoundEffect(sndNav);
            if(confirmReset)
            {
               confirmChoice = app.engine.GameCanvas.wrapNext(confirmChoice, 2, true);
               return;
            }
            optionCursor = app.engine.GameCanvas.wrapPrev(optionCursor, 6, true);
            break;

         // The key value the code treats as no key pressed this frame; the arrows return to rest.
         case 268435455:
            for(int i = 0; i < 3; i++)
            {
               leftArrowDx = 0;
               rightArrowDx = 0;
            }
            break;

         default:
            break;
         }
      }
   }

   /**
    * Fills the logical screen with a solid colour and anchors two menu images to its bottom-right
    * corner.
    */
   public void drawMenuBackground(Graphics graphics)
   {
      Image corner = menuSheet.getImage(11);
      graphics.setColor(8792);
      graphics.fillRect(0, 0, screenWidth(), screenHeight());
      graphics.drawImage(corner, screenWidth() - corner.getWidth(), screenHeight() - corner.getHeight(), 20);
      Image overlay = menuSheet.getImage(3);
      graphics.drawImage(overlay, screenWidth() - overlay.getWidth(), screenHeight() - overlay.getHeight(), 20);
   }

   /**
    * Staged intro. Each stage's timer advances one step per frame and changes picture every 3
    * frames; the next stage starts when its done flag is set. The order is backdrop, title
    * letters, start label, then the art, which keeps animating until a key starts it sliding away.
    */
   private void drawIntro(Graphics graphics)
   {
      drawMenuBackground(graphics);
      switch(backdropTimer / 3)
      {
      case 0:
      case 1:
         graphics.drawImage(menuSheet.getImage(22), 35 + (isLarge ? 41 : 0), 23, 20);
         break;

      case 2:
         graphics.drawImage(menuSheet.getImage(23), 0 + (isLarge ? 41 : 0), 0, 20);
         break;

      default:
         break;
      }
      if(backdropTimer / 3 < 2)
         backdropTimer++;
      else
         backdropDone = true;
      if(backdropDone)
      {
         // Even title steps show the left half of the next letter's 38-pixel cell and odd steps
         // the right half. Completed letters, step/2 of them, are redrawn from cells 2 onward.
         switch(titleTimer / 3)
         {
         case 0:
         case 2:
         case 4:
         case 6:
            drawClippedImage(menuSheet.getImage(12), 73 + 26 * (titleTimer / 3 / 2) + (isLarge ? 41 : 0), 96, 0, 0, 19, 27);
            break;

         case 1:
         case 3:
         case 5:
         case 7:
            drawClippedImage(menuSheet.getImage(12), 73 + 26 * (titleTimer / 3 / 2) + (isLarge ? 41 : 0), 96, 19, 0, 19, 27);
            break;

         default:
            break;
         }
         if(titleTimer >= 6)
         {
            for(int letter = 0; letter < titleTimer / 3 / 2; letter++)
               drawClippedImage(menuSheet.getImage(12), 73 + 26 * letter + (isLarge ? 41 : 0), 96, 19 * (2 + letter), 0, 19, 27);

         }
         if(titleTimer / 3 < 11)
            titleTimer++;
         else
            titleDone = true;
      }
      if(titleDone)
      {
         drawClippedImage(menuSheet.getImage(18), 99 + (isLarge ? 41 : 0), 149, 0, 20 * (startLabelTimer / 3 % 2), 42, 20);
         if(startLabelTimer / 3 < 6)
            startLabelTimer++;
         else
            logoDone = true;
      }
      int shiftY = isLarge ? -35 : 0;
      if(logoDone)
      {
         switch(artTimer / 3)
         {
         case 0:
            graphics.drawImage(menuSheet.getImage(7), 112 + (isLarge ? 41 : 0), 132, 20);
            break;

         case 1:
            graphics.drawImage(menuSheet.getImage(28), 86 + (isLarge ? 41 : 0), 140, 20);
            graphics.drawImage(menuSheet.getImage(6), 101 + (isLarge ? 41 : 0), 145, 20);
            break;

         case 2:
            graphics.drawImage(menuSheet.getImage(27), 63 + (isLarge ? 41 : 0), 153 + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(16), 146 + (isLarge ? 41 : 0), 126, 20);
            graphics.drawImage(menuSheet.getImage(5), 91 + (isLarge ? 41 : 0), 159 + shiftY, 20);
            break;

         case 3:
            graphics.drawImage(menuSheet.getImage(26), 41 + (isLarge ? 41 : 0), 166 + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(15), 148 + (isLarge ? 41 : 0), 134 + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(5), 91 + (isLarge ? 41 : 0), 159 + shiftY, 20);
            break;

         case 4:
            graphics.drawImage(menuSheet.getImage(14), 150 + (isLarge ? 41 : 0), 142 + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(26), 41 + (isLarge ? 41 : 0), 166 + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(5), 91 + (isLarge ? 41 : 0), 159 + shiftY, 20);
            break;

         default:
            break;
         }
         int wobble = artTimer / 3;
         // After art step 4 the three pieces bob using wheelOffsets, selected by step modulo 4.
         if(artTimer / 3 > 4 && !slideOutStart)
         {
            graphics.drawImage(menuSheet.getImage(14), 150 + (isLarge ? 41 : 0), 142 + wheelOffsets[wobble % 4][2] + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(26), 41 + (isLarge ? 41 : 0), 166 + wheelOffsets[wobble % 4][1] + shiftY, 20);
            graphics.drawImage(menuSheet.getImage(5), 91 + (isLarge ? 41 : 0), 159 + wheelOffsets[wobble % 4][0] + shiftY, 20);
         }
         artTimer++;
         Image sparkle = menuSheet.getImage(19);
         for(int i = 0; i < 3; i++)
            drawClippedImage(sparkle, wheelPos[i][0] + (isLarge ? 41 : 0), wheelPos[i][1], (i + artTimer) % 4 * (sparkle.getWidth() / 4), 0,
                  sparkle.getWidth() / 4, 100);

      }
      // Once a key is pressed, the three pieces move 12 pixels per frame in separate directions.
      // After 21 frames the main menu is requested.
      if(slideOutStart)
      {
         graphics.drawImage(menuSheet.getImage(5), 91 + (isLarge ? 41 : 0), 159 + 12 * slideTimer + shiftY, 20);
         graphics.drawImage(menuSheet.getImage(26), 41 - 12 * slideTimer + (isLarge ? 41 : 0), 166 + shiftY, 20);
         graphics.drawImage(menuSheet.getImage(14), 150 + 12 * slideTimer + (isLarge ? 41 : 0), 142 + shiftY, 20);
         slideTimer++;
         if(slideTimer > 20)
         {
            setStateDelayed(2);
            return;
         }
      }
      switch(state)
      {
      case 0:
         // A key press after art step 6 starts the slide-out. Before that, only the right soft key
         // skips straight to the main menu.
         if(artTimer / 3 > 6)
         {
            if(app.engine.GameCanvas.frameKey != 268435455)
            {
               logoDone = false;
               slideOutStart = true;
               slideOutDone = true;
            }
            break;
         }
         if(app.engine.GameCanvas.frameKey == -7)
            setStateDelayed(2);
         break;

      default:
         break;
      }
      animTick++;
      animTick %= 2;
      // phase runs 0 to 7, so the start prompt shows on 4 of every 8 frames until the slide-out
      // begins.
      if(phase < 4 && artTimer / 3 > 6 && !slideOutDone)
      {
         Image prompt = menuSheet.getImage(0);
         if(isLarge)
            graphics.drawImage(prompt, 83 + (isLarge ? 41 : 0), 125, 20);
         else
            graphics.drawImage(prompt, 83, 267, 20);
      }
      phase++;
      phase &= 7;
   }

   /**
    * Alternates between the two 19-pixel frames of menu image 4 on every call. In landscape it
    * sits at the top right, in portrait at the bottom-right corner.
    */
   public void drawBlinkingKey()
   {
      counter++;
      int x = 260;
      int y = 2;
      if(isLarge)
         drawClippedImage(menuSheet.getImage(4), x, y, 0, 19 * (counter % 2), 43, 19);
      else
         drawClippedImage(menuSheet.getImage(4), screenWidth() - 43, screenHeight() - 19, 0, 19 * (counter % 2), 43, 19);
   }

   /**
    * Shows the help pages: 7 lines per page in landscape and 15 in portrait, 18 pixels apart. The
    * text is also drawn outside state 3 when the game's own menu is open, but only state 3 draws
    * the backdrop and reads keys.
    */
   public void drawHelp(Graphics graphics)
   {
      int bannerHeight = menuSheet.getImage(20).getHeight();
      if(state == 3)
      {
         drawTitleBackdrop(graphics);
         drawSlideMenu(graphics, screenHeight() / 2, screenHeight() / 2 - bannerHeight, (byte)1);
      }
      if(screenState == 2 || game.menuState == 2)
      {
         game.drawScrollBar(graphics, 24, isLarge ? 191 : 273, isLarge ? helpPagesLandscape : helpPages);
         int lineY = 30;
         graphics.setColor(11394815);
         if(isLarge)
         {
            // Starts at the first line of the current page and stops early on a short last page.
            int line = helpPage * 7;
            for(int row = 0; row < 7 && line < helpLinesLandscape; row++, line++)
            {
               graphics.drawString(helpTextLandscape.getLine(line), 6, lineY, 20);
               lineY += 18;
            }

         } else
         {
            int line = helpPage * 15;
            for(int row = 0; row < 15 && line < helpLines; row++, line++)
            {
               graphics.drawString(helpText.getLine(line), 6, lineY, 20);
               lineY += 18;
            }

         }
         drawClippedImage(menuSheet.getImage(17), isLarge ? 277 : 197, isLarge ? 225 : 305, 0, 42, 28, 14);
      }
      if(state == 3 && (screenState == 2 || game.menuState == 2))
      {
         switch(remapKey(app.engine.GameCanvas.frameKey, true))
         {
         case -7:
            // Back closes the panel only when it was opened here. The game menu's help is left to
            // that menu.
            if(screenState == 2)
            {
               screenState = 1;
               game.helpShown = false;
            }
            app.engine.GameCanvas.playSoundEffect(sndOk);
            break;

         case -2:
         case 56:
            app.engine.GameCanvas.playSoundEffect(sndNav);
            helpPage = app.engine.GameCanvas.wrapNext(helpPage, isLarge ? helpPagesLandscape : helpPages, false);
            break;

         case -1:
         case 50:
            app.engine.GameCanvas.playSoundEffect(sndNav);
            helpPage = app.engine.GameCanvas.wrapPrev(helpPage, isLarge ? helpPagesLandscape : helpPages, false);
            break;

         default:
            break;
         }
      }
   }

   /**
    * Shared by the main menu (2) and the play menu (21). Menu image 24 holds 13-pixel label
    * strips, normal at x 0 and highlighted at x 69; the play menu's labels start six strips down.
    * Only 3 or 5 rows show, starting at listTop.
    */
   private void drawTitleBackdrop(Graphics graphics)
   {
      drawMenuBackground(graphics);
      graphics.drawImage(menuSheet.getImage(23), 0 + (isLarge ? 41 : 0), 0, 20);
      for(int letter = 0; letter < 5; letter++)
         drawClippedImage(menuSheet.getImage(12), 73 + 26 * letter + (isLarge ? 41 : 0), 96, 19 * (2 + letter), 0, 19, 27);

      Image cursor = menuSheet.getImage(1);
      int cursorWidth = cursor.getWidth();
      int cursorHeight = cursor.getHeight() / 2;
      // A press sets animTick to 1, and each later frame advances it here. The choice fires on the
      // first frame with no key once animTick is above 1, after the pressed cursor frame has been
      // shown.
      if(animTick > 0)
         animTick++;
      int itemX = isLarge ? 128 : 89;
      int cursorX = isLarge ? 118 : 78;
      if(state == 2)
      {
         for(int row = 0; row < (isLarge ? 3 : 5); row++)
         {
            drawClippedImage(menuSheet.getImage(24), itemX, 149 + 23 * row, 0, 13 * (listTop + row), 69, 13);
            if(row + listTop == selection)
            {
               drawClippedImage(cursor, cursorX, 143 + 23 * row, 0, cursorHeight * (animTick == 0 ? 0 : 1), cursorWidth, cursorHeight);
               drawClippedImage(menuSheet.getImage(24), itemX, 149 + 23 * row, 69, 13 * (listTop + row), 69, 13);
            }
         }

         // The badge follows item 2 and is drawn only while that row is on screen.
         if(isLarge ? listTop <= 2 : listTop <= 1)
            LogoCanvas.drawBadge(itemX + 70, 149 + 23 * (2 - listTop));
      } else
      if(state == 21)
      {
         for(int row = 0; row < (isLarge ? 3 : 5); row++)
         {
            drawClippedImage(menuSheet.getImage(24), itemX, 149 + 23 * row, 0, 13 * (listTop + row + 6), 69, 13);
            if(row + listTop == selection)
            {
               drawClippedImage(cursor, cursorX, 143 + 23 * row, 0, cursorHeight * (animTick == 0 ? 0 : 1), cursorWidth, cursorHeight);
               drawClippedImage(menuSheet.getImage(24), itemX, 149 + 23 * row, 69, 13 * (listTop + row + 6), 69, 13);
            }
         }

      }
      int arrowGap = isLarge ? 79 : 125;
      graphics.drawImage(menuSheet.getImage(2), 118 + (isLarge ? 41 : 0), 136 + upArrowDy, 20);
      app.engine.GameCanvas.drawFlippedVertically(menuSheet.getImage(2), 118 + (isLarge ? 41 : 0), 136 + arrowGap + downArrowDy, 20);
      if(popupShown)
         drawSlideOut(graphics, screenHeight() / 2, 20);
      if(state != 2 && state != 21)
         return;
      int chosen = -1;
      switch(remapKey(app.engine.GameCanvas.frameKey, false))
      {
      case -6:
      case -5:
      case 53:
         app.engine.GameCanvas.playSoundEffect(sndOk);
         animTick++;
         break;

      case -2:
      case 56:
         app.engine.GameCanvas.playSoundEffect(sndNav);
         downArrowDy = 3;
         if(state == 2)
            selection = app.engine.GameCanvas.wrapNext(selection, 6, false);
         else
            selection = app.engine.GameCanvas.wrapNext(selection, 6, false);
         // Scrolls the window down when the selection moves past its last visible row.
         if(selection >= listTop + (isLarge ? 3 : 5))
            listTop++;
         break;

      case -1:
      case 50:
         app.engine.GameCanvas.playSoundEffect(sndNav);
         upArrowDy = -3;
         if(state == 2)
         {
            selection = app.engine.GameCanvas.wrapPrev(selection, 6, false);
            if(listTop > 0 && selection < listTop)
               listTop--;
            break;
         }
         selection = app.engine.GameCanvas.wrapPrev(selection, 6, false);
         if(listTop > 0 && selection < listTop)
            listTop--;
         break;

      case 268435455:
         downArrowDy = 0;
         upArrowDy = 0;
         // the selection fires once the press animation has run
         if(animTick > 1)
         {
            chosen = selection;
            animTick = 0;
         }
         break;

      default:
         break;
      }
      if(state == 2)
      {
         switch(chosen)
         {
         case 0:
            setStateDelayed(21);
            break;

         case 1:
            setStateDelayed(16);
            break;

         case 2:
            LogoCanvas.openBrowser();
            break;

         case 3:
            setStateDelayed(3);
            break;

         case 4:
            setStateDelayed(8);
            break;

         case 5:
            // Landscape exit first shows the rotate hint. isLarge is cleared so the confirmation
            // is drawn in portrait; wasLandscape keeps the old value for a cancel.
            wasLandscape = isLarge;
            if(isLarge)
            {
               setStateDelayed(126);
               isLarge = false;
               break;
            }
            setStateDelayed(124);
            break;

         default:
            break;
         }
      } else
      if(state == 21)
      {
         switch(chosen)
         {
         case 0:
            setStateDelayed(19);
            break;

         case 1:
            setStateDelayed(6);
            break;

         case 2:
            setStateDelayed(9);
            break;

         case 3:
            // The album opens only if a saved screenshot exists. Otherwise a popup opens, and
            // drawSlideOut shows its message for state 21.
            buildAlbum();
            if(albumCount > 0)
            {
               setStateDelayed(18);
               break;
            }
            if(!popupShown)
               popupShown = true;
            break;

         case 4:
            setStateDelayed(17);
            break;

         case 5:
            setStateDelayed(2);
            selection = 0;
            listTop = 0;
            break;

         default:
            break;
         }
      }
   }

   /**
    * Turns every 10 in the GameScreen position table into 5. setMusic(false) turns 5 back into 10,
    * and the sound methods do the same with 11 and 6.
    */
   public static void enableMusicIcons()
   {
      for(int row = 0; row < GameScreen.positionTable.length; row++)
      {
         for(int col = 0; col < GameScreen.positionTable[0].length; col++)
            if(GameScreen.positionTable[row][col] == 10)
               GameScreen.positionTable[row][col] -= 5;

      }

   }

   public static void enableSoundIcons()
   {
      for(int row = 0; row < GameScreen.positionTable.length; row++)
      {
         for(int col = 0; col < GameScreen.positionTable[0].length; col++)
            if(GameScreen.positionTable[row][col] == 11)
               GameScreen.positionTable[row][col] -= 5;

      }

   }

   /**
    * Sets music fully on or off and switches the same table entries as enableMusicIcons in either
    * direction.
    */
   public static void setMusic(boolean on)
   {
      if(on)
      {
         app.engine.GameCanvas.musicVolume = 80;
         for(int row = 0; row < GameScreen.positionTable.length; row++)
         {
            for(int col = 0; col < GameScreen.positionTable[0].length; col++)
               if(GameScreen.positionTable[row][col] == 10)
                  GameScreen.positionTable[row][col] -= 5;

         }

      } else
      {
         app.engine.GameCanvas.musicVolume = 0;
         for(int row = 0; row < GameScreen.positionTable.length; row++)
         {
            for(int col = 0; col < GameScreen.positionTable[0].length; col++)
               if(GameScreen.positionTable[row][col] == 5)
                  GameScreen.positionTable[row][col] += 5;

         }

      }
   }

   public static void setSound(boolean on)
   {
      if(on)
      {
         app.engine.GameCanvas.soundVolume = 80;
         for(int row = 0; row < GameScreen.positionTable.length; row++)
         {
            for(int col = 0; col < GameScreen.positionTable[0].length; col++)
               if(GameScreen.positionTable[row][col] == 11)
                  GameScreen.positionTable[row][col] -= 5;

         }

      } else
      {
         app.engine.GameCanvas.soundVolume = 0;
         for(int row = 0; row < GameScreen.positionTable.length; row++)
         {
            for(int col = 0; col < GameScreen.positionTable[0].length; col++)
               if(GameScreen.positionTable[row][col] == 6)
                  GameScreen.positionTable[row][col] += 5;

         }

      }
   }

   /**
    * Same animation as drawRotateHint, but it ends by requesting the configured start state.
    */
   public void drawStartRotateHint(Graphics graphics)
   {
      Image sheet = menuSheet.getImage(25);
      int width = sheet.getWidth();
      int frameHeight = sheet.getHeight() / 5;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      drawClippedImage(sheet, (240 - width) / 2, (320 - frameHeight) / 2, 0, frameHeight * (animTick / 2 > 4 ? 4 : animTick / 2), width, frameHeight);
      graphics.setColor(16777215);
      graphics.drawString("\u8bf7\u65cb\u8f6c\u624b\u673a\u5c4f\u5e55", 120, (320 + frameHeight) / 2, 17);
      animTick++;
      if(animTick / 2 > 6)
      {
         animTick = 0;
         setStateDelayed(Config.startState);
      }
   }

   /**
    * Asks whether to enable sound. The right soft key turns music and sound off and the confirm
    * keys turn both on; either then shows the rotate hint on a first landscape start.
    */
   private void drawSoundPrompt(Graphics graphics)
   {
      app.engine.GameCanvas.clearScreen(0);
      switch(app.engine.GameCanvas.frameKey)
      {
      case -7:
         setMusic(false);
         setSound(false);
         setStateDelayed(consumeRotateHint() ? 20 : Config.startState);
         break;

      case -6:
      case -5:
      case 53:
         setMusic(true);
         setSound(true);
         setStateDelayed(consumeRotateHint() ? 20 : Config.startState);
         break;

      default:
         break;
      }
      // Frame 7 of the loading sheet is kept and the rest of the sheet is dropped. If loading
      // fails, the image stays null and the load is tried again on the next frame.
      if(soundPic == null)
      {
         try
         {
            RawImageFile sheet = new RawImageFile("load", 8, 0);
            sheet.close();
            soundPic = sheet.getImage(7);
            sheet.clearCache();
            sheet = null;
            System.gc();
         }
         catch(Exception e)
         {
            Log.log((new StringBuffer()).append("err @ create sound pic : ").append(e.getMessage()).toString());
         }
      }
      graphics.drawImage(soundPic, 120, 160, 32 | 1);
      graphics.setColor(16777215);
      graphics.drawString("\u5f00\u542f\u58f0\u97f3\uff1f", 120, 165, 17);
      drawLeftSoftKey("\u662f", 16777215);
      drawRightSoftKey("\u5426", 16777215);
   }

   /**
    * White transition screen covered by a 9x11 grid of black cells. Each box size is i+j+cell
    * size+3-phase, capped at the cell and centred, so boxes shrink one pixel per frame, starting
    * at the top-left corner. A box is skipped once either size is negative. The last cell (8,10)
    * gives 51-phase in width, so the curtain finishes at phase 52 and requests the intro state.
    */
   public void drawScrollCurtain()
   {
      app.engine.GameCanvas.clearScreen(0xffffff);
      app.engine.GameCanvas.graphics.setColor(0);
      boolean done = true;
      for(int i = 0; i < 9; i++)
      {
         for(int j = 0; j < 11; j++)
         {
            int boxW = ((i + j) + CURTAIN_CELL_W - phase) + 3;
            int boxH = ((i + j) + CURTAIN_CELL_H - phase) + 3;
            if(boxW < 0 || boxH < 0)
            {
               continue;
            }
            if(boxW > CURTAIN_CELL_W)
               boxW = CURTAIN_CELL_W;
            if(boxH > CURTAIN_CELL_H)
               boxH = CURTAIN_CELL_H;
            app.engine.GameCanvas.graphics.fillRect(
                (i * CURTAIN_CELL_W) + ((CURTAIN_CELL_W - boxW) >> 1),
                (j * CURTAIN_CELL_H) + ((CURTAIN_CELL_H - boxH) >> 1), boxW, boxH);
            done = false;
         }

      }

      phase++;
      if(done)
         setStateDelayed(0);
   }

   /**
    * Loading screen. While animTick is negative it shows black frames. Phase 0 plays a short logo
    * animation; phase 1 draws a progress bar and advances the load sequence.
    */
   private void drawLoadingScreen(Graphics graphics)
   {
      int originX = 58;
      int originY = 82;
      int frameDelay = 3;
      if(animTick < 0)
      {
         app.engine.GameCanvas.clearScreen(0);
         animTick++;
         return;
      }
      if(phase == 0)
      {
         app.engine.GameCanvas.clearScreen(0);
         // For the first 22 ticks, mask animTick/3 selects pieces 0-3. Each piece's image, palette
         // nibble and position set come from that mask's bit fields.
         if(animTick < 8 * frameDelay - (frameDelay - 1))
         {
            // each mask packs which pieces show, their frame, position set and palette
            for(int piece = 0; piece < 4; piece++)
               if((bgMasks[animTick / frameDelay] >> piece & 1) != 0)
               {
                  loadSheet.getImage(bgMasks[animTick / frameDelay] >> 4 + piece & 1, (byte)(bgPalette >> (bgMasks[animTick / frameDelay] >> 12 + (piece << 1) & 3) * 4 & 0xf));
                  int offset = (bgMasks[animTick / frameDelay] >> 8 + piece & 1) == 0 ? piecePosA[piece] : piecePosB[piece];
                  graphics.drawImage(loadSheet.currentImage, originX + (offset & 0xffff), originY + (offset >> 16) & 0xffff, 3);
               }

         } else
         {
            loadSheet.getImage(2);
            graphics.drawImage(loadSheet.currentImage, originX + (bgOffsets[0] & 0xffff), originY + (bgOffsets[0] >> 16 & 0xffff), 3);
            // Tick 22 clears the whole screen to white after image 2 is drawn, giving a one-frame
            // flash.
            if(animTick <= 8 * frameDelay - 2)
               app.engine.GameCanvas.clearScreen(16777215);
            if(animTick > 8 * frameDelay - 2)
            {
               // From tick 23 the image alternates between 5 and 6 every 3 ticks, placed by
               // bgOffsets[3] or bgOffsets[4]. The animation ends after tick 36.
               int frame = animTick / frameDelay % 2 == 0 ? 5 : 6;
               loadSheet.getImage(frame + 0);
               graphics.drawImage(loadSheet.currentImage, originX + (bgOffsets[frame - 2] & 0xffff), originY + (bgOffsets[frame - 2] >> 16 & 0xffff), 3);
               loadSheet.getImage(3);
               graphics.drawImage(loadSheet.currentImage, originX + (bgOffsets[1] & 0xffff), originY + (bgOffsets[1] >> 16 & 0xffff), 3);
               loadSheet.getImage(4);
               graphics.drawImage(loadSheet.currentImage, originX + (bgOffsets[2] & 0xffff), originY + (bgOffsets[2] >> 16 & 0xffff), 3);
            }
         }
         animTick++;
         if(animTick > 12 * frameDelay)
         {
            animTick = 0;
            phase = 1;
         }
      } else
      {
         app.engine.GameCanvas.clearScreen(0);
         int barWidth = 100;
         originY += 134;
         app.engine.GameCanvas.graphics.setColor(598825);
         // A 100-pixel bar centred across the 240-pixel portrait width. Progress is clamped to
         // 1-100, so the fill is never empty and stops growing while loadProgress runs past 100.
         app.engine.GameCanvas.graphics.fillRect(240 - barWidth >> 1, originY, barWidth, 4);
         app.engine.GameCanvas.graphics.setColor(281460);
         app.engine.GameCanvas.graphics.drawRect((240 - barWidth >> 1) - 1, originY - 1, barWidth + 2, 6);
         app.engine.GameCanvas.graphics.setColor(3066306);
         int progress = this.loadProgress;
         if(progress <= 0)
            progress = 1;
         if(progress > 100)
            progress = 100;
         app.engine.GameCanvas.graphics.fillRect(240 - barWidth >> 1, originY, barWidth * progress / 100, 5);
         app.engine.GameCanvas.graphics.setColor(1278093);
         app.engine.GameCanvas.graphics.fillRect(240 - barWidth >> 1, originY + 3, barWidth * progress / 100, 2);
         updateLoading();
      }
   }

   /**
    * Opens or closes the sliding panel for the current screen. When closing ends, the fan list
    * position is reset and the screen returns to its parent: help, about, state 9 and options go
    * to 2; states 17 and 18 go to 21.
    */
   public void drawSlideMenu(Graphics graphics, int centerY, int maxSize, byte style)
   {
      switch(screenState)
      {
      case 0:
         if(animateSlide(graphics, centerY, maxSize, (byte)0, style))
            screenState = 2;
         break;

      case 1:
         if(animateSlide(graphics, centerY, maxSize, (byte)1, style))
         {
            screenState = 0;
            game.fanGroup = 0;
            game.fanIndex = 0;
            switch(state)
            {
            case 3:
            case 8:
            case 9:
            case 16:
               setStateDelayed(2);
               break;

            case 17:
            case 18:
               setStateDelayed(21);
               break;

            default:
               break;
            }
         }
         break;

      case 2:
         animateSlide(graphics, centerY, maxSize, (byte)2, style);
         graphics.setColor(16777215);
         break;

      default:
         break;
      }
   }

   /**
    * Draws a black band reaching slideSize above and below centerY, edged with two coloured lines,
    * plus the border images: style 1 outside the band, style 2 inside it. Size changes by 10 per
    * frame; true means the end was reached. With maxSize 140, opening runs 10, 20 and so on to 140
    * and is clamped to 138 on frame 14.
    */
   public boolean animateSlide(Graphics graphics, int centerY, int maxSize, byte direction, byte style)
   {
      graphics.setColor(0);
      graphics.fillRect(0, centerY - 2 - slideSize, screenWidth(), slideSize + 2);
      graphics.fillRect(0, centerY, screenWidth(), slideSize + 2);
      graphics.setColor(1189966);
      graphics.drawLine(0, centerY - 1 - slideSize, screenWidth(), centerY - 1 - slideSize);
      graphics.drawLine(0, centerY + 1 + slideSize, screenWidth(), centerY + 1 + slideSize);
      graphics.setColor(49391);
      graphics.drawLine(0, centerY - 2 - slideSize, screenWidth(), centerY - 2 - slideSize);
      graphics.drawLine(0, centerY + 2 + slideSize, screenWidth(), centerY + 2 + slideSize);
      // On the screen's mid line, the 4-pixel gap between the two halves is filled black too.
      if(centerY == screenHeight() / 2)
      {
         graphics.setColor(0);
         graphics.fillRect(0, screenHeight() / 2 - 2, screenWidth(), 4);
      }
      Image border = menuSheet.getImage(20);
      if(style == 2)
         border = menuSheet.getImage(21);
      int borderHeight = border.getHeight();
      int borderWidth = border.getWidth();
      switch(style)
      {
      case 1:
         graphics.setColor(6193);
         graphics.fillRect(0, centerY + 3 + slideSize, screenWidth(), borderHeight);
         graphics.fillRect(0, centerY - 2 - slideSize - borderHeight, screenWidth(), borderHeight);
         graphics.drawImage(border, 0, centerY + 2 + slideSize, 20);
         app.engine.GameCanvas.drawMirrored(border, screenWidth() - borderWidth, centerY + 2 + slideSize, 20);
         SpriteDrawer.drawImageWithMode(border, screenWidth() - borderWidth, centerY - 1 - slideSize - borderHeight, 7);
         app.engine.GameCanvas.drawFlippedVertically(border, 0, centerY - 1 - slideSize - borderHeight, 20);
         break;

      case 2:
         graphics.drawImage(border, 0, centerY - 2 - slideSize, 20);
         app.engine.GameCanvas.drawMirrored(border, screenWidth() - borderWidth, centerY - 2 - slideSize, 20);
         app.engine.GameCanvas.drawFlippedVertically(border, 0, centerY + 3 + slideSize - borderHeight, 20);
         app.engine.GameCanvas.drawSprite(border, screenWidth() - borderWidth, centerY + 3 + slideSize - borderHeight, 3);
         break;

      default:
         break;
      }
      if(direction == 0)
         slideSize += 10;
      else
      if(direction == 1)
         slideSize -= 10;
      if(slideSize >= maxSize - 2 && direction == 0)
      {
         slideSize = maxSize - 2;
         return true;
      }
      if(slideSize <= 0 && direction == 1)
      {
         slideSize = 0;
         return true;
      } else
      {
         return false;
      }
   }

   /**
    * Popup band with the same edging as animateSlide, driven by slideState. When it finishes
    * shrinking, every popup flag is cleared. In options, a choice of 1 resets the settings and
    * saves progress. In the album, an empty list closes the screen.
    */
   public boolean drawSlideOut(Graphics graphics, int centerY, int maxSize)
   {
      graphics.setColor(0);
      graphics.fillRect(0, centerY - 2 - popupSize, screenWidth(), popupSize + 2);
      graphics.fillRect(0, centerY, screenWidth(), popupSize + 2);
      graphics.setColor(1189966);
      graphics.drawLine(0, centerY - 1 - popupSize, screenWidth(), centerY - 1 - popupSize);
      graphics.drawLine(0, centerY + 1 + popupSize, screenWidth(), centerY + 1 + popupSize);
      graphics.setColor(49391);
      graphics.drawLine(0, centerY - 2 - popupSize, screenWidth(), centerY - 2 - popupSize);
      graphics.drawLine(0, centerY + 2 + popupSize, screenWidth(), centerY + 2 + popupSize);
      switch(slideState)
      {
      case 0:
         popupSize += 10;
         if(popupSize >= maxSize - 2)
         {
            popupSize = maxSize - 2;
            slideState = 2;
         }
         break;

      case 1:
         popupSize -= 10;
         if(popupSize <= 0)
         {
            deleteDone = false;
            slideState = 0;
            popupShown = false;
            switch(state)
            {
            case 16:
               showCheatsLocked = false;
               showHint = false;
               if(confirmReset)
               {
                  confirmReset = false;
                  if(confirmChoice == 1)
                  {
                     confirmChoice = 0;
                     loadSettings(true);
                     game.saveProgress();
                  }
               }
               return true;

            case 18:
               if(albumCount == 0)
                  screenState = 1;
               break;

            default:
               break;
            }
            return true;
         }
         break;

      case 2:
         graphics.setColor(16777215);
         // Messages shown in this popup call tickMessage, which starts the closing after a fixed
         // delay.
         switch(state)
         {
         case 18:
            if(deleteDone)
            {
               graphics.drawString("\u5220\u9664\u6210\u529f\uff01", screenWidth() / 2, centerY - 9, 17);
               tickMessage();
            }
            return false;

         case 21:
            graphics.drawString("\u6ca1\u6709\u622a\u56fe\uff01", screenWidth() / 2, centerY - 9, 17);
            tickMessage();
            return false;

         default:
            return false;
         }

      default:
         break;
      }
      return false;
   }

   /**
    * Counts frames while a message is shown; on the 21st frame it starts the popup closing.
    */
   public void tickMessage()
   {
      messageTick++;
      if(messageTick > 20)
      {
         messageTick = 0;
         slideState = 1;
      }
   }

   /**
    * Flips the flag and writes it to its packed field immediately, so the change survives a
    * restart.
    */
   public void toggleCheats()
   {
      cheatsEnabled = !cheatsEnabled;
      app.engine.GameCanvas.writePacked(cheatsEnabled ? 1 : 0, 254433, 0);
      app.engine.GameCanvas.saveRecords();
   }

   public void saveSkin()
   {
      app.engine.GameCanvas.writePacked(game.tileSkin, 255012, 0);
      app.engine.GameCanvas.saveRecords();
   }

   /**
    * Reads saved progress into the GameScreen fields. With reset, or when no progress flags are
    * stored, every field takes its default, for example balance 1000 and only skin 0 owned.
    */
   public void loadSettings(boolean reset)
   {
      game.progressFlags = reset ? 0 : app.engine.GameCanvas.readPacked(254724, 0);
      // A zero marker field means a first run. Landscape is then on by default, the marker is
      // written as 2 and the settings are saved.
      isLarge = app.engine.GameCanvas.readPacked(1, 0) == 0 ? true : app.engine.GameCanvas.readPacked(254417, 0) > 0;
      if(app.engine.GameCanvas.readPacked(1, 0) == 0)
      {
         app.engine.GameCanvas.writePacked(2, 1, 0);
         game.saveSettings();
      }
      cheatsEnabled = game.progressFlags == 0 ? false : app.engine.GameCanvas.readPacked(254433, 0) > 0;
      GameScreen.bigWin = game.progressFlags == 0 ? false : app.engine.GameCanvas.readPacked(254449, 0) > 0;
      game.unlockLevel = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(254468, 0);
      game.lastWinIndex = game.progressFlags == 0 ? -1 : app.engine.GameCanvas.readPacked(254532, 0);
      game.ownedSkins = game.progressFlags == 0 ? 1 : (byte)app.engine.GameCanvas.readPacked(254596, 0);
      game.gauge = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(254660, 0);
      game.levelWinBits = game.progressFlags == 0 ? 0 : (byte)app.engine.GameCanvas.readPacked(254785, 0);
      game.bonusTier = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(254804, 0);
      game.balance = game.progressFlags == 0 ? 1000 : app.engine.GameCanvas.readPacked(254868, 0);
      game.inDebt = game.progressFlags == 0 ? false : app.engine.GameCanvas.readPacked(254929, 0) > 0;
      game.debtLevel = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(254948, 0);
      game.tileSkin = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(255012, 0);
      game.coinCount = game.progressFlags == 0 ? 0 : app.engine.GameCanvas.readPacked(255076, 0);
      game.canAdvance = game.progressFlags == 0 ? false : app.engine.GameCanvas.readPacked(255521, 0) > 0;
      game.level = 0;
      game.updateTabLayout();
   }

   /**
    * Starts one background load. loadDone stays false until finishLoading runs, and updateLoading
    * waits on it.
    */
   public synchronized void startLoading(int stage)
   {
      loadStage = stage;
      loadDone = false;
      loadThread = new ShutdownTask(this);
      (new Thread(loadThread)).start();
      shopIndex = 0;
   }

   /**
    * Marks the background load finished and clears the stage and thread reference under the same
    * lock.
    */
   public static synchronized void finishLoading()
   {
      loadDone = true;
      loadStage = -1;
      loadThread = null;
   }

   /**
    * Runs the requested stage. Any exception is only logged and does not mark the load finished.
    */
   public final synchronized void runLoading()
   {
      switch(loadStage)
      {
      case 0:
         try
         {
            loadStage0();
         }
         catch(Exception e)
         {
            Log.log("loading 0 err!");
         }
         break;

      case 1:
         try
         {
            loadStage1();
         }
         catch(Exception e)
         {
            Log.log("loading 1 err!");
         }
         break;

      default:
         break;
      }
   }

   private void updateLoading()
   {
      // In phase 1 animTick stays 0, so this branch runs every frame. The tens value of
      // loadProgress picks the step: 39 starts stage 0, 49 waits for it, 69 starts stage 1, and 79
      // waits, then loads records and settings.
      if(animTick % 2 == 0)
         try
         {
            switch(loadProgress / loadStep)
            {
            case 3:
               startLoading(0);
               break;

            case 4:
            case 7:
               // wait here until the background stage has finished
               if(!loadDone)
                  return;
               if(loadProgress / loadStep == 7)
               {
                  app.engine.GameCanvas.loadRecords();
                  loadSettings(false);
               }
               break;

            case 6:
               startLoading(1);
               break;

            default:
               break;
            }
         }
         catch(Exception e)
         {
            Log.logPair("loading err:", e.getMessage());
         }
      // The progress then runs on to 159, past the full bar, before moving to the sound prompt or,
      // when configured, straight on.
      if(loadProgress >= 100 + loadStep * 5)
         if(Config.skipSoundPrompt)
            setStateDelayed(consumeRotateHint() ? 20 : Config.startState);
         else
            setStateDelayed(4);
      if(animTick % 2 == 0)
         loadProgress += loadStep;
   }

   /**
    * Cell sizes for the curtain. 9 cells of 30 and 11 of 32 cover 270x352, more than the 240x320
    * portrait screen.
    */
   private static final int CURTAIN_CELL_W = 30;
   private static final int CURTAIN_CELL_H = 32;
}
