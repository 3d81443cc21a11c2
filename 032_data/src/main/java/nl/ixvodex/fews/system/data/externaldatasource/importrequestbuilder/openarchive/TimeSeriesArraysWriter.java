/*
 * Writes each batch of time series arrays it receives into the TimeSeriesView given at
 * construction. A DataStoreException is logged through the integration class's logger and that
 * batch is skipped, so write failures never propagate from accept.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

class TimeSeriesArraysWriter implements Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> {
    final TimeSeriesView timeSeriesView;
    final ExternalForecastOpenArchiveSeamlessIntegration integration;

    TimeSeriesArraysWriter(ExternalForecastOpenArchiveSeamlessIntegration integration, TimeSeriesView view) {
        this.integration = integration;
        timeSeriesView = view;
    }

    @Override
    public void accept(TimeSeriesArrays<FewsTimeSeriesHeader> headerTimeSeriesArrays) throws RuntimeException {
        try {
            timeSeriesView.write(headerTimeSeriesArrays);
        } catch (DataStoreException e) {
            // Logging instead of rethrowing lets a caller that feeds many batches carry on with
            // the next one after a failed write.
            ExternalForecastOpenArchiveSeamlessIntegration.log.error(e);
        }
    }
}
