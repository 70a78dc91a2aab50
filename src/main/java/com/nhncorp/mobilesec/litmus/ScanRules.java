/*
 * Holds file paths and package names collected from the root section; only the package list is
 * exposed, as the live list.
 */
package com.nhncorp.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

public final class ScanRules {
	private List files;
	private List packages;
	
	public ScanRules() {
		files = new ArrayList();
		packages = new ArrayList();
	}
	
	public final List getPackages() {
		return packages;
	}
	
	public final void addFile(String path) {
		
		if (files != null) {
			files.add(path);
		}
	}
	
	public final void addPackage(String packageName) {
		
		if (packages != null) {
			packages.add(packageName);
		}
	}
}
