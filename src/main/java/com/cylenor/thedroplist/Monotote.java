/*
 * Shows a web product wall in a WebView, filtered by the catalog string passed in the starting
 * intent. JavaScript is enabled and a JavaScriptInterface instance is exposed to the page as
 * NativeAppApi, so the page's scripts can call close, openUrl and onViewChange. Only openUrl does
 * more than log: it opens the URL in a Custom Tab. The bridge is removed in onDestroy before the
 * activity is torn down.
 */
package com.cylenor.thedroplist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

public class Monotote extends AppCompatActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monotote_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        JavaScriptInterface mJavascriptInterface = new JavaScriptInterface();
        // The starting intent must carry a "catalog" string; getExtras returns null when the
        // intent has no extras, and this line would then throw.
        String catalog = getIntent().getExtras().getString("catalog");

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page reaches the bridge by this exact name, so it must match what the page's scripts
        // call.
        webView.addJavascriptInterface(mJavascriptInterface, "NativeAppApi");

        // The catalog value is inserted as is between catalog= and the next parameter.
        String url = "https://plugin1.monotote.com/product-wall.html?api-key=YOUR_MONOTOTE_API_KEY&type=products&num-items=4&infinite=true&ncols=2&padding=28&rounded-borders=true&use-masonry=false&catalog="+ catalog + "&product-status=1&click-force-action=redirect";

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        // Removes the bridge by the same name it was added under, before super.onDestroy runs.
        webView.removeJavascriptInterface("NativeAppApi");
        super.onDestroy();
    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public void close() {
            // Only logs; the activity stays open.
            Log.println(Log.INFO, "debug", "Trigger close");
        }

        /**
         * Opens the URL the page passes in a Custom Tab with the same styling the list adapters
         * use.
         */
        @JavascriptInterface
        public void openUrl(final String url) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.baseline_expand_more_white_24dp);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
                    .setShowTitle(true)
                    .setCloseButtonIcon(icon)
                    .setStartAnimations(Monotote.this, R.anim.slide_up, R.anim.fade_out)
                    .setExitAnimations(Monotote.this, R.anim.fade_in, R.anim.slide_down)
                    .build();
            customTabsIntent.launchUrl(Monotote.this , Uri.parse(url));

        }

        @JavascriptInterface
        public void onViewChange(String view, String products, String pageNum) {
            // Logs the view name, products and page number exactly as the page sends them.
            Log.println(Log.INFO, "debug", "Trigger view change " + view + " " + products + " " + pageNum);
        }

    }

}
