/*
 * Builds and shows the activation code dialog when DialogRunnable calls show on the UI thread. A
 * cancel listener, a confirm button and a length watcher all share the given DialogState.
 */
package hr.zalritro.dp.common;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

final class CodeInputDialog implements DialogCallback
{
	final CodeActivationTask	owner;
	
	CodeInputDialog(CodeActivationTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void show(DialogState dialogState)
	{
        final Button confirmButton;
        final AlertDialog infoDialog;
        final LinearLayout dialogLayout;
        final EditText input;

        infoDialog = new AlertDialog.Builder(DpApp.getInstance()).create();
        infoDialog.setOnCancelListener (new DialogCancelListener(this, dialogState));
        // A non-empty activationCode means an earlier entry was confirmed, so the dialog reopens
        // with the wrong-input message instead of the description.
        if (owner.activationCode.length() == 0)
        {
            infoDialog.setMessage(owner.context.getString(R.string.activation_code_description));
        }
        else
        {
            infoDialog.setMessage(owner.context.getString(R.string.activation_code_wrong_input));
        }
        infoDialog.setTitle(R.string.activation_code_title);
        dialogLayout = new LinearLayout(DpApp.getInstance());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(10, 10, 10, 10);
        input = new EditText(DpApp.getInstance());
        dialogLayout.addView(input);
        input.setText(owner.activationCode);
        // Selecting the whole earlier entry lets new typing replace it.
        input.setSelection(0, owner.activationCode.length());
		confirmButton = new Button(DpApp.getInstance());
		confirmButton.setText(android.R.string.ok);
		dialogLayout.addView(confirmButton);
        confirmButton.setOnClickListener (new CodeConfirmListener(this, dialogState, input, infoDialog));
        // The button starts disabled. The watcher is added after setText, so even a 12-character
        // earlier entry keeps OK disabled until the text is edited.
        confirmButton.setEnabled(false);
        infoDialog.setView(dialogLayout);
        input.addTextChangedListener(new CodeLengthWatcher(this, confirmButton));
        infoDialog.setCancelable(true);
        infoDialog.show();
	}
}
