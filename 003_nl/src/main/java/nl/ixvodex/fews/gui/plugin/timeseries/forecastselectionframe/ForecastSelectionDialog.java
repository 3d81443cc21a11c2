/*
 * Dialog that lists forecasts for the plotted time series and lets the user pick which of them to
 * use. The constructor derives a default search period from the display time and view period and
 * reads the initial list through ForecastSelectionDataReader. It then builds the table, the search
 * period panel and the OK, Close and Apply buttons. The panel's search button and the update
 * method re-read forecasts with the panel's current settings and refill the table model. Callers
 * then ask okButtonPressed, isUseSelection and the getters for the chosen task runs, external
 * forecast times and search period. initSwing must have run before any of these, because it
 * creates the panel and the table model.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastSelectionDialog extends JDisposableDialog {
    private final WorkflowDescriptors workflowDescriptors;
    /**
     * 0 after OK, -1 before any button and after Close; okButtonPressed tests for 0.
     */
    private int option = -1;
    private JTablePlus forecastTable;
    private ForecastSelectionTableModel forecastSelectionTableModel;
    private ForecastSelectionSearchPeriodPanel periodPanel;
    private ForecastSelectionDataReader forecastSelectionDataReader;
    private ActionListener applyForecastSelectionActionListener = null;
    /**
     * Kept so that searches from the panel use the display time given to the constructor or to the
     * latest update call.
     */
    private long displayTime = Long.MIN_VALUE;
    /**
     * Passed unchanged to the table model.
     */
    private final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastsSet;
    private final TimeSeriesViewMode viewMode;
    /**
     * Set by OK and Apply, reset by clear.
     */
    private boolean useSelection = false;

    public boolean isUseSelection() {
        return useSelection;
    }

    /**
     * While the panel's persist checkbox is ticked, the selection survives clear.
     */
    public void clear() {
        if (periodPanel.persistSelection()) return;
        useSelection = false;
    }

    /**
     * Marks the selection as wanted and closes; Close only closes, leaving useSelection as it was.
     */
    private void confirmActionListener(ActionEvent ae) {
        option = 0;
        useSelection = true;
        dispose();
    }

    private void closeActionListener(ActionEvent ae) {
        option = -1;
        dispose();
    }

    /**
     * Uses the listener given to applyForecastSelectionActionListener, which must be registered
     * before Apply is pressed; the dialog stays open.
     */
    private void applyActionListener(ActionEvent ae) {
        useSelection = true;
        applyForecastSelectionActionListener.actionPerformed(ae);
    }

    /**
     * Re-reads with the panel's current count, period and historical flag. A count of 0 or
     * Period.ANY_TIME come from unticked panel checkboxes. A data store failure is rethrown
     * unchecked.
     */
    private void updateListActionListener(ActionEvent ae) {
        int nrForecasts = periodPanel.getNrForecasts();
        Period searchPeriod = periodPanel.getSearchPeriod();
        boolean includeHistoricalRun = periodPanel.includeHistoricalRuns();
        try {
            TimeSeriesArray[] timeSeriesArrays =
                    forecastSelectionDataReader.readTimeSeries(nrForecasts, searchPeriod, displayTime, includeHistoricalRun);
            forecastSelectionTableModel.updateModel(timeSeriesArrays);
            forecastSelectionTableModel.fireTableDataChanged();
            // Refreshes the header so that its renderers, such as the checkbox in column 0, are
            // redrawn after the data change.
            forecastTable.getTableHeader().updateUI();
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public void applyForecastSelectionActionListener(ActionListener applyForecastSelectionActionListener) {
        this.applyForecastSelectionActionListener = applyForecastSelectionActionListener;
    }


    /**
     * Throws DataStoreException if the initial read fails, before any Swing component exists.
     */
    public ForecastSelectionDialog(TimeSeriesArrays tsas, JFrame parentFrame, FastDateFormat dateFormat, TimeSeriesSets uniquePlottedFilteredTimeSeriesSets, DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor systemActivityDescriptor, long displayTime, RelativePeriod viewPeriod, Set<QuadKey<WorkflowDescriptor, Long,
                                           TaskRunDescriptor, Boolean>> hiddenForecastsSet, TimeSeriesViewMode viewMode) throws HeadlessException, DataStoreException {
        super(parentFrame, Messages.get("ForecastSearchDialog.title"), true);
        this.displayTime = displayTime;
        this.hiddenForecastsSet = hiddenForecastsSet;

        this.viewMode = viewMode;
        workflowDescriptors = regionConfig.getWorkflowDescriptors();
        // Default window: the 25 days up to the display time, counting a day as DAY's maximum step
        // length.
        long startTime = displayTime - 25L * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        long endTime = displayTime;
        // Any view period other than TO_ZERO replaces that window with its own start and end
        // relative to the display time.
        if (viewPeriod != RelativePeriod.TO_ZERO) {
            startTime = viewPeriod.getStartTime(displayTime);
            endTime = viewPeriod.getEndTime(displayTime);
        }

        forecastSelectionDataReader = new ForecastSelectionDataReader(dataStore, regionConfig, systemActivityDescriptor, uniquePlottedFilteredTimeSeriesSets);
        Period defaultPeriod = new Period(startTime, endTime);
        // periodPanel is not yet assigned here, since initSwing runs afterwards, so the panel's
        // default count is used.
        int defaultForecastNumbers = (this.periodPanel == null) ? ForecastSelectionSearchPeriodPanel.getDefaultNrForecasts() : periodPanel.getNrForecasts();
        // The first read always excludes historical runs, matching the panel's unticked historical
        // checkbox.
        TimeSeriesArray[] timeSeriesArrays = forecastSelectionDataReader.readTimeSeries(defaultForecastNumbers, defaultPeriod, displayTime, false);
        initSwing(tsas, dateFormat, dataStore, displayTime, timeSeriesArrays, defaultPeriod);
    }


    /**
     * Unlike the search button, this uses reinitModel and also passes the new plotted arrays to
     * the model, and it swaps the reader's time series sets first so that later searches use them
     * too.
     */
    public void update(TimeSeriesSets uniquePlottedFilteredTimeSeriesSets, TimeSeriesArrays tsas, long displayTime) {
        forecastSelectionDataReader.setTimeSeriesSets(uniquePlottedFilteredTimeSeriesSets);
        this.displayTime = displayTime;
        try {
            TimeSeriesArray[] uniqueForecastList = forecastSelectionDataReader.readTimeSeries(periodPanel.getNrForecasts(), periodPanel.getSearchPeriod(), displayTime, periodPanel.includeHistoricalRuns());
            forecastSelectionTableModel.reinitModel(uniqueForecastList, tsas);
            forecastSelectionTableModel.fireTableDataChanged();
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * createTable must run first: it creates the table model that the buttons and search callbacks
     * use.
     */
    private void initSwing(TimeSeriesArrays tsas, FastDateFormat dateFormat, DataStore dataStore, long displayTime, TimeSeriesArray[] uniquePlottedForecastTimeSeriesArrays, Period period) {
        forecastTable = createTable(tsas, uniquePlottedForecastTimeSeriesArrays, dateFormat, dataStore);
        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addOkButton(this::confirmActionListener);
        buttonPanel.addCloseButton(this::closeActionListener);
        buttonPanel.addApplyButton(this::applyActionListener);
        JScrollPane scrollPane = new JScrollPane(forecastTable);        //Create a new scrollable viewport for the new table.
        // The panel shows the same default period the initial list was read with.
        periodPanel = new ForecastSelectionSearchPeriodPanel(dateFormat, displayTime, period);
        periodPanel.setUpdateListActionListener(this::updateListActionListener);
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(scrollPane, BorderLayout.CENTER);
        container.add(buttonPanel, BorderLayout.SOUTH);
        container.add(periodPanel, BorderLayout.NORTH);
        // The dialog takes 70% of the work area in each direction; for a 1000 by 800 area that is
        // 700 wide and 560 high.
        int height = (int) (WindowUtils.getWorkArea(this).getHeight() * 0.7);
        int width = (int) (WindowUtils.getWorkArea(this).getWidth() * 0.7);
        setSize(width, height);
    }

    public boolean okButtonPressed() {
        return (option == 0);
    }

    /**
     * Wraps the model's selected runs as a TaskRunDescriptorSelection.
     */
    public TaskRunDescriptorSelection getSelectedTaskRunDescriptors() {
        return TaskRunDescriptorSelection.asSelection(forecastSelectionTableModel.getSelectedTaskRunDescriptors());
    }

    public long[] getSelectedExternalForecastTimes() {
        return forecastSelectionTableModel.getSelectedExternalForecastTimes();
    }

    public Period getPeriod() {
        return periodPanel.getSearchPeriod();
    }

    /**
     * Stores the new model in forecastSelectionTableModel as a side effect, which the rest of the
     * dialog relies on.
     */
    private JTablePlus createTable(final TimeSeriesArrays tsas, final TimeSeriesArray[] uniquePlottedForecastTimeSeriesList, final FastDateFormat dateFormat, final DataStore dataStore) {
        forecastSelectionTableModel = new ForecastSelectionTableModel(tsas, uniquePlottedForecastTimeSeriesList,
                dateFormat, dataStore.getRuns().getModuleRunDescriptors(), workflowDescriptors, viewMode, hiddenForecastsSet);

        final JTablePlus table = new JTablePlus();
        table.setRowSelectionAllowed(false);
        ForecastSelectionCellRenderer forecastSelectionCellRenderer = new ForecastSelectionCellRenderer(table.getBackground());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Uses forecastTable, which is assigned only after createTable returns; mouse
                // events arrive after that.
                forecastTable.getTableHeader().updateUI();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks are ignored here; a double click takes the value of the selected
                // cell and passes it to the model as a filter on that column, then gives the
                // renderer the model's columns that now have filters.
                if (e.getClickCount() == 1) return;
                int cellRow = table.getSelectedRow();
                int cellColumn = table.getSelectedColumn();
                Object preSelectedValue = table.getValueAt(cellRow, cellColumn);
                forecastSelectionTableModel.setPreSelectedColumn(cellColumn, preSelectedValue);
                forecastSelectionCellRenderer.setColumnsWithFilters(forecastSelectionTableModel.getColumnsWithFilters());
            }
        });
        table.setModel(this.forecastSelectionTableModel);
        table.setDefaultRenderer(Object.class, forecastSelectionCellRenderer);
        // Column 0 is the narrow checkbox column toggled by the header; columns 1 to 4 get wider
        // fixed preferred widths, so the model must have at least five columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(25);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(200);
        table.getColumnModel().getColumn(4).setPreferredWidth(200);

        table.getColumnModel().getColumn(0)
                .setHeaderRenderer(new CheckBoxHeader(this::itemListener));
        return table;
    }

    /**
     * Ticking or unticking the header checkbox writes the same value into column 0 of every row.
     */
    private void itemListener(ItemEvent itemEvent) {
        boolean isSelected = ((CheckBoxHeader) itemEvent.getSource()).isSelected();
        for (int i = 0; i < forecastSelectionTableModel.getRowCount(); i++) {
            forecastSelectionTableModel.setValueAt(isSelected, i, 0);
        }
    }
}
