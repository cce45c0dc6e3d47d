/*
 * Maps native error code -31 to an NSocketException carrying the first cause. Every other code
 * returns null.
 */
package com.pelnenor.net;

import com.pelnenor.lang.ErrorCreator;

import java.util.Collection;

public class NetErrorCreator extends ErrorCreator
{
	
	@Override
	protected Throwable create(int code, String message, String method, int error, String jStackString, Collection<? extends Throwable> causes)
	{
		// A null or empty collection gives no cause.
		Throwable cause = causes != null && causes.size() != 0 ? causes.iterator().next() : null;
		switch (code)
		{
		case -31:
			return new NSocketException(code, message, jStackString, cause);
		default:
			return null;
		}
	}
	
}
