/*
 * Turns a list of notification records, each a string map keyed by noti_json constants, into rows
 * of a list view. getView builds each row from data.get(position): a formatted send time, an icon
 * loaded by Picasso, a heading with a leading tag removed, and the body text. Tapping a row opens
 * the record's link in a Custom Tab when it has one, otherwise starts streetwear_json with a title
 * extra and a slide transition. The context passed in must be an Activity, because the click
 * handler casts it to one.
 */
package com.cylenor.thedroplist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewNoti extends BaseAdapter {
    Context context;

    LayoutInflater inflater;

    /**
     * Shared by every getView and click: it holds whichever record was bound or tapped last, not
     * state for any one row.
     */
    HashMap<String, String> result = new HashMap<String, String>();

    ImageLoader imageLoader;
    /**
     * Held by reference, so getCount always reflects the list's current size; an empty list shows
     * no rows.
     */
    ArrayList<HashMap<String, String>> data ;

    public ListViewNoti(Context context,
                        ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code that needs a row's record must read data
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no view state
        // carries over between positions.
        itemView = inflater.inflate(R.layout.noti_item, parent, false);

        result = data.get(position);

        TextView titleView =  itemView.findViewById(R.id.title);
        ImageView iconView =  itemView.findViewById(R.id.icon);
         TextView textView =  itemView.findViewById(R.id.text);
         TextView unixView =  itemView.findViewById(R.id.unix);

        iconView.setClipToOutline(true);

        // SENDAFTER must hold whole seconds as decimal text; a null or non-numeric value makes
        // Long.valueOf throw. For example, 90 becomes a Date of 90000 ms.
        Long unixSeconds = Long.valueOf(result.get(noti_json.SENDAFTER));
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        // HH is the 24-hour clock, so a send time of 14:05 shows as 14:05; the formatter uses the
        // device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM - HH:mm");
        String formattedDate = sdf.format(date);

        unixView.setText(formattedDate);

        // fit sizes the image to the view's measured bounds, and centerCrop fills the view,
        // trimming the overflow.
        Picasso.with(context)
                .load(result.get(noti_json.GLOBAL))
                .fit()
                .centerCrop()
                .into(iconView);

        // The FOLLOWING check runs first, and each branch removes only the exact tag and
        // separator, so "FOLLOWING | New drop" shows as "New drop". A heading such as "HEADLINE"
        // passes the AD test but has no "AD | " in it, so it shows unchanged.
        if (result.get(noti_json.HEADINGS).contains("FOLLOWING")) {
            titleView.setText(result.get(noti_json.HEADINGS).replace("FOLLOWING | ", ""));
        }else if (result.get(noti_json.HEADINGS).contains("AD")) {
            titleView.setText(result.get(noti_json.HEADINGS).replace("AD | ", ""));
        } else {
            titleView.setText(result.get(noti_json.HEADINGS));
        }
            textView.setText(result.get(noti_json.TEXT));


        // The listener captures the final position and reads data again at click time, so it sees
        // whatever entry is at that index when tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the position
                result = data.get(position);

                // Throws ClassCastException if the adapter was built with a context that is not an
                // Activity.
                Activity content = ((Activity) context);
                // A link takes priority over a title; a record with neither does nothing when
                // tapped.
                if (result.get(noti_json.LINK)!= null) {

                        // The close-button icon and the toolbar colour come from app resources;
                        // the tab also shows the page title, a share item and slide animations.
                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.baseline_expand_more_white_24dp);
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .addDefaultShareMenuItem()
                                .setToolbarColor(context.getResources().getColor(R.color.colorPrimary))
                                .setShowTitle(true)
                                .setCloseButtonIcon(icon)
                                .setStartAnimations(context, R.anim.slide_up, R.anim.fade_out)
                                .setExitAnimations(context, R.anim.fade_in, R.anim.slide_down)
                                .build();
                        customTabsIntent.launchUrl(context, Uri.parse(result.get(noti_json.LINK)));
                    }else if (result.get(noti_json.TITLE)!= null) {
                    // The extra named "title" is read from the record under the MainActivity.TITLE
                    // key.
                    Intent intent = new Intent(context, streetwear_json.class);
                    intent.putExtra("title", result.get(MainActivity.TITLE));
                    context.startActivity(intent);
                    // Slide Open Next Activity
                    content.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        });
        return itemView;
    }

}
