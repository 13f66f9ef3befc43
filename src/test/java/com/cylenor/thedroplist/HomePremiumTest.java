/*
 * Robolectric tests for the home screen's toolbar menu and the premium purchase state. menu idles
 * the main looper before reading the toolbar menu, and latest asserts the title of the newest
 * AlertDialog before returning it, so each step checks which dialog a menu action opened. A
 * purchase is simulated by calling onProductPurchased directly, and its effect is read from the ad
 * preference, item visibility and the intents started. Loading, clicking and intent reading come
 * from HomeTest's static helpers.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home screen options menu and the premium upgrade through the billing library. */
@RunWith(RobolectricTestRunner.class)
public class HomePremiumTest extends ServerTest {

    static Menu menu(MainActivity main) {
        // Idling first lets queued menu work run, so item visibility reflects the latest
        // invalidateOptionsMenu.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static AlertDialog latest(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when the newest dialog has another title, for example when an action
        // opened nothing new.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void optionsMenuForAnUnpaidUser() throws Exception {
        MainActivity main = HomeTest.loaded(Robolectric.buildActivity(MainActivity.class));
        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.premium).isVisible());
        assertFalse(menu.findItem(R.id.chat).isVisible());

        menu.performIdentifierAction(R.id.premium, 0);
        AlertDialog premium = latest("PREMIUM");
        // Chat is hidden for an unpaid user but still handled when invoked: it shows a second, new
        // PREMIUM dialog and starts no activity.
        menu.performIdentifierAction(R.id.chat, 0);
        assertNotSame(premium, latest("PREMIUM"));
        assertNull(HomeTest.next(main));

        menu.performIdentifierAction(R.id.discords, 0);
        HomeTest.click(latest("INSTAGRAM"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.instagram.com/launchboardapp", HomeTest.next(main).getDataString());

        menu.performIdentifierAction(R.id.noti, 0);
        assertEquals(noti_json.class.getName(), HomeTest.next(main).getComponent().getClassName());
    }

    @Test
    public void upgradeAsksTheBillingLibraryAndNothingUnlocksWhileUnpaid() throws Exception {
        MainActivity main = HomeTest.loaded(Robolectric.buildActivity(MainActivity.class));
        menu(main).performIdentifierAction(R.id.premium, 0);
        AlertDialog premium = latest("PREMIUM");
        // The positive button hands off to the billing library; with no purchase recorded nothing
        // changes.
        HomeTest.click(premium, DialogInterface.BUTTON_POSITIVE);

        assertFalse(main.bp.isPurchased("prem_up"));
        // With a default of false, only a stored true passes, so ads stay on.
        assertTrue(HomeTest.adPrefs().getBoolean("isAdStatus", false));
        // Still the same dialog: the purchase attempt opened no further dialog.
        assertEquals(premium, ShadowAlertDialog.getLatestAlertDialog());
        menu(main).performIdentifierAction(R.id.chat, 0);
        assertNull(HomeTest.next(main));
    }

    @Test
    public void productPurchasedTurnsAdsOffUnlocksChatAndOffersRestart() throws Exception {
        MainActivity main = HomeTest.loaded(Robolectric.buildActivity(MainActivity.class));
        main.onProductPurchased("prem_up", null);
        // With a default of true, only a stored false passes, so the purchase turned ads off.
        assertFalse(HomeTest.adPrefs().getBoolean("isAdStatus", true));
        AlertDialog purchased = latest("PURCHASED");
        assertFalse(shadowOf(purchased).isCancelable());

        // The menu swaps premium for chat only after it is rebuilt; menu() idles so the rebuild
        // runs before the items are read.
        main.invalidateOptionsMenu();
        Menu menu = menu(main);
        assertFalse(menu.findItem(R.id.premium).isVisible());
        assertTrue(menu.findItem(R.id.chat).isVisible());
        menu.performIdentifierAction(R.id.chat, 0);
        Intent chat = HomeTest.next(main);
        assertEquals(premiumChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("GENERAL", chat.getStringExtra("topic"));

        HomeTest.click(purchased, DialogInterface.BUTTON_POSITIVE);
        Intent restart = HomeTest.next(main);
        assertEquals(MainActivity.SplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP restarts from the splash screen, clearing activities above it in
        // the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void purchaseAdExtraShowsThePremiumDialogInsteadOfTheList() throws Exception {
        // The extra is the string "true", not a boolean.
        Intent intent = new Intent().putExtra("purchase_ad", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AlertDialog premium = latest("PREMIUM");
        assertFalse(shadowOf(premium).isCancelable());
        // The list adapter stays null: the home list is not loaded while this dialog is up.
        assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());

        // The neutral button leads to the splash activity, the same target as the restart after a
        // purchase.
        HomeTest.click(premium, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.SplashActivity.class.getName(), HomeTest.next(main).getComponent().getClassName());
    }
}
