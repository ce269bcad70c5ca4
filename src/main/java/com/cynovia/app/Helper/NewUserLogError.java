/*
 * Handles a failed Volley new-user log request by writing one error line through Logger.e under
 * the RemoteLogger tag and printing the stack trace; the request is not sent again.
 */
package com.cynovia.app.Helper;

import com.android.volley.VolleyError;

/**
 * Volley error callback for a new-user log request. It logs and prints the stack trace
 * locally, with no retry.
 */
class NewUserLogError implements com.android.volley.Response.ErrorListener {

    final RemoteLogger remoteLogger;

    NewUserLogError(RemoteLogger remoteLogger) {
        this.remoteLogger = remoteLogger;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.cynovia.app.Helper.Logger.e("RemoteLogger", "Log error");
        error.printStackTrace();
    }
}
