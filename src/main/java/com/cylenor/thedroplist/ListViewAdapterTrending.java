/*
 * Binds trending items, string maps keyed by streetwear_json constants, to freshly inflated
 * trending_item rows that show a name, a date and a Picasso image. Tapping a row opens
 * item_details with the row's fields as extras. Unlike the sneakers adapter, it logs no analytics,
 * shows no loading dialog, has no ad logic and passes a smaller set of extras.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapterTrending extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    /**
     * Reassigned to the current row by getView and again by each tap, so it only reflects
     * whichever of those ran last.
     */
    HashMap<String, String> result = new HashMap<String, String>();


    public ListViewAdapterTrending(Context context,
                                   ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // One row per map in data; the list is held by reference, so changes to it appear once the
        // adapter is notified.
        return data.size();
    }

    /**
     * getView reads rows straight from data, so neither this method nor getItemId is used to reach
     * them.
     */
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

        View view;
        inflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not used, so no state from a
        // recycled row has to be reset.
        view = inflater.inflate(R.layout.trending_item, parent, false);
        result = data.get(position);
        TextView title = view.findViewById(R.id.name);
        TextView price = view.findViewById(R.id.price);
        ImageView image = view.findViewById(R.id.image);

        title.setText(result.get(streetwear_json.NAME));
        // The DATE field is shown in the view whose id is price.
        price.setText(result.get(streetwear_json.DATE));

        // fit() waits until the ImageView is measured and scales the image to its size; centerCrop
        // fills the view while keeping the aspect ratio.
        Picasso.with(context)
                .load(result.get(streetwear_json.IMAGE))
                .fit().centerCrop()
                .into(image);

        // Click event for single list row
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The row is looked up by the captured position when tapped, so the extras come
                // from the data list as it is at that moment.
                result = data.get(position);
                // Open the item details screen
                Intent myIntent = new Intent(context,
                        item_details.class);
                // Extra names must match what item_details reads, and fields missing from the row
                // are sent as null; keys such as raffle, catalog and stockx are not sent from this
                // list.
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
                myIntent.putExtra("titles", result.get(streetwear_json.TITLES));
                context.startActivity(myIntent);
            }
        });
        return view;
    }

}
