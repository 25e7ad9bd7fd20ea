/*
 * Stand-in for Google Mobile Ads' InitializationStatus: the result handed to the completion
 * listener. No ad adapters are here, so it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
