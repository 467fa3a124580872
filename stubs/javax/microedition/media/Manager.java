/*
 * Stand-in for the JSR-135 Manager: stands ahead of microemu-midp's (whose createPlayer(String)
 * returns null) on the JVM class path and answers the capture locators with plain stand-ins of
 * the phone's devices. The microphone hears the audio file named by the system property
 * syrilix.microphone, the camera sees the image file named by syrilix.camera; a device whose
 * property is not set is missing, as on a phone without it.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://audio".equals(locator)) {
            return new Microphone(device("syrilix.microphone"));
        }
        if ("capture://video".equals(locator)) {
            return new Camera(device("syrilix.camera"));
        }
        throw new MediaException("no player for " + locator);
    }

    private static String device(String property) throws MediaException {
        String file = System.getProperty(property);
        if (file == null) {
            throw new MediaException("no device: " + property + " is not set");
        }
        return file;
    }
}
