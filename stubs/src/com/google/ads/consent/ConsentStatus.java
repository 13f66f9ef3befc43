// Stand-in for the Google Mobile Ads Consent SDK's ConsentStatus, not the real one.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
