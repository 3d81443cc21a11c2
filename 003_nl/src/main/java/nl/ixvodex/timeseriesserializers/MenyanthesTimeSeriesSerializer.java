/*
 * Writes a time-series content object as comma-separated text in three blocks: a header block, one
 * line per time series with location, qualifier, coordinates and period, then one line per
 * available time step per series. serialize stores the content and writer in fields that the three
 * write methods then share, and calls them in that fixed order. The content acts as a cursor:
 * setTimeSeriesIndex and setContentTimeIndex select which header, time and value the getters
 * return. The timestamp and user name are fixed when the object is built, so setNow and
 * setUserName must be called before serialize to change the output.
 */
package nl.ixvodex.timeseriesserializers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class MenyanthesTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

	private LineWriter writer = null;
	private TimeSeriesContent content = null;
	private char decimalSeparator = '.';
	private char lineSeparator = ',';
	/**
	 * Read once at construction; the DATUM header line formats this value instead of the clock at
	 * write time.
	 */
	private long now = System.currentTimeMillis();
	/**
	 * setUserName stores its argument as given, without the TextUtils.left call applied here.
	 */
	private String userName = TextUtils.left(System.getProperty("user.name"), 30);

	private static final String DATE_FORMAT_NOW = "yyyy/MM/dd";

	/**
	 * Column headings for the series block; the index comments match the slots of the 12-element
	 * array filled in writeReeksen.
	 */
	private static final String[] REEKS_LINE = {
		"LOCATIE",          // 0
		"FILTERNUMMER",     // 1
		"EXTERNE AANDUIDING", // 2
		"X COORDINAAT",     // 3
		"Y COORDINAAT",     // 4 
		"MAAIVELD NAP",     // 5
		"GESCHAT",          // 6
		"MEETPUNT NAP",     // 7
		"BOVENKANT FILTER", // 8
		"ONDERKANT FILTER", // 9
		"START DATUM",      // 10           
		"EINDE DATUM"       // 11
	};

	private static final String[] EVENTS_LINE = {
		"LOCATIE",        // 0
		"FILTERNUMMER",   // 1 
		"PEIL DATUM TIJD",// 2
		"STAND (NAP)",    // 3
		"BIJZONDERHEID"   // 4
	};

	@Override
	public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
		this.content = content;
		this.writer = writer;
		// Applied to the shared content before any block is written, and not restored afterwards,
		// so the caller's content keeps these settings after serialize returns.
		content.setMissingValue(content.getDefaultMissingValue());
		content.setUnreliablesAsMissings(true);
		writeHeader();
		writeReeksen();
		writeEvents();
	}

	private void writeHeader() throws IOException {
		// The period dates are formatted in GMT, so the output does not depend on the JVM's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(DateUtils.GMT);
		writer.writeLine("TITEL: FEWS Menyanthes Export");
		writer.writeLine("GEBRUIKERSNAAM: " + userName);
		writer.writeLine("PERIODE: " + sdf.format(content.getContentPeriod().getStartDate()) + "-" + sdf.format(content.getContentPeriod().getEndDate()));
		writer.writeLine("DATUM:" + now(DATE_FORMAT_NOW + " HH:mm:ss"));
		writer.writeLine("REFERENTIE: NAP");
		writer.newLine();
	}

	/**
	 * Formats the stored timestamp, not the current time; for example the header passes
	 * "yyyy/MM/dd HH:mm:ss".
	 */
	public String now(String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(DateUtils.GMT);
		return sdf.format(new Date(now));
	}

	private void writeReeksen() throws IOException {
		writer.writeLine(REEKS_LINE, lineSeparator);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(DateUtils.GMT);
		// One array is reused for every series; all 12 slots are overwritten each pass, so no
		// value carries over between lines.
		String[] line = new String[12];
		for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader header = content.getTimeSeriesHeader();
			line[0] = header.getLocationId();
			// Two or more qualifiers write the first qualifier id (qualifiers "a","b" give "a");
			// zero or one qualifier writes "1".
			line[1] = (header.getQualifierCount() > 1 ? header.getQualifierId(0) : "1");
			line[2] = "n/a";

			Geometry geometry = header.getGeometry();
			// X, Y and Z come from the geometry's first point; a series without geometry gets "0"
			// in all three columns.
			line[3] = (geometry == null ? "0" : "" + geometry.getX(0));
			line[4] = (geometry == null ? "0" : "" + geometry.getY(0));
			line[5] = (geometry == null ? "0" : "" + geometry.getZ(0));

			line[6] = "";
			line[7] = "";
			line[8] = "";
			line[9] = "";
			// Every series gets the same start and end dates, taken from the content period rather
			// than from its own data.
			line[10] = sdf.format(content.getContentPeriod().getStartDate());
			line[11] = sdf.format(content.getContentPeriod().getEndDate());
			writer.writeLine(line, lineSeparator);
		}
		writer.newLine();
	}

	private void writeEvents() throws IOException {
		writer.writeLine(EVENTS_LINE, lineSeparator);
		String[] line = new String[5];
		// Series form the outer loop and times the inner one, so the events of each series are
		// written together.
		for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader header = content.getTimeSeriesHeader();
			for (int j = 0, m = content.getContentTimeCount(); j < m; j++) {
				content.setContentTimeIndex(j);
				// Time steps that are not available produce no line.
				if (!content.isTimeAvailable())
					continue;
				line[0] = header.getLocationId();
				line[1] = (header.getQualifierCount() > 1 ? header.getQualifierId(0) : "1");
				// Event times use the content's default time zone, while the header and series
				// dates use GMT.
				line[2] = content.getTime(content.getDefaultTimeZone(), "yyyy/MM/dd HH:mm:ss");
				line[3] = content.getValue(decimalSeparator);
				line[4] = content.getStringFlag();
				writer.writeLine(line, lineSeparator);
			}
		}
	}
	
	public void setNow(long now){
		this.now = now;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
}
