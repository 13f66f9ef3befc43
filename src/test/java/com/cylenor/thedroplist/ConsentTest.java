/*
 * Robolectric tests for the consent flow reached from the home screen's MORE menu.
 * advertPreference drives that menu to get the launch intent, consentScreen opens the Didomi
 * screen with it, and status reads the stored choice for a purpose back from the SDK. The
 * controller of the open screen is kept in dialog so the @After method can destroy it before
 * calling Didomi.clearInstance.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.TVDialogActivity;

import java.util.ArrayList;

/** Change My Advert Preference: the consent screen and the choice the ad requests read. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends ServerTest {
    /**
     * Purpose id passed to status; ADS_BOX is the label of that purpose's checkbox, which box
     * looks up by its text.
     */
    static final String ADS = "select_personalized_ads";
    static final String ADS_BOX = "Use profiles to select personalised advertising";
    private ActivityController<TVDialogActivity> dialog;

    /**
     * dialog stays null in the two tests that never open the screen, hence the null check; the
     * screen is destroyed before the instance is cleared.
     */
    @After
    public void closeConsentScreen() {
        if (dialog != null) {
            dialog.destroy();
        }
        Didomi.clearInstance();
    }

    // Picks "Change My Advert Preference" in the home screen's MORE menu.
    static Intent advertPreference() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // android.R.id.home is the toolbar Up item, which shows the MORE dialog; position 9 in its
        // list is the consent entry, the same index HomeTest uses for it.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        more.getListView().performItemClick(null, 9, 9);
        // Returns null when the click started nothing, which is what the not-ready test expects.
        return shadowOf(main).getNextStartedActivity();
    }

    TVDialogActivity consentScreen() {
        // Keeping the controller in the field is what lets the @After method and the disagree test
        // destroy the screen.
        dialog = Robolectric.buildActivity(TVDialogActivity.class, advertPreference()).setup();
        return dialog.get();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static CheckBox box(ViewGroup list, String name) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains name, ignoring case, and the
        // first hit is cast; an empty result gives null, which the tab test checks to show the box
        // has left the layout.
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (CheckBox) found.get(0);
    }

    /**
     * Boolean rather than boolean because the SDK answers null for a purpose with no choice yet,
     * as asserted before agreeing.
     */
    static Boolean status(String purpose) throws Exception {
        return Didomi.getInstance().getUserConsentStatusForPurpose(purpose);
    }

    @Test
    public void advertPreferenceOpensTheConsentScreenAndAgreeingIsStored() throws Exception {
        // The SDK reports ready before the screen opens; the last test shows that without a ready
        // instance the menu entry starts nothing.
        assertTrue(Didomi.getInstance().isReady());
        TVDialogActivity screen = consentScreen();
        assertEquals("Agree to all", text(screen.findViewById(R.id.button_agree)));
        assertEquals("How we use your data", text(screen.findViewById(R.id.tab_use_data)));
        assertNull(status(ADS));

        // Agree to all stores true for the purpose and closes the screen.
        screen.findViewById(R.id.button_agree).performClick();
        assertTrue(status(ADS));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disagreeingAndSavingStoreTheChoice() throws Exception {
        consentScreen().findViewById(R.id.button_disagree).performClick();
        assertFalse(status(ADS));
        // The first screen is torn down before the second opens; the second starts with the box
        // unchecked because the stored choice is false.
        dialog.destroy();

        TVDialogActivity screen = consentScreen();
        ViewGroup purposes = screen.findViewById(R.id.root_fragment_container);
        assertFalse(box(purposes, ADS_BOX).isChecked());
        // One click flips the box to checked; saving then stores true for this purpose only, while
        // "cookies" keeps the false from disagreeing.
        box(purposes, ADS_BOX).performClick();
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(status(ADS));
        assertFalse(status("cookies"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onATouchScreenTheTabsShowTheirListsBetweenTabsAndButtons() {
        // Touch mode is set before the screen is built, so the tab views start in touch mode, as
        // the next assertion checks.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        TVDialogActivity screen = consentScreen();
        ViewGroup lists = screen.findViewById(R.id.root_fragment_container);
        View partners = screen.findViewById(R.id.tab_partners);
        assertTrue(partners.isInTouchMode());
        assertTrue(box(lists, ADS_BOX).isShown());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap; the main looper is then idled so
        // the posted click runs before the lists are read.
        partners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        partners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(box(lists, "Nimbus").isShown());
        // The advertising box is gone from the tree, not only hidden, once the partners list
        // replaces the purposes list.
        assertNull(box(lists, ADS_BOX));

        Rect list = new Rect();
        Rect agree = new Rect();
        // The first child of the list container must not overlap the Agree button, so the list
        // sits between the tabs and the buttons.
        lists.getChildAt(0).getGlobalVisibleRect(list);
        screen.findViewById(R.id.button_agree).getGlobalVisibleRect(agree);
        assertFalse(Rect.intersects(list, agree));
    }

    @Test
    public void aFailedReinitializeStillLetsReadyCallbacksRun() throws Exception {
        Didomi didomi = Didomi.getInstance();
        // The lambda writes to a one-element array because captured locals must be effectively
        // final; asserting right after onReady shows the callback runs at once, even after this
        // second initialize.
        didomi.initialize(RuntimeEnvironment.getApplication(), new DidomiInitializeParameters(""));
        boolean[] called = {false};
        didomi.onReady(() -> called[0] = true);
        assertTrue(called[0]);
        assertTrue(didomi.isReady());
    }

    @Test
    public void beforeTheSdkIsReadyTheAppsCallsAreCaught() {
        // Clearing the instance first leaves no ready SDK, so the consent entry starts nothing
        // while the ad banner still shows and the last ad request carries no consent value.
        Didomi.clearInstance();
        assertNull(advertPreference());

        ViewGroup banner = AdsTest.category().findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("consent=, did_consent=null", AdsTest.lastUser());
    }
}
