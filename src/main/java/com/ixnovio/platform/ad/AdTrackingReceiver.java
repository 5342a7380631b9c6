/*
 * Handles the install-referrer broadcast. The raw "referrer" extra is written to a "referrer" file
 * under the app's files directory, and a URL-decoded copy is kept once in the private
 * "installreferrer" file. The raw value is also sent to the ad-stat server by an HTTP GET on a
 * background thread. onReceive passes the URL to that thread through the postBackUrl field, and
 * getInstallReferrer reads the stored decoded value back.
 */
package com.ixnovio.platform.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLDecoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdTrackingReceiver extends BroadcastReceiver {

  public interface InstallReferrerBeforeLoginCompleteListenner {
    void onInstall(String _referrer);
  }

  public interface InstallReferrerAfterLoginCompleteListenner {
    void onInstall(String _referrer);
  }

  private static final String TAG = "TrackingReceiver";
  private static final String FILENAME = "installreferrer";

  /**
   * Written by onReceive and read by makePostBack's run(), so it must be assigned before start().
   */
  private String postBackUrl = "";

  @Override
  public void onReceive(Context context, Intent intent) {

    KLog.w(TAG, "onReceive install referrer");

    // Runs before the empty check, so the raw extra is written even when it is absent or empty;
    // any failure there is only printed.
    onInstall(context, intent);

    String referrer = intent.getStringExtra("referrer");
    if (!TextUtils.isEmpty(referrer)) {
      // Decoding turns escapes back into text, e.g. "utm_source%3Dads" becomes "utm_source=ads".
      // Only this decoded form is stored; the postback below uses the undecoded referrer.
      String _referrer = URLDecoder.decode(referrer);
      AdTrackingReceiver.setInstallReferrer(context, _referrer);
      AdTrackingReceiverModel model = new AdTrackingReceiverModel();
      model.setCode(referrer);
      this.postBackUrl = model.toUrl();
      KLog.d(TAG, this.postBackUrl);
      makePostBack.start();
    } else {
      KLog.w(TAG, "referrer code not found");
    }

    KLog.d(TAG, "sending onTrackingOnInstall: ");

  }

  /**
   * Runs the request off the broadcast thread; the response is not read and any exception is
   * swallowed.
   */
  private Thread makePostBack = new Thread() {
    public void run() {
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(postBackUrl);
        httpClient.execute(request);
        KLog.w(TAG, "sending install referrer code...");
      }
      catch (Exception e) {
      }
    }

  };


  private void onInstall(Context c, Intent i) {

    try {

      String ir = i.getStringExtra("referrer");

      File f = new File(c.getFilesDir().getAbsolutePath()+"/referrer");

      FileWriter fw = new FileWriter(f);
      fw.write(ir);
      fw.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * The first stored referrer wins: if the file opens it is left untouched, and any failure to
   * open it counts as absent and leads to a write.
   */
  private static void setInstallReferrer(Context context, String referer) {

    try {
      FileInputStream fi = context.openFileInput(FILENAME);
      KLog.d(TAG, "install referrer already set. Will not override");
      fi.close();
    } catch (Exception e1) {

      try {
        FileOutputStream fo = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        fo.write(referer.getBytes());
        KLog.d(TAG, "set " + referer + " to " + context.getFilesDir().getPath());
        fo.close();
      } catch (Exception e) {
        KLog.e(TAG, "Failed to write install referrer.");
      }

    }
    return;
  }

  public static String getInstallReferrer(Context context) {

    String referrer = null;
    try {
      FileInputStream fi = context.openFileInput(FILENAME);
      byte[] buffer = new byte[1024];
      // A single read of at most 1023 bytes, so a longer value is cut off. If the file is empty,
      // read returns -1, the String constructor throws, and null is returned as for a missing
      // file.
      int nRead = fi.read(buffer, 0, 1023);
      fi.close();
      referrer = new String(buffer, 0, nRead);
      KLog.d(TAG, "get " + referrer + " from " + context.getFilesDir().getPath());
    } catch (Exception e) {
      KLog.d(TAG, "referrer not found");
    }
    return referrer;
  }

}
