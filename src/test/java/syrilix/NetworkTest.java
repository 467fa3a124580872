package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;

public class NetworkTest {
    @Test
    public void tenFailedTriesShowTheErrorScreenAndFireGoesOnToTheMap() throws Exception {
        Phone phone = SyriLix.firstStart();
        phone.waitForState(17);
        assertEquals(11, phone.intOf("unnamed.MusicNetLoader", "retryCount"));
        assertEquals(0, SyriLix.gc(phone, "netErrorType"));
        phone.press(Phone.FIRE);
        phone.waitForState(4);
        assertFalse(phone.destroyed());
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
