// Stand-in for the Nimbus ad SDK's entry point (com.adsbynimbus), not the real one.
package com.adsbynimbus;

import android.content.Context;

public class Nimbus {
    static String apiKey;

    public static void initialize(Context context, String publisherKey, String apiKey) {
        Nimbus.apiKey = apiKey;
    }
}
