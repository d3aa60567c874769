/*
 * Stand-in for AdMob's InitializationStatus: carries nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
