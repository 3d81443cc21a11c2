package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.HighestThresholdLabelTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tab that shows, per location and location set, the most severe threshold crossing within each
 * column's aggregation window.
 */
public class ThresholdOverviewPanelTab1 extends JPanel
{

    private static final Logger log = LogManager.getLogger();

    /**
     * Return codes of collectCrossings; NO_CROSSING and CROSSING also serve as values of
     * tabStatus.
     */
    private final static int NO_CROSSING = 0;
    private final static int CROSSING = 1;
    private final static int MISSING = -1;
    /**
     * Cell level for a window that holds real data but no crossing. It lies above
     * Integer.MIN_VALUE, which marks a window without data.
     */
    private final static int INDICATOR_NOTCROSSED = -999;

    private TableModelTab1 tabelModel = null; // Adapter to the data in the JTreeTable
    private JTreeTable treeTable = null; // JTreeTable for this tab

    private JScrollPane scrollPane = null; // panel for the table

    private ThresholdOverviewEnvironment environment;

    private int tabStatus = NO_CROSSING;

    private ColumnTimes[] columnTimes = ColumnTimes.clasz.emptyArray(); // store for every column the start time for aggregating the data + date for display if requested

    private ThresholdGroups thresholdGroups; // reference to static parameters
    private HighestThresholdLabelTypeEnumStringType displayThresholdLabel = HighestThresholdLabelTypeEnumStringType.PARAMETER;

    // Attribute map for the data cells in this tab
    // 1 for setting alpha values and colors for a location in the tree viewer
    // 2 for setting alpha values and colors for a location-set in the tree viewer
    private ValueAttributeMap attMapHighestCrossingLoc = null;
    private ValueAttributeMap attMapHighestCrossingLocSet = null;

    private JPanel thisPanel;
    /**
     * Defaults to the screen width. A value set later only applies to column widths at the next
     * fillTable.
     */
    private double displayWidth = (double)Toolkit.getDefaultToolkit().getScreenSize().getWidth();

    public ThresholdOverviewPanelTab1(ThresholdOverviewEnvironment environment)
    {
        super();
        // Kept so anonymous listeners can pass the panel itself to the environment.
        this.thisPanel = this;
        this.environment = environment;

        init();
    }



    public void setDisplayWidth(double width)
    {
        this.displayWidth = width;
    }


    /**
     * Initialize
     */
    private void init()
    {
        setLayout(new BorderLayout());
    }



    /**
     * fillTable
     * Configure the locations, colors etc. in the table
     *
     * @param nowTime
     * @param configuration
     * @param styles
     * @param inputVariables
     * @param sdf
     */
    public void fillTable(long nowTime, ThresholdOverviewConfiguration configuration, ValueAttributeMaps styles, ThresholdOverviewInputVariable[] inputVariables,
                          SimpleDateFormat sdf, ThresholdGroups thresholdGroups)
    {
        this.tabStatus = NO_CROSSING;

        // Get the global attributes
        this.thresholdGroups = thresholdGroups;
        this.displayThresholdLabel = configuration.getDisplayThresholdLabel();

        // initialize (empty) column data
        columnTimes = initializeColumnTimes(configuration, getColumnTimes(configuration));

        // get list of the - sorted - locations and locationSets
        LinkedHashMap<String, Object> linkedHashMapLocationsLocationSets = ThresholdOverviewUtil.getLocationsList(inputVariables, nowTime);

        // iterate over the list of the locations and the location sets
        Iterator<Object> iterator = linkedHashMapLocationsLocationSets.values().iterator();
        while (iterator.hasNext())
        {
            Object object =  iterator.next();
            if (object instanceof ThresholdOverviewLocationSet)
            {
                ThresholdOverviewLocationSet thresholdOverviewLocationSet = (ThresholdOverviewLocationSet) object;

                // 1: Collect missing and crossing data from the locations
                int[] warningLevelsLocationSet = initializeWarningArray(columnTimes.length);
                String[] warningTextsLocationSet = ThresholdOverviewUtil.initializeWarningTextArray(columnTimes.length, "");
                boolean isCrossing = false;
                // isMissing stays true only when every location returns MISSING. A set with no
                // locations also stays missing and gets the missing colour and text in every
                // column.
                boolean isMissing = true;
                attMapHighestCrossingLocSet = null;

                // 2: Collect the crossings and missing flags for the locations in the location set and store the highest crossings
                Iterator<ThresholdOverviewLocation> iteratorLocations = thresholdOverviewLocationSet.getLocations().values().iterator();
                while (iteratorLocations.hasNext())
                {
                    ThresholdOverviewLocation locationInSet = iteratorLocations.next();
                    // 3: Collect the missing and crossing flags for this location and collect the crossings in its array(s)
                    // initialize the warningarrays for this location
                    int[] warningLevels = initializeWarningArray(inputVariables, locationInSet.getId(), columnTimes);
                    String[] warningText = ThresholdOverviewUtil.initializeWarningTextArray(columnTimes.length, "");
                    // collectCrossings writes this field, and the lines below read it straight
                    // after the call. The field carries the attribute map of the last crossed
                    // variable from that call to the location-set step.
                    attMapHighestCrossingLoc = null; //initialize value attributemap crossings

                    // collect crossings for this location
                    int result = collectCrossings(warningLevels, warningText, inputVariables, locationInSet, configuration.getColorNoCrossing(), configuration.getTextNoCrossing(), configuration.getColorMissingValues(), configuration.getTextMissingValues(), configuration.getThresholdWarningLevels());

                    if (result == CROSSING)
                    {
                        // crossing found, set the isCrossing indicator and copy crossings found to color and text array for the location set
                        isMissing = false;
                        isCrossing = true;
                        // A true result means this location raised at least one column of the set.
                        // The set then takes this location's attribute map for its whole row, so
                        // the last location that raised any column decides the colours of all set
                        // cells.
                        if (determineHighestCrossingsLocationSet(warningLevels, warningText, warningLevelsLocationSet, warningTextsLocationSet))
                            attMapHighestCrossingLocSet = attMapHighestCrossingLoc;
                    }
                    else if (result == NO_CROSSING)
                        isMissing = false; // no crossing but also no missing value found
                }

                // 4: Determine the configuration for the thesholdOverviewLocationSet

                // - RowData for this threshold overview location
                if (isCrossing && attMapHighestCrossingLocSet != null)
                {
                    // RowData for this threshold overview location set
                    Color[] cellColors = ThresholdOverviewUtil.determineCellColors(warningLevelsLocationSet, attMapHighestCrossingLocSet, configuration.getColorNoCrossing(), configuration.getColorMissingValues(), ConfigFile.NONE);
                    thresholdOverviewLocationSet.setCrossing(new ThresholdOverviewTabRowData(cellColors, warningTextsLocationSet, null));

                }
                else if (isMissing)
                {
                    // All locations for this locationSet are missing, so the colors for missing is set on the threshold overview locationSet
                    Color[] cellColors = ThresholdOverviewUtil.determineCellColors(warningLevelsLocationSet.length, configuration.getColorMissingValues());
                    String[] cellTexts = ThresholdOverviewUtil.initializeWarningTextArray(cellColors.length, configuration.getTextMissingValues());
                    thresholdOverviewLocationSet.setCrossing(new ThresholdOverviewTabRowData(cellColors, cellTexts, null));

                }
                else
                {
                    // thresholds are not crossed for all locations in this location set -> apply no crossing
                    Color[] cellColors = ThresholdOverviewUtil.determineCellColors(warningLevelsLocationSet.length, configuration.getColorNoCrossing());
                    String[] cellTexts = ThresholdOverviewUtil.initializeWarningTextArray(cellColors.length, configuration.getTextNoCrossing());
                    thresholdOverviewLocationSet.setCrossing(new ThresholdOverviewTabRowData(cellColors, cellTexts, null));
                }
            } // End of processing a threshold overview location sets
            else // processing a threshold overview location
            {
               ThresholdOverviewLocation thresholdOverviewLocation = (ThresholdOverviewLocation) object;

                // initialize the warningarrays for this location
                int[] warningLevels = initializeWarningArray(inputVariables, thresholdOverviewLocation.getId(), columnTimes);
                String[] warningText = ThresholdOverviewUtil.initializeWarningTextArray(columnTimes.length, "");
                // collect crossings for this location
                collectCrossings(warningLevels, warningText, inputVariables,  thresholdOverviewLocation, configuration.getColorNoCrossing(), configuration.getTextNoCrossing(), configuration.getColorMissingValues(), configuration.getTextMissingValues(), configuration.getThresholdWarningLevels());
            }
        }

         // initialize table
         String[] columnsNames = determineColumnsNames(columnTimes);
        // Create the tabel model
         tabelModel = new TableModelTab1(linkedHashMapLocationsLocationSets, columnsNames);
         treeTable = new JTreeTable(tabelModel)
         {
            // overwrite this method to show multi-line header tooltip text
            @Override
            protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                    {
                        @Override
                        public JToolTip createToolTip()
                        {
                            return new MultiLineToolTip();
                        }

                        @Override
                        public String getToolTipText(MouseEvent e)
                        {
                            return getTableHeaderToolTipText(e);
                        }
                    };
            }
         };
         treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         setTableLayout(configuration.getColorNoCrossing(),
                        configuration.getTextNoCrossing(),
                        configuration.getSiteColumnWidthTab1(),
                        configuration.getDataColumnWidthTab1());

         // The table is rebuilt on every fill. Removing the previous scroll pane keeps a single
         // table in the panel.
         if (scrollPane != null)
            remove(scrollPane);
         scrollPane = new JScrollPane(treeTable);
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane
                                                 .HORIZONTAL_SCROLLBAR_AS_NEEDED);
         this.add(scrollPane, BorderLayout.CENTER);

         // Initiate the model
         this.tabelModel.reload();

        // Add a TreeSelectioListener. Determine for which node was changed and put the name of this node
        // in the environment (for the dataview)
      JTree tree = treeTable.getTree();
      // These listeners are single instances but are added to each newly built tree. They read the
      // current tabelModel field.
      tree.addTreeSelectionListener(treeSelectionListener);
      tree.addTreeExpansionListener(treeExpansionListener);
    }



    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener()
        {
        public void valueChanged(TreeSelectionEvent event)
        {
            TreePath leadPath = event.getNewLeadSelectionPath();
            // A cleared selection has no lead path; the environment then keeps its previous
            // selection.
            if (leadPath != null)
            {
                Object selected = leadPath.getLastPathComponent();
                environment.setSelectedObjectName(tabelModel.getNodeName(selected));
                // thisPanel is used because inside the anonymous listener "this" would be the
                // listener, not the panel.
                environment.setSelectedTreePath(thisPanel, leadPath);
            }
        }
    };



    private TreeExpansionListener treeExpansionListener = new TreeExpansionListener()
    {
        @Override
        public void treeExpanded(TreeExpansionEvent event)
        {
            setNodeExpanded(event.getPath(), true);
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event)
        {
            setNodeExpanded(event.getPath(), false);
        }
    };



    private void setNodeExpanded(TreePath path, boolean state)
    {
        if (path != null)
        {
            Object selected = path.getLastPathComponent();
            tabelModel.setNodeExpanded(selected, state);
        }
    }



    private String getTableHeaderToolTipText(MouseEvent e)
    {
        Point p = e.getPoint();
        TableColumnModel columnModel = treeTable.getColumnModel();
        int columnWithTooltipIndex = columnModel.getColumnIndexAtX(p.x);

        // Column 0 is Site and has no tooltip. A value below 1 also covers -1, which is returned
        // when the mouse is right of the last column.
        if (columnWithTooltipIndex < 1)
            return null;

        // The model index is used, so the lookup stays right even if view and model order
        // differed.
        int realColumnIndex = columnModel.getColumn(columnWithTooltipIndex).getModelIndex();

        // The first column "Site" is not in the array, so the index is shifted by one
        return columnTimes[realColumnIndex - 1].getToolTip();
    }



    public void setSelectedTreePath(TreePath path)
    {
        if (path != null)
        {
         JTree tree = treeTable.getTree();
         tree.clearSelection();
        }
    }



    public void resetGUI()
    {
        treeTable.getTree().clearSelection();
    }



    public String[] getSelectedLocationIds()
    {
        // array to be returned
        String[] stationIds = Clasz.strings.emptyArray();

        if (treeTable != null)
        {
            // A row index of -1 means no selection, and an empty array is returned.
            int selectedRow = treeTable.getSelectedRow();

            if (selectedRow > -1)
            {
                // Node selected in table
                JTree tree = treeTable.getTree();
                TreePath selectedPath = tree.getSelectionPath();

                if (selectedPath != null)
                {
                    Object selectedNode = selectedPath.getLastPathComponent();

                    if (selectedNode != null)
                    {
                        // For a set node this may return the ids of several locations.
                        stationIds = tabelModel.getNodesIds(selectedNode);
                    }
                }
            }
        }

        return stationIds;
    }



    /**
     * getStatus to see if there has been some attention for this panel
     *
     * @return status NO_CROSSING or CROSSING
     */
    public int getTabStatus()
    {
        return tabStatus;
    }



    /**
     * Initialize the column names and set the corresponding times used for the data, based on the date
     * in the inputVaraible. The date of the inputVariable array is used for date of the colum(s) and
     * the corresponding date +/- aggretation time step is used for aggregate the data per column.
     *
     * @param configuration
     * @param inputTimes dates corresponding to the input data in the inputVariable for this Tab1.
     */
    private ColumnTimes[] initializeColumnTimes(ThresholdOverviewConfiguration configuration, long[] inputTimes)
    {
        // Get the data needed to create columns for this tab
        TimeStep aggregationTimeStep = configuration.getAggregationTimestepTab1();
        String aggregationTimeStepText = FewsUtils.relativeTimeToHHMMString(aggregationTimeStep.getStepMillis());
        String columnHeader = configuration.getColumnHeaderTab1();         // header prefix
        DateFormat dateFormat = configuration.getDateFormatTab1();

        ColumnTimes[] returnedColumnTimes = new ColumnTimes[inputTimes.length];


        for (int index = 0; index < inputTimes.length; index++)
        {
            Date actualtionDateTime = new Date(inputTimes[index]);

            // Determine time's
            long timeFrom = inputTimes[index] - aggregationTimeStep.getStepMillis();
            long timeTo = inputTimes[index] + aggregationTimeStep.getStepMillis();

            // Create header strings for column(s)
            StringBuffer toolTip;

            if (configuration.hasTab1HeaderTypeA())
            {
                FastDateFormat dayFormat = FastDateFormat.getInstance("EEEE", TimeZoneUtils.GMT, Locale.getDefault(),  null);
                // Create header for column and tooltip
                FastDateFormat hmsFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.getDefault(),  null);
                String day = dayFormat.format(actualtionDateTime);

                toolTip = new StringBuffer(columnHeader + " ");
                // Column numbers in type A headers are 1-based. The day and time are formatted in
                // GMT.
                toolTip.append(String.valueOf(index + 1));
                toolTip.append(" (");
                toolTip.append(day);
                toolTip.append(' ');
                toolTip.append(hmsFormat.format(actualtionDateTime));
                toolTip.append(')');
            }
            else
            {
                // Create header for column and tooltip

                FastDateFormat dayFormat = FastDateFormat.getInstance("EEE", TimeZoneUtils.GMT, Locale.getDefault(),  null);
                String day = dayFormat.format(actualtionDateTime);

                // Other headers show the abbreviated day and the aggregation window in the
                // configured date format.
                String formattedTimeFrom =  dateFormat.format(timeFrom);
                String formattedTimeTo =  dateFormat.format(new Date(timeTo));

                toolTip = new StringBuffer(day + " ");
                toolTip.append(formattedTimeFrom + " - ");
                toolTip.append(formattedTimeTo);
            }

            // Set values in the column
            returnedColumnTimes[index] = new ColumnTimes(toolTip.toString(), configuration.getColumnHeaderToolTipText(), aggregationTimeStepText, inputTimes[index], timeFrom, timeTo);
        }


        return returnedColumnTimes;
    }



    /**
     * Get the times belonging to the different input values of variable for this Tab
     *
     * @return long array with start time of every columns for this tab
     */
    private long[] getColumnTimes(ThresholdOverviewConfiguration configuration)
    {
        long[] times = Clasz.longs.emptyArray();

        // Get variable for the detemising the input values for Tab1
        String inputVariableId = configuration.getTab1ColumnVariable();
        ThresholdOverviewInputVariable variable = configuration.getInputVariable(inputVariableId);

        // Get time for every input value of the variable
        TimeSeriesArrays tsa = variable.getInputTimeSeriesArrays();
        if (tsa != null && tsa.size() > 0)
        {
            // normally there is just one array
            if (tsa.size() > 1)
            {
                // tabStatus is used as an attention flag. Within this class it becomes CROSSING
                // only from the two column-time checks here, not from threshold crossings.
                tabStatus = CROSSING;
                log.error("There are more arrays for input variable '" + inputVariableId + "' read from the dataStore. Normally, it should be just one array ! ThresholdOverview module will take the first array and wil continue.");
            }

            // Only the first array is used; its times become the column times in order.
            TimeSeriesArray ts = tsa.get(0);
            int size = ts.size();
            times = new long[size];
            for (int index = 0; index < size; index++)
            {
                times[index] = ts.getTime(index);
            }
        }

        // Every variable must have an array in the dataStore otherwise the information for this column is not available
        if (times.length < 1)
        {
            tabStatus = CROSSING;
            log.error("The array for input variable '" + inputVariableId + "' is empty ! No times for the columns on the Tab 1 can be determined.");
        }

        return times;
    }



    /** determineColumnsNames
     * Determine the names of values in the columns
     *
     * @param columnTimes array with the times corresponding to the columns
     * @return String[] array with column names. The length includes a column for the location/location names
     */
    String[] determineColumnsNames(ColumnTimes[] columnTimes)
    {
        // Names have one more entry than columnTimes; index 0 is the Site column, so data column i
        // matches columnTimes[i - 1].
        String[] columnsNames = new String[columnTimes.length + 1]; // the first column contains the site names

        //initialze the columnNames
        columnsNames[0] = "Site";

        for (int index = 0; index < columnTimes.length; index++)
        {
            columnsNames[index + 1] = columnTimes[index].getColumnHeader(); // the names of the columns
        }

        return columnsNames;
    }



    private int[] initializeWarningArray(int size)
    {
        int[] warningArray = new int[size];
        for (int index = 0; index < size; index++)
        {
            // Integer.MIN_VALUE compares below every real severity, so the first crossing always
            // replaces it.
            warningArray[index] = Integer.MIN_VALUE; // no warning level yet
        }
        return warningArray;
    }



    private int[] initializeWarningArray(ThresholdOverviewInputVariable[] inputVariables, String locationId, ColumnTimes[] columnTimes)
    {
        int[] warningLevels = new int[columnTimes.length]; // for every aggregation period one level indicates the mst severe crossing in this period
        for (int indexColumnTimes = 0; indexColumnTimes < columnTimes.length; indexColumnTimes++)
        {
            Period aggregationPeriod = new Period(columnTimes[indexColumnTimes].getAggregationTimeFrom(), columnTimes[indexColumnTimes].getAggregationTimeTo());
            // Integer.MIN_VALUE means no non-missing data from any variable fell in this window.
            // INDICATOR_NOTCROSSED (-999) means data was found. The colour and text helpers below
            // tell missing cells from not-crossed cells by these values.
            int warningLevel = Integer.MIN_VALUE; // stays so when no values are found in this period
            for (int indexInputVariables = 0; indexInputVariables < inputVariables.length; indexInputVariables++)
            {
                TimeSeriesArray timeSeriesArray = inputVariables[indexInputVariables].getTimeSeriesArray(locationId);
                if (timeSeriesArray != null && !timeSeriesArray.isEmpty())
                {
                    // With an irregular time step, no subarray check is done. The whole column is
                    // marked not crossed as soon as any variable has such a series, and the break
                    // skips the remaining variables.
                    if (!timeSeriesArray.getTimeStep().isEquidistantMillis())
                    {
                        // The aggregation is not implemented for irregular time steps
                        // In that case the period is marked as not crossed
                        warningLevel = INDICATOR_NOTCROSSED;
                        break;
                    }
                    else
                    {
                       TimeSeriesArray subArray = timeSeriesArray.subArray(aggregationPeriod);
                        if ( subArray != null && !subArray.isEmpty() && subArray.containsNonMissingValue())
                        {
                            // non-missing values found in this aggregation period, so the period is marked as not crossed
                            warningLevel = INDICATOR_NOTCROSSED;
                            break;
                        }
                    }
                }
            }

            // Set the warninglevel indicator for this aggregation period.
            warningLevels[indexColumnTimes] = warningLevel;
        }

        return warningLevels;
    }



    /**
     * setTableLayout
     * Set column width and color of the table
     *
     * @param noCrossingColor - In this case color for the column
     * @param textNoCrossing
     */
    private void setTableLayout(Color noCrossingColor, String textNoCrossing,
                                int siteColumnWidth, int dataColumnWidthPercent)
    {

        // set AutoResizeMode to AUTO_RESIZE_OFF
          treeTable.setAutoResizeMode(JTreeTable.AUTO_RESIZE_OFF);

        // set the permission to move the columns off
        treeTable.getTableHeader().setReorderingAllowed(false);

        // get the column model information of the table
        TableColumnModel columnModel = treeTable.getColumnModel();
        TableColumn column;

        // Widths are a percentage of displayWidth. At 1920 pixels and 10 percent this gives 192.
        // Zero or a negative value falls back to 300 pixels.
        int expectedDataColumnWidth = (dataColumnWidthPercent > 0)
                                ? (int)(displayWidth * ((float)dataColumnWidthPercent / 100)) : 300;

        // set column settings
        for (int i=0; i < columnModel.getColumnCount(); i++)
        {
            column = columnModel.getColumn(i);
            if (i == 0)
            {
                // this column is the name column, no special layout settings for this column
               column.setMinWidth(10);
               column.setMaxWidth(1000);

               int expectedSiteColumnWidth = (siteColumnWidth > 0)
                                ? (int)(displayWidth * ((float)siteColumnWidth / 100)) : 300;
               column.setPreferredWidth(expectedSiteColumnWidth);
            }
            else
            {
                // data column, set a renderer for painting the cell
                column.setMinWidth(10);
                column.setMaxWidth(1000);
                column.setPreferredWidth(expectedDataColumnWidth);
                // register the new TableCellRenderer, the label is used as the renderer
                column.setCellRenderer(new TableCellRendererTab1());
            }
        }
    }



    /**
     * Fills one row of cell colours and texts for the location and stores it on the location.
     * Returns CROSSING, MISSING or NO_CROSSING. warningLevels and warningTexts are updated in
     * place and are later merged into the set row by the caller.
     */
    private int collectCrossings(int[] warningLevels, String[] warningTexts, ThresholdOverviewInputVariable[] inputVariables, ThresholdOverviewLocation thresholdOverviewLocation, Color noCrossingColor,
                                   String textNoCrossing, Color missingValuesColor, String textMissingValues, ThresholdWarningLevels thresholdWarningLevels)
    {
        // initialize return value
        int result = NO_CROSSING;
        // initialize booleans that keep track of result that is currently used
        boolean isCrossing = false; // At least a crossing is found for this location
        // This stays true only if every variable reports the location as missing.
        boolean isMissing = true; // The location contains only missing values
        // initialize and get the locationId for the for the location being processed
        String locationId = thresholdOverviewLocation.getId();// The Id of the station is needed to find it in the timePeriodCrossingMap
        attMapHighestCrossingLoc = null;

        // iterate over the variables like discharge, waterlevel, ....
        for (int indexInputVariable = 0; indexInputVariable < inputVariables.length; indexInputVariable++)
        {
            // Check presents of missing values to determine if the entire location is missing
            if (!inputVariables[indexInputVariable].isMissing(locationId))
            {
                // at least one actual value found for this variable in this location
                isMissing = false;
            }

            // Collect and store the highest severity found for this variable in this location.
            HashMap<Long, Crossings> timePeriodCrossingMap = inputVariables[indexInputVariable].getTimeCrossingsMapForLocation(locationId);

            if (timePeriodCrossingMap != null) // a map is not available when there are no timestep crossings found
            {
                // A crossing map alone sets isCrossing. The row is only treated as crossed when
                // determineHighestCrossings also set attMapHighestCrossingLoc below.
                isCrossing = true; // crossing(s) found
                int[] warningLevelsVariable = initializeWarningArray(columnTimes.length);
                float[] warningTopValues = new float[columnTimes.length]; // not used for generating the threshold views. But only needed for method determineHighestCrossings
                Arrays.fill(warningTopValues, Float.NEGATIVE_INFINITY);
                String[] warningTextsVariable = ThresholdOverviewUtil.initializeWarningTextArray(columnTimes.length, "");

                //get the crossings that are in this location for this variable
                if (determineHighestCrossings(inputVariables[indexInputVariable].getName(), timePeriodCrossingMap, warningLevelsVariable, warningTextsVariable, warningTopValues))
                {
                    ValueAttributeMap variableValueAttributeMap = inputVariables[indexInputVariable].getValueAttributeMap();
                    if (variableValueAttributeMap == null)
                        variableValueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();

                    // there is a crossing found: set the attribute map (color + alpha) for the location in the row.
                    attMapHighestCrossingLoc = variableValueAttributeMap;
                }
                // Copy the highest local crossings into the totals array for the total rows for the locations and locationsets
                mergeHighestCrossings(warningLevels, warningTexts, warningLevelsVariable, warningTextsVariable);
            }
        }

        // Check if there is a crossing on the location in eith all columns
        // In case this location is crossed this must be marked in the dataMatrixPanel for all the columns of this location
        if (isCrossing && attMapHighestCrossingLoc != null)
        {
            // there is a crossing so set for this location this value to set the location crossing to true
            Color[] cellColorsList = ThresholdOverviewUtil.determineCellColors(warningLevels, attMapHighestCrossingLoc, noCrossingColor, missingValuesColor, ConfigFile.NONE);
            // Cells that are still empty in a crossed row, whether not crossed or missing, get the
            // no-crossing text. Only their colour distinguishes them.
            screenOnNoCrossing(textNoCrossing, warningTexts);
            ThresholdOverviewTabRowData dataRow = new ThresholdOverviewTabRowData(cellColorsList, warningTexts, null);
            thresholdOverviewLocation.setCrossing(dataRow);
            result = CROSSING;
        }
        else if (isMissing)
        {
            Color[] cellColorsList = ThresholdOverviewUtil.determineCellColors(warningLevels.length, missingValuesColor);
            String[] cellTextsList = ThresholdOverviewUtil.initializeWarningTextArray(cellColorsList.length, textMissingValues);
            ThresholdOverviewTabRowData dataRow = new ThresholdOverviewTabRowData(cellColorsList, cellTextsList, null);
            thresholdOverviewLocation.setCrossing(dataRow);
            result = MISSING;
        }
        else
        {
            // no crossings but also no missing values found so use the default values for color and/or cross indicator for the cells
            //  but only for the columns which have no crossing or missing values (colors are per column)
            Color[] cellColorsList = ThresholdOverviewUtil.determineCellColors(warningLevels, noCrossingColor, missingValuesColor);
            String[] cellTextsList = ThresholdOverviewUtil.initializeWarningTextArray(warningLevels, textNoCrossing, textMissingValues);
            ThresholdOverviewTabRowData dataRow = new ThresholdOverviewTabRowData(cellColorsList, cellTextsList, null);
            thresholdOverviewLocation.setCrossing(dataRow);
            result = NO_CROSSING;
        }

        return result;
    }



    // Filter the highest crossing in a period
    private boolean determineHighestCrossings(String type, HashMap<Long, Crossings> timeCrossingsMapForLocation, int[] warningLevels, String[] warningTexts, float[] warningTopValues)
    {
        boolean isCrossing = false;

        Crossings[] crossingsArray = timeCrossingsMapForLocation.values().toArray(Clasz.get(Crossings.class).emptyArray()); // get all the crossings from the thresholdoverviewcrossings time map

        for (Crossings crossingsAtTimestep : crossingsArray)
        {
            // Get first crossing with highest severity
            final Crossing crossing = crossingsAtTimestep.getCrossingWithHighestSeverity();

            // correct crossing of point variable for this time because we are only interested in the highest value in a column
            long crossingTime = crossing.getTime() + crossing.getTimeOffset();
            for (int indexColumnTimes = 0; indexColumnTimes < columnTimes.length; indexColumnTimes++)
            {
                // determine if a crossing is in the interval(period) of the column
                if (crossingTime >= columnTimes[indexColumnTimes].getAggregationTimeFrom()
                    && crossingTime <= columnTimes[indexColumnTimes].getAggregationTimeTo())
                {
                    // check if the warning level or the value is higher than the stored values
                    if (
                        crossing.getWarningLevelSeverity() >= warningLevels[indexColumnTimes])
                    {
                        // Higher severity always wins. At equal severity the higher value wins.
                        // warningTopValues start at negative infinity, so the first crossing at a
                        // given severity always gets stored. When both severity and value are
                        // equal the first one met is kept, and HashMap iteration order decides
                        // which one that is.
                        if (crossing.getWarningLevelSeverity() > warningLevels[indexColumnTimes] ||
                            (crossing.getWarningLevelSeverity() == warningLevels[indexColumnTimes] &&
                            crossing.getValue() > warningTopValues[indexColumnTimes]))
                        {
                            isCrossing = true;
                            warningLevels[indexColumnTimes] = crossing.getWarningLevelSeverity();
                            warningTopValues[indexColumnTimes] = crossing.getValue();
                            // The threshold id stored first is replaced by the threshold's name
                            // from thresholdGroups.
                            if (displayThresholdLabel == HighestThresholdLabelTypeEnumStringType.THRESHOLDNAME)
                            {
                                // The location set column must display the name of the Threshold
                                warningTexts[indexColumnTimes] = crossing.getThresholdId();

                                LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(crossing.getThresholdId());
                                assert levelThreshold != null; // levelthreshold read from the config files must exists
                                warningTexts[indexColumnTimes] = levelThreshold.getName();
                            }
                            else if (displayThresholdLabel == HighestThresholdLabelTypeEnumStringType.PARAMETER)
                            {
                                // display the parametername
                                warningTexts[indexColumnTimes] = type;
                            }
                            else // HighestThresholdLabelTypeEnum.LEVELTHRESHOLDVALUELABEL
                            {
                                // display the globaly defined label of the threshold-value of the crossed threshold
                                warningTexts[indexColumnTimes] = crossing.getLevelThresholdValue().getLabel();
                            }
                        }
                    }
                }
            }
        }
        return isCrossing;
    }



    /**
     * Filtering routine to get new array that contains the hghest crossings from the old array
     * and the new warnings
     *
     * @param oudWarningLevels current industication of warning for all rows and coluns
     * @param oldWarningTexts current string values for cells
     * @param newWarningLevels new industication of warning for all rows and coluns
     * @param newWarningTexts new string values for cells
     */
    private static void mergeHighestCrossings(int[] oudWarningLevels, String[] oldWarningTexts, int[] newWarningLevels, String[] newWarningTexts)
    {
        for (int index = 0; index < oudWarningLevels.length; index++)
        {
            // A column the variable did not cross is left untouched. A crossed column adds its
            // text even when the new level is lower, so the cell lists every variable that crossed
            // there while the level keeps the maximum.
            if (newWarningLevels[index] != Integer.MIN_VALUE) // otherwise no new data for this column
            {
                if (oldWarningTexts[index].isEmpty())
                {
                    oldWarningTexts[index] = newWarningTexts[index];
                }
                // check, because sometimes the thresholdvalues are equal e.g. basethreshold but than for different groups
                else if (!oldWarningTexts[index].contains(newWarningTexts[index]))
                {
                    oldWarningTexts[index] += "," + newWarningTexts[index];
                }

                if (newWarningLevels[index] > oudWarningLevels[index]) //warning if newleve > current level
                {
                    // this aggregation period must be filtered. So apply this in the old arrays
                    oudWarningLevels[index] = newWarningLevels[index];
                }
            }
        }
    }



    /**
     * Merges one location's row into the set totals in place. Returns true if any set column was
     * replaced.
     */
    private boolean determineHighestCrossingsLocationSet(int[] warningLevels, String[] warningTexts, int[] warningLevelsLocationSet, String[] warningTextsLocationSet)
    {
        boolean isCrossing = false; // indicates crossing in the locationSet

        // loop columns
        for (int index = 0; index < warningLevels.length; index++)
        {
            // save the severity level for later comparison
            int severity = warningLevelsLocationSet[index];

            // The set slot is taken when the location is strictly higher or the slot is still
            // empty. Integer.MIN_VALUE is below every level, so a location's -999 also fills an
            // empty slot. With equal levels the earlier location keeps both level and text.
            if (warningLevels[index] > severity || severity == Integer.MIN_VALUE)
            {
                //normal crossing of crossing value that has not been crossed
                isCrossing = true;
                warningLevelsLocationSet[index] = warningLevels[index];

                // In this mode set rows show colour only. Location rows still show the
                // threshold-value labels.
                if (displayThresholdLabel == HighestThresholdLabelTypeEnumStringType.LEVELTHRESHOLDVALUELABEL)
                {
                    // When the column must contain the value or threshold label,  the location does not show any details
                    warningTextsLocationSet[index] = "";
                }
                else
                {
                    // the warninglevels in use is the highest value per location
                    // always update the text with the corresponding name of the highest value (parameter name OR name of threshold)
                    warningTextsLocationSet[index] = warningTexts[index];
                }

            }
        }

        return isCrossing;
    }



    /**
     * Replaces empty texts in place.
     */
    private void screenOnNoCrossing(String textNoCrossing, String[] warningTexts)
    {
        // replace empty string in the warning tekst array with default value
        for (int index = 0; index < warningTexts.length; index++)
        {
            if (warningTexts[index].length() < 1)
            {
                warningTexts[index] = textNoCrossing;
            }
        }
    }



    /**
     * Header, tooltip and inclusive aggregation window of one data column.
     */
    private static class ColumnTimes
    {
        public static final Clasz<ColumnTimes> clasz = Clasz.get(ColumnTimes.class);

        /**
         * Format for display and cmmand line
         **/
        private final DateFormat toolTipDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US,  null);

        private String header;               // Column header
        private String toolTip;              // Column toolTip
        private long displayTime;            // the time used for the display of the column
        private long aggregationTimeFrom;    // Start time for the aggregation
        private long aggregationTimeTo;      // End time for the aggregation



        ColumnTimes(String header,  String columnHeaderToolTipText, String aggregationTimeStepText,
                long displayTime, long aggregationTimeFrom, long aggregationTimeTo)
        {
            this.displayTime = displayTime;
            this.aggregationTimeFrom = aggregationTimeFrom;
            this.aggregationTimeTo = aggregationTimeTo;
            this.header = header;

            // The tooltip shows the aggregation step and window in GMT as yyyy-MM-dd HH:mm,
            // preceded by the configured text when one is given.
            if (columnHeaderToolTipText != null)
            {
                this.toolTip = columnHeaderToolTipText +
                               "\nAggregation timestep: " + aggregationTimeStepText  + "\n" +
                               toolTipDateFormat.format(aggregationTimeFrom) + " - " +
                               toolTipDateFormat.format(new Date(aggregationTimeTo));
            }
            else
            {
                this.toolTip = "Aggregation timestep:  " + aggregationTimeStepText  + "\n" +
                                toolTipDateFormat.format(aggregationTimeFrom) + "  -  " +
                               toolTipDateFormat.format(aggregationTimeTo);
            }
        }



        public long getDisplayTime()
        {
            return displayTime;
        }



        public long getAggregationTimeFrom()
        {
            return aggregationTimeFrom;
        }



        public long getAggregationTimeTo()
        {
            return aggregationTimeTo;
        }



        public String getColumnHeader()
        {
            return header;
        }



        public String getToolTip()
        {
            return toolTip;
        }

    }

}
