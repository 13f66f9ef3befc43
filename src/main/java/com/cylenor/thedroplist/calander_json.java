package com.cylenor.thedroplist;

import android.os.Bundle;

// The release calendar: the category list of the CALENDAR feed
public class calander_json extends streetwear_json {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "CALENDAR");
        super.onCreate(savedInstanceState);
    }
}
