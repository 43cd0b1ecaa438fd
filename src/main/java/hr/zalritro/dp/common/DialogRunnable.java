/*
 * Carries a callback and its state to the UI thread, where run shows the dialog.
 */
package hr.zalritro.dp.common;

final class DialogRunnable implements Runnable
{
	final DialogState state;
	private final DialogCallback	callback;

	DialogRunnable(DialogState state, DialogCallback callback)
	{
		this.state = state;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		callback.show(state);
	}
}
