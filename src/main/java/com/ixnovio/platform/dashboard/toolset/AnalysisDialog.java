/*
 * Shows a fixed-size modal dialog with an analysis image, a title and an animated row of dots,
 * then closes it after two seconds and reports the scan as finished to a CompressDialog.
 * showAnalysis sets the content from getAnalysis, which rebuilds the layout through setAnalysis.
 * Building the layout also starts a one-second timer that cycles the dots and a two-second timer
 * that stops it, dismisses the dialog and calls scanOver. Sizes come from the width and height
 * scale factors passed in, chosen per orientation.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Timer;
import java.util.TimerTask;

public class AnalysisDialog {
	private RelativeLayout analysisLayout; 
    private Activity context; 
    private Dialog dialog;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	private Handler handler;
	private CompressDialog compressDialog;
	private LocalImgsDialog imgsDialog;

	/**
	 * The passed layout is replaced by a new one on every setAnalysis call; the handler and
	 * imgsDialog are only forwarded to the CompressDialog created there.
	 */
	public AnalysisDialog(RelativeLayout analysisLayout, Activity context, float scale_w, 
			float scale_h, boolean isLandscape, Handler handler, LocalImgsDialog imgsDialog){
		this.imgsDialog = imgsDialog;
		this.analysisLayout = analysisLayout;
		this.context = context;
		this.scale_w = scale_w;	
		this.scale_h = scale_h;
		this.isLandscape = isLandscape;
        dialog = new Dialog(context,KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
        this.handler = handler;
	}
	
    public void showAnalysis(){	
    	// Building the content also starts both timers, so the two-second countdown begins before
    	// show is called.
    	dialog.setContentView(getAnalysis());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        
        // Landscape scales width by scale_w and height by scale_h, and portrait swaps the factors;
        // for example, landscape with scale_w 0.5 and scale_h 0.8 gives 300 by 292 px.
        lp.width = isLandscape? (int)(601*scale_w) : (int)(601*scale_h);
        lp.height = isLandscape? (int)(366*scale_h) : (int)(366*scale_w);   
        dialog.getWindow().setAttributes(lp); 
        // Tapping outside does not close the dialog; the closing timer in setAnalysis does.
        dialog.setCanceledOnTouchOutside(false);     
        dialog.show();	
    }
    
    public RelativeLayout getAnalysis(){     
		setAnalysis();		
		return analysisLayout;      
	}

    public void setAnalysis(){
    	// A fresh CompressDialog is made on each call, and it is the one told through scanOver
    	// when the countdown ends.
    	compressDialog = new CompressDialog(context, scale_w, scale_h, isLandscape, handler, imgsDialog);
    	analysisLayout = new RelativeLayout(context);
    	analysisLayout.setGravity(Gravity.CENTER);
    	final RelativeLayout frameLayout = new RelativeLayout(context);	
    	// Square frame of 200*scale_w on both sides, holding the analysis image, the title and the
    	// dots.
    	RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams((int)(200*scale_w),(int)(200*scale_w));
    	frameLayout.setLayoutParams(frameParams);
    	frameLayout.setId(5060);
    	
		frameLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_toolset_pic_analysis"));
    	
    	TextView analysisText = new TextView(context);
    	analysisText.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_analysis"));
    	analysisText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
    	analysisText.setSingleLine(true);
    	analysisText.setGravity(Gravity.CENTER);
    	// Text size uses the width factor in landscape and the height factor in portrait.
    	analysisText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_30 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_30 * scale_h));
    	RelativeLayout.LayoutParams analysisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	analysisParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	analysisParams.topMargin = isLandscape? (int)(70*scale_h) : (int)(70*scale_w);
    	analysisText.setLayoutParams(analysisParams);
    	frameLayout.addView(analysisText);
    	
    	final TextView pointTv = new TextView(context);
    	pointTv.setGravity(Gravity.LEFT);
    	pointTv.setTextColor(Color.rgb(127, 210, 127));
    	RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams((int)(170*scale_w), (int)(170*scale_w) );
    	pointTv.setId(5061);
    	pointParams.topMargin = isLandscape? (int)(90*scale_h) : (int)(90*scale_w);
    	pointParams.leftMargin = isLandscape? (int)(50*scale_w) : (int)(50*scale_h);
    	pointTv.setLayoutParams(pointParams);
    	// Marquee ellipsizing scrolls only while the view is focused or selected, so it is
    	// combined with the focus flags and single-line mode below.
    	pointTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	pointTv.setFocusable(true);
    	pointTv.setClickable(true);
    	pointTv.setLongClickable(true);
    	pointTv.setHorizontallyScrolling(true);
    	// Dot text size follows scale_h alone in either orientation, for example 36 px at scale_h
    	// 0.8.
    	pointTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_h * 45);
    	pointTv.setFocusableInTouchMode(true);
    	pointTv.setSingleLine(true);
    	frameLayout.addView(pointTv, pointParams);
    	
    	analysisLayout.addView(frameLayout, frameParams);
    	
    	// Ticks once a second from time 0, cycling the text through 1, 2 and 3 dots; the timer is
    	// cancelled when the dialog is dismissed.
    	final Timer pointTimer = new Timer();
    	pointTimer.schedule(new TimerTask(){
    	    // Tick counter kept inside the task; i % 3 picks the text, so ticks 0, 1, 2 and 3 show
    	    // one, two, three, then one dot again.
    	    int i = 0;
    		@Override
    		public void run() {
    			switch(i % 3){
    			case 0:
    				// The timer runs on its own background thread, so each text change is posted
    				// to the UI thread.
    				context.runOnUiThread(new Runnable(){
    					public void run(){
    						pointTv.setText(".");
    					}
    				});    				
    				break;
    			case 1:
    				context.runOnUiThread(new Runnable(){
    					public void run(){
    						pointTv.setText(". .");
    					}
    				});
    				break;
    			case 2:
    				context.runOnUiThread(new Runnable(){
    					public void run(){
    						pointTv.setText(". . .");
    					}
    				});
    				break;
    			}
    			 i++;
    		}
    	}, 0, 1000);
    	
    	// One-shot task at 2000 ms; with ticks at 0 and 1000 ms, the dots change about two or
    	// three times. It stops the dot timer before dismissing so no further text updates are
    	// queued, then calls scanOver; these calls run on this timer's thread.
    	new Timer().schedule(new TimerTask(){
    		@Override
        	public void run() {
    			pointTimer.cancel();
    			dialog.dismiss();
    			compressDialog.scanOver();
        	}
        }, 2000);
    }
}
