/*
 * Plain mutable holder for one banner page, with no logic of its own. type and appId are text.
 * With type "1" appId names the game, with "2" url is the target, so the unused field of the pair
 * may stay null. GameDetailModel also uses it for a game's screenshots.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.ixnovio.platform.android.volley.toolbox.ImageLoader;

/**
 * One banner page: its image (thumb) and what a tap opens, by type "1" a game (appId) or "2" a
 * url.
 */
public class BannerModel {
    private String thumb;
    private String type;
    private String appId;
    private String url;
    private ImageLoader loader;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLoader(ImageLoader loader) {
        this.loader = loader;
    }
}
