/*
 * Presents a list of compact id mappings as a two-column Swing table model of internal and
 * external location ids. It reads and writes the location held by each mapping's item. Only the
 * external id can be changed, and edits are written into the mapping objects in the given list.
 */
package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;

/**
 * Provides the table binding for the table mapping the pair of an internal and external location
 */
public class IdMapTableBinding extends AbstractTableModel implements TableBinding
{
	private static final int EXTERNAL = 1;
	private static final int INTERNAL = 0;

	/**
	 * Stored as given. Each entry is expected to have an item with a location, since getValueAt
	 * and setValueAt use both without null checks.
	 */
	private List<CompactIdMapSequenceChoice> mappings;

	public IdMapTableBinding( List<CompactIdMapSequenceChoice> mappings )
	{
		this.mappings = mappings;
	}


	public TableModel getTableModel()
	{
		return ( TableModel ) this;
	}

	private String[] columnNames = new String[]{ "Internal location Id", "External location Id" };


	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}


	@Override
	public int getRowCount()
	{
		return mappings.size();
	}


	@Override
	public String getColumnName( int column )
	{
		return columnNames[column];
	}


	@Override
	public Class<?> getColumnClass( int columnIndex )
	{
		switch( columnIndex )
		{
		default:
			return String.class;
		}
	}


	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
	{
		CompactIdMapSequenceChoice mapping = mappings.get( rowIndex );
		switch( columnIndex )
		{
		case INTERNAL:
			// Column 0 is reported as not editable, so this throw is reached only when setValueAt
			// is called directly.
			throw new IllegalArgumentException( "Column " + columnIndex + " should be ineditable" );
		case EXTERNAL:
			mapping.getCompactIdMapSequenceChoiceItem().getLocation().setExternal( ( (String)aValue ) );
			// Fired only on the successful branch; both throwing branches leave the mapping
			// unchanged and send no event.
			fireTableCellUpdated( rowIndex, columnIndex );
			break;
		default:
			throw new IllegalArgumentException( "column Index exceeds number of columns" );
		}
	}


	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return ( columnIndex == EXTERNAL ? true : false );
	}


	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		CompactIdMapSequenceChoice mapping = mappings.get( rowIndex );
		switch( columnIndex )
		{
		case INTERNAL:
			return mapping.getCompactIdMapSequenceChoiceItem().getLocation().getInternal();

		case EXTERNAL:
			return mapping.getCompactIdMapSequenceChoiceItem().getLocation().getExternal();

		default:
			throw new IllegalArgumentException( "column Index exceeds number of columns" );
		}
	}


	public List<CompactIdMapSequenceChoice> getMappings()
	{
		return mappings;
	}

}
