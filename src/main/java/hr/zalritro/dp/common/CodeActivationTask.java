/*
 * Runs code activation as repeated steps chosen by the inherited state. A negative state cycles a
 * code input dialog. Zero shows a checking message once a code was entered, then reports success.
 */
package hr.zalritro.dp.common;

import android.content.Context;

final class CodeActivationTask extends BaseTask
{
	private DialogState codeDialogState = new DialogState();
	private DialogState messageDialogState = new DialogState();
	String activationCode = "";
	
	public CodeActivationTask(Context context)
	{
		super(context);
	}

	@Override
	public final TaskResult execute()
	{
		final TaskResult result;

		if (state < 0)
		{
			DialogStatus status;

			if (state >= 0)
			{
				status = DialogStatus.OK;
			}
			else if (state < -3)
			{
				// States below -3 fail without showing any dialog.
				status = DialogStatus.FAILED;
			}
			else
			{
				status = codeDialogState.getStatus();
				switch (status)
				{
					case NO_DIALOG:
					{
						codeDialogState.requestDialog(new CodeInputDialog(this));
						status = DialogStatus.IN_PROGRESS;
						break;
					}
					case IN_PROGRESS:
					{
						break;
					}
					default:
					{
						// Confirm or cancel resets the dialog for the next step, while the local
						// status still decides this one: cancel gives FAIL and confirm gives
						// NO_RESULT.
						codeDialogState.setStatus(DialogStatus.NO_DIALOG);
						break;
					}
				}
			}

			if (status == DialogStatus.IN_PROGRESS)
			{
				result = TaskResult.NO_RESULT;
			}
			else
			if (status == DialogStatus.FAILED)
			{
				result = TaskResult.FAIL;
			}
			else
			{
				result = TaskResult.NO_RESULT;
			}
		}
		else
		if (state == 0)
		{
			if (activationCode.length() > 0)
			{
				DialogStatus status = messageDialogState.getStatus();

				if (status == DialogStatus.NO_DIALOG)
				{
					messageDialogState.requestDialog(new MessageDialog(this));
					status = DialogStatus.IN_PROGRESS;
				}
				// This step stays NO_RESULT until the message's OK button sets the status to OK.
				if (status != DialogStatus.OK)
				{
					return TaskResult.NO_RESULT;
				}
				activationCode = "";
			}
			result = TaskResult.SUCCESS;
		}
		else
		{
			result = TaskResult.NO_RESULT;
		}
		return result;
	}
}
