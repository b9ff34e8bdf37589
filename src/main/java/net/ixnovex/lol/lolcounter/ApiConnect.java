package net.ixnovex.lol.lolcounter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Locale;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;
import net.ixnovex.lol.lolcounter.gson.ChampionsListResponse;
import net.ixnovex.lol.lolcounter.gson.JsonResponse;
import net.ixnovex.lol.lolcounter.interfaces.OnChampionsListDownloaded;
import net.ixnovex.lol.lolcounter.interfaces.OnCountersDownloaded;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class ApiConnect {
    public static final String CHAMPIONS_LIST_URL = "championsList.php";
    public static final String CHAMPION_BY_NUMBER_URL = "championByNumber.php";
    public static final String COUNTER_INFO_URL = "counters.php";
    public static final String IS_ALIVE_URL = "isAlive.php";
    public static final String IS_ALIVE_PARAM = "isAlive";
    public static final String REQUEST_PARAM = "please";
    public static final String URL = System.getProperty("lolcounter.url", "http://203.0.113.10:8080/counter");
    public static final String CHAMPION_KEY = "champion";
    public static final String CHAMPION_BY_NUMBER_PARAM = "please";
    public static final String CHAMPION_NAME_PARAM = "championName";

    public ApiConnect() {
    }


    /**
     * Starts the download on a background thread and returns the running task so the caller can
     * cancel it. The callback runs on the UI thread, with null on a network or parse failure and
     * not at all when the server reports a success value other than 1.
     */
    public AsyncTask getCounters(Activity activity, String championName, OnCountersDownloaded callback) {
        getCountersInfo getCounter = new getCountersInfo(activity, championName, callback);
        return getCounter.execute();
    }

    /**
     * Same contract as getCounters: the callback gets the parsed list, gets null on failure, or is
     * not called when success differs from 1.
     */
    public AsyncTask getChampionsList(Activity activity, OnChampionsListDownloaded callback) {
        getChampionsList getList = new getChampionsList(activity, callback);
        return getList.execute();
    }

    /**
     * Blocks on a network round trip, so on Android it must not run on the main thread. Returns
     * true only when the reply parses and its success field equals 1.
     */
    public boolean checkConnection() {
        boolean result = false;
        HttpResponse response;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL + IS_ALIVE_URL);
        httppost.addHeader(new BasicHeader("Content-Type", "application/json"));

        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(IS_ALIVE_PARAM, "are you there bro?");

            Gson gson = new Gson();
            String str = gson.toJson(jsonObject);

            httppost.setEntity(new StringEntity(str, "UTF-8"));
            response = httpclient.execute(httppost);

            String responseStr = EntityUtils.toString(response.getEntity());

            try {
                JsonResponse checkResponse = gson.fromJson(responseStr, JsonResponse.class);
                // A malformed reply is logged and leaves result false.
                result = (checkResponse != null && checkResponse.getSuccess() == 1) ? true : false;
            } catch (JsonSyntaxException exp) {
                exp.printStackTrace();
            }

            return result;

        } catch (IOException e) {
            Log.e("LOL", "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches counter data for one champion. The name comes from the constructor, not from
     * execute() parameters.
     */
    private class getCountersInfo extends AsyncTask<String, Void, String> {

        private Activity mActivity;
        private String mChampionName;
        private OnCountersDownloaded mOnCountersDownloaded;

        private getCountersInfo(Activity activity, String championName, OnCountersDownloaded callback) {
            mActivity = activity;
            mChampionName = championName;
            mOnCountersDownloaded = callback;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... params) {
            HttpResponse response;

            // Doing connect
            HttpClient httpclient = new DefaultHttpClient();
            // Normalises the name into the query value with an English locale so lowercasing does
            // not vary with the device language. For example, "Kha'Zix" becomes "khazix" and "Dr.
            // Mundo" becomes "drmundo".
            HttpGet httpget = new HttpGet(URL + "?" + CHAMPION_KEY + "=" + mChampionName.toLowerCase(Locale.ENGLISH).replaceAll("'", "").replaceAll(" ", "").replaceAll("\\.", ""));
            httpget.addHeader(new BasicHeader("Content-Type", "application/json"));

            try {
                response = httpclient.execute(httpget);

                String resp = EntityUtils.toString(response.getEntity());
                // Drops the first and last character of the body, which wrap the JSON object. A
                // body shorter than that is a failure.
                if (resp.length() < 2)
                    return null;
                resp = resp.substring(1, resp.length() - 1);

                return resp;
            } catch (IOException e) {
                Log.e("LOL", "EXCEPTION: " + e.getMessage());
                e.printStackTrace();
            }

            // A null result tells onPostExecute to report failure to the callback.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Gson gson = new Gson();

                try {
                    ChampionCountersInfoResponse jsonResponse = gson.fromJson(result, ChampionCountersInfoResponse.class);
                    // An empty reply parses to null and is a failure. Any other success value ends
                    // here without calling the callback.
                    if (jsonResponse == null) {
                        mOnCountersDownloaded.OnCountersDownloaded(null);
                    } else if (jsonResponse.getSuccess() == 1) {
                        mOnCountersDownloaded.OnCountersDownloaded(jsonResponse);
                    }
                } catch (JsonSyntaxException exp) {
                    mOnCountersDownloaded.OnCountersDownloaded(null);
                    exp.printStackTrace();
                }
            } else {
                mOnCountersDownloaded.OnCountersDownloaded(null);
            }
        }
    }

    /**
     * Fetches the full champions list. It takes no input beyond the callback.
     */
    private class getChampionsList extends AsyncTask<String, Void, String> {

        private Activity mActivity;
        private OnChampionsListDownloaded mOnChampionsListDownloaded;

        private getChampionsList(Activity activity, OnChampionsListDownloaded callback) {
            mActivity = activity;
            mOnChampionsListDownloaded = callback;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... params) {
            HttpResponse response;

            // Doing connect
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL + CHAMPIONS_LIST_URL);
            httppost.addHeader(new BasicHeader("Content-Type", "application/json"));

            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(REQUEST_PARAM, "pls");

                Gson gson = new Gson();
                String str = gson.toJson(jsonObject);

                httppost.setEntity(new StringEntity(str, "UTF-8"));
                response = httpclient.execute(httppost);


                String resp = EntityUtils.toString(response.getEntity());
                // Removes every backslash so escaped quotes parse as plain JSON. For example,
                // {\"a\":1} becomes {"a":1}. Backslashes inside values are lost too.
                resp = resp.replaceAll("\\\\", "");

                return resp;

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Gson gson = new Gson();

                try {
                    ChampionsListResponse jsonResponse = gson.fromJson(result, ChampionsListResponse.class);
                    // An empty reply parses to null and is a failure. Any other success value ends
                    // here without calling the callback.
                    if (jsonResponse == null) {
                        mOnChampionsListDownloaded.OnChampionsListDownloaded(null);
                    } else if (jsonResponse.getSuccess() == 1) {
                        mOnChampionsListDownloaded.OnChampionsListDownloaded(jsonResponse);
                    }
                } catch (JsonSyntaxException exp) {
                    mOnChampionsListDownloaded.OnChampionsListDownloaded(null);
                    exp.printStackTrace();
                }
            } else {
                mOnChampionsListDownloaded.OnChampionsListDownloaded(null);
            }
        }
    }
}
