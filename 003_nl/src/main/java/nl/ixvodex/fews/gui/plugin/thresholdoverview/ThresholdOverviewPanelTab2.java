/*
 * Builds a Swing tree-table tab with one coloured cell per aggregation time step for each location
 * and location set, coloured by the most severe threshold warning level crossed in that step.
 * fillTable takes the period from the first variable that has input time series and builds a
 * template series of NaN steps, from which the column headers and tooltip times come. For each
 * location it then builds a series holding -999 where any variable has data, raises those steps to
 * the highest crossing severity, and turns the series into cell colours. A location set takes the
 * per-step maximum over its member locations. The fields attMapHighestCrossingLoc and
 * attMapHighestCrossingLocSet pass the attribute map of the winning variable from collectCrossings
 * back to fillTable, so they are only valid right after those calls.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.jtreetable.JTreeTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdOverviewPanelTab2 extends JPanel {	
	
	private static final Logger log = LogManager.getLogger();
	/**
	 * Result codes of collectCrossings, which fillTable uses to decide how a location set is
	 * coloured.
	 */
	private static final int NO_CROSSING = 0;
	private static final int CROSSING = 1;
	private static final int MISSING = -1;

	private TableModelTab2 tabelModel = null;
	private JTreeTable treeTable = null;
	private JScrollPane scrollPane = null;
	
	/**
	 * Reset to -1 on every fill, just before the model reloads.
	 */
	protected int reloadRow;
	
	private ThresholdOverviewEnvironment environment;
	private TimeStep aggregationTimestep;
	private long[] columnTimes = null;
	/**
	 * Default format only; fillTable replaces it with the format passed by the caller, and
	 * getTableHeaderToolTipText uses it.
	 */
	private FastDateFormat tooltipDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	private FastDateFormat dateTime = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Reset to null at the start of each collectCrossings call, and set there only when a variable
	 * raised at least one step.
	 */
	private ValueAttributeMap attMapHighestCrossingLoc = null;  // highest crossing per location
	/**
	 * Reset per location set in fillTable; it takes the location map each time a member location
	 * raises the set series.
	 */
	private ValueAttributeMap attMapHighestCrossingLocSet = null;  // highest crossing per locationSet

	private JPanel thisPanel;
	/**
	 * Defaults to the screen width; setTableLayout multiplies it by the configured percentages, so
	 * setDisplayWidth must be called before fillTable to take effect.
	 */
	private double displayWidth  = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	private String tabName;
	
	public ThresholdOverviewPanelTab2(String tabName, ThresholdOverviewEnvironment environment) {

		this.tabName = tabName;
		// Kept so the anonymous tree selection listener can pass this panel to the environment.
		this.thisPanel  = this;
		this.environment = environment;
		
		init();
	}

	
	
	/**
	 * Sets the display width used to convert the configured column width percentages to pixels.
	 * @param value display width in pixels
	 */
	public void setDisplayWidth(double value) {
		this.displayWidth  = value;
	}
	
	private void init() {
		setLayout(new BorderLayout());
	}	

	/**
	 * Rebuilds the whole table from the variables. variables must hold at least one element,
	 * because variables[0] is read without a check.
	 */
	public void fillTable(
			ThresholdOverviewConfiguration configuration, 
			ValueAttributeMaps maps, 
			ThresholdOverviewInputVariable[] variables, 
			FastDateFormat tooltipDateFormat, 
			long timeZeroOfAnalysisModule) {

		this.tooltipDateFormat = tooltipDateFormat;
		this.aggregationTimestep = configuration.getAggregationTimestepTab2(); 
		
		// determine locations and locationSets
		LinkedHashMap locationsMapTmp = ThresholdOverviewUtil.getLocationsList(
				variables, timeZeroOfAnalysisModule);

		// Determine the period from the first variable that has one
		TimeSeriesArray warningTimeSeries = null;
		// If the first variable has no input series, the later variables are tried in order;
		// inputVariable0 ends up as the last one checked and is named in the error log.
		ThresholdOverviewInputVariable inputVariable0 = variables[0];
		Period period = getPeriod(inputVariable0.getInputTimeSeriesArrays());
		if (period == Period.NEVER) {
			for (int iVariable = 1; iVariable < variables.length; iVariable++) {
				inputVariable0 = variables[iVariable];
				period = getPeriod(inputVariable0.getInputTimeSeriesArrays());
				if (period != Period.NEVER)
					break;
			}
		}
		long startTime;	
		long endTime;
		// Without any period the template is built for a zero-length range, and filling stops at
		// the first location with an error log. The return happens before the new table is built,
		// so any table from an earlier fill stays on screen.
		if (period == Period.NEVER) {
			startTime = Long.MIN_VALUE;
			endTime = Long.MIN_VALUE;
			warningTimeSeries = initializeWarningArray(0, 0);
		} else {
			startTime = period.getStartTime();
			endTime = period.getEndTime(); 
			warningTimeSeries = initializeWarningArray(startTime, endTime);
		}
		String[] columns = determineColumnsNamesAndTooltips(warningTimeSeries);
		
		for (Object locationOrSet : locationsMapTmp.values()) {
			if (locationOrSet instanceof ThresholdOverviewLocationSet) {
				ThresholdOverviewLocationSet locationSet = (ThresholdOverviewLocationSet)locationOrSet;
				// Each set gets its own NaN copy of the template so that the maxima of one set do
				// not carry over into the next.
				TimeSeriesArray warningTimeSeriesSet = warningTimeSeries.duplicate();
				
				boolean anyCrossings = false; // is there a crossing(value > 0.) in any variable
				// Stays true only if every member location returned MISSING; a set with data but
				// no crossings gets no cell colours here.
				boolean anySetMissing = true;
				attMapHighestCrossingLocSet = null;
				for (ThresholdOverviewLocation location :  locationSet.getLocations().values()) {
					if (startTime == Long.MIN_VALUE) {
						log.error("No data available in variable " + inputVariable0.getId() +  " to populate tab " + tabName);
						return;				
					}
					TimeSeriesArray locationWarningTimeSeries = initializeWarningArray(variables, location.getId(), startTime, endTime);
					int crossingResult = collectCrossings(
							locationWarningTimeSeries, variables, location, 
							configuration.getColorMissingValues(), configuration.getColorNoCrossing(), configuration.getThresholdWarningLevels());
					
					if (crossingResult == CROSSING) {
						anyCrossings = true;
						anySetMissing = false;
						// Later locations that raise any step replace the set map, so the set is
						// coloured with the map of the last location that raised it, not
						// necessarily the highest one.
						boolean moreSevere = determineHighestCrossingsLocationSet(locationWarningTimeSeries, warningTimeSeriesSet);
						if (moreSevere) {
							//copy
							attMapHighestCrossingLocSet = attMapHighestCrossingLoc;
						}
					} else {
						if (crossingResult == NO_CROSSING)
							anySetMissing = false;
					}
				}
				if (anyCrossings && attMapHighestCrossingLocSet != null) {	
					Color[] cellColors = ThresholdOverviewUtil.determineCellColors(
							warningTimeSeriesSet, attMapHighestCrossingLocSet, configuration.getColorNoCrossing(), configuration.getColorMissingValues(),ConfigFile.NONE);
					
					locationSet.setCellColors(cellColors);
				} else {
					if (anySetMissing) {
						locationSet.setCellColors(
								ThresholdOverviewUtil.determineCellColors(warningTimeSeriesSet.size(), configuration.getColorMissingValues()));
					}
				}
			} else {
				ThresholdOverviewLocation location = (ThresholdOverviewLocation)locationOrSet;
				if (startTime == Long.MIN_VALUE) {
					log.error("No data available to populate tab " + tabName);
					return;				
				}
				// The result is ignored for a single location; collectCrossings already stored its
				// colours on the location.
				collectCrossings(
						initializeWarningArray(variables, location.getId(), startTime, endTime), variables, location, 
						configuration.getColorMissingValues(), configuration.getColorNoCrossing(), configuration.getThresholdWarningLevels());
			}
		}

		// Initialize the tabelModel
		this.tabelModel = new TableModelTab2(locationsMapTmp, columns);
		// The header is overridden so that hovering over a time column shows the full date and
		// time of that step in a multi-line tooltip.
		treeTable = new JTreeTable(tabelModel) {			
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

		setTableLayout(
			configuration.getColorNoCrossing(), configuration.getSiteColumnWidthTab2(), configuration.getDataColumnWidthTab2());
							
		// Removes the previous scroll pane so that repeated fills replace the table instead of
		// stacking tables in the centre.
		if (scrollPane != null)
			remove(scrollPane);
		scrollPane = new JScrollPane(treeTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		add(scrollPane,BorderLayout.CENTER);
		
		reloadRow = -1;
		tabelModel.reload();
		
		// The listener is attached to the new tree of this fill; earlier trees are discarded along
		// with their scroll pane.
		treeTable.getTree().addTreeSelectionListener(treeSelectionListener);
	}	

	private Period getPeriod(TimeSeriesArrays timeSeriesArrays) {
		if (timeSeriesArrays == null || timeSeriesArrays.size() < 1)
			return Period.NEVER;
		return timeSeriesArrays.getPeriod();
	}

	/**
	 * Walks all variables for one location and merges their highest crossings into
	 * warningTimeSeries. Returns CROSSING if some variable raised a step, MISSING if no variable
	 * has data for the location and none raised a step, and NO_CROSSING otherwise; each branch
	 * also stores matching colours on the location.
	 */
	private int collectCrossings(
			TimeSeriesArray warningTimeSeries, 
			ThresholdOverviewInputVariable[] variables,
			ThresholdOverviewLocation location, 
			Color missingValuesColor,
			Color noCrossingColor,
			ThresholdWarningLevels thresholdWarningLevels) {
		
		boolean anyCrossings = false; // is there a crossing(value > 0.) in any variable
		boolean anyMissing = true;
		int result = NO_CROSSING;
		String locationId = location.getId();
		// Cleared so that a map left from the previous location cannot colour this one.
		attMapHighestCrossingLoc = null;
		for (int iVariable = 0; iVariable < variables.length; iVariable++) {
			// For a location, check whether there is data in any variable and if not 
			// set the cellcolores to MISSING
			if (!variables[iVariable].isMissing(locationId)) 
				anyMissing = false;
			HashMap<Long, Crossings> timeCrossingsMap = variables[iVariable].getTimeCrossingsMapForLocation(locationId);
			if (timeCrossingsMap != null) {
				
				anyCrossings = true;
				boolean moreSevere = determineHighestCrossings(timeCrossingsMap, warningTimeSeries);
				if (moreSevere) {
					// copy values
					ValueAttributeMap vsm = variables[iVariable].getValueAttributeMap();
					// A variable without its own attribute map falls back to the configured
					// threshold warning levels.
					if (vsm == null)
						vsm = thresholdWarningLevels.getAsValueAttributeMap();
					attMapHighestCrossingLoc = vsm;
				}
			} 
		}
		if (anyCrossings && attMapHighestCrossingLoc != null) {	
			Color[] cellColors = ThresholdOverviewUtil.determineCellColors(
					warningTimeSeries, attMapHighestCrossingLoc, noCrossingColor, missingValuesColor, ConfigFile.NONE);
			location.setCellColors(cellColors);
			result = CROSSING;
		} else {
			if (anyMissing) {
				location.setCellColors(ThresholdOverviewUtil.determineCellColors(warningTimeSeries.size(), missingValuesColor));
				result = MISSING;
			} else {
				location.setCellColors(
						ThresholdOverviewUtil.determineCellColors(warningTimeSeries, noCrossingColor, missingValuesColor));
			}
		}
		return result;
	}

	/**
	 * Column 0 is the site column, and column i+1 belongs to step i; for example, 3 steps give 4
	 * names. columnTimes keeps index 0 unused so that it lines up with model column indices for
	 * the tooltips.
	 */
	String[] determineColumnsNamesAndTooltips(TimeSeriesArray warningTimeSeries) {
		
		DateFormat dateFormat = ThresholdOverviewUtil.getAggregationDateFormat(aggregationTimestep);
		String[] columns = new String[warningTimeSeries.size() + 1];
		columns[0] = "Site";
		
		// for tooltips
		columnTimes = new long[warningTimeSeries.size() + 1]; // index 0 is for column 'Site'
		for (int i = 0; i < warningTimeSeries.size(); i++) {
			columns[i+1] = dateFormat.format(new Date(warningTimeSeries.getTime(i)));
			// for tooltips
			columnTimes[i+1] = warningTimeSeries.getTime(i);
		}
		
		return columns;
	}




	/**
	 * Time columns get a fixed width. For example, a display width of 1920 and 2 percent give
	 * (int)(1920 * 0.02) = 38 pixels. A percentage of 0 or less uses the row height plus 15
	 * instead.
	 */
	private void setTableLayout(Color colorNoCrossing, int columnZeroWidthProcent, int columnsWidthProcent) {

		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		treeTable.getTableHeader().setReorderingAllowed(false);
		
		treeTable.getTableHeader().setReorderingAllowed(false);
		
		int colWidthMin;
		if (columnsWidthProcent > 0) {
			colWidthMin =  (int)(displayWidth * (columnsWidthProcent / 100f));
		} else {
			colWidthMin = treeTable.getRowHeight() + 15;
		}
		
		TableColumnModel colModel =  treeTable.getColumnModel();
		for (int iCol = 0; iCol < colModel.getColumnCount(); iCol++) {
			TableColumn col = colModel.getColumn(iCol);
			// The site column can still be resized between 10 and 1000 pixels; it is 300 pixels
			// wide unless a positive percentage is configured.
			if (iCol == 0) {
				col.setMinWidth(10);
				col.setMaxWidth(1000);
				int columnZeroWidthPixels;
				if (columnZeroWidthProcent > 0) {
					columnZeroWidthPixels =  (int)(displayWidth * (columnZeroWidthProcent / 100f));
				
					col.setPreferredWidth(columnZeroWidthPixels); 
				} else {
					col.setPreferredWidth(300);
				}
			} else { 
				col.setMinWidth(colWidthMin);
				col.setMaxWidth(colWidthMin);
				col.setPreferredWidth(colWidthMin);					
				// Every time column gets its own renderer that uses the no-crossing colour.
				col.setCellRenderer(new TableCellRendererTab2(colorNoCrossing));
			}
		}
	}
	
	
	/**
	 * Passes the name and tree path of the newly selected node to the environment; a cleared
	 * selection gives a null path and is ignored.
	 */
	private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent evt) {
			TreePath path = evt.getNewLeadSelectionPath();
			
			
			if (path != null) {
				Object object = path.getLastPathComponent();
				
				environment.setSelectedObjectName(tabelModel.getNodeName(object));
				environment.setSelectedTreePath(thisPanel, path);
			}    
		}

	};
	
	/**
	 * Receives a path chosen elsewhere and clears this tab's own selection rather than selecting
	 * that path; it does nothing before the first fill.
	 */
	public void setSelectedTreePath(TreePath treePath) {
		if (treeTable == null)
			return;
		if (treeTable.getTree() == null)
			return;
		if (treePath != null)
			treeTable.getTree().clearSelection(); // treePath don't try to select this node
	}
   

	/**
	 * Needs fillTable to have run first, since treeTable is null until then.
	 */
	public void resetGUI() {
		treeTable.getTree().clearSelection();
	}			

	/**
	 * Returns an empty array when nothing is selected; otherwise the model supplies the ids of the
	 * selected location, or of all locations of a selected set.
	 */
	public String[] getSelectedLocationIds() {
		
		String[] locationIds = Clasz.strings.emptyArray();
		if (treeTable != null && treeTable.getSelectedRow() > -1) {
			TreePath treepath = treeTable.getTree().getSelectionPath();
			if (treepath != null) {
				Object clickedObject = treepath.getLastPathComponent();  // ThresholdOverviewLocation or ThresholdOverviewLocationSet
				if (clickedObject != null) {			
					locationIds = tabelModel.getNodesIds(clickedObject);					
				}
			}	
		}
		return locationIds;
	}
	

	/**
	 * For a location: calculates for each point in time the crossing level which is higest
	 * Returns true if one or more crossing levels are placed in warningTimeSeries
	 */
	private boolean determineHighestCrossings(HashMap<Long,Crossings> timeCrossingsMap, TimeSeriesArray warningTimeSeries) {
		
		boolean moreSevere = false;
		Collection<Crossings> collection = timeCrossingsMap.values();
		Crossings[] crossingsArray = collection.toArray(new Crossings[collection.size()]);
		for (int iCr = 0; iCr < crossingsArray.length; iCr++) {
			Crossings crossings = crossingsArray[iCr]; // collection of crossings
			// all crossings for one variable, location and point in time
			// Chose the highest crossing level 
			Crossing highestCrossing = crossings.getCrossingWithHighestValue();
			// A crossing is placed at the end of its interval, that is its time plus its offset.
			long endTimeCrossing = highestCrossing.getTime() + highestCrossing.getTimeOffset(); // end time
			
			// For example aggregation = day:  time = 18-1-2012 12:00, aggregation-interval = 17-1-2012 12 - 18-1-2012 12.
			long timeToUse = endTimeCrossing; // example: endTimeCrossing=18-1-2012 13:00; use index of timestep 18-1-2012 12:00
			// An exact step match is tried first, then the step before the end time, then the step
			// after it. A crossing that matches none of these lies outside the period and is
			// dropped.
			int timeIndex = warningTimeSeries.indexOfTime(endTimeCrossing);
			// Hourly or day: crossing at 19-1-2012 00:00 means that it becomes active at 18-1-2012 24:00  --> want to use value at 18-1-2012 24:00
			if (timeIndex < 0) {  // end time probably equals a middle point
				timeToUse = aggregationTimestep.previousTime(endTimeCrossing);
				timeIndex = warningTimeSeries.indexOfTime(timeToUse);
				if (timeIndex < 0) {
					timeToUse = aggregationTimestep.nextTime(endTimeCrossing);
					timeIndex = warningTimeSeries.indexOfTime(timeToUse);
				}
			}
			if (timeIndex < 0) {
				// not found in warningTimeSeries
			} else {

				float warningTimeSeriesValue = warningTimeSeries.getValue(timeIndex);
				// Any comparison with NaN is false, so steps without data (NaN) are never raised,
				// while -999 steps with data are. A higher severity replaces a lower one, for
				// example 2 replaces 1 but 1 does not replace 2.
				if (highestCrossing.getWarningLevelSeverity() > warningTimeSeriesValue) {
					moreSevere = true;
					warningTimeSeries.putValue(timeToUse, highestCrossing.getWarningLevelSeverity());
				}
			}
		}
		return moreSevere;
	}	

	/**
	 * At location set level, there can be multiple rows; the crossing value should be the highest of 
	 * the rows.
	 * Returns true if values of warningTimeSeriesSet have been replaced by more severe values;
	 */
	private boolean determineHighestCrossingsLocationSet(TimeSeriesArray warningTimeSeries, TimeSeriesArray warningTimeSeriesSet) {
		
		// Indexing by position works because both series were built from the same start, end and
		// time step. A set value is replaced when the location value is higher or the set value is
		// NaN: NaN becomes -999, and 2 becomes 3. Replacing NaN also returns true, even when the
		// new value is NaN too.
		boolean moreSevere = false;
		for (int i = 0; i < warningTimeSeries.size(); i++) {
			float value = warningTimeSeriesSet.getValue(i);
			if (warningTimeSeries.getValue(i) > value
					|| Float.isNaN(value)) {
				moreSevere = true;
				warningTimeSeriesSet.putValue(warningTimeSeriesSet.getTime(i), warningTimeSeries.getValue(i));
			}
		}
		return moreSevere;
	}	
	
	/**
	 * Template with one NaN per step, from nextTime(startTime) up to and including endTime; it
	 * carries no header and no data markers.
	 */
	private TimeSeriesArray initializeWarningArray(long startTime, long endTime) {
		
		// Create a timeSeriesWarningLevels for this location
		TimeSeriesArray warningTimeSeries = new TimeSeriesArray(
				TimeSeriesHeader.NONE, aggregationTimestep, 0);
		
		// Fill the warningLevels with NaN
		for (long time = aggregationTimestep.nextTime(startTime); time <= endTime; time = aggregationTimestep.nextTime(time)) {
			warningTimeSeries.putValue(time, (float) Float.NaN);				
		} 
		return warningTimeSeries;
	}
	
	private TimeSeriesArray initializeWarningArray(
			ThresholdOverviewInputVariable[] variables, 
			String locationId, 
			long startTime, 
			long endTime) {
		
		// Create a timeSeriesWarningLevels for this location
		TimeSeriesArray warningTimeSeries = new TimeSeriesArray(
				TimeSeriesHeader.NONE, aggregationTimestep, 0);
		
		// Fill the warningLevels with NaN, or -999 where any variable has data in the interval
		long startTimePeriod = startTime;
		// Each step time closes the interval from startTimePeriod to that time. startTimePeriod
		// then moves one second past the step so that neighbouring intervals do not share their
		// boundary. For hourly steps from 00:00, the intervals are 00:00–01:00, then
		// 01:00:01–02:00.
		for (long time = aggregationTimestep.nextTime(startTime); time <= endTime; time = aggregationTimestep.nextTime(time)) {
			Period timePeriod = new Period(startTimePeriod, time);
			
			float warningLevel = Float.NaN;
			
			for (int iVariable = 0; iVariable < variables.length; iVariable++) {
				TimeSeriesArray variableTimeSeries = variables[iVariable].getTimeSeriesArray(locationId);
				if (variableTimeSeries != null && !variableTimeSeries.isEmpty()) {
					// check for equidistant times
					if (!variableTimeSeries.getTimeStep().isEquidistantMillis()) {
						warningLevel = -999f;							
						break;
					}
					TimeSeriesArray subTimeSeries = variableTimeSeries.subArray(timePeriod);
					if (subTimeSeries != null && !subTimeSeries.isEmpty() && subTimeSeries.containsNonMissingValue()) {
						warningLevel = -999f;
						break;
					}
				}
			}
			// NaN here means that no variable has a non-missing value in the interval, so
			// determineHighestCrossings will never raise this step.
			warningTimeSeries.putValue(time, warningLevel);
			startTimePeriod = time + 1000l;
		}
		return warningTimeSeries;
	}

	private String getTableHeaderToolTipText(MouseEvent event) {
		
	    Point p = event.getPoint();
	    TableColumnModel columnModel = treeTable.getColumnModel();
	    // hit test determines which table cell is associated with the mouseEvent
		int columnAtClick = columnModel.getColumnIndexAtX(p.x);
		// getColumnIndexAtX returns -1 to the right of the last column, so both that case and the
		// site column get no tooltip.
		if (columnAtClick < 1)  // 1 because column 0 = 'Site'
			return null;
		
		// The view index is mapped to the model index because columnTimes follows model order.
		int modelIndex = columnModel.getColumn(columnAtClick).getModelIndex();		
		String text = tooltipDateFormat.format(columnTimes[modelIndex]);
		return text;
	}




	

}
