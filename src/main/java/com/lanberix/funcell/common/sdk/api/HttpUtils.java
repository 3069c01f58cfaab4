/*
 * Sends a form-encoded POST and reports the outcome through a callback before post returns.
 * getInstance hands every caller one shared HttpUtils, created on the first call. post runs in a
 * fixed order: it builds the body from params, opens the connection, writes the body, and reads
 * the answer's body only for a 2xx code. It then calls exactly one of the two callback methods and
 * logs the outcome under the tag HttpUtils, with the caller's tag at the front.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded HTTP POST. post blocks the calling thread, so call it off the UI thread.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static HttpUtils instance = null;

    public interface FuncellResponseCallback {
        void onResponse(String response);

        void onErrorResponse(String error);
    }

    public static synchronized HttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * A 2xx answer hands its body to onResponse; any other answer, or a failure to reach the
     * server, hands the reason to onErrorResponse.
     */
    public void post(String tag, String url, HashMap<String, String> params, FuncellResponseCallback callback) {
        // Stays null only when a 2xx body was read in full. Every other path sets it, and it alone
        // decides which callback runs.
        String error;
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with & in the map's iteration order, and an empty map gives an
            // empty body. A null value becomes the text null through String.valueOf. For example,
            // a=1 b and c=x&y encode to a=1+b&c=x%26y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Both limits are 15 s. A timeout throws and lands in the catch below, so it ends in
            // onErrorResponse.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Integer division keeps only the hundreds digit. 204 / 100 = 2 counts as success,
            // while 302 / 100 = 3 gives the error HTTP 302 and no body is read.
            if (code / 100 == 2) {
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Appends chunks of up to 4096 bytes until read returns no bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        response.write(buffer, 0, n);
                    }
                }
                error = null;
            } else {
                error = "HTTP " + code;
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        // The callbacks run outside the try, so an exception thrown inside a callback reaches the
        // caller instead of turning into onErrorResponse.
        if (error != null) {
            Log.e(TAG, tag + " failed: " + error);
            callback.onErrorResponse(error);
        } else {
            Log.i(TAG, tag + " response: " + response);
            // toString decodes the collected bytes with the platform's default charset.
            callback.onResponse(response.toString());
        }
    }
}
