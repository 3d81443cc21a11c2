/*
 * Shows tables of descriptive statistics (function results) for time series, one titled group
 * panel per table, stacked vertically in a scroll pane. There are two setups. The chart-options
 * constructor builds nothing until update, which rebuilds one table per displayed series whenever
 * a different TimeSeriesSets object arrives and recalculates on every call. The list constructor
 * builds tables at once with keys using TimeSeriesHeader.NONE, grouped by the function's group
 * name, optionally with before-T0 and after-T0 columns. Tables are rows of (header, function) keys
 * whose values come from three shared result maps. calculate rewrites those maps and repaints, so
 * the tables show new values without rebuilding. Every public entry point checks that it runs on
 * the event dispatch thread.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.EventTableModel;

import com.qarks.util.ui.swing.PopupListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultEditorKit;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.display.ConfiguredDescriptiveStatisticalFunction;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 *
 * Panel for descriptive statistics
 */
public class DescriptiveStatisticsPanel extends JScrollPane {

    private JPanel groupsContainerPanel = new JPanel();
    /**
     * The key set of this map decides which (header, function) pairs calculate computes; entries
     * start at NaN so rows show NaN until the first calculation.
     */
    private Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object> descriptiveStatisticsResultsWholeTimeSeriesMap = new HashMap<>();
    /**
     * Filled only by calculate and shown only by the three-map table format of the list
     * constructor; a value is an empty string when no sample falls on that side of T0.
     */
    private Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object> descriptiveStatisticsResultsBeforeT0Map = new HashMap<>();
    private Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object> descriptiveStatisticsResultsAfterT0Map = new HashMap<>();
    /**
     * Filled only by the list constructor, so in chart-options mode hasFunctions and
     * isDescriptiveStatisticsAvailable return false.
     */
    private EventList<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>> descriptiveStatisticalFunctionsList = new BasicEventList();
    private JTextArea statisticalFunctionInformation = null;
    private ArrayList<JPanel> groupPanels = new ArrayList<>();
    private TSDChartOptions chartOptions = null;
    private TimeSeriesSets displayedTimeSeriesSets = null;

    /**
     * The container panel is laid out on the Y axis, so each group panel takes one row in the
     * viewport.
     */
    public DescriptiveStatisticsPanel(final TSDChartOptions chartOptions) {
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        }
        if (chartOptions == null) {
            throw new IllegalArgumentException("chartOptions == null");
        }
        this.chartOptions = chartOptions;

        setMinimumSize(new Dimension(100, 50));

        groupsContainerPanel.setLayout(new BoxLayout(groupsContainerPanel, BoxLayout.Y_AXIS));
        setViewportView(groupsContainerPanel);
    }

    /**
     * If no displayed series has configured functions, the method returns early: nothing is
     * rebuilt or recalculated and the existing tables stay as they are.
     */
    public void update(final TimeSeriesSets displayedTimeSeriesSets, final TimeSeriesArrays displayedTimesSeries, final long time) {
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        }
        if (!hasStatisticalFunctions(displayedTimesSeries)) {
            return;
        }

        // The sets are compared by identity, so an equal but new TimeSeriesSets object still
        // triggers a rebuild.
        if (this.displayedTimeSeriesSets == null || this.displayedTimeSeriesSets != displayedTimeSeriesSets) {
            this.displayedTimeSeriesSets = displayedTimeSeriesSets;

            // rebuild GUI
            rebuildGui(displayedTimesSeries);
        }

        // calculate the result
        calculate(displayedTimesSeries, time);
    }

    private void rebuildGui(final TimeSeriesArrays displayedTimeSeries) {
        if (chartOptions == null) {
            throw new IllegalStateException("this.chartOptions == null, use constructor DescriptiveStatisticsPanel(TSDChartOptions options)");
        }

        // remove old items
        groupsContainerPanel.removeAll();
        // Clearing the whole-series map drops keys of series that are no longer shown, so
        // calculate stops computing them.
        descriptiveStatisticsResultsWholeTimeSeriesMap.clear();

        for (int i = 0, n = displayedTimeSeries.size(); i < n; i++) {
            final TimeSeriesArray displaydTimeSeries = displayedTimeSeries.get(i);
            final ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticalFunctions = chartOptions.getDescriptiveStatisticalFunctions(displaydTimeSeries);
            // Series with no configured functions get no group panel.
            if (descriptiveStatisticalFunctions == null) {
                continue;
            }

            final EventList<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>> groupElements = new BasicEventList<>();
            for (int j = 0; j < descriptiveStatisticalFunctions.length; j++) {
                final CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction> element = new CompoundKey<>(displaydTimeSeries.getHeader(), descriptiveStatisticalFunctions[j].getFunction());
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(element, Double.NaN);
                groupElements.add(element);
            }

            JPanel groupPanel = new JPanel();
            groupPanel.setBorder(FewsDialogUtil.getNonVisibleBorder(chartOptions.getSeriesCaption(displaydTimeSeries)));
            groupPanel.setLayout(new BorderLayout());

            // Create table
            final DescriptiveStatisticsTableFormat tableFormat = new DescriptiveStatisticsTableFormat(descriptiveStatisticsResultsWholeTimeSeriesMap);
            final EventTableModel tableModel = new EventTableModel(groupElements, tableFormat);
            JTable table = new JTable(tableModel);
            addContextMenu(table);
            final TableColumnModel columnModel = table.getColumnModel();
            for (int j = 0; j < columnModel.getColumnCount(); ++j) {
                columnModel.getColumn(j).setCellRenderer(TimeSeriesDisplayUtils.TABLE_CELL_RENDERER);
            }
            table.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
            // With no scrollbars and the viewport sized to the table, each table shows in full and
            // only the outer pane scrolls.
            JScrollPane groupTablePane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            groupTablePane.getViewport().add(table);
            groupTablePane.getViewport().setPreferredSize(table.getPreferredSize());
            groupPanel.add(groupTablePane);

            groupPanels.add(groupPanel);
            groupsContainerPanel.add(groupPanel);
        }

        // A new hidden text area is placed below the groups on each rebuild, and the field points
        // to the latest one.
        statisticalFunctionInformation = new JTextArea();
        statisticalFunctionInformation.setEditable(false);
        statisticalFunctionInformation.setVisible(false);
        groupsContainerPanel.add(statisticalFunctionInformation);
        // Needed because components were removed and added after the panel may already be showing.
        groupsContainerPanel.revalidate();
    }

    /**
     * Function-list form: chartOptions stays null, and the tables are built here once, so this
     * form is refreshed through calculateAllDescriptiveStatisticsFunctions rather than update.
     */
    public DescriptiveStatisticsPanel(final List<ConfiguredDescriptiveStatisticalFunction> descriptiveStatisticalFunctions, final boolean useOnlyWholeTimeSeries) {
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        }

        descriptiveStatisticalFunctionsList.clear();
        for (ConfiguredDescriptiveStatisticalFunction df : descriptiveStatisticalFunctions) {
            descriptiveStatisticalFunctionsList.add(new CompoundKey<>(TimeSeriesHeader.NONE, df.getFunction()));
            descriptiveStatisticsResultsWholeTimeSeriesMap.put(new CompoundKey<>(TimeSeriesHeader.NONE, df.getFunction()), Double.NaN);
        }

        setMinimumSize(new Dimension(100, 50));

        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        setViewportView(container);


        // Collects the distinct group names of the functions (key1 is the function) in first-seen
        // order. For example, functions in groups A, B, A give the group panels A and B.
        ArrayList<String> groupNames = new ArrayList<>();
        for (Iterator iter = descriptiveStatisticalFunctionsList.iterator(); iter.hasNext(); ) {
            CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction> element = (CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>) iter.next();
            String groupName = element.getKey1().getGroupName();
            if (!groupNames.contains(groupName))
                groupNames.add(groupName);
        }

        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = groupNames.get(i);
            JPanel groupPanel = new JPanel();
            groupPanel.setBorder(FewsDialogUtil.getNonVisibleBorder(groupName));
            groupPanel.setLayout(new BorderLayout());

            EventList<CompoundKey> sortedElements = new BasicEventList<>();
            for (Iterator iter = descriptiveStatisticalFunctionsList.iterator(); iter.hasNext(); ) {
                CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction> element = (CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>) iter.next();
                // Objects.equals lets functions with a null group name form their own group.
                if (Objects.equals(groupName, element.getKey1().getGroupName())) {
                    sortedElements.add(element);
                }
            }

            if (sortedElements.isEmpty())
                continue;

            // determine table format
            DescriptiveStatisticsTableFormat tableFormat;
            // When useOnlyWholeTimeSeries is false, the format also reads the before-T0 and
            // after-T0 maps.
            if (useOnlyWholeTimeSeries == true)
                tableFormat = new DescriptiveStatisticsTableFormat(descriptiveStatisticsResultsWholeTimeSeriesMap);
            else
                tableFormat = new DescriptiveStatisticsTableFormat(descriptiveStatisticsResultsWholeTimeSeriesMap,
                        descriptiveStatisticsResultsBeforeT0Map,
                        descriptiveStatisticsResultsAfterT0Map);

            // Create table
            final EventTableModel groupTablemodel = new EventTableModel(sortedElements, tableFormat);
            JTable groupTable = new JTable(groupTablemodel);
            addContextMenu(groupTable);
            final TableColumnModel columnModel = groupTable.getColumnModel();
            for (int j = 0; j < columnModel.getColumnCount(); ++j) {
                // Renders each value as its toString in a new label, with the same text as tooltip
                // so truncated values can be read; a null value gives an empty cell.
                columnModel.getColumn(j).setCellRenderer(new DefaultTableCellRenderer() {
                    @Override
                    public Component getTableCellRendererComponent(JTable table,
                                                                   Object value,
                                                                   boolean isSelected,
                                                                   boolean hasFocus,
                                                                   int row,
                                                                   int column) {
                        JLabel label = new JLabel();
                        if (value != null) {
                            label.setText(value.toString());
                            label.setToolTipText(label.getText());
                        }
                        return label;
                    }
                });
            }

            groupTable.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
            JScrollPane groupTablePane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            groupTablePane.getViewport().add(groupTable);
            groupTablePane.getViewport().setPreferredSize(groupTable.getPreferredSize());
            groupPanel.add(groupTablePane);

            groupPanels.add(groupPanel);
            container.add(groupPanel);
        }

        statisticalFunctionInformation = new JTextArea();
        statisticalFunctionInformation.setEditable(false);
        statisticalFunctionInformation.setVisible(false);
        container.add(statisticalFunctionInformation);
    }

    public boolean hasFunctions() {
        return !descriptiveStatisticalFunctionsList.isEmpty();
    }

    public boolean isDescriptiveStatisticsAvailable(boolean descriptiveStatisticsConfigured) {
        return descriptiveStatisticsConfigured && !descriptiveStatisticalFunctionsList.isEmpty();
    }

    /**
     * Visible only when statistics are configured, the list has functions, the statistics action
     * is on and there is no error.
     */
    public boolean isDescriptiveStatisticsVisible(boolean descriptiveStatisticsConfigured, boolean isDescriptiveStatisticsAction, boolean hasError) {
        return isDescriptiveStatisticsAvailable(descriptiveStatisticsConfigured) && isDescriptiveStatisticsAction && !hasError;
    }

    /**
     * Wraps the single series, so in list mode, where every key has header NONE, calculate uses it
     * for all functions.
     */
    public void calculateAllDescriptiveStatisticsFunctions(TimeSeriesArray timeSeries, long t0) {
        TimeSeriesArrays iTimeSeriesArrays = new TimeSeriesArrays(timeSeries);
        calculate(iTimeSeriesArrays, t0);
    }

    private void calculate(TimeSeriesArrays timeSeriesArrays, long t0) {
        // Only values of existing keys are replaced while iterating, so the key set does not
        // change structurally during the loop.
        for (CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction> element : descriptiveStatisticsResultsWholeTimeSeriesMap.keySet()) {
            TimeSeriesHeader header = element.getKey0();
            TimeSeriesArray timeSeries;
            // NONE keys from the list constructor always use the first series.
            if (header == TimeSeriesHeader.NONE)
                timeSeries = timeSeriesArrays.get(0);
            else
                timeSeries = timeSeriesArrays.get(header);
            // A missing series or a series whose period equals Period.NEVER gives empty cells in
            // all three columns instead of calling the function.
            if (timeSeries == null || timeSeries.getPeriod().equals(Period.NEVER)) {
                descriptiveStatisticsResultsAfterT0Map.put(element, "");
                descriptiveStatisticsResultsBeforeT0Map.put(element, "");
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(element, "");
            } else {
                DescriptiveStatisticalFunction descriptiveStatisticalFunction = element.getKey1();

                // calculate for whole series
                Object dataValue = descriptiveStatisticalFunction.calculate(timeSeries);
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(element, dataValue);

                // calculate for series before T0
                dataValue = getStatisticsResultBeforeT0(t0, timeSeries, descriptiveStatisticalFunction);
                descriptiveStatisticsResultsBeforeT0Map.put(element, dataValue);

                // calculate for series after T0
                dataValue = getStatisticsResultAfterT0(t0, timeSeries, descriptiveStatisticalFunction);
                descriptiveStatisticsResultsAfterT0Map.put(element, dataValue);
            }
        }
        // The list elements do not change, so a repaint is what makes the tables read the new map
        // values.
        repaint();
    }

    private Object getStatisticsResultBeforeT0(long t0, TimeSeriesArray timeSeries, DescriptiveStatisticalFunction descriptiveStatisticalFunction) {
        // The sub-series runs from the series start to the last sample at or before T0. For
        // example, with samples at 00:00, 01:00, 02:00 and 03:00 and T0 at 01:30, index 1 is found
        // and the function gets the samples at 00:00 and 01:00; T0 before the first sample gives
        // an empty string.
        int indexBeforeT0 = timeSeries.lastIndexBeforeOrAtTime(t0);
        if (indexBeforeT0 == -1)
            return "";
        long timeBeforeT0 = timeSeries.getTime(indexBeforeT0);
        TimeSeriesArray timeSeriesBeforeT0 = timeSeries.subArray(new Period(timeSeries.getStartTime(), timeBeforeT0));

        return descriptiveStatisticalFunction.calculate(timeSeriesBeforeT0);
    }

    private Object getStatisticsResultAfterT0(long t0, TimeSeriesArray timeSeries, DescriptiveStatisticalFunction descriptiveStatisticalFunction) {
        // The mirror of the before-T0 case. With the same samples and T0 at 01:30, the first
        // sample after T0 is at 02:00, so the function gets the samples at 02:00 and 03:00; T0
        // after the last sample gives an empty string.
        int indexAfterT0 = timeSeries.firstIndexAfterTime(t0);
        if (indexAfterT0 == -1)
            return "";
        long timeAfterT0 = timeSeries.getTime(indexAfterT0);
        TimeSeriesArray timeSeriesAfterT0 = timeSeries.subArray(new Period(timeAfterT0, timeSeries.getEndTime()));
        return descriptiveStatisticalFunction.calculate(timeSeriesAfterT0);
    }

    private static void addContextMenu(final JTable table) {
        final JPopupMenu popupMenu = new JPopupMenu();

        // The added listener is what copies the table; the menu item opens from both the table
        // body and its header.
        final JMenuItem copyMenuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
        MnemonicUtils.setTextAndMnemonic(copyMenuItem, Messages.get("DescriptiveStatistics.ContextMenu.Copy"));
        // Sets the mnemonic to C explicitly, after the call above.
        copyMenuItem.setMnemonic('C');
        copyMenuItem.addActionListener(e -> copyContentsToClipboard(table));
        popupMenu.add(copyMenuItem);

        final PopupListener popupListener = new PopupListener(popupMenu);
        table.addMouseListener(popupListener);
        table.getTableHeader().addMouseListener(popupListener);
    }

    private static void copyContentsToClipboard(JTable table) {
        final TransferHandler handler = table.getTransferHandler();
        if (handler != null) {
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Selects every row and column, where selection is allowed, so the transfer handler
            // exports the whole table; the selection is left that way afterwards.
            if (table.getRowSelectionAllowed() && table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
            if (table.getColumnSelectionAllowed() && table.getColumnCount() > 0) {
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
            handler.exportToClipboard(table, clipboard, TransferHandler.COPY);
        }
    }


    /**
     * Returns true as soon as any series has a non-null function array, even an empty one; no
     * series gives false.
     */
    private boolean hasStatisticalFunctions(final TimeSeriesArrays displayedTimeSeriesArrays) {
        for (int i = 0, n = displayedTimeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray displayedTimeSeriesArray = displayedTimeSeriesArrays.get(i);
            ConfiguredDescriptiveStatisticalFunction[] stats = chartOptions.getDescriptiveStatisticalFunctions(displayedTimeSeriesArray);
            if (stats != null) {
                return true;
            }
        }
        return false;
    }
}
