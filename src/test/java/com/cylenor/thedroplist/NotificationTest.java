package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.TimeZone;

/** Notifications (noti_json, ListViewNoti), opened from the home screen's Notifications menu item. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ServerTest {

    private noti_json startNotifications() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.noti));
        // The menu handler only queues the intent; the shadow hands it back so noti_json can be
        // built from it with whatever extras the menu set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        noti_json noti = Robolectric.buildActivity(noti_json.class, intent).setup().get();
        ListView list = noti.findViewById(R.id.list);
        // The list fills after background loading, so the main looper is run until an adapter is
        // set and at least one row exists; before that getChildAt would return null.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return noti;
    }

    @Test
    public void notificationsMenuListsTheAndroidItemsAndOpensTheTappedLink() throws Exception {
        noti_json noti = startNotifications();
        ListView list = noti.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View ad = list.getChildAt(1);
        assertEquals("Autumn sale", text(ad, R.id.title));
        assertEquals("Up to 30% off selected styles", text(ad, R.id.text));

        ad.performClick();
        // The click is recorded, not followed: getNextStartedActivity takes the queued intent off
        // the shadow.
        Intent tab = shadowOf(noti).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://shop.example/sale"), tab.getData());
    }

    @Test
    public void anUnreadableNotificationLeavesTheOnesAfterItListed() throws Exception {
        // Fields shared by the three entries, which differ only in whether they carry the
        // isAndroid flag and a heading.
        String sale = "\"send_after\": \"1728284400\", \"data\": {}, \"contents\": {\"en\": \"Up to 30% off\"}";
        server.answer("/getNotifications", "{\"notifications\": [{" + sale + ", \"headings\": {\"en\": \"No flag\"}},"
                + " {\"isAndroid\": true, " + sale + "}, {\"isAndroid\": true, " + sale + ", \"headings\": {\"en\": \"AD | Autumn sale\"}}]}");
        ListView list = startNotifications().findViewById(R.id.list);
        // Only the third entry has both the flag and a heading, so one row is expected; its title
        // drops the 'AD | ' tag, and the entries before it do not stop it from being listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Autumn sale", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void rowsShowTheSendTimeAndHeadingsWithoutTheirTag() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected send time holds only in UTC; the default zone is JVM-wide, so the finally
        // block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            noti_json noti = startNotifications();
            ListView list = noti.findViewById(R.id.list);
            View following = list.getAdapter().getView(0, null, list);
            assertEquals("Chicago 1s", text(following, R.id.title));
            assertEquals("08 Oct - 07:00", text(following, R.id.unix));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tappingAnItemWithATitleOpensItsCategory() throws Exception {
        noti_json noti = startNotifications();
        ListView list = noti.findViewById(R.id.list);
        // Row 0 carries a title, so the tap opens streetwear_json with that title as an extra
        // instead of a link.
        list.getChildAt(0).performClick();
        Intent category = shadowOf(noti).getNextStartedActivity();
        assertEquals(streetwear_json.class.getName(), category.getComponent().getClassName());
        assertEquals("SNEAKERS_UPDATE", category.getStringExtra("title"));
    }

    @Test
    public void offlineShowsRetryWhichStartsTheListAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the shadow reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, noti_json.class);
        noti_json noti = Robolectric.buildActivity(noti_json.class, intent).setup().get();
        assertNull(noti.findViewById(R.id.list));
        Button retry = noti.findViewById(R.id.retry);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
        // Retry finishes this screen and starts a fresh noti_json in its place.
        assertTrue(noti.isFinishing());
        assertEquals(noti_json.class.getName(), shadowOf(noti).getNextStartedActivity().getComponent().getClassName());
    }
}
