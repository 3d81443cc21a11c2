/*
 * Shows a table of time series infos backed by TimeSeriesInfoModel, with a context menu and mouse
 * actions for filtering, sorting, choosing columns, exporting, editing or deleting sample values,
 * and opening linked viewer windows. Data enters through setTimeSeriesInfos, which loads the
 * model, rebuilds the visible columns from the prebuilt tableColumns, refreshes the border footer
 * and restores the previous selection. Edits read a one-element array through the lazily created
 * TimeSeriesView, change element 0, write it back and flush the data store. The disableEvents
 * guard stops the panel's own selection changes from echoing back to selection listeners. Opened
 * frames are kept in fields or childWindows so dispose can close them.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.HistoryFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.swing.WindowClosedAdapter;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Is a Disposable panel: the owner should call dispose to close every window this panel opened.
 */
public class TimeSeriesInfoTablePanel extends JPanel implements Disposable {
    
    private final FewsEnvironment environment;
    private final TimeSeriesInfoModel model;
    private final JTable table;
    private final JScrollPane scrollPane;
    private final JPopupMenuPlus popupMenu;
    private final JMenuItem showTSDMenuOption;
    private final JMenuItem showHistoryMenuItem;
    private final JMenuItem deleteMenuItem;
    private final JMenuItem deleteUntilReimportMenuItem;
    private final JMenuItem editMenuItem;
    private final JMenuItem addCommentMenuItem;
    /**
     * Holds one TableColumn per model column, indexed by model column index; showHideColumns adds
     * and removes these same objects, so createColumns must run again whenever the model's column
     * count changes.
     */
    private TableColumn[] tableColumns;
    /**
     * Is created on first use and reused while alive; a second request while it is alive returns
     * early instead of opening another frame.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    private FewsExplorerPluginFrame gridDisplay = null;
    /**
     * Is created lazily by getTimeSeriesView and then cached; updateDefaultPeriod and
     * setSelectionInTimeSeriesDialog read this field directly, so they depend on that method
     * having run first.
     */
    private TimeSeriesView timeSeriesView = null;
    private TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * Holds the load percentage; 100 means loading is done and the footer shows the visible row
     * count instead of a percentage.
     */
    private int loadProgress = 100;
    /**
     * When true, the footer shows a fixed warning instead of the count; setLoadProgress clears it.
     */
    private boolean truncatedForMemoryReasons = false;
    /**
     * Tracks lookup-table frames so dispose can close them; each frame removes itself through
     * childWindowClosedListener when it closes.
     */
    private final List<Window> childWindows = new ArrayList<Window>();
    private final Listeners<TimeSeriesInfoTablePanel> columnVisibilityChangeListeners = new Listeners<>();
    private final String userSettingsSubject;
    /**
     * Switches the footer label from the time-series wording to the values wording; set by
     * makeSampleColumnsVisible.
     */
    private boolean samples = false;
    private final Listeners<TimeSeriesInfos> selectionListeners = new Listeners<>();
    /**
     * Is set while the panel changes selections or model contents itself, so selectionListener,
     * setSelection and selectColumnsActionListener ignore events raised during that time.
     */
    private final AutoOff disableEvents = new AutoOff();
    private boolean footerVisible = true;
    private final JMenuItem selectColumnsMenuItem;
    /**
     * When false, showHideColumns shows only the visible columns that the model reports as
     * non-empty.
     */
    private boolean showEmptyColumns = false;
    /**
     * Chooses the "table" editor over the "chart" view when opening the time series dialog, and
     * makes getHeadersFromInfos return editing headers.
     */
    private boolean useTSDEditor = false;
    private HistoryFrame historyPopup = null;
    /**
     * Is notified after a successful delete; it stays null unless makeSampleColumnsVisible
     * supplies it.
     */
    private Listener<TimeSeriesInfoTablePanel> sampleValueDeleteChangeListener;
    
    /**
     * Lets the user edit the cell at the selected row and column, but only in the value, comment
     * or value-property columns. It reads the row's single array, applies the new text according
     * to the column kind, stamps the user, writes the array and flushes the store. Property edits
     * are handed to editProperty, which does its own write.
     */
    private void editActionListener(ActionEvent ignored) {
        Column column = getColumn(table.getSelectedColumn());
        final boolean editProperty = column instanceof ValuePropertyColumn;
        final boolean editComment = column == FixedColumn.COMMENT;
        final boolean editValue = column == FixedColumn.VALUE;
        // Other columns are refused with a message before any row is looked up.
        if (!editProperty && !editValue && !editComment) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditSelectOtherColumn"));
            return;
        }
        
        int columnIndex = table.convertColumnIndexToModel(table.getSelectedColumn());
        if (columnIndex == -1) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditSelectACell"));
            return;
        }
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditSelectACell"));
            return;
        }
        
        // Maps the view row to the model row, so the right info is taken even when the table view
        // orders rows differently.
        rowIndex = table.convertRowIndexToModel(rowIndex);
        TimeSeriesInfo info = model.getInfo(rowIndex);
        Object oldValue = model.getValueAt(rowIndex, columnIndex);
        // The dialog returns null on cancel, which leaves the data unchanged; an empty string
        // still goes on and clears the value.
        String newValue = (String) JOptionPane.showInputDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditMessage"), oldValue);
        if (newValue == null) {
            return;
        }
        // Process new value depending on if it is property, value or comment.
        try {
            TimeSeriesView view = getTimeSeriesView();
            // Builds headers for just this one info and reads them, so the result is expected to
            // hold a single array; every edit below acts on its element 0.
            TimeSeriesArrays arrays = view.read(view.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[]{info})));
            assert arrays.size() == 1;
            TimeSeriesArray array = arrays.get(0);
            if (editProperty) {
                // Returns right after editProperty, because that method writes and flushes by
                // itself, or shows its own error and stops.
                editProperty((ValuePropertyColumn) column, newValue, view, array);
                return;
            }
            if (editComment) {
                array.setComment(0, newValue);
            } else {
                try {
                    setValueAndOutOfDetectionRangeFlag(newValue, array);
                    // Marks the value source as 1 only after parsing succeeds; a
                    // NumberFormatException leaves the array unwritten.
                    array.setValueSource(0, (byte) 1);
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(this,
                        TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.InvalidNumberFormat") + " " + newValue);
                    return;
                }
            }
            array.setUser(0, SystemUtils.getUserDisplayName());
            view.write(array);
            // The write alone does not persist; the flush pushes the change to the data store.
            environment.getDataStore().flush();
        } catch (DataStoreException e) {
            // DataStoreException is rethrown unchecked, so a failed read or write reaches the
            // Swing event handler instead of a message dialog.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Parses the typed value with an optional leading detection-range marker: "<" means below, ">"
     * means above, "~" means varying, and no prefix means inside the range. For example, "<0,5"
     * with a comma decimal separator gives BELOW_DETECTION_RANGE and the value 0.5. If nothing is
     * left after the prefix (as with "" or ">"), the value becomes missing and the detection-range
     * flag is not changed. A malformed number throws NumberFormatException before anything is
     * stored.
     */
    private static void setValueAndOutOfDetectionRangeFlag(String newValue, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        OutOfDetectionRangeFlag flag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        if (newValue.startsWith("<")) {
            flag = OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
            newValue = newValue.substring(1);
        } else if (newValue.startsWith(">")) {
            flag = OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
            newValue = newValue.substring(1);
        } else if (newValue.startsWith("~")) {
            flag = OutOfDetectionRangeFlag.VARYING;
            newValue = newValue.substring(1);
        }
        if (newValue.isEmpty()) {
            array.setValueMissing(0);
        } else {
            array.setValue(0, TextUtils.parseFloat(newValue, TextUtils.getDecimalSeparator()));
            array.setOutOfDetectionRange(0, flag.toByte());
        }
    }
    
    /**
     * Replaces the comment of the selected row's value, starting the input dialog from the info's
     * current comment; it follows the same read, change element 0, write and flush steps as
     * editActionListener.
     */
    private void addCommentActionListener(ActionEvent ignored) {
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditSelectACell"));
            return;
        }
        rowIndex = table.convertRowIndexToModel(rowIndex);
        TimeSeriesInfo info = model.getInfo(rowIndex);
        // Cancel returns null and aborts; an empty string is stored as an empty comment.
        String comment =
            (String) JOptionPane.showInputDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.AddComment"), info.getComment());
        if (comment == null) {
            return;
        }
        try {
            TimeSeriesView view = getTimeSeriesView();
            TimeSeriesArrays arrays = view.read(view.createTimeSeriesHeaders(new TimeSeriesInfos(new TimeSeriesInfo[]{info})));
            assert arrays.size() == 1;
            TimeSeriesArray array = arrays.get(0);
            array.setComment(0, comment);
            array.setUser(0, SystemUtils.getUserDisplayName());
            view.write(array);
            environment.getDataStore().flush();
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }
    
    private void deleteActionListener(ActionEvent ignored) {
        deleteSelectedRows(true);
    }
    
    private void deleteUntilReimportActionListener(ActionEvent ignored) {
        deleteSelectedRows(false);
    }
    
    /**
     * Marks every selected row's value deleted in one read and one write, after a yes/no
     * confirmation. A permanent delete sets the value source to 1; a delete until reimport sets it
     * to 0. For example, three selected rows give three infos, one read of three arrays, and
     * element 0 of each is marked deleted and stamped with the user.
     */
    private void deleteSelectedRows(boolean permanent) {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.EditSelectACell"));
            return;
        }
        if (JOptionPane.showConfirmDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.DeleteQuestion"),
            TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.DeleteTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            TimeSeriesView view = getTimeSeriesView();
            TimeSeriesInfo[] infos = new TimeSeriesInfo[rows.length];
            // Each view row is converted to its model row before taking the info, so the infos
            // line up with the model and not with the view order.
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                row = table.convertRowIndexToModel(row);
                TimeSeriesInfo info = model.getInfo(row);
                infos[i] = info;
            }
            TimeSeriesArrays arrays = view.read(view.createTimeSeriesHeaders(new TimeSeriesInfos(infos)));
            arrays.forEach(array -> array.markDeleted(0));
            arrays.forEach(array -> array.setUser(0, SystemUtils.getUserDisplayName()));
            arrays.forEach(array -> array.setValueSource(0, permanent ? (byte) 1 : (byte) 0));
            // Only the first array's flag source is checked, and if it is 1 the flag source of
            // every array is reset to 0.
            if (! permanent && arrays.get(0).getFlagSource(0) == 1) {
                arrays.forEach(array -> array.setFlagSource(0, (byte) 0));
            }
            view.write(arrays);
            environment.getDataStore().flush();
            // Lets the owner react after the data changed, for example by reloading; the table
            // itself is not refreshed here.
            if (sampleValueDeleteChangeListener != null) {
                sampleValueDeleteChangeListener.performed(this);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Updates one sample metadata property on element 0 of the array. Date, date-time and time
     * types are refused. An empty or null value removes the key. Enumeration values must match a
     * defined value, strings are stored as typed, and doubles are parsed with the locale decimal
     * separator. Any other type leaves the properties unchanged but still goes through the write.
     * On success it also stamps the user, sets the value source to 1 and turns the flag into its
     * corrected form before writing and flushing.
     */
    private void editProperty(ValuePropertyColumn column, String newValue, TimeSeriesView view, TimeSeriesArray<FewsTimeSeriesHeader> array)
        throws DataStoreException {
        SampleMetadataPropertyDef def = column.getValuePropertyDef();
        SampleMetadataValueType valueType = def.getValueType();
        SampleMetadataValueType.ValueType type = valueType.getType();
        if (type == SampleMetadataValueType.ValueType.DATE_TIME || type == SampleMetadataValueType.ValueType.DATE
            || type == SampleMetadataValueType.ValueType.TIME) {
            JOptionPane.showMessageDialog(this, TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.DateTimeEditNotSupported"));
            return;
        }
        // Works on a builder copied from the current properties, so other keys are kept and
        // nothing changes until setProperties.
        Properties.Builder properties = array.getProperties(0).toBuilder();
        String key = def.getId();
        if (newValue == null || newValue.isEmpty()) {
            properties.removeIfExists(key);
        } else {
            switch (type) {
                case ENUMERATION:
                    // An unknown enumeration value shows the allowed list and returns before
                    // anything is written.
                    if (valueType.getEnumerationValue(newValue) == null) {
                        showInvalidEnumerationValueMessage(valueType);
                        return;
                    }
                    properties.putString(key, newValue);
                    break;
                case STRING:
                    properties.putString(key, newValue);
                    break;
                case DOUBLE:
                    try {
                        properties.putDouble(key, TextUtils.parseDouble(newValue, TextUtils.getDecimalSeparator()));
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this,
                            TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.InvalidNumberFormat") + " " + newValue);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        array.setProperties(0, properties.build());
        array.setUser(0, SystemUtils.getUserDisplayName());
        array.setValueSource(0, (byte) 1);
        // Property edits also change the value's flag through toCorrected, so editing metadata
        // marks the value itself as corrected.
        array.setFlag(0, TimeSeriesArray.toCorrected(array.getFlag(0)));
        view.write(array);
        environment.getDataStore().flush();
    }
    
    /**
     * Builds the error text from the localized header followed by each allowed enumeration value
     * on its own line.
     */
    private void showInvalidEnumerationValueMessage(SampleMetadataValueType valueType) {
        StringBuilder sb = new StringBuilder(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.InvalidEnumeration"));
        for (int i = 0; i < valueType.getEnumerationValueCount(); i++) {
            sb.append("\n" + valueType.getEnumerationValue(i));
        }
        JOptionPane.showMessageDialog(this, sb.toString());
    }
    
    /**
     * Adds a filter that keeps only rows matching the selected cell's value in the selected
     * column, then reapplies all filters. It does nothing when no column or no row is selected.
     */
    private void filterForSelectionActionListener(ActionEvent ignored) {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
        
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        model.filterFor(row, column);
        model.applyFilters();
        // Columns and footer are rebuilt after every filter change so the displayed columns and
        // the count match the filtered rows.
        showHideColumns();
        updateFooter();
    }
    
    private void removeFilterForColumnActionListener(ActionEvent ignored) {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
        
        model.removeFilterForColumn(column);
        model.applyFilters();
        showHideColumns();
        updateFooter();
    }
    
    /**
     * Clears column filters and also widens the start/end period filter back to ANY_TIME, which
     * removeFilterForColumn alone does not do.
     */
    private void removeAllFiltersActionListener(ActionEvent ignored) {
        model.removeAllFilters();
        model.applyFilters();
        model.setMaximumPeriod(Period.ANY_TIME);
        showHideColumns();
        updateFooter();
    }
    
    /**
     * Opens the column visibility dialog and, unless it is canceled, rebuilds the columns, stores
     * the choice in user settings and notifies column visibility listeners. It is skipped while
     * disableEvents is set.
     */
    private void selectColumnsActionListener(ActionEvent ignored) {
        if (disableEvents.isSet()) {
            return;
        }
        FlagSourceColumn flagSourceColumn = this.environment.getRegionConfig().getFlagSourceColumns().getTimeOfValidityColumn();
        TimeSeriesInfoVisibilityDialog dialog = new TimeSeriesInfoVisibilityDialog(WindowUtils.getParentFrame(this), model, flagSourceColumn);
        WindowUtils.centerToOwner(dialog);
        dialog.pack();
        dialog.setVisible(true);
        // isCanceled is read as soon as setVisible returns, so any choice the dialog makes on the
        // model is already in place when showHideColumns runs.
        if (dialog.isCanceled()) {
            return;
        }
        showHideColumns();
        saveColumnVisibility();
        columnVisibilityChangeListeners.fire(this);
    }
    
    /**
     * Sorts the model by the selected column; only a repaint follows because the model reorders
     * its own rows.
     */
    private void sortColumnActionListener(ActionEvent ignored) {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
        
        model.sortColumn(column);
        table.repaint();
    }
    
    /**
     * Opens one time series dialog for the selected rows, preferring scalar and sample series and
     * falling back to longitudinal profiles when none of those are selected. All chosen series
     * must share domain parameters. The selection is set before run so the dialog starts with it,
     * and the default period is applied afterwards.
     */
    private void showTimeSeriesDialogActionListener(ActionEvent ignored) {
        
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            return;
        }
        TimeSeriesInfos infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
        if (infos.isEmpty()) {
            infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.LONGITUDINAL_PROFILE);
        }
        if (infos.isEmpty()) {
            return;
        }
        
        if (!infos.domainParametersEqualForAll()) {
            JOptionPane.showMessageDialog(this, "All selected time series should share the same domain parameters");
            return;
        }
        
        TimeSeriesDialog pluginPanel = new TimeSeriesDialog("Database viewer");
        pluginPanel.initTimeDialog(environment);
        pluginPanel.markAsNonDockableDialog();
        timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), pluginPanel);
        setSelectionInTimeSeriesDialog(infos);
        try {
            // useTSDEditor selects the "table" editor mode instead of the "chart" mode passed to
            // run.
            timeSeriesDialog.run(environment, useTSDEditor ? "table" : "chart");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        updateDefaultPeriod(pluginPanel, infos);
    }
    
    /**
     * Copies the view mode to the dialog and sets its default period to the combined period of the
     * infos. Period.NEVER leaves the period unchanged. A zero-length period at time t becomes t -
     * 3,600,000 ms to t + 3,600,000 ms. The system time is frozen before the period is applied.
     */
    private void updateDefaultPeriod(TimeSeriesDialog pluginPanel, TimeSeriesInfos infos) {
        pluginPanel.setViewMode(timeSeriesView.getViewMode());
        
        Period defaultPeriod = infos.getPeriod();
        if (defaultPeriod == Period.NEVER) {
            return;
        }
        // widen a single moment by an hour on both sides
        if (defaultPeriod.getDuration() == 0) {
            defaultPeriod = Period.create(defaultPeriod.getStartTime() - 3600000L, defaultPeriod.getEndTime() + 3600000L);
        }
        pluginPanel.setFreezeSystemTime(true);
        pluginPanel.updateDefaultPeriod(defaultPeriod);
    }
    
    /**
     * Opens one grid display for selected grid, profile, sample or scalar series, refusing
     * selections whose headers repeat a location; any failure is rethrown unchecked.
     */
    private void showSpatialDisplayActionListener(ActionEvent ignored) {
        if (gridDisplay != null && gridDisplay.isAlive()) {
            return;
        }
        TimeSeriesInfos infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.GRID, TimeSeriesValueType.LONGITUDINAL_PROFILE,
            TimeSeriesValueType.SAMPLE, TimeSeriesValueType.SCALAR);
        if (infos.isEmpty()) {
            return;
        }
        
        try {
            TimeSeriesView view = getTimeSeriesView();
            FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(infos);
            if (headers.hasDuplicateLocations()) {
                JOptionPane.showMessageDialog(this, "Duplicate locations in selection");
                return;
            }
            GridDisplay pluginPanel = new GridDisplay();
            gridDisplay = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), pluginPanel);
            pluginPanel.setSelectedFewsTimeSeriesHeaders(headers);
            pluginPanel.setViewMode(view.getViewMode());
            gridDisplay.run(environment, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Reads the selected rating-curve series and shows them in a new lookup-table frame, which is
     * tracked in childWindows until it closes.
     */
    private void showRatingCurveActionListener(ActionEvent event) {
        TimeSeriesInfos infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.RATING_CURVE);
        if (infos.isEmpty()) {
            return;
        }
        
        try {
            TimeSeriesView view = getTimeSeriesView();
            TimeSeriesArrays arrays = view.read(view.createTimeSeriesHeaders(infos));
            RegionConfig regionConfig = environment.getRegionConfig();
            LookupTableFrame lookupTableFrame = new LookupTableFrame(regionConfig, arrays);
            lookupTableFrame.addWindowListener(new WindowClosedAdapter((eEvent) -> childWindowClosedListener((WindowEvent) eEvent)));
            childWindows.add(lookupTableFrame);
            lookupTableFrame.setVisible(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Copies the time-series-set XML of the selected scalar, sample, profile or grid series to the
     * clipboard and also shows that text in a dialog.
     */
    private void copyTimeSeriesSetXmlToClipboardActionListener(ActionEvent ignored) {
        TimeSeriesInfos selectedTimeSeriesInfos =
            getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE,
                TimeSeriesValueType.GRID);
        if (selectedTimeSeriesInfos.isEmpty()) {
            return;
        }
        String xmlText = selectedTimeSeriesInfos.getTimeSeriesSets().getXmlText();
        ClipboardUtils.setText(xmlText);
        JOptionPane.showMessageDialog(this, xmlText, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Shows the history of the first selected series only. The popup is reused while its parent is
     * still this panel's frame; otherwise the old one is disposed and a new one is created and
     * centred. The popup is shown only if it is not already visible.
     */
    private void showHistory(ActionEvent ignored) {
        TimeSeriesInfos infos =
            getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE,
                TimeSeriesValueType.GRID);
        if (infos.isEmpty()) {
            return;
        }
        
        try {
            // Only element 0 of the created headers is used, even when several rows are selected.
            FewsTimeSeriesHeader header = getTimeSeriesView().createTimeSeriesHeaders(infos).get(0);
            if (historyPopup == null || historyPopup.getParent() != WindowUtils.getParentFrame(this)) {
                if (historyPopup != null) {
                    historyPopup.dispose();
                }
                historyPopup = new HistoryFrame(environment, WindowUtils.getParentFrame(this), TimeSeriesDisplayOptions.NONE);
                historyPopup.showHistory(header);
                WindowUtils.centerToScreen(historyPopup);
            } else {
                historyPopup.showHistory(header);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        if (!historyPopup.isVisible()) {
            historyPopup.setVisible(true);
        }
    }
    
    /**
     * Asks for a CSV target, starting in the last used export directory, and offers only a CSV
     * filter. A name not ending in .csv or .txt (case ignored) gets ".csv" added, so "data"
     * becomes "data.csv" while "out.TXT" is kept. Write errors appear in a message dialog, and the
     * directory is saved even after a failure.
     */
    private void exportToCsvActionListener(ActionEvent ignored) {
        File file;
        JFileChooser chooser = new FastFileChooser();
        if (UserSettings.variableExistsAndNotEmpty("Export", "LastUsedExportDir")) {
            chooser.setCurrentDirectory(new File(UserSettings.getString("Export", "LastUsedExportDir")));
        }
        FileFilter[] choosableFileFilters = chooser.getChoosableFileFilters();
        for (FileFilter filter : choosableFileFilters) {
            chooser.removeChoosableFileFilter(filter);
        }
        SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
        chooser.addChoosableFileFilter(fileFilter);
        chooser.setFileFilter(fileFilter);
        // Only CANCEL_OPTION aborts here; other outcomes go on to the null check on the selected
        // file.
        if (chooser.showSaveDialog(getParent()) == JFileChooser.CANCEL_OPTION) {
            return;
        }
        if ((file = chooser.getSelectedFile()) == null) {
            return;
        }
        if (!file.toString().toLowerCase().endsWith(".csv") && !file.toString().toLowerCase().endsWith(".txt")) {
            file = new File(file + ".csv");
        }
        try {
            writeCsvFile(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getParent(), ExceptionUtils.getMessage(e));
        }
        UserSettings.setString("Export", "LastUsedExportDir", chooser.getCurrentDirectory().getPath());
    }
    
    /**
     * Writes the table in view order as comma-separated lines with double-quote quoting. When more
     * than one column is selected, only those columns are written; otherwise all columns are. Rows
     * follow the same rule. For example, three selected columns out of ten give three fields per
     * line. A row of column group names comes first when the model reports a non-general column
     * visible, then a row of column names, then the cell text with null shown as empty. The
     * transaction is committed only after every line is written.
     */
    public void writeCsvFile(File file) throws IOException {
        int selectedRowCount = table.getSelectedRowCount();
        int selectedColumnCount = table.getSelectedColumnCount();
        int columnCount = table.getColumnCount();
        try (Transaction transaction = new Transaction();
             LineWriter out = new LineWriter(file, Charset.defaultCharset(), transaction)) {

            // Write the column names:
            String[] outputLine = new String[selectedColumnCount > 1 ? selectedColumnCount : columnCount];
            int outputColumnCount = 0; // column index in selected row
            if (this.model.isNonGeneralColumnVisible()) {
                for (int c = 0; c < columnCount; c++) {
                    if (selectedColumnCount <= 1 || table.isColumnSelected(c)) {
                        outputLine[outputColumnCount++] = model.getColumn(table.convertColumnIndexToModel(c)).getGroup().toString();
                    }
                }
                out.writeLine(outputLine, ',', '"');
            }
            outputColumnCount = 0;
            for (int c = 0; c < columnCount; c++) {
                if (selectedColumnCount <= 1 || table.isColumnSelected(c)) {
                    outputLine[outputColumnCount++] = model.getColumn(table.convertColumnIndexToModel(c)).toString();
                }
            }
            out.writeLine(outputLine, ',', '"');

            // Write the values
            int viewRowCount = table.getRowCount();
            for (int r = 0; r < viewRowCount; r++) {
                if (selectedRowCount <= 1 || table.isRowSelected(r)) {
                    outputColumnCount = 0;
                    for (int c = 0; c < columnCount; c++) {
                        if (selectedColumnCount <= 1 || table.isColumnSelected(c)) {
                            // Reads through the table's view indices, so the text matches the
                            // column order and rows currently shown.
                            Object o = table.getValueAt(r, c); 
                            outputLine[outputColumnCount++] = o == null ? "" : o.toString();
                        }
                    }
                    out.writeLine(outputLine, ',', '"');
                }
            }
            transaction.commit();
        }
    }
    
    /**
     * Acts on double-clicks in the table body. For a column other than start or end, it toggles
     * the filter on the clicked cell's value. For the start or end column, an active filter is
     * reset to an open bound on that side; otherwise a date-time dialog opens, seeded with the
     * clicked time, whose apply action sets that side of the model's maximum period.
     */
    private void timeSeriesTableMouseClickedListener(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        
        Point p = e.getPoint();
        final Column column = getColumn(table.columnAtPoint(p));
        if (column == null) {
            return;
        }
        
        int rowIndex = table.rowAtPoint(p);
        if (rowIndex == -1) {
            return;
        }
        
        boolean filtered = model.isColumnFiltered(column);
        if (column != FixedColumn.START && column != FixedColumn.END) {
            if (filtered) {
                model.removeFilterForColumn(column);
            } else {
                model.filterFor(rowIndex, column);
            }
            model.applyFilters();
            showHideColumns();
            updateFooter();
            return;
        }
        
        
        if (filtered) {
            if (column == FixedColumn.START) {
                // Resetting the start keeps the current end and opens the start at Long.MIN_VALUE;
                // resetting the end likewise opens it at Long.MAX_VALUE.
                model.setMaximumPeriod(Period.create(Long.MIN_VALUE, model.getMaximumPeriod().getEndTime()));
            } else {
                model.setMaximumPeriod(Period.create(model.getMaximumPeriod().getStartTime(), Long.MAX_VALUE));
            }
            return;
        }
        
        final Column columnToSet = column;
        final DateTimeSelectDialog dateTimeSelectDialog =
            new DateTimeSelectDialog(WindowUtils.getContainingWindow(this), SimpleEquidistantTimeStep.MINUTE, environment.getDateFormat(),
                environment.getDateFormat().getTimeZone());
        dateTimeSelectDialog.setApplyListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ignored) {
                Period currentPeriod = model.getMaximumPeriod();
                long startTime = columnToSet == FixedColumn.START ? dateTimeSelectDialog.getTime() : currentPeriod.getStartTime();
                long endTime = columnToSet == FixedColumn.END ? dateTimeSelectDialog.getTime() : currentPeriod.getEndTime();
                // Keeps the period ordered by opening the other side. For example, a new start of
                // 500 with a current end of 300 makes the end Long.MAX_VALUE; a new end before the
                // start makes the start Long.MIN_VALUE.
                if (columnToSet == FixedColumn.START && endTime < startTime) {
                    endTime = Long.MAX_VALUE;
                }
                if (columnToSet == FixedColumn.END && startTime > endTime) {
                    startTime = Long.MIN_VALUE;
                }
                model.setMaximumPeriod(Period.create(startTime, endTime));
            }
        });
        
        
        // A missing time, or one at either open-bound extreme, is replaced by the current virtual
        // time so the dialog opens on a usable date.
        Date valueFromModel = (Date) model.getValue(rowIndex, column);
        long value = valueFromModel == null ? VirtualTime.currentTimeMillis() : valueFromModel.getTime();
        if (value == Long.MIN_VALUE || value == Long.MAX_VALUE) {
            value = VirtualTime.currentTimeMillis();
        }
        // Places the dialog at the click point moved sideways by the dialog's own height.
        p.translate(dateTimeSelectDialog.getHeight(), 0);
        dateTimeSelectDialog.setLocation(p);
        dateTimeSelectDialog.setTime(value);
        dateTimeSelectDialog.setTitle(columnToSet.getLocalName());
        dateTimeSelectDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dateTimeSelectDialog.setVisible(true);
    }
    
    /**
     * Converts the view column to its model column and passes the row index to the model
     * unchanged.
     */
    public Object getValueFromModel(int column, int row) {
        Column modelColumn = this.getColumn(column);
        return this.model.getValue(row, modelColumn);
    }
    
    /**
     * Disposes the closed frame and stops tracking it, so dispose does not close it a second time.
     */
    private void childWindowClosedListener(WindowEvent e) {
        Window window = e.getWindow();
        window.dispose();
        childWindows.remove(window);
    }
    
    /**
     * A click on a column header sorts by that column; a control-click hides the column and
     * rebuilds the columns instead.
     */
    private void tableHeaderMouseClickedListener(MouseEvent e) {
        int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
        Column column = getColumn(viewColumn);
        if (column == null) {
            return;
        }
        if (e.isControlDown()) {
            model.hideColumn(column);
            showHideColumns();
        } else {
            model.sortColumn(column);
            table.repaint();
        }
    }
    
    /**
     * Handles row selection changes. Listeners receive the selected infos of every supported value
     * type while disableEvents is set, so a listener that calls back into setSelection is ignored
     * instead of changing the selection again. Open viewer windows are then synced: the time
     * series dialog gets scalar, sample and profile series, and the grid display gets grid,
     * polygon, profile, scalar and sample series.
     */
    private void selectionListener(ListSelectionEvent event) {
        if (disableEvents.isSet()) {
            return;
        }
        TimeSeriesInfos indicesToSelect;
        try (AutoOff ignore = disableEvents.set()) {
            indicesToSelect =
                getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE,
                    TimeSeriesValueType.GRID, TimeSeriesValueType.RATING_CURVE);
            selectionListeners.fire(indicesToSelect);
        }
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            TimeSeriesInfos infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE);
            if (infos != null) {
                setSelectionInTimeSeriesDialog(infos);
                ((TimeSeriesDialog) timeSeriesDialog.getPluginPanel()).showSelectedTimeSeriesSets();
            }
        }
        
        if (gridDisplay != null && gridDisplay.isAlive()) {
            TimeSeriesInfos infos = getSelectedTimeSeriesInfos(TimeSeriesValueType.GRID, TimeSeriesValueType.POLYGON,
                TimeSeriesValueType.LONGITUDINAL_PROFILE, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
            if (infos == null) {
                return;
            }
            try {
                TimeSeriesView view = getTimeSeriesView();
                FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(infos);
                // The grid display is left unchanged when the new selection has duplicate
                // locations or no headers; no message is shown here.
                if (headers.hasDuplicateLocations()) {
                    return;
                }
                if (headers.isEmpty()) {
                    return;
                }
                
                GridDisplay pluginPanel = (GridDisplay) gridDisplay.getPluginPanel();
                pluginPanel.setSelectedFewsTimeSeriesHeaders(headers);
                pluginPanel.setViewMode(view.getViewMode());
                pluginPanel.showSelectedTimeSeriesHeaders();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Builds the model from the data store's task run descriptors, the date format and the
     * region's qualifier groups, then sets up the table, the context menu and the header renderer.
     * It ends with createColumns and loadColumnVisibility.
     */
    public TimeSeriesInfoTablePanel(FewsEnvironment environment, String userSettingsSubject) {
        this.environment = environment;
        this.userSettingsSubject = userSettingsSubject;
        QualifierGroups qualifierGroups = environment.getRegionConfig().getQualifiers().getGroups();
        this.model = new TimeSeriesInfoModel(environment.getDataStore().getRuns().getTaskRunDescriptors(), environment.getDateFormat(),
            qualifierGroups, environment);
        
        table = new JTable(model);
        // With automatic column creation turned off, later model structure changes do not rebuild
        // the columns; showHideColumns controls them through tableColumns.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSelectionAllowed(true);
        // Allowing both row and column selection enables single-cell selection, which the edit,
        // filter and sort actions depend on.
        table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        DataTipManager.get().register(table);
        TimeSeriesTableCellRenderer renderer = new TimeSeriesTableCellRenderer(model);
        table.setDefaultRenderer(Object.class, renderer);
        table.addMouseListener(new MouseClickedAdapter(e -> timeSeriesTableMouseClickedListener((MouseEvent) e)));
        table.getSelectionModel().addListSelectionListener(this::selectionListener);
        // Repaints the header on column selection changes so the header renderer can show the
        // selected columns.
        table.getColumnModel().getSelectionModel().addListSelectionListener(e -> table.getTableHeader().repaint());
        table.getTableHeader().addMouseListener(new MouseClickedAdapter(e -> tableHeaderMouseClickedListener((MouseEvent) e)));
        
        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);
        
        popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(table);
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.FilterForSelection"), "INSERT",
            this::filterForSelectionActionListener);
        deleteMenuItem = popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.Delete"), "F1", this::deleteActionListener);
        // The edit, delete and comment items start hidden; makeSampleValuesEditable shows them,
        // and the history item is shown by makeSampleColumnsVisible.
        deleteMenuItem.setVisible(false);
        
        deleteUntilReimportMenuItem =
            popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.DeleteUntilReimport"), this::deleteUntilReimportActionListener);
        deleteUntilReimportMenuItem.setVisible(false);
        editMenuItem = popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.Edit"), "F2", this::editActionListener);
        editMenuItem.setVisible(false);
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.RemoveFilterForColumn"), "F3",
            this::removeFilterForColumnActionListener);
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.RemoveAllFilters"), "F6", this::removeAllFiltersActionListener);
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.SortColumn"), "F7", this::sortColumnActionListener);
        selectColumnsMenuItem =
            popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.SelectColumns"), "F8", this::selectColumnsActionListener);
        showTSDMenuOption =
            popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ShowTimeSeriesDialog"), "F10",
                this::showTimeSeriesDialogActionListener);
        // The spatial display item is added only when the configuration contains a gridDisplay.xsd
        // file.
        if (FewsGuiUtil.getConfigFile(environment.getDataStore().getConfig(), "gridDisplay.xsd") != null) {
            popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ShowSpatialDisplay"), "F11",
                this::showSpatialDisplayActionListener);
        }
        // The rating curve item is added only when the region config lists no deprecated rating
        // curves.
        if (this.environment.getRegionConfig().getDeprecatedRatingCurves().size() < 1) {
            popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ShowRatingCurve"), "shift F12", this::showRatingCurveActionListener);
        }
        
        showHistoryMenuItem = popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ShowHistory"), this::showHistory);
        showHistoryMenuItem.setVisible(false);
        
        addCommentMenuItem = popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.AddComment"), this::addCommentActionListener);
        addCommentMenuItem.setVisible(false);
        
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.CopyTimeSeriesSetXmlToClipboard"),
            this::copyTimeSeriesSetXmlToClipboardActionListener);
        popupMenu.add(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ExportToCsv"), this::exportToCsvActionListener);
        popupMenu.registerAsContextMenu();
        
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        table.getTableHeader().setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer(), model));
        createColumns();
        loadColumnVisibility();
    }
    
    /**
     * Restores the visible columns from a semicolon-separated list of column ids in the user
     * settings. It does nothing without a settings subject or a stored value, and ids the model
     * does not know are skipped. An IllegalArgumentException from the model leaves the default
     * visibility in place.
     */
    private void loadColumnVisibility() {
        if (userSettingsSubject == null) {
            return;
        }
        String column = UserSettings.getString(userSettingsSubject, "visibleColumnIds", null);
        if (column == null) {
            return;
        }
        String[] columnNames = TextUtils.split(column, ';');
        try {
            Set<Column> columns = new HashSet<>();
            for (String name : columnNames) {
                Column modelColumn = model.getColumn(name);
                if (modelColumn != null) {
                    columns.add(modelColumn);
                }
            }
            model.setVisibleColumns(columns);
        } catch (IllegalArgumentException e) {
            // Ignore setting if it is corrupt
        }
    }
    
    /**
     * Stores the visible column ids under visibleColumnIds, joined with semicolons; it does
     * nothing without a settings subject.
     */
    private void saveColumnVisibility() {
        if (userSettingsSubject == null) {
            return;
        }
        Column[] columns = model.getVisibleColumns();
        String[] columnNames = new String[columns.length]; // interval statistic columns are stored as null
        for (int i = 0; i < columnNames.length; i++) {
            Column column = columns[i];
            columnNames[i] = column instanceof IntervalStatisticColumn ? null : column.name();
        }
        UserSettings.setString(this.userSettingsSubject, "visibleColumnIds", TextUtils.join(columnNames, ';'));
    }
    
    /**
     * Requires timeSeriesDialog to be set. The headers are fetched through getTimeSeriesView
     * first, which also guarantees the cached view field used next is not null.
     */
    private void setSelectionInTimeSeriesDialog(TimeSeriesInfos infos) {
        TimeSeriesDialog pluginPanel = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
        try {
            pluginPanel.setSelectedTimeSeriesHeaders(getHeadersFromInfos(infos, getTimeSeriesView()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        pluginPanel.setViewMode(timeSeriesView.getViewMode());
        updateDefaultPeriod(pluginPanel, infos);
    }
    
    /**
     * Returns plain headers, or, in editor mode, copies of them in EDITING_FOR_ALL_TASK_RUNS
     * read/write mode so the dialog can edit values for all task runs.
     */
    private FewsTimeSeriesHeaders getHeadersFromInfos(TimeSeriesInfos infos, TimeSeriesView view) throws DataStoreException {
        FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(infos);
        if (!useTSDEditor) {
            return headers;
        }
        headers.size();
        FewsTimeSeriesHeaders editingHeaders = new FewsTimeSeriesHeaders(headers.size());
        headers.forEach(header -> editingHeaders.add(header.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS)));
        return editingHeaders;
    }
    
    /**
     * Maps selected view columns to model columns; a selected index at or past the column model's
     * count leaves a null entry in the result.
     */
    public Column[] getSelectedColumns() {
        int[] selectedColumns = table.getSelectedColumns();
        TableColumnModel columnModel = table.getColumnModel();
        Column[] columns = new Column[selectedColumns.length];
        
        for (int i = 0; i < selectedColumns.length; i++) {
            int column = selectedColumns[i];
            if (column < columnModel.getColumnCount()) {
                int modelIndex = columnModel.getColumn(column).getModelIndex();
                columns[i] = model.getColumn(modelIndex);
            }
        }
        return columns;
    }
    
    /**
     * Returns the infos of the selected rows whose value type is one of the given types, compared
     * by reference. For example, three selected rows of types SCALAR, GRID and SAMPLE with SCALAR
     * and SAMPLE requested give two infos, and the array is trimmed to that count. No selection,
     * no match, or any row without an info returns TimeSeriesInfos.NONE.
     */
    public TimeSeriesInfos getSelectedTimeSeriesInfos(TimeSeriesValueType... valueTypes) {
        
        int[] selectedRow = table.getSelectedRows();
        if (selectedRow.length == 0) {
            return TimeSeriesInfos.NONE;
        }
        
        TimeSeriesInfo[] selectedInfos = new TimeSeriesInfo[selectedRow.length];
        int matchCount = 0;
        for (int row : selectedRow) {
            TimeSeriesInfo info = model.getInfo(row);
            if (info == null) {
                return TimeSeriesInfos.NONE;
            }
            if (ObjectArrayUtils.containsReference(valueTypes, info.getValueType())) {
                selectedInfos[matchCount++] = info;
            }
        }
        if (matchCount == 0) {
            return TimeSeriesInfos.NONE;
        }
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(selectedInfos, matchCount));
    }
    
    /**
     * Returns null for -1, the index Swing uses for "no column", so callers can test for a missing
     * selection with one null check.
     */
    public Column getColumn(int column) {
        if (column == -1) {
            return null;
        }
        int modelIndex = table.convertColumnIndexToModel(column);
        return model.getColumn(modelIndex);
    }
    
    /**
     * Must run before showHideColumns whenever the model's column count changes, since
     * showHideColumns indexes this array by model column index.
     */
    private void createColumns() {
        tableColumns = new TableColumn[model.getColumnCount()];
        for (int i = 0; i < tableColumns.length; i++) {
            tableColumns[i] = new TableColumn(i);
        }
    }
    
    /**
     * Loads new infos into the model while keeping the user's place. The load flags and view mode
     * are always updated, but an identical infos object returns early. Otherwise it saves the
     * selected rows and columns, loads the model with events disabled, rebuilds columns and
     * footer, and restores the selection by identity. If a row was selected before, the first row
     * and column are selected when nothing is left selected. Finally it scrolls to the selection
     * and passes the view mode to the cached view.
     */
    public void setTimeSeriesInfos(TimeSeriesInfos infos, TimeSeriesViewMode timeSeriesViewMode, boolean truncatedForMemoryReasons) {
        this.loadProgress = 100;
        this.truncatedForMemoryReasons = truncatedForMemoryReasons;
        this.timeSeriesViewMode = timeSeriesViewMode;
        // The early return leaves the footer showing the old load state, even though the progress
        // and truncation flags were just reset.
        if (model.getTimeSeriesInfos() == infos) {
            return;
        }
        
        final boolean wasSelected = table.getSelectedRow() != -1;
        TimeSeriesInfos selectedInfos = getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE, TimeSeriesValueType.LONGITUDINAL_PROFILE);
        Column[] selectedColumns = getSelectedColumns();
        try (AutoOff ignore = disableEvents.set()) {
            model.setTimeSeriesInfos(infos, environment.isDisplayUnitsUsed(), environment.getSystemTime());
        }
        showHideColumns();
        updateFooter();
        setSelectedColumns(selectedColumns);
        if (!selectedInfos.isEmpty()) {
            setSelectedRows(selectedInfos);
        }
        if (wasSelected) {
            ensureSelection(table.getSelectionModel());
            ensureSelection(table.getColumnModel().getSelectionModel());
        }
        JTableUtils.scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
        
        if (timeSeriesView != null) {
            timeSeriesView.setViewMode(timeSeriesViewMode);
        }
    }
    
    /**
     * Selects index 0 only when the selection model has no lead index, with events disabled so
     * this automatic choice is not passed on to selection listeners.
     */
    private void ensureSelection(ListSelectionModel model) {
        if (model.getLeadSelectionIndex() != -1) {
            return;
        }
        try (AutoOff ignore = disableEvents.set()) {
            model.setSelectionInterval(0, 0);
        }
    }
    
    /**
     * Reselects the given columns by their new model index converted to view index; columns no
     * longer in the model are skipped.
     */
    private void setSelectedColumns(Column[] columns) {
        ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
        try (AutoOff ignore = disableEvents.set()) {
            selectionModel.clearSelection();
            for (Column column : columns) {
                int index = model.indexOf(column);
                if (index == -1) {
                    continue;
                }
                index = table.convertColumnIndexToView(index);
                selectionModel.addSelectionInterval(index, index);
            }
        }
    }
    
    /**
     * Reselects rows by looking up each info's index in the model; infos that are no longer
     * present are skipped.
     */
    private void setSelectedRows(TimeSeriesInfos selectedInfos) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        try (AutoOff ignore = disableEvents.set()) {
            selectionModel.clearSelection();
            selectedInfos.forEach(info -> {
                int index = model.indexOf(info);
                if (index == -1) {
                    return;
                }
                selectionModel.addSelectionInterval(index, index);
            });
        }
    }
    
    /**
     * Ignores repeated values so the footer is not redrawn for each identical progress report; any
     * new progress clears the truncation warning.
     */
    public void setLoadProgress(int loadProgress) {
        if (this.loadProgress == loadProgress) {
            return;
        }
        this.loadProgress = loadProgress;
        this.truncatedForMemoryReasons = false;
        updateFooter();
    }
    
    /**
     * Sets the scroll pane's border title. It is empty when the footer is hidden and a fixed
     * warning when rows were truncated. Otherwise it is the localized label followed by the load
     * percentage while loading, or the visible series count when done. For example, progress 40
     * shows "<label> 40%", and at 100 with 250 visible series it shows "<label> 250".
     */
    private void updateFooter() {
        if (!footerVisible) {
            SwingUtils.setBorderTitle(scrollPane, "", 6);
            return;
        }
        if (truncatedForMemoryReasons) {
            SwingUtils.setBorderTitle(scrollPane, "Too many rows", 6);
            return;
        }
        String loadState = loadProgress < 100 ? loadProgress + "%" : Integer.toString(model.getVisibleTimeSeriesCount());
        String header = samples ? TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesInfoPanel.Values")
                                : TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesInfoPanel.TimeSeries");
        SwingUtils.setBorderTitle(scrollPane, header + " " + loadState, 6);
    }
    
    /**
     * Rebuilds the table's columns: every current column is removed from the last index down, then
     * each prebuilt column whose model column is visible is added back in model order. The visible
     * set includes empty columns only when showEmptyColumns is set.
     */
    private void showHideColumns() {
        for (int i = table.getColumnCount() - 1; i >= 0; i--) {
            table.removeColumn(table.getColumnModel().getColumn(i));
        }
        Column[] visibleColumns = showEmptyColumns ? model.getVisibleColumns() : model.getNonEmptyVisibleColumns();
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (containsColumn(visibleColumns, model.getColumn(i))) {
                TableColumn column = tableColumns[i];
                // Clears any header value left from earlier use before the column is added back.
                column.setHeaderValue(null);
                table.addColumn(column);
            }
        }
    }
    
    /**
     * Location attribute columns are matched with equals, while all other columns must be the same
     * instance to count as visible.
     */
    private boolean containsColumn(Column[] visibleColumns, Column modelColumn) {
        if (modelColumn instanceof LocationAttributeColumn) {
            if (!ObjectArrayUtils.contains(visibleColumns, modelColumn)) {
                return false;
            }
        } else {
            if (!ObjectArrayUtils.containsReference(visibleColumns, modelColumn)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Closes the time series dialog, grid display, history popup and every tracked child window;
     * the panel itself stays usable.
     */
    @Override
    public void dispose() {
        if (gridDisplay != null) {
            gridDisplay.dispose();
        }
        if (timeSeriesDialog != null) {
            timeSeriesDialog.dispose();
        }
        if (historyPopup != null) {
            historyPopup.dispose();
        }
        for (int i = 0, childWindowsSize = childWindows.size(); i < childWindowsSize; i++) {
            childWindows.get(i).dispose();
        }
    }
    
    public void addColumnVisibilityChangeListener(Listener<TimeSeriesInfoTablePanel> listener) {
        columnVisibilityChangeListeners.add(listener);
    }
    
    public long getCalculatedStatistics() {
        return model.getCalculatedStatistics();
    }
    
    public Period getMaximumPeriod() {
        return model.getMaximumPeriod();
    }
    
    /**
     * Switches the panel to sample values: it keeps the listener called after deletes, has the
     * model show sample columns, hides the column chooser, switches the footer wording and shows
     * the history item. The columns are rebuilt on the next showHideColumns call.
     */
    public void makeSampleColumnsVisible(Listener<TimeSeriesInfoTablePanel> sampleValueDeleteChangeListener) {
        this.sampleValueDeleteChangeListener = sampleValueDeleteChangeListener;
        model.makeSampleColumnsVisible();
        selectColumnsMenuItem.setVisible(false);
        samples = true;
        showHistoryMenuItem.setVisible(true);
    }
    
    /**
     * Creates the view on first use with the current display-unit setting, view mode and sync
     * level, then caches it. Later changes reach it only through setTimeSeriesInfos, which updates
     * the view mode.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        if (timeSeriesView != null) {
            return timeSeriesView;
        }
        TimeSeriesView view = environment.createTimeSeriesView();
        view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        view.setViewMode(timeSeriesViewMode);
        view.setRequiredSyncLevel(5);
        timeSeriesView = view;
        return view;
    }
    
    /**
     * Adds interval statistic columns to the model, so tableColumns is rebuilt before
     * showHideColumns indexes it. Empty columns stay visible and the time series dialog opens in
     * editor mode.
     */
    public void makeIntervalStatisticColumnsVisible(Period[] intervals, TimeStep timeStep, boolean dependingOnTime, AttributeDefs attributeDefs) {
        model.makeIntervalStatisticsColumnsVisible(intervals, timeStep, dependingOnTime, attributeDefs);
        createColumns();
        showEmptyColumns = true;
        useTSDEditor = true;
        showHideColumns();
    }
    
    /**
     * Selects the rows matching the given headers; headers not in the model are skipped. It is
     * ignored while disableEvents is set, which stops a selection listener from feeding the
     * panel's own selection back into it.
     */
    public void setSelection(FewsTimeSeriesHeaders headers) {
        if (disableEvents.isSet()) {
            return;
        }
        try (AutoOff ignore = disableEvents.set()) {

            table.getSelectionModel().clearSelection();
            headers.forEach(header -> {
                int index = model.indexOf(header);
                if (index == -1) {
                    return;
                }
                table.getSelectionModel().addSelectionInterval(index, index);
            });
        }
    }
    
    public void addSelectionListener(Listener<TimeSeriesInfos> listener) {
        selectionListeners.add(listener);
    }
    
    /**
     * Takes effect at the next updateFooter call; the title is not redrawn here.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
    
    /**
     * Changes only the model's visibility; the table shows the change after the next
     * showHideColumns call.
     */
    public void setColumnVisible(Column modelColumn, boolean isVisible) {
        model.setColumnVisible(modelColumn, isVisible);
    }
    
    public int getVisibleColumnCount() {
        return model.getVisibleColumns().length;
    }
    
    /**
     * Enables editing of sample values: edit, delete, delete-until-reimport and comment items
     * appear, the dialog opens as an editor with editing headers, and the menu label is changed to
     * match.
     */
    public void makeSampleValuesEditable() {
        useTSDEditor = true;
        editMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);
        deleteUntilReimportMenuItem.setVisible(true);
        addCommentMenuItem.setVisible(true);
        showTSDMenuOption.setText(TimeSeriesInfoModel.MESSAGES.getString("TimeSeriesLister.ShowEditor"));
    }
}
