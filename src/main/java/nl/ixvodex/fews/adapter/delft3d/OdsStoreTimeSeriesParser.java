/*
 * Imports point time series from an ODS store file into a `TimeSeriesContentHandler`, keeping only
 * the series requested through `setTimeSeriesHeaders`, which must run before `parse`. For each
 * point parameter and each of its locations, every wanted header with the same parameter and
 * location is matched. The header's first qualifier gives the layer, and all time steps of that
 * layer are pushed to the handler as time/value pairs under a new header.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;

import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OdsStoreTimeSeriesParser implements FileParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Must be set by `setTimeSeriesHeaders` before `parse`, because it is iterated for every
     * parameter/location pair.
     */
    private TimeSeriesHeader[] wantedHeaders;
    private OdsStore ods;

    @Override
    public void parse(File file, TimeSeriesContentHandler handler) throws Exception {
        ods = new OdsStore(file);

        final String[] parameterIds = ods.getParameters();
        for (final String parameterId : parameterIds) {
            // Parameters with any type other than POINT are skipped entirely.
            if (ods.getTimeSeriesType(parameterId) == OdsStore.TimeSeriesType.POINT) {
                final String[] locationIds = ods.getLocations(parameterId);
                for (final String  locationId : locationIds) {
                    DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

                    // Each matching wanted header produces its own series, so duplicates of one
                    // parameter/location pair are imported once per duplicate.
                    for (TimeSeriesHeader wantedHeader : wantedHeaders) {
                        if (wantedHeader.getParameterId().equals(parameterId) && wantedHeader.getLocationId().equals(locationId)) {
                            if (wantedHeader.getQualifierCount() == 0) {
                                // The qualifier is required because it carries the layer number
                                // used to read values.
                                throw new IllegalStateException("Qualifiers should be available for OdsStoreTimeSeriesParser");
                            }

                            // For example, qualifier "3" selects layer 3; a non-numeric qualifier
                            // makes `parseInt` throw `NumberFormatException`.
                            int layer = Integer.parseInt(wantedHeader.getQualifierId(0));

                            header.setLocationId(locationId);
                            header.setParameterId(parameterId);
                            header.setQualifierIds(new String[]{String.valueOf(layer)});

                            handler.setNewTimeSeriesHeader(header);

                            // The raw offset ignores daylight saving. With a GMT+1 default zone, 3
                            // 600 000 ms is subtracted from each converted time below.
                            long timeZoneOffset = handler.getDefaultTimeZone().getRawOffset();
                            final double[] times = ods.getTimes(parameterId);
                            if (log.isDebugEnabled()) {
                                log.debug("Importing point-based time series, parameter: " + wantedHeader.getParameterId() + ", location: " + wantedHeader.getLocationId() + ", layer: " + layer + ", times: " + times.length);
                            }
                            // The whole time range from the first to the last stored time is
                            // requested, and `values[i]` is paired with `times[i]` by index.
                            final float[] values = ods.getLocationTimeSeriesValues(parameterId, locationId, times[0], times[times.length - 1], layer);

                            for (int i = 0; i < times.length; i++) {
                                handler.setTime(DateUtils.toDate(times[i]).getTime() - timeZoneOffset);
                                handler.setValue(values[i]);
                                handler.applyCurrentFields();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.wantedHeaders = ObjectUtils.unsafe(headers);
    }
}
