/*
 * Runs the CRecorder MIDlet with and without the syrilix.microphone property. About 1.5 seconds of
 * recording must write root1/audio.amr as a leading slice of the microphone file: more than 800
 * bytes and less than the whole file. A further record, record, stop must leave the file over 1600
 * bytes. Stop with nothing recording must write no file and leave the screen and the MIDlet as
 * they were.
 */
package com.pellevel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import emulator.Phone;

public class RecorderTest {
    @After
    public void noMicrophone() {
        System.clearProperty("syrilix.microphone");
    }

    @Test
    public void recordThenStopWritesWhatTheMicrophoneHeard() throws Exception {
        System.setProperty("syrilix.microphone", "stubs/devices/microphone.amr");
        Phone phone = Phone.start("com.pellevel.util.CRecorder");
        phone.command("record");
        Thread.sleep(1500);
        phone.command("stop");
        File audio = phone.file("root1/audio.amr");
        // phone.file resolves inside the fresh temporary home that Phone.start made, so no earlier
        // test can have left this file.
        Phone.waitFor("the recording", audio::isFile);
        byte[] heard = Files.readAllBytes(new File("stubs/devices/microphone.amr").toPath());
        byte[] recorded = Files.readAllBytes(audio.toPath());
        assertTrue("about a second of sound: " + recorded.length, recorded.length > 800 && recorded.length < heard.length);
        // The recording must equal the first bytes of the source file, byte for byte.
        assertArrayEquals(Arrays.copyOf(heard, recorded.length), recorded);

        phone.command("record");
        Thread.sleep(1000);
        phone.command("record");
        Thread.sleep(300);
        phone.command("stop");
        assertTrue("a second record goes on with the first: " + audio.length(), audio.length() > 1600);
    }

    @Test
    public void stopWithNothingRecordingDoesNothing() throws Exception {
        Phone phone = Phone.start("com.pellevel.util.CRecorder");
        Displayable form = phone.current();
        phone.command("stop");
        Thread.sleep(500);
        assertFalse(phone.file("root1/audio.amr").exists());
        assertSame(form, phone.current());
        assertFalse(phone.destroyed());
        phone.command("Exit");
        Phone.waitFor("the exit", phone::destroyed);
    }
}
