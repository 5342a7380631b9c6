/*
 * A plain view that shows its checked state only through its background, loading one of two
 * drawables by name through KNPlatformResource.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.View;

import com.ixnovio.platform.resource.KNPlatformResource;

class CircleRadioButton2 extends View {
	private boolean isChecked = false;

	public CircleRadioButton2(Context context) {
		super(context);
	}

	
	/**
	 * The view has no background until the first call, and each call reloads the drawable even
	 * when the state is unchanged.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;

		if (this.isChecked) {
			setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"k9_login_uploader_radio_pressed"));
		} else {
			setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"k9_login_uploader_radio"));
		}
	}

}
