/*
 * Downloads a list of push notifications as JSON from a fixed function address and shows the
 * Android ones in a list. onCreate sets up the toolbar and either starts GetItem or shows a retry
 * screen when offline. GetItem parses the response in the background into NotiList, one string map
 * per notification, and onPostExecute binds NotiList to a ListViewNoti adapter. Each notification
 * is parsed in its own try block, separate from the outer parse of the response.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class noti_json extends AppCompatActivity {

    private String TAG = "noti_json";
    private ListView lv;
    /**
     * Only doInBackground appends to this list, and onPostExecute reads it after that finishes;
     * entries carry only the keys that were found.
     */
    ArrayList<HashMap<String, String>> NotiList;

    ListViewNoti listViewNoti;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noti_layout);

        Toolbar my_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(my_toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list1 = findViewById(R.id.list);
        // Clips the list's drawing to its outline, so rows do not draw past a shaped background.
        list1.setClipToOutline(true);

        NotiList = new ArrayList<>();


        if (internet_connection() == true) {
            //Start the Asynctask to download the notification list
            new GetItem().execute();
        }
        else {

            setContentView(R.layout.layout_connection);

            Toolbar my_toolbar2 = findViewById(R.id.toolbar);
            setSupportActionBar(my_toolbar2);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Button buttonRetry = findViewById(R.id.retry);
            buttonRetry.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Retrying restarts the activity from the same intent, which repeats the
                    // connection check.
                    finish();
                    startActivity(getIntent());
                }
            });
        }
    }


    boolean internet_connection(){
        //Check if connected to internet, output accordingly
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Map keys for each notification entry; several differ from their JSON source: send_after is
     * stored under "sendafter", contents.en under "text" and headings.en under "headings".
     */
    static String GLOBAL = "global_image";
    static String SENDAFTER = "sendafter";
    static String TEXT = "text";
    static String HEADINGS = "headings";
    static String AD = "ad";
    static String TITLE = "title";
    static String LINK = "link";


    private class GetItem extends AsyncTask<Void, Void, Void> {
        final ProgressBar pbar = findViewById(R.id.pb);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress bar


            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            Bundle bundle = getIntent().getExtras();

            // Making a request to url and getting response
            String url = "https://functions.example/getNotifications?function_secret=YOUR_FUNCTION_SECRET";

            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray notifications = jsonObj.getJSONArray("notifications");

                    // Example: with three notifications, where the second has isAndroid false and
                    // the third lacks a "data" object, one list entry results; the check skips the
                    // second, and the third's partly filled map is dropped when getJSONObject
                    // throws.
                    for (int i = 0; i < notifications.length(); i++) {
                        try {
                            JSONObject notification = notifications.getJSONObject(i);
                            HashMap<String, String> NotiList2 = new HashMap<>();


                            // getBoolean throws when isAndroid is missing or cannot be read as a
                            // boolean, so the inner catch drops such a notification.
                            Boolean isAndroid = notification.getBoolean("isAndroid");

                            if (isAndroid) {

                                if (notification.has("global_image")) {
                                    NotiList2.put(GLOBAL, notification.getString("global_image"));
                                }
                                if (notification.has("send_after")) {
                                    NotiList2.put(SENDAFTER, notification.getString("send_after"));
                                }
                                // data, contents and headings are required objects, whereas the
                                // fields inside them and at the top level are optional.
                                JSONObject data = notification.getJSONObject("data");

                                if (data.has("ad")) {
                                    NotiList2.put(AD, data.getString("ad"));
                                }
                                if (data.has("title")) {
                                    NotiList2.put(TITLE, data.getString("title"));
                                }
                                if (data.has("link")) {
                                    NotiList2.put(LINK, data.getString("link"));
                                }

                                JSONObject contents = notification.getJSONObject("contents");
                                if (contents.has("en")) {
                                    NotiList2.put(TEXT, contents.getString("en"));
                                }
                                JSONObject headings = notification.getJSONObject("headings");
                                if (headings.has("en")) {
                                    NotiList2.put(HEADINGS, headings.getString("en"));
                                }

                                // adding notification to the notification list
                                NotiList.add(NotiList2);
                            }
                        } catch (final JSONException e) {
                            // An unreadable notification is left out, not the ones after it
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }
                    }
                } catch (final JSONException e) {
                    // Reached only when the body is not a JSON object or has no "notifications"
                    // array; the error is logged and the list shows whatever was gathered,
                    // normally nothing.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            } else {
                // A null response leaves NotiList empty, so the empty view appears.
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hide the progress bar

            pbar.setVisibility(View.GONE);

            // Logs the whole parsed list before it is bound.
            Log.e(TAG, "JSONJSON : " + NotiList);

            // Updating parsed JSON data into ListView
            lv = findViewById(R.id.list);
            listViewNoti = new ListViewNoti(noti_json.this, NotiList);

            lv.setAdapter(listViewNoti);
            // The empty element takes the list's place when no Android notification was parsed.
            lv.setEmptyView(findViewById(R.id.emptyElement));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves as back; all selections are reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
