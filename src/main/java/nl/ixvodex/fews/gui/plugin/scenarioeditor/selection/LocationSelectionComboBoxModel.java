/*
 * Combo box model that lists Location.NONE followed by a given set of locations and tells its
 * listeners when the selected item changes.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;

public final class LocationSelectionComboBoxModel implements ComboBoxModel {
    private final Locations locations;
    private transient Object selectedItem;
    private transient ListDataListener[] listDataListeners = new ListDataListener[0];

    /**
     * Starts on the first entry of selectedLocations that is also offered here, or on
     * Location.NONE if there is none; the given listener is registered right away.
     */
    LocationSelectionComboBoxModel(
        final Locations locations,
        final ListDataListener listener,
        final Locations selectedLocations)
    {
        this.locations = locations;
        this.selectedItem = Location.NONE;
        int size = selectedLocations.size();
        for (int i = 0; i < size; i++) {
            Location location = selectedLocations.get(i);
            if (locations.contains(location)) {
                this.selectedItem = location;
                break;
            }
        }
        addListDataListener(listener);
    }

    /**
     * Adds one entry for Location.NONE at index 0. For example, three locations give a size of 4,
     * and index 2 maps to locations.get(1).
     */
    public int getSize() {
        return locations.size() + 1;
    }

    public Object getElementAt(final int index) {
        if (index == 0) return Location.NONE;
        return locations.get(index - 1);
    }

    /**
     * The listener array is replaced rather than edited, so a running notification loop keeps the
     * array it started with. Add allows duplicates, and remove drops only one match.
     */
    public void addListDataListener(ListDataListener listener) {
        List<ListDataListener> listeners = new ArrayList<ListDataListener>(Arrays.asList(listDataListeners));
        listeners.add(listener);
        listDataListeners = listeners.toArray(new ListDataListener[listeners.size()]);
    }

    public void removeListDataListener(ListDataListener listener) {
        List<ListDataListener> listeners = new ArrayList<ListDataListener>(Arrays.asList(listDataListeners));
        listeners.remove(listener);
        listDataListeners = listeners.toArray(new ListDataListener[listeners.size()]);
    }

    /**
     * When the item differs by equals, or goes from null to non-null, it is stored and one shared
     * contentsChanged event with indexes -1 goes to every listener, last registered first. Nothing
     * happens when the item equals the current one or both are null.
     */
    public void setSelectedItem(final Object anItem) {
        Object oldSelItem = selectedItem;
        if ((oldSelItem !=null && !oldSelItem.equals(anItem)) ||
            (oldSelItem == null && anItem != null))
        {
            selectedItem = anItem;
            ListDataEvent e = null;
            for (int i = listDataListeners.length - 1; i >= 0; i -= 1) {
                if(e==null)e = new ListDataEvent(this, 0, -1, -1);
                listDataListeners[i].contentsChanged(e);
            }
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }
}
