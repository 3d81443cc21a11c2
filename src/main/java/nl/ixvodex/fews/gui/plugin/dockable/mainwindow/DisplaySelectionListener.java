/*
 * Callback for changes of the selected display or tool, both passed as DisplaySelectionEvent;
 * clasz holds Clasz.get for this interface.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import nl.ixvodex.util.Clasz;

public interface DisplaySelectionListener {

    Clasz<DisplaySelectionListener> clasz = Clasz.get(DisplaySelectionListener.class);

    void displaySelectionChanged(DisplaySelectionEvent event);

    void toolSelectionChanged(DisplaySelectionEvent event);
}
