package com.nhncorp.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

/**
 * One cheat application of the pattern: [package name, APK md5, [process keywords]]
 */
final class CheatAppEntry {
	public String packageName;
	public String md5;
	public List keywords = new ArrayList();
}
