/*
 * Main screen of the app. In onCreate it sets up the Didomi UI, Firebase, the ad SDKs, in-app
 * billing and a rating prompt. It then either shows an upgrade dialog, when launched with a
 * purchase_ad extra, or downloads a JSON item list on a background task and binds it to the list
 * view. Ad and premium state lives in the PREFERENCE_AD file under isAdStatus: onCreate rewrites
 * it from the billing check, onProductPurchased clears it, and the menu, the premium paths and the
 * ad setup read it. Currency and time-zone choices are saved as strings through one shared Dialog
 * that each popup refills, and some strings, including the request address, are kept reversed and
 * rebuilt at run time.
 */
package com.cylenor.thedroplist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDex;

import com.adsbynimbus.Nimbus;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to BillingProcessor as the IBillingHandler, so purchase, restore, error and
 * initialisation events from the library arrive at the callbacks below.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "FirebaseDeeplink";

    /**
     * Loaded from the "value" int of the PREFERENCE file in onCreate's list-loading branch,
     * defaulting to 0 when nothing is stored.
     */
    Integer adCount;

    /**
     * Each holds the handle for its preference file, assigned when the currency or time-zone popup
     * opens; editCurrency and editTimezone pass them on.
     */
    SharedPreferences currency;
    SharedPreferences timezone;

    /**
     * File names for the two preference files; Currency and Time below are the keys of the single
     * string each file stores.
     */
    public static final String CurrenyPrefrence = "currenyPref";
    public static final String TimePrefrence = "timePref";
    public static final String Currency = "cv";
    public static final String Time = "tz";

    /**
     * Copy of the stored isAdStatus flag taken in onCreate; premium() tests this field rather than
     * rereading the preference.
     */
    Boolean isAdStatus;

    /**
     * Map keys for each downloaded item; each is spelled the same as the JSON field it is copied
     * from in GetItem.
     */
    static String TITLE = "title";
    static String INFO = "info";
    static String TIME = "time";
    static String LINK = "link";
    static String DAY = "day";
    static String MONTH = "month";
    static String BACKGROUND = "background";
    static String CRED = "cred";
    static String ALERTS = "alerts";


    /**
     * One map per downloaded item, filled on the background thread in GetItem.doInBackground and
     * handed to the adapter in onPostExecute; it must be created before GetItem runs.
     */
    ArrayList<HashMap<String, String>> itemlist;

    /**
     * A single Dialog reused by the currency, time-zone and search popups; each call replaces its
     * content view and rebinds the listeners.
     */
    Dialog myDialog;

    ListViewMain listviewmain;
    private ListView lv;

    /**
     * Fades the scroll view from fully transparent to fully opaque.
     */
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private FirebaseAnalytics mFirebaseAnalytics;


    BillingProcessor bp;
    FirebaseRemoteConfig mFirebaseRemoteConfig;


    Context context;
    private WeakReference contextReference;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate or any other lifecycle code loads classes.
        MultiDex.install(this);
    }


    private FirebaseRemoteConfig mRemoteConfig;

    int versionCode = -1;
    String versionName = "";
    Boolean ad = true;



    /**
     * Returns the characters of code in reverse order by swapping from both ends toward the
     * middle, e.g. "abcde" swaps positions 0 and 4, then 1 and 3, and leaves the middle 'c' in
     * place, giving "edcba". Applying it twice returns the input unchanged, and a null argument
     * throws NullPointerException.
     */
    public static String capi(String code) {
        char[] reverer = code.toCharArray();
        int i, j;
        // Stops at half the length, because swapping past the middle would put each pair back
        // where it started.
        for (i = 0, j = code.toCharArray().length - 1; i < code.toCharArray().length / 2; i++, j--) {
            char temp = reverer[i];
            reverer[i] = reverer[j];
            reverer[j] = temp;
        }
        return new String(reverer);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the progress bar that
        // GetItem looks up when it is constructed.
        setContentView(R.layout.activity_main);
        myDialog = new Dialog(this);
        final Didomi didomi = Didomi.getInstance();
        didomi.setupUI(this);

        // Toolbar is the title bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden, and the home-as-up button is repurposed:
        // onOptionsItemSelected opens the MORE list when it is tapped.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        if (FirebaseApp.getApps(this).isEmpty()) {

        } else {
            // Analytics and Remote Config handles are assigned only in this branch, when at least
            // one FirebaseApp is registered.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.main_defualts);
        // Applies the XML defaults first, then fetches remote values and activates them
        // asynchronously; nothing here waits for the result.
        mFirebaseRemoteConfig.fetchAndActivate();

        // Every launch keeps the device subscribed to one messaging topic and removed from the
        // other.
        FirebaseMessaging.getInstance().subscribeToTopic("UPDATE_BACKUP");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("UPDATE_NOTI");

        LinearLayout calander_button = findViewById(R.id.calander_button);
        calander_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this,
                        calander_json.class);
                startActivity(intent);
            }
        });


        // Reads the ad flag before the billing check at 242 rewrites it, so a change written there
        // only affects ad setup on the next launch; an absent flag counts as true.
        SharedPreferences ad_purchase = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        Boolean isAd = ad_purchase.getBoolean("isAdStatus", true);

        if (isAd) {
            Nimbus.initialize(this,"YOUR_NIMBUS_PUBLISHER_KEY","YOUR_NIMBUS_API_KEY");

        }
        // Startup rating prompt built with session 8 and threshold 4; submitted feedback goes into
        // a plain-text email intent shown through a chooser.
        new RatingDialog.Builder(this)
                .session(8)
                .threshold(4)
                .ratingBarColor(R.color.colorPrimary)
                .title("Feel free to let us know how we can improve Launchboard")
                .formHint("Suggest how we should improve Launchboard")
                .feedbackTextColor(R.color.colorPrimary)
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.example.launchboard")
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Log.i(TAG, "Feedback:" + feedback);
                        String message = feedback;
                        Log.i("Send email", "");

                        String[] TO = {"feedback@launchboard.example"};


                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Launchboard Feedback - Android");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message);


                        // finish() runs only if startActivity returns, closing this screen behind
                        // the chooser; an ActivityNotFoundException skips both finish and the log
                        // and shows a toast instead.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send Review.."));
                            finish();
                            Log.i("Email Sent", message);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this,
                                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build()
                .show();

        LinearLayout scrollview = findViewById(R.id.scroll_view);
        scrollview.startAnimation(fadeIn);

        fadeIn.setDuration(1400);
        fadeIn.setFillAfter(true);

        MobileAds.initialize(this, getString(R.string.ad));

        SharedPreferences ad_update = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Boolean isUpdated = ad_update.getBoolean("isUpdate", true);


        // Some pieces below are reversed with capi before being joined; the order of the
        // concatenation and which pieces are reversed both decide the final string.
        String isp = capi("hWpwCTxhVvkzL61ckMr2WDgxPFehUix" + "6iG0+SnXZ85aAKPUuHhtQ7jBV4sdiHKVm2bE1YU5zJ6uDvgbtNiJLHTNyp8UimZrl5j6JTNk29gXmFecCi565");
        // Reversing twice restores the literal, so isi equals the text as written.
        String isi = (capi(capi("L8dQMgtY7vMNDDhWLZ1jcFkl4OrE3oNDT6JKJBJp2Z+")));
        String isW = capi("72RFEMevgSQdXmAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM") +
                "+h72L5i5EsVH7qP2FdtWCtUpNeMwKEn5kjZe3gLStrEuh+" + capi(isp) + "/FU7DcWqeSnZMRDYHSCIJ08i3rWL40IkwusTI8vm2cEM0BGGEaWUZHPe2xKmmRGnN+" + isi + capi("BAQADIw3gftpe/9eMw+fuq2a8soHJNDwHGbDCL1yOIEZTH8LrzXaUNBimjOFa1f");

        // The assembled string is the license key argument of BillingProcessor, and this activity
        // is the handler for its callbacks.
        bp = new BillingProcessor(this, isW,
                this);

        ad_purchase = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        isAdStatus = ad_purchase.getBoolean("isAdStatus", true);

        // Mirrors ownership of the prem_up product into the stored flag: false when owned, true
        // otherwise. commit() writes synchronously, so the menu code that reads the preference
        // later sees the new value.
        if (bp.isPurchased("prem_up")) {

            getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE).edit().putBoolean("isAdStatus", false).commit();

        } else {

            getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE).edit().putBoolean("isAdStatus", true).commit();


        }


        Bundle extras = getIntent().getExtras();
        // When launched with a purchase_ad extra, only the upgrade dialog is shown and the item
        // list is never loaded in this launch.
        if(extras != null && extras.containsKey("purchase_ad"))
        {
            // Not cancelable, so the user must pick UPGRADE, which starts the prem_up purchase
            // flow, or CANCEL, which relaunches the app's launch activity with
            // FLAG_ACTIVITY_CLEAR_TOP.
            new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                    .setTitle("PREMIUM")
                    .setCancelable(false)
                    .setMessage("This will upgrade your app to premium.\n" +
                            "\n" +
                            "Current Features :\n" +
                            "\n" +
                            "· Remove Ads.\n" +
                            "\n" +
                            "· More Exclusive Features Soon.")

                    // Specifying a listener allows you to take an action
                    // before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            bp.purchase(MainActivity.this, "prem_up");

                        }
                    })

                    .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        }
                    })
                    .show();
        }else{
            adCount = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("value", 0);



            // Created before GetItem starts, because doInBackground adds to it.
            itemlist = new ArrayList<>();
            if(isConnectingToInternet(this)){
                new MainActivity.GetItem().execute();

            }else{
                // With no connected network the list is not requested; RETRY finishes this
                // activity and starts it again with the same intent, so onCreate runs from the
                // start.
                new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                        .setTitle("NO CONNECTION")
                        .setCancelable(false)
                        .setMessage("No internet connection was found. Please click retry to reconnect.")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);

                            }
                        }).show();
            }
        }
    }


    /**
     * Checks every network reported by getAllNetworkInfo and returns true at the first one in the
     * CONNECTED state. A missing connectivity service, a null array or an empty array all give
     * false.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {

        getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE).edit().putBoolean("isAdStatus", false).commit();




        new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                .setTitle("PURCHASED")
                .setCancelable(false)
                .setMessage("Thanks for your purchase.\n\n" +
                        "Please click restart to add premium.  ")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("RESTART", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);


                    }
                })
                .show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override

    public void onDestroy() {
        // bp is null if onCreate never reached its construction; releasing it before
        // super.onDestroy frees the billing connection while the activity still exists.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }



    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to add items to the action bar if it is present.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_chat_main, menu);
        return true;
    }

    /**
     * Runs before the menu is shown and reads the stored flag each time. While ads are on (true,
     * or no value stored) the premium item is visible and the chat item hidden; once premium is
     * stored the two swap.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        SharedPreferences ad_purchase = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        Boolean is = ad_purchase.getBoolean("isAdStatus", true);

        MenuItem prem = menu.findItem(R.id.premium);
        MenuItem disc = menu.findItem(R.id.discords);
        MenuItem fothequereman = menu.findItem(R.id.chat);
        MenuItem no = menu.findItem(R.id.noti);





        if(is){

            prem.setVisible(true);

            fothequereman.setVisible(false);


        }else{
            prem.setVisible(false);
            fothequereman.setVisible(true);

        }


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Chat only opens for premium users, with topic GENERAL; otherwise the upgrade path in
        // premium() is offered.
        if (id == R.id.chat) {

            SharedPreferences ad_purchase = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
            Boolean is = ad_purchase.getBoolean("isAdStatus", true);

            // The stored preference is tested here, while premium() then tests the isAdStatus
            // field set in onCreate.
            if(is){
                premium();
            }else{

            Intent intent =new Intent(this,premiumChat.class);
            intent.putExtra("topic","GENERAL");
            startActivity(intent);}
        }
        if (id == R.id.premium) {

            SharedPreferences ad_purchase = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
            Boolean is = ad_purchase.getBoolean("isAdStatus", true);

            if(is){
                premium();
            }
        }
        if (id == R.id.discords) {

            mFirebaseAnalytics.logEvent("instagrams", null);
            instagrams();
        }
        if(id == R.id.noti){
            Intent intent =new Intent(this,noti_json.class);
            startActivity(intent);

        }
        if (id == android.R.id.home) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.LinkDialogTheme);
            // The position in this array picks the switch case below. Index 4 is an empty label
            // with no case, so choosing it only closes the list.
            final CharSequence[] items = {"Currency", "Time Zone", "Instagram", "Leave A Review", "", "FAQ", "Terms & Conditions", "Privacy Policy", "Contact", "Change My Advert Preference"};
            dialog.setTitle("MORE");
            dialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            currency();
                            break;

                        case 1:
                            timezone();
                            break;


                        case 2:

                            instagram();
                            break;

                        case 3:

                            feedback();
                            break;

                        case 5:

                            faqs();
                            break;

                        case 6:

                            term();
                            break;

                        case 7:

                            privacy();
                            break;

                        case 8:

                            contact();
                            break;

                        case 9:

                            // showPreferences throws DidomiNotReadyException when the SDK is not
                            // ready; the exception is only printed, so the tap does nothing
                            // visible.
                            try {
                                adPreference();
                            } catch (DidomiNotReadyException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

            });
            dialog.show();
        }
        // Returns true for every id, including ones not handled above.
        return true;
    }


    /**
     * Click handler taking a View; opens the in-app browser activity with the page address in the
     * "browser" extra.
     */
    public void donate(View v) {

        Intent i = new Intent(this, browser.class);

        i.putExtra("browser", "https://paypal.me/LaunchboardApp");

        startActivity(i);


    }

    /**
     * Opens url in a Custom Tab with the primary colour on the toolbar, the page title shown and a
     * share item added.
     */
    public void linkLaunch(String url) {
        int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(color)
                .setShowTitle(true)
                .build();

        customTabsIntent.launchUrl(this, Uri.parse(url));
    }


    public void term() {

        linkLaunch("https://www.launchboard.example/terms-and-conditions/");
    }

    public void privacy() {

        linkLaunch("https://www.launchboard.example/privacy-policy/");
    }

    public void contact() {

        linkLaunch("https://www.launchboard.example/contact");
    }

    public void instagram() {
        linkLaunch("https://www.instagram.com/launchboardapp/");
    }

    /**
     * Same feedback flow as the startup prompt in onCreate, but with no session setting and the
     * positive button labelled CANCEL; submitting again emails the text and finishes this activity
     * if a chooser can be started.
     */
    public void feedback() {

        new RatingDialog.Builder(this)
                .ratingBarColor(R.color.colorPrimary)
                .threshold(4)
                .title("Feel free to let us know how we can improve Launchboard")
                .formHint("Suggest how we should improve Launchboard.")
                .feedbackTextColor(R.color.colorPrimary)
                .positiveButtonText("CANCEL")
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.example.launchboard")
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Log.i(TAG, "Feedback:" + feedback);
                        String message = feedback;
                        Log.i("Send email", "");

                        String[] TO = {"feedback@launchboard.example"};


                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Launchboard Feedback - Android");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message);


                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send Review.."));
                            finish();
                            Log.i("Email Sent", message);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this,
                                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build()
                .show();
    }

    public void twitter(View v) {
        linkLaunch("https://twitter.com/launchboardapp");
    }

    public void faqs() {
        linkLaunch("https://www.launchboard.example/faq");
    }


    /**
     * Uses the isAdStatus field from onCreate: true shows a cancelable upgrade dialog whose
     * UPGRADE starts the prem_up purchase, false opens the premium features page in a Custom Tab.
     */
    public void premium() {

        if (isAdStatus) {

            new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                    .setTitle("PREMIUM")
                    .setCancelable(true)
                    .setMessage("This will upgrade your app to premium.\n" +
                            "\n" +
                            "Current Features :\n" +
                            "\n" +
                            "· Remove Ads.\n" +
                            "\n" +
                            "· More Exclusive Features Soon.")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            bp.purchase(MainActivity.this, "prem_up");

                        }
                    })

                    .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    })
                    .show();

        } else {
            linkLaunch("https://blog.launchboard.example/premium-feature/");
        }
    }

    /**
     * Cancelable dialog whose FOLLOW opens the social profile in a Custom Tab and whose CANCEL
     * only dismisses it.
     */
    public void instagrams() {

        new AlertDialog.Builder(this, R.style.LinkDialogTheme)
                .setTitle("INSTAGRAM")
                .setCancelable(true)
                .setMessage("Follow us to keep updated with exclusive info aswell as get in contact")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("FOLLOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        linkLaunch("https://www.instagram.com/launchboardapp");


                    }
                })

                .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                })
                .show();
    }

    public void adPreference() throws DidomiNotReadyException {
        final Didomi didomi = Didomi.getInstance();
        didomi.showPreferences(this);

    }

    /**
     * Fills the shared dialog with the currency layout and shows the stored code, using DEFAULT
     * when it is empty. Each option saves its code through editCurrency, and the default option
     * saves "".
     */
    public void currency() {

        myDialog.setContentView(R.layout.currency_popup);
        LinearLayout gbp = myDialog.findViewById(R.id.gbp);
        LinearLayout euro = myDialog.findViewById(R.id.eu);
        LinearLayout usd = myDialog.findViewById(R.id.usd);
        LinearLayout defult = myDialog.findViewById(R.id.all_currency);

        TextView close = myDialog.findViewById(R.id.close);
        TextView current = myDialog.findViewById(R.id.currencyState);
        // Also assigns the currency field that editCurrency hands to editPreferences.
        currency = getSharedPreferences(CurrenyPrefrence, MODE_PRIVATE);

        String c = currency.getString(Currency, "");

        current.setText(c);

        if ("".equals(c)) {
            current.setText("DEFAULT");
        } else {
            current.setText(c);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        defult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCurrency("");
            }
        });

        gbp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCurrency("GBP");
            }
        });
        euro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCurrency("EU");
            }
        });
        usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCurrency("USD");
            }
        });

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    //Saves currency preference

    public void editCurrency(String code) {
        // Stores code under key cv in the currenyPref file and shows "Currency Changed".
        editPreferences(code, CurrenyPrefrence, Currency, "Currency Changed", currency);
    }

    //Saves time zone preference

    public void editTimezone(String code) {
        // Stores code under key tz in the timePref file and shows "Time Changed".
        editPreferences(code, TimePrefrence, Time, "Time Changed", timezone);
    }


    //Saves a string preference and shows a confirmation

    public void editPreferences(String code, String preference, String preferenceKey, String message, SharedPreferences sharedPreferences) {
        // Opens the file by the preference name and commits synchronously, so the value is on disk
        // before the snackbar appears. It then dismisses the shared dialog, which both popups rely
        // on to close after a choice.
        SharedPreferences sharedpreferences = getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(preferenceKey, code);
        edit.commit();
        snackBar(message);
        myDialog.dismiss();
    }

    /**
     * Same pattern as currency() with the time-zone layout: the stored zone or DEFAULT is
     * displayed, the options save GMT, CEST, EST or PST, and the default option saves "".
     */
    public void timezone() {

        myDialog.setContentView(R.layout.time_popup);
        LinearLayout gmt = myDialog.findViewById(R.id.gmt);
        LinearLayout cest = myDialog.findViewById(R.id.cest);
        LinearLayout est = myDialog.findViewById(R.id.est);
        LinearLayout pst = myDialog.findViewById(R.id.pst);
        LinearLayout defult = myDialog.findViewById(R.id.all_time);

        TextView close = myDialog.findViewById(R.id.close);
        TextView current = myDialog.findViewById(R.id.timeState);
        timezone = getSharedPreferences(TimePrefrence, MODE_PRIVATE);

        String t = timezone.getString(Time, "");

        current.setText(t);

        if ("".equals(t)) {
            current.setText("DEFAULT");
        } else {
            current.setText(t);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        defult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTimezone("");
            }
        });

        gmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTimezone("GMT");
            }
        });
        cest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTimezone("CEST");
            }
        });
        est.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTimezone("EST");
            }
        });
        pst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTimezone("PST");
            }
        });

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Loads the item list in the background: the progress bar shows before the request, the JSON
     * is parsed into itemlist off the UI thread, and the adapter is bound once it finishes.
     */
    private class GetItem extends AsyncTask<Void, Void, Void> {
        /**
         * Looked up when the task is constructed, so the content view must already be set;
         * onCreate sets it before creating the task.
         */
        final ProgressBar pbar =
                findViewById(R.id.pb);

        /**
         * Pieces of the request address; some are stored reversed and are put back in order by
         * string() inside doInBackground.
         */
        private String urlSegmentOne = "pord";

        private String urlSegmentTwo = "anozama";
        private String urlSegmentThree = (string("th"));
        private String urlSegmentFour = "/elifnosjtsil";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();

            Bundle extras = getIntent().getExtras();

            // Making a request to url and getting response
            String url = string(urlSegmentFour + urlSegmentOne + string("ws.com/") + urlSegmentTwo + ".2-tsew-ue.3s//:spt" + string(urlSegmentThree)) + (string("tsilegapemoh")) + ".json";

            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response adds nothing, leaving itemlist empty.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray shoes = jsonObj.getJSONArray("item");

                    // looping through all items
                    for (int i = 0; i < shoes.length(); i++) {
                        JSONObject c = shoes.getJSONObject(i);

                        HashMap<String, String> item_content = new HashMap<>();

                        if (c.has("title")) {
                            String title = c.getString("title");
                            item_content.put(TITLE, title);
                        }

                        if (c.has("info")) {
                            String info = c.getString("info");
                            item_content.put(INFO, info);
                        }

                        if (c.has("time")) {
                            String time = c.getString("time");
                            item_content.put(TIME, time);
                        }

                        if (c.has("link")) {
                            String link = c.getString("link");
                            item_content.put(LINK, link);
                        }

                        if (c.has("day")) {
                            String day = c.getString("day");
                            item_content.put(DAY, day);
                        }

                        if (c.has("month")) {
                            String month = c.getString("month");
                            item_content.put(MONTH, month);
                        }

                        if (c.has("background")) {
                            String background = c.getString("background");
                            item_content.put(BACKGROUND, background);
                        }

                        if (c.has("cred")) {
                            String cred = c.getString("cred");
                            item_content.put(CRED, cred);
                        }

                        if (c.has("alerts")) {
                            String alerts = c.getString("alerts");
                            item_content.put(ALERTS, alerts);
                        }

                        // adding item to item list
                        itemlist.add(item_content);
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
            pbar.setVisibility(View.GONE);
            lv = findViewById(R.id.list);
            listviewmain = new ListViewMain(MainActivity.this, itemlist);
            lv.setAdapter(listviewmain);
            lv.setEmptyView(findViewById(R.id.emptyElement));
        }
    }

    /**
     * Reverses code the same way as capi, swapping characters from both ends up to the middle;
     * e.g. "abcd" becomes "dcba".
     */
    public static String string(String code) {
        char[] reverer = code.toCharArray();
        int i, j;
        for (i = 0, j = code.length() - 1; i < code.length() / 2; i++, j--) {
            char temp = reverer[i];
            reverer[i] = reverer[j];
            reverer[j] = temp;
        }
        return new String(reverer);
    }

    /**
     * Shows a long snackbar anchored to the main_co CoordinatorLayout.
     */
    public void snackBar(String snack) {
        CoordinatorLayout coLayout = findViewById(R.id.main_co);
        Snackbar.make(coLayout, snack, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Fills the shared dialog with the search layout. The search button reads the text at the
     * moment it is pressed and starts product_search with it in the "querys" extra, leaving the
     * dialog open.
     */
    public void searchSneakers() {
        myDialog.setContentView(R.layout.search_popup);

        EditText edit = myDialog.findViewById(R.id.search_edit);
        Button search = myDialog.findViewById(R.id.search);

        TextView close = myDialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String querys = edit.getText().toString();

                Bundle extras = new Bundle();
                Intent intent = new Intent(MainActivity.this, product_search.class);
                intent.putExtra("querys", querys);
                startActivity(intent);
            }
        });

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Entry activity that only forwards to MainActivity and finishes itself, so Back from the main
     * screen does not return to it.
     */
    public static class SplashActivity extends AppCompatActivity {


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
