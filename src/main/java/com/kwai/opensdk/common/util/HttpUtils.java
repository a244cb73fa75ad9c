/*
 * Sends a form-encoded POST over HttpURLConnection and reads the reply as UTF-8 text. Network
 * errors, encoding errors and non-2xx statuses are all logged through Logger and turned into null,
 * so callers only need a null check.
 */
package com.kwai.opensdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Applied to both connecting and reading, so each phase can wait about 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts the params url-encoded with the given headers. Returns the body of a 2xx answer, else
     * null (also when the server cannot be reached).
     */
    public static String post(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null value are left out entirely instead of being sent empty.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Puts an ampersand only between pairs: {a=1, b=x y} becomes a=1&b=x+y, since
                    // URLEncoder turns spaces into plus signs.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Set before the caller's headers, so a caller header with the same name replaces it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getValue() != null) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Only 200 to 299 count as success; the body of any other status is not read.
            if (code < 200 || code >= 300) {
                Logger.e(TAG, "post " + url + " http " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            // The bytes are collected whole before decoding, so a multibyte character split across
            // two 4096-byte reads still decodes correctly.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "post " + url + " " + e.toString());
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
