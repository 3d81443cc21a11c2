/*
 * Writes a TimeSeriesContent as one XML "Collection" document in which every available value of
 * every series becomes a "data" element holding a timestamp and an integer value.
 * serialize(content, writer, debugInfo) stores the content and writer in fields, rebuilds the
 * timestamp format when the content's default time zone changes, and then runs the private
 * serialize(). That method reads the first series for the collection attributes, groups all series
 * under sorted GinEnsembleHeader keys, and writes the data of each group in key order. The writer,
 * content, format and timestamp cache are instance state, so one instance must not serialize two
 * contents at the same time.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class GINUpdateTimeSeriesSerializer implements XmlSerializer<TimeSeriesContent>, TimeZeroConsumer {
    private XMLStreamWriter writer = null;
    private TimeSeriesContent timeSeriesContent = null;
    private TimeZone timeZone = null;
    private FastDateFormat timestampFormat = null;
    private String datasourceName = null;
    /**
     * Used for the collection attribute unless the first series has a first qualifier, which then
     * overwrites this field for this and later calls.
     */
    private String datasourceProvider = "BAFU";
    /**
     * Grouping key built from one series header; a TreeMap orders series by it, so compareTo sets
     * the output order and must stay consistent with equals.
     */
    private static class GinEnsembleHeader implements Comparable<GinEnsembleHeader> {
        private final String dataSourceName;
        private final String parameterId;
        private final long t0;
        private final long externalT0;
        private final String dataSourceProvider;
        private final String abbreviation;

        public GinEnsembleHeader(String dataSourceName, String parameterId, long t0, long externalT0, String dataSourceProvider, String abbreviation) {
            this.dataSourceName = dataSourceName;
            this.parameterId = parameterId;
            this.t0 = t0;
            this.externalT0 = externalT0;
            this.dataSourceProvider = dataSourceProvider;
            this.abbreviation = abbreviation;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 0;

            // A null field hashes as 1 instead of 0, so a null field and an empty string do not
            // add the same value.
            result = prime * result + ((dataSourceName == null) ? 1 : dataSourceName.hashCode());
            result = prime * result + ((parameterId == null) ? 1 : parameterId.hashCode());
            result = prime * result + (int) (t0 ^ (t0 >>> 32));
            result = prime * result + (int) (externalT0 ^ (externalT0 >>> 32));
            result = prime * result + ((dataSourceProvider == null) ? 1 : dataSourceProvider.hashCode());
            result = prime * result + ((abbreviation == null) ? 1 : abbreviation.hashCode());
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder buf = new StringBuilder();
            buf.append(dataSourceName).append(", ");
            buf.append(parameterId).append(", ");
            buf.append(dataSourceProvider).append(", ");
            buf.append(t0).append(", ");
            buf.append(externalT0).append(", ");
            buf.append(abbreviation);
            return buf.toString();
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof GinEnsembleHeader)) return false;

            final GinEnsembleHeader cmpObj = (GinEnsembleHeader) obj;
            // Equal objects always have equal hashes, so this only rejects early; the field checks
            // below still decide equality.
            if (hashCode() != cmpObj.hashCode()) return false;

            if (!TextUtils.equals(dataSourceName, cmpObj.dataSourceName)) return false;

            if (!TextUtils.equals(parameterId, cmpObj.parameterId)) return false;

            if (t0 != cmpObj.t0) return false;
            if (externalT0 != cmpObj.externalT0) return false;

            if (!TextUtils.equals(dataSourceProvider, cmpObj.dataSourceProvider)) return false;

            if (!TextUtils.equals(abbreviation, cmpObj.abbreviation)) return false;

            return true;
        }

        public String getAbbreviation() {
            return this.abbreviation;
        }

        public long getExternalT0() {
            return this.externalT0;
        }

        public String getDatasourceProvider() {
            return this.dataSourceProvider;
        }

        public String getDataSourceName() {
            return this.dataSourceName;
        }

        public String getParameterId() {
            return this.parameterId;
        }

        public long getT0() {
            return this.t0;
        }

        /**
         * Orders null after any non-null string, so headers with missing fields sort last for that
         * field.
         */
        private static int compareTo(final String s1, final String s2) {
            if (s1 == null) return s2 == null ? 0 : 1;
            if (s2 == null) return -1;
            if (s1.equals(s2)) return 0;
            return s1.compareTo(s2);
        }

        @Override
        public int compareTo(final GinEnsembleHeader other) {
            if (this == other) return 0;
            // A non-null header sorts before null.
            if (other == null) return -1;

            int result;

            result = compareTo(dataSourceName, other.dataSourceName);
            if (result != 0) return result;

            result = compareTo(parameterId, other.parameterId);
            if (result != 0) return result;

            // Compares with < instead of subtracting, because subtracting two longs can overflow
            // and flip the sign, for example Long.MIN_VALUE minus 1.
            if (t0 != other.t0) return t0 < other.t0 ? -1 : 1;
            if (externalT0 != other.externalT0) return externalT0 < other.externalT0 ? -1 : 1;

            result = compareTo(dataSourceProvider, other.dataSourceProvider);
            if (result != 0) return result;

            result = compareTo(abbreviation, other.abbreviation);
            if (result != 0) return result;

            return 0;
        }
    }
    /**
     * Three-slot cache of the last formatted time per slot: 0 and 1 hold the two init times and 2
     * holds the data timestamps. A repeated time reuses its string instead of being formatted
     * again.
     */
    private long[] cachedTimes = new long[3];
    private String[] cachedTimeStampStrings = new String[3];
    /**
     * Stays Long.MIN_VALUE until setTimeZero is called, so a series without a forecast time keeps
     * Long.MIN_VALUE in its grouping key.
     */
    private long timeZero = Long.MIN_VALUE;

    public void setTimeZero(final long timeZero) {
        this.timeZero = timeZero;
    }

    public String getDatasourceProvider() {
        return datasourceProvider;
    }

    public void setDatasourceProvider(String datasourceProvider) {
        this.datasourceProvider = datasourceProvider;
    }

    public void serialize(final TimeSeriesContent timeSeriesContent, final XMLStreamWriter writer, final String debugInfo) throws Exception {
        this.timeSeriesContent = timeSeriesContent;
        this.writer = writer;
        this.timeSeriesContent = timeSeriesContent;
        // Cached strings depend on the zone, so a zone change rebuilds the format and marks every
        // cache slot as empty. Otherwise strings formatted in the old zone would be reused.
        if (!ObjectUtils.equals(timeZone, this.timeSeriesContent.getDefaultTimeZone())) {
            timeZone = timeSeriesContent.getDefaultTimeZone();
            // Produces text such as 2020-01-31T12:00:00.000+0100, with milliseconds and a numeric
            // offset and no colon.
            timestampFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ", timeZone, Locale.US, timestampFormat);
            for (int i = 0; i < cachedTimes.length; i++) 
                cachedTimes[i] = Long.MIN_VALUE;
        }

        serialize();
    }

    /**
     * Selects series 0 and takes the collection-level attributes from it. This leaves the content
     * positioned on that series, which collectEnsembles later moves.
     */
    private void processFirstHeader() {
        this.timeSeriesContent.setTimeSeriesIndex(0);
        final TimeSeriesHeader timeSeriesHeader = this.timeSeriesContent.getTimeSeriesHeader();
        datasourceName = timeSeriesHeader.getLocationId();
        // The null check keeps the current provider when the first qualifier id is null.
        if (timeSeriesHeader.getQualifierCount() > 0 && timeSeriesHeader.getQualifierId(0) != null) {
            datasourceProvider = timeSeriesHeader.getQualifierId(0);
        }
    }

    private TreeMap<GinEnsembleHeader, ArrayList<Integer>> collectEnsembles() {
        final TreeMap<GinEnsembleHeader, ArrayList<Integer>> ensembles = new TreeMap<GinEnsembleHeader, ArrayList<Integer>>();
        final int timeSeriesCount = this.timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < timeSeriesCount; i++) {
            this.timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader timeSeriesHeader = this.timeSeriesContent.getTimeSeriesHeader();
            final String dataSourceName = timeSeriesHeader.getLocationId();
            final String parameterId = timeSeriesHeader.getParameterId();
            long forecastTime = timeSeriesHeader.getForecastTime();
            // A series without a forecast time falls back to the time zero from setTimeZero (the
            // export's task run time zero).
            if (forecastTime == Long.MIN_VALUE) {
                forecastTime = timeZero;
            }

            String dataSourceProvider = null;
            String abbreviation = null;
            final int qualifierCount = timeSeriesHeader.getQualifierCount();
            // Qualifier 0 fills the provider and qualifier 1 the abbreviation; a series without
            // qualifiers gets null in both, and such keys sort after keys that have them.
            if (qualifierCount > 0) {
                dataSourceProvider = timeSeriesHeader.getQualifierId(0);
            }
            if (qualifierCount > 1) {
                abbreviation = timeSeriesHeader.getQualifierId(1);
            }
            // The forecast time fills both the t0 and the externalT0 slots, so two keys never
            // differ only in externalT0.
            final GinEnsembleHeader ensembleHeader = new GinEnsembleHeader(dataSourceName, parameterId, forecastTime, forecastTime, dataSourceProvider, abbreviation);

            ArrayList<Integer> indices = new ArrayList<Integer>();
            // put returns the list already stored for an equal key. In that case the index joins
            // that list and the old list replaces the fresh one again, so each key ends with all
            // its indices in ascending order.
            final ArrayList<Integer> existingIndices = ensembles.put(ensembleHeader, indices);
            if (existingIndices != null) {
                existingIndices.add(i);
                ensembles.put(ensembleHeader, existingIndices);
            } else {
                indices.add(i);
            }
        }

        return ensembles;
    }

    private void serialize() throws Exception {
        // An empty content writes nothing, not even the start of the document.
        if (this.timeSeriesContent.getTimeSeriesCount() == 0) {
            return;
        }

        // A missing value given as text "NaN" would print badly once cast to int, so missings are
        // set to -999.0, which writeXmlEvents prints as -999.
        final String defaultMissingValue = this.timeSeriesContent.getDefaultMissingValue('.');
        if (TextUtils.equals(defaultMissingValue, "NaN")) {
        	this.timeSeriesContent.setMissingValue(-999.0F);
        }
        // Unreliable values are written as the missing value rather than as their own value.
        this.timeSeriesContent.setUnreliablesAsMissings(true);
        processFirstHeader();

        this.writer.writeStartDocument();
        this.writer.writeStartElement("Collection");
        // If the first series has a null location id, it is passed to writeAttribute unchanged.
        this.writer.writeAttribute("datasourceName", datasourceName);
        this.writer.writeAttribute("datasourceProvider", datasourceProvider);
        this.writer.writeAttribute("dataschemaName", "PQT");

        final TreeMap<GinEnsembleHeader, ArrayList<Integer>> ensembles = collectEnsembles();

        // Groups are written in key order and the series in each group in their original order.
        // For example, series 0 and 2 with equal keys that sort before series 1 are written in the
        // order 0, 2, 1.
        for (final Map.Entry<GinEnsembleHeader, ArrayList<Integer>> entry : ensembles.entrySet()) {
            for (final Integer index : entry.getValue()) {
                timeSeriesContent.setTimeSeriesIndex(index);
                // The group's parameter id names the value element, so it must be a valid XML
                // element name.
                writeXmlEvents(entry.getKey().getParameterId());
            }
        }

        this.writer.writeEndElement();
        this.writer.writeEndDocument();
    }

    private void writeHeader(final GinEnsembleHeader header) throws Exception {
        writeNullableAttribute("abbreviation", header.getAbbreviation());
        writeNullableAttribute("datasourceName", header.getDataSourceName());
        writeNullableAttribute("datasourceProvider", header.getDatasourceProvider());
        this.writer.writeStartElement("run");
        writeTime("inittime", header.getT0(), 0);
        this.writer.writeComment("  init time hydrological model");
        writeTime("inittime2", header.getExternalT0(), 1);
        this.writer.writeComment("  init time meteorological model");
        this.writer.writeEndElement();
    }

    private void writeXmlEvents(final String parameterId) throws XMLStreamException {
        final int contentTimesCount = this.timeSeriesContent.getContentTimeCount();
        for (int index = 0; index < contentTimesCount; index++) {
            this.timeSeriesContent.setContentTimeIndex(index);
            // Times without data are skipped completely, leaving no empty "data" element.
            if (this.timeSeriesContent.isTimeAvailable()) {
                this.writer.writeStartElement("data");
                writeTime("datetime", this.timeSeriesContent.getTime(), 2);
                // The cast truncates toward zero, so 12.7 is written as 12 and -3.9 as -3. Values
                // beyond int range are clamped by the cast.
                writeElement(parameterId, String.format("%d", (int)this.timeSeriesContent.getValue()));
                this.writer.writeEndElement();
            }
        }
    }

    /**
     * Keeps one time and one string per slot and reformats only when the time in that slot
     * changes.
     */
    private void updateTimeStampStringCache(final long time, final int index) {
        if (cachedTimes[index] == time) return;
        cachedTimes[index] = time;
        cachedTimeStampStrings[index] = this.timestampFormat.format(time);
    }

    private void writeTime(final String elementName, final long time, final int cacheTimeIndex) throws XMLStreamException {
        // Long.MIN_VALUE means "no time", so the element is left out instead of being formatted.
        if (time == Long.MIN_VALUE) return;
        updateTimeStampStringCache(time, cacheTimeIndex);
        writeElement(elementName, cachedTimeStampStrings[cacheTimeIndex]);
    }

    private void writeNullableAttribute(final String name, final String value) throws XMLStreamException {
        // A null value becomes an empty attribute, so the attribute is still written.
        this.writer.writeAttribute(name, value == null ? "" : value);
    }

    /**
     * Writes a text-only element; the writer escapes the text as XML characters.
     */
    private void writeElement(final String name, final String text) throws XMLStreamException {
        this.writer.writeStartElement(name);
        this.writer.writeCharacters(text);
        this.writer.writeEndElement();
    }
}
