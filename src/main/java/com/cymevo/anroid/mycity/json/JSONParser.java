/*
 * Builds a URL-encoded form from the parameter map and sends it either as a POST body or, for any
 * other method, appended to the URL. It then reads the whole response body and parses it as one
 * JSON object. Every failure, from a bad URL to a body that is not a JSON object (an empty body
 * included), is printed and gives a null result, and the connection is closed in every case.
 */
package com.cymevo.anroid.mycity.json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a request to the backend and parses its answer. The system property "mycity.api"
 * (e.g. http://127.0.0.1:8080) replaces the scheme and host of every request URL; unset, the
 * URL is used as written.
 */
public class JSONParser {

    public static final String API_PROPERTY = "mycity.api";

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            // HashMap iteration has no fixed order, so the pairs can appear in any order.
            // URLEncoder turns a space into "+", and a null value is sent empty, so email=null
            // becomes "email=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            String api = System.getProperty(API_PROPERTY, "");
            if (!api.isEmpty()) {
                // getFile keeps the path and query of the written URL, so only the scheme, host
                // and port change.
                url = api + new URL(url).getFile();
            }
            boolean post = "POST".equalsIgnoreCase(method);
            if (!post && query.length() > 0) {
                // A URL that already has a query gets "&" plus the form; otherwise the form is
                // added after "?".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.toString().getBytes("UTF-8"));
                os.close();
            }
            // A code of 400 or above reads the error stream so that a JSON error body still
            // parses. That stream can be null, and the loop below then treats the body as empty.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; is != null && (n = is.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
