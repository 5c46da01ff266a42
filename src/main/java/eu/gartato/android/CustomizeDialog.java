/*
 * Builds a dialog with no window title from the customize_dialog layout and exposes its title,
 * message and three buttons as public fields for the caller to fill in. When the dialog starts,
 * each button whose text is still empty is hidden, so the texts must be set before the dialog is
 * shown.
 */
package eu.gartato.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to three buttons. The caller sets the texts and the
 * buttons' listeners; a button left without a text is not shown.
 */
public class CustomizeDialog extends Dialog {
	public TextView txtTitle, txtMessage;
	public Button btn1, btn2, btn3;

	public CustomizeDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customize_dialog);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hideWithoutText(btn1);
		hideWithoutText(btn2);
		hideWithoutText(btn3);
	}

	/**
	 * GONE rather than INVISIBLE frees the button's space for the others; this class never makes a
	 * hidden button visible again.
	 */
	private void hideWithoutText(Button button) {
		if (button.getText().length() == 0)
			button.setVisibility(View.GONE);
	}
}
