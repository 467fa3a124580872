package syrilix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import emulator.Phone;
import standin.SyriLixServer;

/** Ways through SyriLix that many tests take, as a user takes them. */
final class SyriLix {
    static final String GC = "unnamed.GameController";

    private SyriLix() {
    }

    /** A new phone past the licence, loading. */
    static Phone firstStart(File jad) throws Exception {
        Phone phone = Phone.start("syrilix.GMidlet", jad);
        phone.waitForState(19);
        phone.press(Phone.SOFT1);
        return phone;
    }

    static Phone firstStart() throws Exception {
        return firstStart(new File("target/SyriLix.jad"));
    }

    /** Waits for the map, going on from the network error screen when there is no server. */
    static Phone toMap(Phone phone) throws Exception {
        Phone.waitFor("the map or the network error", () -> phone.state() == 4 || phone.state() == 17);
        if (phone.state() == 17) {
            phone.press(Phone.FIRE);
            phone.waitForState(4);
        }
        Phone.waitFor("the city data", () -> phone.intOf("unnamed.DataLoader", "loaded") == 1);
        int frame = gc(phone, "frameCounter");
        Phone.waitFor("a frame of the map with its data", () -> gc(phone, "frameCounter") >= frame + 2);
        return phone;
    }

    static int gc(Phone phone, String field) throws Exception {
        return phone.intOf(GC, field);
    }

    static Object[] shops(Phone phone) throws Exception {
        return (Object[]) phone.get(GC, "shopList");
    }

    static Object field(Object object, String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    static String shopName(Phone phone, int index) throws Exception {
        return (String) field(shops(phone)[index], "name");
    }

    /**
     * The shops marked on the map (shopList indices, -1 after the last), read between two of the
     * game thread's rebuilds of the list.
     */
    static int[] nearby(Phone phone) throws Exception {
        int[][] read = new int[2][];
        Phone.waitFor("a settled list of marked shops", () -> {
            read[0] = ((int[]) phone.get(GC, "nearbyIndices")).clone();
            Thread.sleep(20);
            read[1] = ((int[]) phone.get(GC, "nearbyIndices")).clone();
            return read[0][0] != -1 && java.util.Arrays.equals(read[0], read[1]);
        });
        return read[0];
    }

    /** Opens the menu and runs the entry of that label. */
    static void menu(Phone phone, String label) throws Exception {
        phone.press(Phone.SOFT1);
        phone.waitForState(5);
        int[] row = { -1 };
        Phone.waitFor("the menu entry " + label, () -> (row[0] = menuRow(phone, label)) >= 0);
        for (int i = 0; i < row[0]; i++) {
            phone.press(Phone.DOWN);
        }
        Phone.waitFor("row " + row[0], () -> phone.intOf("unnamed.Menu", "selected") == row[0]);
        phone.press(Phone.FIRE);
    }

    /** Searches from the map's menu and waits for the result list. */
    static void search(Phone phone, String keyword, int category) throws Exception {
        menu(phone, "搜索");
        phone.waitForState(6);
        javax.microedition.lcdui.Form form = phone.form();
        ((javax.microedition.lcdui.TextField) form.get(0)).setString(keyword);
        ((javax.microedition.lcdui.ChoiceGroup) form.get(1)).setSelectedIndex(category, true);
        phone.command("确定");
        phone.waitForState(7);
        // State 7 turns the shops' ids (101 and up) into shopList indices after it is entered.
        int count = shops(phone).length;
        Phone.waitFor("the results matched to the city's shops", () -> java.util.Arrays.stream(
                (int[]) phone.get(GC, "iresult"), 0, gc(phone, "resultCount")).allMatch(i -> i >= 0 && i < count));
    }

    private static int menuRow(Phone phone, String label) throws Exception {
        int[] ids = (int[]) phone.get("unnamed.Menu", "itemIds");
        String[] labels = (String[]) phone.get("unnamed.Menu", "labels");
        for (int row = 0; row < phone.intOf("unnamed.Menu", "itemCount"); row++) {
            if (labels[ids[row]].equals(label)) {
                return row;
            }
        }
        return -1;
    }

    /** The stand-in server on a free port, and a .jad of the suite pointing at it. */
    static final class Server implements AutoCloseable {
        final SyriLixServer server;
        final File jad;

        Server(int build) throws IOException {
            this(build, new File("stubs/server"));
        }

        Server(int build, File data) throws IOException {
            server = new SyriLixServer(0, build, data);
            String settings = new String(Files.readAllBytes(new File("target/SyriLix.jad").toPath()),
                    StandardCharsets.UTF_8);
            jad = File.createTempFile("SyriLix", ".jad");
            Files.write(jad.toPath(), settings.replaceAll("SyriLix-Server: .*",
                    "SyriLix-Server: http://127.0.0.1:" + server.port() + "/SyriLix/servlet/SyriLix")
                    .getBytes(StandardCharsets.UTF_8));
        }

        public void close() {
            server.stop();
        }
    }
}
