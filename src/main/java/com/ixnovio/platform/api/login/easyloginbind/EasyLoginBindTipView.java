/*
 * Shows a dialog over the platform's root activity, styled with the "CommonDialog" style resource,
 * whose content is a BindView created with null for its last two arguments.
 */
package com.ixnovio.platform.api.login.easyloginbind;

import android.app.Dialog;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.login.BindView;
import com.ixnovio.platform.resource.KNPlatformResource;

public class EasyLoginBindTipView {
	public static void ShowEasyLoginBindTipView() {
	    Dialog mDialog = new Dialog(KNPlatform.getInstance().getRootActivity(), KNPlatformResource.getInstance().getStyleResourceId(KNPlatform.getInstance().getRootActivity(), "CommonDialog"));
	    BindView view = new BindView(KNPlatform.getInstance().getRootActivity(), mDialog, null, null);
	    view.createView();
	    // The view is built first, and then its frame and layout params are given to the dialog.
	    mDialog.setContentView(view.getFrameBound(), view.getParams());
	    mDialog.show();
	}

}
