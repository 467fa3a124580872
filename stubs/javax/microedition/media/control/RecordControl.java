/*
 * Stand-in for the JSR-135 RecordControl, which MicroEmulator's microemu-midp lacks: records what
 * a capture player hears to a location.
 */
package javax.microedition.media.control;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {
    void setRecordLocation(String locator) throws IOException, MediaException;

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
