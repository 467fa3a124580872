/*
 * Stand-in for JSR-226 (javax.microedition.m2g): an SVG image with its document, whose root
 * element carries the current rotation and scale that ScalableGraphics draws it with.
 */
package javax.microedition.m2g;

import java.awt.Graphics2D;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

import com.github.weisj.jsvg.view.ViewBox;

public class SVGImage extends ScalableImage {
    private final com.github.weisj.jsvg.SVGDocument drawing;
    private final Root root = new Root();

    SVGImage(com.github.weisj.jsvg.SVGDocument drawing) {
        this.drawing = drawing;
        setViewportWidth((int) drawing.size().width);
        setViewportHeight((int) drawing.size().height);
    }

    public SVGDocument getDocument() {
        return root;
    }

    /** Draws the image into the viewport at (0, 0), turned and scaled about its centre. */
    void draw(Graphics2D g) {
        int width = getViewportWidth();
        int height = getViewportHeight();
        g.translate(width / 2.0, height / 2.0);
        g.rotate(Math.toRadians(root.rotate));
        g.scale(root.scale, root.scale);
        g.translate(-width / 2.0, -height / 2.0);
        drawing.render(null, g, new ViewBox(0, 0, width, height));
    }

    private static final class Root implements SVGDocument, SVGSVGElement {
        private float rotate = 0;
        private float scale = 1;

        public SVGSVGElement getDocumentElement() {
            return this;
        }

        public float getCurrentRotate() {
            return rotate;
        }

        public void setCurrentRotate(float rotate) {
            this.rotate = rotate;
        }

        public float getCurrentScale() {
            return scale;
        }

        public void setCurrentScale(float scale) {
            this.scale = scale;
        }
    }
}
