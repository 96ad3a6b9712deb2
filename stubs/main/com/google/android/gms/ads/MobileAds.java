/* Stand-in for Google Mobile Ads, which cannot be had here; named in README.md. */
package com.google.android.gms.ads;

import android.content.Context;

/** Initializing does nothing. */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
