/*
 * Imports configured time series from a CSV file whose header row names the locations and whose
 * file name gives the parameter. parse picks the separator from the header line and resets the
 * reader. parseCsvTimeSeries then reads the header row, takes the parameter from the file name and
 * buffers all data rows. For each configured header it finds the location's column and an optional
 * flag column beside it, and sends every row with a readable date to the content handler. Headers
 * must be set through setTimeSeriesHeaders before parse is called.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

public class WSCCCsvTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
	private static final Logger log = Logger.getLogger(WSCCCsvTimeSeriesParser.class);
	public static final String readerType = "WSCCCsv";

	private TimeSeriesHeader[] headers = null;
	private char columnSeparatorChar;
	private String virtualFileName;

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		headers = timeSeriesHeaders;
	}

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
		this.virtualFileName = virtualFileName;
		// The mark lets the header line be read twice: once here to pick the separator, and again
		// in parseCsvTimeSeries as the column names.
		reader.mark(200);
		String headerLine = reader.readLine();
		if (headerLine == null) throw new IOException("Input WSCCCsv file is empty: " + virtualFileName);
		// A semicolon anywhere in the header line selects semicolon as the separator; otherwise
		// comma is used.
		columnSeparatorChar = headerLine.contains(";") ? ';' : ',';
		reader.reset();
		parseCsvTimeSeries(reader, contentHandler);
	}

	private void parseCsvTimeSeries(LineReader reader, TimeSeriesContentHandler contentHandler) throws IOException {
		int importedTimeSeriesCount = 0;
		String[] columnNames = reader.readLine(columnSeparatorChar);

		// The name is split on whitespace and underscores: "Station_WL.csv" gives "WL.csv" as the
		// second part, and its piece before the dot, "WL", is the parameter.
		String[] fileNameParts = new File(this.virtualFileName).getName().split("[\\s\\_]");
		// The parameter is taken from the second part of the file name
		if (fileNameParts.length < 2) {
			throw new IOException("Cannot extract parameter from file name");
		}
		String[] parameterNameParts = fileNameParts[1].split("[\\s\\.]");
		if (parameterNameParts.length == 0) {
			throw new IOException("Cannot extract parameter from file name");
		}
		String fileParameterId = parameterNameParts[0];

		// Rows are kept in memory because each configured header walks through all of them.
		ArrayList<String[]> rows = new ArrayList<String[]>();
		while (true) {
			String[] row = reader.readLine(columnSeparatorChar);
			if (row == null) break;
			rows.add(row);
		}
		for (TimeSeriesHeader header : headers) {
			contentHandler.setNewTimeSeriesHeader(header);

			String parameterId = header.getParameterId();
			String locationId = header.getLocationId();
			String qfHeader = "Qf";
			int parameterIndex = -1;
			int qfIndex = -1;
			// Only the first column named after the location is checked, and it is used only when
			// the file's parameter equals the header's parameter.
			for (int i = 0; i< columnNames.length; i++) {
				if (!columnNames[i].equals(locationId)) {
					continue;
				}
				if (fileParameterId.equals(parameterId)) {
					parameterIndex = i;
					qfIndex = -1;
					// A "Qf" column directly after the value column holds the flags for that
					// value.
					if (i < columnNames.length - 1 && columnNames[i + 1].equals(qfHeader)) {
						qfIndex = parameterIndex + 1;
					}
				}
				break;
			}
			if (parameterIndex == -1) {
				// The warning is logged only when the file holds the header's parameter;
				// otherwise a missing series is skipped silently.
				if (fileParameterId.equals(parameterId)) {
					log.warn("Time series configured but not present in the input WSCCCsv file: " + locationId + "; " + parameterId);
				}
				continue;
			}

			FastDateFormat dateFormat = FastDateFormat.getInstance("ddMMyyyy HH:mm", contentHandler.getDefaultTimeZone(), Locale.getDefault(), null);

			int readRows = 0;
			for (String[] dataRow : rows) {
				try {
					// The first two columns hold the date and the time, joined with a space to fit
					// the pattern ddMMyyyy HH:mm in the handler's default time zone.
					Date time = dateFormat.parse(dataRow[0] + ' ' + dataRow[1]);
					float value = Float.NaN;
					try {
						// A value that is not a number is imported as NaN, and the row still
						// counts as read.
						value = TextUtils.parseFloat(dataRow[parameterIndex]);
					} catch (NumberFormatException e) { }
					if (qfIndex != -1) {
						String flag = dataRow[qfIndex];
						contentHandler.setFlag(flag);
					}
					contentHandler.setTime(time.getTime());
					contentHandler.setValue(value);
					contentHandler.applyCurrentFields();
					readRows++;
				} catch (ParseException e) {
					if (log.isDebugEnabled()) {
						log.debug("Skipping record in the reader file (problem with date/time): " + e.getLocalizedMessage());
					}

				}
			}
			// Only series with at least one imported row count towards the total in the final
			// debug message.
			if (readRows > 0) {
				importedTimeSeriesCount++;
				if (log.isDebugEnabled()) {
					log.debug("Imported time series " + parameterId + ", " + locationId);
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("TimeSeriesImport.WSCCCsv: import finished, number of processed time series from the file " +
					new File(this.virtualFileName).getName() + ": " + importedTimeSeriesCount);
		}
	}
}
