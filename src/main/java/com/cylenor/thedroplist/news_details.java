/*
 * Shows one news item entirely from intent extras: title, description, optional subtitle, an
 * action button and an image slider. onCreate fills the text views, loads an AdMob banner unless
 * ads are turned off, and chooses the button's target from the form of the "button" extra. It then
 * starts GetImages, which collects the "image" and "image1" to "image10" extras into HashMapForURL
 * and builds one slide per entry. Tapping a slide stores its URL in zoom_url and opens zoom, a
 * dialog that shows the image in a PhotoView. The chat menu item opens premiumChat with the title
 * as the topic.
 */
package com.cylenor.thedroplist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class news_details extends AppCompatActivity
        implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Maps slide keys "A" to "K" to image URLs. It is filled in GetImages.doInBackground and read
     * in its onPostExecute.
     */
    HashMap<String, String> HashMapForURL;

    /**
     * Null until GetImages.onPostExecute looks it up, which is why onStop checks it.
     */
    SliderLayout sliderLayout;

    int adCount;

    //String
    String zoom_url;

    /**
     * Set in onCreate to the opposite of the ad preference.
     */
    Boolean premium_menu;

    //Menu
    Menu menu;

    //Ad
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_layout);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Ad
        mAdView = findViewById(R.id.ad);
        AdRequest.Builder builder = new AdRequest.Builder();

        Bundle adextra = new Bundle();
        adextra.putString("zone_id", "YOUR_ZONE_ID");


        SharedPreferences settings = getSharedPreferences("PREFERENCE_AD", MODE_PRIVATE);
        // A missing isAdStatus preference reads as true, so ads load by default.
        Boolean ads_status = (settings.getBoolean("isAdStatus", true));

        //Load Ad
        if (ads_status) {
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
            this.premium_menu = false;
        } else {
            mAdView.setVisibility(View.GONE);
            this.premium_menu =true;
        }


        TextView textview = findViewById(R.id.toolbar_title);
        TextView desc_textview = findViewById(R.id.desc);
        TextView subtitle_textview= findViewById(R.id.subtitle);
        Button discord_button = findViewById(R.id.button);


        Bundle extras = getIntent().getExtras();

        String title = extras.getString("title");
        String desc = extras.getString("desc");
        String button = extras.getString("button");
        String subtitle= extras.getString("subtitle");
        String button_text = extras.getString("button_text");
        PagerIndicator pi = findViewById(R.id.custom_indicator);

        textview.setText(title); //Title
        // Turns literal backslash-n sequences in the description extra into real line breaks.
        desc_textview.setText(desc.replace("\\n","\n")); //Desc

        // The subtitle is hidden when the extra is null or empty.
        if (subtitle!=null && !subtitle.isEmpty()) {
            subtitle_textview.setText(subtitle); //Subtitle
        }else{
            subtitle_textview.setVisibility(View.GONE);
        }

        if (button == null) {
            discord_button.setVisibility(View.GONE);
        } else {
            // The value is passed to link_json as its "link" extra, so that screen fetches its
            // JSON list from it.
            if (button.startsWith("https://s3")){
                discord_button.setText(button_text);
                discord_button.setOnClickListener(new View.OnClickListener() {
                    String button2;

                    // Each listener reads the URL from the intent again in an instance initializer
                    // when it is created, instead of capturing the local variable.
                    Bundle extras2 = getIntent().getExtras();

                    {
                        button2 = extras2.getString("button");
                    }

                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(news_details.this, link_json.class);
                        intent.putExtra("link", button2);

                        startActivity(intent);
                    }

                });
            }
            else if(!button.startsWith("https://s3") && button.startsWith("http")) {
                        discord_button.setText(button_text);
                        discord_button.setOnClickListener(new View.OnClickListener() {
                            String button2;

                            Bundle extras2 = getIntent().getExtras();

                            {
                                button2 = extras2.getString("button");
                            }

                            @Override
                            public void onClick(View view) {


                                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                        .addDefaultShareMenuItem()
                                        .setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
                                        .setShowTitle(true)
                                        .build();
                                customTabsIntent.launchUrl(news_details.this, Uri.parse(button2));

                            }

                        });
                    } else {
                        // A value without an http prefix is passed to streetwear_json as its
                        // "title" extra.
                        discord_button.setText(button_text);
                        discord_button.setOnClickListener(new View.OnClickListener() {
                            String button2;
                            Bundle extras2 = getIntent().getExtras();
                            {
                                button2 = extras2.getString("button");
                            }
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(news_details.this, streetwear_json.class);
                                intent.putExtra("title", button2);
                                startActivity(intent);
                            }

                        });
                    }
                }

                // Started only after the text views and the button are set up. The slider is built
                // when this task finishes.
                new GetImages().execute();

                findViewById(R.id.toolbar_title).setSelected(true);
            }

            /**
             * Builds the zoom dialog on each call, so zoom_url must already hold the tapped
             * slide's URL.
             */
            public void zoom() {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = view.findViewById(R.id.zoomImage);

                // Picasso loads into the PhotoView asynchronously, so the dialog may appear before
                // the image does.
                Picasso.with(this).load(zoom_url).into(photoView);

                Button button = view.findViewById(R.id.view_details);
                // The details button from the shared dialog layout is hidden, because this dialog
                // only shows the image.
                button.setVisibility(View.GONE);

                alert.setView(view);
                AlertDialog dialog = alert.create();
                dialog.show();
            }


            /**
             * These page-change callbacks do nothing. The listener is registered only when
             * "image1" is present and non-null.
             */
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public boolean onCreateOptionsMenu(Menu menu) {

                this.menu = menu;

                // Inflates comment_news, which holds the chat item handled below.
                getMenuInflater().inflate(R.menu.comment_news, menu);

                return true;
            }


            @Override
            public boolean onOptionsItemSelected(MenuItem item) {

                int id = item.getItemId();

                Bundle extras = getIntent().getExtras();
                // The title extra is read before the id checks; only the chat branch uses it, as
                // the chat topic.
                String subsribe_text = extras.getString("title");

                if (id == android.R.id.home) {
                    // Up navigation behaves like a back press.
                    onBackPressed();
                    return true;
                }
                if (id == R.id.chat) {

                    Intent intent = new Intent(this, premiumChat.class);
                    intent.putExtra("topic", subsribe_text);
                    startActivity(intent); // Premium
                    return true;

                }
                // Other ids go to the superclass.
                return super.onOptionsItemSelected(item);
            }

            @Override
            protected void onStop() {
                // The slider is found once the images have loaded
                if (sliderLayout != null) {
                    sliderLayout.stopAutoCycle();
                }
                super.onStop();
            }

            /**
             * Each slide's bundle carries its URL under "url", which is set in
             * GetImages.onPostExecute.
             */
            @Override
            public void onSliderClick(BaseSliderView slider) {


                zoom_url = slider.getBundle().getString("url");
                zoom();
            }


            /**
             * doInBackground only gathers the URLs from extras; onPostExecute builds the slides on
             * the UI thread and chooses the slider's paging style.
             */
            private class GetImages extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {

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
                    String image = extras.getString("image");

                    HashMapForURL = new HashMap<String, String>();
                    // "image1" to "image10" are read only when the key "image1" exists, even if
                    // its value is null. Null values get no slide, so keys are skipped rather than
                    // shifted.
                    if (extras.containsKey("image1")) {
                        if (image1 != null) {
                            HashMapForURL.put("B", image1);
                        }
                        if (image2 != null) {
                            HashMapForURL.put("C", image2);
                        }
                        if (image3 != null) {
                            HashMapForURL.put("D", image3);
                        }
                        if (image4 != null) {
                            HashMapForURL.put("E", image4);
                        }
                        if (image5 != null) {
                            HashMapForURL.put("F", image5);
                        }
                        if (image6 != null) {
                            HashMapForURL.put("G", image6);
                        }
                        if (image7 != null) {
                            HashMapForURL.put("H", image7);
                        }
                        if (image8 != null) {
                            HashMapForURL.put("I", image8);
                        }
                        if (image9 != null) {
                            HashMapForURL.put("J", image9);
                        }
                        if (image10 != null) {
                            HashMapForURL.put("K", image10);
                        }
                    }
                    // "A" is always put, even when the "image" extra is absent, so the map has at
                    // least one entry.
                    HashMapForURL.put("A", image);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {


                    Bundle extras = getIntent().getExtras();
                    sliderLayout = findViewById(R.id.slider);

                    // Auto-cycling is stopped before the slides are added, so pages change only on
                    // swipes.
                    sliderLayout.stopAutoCycle();

                    // HashMap gives no defined iteration order, so slide order follows the map
                    // rather than the letters A to K.
                    for (String name : HashMapForURL.keySet()) {

                        DefaultSliderView defaultSliderView = new DefaultSliderView(news_details.this);

                        // An empty URL still adds a slide, but without an image or a click
                        // listener.
                        if (!HashMapForURL.get(name).isEmpty()) {

                            defaultSliderView
                                    .image(HashMapForURL.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                                    .setOnSliderClickListener(news_details.this);
                        }

                        // Every slide gets a bundle with its key under "extra" and its URL under
                        // "url"; onSliderClick reads the URL back.
                        defaultSliderView.bundle(new Bundle());
                        defaultSliderView.getBundle().putString("extra", name);
                        defaultSliderView.getBundle().putString("url", HashMapForURL.get(name));
                        sliderLayout.addSlider(defaultSliderView);


                    }
                    // The paging style is chosen only when the key "image1" exists; otherwise the
                    // slider keeps its defaults.
                    if (extras.containsKey("image1")) {
                        String image1 = extras.getString("image1");

                        // With "image1" null, auto-cycling stays off and a transformer that
                        // changes nothing is installed.
                        if (image1 == null) {

                            sliderLayout.stopAutoCycle();
                            sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                                @Override
                                protected void onTransform(View view, float v) {
                                }
                            });
                        } else {

                            // With "image1" present, paging uses the default transformer, the
                            // description animation and the custom indicator, and page changes are
                            // reported to this activity.
                            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

                            sliderLayout.setCustomAnimation(new DescriptionAnimation());
                            sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

                            //PageChange
                            sliderLayout.addOnPageChangeListener(news_details.this);
                        }

                    }
                }
            }
        }
