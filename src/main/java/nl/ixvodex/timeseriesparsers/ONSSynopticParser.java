/*
 * Reads space-separated synoptic lines and emits one value per accepted line under a header built
 * from the line's first field as location and one parameter id. Only lines whose first field
 * starts with '8' and contains no '/' are used. The second field's first character picks the
 * value. No time is set here, so the handler must supply it; a time rejection stops the parse with
 * a configuration error.
 */
package nl.ixvodex.timeseriesparsers;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ONSSynopticParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
    private final static Logger log = LogManager.getLogger();
    private TimeSeriesHeader[] timeSeriesHeaders = null;
    private static String parameterId = null;

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        timeSeriesHeaders = headers;
    }

    @Override
    public void parse(LineReader lineReader, String source, TimeSeriesContentHandler handler) throws Exception {
        // The parameter id comes from the first configured header and is only looked up while the
        // field is still null.
        if (parameterId == null)
            parameterId = timeSeriesHeaders[0].getParameterId();

        String[] fields;
        while ((fields = lineReader.readLine(' ')) != null) {

            if (fields.length < 2) continue;
            if (!fields[0].startsWith("8")) continue;
            if (fields[0].contains("/")) continue;

            setHeaderWithTimeParameterAndLocation(fields[0], handler);

            // A second field starting with '3' gives 0.0, one starting with '4' or equal to "NIL="
            // gives NaN.
            if (fields[1].startsWith("3")) {
                handler.setValue(0.0F);
            }
            if (fields[1].startsWith("4") || "NIL=".equals(fields[1])) {
                handler.setValue(Float.NaN);
            }
            if (fields[1].startsWith("2")) {
                // For '2' the value is characters 1 to 3 of the last field; a last field "10052"
                // yields "005", which is 5.0.
                String precipitation = fields[fields.length - 1].substring(1, 4);
                handler.setValue(Float.valueOf(precipitation));
            }
            // A location rejected for all times is skipped line by line, while the next check ends
            // the whole parse.
            if (handler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                log.warn(String.format("Data from location %s cannot be imported. The line will be skipped.", fields[0]));
                continue;
            }
            if (handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
                log.error("ONS-Synoptic config error: <fileNameObservationDateTimePattern> configuration is required");
                return;
            }
            handler.applyCurrentFields();
        }
    }

    private static void setHeaderWithTimeParameterAndLocation(String locationId, TimeSeriesContentHandler handler) {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId(parameterId);
        header.setLocationId(locationId);
        handler.setTimeSeriesHeader(header);
    }
}
