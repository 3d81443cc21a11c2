/*
 * Imports observed archive data for one request and then fills gaps across the record's period. It
 * registers the requested keys with a NetcdfArchiveFileImporter and imports either through the
 * fast seamless path or by reading the netcdf file. It then reads back all imported sets through a
 * view limited to the record's start and end, and has ArchiveIntegrationUtil write missing values
 * over that period. Errors are logged rather than thrown, and the H5header variable-name filter is
 * cleared on every exit.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.iosp.hdf5.H5header;

public final class OpenArchiveObservationsImporter {
    private static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter;

    public OpenArchiveObservationsImporter(DataStore dataStore, OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter) {
        Arguments.require
                .notNull(dataStore)
                .notNull(openArchiveNetcdfFileImporter);

        this.dataStore = dataStore;
        this.openArchiveNetcdfFileImporter = openArchiveNetcdfFileImporter;
    }

    /**
     * The consumer may be null; when it is given, it is attached to the importer and also passed
     * to the fast import. Although declared to throw, the method logs any exception instead of
     * rethrowing it.
     */
    public void importFromExternalDataSource(SingleObservedDataOpenDapImportRequest importRequest, Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> autoResponseConsumer) throws Exception {
        ArchiveTimeSeriesRecord observedMetaDataRecord = importRequest.getObservedMetaDataRecord();
        try {
            RegionConfig defaultRegionConfig = dataStore.getConfig().getDefaultRegionConfig();
            NetcdfArchiveFileImporter netcdfArchiveFileImporter;
            try {
                // The current clock time serves as the forecast time, since observations carry no
                // forecast time of their own.
                netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), System.currentTimeMillis(), false, defaultRegionConfig);
                if (autoResponseConsumer != null) {
                    netcdfArchiveFileImporter.setTimeSeriesConsumer(autoResponseConsumer);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            TimeSeriesKeys timeSeriesKeys = importRequest.getTimeSeriesKeys();
            int i = 0;
            int size = timeSeriesKeys.size();
            while(i < size) {
                netcdfArchiveFileImporter.addRequestedTimeSeriesGroup(timeSeriesKeys.getTimeSeriesGroup(i), timeSeriesKeys.getModuleInstanceId(i), timeSeriesKeys.getEnsembleMember(i));
                i++;
            }

            // A value type code of 1 selects grid import; any other code is read as scalar.
            ValueType valueType = observedMetaDataRecord.getTimeSeriesValueType() == 1 ? ValueType.GRID : ValueType.SCALAR;
            // The choice depends on the request and the archive's file server URL. On the fast
            // path the netcdf importer reads no file, but its imported sets are still collected
            // below.
            if(ArchiveIntegrationUtil.useFastImport(importRequest, dataStore.getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL())) {
                ArchiveIntegrationUtil.fastImportSeamlessIntegration(autoResponseConsumer, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), dataStore, importRequest, observedMetaDataRecord, defaultRegionConfig);
            } else {
                openArchiveNetcdfFileImporter.importNetcdfFile(observedMetaDataRecord.getRelativePathNetcdfFile(), netcdfArchiveFileImporter, valueType);
            }
            // The map holds sets of time series sets. Everything is flattened into one list, so
            // keys that share sets add them more than once.
            Map importedTimeSeriesSets = netcdfArchiveFileImporter.getImportedTimeSeriesSets();
            ArrayList allSets = new ArrayList();
            importedTimeSeriesSets.forEach((BiConsumer<String, Set>) (k, set) -> allSets.addAll(set));

            TimeSeriesView out = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), defaultRegionConfig, observedMetaDataRecord.getStartTime());
            // The view keeps archive missing values on read, skips validation on write, does not
            // trim missing values, and always uses the record's period. This way
            // writeMissingValues covers the whole span from start time to end time.
            out.setRemoveArchiveMissingOnRead(false);
            Period period = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
            out.getHeaderFactory().setOverrulingViewPeriod(period);
            out.getHeaderFactory().setOverruleViewPeriodAlways(true);
            out.setValidatedOnWrite(false);
            out.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false);
            ArchiveIntegrationUtil.writeMissingValues(out.read(new TimeSeriesSets(allSets)), period, out);
        } catch (Exception e) {
            log.error("Error when trying to read observedMetaDataRecord:" + observedMetaDataRecord, e);
        } finally {
            // Cleared in finally so the filter is reset whether the import succeeds or fails.
            H5header.VARIABLE_NAME_FILTER.remove();
        }
    }
}
