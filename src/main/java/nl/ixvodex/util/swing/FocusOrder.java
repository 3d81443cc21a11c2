/*
 * Focus traversal policy that cycles through a fixed list of components copied at construction,
 * skipping components that are not focusable. Next and previous wrap around both ends. First,
 * default and last pick the first or last focusable entry. The container argument is ignored
 * throughout.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusOrder extends FocusTraversalPolicy {

	private Component[] order;

	public FocusOrder(Component[] components) {
		// The clone copies the array, so later changes to the caller's array don't alter the
		// order. The components themselves are shared.
		order = components.clone();
	}

	public Component getComponentAfter(Container con, Component component) {
		// A component that is not in the list is treated as if it sat at index 0.
		int currentIndex = 0;
		Component result = component;

		for (int i = 0; i < order.length; i++) {
			if (order[i] == component) {
				currentIndex = i;
				// Setting i past the end stops the loop at the first match.
				i = order.length;
			}
		}

		// Makes at most one full lap. With three entries and currentIndex 2, it visits 0, 1 and 2.
		// If none of them is focusable, the passed component is returned.
		for (int i = 0; i < order.length; i++) {
			if (currentIndex == order.length - 1) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}

			if (order[currentIndex].isFocusable() == true) {
				result = order[currentIndex];
				i = order.length;
			}
		}

		return result;
	}

	public Component getComponentBefore(Container con, Component component) {
		int currentIndex = 0;
		Component result = component;

		for (int i = 0; i < order.length; i++) {
			if (order[i] == component) {
				currentIndex = i;
				i = order.length;
			}
		}

		for (int i = 0; i < order.length; i++) {

			// Wraps from the first entry back to the last.
			if (currentIndex == 0) {
				currentIndex = order.length - 1;
			} else {
				currentIndex--;
			}

			if (order[currentIndex].isFocusable() == true) {
				result = order[currentIndex];

				i = order.length;
			}
		}

		return result;
	}

	public Component getDefaultComponent(Container con) {
		// Falls back to the first entry when nothing is focusable. An empty list makes this index
		// throw.
		Component result = order[0];

		for (int i = 0; i < order.length; i++) {
			if (order[i].isFocusable() == true) {
				result = order[i];
				i = order.length;
			}
		}

		return result;
	}

	public Component getFirstComponent(Container con) {
		Component result = order[0];

		for (int i = 0; i < order.length; i++) {
			if (order[i].isFocusable() == true) {
				result = order[i];
				i = order.length;
			}
		}

		return result;
	}

	public Component getLastComponent(Container con) {
		// Scans backwards, so the result is the last focusable entry, or the last entry if none is
		// focusable.
		Component result = order[order.length - 1];

		for (int i = order.length - 1; i >= 0; i--) {
			if (order[i].isFocusable() == true) {
				result = order[i];
				i = -1;
			}
		}

		return result;
	}
}
