/*
 * Starts whatever activity the manifest marks as the launcher and follows the intent it starts to
 * MainActivity. It then checks the home ListView row by row against stubs/data/home.json and
 * prints each title and info pair. The expected rows come straight from that file's item array, so
 * its length and order must match what the list shows.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app as the host starts a launcher and prints what the home screen lists. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTest {

    @Test
    public void launcherOpensTheHomeScreenWithTheFeedRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming the splash class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListView list = main.findViewById(R.id.list);
        // A non-null adapter is not enough here: at least one row must also be laid out as a
        // child.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        JSONArray feed = new JSONObject(Files.readString(Paths.get("stubs/data/home.json"))).getJSONArray("item");
        assertEquals(feed.length(), list.getAdapter().getCount());
        System.out.println("Home screen lists:");
        for (int i = 0; i < feed.length(); i++) {
            // A null convertView inflates a fresh row for each position, so rows below the visible
            // area are checked too.
            View row = list.getAdapter().getView(i, null, list);
            String title = text(row, R.id.title);
            String info = text(row, R.id.subtitle);
            String given = feed.getJSONObject(i).getString("title");
            // The feed title SNEAKERS_UPDATE is expected on screen as SNEAKERS; any other title
            // must appear unchanged.
            assertEquals(given.equals("SNEAKERS_UPDATE") ? "SNEAKERS" : given, title);
            // optString gives an empty string when info is absent, so such a row expects an empty
            // subtitle.
            assertEquals(feed.getJSONObject(i).optString("info"), info);
            System.out.println("  " + title + " | " + info);
        }
        assertNotNull(main.findViewById(R.id.calander_button));
    }
}
