/*
 * Stand-in for JSR-226 (javax.microedition.m2g): an SVG image with its document, whose root
 * element carries the current rotation and scale that ScalableGraphics draws it with.
 * MicroEmulator's MIDlet class loader hands only java.* and javax.* to the JVM class path and
 * defines org.w3c.* classes itself, so the document is a javax type here and its root element
 * is made for the running MIDlet's own org.w3c.dom.svg.SVGSVGElement.
 */
package javax.microedition.m2g;

import java.awt.Graphics2D;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;

import com.github.weisj.jsvg.view.ViewBox;

public class SVGImage extends ScalableImage {
    /** The image's document: its root element, an org.w3c.dom.svg.SVGSVGElement. */
    public interface Document {
        Object getDocumentElement();
    }

    private final com.github.weisj.jsvg.SVGDocument drawing;
    private float rotate = 0;
    private float scale = 1;
    private Object root;

    SVGImage(com.github.weisj.jsvg.SVGDocument drawing) {
        this.drawing = drawing;
        setViewportWidth((int) drawing.size().width);
        setViewportHeight((int) drawing.size().height);
    }

    public Document getDocument() {
        return new Document() {
            public Object getDocumentElement() {
                return root();
            }
        };
    }

    private synchronized Object root() {
        if (root == null) {
            ClassLoader suite = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            try {
                Class element = Class.forName("org.w3c.dom.svg.SVGSVGElement", true, suite);
                root = Proxy.newProxyInstance(suite, new Class[] { element }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return element(proxy, method.getName(), args);
                    }
                });
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the MIDlet has no SVGSVGElement");
            }
        }
        return root;
    }

    private synchronized Object element(Object proxy, String method, Object[] args) {
        if (method.equals("getCurrentRotate")) {
            return Float.valueOf(rotate);
        } else if (method.equals("setCurrentRotate")) {
            rotate = ((Float) args[0]).floatValue();
        } else if (method.equals("getCurrentScale")) {
            return Float.valueOf(scale);
        } else if (method.equals("setCurrentScale")) {
            scale = ((Float) args[0]).floatValue();
        } else if (method.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        } else if (method.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        } else if (method.equals("toString")) {
            return "svg root, rotate " + rotate + ", scale " + scale;
        }
        return null;
    }

    /** Draws the image into the viewport at (0, 0), turned and scaled about its centre. */
    void draw(Graphics2D g) {
        int width = getViewportWidth();
        int height = getViewportHeight();
        float turn;
        float zoom;
        synchronized (this) {
            turn = rotate;
            zoom = scale;
        }
        g.translate(width / 2.0, height / 2.0);
        g.rotate(Math.toRadians(turn));
        g.scale(zoom, zoom);
        g.translate(-width / 2.0, -height / 2.0);
        drawing.render(null, g, new ViewBox(0, 0, width, height));
    }
}
