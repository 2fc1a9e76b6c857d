/*
 * Callback contract: implementers receive a response string and may throw JSONException.
 */
package com.soldalix.smartbuspro;

import org.json.JSONException;

public interface AsyncResponse {
    void processFinish(String output) throws JSONException;
}
