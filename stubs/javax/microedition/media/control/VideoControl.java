/*
 * Stand-in for the JSR-135 VideoControl, which MicroEmulator's microemu-midp lacks: shows what a
 * video player sees.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    /** initDisplayMode returns an lcdui Item in this mode. */
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    void setDisplaySize(int width, int height) throws MediaException;
}
