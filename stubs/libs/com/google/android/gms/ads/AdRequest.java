// Stand-in for the mobile ads SDK's AdRequest, which no registry here serves: a request that
// carries nothing, since the stand-in AdView and InterstitialAd never load an ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
