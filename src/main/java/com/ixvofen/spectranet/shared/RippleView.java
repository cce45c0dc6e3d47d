/*
 * A plain TextView subclass with no behaviour of its own; each constructor passes straight to the
 * matching TextView one, so layouts can inflate it with or without a style.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text used as a button in the layouts.
 */
public class RippleView extends TextView
{
	public RippleView(Context context)
	{
		super(context);
	}

	public RippleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
