/*
 * Inflates the customize_dialog_for_user_input layout into a dialog without a window title and
 * hands its message view, text field and two buttons to the caller through public fields. Unlike
 * CustomizeDialog, it hides no button when that button's text is empty.
 */
package eu.gartato.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog with a message, a text field for the user's own words and two buttons. The caller sets
 * the texts and the buttons' listeners and reads edtTxtMessageToBeAdded.
 */
public class CustomizeDialogForUserInput extends Dialog {
	public TextView txtMessage;
	public EditText edtTxtMessageToBeAdded;
	public Button btn1, btn2;

	public CustomizeDialogForUserInput(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customize_dialog_for_user_input);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		edtTxtMessageToBeAdded = (EditText) findViewById(R.id.edtTxtMessageToBeAdded);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
	}
}
