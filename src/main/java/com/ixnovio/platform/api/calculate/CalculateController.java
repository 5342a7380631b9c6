/*
 * Builds a request model from the basic parameters plus this app's package name, and sends it once
 * through a new Volley queue. getInstance hands out one shared controller. Each getCalculation
 * call replaces the stored model, and both the response and any error are only written to the log.
 */
package com.ixnovio.platform.api.calculate;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Kick9 client
 */
public class CalculateController {
	
	protected static final String TAG = "CalculateController";
	private static CalculateController instance = null;
	private CalculateModel model;
	
	private CalculateController() {}
	
	//单例模式
    public static synchronized CalculateController getInstance() {
        if (instance == null) {
            instance = new CalculateController();
        }
        return instance;
    }
    
    public void getCalculation(Activity activity){
    	
    	// A new model each call, so no parameters carry over from an earlier request.
    	model = new CalculateModel();
    	model.setBasicParams();
    	model.setPackageName(KNPlatform.getInstance().getPackageName());
    	KLog.d(TAG, model.toUrl());
    	
    	Response.ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				
				KLog.w(TAG, error.toString());
			}
    		
    	};
    	
		// The parameter map is empty; all request data travels in the URL from model.toUrl().
		Map<String, String> params = new HashMap<String, String>();
		
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				
				KLog.d(TAG, response.toString());
			}
    	}, errorListener);
		
		// Each call creates and starts its own queue, built from the application context of the
		// root activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
    	
    	
    }
   
	
	
}
