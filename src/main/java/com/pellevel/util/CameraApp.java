/*
 * Shows a live camera preview inside a form. The constructor builds the form and its two commands,
 * and startApp attaches the listener, shows the form and opens the camera on a separate thread.
 * That thread, run through run into startCamera, creates and starts a video capture player and
 * appends its preview item to the form. End releases the player through destroyApp before the
 * MIDlet exits.
 */
package com.pellevel.util;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CameraApp extends MIDlet implements CommandListener, Runnable {
    public Display display = null;
    public Command startCommand = null;
    public Command endCommand = null;
    private Player player;
    private VideoControl videoControl;
    private Item item = null;
    public Form form = null;

    /**
     * Only the screen is built here; the command listener is attached in startApp.
     */
    public CameraApp() {
        display = Display.getDisplay(this);
        form = new Form("Camera");

        startCommand = new Command("Start", Command.OK, 1);
        endCommand = new Command("End", Command.EXIT, 1);
        form.addCommand(startCommand);
        form.addCommand(endCommand);

    }

    public final void destroyApp(boolean unconditional) {
        // The camera is let go when the MIDlet ends.
        if (player != null) {
            player.close();
        }
    }

    public final void pauseApp() {

    }

    public final void startApp() throws MIDletStateChangeException {
        form.setCommandListener(this);
        display.setCurrent(form);

        // Opening the camera can block, so it runs outside the lifecycle callback. A resume after
        // pauseApp keeps the camera already opened.
        if (player == null) {
            new Thread(this).start();
        }
    }

    public final void commandAction(Command c, Displayable d) {

        if (c == startCommand) {

        } else if (c == endCommand) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /**
     * The player is realized and then prefetched before its VideoControl is asked for.
     * USE_GUI_PRIMITIVE with a null argument returns an Item that a Form can hold, sized here to
     * 150 by 150. If no VideoControl exists, an error alert replaces the form and the player is
     * never started. Any exception is only printed.
     */
    public final void startCamera() {
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            player.prefetch();
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                item = (Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
                videoControl.setVisible(true);
                videoControl.setDisplaySize(150, 150);
            } else {
                Alert alert = new Alert("111", "error", null, AlertType.ERROR);
                display.setCurrent(alert);
                return;
            }
            // The player is started before its item is appended, so the preview begins running as
            // it appears on the form.
            player.start();
            form.append(item);

        } catch (Exception e) {
            System.out.println("exception" + e.toString());
        }

    }

    /**
     * Runs on the thread started in startApp, so opening the camera does not block the lifecycle
     * callback.
     */
    public final void run() {
        startCamera();
    }

}
