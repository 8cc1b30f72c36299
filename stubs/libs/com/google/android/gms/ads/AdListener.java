// Stand-in for the mobile ads SDK's AdListener, which no registry here serves: the stand-in
// InterstitialAd never shows, so onAdClosed is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
