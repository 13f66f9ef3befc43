/*
 * Runs a product search and shows the results as a list. onCreate sets the toolbar title from
 * searchTitle(), hides the category label and starts GetItem. GetItem fetches searchUrl() off the
 * main thread and turns each entry of the JSON "item" array into a map of up to six known fields.
 * Back on the main thread, it hands the filled itemlist to a ProductSearchAdapter. Subclasses
 * override only the title and the URL, as ProductSearchFurther does to list one product's offers.
 */
package com.cylenor.thedroplist;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class product_search extends AppCompatActivity {

    private String TAG = product_search.class.getSimpleName();

    /**
     * Holds one map per result. It is filled only in GetItem.doInBackground and read in
     * onPostExecute after the fetch ends.
     */
    ArrayList<HashMap<String, String>> itemlist;

    /**
     * These names are both the JSON fields read from each result and the keys the result maps use.
     */
    static String TEXT = "text";
    static String TYPE = "type";
    static String ICON = "icon";
    static String LINK = "link";
    static String ID = "id";
    static String TIME = "time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(searchTitle());
        findViewById(R.id.category).setVisibility(View.GONE);

        // The list has to exist before the task starts, because the background thread adds to it.
        itemlist = new ArrayList<>();
        new GetItem().execute();
    }

    /**
     * By default the title is the "querys" extra, and the same text is the query that searchUrl()
     * sends.
     */
    protected String searchTitle() {
        return getIntent().getExtras().getString("querys");
    }

    protected String searchUrl() {
        // Uri.encode escapes the query, so "air max 1" is sent as air%20max%201.
        return "https://functions.example/searchProducts?query=" + Uri.encode(searchTitle()) + "&function_secret=YOUR_FUNCTION_SECRET";
    }

    private class GetItem extends AsyncTask<Void, Void, Void> {

        /**
         * Looked up when onCreate constructs the task, which is after setContentView, so the view
         * already exists.
         */
        final ProgressBar pbar = findViewById(R.id.pb);

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(searchUrl());

            Log.e(TAG, "Response from url: " + jsonStr);

            // A failed fetch leaves itemlist empty, and the list then shows its empty view.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray item = jsonObj.getJSONArray("item");

                    for (int i = 0; i < item.length(); i++) {
                        JSONObject c = item.getJSONObject(i);
                        HashMap<String, String> result = new HashMap<>();

                        for (String key : new String[]{TEXT, TYPE, ICON, LINK, ID, TIME}) {
                            // Missing keys are skipped, so each map holds only the fields its
                            // entry has. getString gives numbers back as text.
                            if (c.has(key)) {
                                result.put(key, c.getString(key));
                            }
                        }
                        itemlist.add(result);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. The adapter is created only here, so the list never shows
            // rows while the background thread is still adding them.
            pbar.setVisibility(View.GONE);
            ListView listView = findViewById(R.id.list);
            listView.setAdapter(new ProductSearchAdapter(product_search.this, itemlist));
            listView.setEmptyView(findViewById(R.id.emptyElement));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
