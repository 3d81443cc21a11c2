/*
 * Downloads archived files from the catalogue server into local folders, one folder per metadata
 * type. For each event, the per-event methods first check a content flag of the event's type in
 * archiveEventTypes. They then ask the catalogue for the URLs in the event's area and time span
 * and download them into a subfolder named after the event, with spaces turned into underscores.
 * Every transfer ends in the private download(URL[], File), which re-encodes each URL and hands it
 * to catalogue.downloadData.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadModule
{
    private static final Logger log = LogManager.getLogger();
    private final ArchiveServer catalogue;
    /**
     * The constructor assigns this despite the null initialiser. archiveEventTypes must be
     * non-null for the flag-checking methods; downloadHistoricalEvents and downloadAttachments do
     * not use it.
     */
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
     * The ten folders are stored as given; they are neither checked nor created here.
     */
    public DownloadModule(final File downloadFolderExternalForecasts, final File downloadFolderRatingCurves, final File downloadFolderSimulated,
                          final File downloadFolderHistoricalEvents, final File downloadFolderForecasterNotes, final File downloadFolderObserved,
                          final File downloadFolderConfig, final File downloadFolderSnapShots, final File downloadFolderProducts,
                          final ArchiveEventTypes archiveEventTypes,
                          final File downloadFolderEventAttachment,
                          final ArchiveServer catalogue)
    {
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
     * Any type not listed here returns null, and download then logs a warning and downloads
     * nothing.
     */
    public File getDownloadFolder(final MetaDataType type)
    {
        if (type == MetaDataType.snapshot)
            return downloadFolderSnapShots;
        if (type == MetaDataType.products)
            return downloadFolderProducts;
        if (type == MetaDataType.observed)
            return downloadFolderObserved;
        if (type == MetaDataType.externalForecast)
            return downloadFolderExternalForecasts;
        if (type == MetaDataType.forecasterNotes)
            return downloadFolderForecasterNotes;
        if (type == MetaDataType.config)
            return downloadFolderConfig;
        if (type == MetaDataType.simulated)
            return downloadFolderSimulated;
        if (type == MetaDataType.ratingcurves)
            return downloadFolderRatingCurves;
        return null;
    }

    /**
     * Files go straight into the type's folder, with no per-event subfolder. An unlisted type is
     * logged and skipped rather than raising an error.
     */
    public void download(final URL[] res, final MetaDataType type)
    {
        File downloadFolder = getDownloadFolder(type);
        if (downloadFolder == null)
        {
            log.warn("No download folder for data type " + type + ", nothing downloaded");
            return;
        }
        download(res, downloadFolder);
    }

    /**
     * Only events whose type has rating curves are handled; each gets
     * downloadFolderRatingCurves/<event name>.
     */
    public void downloadRatingCurves(final Event[] events)
    {
        for (Event evt : events)
        {
            boolean ratingcurves = archiveEventTypes.getArchiveEventType(evt.getArchiveEventTypeId()).hasRatingCurves();
            if (ratingcurves)
            {
                File folder = new File(this.downloadFolderRatingCurves, replaceSpacesInFolderName(evt.getName()));
                URL[] urls = catalogue.searchForURLsInArchive(evt.getAreaId(), MetaDataType.ratingcurves, evt.getStartTime(), evt.getEndTime());
                download(urls, folder);

            }
        }
    }

    /**
     * Delegated wholly to the catalogue with the attachment folder; no event type flags are
     * checked here.
     */
    public void downloadAttachments(final Event[] events)
    {
        this.catalogue.downloadAttachments(events, this.downloadFolderEventAttachment);
    }

    /**
     * The folder is created before the search. When ArchiveUtil.createFolder returns false, the
     * method returns without searching or logging. The logged count is the number of URLs found.
     */
    public void downloadForecasterNotes(final File downloadFolder, final String areaId, final long startTime, final long endTime)
    {
        if (!ArchiveUtil.createFolder(downloadFolder))
            return;
        URL[] urls = catalogue.searchForURLsInArchive(areaId, MetaDataType.forecasterNotes, startTime, endTime);
        download(urls, downloadFolder);
        log.info("Downloaded " + urls.length + " messages to " + downloadFolder);
    }

    /**
     * Runs for every event regardless of its type flags. It copies the event's own file into
     * downloadFolderHistoricalEvents, then puts that event's observed series in a sibling folder
     * named after the file without its extension, for example storm.xml beside folder storm.
     */
    public void downloadHistoricalEvents(final Event[] events) throws IOException
    {
        for (Event evt : events)
        {
            //copy event file to download folder.
            File source = evt.getFile();
            File dest = new File(this.downloadFolderHistoricalEvents, source.getName());
            FileUtils.copy(source, dest);
            File folderObserved = new File(this.downloadFolderHistoricalEvents, FileUtils.getNameWithoutExt(dest));
            ArchiveUtil.createFolder(folderObserved);
            //download observed time series.
            URL[] urls = catalogue.searchForURLsInArchive(evt.getAreaId(), MetaDataType.observed, evt.getStartTime(), evt.getEndTime());
            download(urls, folderObserved);
        }
    }

    /**
     * Only events whose type has external forecasts are handled, each into
     * downloadFolderExternalForecasts/<event name>.
     */
    public void downloadExternalForecasts(final Event[] events) throws IOException
    {
        for (Event evt : events)
        {
            boolean externalForecasts = archiveEventTypes.getArchiveEventType(evt.getArchiveEventTypeId()).hasExternalForecasts();
            if (externalForecasts)
            {
                URL[] urls = catalogue.searchForURLsInArchive(evt.getAreaId(), MetaDataType.externalForecast, evt.getStartTime(), evt.getEndTime());

                File folder = new File(this.downloadFolderExternalForecasts, replaceSpacesInFolderName(evt.getName()));

                download(urls, folder);
            }
        }
    }

    /**
     * Delegates to the folder overload, so each enabled event's folder is created and its URL
     * count logged.
     */
    public void downloadForecasterNotes(final Event[] events)
    {
        for (Event evt : events)
        {
            boolean forecasterNotes = archiveEventTypes.getArchiveEventType(evt.getArchiveEventTypeId()).hasForecasterNotes();
            if (forecasterNotes)
            {
                final File downloadFolder = new File(this.downloadFolderForecasterNotes, replaceSpacesInFolderName(evt.getName()));
                downloadForecasterNotes(downloadFolder, evt.getAreaId(), evt.getStartTime(), evt.getEndTime());
            }
        }
    }

    /**
     * Writes to downloadFolderObserved/<event name>, which is separate from the observed data that
     * downloadHistoricalEvents places beside each event file.
     */
    public void downloadObservedData(final Event[] events)
    {
        for (Event evt : events)
        {
            boolean timeseries = archiveEventTypes.getArchiveEventType(evt.getArchiveEventTypeId()).hasObservedTimeSeries();
            if (timeseries)
            {
                //download observations
                final File downloadFolder = new File(this.downloadFolderObserved, replaceSpacesInFolderName(evt.getName()));
                log.info("Start download of observed time series for event " + evt.getName());
                URL[] urls = catalogue.searchForURLsInArchive(evt.getAreaId(), MetaDataType.observed, evt.getStartTime(), evt.getEndTime());
                download(urls, downloadFolder);
            }
        }
    }

    /**
     * Each URL is rebuilt with spaces as %20 and backslashes as forward slashes, so a path dir\my
     * file.xml becomes dir/my%20file.xml. A MalformedURLException is rethrown unchecked, which
     * stops the remaining URLs. The folder is not created here.
     */
    private void download(final URL[] urls, final File downloadFolder)
    {
        log.info("Starting download of " + urls.length + " files to folder " + downloadFolder.getAbsolutePath());
        for (URL url : urls)
        {
            try
            {
                URL urlEncoded = new URL(url.toString().replace(" ", "%20").replace("\\", "/"));
                catalogue.downloadData(urlEncoded, downloadFolder);
            }
            catch (MalformedURLException e)
            {
                throw new RuntimeException(e);
            }
        }
        log.info("Finished downloading of " + urls.length + " files to folder " + downloadFolder.getAbsolutePath());
    }

    /**
     * Helper method to remove spaces from a string and replace them with an underscore. To automatically generate
     * proper folder names.
     */
    private static String replaceSpacesInFolderName(final String name)
    {
        return name.replace(" ", "_");
    }

    /**
     * An event is handled when its type has reports or forecast data; the four content flags then
     * tell readForecasts what to include. A type with simulated time series but neither reports
     * nor forecast data is skipped entirely.
     */
    public void downloadForecastsForEvents(final Event[] events)
    {
        for (Event evt : events)
        {
            ArchiveEventType eventType = archiveEventTypes.getArchiveEventType(evt.getArchiveEventTypeId());
            final boolean forecasts = eventType.hasReports() || eventType.hasForecastData();
            if (forecasts)
            {
                log.info("Start download for event:" + evt.getName());
                URL[] urls = catalogue.readForecasts(evt.getAreaId(), evt.getStartTime(), evt.getEndTime(),
                        eventType.hasSimulatedTimeSeries(),
                        eventType.hasModuleStates(), eventType.hasModifiers(), eventType.hasReports());
                File folder = new File(this.downloadFolderSimulated, replaceSpacesInFolderName(evt.getName()));
                download(urls, folder);
                log.info("Download for event:" + evt.getName() + " is finished");
            }
        }
    }

    /**
     * Read from the catalogue on each call.
     */
    public String getCatalogueURL()
    {

        return catalogue.getBaseURLFileServer();
    }
}
