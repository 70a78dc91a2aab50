package base.file;

import android.os.Environment;

/**
 * The external storage the SDK keeps its files on.
 */
public final class StorageUtil {
    /**
     * Read once at class load and ends with "/", so file names append directly.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";

    public static boolean isAvailable() {
        // True only when mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
