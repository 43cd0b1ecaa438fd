package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final CodeInputDialog outer;
	private final DialogState dialogState;
	
	DialogCancelListener(CodeInputDialog outer, DialogState dialogState)
	{
		this.outer = outer;
		this.dialogState = dialogState;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancelling counts as failure; CodeActivationTask then returns FAIL.
		dialogState.setStatus (DialogStatus.FAILED);
	}
}
