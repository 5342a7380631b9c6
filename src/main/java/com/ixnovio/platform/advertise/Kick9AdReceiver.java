/*
 * Handles the Play Store install-referrer broadcast. First the base receiver and two other
 * tracking receivers get the same intent. It then collects the referrer, telephony device id,
 * Android id and package name, builds the first half of a postback URL and starts a background
 * thread. That thread adds the advertising id and limit-ad-tracking flag, then sends one GET
 * request, ignoring the reply and any failure. The URL and id fields are shared by both threads,
 * and Thread.start makes the values written before it visible to the thread.
 */
package com.ixnovio.platform.advertise;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;
import com.ixnovio.advertise.helper.KALog;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Kick9AdReceiver extends MultipleInstallBroadcastReceiver{
	private String TAG = "Kick9AdReceiver";
	public String postBackUrl = "";
	public String deviceId = "0";
	public String androidId = "0";
	public String gaid = "";
	public String ate = "";
	private Context adContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only the install-referrer action triggers tracking; any other action reaches the base
		// receiver alone.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			KALog.e(TAG, "start-receive");
			
			// forward the install referrer to the other tracking receivers
			IMAdTrackerReceiver imReceiver = new IMAdTrackerReceiver();
			imReceiver.onReceive(context, intent);
			InstallReceiver installReceiver = new InstallReceiver();
			installReceiver.onReceive(context, intent);
			
	        String referrer;
	        try {
	            referrer = intent.getStringExtra("referrer");
	            // Fallback strings replace a null or failed read, so the URL always carries some
	            // referrer value.
	            if(referrer == null) referrer = "null_referrer_found";
	        }
	        catch(Exception e) {
	            referrer = "exception_found_retrieving_referrer";
	        }
	        
	        //get unique devices id
	        try {
	        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            // getDeviceId throws SecurityException without the phone-state permission, or may
	            // return null; both cases end as "0".
	            deviceId = tm.getDeviceId();
	    		if (deviceId == null) deviceId = "0";
	        }
	        catch(Exception ee) {
	        	deviceId = "0";
	        }
	        try {
	           	androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	           	if (androidId == null) androidId = "0";
	        }
	        catch(Exception ee) {
	        	androidId = "0";
	        }
	       	
					
			
			// The package name comes from the application context; if that is null, a placeholder
			// is used instead.
			Context mContext = context.getApplicationContext();

			// Get the package name
			String thePackage;
			if (mContext == null) {
				thePackage = "null_package";
			}
			else {
				thePackage = mContext.getPackageName();
			}
			
			
			
			// Every value except ate is URL-encoded. ate is always "0" or "1".
			// The advertising id and the remaining parameters are appended on the postback thread.
			postBackUrl = "https://ads.mdotm.com/ads/receiver.php?referrer="
					+  URLEncoder.encode(referrer) + "&package=" 
					+  URLEncoder.encode(thePackage);
			// The context is saved for the postback thread, which needs it for the advertising-id
			// lookup.
			adContext = context;
			
			// A Thread can be started only once, so each receiver instance sends at most one
			// postback; Kick9AdvertiseManager.onReceive builds a new receiver for each call.
			makePostBack.start();
			
			KALog.e(TAG, "end-receive");
			
		}
	}
	
	/**
	 * This runs off the caller's thread because AdvertisingIdClient blocks on I/O and throws
	 * IllegalStateException on the main thread.
	 */
	private Thread makePostBack = new Thread() {
    	  public void run() {
    		  //get google advertising identifier
    		  AdvertisingIdClient.Info adInfo = null;
    		  boolean isLAT = false;
    		  try {
    			  adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adContext.getApplicationContext());
    		  } catch (GooglePlayServicesNotAvailableException e) {
    		  } catch (IOException e) {
    		  } catch (IllegalStateException e) {
    		  } catch (GooglePlayServicesRepairableException e) {
    		  }
    		  // When the lookup fails, gaid stays empty and ate becomes "0", so the URL gets
    		  // "&gaid=&ate=0&deviceid=...".
    		  if (adInfo != null) {
    			  gaid  = adInfo.getId();
    			  isLAT = adInfo.isLimitAdTrackingEnabled();
    		  }
    		  if (isLAT) {
    			  ate = "1";
    		  }
    		  else {
    			  ate = "0";
    		  }
    		  postBackUrl = postBackUrl + "&gaid="
    				  +  URLEncoder.encode(gaid) + "&ate="
    				  +  ate + "&deviceid="
    				  +  URLEncoder.encode(deviceId) + "&androidid="
    				  +  URLEncoder.encode(androidId);
    		  try {
    			  HttpClient httpClient = new DefaultHttpClient();
    			  HttpGet httpGet = new HttpGet(postBackUrl);
    			  // The response is never read and any exception is dropped, so a failed postback
    			  // leaves no trace beyond the missing log line.
    			  httpClient.execute(httpGet);
    			  KALog.w(TAG, "sending data...");
    		  } catch (Exception e) {
    		  }
    	  }
	};
	
	
	
}
