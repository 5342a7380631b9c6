/*
 * Builds a popup that lists JPEG and PNG images from the device media store that are larger than
 * 300 KB, lets the user tick some or all of them, and recompresses the ticked files in the
 * background. showDialog opens either an analysis view on first use, tracked in SharedPreferences,
 * or the picture grid. Building the grid starts a worker-thread scan that fills imageList and
 * reports back through mHandler. Selection lives in chosedImgList, which the select-all control
 * changes by posting messages 5 and 6 to mHandler; the adapter is given both mHandler and the
 * list. A loading spinner is driven through handler messages 11 (show) and 12 (dismiss), which are
 * sent around both the scan and the compression task.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

public class LocalImgsDialog{
	private String TAG="LocalImgsDialog";
	
	private Activity context;
	private RelativeLayout rootLayout, compressLayout, analysisLayout;   //页面，压缩中页面，压缩结果解析页面
	private Dialog dialog;
	
	/**
	 * Set through setInstance and forwarded to AnalysisDialog in showDialog; it stays null until
	 * setInstance is called.
	 */
	private LocalImgsDialog imgsDialog;
	private LocalImgsGridViewAdapter adapter;
	
	private float scale_w,scale_h;					//适配比例
	private boolean isLandscape;					//是否横屏
	/**
	 * Picture window size in pixels, computed in showPictureDialog and read by setPicture for the
	 * root layout params.
	 */
	private int height_;
	private int width_;
	/**
	 * Paths of scanned images, filled by the scan thread and handed to the adapter; select-all
	 * copies it into chosedImgList.
	 */
	private List<String> imageList = new ArrayList<String>(); 
	/**
	 * Paths the user has ticked; the clear button turns it into the argument array of
	 * AsyncImgCompressTask. Message 4 skips a path already present, so that route adds no
	 * duplicates.
	 */
	private List<String> chosedImgList = new ArrayList<String>(); 
	private boolean chosedAll=false, isPic=false, scanOver=false;   //全选 ，弹框是否显示 ， 扫描是否完成
	/**
	 * Recreated on every message 11, so message 12 only dismisses the most recently created
	 * spinner.
	 */
	private CustomProgressDialog loadingDialog;
	
	/**
	 * Drives the loading spinner: 11 creates and shows a non-cancelable progress dialog, 12
	 * dismisses it. Built with the no-argument Handler constructor, it runs on the looper of the
	 * thread that constructed this object, which lets the scan thread and the compression task
	 * post to it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 11:
				if(!context.isFinishing() && context != null ){
					loadingDialog = new CustomProgressDialog(context);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
					// show can throw if the window is gone; the exception is printed and
					// swallowed.
					try{
						loadingDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			// Dismisses only when a spinner exists and is showing, so a 12 with no prior 11 does
			// nothing.
			case 12:
				if(loadingDialog != null && loadingDialog.isShowing() && !context.isFinishing()){
					try{
						loadingDialog.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
         public void handleMessage(Message msg) {
                 super.handleMessage(msg);
                if(msg.what == 2){    //扫描照片完毕，填充数据，绑定列表
 					// Message 2 is sent after the scan loop has finished adding paths, so the
 					// adapter sees the complete list. scanOver must be set before showNoPhoto,
 					// which checks it.
 					adapter.setImageList(imageList);
 					adapter.notifyDataSetChanged();
 					scanOver = true;
 					showNoPhoto();
        		}else if(msg.what == 3){  //点击单个照片，当前照片已被选中则从已选列表中去除
        				// remove(Object) drops only the first matching path; msg.obj is converted
        				// with toString, so it must be non-null.
        				chosedImgList.remove(msg.obj.toString());
        		}else if(msg.what == 4){  //点击单个照片，添加到已选列表中
        			if(!chosedImgList.contains(msg.obj.toString()))
        				chosedImgList.add(msg.obj.toString());
        		}else if(msg.what == 5){  //全选按钮取消选中状态，同时清除列表中的所有数据
        			chosedImgList.clear();
        		}else if(msg.what == 6){  //全选时，将列表中的所有数据加到已选列表中
        			// Clearing first keeps the list free of duplicates when select-all is pressed
        			// while some paths are already ticked.
        			chosedImgList.clear();
        			chosedImgList.addAll(imageList);
        		}else if(msg.what == 7){  //显示图片选择弹框
        		       showPictureDialog();
        		}
         };
	};
	
	/**
	 * Only computes scale factors; no views exist until showDialog or showPictureDialog builds
	 * them.
	 */
	public LocalImgsDialog(Activity context){
		this.context=context;
		init();
	}
	
	public void setInstance(LocalImgsDialog imgsDialog){
		this.imgsDialog=imgsDialog;
	}

	/**
	 * 扫描图片
	 */
	public void scan_SD_Images(){
		// Without mounted external storage nothing is scanned, but message 12 still goes out to
		// take down the spinner that setPicture shows.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			handler.sendEmptyMessage(12);
			return;
		}
		// Clearing on the calling thread, before the worker starts, keeps repeated scans from
		// appending to old results.
		imageList.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
				// The query keeps only image/jpeg and image/png rows, ordered by DATE_MODIFIED
				// ascending because no DESC is given. Each row's DATA column is used as a file
				// path.
				ContentResolver mContentResolver=context.getContentResolver();
				//只查询jpg和png的图片
				Cursor mCursor=mContentResolver.query(mImageUri,null,
						MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?",
						new String[]{"image/jpeg","image/png"},
						MediaStore.Images.Media.DATE_MODIFIED);
				while(mCursor.moveToNext()){
					//获取图片的路径
					String path=mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File picFile =new File(path);
					// Integer division by 1024 keeps files of at least 301 KiB: a 307,200-byte
					// file gives 300 and is dropped, while a 308,224-byte file gives 301 and is
					// kept. Files that getFileSize cannot open count as 0 and are dropped.
					if (getFileSize(picFile)/1024>300) {    //过滤小于300k的图片
						imageList.add(path);
					}
				}
				
				//通知handler扫描图片完成
				mHandler.sendEmptyMessage(2);
				// The cursor is closed after message 2 is posted; the message 2 branch reads
				// imageList, not the cursor.
				mCursor.close();
				//关闭扫描对话框
				handler.sendEmptyMessage(12);
			}
		}).start();
	}
	
	
	/**
	 * 初始化尺寸和比例
	 */
	private void init() {
		// Scale factors map a 1334x750 design canvas onto the real screen in either orientation. A
		// 1920x1080 landscape screen gives scale_w = 1920/1334 ≈ 1.439 and scale_h = 1080/750 =
		// 1.44; in portrait, 750 and 1334 swap roles.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;   
		int height = dm.heightPixels;   
		if(dm.heightPixels<dm.widthPixels){     //横屏
			scale_w = (float)width/1334.0f;
			scale_h = (float)height/750.0f;
			isLandscape =true;
		}else{      //竖屏
			scale_w = (float)width/750.0f;
			scale_h = (float)height/1334.0f;
			isLandscape =false;
		}
	}
	
	/**
	 * 没有图片且扫描结束后，显示无照片文字
	 */
	@SuppressLint("ResourceAsColor")
	private void showNoPhoto(){
		// Runs from message 2 and adds a full-size centred message over rootLayout, so setPicture
		// must already have built rootLayout.
		if(scanOver && imageList.size()==0){
			TextView noPic = new TextView(context);
			RelativeLayout.LayoutParams noPicParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			noPic.setLayoutParams(noPicParams);
			noPic.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_localimg_nophote"));
			noPic.setGravity(Gravity.CENTER);
			noPic.setTextSize(TypedValue.COMPLEX_UNIT_PX, 37f*scale_h);
			noPic.setTextColor(Color.rgb(127, 210, 127));
			rootLayout.addView(noPic, noPicParams);
		}
	}
	
	/**
	 * 返回文件大小
	 */
	public long getFileSize(File file){
		// The size is taken from available() on a freshly opened stream, which the scan uses as
		// the file length. On FileNotFoundException the method prints the trace and returns 0.
		long size=0;
		
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			try {
				size=fis.available();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/** 
	 * 弹框显示
	 */
	@SuppressLint("InlinedApi")
	public void showDialog(){
		// clickCount persists across launches in the localimgsdialog preferences file. On the very
		// first call it is 0 and the analysis view is shown; on every later call the picture grid
		// opens directly. The counter is incremented and committed on each call.
		SharedPreferences shared= context.getSharedPreferences("localimgsdialog", Context.MODE_PRIVATE);
		int count= shared.getInt("clickCount", 0);
		Editor editor=shared.edit();
		// The Dialog is created here and reused by showPictureDialog, so showDialog must run
		// before showPictureDialog or message 7.
		dialog = new Dialog(context,KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		AnalysisDialog anylysisDialog=new AnalysisDialog(analysisLayout, context, scale_w, scale_h, isLandscape,mHandler,imgsDialog);
		if(count==0){
			anylysisDialog.showAnalysis();
		}else {
			showPictureDialog();
		}
		count++;
		editor.putInt("clickCount",count);
		editor.commit();
	}
	
	/** 
	 * 显示图片选择弹框
	 */
	protected void showPictureDialog() {
		KLog.e(TAG, "showPictureDialog");
		// getPicture rebuilds the whole view tree and restarts the image scan on every call.
		dialog.setContentView(getPicture());
		WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
		// The 601x497 design size is scaled along the screen's long and short axes. On a 2668x1500
		// landscape screen scale_w = scale_h = 2, so the window is 1202x994 pixels. In portrait
		// the long axis is the height, hence scale_h is used for the width.
		width_ = isLandscape?(int) (601f * scale_w):(int) (601.0f * scale_h); 
		height_ = isLandscape?(int) (497f * scale_h):(int) (497.0f * scale_w); 
		lp.width=width_;
		lp.height=height_;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	@SuppressLint({ "NewApi", 
	"ResourceAsColor" })
	/**
	 * 设置图片选择弹框
	 */
	private void setPicture(){
		KLog.e(TAG, "setPicture");
		// Shows the spinner; the scan started below sends message 12 when it finishes or finds no
		// storage.
		handler.sendEmptyMessage(11);
		isPic=true;
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width_,height_);
		rootLayout.setLayoutParams(rootParams);
		// The background goes on the dialog window, not on rootLayout.
		dialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_upgrade_bg"));
		
		CustomButton close = new CustomButton(context);
		close.setText(KNPlatformResource.getInstance().getString(context, "k9_close_key_text"));
		close.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		close.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24*scale_h) );
		UIUtils.setRoundCornerBackgroundDrawable(close, isLandscape,scale_w,scale_h,UIUtils.BUTTON_RADIUS_LARGE,UIUtils.BUTTON_RADIUS_SMALL,UIUtils.BUTTON_SOLID_COLOR,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Dialog object stays in its field and is reused by the next
				// showPictureDialog.
				dialog.dismiss();
				dialog.cancel();
			}
		});
		RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams((isLandscape?(int) (98f * scale_h):(int) (98f * scale_w)), (isLandscape?(int) (40f * scale_h):(int) (40f * scale_w)));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.topMargin=isLandscape?(int)(18f*scale_h):(int)(19f*scale_w);
		closeParams.rightMargin=isLandscape?(int)(18f*scale_h):(int)(19f*scale_w);
		close.setLayoutParams(closeParams);
		// The fixed ids 5051, 5052, 5053 and 5056 let RelativeLayout.BELOW rules refer to sibling
		// views.
		close.setId(5051);
		rootLayout.addView(close,closeParams);
		
		GridView gridView = new GridView(context);
		RelativeLayout.LayoutParams gridParams =  new RelativeLayout.LayoutParams(isLandscape?(int)(510f*scale_w):(int)(510f*scale_h), isLandscape?(int)(284f*scale_h):(int)(284f*scale_w));
		gridView.setLayoutParams(gridParams);
		gridView.setId(5052);
		gridParams.topMargin=isLandscape?(int)(20f*scale_h):(int)(20f*scale_w);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gridParams.addRule(RelativeLayout.BELOW, close.getId());
		
		// Three columns; the column width and spacing use the same long/short axis pairing as the
		// window size.
		gridView.setNumColumns(3);
		gridView.setColumnWidth(isLandscape?(int)(130f * scale_w):(int)(130f * scale_h));
		gridView.setVerticalSpacing(isLandscape?(int)(15f*scale_h):(int)(60f * scale_w));
		gridView.setHorizontalSpacing(isLandscape?(int)(30f * scale_w):(int)(30f*scale_h));
		// The adapter receives the live imageList and chosedImgList objects plus mHandler.
		// chosedAll is passed by value, so later toggles reach the adapter through setAllChosed.
		adapter = new LocalImgsGridViewAdapter(context, mHandler, gridView,imageList, chosedImgList ,scale_w, scale_h,chosedAll);
		gridView.setAdapter(adapter);
		// The scan starts after the adapter is built, because message 2 calls setImageList and
		// notifyDataSetChanged on the adapter; with no storage mounted it returns early after
		// sending message 12 to dismiss the loading dialog opened in setPicture.
		scan_SD_Images();
		rootLayout.addView(gridView,gridParams);
		
		
		LinearLayout selectedLayout=new LinearLayout(context);
		selectedLayout.setId(5053);
		RelativeLayout.LayoutParams selectedParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectedParams.addRule(RelativeLayout.BELOW, gridView.getId());
		selectedParams.topMargin=isLandscape?(int)(15.0f*scale_h):(int)(15.0f*scale_w);
		selectedParams.leftMargin= isLandscape?(int)(30f*scale_h):(int)(30f*scale_w);
		rootLayout.addView(selectedLayout, selectedParams);
		selectedLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		final TextView allSelectedView=new TextView(context);
		LinearLayout.LayoutParams allSelectedParams=new LinearLayout.LayoutParams(isLandscape?(int)(30f*scale_w):(int)(30f*scale_h), isLandscape?(int)(30f*scale_w):(int)(30f*scale_h));
		allSelectedParams.gravity = Gravity.CENTER_VERTICAL;
		allSelectedView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_toolset_pic_select_bg"));
		allSelectedView.setClickable(true);
		selectedLayout.addView(allSelectedView,allSelectedParams);
		
		TextView allSelectedTextView=new TextView(context);
		LinearLayout.LayoutParams allTvParams=new LinearLayout.LayoutParams(isLandscape?(int)(60f*scale_w):(int)(60f*scale_h), ViewGroup.LayoutParams.WRAP_CONTENT);
		allTvParams.leftMargin=isLandscape?(int)(10f*scale_h):(int)(10f*scale_w);
		allTvParams.gravity = Gravity.CENTER_VERTICAL;
		allSelectedTextView.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_localimg_allselect"));
		allSelectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f*scale_h);
		selectedLayout.addView(allSelectedTextView, allTvParams);
		
		// Toggles select-all. The local flag and the adapter change at once, but chosedImgList
		// changes only when mHandler handles message 5 or 6 after this click returns.
		OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chosedAll){//已经是全选状态
					chosedAll =false;
					adapter.setAllChosed(false);
					allSelectedView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_toolset_pic_select_bg"));
					mHandler.sendEmptyMessage(5);
				}else {     //不是全选状态
					chosedAll = true;
					adapter.setAllChosed(true);
					allSelectedView.setBackgroundColor(Color.rgb(44, 205, 104));
					mHandler.sendEmptyMessage(6);
				}
				// Redraws so that every cell reflects the new setAllChosed state.
				adapter.notifyDataSetChanged();
         	
			}
		};
		// Attaching the same listener to the box, its label and their row makes any of the three a
		// toggle target.
		allSelectedView.setOnClickListener(listener);
		allSelectedTextView.setOnClickListener(listener);
		selectedLayout.setOnClickListener(listener);
		
		
		RelativeLayout bottomLayout=new RelativeLayout(context);
		bottomLayout.setId(5056);
		bottomLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_btn_bg"));
		RelativeLayout.LayoutParams bottomParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isLandscape?(int)(63f*scale_h):(int)(63f*scale_w));
		bottomParams.leftMargin=isLandscape?(int)(30f*scale_h):(int)(30f*scale_w);
		bottomParams.rightMargin=isLandscape?(int)(30f*scale_h):(int)(30f*scale_w);
		bottomParams.bottomMargin=isLandscape?(int)(14f*scale_h):(int)(14f*scale_w);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomParams);
		rootLayout.addView(bottomLayout);
		
		TextView clearView=new TextView(context);
		clearView.setText(KNPlatformResource.getInstance().getString(context, "k9_toolset_clear"));
		clearView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
        clearView.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24*scale_h) );
        RelativeLayout.LayoutParams clearParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clearParams.addRule(RelativeLayout.CENTER_IN_PARENT, bottomLayout.getId());
        clearView.setLayoutParams(clearParams);
        bottomLayout.addView(clearView);
        
        // The array is a snapshot, so later edits to chosedImgList do not affect a compression
        // already running. An empty selection still runs the task, which then only shows and hides
        // the spinner.
        OnClickListener clearListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//压缩选中的图片
				String[] chosedImgArray=new String[chosedImgList.size()];
				for (int i = 0; i < chosedImgList.size(); i++) {
					chosedImgArray[i]=chosedImgList.get(i);
				}
				AsyncImgCompressTask compressTask=new AsyncImgCompressTask();
				compressTask.execute(chosedImgArray);
				// The dialog closes right after execute; the spinner posted by onPreExecute is
				// what stays visible during compression.
				dialog.dismiss();
			}
		};
        bottomLayout.setOnClickListener(clearListener);
        clearView.setOnClickListener(clearListener);
	}
	
	
	/**
	 * 点击清理按钮，清理照片压缩
	 *
	 */
	public class AsyncImgCompressTask extends AsyncTask<String, Integer, Boolean>{

				/**
				 * Follows the AsyncTask order: onPreExecute turns the spinner on, doInBackground
				 * runs on a worker thread, and onPostExecute turns the spinner off. The Boolean
				 * result is always true.
				 */
				@Override
				protected Boolean doInBackground(String... params) {
					InputStream in;
					Bitmap bitmap;
					// Each selected file is decoded in full and handed to
					// NativeUtil.compressBitmap with quality 50, its own path as the path argument
					// and true as the last flag.
					int quality=50;
					File oldFile;
					for (int i = 0; i < params.length; i++) {
						String filePath=params[i];
						KLog.d(TAG, "filePath="+filePath);
						oldFile=new File(filePath);
						try {
							in = new FileInputStream(oldFile);
							bitmap=BitmapFactory.decodeStream(in);
							if(bitmap!=null){
								NativeUtil.compressBitmap(bitmap,quality ,filePath, true);
								// A stream that cannot be decoded leaves bitmap null, and these calls
								// are then skipped.
								bitmap.recycle();
							}
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							// A path that cannot be opened is skipped and the loop moves on to the
							// next.
							e.printStackTrace();
						}
					}
					
					
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					handler.sendEmptyMessage(12);    //关闭清理中弹框
			}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					handler.sendEmptyMessage(11);    //启动清理中弹框
				}
	}
	
	
	
	
	/**
	 * Builds the picture view tree through setPicture and returns its root; every call creates a
	 * new rootLayout and a new adapter.
	 */
	private RelativeLayout getPicture(){
		setPicture();
		return rootLayout;
	}

}
