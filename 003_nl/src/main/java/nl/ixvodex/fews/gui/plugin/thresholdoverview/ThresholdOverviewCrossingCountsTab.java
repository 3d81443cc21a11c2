package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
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

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType;
import nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tab panel listing locations and location sets in a tree table: one "Site" column, then one
 * column group per configured relative period, each group holding the threshold columns of the
 * configured threshold group. fillTable rebuilds the whole table each time it is called.
 */
public class ThresholdOverviewCrossingCountsTab extends JPanel
{
	private static final Logger log = LogManager.getLogger();
	
	private ThresholdOverviewEnvironment environment;
	/**
	 * Values are either ThresholdOverviewLocationSet or ThresholdOverviewLocation; fillTable
	 * treats anything that is not a set as a location.
	 */
	private LinkedHashMap<String,Object> locationsMap = new LinkedHashMap<String,Object>();
	private TableModelTab1 tabelModel = null;
	private JTreeTable treeTable = null;
	private JScrollPane scrollPane = null;
	private int numberOfThresholdColumns;	// Number of columns needed for the threshold cross counts in all column groups
	private ThresholdTableColumnGroupHeaderData[] columnGroupHeaderDataList = new ThresholdTableColumnGroupHeaderData[0];
	private ThresholdGroup thresholdGroup;
	private JPanel thisPanel;
	private ThresholdOverviewCrossingCountsTabComplexType complexType;
	private boolean countAllActiveThresholds = false;
	private boolean countWarningAreas = true;
	private MultipleTimeSeriesHandlingTypeEnumStringType multipleTimeSeriesHandlingType = null;
	private String noThresholdsDefinedText = " ";
	private String noDataAvailableText = "n/a";
	private String crossingCountZeroText = "-";
	private ConfigFile configFile;
	
	/**
	 * Creates a panel with all locations, with the columns that show the number of threshold crosses for each location.
	 * 
	 * @param environmemt environment used to pass on the selection
	 * @param complexType configuration element, containing for example the relative periods of the column groups
	 * @param configFile configuration file used to resolve the relative periods
	 */
	public ThresholdOverviewCrossingCountsTab( ThresholdOverviewEnvironment environmemt, ThresholdOverviewCrossingCountsTabComplexType complexType, ConfigFile configFile )
	{
		// environment and complexType are required. configFile is not checked and is only passed
		// on to resolve relative periods.
		if( environmemt == null )
			throw new IllegalArgumentException( ThresholdOverviewCrossingCountsTab.class.getSimpleName() + ": environment is null." );
		
		if( complexType == null )
			throw new IllegalArgumentException( ThresholdOverviewCrossingCountsTab.class.getSimpleName() + ": complexType is null." );
		
		this.configFile = configFile;

		// Kept so the anonymous listeners below can pass this panel as the selection source, since
		// inside them "this" is the listener.
		this.thisPanel = this;
		this.complexType = complexType;
		this.countAllActiveThresholds = complexType.getCountAllActiveThresholds();
		this.countWarningAreas = complexType.getCountWarningAreas();
		this.multipleTimeSeriesHandlingType = complexType.getMultipleTimeSeriesHandlingType();
		
		// Each display text keeps its default when the configuration leaves it out.
		if( complexType.getNoThresholdsDefinedText() != null )
			this.noThresholdsDefinedText = complexType.getNoThresholdsDefinedText();
		
		if( complexType.getNoDataAvailableText() != null )
			this.noDataAvailableText = complexType.getNoDataAvailableText();
		
		if( complexType.getCrossingCountZeroText() != null )
			this.crossingCountZeroText = complexType.getCrossingCountZeroText();
		
		this.environment = environmemt;
		init();
	}

	private void init()
	{
		this.setLayout( new BorderLayout() );
	}

	/**
	 * Creates the tree table and fills it.
	 * The table has a column about which location is displayed, followed by
	 * the threshold columns for each relative period.
	 * 
	 * @param configuration threshold overview configuration
	 * @param timeSeriesContainer input variables with their time series
	 * @param dateTimeFormat date time format
	 * @param thresholdGroups threshold groups
	 * @param thresholdValueSets threshold value sets
	 * @param time current workflow time
	 */
	public void fillTable( ThresholdOverviewConfiguration configuration, ThresholdOverviewInputVariable[] timeSeriesContainer,
	    SimpleDateFormat dateTimeFormat, ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets, long time )
	{
		// Determine the definitions for the columns
		this.columnGroupHeaderDataList = initializeColumnMetaData( this.complexType, thresholdGroups, time );
		
		// Get the locations to be displayed in the threshold overview.
		this.locationsMap = ThresholdOverviewUtil.getLocationsList( timeSeriesContainer, time );
		
		// Fill the threshold crossing counts
		for( Object location : this.locationsMap.values() )
		{
			// The column metadata and numberOfThresholdColumns must already be set above, since
			// both fill methods size their arrays from them. A location set also fills the rows of
			// its member locations.
			if( location instanceof ThresholdOverviewLocationSet )
				setContentsOfLocationSetCells( (ThresholdOverviewLocationSet)location, timeSeriesContainer, thresholdValueSets );
			else
				setContentsOfLocationCells( (ThresholdOverviewLocation) location, timeSeriesContainer, thresholdValueSets );
		}
		
		// Initialize the table model
		ArrayList<String> columnHeaderTextList = new ArrayList<String>();
		
		// Add first column, the ID and name of the location
		columnHeaderTextList.add( "Site" );
		
		// Add the columns to be shown
		for( int i = 0; i < this.columnGroupHeaderDataList.length; i++ )
		{
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData = this.columnGroupHeaderDataList[i];
			ThresholdTableColumnHeaderData[] columnHeaderDataList = columnGroupHeaderData.getColumnHeaderDataArray();
			
			for( ThresholdTableColumnHeaderData columnHeaderData : columnHeaderDataList )
				columnHeaderTextList.add( columnHeaderData.getColumnHeaderText() );
		}

		String[] columnNames = columnHeaderTextList.toArray( new String[columnHeaderTextList.size()] );
		// The column count is 1 plus the sum of all group sizes; for example, 2 periods of 4
		// threshold columns give 9 columns.
		this.tabelModel = new TableModelTab1( this.locationsMap, columnNames );
		
		// This header is used only until setTableLayout installs a GroupableTableHeader.
		this.treeTable = new JTreeTable( tabelModel )
		{
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader( columnModel )
				{
                    public JToolTip createToolTip()
                    {
                        // Create new Tool tip to allow a tooltip having multiple lines.
                        MultiLineToolTip tip = new MultiLineToolTip();
                        
                        return tip;
                    }
                    
                    public String getToolTipText( MouseEvent me )
                    {
                        return getTableHeaderToolTipText( me );
                    }
				};
			}
		};
		
		this.treeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		// Set some layout properties for the table
		setTableLayout();
		
		// Replace the scrollpane, taking into account that the treeTable is recreated
		if( this.scrollPane != null )
			this.remove( this.scrollPane );

		// Each call creates a new JTreeTable, so the old scroll pane is removed above and a new
		// one wraps the new table.
		this.scrollPane = new JScrollPane( this.treeTable );
		this.scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		this.add( this.scrollPane, BorderLayout.CENTER );

		this.tabelModel.reload();
		
        // Listeners are attached to each freshly built tree, because a tree from an earlier call
        // is no longer shown.
        this.treeTable.getTree().addTreeSelectionListener( this.treeSelectionListener );
        this.treeTable.getTree().addTreeExpansionListener( this.treeExpansionListener );
	}
	
    /**
     * The listener reads environment, tabelModel and thisPanel only when an event fires, so it
     * sees the table of the latest fillTable call.
     */
    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener()
    {
        public void valueChanged( TreeSelectionEvent e )
        {
            // The new lead path is null when the selection is cleared, for instance by
            // setSelectedTreePath or resetGUI, and such events are not passed on.
            TreePath selectionPath = e.getNewLeadSelectionPath();

            // Only pass on the selection when a node is really selected
	        if( selectionPath != null )
	        {
				Object object = selectionPath.getLastPathComponent();
				environment.setSelectedObjectName( tabelModel.getNodeName( object ) );
				environment.setSelectedTreePath( thisPanel, selectionPath );
	        }
        }
    };

    private TreeExpansionListener treeExpansionListener = new TreeExpansionListener()
    {
        public void treeExpanded( TreeExpansionEvent treeExpansionEvent )
        {
        	setNodeExpanded( treeExpansionEvent.getPath(), true );
        }

        public void treeCollapsed( TreeExpansionEvent treeExpansionEvent )
        {
        	setNodeExpanded( treeExpansionEvent.getPath(), false );	
        }
    };
    
    /**
	 * Sets a treepath to expanded or not.
	 * 
	 * @param treePath tree path to expand or collapse
	 * @param expanded expanded if true, collapsed if false
	 */
    private void setNodeExpanded( TreePath treePath, boolean expanded )
    {
        if( treePath != null )
        {
        	Object node = treePath.getLastPathComponent();
        	tabelModel.setNodeExpanded( node, expanded );
        }
    }
	
    private String getTableHeaderToolTipText( MouseEvent me )
    {
    	// Not implemented!
        return null;
    }

    /**
     * Clears the selection of the tree when a treepath is given.
     * 
     * @param treePath tree path
     */
    public void setSelectedTreePath( TreePath treePath )
    {
        // The given path itself is not selected: any non-null path only clears this tab's
        // selection, and a null path leaves it unchanged. Requires fillTable to have run, as
        // treeTable is null before that.
        if( treePath != null )
            this.treeTable.getTree().clearSelection();
    }
    
    public void resetGUI()
    {
    	// Requires fillTable to have run, as treeTable is null until then.
    	this.treeTable.getTree().clearSelection();
    }
    
    /**
     * Get the IDs of the selected location
     * @return IDs of the selected location
     */
    public String[] getSelectedLocationIds() 
    {
        // Returned as an empty array when no table exists yet or no row is selected.
        String id[] = Clasz.strings.emptyArray();
        if( this.treeTable != null && this.treeTable.getSelectedRow() > -1 )
        {
            TreePath treePath = this.treeTable.getTree().getSelectionPath();
            if( treePath != null )
            {
                Object selectedNode = treePath.getLastPathComponent();
                if( selectedNode != null )
                    id = this.tabelModel.getNodesIds( selectedNode );
            }
        }
        
        return id;
    }
    
    /**
	 * Initialize the meta data of the columns in the table, based on the time
	 * definitions of the column groups.
	 * 
	 * @param complexType definition of the widget, including the date time periods per column
	 * @param thresholdGroups thresholdgroups loaded in FEWS
	 * @param time current workflow time
	 * @return array with all information on the column groups, the column headers and the threshold groups.
	 */
	private ThresholdTableColumnGroupHeaderData[] initializeColumnMetaData(
						ThresholdOverviewCrossingCountsTabComplexType complexType, ThresholdGroups thresholdGroups, long time )
	{
		// Get the definition of the threshold groups
		this.thresholdGroup = thresholdGroups.get( complexType.getThresholdGroupId() );
		// This is checked only when assertions are enabled; otherwise a missing group id is not
		// stopped here.
		assert this.thresholdGroup != null;

		// Loop though the periods and get the thresholds in each period.
		int numberOfThresholdColumns = 0;
		ArrayList<ThresholdTableColumnGroupHeaderData> columnsGroupHeaderDataList = new ArrayList<ThresholdTableColumnGroupHeaderData>();
		// One column group is created per configured relative period, in configuration order, and
		// the same threshold columns repeat in every group.
		for( RelativePeriodComplexType periodInfo : complexType.getRelativePeriod() )
		{
			RelativePeriod relativePeriod;
			try
			{
				relativePeriod = CastorUtils.createRelativePeriodFromCastor( periodInfo, "relativePeriod", this.configFile);
			}
			catch( Exception exception )
			{
				// A period that cannot be created still yields a column group, using NEVER, so the
				// layout keeps one group per configured period.
				log.error( ThresholdOverviewCrossingCountsTab.class.getSimpleName() + ": relative period could not be created from the configuration: " + exception.getMessage(), exception );
				relativePeriod = RelativePeriod.NEVER;
			}
	
			Period period = relativePeriod.getPeriod( time );
			
			// Get all the warning channels for this threshold group
			ArrayList<ThresholdTableColumnHeaderData> columnHeaderDataList =
				ThresholdTableColumnHeaderData.createColumnHeaderDataList( this.thresholdGroup );
			
			// Keep track of the number of threshold columns needed for all column groups
			numberOfThresholdColumns += columnHeaderDataList.size();
			
			// Create header for one relative period and all the warning channels
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData =
				new ThresholdTableColumnGroupHeaderData( period, relativePeriod, columnHeaderDataList );

			columnsGroupHeaderDataList.add( columnGroupHeaderData );
		}
		
		// This is set before the fill methods run, because they size their per-row arrays with
		// this total.
		this.numberOfThresholdColumns = numberOfThresholdColumns;

		return columnsGroupHeaderDataList.toArray( new ThresholdTableColumnGroupHeaderData[ columnsGroupHeaderDataList.size() ] );
	}
	
	/**
	 * Sets layout properties of the table, including the header (group headers and headers). 
	 */
	private void setTableLayout()
	{
		TableColumnModel columnModel = this.treeTable.getColumnModel();
		
		GroupableTableHeader tableHeader = new GroupableTableHeader( columnModel );

		// Create column groups to show the period text and to adjust the width of the columns.
		int columnIndex = 0;
		for( int i = 0; i < this.columnGroupHeaderDataList.length; i++ )
		{
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData = this.columnGroupHeaderDataList[i];
			
			ColumnGroup columnGroup = new ColumnGroup( columnGroupHeaderData.getRelativePeriodText() );
			
			for( int j = 0; j < columnGroupHeaderData.getColumnHeaderDataArray().length; j++ )
			{
				// The index is incremented before use so that column 0, the Site column, is
				// skipped; the groups take consecutive columns from 1.
				columnIndex++;
				TableColumn tableColumn = columnModel.getColumn( columnIndex );
				columnGroup.add( tableColumn );
			}

			tableHeader.addColumnGroup( columnGroup );
		}

		this.treeTable.setTableHeader( tableHeader );

		// Size columns
		this.treeTable.setAutoResizeMode( JTreeTable.AUTO_RESIZE_OFF );
		// Border types and column groups are assigned by column position, so the columns must stay
		// in place.
		this.treeTable.getTableHeader().setReorderingAllowed( false );

		// Set the renderers and widths of the columns
		FontMetrics fontMetrics = getFontMetrics( getFont() );

		for( int i = 0; i < columnModel.getColumnCount(); i++ )
		{
			TableColumn tableColumn = columnModel.getColumn( i );

			this.setCellRenderers( tableColumn, i );

            if( i == 0 )
            {   
                tableColumn.setMinWidth( 150 );
                tableColumn.setMaxWidth( 400 );
                tableColumn.setPreferredWidth( 300 );
            }
            else
            {
            	tableColumn.setMinWidth( 20 );
                tableColumn.setMaxWidth( 100 );
                
                // Default width used when no header data is found for the column.
                int width = 30;
                
                ThresholdTableColumnHeaderData columnHeaderData = getColumnHeaderData( i );
                
                if( columnHeaderData != null )
                {
	                // Adds 10 pixels of padding to the header text, so 45-pixel text gives 55.
	                // Swing clamps the preferred width to the 20 to 100 range set above.
	                int headerWidth = fontMetrics.stringWidth( columnHeaderData.getColumnHeaderText() ) + 10;
	                width = headerWidth;
                }
                
                tableColumn.setPreferredWidth( width );
            }
		}
	}
	
	/**
	 * Sets the renderers (cell renderer and header renderer) which use the set
	 * threshold crossing count colors and border colors for each column.
	 * 
	 * @param column table column
	 * @param columnNumber column index
	 */
	private void setCellRenderers( TableColumn column, int columnNumber )
	{
		// The Site column keeps the table's default renderers.
		if( columnNumber == 0 )
			return;
		
		// Set the renderers
		CrossingCountsTableCellRenderer.BorderType borderType;
		
		int numberOfColumns = this.thresholdGroup.getLevelThresholdsList().size() + 1;
		
		// The group stride is the number of level thresholds plus one, and it assumes each column
		// group has exactly that many columns. For example, 3 level thresholds give a stride of 4:
		// columns 1, 5 and 9 get a thick left border, columns 4, 8 and 12 a thick right border,
		// and the rest a standard border.
		if( ( columnNumber - 1 ) % numberOfColumns == 0 )
			borderType = CrossingCountsTableCellRenderer.BorderType.EXTRA_THICK_LEFT_BORDER;
		else if( columnNumber % numberOfColumns == 0 )
			borderType = CrossingCountsTableCellRenderer.BorderType.EXTRA_THICK_RIGHT_BORDER;
		else
			borderType = CrossingCountsTableCellRenderer.BorderType.STANDARD_BORDER;

		// Each column gets new renderer instances, since each renderer carries that column's
		// border type.
		column.setCellRenderer( new CrossingCountsTableCellRenderer( borderType ) );
		column.setHeaderRenderer( new CrossingCountsTableHeaderRenderer( borderType, this ) );		
	}

	/**
	 * Calculate the number of threshold crosses per column and store it in the
	 * location cells of this location that have more than one location, so that it
	 * can become part of the tab row.
	 * 
	 * @param locationSet location set
	 * @param timeSeriesContainer list of time series
	 * @param thresholdValueSets threshold value sets that have been read.
	 */
	private void setContentsOfLocationSetCells( ThresholdOverviewLocationSet locationSet,
		ThresholdOverviewInputVariable[] timeSeriesContainer, ThresholdValueSets thresholdValueSets )
	{
		// Sized to all columns of all groups; any cells the calculator does not fill stay null.
		Color[] backgroundColors = new Color[this.numberOfThresholdColumns];
		String[] crossingCountStrings = new String[this.numberOfThresholdColumns];
		String[] crossingCountDescriptions = new String[this.numberOfThresholdColumns];
		int numberOfThresholdsInGroup = this.thresholdGroup.getLevelThresholdsList().size() + 1;
		// Determine all time series per location for which thresholdValueSets is present for the corresponding variable.
		UnmodifiableThresholdGroupList thresholdGroupList = new UnmodifiableThresholdGroupList( this.thresholdGroup );

		// Loop through the timeseries of the location and check the number of crossings.
		for( int j = 0; j < this.columnGroupHeaderDataList.length; j++ )
		{
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData = this.columnGroupHeaderDataList[j];
			Period period = columnGroupHeaderData.getPeriod();
			
			// This stays null when no member location has data for the period, and is then passed
			// to the calculator as null.
			TimeSeriesArrays mergedInputTimeSeriesArrays = null;
			// Loop over all sites and determine which columns have crossings
			for( ThresholdOverviewLocation location : locationSet.getLocations().values() )
			{
				// timeSeriesArray for this location
				TimeSeriesArrays inputTimeSeriesArrays = getInputTimeSeriesArrays( location, timeSeriesContainer );
				// Report when multiple time series with threshold value sets are present for this location
				this.validateInputTimeSeriesArrays( location, period, inputTimeSeriesArrays, thresholdGroupList );
				
				if( inputTimeSeriesArrays == null || inputTimeSeriesArrays.isEmpty() )
				{
					if( log.isDebugEnabled() )
		                log.debug( ThresholdOverviewCrossingCountsTab.class.getSimpleName() + ": no data available for location " + location.getId() + " for period " + period  );
				}
				else
				{
					// Get timeSeriesArray for this location. If there are multiple time series arrays for
					// one location, this is checked in method validateInputTimeSeriesArrays().
					if( mergedInputTimeSeriesArrays == null )
					{
						// A new TimeSeriesArrays is built from the first location's arrays, so the
						// addAll below grows this merged set and not the first location's own
						// object. The counts of all member locations are then determined together.
						mergedInputTimeSeriesArrays = new TimeSeriesArrays( inputTimeSeriesArrays.toArray() );
					}
					else
					{
						// Merge summary time series array with current time series array
						mergedInputTimeSeriesArrays.addAll( inputTimeSeriesArrays );
					}
				}
			}
			// A new calculator is made per period, so no counts carry over between column groups.
			ThresholdCrossingCountsCalculator countsCalculator = new ThresholdCrossingCountsCalculator( this.thresholdGroup );
            countsCalculator.determineThresholdCrossingCounts( mergedInputTimeSeriesArrays, period, this.countWarningAreas, this.countAllActiveThresholds, 
                                        this.noThresholdsDefinedText, this.noDataAvailableText, this.crossingCountZeroText );

	        // Store the threshold crossings strings in the list 
	        String[] thresholdCrossingCountStrings = countsCalculator.getThresholdCrossingCountStrings();
	        String[] thresholdCrossingInfoStrings = countsCalculator.getThresholdCrossingInfoStrings();
	        
	        // Put counts in the right position in the list of cell contents for this location.
	        // Total column formatting is also set here for the background of each cell.
			for( int k = 0; k < thresholdCrossingCountStrings.length; k++ )
			{
				// This uses the same stride as the border types. With 4 columns per group, group j
				// = 2 and k = 1 give index 9. If the calculator returns more strings than the
				// stride, they overwrite the next group or run past the end of the array.
				int index = numberOfThresholdsInGroup*j + k;
				crossingCountStrings[index] = thresholdCrossingCountStrings[k];
				backgroundColors[index] = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
				crossingCountDescriptions[index] = thresholdCrossingInfoStrings[k];
			}
		}

		// Store all result for all headerData
		ThresholdOverviewTabRowData rowData = new ThresholdOverviewTabRowData( backgroundColors, crossingCountStrings, crossingCountDescriptions );
		rowData.setDisplayText( true );
		locationSet.setCrossing( rowData );
		
		// Loop over all locations that belong to this set
		for( ThresholdOverviewLocation location : locationSet.getLocations().values() )
		{
			// Member rows are filled separately, each from its own time series only.
			setContentsOfLocationCells( location, timeSeriesContainer, thresholdValueSets );
		}
	}
	
    /**
     * Calculate the number of threshold crosses per column and store it in the
     * location cells, so that it can become part of the tab row.
     * 
     * @param location location display object
	 * @param timeSeriesContainer list of time series
     * @param thresholdValueSets threshold value sets that have been read.
     */
    private void setContentsOfLocationCells( ThresholdOverviewLocation location, ThresholdOverviewInputVariable[] timeSeriesContainer,
                                                               ThresholdValueSets thresholdValueSets )
    {
        Color[] backgroundColors = new Color[this.numberOfThresholdColumns];
        String[] crossingCountStrings = new String[this.numberOfThresholdColumns];
        String[] crossingCountDescriptions = new String[this.numberOfThresholdColumns];
        int numberOfThresholdsInGroup = this.thresholdGroup.getLevelThresholdsList().size() + 1;
        // Determine all time series per location for which thresholdValueSets is present for the corresponding variable.
        UnmodifiableThresholdGroupList thresholdGroupList = new UnmodifiableThresholdGroupList( this.thresholdGroup );

        // Loop through the timeseries of the location and check the number of crossings.
        for( int j = 0; j < this.columnGroupHeaderDataList.length; j++ )
        {
            ThresholdTableColumnGroupHeaderData columnGroupHeaderData = this.columnGroupHeaderDataList[j];
            Period period = columnGroupHeaderData.getPeriod();
            // The time series do not depend on the period; only validation and counting use it.
            TimeSeriesArrays inputTimeSeriesArrays = getInputTimeSeriesArrays( location, timeSeriesContainer );
            this.validateInputTimeSeriesArrays( location, period, inputTimeSeriesArrays, thresholdGroupList );

            ThresholdCrossingCountsCalculator countsCalculator = new ThresholdCrossingCountsCalculator( this.thresholdGroup );
            countsCalculator.determineThresholdCrossingCounts( inputTimeSeriesArrays, period, this.countWarningAreas, this.countAllActiveThresholds, 
                                            this.noThresholdsDefinedText, this.noDataAvailableText, this.crossingCountZeroText );
            
            // Store the threshold crossings strings in the list 
            String[] thresholdCrossingCountStrings = countsCalculator.getThresholdCrossingCountStrings();
            String[] thresholdCrossingInfoStrings = countsCalculator.getThresholdCrossingInfoStrings();
            
            for( int k = 0; k < thresholdCrossingCountStrings.length; k++ )
            {
                int index = numberOfThresholdsInGroup*j + k;
                crossingCountStrings[index] = thresholdCrossingCountStrings[k];
                backgroundColors[index] = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
                crossingCountDescriptions[index] = thresholdCrossingInfoStrings[k]; 
            }
        }

        // Store all result for all headerData
        ThresholdOverviewTabRowData rowData = new ThresholdOverviewTabRowData( backgroundColors, crossingCountStrings, crossingCountDescriptions );
        rowData.setDisplayText( true );
        location.setCrossing( rowData );
    }

	/**
	 * Filters the input time series to contain only time series for a given location.
	 * 
	 * @param location location for which data is requested
	 * @param timeSeriesContainer list of time series
	 * @return filtered list of time series
	 */
	private TimeSeriesArrays getInputTimeSeriesArrays( ThresholdOverviewLocation location, ThresholdOverviewInputVariable[] timeSeriesContainer )
	{
		// Only variables that have a series for this location id contribute. The result is never
		// null but may be empty.
		ArrayList<TimeSeriesArray> inputTimeSeriesArortList = new ArrayList<TimeSeriesArray>();

		// Loop over all time series
		for( ThresholdOverviewInputVariable inputVariable : timeSeriesContainer )
		{
			// Get the corresponding time series for this location
			TimeSeriesArray timeSeriesArray = inputVariable.getTimeSeriesArray( location.getId() );
			if( timeSeriesArray != null )
			{	
				inputTimeSeriesArortList.add( timeSeriesArray );
			}
		}

		return new TimeSeriesArrays( inputTimeSeriesArortList.toArray( new TimeSeriesArray[inputTimeSeriesArortList.size()] ) );
	}
	
	/**
	 * Validates the timeSeriesArrays containing multiple timeSeriesArray for which thresholdValueSets is present for the corresponding variable.<br>
     * In the case that multiple time series are present and the MultipleTimeSeriesHandlingType is undefined, a warning is logged and the
     * threshold crossing counts of the time series are added by default. An unknown MultipleTimeSeriesHandlingType gives an exception.
     * 
	 * @param location location for which data is requested
	 * @param period requested period
	 * @param inputTimeSeriesArrays timeseries arrays for location
	 * @param thresholdGroupList thresholdGroup
	 */
	private void validateInputTimeSeriesArrays( ThresholdOverviewLocation location, Period period,
		TimeSeriesArrays inputTimeSeriesArrays, ThresholdGroupList thresholdGroupList )
	{
		// Check for multiple timeSeriesArrays for which thresholdValueSets is present for the corresponding variable.
		if( inputTimeSeriesArrays == null || inputTimeSeriesArrays.isEmpty() )
			return;
		
		ArrayList<TimeSeriesArray> thresholdValueSetTimeSeriesArrays = new ArrayList<TimeSeriesArray>();
		
		int size = inputTimeSeriesArrays.size();
		for( int i = 0; i < size; i++ )
		{
			TimeSeriesArray timeSeriesArray = inputTimeSeriesArrays.get( i );
			
			// Check that the period of the time series overlaps (also partially) with the period for which it is asked.
			// Or if the requested period contains a single time the arrays at that single time must be checked.
			Period timeSeriesPeriod = timeSeriesArray.getPeriod();
			// && binds tighter than ||, so a series counts when it overlaps the period, or when
			// the period is a single time that lies within the series period.
			if( timeSeriesPeriod.isOverlap( period ) || period.containsSingleTime() && timeSeriesPeriod.contains( period.getStartTime() ) )
			{
				// Assumes every header is a FewsTimeSeriesHeader; any other header type throws
				// ClassCastException.
				ThresholdValueSet thresholdValueSet = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getThresholdValueSet();
				if( thresholdValueSet != null && thresholdValueSet.usesLevelThresholdsFromGroups( thresholdGroupList ) )
					thresholdValueSetTimeSeriesArrays.add( timeSeriesArray );
			}
		}
		// Only series whose threshold value set uses this group's level thresholds are counted
		// here.
		if( ! thresholdValueSetTimeSeriesArrays.isEmpty() )
		{
			// With no handling type configured, more than one matching series is logged as a
			// warning and the counts are added.
			if( this.multipleTimeSeriesHandlingType == null )
			{
				if( thresholdValueSetTimeSeriesArrays.size() > 1 )
					log.warn( "In configuration for ThresholdOverviewDisplay multiple time series (for which thresholdValueSets are defined) are available for location " + location.getId() + " for period " + period +
                                ", but multipleTimeSeriesHandlingType is not configured. Please configure only one time series or configure a valid multipleTimeSeriesHandlingType. The threshold crossing counts of the time series will be added by default." );
					
			}
			// Type 0 means the counts of multiple time series are added
			else if( multipleTimeSeriesHandlingType.getType() == 0 )
	        {
				if( thresholdValueSetTimeSeriesArrays.size() > 1 && log.isDebugEnabled() )
                    log.debug( "In configuration for ThresholdOverviewDisplay multiple time series are available for location " + location.getId() + " for period " + period +
                                ". The threshold crossing counts of the time series will be added." );
	        }
	        else
	        {
	            // This is thrown even when only one series matches, because the type is checked
	            // before the count. When no series matches, the type is not checked at all.
	            throw new IllegalArgumentException( "Unknown MultipleTimeSeriesHandlingType: " + multipleTimeSeriesHandlingType );
	        }
		}
	}
	
	
	public String getTabName()
	{
		return this.complexType.getTabName();
	}
	
	/**
	 * Not efficient method to get a certain ThresholdTableColumnHeaderData.
	 * 
	 * @param columnIndex table column index, the first column being the location column
	 * @return column header data, or null when not found
	 */
	public ThresholdTableColumnHeaderData getColumnHeaderData( int columnIndex )
	{
		// Column 0 is the Site column, so threshold columns count from index 0 here; the counter
		// starts at -1 so the first header matches index 0. The scan is linear over all groups and
		// returns null for column 0 and for columns past the last one.
		int index = columnIndex - 1;
		int counter = -1;

		for( int i = 0; i < this.columnGroupHeaderDataList.length; i++ )
		{
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData = this.columnGroupHeaderDataList[i];
			
			for( ThresholdTableColumnHeaderData columnHeaderData : columnGroupHeaderData.getColumnHeaderDataArray() )
			{
				counter++;
				
				if( counter == index )
					return columnHeaderData;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the field's array itself, not a copy.
	 */
	public ThresholdTableColumnGroupHeaderData[] getColumnGroupHeaderDataList()
	{
		return this.columnGroupHeaderDataList;
	}
	
	public LinkedHashMap<String,Object> getLocationsMap()
	{
		return locationsMap;
	}
	
	public String getThresholdGroupId()
	{
		return this.complexType.getThresholdGroupId();
	}
	
	public boolean isCountAllActiveThresholds()
	{
		return this.countAllActiveThresholds;
	}

	public boolean isCountWarningAreas()
	{
		return this.countWarningAreas;
	}

	public MultipleTimeSeriesHandlingTypeEnumStringType getMultipleTimeSeriesHandlingType()
	{
		return this.multipleTimeSeriesHandlingType;
	}

	public String getNoThresholdsDefinedText()
	{
		return this.noThresholdsDefinedText;
	}

	public String getNoDataAvailableText()
	{
		return this.noDataAvailableText;
	}

	public String getCrossingCountZeroText()
	{
		return this.crossingCountZeroText;
	}
}
