/*
 * Copies the edit field's full text into the callback's _text after each change, so the callback
 * holds the current input; the before-change and on-change hooks do nothing.
 */
package hr.zalritro.dp.common;

import android.text.Editable;
import android.text.TextWatcher;

/** Implements text watcher to catch text input changes. */
final class EditTextWatcher implements TextWatcher {

    /** Main instance. */
    final TextInputCallback callback;

    EditTextWatcher(TextInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.callback._text = s.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
