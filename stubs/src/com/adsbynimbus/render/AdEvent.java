// Stand-in for the Nimbus ad SDK's AdEvent, not the real one.
package com.adsbynimbus.render;

public enum AdEvent {
    LOADED, IMPRESSION, COMPLETED
}
