package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Litmus local check features class
 *
 *
 */
public final class LitmusChecks {
	private static CheckRootClass rootChecker;
	private static CheckGameCheatClass cheatChecker;
	
	/**
	 * Detect Android emulator by its default telephony identity
	 * 
	 * @param ctx
	 *            android application context
	 * @return TRUE if detected emulator, FALSE if not detected 
	 */
	public static boolean checkAvd(Context ctx) {
		boolean isEmulator = false;
		TelephonyManager tpm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tpm.getDeviceId();
		String subscriberId = tpm.getSubscriberId();
		String networkOperatorName = tpm.getNetworkOperatorName();

		if (deviceId != null && subscriberId != null
				&& networkOperatorName != null) {
			// All three values must match exactly. A device that reports any one of them as null
			// is never flagged.
			if (deviceId.equals("000000000000000")
					&& subscriberId.equals("310260000000000")
					&& networkOperatorName.equals("Android")) {
				isEmulator = true;
				
				// send emulator info. log
				LogSettings.sendLog(ctx, 3);
			}
		}
		
		return isEmulator;
	}
	
	/**
	 * Checks installed package files against known digests and the
	 * processes that have to be running
	 * 
	 * @param ctx
	 *            android application context
	 * @param datas
	 *            suspicious activity client check parameter list
	 * @return TRUE if all package files of an entry match their digests and
	 *         all of its processes are running, FALSE otherwise
	 */
	public static boolean checkBlueStacks(Context ctx, List datas) {
		boolean isSame = false;
		PackageManager pckManager = ctx.getPackageManager();

		if (datas == null) {
			return false;
		}

		// The first entry whose package files all match decides the result, and later entries are
		// not tried. An entry with no packages counts as matching.
		for (Iterator iter = datas.iterator(); iter.hasNext();) {
			DigestUtil sigDigst = (DigestUtil) iter.next();
			isSame = true;

			for (Iterator iter2 = sigDigst.packageNames.keySet().iterator(); iter2
					.hasNext();) {
				String key = (String) iter2.next();
				String pkg = (String) sigDigst.packageNames.get(key);

				try {
					// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept
					// their data.
					ApplicationInfo appInfo = pckManager.getApplicationInfo(pkg,
							PackageManager.GET_UNINSTALLED_PACKAGES);

					if (appInfo != null) {
						String sigorig = DigestUtil.md5File(appInfo.sourceDir);

						// The map key is the expected MD5 of the package file and the value is the
						// package name. Case is ignored, so hex digests in either case match.
						if (key.equalsIgnoreCase(sigorig)) {
							isSame = true;
						} else {
							isSame = false;
							break;
						}
					} else {
						isSame = false;
						break;
					}
				} catch (NameNotFoundException e) {
					isSame = false;
					break;
				}
			}

			if (isSame == true) {
				List procList = new ProcessScanner().listProcesses();

				// Every listed process name must be running, so an empty list matches. A single
				// missing name returns false without trying the remaining entries.
				for (Iterator iter3 = sigDigst.processNames.iterator(); iter3
						.hasNext();) {
					String processName = (String) iter3.next();
					boolean isexist = false;

					for (Iterator iter4 = procList.iterator(); iter4.hasNext();) {
						ProcessScanner.ProcessInfo entry = (ProcessScanner.ProcessInfo) iter4.next();

						if (entry.processName != null) {
							if (processName.equals(entry.processName)) {
								isexist = true;
								break;
							}
						}
					}

					if (isexist == false) {
						return false;
					}
				}

				LogSettings.sendLog(ctx, 5);
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether a listed process was started by an adbd process
	 * 
	 * @param ctx
	 *            android application context
	 * @return TRUE if such a process was found, FALSE otherwise
	 */
	public static boolean checkAdb(Context ctx) {
		ProcessScanner snapshot = new ProcessScanner();
		snapshot.listProcesses();

		// This relies on the pid string wrapping each pid in '|' marks, for example "|120|4051|".
		// The delimiters keep a parent pid of 12 from matching 120.
		String pidlist = snapshot.adbdPids.toString();

		for (Iterator iter = snapshot.shellProcesses.iterator(); iter.hasNext();) {
			ProcessScanner.ProcessInfo entry = (ProcessScanner.ProcessInfo) iter.next();
			String ppidStr = Integer.toString(entry.parentPid);			
			
			if (pidlist.contains("|" + ppidStr + "|")) {
				LogSettings.sendLog(ctx, 4);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checking if there is an abnormal process running
	 * 
	 * @param ctx
	 *            android application context
	 * @param procs
	 *            detection rule list
	 * @return -1 if no rule matched, 1 if a process rule matched,
	 *         2 if an app rule matched
	 */
	public static int checkMobizen(Context ctx, List procs) {
		List snapshot = new ProcessScanner().listProcesses();

		if (procs != null) {
			// Rules are tried in list order and the first match wins. Type 0 requires IPv6 sockets
			// and type 1 requires IPv4 sockets.
			for (Iterator iter = procs.iterator(); iter.hasNext();) {
				CheckRule rule = (CheckRule) iter.next();

				if (rule.type == 0) {
					if (matchProcessRule(ctx, rule, snapshot) == true) {
						// send procs info. log
						LogSettings.sendLog(ctx, 6);
						return Litmus.MOBIZEN_USB;
					}
				} else if (rule.type == 1) {
					if (matchAppRule(ctx, rule, snapshot) == true) {
						// send procs info. log
						LogSettings.sendLog(ctx, 7);
						return Litmus.MOBIZEN_OTHER;
					}
				}
			}
		}

		// -1 is returned both when no rule matches and when procs is null.
		return -1;
	}

	private static List getTcpUids() {
		List uids = new ArrayList();
		File tcp = new File("/proc/net/tcp");
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new FileReader(tcp));
			
			// Matches one /proc/net/tcp row. The capture is the uid column after the retransmit
			// field, kept as a decimal string. The header row does not match, so it is skipped.
			// Duplicate uids are kept.
			Pattern p = Pattern.compile("\\d+:\\s\\w{8}:\\w{4}\\s\\w{8}:\\w{4}\\s\\w{2}\\s\\w{8}:\\w{8}\\s\\w{2}:\\w{8}\\s\\w{8}\\s+(\\d+).*$");
			String line = null;
			
			while ((line = in.readLine()) != null) {
				Matcher m = p.matcher(line);
				
				if (m.find()) {
					uids.add(m.group(1));
				}
			}
		} catch (FileNotFoundException e) {
			// A read failure yields an empty or partial list. Any collected uid then fails the
			// socket check.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return uids;
	}

	private static List getTcp6Uids() {
		List uids = new ArrayList();
		File tcp = new File("/proc/net/tcp6");
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new FileReader(tcp));
			
			// This is the same layout as the IPv4 table, except that addresses are 32 hex digits
			// wide.
			Pattern p = Pattern.compile("\\d+:\\s\\w{32}:\\w{4}\\s\\w{32}:\\w{4}\\s\\w{2}\\s\\w{8}:\\w{8}\\s\\w{2}:\\w{8}\\s\\w{8}\\s+(\\d+).*$");
			String line = null;
			
			while ((line = in.readLine()) != null) {
				Matcher m = p.matcher(line);
				
				if (m.find()) {
					uids.add(m.group(1));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return uids;
	}

	/**
	 * Only the map values are read as package names here; the keys are ignored. Every package must
	 * be installed, otherwise the rule fails.
	 */
	private static boolean matchAppRule(Context ctx, CheckRule rule,
			List snapshot) {
		List appProcessNames = new ArrayList();
		int processCount = 0;
		boolean isSame = true;
		PackageManager pckManager = ctx.getPackageManager();

		for (Iterator iter = rule.packageNames.keySet().iterator(); iter
				.hasNext();) {
			String key = (String) iter.next();
			String pkg = (String) rule.packageNames.get(key);

			try {
				ApplicationInfo appInfo = pckManager.getApplicationInfo(pkg,
						PackageManager.GET_UNINSTALLED_PACKAGES);

				if (appInfo != null) {
					appProcessNames.add(appInfo.processName);
				} else {
					isSame = false;
					break;
				}
			} catch (NameNotFoundException e) {
				isSame = false;
				break;
			}
		}

		List uids = new ArrayList();
		
		if (isSame) {
			for (Iterator iter = snapshot.iterator(); iter.hasNext();) {
				ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iter.next();

				if (process.processName != null) {
					for (Iterator iter2 = appProcessNames.iterator(); iter2.hasNext();) {
						if (iter2.next().equals(process.processName)) {
							// userId is added to the list as is, but later read back as a String.
							// It must therefore be a String so that the cast and the contains test
							// work.
							uids.add(process.userId);
						}
					}

					// This counts running entries, not distinct names. A name that runs twice
					// counts twice, so the equality below is a count and does not prove that every
					// name is running.
					if (rule.processNames.contains(process.processName)) {
						processCount++;
					}
				}
			}

			if (processCount == rule.processNames.size()) {
				// every collected uid must own an IPv4 socket
				boolean existUidList = true;
				List tcpUids = getTcpUids();
				
				// If none of the app processes are running, no uids are collected and this loop
				// passes without checking anything.
				for (Iterator iter2 = uids.iterator(); iter2.hasNext();) {
					String uid = (String) iter2.next();
					
					if (!tcpUids.contains(uid)) {
						existUidList = false;
						break;
					}
				}
				
				if (existUidList == false) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * This mirrors matchAppRule, but the uids are looked up in the IPv6 socket table instead.
	 */
	private static boolean matchProcessRule(Context ctx, CheckRule rule,
			List snapshot) {
		List appProcessNames = new ArrayList();
		int processCount = 0;
		boolean isSame = true;
		PackageManager pckManager = ctx.getPackageManager();

		for (Iterator iter = rule.packageNames.keySet().iterator(); iter
				.hasNext();) {
			String key = (String) iter.next();
			String pkg = (String) rule.packageNames.get(key);

			try {
				ApplicationInfo appInfo = pckManager.getApplicationInfo(pkg,
						PackageManager.GET_UNINSTALLED_PACKAGES);

				if (appInfo != null) {
					appProcessNames.add(appInfo.processName);
				} else {
					isSame = false;
					break;
				}
			} catch (NameNotFoundException e) {
				isSame = false;
				break;
			}
		}

		List uids = new ArrayList();

		if (isSame) {
			for (Iterator iter = snapshot.iterator(); iter.hasNext();) {
				ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iter.next();

				if (process.processName != null) {
					for (Iterator iter2 = appProcessNames.iterator(); iter2.hasNext();) {
						if (iter2.next().equals(process.processName)) {
							// userId must be a String for the later cast and contains lookup to
							// succeed.
							uids.add(process.userId);
						}
					}

					// Duplicate running names each add one, so the count can reach the target
					// without every name being present.
					if (rule.processNames.contains(process.processName)) {
						processCount++;
					}
				}
			}

			if (processCount == rule.processNames.size()) {
				// every collected uid must own an IPv6 socket
				boolean existUidList = true;
				List tcp6Uids = getTcp6Uids();
				
				// With no collected uids, the rule matches as soon as the process count equals the
				// list size.
				for (Iterator iter2 = uids.iterator(); iter2.hasNext();) {
					String uid = (String) iter2.next();
					
					if (!tcp6Uids.contains(uid)) {
						existUidList = false;
						break;
					}
				}
				
				if (existUidList == false) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Starts checking root in the background 
	 * 
	 * @param ctx
	 *			  android application context
	 * @param seconds
	 *            root checking interval time(seconds)
	 * @param eventhandler
	 *            android callback handler
	 * @param datas
	 *            root checking parameter
	 * @return TRUE if root checking succeeded, FALSE if failed
	 */
	public static boolean startMonitoring(Context ctx, int seconds,
			Handler eventhandler, ScanRules datas) {
		boolean isOK = false;
		
		if (datas == null) {
			return false;
		}

		// Any earlier checker is replaced without being stopped. stopRootMonitoring only reaches
		// the most recent one.
		rootChecker = new CheckRootClass();
		rootChecker.setRootDatas(datas);
		isOK = rootChecker._CheckRootStart(ctx, seconds, eventhandler);
		
		return isOK;
	}
	
	/**
	 * Stops checking root in the background
	 * 
	 * @return TRUE if root checking is successfully shut off, FALSE if it fails
	 */
	public static boolean stopRootMonitoring() {
		boolean isOK = true;
		
		if (rootChecker == null) {
			isOK = false;
		} else {
			isOK = rootChecker._CheckRootStop();
			// The reference is cleared even when the stop call reports failure.
			rootChecker = null;
		}
		
		return isOK;
	}
	
	/**
	 * Checks root status
	 * 
	 * @param ctx
	 *            android application context
	 * @param datas
	 *            root checking parameter
	 * @return TRUE if root was detected, FALSE if not or without datas
	 */
	public static boolean checkRoot(Context ctx, ScanRules datas) {
		boolean isOK = true;
		CheckRootClass chekerRoot = new CheckRootClass();
		
		// A null datas returns false, which callers cannot tell apart from "not rooted".
		if (datas == null) {
			return false;
		}

		chekerRoot.setRootDatas(datas);
		isOK = chekerRoot._CheckRoot(ctx);
		
		return isOK;
	}

	/**
	 * Starts checking for suspicious game applications in the background
	 * 
	 * @param ctx
	 *			  android application context
	 * @param seconds
	 *            suspicious application checking interval time(seconds)
	 * @param eventhandler
	 *            android callback handler
	 * @param datas
	 *            suspicious application checking parameter
	 * @return TRUE if suspicious application checking succeeded, FALSE if
	 *         failed
	 */
	public static boolean startMonitoring(Context ctx, int seconds,
			Handler eventhandler, List datas) {
		boolean isOK = true;
		
		if (datas == null) {
			return false;
		}

		// Any earlier cheat checker is replaced without being stopped.
		cheatChecker = new CheckGameCheatClass();
		cheatChecker.setCheatAppDatas(datas);
		isOK = cheatChecker._CheckGameCheatStart(ctx, seconds, eventhandler);
		
		return isOK;
	}
	
	/**
	 * Stops checking for suspicious game applications
	 * 
	 * @return TRUE if suspicious application checking is successfully shut off,
	 *         FALSE if it fails
	 */
	public static boolean stopGameCheatMonitoring() {
		boolean isOK = false;

		if (cheatChecker == null) {
			isOK = false;
		} else {
			isOK = cheatChecker._CheckGameCheatStop();
			cheatChecker = null;
		}

		return isOK;
	}
	
	/**
	 * Checks for suspicious game applications
	 * 
	 * @param ctx
	 *            android application context
	 * @param datas
	 *            suspicious application checking parameter
	 * @return check result bundle, or null if datas is null
	 */
	public static Bundle checkGameCheat(Context ctx, List datas) {
		Bundle result = null;
		CheckGameCheatClass chekerCheat = new CheckGameCheatClass();
		
		if (datas == null) {
			return result;
		}

		chekerCheat.setCheatAppDatas(datas);
		result = chekerCheat.CheckGameCheat(ctx);
		
		return result;
	}
}
