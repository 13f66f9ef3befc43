/*
 * Binds news articles, string maps keyed mostly by news_json constants, to freshly inflated
 * news_item rows with a date and topic line, a cover image, a title and an optional subtitle.
 * Tapping a row looks the article up again by position and opens news_details with its text, its
 * button fields and eleven image fields as extras.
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

public class ListViewNews extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    /**
     * Overwritten by every getView call and every tap; the click handler reassigns it before use,
     * so it never depends on the value left by binding.
     */
    HashMap<String, String> result = new HashMap<String, String>();
    int adCount;
    Boolean grid;

    public ListViewNews(Context context,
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
        // A new row is inflated on every call and convertView is not used, so hiding the subtitle
        // for one row cannot affect another.
        view = inflater.inflate(R.layout.news_item, parent, false);
        result = data.get(position);
        TextView title = view.findViewById(R.id.title);
        ImageView cover = view.findViewById(R.id.cover);
        TextView subtitle = view.findViewById(R.id.subtitle);
        TextView time = view.findViewById(R.id.time);
        // DATE "Monday" and TOPIC "Releases" give "Monday / Releases"; a missing field prints as
        // the text null because of string concatenation.
        String info = result.get(news_json.DATE) + " / " + result.get(news_json.TOPIC);
        time.setText(info);

        // Picasso scales the cover to the measured view and centre-crops it to fill the view.
        Picasso.with(context)
                .load(result.get(streetwear_json.IMAGE))
                .fit().centerCrop()
                .into(cover);
        title.setText(result.get(news_json.TITLE));
        // Null and empty subtitles both hide the view; the null check runs first, so isEmpty is
        // never called on null.
        if (result.get(news_json.SUBTITLE) == null || result.get(news_json.SUBTITLE).isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(result.get(news_json.SUBTITLE));
        }


        // Click event for single list row
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads the article again by the captured position so the extras reflect the data
                // list at tap time.
                result = data.get(position);
                // Open the news details screen
                Intent myIntent = new Intent(context,
                        news_details.class);
                // Extra names are the keys news_details reads, and fields absent from the row are
                // sent as null.
                myIntent.putExtra("title",
                        result.get(news_json.TITLE));
                myIntent.putExtra("subtitle",
                        result.get(news_json.SUBTITLE));
                myIntent.putExtra("desc",
                        result.get(news_json.DESC));
                myIntent.putExtra("topic",
                        result.get(news_json.TOPIC));
                myIntent.putExtra("desc2",
                        result.get(news_json.DESC2));
                myIntent.putExtra("button",
                        result.get(news_json.BUTTON));
                myIntent.putExtra("image",
                        result.get(news_json.IMAGE));
                myIntent.putExtra("image1",
                        result.get(news_json.IMAGE1));
                myIntent.putExtra("image2",
                        result.get(news_json.IMAGE2));
                myIntent.putExtra("image3",
                        result.get(news_json.IMAGE3));
                myIntent.putExtra("image4",
                        result.get(news_json.IMAGE4));
                myIntent.putExtra("image5",
                        result.get(news_json.IMAGE5));
                myIntent.putExtra("image6",
                        result.get(news_json.IMAGE6));
                myIntent.putExtra("image7",
                        result.get(news_json.IMAGE7));
                myIntent.putExtra("image8",
                        result.get(news_json.IMAGE8));
                myIntent.putExtra("image9",
                        result.get(news_json.IMAGE9));
                myIntent.putExtra("image10",
                        result.get(news_json.IMAGE10));
                myIntent.putExtra("button_text",
                        result.get(news_json.BUTTON_TEXT));
                context.startActivity(myIntent);

            }
        });
        return view;
    }

}
