/*
 * Entry point of the game. It stores the MIDlet and its display in static fields for the rest of
 * the program, then starts a thread that initializes the game and runs the engine loop. It also
 * offers exit and a request to open a download page.
 */
package syrilix;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameScreen;
import unnamed.LocationTracker;

public class GMidlet extends MIDlet implements Runnable {
    public static Display display;
    public static GMidlet midlet;// 程序入口
    public static GameScreen engine;// 游戏引擎
    public static GameController controller;// 游戏流程控制器
    public static LocationTracker locationTracker = null;// 位置跟踪

    public GMidlet() {
    }

    /**
     * A display of null marks the first start, so a resume never launches a second game thread.
     */
    public final void startApp() {
        if (display == null) {
            midlet = this;
            display = Display.getDisplay(this);
            new Thread(this).start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Leads to notifyDestroyed through destroyApp.
     */
    public final void exit() {
        destroyApp(false);
    }

    /**
     * The engine field is read only after GameController.initGame has returned. The loop is given
     * a 240 by 320 size, and an IOException from it is printed and ends the thread.
     */
    public final void run() {
        GameController.initGame();
        try {
            engine.runLoop(display, 240, 320);
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * 打开游戏下载页面
     */
    public final void openDownloadPage() {
        // Any failure of the platform request is silently ignored.
        try {
            platformRequest("http://wap.download.example/dl/j2me/apps/temp/SyriLix_SES500_CN.jad");
        } catch (Exception e) {
        }
    }
}
