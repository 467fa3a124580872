/*
 * Stand-in for JSR-226 (javax.microedition.m2g): plays an SVGImage on an lcdui Canvas of its own,
 * which draws the image at the canvas's size and passes its events to the SVGEventListener. The
 * animator's thread runs what invokeLater is given, then repaints the canvas, every 100 ms.
 */
package javax.microedition.m2g;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SVGAnimator {
    private static final int FRAME_MILLIS = 100;

    private final SVGImage image;
    private final Vector pending = new Vector();
    private final ScalableGraphics graphics = ScalableGraphics.createInstance();
    private SVGEventListener listener;
    private Thread player;

    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            image.setViewportWidth(getWidth());
            image.setViewportHeight(getHeight());
            graphics.bindTarget(g);
            graphics.render(0, 0, image);
            graphics.releaseTarget();
        }

        protected void keyPressed(int keyCode) {
            if (listener != null) {
                listener.keyPressed(keyCode);
            }
        }

        protected void keyReleased(int keyCode) {
            if (listener != null) {
                listener.keyReleased(keyCode);
            }
        }

        protected void pointerPressed(int x, int y) {
            if (listener != null) {
                listener.pointerPressed(x, y);
            }
        }

        protected void pointerReleased(int x, int y) {
            if (listener != null) {
                listener.pointerReleased(x, y);
            }
        }

        protected void showNotify() {
            if (listener != null) {
                listener.showNotify();
            }
        }

        protected void hideNotify() {
            if (listener != null) {
                listener.hideNotify();
            }
        }

        protected void sizeChanged(int width, int height) {
            if (listener != null) {
                listener.sizeChanged(width, height);
            }
        }
    };

    private SVGAnimator(SVGImage image) {
        this.image = image;
    }

    public static SVGAnimator createAnimator(SVGImage image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        return new SVGAnimator(image);
    }

    public void setSVGEventListener(SVGEventListener listener) {
        this.listener = listener;
    }

    public Object getTargetComponent() {
        return canvas;
    }

    /**
     * A second play() returns at once in this stub, while JSR-226 throws IllegalStateException
     * when the animator is already playing.
     */
    public synchronized void play() {
        if (player != null) {
            return;
        }
        player = new Thread() {
            public void run() {
                while (player == this) {
                    while (!pending.isEmpty()) {
                        Runnable next = (Runnable) pending.elementAt(0);
                        pending.removeElementAt(0);
                        next.run();
                    }
                    canvas.repaint();
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        player.setDaemon(true);
        player.start();
    }

    public void invokeLater(Runnable runnable) {
        pending.addElement(runnable);
    }
}
