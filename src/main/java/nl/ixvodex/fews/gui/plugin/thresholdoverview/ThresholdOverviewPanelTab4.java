/*
 * Shows one location's input-variable time series as a table inside a scroll pane. fillTable keeps
 * only the variables that have a series for the location, then builds column headers, a datum
 * offset for each variable and a TableModelTab4, and installs that model. tableSetLayout then sets
 * each column's width and chooses its cell renderer. Threshold colouring uses crossing maps that
 * are already stored on the variables. When no variable has data, clearTable installs an empty
 * model instead.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.util.swing.MultiLineTableHeaderRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Panel to present the time series of a location in a table layout
 */
public class ThresholdOverviewPanelTab4 extends JPanel
{
    private JTable table = new JTable();
    /**
     * Zero means the width has not been recorded yet. It is set once from the table's width and
     * never updated, so later resizes do not change how columns are shared.
     */
    private int initialTableWidth = 0;
    
    public ThresholdOverviewPanelTab4()
    {
        init();
    }
    
    private void init()
    {
        setLayout(new BorderLayout());
        
        JScrollPane scrollPane = new JScrollPane( table );
        // The white viewport background fills the area below the last row when there are few rows.
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder( BorderFactory.createEtchedBorder() );
        scrollPane.getViewport().add( table );
        add(scrollPane, BorderLayout.CENTER);
    }

    /** necessary when Locations are selected which have no non-null inputVariable data */
    public void clearTable()
    {
        // Installing an empty DefaultTableModel removes all rows and columns, so data from a
        // previously selected location does not remain.
        DefaultTableModel defaultTableModel = new DefaultTableModel();
        table.setModel(defaultTableModel);
    }
    
    public void fillTable(String locationId,
                          ThresholdOverviewConfiguration configuration,
                          ThresholdOverviewInputVariable[] inputVariables,
                          SimpleDateFormat dateFormat)
    {
        // split inputVariables in maps of time series arrays and variables
        LinkedHashMap<String,TimeSeriesArray> timeSeriesMap = new LinkedHashMap<String,TimeSeriesArray>();
        LinkedHashMap<String,ThresholdOverviewInputVariable> variablesMap = new LinkedHashMap<String,ThresholdOverviewInputVariable>();

        // Stays null when no offset variable is configured, and is passed to the model that way.
        TimeSeriesArray timeOffsetArray = null;
        
        String offsetVariableId = configuration.getForecastTime().getOffsetVariable();
        if (offsetVariableId != null)
        {
            ThresholdOverviewInputVariable offsetVariable = configuration.getInputVariable(offsetVariableId);
            timeOffsetArray = offsetVariable.getTimeSeriesArray(locationId);
        }

        // get for the selected locationId, all the variables which have a non-null timeSeriesArray
        for (int i=0; i< inputVariables.length; i++)
        {
            // Only variables with a non-null series for the location get a column. The
            // LinkedHashMaps keep the inputVariables order, which fixes the column order. A
            // repeated id replaces the earlier series and variable but keeps the first position.
            TimeSeriesArray array = inputVariables[i].getTimeSeriesArray(locationId);
            if (array != null)
            {
                timeSeriesMap.put(inputVariables[i].getId(),array);
                variablesMap.put(inputVariables[i].getId(),inputVariables[i]);
            }
        }
        
        if (variablesMap.size() < 1)
        {
            // none of the inputvariables hold data for Location selection
            clearTable();
        }
        else
        {
            // Holds one more entry than there are variables, because column 0 is the forecast time
            // column.
            String[] columnNames = new String[variablesMap.size() + 1];
            String[] variableIds = new String[variablesMap.size()];
            float[] datumOffset = new float[variablesMap.size()];
            columnNames[0] = configuration.getNameForecastTimeColumn();
            // The minimum replaces the even share when the share is smaller. For example, a width
            // of 930 with 4 variables gives (930-130)/4 = 200, so a minimum of 250 wins. A width
            // below 130 gives a negative share, so the minimum is used.
            int prefferedColWidth = configuration.getMinColumnWidthTab4();

            // remember the initial width of the table
            if (initialTableWidth == 0)
            {
                // If the table has not been laid out yet its width is 0, so this check runs again
                // on the next fill.
                initialTableWidth = table.getWidth();
            }

            // divide the width left next to the forecast time column (130) over the variables
            int availableColWidth = (initialTableWidth - 130) / variablesMap.values().size();

            // never go below the configured minimum column width
            if (availableColWidth < prefferedColWidth)
                availableColWidth = prefferedColWidth;

            int count=0;
            // Walks the map in insertion order, so index count in variableIds and datumOffset
            // matches table column count+1.
            Iterator iter = variablesMap.values().iterator();
            while (iter.hasNext())
            {
                ThresholdOverviewInputVariable item = ((ThresholdOverviewInputVariable)iter.next());
                variableIds[count] = item.getId();
                // A variable without a local datum takes the geo point height of its series for
                // this location. A local datum gets 0.
                if (!item.isDatumLocal())
                {
                    datumOffset[count] = ThresholdOverviewUtil.getGeoPointHeight(timeSeriesMap.get(item.getId()));
                }
                else
                {
                    datumOffset[count] = 0.0f;
                }
                // The newline splits the header into a name line and a unit line, which the
                // multi-line header renderer in tableSetLayout shows on two lines.
                columnNames[count+1] = item.getName()+"\n("+item.getUnit()+")";
                count++;
            }
            TableModelTab4 tableModel = new TableModelTab4(variableIds,
                    columnNames,
                    datumOffset,
                    offsetVariableId,
                    timeSeriesMap,
                    timeOffsetArray);
            table.setModel(tableModel);
            // Layout must follow setModel, because by default JTable rebuilds its column model
            // when the model is replaced, which discards earlier widths and renderers.
            tableSetLayout(availableColWidth,locationId, dateFormat,variableIds,variablesMap,configuration.getThresholdWarningLevels());
        }
    }
    
    /**
     * Column 0 gets the date renderer and a width of 130. Every other column i belongs to
     * variableIds[i-1] and gets colWidth plus a renderer chosen from the variable's analyse flag,
     * crossings, value attribute map and transformation.
     */
    private void tableSetLayout(int colWidth, String locationId, SimpleDateFormat dateFormat,String[] variableIds,LinkedHashMap variablesMap, ThresholdWarningLevels thresholdWarningLevels)
    {
        // With auto-resize off, preferred widths are kept, and the scroll pane scrolls sideways
        // when the columns are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        TableColumnModel columnModel = table.getColumnModel();
        
        MultiLineTableHeaderRenderer headerRenderer = new MultiLineTableHeaderRenderer();
        ThresholdOverviewFloatTableCellRenderer renderer;
        for (int i=0; i<columnModel.getColumnCount(); i++) 
        {
            TableColumn column = columnModel.getColumn(i);
            // setPreferredWidth clamps to these bounds, so a configured width above 300 is shown
            // as 300.
            column.setMinWidth(20);
            column.setMaxWidth(300);
            // One header renderer instance is shared by all columns.
            column.setHeaderRenderer(headerRenderer);
            if (i == 0)
            {
                column.setCellRenderer(new ThresholdOverviewDateTableCellRenderer(dateFormat));
                column.setPreferredWidth(130);
            }
            else
            {
                column.setPreferredWidth(colWidth);
                String varId = variableIds[i-1];
                ThresholdOverviewInputVariable variable = (ThresholdOverviewInputVariable)variablesMap.get(varId);
                
                // Setting both the minimum and maximum fraction digits to the precision overrides
                // the pattern's own digits. For example, precision 2 shows 3.14159 as 3.14, and
                // precision 0 shows it as 3.
                DecimalFormat numberFormat = new DecimalFormat("0.0##");
                numberFormat.setMinimumFractionDigits(variable.getPrecision());
                numberFormat.setMaximumFractionDigits(variable.getPrecision());
                
                // An analysed variable gets a colouring renderer only if crossings were stored for
                // this location. Otherwise it gets a plain number renderer, with or without the
                // multiplier, divider and incrementer transformation.
                if (variable.isAnalyse())
                {
                    HashMap<Long,Crossings> timeCrossingsMap =  variable.getTimeCrossingsMapForLocation(locationId);
                    if (timeCrossingsMap != null)
                    {
                        ValueAttributeMap valueAttributeMap = variable.getValueAttributeMap();
                        // A variable without its own value attribute map falls back to the map
                        // built from the configured threshold warning levels.
                        if( valueAttributeMap == null )
                        {
                            valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
                        }
                        if (variable.isTransformationDefined())
                        {
                            renderer = new ThresholdOverviewFloatTableCellRenderer(numberFormat,variable.getMultiplier(),variable.getDivider(),variable.getIncrementer(),
                                                                                   valueAttributeMap,timeCrossingsMap);
                        }
                        else
                        {
                            renderer = new ThresholdOverviewFloatTableCellRenderer(numberFormat,valueAttributeMap,timeCrossingsMap);
                        }
                    }
                    else
                    {
                        if (variable.isTransformationDefined())
                        {
                            renderer = new ThresholdOverviewFloatTableCellRenderer(numberFormat,variable.getMultiplier(),variable.getDivider(),variable.getIncrementer());
                        }
                        else
                        {
                            renderer = new ThresholdOverviewFloatTableCellRenderer(numberFormat);
                        }
                    }
                    column.setCellRenderer(renderer);
                }
                else
                {
                    // A non-analysed variable that has a value attribute map uses the attribute
                    // renderer, which gets neither the number format nor the transformation.
                    if( variable.getValueAttributeMap() != null )
                    {
                        column.setCellRenderer(new ThresholdOverviewAttributeTableCellRenderer(variable.getValueAttributeMap()));
                    }
                    else
                    {
                        if (variable.isTransformationDefined())
                        {
                            column.setCellRenderer(new ThresholdOverviewFloatTableCellRenderer(numberFormat,variable.getMultiplier(),variable.getDivider(),variable.getIncrementer()));
                        }
                        else
                        {
                            column.setCellRenderer(new ThresholdOverviewFloatTableCellRenderer(numberFormat));
                        }
                    }
                }
            }
        }
    }
}
