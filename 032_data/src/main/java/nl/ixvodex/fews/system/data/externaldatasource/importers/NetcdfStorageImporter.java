/*
 * Imports data described by netcdf storage metadata into the data store, either as grid or as
 * scalar time series. importFromPrimaryQueue empties the queue, orders the requests from latest to
 * earliest start time, and passes each one to importFromExternalDataSource, timing the whole
 * batch. That method builds a view under the archive integration activity and creates content
 * handlers that carry the request's id map. It then hands them to importGrid or importScalar
 * according to the request class, and closes each handler when done. importScalar picks one of
 * three parsers, based on the storage URL and the metadata record.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import nl.ixvodex.archive.util.metadata.NetcdfStorageMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageDataImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageGridImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageScalarImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetCdfTidalTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfStorageHeaderRequest;
import nl.ixvodex.netcdf.NetcdfStorageScalarParser;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import of netcdf storage files, either as grids or as scalar time series.
 *
 */
public final class NetcdfStorageImporter implements ExternalDataSourceDataImporter<SingleNetcdfStorageDataImportRequest> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared by every request handled by this instance: the store supplies the views,
     * configuration and handlers, and the region config scopes each view.
     */
    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    /**
     * Both arguments are checked for null up front, so later calls can use them without checks.
     */
    public NetcdfStorageImporter(DataStore dataStore, RegionConfig regionConfig) {
        Arguments.require
                .notNull(dataStore)
                .notNull(regionConfig);

        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
    }

    /**
     * Every element is cast to the netcdf storage request type, so a queue holding any other
     * request type makes the cast throw before anything is imported. The queue is left empty
     * afterwards.
     */
    public void importFromPrimaryQueue(LinkedList<SingleExternalDataImportRequest> primaryQueue) {
        if (primaryQueue.isEmpty()) return;

        final ArrayList<SingleNetcdfStorageDataImportRequest> importRequests = new ArrayList<SingleNetcdfStorageDataImportRequest>();
        while (!primaryQueue.isEmpty()) {
            final SingleNetcdfStorageDataImportRequest importRequest = (SingleNetcdfStorageDataImportRequest) primaryQueue.pollFirst();
            importRequests.add(importRequest);
        }

        // Sorts by start time, latest first: compare returns 1 when the first request starts
        // earlier, which places it after the second. Example: start times 100, 300, 200 are
        // imported in the order 300, 200, 100. Equal start times compare as 0, and the list sort
        // is stable, so such requests keep their queue order.
        importRequests.sort(new Comparator<SingleNetcdfStorageDataImportRequest>() {
            @Override
            public int compare(SingleNetcdfStorageDataImportRequest importRequest1, SingleNetcdfStorageDataImportRequest importRequest2) {
                if (importRequest1.getStartTime() == importRequest2.getStartTime()) return 0;
                return importRequest1.getStartTime() < importRequest2.getStartTime() ? 1 : -1;
            }
        });


        if (importRequests.isEmpty()) return;

        // Measured with nanoTime so that the elapsed value added to the statistics timer does not
        // depend on wall-clock changes; it includes failed requests as well.
        long start = System.nanoTime(); //start time import
        // A failing request is logged and not rethrown, and the remaining requests are still
        // imported.
        for (SingleNetcdfStorageDataImportRequest importRequest : importRequests) {
            try {
                log.info(String.format("Start import data from netcdf storage file %s", importRequest.getUrl()));
                importFromExternalDataSource(importRequest);
            } catch (Exception ex) {
                log.error(ex);
                log.error(String.format("An error was thrown when trying to import data from an external netcdf storage file %s", importRequest.getUrl()));
            }
        }

        RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.IMPORTING_DATA_FROM_NETCDF_STORAGE);
    }

    /**
     * The view starts at the request period's start time. The id map and the time series sets come
     * from the request, and the sets get the NEVER view period before they are written.
     */
    @Override
    public void importFromExternalDataSource(SingleNetcdfStorageDataImportRequest importRequest) throws Exception {
        SystemActivityDescriptor dataIntegrationDescriptor = dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
        TimeSeriesView view = dataStore.createTimeSeriesView(dataIntegrationDescriptor, regionConfig, importRequest.period().getStartTime());
        IdMap idMap = importRequest.getIdMap();
        TimeSeriesSets forWriting = importRequest.getTimeSeriesSets().createWithViewPeriod(RelativePeriod.NEVER);
        if (importRequest instanceof SingleNetcdfStorageGridImportRequest) {
            // Grid requests are imported one time series set at a time. Each set gets its own
            // handler, and importGrid parses the same URL once per set. The finally block closes
            // each handler even when parsing throws, and such an exception stops the remaining
            // sets.
            for (int i = 0; i < forWriting.size(); i++) { //read and import each timeseries separately
                TimeSeriesSets oneTimeSeriesSetForWriting = new TimeSeriesSets(forWriting.get(i));
                TimeSeriesImportContentHandler timeSeriesImportContentHandler = getTimeSeriesImportContentHandler(idMap, view);
                try {
                    timeSeriesImportContentHandler.setTimeSeriesSets(oneTimeSeriesSetForWriting);
                    importGrid((SingleNetcdfStorageGridImportRequest) importRequest, timeSeriesImportContentHandler);
                } finally {
                    timeSeriesImportContentHandler.close();
                }
            }

        } else {
            // Scalar requests use one handler for all their sets. The request is cast to the
            // scalar type, so any request that is not a grid request must be a scalar one.
            TimeSeriesImportContentHandler timeSeriesImportContentHandler = getTimeSeriesImportContentHandler(idMap, view);
            timeSeriesImportContentHandler.setTimeSeriesSets(importRequest.getTimeSeriesSets().createWithViewPeriod(RelativePeriod.NEVER));
            try {
                importScalar((SingleNetcdfStorageScalarImportRequest) importRequest, timeSeriesImportContentHandler);
            } finally {
                timeSeriesImportContentHandler.close();
            }
        }
    }

    /**
     * A new handler is built on each call, so handlers never share state between grid sets or
     * between requests.
     */
    private TimeSeriesImportContentHandler getTimeSeriesImportContentHandler(IdMap idMap, TimeSeriesView view) {
        TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(dataStore, view);
        timeSeriesImportContentHandler.setIdMap(idMap);
        return timeSeriesImportContentHandler;
    }

    /**
     * The storage is looked up by the record's external storage id. Files behind a "file" URL, and
     * records with ensemble members, are read as plain netcdf-cf timeseries files. Otherwise a
     * record with no times and a time step of 0 is read as a tidal file, and any other record goes
     * through NetcdfStorageScalarParser with a header request built from the record and the
     * request.
     */
    private void importScalar(SingleNetcdfStorageScalarImportRequest importRequest, TimeSeriesImportContentHandler timeSeriesImportContentHandler) throws Exception {
        NetcdfStorageMetaDataRecord netcdfStorageMetaDataRecord = importRequest.getNetcdfStorageMetaDataRecord();
        ExternalCFCompliantNetCdfStorage externalStorage = dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorage(netcdfStorageMetaDataRecord.getExternalStorageId());
        if (externalStorage.getOpenDapUrl().startsWith("file") || !netcdfStorageMetaDataRecord.getEnsembleMembers().isEmpty()) {
            NetcdfTimeSeriesParser parser = new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
            String urlStr = externalStorage.getOpenDapUrl() + "/" + netcdfStorageMetaDataRecord.getRelativePathNetcdfFile();
            URL url = new URL(urlStr);
            //read it as a regular netcdf-cf-timeseries file
            parser.parse(url, null, null, timeSeriesImportContentHandler);
        } else {
            // Backslashes in the stored relative path are turned into forward slashes so the
            // result is a valid URL path; the "file" branch above joins the path unchanged.
            String openDapfileUrl = externalStorage.getOpenDapUrl() + "/" + netcdfStorageMetaDataRecord.getRelativePathNetcdfFile().replace('\\', '/');
            if (netcdfStorageMetaDataRecord.getTimes().isEmpty() && netcdfStorageMetaDataRecord.getTimeStep() == 0) {
                //read tidal file
                URL url = new URL(openDapfileUrl);
                NetCdfTidalTimeSeriesParser parser = new NetCdfTidalTimeSeriesParser();
                parser.parse(url, null, null, timeSeriesImportContentHandler);
            } else {
                // The variable names are the ids of the locations in the request's sets at the
                // period start, and the same list is passed in both name positions of the header
                // request.
                final List<String> variableNames = new ArrayList<>();
                final Locations locations = importRequest.getTimeSeriesSets().getLocations(importRequest.period().getStartTime());
                for(int i = 0; i < locations.size(); i++) {
                    variableNames.add(locations.get(i).getId());
                }

                // Only the first time series set decides this: the request counts as event-only
                // when that set uses the irregular time step.
                boolean isEventOnly = importRequest.getTimeSeriesSets().get(0).getTimeStep() == IrregularTimeStep.INSTANCE;
                NetcdfStorageHeaderRequest metaDataRequest = new NetcdfStorageHeaderRequest(
                        netcdfStorageMetaDataRecord.getVariableName(),
                        importRequest.period(),
                        variableNames,
                        variableNames,
                        netcdfStorageMetaDataRecord.getOffSet(),
                        netcdfStorageMetaDataRecord.getScaleFactor(),
                        importRequest.getNetcdfStorageMetaDataRecord().getParameterId(), false, isEventOnly);

                if (netcdfStorageMetaDataRecord instanceof NetcdfStorageForecastMetaDataRecord) {
                    //if we have a forecast we change the forecast time to the intended one in the external NetCdf storage
                    NetcdfStorageForecastMetaDataRecord netcdfForecastMetaDataRecord = (NetcdfStorageForecastMetaDataRecord) netcdfStorageMetaDataRecord;
                    metaDataRequest.setExternalForecastTime(netcdfForecastMetaDataRecord.getForecastTime());
                }
                // Float.MAX_VALUE in the record is treated as "no missing value", so only other
                // values are registered with the handler as an extra missing value.
                if (netcdfStorageMetaDataRecord.getMissingValue() != Float.MAX_VALUE) {
                    timeSeriesImportContentHandler.addMissingValue(netcdfStorageMetaDataRecord.getMissingValue());
                }

                // The times come from ArchiveIntegrationUtil, derived from the record. The
                // location ids passed to the parser are the record's own, not the request's
                // variable names.
                metaDataRequest.setTimes(ArchiveIntegrationUtil.getTimesForRecord(netcdfStorageMetaDataRecord));
                NetcdfStorageScalarParser.parse(netcdfStorageMetaDataRecord.getLocationIds(), metaDataRequest, openDapfileUrl, timeSeriesImportContentHandler, false);
            }
        }
    }

    /**
     * Static, so it relies only on the request and the handler it is given; the handler's sets and
     * id map must already be set by the caller.
     */
    private static void importGrid(SingleNetcdfStorageGridImportRequest importRequest, TimeSeriesImportContentHandler contentHandler) throws Exception {
        NetcdfGridTimeSeriesParser startupProductTimeSeriesParser = new NetcdfGridTimeSeriesParser();
        startupProductTimeSeriesParser.setImportReferencesInsteadOfData(true);
        // The request's external forecast time is handed to the parser as an overruling value for
        // whatever the file provides.
        startupProductTimeSeriesParser.setOverrulingExternalForecastTime(importRequest.getExternalForecastTime());
        // The layerIndexAsLocationId property is set only when the request asks for it; otherwise
        // the parser keeps its own properties.
        if (importRequest.isUseLayerIndexAsLocationId()) {
            Properties.Builder builder = new Properties.Builder();
            builder.addBoolean("layerIndexAsLocationId", true);
            startupProductTimeSeriesParser.setProperties(builder.build());
        }
        URL url = new URL(importRequest.getUrl());
        startupProductTimeSeriesParser.parse(url, null, null, contentHandler);
    }

    /**
     * Returns the value type shared by all sets, or null as soon as one set differs. Example:
     * types SCALAR, SCALAR, GRID give null. The loop starts at index 0, so the first set is
     * compared with itself.
     */
    private static TimeSeriesValueType findTimeSeriesType(TimeSeriesSets timeSeriesSets) {
        final TimeSeriesValueType firstTimeSerieSestValueTYpe = timeSeriesSets.get(0).getValueType();

        for (int i = 0; i < timeSeriesSets.size(); i++) {
            if (timeSeriesSets.get(i).getValueType() != firstTimeSerieSestValueTYpe) {
                return null;
            }
        }
        return firstTimeSerieSestValueTYpe;
    }
}
