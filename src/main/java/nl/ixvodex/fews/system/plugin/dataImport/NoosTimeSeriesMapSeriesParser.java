/*
 * Downloads time series from an HTTP server in batches and passes the parsed values to a content
 * handler. The headers and period must be set through the two setters before parse is called.
 * parse groups the headers by their single qualifier and then by parameter, and sends one request
 * per group of at most 40 locations, using basic authentication. Each response is read line by
 * line: a block of '#' lines starts the next series in request order, and every other line gives
 * one time and one value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;


public class NoosTimeSeriesMapSeriesParser
implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer,
PeriodConsumer {
	private static final Logger log = Logger.getLogger(NoosTimeSeriesMapSeriesParser.class);

	//
	// State attributes
	//
	private FastDateFormat dateFormat = null;
	/**
	 * Set through setTimeSeriesHeaders and read by parse without a null check, so it must be set
	 * first.
	 */
	private TimeSeriesHeader[] headers = null;
	/**
	 * Must be a concrete period before parse; parse rejects both null and Period.ANY_TIME.
	 */
	private Period period = null;

	// Receives the parsed time series
	private TimeSeriesContentHandler contentHandler = null;


	/**
	 * @param timeSeriesHeaders array of time series to download
	 */
	@Override
	public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
		this.headers = timeSeriesHeaders;
	}

	@Override
	public void setPeriod(final Period period) {
		this.period = period;
	}

	@Override
	public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler contentHandler) throws IOException {

		if (period == null)
			throw new IllegalStateException("period == null");

		if (period == Period.ANY_TIME)
			throw new IllegalStateException("period == Period.ANY_TIME");

		// Initialise
		this.dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getTimeZone("GMT"), Locale.US, this.dateFormat) ;
		this.dateFormat.setLenient(false);
		this.contentHandler = contentHandler;

		// Both ends are formatted as twelve-digit minute stamps in GMT, matching the timezone=gmt
		// argument sent to the server.
		String periodQuery = "&tstart=" + dateFormat.format(period.getStartTime()) + "&tstop=" + dateFormat.format(period.getEndTime()) + "&timezone=gmt";

		// first split headers by qualifier
		HashMap<String, ArrayList<TimeSeriesHeader>> perQualifier = new HashMap<String, ArrayList<TimeSeriesHeader>>();
		// Each header needs exactly one qualifier, because it becomes the source argument of the
		// request; zero or several qualifiers throw.
		for (int i=0, n= headers.length; i < n; i++) {
			if (headers[i].getQualifierCount() == 0) {
				throw new IllegalArgumentException("Qualifier is missing for " + headers[i]);
			}
			if (headers[i].getQualifierCount() > 1) {
				throw new IllegalArgumentException("Only one qualifier is allowed for " + headers[i]);
			}
			if (perQualifier.get(headers[i].getQualifierId(0)) == null) {
				perQualifier.put(headers[i].getQualifierId(0), new ArrayList<TimeSeriesHeader>());
			}
			perQualifier.get(headers[i].getQualifierId(0)).add(headers[i]);
		}
		// For each qualifier: split by parameter
		for (String qualifierId : perQualifier.keySet()) {
			ArrayList<TimeSeriesHeader> headersPerQualifier = perQualifier.get(qualifierId);
			HashMap<String, ArrayList<TimeSeriesHeader>> perParameter = new HashMap<String, ArrayList<TimeSeriesHeader>>();
			for(TimeSeriesHeader aHeader : headersPerQualifier){
				if (perParameter.get(aHeader.getParameterId()) == null) {
					perParameter.put(aHeader.getParameterId(), new ArrayList<TimeSeriesHeader>());
				}
				perParameter.get(aHeader.getParameterId()).add(aHeader);
			}

			for (String parameterId : perParameter.keySet()) {
				ArrayList<TimeSeriesHeader> headersPerParameter = perParameter.get(parameterId);

				// Sets the number of locations per request. For example, 95 headers give chunks
				// starting at 0, 40 and 80, holding 40, 40 and 15 locations.
				int chunkSize = 40;
				for (int chunk = 0; chunk < headersPerParameter.size(); chunk = chunk + chunkSize ) {
					String textWithSpaces = url.toExternalForm() + "/get_map2series.php?loc=";

					for (int i=chunk, n = Math.min(headersPerParameter.size(), chunk + chunkSize); i < n; i++){
						TimeSeriesHeader header = headersPerParameter.get(i);
						String locationId = header.getLocationId();
						textWithSpaces += locationId;
						// Adds ';' after every location except the last one of the chunk. For the
						// chunk at 80 of 95, the limit is min(94, 119) = 94, so index 94 gets no
						// separator.
						if (i < Math.min(headersPerParameter.size()-1,  chunk+chunkSize-1))
							textWithSpaces += ";";				
					}
					//REST api = get_map2series.php?loc=<locations>&source=<qualifier>&unit=<parameter>&tstart=<yyyyMMddHHmm>&tstop=<yyyyMMddHHmm>&timezone=gmt
					textWithSpaces += "&source=" + qualifierId + "&unit=" + parameterId + periodQuery;
					// Spaces in ids and in the base URL become %20 before the URL is built.
					String urlText = TextUtils.replaceAll(textWithSpaces, " ", "%20");
					URL fullUrl = new URL(urlText);
					if (log.isDebugEnabled()){
						log.debug(fullUrl.toExternalForm());
					}

					HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();
					try {
						login(connection, username, password);
						LineReader reader = new LineReader(new InputStreamReader(connection.getInputStream()), "noos server");
						try {
							// Passing the chunk start makes the first '#' block of this response
							// map to headersPerParameter.get(chunk).
							parse(reader, headersPerParameter, chunk);
						} finally {
							reader.close();
						}
					} finally {
						connection.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Order of result has to be sorted in accordance to order of list of time series headers 
	 * This order is used for parsing!
	 */
	private void parse(final LineReader reader, final ArrayList<TimeSeriesHeader> headersPerParameter, final int start) throws IOException {
		reader.setSkipEmptyLines(true);	
		// Indexes the full parameter list; each '#' block moves it to the next header in request
		// order.
		int headerIdx = start;
		String line;
		boolean newHeader = false;
		while ((line = reader.readLine()) != null) {
			// A run of consecutive '#' lines counts as one series boundary, so headerIdx advances
			// only once per block.
			while (line != null && line.charAt(0) == '#') {
				line = reader.readLine();
				newHeader = true;
			}
			// Stops when the stream ends inside a '#' block, so no empty series is started.
			if (line == null) break;
			if (newHeader){
				contentHandler.setNewTimeSeriesHeader(headersPerParameter.get(headerIdx));
				newHeader = false;
				headerIdx++;
			}

			// A data line is "<yyyyMMddHHmm> <value>" split on a single space; the value uses '.'
			// as its decimal separator.
			final String[] buffer = line.split(" ");

			contentHandler.setTime(TimeZone.getTimeZone("GMT"), "yyyyMMddHHmm", buffer[0]);
			contentHandler.setValue('.', buffer[1]);
			contentHandler.applyCurrentFields();
		}
	}

	/**
	 * Sets the request to GET and adds a Basic Authorization header, made by Base64-encoding
	 * "username:password" as bytes in the platform default charset.
	 */
	private static void login(final HttpURLConnection con, final String username, final String password) throws ProtocolException {
		con.setRequestMethod("GET");
		con.setDoInput(true);
		byte[] encodedPassword = (username + ':' + password).getBytes();
		java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();		
		con.setRequestProperty("Authorization", "Basic " + encoder.encodeToString(encodedPassword));
	}
}
