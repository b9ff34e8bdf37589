/*
 * Tests ApiConnect's calls against the local HTTP server rule. Each helper starts a call, blocks
 * on the Future it returns, then idles the main looper so the callback has run before the recorded
 * values are read. Recording every callback value lets a test tell a failure (one null) from a
 * call that never answers (no value at all). The server's apiDown and emptyReplies switches, set
 * part-way through a test, make the calls after them fail.
 */
package net.ixnovex.lol.lolcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;
import net.ixnovex.lol.lolcounter.gson.ChampionsListResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Rule
    public final StandInServer server = new StandInServer();

    /** Runs getCounters to its end and returns every value that its callback got. */
    private List<ChampionCountersInfoResponse> countersOf(String name) throws Exception {
        List<ChampionCountersInfoResponse> calls = new ArrayList<ChampionCountersInfoResponse>();
        // get waits at most 30 seconds for the background work; a timeout throws and fails the
        // test rather than hanging it.
        new ApiConnect().getCounters(activity, name, calls::add).get(30, TimeUnit.SECONDS);
        // Tasks posted to the main looper wait until it is idled, so without this the callback
        // would not have run and the list would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    /** Runs getChampionsList to its end and returns every value that its callback got. */
    private List<ChampionsListResponse> championsListOf() throws Exception {
        List<ChampionsListResponse> calls = new ArrayList<ChampionsListResponse>();
        new ApiConnect().getChampionsList(activity, calls::add).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void getCountersCallsBackWithTheChampionsCounters() throws Exception {
        List<ChampionCountersInfoResponse> calls = countersOf("Dr. Mundo");
        assertEquals(1, calls.size());
        ChampionCountersInfoResponse counters = calls.get(0);
        assertEquals("Dr. Mundo", counters.champ_name);
        // Checks that the third counter keeps its apostrophe.
        assertEquals("Kog'Maw", counters.weak_against.get(2).name);
        assertEquals("72", counters.weak_against.get(0).score);
        assertEquals("Kite him.", counters.general_tips.get(1).tip);
    }

    @Test
    public void getCountersNeverCallsBackForAnUnknownChampion() throws Exception {
        // An unknown champion must skip the callback entirely, giving an empty list rather than a
        // null entry.
        assertTrue(countersOf("Nobody").isEmpty());
    }

    @Test
    public void getChampionsListCallsBackWithEveryName() throws Exception {
        assertEquals(Arrays.asList("Ahri", "Dr. Mundo", "Kha'Zix", "Lee Sin"), championsListOf().get(0).getChampionsList());
    }

    @Test
    public void checkConnectionTellsWhetherTheApiAnswers() throws Exception {
        assertTrue(new ApiConnect().checkConnection());
        server.apiDown = true;
        assertFalse(new ApiConnect().checkConnection());
        // Once the API is dead, getCounters calls back exactly once, with null; MainActivity turns
        // that null into its toast.
        assertEquals(Arrays.asList((ChampionCountersInfoResponse) null), countersOf("Ahri"));
    }

    @Test
    public void anEmptyReplyIsAFailure() throws Exception {
        // An empty body must count as a failure for all three calls, not as an empty result.
        server.emptyReplies = true;
        assertFalse(new ApiConnect().checkConnection());
        assertEquals(Arrays.asList((ChampionCountersInfoResponse) null), countersOf("Ahri"));
        assertEquals(Arrays.asList((ChampionsListResponse) null), championsListOf());
    }
}
