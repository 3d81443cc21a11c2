/*
 * Receives display add and remove notifications; displayRemoved returns a boolean result to
 * whoever raised the event.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import nl.ixvodex.util.Clasz;

public interface DisplaysChangeListener {

    Clasz<DisplaysChangeListener> clasz = Clasz.get(DisplaysChangeListener.class);

    void displayAdded(DisplaysChangeEvent displayChangeEvent );
    boolean displayRemoved(DisplaysChangeEvent displayChangeEvent);
}
