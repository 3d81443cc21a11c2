/*
 * Presents a list of full id mappings as a Swing table model in which each row joins a mapping
 * with the location, source and time-step label at the same index. The constructor turns each time
 * series set's time step into a display label up front, so getValueAt only has to look the label
 * up. Only the three external columns can be edited. setValueAt writes them into the mapping's
 * map, creating the item and map first when the row has none, and then notifies listeners.
 */
package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Provides the table binding for the table with source id maps
 */
public class IdMap2TableBinding extends AbstractTableModel implements TableBinding
{

	private static final Logger log = Logger.getLogger( IdMap2TableBinding.class );

	/**
	 * Column indices. They must match the header order in columnNames, and isCellEditable relies
	 * on every editable column having the highest indices.
	 */
	private static final int EXTERNAL_PAR_QUAL_ID = 7;
	private static final int EXTERNAL_PAR_ID = 6;
	private static final int EXTERNAL_LOC_ID = 5;
	private static final int TIME_STEP = 4;
	private static final int INTERNAL_PAR_ID = 3;
	private static final int INTERNAL_LOC_NAME = 2;
	private static final int INTERNAL_LOC_ID = 1;
	private static final int SOURCE = 0;

	private List<FullIdMapSequenceChoice> mappings;
	private List<String> sources = new ArrayList<String>();
	private List<LocationComplexType> locations;
	private List<String> timeStepLabels;

	/**
	 * The mappings, timeSeriesSets, locations and sources lists are read in parallel by row index.
	 * A shorter locations or sources list makes every getValueAt call on the rows past its end
	 * fail with an index error.
	 */
	public IdMap2TableBinding( List<FullIdMapSequenceChoice> mappings, List<TimeSeriesSetComplexType> timeSeriesSets,
	                           List<LocationComplexType> locations, List<String> sources )
	{
		this.mappings = mappings;
		this.locations = locations;
		this.sources = sources;

		timeStepLabels = new ArrayList<String>( timeSeriesSets.size() );
		for( TimeSeriesSetComplexType timeSeriesSet : timeSeriesSets )
		{
			String label;
			try
			{
				// A time step that fails Castor validation does not stop construction. It is
				// logged and shown with a fixed placeholder label, which keeps the labels aligned
				// one-to-one with the time series sets.
				label = CastorUtils.createTimeStepFromCastor( timeSeriesSet.getTimeStep(), TimeSteps.NONE, DateUtils.GMT ).toString();
			}
			catch( ValidationException e )
			{
				log.warn( "Cannot display timeStep.", e );
				label = "unkown";
			}
			timeStepLabels.add( label );
		}
	}


	public TableModel getTableModel()
	{
		return ( TableModel ) this;
	}

	private String[] columnNames = new String[]{ "Source", "Internal location id", "Internal location name",
	                                             "Parameter id", "Time Step",
	                                             "External location id", "External parameter id",
	                                             "External parameter qualifier" };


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
		FullIdMapSequenceChoice mapping = mappings.get( rowIndex );
		// A row with no item gets a new item holding an empty map, so an edit to an external
		// column always has a map to write into. This happens before the column is checked, so it
		// also happens when the column is then rejected below.
		if( mapping.getFullIdMapSequenceChoiceItem() == null )
		{
			FullIdMapSequenceChoiceItem item = new FullIdMapSequenceChoiceItem();
			ParameterLocationIdMapComplexType map = new ParameterLocationIdMapComplexType();
			item.setMap( map );
			mapping.setFullIdMapSequenceChoiceItem( item );
		}

		switch( columnIndex )
		{
		case SOURCE:
		case INTERNAL_LOC_ID:
		case INTERNAL_LOC_NAME:
		case INTERNAL_PAR_ID:
		case TIME_STEP:
			// Read-only columns. isCellEditable reports false for them, so the table's own editing
			// never reaches this throw.
			throw new IllegalArgumentException( "Column " + columnIndex + " is ineditable" );
		case EXTERNAL_LOC_ID:
			mapping.getFullIdMapSequenceChoiceItem().getMap().setExternalLocation( ( (String)aValue ) );
			break;
		case EXTERNAL_PAR_ID:
			mapping.getFullIdMapSequenceChoiceItem().getMap().setExternalParameter( ( (String)aValue ) );
			break;
		case EXTERNAL_PAR_QUAL_ID:
			mapping.getFullIdMapSequenceChoiceItem().getMap().setExternalParameterQualifier( ( (String)aValue ) );
			break;
		default:
			throw new IllegalArgumentException( "column Index exceeds number of columns" );
		}
		fireTableCellUpdated( rowIndex, columnIndex );
	}


	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		// Editable exactly when the index is 5 or more, which covers columns 5 to 7. For example,
		// column 4 (the time step) is read-only and column 6 is editable.
		return ( columnIndex >= EXTERNAL_LOC_ID ? true : false );
	}


	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		FullIdMapSequenceChoice mapping = mappings.get( rowIndex );
		LocationComplexType location = locations.get( rowIndex );
		String source = sources.get( rowIndex );
		FullIdMapSequenceChoiceItem item = mapping.getFullIdMapSequenceChoiceItem();
		ParameterLocationIdMapComplexType map = item == null ? null : item.getMap();
		// A row without an item or a map yields null in every column, including source and
		// location name, because this return comes before the switch.
		if( map == null )
			return null;
		switch( columnIndex )
		{

		case SOURCE:
			return source;

		case INTERNAL_LOC_ID:
			return map.getInternalLocation();

		case INTERNAL_LOC_NAME:
			return location.getName();

		case INTERNAL_PAR_ID:
			return map.getInternalParameter();

		case TIME_STEP:
			return timeStepLabels.get( rowIndex );

		case EXTERNAL_LOC_ID:
			return map.getExternalLocation();

		case EXTERNAL_PAR_ID:
			return map.getExternalParameter();

		case EXTERNAL_PAR_QUAL_ID:
			return map.getExternalParameterQualifier();

		default:
			throw new IllegalArgumentException( "column Index exceeds number of columns" );
		}
	}


	public List<FullIdMapSequenceChoice> getMappings()
	{
		return mappings;
	}

}
