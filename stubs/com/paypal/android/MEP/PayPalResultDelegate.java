/*
 * Stand-in for the PayPal library's result callback: the checkout reports its outcome here. The
 * stand-in checkout (PayPalActivity) never takes a payment and always reports onPaymentFailed.
 */
package com.paypal.android.MEP;

public interface PayPalResultDelegate {
	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
