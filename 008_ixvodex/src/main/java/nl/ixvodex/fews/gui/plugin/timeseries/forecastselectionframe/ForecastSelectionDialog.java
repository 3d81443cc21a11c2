/*
 * Shows a modal dialog listing forecast time series in a table so the user can tick which task
 * runs and external forecast times to use. The constructor first reads time series for a default
 * period and then builds the table, the top search-period panel and the OK, Close and Apply
 * buttons. The search panel's update action re-reads the list with the panel's settings, and
 * update() does the same for new time series sets and a new display time. Callers read the outcome
 * through okButtonPressed, isUseSelection and the getters, which all delegate to the table model
 * or the period panel.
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
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastSelectionDialog extends JDialog {
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Set to 0 by OK and to -1 by Close; okButtonPressed reports whether it is 0, so closing the
     * window any other way keeps the initial -1.
     */
    private int option = -1;
    private JTablePlus forecastTable;
    private ForecastSelectionTableModel forecastSelectionTableModel;
    private ForecastSelectionSearchPeriodPanel periodPanel;
    private ForecastSelectionDataReader forecastSelectionDataReader;

    /**
     * Callback that Apply forwards its event to; it is set from outside through
     * applyForecastSelectionActionListener.
     */
    private ActionListener applyForecastSelectionActionListener = null;
    /**
     * Reference time that every read is relative to; the constructor and update() replace it.
     */
    private long displayTime = Long.MIN_VALUE;

    /**
     * Turned on by OK and Apply, and turned off again by clear() unless the period panel asks to
     * persist the selection.
     */
    private boolean useSelection = false;

    public boolean isUseSelection() {
        return useSelection;
    }

    /**
     * If the panel persists its selection, the current useSelection flag is kept as it is.
     */
    public void clear() {
        if (periodPanel.persistSelection()) {
            return;
        }
        useSelection = false;
    }

    /**
     * Marks the dialog as accepted before disposing, so okButtonPressed returns true afterwards.
     */
    private void confirmActionListener(ActionEvent event) {
        option = 0;
        useSelection = true;
        dispose();
    }

    private void closeActionListener(ActionEvent event) {
        option = -1;
        dispose();
    }

    /**
     * Applies without closing: the flag is set before the external callback runs, so the callback
     * sees isUseSelection() as true.
     */
    private void applyActionListener(ActionEvent event) {
        useSelection = true;
        applyForecastSelectionActionListener.actionPerformed(event);
    }

    /**
     * Re-reads the forecasts with the panel's current count, search period and historical-run
     * choice, then replaces the model rows.
     */
    private void updateListActionListener(ActionEvent event) {
        final int nrForecasts = periodPanel.getNrForecasts();
        final Period searchPeriod = periodPanel.getSearchPeriod();
        final boolean includeHistoricalRuns = periodPanel.includeHistoricalRuns();
        TimeSeriesArray[] timeSeries;
        try {
            timeSeries = forecastSelectionDataReader.readTimeSeries(nrForecasts, searchPeriod, displayTime, includeHistoricalRuns);
            forecastSelectionTableModel.updateModel(timeSeries);
            forecastSelectionTableModel.fireTableDataChanged();
            // Refreshes the header so the select-all checkbox icon recomputes from the new
            // selection counts.
            forecastTable.getTableHeader().updateUI();
        } catch (DataStoreException e) {
            // The action listener cannot throw a checked exception, so a read failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public void applyForecastSelectionActionListener(ActionListener applyForecastSelectionActionListener) {
        this.applyForecastSelectionActionListener = applyForecastSelectionActionListener;
    }

    /**
     * Reads the initial forecasts before any Swing components exist, then hands them to initSwing
     * to build the table.
     */
    public ForecastSelectionDialog(TimeSeriesArrays timeSeriesArrays, JFrame owner, FastDateFormat timeZoneDateFormat, TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor systemActivityDescriptor, long displayTime, RelativePeriod defaultTimeRange) throws HeadlessException, DataStoreException {
        super(owner, MESSAGES.getString("ForecastSearchDialog.title"), true);
        this.displayTime = displayTime;

        // Default window is the 25 days up to displayTime, measured in the longest possible day
        // length.
        long startDisplayPeriod = displayTime - 25 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        long endDisplayPeriod = displayTime;

        // Any range other than TO_ZERO replaces the 25-day default with the range resolved against
        // displayTime.
        if (defaultTimeRange != RelativePeriod.TO_ZERO) {
            startDisplayPeriod = defaultTimeRange.getStartTime(displayTime);
            endDisplayPeriod = defaultTimeRange.getEndTime(displayTime);
        }

        forecastSelectionDataReader = new ForecastSelectionDataReader(dataStore, regionConfig, systemActivityDescriptor, timeSeriesSets);
        final Period defaultPeriod = new Period(startDisplayPeriod, endDisplayPeriod);
        // periodPanel is only created later in initSwing, so this first read always uses the
        // panel's default forecast count and excludes historical runs.
        TimeSeriesArray[] timeSeries = forecastSelectionDataReader.readTimeSeries(
                                                            periodPanel == null? ForecastSelectionSearchPeriodPanel.getDefaultNrForecasts() : periodPanel.getNrForecasts(),
                                                            defaultPeriod,
                                                            displayTime,
                                                            false);

        initSwing(timeSeriesArrays, timeZoneDateFormat, dataStore, displayTime, timeSeries, defaultPeriod);
    }

    /**
     * Swaps in new time series sets, then re-reads with the panel's current settings and
     * reinitialises the model rather than only updating it.
     */
    public void update(TimeSeriesSets timeSeriesSets, TimeSeriesArrays timeSeriesArrays, long displayTime) {
        forecastSelectionDataReader.setTimeSeriesSets(timeSeriesSets);
        this.displayTime = displayTime;
        TimeSeriesArray[] timeSeries;
        try {
            timeSeries = forecastSelectionDataReader
                    .readTimeSeries(periodPanel.getNrForecasts(), periodPanel.getSearchPeriod(), displayTime, periodPanel.includeHistoricalRuns());
            forecastSelectionTableModel.reinitModel(timeSeries, timeSeriesArrays);
            forecastSelectionTableModel.fireTableDataChanged();
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * createTable must run first because it creates forecastSelectionTableModel, which the
     * listeners and getters use.
     */
    private void initSwing(TimeSeriesArrays timeSeriesArrays, FastDateFormat timeZoneDateFormat, DataStore dataStore, long displayTime, TimeSeriesArray[] timeSeries, Period defaultPeriod) throws DataStoreException {
        forecastTable = createTable(timeSeriesArrays, timeSeries, timeZoneDateFormat, dataStore);

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(this::confirmActionListener);
        buttonPanel.addCloseButton(this::closeActionListener);
        buttonPanel.addApplyButton(this::applyActionListener);

        final JScrollPane scrollPane = new JScrollPane(forecastTable);

        periodPanel = new ForecastSelectionSearchPeriodPanel(timeZoneDateFormat, displayTime, defaultPeriod);
        periodPanel.setUpdateListActionListener(this::updateListActionListener);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(periodPanel, BorderLayout.NORTH);

        // The dialog takes 70% of the work area on each axis; a 1000 by 800 work area gives a
        // width of 700 and a height of 560.
        int height = (int) (WindowUtils.getWorkArea(this).getHeight() * 0.7);
        int width = (int) (WindowUtils.getWorkArea(this).getWidth() * 0.7);
        setSize(width, height);
    }

    public boolean okButtonPressed() {
        return option == 0;
    }

    /**
     * Wraps the model's selected task run descriptors in a selection object.
     */
    public TaskRunDescriptorSelection getSelectedTaskRunDescriptors() {
        return TaskRunDescriptorSelection
                .asSelection(forecastSelectionTableModel.getSelectedTaskRunDescriptors());
    }

    public long[] getSelectedExternalForecastTimes() {
        return forecastSelectionTableModel.getSelectedExternalForecastTimes();
    }

    /**
     * Returns the period currently set in the search panel, which can differ from the period of
     * the last read if it was edited without updating.
     */
    public Period getPeriod() {
        return periodPanel.getSearchPeriod();
    }

    /**
     * Builds the model from the read time series and the data store's module run descriptors, then
     * sets up the renderer, the mouse handling and the header checkbox.
     */
    private JTablePlus createTable(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray[] timeSeries, SimpleDateFormat timeZoneDateFormat, DataStore dataStore) throws DataStoreException {

        forecastSelectionTableModel = new ForecastSelectionTableModel(timeSeriesArrays, timeSeries, timeZoneDateFormat, dataStore.getRuns().getModuleRunDescriptors());

        final JTablePlus table = new JTablePlus();

        // Whole-row highlighting is turned off; rows are picked through the checkbox column
        // instead.
        table.setRowSelectionAllowed(false);
        final ForecastSelectionCellRenderer forecastSelectionCellRenderer = new ForecastSelectionCellRenderer(table.getBackground());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // After any click in the body, re-renders the header so the select-all icon
                // follows per-row checkbox changes.
                forecastTable.getTableHeader().updateUI();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click (click count 2 or more) goes on to set a filter from the
                // clicked cell's value and column.
                if (e.getClickCount() == 1) {
                    return;
                }

                int row = table.getSelectedRow();
                int col = table.getSelectedColumn();

                Object cellValue = table.getValueAt(row, col);
                forecastSelectionTableModel.setPreSelectedColumn(col, cellValue);
                // The renderer gets the updated set of filtered columns so it can mark them.
                forecastSelectionCellRenderer.setColumnsWithFilters(forecastSelectionTableModel.getColumnsWithFilters());
            }
        });
        table.setModel(forecastSelectionTableModel);
        table.setDefaultRenderer(Object.class, forecastSelectionCellRenderer);
        // Column 0 holds the checkboxes, so it is kept narrow compared with the text columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(25);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(200);
        table.getColumnModel().getColumn(4).setPreferredWidth(200);

        // The header of column 0 becomes a select-all checkbox whose item events reach
        // itemListener.
        final CheckBoxHeader checkBoxHeader = new CheckBoxHeader(this::itemListener);
        table.getColumnModel().getColumn(0).setHeaderRenderer(checkBoxHeader);
        return table;
    }

    /**
     * Copies the header checkbox state into column 0 of every row, ticking or clearing all of them
     * at once.
     */
    private void itemListener(ItemEvent event) {
        final CheckBoxHeader checkBoxHeader = (CheckBoxHeader) event.getSource();
        boolean isSelected = checkBoxHeader.isSelected();
        for (int i = 0; i < forecastSelectionTableModel.getRowCount(); i++) {
            forecastSelectionTableModel.setValueAt(isSelected, i, 0);
        }
    }
}
