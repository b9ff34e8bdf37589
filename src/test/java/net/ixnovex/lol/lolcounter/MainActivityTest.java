/*
 * Drives MainActivity as a user would, under Robolectric, against the local server rule. The test
 * waits for the background fill to set the list adapter, then checks the listed names and the icon
 * files. It then taps an entry and reads the counters dialog, and finally stops the API and checks
 * that a second tap shows the failure toast. The steps share one activity and one store, so their
 * order matters.
 */
package net.ixnovex.lol.lolcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** The start, as a user sees it: `mvn -B test -Dtest=MainActivityTest` prints what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();

    private static List<String> lines(ListAdapter adapter) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            lines.add(String.valueOf(adapter.getItem(i)));
        return lines;
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds, idling the main looper each time so
     * onPostExecute and callbacks can run. On timeout it returns quietly, and the next assertion
     * reports the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; tries < 600 && !condition.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void listsTheChampionsAndShowsTheCountersOfATappedOneOrThatTheyFailed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("net.ixnovex.lol.lolcounter", activity.getPackageName());
        ListView list = activity.getListView();
        waitFor(() -> list.getAdapter() != null);
        System.out.println("Listed: " + lines(list.getAdapter()));
        assertEquals(Arrays.asList("Ahri", "Dr. Mundo", "Kha'Zix", "Lee Sin"), lines(list.getAdapter()));
        // Icon files carry escaped names: "Dr. Mundo" gives "Dr.Mundo" and "Lee Sin" gives
        // "LeeSin".
        for (String icon : new String[] { "Ahri", "Dr.Mundo", "Kha'Zix", "LeeSin" })
            assertTrue(new File(activity.getFilesDir(), icon).length() > 0);

        // Position 1 is "Dr. Mundo" in the listed order; the click reaches onListItemClick.
        list.performItemClick(null, 1, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(shadowOf(dialog).getTitle() + ": " + lines(dialog.getListView().getAdapter()));
        assertEquals("Dr. Mundo", shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList("Vayne 72", "Fiora 55", "Kog'Maw 38"), lines(dialog.getListView().getAdapter()));

        // From here on, the API drops every connection, so the next tap's getCounters calls back
        // with null.
        server.apiDown = true;
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not download the counters", ShadowToast.getTextOfLatestToast());
    }
}
