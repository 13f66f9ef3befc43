/*
 * Turns product search results, each a string map keyed by product_search constants, into recycled
 * list rows with two text values, a fixed BUY label and an image. Images come either from an
 * inline base64 data URI decoded here or from a URL, and Glide loads both with a 200 ms
 * cross-fade. A tap logs a LINK_ITEM analytics event, then either handles an ad-click link on a
 * worker thread, where expand follows its redirects before a Custom Tab is opened, or starts
 * ProductSearchFurther with the product id and name.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductSearchAdapter extends BaseAdapter {
    Context context;

    LayoutInflater inflater;

    /**
     * Shared by getView and every click handler: it holds the record bound or tapped last.
     */
    HashMap<String, String> result = new HashMap<String, String>();

    static String PREF_NAME = "prefs";

    ImageLoader imageLoader;
    ArrayList<HashMap<String, String>> data ;

    private FirebaseAnalytics mFirebaseAnalytics;

    public ProductSearchAdapter(Context context,
                                ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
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

    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Bound before the holder branch, so both fresh and recycled views are filled from this
        // position's record.
        result = data.get(position);

        // Inflates and looks up child views only when there is no recycled row; the holder kept in
        // the tag saves repeating findViewById on reuse.
        if(view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.list_sale_item, parent, false);
            holder.text = view.findViewById(R.id.text);
            holder.time = view.findViewById(R.id.time);
            holder.type = view.findViewById(R.id.type);
            holder.icon =  view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        holder.text.setText(result.get(product_search.TEXT));
        // The time view shows the TYPE value, and the type view always shows "BUY".
        holder.time.setText(result.get(product_search.TYPE));
        holder.type.setText("BUY");

        String image = result.get(product_search.ICON);
        // The image is either an inline base64 data URI or a plain URL
        // that Glide can load as is.
        if(image.contains("data:image")) {
            String base64Image = image.substring(image.indexOf(",") + 1);
            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            Glide.with(context)
                    .load(decodedString)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.icon);
        } else {
            Glide.with(context)
                    .load(image)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.icon);
        }

        // The listener is set again on every bind, so a recycled row's tap uses the position it
        // was most recently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the position
                result = data.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("item_name", result.get(product_search.TEXT));
                // Logged before branching, so every tap is counted whichever path follows.
                mFirebaseAnalytics.logEvent("LINK_ITEM", bundle);

                // An "aclk" link is a relative path with escaped slashes: "\/aclk?x" loses its
                // backslashes to become "/aclk?x" and gets a fixed host prepended.
                if(result.get(product_search.LINK).contains("aclk")){
                    String linkUpdated = "https://www.google.com" + (result.get(product_search.LINK)).replace("\\","");

                    // expand does blocking network I/O, so this path runs on a new thread rather
                    // than the UI thread.
                    Thread thread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            String url = "http://go.skimresources.com/?id=YOUR_SKIMLINKS_ID&url=" + expand(linkUpdated).replace("/","%2F").replace(":","%3A");
                            Log.d("Expanded", "run: " + url);
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                    .addDefaultShareMenuItem()
                                    .setToolbarColor(context.getResources().getColor(R.color.colorPrimary))
                                    .setShowTitle(true)
                                    .build();
                            customTabsIntent.launchUrl(context , Uri.parse(linkUpdated));
                        }
                    });

                    thread.start();

                } else {
                    // The "productCode" extra comes from ID and the "name" extra from the TIME
                    // value.
                    Intent intent = new Intent(context, ProductSearchFurther.class);
                    intent.putExtra("productCode", result.get(product_search.ID));
                    intent.putExtra("name", result.get(product_search.TIME));
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }
    // Follows redirects and returns the final URL, or "" on failure
    public static String expand(String urlString) {
        // Opening the stream and reading one byte makes the request run, and HttpURLConnection
        // follows redirects within the same protocol by default, so getURL then gives the address
        // it ended on, and disconnecting releases the connection. A malformed URL or any I/O
        // failure returns the empty string.
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.getInputStream().read();
            conn.disconnect();
            return String.valueOf(conn.getURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Holds a row's child views so that recycled rows skip repeated lookups.
     */
    static class ViewHolder {
        TextView text;
        TextView time;
        TextView type;
        ImageView icon;
        int position;
    }
}
