/*
 * Writes time series content as XML through a StAX stream writer: a Collection root whose
 * attributes come from the first series, then one prediction element per series. Each prediction
 * carries abbreviation and datasource attributes, a run element with two init times, a one-based
 * member number and one preddata element per available time step. processHeader loads each series'
 * header into fields that writeHeader then reads. Formatted timestamps are cached in three slots,
 * one per kind of time, and the cache is cleared whenever the content's time zone differs from the
 * previous call.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class GINTimeSeriesSerializer implements XmlSerializer<TimeSeriesContent> {
    private XMLStreamWriter writer = null;
    private TimeSeriesContent timeSeriesContent = null;
    private TimeZone timeZone = null;
    private FastDateFormat timestampFormat = null;
    private String abbreviation = null;
    private String datasourceName = null;
    /**
     * Used until setDatasourceProvider or a first qualifier replaces it; qualifiers are never
     * reset, so a later series without qualifiers keeps the previous series' provider and
     * abbreviation.
     */
    private String datasourceProvider = "BAFU";
    /**
     * Slot 0 caches inittime, slot 1 inittime2 and slot 2 predtime; each keeps the last time
     * formatted and its string.
     */
    private long[] cachedTimes = new long[3];
    private String[] cachedTimeStampStrings = new String[3];
    private String parameterId = null;
    private String member = null;
    /**
     * Long.MIN_VALUE means no time: writeTime skips such values, so this sentinel never collides
     * with a cached entry.
     */
    private long t0 = Long.MIN_VALUE;
    private long externalT0 = Long.MIN_VALUE;

    public String getDatasourceProvider() {
        return datasourceProvider;
    }

    public void setDatasourceProvider(String datasourceProvider) {
        this.datasourceProvider = datasourceProvider;
    }

    @Override
    public void serialize(TimeSeriesContent timeSeriesContent, XMLStreamWriter streamWriter, String virtualFileName) throws Exception {
        this.timeSeriesContent = timeSeriesContent;
        writer = streamWriter;

        // connect fields to input, reset caches if time zone has changed
        this.timeSeriesContent = timeSeriesContent;
        // The formatter is rebuilt and every cache slot cleared when the time zone changes, since
        // cached strings were formatted in the old zone; on the first call the null field differs
        // from the content's zone.
        if (!ObjectUtils.equals(timeZone, this.timeSeriesContent.getDefaultTimeZone())) {
            timeZone = timeSeriesContent.getDefaultTimeZone();
            timestampFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ", timeZone, Locale.US, timestampFormat);
            for (int i = 0; i < cachedTimes.length; i++)
                cachedTimes[i] = Long.MIN_VALUE;
        }

        serialize();
    }

    private void processHeader(int headerIndex) {
        timeSeriesContent.setTimeSeriesIndex(headerIndex);
        final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        datasourceName = header.getLocationId();

        parameterId = header.getParameterId();
        // Converts the zero-based ensemble index to a one-based label, e.g. index 0 becomes "1".
        member = Integer.toString(header.getEnsembleMemberIndex() + 1);

        t0 = header.getForecastTime();
        // Both init times are set to the forecast time, so inittime and inittime2 hold the same
        // value.
        externalT0 = t0;

        // process optional qualifiers
        int n = header.getQualifierCount();
        for (int i = 0; i < n; i++) {
            String qualifierId = header.getQualifierId(i);
            if (qualifierId != null)
                switch (i) {
                    case 0:
                        datasourceProvider = qualifierId;
                        break;
                    case 1:
                        abbreviation = qualifierId;
                        break;
                }
        }
    }

    private void serialize() throws Exception {
        int headerCount = timeSeriesContent.getTimeSeriesCount();
        // With no series nothing is written, not even an empty Collection.
        if (headerCount == 0) return;

        // A NaN missing value is replaced by -999, and unreliable values are also written as
        // missing.
        if (Float.isNaN(timeSeriesContent.getDefaultMissingValue())) timeSeriesContent.setMissingValue(-999f);
        timeSeriesContent.setUnreliablesAsMissings(true);

        // start
        processHeader(0);
        writer.writeStartDocument();
        writer.writeStartElement("Collection");
        writer.writeAttribute("datasourceName", datasourceName);
        writer.writeAttribute("datasourceProvider", datasourceProvider);
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        for (int header = 0; header < headerCount; header++) {
            // Header 0 is already loaded, so it is not processed again.
            if (header != 0) processHeader(header);
            writer.writeStartElement("prediction");

            writeHeader();
            writeXmlEvents();
            writer.writeEndElement();
        }
        // end collection
        writer.writeEndElement();
        writer.writeEndDocument();
    }

    private void writeHeader() throws Exception {
        writeNullableAttribute("abbreviation", abbreviation);
        writeNullableAttribute("datasourceName", datasourceName);
        writeNullableAttribute("datasourceProvider", datasourceProvider);
        writer.writeStartElement("run");
        writeTime("inittime", t0, 0);
        writer.writeComment("  init time hydrological model");
        writeTime("inittime2", externalT0, 1);
        writer.writeComment("  init time meteorological model");
        writer.writeEndElement();
        writeElement("member", member);
    }

    private void writeXmlEvents() throws XMLStreamException {
        int n = timeSeriesContent.getContentTimeCount();
        for (int timeIndex = 0; timeIndex < n; timeIndex++) {
            timeSeriesContent.setContentTimeIndex(timeIndex);

            if (timeSeriesContent.isTimeAvailable()) {
                writer.writeStartElement("preddata");
                long time = timeSeriesContent.getTime();
                writeTime("predtime", time, 2);
                // The value goes into an element named after the series' parameter id.
                writeElement(parameterId, timeSeriesContent.getValue('.'));
                writer.writeEndElement();
            }
        }
    }

    private void updateTimeStampStringCache(long time, int cacheIndex) {
        // Formats only when the time differs from the slot's last value, e.g. the same forecast
        // time across many series is formatted once per slot.
        if (cachedTimes[cacheIndex] == time) return;
        cachedTimes[cacheIndex] = time;
        cachedTimeStampStrings[cacheIndex] = timestampFormat.format(time);
    }

    private void writeTime(String name, long time, int cacheIndex) throws XMLStreamException {
        if (time == Long.MIN_VALUE) return;
        updateTimeStampStringCache(time, cacheIndex);
        writeElement(name, cachedTimeStampStrings[cacheIndex]);
    }

    private void writeNullableAttribute(String name, String attribute) throws XMLStreamException {
        // A null value is written as an empty attribute instead of being left out.
        writer.writeAttribute(name, attribute == null ? "" : attribute);
    }

    private void writeElement(String name, String value) throws XMLStreamException {
        writer.writeStartElement(name);
        writer.writeCharacters(value);
        writer.writeEndElement();
    }
}
