/*
 * Reads a Hymos ASCII file: a header of five or ten lines that yields the parameter, followed by
 * one value per line. The location comes from the virtual file name without its extension, and the
 * parameter from the first two characters of the second word on the parameter line. The header is
 * sent to the handler first, and values are read only when the handler does not reject it for all
 * times.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.LineNumberReader;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class HymosAsciiTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

	private LineNumberReader reader = null;
	private String virtualFileName = null;
	private TimeSeriesContentHandler contentHandler = null;

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler)
			throws Exception {
		this.reader = reader;
		this.virtualFileName = virtualFileName;
		this.contentHandler = contentHandler;

		parseHeader();
		if (this.contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;
		parseValues();
	}

	private void parseHeader() throws Exception {
		try {
			// a single-word first line means a five-line header with the parameter on line four,
			// otherwise the header has ten lines with the parameter on the first line
			String[] elems = TextUtils.splitToWords(reader.readLine(), " \t");
			if (elems.length == 1) {
				// Lines two and three are skipped, line four holds the parameter and line five is
				// skipped.
				for (int i = 1; i < 3; i++) reader.readLine();
				elems = TextUtils.splitToWords(reader.readLine(), " \t");
				reader.readLine();
			} else {
				// Lines two to ten are skipped, and the parameter comes from the words of the
				// first line.
				for (int i = 1; i < 10; i++)
					reader.readLine();
			}
			// Example: a second word "QH_day" gives parameter "QH"; a shorter word or a
			// single-word parameter line throws and is rewrapped below.
			String parameterId = elems[1].substring(0, 2);
			String locationId = FileUtils.getNameWithoutExt(virtualFileName);
			DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
			header.setLocationId(locationId);
			header.setParameterId(parameterId);
			contentHandler.setNewTimeSeriesHeader(header);
		} catch (Exception e) {
			throw new Exception("Error reading the first lines of file - can not continue: "
					+ ExceptionUtils.getMessage(e), e);
		}
	}

	private void parseValues() throws Exception {
		String line;
		while ((line = reader.readLine()) != null) {
			String[] items = TextUtils.splitToWords(line, " \t");
			// The fields are year, month, day, hour, minute and value; seconds are fixed at 00 and
			// the value uses a dot as decimal separator.
			if (items.length == 6) {
				contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyy MM dd HH mm", items[0] + ' ' + items[1] + ' ' + items[2]
						+ ' ' + items[3] + ' ' + items[4] + " 00");
				contentHandler.setValue('.', items[5]);
				contentHandler.applyCurrentFields();
			} else {
				// Any line with another word count stops the whole import.
				throw new Exception("Line in file does not contain 6 data items");
			}
		}
	}
}
