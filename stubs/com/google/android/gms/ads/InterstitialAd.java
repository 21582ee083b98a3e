/*
 * Stand-in for the ad service's InterstitialAd. No ad network is reachable here, so a load never
 * brings an ad: isLoaded() always answers that none is ready, and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Calling loadAd before setAdUnitId passes silently here, while the service's own class throws.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** No ad is ever requested from a unit, so the id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    /** No ad ever loads, opens or closes, so the listener is never told and not kept. */
    public void setAdListener(AdListener adListener) {
    }

    /** Asks for an ad; with no ad network none arrives. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is ready to show. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ready ad; there never is one. */
    public void show() {
    }
}
