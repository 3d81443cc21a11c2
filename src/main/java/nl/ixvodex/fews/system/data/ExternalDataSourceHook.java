package nl.ixvodex.fews.system.data;

import java.util.Collections;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads of the time series blobs that download from the configured archive. The archive client
 * (OpenArchiveExternalDataSourceFactory) imports only: it has no catalogue to search, so the searches find nothing.
 */
public class ExternalDataSourceHook implements TimeSeriesBlobs.ExternalDataIntegrationHook {
    private static final Logger log = LogManager.getLogger();

    private ExternalDataSourceFactory externalDataSourceFactory = null;

    public ExternalDataSourceHook(ExternalDataSourceFactory externalDataSourceFactory) {
        this.externalDataSourceFactory = externalDataSourceFactory;
    }

    @Override
    public void clearCache() {
        // the factory keeps no cache: each source it creates is disposed after its download
    }

    @Override
    public void dispose() {
        externalDataSourceFactory.dispose();
    }

    public boolean afterTimeSeriesRead(FewsTimeSeriesHeaders headers, TimeSeriesArrays latestTimeSeriesArrays,
                                       Period timeRange, Period observedPeriod) {
        // A new source, without background threads, is created for each read and always disposed
        // in finally. NONE skips the download.
        final ExternalDataSource externalDataSource = externalDataSourceFactory.createExternalDataSource(false);
        if (externalDataSource != ExternalDataSource.NONE) {
            try {
                Period downloadPeriod = getObservedDataDownloadPeriod(headers, observedPeriod);
                // The derived download period is passed as the observed period, and the read's
                // timeRange as the forecast search period.
                externalDataSource.downloadSynchronously(latestTimeSeriesArrays, downloadPeriod, true, timeRange);
                return true;

            } catch (Exception ex) {
                // Failures are only logged; the read then reports false.
                log.error("Error when trying to import data from an external datasource: " + ex.getMessage(), ex);

            } finally {
                externalDataSource.dispose();
            }
        }
        return false;
    }

    // When the observed period is undefined, the period is determined by the view periods
    // of the external historical time series headers.
    private static Period getObservedDataDownloadPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period observedPeriod) {
        // NEVER and ANY_TIME are matched by identity, so an equal but distinct Period is used as
        // given.
        if (observedPeriod == null || observedPeriod == Period.NEVER || observedPeriod == Period.ANY_TIME) {
            long start = Long.MAX_VALUE;
            long end = Long.MIN_VALUE;

            for (int index = 0; index < fewsTimeSeriesHeaders.size(); index++) {
                FewsTimeSeriesHeader timeSeriesHeader = fewsTimeSeriesHeaders.get(index);

                // Only EXTERNAL_HISTORICAL headers widen the range.
                if (timeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                    long timeSeriesStart = timeSeriesHeader.getViewPeriod().getStartTime();

                    // Open bounds (MIN_VALUE start, MAX_VALUE end) are skipped so one unbounded
                    // view does not make the range infinite. For example, views [10,20] and
                    // [MIN,30] give start 10 and end 30.
                    if (timeSeriesStart < start && timeSeriesStart != Long.MIN_VALUE) {
                        start = timeSeriesStart;
                    }

                    long timeSeriesEnd = timeSeriesHeader.getViewPeriod().getEndTime();

                    if (timeSeriesEnd > end && timeSeriesEnd != Long.MAX_VALUE) {
                        end = timeSeriesEnd;
                    }
                }
            }

            // If no external historical header gives either bound, the result is NEVER.
            if (start == Long.MAX_VALUE && end == Long.MIN_VALUE) {
                observedPeriod = Period.NEVER;

            } else {
                observedPeriod = new Period(start == Long.MAX_VALUE ? Long.MIN_VALUE : start, end == Long.MIN_VALUE ? Long.MAX_VALUE : end);
            }
        }

        return observedPeriod;
    }

    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount) {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount) {
        return Collections.emptySet();
    }

    @Override
    public LongArrayList getExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int readFlags) {
        return new LongArrayList();
    }

    @Override
    public LongArrayList getExternalForecastTimesFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount) {
        return new LongArrayList();
    }

    @Override
    public Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int readFlags, RegionConfig regionConfig) {
        return Collections.emptySet();
    }
}
