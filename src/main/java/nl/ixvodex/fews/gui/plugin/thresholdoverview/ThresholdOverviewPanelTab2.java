package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class ThresholdOverviewPanelTab2 extends JPanel {

	// Constants (indicating the existence of a threshold excess).
	private static final int NO_CROSSING = 0;
	private static final int CROSSING = 1;	
	private static final int MISSING = -1;  // ALL values are missing (NaN)
	
	// Table components.
	private TableModelTab2 tabelModel = null;
	private JTreeTable treeTable = null;	
	private JScrollPane scrollPane = null;
	
	protected int reloadRow;
	
	// Container for the (public) configuration and action objects.
	private ThresholdOverviewEnvironment environment;
	private TimeStep aggregationTimestep;	
	
	private DateFormat testDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ValueAttributeMap attMapHighestCrossingLoc = null;   // For each location the 'highest' value attribute map of all selected crossings is determined. 
	private ValueAttributeMap attMapHighestCrossingLocSet = null;// For each location set the 'highest' value attribute map of the highest attribute maps of all locations is determined.

	private JPanel thisPanel;	

	
	/**
	 * Constructor.
	 * @param environment reference to container object for (public) configuration and action objects.  
	 */	
	public ThresholdOverviewPanelTab2(final ThresholdOverviewEnvironment environment) {
		this.thisPanel = this;
		this.environment = environment;
		init();
	}
	
	/**
	 * Initialization.
	 */	
	private void init() {
		this.setLayout(new BorderLayout());
	}
	
	/**
	 * Fills the JTreeTable with all configured location objects, time steps and data values.
	 * @param configuration  the threshold overview configuration
	 * @param valueAttributeMaps  the value attribute maps
	 * @param inputVariables  the input variables
	 * @param dateFormat  the date format
	 */
	public void fillTable(ThresholdOverviewConfiguration configuration, ValueAttributeMaps valueAttributeMaps, 
			ThresholdOverviewInputVariable[] inputVariables, SimpleDateFormat dateFormat) {
		
		this.aggregationTimestep = configuration.getAggregationTimestepTab2();
		
		// Compose a list with mixed location and location set objects (ThresholdOverviewLocation and ThresholdOverviewLocationSet objects).
		LinkedHashMap locationsMap = ThresholdOverviewUtil.getLocationsList(inputVariables);  
		
		// Create the timeseries array that contains the warning levels for each time step.
		TimeSeriesArray initialWarningArray;
		// Needs at least one input variable. The column time range comes only from the first array
		// of the first variable.
		TimeSeriesArrays arrays = inputVariables[0].getInputTimeSeriesArrays();
		if (arrays != null && arrays.size() > 0 ) {
			long startTime = arrays.get(0).getStartTime();
			long endTime = arrays.get(0).getEndTime();
			initialWarningArray =  initializeWarningArray(startTime, endTime);
		} else {
			// No start and end time known (= no input variables are found or have no data).
			initialWarningArray =  initializeWarningArray(0, 0);
		}
		// Determine the column names to be used in the table model.
		String[] columnNames = determineColumnsNames(initialWarningArray);

		// Collect the crossings for all locations, their time step values and their location sets.
	  Iterator iter = locationsMap.values().iterator();        
  	while (iter.hasNext()) {
  		Object obj = iter.next();
	    if (obj instanceof ThresholdOverviewLocationSet) {
	    	ThresholdOverviewLocationSet locSet = (ThresholdOverviewLocationSet) obj;
	    	// Every set and every location works on its own clone, so writing severities never
	    	// changes the shared all-NaN template.
	    	TimeSeriesArray locationSetWarnings = initialWarningArray.clone();
	    	boolean isAnyCrossing = false;
	    	boolean allMissing = true;
	    	// Reset per set so a map from the previous set cannot colour this one.
	    	this.attMapHighestCrossingLocSet = null;
		  	Iterator it = locSet.getLocations().values().iterator();        
		  	while (it.hasNext()) {
		  		ThresholdOverviewLocation location = (ThresholdOverviewLocation) it.next();
		    	TimeSeriesArray locationWarnings = initialWarningArray.clone();
		    	this.attMapHighestCrossingLoc = null;
		    	int status = collectCrossings(locationWarnings, inputVariables, location, configuration.getColorMissingValues(), configuration.getColorNoCrossing(), configuration.getThresholdWarningLevels());
		    	if (status == CROSSING) {
		    		allMissing = false;  		    		
		    		isAnyCrossing = true;
		    		boolean higherCrossingFound = determineHighestCrossingsLocationSet(locationWarnings, locationSetWarnings);
		    		if (higherCrossingFound) {
		    			// The set keeps only the attribute map of the last location that raised
		    			// any of its slots. Maps of earlier locations are not merged, so every set
		    			// cell is coloured through this one map.
		    			this.attMapHighestCrossingLocSet = attMapHighestCrossingLoc;
		    		}
		    	} else if (status == NO_CROSSING) {
		    		allMissing = false;
		    	}
		    }
		  	if (isAnyCrossing && this.attMapHighestCrossingLocSet != null) {
			    Color[] cellColors = determineCellColors(locationSetWarnings, attMapHighestCrossingLocSet, configuration.getColorNoCrossing());
			    locSet.setCellColors(cellColors);	    		
		  	} else if (allMissing) {  // For location sets there can be locations that have missing values only.
		    	Color[] cellColors = ThresholdOverviewUtil.determineCellColors(locationSetWarnings.size(), configuration.getColorMissingValues());
		    	locSet.setCellColors(cellColors);
		    } 
	    } else {
	    	ThresholdOverviewLocation location = (ThresholdOverviewLocation) obj;
	    	TimeSeriesArray locationWarnings = initialWarningArray.clone();
	    	collectCrossings(locationWarnings, inputVariables, location, configuration.getColorMissingValues(), configuration.getColorNoCrossing(), configuration.getThresholdWarningLevels());
	    }
		}
  			  	
		// Initialize the model and table components.
	  tabelModel = new TableModelTab2(locationsMap, columnNames);      
    treeTable = new JTreeTable(tabelModel);    
    treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setTableLayout(configuration.getColorNoCrossing());

    // fillTable can run repeatedly. The old scroll pane is removed so panes do not stack in the
    // center.
    if (scrollPane != null) {
    	remove(scrollPane);
    }
    scrollPane = new JScrollPane(treeTable);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane, BorderLayout.CENTER);
   
    reloadRow = -1;
    tabelModel.reload();

    // treeTable is new on every fill, so the listener has to be attached to the new tree each
    // time.
    treeTable.getTree().addTreeSelectionListener(treeSelectionListener);    
	}
	
	
	/**
	 * Collects the crossings of all input variables for the given location and sets its cell colors.
	 * @param locationWarnings  time series with warning ids of the location
	 * @param inputVariables  the input variables
	 * @param location  the location
	 * @param colorMissing  color used when all values are missing
	 * @param colorNoCrossing  color used when there is no crossing
	 * @param thresholdWarningLevels  warning levels used when a variable has no value attribute map
	 * @return CROSSING, NO_CROSSING or MISSING
	 */
	private int collectCrossings(TimeSeriesArray locationWarnings, ThresholdOverviewInputVariable[] inputVariables, ThresholdOverviewLocation location, Color colorMissing, Color colorNoCrossing, ThresholdWarningLevels thresholdWarningLevels) {
    boolean isAnyCrossing = false;
  	boolean allMissing = true;
  	int returnStatus = NO_CROSSING;

    // Collect the crossings for all variables for the given location
		String locId = location.getId();
  	this.attMapHighestCrossingLoc = null;
    
    for (int i = 0; i < inputVariables.length; i++) {
      if (!inputVariables[i].isMissing(locId)) {
      	allMissing = false;
      }
      HashMap<Long, Crossings> timeCrossingsMap = inputVariables[i].getTimeCrossingsMapForLocation(locId);
      if (timeCrossingsMap != null) {
      	isAnyCrossing = true;
      	boolean higherCrossingFound = determineHighestCrossings(timeCrossingsMap, locationWarnings);
      	if (higherCrossingFound) {
      		ValueAttributeMap valueAttributeMap = inputVariables[i].getValueAttributeMap();
      		if (valueAttributeMap == null){
      			valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
      		}
      		this.attMapHighestCrossingLoc = valueAttributeMap;
      	}
      }
    }
    if (isAnyCrossing && this.attMapHighestCrossingLoc != null) {
    	Color[] cellColors = determineCellColors(locationWarnings, attMapHighestCrossingLoc, colorNoCrossing);
    	location.setCellColors(cellColors);	    		
    	returnStatus = CROSSING;
    } 
  	// This runs after the crossing branch, so when no variable has data for the location the
  	// missing colour replaces any crossing colours and MISSING is returned.
  	if (allMissing) {  // warnings are all NaN
	    Color[] cellColors = ThresholdOverviewUtil.determineCellColors(locationWarnings.size(), colorMissing);
	    location.setCellColors(cellColors);
	    returnStatus = MISSING;
  	} 
  	return returnStatus;
	}
	
	
	
	/** 
	 * Returns a list of column names.
	 * @param array  time series array whose times are used for the column names
	 * @return the column names to be used in the model
	 */
	String[] determineColumnsNames(TimeSeriesArray array) {
  	DateFormat dateFormat = ThresholdOverviewUtil.getAggregationDateFormat(aggregationTimestep);
  	
	  // One column per time step plus column 0 for the location name. For example, 24 steps give
	  // 25 columns.
	  int numCol = array.size() + 1;
	  String[] colNames = new String[numCol];
    colNames[0] = "Site";

  	for (int i = 0; i < array.size(); i++) {
    	colNames[i + 1] = dateFormat.format(new Date(array.getTime(i)));
    }
    return colNames;
  }
	
	    
  
  private void setTableLayout(Color colorNoCrossing) {
    treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    treeTable.getTableHeader().setReorderingAllowed(false);
    // Time columns have a fixed width tied to the row height. For example, a 16 px row height
    // gives 31 px columns, so cells stay roughly square.
    int colWidth =  treeTable.getRowHeight() + 15;
    treeTable.getTableHeader().setReorderingAllowed(false);
    TableColumnModel columnModel = treeTable.getColumnModel();
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      TableColumn column = columnModel.getColumn(i);
      if (i == 0) {
        column.setMinWidth(150);
        column.setMaxWidth(400);
        column.setPreferredWidth(300);
      } else {
        column.setMinWidth(colWidth);
        column.setMaxWidth(colWidth);
        column.setPreferredWidth(colWidth);
        // Only time columns get the colouring renderer. Column 0 keeps the tree renderer.
        column.setCellRenderer(new TableCellRendererTab2(colorNoCrossing));
      }
    }
  }
  
	private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			TreePath path = e.getNewLeadSelectionPath();    
			if (path != null) {
		    Object node = path.getLastPathComponent();
		    // Set the selected object name.
		    environment.setSelectedObjectName(tabelModel.getNodeName(node));
		    // Reset all other selected tree paths.
				environment.setSelectedTreePath(thisPanel, path);
			}
		}
	};	
  

	/**
	 * Unselects all selected rows in the tables if a new table selection occurred.
	 * @param path  selected tree path (could be 'null').
	 */
  public void setSelectedTreePath(TreePath path) {
  	// A null path leaves the current selection unchanged.
  	if (path != null) {
    	treeTable.getTree().clearSelection();
  	}
  }
  
  
  /**
   * Clears the selected tree path.
   */
  public void resetGUI() {
  	treeTable.getTree().clearSelection();
  }

  
  /** 
   * Returns the ids of the locations that are currently selected in the table widget.
   * If a Location is selected the id of the Location is returned.
   * If a LocationSet is selected the ids of the locations that are listed in the LocationSet are returned.
   * @return array with location ids 
   */  
  public String[] getSelectedLocationIds() {
  	// Returns an empty array, never null, when there is no table or no selection.
  	String[] locationIds = new String[0];
  	if (treeTable != null) {
    	int row = treeTable.getSelectedRow();
    	if (row > -1) {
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
   * For each timestep the warning level id is stored in the given time series array.
   * The crossing that has the 'highest' warning level id is stored. 
   * @param timeCrossingsMap  time vs Crossings (can contain multiple crossings for the same timestep)
	 * @param locationWarnings  time series with warnings ids
   * @return true if the crossing will be stored as it is of a 'higher' type
   */
	private boolean determineHighestCrossings(HashMap<Long, Crossings> timeCrossingsMap, TimeSeriesArray locationWarnings) {
		boolean higherCrossingFound = false;
		Collection<Crossings> values = timeCrossingsMap.values();
		Crossings[] crossingsArray = values.toArray(new Crossings[values.size()]);
		for (int i = 0; i < crossingsArray.length; i++) {
			Crossings crossings = crossingsArray[i];
			Crossing crossing = crossings.getCrossingWithHighestValue();
			long crossingTime = crossing.getTime() + crossing.getTimeOffset();
			// An additional check is done because the crossing time may not match a time step of the warning array.
			long time = crossingTime;
			int indx = locationWarnings.indexOfTime(crossingTime);
			// The crossing time (time plus offset) may fall between aggregation steps, so the
			// previous step is tried first and then the next one. If neither exists in the array,
			// the crossing is dropped.
			if (indx < 0) {
				// Try previous time step.
				time = aggregationTimestep.previousTime(crossingTime);
				indx = locationWarnings.indexOfTime(time);
				if (indx < 0) {
					// Try next
					time = aggregationTimestep.nextTime(crossingTime);
					indx = locationWarnings.indexOfTime(time);
				}
			} 
			if (indx > -1) {
				// A NaN slot casts to 0 here, so any crossing with a positive severity replaces an
				// empty slot, and an equal or lower severity never overwrites one already stored.
				int warningIdExisting = (int) locationWarnings.getValue(indx);
				if (crossing.getWarningLevelSeverity() > warningIdExisting) {
					higherCrossingFound = true;
					// The value is stored at the matched step time, not at the raw crossing time,
					// so it lands in an existing column.
					locationWarnings.putValue(time, crossing.getWarningLevelSeverity());
				}
			}
		}
		return higherCrossingFound;
	}
  
  /** 
   * For each timestep the warning level id is stored in the given time series array.
   * The crossing that has the 'highest' warning level id is stored. 
   * @param locationWarnings  time series array with warning ids of the locations
	 * @param locationSetWarnings  time series array with warning ids of the location set
   * @return true if the new crossings are of a 'higher' type then the existing ones
   */
	private boolean determineHighestCrossingsLocationSet(TimeSeriesArray locationWarnings, TimeSeriesArray locationSetWarnings) {
		boolean higherCrossingFound = false;
		for (int i = 0; i < locationWarnings.size(); i++) {
			float locSetValue = locationSetWarnings.getValue(i); 
			// NaN compares false with every number, so the explicit NaN test is what lets the
			// first location fill an empty set slot. A NaN slot always takes the location's value,
			// even another NaN, and that counts as a higher crossing.
			if (locationWarnings.getValue(i) > locSetValue || Float.isNaN(locSetValue)) {
				higherCrossingFound = true;
				locationSetWarnings.putValue(locationSetWarnings.getTime(i), locationWarnings.getValue(i));
			}
		}
		return higherCrossingFound;
	}
	
	
	/**
	 * Determines the cell colors to be used in the row of the table.
	 * @param warnings  time series with warning ids
	 * @param attributeMap  value attribute map used to look up the colors
	 * @param colorNoCrossing  color used for time steps without a crossing
	 * @return array with colors
	 * 
	 */
	private Color[] determineCellColors(TimeSeriesArray warnings, ValueAttributeMap attributeMap, Color colorNoCrossing) {	
		Color[] colors = new Color[warnings.size()];
		for (int i = 0; i < warnings.size(); i++) {
			colors[i] = colorNoCrossing;
			float value = warnings.getValue(i);
			if (!Float.isNaN(value)) {
				// The stored severity is used as the key into the attribute map.
				int warningId = (int) value;
				// Get the color from the value attribute map
				ValueAttributeMap.Attributes attributes = attributeMap.getAttributes(warningId);
				// White is used when the map has no colour for this severity. NaN slots keep
				// colorNoCrossing.
				Color color = Color.white;
				if (attributes != null && attributes.getColour() != null){
					String strColor = attributes.getColour();
					// Convert the colour to a Java Colour object
					color = HtmlColor.get(strColor);				
				}
				colors[i] = color;
			}
		}
		return colors;
	}
  	
	/**
	 * From start time until end time the aggregationTimestep is used to create the TimeSeriesArray. 
	 * @return time series array for aggregated warning level ids used for each time step.
	 */
	private TimeSeriesArray initializeWarningArray(long startTime, long endTime) {
		  // Create the timeseries array that contains the warning levels for each time step.
		TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE, aggregationTimestep, 0);
		// Fill the array for all available timesteps with float.NaN.
	  for (long time = aggregationTimestep.nextTime(startTime); time <= endTime; time = aggregationTimestep.nextTime(time)) {
	  	array.putValue(time, Float.NaN);
	  }	  
		return array;
	}
		
}
