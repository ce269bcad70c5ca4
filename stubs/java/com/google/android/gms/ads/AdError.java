/*
 * Unlike the SDK's AdError, it takes no domain and offers no getters.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's error of a load or a show: a code and a message.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
