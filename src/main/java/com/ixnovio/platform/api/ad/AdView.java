package com.ixnovio.platform.api.ad;

import com.ixnovio.platform.ad.AdManager;

/**
 * Ad View. For SDK Users:
 * Invoke AdView.popupAd(int position) method to show an advertisement View
 * 展示广告
 * */
public class AdView {

	public static final int CENTER 	= 0;
	public static final int TOP 	= 1;
	public static final int BOTTOM 	= 2;
	
    /**
     * 展示广告
     * 参数：广告对齐样式 Parameter: Advertisement position.
     */
    public static void popupAd(int position){
    	// The position is passed through unchecked; callers are expected to use CENTER, TOP or
    	// BOTTOM.
    	AdManager.getInstance().showAd(position);
	}
}
