/*
 * Tests OnlineDataHandler's fetching and storing, checking both its return values and what it
 * leaves in SqlHelper and in the files folder. Champion numbers are indexes into the server's
 * list: 0 Ahri, 1 Dr. Mundo, 2 Kha'Zix, 3 Lee Sin.
 */
package net.ixnovex.lol.lolcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineDataHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SqlHelper sql = new SqlHelper(context);

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void getChampionByNumberStoresTheRowAndSavesTheIcon() {
        assertEquals("Dr. Mundo", new OnlineDataHandler().getChampionByNumber(context, 1));
        assertEquals("Dr.Mundo", sql.getChampionIcon("Dr. Mundo"));
        assertTrue(new File(context.getFilesDir(), "Dr.Mundo").length() > 0);

        // Index 4 is past the four champions, so the result is null and nothing is stored. An
        // empty reply gives null too, which leaves only Dr. Mundo counted.
        assertNull(new OnlineDataHandler().getChampionByNumber(context, 4));
        server.emptyReplies = true;
        assertNull(new OnlineDataHandler().getChampionByNumber(context, 2));
        assertEquals(1, sql.getChampsCount());
    }

    @Test
    public void getChampsCountCountsTheIconsOnTheChampionsPage() {
        assertEquals(4, new OnlineDataHandler().getChampsCount());
    }

    @Test
    public void getChampionsListFallsBackToThePageForGoodOnceTheApiFails() {
        OnlineDataHandler handler = new OnlineDataHandler();
        // While the API answers, the returned name is the stored form.
        assertEquals("Ahri", handler.getChampionsList(context, 0));

        server.apiDown = true;
        // After the API fails, the return switches to the page's slug, yet the stored name and
        // icon file keep the real name.
        assertEquals("kha-zix", handler.getChampionsList(context, 2));
        assertTrue(sql.isChampInDb("Kha'Zix"));
        assertTrue(new File(context.getFilesDir(), "Kha'Zix").length() > 0);

        server.apiDown = false;
        // The fallback sticks: with the API back, the slug form is still returned.
        assertEquals("lee-sin", handler.getChampionsList(context, 3));
        // Past the last index the result is an empty string, not null, and nothing is stored.
        assertEquals("", handler.getChampionsList(context, 4));
        // Index 1 was never fetched here, so Dr. Mundo is absent.
        assertEquals(Arrays.asList("Ahri", "Kha'Zix", "Lee Sin"), sql.getAllChampsList().get("names"));
    }

    @Test
    public void getCounterDataReadsTheCountersPage() {
        ChampionCountersInfoResponse counters = new OnlineDataHandler().getCounterData(context, "Dr. Mundo");
        assertEquals("Dr. Mundo", counters.champ_name);
        // Image URL and offset come from the background style, where "0 -48px" yields "48".
        assertEquals("/images/champions.png", counters.champ_image_url);
        assertEquals("48", counters.champ_image_offset);
        assertEquals("Kog'Maw", counters.weak_against.get(2).name);
        assertEquals("55", counters.weak_against.get(1).score);
        assertEquals("144", counters.summoners.get(1).offset);
        assertEquals("/images/spells.png", counters.summoners.get(1).image_url);
        assertEquals(Arrays.asList("/images/items/3165.png", "/images/items/3123.png"), counters.items);
        assertEquals(Arrays.asList("Burst him before he heals.", "Poke from range."), counters.mechanics);
        assertEquals("Kite him.", counters.general_tips.get(1).tip);

        // A champion whose page is not found gives null.
        assertNull(new OnlineDataHandler().getCounterData(context, "Nobody"));

        // The page lists Rengar and Vayne twice each: one entry each stays, with its own percent.
        counters = new OnlineDataHandler().getCounterData(context, "Kha'Zix");
        assertEquals(2, counters.weak_against.size());
        assertEquals("Rengar 58, Vayne 47", counters.weak_against.get(0).name + " " + counters.weak_against.get(0).score
                + ", " + counters.weak_against.get(1).name + " " + counters.weak_against.get(1).score);
    }
}
