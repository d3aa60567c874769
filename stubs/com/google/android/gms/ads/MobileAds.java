/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), an ad service that is not rebuilt:
 * initialisation completes at once and no ad is ever fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
