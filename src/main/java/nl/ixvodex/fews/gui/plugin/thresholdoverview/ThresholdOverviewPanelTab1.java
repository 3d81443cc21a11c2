/*
 * Builds a tab showing threshold crossings as a tree table: rows are locations or location sets,
 * and columns are aggregation windows around the time points of one configured column variable.
 * fillTable is the entry point. It first derives the ColumnTimes windows, then calls
 * collectCrossings for each location, which folds every input variable's crossings into per-column
 * severities and texts; for a location set it then lifts the higher location values into the set
 * row. The field attMapHighestCrossingLoc carries the attribute map chosen inside collectCrossings
 * back to fillTable, so fillTable reads it right after each call. Tree selection and expansion
 * events are passed on to the environment and the table model.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Each fillTable call discards the previous tree table and scroll pane and builds new ones, so the
 * column layout and tree listeners are set up again on every fill.
 */
public class ThresholdOverviewPanelTab1 extends JPanel {

    private static final Logger log = Logger.getLogger(ThresholdOverviewPanelTab1.class);

    /**
     * Per-location result codes of collectCrossings; fillTable uses them to decide whether a
     * location set has crossings, has data without crossings, or is missing everywhere.
     */
    private static final int NO_CROSSING = 0;
    private static final int CROSSING = 1;
    private static final int MISSING = -1;

    private TableModelTab1 tabelModel = null;
    private JTreeTable treeTable = null;
    private JScrollPane scrollPane = null;

    private ThresholdOverviewEnvironment environment;

    /**
     * Reset to NO_CROSSING at the start of each fillTable and set to CROSSING only by
     * getColumnTimes, when the column variable yields several arrays or no times at all.
     */
    private int tabStatus = NO_CROSSING;

    /**
     * One entry per time column, so entry i backs model column i+1 after the site column; stays
     * empty until fillTable runs.
     */
    private ColumnTimes[] columnTimes = new ColumnTimes[0];

    private ThresholdGroups thresholdGroups;
    private boolean displayThresholdName = false;

    /**
     * Set by collectCrossings to the attribute map of the last input variable that raised any
     * column for the current location; fillTable reads it directly after each call, so the two
     * steps must stay adjacent.
     */
    private ValueAttributeMap attMapHighestCrossingLoc = null;
    /**
     * Attribute map of the last location in the current set whose values raised any of the set's
     * columns; it colours the set row.
     */
    private ValueAttributeMap attMapHighestCrossingLocSet = null;

    /**
     * Its locale supplies the day names used in the column headers.
     */
    private Messages language = Messages.initLanguage(getClass().getPackage().getName(), "messages");

    /**
     * Kept so the anonymous selection listener can hand the panel itself to the environment,
     * because inside the listener this refers to the listener.
     */
    private JPanel thisPanel;

    public ThresholdOverviewPanelTab1(ThresholdOverviewEnvironment environment) {
        this.thisPanel = this;
        this.environment = environment;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
    }


    /**
     * Recomputes the columns, the per-row crossing data and the tree table from scratch; it may be
     * called repeatedly, and each call replaces the previous table.
     */
    public void fillTable(long systemTime,
                          ThresholdOverviewConfiguration configuration,
                          ValueAttributeMaps valueAttributeMaps,
                          ThresholdOverviewInputVariable[] inputVariables,
                          SimpleDateFormat dateFormat,
                          ThresholdGroups thresholdGroups) {

        // Reset first so that getColumnTimes, which runs next, can raise it to CROSSING for this
        // fill only.
        this.tabStatus = NO_CROSSING;
        this.thresholdGroups = thresholdGroups;
        this.displayThresholdName = configuration.getDisplayThresholdName();

        long[] inputTimes = getColumnTimes(configuration); // read times from dataSet belonging to the columnVariable
        columnTimes = initializeColumnTimes(configuration, inputTimes); // read time parameters from the configuration

        // The values are either ThresholdOverviewLocationSet or ThresholdOverviewLocation objects,
        // and the linked map keeps their insertion order for the rows.
        LinkedHashMap locationsMap = ThresholdOverviewUtil.getLocationsList(inputVariables);

        // Set cell colors on the tab
        Iterator iter = locationsMap.values().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();

            if (obj instanceof ThresholdOverviewLocationSet) {
                ThresholdOverviewLocationSet locSet = (ThresholdOverviewLocationSet) obj;
                // The set-level arrays start at Integer.MIN_VALUE with empty text, meaning no
                // crossing yet, and are raised location by location.
                int[] locationSetWarnings = initializeWarningArray(columnTimes.length);
                String[] locationSetWarningText = initializeWarningTextArray(columnTimes.length, "");
                boolean isAnyCrossing = false;
                // Stays true only if every location in the set returns MISSING, which includes a
                // set with no locations; such a set is shown as missing.
                boolean allMissing = true;
                // Reset for each set so that a map left over from the previous set cannot colour
                // this one.
                attMapHighestCrossingLocSet = null;

                Iterator it = locSet.getLocations().values().iterator();
                while (it.hasNext()) {
                    ThresholdOverviewLocation location = (ThresholdOverviewLocation) it.next();
                    int[] locationWarnings = initializeWarningArray(columnTimes.length);
                    String[] locationWarningText = initializeWarningTextArray(columnTimes.length, "");
                    attMapHighestCrossingLoc = null;
                    // Besides returning a status, this call stores the location's own row data on
                    // the location and sets attMapHighestCrossingLoc.
                    int status = collectCrossings(locationWarnings,
                            locationWarningText,
                            inputVariables,
                            location,
                            configuration.getColorNoCrossing(),
                            configuration.getTextNoCrossing(),
                            configuration.getColorMissingValues(),
                            configuration.getTextMissingValues(),
                            configuration.getThresholdWarningLevels());

                    if (status == CROSSING) {
                        allMissing = false;
                        isAnyCrossing = true;
                        // Only a strictly higher severity in at least one column moves the set's
                        // attribute map to this location's map.
                        boolean higherCrossingFound =
                                determineHighestCrossingsLocationSet(locationWarnings, locationWarningText, locationSetWarnings, locationSetWarningText);
                        if (higherCrossingFound) {
                            attMapHighestCrossingLocSet = attMapHighestCrossingLoc;
                        }
                    }
                    else if (status == NO_CROSSING) {
                        allMissing = false;
                    }
                }

                // The set row is coloured with a single attribute map, taken from the last
                // location that raised any set column, applied to the set's maximum severity per
                // column.
                if (isAnyCrossing && attMapHighestCrossingLocSet != null) {
                    Color[] colors = determineCellColors(locationSetWarnings, attMapHighestCrossingLocSet, configuration.getColorNoCrossing());
                    ThresholdOverviewTabRowData crossing = new ThresholdOverviewTabRowData(colors, locationSetWarningText, null);
                    locSet.setCrossing(crossing);
                }
                else if (allMissing) {
                    // Every column of the set gets the missing colour and the missing text.
                    Color[] colors = ThresholdOverviewUtil.determineCellColors(locationSetWarnings.length, configuration.getColorMissingValues());
                    String[] text = initializeWarningTextArray(colors.length, configuration.getTextMissingValues());
                    ThresholdOverviewTabRowData crossing = new ThresholdOverviewTabRowData(colors, text, null);
                    locSet.setCrossing(crossing);
                }
                else {
                    // No location had a crossing inside any window, so the set shows the
                    // no-crossing colour and text in every column.
                    Color[] colors = ThresholdOverviewUtil.determineCellColors(locationSetWarnings.length, configuration.getColorNoCrossing());
                    String[] text = initializeWarningTextArray(colors.length, configuration.getTextNoCrossing());
                    ThresholdOverviewTabRowData crossing = new ThresholdOverviewTabRowData(colors, text, null);
                    locSet.setCrossing(crossing);
                }
            }
            else  {
                // A single location row; collectCrossings stores its row data on the location, so
                // the returned status is not needed here.
                ThresholdOverviewLocation location = (ThresholdOverviewLocation) obj;
                int[] locationWarnings = initializeWarningArray(columnTimes.length);
                String[] locationWarningText = initializeWarningTextArray(columnTimes.length, "");
                collectCrossings(locationWarnings,
                        locationWarningText,
                        inputVariables,
                        location,
                        configuration.getColorNoCrossing(),
                        configuration.getTextNoCrossing(),
                        configuration.getColorMissingValues(),
                        configuration.getTextMissingValues(),
                        configuration.getThresholdWarningLevels());
            }
        }

        String[] columnNames = determineColumnsNames(columnTimes);
        // The model receives the location map, whose entries now carry their row data.
        tabelModel = new TableModelTab1(locationsMap, columnNames);

        // Create the tree table.
        // Override the method createDefaultTableHeader() of JTreeTable
        // in order to have tool tip text for the table header.
        treeTable = new JTreeTable(tabelModel) {
            // Header tooltips come from getTableHeaderToolTipText and are shown in a
            // MultiLineToolTip; the tooltip texts built in ColumnTimes contain line breaks.
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    public JToolTip createToolTip() {
                        return new MultiLineToolTip();
                    }

                    public String getToolTipText(MouseEvent e) {
                        return getTableHeaderToolTipText(e);
                    }
                };
            }

        };

        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Must run after the new table exists, since it adjusts that table's column model.
        setTableLayout(configuration.getColorNoCrossing(), configuration.getTextNoCrossing());

        // Removing the old scroll pane keeps the previous table out of the container when the tab
        // is filled again.
        if (scrollPane != null) {
            remove(scrollPane);
        }
        scrollPane = new JScrollPane(treeTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane, BorderLayout.CENTER);

        tabelModel.reload();

        // Use getTree().addTreeSelectionListener instead of addTreeSelectionListener(TreeSelectionListener)
        treeTable.getTree().addTreeSelectionListener(treeSelectionListener);

        // Expansion and collapse are mirrored into the model through setNodeExpanded.
        treeTable.getTree().addTreeExpansionListener(treeExpansionListener);
    }

    /**
     * Sends the newly selected node's name and its path to the environment; a null lead path, as
     * when the selection is cleared, is ignored.
     */
    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {

        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                Object node = path.getLastPathComponent();
                environment.setSelectedObjectName(tabelModel.getNodeName(node));
                environment.setSelectedTreePath(thisPanel, path);
            }
        }
    };

    private TreeExpansionListener treeExpansionListener = new TreeExpansionListener() {

        public void treeExpanded(TreeExpansionEvent te) {
            setNodeExpanded(te.getPath(), true);
        }

        public void treeCollapsed(TreeExpansionEvent te) {
            setNodeExpanded(te.getPath(), false);
        }
    };

    /**
     * Null paths are ignored; otherwise the last path component is the node whose expansion flag
     * the model records.
     */
    private void setNodeExpanded(TreePath treePath, boolean expanded) {
        if (treePath != null) {
            Object obj = treePath.getLastPathComponent();
            tabelModel.setNodeExpanded(obj, expanded);
        }
    }

    /**
     * Maps the mouse x position to a view column, then to its model column, and returns the
     * tooltip of that column's ColumnTimes.
     */
    private String getTableHeaderToolTipText(MouseEvent e) {

        Point p = e.getPoint();
        TableColumnModel columnModel = treeTable.getColumnModel();
        int index = columnModel.getColumnIndexAtX(p.x);

        // getColumnIndexAtX returns -1 when x lies past the last column, so this test also covers
        // the empty area to the right of the columns.
        if (index < 1)
            return null;  // don't bother tooltips for location column(0)

        // Model index 1 maps to columnTimes[0] because model column 0 is the site column;
        // converting from view to model index keeps the lookup correct even if the view order
        // differs.
        int realIndex = columnModel.getColumn(index).getModelIndex();
        return columnTimes[realIndex - 1].getToolTip();
    }

    /**
     * deselects the current tab and clears the selection path
     *
     * @param path
     */
    public void setSelectedTreePath(TreePath path) {
        // The path's content is not used: any non-null path clears this tab's own selection, while
        // null leaves the selection as it is.
        if (path != null) {
            //  deselect the current tab and clear the selection path
            treeTable.getTree().clearSelection();
        }
    }

    /**
     * treeTable is created only in fillTable, so this must not be called before the first fill.
     */
    public void resetGUI() {
        treeTable.getTree().clearSelection();
    }


    /**
     * Returns an empty array when no table has been built yet, nothing is selected, or the
     * selection has no path; otherwise it returns the model's ids for the selected node.
     */
    public String[] getSelectedLocationIds() {

        String[] locationIds = new String[0];

        if (treeTable != null) {
            int row = treeTable.getSelectedRow();
            if (row > -1) { // should always be the case when the table contains one or more rows
                TreePath treePath = treeTable.getTree().getSelectionPath();
                if (treePath != null) {
                    Object obj = treePath.getLastPathComponent();
                    if (obj != null) {
                        locationIds = tabelModel.getNodesIds(obj);
                    }
                }
            }
        }

        return locationIds;
    }

    /**
     * CROSSING here comes only from getColumnTimes, when the column variable's arrays are several
     * or empty, not from threshold crossings in the rows.
     */
    public int getTabStatus() {
        return tabStatus;
    }

    /**
     * Initialize the ColumnTimes array. The times of the input variable
     * which is used to determine the number of columns are used.
     * The aggregation time from/to times are made for each time by subtracting/adding the aggregation timestep.
     */
    private ColumnTimes[] initializeColumnTimes(ThresholdOverviewConfiguration configuration, long[] timePoints) {
        // Each window runs from one step before its time point to one step after it, so it is two
        // steps wide. With a one hour step, a point at 12:00 gives 11:00 to 13:00. Points one step
        // apart therefore share an hour, and a crossing in that shared hour counts for both
        // columns.
        TimeStep aggregationTimestep = configuration.getAggregationTimestepTab1();
        // Text form of the step; it is used only in the tooltip.
        String strAggrTimestep = DateUtils.relativeTimeToHHMMString(aggregationTimestep.getStepMillis());
        String configuredHeader = configuration.getColumnHeaderTab1();
        DateFormat configuredDateFormat = configuration.getDateFormatTab1();
        ColumnTimes[] columnTimes = new ColumnTimes[timePoints.length];
        for (int i = 0; i < timePoints.length; i++) {
            long timeFrom = timePoints[i] - aggregationTimestep.getStepMillis();
            long timeTo = timePoints[i] + aggregationTimestep.getStepMillis();
            StringBuffer columnHeader;
            Date datetime = new Date(timePoints[i]);

            // Header type A yields the configured header, then the 1-based column number, then the
            // full day name and HH:mm:ss in parentheses, all formatted in GMT.
            if (configuration.hasTab1HeaderTypeA()) {
                // columnHeader holds the day and the time of the current column time
                SimpleDateFormat dayformat = new SimpleDateFormat("EEEE", language.getLocale());
                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
                // The day name and the time are formatted in GMT.
                dayformat.setTimeZone(DateUtils.GMT);
                timeformat.setTimeZone(DateUtils.GMT);
                String date = dayformat.format(datetime);
                columnHeader = new StringBuffer(configuredHeader + " ");
                columnHeader.append(String.valueOf(i + 1));
                columnHeader.append(" (");
                columnHeader.append(date);
                columnHeader.append(' ');
                columnHeader.append(timeformat.format(datetime));
                columnHeader.append(')');
            }
            else { // consider header type 'B' => show the aggregationtime from... to...

                // explicitly use the locale of the language bundle instead of the default locale
                SimpleDateFormat dayformat = new SimpleDateFormat("EEE", language.getLocale());
                dayformat.setTimeZone(DateUtils.GMT);
                String date = dayformat.format(datetime);
                // The from and to times use the configured date format with whatever time zone
                // that format carries, while the day name is formatted in GMT.
                String strTimeFrom = configuredDateFormat.format(new Date(timeFrom));
                String strTimeTo = configuredDateFormat.format(new Date(timeTo));
                columnHeader = new StringBuffer(date + " ");
                columnHeader.append(strTimeFrom + " - ");
                columnHeader.append(strTimeTo);
            }

            columnTimes[i] =
                    new ColumnTimes(columnHeader.toString(), configuration.getColumnHeaderToolTipText(), strAggrTimestep, timePoints[i], timeFrom, timeTo);
        }
        return columnTimes;
    }


    /**
     * Read times from the dataStore related to the variable which is determined to hold the columns of the table
     *
     * @param configuration
     * @return an array of times
     */
    private long[] getColumnTimes(ThresholdOverviewConfiguration configuration) {
        // Stays empty when the column variable has no arrays, which leaves the tab with only the
        // site column.
        long[] times = new long[0];
        String columnVariableId = configuration.getTab1ColumnVariable();

        ThresholdOverviewInputVariable columnVariable = configuration.getInputVariable(columnVariableId);
        TimeSeriesArrays arrays = columnVariable.getInputTimeSeriesArrays();
        if (arrays != null && arrays.size() > 0) {
            // Several arrays are logged and tabStatus is raised, yet the columns are still built
            // from the first array only.
            if (arrays.size() > 1) {
                tabStatus = CROSSING;
                log.error("There are more arrays for input variable '" + columnVariableId + "' read from the dataStore." +
                        " Normally, it should be just one array !" +
                        " ThresholdOverview module will take the first array and wil continue.");
            }

            TimeSeriesArray array = arrays.get(0);
            times = new long[array.size()];

            for (int i = 0; i < array.size(); i++) {
                times[i] = array.getTime(i);
            }
        }

        // Covers both a missing array and an array that has no time steps.
        if (times.length < 1) {
            tabStatus = CROSSING;
            log.error("The array for input variable '" + columnVariableId + "' is empty !" +
                    " No times for the columns on the Tab 1 can be determined.");
        }
        return times;
    }

    /**
     * Package-visible. The result has one more entry than columnTimes, with "Site" first, so
     * header i+1 matches columnTimes[i]; with no times only the site column remains.
     */
    String[] determineColumnsNames(ColumnTimes[] columnTimes) {

        // numCol = columnTimes + 1 . Extra column for the location names.
        int numCol = columnTimes.length + 1;
        String[] colNames = new String[numCol];

        // for the first column
        colNames[0] = "Site";

        for (int i = 0; i < columnTimes.length; i++) {
            colNames[i + 1] = columnTimes[i].getColumnHeader();
        }

        return colNames;
    }

    /**
     * Integer.MIN_VALUE marks a column with no crossing; every comparison and merge below treats
     * it as that sentinel, so real severities must lie above it.
     */
    private int[] initializeWarningArray(int length) {
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = Integer.MIN_VALUE;
        }
        return array;
    }

    /**
     * An empty string marks a column whose text is still unset, which mergeHighestCrossings and
     * screenOnNoCrossing test by its length.
     */
    private String[] initializeWarningTextArray(int length, String text) {
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            array[i] = text;
        }
        return array;
    }

    private void setTableLayout(Color colorDefault, String textDefault) {

        // With auto-resize off, the preferred widths hold and the scroll pane shows a horizontal
        // bar when the columns are wider than the view.
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Disable column reordering.

        treeTable.getTableHeader().setReorderingAllowed(false);

        TableColumnModel columnModel = treeTable.getColumnModel();

        // Column 0 is the site tree column and keeps its default renderer; each time column gets
        // its own TableCellRendererTab1.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);

            if (i == 0) {
                column.setMinWidth(150);
                column.setMaxWidth(400);
                column.setPreferredWidth(300);
            } else {
                column.setMinWidth(10);
                column.setMaxWidth(800);
                column.setPreferredWidth(200);
                column.setCellRenderer(new TableCellRendererTab1());
            }


        }
    }


    /**
     * Combines every input variable's crossings for one location into per-column severities and
     * texts, stores the resulting row data on the location, and returns CROSSING, MISSING or
     * NO_CROSSING. The caller's locationWarnings and locationWarningText are filled in place, and
     * fillTable relies on that for location sets.
     */
    private int collectCrossings(int[] locationWarnings,
                                 String[] locationWarningText,
                                 ThresholdOverviewInputVariable[] inputVariables,
                                 ThresholdOverviewLocation location,
                                 Color colorNoCrossing,
                                 String textNoCrossing,
                                 Color colorMissing,
                                 String textMissing,
                                 ThresholdWarningLevels thresholdWarningLevels) {

        int returnStatus;

        boolean isAnyCrossing = false;
        boolean allMissing = true;

        String locId = location.getId();
        // Reset so that a map left from the previous location cannot leak into this one.
        this.attMapHighestCrossingLoc = null;

        for (int i = 0; i < inputVariables.length; i++) {

            // A single variable with data for the location is enough to rule out the missing
            // state.
            if (!inputVariables[i].isMissing(locId)) {
                allMissing = false;
            }

            // A null map means this variable has no crossings at this location.
            HashMap<Long, Crossings> timeCrossingsMap = inputVariables[i].getTimeCrossingsMapForLocation(locId);

            if (timeCrossingsMap != null) {
                isAnyCrossing = true;

            /*
            Determine for each column the last highest exceedance/crossing within the time range of the column.
            Array 'warnings' is used to hold the severity of the highest exceedance.
            The array starts with values = Integer.MIN_VALUE.
            Array 'warningText' is used to hold the text attached to the highest exceedance.
            Note that Strings 'variableName' and threshold.getName() can both be used.
            */
                int[] warnings = initializeWarningArray(columnTimes.length);
                String[] warningText = initializeWarningTextArray(columnTimes.length, "");

                // Works on fresh per-variable arrays so that the merge below can append this
                // variable's text next to the texts of the other variables.
                boolean higherCrossingFound =
                        determineHighestCrossings(inputVariables[i].getName(), //variable name
                                timeCrossingsMap,
                                warnings,
                                warningText);

                if (higherCrossingFound) {
                    // The variable's own attribute map is preferred, and otherwise the warning
                    // levels' map is used. Each variable that raises a column overwrites the
                    // field, so the last one in inputVariables order sets the colours for the
                    // whole row.
                    ValueAttributeMap valueAttributeMap = inputVariables[i].getValueAttributeMap();
                    if (valueAttributeMap == null) {
                        valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
                    }
                    this.attMapHighestCrossingLoc = valueAttributeMap;
                }

                mergeHighestCrossings(locationWarnings, locationWarningText, warnings, warningText); // last arrays contain the higher values
            }
        }

        // A crossings map whose crossings all fall outside every column window leaves the
        // attribute map null, so such a location goes on to the missing or no-crossing branch.
        if (isAnyCrossing && attMapHighestCrossingLoc != null) {
            Color[] cellColors = determineCellColors(locationWarnings, this.attMapHighestCrossingLoc, colorNoCrossing);
            // Columns that no variable raised still have empty text and get the no-crossing text
            // here; their severity stays Integer.MIN_VALUE, so determineCellColors gives them the
            // no-crossing colour.
            screenOnNoCrossing(textNoCrossing, locationWarningText);
            ThresholdOverviewTabRowData crossingTab1 = new ThresholdOverviewTabRowData(cellColors, locationWarningText, null);
            location.setCrossing(crossingTab1);
            returnStatus = CROSSING;
        }
        else if (allMissing) {
            Color[] cellColors = ThresholdOverviewUtil.determineCellColors(locationWarnings.length, colorMissing);
            String[] text = initializeWarningTextArray(cellColors.length, textMissing);
            ThresholdOverviewTabRowData crossingTab1 = new ThresholdOverviewTabRowData(cellColors, text, null);
            location.setCrossing(crossingTab1);
            returnStatus = MISSING;
        }
        else {
            Color[] cellColors = ThresholdOverviewUtil.determineCellColors(locationWarnings.length, colorNoCrossing);
            String[] text = initializeWarningTextArray(cellColors.length, textNoCrossing);
            ThresholdOverviewTabRowData crossingTab1 = new ThresholdOverviewTabRowData(cellColors, text, null);
            location.setCrossing(crossingTab1);
            returnStatus = NO_CROSSING;
        }
        return returnStatus;
    }

    /**
     * Determine for each column the last highest exceedance/crossing within the time range of the column.
     * Array 'warnings' is used to hold the severity of the highest exceedance.
     * The array starts with values = Integer.MIN_VALUE.
     * Array 'warningText' is used to hold the text attached to the highest exceedance.
     * Note that Strings 'variableName' and threshold.getName() can both be used.
     *
     * @return true if a higher crossing was found
     */
    private boolean determineHighestCrossings(String variableName,
                                              HashMap<Long, Crossings> timeCrossingsMap,
                                              int[] warnings,
                                              String[] warningText) {
        boolean higherCrossingFound = false;

        Collection<Crossings> values = timeCrossingsMap.values();
        Crossings[] crossingsArray = values.toArray(new Crossings[values.size()]);

        // Only the highest-value crossing of each Crossings entry is considered, and its effective
        // time adds the crossing's time offset.
        for (int i = 0; i < crossingsArray.length; i++) {
            Crossings crossings = crossingsArray[i];
            Crossing crossing = crossings.getCrossingWithHighestValue();
            long crossingTime = crossing.getTime() + crossing.getTimeOffset();

            for (int j = 0; j < columnTimes.length; j++) {
                ColumnTimes columnTime = columnTimes[j];

                // The window test is inclusive at both ends and the severity test is strict, so an
                // equal severity found later does not replace the text; entries come in HashMap
                // iteration order. Each crossing is tested against every column, so severity 2 at
                // 12:30 raises both an 11:00–13:00 and a 12:00–14:00 column.
                if ((crossingTime >= columnTime.getAggregationTimeFrom() &&
                        (crossingTime <= columnTime.getAggregationTimeTo()) &&
                        (crossing.getWarningLevelSeverity() > warnings[j]))) {

                    higherCrossingFound = true;

                    warnings[j] = crossing.getWarningLevelSeverity();

                    if (displayThresholdName) {
                        // With threshold names switched on, the cell text ends as the name of the
                        // threshold looked up by the crossing's threshold id.
                        warningText[j] = crossing.getThresholdId();
                        LevelThreshold threshold = thresholdGroups.getLevelThreshold(crossing.getThresholdId());
                        warningText[j] = threshold.getName();
                    }
                    else {
                        warningText[j] = variableName;
                    }

                }
            }
        }
        return higherCrossingFound;
    }

    /**
     * For each column the variable raised, appends its text to the location's comma-separated text
     * and keeps the larger severity. Example: starting from "", the texts "H" then "Q" give "H"
     * and then "H,Q", even when Q's severity is lower, so the text lists every contributing
     * variable while the severity holds the maximum.
     */
    private void mergeHighestCrossings(int[] locationWarnings, String[] locationWarningText, int[] variableWarnings, String[] variableWarningText) {

        for (int i = 0; i < locationWarnings.length; i++) {
            if (variableWarnings[i] != Integer.MIN_VALUE) {
                // add comma ',' infront of each text,
                // except if it is the first one (when the text to which has to be added is still empty ("")).

                if (locationWarningText[i].length() < 1) {
                    locationWarningText[i] = variableWarningText[i];
                }
                else {
                    locationWarningText[i] = locationWarningText[i] + "," + variableWarningText[i];
                }

                // keep the highest severity
                if (variableWarnings[i] > locationWarnings[i]) {
                    locationWarnings[i] = variableWarnings[i];
                }
            }
        }
    }

    /**
     * Copies a location column into the set when the location is strictly higher or the set slot
     * is still Integer.MIN_VALUE, and returns true only for the strictly higher case. Example: a
     * MIN_VALUE location over a MIN_VALUE slot copies its no-crossing text but returns false; 3
     * over 2 copies and returns true; 2 over 2 keeps the set's text.
     */
    private boolean determineHighestCrossingsLocationSet(int[] locationWarnings, String[] locationWarningText, int[] locationSetWarnings, String[] locationSetWarningText) {
        boolean higherCrossingFound = false;

        // fill the locationSetArrays
        for (int i = 0; i < locationWarnings.length; i++) {
            int locSetValue = locationSetWarnings[i];
            if (locationWarnings[i] > locSetValue || locSetValue == Integer.MIN_VALUE) {
                if (locationWarnings[i] > locSetValue) {
                    higherCrossingFound = true; // set 'true' if at least one crossing is found
                }
                locationSetWarnings[i] = locationWarnings[i];
                locationSetWarningText[i] = locationWarningText[i];
            }
        }
        return higherCrossingFound;
    }


    /**
     * Determine the color of each cell on the Tab
     */
    private Color[] determineCellColors(int[] warnings, ValueAttributeMap attributeMap, Color colorNoCrossing) {

        // Columns still at Integer.MIN_VALUE keep the no-crossing colour; the others are looked up
        // by severity in attributeMap.
        Color[] colors = new Color[warnings.length];

        for (int i = 0; i < warnings.length; i++) {
            colors[i] = colorNoCrossing;
            int warningId = warnings[i];
            if (warningId > Integer.MIN_VALUE) {

                ValueAttributeMap.Attributes attributes = attributeMap.getAttributes(warningId);
                // White is used when the map has no attributes or no colour for this severity;
                // otherwise the colour string is resolved by HtmlColor.get.
                Color color = Color.white; // default color is white
                if (attributes != null && attributes.getColour() != null) {
                    String strColor = attributes.getColour();
                    color = HtmlColor.get(strColor);
                }
                colors[i] = color;
            }
        }
        return colors;
    }


    /**
     * Replaces only empty cell texts, leaving texts set by crossings untouched, and changes the
     * array in place.
     */
    private void screenOnNoCrossing(String text, String[] cellText) {
        for (int i = 0; i < cellText.length; i++) {
            if (cellText[i].length() < 1) {
                cellText[i] = text;
            }
        }
    }

    /**
     * Holds one time column: its header, its tooltip, its display time and its inclusive
     * aggregation window.
     */
    private class ColumnTimes {

        /**
         * Tooltip dates use the JVM default time zone, since no zone is set on this format.
         */
        private final DateFormat toolTipDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private String header;
        private String toolTip;

        private long displayTime;
        private long aggregationTimeFrom;
        private long aggregationTimeTo;

        ColumnTimes(String header,
                    String configuredToolTipText,
                    String aggregationTimestep,
                    long displayTime,
                    long aggregationTimeFrom,
                    long aggregationTimeTo) {

            this.displayTime = displayTime;
            this.aggregationTimeFrom = aggregationTimeFrom;
            this.aggregationTimeTo = aggregationTimeTo;

            this.header = header;

            // tool tip for the column header, which represents an aggregation time interval

            if (configuredToolTipText != null) {
                // A configured text becomes the first line, above the step and the date range.
                toolTip = configuredToolTipText + "\n" +
                        "Aggregation timestep: " +
                        aggregationTimestep + "\n" +
                        toolTipDateFormat.format(new Date(aggregationTimeFrom)) + " - " +
                        toolTipDateFormat.format(new Date(aggregationTimeTo));
            }
            else {
                // tool tip layout:
                // Aggregation timestep:  xxx
                // dateFrom  -  dateTo

                toolTip = "Aggregation timestep:  " +
                        aggregationTimestep + "\n" +
                        toolTipDateFormat.format(new Date(aggregationTimeFrom)) +
                        "  -  " + toolTipDateFormat.format(new Date(aggregationTimeTo));
            }
        }

        public long getDisplayTime() {
            return displayTime;
        }

        public long getAggregationTimeFrom() {
            return aggregationTimeFrom;
        }

        public long getAggregationTimeTo() {
            return aggregationTimeTo;
        }

        public String getColumnHeader() {
            return header;
        }

        public String getToolTip() {
            return toolTip;
        }
    }
}
