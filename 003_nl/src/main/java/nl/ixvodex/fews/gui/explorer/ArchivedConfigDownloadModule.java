/*
 * Finds the latest configuration stored on the configured archive server and downloads its
 * metadata file and zip into a folder named Config under the parent of the current config
 * directory. getArchiveServer checks that an archive and a config data set type exist, then
 * connects. getLatestMetaData searches config metadata from the past year and picks the record
 * with the latest end time, and download turns that record's relative URLs into one metadata URL
 * and one zip URL and fetches both. isNewerAvailable compares that end time with the creation time
 * read from the local config directory. Caught failures are logged and returned as false or null.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.ArchiveDataSetType;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.ArchiveDataSetsTypes;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchivedConfigDownloadModule {

    private static final Logger log = LogManager.getLogger();
    public static final String CONFIG_METADATA = "metaData.xml";
    private static final String CONFIG_TMP_ZIP = "Config.tmp.zip";

    private final FewsEnvironment environment;
    private final File destinationFolder;


    public ArchivedConfigDownloadModule(FewsExplorerEnvironment environment) {
        Arguments.require.notNull(environment);
        this.environment = environment;
        // The folder is named Config and placed in the config directory's parent. When the config
        // directory is itself named Config, this is that same folder.
        destinationFolder = new File(environment.getDataStore().getConfigDir().getParent(), "Config");
    }

    public File getDestinationFolder() {
        return destinationFolder;
    }

    public File getDestinationConfigZip() {
        return new File(destinationFolder, CONFIG_TMP_ZIP);
    }

    public File getDestinationConfigMetadata() {
        return new File(destinationFolder, CONFIG_METADATA);
    }

    /**
     * Returns false when no archive server, no archived config, or a failed download stops the
     * chain.
     */
    public boolean downloadLatest() {
        ArchiveServer archiveServer = getArchiveServer(environment);
        if (archiveServer == null) return false;

        MetaDataRecord latestMetaData = getLatestMetaData(archiveServer);
        if (latestMetaData == null) return false;

        return download(archiveServer, latestMetaData);
    }

    /**
     * An unreadable local creation time (Long.MIN_VALUE), a missing server or record, or an
     * unknown archived end time all give false. Otherwise the archive counts as newer only if its
     * end time is strictly later.
     */
    public boolean isNewerAvailable(File configDir) {
        long unixTimeStampCurrentConfig = FewsGuiUtil.readCreationTime(configDir, "configMetaData.xsd");

        if (unixTimeStampCurrentConfig == Long.MIN_VALUE)
            return false;

        ArchiveServer archiveServer = getArchiveServer(environment);
        if (archiveServer == null) return false;

        MetaDataRecord latestMetaData = getLatestMetaData(archiveServer);

        if (latestMetaData == null) return false;
        // The latest record is assumed to be a ConfigMetaDataRecord, because only config metadata
        // was searched for.
        long unixTimeStampArchivedArchive = ((ConfigMetaDataRecord) latestMetaData).getEndTime();
        if (unixTimeStampArchivedArchive == Long.MIN_VALUE)
            return false;

        return unixTimeStampArchivedArchive > unixTimeStampCurrentConfig;
    }

    private boolean download(ArchiveServer archiveServer, MetaDataRecord latestArchivedConfigMetaData) {

        ArrayList<String> relativeUrls = latestArchivedConfigMetaData.getRelativeUrls();
        URL[] urls = getUrls(archiveServer, relativeUrls);

        if (urls == null) return false;

        // The metadata file is fetched first, and the zip is tried only if that succeeds, so the
        // result is true only when both files were written.
        if (!download(urls[0], destinationFolder, CONFIG_METADATA)) return false;
        if (!download(urls[1], destinationFolder, CONFIG_TMP_ZIP)) return false;
        return true;
    }

    private static ArchiveServer getArchiveServer(FewsEnvironment environment) {
        Config config = environment.getDataStore().getConfig();
        Archive archive = config.getSystemConfig().getArchives().getArchive();
        if (archive == null) {
            log.info("No archive available");
            return null;
        }

        // Even with an archive configured, a null server is returned if no known data set type
        // maps to config metadata.
        ArchiveDataSetType latestConfigDataSetType = getArchiveDataSetType(OpenArchiveMetaDataWrapper.MetaDataType.config);
        if (latestConfigDataSetType == null) {
            log.error(OpenArchiveMetaDataWrapper.MetaDataType.config + " not available in archive");
            return null;
        }

        try {
            return ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
        } catch (IOException e) {
            log.error(e);
        }

        return null;
    }

    private static MetaDataRecord getLatestMetaData(ArchiveServer archiveServer) {
        // The search window runs from now minus the maximum length of a year up to now, with no
        // further filters.
        long now = System.currentTimeMillis();

        List<MetaDataRecord> metaDataRecords;
        try {
            metaDataRecords = archiveServer.searchForMetaData(null, OpenArchiveMetaDataWrapper.MetaDataType.config,
                    now - TimeUnit.YEAR.getMaximumMillis(),
                    now, null);
        } catch (Exception e) {
            log.error(e);
            return null;
        }
        if (metaDataRecords == null || metaDataRecords.isEmpty()) {
            log.info("No archived records found for " + OpenArchiveMetaDataWrapper.MetaDataType.config);
            return null;
        }

        // Records are copied into an array, sorted latest first, and the first element is taken.
        // The earlier empty check guarantees that index 0 exists.
        MetaDataRecord[] myArray = metaDataRecords.toArray(new MetaDataRecord[metaDataRecords.size()]);
        sortDescending(myArray);

        return myArray[0];

    }

    private static boolean download(URL metaDataUrl, File destinationFolder, String fileName) {
        File file = new File(destinationFolder, fileName);
        log.info("Downloading from " + metaDataUrl + "  to  " + file.getAbsolutePath());

        try {
            // Spaces are encoded as %20 and backslashes turned into slashes before the URL is
            // rebuilt. Any exception counts as a failed download.
            ArchiveUtil.download(new URL(metaDataUrl.toString()
                    .replace(" ", "%20")
                    .replace("\\", "/")), destinationFolder, fileName);
        } catch (Exception e) {
            log.error(e);
            return false;
        }

        return true;
    }

    private static ArchiveDataSetType getArchiveDataSetType(OpenArchiveMetaDataWrapper.MetaDataType metaDataType) {
        ArchiveDataSetsTypes archiveDataSetsTypes = ArchiveDataSetsTypes.createFromMetaDataTypes();
        ArchiveDataSetType[] all = archiveDataSetsTypes.getAll();
        for (ArchiveDataSetType dataSetType : all) {
            if (dataSetType.getMetaDataType().equals(metaDataType)) return dataSetType;
        }
        return null;
    }

    private static URL[] getUrls(ArchiveServer archiveServer, ArrayList<String> urls) {
        URL[] dataUrl = new URL[2];

        // Slot 0 receives a URL ending in the metadata file name and slot 1 a URL with a zip
        // extension. When several entries match, the later one overwrites the earlier, and a
        // malformed URL aborts with null.
        for (int i = 0; i < urls.size(); i++) {
            try {
                String url = urls.get(i);
                if (url.endsWith(CONFIG_METADATA)) {
                    String urlStr = archiveServer.getBaseURLFileServer() + "/" + url.replace("\\", "/");
                    dataUrl[0] = new URL(urlStr);
                }
                if (FileUtils.getFileExt(url).equals("zip")) {
                    String urlStr = archiveServer.getBaseURLFileServer() + "/" + url.replace("\\", "/");
                    dataUrl[1] = new URL(urlStr);
                }


            } catch (MalformedURLException e) {
                log.error(e);
                return null;
            }
        }
        if (dataUrl[0] == null) {
            log.error("Archive does not contain any configuration " + CONFIG_METADATA + " !");
        }
        if (dataUrl[1] == null) {
            log.error("Archive does not contain any config.zip !");
        }

        // Both slots are logged when missing, but any missing one makes the result null.
        return dataUrl[0] == null || dataUrl[1] == null ? null : dataUrl;
    }

    private static void sortDescending(MetaDataRecord[] metaDataRecords) {
        // Reversing a comparator that ranks null end times lowest puts the largest end time first
        // and records without an end time last.
        Arrays.sort(metaDataRecords, Collections.reverseOrder((o1, o2) -> {
            ConfigMetaDataRecord configMetaDataRecord = (ConfigMetaDataRecord) o1;
            ConfigMetaDataRecord configMetaDataRecord2 = (ConfigMetaDataRecord) o2;

            Comparable endTime = configMetaDataRecord.getEndTime();
            Long endTime2 = configMetaDataRecord2.getEndTime();
            if (endTime == null && endTime2 == null) return 0;
            if (endTime == null) return -1;
            if (endTime2 == null) return 1;
            return endTime.compareTo(endTime2);
        }));

    }
}
