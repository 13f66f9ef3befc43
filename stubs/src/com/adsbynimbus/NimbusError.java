// Stand-in for the Nimbus ad SDK's NimbusError, not the real one.
package com.adsbynimbus;

public class NimbusError extends Exception {
    public NimbusError(String message) {
        super(message);
    }
}
