/*
 * Tracks one dialog's status with synchronized access, since the polling task reads it and the
 * dialog listeners write it.
 */
package hr.zalritro.dp.common;

public final class DialogState
{
	private DialogStatus status = DialogStatus.NO_DIALOG;
	
	public final synchronized DialogStatus getStatus ()
	{
		return status;
	}
	
	public final synchronized void setStatus (DialogStatus status)
	{
		this.status = status;
	}
	
	public final void requestDialog(DialogCallback callback)
	{
		// Only a NO_DIALOG state posts the dialog; later calls do nothing until the status is
		// reset.
		if (getStatus() == DialogStatus.NO_DIALOG)
		{
			DpApp.getInstance().runOnUiThread (new DialogRunnable(this, callback));			
			setStatus (DialogStatus.IN_PROGRESS);
		}
	}
}
