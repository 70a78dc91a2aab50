package enginestub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Record of the stand-in native engine (stubs/native/game.c, built into libgame.so): every native
 * method it implements calls record() with its name and arguments, in the order of the calls.
 */
public final class NativeLog {
	private static final List<Object[]> s_kCalls = new ArrayList<Object[]>();

	private NativeLog() {
	}

	/** Called from the C side. */
	public static synchronized void record(String strName, Object[] aArgs) {
		Object[] kCall = new Object[aArgs.length + 1];
		kCall[0] = strName;
		System.arraycopy(aArgs, 0, kCall, 1, aArgs.length);
		s_kCalls.add(kCall);
	}

	/** The calls of one native, each as its argument array. */
	public static synchronized List<Object[]> calls(String strName) {
		List<Object[]> kResult = new ArrayList<Object[]>();
		for (Object[] kCall : s_kCalls) {
			if (kCall[0].equals(strName)) {
				kResult.add(Arrays.copyOfRange(kCall, 1, kCall.length));
			}
		}
		return kResult;
	}

	/** Every call so far, one line each: Name(arg, ...). */
	public static synchronized List<String> lines() {
		List<String> kLines = new ArrayList<String>();
		for (Object[] kCall : s_kCalls) {
			StringBuilder kLine = new StringBuilder().append(kCall[0]).append('(');
			for (int i = 1; i < kCall.length; i++) {
				kLine.append(i > 1 ? ", " : "").append(text(kCall[i]));
			}
			kLines.add(kLine.append(')').toString());
		}
		return kLines;
	}

	public static synchronized void clear() {
		s_kCalls.clear();
	}

	private static String text(Object o) {
		if (o instanceof byte[]) return "bytes:" + new String((byte[]) o);
		if (o instanceof Object[]) return Arrays.toString((Object[]) o);
		if (o instanceof long[]) return Arrays.toString((long[]) o);
		if (o instanceof int[]) return Arrays.toString((int[]) o);
		return String.valueOf(o);
	}
}
