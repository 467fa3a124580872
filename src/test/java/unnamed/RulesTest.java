/*
 * Unit tests that call SyriLix's classes directly: city and map files are parsed, text boxes wrap
 * and scroll, keys are mapped and queued, history and favourites go through the record store, and
 * keywords are encoded. The state they check is mostly static fields of GameController, MapView
 * and others, shared by every test, so each test sets the fields it reads before relying on them.
 * The phone is started only to give the classes MIDP fonts, images, key codes and a record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import emulator.Phone;

/**
 * The rules the SyriLix jobs rest on, called directly. A phone runs beside them for what the
 * classes need of MIDP (fonts, images, key codes, the record store).
 */
public class RulesTest {
    /**
     * Runs once before all tests; code that reaches the controller through GMidlet.controller
     * finds one.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start("com.pellevel.util.CRecorder");
        syrilix.GMidlet.controller = new GameController();
    }

    @Test
    public void theBundledCityFilesReadIntoShopsAndMaps() throws Exception {
        MusicNetLoader loader = new MusicNetLoader();
        loader.readCityRecords(new DataInputStream(new FileInputStream("src/main/resources/res/10.dat")));
        assertEquals("北京", GameController.sCityCName);
        assertEquals("2008-05-13", GameController.dataVersionText);
        assertEquals(12, GameController.shopList.length);
        // Shop ids start at 101, as ServerTest's search relies on.
        MapMarker houhai = GameController.shopList[0];
        assertEquals(101, houhai.groupId);
        assertEquals("Houhai Bar", houhai.name);
        assertEquals("010-6400 1801", houhai.phone);
        assertEquals(0, houhai.category);
        assertEquals(116.392, houhai.longitude, 0);
        assertEquals("暂无", houhai.getText(2));
        assertEquals(3, GameController.shopList[11].category);

        loader.readMapImages(new DataInputStream(new FileInputStream("src/main/resources/res/map_10.dat")));
        // grid[1] keeps the bounds and the 1200 by 800 size of the second image.
        assertArrayEquals(new double[] { 116.30, 116.48, 39.98, 39.86, 1200, 800 }, MapView.grid[1], 0);
        assertEquals(600, MapView.images[0].getWidth());
        assertEquals(800, MapView.images[1].getHeight());
        // imageIndex is static, so it is set here instead of trusting an earlier test.
        MapView.imageIndex = 0;
        // 116.39 is half way from 116.30 to 116.48, giving 300 on the 600-pixel-wide first image;
        // latitude gives 199, not 200, because the fractional pixel is cut off.
        assertEquals(300, LocationTracker.longitudeToX(116.39));
        assertEquals("truncated", 199, LocationTracker.latitudeToY(39.92));

        // The first 300 bytes end inside the shop records.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(Paths.get("src/main/resources/res/10.dat")), 300);
        loader.readCityRecords(new DataInputStream(new ByteArrayInputStream(cut)));
        // A cut file sets the list to null instead of leaving a partial one.
        assertNull("a cut file leaves no shops", GameController.shopList);
    }

    @Test
    public void textBoxesWrapAtTildesAndWidthAndScrollWithinTheirLines() {
        // Two lines high, a line being the font's height plus 1; a throwaway box gives the font.
        TextBox box = new TextBox(0, 0, 100, 2 * (new TextBox(0, 0, 1, 1).font.getHeight() + 1));
        // The result holds a start and end offset for each line: "ab" is 0 to 2, the tilde at 2 is
        // skipped, and "cd" is 3 to 5.
        assertArrayEquals(new int[] { 0, 2, 3, 5 }, box.wrapText("ab~cd", 100));
        int[] lines = box.wrapText("abcdefghijklmnopqrstuvwxyz", 60);
        assertTrue("a narrow box breaks the line", lines.length > 2);
        // The last end offset is the text's length, 26.
        assertEquals(26, lines[lines.length - 1]);
        assertNull(box.wrapText(null, 60));

        box.setText("one~two~three~four~five");
        assertEquals(2, box.maxLines);
        assertEquals(0, box.atEnd());
        box.scroll(-1);
        assertEquals("no line above the first", 0, box.topLine);
        box.scroll(1);
        box.scroll(1);
        box.scroll(1);
        // topLine counts offsets, two per line: three scrolls give 0, 2, 4, 6, so the box shows
        // "four" and "five", the last two lines.
        assertEquals(6, box.topLine);
        assertEquals(1, box.atEnd());
        box.scroll(1);
        assertEquals("the last lines stay", 6, box.topLine);
        // The text "null" is treated as no text.
        box.setText("null");
        assertEquals("", box.text);
    }

    @Test
    public void theEventQueueIsFirstInFirstOutAndDropsWhenFull() {
        EventQueue queue = new EventQueue(0);
        assertEquals(0, queue.poll());
        // The queue holds 16 events; the 17th is refused.
        for (int i = 1; i <= 16; i++) {
            assertTrue(queue.push(i));
        }
        assertFalse(queue.push(17));
        assertEquals(1, queue.poll());
        // The slot freed by one poll takes 17, and the order still holds.
        assertTrue(queue.push(17));
        for (int i = 2; i <= 17; i++) {
            assertEquals(i, queue.poll());
        }
        // 0 means an empty queue, so 0 cannot be told apart from an event of 0.
        assertEquals(0, queue.poll());
    }

    @Test
    public void keysAreMappedAndEventsKeepNegativeCodes() throws Exception {
        int[][] seen = new int[2][];
        GameLoopCanvas canvas = new GameLoopCanvas() {
            int n = 0;

            public void tick(long time) {
            }

            public void paint(javax.microedition.lcdui.Graphics g) {
            }

            public int invoke(int type, int x, int y, Object o) {
                seen[n++] = new int[] { type, x, y };
                return 0;
            }
        };
        // With no key map, codes pass unchanged.
        assertEquals("no map, no change", -7, canvas.mapKey(-7));
        canvas.setKeyMap(GameScreen.keyCodes, GameScreen.keyActionCodes);
        assertEquals(18, canvas.mapKey(-7));
        assertEquals(17, canvas.mapKey(-6));
        assertEquals(5, canvas.mapKey('5'));
        assertEquals(0, canvas.mapKey('0'));
        assertEquals(15, canvas.mapKey('*'));
        // UP is not in the code table, so it is mapped through its game action.
        assertEquals("UP, through its game action", 12, canvas.mapKey(Phone.UP));
        assertEquals(14, canvas.mapKey(Phone.FIRE));
        assertEquals("an unknown key passes", 'q', canvas.mapKey('q'));

        canvas.queue = new EventQueue(4);
        // The key event keeps the raw code -7, not the mapped 18; processEvents hands both events
        // to invoke in order, type 1 for the key and 5 for the drag.
        canvas.keyPressed(-7);
        canvas.pointerDragged(239, 319);
        canvas.processEvents();
        assertArrayEquals(new int[] { 1, -7, 0 }, seen[0]);
        assertArrayEquals(new int[] { 5, 239, 319 }, seen[1]);
    }

    @Test
    public void historyAndFavouritesRoundTripThroughTheRecordStore() {
        RecordStorage.readRecord("DataVersion", 1);
        GameController.iNewHist = 2;
        // Id 1 marks an empty slot, so loading counts 3 entries out of 5.
        GameController.iRecentHist = new int[] { 10, 21, 755, 1, 1 };
        GameController.sRecentHist = new String[] { "2008-05-13", "2008-05-20", "x", "", "" };
        RecordStorage.saveHistory(1);
        // The arrays are emptied so the load must restore them.
        GameController.iRecentHist = new int[5];
        GameController.iNumHist = 0;
        RecordStorage.loadHistory();
        assertArrayEquals(new int[] { 10, 21, 755, 1, 1 }, GameController.iRecentHist);
        assertEquals("2008-05-20", GameController.sRecentHist[1]);
        assertEquals("id 1 marks an empty slot", 3, GameController.iNumHist);
        assertEquals(2, GameController.iNewHist);

        GameController.favourCount = 0;
        GameController.addFavourite(258);
        GameController.addFavourite(7);
        // A duplicate id is refused with 0 and not stored twice.
        assertEquals("no twice", 0, GameController.addFavourite(7));
        RecordStorage.saveFavorites();
        GameController.favourCount = 0;
        RecordStorage.loadFavorites();
        assertEquals(2, GameController.favourCount);
        assertEquals(258, GameController.favourIds[0]);
        assertEquals(7, GameController.favourIds[1]);
        RecordStorage.clearFavorites();
        RecordStorage.loadFavorites();
        assertEquals(0, GameController.favourCount);
        // Saving zero favourites writes an empty record that loads as zero.
        RecordStorage.saveFavorites();
        RecordStorage.loadFavorites();
        assertEquals("an empty record", 0, GameController.favourCount);
    }

    @Test
    public void keywordsAreSentAsPercentEncodedUtf16() {
        // Big-endian UTF-16 with no byte-order mark: 中, U+4E2D, gives 0x4E 0x2D and 'a' gives 0,
        // 'a'.
        assertArrayEquals(new byte[] { 0x4E, 0x2D, 0, 'a' }, MusicNetLoader.toUtf16Bytes("中a"));
        // 0x4E and 0x2D are the letters N and -, left as they are; the zero byte becomes %00.
        assertEquals("N-%00a", MusicNetLoader.urlEncode(MusicNetLoader.toUtf16Bytes("中a"), false));
        byte[] special = { ' ', '&', (byte) 0xC3, '.' };
        assertEquals("%20%26%C3.", MusicNetLoader.urlEncode(special, false));
        // The flag makes a space '+' instead of %20; other bytes use upper-case hex and '.' stays.
        assertEquals("+%26%C3.", MusicNetLoader.urlEncode(special, true));
        assertNotNull(MusicNetLoader.toUtf16Bytes(""));
        assertEquals("", MusicNetLoader.urlEncode(MusicNetLoader.toUtf16Bytes(""), false));
    }
}
