/*
 * Links a Twitter account to the platform user who is already signed in, using the Twitter OAuth
 * browser flow. getAccessToken builds a twitter4j client on a worker thread, fetches a request
 * token for CALLBACK_URL and opens the authorization page, while a 30-second timer on the calling
 * thread stops the wait if the token is late. handleOauthCallback must then get the redirect
 * intent: it trades the verifier for an access token, reads the profile, fills a TwitterBindModel
 * with the stored uid and login token and calls submitUserInfo, which sends one GET to the bind
 * endpoint. The static client and request token carry state between the two steps, and outcomes
 * reach the SNS bind listener through onTwitterBindComplete and onTwitterBindError.
 */
package com.ixnovio.platform.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterBindController {
	private static final String TAG = "TwitterBindController";
	
	private static TwitterBindController instance;
	/**
	 * Timeout for the request-token wait in getAccessToken: 30 * 1000 = 30000 ms.
	 */
	private long TIME_OUT_MILLIS = 30*1000;
	/**
	 * Shared by the token thread and the timeout runnable. Whichever sees it true first clears it,
	 * so the browser opens only while it is still true and the timeout toast shows only while it
	 * is still true.
	 */
	private boolean isRequesting = false;
	/**
	 * Static so the client and request token made by getAccessToken are still there when
	 * handleOauthCallback runs on the redirect; getAccessToken must have run first in this
	 * process.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	/**
	 * Built once in the constructor; the "c" before the channel code differs from the login
	 * controller's "a", so the prefix check in handleOauthCallback tells bind redirects apart from
	 * login redirects.
	 */
	private static String CALLBACK_URL;
    /**
     * Name of the redirect query parameter that carries the OAuth verifier.
     */
    private static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    /**
     * Set by getAccessToken and reused by submitUserInfo and its listeners; it may be null, and
     * each use in this class checks for that.
     */
    private Handler handler;
    private TwitterBindModel model;
    
    /**
     * Runs once, through getInstance, so CALLBACK_URL uses the app id and channel code known at
     * first use.
     */
    private TwitterBindController(){
    	CALLBACK_URL = "oauth://uskick9k" + KNPlatform.getInstance().getAppId() + "c" + KNPlatform.getInstance().getChcode();
    }
    
	/**
	 * synchronized so that two threads calling at once cannot create two instances.
	 */
	public synchronized static TwitterBindController getInstance(){
		if(instance == null){
			instance = new TwitterBindController();
		}
		return instance;
	}
	
	/**
	 * Returns at once while the token request runs on a new thread; the Activity is used to read
	 * resources, start the browser and possibly finish.
	 */
	public void getAccessToken(final Activity context, final Handler handler){
		this.handler = handler;
		KLog.i(TAG, "twitter binding");
		
		//显示进度条
		if(handler!=null){
            handler.sendEmptyMessage(11);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new client replaces the static one on each call, so a later callback uses the
				// client and token from the most recent call.
				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
				configurationBuilder.setOAuthConsumerKey(KNPlatformResource.getInstance().getString(context,"k9_twitter_consumer_key"));
				configurationBuilder.setOAuthConsumerSecret(KNPlatformResource.getInstance().getString(context,"k9_twitter_consumer_secret"));
				Configuration configuration = configurationBuilder.build();
				twitter = new TwitterFactory(configuration).getInstance();
				try {
					// Blocking network call, which is why it runs on the worker thread; a failure
					// throws TwitterException.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					// Goes on only if the timer has not fired; clearing the flag here stops the
					// timer from also showing its toast.
					if(isRequesting){
						isRequesting = false;
						
						//关闭进度条
						if(handler!=null){
				            handler.sendEmptyMessage(12);
						}
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(requestToken.getAuthenticationURL()));
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					}else{
						// Reached whenever the flag is already false here, for example after the
						// timer has fired. It reports code -1004 and closes the activity in
						// SNS-bind mode.
						onTwitterBindError(-1004, "Duplicate Binding");
						if(KNPlatformDashboardActivity.isBindSNS) context.finish();
					}
					
				} catch (TwitterException te) {
					// Token failure is reported as -1. Then either the activity closes in SNS-bind
					// mode or a dialog opens.
					onTwitterBindError(-1, te.getMessage());
					te.printStackTrace();

					//关闭进度条
					if(handler!=null){
			            handler.sendEmptyMessage(12);
					}
					if(KNPlatformDashboardActivity.isBindSNS){
						context.finish();
					}else{
						try {
							if(!context.isFinishing() && context!=null ){
								// This code runs on the worker thread, so the dialog is posted to
								// the UI thread.
								context.runOnUiThread(new Runnable() {
		                             public void run() {
		                                     new CommonDialog(context, KNPlatformResource.getInstance().getString(context,"k9_common_dialog_ok_text"), "", KNPlatformResource.getInstance().getString(context,"k9_twitter_connect_failed"), false).show();                 
		                             }
								 });
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
		
		// Set after the thread starts; the thread reads it once the token call returns.
		isRequesting = true;
		 
		// new Handler() uses the calling thread's Looper, so this method must be called from a
		// thread that has one; the check runs there after TIME_OUT_MILLIS.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Still true means the token thread has not used the flag yet. Clearing it makes a
				// token that arrives later report -1004 instead of opening the browser.
				if(isRequesting){
					//关闭进度条
					if(handler!=null){
			            handler.sendEmptyMessage(12);
					}
					isRequesting = false;
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context,"k9_twitter_connect_timeout"), Toast.LENGTH_SHORT).show();
				}
			}
		}, TIME_OUT_MILLIS);
		
	}
	
	/**
	 * Second step, called with the intent from the browser redirect. Intents whose data is missing
	 * or does not start with CALLBACK_URL are ignored with no effect.
	 */
	public void handleOauthCallback(Activity activity, Intent intent){
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(IEXTRA_OAUTH_VERIFIER);
            try {
                // Trades the request token from getAccessToken plus the verifier for an access
                // token, then reads the user's profile; both calls go over the network on the
                // calling thread.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                long userid = accessToken.getUserId();
                User user = twitter.showUser(userid);
                
                model = new TwitterBindModel();
                model.setBasicParams();
                model.setNickname(user.getName());
                // String.valueOf of a long is never empty, so puid is always the numeric id; only
                // the avatar can fall back to the literal "null".
                model.setPuid(TextUtils.isEmpty(String.valueOf(user.getId()))? "null" : String.valueOf(user.getId()));
    			model.setAvatarUrl(TextUtils.isEmpty(user.getProfileImageURL()) ? "null" : user.getProfileImageURL());
    			// Gender is fixed at OTHER; toPath sends its ordinal.
    			model.setGender(InfoUploadModel.GENDER.OTHER);
    			
    			// The bind attaches to the current account, so uid and token come from the
    			// preferences saved at login; missing values become empty strings.
    			String uid = PreferenceUtils.loadString(activity, "user_id", "");
    			String token = PreferenceUtils.loadString(activity, "login_token", "");
    			
    			model.setUid(uid);
      			model.setToken(token);
                
    			submitUserInfo(activity, model);
            } catch (Exception e) {
            	// Any failure in the exchange, the lookup or the model setup is reported as -1,
            	// followed by a toast.
            	onTwitterBindError(-1, e.getMessage());
            	Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity,"k9_twitter_failed_get_data"), Toast.LENGTH_LONG).show();
            	e.printStackTrace();
            	if(KNPlatformDashboardActivity.isBindSNS) activity.finish();
            }
            
        }
	}
	
	/**
	 * Sends one GET to model.toUrl() and handles the JSON "status" in the listeners. Progress
	 * messages use the handler from the last getAccessToken call.
	 */
	public void submitUserInfo(final Activity activity, final TwitterBindModel model){
		
		KLog.d(TAG, "submitting twitter bind info");
		
		//显示进度条
		if(handler!=null){
            handler.sendEmptyMessage(11);
		}
        
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                // 执行Callback
            	
            	if(handler!=null){
                    handler.sendEmptyMessage(12); 
            	}
            	
            	KLog.d(TAG, response.toString());
            	// A response with no "status" only closes the progress indicator; nothing is
            	// reported.
            	if (response.has("status")){
                    JSONObject status = response.optJSONObject("status");
                    
                    int error_code = status.optInt("error");
                    // Error codes 1 to 19 count as a failed bind, reported as -3. Code 0 and any
                    // other code go to the branch below.
                    if(error_code>0 && error_code<20){
                    	String error = KNPlatformResource.getInstance().getString(activity,"k9_twitter_login_failed");
                    	Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    	onTwitterBindError(-3, status.optString("msg"));
                    	if(KNPlatformDashboardActivity.isBindSNS) activity.finish();
                    }else{
                    	
                    	// Success needs both "error" and "msg" present and error equal to 0.
                    	if (status.has("error") && status.has("msg")) {
                    		//error = 0, success then finish the activity
                    	  if (status.optInt("error") == 0) {
                    		  
                    		  String uid = status.optString("uid");
                    		  String nickname = status.optString("nickname");
                    		  // The server returns the avatar URL encoded, so it is decoded before
                    		  // it is stored.
                    		  String thumb = Uri.decode(status.optString("thumb"));
                    		  
                    		  PreferenceUtils.saveString(activity, "nickname", nickname);
                    		  PreferenceUtils.saveString(activity, "thumb", thumb);
                    		  PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.twitterPid);

           	        		  VariableManager.getInstance().setUserId(uid);
           	        		  VariableManager.getInstance().setNickname(nickname);
           	        		  
           	        		  // After binding, the account is no longer marked as weak.
           	        		  VariableManager.getInstance().setWeakAccount(false);
                    		   
                    		  activity.finish();
                    		  
                    		  Dashboard.launchUserProfile();
                    		  
                              LYPlatformAnalytics.onEvent(activity, "bind_by_twitter", null);
                              
                              onTwitterBindCompelte();
                              
                              if(KNPlatformDashboardActivity.isBindSNS) activity.finish();
                              
                    	  } else {
                    		  onTwitterBindError(-1, status.optString("msg"));
                    		  if(KNPlatformDashboardActivity.isBindSNS){
                    			  activity.finish();
                    		  }else{
                    			  CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg"))? "" : status.optString("msg"));
                    		  }
                    	  }
                    			
                    	} else {
                    		onTwitterBindError(-1, status.optString("msg"));
                    		if(KNPlatformDashboardActivity.isBindSNS){
                    			activity.finish();
                    		}else{
                    			CommonDialog.onServerError(activity);
                    		}
                    	}
                    }
            	}
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                // 执行Callback
            	if(handler!=null){
                    handler.sendEmptyMessage(12); 
            	}
            	
            	error.printStackTrace();
            	// Network or HTTP failure, reported as -3.
            	onTwitterBindError(-3, error.getMessage());
            	
            	if(KNPlatformDashboardActivity.isBindSNS){
            		activity.finish();
            	}else{
            		CommonDialog.onRequsetError(activity);
            	}
            }
        };
        
        // Each call builds and starts a new queue from the root activity's application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, successListener,errorListener));
        mQueue.start();
	}
	
    /**
     * 绑定完成
     */
	private void onTwitterBindCompelte(){
		// The listener is optional; with none set, success is not signalled.
		SNS.TwitterBindListener listener = SNS.getInstance().getTwitterBindListener();
		if(listener!=null){
			listener.onTwitterBindComplete();
		}
	}
	
	/**
	 * 绑定失败
	 */
	private void onTwitterBindError(int code, String msg){
		// Wraps code and message in an Error for the listener; nothing happens if no listener is
		// set. Codes used in this class are -1, -3 and -1004.
		SNS.TwitterBindListener listener = SNS.getInstance().getTwitterBindListener();
		if(listener!=null){
			com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
			error.setCode(code);
			error.setMessage(msg);
			listener.onTwitterBindError(error);
		}
	}
	
}
