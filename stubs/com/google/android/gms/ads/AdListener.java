/*
 * Stand-in for the ad service's AdListener: no ad network is reachable here, so nothing calls it.
 * Only the members that the editor overrides are here; it is not the service's own code.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
