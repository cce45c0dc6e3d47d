package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * Drop-down text field created in code by the customer form.
 */
public class AutoTextView extends AutoCompleteTextView
{
	public AutoTextView(Context context)
	{
		super(context);
	}
}
