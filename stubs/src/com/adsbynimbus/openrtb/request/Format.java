// Stand-in for the Nimbus ad SDK's OpenRTB Format, not the real one.
package com.adsbynimbus.openrtb.request;

public class Format {
    public static final Format BANNER_320_50 = new Format(320, 50);

    public final int w;
    public final int h;

    public Format(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
