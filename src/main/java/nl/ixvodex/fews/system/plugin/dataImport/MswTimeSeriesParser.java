/*
 * Reads one time series from a text file. Lines starting with '#' are comments, and six header
 * lines follow: the text after '=' on the second gives the location and on the third the
 * parameter. Each later line is split on ';' into date, time, an unchecked column, unit, flag and
 * value. The unit of the first data line becomes the series unit, and the header is set again
 * before values are committed. The text "-999" counts as a missing value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MswTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
	
	private static final Logger log = LogManager.getLogger();
	
	private LineReader reader = null;	
	private String virtualFileName = null;
	private TimeSeriesContentHandler contentHandler = null;
	private String fileUnit = null;
	private DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
		this.contentHandler = contentHandler;
		this.virtualFileName = virtualFileName;
		// Registered before any value is set, so "-999" entries are stored as missing.
		contentHandler.addMissingValue("-999");
		this.reader = reader;
		// Set before the first read, so it is in force for the six header lines too.
		this.reader.setCommentLinePrefix('#');
		parseHeader();

		//header results in rejection
		if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
			return;	
		parseData();
	}

	private void parseHeader() throws Exception {
		
		String[] headerLines = IOUtils.readLines(reader, 6);
		// Fewer than six header lines fail the whole import with an exception.
		if (headerLines.length < 6) {
			throw new Exception("Header has unknown format.");
		}		
		
		//parse location Id
		header.setLocationId(TextUtils.rightFrom(headerLines[1],'='));

		//parse parameter id
		header.setParameterId(TextUtils.rightFrom(headerLines[2],'='));

		//ignore other lines

		contentHandler.setTimeSeriesHeader(header);

	

	}

	private void parseData() throws Exception{

		// The first data line is read separately because its fourth column supplies the unit for
		// the whole series.
		String[] firstTokens = reader.readLine(';');
		if (firstTokens == null)
			throw new Exception("File contains no lines with data");
		if (firstTokens.length < 4)
			throw new Exception("File contains no unit specification");
		
		TextUtils.trimElements(firstTokens);
		fileUnit = firstTokens[3];
		header.setUnit(fileUnit);
		// The header is set again once it has its unit, and the handler may reject it at this
		// point.
		contentHandler.setNewTimeSeriesHeader(header);
		
		if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
			return;

		// The first line is also data, so it is parsed like every later line.
		this.parseDataLine(firstTokens);
		reader.forEachLine(';', ls-> this.parseDataLine(ls));
	}		

	private void parseDataLine(String[] tokens) throws IOException {
		TextUtils.trimElements(tokens);
		// Any column count other than six logs a warning, and the line is skipped.
		if (tokens.length != 6) {
			log.warn("Import.Warn: Line contains less than 6 columns at line " + this.reader.getLineNumber());
			return;
		}
	
		//parse date time

		contentHandler.setTime(contentHandler.getDefaultTimeZone(),"yyyy/MM/dd", tokens[0],
					"HH:mm",tokens[1]);
					
		//time rejection
		if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
			return;
		
		//warn for a unit that differs from the unit of the first data line
		if (!tokens[3].equals(fileUnit)) {
			log.warn("Import.Warn: Line contains an unexpected unit at line " + this.reader.getLineNumber() + ",   " + fileUnit + " will be used.");
		}


		//flag from the 5th column

		contentHandler.setFlag(tokens[4]);

		//value from 6th column.

		contentHandler.setValue('.', tokens[5]); 

		// Commits the time, flag and value set above as one entry.
		contentHandler.applyCurrentFields();	
	}



}
