/*
 * Shows the forecast pairings of the chosen flood period and flood locations in a sortable,
 * filterable and editable table. Callers set the period and locations, then call
 * setFloodLocationsDirty. A background thread notices the flag within about 200 ms, recomputes the
 * pairings off the event thread, gives every pairing without a status the unchecked status and
 * writes its time series to the data store. It then hands the list to the table model on the event
 * thread. Selecting rows sends their distinct external forecast series to the primary or first
 * time series dialog, and disableEvent stops that while the panel changes rows itself.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations.FloodLocationTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastFloodLevelType;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastFloodPartDay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastFloodPartDayType;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastFloodPredictionType;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastFloodSeverityType;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairingUtils;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ObservedCharacteristicsType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class FloodLocationForecastsTablePanel extends JPanel {
    /**
     * Message bundle looked up in the package of VerificationAnalysisDisplay, not this one.
     */
    private final static Messages MESSAGES=Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");

    /**
     * Choices offered by the duplicate column editor.
     */
    public static final String DUPLICATE_VALUE_NO="No";
    public static final String DUPLICATE_VALUE_YES="Yes";

    private final FewsEnvironment environment;
    private final ConfigFile floodPeriodModuleConfig;
    private final DataStore dataStore;

    private FloodLocationForecastsTableModel tableModel=null;
    private final FloodLocationForecastsTableRowFilter filter;
    private JTable table=null;

    /**
     * Set while the panel updates the model or selection itself, so the selection listener skips
     * those events.
     */
    private boolean disableEvent = false;
    private volatile boolean alive = true;
    private FloodPeriod selectedFloodPeriod = null;
    /**
     * Set by setFloodLocationsDirty and cleared by getAndSet in the polling thread, so each
     * request triggers at most one reload.
     */
    private final AtomicBoolean floodLocationForecastsDirty=new AtomicBoolean(false);
    private List<FloodLocationData> selectedFloodLocations = null;
    /**
     * Last loaded pairings, replaced as a whole on each reload and null until the first one.
     */
    private List<ForecastPairing> forecastPairings = null;
    private final FloodPeriodsModule module;
    private final Map<String, Threshold> thresholdMap;

    private final FloodLocationTablePanel parentPanel;

    public FloodLocationForecastsTablePanel(FewsEnvironment environment,
                                            ConfigFile floodPeriodModuleConfig,
                                            Map<String, Threshold> thresholdMap,
                                            FloodLocationTablePanel parentPanel) throws Exception {

        this.environment = environment;
        this.floodPeriodModuleConfig = floodPeriodModuleConfig;
        this.parentPanel = parentPanel;
        setLayout(new BorderLayout());

        dataStore = environment.getDataStore();
        module = new FloodPeriodsModule();
        FloodPeriodsModuleComplexType complexType = (FloodPeriodsModuleComplexType) floodPeriodModuleConfig.unmarshal(FloodPeriodsModuleComplexType.class);
        this.thresholdMap = thresholdMap;

        FloodLocationForecastsTableModel.Builder builder = new FloodLocationForecastsTableModel.Builder(dataStore, environment.getRegionConfig(), environment, parentPanel, this)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_WARNING_NUMBER)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_ISSUE_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_NEXT_ISSUE_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_PREDICTION_START_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_PREDICTION_END_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_PART_DAY_TYPE)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_PART_DAY)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_WARNING_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.OBSERVED_DATE_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_FLOOD_PREDICTION_TYPE)
                .addColumn(FloodLocationForecastsTableColumnType.OBSERVED_CHARACTERISTICS)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_LEVEL)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_SEVERITY)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_UPPER_VALUE)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_LOWER_VALUE)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_CENTRAL_VALUE)
                .addColumn(FloodLocationForecastsTableColumnType.OBSERVED_MAGNITUDE)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_LEAD_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.OBSERVED_ACTUAL_LEAD_TIME)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_DUPLICATE)
                .addColumn(FloodLocationForecastsTableColumnType.FORECAST_STATUS);

        tableModel = new FloodLocationForecastsTableModel(builder, environment, parentPanel, this);
        filter = new FloodLocationForecastsTableRowFilter(tableModel.getColumnCount());
        table = new JTable(tableModel);
        // Truncates the scaled factor, so at 100% scaling 1.1 becomes 1 and the height stays the
        // default, and at 200% 2.2 becomes 2. initTable later sets the height to 20, replacing
        // this value.
        table.setRowHeight(new JTable().getRowHeight()*(int)(1.1*SwingUtils.getDisplayScalingPercentage()/100));

        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setBorder(null);
        jScrollPane.setAutoscrolls(true);

        jScrollPane.getViewport().add(table);
        jScrollPane.setColumnHeaderView(table.getTableHeader());
        add(jScrollPane, BorderLayout.CENTER);
        // Replaces the column header viewport with one whose preferred height is fixed at 50
        // pixels, with the width still computed by default.
        jScrollPane.setColumnHeader(new JViewport() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.height = 50;
                return d;
            }
        });
        initTable();

        // Started last, because the polling loop uses the table model and table built above.
        resultSetDirtyFloodLocationsDisplayThread.start();
    }

    private void initTable() {
        DataTipManager.get().register(table);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.getSelectionModel().addListSelectionListener(selectionListener);

        // One renderer instance serves Object, Date and String cells, and it gets the row filter
        // so it can check which columns are filtered.
        final FloodLocationForecastsTableCellRenderer renderer = new FloodLocationForecastsTableCellRenderer(table, filter, environment.getDateFormat(), environment);
        final FloodLocationForecastsTableCellDateEditor floodPeriodTableCellDateEditor = new FloodLocationForecastsTableCellDateEditor(environment.getDateFormat());

        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(Date.class, renderer);
        table.setDefaultEditor(Date.class, floodPeriodTableCellDateEditor);
        table.setDefaultRenderer(String.class, renderer);
        table.setRowHeight(20);

        final TableColumnModel cm = table.getColumnModel();
        // Widths come from each model column's type, and the editor helpers attach combo editors
        // to the matching columns.
        for (int i = 0; i < cm.getColumnCount(); i++) {
            final int width = tableModel.getTableColumnType(i).getWidth();
            final TableColumn column = cm.getColumn(i);
            setEditorForColumn(column);
            column.setPreferredWidth(width);
        }

        // Rows start sorted ascending on the first model column, and the filter is applied on top
        // of that sort.
        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
        sorter.setRowFilter(filter);
    }

    private List<ForecastPairing> selectedPairings = null;

    /**
     * Saves the pairings behind the selected rows so that the next reload can select the same
     * pairings again through markSelectedPairings.
     */
    public void keepCurrentPairingSelection(){
        int[] selectedRowIndices = convertRowIndicesViewToModel(table.getSelectedRows());

        if(selectedRowIndices!=null){
            selectedPairings = new ArrayList<>();
            for(int selectedRowIndex : selectedRowIndices){
                ForecastPairing selectedPairing = tableModel.getFloodLocationForecasts(selectedRowIndex);
                selectedPairings.add(selectedPairing);
            }
        }
    }

    public void refreshSelectedRow(){
        // Model indices are taken before fireTableDataChanged clears the selection and mapped back
        // to view rows afterwards. The same rows are selected again only while the model keeps its
        // row count and order.
        int[] selectedRowIndices = convertRowIndicesViewToModel(table.getSelectedRows());
        tableModel.fireTableDataChanged();

        for(int i=0;i<selectedRowIndices.length;i++){
            table.getSelectionModel().addSelectionInterval(table.convertRowIndexToView(selectedRowIndices[i]), table.convertRowIndexToView(selectedRowIndices[i]));
        }
    }

    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent event) {
            // Skips adjusting events, events before the table exists and events the panel causes
            // itself, and otherwise acts once per finished selection change.
            if (event.getValueIsAdjusting())
                return;
            if (table == null)
                return;
            if (disableEvent)
                return;

            disableEvent = true;
            final int[] selectedRowIndices = convertRowIndicesViewToModel(table.getSelectedRows());

            List<ForecastPairing> forecastPairingList = new ArrayList<> ();

            for(int selectedRowIndex : selectedRowIndices)
                forecastPairingList.add(tableModel.getFloodLocationForecasts(selectedRowIndex));

            List<TimeSeriesArray> selectedTimeSeries = new ArrayList<> ();

            // Several pairings can share one external forecast series. contains (by equals) keeps
            // each series only once.
            for (ForecastPairing selectedForecastPairing : forecastPairingList){
                if (!selectedTimeSeries.contains(selectedForecastPairing.getExternalForecastTimeSeriesArray()))
                    selectedTimeSeries.add(selectedForecastPairing.getExternalForecastTimeSeriesArray());
            }

            final TimeSeriesDialog primaryOrFirstTimeSeriesDialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();

            // With no time series dialog open there is nothing to update, so the guard is released
            // and the selection is left alone.
            if (primaryOrFirstTimeSeriesDialog == null) {
                disableEvent = false;
                return;
            }

            final TimeSeriesArrays result = new TimeSeriesArrays(TimeSeriesArray.clasz.newArrayFrom(selectedTimeSeries));
            primaryOrFirstTimeSeriesDialog.setSelectedTimeSeries(result);
            primaryOrFirstTimeSeriesDialog.showSelectedTimeSeriesSets();

            disableEvent = false;
        }
    };

    /**
     * Clears alive before stopping the thread, so the Interruption in the polling loop ends it
     * instead of letting it go on polling.
     */
    public void dispose() {
        alive = false;
        ThreadUtils.stop(resultSetDirtyFloodLocationsDisplayThread);
    }

    public void setFloodLocationsDirty() {
        floodLocationForecastsDirty.set(true);
    }

    public FloodPeriod getSelectedFloodPeriod() {
        return selectedFloodPeriod;
    }

    /**
     * Does not trigger a reload by itself. Call setFloodLocationsDirty afterwards.
     */
    public void setSelectedFloodPeriod(FloodPeriod selectedFloodPeriod) {
        this.selectedFloodPeriod = selectedFloodPeriod;
    }

    /**
     * Also clears a pending reload request, so it must be called before setFloodLocationsDirty,
     * not after it.
     */
    public void setSelectedFloodLocations(List<FloodLocationData> selectedFloodLocations) {
        this.selectedFloodLocations = selectedFloodLocations;
        floodLocationForecastsDirty.set(false);
    }

    public List<ForecastPairing> getSelectedForecastPairings(){

        // Empty list when no table exists or nothing is selected.
        final List<ForecastPairing> selectedForecastPairings = new ArrayList<>();

        if(table!=null){
            final int[] selectedFloodLocation = convertRowIndicesViewToModel(table.getSelectedRows());

            for(int i=0; i<selectedFloodLocation.length;i++){
                final ForecastPairing selectedForecastPairing = tableModel.getFloodLocationForecasts(selectedFloodLocation[i]);
                selectedForecastPairings.add(selectedForecastPairing);
            }
        }

        return selectedForecastPairings;
    }

    /**
     * Sorting and filtering change the row positions, so view rows must be mapped to model rows
     * before asking the model. For example, if the filter hides model row 0, view row 0 is model
     * row 1.
     */
    private int[] convertRowIndicesViewToModel(final int[] rowIndicesView) {
        final int[] rowIndicesModel = new int[rowIndicesView.length];
        for (int i = 0; i < rowIndicesModel.length; i++)
            rowIndicesModel[i] = table.convertRowIndexToModel(rowIndicesView[i]);
        return rowIndicesModel;
    }

    /**
     * Each helper acts only when the column's model index equals its column type id. Any other
     * column keeps the default editor.
     */
    public void setEditorForColumn(final TableColumn column) {
        setEditorForFloodPredictionColumn(column);
        setEditorForForecastLevelColumn(column);
        setEditorForForecastSeverityColumn(column);
        setEditorForForecastTimeTypeColumn(column);
        setEditorForForecastPartOfDayColumn(column);
        setEditorForForecastStatusColumn(column);
        setEditorForObservedCharacteristicsColumn(column);
        setEditorForForecastDuplicate(column);
    }

    private void setEditorForForecastDuplicate(TableColumn column) {
        // Choices come from the two public constants, so values read back from the table can be
        // compared with them.
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_DUPLICATE.getIntId()){
            List<String> values = new ArrayList<>();
            values.add(DUPLICATE_VALUE_NO);
            values.add(DUPLICATE_VALUE_YES);
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForForecastStatusColumn(TableColumn column) {
        // These literals match the status string that markAllPairingsChecked writes.
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_STATUS.getIntId()){
            List<String> values = new ArrayList<>();
            values.add("Unchecked");
            values.add("Checked");
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForForecastTimeTypeColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_PART_DAY_TYPE.getIntId()){
            List<String> values = new ArrayList<>();
            for(ForecastFloodPartDayType type:ForecastFloodPartDayType.values()){
                values.add(type.getName());
            }
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForForecastPartOfDayColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_PART_DAY.getIntId()){
            List<String> values = new ArrayList<>();
            // Leading empty entry lets the user choose no part of day.
            values.add("");
            for(ForecastFloodPartDay timeType:ForecastFloodPartDay.values()){
                values.add(timeType.getName());
            }
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForForecastSeverityColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_SEVERITY.getIntId()){
            List<String> values = new ArrayList<>();
            // Leading empty entry lets the user choose no severity.
            values.add("");
            for(ForecastFloodSeverityType severity:ForecastFloodSeverityType.values()){
                values.add(severity.getName());
            }
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForForecastLevelColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_LEVEL.getIntId()){
            List<String> values = new ArrayList<>();
            for(ForecastFloodLevelType level:ForecastFloodLevelType.values()){
                values.add(level.getName());
            }
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForFloodPredictionColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.FORECAST_FLOOD_PREDICTION_TYPE.getIntId()){
            List<String> values = new ArrayList<>();
            for(ForecastFloodPredictionType type:ForecastFloodPredictionType.values()){
                values.add(type.getName());
            }
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(false, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    private void setEditorForObservedCharacteristicsColumn(TableColumn column) {
        if(column.getModelIndex()==FloodLocationForecastsTableColumnType.OBSERVED_CHARACTERISTICS.getIntId()){
            List<String> values = new ArrayList<>();
            values.add("");
            for(ObservedCharacteristicsType type:ObservedCharacteristicsType.values()){
                values.add(type.getName());
            }
            // Unlike the other column editors, this one gets true as its first argument. Its list
            // also starts with an empty choice.
            column.setCellEditor(new FloodLocationForecastsTableCellEditor(true, values.toArray(Clasz.strings.emptyArray())));
        }
    }

    // Polls the dirty flag and reloads the pairings in the background
    private void resultSetDirtyFloodLocationsDisplayRunnable(){
        while (alive) try {
            ThreadUtils.sleep(200L);
            // getAndSet clears the flag before the reload, so a request made during a slow reload
            // starts another reload on the next cycle.
            if(floodLocationForecastsDirty.getAndSet(false)){
                updateResultSet();
            }
        }catch (Interruption interruption){
            // An interruption ends the loop only after dispose, and otherwise polling goes on.
            if (!alive)
                break;
        }catch (Exception exception){
            // Any other failure, including a data store write error rethrown by
            // markAllNewPairingsUnChecked, is reported and polling continues.
            exception.printStackTrace();
        }
    }

    /**
     * Field initialisers run before the constructor body whatever their position in the source, so
     * the thread exists when the constructor starts it.
     */
    private final Thread resultSetDirtyFloodLocationsDisplayThread = ThreadUtils.newThread("_FloodLocationForecastTablePanel.resultSetDirtyFloodLocationsDisplayThread", this::resultSetDirtyFloodLocationsDisplayRunnable);

    /**
     * Runs on the polling thread, so the pairing search does not block the event thread. With no
     * period or no locations an empty list is shown, which clears the table.
     */
    private void updateResultSet() throws Exception {
        List<ForecastPairing> forecastPairings = new ArrayList<>();
        if(selectedFloodPeriod!=null && selectedFloodLocations!=null  && !selectedFloodLocations.isEmpty()){
            forecastPairings = ForecastPairingUtils.determineForecastPairings(environment, selectedFloodPeriod, selectedFloodLocations, module, floodPeriodModuleConfig, thresholdMap);
            setFloodLocationForecasts(forecastPairings);
        }else{
            setFloodLocationForecasts(forecastPairings);
        }
    }

    private void setFloodLocationForecasts(List<ForecastPairing> forecastPairings){
        this.forecastPairings = forecastPairings;
        // Status writes happen on the polling thread before the table sees the list, so new rows
        // already show the unchecked status.
        markAllNewPairingsUnChecked();
        SwingUtilities.invokeLater(()->{
            // Replacing the model's rows resets the selection, and the guard keeps those events
            // from being sent to the time series dialog. finally releases it even if the model
            // throws.
            disableEvent = true;
            try {
                tableModel.setForecastPairings(forecastPairings);
                if (selectedPairings != null) markSelectedPairings();
            } finally {
                disableEvent = false;
            }
        });
    }

    public List<ForecastPairing> getForecastPairingsByLocation(FloodLocationData floodLocation) {
        return getForecastPairingsByLocation(floodLocation, forecastPairings);
    }

    /**
     * Keeps the pairings whose location id equals the location's id. Returns an empty list while
     * nothing has been loaded yet.
     */
    public List<ForecastPairing> getForecastPairingsByLocation(FloodLocationData floodLocation, List<ForecastPairing> forecastPairings) {
        List<ForecastPairing> locationPairings = new ArrayList<>();
        if (this.forecastPairings == null) return locationPairings;
        for (int i=0; i < forecastPairings.size(); i++) {
            ForecastPairing forecastPairing = forecastPairings.get(i);
            if (floodLocation.getLocation().getId().equals(forecastPairing.getLocationId()))
                locationPairings.add(forecastPairing);
        }
        return locationPairings;
    }

    public void markAllNewPairingsUnChecked(){
        // Only pairings without a status are changed and written. A DataStoreException is rethrown
        // unchecked and ends the loop, so any pairings after it keep no status.
        for(ForecastPairing floodLocationForecasts:forecastPairings){
            TimeSeriesArray timeseriesArray =  floodLocationForecasts.getExternalForecastTimeSeriesArray();
            if(floodLocationForecasts.getForecastStatus()==null) {
                floodLocationForecasts.markUnchecked();
                try {
                    dataStore.createTimeSeriesView(environment.getSession(), environment.getRegionConfig(), environment.getSystemTime()).write(timeseriesArray);
                } catch (DataStoreException exception) {
                    throw new RuntimeException(exception);
                }
            }
        }
    }

    public void markAllPairingsChecked(){
        // Sets every loaded pairing to Checked, whatever its status was, and writes each series
        // back. Does nothing before the first load.
        if (forecastPairings == null) return;
        for(ForecastPairing floodLocationForecasts:forecastPairings){
            TimeSeriesArray timeseriesArray =  floodLocationForecasts.getExternalForecastTimeSeriesArray();
            floodLocationForecasts.setForecastStatus("Checked");
            try {
                dataStore.createTimeSeriesView(environment.getSession(), environment.getRegionConfig(), environment.getSystemTime()).write(timeseriesArray);
            } catch (DataStoreException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    private void markSelectedPairings(){
        if (selectedPairings != null) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                ForecastPairing pairing = tableModel.getFloodLocationForecasts(i);
                for (int j = 0; j < selectedPairings.size(); j++) {
                    ForecastPairing selectedPairing = selectedPairings.get(j);
                    // A saved pairing matches a new row when the headers of their external series
                    // are equal and their forecast index is the same. Object identity is not used
                    // because each reload builds new pairing objects.
                    if (selectedPairing.getExternalForecastTimeSeriesArray().getHeader().equals(pairing.getExternalForecastTimeSeriesArray().getHeader()) &&
                            selectedPairing.getForecastIndex() == pairing.getForecastIndex()) {
                        int modelIndex = table.convertRowIndexToView(i);
                        table.addRowSelectionInterval(modelIndex, modelIndex);
                    }
                }
            }
        }
        // Cleared after use, so a saved selection is restored only on the next reload.
        selectedPairings = null;
    }
}
