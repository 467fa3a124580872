/*
 * End-to-end tests that start the SyriLix MIDlet on an emulated phone against a local server and
 * drive it by key presses, checking the outcome through fields of unnamed.GameController read by
 * reflection. Each test builds its own SyriLix.Server with a build number and, where it needs one,
 * its own city data, and the @After method closes it. The tests cover the update check, a newer
 * build, searching with distances, paging through results, and loading a city from the city grid.
 */
package syrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import emulator.Phone;

public class ServerTest {
    private SyriLix.Server server;

    @After
    public void stop() {
        System.clearProperty("syrilix.gps");
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void newerCityDataIsDownloadedThenTheCheckFindsItCurrent() throws Exception {
        // Build 5 lets the phone go on to the map, whereas build 6 in the next test makes it exit.
        server = new SyriLix.Server(5);
        Phone phone = SyriLix.toMap(SyriLix.firstStart(server.jad));
        // The server's date replaces the bundled 2008-05-13 that RulesTest reads from res/10.dat.
        assertEquals("2008-06-01", phone.get(SyriLix.GC, "dataVersionText"));
        // 13 shops here against the 12 of the bundled file shows the downloaded data was loaded.
        assertEquals("the server's city 10 has Lotus Bar too", 13, SyriLix.shops(phone).length);
        assertEquals(0, phone.intOf("unnamed.MusicNetLoader", "needUpdate"));
        // The download is also written to the phone's file system, so a later start can use it.
        assertTrue(phone.file("c:/other/data10.txt").length() > 0);
    }

    @Test
    public void aNewerBuildOpensTheDownloadPageAndExits() throws Exception {
        server = new SyriLix.Server(6);
        Phone phone = SyriLix.firstStart(server.jad);
        Phone.waitFor("the exit", phone::destroyed);
        // Exactly one request is made, and it names a .jad, the suite to install.
        assertEquals(1, phone.requested.size());
        assertTrue(phone.requested.get(0).endsWith(".jad"));
    }

    @Test
    public void searchListsShopsWithDistancesAndAnEmptyResultShowsItsMessage() throws Exception {
        System.setProperty("syrilix.gps", "116.39,39.92");
        server = new SyriLix.Server(5);
        Phone phone = SyriLix.toMap(SyriLix.firstStart(server.jad));
        SyriLix.search(phone, "zzz", 1);
        assertEquals(0, SyriLix.gc(phone, "hasResults"));
        assertEquals(0, SyriLix.gc(phone, "resultCount"));
        assertEquals("没有您要的信息！", phone.get(SyriLix.GC, "statusMessage"));

        // These keys leave the empty result for the map, state 4, so the second search starts from
        // there.
        phone.press(Phone.FIRE).press(Phone.UP).press(Phone.FIRE);
        phone.press(Phone.SOFT2);
        phone.waitForState(4);
        SyriLix.search(phone, "Bar", 0);
        assertEquals(1, SyriLix.gc(phone, "hasResults"));
        assertEquals(4, SyriLix.gc(phone, "resultCount"));
        int[] found = (int[]) phone.get(SyriLix.GC, "iresult");
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = SyriLix.shopName(phone, found[i]);
        }
        // The order of results is not part of the rule, so the names are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[Houhai Bar, Lotus Bar, Nanluo Bar, Sanlitun Bar]", Arrays.toString(names));
        int[] distances = (int[]) phone.get(SyriLix.GC, "idistance");
        for (int i = 0; i < 4; i++) {
            // Distances share positions with iresult, so Houhai's entry is found by name.
            if (SyriLix.shopName(phone, found[i]).equals("Houhai Bar")) {
                assertEquals("metres, to the 100 below", 200, distances[i]);
            }
        }
        // The cursor starts on the first row, so FIRE opens the detail of found[0] in state 9.
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals(found[0], SyriLix.gc(phone, "selectedShopIndex"));

        // 16 bytes: a count of 2, then an int 101 and a double, so the second result runs past the
        // data.
        byte[] overCounted = java.nio.ByteBuffer.allocate(16).putInt(2).putInt(101).putDouble(5).array();
        Object loader = phone.get(SyriLix.GC, "musicNetLoader");
        loader.getClass().getMethod("parseSearchResults", byte[].class).invoke(loader, (Object) overCounted);
        // assertEquals on arrays compares identity, so the very same iresult array must remain.
        assertEquals("a count past the data keeps the last results", found, phone.get(SyriLix.GC, "iresult"));
    }

    @Test
    public void onAShortLastPageOfResultsTheBoxStaysOnAResult() throws Exception {
        // The twenty-bar city replaces the stub server's city 10 for this test only.
        server = new SyriLix.Server(5, cityOfTwentyBars());
        Phone phone = SyriLix.toMap(SyriLix.firstStart(server.jad));
        SyriLix.search(phone, "", 0);
        assertEquals(20, SyriLix.gc(phone, "resultCount"));
        // Five DOWNs move the box from row 0 to row 5.
        phone.press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN).press(Phone.DOWN);
        Phone.waitFor("the sixth row", () -> SyriLix.gc(phone, "cursorIndex") == 5);
        for (int page = 1; page <= 2; page++) {
            SyriLix.menu(phone, "下一页");
            phone.waitForState(7);
        }
        // Two pages move the offset 0, 8, 16; with results 16 to 19 left, row 5 has no result, so
        // the box moves up to row 3, result 19, Pub 20.
        assertEquals(16, SyriLix.gc(phone, "resultScrollOffset"));
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals("the box moved up to the last row", "Pub 20", SyriLix.shopName(phone, SyriLix.gc(phone, "selectedShopIndex")));
        phone.press(Phone.SOFT2);
        phone.waitForState(7);
        phone.press(Phone.DOWN).press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals("DOWN stops at the last row", "Pub 20", SyriLix.shopName(phone, SyriLix.gc(phone, "selectedShopIndex")));
    }

    /** The server's data with a city 10 of 20 bars, Pub 01 to Pub 20, newer than the bundled one. */
    private static File cityOfTwentyBars() throws Exception {
        Path folder = Files.createTempDirectory("paging");
        // The map images are copied as they are; only the city file differs.
        Files.copy(Paths.get("stubs/server/map_10.dat"), folder.resolve("map_10.dat"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream city = new DataOutputStream(bytes);
        city.writeLong(0);
        // The same bounds as map_10.dat's grid, so the bars fall on the map.
        for (double edge : new double[] { 116.3, 116.48, 39.86, 39.98 }) {
            city.writeDouble(edge);
        }
        city.writeUTF("北京");
        // Newer than both the bundled and the server's usual city 10, so the phone downloads it.
        city.writeUTF("2009-01-01");
        city.writeInt(20);
        for (int i = 0; i < 20; i++) {
            // Ids 900 to 919.
            city.writeInt(900 + i);
            city.writeUTF(String.format("Pub %02d", i + 1));
            for (String text : new String[] { "Lane", "010-9000", "", "Offer", "暂无", "暂无" }) {
                city.writeUTF(text);
            }
            // A 5 by 4 grid 0.001 degrees apart: Pub 07, i = 6, sits at 116.386, 39.917.
            city.writeDouble(116.385 + 0.001 * (i % 5));
            city.writeDouble(39.916 + 0.001 * (i / 5));
            city.writeInt(0);
            city.writeInt(0);
        }
        Files.write(folder.resolve("10.dat"), bytes.toByteArray());
        return folder.toFile();
    }

    @Test
    public void aCityOnlyTheServerHasIsDownloadedFromTheCityGrid() throws Exception {
        server = new SyriLix.Server(5);
        Phone phone = SyriLix.toMap(SyriLix.firstStart(server.jad));
        SyriLix.menu(phone, "城市");
        phone.waitForState(20);
        Object grid = phone.get(SyriLix.GC, "cityGrid");
        assertEquals("Beijing is selected", 0, SyriLix.field(grid, "selected"));
        // Four RIGHTs move the selection from Beijing, 0, to Guangzhou, 4.
        phone.press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT).press(Phone.RIGHT);
        Phone.waitFor("Guangzhou", () -> (Integer) SyriLix.field(grid, "selected") == 4);
        phone.press(Phone.FIRE);
        // The map's state alone is not enough: cityId and DataLoader.loaded show city 20's data is
        // in.
        Phone.waitFor("Guangzhou's map", () -> "20".equals(phone.get(SyriLix.GC, "cityId"))
                && phone.state() == 4 && phone.intOf("unnamed.DataLoader", "loaded") == 1);
        assertEquals("广州", phone.get(SyriLix.GC, "sCityCName"));
        assertEquals("Pearl Bar", SyriLix.shopName(phone, 0));
        assertTrue(phone.file("c:/other/map_20.txt").isFile());
        int[] history = (int[]) phone.get(SyriLix.GC, "iRecentHist");
        // The new city is added to the recent history.
        assertTrue(Arrays.toString(history), Arrays.stream(history).anyMatch(id -> id == 20));
    }
}
