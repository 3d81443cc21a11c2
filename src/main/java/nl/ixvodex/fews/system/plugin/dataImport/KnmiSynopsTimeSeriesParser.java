package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * A class for parsing KNMI-SYNOPS time series.
 * Each record spans two lines which together hold 27 semicolon separated items:
 * the time (yyyyMMddHH) first, the location id second and the parameter values from PARAM_IDX_OFFSET on.
 */
public class KnmiSynopsTimeSeriesParser
        implements TimeSeriesTextParser {
    private static final Logger LOG = Logger.getLogger(KnmiSynopsTimeSeriesParser.class);
    /**
     * Per instance, so exception messages carry the name given to the most recent parse call of
     * this instance.
     */
    private String fileName;
    private static final char SEPARATOR = ';';
    // Parameter ids of the value columns; the index in the array is shifted by PARAM_IDX_OFFSET
    // to get the index in the line items. Columns with a null id are skipped.
    String[] columns = new String[]{
			"IX",         // stationNumber
			null,         // datum
			"N",          // bewolking
			null,         // windrichting
            "ff",         // gemiddelde_windsnelheid
            "fxfx",       // max_windstoot
            "TTT",        // gem_temp_10min
            "TnTnTn",     // min_temp_10min
            "TxTxTx",     // max_temp_10min
            "TgTgTg",     // min_temp_op_5cm
            "TwTwTw",     // watertemp
            "TdTdTd",     // doumtemp_10min
            "UU",         // gem_RV
            "VVVV",       // zicht
            "PPPP",       // pressure_station
            "tr",         // duur_v_neerslag_10min
            "RRR",        // neerslag_10min
            "RhRhRh",     // neerslagintentiteit
            "Dr",         // neerslagrichting
            "QQQ",        // potentiele_verdamping
            "ddd"         // ddd windrichting in graden
			};
    /**
     * columns[i] is read from lineItems[i + 6]. With 21 columns the last one, ddd, is item 26,
     * which is why a record needs exactly 27 items.
     */
    private static final int PARAM_IDX_OFFSET = 6;
    private TimeSeriesContentHandler contentHandler;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
    private CsvReader lnReader;

    /**
     * Synchronized because SimpleDateFormat keeps state while parsing.
     */
    private synchronized long parse(String dateString) throws KnmiSynopsException {
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            throw new KnmiSynopsException("Cannot parse date from input: " + dateString, e);
        }
    }

    public void parse(Reader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (reader == null) {
            throw new IllegalArgumentException("reader == null");
        }

        if (fileName == null) {
            throw new IllegalArgumentException("filename == null");
        }
        this.fileName = fileName;

        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }

        this.contentHandler = timeSeriesContentHandler;
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.lnReader = new CsvReader(reader);

        parse();
    }

    private void parse() throws KnmiSynopsException, IOException {
        String line;

        // skip leading empty lines
        while ((line = this.lnReader.readLine()) != null && line.length() < 2) {
            ;
        }

        while (line != null && line.length() > 1) {
            // The second line is appended without a separator, so the items at the join stay apart
            // only if the first line ends with ';'. At end of input the text "null" is appended.
            line = line + this.lnReader.readLine();

			// split drops trailing empty strings, so a record ending in empty items fails the
			// 27-item check below.
			String[] lineItems = line.split(";");
		
            // A malformed record ends the whole import rather than being skipped.
            if (lineItems.length != 27) {
                throw new KnmiSynopsException("read data does not contain expected number of columns");
            }

			long time = parse(lineItems[0]);
            String id = lineItems[1];
        	
            for (int i = 0; i < this.columns.length; i++) {

				// Null entries mark columns that are not imported.
				if (this.columns[i] != null) {
					float val;
					try {
						val = Float.parseFloat(lineItems[i + PARAM_IDX_OFFSET]);
					} catch (NumberFormatException e) {
						LOG.debug("Cannot parse float value from input: "
								+ lineItems[i + PARAM_IDX_OFFSET] + ". Ignoring line: " + Arrays.asList(lineItems));
						// Skips only this column. The record's other values are still imported.
						continue;
					}

					DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
					header.setLocationId(id);
					header.setParameterId(this.columns[i]);

					this.contentHandler.setTimeSeriesHeader(header);
					this.contentHandler.setTime(time);

					this.contentHandler.putValue(val);
				}
			}

            line = this.lnReader.readLine();
        }
    }

    class KnmiSynopsException extends Exception {
        private static final String PREFIX = "KnmiSynops import exception occured in file: ";
        public KnmiSynopsException(String message) {
            super(PREFIX + fileName + ". Message: "  + message);
        }

        public KnmiSynopsException(String message, Throwable cause) {
            super(PREFIX + fileName + ". Message: " + message, cause);
        }
    }

    class ColumnDefinition{
    	private String columnName;
    	private int columnIdx;


		public ColumnDefinition(String colName, int idx) {
			this.columnName = colName;
			this.columnIdx = idx;
		}

		public int getColumnIdx() {
			return columnIdx;
		}

		public void setColumnIdx(int columnIdx) {
			this.columnIdx = columnIdx;
		}

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}



	}

}
