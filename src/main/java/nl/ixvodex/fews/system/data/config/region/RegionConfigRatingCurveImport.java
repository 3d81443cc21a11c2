/*
 * Keeps the default region config's rating-curve file in sync with the time series blobs stored
 * under a system activity descriptor. The constructor first removes blobs under the older
 * descriptor id, then loads the current descriptor and its blob creation time, and then calls run.
 * run compares the file's modification time with that stored time. When they differ, run removes
 * the old blobs and parses the file into a new time series view stamped with the file time.
 * onDataStoreClear resets the cached descriptor and time, so the next run imports again if a file
 * exists.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.pi.PiRatingCurveParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Imports the rating curves file of the default region config as time series into the database.
 * The import is redone whenever the modification time of the file changes.
 */
public class RegionConfigRatingCurveImport {
	private static final Logger log = Logger.getLogger(RegionConfigRatingCurveImport.class);

	private DataStore dataStore = null;
	private SystemActivityDescriptor systemActivityDescriptor;
    private Config config;
    /**
     * Creation time of the stored blobs, or Long.MIN_VALUE when there are none; run compares it
     * with the file time.
     */
    private long blobsTimeStamp;

    public RegionConfigRatingCurveImport(final DataStore dataStore) throws DataStoreException {
		this.dataStore = dataStore;
        config = dataStore.getConfig();
        // Must run before looking up the current descriptor, because it removes data that belongs
        // only to the older descriptor id.
        deleteObsolete(); // for backward compatibility

        systemActivityDescriptor = this.dataStore.getRuns().getSystemActivityDescriptors().get("regionConfigRatingCurveImport2");
        TimeSeriesBlobsStorage blobsStorage = this.dataStore.getRunsStorage().getTimeSeriesBlobsStorage();
        blobsTimeStamp = systemActivityDescriptor == null ? Long.MIN_VALUE : blobsStorage.getTaskRunBlobCreationTime(systemActivityDescriptor);
        run();
    }

    private void deleteObsolete() throws DataStoreException {
        SystemActivityDescriptor obsoleteDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get("regionConfigRatingCurveImport");
        if (obsoleteDescriptor == null) return;
        dataStore.getRuns().getTimeSeriesBlobs().remove(obsoleteDescriptor);
        dataStore.getRunsStorage().getTimeSeriesBlobsStorage().delete(obsoleteDescriptor);
    }

    public void run() throws DataStoreException {
        ConfigFile ratingCurveFile = config.getRegionConfigFiles().getDefaults().get(RegionConfigType.RATING_CURVES);
        // A deprecated file is treated as absent, so any existing blobs are removed and nothing is
        // imported.
        if (ratingCurveFile != null && DeprecatedRatingCurves.isDeprecatedRatingCurveFile(ratingCurveFile)) ratingCurveFile = null;
        long ratingCurveModificationTime = ratingCurveFile == null ? Long.MIN_VALUE : DateUtils.roundTimeToWholeSeconds(ratingCurveFile.getModifiedTime());

        // Times are compared in two-second units using integer division; for example, 10,000 ms
        // and 11,000 ms both give 5 and are skipped, while 11,000 ms and 12,000 ms give 5 and 6
        // and trigger a reimport. With no file and no blobs, both values are Long.MIN_VALUE and
        // nothing happens.
        if (ratingCurveModificationTime/1000/2 == blobsTimeStamp/1000/2) return; // Nothing to do

        // The descriptor is created on the first import; after that, old blobs are removed from
        // both the cache and storage before writing again.
        if (systemActivityDescriptor == null) {
            systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add("regionConfigRatingCurveImport2", SystemActivityType.SO);
        } else {
            dataStore.getRuns().getTimeSeriesBlobs().remove(systemActivityDescriptor);
            dataStore.getRunsStorage().getTimeSeriesBlobsStorage().delete(systemActivityDescriptor);
            blobsTimeStamp = Long.MIN_VALUE;
        }

        // With the file gone, the old blobs have already been removed above and the descriptor is
        // kept for a later import.
        if (ratingCurveFile == null) return;

        Config config = dataStore.getConfig();
        RegionConfig regionConfig = config.getDefaultRegionConfig();


        TimeSeriesView timeSeriesView;
		try {
		    timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, DateUtils.YEAR1000);
            // Written blobs get a 100-year expiry and carry the file time as their creation time,
            // which is the value the constructor reads back through getTaskRunBlobCreationTime.
            timeSeriesView.setDefaultExpiryTimeSpanMillis(100 * TimeUnit.YEAR.getMaximumMillis());
            timeSeriesView.setOnWriteCreationTime(ratingCurveModificationTime);
            blobsTimeStamp = ratingCurveModificationTime;
            timeSeriesView.setDefaultSyncLevel(99);

			TimeSeriesImportContentHandler contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
            UnitConversions conversions = config.getDefaultRegionConfig().getParameterGroups().getConfigUnitConversions();
            contentHandler.setUnitConversions(conversions);
            // Ids in the file are mapped one to one onto the default region config's locations,
            // parameters and qualifiers.
            contentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers()));
            contentHandler.setPersistentConfigTimeSeriesImport(true);
            final PiRatingCurveParser parser = new PiRatingCurveParser();
            ConfigFileUnmarshaller unmarshaller = ratingCurveFile.getStorage().getConfigFileUnmarshaller();
            // The unmarshaller comes from the file's storage and is locked for the whole parse;
            // the reader is closed even if parsing throws.
            synchronized (unmarshaller) {
                XMLStreamReader reader = unmarshaller.createXmlStreamReader(ratingCurveFile);
                try {
                    parser.parse(reader, ratingCurveFile.getUrl(), contentHandler);
                } finally {
                    reader.close();
                }
            }
            contentHandler.close();
		} catch (Exception e) {
			log.error("Config.Error: Failed importing " + ratingCurveFile, e);
		}
        dataStore.getRuns().getTimeSeriesBlobs().flush();
    }

    /**
     * After the data store is cleared, the next run creates a new descriptor and reimports any
     * existing file, because Long.MIN_VALUE no longer matches the file time.
     */
    public void onDataStoreClear() {
        systemActivityDescriptor = null;
        blobsTimeStamp = Long.MIN_VALUE;
    }
}
