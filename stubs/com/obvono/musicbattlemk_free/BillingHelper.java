/*
 * Stand-in for the store's in-app billing (billing is not rebuilt). It answers a purchase later
 * on the main thread through the completed handler, as the store would, and answers unpaid:
 * not purchased, no order id. Only a test's own call of answerPaid makes it answer paid.
 */
package com.obvono.musicbattlemk_free;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper {
	static boolean running = false;
	private static boolean paid = false;
	private static int orders = 0;
	private static Handler completedHandler;
	public static Purchase latestPurchase;

	public static class Purchase {
		public static final int PURCHASED = 0;
		public static final int CANCELED = 1;

		public final String productId;
		public final int purchaseState;
		public final String orderId;

		Purchase(String productId, int purchaseState, String orderId) {
			this.productId = productId;
			this.purchaseState = purchaseState;
			this.orderId = orderId;
		}

		public boolean isPurchased() {
			return purchaseState == PURCHASED;
		}
	}

	/** For tests only: makes the store answer paid (or unpaid again). */
	static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return running;
	}

	public static void requestPurchase(Context context, final String productId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				latestPurchase = paid
						? new Purchase(productId, Purchase.PURCHASED, "stub-order-" + (++orders))
						: new Purchase(productId, Purchase.CANCELED, null);
				if (completedHandler != null) {
					completedHandler.sendEmptyMessage(0);
				}
			}
		});
	}
}
