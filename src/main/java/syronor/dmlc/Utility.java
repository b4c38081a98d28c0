/*
 * Small device queries: the memory still available in bytes, whether a network is connected, and a
 * debug dialog that puts package, version, device, heap, available memory and ViewController's
 * maximum texture size into one text.
 */
package syronor.dmlc;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class Utility {
	private Utility() {
	}

	/** Bytes of memory the process can still take: the system's free memory, else the heap's headroom. */
	public static long availNativeMemory(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(info);
				// With no context, no ActivityManager or a zero availMem, the heap figure is used
				// instead: maxMemory minus the heap in use, so 256 MB max with 64 MB total and 16
				// MB free gives 256 - 48 = 208 MB.
				if (info.availMem > 0)
					return info.availMem;
			}
		}
		Runtime r = Runtime.getRuntime();
		return r.maxMemory() - (r.totalMemory() - r.freeMemory());
	}

	/** Whether a network is connected. */
	public static boolean reachable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Shows the device's and the app's facts, for the debug build. */
	public static void dmlcInfo(NovelGameActivity activity) {
		if (activity == null)
			return;
		Runtime r = Runtime.getRuntime();
		// Byte counts become whole megabytes by integer division, so 50,000,000 bytes shows as 47.
		NovelGameActivity.showDialog("package: " + activity.getPackageName()
				+ "\nversion: " + NovelGameActivity.getVersionString()
				+ "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\nheap: " + (r.totalMemory() - r.freeMemory()) / 1024 / 1024 + "/" + r.maxMemory() / 1024 / 1024 + " MB"
				+ "\navailable: " + availNativeMemory(activity) / 1024 / 1024 + " MB"
				+ "\nmax texture: " + ViewController.maxTextureSize);
	}
}
