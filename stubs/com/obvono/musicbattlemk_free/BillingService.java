/*
 * Stand-in for the store's in-app billing service (billing is not rebuilt). Billing is there
 * while this service runs; purchases are answered by BillingHelper.
 */
package com.obvono.musicbattlemk_free;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		BillingHelper.running = true;
	}

	@Override
	public void onDestroy() {
		BillingHelper.running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
