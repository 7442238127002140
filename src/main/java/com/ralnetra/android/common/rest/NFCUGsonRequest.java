/*
 * Volley request that sends an object as gzip-compressed JSON and turns the JSON reply into an
 * instance of a given class with Gson. The constructor serializes the body once. Volley later
 * calls getHeaders and getBody to build the outgoing request, parseNetworkResponse to decode the
 * reply, and deliverResponse to hand the parsed object to the listener. A session cookie is shared
 * with the application's session manager: it is read when headers are built and stored when a
 * reply carries a JSESSIONID cookie.
 */
package com.ralnetra.android.common.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NFCUGsonRequest<T> extends Request<T> {
    private static final String TAG = AndroidUtils.createTag(NFCUGsonRequest.class);
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    /**
     * Reused across calls to getHeaders; each call puts its entries into this same map instead of
     * building a fresh one.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Response.Listener<T> listener;
    /**
     * JSON text of the body, or null when the constructor got no body, in which case getBody
     * returns null and nothing is sent.
     */
    private String mRequestBody = null;
    /**
     * Volley reads this through getPriority when it orders queued requests.
     */
    private Priority priority = Priority.NORMAL;
    /**
     * Only its application context is used, to reach the session manager.
     */
    private Context context;

    /**
     * No content type is reported; the Content-Type header is set in {@link #getHeaders()}.
     *
     * @return null
     */
    @Override
    public String getPostBodyContentType() {
        return null;
    }

    /**
     * No content type is reported; the Content-Type header is set in {@link #getHeaders()}.
     *
     * @return null
     */
    @Override
    public String getBodyContentType() {
        return null;
    }

    private static final String PROTOCOL_CHARSET = "UTF-8";

    /**
     * Creates a new request with the given method.
     *
     * @param method
     *            the request {@link Method} to use
     * @param url
     *            URL to fetch the JSON at
     * @param body
     *            Object serialized to JSON as the request body, or null for
     *            no body.
     * @param clazz
     *            Relevant class object, for Gson's reflection
     * @param listener
     *            Listener receiving the parsed response
     * @param errorListener
     *            Listener receiving errors
     * @param context
     *            Context used to reach the session manager
     */
    public NFCUGsonRequest(int method, String url, Object body, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener, Context context) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.context = context;
        if (body != null) {
            // Serialized once here, so later changes to the body object do not change what is
            // sent.
            mRequestBody = gson.toJson(body);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Sending json: " + mRequestBody + " to url " + url.toString());
            }
        }
    }

    @Override
    public byte[] getBody() {
        byte[] bytes = null;
        if (mRequestBody != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // The gzip stream must be closed before toByteArray so its trailer is written;
                // reading the buffer earlier would give a truncated stream.
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                gzipOutputStream.write(mRequestBody.getBytes(PROTOCOL_CHARSET));
                gzipOutputStream.close();
                bytes = outputStream.toByteArray();
            } catch (IOException e) {
                // On failure bytes stays null, so the request goes out with no body.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s gzip %s",
                        mRequestBody, PROTOCOL_CHARSET);
            }
        }
        return bytes;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These match getBody, which gzips the JSON whenever there is a body, so the server must
        // accept gzip-encoded request bodies.
        headers.put("Content-Type", "application/json");
        headers.put("Content-Encoding", "gzip");
        headers.put("Accept", "application/json; charset=UTF-8");
        // The stored session id is sent verbatim as the Cookie header, in the form
        // parseNetworkResponse saves, e.g. "JSESSIONID=abc".
        String sessionId = ((NFCUApplication) context.getApplicationContext())
                .getSessionManager().getSessionId();
        if(!TextUtils.isEmpty(sessionId)) {
            headers.put("Cookie", sessionId);
        }
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed = null;
        String contentEncoding = response.headers.get("Content-Encoding");
        String cookie = response.headers.get("Set-Cookie");

        // Only the first name=value pair is kept: "JSESSIONID=abc; Path=/" has its semicolon at
        // index 14 and becomes "JSESSIONID=abc"; with no semicolon the whole value is kept.
        if (cookie != null && cookie.length() > 0) {
            final String splitSessionId = ";";
            int index = cookie.indexOf(splitSessionId);

            if (index == -1) {
                index = cookie.length();
            }

            cookie = cookie.substring(0, index);

            // Other cookies are ignored, so the stored session id changes only when the server
            // sends a JSESSIONID.
            if (cookie != null && cookie.contains("JSESSIONID")) {
                ((NFCUApplication) context.getApplicationContext()).getSessionManager()
                        .setSessionId(cookie);
            }
        }

        // Gzip replies are inflated and read line by line. The lines are joined with no separator,
        // which keeps JSON valid because raw line breaks in JSON can only be whitespace between
        // tokens.
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            try {
                String totalStr = "";
                String response2Str;
                GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(
                        response.data));
                InputStreamReader reader = new InputStreamReader(gzipInputStream);
                BufferedReader in = new BufferedReader(reader);
                while ((response2Str = in.readLine()) != null) {
                    totalStr += response2Str;
                }
                reader.close();
                in.close();
                gzipInputStream.close();
                parsed = Response.success(gson.fromJson(totalStr, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                // A read failure becomes a ParseError with no cause attached.
                parsed = Response.error(new ParseError());
            }
        } else {
            try {
                // Plain replies are decoded with the charset named in the Content-Type header, and
                // HttpHeaderParser falls back to its default when none is named.
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                parsed = Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both an unknown charset and malformed JSON reach the error listener as a
                // ParseError that wraps the cause.
                parsed = Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                parsed = Response.error(new ParseError(e));
            }
        }

        // Successes carry cache headers parsed from the response, so Volley's cache can store the
        // entry.
        return parsed;

    }
}
