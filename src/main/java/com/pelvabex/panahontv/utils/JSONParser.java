package com.pelvabex.panahontv.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the app's server calls over HttpURLConnection and parses the answer as JSON. Every
 * failure (no connection, timeout, an answer that is not JSON) returns null; the callers
 * dereference the result inside a try block and treat the exception as "no connection".
 */
public class JSONParser {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;

    public JSONParser() {
    }

    /**
     * method is "POST" or "GET". POST sends params as an url-encoded form (a null value goes as
     * an empty value); GET requests url as it is and ignores params.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            String form = null;
            if (method.equalsIgnoreCase("POST")) {
                form = encodeForm(params);
            }
            return new JSONObject(request(url, form));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getJSONFromUrl(String url) {
        try {
            return new JSONObject(request(url, null));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getJSONArrayFromUrl(String url) {
        try {
            return new JSONArray(request(url, null));
        } catch (Exception e) {
            return null;
        }
    }

    private String encodeForm(List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                form.append('=');
                form.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * form null makes a GET, otherwise a POST of the form. Returns the answer's body; an error
     * status still returns the body the server sent with it.
     */
    private String request(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " without a body");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
