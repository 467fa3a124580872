/*
 * Starts GMidlet on a new store, where it waits in state 19. SOFT1 must leave that state, set byte
 * 1 of DataVersion record 5 to 1, and make a restart over the same store come up in another state.
 * SOFT2 must end the MIDlet.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;

public class LicenceTest {
    @Test
    public void newStoreShowsLicenceAndSoft1AcceptsAndLoads() throws Exception {
        Phone phone = Phone.start("syrilix.GMidlet");
        phone.waitForState(19);
        phone.press(Phone.SOFT1);
        Phone.waitFor("loading", () -> phone.state() != 19);
        byte[] flags = (byte[]) phone.suiteClass("unnamed.RecordStorage")
                .getMethod("readRecord", String.class, int.class).invoke(null, "DataVersion", 5);
        assertEquals(1, flags[1]);
        // restart keeps the same home, so it reads back the flag that was just written.
        Phone later = phone.restart();
        Phone.waitFor("a state", () -> later.state() != 0);
        assertTrue("a later start skips the licence", later.state() != 19);
    }

    @Test
    public void soft2OnLicenceExits() throws Exception {
        Phone phone = Phone.start("syrilix.GMidlet");
        phone.waitForState(19);
        phone.press(Phone.SOFT2);
        Phone.waitFor("the exit", phone::destroyed);
    }
}
