package nl.ixvodex.fews.gui.plugin.trend;

import javax.swing.table.AbstractTableModel;

/**
 * Model for a JTable
 */
public class TrendTableModel extends AbstractTableModel
{

   /**
    * Total column count, including the five trailing columns that getColumnCount hides from the
    * table.
    */
   private int numCols = 0;
   private int numRows = 0;

   private String[] columnNames = null;

   /**
    * Each row holds numCols values, so the hidden trailing columns stay readable through
    * getValueAtIndex.
    */
   private Object[][] array =  null;

   // sorting
   private int sortedColumn = -1;
   private boolean sortAscent = false;

   /**
    * Maps a displayed row to its row in array. Null means identity order. setRows and removeRows
    * clear it so an old order is never applied to new data.
    */
   int[] indexes;
   TrendTableSorter sorter;

   /**
    * Constructor
    * @param columnNames
    * @throws IllegalArgumentException if columnNames is null
    */
   public TrendTableModel(String[] columnNames) throws IllegalArgumentException
   {
      if (columnNames == null)
      {
         throw new IllegalArgumentException("Argument 'columnNames' is null.");
      }

      numCols = columnNames.length;
      this.columnNames = columnNames;
      array = new Object[ 0 ][ numCols];

   }

   /**
    * set the number of rows
    * @param numRows
    * @param array
    * @throws IllegalArgumentException if array is null
    */
   public void setRows(int numRows, Object[][] array)
   {
      if (array == null)
      {
         throw new IllegalArgumentException("Argument 'array' is null.");
      }

      indexes =  null;

      // numRows is not checked against array.length. getValueAt reads rows 0..numRows-1, so
      // numRows must not exceed array.length.
      this.numRows = numRows;
      this.array = array;
   }


   /**
    * Removes all rows from the model
    */
   public void removeRows()
   {
      indexes =  null;

      numRows =  0;
      array = new Object[ 0 ][ numCols];
   }
   
   
   
     /**
      * Returns the number of visible columns in the model;
      * the last five columns are not shown.
      *
      * @return  the number of visible columns in the model
      */
    public int getColumnCount(){
     // Needs at least five column names to stay non-negative; for example, 13 names give 8 visible
     // columns.
     return numCols - 5;
    }
   
   
   
    /**
     * Returns the number of rows in the model.
     *
     * @return  the number of rows in the model
     */
    public int getRowCount(){
      return numRows;
    }
  
    
    
    
    /**
     * Returns the value for the cell at <code>col</code> and
     * <code>row</code>, taking the sort order into account.
     *
     * @param   row to be queried
     * @param   col to be queried
     * @return  the value Object at the specified cell
     */
    public Object getValueAt(int row, int col) 
    {
     	// Translates the view row through indexes, so callers see the sorted order.
     	int rowIndex = row;
    	if ( indexes !=  null)
    	{
    		rowIndex = indexes[ row ];	
    	}
       Object obj = array[rowIndex][col];
      return obj;
    }
    
    

    /**
     * Returns the name of the column.
     *
     * @param col  the column being queried
     * @return the name of <code>col</code>
     */
    @Override
    public String getColumnName(int col)
    {
      return columnNames[ col];
    }    
   
    
    
    /**
     * Returns the class of the value in the first row of the column,
     * or Object when there is none.
     *
     * @param col the index of the column
     * @return the class of the object values in the column.
     */
    @Override
    public Class getColumnClass(int col) 
    {
        // The class comes from the first displayed row only; a null there gives Object.
        if ( numRows > 0 )
        {
        	Object obj = getValueAt( 0, col);
        	if ( obj != null )
        	{
        		return  obj.getClass();
        	}
         	
        }
        return Object.class;
    }
    
    
    /**
     * Reapplies the last column and order given to sortByColumn. Does nothing until that has been
     * called once.
     */
    public void sort()
    {
      if (sortedColumn > -1) {
        sortByColumn(sortedColumn, sortAscent); 
      }
    }


    /**
     * sort
     * @param column according to the values in this column
     * @param isAscent order
     */
    public void sortByColumn(int column, boolean isAscent) 
    {
        // Stored so sort() can reapply the same order after setRows replaces the data.
        sortedColumn = column;
        sortAscent = isAscent;
        
        if (sorter ==  null)
        {
        	  sorter = new TrendTableSorter( this );    
        }
                
        sorter.sort(column, isAscent);
        // Fired after sorting so the table repaints in the new row order.
        fireTableDataChanged();
    }
    
    /**
     * Returns the current mapping while its length still equals the row count; otherwise it builds
     * the identity order 0..n-1. The field itself is returned, so writes into it change the order
     * getValueAt uses.
     */
    public int[] getIndexes()
    {
       int n = getRowCount();
       
       // allready defined and still valid
       if ( indexes !=  null && indexes.length ==  n )
       {
          return indexes;
       }
    	
    	indexes = new int[ n ];
        
     	for ( int i = 0; i <  n; i++)
    	{
    		indexes[ i ] = i;
    	}
     	return indexes;
    }
    
    public int  getRowIndex( int  row )
    {
    	int rowIndex = row;
    	if ( indexes !=  null )
    	{
    		rowIndex = indexes[ row ];	
    	}
    	return rowIndex;
    }

    
    /**
     * Reads the raw row, bypassing indexes. Any column below numCols, hidden ones included, is
     * reachable; higher columns give null.
     */
    public Object getValueAtIndex(int rowIndex, int col) 
    {
       Object obj = null;
       if ( col < numCols  )
       {
         obj = array[rowIndex][col];
       }
       
      return obj;
    }
    
 
}
