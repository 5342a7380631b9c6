/*
 * Builds the rows of the message list in code, without layout inflation. Row sizes come from the
 * activity's content width and its width and height scale factors. A new row keeps its icon, title
 * and date views in a ViewHolder stored as the row's tag, so a recycled row only has to be
 * refilled. Each bind sets the read or unread icon and title style, formats the date, and sets a
 * click listener that opens a MessageDetailView for that message's id through the activity's
 * forward call.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageModel>{
	static class ViewHolder{
		ImageView icon;
		TextView title;
		TextView date;	
	}
	private KNPlatformDashboardActivity activity;
	private int width;
	private float scale_h;
	private float scale_w;
	private boolean isLandscape;
	private Handler handler;
	public MessageAdapter(KNPlatformDashboardActivity context,Handler handler,List<MessageModel> models,boolean isLandscape) {
		// Resource id 0 is passed because getView builds its own views and never inflates a
		// layout.
		super(context, 0,models);
		this.activity = context;
		this.handler = handler;
		// Width and scales are read once here, so rows keep these sizes even if the activity's
		// values change later.
		this.width = this.activity.getContentWidth();
		this.scale_w = this.activity.getWidthScale();
		this.scale_h = this.activity.getHeightScale();
		this.isLandscape = isLandscape;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MessageModel model = getItem(position);
		ViewHolder holder = null;
		if(convertView!=null){
			// A recycled row already holds its ViewHolder, set as the tag when the row was first
			// built.
			holder = (ViewHolder) convertView.getTag();
		}else{
			int container_w, container_h,content_h;
			int icon_w, icon_h;
			int date_w, date_h;
			int text_w, text_h;
			// Row height scales with the height factor; for example, scale_h 1.5 gives a 150 px
			// row.
			container_h = content_h = (int)(100 * scale_h);
			date_h = content_h;
			text_h = content_h;
			container_w = width - (int)(40 * scale_w);
			icon_w = (int)(28 * scale_h);
			icon_h = (int)(30 * scale_h);
			date_w = (int)(180 * scale_w);
			// Title width is the full width minus the icon and a scaled 250 px for margins and
			// date; for example, width 720 and both scales 1 gives 720 - 28 - 250 = 442.
			text_w = (int)(width - icon_w - 250* scale_w);
			// Text size follows the height scale in landscape and the width scale in portrait.
			float word_size = (isLandscape?scale_h:scale_w);
			int _ts = (int) (UIUtils.SMALL_TEXT_SIZE * word_size);
			holder = new ViewHolder();
			RelativeLayout mainLay = new RelativeLayout(activity);
			mainLay.setBackgroundColor(UIUtils.CN_BG_WHITE);
			AbsListView.LayoutParams mainLayLP = new AbsListView.LayoutParams(width, content_h);
			mainLay.setLayoutParams(mainLayLP);
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,5,UIUtils.CN_BG_GRAY,UIUtils.CN_BG_GRAY,1));
			RelativeLayout.LayoutParams relativeLayoutLP = new RelativeLayout.LayoutParams(container_w, container_h);
			// The container is 40 scaled px narrower than the row and offset 20 from the left,
			// leaving a gap on both sides.
			relativeLayoutLP.leftMargin = (int)(20 * scale_w);
			relativeLayoutLP.topMargin = (int)(0);
			ImageView iv = new ImageView(activity);
			RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(icon_w, icon_h);
			imageViewLP.leftMargin = (int)(35 * scale_h);
			imageViewLP.topMargin = (int)(35 * scale_h);
			relativeLayout.addView(iv, imageViewLP);
			holder.icon = iv;
			TextView tv1 = new TextView(activity);
			tv1.setGravity(Gravity.CENTER_VERTICAL);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, _ts);
			tv1.setSingleLine();
			RelativeLayout.LayoutParams textView1LP = new RelativeLayout.LayoutParams(text_w, text_h);
			// The title starts a scaled 70 px plus the icon width from the container's left edge,
			// past the icon's 35 px margin.
			textView1LP.leftMargin = (int)(70 * scale_h + icon_w);
			textView1LP.topMargin = (int)(0);
			relativeLayout.addView(tv1, textView1LP);
			holder.title = tv1;
			TextView tv2 = new TextView(activity);
			tv2.setGravity(Gravity.CENTER_VERTICAL);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _ts);
			tv2.setSingleLine();
			tv2.setTextColor(UIUtils.TEXT_COLOR);
			RelativeLayout.LayoutParams textView2LP = new RelativeLayout.LayoutParams(date_w, date_h);
			// The date's left margin comes from the full content width, not the narrower container
			// width.
			textView2LP.leftMargin = (int)(width - date_w);
			textView2LP.topMargin = (int)(0);
			relativeLayout.addView(tv2, textView2LP);
			holder.date = tv2;
			mainLay.addView(relativeLayout,relativeLayoutLP);
			convertView = mainLay;
			// The holder is stored so that later calls with this view as convertView take the
			// recycled path.
			convertView.setTag(holder);
		}
		// The icon and title style are set on every bind, because a recycled row may still show
		// the previous message's state.
		if(model.getIsRead()){
			holder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_message_read"));
		}else{
			holder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_message_unread"));
		}
		if(model.getIsRead()){
			holder.title.setText(model.getTitle());
			holder.title.setTextColor(UIUtils.TEXT_COLOR);
		}else{
			// unread titles are shown in bold
			String text = model.getTitle();
			Spannable sp = new SpannableString(text);
			sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.setText(sp); 
			holder.title.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		}
		// the date is given in seconds
		Date date = new Date(Long.valueOf(model.getDate()).longValue()*1000);    
		// The pattern is formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		holder.date.setText(sdf.format(date));
		// The listener is replaced on every bind, so a recycled row opens the message it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailView messageView = new MessageDetailView(activity,handler,model.getId());
				// createView runs before getFrameBound, so the view it builds is the one handed to
				// forward.
				messageView.createView();
				activity.forward(messageView.getFrameBound());
			}
		});
		return convertView;		
	}
}
