/*
 * Enables a button only while the watched text is exactly 12 characters long, re-checking after
 * every edit; the other two TextWatcher callbacks do nothing.
 */
package hr.zalritro.dp.common.inapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class CodeLengthWatcher implements TextWatcher {

    private final Button button;

    CodeLengthWatcher(InputDialog owner, Button button) {
        this.button = button;
    }

    // ------------------------------------------------------------------
    // TextWatcher implementation
    // ------------------------------------------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    // The button is only enabled once exactly 12 characters have been entered
    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, so going from 12 to 11 or 13 characters disables the button
        // again.
        button.setEnabled(s.length() == 12);
    }
}
