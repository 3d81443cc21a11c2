/*
 * Adapts a list of LocationComplexType objects to a Swing table model, with one row per location
 * and nine columns whose positions are set by the index constants. Reads and edits go straight to
 * the location objects in the list given to the constructor. Changes made in the table therefore
 * show up for whoever holds that list, and getLocations returns that same list.
 */
package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.LocationComplexType;

/**
 * Provides the table binding for the table with locations
 */
public class AddLocationsTableBinding extends AbstractTableModel implements TableBinding
{
	/**
	 * Column indices. Each must equal the position of its header in columnNames, because
	 * getColumnName looks headers up by the same index.
	 */
	private static final int Z = 8;
	private static final int Y = 7;
	private static final int X = 6;
	private static final int PARENT_ID = 5;
	private static final int TOOLTIP = 4;
	private static final int SHORT_NAME = 3;
	private static final int DESCRIPTION = 2;
	private static final int NAME = 1;
	private static final int ID = 0;

	private List<LocationComplexType> locations = new ArrayList<LocationComplexType>();

	public AddLocationsTableBinding( List<LocationComplexType> locations )
	{
		// Keeps the caller's list itself and drops the empty list the field starts with. Rows
		// added to or removed from that list change getRowCount, but within this class listeners
		// are told only about cell edits made through setValueAt.
		this.locations = locations;
	}


	public TableModel getTableModel()
	{
		return ( TableModel ) this;
	}

	private String[] columnNames = new String[]{ "id", "name", "description", "shortname", "tooltip", "Parent Location id", "x", 
	                                              "y", "z" };


	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}


	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return true;
	}


	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
	{
		LocationComplexType location = locations.get( rowIndex );
		switch( columnIndex )
		{
		case ID:
			// Text columns cast the incoming value to String, so these columns must receive
			// strings; a null value is passed on to the setter unchanged.
			location.setId( ( (String)aValue ) );
			break;
		case NAME:
			location.setName( ( (String)aValue ) );
			break;
		case DESCRIPTION:
			location.setDescription( ( (String)aValue ) );
			break;
		case SHORT_NAME:
			location.setShortName( ( (String)aValue ) );
			break;
		case TOOLTIP:
			location.setToolTip( ( (String)aValue ) );
			break;
		case PARENT_ID:
			location.setParentLocationId( ( (String)aValue ) );
			break;
		case X:
			// An empty x or y cell stores 0, while an empty z cell calls deleteZ instead of
			// storing a number.
			if( aValue == null )
				location.setX( 0 );
			else
				location.setX( ( (Double)aValue ).doubleValue() );
			break;
		case Y:
			if( aValue == null )
				location.setY( 0 );
			else
				location.setY( ( (Double)aValue ).doubleValue() );
			break;
		case Z:
			if( aValue == null )
				location.deleteZ();
			else
				location.setZ( ( (Double)aValue ).doubleValue() );
			break;
		default:
			throw new IllegalArgumentException( "ColumnIndex (" + columnIndex + ") exceeds number of columns ("
			                                    + columnNames.length + ")" );
		}
		// Listeners are notified only after the location has changed; an unknown column throws
		// before this point, so no event fires for it.
		fireTableCellUpdated( rowIndex, columnIndex );
	}


	@Override
	public String getColumnName( int column )
	{
		return columnNames[column];
	}


	@Override
	public int getRowCount()
	{
		return locations.size();
	}


	@Override
	public Class<?> getColumnClass( int columnIndex )
	{
		switch( columnIndex )
		{
		// X, Y and Z report Double so the table edits them as numbers and hands Double values to
		// setValueAt, where they are cast.
		case X:
		case Y:
		case Z:
			return Double.class;

		default:
			return String.class;
		}
	}


	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		LocationComplexType location = locations.get( rowIndex );
		switch( columnIndex )
		{
		case ID:
			return location.getId();
		case NAME:
			return location.getName();
		case DESCRIPTION:
			return location.getDescription();
		case SHORT_NAME:
			return location.getShortName();
		case TOOLTIP:
			return location.getToolTip();
		case PARENT_ID:
			return location.getParentLocationId();
		case X:
			return location.getX();
		case Y:
			return location.getY();
		case Z:
			return location.getZ();
		default:
			throw new IllegalArgumentException( "ColumnIndex (" + columnIndex + ") exceeds number of columns ("
			                                    + columnNames.length + ")" );
		}
	}


	public List<LocationComplexType> getLocations()
	{
		return locations;
	}

}
