/*
 * Fills one grid coverage from lines of "x y value" text and hands it to the content handler as a
 * single time step. Exactly one configured header is required and is cast to
 * DefaultTimeSeriesHeader. The grid comes from the handler's overruling geometry; each line's
 * point is snapped to the closest grid cell. Cells with no matching line stay NaN, and values are
 * applied once after the whole file is read.
 */
package nl.ixvodex.timeseriesparsers;

import java.util.Arrays;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnsCptecEtaGridParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
    private static final Logger log = LogManager.getLogger();

    private TimeSeriesHeader[] timeSeriesHeaders = null;

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        timeSeriesHeaders = headers;
    }

    @Override
    public void parse(LineReader lineReader, String source, TimeSeriesContentHandler contentHandler) throws Exception {
        if (timeSeriesHeaders == null || timeSeriesHeaders.length !=1) {
            log.error("The configuration of ONS-CPTEC_ETA grid parser should contain exactly one time series.");
            return;
        }

        contentHandler.setTimeSeriesHeader((DefaultTimeSeriesHeader) timeSeriesHeaders[0]);
        // A rejection here means no time is available for this header, reported as a missing file
        // name date pattern setting.
        if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
            log.error("ONS-CPTEC_ETA config error: <fileNameObservationDateTimePattern> configuration is required");
            return;
        }

        final Geometry gridGeometry = contentHandler.getOverrulingGeometry();
        if (gridGeometry == null) {
            log.error("Config error, no grid geometry defined for ONS-CPTEC_ETA grid parser");
            return;
        }
        final float[] values = new float[gridGeometry.size()];
        // NaN marks cells that no input line reaches.
        Arrays.fill(values, Float.NaN);

        // One editable point is reused for every line to avoid creating a point per line.
        final EditableGeoPoint geoPoint = gridGeometry.getGeoDatum().createEditablePoint();

        String[] fields;
        while ((fields = lineReader.readLine(' ')) != null) {
            TextUtils.trimElements(fields);
            // After trimming, lines without exactly three fields are ignored rather than failing.
            if (fields.length != 3) {
                continue;
            }

            geoPoint.setXYZ(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), 0);
            // A result of -1 means the point maps to no grid cell; if several lines map to the
            // same cell, the last one wins.
            final int index = gridGeometry.indexOfClosestPoint(geoPoint);
            if (index == -1) {
                continue;
            }

            values[index] = TextUtils.parseFloat(fields[2]);
        }

        contentHandler.setCoverageValues(values);
        contentHandler.applyCurrentFields();
    }
}
