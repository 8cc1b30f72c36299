// Stand-in for the mobile ads SDK's entry point, which no registry here serves: nothing to
// initialize, since no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
