/*
 * Binds the main menu entries, string maps keyed by MainActivity constants, to main_cell views
 * with a title, a subtitle, an optional credit and a background image. A tap logs a MAIN_LIST
 * analytics event and then opens either the entry's LINK in a Custom Tab or streetwear_json with
 * the title, the alerts and, for dated entries, the day and month. Each tap also drives an
 * interstitial counter shared through the PREFERENCE_AD preferences: counted taps raise adcounts,
 * and once it reaches 12 the next tap shows NimbusInterstitial and resets it to zero.
 */
package com.cylenor.thedroplist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewMain extends BaseAdapter {
    int adCount;
    Boolean grid;
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    /**
     * Starts from the stored adcounts value and is written back after every counted tap, so the
     * count carries over to new adapter instances.
     */
    Integer adCounter;
    HashMap<String, String> result = new HashMap<String, String>();
    /**
     * When false, taps neither count nor show an interstitial.
     */
    Boolean isAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ListViewMain(Context context,
                        ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Read once here; a count written by another adapter after construction, such as the
        // sneakers adapter's 2, is seen only by instances created later.
        SharedPreferences prJobSearch = context.getSharedPreferences("PREFERENCE_AD",
                Context.MODE_PRIVATE);
        adCounter = prJobSearch.getInt("adcounts", 0);
        isAd = prJobSearch.getBoolean("isAdStatus", true);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view;
        inflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.main_cell, parent, false);
        result = data.get(position);
        holder.title = view.findViewById(R.id.title);
        holder.subtitle = view.findViewById(R.id.subtitle);
        holder.background = view.findViewById(R.id.background);
        holder.cred = view.findViewById(R.id.cred);

        // Every row needs a TITLE value because equals is called on it. The SNEAKERS_UPDATE id is
        // shown as SNEAKERS, while the raw title is still logged and passed on when the row is
        // tapped.
        if (result.get(MainActivity.TITLE).equals("SNEAKERS_UPDATE")) {
            holder.title.setText("SNEAKERS");
        } else {
            holder.title.setText(result.get(MainActivity.TITLE));
        }
        holder.subtitle.setText(result.get(MainActivity.INFO));
        // A null credit hides the view; since rows are inflated fresh, the other branch needs no
        // visibility reset.
        if (result.get(MainActivity.CRED) == null) {
            holder.cred.setVisibility(View.GONE);
        } else {
            holder.cred.setText(result.get(MainActivity.CRED));
        }
        Picasso.with(context)
                .load(result.get(MainActivity.BACKGROUND))
                .fit().centerCrop()
                .into(holder.background);
        // Click event for single list row
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Looks the row up again by the captured position so the tap uses the data list as
                // it is now.
                result = data.get(position);
                final Activity activity = (Activity) context;
                // you will have to make Activity the context parameter of your adapter
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, result.get(MainActivity.TITLE));
                mFirebaseAnalytics.logEvent("MAIN_LIST", params);

                // Branch order matters: a LINK wins even when the entry also has a MONTH, and only
                // entries with neither go to the undated list.
                if (result.get(MainActivity.LINK) != null) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .addDefaultShareMenuItem()
                            .setToolbarColor(context.getResources().getColor(R.color.colorPrimary))
                            .setShowTitle(true)
                            .build();
                    // The Custom Tab loads this URL with a share menu item, the page title and the
                    // app's primary colour on its toolbar.
                    customTabsIntent.launchUrl(context, Uri.parse(result.get(MainActivity.LINK)));
                    // if a link use web browser

                } else if (result.get(MainActivity.MONTH) == null) {
                    // Entries without a month open the list with only title and alerts.
                    Intent myIntent = new Intent(context,
                            streetwear_json.class);
                    myIntent.putExtra("title", result.get(MainActivity.TITLE));
                    myIntent.putExtra("alerts", result.get(MainActivity.ALERTS));
                    context.startActivity(myIntent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    // Dated entries also pass day and month to streetwear_json.
                    Intent myIntent = new Intent(context,
                            streetwear_json.class);
                    myIntent.putExtra("title", result.get(MainActivity.TITLE));
                    myIntent.putExtra("day", result.get(MainActivity.DAY));
                    myIntent.putExtra("month", result.get(MainActivity.MONTH));
                    myIntent.putExtra("alerts", result.get(MainActivity.ALERTS));
                    context.startActivity(myIntent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
// interstitial!
                if (adCounter >= 12) {
                    if (isAd) {
                        Intent interstitialIntent = new Intent(context,
                                NimbusInterstitial.class);
                        context.startActivity(interstitialIntent);
                        // Reset both in the field and in preferences, so this instance and any
                        // later one restart from zero.
                        adCounter = 0;
                        SharedPreferences prJobSearch = context.getSharedPreferences("PREFERENCE_AD",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prJobSearch.edit();
                        editor.putInt("adcounts", 0);
                        editor.commit();

                    }
                } else if (isAd) {
                    // commit writes synchronously, so the stored count is current before any other
                    // adapter is constructed and reads it.
                    adCounter++;
                    SharedPreferences prJobSearch = context.getSharedPreferences("PREFERENCE_AD",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prJobSearch.edit();
                    editor.putInt("adcounts", adCounter);
                    editor.commit();

                }

            }
        });
        return view;
    }

    /**
     * A new holder is made for each getView call and is never attached to the view; itemView and
     * position are not set.
     */
    static class ViewHolder {
        View itemView;
        TextView title;
        TextView subtitle;
        ImageView background;
        TextView cred;
        int position;
    }
}
