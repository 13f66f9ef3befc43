/*
 * Checks the news list (news_json) and the news details screen against feeds answered by the
 * shared test server. It covers row text and covers, how a tapped row's data reaches news_details,
 * where the details button leads, the image slider and its zoom dialog, the chat menu, the ad
 * switch, and the offline and unreadable-feed paths. startNews and openDetails return only once
 * content is shown, so tests read a populated screen. slides counts the slider's images through
 * its infinite pager adapter.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


/** News list (news_json, ListViewNews) and news details (news_details). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ServerTest {

    // Nothing in the app starts news_json; it is started as the manifest declares it, with no extras.
    private news_json startNews() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        news_json news = Robolectric.buildActivity(news_json.class, new Intent(app, news_json.class)).setup().get();
        ListView list = news.findViewById(R.id.list);
        // Waits for both an adapter and at least one laid-out row.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return news;
    }

    private news_details openDetails(int row) throws Exception {
        news_json news = startNews();
        ListView list = news.findViewById(R.id.list);
        // row is a position in the news feed; a freshly bound row is clicked, and the intent it
        // starts opens news_details.
        list.getAdapter().getView(row, null, list).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        news_details details = Robolectric.buildActivity(news_details.class, intent).setup().get();
        // Returns once the slider holds at least one image.
        waitUntil(() -> slides(details) > 0);
        return details;
    }

    private static int slides(news_details details) {
        ViewPagerEx pager = details.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter repeats its pages, so getRealCount gives the true image count; the
        // result is 0 while no adapter is set yet.
        return pager.getAdapter() == null ? 0 : ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    @Test
    public void newsListOpensTheDetailsOfTheTappedItem() throws Exception {
        news_json news = startNews();
        ListView list = news.findViewById(R.id.list);
        // The news stub has three items; the first is read from the laid-out child.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Chicago 1s: where to buy", text(row, R.id.title));
        // The time line combines the item's date and category.
        assertEquals("8 OCT / RAFFLES", text(row, R.id.time));

        row.performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(news_details.class.getName(), intent.getComponent().getClassName());
        news_details details = Robolectric.buildActivity(news_details.class, intent).setup().get();
        View screen = details.getWindow().getDecorView();
        assertEquals("Chicago 1s: where to buy", text(screen, R.id.toolbar_title));
        assertEquals("Every raffle in one place", text(screen, R.id.subtitle));
        // The description keeps its line break.
        assertEquals("The Chicago returns this Saturday.\nHere is every confirmed retailer.", text(screen, R.id.desc));
        Button button = details.findViewById(R.id.button);
        assertEquals("RETAILERS", button.getText().toString());
        button.performClick();
        Intent links = shadowOf(details).getNextStartedActivity();
        assertEquals(link_json.class.getName(), links.getComponent().getClassName());
        // The button extra is the retailers feed URL, passed on as link.
        assertEquals("https://s3.feeds.example/aj1-chicago-links.json", links.getStringExtra("link"));
    }

    @Test
    public void listShowsTheCoverAndHidesAnEmptySubtitle() throws Exception {
        news_json news = startNews();
        ListView list = news.findViewById(R.id.list);
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.subtitle).getVisibility());
        // Items 1 and 2 have an empty subtitle, so the view is hidden rather than left blank.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.subtitle).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.subtitle).getVisibility());
        waitForImage(first.findViewById(R.id.cover));
    }

    @Test
    public void detailsButtonOpensTheCategoryOrTheWebPage() throws Exception {
        // Item 1's button opens streetwear_json titled SUPREME; item 2's opens its web page
        // through an ACTION_VIEW intent.
        news_details category = openDetails(1);
        Button button = category.findViewById(R.id.button);
        assertEquals("SEE THE DROP", button.getText().toString());
        button.performClick();
        Intent list = shadowOf(category).getNextStartedActivity();
        assertEquals(streetwear_json.class.getName(), list.getComponent().getClassName());
        assertEquals("SUPREME", list.getStringExtra("title"));

        news_details web = openDetails(2);
        button = web.findViewById(R.id.button);
        assertEquals("READ MORE", button.getText().toString());
        button.performClick();
        Intent tab = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://blog.example/care", tab.getDataString());
    }

    @Test
    public void sliderShowsEachImageAndATapZoomsIt() throws Exception {
        // Item 2 carries one image and item 0 carries two.
        assertEquals(1, slides(openDetails(2)));
        news_details details = openDetails(0);
        assertEquals(2, slides(details));
        ViewPagerEx pager = details.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // getRealAdapter gives the underlying pages, so index 1 is the second image itself, not a
        // repeated copy.
        BaseSliderView second = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter().getSliderView(1);
        assertEquals("https://images.example/sample2.png", second.getUrl());
        // Tapping a slide opens the zoom dialog with the details panel hidden.
        second.getView().performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertEquals(View.GONE, zoom.findViewById(R.id.view_details).getVisibility());
        waitForImage((PhotoView) zoom.findViewById(R.id.zoomImage));
    }

    @Test
    public void leavingBeforeTheImagesArriveStopsTheScreen() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is captured in held instead of being run, so the image load never
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), news_details.class)
                .putExtra("title", "Week 7").putExtra("desc", "Soon").putExtra("image", "https://images.example/sample.png");
        ActivityController<news_details> details = Robolectric.buildActivity(news_details.class, intent).setup();
        // setup() queued exactly one task; tearing the activity down while it is still pending
        // must not throw.
        assertEquals(1, held.size());
        details.pause().stop().destroy();
    }

    @Test
    public void commentsOpenTheChatOfTheTitle() throws Exception {
        news_details details = openDetails(0);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(premiumChat.class.getName(), chat.getComponent().getClassName());
        // The chat topic is the news title.
        assertEquals("Chicago 1s: where to buy", chat.getStringExtra("topic"));
    }

    @Test
    public void bannerLoadsOnlyWhileAdsAreOn() throws Exception {
        // With no PREFERENCE_AD value saved, both banners load and the details banner is visible.
        assertTrue(((AdView) startNews().findViewById(R.id.ad)).isLoading());
        AdView ad = openDetails(0).findViewById(R.id.ad);
        assertTrue(ad.isLoading());
        assertEquals(View.VISIBLE, ad.getVisibility());

        // Saving isAdStatus false stops the list banner from loading and hides the details banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE)
                .edit().putBoolean("isAdStatus", false).commit();
        assertFalse(((AdView) startNews().findViewById(R.id.ad)).isLoading());
        assertEquals(View.GONE, openDetails(0).findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void offlineShowsRetryWhichStartsTheListAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes news_json show the retry layout, which has no list view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        news_json news = Robolectric.buildActivity(news_json.class, new Intent(app, news_json.class)).setup().get();
        assertNull(news.findViewById(R.id.list));
        Button retry = news.findViewById(R.id.retry);
        assertEquals("RETRY", retry.getText().toString());
        // Retry finishes this instance and starts news_json again.
        retry.performClick();
        assertTrue(news.isFinishing());
        assertEquals(news_json.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableFeedShowsNothingToShow() throws Exception {
        // Text that is not JSON still yields an adapter, but an empty one. The wait therefore
        // checks only for the adapter, and the empty view shows.
        server.answer("/news.json", "<html>");
        Context app = RuntimeEnvironment.getApplication();
        news_json news = Robolectric.buildActivity(news_json.class, new Intent(app, news_json.class)).setup().get();
        ListView list = news.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, news.findViewById(R.id.emptyElement).getVisibility());
    }
}
