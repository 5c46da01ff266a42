/*
 * Takes a catalogue item from the intent extras and shows its name, description and price. Its one
 * button means download or buy, depending on whether the price parses to zero. Buying registers
 * BuyPurchaseObserver with ResponseHandler and asks BillingService for the item. When the observer
 * later reports a PURCHASED state for this item id, the same download path as for a free item
 * runs. The observer is registered while the screen is started and unregistered when it stops, the
 * billing service is unbound on destroy, and billing failures appear as managed dialogs with a
 * help link.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.gartato.android.BillingService;
import eu.gartato.android.Consts;
import eu.gartato.android.DetailsScreen;
import eu.gartato.android.PurchaseObserver;
import eu.gartato.android.R;
import eu.gartato.android.ResponseHandler;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.util.DownloadAudioFile;

/**
 * Shows a catalogue item's title, description and price. A free item is downloaded at once; a
 * paid one is bought through the billing client first.
 */
public class AudioDescriptionAndBuyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AudioDescriptionAndBuy";
	/**
	 * Ids passed to showDialog and turned into dialogs by onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	TextView titleText, titleBelowField, itemTitleText, itemDescText, itemPriceText;
	Button backButton, buyButton;
	LinearLayout desScreenTooltip;
	CommonHelper commonHelper = new CommonHelper();
	String itemName, itemDesc, itemPrice, itemAudioFile, itemId, type;
	private BillingService mBillingService;
	private BuyPurchaseObserver mPurchaseObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_description_and_buy_activity);

		// The list screens put these extras; type is "Voice" or "Mood".
		itemName = getIntent().getStringExtra("itemName");
		itemDesc = getIntent().getStringExtra("itemDesc");
		itemPrice = getIntent().getStringExtra("itemPrice");
		itemAudioFile = getIntent().getStringExtra("itemAudioFile");
		itemId = getIntent().getStringExtra("itemId");
		type = getIntent().getStringExtra("type");

		// The Handler is bound to the main thread's looper, since onCreate runs there.
		mPurchaseObserver = new BuyPurchaseObserver(new Handler());
		mBillingService = new BillingService();
		mBillingService.setContext(this);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(itemName);
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		itemTitleText = (TextView) findViewById(R.id.itemTitleText);
		itemTitleText.setText(itemName);
		itemDescText = (TextView) findViewById(R.id.itemDescText);
		itemDescText.setText(itemDesc);
		itemPriceText = (TextView) findViewById(R.id.itemPriceText);
		buyButton = (Button) findViewById(R.id.buyButton);
		if (isFree()) {
			itemPriceText.setText(getString(R.string.free));
			buyButton.setText(getString(R.string.download_button));
		} else {
			// A paid price is shown as the raw text after a dollar sign, e.g. "1.99" becomes
			// "$1.99".
			itemPriceText.setText("$" + itemPrice);
			buyButton.setText(getString(R.string.buy_button));
		}
		buyButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		desScreenTooltip = (LinearLayout) findViewById(R.id.desScreenTooltip);
		desScreenTooltip.setOnClickListener(this);
		// "NA" means the status was never stored, so the tooltip shows only on the first visit.
		if (commonHelper.getFromSharedPreference(this, GartatoConfig.DES_TOOL_TIP_STATUS).equals("NA")) {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.DES_TOOL_TIP_STATUS, "description");
			desScreenTooltip.setVisibility(View.VISIBLE);
			desScreenTooltip.bringToFront();
		}
	}

	/** The catalogue gives prices as text such as "0.00" or "1.99"; any zero price is free. */
	private boolean isFree() {
		try {
			// Example: "0.00" parses to 0 and is free, while "1.99" is paid. A null or unparsable
			// price throws into the catch and also counts as paid.
			return Float.parseFloat(itemPrice) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			if (isFree()) {
				downloadItem();
			} else {
				startBuying();
			}
		} else if (v == backButton) {
			onBackPressed();
		} else if (v == desScreenTooltip) {
			commonHelper.hideToolTipOverlayView(this, desScreenTooltip);
		}
	}

	/**
	 * With true, DownloadAudioFile inserts the database row and then closes this screen with
	 * RESULT_OK, so the list that opened it closes as well.
	 */
	private void downloadItem() {
		new DownloadAudioFile(this).downloadMp3FileFromServer(itemId, itemAudioFile, itemName, type, true);
	}

	private void startBuying() {
		ResponseHandler.register(mPurchaseObserver);
		// If checkBillingSupported returns false, the cannot-connect dialog is shown; if
		// requestPurchase is refused, the billing-not-supported dialog is shown.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		} else if (!mBillingService.requestPurchase(itemId.toLowerCase(), null)) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	@Override
	public void onBackPressed() {
		// A code other than the one the list started this screen with keeps the list open.
		CommonHelper.homePageRequestCode = 3001;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered from start to stop, so purchase updates that arrive while the screen is
		// visible reach this observer.
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBillingService.unbind();
		Log.i(CommonHelper.nameSpace, "***************Description Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.descriptionMainContainer));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs, showDialog calls this once per id and reuses the dialog it made on
		// later calls.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		default:
			return null;
		}
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help URL is rewritten by DetailsScreen.replaceLanguageAndRegion and parsed once,
		// before the buttons are built, so the click handler reuses the same Uri.
		final Uri helpUri = Uri.parse(DetailsScreen.replaceLanguageAndRegion(getString(R.string.help_url)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
					}
				});
		return builder.create();
	}

	/**
	 * Passes billing callbacks on to this screen: an unsupported report shows the dialog, a
	 * completed purchase starts the download, and the two response callbacks only log.
	 */
	private class BuyPurchaseObserver extends PurchaseObserver {
		public BuyPurchaseObserver(Handler handler) {
			super(AudioDescriptionAndBuyActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
				int quantity, long purchaseTime, String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + productId + " " + purchaseState);
			// Only a completed purchase of this screen's item is downloaded.
			if (purchaseState == Consts.PurchaseState.PURCHASED && itemId.equalsIgnoreCase(productId)) {
				downloadItem();
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			Log.d(TAG, "RestoreTransactions: " + responseCode);
		}
	}

}
