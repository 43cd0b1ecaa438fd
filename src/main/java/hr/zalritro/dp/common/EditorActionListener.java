package hr.zalritro.dp.common;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

    /** Main instance. */
    final TextInputCallback callback;

    /** Input method manager. */
    private final InputMethodManager inputMethodManager;

    /**
     * Constructs an editor action listener.
     * 
     * @param callback main instance (not a {@code null} reference)
     * @param methodManager input method manager from the activity that owns this listener
     */
    EditorActionListener(TextInputCallback callback, InputMethodManager methodManager) {
        this.callback = callback;
        this.inputMethodManager = methodManager;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.inputMethodManager.hideSoftInputFromWindow(this.callback.mInputEditor.getWindowToken(), 0);
        this.callback._done = ((actionId == EditorInfo.IME_NULL) || (actionId == TextInputCallback.cvtReturnType(this.callback._returnKey)));
        this.callback.mInputEditor.setVisibility(View.GONE);
        return true;
    }
}
