/*
 * Shows a grid of retailer links fetched as JSON from the URL passed in the "link" extra,
 * optionally narrowed by a "filter" extra. onCreate sets up the toolbar, the ad area and the
 * category title. It starts GetLink only when some network reports CONNECTED; otherwise it offers
 * a retry dialog that restarts the activity. GetLink downloads and parses on a background thread
 * into linklist, and its onPostExecute binds that list to the grid through LinkViewAdapter.
 * Picking a filter restarts this same activity with the same link and name plus the filter value,
 * so every filter change fetches the data again.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class link_json extends AppCompatActivity
{

    //-------------------------ADS / PREMIUM CODE---------------------------//
    //Ad Vars
    private AdView mAdView;

    //Grid and List
    private ListView lv;
    private GridView gv;
    Boolean grid;

    private String TAG = "streetwear_json";

    //Hashmap for ListView
    ArrayList<HashMap<String, String>> linklist;
    /**
     * Each key below is both the JSON field read from an item and the key of the row map built for
     * it. MULTI_TEXT is the exception: it is filled from the JSON field "multiple_text".
     */
    static String ICON = "icon";
    static String TEXT = "text";
    static String TEXT1 = "text1";
    static String TEXT2 = "text2";
    static String TEXT3 = "text3";
    static String MULTI_TEXT = "multi_text";
    static String OPTION = "option";
    static String LINK = "link";
    static String TYPE = "type";
    static String RAFFLE = "raffle";
    static String LINK1 = "link1";
    static String LINK2 = "link2";
    static String LINK3 = "link3";
    static String ID = "id";
    static String TIME = "time";
    static String GMT = "gmt";
    static String CEST = "cest";
    static String PST= "pst";
    static String EST= "est";

    //ListViewAdapter
    LinkViewAdapter listViewAdapter;

    //Animations
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    protected AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    View rootLayout;
    private int revealX;
    private int revealY;
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    //Menu
    private Menu menu;
    private FirebaseRemoteConfig mRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.grid_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // ------------- ADREQUEST and ADUNIT ---------- //
        mAdView = findViewById(R.id.ad);

        Bundle params = getIntent().getExtras();

        // A missing isAdStatus preference reads as true, so ads are on by default.
        SharedPreferences settings = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        Boolean ads_status = settings.getBoolean("isAdStatus", true);

        //Load Ad
        if (ads_status) {
            // The AdView stays hidden in both branches. With ads on, the banner comes from
            // NimbusBanner; with ads off, the whole ad_view container is hidden as well.
            mAdView.setVisibility(View.GONE);
            NimbusBanner.showBanner(this);
        } else {
            mAdView.setVisibility(View.GONE);
            ViewGroup ad = findViewById(R.id.ad_view);
            ad.setVisibility(View.GONE);

        }

        // Created before the fetch starts, because GetLink appends to it on its background thread
        // and the adapter reads it afterwards.
        linklist = new ArrayList<>();


        ((TextView) findViewById(R.id.toolbar_title)).setText("Retailers");

        //title
        TextView catgeory_title = findViewById(R.id.category);
        catgeory_title.setSelected(true);
        // With no extras at all, the category title keeps its layout default. With extras but no
        // "name", it is hidden.
        if (params != null) {
            if(params.containsKey("name")) {
                String category = params.getString("name");
                catgeory_title.setText(category);
            }
            else{
                catgeory_title.setVisibility(View.GONE);
            }
        }


        TextView dateinfo = findViewById(R.id.date_info);
        dateinfo.setVisibility(View.GONE);

        //Check Connection and Fetch
        boolean isConnected = isConnectingToInternet(this);

        // The fetch runs only if isConnectingToInternet finds a connected network; otherwise the
        // progress bar is hidden and the retry dialog is shown instead.
        if (isConnected) {
            new GetLink().execute();
        } else {
            ProgressBar pb = findViewById(R.id.pb);
            pb.setVisibility(View.GONE);

            // Not cancelable, so back presses and outside touches do not dismiss it; RETRY is its
            // only button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                    .setTitle("NO CONNECTION")
                    .setCancelable(false)
                    .setMessage("No internet connection was found. Please click retry to reconnect.")
                    .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Restarts with the original intent, keeping its link, name and filter
                            // extras. finish runs first and, through the override below, also sets
                            // RESULT_OK and plays the exit transition.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
    }

    /**
     * Walks the list from getAllNetworkInfo and returns true at the first entry in state
     * CONNECTED. A missing service, a null list or no connected entry all yield false.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Every call to finish in this class, including the filter restarts and the retry, goes
     * through here, so the caller receives RESULT_OK with an empty Intent.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.finish();
        // Called after super.finish() so that the fade-in/slide-down pair replaces the default
        // exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);

    }

    @Override
    protected void onDestroy() {
        // The AdView is released before the activity is torn down, if it was found.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    //Create Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is only stored here; the items come from menu_affiliates.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_affiliates, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The toolbar's up arrow finishes the screen, which goes through the finish override
        // above.
        if (id==android.R.id.home) {

            //Finish
            finish();
            //Back Button
            return true;
        }

        // The info item shows a dismiss-only dialog built with the framework AlertDialog, styled
        // with LinkDialogTheme.
        if (id == R.id.info) {

            new android.app.AlertDialog.Builder(link_json.this, R.style.LinkDialogTheme)
                    .setTitle("LINK INFO")
                    .setCancelable(true)
                    .setMessage("Various links in app are affiliate links. This means Droplist will recieve a share of a purchase made through some links.  ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();

        }

        if (id==R.id.filter){


            // Item positions 0 to 3 match the switch cases below. "All" restarts without a filter
            // extra; the others pass an upper-case type, which GetLink compares ignoring case.
            AlertDialog.Builder builder = new AlertDialog.Builder(link_json.this,R.style.LinkDialogTheme);
            CharSequence[] valueNames = {"All", "Raffle", "FCFS","Instore"};
            builder.setTitle("FILTER");
            builder.setItems(valueNames, new DialogInterface.OnClickListener() {
                // These fields are read when the listener is built, that is, when the filter item
                // is chosen. Case 0 reads the extras again before using them.
                Bundle extras = getIntent().getExtras();
                String title = extras.getString("title");

                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // All
                            extras = getIntent().getExtras();
                            String url = extras.getString("link");
                            String name = extras.getString("name");

                            // Same restart as filterLink but without the "filter" extra, so the
                            // new instance keeps every item.
                            Intent intent = new Intent(link_json.this, link_json.class);
                            intent.putExtra("link", url);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            // The current instance finishes after launching its replacement, so
                            // one copy of the screen stays on the back stack.
                            finish();
                            break;
                        case 1: //Raffle
                            filterLink("RAFFLE");

                            break;
                        case 2: //FCFS
                            filterLink("FCFS");
                            break;
                        case 3: //Instore
                            filterLink("INSTORE");
                            break;

                    }
                }
            });
            builder.show();
        }




        // Returns true for every item, so ids not handled here are never passed on to the
        // superclass.
        return true;
    }
    /**
     * Opens the given URL in a Custom Tab with a colorPrimary toolbar, the page title shown and
     * the default share menu item added.
     */
    protected void launchLink(String link){
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();
        customTabsIntent.launchUrl(this, Uri.parse(link));
    }

    /**
     * Relaunches this activity with the current link and name plus the given filter, then finishes
     * the current instance. The new instance refetches the data and keeps only rows whose type
     * matches the filter.
     */
    public void filterLink(String Filter){
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("link");
        String name = extras.getString("name");

        Intent intent = new Intent(link_json.this, link_json.class);
        intent.putExtra("link", url);
        intent.putExtra("name", name);
        intent.putExtra("filter", Filter);
        startActivity(intent);
        finish();
    }



    /**
     * Fetches and parses the link list off the UI thread, then shows it in the grid. Execution
     * order is: onPreExecute shows the spinner, doInBackground fills linklist, and onPostExecute
     * hides the spinner and binds the adapter.
     */
    private class GetLink extends AsyncTask<Void, Void, Void> {

        /**
         * Looked up when the task is constructed in onCreate, after setContentView, so the view
         * already exists.
         */
        final ProgressBar pbar = findViewById(R.id.pb);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();

            // The same "link" extra is also stored in every row under "raffle" below.
            Bundle extras = getIntent().getExtras();
            String link = extras.getString("link");
            // Making a request to url and getting response
            String jsonUrl = link;

            // A null response is handled below as a failed fetch; any other string is parsed as
            // JSON.
            String jsonStr = sh.makeServiceCall(jsonUrl);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The response must be an object whose "item" member is an array; anything
                    // else throws JSONException and ends parsing.
                    JSONArray items = jsonObj.getJSONArray("item");

                    // looping through all links
                    for (int i = 0; i < items.length(); i++) {

                        JSONObject c = items.getJSONObject(i);

                        //Adding link to HashMap key => value
                        HashMap<String, String> map = new HashMap<>();

                        //Filter
                        if (extras.containsKey("filter")){

                            String value = extras.getString("filter");
                            String link_filter =c.optString(TYPE);

                            // Worked example: with filter "RAFFLE", type "raffle" is kept and type
                            // "FCFS" is skipped. Type "MARKETPLACE" is kept under every filter,
                            // but only when its case matches exactly.
                            if (!link_filter.equalsIgnoreCase(value)
                                && !link_filter.equals("MARKETPLACE")) {
                                continue;
                            }
                        }


                        //MAP
                        if (c.has(LINK)) { //Link
                            // Each field is copied only if present, so absent fields are missing
                            // from the row map rather than stored as empty strings.
                            map.put(LINK, c.getString(LINK));
                        }
                        if (c.has(TEXT)) { //Text
                            map.put(TEXT, c.getString(TEXT));
                        }

                        if (c.has(TIME)) { //Time
                            map.put(TIME, c.getString(TIME));
                        }

                        if (c.has(TYPE)) { //TYPE
                            map.put(TYPE, c.getString(TYPE));
                        }

                        if (c.has(ICON)) { //ICON
                            map.put(ICON, c.getString(ICON));
                        }

                        if (c.has(LINK1)) { //LINK1
                            map.put(LINK1, c.getString(LINK1));
                        }

                        if (c.has(TEXT1)) { //TEXT1
                            map.put(TEXT1, c.getString(TEXT1));
                        }

                        if (c.has(LINK2)) { //LINK2
                            map.put(LINK2, c.getString(LINK2));
                        }

                        if (c.has(TEXT2)) { //TEXT2
                            map.put(TEXT2, c.getString(TEXT2));
                        }

                        if (c.has(LINK3)) { //LINK3
                            map.put(LINK3, c.getString(LINK3));
                        }

                        if (c.has(TEXT3)) { //TEXT3
                            map.put(TEXT3, c.getString(TEXT3));
                        }

                        if (c.has(OPTION)) { //OPTION
                            map.put(OPTION, c.getString(OPTION));
                        }

                        // The JSON name "multiple_text" differs from the map key MULTI_TEXT
                        // ("multi_text").
                        if (c.has("multiple_text")) { //MULTI_TEXT
                            map.put(MULTI_TEXT, c.getString("multiple_text"));
                        }

                        if (c.has(GMT)) { //GMT
                            map.put(GMT, c.getString(GMT));
                        }

                        if (c.has(CEST)) { //CEST
                            map.put(CEST, c.getString(CEST));
                        }

                        if (c.has(EST)) { //EST
                            map.put(EST, c.getString(EST));
                        }

                        if (c.has(PST)) { //PST
                            map.put(PST, c.getString(PST));
                        }

                        // After the id, every kept row also gets "raffle" set to the source JSON
                        // URL and is then appended to linklist.
                        if (c.has(ID)) { //ID
                            map.put(ID, c.getString(ID));
                        }

                        //Raffle Link
                        map.put("raffle", link);

                        //Add to List
                        linklist.add(map);
                    }
                } catch (final JSONException e) {
                    // Rows added before the failing item stay in linklist, so the grid shows a
                    // partial list. The posted runnable does nothing.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            } else {
                // With no response, linklist stays empty and the grid shows no items; the posted
                // runnable does nothing.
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

            // gv is first assigned here, so it is null until the fetch completes.
            gv = findViewById(R.id.gridview); //Grid
            //Set Adapter
            listViewAdapter = new LinkViewAdapter(link_json.this, linklist);
            // Runs on the UI thread after doInBackground returns, so linklist is complete when the
            // adapter is built. After a failed fetch the grid is empty.
            gv.setAdapter(listViewAdapter);
        }

    }
}
