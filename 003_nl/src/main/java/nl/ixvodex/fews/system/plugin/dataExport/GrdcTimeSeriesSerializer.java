/*
 * Writes a time series content as semicolon-delimited GRDC near-real-time text: three comment
 * header lines, then one row per content time for each location, and each row pairs that
 * location's water level series with its discharge series. serialize keeps the writer and content
 * in fields, sets the number format and a missing value of -999, warns on an unexpected file name,
 * and rejects a default time zone whose raw offset is not zero. It then writes the header, groups
 * series by location into HQSet objects, and writes rows through HQDataSet. Each step moves the
 * content's shared series and time cursors, so a value is only valid right after its index is set.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TimeSeriesSerializer for the GRDC near realtime format.
 */
public class GrdcTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
	private static final Logger LOG = LogManager.getLogger();

	/**
	 * Parameter ids are compared to these two strings with exact, case-sensitive equals, so a
	 * header must carry "Water Level" or "Discharge" literally.
	 */
	private static final String Q = "Discharge";
	private static final String H = "Water Level";
	private static final String COMMENT_CHARACTERS = "# ";
	/**
	 * Only the header lines written through writeLine end with CR LF here; data rows are ended by
	 * LineWriter.writeLine.
	 */
	private static final String EOL = "\r\n";
	private static final char DELIMITER = ';';
	/**
	 * Fixed text for the last six columns of every data row: the aggregation interval is always
	 * "0" and the other five columns are always blank.
	 */
	private static final String AGGREGATION_INTERVAL = "0";
	private static final String AGGREGATION_OFFSET = "";
	private static final String IS_ICE_COVER = "";
	private static final String IS_ICE_JAM = "";
	private static final String IS_WEEDAGE = "";
	private static final String IS_INFLUENCED_BY_BACKWATER = "";
	/**
	 * Checked with find(), so any name that ends in two word characters, a hyphen, digits, a
	 * hyphen, fourteen digits and "-3.0.nrt" passes, even if text comes before it.
	 */
	private static final String REGEX = "\\w\\w-\\d+-\\d{14}-3\\.0\\.nrt$";

	private Pattern fileNamePattern = Pattern.compile(REGEX);
	/**
	 * English symbols keep '.' as the decimal separator whatever the default locale is; with at
	 * most two fraction digits set in serialize, 3.14159 prints as "3.14", 5.0 as "5" and -999 as
	 * "-999".
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Set again on every serialize call and read by the inner HQDataSet when it writes rows.
	 */
	private TimeSeriesContent timeSeriesContent = null;
	private LineWriter writer = null;
	/**
	 * Insertion order keeps locations in the order their first series appears, so the output
	 * groups rows by location in input order.
	 */
	private Map<String, HQSet> locationMap = new LinkedHashMap<>();

	@Override
	public void serialize(TimeSeriesContent timeSeriesContent, LineWriter writer, String fileName) throws Exception {
		this.writer = writer;
		this.timeSeriesContent = timeSeriesContent;

		// Grouping is switched off so that 1234.5 prints as "1234.5" and not with a thousands
		// separator.
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);

		// A name that does not match only causes a warning; the export still goes ahead.
		if (!fileNamePattern.matcher(fileName).find()) {
			LOG.warn("Filename '" + fileName + "' does not match GRDC naming convention: <Two letter country code>-<providerId>-YYYYMMDDhhmmss-<version>.nrt");
		}
		// Set before writeData reads any values, so missing entries match the -999 marker that the
		// column comments in write name.
		this.timeSeriesContent.setMissingValue(-999f);

		final TimeZone defaultTimeZone = this.timeSeriesContent.getDefaultTimeZone();
		// Only the standard (raw) offset is checked, so any zone whose raw offset is zero passes.
		if (defaultTimeZone.getRawOffset() != 0) {
			throw new FewsException("GrdcTimeSeriesSerializer must export date in UTC+0 timezone. Found: " + defaultTimeZone);
		}
		// The header is written before prepareHeaders checks the series, so a failed check leaves
		// the header lines already in the writer.
		writeDocumentHeader();
		prepareHeaders();
		writeData();
	}

	/**
	 * For each location in map order, HQDataSet copies the H and Q series into arrays and then
	 * writes one row per content time.
	 */
	private void writeData() throws IOException {
		for (String locationId : locationMap.keySet()) {
			HQSet set = locationMap.get(locationId);
			new HQDataSet(locationId, set, timeSeriesContent).write();
		}
	}

	/**
	 * First pass: it visits every series, moves the content cursor to that series and files its
	 * header under its location. Second pass: it requires both headers for every location.
	 * Example: series [A Water Level, A Discharge, B Water Level] gives A a full pair, and B then
	 * fails with the missing discharge error.
	 */
	private void prepareHeaders() throws FewsException {
		locationMap.clear();
		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		for (int tsIndex = 0; tsIndex < timeSeriesCount; tsIndex++) {
			timeSeriesContent.setTimeSeriesIndex(tsIndex);
			TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();

			String locationId = timeSeriesHeader.getLocationId();

			HQSet HQSet;
			if (locationMap.containsKey(locationId)) {
				HQSet = locationMap.get(locationId);
			} else {
				HQSet = new HQSet();
				locationMap.put(locationId, HQSet);
			}
			// Throws for a parameter other than H or Q, or for a second series of the same
			// parameter at this location.
			HQSet.setHeader(timeSeriesHeader, tsIndex);
		}
		// The pair check runs only after all series are grouped, so the H and Q series of one
		// location may sit anywhere in the list.
		for (String locationId : locationMap.keySet()) {
			HQSet setForLoc = locationMap.get(locationId);

			if (setForLoc.getHHeader() == null) {
				throw new FewsException("No water level TimeSeriesHeader (parameterId = "+H+") specified for locationId= " + locationId);
			}

			if (setForLoc.getQHeader() == null) {
				throw new FewsException("No river discharge TimeSeriesHeader (parameterId = "+Q+") specified for locationId= " + locationId);
			}
		}
	}

	/**
	 * Writes the title, a blank line and the 16 column names, in the same order as the 16 values
	 * that HQDataSet.write fills.
	 */
	private void writeDocumentHeader() throws IOException {
		writeHeaderLine("GRDC-NRT-Format - for the exchange of near real-time hydrological data");
		writeHeaderLine("");
		writeHeaderLine("National Station ID" + DELIMITER + "Timestamp" + DELIMITER + "Water level" + DELIMITER + "Discharge" + DELIMITER + "is missing value water level" + DELIMITER + "is missing value discharge" + DELIMITER + "is directly determined water level?" + DELIMITER + "is directly determined discharge?" + DELIMITER
				+ "is data reliable water level?" + DELIMITER + "is data reliable discharge?" + DELIMITER + "aggregation interval water level&discharge" + DELIMITER + "aggregation offset water level&discharge" + DELIMITER + "is ice cover?" + DELIMITER + "is ice jam?" + DELIMITER + "is weedage?" + DELIMITER
				+ "is influenced by backwater?");

	}

	private void writeHeaderLine(String text) throws IOException {
		writer.write(COMMENT_CHARACTERS);
		writeLine(text);
	}

	private void writeLine(String line) throws IOException {
		writer.write(line);
		writer.write(EOL);
	}

	/**
	 * Holds the H and Q headers of one location, with their series indices so HQDataSet can point
	 * the content back at them. The indices start at 0 and are only trusted after prepareHeaders
	 * has checked that both headers are set.
	 */
	private static class HQSet {
		TimeSeriesHeader qHeader = null;
		TimeSeriesHeader hHeader = null;

		int qIndex = 0;
		int hIndex = 0;

		void setHeader(TimeSeriesHeader timeSeriesHeader, int tsIndex) throws FewsException {
			String parameterId = timeSeriesHeader.getParameterId();

			// Checked before dispatch, so any parameter other than the two constants stops the
			// whole export.
			if (!(parameterId.equals(H) || parameterId.equals(Q))) {
				throw new FewsException("GrdcTimeSeriesSerializer can only export water level and river discharge data. Expecting parameter Id 'H' or 'Q', encountered: " + parameterId);
			}

			if (parameterId.equals(H)) {
				setHHeader(timeSeriesHeader, tsIndex);
			} else if (parameterId.equals(Q)) {
				setQHeader(timeSeriesHeader, tsIndex);
			}
		}

		/**
		 * At most one water level series per location; a second one throws rather than overwriting
		 * the first.
		 */
		private void setHHeader(TimeSeriesHeader hHeader, int hIndex) throws FewsException {
			if (this.hHeader != null)
				throw new FewsException("Duplicate water level Time Series Header encountered");
			this.hHeader = hHeader;
			this.hIndex = hIndex;
		}

		private void setQHeader(TimeSeriesHeader qHeader, int qIndex) throws FewsException {
			if (this.qHeader != null)
				throw new FewsException("Duplicate river discharge Time series Header encountered");
			this.qHeader = qHeader;
			this.qIndex = qIndex;
		}

		TimeSeriesHeader getQHeader() {
			return qHeader;
		}

		TimeSeriesHeader getHHeader() {
			return hHeader;
		}

		public int getHIndex() {
			return hIndex;
		}

		public int getQIndex() {
			return qIndex;
		}

	}

	/**
	 * A non-static inner class, so it uses the outer numberFormat, writer and timeSeriesContent
	 * fields.
	 */
	private class HQDataSet {

		String locationId;
		private SingleParameterDataSet qData;
		private SingleParameterDataSet hData;

		private HQDataSet(String locationId, HQSet locSet, TimeSeriesContent content) {
			this.locationId = locationId;

			// Each snapshot reads whichever series is current, so the series index must be set
			// just before each SingleParameterDataSet is built.
			content.setTimeSeriesIndex(locSet.getHIndex());
			hData = new SingleParameterDataSet(content);

			content.setTimeSeriesIndex(locSet.getQIndex());
			qData = new SingleParameterDataSet(content);

		}

		void write() throws IOException {
			// One array is reused for every row; each of its 16 slots is overwritten on each pass.
			final String[] values = new String[16];
			for (int i = 0, contentTimeCount = timeSeriesContent.getContentTimeCount(); i < contentTimeCount; i++) {
				timeSeriesContent.setContentTimeIndex(i);
				values[0] = locationId;  //National Station ID
				// Uses the default zone, whose raw offset serialize has already checked to be
				// zero.
				values[1] = timeSeriesContent.getTime(timeSeriesContent.getDefaultTimeZone(), "yyyy-MM-dd HH:mm:ss");  //Timestamp: YYYY-MM-DD hh:mm:ss
				values[2] = numberFormat.format(hData.getValue(i)); //water level: max. 2 digits after the decimal point, missing value: -999
				values[3] = numberFormat.format(qData.getValue(i)); //discharge: max. 2 digits after the decimal point, missing value: -999
				values[4] = formatBoolean(hData.isMissing(i), false); //is missing value water level: 1 = true ; 0 = false ;  Default: 0
				values[5] = formatBoolean(qData.isMissing(i), false); //is missing value discharge: 1 = true ; 0 = false ; Default: 0
				values[6] = formatBoolean(hData.isDirectlyDetermined(i), false); //Is directly determined water level: 1 = true ; 0 = false ; Default: 0
				values[7] = formatBoolean(qData.isDirectlyDetermined(i), false); //Is directly determined discharge: 1 = true ; 0 = false ; Default: 0
				values[8] = formatBoolean(hData.isReliable(i), false); //Is data reliable water level: 1 = true ; 0 = false ; Default: 0
				values[9] = formatBoolean(qData.isReliable(i), false); //Is data reliable discharge: 1 = true ; 0 = false ; Default: 0
				values[10] = AGGREGATION_INTERVAL;
				values[11] = AGGREGATION_OFFSET;
				values[12] = IS_ICE_COVER; // is ice cover
				values[13] = IS_ICE_JAM; //is ice jam
				values[14] = IS_WEEDAGE; //is weedage
				values[15] = IS_INFLUENCED_BY_BACKWATER;//is influenced by backwater
				writer.writeLine(values, DELIMITER);
			}


		}

        /**
         * true becomes "1"; false becomes "" when onUnknownBlank is set and "0" otherwise. Every
         * call here passes false, so false always prints as "0".
         */
        private String formatBoolean(boolean value, boolean onUnknownBlank) {
            return value ? "1" : onUnknownBlank ? "" : "0";
		}

	}

	/**
	 * A copy of one series, taken from the content's current series index when it is built. It
	 * holds value, missing flag, direct-measurement flag and reliability, indexed by content time.
	 */
	private static class SingleParameterDataSet {

		private float[] values;
		private boolean[] isMissing;
		private boolean[] isDirectlyMeasured;
		private boolean[] isReliable;

		SingleParameterDataSet(TimeSeriesContent content) {
			final int contentTimeCount = content.getContentTimeCount();
			values = new float[contentTimeCount];
			isMissing = new boolean[contentTimeCount];
			isDirectlyMeasured = new boolean[contentTimeCount];
			isReliable = new boolean[contentTimeCount];

			for (int i = 0; i < contentTimeCount; i++) {
				content.setContentTimeIndex(i);
				isMissing[i] = content.isValueMissing();

				int flag = content.getFlag();
				// Always false, so the two "directly determined" columns always print "0".
				isDirectlyMeasured[i] = false;
				// Reliability comes from the flag narrowed to a byte and checked through
				// TimeSeriesArray.isReliable.
				isReliable[i] = TimeSeriesArray.isReliable((byte) flag);
				values[i] = content.getValue();
			}
		}

		float getValue(int i) {
			return values[i];
		}

		boolean isMissing(int i) {
			return isMissing[i];
		}

		boolean isDirectlyDetermined(int i) {
			return isDirectlyMeasured[i];
		}

		boolean isReliable(int i) {
			return isReliable[i];
		}

	}

}
