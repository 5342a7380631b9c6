/*
 * Sends a Volley request whose response body is parsed into a JSONObject, with the HTTP status
 * code added under "status_code" before it reaches the success listener. A session cookie is
 * shared with the WebView CookieManager, keyed by the host of the request URL. Each response
 * stores its Set-Cookie value under that host, and each outgoing request reads it back into its
 * Cookie header in getHeaders. Both constructors install the same fixed retry policy, whatever
 * policy a caller later passes.
 */
package com.ixnovio.platform.helper.http;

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

/**
 * 自定义Volley请求类
 *
 */
public class CustomVolleyRequest extends Request<JSONObject> {

    /**
     * 1000 * 30 = 30000 ms, the initial socket timeout given to DefaultRetryPolicy.
     */
    private static final int TIMOUT_MS = 1000 * 30;    //超时
    private static final int RETRY_TIMES = 0;    //不重试

    /**
     * Returned unchanged by getParams; kept as passed and may be null.
     */
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    /**
      * GET 请求
      * @param url 请求的URL
      * @param params 请求参数
      * @param reponseListener 成功监听
      * @param errorListener 失败监听
      */
    public CustomVolleyRequest(String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        listener = reponseListener;
        this.params = params;

        // Passing null is fine because the override ignores its argument.
        setRetryPolicy(null);
    }

    /**
      * 指定请求方法的请求
      * @param method POST/ GET
      * @param url 请求的URL
      * @param params 请求参数
      * @param reponseListener 成功监听
      * @param errorListener 失败监听
      */
    public CustomVolleyRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = reponseListener;
        this.params = params;

        setRetryPolicy(null);
    }

    /**
     * Ignores the argument, so every call, including one from outside, leaves a 30 s timeout with
     * zero retries.
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(
                new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    protected Map<String, String> getParams() throws com.ixnovio.platform.android.volley.AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Stop caching for responses larger than 10000 bytes
            if (response.data.length > 10000) {
              setShouldCache(false);
            }
            // The charset comes from the response headers through HttpHeaderParser, so a body sent
            // in another encoding is decoded with that encoding.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The cookie is stored before the JSON parse, so it is kept even when the body then
            // fails with a ParseError.
            checkSessionCookie(response.headers);

            JSONObject obj = new JSONObject(jsonString);
            // Overwrites any "status_code" key the server sent; for example, {"a":1} with status
            // 200 becomes {"a":1,"status_code":200}.
            obj.put("status_code", response.statusCode);
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds reach the error listener as a ParseError wrapping the cause.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The equals check is true for any empty map, and an empty map is swapped for a new
        // HashMap so the cookie can be put into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener is called without a null check, so a null response listener fails here on
        // success.
        listener.onResponse(response);
    }

    /**
     * The headers map holds one value per name, so only the single Set-Cookie string it contains
     * is stored.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
        	// The cookie is filed under the bare host, not the full URL, so every path on that
        	// host shares it.
        	cookieManager.setCookie(Uri.parse(getUrl()).getHost(), cookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    public final void addSessionCookie(Map<String, String> headers) {
        // fetch cookie
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
        // Any Cookie value already supplied by the base headers is replaced, not merged.
        if (cookie != null && cookie.length() > 0) {
            headers.put(COOKIE_KEY, cookie);
        }
    }
}
