// Stand-in for the ad service's listener (the ad service is not part of this project).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
