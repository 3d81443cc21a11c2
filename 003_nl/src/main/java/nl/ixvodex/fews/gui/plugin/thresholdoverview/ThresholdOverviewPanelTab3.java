/*
 * Shows the threshold crossings of a set of locations as rows of a sortable Swing table. fillTable
 * builds one row for each time step that has an entry in a variable's crossings map, wraps the
 * rows in a TableModelTab3 with column names, widths and visibility, reapplies the remembered
 * sort, and then sets widths and renderers. A click on a header goes through HeaderListener, which
 * stores the column and direction on this panel and sorts the current model, so the next fillTable
 * keeps that order. clearTable swaps in an empty DefaultTableModel.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class creates the gui for each tab
 */
public class ThresholdOverviewPanelTab3 extends JPanel {
    private static final Logger log = LogManager.getLogger();
    private JTable table = new JTable();
    private DeprecatedSortButtonRenderer sortButtonRenderer = new DeprecatedSortButtonRenderer();
    /**
     * Model index of the sort column; -1 means unsorted, and fillTable then skips sorting. The
     * constructor stores any value, while setSortedByColumn accepts only 0 to 6.
     */
    private int sortedByColumn = -1;
    private boolean sortAscent = false;
    /**
     * Handed to every new TableModelTab3 that fillTable builds; the constructor rejects null.
     */
    private boolean[] columnVisibility;
    /**
     * Created on the first layout only, so repeated fillTable calls do not stack extra mouse
     * listeners on the same header.
     */
    private HeaderListener headerListener;

    /**
     * Base for the percentage column widths; it stays the screen width until setDisplayWidth is
     * called.
     */
    private double displayWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    private final FewsEnvironment environment;

    public ThresholdOverviewPanelTab3(boolean[] columnVisibility, int sortedByColumn) {
        if (columnVisibility == null) {
            throw new IllegalArgumentException("Argument 'columnVisibility' is null.");
        }

        this.columnVisibility = columnVisibility;
        this.sortedByColumn = sortedByColumn;
        environment = FewsInstance.getEnvironment();
        init();
    }

    public void setDisplayWidth(double displayWidth) {
        this.displayWidth = displayWidth;
    }

    private void init() {
        this.setLayout(new BorderLayout());
        //setting the panel to be scrollable
        JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        tableScrollPane.getViewport().add(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    public void clearTable() {
        DefaultTableModel tabModel = new DefaultTableModel();
        table.setModel(tabModel);
    }

    public void fillTable(String[] locationIds, ThresholdOverviewConfiguration config, ThresholdOverviewInputVariable[] variables, SimpleDateFormat dateFormat,
                          ThresholdGroups thresholdGroups) {
        // Rows come first because the model is built from them together with the names and
        // configured widths.
        TableRowTab3[] tableRows = collectThresholdCrossings(locationIds, variables, dateFormat, config.getThresholdWarningLevels());
        String[] columnNames = determineColumnNames(config.getNameForecastTimeColumn());
        TableModelTab3 tabModel = new TableModelTab3(columnNames, config.getColumnWidthsTab3(), columnVisibility, tableRows, thresholdGroups);
        // Reapplies the column and direction from the last header click so a refill keeps the
        // user's order; sortAscent starts as false, meaning descending.
        if (sortedByColumn != -1) {
            tabModel.sortByColumn(sortedByColumn, sortAscent);
        }
        table.setModel(tabModel);
        // Must follow setModel, because the JTable rebuilds its columns from a new model and drops
        // the earlier widths and renderers.
        setTableLayout(dateFormat);
    }

    /**
     * Fixed order of the eight columns, with index 2 taking the configured forecast time name.
     * Because setSortedByColumn accepts only 0 to 6, the Action column at index 7 is never stored
     * as the sort column.
     */
    private String[] determineColumnNames(String nameForecastTimeColum) {
        String[] columnNames = new String[8];
        columnNames[0] = "Location Id";
        columnNames[1] = "Location name";
        columnNames[2] = nameForecastTimeColum;
        columnNames[3] = "Parameter";
        columnNames[4] = "Value";
        columnNames[5] = "Threshold value";
        columnNames[6] = "Threshold";
        columnNames[7] = "Action";

        return columnNames;
    }

    /**
     * Walks location, then variable, then time index, so rows come out grouped in that order. A
     * location and variable pair counts only when both its series and its crossings map are
     * non-null. The result is an empty array when nothing crosses.
     */
    public TableRowTab3[] collectThresholdCrossings(String[] locationIds, ThresholdOverviewInputVariable[] variables, SimpleDateFormat dateFormat, ThresholdWarningLevels thresholdWarningLevels) {
        ArrayList<TableRowTab3> list = new ArrayList<TableRowTab3>();

        for (int i = 0; i < locationIds.length; i++) {
            String locationId = locationIds[i];
            for (int t = 0; t < variables.length; t++) {
                TimeSeriesArray ts = variables[t].getTimeSeriesArray(locationId);
                HashMap crossingsAtAlltime = variables[t].getTimeCrossingsMapForLocation(locationId);

                if (ts != null && crossingsAtAlltime != null) {
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ts.getHeader();
                    for (int j = 0; j < ts.size(); j++) {
                        long time = ts.getTime(j);
                        // The raw map is keyed by boxed Long times, so the lookup must box the
                        // long before calling get.
                        Crossings crossingPerDate = (Crossings) crossingsAtAlltime.get(new Long(time));
                        //There is a crossing
                        if (crossingPerDate != null) {
                            //get the attribute corresponding to the WarningLevel Severity
                            Crossing topCrossing = crossingPerDate.getCrossingWithHighestValue();
                            // A variable's own attribute map takes precedence over the warning
                            // levels from the configuration.
                            ValueAttributeMap tempAttributeMap = (variables[t].getValueAttributeMap() != null) ? variables[t].getValueAttributeMap() : thresholdWarningLevels.getAsValueAttributeMap();
                            ValueAttributeMap.Attributes attribute = tempAttributeMap.getAttributes(topCrossing.getWarningLevelSeverity());
                            // The missing-value colour stays when no attribute or colour is found
                            // for the severity; a colour string that fails to parse is logged and
                            // leaves the colour null.
                            Color attBackColor = PredefinedColor.THRESHOLD_ATTRIBUTE_MISSING_VALUE.getColor();
                            if (attribute != null && attribute.getColour() != null) {
                                String color = attribute.getColour();
                                try {
                                    attBackColor = CastorUtils.createColorFromCastor(color, ConfigFile.NONE);
                                } catch (Exception e) {
                                    log.error("Config.Error: %s", e);
                                    attBackColor = null;
                                }
                            }
                            // Zero for a local datum; otherwise the height of the series' geo
                            // point at the system time is passed to the row.
                            float geodetic = 0F;
                            if (!variables[t].isDatumLocal()) {
                                geodetic = ThresholdOverviewUtil.getGeoPointHeight(ts, environment.getSystemTime());
                            }
                            TableRowTab3 row;
                            // With a transformation the row also gets multiplier, divider and
                            // incrementer; otherwise only the precision is given.
                            if (variables[t].isTransformationDefined()) {
                                row = new TableRowTab3(time, ts.getValue(j), geodetic, topCrossing, locationId, header.getLocationName(), header.getParameter().getName(), attBackColor, variables[t].getPrecision(), variables[t].getMultiplier(), variables[t].getDivider(), variables[t].getIncrementer());
                            } else {
                                row = new TableRowTab3(time, ts.getValue(j), geodetic, topCrossing, locationId, header.getLocationName(), header.getParameter().getName(), attBackColor, variables[t].getPrecision());
                            }
                            list.add(row);
                        }
                    }
                }
            }
        }
        return list.toArray(new TableRowTab3[list.size()]);
    }

    /**
     * sets up the table columns by assigning widths and renderers
     */
    private void setTableLayout(SimpleDateFormat dateFormat) {
        table.getTableHeader().setReorderingAllowed(false); //stops reordering of columns

        TableModelTab3 tabModel = (TableModelTab3) table.getModel();
        TableColumnModel tableColumnModel = table.getColumnModel();

        // Configured widths are percentages of displayWidth, e.g. 10 on a 1920 pixel display gives
        // 192 pixels; a width of zero or less keeps the default.
        for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
            if (tabModel.getColumnWidth(i) > 0)
                tableColumnModel.getColumn(i).setPreferredWidth((int) (displayWidth * (tabModel.getColumnWidth(i) / 100.0F)));

            // The pattern shows three to five fraction digits, e.g. 1.5 becomes "1.500" and
            // 1.234567 becomes "1.23457".
            DecimalFormat df = new DecimalFormat("0.000##");
            tableColumnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);

            tableColumnModel.getColumn(i).setCellRenderer(new FloatTableCellRendererTab3(dateFormat, df));
        }
        //setting up the sort button
        JTableHeader header = table.getTableHeader();
        if (headerListener == null) {
            headerListener = new HeaderListener(this, header, sortButtonRenderer);
            header.addMouseListener(headerListener);
        }
    }

    /**
     * Values outside 0 to 6 are ignored and the previous sort column stays.
     */
    public void setSortedByColumn(int sortedByColumn) {
        if (sortedByColumn >= 0 && sortedByColumn < 7) {
            this.sortedByColumn = sortedByColumn;
        }
    }

    public void setSortAscent(boolean sortAscent) {
        this.sortAscent = sortAscent;
    }


    /**
     * Handling of the sort buttons
     */
    class HeaderListener extends MouseAdapter {
        ThresholdOverviewPanelTab3 tableContainer;
        JTableHeader header;
        DeprecatedSortButtonRenderer renderer;

        HeaderListener(ThresholdOverviewPanelTab3 tableContainer, JTableHeader header, DeprecatedSortButtonRenderer renderer) {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }

        /**
         * Converts the clicked view column to a model index, shows the pressed state, finishes any
         * cell edit, and sorts the live model in the direction the renderer reports.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            int sortedByColumn = header.getTable().convertColumnIndexToModel(col);
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            // Ends an open edit before the rows are reordered under it.
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean sortAscent;
            // Renderer state 1 means ascending; any other state sorts descending.
            if (1 == renderer.getState(col)) {
                sortAscent = true;
            } else
                sortAscent = false;

            // Stored on the panel so the next fillTable reapplies the same sort.
            tableContainer.setSortedByColumn(sortedByColumn);
            tableContainer.setSortAscent(sortAscent);
            ((TableModelTab3) header.getTable().getModel()).sortByColumn(sortedByColumn, sortAscent);
            // Clears the pressed look once sorting is done.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }
}
