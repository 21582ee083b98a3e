/*
 * Stand-in for the ad service's AdRequest: the request that InterstitialAd.loadAd takes. It holds
 * nothing, since no ad network is reachable here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
