/*
 * Holds the time currently selected in a grid display and notifies registered listeners, in
 * registration order, when it changes. Setting the same time again notifies no one. The starting
 * value Long.MIN_VALUE stands for no selection, so the first real time always fires. NONE is the
 * shared "no selection" instance, and isNone is true only for that object.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.None;

public class GridDisplayTimeSelection implements None {

    public static final GridDisplayTimeSelection NONE = new GridDisplayTimeSelection();

    private final List<GridDisplayTimeSelectionListener> listenerList = new ArrayList<>();

    private long selectionTime = Long.MIN_VALUE;

    public void addGridDisplayTimeSelectionListener(GridDisplayTimeSelectionListener listener) {
        listenerList.add(listener);
    }

    public void removeGridDisplayTimeSelectionListener(GridDisplayTimeSelectionListener listener) {
        listenerList.remove(listener);
    }

    /**
     * @param time in epoch ms
     */
    public void setTime(long time) {
        // Listeners are called on the caller's thread before setTime returns.
        if (selectionTime != time) {
            selectionTime = time;

            for (GridDisplayTimeSelectionListener listener : listenerList) {
                listener.selectionTimeChanged(time);
            }
        }
    }

    /**
     * @return time in epoch ms
     */
    public long getTime() {
        return selectionTime;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
