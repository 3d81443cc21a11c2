/*
 * Shows every input variable of one location side by side as table columns against time, with the
 * forecast time in the first column. fillTable keeps only the variables that have a series for the
 * location, builds TableModelTab4 from their ids, multi-line names, geodetic heights and an
 * optional offset series, and then tableSetLayout sets widths and picks a renderer for each
 * column. When no variable has data the table is cleared. Column widths come either from
 * configured percentages of displayWidth or from an even share of the table width first seen.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.util.swing.MultiLineTableHeaderRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Class creates the gui for each tab
 */
public class ThresholdOverviewPanelTab4 extends JPanel {

    private JTable table = new JTable();
    /**
     * Table width captured on the first fill that has data and reused after that; zero means not
     * yet captured, so it is read again while the table still reports zero.
     */
    private int initialTableWidth = 0;

    private double displayWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    private final FewsEnvironment environment;

    public ThresholdOverviewPanelTab4() {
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
        tableScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        tableScrollPane.getViewport().add(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    public void clearTable() {
        DefaultTableModel tabModel = new DefaultTableModel();
        table.setModel(tabModel);
    }

    public void fillTable(String locationId, ThresholdOverviewConfiguration config, ThresholdOverviewInputVariable[] variables, SimpleDateFormat dateFormat) {
        // Insertion order keeps column i+1 in step with variableIds[i]; a repeated id keeps its
        // first position and takes the later series.
        LinkedHashMap<String, TimeSeriesArray> variableWithTsArray = new LinkedHashMap<>();
        LinkedHashMap<String, ThresholdOverviewInputVariable> variableToVariableIDMap = new LinkedHashMap<>();
        TimeSeriesArray tsOffset = null;
        // The offset variable is looked up by id in the configuration, and its series for this
        // location goes to the model.
        String offsetVariableId = config.getForecastTime().getOffsetVariable();
        if (offsetVariableId != null) {
            tsOffset = config.getInputVariable(offsetVariableId).getTimeSeriesArray(locationId);
        }
        for (int t = 0; t < variables.length; t++) {
            TimeSeriesArray ts = variables[t].getTimeSeriesArray(locationId);
            if (ts != null) {
                variableWithTsArray.put(variables[t].getId(), ts);
                variableToVariableIDMap.put(variables[t].getId(), variables[t]);
            }
        }
        // With no series at all there is nothing to show, so an empty model replaces the old one.
        if (variableToVariableIDMap.size() < 1) {
            clearTable();
            return;
        }
        // One extra name for the time column at index 0.
        String[] columnNames = new String[variableToVariableIDMap.size() + 1];
        String[] variableIds = new String[variableToVariableIDMap.size()];
        float[] gds = new float[variableToVariableIDMap.size()];
        columnNames[0] = config.getNameForecastTimeColumn();
        int minSizeColumn = config.getMinColumnWidthTab4();
        if (initialTableWidth == 0) {
            initialTableWidth = table.getWidth();
        }
        // Reserves 130 pixels for the date column and shares the rest, e.g. width 730 with 3
        // variables gives (730 - 130) / 3 = 200; the configured minimum applies when the share is
        // smaller.
        int widthAutoIncrement = (initialTableWidth - 130) / variableToVariableIDMap.values().size();
        if (widthAutoIncrement < minSizeColumn) {
            widthAutoIncrement = minSizeColumn;
        }
        int i = 0;
        for (ThresholdOverviewInputVariable variable : variableToVariableIDMap.values()) {
            variableIds[i] = variable.getId();
            if (!variable.isDatumLocal()) {
                gds[i] = ThresholdOverviewUtil.getGeoPointHeight(variableWithTsArray.get(variable.getId()), environment.getSystemTime());
            } else {
                gds[i] = 0F;
            }
            // The newline splits the header into two lines for MultiLineTableHeaderRenderer, e.g.
            // "Level" over "(m)".
            columnNames[i + 1] = variable.getName() + "\n(" + variable.getUnit() + ")";
            i++;
        }
        TableModelTab4 tabModel = new TableModelTab4(variableIds, columnNames, gds, offsetVariableId, variableWithTsArray, tsOffset, environment);
        table.setModel(tabModel);
        tableSetLayout(widthAutoIncrement, config.getTimeColumnWidthTab4(), locationId, dateFormat, variableIds, variableToVariableIDMap, config.getThresholdWarningLevels());
    }

    /**
     * sets up the table columns by assigning widths and renderers
     */
    private void tableSetLayout(int widthByVariable, int timeColumnWidth, String locationId, SimpleDateFormat dateFormat, String[] variableIds, LinkedHashMap<String, ThresholdOverviewInputVariable> variableToVariableIDMap, ThresholdWarningLevels thresholdWarningLevels) {
        // With auto-resize off the preferred widths hold and the scroll pane scrolls horizontally
        // instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false); //stops reordering of columns

        TableColumnModel tableColumnModel = table.getColumnModel();
        MultiLineTableHeaderRenderer titleRenderer = new MultiLineTableHeaderRenderer();
        // Caps the shared width at 300 pixels, e.g. 200 stays 200 while 450 becomes 300.
        int maxImposedWidth = Math.min(300, widthByVariable);
        for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
            TableColumn column = tableColumnModel.getColumn(i);
            column.setMinWidth(10);
            column.setHeaderRenderer(titleRenderer);
            if (i == 0) {
                //date column
                column.setCellRenderer(new ThresholdOverviewDateTableCellRenderer(dateFormat));
                if (timeColumnWidth > 0) {
                    column.setPreferredWidth((int) (displayWidth * (timeColumnWidth / 100.0F)));
                } else {
                    column.setPreferredWidth(130);
                }
            } else {
                //actual values
                ThresholdOverviewInputVariable variable = variableToVariableIDMap.get(variableIds[i - 1]);
                if (variable.getColumnWidth() > 0) {
                    column.setPreferredWidth((int) (displayWidth * (variable.getColumnWidth() / 100.0F)));
                } else {
                    column.setPreferredWidth(maxImposedWidth);
                }

                // The precision overrides the pattern's fraction digits, e.g. precision 2 shows
                // 1.5 as "1.50".
                DecimalFormat df = new DecimalFormat("0.0##");
                df.setMinimumFractionDigits(variable.getPrecision());
                df.setMaximumFractionDigits(variable.getPrecision());
                // Analysed variables get threshold colouring when the location has a crossings
                // map; without one they fall back to plain number rendering.
                if (variable.isAnalyse()) {
                    HashMap<Long, Crossings> timeCrossingsMapForLocation = variable.getTimeCrossingsMapForLocation(locationId);
                    ThresholdOverviewFloatTableCellRenderer floatTableCellRenderer;
                    if (timeCrossingsMapForLocation != null) {
                        ValueAttributeMap tempValueAttributteMap = (variable.getValueAttributeMap() != null) ? variable.getValueAttributeMap() : thresholdWarningLevels.getAsValueAttributeMap();
                        if (variable.isTransformationDefined()) {
                            floatTableCellRenderer = new ThresholdOverviewFloatTableCellRenderer(df, variable.getMultiplier(), variable.getDivider(), variable.getIncrementer(), tempValueAttributteMap, timeCrossingsMapForLocation);
                        } else {
                            floatTableCellRenderer = new ThresholdOverviewFloatTableCellRenderer(df, tempValueAttributteMap, timeCrossingsMapForLocation);
                        }
                    } else {
                        if (variable.isTransformationDefined()) {
                            floatTableCellRenderer = new ThresholdOverviewFloatTableCellRenderer(df, variable.getMultiplier(), variable.getDivider(), variable.getIncrementer());
                        } else {
                            floatTableCellRenderer = new ThresholdOverviewFloatTableCellRenderer(df);
                        }
                    }
                    column.setCellRenderer(floatTableCellRenderer);
                } else {
                    // A non-analysed variable with an attribute map is drawn through that map;
                    // otherwise its values are plain numbers, transformed if a transformation is
                    // defined.
                    if (variable.getValueAttributeMap() != null) {
                        //Attribute
                        column.setCellRenderer(new ThresholdOverviewAttributeTableCellRenderer(variable.getValueAttributeMap()));

                    } else {
                        if (variable.isTransformationDefined()) {
                            column.setCellRenderer(new ThresholdOverviewFloatTableCellRenderer(df, variable.getMultiplier(), variable.getDivider(), variable.getIncrementer()));
                        } else {
                            column.setCellRenderer(new ThresholdOverviewFloatTableCellRenderer(df));
                        }
                    }
                }
            }
        }
    }
}
