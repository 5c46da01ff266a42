/*
 * Stand-in for the in-app billing client's constants: the store's answers to a request and the
 * state a purchase reaches. The stand-in store answers unpaid (see BillingService).
 */
package eu.gartato.android;

public class Consts {

	/** The store's answer to a request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE
	}

	/** The state of a purchase the store reports. */
	public enum PurchaseState {
		PURCHASED
	}
}
