/*
 * Handles the OK button of the code input dialog. It marks the dialog state OK, stores the typed
 * text on the activation task, hands the text on encoded, and closes the dialog.
 */
package hr.zalritro.dp.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import hr.zalritro.dp.error.Base64Codec;

final class CodeConfirmListener implements View.OnClickListener
{
	final CodeInputDialog owner;
	private final DialogState dialogState;
	private final EditText codeField;
	private final AlertDialog dialog;
	
	CodeConfirmListener(CodeInputDialog owner, DialogState dialogState, EditText codeField, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialogState = dialogState;
		this.codeField = codeField;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		dialogState.setStatus (DialogStatus.OK);
		owner.owner.activationCode = codeField.getText().toString();
		// The code is upper-cased and turned into bytes with the default charset before
		// Base64Codec encodes it.
		String data = Base64Codec.encode(owner.owner.activationCode.toUpperCase().getBytes());
		Natives.setActivationCode (data, "ActivateWithCode"); 
		dialog.dismiss();
	}
}
