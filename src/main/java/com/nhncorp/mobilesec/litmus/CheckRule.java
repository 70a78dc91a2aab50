package com.nhncorp.mobilesec.litmus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Library of real-time local detection of suspicious processes running in the background of the rule defining the target of detection
 *
 *
 */
public final class CheckRule {
	/**
	 * Only type 0 and type 1 are acted on; the checks skip rules of any other type.
	 */
	public int type;
	public Map packageNames;
	public List processNames;
	
	CheckRule() {
		packageNames = new HashMap();
		processNames = new ArrayList();
	}
}
