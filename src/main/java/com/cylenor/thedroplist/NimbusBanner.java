/*
 * Fills an activity's ad slot with a banner from either the Nimbus SDK or Google Mobile Ads.
 * showBanner copies stored consent strings and the Didomi personalised-ads choice into a Nimbus
 * User, then requests a 320x50 banner into the ad_view container. After each render it schedules a
 * refresh that destroys the current controller and, unless the activity is destroyed, calls
 * showBanner again. showGoogle builds an AdMob request with its own extras bundle, adds the npa
 * flag when the consent SDK reports non-personalized status, and loads it into the ad view. Both
 * methods are static and need the activity's layout to hold the view ids they look up.
 */
package com.cylenor.thedroplist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.adsbynimbus.Nimbus;
import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.openrtb.request.Format;
import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class NimbusBanner {
    Context mContext;

    public NimbusBanner(Context context) {
        mContext = context;
    }


    public static void showBanner(Activity activity) {
        // Runs on every call, including each timed refresh.
        Nimbus.initialize(activity, "Droplist", "YOUR_NIMBUS_API_KEY");

        NimbusAdManager ads = new NimbusAdManager();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String defaultValue = "";
        // These are the standard IAB consent keys that consent tools write to default shared
        // preferences; an absent key yields the empty default.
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
            // A null answer leaves did_consent unset. If Didomi is not ready yet, the exception is
            // caught and the request goes ahead without it.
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
        // setUser is static, so this user applies to Nimbus requests made after this point, not
        // only to this banner.
        NimbusAdManager.setUser( user );

        final ViewGroup adView = activity.findViewById(R.id.ad_view);

        ads.showAd(NimbusRequest.forBannerAd("banner", Format.BANNER_320_50, 1), adView, new NimbusAdManager.Listener() {
            @Override
            public void onAdResponse(NimbusResponse nimbusResponse) { }
            @Override
            public void onAdRendered(final AdController controller) {
                // The container is shown only once an ad has rendered, and hidden again on error.
                adView.setVisibility(View.VISIBLE);

                    // Refresh the banner after a delay
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            controller.destroy();

                            // The chain ends with the activity, so a closed screen is not kept
                            // alive and reloaded.
                            if (!activity.isDestroyed()) {
                                showBanner(activity);
                            }

                        }
                    }, 28000);

            }
            @Override public void onError(NimbusError error) {
                // An error also ends the refresh chain, because no further refresh is scheduled.
                adView.setVisibility(View.GONE);
            }
        });

    }

    public static void showGoogle(Activity activity){

        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

        Bundle extras = new Bundle();

        extras.putString("zone_id","YOUR_ZONE_ID");


        // "npa" set to "1" asks AdMob for non-personalized ads.
        if (consentInformation.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");
        }

        // Build ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        SharedPreferences prefs = activity.getSharedPreferences("PREFERENCE_AD",
                Context.MODE_PRIVATE);
        Boolean isAdEnable = prefs.getBoolean("isAdStatus", true);

        // Load the banner ad
        AdView mAdView = activity.findViewById(R.id.ad);

        // The view is made visible before the load, so its space is taken even if the load fails.
        mAdView.setVisibility(View.VISIBLE);

        mAdView.loadAd(adRequest);
    }
}
