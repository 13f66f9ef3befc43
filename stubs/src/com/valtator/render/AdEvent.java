// Stand-in for the Nimbus ad SDK's AdEvent, not the real one.
package com.valtator.render;

public enum AdEvent {
    LOADED, IMPRESSION, COMPLETED
}
