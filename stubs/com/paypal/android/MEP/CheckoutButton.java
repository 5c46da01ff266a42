/*
 * Stand-in for the PayPal library's checkout button: a plain button with a word on it; the caller
 * sets its click listener.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

	public CheckoutButton(Context context) {
		super(context);
		setText("Pay with PayPal");
	}

	/** Called after a checkout; the stand-in button keeps no state that would need refreshing. */
	public void updateButton() {
	}
}
