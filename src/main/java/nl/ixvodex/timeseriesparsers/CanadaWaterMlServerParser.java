/*
 * Downloads XML time series files from a web directory tree and feeds each one to
 * CanadaWaterMlTimeSeriesParser. setProperties chooses the region and time directories, the
 * timeouts, the proxy and an optional directory for request and response copies. setPeriod must
 * supply the import period before parse. parse expands the period into one URL per region, time
 * directory and day or hour, then fetches each URL in turn over HTTP and parses the body into the
 * shared content handler. A failure on one URL is logged, and the remaining URLs still run.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class CanadaWaterMlServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer {

	private static final Logger log = Logger.getLogger(CanadaWaterMlServerParser.class);

    /**
     * Property keys read in setProperties; each constant's name is the key string.
     */
    public enum ParserProperties {
    	RequestsOutputDirectory,
    	ReadTimeoutMillis,
    	ConnectionTimeoutMillis,
    	RegionDirectory,
    	TimeDirectory
    }
	
    /** The list of CanadaWaterML Region Directories */
    private static final Set<String> REGION_DIRECTORIES = new HashSet<>(Arrays.asList(
    		"AB",
    		"BC",
    		"MB",
    		"NB",
    		"NL",
    		"NS", 
    		"NT",
    		"NU",
    		"ON",
    		"PE",
    		"QC",
    		"SK",
    		"YT"
    		));
    
    /**
     * Allowed time directory names; hourly files are stamped per hour, the other directories per
     * day.
     */
    private static final Set<String> TIME_DIRECTORIES = new HashSet<>(Arrays.asList(
    		"hourly",
    		"today",
    		"yesterday"
    		));
    
    /**
     * Null until setProperties runs; getURLList then falls back to every allowed name.
     */
    private List<String> regionDirectory;
    private List<String> timeDirectory;
    
    /**
     * Splits comma-separated lists and absorbs whitespace around each comma.
     */
    private static final Pattern PATTERN = Pattern.compile("\\s*,\\s*");
    
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    
    /**
     * No time zone is set on these formats, so stamps use the JVM default zone, as do increaseDate
     * and increaseTime through Calendar.getInstance().
     */
    private static final SimpleDateFormat URL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat URL_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHH");
    
    private Period period = null;

    /**
     * The per-run subfolder under requestsOutputDirectory, recomputed by each parse call; when it
     * is null, no request or response copies are written.
     */
    private File writeMessagesToDirectory = null;
    private File requestsOutputDirectory = null;
    private String debugFolderDatePattern = null;

    /**
     * Both timeouts are in milliseconds.
     */
    private int connectionTimeout = 10000;
    private int readTimeout = 10000;

    /**
     * When set, every connection goes through an HTTP proxy at this host and proxyPort.
     */
    private String proxyUrl = null;
    private int proxyPort = 8080;
    
	//----------------Parsing Logic-------------

    /**
	 * Sets the period for which the time series are imported.
	 */
	@Override
	public void setPeriod(Period period) {
		this.period = period;
	}

    @Override
    public void parse(URL url, String fileName, String host, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {

		this.timeSeriesContentHandler = timeSeriesContentHandler;
		long startTime = System.currentTimeMillis();
		
        // The URL list is built from the period, so parse cannot run without one.
        if (period == null) {
            throw new Exception("No period defined for import!");
        }

        // A fresh timestamped subfolder for this run's copies; the folder name pattern comes from
        // the DebugFolderDatePattern property.
        writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(requestsOutputDirectory, debugFolderDatePattern,
                System.currentTimeMillis(), timeSeriesContentHandler.getDefaultTimeZone());
        
        List<String> urlList = getURLList(url);
        
        for (String singleUrl : urlList) {
        	// Each URL gets its own try, so a missing file or bad response is logged and skipped
        	// instead of stopping the import.
        	try {
				if (writeMessagesToDirectory != null) {
                    // The saved request file contains only the URL text.
                    writeMessagesToFile(singleUrl);
                }
				
				URL depOutUrl = new URL(singleUrl);
                HttpURLConnection httpURLConnection = getHttpURLConnection(depOutUrl);
				// The stream is closed before the disconnect in finally, whether parsing succeeds
				// or throws.
				try (InputStream stream = getResponseStream(httpURLConnection)) {
                    handleResponse(stream);
                } finally {
                	httpURLConnection.disconnect();
                }
			} catch (Exception e) {
				log.warn("Error importing timeseries from CanadaWaterMl :" + singleUrl + ": " + e.getMessage());
			}
        }

        
		if(log.isDebugEnabled())
			log.debug("Swe2 parsing on url " + url + " succeeded in " + (System.currentTimeMillis() - startTime) + " milliseconds");

    }
    
    private void writeMessagesToFile(String content) {

        File outputFile = new File(writeMessagesToDirectory,
                System.currentTimeMillis() + " " + "CanadaWaterMlRequest" + ".xml");
        try {
            FileUtils.writeText(outputFile, content);
        } catch (IOException e) {
            log.warn(String.format("Failed writing %s to file %s !", "CanadaWaterMlRequest",
                    outputFile.getAbsolutePath()));
        }
    }
	
	private InputStream getResponseStream(HttpURLConnection httpURLConnection) throws IOException {
        //Check response code
        int responseCode = httpURLConnection.getResponseCode();
        // Any status other than 200 throws, with the error body text included when the server
        // sends one.
        if (responseCode != 200) {
            throw new IOException(String.format("URL %s: Invalid response code %d: %s.", httpURLConnection.getURL().toString(), responseCode,
                    httpURLConnection.getErrorStream() == null ? "" : new String(IOUtils.readBytes(httpURLConnection.getErrorStream()))));
        }

        String contentEncoding = httpURLConnection.getHeaderField("Content-Encoding");
        InputStream stream = httpURLConnection.getInputStream();
        if (writeMessagesToDirectory != null) {
            File outputFile = new File(writeMessagesToDirectory,
                    System.currentTimeMillis() + "_" + "WaterMlResponse.xml");
            // Wraps the undecoded stream, so the debug copy is taken before gzip decompression.
            stream = DebugUtils.getDebugInputStream(stream, outputFile);
        }

        // Only an exact "gzip" Content-Encoding value is decompressed.
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            return new GZIPInputStream(stream);
        }

        return stream;
    }
    
	private void handleResponse(InputStream stream) throws IOException {
		IOUtils.parse(stream, "waterml2_response", new CanadaWaterMlTimeSeriesParser(), timeSeriesContentHandler);
	}
	

	/**
	 * Builds one url per region directory, time directory and time stamp of the period.
	 * @param url
	 * @return urls for each hour (hourly directory) or day (other directories) of the specified period
	 */
	private List<String> getURLList(URL url) {

		String urlstring = url.toString();

		//For each region and time directory the URL is:
		//url/region/timeDirectory/timeDirectory_region_date_e.xml

		if (timeDirectory == null)
			timeDirectory = new ArrayList<>(TIME_DIRECTORIES);
		
		if (regionDirectory == null)
			regionDirectory  = new ArrayList<>(REGION_DIRECTORIES);

		Date start = period.getStartDate();
		Date end = period.getEndDate();

		Set<String> daysSet = new HashSet<>();
		Set<String> hoursSet = new HashSet<>();
		List<String> urlList = new ArrayList<>();


		// Day stamps step one day from the start while still before the end. The end minus 1 ms is
		// then added so a last partial day counts: for 22:30 to 01:00 the next day, the loop
		// yields only the first day and this step adds the second.
		do {
			daysSet.add(URL_DATE_FORMAT.format(start));
			start = increaseDate(start);
		} while (start. before(end));
		// Skipped for an empty or reversed period, which still yields the start stamp from the
		// do-loop.
		if (end.after(period.getStartDate()))
			daysSet.add(URL_DATE_FORMAT.format(new Date(end.getTime() - 1)));
		
		// For the same 22:30 to 01:00 period, the hour stamps are 22, 23 and 00; the sets drop
		// repeated stamps.
		if (timeDirectory.contains("hourly")) {
			start = period.getStartDate();
			do {
				hoursSet.add(URL_DATE_TIME_FORMAT.format(start));
				start = increaseTime(start);
			} while (start. before(end));
			if (end.after(period.getStartDate()))
				hoursSet.add(URL_DATE_TIME_FORMAT.format(new Date(end.getTime() - 1)));
		}



		// Builds url/REGION/td/td_region_stamp_e.xml, with the region upper-case in the path and
		// lower-case in the file name. Because the stamps come from HashSets, the URLs are not in
		// chronological order.
		regionDirectory.forEach(rd -> timeDirectory.forEach(td -> {

			if ("hourly".equals(td))
				hoursSet.forEach((dateString) -> {
					urlList.add(urlstring + "/" + rd + "/" + td + "/" + td + "_" + rd.toLowerCase() + "_" + dateString  + "_e.xml");
				});
			else
				daysSet.forEach((dateString) -> {
					urlList.add(urlstring + "/" + rd + "/" + td + "/" + td + "_" + rd.toLowerCase() + "_" + dateString  + "_e.xml");
				});

		}));

		return urlList;
	}
	
	/**
	 * Calendar arithmetic in the default zone, so a day step keeps the wall-clock time across
	 * daylight saving changes.
	 */
	private static Date increaseDate(Date date)  {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);

		return cal.getTime();
	}
	
	private static Date increaseTime(Date date)  {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR, 1);

		return cal.getTime();
	}



    /**
     * Region and time lists are replaced on every call and validated first, so an invalid list
     * throws before the output directory, timeouts or proxy change.
     */
    @Override
    public void setProperties(Properties properties) {
    	
    	setRegionDirectory(properties);
    	setTimeDirectory(properties);

    	String outputDirectory = properties.getString(ParserProperties.RequestsOutputDirectory.toString(), null);
    	
        if (outputDirectory != null) {
            File outputDirectoryFile = new File(outputDirectory);
            // A missing output directory is created; failure to create it is a configuration
            // error.
            if (!outputDirectoryFile.exists() && !outputDirectoryFile.mkdirs()) {
                throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + outputDirectory);
            }

            writeMessagesToDirectory = outputDirectoryFile;
            // Stored twice because requestsOutputDirectory stays the base, while
            // writeMessagesToDirectory is replaced by the run subfolder at the start of each
            // parse.
            requestsOutputDirectory = outputDirectoryFile;
        }
        debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
        readTimeout = properties.getInt(ParserProperties.ReadTimeoutMillis.toString(), 10000);
        connectionTimeout = properties.getInt(ParserProperties.ConnectionTimeoutMillis.toString(), 10000);

        proxyUrl = properties.getString("proxyUrl", null);
        // The proxy keys are plain strings, not names from ParserProperties.
        proxyPort = properties.getInt("proxyPort", 8080);
        if (log.isDebugEnabled() && proxyUrl != null) {
            log.debug("Use proxy for CanadaMeteo "+proxyUrl+':' + proxyPort);
        }
    }
    
    private void setRegionDirectory(Properties properties) {

    	String regionsFromImportConfig = properties.getString(ParserProperties.RegionDirectory.toString(), null);
    	
    	if (regionsFromImportConfig == null) {
    		regionDirectory = new ArrayList<>(REGION_DIRECTORIES);
    	} else {
    		regionDirectory = new ArrayList<>();
    		
    		// Names are matched case-sensitively, and unknown entries are dropped without warning;
    		// only an all-unknown list throws. For example, "ON, qc, XX" keeps only ON.
    		List<String> regionsInputByUser = Arrays.asList(PATTERN.split(regionsFromImportConfig));
    		regionsInputByUser.forEach(s -> {
    			if (REGION_DIRECTORIES.contains(s)) 
    				regionDirectory.add(s);
    		});
    		
    		if (regionDirectory.isEmpty()) {
    			String allowedAreas = String.join(",", REGION_DIRECTORIES);
        		throw new IllegalArgumentException(String.format(
        				"Incorrect import configuration of property RegionDirectory: %s " + 
        				"If property RegionDirectory is present, must contain at least one of the following strings in a comma separated format: %s", regionsFromImportConfig,allowedAreas));
        	}
    	}
    }
    
    private void setTimeDirectory(Properties properties) {

    	// Same rules as setRegionDirectory, for hourly, today and yesterday. An entry repeated in
    	// the list is kept twice, so its URLs are requested twice.
    	String regionsFromImportConfig = properties.getString(ParserProperties.TimeDirectory.toString(), null);
    	
    	if (regionsFromImportConfig == null) {
    		timeDirectory = new ArrayList<>(TIME_DIRECTORIES);
    	} else {
    		timeDirectory = new ArrayList<>();
    		
    		List<String> regionsInputByUser = Arrays.asList(PATTERN.split(regionsFromImportConfig));
    		regionsInputByUser.forEach(s -> {
    			if (TIME_DIRECTORIES.contains(s)) 
    				timeDirectory.add(s);
    		});
    		
    		if (timeDirectory.isEmpty()) {
    			String allowedAreas = String.join(",", TIME_DIRECTORIES);
        		throw new IllegalArgumentException(String.format(
        				"Incorrect import configuration of property TimeDirectory: %s " + 
        				"If property TimeDirectory is present, must contain at least one of the following strings in a comma separated format: %s", regionsFromImportConfig,allowedAreas));
        	}
    	}
    }
    
    /**
     * Only opens the connection and sets its options; the request is sent when getResponseStream
     * asks for the response code.
     */
    private HttpURLConnection getHttpURLConnection(URL urlAddress) throws Exception {

        HttpURLConnection httpURLConnection = null;
        if (proxyUrl == null) {
            httpURLConnection = (HttpURLConnection) urlAddress.openConnection();
        } else {
        	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, proxyPort));
            httpURLConnection = (HttpURLConnection) urlAddress.openConnection(proxy);
        }

        // Set timeouts
        httpURLConnection.setConnectTimeout(connectionTimeout);
        httpURLConnection.setReadTimeout(readTimeout);

        // Set headers and stuff
        httpURLConnection.setDoOutput(false);
        // The request is a plain GET without a body.
        httpURLConnection.setDoInput(true);

        return httpURLConnection;
    }

}
