/*
 * Wraps a Volley request whose reply body is parsed as a JSON object, with the HTTP status code
 * added to it, and which carries a per-host session cookie through Android's CookieManager. On the
 * way out, getHeaders copies the stored cookie for the request URL's host into a Cookie header. On
 * the way back, parseNetworkResponse first saves any Set-Cookie value under that same host, then
 * parses the body, and deliverResponse hands the object to the listener. Every instance makes a
 * single 30-second attempt with no retries.
 */
package com.ixnovio.platform.adbanner.helper.http;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixnovio.platform.android.volley.AuthFailureError;
import com.ixnovio.platform.android.volley.DefaultRetryPolicy;
import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.ParseError;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.RetryPolicy;
import com.ixnovio.platform.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomVolleyRequest extends Request<JSONObject>{

	private static final String SET_COOKIE_KEY = "Set-Cookie";
	private static final String COOKIE_KEY = "Cookie";
	/**
	 * With RETRY_TIMES 0 and a backoff multiplier of 1, each request gets one attempt of 30000 ms
	 * and then fails.
	 */
	private static final int TIMOUT_MS = 30000;
	private static final int RETRY_TIMES = 0;
	/**
	 * Must be non-null, because deliverResponse calls it without a check.
	 */
	private Response.Listener<JSONObject> listener;
	/**
	 * Stored as given, possibly null, and returned unchanged by getParams.
	 */
	private Map<String, String> params;
	/**
	 * This constructor always uses GET. The params are appended to the URL as a query string.
	 */
	public CustomVolleyRequest(String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, appendParams(url, params), errorListener);
        this.listener = reponseListener;
        this.params = params;
        
        // The argument is ignored, because the override below always installs the fixed no-retry
        // policy, so null is enough here.
        setRetryPolicy(null);
    }

    public CustomVolleyRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        
        setRetryPolicy(null);
    }

    private static String appendParams(String url, Map<String, String> params) {
        // A null or empty map returns the URL untouched, so no stray "?" is added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    // Always uses a fixed timeout without retries, whatever policy is passed in
    @Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
    	
		return super.setRetryPolicy(new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, 1));
	}
    
    @Override
    protected Map<String,String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            // The cookie is saved before the JSON is parsed, so it is kept even when the body is
            // not valid JSON.
            checkSessionCookie(response.headers);
            JSONObject ref = new JSONObject(jsonString);
            // This overwrites any status_code key the body already had; a 200 reply with body
            // {"ok":true} becomes {"ok":true,"status_code":200}.
            ref.put("status_code", response.statusCode);
            // The cache entry comes from the reply's caching headers, so Volley's cache rules
            // still apply to this parsed object.
            return Response.success(ref, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // This is raised when the charset named in Content-Type cannot be decoded; both
            // failure paths reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Add session cookies to Header
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an immutable empty map, so any empty result is swapped for
        // a HashMap before the cookie is put in.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        addSessionCookie(headers);

        return headers;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * Checks the response headers for session cookie and saves
     * it if it finds it.
     * @param headers Response Headers.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            //update cookie for k9ad
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie is keyed by host only, not by the full URL, so every request to the same
            // host shares it; addSessionCookie reads it back with the same key.
            cookieManager.setCookie(Uri.parse(this.getUrl()).getHost(), cookie);
            // This pushes the in-memory cookie store to persistent storage, so the cookie outlives
            // the process.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Adds session cookie to headers if exists.
     * @param headers
     */
    public final void addSessionCookie(Map<String, String> headers) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(Uri.parse(this.getUrl()).getHost());
        // A missing or empty cookie leaves the headers as they are, with no empty Cookie header
        // added.
        if (cookie != null && cookie.length() > 0) {
        	headers.put(COOKIE_KEY, cookie);
        }
    }
}
