package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ThresholdOverviewPanelTab3 extends JPanel {

	// Table components.
  private JTable table = new JTable();

  private SortButtonRenderer sortButtonRenderer = new SortButtonRenderer();	
  private int sortedByColumn = -1;
  private boolean sortAscent = false;
  private HeaderListener headerListener;

  private boolean[] columnVisibility;
  
  
	/**
	 * Constructor.
	 * @param columnVisibility  visibility of each table column
	 * @param sortedByColumn  column to sort by (-1 for none)
	 */	
	public ThresholdOverviewPanelTab3(boolean[] columnVisibility, int sortedByColumn) {
		// The visibility array is handed to every table model, so null is rejected here.
		if (columnVisibility == null) {
			throw new IllegalArgumentException("Argument 'columnVisibility' is null.");
		}
		this.columnVisibility = columnVisibility;
		this.sortedByColumn = sortedByColumn;
		init();
	}
	
	/**
	 * Initialization.
	 */
	private void init() {
		this.setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.getViewport().setBackground(Color.WHITE);
    scrollPane.setBorder(BorderFactory.createEtchedBorder());
    scrollPane.getViewport().add(table);
    add(scrollPane, BorderLayout.CENTER);
	}
	
	
	/**
	 * Clears the table by setting an empty table model.
	 */
	public void clearTable() {
		DefaultTableModel defaultTableModel = new DefaultTableModel();
		table.setModel(defaultTableModel);
	}
	
	
	/**
	 * Fills the table with all configured threshold crossings.
	 * @param locationIds  the array of id's for all selected locations
	 * @param configuration  the threshold overview configuration
	 * @param inputVariables  the input variables
	 * @param dateFormat  the date format
	 * @param thresholdGroups  the threshold groups
	 */
	public void fillTable(String[] locationIds, ThresholdOverviewConfiguration configuration, ThresholdOverviewInputVariable[] inputVariables, 
			SimpleDateFormat dateFormat, ThresholdGroups thresholdGroups) {

		// Convert all available crossings for each selected location, time step and variable in a single crossing record for the table.
		TableRowTab3[] tableRows = collectThresholdCrossings(locationIds, inputVariables, dateFormat, configuration.getThresholdWarningLevels());
		// Create the table model.
		String[] columnNames = determineColumnNames(configuration.getNameForecastTimeColumn());

		TableModelTab3 tableModel = new TableModelTab3(columnNames, this.columnVisibility, tableRows, thresholdGroups);
		// The sort column and direction survive between fills, so a refill keeps the order the
		// user last clicked. A value of -1 means rows stay in collection order.
		if (this.sortedByColumn != -1) {
	    tableModel.sortByColumn(this.sortedByColumn, this.sortAscent);
		}
		table.setModel(tableModel);
    setTableLayout(dateFormat);
	}

	
	
	private String[] determineColumnNames(String timeColumnName){
		String [] colNames = {"Location Id", "Location name", timeColumnName, "Parameter", "Value", "Threshold value", "Threshold", "Action"};
		return colNames;
	}
	
	
	
	public TableRowTab3[] collectThresholdCrossings(String[] locationIds, ThresholdOverviewInputVariable[] inputVariables, 
			                                              SimpleDateFormat dateFormat, ThresholdWarningLevels thresholdWarningLevels) {
		long time;
		ArrayList rowsList = new ArrayList();
		
		// Collect the crossing records for the selected locations and time steps.
		// These crossings can involve multiple variables. Lookup at location level.
		for (int l = 0; l < locationIds.length; l++) {
			String locationId = locationIds[l];
	    for (int i = 0; i < inputVariables.length; i++) {
	    	TimeSeriesArray array = inputVariables[i].getTimeSeriesArray(locationId);
	    	HashMap<Long, Crossings> timeCrossingsMap = inputVariables[i].getTimeCrossingsMapForLocation(locationId);
	    	
	    	// A variable needs both data and crossings for this location. Otherwise it adds no
	    	// rows.
	    	if (array != null && timeCrossingsMap != null) {
	     		TimeSeriesArray floatArray = array;
	     		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) floatArray.getHeader();
	    		
	     		// Add a row for each time step with a crossing.
	    	  for (int j = 0; j < array.size(); j++) {
	    	    time = floatArray.getTime(j);
	    	  	// Crossings are matched only at the exact sample time of the array. Samples
	    	  	// without an entry produce no row.
	    	  	Crossings crossings = timeCrossingsMap.get(new Long(time));
	    	  	// Add a row if a threshold crossing exists for the timestep.
	      	  if (crossings != null) {
	      			Crossing crossing = crossings.getCrossingWithHighestValue();
	      			ValueAttributeMap attributeMap = inputVariables[i].getValueAttributeMap();
	    				if (attributeMap == null){
	    					attributeMap = thresholdWarningLevels.getAsValueAttributeMap();
	    				}
	      			ValueAttributeMap.Attributes attributes = attributeMap.getAttributes(crossing.getWarningLevelSeverity());
	      			
	      			// Get the color from the value attribute map
	      			Color color = Color.white;
	      			if (attributes != null && attributes.getColour() != null){
	      				String strColor = attributes.getColour();
	      				// Convert the colour to a Java Colour object
	      				color = HtmlColor.get(strColor);				
	      			}

					float datumOffset;
	      			// If the datum is not local, use the geo point height of the time series.
	      			if (!inputVariables[i].isDatumLocal()){
						datumOffset = ThresholdOverviewUtil.getGeoPointHeight(floatArray);}
	      			else {
						datumOffset = 0;
					}

					// Create the TableRow depending if a transformation is defined or not
	      			TableRowTab3 row;
					// Multiplier, divider and incrementer are passed only when a transformation is
					// defined. Otherwise the row gets just the precision.
					if (inputVariables[i].isTransformationDefined()) {
						row = new TableRowTab3(time, floatArray.getValue(j), datumOffset, crossing, locationId, header.getLocationName(), header.getParameter().getName(),
								color, inputVariables[i].getPrecision(), inputVariables[i].getMultiplier(), inputVariables[i].getDivider(), inputVariables[i].getIncrementer());
					} else {
						row = new TableRowTab3(time, floatArray.getValue(j), datumOffset, crossing, locationId, header.getLocationName(), header.getParameter().getName(),
								color, inputVariables[i].getPrecision());
					}
	      			rowsList.add(row);
	      	  }
	    	  }
	    	}
	    }
		}
		// Returns an empty array when nothing crossed. Rows are ordered by location, then
		// variable, then time.
		return (TableRowTab3[]) rowsList.toArray(new TableRowTab3[rowsList.size()]);
	}
  
  
	private void setTableLayout(SimpleDateFormat dateFormat) {
    table.getTableHeader().setReorderingAllowed(false);
    TableColumnModel columnModel = table.getColumnModel();
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
    	DecimalFormat numberFormat = new DecimalFormat("0.000##");
  		columnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
  		columnModel.getColumn(i).setCellRenderer(new FloatTableCellRendererTab3(dateFormat, numberFormat));
    }
  	// Add mouse listener for column header event handling.
    JTableHeader header = table.getTableHeader();
    if (headerListener == null) {
      headerListener = new HeaderListener(this, header, sortButtonRenderer);
      header.addMouseListener(headerListener);
    }
  }
	
	/**
	 * Sets the column to sort by.
	 * @param col column to sort by
	 */
	public void setSortedByColumn(int col) {
		// Indexes outside 0 to 6 are ignored, so the stored sort column never becomes 7 (Action).
		if (col >= 0 && col < 7) {
			this.sortedByColumn = col;
		}
	}

	/**
	 * Sets to sort ascent ordered table.
	 * @param sortAscent true to sort ascending
	 */
	public void setSortAscent(boolean sortAscent) {
		this.sortAscent = sortAscent;
	}
	
	class HeaderListener extends MouseAdapter {
		ThresholdOverviewPanelTab3 tableContainer; 
	  JTableHeader header;
	  SortButtonRenderer renderer;
	
	  HeaderListener(ThresholdOverviewPanelTab3 tableContainer, JTableHeader header, SortButtonRenderer renderer) {
	  	this.tableContainer = tableContainer;
	    this.header = header;
	    this.renderer = renderer;
	  }
	
	  @Override
		public void mouseClicked(MouseEvent e) {
	    int col = header.columnAtPoint(e.getPoint());
	    // The clicked view column is converted to a model index, because the model sorts by model
	    // column.
	    int sortCol = header.getTable().convertColumnIndexToModel(col);
	    renderer.setPressedColumn(col);
	    renderer.setSelectedColumn(col);
	    header.repaint();
	
	    // A running edit is stopped before sorting so it is not left on a row that moves.
	    if (header.getTable().isEditing())
	      header.getTable().getCellEditor().stopCellEditing();
	
	    boolean isAscent;
	    // Renderer state 1 means ascending. Every other state sorts descending.
	    if (1 == renderer.getState(col)) {
	      isAscent = true;
	    } else {
	      isAscent = false;
	    }
	    tableContainer.setSortedByColumn(sortCol);
	    tableContainer.setSortAscent(isAscent);
	    ((TableModelTab3) header.getTable().getModel()).sortByColumn(sortCol, isAscent);

	    // The pressed look is cleared after sorting, and the selected column keeps the sort arrow.
	    renderer.setPressedColumn(-1); // clear
	    header.repaint();
	  }
	}

}
