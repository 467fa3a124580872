/*
 * Checks a first start on city 10. The map must show its 12 shops with 5 nearby, data10.txt in the
 * phone's c:/other folder must match res/10.dat byte for byte, and map_10.txt must exist. A
 * restart over the same files must reach state 4 directly, still with 12 shops and Houhai Bar
 * picked.
 */
package syrilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import emulator.Phone;

public class LoadingTest {
    @Test
    public void firstStartUnpacksCity10IntoTheCacheAndTheMapShowsItsShops() throws Exception {
        Phone phone = SyriLix.toMap(SyriLix.firstStart());
        assertEquals("10", phone.get(SyriLix.GC, "cityId"));
        assertEquals("2008-05-13", phone.get(SyriLix.GC, "dataVersionText"));
        assertEquals(12, SyriLix.shops(phone).length);
        assertEquals(5, SyriLix.gc(phone, "nearbyCount"));
        assertArrayEquals(Files.readAllBytes(new java.io.File("src/main/resources/res/10.dat").toPath()),
                Files.readAllBytes(phone.file("c:/other/data10.txt").toPath()));
        assertTrue(phone.file("c:/other/map_10.txt").isFile());

        Phone later = SyriLix.toMap(phone.restart());
        assertEquals("a later start has no licence", 4, later.state());
        assertEquals(12, SyriLix.shops(later).length);
        assertEquals("Houhai Bar", SyriLix.shopName(later, SyriLix.gc(later, "selectedShopIndex")));
    }
}
