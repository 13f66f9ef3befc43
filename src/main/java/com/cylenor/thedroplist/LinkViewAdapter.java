/*
 * Binds each record of a list of string-keyed maps to a freshly inflated row showing a label, a
 * time, a type and an icon, with a checkbox on raffle rows. The time column is chosen by the
 * stored "tz" preference. The checkbox state is kept in "RAFFLE_PREFS" under the record's link,
 * and each change also moves a per-raffle counter up or down. Tapping a row logs an analytics
 * event. It then shows a chooser of up to four labelled links, each opening the browser activity,
 * or opens the single link in a Custom Tab when there is no second label.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkViewAdapter extends BaseAdapter {

    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * The record of the row most recently bound or tapped; getView and the tap handler both
     * overwrite it, so it holds this row's data only until another row is bound.
     */
    HashMap<String, String> result = new HashMap<String, String>();
    /**
     * The record of the row whose checkbox was last clicked, re-read by position in the checkbox
     * handler.
     */
    HashMap<String, String> rafflePosition = new HashMap<String, String>();
    SharedPreferences timeZone;
    static String PREF_NAME = "prefs";
    Context context;
    ArrayList<HashMap<String, String>> data;
    private FirebaseAnalytics mFirebaseAnalytics;

    public LinkViewAdapter(Context context,
                          ArrayList<HashMap<String, String>> arraylist) {
        // The caller's list itself is stored, not a copy, so changes to it show up on the next
        // getCount and getView.
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Rows are read from data by position instead; every position returns null here and id 0
     * below.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }





    /**
     * A new row is inflated on every call and the passed-in view is not reused; the holder only
     * groups this row's widgets so the final listeners below can reach them.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.test_item, parent, false);
        item_details item = new item_details();
        // The listeners below capture position rather than this map, because result will point at
        // another row once later rows bind.
        result = data.get(position);

        holder.text = itemView.findViewById(R.id.text);
        holder.time = itemView.findViewById(R.id.time);
        holder.type = itemView.findViewById(R.id.type);
        holder.icon = itemView.findViewById(R.id.icon);
        holder.entereds = itemView.findViewById(R.id.entereds);
        holder.checkbox = itemView.findViewById(R.id.checkbox);


        // MULTI_TEXT takes priority over TEXT whenever the record has it.
        if(result.get(link_json.MULTI_TEXT) != null){
            holder.text.setText(result.get(link_json.MULTI_TEXT));
        }else{
            holder.text.setText(result.get(link_json.TEXT));
        }

        // The stored "tz" value picks the time column: for example "EST" shows the EST field,
        // while an empty or unrecognised value falls back to TIME.
        timeZone = context.getSharedPreferences("timePref", 0); //0 for private mode
        String currency = timeZone.getString("tz","");
        if(currency.equals("GMT")){
            holder.time.setText(result.get(link_json.GMT));
        }else if(currency.equals("CEST")){
            holder.time.setText(result.get(link_json.CEST));
        }else if(currency.equals("EST")){
            holder.time.setText(result.get(link_json.EST));
        }else if(currency.equals("PST")){
            holder.time.setText(result.get(link_json.PST));
        }else{
            holder.time.setText(result.get(link_json.TIME));
        }

        // The constant is compared first so a record with no TYPE does not throw; raffle rows swap
        // the time for the checkbox.
        if("RAFFLE".equals(result.get(link_json.TYPE))){
            holder.time.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        // This text is replaced by TEXT below when the raffle has been entered.
        holder.type.setText(result.get(link_json.TYPE));


        // Glide loads the icon URL asynchronously, caches it on disk and fades it in over 200 ms;
        // the row appears before the image does.
        Glide.with(context).load(result.get(link_json.ICON))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.icon);






        // The entered flag is stored per LINK as 1 or 0; a link never toggled reads the default 0
        // and shows unchecked.
        final SharedPreferences mPrefs = context.getSharedPreferences("RAFFLE_PREFS", 0);
        final Integer raffleState = mPrefs.getInt(result.get(link_json.LINK), 0);

        // Entered rows show the entereds label, move TEXT into the type slot and hide the text
        // view; only 1 and 0 are handled, so any other stored value leaves the checkbox as
        // inflated.
        if(raffleState ==1){
            holder.checkbox.setChecked(true);
            holder.entereds.setVisibility(View.VISIBLE);
            holder.type.setText(result.get(link_json.TEXT));
            holder.text.setVisibility(View.GONE);
        } else if(raffleState ==0){
            holder.checkbox.setChecked(false);
        }
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The record is fetched by the captured position because the shared result field
                // may by now belong to a different row.
                rafflePosition = data.get(position);


                SharedPreferences.Editor editor = mPrefs.edit();
                // The counter key is the RAFFLE value with the R.string.urls text removed, and it
                // defaults to 0. It is read once before either branch writes, so both branches
                // adjust the same stored value: with a counter of 2, checking stores 3 and
                // unchecking stores 1.
                int i = mPrefs.getInt(rafflePosition.get(link_json.RAFFLE).replace(context.getString(R.string.urls),""),0);


                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new state.
                if(((CheckBox) v).isChecked()){
                    holder.entereds.setVisibility(View.VISIBLE);
                    holder.type.setText(rafflePosition.get(link_json.TEXT));
                    holder.text.setVisibility(View.GONE);
                    // Writing 1 under LINK makes the next getView of this row restore the entered
                    // layout.
                    editor.putInt(rafflePosition.get(link_json.LINK), 1);
                    editor.putInt(rafflePosition.get(link_json.RAFFLE).replace(context.getString(R.string.urls),""), i + 1);
                    // commit writes synchronously, so a row rebound right after this reads the new
                    // values.
                    editor.commit();
                }else{
                    holder.entereds.setVisibility(View.GONE);
                    holder.type.setText(rafflePosition.get(link_json.TYPE));
                    holder.text.setVisibility(View.VISIBLE);
                    editor.putInt(rafflePosition.get(link_json.LINK), 0);
                    editor.putInt(rafflePosition.get(link_json.RAFFLE).replace(context.getString(R.string.urls),""), i - 1);
                    editor.commit();

                    editor.commit();
                }

            }
        });


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The tapped row's record is loaded into result before anything reads it,
                // including the dialog handlers below.
                result = data.get(position);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, result.get(link_json.TEXT));
                mFirebaseAnalytics.logEvent("LINK_ITEM", bundle);


                // A TEXT1 label means the row has several links. The branches are tested in order:
                // with TEXT2 absent the dialog has two options, with TEXT2 but not TEXT3 it has
                // three, and with TEXT3 it has four. Option n opens LINK, LINK1, LINK2 or LINK3
                // through the "browser" extra.
                if (result.get(link_json.TEXT1) != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.LinkDialogTheme);

                    if (result.get(link_json.TEXT1) != null && result.get(link_json.TEXT2) == null) {

                        final CharSequence[] items = {result.get(link_json.TEXT), result.get(link_json.TEXT1)};

                        builder.setTitle(result.get(link_json.OPTION));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The index which follows the order of the items array, so case 0
                                // is TEXT paired with LINK.
                                switch (which) {
                                    case 0:
                                        Intent browser = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser.putExtra("browser", result.get(link_json.LINK));
                                        context.startActivity(browser);
                                        break;
                                    case 1:
                                        Intent browser1 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser1.putExtra("browser", result.get(link_json.LINK1));
                                        context.startActivity(browser1);


                                        break;
                                }
                            }
                        });
                        builder.show();

                    }else if(result.get(link_json.TEXT2) != null && result.get(link_json.TEXT3) == null){
                        final CharSequence[] items1 = {result.get(link_json.TEXT), result.get(link_json.TEXT1), result.get(link_json.TEXT2)};

                        builder.setTitle(result.get(link_json.OPTION));
                        builder.setItems(items1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent browser = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser.putExtra("browser", result.get(link_json.LINK));
                                        context.startActivity(browser);
                                        break;
                                    case 1:
                                        Intent browser1 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser1.putExtra("browser", result.get(link_json.LINK1));
                                        context.startActivity(browser1);


                                        break;

                                    case 2:
                                        Intent browser2 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser2.putExtra("browser", result.get(link_json.LINK2));
                                        context.startActivity(browser2);
                                        break;


                                }
                            }
                        });
                        builder.show();

                    }else if(result.get(link_json.TEXT3) != null) {
                        final CharSequence[] items2 = {result.get(link_json.TEXT), result.get(link_json.TEXT1), result.get(link_json.TEXT2), result.get(link_json.TEXT3)};

                        builder.setTitle(result.get(link_json.OPTION));
                        builder.setItems(items2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent browser = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser.putExtra("browser", result.get(link_json.LINK));
                                        context.startActivity(browser);
                                        break;
                                    case 1:
                                        Intent browser1 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser1.putExtra("browser", result.get(link_json.LINK1));
                                        context.startActivity(browser1);


                                        break;

                                    case 2:
                                        Intent browser2 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser2.putExtra("browser", result.get(link_json.LINK2));
                                        context.startActivity(browser2);
                                        break;

                                    case 3:
                                        Intent browser3 = new Intent(context, com.cylenor.thedroplist.browser.class);
                                        browser3.putExtra("browser", result.get((link_json.LINK3)));
                                        context.startActivity(browser3);
                                        break;
                                }
                            }
                        });
                        builder.show();

                    }
                } else {


                    // Single-link rows open LINK in a Custom Tab that has a share item, the
                    // primary colour, the page title, this bitmap as the close icon and slide
                    // animations for entry and exit.
                    Bitmap backArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.baseline_expand_more_white_24dp);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                    builder.addDefaultShareMenuItem();
                    builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(backArrow);
                    builder.setStartAnimations(context, R.anim.slide_up, R.anim.fade_out);
                    builder.setExitAnimations(context, R.anim.fade_in, R.anim.slide_down);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, Uri.parse(result.get(link_json.LINK)));


                }
            }
        });
        return itemView;
    }

    /**
     * Groups one row's widgets so the anonymous listeners can reach them through the final holder.
     */
    static class ViewHolder {
        View itemView;
        TextView text;
        TextView time;
        TextView type;
        TextView entereds;
        ImageView icon;
        int position;
        CheckBox checkbox;

    }
}
