// Stand-in for the SDK interface com.pelnenor.lang.event.NChangeListener (not in the first commit): told before and after an object changes.
package com.pelnenor.lang.event;

import java.util.EventListener;
import java.util.EventObject;

public interface NChangeListener extends EventListener {
	void changing(EventObject event);

	void changed(EventObject event);
}
