/*
 * Writes time series to a PI time series output, either to a file (optionally with a binary file)
 * or to a caller-supplied Writer and binary stream, by delegating the actual output to a
 * PiBasicTimeSeriesWriter. For each series it writes a header copy with the unit possibly renamed,
 * then one event per time step, with values unit-converted and flags flag-converted. The unit
 * converter found while building a header is kept in a field and used for that series' events, so
 * each header must be built before its events are written. Call close when done to close the
 * underlying writer.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.variables.PropertyVariables;

public class PiTimeSeriesWriter
{
	/**
	 * Flag written in place of the series' own flag for every unreliable value that is not
	 * omitted; it still passes through the flag converter.
	 */
	private static final byte ORIGINAL_MISSING = 9;

	private PiBasicTimeSeriesWriter writer;
	private UnitConversions unitConverters;
	/**
	 * Converter for the series currently being written; reset and set per header by
	 * createTimeSeriesHeader and read by convertUnitValue.
	 */
	private UnitConversion currentUnitConverter;
	private FlagConversions flagConverter;
	private boolean omitMissingValues;
	/**
	 * Used both as the header's missing value and as the value written for unreliable events; it
	 * defaults to NaN.
	 */
	private float missingValue = Float.NaN;
	private boolean skipEvents = false;

	public PiTimeSeriesWriter(final String aFile) throws PiIoException
	{
		this(new File(aFile));
	}

	public PiTimeSeriesWriter(final File aFile) throws PiIoException
	{
		this(aFile, false);
	}

	public PiTimeSeriesWriter(final File aFile, final boolean writeBinFile) throws PiIoException
	{
		this(aFile, writeBinFile, null, null, DateUtils.GMT);
	}

	public PiTimeSeriesWriter(final File aFile, final boolean writeBinFile, final UnitConversions unitConverters, final FlagConversions aTimeSeriesFlagConverter, TimeZone timeZone) throws PiIoException
	{
		this(aFile, writeBinFile, unitConverters, aTimeSeriesFlagConverter, timeZone, false);
	}

	/**
	 * This constructor declares no checked exception, so an IOException from opening the basic
	 * writer is wrapped as a PiIoException inside a RuntimeException.
	 */
	public PiTimeSeriesWriter(final Writer writer, final OutputStream binOutputStream, final UnitConversions unitConverters, final FlagConversions aTimeSeriesFlagConverter, final TimeZone timeZone, final boolean omitMissingValues)
	{
		if(writer == null)
			throw new NullPointerException("argument 'writer'");

		String schemaLocation;
		// A configured PI_SCHEMALOCATION property overrides the built-in schema location; the
		// default is used when PropertyVariables is not initialized or lacks the key.
		if(PropertyVariables.isInitialized() && PropertyVariables.getInstance().containsKey("PI_SCHEMALOCATION"))
			schemaLocation = (String)PropertyVariables.getInstance().getURL("PI_SCHEMALOCATION");
		else
			schemaLocation = "http://schemas.example/schemas/version1.0/pi-schemas/pi_timeseries.xsd";

		try {
			this.writer = new PiBasicTimeSeriesWriter(writer, binOutputStream, timeZone, schemaLocation);
		}
		catch(IOException e) { throw new RuntimeException(new PiIoException(e.getMessage(), e)); }
		this.unitConverters = unitConverters;
		this.flagConverter = aTimeSeriesFlagConverter;
		this.omitMissingValues = omitMissingValues;
	}

	public PiTimeSeriesWriter(final File aFile, final boolean writeBinFile, final UnitConversions unitConverters, final FlagConversions aTimeSeriesFlagConverter, final TimeZone timeZone, final boolean omitMissingValues) throws PiIoException
	{
		if(aFile == null)
			throw new NullPointerException("argument 'aFile'");

		String schemaLocation;
		if(PropertyVariables.isInitialized() && PropertyVariables.getInstance().containsKey("PI_SCHEMALOCATION"))
			schemaLocation = (String)PropertyVariables.getInstance().getURL("PI_SCHEMALOCATION");
		else
			schemaLocation = "http://schemas.example/schemas/version1.0/pi-schemas/pi_timeseries.xsd";

		try{writer = new PiBasicTimeSeriesWriter(aFile, timeZone, writeBinFile, schemaLocation);}
		catch(IOException e) { throw new PiIoException(e.getMessage(), e); }
		this.unitConverters = unitConverters;
		this.flagConverter = aTimeSeriesFlagConverter;
		this.omitMissingValues = omitMissingValues;
	}

	public float getMissingValue()
	{
		return missingValue;
	}

	public void setMissingValue(final float nan)
	{
		this.missingValue = nan;
	}

	/**
	 * When set, only headers are written; writeEvents returns before touching any value.
	 */
	public void setSkipWritingEvents(boolean skip)
	{
		skipEvents = skip;
	}

	public void write(final TimeSeriesArrays timeSeriesArrays) throws PiIoException
	{
		if(timeSeriesArrays == null)
			throw new NullPointerException("argument 'timeSeriesArrays' is missing");

		// The header class must be exactly PiTimeSeriesHeader, not a subclass, because
		// createTimeSeriesHeader casts each header to it.
		if(timeSeriesArrays.getHeaderClass() != PiTimeSeriesHeader.class)
			throw new IllegalArgumentException("timeSeriesArrays.getKeyClass() should be an instance of PiTimeSeriesHeader and not "+timeSeriesArrays.getHeaderClass());

		if(timeSeriesArrays.containsCoverages())
			throw new IllegalArgumentException("Only TimeSeriesFloatArrays are allowed in the specified timeSeriesArrays");

		writeTimeSeriesArrays(timeSeriesArrays);
	}

	public void write(final TimeSeriesArray timeSeriesArray) throws PiIoException
	{
		if(timeSeriesArray == null)
			throw new NullPointerException("argument 'timeSeriesArray' is missing");

		// Wraps the single series in a one-element collection so both write paths share
		// writeTimeSeriesArrays; this path does not check the header class, so a non-PI header
		// fails at the cast in createTimeSeriesHeader.
		TimeSeriesArrays tsas = new TimeSeriesArrays(PiTimeSeriesHeader.class, 1);
		tsas.add(timeSeriesArray);
		writeTimeSeriesArrays(tsas);
	}

	private void writeTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) throws PiIoException
	{
		assert timeSeriesArrays.getHeaderClass() == PiTimeSeriesHeader.class;
		assert !timeSeriesArrays.containsCoverages();

		int n = timeSeriesArrays.size();
		for(int i = 0; i < n; i++)
		{
			TimeSeriesArray array = timeSeriesArrays.get(i); 
			writeTimeSeriesArray(array);
		}
	}


	private void writeTimeSeriesArray(final TimeSeriesArray timeSeriesFloatArray ) throws PiIoException
	{
		// Must run before writeEvents, since it selects the unit converter that the events use.
		final TimeSeriesHeader timeSeriesHeader = this.createTimeSeriesHeader(timeSeriesFloatArray);

		try{writer.writeHeader(timeSeriesHeader, timeSeriesFloatArray.getPeriod(), missingValue);}
		catch(IOException e) { throw new PiIoException(e.getMessage(), e); }

		this.writeEvents(timeSeriesFloatArray, missingValue);
	}

	/**
	 * Public, but it has a side effect: it replaces currentUnitConverter, so calling it between
	 * another series' header and events changes how those events are converted.
	 */
	public TimeSeriesHeader createTimeSeriesHeader(final TimeSeriesArray timeSeriesFloatArray)
	{
		final PiTimeSeriesHeader piTimeSeriesHeader = (PiTimeSeriesHeader) timeSeriesFloatArray.getHeader();
		final PiTimeSeriesHeader res = new PiTimeSeriesHeader(piTimeSeriesHeader);

		// Cleared first so a series without a unit does not reuse the previous series' converter
		// and writes its values unchanged.
		this.currentUnitConverter = null;
		if (piTimeSeriesHeader.getUnit() != null)
			res.setUnit(this.getUnitType(piTimeSeriesHeader.getUnit()));

		return res;
	}

	private void writeEvents(final TimeSeriesArray timeSeriesFloatArray, final float replaceNan) throws PiIoException
	{
		if(skipEvents)
			return;

		try
		{
			int n = timeSeriesFloatArray.size();
			for(int i = 0; i < n; i++)
			{
				float value;
				byte flag;
				// Unreliable values are either dropped entirely (omitMissingValues) or written as
				// replaceNan with flag 9 and no unit conversion; reliable values are
				// unit-converted and keep their own flag.
				if(timeSeriesFloatArray.isValueUnreliable(i))
				{
					if(omitMissingValues)
						continue;

					value = replaceNan;
					flag = ORIGINAL_MISSING;
				}
				else
				{
					value = convertUnitValue(timeSeriesFloatArray.getValue(i));
					flag = timeSeriesFloatArray.getFlag(i);
				}
				// Without a flag converter the flag byte is written as its decimal text, for
				// example flag 9 becomes "9".
				writer.writeEvent(timeSeriesFloatArray.getTime(i), value, String.valueOf(this.convertFlagValue(flag)));
			}
		}
		catch(IOException e) { throw new PiIoException(e.getMessage(), e); }
	}

	private String getUnitType(final String unit)
	{
		if (this.unitConverters != null)
		{
			// With conversions configured, the header shows the converter's output unit and the
			// events are converted by the same converter.
			this.currentUnitConverter = this.unitConverters.getUnitConverter(unit);
			return this.currentUnitConverter.getOutputUnitType();
		}
		else
			return unit;
	}

	private float convertUnitValue(final float value)
	{
		if (this.currentUnitConverter != null)
			return this.currentUnitConverter.convert(value);
		else
			return value;
	}

	private int convertFlagValue(final byte flag)
	{
		if (this.flagConverter != null)
			return this.flagConverter.convert(flag);
		else
			return flag;
	}

	public void close() throws PiIoException
	{
		// Any IOException from closing is rethrown as a PiIoException with the same message and
		// cause.
		try{writer.close();}
		catch(IOException e) { throw new PiIoException(e.getMessage(), e); }
	}
}
