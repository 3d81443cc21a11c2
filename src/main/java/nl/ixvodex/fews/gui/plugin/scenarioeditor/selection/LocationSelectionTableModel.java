/*
 * Table model with one column and one row per location, whose cell values are JCheckBox objects
 * created once in the constructor. Check state lives in those boxes, so reading or setting the
 * selection goes through them and fires no table events.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;

/**
 * Swing table model for location selections.
 *  
 */
public final class LocationSelectionTableModel extends AbstractTableModel {
    private final String category;
    private final Locations locations;
    /**
     * Index i matches locations.get(i) for the model's lifetime.
     */
    private final JCheckBox[] checkBoxes;

    LocationSelectionTableModel(
        final String category,
        final Locations locations,
        final ItemListener listener,
        final Locations selectedLocations)
    {
        this.category = category;
        this.locations = locations;
        final int size = locations.size();
        this.checkBoxes = new JCheckBox[size];
        // Each box starts checked when its location is in selectedLocations, and it carries the
        // location's name, its tooltip and the given ItemListener.
        for (int i = 0; i < size; i++) {
            Location location = this.locations.get(i);
            checkBoxes[i] = new JCheckBox(
                location.getName(),
                null,
                selectedLocations.contains(location));
            checkBoxes[i].addItemListener(listener);
            checkBoxes[i].setToolTipText(location.getToolTipText());
        }
    }

    public int getRowCount() {
        return locations.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public Class<?> getColumnClass(final int colIndex) {
        return JCheckBox.class;
    }

    public String getColumnName(final int colIndex) {
        return category;
    }

    /**
     * The column index is ignored since there is only one column.
     */
    public Object getValueAt(final int rowIndex, final int colIndex) {
        return checkBoxes[rowIndex];
    }

    /**
     * @return selected locations
     */
    public Locations getSelectedLocations() {
        // Collected in a HashSet, so the result does not follow row order.
        Set<Location> selectedLocations = new HashSet<Location>();
        for (int i = 0, length = checkBoxes.length; i < length; i++) {
            if (checkBoxes[i].isSelected()) selectedLocations.add(locations.get(i));
        }
        return LocationUtils.asList(selectedLocations);
    }

    /**
     * @param locations  locations
     */
    public void setSelectedLocations(final Locations locations) {
        // Each setSelected that changes a box fires that box's ItemEvent to the listener.
        for (int i = 0, length = checkBoxes.length; i < length; i++) {
            checkBoxes[i].setSelected(locations.contains(this.locations.get(i)));
        }
    }
}
