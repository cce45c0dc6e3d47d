// Stand-in for the SDK class com.pelnenor.event.ChangeEvent (not in the first commit): a state change of a source object.
package com.pelnenor.event;

import java.util.EventObject;

public class ChangeEvent extends EventObject {
	public ChangeEvent(Object source) {
		super(source);
	}
}
