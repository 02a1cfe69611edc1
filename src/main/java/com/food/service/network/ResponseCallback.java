/*
 * Receives response text on the UI thread; any JSONException thrown is caught by ApiRequestTask.
 */
package com.food.service.network;

import org.json.JSONException;

public interface ResponseCallback {
    void onResponse(Object obj) throws JSONException;
}
