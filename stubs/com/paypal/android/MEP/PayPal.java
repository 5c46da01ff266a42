/*
 * Stand-in for the PayPal library's entry point: there is no PayPal here, so the checkout answers
 * UNPAID. initWithAppID makes the one instance (initialized: the checkout button shows), and
 * checkout returns the Intent of the stand-in checkout screen (PayPalActivity), which reports
 * onPaymentFailed to the caller's delegate and finishes with RESULT_CANCELED; no payment is ever
 * taken. The display settings (language, fees payer, shipping, dynamic amounts) belong to the
 * checkout pages, which the stand-in does not show.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class PayPal {
	private static PayPal instance;

	/** Null until initWithAppID. */
	public static PayPal getInstance() {
		return instance;
	}

	public static synchronized PayPal initWithAppID(Context context, String appID, int server) {
		if (instance == null)
			instance = new PayPal();
		return instance;
	}

	public boolean isLibraryInitialized() {
		return instance == this;
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean shippingEnabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra(PayPalActivity.EXTRA_DELEGATE, (Serializable) delegate);
		intent.putExtra(PayPalActivity.EXTRA_PAYMENT, payment.toString());
		return intent;
	}
}
