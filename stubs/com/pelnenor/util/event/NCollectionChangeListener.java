// Stand-in for the SDK interface com.pelnenor.util.event.NCollectionChangeListener (not in the first commit): told when a collection changes.
package com.pelnenor.util.event;

import java.util.EventListener;

public interface NCollectionChangeListener extends EventListener {
	void collectionChanged(NCollectionChangeEvent event);
}
