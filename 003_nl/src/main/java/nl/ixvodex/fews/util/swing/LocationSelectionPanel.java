/*
 * Shows a sorted, scrollable list of locations under a "Locations" header and passes the user's
 * selection to a TimeSeriesSelectionController through updateForSelected. The controller can push
 * changes back with updateSelected and updateSelectable. Both raise the shared disableEvents flag,
 * so their own selection changes are not sent back to it. Each row wraps a Location in a
 * descriptor that shows either the full or the short name, depending on showName. When a modifier
 * type is set, the id of a single selected location is saved in user settings.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IntArrayBuilder;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public class LocationSelectionPanel extends DeprecatedHeaderPanel {
    private final JList list;
    private final TimeSeriesSelectionController context;
    private final boolean showName;
    /**
     * Width in pixels of the widest row text plus padding, computed once at construction from the
     * list font; see getPreferredWidth(Locations).
     */
    private final int preferredWidth;
    /**
     * True while the panel changes the selection itself, so that the selection listener returns
     * without notifying the controller.
     */
    private boolean disableEvents = false;
    /**
     * Null until setModifierType is called; once set, single selections are remembered in user
     * settings.
     */
    private ModifierType modifierEditorType = null;

    public LocationSelectionPanel(TimeSeriesSelectionController context,
                                  Locations locations,
                                  int selectionMode,
                                  boolean selectAll,
                                  boolean showName) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("panelContext == null");
        }
        if (locations == null) {
            throw new IllegalArgumentException("locations == null");
        }
        this.context = context;
        // Must be assigned before the list is built, because the tooltip, the row text and the
        // width calculation all read it.
        this.showName = showName;
        list = new JList() {
            // Returns the full name as a tooltip only when rows show short names; with full names
            // shown, or with the pointer outside any row (index -1), there is no tooltip.
            public String getToolTipText(MouseEvent evt) {
                if (LocationSelectionPanel.this.showName)
                    return null;
                int index = locationToIndex(evt.getPoint());
                if (index == -1)
                    return null;
                ListItemDescriptor descriptor = (ListItemDescriptor) getModel().getElementAt(index);
                return descriptor.getLocation().getName();
            }
        };

        // Uses the new list's font metrics, so it must run after the list exists.
        preferredWidth = getPreferredWidth(locations);
        loadList(selectionMode, locations.getSorted(), selectAll);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(list, null);

        getContainerPanel().setLayout(new GridLayout(1, 0));
        getContainerPanel().add(scrollPane);
        setHeaderText("Locations");

        // Registered after loadList, so the initial select-all does not notify the controller.
        list.addListSelectionListener(LocationSelectionPanel.this::locationListSelectionListener);
        list.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
    }

    /**
     * Builds the current selection, hands it to the controller, then records it; any exception
     * from the controller is rethrown unchecked.
     */
    private void locationListSelectionListener(ListSelectionEvent e) {
        assert e != null;
        if (disableEvents) {
            return;
        }
        assert EventQueue.isDispatchThread();
        try {
            Locations locations = getSelection();
            context.updateForSelected(locations);
            storelastLocationSelection(locations);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void storelastLocationSelection(Locations locations) {
        // Only one selected location is remembered, and only in modifier mode; two selected, or
        // none (getSelection returns null), stores nothing.
        if (modifierEditorType != null && locations != null && locations.size() == 1) {
            UserSettings.setString("ModifierLocationSelection",
                    "lastLocationSelected",
                    locations.getFirst().getId());
        }
    }

    public void setModifierType(ModifierType modifierEditorType) {
        this.modifierEditorType = modifierEditorType;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    /**
     * An empty array leaves the current selection untouched. In single-selection mode only the
     * first index is applied, and in every mode the list scrolls to the first index.
     */
    private void setSelectionIndices(int[] indices) {
        if (indices.length > 0) {
            if (list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                list.setSelectedIndex(indices[0]);
            } else {
                list.setSelectedIndices(indices);
            }
            list.ensureIndexIsVisible(indices[0]);
        }
    }

    /**
     * Selects each row whose location the given set contains; if none match, the previous
     * selection stays, because setSelectionIndices ignores an empty array.
     */
    public void updateSelected(Locations locations) {
        assert EventQueue.isDispatchThread();
        disableEvents = true;
        ListModel listModel = list.getModel();
        IntArrayBuilder indices = Clasz.ints.newArrayBuilder();
        for (int i = 0; i < listModel.getSize(); i++) {
            ListItemDescriptor listItemDescriptor = (ListItemDescriptor) listModel.getElementAt(i);
            if (locations.contains(listItemDescriptor.getLocation())) {
                indices.add(i);
            }
        }
        setSelectionIndices(indices.build());
        disableEvents = false;
    }

    /**
     * Enables or disables each row by membership in selectable and narrows the selection to rows
     * that stay selectable; e.g. rows A, B, C with A and C selected and selectable {B, C} leave
     * only C selected and A disabled.
     */
    public void updateSelectable(Locations selectable) {
        assert EventQueue.isDispatchThread();
        disableEvents = true;
        ListModel listModel = list.getModel();
        IntArrayBuilder toSelect = Clasz.ints.newArrayBuilder();
        for (int i = 0; i < listModel.getSize(); i++) {
            ListItemDescriptor listItemDescriptor = (ListItemDescriptor) listModel.getElementAt(i);
            if (selectable.contains(listItemDescriptor.getLocation())) {
                if (list.isSelectedIndex(i)) {
                    toSelect.add(i);
                }
                listItemDescriptor.setEnabled(true);
            } else {
                listItemDescriptor.setEnabled(false);
            }
        }
        // Cleared first so that rows that are no longer selectable drop out; the repaint redraws
        // the list after the enabled flags change.
        list.clearSelection();
        list.setSelectedIndices(toSelect.build());
        list.repaint();
        disableEvents = false;
    }


    /**
     * Returns the selected locations in list order, or null rather than an empty set when nothing
     * is selected.
     */
    public Locations getSelection() {
        assert EventQueue.isDispatchThread();
        Object[] selectedValues = list.getSelectedValues();
        if (selectedValues != null && selectedValues.length >= 1) {
            Location[] locations = new Location[selectedValues.length];
            for (int i = 0, selectedValuesLength = selectedValues.length; i < selectedValuesLength; i++) {
                ListItemDescriptor listItemDescriptor = (ListItemDescriptor) selectedValues[i];
                locations[i] = listItemDescriptor.getLocation();
            }
            return LocationUtils.asList(locations);
        } else {
            return null;
        }
    }

    /**
     * Wraps each location in a descriptor and installs a fresh model. With selectAll,
     * single-selection mode selects only the first row and other modes select the full range. With
     * no locations, Swing ignores both select calls.
     */
    private void loadList(int selectionMode, Locations locations, boolean selectAll) {
        list.setSelectionMode(selectionMode);
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.get(i);
            listModel.addElement(new ListItemDescriptor(location));
        }
        list.setModel(listModel);
        if (!selectAll) {
            return;
        }
        if (selectionMode == ListSelectionModel.SINGLE_SELECTION) {
            list.setSelectedIndex(0);
        } else {
            list.setSelectionInterval(0, locations.size() - 1);
        }
    }

    /**
     * Starts from 100 pixels, takes the widest full or short name, then adds 20; e.g. a widest
     * name of 130 gives 150, and names all under 100 give 120.
     */
    private int getPreferredWidth(Locations locations) {
        Font font = list.getFont();
        FontMetrics fontMetrics = list.getFontMetrics(font);
        int width = 100;
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.get(i);
            int w;
            if (showName)
                w = fontMetrics.stringWidth(location.getName());
            else
                w = fontMetrics.stringWidth(location.getShortName());
            if (w > width)
                width = w;
        }
        return width + 20;
    }

    /**
     * List row for one location; the default renderer shows its toString, and updateSelectable
     * sets its enabled flag.
     */
    private class ListItemDescriptor implements Enabled {
        private final Location location;
        private boolean enabled = true;

        ListItemDescriptor(Location location) {
            if (location == null) {
                throw new IllegalArgumentException("location == null");
            }
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        public String getName() {
            return location.getName();
        }

        public void setEnabled(boolean state) {
            enabled = state;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String toString() {
            if (showName)
                return location.getName();
            else
                return location.getShortName();
        }
    }
}
