/*
 * Posts a multipart body built once in the constructor: every file goes under the part name
 * "thumb", then each string field is added as a UTF-8 part. For certain URL paths, the three
 * session cookies stored by the WebView CookieManager for the URL's host are first copied into the
 * string fields, with "cookie" renamed to "token" in each name. The Cookie header carries only
 * cookie pairs that contain one of those three names. Responses are handled like the plain JSON
 * request: the Set-Cookie value is stored by host, and the body is parsed to JSON with
 * "status_code" added.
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
import com.ixnovio.platform.android.volley.VolleyLog;
import com.ixnovio.platform.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Volley请求类, 支持multipart的格式文件上传
 */
public class MultipartRequest extends Request<JSONObject> {

	/**
	 * 30000 ms initial timeout for the fixed retry policy.
	 */
	private static final int TIMOUT_MS = 30000;
    private static final int RETRY_TIMES = 0;    //不重试

    /**
     * Shared by every file part, so several files arrive under the same field name.
     */
    private static final String FILE_PART_NAME = "thumb";

    private final Response.Listener<JSONObject> mListener;
    private final File[] mFileList;
    /**
     * Holds the caller's own map, so cookie fields added by addCookieToBody are put into that map
     * when one was passed.
     */
    private HashMap<String, String> mStringList;
    /**
     * Built once in the constructor; getBody and getBodyContentType both read this same instance,
     * so the boundary in the header matches the body.
     */
    private MultipartEntity entity = new MultipartEntity();

    /**
     * The body copy needs an exact name match with these, while the Cookie header only needs the
     * pair to contain one of them.
     */
    private static final String LOGIN_TOKEN = "k9lg_cookie";
    private static final String PF_COOKIE_STRING = "k9pf_cookie";
    private static final String CHARGE_COOKIE_STRING = "k9pay_cookie";

    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    public MultipartRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,
            File[] files, HashMap<String, String> stringList) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        mFileList = files;
        mStringList = stringList;

        // Substring tests on the whole URL, so a match anywhere in it, including the query,
        // triggers the body cookies.
        if (url.contains("/user/info_upload/upload") ||
        		url.contains("/sys/feedback/submit") ||
        		url.contains("/sys/cs/send_msg") ||
        		url.contains("/charge/router/dispatch") ||
        		url.contains("/api/bind/save_tp_info") ||
        		url.contains("/api/fb/get_k9ids")) {
        	// Must run before buildMultipartEntity, because the entity reads mStringList only
        	// once, at build time.
        	addCookieToBody();
        }
        buildMultipartEntity();

        // The argument is ignored by the override, which always installs the 30 s, no-retry
        // policy.
        setRetryPolicy(null);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(
                new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Files are added first, then strings; string parts follow HashMap key order, which is not
     * fixed.
     */
    private void buildMultipartEntity() {
        if (mFileList != null && mFileList.length != 0) {
            for (File file : mFileList) {
                entity.addPart(FILE_PART_NAME, new FileBody(file));
            }
        }

        try {
            if (mStringList != null && mStringList.size() != 0) {
                for (String key : mStringList.keySet()) {
                    entity.addPart(key, new StringBody(mStringList.get(key), Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.d("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // On an IOException the bytes written so far are returned, which may be an empty body.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.d("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      try {
          // Stop caching for responses larger than 10000 bytes
          if (response.data.length > 10000) {
            setShouldCache(false);
          }
          String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

          // Stored before the parse, so a non-JSON reply still updates the cookie.
          checkSessionCookie(response.headers);

          JSONObject obj = new JSONObject(jsonString);
          // Overwrites any "status_code" field in the server JSON with the numeric HTTP status.
          obj.put("status_code", response.statusCode);
          return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
      } catch (UnsupportedEncodingException e) {
          return Response.error(new ParseError(e));
      } catch (JSONException je) {
          return Response.error(new ParseError(je));
      }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Any empty map, immutable or not, is replaced so the cookie header can be added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    /**
     * Stores the single Set-Cookie value under the bare host and then syncs, so the next read by
     * addSessionCookie or addCookieToBody sees it.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setCookie(Uri.parse(getUrl()).getHost(), cookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Only cookie pairs containing one of the three names are sent. Matches are joined with
     * "; ", e.g. "k9lg_cookie=a; k9pf_cookie=b" sends "k9lg_cookie=a; k9pf_cookie=b".
     */
    public final void addSessionCookie(Map<String, String> headers) {
        // fetch cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Pairs are kept by substring, so "a=1; x_k9lg_cookie=2" sends "x_k9lg_cookie=2"; a Cookie
        // value already in the base headers is extended, not replaced.
        String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
        if (cookie != null && cookie.length() != 0) {
        	// Splitting on ";" leaves a leading space on every pair after the first, which trim
        	// removes before joining.
        	String[] cookieArray = cookie.split(";");
        	if (cookieArray == null || cookieArray.length == 0) {
        		return;
        	}
        	for (String cookieUnit : cookieArray) {
        		if (cookieUnit != null && cookieUnit.length() > 0) {
        			if (cookieUnit.contains(LOGIN_TOKEN) || cookieUnit.contains(PF_COOKIE_STRING) || cookieUnit.contains(CHARGE_COOKIE_STRING)) {
        				String existing = headers.get(COOKIE_KEY);
        				headers.put(COOKIE_KEY, existing == null ? cookieUnit.trim() : existing + "; " + cookieUnit.trim());
        			}
        		}
        	}
        }
    }

    /**
     * Each pair is trimmed and split at its first "="; only an exact name match is kept. For
     * example, "a=1; k9pf_cookie=x=y" adds the field k9pf_token with the value "x=y".
     */
    public final void addCookieToBody() {
    	CookieManager cookieManager = CookieManager.getInstance();
    	String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
    	if (cookie != null && cookie.length() > 0) {
    		String[] cookieArray = cookie.split(";");
    		if (cookieArray == null || cookieArray.length == 0) {
    			return;
    		}

    		for (String cookieUnit : cookieArray) {
				String[] keyValue = cookieUnit.trim().split("=", 2);
				if (keyValue[0] != null && (keyValue[0].equals(LOGIN_TOKEN) || keyValue[0].equals(PF_COOKIE_STRING) || keyValue[0].equals(CHARGE_COOKIE_STRING))) {
    				if (mStringList == null) {
                        mStringList = new HashMap<String, String>();
                    }
                    // The rename gives k9lg_token, k9pf_token or k9pay_token; a pair with no "="
                    // gets an empty value.
                    mStringList.put(keyValue[0].replace("cookie", "token"), keyValue.length > 1 ? keyValue[1] : "");
    			}
    		}
    	}
    }
}
