/*
 * Shows longitudinal profile time series as read-only tables, one LongitudinalProfileTable per
 * location. Incoming arrays are grouped by the location in their header. When there is more than
 * one location, each table goes into a tab of a tabbed pane on the right. A single location's
 * table is added straight to this panel. Caption and profile listeners registered here are passed
 * to every table built. The datum setting is kept here and pushed into each table, both when
 * tables are rebuilt and when the setting changes. Editing, cursor and editable-series methods of
 * the bean interface do nothing or return fixed values.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileListener;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileListeners;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesLongitudinalTableBean extends JPanel implements TimeSeriesDisplayTableBean {

    /**
     * Shared with every table built in update, so listeners added here also apply to tables
     * created later.
     */
    private final TableListeners listeners = new TableListeners();
    private final LongitudinalProfileListeners longitudinalProfileListeners = new LongitudinalProfileListeners();

    private TimeSeriesArrays timeSeriesArrays = null;

    /**
     * Kept here as well as in the tables so that tables rebuilt by update start with the current
     * setting.
     */
    private boolean datumLocal = true;

    private ArrayList<LongitudinalProfileTable> tabs = new ArrayList<LongitudinalProfileTable>(0);
    private long displayTime;
    private String cornerText;
    private JTabbedPane tabbedPane = new JTabbedPane();

    public TimeSeriesLongitudinalTableBean(long displayTime, String cornerText) {
        this.displayTime = displayTime;
        this.cornerText = cornerText;
        tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
        setLayout(new BorderLayout());
    }

    public void addListener(TimeSeriesTableBeanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TimeSeriesTableBeanListener listener) {
        listeners.remove(listener);
    }

    public void addListener(LongitudinalProfileListener longitudinalProfileListener) {
        longitudinalProfileListeners.add(longitudinalProfileListener);
    }

    public void removeListener(LongitudinalProfileListener longitudinalProfileListener) {
        longitudinalProfileListeners.remove(longitudinalProfileListener);
    }

    /**
     * Rebuilds the whole view. It throws NullPointerException for null and
     * IllegalArgumentException for a non-empty set that is not all coverages. An empty set is
     * accepted and leaves the panel with no tables.
     */
    private void update(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            throw new NullPointerException("argument timeSeriesArrays");
        }
        if (timeSeriesArrays.size() > 0 && !timeSeriesArrays.containsCoverages()) {
            throw new IllegalArgumentException("argument timeSeriesArrays should contain only longitudinal profile timeseries");
        }
        this.timeSeriesArrays = timeSeriesArrays;
        // The panel, the tabbed pane and the table list are all cleared so that no table from an
        // earlier update stays on screen or receives datum changes.
        removeAll();
        tabbedPane.removeAll();
        tabs.clear();

        LinkedHashMap<Location,TimeSeriesArrays> arraysPerLocation = groupTimeSeriesArrays(this.timeSeriesArrays);

        for (Iterator i = arraysPerLocation.entrySet().iterator(); i.hasNext();) {
            //create table per location
            Map.Entry entry = (Map.Entry)i.next();
            Location location = (Location)entry.getKey();
            TimeSeriesArrays locationArrays = (TimeSeriesArrays)entry.getValue();

            // Each table's corner label is the bean's corner text followed by a space and the
            // location name.
            LongitudinalProfileTable table = new LongitudinalProfileTable(cornerText + " " + location.getName(), listeners, longitudinalProfileListeners);
            // The datum flag is set before the data is loaded, so the table's first rendering
            // already uses it.
            table.setDatumLocal(datumLocal);
            table.updateTimeSeriesArrays(locationArrays);
            tabs.add(table);
            // Tables are added straight away, but the tabbed pane itself is added to the panel
            // only after the loop, and only when there are several locations.
            if (arraysPerLocation.size() > 1) tabbedPane.add(table, location.getName());
            else add(table);
        }
        if (arraysPerLocation.size() > 1) add(tabbedPane);
        initContextMenu();
    }

    /**
     * Groups arrays by header location and keeps the order in which each location first appears,
     * so tabs follow input order. Every header must be a FewsTimeSeriesHeader, or the cast throws
     * ClassCastException. Grouping relies on Location equality as a map key.
     */
    private LinkedHashMap<Location,TimeSeriesArrays> groupTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        LinkedHashMap<Location,TimeSeriesArrays> list = new LinkedHashMap<Location, TimeSeriesArrays>(0);
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            Location location = header.getLocation();
                            
            TimeSeriesArrays locationArrays = list.get(location);
            if (locationArrays == null) {
                // A new group starts with the array that first names this location. Later arrays
                // for the same location are appended to that group.
                TimeSeriesArrays newLocationArrays = new TimeSeriesArrays(array);
                list.put(location, newLocationArrays);
            } else {
                locationArrays.add(array);
            }
        }
        return list;
    }

    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Period validPeriod) {
        update(timeSeriesArrays);
    }

    /**
     * Nothing can be edited here, so the changed arrays and the original arrays are both the set
     * last passed to update.
     */
    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public void setEditingEnabled(boolean editingEnabled) {
    }

    public void setCommentEditingEnabled(boolean commentEditingEnabled) {
    }

    public void setLabelEditingEnabled(boolean labelEditingEnabled) {
    }

    public void setValueEditingEnabled(boolean valueEditingEnabled) {
    }

    public boolean isEditing() {
        return false;
    }

    public boolean stopCellEditing() {
        return true;
    }

    public void setStartEditActionListener(ActionListener startEditActionListener) {
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public void initContextMenu() {
        for (int i = 0; i < tabs.size(); i++) {
            LongitudinalProfileTable table = tabs.get(i);
            table.initContextMenu();
        }
    }

    public void setCursorAt(long time, TimeSeriesHeader header) {
    }

    /**
     * Always returns the display time fixed in the constructor, because this view has no time
     * cursor.
     */
    public long getSelectedTime() {
        return displayTime;
    }

    public TimeSeriesArray getSelectedTimeSeriesArray() {
        return null;
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
        // tabs is initialised at declaration, so this check only matters if the method runs during
        // construction of a subclass.
        if (tabs == null) return;
        for (int i = 0, n = tabs.size(); i < n; i++) {
            tabs.get(i).setDatumLocal(datumLocal);
        }
    }

    public void setEditableSeries(TimeSeriesArrays editableSeries) {
    }

    public boolean isSeriesEditable(TimeSeriesArray array) {
        return false;
    }
}
