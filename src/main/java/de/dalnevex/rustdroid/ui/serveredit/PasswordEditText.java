/*
 * Text field that masks its input with a password transformation while keeping the default
 * typeface. Every constructor calls applyStyle, so fields inflated from XML and fields created in
 * code look the same.
 */
package de.dalnevex.rustdroid.ui.serveredit;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText
{
	public PasswordEditText(Context context)
	{
		super(context);
		applyStyle();
	}

	public PasswordEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyStyle();
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyStyle();
	}

	private void applyStyle()
	{
		this.setTypeface(Typeface.DEFAULT);
		this.setTransformationMethod(new PasswordTransformationMethod());
	}
}
