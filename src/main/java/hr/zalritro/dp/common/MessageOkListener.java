/*
 * Sets the shared dialog state to OK when the message dialog's positive button is pressed, which
 * lets the activation task clear the code and succeed.
 */
package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class MessageOkListener implements DialogInterface.OnClickListener
{
	final MessageDialog owner;
	private final DialogState dialogState;

	MessageOkListener(MessageDialog owner, DialogState dialogState)
	{
		this.owner = owner;
		this.dialogState = dialogState;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialogState.setStatus (DialogStatus.OK);
	}
}
