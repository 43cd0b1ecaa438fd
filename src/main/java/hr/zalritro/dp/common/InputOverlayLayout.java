/*
 * A RelativeLayout that shows or hides the soft keyboard for the callback's input editor when the
 * window gains or loses focus.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

final class InputOverlayLayout extends RelativeLayout {

    /** Main instance. */
    final TextInputCallback callback;

    public InputOverlayLayout(TextInputCallback instance, Context context) {
        super(context);
        this.callback = instance;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Nothing happens while the editor is hidden, so focus changes outside text entry leave
        // the keyboard alone.
        if (this.callback.mInputEditor.isShown()) {
            DpApp app = DpApp.getInstance();
            // The input method service is taken from the application singleton; when that
            // singleton is absent, no keyboard change is made.
            if (app != null) {
                InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(this.callback.mInputEditor, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(this.callback.mInputEditor.getWindowToken(), 0);
                }
            }
        }
    }
}
