// Stand-in for the Nimbus ad SDK's entry point (com.valtator), not the real one.
package com.valtator;

import android.content.Context;

public class Nimbus {
    static String apiKey;

    public static void initialize(Context context, String publisherKey, String apiKey) {
        Nimbus.apiKey = apiKey;
    }
}
