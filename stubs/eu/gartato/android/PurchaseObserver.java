/*
 * Stand-in for the in-app billing client's observer: the screen's subclass gets the store's answers
 * on the screen's Handler, while it is registered with ResponseHandler.
 */
package eu.gartato.android;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/** The store's answer to BillingService.checkBillingSupported. */
	public abstract void onBillingSupported(boolean supported);

	/** A purchase reached purchaseState (only after the store answered RESULT_OK). */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	/** The store's answer to BillingService.requestPurchase. */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	/** The store's answer to BillingService.restoreTransactions. */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable answer) {
		mHandler.post(answer);
	}
}
