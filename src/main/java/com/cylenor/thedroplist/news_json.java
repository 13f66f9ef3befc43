/*
 * Shows a list of news items downloaded as JSON from a fixed feed address, with an optional banner
 * ad and interstitial ad. onCreate sets up the toolbar, the heading and the ads from the launching
 * intent's extras and a saved preference. It then either starts GetItem or swaps to a retry screen
 * when there is no network. GetItem fetches and parses the feed on a background thread into
 * itemlist, one string map per item, and onPostExecute hands that list to a ListViewNews adapter
 * on the UI thread. itemlist is created in onCreate before the task starts, and only the task
 * appends to it.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class news_json extends AppCompatActivity {

    private String TAG = "news_json";
    private ListView lv;
    /**
     * Filled by GetItem.doInBackground and read once by onPostExecute; each map holds only the
     * keys whose JSON fields were present, so readers must allow for missing keys.
     */
    ArrayList<HashMap<String, String>> itemlist;

    private Menu menu;

    /**
     * Set to the inverse of the saved ad flag: false when ads are shown, true when they are turned
     * off.
     */
    Boolean premium_menu;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    int adCount;

    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    protected AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    ListViewNews listViewNews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_layout);

        Toolbar my_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(my_toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ad Mob Banner Ad
        mAdView = findViewById(R.id.ad);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        extras.putString("zone_id", "YOUR_ZONE_ID");

        // The heading shows the "name" extra when given; if extras exist without "name" the
        // heading view is removed, and with no extras at all it keeps whatever the layout set.
        Bundle bundle = getIntent().getExtras();
        TextView category = findViewById(R.id.category);

        if (bundle != null) {
            if ( bundle.containsKey("name") ) {
                String name = bundle.getString("name");
                category.setText(name);
            }
            else {
                category.setVisibility(View.GONE);
            }
        }

        //Do we show the advert?
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE);
        // A missing preference counts as true, so ads are shown until false is stored under
        // isAdStatus.
        Boolean status = prefs.getBoolean("isAdStatus", true);

        if (status){
            AdRequest adRequest  = adRequestBuilder.build();
            mAdView.loadAd(adRequest);
            premium_menu = false;
        } else
        {
            premium_menu = true;
        }

        // Ad Mob Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial is requested on every start regardless of the ad flag; it only appears
        // if the listener below is attached, which shows it as soon as it finishes loading.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        itemlist = new ArrayList<>();


        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("NEWS");

        if (bundle != null) {
            if (bundle.containsKey("ad_on")) {
                // Only the exact string "true" in the ad_on extra enables the interstitial, and
                // only when the saved ad flag is also true; for example ad_on="TRUE" leaves it
                // unshown.
                if (bundle.getString("ad_on").equals("true")) {
                    //Do we show the advert?
                    if (status){
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                            }

                        });
                    }
                }

            }
        }
        // The feed is fetched only when a network is active or connecting; otherwise GetItem is
        // never created.
        if (internet_connection() == true) {
            //Start the Asynctask to download the news list
            new GetItem().execute();
        }
        else {

            // The news layout is replaced by the retry screen, whose own toolbar has to be set up
            // again because the earlier one belonged to the discarded layout.
            setContentView(R.layout.layout_connection);

            Toolbar my_toolbar2 = findViewById(R.id.toolbar);
            setSupportActionBar(my_toolbar2);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Button buttonRetry = findViewById(R.id.retry);
            buttonRetry.setOnClickListener(new View.OnClickListener() {

                // Retrying finishes this activity and starts a fresh one from the same intent, so
                // the extras (name, ad_on) are passed again and onCreate repeats the whole setup,
                // including the ad requests.
                public void onClick(View view) {
                    finish();
                    startActivity(getIntent());
                }
            });
        }
    }


    /**
     * Returns true when the system reports an active network that is connected or connecting; a
     * null active network gives false.
     */
    boolean internet_connection(){
        //Check if connected to internet, output accordingly
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Keys under which each parsed item stores its fields in itemlist; each one equals the JSON
     * field name it is copied from, so the feed's "image3" value is stored under "image3".
     */
    static String TITLE = "title";
    static String SUBTITLE = "subtitle";
    static String TOPIC = "topic";
    static String IMAGE = "image";
    static String DESC = "desc";
    static String DESC2 = "desc2";
    static String BUTTON = "button";
    static String IMAGE1 = "image1";
    static String IMAGE2 = "image2";
    static String IMAGE3 = "image3";
    static String IMAGE4 = "image4";
    static String IMAGE5 = "image5";
    static String IMAGE6 = "image6";
    static String IMAGE7 = "image7";
    static String IMAGE8 = "image8";
    static String IMAGE9 = "image9";
    static String IMAGE10 = "image10";
    static String DATE = "date";
    static String BUTTON_TEXT = "button_text";

    /**
     * Fetches and parses the feed off the UI thread: onPreExecute shows the spinner,
     * doInBackground fills itemlist, and onPostExecute hides the spinner and binds the list, in
     * that order.
     */
    private class GetItem extends AsyncTask<Void, Void, Void> {
        /**
         * Looked up when the task object is constructed, after setContentView(news_list_layout),
         * so it refers to that layout's progress bar.
         */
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
            String url = "https://feeds.example/news.json";

            // A null result is treated below as a failed download; the body is logged in full
            // either way.
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray items = jsonObj.getJSONArray("item");

                    // Any JSONException, for instance an array element that is not an object, ends
                    // the whole loop; items added before it stay in itemlist and are still
                    // displayed. Example: with five elements and a bad third one, two items are
                    // shown.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject json = items.getJSONObject(i);

                        HashMap<String, String> item = new HashMap<>();

                        // Each field is copied only when present, so a feed item without "date"
                        // has no DATE entry at all rather than an empty string.
                        if (json.has("title")) {
                            item.put(TITLE, json.getString("title"));
                        }
                        if (json.has("subtitle")) {
                            item.put(SUBTITLE, json.getString("subtitle"));
                        }
                        if (json.has("topic")) {
                            item.put(TOPIC, json.getString("topic"));
                        }
                        if (json.has("image")) {
                            item.put(IMAGE, json.getString("image"));
                        }
                        if (json.has("desc")) {
                            item.put(DESC, json.getString("desc"));
                        }
                        if (json.has("desc2")) {
                            item.put(DESC2, json.getString("desc2"));
                        }
                        if (json.has("button")) {
                            item.put(BUTTON, json.getString("button"));
                        }
                        if (json.has("image1")) {
                            item.put(IMAGE1, json.getString("image1"));
                        }
                        if (json.has("image2")) {
                            item.put(IMAGE2, json.getString("image2"));
                        }
                        if (json.has("image3")) {
                            item.put(IMAGE3, json.getString("image3"));
                        }
                        if (json.has("image4")) {
                            item.put(IMAGE4, json.getString("image4"));
                        }
                        if (json.has("image5")) {
                            item.put(IMAGE5, json.getString("image5"));
                        }
                        if (json.has("image6")) {
                            item.put(IMAGE6, json.getString("image6"));
                        }
                        if (json.has("image7")) {
                            item.put(IMAGE7, json.getString("image7"));
                        }
                        if (json.has("image8")) {
                            item.put(IMAGE8, json.getString("image8"));
                        }
                        if (json.has("image9")) {
                            item.put(IMAGE9, json.getString("image9"));
                        }
                        if (json.has("image10")) {
                            item.put(IMAGE10, json.getString("image10"));
                        }
                        if (json.has("date")) {
                            item.put(DATE, json.getString("date"));
                        }
                        if (json.has("button_text")) {
                            item.put(BUTTON_TEXT, json.getString("button_text"));
                        }

                        // adding item to the item list
                        itemlist.add(item);
                    }
                } catch (final JSONException e) {
                    // A parse failure, such as a body that is not a JSON object or lacks an "item"
                    // array, is only logged; onPostExecute still runs with whatever items were
                    // collected.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            } else {
                // A failed download leaves itemlist empty, so the list falls back to its empty
                // view.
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

            // Updating parsed JSON data into ListView
            lv = findViewById(R.id.list);

            // The adapter is built only after parsing finishes, so it receives the complete
            // itemlist in one go.
            listViewNews = new ListViewNews(news_json.this, itemlist);

            lv.setAdapter(listViewNews);
            // R.id.emptyElement is displayed in place of the list whenever the adapter has no
            // rows.
            lv.setEmptyView(findViewById(R.id.emptyElement));



        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu and returns true without inflating any items, so the toolbar gets no
        // entries beyond the up arrow.
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the back button; every selection is reported as handled
        // by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
