/*
 * Imports the region's lookup-table config files as time series stored under a temporary system
 * activity descriptor. run compares the current default lookup-table files and the given
 * RegionConfig with those of its previous call and returns early when both match. Otherwise it
 * clears the previous import, creates a new descriptor, configures a view and a content handler,
 * and feeds every file to RegionConfigUtils.parse. clear deletes the temporary runs and descriptor
 * of the last import.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.pi.PiTableParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeUnit;

public final class RegionConfigLookupTablesImport {
    private final DataStore dataStore;
    /**
     * NONE means nothing is currently imported; clear checks it with isNone to skip deletion.
     */
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
    /**
     * The files and region config of the previous run call, kept only to detect when nothing
     * changed.
     */
    private ConfigFile[] lookupTableFiles = ConfigFile.clasz.emptyArray();
    private @Nullable RegionConfig regionConfig = null;

    public RegionConfigLookupTablesImport(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void run(RegionConfig regionConfigIn) throws DataStoreException {
        ConfigFile[] files = dataStore.getConfig().getRegionConfigFiles().getDefaults().getAll(RegionConfigType.LOOKUP_TABLES);
        // Files are compared element by element with equals, but the region config by identity, so
        // an equal yet newly built RegionConfig still triggers a full re-import.
        if (Arrays.equals(lookupTableFiles, files) && regionConfig == regionConfigIn) return;
        lookupTableFiles = files;
        regionConfig = regionConfigIn;
        // Clearing happens before the empty check, so switching to zero files still removes data
        // imported from an earlier non-empty set.
        clear();
        if (lookupTableFiles.length == 0) return;
        
        // Each import gets its own descriptor, which clear later deletes along with its runs.
        systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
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
        PiTableParser parser = new PiTableParser();
        // RegionConfigUtils.parse logs failures instead of throwing, so one broken file does not
        // stop the remaining files from being imported.
        for(ConfigFile file: files) RegionConfigUtils.parse(parser, handler, file);
        // The handler is closed once, after all files have been parsed.
        handler.close();
    }

    public void clear() throws DataStoreException {
        if (systemActivityDescriptor.isNone()) return;
        dataStore.getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(systemActivityDescriptor);
        dataStore.getRuns().getSystemActivityDescriptors().deleteTemporary(systemActivityDescriptor);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
    }
}
