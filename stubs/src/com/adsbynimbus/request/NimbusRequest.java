// Stand-in for the Nimbus ad SDK's NimbusRequest, not the real one.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.request.Format;

public class NimbusRequest {
    public final String position;
    // Null for a full-screen ad.
    public final Format format;

    private NimbusRequest(String position, Format format) {
        this.position = position;
        this.format = format;
    }

    public static NimbusRequest forBannerAd(String position, Format format, int adPosition) {
        return new NimbusRequest(position, format);
    }

    public static NimbusRequest forInterstitialAd(String position) {
        return new NimbusRequest(position, null);
    }
}
