/*
 * Enables the confirm button only while the input holds exactly 12 characters; the other two
 * callbacks do nothing.
 */
package hr.zalritro.dp.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class CodeLengthWatcher implements TextWatcher
{
	final CodeInputDialog owner;
	private final Button okButton;
	
	CodeLengthWatcher(CodeInputDialog owner, Button okButton)
	{
		this.owner = owner;
		this.okButton = okButton;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		// Length is checked after every edit, so 11 or 13 characters disable the button again.
		if (s.length() == 12)
		{
			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
	}
}
