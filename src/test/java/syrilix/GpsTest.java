/*
 * Checks how the map follows fixes given in the syrilix.gps property as x,y text. In follow mode
 * each new fix moves focusGpsX and picks the shop under the cursor. After the choice at index 1 on
 * the settings form, a fix that picks a shop leads to state 9. Arrow keys leave follow mode and
 * '0' returns to it. With no fix, gpsAvailable drops to 0, a screen pixel changes colour between
 * frames, and '0' leaves the scrolled mode as it is.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import emulator.Phone;

public class GpsTest {
    private static final String HOUHAI = "116.3905,39.9195";
    private static final String CAPITAL_THEATRE = "116.3995,39.9225";

    @After
    public void noFix() {
        System.clearProperty("syrilix.gps");
    }

    /**
     * Sets the fix before the phone starts, then polls until focusGpsX equals 116.3905 exactly. It
     * therefore returns only for a fix at that x; any other fix makes the wait time out after 30
     * seconds.
     */
    private static Phone mapAt(String fix) throws Exception {
        System.setProperty("syrilix.gps", fix);
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        Phone.waitFor("the fix", () -> (Double) phone.get(SyriLix.GC, "focusGpsX") == 116.3905);
        return phone;
    }

    private static String picked(Phone phone) throws Exception {
        // A negative index means no shop is picked, and it is returned as null.
        int index = SyriLix.gc(phone, "selectedShopIndex");
        return index < 0 ? null : SyriLix.shopName(phone, index);
    }

    @Test
    public void followModeCentresOnEachFixAndPicksTheShopUnderTheCursor() throws Exception {
        Phone phone = mapAt(HOUHAI);
        assertEquals(1, SyriLix.gc(phone, "gpsAvailable"));
        Phone.waitFor("Houhai Bar", () -> "Houhai Bar".equals(picked(phone)));
        System.setProperty("syrilix.gps", CAPITAL_THEATRE);
        Phone.waitFor("the second fix", () -> (Double) phone.get(SyriLix.GC, "focusGpsX") == 116.3995);
        Phone.waitFor("Capital Theatre", () -> "Capital Theatre".equals(picked(phone)));
        assertEquals(4, phone.state());
    }

    @Test
    public void withAutoReceiveOnAShopPickedByGpsOpensItsDetails() throws Exception {
        Phone phone = mapAt(HOUHAI);
        SyriLix.menu(phone, "设置");
        phone.waitForState(10);
        javax.microedition.lcdui.Form form = phone.form();
        ((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        phone.command("确定");
        phone.waitForState(4);
        // Reads record 5 of the DataVersion store through the suite's class loader. Byte 0 must
        // hold the choice just made, and byte 1 must keep the 1 it already had.
        byte[] settings = (byte[]) phone.suiteClass("unnamed.RecordStorage")
                .getMethod("readRecord", String.class, int.class).invoke(null, "DataVersion", 5);
        assertEquals(1, settings[0]);
        assertEquals("the licence stays accepted", 1, settings[1]);

        System.setProperty("syrilix.gps", CAPITAL_THEATRE);
        phone.waitForState(9);
        assertEquals("Capital Theatre", picked(phone));
    }

    @Test
    public void arrowsLeaveFollowModeAndZeroReturnsToIt() throws Exception {
        Phone phone = mapAt(HOUHAI);
        // keyPressed with no keyReleased holds LEFT down until the release below.
        phone.display().keyPressed(Phone.LEFT);
        Phone.waitFor("the map to scroll", () -> (Double) phone.get(SyriLix.GC, "focusGpsX") < 116.3905);
        phone.display().keyReleased(Phone.LEFT);
        assertEquals(1, SyriLix.gc(phone, "mapFocusMode"));
        Thread.sleep(1500);
        assertTrue("fixes no longer move the map", (Double) phone.get(SyriLix.GC, "focusGpsX") < 116.3905);

        phone.press('0');
        Phone.waitFor("follow mode", () -> SyriLix.gc(phone, "mapFocusMode") == 0);
        Phone.waitFor("the fix again", () -> (Double) phone.get(SyriLix.GC, "focusGpsX") == 116.3905);
    }

    @Test
    public void withoutAFixTheSearchingIndicatorRunsAndZeroDoesNothing() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        Phone.waitFor("the lost fix", () -> SyriLix.gc(phone, "gpsAvailable") == 0);
        Set<Integer> indicator = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // Samples the pixel at (16, 44) twelve times, 250 ms apart, for about three seconds.
            // At least two distinct colours must appear.
            indicator.add(phone.screen()[44 * 240 + 16]);
            Thread.sleep(250);
        }
        assertTrue("frames of the indicator: " + indicator, indicator.size() >= 2);

        phone.display().keyPressed(Phone.UP);
        Phone.waitFor("the map to scroll", () -> SyriLix.gc(phone, "mapFocusMode") == 1);
        phone.display().keyReleased(Phone.UP);
        phone.press('0');
        // Nothing can be polled for a change that must not happen, so '0' gets a fixed 700 ms
        // before the mode is checked to still be 1.
        Thread.sleep(700);
        assertEquals(1, SyriLix.gc(phone, "mapFocusMode"));
    }
}
