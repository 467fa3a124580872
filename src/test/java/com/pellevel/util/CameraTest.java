/*
 * Starts the CameraApp MIDlet on a headless phone, once with the syrilix.camera property set and
 * once without it, and checks the Form it shows. With the property, the form gets one 150 by 150
 * ImageItem whose centre pixel has a fixed colour, and a pause and resume still leave only that
 * one item. Without it, the form stays current and empty until its End command ends the MIDlet.
 */
package com.pellevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import emulator.Phone;

public class CameraTest {
    /**
     * Clears the JVM-wide property after each test, so a test that sets none starts without it.
     */
    @After
    public void noCamera() {
        System.clearProperty("syrilix.camera");
    }

    @Test
    public void theFormShowsTheCameraPreviewAt150By150() throws Exception {
        System.setProperty("syrilix.camera", "stubs/devices/camera.png");
        Phone phone = Phone.start("com.pellevel.util.CameraApp");
        Form form = (Form) phone.current();
        assertEquals("Camera", form.getTitle());
        Phone.waitFor("the preview", () -> form.size() == 1);
        ImageItem preview = (ImageItem) form.get(0);
        assertEquals(150, preview.getImage().getWidth());
        assertEquals(150, preview.getImage().getHeight());
        int[] pixel = new int[1];
        // Reads only the pixel at (75, 75), the middle of the 150 by 150 image.
        preview.getImage().getRGB(pixel, 0, 1, 75, 75, 1, 1);
        assertEquals("the camera's picture", 0xff2e8b57, pixel[0]);

        MIDletAccess lifecycle = MIDletBridge.getMIDletAccess(phone.midlet);
        lifecycle.pauseApp();
        lifecycle.startApp();
        Thread.sleep(1000);
        assertEquals("a resume keeps the one preview", 1, form.size());
    }

    @Test
    public void withoutACameraTheFormStaysEmptyAndTheMidletRuns() throws Exception {
        Phone phone = Phone.start("com.pellevel.util.CameraApp");
        Form form = (Form) phone.current();
        Thread.sleep(1000);
        assertSame(form, phone.current());
        assertEquals(0, form.size());
        assertFalse(phone.destroyed());
        phone.command("End");
        Phone.waitFor("the exit", phone::destroyed);
    }
}
