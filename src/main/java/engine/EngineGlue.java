/*
 * Static helpers tied to the single MainActivity.mainactivity instance, so that instance must
 * exist before any of them is called. They build file paths under the app's storage, read and
 * write strings in one private preferences file named by s_strPrefKey, and declare a native text
 * lookup.
 */
package engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.daldavel.homerunbattle2.MainActivity;

public class EngineGlue {

	public static final String s_strPrefKey = "hb.kakao.auth.pref.key";

	/**
	 * Picks external storage when it is mounted, otherwise internal data storage. strSourcePath is
	 * appended straight after the package name on the internal branch, so "/a.txt" yields
	 * "/data/data/<package>/a.txt".
	 */
	public static String ConvertPath(String strSourcePath) {
		boolean bExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return bExternal?
				Environment.getExternalStorageDirectory().getAbsolutePath() +  "/Android/data/" + MainActivity.mainactivity.getPackageName() + "/files/" + strSourcePath:
				Environment.getDataDirectory().getAbsolutePath() +  "/data/" + MainActivity.mainactivity.getPackageName() + strSourcePath;
	}
	
	public static  String GetPrefString(String strKey)
	{
		SharedPreferences prefs = MainActivity.mainactivity.getSharedPreferences(s_strPrefKey, Context.MODE_PRIVATE);
		// Returns null when the key has never been stored.
		return prefs.getString(strKey, null);
	}
	
	public static void SetPrefString(String strKey,String strValue)
	{
		SharedPreferences prefs = MainActivity.mainactivity.getSharedPreferences(s_strPrefKey, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk before this returns.
		prefs.edit().putString(strKey, strValue).commit();
	}

	public native static  String GetTextFromTextDatabase(String strKey);
	
}
