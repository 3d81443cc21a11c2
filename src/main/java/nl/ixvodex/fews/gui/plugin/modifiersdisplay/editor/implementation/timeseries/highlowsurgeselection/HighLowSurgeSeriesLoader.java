/*
 * Builds the grid shown by the editor. It derives from a source series a sequence of astronomical
 * numbers with one entry per change of number, then resamples the edited series and the reference
 * series to one value per number. The results go into a matrix with one row per location and one
 * column per filter. The constructor's referenceTimeSeriesArrays argument becomes the edited
 * (modifier) arrays in column 0, and its timeSeriesArrays argument fills the other columns. All
 * work and validation happen in the constructor, which throws IOException on inconsistent
 * configuration; the getters then expose the results.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.AstronomicalNumberFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class HighLowSurgeSeriesLoader
{
	/**
	 * Locations of the modifier series; position here is the row index in arrays.
	 */
	private final UniqueList<Location> locationList = Location.clasz.newUniqueList();
	/**
	 * Column filters: index 0 is the modifier filter, later entries are reference filters in
	 * first-seen order.
	 */
	private final UniqueList<TimeSeriesFilter> timeSeriesFiltersList = TimeSeriesFilter.clasz.newUniqueList();
	/**
	 * Matrix [location row][filter column]; column 0 holds the modifier series, and a cell stays
	 * null when no reference series exists for that pair.
	 */
	private final TimeSeriesArray[][] arrays;
	private TimeSeriesArrays modifierArrays;
	private TimeSeriesArray astronomicalNumbers;

	public HighLowSurgeSeriesLoader( final TimeSeriesArrays referenceTimeSeriesArrays, final TimeSeriesArrays timeSeriesArrays,
									 final TimeSeriesArray sourceTimeSeriesArray, final AttributeDef correctedOnLocationAttDef,
									 final int maxNumberOfValues, final TimeSeriesFilter timeSeriesFilter,
									 final TimeSeriesFilter[] refTimeSeriesFilters ) throws IOException
	{
		// The astronomical numbers must come first because both resamplings are keyed on them.
		this.astronomicalNumbers = fillAstronomicalNumbersArray( sourceTimeSeriesArray, correctedOnLocationAttDef, maxNumberOfValues );
		this.modifierArrays = createHwNwTimeSeriesArrays( referenceTimeSeriesArrays, astronomicalNumbers, correctedOnLocationAttDef );
		final TimeSeriesArrays refArrays = createHwNwTimeSeriesArrays( timeSeriesArrays, astronomicalNumbers, correctedOnLocationAttDef );

		// Column count allows one modifier column plus at most one per reference filter.
		this.arrays = new TimeSeriesArray[modifierArrays.size()][refTimeSeriesFilters.length + 1];
		int n = modifierArrays.size();
		for ( int i = 0; i < n; i++ )
		{
			final TimeSeriesArray timeSeriesArray = modifierArrays.get( i );
			final FewsTimeSeriesHeader header = ( FewsTimeSeriesHeader )timeSeriesArray.getHeader();
			// A second modifier series at the same location is rejected.
			if ( locationList.contains( header.getLocation() ) )
			{
				throw new IOException( "There should be only one time series per location to modify. Amend  filter <timeSeries> in highLowSurgeSelectionModifier " );
			}
			locationList.add( header.getLocation() );
			// getFilter throws unless the single modifier filter applies to this header.
			final TimeSeriesFilter filter = getFilter( header, new TimeSeriesFilter[] { timeSeriesFilter } );
			timeSeriesFiltersList.add( filter );
			arrays[i][0] = timeSeriesArray;
		}
		// The filter list keeps each filter once, so several modifier series under the one filter
		// give size 1. No modifier series at all gives 0, which also throws.
		if ( timeSeriesFiltersList.size() != 1 )
		{
			throw new IOException( "All modifier time series  should belong to the filter <timeSeries>" );
		}

		// Last column assigned to a reference filter; it grows with timeSeriesFiltersList, so
		// index always equals that list's size minus one.
		int index = 0;
		final HashMap<TimeSeriesFilter,UniqueList<Location>> timeSeriesFilterLocations = new HashMap<>( refTimeSeriesFilters.length );

		int m1 = refArrays.size();
		for ( int i = 0; i < m1; i++ )
		{
			final TimeSeriesArray referenceTimeSeriesArray = refArrays.get( i );
			final FewsTimeSeriesHeader header = ( FewsTimeSeriesHeader )referenceTimeSeriesArray.getHeader();

			// Each reference series must sit at a location already owned by a modifier row.
			final int indexLocation = locationList.indexOf( header.getLocation() );
			if ( indexLocation < 0 )
				throw new IOException( " Both <timeSeries> and <referenceTimeSeries> should  have the same locations, however location " + header.getLocation().getId() + " ( " + header +
						")  is not present in  <timeSeries>" );
			final TimeSeriesFilter filter = getFilter( header, refTimeSeriesFilters );
			final int indexFilter = timeSeriesFiltersList.indexOf( filter );
			if ( indexFilter != -1 )
			{
				//multiple locations with the same time series filter
				arrays[indexLocation][indexFilter] = referenceTimeSeriesArray;
				addToMap( timeSeriesFilterLocations, filter, header.getLocation() );
			}
			else
			{
				timeSeriesFiltersList.add( filter );
				// A new filter gets the next free column, so columns follow the order in which
				// filters are first met.
				arrays[indexLocation][++index] = referenceTimeSeriesArray;
				addToMap( timeSeriesFilterLocations, filter, header.getLocation() );
			}
		}
		// Every reference filter must end up covering the same locations as the modifier rows,
		// compared with UniqueList equals.
		for ( final Map.Entry<TimeSeriesFilter,UniqueList<Location>> entry : timeSeriesFilterLocations.entrySet() )
		{
			final UniqueList<Location> locations = entry.getValue();
			if ( !locations.equals( locationList ) )
			{
				throw new IOException( "Both <timeSeries> and <referenceTimeSeries> should have the same locations !  Filter " + entry.getKey()
						+ " should be associated with  locations: \n" + getLocationIds( locationList ) + "\n but is associated with:\n" + getLocationIds( locations ) );

			}
		}
	}

	/**
	 * Exactly one of the given filters must apply to the header; zero or several throw, with the
	 * count in the message.
	 */
	private static TimeSeriesFilter getFilter( final FewsTimeSeriesHeader header, final TimeSeriesFilter[] refTimeSeriesFilters ) throws IOException
	{
		final UniqueList<TimeSeriesFilter> list = TimeSeriesFilter.clasz.newUniqueList( refTimeSeriesFilters.length );
		for ( final TimeSeriesFilter refTimeSeriesFilter : refTimeSeriesFilters )
		{
			if ( refTimeSeriesFilter.appliesTo( header ) )
			{
				list.add( refTimeSeriesFilter );
			}
		}
		if ( list.size() != 1 )
		{
			throw new IOException( header + " applies to " + list.size() + "   TimeSeriesFilter's !" );
		}
		return list.get( 0 );
	}

	/**
	 * Records under each filter the locations its reference series covered, for the coverage check
	 * at the end of the constructor.
	 */
	private static void addToMap( final HashMap<TimeSeriesFilter,UniqueList<Location>> timeSeriesFilterLocations, final TimeSeriesFilter filter, final Location location )
	{
		final UniqueList<Location> locations = timeSeriesFilterLocations.get( filter );
		if ( locations != null )
		{
			locations.add( location );
		}
		else
		{
			final UniqueList<Location> aLocations = Location.clasz.newUniqueList();
			aLocations.add( location );
			timeSeriesFilterLocations.put( filter, aLocations );
		}
	}

	/**
	 * Row locations in matrix row order.
	 */
	public Locations getLocations()
	{
		return LocationUtils.asList( Location.clasz.newArrayFrom( locationList ) );
	}

	/**
	 * Returns the column filters, modifier filter first, despite the method name.
	 */
	public TimeSeriesFilters getModuleInstanceDescriptors()
	{
		return new TimeSeriesFilters( TimeSeriesFilter.clasz.newArrayFrom( timeSeriesFiltersList ) );
	}

	public TimeSeriesArray getAstronomicalNumbersArray()
	{
		return astronomicalNumbers;
	}

	/**
	 * Returns the internal matrix itself, so changes made by the caller are seen by this loader.
	 */
	public TimeSeriesArray[][] getTimeSeriesArrays()
	{
		return arrays;
	}

	public TimeSeriesArrays getEditedTimeSeriesArrays()
	{
		return modifierArrays;
	}

	/**
	 * Every id is followed by a comma, including the last.
	 */
	private static String getLocationIds( final UniqueList<Location> locations )
	{
		final StringBuilder sb = new StringBuilder( locations.size() * 2 );
		for ( int i = 0; i < locations.size(); i++ )
		{
			final Location location = locations.get( i );
			sb.append( location.getId() );
			sb.append( "," );
		}
		return sb.toString();
	}


	/**
	 * Period spanning both collections together.
	 */
	public static Period getPeriod( final TimeSeriesArrays referenceTimeSeriesArrays, final TimeSeriesArrays timeSeriesArrays )
	{
		final TimeSeriesArrays arrays = new TimeSeriesArrays( referenceTimeSeriesArrays.toArray() );
		arrays.addAll( timeSeriesArrays );
		return arrays.getPeriod();
	}

	/**
	 * return an astronomical number time series array; attribute correctedOnLocation might change the value of the astronomical number
	 */
	private static TimeSeriesArray fillAstronomicalNumbersArray( final TimeSeriesArray timeSeriesArray, final AttributeDef correctedOnLocationAttDef, final int maxNumberOfValues )
	{
		// Evaluates the astronomical number at each source time, corrected by the location
		// attribute.
		final TimeSeriesArray refphys = new TimeSeriesArray<>( new TextHeader( "astronomicalNumbers" ), IrregularTimeStep.INSTANCE, 100 );
		final FewsTimeSeriesHeader header = ( FewsTimeSeriesHeader )timeSeriesArray.getHeader();
		int n = timeSeriesArray.size();
		for ( int i = 0; i < n; i++ )
		{
			final long time = timeSeriesArray.getTime( i );
			refphys.put( time, ( float )AstronomicalNumberFunction.getAstronomicalNumber( time, HighLowSurgeSelectionEditorUtils.getCorrectionTime( correctedOnLocationAttDef, header.getLocation(), time ) ) );
		}
		// Empty source returns early because createHwNwArray reads index 0.
		if ( refphys.isEmpty() )
			return refphys;
		final TimeSeriesArray refTimeSeriesArray = createHwNwArray( refphys );
		// -1 means no limit on the number of entries.
		if ( maxNumberOfValues == -1 )
			return refTimeSeriesArray;
		if ( refTimeSeriesArray.size() <= maxNumberOfValues )
			return refTimeSeriesArray;
		// Keeps only the first maxNumberOfValues entries; for example 5 entries with a maximum of
		// 3 keep the first three.
		final TimeSeriesArray resized = new TimeSeriesArray<>( new TextHeader( "astronomicalNumbers" ), IrregularTimeStep.INSTANCE, maxNumberOfValues );
		resized.put( refTimeSeriesArray, 0, maxNumberOfValues );
		return resized;
	}

	/**
	 * Collapses each run of equal values to one entry at the run's last time. Example: t1..t4
	 * holding 7,7,8,8 give (t2,7) and (t4,8). The input must not be empty.
	 */
	private static TimeSeriesArray createHwNwArray( final TimeSeriesArray refTimeSeriesArray )
	{
		final TimeSeriesHeader header = refTimeSeriesArray.getHeader();
		final TimeSeriesArray array = new TimeSeriesArray<>( header, header.getTimeStep(), refTimeSeriesArray.size() );
		long lastTime = refTimeSeriesArray.getTime( 0 );
		float lastValue = refTimeSeriesArray.getValue( 0 );

		int n = refTimeSeriesArray.size();
		for ( int i = 0; i < n; i++ )
		{
			final float value = refTimeSeriesArray.getValue( i );
			if ( value != lastValue )
				array.put( lastTime, lastValue );
			lastValue = value;
			lastTime = refTimeSeriesArray.getTime( i );
		}
		// Stores the final run, which the loop never reaches because no later value differs from
		// it.
		array.put( lastTime, lastValue );
		return array;
	}

	/**
	 * For each time series in arrays, create an array holding per astronomical number the value at the time with that astronomical number (NaN if none).
	 * Attribute correctedOnLocation might affect which times match !
	 */
	private static TimeSeriesArrays createHwNwTimeSeriesArrays( final TimeSeriesArrays arrays, final TimeSeriesArray astronomicalNumbersArray, final AttributeDef correctedOnLocationAttDef )
	{
		final TimeSeriesArrays hwLwSurgeArrays = new TimeSeriesArrays<>( arrays.getHeaderClass(), arrays.size() );
		for ( int i = 0, n = arrays.size(); i < n; i++ )
		{
			final TimeSeriesArray timeSeriesArray = arrays.get( i );
			final FewsTimeSeriesHeader header = ( FewsTimeSeriesHeader )timeSeriesArray.getHeader();
			final TimeSeriesArray hwLwSurgeArray = new TimeSeriesArray<>( header, header.getTimeStep(), timeSeriesArray.size() );
			// For each astronomical entry, takes the first non-deleted series time whose own
			// corrected number equals it. A hit stores the series value at that time, and a miss
			// stores NaN at the astronomical entry's time. This recomputes the number for every
			// series point per entry.
			for ( int k = 0, m = astronomicalNumbersArray.size(); k < m; k++ )
			{
				final float hwLwValue = astronomicalNumbersArray.getValue( k );
				boolean isAstronomicalNumberValueFound = false;
				for ( int j = 0, l1 = timeSeriesArray.size(); j < l1; j++ )
				{
					// Deleted points are skipped so they cannot claim an astronomical number.
					if ( timeSeriesArray.isValueDeleted( j ) )
					{
						continue;
					}
					final long time = timeSeriesArray.getTime( j );
					final float astroNumber = ( float )AstronomicalNumberFunction.getAstronomicalNumber( time, HighLowSurgeSelectionEditorUtils.getCorrectionTime( correctedOnLocationAttDef, header.getLocation(), time ) );
					if ( astroNumber == hwLwValue )
					{
						hwLwSurgeArray.put( time, timeSeriesArray.getValue( j ) );
						isAstronomicalNumberValueFound = true;
						break;
					}
				}
				if ( !isAstronomicalNumberValueFound )
				{
					hwLwSurgeArray.put( astronomicalNumbersArray.getTime( k ), Float.NaN );
				}
			}
			hwLwSurgeArrays.add( hwLwSurgeArray );
		}
		return hwLwSurgeArrays;
	}
}
