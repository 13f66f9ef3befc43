/*
 * Shows a full-screen Nimbus interstitial in its own activity and closes itself when the ad ends
 * or fails. onCreate builds the same consent-bearing User as the banner code, then requests an
 * interstitial into ad_view. The listener chain finishes the activity after a fixed delay for
 * static ads, on the COMPLETED event, or on any error. backButton is shared between the ad
 * callbacks and onKeyDown: it is true until the first ad event arrives, and while it is true the
 * hardware back key is swallowed. Ad events also hide the progress bar and install the toolbar
 * with an Up button.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adsbynimbus.Nimbus;
import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class NimbusInterstitial extends AppCompatActivity {

    Context context = this;


    /**
     * Set true in onCreate before the ad request, and false by the first ad event.
     */
    Boolean backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad);

        final ProgressBar progbar =  findViewById(R.id.toolbarprogress);
        // The spinner stays up until the first ad event arrives.
        progbar.setVisibility(View.VISIBLE);

        Nimbus.initialize(this, "Droplist", "YOUR_NIMBUS_API_KEY");

        final NimbusAdManager ads = new NimbusAdManager();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultValue = "";
        String consentGDPR = prefs.getString("IABTCF_TCString", defaultValue);
        String consentCCPA = prefs.getString("IABConsent_ConsentString", defaultValue);

        final User user = new User();
        user.ext = new User.Extension();
        if (!consentGDPR.isEmpty()) {
            user.ext.consent = consentGDPR;
        } else {
            user.ext.consent = consentCCPA;
        }

        try {
            Boolean userConsentStatusForPurpose = Didomi.getInstance().getUserConsentStatusForPurpose("select_personalized_ads");
            if (userConsentStatusForPurpose != null) {
                if (userConsentStatusForPurpose) {
                    user.ext.did_consent = 1;
                } else {
                    user.ext.did_consent = 0;
                }
            }
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }

        NimbusAdManager.setUser( user );



        // Set before showAd, so the back key is blocked from the moment the request starts.
        backButton = true;

        ViewGroup adView = findViewById(R.id.ad_view);


        ads.showAd(NimbusRequest.forInterstitialAd("position"), adView, new NimbusAdManager.Listener() {
            @Override public void onAdResponse(NimbusResponse nimbusResponse) {
                // Check if the response is static
                if (nimbusResponse.type().equals("static")) {
                    // Static assets don't have an event to trigger a close,
                    // manually call finish after a set time.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 4000); // 4000 milliseconds delay
                }
            }

            @Override public void onAdRendered(final AdController controller) {
                // The per-ad listener can only be attached once a controller exists, which is why
                // it is added here rather than with the request.
                controller.listeners().add(new AdController.Listener() {
                    @Override public void onAdEvent(AdEvent event) {
                        // On COMPLETED the activity is finished and the controller destroyed, but
                        // the rest of this method still runs for the same event.
                        if (event == AdEvent.COMPLETED) {
                            // Close the Activity when ad completes
                            finish();
                            controller.destroy();
                        }

                        // These lines run on every ad event, not only the first, so the toolbar is
                        // set again each time.
                        progbar.setVisibility(View.GONE);
                        backButton = false;
                        Toolbar toolbar = findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);

                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    @Override public void onError(NimbusError error) {
                        // close the Activity on error
                        finish();
                    }
                });
            }

            // A failed request closes the activity right away, so the user never waits on an empty
            // screen.
            @Override public void onError(NimbusError error) {
                finish();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        switch ( keyCode )
        {
            // While backButton is true this does nothing. Every key, back included, returns false
            // without calling super.onKeyDown, so only the back key has any effect here.
            case KeyEvent.KEYCODE_BACK:
                // Back only works once the ad has shown its first event
                if (backButton == false) {
                    onBackPressed();
                }
                return false;

        }
        return false;
    }
}
