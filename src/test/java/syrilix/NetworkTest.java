/*
 * Tests state 17 and its netErrorType. With a server closed before the first start, the type is 0
 * and FIRE goes on to the map. There, a search against a server brought up on the same port finds
 * 3 results. With the cached city file deleted, a restart shows type 1 and FIRE ends the MIDlet.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import emulator.Phone;
import standin.SyriLixServer;

public class NetworkTest {
    @Test
    public void tenFailedTriesShowTheErrorScreenAndFireGoesOnToTheMapWhereASearchTriesAgain() throws Exception {
        SyriLix.Server down = new SyriLix.Server(5);
        down.close();
        Phone phone = SyriLix.firstStart(down.jad);
        phone.waitForState(17);
        assertEquals(0, SyriLix.gc(phone, "netErrorType"));
        phone.press(Phone.FIRE);
        phone.waitForState(4);
        assertFalse(phone.destroyed());

        // Listens on the port the closed server had, and is stopped in finally whether or not the
        // search passes.
        SyriLixServer up = new SyriLixServer(down.server.port(), 5, new File("stubs/server"));
        try {
            SyriLix.search(phone, "Bar", 0);
            assertEquals("the bundled city has three of the server's four bars", 3, SyriLix.gc(phone, "resultCount"));
        } finally {
            up.stop();
        }
    }

    @Test
    public void fireExitsWhenTheCachedCityCannotBeRead() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        assertTrue(phone.file("c:/other/data10.txt").delete());
        Phone later = phone.restart();
        later.waitForState(17);
        assertEquals(1, SyriLix.gc(later, "netErrorType"));
        later.press(Phone.FIRE);
        Phone.waitFor("the exit", later::destroyed);
    }
}
