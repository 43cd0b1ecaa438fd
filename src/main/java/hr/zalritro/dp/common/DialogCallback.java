/*
 * Lets DialogState show any dialog, passing in the state that the dialog must update.
 */
package hr.zalritro.dp.common;

public interface DialogCallback
{
	public void show(DialogState state);
}
