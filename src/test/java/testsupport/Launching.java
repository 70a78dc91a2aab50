package testsupport;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Puts a launching server's answer in place, as HSPLaunchingService keeps it after a fetch, for
 * tests of the parts that read it.
 */
public final class Launching {
	private Launching() {
	}

	public static void setInfo(Map<String, Object> info) {
		try {
			// The field is static, so null restores the state before any fetch.
			Field field = HSPLaunchingService.class.getDeclaredField("mLaunchingInfoMap");
			field.setAccessible(true);
			field.set(null, info);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
