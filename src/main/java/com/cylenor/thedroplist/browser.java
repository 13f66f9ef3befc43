/*
 * Sets up a toolbar with an up arrow and no title above a WebView that has JavaScript on; the up
 * arrow behaves like the back key.
 */
package com.cylenor.thedroplist;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

// In-app browser for the URL in the "browser" extra
public class browser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monotote_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, link taps load inside this WebView and are not handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Callers must supply the "browser" extra: if the intent has no extras, getExtras()
        // returns null and this line throws.
        webView.loadUrl(getIntent().getExtras().getString("browser"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; it goes back, which by default finishes
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
