/*
 * Demonstrates two ways of drawing one SVG image loaded from the MIDlet's resources. The
 * constructor parses the image once, fetching any URLs the document refers to, and the menu then
 * opens one of two views. One view is an SVGAnimator whose canvas plays the image, with arrow keys
 * rotating and zooming it. The other is a plain Canvas that renders the same image three times at
 * different viewport sizes. Both views carry a Back command that commandAction answers by showing
 * the menu again, and both read the shared svgImage field.
 */
package com.pellevel.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.m2g.ExternalResourceHandler;
import javax.microedition.m2g.SVGAnimator;
import javax.microedition.m2g.SVGEventListener;
import javax.microedition.m2g.SVGImage;
import javax.microedition.m2g.ScalableGraphics;
import javax.microedition.m2g.ScalableImage;
import javax.microedition.midlet.MIDlet;

import org.w3c.dom.svg.SVGSVGElement;

public class M2GDemo extends MIDlet implements CommandListener {

    /**
     * Stays null if loading fails in the constructor; both views read it.
     */
    private SVGImage svgImage = null;
    private List menu = null;
    private Command showCommand = new Command("Show", Command.ITEM, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    public M2GDemo() {
        // The image is read from the MIDlet's own resources rather than through a connection.
        InputStream stream = getClass().getResourceAsStream("/res/111.svg");
        try {
            svgImage = (SVGImage) ScalableImage.createImage(stream, 
            new ExternalResourceHandler() {

                // Called for resources that the SVG document refers to by URL; the data is handed
                // to the image, then its stream closed.
                public void requestResource(ScalableImage scalableImage, String url) {
                    try {
                        InputStream resource = Connector.openInputStream(url);
                        scalableImage.requestCompleted(url, resource);
                        resource.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The stream is closed only after createImage has returned with the parsed image.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // MIDlet implementation
    public final void startApp() {
        // The menu is built and shown only on the first start, so a resume after pauseApp keeps
        // the current screen.
        if (menu == null) {
            menu = new List("M2G Demo", Choice.IMPLICIT, new String[]{
                        "M2G Animator",
                        "M2G on a Canvas"
                    }, null);
            menu.setSelectCommand(showCommand);
            menu.setCommandListener(this);
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    // CommandListener implementation
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Display.getDisplay(this).setCurrent(menu);
        } else if (c == showCommand) {
            // Indices follow the order of the menu strings: 0 opens the animator, 1 opens the
            // canvas.
            switch (menu.getSelectedIndex()) {
                case 0:
                    playAnimation();
                    break;
                case 1:
                    showSvgCanvas();
                    break;
            }
        }
    }

    /**
     * Plays an animation.
     */
    public final void playAnimation() {
        // A new animator is created on every call, each one driving the same shared svgImage.
        final SVGAnimator svgAnimator = SVGAnimator.createAnimator(svgImage);
        // set the rotation and zoom with the arrow keys
        svgAnimator.setSVGEventListener(new SVGEventListener() {

            // This canvas is never shown; it exists only so getGameAction can turn raw key codes
            // into game actions.
            private Canvas canvas = new Canvas() {

                public void paint(Graphics g) {
                }
            };

            // LEFT and RIGHT turn the image by 10 degrees, and UP and DOWN change its scale by
            // 0.1. Other keys do nothing.
            public void keyPressed(int keyCode) {
                int action = canvas.getGameAction(keyCode);
                switch (action) {
                    case Canvas.LEFT:
                        rotate(-10);
                        break;

                    case Canvas.RIGHT:
                        rotate(10);
                        break;

                    case Canvas.UP:
                        zoom(0.1f);
                        break;

                    case Canvas.DOWN:
                        zoom(-0.1f);
                        break;

                }
            }

            // The change is queued with invokeLater, so the document is changed on the animator's
            // own thread rather than in the key callback. Each call adds to the current angle:
            // from 0, two LEFT presses give -20.
            private void rotate(final float delta) {
                svgAnimator.invokeLater(new Runnable() {

                    public void run() {
                        SVGSVGElement svg = (SVGSVGElement) svgImage.getDocument().getDocumentElement();
                        svg.setCurrentRotate(svg.getCurrentRotate() + delta);
                    }
                });
            }

            // Changes are additive, not multiplicative: from a scale of 1.0, one UP gives 1.1 and
            // two DOWN presses give 0.8.
            private void zoom(final float delta) {
                svgAnimator.invokeLater(new Runnable() {

                    public void run() {
                        SVGSVGElement svg = (SVGSVGElement) svgImage.getDocument().getDocumentElement();
                        svg.setCurrentScale(svg.getCurrentScale() + delta);
                    }
                });
            }

            public void keyReleased(int keyCode) {
            }

            public void pointerPressed(int pointerX, int pointerY) {
            }

            public void pointerReleased(int pointerX, int pointerY) {
            }

            public void hideNotify() {
            }

            public void showNotify() {
            }

            public void sizeChanged(int width, int height) {
            }
        });
        // display the animator on a canvas
        Canvas svgAnimationCanvas = (Canvas) svgAnimator.getTargetComponent();
        // Back reaches commandAction in this class, which shows the menu again.
        svgAnimationCanvas.addCommand(backCommand);
        svgAnimationCanvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(svgAnimationCanvas);

        // Play the animation
        svgAnimator.play();
    }

    public final void showSvgCanvas() {
        // Copied into a final local so the anonymous canvas can use it.
        final SVGImage mySvgImage = svgImage;
        Canvas svgCanvas = new Canvas() {

            // set up a ScalableImage
            private ScalableImage scalableImage = mySvgImage;
            // a graphics object to render the image with
            private ScalableGraphics scalableGraphics = ScalableGraphics.createInstance();

            // One ScalableImage serves all three renders, so each viewport size must be set just
            // before its render call. All three renders sit between bindTarget and releaseTarget.
            // The last render is drawn at the origin sized to the canvas less 20 pixels, so on a
            // 240 by 320 canvas it is 220 by 300 and is painted over the two smaller copies.
            public void paint(Graphics g) {
                // clear the background
                g.setColor(0xffffff);
                // Earlier frames are cleared to white, because the renders leave uncovered areas
                // untouched.
                g.fillRect(0, 0, getWidth(), getHeight());
                // set up the graphics object
                scalableGraphics.bindTarget(g);
                // render image at 5,50
                scalableImage.setViewportWidth(50);
                scalableImage.setViewportHeight(75);
                scalableGraphics.render(5, 50, scalableImage);
                // render image at 80,5
                scalableImage.setViewportWidth(100);
                scalableImage.setViewportHeight(150);
                scalableGraphics.render(80, 5, scalableImage);
                // render image at canvas size less 20 pixels


                scalableImage.setViewportWidth(getWidth() - 20);
                scalableImage.setViewportHeight(getHeight() - 20);
                scalableGraphics.render(0, 0, scalableImage);
                // release the graphics
                scalableGraphics.releaseTarget();

            }
        };
        // Back returns to the menu, as it does from the animator view.
        svgCanvas.addCommand(backCommand);
        svgCanvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(svgCanvas);
    }
}
