/*
 * Exercises the map screen. Digit keys pick the numbered nearby shops, and FIRE opens the picked
 * shop in state 9. A held arrow key scrolls out of follow mode. '*' and '#' switch the map image,
 * and the switch clears the pick. An exit prompt moves confirmChoice between 0 and 1 and closes it
 * to -1.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;

public class MapTest {
    @Test
    public void markersAreNumberedDigitsPickThemAndFireOpensThePickedShop() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        int[] nearby = SyriLix.nearby(phone);
        Object[] shops = SyriLix.shops(phone);
        // Polls for slot 4 on the fifth nearby shop before the loop requires each of the first
        // five to carry its own position as its slot.
        Phone.waitFor("the markers' digits", () -> (Integer) SyriLix.field(shops[nearby[4]], "slot") == 4);
        for (int k = 0; k < 5; k++) {
            assertEquals(k, SyriLix.field(shops[nearby[k]], "slot"));
        }
        // The nearby array marks the end of its five entries with -1 at index 5.
        assertEquals(-1, nearby[5]);

        // Digit '3' picks nearby[2], because digits count from 1 while slots count from 0.
        phone.press('3');
        Phone.waitFor("the third marker", () -> SyriLix.gc(phone, "selectedShopIndex") == nearby[2]);
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals(nearby[2], SyriLix.gc(phone, "selectedShopIndex"));
    }

    @Test
    public void arrowsScrollTheMapOutOfFollowModeAndStarAndHashSwitchImages() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        double before = (Double) phone.get(SyriLix.GC, "focusGpsX");
        phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the map to scroll", () -> (Double) phone.get(SyriLix.GC, "focusGpsX") > before);
        phone.display().keyReleased(Phone.RIGHT);
        assertEquals(1, SyriLix.gc(phone, "mapFocusMode"));
        // Waits until the release has reached the game before sampling, so the 700 ms check
        // measures a map that has stopped.
        Phone.waitFor("the key's release", () -> SyriLix.gc(phone, "mapMoveDirection") == 0);
        double stopped = (Double) phone.get(SyriLix.GC, "focusGpsX");
        Thread.sleep(700);
        assertEquals("a released key stops the map", stopped, (Double) phone.get(SyriLix.GC, "focusGpsX"), 0);

        phone.press('*');
        Phone.waitFor("the larger map", () -> phone.intOf("unnamed.MapView", "imageIndex") == 1);
        assertEquals(-1, SyriLix.gc(phone, "selectedShopIndex"));
        phone.press('#');
        Phone.waitFor("the smaller map", () -> phone.intOf("unnamed.MapView", "imageIndex") == 0);
    }

    @Test
    public void theExitPromptChoosesBetweenStayingAndLeaving() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        phone.press(Phone.SOFT2);
        Phone.waitFor("the prompt", () -> SyriLix.gc(phone, "confirmChoice") == 0);
        phone.press(Phone.DOWN);
        Phone.waitFor("no", () -> SyriLix.gc(phone, "confirmChoice") == 1);
        phone.press(Phone.FIRE);
        Phone.waitFor("the prompt to close", () -> SyriLix.gc(phone, "confirmChoice") == -1);
        assertEquals(4, phone.state());

        SyriLix.menu(phone, "退出应用");
        Phone.waitFor("the prompt", () -> SyriLix.gc(phone, "confirmChoice") == 0);
        // Two UP presses from 0 must leave the choice at 0, without wrapping past the first entry.
        phone.press(Phone.UP).press(Phone.UP);
        Phone.waitFor("yes again", () -> SyriLix.gc(phone, "confirmChoice") == 0);
        assertTrue(!phone.destroyed());
        phone.press(Phone.FIRE);
        Phone.waitFor("the exit", phone::destroyed);
        // The FIRE that exits leaves the prompt open rather than closing it to -1.
        assertNotEquals(-1, SyriLix.gc(phone, "confirmChoice"));
    }
}
