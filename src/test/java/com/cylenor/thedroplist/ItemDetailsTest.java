/*
 * Robolectric tests for item_details, each screen built from an intent that CategoryTest.details
 * or CategoryTest.tap makes for one row of a category list, so what a screen shows follows from
 * that row's extras and the feeds answered to the test. Market prices, slider images and vote
 * counts arrive after setup, so tests wait on the views before asserting. Votes are kept both in
 * Firestore documents and in per-item SharedPreferences. snackbar reads the newest snackbar from
 * detail_co after a second of main-looper time. The last test follows the catalog button into the
 * Monotote activity and calls its JavaScript bridge.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.daimajia.slider.library.SliderLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/** Item details (item_details), and the Monotote product wall it opens. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest extends ServerTest {
    /**
     * Name of row 0 of SNEAKERS_UPDATE, used as the expected title, the chat topic and the name of
     * that item's SharedPreferences file.
     */
    static final String AJ1 = "Air Jordan 1 Retro High OG Chicago";

    static Intent sneaker(int row) throws InterruptedException {
        // An intent for item_details carrying the extras of the given row.
        return CategoryTest.details("SNEAKERS_UPDATE", row);
    }

    static item_details show(Intent intent) {
        return Robolectric.buildActivity(item_details.class, intent).setup().get();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String snackbar(Activity a) {
        // A second of main-looper time lets the snackbar appear; the last child of detail_co is
        // then taken as the newest snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup co = a.findViewById(R.id.detail_co);
        View bar = co.getChildAt(co.getChildCount() - 1);
        return ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void detailsShowTheTappedItemAndItsMarketPrices() throws Exception {
        item_details item = show(sneaker(0));
        assertEquals(AJ1, text(item, R.id.toolbar_title));
        assertEquals("£160", text(item, R.id.price));
        assertEquals("Sneakers", text(item, R.id.category));
        assertEquals("SAT 12 OCT", text(item, R.id.release_date));
        assertEquals("555088-101", text(item, R.id.style_code));
        assertEquals("Image: Nike", text(item, R.id.cred));
        assertEquals("SHOP THE NIKE CATALOG", text(item, R.id.nike_text));
        assertEquals("RETAILERS", text(item, R.id.retailer));
        assertEquals("The 1985 colours return. Leather upper with red overlays.", text(item, R.id.desc));
        for (int id : new int[]{R.id.stocks_high, R.id.resell_mids, R.id.colour_view, R.id.raffle_view, R.id.desc, R.id.cred}) {
            assertEquals(View.VISIBLE, shown(item, id));
        }
        // Row 0 shows the high stock row and hides the low one.
        assertEquals(View.GONE, shown(item, R.id.stocks_lows));
        // Both market prices load after setup, so the test waits until both texts have their
        // values.
        waitUntil(() -> text(item, R.id.stockx_text).equals("$250") && text(item, R.id.goat_text).equals("$240"));
    }

    @Test
    public void missingFieldsHideTheirRows() throws Exception {
        item_details dunk = show(sneaker(2));
        assertEquals(View.VISIBLE, shown(dunk, R.id.stocks_lows));
        // Row 2 shows the low stock row and lacks the data behind each of these rows.
        for (int id : new int[]{R.id.stocks_high, R.id.resell_view, R.id.resell_layout, R.id.nike_view,
                R.id.colour_view, R.id.raffle_view, R.id.cred}) {
            assertEquals(View.GONE, shown(dunk, id));
        }
        // The tee gets a description and loses its date extra to exercise those two rows.
        Intent tee = CategoryTest.details("SUPREME", 1).putExtra("desc", "Cotton jersey, screen printed");
        tee.removeExtra("date");
        item_details item = show(tee);
        assertEquals(View.GONE, shown(item, R.id.stylecode_view));
        assertEquals(View.GONE, shown(item, R.id.date_view));
        assertEquals(View.VISIBLE, shown(item, R.id.desc_view));
        // With this description desc_view stays visible but the desc text is hidden; the short
        // "Soon" description hides desc_view entirely.
        assertEquals(View.GONE, shown(item, R.id.desc));
        assertEquals(View.GONE, shown(show(tee.putExtra("desc", "Soon")), R.id.desc_view));
    }

    @Test
    public void pricesShowDashesWhenTheMarketsHaveNone() throws Exception {
        // The answered product has a lowest ask of 0 and the goat slug matches nothing, and both
        // prices then show "--".
        server.answer("/air-jordan-1-retro-high-og-chicago", "{\"Product\": {\"market\": {\"lowestAsk\": 0}}}");
        item_details item = show(sneaker(0).putExtra("goat", "no-such-shoe"));
        waitUntil(() -> text(item, R.id.stockx_text).equals("--") && text(item, R.id.goat_text).equals("--"));
    }

    @Test
    public void coloursDialogAndImageZoom() throws Exception {
        item_details item = show(sneaker(0));
        item.findViewById(R.id.colour_code).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ListView list = colours.findViewById(R.id.listView1);
        // Three colours are listed, the second being "Varsity Red".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Varsity Red", list.getAdapter().getItem(1));
        colours.findViewById(R.id.close).performClick();
        assertFalse(colours.isShowing());

        SliderLayout slider = item.findViewById(R.id.slider);
        // Slider images load after setup; HashMapForURL then holds three image URLs.
        waitUntil(() -> slider.getCurrentSlider() != null);
        assertEquals(3, item.HashMapForURL.size());
        slider.getCurrentSlider().getView().performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.zoomImage) instanceof PhotoView);
        assertEquals(View.GONE, zoom.findViewById(R.id.view_details).getVisibility());
        // zoom_url holds the URL of the clicked slide, so it is one of the map's values.
        assertTrue(item.HashMapForURL.containsValue(item.zoom_url));
    }

    @Test
    public void shareTextHasTheStyleCodeOnlyWhenThereIsOne() throws Exception {
        String more = "\n\nMore Info : https://share.example/item";
        // Each case is category, row as a string and the expected shared text; only the first has
        // a style code line.
        String[][] cases = {{"SNEAKERS_UPDATE", "0", AJ1 + "\n\nPrice : £160\n\nStyle Code : 555088-101\n\nDate : SAT 12 OCT" + more},
                {"SUPREME", "1", "Supreme Motion Logo Tee\n\nPrice : £44\n\nDate : THU 10 OCT" + more}};
        for (String[] c : cases) {
            item_details item = show(CategoryTest.details(c[0], Integer.parseInt(c[1])));
            item.findViewById(R.id.share_item).performClick();
            Intent chooser = shadowOf(item).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The text is read from the SEND intent wrapped inside the chooser.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c[2], send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void votesAreStoredOncePerItemAndReadBack() throws Exception {
        Intent intent = sneaker(2);
        // Down is seeded at 3 in the item's Firestore document, merged so other fields are kept.
        FirebaseFirestore.getInstance().collection("SNEAKERS").document("Nike Dunk Low Panda")
                .set(Map.of("Down", 3), SetOptions.merge());
        item_details item = show(intent);
        ProgressBar bar = item.findViewById(R.id.votePB);
        assertEquals("0", text(item, R.id.up_score));
        assertEquals("3", text(item, R.id.down_score));

        item.findViewById(R.id.up_layout).performClick();
        assertEquals("Liked", snackbar(item));
        assertEquals("1", text(item, R.id.up_score));
        // Progress is Up over Up plus Down: 1 of 4 gives 25.
        assertEquals(25, bar.getProgress());

        item.findViewById(R.id.down_layout).performClick();
        // The up vote was recorded for this item, so the down vote is refused and Down stays 3.
        assertEquals("You Can Only Vote Once Per Item", snackbar(item));
        assertEquals("3", text(item, R.id.down_score));

        // The vote is remembered in a SharedPreferences file named after the item; clearing it
        // lets a second screen vote again.
        item.getSharedPreferences("Nike Dunk Low Panda", Context.MODE_PRIVATE).edit().clear().commit();
        show(intent).findViewById(R.id.up_layout).performClick();
        // The first screen follows the document too, so it shows the second screen's vote: 2 of 5
        // gives 40.
        assertEquals("2", text(item, R.id.up_score));
        assertEquals(40, bar.getProgress());

        // A closed screen no longer follows the votes
        item_details closed = Robolectric.buildActivity(item_details.class, intent).setup().pause().stop().destroy().get();
        FirebaseFirestore.getInstance().collection("SNEAKERS").document("Nike Dunk Low Panda")
                .set(Map.of("Up", 5), SetOptions.merge());
        // The open screen shows 5 while the destroyed one keeps the 2 it had when torn down.
        assertEquals("5", text(item, R.id.up_score));
        assertEquals("2", text(closed, R.id.up_score));
    }

    @Test
    public void alertsFollowAndUnfollowForSneakersOnly() throws Exception {
        item_details item = show(sneaker(0));
        Menu menu = ((Toolbar) item.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.alertfilled).isVisible());
        // The alert item's click is handled by its action view, so that view is clicked directly
        // rather than going through onOptionsItemSelected.
        menu.findItem(R.id.alert).getActionView().performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().startsWith("You will now receive alerts"));
        // With a default of true, only a stored false passes, so following stored it.
        assertFalse(item.getSharedPreferences(AJ1, Context.MODE_PRIVATE).getBoolean("alert_stat", true));
        // Following writes a log under a tag made of the item name with spaces turned into
        // underscores.
        assertFalse(ShadowLog.getLogsForTag("Air_Jordan_1_Retro_High_OG_Chicago").isEmpty());
        assertTrue(menu.findItem(R.id.alertfilled).isVisible());
        assertFalse(menu.findItem(R.id.alert).isVisible());
        item.invalidateOptionsMenu();
        // The rebuild is idled so the refreshed menu, not the stale one, is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_notifications_white_24dp, shadowOf(menu.findItem(R.id.alert).getIcon()).getCreatedFromResId());

        // Unfollowing goes through onOptionsItemSelected with the filled item, stores alert_stat
        // true and brings the alert item back.
        item.onOptionsItemSelected(menu.findItem(R.id.alertfilled));
        assertEquals("Unfollowed", snackbar(item));
        assertTrue(item.getSharedPreferences(AJ1, Context.MODE_PRIVATE).getBoolean("alert_stat", true));
        assertTrue(menu.findItem(R.id.alert).isVisible());

        item_details tee = show(CategoryTest.details("SUPREME", 1));
        // The tee from SUPREME has no alert item.
        assertFalse(((Toolbar) tee.findViewById(R.id.toolbar)).getMenu().findItem(R.id.alert).isVisible());
    }

    @Test
    public void raffleProgressFollowsTheEnteredCount() throws Exception {
        Intent intent = sneaker(0);
        SharedPreferences raffles = RuntimeEnvironment.getApplication()
                .getSharedPreferences("RAFFLE_PREFS", Context.MODE_PRIVATE);
        // Entered raffles are counted in RAFFLE_PREFS under the retailer links file name: 5 of 20
        // shows "5 / 20" and a progress of 25.
        raffles.edit().putInt("aj1-chicago-links.json", 5).commit();
        item_details item = show(intent);
        assertEquals("5 / 20", text(item, R.id.raffle_text));
        assertEquals(25, ((ProgressBar) item.findViewById(R.id.rafflePB)).getProgress());

        item.findViewById(R.id.raffle_view).performClick();
        // The links screen is started for a result.
        Intent links = shadowOf(item).getNextStartedActivityForResult().intent;
        assertEquals(link_json.class.getName(), links.getComponent().getClassName());
        raffles.edit().putInt("aj1-chicago-links.json", 6).commit();
        // Delivering RESULT_OK makes the screen reread the count: 6 of 20 gives 30.
        shadowOf(item).receiveResult(links, Activity.RESULT_OK, null);
        assertEquals("6 / 20", text(item, R.id.raffle_text));
        assertEquals(30, ((ProgressBar) item.findViewById(R.id.rafflePB)).getProgress());
    }

    @Test
    public void retailerButtonOpensTheRetailersTheSnackbarOrTheLink() throws Exception {
        // Rows come from an opened category list: row 0 has a links file, row 1 has no retailers
        // and row 2 has a direct shop link.
        streetwear_json list = CategoryTest.open(CategoryTest.category("SNEAKERS_UPDATE"));
        item_details feed = show(CategoryTest.tap(list, 0));
        feed.findViewById(R.id.retailer).performClick();
        Intent retailers = shadowOf(feed).getNextStartedActivity();
        assertEquals(link_json.class.getName(), retailers.getComponent().getClassName());
        // The links file URL and the item name reach link_json as extras.
        assertEquals("https://s3.feeds.example/aj1-chicago-links.json", retailers.getStringExtra("link"));
        assertEquals(AJ1, retailers.getStringExtra("name"));

        item_details none = show(CategoryTest.tap(list, 1));
        none.findViewById(R.id.retailer).performClick();
        assertEquals("NO RETAILERS - COMING SOON", snackbar(none));
        // With no retailers a snackbar is shown and nothing starts.
        assertNull(shadowOf(none).getNextStartedActivity());

        item_details shop = show(CategoryTest.tap(list, 2));
        shop.findViewById(R.id.retailer).performClick();
        Intent tab = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://shop.example/nike/dunk-low-panda", tab.getDataString());
    }

    @Test
    public void commentsOpenTheItemsChat() throws Exception {
        item_details item = show(sneaker(0));
        // The chat menu id is passed straight to onOptionsItemSelected, which opens premiumChat
        // with the item name as topic.
        item.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        Intent chat = shadowOf(item).getNextStartedActivity();
        assertEquals(premiumChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(AJ1, chat.getStringExtra("topic"));
    }

    @Test
    public void nikeCatalogOpensTheProductWallWhoseBridgeOpensLinks() throws Exception {
        item_details item = show(sneaker(0));
        // The catalog view starts the Monotote activity, which the test then builds from that
        // intent.
        item.findViewById(R.id.nike_view).performClick();
        Intent catalog = shadowOf(item).getNextStartedActivity();
        Monotote wall = Robolectric.buildActivity(Monotote.class, catalog).setup().get();
        WebView web = wall.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://plugin1.monotote.com/product-wall.html?"));
        // The product wall page is loaded with a catalog query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&catalog=nike&"));

        // The page's JavaScript reaches the bridge object under the name NativeAppApi.
        Object bridge = shadowOf(web).getJavascriptInterface("NativeAppApi");
        Method openUrl = bridge.getClass().getMethod("openUrl", String.class);
        // setAccessible lets the reflective call through whatever access the bridge's class has.
        openUrl.setAccessible(true);
        openUrl.invoke(bridge, "https://shop.example/nike/air-max");
        // openUrl starts a view intent for the given URL from the wall activity.
        Intent tab = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://shop.example/nike/air-max", tab.getDataString());
    }
}
