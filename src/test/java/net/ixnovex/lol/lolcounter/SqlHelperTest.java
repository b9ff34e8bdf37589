/*
 * Checks SqlHelper's store with rows put the way OnlineDataHandler puts them, the name plus its
 * escaped form as icon. Lookups ignore case, and a missing champion's icon is an empty string. The
 * names and images lists come back in order, and resetDb empties the store.
 */
package net.ixnovex.lol.lolcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlHelperTest {

    @Test
    public void storesChampionsAsOnlineDataHandlerPutsThem() {
        SqlHelper sql = new SqlHelper(RuntimeEnvironment.getApplication());
        // On an empty store "names" is null rather than an empty list, which is why MainActivity
        // falls back to an empty list.
        assertNull(sql.getAllChampsList().get("names"));

        for (String name : new String[] { "Dr. Mundo", "Kha'Zix" })
            sql.putChampion(name, Utils.escapeChampName(name));

        assertEquals("Dr.Mundo", sql.getChampionIcon("DR. MUNDO"));
        assertEquals("Kha'Zix", sql.getChampionIcon("kha'zix"));
        // An unknown champion gives "", not null.
        assertEquals("", sql.getChampionIcon("Ahri"));
        assertEquals(2, sql.getChampsCount());
        assertEquals(Arrays.asList("Dr. Mundo", "Kha'Zix"), sql.getAllChampsList().get("names"));
        assertEquals(Arrays.asList("Dr.Mundo", "Kha'Zix"), sql.getAllChampsList().get("images"));
        assertTrue(sql.isChampInDb("KHA'ZIX"));
        assertFalse(sql.isChampInDb("Ahri"));

        sql.resetDb();
        assertEquals(0, sql.getChampsCount());
        assertFalse(sql.isChampInDb("Kha'Zix"));
    }
}
