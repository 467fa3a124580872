/*
 * Stand-in for the phone's camera (capture://video). It sees one image file; its VideoControl
 * shows it in an lcdui ImageItem, scaled to the display size.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

/**
 * Plays the camera by showing one image file in an ImageItem, which setDisplaySize resamples to
 * the asked size by nearest-neighbour picking.
 */
final class Camera extends BasicPlayer implements VideoControl {
    private final Image seen;
    private ImageItem view;

    Camera(String file) throws IOException {
        byte[] picture = Files.readAllBytes(Paths.get(file));
        seen = Image.createImage(picture, 0, picture.length);
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public String getContentType() {
        return "video/raw";
    }

    public void close() {
        setState(CLOSED);
    }

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_GUI_PRIMITIVE) {
            throw new IllegalArgumentException("mode " + mode);
        }
        view = new ImageItem(null, seen, Item.LAYOUT_CENTER, "camera");
        return view;
    }

    /**
     * Empty in this stub, so the view stays shown whatever is passed, unlike JSR-135's
     * VideoControl, where false hides the video.
     */
    public void setVisible(boolean visible) {
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (view == null) {
            throw new IllegalStateException("initDisplayMode first");
        }
        int[] from = new int[seen.getWidth() * seen.getHeight()];
        seen.getRGB(from, 0, seen.getWidth(), 0, 0, seen.getWidth(), seen.getHeight());
        int[] to = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                to[y * width + x] = from[(y * seen.getHeight() / height) * seen.getWidth() + x * seen.getWidth() / width];
            }
        }
        view.setImage(Image.createRGBImage(to, width, height, true));
    }
}
