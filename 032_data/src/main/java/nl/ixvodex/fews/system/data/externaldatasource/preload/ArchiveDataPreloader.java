/*
 * Preloads archived time series for groups of headers so that later binding finds the data already
 * in the view. The constructor creates one view for the archive integration activity at the given
 * time zero, and every read goes through it. Each read reconfigures the view's header factory for
 * each header and resets it at the end. preLoadData first replaces each group that holds
 * qualifying external forecasting headers with the headers read for them. It then reads external
 * historical headers over a widened period, and only the forecasting step changes the returned
 * array.
 */
package nl.ixvodex.fews.system.data.externaldatasource.preload;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArchiveDataPreloader {
    private static final Logger log = LogManager.getLogger();

    private TimeSeriesView timeSeriesView;
    private long timeZero;
    private boolean convertDatum;

    /**
     * The timeZero given here is also used later to turn relative forecast search periods and view
     * periods into absolute ones, so it must match the view's own time zero.
     */
    public ArchiveDataPreloader(final DataStore store, final RegionConfig config, final long timeZero,
                                final boolean convertDatum)
            throws DataStoreException {
        timeSeriesView = store.createTimeSeriesView(store.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
                config, timeZero);
        timeSeriesView.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
        this.timeZero = timeZero;
        this.convertDatum = convertDatum;
    }

    /**
     * Preload historical and forecasting data from the archive to be used in binding.
     *
     * @param headersArray Timeseries headers to which the data should be bound
     * @param margin       Extra time added on each side of the view period when preloading historical data
     * @return the headers, where sets with external forecasting time series are replaced by the preloaded forecasting headers
     */

    public FewsTimeSeriesHeaders[] preLoadData(final FewsTimeSeriesHeaders[] headersArray, long margin) {

        // The forecasting step runs first and gives the result. The historical step only loads
        // data into the view, and its headers are discarded.
        final FewsTimeSeriesHeaders[] result = preLoadExternalForecastingDataFromArchive(headersArray);
        preLoadExternalHistoricalDataFromArchive(headersArray, margin);
        return result;
    }

    private void preLoadExternalHistoricalDataFromArchive(final FewsTimeSeriesHeaders[] headersArray, long margin) {
        Arrays.stream(headersArray).forEach(headers -> {
            final Set<FewsTimeSeriesHeader> copies = //
                    headers.stream()
                           .filter(header -> (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL))
                           .map(header -> {
                               // Widens the view period by the margin and snaps each end outward
                               // onto the time step. With an hourly step, a view from 06:00 to
                               // 12:00 and a margin of 15 minutes, the start 05:45 is invalid and
                               // becomes 05:00. The end 12:15 becomes 13:00.
                               long startTime = header.getViewPeriod().getStartTime() - margin;
                               startTime = (header.getTimeStep().isValidTime(startTime)) ?
                                       startTime : header.getTimeStep().previousTime(startTime);
                               long endTime = header.getViewPeriod().getEndTime() + margin;
                               endTime = header.getTimeStep().isValidTime(endTime) ?
                                       endTime : header.getTimeStep().nextTime(endTime);
                               return header.createCopyNewViewPeriod(new Period(startTime, endTime));
                           })
                           .collect(Collectors.toSet());
            // Groups without external historical headers cause no read.
            if (copies.isEmpty()) return;

            readTimeSeriesArraysFromDataBaseAndArchive(new FewsTimeSeriesHeaders(copies));
        });
    }

    private FewsTimeSeriesHeaders[] preLoadExternalForecastingDataFromArchive(final FewsTimeSeriesHeaders[] headersArray) {

        // Replace each header set by the preloaded headers of its external forecasting time series, if it has any.
        // Note: other headers in such a set are dropped from the result.
        final FewsTimeSeriesHeaders[] result = new FewsTimeSeriesHeaders[headersArray.length];
        for (int i = 0, length = headersArray.length; i < length; ++i) {
            result[i] = headersArray[i];
            // The three constants are compared by identity, so only headers whose set has some
            // other relative search period qualify. Each qualifying header is recreated to read
            // the complete forecast.
            final List<FewsTimeSeriesHeader> list = headersArray[i].stream()
                                                                   .filter(header -> header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                                                                   .filter(header -> header.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.TO_ZERO)
                                                                   .filter(header -> header.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.NEVER)
                                                                   .filter(header -> header.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.ANY_TIME)
                                                                   .map(header -> header.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST))
                                                                   .collect(Collectors.toList());
            // A group with no qualifying header keeps its original object in the result.
            if (!list.isEmpty()) result[i] = readTimeSeriesArraysFromDataBaseAndArchive(new FewsTimeSeriesHeaders(list));
        }

        return result;
    }

    private FewsTimeSeriesHeaders readTimeSeriesArraysFromDataBaseAndArchive(FewsTimeSeriesHeaders headers) {
        try {
            final ArrayBuilder<FewsTimeSeriesHeader> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
            // Local datum is the inverse of convertDatum. The finally block does not reset it, so
            // it stays on the factory after this call.
            timeSeriesView.getHeaderFactory().setLocalDatum(!convertDatum);
            final Set<FewsTimeSeriesHeader> readHeaders = headers.map(t -> {
                // This repeats the qualifying test of the forecasting step. Qualifying headers
                // search their absolute search period for one forecast. All others get no search
                // period and a count of zero. The factory keeps its settings between calls, so
                // they must be set before each createTimeSeriesHeader.
                if (t.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && t.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.TO_ZERO && t.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.ANY_TIME && t.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod() != RelativePeriod.NEVER) {
                    Period relativeExternalForecastSearchPeriod = t.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod().toPeriod(timeZero);
                    timeSeriesView.getHeaderFactory().setForecastSearchPeriods(relativeExternalForecastSearchPeriod);
                    timeSeriesView.getHeaderFactory().setForecastSearchCountPerSearchPeriod(1);
                } else {
                    timeSeriesView.getHeaderFactory().setForecastSearchPeriods(Period.NEVER);
                    timeSeriesView.getHeaderFactory().setForecastSearchCountPerSearchPeriod(0);
                }
                final TimeSeriesSet timeSeriesSet = t.getTimeSeriesSet().createForLocation(t.getLocation());
                // An ANY_TIME view period keeps the set's own view period. Any other period is
                // converted to one relative to timeZero.
                final TimeSeriesSet viewTimeSeriesSet = (t.getViewPeriod() != Period.ANY_TIME) ? timeSeriesSet.createForRelativeViewPeriod(t.getViewPeriod().toRelativePeriod(timeZero)) : timeSeriesSet;
                final FewsTimeSeriesHeader h = timeSeriesView.createTimeSeriesHeader(viewTimeSeriesSet);
                if (h == null) return null;
                // The copy carries the requesting header's absolute view period rather than the
                // one derived from the relative period.
                final FewsTimeSeriesHeader h1 = h.createCopyNewViewPeriod(t.getViewPeriod());
                // The builder collects exactly the headers returned here, and the group built from
                // it is what callers receive.
                builder.add(h1);

                return h1;
            }).stream().collect(Collectors.toSet());
            // All created headers are read in one call on the shared view.
            timeSeriesView.read(new FewsTimeSeriesHeaders(readHeaders), Long.MAX_VALUE, true);
            return new FewsTimeSeriesHeaders(builder.build());

        } catch (DataStoreException e) {
            // Wrapping the DataStoreException in an unchecked exception is why preLoadData and its
            // helpers declare no checked exception.
            throw new RuntimeException(e);
        } finally {
            // This runs even when a read fails, so later users of the view do not inherit the last
            // header's forecast search settings.
            timeSeriesView.getHeaderFactory().setForecastSearchPeriods(Period.NEVER);
            timeSeriesView.getHeaderFactory().setForecastSearchCountPerSearchPeriod(0);
        }
    }
}
