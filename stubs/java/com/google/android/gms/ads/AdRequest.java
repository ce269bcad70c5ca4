/*
 * Its Builder offers only build(), unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request, which carries nothing here.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
