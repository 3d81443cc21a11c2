/*
 * Writes water level and discharge series as a semicolon-separated text file of near-real-time
 * records. serialize warns on a nonconforming file name, requires a zero time-zone offset, writes
 * commented header lines, and then groups the series by location into HQSet pairs. Any parameter
 * other than "Water Level" or "Discharge", a duplicate of either, or a location lacking one of
 * them aborts the export. For each location both series are copied into SingleParameterDataSet
 * arrays and merged into one 16-field row per time index. The writer and content are kept in
 * fields during serialize and read by the inner HQDataSet.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class GrdcTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
    private static final Logger LOG = Logger.getLogger(GrdcTimeSeriesSerializer.class);
    /**
     * Parameter ids are matched exactly against these strings.
     */
    private static final String Q = "Discharge";
    private static final String H = "Water Level";
    /**
     * Prefix that marks header lines, setting them apart from data rows.
     */
    private static final String COMMENT_CHARACTERS = "# ";
    private static final String EOL = "\r\n";
    private static final char DELIMITER = ';';

    /**
     * Fixed values for the last six columns of every data row: aggregation interval "0" and the
     * other five fields empty.
     */
    private static final String AGGREGATION_INTERVAL = "0";
    private static final String AGGREGATION_OFFSET = "";
    private static final String IS_ICE_COVER = "";
    private static final String IS_ICE_JAM = "";
    private static final String IS_WEEDAGE = "";
    private static final String IS_INFLUENCED_BY_BACKWATER = "";
    /**
     * Two word characters, a dash, digits, a dash, fourteen digits, then "-3.0.nrt" at the end;
     * find() allows any prefix, such as a directory.
     */
    private static final String REGEX = "\\w\\w-\\d+-\\d{14}-3\\.0\\.nrt$";

    private Pattern fileNamePattern = Pattern.compile(REGEX);  // <Two letter country code>-<providerId>-YYYYMMDDhhmmss-<version>.nrt
    /**
     * English symbols keep '.' as the decimal separator; serialize turns grouping off and caps
     * fractions at two digits, e.g. 3.14159 gives "3.14" and 1234.5 gives "1234.5".
     */
    private final DecimalFormat numberFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
    private TimeSeriesContent timeSeriesContent = null;
    private LineWriter writer = null;

    /**
     * Location id to its pair; insertion order makes locations appear in output in the order they
     * were first seen.
     */
    private Map<String, HQSet> locationMap = new LinkedHashMap<String, HQSet>();

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
        this.writer = writer;
        timeSeriesContent = content;
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(2);

        // verify [country code]-[provider id]-YYYYMMDDhhmmss-3.0.nrt
        Matcher matcher = fileNamePattern.matcher(virtualFileName);
        // A mismatch is only logged and the export continues.
        if (!matcher.find())
            LOG.warn(new StringBuilder().append("Filename '").append(virtualFileName).append("' does not match GRDC naming convention: ").append("<Two letter country code>-<providerId>-YYYYMMDDhhmmss-<version>.nrt").toString());

        // Set before any values are copied, which happens later in the HQDataSet constructors.
        timeSeriesContent.setMissingValue(-999f);

        // This exporter must export in UTC+0
        TimeZone timeZone = timeSeriesContent.getDefaultTimeZone();
        // Checked before anything is written, so a non-zero offset produces no output; only the
        // raw offset is compared.
        if (timeZone.getRawOffset() != 0)
            throw new FewsException("GrdcTimeSeriesSerializer must export date in UTC+0 timezone. Found: " + timeZone);

        // Header lines are written first, so an exception from prepareHeaders leaves output with
        // only the header.
        writeDocumentHeader(); // time series agnostic header information

        // Must run before writeData, which iterates the map filled here.
        prepareHeaders();

        writeData();
    }

    private void writeData() throws IOException {
        // Rows are grouped by location, each location's rows in time-index order.
        for (String locationId : locationMap.keySet()) {
            HQSet hqSet = locationMap.get(locationId);
            HQDataSet hqDataSet = new HQDataSet(locationId, hqSet, timeSeriesContent);
            hqDataSet.write();
        }
    }

    /**
     * Clears the map so repeated calls start fresh, assigns every series to its location, then
     * checks that each location is complete.
     */
    private void prepareHeaders() throws FewsException {
        locationMap.clear();
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            String locationId = header.getLocationId();
            final HQSet hqSet;
            if (locationMap.containsKey(locationId)) {
                hqSet = locationMap.get(locationId);
            } else {
                hqSet = new HQSet();
                locationMap.put(locationId, hqSet);
            }
            hqSet.setHeader(header, i);
        }
        for (String locationId : locationMap.keySet()) {
            HQSet hqSet = locationMap.get(locationId);
            // Every location needs both a water level and a discharge series.
            if (hqSet.getHHeader() == null)
                throw new FewsException("No water level TimeSeriesHeader (parameterId = " + H + ") specified for locationId= " + locationId);
            if (hqSet.getQHeader() == null)
                throw new FewsException("No river discharge TimeSeriesHeader (parameterId = " + Q + ") specified for locationId= " + locationId);
        }
    }

    private void writeDocumentHeader() throws IOException {
        writeHeaderLine("GRDC-NRT-Format - for the exchange of near real-time hydrological data");
        writeHeaderLine("");
        writeHeaderLine("National Station ID" +
                ";Timestamp" +
                ";Water level" +
                ";Discharge" +
                ";is missing value water level" +
                ";is missing value discharge" +
                ";is directly determined water level?" +
                ";is directly determined discharge?" +
                ";is data reliable water level?" +
                ";is data reliable discharge?" +
                ";aggregation interval water level&discharge" +
                ";aggregation offset water level&discharge" +
                ";is ice cover?" +
                ";is ice jam?" +
                ";is weedage?" +
                ";is influenced by backwater?");
    }

    private void writeHeaderLine(String line) throws IOException {
        writer.write(COMMENT_CHARACTERS);
        writeLine(line);
    }

    private void writeLine(String line) throws IOException {
        writer.write(line);
        writer.write(EOL);
    }

    /**
     * Merges the water level and discharge series of one location into output rows.
     */
    private class HQDataSet {
        String locationId;

        /**
         * Snapshots H and then Q by switching the series index; Q stays selected, so the
         * timestamps in write come from the discharge series.
         */
        private HQDataSet(String locationId, HQSet hqSet, TimeSeriesContent timeSeriesContent) {
            this.locationId = locationId;
            timeSeriesContent.setTimeSeriesIndex(hqSet.getHIndex());
            hData = new SingleParameterDataSet(timeSeriesContent);
            timeSeriesContent.setTimeSeriesIndex(hqSet.getQIndex());
            qData = new SingleParameterDataSet(timeSeriesContent);
        }

        private SingleParameterDataSet qData;
        private SingleParameterDataSet hData;

        void write() throws IOException {
            // 16 fields, matching the 16 header columns; the array is reused and every field is
            // overwritten on each row.
            final String[] line = new String[16];
            int n = timeSeriesContent.getContentTimeCount();
            for (int i = 0; i < n; i++) {
                timeSeriesContent.setContentTimeIndex(i);
                line[0] = locationId;
                // Formatted in the default zone, which serialize has confirmed has a zero offset.
                line[1] = timeSeriesContent.getTime(timeSeriesContent.getDefaultTimeZone(), "yyyy-MM-dd HH:mm:ss");
                line[2] = numberFormat.format(hData.getValue(i));
                line[3] = numberFormat.format(qData.getValue(i));
                line[4] = formatBoolean(hData.isMissing(i), false);
                line[5] = formatBoolean(qData.isMissing(i), false);
                line[6] = formatBoolean(hData.isDirectlyDetermined(i), false);
                line[7] = formatBoolean(qData.isDirectlyDetermined(i), false);
                line[8] = formatBoolean(hData.isReliable(i), false);
                line[9] = formatBoolean(qData.isReliable(i), false);
                line[10] = AGGREGATION_INTERVAL;
                line[11] = AGGREGATION_OFFSET;
                line[12] = IS_ICE_COVER;
                line[13] = IS_ICE_JAM;
                line[14] = IS_WEEDAGE;
                line[15] = IS_INFLUENCED_BY_BACKWATER;

                writer.writeLine(line, DELIMITER);
            }
        }

        /**
         * True gives "1"; false gives "" when optional and "0" otherwise; every call here passes
         * false.
         */
        private String formatBoolean(boolean b, boolean optional) {
            return b ? "1" : optional ? "" : "0";
        }
    }

    /**
     * Copies one series' values and flags into arrays so that both series can be read by index
     * without reselecting the series.
     */
    private static class SingleParameterDataSet {
        private float[] values;
        private boolean[] isMissing;
        private boolean[] isDirectlyMeasured;
        private boolean[] isReliable;

        SingleParameterDataSet(TimeSeriesContent timeSeriesContent) {
            int n = timeSeriesContent.getContentTimeCount();
            values = new float[n];
            isMissing = new boolean[n];
            isDirectlyMeasured = new boolean[n];
            isReliable = new boolean[n];
            for (int i = 0; i < n; i++) {
                timeSeriesContent.setContentTimeIndex(i);
                isMissing[i] = timeSeriesContent.isValueMissing();
                int flag = timeSeriesContent.getFlag();
                // TODO what is 'directly determined'? How to extract this from FEWS data?
                isDirectlyMeasured[i] = false;
                // Reliability is judged from the flag narrowed to a byte.
                isReliable[i] = TimeSeriesArray.isReliable((byte) flag);
                values[i] = timeSeriesContent.getValue();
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

    /**
     * Holds at most one water level and one discharge header with their series indices; an index
     * defaults to 0 and is meaningful only once its header is set, which prepareHeaders checks
     * before writeData reads it.
     */
    private static class HQSet {
        TimeSeriesHeader qHeader = null;
        TimeSeriesHeader hHeader = null;
        int qIndex = 0;
        int hIndex = 0;

        /**
         * @throws FewsException when the parameter is neither water level nor discharge
         */
        void setHeader(TimeSeriesHeader header, int headerIndex) throws FewsException {
            String parameterId = header.getParameterId();
            // Any other parameter aborts the whole export.
            if (!parameterId.equals(H) && !parameterId.equals(Q))
                throw new FewsException("GrdcTimeSeriesSerializer can only export water level and river discharge data." +
                        " Expecting parameter Id 'H' or 'Q', encountered: " + parameterId);

            if (parameterId.equals(H))
                setHHeader(header, headerIndex);
            else if (parameterId.equals(Q))
                setQHeader(header, headerIndex);
        }

        private void setHHeader(TimeSeriesHeader header, int headerIndex) throws FewsException {
            // A second header of the same parameter for one location aborts the export.
            if (hHeader != null)
                throw new FewsException("Duplicate water level Time Series Header encountered");
            hHeader = header;
            hIndex = headerIndex;
        }

        private void setQHeader(TimeSeriesHeader header, int headerIndex) throws FewsException {
            if (qHeader != null)
                throw new FewsException("Duplicate river discharge Time series Header encountered");
            qHeader = header;
            qIndex = headerIndex;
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
}
