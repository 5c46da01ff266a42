/*
 * Shows a web page at CommonHelper.moreAppsUrl inside a WebView, with JavaScript on and a fixed
 * user-agent string. A cancelable progress dialog stays up until the first page finish. On
 * destroy, the drawables of the container are released.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;

public class MoreAppsActivity extends Activity
{
	ProgressDialog progressBar;
	TextView titleText,titleBelowField;
	WebView webView;
	CommonHelper helperObj=new CommonHelper();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app_layout);

		// Cancelable, so back dismisses it even if the page never finishes.
		progressBar = ProgressDialog.show(this, null,getString(R.string.please_wait_msg), true, true);

		titleBelowField=(TextView)findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText(R.string.more_apps);
		webView = (WebView)findViewById(R.id.webViewMoreApp);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
		
		webView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// The default implementation returns false, so links load inside this WebView
				// instead of opening another app.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// onPageFinished can run more than once, and the user may already have cancelled,
				// so dismissal happens only while the dialog still shows.
				if(progressBar.isShowing())
				{
					progressBar.dismiss();
				}
			}
			
		});

		webView.loadUrl(CommonHelper.moreAppsUrl);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace,"***************More app Destroy****************");
		// Releases drawables held by the container views, then requests a garbage collection.
		helperObj.unbindDrawables(findViewById(R.id.moreAppContainer));
		System.gc();
	}

}
