/*
 * Hosts the MIDlet: it builds the logo canvas, whose thread plays the intro, and later switches
 * the display to the engine's game canvas when that intro calls back into startGameScreen. The
 * static instance is the handle the logo code uses to reach it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {
    app.engine.GameCanvas gameCanvas;

    public static Gamelet instance;//游戏类实例


    /**
     * 启动时显示logo动画的画布
     */
    LogoCanvas canvas = new LogoCanvas(this);

    /**
     * 构造器
     */
    public Gamelet() {
        // Field initializers run before this body, so the logo canvas and its thread already exist
        // when the instance is published.
        instance = this;
    }

    /**
     * 销毁游戏
     */
    public void destroyApp(boolean unconditional) {

        instance = null;
    }

    /**
     * 显示游戏
     */
    public void startApp() {
        if (LogoCanvas.logoRunning) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    /**
     * 暂停游戏
     */
    public void pauseApp() {
        // Pause is forwarded to whichever canvas is active, chosen by the logo flag.
        if (LogoCanvas.logoRunning) {
            if (canvas != null)
                canvas.hideNotify();
        } else {
            if (gameCanvas != null)
                gameCanvas.hideNotify();
        }
    }

    /**
     * 显示游戏界面
     */
    public void startGameScreen() {
        // The game canvas is built and its thread started only once; later calls just notify the
        // existing one.
        if (gameCanvas != null) {
            gameCanvas.showNotify();
        } else {
            instance = this;
            gameCanvas = new app.engine.GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);//画布对象，实现runnable接口
            new Thread(gameCanvas).start();
        }
    }
}
