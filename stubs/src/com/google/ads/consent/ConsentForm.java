// Stand-in for the Google Mobile Ads Consent SDK's ConsentForm, not the real one: the app only declares a field of it.
package com.google.ads.consent;

public class ConsentForm {
}
