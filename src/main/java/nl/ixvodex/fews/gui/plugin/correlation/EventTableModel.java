/*
 * Read-only Swing table model over a non-empty array of EventItem objects with four columns: time,
 * forecast value, support values and travel time. getValueAt returns display values, such as the
 * date and the support values joined by commas with two decimals. getRawValueAt returns
 * unformatted values for comparison. Sorting goes to an EventTableSorter that is created on first
 * use. Row lookups pass through the indexes array once it exists. getIndexes returns that array by
 * reference, so any reordering written into it changes what getValueAt and getRowIndex report.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.plugin.correlation.EventItem;

public class EventTableModel
extends AbstractTableModel
{
	/**
	 * Maps a view row to a position in items; while it is null, each row maps to itself.
	 */
	private int[] indexes;
	private EventTableSorter sorter;

	private String[] columnNames = null;
	private Object[] items = null;

	private NumberFormat format = NumberFormat.getInstance();

	public EventTableModel( String[] columnNames, Object[] items )
	throws IllegalArgumentException
	{
		if( columnNames == null )
		{
			throw new NullPointerException( "Argument 'columnNames' is null." );

		}
		if( items == null )
		{
			throw new NullPointerException( "Argument 'items' is null." );
		}
		// Empty arrays are refused because getColumnName and getColumnClass read items[0].
		if( items.length == 0 )
		{
			throw new IllegalArgumentException( "Argument items is empty" );
		}
		this.columnNames = columnNames;
		this.items = items;
		// The two-decimal format applies only to the support column when it has more than one
		// value.
		format.setMinimumFractionDigits( 2 );
		format.setMaximumFractionDigits( 2 );
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return items.length;
	}

	public String getColumnName( int col )
	{
		String name = columnNames[ col ];
		// The headers of columns 1 and 2 take their location text from items[0] only.
		if( col == 1 )
		{
			name += " " + ((EventItem)items[ 0 ]).getMyForecastLocation();
		}
		else if( col == 2 )
		{
			name += " " + ((EventItem)items[ 0 ]).getMySupportLocationsText();
		}
		return name;
	}

	public Object getValueAt( int row, int col )
	{
		int rowIndex = row;
		if( indexes != null )
		{
			rowIndex = indexes[ row ];
		}
		return getItemValue( rowIndex, col );
	}

	public void sortByColumn( int column, boolean isAscent )
	{
		if( sorter == null )
		{
			sorter = new EventTableSorter( this );
		}
		sorter.sort( column, isAscent );
		// A full data change makes views re-read every cell through the index mapping.
		fireTableDataChanged();
	}

	public int[] getIndexes( )
	{
		int n = getRowCount();
		// The array is rebuilt as the identity permutation when it is absent or sized for another
		// row count; otherwise the existing array, with any reordering, is returned.
		if( indexes == null || indexes.length != n )
		{
			indexes = new int[ n ];
			for( int i = 0; i < n; i++ )
			{
				indexes[ i ] = i;
			}
		}
		return indexes;
	}

	public int getRowIndex( int row )
	{
		int rowIndex = row;
		if( indexes != null )
		{
			rowIndex = indexes[ row ];
		}
		return rowIndex;
	}

	public Class getColumnClass( int col )
	{
		// The column class comes from the first row's display value, so column 2 always reports
		// String.
		return getItemValue( 0, col ).getClass();
	}

	/**
	 * The unformatted value the sorter compares: time in millis, forecast value, support values
	 * and travel time.
	 */
	public Object getRawValueAt( int row, int col )
	{
		return getRawItemValue( getRowIndex( row ), col );
	}

	public Class getRawColumnClass( int col )
	{
		return getRawItemValue( 0, col ).getClass();
	}

	private Object getRawItemValue( int rowIndex, int col )
	{
		EventItem eventItem = (EventItem)items[ rowIndex ];
		if( eventItem == null )
		{
			// Null entries are read as EventItem.NONE instead of failing.
			eventItem = EventItem.NONE;
		}
		switch( col )
		{
		case 0:
			return eventItem.getMyTime();
		case 1:
			return eventItem.getMyForecastValue();
		case 2:
			return eventItem.getMySupportValues();
		case 3:
			return eventItem.getMyTravelTime();
		default:
			return new String();
		}
	}

	private Object getItemValue( int rowIndex, int col )
	{
		EventItem eventItem = (EventItem)items[ rowIndex ];
		if( eventItem == null )
		{
			eventItem = EventItem.NONE;
		}
		switch( col )
		{
		case 0:
			return eventItem.getMyDate();
		case 1:
			return eventItem.getMyForecastValue();
		case 2:
		{	Float[] mySupportValues = eventItem.getMySupportValues();
			// A single value uses Float.toString without the shared format. For example, 3.0f
			// shows as 3.0, while the pair 3.0f and 4.5f shows as 3.00, 4.50 in an English default
			// locale.
			if( mySupportValues.length == 1 )
			{
				return mySupportValues[ 0 ].toString();
			}
			else
			{
				StringBuffer buffer = new StringBuffer();
				for( int i = 0; i < mySupportValues.length; i++ )
				{
					Float mySupportValue = mySupportValues[ i ];
					buffer.append( format.format( mySupportValue ) );
					if( i < mySupportValues.length - 1 )
					{
						buffer.append( ", " );
					}
				}
				return buffer.toString();
			}
		}
		case 3:
			return eventItem.getMyTravelTimeText();
		// Columns beyond 3 yield an empty string.
		default:
			return new String();
		}
	}

	public boolean isCellEditable( int row, int col )
	{
		return false;
	}
}
