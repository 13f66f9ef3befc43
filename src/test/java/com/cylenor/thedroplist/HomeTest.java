/*
 * Robolectric tests for the home screen and the screens it opens, with static helpers that
 * HomePremiumTest reuses. loaded builds MainActivity and waits until its list has an adapter, tap
 * builds a row view from that adapter and clicks it, and next pops the next started intent, so
 * most tests load, act, then check one intent. Ad state lives in the PREFERENCE_AD preferences,
 * where the tap counter carries over from one MainActivity to the next. more opens the MORE dialog
 * through the toolbar's Up button and clicks a numbered item, while snackbar, button and click
 * idle the looper or search the view tree to read results.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.codemybrainsout.ratingdialog.RatingDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.didomi.sdk.TVDialogActivity;

/** Home screen: offline start, row taps, the MORE menu, the bound buttons and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    /**
     * setup runs the activity through create to resume; callers that tap rows need a non-null
     * adapter, so the wait comes before returning.
     */
    static MainActivity loaded(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity main = controller.setup().get();
        ListView list = main.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        return main;
    }

    static void tap(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.list);
        // getView builds a new row view and clicks it, so this relies on the row's own click
        // listener rather than an OnItemClickListener on the list.
        list.getAdapter().getView(row, null, list).performClick();
    }

    static Intent next(MainActivity main) {
        // Each call removes one intent from the queue of started activities, so two calls in a row
        // read two starts, and null means none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets work posted by the button run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences adPrefs() {
        // Same file name and private mode as the app, so tests can read and seed the ad counter
        // and the ad status.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_AD", Context.MODE_PRIVATE);
    }

    @Test
    public void offlineShowsNoConnectionAndRetryStartsAgain() {
        // The network is marked inactive before the activity is built, so the connectivity check
        // at start sees no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setDefaultNetworkActive(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NO CONNECTION", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retry finishes this screen and starts a fresh MainActivity.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void rowTapOpensTheLinkOrTheCategoryWithItsExtras() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));

        // Row 3 is a link row and opens a view intent; rows 0 and 2 open streetwear_json with
        // different extras.
        tap(main, 3);
        Intent tab = next(main);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://blog.example/guides", tab.getDataString());

        tap(main, 0);
        Intent sneakers = next(main);
        assertEquals(streetwear_json.class.getName(), sneakers.getComponent().getClassName());
        assertEquals("SNEAKERS_UPDATE", sneakers.getStringExtra("title"));
        assertEquals("Follow an item to get its drop alerts", sneakers.getStringExtra("alerts"));
        // Row 0 carries an alerts extra but no month; row 2 has day and month but no alerts.
        assertFalse(sneakers.hasExtra("month"));

        tap(main, 2);
        Intent supreme = next(main);
        assertEquals("SUPREME", supreme.getStringExtra("title"));
        assertEquals("THU", supreme.getStringExtra("day"));
        assertEquals("OCT", supreme.getStringExtra("month"));
        assertNull(supreme.getStringExtra("alerts"));
        // Only one activity was started per tap.
        assertNull(next(main));
    }

    @Test
    public void withAdsOnEveryTapCountsAndTheTapAfterTwelveOpensTheInterstitial() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));
        // Each of twelve taps opens only the category, as the null after each intent shows, while
        // the counter rises from 1 to 12.
        for (int i = 0; i < 12; i++) {
            tap(main, 1);
            assertEquals(streetwear_json.class.getName(), next(main).getComponent().getClassName());
            assertNull(next(main));
        }
        assertEquals(12, adPrefs().getInt("adcounts", 0));

        // The thirteenth tap, with the counter at 12, starts the interstitial first and then the
        // category, and resets the counter to 0.
        tap(main, 1);
        assertEquals(NimbusInterstitial.class.getName(), next(main).getComponent().getClassName());
        assertEquals(streetwear_json.class.getName(), next(main).getComponent().getClassName());
        assertEquals(0, adPrefs().getInt("adcounts", -1));

        // the count is kept for the next home screen
        tap(main, 1);
        // After one tap on the old screen the counter is 1; the new MainActivity reads it back, so
        // its first tap makes 2.
        MainActivity again = loaded(Robolectric.buildActivity(MainActivity.class));
        tap(again, 1);
        assertEquals(2, adPrefs().getInt("adcounts", 0));
    }

    @Test
    public void withAdsOffTapsNeitherCountNorOpenTheInterstitial() throws Exception {
        // The counter is seeded at the threshold, so any counted tap would open the interstitial.
        adPrefs().edit().putInt("adcounts", 12).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The purchase is recorded between create and start, which is why the lifecycle is driven
        // step by step instead of setup; the list then loads with ads already off.
        controller.get().onProductPurchased("prem_up", null);
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        ListView list = main.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);

        tap(main, 1);
        assertEquals(streetwear_json.class.getName(), next(main).getComponent().getClassName());
        assertNull(next(main));
        // The counter stays at 12 and only the category starts.
        assertEquals(12, adPrefs().getInt("adcounts", 0));
    }

    static void more(MainActivity main, int item) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar; the Up button is one of them, and it opens the
        // MORE dialog checked below.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the Up button
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MORE", shadowOf(dialog).getTitle().toString());
        // item is the position in the MORE list: 0 currency, 1 time zone, 3 review, 2 and 5 to 8
        // web pages, 9 consent.
        shadowOf(dialog).clickOnItem(item);
    }

    static String snackbar(MainActivity main) {
        // Idling lets the snackbar appear before its text view is looked up in the activity.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void currencyAndTimeZoneShowTheChoiceAndSaveANewOne() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));

        more(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // DEFAULT is shown while no currency has been saved.
        assertEquals("DEFAULT", ((TextView) dialog.findViewById(R.id.currencyState)).getText().toString());
        dialog.findViewById(R.id.gbp).performClick();
        // Choosing a currency closes the dialog, shows a snackbar and saves the code, which the
        // reopened dialog then shows.
        assertFalse(dialog.isShowing());
        assertEquals("Currency Changed", snackbar(main));
        assertEquals("GBP", main.getSharedPreferences("currenyPref", Context.MODE_PRIVATE).getString("cv", null));
        more(main, 0);
        assertEquals("GBP", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.currencyState)).getText().toString());

        more(main, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("DEFAULT", ((TextView) dialog.findViewById(R.id.timeState)).getText().toString());
        dialog.findViewById(R.id.pst).performClick();
        assertEquals("Time Changed", snackbar(main));
        assertEquals("PST", main.getSharedPreferences("timePref", Context.MODE_PRIVATE).getString("tz", null));
        more(main, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("PST", ((TextView) dialog.findViewById(R.id.timeState)).getText().toString());
        // The all_time choice stores an empty string under the key instead of removing it.
        dialog.findViewById(R.id.all_time).performClick();
        assertEquals("", main.getSharedPreferences("timePref", Context.MODE_PRIVATE).getString("tz", null));
    }

    @Test
    public void moreMenuOpensThePagesAndTheConsentScreen() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));
        // items and pages are parallel arrays: pages[i] is the page items[i] must open, so both
        // must change together.
        int[] items = {2, 5, 6, 7, 8};
        String[] pages = {"https://www.instagram.com/launchboardapp/", "https://www.launchboard.example/faq",
                "https://www.launchboard.example/terms-and-conditions/",
                "https://www.launchboard.example/privacy-policy/", "https://www.launchboard.example/contact"};
        for (int i = 0; i < items.length; i++) {
            more(main, items[i]);
            Intent tab = next(main);
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(pages[i], tab.getDataString());
        }
        more(main, 9);
        assertEquals(TVDialogActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void leaveAReviewSendsTheFormAsFeedbackEmail() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));
        // Item 3 opens the rating dialog; a rating of 2 with feedback text, then the submit view,
        // sends the form.
        more(main, 3);
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.getRatingBarView().setRating(2f);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback))
                .setText("More raffles please");
        rating.getFormSumbitTextView().performClick();

        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, so the recipient and the
        // feedback text are read from that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@launchboard.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("More raffles please", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterAndDonateButtonsOpenTheirPages() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));
        // These buttons are found by label, so button searches the main_co coordinator for the
        // exact text.
        button(main.findViewById(R.id.main_co), "TWITTER").performClick();
        assertEquals("https://twitter.com/launchboardapp", next(main).getDataString());
        button(main.findViewById(R.id.main_co), "DONATE").performClick();
        Intent donate = next(main);
        // Donate opens the in-app browser activity with the page in its "browser" extra, not a
        // view intent.
        assertEquals(browser.class.getName(), donate.getComponent().getClassName());
        assertEquals("https://paypal.me/LaunchboardApp", donate.getStringExtra("browser"));
    }

    static Button button(View view, String text) {
        // Depth-first search by exact label; returns the first match in child order, or null when
        // no button under view has that text.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void calendarButtonOpensTheReleaseCalendarWithItsFeed() throws Exception {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.calander_button).performClick();
        Intent intent = next(main);
        assertEquals(calander_json.class.getName(), intent.getComponent().getClassName());

        // The calendar screen is built from the intent MainActivity started; its list is also
        // filled after setup, hence the wait.
        calander_json calendar = Robolectric.buildActivity(calander_json.class, intent).setup().get();
        ListView list = calendar.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // The calendar feed yields two rows, the first naming the shoe checked below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Calendar", ((TextView) calendar.findViewById(R.id.toolbar_title)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New Balance 990v6 Grey", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
