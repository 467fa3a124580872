/*
 * Stand-in for the phone's microphone (capture://audio). It hears an audio file at 1600 bytes a
 * second, the rate of AMR-NB at 12.2 kbit/s: a recording holds as much of the file as was heard
 * between startRecord and stopRecord, and commit writes it to the record location.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.RecordControl;

import org.microemu.midp.media.BasicPlayer;

final class Microphone extends BasicPlayer implements RecordControl {
    static final int BYTES_PER_SECOND = 1600;

    private final byte[] sound;
    private String location;
    private long recordStart = -1;
    private int recorded;

    Microphone(String file) throws IOException {
        sound = Files.readAllBytes(Paths.get(file));
    }

    public Control getControl(String type) {
        return type.endsWith("RecordControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public String getContentType() {
        return "audio/amr";
    }

    public void close() {
        setState(CLOSED);
    }

    public void setRecordLocation(String locator) {
        location = locator;
    }

    public synchronized void startRecord() {
        if (recordStart < 0) {
            recordStart = System.currentTimeMillis();
        }
    }

    public synchronized void stopRecord() {
        if (recordStart >= 0) {
            long heard = (System.currentTimeMillis() - recordStart) * BYTES_PER_SECOND / 1000;
            recorded = (int) Math.min(sound.length, recorded + heard);
            recordStart = -1;
        }
    }

    public void commit() throws IOException {
        stopRecord();
        FileConnection file = (FileConnection) Connector.open(location, Connector.READ_WRITE);
        try {
            if (!file.exists()) {
                file.create();
            }
            file.truncate(0);
            OutputStream out = file.openOutputStream();
            out.write(sound, 0, recorded);
            out.close();
        } finally {
            file.close();
        }
    }
}
