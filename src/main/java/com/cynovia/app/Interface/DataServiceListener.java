/*
 * Two no-argument callbacks telling whether fetching data from the server finished or failed.
 */
package com.cynovia.app.Interface;

public interface DataServiceListener {
    void onGetDataFromServerFinished();
    void onGetDataFromServerFailed();
}
