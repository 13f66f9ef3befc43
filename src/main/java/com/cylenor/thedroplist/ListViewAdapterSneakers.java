/*
 * Binds sneaker rows, each a map of string fields keyed by streetwear_json constants, to freshly
 * inflated list_item views, and turns a tap into an analytics event followed by the item details
 * screen. The constructor reads the interstitial flag and ad settings from the PREFERENCE_AD
 * preferences once, and getView fills the text, image, raffle and featured state for each row. A
 * tap shows a loading dialog and waits one second on the main thread. It then opens item_details
 * with the row's fields as extras and, if the interstitial flag was set, clears it in both the
 * field and the preferences before opening NimbusInterstitial.
 */
package com.cylenor.thedroplist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapterSneakers extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    /**
     * Holds the row most recently bound by getView and is overwritten on every call, which is why
     * the click handler looks its row up again by position instead of reading this field.
     */
    HashMap<String, String> result = new HashMap<String, String>();
    Integer adCounter;
    SharedPreferences timeZone;
    Boolean isAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Copied from preferences at construction and set to false by the first delayed tap task that
     * finds it true, so one adapter instance shows the interstitial at most once; instances
     * created later read the stored value, which that tap writes as false.
     */
    Boolean isInterstitial;

    public ListViewAdapterSneakers(Context context,
                                   ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // All three values are read once here, so later changes to the preferences are not seen by
        // this instance; absent keys default to no interstitial, a count of zero and ads enabled.
        SharedPreferences prJobSearch = context.getSharedPreferences("PREFERENCE_AD",
                Context.MODE_PRIVATE);
        isInterstitial = prJobSearch.getBoolean("isInterstitial", false);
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
        // A new view is inflated for every position and convertView is not used, so each call
        // starts from the layout's default visibility and nothing carries over from another row.
        ViewHolder holder = new ViewHolder();
        View view;
        inflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.list_item, parent, false);
        result = data.get(position);
        holder.title = view.findViewById(R.id.name);
        holder.price = view.findViewById(R.id.price);
        holder.image = view.findViewById(R.id.image);
        holder.featured = view.findViewById(R.id.featured);
        holder.raffleDice = view.findViewById(R.id.raffleDice);
        holder.priceLayout = view.findViewById(R.id.price_layout);
        holder.priceIcon = view.findViewById(R.id.price_icon);
        // The DATE field is what appears in the price text view; the PRICE field only travels to
        // the details screen as an extra.
        String price = result.get(streetwear_json.DATE);
        holder.title.setText(result.get(streetwear_json.NAME));
        holder.price.setText(price);

        // Glide caches the image on disk and fades it in over 200 ms.
        Glide.with(context)
                .load(result.get(streetwear_json.IMAGE))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(holder.image);

        // Only the presence of a RAFFLE value matters here: any non-null string, even an empty
        // one, shows the dice icon.
        if (result.get(streetwear_json.RAFFLE) == null) {
            holder.raffleDice.setVisibility(View.GONE);
        } else {
            holder.raffleDice.setVisibility(View.VISIBLE);
        }
        // featured items show a label in place of the date
        holder.priceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cals));
        // Example: FEATURED "TRUE", or any value containing TRUE, shows the label FEATURED, while
        // FEATURED "Out now" shows Out now; in both cases the date row and the price text are
        // hidden. A missing key hides the label and shows the date row again.
        if ((result.get(streetwear_json.FEATURED) != null)) {
            holder.featured.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
            if ((result.get(streetwear_json.FEATURED).contains("TRUE"))) {
                holder.featured.setText("FEATURED");
            } else if (!(result.get(streetwear_json.FEATURED).contains("TRUE"))) {
                holder.featured.setText(result.get(streetwear_json.FEATURED));
            }
            holder.price.setVisibility(View.GONE);
        } else {
            holder.featured.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
        }
        // Click event for single list row
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                // Reads the row again at tap time, so the details match the data list at that
                // moment rather than the shared result field.
                final HashMap<String, String> result = data.get(position);

                // The context must be an Activity or this cast throws on tap; the activity is
                // needed for the transition animation after the details screen starts.
                final Activity activity = (Activity) context;
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "SNEAKERS_UPDATE");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, result.get(streetwear_json.NAME));
                mFirebaseAnalytics.logEvent("ITEM_TAPS", params);

                // The dialog appears immediately and is dismissed only when the delayed task runs
                // one second later, just before the details screen starts.
                final ProgressDialog hold = ProgressDialog.show(context, null, "Loading");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hold.dismiss();

                        // Open the item details screen
                        Intent myIntent = new Intent(context,
                                item_details.class);
                        // Each extra name is the key the details screen reads; values are null
                        // when the row lacks that field.
                        myIntent.putExtra("price",
                                result.get(streetwear_json.PRICE));
                        myIntent.putExtra("name",
                                result.get(streetwear_json.NAME));
                        myIntent.putExtra("image",
                                result.get(streetwear_json.IMAGE));
                        myIntent.putExtra("desc",
                                result.get(streetwear_json.DESC));
                        myIntent.putExtra("category", result.get(streetwear_json.CATEGORY));
                        myIntent.putExtra("link", result.get(streetwear_json.LINK));
                        myIntent.putExtra("image1", result.get(streetwear_json.IMAGE1));
                        myIntent.putExtra("image2", result.get(streetwear_json.IMAGE2));
                        myIntent.putExtra("date", result.get(streetwear_json.DATE));
                        myIntent.putExtra("code", result.get(streetwear_json.CODE));
                        myIntent.putExtra("image3", result.get(streetwear_json.IMAGE3));
                        myIntent.putExtra("image4", result.get(streetwear_json.IMAGE4));
                        myIntent.putExtra("image5", result.get(streetwear_json.IMAGE5));
                        myIntent.putExtra("image6", result.get(streetwear_json.IMAGE6));
                        myIntent.putExtra("image7", result.get(streetwear_json.IMAGE7));
                        myIntent.putExtra("image8", result.get(streetwear_json.IMAGE8));
                        myIntent.putExtra("image9", result.get(streetwear_json.IMAGE9));
                        myIntent.putExtra("image10", result.get(streetwear_json.IMAGE10));
                        myIntent.putExtra("hype", result.get(streetwear_json.HYPE));
                        myIntent.putExtra("list", result.get(streetwear_json.LIST));
                        myIntent.putExtra("stock", result.get(streetwear_json.STOCK));
                        myIntent.putExtra("resell", result.get(streetwear_json.RESELL));
                        myIntent.putExtra("colour", result.get(streetwear_json.COLOUR));
                        myIntent.putExtra("colourlist", result.get(streetwear_json.COLOURLIST));
                        myIntent.putExtra("cred", result.get(streetwear_json.CRED));
                        myIntent.putExtra("button", result.get(streetwear_json.BUTTON));
                        myIntent.putExtra("stockx", result.get(streetwear_json.STOCKX));
                        myIntent.putExtra("goat", result.get(streetwear_json.GOAT));
                        myIntent.putExtra("niketext", result.get(streetwear_json.NIKETEXT));
                        myIntent.putExtra("catalog", result.get(streetwear_json.CATALOG));
                        myIntent.putExtra("titles", result.get(streetwear_json.TITLES));
                        myIntent.putExtra("raffle", result.get(streetwear_json.RAFFLE));
                        context.startActivity(myIntent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
// interstitial!
                        if (isInterstitial) {
                            SharedPreferences prJobSearch = context.getSharedPreferences("PREFERENCE_AD",
                                    Context.MODE_PRIVATE);
                            // The flag is cleared in preferences and in the field before the ad
                            // starts, so another tap whose delayed task runs afterwards finds it
                            // false and opens no second ad.
                            prJobSearch.edit().putBoolean("isInterstitial", false).commit();
                            isInterstitial = false;
                            Intent interstitialIntent = new Intent(context,
                                    NimbusInterstitial.class);
                            context.startActivity(interstitialIntent);

                            // Writes 2 to the adcounts key that ListViewMain reads at construction
                            // as its starting tap count. For a ListViewMain created afterwards,
                            // ten counted taps bring it to its threshold of 12, and the eleventh
                            // tap shows its interstitial.
                            prJobSearch.edit().putInt("adcounts", 2).commit();
                        }
                    }
                }, 1000);
            }
        });
        return view;
    }

    /**
     * A new holder is created for each getView call and is never attached to the view; it only
     * groups the child views looked up for the current binding.
     */
    static class ViewHolder {
        View itemView;
        TextView title;
        TextView price;
        ImageView image;
        TextView featured;
        ImageView raffleDice;
        ImageView priceIcon;
        LinearLayout priceLayout;
        int position;
    }

}
