/*
 * Builds a snapshot of running processes from /proc, reading each numeric directory's status and
 * cmdline files into a ProcessInfo. Every call replaces all the public fields, and the method is
 * synchronized so two scans don't interleave on them. Alongside the full list it picks out the
 * zygote process and the adbd and sh processes, and records adbd pids as "|pid|" segments in
 * adbdPids.
 */
package com.nhncorp.mobilesec.litmus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * <pre>
 * 시스템의 프로세스 정보를 읽어들이기 위한 클래스.
 * </pre>
 */
public final class ProcessScanner {

	public List processes;
	public ProcessInfo zygoteProcess;
	public List adbdProcesses;
	public List shellProcesses;
	public StringBuilder adbdPids;

	public final synchronized List listProcesses() {

		this.adbdPids = new StringBuilder();
		this.processes = new ArrayList();
		this.zygoteProcess = new ProcessInfo();
		this.adbdProcesses = new ArrayList();
		this.shellProcesses = new ArrayList();

		File f = new File("/proc");
		// Without /proc the method returns null, although the fields have already been reset.
		if (f.exists() == false)
			return null;

		String list[] = null;

		if (f.isDirectory()) {
			list = f.list();
		}

		String name = null;

		for (String path : list) {
			// 일단 숫자인지만 체크.
			char first = path.charAt(0);
			// Only directories whose name starts with a digit are process entries.
			if (first < '0' || first > '9')
				continue;

			ProcessInfo process = new ProcessInfo();
			File sf = new File("/proc/" + path + "/status");
			process.pid = Integer.parseInt(path);

			if (sf.exists() == false)
				continue;

			BufferedReader sbr = null;
			BufferedReader cbr = null;

			try {
				sbr = new BufferedReader(new FileReader(sf));
				// Reading stops at the Uid: line, which comes after Name: and PPid: in the status
				// format; only the first tab-separated value of Uid: is kept.
				while (true) {
					String line = sbr.readLine();

					if (line == null)
						break;
					String[] items = line.split("\t");
					if (items == null)
						continue;
					if (items[0] != null && items[0].equals("Name:")) {
						if (items.length >= 2 && items[1] != null)
							name = items[1].trim();
					}
					if (items[0] != null && items[0].equals("PPid:")) {
						if (items.length >= 2 && items[1] != null) {
							process.parentPid = Integer.parseInt(items[1]);
						}
					}
					if (items[0] != null && items[0].equals("Uid:")) {
						if (items.length >= 2 && items[1] != null) {
							process.userId = items[1];
						}
						break;
					}
				}

				File cf = new File("/proc/" + path + "/cmdline");
				if (cf.exists() == false) {
					process.processName = name;
				} else {
					cbr = new BufferedReader(new FileReader(cf));
					String cmdline = cbr.readLine();
					if (cmdline != null) {
						StringBuilder sbu = new StringBuilder();
						// argv[0] ends at the first NUL, which isIdentifierIgnorable matches, or
						// at a space; for example, "/sbin/adbd\0--root" gives "/sbin/adbd". An
						// empty or missing cmdline falls back to the status Name.
						for (int i = 0; i < cmdline.length(); i++) {
							char ch = cmdline.charAt(i);
							if (Character.isIdentifierIgnorable(ch) || ch == ' ') {
								break;
							}
							sbu.append(ch);
						}
						process.processName = sbu.toString();
					} else
						process.processName = name;
				}
			} catch (FileNotFoundException fe) {
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (sbr != null)
						sbr.close();
					if (cbr != null)
						cbr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A process whose name stays null, as when its status can't be read, is left out of
			// every list.
			if (process.processName != null) {
				if (process.processName.equals("zygote")) {
					zygoteProcess = process;
				}
				if (process.processName.endsWith("/adbd")
						|| process.processName.equals("adbd")) {
					adbdProcesses.add(process);
					adbdPids.append("|" + process.pid + "|");
				}
				if (process.processName.endsWith("/sh")
						|| process.processName.equals("sh")) {
					shellProcesses.add(process);
				}
				processes.add(process);
			}
		}
		return processes;
	}

	public final class ProcessInfo {
		int pid;
		int parentPid;
		String processName;
		String userId;
	}
}
