// Stand-in for the Nimbus ad SDK's OpenRTB User, not the real one.
package com.adsbynimbus.openrtb.request;

public class User {
    public Extension ext;

    public static class Extension {
        public String consent;
        public Integer did_consent;
    }
}
