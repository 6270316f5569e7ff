// Stand-in for the Google ad SDK (not served): nothing to initialise, as no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
