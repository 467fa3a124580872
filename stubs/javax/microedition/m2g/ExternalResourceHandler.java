/*
 * Stand-in for JSR-226 (javax.microedition.m2g): loads the resources an SVG document refers to.
 */
package javax.microedition.m2g;

public interface ExternalResourceHandler {
    void requestResource(ScalableImage image, String url);
}
