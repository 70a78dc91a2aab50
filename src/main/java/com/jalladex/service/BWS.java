/*
 * Runs a floating ad strip as a system window. onCreate reads limits from the 'ad' ConfigStore and
 * builds the strip's views, onStart hands each start intent to a single worker thread, and
 * onDestroy removes the strip, cancels pending work and adds the session's run time to the stored
 * 'runsecs'. The helper tasks and listeners in this package read and write the package-private
 * fields directly. uiHandler, created on the main thread with AdMessageCallback, is where the
 * show, hide, rotate, load and purchase steps run.
 */
package com.jalladex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.util.ConfigStore;
import util.common.DensityUtil;
import base.ui.LayoutParamsFactory;
import com.jalladex.adcache.AdManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BWS extends Service {

	AdManager adManager;
	/**
	 * Static, so it counts across service instances; TopActivityChecker increments it each time it
	 * schedules the five-minute stop.
	 */
	static int startCount = 0;
	boolean isViewAdded = false;
	boolean isVisible = false;
	ArrayList adItems = new ArrayList();
	/**
	 * Index into adItems of the ad on screen; RotateAdTask advances it and AdClickListener reads
	 * it.
	 */
	int currentIndex = 0;

	/**
	 * True while stopRunnable is pending on delayHandler, so TopActivityChecker schedules it only
	 * once for each absence.
	 */
	boolean isTimeoutScheduled = false;
	/**
	 * Set by StopServiceTask just before stopSelf, which tells onDestroy to subtract the five
	 * minutes spent waiting in the background.
	 */
	boolean isOverTimeLimit = false;

	/**
	 * maxDelayCounts and delaySecs gate the ad load in ServiceStartTask; delayCounts is reloaded
	 * from the stored 'delaycounts' on each start.
	 */
	int maxDelayCounts;
	int delayCounts;
	int delaySecs;

	/**
	 * When buyDelaySecs is 0, the purchase prompt is timed by start count against
	 * buyMaxDelayCounts; otherwise it is timed by accumulated run seconds.
	 */
	int buyMaxDelayCounts;
	int buyDelaySecs;

	int runSecs;

	/**
	 * startTimeMillis marks the start of the current timed session; ServiceStartTask and onDestroy
	 * add the elapsed seconds to 'runsecs'.
	 */
	long startTimeMillis;
	long endTimeMillis;
	
	private boolean isAtTop;
	private int windowWidth;
	private int windowHeight;
	private int screenWidth;
	private int screenHeight;
	
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	WindowManager windowManager;
	ConfigStore config;
	TopActivityChecker topActivityChecker;
	WindowManager.LayoutParams layoutParams;
	
	private Bitmap lineBitmap,removeBitmap,pushBitmap;
	LinearLayout floatView;
	ImageView iconView;
	TextView titleView,subtitleView;
	private ImageView lineView;
	private ImageView pushView;
	private ImageView closeView;

	private ExecutorService executor;

	/**
	 * Posts instead of acting directly, so callers on the worker thread reach the WindowManager
	 * through the UI thread.
	 */
	final void showOrUpdateView() {
		uiHandler.post(new ShowViewTask(this));
	}

	/**
	 * Runs on the calling thread, and once the view is removed further calls do nothing.
	 */
	public final void hideView() {
		if (isViewAdded) {
			windowManager.removeView(floatView);
			isViewAdded = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final Runnable stopRunnable = new StopServiceTask(this);

	/**
	 * uiHandler runs AdMessageCallback and the rotation and poll runnables. delayHandler holds
	 * only the five-minute stopRunnable, so cancelling it leaves UI messages untouched.
	 */
	Handler uiHandler = new Handler(new AdMessageCallback(this)), delayHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		adManager = new AdManager(this);

		// A single thread, so start intents are processed in arrival order and never concurrently.
		executor = Executors.newFixedThreadPool(1);
		/* 初始化各种变量,绘制UI */
		config = new ConfigStore(this, "ad");
		topActivityChecker = new TopActivityChecker(this);
		maxDelayCounts = config.getInt("maxdelaycounts", 3);//默认是3
		delaySecs = config.getInt("delaysecs", 30);//默认是30
		buyMaxDelayCounts = config.getInt("buymaxdelaycounts", 3);//默认是3
		buyDelaySecs = config.getInt("buydelaysecs", 30);
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// If one asset fails to open, the ones after it are not read and their bitmaps stay null.
		try {
			lineBitmap = BitmapFactory.decodeStream(getAssets().open("com/common/line.png"));
			removeBitmap = BitmapFactory.decodeStream(getAssets().open("com/common/remove.png"));
			pushBitmap = BitmapFactory.decodeStream(getAssets().open("com/common/push.png"));
		} catch (IOException e) {
		}
		// 创建窗口所在的LinearLayout
		floatView = new LinearLayout(this);
		floatView.setVisibility(LinearLayout.INVISIBLE);
		floatView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		floatView.setOrientation(LinearLayout.HORIZONTAL);
		floatView.setGravity(Gravity.CENTER_VERTICAL);
		floatView.setOnClickListener(new AdClickListener(this));
		
		// 绘制分割线
		lineView = new ImageView(this);
		lineView.setLayoutParams(LayoutParamsFactory.create(false, true));
		lineView.setBackgroundDrawable(new BitmapDrawable(lineBitmap));
		floatView.addView(lineView);
		
		// 绘制图标
		iconView = new ImageView(this);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 35),DensityUtil.dp2px(this, 35));
		iconLayoutParams.setMargins(DensityUtil.dp2px(this, 10), 0, DensityUtil.dp2px(this, 13), 0);
		iconView.setLayoutParams(iconLayoutParams);
		floatView.addView(iconView);
		
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textViewLayoutParams.setMargins(0, DensityUtil.dp2px(this, 3), 0, 0);
		// 绘制标题
		titleView = new TextView(this);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(14);
		titleView.setLayoutParams(textViewLayoutParams);
		
		// 绘制描述
		subtitleView = new TextView(this);
		subtitleView.setTextSize(12);
		subtitleView.setLayoutParams(LayoutParamsFactory.create(true, false));
		
		LinearLayout textViewLayout = new LinearLayout(this);
		LinearLayout.LayoutParams textViewLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams2.weight = 1;
		textViewLayout.setLayoutParams(textViewLayoutParams2);
		textViewLayout.setOrientation(LinearLayout.VERTICAL);
		textViewLayout.addView(titleView);
		textViewLayout.addView(subtitleView);
		floatView.addView(textViewLayout);
		
		pushView = new ImageView(this);
		LinearLayout.LayoutParams pushViewLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 27),DensityUtil.dp2px(this, 34));
		pushView.setBackgroundDrawable(new BitmapDrawable(pushBitmap));
		pushView.setLayoutParams(pushViewLayoutParams);
		
		closeView = new ImageView(this);
		LinearLayout.LayoutParams closeViewLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 35), DensityUtil.dp2px(this, 10));
		closeView.setLayoutParams(closeViewLayoutParams);
		
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutLayoutParams.setMargins(0,0,DensityUtil.dp2px(this, 13),0);
		closeView.setBackgroundDrawable(new BitmapDrawable(getResources(), removeBitmap));
		layout.setLayoutParams(layoutLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(pushView);
		layout.addView(closeView);
		layout.setOnClickListener(new OpenAppClickListener(this));
		floatView.addView(layout);
		
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// Width is the screen's shorter side, so a 1920x1080 display gives 1080 in both
		// orientations.
		windowWidth = screenWidth > screenHeight? screenHeight : screenWidth;
		windowHeight = DensityUtil.dp2px(this, 48);

		isAtTop = config.getBoolean("istop", true);

		// FLAG_NOT_FOCUSABLE leaves key input with the window underneath, so the strip receives
		// only taps.
		layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
		// The strip is anchored by TOP or BOTTOM and centered across. Since width is the short side,
		// it is not stretched in landscape.
		layoutParams.gravity = (isAtTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;

	}

	final Runnable rotateRunnable = new RotateAdTask(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* 清理UI与各种任务 */
		hideView();
		uiHandler.removeCallbacks(rotateRunnable);
		// Stops the 500 ms poll, which otherwise reposts itself without end.
		uiHandler.removeCallbacks(topActivityChecker);
		// A pending ad load (1) or purchase screen (5) must not fire for the destroyed service.
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(5);
		executor.shutdown();

		if(buyDelaySecs!=0){//只有在使用时间计算的广告策略的情况下才会进入
			endTimeMillis = System.currentTimeMillis();
			int addTime;
			
			if(isOverTimeLimit){//如果在后台了就要排除过时时间
				// Example: a session of 7 minutes that ended by the timeout adds (420000 - 300000)
				// / 1000 = 120 seconds.
				addTime = (int)((endTimeMillis - startTimeMillis - 5*60*1000)/1000);
				System.out.println("addTime1:" + addTime);
			}else{
				addTime = (int)((endTimeMillis - startTimeMillis)/1000);
				System.out.println("addTime2:" + addTime);
			}
			// Adds this session to the stored total that ServiceStartTask compares with
			// buyDelaySecs.
			config.putInt("runsecs", addTime + config.getInt("runsecs", 0));//累加程度运行的时间
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart returns at once, and the scheduling in ServiceStartTask runs on the executor.
		executor.submit(new ServiceStartTask(this, intent));
	}
}
