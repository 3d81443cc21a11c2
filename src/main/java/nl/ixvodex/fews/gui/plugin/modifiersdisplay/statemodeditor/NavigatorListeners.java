/*
 * Keeps navigator listeners in the order they were added and passes each step number to them one
 * by one. Duplicates are kept, so a listener added twice is told twice, and a removal drops only
 * its first occurrence.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.util.ArrayList;
import java.util.List;

/** List of {@link NavigatorListener} objects */
public class NavigatorListeners {

    private List<NavigatorListener> list = new ArrayList<NavigatorListener>();

    public void add(NavigatorListener listener) {
        list.add(listener);
    }

    public void removeListener(NavigatorListener listener) {
        list.remove(listener);
    }

    public void fireStep(int step) {
        for (int i = 0; i < list.size(); i++) {
            NavigatorListener navigatorListener = list.get(i);
            navigatorListener.step(step);
        }
    }
}
