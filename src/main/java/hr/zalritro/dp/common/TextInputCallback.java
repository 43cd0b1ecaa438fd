/*
 * Holds the text, placeholder and return-key setting for a single-line text field. The field is
 * shown over the main activity at pixel bounds supplied by the caller. addToMainView must run
 * first, because it creates the hidden EditText and adds it inside an overlay. show then copies
 * the stored state into the editor, places and sizes it, and opens the soft keyboard. hide and
 * setDone(true) close the keyboard and hide the editor again.
 */
package hr.zalritro.dp.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class TextInputCallback
{
	/**
	 * _returnKey holds one of the return_key_* values below, and _done becomes true once
	 * setDone(true) is called; show resets it.
	 */
	int _returnKey = 0;
	String _text = "";
	boolean _done = false;
	private String _placeHolder = "";
	EditText mInputEditor;
	private TextWatcher _watcher = new EditTextWatcher (this);

	static final int return_key_default = 0;
	static final int return_key_done	= 1;
	static final int return_key_next	= 2;
	static final int return_key_search	= 3;
	
	/**
	 * Maps return_key_* values to EditorInfo IME actions; 0 and any unknown value map to
	 * IME_ACTION_UNSPECIFIED.
	 */
	static int cvtReturnType(final int returnType)
	{
		// see android.view.inputmethod.EditorInfo
		int r;
		switch (returnType)
		{
		case return_key_done: r = EditorInfo.IME_ACTION_DONE; break;
		case return_key_next: r = EditorInfo.IME_ACTION_NEXT; break;
		case return_key_search: r = EditorInfo.IME_ACTION_SEARCH; break;
		default:
			r = EditorInfo.IME_ACTION_UNSPECIFIED;
		}
		return r;
	}
	
	private void createControl (Context context)
	{
		mInputEditor = new EditText (context);
		mInputEditor.setFocusableInTouchMode(true);
		mInputEditor.setSingleLine();
		mInputEditor.setBackgroundColor (Color.TRANSPARENT);
		mInputEditor.setTextColor (Color.BLACK);
		mInputEditor.setHintTextColor (Color.LTGRAY);
		mInputEditor.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// The editor starts hidden (GONE), so show can tell a first display from a repositioning.
		mInputEditor.setVisibility(View.GONE);
		mInputEditor.setPadding (0,0,0,2);

		Typeface tf=Typeface.create("Arial", Typeface.NORMAL);
	    if (tf!=null)
	    	mInputEditor.setTypeface(tf, Typeface.NORMAL);

		/* Add the text watcher */
		mInputEditor.addTextChangedListener(_watcher);
		mInputEditor.setText(_text);
		// Places the cursor after the last character.
		mInputEditor.setSelection(_text.length());
	}
	
	public void addToMainView(Activity main)
	{
		createControl (main);

		/* Add the editor control */
        final InputOverlayLayout overlay = new InputOverlayLayout (this, main);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        overlay.addView(mInputEditor, lp);

        /* Finally, add the layout to the main activity */
        main.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public String getPlaceholder ()
	{ return _placeHolder;	}

	public int getReturnKey ()
	{ return _returnKey; }

	public String getText ()
	{ return _text; }

	public void hide ()
	{
		DpApp app = DpApp.getInstance();
		if (app!=null) {
			InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
			mInputEditor.setVisibility(View.GONE);
		}
	}

	public boolean isDone()
	{
		return _done;
	}

	/**
	 * mInputEditor is null until addToMainView has run, and this method, hide, setText and show
	 * all dereference it.
	 */
	public boolean isVisible ()
	{ return (mInputEditor.getVisibility () == View.VISIBLE); }

	public void setDone(boolean done)
	{
		_done = done;
		if (done) hide ();
	}

	public void setPlaceholder (String text)
	{
		_placeHolder = text;

		/* Update the editor if the app is running */
		if (DpApp.getInstance()!=null)
			mInputEditor.setHint(_placeHolder);
	}

	public void setReturnKey (int returnKey)
	{ _returnKey = returnKey; }

	public void setText (String text)
	{
		_text = text;

		/* If the editor is shown - reflect the changes */
		if (mInputEditor.isShown()) {
			mInputEditor.setText(_text);
			mInputEditor.setSelection(_text.length());
		}
	}

	public void show (int x1, int y1, int x2, int y2)
	{
		// show the editor and the soft keyboard
		DpApp app = DpApp.getInstance();
		if (app!=null) {
			InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
			int nTempPosition;

			// make sure that left and right are in order
			if (x1 > x2) {
				nTempPosition = x1;
				x1 = x2;
				x2 = nTempPosition;
			}

			_done = false;

			/* Set the properties of the editor */
			if (_text.equals (mInputEditor.getText().toString()) == false) {
				mInputEditor.setText(_text);
				mInputEditor.setSelection(_text.length());
			}

			if (_placeHolder.equals(mInputEditor.getHint()) == false) {
				mInputEditor.setHint(_placeHolder);
			}

			// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen editing view,
			// so the overlay field itself stays in use.
			mInputEditor.setImeOptions(cvtReturnType(_returnKey) | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			mInputEditor.setWidth(x2 - x1);

			if (mInputEditor.getHeight() != y2 - y1) {
				mInputEditor.setHeight(y2 - y1);
				// Font size is 14.5/20 of the field height in pixels; a 40 px field gets 29 px
				// text. It is recomputed only when the height changes.
				mInputEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((y2 - y1) * 14.5f) / 20.0f);
			}

			// The editor-action listener is attached only when the editor goes from hidden to
			// visible.
			if (mInputEditor.getVisibility() == View.GONE) {
				mInputEditor.setOnEditorActionListener(new EditorActionListener (this, imm));
				mInputEditor.setVisibility(View.VISIBLE);
			}

			/* Update the layout */
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInputEditor.getLayoutParams();
			lp.leftMargin = x1;
			lp.topMargin = y1;
			lp.height = y2 - y1;
			lp.width = x2 - x1;
			mInputEditor.setLayoutParams(lp);

			mInputEditor.requestFocus();
			imm.showSoftInput (mInputEditor, InputMethodManager.SHOW_FORCED);
		}
	}
}
