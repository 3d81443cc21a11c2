/*
 * Turns an EA XML time series document into calls on a TimeSeriesContentHandler, and checks such
 * files against an XSD loaded from the classpath. startParsing must run before any SAX callback,
 * because it binds the content handler and the time zone that the callbacks use. The callbacks
 * share state in instance fields. startElement tracks Station and SetofValues nesting with flags
 * and sends one header per SetofValues. Each Value element sends its time and flag, characters
 * collects its text, and endElement turns that text into a float. As a result, one instance can
 * follow only one document at a time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileValidator;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.XmlTimeSeriesParser;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class EaTimeSeriesParser extends XmlTimeSeriesParser implements TimeSeriesFileValidator
{
	private static final Logger log = Logger.getLogger( EaTimeSeriesParser.class );
	public static final String readerType = "EA";
	public static final String schemaFileName = "templates/EATimeSeriesDataExchangeFormat.xsd";
	private static final float MISSINGVALUE = Float.NaN ;
	private static final char DELIMITER='$';
	/**
	 * dateTimeFormat parses the date and time together and is the fallback path. dateFormat parses
	 * only the date, and parseTimeText then adds the time of day to it.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Consecutive Value elements with the same date text reuse the parsed midnight millis instead
	 * of calling dateFormat again.
	 */
	private long lastParsedDate = Long.MIN_VALUE; //Cache
	private String lastParsedDateText; //Cache
	/**
	 * startElement reads only flagElements[0], the "flag1" attribute.
	 */
	private String flagElements[] = new String[]
	{
		"flag1",
		"flag2",
		"flag3",
		"flag4",
		"flag5",
		"flag6",
		"flag7",
		"flag8",
		"flag9",
		"flag10"
	};
	private boolean inStation;
	private boolean inSetofValues;
	/**
	 * catchValue is true between the start and end of a Value, so characters appends text only
	 * inside a Value.
	 */
	private boolean catchValue;
	/**
	 * Makes sure only the first bad number in a parse is logged; later bad numbers become NaN
	 * silently.
	 */
	private boolean numberFormatErrorDetected=false;
	private String stationReference;
	private String parameter;
	private String qualifier;
	private String unitType;
	/**
	 * Long.MIN_VALUE marks a time that is not yet parsed and triggers the combined date-time
	 * fallback.
	 */
	private long time = Long.MIN_VALUE;
	private String headerItem;
	/**
	 * Maps a "parameter$stationReference" key to how many SetofValues with that pair have been
	 * seen; createTimeSeriesHeader uses this count as the ensemble member index.
	 */
	private Map parameterStationValueSet = new HashMap();

	private TimeSeriesContentHandler timeSeriesContentHandler = null;
	private boolean firstElement=true;

	/**
	 * Both formats default to GMT and lenient parsing until startParsing replaces the zone with
	 * the handler's default.
	 */
	public EaTimeSeriesParser()
	{
		dateTimeFormat.setLenient(true);
		dateTimeFormat.setTimeZone(DateUtils.GMT);
		dateFormat.setLenient(true);
		dateFormat.setTimeZone(DateUtils.GMT);
		inStation = false;
		inSetofValues = false;
		setErrorHandler( new ParseErrorHandler() );
	}
	/**
	 * Opens a buffered stream on the file and delegates to the stream overload, which also closes
	 * the stream; the finally block closes it here again.
	 */
	public void validate(final File file) throws IOException
	{
		if (file == null)
		{
			throw new IllegalArgumentException("file == null");
		}
		final BufferedInputStream inputStream =  new BufferedInputStream(new FileInputStream(file));
		try
		{
			validate(inputStream, file.getPath());
		}
		finally
		{
			inputStream.close();
		}
	}
	/**
	 * Builds a fresh validator on each call and blocks external DTD and schema access by setting
	 * both to an empty string. Any SAXException, including a schema missing from the classpath, is
	 * rethrown as an IOException carrying its message. The stream is closed whether or not
	 * validation succeeds.
	 */
	public void validate(final InputStream inputStream, final String url) throws IOException
	{
		if (inputStream == null)
		{
			throw new IllegalArgumentException("inputStream == null");
		}
		if (url == null)
		{
			throw new IllegalArgumentException("url == null");
		}
		final StreamSource source = new StreamSource(inputStream);
		try
		{
			final Validator validator = getValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			validator.validate(source);
		}
		catch (SAXException e)
		{
			throw new IOException("Validation against XML schema " + schemaFileName + " failed due to: " + e.getMessage());
		}
		finally
		{
			inputStream.close();
		}
	}
	/**
	 * A null handler fails with a NullPointerException here, because its default time zone is read
	 * at once.
	 */
	public void startParsing(TimeSeriesContentHandler timeSeriesContentHandler)
	{
		this.timeSeriesContentHandler = timeSeriesContentHandler;
		setTimeZone(this.timeSeriesContentHandler.getDefaultTimeZone());
	}
	/**
	 * When the zone has daylight saving, dateFormat becomes null. startElement then sets time to
	 * Long.MIN_VALUE for every Value and always parses the date and time together through
	 * dateTimeFormat.
	 */
	private void setTimeZone(TimeZone timeZone)
	{
		dateTimeFormat.setTimeZone(timeZone);
		if (timeZone.useDaylightTime())
		{
			// use DateTime format in parsing time, else DST changes will not be treated correctly
			dateFormat = null;
		}
		else
		{
			dateFormat.setTimeZone(timeZone);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Chunks are trimmed before joining, so whitespace split across chunks is dropped: "1" and
		// "2" give "12".
		String gotString = new String(ch, start, length).trim();
		if (catchValue && gotString.length() > 0)
		{
			headerItem = headerItem.concat(gotString);
		}
	}
	/**
	 * A Value is handled only inside both a Station and a SetofValues. A Station or SetofValues
	 * opened while one is already open is reported as an error.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (inStation && !localName.equals("Station"))
		{
			if (inSetofValues && !localName.equals("SetofValues"))
			{
				if (localName.equals("Value"))
				{
					String dateText = attributes.getValue("date");
					String timeText = attributes.getValue("time");
					String flagText = attributes.getValue(flagElements[0]);
					// A Value with no time attribute is taken as midnight, "00:00:00".
					if (timeText == null)
					{
						timeText = "00:00:00";
					}
					if (dateText == null)
					{
						super.error(new SAXParseException("Attribute date is missing",null));
					}
					if (dateText != null && dateFormat != null)
					{
						// Re-parses only when the date text differs from the cached one, for
						// example a new day in a sequence of hourly values.
						if (!dateText.equals(lastParsedDateText))
						{
							try
							{
								lastParsedDate = dateFormat.parse(dateText).getTime();
								lastParsedDateText = dateText;
							}
							catch (ParseException e)
							{
								// A date that fails to parse clears the cache, so the next Value
								// parses again. Resetting time also forces the combined-format
								// fallback below.
								lastParsedDate = Long.MIN_VALUE;
								lastParsedDateText = null;
								time = Long.MIN_VALUE;
							}
						}
						if (lastParsedDateText != null)
						{
							try
							{
								// Example: "2005-01-01" gives midnight, and "12:30:00" adds
								// 45,000,000 ms.
								time = lastParsedDate + parseTimeText(timeText);
							}
							catch (ParseException e)
							{
								time = Long.MIN_VALUE;
							}
						}
					}
					else
					{
						time = Long.MIN_VALUE;
					}
					// Reached when the date is missing, unparsable, or the zone has daylight
					// saving. The lenient dateTimeFormat then parses "date time" in one go.
					if (time == Long.MIN_VALUE)
					{
						try
						{
							time = dateTimeFormat.parse(dateText + " " + timeText).getTime();
						}
						catch (ParseException e)
						{
							super.error(new SAXParseException("Incorrect data time format",null,e));
						}
						catchValue = true;
						headerItem = "";
					}

					catchValue = true;
					headerItem = "";
					// Time and flag are sent at the start of the Value; its number is only put in
					// endElement, after characters has collected the text.
					timeSeriesContentHandler.setTime(time);
					int flag = getFlag(flagText);
					timeSeriesContentHandler.setFlag(flag);
				}
			}
			else if (localName.equals("SetofValues"))
			{
				if (inSetofValues)
				{
					super.error(new SAXParseException("Incorrect format; element 'SetofValues' not closed correctly",null));
				}
				inSetofValues = true;
				// parameter and units are checked for null, but qualifier may stay null.
				parameter = attributes.getValue("parameter");
				if (parameter == null)
				{
					super.error(new SAXParseException("Attribute 'parameter' is missing",null));
				}
				qualifier = attributes.getValue("qualifier");
				unitType =  attributes.getValue("units");
				if (unitType==null)
				{
					super.error(new SAXParseException("Attribute 'eaUnits' is missing",null));
				}
				// The header is sent here, before any Value, so every following Value belongs to
				// this SetofValues.
				TimeSeriesHeader header = createTimeSeriesHeader();
				timeSeriesContentHandler.setHeader(header);
			}
		}
		else if (localName.equals("Station"))
		{
			if (inStation)
			{
				super.error(new SAXParseException("Incorrect format; element 'Station' not closed correctly",null));
			}
			inStation = true;
			stationReference = attributes.getValue("stationReference");
			if (stationReference == null)
			{
				super.error(new SAXParseException("Attribute 'stationReference' is missing",null));
			}
		}
		// A wrong root element only logs a warning; parsing goes on.
		if (firstElement)
		{
			if (!localName.equals("EATimeSeriesDataExchangeFormat"))
			{
				log.warn("Element 'EATimeSeriesDataExchangeFormat' is missing ! Please check whether the EA xml file is really supplied.");
			}
			firstElement = false;
		}
	}
	/**
	 * Reads the hour, minute and second from fixed positions 0-2, 3-5 and 6-8 without checking the
	 * separators. Example: "12:30:00" gives 43,200,000 + 1,800,000 + 0 = 45,000,000 ms. A text
	 * shorter than 8 characters, such as "1:30:00", throws, which sends startElement to the
	 * dateTimeFormat fallback.
	 */
	private long parseTimeText(String timeText) throws ParseException
	{
		// converts "HH:mm:ss" into milliseconds since midnight
		if (timeText.length() < 8)
		{
			throw new ParseException("Wrong time format " + timeText, 0);
		}
		try
		{
			int h = Integer.parseInt(timeText.substring(0, 2));
			int m = Integer.parseInt(timeText.substring(3, 5));
			int s = Integer.parseInt(timeText.substring(6, 8));
			return h * 3600000L + m * 60000L + s * 1000L;
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Wrong time format " + timeText, 0);
		}
	}
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("Station"))
		{
			if (!inStation)
			{
				super.error(new SAXParseException("Incorrect format; element 'Station' not opened correctly",null));
			}
			inStation = false;
		}
		else if (localName.equals("SetofValues"))
		{
			if (!inSetofValues)
			{
				super.error(new SAXParseException("Incorrect format; element 'SetofValues' not opened correctly",null));
			}
			inSetofValues = false;
		}
		else if (localName.equals("Value"))
		{
			if (catchValue)
			{
				try
				{
					// An IOException from the handler is wrapped in a SAXException, so the SAX
					// parse stops.
					timeSeriesContentHandler.putValue(parseFloatValue(headerItem));
				}
				catch (IOException e)
				{
					throw new SAXException(e);
				}
			}
			// Cleared after each Value so text between elements is not collected.
			catchValue = false;

		}
	}

	/**
	 * A missing flag1 attribute gives 0; a non-integer is thrown directly as a SAXParseException
	 * rather than passed to super.error.
	 */
	private int getFlag(final String flagText) throws SAXParseException
	{
		final int flag;
		if (flagText == null)
		{
			flag = 0;
		}
		else
		{
			try
			{
				flag = Integer.parseInt(flagText);
			}
			catch (final NumberFormatException e)
			{
				throw new SAXParseException("Flag should be an integer " + flagText,null);
			}
		}
		return flag;
	}

	/**
	 * An empty Value leaves headerItem as "", and Float.parseFloat rejects it, so the result is
	 * NaN, the same as for any unparsable text.
	 */
	private float parseFloatValue(String valueText)
	{
		if (valueText == null)
		{
			return MISSINGVALUE;
		}
		else
		{
			float value;
			try
			{
				value = Float.parseFloat(valueText.trim());
			}
			catch (NumberFormatException e)
			{
				value = MISSINGVALUE;
				if (!numberFormatErrorDetected)
				{
					numberFormatErrorDetected = true;
					log.error("Wrong number format,check value-format in whole file! First wrong format -  " + e.getMessage(), e);
				}
			}
			return value;
		}
	}
	/**
	 * The ensemble index counts SetofValues per parameter and station over the whole parse.
	 * Example: the first "H$ST1" set gets 1 and a second one gets 2.
	 */
	private TimeSeriesHeader createTimeSeriesHeader()
	{
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setLocationId(stationReference);
		header.setParameterId(parameter);
		header.setUnit(unitType);
		header.setParameterQualifier(qualifier);
		Integer setNumber = new Integer(1);
		String parStat = parameter + DELIMITER + stationReference;
		Object obj = parameterStationValueSet.get(parStat);
		if (obj != null)
		{
			int number = ((Integer) obj).intValue();
			number++;
			setNumber = new Integer(number);
		}
		parameterStationValueSet.put(parStat,setNumber);
		header.setEnsembleMemberIndex(setNumber);
		return header;
	}

	/**
	 * The schema name has no leading slash, so getResource resolves it relative to this class's
	 * package.
	 */
	private Validator getValidator() throws SAXException
	{
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		URL url = EaTimeSeriesParser.class.getResource(schemaFileName);
		if (url == null)
		{
			throw new SAXException("Cannot find xml schema " + schemaFileName);
		}
		Schema schema = schemaFactory.newSchema(url);
		return  schema.newValidator();
	}
	/**
	 * Rethrows recoverable errors so they abort parsing instead of being ignored, as
	 * DefaultHandler would do.
	 */
	private static class ParseErrorHandler extends DefaultHandler
	{
		public void error(SAXParseException exception) throws SAXException
		{
			throw exception;
		}
	}
}
