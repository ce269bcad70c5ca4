/*
 * Handles a failed Volley log request by writing one error line through Logger.e under the
 * RemoteLogger tag and printing the VolleyError's stack trace; the request is not sent again from
 * here.
 */
package com.cynovia.app.Helper;

import com.android.volley.VolleyError;

/**
 * Volley error callback for a failed-connection log request. It logs and prints the stack trace
 * locally, with no retry.
 */
class FailedConnectionLogError implements com.android.volley.Response.ErrorListener {

    final RemoteLogger remoteLogger;

    FailedConnectionLogError(RemoteLogger remoteLogger) {
        this.remoteLogger = remoteLogger;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.cynovia.app.Helper.Logger.e("RemoteLogger", "Log error");
        error.printStackTrace();
    }
}
