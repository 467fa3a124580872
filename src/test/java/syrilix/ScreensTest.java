/*
 * Walks through the screens reached from the map, and each test returns to state 4 with SOFT2.
 * They cover shop details with scrolling hot point boxes, and favourites that are saved, listed
 * and reopened. Favourites must survive a restart and clear when another city loads. The help and
 * about panels and the city grid's moves are checked too. Private fields of the boxes are read
 * through SyriLix.field.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import emulator.Phone;

public class ScreensTest {
    private static int topLine(Object box) throws Exception {
        return (Integer) SyriLix.field(box, "topLine");
    }

    @Test
    public void detailsShowTheShopAndItsHotPointBoxesScroll() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        Object[] boxes = (Object[]) phone.get("unnamed.GameScreen", "hotPointBoxes");
        Object header = phone.get("unnamed.GameScreen", "headerBox");
        Phone.waitFor("the shop's address", () -> "Houhai North Bank 18".equals(SyriLix.field(header, "text")));
        assertEquals("Live folk music every Friday night", SyriLix.field(boxes[1], "text"));
        assertEquals("010-6400 1801", SyriLix.field(SyriLix.shops(phone)[SyriLix.gc(phone, "selectedShopIndex")], "phone"));

        phone.press(Phone.DOWN);
        Phone.waitFor("box 1 to scroll", () -> topLine(boxes[0]) > 0);
        phone.press(Phone.UP);
        Phone.waitFor("box 1 back at its top", () -> topLine(boxes[0]) == 0);
        // Digits choose a box counting from 1, so '2' selects index 1.
        phone.press('2');
        Phone.waitFor("box 2", () -> SyriLix.gc(phone, "hotPointIndex") == 1);
        phone.press(Phone.DOWN);
        Thread.sleep(700);
        assertEquals("box 2 fits, so it does not scroll", 0, topLine(boxes[1]));

        phone.press(Phone.SOFT2);
        phone.waitForState(4);
    }

    @Test
    public void favouritesAreKeptListedAndOpenTheirShopUntilTheCityChanges() throws Exception {
        // The server runs for the whole test and is closed in finally, even when an assertion
        // fails.
        SyriLix.Server server = new SyriLix.Server(5);
        try {
            Phone phone = SyriLix.toMap(SyriLix.firstStart(server.jad));
            SyriLix.search(phone, "KTV", 1);
            phone.press(Phone.DOWN);
            Phone.waitFor("the second row", () -> SyriLix.gc(phone, "cursorIndex") == 1);
            phone.press(Phone.FIRE);
            phone.waitForState(9);
            int shop = SyriLix.gc(phone, "selectedShopIndex");
            assertEquals("Melody KTV", SyriLix.shopName(phone, shop));
            SyriLix.menu(phone, "收藏");
            phone.waitForState(9);
            assertEquals(1, SyriLix.gc(phone, "favourCount"));
            // SOFT2 steps back one screen at a time: from details to state 7, then to the map.
            phone.press(Phone.SOFT2);
            phone.waitForState(7);
            phone.press(Phone.SOFT2);
            phone.waitForState(4);
            SyriLix.menu(phone, "收藏列表");
            phone.waitForState(8);
            phone.press(Phone.FIRE);
            phone.waitForState(9);
            assertEquals(shop, SyriLix.gc(phone, "selectedShopIndex"));
            phone.press(Phone.SOFT2);
            phone.waitForState(8);
            phone.press(Phone.SOFT2);
            phone.waitForState(4);

            // The restart reuses the phone's home, so the saved favourite is read back.
            Phone later = SyriLix.toMap(phone.restart());
            assertEquals("kept in record 4", 1, SyriLix.gc(later, "favourCount"));
            assertEquals(shop, ((int[]) later.get(SyriLix.GC, "favourIds"))[0]);

            SyriLix.menu(later, "城市");
            later.waitForState(20);
            later.press(Phone.RIGHT).press(Phone.RIGHT);
            Object grid = later.get(SyriLix.GC, "cityGrid");
            Phone.waitFor("Shanghai", () -> (Integer) SyriLix.field(grid, "selected") == 2);
            later.press(Phone.FIRE);
            // The pick's history holds until the reload reads record 3 again, at its third frame.
            long[] copies = new long[1];
            Phone.waitFor("the reload's first frames", () -> {
                // frameCounter is read both before and after the count, so the count is taken
                // while state 18 is between frames 1 and 2.
                boolean reloading = later.state() == 18;
                int frame = SyriLix.gc(later, "frameCounter");
                // Counts how often 21, the cityId the map later shows for the picked cell, appears
                // in iRecentHist.
                copies[0] = java.util.Arrays.stream((int[]) later.get(SyriLix.GC, "iRecentHist")).filter(id -> id == 21).count();
                return reloading && frame >= 1 && SyriLix.gc(later, "frameCounter") <= 2;
            });
            assertEquals("Shanghai is put in the history once", 1, copies[0]);
            Phone.waitFor("Shanghai's map", () -> "21".equals(later.get(SyriLix.GC, "cityId"))
                    && later.state() == 4 && later.intOf("unnamed.DataLoader", "loaded") == 1);
            assertEquals("Bund Bar", SyriLix.shopName(later, 0));
            assertEquals(0, SyriLix.gc(later, "favourCount"));
            SyriLix.menu(later, "收藏列表");
            later.waitForState(8);
            // With no favourites, FIRE must not open a shop. Otherwise SOFT2 would land in state 8
            // and the wait for 4 would time out.
            later.press(Phone.FIRE).press(Phone.SOFT2);
            later.waitForState(4);
        } finally {
            server.close();
        }
    }

    @Test
    public void helpAndAboutScrollAndReturnWhereTheyWereOpened() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        SyriLix.menu(phone, "帮助");
        phone.waitForState(11);
        Object panel = phone.get("unnamed.GameScreen", "mainPanel");
        phone.press(Phone.DOWN);
        Phone.waitFor("help to scroll", () -> topLine(panel) == 2);
        phone.press(Phone.SOFT2);
        phone.waitForState(4);

        SyriLix.menu(phone, "关于");
        phone.waitForState(12);
        Phone.waitFor("the version", () -> ((String) SyriLix.field(panel, "text")).contains("版本：1.0.5~"));
        // The pixel at (120, 200) before scrolling must not already have the colour awaited below.
        int white = phone.screen()[200 * 240 + 120];
        // Presses DOWN until (lineStarts length - topLine) / 2 is no more than maxLines. For
        // example, 30 starts, topLine 10 and maxLines 8 give 10 > 8, so one more DOWN follows.
        while ((((int[]) SyriLix.field(panel, "lineStarts")).length - topLine(panel)) / 2
                > (Integer) SyriLix.field(panel, "maxLines")) {
            phone.press(Phone.DOWN);
            Thread.sleep(100);
        }
        Phone.waitFor("the picture", () -> phone.screen()[200 * 240 + 120] == 0xff444ddd);
        assertNotEquals(white, 0xff444ddd);
        phone.press(Phone.SOFT2);
        phone.waitForState(4);
    }

    @Test
    public void theCityGridMovesByCellAndRowAndGoesBack() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        SyriLix.menu(phone, "城市");
        phone.waitForState(20);
        Object grid = phone.get(SyriLix.GC, "cityGrid");
        phone.press(Phone.LEFT);
        // LEFT on cell 0 must leave selected at 0, so a fixed 500 ms wait is given.
        Thread.sleep(500);
        assertEquals("no cell before the first", 0, SyriLix.field(grid, "selected"));
        // DOWN, DOWN, RIGHT ends on cell 7 and UP on cell 4, so a row is three cells: 0 + 3 + 3 +
        // 1 = 7 and 7 - 3 = 4.
        phone.press(Phone.DOWN).press(Phone.DOWN).press(Phone.RIGHT);
        Phone.waitFor("cell 7", () -> (Integer) SyriLix.field(grid, "selected") == 7);
        phone.press(Phone.UP);
        Phone.waitFor("cell 4", () -> (Integer) SyriLix.field(grid, "selected") == 4);
        phone.press(Phone.SOFT2);
        phone.waitForState(4);
        assertEquals("10", phone.get(SyriLix.GC, "cityId"));
    }
}
