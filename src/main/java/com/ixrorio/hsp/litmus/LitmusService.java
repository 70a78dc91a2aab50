/*
 * Runs device-integrity checks through one lazily created Litmus instance and decides whether play
 * must stop. detect runs the rooting, cheating and Bluestack checks in that order, each gated by
 * LncInfoManager flags, and returns true after showing a warning when a detection is not
 * tolerated. The check methods share the static litmus field under one lock and count init
 * failures and exceptions as detections. Each dialog is posted to the UI thread while the calling
 * thread waits on a MutexLock that only the dialog's button handlers unlock. Log agreement is
 * stored in shared preferences under a key per game number.
 */
package com.ixrorio.hsp.litmus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.nhncorp.mobilesec.litmus.Litmus;

public final class LitmusService {
	private static final String TAG = "LitmusService";
	/**
	 * Guards litmus and every check; Java monitors are reentrant, so checkHackingTool can hold it
	 * while calling checkRooting, checkCheating and checkBluestack, which lock it again.
	 */
	private static final Object lock = new Object[0];
	/**
	 * Null until initLitmus succeeds, and reset to null after a failed init so the next check
	 * retries creation.
	 */
	private static Litmus litmus;

	/**
	 * Returns true when the caller should stop, false when every enabled check passed or its
	 * detection is tolerated.
	 */
	public static boolean detect(Activity activity) {
		Log.d(TAG,"Detect Start");
		boolean needTest = true;
		if (LncInfoManager.useRootingDetection()) {
			if (checkRooting()) {
				Log.d(TAG,"Detect Rooting");
				if (LncInfoManager.isPlayableOnRootedPhone()) {
					// rooting 에서 게임 플레이 가능한경우 cheating 테스트를 진행한다.
					needTest = true;
				} else {
					// rooting 에서 게임 플레이 불가능한 경우 cheating 테스트를 진행하지 않는다.
					showRootingAlert(activity);
					// A blocked rooted device returns here, so the cheating and Bluestack checks
					// are never run.
					return true;
				}
			}
		}
		
		if (needTest && LncInfoManager.useHackingDetection()) {
			// A refusal returns true with no alert shown; a null activity also ends here unless
			// agreement was already stored.
			if (!checkLogAgreement(activity)) {
				Log.d(TAG,"Log Agreement Failed");
				// 로그 동의를 하지 않으면 cheating 테스트를 진행하지 않는다.
				return true;
			}
			
			// checkCheating checks the agreement again, but it passes here because
			// checkLogAgreement just returned true.
			boolean detected = checkCheating();
			if (detected) {
				Log.d(TAG,"Detect Cheating");
				if(LncInfoManager.isPlayableOnHackedPhone()) {
					// Cheating 에서 게임 플레이 가능한경우 다음 검사를 진행한다.
					
				} else {
					// Cheating 에서 게임 플레이 불가능한 경우 경고를 띄우고 종료한다.
					showCheatingAlert(activity);
					return true;
				}
			}
		}
		
		if(LncInfoManager.useBluestackDetection()) {
			boolean detected = checkBluestack();
			if(detected) {
				Log.d(TAG,"Detect Bluestack");
				if(LncInfoManager.isPlayableOnBluestackPhone()) {
					// 블루스택에서 게임 플레이 가능한경우 계속 진행한다.
					
				} else {
					// 블루스택에서 게임 플레이 불가능한 경우 경고를 띄우고 종료한다.
					showBluestackAlert(activity);
					return true;
				}
			}
			
		}
		
		Log.d(TAG,"No Detect");
		return false;
	}
	
	/**
	 * Returns true on detection, on failed init, or on any exception from the library.
	 */
	public static boolean checkRooting() {
		Log.d(TAG,"checkRooting()");
		
		synchronized (lock) {
			try {
				if(initLitmus() == false) {
					// 초기화 실패 시 탐지된 것으로 처리
					return true;
				}

				ProfilingManager.startTimeMeasure("Litmus Check Rooting");
				boolean result = litmus.CheckRoot();
				ProfilingManager.endTimeMeasure("Litmus Check Rooting");
				Log.i(TAG, "checkRooting: " + result);

				return result;
			} catch(Exception e) {
				Log.e(TAG, e.toString(), e);
				// 검사 실패 시 탐지된 것으로 처리
				return true;
			}
			
		}
	}

	public static boolean checkCheating() {
		Log.d(TAG,"checkCheating()");
		
		synchronized (lock) {
			try {
				if(initLitmus() == false) {
					// 초기화 실패 시 탐지된 것으로 처리
					return true;
				}
				
				// Without agreement this reports a detection rather than skipping the check, so
				// callers that want to skip it must test agreement first.
				if (!isLogAgreementChecked()) {
					// 로그 정책에 동의하지 않은 경우 탐지된 것으로 처리
					return true;
				} 
				
				
				ProfilingManager.startTimeMeasure("Litmus Check Cheating");
				Bundle result = litmus.CheckGameCheat();
				ProfilingManager.endTimeMeasure("Litmus Check Cheating");
				Log.i(TAG, "checkCheating: " + result);
	
				// Any non-null Bundle counts as cheating; only null means clean.
				return result != null;
			} catch(Exception e) {
				Log.e(TAG, e.toString(), e);
				// 검사 실패 시 탐지된 것으로 처리
				return true;
			}
			
		}
	}

	public static boolean checkBluestack() {
		Log.d(TAG,"checkBluestack()");
		
		synchronized (lock) {
			try {
				if(initLitmus() == false) {
					// 초기화 실패 시 탐지된 것으로 처리
					return true;
				}
				
				ProfilingManager.startTimeMeasure("Litmus Check Bluestack");
				boolean result = litmus.CheckBlueStacks();
				ProfilingManager.endTimeMeasure("Litmus Check Bluestack");
				Log.i(TAG, "checkBluestack: " + result);
	
				return result;
			} catch(Exception e) {
				Log.e(TAG, e.toString(), e);
				// 검사 실패 시 탐지된 것으로 처리
				return true;
			}
			
		}
	}
	
	/**
	 * hackingTool is a bitmask (1 rooting, 2 cheating, 4 Mobizen, 8 Bluestacks, 0x10 AVD, 0x20
	 * ADB) tested in that order, returning the first detected bit, 0 for none, or -1 if init
	 * fails. For example, with 0x0A and no stored agreement, the cheating test is skipped, so the
	 * Bluestack check alone decides between 8 and 0.
	 */
	public static int checkHackingTool(int hackingTool) {
		Log.d(TAG,"checkHackingTool: "+hackingTool);
		synchronized (lock) {
			if(initLitmus() == false) {
				// initialize 실패하면 -1을 반환한다.
				return -1;
			}
			
			if (hackingTool != 0
					&& (hackingTool & 1) > 0) {
				Log.d(TAG, "Check Rooting");
				if (checkRooting()) {
					Log.i(TAG, "Detect Rooting");
					return 1;
				}
			}

			if (hackingTool != 0
					&& (hackingTool & 2) > 0) {
				Log.d(TAG, "Check Cheating");
				// Testing agreement first keeps a missing agreement from counting as cheating,
				// since checkCheating returns true in that case.
				if (isLogAgreementChecked() && checkCheating()) {
					Log.i(TAG, "Detect Cheating");
					return 2;
				}
			}

			if (hackingTool != 0
					&& (hackingTool & 4) > 0) {
				Log.d(TAG, "Check Mobizen");
				// CheckMobizen returns an int where -1 means not found; exceptions from this and
				// the AVD and ADB calls are not caught here.
				if (litmus.CheckMobizen() != -1) {
					Log.i(TAG, "Detect Mobizen");
					return 4;
				}
			}
			
			if (hackingTool != 0
					&& (hackingTool & 8) > 0) {
				Log.d(TAG, "Check Bluestacks");
				if (checkBluestack()) {
					Log.i(TAG, "Detect Bluestacks");
					return 8;
				}
			}
			
			if (hackingTool != 0
					&& (hackingTool & 0x10) > 0) {
				Log.d(TAG, "Check AVD");
				if (litmus.CheckAvd()) {
					Log.i(TAG, "Detect AVD");
					return 0x10;
				}
			}
			
			if (hackingTool != 0
					&& (hackingTool & 0x20) > 0) {
				Log.d(TAG, "Check ADB");
				if (litmus.CheckAdb()) {
					Log.i(TAG, "Detect ADB");
					return 0x20;
				}
			}
			
			Log.i(TAG, "Detect Nothing");
		}
		return 0;
	}
	
	private static boolean initLitmus() {
		// getVersion is logged outside the lock on every call, not only on the first init.
		Log.d(TAG, "initLitmus() : " + Litmus.getVersion());
		synchronized (lock) {
			if(litmus == null) {
				// Log options are set only when no instance exists yet, before it is constructed.
				Litmus.setLogOpt(Litmus.Log_Opt.OPT_LITVER | Litmus.Log_Opt.OPT_APPNAME | Litmus.Log_Opt.OPT_PACKAGENAME
						| Litmus.Log_Opt.OPT_OSVER | Litmus.Log_Opt.OPT_CONTRYCODE | Litmus.Log_Opt.OPT_DEVICEMODEL);

				Litmus.setFuncLogOpt(Litmus.Log_Func_Opt.OPT_CHECK_BLUESTACKS | Litmus.Log_Func_Opt.OPT_CHECK_CHEAT
						| Litmus.Log_Func_Opt.OPT_CHECK_ROOT);

				// Litmus 생성
				ProfilingManager.startTimeMeasure("Litmus Init");
				litmus = new Litmus();
				int result = litmus.LitmusInit(ResourceUtil.getContext());
				
				ProfilingManager.endTimeMeasure("Litmus Init");
				// Result codes as logged: 2 pattern update succeeded, 1 update failed but load
				// succeeded, 0 both failed, anything else unexpected.
				if(result == 2) {
					Log.d(TAG, "Litmus.LitmusInit: pattern update success");
				} else if(result == 1) {
					Log.i(TAG, "Litmus.LitmusInit: pattern update failed but load success");
				} else if(result == 0) {
					Log.e(TAG, "Litmus.LitmusInit: pattern update & load failed");
				} else {
					Log.e(TAG, "Litmus.LitmusInit: invalid result: " + result);
				}
				
				// Only zero or negative results fail; an unexpected value above 2 still counts as
				// a successful init.
				if(result <= 0 ) {
					litmus = null;
					return false;
				}
			}
		}
		return true;
	}
	
	private static void showRootingAlert(Activity activity) {
		showWarningAlert(activity, ResourceUtil.getString("hsp.litmus.find.rooting"));
	}

	private static void showCheatingAlert(Activity activity) {
		showWarningAlert(activity, ResourceUtil.getString("hsp.litmus.find.cheating"));
	}

	private static void showBluestackAlert(Activity activity) {
		showWarningAlert(activity, ResourceUtil.getString("hsp.litmus.find.bluestack"));
	}

	private static void showWarningAlert(Activity activity, String message) {
		String title = ResourceUtil.getString("hsp.common.alert.title");
		String ok = ResourceUtil.getString("hsp.common.close");

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// This local lock hides the static field and is released only by the OK button, since the
		// dialog cannot be cancelled.
		final MutexLock lock = MutexLock.createLock();
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lock.unlock();
				dialog.dismiss();
			}
		});
		
		builder.setCancelable(false);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				builder.show();
			}
		});
		// Waits here until the OK handler unlocks.
		lock.lock();
	}
	
	private static boolean isLogAgreementChecked() {
		if (isLogAgreementNeeded()) {
			SharedPreferences pref = PreferenceUtil.getPreferences();
			// A missing key reads as false, so a fresh install has no agreement.
			boolean agreement = pref.getBoolean(getLogAgreementPrefereceKey(), false);
			Log.d(TAG,"isLogAgreementChecked: "+agreement);
			return agreement;
		} else {
			return true;
		}
	}
	
	
	private static boolean isLogAgreementNeeded() {
		if (HSPServiceDomain.isLineGame() || HSPServiceDomain.isGBGame()) {
			return true;
		} else {
			// A missing config item gives false, since "true".equalsIgnoreCase(null) is false.
			return "true".equalsIgnoreCase(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_LITMUS_LOG_AGREEMENT_CHECK"));
		}
	}
	
	private static boolean checkLogAgreement(Activity activity) {
		boolean agreement = isLogAgreementChecked();
		if (!agreement) {
			// With no activity there is no way to ask, so the stored value, false here, is
			// returned.
			if (activity != null) {
				String title = ResourceUtil.getString("hsp.litmus.log.agreement.title");
				String message = ResourceUtil.getString("hsp.litmus.log.agreement.message");
				String positive = ResourceUtil.getString("hsp.litmus.log.agreement.permit");
				String negative = ResourceUtil.getString("hsp.litmus.log.agreement.refuse");
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				final MutexLock lock = MutexLock.createLock();
				builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						lock.setData("log_agreement", Boolean.TRUE);
						lock.unlock();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						lock.setData("log_agreement", Boolean.FALSE);
						lock.unlock();
						dialog.dismiss();
					}
				});
				// Not cancelable: only the two buttons release the lock.
				builder.setCancelable(false);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						builder.show();
					}
				});
				lock.lock();
				// Only acceptance is saved; a refusal is not stored, so the dialog is shown again
				// on the next detect.
				if (Boolean.TRUE.equals(lock.getData("log_agreement"))) {
					SharedPreferences pref = PreferenceUtil.getPreferences();
					SharedPreferences.Editor editor = pref.edit();
					if (editor != null) {
						editor.putBoolean(getLogAgreementPrefereceKey(), true);
						editor.commit();
					}
					agreement = true;
				}
			}
		}
		return agreement;
	}
	
	private static String getLogAgreementPrefereceKey() {
		// Keyed by game number, so each game keeps its own agreement.
		return "log_agreement_" + HSPCore.getInstance().getGameNo();
	}

}
