package app.engine;

import com.nokia.mid.ui.FullCanvas;

import app.image2.RawImageFile;

import game.GameFlags;
import game.Gamelet;
import game.MainScreen;
import game.LogoCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * All state here is static and shared by the drawing, sound and save helpers; constructing a
 * second canvas replaces the engine and resets the key state.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    // =================================================================
    // FIELDS
    // =================================================================

    // ===== Input State =====
    public static int frameKey;                      // Key code handed to the engine this frame
    public static int pressedKey;                        // Last pressed key, cleared after a release
    public static int releasedKey;                       // Last released key
    /**
     * Read by exactly one paint, which copies it into frameKey and resets it to noKey, so each
     * press reaches the engine once.
     */
    private static int pendingKey;                       // Key received from key event handler
    public static int idleFrames;                        // Frames since last key press
    private static int noKey = 268435455;                // Sentinel value: no key pressed (0x0FFFFFFF)

    // ===== Font =====
    public static final Font font = Font.getFont(0, 0, 8); // Default system font (face 0 = system default)

    // ===== Core Game Engine =====
    private static MainScreen engine;                    // Main game driver

    // ===== Loading State =====
    private int stage;                                   // Loading screen animation stage
    private int gcFrames;                               // Frame counter for GC throttling

    // ===== Loading Screen Images =====
    private Image logoImage;                             // First image of the logo file
    private Image logoFlashImage;                        // Second image of the logo file

    public static int tickCount = 0;

    // =================================================================

    // ===== Sound & Volume State =====
    private static SoundPlayer currentSound;             // Currently playing sound/music
    /**
     * Passed straight to VolumeControl.setLevel, whose scale runs from 0 to 100.
     */
    public static int soundVolume = 80;                  // Sound effects volume (0=off, 80=on)
    public static int musicVolume = 80;                  // Music playback volume (0=off, 80=on)
    /**
     * Set only by playLoopingSound; every stopSound call clears it.
     */
    private static boolean soundPlaying;                 // Flag: looping sound is playing

    // ===== Random Number Generator =====
    private static Random rng;                           // Random number generator (seeded with system time)


    // ===== Graphics =====
    public static Graphics graphics;                     // Current frame graphics context
    /**
     * Created on the first paint, so the sprite helpers work only after a frame has been painted.
     */
    private static Sprite sprite;                        // Reusable sprite for rotating/flipping
    private static Image blankImage;                     // Tiny blank image used as sprite placeholder

    public static boolean fastMode = false;
    public static boolean slowMode = false;

    // ===== Run State =====
    private static boolean stopped;                      // Ends the main loop when set
    private static boolean paused;                       // Set while the canvas is hidden

    // ===== Storage (RMS) =====
    private static byte[] saveData;                      // RMS record store data

    // =================================================================

    // Constructor
    public GameCanvas() {
        // 构造器初始化业务单位
        this.stage = 0;

        // Key fields start at noKey so the first frame sees no input.
        GameCanvas.engine = new MainScreen(this);
        GameCanvas.frameKey = GameCanvas.noKey;
        GameCanvas.pressedKey = GameCanvas.noKey;
        GameCanvas.releasedKey = GameCanvas.noKey;
        GameCanvas.pendingKey = GameCanvas.noKey;
        GameCanvas.idleFrames = 0;
        GameCanvas.stopped = false;
        GameCanvas.rng = new Random(System.currentTimeMillis());
    }

    public static void stop() {
        GameCanvas.stopped = true;
    }

    // Main game loop (synchronized)
    public synchronized void run() {
        try {
            while (!GameCanvas.stopped) {
                // Each frame lasts at least 70 ms, capping the rate near 14 frames per second;
                // repaint only queues a paint, so the wait keeps requests from piling up.
                final long frameEnd = System.currentTimeMillis() + 70;
                this.repaint();

                while (frameEnd > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception ex) {
        }

        // Reached after stop() or any exception escaping the loop; either way the MIDlet is
        // destroyed.
        Gamelet.instance.notifyDestroyed();
    }

    /**
     * Coming back into view does not unpause; the pause screen stays up until paint calls
     * resume().
     */
    @Override
    public void showNotify() {
    }

    // Resume after the pause screen
    protected static void resume() {
        GameCanvas.paused = false;

        if (engine != null) {
            engine.onStartup();
        }
    }

    @Override
    public void hideNotify() {
        // The engine is released as soon as the canvas is hidden; resume() restarts it through
        // onStartup.
        GameCanvas.paused = true;

        if (engine != null) {
            engine.release();
        }
    }

    // Key press handler
    @Override
    protected void keyPressed(int keyCode) {
        // pendingKey feeds a single frame, while pressedKey stays set across frames until the
        // release has been handled.
        GameCanvas.pendingKey = keyCode;
        GameCanvas.pressedKey = keyCode;
        GameCanvas.idleFrames = 0;
        // 获取按键的事件
    }

    // Key release handler
    @Override
    protected void keyReleased(int keyCode) {
        GameCanvas.releasedKey = keyCode;
    }

    /**
     * Draws one frame: the pause screen while paused, the logo intro while
     * loading, otherwise the game engine's frame.
     */
    @Override
    public void paint(Graphics g) {
        // The static drawing helpers use this reference, so they work only while paint is running.
        GameCanvas.graphics = g;

        // 创建用于绘制图片的精灵
        if (GameCanvas.sprite == null) {
            // The blank 10x10 image lets the sprite let go of whatever image it last drew.
            GameCanvas.blankImage = Image.createImage(10, 10);
            GameCanvas.sprite = new Sprite(GameCanvas.blankImage);
        }

        // 设置屏幕的大小240，320
        g.setClip(0, 0, 240, 320);
        // The clip is reset every frame because helpers narrow it while drawing.
        g.setFont(GameCanvas.font);

        // 判断是否是暂停或者恢复事件
        if (GameCanvas.paused) {
            LogoCanvas.drawPauseScreen(g);

            // Only key code -6 leaves the pause screen.
            if (GameCanvas.pendingKey == -6) {
                resume();
            }

            // All keys are cleared after resuming, so the key that resumed is never seen by the
            // game.
            GameCanvas.pendingKey = GameCanvas.noKey;
            GameCanvas.releasedKey = GameCanvas.noKey;
            GameCanvas.pressedKey = GameCanvas.noKey;
            return;
        } else {
            // 运行游戏的一帧
            if (stage < 0) {
                // A negative stage means the intro is over; intros set -100, and the
                // frame-counting intros then step it to -99.
                engine.setStateNow();
                GameCanvas.frameKey = GameCanvas.pendingKey;
                GameCanvas.pendingKey = GameCanvas.noKey;
                engine.paint(g);
                GameCanvas.idleFrames++;
                // A release clears both fields after the frame that saw it, so pressedKey marks a
                // held key until then.
                if (GameCanvas.releasedKey != GameCanvas.noKey) {
                    GameCanvas.releasedKey = GameCanvas.noKey;
                    GameCanvas.pressedKey = GameCanvas.noKey;
                }

                // Forces garbage collection every 200 frames, about every 14 s at the 70 ms pace.
                gcFrames++;
                gcFrames %= 200;
                if (gcFrames == 0) {
                    System.gc();
                }
            } else {
                // 这里处理app初级化的时候需要播放的一个开篇动画
                try {
                    // At most one intro runs, chosen by GameFlags.mode; each call draws a single
                    // frame and keeps its progress in stage.
                    if (GameFlags.mode == 1) {
                        // 从右侧滑入
                        drawLogoSlideIn();
                    }

                    if (GameFlags.mode == 2) {
                        // 闪烁一下
                        drawLogoBlink();
                    }

                    if (GameFlags.mode == 3) {
                        // 从右侧滑入居中
                        drawLogoSlideToCenter();
                    }

                    if (GameFlags.mode == 4) {
                        // 居中闪烁
                        drawLogoPulse();
                    }

                    if (GameFlags.mode == 5) {
                        // 从右侧滑入居中
                        drawLogoFlash();
                    }

                    // Mode 0 has no intro and hands over to the engine on the first frame.
                    if (GameFlags.mode == 0) {
                        engine.setStateDelayed(5);
                        stage = -100;
                    }
                } catch (Exception ex) {
                    // stage is left where the failure happened, so the same step runs again next
                    // frame.
                    Log.log("Loading Err @ " + stage);
                    Log.logException(ex);
                }

                // Keys pressed during the intro are dropped.
                GameCanvas.pendingKey = GameCanvas.noKey;
            }
        }

        GameCanvas.graphics = null;
    }

    /**
     * Logo intro: the second logo image slides in from the right, then the
     * logo is held for ten frames before the engine takes over.
     */
    private void drawLogoSlideIn() {
        // Both intro images come from the "logo" file in order; they are kept across frames and
        // dropped when the intro ends.
        if (this.logoImage == null) {
            final RawImageFile logoFile = new RawImageFile("logo", 0, 0);
            this.logoImage = logoFile.readNextImage();
            this.logoFlashImage = logoFile.readNextImage();
            logoFile.close();
        }

        clearScreen(0xFFFFFF);
        // The first image holds two parts side by side: columns 0-115 are drawn at (62,59) and
        // columns 116-176 at (27,195).
        drawClipped(this.logoImage, 0x3E, 0x3B, 0, 0, 0x74, 0x4D);
        drawClipped(this.logoImage, 0x1B, 0xC3, 0x74, 0, 0x3D, 0x4D);

        // Stages run 0, 10 (start the countdown), 1 (slide), 20, then 2 (hold until phase reaches
        // 10).
        switch (stage) {
            case 0:
                stage = 10;
                return;

            case 10:
                MainScreen.animTick = LayoutConstants.animDuration;
                this.stage = 1;
                return;

            case 1:
                // With animDuration 5, x goes 242, 217, 192, 167, 142, 117, so the image enters
                // from just past the right edge.
                graphics.drawImage(this.logoFlashImage, 0x75 + MainScreen.animTick * 25, LayoutConstants.baseY, 20);
                --MainScreen.animTick;

                if (MainScreen.animTick < 0) {
                    stage = 20;
                }
                return;

            case 20:
                graphics.drawImage(this.logoFlashImage, 0x75, LayoutConstants.baseY, 20);
                this.stage = 2;
                return;

            case 2:
                graphics.drawImage(this.logoFlashImage, 0x75, LayoutConstants.baseY, 20);
                ++MainScreen.phase;

                if (MainScreen.phase == 10) {
                    // The images are released before the engine starts, so their memory is free
                    // for it.
                    this.logoImage = null;
                    this.logoFlashImage = null;
                    System.gc();
                    engine.setStateDelayed(5);
                    stage = -100;
                }
                return;

            default:
        }
    }

    private void drawLogoSlideToCenter() {
        if (this.logoImage == null) {
            final RawImageFile logoFile = new RawImageFile("logo", 0, 0);
            this.logoImage = logoFile.readNextImage();
            this.logoFlashImage = logoFile.readNextImage();
            logoFile.close();
        }

        clearScreen(0xFFFFFF);

        // Here stage counts frames: 0-9 show the first image, the next animDuration frames slide,
        // and 5 more frames hold before phase counting.
        if (stage < 10) {
            graphics.drawImage(this.logoImage, 0x78, 0xA0, 3);
        } else if (stage < 10 + LayoutConstants.animDuration) {
            // With animDuration 5, the centre x goes 240, 216, 192, 168, 144, then stays at 120.
            graphics.drawImage(this.logoFlashImage, 0x78 + ((MainScreen.animTick * 0x78) / LayoutConstants.animDuration),
                    0xA0, 3);
            --MainScreen.animTick;
        } else if (stage < 10 + LayoutConstants.animDuration + 5) {
            graphics.drawImage(this.logoFlashImage, 0x78, 0xA0, 3);
        } else {
            graphics.drawImage(this.logoFlashImage, 0x78, 0xA0, 3);
            ++MainScreen.phase;
            if (MainScreen.phase == 10) {
                this.logoImage = null;
                this.logoFlashImage = null;
                System.gc();
                engine.setStateDelayed(5);
                stage = -100;
            }
        }
        // After the intro sets -100, this makes it -99, which is still negative and so still ends
        // the intro.
        ++stage;
        // animTick is set at frame 4, before the slide starts at frame 10.
        if (stage == 4) {
            MainScreen.animTick = LayoutConstants.animDuration;
        }
    }

    private void drawLogoBlink() {
        if (logoImage == null) {
            RawImageFile logoFile = new RawImageFile("logo", 0, 0);
            logoImage = logoFile.readNextImage();
            logoFlashImage = logoFile.readNextImage();
            logoFile.close();
        }
        clearScreen(0xffffff);
        drawClipped(logoImage, 62, 59, 0, 0, 116, 77);
        drawClipped(logoImage, 27, 195, 116, 0, 61, 77);
        switch (stage) {
            case 0:
                stage = 10;
                break;
            case 10:
                // With animDuration 6, animTick runs 6 down to 0 and the image shows only on 6, 4,
                // 2 and 0.
                MainScreen.animTick = LayoutConstants.animDuration;
                stage = 1;
                break;
            case 1:
                // Draw only on every other frame
                if ((MainScreen.animTick & 1) == 0) {
                    graphics.drawImage(logoFlashImage, 117, LayoutConstants.baseY, 20);
                }
                MainScreen.animTick--;
                if (MainScreen.animTick < 0) {
                    stage = 20;
                }
                break;
            case 2:
                graphics.drawImage(logoFlashImage, 117, LayoutConstants.baseY, 20);
                MainScreen.phase++;
                if (MainScreen.phase == 10) {
                    logoImage = null;
                    logoFlashImage = null;
                    System.gc();
                    engine.setStateDelayed(5);
                    stage = -100;
                }
                break;
            case 20:
                graphics.drawImage(logoFlashImage, 117, LayoutConstants.baseY, 20);
                stage = 2;
                break;
            default:
                break;
        }
    }

    private void drawLogoPulse() {
        if (this.logoImage == null) {
            RawImageFile logoFile = new RawImageFile("logo", 0, 0);
            this.logoImage = logoFile.readNextImage();
            this.logoFlashImage = logoFile.readNextImage();
            logoFile.close();
        }
        clearScreen(0xffffff);
        if (this.stage < 10) {
            graphics.drawImage(this.logoImage, 120, 160, 3);
        } else if (this.stage < 10 + LayoutConstants.animDuration) {
            // Same frame layout as the slide-to-centre intro, but the image blinks in place
            // instead of moving.
            if (MainScreen.animTick % 2 == 0) {
                graphics.drawImage(this.logoFlashImage, 120, 160, 3);
            }
            MainScreen.animTick--;
        } else if (this.stage < 10 + LayoutConstants.animDuration + 5) {
            graphics.drawImage(this.logoFlashImage, 120, 160, 3);
        } else {
            graphics.drawImage(this.logoFlashImage, 120, 160, 3);
            MainScreen.phase++;
            if (MainScreen.phase == 10) {
                this.logoImage = null;
                this.logoFlashImage = null;
                System.gc();
                engine.setStateDelayed(5);
                this.stage = -100;
            }
        }
        this.stage++;
        if (this.stage == 4) {
            MainScreen.animTick = LayoutConstants.animDuration;
        }
    }

    private void drawLogoFlash() {
        // The first image is read only to reach the second and is then dropped, so the check uses
        // logoFlashImage.
        if (this.logoFlashImage == null) {
            RawImageFile logoFile = new RawImageFile("logo", 0, 0);
            this.logoImage = logoFile.readNextImage();
            this.logoFlashImage = logoFile.readNextImage();
            this.logoImage = null;
            logoFile.close();
        }
        clearScreen(0xffffff);
        switch (this.stage) {
            case 0:
                this.stage = 10;
                break;
            case 10:
                MainScreen.animTick = LayoutConstants.animDuration;
                this.stage = 1;
                break;
            case 1:
                // With animDuration 5, the centre x goes 240, 216, 192, 168, 144, 120.
                graphics.drawImage(this.logoFlashImage, 120 + (MainScreen.animTick * 120) / LayoutConstants.animDuration, 160, 3);
                MainScreen.animTick--;
                if (MainScreen.animTick < 0) {
                    this.stage = 20;
                }
                break;
            case 2:
                graphics.drawImage(this.logoFlashImage, 120, 160, 3);
                MainScreen.phase++;
                if (MainScreen.phase == 10) {
                    this.logoImage = null;
                    this.logoFlashImage = null;
                    System.gc();
                    engine.setStateDelayed(5);
                    this.stage = -100;
                }
                break;
            case 20:
                graphics.drawImage(this.logoFlashImage, 120, 160, 3);
                this.stage = 2;
                break;
            default:
                break;
        }
    }


    // Clear screen with solid color
    public static void clearScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    // Draw clipped image section
    public static void drawClipped(Image img, int clipX, int clipY, int offsetX, int offsetY, int clipWidth, int clipHeight) {
        // Anchor 20 is TOP|LEFT, so the image's pixel (offsetX, offsetY) lands at (clipX, clipY)
        // and only the clip rectangle shows; the full 240x320 clip is restored afterwards.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(img, clipX - offsetX, clipY - offsetY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    // Draw sprite with transformation (rotation/flip)
    public static void drawSprite(Image img, int x, int y, int transform) {
        // One frame the size of the whole image, so the transform applies to the entire picture.
        sprite.setImage(img, img.getWidth(), img.getHeight());
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        // The sprite drops its reference to img and returns to no transform, so the next call
        // starts clean.
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    // Draw sprite with anchor alignment (Graphics alignment flags)
    public static void drawMirrored(Image img, int x, int y, int anchor) {
        int width = img.getWidth();
        int height = img.getHeight();
        int finalX = x;
        int finalY = y;

        // anchor uses Graphics flags: HCENTER 1, LEFT 4, RIGHT 8, VCENTER 2, TOP 16, BOTTOM 32;
        // LEFT and TOP leave the point unchanged. A 40x20 image at (100,100) with HCENTER|BOTTOM
        // is placed at (80,80).
        sprite.setImage(img, width, height);

        // Apply horizontal alignment
        switch (anchor & 13) {
            case 1:  // 居中
                finalX -= width >> 1;
                break;
            case 8:  // 靠右
                finalX -= width;
                break;
        }

        // Apply vertical alignment
        switch (anchor & 50) {
            case 2:  // 居中
                finalY -= height >> 1;
                break;
            case 32: // 靠下
                finalY -= height;
                break;
        }

        // Horizontal flip transform (Sprite.TRANS_MIRROR)
        sprite.setTransform(2);
        // The position is set after the transform because setTransform moves the sprite around its
        // reference pixel.
        sprite.setPosition(finalX, finalY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    // Draw sprite with anchor alignment and vertical flip
    public static void drawFlippedVertically(Image img, int x, int y, int anchor) {
        // Same anchoring as drawMirrored; only the transform differs.
        int width = img.getWidth();
        int height = img.getHeight();
        int finalX = x;
        int finalY = y;

        sprite.setImage(img, width, height);

        // Apply horizontal alignment
        switch (anchor & 13) {
            case 1:  // 居中
                finalX -= width >> 1;
                break;
            case 8:  // 靠右
                finalX -= width;
                break;
        }

        // Apply vertical alignment
        switch (anchor & 50) {
            case 2:  // 居中
                finalY -= height >> 1;
                break;
            case 32: // 靠下
                finalY -= height;
                break;
        }

        // Vertical flip transform (Sprite.TRANS_MIRROR_ROT180)
        sprite.setTransform(1);
        sprite.setPosition(finalX, finalY);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    // Play looped sound
    public static void playLoopingSound(SoundPlayer sound) {
        // When muted, this returns before stopSound, so anything already playing keeps playing.
        if (soundVolume == 0)
            return;

        // Music and effects share one slot, so starting any sound stops the previous one.
        stopSound();

        try {
            if (sound == null) {
                return;
            } else if (sound.prepareSound() && sound.playLooped()) {
                // The slot is filled only when start succeeded; on any failure nothing is left
                // playing.
                currentSound = sound;
                soundPlaying = true;
            }
        } catch (Exception ex) {
        }
    }

    // Play one-time sound effect
    public static void playSoundEffect(SoundPlayer sound) {
        if (soundVolume == 0)
            return;

        stopSound();

        try {
            if (sound == null) {
                return;
            } else if (sound.prepareSound() && sound.playOnce()) {
                currentSound = sound;
            }
        } catch (Exception ex) {
        }
    }

    // Play music effect (volume-aware)
    public static void playMusicEffect(SoundPlayer music) {
        // Checks musicVolume, not soundVolume, but still shares the single sound slot.
        if (musicVolume == 0)
            return;

        stopSound();

        try {
            if (music == null) {
                return;
            } else if (music.prepareMusic() && music.playOnce()) {
                currentSound = music;
            }
        } catch (Exception ex) {
        }
    }

    // Stop current sound
    public static void stopSound() {
        if (currentSound != null) {
            try {
                // Errors from stopping are ignored, and the slot is cleared anyway.
                currentSound.stop();
            } catch (Exception ex) {
            }
            currentSound = null;
        }
        soundPlaying = false;
    }

    // Toggle sound on/off
    public static void toggleSound(SoundPlayer sound) {
        // Switches between 0 and 80; switching on plays the given sound as a preview.
        soundVolume = (soundVolume != 0) ? 0 : 80;

        if (soundVolume == 0) {
            stopSound();
        } else if (sound != null) {
            playSoundEffect(sound);
        }
    }

    // Toggle music on/off
    public static void toggleMusic(SoundPlayer music) {
        musicVolume = (musicVolume != 0) ? 0 : 80;

        if (musicVolume == 0) {
            stopSound();
        } else if (music != null) {
            playMusicEffect(music);
        }
    }

    // Generate random integer in range
    public static int randomInt(int min, int max) {
        // nextInt() % n lies in -(n-1)..n-1, and abs maps it into 0..n-1; for min 3 and max 5 the
        // result is 3 to 5. If max equals min - 1, n is 0 and the modulo throws
        // ArithmeticException.
        return Math.abs(rng.nextInt() % (max - min + 1)) + min;
    }

    // Generate random positive integer
    public static int randomPositive() {
        // The unsigned shift clears the sign bit, giving 0 to 2147483647.
        return rng.nextInt() >>> 1;
    }

    // Increment with wraparound or clamp
    public static int wrapNext(int value, int maxExclusive, boolean wraparound) {
        // For a limit of 5: from 4 it gives 0 when wrapping and stays at 4 when clamping.
        if (++value >= maxExclusive) {
            value = wraparound ? 0 : maxExclusive - 1;
        }
        return value;
    }

    // Decrement with wraparound or clamp
    public static int wrapPrev(int value, int maxExclusive, boolean wraparound) {
        if (--value < 0) {
            value = wraparound ? maxExclusive - 1 : 0;
        }
        return value;
    }
    // ===== RMS Save/Load Constants =====

    private static final int RMS_SAVE_SIZE = 16389 - 418;    // 15971 bytes for save data

    // =================================================================
    // RMS (Record Management System) Methods
    // =================================================================

    /**
     * Save all game data to RMS.
     */
    public static void saveRecords() {
        // saveData must already be loaded by loadRecords; otherwise the failure is only logged.
        Log.log("RMS ---- SaveFile ");
        RecordStore savefile = null;

        try {
            // Changing the store name orphans existing saves.
            savefile = RecordStore.openRecordStore("qsmj_v2", true);
            if (savefile == null) {
                return;
            }

            // The whole save lives in record 1, the first ID handed out by addRecord in a new
            // store.
            savefile.setRecord(1, saveData, 0, saveData.length);

            if (savefile != null) {
                savefile.closeRecordStore();
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        savefile = null;
        Log.log("RMS ---- SaveFile END");
    }

    /**
     * Load all game data from RMS, creating the record on first run.
     */
    public static void loadRecords() {
        Log.log("RMS ---- LoadData");
        RecordStore saveFile = null;

        try {
            saveFile = RecordStore.openRecordStore("qsmj_v2", true);
            if (saveFile == null) {
                return;
            }

            // On first run a zero-filled record is created, so every packed field reads 0 until it
            // is written.
            if (saveFile.getNumRecords() == 0) {
                // First-time run: create record with save data size
                Log.log("RMS ---- LoadData: FirstRun");
                saveData = null;
                saveData = new byte[RMS_SAVE_SIZE];
                saveFile.addRecord(saveData, 0, RMS_SAVE_SIZE);
            } else {
                // Load existing record (ID 1)
                saveData = null;
                saveData = saveFile.getRecord(1);
            }

            if (saveFile != null) {
                saveFile.closeRecordStore();
            }
        } catch (Exception e) {
            Log.logException(e);
        }

        saveFile = null;
        Log.log("RMS ---- LoadData END");
    }

    // =================================================================
    // Bit Packing/Unpacking Methods
    // =================================================================

    /**
     * Read packed integer from save data at offset.
     * Combines byteCount bytes starting at the calculated position.
     *
     * @param descriptor Packing descriptor: bits above the low nibble = offset, low nibble = byte count
     * @param index Element index
     * @return Combined integer from bytes (little-endian format)
     */
    public static int readPacked(int descriptor, int index) {
        int result = 0;
        int byteCount = descriptor & 15;                      // Low 4 bits = byte count
        // Example: descriptor 0x123 gives offset 18 and byteCount 3; index 2 then starts at 24 and
        // reads bytes 24-26.
        int startPos = (descriptor >> 4) + index * byteCount;    // Upper bits = offset, plus index offset

        // Bounds check
        if (startPos >= RMS_SAVE_SIZE) {
            return 0;  // Out of bounds
        }

        // Read and pack bytes into integer (little-endian)
        for (int i = 0, pos = startPos; pos < RMS_SAVE_SIZE && i < byteCount; ++i, ++pos) {
            // int holds 4 bytes, so byteCount over 4 does not fit. With bytes 0x34 and 0x12,
            // byteCount 2 gives 0x1234. Bytes at or past RMS_SAVE_SIZE are not read.
            result |= (255 & saveData[pos]) << (i << 3);
        }

        return result;
    }

    /**
     * Write packed integer to save data at offset.
     * Stores byteCount bytes starting at the calculated position.
     *
     * @param value Integer value to write
     * @param descriptor Packing descriptor: bits above the low nibble = offset, low nibble = byte count
     * @param index Element index
     */
    public static void writePacked(int value, int descriptor, int index) {
        int byteCount = descriptor & 15;                      // Low 4 bits = byte count
        int startPos = (descriptor >> 4) + index * byteCount;    // Upper bits = offset, plus index offset

        // Bounds check
        if (startPos >= RMS_SAVE_SIZE) {
            return;  // Out of bounds
        }

        // Write integer bytes (little-endian)
        for (int i = 0, pos = startPos; pos < RMS_SAVE_SIZE && i < byteCount; ++i, ++pos) {
            // Only the low byteCount bytes are kept, so 300 written into 1 byte stores 44. This
            // changes memory only; saveRecords persists it.
            saveData[pos] = (byte)(255 & value);
            value >>= 8;  // Shift right to next byte
        }
    }

}
