// Stand-in for the SDK class com.pelnenor.util.event.NCollectionChangeEvent (not in the first commit): what changed
// in a collection: the action, the new items at newIndex and the old items at oldIndex.
package com.pelnenor.util.event;

import com.pelnenor.util.NCollectionChangedAction;

import java.util.EventObject;
import java.util.List;

public class NCollectionChangeEvent extends EventObject {
	private final NCollectionChangedAction action;
	private final int newIndex;
	private final List<?> newItems;
	private final int oldIndex;
	private final List<?> oldItems;

	public NCollectionChangeEvent(Object source, NCollectionChangedAction action, int newIndex, List<?> newItems, int oldIndex,
			List<?> oldItems) {
		super(source);
		this.action = action;
		this.newIndex = newIndex;
		this.newItems = newItems;
		this.oldIndex = oldIndex;
		this.oldItems = oldItems;
	}

	public NCollectionChangedAction getAction() {
		return action;
	}

	public int getNewIndex() {
		return newIndex;
	}

	public List<?> getNewItems() {
		return newItems;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public List<?> getOldItems() {
		return oldItems;
	}
}
