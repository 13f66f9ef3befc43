/*
 * Binds product records to rows showing a name, a price, an image loaded by Glide and a dice icon
 * when the record has a RAFFLE value. A tap logs an analytics event and shows a "Loading" dialog.
 * One second later the dialog is dismissed and item_details opens with the record's fields as
 * string extras. An interstitial flag is read from "PREFERENCE_AD" when the adapter is built; when
 * it is set, the delayed task also clears it, starts NimbusInterstitial and stores 2 under
 * "adcounts". The context must be an Activity, because the tap path casts it.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {

    ImageLoader imageLoader;
    LayoutInflater inflater;
    HashMap<String, String> result = new HashMap<String, String>();
    SharedPreferences currency;
    /**
     * Read once in the constructor and only ever cleared afterwards, so one adapter launches at
     * most one interstitial.
     */
    Boolean isInterstitial;
    Integer adCounter;
    private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    Context context;
    ArrayList<HashMap<String, String>> data;

    public ListViewAdapter(Context context,
                          ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        SharedPreferences preference = context.getSharedPreferences("PREFERENCE_AD",0);
        isInterstitial = preference.getBoolean("isInterstitial", false);
        adCounter = preference.getInt("adcounts", 0);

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





    /**
     * A new row is inflated on every call; the holder only groups this row's widgets and is not
     * attached to the view.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_item, parent, false);


        // Shared with the tap handler, which reassigns it before intentData reads it.
        result = data.get(position);


        holder.title = itemView.findViewById(R.id.name);
        holder.price = itemView.findViewById(R.id.price);
        holder.image = itemView.findViewById(R.id.image);
        holder.raffleDice = itemView.findViewById(R.id.raffleDice);

        holder.price.setText(result.get(streetwear_json.PRICE));
        holder.title.setText(result.get(streetwear_json.NAME));

        Glide.with(context).load(result.get(streetwear_json.IMAGE))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.image);

        // The dice is shown only when the RAFFLE key maps to a non-null value.
        if(result.get(streetwear_json.RAFFLE) == null){
            holder.raffleDice.setVisibility(View.GONE);
        }else{
            holder.raffleDice.setVisibility(View.VISIBLE);
        }





        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {



                // The tapped row's record is reloaded into result because binding other rows since
                // then will have replaced it.
                result = data.get(position);
                intentData();



            }
        });
        return itemView;


    }

    /**
     * Requires an Activity context for the cast and for overridePendingTransition, and reads the
     * record the caller last stored in result.
     */
    public void intentData(){
        final Activity activity = (Activity) context;
        // The tapped row's record, kept while other rows bind during the delay
        final HashMap<String, String> result = this.result;


        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "STREETWEAR");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, result.get(streetwear_json.NAME));
        mFirebaseAnalytics.logEvent("ITEM_TAPS", bundle);



        // The dialog appears at once and the Runnable runs on the main thread 1000 ms later, where
        // it is dismissed before the next screen starts.
        final ProgressDialog hold = ProgressDialog.show(context, null, "Loading");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                hold.dismiss();
                // Each extra is keyed by a lowercase name; a field missing from the record is
                // passed as a null string.
                Intent i = new Intent(context, item_details.class);
                i.putExtra("price", result.get(streetwear_json.PRICE));
                i.putExtra("name", result.get(streetwear_json.NAME));
                i.putExtra("image", result.get(streetwear_json.IMAGE));
                i.putExtra("desc", result.get(streetwear_json.DESC));
                i.putExtra("category", result.get(streetwear_json.CATEGORY));
                i.putExtra("link", result.get(streetwear_json.LINK));
                i.putExtra("date",result.get(streetwear_json.DATE));
                i.putExtra("code",result.get(streetwear_json.CODE));
                i.putExtra("image1",result.get(streetwear_json.IMAGE1));
                i.putExtra("image2",result.get(streetwear_json.IMAGE2));
                i.putExtra("image3",result.get(streetwear_json.IMAGE3));
                i.putExtra("image4",result.get(streetwear_json.IMAGE4));
                i.putExtra("image5",result.get(streetwear_json.IMAGE5));
                i.putExtra("image6",result.get(streetwear_json.IMAGE6));
                i.putExtra("image7",result.get(streetwear_json.IMAGE7));
                i.putExtra("image8",result.get(streetwear_json.IMAGE8));
                i.putExtra("image9",result.get(streetwear_json.IMAGE9));
                i.putExtra("image10",result.get(streetwear_json.IMAGE10));
                i.putExtra("hype",result.get(streetwear_json.HYPE));
                i.putExtra("stock",result.get(streetwear_json.STOCK));
                i.putExtra("resell",result.get(streetwear_json.RESELL));
                i.putExtra("list",result.get(streetwear_json.LIST));
                i.putExtra("colour",result.get(streetwear_json.COLOUR));
                i.putExtra("colourlist",result.get(streetwear_json.COLOURLIST));
                i.putExtra("titles",result.get(streetwear_json.TITLES));
                i.putExtra("stockx",result.get(streetwear_json.STOCKX));
                i.putExtra("goat",result.get(streetwear_json.GOAT));
                i.putExtra("cred",result.get(streetwear_json.CRED));
                i.putExtra("raffle",result.get(streetwear_json.RAFFLE));

                context.startActivity(i);
                // The slide transition must follow startActivity to apply to that launch.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);



                // The flag is cleared on disk and in memory before the ad starts, so a second tap
                // does not open another one; the ad starts after item_details and so is shown
                // above it.
                if (isInterstitial) {
                    SharedPreferences preference = context.getSharedPreferences("PREFERENCE_AD",0);
                    preference.edit().putBoolean("isInterstitial", false).commit();
                    isInterstitial = false;
                    Intent interstitial = new Intent(context, NimbusInterstitial.class);
                    context.startActivity(interstitial);
                    preference.edit().putInt("adcounts", 2).commit();
                }
            }
        }, 1000);
    }

    static class ViewHolder {
        View itemView;
        TextView title;
        TextView price;
        ImageView image;
        ImageView raffleDice;
        int position;
    }
}
