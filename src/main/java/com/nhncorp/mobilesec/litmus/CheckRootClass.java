/*
 * Decides whether the device is rooted, first by looking for installed su-manager packages and
 * then by scanning running processes for root-owned processes with a suspicious origin. On
 * detection it sends log type 1. CheckRoot uses a fixed package list and _CheckRoot uses the
 * packages from ScanRules set by setRootDatas. The start methods run RootCheckLoop or
 * RootCheckReporter on threads, and the stop methods only set the static flags those runnables
 * receive through this instance. All fields are static and shared by every instance.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Iterator;
import java.util.List;

/**
 * 루팅 관련 핵 탐지 기능 클래스
 */
public class CheckRootClass {
	private static Thread rootCheckThread;
	private static Thread rootRetryThread;
	private static ScanRules rootData;
	static boolean rootStopped;
	static boolean rootRetryStopped;

	private static String findUserId(int pid, List processes) {
		// "-1" is returned when no process in the snapshot has this pid.
		String ret = "-1";

		for (Iterator iterator = processes.iterator(); iterator.hasNext();) {
			ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iterator.next();
			if (process.pid == pid) {
				ret = process.userId;
				break;
			}
		}

		return ret;
	}

	private static boolean checkSuPackages(Context context) {
		boolean ret = false;

		String[] suPaths = new String[] {
				"/system/bin/su",        "/system/bin/sudo",
				"/system/xbin/su",       "/system/xbin/sudo",
				"/sbin/su",              "/sbin/sudo",
				"/system/app/Superuser.apk",
		};

		String[] suDirs = new String[] {
				"/system/bin/", "/system/xbin/", "/sbin/"
		};

		String[] suPackages = new String[] {
				"com.noshufou.android.su",
				"eu.chainfire.supersu"
		};
		// Only the two package names are looked up; the first one installed gives true.
		for (String name : suPackages) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
			 	ai = pm.getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e1) {}
		 	if (ai != null) {
		 		ret = true;
		 		return ret;
		 	}
		}

		return ret;
	}

	/**
	 * 루팅 프로세스를 검사한다.
	 */
	private boolean checkProcesses() {
		// Returns true when root is detected, using the process lists collected by listProcesses.
		boolean ret = true;
		ProcessScanner scanner = new ProcessScanner();
		scanner.listProcesses();
		List processes = scanner.processes;

		//루팅 프로세스 패턴 매칭 검사
		boolean rootFound = false;
		for (Iterator iterator = processes.iterator(); iterator.hasNext();) {
			ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iterator.next();
			String uid = process.userId;
			String procName = process.processName;

			// Only processes of uid 0 are examined, and logcat is skipped.
			if(!uid.equals("0") || procName.equals("logcat"))
				continue;

			// A root process started from an app-writable or sdcard path counts as rooting.
			if (procName.startsWith("/data/local/tmp/") ||
				procName.startsWith("/data/data/") ||
				procName.startsWith("/sdcard/") ||
				procName.startsWith("/mnt/sdcard/")) {
				rootFound = true;
				break;
			}
			if (process.parentPid == scanner.zygoteProcess.pid) {
				rootFound = true;
				break;
			}
			// A root child of a process whose pid is larger than zygote's is flagged when that
			// parent's uid is 10000 or above, the Android app uid range. For example, parent uid
			// "10123" is flagged; a missing parent gives "-1" and is not.
			if (process.parentPid > scanner.zygoteProcess.pid) {
				String parentPidOwner = findUserId(process.parentPid, processes);
				if (parentPidOwner != null) {
					int parentPidOwnerUid = Integer.parseInt(parentPidOwner);
					if (parentPidOwnerUid >= 10000) {
						rootFound = true;
						break;
					}
				}
			}
			// Children of adbd other than sh or adbd itself count as rooting.
			for (Iterator iterator2 = scanner.adbdProcesses.iterator(); iterator2
					.hasNext();) {
				ProcessScanner.ProcessInfo adbdProcess = (ProcessScanner.ProcessInfo) iterator2.next();
				if (process.parentPid == adbdProcess.pid) {
					if (!procName.endsWith("/sh") && !procName.equals("adbd")
							&& !procName.endsWith("/adbd")
							&& !procName.equals("sh")) {
						rootFound = true;
						break;
					}
				}
			}
			// The inner break only leaves the adbd loop; this one leaves the outer loop.
			if (rootFound)
				break;
		}

		//루팅 프로세스가 없으면 쉘 프로세스 검사
		if (!rootFound) {
			// Root shells are checked only when no rule above fired; pids are matched as "|pid|"
			// so that 12 does not match 123.
			for (Iterator iterator = scanner.shellProcesses.iterator(); iterator
					.hasNext();) {
				ProcessScanner.ProcessInfo shellProcess = (ProcessScanner.ProcessInfo) iterator.next();
				//root(0) 쉘만 검사
				if (shellProcess.userId.equals("0")) {
					//부모가 init(1)인 경우 무시
					if (shellProcess.parentPid == 1)
						continue;
					//부모가 adbd인 쉘은 무시
					if (scanner.adbdPids.toString().contains(
							"|" + Integer.toString(shellProcess.parentPid)
							+ "|"))
						continue;
					//부모 프로세스가 root가 아닌데 root 쉘이면 루팅으로 판단
					if (findUserId(shellProcess.parentPid, processes).equals("0")) {
						// A root shell under a root parent is not flagged; one whose parent is
						// missing or owned by another uid is.
						rootFound = false;
						continue;
					}
					rootFound = true;
					break;
				}
			}
		}

		if (!rootFound) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 루팅 조사를 요청한다.
	 */
	public boolean CheckRoot(Context context) {
		boolean ret = false;

		//루팅 환경 패턴 매칭 검사
		if (checkSuPackages(context)) {
			// The process scan runs only when no su package was found.
			ret = true;
		} else if (checkProcesses()) {
			ret = true;
		}

		//탐지 결과를 전송
		if (ret) {
			// The log is sent only on detection.
			LogSettings.sendLog(context, 1);
		}
		return ret;
	}

	/**
	 * 루팅 조사 진행을 트리거한다.
	 */
	public boolean CheckRootStart(Context context, int delay, Handler handler) {
		// The flag is cleared before the thread starts, so a previous stop does not end the new
		// run at once.
		rootStopped = false;
		rootCheckThread = new Thread(
				new RootCheckLoop(this, context, handler, delay));
		rootCheckThread.start();
		return true;
	}

	/**
	 * 루팅 조사 진행을 중지한다.
	 */
	public boolean CheckRootStop() {
		rootStopped = true;
		return true;
	}

	/**
	 * 설정된 루팅 데이터로 루팅 조사를 수행한다.
	 */
	public boolean _CheckRoot(Context context) {
		boolean ret = false;
		// Nothing is scanned until setRootDatas has supplied rules.
		if (rootData == null) return ret;

		//루팅 환경 패턴 매칭 검사
		if (checkRootRules(context)) {
			ret = true;
		} else if (checkProcesses()) {
			ret = true;
		}

		//탐지 결과를 전송
		if (ret) LogSettings.sendLog(context, 1);
		return ret;
	}

	/**
	 * 루팅 조사 재시도 진행을 트리거한다.
	 */
	public boolean _CheckRootStart(Context context, int delay, Handler handler) {
		rootRetryStopped = false;
		rootRetryThread = new Thread(
				new RootCheckReporter(this, context, handler, delay));
        rootRetryThread.start();
		return true;
	}

	public boolean _CheckRootStop() {
		rootRetryStopped = true;
		return true;
	}

	/**
	 * 루팅 조사 라이브러리의 버전을 얻는다.
	 */
	public int getVersion() {
		// Fixed library version number reported to callers.
		return 14;
	}

	/**
	 * 루팅 조사 데이터를 설정한다.
	 */
	public void setRootDatas(ScanRules rootDataSource) {
		// Stored statically, so the rules apply to every instance.
		rootData = rootDataSource;
	}

	private static boolean checkRootRules(Context context) {
		boolean ret = false;
		// Returns true at the first package from the rules list that is installed.
		List packages = rootData.getPackages();
		for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
			 	ai = pm.getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e1) {}
		 	if (ai != null) {
		 		ret = true;
		 		break;
		 	}
		}
		return ret;
	}
}
