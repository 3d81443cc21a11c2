/*
 * Keeps listeners in an array where removed entries become null holes that later additions refill.
 * Events go to every non-null entry through an EventDispatcher. The dispatcher and a fixed event
 * can be set in advance. fireEvent(event) and fireStaticEvent use the stored dispatcher, while the
 * two-argument fireEvent takes a dispatcher for each call.
 */
package nl.ixvodex.util.swing;

import java.util.EventListener;
import java.util.EventObject;

import nl.ixvodex.util.ObjectArrayUtils;

@SuppressWarnings("UnusedDeclaration")
public class EventListeners {
	/**
	 * Shared zero-length start array, so a new list allocates nothing until its first add.
	 */
	private static final EventListener[] EMPTY_ARRAY = new EventListener[0];
	private EventListener[] array = EMPTY_ARRAY;
	private int size = 0;

	private EventDispatcher eventDispatcher = null;
	private EventObject staticEvent = null;

	public interface EventDispatcher {
		void dispatch(EventListener listener, EventObject event);
	}

	public EventListeners() {
	}

	public EventListeners(EventDispatcher eventDispatcher, EventObject staticEvent) {
		this.eventDispatcher = eventDispatcher;
		this.staticEvent = staticEvent;
	}

	public void setEventDispatcher(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public void setStaticEvent(EventObject staticEvent) {
		this.staticEvent = staticEvent;
	}

	public int size() {
		return size;
	}

	public synchronized void add(EventListener listener) {
		// Reuses a null hole if indexOf finds one. Otherwise the array grows by exactly one slot.
		int index = ObjectArrayUtils.indexOf(array, null);
		if (index == -1) {
			index = array.length;
			array = ObjectArrayUtils.resize(array, array.length + 1);
		}

		// Duplicates are not checked, so the same listener can be stored and notified twice.
		array[index] = listener;
		size++;
	}

	public synchronized void remove(EventListener listener) {
		// The slot found becomes a null hole and the array never shrinks, so size counts live
		// entries, not the array length.
		int index = ObjectArrayUtils.indexOf(array, listener);
		if (index == -1)
			return;
		array[index] = null;
		size--;
	}

	public void fireEvent(EventDispatcher eventDispatcher, EventObject event) {
		// Null holes are skipped. Listeners are called in array order, which after refills can
		// differ from the order they were added.
		for (int i = 0; i < array.length; i++) {
			EventListener eventListener = array[i];
			if (eventListener != null)
				eventDispatcher.dispatch(eventListener, event);
		}
	}

	public void fireEvent(EventObject event) {
		for (int i = 0; i < array.length; i++) {
			EventListener eventListener = array[i];
			if (eventListener != null)
				eventDispatcher.dispatch(eventListener, event);
		}
	}

	public void fireStaticEvent() {
		for (int i = 0; i < array.length; i++) {
			EventListener eventListener = array[i];
			if (eventListener != null)
				eventDispatcher.dispatch(eventListener, staticEvent);
		}
	}

}
