/*
 * Shows the flood locations found for the selected flood period in a sortable, filterable table,
 * above a forecasts table for the chosen locations, and drives the time series dialog from the
 * selection. Selection changes only set a dirty flag. A background thread polls that flag every
 * 200 ms, rebuilds the location list from observed and forecast threshold results plus
 * per-location warning counts, and then replaces the table contents on the Swing event thread.
 * While it does so it restores any saved row selection. Four user settings, toggled from the
 * context menu, decide which forecast pairings and property filters are passed to the time series
 * dialog.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.FloodPeriodSelection;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts.FloodLocationForecastsTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairings;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export.ExportForecastPairings;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.dropdownbutton.DropDownMenuItemProperties;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Acts as the flood period selection target: the flood period list calls the overridden setters,
 * and this panel passes the first selected period on to the nested forecasts panel.
 */
public class FloodLocationTablePanel extends JPanel implements FloodPeriodSelection {
    private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");
    private static final String SHOW_DUPLICATE_TIME_SERIES_USER_SETTING = "showDuplicateTimeSeries";
    private static final String SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING = "showNonDuplicateTimeSeries";
    private static final String SHOW_CHECKED_TIME_SERIES_USER_SETTING = "showCheckedTimeSeries";
    private static final String SHOW_UNCHECKED_TIME_SERIES_USER_SETTING = "showUncheckedTimeSeries";
    /**
     * Values of the Forecast_Duplicate property; showTimeSeriesDialogActionListener puts one of
     * them into the property filter when only duplicates or only non-duplicates are to be shown.
     */
    public static final String FORECAST_DUPLICATE_VALUE_NO = "No";
    public static final String FORECAST_DUPLICATE_VALUE_YES = "Yes";

    private FloodLocationForecastsTablePanel floodLocationForecastsTablePanel;

    private JTable table = null;
    private FloodLocationTableModel tableModel = null;
    private ConfigFile floodPeriodModuleConfig = null;
    private DataStore dataStore = null;
    private FewsEnvironment environment = null;
    /**
     * Set while the table model or selection is changed by code, so the selection listener does
     * not treat those changes as user selections and push them to the forecasts panel.
     */
    private boolean disableEvent = false;
    /**
     * Selection saved by keepCurrentLocationSelection and applied once by
     * markSelectedFloodLocations after the next reload; it is reset to null afterwards, so the
     * restore happens only once.
     */
    private List<FloodLocationData> selectedFloodLocations = null;
    private FloodLocationTableRowFilter filter = null;

    /**
     * Only element 0 is ever used for loading, export and dialog zoom; null and empty both mean no
     * period selected.
     */
    private List<FloodPeriod> selectedFloodPeriods = null;
    /**
     * Set by any caller that needs a reload; the poll thread clears it with getAndSet, so several
     * requests made within one 200 ms interval collapse into a single reload.
     */
    private final AtomicBoolean floodPeriodListDirty = new AtomicBoolean(false);
    /**
     * Volatile because the poll thread reads it while dispose writes it from another thread; once
     * false, the loop ends at the next check or interruption.
     */
    private volatile boolean alive = true;

    private static final Logger log = LogManager.getLogger();
    /**
     * Maps both the original menu action and its wrapper to the same properties object, so
     * fireActionEvent and selectMenuItem find the menu item state whichever listener they are
     * given.
     */
    private final Map<ActionListener, DropDownMenuItemProperties> menuItemProperties = new HashMap<ActionListener, DropDownMenuItemProperties>();
    private ActionListener wrapper = null;
    /**
     * Started at the end of the constructor and stopped in dispose; it does the data store reads
     * so they stay off the event thread.
     */
    private final Thread resultSetDirtyFloodLocationsDisplayThread = ThreadUtils.newThread(
            "_FloodLocationTablePanel.resultSetDirtyFloodLocationsDisplayThread", this::resultSetDirtyFloodLocationsDisplayRunnable);

    /**
     * Polls every 200 ms and reloads only when the dirty flag was set. An Interruption ends the
     * loop only after dispose has cleared alive; otherwise polling goes on. Any other exception is
     * rethrown unchecked, which ends this thread.
     */
    private void resultSetDirtyFloodLocationsDisplayRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(200L);
                if (!floodPeriodListDirty.getAndSet(false))
                    continue;
                updateResultSet();
            } catch (Interruption exception) {
                if (!alive) break;
                //else continue
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs on the poll thread. With no selected period it clears the table; otherwise it loads the
     * locations of the first selected period only.
     */
    private void updateResultSet() throws Exception {
        if (selectedFloodPeriods == null || selectedFloodPeriods.isEmpty()) {
            setFloodLocations(new ArrayList<>());
            return;
        }
        setFloodLocations(getFloodLocationByFloodPeriod(selectedFloodPeriods.get(0)));
    }

    /**
     * Builds a view restricted to the flood period, with an unlimited number of forecasts per
     * search period, and merges two maps keyed by location. The observed pass runs first, so
     * observed locations come first in the result, followed by forecast-only locations in their
     * map order. Warning counts are then filled in by updateStatistics.
     */
    public List<FloodLocationData> getFloodLocationByFloodPeriod(FloodPeriod floodPeriod) throws Exception {
        TimeSeriesView view = dataStore.createTimeSeriesView(environment.getSession(), environment.getRegionConfig(), environment.getSystemTime());
        view.setOverruleViewPeriodAlways(true);
        view.setOverrulingViewPeriod(floodPeriod.getPeriod());
        view.setForecastSearchPeriods(new Period[]{floodPeriod.getPeriod()});
        view.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);

        FloodPeriodsModule floodPeriodsModule = new FloodPeriodsModule();
        Map<Location, FloodLocationData> observedData = new LinkedHashMap<>();
        // Observed pass: creates an entry per location and sets only the observed severity.
        addToList( floodPeriodsModule.getMostSevereObservedThresholdsPerLocation(dataStore, view, floodPeriod.getAreaId(), floodPeriodModuleConfig), observedData, true);
        // Forecast pass: reuses the entry made by the observed pass for the same location and adds
        // the forecast severity. Re-putting an existing key keeps its place in the LinkedHashMap.
        addToList(floodPeriodsModule.getMostSevereForecastThresholdsPerLocation(dataStore, view, floodPeriod.getAreaId(), floodPeriodModuleConfig), observedData, false);
        List<FloodLocationData> floodLocationDataList = new ArrayList<>(observedData.values());
        updateStatistics(floodLocationDataList, floodPeriod);
        return floodLocationDataList;
    }

    /**
     * Reads, per location, its external forecasting time series within the period. It counts every
     * time step as a warning and the steps whose Forecast_Checked property is "Checked" as checked
     * warnings. For example, arrays of 3 and 2 steps with one step marked Checked give 5 warnings
     * and 1 checked. A fresh view is made for each location, so it costs one read per row.
     */
    private void updateStatistics(List<FloodLocationData> floodLocationDataList, FloodPeriod floodPeriod) throws Exception {
        for (FloodLocationData floodLocationData : floodLocationDataList) {
            TimeSeriesView view = dataStore.createTimeSeriesView(environment.getSession(), environment.getRegionConfig(), environment.getSystemTime());
            view.setOverruleViewPeriodAlways(true);
            view.setOverrulingViewPeriod(floodPeriod.getPeriod());
            view.setForecastSearchPeriods(new Period[]{floodPeriod.getPeriod()});
            view.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);

            FloodPeriodsModule floodPeriodsModule = new FloodPeriodsModule();
            Set<Location> locations = new HashSet<>();
            locations.add(floodLocationData.getLocation());
            TimeSeriesSets timeSeriesSets = floodPeriodsModule.getTimeSeriesSets(environment.getRegionConfig(), LocationUtils.asList(locations), floodPeriodModuleConfig).createSubSets(TimeSeriesType.EXTERNAL_FORECASTING);
            int numberOfWarnings = 0;
            int numberOfCheckedWarnings = 0;
            TimeSeriesArrays timeSeriesArrays = view.read(timeSeriesSets);
            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                numberOfWarnings += timeSeriesArray.size();
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    // A missing property yields null, and null or any other text counts as
                    // unchecked.
                    String isCheckedValue = timeSeriesArray.getProperties(j).getString("Forecast_Checked", null);
                    numberOfCheckedWarnings += isCheckedValue != null && "Checked".equals(isCheckedValue) ? 1 : 0;
                }
            }
            floodLocationData.setNumberOfWarnings(numberOfWarnings);
            floodLocationData.setNumberOfCheckedWarnings(numberOfCheckedWarnings);
        }
    }

    /**
     * Returns TimeSeriesSets.NONE when the lookup throws; the caller compares by identity against
     * NONE to skip opening the dialog.
     */
    private TimeSeriesSets getTimeSeriesSetsForLocations(Locations locations) {
        FloodPeriodsModule floodPeriodsModule = new FloodPeriodsModule();
        try {
            return floodPeriodsModule.getTimeSeriesSets(environment.getRegionConfig(), locations, floodPeriodModuleConfig);
        } catch (Exception e) {
            log.error(e);
        }
        return TimeSeriesSets.NONE;
    }

    /**
     * Merges one threshold map into outputMap, setting either the observed or the forecast
     * severity from the threshold's up warning level name. A null threshold or a null level gives
     * a null severity. The warning count is reset to 0 on every pass and is overwritten later by
     * updateStatistics.
     */
    private static void addToList(Map<Location, FloodPeriod.Builder> observedThresholdBuilderPerLocationMap, Map<Location, FloodLocationData> outputMap, boolean isObservedMap) {
        for (Map.Entry<Location, FloodPeriod.Builder> entry : observedThresholdBuilderPerLocationMap.entrySet()) {
            FloodLocationData newFloodLocationData = outputMap.get(entry.getKey());
            if (newFloodLocationData == null)
                newFloodLocationData = new FloodLocationData();
            newFloodLocationData.setLocation(entry.getKey());
            // The cast assumes every event threshold in these maps is a LevelThreshold; any other
            // type throws ClassCastException here.
            LevelThreshold threshold = (LevelThreshold) entry.getValue().getEventThreshold();
            if (isObservedMap)
                newFloodLocationData.setObservedSeverity(threshold != null && threshold.getUpWarningLevel() != null ? threshold.getUpWarningLevel().getName() : null);
            if (!isObservedMap) {
                newFloodLocationData.setForecastSeverity(threshold != null && threshold.getUpWarningLevel() != null ? threshold.getUpWarningLevel().getName() : null);
            }
            newFloodLocationData.setNumberOfWarnings(0);
            outputMap.put(entry.getKey(), newFloodLocationData);
        }
    }

    /**
     * Called from the poll thread, so both steps are queued on the event thread and run in order:
     * the forecasts panel selection is cleared first, then the model is replaced. disableEvent
     * stays true during the replacement and selection restore, and the finally resets it even if
     * either step throws.
     */
    private void setFloodLocations(List<FloodLocationData> floodLocationDataList) {
        SwingUtilities.invokeLater(() -> floodLocationForecastsTablePanel.setSelectedFloodLocations(new ArrayList<>()));
        SwingUtilities.invokeLater(() -> {
            disableEvent = true;
            try {
                tableModel.setFloodLocations(floodLocationDataList);
                markSelectedFloodLocations();
            } finally {
                disableEvent = false;
            }
        });
    }

    /**
     * Compares each model row with the saved locations by id and selects matches in view
     * coordinates, because sorting and filtering can place a model row anywhere in the view. Rows
     * whose location id is null are never matched.
     */
    private void markSelectedFloodLocations() {
        if (selectedFloodLocations != null) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                String locationId = tableModel.getFloodLocation(i).getLocation().getId();
                for (int j = 0; j < selectedFloodLocations.size(); j++) {
                    FloodLocationData floodLocationData = selectedFloodLocations.get(j);
                    if (locationId != null && floodLocationData.getLocation() != null && locationId.equals(floodLocationData.getLocation().getId())) {
                        int rowIndex = table.convertRowIndexToView(i);
                        table.addRowSelectionInterval(rowIndex, rowIndex);
                    }
                }
            }
        }
        selectedFloodLocations = null;
    }

    @Override
    public void setSelectedFloodPeriods(final List<FloodPeriod> selectedFloodPeriods) {
        // Records the selection and requests a reload. The actual reload runs asynchronously on
        // the poll thread, while the forecasts panel is updated at once with the first period and
        // an empty location selection.
        this.selectedFloodPeriods = selectedFloodPeriods;
        FloodPeriod floodPeriod = null;
        if (this.selectedFloodPeriods != null && !this.selectedFloodPeriods.isEmpty()) {
            floodPeriod = this.selectedFloodPeriods.get(0);
        }
        this.floodLocationForecastsTablePanel.setSelectedFloodPeriod(floodPeriod);
        this.floodLocationForecastsTablePanel.setSelectedFloodLocations(new ArrayList<>());
        this.floodLocationForecastsTablePanel.setFloodLocationsDirty();
        this.floodPeriodListDirty.set(true);
    }

    public void refreshFloodLocationData() {
        floodPeriodListDirty.set(true);
    }

    @Override
    public void setFloodPeriods(List<FloodPeriod> eventList) {
        selectedFloodPeriods = new ArrayList<>();
        setFloodLocations(new ArrayList<>());
        this.floodLocationForecastsTablePanel.setSelectedFloodLocations(new ArrayList<>());
        this.floodLocationForecastsTablePanel.setFloodLocationsDirty();
        floodPeriodListDirty.set(true);
    }

    @Override
    public void setAreaIds(List<String> areaIds) {
        //not used
    }

    /**
     * Counts view rows, so rows hidden by the row filter are not counted.
     */
    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }

    /**
     * Reacts only to user selection changes. It skips intermediate adjusting events and any change
     * made while disableEvent is set, and sets the flag itself while it works. Selected view rows
     * are converted to model indices before the rows are looked up. The dialog refresh is queued
     * with invokeLater so it runs after this event has finished.
     */
    private final ListSelectionListener selectionListener = event -> {
        // Ignore extra messages.
        if (event.getValueIsAdjusting()) return;
        if (table == null) return;
        if (disableEvent) return;

        // Change of focus. Get selected data.
        disableEvent = true;

        // Get selected rows from table and translate to model indices. 
        int[] selectedRowIndexes = convertRowIndicesViewToModel(table.getSelectedRows());
        List<FloodLocationData> selectedFloodLocations = new ArrayList<>();
        for (int index : selectedRowIndexes) {
            selectedFloodLocations.add(tableModel.getFloodLocation(index));
        }
        floodLocationForecastsTablePanel.setSelectedFloodLocations(selectedFloodLocations);
        floodLocationForecastsTablePanel.setFloodLocationsDirty();
        SwingUtilities.invokeLater(() -> showTimeSeriesDialogActionListener(null));
        disableEvent = false;
    };

    /**
     * Wraps the action so every click goes through fireActionEvent, which updates the radio state
     * before the action toggles the stored setting. Each item is registered under its own group
     * id, taken from the stored setting.
     */
    private JMenuItem addRadioButtonMenuItem(String iconPath, String text, String keyStrokeStr, ActionListener actionListener, boolean selected, String groupId, String menuItemName, JPopupMenuPlus contextMenu) {
        wrapper = (ActionEvent e) -> fireActionEvent(e, actionListener);
        JMenuItem item = contextMenu.add(text, keyStrokeStr, iconPath, selected, wrapper);
        item.setName(menuItemName);
        DropDownMenuItemProperties menuItemProperty = new DropDownMenuItemProperties(true, selected, groupId, item);
        menuItemProperties.put(actionListener, menuItemProperty);
        menuItemProperties.put(wrapper, menuItemProperty);
        return item;
    }

    /**
     * Looks up the properties for the original listener, updates them first, then runs the
     * listener.
     */
    public void fireActionEvent(ActionEvent actionEvent, ActionListener listener) {
        DropDownMenuItemProperties menuItemProperty = menuItemProperties.get(listener);
        if (menuItemProperty != null) {
            selectMenuItem(listener);
        }
        listener.actionPerformed(actionEvent);
    }

    /**
     * Runs before the action toggles its setting, so the stored value is still the old one. Each
     * matching property is set to its negation, which is the value the toggle is about to store.
     * Example: checked is true, so the item becomes unselected, and showCheckedTimeSeries then
     * stores false. The original and wrapper keys share one properties object, so it is set more
     * than once to the same value.
     */
    private void selectMenuItem(ActionListener actionListener) {
        boolean showCheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showUncheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        boolean showNonDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        DropDownMenuItemProperties selectedProperty = menuItemProperties.get(actionListener);
        if (selectedProperty == null)
            return;
        if (selectedProperty.isRadioButtonMenuItem()) {
            for (DropDownMenuItemProperties property : menuItemProperties.values()) {
                if (property.isRadioButtonMenuItem() && TextUtils.equals(selectedProperty.getGroupId(), property.getGroupId())) {
                    boolean currentSelectionState = false;
                    if (selectedProperty.getGroupId().equals("checked")) {
                        currentSelectionState = showCheckedTimeSeries;
                    }
                    if (selectedProperty.getGroupId().equals("unchecked")) {
                        currentSelectionState = showUncheckedTimeSeries;
                    }
                    if (selectedProperty.getGroupId().equals("duplicate")) {
                        currentSelectionState = showDuplicateTimeSeries;
                    }
                    if (selectedProperty.getGroupId().equals("nonduplicate")) {
                        currentSelectionState = showNonDuplicateTimeSeries;
                    }
                    property.setSelected(!currentSelectionState);
                    selectedProperty.setSelected(!currentSelectionState);
                }
            }
        }
    }

    /**
     * Marks every registered menu item selected, to match showAllTimeSeries setting all four
     * settings back to true.
     */
    private void markMenuItemsChecked() {
        if (menuItemProperties == null)
            return;
        for (DropDownMenuItemProperties val : menuItemProperties.values()) {
            val.setSelected(true);
        }
    }

    /**
     * The order of steps matters: the filter is sized from the model's column count, the forecasts
     * panel gets this panel as its selection owner, and the poll thread is started only after
     * initTable, so a reload never runs before the table and the forecasts panel exist.
     */
    public FloodLocationTablePanel(FewsEnvironment environment, ConfigFile floodPeriodModuleConfig, Map<String, Threshold> thresholds) throws Exception {
        this.environment = environment;
        this.floodPeriodModuleConfig = floodPeriodModuleConfig;
        setLayout(new BorderLayout());
        dataStore = environment.getDataStore();

        FloodLocationTableModel.Builder builder = new FloodLocationTableModel.Builder(dataStore, environment.getRegionConfig())
                .addColumn(FloodLocationTableColumnType.NAME)
                .addColumn(FloodLocationTableColumnType.NUMBER_OF_WARNINGS)
                .addColumn(FloodLocationTableColumnType.NUMBER_OF_CHECKED_FORECASTS)
                .addColumn(FloodLocationTableColumnType.FORECAST_SEVERITY)
                .addColumn(FloodLocationTableColumnType.OBSERVED_SEVERITY);

        tableModel = new FloodLocationTableModel(builder, environment.getDataStore());
        filter = new FloodLocationTableRowFilter(tableModel.getColumnCount());
        table = new JTable(tableModel);

        JPopupMenuPlus contextMenu = new JPopupMenuPlus();
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.add(MESSAGES.getString("FloodLocationTableContextMenu.ShowTimeSeriesDialog"), "F10", this::showAllTimeSeries);

        // Initial radio states come from the stored settings, defaulting to true, so a first run
        // shows all kinds of pairings.
        boolean showCheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showUncheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        boolean showNonDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, true);

        addRadioButtonMenuItem(null, MESSAGES.getString("FloodLocationTableContextMenu.ShowTimeSeriesDialogChecked"), "ctrl shift C", this::showCheckedTimeSeries, showCheckedTimeSeries, "checked", null, contextMenu);
        addRadioButtonMenuItem(null, MESSAGES.getString("FloodLocationTableContextMenu.ShowTimeSeriesDialogUnchecked"), "ctrl shift U", this::showUncheckedTimeSeries, showUncheckedTimeSeries, "unchecked", null, contextMenu);
        addRadioButtonMenuItem(null, MESSAGES.getString("FloodLocationTableContextMenu.ShowTimeSeriesDialogDuplicate"), "ctrl shift D", this::showDuplicateTimeSeries, showDuplicateTimeSeries, "duplicate", null, contextMenu);
        addRadioButtonMenuItem(null, MESSAGES.getString("FloodLocationTableContextMenu.ShowTimeSeriesDialogNonDuplicate"), "ctrl shift N", this::showNonDuplicateTimeSeries, showNonDuplicateTimeSeries, "nonduplicate", null, contextMenu);
        contextMenu.addSeparator();
        contextMenu.add(MESSAGES.getString("FloodLocationTableContextMenu.ExportPairingTable"), "ctrl shift S", this::exportPairingTableActionListener);
        contextMenu.add(MESSAGES.getString("FloodLocationTableContextMenu.CheckAllPairings"), "ctrl shift P", this::markAllPairingsCheckedActionListener);
        contextMenu.registerAsContextMenu();
        JPanel tablePanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setAutoscrolls(true);
        scrollPane.getViewport().add(table);
        scrollPane.setColumnHeaderView(table.getTableHeader());
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        JSplitPane splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(10);

        splitPane.add(tablePanel, JSplitPane.TOP);
        this.floodLocationForecastsTablePanel = new FloodLocationForecastsTablePanel(environment, floodPeriodModuleConfig, thresholds, this);
        splitPane.add(floodLocationForecastsTablePanel, JSplitPane.BOTTOM);
        // The same 0.3 is used as the proportional divider position and as the resize weight, so
        // the top table gets 30 percent of any extra height.
        float splitPaneRatioBorder = 0.3f;
        splitPane.setDividerLocation(splitPaneRatioBorder);
        splitPane.setResizeWeight(splitPaneRatioBorder);
        add(splitPane, BorderLayout.CENTER);

        initTable();
        resultSetDirtyFloodLocationsDisplayThread.start();
    }

    /**
     * Saves the current rows as model data, so markSelectedFloodLocations can restore them by
     * location id after the table is reloaded.
     */
    public void keepCurrentLocationSelection() {
        // Get selected rows from table and translate to model indices. 
        int[] selectedRowIndexes = convertRowIndicesViewToModel(table.getSelectedRows());
        if (selectedRowIndexes != null) {
            selectedFloodLocations = new ArrayList<>();
            for (int index : selectedRowIndexes) {
                FloodLocationData floodLocationData = tableModel.getFloodLocation(index);
                selectedFloodLocations.add(floodLocationData);
            }
        }
    }

    /**
     * Saves both panels' selections before marking all pairings checked, then marks both dirty.
     * The reload then shows the new checked counts and puts the user's selection back.
     */
    private void markAllPairingsCheckedActionListener(ActionEvent e) {
        if (selectedFloodPeriods == null || selectedFloodPeriods.isEmpty()) return;
        keepCurrentLocationSelection();
        floodLocationForecastsTablePanel.keepCurrentPairingSelection();
        floodLocationForecastsTablePanel.markAllPairingsChecked();
        floodLocationForecastsTablePanel.setFloodLocationsDirty();
        floodPeriodListDirty.set(true);
    }

    /**
     * Exports the pairings of the selected rows for the first selected period, grouped under one
     * flood period entry. That entry is named after the area's location, or has an empty name when
     * the area id is not a known location. The file name is built from the area id, for example
     * area R1 gives pairing_R1.xml.
     */
    private void exportPairingTableActionListener(ActionEvent e) {
        if (selectedFloodPeriods == null || selectedFloodPeriods.isEmpty()) return;
        FloodPeriod floodPeriod = selectedFloodPeriods.get(0);
        int[] selectedRowIndexes = convertRowIndicesViewToModel(table.getSelectedRows());
        List<FloodLocationData> selectedFloodLocations = new ArrayList<>();
        Map<FloodPeriodData, List<FloodLocationData>> floodPeriodsDataWithFloodLocationDataList = new LinkedHashMap<>();
        for (int index : selectedRowIndexes) {
            selectedFloodLocations.add(tableModel.getFloodLocation(index));
        }
        Location foundLocation = environment.getRegionConfig().getLocations().get(floodPeriod.getAreaId());
        floodPeriodsDataWithFloodLocationDataList.put(new FloodPeriodData(floodPeriod, foundLocation == null ? "" : foundLocation.getName()), selectedFloodLocations);
        Map<FloodLocationData, List<ForecastPairing>> pairingsPerLocation = new LinkedHashMap<>();
        for (FloodLocationData floodLocationData : selectedFloodLocations) {
            List<ForecastPairing> pairings = floodLocationForecastsTablePanel.getForecastPairingsByLocation(floodLocationData);
            pairingsPerLocation.put(floodLocationData, pairings);
        }
        ForecastPairings forecastPairings = new ForecastPairings(floodPeriodsDataWithFloodLocationDataList, pairingsPerLocation);
        ExportForecastPairings.exportParingsFromGui(this, forecastPairings, "pairing_" + floodPeriod.getAreaId() + ".xml");
    }

    /**
     * Each of these four actions flips one stored setting, defaulting to true, and then refreshes
     * the dialog with the new filter.
     */
    private void showCheckedTimeSeries(ActionEvent e) {
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, !UserSettings.getBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, true));
        showTimeSeriesDialogActionListener(e);
    }

    private void showUncheckedTimeSeries(ActionEvent e) {
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, !UserSettings.getBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, true));
        showTimeSeriesDialogActionListener(e);
    }

    private void showDuplicateTimeSeries(ActionEvent e) {
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, !UserSettings.getBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, true));
        showTimeSeriesDialogActionListener(e);
    }

    private void showNonDuplicateTimeSeries(ActionEvent e) {
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, !UserSettings.getBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, true));
        showTimeSeriesDialogActionListener(e);
    }

    /**
     * Resets all four filters to show everything and syncs the menu items before refreshing the
     * dialog.
     */
    private void showAllTimeSeries(ActionEvent e) {
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, true);
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, true);
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        UserSettings.setBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        markMenuItemsChecked();
        showTimeSeriesDialogActionListener(e);
    }

    /**
     * Sends the selected locations' time series sets to the shared time series dialog. It returns
     * early when the lookup failed or no dialog exists. Pairings from the forecasts panel are
     * filtered by the four settings and de-duplicated by array before they are passed as the
     * selected series.
     */
    private void showTimeSeriesDialogActionListener(ActionEvent e) {
        int[] modelSelectedRowIndexes = convertRowIndicesViewToModel(table.getSelectedRows());
        Location[] locations = new Location[modelSelectedRowIndexes.length];
        for (int i = 0; i < modelSelectedRowIndexes.length; i++) {
            locations[i] = tableModel.getFloodLocation(modelSelectedRowIndexes[i]).getLocation();
        }
        final TimeSeriesSets selectedTimeSeriesSets = getTimeSeriesSetsForLocations(LocationUtils.asList(locations));
        if (selectedTimeSeriesSets == TimeSeriesSets.NONE) return;
        final TimeSeriesDialog dialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
        if (dialog == null) return;

        boolean showCheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_CHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showUncheckedTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_UNCHECKED_TIME_SERIES_USER_SETTING, true);
        boolean showDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        boolean showNonDuplicateTimeSeries = UserSettings.getBoolean("FloodLocationTablePanel", SHOW_NON_DUPLICATE_TIME_SERIES_USER_SETTING, true);
        List<ForecastPairing> modelPairings = floodLocationForecastsTablePanel.getSelectedForecastPairings();
        List<TimeSeriesArray> values1 = new ArrayList<>();
        for (ForecastPairing pairing : modelPairings) {
            // Each pair of settings filters on its own: when only one side is shown, pairings of
            // the other side are skipped, and when neither side is shown, every pairing is
            // skipped. Example: checked shown and unchecked hidden skips pairings whose forecast
            // is unchecked. When both sides are shown, that pair does not filter.
            if (showCheckedTimeSeries && !showUncheckedTimeSeries && !pairing.isForecastChecked()
                    || showUncheckedTimeSeries && !showCheckedTimeSeries && pairing.isForecastChecked()
                    || showNonDuplicateTimeSeries && !showDuplicateTimeSeries && pairing.isDuplicate()
                    || showDuplicateTimeSeries && !showNonDuplicateTimeSeries && !pairing.isDuplicate()
                    || !showUncheckedTimeSeries && !showCheckedTimeSeries
                    || !showDuplicateTimeSeries && !showNonDuplicateTimeSeries
            ) continue;

            // The same external forecast array can belong to several pairings; contains uses
            // equals, so it is added once.
            if (values1.contains(pairing.getExternalForecastTimeSeriesArray())) continue;
            values1.add(pairing.getExternalForecastTimeSeriesArray());
        }
        TimeSeriesArrays filteredFloodLocationTimeSeriesArrays  = new TimeSeriesArrays(TimeSeriesArray.clasz.<TimeSeriesArray>newArrayFrom(values1));
        Properties filteredProperties = null;
        // A property filter is built only when at least one kind is hidden. With both sides of a
        // pair hidden, that property is filtered on the empty string.
        if (!showDuplicateTimeSeries || !showNonDuplicateTimeSeries || !showCheckedTimeSeries || !showUncheckedTimeSeries) {
            Properties.Builder builder = new Properties.Builder();
            if (showDuplicateTimeSeries == false && showNonDuplicateTimeSeries) {
                builder.addString("Forecast_Duplicate", FORECAST_DUPLICATE_VALUE_NO);
            }
            if (showNonDuplicateTimeSeries == false && showDuplicateTimeSeries) {
                builder.addString("Forecast_Duplicate", FORECAST_DUPLICATE_VALUE_YES);
            }
            if (showDuplicateTimeSeries == false && showNonDuplicateTimeSeries == false) {
                builder.addString("Forecast_Duplicate", "");
            }
            if (showUncheckedTimeSeries == false && showCheckedTimeSeries) {
                builder.addString("Forecast_Checked", "Checked");
            }
            if (showCheckedTimeSeries == false && showUncheckedTimeSeries) {
                builder.addString("Forecast_Checked", "Unchecked");
            }
            if (showCheckedTimeSeries == false && showUncheckedTimeSeries == false) {
                builder.addString("Forecast_Checked", "");
            }
            filteredProperties = builder.build();
        }
        dialog.setSelectedTimeSeriesSets(selectedTimeSeriesSets, filteredProperties, false);
        dialog.setSelectedTimeSeries(filteredFloodLocationTimeSeriesArrays);
        dialog.showSelectedTimeSeriesSets();

        // Zooms the dialog to the first selected period and sets its forecast search period
        // relative to the current system time.
        if (selectedFloodPeriods != null && !selectedFloodPeriods.isEmpty()) {
            FloodPeriod period = selectedFloodPeriods.get(0);
            dialog.setZoomedPeriod(period.getPeriod());
            dialog.setForecastSearchPeriod(period.getPeriod().toRelativePeriod(environment.getSystemTime()));
        }
    }

    /**
     * Clears alive before stopping the thread, so the Interruption handler in the poll loop ends
     * the loop instead of polling on.
     */
    @Override
    public void dispose() {
        floodLocationForecastsTablePanel.dispose();
        alive = false;
        ThreadUtils.stop(resultSetDirtyFloodLocationsDisplayThread);
    }

    /**
     * Installs the renderer for plain and date columns, takes each column's preferred width from
     * its column type, and sorts by model column 2 descending and then column 1 ascending. The row
     * filter is set after the initial sort.
     */
    private void initTable() {
        DataTipManager.get().register(table);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.getSelectionModel().addListSelectionListener(selectionListener);
        FloodLocationTableCellRenderer floodLocationTableCellRenderer = new FloodLocationTableCellRenderer(table, filter, environment.getDateFormat(), environment);
        table.setDefaultRenderer(Object.class, floodLocationTableCellRenderer);
        table.setDefaultRenderer(Date.class, floodLocationTableCellRenderer);

        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            FloodLocationTableColumnType columnType = tableModel.getTableColumnType(i);
            int width = columnType.getWidth();
            columnModel.getColumn(i).setPreferredWidth(width);
        }
        TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        sortKeys.add(new RowSorter.SortKey(2, SortOrder.DESCENDING));
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
        sorter.setRowFilter(filter);
    }

    /**
     * Sorting and filtering make view and model row numbers differ, for example view row 0 can be
     * model row 3, so every lookup in tableModel goes through this conversion.
     */
    private int[] convertRowIndicesViewToModel(int[] viewRowIndexes) {
        int[] modelRowIndices = new int[viewRowIndexes.length];
        for (int i = 0; i < modelRowIndices.length; i++) {
            modelRowIndices[i] = table.convertRowIndexToModel(viewRowIndexes[i]);
        }
        return modelRowIndices;
    }
}
