/*
 * Imports sea level series from a JSON web service in two passes. A station list request builds
 * one header per distinct station code, with a point geometry and the slevel parameter. Then one
 * data request is made per accepted header, and its slevel and stime records are passed to the
 * content handler. setProperties fills a location-to-sensor map: a mapped station gets a sensor
 * filter in its request and keeps only that sensor's records. setPeriod, called before parse, adds
 * GMT start and end bounds to each data request.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IOCSeaLevelMonitoringTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PropertiesConsumer, PeriodConsumer, BackupServerUrlConsumer
{
	private static final Logger log = LogManager.getLogger();

	public static final String SEA_LEVEL_PARAMETER = "slevel";
	
	public static final String SEA_LEVEL_MEASUREMENT_TIME = "stime";
	
	public static final String SEA_LEVEL_SENSOR = "sensor";
	

	/**
	 * Static and so shared by every instance; used in milliseconds for both the connect and read
	 * timeouts, cast to int.
	 */
	private static long connectionTimeOut = 10000L;

	/**
	 * Location id to sensor id, filled by setProperties; a station without an entry is requested
	 * and applied for all sensors.
	 */
	private final Map<String,String> locationSensorMap = new HashMap<>();
	private Period period = null;
	private FastDateFormat dateFormat = null;

	public IOCSeaLevelMonitoringTimeSeriesParser()
	{
		period = null;
		dateFormat = null;
	}

	public void parse(URL resource, String fileName, String dunno, TimeSeriesContentHandler contentHandler) throws Exception
	{
		// Built in GMT, the time zone of the stime values returned by the server. Period bounds
		// are sent at minute resolution, so seconds are dropped.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT,Locale.US, null);
		parseJsonStream(contentHandler,resource, locationSensorMap, period, dateFormat);
	}
	
	private static void parseJsonStream(TimeSeriesContentHandler contentHandler, URL resource, Map<String, String> locationSensorMap, Period period, FastDateFormat dateFormat) throws IOException
	{
		String urlString = resource.toString();
		// Lets every later parameter start with '&': a base URL without '?' gains one, so the
		// station list request ends in "?&query=stationlist".
		if(!urlString.contains("?")) urlString+="?";
		// The station list must be read first, because the data requests are built from its
		// headers.
		Set<DefaultTimeSeriesHeader> timeSeriesHeaders = parseHeaders(contentHandler, urlString);
		parseValues(contentHandler, urlString, timeSeriesHeaders, locationSensorMap, period, dateFormat);
	}

	private static Set<DefaultTimeSeriesHeader> parseHeaders(TimeSeriesContentHandler contentHandler, String urlString) throws IOException
	{	
		URL url = new URL(urlString + "&query=stationlist");
		HttpURLConnection conn = getHttpURLConnection(url);	
		InputStream in = conn.getInputStream();
		return parseJsonStreamHeaders(contentHandler,in);
	}
	
	protected static Set<DefaultTimeSeriesHeader> parseJsonStreamHeaders(TimeSeriesContentHandler contentHandler, InputStream in) throws IOException
	{
		// Registers -999.9999 to -999 as missing values on the handler before any station is read.
		contentHandler.addMissingValueRange(-999.9999f, -999f);
		
		Set<DefaultTimeSeriesHeader> headers = new HashSet<>();
		Set<String> locationIds = new HashSet<>();
		
		String latitude, longitude;
		DefaultTimeSeriesHeader header;
		
		JsonFactory factory = new JsonFactory();
		
		try (JsonParser jp = factory.createParser(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			// Expects a top-level array of flat station objects; the first pass consumes
			// START_ARRAY and its inner loop reads to the first object's END_OBJECT, later passes
			// consume each START_OBJECT.
			while(jp.nextToken() != JsonToken.END_ARRAY)
			{
				header = new DefaultTimeSeriesHeader();
		
				// Reset per station so coordinates never carry over from the previous object.
				latitude = "";
				longitude = "";
				
				while(jp.nextToken() != JsonToken.END_OBJECT)
				{
					// Only Code, Lat and Lon are read; after nextToken the value token keeps the
					// same current name, so the other two checks cannot match it.
					if(TextUtils.equals("Code", jp.getCurrentName()))
					{
						jp.nextToken();
						header.setLocationId(jp.getText());
					}
					
					if(TextUtils.equals("Lat", jp.getCurrentName()))
					{
						jp.nextToken();
						latitude = jp.getText();
					}
					
					if(TextUtils.equals("Lon", jp.getCurrentName()))
					{
						jp.nextToken();
						longitude = jp.getText();
					}	
				}	
				
				// a station can occur more than once in the station list; only its first occurrence is used
				if(locationIds.contains(header.getLocationId())){
					continue;
				}
				locationIds.add(header.getLocationId());
				
				// An unparsable coordinate throws IOException here and aborts the whole station
				// list.
				header.setGeometry(new PointGeometry(determineGeometry(contentHandler, latitude, longitude)));						
				header.setParameterId(SEA_LEVEL_PARAMETER);
			
				headers.add(header);						
			}		
		}
		return headers;		
	}
	
	/**
	 * y is parsed from the longitude and x from the latitude, and createXYZ gets the longitude
	 * first: Lat 52.1 and Lon 4.3 give createXYZ(4.3, 52.1, 0.0) on the handler's default geo
	 * datum.
	 */
	private static GeoPoint determineGeometry(TimeSeriesContentHandler contentHandler, String latitude, String longitude) throws IOException
	{
		double y = TextUtils.tryParseDouble(longitude, Double.NaN); 
		if(Double.isNaN(y))
			throw new IOException("Number expected for y coordinate;" + longitude);

		double x = TextUtils.tryParseDouble(latitude, Double.NaN); 
		if(Double.isNaN(x))
			throw new IOException("Number expected for x coordinate;" + latitude);
		
		return contentHandler.getDefaultGeoDatum().createXYZ(y, x, 0.0);
	}
	
	private static void parseValues(TimeSeriesContentHandler contentHandler, String urlString, Set<DefaultTimeSeriesHeader> headers, Map<String, String> locationSensorMap, Period period, FastDateFormat dateFormat) throws IOException
	{
		String url;
		String sensorId;
		URL u;
		JsonFactory factory = new JsonFactory();
		for(DefaultTimeSeriesHeader header : headers)
		{
			contentHandler.setTimeSeriesHeader(header);
			// No request is made for a station whose header is rejected for all times.
			if(contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) continue;

			sensorId = locationSensorMap.get(header.getLocationId());
			// For code ABC this gives "...?&query=data&code=ABC", before any period or sensor
			// parameters are added.
			url = urlString + "&query=data&code=" + URLEncoder.encode(header.getLocationId(), "UTF-8");
			
			// period
			if(period != null)
			{
				long t1 = period.getStartTime();
				long t2 = period.getEndTime();
				// The bounds are formatted in GMT, like the returned stime values are parsed.
				String d1 = dateFormat.format(t1);
				String d2 = dateFormat.format(t2);

				// URLEncoder turns the space between date and time into '+' and the colon into
				// "%3A".
				url += "&timestart=" + URLEncoder.encode(d1, "UTF-8");
				url += "&timeend=" + URLEncoder.encode(d2, "UTF-8");
			}
			
			// sensorId
			if(sensorId != null)
			{
				// Only the sensor id is encoded; the "[]" in the parameter name is sent as
				// written.
				url += "&includesensors[]=" + URLEncoder.encode(sensorId,"UTF-8");
			}

			
			log.info("Retrieving data from station " + header.getLocationId() + " with url: " + url);
			
			u = new URL(url);
			HttpURLConnection conn = getHttpURLConnection(u);	
			InputStream in = conn.getInputStream();
			
			
			
			// The try-with-resources in parseJsonStreamValues closes the parser, which with
			// Jackson's default settings also closes this stream.
			parseJsonStreamValues(contentHandler, factory, in, sensorId);
		}
	}
	
	/**
	 * Walks every token; slevel, stime and sensor fields set the pending value, time and sensor,
	 * and each END_OBJECT applies the pending record. curSensor is not reset between records, so a
	 * record without a sensor field is compared with the previous record's sensor.
	 */
	protected static void parseJsonStreamValues(TimeSeriesContentHandler contentHandler, JsonFactory factory, InputStream in, String sensorId) throws IOException
	{

		JsonToken token;
		String curSensor = null;
		
		try (JsonParser jp = factory.createParser(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			while((token = jp.nextToken()) != null)
			{
				if(token != JsonToken.END_OBJECT)
				{
					
					if(TextUtils.equals(SEA_LEVEL_PARAMETER, jp.getCurrentName()))
					{
						jp.nextToken();
						contentHandler.setValue('.', jp.getText());
					}
					if(TextUtils.equals(SEA_LEVEL_MEASUREMENT_TIME, jp.getCurrentName()))
					{
						jp.nextToken();
						// Response times carry seconds and are read in GMT, unlike the
						// minute-resolution request bounds.
						contentHandler.setTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", jp.getText());
					}	
					if(TextUtils.equals(SEA_LEVEL_SENSOR, jp.getCurrentName()))
					{
						jp.nextToken();
						curSensor = jp.getText();
					}
				}
				else
				{
					if(!contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
					{
						// With sensorId "S1" only records whose sensor field equals "S1" are
						// applied; with no mapped sensor every record not rejected for its time is
						// applied.
						if(sensorId == null || sensorId.equals(curSensor))
						{
							contentHandler.applyCurrentFields();
						}
					}
				}
			}	
		}
	}
	
	private static HttpURLConnection getHttpURLConnection(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout((int) connectionTimeOut);
		conn.setReadTimeout((int) connectionTimeOut);
		conn.setDoInput(true);
		return conn;
	}
	
	/** Called to assign additional properties to work */
	public void setProperties(Properties properties)
	{
		// Cleared first so a repeated call replaces the mapping instead of merging with it.
		locationSensorMap.clear();
		
		String k,v;
		for (int i=0;i<properties.size();i++)
		{
			k = properties.getKey(i);
			v = properties.getString(i);
			// A later duplicate key overwrites the earlier sensor id.
			locationSensorMap.put(k, v);
		}
	}
	
	public void setConnectionTimeout(int timeout)
	{
		// The field is static, so this changes the timeout for every instance and all later
		// requests.
		connectionTimeOut = timeout;
	}
	
	public void setBackupServerUrls(URL[] backupServerUrlss){	
		//do nothing;
	}
	
	public void setPeriod(Period periodIn)
	{
		// A null period leaves timestart and timeend out of the data requests.
		period = periodIn;
	}
}
