/*
 * Posts a JSON text to one endpoint of the web service on a shared background pool and hands the
 * reply back on the main thread. The caller must set context, fxname and delegate before execute.
 * Context and fxname are read at once to build the address, while delegate is read later, on the
 * main thread. A failed call still reaches processFinish, with the exception's text as its output
 * in place of a reply.
 */
package com.soldalix.smartbuspro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Calls one function of the web service. The JSON body is posted to the service address (string
 * service_url) followed by fxname, off the main thread. The reply text, or the error text when the
 * call fails, goes to delegate.processFinish on the main thread.
 */
public class WebServiceFetch {
    /**
     * One cached pool shared by all instances: idle threads are reused, and a new thread is made
     * when none is free.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    public String fxname;
    public AsyncResponse delegate;
    public Context context;

    public void execute(final String json) {
        final String address = context.getString(R.string.service_url) + fxname;
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = post(address, json);
                } catch (Exception e) {
                    reply = e.toString();
                }
                final String output = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A JSONException thrown by the delegate, for instance while parsing
                            // an error text, is caught and only logged.
                            delegate.processFinish(output);
                        } catch (JSONException e) {
                            Log.v("xEXCEPTION", e.toString());
                        }
                    }
                });
            }
        });
    }

    private static String post(String address, String json) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Allows 15000 ms to connect and 15000 ms for each read; running past either throws,
            // and the exception text becomes the reply.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // For an HTTP error status getInputStream throws, so the error body is never read and
            // the exception text is returned instead.
            try (InputStream in = con.getInputStream()) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
