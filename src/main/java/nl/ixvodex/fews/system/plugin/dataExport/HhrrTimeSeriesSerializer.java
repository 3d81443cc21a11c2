/*
 * Writes a time series content as HHRR text: a version line, the event count, one event line for
 * each available time of each series, and a closing "HHNN" line. getNumberOfRecords makes a first
 * full pass using the same isTimeAvailable test as writeEvents, so the count matches the lines
 * written. Only the parameter ids P, H and Q are accepted; any other id throws during writeEvents,
 * after the first two lines are already written. The comment column comes from the content's user,
 * the metadata comment, or both.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.netcdf.Metadata;
import nl.ixvodex.netcdf.MetadataConsumer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HhrrTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>, MetadataConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Placeholder written into columns that carry no data.
	 */
	private static final String MISSING = "NUL";
	private static final char quoteChar = '"';

	private char decimalSeparator = '.';
	private char columnSeparator = ' ';
	/**
	 * Scratch space reused by TextUtils.format for each H value.
	 */
	private char[] charBuffer = new char[40];

	private LineWriter writer = null;
	private TimeSeriesContent content = null;

	/** Default comment to be written instead of comment in series. */
	private String fixedComment = null;

	/**
	 * A null, empty or whitespace-only comment is ignored, and fixedComment keeps its earlier
	 * value.
	 */
	@Override public final void setMetadata(Metadata header) {
		if (header != null && header.getComment() != null && header.getComment().trim().length() > 0)
			fixedComment = header.getComment();
	}

	@Override
	public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
		/*
		Record 1: file type identification
		Record 2: integer = number of event records
		Event records
		Record HHNN: end of file
		 */
		if (content == null) throw new IllegalArgumentException("content == null");
		if (writer == null) throw new IllegalArgumentException("writer == null");
		if (virtualFileName == null) throw new IllegalArgumentException("virtualFileName == null");
		this.content = content;
		this.writer = writer;

		String timeFormat;
		// A GMT default zone gives times ending in a literal 'Z'; any other zone gives a literal
		// 'L' after the 14 digits.
		if (TimeZoneUtils.GMT.equals(content.getDefaultTimeZone()))
			timeFormat = "yyyyMMddHHmmss'Z'";
		else
			timeFormat = "yyyyMMddHHmmss'L'";

		// Only a NaN default missing value is replaced; any other configured value is kept.
		if (Float.isNaN(content.getDefaultMissingValue()))
			content.setMissingValue(-999f);

		content.setUnreliablesAsMissings(false);

		writer.writeLine("HHRR 1.7");
		int numberOfRecords = getNumberOfRecords();
		writer.writeLine(String.valueOf(numberOfRecords));
		// With zero events the output is still three lines: version, "0" and "HHNN".
		if (numberOfRecords > 0) {
			writeEvents(timeFormat);
		}
		writer.writeLine("HHNN");
	}

	private void writeEvents(String timeFormat) throws Exception {
		for (int tsIndex = 0, timeSeriesCount = content.getTimeSeriesCount(); tsIndex < timeSeriesCount; tsIndex++) {
			content.setTimeSeriesIndex(tsIndex);
			TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();

			String parameterId = timeSeriesHeader.getParameterId();
			if (!parameterIdValid(parameterId))
				throw new UnsupportedOperationException("Unsupported parameter Id: " + parameterId + "   Use these parameter Id's in the Id mapping: P, H, Q");

			// Non-instantaneous series are still written in the instantaneous layout; they are
			// only logged.
			if (timeSeriesHeader.getParameterType() != ParameterType.INSTANTANEOUS) {
				if (log.isDebugEnabled()) {
					log.debug(parameterId + "(" + timeSeriesHeader.getParameterType().toString()
							+ ") is written with format for instantaneous parameters");
				}
			}
			String sensorNo;
			// The sensor number is the first qualifier id, or "0" when there are none; further
			// qualifiers are ignored.
			int nQualifiers = timeSeriesHeader.getQualifierCount();
			if (nQualifiers > 0) {
				sensorNo = timeSeriesHeader.getQualifierId(0);
				if (nQualifiers > 1) {
					if (log.isDebugEnabled()) {
						log.debug("Parameter " + parameterId + " has " + nQualifiers
								+ " qualifiers, only the first one is exported");
					}
				}
			} else {
				sensorNo = "0";
				if (log.isDebugEnabled()) {
					log.debug("Parameter " + parameterId + " has no qualifier,field <SensorNo> equals 0");
				}
			}
			String unit = timeSeriesHeader.getUnit();
			for (int contentTimeIndex = 0, contentTimeCount = content.getContentTimeCount();
				 contentTimeIndex < contentTimeCount; contentTimeIndex++) {
				content.setContentTimeIndex(contentTimeIndex);
				if (content.isTimeAvailable()) {
					String[] items = new String[11];
					items[0] = timeSeriesHeader.getLocationId();	// <CharacteristicalNumber> mapped from <StationId>
					items[1] = sensorNo;                            // <SensorNo> mapped from <QualifierId(0)>
					items[2] = parameterId;                         // <PhaenomenInfo> mapped from <ParameterId>, one of these: P, H, Q
					items[3] = content.getTime(content.getDefaultTimeZone(), timeFormat);
					// <QualiFlagMnémonic> mapped from <FlagName>
					items[4] = content.getFlagName();
					// <QualiFlagValue> mapped from <FlagString>
					items[5] = content.getStringFlag();
					items[6] = MISSING;                             // <QualiFlagDescription> not used
					// Points at the next free column. For H with a comment: unit, value, NUL and
					// comment fill columns 7 to 10, leaving css at 11. For Q without a comment
					// only column 7 is filled, leaving css at 8. For P with a comment, columns 7
					// to 9 are filled, leaving css at 10.
					int css = 7;
					if (parameterId.equals("H")) {
						items[css++] = unit;
						float value = content.getValue();
						// H values go through TextUtils.format with the configured decimal
						// separator; P and Q use the content's own formatting.
						items[css++] =TextUtils.format(value, decimalSeparator, 3, 3, charBuffer); // <ValueHEntry> mapped from <Value>
					} else {
						items[css++] = content.getValue(decimalSeparator);
					}

					if (!parameterId.equals("Q")) {
						items[css++] = MISSING;                       // not written for Q
					}
					String comment = getComment();
					if (comment != null) {
						items[css++] = comment;
					}
					// Unfilled trailing slots are cut off so only the columns set above reach the
					// writer.
					if (css < 11) {
						writer.writeLine(Clasz.strings.copyOfArrayRange(items, 0, css), columnSeparator);
					} else {
						writer.writeLine(items, columnSeparator);
					}
				}
			}
		}
	}

	private boolean hasNoValue(String s) {
		if (s.equals("VOID") || s.equals("UNVOID") || s.equals("DEL")) return true;
		return false;
	}

	private boolean parameterIdValid(String id) {
		if (id.equals("P")) return true;
		if (id.equals("H")) return true;
		if (id.equals("Q")) return true;
		return false;
	}

	/**
	 * When both a user and a fixed comment exist they are joined without quoting; a single one is
	 * quoted only if it contains a space.
	 */
	private String getComment() {
		String user = getUser();
		if (user != null && fixedComment != null) return TextUtils.join(new String[]{fixedComment, user});
		if (user != null) return getComment(user);
		if (fixedComment != null) return getComment(fixedComment);
		return null;
	}

	private String getUser() {
		String user = content.getUser();
		if (user == null) {
			return null;
		} else {
			return user;
		}
	}

	/**
	 * Quotes only when there is a space in the text. For example a b becomes "a b", while abc is
	 * returned as it is.
	 */
	private String getComment(String comment) {
		if (comment.indexOf(' ') == -1) {
			return comment;
		}
		return quoteChar + comment + quoteChar;
	}

	/**
	 * Moves both content cursors; writeEvents sets them again for every series and time, so the
	 * moves do no harm.
	 */
	private int getNumberOfRecords() {
		int nbrOfRecords = 0;
		for (int tsIndex = 0, timeSeriesCount = content.getTimeSeriesCount(); tsIndex < timeSeriesCount; tsIndex++) {
			content.setTimeSeriesIndex(tsIndex);
			for (int timeIndex = 0, contentTimeCount = content.getContentTimeCount(); timeIndex < contentTimeCount; timeIndex++) {
				content.setContentTimeIndex(timeIndex);
				if (content.isTimeAvailable())
					nbrOfRecords++;
			}
		}
		return nbrOfRecords;
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public char getColumnSeparator() {
		return columnSeparator;
	}

	public void setColumnSeparator(char columnSeparator) {
		this.columnSeparator = columnSeparator;
	}
}
