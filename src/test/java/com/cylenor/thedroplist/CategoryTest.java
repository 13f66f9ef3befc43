/*
 * Drives streetwear_json, the category list screen, under Robolectric. Each test opens it with a
 * "title" extra and waits for the list adapter to be set. It then reads rows, taps them and checks
 * the intents they start. The title decides the adapter, the toolbar text and which menu items
 * show, and the "cv" currency preference decides the price text. Filter dialogs and search restart
 * the screen with a "filter" extra. Ads are checked through the ad_view banner and the
 * PREFERENCE_AD preferences.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The category list streetwear_json and its adapters. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends ServerTest {

    static Intent category(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), streetwear_json.class).putExtra("title", title);
    }

    static streetwear_json open(Intent intent) throws InterruptedException {
        // setup() runs create through resume, and the adapter is set only after the feed has
        // loaded, so the test waits for it before reading any rows.
        streetwear_json list = Robolectric.buildActivity(streetwear_json.class, intent).setup().get();
        ListView view = list.findViewById(R.id.list);
        waitUntil(() -> view.getAdapter() != null);
        return list;
    }

    static View row(Activity list, int position) {
        ListView view = list.findViewById(R.id.list);
        // Builds a fresh view for the row at this position with no recycled view, so a row can be
        // read without laying out the list.
        return view.getAdapter().getView(position, null, view);
    }

    /** Taps a row as the user does; returns the last activity it starts. */
    static Intent tap(Activity list, int position) {
        row(list, position).performClick();
        // Runs one second of main-looper time, so work posted by the click happens before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(list).getNextStartedActivity();
    }

    /** The item_details intent of a row of the category with this title. */
    static Intent details(String title, int position) throws InterruptedException {
        return tap(open(category(title)), position);
    }

    /**
     * Selects the menu item, then clicks entry choice of the dialog it opens, passing choice as
     * both the position and the id.
     */
    static AlertDialog pick(Activity list, int menuItem, int choice) {
        list.onOptionsItemSelected(new RoboMenuItem(menuItem));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        return dialog;
    }

    @Test
    public void sneakerListShowsTheFeedAndATapOpensItemDetails() throws Exception {
        // SNEAKERS_UPDATE shows "Sneakers" in the toolbar, and the "alerts" extra appears in
        // R.id.alerts.
        streetwear_json list = open(category("SNEAKERS_UPDATE").putExtra("alerts", "Follow an item"));
        assertEquals("Sneakers", text(list.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("Follow an item", text(list.getWindow().getDecorView(), R.id.alerts));
        assertTrue(((ListView) list.findViewById(R.id.list)).getAdapter() instanceof ListViewAdapterSneakers);
        assertEquals(3, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        // Row 0 is a raffle: it has a date in the price slot and the dice shown. Row 1 is
        // featured: it has no price layout and no dice.
        View raffle = row(list, 0);
        assertEquals("Air Jordan 1 Retro High OG Chicago", text(raffle, R.id.name));
        assertEquals("SAT 12 OCT", text(raffle, R.id.price));
        assertEquals(View.VISIBLE, raffle.findViewById(R.id.raffleDice).getVisibility());
        assertEquals(View.GONE, raffle.findViewById(R.id.featured).getVisibility());
        View featured = row(list, 1);
        assertEquals("FEATURED", text(featured, R.id.featured));
        assertEquals(View.GONE, featured.findViewById(R.id.price_layout).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.raffleDice).getVisibility());

        // The details intent carries the name, the price, the category without its _UPDATE suffix,
        // the raffle count, the "goat" extra and the colours as JSON array text.
        Intent details = tap(list, 0);
        assertEquals(item_details.class.getName(), details.getComponent().getClassName());
        assertEquals("Air Jordan 1 Retro High OG Chicago", details.getStringExtra("name"));
        assertEquals("£160", details.getStringExtra("price"));
        assertEquals("SNEAKERS", details.getStringExtra("titles"));
        assertEquals("20", details.getStringExtra("raffle"));
        assertEquals("air-jordan-1-retro-high-og-chicago", details.getStringExtra("goat"));
        assertEquals("[\"White\",\"Varsity Red\",\"Black\"]", details.getStringExtra("colourlist"));
        // A tap starts exactly one activity: nothing is queued after item_details.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void priceFollowsTheChosenCurrency() throws Exception {
        // Each case is {stored "cv" value, expected price}. An empty value falls back to pounds,
        // the same as GBP.
        String[][] cases = {{"GBP", "£398"}, {"EU", "€440"}, {"USD", "$448"}, {"", "£398"}};
        for (String[] c : cases) {
            RuntimeEnvironment.getApplication().getSharedPreferences("currenyPref", Context.MODE_PRIVATE)
                    .edit().putString("cv", c[0]).commit();
            streetwear_json list = open(category("SUPREME"));
            // The currency code is the assertion message, so a failure names its case. The tapped
            // details carry the same formatted price as the row.
            assertEquals(c[0], c[1], text(row(list, 0), R.id.price));
            assertEquals(c[1], tap(list, 0).getStringExtra("price"));
        }
    }

    @Test
    public void titlePicksTheAdapterAndTheMenuItems() throws Exception {
        // Each case is: title, exact adapter class, whether search is visible, and whether the
        // marketplace filter is visible.
        Object[][] cases = {{"SNEAKERS_UPDATE", ListViewAdapterSneakers.class, true, true},
                {"TRENDING", ListViewAdapterTrending.class, false, false},
                {"SUPREME", ListViewAdapter.class, false, true}};
        for (Object[] c : cases) {
            streetwear_json list = open(category((String) c[0]));
            assertEquals(c[1], ((ListView) list.findViewById(R.id.list)).getAdapter().getClass());
            Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
            assertEquals((String) c[0], c[2], menu.findItem(R.id.search).isVisible());
            assertEquals((String) c[0], c[3], menu.findItem(R.id.marketplace).isVisible());
        }
        streetwear_json trending = open(category("TRENDING"));
        assertEquals("Trending", text(trending.getWindow().getDecorView(), R.id.toolbar_title));
        // Trending rows put a view count in the price slot, and a tap passes TRENDING as "titles".
        assertEquals("10 VIEWS TODAY", text(row(trending, 0), R.id.price));
        row(trending, 1).performClick();
        Intent details = shadowOf(trending).getNextStartedActivity();
        assertEquals("Palace Tri-Ferg Tee", details.getStringExtra("name"));
        assertEquals("TRENDING", details.getStringExtra("titles"));
    }

    @Test
    public void clothingFilterReloadsTheListWithThatType() throws Exception {
        streetwear_json list = open(category("SUPREME"));
        // For SUPREME the dialog lists 13 clothing types. Picking "Jackets" starts a new list with
        // filter "jacket" and finishes this one, so the filtered screen takes its place.
        AlertDialog dialog = pick(list, R.id.marketplace, 1);
        assertEquals(13, dialog.getListView().getAdapter().getCount());
        assertEquals("Jackets", dialog.getListView().getAdapter().getItem(1));
        Intent filtered = shadowOf(list).getNextStartedActivity();
        assertEquals("jacket", filtered.getStringExtra("filter"));
        assertTrue(list.isFinishing());

        // Opening the started intent shows only the matching item.
        streetwear_json jackets = open(filtered);
        assertEquals(1, ((ListView) jackets.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Supreme GORE-TEX Shell Jacket", text(row(jackets, 0), R.id.name));
    }

    @Test
    public void brandFilterAndSearchReloadTheSneakersFiltered() throws Exception {
        streetwear_json list = open(category("SNEAKERS_UPDATE"));
        // For sneakers the same menu item lists brands instead, and entry 1 is Nike.
        AlertDialog dialog = pick(list, R.id.marketplace, 1);
        assertEquals("Nike", dialog.getListView().getAdapter().getItem(1));
        streetwear_json nike = open(shadowOf(list).getNextStartedActivity());
        assertEquals(1, ((ListView) nike.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Nike Dunk Low Panda", text(row(nike, 0), R.id.name));

        nike.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_edit)).setText("ZEBRA");
        search.findViewById(R.id.search).performClick();
        Intent searched = shadowOf(nike).getNextStartedActivity();
        assertEquals("zebra", searched.getStringExtra("filter"));
        streetwear_json zebra = open(searched);
        assertEquals(1, ((ListView) zebra.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Yeezy Boost 350 V2 Zebra", text(row(zebra, 0), R.id.name));
    }

    @Test
    public void bannerShowsOnlyWhenAdsAreOn() throws Exception {
        // Ads are on when nothing is stored: the banner turns visible with one child once an ad
        // renders.
        View banner = open(category("SUPREME")).findViewById(R.id.ad_view);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(1, ((android.view.ViewGroup) banner).getChildCount());

        // isAdStatus set to false turns ads off: the next screen keeps the banner hidden and
        // empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE)
                .edit().putBoolean("isAdStatus", false).commit();
        android.view.ViewGroup none = open(category("SUPREME")).findViewById(R.id.ad_view);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void adOnFlagsOneInterstitialForTheNextTap() throws Exception {
        // An ad_on extra of "true" sets isInterstitial. The next tap starts NimbusInterstitial and
        // then item_details, in that order; a later tap starts only item_details, so the flag is
        // used once.
        streetwear_json list = open(category("SNEAKERS_UPDATE").putExtra("ad_on", "true"));
        assertTrue(list.getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE).getBoolean("isInterstitial", false));
        assertEquals(NimbusInterstitial.class.getName(), tap(list, 2).getComponent().getClassName());
        assertEquals("Nike Dunk Low Panda", shadowOf(list).getNextStartedActivity().getStringExtra("name"));

        assertEquals(item_details.class.getName(), tap(list, 0).getComponent().getClassName());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
