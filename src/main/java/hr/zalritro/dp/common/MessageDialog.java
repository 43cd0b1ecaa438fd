/*
 * Shows the activation code checking message with an OK button. The button's listener marks the
 * dialog state OK, which lets the activation task finish with success.
 */
package hr.zalritro.dp.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class MessageDialog implements DialogCallback
{
	final CodeActivationTask owner;
	
	MessageDialog(CodeActivationTask owner)
	{
		this.owner = owner;		
	}
	
	@Override
	public final void show(DialogState dialogState)
	{
        final AlertDialog errorDialog;

        // The dialog is built from DpApp.getInstance(), while the task's context only supplies the
        // strings.
        errorDialog = new AlertDialog.Builder(DpApp.getInstance()).create();
        errorDialog.setMessage(owner.context.getString(R.string.activation_code_checking));
        errorDialog.setTitle(R.string.activation_code_title);
        String okText = owner.context.getString(android.R.string.ok);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, okText,
                        new MessageOkListener(this, dialogState));
        errorDialog.setCancelable(true);
        errorDialog.show();
	}
}
