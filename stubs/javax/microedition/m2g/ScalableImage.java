/*
 * Stand-in for JSR-226 (javax.microedition.m2g), the phone's SVG engine, which no registry
 * serves. Images are parsed and drawn by the served SVG renderer com.github.weisj:jsvg.
 */
package javax.microedition.m2g;

import java.io.IOException;
import java.io.InputStream;

import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;

public abstract class ScalableImage {
    private int viewportWidth;
    private int viewportHeight;

    ScalableImage() {
    }

    /**
     * The handler is for resources the document refers to; the renderer loads none, so it is
     * never asked.
     */
    public static ScalableImage createImage(InputStream stream, ExternalResourceHandler handler) throws IOException {
        if (stream == null) {
            throw new IOException("no SVG stream");
        }
        com.github.weisj.jsvg.SVGDocument document = new SVGLoader().load(stream, null, LoaderContext.createDefault());
        if (document == null) {
            throw new IOException("not an SVG document");
        }
        return new SVGImage(document);
    }

    /**
     * Takes the data of a resource the document refers to, which the handler hands back. The
     * renderer loads no such resources and never asks for one, so the data is left unread.
     */
    public void requestCompleted(String url, InputStream data) throws IOException {
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public void setViewportWidth(int width) {
        viewportWidth = width;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public void setViewportHeight(int height) {
        viewportHeight = height;
    }
}
