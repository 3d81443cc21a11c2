/*
 * Keeps navigator listeners in registration order and relays each step to all of them. Adding the
 * same listener twice makes it receive each step twice; removeListener drops one entry.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.util.ArrayList;
import java.util.List;

public class NavigatorListeners
{
    private final List<NavigatorListener> list = new ArrayList<NavigatorListener>();


    public void add(NavigatorListener listener)
    {
        list.add(listener);
    }
    

    public void removeListener(NavigatorListener listener)
    {
        list.remove(listener);
    }


    public void fireStep(int pageNumber)
    {
        for (int i = 0; i < list.size(); i++)
        {
            NavigatorListener l = list.get(i);
            l.step(pageNumber);
        }
    }
}
