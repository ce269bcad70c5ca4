/*
 * Single no-argument callback run when a retry is clicked by the user.
 */
package com.cynovia.app.Interface;

public interface OnRetryListener {
    void onRetryClicked();
}
