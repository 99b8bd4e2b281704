/*
 * Validates the field's text as an IPv4 address each time the field loses focus. A rejected value
 * gets the localized invalid-IP error shown on the field, and a valid value clears any earlier
 * error.
 */
package de.dalnevex.rustdroid.ui.serveredit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.utils.Utils;

public class IPAddressEditText extends EditText
{
	public IPAddressEditText(Context context)
	{
		super(context);
	}

	public IPAddressEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IPAddressEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The listener is set on attach, not in a constructor, so it replaces any focus listener
		// set on this view before it was attached.
		setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				EditText editText = IPAddressEditText.this;
				if (!hasFocus)
				{
					String text = editText.getText().toString();
					if (!Utils.IsValidIPv4(text))
					{
						String error = editText.getContext().getResources().getString(R.string.error_invalid_ip);
						editText.setError(error);
					} else
					{
						editText.setError(null);
					}
				}
			}
		});
	}

}
