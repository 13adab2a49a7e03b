/*
 * Logging and timing helpers: Log writes to the Android error log under one fixed tag only while
 * Global.USE_FORCED_LOG is on, and ResetTimer and Elapsed measure wall-clock intervals.
 */
package dalmelio.MusicShare.Utility;

import android.util.Log;

import java.util.Date;

public class DBG {
	public static void Log(String text) { 
		if(Global.USE_FORCED_LOG)
			Log.e("MusicShare", text);
	}
	
	public static String mLogFilePath = "/sdcard/musicshare.log";
	public static boolean mIsFirstOpen = true;
	private static long mResetTime = 0;
	public static void ResetTimer() {
		mResetTime = new Date().getTime();
		Log("Timer has been reset!");
	}
	
	/**
	 * Returns the milliseconds since the last ResetTimer or Elapsed call and restarts the interval
	 * there; before any reset it counts from the epoch.
	 */
	public static long Elapsed() {
		long ret;
		long current;
		
		current = new Date().getTime();
		ret = current - mResetTime;
		mResetTime = current;
		
		Log("Elapsed Time: " + ret);
		
		return ret;
	}
}
