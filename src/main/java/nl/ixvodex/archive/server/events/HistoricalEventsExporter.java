/*
 * Exports historical events. It loads all archive events, keeps those whose event type is marked
 * historical, and copies each event file into the export folder. For active events it also queries
 * Elasticsearch for observedmetadata documents in the event's period and area, and downloads every
 * file listed in their relativeUrls field from the file server into a folder named after the event
 * file. run checks that both folders exist before any work starts.
 */
package nl.ixvodex.archive.server.events;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.client.ElasticSearchFilterUtil;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;

public final class HistoricalEventsExporter {
    private static final Logger log = Logger.getLogger(HistoricalEventsExporter.class.getName());

    /**
     * Only static methods; never instantiated.
     */
    private HistoricalEventsExporter () { }

    public static void run(File eventsFolder, File exportFolderHistoricalEvents, String baseURLFileServer,
                           ArchiveEventTypes archiveEventTypes, Client client) {
        log.info("HistoricalEventsExporter started");

        if (!eventsFolder.exists()) {
            log.error("Event file " + eventsFolder + " not found");
            return;
        }
        if (!exportFolderHistoricalEvents.exists()) {
            log.error("Export folder " + exportFolderHistoricalEvents + " not found");
            return;
        }

        // IOExceptions are rethrown unchecked and not logged here.
        try {
            exportHistoricalEvents(eventsFolder, baseURLFileServer, exportFolderHistoricalEvents, client, archiveEventTypes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void exportHistoricalEvents(File eventsFolder, String baseURLFileServer,
                                               File downloadFolderHistoricalEvents, Client client,
                                               ArchiveEventTypes archiveEventTypes) throws IOException {
        // load events
        EventsLoader eventsLoader = new EventsLoader();
        eventsLoader.loadEvents(eventsFolder, false, true);
        Set<Event> events = eventsLoader.getEvents();

        // keep only the historical events
        ArrayList<Event> historicalEvents = new ArrayList<Event>();
        for (Event event : events) {
            ArchiveEventType archiveEventType = archiveEventTypes.getArchiveEventType(event.getArchiveEventTypeId());
            if (!archiveEventType.isHistoricalEvent()) {
                continue;
            }
            historicalEvents.add(event);
        }

        log.info("Found " + historicalEvents.size() + " events to export");

        for (Event event : historicalEvents) {
            log.info("Start export of event:" + event.getId() + " with name:" + event.getName() + " for area:" +
                    event.getAreaId() + " this event is active(true/false):" + event.isActive());

            //always export the event file
            File target = new File(downloadFolderHistoricalEvents, event.getFile().getName());
            // The event file is copied for every historical event, active or not; an existing
            // target is handled by FileUtils.copy.
            FileUtils.copy(event.getFile(), target);

            if (!event.isActive()) {
                // nothing more to do here is event is not active
                log.info("This event is not active anymore, only the event file will be exported");
                continue;
            }

            // download the binaries into a folder for the event
            File downloadDir = new File(downloadFolderHistoricalEvents, FileUtils.getNameWithoutExt(target));
            ArchiveUtil.createFolder(downloadDir);

            //Create a filter, since we are going to search for the observedmetadata documents in this period
            AndFilterBuilder andFilterBuilder = ElasticSearchFilterUtil.createPeriodAndAreaFilter(event.getPeriod(), event.getAreaId());

            // One page from offset 0 with size 10000 and only the relativeUrls field, so at most
            // 10000 hits are processed per event.
            SearchResponse response = client
                    .prepareSearch(new String[]{"observedmetadata"})
                    .setTypes(new String[]{"search"})
                    .setSearchType(SearchType.DEFAULT)
                    .setPostFilter(andFilterBuilder)
                    .setFrom(0)
                    .setSize(10000)
                    .setExplain(true)
                    .addField("relativeUrls")
                    .execute()
                    .actionGet();

            SearchHit[] hits = response.getHits().getHits();
            for (SearchHit hit : hits) {
                List<Object> list = hit.getFields().get("relativeUrls").getValues();
                for (Object relativeUrl : list) {
                    // Backslashes in the joined string become slashes, e.g. base + "/" +
                    // "a\\b.tif" gives "base/a/b.tif".
                    String spec = baseURLFileServer + "/" + relativeUrl;
                    URL url = new URL(spec.replace("\\", "/"));
                    try {
                        // A failed download is rethrown unchecked and stops the export of all
                        // remaining events.
                        ArchiveUtil.download(url, downloadDir, (String) relativeUrl);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
