/*
 * Builds an avatar-picker panel for the dashboard, sized from a 601x497 base scaled by the
 * activity's width and height factors. The constructor caches orientation and scales. createView
 * builds an outer and an inner RelativeLayout, and addTitleBar fills the inner one with a title, a
 * close button and a five-column grid of avatars from AvatarUtil. Tapping an avatar saves its
 * image as a PNG on external storage and starts a user-info upload with the three handlers. The
 * close button only posts message 7 to mHandler.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.AvatarAdapter;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.AvatarInfoModel;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.AvatarUtil;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.HorizontalScrollViewLayout;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.List;

public class AvatarEditView implements AdapterView.OnItemClickListener {
	/**
	 * Inner container for the title, close button, grid and optional bottom bar; its id anchors
	 * child layout rules.
	 */
	private RelativeLayout frameBound_;
	/**
	 * Outer wrapper handed out by getFrameBound.
	 */
	private RelativeLayout frameBound;
	private String TAG = "AvatarEditView";
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private Handler mHandler;
	private Handler profileHandler;
	/**
	 * Filled in addTitleBar and indexed by grid position in onItemClick.
	 */
	private List<AvatarInfoModel> list;
	private AvatarUtil avatarUtil;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;
	private int width_;
	private int height_;

	public AvatarEditView(KNPlatformDashboardActivity activity, Handler handler,
			Handler mHandler, Handler profileHandler) {

		this.activity = activity;
		this.handler = handler;
		this.mHandler = mHandler;
		this.profileHandler = profileHandler;
		isLandscape = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// Truncating casts: with scale_w 1.5, 601*1.5 = 901.5 gives width_ 901.
		width_ = (int) (601 * scale_w);
		height_ = (int) (497 * scale_h);

	}

	public void createView() {

		// The same LayoutParams object is given to both layouts, so both get the same scaled size.
		LayoutParams layouts = new LayoutParams(width_, height_);
		frameBound = new RelativeLayout(activity);
		frameBound.setLayoutParams(layouts);
		frameBound_ = new RelativeLayout(activity);
		frameBound_.setLayoutParams(layouts);
		// Set before addTitleBar because the close button's alignment rule reads this id.
		frameBound_.setId(5022);
		addTitleBar();
		frameBound.addView(frameBound_);

	}

	public void addTitleBar() {
		TextView textView = new TextView(activity);
		textView.setId(5023);
		textView.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_avatar"));
		textView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		// Landscape scales text by the width factor, portrait by the height factor.
		textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		LayoutParams textParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (35 * scale_h));
		// Landscape uses 22 times the height scale, portrait 20 times the width scale, for the
		// left, top and bottom margins.
		textParams.leftMargin = (isLandscape ? (int) (22 * scale_h)
				: (int) (20 * scale_w));
		textParams.topMargin = (isLandscape ? (int) (22 * scale_h)
				: (int) (20 * scale_w));
		textParams.bottomMargin = (isLandscape ? (int) (22 * scale_h)
				: (int) (20 * scale_w));

		CustomButton cancelBtn = new CustomButton(activity);
		cancelBtn.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_close_key_text"));
		cancelBtn.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_24* scale_h)));

		UIUtils.setRoundCornerBackgroundDrawable(cancelBtn, isLandscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The button removes nothing itself; closing depends on how mHandler handles
				// what=7.
				mHandler.sendEmptyMessage(7);

			}
		});

		LayoutParams cancelParams = new LayoutParams(
				(isLandscape ? (int) (97 * scale_h) : (int) (97 * scale_w)),
				(isLandscape ? (int) (39 * scale_h) : (int) (39 * scale_w)));
		cancelParams
				.setMargins(
						0,
						(isLandscape ? (int) (20 * scale_h)
								: (int) (18 * scale_w)),
						(isLandscape ? (int) (20 * scale_h)
								: (int) (18 * scale_w)),
						(isLandscape ? (int) (20 * scale_h)
								: (int) (18 * scale_w)));
		// ALIGN_PARENT_RIGHT is a boolean rule, so any nonzero value such as id 5022 acts as true;
		// a zero id would leave the button unaligned.
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				frameBound_.getId());

		frameBound_.addView(cancelBtn, cancelParams);
		frameBound_.addView(textView, textParams);

		// The avatar list is loaded only here, so onItemClick needs addTitleBar to have run first.
		avatarUtil = new AvatarUtil(activity);
		list = avatarUtil.getAvatarList();

		GridView view = new GridView(activity);
		AvatarAdapter adapter = new AvatarAdapter(activity, list);
		view.setOnItemClickListener(this);
		view.setNumColumns(5);
		// Spacing is 1 pixel in landscape but 11 times the width scale in portrait.
		view.setHorizontalSpacing(isLandscape ? 1 : (int) (11 * scale_w));
		view.setVerticalSpacing(1);
		view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A zero cache hint and a fully transparent selector mean a tapped cell shows no
		// highlight.
		view.setCacheColorHint(0);
		view.setSelector(new ColorDrawable(0));
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the grid under the title through its id 5023.
		param.addRule(RelativeLayout.BELOW, textView.getId());
		param.topMargin = (int) (24 * scale_h);
		param.leftMargin = (int) (24 * scale_w);
		param.rightMargin = (int) (24 *scale_w);
		param.bottomMargin = (int) (24 * scale_h);
		view.setLayoutParams(param);
		view.setGravity(Gravity.CENTER);
		view.setAdapter(adapter);
		frameBound_.addView(view);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter was built from this same list, so a grid position indexes it directly.
		AvatarInfoModel avatar = list.get(position);
		// The avatar's id is used as a drawable resource id; if decoding yields null, nothing is
		// saved or uploaded.
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
				avatar.getId());
		if (null != bm) {
			// Fixed folder under the external storage root, created on demand before the file is
			// written.
			final String path = Environment.getExternalStorageDirectory()
					+ File.separator + "com.ixnovio.platform" + File.separator
					+ "header";
			File mediaStorageDir = new File(path);
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			InfoUploadController.getInstance().saveBitmapToFile(mediaStorageDir,
					avatar.getName() + ".png", bm, CompressFormat.PNG, 100);
			// A new empty model is set on the controller before the upload starts.
			InfoUploadModel model = new InfoUploadModel();
			InfoUploadController.getInstance().setModel(model);
			InfoUploadController.getInstance().uploadUserInfo(activity, handler,
					mHandler, profileHandler);
		}
	}

	public void addBottomBar() {
		HorizontalScrollViewLayout scrollView = new HorizontalScrollViewLayout(
				activity);
		// -1 is MATCH_PARENT for both width and height; the bottom rule below again relies on a
		// nonzero id counting as true.
		LayoutParams scrollParams = new LayoutParams(-1, -1);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				frameBound_.getId());
		// The scroll layout builds its contents before it is added to the inner container.
		scrollView.createView();

		frameBound_.addView(scrollView, scrollParams);
	}

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

}
