/*
 * Imports time series from a web server one location at a time. For each wanted header it builds a
 * query URL from the station id and the wanted period, opens the stream and hands it to a PI time
 * series parser that feeds the content handler. If a connection cannot be opened, the whole import
 * stops with an IOException. If reading one station fails, the error is reported to the handler
 * and the loop goes on to the next station.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesServerParser;

/**
 * Taiwan server import
 */
public class TaiwanRmoTimeSeriesServerParser implements TimeSeriesServerParser {

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public void parse(URL url, TimeSeriesContentHandler contentHandler) throws IOException {
        Period period = contentHandler.getWantedPeriod();
        // A bounded period is required because its start and end are written into every query.
        if (period == Period.ANY_TIME) {
            throw new IllegalArgumentException("timeSeriesContentHandler.getWantedPeriod() == Period.ANY_TIME");
        }
        // Each period bound is split into a yyyy-MM-dd date and an HH:mm:ss time, both rendered in
        // the handler's default time zone.
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        timeFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        Date startDate = period.getStartDate();
        Date endDate = period.getEndDate();
        String periodQuery = "&start=" + dateFormat.format(startDate) + "&end=" + dateFormat.format(endDate)
            + "&startTime=" + timeFormat.format(startDate) + "&endTime=" + timeFormat.format(endDate);
        PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
        TimeSeriesHeader[] headers = contentHandler.getWantedHeaders();
        for (int i = 0; i < headers.length; i++) {
            TimeSeriesHeader header = headers[i];
            String locationId = header.getLocationId();
            // The location id is URL-encoded as UTF-8, and the same period suffix is appended for
            // every station.
            URL fullUrl = new URL(url.toExternalForm() + "/query?stations=" + URLEncoder.encode(locationId, "UTF-8") + periodQuery);
            contentHandler.debug(fullUrl.toExternalForm());
            BufferedInputStream inputStream;
            try {
                inputStream = new BufferedInputStream(fullUrl.openStream());
            }
            catch (IOException e) {
                throw new IOException("Can not open connection to " + fullUrl, e);
            }
            try {
                try {
                    piTimeSeriesParser.parse(inputStream, url.toExternalForm(), contentHandler);
                }
                finally {
                    inputStream.close();
                }
            }
            catch (Exception e) {
                contentHandler.error("Can not read data for " + header, e);
            }
        }
    }
}
