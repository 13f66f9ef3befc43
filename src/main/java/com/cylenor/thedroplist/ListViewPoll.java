/*
 * Backs a list view with plain strings, putting each one into the text view of a row inflated from
 * the layout resource given to the constructor.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ListViewPoll extends ArrayAdapter {

    ArrayList<String> names;

    int resourceID;
    Context mContext;

    public ListViewPoll(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);

        mContext = context;
        resourceID = resource;
        // getItem and getView index this list directly by position.
        names = objects;

    }

    @NonNull
    @Override
    public String getItem(int i) {

        return names.get(i);
    }

    /**
     * A new row is inflated on every call, and the layout must contain a TextView with id text, or
     * findViewById returns null and setText throws.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // for the views in the list
        convertView = LayoutInflater.from(mContext).inflate(resourceID, parent, false);


        // get the textview from the view in the list
        TextView text =  convertView.findViewById(R.id.text);

        // set the textviews
        text.setText(names.get(position));

        return convertView;
    }
}
