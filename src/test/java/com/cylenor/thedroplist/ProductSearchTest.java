package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Product search: the search box, the results, a product's offers and the ad-click links. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest extends ServerTest {

    /**
     * Relies on searchSneakers showing its dialog at once, so the latest dialog Robolectric
     * recorded is the search box.
     */
    private static Dialog searchBox(MainActivity main) {
        main.searchSneakers();
        return ShadowDialog.getLatestDialog();
    }

    private static ListView results(Class<? extends product_search> screen, Intent intent) throws InterruptedException {
        product_search activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Builds the results screen straight from an intent holding the query under 'querys', skipping
     * the search box.
     */
    private static ListView results(String query) throws InterruptedException {
        return results(product_search.class, new Intent().putExtra("querys", query));
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent across polls; once found, the ||
        // short-circuits, because getNextStartedActivity removes the intent it returns and a
        // second call would not give it again.
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void searchBoxOpensTheResultsForTheTypedQuery() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog box = searchBox(main);
        assertTrue(box.isShowing());
        ((EditText) box.findViewById(R.id.search_edit)).setText("jordan 1");
        box.findViewById(R.id.search).performClick();

        Intent intent = nextStarted(main);
        assertEquals(product_search.class.getName(), intent.getComponent().getClassName());
        ListView list = results(product_search.class, intent);
        // The list's root view reaches the activity's toolbar, whose title shows the query.
        assertEquals("jordan 1", text(list.getRootView(), R.id.toolbar_title));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Air Jordan 1 Retro High OG Chicago", text(row, R.id.text));
        assertEquals("from $180", text(row, R.id.time));
        assertEquals("BUY", text(row, R.id.type));
        ImageView fromUrl = row.findViewById(R.id.icon);
        ImageView inline = list.getChildAt(1).findViewById(R.id.icon);
        // Both icons are set asynchronously, so the test only passes once each has a drawable.
        waitUntil(() -> fromUrl.getDrawable() != null && inline.getDrawable() != null);
    }

    @Test
    public void resultTapListsThatProductsOffers() throws Exception {
        ListView list = results("jordan 1");
        list.getChildAt(0).performClick();

        // The list's context is the activity that inflated it, which is what the cast relies on.
        Intent intent = nextStarted((Activity) list.getContext());
        assertEquals(ProductSearchFurther.class.getName(), intent.getComponent().getClassName());
        assertEquals("555088-101", intent.getStringExtra("productCode"));
        assertEquals("Air Jordan 1 Chicago", intent.getStringExtra("name"));
        ListView offers = results(ProductSearchFurther.class, intent);
        assertEquals("Air Jordan 1 Chicago", text(offers.getRootView(), R.id.toolbar_title));
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("Sneaker Store", text(offers.getChildAt(0), R.id.text));
        assertEquals("$185", text(offers.getChildAt(0), R.id.time));
    }

    @Test
    public void adClickTapExpandsTheLinkAndOpensACustomTab() throws Exception {
        ListView list = results("jordan 1");
        list.getChildAt(1).performClick();

        // The tap first expands the link, which the last test shows goes through the server, so
        // the start is awaited.
        Intent tab = nextStarted((Activity) list.getContext());
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.google.com/aclk?sa=L&ai=sample-ad", tab.getDataString());
        List<ShadowLog.LogItem> expanded = ShadowLog.getLogsForTag("Expanded");
        // The expansion is also logged under the tag 'Expanded'; its message ends in the path with
        // the slash percent-encoded.
        assertTrue(expanded.get(0).msg.endsWith("%2Faclk?sa=L&ai=sample-ad"));
    }

    @Test
    public void closeButtonDismissesTheSearchBox() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog box = searchBox(main);
        box.findViewById(R.id.close).performClick();
        assertFalse(box.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recycledRowShowsAndOpensItsNewRecord() throws Exception {
        ListView list = results("jordan 1");
        View row = list.getChildAt(1);
        // Row 1's view is handed back as convertView for position 0: the adapter must reuse it,
        // rebind its text, and make its click open product 0, not the record it first showed.
        assertSame(row, list.getAdapter().getView(0, row, list));
        assertEquals("Air Jordan 1 Retro High OG Chicago", text(row, R.id.text));
        row.performClick();
        assertEquals("555088-101", nextStarted((Activity) list.getContext()).getStringExtra("productCode"));
    }

    @Test
    public void queryThatMatchesNothingListsNothing() throws Exception {
        product_search activity = Robolectric.buildActivity(product_search.class,
                new Intent().putExtra("querys", "zzqx no such shoe")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Only the adapter is awaited: with no match there are no rows, so results() would time
        // out waiting for a child.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void expandGivesEmptyTextWhenTheLinkCannotBeFollowed() {
        // A link with no scheme gives empty text.
        assertEquals("", ProductSearchAdapter.expand("www.google.com/aclk"));
        // With the server stopped, following the link fails and also gives empty text rather than
        // throwing.
        server.stop();
        assertEquals("", ProductSearchAdapter.expand("https://www.google.com/aclk"));
    }
}
