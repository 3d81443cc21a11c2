/*
 * Reads comma-separated lines, skipping lines that start with '#', and feeds each line to the
 * content handler as one entry for the location in its first field. Three fields hold a yyyyMMdd
 * date and a value. Four fields hold a date, an HHmm time and a value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class KnmiCsvTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
	public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception {

		reader.setCommentLinePrefix('#');

		DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();

		String[] items = new String[4];
		int count;
		// readLine fills items and returns the number of fields it found. It returns -1 at the end
		// of input, which ends the loop.
		while ((count = reader.readLine(',', items)) != -1) {
			timeSeriesHeader.setLocationId(items[0]);
			// The same header object is reused for every line; only its location id changes.
			contentHandler.setTimeSeriesHeader(timeSeriesHeader);
            if (count == 3) {
				contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMdd", items[1]);
				contentHandler.setValue('.', items[2]);
			} else if (count == 4) {
				contentHandler.setTime(contentHandler.getDefaultTimeZone(),
						"yyyyMMdd", items[1],
						"HHmm", TextUtils.padLeft(items[2].trim(), 4, '0'));
				contentHandler.setValue('.', items[3]);
			}
			// This runs for any field count, including counts other than three or four, for which
			// no time or value is set first.
			contentHandler.applyCurrentFields();
		}

	}
}
