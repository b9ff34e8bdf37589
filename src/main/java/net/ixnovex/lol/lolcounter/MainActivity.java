/*
 * Lists the stored champions and shows the counters of a tapped one. On create, a background task
 * reads the online champion count and fetches each index from the stored count up to it. On the
 * main thread it then puts the stored names into the list adapter. A tap passes the tapped name to
 * ApiConnect.getCounters, whose callback shows either a toast or a dialog. The SqlHelper store is
 * the state the two paths share: the list shows only what the background pass managed to store.
 */
package net.ixnovex.lol.lolcounter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;
import net.ixnovex.lol.lolcounter.interfaces.OnCountersDownloaded;

/**
 * Fills the champion store on start, lists the stored names, and shows the counters of a tapped
 * name.
 */
public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fill does network work, so it runs as an AsyncTask, and the list has no adapter at
        // all until its onPostExecute sets one.
        new fillChampions().execute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Items are the Strings of the ArrayAdapter built in onPostExecute.
        String championName = (String) l.getItemAtPosition(position);
        new ApiConnect().getCounters(this, championName, new OnCountersDownloaded() {
            @Override
            public void OnCountersDownloaded(ChampionCountersInfoResponse championCounters) {
                // A null result marks a failed download, as when the API drops the connection.
                if (championCounters == null) {
                    Toast.makeText(MainActivity.this, "Could not download the counters", Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<String> lines = new ArrayList<String>();
                // Each counter becomes one line, "name score", in weak_against order: Vayne with
                // score 72 gives "Vayne 72".
                for (ChampionCountersInfoResponse.WeakAgainst weak : championCounters.weak_against)
                    lines.add(weak.name + " " + weak.score);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(championCounters.champ_name)
                        .setItems(lines.toArray(new String[0]), null)
                        .show();
            }
        });
    }

    /**
     * Stores, off the main thread, every champion that the champions page counts and the store
     * lacks, then lists the stored names.
     */
    private class fillChampions extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            OnlineDataHandler onlineDataHandler = new OnlineDataHandler();
            int champsCount = onlineDataHandler.getChampsCount();
            // Starting at the stored count treats that many leading indexes as already done: with
            // 2 of 4 stored, only indexes 2 and 3 are fetched, and with 4 stored nothing is.
            for (int i = new SqlHelper(MainActivity.this).getChampsCount(); i < champsCount; i++)
                onlineDataHandler.getChampionsList(MainActivity.this, i);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty store gives null for "names", so the fallback keeps the adapter from
            // getting a null list.
            ArrayList<String> names = new SqlHelper(MainActivity.this).getAllChampsList().get("names");
            setListAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1,
                    names != null ? names : new ArrayList<String>()));
        }
    }
}
