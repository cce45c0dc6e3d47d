// Stand-in for the SDK interface com.pelnenor.event.ChangeListener (not in the first commit): told when an object's state changes.
package com.pelnenor.event;

import java.util.EventListener;

public interface ChangeListener extends EventListener {
	void stateChanged(ChangeEvent event);
}
