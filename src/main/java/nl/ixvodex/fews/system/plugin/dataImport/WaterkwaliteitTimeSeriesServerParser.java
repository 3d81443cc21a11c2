/*
 * Imports time series from a JSON web response. parse builds a query URL, adding startTime and
 * endTime from the period given to setPeriod when there is one. It then opens an HTTP connection
 * with 10 second timeouts and streams the body through Jackson. Field texts of objects inside an
 * array are gathered in instance fields shared by parseJsonStreamValues, parseObjectFields and
 * initializeValues. When an object ends with latitude, longitude, parameter, timestamp and value
 * all present, a header with point geometry, the time and the value go to the content handler and
 * the fields are reset.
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
import java.text.SimpleDateFormat;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class WaterkwaliteitTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {
	private static final Logger log = Logger.getLogger(WaterkwaliteitTimeSeriesServerParser.class);
    public static final String PARAMETER = "parameter";
    public static final String TIME = "timestamp";
    public static final String VALUE = "value";
    public static final String LAT = "latitude";
    public static final String LON = "longitude";
    public static final String QUALIFIER = "category";

    private Period period = null;
    /**
     * Pattern is 14 digits with no separators: day, month, four-digit year, 24-hour hour, minute,
     * second, formatted in the JVM default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");

    @Override
    public void parse(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
    	// The username and password are not used; the connection is opened without credentials.
    	parseJsonStream(timeSeriesContentHandler, url);    	
    }

    private void parseJsonStream(TimeSeriesContentHandler timeSeriesContentHandler, URL url) throws IOException {
    	String queryUrl = url.toString();
    	// Ensures a query string exists so time parameters can be appended directly.
    	if (!queryUrl.contains("?")) queryUrl = queryUrl + "?";

    	// For example path?x=1 becomes path?x=1&startTime=...&endTime=..., while path becomes
    	// path?startTime=...&endTime=...
    	if (period != null) {
    		// separate the time parameters from an existing query string
    		if (!queryUrl.endsWith("?") && !queryUrl.endsWith("&")) queryUrl += "&";
	        queryUrl += "startTime=" + dateFormat.format(period.getStartTime());
	        queryUrl += "&endTime=" + dateFormat.format(period.getEndTime());
    	} else {
    		log.info("No period was specified for the json import. Assuming that the URL contains time information");
    	}
        
        log.info("url: " + queryUrl);
        parseObjects(timeSeriesContentHandler, queryUrl);
    }

    /**
     * x comes from longitude and y from latitude, with z fixed at 0. NaN serves as the
     * parse-failure marker, so unparseable or null text raises an IOException that aborts the
     * whole import.
     */
    private static PointGeometry determineGeometry(TimeSeriesContentHandler timeSeriesContentHandler, String latS, String lonS) throws IOException {
        double x = TextUtils.tryParseDouble(lonS, Double.NaN);
        if (Double.isNaN(x))
            throw new IOException("Number expected for y coordinate;"+lonS);
        double y = TextUtils.tryParseDouble(latS, Double.NaN);
        if (Double.isNaN(y))
            throw new IOException("Number expected for x coordinate;"+latS);

        return new PointGeometry(timeSeriesContentHandler.getDefaultGeoDatum().createXYZ(x, y, 0.0));
    }    
    
    private void parseObjects(TimeSeriesContentHandler timeSeriesContentHandler, String url) throws IOException {
        HttpURLConnection conn = getHttpURLConnection(new URL(url));
        InputStream is = conn.getInputStream();

        parseJsonStreamValues(timeSeriesContentHandler, is);
    }

    /**
     * Text of the fields of the object being read; each stays null until its field is seen.
     */
    String lat = null;
    String lon = null;
    String time = null;
    String value = null;
    String qualifier = null;
    String parameter = null;
    DefaultTimeSeriesHeader header = null;
    /**
     * Package-private and takes the stream directly, so JSON can be fed without an HTTP call. Any
     * START_ARRAY switches collection on and any END_ARRAY, at whatever depth, switches it off
     * until the next START_ARRAY.
     */
    void parseJsonStreamValues(TimeSeriesContentHandler timeSeriesContentHandler, InputStream is) throws IOException {
        final JsonFactory jsonFactory = new JsonFactory();
        try (JsonParser jp = jsonFactory.createParser(new InputStreamReader(is, IOUtils.UTF8_CHARSET))) {
	        initializeValues();
	        boolean startParsing = false;
	        JsonToken token; 
	        while( (token = jp.nextToken()) != null) {
	        	if (token == JsonToken.START_ARRAY) {
	        		startParsing = true;
	        	}
	        	if (token == JsonToken.END_ARRAY) {
	        		startParsing = false;
	        	}
	        	
	        	// Read tokens while inside an array and not at the end of an object.
	        	if (token != JsonToken.END_OBJECT && startParsing) {

		            // Start of a new object. Time to initialize.
		        	if (token == JsonToken.START_OBJECT) {
		        		initializeValues();
		        	}
	
		        	// Time to parse the fields of the object.
		            if (token == JsonToken.FIELD_NAME) {
		                String currentName = jp.getCurrentName();
		                parseObjectFields(jp, currentName);
		            }
	            
	            // Apply once all required values are assigned.
	        	} else {
	            	// An object lacking any required field is dropped silently; the next
	            	// START_OBJECT clears what it left behind.
	            	if (header != null && lat != null && lon != null && parameter != null 
	            			&& time != null && value != null) {
	            		header.setGeometry(determineGeometry(timeSeriesContentHandler, lat, lon));
	            		header.setParameterId(parameter);
	            		if (qualifier != null)
	            			header.setQualifierIds(new String[] {qualifier});

	            		timeSeriesContentHandler.setTimeSeriesHeader(header);
		    	        // The timestamp text must be a plain integer, otherwise Long.parseLong
		    	        // throws NumberFormatException, e.g. for 1.5 or ISO date text.
		    	        timeSeriesContentHandler.setTime(Long.parseLong(time));

		    	        // The decimal separator is picked per value: "3,5" is passed with ',' and
		    	        // "3.5" with '.'.
		    	        if (value.contains(","))
		        			timeSeriesContentHandler.setValue(',', value);
		        		else
		        			timeSeriesContentHandler.setValue('.', value);
		    	        
		    	        timeSeriesContentHandler.applyCurrentFields();
		    	        
		    	        // reset all data objects.
		    	        initializeValues();
	            	} 
	        	}
	        }
        }
    }

	private void initializeValues() {
		lat = null;
		lon = null;
		time = null;
		value = null;
		qualifier = null;
		parameter = null;		
		header = new DefaultTimeSeriesHeader();
	}
    
	/**
	 * Each recognised name advances to its value token and keeps getText, so numbers stay as their
	 * literal text. For unknown names the value is left to the main loop, where a nested object
	 * value triggers a reset.
	 */
	private void parseObjectFields(JsonParser jp, String currentName) throws IOException {
		if (TextUtils.equals(PARAMETER, currentName)) {
			jp.nextToken(); // move to value
			parameter = jp.getText();
	    }
		if (TextUtils.equals(LAT, currentName)) {
			jp.nextToken(); // move to value
            lat = jp.getText();
        }
		if (TextUtils.equals(LON, currentName)) { 
			jp.nextToken(); // move to value
            lon = jp.getText();
        }
		if (TextUtils.equals(TIME, currentName)) {
			jp.nextToken(); // move to value
			time = jp.getText();
        }
		if (TextUtils.equals(VALUE, currentName)) {
			jp.nextToken(); // move to value
			value = jp.getText();
        }
		if (TextUtils.equals(QUALIFIER, currentName)) {
			jp.nextToken(); // move to value
			qualifier = jp.getText();
        }
	}
    
   
    /**
     * Both timeouts are 10000 milliseconds; the connection is only prepared here, and
     * getInputStream in parseObjects performs the request.
     */
    private static HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        final HttpURLConnection httpConnection;
        httpConnection = (HttpURLConnection) (url.openConnection());
        final int connectionTimeout = 10000;
        httpConnection.setConnectTimeout(connectionTimeout);
        final int readTimeout = 10000;
        httpConnection.setReadTimeout(readTimeout);
	    
        httpConnection.setDoInput(true);
        return httpConnection;
    }
    


    @Override
    public void setPeriod(Period period) {
        // A null period means no time parameters are added and the URL must already hold any time
        // window.
        this.period = period;
    }
}
