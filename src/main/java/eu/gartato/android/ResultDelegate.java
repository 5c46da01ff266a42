/*
 * Receives PayPal payment outcomes and records them for the buy screen as title, info and extra
 * strings in static fields of InitialiseBuyActivity. Only a successful payment sets
 * GlobalValues.transactionFlag. Failure and cancellation overwrite the strings and leave the flag
 * unchanged.
 */
package eu.gartato.android;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;
import eu.gartato.android.helper.GlobalValues;

public class ResultDelegate implements PayPalResultDelegate, Serializable {
	private static final long serialVersionUID = 10001L;
	
	/**
	 * PayPal Adaptive Payments Result delegate
	 */
	public void onPaymentSucceeded(String payKey, String paymentStatus) 
	{
		InitialiseBuyActivity.resultTitle = "SUCCESS";
		// The pay key is shown as the customer reference.
		InitialiseBuyActivity.resultInfo = "Customer #" + payKey;
		InitialiseBuyActivity.resultExtra = "Thank you for your purchase.";
		GlobalValues.transactionFlag = true;
	}
	
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) 
	{
		InitialiseBuyActivity.resultTitle = "FAILURE";
		InitialiseBuyActivity.resultInfo = errorMessage;
		// Error, correlation and pay-key identifiers go on separate lines.
		InitialiseBuyActivity.resultExtra = "Error ID: " + errorID + "\nCorrelation ID: " + correlationID + "\nPay Key: " + payKey;
	}

	public void onPaymentCanceled(String paymentStatus) 
	{
		InitialiseBuyActivity.resultTitle = "CANCELED";
		InitialiseBuyActivity.resultInfo = "The transaction has been cancelled.";
		InitialiseBuyActivity.resultExtra = "";
	}
}
