package com.obvono.musicbattlemk_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The push popup MyAlarmService.showDialog opens: shows sndMsg; OK finishes it and, when the
 * screen was woken for it (screenFlag), releases the wake lock.
 */
public class PushPopup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as false, and OK then leaves the wake lock alone.
		final boolean screenFlag = getIntent().getBooleanExtra("screenFlag", false);
		String sndMsg = getIntent().getStringExtra("sndMsg");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the launch that woke the screen holds the lock to release.
				if (screenFlag) {
					PushWakeLock.releaseLock();
				}
				finish();
			}
		});
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(sndMsg);
		alertDialog.show();
	}
}
