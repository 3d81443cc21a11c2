/*
 * Shows, in a Swing tree table, how often the time series of each location and location set cross
 * the levels of one configured threshold group within each configured relative period. The
 * constructor only reads display options from the configuration object, and nothing is shown until
 * fillTable runs. fillTable resolves one column group per relative period and computes each row's
 * texts, colours and tooltips with ThresholdCrossingCountsCalculator. It stores each row on its
 * location object, then builds the table, grouped header and scroll pane around that data.
 * initializeColumnMetaData sets thresholdGroup, columnGroupHeaderDataList and
 * numberOfThresholdColumns, and every later step reads these fields, so it must run first. Tree
 * selection is reported to the shared environment, and tree expansion is passed on to the table
 * model.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType;
import nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.ImmutableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdOverviewCrossingCountsTab extends JPanel
{
    private static final Logger log = Logger.getLogger(ThresholdOverviewCrossingCountsTab.class);

    private ThresholdOverviewEnvironment environment;
    /**
     * Keys map to values that are either a ThresholdOverviewLocationSet or a
     * ThresholdOverviewLocation, and fillTable casts each value to one of these two types. The map
     * is replaced on every fillTable call.
     */
    private LinkedHashMap<String, Object> locationsMap = new LinkedHashMap<String, Object>();
    private TableModelTab1 tabelModel = null;
    private JTreeTable treeTable = null;
    private JScrollPane scrollPane = null;
    /**
     * Total of the threshold columns over all column groups, excluding the Site column. It sets
     * the length of every row's colour, text and tooltip arrays.
     */
    private int numberOfThresholdColumns;
    /**
     * Starts empty, so getColumnHeaderData returns null for every index until fillTable has built
     * the column metadata.
     */
    private ThresholdTableColumnGroupHeaderData[] columnGroupHeaderDataList = new ThresholdTableColumnGroupHeaderData[0];
    /**
     * Resolved from the configured group id in initializeColumnMetaData. It is null until then,
     * and the renderer and row-filling code dereference it.
     */
    private ThresholdGroup thresholdGroup;
    private JPanel thisPanel;

    private ThresholdOverviewCrossingCountsTabComplexType complexType;

    private boolean countAllActiveThresholds = false;
    private boolean countWarningAreas = true;
    private MultipleTimeSeriesHandlingTypeEnumStringType multipleTimeSeriesHandlingType = null;

    /**
     * These defaults apply only when the configuration leaves the matching text unset. They are
     * handed to the calculator, which uses them as cell texts.
     */
    private String noThresholdsDefinedText = " ";
    private String noDataAvailableText = "n/a";
    private String crossingCountZeroText = "-";

    public ThresholdOverviewCrossingCountsTab(ThresholdOverviewEnvironment environment,
                                              ThresholdOverviewCrossingCountsTabComplexType complexType)
    {
        // The environment and the configuration are both dereferenced unconditionally later, so
        // they are rejected here rather than failing on first use.
        if (environment == null)
        {
            throw new IllegalArgumentException("ThresholdOverviewCrossingCountsTab: environment is null.");
        }
        if (complexType == null)
        {
            throw new IllegalArgumentException("ThresholdOverviewCrossingCountsTab: complexType is null.");
        }
        thisPanel = this;
        this.complexType = complexType;
        countAllActiveThresholds = complexType.getCountAllActiveThresholds();
        countWarningAreas = complexType.getCountWarningAreas();
        multipleTimeSeriesHandlingType = complexType.getMultipleTimeSeriesHandlingType();
        // Each optional display text overrides its field default only when the configuration
        // supplies a non-null value.
        if (complexType.getNoThresholdsDefinedText() != null)
        {
            noThresholdsDefinedText = complexType.getNoThresholdsDefinedText();
        }
        if (complexType.getNoDataAvailableText() != null)
        {
            noDataAvailableText = complexType.getNoDataAvailableText();
        }
        if (complexType.getCrossingCountZeroText() != null)
        {
            crossingCountZeroText = complexType.getCrossingCountZeroText();
        }
        this.environment = environment;
        init();
    }

    private void init()
    {
        this.setLayout(new BorderLayout());
    }

    /**
     * Builds or rebuilds the entire table, and may be called again with new input. Row data must
     * be computed before the table model is created, because rows are read from the location
     * objects through setCrossing. Any previous scroll pane is removed, so the panel never holds
     * two tables. An unsupported multipleTimeSeriesHandlingType makes validation throw
     * IllegalArgumentException, which propagates out of this method.
     */
    public void fillTable(ThresholdOverviewConfiguration configuration,
                          ThresholdOverviewInputVariable[] inputVariables,
                          SimpleDateFormat dateFormat,
                          ThresholdGroups thresholdGroups,
                          ThresholdValueSets thresholdValueSets,
                          long forecastTime0)
    {
        // Must come first, because it sets thresholdGroup and numberOfThresholdColumns, which the
        // row-filling methods read.
        columnGroupHeaderDataList = initializeColumnMetaData(complexType, thresholdGroups, forecastTime0);

        locationsMap = ThresholdOverviewUtil.getLocationsList(inputVariables);
        Iterator<Object> iterator = locationsMap.values().iterator();
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            // A location set computes its own merged row and also fills the rows of each of its
            // member locations.
            if (object instanceof ThresholdOverviewLocationSet)
            {
                ThresholdOverviewLocationSet locationSet = (ThresholdOverviewLocationSet) object;
                setContentsOfLocationSetCells(locationSet, inputVariables, thresholdValueSets);
            }
            else
            {
                ThresholdOverviewLocation location = (ThresholdOverviewLocation) object;
                setContentsOfLocationCells(location, inputVariables, thresholdValueSets);
            }
        }

        // Column 0 is the Site column. Threshold column names follow in group order and then in
        // header-data order, which matches the index arithmetic used in setTableLayout and
        // getColumnHeaderData.
        ArrayList<String> columnNames = new ArrayList<String>();
        columnNames.add("Site");

        for (int n = 0; n < columnGroupHeaderDataList.length; n++)
        {
            ThresholdTableColumnHeaderData[] columnDataArray = columnGroupHeaderDataList[n].getColumnHeaderDataArray();
            for (ThresholdTableColumnHeaderData columnData : columnDataArray)
            {
                columnNames.add(columnData.getColumnHeaderText());
            }
        }

        tabelModel = new TableModelTab1(locationsMap, columnNames.toArray(new String[columnNames.size()]));
        treeTable = new JTreeTable(tabelModel)
        {
            // The default header gets a multi-line tooltip whose text comes from
            // getTableHeaderToolTipText. setTableLayout later installs a GroupableTableHeader in
            // its place.
            protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                {
                    public JToolTip createToolTip()
                    {
                        return new MultiLineToolTip();
                    }

                    public String getToolTipText(MouseEvent e)
                    {
                        return getTableHeaderToolTipText(e);
                    }
                };
            }
        };

        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Needs the tree table's column model, so it can only run after the JTreeTable exists.
        setTableLayout();

        if (scrollPane != null)
        {
            remove(scrollPane);
        }
        scrollPane = new JScrollPane(treeTable);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);
        // Reloads the model after the new table is in the panel, so the tree reflects the freshly
        // built locationsMap.
        tabelModel.reload();

        // The listeners are attached to the new tree on each fillTable call, because each call
        // creates a new JTreeTable.
        treeTable.getTree().addTreeSelectionListener(treeSelectionListener);
        treeTable.getTree().addTreeExpansionListener(treeExpansionListener);
    }

    /**
     * Sends the name and path of the newly selected node to the environment, with this panel as
     * the source. A null lead path, as when the selection is cleared, is ignored, so clearing does
     * not notify the environment.
     */
    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener()
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null)
            {
                Object node = path.getLastPathComponent();
                environment.setSelectedObjectName(tabelModel.getNodeName(node));
                environment.setSelectedTreePath(thisPanel, path);
            }
        }
    };

    /**
     * Mirrors the tree's expand and collapse state into the table model, node by node.
     */
    private TreeExpansionListener treeExpansionListener = new TreeExpansionListener()
    {
        public void treeExpanded(TreeExpansionEvent te)
        {
            setNodeExpanded(te.getPath(), true);
        }

        public void treeCollapsed(TreeExpansionEvent te)
        {
            setNodeExpanded(te.getPath(), false);
        }
    };

    /**
     * A null path is ignored; otherwise the expanded flag is recorded on the path's last node in
     * the model.
     */
    private void setNodeExpanded(TreePath treePath, boolean expanded)
    {
        if (treePath != null)
        {
            Object obj = treePath.getLastPathComponent();
            tabelModel.setNodeExpanded(obj, expanded);
        }
    }

    /**
     * Always returns null, so Swing shows no header tooltip through this route.
     */
    private String getTableHeaderToolTipText(MouseEvent e)
    {
        return null;
    }

    /**
     * Called with a path selected in another tab. Here it only clears this tab's selection when
     * the path is non-null, and it does not select the given path. treeTable must already exist,
     * so fillTable must have run.
     */
    public void setSelectedTreePath(TreePath path)
    {
        if (path != null)
        {
            treeTable.getTree().clearSelection();
        }
    }

    /**
     * Requires fillTable to have run first, because treeTable is only created there.
     */
    public void resetGUI()
    {
        treeTable.getTree().clearSelection();
    }

    /**
     * Gets the id's of the selected locations.
     */
    public String[] getSelectedLocationIds()
    {
        // Stays empty when the table is not built yet, when no row is selected, or when the tree
        // has no selection path. Otherwise the ids come from the table model for the selected
        // node.
        String[] locationIds = new String[0];
        if (treeTable != null)
        {
            int row = treeTable.getSelectedRow();
            if (row > -1)
            {
                TreePath treePath = treeTable.getTree().getSelectionPath();
                if (treePath != null)
                {
                    Object obj = treePath.getLastPathComponent();
                    if (obj != null)
                    {
                        locationIds = tabelModel.getNodesIds(obj);
                    }
                }
            }
        }
        return locationIds;
    }

    /**
     * Builds one column group per configured relative period, in configuration order, and each
     * group gets its own column header data derived from the threshold group. As side effects it
     * sets thresholdGroup and the total numberOfThresholdColumns. For example, two periods whose
     * header lists have 4 entries each give 8 threshold columns.
     */
    private ThresholdTableColumnGroupHeaderData[] initializeColumnMetaData(ThresholdOverviewCrossingCountsTabComplexType complexType,
                                                                           ThresholdGroups thresholdGroups,
                                                                           long forecastTime0)
    {
        String thresholdGroupId = complexType.getThresholdGroupId();
        thresholdGroup = thresholdGroups.get(thresholdGroupId);
        // Java assertions are checked only when enabled, so a missing group id normally shows up
        // later as a NullPointerException.
        assert(thresholdGroup != null);

        int thresholdColumnCount = 0;
        ArrayList<ThresholdTableColumnGroupHeaderData> columnGroupDataList = new ArrayList<ThresholdTableColumnGroupHeaderData>();
        RelativePeriodComplexType[] relativePeriodComplexTypes = complexType.getRelativePeriod();
        for (RelativePeriodComplexType relativePeriodComplexType : relativePeriodComplexTypes)
        {
            RelativePeriod relativePeriod;
            try
            {
                relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType);
            }
            catch (ValidationException e)
            {
                log.error("Relative period could not be created from the configuration: " + e.getMessage(), e);
                relativePeriod = RelativePeriod.NEVER;
            }

            // Each relative period is resolved to an absolute period against the forecast time
            // zero passed to fillTable.
            Period period = relativePeriod.getPeriod(forecastTime0);

            ArrayList<ThresholdTableColumnHeaderData> columnDataList = ThresholdTableColumnHeaderData.createColumnHeaderDataList(thresholdGroup);
            thresholdColumnCount += columnDataList.size();
            ThresholdTableColumnGroupHeaderData columnGroupData = new ThresholdTableColumnGroupHeaderData(period, relativePeriod, columnDataList);
            columnGroupDataList.add(columnGroupData);
        }
        numberOfThresholdColumns = thresholdColumnCount;
        return columnGroupDataList.toArray(new ThresholdTableColumnGroupHeaderData[columnGroupDataList.size()]);
    }

    /**
     * Puts every group's columns under one header label that shows its relative period, then sets
     * renderers and widths. Automatic resizing is turned off so the preferred widths hold and the
     * horizontal scroll bar can appear. Column reordering is disabled because renderers, borders
     * and header data are chosen by column index.
     */
    private void setTableLayout()
    {
        TableColumnModel columnModel = treeTable.getColumnModel();
        GroupableTableHeader groupableTableHeader = new GroupableTableHeader(columnModel);
        // The index is incremented before each use, so the first grouped column is model column 1
        // and the Site column stays outside every group.
        int columnIndex = 0;
        for (int n = 0; n < columnGroupHeaderDataList.length; n++)
        {
            ThresholdTableColumnGroupHeaderData columnGroupHeaderData = columnGroupHeaderDataList[n];
            ColumnGroup columnGroup = new ColumnGroup(columnGroupHeaderData.getRelativePeriodText());

            for (int k = 0; k < columnGroupHeaderData.getColumnHeaderDataArray().length; k++)
            {
                columnIndex++;
                columnGroup.add(columnModel.getColumn(columnIndex));
            }
            groupableTableHeader.addColumnGroup(columnGroup);
        }
        treeTable.setTableHeader(groupableTableHeader);
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        treeTable.getTableHeader().setReorderingAllowed(false);
        FontMetrics fontMetrics = getFontMetrics(getFont());

        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            TableColumn column = columnModel.getColumn(i);
            setCellRenderers(column, i);

            if (i == 0)
            {
                // The Site column is kept between 150 and 400 pixels wide, with 300 preferred.
                column.setMinWidth(150);
                column.setMaxWidth(400);
                column.setPreferredWidth(300);
            }
            else
            {
                column.setMinWidth(20);
                column.setMaxWidth(100);
                // Each threshold column prefers its header text width plus 10 pixels, within 20 to
                // 100. For example, a 45 pixel header text gives 55, and with no header data the
                // width is 30.
                int preferredWidth = 30;
                ThresholdTableColumnHeaderData columnHeaderData = getColumnHeaderData(i);
                if (columnHeaderData != null)
                {
                    preferredWidth = fontMetrics.stringWidth(columnHeaderData.getColumnHeaderText()) + 10;
                }
                column.setPreferredWidth(preferredWidth);
            }
        }
    }

    /**
     * Chooses each threshold column's border from its position within a group of
     * level-threshold-count plus one columns. With 3 level thresholds there are 4 columns per
     * group: column 1 gets the thick left border, column 4 the thick right one, and columns 2 and
     * 3 the standard one. Column 5 then starts the next group with a thick left border. The Site
     * column keeps its default renderers.
     */
    private void setCellRenderers(TableColumn column, int columnIndex)
    {
        if (columnIndex == 0)
        {
            return;
        }
        CrossingCountsTableCellRenderer.BorderType borderType;
        int numberOfColumnsPerGroup = thresholdGroup.getLevelThresholdsList().size() + 1;
        if ((columnIndex-1)%numberOfColumnsPerGroup == 0)
        {
            borderType = CrossingCountsTableCellRenderer.BorderType.EXTRA_THICK_LEFT_BORDER;
        }
        else if (columnIndex%numberOfColumnsPerGroup == 0)
        {
            borderType = CrossingCountsTableCellRenderer.BorderType.EXTRA_THICK_RIGHT_BORDER;
        }
        else
        {
            borderType = CrossingCountsTableCellRenderer.BorderType.STANDARD_BORDER;
        }
        column.setCellRenderer(new CrossingCountsTableCellRenderer(borderType));
        column.setHeaderRenderer(new CrossingCountsTableHeaderRenderer(borderType, this));
    }

    /**
     * For each period, merges the usable input series of every member location into one
     * TimeSeriesArrays and counts crossings over that combined set. The result is a single summary
     * row for the set. If no member has data, null is passed to the calculator, which receives the
     * no-data text. The member locations' own rows are filled afterwards.
     */
    private void setContentsOfLocationSetCells(ThresholdOverviewLocationSet locationSet, ThresholdOverviewInputVariable[] inputVariables, ThresholdValueSets thresholdValueSets)
    {
        Color[] locationSetCellsColors = new Color[numberOfThresholdColumns];
        String[] locationSetCellsTexts = new String[numberOfThresholdColumns];
        String[] locationSetCellsToolTipTexts = new String[numberOfThresholdColumns];
        int numberOfColumnsPerGroup = thresholdGroup.getLevelThresholdsList().size() + 1;
        ThresholdGroupList selectedThresholdGroups = new ImmutableThresholdGroupList(thresholdGroup);
        for (int groupIndex = 0; groupIndex < columnGroupHeaderDataList.length; groupIndex++)
        {
            Period period = columnGroupHeaderDataList[groupIndex].getPeriod();
            TimeSeriesArrays allInputTimeSeriesArrays = null;
            Iterator<ThresholdOverviewLocation> locationIterator = locationSet.getLocations().values().iterator();
            while (locationIterator.hasNext())
            {
                ThresholdOverviewLocation location = locationIterator.next();
                TimeSeriesArrays inputTimeSeriesArraysForLocation = getInputTimeSeriesArrays(location, inputVariables);
                // Validation only logs, or throws for an unknown handling type. It does not filter
                // the arrays, so every series of the location is still merged below.
                validateInputTimeSeriesArrays(location, period, inputTimeSeriesArraysForLocation, selectedThresholdGroups);
                if (inputTimeSeriesArraysForLocation == null || inputTimeSeriesArraysForLocation.isEmpty())
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("ThresholdOverviewCrossingCountsTab: no data available for location " + location.getId() + " for period " + period);
                    }
                }
                else if (allInputTimeSeriesArrays == null)
                {
                    // The first location with data creates a new TimeSeriesArrays from its arrays,
                    // and later locations are appended to it.
                    allInputTimeSeriesArrays = new TimeSeriesArrays(inputTimeSeriesArraysForLocation.toArray());
                }
                else
                {
                    allInputTimeSeriesArrays.addAll(inputTimeSeriesArraysForLocation);
                }
            }
            ThresholdCrossingCountsCalculator calculator = new ThresholdCrossingCountsCalculator(thresholdGroup);
            calculator.determineThresholdCrossingCounts(allInputTimeSeriesArrays, period, countWarningAreas, countAllActiveThresholds,
                noThresholdsDefinedText, noDataAvailableText, crossingCountZeroText);
            String[] thresholdCountsStrings = calculator.getThresholdCrossingCountStrings();
            String[] thresholdInfoStrings = calculator.getThresholdCrossingInfoStrings();
            for (int groupColumnIndex = 0; groupColumnIndex < thresholdCountsStrings.length; groupColumnIndex++)
            {
                // Row arrays have no Site column, so the offset is groupIndex times the columns
                // per group plus the position within the group. For example, with 4 columns per
                // group, group 1 and column 2 give index 6, shown in table column 7.
                int thresholdColumnIndex = numberOfColumnsPerGroup*groupIndex + groupColumnIndex;
                locationSetCellsTexts[thresholdColumnIndex] = thresholdCountsStrings[groupColumnIndex];
                locationSetCellsColors[thresholdColumnIndex] = Color.WHITE;
                locationSetCellsToolTipTexts[thresholdColumnIndex] = thresholdInfoStrings[groupColumnIndex];
            }
        }

        ThresholdOverviewTabRowData rowDataObject = new ThresholdOverviewTabRowData(locationSetCellsColors, locationSetCellsTexts, locationSetCellsToolTipTexts);
        rowDataObject.setDisplayText(true);
        locationSet.setCrossing(rowDataObject);

        Iterator<ThresholdOverviewLocation> locationIterator = locationSet.getLocations().values().iterator();
        while (locationIterator.hasNext())
        {
            ThresholdOverviewLocation location = locationIterator.next();
            setContentsOfLocationCells(location, inputVariables, thresholdValueSets);
        }
    }

    /**
     * Computes one row per location: for each period column group it counts crossings over all
     * input series of the location and places the calculator's count strings and tooltip strings
     * in that group's slice of the row. Every cell background is set to white.
     */
    private void setContentsOfLocationCells(ThresholdOverviewLocation location, ThresholdOverviewInputVariable[] inputVariables, ThresholdValueSets thresholdValueSets)
    {
        Color[] locationCellsColors = new Color[numberOfThresholdColumns];
        String[] locationCellsTexts = new String[numberOfThresholdColumns];
        String[] locationCellsToolTipTexts = new String[numberOfThresholdColumns];
        int numberOfColumnsPerGroup = thresholdGroup.getLevelThresholdsList().size() + 1;
        ThresholdGroupList selectedThresholdGroups = new ImmutableThresholdGroupList(thresholdGroup);
        for (int groupIndex = 0; groupIndex < columnGroupHeaderDataList.length; groupIndex++)
        {
            Period period = columnGroupHeaderDataList[groupIndex].getPeriod();
            // The series lookup does not depend on the period, so the same arrays are fetched
            // again for each column group.
            TimeSeriesArrays inputTimeSeriesArrays = getInputTimeSeriesArrays(location, inputVariables);
            validateInputTimeSeriesArrays(location, period, inputTimeSeriesArrays, selectedThresholdGroups);
            ThresholdCrossingCountsCalculator calculator = new ThresholdCrossingCountsCalculator(thresholdGroup);
            calculator.determineThresholdCrossingCounts(inputTimeSeriesArrays, period, countWarningAreas, countAllActiveThresholds,
                noThresholdsDefinedText, noDataAvailableText, crossingCountZeroText);
            String[] thresholdCountsStrings = calculator.getThresholdCrossingCountStrings();
            String[] thresholdInfoStrings = calculator.getThresholdCrossingInfoStrings();
            for (int groupColumnIndex = 0; groupColumnIndex < thresholdCountsStrings.length; groupColumnIndex++)
            {
                int thresholdColumnIndex = numberOfColumnsPerGroup*groupIndex + groupColumnIndex;
                locationCellsTexts[thresholdColumnIndex] = thresholdCountsStrings[groupColumnIndex];
                locationCellsColors[thresholdColumnIndex] = Color.WHITE;
                locationCellsToolTipTexts[thresholdColumnIndex] = thresholdInfoStrings[groupColumnIndex];
            }
        }

        ThresholdOverviewTabRowData rowDataObject = new ThresholdOverviewTabRowData(locationCellsColors, locationCellsTexts, locationCellsToolTipTexts);
        rowDataObject.setDisplayText(true);
        location.setCrossing(rowDataObject);
    }

    /**
     * Collects the location's series from each input variable and skips variables that have none.
     * The result is never null, though it may be empty.
     */
    private TimeSeriesArrays getInputTimeSeriesArrays(ThresholdOverviewLocation location,
                                                      ThresholdOverviewInputVariable[] inputVariables)
    {
        ArrayList<TimeSeriesArray> inputTimeSeriesArrays = new ArrayList<TimeSeriesArray>();
        for (ThresholdOverviewInputVariable inputVariable : inputVariables)
        {
            TimeSeriesArray timeSeriesArray = inputVariable.getTimeSeriesArray(location.getId());
            if (timeSeriesArray != null)
            {
                inputTimeSeriesArrays.add(timeSeriesArray);
            }
        }
        return new TimeSeriesArrays(inputTimeSeriesArrays.toArray(new TimeSeriesArray[inputTimeSeriesArrays.size()]));
    }

    /**
     * Finds the series that may count toward this period. A series qualifies if its period
     * overlaps the column period, or if the column period is a single instant that the series'
     * period contains. Its header must also carry a threshold value set that uses level thresholds
     * from the selected group. The candidates only decide what to log: several candidates with no
     * handling type give a warning, and type 0 gives a debug note. Any other configured type
     * throws IllegalArgumentException.
     */
    private void validateInputTimeSeriesArrays(ThresholdOverviewLocation location,
                                               Period period,
                                               TimeSeriesArrays inputTimeSeriesArrays,
                                               ThresholdGroupList selectedThresholdGroups)
    {
        if (inputTimeSeriesArrays == null || inputTimeSeriesArrays.isEmpty())
        {
            return;
        }
        ArrayList<TimeSeriesArray> inputTimeSeriesArrayCandidates = new ArrayList<TimeSeriesArray>();
        int n = inputTimeSeriesArrays.size();
        for (int i = 0; i < n; i++)
        {
            TimeSeriesArray timeSeriesArray =  inputTimeSeriesArrays.get(i);
            Period arrayPeriod = timeSeriesArray.getPeriod();
            if (!arrayPeriod.isOverlap(period))
            {
                if (!period.containsSingleTime() || !arrayPeriod.contains(period.getStartTime()))
                {
                    continue;
                }
            }
            // The header is cast without a check, so a series whose header is not a
            // FewsTimeSeriesHeader raises ClassCastException here.
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet == null)
            {
                continue;
            }
            if (thresholdValueSet.usesLevelThresholdsFromGroups(selectedThresholdGroups))
            {
                inputTimeSeriesArrayCandidates.add(timeSeriesArray);
            }
        }

        if (inputTimeSeriesArrayCandidates.isEmpty())
        {
            return;
        }
        else if (multipleTimeSeriesHandlingType == null)
        {
            if (inputTimeSeriesArrayCandidates.size() > 1)
            {
                log.warn("In configuration for ThresholdOverviewDisplay multiple time series (for which thresholdValueSets are defined) are available for location "
                    + location.getId() + " for period " + period + ", but multipleTimeSeriesHandlingType is not configured."
                    + " Please configure only one time series or configure a valid multipleTimeSeriesHandlingType."
                    + " The threshold crossing counts of the time series will be added by default."
                );
            }
        }
        else if (multipleTimeSeriesHandlingType.getType() == 0)
        {
            if (inputTimeSeriesArrayCandidates.size() > 1 && log.isDebugEnabled())
            {
                log.debug("In configuration for ThresholdOverviewDisplay multiple time series are available for location "
                    + location.getId() + " for period " + period + ". The threshold crossing counts of the time series will be added.");
            }
        }
        else
        {
            throw new IllegalArgumentException(
                "Unknown MultipleTimeSeriesHandlingType: " + multipleTimeSeriesHandlingType);
        }
    }

    public String getTabName()
    {
        return complexType.getTabName();
    }

    /**
     * Maps a table column index to its header data by walking all groups in order. Column 0 and
     * indices past the last threshold column give null. For example, with groups of 4 columns,
     * table column 6 maps to the second entry of the second group.
     */
    public ThresholdTableColumnHeaderData getColumnHeaderData(int columnIndex)
    {
        int requiredColumnHeaderDataIndex = columnIndex-1;  // NB: first column is site name column, therefore subtract one
        int columnHeaderDataIndex = -1;
        for (int n = 0; n < columnGroupHeaderDataList.length; n++)
        {
            ThresholdTableColumnHeaderData[] columnHeaderDataArray = columnGroupHeaderDataList[n].getColumnHeaderDataArray();
            for (ThresholdTableColumnHeaderData columnHeaderData : columnHeaderDataArray)
            {
                columnHeaderDataIndex++;
                if (columnHeaderDataIndex == requiredColumnHeaderDataIndex)
                {
                    return columnHeaderData;
                }
            }
        }
        return null;
    }

    public ThresholdTableColumnGroupHeaderData[] getColumnGroupHeaderDataList()
    {
        return columnGroupHeaderDataList;
    }

    public LinkedHashMap<String, Object> getLocationsMap()
    {
        return locationsMap;
    }

    public String getThresholdGroupId()
    {
        return complexType.getThresholdGroupId();
    }

    public boolean isCountAllActiveThresholds()
    {
        return countAllActiveThresholds;
    }

    public boolean isCountWarningAreas()
    {
        return countWarningAreas;
    }

    public MultipleTimeSeriesHandlingTypeEnumStringType getMultipleTimeSeriesHandlingType()
    {
        return multipleTimeSeriesHandlingType;
    }

    public String getNoThresholdsDefinedText()
    {
        return noThresholdsDefinedText;
    }

    public String getNoDataAvailableText()
    {
        return noDataAvailableText;
    }

    public String getCrossingCountZeroText()
    {
        return crossingCountZeroText;
    }
}
