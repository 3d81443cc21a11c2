/*
 * Reads a text file in which each line holds a code, a date, a time, a value and a flag, and
 * serves the data as TimeSeriesArrays. read parses the whole file at once into one block of
 * TimeValue items per distinct code. Each code is registered as both location and parameter.
 * Callers then set a location and parameter, and optionally units, and fetch the matching array,
 * built with unit and flag conversion. setUnit must follow setLocation and setParameter, since
 * those clear the unit.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class EVNTimeSeriesReader implements TimeSeriesReader
{
	private static final Logger log = Logger.getLogger( EVNTimeSeriesReader.class );
	public static final String readerType = "EVN";
	private boolean logSystemEvent = false;

	private static final String unknownUnit = "unknown";
	private static final int UNDEFINED = -1;

	/**
	 * Passed to CsvReader, although parseFile splits each line itself after turning tabs into
	 * spaces.
	 */
	private char columnSeparatorChar = ' ';
	/**
	 * the value of Flag used when the Flag text contains an invalid value.
	 */
	byte defaultFlag = 100;

	/** value that marks a missing value in the input file */
	private float externMissingValue = -999f;
	/**
	 * Stored in place of externMissingValue, and also the initial value of a TimeValue.
	 */
	private float missingValue = Float.NaN;

	/**
	 * Parses columns 1 and 2 joined by a space, e.g. 01.03.2005 12:30, in the zone given to
	 * setTimeZone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private boolean isValid = false;
	/**
	 * Set false during parseFile when a line is skipped or its flag is replaced.
	 */
	private boolean hasValidData = true;

	private CsvReader reader = null;

	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
	private String filename = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private UnitConversions unitConverters = null;
	private UnitConversion unitConverter = null;
	private FlagConversions flagConverters = null;

	private String parameterId = null;
	private String locationId = null;
	private String unit = null; // .evn file's unit
	/**
	 * read sets firstForecast and lastForecast to 0, so each location and parameter selection
	 * yields one series. lastAccesedForecast counts the series already fetched since the last
	 * reset.
	 */
	private int firstForecast  = UNDEFINED;
	private int lastForecast = UNDEFINED;
	private int lastAccesedForecast = UNDEFINED;

	private String fewsUnit = null;

	/**
	 * One parsed line: time in milliseconds, value after the -999 mapping, and the parsed or
	 * default flag.
	 */
	private class TimeValue
	{
		private long time = 0;
		private float value = missingValue;
		private byte flag = defaultFlag;
		TimeValue( long time, float value, byte flag )
		{
			this.time = time;
			this.value = value;
			this.flag = flag;
		}

		public long getTime()
		{
			return time;
		}

		public float getValue()
		{
			return value;
		}

		public byte getFlag()
		{
			return flag;
		}
	}

	public EVNTimeSeriesReader( String filename )
	{
		if( filename == null )
			throw new IllegalArgumentException( "Aegument 'filename' is null." );

		this.filename = filename;

		timeSeriesArrays = new TimeSeriesArrays( TimeSeriesDescriptor.class, 10 );
	}

	public EVNTimeSeriesReader( String filename, UnitConversions unitConverters, FlagConversions flagConverters )
	{
		this( filename );
		this.unitConverters = unitConverters;	
		this.flagConverters = flagConverters;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setTimeZone( TimeZone timeZone )
	{
		dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone()
	{
		return DateUtils.GMT;
	}

	/**
	 * These setters, like setRecordTimeIgnore, have no effect for this reader.
	 */
	public void setLocations( LinkedHashMap ids )
	{
	}

	public void setParameters( LinkedHashMap ids )
	{
	}

	public void setGridStartPoint( GridStartPointSimpleType gridStartPoint )
	{
	}

	public void setGeometry( Geometry geometry )
	{
	}

	public boolean getIsValid()
	{
		return isValid;
	}

	public void close() throws TimeSeriesImportException
	{
		try
		{
			// Does nothing when read never opened a file.
			if( reader != null )
				reader.close();
		}
		catch( IOException e )
		{
			throw new TimeSeriesImportException( "Cannot close file" + filename );
		}
	}

	public void read() throws TimeSeriesImportException
	{
		// Fixes the range to the single series 0..0. lastAccesedForecast stays undefined until a
		// location or parameter is set.
		firstForecast  = 0;
		lastForecast = 0;

		try
		{
			reader = new CsvReader( filename );
			reader.setColumnSeparatorChar( columnSeparatorChar );
			try
			{
				// isValid is set only when at least one line had five or more columns. IO and
				// missing-file errors are logged, not thrown, and leave isValid false.
				if( parseFile() )
				{
					isValid = true;
				}
				else
				{
					log.error( "The file " + filename + " has unknown format." );
				}
			}
			catch( IOException e )
			{
				log.error( "Error while reading the file " + filename + " : " + e.getMessage() );
			}
		}
		catch( FileNotFoundException e )
		{
			log.error( filename + "  not found." );
		}
	}

	private boolean parseFile() throws IOException
	{
		boolean done = true;
		int numValidLines = 0;
		String buffer;
		while( ( buffer = reader.readLine() ) != null )
		{
			// Tabs count as spaces, so both separate columns. Any columns beyond the fifth are
			// ignored.
			String line = buffer.replace( '\t', ' ' );
			String[] columns = TextUtils.splitString( line, ' ' );
			if( columns.length < 5 )
			{
				hasValidData = false;
				log.error( "Line contains " + columns.length + " columns, but it should be 5" + ". Line:" + line );
				continue;
			}
			// Counted before the date, value and flag checks, so even a line rejected below makes
			// the file count as valid.
			++numValidLines;
			String code = columns[0];
			// A sequence below 1 means the code is new. It then gets an empty block and a 1-based
			// sequence equal to the pair count, so its block index is sequence - 1. The first code
			// gets sequence 1 and block 0.
			int sequence = tmsReaderMetadata.getLocationParameterDataSequence( code, code );
			if( sequence < 1 )
			{
				tmsReaderMetadata.addLocationParameter( code, code );
				tmsReaderData.addDataBlock( new ArrayList() );
				sequence = tmsReaderMetadata.getLocationParameterCount();
			}
			String strTime = columns[1] + " " + columns[2]; // date + time
			long time = parseDate( strTime );
			// parseDate returns 0 on failure, so only times after the epoch are accepted.
			if( time > 0 )
			{
				float value = parseValue( columns[3] );
				// NEGATIVE_INFINITY marks value text that cannot be parsed, so a literal -Infinity
				// in the file is rejected as well.
				if( value != Float.NEGATIVE_INFINITY )
				{
					byte flag = parseFlag( columns[4] );
					// Byte.MIN_VALUE marks a bad flag, and the line is kept with defaultFlag 100.
					// A literal -128 is therefore replaced as well.
					if( flag == Byte.MIN_VALUE )
					{
						flag = defaultFlag;
						hasValidData = false;
						log.error( "Invalid flag-format in the line: " + line );
					}
					TimeValue dataItem = new TimeValue( time, value, flag );
					tmsReaderData.addItemToDataBlock( sequence - 1, dataItem );
				}
				else
				{
					hasValidData = false;
					log.error( "Invalid value-format in the line: " + line );
				}
			}
			else
			{
				hasValidData = false;
				log.error( "Date and/or time format in the following line is invalid:" + line );
			}
		}
		if( numValidLines < 1 )
			done = false;

		return done;
	}

	public int getNumberOfTimeSeries()
	{
		// read set both bounds to 0, so a valid file gives 1.
		if( isValid )
			return( lastForecast - firstForecast + 1 );

		return 0;
	}

	public void setParameter( String parameterId )
	{
		if( parameterId == null )
			throw new IllegalArgumentException( "Argument 'parameterId' is null." );

		// Clears the unit and rewinds the counter, so the next fetch may return the series for the
		// new selection.
		resetProperties();
		resetReadTrack();
		this.parameterId = parameterId;
	}

	public void setLocation( String locationId )
	{
		if( locationId == null )
			throw new IllegalArgumentException( "Argument 'locationId' is null." );

		this.locationId = locationId;
		resetProperties();
		resetReadTrack();
	}

	public void setUnit( String unit )
	{
		if( unit == null )
			throw new IllegalArgumentException( "Argument 'unit' is null." );

		this.unit = unit;
		resetReadTrack();
	}

	public void setFewsUnit( String unit )
	{
		if( unit == null )
			throw new IllegalArgumentException( "Argument 'unit' is null." );

		fewsUnit = unit;
		resetReadTrack();
	}

	public void setRecordTimeIgnore( boolean recordTimeIgnore )
	{
	}

	public boolean hasNextTimeSeriesArray()
	{
		// Needs a successful read and both location and parameter set. It stays true until the
		// single series has been fetched since the last reset.
		if( isValid && parameterId != null && locationId != null )
		{
			if( lastAccesedForecast < lastForecast )
				return true;
		}

		return false;
	}

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException
	{
		TimeSeriesArray array = null;

		if( hasNextTimeSeriesArray() )
		{
			// The counter advances even when the pair is absent, so an absent pair returns null
			// once and then hasNextTimeSeriesArray is false.
			++lastAccesedForecast;
			if( isParameterLocationInFile() )
				array = getTimeSeriesArray( parameterId, locationId );
		}

		return array;
	}

	private boolean isParameterLocationInFile()
	{
		boolean isInFile = true;

		if( !tmsReaderMetadata.locationParameterExists( locationId, parameterId ) )
			isInFile = false;

		return isInFile;
	}

	private void resetReadTrack()
	{
		lastAccesedForecast = firstForecast - 1;
	}

	private void resetProperties()
	{
		unit = null;
	}

	/**
	 * extract one TimeSeriesArray from tmsReaderData for <code>parameterId</code> and <code>locationId</code>
	 */
	private TimeSeriesArray getTimeSeriesArray( String parameterId, String locationId ) throws TimeSeriesImportException
	{
		TimeSeriesArray tmsArray = null;

		String fileUnit;

		// Without setUnit the array unit is "unknown" and no conversion is applied.
		if( unit != null )
			fileUnit = unit;
		else
			fileUnit = unknownUnit;

		unitConverter = null;
		if( unitConverters != null && this.unit != null )
		{
			// With a unit set, the converter from the file unit to fewsUnit supplies the output
			// unit. fewsUnit is still null here when setFewsUnit was never called.
			unitConverter = unitConverters.getUnitConverter( this.unit, fewsUnit );
			fileUnit = unitConverter.getOutputUnitType();
		}

		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence( locationId, parameterId );
		ArrayList dataBlock = tmsReaderData.getDataBlock( dataSequence - 1 );
		if( dataBlock != null )
		{
			tmsArray = initiateTimeSeriesArray( parameterId, locationId, fileUnit, dataBlock.size() );

			if( !fillTimeSeriesArray( dataBlock, tmsArray ) )
				tmsArray = null;
		}

		return tmsArray;
	}

	private TimeSeriesArray initiateTimeSeriesArray( String parameterId, String locationId, String unit, int capacity )
	{
		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor( locationId, parameterId + "", unit );

		// The capacity is one more than the number of items in the block.
		TimeSeriesArray tmsArray = new TimeSeriesArray( descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1 );

		return tmsArray;
	}

	private boolean fillTimeSeriesArray( ArrayList dataBlock, TimeSeriesArray tmsArray )
	{
		boolean done = true;

		HashMap notValidFlags = new HashMap();
		
		int count = 0;

		while( count < dataBlock.size() )
		{
			TimeValue timeValue = ( TimeValue )dataBlock.get( count );
			long date = timeValue.getTime();
			float value = timeValue.getValue();
			int inFlag = (int)timeValue.getFlag();

			if( unitConverter != null )
				value = unitConverter.convert( value );

			if( flagConverters != null )
			{
				int intFlag = flagConverters.convert( inFlag );
				byte flag = (byte)intFlag;
				// A converted flag the array rejects is recorded once for logging, and the value
				// goes through putOriginal instead of putValue. Without flag converters every
				// value goes through putOriginal.
				if( !TimeSeriesArray.isValidFlag( flag ) )
				{
					Integer objFlag = new Integer( intFlag );
					if( notValidFlags.get( objFlag ) == null )
						notValidFlags.put( objFlag, objFlag );
					tmsArray.putOriginal( date, value );
				}
				else
					tmsArray.putValue( date, value, flag );
			}
			else
				tmsArray.putOriginal( date, value );

			++count;
		}
		
		if( ! notValidFlags.isEmpty() )
			logInvalidFlags( notValidFlags );

		// done is never changed, so this returns true.
		return done;
	}

	private void logInvalidFlags( HashMap notValidFlags )
	{
		// Builds a list with a trailing comma, such as 7,12, in HashMap iteration order.
		String flagsIds = "";
		Iterator iter = notValidFlags.values().iterator();
		while( iter.hasNext() )
		{
			Integer flag = ( Integer )iter.next();
			flagsIds = flagsIds + flag.toString() + ",";
		}
		log.error( "The file " + filename + " contains not valid flags :" + flagsIds );
	}

	private long parseDate( String text )
	{
		long date;

		try
		{
			date = dateFormat.parse( text ).getTime();
		}
		catch( ParseException ex )
		{
			// 0 is the failure value that parseFile checks for.
			date = 0;
			log.error( "The date format is not correct: " + text );
		}

		return date;
	}

	private float parseValue( String valueText )
	{
		float value = Float.NEGATIVE_INFINITY;

		if( valueText != null && valueText.length() > 0 )
		{
			try
			{
				value = Float.parseFloat( valueText );
				// Only the exact value -999 is mapped to missingValue.
				if( value == externMissingValue )
					value = missingValue;
			}
			catch( NumberFormatException e )
			{
				value = Float.NEGATIVE_INFINITY;
			}
		}

		return value;
	}

	private byte parseFlag( String valueText )
	{
		byte value = Byte.MIN_VALUE;

		if( valueText != null && valueText.length() > 0 )
		{
			try
			{
				// Only the byte range parses, so text such as 200 fails and yields Byte.MIN_VALUE.
				value = Byte.parseByte( valueText );
			}
			catch( NumberFormatException e )
			{
				value= Byte.MIN_VALUE; 
			}
		}

		return value;
	}
}
