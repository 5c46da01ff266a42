/*
 * Stand-in for the PayPal library's checkout screen: there is no PayPal here, so it takes no
 * payment; it reports onPaymentFailed to the delegate that PayPal.checkout put in its Intent and
 * finishes at once with RESULT_CANCELED. It must be registered in the app's manifest.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	static final String EXTRA_DELEGATE = "com.paypal.android.MEP.delegate";
	static final String EXTRA_PAYMENT = "com.paypal.android.MEP.payment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra(EXTRA_DELEGATE);
		if (delegate != null)
			delegate.onPaymentFailed("FAILED", "", "", "UNAVAILABLE",
					"No payment of " + getIntent().getStringExtra(EXTRA_PAYMENT) + " was made: PayPal is not available here.");
		setResult(RESULT_CANCELED);
		finish();
	}
}
