/*
 * Builds catalogue GetRecords queries for an archive and posts them over HTTP with Basic
 * authentication, gathering the parsed results into a CswResponse. Each public lookup sets up a
 * CswArchiveQuery with area, type, period and response filters, then a private helper runs it
 * through getMetaDataFromArchive and takes one view of the response: URLs, periods, counts, sizes
 * or a keyword map. Each batch opens a new POST connection, writes the query XML, checks the
 * status code and parses the reply into the same response object. The streams in both directions
 * are wrapped in decorators that are handed the optional messages directory.
 */
package nl.ixvodex.archive.csw.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CswArchiveClient
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Base64 of "user:password", computed once in the constructor and sent as the Basic
	 * Authorization header on every connection.
	 */
	private final String encoding;
	private URL cswUrl;
	private File writeMessagesToDirectory = null;
	/**
	 * Value passed to the constructor of every query built here, except getRecordCount, which
	 * passes 1.
	 */
	private int maxRecords = 500;
	/**
	 * Used as both the connect and the read timeout of each connection, in milliseconds, so the
	 * default 100000 allows 100 seconds for each.
	 */
	private int timeOut = 100000;
	private String user;
	private String password;

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	/**
	 * A null URL is rejected at once, and a malformed one is rethrown as IllegalArgumentException,
	 * so a built client always holds a parsed URL. A null user or password is not checked; string
	 * concatenation turns it into the text "null" inside the credentials.
	 */
	public CswArchiveClient(String cswUrl, String user, String password)
	{
		if (cswUrl == null)
			throw new IllegalArgumentException("cswUrl == null");
		try
		{
			this.cswUrl = new URL(cswUrl);
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException("Path to CSW server is malformed: " + e.getMessage());
		}
		this.user = user;
		this.password = password;
		String userAndPassword = user + ":" + password;
		// getBytes() with no argument encodes with the platform default charset, so non-ASCII
		// credentials depend on the JVM's default.
		this.encoding = Base64.getEncoder().encodeToString(userAndPassword.getBytes());
	}

	/**
	 * An existing path is accepted without checking that it is a directory. Only a failed mkdirs
	 * on a missing path raises an error, and the field is left unchanged in that case.
	 */
	public void setMessagesOutputDirectory(String directory)
	{
		File file = new File(directory);
		if (!file.exists() && !file.mkdirs())
            throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + directory);
		writeMessagesToDirectory = file;
	}

	public URL[] getRatingCurves(String areaId)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.ratingcurves.toString());
		return getMetaDataUrls(query);
	}

	/**
	 * The KEYWORDS filter is what fills the response's parameter and location map, keyed by
	 * strings with a set of strings per key.
	 */
	public Map<String,Set<String>> getLocationsAndParameters(String areaId, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.observed.toString());
		query.setSearchPeriod(new Period(startTime, endTime));
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.KEYWORDS);
		return getLocationsAndParameters(query);
	}

	public URL[] getURLsFromCatalogue(String areaId, GeoNetworkMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		// Only observed and external forecast types ask for time series to be returned; every
		// other type is queried without that flag.
		if (metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.observed
				|| metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.externalForecast)
			query.setReturnTimeSeries(true);
		query.setAreaIds(new String[] { areaId });
		query.setType(metaDataType.toString());
		query.setSearchPeriod(new Period(startTime, endTime));
		return getMetaDataUrls(query);
	}

	public URL[] getForecasterNotes(String areaId, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.forecasterNotes.toString());
		query.setSearchPeriod(new Period(startTime, endTime));
		return getMetaDataUrls(query);
	}

	public Period[] getThresholdPeriods(String areaId, String thresholdId, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setThresholdCrossingIds(new String[] { thresholdId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.observed.toString());
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.PERIOD);
		query.setSearchPeriod(new Period(startTime, endTime));
		return getPeriodsInWhichThresholdIsCrossed(query);
	}

	/**
	 * Either filter is skipped when its argument is null, so a null areaId searches across all
	 * areas and null locations do not restrict parameters. Matching all requested locations and
	 * parameters is always switched on.
	 */
	public CswResponse getDataSetsFromArchive(ArrayList<Box<String,String>> locationsAndParameters,
											  Period searchPeriod, GeoNetworkMetaDataWrapper.MetaDataType metaDataResultType,
                                              String areaId, String sourceId)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		// These four result kinds are all stored under the single catalogue type "simulated" and
		// are told apart by flags. For example, reports becomes type simulated with flags (false,
		// false, false, true).
		boolean isSimulatedResult =
				metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.modifiers
						|| metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.reports
						|| metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.states
						|| metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series;
		if (isSimulatedResult)
		{
			query.setType(GeoNetworkMetaDataWrapper.MetaDataType.simulated.toString());
			boolean timeSeries = metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series;
			boolean reports = metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.reports;
			boolean states = metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.states;
			boolean modifiers = metaDataResultType == GeoNetworkMetaDataWrapper.MetaDataType.modifiers;
			// The order here is time series, states, modifiers, reports, which differs from the
			// order in which the booleans are declared above.
			query.setSimulationResultTypes(timeSeries, states, modifiers, reports);
		}
		else
		{
			query.setType(metaDataResultType.toString());
			query.setReturnTimeSeries(true);
		}
        query.setSourceId(sourceId);
		query.setSearchPeriod(searchPeriod);
        if (locationsAndParameters != null)
		    query.setLocationsAndParameters(locationsAndParameters);
        if (areaId != null)
            query.setAreaIds(new String[] { areaId });
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.URL);
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.PERIOD);
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.KEYWORDS);
		query.setMatchAllRequestedLocationsAndParameters(true);
		// A single response object collects every batch of the query, so its contents reflect all
		// pages together.
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);
		return response;
	}

	public URL[] getMetaDataObservedTimeSeries(ArrayList<Box<String,String>> locationsAndParameters, Period searchPeriod)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.observed.toString());
		query.setSearchPeriod(searchPeriod);
		query.setReturnTimeSeries(true);
		query.setLocationsAndParameters(locationsAndParameters);
		return getMetaDataUrls(query);
	}

	public URL[] getMetaDataObservedTimeSeries(Event event)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { event.getAreaId() });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.observed.toString());
		query.setSearchPeriod(new Period(event.getStartTime(), event.getEndTime()));
		query.setReturnTimeSeries(true);
		return getMetaDataUrls(query);
	}

	public URL[] getMetaDataExternalForecastTimeSeries(String areaId, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.externalForecast.toString());
		query.setSearchPeriod(new Period(startTime, endTime));
		query.setReturnTimeSeries(true);
		return getMetaDataUrls(query);
	}

	/**
	 * Sends exactly one request with an unfiltered query and discards the result. Unlike the other
	 * entry points, IO and XML errors propagate to the caller instead of being logged.
	 */
	public void test() throws IOException, XMLStreamException
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		CswResponse response = new CswResponse();
		getMetaDataBatchFromArchive(query, response);
	}

	public URL[] getMetaDataExternalForecastTimeSeries(Event event)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { event.getAreaId() });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.externalForecast.toString());
		query.setSearchPeriod(new Period(event.getStartTime(), event.getEndTime()));
		query.setReturnTimeSeries(true);
		return getMetaDataUrls(query);
	}

	public URL[] readForecasts(String areaId, long startTime, long endTime,
							   boolean timeSeriesRequest, boolean statesRequest, boolean modifiersRequest, boolean reportsRequest)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.simulated.toString());
		query.setSimulationResultTypes(timeSeriesRequest, statesRequest, modifiersRequest, reportsRequest);
		query.setSearchPeriod(new Period(startTime, endTime));
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.TRANSFER_OPTIONS);
		return getMetaDataUrls(query);
	}

	/**
	 * Uses 1 as the query's constructor value together with result type "hits".
	 * readResponseFromCatalogue stops after the first batch for "hits", so only one request is
	 * made.
	 */
	public int getRecordCount()
	{
		CswArchiveQuery query = new CswArchiveQuery(1);
		query.setResultType("hits");
		return getRecordCount(query);
	}

	public float getTotalSize(String timeFrameId, GeoNetworkMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		// The time-frame id is applied through the same area-id filter that the other lookups use.
		query.setAreaIds(new String[] { timeFrameId });
		query.setType(metaDataType.toString());
		query.setSearchPeriod(new Period(startTime, endTime));
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.TRANSFER_OPTIONS);
		query.setReturnTimeSeries(true);
		return getFileSize(query);
	}

	public float getSizeSimulatedTimeSeries(String areaId, long startTime, long endTime)
	{
		CswArchiveQuery query = new CswArchiveQuery(maxRecords);
		query.setAreaIds(new String[] { areaId });
		query.setType(GeoNetworkMetaDataWrapper.MetaDataType.simulated.toString());
		// Asks for simulated time series only; states, modifiers and reports are excluded from the
		// size total.
		query.setSimulationResultTypes(true, false, false, false);
		query.setSearchPeriod(new Period(startTime, endTime));
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.TRANSFER_OPTIONS);
		return getFileSize(query);
	}

	private int getRecordCount(CswArchiveQuery query)
	{
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);
		return response.getNrOfRecordMatched();
	}

	private float getFileSize(CswArchiveQuery query)
	{
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);
		return response.getSizeResponse();
	}

	private Map<String,Set<String>> getLocationsAndParameters(CswArchiveQuery query)
	{
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);
		return response.getParametersAndLocations();
	}

	private Period[] getPeriodsInWhichThresholdIsCrossed(CswArchiveQuery query)
	{
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);
		return response.getPeriods();
	}

	private URL[] getMetaDataUrls(CswArchiveQuery query)
	{
		// The URL filter is added here for every caller, so callers need not add it themselves.
		query.addResponseFilter(CswArchiveQuery.ResponseFilter.URL);
		CswResponse response = new CswResponse();
		getMetaDataFromArchive(query, response);

		String[] urls = response.getDownloadUrls();
        // The array keeps one slot per returned string. A string that is not a valid URL leaves
        // null at its index and only logs a warning, so callers can receive null elements.
        URL[] downloadUrls = new URL[urls.length];
		for(int i=0; i<urls.length; i++)
        {
            try {
                downloadUrls[i] = new URL(urls[i]);
            } catch (MalformedURLException e) {
                log.warn(String.format("Url is not valid %s: %s", urls[i], e.getMessage()));
            }
        }
        return downloadUrls;
	}

	private void getMetaDataFromArchive(CswArchiveQuery query, CswResponse response)
	{
		// Requests batches until the catalogue reports that all records have been read
		boolean moreBatches = false;
		// The loop keeps going while the batch method returns false. True means the last page has
		// been read; an IO or XML error returns early and keeps whatever the response already
		// holds.
		while (!moreBatches)
		{
			try
			{
				moreBatches = getMetaDataBatchFromArchive(query, response);
			}
			catch (IOException | XMLStreamException e)
			{
				log.error("Error while reading metadata from archive:" + e.getMessage(),e);
				return;
			}
		}
	}

	/**
	 * Each batch uses a new connection, because HttpURLConnection sends only one request per
	 * instance; the query object carries the paging state between calls.
	 */
	private boolean getMetaDataBatchFromArchive(CswArchiveQuery query, CswResponse response)
			throws IOException, XMLStreamException
	{
		HttpURLConnection httpUrlConnection = getHttpURLConnection();
		writeRequestToCatalogue(httpUrlConnection, query);
		return readResponseFromCatalogue(httpUrlConnection, query, response);
	}

	private boolean readResponseFromCatalogue(HttpURLConnection httpUrlConnection,
											  CswArchiveQuery query, CswResponse response)
			throws IOException, XMLStreamException
	{
		try
		{
			// The stream is closed in the inner finally and the connection is disconnected in the
			// outer one, so both are released even when parsing throws.
			InputStream is = new InputStreamDecorator(httpUrlConnection.getInputStream(), writeMessagesToDirectory);
			XMLStreamReader reader = XmlUtils.createStreamReader(is, "md_metadata.xml");
			try
			{
				// Parse errors are logged here and not rethrown, so the decision to continue is
				// taken from query.hasMoreRecords() as left by the parse.
				query.parseGetRecordsResponse(reader, response);
			}
			catch (Exception e)
			{
				log.error("Error when trying to parse the csw response", e);
			}
			finally
			{
				reader.close();
				is.close();
			}
			// A "hits" query returns only a count, so it ends after one batch whatever
			// hasMoreRecords reports.
			if (!query.hasMoreRecords() ||  TextUtils.equals("hits", query.getResultType()))
				return true;
		}
		finally
		{
			httpUrlConnection.disconnect();
		}
		return false;
	}

	private void writeRequestToCatalogue(HttpURLConnection httpUrlConnection, CswArchiveQuery query)
			throws IOException, XMLStreamException
	{
		// The writer and the stream must be closed before getResponseCode. Closing them completes
		// the request body, and asking for the code then sends the request and reads the status
		// line.
		OutputStream os = new OutputStreamDecorator(httpUrlConnection.getOutputStream(), this.writeMessagesToDirectory);
		XMLStreamWriter writer = XmlUtils.createStreamWriter(os, "getRecords.xml");
		try
		{
			query.writeGetRecordsQuery(writer);
		}
		catch (Exception e)
		{
			// A failure while writing the query is only logged; the partly written request is
			// still sent and judged by its status code.
			log.error(e);
		}
		finally
		{
			writer.close();
			os.close();
		}
		int responseCode = httpUrlConnection.getResponseCode();
		// A 401 is reported separately with the user name and ends the batch with an IOException,
		// which getMetaDataFromArchive logs before stopping the loop.
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			log.error("Invalid username or password");
			log.error("Trying to login with user:" + user);
			throw new IOException("Error when trying to login to geonetwork");
		}
		else if (responseCode != HttpURLConnection.HTTP_OK)
		{
			String errorMessage;
			errorMessage = getErrorMessage(httpUrlConnection);
			throw new IOException(String.format("Invalid response code %d: %s.", responseCode, errorMessage));
		}
	}

	private HttpURLConnection getHttpURLConnection() throws IOException
	{
		// openConnection does not contact the server yet; the request goes out when the output
		// stream is written in writeRequestToCatalogue.
		HttpURLConnection httpUrlConnection = (HttpURLConnection)this.cswUrl.openConnection();
		httpUrlConnection.setConnectTimeout(timeOut);
		httpUrlConnection.setReadTimeout(timeOut);
		// Output is enabled because the GetRecords query is sent as the POST body; input is
		// enabled so the reply can be read.
		httpUrlConnection.setDoOutput(true);
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setInstanceFollowRedirects(false);
		httpUrlConnection.setRequestMethod("POST");
		httpUrlConnection.setRequestProperty("Content-Type", "application/xml");
		httpUrlConnection.setRequestProperty("charset", "utf-8");
		httpUrlConnection.setRequestProperty("Authorization", "Basic " + encoding);
		return httpUrlConnection;
	}

	/**
	 * The error stream holds the body of a failed reply. If it is absent, the normal input stream
	 * is tried, and the IOException it may throw for an error status is ignored. If neither stream
	 * is available, the HTTP reason phrase is returned instead.
	 */
	private static String getErrorMessage(HttpURLConnection connection) throws IOException
	{
		InputStream is = connection.getErrorStream();
		if (is == null)
		{
			try
			{
				is = connection.getInputStream();
			}
			catch (IOException e) {}
		}

		if (is == null)
			return connection.getResponseMessage();

		StringBuilder sb = new StringBuilder(255);
		// The body is read in 1024-byte chunks until read returns -1 at end of stream. Each chunk
		// is decoded with the platform default charset before it is appended.
		byte[] buffer = new byte[1024];
		int read;
		try
		{
			while ((read = is.read(buffer)) != -1)
			{
				sb.append(new String(buffer, 0, read));
			}
		}
		finally
		{
			// The stream is closed even if reading fails; a read error still propagates to
			// writeRequestToCatalogue as an IOException.
			is.close();
		}

		return sb.toString();
	}
}
