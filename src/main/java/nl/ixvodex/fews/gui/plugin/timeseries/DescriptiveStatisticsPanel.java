/*
 * Builds a scrollable panel that shows descriptive statistics for one time series, with one titled
 * table per function group. The constructor stores the configured functions and creates a table
 * model per group. Every table shares the panel's three result maps: the whole series, the part
 * before time zero and the part from time zero on. calculateAllDescriptiveStatisticsFunctions
 * fills those maps and repaints, and the tables read the new values when they redraw. Construction
 * must happen on the Swing event dispatch thread.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultEditorKit;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.table.FloatTableRenderer;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions.ConfiguredDescriptiveStatisticalFunction;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class DescriptiveStatisticsPanel extends JScrollPane {

    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Results for the whole series, keyed by the underlying function and not by its configured
     * wrapper. Its key set drives both the calculation loop and the initial hint. The same map
     * instance is handed to every table format, so writing into it changes what the tables show on
     * the next repaint.
     */
    private Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsWholeTimeSeriesMap = new HashMap<DescriptiveStatisticalFunction, Object>();
    /**
     * Results for the part before time zero. Like the after-T0 map, it stays empty until the first
     * calculation, so those cells render as empty text.
     */
    private Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsBeforeT0Map = new HashMap<DescriptiveStatisticalFunction, Object>();
    private Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsAfterT0Map = new HashMap<DescriptiveStatisticalFunction, Object>();
    /**
     * Every configured function in the order given. The panel reports statistics as unavailable
     * when this list is empty.
     */
    private EventList<ConfiguredDescriptiveStatisticalFunction> descriptiveStatisticalFunctionsList = new BasicEventList<ConfiguredDescriptiveStatisticalFunction>();

    public DescriptiveStatisticsPanel(List<ConfiguredDescriptiveStatisticalFunction> descriptiveStatisticFunctions) {
        // Swing components are created below, so a call from any other thread fails at once
        // instead of building the UI off the event thread.
        if (!EventQueue.isDispatchThread()) throw new IllegalStateException("!EventQueue.isDispatchThread()");

        descriptiveStatisticalFunctionsList.clear();
        descriptiveStatisticalFunctionsList.addAll(descriptiveStatisticFunctions);

        // Seeding with NaN makes the whole-series cells render blank before any calculation. Two
        // configured entries that wrap the same function share one key, and so share one result.
        for (ConfiguredDescriptiveStatisticalFunction function : descriptiveStatisticFunctions) {
            descriptiveStatisticsResultsWholeTimeSeriesMap.put(function.getFunction(), Double.NaN);
        }

        setMinimumSize(new Dimension(100,50));
        JPanel descriptiveStatisticsPanel = new JPanel();
        descriptiveStatisticsPanel.setLayout(new BoxLayout(descriptiveStatisticsPanel, BoxLayout.Y_AXIS));
        setViewportView(descriptiveStatisticsPanel);

        // Distinct group names in the order they are first seen. Each name becomes one titled
        // panel, stacked vertically in that order.
        ArrayList<String> groupNames = new ArrayList<String>();
        for (ConfiguredDescriptiveStatisticalFunction function : descriptiveStatisticalFunctionsList) {
            String groupName = function.getFunction().getGroupName();
            if (!groupNames.contains(groupName)) {
                groupNames.add(groupName);
            }
        }

        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = groupNames.get(i);
            JPanel groupPanel = new JPanel();
            groupPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(groupName));
            groupPanel.setLayout(new BorderLayout());

            final EventList<ConfiguredDescriptiveStatisticalFunction> groupFunctionsList = new BasicEventList<ConfiguredDescriptiveStatisticalFunction>();

            for (ConfiguredDescriptiveStatisticalFunction function : descriptiveStatisticalFunctionsList) {
                // Group names are compared with ==, so a function joins this group only when its
                // name is the same String instance as the collected one.
                if (groupName == function.getFunction().getGroupName()) {
                    groupFunctionsList.add(function);
                }
            }

            // If no function matched by identity, the group panel is not added at all.
            if (!groupFunctionsList.isEmpty()) {
                // Each group gets its own table format, but all of them point at the panel's three
                // maps, so a single calculation updates every table.
                final EventTableModel<ConfiguredDescriptiveStatisticalFunction> tableModel = new EventTableModel<ConfiguredDescriptiveStatisticalFunction>(groupFunctionsList, new DescriptiveStatisticsTableFormat(descriptiveStatisticsResultsWholeTimeSeriesMap, descriptiveStatisticsResultsBeforeT0Map, descriptiveStatisticsResultsAfterT0Map));
                final JTable functionsTable = new JTable(tableModel);
                addContextMenu(functionsTable);
                TableColumnModel columnModel = functionsTable.getColumnModel();

                for (int j = 0; j < columnModel.getColumnCount(); j++) {
                    TableColumn tableColumn = columnModel.getColumn(j);

                    // Renders each cell as a fresh plain label whose text and tooltip come from
                    // toString(). A null value leaves the label empty, and selection and focus are
                    // not shown.
                    tableColumn.setCellRenderer(new DefaultTableCellRenderer() {
                        public Component getTableCellRendererComponent
                                (JTable table, Object value, boolean isSelected,
                                 boolean hasFocus, int row, int column) {

                            JLabel label = new JLabel();

                            if (value != null) {
                                label.setText(value.toString());
                                label.setToolTipText(label.getText());
                            }
                            return label;

                        }
                    });
                }
                functionsTable.setBackground(FloatTableRenderer.EXTRA_LIGHT_GRAY);

                // The inner scroll pane has no scrollbars. Its viewport is sized to the table's
                // preferred size, so the whole table is laid out and the outer panel does the
                // scrolling.
                JScrollPane tableScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                tableScrollPane.getViewport().add(functionsTable);
                tableScrollPane.getViewport().setPreferredSize(functionsTable.getPreferredSize());

                groupPanel.add(tableScrollPane);
                descriptiveStatisticsPanel.add(groupPanel);
            }
        }
    }

    /**
     * Writes the localized hint into the first key, in HashMap iteration order, whose function
     * type name starts with "INFO". The break limits this to one cell, and the next calculation
     * overwrites it.
     */
    public void fillInitialDescriptiveFunctionsResults() {
        for (DescriptiveStatisticalFunction descriptiveFunction : descriptiveStatisticsResultsWholeTimeSeriesMap.keySet()) {
            if (descriptiveFunction.getFunctionType().toString().startsWith("INFO")) {
                String result = messages.getString("DescriptiveStatistics.Hint");
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(descriptiveFunction, result);
                break;
            }
        }
    }

    public Map<DescriptiveStatisticalFunction, Object> getDescriptiveStatisticsResultsWholeTimeSeriesMap() {
        return descriptiveStatisticsResultsWholeTimeSeriesMap;
    }

    public EventList<ConfiguredDescriptiveStatisticalFunction> getDescriptiveStatisticalFunctionsList() {
        return descriptiveStatisticalFunctionsList;
    }

    /**
     * Statistics apply only to scalar series and only when at least one function is configured.
     */
    public boolean isDescriptiveStatisticsAvailable(boolean timeSeriesScalar) {
        return timeSeriesScalar && !descriptiveStatisticalFunctionsList.isEmpty();
    }

    /**
     * Visible only when available, the statistics button is selected and the duration curve is not
     * shown.
     */
    public boolean isDescriptiveStatisticsVisible(boolean timeSeriesScalar, boolean descriptiveStatisticsButtonSelected, boolean durationCurveSelected) {
        return isDescriptiveStatisticsAvailable(timeSeriesScalar) && descriptiveStatisticsButtonSelected && !durationCurveSelected;
    }

    public void calculateAllDescriptiveStatisticsFunctions(TimeSeriesArray array, long time0) {

        for (DescriptiveStatisticalFunction descriptiveFunction : descriptiveStatisticsResultsWholeTimeSeriesMap.keySet()) {
            // A missing series or one with the NEVER period blanks all three columns for every
            // function instead of calculating.
            if (array == null || array.getPeriod().equals(Period.NEVER)) {
                descriptiveStatisticsResultsAfterT0Map.put(descriptiveFunction, "");
                descriptiveStatisticsResultsBeforeT0Map.put(descriptiveFunction, "");
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(descriptiveFunction, "");
            } else {
                Object result = descriptiveFunction.calculate(array);
                descriptiveStatisticsResultsWholeTimeSeriesMap.put(descriptiveFunction, result);

                // For a regular time step, the before part ends one step before time0; for
                // example, an hourly series with time0 at 12:00 gives 11:00. For an irregular step
                // it ends at time0 itself.
                long firstTimeBeforeTime0 = time0;
                TimeStep timeStep = array.getTimeStep();
                if (timeStep.isRegular()) {
                    firstTimeBeforeTime0 = timeStep.previousTime(time0);
                }

                // When the series starts at or after that end, there is no before part and the
                // cell is blank.
                if (array.getStartTime() < firstTimeBeforeTime0) {
                    TimeSeriesArray dataBeforeTime0 = array.subArray(new Period(array.getStartTime(), firstTimeBeforeTime0));
                    result = descriptiveFunction.calculate(dataBeforeTime0);
                } else {
                    result = "";
                }
                descriptiveStatisticsResultsBeforeT0Map.put(descriptiveFunction, result);

                // The after part runs from time0 to the series end and exists only if time0 lies
                // before the end.
                if (time0 < array.getEndTime()) {
                    TimeSeriesArray dataAfterTime0 = array.subArray(new Period(time0, array.getEndTime()));
                    result = descriptiveFunction.calculate(dataAfterTime0);
                } else {
                    result = "";
                }
                descriptiveStatisticsResultsAfterT0Map.put(descriptiveFunction, result);
            }
        }
        // The maps are changed in place without any list events, so the tables only show the new
        // values because of this repaint.
        this.repaint();
    }

    /**
     * Attaches a right-click menu with a single Copy item to both the table body and its header.
     */
    private static void addContextMenu(final JTable table) {
        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
        menuItem.setText(messages.getString("DescriptiveStatistics.ContextMenu.Copy"));
        menuItem.setMnemonic(KeyEvent.VK_C);
        // This listener copies the whole table, apart from whatever the editor-kit copy action
        // does with this event.
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyContentsToClipboard(table);
            }
        });
        contextMenu.add(menuItem);
        MouseListener popUpListener = new PopupListener(contextMenu);
        table.addMouseListener(popUpListener);
        table.getTableHeader().addMouseListener(popUpListener);
    }

    /**
     * Selects every row and column where selection is allowed, then lets the table's transfer
     * handler export the selection to the system clipboard. The selection stays changed
     * afterwards. Without a transfer handler nothing happens.
     */
    private static void copyContentsToClipboard(JTable table) {
        final TransferHandler transferHandler = table.getTransferHandler();
        if (transferHandler != null) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The row-count guard keeps an empty table from getting an invalid interval such as 0
            // to -1.
            if (table.getRowSelectionAllowed() && table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
            if (table.getColumnSelectionAllowed() && table.getColumnCount() > 0) {
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
            transferHandler.exportToClipboard(table, clipboard, TransferHandler.COPY);
        }
    }


}
