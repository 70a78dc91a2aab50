/*
 * Detects installed cheat apps by checking a list of entries against installed packages and
 * running processes, reports any hits and can kill the matched processes. Each entry holds a
 * package name, an APK MD5 and process-name keywords. The list is downloaded from serverUrl and
 * accepted only if a CRC32 over its second JSON element equals the number stored in its first. It
 * is saved to lit.k behind a 10-byte dataId header, and loadState reads it back into cheatApps.
 * scanGameCheats rebuilds the static process snapshot and result lists, checkPackage and
 * matchCheatApp fill them, and KillGameCheat later acts on the pids recorded by the last scan. All
 * state is static, so it is shared by every instance and by the background threads.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 게임 핵 탐지
 */
public class CheckGameCheatClass extends LitmusBase {
	/**
	 * Process snapshot from the last scan; the stop methods null it only when their thread has
	 * already ended.
	 */
	private static List processes;
	private static ArrayList appNames;
	private static ArrayList packageNames;
	private static List cheatApps;
	/**
	 * Process names joined with commas, so a keyword is found by substring anywhere in the text,
	 * e.g. keyword "abc" matches a process named "xabcy".
	 */
	private static StringBuilder processText;
	private static Thread gameCheatThread;
	static boolean stopped;
	/**
	 * Pids recorded for KillGameCheat; it is also the lock in matchCheatApp, so it must be
	 * non-null before that method runs, which scanGameCheats ensures.
	 */
	private static List pidsToKill = null;
	private static Thread retryThread;
	static boolean retryStopped;
	private static ArrayList md5s;

	public CheckGameCheatClass() {
		// These flags are shared statics, so constructing any instance resets them for all.
		stopped = false;
		updated = false;
	}

	/**
	 * 패키지를 체크한다.
	 */
	private boolean checkPackage(String packageName, String md5) {
		// Result is true only when the package is installed, its APK file MD5 equals the listed
		// value exactly (a case-sensitive comparison) and matchCheatApp confirms its keywords; an
		// uninstalled package gives false.
		boolean found = false;
		try {
			ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (ai != null) {
				String apkMd5 = DigestUtil.md5File(ai.sourceDir);
				if (apkMd5 != null) {
					if (apkMd5.compareTo(md5) == 0) {
						if (matchCheatApp(packageName)) {
							synchronized (md5s) {
								md5s.add(apkMd5);
							}
							found = true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return found;
	}

	/**
	 * 체크섬을 검사한다.
	 */
	private static boolean verifyChecksum(String data) {
		// data must be a JSON array of the form [[checksum, ...], list]; malformed JSON or a
		// non-numeric checksum string yields false.
		boolean valid = false;
		Checksum checksum = new CRC32();
		try {
			JSONArray pattern = new JSONArray(data);
			JSONArray left = pattern.getJSONArray(0);
			JSONArray right = pattern.getJSONArray(1);

			// Every backslash is removed from the serialized array before hashing, so escapes
			// added by serialization do not enter the CRC.
			String processedRight = right.toString().replaceAll("\\\\", "");
			byte[] bytes = processedRight.getBytes();
			checksum.update(bytes, 0, bytes.length);

			if (checksum.getValue() == Long.parseLong(left.getString(0))) valid = true;
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		return valid;
	}

	private Bundle scanGameCheats() {
		// Fresh lists are created on every scan, and processText and processes are filled before
		// checkPackage runs, because matchCheatApp reads both.
		processText = new StringBuilder();
		ProcessScanner scanner = new ProcessScanner();
		processes = scanner.listProcesses();
		pidsToKill = new ArrayList();

		appNames = new ArrayList();
		packageNames = new ArrayList();
		md5s = new ArrayList();

		//전체 프로세스 텍스트 구축
		for (Iterator iterator = processes.iterator(); iterator.hasNext();) {
			ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iterator.next();
			processText.append(process.processName + ",");
		}

		//리스트에 있는 앱 검사
		boolean gameHackFound = false;
		// cheatApps must already be set by loadState or setCheatAppDatas; the loop keeps going
		// after a hit so that every listed app is checked.
		for (Iterator iterator = cheatApps.iterator(); iterator.hasNext();) {
			CheatAppEntry cheatApp = (CheatAppEntry) iterator.next();

			if (checkPackage(cheatApp.packageName, cheatApp.md5)) gameHackFound = true;
		}

		// Stays null when nothing is found, which CheckGameCheat uses to decide whether to report.
		Bundle ret = null;
		//탐지 결과를 번들에 담는다
		if (gameHackFound) {
			ret = new Bundle();
			synchronized (ret) {
				ret.putStringArrayList("AppName", appNames);
				ret.putStringArrayList("PackageName", packageNames);
				ret.putStringArrayList("MD5", md5s);
			}
		}

		return ret;
	}

	private static boolean matchCheatApp(String packageName) {
		// Becomes true only if some entry with this package name has every keyword present in
		// processText; an entry with no keywords passes trivially.
		boolean allTokensFound = false;

		//토큰의 존재 여부 검사
		synchronized (pidsToKill) {
			for (Iterator iterator1 = cheatApps.iterator(); iterator1.hasNext();) {
				CheatAppEntry ca = (CheatAppEntry) iterator1.next();
				if (ca.packageName.equals(packageName)) {
					allTokensFound = true;
					for (Iterator iterator2 = ca.keywords.iterator(); iterator2.hasNext();) {
						String keyword = (String) iterator2.next();
						if (processText.toString().contains(keyword)) {
							//토큰과 이름이 같은 프로세스가 있을 때 k-t를 위해 pid를 기록한다
							int pid = 0;
							// Takes the pid of the last process whose name equals the keyword
							// exactly; a pid of 0 means only a substring matched and nothing is
							// recorded.
							for (Iterator iterator3 = processes.iterator(); iterator3.hasNext();) {
								ProcessScanner.ProcessInfo process = (ProcessScanner.ProcessInfo) iterator3.next();
								if (process.processName.equals(keyword)) pid = process.pid;
							}
							if (pid != 0) pidsToKill.add(pid);
						} else {
							// Pids added for earlier keywords of this entry stay in pidsToKill
							// even when a later keyword fails.
							allTokensFound = false;
						}
					}
					// Stops at the first matching entry; otherwise later entries with the same
					// package name are also tried.
					if (allTokensFound) break;
				}
			}
		}

		//메타 정보 할당
		if (allTokensFound) {
			synchronized (appNames) {
				try {
					// If the label lookup fails, the stack trace is printed and no name is added,
					// but the method still returns true.
					ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(packageName, 0);
					String label = appContext.getPackageManager().getApplicationLabel(appInfo).toString();
					byte[] bytesStr = label.getBytes();
					// Labels longer than 60 bytes are cut down to at most 60 bytes.
					if (label.getBytes().length > 60) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < 60; i++) {
							if ((bytesStr[i] & 0X80) == 0X80) {
								//UTF-8 문자를 자르지 않도록 첫 바이트가 말하는 길이만큼 붙인다
								int len = (bytesStr[i] & 0XE0) == 0XC0 ? 2 : (bytesStr[i] & 0XF0) == 0XE0 ? 3 : 4;
								if (i + len > 60) break;
								String strChar = new String(bytesStr, i, len);
								i += len - 1;
								sb.append(strChar);
							} else
								sb.append((char) bytesStr[i]);
						}
						label = sb.toString();
					}
					appNames.add(label);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			synchronized (packageNames) {
				byte[] bytesStr = packageName.getBytes();
				// Package names over 100 bytes are cut to the first 100 bytes, taking bytes with
				// the high bit set as two-byte pairs.
				if (packageName.getBytes().length > 100) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < 100; i++) {
						if ((bytesStr[i] & 0X80) == 0X80) {
							byte[] byte2 = new byte[2];
							byte2[0] = bytesStr[i++];
							byte2[1] = bytesStr[i];
							String strByte2 = new String(byte2);
							sb.append(strByte2);
						} else
							sb.append((char) bytesStr[i]);
					}
					packageName = sb.toString();
				}
				packageNames.add(packageName);
			}
		}

		return allTokensFound;
	}

	/**
	 * 게임 핵을 검사한다.
	 */
	public Bundle CheckGameCheat(Context context) {
		// The report is sent with type 2 and the static lists filled by this scan, only when
		// something was detected.
		Bundle ret = scanGameCheats();
		//탐지 결과를 전송
		if (ret != null) {
			LogSettings.sendAppReport(context, 2, appNames, packageNames, md5s);
		}
		return ret;
	}

	/**
	 * 게임 핵 조사 동작을 트리거한다.
	 */
	public boolean CheckGameCheatStart(Context context, int delay, Handler handler) {
		// Each call starts a new thread and replaces the stored reference; stopped is not cleared
		// here.
		gameCheatThread = new Thread(
				new GameCheatLoop(this, context, handler, delay));
		gameCheatThread.start();
		return true;
	}

	/**
	 * 게임 핵 조사를 중지한다.
	 */
	public boolean CheckGameCheatStop() {
		// CheckGameCheatStart must have run first, since gameCheatThread is dereferenced here.
		stopped = true;
		if (!gameCheatThread.isAlive()) {
			pidsToKill = null;
			processes = null;
		}
		return true;
	}

	/**
	 * 게임 핵 프로세스를 종료한다.
	 * @return 0: 마지막 프로세스 종료 성공, 1: 프로세스 종료 실패, 2: 종료할 프로세스 없음
	 */
	public synchronized int KillGameCheat() {
		// Synchronized, so concurrent kills on one instance run one at a time.
		int ret = 2;
		if (pidsToKill == null || pidsToKill.isEmpty())
			return ret;

		try {
			ret = 0;
			//각 프로세스를 종료하고, 남아 있으면 su로 다시 종료
			for (Iterator iterator = pidsToKill.iterator(); iterator.hasNext();) {
				// Each pid gets kill -9, then ps is run with that pid, and any output line
				// containing the pid's digits counts as still alive.
				int pid = (Integer) iterator.next();

				Process killProcess = Runtime.getRuntime().exec("kill -9 " + pid);
				// Each command is waited for and its output drained before the next step.
				killProcess.waitFor();
				BufferedReader killOutput = new BufferedReader(new InputStreamReader(killProcess.getInputStream()));
				while (killOutput.readLine() != null)
					;
				killProcess.destroy();

				Process psProcess = Runtime.getRuntime().exec("ps " + pid);
				psProcess.waitFor();
				BufferedReader psOutput = new BufferedReader(new InputStreamReader(psProcess.getInputStream()));

				boolean stillAlive = false;
				String line;
				while ((line = psOutput.readLine()) != null) {
					if (line.contains(Integer.toString(pid)))
						stillAlive = true;
				}
				psProcess.destroy();
				// ret is reset for every pid, so the final value reflects only the last pid in the
				// list.
				ret = 0;
				if (stillAlive) {
					// Only a process that survives the plain kill is retried through su -c.
					Process suKillProcess = Runtime.getRuntime().exec(new String[] { "su", "-c", "kill -9 " + pid });
					suKillProcess.waitFor();
					BufferedReader suKillOutput = new BufferedReader(new InputStreamReader(suKillProcess.getInputStream()));
					while (suKillOutput.readLine() != null)
						;
					suKillProcess.destroy();

					Process psAgainProcess = Runtime.getRuntime().exec("ps " + pid);
					psAgainProcess.waitFor();
					BufferedReader psAgainOutput = new BufferedReader(new InputStreamReader(psAgainProcess.getInputStream()));

					boolean reallyAlive = false;
					while ((line = psAgainOutput.readLine()) != null) {
						// On the re-check, only the first 17 characters of each ps line are
						// searched for the pid.
						if (line.substring(0, 17).contains(Integer.toString(pid))) reallyAlive = true;
					}
					psAgainProcess.destroy();
					if (reallyAlive) {
						ret = 1;
					}
				}
			}
		} catch (IOException e) {
			// Any I/O or interrupt failure reports 1, whatever was killed before it.
			e.printStackTrace();
			ret = 1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = 1;
		}
		return ret;
	}

	/**
	 * 게임 핵 조사 재시도 동작을 트리거한다.
	 */
	public boolean _CheckGameCheatStart(Context context, int delay, Handler handler) {
		// Same as CheckGameCheatStart, but runs a GameCheatReporter on its own thread.
		retryThread = new Thread(
				new GameCheatReporter(this, context, handler, delay));
		retryThread.start();
		return true;
	}

	/**
	 * 게임 핵 조사 재시도를 중지한다.
	 */
	public boolean _CheckGameCheatStop() {
		retryStopped = true;
		// _CheckGameCheatStart must have run first, since retryThread is dereferenced here.
		if (!retryThread.isAlive()) {
			pidsToKill = null;
			processes = null;
		}
		return true;
	}

	/**
	 * 저장된 핵 목록 파일의 dataId가 서버 URL의 dataId와 같은지 검사한다.
	 */
	@Override
	protected final boolean checkStateFile() {
		boolean ret = false;
		// The wanted id is the text after "dataId=" in serverUrl.
		String[] arrPart = serverUrl.split("dataId=");
		String strWantedId = arrPart[1];
		if (strWantedId == null) return ret;
		String filePath = "/data/data/" + appContext.getPackageName() + "/lit.k";
		File stateFile = new File(filePath);
		try (FileInputStream in = new FileInputStream(stateFile)) {
			byte[] rawid = new byte[10];

			// The whole 10-byte buffer is used even after a short read; unread bytes stay zero.
			// trim strips the zero padding, so a header of "1234" plus six zero bytes compares as
			// "1234". A missing file gives false.
			if (in.read(rawid, 0, rawid.length) != -1) {
				String id = new String(rawid, 0, rawid.length);
				id = id.trim();
				if (id.equals(strWantedId) == true) ret = true;
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 저장된 핵 목록 파일의 dataId가 주어진 값과 같은지 검사한다.
	 */
	@Override
	protected final boolean matchesStateFile(String strWantedId) {
		// Same comparison as checkStateFile, but against a caller-supplied id; null gives false
		// without reading the file.
		if (strWantedId == null) return false;

		boolean ret = false;
		String filePath = "/data/data/" + appContext.getPackageName() + "/lit.k";
		File stateFile = new File(filePath);
		try (FileInputStream in = new FileInputStream(stateFile)) {
			byte[] rawid = new byte[10];

			if (in.read(rawid, 0, rawid.length) != -1) {
				String id = new String(rawid, 0, rawid.length);
				id = id.trim();
				if (id.equals(strWantedId) == true) ret = true;
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 핵 목록을 다운로드하여 파일로 저장한다.
	 */
	@Override
	protected final boolean downloadAndSave() {
		boolean ret = false;

		String data = fetchUrl(serverUrl);
		if (data == null)
			return ret;

		String[] arrPart = serverUrl.split("dataId=");
		String strWantedId = arrPart[1];

		// A reply or dataId of "none" stores nothing and returns false.
		if (!data.equals("none") && !strWantedId.equals("none")) {
			String processedData = data.trim();
			byte[] rawData = processedData.getBytes();
			if (Base64Codec.isBase64(rawData)) {
				rawData = Base64Codec.decode(rawData);
				String decodedData = DigestUtil.decodeString(new String(rawData));
				// Nothing is written unless the checksum holds, so an existing lit.k is only
				// replaced by a list that passed the check.
				if (verifyChecksum(decodedData)) {
					String filePath = "/data/data/" + appContext.getPackageName() + "/lit.k";

					File stateFile = new File(filePath);
					try (FileOutputStream out = new FileOutputStream(stateFile)) {
						ByteArrayInputStream in = new ByteArrayInputStream(decodedData.getBytes());

						byte[] id = strWantedId.getBytes();
						out.write(id, 0, id.length);
						// The header is fixed at 10 bytes, so the dataId must be at most 10 bytes;
						// shorter ids are zero-padded, which the readers trim away.
						byte[] pad = new byte[10-id.length];
						out.write(pad, 0, pad.length);
						DigestUtil.decodeStreamTo(in, out);

						in.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return ret;
					} catch (IOException e) {
						e.printStackTrace();
						return ret;
					}

					// true only after the header and the body have both been written.
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * 저장된 핵 목록을 적재한다.
	 */
	@Override
	protected final boolean loadState() {
		boolean ret = false;

		// Replaced with an empty list first, so any failure below leaves cheatApps empty rather
		// than holding the previous list.
		cheatApps = new ArrayList();

		String filePath = "/data/data/" + appContext.getPackageName() + "/lit.k";
		StringBuilder sb = new StringBuilder();
		try (FileInputStream in = new FileInputStream(new File(filePath))) {
			byte[] off = new byte[10];
			// Skips the 10-byte dataId header; a read returning -1 means the file is empty.
			if (in.read(off, 0, 10) == -1) return ret;
			sb.append(DigestUtil.decodeStream(in));
		} catch (FileNotFoundException e) {
			return ret;
		} catch (IOException e) {
			return ret;
		}

		String data = sb.toString();
		if (!verifyChecksum(data))
			return ret;

		try {
			// Each entry is read as [packageName, md5, [keywords...]].
			JSONArray list = new JSONArray(data).getJSONArray(1);
			int l = list.length();
			for (int i = 0; i < l; i++) {
				JSONArray entry = list.getJSONArray(i);
				CheatAppEntry cheatApp = new CheatAppEntry();
				cheatApp.packageName = entry.getString(0);
				cheatApp.md5 = entry.getString(1);
				JSONArray keywords = (JSONArray) entry.get(2);
				int keywordCount = keywords.length();
				for (int j = 0; j < keywordCount; j++) {
					cheatApp.keywords.add(keywords.getString(j));
				}
				cheatApps.add(cheatApp);
			}
		} catch (JSONException e) {
			// Entries parsed before the error stay in cheatApps even though false is returned.
			e.printStackTrace();
			return ret;
		}

		ret = true;

		return ret;
	}

	/**
	 * 핵 목록을 바로 설정한다.
	 */
	public void setCheatAppDatas(List cheatAppDatas) {
		// The list is taken without any checksum; its elements must be CheatAppEntry objects,
		// since the scan casts them.
		cheatApps = cheatAppDatas;
	}

	/**
	 * 주어진 컨텍스트와 URL로 초기화하고 핵 목록을 적재한다.
	 */
	public int test_init(Context context, String serverUrl) {
		this.serverUrl = serverUrl;
		appContext = context;
		updated = false;

		// A failed download is ignored, so loadState falls back to any lit.k already stored; 2
		// means the list loaded and 1 means it did not.
		downloadAndSave();
		return loadState() ? 2 : 1;
	}
}
