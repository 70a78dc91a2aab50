package com.daldavel.homerunbattle2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.flurry.android.FlurryAgent;

import engine.EngineGlue;

import java.io.File;

import jni.CustomWebView;
import jni.Natives;
import jni.ProgressDesc;

import jp.quatenex.SJLGHB2.R;

public class MainActivity extends WrapperActivity {
	static {
		System.loadLibrary("game");
	}

	public static MainActivity mainactivity = null;
	public static final int CLOSE_WINDOW = 0x200;//512
	public static final int PROGRESS_WINDOW = 0x08;//8
	public static final int SHOW_WINDOW = 0x100;//256
	/**
	 * WINDOW_MASK equals PROGRESS_WINDOW, so msg.what & WINDOW_MASK selects the window and
	 * msg.what & WINDOW_ACTION_MASK selects SHOW_WINDOW or CLOSE_WINDOW; for example 0x108 shows
	 * the progress window and 0x208 closes it.
	 */
	public static final int WINDOW_MASK = 0x08;//8
	public static final int WINDOW_ACTION_MASK = 0x300;//768
	
	public static final int DEVICE_TYPE_BASE = 0x01; //1
	public static final int DEVICE_TYPE_GALAXY_NOTE = 0x02; //2
	public static final int DEVICE_TYPE_VEGA_LTE = 0x04; //4
	public static final int DEVICE_TYPE_GALAXY_S2 = 0x08; //8
	public static final int DEVICE_TYPE_BASE_TABLET = 0x10; //16
	public static final int DEVICE_TYPE_GALAXY_TAB = 0x20;
	
	/**
	 * Union of the phone bits 0x01 | 0x02 | 0x04 | 0x08, so m_iDeviceType &
	 * DEVICE_TYPE_SMART_PHONE is nonzero for any phone type.
	 */
	public static final int DEVICE_TYPE_SMART_PHONE = 0x0F; //15
	/**
	 * Union of 0x10 | 0x20. onCreate may assign this combined value itself as the device type, not
	 * only a single bit.
	 */
	public static final int DEVICE_TYPE_TABLET = 0x30; //48
	
	public Bundle m_Bundle;
	/**
	 * Returning true consumes every key while a dialog is up, so BACK cannot dismiss the
	 * non-cancelable dialogs built below.
	 */
	protected DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener()
	{
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	    {
	        return true;
	    }
	};
	
	public int m_iScreenWidth;
	public int m_iScreenHeight;
	// for additional resolution settings.
	public int m_iDeviceType = DEVICE_TYPE_BASE;
	public float m_fFontScale = 1.0f;
	public boolean m_bEatBackKey = false;
	public boolean m_bIsExternalStorage = false;
	
	public int GetSelectedAppStore()
	{
		return -1;
	}
	
	public void InApp_onCreate_createInAppPurchase()
	{
		
	}
	
	public void InApp_onCreate()
	{
	
	}
	
	public static boolean OTACheck()
	{
		return true;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate so the storage flag is ready when it is passed to
    	// Natives.OnCreated.
    	m_bIsExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	
        super.onCreate(savedInstanceState);
        
        Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
        m_Bundle = new Bundle();
        m_iScreenWidth = screen.getWidth();
        m_iScreenHeight = screen.getHeight();
        
        // Width is always the longer side after this swap, whatever orientation the display
        // reports.
        if (m_iScreenWidth < m_iScreenHeight) {
			int iSwap = m_iScreenHeight;
			m_iScreenHeight = m_iScreenWidth;
			m_iScreenWidth = iSwap;
		}
        
        // Only screens wider than 1024 get the 512x512 pixel buffer; others get 512x256.
        if (m_iScreenWidth > 1024)
        {
        	Natives.pixels = new int[512 * 512];
        }
        else
        {
        	Natives.pixels = new int[512 * 256];
        }
        
        // Exact model strings take precedence; density-based detection runs only when no model
        // matches.
        if (Build.MODEL.equals("GT-I9220") || Build.MODEL.equals("SHV-E160S") || Build.MODEL.equals("SHV-E160L") || Build.MODEL.equals("SHV-E160K"))
        {
        	m_iDeviceType = DEVICE_TYPE_GALAXY_NOTE;
		}
		else if (Build.MODEL.equals("SHV-E120S") || Build.MODEL.equals("SHV-E120L") || Build.MODEL.equals("SHV-E120K"))
		{
			m_iDeviceType = DEVICE_TYPE_GALAXY_S2;
	    }
		else if (Build.MODEL.equals("IM-A800S") || Build.MODEL.equals("IM-A810K") || Build.MODEL.equals("IM-A820L"))
		{
			m_iDeviceType = DEVICE_TYPE_VEGA_LTE;
		}
        else
        {
            // Only density 1.0 screens of exactly 1280x800 or 1280x752 change the type; anything
            // else keeps DEVICE_TYPE_BASE.
            if (this.getResources().getDisplayMetrics().density == 1.0f)
            {
                if (m_iScreenWidth == 1280 && m_iScreenHeight == 800)
                {
                	m_iDeviceType = DEVICE_TYPE_GALAXY_TAB;
                }
                else if (m_iScreenWidth == 1280 && m_iScreenHeight == 752)
                {
                	m_iDeviceType = DEVICE_TYPE_TABLET;
                }
            }
        }
        // Font scale is relative to a 320-pixel short side, for example 480 * 2 / 640 = 1.5.
        m_fFontScale = ((float)(m_iScreenHeight * 2) / 640.f);

    	// Set before the wrapper objects below are created, because they receive
    	// MainActivity.mainactivity.
    	mainactivity = this;
    	// Initialize data.
		WrapperActivity.wrapperData.setPackageName(getPackageName());
		// The user directory is concatenated directly with the package name, so this trailing
		// slash is required.
		WrapperActivity.wrapperData.setUserDir("/data/data/");
        setContentView(R.layout.main);

        MainActivity.wrapperView = (GLSurfaceView)findViewById(R.id.glsurfaceview);
        MainActivity.wrapperRenderer = new WrapperDirtyRenderer(MainActivity.wrapperView, MainActivity.mainactivity);

		MainActivity.wrapperEventHandler.initialize(MainActivity.IsMultiTouch);

        wrapperJinterface.initialize(mainactivity, MainActivity.wrapperView , MainActivity.wrapperRenderer);
        
        MainActivity.mModuleManager.setExitAppIfCracked(MainActivity.isExitAppIfCracked);
        MainActivity.mModuleManager.load(this, wrapperView);
        MainActivity.mModuleManager.onActivityCreated();
        
        InApp_onCreate_createInAppPurchase();
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		MainActivity.sensorManager = (SensorManager) mainactivity.getSystemService(Context.SENSOR_SERVICE);
		MainActivity.accelerometer_sensor = MainActivity.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// Display.getRotation is only called on API level 8 and above; older versions use the
		// no-argument GyroManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			MainActivity.gyroManager = new GyroManager(this.getResources().getConfiguration().orientation, display.getRotation());
		} else {
			MainActivity.gyroManager = new GyroManager();
		}
		
		MainActivity.soundManager.setActivity(MainActivity.mainactivity);
		
		MainActivity.audioManager = (AudioManager) mainactivity.getSystemService(Context.AUDIO_SERVICE);
		previousMediaVolInGame = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mainactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		// Runs after the screen size, device type and pixel buffer are set, since those values are
		// passed to or used by native code.
		Natives.OnCreated(m_iScreenWidth, m_iScreenHeight, GetSelectedAppStore(), m_bIsExternalStorage);
		wrapperData.setAppRunning(true);
		
		PackageManager packManager = mainactivity.getPackageManager();
		try {
			// On lookup failure the APK path is simply left unset and startup continues.
			ApplicationInfo appInfo = packManager.getApplicationInfo(wrapperData.getPackageName(), 0);
			WrapperActivity.wrapperData.setApkFilePath(appInfo.sourceDir);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Cleanup previous resource cache files.
		removeFileRecursive(wrapperData.getUserDir() + wrapperData.getPackageName() + "/C2S_Res/");
		removeFileRecursive("/sdcard/Android/data/" + wrapperData.getPackageName() + "/files/SE/");
		
		wrapperData.setAssetManager(mainactivity.getAssets());
		InitializeAdditionalWindows();
		InitializeSecurityModule();
    }
	
	

	/**
	 * Deletes the file or directory with everything under it. Deletion results are ignored.
	 */
	private void removeFileRecursive(String path) {
		File thisfile = new File(path);
		if (thisfile.exists()) {
			if (thisfile.isDirectory()) {
				String[] childfiles = thisfile.list();
				if (childfiles != null) {
					for (int i = 0; i < childfiles.length; i++) {
						removeFileRecursive(new File(thisfile, childfiles[i]).getPath());
					}
				}
			}
			thisfile.delete();
		}
	}
	public boolean IsDebuggable() {
		boolean flag = false;
		PackageManager package_manager = getPackageManager();
		try {
			PackageInfo package_info = package_manager.getPackageInfo(
					getPackageName(), 0);
			// Returns false if the package cannot be found.
			flag = (package_info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException name_not_found_exception) {
			name_not_found_exception.printStackTrace();
		}
		return flag;
	}
	public void InitializeSecurityModule() {
	}
	// Activity lifecycle events.
    @Override
    public void onStart() {
        super.onStart();
        
        MainActivity.mModuleManager.onActivityStarted();
        
        if(WrapperActivity.wrapperInAppPurchase != null)
        {
        	WrapperActivity.wrapperInAppPurchase.onStart();
        }
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
        MainActivity.mModuleManager.onActivityPaused();

        wrapperData.setAppRunning(false);
        wrapperEventHandler.setHoldEvent(true);
        // Set here and cleared in onResume so the wrapper can tell whether the activity is
        // backgrounded.
        isGoingtostartActivity = true;
        wrapperEventHandler.ResetPointCount();
        
        // The volume read and sensor unregistration run 400 ms later on a separate thread, off the
        // UI thread.
        Thread delayedThread = new Thread() {
        	@Override
        	public void run() {
        		try {
        			Thread.sleep(400);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		previousMediaVolInGame = MainActivity.audioManager
        		.getStreamVolume(AudioManager.STREAM_MUSIC);
        		
        		MainActivity.sensorManager.unregisterListener(gyroManager);
        	}
        };
        delayedThread.start();
        MainActivity.wrapperRenderer.onPause();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        MainActivity.mModuleManager.onActivityResumed();
        MainActivity.wrapperRenderer.onResume();
        
        wrapperData.setAppRunning(true);
        // Registers the sensor listener after 450 ms, unless the activity was paused meanwhile.
        Thread delayedThread = new Thread() {
        	@Override
        	public void run() {
        		try {
        			Thread.sleep(450);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		previousMediaVolOutOfGame = MainActivity.audioManager
        		.getStreamVolume(AudioManager.STREAM_MUSIC);
        		if (!isGoingtostartActivity)
        			MainActivity.sensorManager.registerListener(gyroManager,accelerometer_sensor, SensorManager.SENSOR_DELAY_FASTEST);
        	}
        };
        delayedThread.start();
        MainActivity.gyroManager.onResume();
        
        
        wrapperEventHandler.ResetPointCount();
        isGoingtostartActivity = false;
        // Events are released only after the point count is reset, so touches from before the
        // pause are not replayed.
        wrapperEventHandler.setHoldEvent(false);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.mModuleManager.onActivityStopped();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
        MainActivity.mModuleManager.onActivityRestarted();
    }
    @Override
    public void onDestroy() {
		super.onDestroy();
		
        MainActivity.mModuleManager.onActivityDestroyed();
        MainActivity.mModuleManager.destroy();
        
		MainActivity.soundManager.StopAll(true);
		
		// The process is killed 450 ms after destroy, which also ends native state; the in-app
		// cleanup below must finish within that delay.
		Thread delayedThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(450);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.exit(0);
			}
		};
		delayedThread.start();
		
		if(WrapperActivity.wrapperInAppPurchase != null)
		{
			WrapperActivity.wrapperInAppPurchase.onDestroy();
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
	{
        // Only ids 0-4 and 7 produce a dialog; other ids return null.
        boolean bOpen = true;
        String szTitle = null;
        
        switch (id) 
        {
	        case 0 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_connection_fail");
	    		break;
	    		
	        case 1 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_exist_sno");
	    		break;
	    		
	        case 2 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_cannot_found_account");
	    		break;
	    		
	        case 3 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_id_was_banned");
	    		break;
	    		
	        case 4 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_connection_fail");
	       		break;
	        
	        case 7 :
	        	szTitle = EngineGlue.GetTextFromTextDatabase("hsp_err_server_name");
	       		break;
	        
	        default:
	        {
		    	bOpen = false;
	        }
        }
        
		return (bOpen ? 
		    	new AlertDialog.Builder(this)
		        .setIcon(R.drawable.alert_dialog_icon)
		        .setTitle(szTitle)
		        .setMessage(resMsg)
		        .setPositiveButton("OK",
		        		new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
	            		MainActivity.mainactivity.finish();
		            }
		        })
		        .setCancelable(false)
		        .setOnKeyListener(DialogKeyListener)
		        .create() : null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Volume keys are never forwarded to the game so the system keeps handling them.
    	if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
    	{
        	wrapperEventHandler.getKeyDown(keyCode);
    	}
    	boolean bBackKey = keyCode == KeyEvent.KEYCODE_BACK;
    	
    	// BACK key-down is always consumed so the system never finishes the activity on it; the
    	// game handles it on key-up.
    	if (bBackKey)
    	{
    		return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
    	{
    		// MENU is treated like BACK here: both close the web view and both can be eaten by
    		// m_bEatBackKey.
    		boolean bBackKey = (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK);
    		if (bBackKey)
    		{
    			CustomWebView.RemoveView();
    		}
    		
    		// Eats exactly one back or menu release, then clears the flag.
    		if (m_bEatBackKey && bBackKey)
    		{
    			m_bEatBackKey = false;
    		}
    		else
    		{
    			wrapperEventHandler.getKeyUp(keyCode);
    		}
    	}
	
		return super.onKeyUp(keyCode, event);
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		MainActivity.mModuleManager.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			MainActivity.wrapperRenderer.InappPurchase();
		}
		if(!FOCUS_CHANGED)
		{
			FOCUS_CHANGED = true;
		}		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	MainActivity.mModuleManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void InitializeAdditionalWindows() 
	{
		// progress
		LayoutInflater.from(this).inflate(R.layout.progress, (RelativeLayout)this.findViewById(R.id.main), true);
		showGameWindow(getGameWindow(PROGRESS_WINDOW), false);
	}
	
	public void ProcessWindowEvent_Progress(int iAction, RelativeLayout kTarget, Message msg)
	{
		switch (iAction) {
		case SHOW_WINDOW: 
		{
			ProgressDesc kDesc = (ProgressDesc)msg.obj;
			View progressView = kTarget.findViewById(R.id.progressView);
			
			// The first layout params are kept so every show starts from the original margins, not
			// from rules added by an earlier show.
			if (m_kLayoutBackup == null)
			{
				m_kLayoutBackup = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
			}
			
			// New params are built each time because RelativeLayout rules only accumulate; reusing
			// one object would keep CENTER and RIGHT/BOTTOM together.
			RelativeLayout.LayoutParams kParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)m_kLayoutBackup);
			if (!kDesc.bCenter) {
				// right | bottom
				kParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				kParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				kParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			progressView.setLayoutParams(kParams);
			showGameWindow(kTarget, true);
		}
		break;
		case CLOSE_WINDOW:
			showGameWindow(kTarget, false);
			break;
		default:
			Log.e("MainActivity", "invalid msg call.");
			break;
		}
	}
	

	
	public RelativeLayout.LayoutParams m_kLayoutBackup = null;
	
	/**
	 * Returns null for any selector other than PROGRESS_WINDOW; handleMessage skips those
	 * messages.
	 */
	public RelativeLayout getGameWindow( int iSelector ) {
		RelativeLayout kCurrentLayout = null;
		switch( iSelector )
		{
			case PROGRESS_WINDOW:	kCurrentLayout = (RelativeLayout) findViewById( R.id.progress );		break;
		}
		
		return kCurrentLayout;
	}
	
	/**
	 * kCurrentLayout must not be null.
	 */
	public static void showGameWindow( RelativeLayout kCurrentLayout , boolean bShow ) {	
		kCurrentLayout.setVisibility( ( bShow ? View.VISIBLE : View.GONE ) );
	}
	
	public Handler m_kHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			RelativeLayout kTarget = getGameWindow( (msg.what & WINDOW_MASK) );
			if( kTarget != null )
			{
				switch (msg.what & WINDOW_MASK)
				{
					case PROGRESS_WINDOW:		ProcessWindowEvent_Progress((msg.what & WINDOW_ACTION_MASK), kTarget, msg);			break;
					default:					Log.e("error", "error");					break;
				}
			}
		}
	};
	
	public void SetBundleStringData(String szMessage)
	{
		m_Bundle.putString("text", szMessage);
	}
	
	public Bundle GetBundle()
	{
		return m_Bundle;
	}
	
	/**
	 * Dialogs must be shown on the UI thread, so callers on other threads post through
	 * runOnUiThread.
	 */
	public void Close(final int iType)
	{
		MainActivity.mainactivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mainactivity.showDialog( iType );
			}
		});
	}
	
	public void ShowPopup(final int iType, String szMessage)
	{
		// The single shared bundle is overwritten before posting, so two fast calls can both show
		// the second message.
		SetBundleStringData( szMessage );
		
		MainActivity.mainactivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog is created once per id: drop the old one so this message is shown.
				MainActivity.mainactivity.removeDialog( iType );
				MainActivity.mainactivity.showDialog( iType, GetBundle() );
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle)
	{
		// showDialog(id) from Close() comes here without a bundle: those are the error dialogs.
		if (bundle == null) return onCreateDialog(id);
		// bundle must contain "text"; it becomes the dialog title.
		final String szMessage = bundle.getString("text");
		int[] messageIdentifierBtn = new int[2];
		
		AlertDialog dlg = null;
		switch( id )
		{
			case 1536:
			{
				// getIdentifier returns 0 if the name is missing from the package resources.
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_01", "string", this.getPackageName());
				messageIdentifierBtn[1] = getResources().getIdentifier("dialog_btn_text_03", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
					setTitle( szMessage ).setMessage(resMsg).
					setCancelable(false).setOnKeyListener( DialogKeyListener ).
					setPositiveButton( messageIdentifierBtn[0], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							ShowUpdatePage();
						}
					}).
					setNegativeButton( messageIdentifierBtn[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Natives.ContinueLogin();
						}
					}).create();
			} break;
			
			case 2007:
			{
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_04", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
					setTitle( szMessage ).setMessage(resMsg).
					setCancelable(false).setOnKeyListener( DialogKeyListener ).
					setPositiveButton( messageIdentifierBtn[0], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							mainactivity.finish();
						}
					}).create();
			} break;
			
			case 2008:
			{
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_01", "string", this.getPackageName());
				messageIdentifierBtn[1] = getResources().getIdentifier("dialog_btn_text_02", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
					setTitle( szMessage ).setMessage(resMsg).
					setCancelable(false).setOnKeyListener( DialogKeyListener ).
					setPositiveButton( messageIdentifierBtn[0], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							ShowUpdatePage();
							MainActivity.mainactivity.finish();
						}
					}).
					setNegativeButton( messageIdentifierBtn[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							MainActivity.mainactivity.finish();
						}
					}).create();
			} break;
			
			case 3100:
			{
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_04", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
					setTitle( szMessage ).setMessage(resMsg).
					setCancelable(false).setOnKeyListener( DialogKeyListener ).
					setPositiveButton( messageIdentifierBtn[0], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							MainActivity.mainactivity.finish();
						}
					}).create();
			} break;
			
			case 3101:
			{
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_04", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
					setTitle( szMessage ).setMessage(resMsg).
					setCancelable(false).setOnKeyListener( DialogKeyListener ).
					setPositiveButton( messageIdentifierBtn[0], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							MainActivity.mainactivity.finish();
						}
					}).create();
			} break;
			
			default :
			{
				messageIdentifierBtn[0] = getResources().getIdentifier("dialog_btn_text_04", "string", this.getPackageName());
				
				dlg = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).
				setTitle( "Alert" ).setMessage(resMsg).
				setCancelable(false).setOnKeyListener( DialogKeyListener ).
				setPositiveButton( messageIdentifierBtn[0], null).create();
			} break;
		}
		return dlg;
	}
	
	public void ShowUpdatePage()
	{
		
	}
	
	public void createShortcut()
    {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

        shortcutIntent.setClassName(this,getClass().getName());

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                this,
                R.drawable.hb2icon);

        Intent intent = new Intent();
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Tells the launcher not to add a second shortcut if one already exists.
        intent.putExtra("duplicate", false);

        sendBroadcast(intent);
        
    }


}
