package nl.ixvodex.archive.catalogue;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.log4j.Logger;

/**
 * Catalogue that retrieves the archive meta data and events from the server
 */


public class ServerCatalogue implements Catalogue {

    /**
     * Holds connection settings and delegates to three collaborators. Metadata search goes to the
     * search client, local events to the event catalogue, and file transfer to ArchiveUtil.
     */
    private static final Logger log = Logger.getLogger(ServerCatalogue.class.getName());

    private String archiveConfigURL = null;
    private EventCatalogue eventCatalogue = null;
    private String eventsCreationService = null;
    private String baseURLEventsFileServer = null;
    private String baseURLFileServer = null;

    private File workFolder = null;
    private ArchiveConfig archiveConfig = null;
    private final ElasticSearchClient elasticSearchClient;


    /**
     * Default initializer
     *
     * @param internalCatalogue                  The base URL of the internal catalogue
     * @param archiveConfigURL                   The base URL where the archive configuration can be found
     * @param workFolder                         The work folder
     * @param eventsCreationService              The url where the events can be uploaded
     * @param baseURLFileServer                  URL to the NetCDF and XML files
     * @param baseURLEventsFileServer            Base URL to the events files
     */
    public ServerCatalogue(String internalCatalogue,
                           String archiveConfigURL, File workFolder, String eventsCreationService,
                           String baseURLFileServer, String baseURLEventsFileServer, File debugMessagesFolder) {

        elasticSearchClient = new ElasticSearchClient(internalCatalogue);

        this.archiveConfigURL = archiveConfigURL;
        this.eventCatalogue = new EventCatalogue(workFolder);
        this.eventsCreationService = eventsCreationService;
        this.baseURLEventsFileServer = baseURLEventsFileServer;
        this.workFolder = workFolder;
        this.baseURLFileServer = baseURLFileServer;
    }

    /**
     * Get the events folder
     */
    public File getEventsFolder() {
        return eventCatalogue.getEventsFolder();
    }

    /**
     * Count the number of available files
     *
     * @param areaId    The area ID
     * @param startTime Start time the data is valid from
     * @param endTime   Last time the data is valid to
     * @return The number of files that match the description
     */
    @Override
    public int countFiles(String areaId, MetaDataTypes dataType, long startTime, long endTime) {
        // This counts metadata records, not URLs. One record can list several relative files.
        return searchForMetaData(areaId, dataType, startTime, endTime, null).size();
    }

    /**
     * Search for data in the archive, return the URL's to the different data
     *
     * @param areaId    The area ID
     * @param startTime Start time the data is valid from
     * @param endTime   Last time the data is valid to
     * @return The URL of the archived data
     */
    @Override
    public URL[] searchForURLsInArchive(String areaId, MetaDataTypes dataType, long startTime, long endTime) {

        List<MetaDataRecord> record = searchForMetaData(areaId, dataType, startTime, endTime, null);
        ArrayList<URL> urls = new ArrayList<URL>();

        for (int i = 0; i < record.size(); i++) {
            ArrayList<String> relativeUrls = record.get(i).getRelativeUrls();
            for (String relativeUrl : relativeUrls) {
                try {
                    // The relative path is appended after a "/": a base "B" and path "x/y.nc" give
                    // "B/x/y.nc". A base ending in "/" produces "//". A malformed result aborts
                    // the whole search with an unchecked exception.
                    URL url = new URL(baseURLFileServer+"/"+relativeUrl);
                    urls.add(url);
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }


    /**
     * Get a certain type of meta data from the archive for a local source
     *
     * @param areaId    Id of the area
     * @param startTime Start time
     * @param endTime   End time
     * @param sourceId  The local source id
     */
    @Override
    public List<MetaDataRecord> searchForMetaData(String areaId, MetaDataTypes dataType, long startTime, long endTime, String sourceId) {
        if (dataType == MetaDataTypes.simulated)
            return elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceId);
        else if (dataType == MetaDataTypes.observed)
            return elasticSearchClient.getObservedMetaDataRecords(new Period(startTime, endTime), areaId, null);
        else if (dataType == MetaDataTypes.forecasterNotes)
            return elasticSearchClient.getMessagesMetaDataRecords(new Period(startTime, endTime), areaId);
        else if (dataType == MetaDataTypes.snapshot)
            return elasticSearchClient.getSnapShotMetaDataRecords(new Period(startTime, endTime), areaId);
        else if (dataType == MetaDataTypes.products)
            return elasticSearchClient.getProductsMetaDataRecords(new Period(startTime, endTime), areaId);
        else if (dataType == MetaDataTypes.config)
            return elasticSearchClient.getConfigMetaDataRecords(new Period(startTime, endTime), areaId);
        else if (dataType == MetaDataTypes.ratingcurves)
            return elasticSearchClient.getRatingCurvesMetaDataRecords(new Period(startTime, endTime), areaId);
        else if (dataType == MetaDataTypes.externalForecast)
            return elasticSearchClient.getExternalForecastMetaDataRecord(areaId, startTime, endTime, sourceId);
        else if (dataType == MetaDataTypes.modifiers) { // Keep only the simulated documents with modifiers
            // Only records that have modifiers are kept. Their reports, states and time series
            // lists are cleared, so the returned records describe the modifier part only. The
            // clearing changes the record objects returned by the client.
            ArrayList<SimulatedMetaDataRecord> list = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceId);
            ArrayList<MetaDataRecord> filteredList = new ArrayList<>();
            for (SimulatedMetaDataRecord simulatedMetaDataRecord : list) {
                if (simulatedMetaDataRecord.getModifiers().isEmpty())
                    continue;
                simulatedMetaDataRecord.clearReportsList();
                simulatedMetaDataRecord.clearStatesList();
                simulatedMetaDataRecord.clearTimeSeriesList();
                filteredList.add(simulatedMetaDataRecord);
            }
            return filteredList;
        }
        else if (dataType == MetaDataTypes.states) { // Keep only the simulated documents with states
            // Same filtering as for modifiers, keeping records with states and clearing the other
            // three lists.
            ArrayList<SimulatedMetaDataRecord> list = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceId);
            ArrayList<MetaDataRecord> filteredList = new ArrayList<>();
            for (SimulatedMetaDataRecord simulatedMetaDataRecord : list) {
                if (simulatedMetaDataRecord.getStates().isEmpty())
                    continue;
                simulatedMetaDataRecord.clearReportsList();
                simulatedMetaDataRecord.clearModifiersList();
                simulatedMetaDataRecord.clearTimeSeriesList();
                filteredList.add(simulatedMetaDataRecord);
            }
            return filteredList;
        }
        else if (dataType == MetaDataTypes.reports) { // Keep only the simulated documents with reports
            // Same filtering, keeping records with reports and clearing the other three lists.
            ArrayList<SimulatedMetaDataRecord> list = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceId);
            ArrayList<MetaDataRecord> filteredList = new ArrayList<>();
            for (SimulatedMetaDataRecord simulatedMetaDataRecord : list) {
                if(simulatedMetaDataRecord.getReports().isEmpty())
                    continue;
                simulatedMetaDataRecord.clearModifiersList();
                simulatedMetaDataRecord.clearStatesList();
                simulatedMetaDataRecord.clearTimeSeriesList();
                filteredList.add(simulatedMetaDataRecord);
            }
            return filteredList;
        }
        else if (dataType == MetaDataTypes.simulated_time_series) {
            // Keeps records that have NetCDF files and clears reports, states and modifiers. The
            // time series list is left intact.
            ArrayList<SimulatedMetaDataRecord> list = elasticSearchClient.getSimulatedMetaDataRecord(areaId, startTime, endTime, sourceId);
            ArrayList<MetaDataRecord> filteredList = new ArrayList<>();
            for (SimulatedMetaDataRecord simulatedMetaDataRecord : list) {
                if(simulatedMetaDataRecord.getNetcdfFiles().isEmpty())
                    continue;
                simulatedMetaDataRecord.clearReportsList();
                simulatedMetaDataRecord.clearStatesList();
                simulatedMetaDataRecord.clearModifiersList();
                filteredList.add(simulatedMetaDataRecord);
            }
            return filteredList;
        }
        else
            return new ArrayList<MetaDataRecord>();
    }

    /**
     * Search the simulated data in the archive and return the URLs of the selected files
     *
     * @param areaId        The area ID
     * @param startTime     Start time the data is valid from
     * @param endTime       Last time the data is valid to
     * @param timeSeries    Include timeSeries in result
     * @param states        Include states in result
     * @param modifiers     Include modifiers in result
     * @param reports       Include reports in the result
     * @return The URLs of the forecast files
     */
    @Override
    public URL[] readForecasts(String areaId, long startTime, long endTime, boolean timeSeries, boolean states, boolean modifiers, boolean reports) {
        // When nothing is requested, no search is made.
        if (!timeSeries && !states && !modifiers && !reports)
            return new URL[0];

        List<MetaDataRecord> record = searchForMetaData(areaId, MetaDataTypes.simulated, startTime, endTime, null);
        ArrayList<URL> urls = new ArrayList<URL>();

        for (int i = 0; i < record.size(); i++) {
            // The simulated search returns SimulatedMetaDataRecord instances, which makes the cast
            // hold.
            SimulatedMetaDataRecord simulatedMetaDataRecord = (SimulatedMetaDataRecord) record.get(i);
            // Unwanted lists are cleared before the relative URLs are read, so only the requested
            // parts produce URLs.
            if (!timeSeries)
                simulatedMetaDataRecord.clearTimeSeriesList();
            if (!states)
                simulatedMetaDataRecord.clearStatesList();
            if (!modifiers)
                simulatedMetaDataRecord.clearModifiersList();
            if (!reports)
                simulatedMetaDataRecord.clearReportsList();

            ArrayList<String> relativeUrls = record.get(i).getRelativeUrls();
            for (String relativeUrl : relativeUrls) {
                try {
                    urls.add(new URL(baseURLFileServer+"/"+relativeUrl));
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Read the local event XML files from the work folder
     *
     * @param name                    The name of the event
     * @param description             Description of the event
     * @param areaId                  Id of the area
     * @param eventType               Type of the event
     * @param startTime               Start time of the event
     * @param endTime                 Last time of the event
     * @param includeInActiveEvents   Include in-active events in the search result
     * @return The events in this catalogue
     */
    public Event[] readEvents(String name, String description, String areaId, ArchiveEventType eventType, long startTime, long endTime,
                              boolean includeInActiveEvents) {
        return eventCatalogue.readEvents(name, description, areaId, eventType, startTime, endTime, includeInActiveEvents);
    }

    /**
     * Get the available locations and parameters
     *
     * @param areaId    The area ID
     * @param startTime Start time the data is valid from
     * @param endTime   Last time the data is valid to
     */
    @Override
    public Map<String, Set<String>> getLocationsAndParameters(String areaId, long startTime, long endTime) {
        return elasticSearchClient.parseLocationsAndParameters(new Period(startTime, endTime), areaId, null);
    }


    /**
     * Load the catalogue
     */
    public boolean load() {
        // Load the local events
        try {
            eventCatalogue.loadEvents();
        } catch (IOException e) {
            log.error("Error when trying to load the already downloaded events", e);
            return false;
        }
        // Download the config file from the server
        try {
            downloadConfigFileFromServer(this.archiveConfigURL);
            return true;
        } catch (Exception e) {
            log.error("Error when trying to download the config file from the server", e);
            return false;
        }
    }

    /**
     * Download the config file from the server
     *
     * @param eventsUrl The base URL where the zip file with the archive configuration can be found
     */
    private void downloadConfigFileFromServer(String eventsUrl) throws Exception {

        // This resolves relative to the base URL. A base ending in "/archive/" gives
        // "/archive/archiveConfig.zip", while a base ending in "/archive" replaces the last
        // segment and gives "/archiveConfig.zip".
        URL url = new URL(new URL(eventsUrl), "archiveConfig.zip");
        File configFolder = new File(workFolder, "Config");

        // Create the folder if it does not exist already
        if (!configFolder.exists())
            Files.createDirectories(configFolder.toPath());

        File configFile = new File(configFolder, "archiveConfig.zip");

        // Download the file
        ArchiveUtil.downloadFile(url, configFile);

        // The zip is unpacked into the same Config folder and then deleted. ArchiveConfig reads
        // the unpacked files afterwards, so this order must hold.
        ZipUtils.unzipFiles(configFile, configFolder);

        Files.delete(configFile.toPath());

        // Load the archive config
        this.archiveConfig = new ArchiveConfig(configFolder);

        // We can get the event types from a server catalogue
        this.eventCatalogue.setArchiveEventTypes(archiveConfig.getArchiveEventTypes());
    }

    /**
     * Download the events from the site
     */
    public void downloadEvents(String areaId) throws Exception {
        this.eventCatalogue.downloadEventsFromServer(areaId, this.baseURLEventsFileServer);
    }

    /**
     * Upload the events to the server
     */
    public void uploadEvents() throws IOException {
        this.eventCatalogue.uploadEvents(this.eventsCreationService);
    }

    /**
     * Add an event to the event catalogue
     */
    public void addEvent(Event event) {
        this.eventCatalogue.addEvent(event);
    }

    /**
     * Update the event
     *
     * @param name          The new event name
     * @param description   New description
     * @param startTime     New start time
     * @param endTime       New end time
     * @param eventTypeId   New event type ID
     * @param parameterIds  Changed parameter IDs
     * @param locationIds   Changed Location IDs
     * @param event         The event to change
     */
    public void updateEvent(String name, String description, long startTime, long endTime, String eventTypeId, String [] parameterIds, String [] locationIds, Event event) throws IOException {
        // Static call, so the change goes through the EventCatalogue class rather than this
        // instance's event catalogue.
        EventCatalogue.updateEvent(name, description, startTime, endTime, eventTypeId, parameterIds, locationIds, event);
    }

    // Return the total file size of the data records in MB
    @Override
    public float getTotalFileSize(String areaId, MetaDataTypes dataType, long startTime, long endTime) {
        List<MetaDataRecord> list = searchForMetaData(areaId, dataType, startTime, endTime, null);
        float size = 0;
        for (MetaDataRecord metaDataRecord : list) {
            size += (float)metaDataRecord.getFileSize();
        }
        // Convert to MB
        return size/(1048576f);
    }

    /**
     * De-activate an event
     *
     * @param event The event to de-active
     */
    public void deActiveEvent(Event event) {
        // Static call, like updateEvent.
        EventCatalogue.deactivate(event);
    }

    /**
     * Check if the local catalogue contains changed events which have not been uploaded
     * @return  True if the catalogue contains changed events
     */
    public boolean containsChangedEvents() {
        return eventCatalogue.isContainsChangedEvents();
    }

    /**
     * Removes all the downloaded events
     */
    public void clearDownloadedEvents() throws IOException {
        eventCatalogue.clearDownloadedEvents();
    }

    /**
     * Reloads all the events
     */
    public void loadEvents() throws IOException {
        eventCatalogue.loadEvents();
    }

    @Override
    public URL[] getAttachmentsEvent(Event[] events) {
        ArrayList<URL> list = new ArrayList<>();
        for (Event event : events) {
            // Events without attachments are skipped entirely, including their own event file. For
            // the others, the event file URL is added first, followed by one URL per attachment.
            if (event.getAttachments() != null && event.getAttachments().length!=0) {
                URL urlEventsFile = null;
                try {
                    String spec = baseURLEventsFileServer + '/' + event.getAreaId() + '/' + event.getFile().getName();
                    String urlText = TextUtils.replaceAll(spec, " ", "%20");
                    urlEventsFile = new URL(urlText);
                } catch (MalformedURLException e) {
                    log.error("Malformed url, file will not be downloaded", e);
                }
                list.add(urlEventsFile);
                for (String attachment : event.getAttachments()) {
                    try {
                        // Attachment paths may use backslashes, which are turned into "/". Spaces
                        // become "%20". A malformed attachment URL is logged and only that
                        // attachment is left out.
                        String spec = baseURLEventsFileServer + '/' + event.getAreaId() + '/' + attachment.replace('\\', '/');
                        String urlText = TextUtils.replaceAll(spec, " ", "%20");
                        URL url = new URL(urlText);
                        list.add(url);
                    } catch (MalformedURLException e) {
                        log.error("Malformed url, file will not be downloaded", e);
                    }
                }
            }
        }
        return list.toArray(new URL[list.size()]);
    }

    @Override
    public void downloadData(URL url, File downloadFolder) {
        // Both base URLs are passed along with the file URL to ArchiveUtil.
        ArchiveUtil.download(url, baseURLFileServer, baseURLEventsFileServer, downloadFolder);
    }

    @Override
    public ArchiveConfig getArchiveConfig() {
        // Null until load has downloaded and read the config.
        return this.archiveConfig;
    }

    /**
     * Get the threshold periods and return an array
     * @param areaIds           Id of the area
     * @param thresholdCrossing The threshold crossing
     * @param startTime         Start time
     * @param endTime   End time
     */
    public Period[] getThresholdPeriods(String areaIds, String thresholdCrossing, long startTime, long endTime ){
        ArrayList<ObservedMetaDataRecord> list = elasticSearchClient.getObservedMetaDataRecords(new Period(startTime, endTime), areaIds, null);
        ArrayList<Period> period = new ArrayList<>();
        // One period per observed record whose crossings include the given value. Periods are
        // neither merged nor sorted and may overlap.
        for (ObservedMetaDataRecord observedMetaDataRecord : list) {
            if (!observedMetaDataRecord.getThresholdCrossings().contains(thresholdCrossing))
                continue;
            Period newPeriod = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
            period.add(newPeriod);
        }
        return period.toArray(new Period[period.size()]);
    }

    /**
     * Get the base URL for the file server
     */
    @Override
    public String getBaseURLFileServer() {
        return baseURLFileServer;
    }


}
