/*
 * Calls finish on the given DpApp when a dialog button is clicked, whichever button it is.
 */
package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener
{
	final DpApp app;

	ExitOnClickListener(DpApp app)
	{
		this.app = app;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    app.finish();
	}
}
