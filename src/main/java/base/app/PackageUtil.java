package base.app;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtil {
    /**
     * null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context ctx, String pkg) {
        try {
            // Flags 0 fetch only the basic package info; a missing package throws
            // NameNotFoundException, caught below.
            return ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * [0] is the product the SDK runs in: the host's package name.
     */
    public static String[] getProductInfo(Context ctx) {
        // Single-element array.
        return new String[] { ctx.getPackageName() };
    }
}
