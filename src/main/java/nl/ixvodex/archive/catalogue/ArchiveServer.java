/*
 * Connects a client to an archive: it looks up metadata records through an ElasticSearchClient,
 * turns their relative paths into file-server URLs, calls the archive web service over HTTP for
 * its name, status and configuration, and hands event work to an EventCatalogue. One shared
 * instance is created by getArchiveServer, and the static isConnected and isVersionMatched read
 * its flags. The connected flag is set only by tryToGetArchiveNameFromServer, and getArchiveStatus
 * and getArchiveConfig return null until it is true, so the name request must come first. The
 * config is loaded lazily and must exist before downloadEvents() walks its areas.
 */
package nl.ixvodex.archive.catalogue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.archive.client.ParameterLocationResponse;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.util.App;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveServer
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared empty result that readForecasts returns when no content kind is selected.
	 */
	private static final URL[] NO_URLS = new URL[0];
	private final EventCatalogue eventCatalogue;
	private final String archiveWebservice;
	private final String baseURLFileServer;
	private final File workFolder;
	/**
	 * Stays null until downloadConfigFileFromServer succeeds; downloadEvents() dereferences it, so
	 * it throws NullPointerException if called before a config load.
	 */
	private ArchiveConfig archiveConfig = null;
	private final ElasticSearchClient elasticSearchClient;
	/**
	 * The shared instance; once set, getArchiveServer returns it and ignores any new arguments.
	 */
	private static ArchiveServer archiveServer = null;
	private final ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * True only when the last archive-name request got response code 200.
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * Matches four digits, a dot and two digits (such as "1234.56") anywhere in a string; used
	 * only to quote the archive version in log messages.
	 */
	private static final Pattern pattern = Pattern.compile("[0-9]{4}\\.[0-9]{2}");
	private final AtomicBoolean versionMatched = new AtomicBoolean(false);

	/**
	 * The workfolder prefix is joined without a separator, so a prefix "P/" gives the file server
	 * base "P/thredds/fileServer/data" and the web service "P/deltares-archive-server/".
	 */
	public static ArchiveServer getArchiveServer(String elasticServerURL, String workfolder) throws IOException
	{
		if (archiveServer != null)
			return archiveServer;
		// Only the parent directory of the new temp file is used, and it becomes the work folder
		// for events and downloaded config.
		File tempFile = File.createTempFile("archive", "tmp");
		tempFile.mkdirs();
		String baseURLFileserver = workfolder + "thredds/fileServer/data";
		String archiveWebservice = workfolder + "deltares-archive-server/";

		archiveServer = new ArchiveServer(elasticServerURL, tempFile.getParentFile(), archiveWebservice, baseURLFileserver);
		return archiveServer;
	}

	public static boolean isConnected()
	{
		if (archiveServer == null)
			return false;
		else
			return archiveServer.connected.get();
	}

	public static boolean isVersionMatched()
	{
		if (archiveServer == null)
			return false;
		else
			return archiveServer.versionMatched.get();
	}

	/**
	 * Sets versionMatched to true when the archive version text contains this application's
	 * implementation version; nothing here ever sets it back to false, and a mismatch only logs a
	 * warning.
	 */
	public void checkArchiveVersionMatch(String archiveVersion)
	{
		// The matcher is created before the branches, and each branch calls find() at most once,
		// so group() gives the first version-like match.
		Matcher m = pattern.matcher(archiveVersion);
		// A run from a class folder has no manifest version: the development build "0.0" (as
		// MCManifest.DEFAULT), which matches any archive.
		String fewsVersion = Objects.requireNonNullElse(App.getManifest().getImplementationVersion(), "0.0");

		// A containment test, not equality: version "1.2" matches an archive string "x-1.2-y", and
		// the "0.0" development build matches everything.
		if (archiveVersion.contains(fewsVersion) || fewsVersion.equals("0.0"))
		{
			if (log.isDebugEnabled())
			{
				if (m.find())
					log.debug("Archive version: " + m.group() + " matches FEWS Version: " + fewsVersion );
			}
			versionMatched.set(true);
		}
		else
		{
			String message = m.find() ? ("FEWS Version: " + fewsVersion + " does not match Archive version: " + m.group() + ", this can cause errors, please contact the FEWS administrator.")
				: ("It was not possible to determine the version of the Archive, this might cause  errors.");
			log.warn(message);
		}

	}

	/**
	 * Contacts no server; it only builds the search client and an EventCatalogue over the work
	 * folder.
	 */
	public ArchiveServer(String elasticServerURL, File workFolder, String archiveWebservice, String baseURLFileServer)
		throws IOException
	{
		this.elasticSearchClient = new ElasticSearchClient(elasticServerURL);
		this.eventCatalogue = new EventCatalogue(workFolder);
		this.archiveWebservice = archiveWebservice;
		this.workFolder = workFolder;
		this.baseURLFileServer = baseURLFileServer;
	}

	public File getEventsFolder()
	{
		return this.eventCatalogue.getEventsFolder();
	}

	/**
	 * Each NetCDF path of each matching simulated record becomes one URL, so a record with three
	 * files adds three entries.
	 */
	public ArrayList<URL> getSimulatedDataURLs(Set<String> areaIds, Set<String> parameterIds, Period period) throws IOException
	{
		ArrayList<SimulatedMetaDataRecord> records = elasticSearchClient.getSimulatedMetaDataRecords(areaIds, parameterIds, period);
		ArrayList<URL> urls = new ArrayList<>();

		records.forEach(s -> s.getNetcdfFiles().forEach(file -> {
			try
			{
				// The regex "\\\\" matches one backslash, so "a\b.nc" becomes base + "/a/b.nc"; a
				// malformed URL ends the whole call with a RuntimeException.
				URL u = new URL(baseURLFileServer + "/" + file.replaceAll("\\\\", "/"));
				urls.add(u);
			}
			catch (MalformedURLException e)
			{
				throw new RuntimeException(e);
			}
		}));

		return urls;
	}

	public boolean isCatalogueRunning()
	{
		return elasticSearchClient.isCatalogueRunning();
	}

	/**
	 * A value starting with "$" is read as an unresolved property and treated like a missing one,
	 * which throws IllegalStateException.
	 */
	public String tryToGetArchiveNameFromServer() throws IOException
	{
		if (!(archiveWebservice == null || archiveWebservice.startsWith("$")))
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(archiveWebservice + "/archive/name").openConnection();
			// Stays -1 if getResponseCode throws, so the finally block then records the server as
			// not connected.
			int responScode = -1;
			try
			{
				responScode = connection.getResponseCode();
				return IOUtils.readText(connection.getInputStream(), "name");
			}
			finally
			{
				// Runs on success and failure alike; a non-200 answer leaves connected false even
				// when the body could still be read.
				connected.set(responScode == 200);
				if (connection != null)
					connection.disconnect();

			}

		}
		else
			throw new IllegalStateException("Config.Error archiveWebservice not specified, missing global property " + archiveWebservice);

	}

	/**
	 * Counts metadata records, not files; one record can carry several relative URLs.
	 */
	public int countFiles(String areaId, GeoNetworkMetaDataWrapper.MetaDataType type, long startTime, long endTime)
	{
		return this.searchForMetaData(areaId, type, startTime, endTime, null).size();
	}

	/**
	 * Unlike readForecasts, it does not skip null relative URLs, and a malformed one throws
	 * instead of being logged.
	 */
	public URL[] searchForURLsInArchive(String areaId, GeoNetworkMetaDataWrapper.MetaDataType type, long startTime, long endTime )
	{
		List<MetaDataRecord> records = this.searchForMetaData(areaId, type, startTime, endTime, null);
		ArrayList<URL> urls = new ArrayList<>();
		for (int i = 0; i < records.size(); i++)
		{
			MetaDataRecord record = records.get(i);
			ArrayList<String> relativeUrls = record.getRelativeUrls();
			for (String relativeUrl : relativeUrls)
			{
				URL u = null;
				try
				{
					u = new URL(baseURLFileServer + "/" + relativeUrl);
				}
				catch (MalformedURLException e)
				{
					throw new RuntimeException(e);
				}
				urls.add(u);
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	/**
	 * Picks the client query by metadata type; locationId is passed only to the simulated,
	 * observed and externalForecast queries and is ignored for the rest. An unlisted type yields
	 * an empty list.
	 */
	public List<MetaDataRecord> searchForMetaData(String areaId, GeoNetworkMetaDataWrapper.MetaDataType type, long startTime, long endTime, String locationId )
	{
		List<MetaDataRecord> records = null;

		if (type == GeoNetworkMetaDataWrapper.MetaDataType.simulated)
			records = this.elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, locationId);
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.observed)
		{
			records = this.elasticSearchClient.getObservedMetaDataRecords(new Period(startTime, endTime), areaId, locationId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.forecasterNotes)
		{
			records = this.elasticSearchClient.getMessagesMetaDataRecords(new Period(startTime, endTime), areaId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.snapshot)
		{
			records = this.elasticSearchClient.getSnapShotMetaDataRecords(new Period(startTime, endTime), areaId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.products)
		{
			records = this.elasticSearchClient.getProductsMetaDataRecords(new Period(startTime, endTime), areaId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.config)
		{
			records = this.elasticSearchClient.getConfigMetaDataRecords(new Period(startTime, endTime), areaId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.ratingcurves)
		{
			records = this.elasticSearchClient.getRatingCurvesMetaDataRecords(new Period(startTime, endTime), areaId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.externalForecast)
		{
			records = this.elasticSearchClient.getExternalForecastMetaDataRecord(areaId, startTime, endTime, locationId);
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.modifiers)
		{
			// Keeps only simulated records that have modifiers and clears their other lists in
			// place, so their getRelativeUrls then lists just the modifier files.
			ArrayList<SimulatedMetaDataRecord> recordsForModifiers = this.elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, locationId);
			ArrayList<MetaDataRecord> simulatedRecords = new ArrayList<>();
			for (SimulatedMetaDataRecord record: recordsForModifiers)
			{
				if (!record.getModifiers().isEmpty())
				{
					record.clearReportsList();
					record.clearStatesList();
					record.clearTimeSeriesList();
					simulatedRecords.add(record);
				}
				else
				{
					continue;
				}
			}

			records = simulatedRecords;
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.states)
		{
			// Same filtering as for modifiers, keyed on states; reports, modifiers and time series
			// are cleared.
			ArrayList<SimulatedMetaDataRecord> recordsForStates = this.elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, locationId);
			ArrayList<MetaDataRecord> simulatedRecords = new ArrayList<>();
			for (SimulatedMetaDataRecord record: recordsForStates)
			{
				if (!record.getStates().isEmpty())
				{
					record.clearReportsList();
					record.clearModifiersList();
					record.clearTimeSeriesList();
					simulatedRecords.add(record);
				}
				else
				{
					continue;
				}
			}
			records = simulatedRecords;
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.reports)
		{
			// Same filtering keyed on reports; modifiers, states and time series are cleared.
			ArrayList<SimulatedMetaDataRecord> recordsForReports = this.elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, locationId);
			ArrayList<MetaDataRecord> simulatedRecords = new ArrayList<>();
			for (SimulatedMetaDataRecord record: recordsForReports)
			{
				if (!record.getReports().isEmpty())
				{
					record.clearModifiersList();
					record.clearStatesList();
					record.clearTimeSeriesList();
					simulatedRecords.add(record);
				}
				else
				{
					continue;
				}
			}
			records = simulatedRecords;
		}
		else if (type == GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series)
		{
			// Records qualify by their NetCDF files, and the time-series list is the one left
			// intact while reports, states and modifiers are cleared.
			ArrayList<SimulatedMetaDataRecord> recordsForTimeSeries = this.elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, locationId);
			ArrayList<MetaDataRecord> simulatedRecords = new ArrayList<>();
			for (SimulatedMetaDataRecord record: recordsForTimeSeries)
			{
				if (!record.getNetcdfFiles().isEmpty())
				{
					record.clearReportsList();
					record.clearStatesList();
					record.clearModifiersList();
					simulatedRecords.add(record);
				}
				else
				{
					continue;
				}
			}
			records = simulatedRecords;
		}
		else
			records = new ArrayList<>();

		return records;
	}

	/**
	 * Each flag that is false clears that list on the record before the URLs are collected, so
	 * only the selected kinds come back; with all four false no search is made.
	 */
	public URL[] readForecasts(String areaId, long startTime, long endTime, boolean readTimeSeries, boolean readStates, boolean readModifiers, boolean readReports )
	{
		if (!(readTimeSeries || readStates || readModifiers || readReports))
			return NO_URLS;
		else
		{
			List<MetaDataRecord> records = this.searchForMetaData(areaId, GeoNetworkMetaDataWrapper.MetaDataType.simulated, startTime, endTime, null);
			ArrayList<URL> urls = new ArrayList<>();
			for (int i = 0; i < records.size(); i++)
			{
				// The cast relies on the simulated query returning SimulatedMetaDataRecord
				// instances.
				SimulatedMetaDataRecord record = (SimulatedMetaDataRecord) records.get(i);
				if (!readTimeSeries)
					record.clearTimeSeriesList();
				if (!readStates)
					record.clearStatesList();

				if (!readModifiers)
					record.clearModifiersList();

				if (!readReports)
					record.clearReportsList();

				ArrayList<String> relativeUrls = record.getRelativeUrls();
				for (String relativeUrl : relativeUrls)
				{
					// Null entries are skipped, and malformed URLs are logged and dropped below,
					// so one bad path does not lose the rest.
					if (relativeUrl == null)
						continue;

					try
					{
						urls.add(new URL(baseURLFileServer + "/" + relativeUrl));
					}
					catch (MalformedURLException e)
					{
						log.warn("Error: Invalid URL for simulated data " + baseURLFileServer + "/" + relativeUrl);
					}
				}
			}
			return urls.toArray(new URL[urls.size()]);
		}
	}

	public Event[] readEvents(String areaId, String locationId, String category, ArchiveEventType archiveEventType, long startTime, long endTime,
									   boolean includeDeactivatedEvents )
	{
		return eventCatalogue.readEvents(areaId, locationId, category, archiveEventType, startTime, endTime, includeDeactivatedEvents);
	}

	public ParameterLocationResponse getLocationsAndParameters(String areaId, long startTime, long endTime)
	{
		return new ParameterLocationResponse(this.elasticSearchClient.parseLocationsAndParameters(new Period(startTime, endTime), areaId,  null));
	}

	/**
	 * Swallows every exception and returns false; archiveConfig then keeps whatever value it had
	 * before.
	 */
	public boolean loadConfigFromArchiveServer()
	{
		try
		{
			downloadConfigFileFromServer(archiveWebservice + "/config");
			return true;
		}
		catch (Exception e)
		{
			String message =
				"Error when trying to download the config file from the server with the following url:" + archiveWebservice + "/config. The following error occurred:"
					+ e.getMessage();
			log.error(message, e);
			return false;
		}
	}

	/**
	 * A HEAD probe on the config URL chooses the source; on failure the fallback strips "data"
	 * from the file server base, so "P/thredds/fileServer/data" gives
	 * "P/thredds/fileServer//archiveConfig/archiveConfig.zip".
	 */
	private void downloadConfigFileFromServer(String configurl) throws Exception
	{
		boolean hasArchiveWebService;
		URL url;
		hasArchiveWebService = downloadEventsFromArchiveWebService(new URL(configurl));
		if (hasArchiveWebService)
		{
			url = new URL(configurl);
		}
		else
		{
			// fallback on the fileserver
			url = new URL(baseURLFileServer.replace("data", "") + "/archiveConfig/archiveConfig.zip");
		}

		// The probe result also tells the event catalogue whether to use the web service for event
		// traffic.
		eventCatalogue.setUseArchiveWebservice(hasArchiveWebService);
		File tmpFolder = new File(workFolder, "Config");
		if (!tmpFolder.exists())
		{
			Files.createDirectories(tmpFolder.toPath());
		}
		// The archive is downloaded into the Config folder, extracted beside itself and then
		// deleted, so ArchiveConfig reads only the extracted files.
		File unzipFile = new File(tmpFolder, "archiveConfig.zip");
		ArchiveUtil.downloadFile(url, unzipFile);
		ZipUtils.unzipFiles(unzipFile, tmpFolder);
		Files.delete(unzipFile.toPath());
		this.archiveConfig = new ArchiveConfig(tmpFolder);
		// Event types can only be handed over once the new ArchiveConfig exists.
		eventCatalogue.setArchiveEventTypes(archiveConfig.getArchiveEventTypes());
	}

	/**
	 * Only probes with a HEAD request; any exception, including a failed connect, counts as no web
	 * service, and only an exact 200 counts as present.
	 */
	private static boolean downloadEventsFromArchiveWebService(URL archiveWebServiceURL) throws IOException
	{
		boolean hasArchiveWebService;
		HttpURLConnection connection = (HttpURLConnection) archiveWebServiceURL.openConnection();
		try
		{
			connection.setRequestMethod("HEAD");
			connection.connect();
			hasArchiveWebService = connection.getResponseCode() == 200;

		}
		catch (Exception e)
		{
			log.debug("Error when trying to connect to url:" + archiveWebServiceURL);
			hasArchiveWebService = false;
		}
		finally
		{
			connection.disconnect();
		}
		return hasArchiveWebService;
	}

	public void downloadEvents() throws Exception
	{
		// Downloads events for each area in the loaded config, one area after another, and stops
		// at the first area that throws.
		for (Area area : archiveConfig.getAreas().toArray())
		{
			eventCatalogue.downloadEventsFromServer(area.getAreaId(), archiveWebservice);
		}
	}

	public void downloadEvents(String areaId) throws Exception
	{
		eventCatalogue.downloadEventsFromServer(areaId, archiveWebservice);
	}



	public void uploadEvents() throws IOException
	{
		eventCatalogue.uploadEvents(archiveWebservice);
	}

	public void addEvent(Event e)
	{
		eventCatalogue.addEvent(e);
	}

	/**
	 * Static, so it works without the shared instance and passes straight to EventCatalogue's
	 * static update.
	 */
	public static void updateEvent(String areaId, String eventType, long eventStartTime, long eventEndTime, String category, String[] description, String[] locationIds, Event e)
		throws IOException
	{
		EventCatalogue.updateEvent(areaId, eventType, eventStartTime, eventEndTime, category, description, locationIds, e);
	}

	/**
	 * Returns megabytes: the byte sizes are summed and divided by 1048576, so records of 1048576
	 * and 2097152 bytes give 3.0.
	 */
	public float getTotalFileSize(String areaId, GeoNetworkMetaDataWrapper.MetaDataType type, long startTime, long endTime )
	{
		float sizeInBytes = 0.0F;
		List<MetaDataRecord> records = this.searchForMetaData(areaId, type, startTime, endTime, null);
		for (MetaDataRecord record : records)
			sizeInBytes += record.getFileSize();
		return sizeInBytes / (1024 * 1024);
	}

	public static void deActivateEvent(Event e)
	{
		EventCatalogue.deactivate(e);
	}

	public boolean containsChangedEvents()
	{
		return eventCatalogue.isContainsChangedEvents();
	}

	public void clearDownloadedEvents() throws IOException
	{
		eventCatalogue.clearDownloadedEvents();
	}

	public void loadEvents() throws IOException
	{
		eventCatalogue.loadEvents();
	}

	public void downloadAttachments(Event[] events, File destinationFolder)
	{
		eventCatalogue.downloadAttachment(events, archiveWebservice, destinationFolder);
	}

	/**
	 * Uses literal backslash replacement, so "a\b.nc" downloads from base + "/a/b.nc"; a malformed
	 * result throws RuntimeException.
	 */
	public void downloadData(String netcdfFile, File destinationFolder)
	{
		String urlstring = getBaseURLFileServer() + "/" + netcdfFile.replace("\\", "/");
		URL url;
		try
		{
			url = new URL(urlstring);
		}
		catch (MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
		ArchiveUtil.download(url, baseURLFileServer, baseURLFileServer, destinationFolder);
	}

	public void downloadData(URL url, File destinationFolder )
	{
		ArchiveUtil.download(url, baseURLFileServer, baseURLFileServer, destinationFolder);
	}

	/**
	 * Returns null without a request unless a name request has marked the server connected;
	 * otherwise reads the status text and maps it with Jackson.
	 */
	public ArchiveStatus getArchiveStatus() throws IOException
	{
		if (!connected.get())
			return null;
		else
		{
			HttpURLConnection connection = null;

			ArchiveStatus archiveStatus;
			try
			{
				connection = (HttpURLConnection)new URL(archiveWebservice + "/archive/status").openConnection();
				connection.setDoOutput(true);
				String statusMessage = IOUtils.readText(connection.getInputStream(), "status");
				archiveStatus = this.objectMapper.readValue(statusMessage, ArchiveStatus.class);
			}
			finally
			{
				if (connection != null)
					connection.disconnect();

			}
			return archiveStatus;
		}
	}

	/**
	 * Loads the config on first use after connecting; a failed load returns null and is tried
	 * again on the next call.
	 */
	public ArchiveConfig getArchiveConfig()
	{
		if (!connected.get())
			return null;
		if (this.archiveConfig == null)
		{
			if (!this.loadConfigFromArchiveServer())
				return null;
		}

		return this.archiveConfig;
	}

	/**
	 * Groups the periods of observed records whose threshold crossings include the parameter by
	 * area id; areas with no such record are absent, and each list keeps the order of the search
	 * results.
	 */
	public Map<String, ArrayList<Period>> getThresholdPeriods(String areaId, String parameter, long startTime, long endTime)
	{
		Map<String, ArrayList<Period>> mappedData = new HashMap<>();
		ArrayList<ObservedMetaDataRecord> records = this.elasticSearchClient.getObservedMetaDataRecords(new Period(startTime, endTime), areaId, null);
		for (ObservedMetaDataRecord input : records)
		{

			if (!input.getThresholdCrossings().contains(parameter))
				continue;

			Period period = new Period(input.getStartTime(), input.getEndTime());
			// The first record of an area creates its list, and later records of that area are
			// appended to it.
			if (mappedData.containsKey(input.getAreaId()))
			{
				mappedData.get(input.getAreaId()).add(period);
			}
			else
			{
				mappedData.put(input.getAreaId(), new ArrayList<>());
				mappedData.get(input.getAreaId()).add(period);
			}

		}

		return mappedData;
	}

	public String getBaseURLFileServer()
	{
		return baseURLFileServer;
	}
}
