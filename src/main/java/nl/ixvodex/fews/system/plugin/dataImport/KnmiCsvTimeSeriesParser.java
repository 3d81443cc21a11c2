/*
 * Reads comma-separated KNMI records, each line holding location, date and value, optionally with
 * a time column before the value. Every line is passed to the handler as one value under a header
 * keyed by that line's location.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class KnmiCsvTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler)
			throws Exception {

		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		String[] buffer = new String[4];
		int count;
		while ((count = reader.readLine(',', buffer)) != -1) {

			header.setLocationId(buffer[0]);
			contentHandler.setTimeSeriesHeader(header);

			// Three fields give a daily date with its value; four fields add an HHmm time,
			// left-padded with zeros so that "100" becomes "0100", which is 01:00.
			if (count == 3) { // daily data
				contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMdd", buffer[1]);
				contentHandler.setValue('.', buffer[2]);
			} else if (count == 4) { // hourly data
				contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMdd", buffer[1], "HHmm",
						TextUtils.padLeft(buffer[2].trim(), 4, '0'));
				contentHandler.setValue('.', buffer[3]);
			}
			contentHandler.applyCurrentFields();
		}
	}
}
