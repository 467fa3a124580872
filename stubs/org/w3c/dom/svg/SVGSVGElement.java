/*
 * Stand-in for the SVG DOM's root element (org.w3c.dom.svg), as JSR-226 engines hand it out:
 * only its current rotation (degrees) and scale.
 */
package org.w3c.dom.svg;

public interface SVGSVGElement {
    float getCurrentRotate();

    void setCurrentRotate(float rotate);

    float getCurrentScale();

    void setCurrentScale(float scale);
}
