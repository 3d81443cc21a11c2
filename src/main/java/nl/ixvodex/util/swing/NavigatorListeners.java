/*
 * Ordered list of NavigatorListener callbacks. fireStep calls each listener in the order it was
 * added, and a listener added twice is called twice. Removal drops the first matching entry.
 */
package nl.ixvodex.util.swing;

import java.util.ArrayList;
import java.util.List;

public class NavigatorListeners {

    private List<NavigatorListener> list = new ArrayList<NavigatorListener>();

    public void add(final NavigatorListener listener)
    {
        list.add(listener);
    }

    public void removeListener(final NavigatorListener listener) {
        list.remove(listener);
    }

    public void fireStep(final int step)
    {
        for (int i = 0; i < list.size(); i++)
            list.get(i).step(step);
    }

}
