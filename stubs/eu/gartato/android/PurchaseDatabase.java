/*
 * Stand-in for the in-app billing client's purchase database: the purchases the stand-in store
 * completed (product id -> purchase time), kept in the app's preferences "purchase_database" so that
 * BillingService.restoreTransactions can report them again. The unpaid store adds none.
 */
package eu.gartato.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PurchaseDatabase {
	private final SharedPreferences mPurchases;

	public PurchaseDatabase(Context context) {
		mPurchases = context.getSharedPreferences("purchase_database", Context.MODE_PRIVATE);
	}

	public void insertOrder(String productId, long purchaseTime) {
		mPurchases.edit().putLong(productId, purchaseTime).commit();
	}

	/** Product id -> purchase time of every completed purchase. */
	@SuppressWarnings("unchecked")
	public Map<String, Long> queryPurchasedItems() {
		return (Map<String, Long>) mPurchases.getAll();
	}
}
