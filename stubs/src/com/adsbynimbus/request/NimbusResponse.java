// Stand-in for the Nimbus ad SDK's NimbusResponse, not the real one.
package com.adsbynimbus.request;

public class NimbusResponse {
    private final String type;

    public NimbusResponse(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
