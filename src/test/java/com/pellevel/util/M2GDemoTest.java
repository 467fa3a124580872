/*
 * Drives the M2GDemo MIDlet through its list menu, and each test goes back to the list with Back.
 * Entry 0 opens a canvas whose SVGImage is turned and zoomed by arrow keys, and the test checks
 * this through private fields read by reflection. Entry 1 opens a canvas whose pixels are sampled
 * at spots computed from the canvas size.
 */
package com.pellevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.m2g.SVGImage;

import org.junit.Test;

import emulator.Phone;

public class M2GDemoTest {
    private static final int WHITE = 0xffffffff;

    /**
     * Starts a fresh phone, selects the list entry at that index, presses FIRE and polls until a
     * Canvas is current. waitFor fails after 30 seconds.
     */
    private static Phone show(int entry) throws Exception {
        Phone phone = Phone.start("com.pellevel.util.M2GDemo");
        List menu = (List) phone.current();
        assertEquals("M2G Demo", menu.getTitle());
        menu.setSelectedIndex(entry, true);
        phone.press(Phone.FIRE);
        Phone.waitFor("the canvas", () -> phone.current() instanceof Canvas);
        return phone;
    }

    /** The root element's current rotation or scale, as the image keeps it. */
    private static float root(SVGImage svg, String value) throws Exception {
        // The name must be a field declared by SVGImage itself, such as rotate or scale. It is
        // read with reflection because it is not public.
        Field field = SVGImage.class.getDeclaredField(value);
        field.setAccessible(true);
        return field.getFloat(svg);
    }

    @Test
    public void theAnimatorTurnsAndZoomsTheImageByKeys() throws Exception {
        Phone phone = show(0);
        Field image = phone.midlet.getClass().getDeclaredField("svgImage");
        image.setAccessible(true);
        SVGImage svg = (SVGImage) image.get(phone.midlet);
        int[] before = phone.screen();
        phone.press(Phone.LEFT).press(Phone.LEFT).press(Phone.LEFT);
        // Three LEFT presses must reach -30, so each press is expected to turn the image by -10.
        Phone.waitFor("a turn of -30", () -> root(svg, "rotate") == -30);
        phone.press(Phone.UP).press(Phone.UP);
        // Compared within 1e-5 and not with ==, because float sums such as 1.2 may not come out
        // exact.
        Phone.waitFor("a zoom to 1.2", () -> Math.abs(root(svg, "scale") - 1.2f) < 1e-5);
        Phone.waitFor("the turned picture", () -> !java.util.Arrays.equals(before, phone.screen()));
        phone.command("Back");
        Phone.waitFor("the list", () -> phone.current() instanceof List);
    }

    @Test
    public void theCanvasDrawsTheImageThreeTimesAtItsSizes() throws Exception {
        Phone phone = show(1);
        int[] screen = phone.screen();
        Canvas canvas = (Canvas) phone.current();
        // Fits a 100 by 150 image into the canvas less a 20-pixel margin. For example, a 240 by
        // 300 canvas gives min(2.2, 1.87) = 1.87.
        float scale = Math.min((canvas.getWidth() - 20) / 100f, (canvas.getHeight() - 20) / 150f);
        // Centres the scaled width in the reduced width, then moves 70 image units right. With
        // scale 1.87 this is (220 - 187) / 2 + 130.9, which truncates to x = 147.
        int circleX = (int) ((canvas.getWidth() - 20 - 100 * scale) / 2 + 70 * scale);
        int circleY = (int) (100 * scale);
        // The screen array is 240 pixels wide, so index y * 240 + x is the pixel at (x, y).
        assertEquals("red of the 50x75 copy", 0xffcc3333, screen[60 * 240 + 12]);
        assertEquals("blue of the 100x150 copy", 0xff3366cc, screen[105 * 240 + 165]);
        assertEquals("blue of the copy 20 less than the canvas", 0xff3366cc, screen[circleY * 240 + circleX]);
        assertEquals("white past it", WHITE, screen[(canvas.getHeight() - 5) * 240 + canvas.getWidth() - 5]);
        assertNotEquals(WHITE, screen[50 * 240 + 80]);
        phone.command("Back");
        Phone.waitFor("the list", () -> phone.current() instanceof List);
    }
}
