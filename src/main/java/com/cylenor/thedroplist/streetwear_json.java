/*
 * Shows a scrollable list of catalogue items for one category, which arrives as the "title" intent
 * extra, after fetching them as a JSON document over the network. onCreate reads the saved
 * currency and ad preferences, sets up the toolbar and, when a network is connected, starts the
 * GetItem task. That task downloads and parses the document on a background thread into the shared
 * itemlist, and its onPostExecute binds that list to one of three adapters chosen by the title.
 * Filtering and searching never narrow the shown list in place: they relaunch this activity with a
 * "filter" extra and finish the current one, so the next fetch applies the filter while parsing.
 * The options menu decides from the same extras which of the filter and search actions appear.
 */
package com.cylenor.thedroplist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adsbynimbus.Nimbus;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.didomi.sdk.Didomi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows one category with at most one filter, and all its settings come from the
 * launching intent's extras, so a relaunch with a new intent is how the screen changes what it
 * shows.
 */
public class streetwear_json extends AppCompatActivity {

    Boolean premium_menu;
    /**
     * Log tag for the response and error messages that GetItem writes.
     */
    private String TAG = streetwear_json.class.getSimpleName();

    private ListView listView;

    FirebaseAnalytics mFirebaseAnalytics;
    Context context;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private Menu menu;
    ListViewAdapter listViewAdapter;
    ListViewAdapterTrending listViewAdapterTrending;
    /**
     * Copied from preferences in onCreate before GetItem starts. doInBackground compares it with
     * "GBP", "EU" and "USD" to pick which JSON price field to use, and any other value, including
     * the empty default, uses the plain "price" field.
     */
    String currencyValue;
    SharedPreferences currency;
    private FirebaseRemoteConfig mRemoteConfig;
    int adCount;
    private ConsentForm consentForm;
    Dialog myDialog;
    ListViewAdapterSneakers listViewAdapterSneakers;
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
    protected AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;

    /**
     * Filled on the background thread by doInBackground and read on the UI thread in
     * onPostExecute. AsyncTask runs onPostExecute only after doInBackground returns, so the two
     * never use the list at the same time. Each map holds one item keyed by the constants below.
     */
    ArrayList<HashMap<String, String>> itemlist;

    NimbusBanner nimbusBanner;

    /**
     * These constants are the keys in each item map, and most are also the JSON field names read
     * from the response. The parser makes these exceptions: stock comes from "st", resell from
     * "rs", raffle from "raffleNo", and price may come from one of the currency fields.
     */
    static String NAME = "name";
    static String CATEGORY = "category";
    static String LINK = "link";
    static String DESC = "desc";
    static String DATE = "date";
    static String CODE = "code";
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
    static String NIKETEXT = "niketext";
    static String CATALOG = "catalog";
    static String HYPE = "hype";
    static String CRED = "cred";
    static String STOCK = "stock";
    static String RESELL = "resell";
    static String LIST = "list";
    static String COLOUR = "colour";
    static String IMAGE = "image";
    static String PRICE = "price";
    /**
     * Per-currency price fields in the JSON. At most one of them is copied into PRICE for each
     * item, depending on currencyValue.
     */
    static String GBP = "gbp";
    static String EU = "eu";
    static String USD = "usd";
    static String TITLES = "titles";
    static String COLOURLIST = "colourlist";
    static String BUTTON = "button";
    static String STOCKX = "stockx";
    static String GOAT = "goatCode";
    static String RAFFLE = "raffle";
    static String FEATURED = "featured";
    static String ADSTATUS = "adstatus";

    /**
     * Sets up the screen and starts the fetch. The steps that read extras depend on the launching
     * intent, and the ad setup depends on the "isAdStatus" preference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        mAdView = findViewById(R.id.ad);
        myDialog = new Dialog(this);

        // Preference file that holds the user's currency choice under the key "cv", read a few
        // lines below.
        currency = getSharedPreferences("currenyPref", MODE_PRIVATE);

        // Ads default to on: a missing "isAdStatus" entry reads as true.
        SharedPreferences isAdSettings = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        boolean isAdStatus = isAdSettings.getBoolean("isAdStatus",true);

        // With ads on, the banner comes from the Nimbus SDK and the AdView stays hidden. With ads
        // off, both the AdView and its surrounding container are hidden so no empty space is left.
        // The AdView is hidden in both branches.
        if (isAdStatus) {
            nimbusBanner = new NimbusBanner(getApplicationContext());
            mAdView.setVisibility(View.GONE);
            Nimbus.initialize(this, "YOUR_NIMBUS_PUBLISHER_KEY", "YOUR_NIMBUS_API_KEY");
            NimbusBanner.showBanner(this);
        } else {
            mAdView.setVisibility(View.GONE);
            ViewGroup adContainer = findViewById(R.id.ad_view);
            adContainer.setVisibility(View.GONE);
        }

        // Runs every time this screen is created, so the device is unsubscribed from the
        // "UPDATE_NOTI" messaging topic whenever the list is opened.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("UPDATE_NOTI");
        // Empty when no currency was saved, which later selects the plain "price" field for every
        // item.
        currencyValue = currency.getString("cv","");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras carry "title" and optionally "name", "ad_on", "alerts", "filter", "info" and
        // "supreme_status". Later methods fetch the same bundle again from the intent rather than
        // keeping this local.
        Bundle extras = getIntent().getExtras();
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        TextView textViewcategory = findViewById(R.id.category);
        TextView textViewalerts = findViewById(R.id.alerts);

        // The optional "name" extra becomes the category subtitle. When extras exist without it
        // the subtitle view is hidden, and when there are no extras at all the view keeps its
        // layout state.
        if(extras != null){
            if(extras.containsKey("name")){
                textViewcategory.setText(extras.getString("name"));
            } else {
                textViewcategory.setVisibility(View.GONE);
            }
        }

        itemlist = new ArrayList<>();

        // Only the exact string "true" enables this block; any other "ad_on" value skips it,
        // although onBackPressed and the home button still react to the key merely being present.
        // The home indicator becomes a menu icon and the consent UI is set up. With ads on, an
        // "isInterstitial" flag is also written with commit(), which saves synchronously before
        // continuing.
        if(extras != null && extras.containsKey("ad_on")){
            if(extras.getString("ad_on").equals("true")){
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_24);
                Didomi.getInstance().setupUI(this);

                if (isAdStatus) {
                    Nimbus.initialize(this, "YOUR_NIMBUS_PUBLISHER_KEY", "YOUR_NIMBUS_API_KEY");

                    SharedPreferences isInterstitial = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
                    isInterstitial.edit().putBoolean("isInterstitial", true).commit();
                }
            }
        }

        if(extras != null){
            // The "alerts" text view is shown with the extra's text only when that extra is
            // present, and is hidden otherwise.
            if(extras.getString("alerts")!= null){
                textViewalerts.setVisibility(View.VISIBLE);
                textViewalerts.setText(extras.getString("alerts"));
            } else {
                textViewalerts.setVisibility(View.GONE);
            }
        }

        // Formats the display title. "SNEAKERS_UPDATE" is shown as "Sneakers", and any other title
        // gets its first letter upper-cased and the rest lower-cased, so "TRENDING" becomes
        // "Trending". The title is expected to be non-empty here because substring(0, 1) is taken.
        if(extras.getString("title").equals("SNEAKERS_UPDATE")){
            toolbar_title.setText("S".toUpperCase() + "NEAKERS".toLowerCase());
        } else {
            toolbar_title.setText(extras.getString("title").substring(0, 1).toUpperCase() + extras.getString("title").substring(1).toLowerCase());
        }

        // The fetch starts only when some network reports CONNECTED. Otherwise the progress bar is
        // hidden and a dialog that cannot be cancelled offers only a retry.
        if (isConnectingToInternet(streetwear_json.this)) {
            new GetItem().execute();
        } else {
            ProgressBar pbar = findViewById(R.id.pb);
            pbar.setVisibility(View.GONE);
            AlertDialog.Builder alert = new AlertDialog.Builder(streetwear_json.this, R.style.LinkDialogTheme);
            alert.setTitle("NO CONNECTION")
                    .setCancelable(false)
                    .setMessage("No internet connection was found. Please click retry to reconnect.")
                    .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry relaunches this activity with the same intent, so onCreate
                            // runs again with identical extras and repeats the connectivity check.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true at the first one in the
     * CONNECTED state. It returns false when the service is unavailable, when the array is null or
     * empty, or when no network is connected. A network that is still connecting does not count.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info1 = connectivity.getAllNetworkInfo();
            if (info1 != null) {
                for (int i = 0; i < info1.length; i++)
                    if (info1[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }

        }

        return false;
    }


    /**
     * Builds a fixed URL object for the privacy policy page. It returns null if the URL
     * constructor throws MalformedURLException (after printing the stack trace), so callers must
     * handle a null result.
     */
    private URL getAppsPrivacyPolicy() {
        URL url = null;
        try {
            url = new URL("https://www.app-site.example/privacy-policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Releases the AdView before the superclass tears down the activity. The null check covers a
     * layout without that view.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Background fetch that takes no parameters and returns nothing; its output is the enclosing
     * activity's itemlist. onCreate creates and executes one instance when a network is connected.
     */
    private class GetItem extends AsyncTask<Void, Void, Void> {

        /**
         * Looked up when the task object is constructed, which happens in onCreate after
         * setContentView, so the lookup finds the progress bar in the current layout.
         */
        final ProgressBar pbar = findViewById(R.id.pb);

        // Pieces of the request URL, joined and reversed in doInBackground
        private String urlPieceTwo = "pord";
        private String urlPieceThree = "anozama";
        /**
         * The reversal applied here is undone by the string() call that wraps this field inside
         * the URL expression, so the outer reversal there sees these characters as written.
         */
        private String urlPieceFour = string("th");
        private String urlPieceOne = "/elifnosjtsil";

        /**
         * Runs on the UI thread before doInBackground and makes the progress bar visible while the
         * download runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pbar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread. It downloads the category document, turns each element of its
         * "item" array into a map and appends it to itemlist, applying the filter extra if one was
         * passed. It must not touch views; the only UI work happens in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            Bundle extras = getIntent().getExtras();

            String title;
            String info;
            if (extras != null && extras.containsKey("filter")) {
                String get_filter = extras.getString("filter");
            }

            // The title doubles as the remote file name: it is lowercased and followed by ".json",
            // so the title "TRENDING" requests a path ending in "trending.json". A filtered
            // relaunch keeps the same title, so it fetches the same document and filters while
            // parsing.
            title = extras.getString("title");
            info = title;
            info = info.toLowerCase();

            // The outer string() reverses the whole joined text, which flips both the order of the
            // pieces and the characters within each piece. A piece already reversed once inside
            // the expression therefore comes out as written. The lowercased title and ".json" are
            // appended after that reversal, so they stay unchanged at the end of the URL.
            String url = string(urlPieceOne + urlPieceTwo + string("ws.com/") + urlPieceThree + ".2-tsew-ue.3s//:spt" + string(urlPieceFour)) +
                    info + ".json";
            // The HTTP request happens here, on the background thread. A null result is treated as
            // a failed download and handled in the else branch below.
            String jsonStr = sh.makeServiceCall(url);

            // Logs the whole raw response at error level, including successful responses.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // The response must be a JSON object with an "item" array; otherwise
                    // JSONException is thrown and caught below. Because parsing appends items as
                    // it goes, items handled before a failure stay in itemlist.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray item = jsonObj.getJSONArray("item");

                    for (int i = 0; i < item.length(); i++) {
                        JSONObject c = item.getJSONObject(i);
                        // A new map is created for each element. In the filtered modes it is
                        // dropped unless the element matches.
                        HashMap<String, String> result = new HashMap<>();

                        // There are three modes, fixed for the whole run. With a filter and the
                        // "SNEAKERS_UPDATE" title, the filter is matched as a substring of the
                        // item name. With a filter and any other title, it must equal the item
                        // category, ignoring case. With no filter, every element is kept.
                        if (extras.containsKey("filter")) {
                            String get_filter = extras.getString("filter");

                            if (extras.getString("title").equals("SNEAKERS_UPDATE")) {
                                // Elements without a name are skipped entirely in the name-filter
                                // mode.
                                if (c.has(NAME)) {

                                    // The name is lowercased but the filter is not, so only
                                    // lowercase filters can match. The menu sends lowercase
                                    // strings and the search popup lowercases its input. For
                                    // example, the filter "runner" matches the name "Trail Runner
                                    // Low", and the "/" filter matches any name containing a
                                    // slash. An empty filter matches every named item, because
                                    // every string contains the empty string.
                                    if (c.getString(NAME).toLowerCase().contains(get_filter)) {
                                        // Optional fields are copied only when present, so an
                                        // adapter reading a missing key gets null from the map.
                                        result.put(NAME, c.getString(NAME));
                                        if(c.has(IMAGE1)){
                                            result.put(IMAGE1, c.getString(IMAGE1));
                                        }

                                        if(c.has(IMAGE2)){
                                            result.put(IMAGE2, c.getString(IMAGE2));
                                        }

                                        if (c.has(CATEGORY)) {
                                            result.put(CATEGORY, c.getString(CATEGORY));
                                        }

                                        if (c.has(IMAGE)) {
                                            result.put(IMAGE, c.getString(IMAGE));
                                        }

                                        if (c.has(DESC)) {
                                            result.put(DESC, c.getString(DESC));
                                        }
                                        if (c.has(LINK)) {
                                            result.put(LINK, c.getString(LINK));
                                        }
                                        if (c.has(DATE)) {
                                            result.put(DATE, c.getString(DATE));
                                        }
                                        if (c.has(CODE)) {
                                            result.put(CODE, c.getString(CODE));
                                        }

                                        if(c.has(IMAGE3)){
                                            result.put(IMAGE3, c.getString(IMAGE3));
                                        }

                                        if(c.has(IMAGE4)){
                                            result.put(IMAGE4, c.getString(IMAGE4));
                                        }

                                        if(c.has(IMAGE5)){
                                            result.put(IMAGE5, c.getString(IMAGE5));
                                        }

                                        if(c.has(IMAGE6)){
                                            result.put(IMAGE6, c.getString(IMAGE6));
                                        }

                                        if(c.has(IMAGE7)){
                                            result.put(IMAGE7, c.getString(IMAGE7));
                                        }

                                        if(c.has(IMAGE8)){
                                            result.put(IMAGE8, c.getString(IMAGE8));
                                        }

                                        if(c.has(IMAGE9)){
                                            result.put(IMAGE9, c.getString(IMAGE9));
                                        }

                                        if(c.has(IMAGE10)){
                                            result.put(IMAGE10, c.getString(IMAGE10));
                                        }

                                        if (c.has(HYPE)) {
                                            result.put(HYPE, c.getString(HYPE));
                                        }

                                        if (c.has(CRED)) {
                                            result.put(CRED, c.getString(CRED));
                                        }

                                        // The JSON uses the short field "st", which is stored
                                        // under the STOCK key.
                                        if (c.has("st")) {
                                            result.put(STOCK, c.getString("st"));
                                        }

                                        // Unlike the other optional fields, RESELL is always put
                                        // into the map. It holds the "rs" value when present and a
                                        // null value otherwise, so containsKey(RESELL) is true for
                                        // every kept item.
                                        if (c.has("rs")) {
                                            result.put(RESELL, c.getString("rs"));
                                        } else {
                                            result.put(RESELL, null);
                                        }

                                        if (c.has(LIST)) {
                                            result.put(LIST, c.getString(LIST));
                                        }

                                        if (c.has(COLOUR)) {
                                            result.put(COLOUR, c.getString(COLOUR));
                                        }
                                        if (c.has(COLOURLIST)) {
                                            result.put(COLOURLIST, c.getString(COLOURLIST));
                                        }

                                        if (c.has(BUTTON)) {
                                            result.put(BUTTON, c.getString(BUTTON));
                                        }

                                        if (c.has(STOCKX)) {
                                            result.put(STOCKX, c.getString(STOCKX));
                                        }

                                        if(c.has(GOAT)){
                                            // GOAT already equals "goatCode", so this reads the
                                            // same field the check above tested.
                                            result.put(GOAT, c.getString("goatCode"));
                                        }

                                        // "raffleNo" is read as an int and stored as its decimal
                                        // text, so 3 becomes "3". A value that cannot be read as
                                        // an int throws JSONException and ends parsing for the
                                        // whole document.
                                        if(c.has("raffleNo")){
                                            result.put(RAFFLE, ((Integer) c.getInt("raffleNo")).toString());
                                        }

                                        if (c.has(FEATURED)){
                                            result.put(FEATURED, c.getString(FEATURED));
                                        }

                                        if (c.has(NIKETEXT)){
                                            result.put(NIKETEXT, c.getString(NIKETEXT));
                                        }

                                        if (c.has(CATALOG)){
                                            result.put(CATALOG, c.getString(CATALOG));
                                        }

                                        // Every kept item records its category title.
                                        // "SNEAKERS_UPDATE" is stored as "SNEAKERS", and any other
                                        // title is stored unchanged.
                                        if(getIntent().getExtras().getString("title").equals("SNEAKERS_UPDATE")){
                                            result.put(TITLES, "SNEAKERS");
                                        } else {
                                            result.put(TITLES, getIntent().getExtras().getString("title"));
                                        };

                                        // Exactly one source field is tried for the price, with no
                                        // fallback. For example, with currencyValue "EU" an item
                                        // that has only "price" gets no PRICE entry at all. Any
                                        // value other than "GBP", "EU" or "USD" reads the plain
                                        // "price" field.
                                        if (currencyValue.equals("GBP")) {
                                            if (c.has(GBP)) {
                                                String price = c.getString(GBP);
                                                result.put(PRICE, price);
                                            }
                                        } else {

                                            if (currencyValue.equals("EU")) {
                                                if (c.has(EU)) {
                                                    String price = c.getString(EU);
                                                    result.put(PRICE, price);
                                                }
                                            } else {
                                                if (currencyValue.equals("USD")) {
                                                    if (c.has(USD)) {
                                                        String price = c.getString(USD);
                                                        result.put(PRICE, price);
                                                    }
                                                } else {
                                                    if (c.has(PRICE)) {
                                                        String price = c.getString(PRICE);
                                                        result.put(PRICE, price);
                                                    }
                                                }
                                            }
                                        }
                                        // Only items whose name matched are added, in the
                                        // response's order.
                                        itemlist.add(result);
                                    }
                                }
                            } else {
                                // In category mode, elements without a category are skipped. The
                                // comparison ignores case but is otherwise exact, so the filter
                                // "jacket" sent by the "Jackets" menu entry matches a category
                                // "JACKET" but not "Jackets".
                                if (c.has(CATEGORY)) {
                                    String item_category = c.getString(CATEGORY);
                                    if (item_category.equalsIgnoreCase(get_filter)) {
                                        // The name is read without a presence check in this mode,
                                        // so a matching element that lacks "name" throws
                                        // JSONException and stops the parse.
                                        result.put(NAME, c.getString(NAME));
                                        if(c.has(IMAGE1)){
                                            result.put(IMAGE1, c.getString(IMAGE1));
                                        }

                                        if(c.has(IMAGE2)){
                                            result.put(IMAGE2, c.getString(IMAGE2));
                                        }

                                        // Stores the category value already read for the
                                        // comparison instead of reading it again.
                                        result.put(CATEGORY, item_category);
                                        if (c.has(IMAGE)) {
                                            result.put(IMAGE, c.getString(IMAGE));
                                        }

                                        if (c.has(DESC)) {
                                            result.put(DESC, c.getString(DESC));
                                        }
                                        if (c.has(LINK)) {
                                            result.put(LINK, c.getString(LINK));
                                        }
                                        if (c.has(DATE)) {
                                            result.put(DATE, c.getString(DATE));
                                        }
                                        if (c.has(CODE)) {
                                            result.put(CODE, c.getString(CODE));
                                        }

                                        if(c.has(IMAGE3)){
                                            result.put(IMAGE3, c.getString(IMAGE3));
                                        }

                                        if(c.has(IMAGE4)){
                                            result.put(IMAGE4, c.getString(IMAGE4));
                                        }

                                        if(c.has(IMAGE5)){
                                            result.put(IMAGE5, c.getString(IMAGE5));
                                        }

                                        if(c.has(IMAGE6)){
                                            result.put(IMAGE6, c.getString(IMAGE6));
                                        }

                                        if(c.has(IMAGE7)){
                                            result.put(IMAGE7, c.getString(IMAGE7));
                                        }

                                        if(c.has(IMAGE8)){
                                            result.put(IMAGE8, c.getString(IMAGE8));
                                        }

                                        if(c.has(IMAGE9)){
                                            result.put(IMAGE9, c.getString(IMAGE9));
                                        }

                                        if(c.has(IMAGE10)){
                                            result.put(IMAGE10, c.getString(IMAGE10));
                                        }

                                        if (c.has(HYPE)) {
                                            result.put(HYPE, c.getString(HYPE));
                                        }

                                        if (c.has(CRED)) {
                                            result.put(CRED, c.getString(CRED));
                                        }

                                        if(c.has(BUTTON)){
                                            result.put(BUTTON, c.getString(BUTTON));
                                        }

                                        if (c.has("st")) {
                                            result.put(STOCK, c.getString("st"));
                                        }

                                        if (c.has("rs")) {
                                            result.put(RESELL, c.getString("rs"));
                                        } else {
                                            result.put(RESELL, null);
                                        }

                                        if (c.has(LIST)) {
                                            result.put(LIST, c.getString(LIST));
                                        }

                                        if (c.has(COLOUR)) {
                                            result.put(COLOUR, c.getString(COLOUR));
                                        }

                                        if (c.has(COLOURLIST)) {
                                            result.put(COLOURLIST, c.getString(COLOURLIST));
                                        }

                                        if (c.has(STOCKX)) {
                                            result.put(STOCKX, c.getString(STOCKX));
                                        }

                                        if(c.has(GOAT)){
                                            result.put(GOAT, c.getString("goatCode"));
                                        }

                                        if(getIntent().getExtras().getString("title").equals("SNEAKERS_UPDATE")){
                                            result.put(TITLES, "SNEAKERS");
                                        } else {
                                            result.put(TITLES, getIntent().getExtras().getString("title"));
                                        };

                                        if(c.has("raffleNo")){
                                            result.put(RAFFLE, ((Integer) c.getInt("raffleNo")).toString());
                                        }

                                        if (c.has(FEATURED)){
                                            result.put(FEATURED, c.getString(FEATURED));
                                        }

                                        if (c.has(NIKETEXT)){
                                            result.put(NIKETEXT, c.getString(NIKETEXT));
                                        }

                                        if (c.has(CATALOG)){
                                            result.put(CATALOG, c.getString(CATALOG));
                                        }

                                        if (currencyValue.equals("GBP")) {
                                            if (c.has(GBP)) {
                                                String price = c.getString(GBP);
                                                result.put(PRICE, price);
                                            }
                                        } else {

                                            if (currencyValue.equals("EU")) {
                                                if (c.has(EU)) {
                                                    String price = c.getString(EU);
                                                    result.put(PRICE, price);
                                                }
                                            } else {
                                                if (currencyValue.equals("USD")) {
                                                    if (c.has(USD)) {
                                                        String price = c.getString(USD);
                                                        result.put(PRICE, price);
                                                    }
                                                } else {
                                                    if (c.has(PRICE)) {
                                                        String price = c.getString(PRICE);
                                                        result.put(PRICE, price);
                                                    }
                                                }
                                            }
                                        }
                                        // Appended only when the category matched the filter.
                                        itemlist.add(result);
                                    }
                                }
                            }
                        } else {
                            // In unfiltered mode every element is appended. Even an element with
                            // none of the known fields yields a map holding TITLES and a null
                            // RESELL.
                            if (c.has(NAME)) {
                                result.put(NAME, c.getString(NAME));
                            }

                            if(c.has(IMAGE1)){
                                result.put(IMAGE1, c.getString(IMAGE1));
                            }

                            if(c.has(IMAGE2)){
                                result.put(IMAGE2, c.getString(IMAGE2));
                            }

                            if (c.has(CATEGORY)) {
                                result.put(CATEGORY, c.getString(CATEGORY));
                            }

                            if (c.has(IMAGE)) {
                                result.put(IMAGE, c.getString(IMAGE));
                            }

                            if (c.has(DESC)) {
                                result.put(DESC, c.getString(DESC));
                            }
                            if (c.has(LINK)) {
                                result.put(LINK, c.getString(LINK));
                            }
                            if (c.has(DATE)) {
                                result.put(DATE, c.getString(DATE));
                            }
                            if (c.has(CODE)) {
                                result.put(CODE, c.getString(CODE));
                            }

                            if(c.has(IMAGE3)){
                                result.put(IMAGE3, c.getString(IMAGE3));
                            }

                            if(c.has(IMAGE4)){
                                result.put(IMAGE4, c.getString(IMAGE4));
                            }

                            if(c.has(IMAGE5)){
                                result.put(IMAGE5, c.getString(IMAGE5));
                            }

                            if(c.has(IMAGE6)){
                                result.put(IMAGE6, c.getString(IMAGE6));
                            }

                            if(c.has(IMAGE7)){
                                result.put(IMAGE7, c.getString(IMAGE7));
                            }

                            if(c.has(IMAGE8)){
                                result.put(IMAGE8, c.getString(IMAGE8));
                            }

                            if(c.has(IMAGE9)){
                                result.put(IMAGE9, c.getString(IMAGE9));
                            }

                            if(c.has(IMAGE10)){
                                result.put(IMAGE10, c.getString(IMAGE10));
                            }

                            if (c.has(HYPE)) {
                                result.put(HYPE, c.getString(HYPE));
                            }

                            if (c.has(CRED)) {
                                result.put(CRED, c.getString(CRED));
                            }

                            if (c.has(BUTTON)) {
                                result.put(BUTTON, c.getString(BUTTON));
                            }

                            if (c.has("st")) {
                                result.put(STOCK, c.getString("st"));
                            }

                            if (c.has("rs")) {
                                result.put(RESELL, c.getString("rs"));
                            } else {
                                result.put(RESELL, null);
                            }

                            if (c.has(LIST)) {
                                result.put(LIST, c.getString(LIST));
                            }

                            if (c.has(COLOUR)) {
                                result.put(COLOUR, c.getString(COLOUR));
                            }

                            if (c.has(COLOURLIST)) {
                                result.put(COLOURLIST, c.getString(COLOURLIST));
                            }

                            if (c.has(STOCKX)) {
                                result.put(STOCKX, c.getString(STOCKX));
                            }

                            if(c.has(GOAT)){
                                result.put(GOAT, c.getString("goatCode"));
                            }

                            if (c.has(FEATURED)){
                                result.put(FEATURED, c.getString(FEATURED));
                            }

                            if(getIntent().getExtras().getString("title").equals("SNEAKERS_UPDATE")){
                                result.put(TITLES, "SNEAKERS");
                            } else {
                                result.put(TITLES, getIntent().getExtras().getString("title"));
                            };

                            if(c.has("raffleNo")) {
                                result.put(RAFFLE, ((Integer) c.getInt("raffleNo")).toString());
                            }

                            if (c.has(NIKETEXT)){
                                result.put(NIKETEXT, c.getString(NIKETEXT));
                            }

                            if (c.has(CATALOG)){
                                result.put(CATALOG, c.getString(CATALOG));
                            }

                            if (currencyValue.equals("GBP")) {
                                if (c.has(GBP)) {
                                    String price = c.getString(GBP);
                                    result.put(PRICE, price);
                                }
                            } else {

                                if (currencyValue.equals("EU")) {
                                    if (c.has(EU)) {
                                        String price = c.getString(EU);
                                        result.put(PRICE, price);
                                    }
                                } else {
                                    if (currencyValue.equals("USD")) {
                                        if (c.has(USD)) {
                                            String price = c.getString(USD);
                                            result.put(PRICE, price);
                                        }
                                    } else {
                                        if (c.has(PRICE)) {
                                            String price = c.getString(PRICE);
                                            result.put(PRICE, price);
                                        }
                                    }
                                }
                            }
                            // Every element reaches this point in this mode, so itemlist ends with
                            // one map per array element.
                            itemlist.add(result);
                        }
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

            } else {
                // No items are added in this case, so onPostExecute shows the empty view.
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            // The result travels back through itemlist, not through this return value.
            return null;
        }

        /**
         * Runs on the UI thread after the download. It hides the progress bar, even after a failed
         * fetch, and binds itemlist to an adapter chosen by substring tests on the title. The
         * checks are ordered, so any title containing "SNEAKERS", including "SNEAKERS_UPDATE",
         * takes the sneakers adapter even if it also contains "TRENDING". Each branch sets the
         * empty view, which appears when itemlist has no entries.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pbar.setVisibility(View.GONE);
            final String title = getIntent().getExtras().getString("title");

            if (title.contains("SNEAKERS")){
                listView = findViewById(R.id.list);
                listViewAdapterSneakers = new ListViewAdapterSneakers(streetwear_json.this, itemlist);
                listView.setAdapter(listViewAdapterSneakers);
                listView.setEmptyView(findViewById(R.id.emptyElement));
            } else if (title.contains("TRENDING")){
                listView = findViewById(R.id.list);
                listViewAdapterTrending = new ListViewAdapterTrending(streetwear_json.this, itemlist);
                listView.setAdapter(listViewAdapterTrending);
                listView.setEmptyView(findViewById(R.id.emptyElement));
            } else {
                listView = findViewById(R.id.list);
                listViewAdapter = new ListViewAdapter(streetwear_json.this, itemlist);
                listView.setAdapter(listViewAdapter);
                listView.setEmptyView(findViewById(R.id.emptyElement));
            }
            }
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * Slide transition played after normal back navigation in onBackPressed.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    /**
     * When the screen was opened with an "ad_on" extra, whatever its value, back first starts
     * MainActivity and then finishes this activity, so back lands on the main screen. Otherwise
     * back behaves normally and plays the exit slide. The slide must follow super.onBackPressed(),
     * which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey("ad_on")) {
            Intent main_intent = new Intent(this, MainActivity.class);
            startActivity(main_intent);
            super.onBackPressed();
            return;

        }
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    /**
     * Keeps a reference to the menu and inflates the menu that holds the filter ("marketplace")
     * and search items. Returning true displays it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_marketplace, menu);
        return true;
    }

    /**
     * Sets the visibility of the filter and search items, based on the extras, each time the menu
     * is prepared. A "supreme_status" extra takes priority: the filter item is shown only when its
     * value is "true", and otherwise both items keep their inflated visibility. Without that
     * extra, "OTHER" and "TRENDING" hide both items, "SNEAKERS_UPDATE" shows both, and any other
     * title shows only the filter item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Bundle extras = getIntent().getExtras();
        String brand_name = extras.getString("title");
        MenuItem nav_marketplace = menu.findItem(R.id.marketplace);
        MenuItem nav_search = menu.findItem(R.id.search);

        if(getIntent().getExtras().containsKey("supreme_status")){
            if (extras.getString("supreme_status").equals("true")){
                nav_marketplace.setVisible(true);
            }
            return true;
        } else if (brand_name.equals("OTHER")){
            nav_marketplace.setVisible(false);
            nav_search.setVisible(false);
        } else if (brand_name.equals("TRENDING")){
            nav_marketplace.setVisible(false);
            nav_search.setVisible(false);
        } else if (brand_name.equals("SNEAKERS_UPDATE")) {
            nav_search.setVisible(true);
            nav_marketplace.setVisible(true);
        } else{
            nav_marketplace.setVisible(true);
            nav_search.setVisible(false);
        }
        return true;
    }

    /**
     * The home button goes to MainActivity when an "ad_on" extra exists, without finishing this
     * screen, and otherwise acts as back. The filter item opens a choice dialog whose entries
     * depend on the title, and the search item opens the search popup.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle extras = getIntent().getExtras();

        int id = item.getItemId();
        String brand_name = extras.getString("title");
        // Null only when the extra is absent, so any present value, even "false", sends the home
        // button to MainActivity.
        String ad_on = extras.getString("ad_on");
        if (id == android.R.id.home) {

            if(ad_on != null){
                Intent main_intent = new Intent(streetwear_json.this, MainActivity.class);
                startActivity(main_intent);
                return true;
            } else  {
                onBackPressed();
                return true;
            }
        }
        int item_id = item.getItemId();

        switch (item_id){
            case R.id.marketplace:
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.LinkDialogTheme);
                // The filter dialog uses one of two option lists: brands for the sneaker title and
                // clothing types for every other title. Each position maps to a fixed lowercase
                // filter string in the switches below, and position 0, "All", reloads without a
                // filter.
                CharSequence[] brands_list =  new CharSequence[]{"All", "Nike", "Adidas", "Jordan", "Yeezy", "Off-White", "Collaborations"};
                CharSequence[] clothing_types_list =  new CharSequence[]{"All", "Jackets", "Sweatshirts", "Shirts", "Tops", "Tees", "Pants", "Shorts", "Accessories", "Bags", "Hats", "Skate", "Shoes"};
                alert.setTitle("FILTER");
                if (brand_name.equals("SNEAKERS_UPDATE")){
                    alert.setItems(brands_list, new DialogInterface.OnClickListener(){
                        // The title is read once, when the listener is created, and reused for
                        // whichever entry is clicked.
                        final Bundle bundle = getIntent().getExtras();

                        String title = bundle.getString("title");

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which){
                                case 0:
                                    // "All" relaunches the screen with only the title, which drops
                                    // any filter. Starting the new instance and then finishing
                                    // this one replaces the current screen.
                                    final Intent intent = new Intent(streetwear_json.this, streetwear_json.class);
                                    intent.putExtra("title", title);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 1:
                                    filterListSneakers("nike");
                                    break;
                                case 2:
                                    filterListSneakers("adidas");
                                    break;
                                case 3:
                                    filterListSneakers("jordan");
                                    break;
                                case 4:
                                    filterListSneakers("yeezy");
                                    break;
                                case 5:
                                    filterListSneakers("off-white");
                                    break;
                                case 6:
                                    // "Collaborations" filters with "/", which keeps only item
                                    // names that contain a slash.
                                    filterListSneakers("/");
                                    break;
                            }
                        }
                    });

                    alert.show();
                } else {
                    // For non-sneaker titles, each choice sends a singular or plural category
                    // word. The parser compares that word with the item category, ignoring case,
                    // so an item shows only when its category equals that exact word.
                    alert.setItems(clothing_types_list, new DialogInterface.OnClickListener() {
                        final Bundle bundle = getIntent().getExtras();

                        String title = bundle.getString("title");
                        // "info" is passed on to the relaunched screen along with the title.
                        String info = bundle.getString("info");


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(streetwear_json.this, streetwear_json.class);

                            switch (which) {
                                case 0:
                                    intent.putExtra("title", title);
                                    intent.putExtra("info", info);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 1:
                                    filterList("jacket");
                                    break;
                                case 2:
                                    filterList("sweatshirts");
                                    break;
                                case 3:
                                    filterList("shirts");
                                    break;
                                case 4:
                                    filterList("tops");
                                    break;
                                case 5:
                                    filterList("tees");
                                    break;
                                case 6:
                                    filterList("pant");
                                    break;
                                case 7:
                                    filterList("shorts");
                                    break;
                                case 8:
                                    filterList("accessories");
                                    break;
                                case 9:
                                    filterList("bags");
                                    break;
                                case 10:
                                    filterList("hats");
                                    break;
                                case 11:
                                    filterList("skate");
                                    break;
                                case 12:
                                    filterList("shoe");
                                    break;
                            }

                        }
                    });
                    alert.show();
                    }
                return true;
            // Opens the free-text search popup, whose input becomes a name filter.
            case R.id.search:
                searchSneakers();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relaunches this activity with the given filter plus the current title and "info", then
     * finishes the current instance. The new instance refetches the same document. When reached
     * from the menu the title is not "SNEAKERS_UPDATE", so it keeps only items whose category
     * equals the filter, ignoring case.
     */
    public void filterList(String filter){
        final Bundle bundle = getIntent().getExtras();

        String title = bundle.getString("title");
        String info = bundle.getString("info");

        final Intent intent = new Intent(streetwear_json.this, streetwear_json.class);
        intent.putExtra("filter", filter);
        intent.putExtra("title", title);
        intent.putExtra("info", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Relaunches with the given filter and the current title only. Under the "SNEAKERS_UPDATE"
     * title, the new instance keeps items whose lowercased name contains the filter. Both the
     * brand menu and the search popup end here.
     */
    public void filterListSneakers(String filter){
        final Bundle bundle = getIntent().getExtras();

        String title = bundle.getString("title");

        final Intent intent = new Intent(streetwear_json.this, streetwear_json.class);
        intent.putExtra("filter", filter);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reuses the single Dialog created in onCreate and sets its content again on each call, so the
     * listeners always attach to freshly inflated views. Close just dismisses the popup; search
     * relaunches the screen through filterListSneakers.
     */
    public void searchSneakers(){
        myDialog.setContentView(R.layout.search_popup);
        EditText editText = myDialog.findViewById(R.id.search_edit);
        Button btnsearch = myDialog.findViewById(R.id.search);
        TextView txtclose = myDialog.findViewById(R.id.close);

        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowercasing matches the lowercased names the parser compares against. The text
                // is otherwise passed as typed, spaces included, and a blank search returns every
                // named item.
                String filter = editText.getText().toString().toLowerCase();
                filterListSneakers(filter);
            }
        });

        // A transparent window background lets the popup layout's own background show without the
        // default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    // Returns the characters of the string in reverse order.
    public static String string(String str) {
        // Swaps mirrored positions, i with length minus one minus i, across the first half of the
        // array; for odd lengths the middle character stays in place. For "abc" the loop runs
        // once, swapping positions 0 and 2 to give "cba". Strings of length 0 or 1 come back
        // unchanged.
        char[] charArray = str.toCharArray();
        for (int i=0; i<str.length()/2; i++) {
            char temp = charArray[i];
            charArray[i] = charArray[str.length()-i-1];
            charArray[str.length()-i-1] = temp;
        }
        return new String(charArray);
    }
}
