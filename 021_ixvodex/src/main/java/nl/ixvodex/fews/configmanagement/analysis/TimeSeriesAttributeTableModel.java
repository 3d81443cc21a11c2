package nl.ixvodex.fews.configmanagement.analysis;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.swing.SortButtonRenderer;

/** Prepare TableModel for Time Series gui panel
 */
public class TimeSeriesAttributeTableModel extends AbstractTableModel
{
  private SortButtonRenderer mRenderer;
  private int[ ] mColumnWidth;
  int[] mIndexes; 
  AnalysisTableSorter mSorter;
  private Vector mItems;
  private final int mColCount = 7;
  private String[] mHeaders;
  
  public TimeSeriesAttributeTableModel()
  {
  	mRenderer = new SortButtonRenderer();
  	mColumnWidth = new int[]{100,100,100,100,100,100,100}; //need to add to this if we add more columns in the table
    mItems = new Vector();
	  setupTableHeaders();
  }
  
  public void setupTableHeaders()
  {
    mHeaders = new String[7];
    mHeaders[0] = "Location"; 
    mHeaders[1] = "LocationId";
    mHeaders[2] = "Parameter"; 
    mHeaders[3] = "TimeStep"; 
    mHeaders[4] = "ModuleInstance";
    mHeaders[5] = "ValueType";
    mHeaders[6] = "TimeSeriesType";
  }
  
  public String getColumnName(int i)
  {
    return mHeaders[i];
  }
  
  public int getColumnCount() 
	{
	  return mColCount;
	} 

	public int getRowCount() 
	{
		return mItems.size();
	}

	public Object getValueAt(int row, int col) 
	{		
    int rowIndex = row;
    if(mIndexes != null)
    {
      rowIndex = mIndexes[row];
    }
		return ((Object[]) mItems.elementAt(rowIndex))[col];
	}
	
	/**Creating the data to populate in every row of Table
	 * @param node specified time series node
	 * @param configTable the table to populate
	 */
	public void populateAndDisplayTable(AnalysisNode node, JTable configTable)
	{
	  mItems = new Vector();
	  mIndexes = null;
    if (node == null || node.getDataObject()==null) //need the TimeSeriesSet as a data object
    {
    	mItems = new Vector(); // simply clears the table
      refreshTable();
    }
    else
    {
      TimeSeriesSet timeSeriesSet = (TimeSeriesSet)node.getDataObject(); //get the correct reference type
      Locations locations = timeSeriesSet.getLocations();
      for(int jj=0; jj <locations.size();jj++)
      {
      	String locationName = locations.get(jj).getName();
      	String locationId = locations.get(jj).getId();
      	String[] itemsRow =  new String[mColCount];
      	itemsRow[0] = locationName;
      	itemsRow[1] = locationId;
      	itemsRow[2] = timeSeriesSet.getParameter().getName();
      	itemsRow[3] = timeSeriesSet.getTimeStep().getId();
      	itemsRow[4] = timeSeriesSet.getModuleInstanceDescriptor().getId();
      	itemsRow[5] = timeSeriesSet.getValueType().toString();
      	itemsRow[6] = timeSeriesSet.getTimeSeriesType().toString(); //must add it to header, col count and switch statement 
      	mItems.addElement(itemsRow); //unsorted rows of data as will be - primary key the column number
      }
      refreshTable(); //clear and redisplay the updated table
      updateTableSelection(node, configTable); //to update the selected row on the panel
      setTableLayout(configTable);
    }
    return;
	}//end populateAndDisplayTable
	
	/**Request to sort items
	 * @param column number
	 * @param isAscent true is ascending
	 */
  public void sortByColumn(int column, boolean isAscent) 
  {
    if (mSorter == null) 
    {
    	mSorter = new AnalysisTableSorter(this);
    }
    mSorter.sort(column,isAscent);
    fireTableDataChanged();
  }
  
  /** to create the index for population of row indexes
   * @return array of rows
   */
  public int[] getIndexes() 
  {
    int n = getRowCount();
    if (mIndexes != null && mIndexes.length == n) 
    {
      return mIndexes;
    }
    mIndexes = new int[n];
    for (int i = 0; i < n; i++) 
    {
      mIndexes[i] = i;
    }
    return mIndexes;
  }
  
  /**Creates the index pointer
   * @param row starting one
   * @return selected row
   */
  public int getRowIndex(int row) 
  {
  	int rowIndex = row;
  	if(mIndexes != null)
    {      
      rowIndex = mIndexes[row];
    }
    return rowIndex;
  }
  
  /**Class type depends on value type: wrap up for String or other converts
   * @param col
   * @return class
   */
  public Class getColumnClass(int col){    	//leave this as String
    switch (col) {
      case 0:
        return String.class;
      case 1:
        return String.class;
      case 2:
        return String.class;
      case 3:
        return String.class;
      case 4: 
        return String.class;
      case 5: 
        return String.class;
      case 6: 
        return String.class;
      default: return Object.class;
    }
  }

  
  /**Refreshes the table and updates the table selection
   * @param node
   * @param timeSeriesTable
   */
  public void refreshAndUpdateSelection(AnalysisNode node, JTable timeSeriesTable)
	{
	  refreshTable();
	  updateTableSelection(node, timeSeriesTable);
	}//end refreshAndUpdateSelection
  
	/** To repaint and redraw the table
	 */
	public void refreshTable()
	{
	  fireTableChanged(null);
	}//end refreshTable   
	
	
	/**
	 * Updates the table selected row from the tree panel
	 * @param node current tree node
	 * @param table
	 */
	public void updateTableSelection(AnalysisNode node, JTable table) 
	{
    int selectedRow = node.getSelectedRow();
    table.changeSelection(selectedRow, 1, false, false);
	}//end updateTableSelection
  
  /**Renders paint table headers
   * @param table
   */
  private void setTableLayout(JTable table)
  {
  	TableColumnModel model = table.getColumnModel();
  	for(int i = 0; i< getColumnCount(); i++)
  	{
  	  model.getColumn(i).setHeaderRenderer(mRenderer);
  	  model.getColumn(i).setPreferredWidth(mColumnWidth[i]);
  	}
  	JTableHeader header = table.getTableHeader();
    MouseListener[] listeners = header.getMouseListeners();
    for (int i = 0; i < listeners.length; i++)
    {
      if (listeners[i] instanceof HeaderListener && ((HeaderListener) listeners[i]).renderer == mRenderer)
      {
        return;
      }
    }
    header.addMouseListener(new HeaderListener(header,mRenderer));  
  }
  
  /** For header panel listener 
   */
  class HeaderListener extends MouseAdapter 
  {
    JTableHeader header;
    SortButtonRenderer renderer;

    HeaderListener(JTableHeader header, SortButtonRenderer renderer) 
    {
      this.header = header;
      this.renderer = renderer;
    }

    public void mouseClicked(MouseEvent e) 
    {
      int col = header.columnAtPoint(e.getPoint());
      int sortCol = header.getTable().convertColumnIndexToModel(col);
      renderer.setPressedColumn(col);
      renderer.setSelectedColumn(col);
      header.repaint();

      if (header.getTable().isEditing()) 
      {
        header.getTable().getCellEditor().stopCellEditing();
      }

      boolean isAscent;
      if (1 == renderer.getState(col)) //renderer state 1 sorts ascending
      {
        isAscent = true;
      } 
      else 
      {
        isAscent = false;
      }
      ((TimeSeriesAttributeTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
      renderer.setPressedColumn(-1);                 //clear
      header.repaint();
    }
  } 
	
}//class TimeSeriesAttributeTableModel
