package hr.zalritro.dp.common;

import android.content.DialogInterface;
import android.net.Uri;

final class OpenUriClickListener implements DialogInterface.OnClickListener {

    /** Activity that opens the location. */
    final SharedLocationActivity activity;

    /** Location to open. */
    private final Uri uri;

    /**
     * Creates a handler for dialog click events.
     * 
     * @param instance owning activity (not a {@code null} reference)
     * @param uri location to open
     */
    OpenUriClickListener(SharedLocationActivity instance, Uri uri) {
        this.activity = instance;
        this.uri = uri;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.openInApp(uri);
        this.activity.finish();
    }
}
