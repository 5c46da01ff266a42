/*
 * Stand-in for the in-app billing client's service: there is no app store here, so the stand-in
 * store answers UNPAID. checkBillingSupported tells the registered PurchaseObserver "not supported"
 * (onBillingSupported(false)), requestPurchase is answered RESULT_BILLING_UNAVAILABLE and no purchase
 * ever completes, restoreTransactions is answered the same. Only a test's own call to setResponse
 * may give another answer; with RESULT_OK a purchase completes (PURCHASED, recorded in
 * PurchaseDatabase). Nothing in the app calls setResponse.
 */
package eu.gartato.android;

import android.content.Context;

import java.util.Map;

public class BillingService {
	private static Consts.ResponseCode sResponse = Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE;
	private Context mContext;

	/** For tests only: the store's answer to every later request. */
	public static void setResponse(Consts.ResponseCode response) {
		sResponse = response;
	}

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Asks the store whether billing is supported; the answer reaches the registered observer's
	 * onBillingSupported. False when the request could not be sent (no context set).
	 */
	public boolean checkBillingSupported() {
		if (mContext == null)
			return false;
		ResponseHandler.checkBillingSupportedResponse(sResponse == Consts.ResponseCode.RESULT_OK);
		return true;
	}

	/**
	 * Sends a purchase request; the store's answer reaches onRequestPurchaseResponse, and only
	 * RESULT_OK completes the purchase (onPurchaseStateChange PURCHASED). False when the request
	 * could not be sent (no context set).
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		if (mContext == null)
			return false;
		Consts.ResponseCode response = sResponse;
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload), response);
		if (response == Consts.ResponseCode.RESULT_OK) {
			long purchaseTime = System.currentTimeMillis();
			new PurchaseDatabase(mContext).insertOrder(productId, purchaseTime);
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, purchaseTime, developerPayload);
		}
		return true;
	}

	/** Asks the store for the completed purchases; with RESULT_OK each is reported again. */
	public boolean restoreTransactions() {
		if (mContext == null)
			return false;
		Consts.ResponseCode response = sResponse;
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), response);
		if (response == Consts.ResponseCode.RESULT_OK) {
			for (Map.Entry<String, Long> purchase : new PurchaseDatabase(mContext).queryPurchasedItems().entrySet())
				ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, purchase.getKey(), purchase.getValue(), null);
		}
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
