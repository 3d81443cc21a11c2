/*
 * Reads a KNMI ensemble forecast file: the first line gives the station id, then each parameter
 * block starts with a line holding the parameter and forecast time, followed by 52 value lines.
 * Those lines are, in order, the deterministic run, the control run and 50 ensemble members, and
 * each is sent under its own header. parseValues relies on the forecastTime field set for the
 * current block.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class KnmiEpsTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

	private TimeSeriesContentHandler contentHandler = null;
	private LineReader reader = null;
	private long forecastTime = Long.MIN_VALUE;
	/**
	 * Shared by block header lines and value lines, so the block header fields are used before
	 * parseValues overwrites them.
	 */
	private String[] buffer = new String[1000];

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler)
			throws Exception {
		this.reader = reader;
		this.contentHandler = contentHandler;
		// 9999 and 99999 count as missing values.
		this.contentHandler.addMissingValue(9999f);
		this.contentHandler.addMissingValue(99999f);

		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setCurrentReader(reader);

		// The station id is the text before the first space of the first line.
		String stationId = TextUtils.leftFrom(reader.readLine(), ' ');
		header.setLocationId(stationId);

		// Block header lines are split on spaces with double quotes as quote characters; buffer[0]
		// is the parameter and buffer[1] the forecast time as yyyyMMddHH.
		while (reader.readLine(' ', '"', buffer) != -1) {
			String parameterId = buffer[0];
			header = new DefaultTimeSeriesHeader();
			header.setCurrentReader(reader);
			header.setLocationId(stationId);

			// forecast deterministic
			header.setForecastTime(contentHandler.getDefaultTimeZone(), "yyyyMMddHH", buffer[1]);
			forecastTime = header.getForecastTime();

			header.setParameterId(parameterId + "_deterministic");
			contentHandler.setNewTimeSeriesHeader(header);
			parseValues();

			// control
			header.setParameterId(parameterId + "_control");
			contentHandler.setNewTimeSeriesHeader(header);
			parseValues();

			// ensemble members
			for (int i = 0; i < 50; i++) {
				header.setParameterId(parameterId + "_ensemble");
				header.setEnsembleMemberIndex(i);
				contentHandler.setNewTimeSeriesHeader(header);
				parseValues();
			}
		}
	}

	private void parseValues() throws Exception {
		int size = reader.readLine(' ', buffer);
		for (int i = 0; i < size; i++) {
			// Values are six hours apart starting at the forecast time, so index 2 lands
			// 43,200,000 ms after it.
			contentHandler.setTime(forecastTime + i * 6 * 3600000L);
			contentHandler.setValue('.', buffer[i]);
			contentHandler.applyCurrentFields();
		}
	}
}
