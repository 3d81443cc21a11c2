/*
 * Imports the region's rating-curve config files as time series under a temporary system activity
 * descriptor that is marked for region config rating curves. run skips work when the default
 * rating-curve file list and the RegionConfig instance are the same as on its previous call.
 * Otherwise it clears the previous import, sets up a view and content handler, parses each file
 * that is not deprecated, and flushes the data store. clear removes the temporary runs and
 * descriptor and resets the descriptor to NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.pi.PiRatingCurveParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeUnit;

public final class RegionConfigRatingCurveImport {
    private final DataStore dataStore;
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
    private ConfigFile[] ratingCurveFiles = ConfigFile.clasz.emptyArray();
    /**
     * Last region config passed to run, compared by identity on the next call.
     */
    private @Nullable RegionConfig regionConfig = null;

    public RegionConfigRatingCurveImport(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void run(RegionConfig regionConfigIn) throws DataStoreException {
        ConfigFile[] files = dataStore.getConfig().getRegionConfigFiles().getDefaults().getAll(RegionConfigType.RATING_CURVES);
        // Arrays.equals uses element equals, while the region config must be the very same
        // instance for the early return.
        if (Arrays.equals(ratingCurveFiles, files) && regionConfig == regionConfigIn) return;
        ratingCurveFiles = files;
        regionConfig = regionConfigIn;
        // Runs before the empty check so a previous import is removed even when no rating-curve
        // files remain.
        clear();
        if (ratingCurveFiles.length == 0) return;
        
        systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
        // The descriptor is marked before the view is created on it.
        systemActivityDescriptor.markRegionConfigRatingCurves();
        TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfigIn, DateUtils.YEAR1000);
        view.setOnlyModifiedPartOfExternalArraysStored(false);
        // Expiry is 100 times the longest possible year in milliseconds.
        view.setDefaultExpiryTimeSpanMillis(100L * TimeUnit.YEAR.getMaximumMillis());
        view.setDefaultCreationTime(DateUtils.YEAR2000);
        
        TimeSeriesImportContentHandler handler = new TimeSeriesImportContentHandler(dataStore, view);
        UnitConversions unitConversions = regionConfigIn.getParameters().getConfigUnitConversions();
        view.setDefaultSyncLevel(99);
        handler.setUnitConversions(unitConversions);
        handler.setIdMap(new OneToOneIdMap(regionConfigIn.getLocations(), regionConfigIn.getParameters(), regionConfigIn.getQualifiers(), false));
        handler.setPersistentConfigTimeSeriesImport(true);
        PiRatingCurveParser parser = new PiRatingCurveParser();
        // Deprecated files are skipped here but remain in ratingCurveFiles, so adding or removing
        // only deprecated files still triggers a re-import; if every file is deprecated a
        // descriptor is still created with nothing parsed into it.
        for (ConfigFile file: files)
            if (!DeprecatedRatingCurves.isDeprecatedRatingCurveFile(file))
                RegionConfigUtils.parse(parser, handler, file);
        handler.close();
        // Flushing happens only after a re-import, never on the early returns for unchanged or
        // empty input.
        dataStore.flush();
    }

    public void clear() throws DataStoreException {
        if (systemActivityDescriptor.isNone()) return;
        dataStore.getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(systemActivityDescriptor);
        dataStore.getRuns().getSystemActivityDescriptors().deleteTemporary(systemActivityDescriptor);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
    }
}
