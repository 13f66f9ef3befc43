/*
 * Checks the ad code under Robolectric: the Nimbus banner on the category screen, the Nimbus
 * interstitial screen, the AdMob banner and the poll adapter. Tests move time forward on the
 * main-looper clock with idle(seconds) and switch the connection with network() and wifi(). They
 * read the consent sent with each ad request from the last "Nimbus" log line through lastUser().
 * ShadowAdView replaces Google's ad loading so the AdRequest the app builds can be inspected.
 * Consent comes from stored preference strings and from Didomi choices made while a screen is
 * open.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.adsbynimbus.NimbusAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.didomi.sdk.Didomi;

/** Nimbus banners and interstitials with the consent they carry, and the AdMob banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.ShadowAdView.class)
public class AdsTest extends ServerTest {
    /**
     * VIDEO_MS in whole seconds, used as the wait for a video ad to finish; integer division drops
     * the remainder, so 4500 ms would give 4.
     */
    static final long VIDEO_SECONDS = NimbusAdManager.VIDEO_MS / 1000;

    /** Keeps the request the app loads into an AdView, in place of Google's ad loading. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class ShadowAdView extends ShadowViewGroup {
        /**
         * Static, so it keeps the last request across screens; tests read it straight after
         * showGoogle.
         */
        static AdRequest loaded;

        @Implementation
        public void loadAd(AdRequest request) {
            loaded = request;
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper's clock forward by this many seconds and runs every task that falls
     * due in that span, such as banner refreshes and interstitial timers.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // What the last Nimbus ad request sent as its user.
    static String lastUser() {
        // Needs at least one "Nimbus" log line. It takes the text after the first ": ", so a
        // message ending in ": consent=A, did_consent=1" gives "consent=A, did_consent=1".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Nimbus");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.indexOf(": ") + 2);
    }

    /**
     * Passing null makes the device look offline, which is how these tests make ad requests fail.
     */
    static void network(NetworkInfo network) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * A connected Wi-Fi network; the interstitial tests use it to get a video ad.
     */
    static void wifi() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static ActivityController<streetwear_json> categoryScreen() {
        // setup() takes the screen from create to resume, so the first banner request has already
        // gone out when this returns.
        Intent row = new Intent(app(), streetwear_json.class).putExtra("title", "SUPREME").putExtra("alerts", "");
        return Robolectric.buildActivity(streetwear_json.class, row).setup();
    }

    static streetwear_json category() {
        return categoryScreen().get();
    }

    /**
     * setup() takes the interstitial to resume, so its ad request and timers are already running.
     */
    static NimbusInterstitial interstitial() {
        return Robolectric.buildActivity(NimbusInterstitial.class, new Intent(app(), NimbusInterstitial.class)).setup().get();
    }

    /**
     * Sends a back key-down through onKeyDown, the same way a device key press arrives.
     */
    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void categoryBannerCarriesTheStoredConsentAndShowsOnceRendered() {
        // IABTCF_TCString is the IAB TCF v2 consent key. commit() writes at once, so the value is
        // stored before the screen asks for its first banner.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("IABTCF_TCString", "CPtcf2").commit();
        ViewGroup banner = category().findViewById(R.id.ad_view);

        // The banner becomes visible only once an ad has rendered into it as its first child.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // did_consent is null because no Didomi choice has been made yet.
        assertEquals("consent=CPtcf2, did_consent=null", lastUser());
    }

    @Test
    public void eachRefreshCarriesTheConsentChoiceOfItsTime() {
        // Only the older consent key is stored: the request falls back to it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("IABConsent_ConsentString", "BOtcf1").commit();
        ViewGroup banner = category().findViewById(R.id.ad_view);
        View first = banner.getChildAt(0);
        assertEquals("consent=BOtcf1, did_consent=null", lastUser());
        // An interstitial sends its own request, and it carries the same stored consent.
        interstitial();
        assertEquals("consent=BOtcf1, did_consent=null", lastUser());

        Didomi.getInstance().setUserAgreeToAll();
        // The refresh interval is 28 seconds. After 27 seconds the first ad view is still shown;
        // one second later it is replaced by exactly one new child, and that request carries
        // did_consent=1.
        idle(27);
        assertEquals(first, banner.getChildAt(0));
        idle(1);
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));
        assertEquals("consent=BOtcf1, did_consent=1", lastUser());

        // The new choice applies from the next refresh: it sends did_consent=0, and the ad renders
        // as non-personalised.
        Didomi.getInstance().setUserDisagreeToAll();
        idle(28);
        assertEquals("consent=BOtcf1, did_consent=0", lastUser());
        assertEquals("Ad (non-personalised)", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void bannerHidesWhenARefreshCannotBeServed() {
        ViewGroup banner = category().findViewById(R.id.ad_view);
        // Once offline, the next refresh fails: the banner is hidden and emptied. The log count
        // then stays the same over 60 more seconds, which shows that no further refreshes are
        // scheduled after a failure.
        network(null);
        idle(28);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        int requests = ShadowLog.getLogsForTag("Nimbus").size();
        idle(60);
        assertEquals(requests, ShadowLog.getLogsForTag("Nimbus").size());
    }

    @Test
    public void closingTheScreenEndsTheBannerRefreshes() {
        // Pausing, stopping and destroying the screen must cancel the pending refresh, so no new
        // "Nimbus" log lines appear afterwards.
        categoryScreen().pause().stop().destroy();
        int requests = ShadowLog.getLogsForTag("Nimbus").size();
        idle(60);
        assertEquals(requests, ShadowLog.getLogsForTag("Nimbus").size());
    }

    @Test
    public void googleBannerLoadsARequestWithItsOwnExtrasAndNpaWhenNonPersonalised() {
        streetwear_json screen = category();
        // showGoogle is called directly and must show the R.id.ad view.
        NimbusBanner.showGoogle(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad).getVisibility());
        // The AdMob extras carry zone_id but neither title nor npa while consent is personalised.
        Bundle extras = ShadowAdView.loaded.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("YOUR_ZONE_ID", extras.getString("zone_id"));
        assertNull(extras.getString("title"));
        assertNull(extras.getString("npa"));

        // A NON_PERSONALIZED consent_status in the mobileads_consent preferences makes the next
        // request carry npa=1.
        app().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE).edit().putString("consent_status", "NON_PERSONALIZED").commit();
        NimbusBanner.showGoogle(screen);
        assertEquals("1", ShadowAdView.loaded.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void interstitialBlocksBackUntilTheFirstAdEventThenGoesBack() {
        // Only create() has run, so the first ad event is still queued. Back is ignored while the
        // progress bar shows; idling delivers the event, hides the bar and lets back finish the
        // screen.
        NimbusInterstitial screen = Robolectric.buildActivity(NimbusInterstitial.class, new Intent(app(), NimbusInterstitial.class)).create().get();
        back(screen);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbarprogress).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.toolbarprogress).getVisibility());
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialClosesAfterAStaticAdsDelay() {
        NimbusInterstitial screen = interstitial();
        // A static ad closes the screen after four seconds: it is still open at 3 and finishing at
        // 4.
        idle(3);
        assertFalse(screen.isFinishing());
        idle(1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialClosesWhenAVideoAdCompletes() {
        // On Wi-Fi the interstitial plays a video. It finishes exactly when VIDEO_SECONDS have
        // passed, and ad_view is left with no children.
        wifi();
        NimbusInterstitial screen = interstitial();
        idle(VIDEO_SECONDS - 1);
        assertFalse(screen.isFinishing());
        idle(1);
        assertTrue(screen.isFinishing());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ad_view)).getChildCount());
    }

    @Test
    public void interstitialClosesOnAnyError() {
        // Two failure points: with no network before the request, the screen finishes at once; if
        // the network is lost while a video plays, it finishes by the time the video would have
        // ended.
        network(null);
        assertTrue(interstitial().isFinishing());

        wifi();
        NimbusInterstitial playing = interstitial();
        network(null);
        idle(VIDEO_SECONDS);
        assertTrue(playing.isFinishing());
    }

    @Test
    public void pollAdapterShowsItsStringsAsRows() {
        ListView list = new ListView(app());
        // ListViewPoll takes a row layout and a list of strings, and shows each string in that
        // row's R.id.text view.
        list.setAdapter(new ListViewPoll(app(), R.layout.list_sale_item, new ArrayList<>(Arrays.asList("Yes", "No"))));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("No", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText().toString());
    }
}
