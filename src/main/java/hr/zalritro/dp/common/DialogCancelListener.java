/*
 * Marks the shared dialog state FAILED when the code input dialog is cancelled, which the
 * activation task turns into a FAIL result.
 */
package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final CodeInputDialog owner;
	private final DialogState dialogState;
	
	DialogCancelListener(CodeInputDialog owner, DialogState dialogState)
	{
		this.owner = owner;
		this.dialogState = dialogState;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		dialogState.setStatus (DialogStatus.FAILED);
	}
}
