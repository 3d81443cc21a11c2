/*
 * Fetches archived files from the Catalogue and saves them into local folders, one folder per
 * archive data type, usually with a subfolder per event. Each public method asks the catalogue for
 * URLs by area, time window or event, then passes them to the private download(URL[], File). That
 * method cleans up each URL and hands it to catalogue.downloadData. Event subfolders take the
 * event name with spaces replaced by underscores. Most per-event methods first look up the event's
 * ArchiveEventType and skip events whose type does not carry that kind of data.
 */
package nl.ixvodex.archive.catalogue;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;

/**
 * Class that contains the logic for downloading events and download them to a folder
 */

public class DownloadModule {

    private static final Logger log = Logger.getLogger(DownloadModule.class.getName());

    private final Catalogue catalogue;
    private File downloadFolderRatingCurves = null;
    private final File downloadFolderSimulated;
    private final File downloadFolderObserved;
    private final File downloadFolderEventAttachment;
    private final File downloadFolderHistoricalEvents;
    private final File downloadFolderExternalForecasts;
    private final File downloadFolderForecasterNotes;
    private final File downloadFolderConfig;
    private final File downloadFolderSnapShots;
    private final File downloadFolderProducts;
    private ArchiveEventTypes archiveEventTypes = null;

    /**
     * The parameter order differs from the field order, and the attachments folder comes after
     * archiveEventTypes, so callers must match this exact sequence of File arguments.
     */
    public DownloadModule(
            File downloadFolderExternalForecasts, File downloadFolderRatingCurves, File downloadFolderSimulated,
            File downloadFolderHistoricalEvents, File downloadFolderForecasterNotes, File downloadFolderObserved,
            File downloadFolderConfig, File downloadFolderSnapShots, File downloadFolderProducts,
            ArchiveEventTypes archiveEventTypes, File downloadFolderEventAttachments, Catalogue catalogue) {

        this.downloadFolderRatingCurves = downloadFolderRatingCurves;
        this.downloadFolderForecasterNotes = downloadFolderForecasterNotes;
        this.downloadFolderHistoricalEvents = downloadFolderHistoricalEvents;
        this.downloadFolderExternalForecasts = downloadFolderExternalForecasts;
        this.downloadFolderObserved = downloadFolderObserved;
        this.downloadFolderEventAttachment = downloadFolderEventAttachments;
        this.catalogue = catalogue;
        this.downloadFolderSimulated = downloadFolderSimulated;
        this.downloadFolderConfig = downloadFolderConfig;
        this.downloadFolderProducts = downloadFolderProducts;
        this.downloadFolderSnapShots = downloadFolderSnapShots;
        this.archiveEventTypes = archiveEventTypes;
    }

    /**
     * Get the download folder for an archive data type
     */
    public File getDownloadFolder(MetaDataTypes archiveDataType){
        // Only eight types map to a folder. Any other type, such as modifiers, states or reports,
        // gives null. The attachment and historical-event folders cannot be reached through this
        // method.
        if (archiveDataType == MetaDataTypes.snapshot)
            return downloadFolderSnapShots;
        else if (archiveDataType == MetaDataTypes.products)
            return downloadFolderProducts;
        else if (archiveDataType == MetaDataTypes.observed)
            return downloadFolderObserved;
        else if (archiveDataType == MetaDataTypes.externalForecast)
            return downloadFolderExternalForecasts;
        else if (archiveDataType == MetaDataTypes.forecasterNotes)
            return downloadFolderForecasterNotes;
        else if (archiveDataType == MetaDataTypes.config)
            return downloadFolderConfig;
        else if (archiveDataType == MetaDataTypes.simulated)
            return downloadFolderSimulated;
        else if (archiveDataType == MetaDataTypes.ratingcurves)
            return downloadFolderRatingCurves;
        else
            return null;
    }

    /**
     * Download an array of URL's
     * @param dataType  The type of the archive data
     */
    public void download(URL[] urls, MetaDataTypes dataType){
        File downloadFolder = this.getDownloadFolder(dataType);
        // Returning here stops the private download from failing on a null folder when it logs
        // downloadFolder.getAbsolutePath().
        if (downloadFolder == null) {
            log.warn("No download folder for data type " + dataType + ", nothing downloaded");
            return;
        }
        download(urls, downloadFolder);
    }

    /**
     * Download the rating curves associated with the events to the right folder on the disk
     */
    public void downloadRatingCurves(Event[] events) {
        for (Event event : events) {
            // An event named "Flood March" gets the subfolder Flood_March under the rating-curves
            // folder. Unlike most other per-event methods, no event-type check is made here.
            File downloadFolder = new File(downloadFolderRatingCurves, replaceSpacesInFolderName(event.getName()));
            URL[] urls = catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataTypes.ratingcurves, event.getStartTime(), event.getEndTime());
            download(urls, downloadFolder);
        }

    }

    /**
     * Download all attachments for the events
     */
    public void downloadAttachments(Event[] events){
        // The URLs for all events come back in one array and go into the single attachments
        // folder, without per-event subfolders. The catalogue includes each event's own file
        // alongside its attachments.
        URL [] urls = catalogue.getAttachmentsEvent(events);
        download(urls, downloadFolderEventAttachment);
    }

    public void downloadForecasterNotes(File downloadFolder, String areaId, long startTime, long endTime) {
        // If the folder cannot be created, the method neither searches nor downloads, and it logs
        // no count.
        if (!ArchiveUtil.createFolder(downloadFolder))
            return;

        URL [] urls = catalogue.searchForURLsInArchive(areaId, MetaDataTypes.forecasterNotes, startTime, endTime);
        download(urls, downloadFolder);

        // The count is the number of URLs found, not the number confirmed as saved.
        log.info("Downloaded " + urls.length + " messages to " + downloadFolder);
    }

    public void downloadHistoricalEvents(Event[] events) throws IOException {
        for (Event event : events) {
            // The event file itself is copied in first. An IOException from the copy ends the
            // loop, and later events are not processed.
            File target = new File(downloadFolderHistoricalEvents,event.getFile().getName());
            FileUtils.copy(event.getFile(), target);

            // The folder is the file name without its extension, so "storm 2.xml" gives "storm 2".
            // Spaces are kept here, unlike in the other event folders.
            File downloadDir = new File(downloadFolderHistoricalEvents, FileUtils.getNameWithoutExt(target));
            // The result of createFolder is ignored, and the observed-data download goes ahead
            // anyway.
            ArchiveUtil.createFolder(downloadDir);

            URL[] urls = catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataTypes.observed, event.getStartTime(), event.getEndTime());
            download(urls, downloadDir);
        }
    }

    /**
     * Downloads all external forecasts for the provided events
     * @param events  The selected events
     */
    public void downloadExternalForecasts(Event[] events) throws IOException {
        // Now download the external forecasts
        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            // Only event types that have external forecasts are downloaded. Others are skipped
            // without logging.
            if (archiveEventType.hasExternalForecasts()){
                URL[] urls = catalogue.searchForURLsInArchive(event.getAreaId(),MetaDataTypes.externalForecast, event.getStartTime(), event.getEndTime());
                File downloadFolder = new File(downloadFolderExternalForecasts, replaceSpacesInFolderName(event.getName()));
                download(urls, downloadFolder);
            }
        }
    }

    /**
     * Downloads all forecaster notes for the provided events
     * @param events  The selected events
     */
    public void downloadForecasterNotes(Event[] events) {
        // Now download the forecaster notes
        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            if (archiveEventType.hasForecasterNotes()){
                File downloadFolder = new File(downloadFolderForecasterNotes, replaceSpacesInFolderName(event.getName()));
                // This calls the overload above, which creates the folder itself and logs how many
                // notes were found.
                downloadForecasterNotes(downloadFolder, event.getAreaId(), event.getStartTime(), event.getEndTime());
            }
        }
    }

    /**
     * Download all the observations during the events
     * @param events Events the observations are downloaded for
     */
    public void downloadObservedData(Event[] events) {

        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            // Events whose type has no observed time series get no folder and no download.
            if (archiveEventType.hasObservedTimeSeries()){
                File eventDir = new File(downloadFolderObserved, replaceSpacesInFolderName(event.getName()));
                log.info("Start download of observed time series for event " + event.getName());
                // Download the selected observations
                URL[] urls = catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataTypes.observed, event.getStartTime(), event.getEndTime());
                download(urls, eventDir);
            }
        }
    }

    /**
     * Download all the data from the list of URL's
     * @param urls Array of URL's
     */
    private void download(URL[] urls, File downloadFolder) {
        // The urls array must not be null, because its length is read before the loop.
        log.info("Starting download of " + urls.length + " files to folder " + downloadFolder.getAbsolutePath());
        for (URL url : urls) {
            // Download the data to the disk
            URL url2 = url;
            try {
                url2 = new URL(url.toString().replace(" ", "%20").replace("\\","/"));
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            // With ServerCatalogue, this goes to ArchiveUtil.download together with both
            // file-server base URLs.
            catalogue.downloadData(url2, downloadFolder);
        }
        log.info("Finished downloading of " + urls.length + " files to folder " + downloadFolder.getAbsolutePath());
    }

    private static String replaceSpacesInFolderName(String name) {
        // Only spaces are replaced. Any other character in the event name passes into the folder
        // name unchanged.
        return name.replace(" ", "_");
    }

    /**
     * Method that downloads all the forecasts for the given events
     * @param events Events to download the forecasts for
     */
    public void downloadForecastsForEvents(Event[] events) {

        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            // Reports or forecast data make an event qualify. Only the four flags passed below
            // pick which parts of each simulated record give URLs. An event with forecast data but
            // none of those four flags therefore gets an empty array and downloads nothing.
            if (archiveEventType.hasReports() || archiveEventType.hasForecastData()) {
                log.info("Start download for event:" + event.getName());
                // Download the selected simulated data
                URL[] urls = catalogue.readForecasts(event.getAreaId(), event.getStartTime(), event.getEndTime(), archiveEventType.hasSimulatedTimeSeries(), archiveEventType.hasModuleStates(), archiveEventType.hasModifiers(), archiveEventType.hasReports());
                File downloadFolder = new File(downloadFolderSimulated, replaceSpacesInFolderName(event.getName()));
                download(urls, downloadFolder);
                log.info("Download for event:" + event.getName() + " is finished");
            }
        }
    }

    /**
     * Get the URL of the archive the module is downloading from
     */
    public String getCatalogueURL() {
        // This is the file server base URL that archived file URLs are built from, not the search
        // service address.
        return this.catalogue.getBaseURLFileServer();
    }
}
