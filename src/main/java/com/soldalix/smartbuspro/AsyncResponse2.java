/*
 * Callback contract of the same shape, delivered through processFinish2 instead.
 */
package com.soldalix.smartbuspro;

import org.json.JSONException;

public interface AsyncResponse2 {
    void processFinish2(String output) throws JSONException;
}
