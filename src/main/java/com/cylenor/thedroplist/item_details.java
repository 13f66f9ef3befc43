/*
 * Shows the detail screen for one catalogue item, whose data all arrive as string extras on the
 * launching Intent. onCreate reads those extras, shows or hides each section depending on whether
 * its extra is null, and wires the click handlers. Background AsyncTasks fetch lowest market
 * prices for the stockx and goat identifiers and fill the image slider from the image extras.
 * Voting goes through Firestore: vote attaches snapshot listeners that redraw the counts and the
 * ratio bar, and voteButton increments a counter in a transaction. A per-item SharedPreferences
 * file, named after the sanitized item name, remembers whether the user has voted and whether they
 * follow alerts, and the options menu toggles OneSignal tags against that same file.
 */
package com.cylenor.thedroplist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dd.ShadowLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the slider's click listener, so tapping a slide opens the zoom dialog, and as its
 * page-change listener with empty callbacks; both are registered on the slider in
 * GetImages.onPostExecute.
 */
public class item_details extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    private Button news1;
    private DatabaseReference mdatabase;
    SliderLayout sliderLayout;
    /**
     * Maps single-letter keys to image URLs: "A" holds the main image and "B" to "K" hold image1
     * to image10. GetImages fills it in the background and reads it in onPostExecute. Because it
     * is a HashMap, iterating it does not follow key order, so slide order is not alphabetical.
     */
    HashMap<String, String> HashMapForURL;
    Context context;
    ProgressDialog pd;
    FirebaseFirestore db;
    /**
     * Gets one registration per vote() call, two in all from onCreate; onDestroy removes each one
     * so snapshot callbacks stop reaching the views once the activity is destroyed.
     */
    List<ListenerRegistration> voteListeners = new ArrayList<>();
    CoordinatorLayout detail_co;
    /**
     * Set by onSliderClick from the tapped slide's bundle just before zoom() reads it.
     */
    String zoom_url;
    private String TAG =item_details.class.getSimpleName();
    private AdView mAdView;
    Menu menu;
    Dialog myDialog;
    Boolean premium_menu;
    ConsentStatus consentStatus;
    ProgressBar votePB;
    /**
     * Goes from fully transparent to fully opaque; its duration and fill behaviour are set later
     * in onCreate.
     */
    protected AlphaAnimation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
    protected AlphaAnimation fadeOut = new AlphaAnimation( 1.0f , 0.0f );
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Collects the per-variant prices in cents found by GetGoat on its background thread; its
     * onPostExecute shows the smallest one.
     */
    List<Integer> list = new ArrayList<Integer>();
    ListView lst;
    /**
     * Mirrors the "alert_stat" preference of the item's file: true, which is also the default,
     * means the item is not followed, and false means alerts are on.
     */
    Boolean alert_stat;
    ViewGroup bannerContainer;

    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    ListViewPoll listviewpoll;

    // Upvotes
    private DatabaseReference upvotesRef;
    int adCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate reads every extra up front, so the launching Intent must carry a non-null
        // extras Bundle; getExtras() returns null otherwise and the first getString call below
        // would throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which routes it through
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The light status bar flag (API 23 and up) makes status icons dark so they stay visible
        // on the white bar set next; OR-ing it in keeps any flags already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }


        detail_co = findViewById(R.id.detail_co);
        mAdView =  findViewById(R.id.ad);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        db = FirebaseFirestore.getInstance();
        votePB = findViewById(R.id.votePB);

        Intent i = getIntent();
        final Bundle extras = i.getExtras();

        // Defaults to true when the preference has never been written, so ads are on unless
        // something stored false.
        Boolean ads = getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE).getBoolean("isAdStatus", true);

        // With ads on, the in-layout AdView stays hidden and NimbusBanner.showBanner is called
        // instead; with ads off, both the AdView and its ad_view container are hidden.
        if(Boolean.valueOf(ads) == true) {
            mAdView.setVisibility(View.GONE);
            NimbusBanner.showBanner(this);
        }else {
            mAdView.setVisibility(View.GONE);
            ViewGroup adView_group =  findViewById(R.id.ad_view);
            adView_group.setVisibility(View.GONE);
        }

        premium_menu = false;

        final TextView toolbar_title = findViewById(R.id.toolbar_title);
        TextView price = findViewById( R.id.price );
        TextView desc = findViewById( R.id.desc );
        TextView release_date = findViewById( R.id.release_date );
        TextView style_code = findViewById( R.id.style_code );
        TextView category = findViewById( R.id.category );

        TextView stocks_high = findViewById( R.id.stocks_high );
        TextView stocks_mids = findViewById( R.id.stocks_mids );
        TextView stocks_lows = findViewById( R.id.stocks_lows );
        TextView resell_high = findViewById( R.id.resell_high );
        TextView resell_mids = findViewById( R.id.resell_mids );
        TextView resell_lows = findViewById( R.id.resell_lows );
        TextView colour_code = findViewById( R.id.colour_code );
        TextView cred =  findViewById( R.id.cred );

        // GET INTENT

        final String product_name = extras.getString( "name" );
        String price2 = extras.getString( "price");
        String desc2 = extras.getString( "desc" );
        String category2 = extras.getString( "category" );
        String date = extras.getString("date");
        String code = extras.getString("code");
        String niketext = extras.getString( "niketext" );
        final String catalog = extras.getString( "catalog" );
        final String stockx = extras.getString("stockx");
        final String goat = extras.getString("goat");
        String cred2 =  extras.getString("cred");
        String button =  extras.getString("button");
        final String hypeurl = extras.getString("link");
        String stock = extras.getString("stock");
        String resell = extras.getString("resell");
        final String colour_string = extras.getString("colourlist");
        String image_main = extras.getString("image");
        String raffle = extras.getString("raffle");

        // DECLARE LAYOUTS
        final LinearLayout viewspace = findViewById(R.id.rating_view);
        RelativeLayout price_layout = findViewById(R.id.price_layout);
        RelativeLayout release_view = findViewById(R.id.date_view);
        RelativeLayout style_code_view = findViewById(R.id.stylecode_view);
        RelativeLayout stock_view = findViewById(R.id.stock_view);
        RelativeLayout resell_view = findViewById(R.id.resell_view);
        com.dd.ShadowLayout alt_layout = findViewById(R.id.list_layout);
        RelativeLayout desc_view = findViewById(R.id.desc_view);
        RelativeLayout stockx_view = findViewById(R.id.stockx_view);
        RelativeLayout goat_view =  findViewById(R.id.goat_view);
        LinearLayout resell_layout = findViewById(R.id.resell_layout);
        RelativeLayout nikeLayout =  findViewById(R.id.nike_view);
        TextView nikeText =  findViewById(R.id.nike_text);
        TextView stockx_text =  findViewById(R.id.stockx_text);
        RelativeLayout colour_view =  findViewById(R.id.colour_view);
        final RelativeLayout share_item = findViewById(R.id.share_item);
        PagerIndicator pagerIndicator = findViewById(R.id.custom_indicator);
        LinearLayout linearlayout = findViewById( R.id.roundTop );
        RelativeLayout raffle_view =  findViewById(R.id.raffle_view);

        // START ANIMATION FOR LAYOUT

        colour_view.startAnimation( fadeIn );
        price_layout.startAnimation( fadeIn );
        viewspace.startAnimation( fadeIn );
        release_view.startAnimation( fadeIn );
        style_code_view.startAnimation( fadeIn );
        stock_view.startAnimation( fadeIn );
        stockx_view.startAnimation( fadeIn );
        goat_view.startAnimation( fadeIn );
        nikeLayout.startAnimation( fadeIn );
        resell_view.startAnimation( fadeIn );
        resell_layout.startAnimation( fadeIn );
        alt_layout.startAnimation(fadeIn);
        desc_view.startAnimation(fadeIn);

        // fillAfter keeps the views at full opacity after the fade ends. fadeOut's offset becomes
        // 0 + 2800 = 2800 ms, since fadeIn has no start offset.
        fadeIn.setDuration(1400);
        fadeIn.setFillAfter(true);
        fadeOut.setStartOffset(fadeIn.getStartOffset() + 2800);

        // Clips the progress bar to its outline so its fill follows the rounded background instead
        // of drawing square corners.
        votePB.setClipToOutline(true); // ROUND CORNERS OF VOTE PROGRESSBAR

        alt_layout.setVisibility(View.GONE);

        // The presence of a raffle count decides whether the raffle section shows; updateRaffle
        // then draws the stored entries against that count.
        if (raffle != null) {
            updateRaffle();
            raffle_view.setVisibility(View.VISIBLE);
        }else {
            raffle_view.setVisibility(View.GONE);
        }

        if (cred2 != null) {
            cred.setVisibility( View.VISIBLE );
            cred.setText( cred2 );
        }

        if (date != null) {
            release_view.setVisibility( View.VISIBLE );
            release_date.setVisibility( View.VISIBLE );
            release_date.setText( date );
        } else {
            release_view.setVisibility( View.GONE );
        }

        // STOCK VIEW SETTINGS

        if (stock != null) {
            if (stock.equals( "high" )) {
                stock_view.setVisibility( View.VISIBLE );
                stocks_high.setVisibility( View.VISIBLE );
            } else if (stock.equals( "mids" )) {
                stock_view.setVisibility( View.VISIBLE );
                stocks_mids.setVisibility( View.VISIBLE );
            } else if (stock.equals( "lows" )) {
                stock_view.setVisibility( View.VISIBLE );
                stocks_lows.setVisibility( View.VISIBLE );
            }
        }else {
            stock_view.setVisibility( View.GONE );
            System.out.println("88888888" + resell);
        }

        // RELLSELL VIEW SETTINGS

        if (resell != null) {
            if (resell.equals( "high" )) {
                resell_view.setVisibility( View.VISIBLE );
                resell_high.setVisibility( View.VISIBLE );
            } else if (resell.equals( "mids" )) {
                resell_view.setVisibility( View.VISIBLE );
                resell_mids.setVisibility( View.VISIBLE );
            } else if (resell.equals( "lows" )) {
                resell_view.setVisibility( View.VISIBLE );
                resell_lows.setVisibility( View.VISIBLE );
            }
        }else {
            resell_view.setVisibility( View.GONE );
            System.out.println("88888888" + resell);
        }

        // HIDE BUY LAYOUT
        if (stockx == null & goat == null) {
            resell_layout.setVisibility( View.GONE );
        }else {
            resell_layout.setVisibility( View.VISIBLE );
        }

        // STOCKX VIEW SETTINGS

        if ( stockx != null) {
            stockx_view.setVisibility( View.VISIBLE );
            GetStockx task =  new GetStockx();
            task.execute();
        } else {
            stockx_view.setVisibility( View.GONE );
        }

        // GOAT VIEW SETTINGS

        if ( goat != null) {
            goat_view.setVisibility( View.VISIBLE );
            GetGoat task =  new GetGoat();
            task.execute();
        } else {
            goat_view.setVisibility( View.GONE );
        }

        // NIKE VIEW SETTINGS

        if (niketext != null) {
            nikeLayout.setVisibility( View.VISIBLE );
            nikeText.setText( niketext );
        } else {
            nikeLayout.setVisibility( View.GONE );
        }

        // STYLECODE VIEW SETTINGS

        if (code != null) {
            style_code_view.setVisibility( View.VISIBLE );
            style_code.setVisibility( View.VISIBLE );
            style_code.setText( code );
        } else {
            style_code_view.setVisibility( View.GONE );
        }

        // Logs a LINK analytics event, then opens link_json for a result; when that screen
        // returns, onActivityResult calls updateRaffle so the progress shown is current.
        raffle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString( FirebaseAnalytics.Param.ITEM_NAME, product_name);
                mFirebaseAnalytics.logEvent("LINK", params);
                Intent intent = new Intent(item_details.this,link_json.class );
                intent.putExtra( "link", hypeurl );
                intent.putExtra( "name", product_name );
                startActivityForResult(intent,0);
                overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
            }
        } );

        // SHARE ITEM BUTTON

        share_item.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem();
            }

        } );

        // STOCKX

        stockx_view.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The close icon is a down-arrow bitmap, matching the slide-up start and
                // slide-down exit animations of the Custom Tab.
                Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_expand_more_white_24dp );
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor( ResourcesCompat.getColor( getResources(), R.color.colorPrimary, null ) )
                        .setShowTitle( true )
                        .setCloseButtonIcon( backArrow )
                        .setStartAnimations( item_details.this, R.anim.slide_up, R.anim.fade_out )
                        .setExitAnimations( item_details.this, R.anim.fade_in, R.anim.slide_down )
                        .build();

                // Appends the stockx extra as the product path of the redirect address and opens
                // it in the Custom Tab.
                customTabsIntent.launchUrl( item_details.this, Uri.parse("https://stockx.sjv.io/c/AFFILIATE_ID/530344/9060?u=stockx.com/" + stockx));
            }

        } );

        // GOAT

        goat_view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_expand_more_white_24dp );
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor( ResourcesCompat.getColor( getResources(), R.color.colorPrimary, null ) )
                        .setShowTitle( true )
                        .setCloseButtonIcon( backArrow )
                        .setStartAnimations( item_details.this, R.anim.slide_up, R.anim.fade_out )
                        .setExitAnimations( item_details.this, R.anim.fade_in, R.anim.slide_down )
                        .build();
                // Appends the goat extra as the product path on the sneaker page and opens it in a
                // Custom Tab built the same way as the one above.
                customTabsIntent.launchUrl( item_details.this, Uri.parse("https://goat.sjv.io/c/AFFILIATE_ID/916402/12522?u=https://www.goat.com/sneakers/" + goat));
            }
        } );

        // NIKE CATALOG BUTTON

        nikeLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the catalog extra on to Monotote and uses the slide-from-right enter
                // transition.
                Intent myIntent = new Intent( item_details.this, Monotote.class );
                myIntent.putExtra( "catalog", catalog );
                item_details.this.startActivity( myIntent );
                overridePendingTransitionEnter();
            }
        } );

        // COLOUR CODE VIEW SETTINGS

        if (colour_string != null) {
            colour_view.setVisibility( View.VISIBLE );
            colour_code.setVisibility( View.VISIBLE );

            colour_code.setOnClickListener( new View.OnClickListener() {

                // These fields belong to the listener object and are reassigned each time a new
                // dialog is built on a click.
                ImageView icon;
                TextView close;

                @Override
                public void onClick(View view) {
                    try {
                        // PARSE DATA FROM ARRAY
                        JSONArray jsonArr = new JSONArray(colour_string);
                        String[] colours = new String[jsonArr.length()];
                        for (int i = 0; i < jsonArr.length(); i++) {
                            colours[i] = jsonArr.getString(i);
                        }

                        System.out.println("88888888" + Arrays.toString( colours ));

                        // INITIALIZE POP UP
                        final Dialog dialog = new Dialog(item_details.this);
                        dialog.setContentView(R.layout.layout_colour);
                        dialog.setTitle("COLOURS");

                        // CLOSE POP
                        close = dialog.findViewById(R.id.close);
                        close.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        } );

                        // ADD ICON IMAGE
                        icon =  dialog.findViewById(R.id.icon);
                        // image_main is the "image" extra captured from onCreate, shown as the
                        // dialog header.
                        Picasso.with(item_details.this).load(image_main).into(icon);
                        ArrayAdapter arrayAdapter = new ArrayAdapter(item_details.this, R.layout.custom_list_cell, colours);
                        ListView lv = dialog.findViewById(R.id.listView1);
                        lv.setAdapter(arrayAdapter);
                        dialog.show();
                    } catch (JSONException e) {
                        Log.e("DROPLIST", "unexpected JSON exception", e);
                    }
                }
            } );

        } else {
            colour_view.setVisibility( View.GONE );
        }

        // ADD TOOLBAR TITLE AND CATEGORY

        category.setText( category2 );
        toolbar_title.setText( product_name );

        // ADD PRICE

        price.setText( price2 );

        // IF DESC IS EMPTY / HIDE DESC

       if (desc2.contains(" ")) {
            desc_view.setVisibility( View.VISIBLE );
            desc.setText( desc2 );
        } else {
            desc_view.setVisibility( View.GONE );
            desc.setVisibility( View.GONE );
        }

        // A TextView marquee scrolls only while the view is selected; findViewById on the view
        // itself returns that same view because the id matches.
        toolbar_title.findViewById(R.id.toolbar_title).setSelected(true); // HIGHTLIGHT MARQUEE

        Button link = findViewById(R.id.link);
        Button retailer = findViewById(R.id.retailer);

        // Without a "button" extra the retailer button keeps its layout text.
        if (button != null) {
            retailer.setText(button);
        }

        // ASSIGN CLICK LISTNER ACCORDING TO RETAILERS IN JSON

        if(hypeurl.startsWith("https://s3.")) {
            retailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-reads name and link from the intent at click time; they hold the same
                    // values as the locals captured above.
                    Intent i = getIntent();
                    final Bundle extras = i.getExtras();
                    final String product_name = extras.getString("name");
                    final String hypeurl = extras.getString("link");

                    // SEND SCREEN VIEW TO ANALYTICS

                    Bundle params = new Bundle();
                    params.putString( FirebaseAnalytics.Param.ITEM_NAME, product_name);
                    mFirebaseAnalytics.logEvent("LINK", params);

                    Intent intent = new Intent(item_details.this,link_json.class );
                    intent.putExtra( "link", hypeurl );
                    intent.putExtra( "name", product_name );
                    startActivityForResult(intent,0);
                    overridePendingTransition(R.anim.slide_up, R.anim.fade_out);

                }
            });
        } else if(hypeurl.equals("")) {

            retailer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = getIntent();
                    final Bundle extras = i.getExtras();
                    final String product_name = extras.getString("name");

                    // SEND SCREEN VIEW TO ANALYTICS

                    Bundle params = new Bundle();
                    params.putString( FirebaseAnalytics.Param.ITEM_NAME, product_name);
                    mFirebaseAnalytics.logEvent("LINK", params);

                    Snackbar snackbar = Snackbar.make(detail_co, "NO RETAILERS - COMING SOON", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            });

        } else {
            retailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = getIntent();
                    final Bundle extras = i.getExtras();
                    final String product_name = extras.getString("name");

                    Bundle params = new Bundle();
                    params.putString( FirebaseAnalytics.Param.ITEM_NAME, product_name);
                    mFirebaseAnalytics.logEvent("LINK", params);

                    openLink();

                }
            });
        }

        // HIDE DESC IF ONLY ONE LINE

        if(  !desc2.contains( "." )) {
            desc.setVisibility( View.GONE );
        }

        // FETCH VOTING DATA

        vote("Up", (TextView) findViewById(R.id.up_score));
        vote("Down", (TextView) findViewById(R.id.down_score));

        // SET VOTE ONCLICK LISTENERS AND SHARED PREFERENECS TO REMEMBER USERS ACTION (ONE VOTE PER ITEM)

        LinearLayout up = findViewById(R.id.up_layout);
        LinearLayout down = findViewById( R.id.down_layout);

        // "Up" and "Down" are the Firestore field names that voteButton increments and vote reads;
        // the second argument is only the snackbar text.
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voteButton("Up", "Liked");

            }
        });

        down.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteButton("Down", "Disliked");

            }
        } );

        // Builds the slider from the image extras; the slides appear once onPostExecute runs on
        // the main thread.
        final GetImages imagesTask = new GetImages();
        imagesTask.execute();

    } // END OF ONCREATE

    /**
     * Only sets the TextView's text to the given string.
     */
    public void elementVisbility(ShadowLayout shadowLayout, TextView textView, String string) {
        textView.setText(string);
    }

    @Override
    protected void onDestroy() {
        // Each registration from vote() is removed before the activity tears down.
        for (ListenerRegistration voteListener : voteListeners) {
            voteListener.remove();
        }
        super.onDestroy();
    }

    /**
     * Reads the link from the intent again and opens it in a Custom Tab styled like the market
     * buttons in onCreate.
     */
    public void openLink() {

        Intent i = getIntent();
        final Bundle extras = i.getExtras();
        final String hypeurl = extras.getString("link");

        Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_expand_more_white_24dp );

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor( ResourcesCompat.getColor( getResources(), R.color.colorPrimary, null ) )
                .setShowTitle( true )
                .setCloseButtonIcon( backArrow )
                .setStartAnimations( this, R.anim.slide_up, R.anim.fade_out )
               .setExitAnimations( this, R.anim.fade_in, R.anim.slide_down )
                .build();


        customTabsIntent.launchUrl(this, Uri.parse(hypeurl));

    }

    public void marketplace  () {
        // Shows a cancelable dialog whose DOWNLOAD button opens an external address through
        // ACTION_VIEW and whose CANCEL button just dismisses it.
        final AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.LinkDialogTheme );
        builder.setTitle( "MARKETPLACE" );
        builder.setCancelable( true );
        builder.setMessage( "Download Bump to join the number 1 marketplace catered for streetwear enthusiasts\n\nBuy / Sell your favourite brands from Supreme to Nike\n\nClick download to learn more" );
        builder.setPositiveButton( "DOWNLOAD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent browserIntent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://sobump.app.link/droplistapp"));
                startActivity(browserIntent);
            }
        } );
        builder.setNeutralButton( "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } );
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Runs for any result from a screen started for a result, including link_json; neither
        // code is checked before the raffle display is refreshed.
        super.onActivityResult(requestCode, resultCode, intent);
        updateRaffle();

    }

    /**
     * The preference key is the link with the R.string.urls text removed, and a missing key counts
     * as 0 entries. For example, 3 entries against a raffle of "12" gives (3 / 12) * 100 = 25 for
     * the bar and "3 / 12" as the text. The "raffle" extra must parse as an integer, or
     * Integer.valueOf throws.
     */
    public void updateRaffle() {

        Intent i = getIntent();
        final Bundle extras = i.getExtras();

        if (extras.getString( "raffle" ) != null) {

            final String link = extras.getString( "link" );
            String raffle =  extras.getString( "raffle" );
            final Integer raffle_clicks = Integer.valueOf(raffle);

            TextView raffle_text =  findViewById(R.id.raffle_text);
            ProgressBar pb = findViewById(R.id.rafflePB);
            SharedPreferences prefs = getSharedPreferences("RAFFLE_PREFS", MODE_PRIVATE);
            final int rafflesEntered = prefs.getInt(link.replace(getString(R.string.urls), ""), 0);

            // The division is done in double so that fewer entries than the total do not truncate
            // to 0 before scaling.
            pb.setProgress((int)(((double)rafflesEntered / (double)raffle_clicks.intValue()) * 100));
            raffle_text.setText(rafflesEntered + " / " + raffle_clicks);
            }
   }

    // VOTING FUNCTION FOR BUTONS

    public void voteButton(final String state, final String message) {

        Intent i = getIntent();
        final Bundle extras = i.getExtras();
        // Replaces | ? * < : > + [ ] / ' and . with underscores, e.g. "Air Max 1/97" becomes "Air
        // Max 1_97". The same pattern names the preference file here and the Firestore document
        // below, and spaces are kept.
        final String title = extras.getString( "name" ).replaceAll("[|?*<:>+\\[\\]/'.]", "_");
        SharedPreferences vote_prefs;

        vote_prefs = getSharedPreferences(title, Context.MODE_PRIVATE);
        // A missing flag reads as true, meaning this item has not been voted on yet.
        Boolean vote_stat = vote_prefs.getBoolean( "vote_stat", true ); // GET BOOLEAN FROM PREFS

        if (vote_stat) {

            SharedPreferences.Editor editor = getSharedPreferences(title, Context.MODE_PRIVATE).edit(); // SET RETURN VALUE TO FALSE
            editor.putBoolean("vote_stat", false);
            // commit() writes synchronously, so the flag is already false if the user taps again
            // right away.
            editor.commit();

            Snackbar snackbar = Snackbar.make(detail_co, message, Snackbar.LENGTH_LONG);
            snackbar.show();

            String titles = extras.getString("titles");

            // ATTACHE DB REF

            final DocumentReference docRef = db.collection(titles).document(title);

            // ADD 1 TO VOTE

            db.runTransaction(new com.google.firebase.firestore.Transaction.Function<Void>() {
                @Override
                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot snapshot = transaction.get(docRef);

                    // getLong returns null when the field is absent. The first vote then creates
                    // the field with 1, and SetOptions.merge keeps the other counter, so a first
                    // "Down" leaves an existing "Up" untouched.
                    Long populartiy = snapshot.getLong(state);
                    if (populartiy != null) {
                        populartiy = populartiy + 1;
                        transaction.update(docRef, state, populartiy);
                    } else {
                        Map<String, Object> data = new HashMap<>();
                        data.put(state, 1);
                        transaction.set(docRef, data, SetOptions.merge());
                        Log.d("DATABASE", "Current data: null");

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("DATABASE", "Transaction success!");
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("DATABASE", "Transaction failure.", e);
                }
            });

        } else if(!vote_stat) {

            // Reached when the per-item flag is already false from an earlier vote.
            Snackbar snackbar = Snackbar.make(detail_co, "You Can Only Vote Once Per Item", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

    }

    // GET VOTING NUMBER

    public void vote(final String state, final TextView textView) {

        Intent i = getIntent();
        final Bundle extras = i.getExtras();

        String title = extras.getString( "name" ).replaceAll("[|?*<:>+\\[\\]/'.]", "_");

        mdatabase = FirebaseDatabase.getInstance().getReference().child("Vote");
        String titles = extras.getString("titles");

        DocumentReference docRef = db.collection(titles).document(title);
        // The registration is stored so that onDestroy can remove it.
        voteListeners.add(docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                // On a listener error the views keep their previous values.
                if (e != null) {
                    Log.w("DETAIL", "Listen failed.", e);
                    return;
                }
                if (snapshot != null && snapshot.exists() && snapshot.get(state) != null) {
                    Long upscore;

                    // A missing counter counts as 0, so a document holding only Up shows a 100
                    // percent bar.
                    if(snapshot.get("Up") != null) {
                        upscore = (Long) snapshot.get("Up");
                    } else {
                        upscore = Long.valueOf(0);
                    }

                    Long downscore;

                    if(snapshot.get("Down") != null) {
                        downscore = (Long) snapshot.get("Down");
                    } else {
                        downscore = Long.valueOf(0);
                    }

                    // For example, Up 30 and Down 10 give a total of 40 and 30 / 40 * 100 = 75, so
                    // the bar shows 75. Doubles keep the ratio from truncating to 0 before it is
                    // scaled.
                    Long total = upscore + downscore;
                    Double totalF = Double.valueOf(total);
                    Double upscoreF = Double.valueOf(upscore);

                    Double percentVote = (upscoreF / totalF) * 100;

                    votePB.setProgress(Integer.valueOf(percentVote.intValue()));

                    Log.d("DETAIL", "CURRENTS DATA ::::::::" + snapshot.getData());
                    // Firestore returns whole-number fields as Long, which is why these casts hold
                    // for counters written by voteButton.
                    Long votes = (Long) snapshot.get(state);
                    if(votes != null) {
                        textView.setText(String.valueOf(votes));
                    } else {
                        textView.setText("0");
                    }

                } else {
                    textView.setText("0");
                }
            }
        }));

    }

    // DIALOG FOR ZOOM IMAGE

    public void zoom() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater =  getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);
        dialogBuilder.setView(dialogView);

        PhotoView zoomImage = dialogView.findViewById(R.id.zoomImage);
        Button view_details = dialogView.findViewById( R.id.view_details );

        view_details.setVisibility( View.GONE );

        Picasso.with(this).load(zoom_url).into(zoomImage);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    // GOOGLE AD BANNER

    public void showGoogleBanner() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        Bundle admobExtras = new Bundle();
        admobExtras.putString("zone_id", "YOUR_ZONE_ID");

        if (consentInformation.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            admobExtras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, admobExtras)
                .build();

        Boolean ads = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE).getBoolean("isAdStatus", true);

        if(Boolean.valueOf(ads) == true) {
            mAdView.loadAd( adRequest );
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }

    // MENU FUNCTIONS

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.menu_marketplace, menu );
        inflater.inflate( R.menu.menu_alert, menu );

        final Bundle extras = getIntent().getExtras();

        final MenuItem alertItem = menu.findItem(R.id.alert);
        final MenuItem alertFilledItem = menu.findItem(R.id.alertfilled);

        SharedPreferences prefs = getSharedPreferences(
                extras.getString("name").replaceAll("[|?*<:>+\\[\\]/'.]", "_"), MODE_PRIVATE);
        alert_stat = prefs.getBoolean("alert_stat", true);

        if (alert_stat == false) {
            alertItem.setVisible(false);
            alertFilledItem.setVisible(true);
        } else {
            alertItem.setVisible(true);
            alertFilledItem.setVisible(false);
        }

        // The plain alert item uses an action view, so its taps come to this listener and not to
        // onOptionsItemSelected; the filled item's taps arrive there under R.id.alertfilled.
        alertItem.getActionView().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String item_title = extras.getString("name");
                final String replaceedTitle = item_title.replaceAll("[|?*<:>+\\[\\]/'.]", "_");
                SharedPreferences prefs = getSharedPreferences(replaceedTitle, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is read fresh at each click, so the toggle follows the stored state
                // rather than the state when the menu was built.
                alert_stat = prefs.getBoolean("alert_stat", true);

                // The tag pattern also turns spaces and parentheses into underscores, so it can
                // differ from the preference-file name. For example, "Dunk Low (Black)" uses file
                // "Dunk Low (Black)" and tag "Dunk_Low__Black_".
                String alertTag = item_title.replaceAll("[|?*<:>+\\[\\]/'. ()]", "_");

                if (alert_stat) {

                    alertFilledItem.setVisible(true);
                    alertItem.setVisible(false);

                    // Following sets the item's tag to "TRUE" on the OneSignal user and stores
                    // false so that the filled icon shows next time; unfollowing deletes the tag
                    // and stores true.
                    OneSignal.sendTag(alertTag, "TRUE");
                    Log.d(alertTag, "onOptionsItemSelected: ");

                    editor.putBoolean("alert_stat", false); // MARK ALERT ON FOR TAG
                    editor.commit();

                    final AlertDialog.Builder builder = new AlertDialog.Builder( item_details.this, R.style.LinkDialogTheme );
                    builder.setTitle( "ALERTS" );
                    builder.setCancelable( true );
                    builder.setMessage( "You will now receive alerts and updates for this specific item.\n\n" +
                            "\u00B7 Release reminders.\n" +
                            "\u00B7 Restock alerts.\n" +
                            "\u00B7 Updated information.\n" +
                            "\u00B7 New links.\n" +
                            "\n+ MORE");
                    builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    } );
                    builder.show();

                } else {
                    alertItem.setVisible(true);
                    alertFilledItem.setVisible(false);

                    editor.putBoolean("alert_stat", true); // MARK ALERT OFF FOR TAG
                    editor.commit();

                    OneSignal.deleteTag(alertTag);

                    Snackbar snackbar = Snackbar.make(detail_co, "Unfollowed", Snackbar.LENGTH_LONG);
                    snackbar.show();

                }

            }
        } );

        return true;
    }

    /**
     * Runs each time the menu is about to be shown. Search and marketplace are hidden, and the
     * alert item is only kept for items whose category equals "Sneakers", with the icon following
     * the stored alert state. The "category" extra must be non-null for the equals call.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final Intent i = getIntent();
        final Bundle extras = i.getExtras();
        final String name = extras.getString( "name" );
        final String category =  extras.getString( "category" );

        final MenuItem buy = menu.findItem(R.id.marketplace);
        final MenuItem alertItem = menu.findItem(R.id.alert);
        final MenuItem search =  menu.findItem( R.id.search );

        search.setVisible( false );

        final SharedPreferences prefs = getSharedPreferences(
                name.replaceAll("[|?*<:>+\\[\\]/'.]", "_"), MODE_PRIVATE);
        alert_stat = prefs.getBoolean("alert_stat", true);

        if (!category.equals("Sneakers")) {
            alertItem.setVisible(false);
        } else {

            if (alert_stat == false) {
                alertItem.setIcon(R.mipmap.ic_notifications_white_24dp);
            } else {
                alertItem.setIcon(R.mipmap.ic_notifications_none_white_24dp);
            }

        }

        buy.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent i = getIntent();
        final Bundle extras = i.getExtras();

        // menu is the field set in onCreateOptionsMenu, which runs before any item can be
        // selected.
        final MenuItem alertItem = menu.findItem(R.id.alert);
        final MenuItem alertFilledItem = menu.findItem(R.id.alertfilled);

        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                return true;
            // The filled item is visible only while following, so this branch only unfollows: it
            // stores true, deletes the tag and shows the plain item again.
            case R.id.alertfilled: {

                String item_title = extras.getString("name");
                final String replaceedTitle = item_title.replaceAll("[|?*<:>+\\[\\]/'.]", "_");
                SharedPreferences prefs = getSharedPreferences(replaceedTitle, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                alert_stat = prefs.getBoolean("alert_stat", true);

                String alertTag = item_title.replaceAll("[|?*<:>+\\[\\]/'. ()]", "_");

                alertItem.setVisible(true);
                alertFilledItem.setVisible(false);

                editor.putBoolean("alert_stat", true); // MARK ALERT OFF FOR TAG
                editor.commit();
                OneSignal.deleteTag(alertTag);

                Snackbar snackbar = Snackbar.make(detail_co, "Unfollowed", Snackbar.LENGTH_LONG);
                snackbar.show();
                return true;
            }
            case  R.id.chat: {
                comment();
                return true;
            }
            default:
                return super.onOptionsItemSelected( item );
        }

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // Each slide's bundle carries its image URL under "url", put there in
        // GetImages.onPostExecute.
        Bundle bundle = slider.getBundle();
        zoom_url = bundle.getString("url");
        zoom();

    }

    /**
     * Used when opening Monotote.
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Applied when leaving by back, unless the MainActivity route below is taken.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {

        Intent i = getIntent();
        Bundle extras = i.getExtras();

        // The presence of the "ad_on" key is what counts, not its value. MainActivity is started
        // first, then this screen finishes with no custom exit transition.
        if(extras != null && extras.containsKey("ad_on")) {
            startActivity(new Intent(this, MainActivity.class));
            super.onBackPressed();
            return;
        }

        super.onBackPressed();
        overridePendingTransitionExit();

    }

    /**
     * Opens premiumChat with the raw item name, not the sanitized one, as its topic.
     */
    public void comment() {
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        final String topic = extras.getString("name");
        Intent myIntent = new Intent( this, premiumChat.class);
        myIntent.putExtra("topic", topic);
        startActivity(myIntent);
    }

    /**
     * These three page-change callbacks only satisfy ViewPagerEx.OnPageChangeListener; slide
     * changes trigger nothing.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    // SHARE
    public void shareItem() {

        // Builds a plain-text share message from name, price and date, adding a style-code line
        // only when the "code" extra is present, and hands it to the system chooser.
        final Bundle extras = getIntent().getExtras();
        Intent shareIntent = new  Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String share_name = extras.getString( "name" );
        String share_price = extras.getString( "price" );
        String share_date = extras.getString( "date" );
        String share_code = extras.getString( "code" );
        //--------------------------------------------------IF STYLE CODE--------------------------------------------------
        if (share_code == null) {shareIntent.putExtra(Intent.EXTRA_TEXT, share_name +
                "\n\n" + "Price : " + share_price +
                "\n\n" + "Date : " + share_date +
                "\n\n" + "More Info : " + "https://share.example/item");
            startActivity(Intent.createChooser(shareIntent,"Share Item"));
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_name +
                    "\n\n" + "Price : " + share_price +
                    "\n\n" + "Style Code : " + share_code +
                    "\n\n" + "Date : " + share_date +
                    "\n\n" + "More Info : " + "https://share.example/item");
            startActivity(Intent.createChooser(shareIntent,"Share Item"));

        }

    }

    /**
     * Fetches the stockx product's market data as one string. doInBackground returns the body, or
     * null after any I/O failure. onPostExecute shows "$" plus the lowest ask, e.g. "180" becomes
     * "$180", and shows "--" for an ask of 0 or a null result.
     */
    private class GetStockx extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;

            try {

                // Reads the identifier from the intent on the background thread; the currency is
                // fixed to USD by the query string.
                URL url = new URL("https://stockx.com/api/products/" + getIntent().getExtras().getString("stockx") + "?includes=market&currency=USD");
                conn = (HttpURLConnection) url.openConnection();

                conn.connect();

                InputStream stream = conn.getInputStream();

                reader = new BufferedReader( new InputStreamReader( stream) );
                StringBuffer buffer = new StringBuffer();

                String line = "";
                // readLine drops line endings, so "\n" is re-added to keep the body line-for-line.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TextView stockx_text = findViewById( R.id.stockx_text );

            if (result != null) {

                String lowestAsk;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject product = jsonObject.getJSONObject("Product");
                    JSONObject market = product.getJSONObject("market");
                    lowestAsk = market.getString("lowestAsk");

                    // Integer.valueOf throws on a value that is not a whole number; the catch
                    // below then logs and the label keeps its layout text.
                    if(Integer.valueOf(lowestAsk) != 0) {
                        stockx_text.setText("$" + lowestAsk);
                    } else {
                        stockx_text.setText("--");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                stockx_text.setText("--");
            }
        }

    }

    /**
     * Collects the lowest price of each product variant into the shared list in the background,
     * then shows the smallest one in whole dollars, or "--" when nothing was collected.
     */
    private class GetGoat extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... address) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String url = "https://www.goat.com/web-api/v1/product_variants?countryCode=UK&productTemplateId=" + getIntent().getExtras().getString("goat");
            // A null response skips parsing, leaving the list empty so that onPostExecute shows
            // "--".
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    // Getting JSON Array node
                    JSONArray variants = new JSONArray(jsonStr);

                    // Amounts are in cents; if a later variant fails to parse, those added before
                    // the error stay in the list.
                    for (int count = 0; count < variants.length(); count++) {

                        JSONObject jsonObject = variants.getJSONObject(count);

                        JSONObject lowestPriceCents = jsonObject.getJSONObject("lowestPriceCents");

                        Integer amount = lowestPriceCents.getInt("amount");

                        list.add(amount);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);
            TextView goat_text = findViewById( R.id.goat_text );
            if (list.size() != 0) {
                // Integer division happens before concatenation and drops the cents: amounts 15999
                // and 12050 give a minimum of 12050 and the text "$120".
                goat_text.setText("$" + Collections.min(list).intValue() / 100);
            } else {
                goat_text.setText("--");
            }
        }
    }

    /**
     * Only reads intent extras and fills HashMapForURL in the background; the images themselves
     * are loaded by the slider views once onPostExecute adds them.
     */
    private class GetImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            Bundle extras = getIntent().getExtras();
            String image10 = extras.getString("image10");
            String image9 = extras.getString("image9");
            String image8 = extras.getString("image8");
            String image7 = extras.getString("image7");
            String image6 = extras.getString("image6");
            String image5 = extras.getString("image5");
            String image4 = extras.getString("image4");
            String image3 = extras.getString("image3");
            String image2 = extras.getString("image2");
            String image1 = extras.getString("image1");
            String image_main = extras.getString("image");

            HashMapForURL = new HashMap<>();

            // image1 to image10 are considered only when the "image1" key exists, even with a null
            // value; each non-null one gets its letter.
            if ( extras.containsKey("image1")) {

                if (image1 != null) {HashMapForURL.put( "B", image1 );}
                if (image2 != null) {HashMapForURL.put( "C", image2 );}
                if (image3 != null) {HashMapForURL.put( "D", image3 );}
                if (image4 != null) {HashMapForURL.put( "E", image4 );}
                if (image5 != null) {HashMapForURL.put( "F", image5 );}
                if (image6 != null) {HashMapForURL.put( "G", image6 );}
                if (image7 != null) {HashMapForURL.put( "H", image7 );}
                if (image8 != null) {HashMapForURL.put( "I", image8 );}
                if (image9 != null) {HashMapForURL.put( "J", image9);}
                if (image10 != null) {HashMapForURL.put( "K", image10);}

            }

            // The main image is stored under "A" on every run, even when the "image" extra is
            // null.
            HashMapForURL.put( "A", image_main );


            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            Bundle extras = getIntent().getExtras();

            sliderLayout = findViewById(R.id.slider);

            sliderLayout.stopAutoCycle();

            // One slide per map entry, in HashMap order. Each slide's bundle keeps its key and URL
            // so that onSliderClick can find the image to zoom.
            for(String name : HashMapForURL.keySet()) {

                DefaultSliderView textSliderView = new DefaultSliderView( item_details.this );
                textSliderView.image( HashMapForURL.get(name) )
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(item_details.this);
                textSliderView.bundle( new Bundle() );
                textSliderView.getBundle()
                        .putString("extra", name);
                textSliderView.getBundle()
                        .putString("url", HashMapForURL.get(name));
                sliderLayout.addSlider(textSliderView);

            }

            // If "image1" exists but is null, only the main image is meaningful, so auto-cycling
            // stays off and a transformer that does nothing replaces the page effect. Otherwise
            // the default transformer, the custom indicator and this page listener are attached.
            // With no "image1" key, neither branch runs.
            if (extras.containsKey("image1")) {
                if (extras.getString("image1") == null) {

                    sliderLayout.stopAutoCycle();
                    sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                        @Override
                        protected void onTransform(View view, float v) {
                        }
                    });

                } else {

                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
                    sliderLayout.setCustomAnimation(new DescriptionAnimation());

                    PagerIndicator pagerIndicator = findViewById(R.id.custom_indicator);
                    sliderLayout.setCustomIndicator(pagerIndicator);
                    sliderLayout.addOnPageChangeListener( item_details.this);

                }
            }
        }
    }
}
