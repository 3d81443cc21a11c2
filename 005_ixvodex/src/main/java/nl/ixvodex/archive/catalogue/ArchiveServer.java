/*
 * Gives callers one shared entry point to a remote archive: metadata searches go to the search
 * client, events go through an EventCatalogue kept in a local work folder, and config, status and
 * the archive name are fetched over HTTP from the archive web service. A lazily created static
 * instance backs the static status checks. Every HTTP read passes through handleUrlRequest, which
 * sets the shared connected flag from the last response code, so getArchiveStatus and
 * getArchiveConfig return null until some request has succeeded. Metadata records carry relative
 * URLs that are joined onto the file-server base URL to form download URLs.
 */
package nl.ixvodex.archive.catalogue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.archive.client.ParameterLocationResponse;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.server.status.ArchiveStatus;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageAttribute;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ModuleInstanceRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ParameterRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveServer {

  private static final Logger log = LogManager.getLogger();
  /**
   * Shared empty result that readForecasts returns when no kind of data is requested.
   */
  private static final URL[] NO_URLS = new URL[]{};
  private final EventCatalogue eventCatalogue;
  private final String archiveWebservice;
  private final String baseURLFileServer;
  private final File workFolder;
  /**
   * Stays null until downloadConfigFileFromServer succeeds; downloadEvents() dereferences it, so
   * config must be loaded first.
   */
  private ArchiveConfig archiveConfig = null;
  private final ElasticSearchClient elasticSearchClient;
  /**
   * Single instance created by getArchiveServer and read by the static status methods.
   */
  private static ArchiveServer archiveServer = null;
  private final ObjectMapper objectMapper = new ObjectMapper();
  /**
   * Written only in handleUrlRequest's finally block: true when the last request got HTTP 200,
   * false after any other code or a failure before a code arrived.
   */
  private final AtomicBoolean connected = new AtomicBoolean(false);
  /**
   * Finds the first run of four digits, a dot and two digits, so "abc 1234.56 x" yields "1234.56"
   * as the archive version for log messages.
   */
  private static final Pattern pattern = Pattern.compile("[0-9]{4}\\.[0-9]{2}");
  private final AtomicBoolean versionMatched = new AtomicBoolean(false);
  private final AtomicBoolean versionCheckIsDone = new AtomicBoolean(false);
  /**
   * Starts expired so the first connection error can be logged; after that, errors are logged at
   * most once per window.
   */
  private Timeout lastErrorLoggedTimeout = Timeout.EXPIRED;
  /**
   * Last logged error message, compared so the same message is not logged twice in a row.
   */
  private String lastErrorMessage = "";

  /**
   * Returns the existing instance unchanged on later calls, so arguments after the first call are
   * ignored.
   */
  public static ArchiveServer getArchiveServer(String elasticSearchUrl, String baseUrl) throws IOException {
    if (archiveServer != null) {
      return archiveServer;
    } else {
      // Only the temp file's parent folder is used, as the work folder for events and downloaded
      // config.
      final File tempFile = File.createTempFile("archive", "tmp");
      tempFile.mkdirs();
      // baseUrl is concatenated with no separator, so it must already end with a slash.
      final String baseURLFileServer = baseUrl + "thredds/fileServer/data";
      final String archiveWebservice = baseUrl + "deltares-archive-server/";
      archiveServer = new ArchiveServer(elasticSearchUrl, tempFile.getParentFile(), archiveWebservice, baseURLFileServer);
      return archiveServer;
    }
  }

  public static boolean isConnected() {
    // False before getArchiveServer has created the instance; the two checks below behave the same
    // way.
    if (archiveServer == null) {
      return false;
    } else {
      return archiveServer.connected.get();
    }
  }

  public static boolean isVersionMatched() {
    if (archiveServer == null) {
      return false;
    } else {
      return archiveServer.versionMatched.get();
    }
  }

  public static boolean isVersionCheckDone() {
    if (archiveServer == null) {
      return false;
    } else {
      return archiveServer.versionCheckIsDone.get();
    }
  }

  /**
   * Treats the versions as matching when the given string contains the manifest implementation
   * version or that version is "0.0"; otherwise it warns, quoting the pattern match if one is
   * found. versionCheckIsDone is set on both paths, so callers can tell "checked and failed" from
   * "not yet checked".
   */
  public void checkArchiveVersionMatch(String versionAntiBlacklistedJarModules) {

    Matcher m = pattern.matcher(versionAntiBlacklistedJarModules);
    String fewsVersion = App.getManifest().getImplementationVersion();
    if ((!versionAntiBlacklistedJarModules.contains(fewsVersion)) && !fewsVersion.equals("0.0")) {
      String message;
      if (m.find()) {
        message = "FEWS Version: " + fewsVersion + " does not match Archive version: " + m.group() + ", this can cause errors, please contact the FEWS administrator.";
      } else {
        message = "It was not possible to determine the version of the Archive, this might cause  errors.";
      }
      log.warn(message);
    } else {
      // m.find() runs only when debug is enabled, so the match is used only for this message.
      if (log.isDebugEnabled() && m.find()) {
        log.debug("Archive version: " + m.group() + " matches FEWS Version: " + fewsVersion);
      }
      versionMatched.set(true);
    }
    versionCheckIsDone.set(true);
  }

  public ArchiveServer(String elasticSearchUrl, File workFolder, String archiveWebservice, String baseURLFileServer) throws IOException {
    this.elasticSearchClient = new ElasticSearchClient(elasticSearchUrl);
    this.eventCatalogue = new EventCatalogue(workFolder);
    this.archiveWebservice = archiveWebservice;
    this.workFolder = workFolder;
    this.baseURLFileServer = baseURLFileServer;
  }

  public File getEventsFolder() {
    return eventCatalogue.getEventsFolder();
  }

  public boolean isCatalogueRunning() {
    return elasticSearchClient.isCatalogueRunning();
  }

  /**
   * Runs f on the response body and returns its result, or null when there is no input stream.
   * Connect times out after 10000 ms (10 s) and reads after 120000 ms (2 minutes). Every request,
   * failed or not, updates connected and closes the connection.
   */
  private <T> T handleUrlRequest(URL url, BiFunction<HttpURLConnection, InputStream, T, IOException> f) throws IOException {
    final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
    httpConnection.setConnectTimeout(10000);
    httpConnection.setReadTimeout(2 * 60000);
    // Stays -1 if getResponseCode throws, which leaves connected false.
    int responseCode = -1;
    // Also decides whether the error-stream text is logged in the finally block: true on success,
    // and on failure only when this call logged the exception.
    boolean toLog = true;
    try {
      responseCode = httpConnection.getResponseCode();
      try (final InputStream stream = httpConnection.getInputStream()) {
        if (stream == null) {
          return null;
        }
        final T r = f.apply(httpConnection, stream);
        // Read to end of stream
        boolean empty = true;
        byte[] bytes = new byte[1024];
        while (stream.read(bytes) > 0) {
          empty = false;
        }
        assert empty;
        return r;
      }
    } catch (Exception e) {
      toLog = false;

      // An error is logged only when the 15-minute window has expired and its message differs from
      // the last one; the window restarts on every expired check, even when the message repeats
      // and nothing is logged.
      if (lastErrorLoggedTimeout.isExpired()) {
        if (!Objects.equals(lastErrorMessage, e.getMessage())) {
          log.error("Could not connect to Archive " + e.getMessage(), e);
          lastErrorMessage = e.getMessage();
          toLog = true;
        }
        // 15 × 60 × 1000 = 900000 ms, a 15-minute quiet window.
        lastErrorLoggedTimeout = Timeout.start(15L * 60L * 1000);
      }

      // The exception is always rethrown; the throttling above only limits logging.
      throw e;
    } finally {
      connected.set(responseCode == HttpURLConnection.HTTP_OK);
      // Any error-body text from the server is read and closed here, and logged only when toLog is
      // true.
      try (final InputStream is = httpConnection.getErrorStream()) {
        if (is != null) {
          final String text = IOUtils.readText(is, "errorStream:" + url);
          if (text != null && toLog) {
            log.error(text);
          }
        }
      }
      httpConnection.disconnect();
    }
  }

  /**
   * Returns the whole response body as text, going through the shared connection handling so
   * connected is updated.
   */
  public String readText(String urlS) throws IOException {
    final URL url = new URL(urlS);
    return handleUrlRequest(url, (httpConnection, is) -> IOUtils.readText(is, "url:" + urlS));
  }

  public String tryToGetArchiveNameFromServer() throws IOException {

    // Rejects a null base address or one starting with "$", which the message treats as an unset
    // global property.
    if (archiveWebservice == null || archiveWebservice.startsWith("$")) {
      throw new IllegalStateException("Config.Error archiveWebservice not specified, missing global property " + archiveWebservice);
    }
    return readText(archiveWebservice + "/archive/name");
  }

  public int countFiles(String areaId, OpenArchiveMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime) {
    // Counts records with no source filter; the count is of metadata records, not of the relative
    // URLs they contain.
    return this.searchForMetaData(areaId, metaDataType, startTime, endTime, null).size();
  }

  /**
   * Collects every relative URL of every record into absolute file-server URLs; a malformed one
   * aborts the whole call with an unchecked exception, unlike readForecasts, which skips it.
   */
  public URL[] searchForURLsInArchive(String areaId, OpenArchiveMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime) {
    final List<MetaDataRecord> metaDataRecords = this.searchForMetaData(areaId, metaDataType, startTime, endTime, null);
    final ArrayList<URL> urls = new ArrayList<>();
    for (int i = 0; i < metaDataRecords.size(); i++) {
      final ArrayList<String> relativeUrls = metaDataRecords.get(i).getRelativeUrls();
      List<URL> collect = relativeUrls.stream().map(relativeUrl -> {
        try {
          return new URL(baseURLFileServer + "/" + relativeUrl);
        } catch (MalformedURLException e) {
          throw new RuntimeException(e);
        }
      }).collect(Collectors.toList());
      urls.addAll(collect);
    }
    return urls.toArray(new URL[urls.size()]);
  }

  public List<NetcdfStorageForecastMetaDataRecord> getNetcdfStorageForecastMetaDataRecords(Period p, Set<Box<String, String>> stringStringBox) {
    return elasticSearchClient.getExternalNetcdfStorageForecastRecords(p, stringStringBox);
  }

  public List<NetcdfStorageAttribute> getAttributesFromExternalStorage(String index, String period, String areaId, Set<Box<String, String>> additionalFields) {
    return elasticSearchClient.getAttributesFromExternalStorage(index, period, areaId, additionalFields);
  }

  public List<NetcdfStorageAttribute> getAttributesFromExternalStorage() {
    return elasticSearchClient.getAllAttributesFromExternalStorage();
  }

  public List<ParameterRecord> getParametersFromExternalStorage(String index, Set<Box<String, String>> additionalFields, long configTime) {
    return elasticSearchClient.getParametersFromExternalStorage(index, additionalFields, configTime);
  }

  public List<LocationRecord> getLocationsFromExternalStorage(String index, Set<Box<String, String>> additionalFields, long configTime) {
    return elasticSearchClient.getLocationsFromExternalStorage(index, additionalFields, configTime);
  }

  public List<LocationRecord> getAllLocationsFromExternalStorage(long configTime) {
    return elasticSearchClient.getLocations(configTime);
  }

  public List<LocationRecord> getLocationsFromExternalStorage(Set<Box<String, String>> additionalFields, long configTime) {
    return elasticSearchClient.getLocations(additionalFields, configTime);
  }

  public List<ModuleInstanceRecord> getModuleInstancesFromExternalStorage(long configTime) {
    return elasticSearchClient.getModuleInstances(configTime);
  }

  public List<ParameterRecord> getAllParametersFromExternalStorage(long configTime) {
    return elasticSearchClient.getParameters(configTime);
  }

  /**
   * Only the products type is handled with a count filter size; every other type yields an empty
   * immutable list.
   */
  public List<MetaDataRecord> searchForMetaData(String areaId, OpenArchiveMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime, Set<String> sourceRegex, int countFilterSize) {
    if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.products) {
      return elasticSearchClient.getProductsMetaDataRecords(new Period(startTime, endTime), areaId, sourceRegex, countFilterSize);
    } else
      return Collections.emptyList();
  }

  /**
   * Dispatches on metaDataType; modifiers, states, reports and simulated_time_series are derived
   * from simulated records by the filters below. Unknown types get a new empty mutable list.
   * sourceRegex is ignored for several types, such as forecasterNotes and snapshot.
   */
  public List<MetaDataRecord> searchForMetaData(String areaId, OpenArchiveMetaDataWrapper.MetaDataType metaDataType, long startTime, long endTime, Set<String> sourceRegex) {
    if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.simulated) {
      return elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.observed) {
      return elasticSearchClient.getObservedMetaDataRecords(new Period(startTime, endTime), areaId, sourceRegex, null);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.forecasterNotes) {
      return elasticSearchClient.getMessagesMetaDataRecords(new Period(startTime, endTime), areaId);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.snapshot) {
      return elasticSearchClient.getSnapShotMetaDataRecords(new Period(startTime, endTime), areaId);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.products) {
      return elasticSearchClient.getProductsMetaDataRecords(new Period(startTime, endTime), areaId, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.config) {
      return elasticSearchClient.getConfigMetaDataRecords(new Period(startTime, endTime), areaId);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.ratingcurves) {
      return elasticSearchClient.getRatingCurvesMetaDataRecords(new Period(startTime, endTime), areaId);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.externalForecast) {
      return elasticSearchClient.getExternalForecastMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.log_messages) {
      return elasticSearchClient.getLogMessagesMetaDataRecords(areaId, startTime, endTime);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.modifiers) {
      return this.getModifiers(areaId, startTime, endTime, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.states) {
      return this.getStates(areaId, startTime, endTime, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.reports) {
      return this.getReports(areaId, startTime, endTime, sourceRegex);
    } else if (metaDataType == OpenArchiveMetaDataWrapper.MetaDataType.simulated_time_series) {
      return this.getSimulatedTimeSeries(areaId, startTime, endTime, sourceRegex);
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * Keeps simulated records that have NetCDF files and clears their report, state and modifier
   * lists in place, so the returned records describe time series only.
   */
  private List<MetaDataRecord> getSimulatedTimeSeries(String areaId, long startTime, long endTime, Set<String> sourceRegex) {
    final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    final ArrayList<MetaDataRecord> tobeReturnedRecords = new ArrayList<>();
    for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulatedMetaDataRecords) {
      if (!simulatedMetaDataRecord.getNetcdfFiles().isEmpty()) {
        simulatedMetaDataRecord.clearReportsList();
        simulatedMetaDataRecord.clearStatesList();
        simulatedMetaDataRecord.clearModifiersList();
        tobeReturnedRecords.add(simulatedMetaDataRecord);
      }
    }
    return tobeReturnedRecords;
  }

  /**
   * Keeps records with reports and clears the modifier, state and time-series lists in place; the
   * next two methods follow the same pattern for states and modifiers.
   */
  private List<MetaDataRecord> getReports(String areaId, long startTime, long endTime, Set<String> sourceRegex) {
    final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    final ArrayList<MetaDataRecord> tobeReturnedRecords = new ArrayList<>();
    for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulatedMetaDataRecords) {
      if (!simulatedMetaDataRecord.getReports().isEmpty()) {
        simulatedMetaDataRecord.clearModifiersList();
        simulatedMetaDataRecord.clearStatesList();
        simulatedMetaDataRecord.clearTimeSeriesList();
        tobeReturnedRecords.add(simulatedMetaDataRecord);
      }
    }
    return tobeReturnedRecords;
  }

  private List<MetaDataRecord> getStates(String areaId, long startTime, long endTime, Set<String> sourceRegex) {
    final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    final ArrayList<MetaDataRecord> tobeReturnedRecords = new ArrayList<>();
    for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulatedMetaDataRecords) {
      if (!simulatedMetaDataRecord.getStates().isEmpty()) {
        simulatedMetaDataRecord.clearReportsList();
        simulatedMetaDataRecord.clearModifiersList();
        simulatedMetaDataRecord.clearTimeSeriesList();
        tobeReturnedRecords.add(simulatedMetaDataRecord);
      }
    }
    return tobeReturnedRecords;
  }

  private List<MetaDataRecord> getModifiers(String areaId, long startTime, long endTime, Set<String> sourceRegex) {
    final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceRegex);
    final ArrayList<MetaDataRecord> tobeReturnedRecords = new ArrayList<>();
    for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulatedMetaDataRecords) {
      if (!simulatedMetaDataRecord.getModifiers().isEmpty()) {
        simulatedMetaDataRecord.clearReportsList();
        simulatedMetaDataRecord.clearStatesList();
        simulatedMetaDataRecord.clearTimeSeriesList();
        tobeReturnedRecords.add(simulatedMetaDataRecord);
      }
    }
    return tobeReturnedRecords;
  }

  /**
   * Fetches simulated records without a source filter, clears each list whose flag is false, then
   * turns the remaining relative URLs into file-server URLs. For example, with only retrieveStates
   * true, each record is left with its states list and its other three lists cleared before
   * getRelativeUrls is read.
   */
  public URL[] readForecasts(String areaId, long startTime, long endTime, boolean retrieveTimeSeries,
                             boolean retrieveStates, boolean retrieveModifiers,
                             boolean retrieveReports) {

    if ((!retrieveTimeSeries) && (!retrieveStates) && (!retrieveModifiers) && (!retrieveReports)) {
      return NO_URLS;
    }

    // The cast below relies on the simulated branch of searchForMetaData returning
    // SimulatedMetaDataRecord instances.
    final List<MetaDataRecord> metaData = this.searchForMetaData(areaId, OpenArchiveMetaDataWrapper.MetaDataType.simulated, startTime, endTime, null);
    final ArrayList<URL> urls = new ArrayList<>();

    for (int i = 0; i < metaData.size(); i++) {
      final SimulatedMetaDataRecord msmd = (SimulatedMetaDataRecord) metaData.get(i);
      if (!retrieveTimeSeries) {
        msmd.clearTimeSeriesList();
      }
      if (!retrieveStates) {
        msmd.clearStatesList();
      }
      if (!retrieveModifiers) {
        msmd.clearModifiersList();
      }
      if (!retrieveReports) {
        msmd.clearReportsList();
      }
      final ArrayList<String> relativeUrls = msmd.getRelativeUrls();
      for (String relUrl : relativeUrls) {
        // Null relative URLs are skipped, and malformed ones are logged and skipped, so one bad
        // entry does not fail the whole result.
        if (relUrl == null) {
          continue;
        }
        try {
          final URL tobeAddedURL = new URL(baseURLFileServer + "/" + relUrl);
          urls.add(tobeAddedURL);
        } catch (MalformedURLException e) {
          log.warn("Error: Invalid URL for simulated data " + baseURLFileServer + "/" + relUrl);
        }
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }

  public Event[] readEvents(String config,
                            String source,
                            String type,
                            ArchiveEventType et,
                            long startTime,
                            long endTime,
                            boolean active) {
    return eventCatalogue.readEvents(config, source, type, et, startTime, endTime, active);
  }

  public ParameterLocationResponse getLocationsAndParameters(String areaId, long startTime, long endTime) {
    // Passes a null third argument, so no extra filter is applied to the lookup.
    return elasticSearchClient.parseLocationsAndParameters(new Period(startTime, endTime), areaId, null);
  }

  /**
   * Catches any failure, logs it with the config URL and reports false; archiveConfig then keeps
   * its previous value.
   */
  public boolean loadConfigFromArchiveServer() {
    boolean isConfigLoaded = false;
    try {
      String configPart = "/config";
      downloadConfigFileFromServer(archiveWebservice + configPart);
      isConfigLoaded = true;
    } catch (Exception e) {
      isConfigLoaded = false;
      final String errorMessage =
              "Error when trying to download the config file from the server with the following url:" +
                      archiveWebservice + "/config. The following error occurred:" + e.getMessage();
      log.error(errorMessage, e);
    }
    return isConfigLoaded;
  }

  private void downloadConfigFileFromServer(String configWebService) throws Exception {
    // Files go into a "Config" folder under the work folder, created on first use.
    File outputFolder = new File(workFolder, "Config");
    if (!outputFolder.exists()) {
      Files.createDirectories(outputFolder.toPath());
    }
    ArchiveUtil.downloadConfigFile(configWebService, outputFolder, "Areas.xml");
    ArchiveUtil.downloadConfigFile(configWebService, outputFolder, "Sources.xml");
    ArchiveUtil.downloadConfigFile(configWebService, outputFolder, "EventTypes.xml");
    // The three files above must be in place before ArchiveConfig reads the folder, and the event
    // types are handed to the catalogue only after parsing succeeds.
    archiveConfig = new ArchiveConfig(outputFolder);
    eventCatalogue.setArchiveEventTypes(archiveConfig.getArchiveEventTypes());
  }

  /**
   * Needs archiveConfig to be loaded first; it downloads events for every configured area in turn,
   * and an exception stops the loop at that area.
   */
  public void downloadEvents() throws Exception {
    Area[] toArray = archiveConfig.getAreas().toArray();
    for (final Area ac : toArray) {
      eventCatalogue.downloadEventsFromServer(ac.getAreaId(), archiveWebservice);
    }
  }

  public void downloadEvents(String areaId) throws Exception {
    eventCatalogue.downloadEventsFromServer(areaId, archiveWebservice);
  }

  public void uploadEvents() throws IOException {
    eventCatalogue.uploadEvents(archiveWebservice);
  }

  public void addEvent(Event event) {
    eventCatalogue.addEvent(event);
  }

  public static void updateEvent(String areaId, String sourceId, long startTime, long endTime, String eventtypeId, String[] fields,
                                 String[] attributes, Event changedEvent) throws IOException {
    EventCatalogue.updateEvent(areaId, sourceId, startTime, endTime, eventtypeId, fields, attributes, changedEvent);
  }


  /**
   * Sums getFileSize over all records of the type and divides by 1048576 (1024 × 1024); a total of
   * 3145728 returns 3.0. The sum is kept in a float.
   */
  public float getTotalFileSize(String areaId, OpenArchiveMetaDataWrapper.MetaDataType fileType, long startTime, long endTime) {
    float total = 0;
    final List<MetaDataRecord> correctFileType = this.searchForMetaData(areaId, fileType, startTime, endTime, null);
    for (final MetaDataRecord ac : correctFileType) {
      total += ac.getFileSize();
    }
    return total / (1024 * 1024);
  }

  public static void deActivateEvent(Event event) {
    EventCatalogue.deactivate(event);
  }

  public boolean containsChangedEvents() {
    return eventCatalogue.isContainsChangedEvents();
  }

  public void clearDownloadedEvents() throws IOException {
    eventCatalogue.clearDownloadedEvents();
  }

  public void loadEvents() throws IOException {
    eventCatalogue.loadEvents();
  }

  public void downloadAttachments(Event[] events, File targetFolder) {
    eventCatalogue.downloadAttachment(events, archiveWebservice, targetFolder);
  }

  /**
   * Backslashes become forward slashes, so "a\b.nc" becomes ".../a/b.nc". The base URL comes from
   * this instance, and a malformed result is rethrown unchecked.
   */
  public void downloadData(String dataRelativeUrl, File tobeDownloadedFileLoc) {
    // Malformed URLs are wrapped as unchecked exceptions rather than logged.
    URL url = null;
    try {
      url = new URL(baseURLFileServer + "/" + dataRelativeUrl.replace("\\", "/"));
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
    ArchiveUtil.download(url, baseURLFileServer, tobeDownloadedFileLoc);
  }

  /**
   * The URL is used as given; the file-server base is still passed on to the download helper.
   */
  public void downloadData(URL url, File tobeDownloadedFileLoc) {
    ArchiveUtil.download(url, baseURLFileServer, tobeDownloadedFileLoc);
  }


  public ArchiveStatus getArchiveStatus() throws IOException {
    // Returns null when the last request did not get HTTP 200, without trying to reach the server.
    if (!connected.get()) return null;
    return objectMapper.readValue(readText(archiveWebservice + "/archive/status"), ArchiveStatus.class);
  }

  public ArchiveConfig getArchiveConfig() {
    if (!connected.get()) return null;
    // Config is fetched lazily on first use and cached; a failed download returns null and is
    // retried on the next call.
    if (archiveConfig == null) {
      if (!loadConfigFromArchiveServer()) return null;
    }
    return archiveConfig;
  }

  /**
   * Queries observed records over exactly startSec to endSec with an empty source set, keeps only
   * those whose threshold crossings include threshold, and groups their periods by area id.
   * Periods are appended in query order, and duplicates are kept.
   */
  public Map<String, ArrayList<Period>> getThresholdPeriods(String region, String threshold, long startSec, long endSec) {
    final ElasticSearchClient client = elasticSearchClient;
    final Period paddedPeriod = new Period(startSec, endSec);

    final ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = client.getObservedMetaDataRecords(paddedPeriod, region, new HashSet<>(), threshold);
    final Map<String, ArrayList<Period>> thresholdPeriodMap = new HashMap<>();
    for (ObservedMetaDataRecord observedMetaDataRecord : observedMetaDataRecords) {
      if (!observedMetaDataRecord.getThresholdCrossings().contains(threshold)) {
        continue;
      }

      final Period currentPeriod = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());

      // Creates the list only for an area seen for the first time, so later records of that area
      // append to the same list.
      thresholdPeriodMap.computeIfAbsent(observedMetaDataRecord.getAreaId(),
              e -> new ArrayList<>());
      thresholdPeriodMap.get(observedMetaDataRecord.getAreaId()).add(currentPeriod);
    }
    return thresholdPeriodMap;
  }

  public String getBaseURLFileServer() {
    return baseURLFileServer;
  }
}
