/*
 * Parses an XML import of station time series with SAX and collects one TimeSeriesArray per
 * SetofValues element. A Station start tag records the location attributes. A SetofValues start
 * tag combines them with its parameter and unit attributes into a header and opens a new array.
 * Each Value element gives a time and flags from its attributes and a number from its text, which
 * endElement stores. The flags inStation, inSetofValues and catchValue carry nesting state between
 * callbacks, and each reported error is rethrown, which stops the parse.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class EaTimeSeriesContentHandler extends XMLFilterImpl
{
	/**
	 * Fallback parser for the date and time text joined by a space. It is used for every value
	 * when dateFormat is null, and whenever the fast date path in startElement yields no time.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Parses only the date part, and startElement adds the time of day as a fixed millisecond
	 * offset. That offset only holds in zones without daylight saving, so setTimeZone drops this
	 * format for zones that have it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Cache of the last date that parsed, so consecutive values on the same day reuse
	 * lastParsedDate instead of parsing again. After a failed parse lastParsedDateText is null, so
	 * the next value is parsed afresh.
	 */
	private long lastParsedDate = Long.MIN_VALUE;
	private String lastParsedDateText;

	private static final float MISSINGVALUE = Float.NaN;
	/**
	 * A value equal to an entry here is stored as NaN with the missing flag. setMissingValues
	 * replaces the whole array.
	 */
	private float[] missingValue = new float[]{MISSINGVALUE};
	/**
	 * Attribute names read from each Value element. flags holds their parsed integers, and 0 for
	 * each attribute that is absent.
	 */
	private String[] flagElements = new String[]{"flag1","flag2","flag3","flag4","flag5","flag6","flag7","flag8","flag9","flag10"};
	private int[] flags = new int[flagElements.length];

	private TimeSeriesArrays timeSeriesArrays;
	private TimeSeriesArrays ordnanceArrays;
	private TimeSeriesArray currentArray;
	private boolean inStation;
	private boolean inSetofValues;
	/**
	 * True from a Value start tag until its end tag, while characters collects the element text
	 * into headerItem.
	 */
	private boolean catchValue;
	
	private String stationReference;
	private String parameter;
	private String qualifier;
	private String unitType;
	/**
	 * Taken from the unit converter of the current SetofValues. It decides whether endElement also
	 * adds that array to ordnanceArrays.
	 */
	private boolean hasOrdnanceDatums;
	private String dataType;
	private String stationName;
	private String region;
	/**
	 * Time of the current Value in milliseconds. Long.MIN_VALUE marks that the fast date path
	 * produced no time.
	 */
	private long time = Long.MIN_VALUE;
	/**
	 * Converted flag of the current Value. storeValue may replace it with the missing flag.
	 */
	private byte flag;
	private UnitConversions unitConverters ;
	private UnitConversion currentUnitConverter;
	private FlagConversions seriesFlagConverter;
	private String headerItem;
	
	public EaTimeSeriesContentHandler()
	{
		// Both formats start in GMT until setTimeZone changes them, which must happen before
		// parsing.
		dateTimeFormat.setLenient(true);
		dateTimeFormat.setTimeZone(DateUtils.GMT);
		dateFormat.setLenient(true);
		dateFormat.setTimeZone(DateUtils.GMT);
		timeSeriesArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 10);
		ordnanceArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class,0);
		inStation = false;
		inSetofValues = false;
		unitConverters = null;
		currentUnitConverter = null;
		seriesFlagConverter = null;
		hasOrdnanceDatums = false;
		// This handler rethrows every error passed to super.error, so each format problem aborts
		// the parse instead of being skipped.
		setErrorHandler(new ParseErrorHandler());
	}
	
	/**
	 * Either converter may be null. Without unit converters the units and values are kept as read.
	 * Without a flag converter flag1 is narrowed to a byte unchanged.
	 */
	public EaTimeSeriesContentHandler(UnitConversions unitConverters, FlagConversions seriesFlagConverter)
	{
		this();
		this.unitConverters = unitConverters;
		this.seriesFlagConverter = seriesFlagConverter;
	}
	
	public void setTimeZone(TimeZone timeZone)
	{
		dateTimeFormat.setTimeZone(timeZone);
		if (timeZone.useDaylightTime())
			// With daylight time, date and time are parsed together by dateTimeFormat.
			dateFormat = null;
		else
			dateFormat.setTimeZone(timeZone);
	}
	
	public TimeSeriesArrays getTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver one element's text in several calls, so the trimmed pieces are appended
		// rather than assigned.
		String gotString = new String(ch, start, length).trim();
		if( catchValue && gotString.length() >0 )
			headerItem = headerItem.concat( gotString );
		
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// Inside a Station only SetofValues and, within it, Value elements are handled; other
		// nested elements are ignored.
		if (inStation && !localName.equals("Station"))
		{
			if (inSetofValues && !localName.equals("SetofValues"))
			{
				if (localName.equals("Value"))
				{
					String dateText = attributes.getValue("date");
					String timeText = attributes.getValue("time");
					int n = flagElements.length;
					for(int i = 0; i < n; i++)
					{
						// A flag attribute that is present but is not an integer throws
						// NumberFormatException out of the parse.
						String flagText = attributes.getValue(flagElements[i]);
						if (flagText != null)
							flags[i] = Integer.parseInt(flagText.trim());
						else
							flags[i] = 0;
					}
					this.flag = convertFlags(flags);
					if (timeText == null)
					{
						timeText="00:00:00";
					}
					if (dateText == null)
					{
						// The error handler turns this into an exception, so the code below only
						// runs when a date is present.
						super.error(new SAXParseException("Attribute date is missing", null));
					}
					// Fast path: the date is parsed once per distinct text and the HH:mm:ss offset
					// is added. For 2005-03-01 and 12:30:15 the offset is 12*3600000 + 30*60000 +
					// 15*1000 = 45015000 ms after that day's midnight.
					if ( dateText != null && dateFormat != null)
					{
						if (!dateText.equals(lastParsedDateText))
						{
							try
							{
								lastParsedDate = dateFormat.parse(dateText).getTime();
								lastParsedDateText = dateText;
							}
							catch (ParseException e)
							{
								lastParsedDate = Long.MIN_VALUE;
								lastParsedDateText = null;
								time=Long.MIN_VALUE;
							}
						}
						if( lastParsedDateText != null )
						{
							try
							{
								this.time = lastParsedDate + parseTimeText(timeText);
							}
							catch (ParseException e)
							{
								this.time = Long.MIN_VALUE;
							}
						}
						
					}
					else
						this.time = Long.MIN_VALUE;

					// Any failure of the fast path, or a null dateFormat, falls back to parsing
					// the joined text with dateTimeFormat.
					if( this.time == Long.MIN_VALUE )
					{
						try
						{
							this.time = dateTimeFormat.parse(dateText + " " + timeText).getTime();
						}
						catch (ParseException e)
						{
							super.error(new SAXParseException("Incorrect data time format " + dateText + " " + timeText, null, e));
						}

						catchValue = true;
						headerItem = "";
					}
					// Starts text collection for this Value, whichever path set the time.
					catchValue = true;
					headerItem = "";
				}
			}
			else if (localName.equals("SetofValues"))
			{
				// The error handler turns this report into an exception, so a nested SetofValues
				// ends the parse.
				if (inSetofValues)
					super.error(new SAXParseException("Incorrect format; element 'SetofValues' not closed correctly", null));
				inSetofValues = true;
				parameter = attributes.getValue("parameter");
				if (parameter == null)
					super.error(new SAXParseException("Attribute 'parameter' is missing", null));
				qualifier = attributes.getValue("qualifier");
				dataType = attributes.getValue("dataType");
				unitType = attributes.getValue("units");
				if (unitType == null)
					super.error(new SAXParseException("Attribute 'eaUnits' is missing", null));
				
				// Builds the header from the attributes read above, including a null qualifier or
				// dataType, and opens the array that receives the following Values.
				initiateTimeSeriesArray();
			}
		}
		else if (localName.equals("Station"))
		{
			// A Station nested in an open Station is reported as an error, which ends the parse.
			if (inStation)
				super.error(new SAXParseException("Incorrect format; element 'Station' not closed correctly", null));
			inStation = true;
			stationReference = attributes.getValue("stationReference");
			if( stationReference == null )
				super .error(new SAXParseException("Attribute 'stationReference' is missing", null));
			stationName = attributes.getValue("stationName");
			region = attributes.getValue( "region" );
		}
	}
	
	/**
	 * Expects fixed positions HH:mm:ss; a string shorter than 8 characters throws
	 * a ParseException.
	 */
	private long parseTimeText(String timeText) throws ParseException
	{
		try
		{
			// The separator characters at positions 2 and 5 are not checked, so 12.30.15 gives the
			// same result as 12:30:15.
			int h = Integer.parseInt(timeText.substring(0, 2));
			int m = Integer.parseInt(timeText.substring(3, 5));
			int s = Integer.parseInt(timeText.substring(6, 8));
			return h * 3600000L + m * 60000L + s * 1000L;
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Wrong time format "+ timeText, 0);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			throw new ParseException("Wrong time format "+ timeText, 0);
		}
	}
	
	private byte convertFlags(int [] flags) 
	{
		// Only flags[0] is used. Without a converter it is cast to a byte, so a value above 127
		// wraps to a negative byte.
		if( seriesFlagConverter == null )
			return ((byte)flags[0]) ;
		else
        	return	((byte)seriesFlagConverter.convert(flags[0])) ;
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        if (localName.equals("Station"))
        {
            if (!inStation)
                super.error(new SAXParseException("Incorrect format; element 'Station' not opened correctly", null));
            inStation = false;
        }
        else if (localName.equals("SetofValues"))
        {
            if (!inSetofValues)
                super.error(new SAXParseException("Incorrect format; element 'SetofValues' not opened correctly", null));
            inSetofValues = false;
            
            // Values that the array reports as unreliable become NaN before the array is added to
            // the results.
            removeUnreliableValues( currentArray );
            
            timeSeriesArrays.add(currentArray);
            // hasOrdnanceDatums holds the value set by the latest initiateTimeSeriesArray call.
            if( hasOrdnanceDatums )
            	ordnanceArrays.add(currentArray);
        }
        else if (localName.equals("Value"))
        {
        	if (catchValue)
            {
                // Stores the text gathered since the Value start tag, with the time and flag set
                // at that tag.
                storeValue(headerItem );
             }
            catchValue = false;
        }
    }

    
    private void removeUnreliableValues( TimeSeriesArray currentArray )
    {
    	for (int i=0;i<currentArray.size();i++)
    	{
    		if( currentArray.isValueUnreliable( i ))
    			currentArray.setValue( i, Float.NaN );
    	}
    }
    
	private void initiateTimeSeriesArray()
	{
		// With converters, the file unit selects a converter, and the header gets that converter's
		// output unit instead of the file unit.
		if (unitConverters != null)
		{
			currentUnitConverter = unitConverters.getUnitConverter(unitType);
			unitType = currentUnitConverter.getOutputUnitType();
			hasOrdnanceDatums = currentUnitConverter.convertDatum();
		}
		EaTimeSeriesHeader header = new EaTimeSeriesHeader();
		header.setLocationId(stationReference);
		header.setParameterId(parameter);
		header.setParameterQualifier(qualifier);
		header.setDataType(dataType);
		header.setUnit(unitType);
		header.setLocationName(stationName);
		header.setRegion(region);
		// Arrays with equal headers are kept apart by raising the header index until no stored
		// array matches. A second SetofValues for the same station and parameter therefore gets
		// the next index.
		while( timeSeriesArrays.get( header ) != null)
			header.incrementIndex();
		currentArray = new TimeSeriesArray(header, NoneEquidistantTimeStep.INSTANCE, 100);
	}
	
	private void storeValue(String gotString)
	{
		float value;
		byte missingFlag;
		// Missing values get the converter's missing flag, or 9 when there is no converter.
		if( seriesFlagConverter != null )
			missingFlag = (byte) seriesFlagConverter.missingValuesFlag();
		else 
			missingFlag = 9;
		
		
		try
		{
			value = Float.parseFloat(gotString.trim());
			// Text that parses to NaN marks the value missing. A Value already carrying the
			// missing flag becomes NaN. A value listed in missingValue becomes NaN with the
			// missing flag. Only the remaining values are unit converted.
			if (Float.isNaN(value))
				flag = missingFlag;
			else 
				if (flag==missingFlag)
					value=Float.NaN;
				else if(FloatArrayUtils.contains(missingValue, value))
				{
					value=Float.NaN;
					flag = missingFlag;
				}
				else if (currentUnitConverter!=null)
                	value = currentUnitConverter.convert(value);			
		}
		catch (NumberFormatException e)
		{
			// Text that cannot be parsed, including empty text, is stored as NaN with the missing
			// flag.
			value = Float.NaN;
			flag = missingFlag;
		}

		// The value is stored at the time taken from the preceding Value start tag.
		currentArray.putValue(time, value, flag);
	}

	private static class ParseErrorHandler extends DefaultHandler
	{
		public void error(SAXParseException exception) throws SAXException
		{
			throw exception;
		}
	}
	
	/**
	 * True once any array has gone into ordnanceArrays. Unlike the field of the same name, it does
	 * not depend on the current series.
	 */
	public boolean hasOrdnanceDatums()
	{
		if( ordnanceArrays.size() > 0 )
			return true;
		else 
			return false;
	}
	
	public TimeSeriesArrays getOrdnanceDatumArrays()
	{
		return ordnanceArrays;
	}
	
	
	public void setMissingValues( float[] missingValues )
	{
		this.missingValue = missingValues ;
	}

}
