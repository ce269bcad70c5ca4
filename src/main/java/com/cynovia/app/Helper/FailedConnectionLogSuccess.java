/*
 * Receives the parsed JSON reply of a Volley log request and ignores its content, writing one
 * fixed line through Logger.e under the RemoteLogger tag.
 */
package com.cynovia.app.Helper;

import org.json.JSONObject;

/**
 * Volley success callback for a failed-connection log request. It only writes a local log line.
 */
class FailedConnectionLogSuccess implements com.android.volley.Response.Listener<JSONObject> {

    final RemoteLogger remoteLogger;

    FailedConnectionLogSuccess(RemoteLogger remoteLogger) {
        this.remoteLogger = remoteLogger;
    }

    @Override
    public void onResponse(JSONObject response) {
        com.cynovia.app.Helper.Logger.e("RemoteLogger", "Logged successful connection");
    }
}
