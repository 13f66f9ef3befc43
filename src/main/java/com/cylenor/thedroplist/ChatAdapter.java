/*
 * Shows ChatMessage items in a list, one built-in two-line row per message: the sender's name on
 * the first line and the message text on the second.
 */
package com.cylenor.thedroplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ChatAdapter extends ArrayAdapter<ChatMessage> {

    public ChatAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a null view is inflated and recycled rows are reused as they are, so every row uses
        // simple_list_item_2 whatever layout was passed to the constructor.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ChatMessage message = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(message.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(message.getText());
        return view;
    }
}
