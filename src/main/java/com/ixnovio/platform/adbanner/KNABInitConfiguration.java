/*
 * Holds the app id and server mode for the banner SDK. initHost copies the matching base URL into
 * the static AdBannerModel.AD_BANNER_URL, so the last call decides that shared value.
 */
package com.ixnovio.platform.adbanner;

import com.ixnovio.platform.adbanner.api.ad.banner.AdBannerModel;

public class KNABInitConfiguration {

    public static enum KNABServerMode {
        SANDBOX,
        PRODUCTION
    }

    private String appId;
    private KNABServerMode serverMode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setServerMode(KNABServerMode serverMode) {
        this.serverMode = serverMode;
    }

    public KNABServerMode getServerMode() {
        return serverMode;
    }

    public void initHost () {

        // Only PRODUCTION selects the production host; SANDBOX and an unset (null) mode both get
        // the sandbox URL.
        if (this.serverMode == KNABServerMode.PRODUCTION) {
            AdBannerModel.AD_BANNER_URL = AdBannerModel.AD_BANNER_URL_PRODUCTION;
        } else {
            AdBannerModel.AD_BANNER_URL = AdBannerModel.AD_BANNER_URL_SANDBOX;
        }

    }

}
