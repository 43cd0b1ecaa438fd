package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {

    /** Activity to finish. */
    final SharedLocationActivity activity;

    /**
     * Creates a handler for dialog click events.
     * 
     * @param instance owning activity (not a {@code null} reference)
     */
    FinishClickListener(SharedLocationActivity instance) {
        this.activity = instance;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
