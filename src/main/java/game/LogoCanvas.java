/*
 * Plays the startup sequence: a still logo for two seconds, then a prompt that waits for the
 * player to switch sound on or off, then a scripted animation whose frames are rows of the script
 * table. A thread started by the constructor drives these phases by changing static flags and
 * calling repaint. Paint picks the screen from the same flags, with pause taking priority. Key and
 * pointer handlers only change those flags. When the thread ends, either by finishing the script
 * or by an exception, it frees the images and player and asks the MIDlet to show the game screen.
 */
package game;

import app.engine.SoundPlayer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoCanvas extends Canvas implements Runnable {

    /**
     * 帧序号
     */
    public static int frameCounter =0;
    /**
     * 图片
     */
    public static Image badgeImage;
    /**
     * 声音
     */
    public static boolean musicEnabled = false;
    /**
     * logo动画播放中
     */
    public static boolean logoRunning = true;
    /**
     * 显示logo
     */
    public static boolean showLogo = true;
    /**
     * 显示声音选择界面
     */
    private static boolean showSoundPrompt = true;
    /**
     * When set, openBrowser ends the MIDlet after the platform request, whether or not that
     * request threw.
     */
    public static boolean exitAfterBrowse = true;
    private static String gameUrl ="http://portal.example/go/game";
    private int screenWidth;
    private int screenHeight;

    private Image logo;
    private Image soundPrompt;

    int leftKey = -6;
    int rightKey = -7;

    /**
     * MIDlet实例
     */
    private Gamelet midlet;
    /**
     * 动画线程
     */
    private volatile Thread loopThread;

    /**
     * Time mark of the previous animation pass; zero means no pass has been timed yet.
     */
    long lastFrameTime = 0;
    /**
     * Minimum spacing in milliseconds between animation passes, and also the hold time of most
     * script rows.
     */
    public static int frameInterval = 70;
    private int tick = 0;


    Image logoPartA =null;
    Image logoPartB =null;

    /**
     * Errors from the platform request are only printed, so the exit step below still runs.
     */
    public static void openBrowser() {
        try {
            Gamelet.instance.platformRequest(gameUrl);
        } catch (Exception e) {
            System.out.println("doBrowse() error:" + e.toString());
        }
        if (exitAfterBrowse) {
            Gamelet.instance.notifyDestroyed();
        }
    }

    /**
     * Draws on the engine's static graphics rather than on this canvas, and draws nothing while no
     * badge image is loaded.
     */
    public static void drawBadge(int x, int y) {
        if (badgeImage != null)
            app.engine.GameCanvas.graphics.drawImage(badgeImage, x, y, Graphics.LEFT | Graphics.TOP);
    }

    SoundPlayer player;
    Image background = null;
    Image[] logos;

    /**
     * Index of the script row being shown; the run loop advances it and drawStage reads it.
     */
    public static int stage = 0;


    /**
     * 三列logo的x坐标
     * */
    int[] lanes = {69, 121, 173};
    int step=16;
    int step2=14;
    int step3=5;
    int step4=1;
    int step5=-3;
    int step6=-2;
    int step7=2;

    int gap=16;
    int gap2=12;
    int gap3=2;
    int gap4=-8;
    int gap5=-12;

    int upKind0 =18;
    int upKind1 =15;
    int upKind2 =-2;
    int upKind3 =0;

    int baseY = 72;

    /**
     * Each row is one animation frame. Entries 0, 2 and 4 pick what the left, middle and right
     * columns show, with -1 meaning nothing. Entries 1, 3 and 5 are companion values that
     * drawStage compares against the upKind fields for kind 5. Entry 6 is how long the run loop
     * holds the frame, so the first row is held 500 ms and the last 1000 ms.
     */
    int[][] script = {
            {2, step7, 0, step7, 1, step7, 500},
            {2, step3, 0, step3, 1, step3, frameInterval},
            {2, step2, 0, step2, 1, step2, frameInterval},
            {2, step, 0, step, 1, step, frameInterval, 2},
            {-1, upKind0, -1, upKind0, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind0, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind1, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind2, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind3, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind0, -1, upKind0, frameInterval},
            {-1, upKind0, 5, upKind1, 5, upKind0, frameInterval, 1},
            {-1, upKind0, 5, upKind2, 5, upKind1, frameInterval},
            {5, upKind0, 5, upKind3, 5, upKind2, frameInterval},
            {5, upKind1, 5, upKind0, 5, upKind3, frameInterval},
            {5, upKind2, 5, upKind1, 5, upKind0, frameInterval},
            {5, upKind3, 5, upKind2, 5, upKind1, frameInterval},
            {5, upKind0, 5, upKind3, 5, upKind2, frameInterval},
            {5, upKind1, 5, upKind0, 5, upKind3, frameInterval},
            {5, upKind2, 2, step, 5, upKind0, frameInterval},
            {5, upKind3, 2, step2, 5, upKind1, frameInterval},
            {5, upKind0, 2, step3, 5, upKind2, frameInterval},
            {5, upKind1, 2, step4, 5, upKind3, frameInterval},
            {5, upKind2, 2, step5, 5, upKind0, frameInterval},
            {5, upKind3, 2, step6, 5, upKind1, frameInterval},
            {3, step, 2, step7, 5, upKind2, frameInterval},
            {3, step2, 2, step7, 5, upKind3, frameInterval},
            {3, step3, 2, step7, 5, upKind0, frameInterval},
            {3, step4, 2, step7, 5, upKind1, frameInterval},
            {3, step5, 2, step7, 5, upKind2, frameInterval},
            {3, step6, 2, step7, 5, upKind3, frameInterval},
            {4, step, 2, step7, 3, step7, frameInterval},
            {4, step2, 2, step7, 3, step7, frameInterval},
            {4, step3, 2, step7, 3, step7, frameInterval},
            {4, step7, 2, step7, 3, step7, 1000},
    };


    /**
     * Set by hideNotify and cleared only by the resume key or the resume touch area; while it is
     * set, paint shows the pause panel and the run loop stops advancing the script.
     */
    public static boolean paused = false;

    /**
     * Screen size is fixed at 240 by 320 rather than read from the canvas, and the thread starts
     * last so that the images and player are loaded before it runs.
     */
    public LogoCanvas(Gamelet env) {
        // setup screen
        setFullScreenMode(true);
        midlet = env;
        screenWidth = 240;
        screenHeight = 320;
        loadImages();
        createPlayer();
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * 帧序号增加
     */
    public static void tickCounter(int paramInt1, int paramInt2) {
        // Counts 0 to 4 and wraps, e.g. 4 becomes 5, then 5 % 5 = 0; the two arguments are not
        // read.
        frameCounter += 1;
        frameCounter %= 5;
    }

    /**
     * 处理键盘事件
     */
    public void keyPressed(int key) {
        // While paused, every key except the left one is swallowed.
        if (paused) {
            if (key == leftKey) {
                paused = false;
            }
            return;
        }

        // Both choices also set logoRunning and clear the prompt flag, which the run loop polls to
        // move on to the animation; other keys leave the prompt up.
        if (showSoundPrompt) {
            if (key == leftKey) {
                musicEnabled = true;
                app.engine.GameCanvas.soundVolume = 80;
                app.engine.GameCanvas.musicVolume = 80;
                logoRunning = true;
                showSoundPrompt = false;
            } else if (key == rightKey) {
                musicEnabled = false;
                app.engine.GameCanvas.soundVolume = 0;
                app.engine.GameCanvas.musicVolume = 0;
                logoRunning = true;
                showSoundPrompt = false;
            }
            return;
        }
    }

    public void keyReleased(int key) {
    }


    public void pointerPressed(int x, int y) {
        if (paused) {
            // The resume area is the bottom-left corner, where the pause panel draws its resume
            // label.
            if (x >= 0 && x <= 80 && y >= 300 && y <= 320) {
                paused = false;
            }
            return;
        }

        if (showSoundPrompt) {
            // The bottom-left 35-pixel square turns sound on at volume 80 and the bottom-right
            // square mutes; touches elsewhere are ignored.
            if (x >= 0 && x <= 35 && y >= 285 && y <= 320) {
                musicEnabled = true;
                app.engine.GameCanvas.soundVolume = 80;
                app.engine.GameCanvas.musicVolume = 80;
                logoRunning = true;
                showSoundPrompt = false;
            } else if (x >= 205 && x <= 240 && y >= 285 && y <= 320) {
                musicEnabled = false;
                app.engine.GameCanvas.soundVolume = 0;
                app.engine.GameCanvas.musicVolume = 0;
                logoRunning = true;
                showSoundPrompt = false;
            }
            return;
        }
    }

    public void pointerReleased(int x, int y) {
    }


    /**
     * 绘制方法,run实例中是持续调用repaint，会回调该方法，从而实现持续刷屏绘图
     */
    public void paint(Graphics g) {
        // The order of checks sets which screen wins: pause, then the still logo, then the sound
        // prompt, then the animation, otherwise a black screen.
        if (paused) {
            drawPauseScreen(g);
            return;
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        if (showLogo) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
            return;
        }

        if (showSoundPrompt) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
            // Anchored by its bottom edge so the prompt sits along the bottom of the screen over
            // the logo.
            g.drawImage(soundPrompt, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }

        if (logoRunning) {
            drawStage(g);
            return;
        }
        g.setColor(0x00000000);
        g.fillRect(0, 0, 240, 320);
    }


    /**
     * 停止线程
     */
    public synchronized void stopLoop() {
        // Drops the reference to the animation thread; run calls it from its finally block once
        // the sequence ends.
        if (loopThread != null) {
            loopThread = null;
        }
    }

    /**
     * 主线程
     */
    public void run() {
        try {
            //显示logo界面
            if (showLogo) {
                repaint();
                // The flag is cleared afterwards, so the still logo is shown for this one
                // two-second wait.
                Thread.sleep(2000);
                showLogo = false;//不再显示logo
            }

            //显示声音选择界面
            while (showSoundPrompt) {
                // Polls every 200 ms until a key or a touch clears the prompt flag.
                repaint();
                Thread.sleep(200);//给用户反应的时间
            }

            while (logoRunning) {
                // While paused, the stage stays where it is until the flag is cleared.
                if (paused)
                    continue;
                // The sound plays once, at the first frame, and only if the player chose sound on.
                if (stage == 0 && musicEnabled) {
                    startPlayer();
                }

                repaint();
                // Each frame is held for the time in entry 6 of its row before the stage advances;
                // after the last row the loop ends.
                Thread.sleep(script[stage][6]);
                ++stage;
                if (stage >= script.length)
                    logoRunning = false;

                if (lastFrameTime == 0)
                    lastFrameTime = System.currentTimeMillis();
                else {
                    // Pads each pass to at least frameInterval since the previous mark: if 30 ms
                    // passed, it sleeps another 40 ms.
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < frameInterval)
                        Thread.sleep(frameInterval - elapsed);
                    lastFrameTime = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            // Runs whether the loop finished or threw, dropping the logo resources before handing
            // over to the game screen.
            stopLoop();
            release();
            Gamelet.instance.startGameScreen();
        }


    }

    /**
     * 加载资源
     */
    public void loadImages() {
        try {
            // One failed load stops the rest and leaves the later images null; the error is only
            // printed.
            logo = Image.createImage("/logo/gameLogo.png");
            soundPrompt = Image.createImage("/logo/soundAsk.png");
            background = Image.createImage("/logo/bg.png");
            logos = new Image[6];
            for (int i = 0; i < 6; i++) {
                logos[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            logoPartA=Image.createImage("/logo/logo51.png");
            logoPartB=Image.createImage("/logo/logo52.png");
        } catch (Exception ex) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * 创建player
     */
    public void createPlayer() {
        try {
            player = new SoundPlayer(28);
        } catch (Exception ex) {
        }
    }

    public void startPlayer() {
        try {
            player.playOnce();
        } catch (Exception ex) {
        }
    }

    /**
     * 释放图片和声音资源
     */
    public void release() {
        logo = null;
        soundPrompt = null;
        background = null;
        for (int i = 0; i < logos.length; i++) {
            logos[i] = null;
        }
        logos = null;
        logoPartA =null;
        logoPartB =null;
        // Errors from stopping are ignored, so the player reference is still cleared.
        try {
            player.stop();
        } catch (Exception ex) {
        }
        player = null;
    }

    /**
     * 绘制logo动画的当前帧
     */
    public void drawStage(Graphics graphics) {
        // Fills the current clip, which paint has set to the full screen, with black before the
        // background is drawn.
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.setClip(0, 0, clipW, clipH);
        graphics.setColor(0);
        graphics.fillRect(0, 0, clipW, clipH);

        graphics.drawImage(background, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            // Column i reads its kind from entry i*2; -1 leaves that column empty.
            if (script[stage][i * 2] != -1) {
                int targetX = lanes[i];
                // Kinds 3 and 4 go to the left and right lane whatever column holds them; in the
                // final rows, column 0 with kind 4 lands on the right and column 2 with kind 3
                // lands on the left.
                if (script[stage][i * 2] == 3)
                    targetX = lanes[0];
                else if (script[stage][i * 2] == 4)
                    targetX = lanes[2];
                // Kind 5 is chosen by its companion value: upKind0 draws part A shifted by partDx,
                // upKind1 draws logos[5], upKind2 draws part B one pixel lower, and upKind3 draws
                // nothing.
                if (script[stage][i * 2]==5)
                {
                    int[] partDx =new int[]{0,-1,-1};
                    if (script[stage][i*2+1]==upKind0) {
                        graphics.drawImage(logoPartA, targetX + partDx[i], 154, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (script[stage][i*2+1]==upKind1) {
                        graphics.drawImage(logos[script[stage][i*2]], targetX, 154, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (script[stage][i*2+1]==upKind2) {
                        graphics.drawImage(logoPartB, targetX + partDx[i], 155, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    // Any other kind draws logos[kind] centred in its lane; the companion value is
                    // not read here.
                    graphics.drawImage(logos[script[stage][i*2]], targetX, 154, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**绘制暂停面板*/
    public static void drawPauseScreen(Graphics g) {
        // Uses the engine's font and the fixed 240 by 320 size; the resume label sits in the
        // corner that the touch handler checks.
        g.setFont(app.engine.GameCanvas.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("游戏暂停中...", 240 / 2, 150, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString("继续游戏", 1, 319, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void hideNotify() {
        // Only sets the flag; paint and the run loop react to it, and the left key or the
        // bottom-left touch area clears it.
        paused = true;
    }
}
