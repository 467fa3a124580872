/*
 * Stand-in for the document of a JSR-226 SVGImage: it holds the root element.
 */
package org.w3c.dom.svg;

public interface SVGDocument {
    SVGSVGElement getDocumentElement();
}
