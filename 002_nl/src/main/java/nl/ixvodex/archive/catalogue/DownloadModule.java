/*
 * Fetches archived files from an ArchiveServer catalogue into local folders, one folder per kind
 * of data. The per-kind public methods each walk an array of events and check the event's
 * ArchiveEventType flag for that kind. For each event that passes, they ask the catalogue for
 * matching URLs by area id and the event's start and end time. The URLs go to the private
 * download(URL[], File), which rewrites each one and passes it with the target folder to
 * catalogue.downloadData. Event-based downloads land in a subfolder named after the event, with
 * spaces turned into underscores. All folders and the catalogue are fixed at construction, and the
 * ArchiveEventTypes lookup is dereferenced for every event in the flag-checking methods, so it
 * must be supplied.
 */
package nl.ixvodex.archive.catalogue;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataType;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;

/**
 * Downloads files from a Catalogue to a configurable directory structure.
 */
public class DownloadModule {

    private static final Logger log = Logger.getLogger(DownloadModule.class.getName());
    private final ArchiveServer catalogue;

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
     * Parameters come in an order that differs from the field order, so callers must follow the
     * signature and not the field list; no folder is created or checked here.
     */
    public DownloadModule(File downloadFolderExternalForecasts, File downloadFolderRatingCurves,
                             File downloadFolderSimulated, File downloadFolderHistoricalEvents,
                             File downloadFolderForecasterNotes, File downloadFolderObserved,
                             File downloadFolderConfig, File downloadFolderSnapShots,
                             File downloadFolderProducts, ArchiveEventTypes archiveEventTypes,
                             File downloadFolderEventAttachment, ArchiveServer catalogue) {
        this.downloadFolderRatingCurves = downloadFolderRatingCurves;
        this.downloadFolderForecasterNotes = downloadFolderForecasterNotes;
        this.downloadFolderHistoricalEvents = downloadFolderHistoricalEvents;
        this.downloadFolderExternalForecasts = downloadFolderExternalForecasts;
        this.downloadFolderObserved = downloadFolderObserved;
        this.downloadFolderEventAttachment = downloadFolderEventAttachment;
        this.catalogue = catalogue;
        this.downloadFolderSimulated = downloadFolderSimulated;
        this.downloadFolderConfig = downloadFolderConfig;
        this.downloadFolderProducts = downloadFolderProducts;
        this.downloadFolderSnapShots = downloadFolderSnapShots;
        this.archiveEventTypes = archiveEventTypes;
    }

    /**
     * Maps a metadata type to its configured folder by comparing enum constants. Only eight types
     * have a folder; any other type, including null, gives null, so callers of download(URL[],
     * MetaDataType) should pass only these eight.
     */
    public File getDownloadFolder(MetaDataType metaDataType) {
        if (metaDataType == MetaDataType.snapshot) {
            return downloadFolderSnapShots;
        } else if (metaDataType == MetaDataType.products) {
            return downloadFolderProducts;
        } else if (metaDataType == MetaDataType.observed) {
            return downloadFolderObserved;
        } else if (metaDataType == MetaDataType.externalForecast) {
            return downloadFolderExternalForecasts;
        } else if (metaDataType == MetaDataType.forecasterNotes) {
            return downloadFolderForecasterNotes;
        } else if (metaDataType == MetaDataType.config) {
            return downloadFolderConfig;
        } else if (metaDataType == MetaDataType.simulated) {
            return downloadFolderSimulated;
        } else if (metaDataType == MetaDataType.ratingcurves) {
            return downloadFolderRatingCurves;
        } else {
            return null;
        }
    }

    /**
     * Downloads straight into the type's folder, with no per-event subfolder.
     */
    public void download(URL[] urls, MetaDataType metaDataType) {
        download(urls, getDownloadFolder(metaDataType));
    }

    /**
     * Only events whose type has rating curves are fetched; for example, event "Spring Flood" goes
     * to the Spring_Flood subfolder of the rating-curves folder.
     */
    public void downloadRatingCurves(Event[] events) {
        for (Event event : events) {
            if (archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId()).hasRatingCurves()) {
                File folder = new File(downloadFolderRatingCurves, replaceSpacesInFolderName(event.getName()));
                download(catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataType.ratingcurves,
                        event.getStartTime(), event.getEndTime()), folder);
            }
        }
    }

    /**
     * Hands the whole array and the attachment folder to the catalogue; unlike the other event
     * methods, no event type flag is checked here.
     */
    public void downloadAttachments(Event[] events) {
        catalogue.downloadAttachments(events, downloadFolderEventAttachment);
    }

    /**
     * Stops without downloading anything when ArchiveUtil.createFolder returns false for the
     * destination. Otherwise it downloads every forecaster-note URL found for the region and
     * period and logs how many there were.
     */
    public void downloadForecasterNotes(File destinationFolder, String regionId, long StartTime, long EndTime) {
        if (!ArchiveUtil.createFolder(destinationFolder))
            return;

        URL[] forecasterNotes = catalogue.searchForURLsInArchive(regionId, MetaDataType.forecasterNotes, StartTime, EndTime);
        download(forecasterNotes, destinationFolder);
        log.info("Downloaded " + forecasterNotes.length + " messages to " + destinationFolder);
    }

    /**
     * Handles every event regardless of its type. It first copies the event's own file into the
     * historical-events folder, then downloads observed data into a sibling folder named after
     * that file without its extension; for example, storm.xml is copied and its data goes to
     * folder storm. An IOException from the copy propagates and leaves the remaining events
     * unprocessed.
     */
    public void downloadHistoricalEvents(Event[] events) throws IOException {
        for (Event event : events) {
            File archiveEventFiles = new File(downloadFolderHistoricalEvents, event.getFile().getName());
            FileUtils.copy(event.getFile(), archiveEventFiles);

            File outDataDir = new File(downloadFolderHistoricalEvents, FileUtils.getNameWithoutExt(archiveEventFiles));
            ArchiveUtil.createFolder(outDataDir);
            URL[] observedData = catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataType.observed, event.getStartTime(), event.getEndTime());
            download(observedData, outDataDir);
        }
    }

    /**
     * Fetches external forecasts only for events whose type allows them, into a per-event
     * subfolder of the external-forecasts folder.
     */
    public void downloadExternalForecasts(Event[] events) throws IOException {
        for (Event event : events) {
            if (archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId()).hasExternalForecasts()) {
                URL[] externalForecast = catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataType.externalForecast, event.getStartTime(), event.getEndTime());
                File outDataDir = new File(downloadFolderExternalForecasts, replaceSpacesInFolderName(event.getName()));
                download(externalForecast, outDataDir);
            }
        }
    }

    /**
     * Delegates to the folder-based overload for each event, so its create-folder check applies
     * and a folder that cannot be made skips only that event.
     */
    public void downloadForecasterNotes(Event[] events) {
        for (Event event : events) {
            if (archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId()).hasForecasterNotes()) {
                File outDataDir = new File(downloadFolderForecasterNotes, replaceSpacesInFolderName(event.getName()));
                downloadForecasterNotes(outDataDir, event.getAreaId(), event.getStartTime(), event.getEndTime());
            }
        }
    }

    /**
     * Follows the same pattern as the rating curves but for observed time series, logging the
     * start of each event's download.
     */
    public void downloadObservedData(Event[] events) {
        for (Event event : events) {
            if (archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId()).
                    hasObservedTimeSeries()) {
                File outputFolder = new File(downloadFolderObserved,
                        replaceSpacesInFolderName(event.getName()));
                log.info("Start download of observed time series for event " + event.getName());
                download(catalogue.searchForURLsInArchive(event.getAreaId(), MetaDataType.observed,
                        event.getStartTime(), event.getEndTime()), outputFolder);
            }
        }
    }

    /**
     * Downloads every url to the output folder, after escaping spaces and
     * turning backslashes into forward slashes.
     *
     * @param uris      the uris that should be downloaded
     * @param outputDir the output folder of the download
     */
    private void download(URL[] uris, File outputDir) {

        // A URL that becomes malformed after rewriting is rethrown unchecked, which aborts the
        // remaining URLs of this call and of any event loop that called it.
        log.info("Starting download of " + uris.length + " files to folder " + outputDir.getAbsolutePath());
        for (URL uri : uris) {
            try {
                // For example, a path part a b\c.xml becomes a%20b/c.xml; only spaces are
                // percent-encoded and all other characters pass through unchanged.
                URL url = new URL(uri.toString().replace(" ", "%20").replace("\\", "/"));
                catalogue.downloadData(url, outputDir);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
        log.info("Finished downloading of " + uris.length + " files to folder " + outputDir.getAbsolutePath());
    }


    /**
     * Only spaces change, so "Storm Surge 1" becomes "Storm_Surge_1"; no other character is
     * replaced.
     */
    private static String replaceSpacesInFolderName(String str) {
        return str.replace(" ", "_");
    }


    /**
     * Skips events whose type has neither reports nor forecast data. For the rest, it passes the
     * type's simulated-time-series, module-state, modifier and report flags to
     * catalogue.readForecasts and downloads everything returned into a per-event subfolder of the
     * simulated folder.
     */
    public void downloadForecastsForEvents(Event[] events) {
        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            if (!(archiveEventType.hasReports() || archiveEventType.hasForecastData()))
                continue;

            log.info("Start download for event:" + event.getName());
            URL[] urls = catalogue.readForecasts(event.getAreaId(), event.getStartTime(), event.getEndTime(),
                    archiveEventType.hasSimulatedTimeSeries(), archiveEventType.hasModuleStates(),
                    archiveEventType.hasModifiers(),archiveEventType.hasReports());
            File outputDir=new File(downloadFolderSimulated, replaceSpacesInFolderName(event.getName()));
            download(urls, outputDir);
            log.info("Download for event:" + event.getName() + " is finished");
        }
    }


    public String getCatalogueURL() {
        return catalogue.getBaseURLFileServer();
    }
}
