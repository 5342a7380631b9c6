/*
 * Receives the outcome of a rewarded video request: an available ad is launched for result from
 * the app activity, and a missing ad or a request error is reported to native code as -1 with a
 * message.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

final class AdVidioRequester implements RequestCallback {

    @Override
    public void onAdAvailable (final Intent intent) {
        //一般はこのようにIntentを取得して、ActivityでstartActivityForResultする。
        //コンテキストが何であれ、インテントはActivity経由で動かさないといけないようだ。
        ((AppActivity) AppActivity.getContext()).startActivityForResult(intent, 173);
    }

    @Override
    public void onAdNotAvailable (AdFormat adFormat) {
        JniInterface.getedResultMessage(-1, "No ad available");
    }

    @Override
    public void onRequestError (RequestError error) {
        JniInterface.getedResultMessage(-1, error.getDescription());
    }
}
