/*
 * Reads comma-separated rows in which column 1 holds the location id and column 2 the time as
 * yyyyMMddHHmmss in the handler's default time zone. Seven fixed columns each become a separate
 * series for that row's location, named by the static column map. Quotes are stripped from the id
 * and time cells only; the value cells are passed on as read.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IP1TimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
	private static final Logger log = LogManager.getLogger();
	private static final char[] QUOTE_CHARACTERS = new char[] {'\'', '"'};
	private LineReader reader = null;
	private char columnSeparatorChar = ',';
	/**
	 * Size of the array readLine fills for each row; columns beyond it are not read.
	 */
	private int totalColumnCount = 37;

	/**
	 * Keys are 1-based column numbers, values parameter ids. Alias numbers follow the map's
	 * iteration order, which can differ from the put order but is the same for every row because
	 * the map is never changed after the static block.
	 */
	private static final HashMap<Integer, String> columnOfInterest = new HashMap<>();
	
	static{
		// index + 1 (so to start with index 1) 
		
		columnOfInterest.put(10, "temperature_air");
		columnOfInterest.put(18, "precipitation");
		columnOfInterest.put(19, "precipitation_corr");
		columnOfInterest.put(21, "waterlevel_1");  
		columnOfInterest.put(22, "waterlevel_2");
		columnOfInterest.put(34, "discharge");
		columnOfInterest.put(35, "waterlevel_3");
	}
	
	
	/**
	 * Parse IP1 text file.
	 *
	 * @param reader LineReader.
	 * @param virtualFileName String
	 * @param contentHandler TimeSeriesContentHandler
	 */
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception
	{
		if (reader == null)
			throw new IllegalArgumentException("reader == null");
		if (virtualFileName == null)
			throw new IllegalArgumentException("virtualFileName == null");
		if (contentHandler == null)
			throw new IllegalArgumentException("contentHandler == null");
		this.reader = reader;
		
		String[] values = new String[totalColumnCount];
		String currentCellValue;
		DefaultTimeSeriesHeader timeSeriesHeader;
		while (this.reader.readLine(columnSeparatorChar, values) != -1) {
			timeSeriesHeader = new DefaultTimeSeriesHeader();
			timeSeriesHeader.setCurrentReader(reader);

			currentCellValue = TextUtils.removeCharacters(values[1], QUOTE_CHARACTERS);
			contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMddHHmmss", currentCellValue);

			// Aliases 0 to 6 are recreated for every row because the location can differ per line.
			int aliasNr = 0;
			for (Map.Entry<Integer, String> entry : columnOfInterest.entrySet())
			{
				currentCellValue = TextUtils.removeCharacters(values[0], QUOTE_CHARACTERS);
				timeSeriesHeader.setLocationId(currentCellValue);
				timeSeriesHeader.setParameterId(entry.getValue());
				contentHandler.createTimeSeriesHeaderAlias(aliasNr, timeSeriesHeader);
				contentHandler.setTimeSeriesHeader(aliasNr);

				// Key 21 reads values[20], the twenty-first column, with '.' as the decimal
				// separator.
				currentCellValue = values[entry.getKey() - 1]; // Column numbers start with 1, while column index with 0
				contentHandler.setValue('.', currentCellValue);
				contentHandler.applyCurrentFields();
				aliasNr += 1;
			}
		}
		
	}
	
}
