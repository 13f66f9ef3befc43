/*
 * Drives the retailers list (link_json), and the browser screen it opens, from the intents
 * item_details and news_details start, against feeds answered by the shared test server. Helpers
 * build the launch intents, open the list and read grid rows through fresh getView calls. choose
 * clicks an entry in whichever list dialog was shown last, either the filter menu or a row's link
 * options. A ticked raffle box outlives the activity that ticked it and reaches item_details'
 * raffle count, so tests that tick one also read it back on later screens.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Retailers list (link_json, LinkViewAdapter) and the in-app browser, started as item details and news start them. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends ServerTest {
    /**
     * The FEED stub yields four rows in this order: FCFS with a timed single link, RAFFLE, INSTORE
     * with two link options shown as FOOTPATROL (2 STORES), and MARKETPLACE shown as STOCKX.
     */
    static final String FEED = "https://s3.feeds.example/aj1-chicago-links.json";
    static final String NAME = "Air Jordan 1 Retro High OG Chicago";

    /** item_details as the sneakers list opens it (sneakers_update.json, first item). */
    static Intent details() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), item_details.class);
        intent.putExtra("name", NAME);
        intent.putExtra("category", "SNEAKERS");
        intent.putExtra("price", "£160");
        intent.putExtra("desc", "The 1985 colours return.");
        intent.putExtra("image", "https://images.example/sample.png");
        intent.putExtra("button", "RETAILERS");
        intent.putExtra("link", FEED);
        // raffle is the total shown as the denominator: one ticked raffle gives "1 / 20" and a
        // progress of 5, which fits 1 of 20 taken as a percentage.
        intent.putExtra("raffle", "20");
        return intent;
    }

    /** The intent item_details starts the retailers list with. */
    static Intent links(String link) {
        // No filter extra is set, so the list holds every row of the feed; tests add one with
        // putExtra to filter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), link_json.class);
        intent.putExtra("link", link);
        intent.putExtra("name", NAME);
        return intent;
    }

    static link_json open(Intent intent) throws InterruptedException {
        // Only a non-null adapter is awaited, not laid-out children. The offline case never sets
        // an adapter, so that test builds the activity directly instead of calling this.
        link_json list = Robolectric.buildActivity(link_json.class, intent).setup().get();
        GridView grid = list.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter() != null);
        return list;
    }

    static View row(Activity list, int i) {
        GridView grid = list.findViewById(R.id.gridview);
        // Binding with a null convertView gives a fresh row that reflects current saved state,
        // such as the chosen time zone or a ticked raffle.
        return grid.getAdapter().getView(i, null, grid);
    }

    static String types(Activity list) {
        StringBuilder types = new StringBuilder();
        GridView grid = list.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Joins each row's type text with single spaces and trims the end, e.g. "FCFS RAFFLE
            // INSTORE MARKETPLACE" for FEED.
            types.append(text(row(list, i), R.id.type)).append(' ');
        }
        return types.toString().trim();
    }

    /**
     * Clicks the entry at position which, passing which as the id too, in the latest dialog's
     * list. In the filter dialog, position 0 relaunches without a filter and 1, 2 and 3 pick
     * RAFFLE, FCFS and INSTORE.
     */
    static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void itemDetailsOpensTheRetailersAndShowsTheRaffleEntryOnReturn() throws Exception {
        item_details item = Robolectric.buildActivity(item_details.class, details()).setup().get();
        item.findViewById(R.id.retailer).performClick();
        // item_details starts the list for a result, so the returned intent can update its raffle
        // count.
        ShadowActivity.IntentForResult started = shadowOf(item).getNextStartedActivityForResult();

        link_json list = open(started.intent);
        assertEquals(NAME, text(list.getWindow().getDecorView(), R.id.category));
        assertEquals(View.GONE, list.findViewById(R.id.pb).getVisibility());
        assertEquals("FCFS RAFFLE INSTORE MARKETPLACE", types(list));
        GridView grid = list.findViewById(R.id.gridview);
        // Child 1 is the RAFFLE row; ticking it is what the result carries back.
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();

        // Pressing home finishes the list with RESULT_OK; receiveResult then hands its result
        // intent to item_details as if the list had returned.
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(item).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("1 / 20", text(item.getWindow().getDecorView(), R.id.raffle_text));
        assertEquals(5, ((ProgressBar) item.findViewById(R.id.rafflePB)).getProgress());
    }

    @Test
    public void newsButtonOpensTheRetailersWithoutACategoryLine() throws Exception {
        Intent news = new Intent(RuntimeEnvironment.getApplication(), news_details.class);
        news.putExtra("title", "AJ1 CHICAGO");
        news.putExtra("desc", "Every confirmed retailer.");
        news.putExtra("image", "https://images.example/sample.png");
        news.putExtra("button", FEED);
        news.putExtra("button_text", "RETAILERS");
        news_details details = Robolectric.buildActivity(news_details.class, news).setup().get();
        details.findViewById(R.id.button).performClick();

        link_json list = open(shadowOf(details).getNextStartedActivity());
        // news_details passes the feed URL from its button extra but no name, so the category line
        // is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.category).getVisibility());
        assertEquals(4, ((GridView) list.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void filterReopensTheListWithThatTypeAndTheMarketplace() throws Exception {
        // Ordered as filter dialog positions 1 to 3, hence choose(i + 1).
        String[] types = {"RAFFLE", "FCFS", "INSTORE"};
        for (int i = 0; i < types.length; i++) {
            link_json all = open(links(FEED));
            all.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
            choose(i + 1);
            // Choosing a filter finishes this list and starts a new one, which keeps the
            // MARKETPLACE rows beside the chosen type and keeps the name line.
            assertTrue(all.isFinishing());
            link_json filtered = open(shadowOf(all).getNextStartedActivity());
            assertEquals(types[i] + " MARKETPLACE", types(filtered));
            assertEquals(NAME, text(filtered.getWindow().getDecorView(), R.id.category));

            filtered.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
            choose(0);
            // Position 0 restarts with the same link and no filter extra, so every row shows
            // again.
            Intent again = shadowOf(filtered).getNextStartedActivity();
            assertEquals(FEED, again.getStringExtra("link"));
            assertFalse(again.hasExtra("filter"));
        }
    }

    @Test
    public void anItemWithoutATypeIsListedAndLeftOutByAFilter() throws Exception {
        String feed = "https://s3.feeds.example/untyped.json";
        // One item has no type field and one is a RAFFLE: the untyped one is listed without a
        // filter but dropped once a RAFFLE filter applies.
        server.answer("/untyped.json", "{\"item\": [{\"text\": \"SHOP\", \"link\": \"https://shop.example\"},"
                + " {\"text\": \"END.\", \"type\": \"RAFFLE\", \"link\": \"https://shop.example/end\"}]}");
        link_json all = open(links(feed));
        assertEquals(2, ((GridView) all.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("SHOP", text(row(all, 0), R.id.text));
        link_json raffles = open(links(feed).putExtra("filter", "RAFFLE"));
        assertEquals(1, ((GridView) raffles.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("END.", text(row(raffles, 0), R.id.text));
    }

    @Test
    public void rowsShowTheTimeOfTheChosenZoneAndTheirKind() throws Exception {
        link_json list = open(links(FEED));
        // Pairs of saved zone and expected time for row 0. An empty zone drops the suffix and GMT
        // keeps 10:00; the others shift it by the app's offsets: +1 hour for CEST, −5 for EST and
        // −8 for PST.
        String[][] zones = {{"", "10:00 AM"}, {"GMT", "10:00 AM GMT"}, {"CEST", "11:00 AM CEST"},
                {"EST", "05:00 AM EST"}, {"PST", "02:00 AM PST"}};
        for (String[] zone : zones) {
            // commit() writes synchronously and row() rebinds the row, so each pass of the loop
            // sees the zone just saved.
            list.getSharedPreferences(MainActivity.TimePrefrence, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.Time, zone[0]).commit();
            assertEquals(zone[1], text(row(list, 0), R.id.time));
        }
        View raffle = row(list, 1);
        // Only the RAFFLE row shows a checkbox, and it hides the time; the FCFS row has no
        // checkbox.
        assertEquals(View.GONE, raffle.findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, raffle.findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
        // The INSTORE row's text carries its count of link options.
        assertEquals("FOOTPATROL (2 STORES)", text(row(list, 2), R.id.text));
        assertEquals("STOCKX", text(row(list, 3), R.id.text));
    }

    @Test
    public void raffleCheckboxMarksTheRowEnteredAndMovesTheCount() throws Exception {
        link_json list = open(links(FEED));
        View raffle = ((GridView) list.findViewById(R.id.gridview)).getChildAt(1);
        CheckBox box = raffle.findViewById(R.id.checkbox);
        box.performClick();
        // Ticking shows the entered marker, swaps the type text for the feed's entered label and
        // hides the row text.
        assertEquals(View.VISIBLE, raffle.findViewById(R.id.entereds).getVisibility());
        assertEquals("END. LAUNCHES", text(raffle, R.id.type));
        assertEquals(View.GONE, raffle.findViewById(R.id.text).getVisibility());

        // A new list instance shows the box still ticked, so the entry is stored outside the
        // activity.
        View reopened = row(open(links(FEED)), 1);
        assertTrue(((CheckBox) reopened.findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.entereds).getVisibility());

        reopened.findViewById(R.id.checkbox).performClick();
        // Unticking restores RAFFLE and hides the marker. An item_details built afterwards reads 0
        // / 20, and rebinding the first list's row shows it unticked too.
        assertEquals("RAFFLE", text(reopened, R.id.type));
        assertEquals(View.GONE, reopened.findViewById(R.id.entereds).getVisibility());
        item_details item = Robolectric.buildActivity(item_details.class, details()).setup().get();
        assertEquals("0 / 20", text(item.getWindow().getDecorView(), R.id.raffle_text));
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void rowWithOptionsOpensTheChosenOneInTheBrowserElseACustomTab() throws Exception {
        link_json list = open(links(FEED));
        GridView grid = list.findViewById(R.id.gridview);
        // Row 2 has two link options, so a tap opens a picker; choosing the second opens browser
        // with that option's URL.
        grid.getChildAt(2).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("FOOTPATROL", options.getAdapter().getItem(0).toString());
        assertEquals("FOOTPATROL PARIS", options.getAdapter().getItem(1).toString());
        choose(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(browser.class.getName(), open.getComponent().getClassName());

        browser page = Robolectric.buildActivity(browser.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://shop.example/footpatrol/paris", shadowOf(web).getLastLoadedUrl());
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());

        // Row 0 has a single link, so it goes straight out as an ACTION_VIEW intent on that URL
        // instead of to the browser screen.
        grid.getChildAt(0).performClick();
        Intent tab = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://shop.example/snkrs/aj1-chicago", tab.getDataString());
    }

    @Test
    public void threeAndFourOptionsOpenTheLastLink() throws Exception {
        // One FCFS item has three links (link, link1, link2) and one has four (up to link3).
        // Picking the last entry in each picker must send that link in the browser extra.
        server.answer("/options.json", "{\"item\": ["
                + "{\"text\": \"A\", \"type\": \"FCFS\", \"link\": \"https://a.example/0\", \"text1\": \"B\", \"link1\": \"https://a.example/1\","
                + " \"text2\": \"C\", \"link2\": \"https://a.example/2\"},"
                + "{\"text\": \"A\", \"type\": \"FCFS\", \"link\": \"https://b.example/0\", \"text1\": \"B\", \"link1\": \"https://b.example/1\","
                + " \"text2\": \"C\", \"link2\": \"https://b.example/2\", \"text3\": \"D\", \"link3\": \"https://b.example/3\"}]}");
        link_json list = open(links("https://s3.feeds.example/options.json"));
        GridView grid = list.findViewById(R.id.gridview);
        grid.getChildAt(0).performClick();
        choose(2);
        assertEquals("https://a.example/2", shadowOf(list).getNextStartedActivity().getStringExtra("browser"));
        grid.getChildAt(1).performClick();
        choose(3);
        assertEquals("https://b.example/3", shadowOf(list).getNextStartedActivity().getStringExtra("browser"));
    }

    @Test
    public void linkInfoDialogAndNoConnectionRetry() throws Exception {
        link_json list = open(links(FEED));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        android.app.AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LINK INFO", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("affiliate links"));
        info.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any queued work before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // With the default network inactive, link_json shows a NO CONNECTION dialog, hides the
        // spinner and never sets an adapter, so open() cannot be used.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        link_json offline = Robolectric.buildActivity(link_json.class, links(FEED)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is an androidx AlertDialog, so its title sits under the appcompat alertTitle
        // id.
        assertEquals("NO CONNECTION", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(View.GONE, offline.findViewById(R.id.pb).getVisibility());
        assertNull(((GridView) offline.findViewById(R.id.gridview)).getAdapter());
        // The positive button finishes this instance and starts link_json again with the same
        // link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        assertEquals(FEED, shadowOf(offline).getNextStartedActivity().getStringExtra("link"));
    }
}
