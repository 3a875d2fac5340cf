/*
 * Holds one static wake lock shared across the process. Acquiring does nothing while it is held.
 * Releasing clears it so the next acquire creates a fresh one.
 */
package com.obvono.musicbattlemk_free;

import android.content.Context;
import android.os.PowerManager;

public class PushWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock = null;
	private static final String TAG = "wakeLock";
	
	static void acquireWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(
					Context.POWER_SERVICE);

			// Keeps the screen fully on and turns it on at acquire.
			int flags = PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP;

			sCpuWakeLock = pm.newWakeLock(flags, TAG);
			sCpuWakeLock.acquire();
		}
	}

	static void releaseLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
