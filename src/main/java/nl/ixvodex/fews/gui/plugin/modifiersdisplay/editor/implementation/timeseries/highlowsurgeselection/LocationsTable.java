/*
 * Read-only one-column table listing location names to line up with the editor rows. Each location
 * takes two rows: the even row is a blank spacer and the odd row shows the name. The cell renderer
 * forces colors, removes the border and raises even rows to twice the default height. The column
 * width fits the longest name.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;

public class LocationsTable extends JTablePlus
{
	/**
	 * Height applied to even (spacer) rows by the renderer.
	 */
	private static final int dateTimeRowHeight = JTableUtils.getDefaultRowHeight() * 2;

	public LocationsTable( final Locations locations, final FontMetrics fontMetrics )
	{
		super();

		setBackground( PredefinedColor.GENERAL_BACKGROUND.getColor() );
		setShowGrid( false );

		// Base row height is 1.5 times the default; odd rows keep it.
		setRowHeight( ( int )( JTableUtils.getDefaultRowHeight() * 1.5 ) );
		setRowMargin( getRowMargin() * 3 );
		final LocationsTableModel tableModel = new LocationsTableModel( locations );
		setModel( tableModel );

		final TableColumn column = getColumnModel().getColumn( 0 );
		column.setPreferredWidth( getLocationNameColumnWidth( locations, fontMetrics ) );
		column.setCellRenderer( new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(
					final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
			{
				super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
				setForeground( PredefinedColor.TABLE_CELL_FOREGROUND.getColor() );
				setBackground( PredefinedColor.GENERAL_BACKGROUND.getColor() );

				setBorder( BorderFactory.createEmptyBorder() );

				// Row height is changed during rendering; the check sets it only once per row,
				// avoiding a repeated relayout on every paint.
				if ( row % 2 == 0 && dateTimeRowHeight != table.getRowHeight( row ) )
					table.setRowHeight( row, dateTimeRowHeight );
				return this;
			}

		} );

	}

	/**
	 * Width of the widest name, at least 50, plus 5 padding. Example: a widest name of 120 gives
	 * 125, and all names under 50 give 55.
	 */
	private static int getLocationNameColumnWidth( final Locations locations, final FontMetrics fontMetrics )
	{
		double maxw = 50;
		for ( int i = 0; i < locations.size(); i++ )
		{
			final int stringWidth = fontMetrics.stringWidth( ( locations.get( i ) ).getName() );
			if ( stringWidth > maxw )
				maxw = stringWidth;
		}
		return ( int )maxw + 5;
	}

	private static class LocationsTableModel extends DefaultTableModel
	{
		private final Locations locations;

		LocationsTableModel( final Locations locations )
		{
			// Two rows per location, one column.
			super( locations.size() * 2, 1 );
			this.locations = locations;
		}

		@Override
		public Object getValueAt( final int row, final int column )
		{
			// Even rows are blank; odd row r shows location r/2, so row 3 shows location 1.
			if ( row % 2 < 1 )
				return "";
			return ( locations.get( row / 2 ) ).getName();
		}

		@Override
		public boolean isCellEditable( final int row, final int column )
		{
			return false;
		}

	}
}
