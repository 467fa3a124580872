/*
 * Stand-in for JSR-226 (javax.microedition.m2g): draws ScalableImages on an lcdui Graphics. The
 * image is rendered by jsvg into an offscreen picture of the viewport's size, which is then drawn
 * at (x, y).
 */
package javax.microedition.m2g;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScalableGraphics {
    private Graphics target;

    private ScalableGraphics() {
    }

    public static ScalableGraphics createInstance() {
        return new ScalableGraphics();
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(int x, int y, ScalableImage image) {
        int width = image.getViewportWidth();
        int height = image.getViewportHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((SVGImage) image).draw(g);
        g.dispose();
        int[] argb = picture.getRGB(0, 0, width, height, null, 0, width);
        target.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
