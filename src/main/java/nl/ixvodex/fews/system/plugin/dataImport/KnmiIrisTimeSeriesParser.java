/*
 * Reads comma-separated lines of six fields and applies each line as one value. Field 0 serves as
 * both location and parameter, field 4 is a yyyyMMdd date in the handler's default time zone, and
 * field 5 is the value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class KnmiIrisTimeSeriesParser implements TextParser<TimeSeriesContentHandler>{

	@Override
	public void parse(LineReader lineReader, String fileName, TimeSeriesContentHandler contentHandler)
			throws Exception {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader(); // one header for the file
        // Reused for every line. readLine fills these slots, splitting on commas and treating
        // double quotes as quote characters.
        String[] fields = new String[6];
        while (lineReader.readLine(',', '\"', fields) != -1) {
            // The one header is changed and set again for each line, so consecutive lines may
            // belong to different series.
            timeSeriesHeader.setLocationId(fields[0]);
            timeSeriesHeader.setParameterId(fields[0]);
            contentHandler.setTimeSeriesHeader(timeSeriesHeader);
            contentHandler.setTime(contentHandler.getDefaultTimeZone(),"yyyyMMdd",fields[4]);
            // '.' is passed as the decimal separator for the value text.
            contentHandler.setValue('.', fields[5]);
            contentHandler.applyCurrentFields();
        }

	}

}
