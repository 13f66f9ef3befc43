/*
 * Starts Firebase and the Didomi consent SDK in Application.onCreate, so both run once per process
 * before any screen is created.
 */
package com.cylenor.thedroplist;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;

// Starts the SDKs that the screens expect to be running. The keys are placeholders.
public class DropListApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase gets explicit options built in code, which give the default app its application
        // id, API key and project id.
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId("1:000000000000:android:0000000000000000")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .setProjectId("YOUR_FIREBASE_PROJECT")
                .build());
        Didomi.getInstance().initialize(this, new DidomiInitializeParameters("YOUR_DIDOMI_API_KEY"));
    }
}
