/*
 * Writes time series content as PI timeseries XML through an XMLStreamWriter, and can put the
 * event values in a separate little-endian float file next to the XML instead. Callers must call
 * serializeStartDocument first, then serializeContent once per chunk, then serializeEndDocument.
 * Each series gets a header element and then its events. Which elements and attributes appear
 * depends on the configured PiVersion. The chunks share per-document state in fields: the writer,
 * the binary stream and buffers, and the time zone, formats and missing value text fixed by the
 * first non-empty chunk. They also share a small cache of formatted date and time strings.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlChunkedSerializer;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayDaylightSavingTimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;
import nl.ixvodex.util.timeseries.TimesOfHourTimeStep;

/**
 * All per-document state lives in instance fields, so one instance can serve only one document at
 * a time.
 */
public class PiTimeSeriesSerializer implements XmlChunkedSerializer<TimeSeriesContent>, VirtualOutputDirConsumer {
    /**
     * Each supplier builds a new serializer preset to one PI version, so callers get a fresh
     * instance with its own state on every call.
     */
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_2 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_2);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_3 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_3);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_4 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_4);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_5 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_5);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_6 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_6);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_7 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_8 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_8);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_9 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_9);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_10 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_10);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_11 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_11);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_12 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_12);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_13 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_13);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_14 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_14);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_15 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_15);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_16 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_16);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_17 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_17);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_18 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_18);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_19 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_19);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_20 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_20);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_21 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_21);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_22 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_22);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_23 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_23);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_24 =()-> new PiTimeSeriesSerializer(PiVersion.VERSION_1_24);

    /**
     * Number of floats batched before a binary write; the byte buffer is four times this size
     * because each float takes 4 bytes.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Stays null until the first non-empty chunk; initTimeZone compares it with the content's zone
     * to decide whether the cached date strings are stale.
     */
    private TimeZone timeZone = null;
    /**
     * Set from the first non-empty chunk and used by writeValues to print domain values that equal
     * missingValue.
     */
    private String missingValueText = "NaN";
    private float missingValue = Float.NaN;
    /**
     * Kept so the binary file name can be derived from it and so the end-of-document error can
     * name the file.
     */
    private String virtualFileName = null;
    /**
     * When true, a series whose content reports isTimeSeriesEmpty gets no series element at all.
     */
    private boolean skipEmptyTimeSeries = false;

    public void setSkipEmptyTimeSeries(boolean skipEmptyTimeSeries) {
        this.skipEmptyTimeSeries = skipEmptyTimeSeries;
    }

    /**
     * Takes effect only when initTimeZone next runs, which is on the first non-empty chunk after
     * serializeStartDocument.
     */
    public void setUseMilliseconds(boolean useMilliseconds) {
        this.useMilliseconds = useMilliseconds;
    }

    /**
     * XML_EMBEDDED writes event elements, SEPARATE_BINARY_FILE writes only the values to the .bin
     * stream, and ONLY_HEADERS writes headers with no events.
     */
    public enum EventDestination {
        XML_EMBEDDED, SEPARATE_BINARY_FILE, ONLY_HEADERS;
    }

    /**
     * INDEX writes ensembleMemberIndex and asks the content for member indices. ID writes
     * ensembleMemberId and needs PI 1.10 or later. HIDE leaves out both ensemble elements.
     */
    public enum EnsembleMemberFormat {
        INDEX, ID, HIDE;
    }

    private EventDestination eventDestination = EventDestination.XML_EMBEDDED;
    private PiVersion version = PiVersion.VERSION_1_2;
    private EnsembleMemberFormat ensembleMemberFormat = EnsembleMemberFormat.INDEX;

    /**
     * Set by the first chunk that has any series, even if skipEmptyTimeSeries then skips them all.
     * It guards the one-time setup and lets serializeEndDocument close the root.
     */
    private boolean anyTimeSeriesWritten = false;
    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;
    private boolean useMilliseconds = false;
    private TimeSeriesContent timeSeriesContent = null;
    private XMLStreamWriter writer = null;
    private VirtualOutputDir virtualOutputDir = null;
    /**
     * Opened only for SEPARATE_BINARY_FILE in serializeStartDocument; serializeEndDocument closes
     * it and sets it to null.
     */
    private OutputStream binaryOutputSteam = null;
    /**
     * byteBuffer and floatBuffer are allocated once, for the first binary document, and reused by
     * later documents.
     */
    private byte[] byteBuffer = null;
    private char[] charBuffer = null;
    /**
     * Serves two uses: pending binary values in binary mode, and the per-event domain value grid
     * in XML mode, where writeXmlEvents may replace it with an array of another size.
     */
    private float[] floatBuffer = null;
    /**
     * Count of floats in floatBuffer not yet written to the binary stream.
     */
    private int bufferPos = 0;
    /**
     * Five cache slots chosen by the callers: 0 startDate and firstValueTime, 1 endDate and
     * lastValueTime, 2 forecastDate, 3 creation time, 4 approvedDate. A slot is reformatted only
     * when its time changes.
     */
    private long[] cachedTimes = new long[5];
    private String[] cachedDateStrings = new String[cachedTimes.length];
    private String[] cachedTimeStrings = new String[cachedTimes.length];
    /**
     * Cache of the last timeStep multiplier; -1 means nothing cached yet.
     */
    private int cachedSeconds = -1;
    private String cachedSecondsString = null;
    /**
     * Axis values last written in the current series, one array per domain parameter. They let
     * unchanged axes be skipped on later events.
     */
    private float[][] domainAxesValues = null;
    /**
     * Reusable per-axis arrays that hold each event's freshly read axis values before they are
     * compared with domainAxesValues.
     */
    private float[][] newDomainValues = null;

    /**
     * Defaults to PI version 1.2, XML-embedded events and ensemble member indices.
     */
    public PiTimeSeriesSerializer() {
    }

    public PiTimeSeriesSerializer(PiVersion version) {
        this.version = version;
    }

    public void setEventDestination(EventDestination eventDestination) {
        this.eventDestination = eventDestination;
    }

    public PiVersion getVersion() {
        return version;
    }

    public void setVersion(PiVersion version) {
        Arguments.require.notNull(version);
        this.version = version;
    }

    public void setEnsembleMemberFormat(EnsembleMemberFormat ensembleMemberFormat) {
        Arguments.require.notNull(ensembleMemberFormat);
        this.ensembleMemberFormat = ensembleMemberFormat;
    }

    @Override
    public void setVirtualOutputDir(VirtualOutputDir virtualOutputDir) {
        this.virtualOutputDir = virtualOutputDir;
    }

    /**
     * Stores the writer and file name, resets the written flag, writes the root element and, for
     * binary output, opens the .bin stream.
     */
    public void serializeStartDocument(XMLStreamWriter writer, String virtualFileName) throws Exception {
        anyTimeSeriesWritten = false;
        this.virtualFileName = virtualFileName;
        this.writer = writer;

        // Checked before anything is written, so an unsupported combination fails without any
        // partial output.
        if (ensembleMemberFormat == EnsembleMemberFormat.ID && version.getIntId() < PiVersion.VERSION_1_10.getIntId())
            throw new IOException("ensembleMemberId not supported for pi version " + version);

        writeStartDocument();

        // The binary file name is derived from the XML file name with the extension "bin".
        String virtualBinFileName = FileUtils.getPathWithOtherExtension(virtualFileName, "bin");

        // Delete any old existing bin file
        if (virtualOutputDir != null) virtualOutputDir.delete(virtualBinFileName);

        if (eventDestination != EventDestination.SEPARATE_BINARY_FILE) return;
        // Binary output needs an output directory; the stream is opened only after this check.
        if (virtualOutputDir == null) throw new IllegalStateException("virtualOutputDir == null");
        binaryOutputSteam = virtualOutputDir.getOutputStream(virtualBinFileName);
        bufferPos = 0;
        // Resets only bufferPos, since leftover contents are overwritten before any flush.
        if (byteBuffer != null) return;
        byteBuffer = new byte[BUFFER_SIZE * 4];
        floatBuffer = new float[BUFFER_SIZE];
    }

    /**
     * Uses the writer field, so it works only after serializeStartDocument has stored a writer.
     * From PI 1.19 on it also declares the fs prefix.
     */
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
        writer.writeStartElement("TimeSeries");
        writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
        writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_timeseries.xsd"));
        writer.writeAttribute("version", version.toString());
        if (version.getIntId() >= PiVersion.VERSION_1_19.getIntId())
            writer.writeAttribute("xmlns:fs", "http://www.ixvodex.nl/fews/fs");
    }

    @Override
    public void serializeContent(TimeSeriesContent timeSeriesContent) throws Exception {
        // Returns before any state changes, so an empty chunk neither sets anyTimeSeriesWritten
        // nor fixes the time zone or missing value.
        if (timeSeriesContent.getTimeSeriesCount() == 0) return; // Write nothing for empty content

        this.timeSeriesContent = timeSeriesContent;
        // Must be set before the headers are read, because writeHeader writes the ensemble member
        // under the name this format selects.
        timeSeriesContent.setRequireEnsembleMemberIndices(ensembleMemberFormat == EnsembleMemberFormat.INDEX);

        // Runs once per document, so the missing value and time zone of the first non-empty chunk
        // apply to all later chunks. The timeZone element is therefore written once, ahead of
        // every series element.
        if (!anyTimeSeriesWritten) {
            anyTimeSeriesWritten = true;
            initMissingValueText();
            initTimeZone();
            writeTimeZone();
        }

        // Write selected time series
        for (int index = 0, count = timeSeriesContent.getTimeSeriesCount(); index < count; index++) {
            // Selecting the index makes the header, period and event getters below refer to this
            // series.
            timeSeriesContent.setTimeSeriesIndex(index);
            if (skipEmptyTimeSeries && timeSeriesContent.isTimeSeriesEmpty())
                continue;
            writer.writeStartElement("series");
            writeHeader();
            writeEvents();
            writer.writeEndElement();
        }

    }

    public void serializeEndDocument() throws Exception {
        if (!anyTimeSeriesWritten) {
            if (binaryOutputSteam != null) {
                binaryOutputSteam.close();
                binaryOutputSteam = null;
            }
            throw new IOException("No TimeSeries to be Written to " + virtualFileName);
        }

        writer.writeEndElement();
        writer.writeEndDocument();

        // Clean up
        if (eventDestination != EventDestination.SEPARATE_BINARY_FILE) return;
        flushBinEvents();
        binaryOutputSteam.close();
        binaryOutputSteam = null;
    }

    /**
     * Takes the content's missing value text with '.' as the decimal separator, e.g. "-999.0",
     * which parses to -999f. If the text is not a number, the content and this serializer both
     * fall back to NaN so that values and text agree.
     */
    private void initMissingValueText() {
        missingValueText = timeSeriesContent.getDefaultMissingValue('.');
        try {
            missingValue = Float.parseFloat(missingValueText);
        } catch (NumberFormatException ignored) {
            timeSeriesContent.setMissingValue(Float.NaN);
            missingValue = Float.NaN;
            missingValueText = "NaN";
        }
    }

    /**
     * The date cache is cleared only when the zone changes, because strings formatted in the old
     * zone would otherwise be reused. The formats are rebuilt every time so that a changed
     * useMilliseconds setting applies. Example: 13:05:07.250 prints as "13:05:07.250" with
     * milliseconds and as "13:05:07" without.
     */
    private void initTimeZone() {
        if (!ObjectUtils.equals(timeZone, timeSeriesContent.getDefaultTimeZone())) {
            Arrays.fill(cachedTimes, Long.MIN_VALUE);
            timeZone = timeSeriesContent.getDefaultTimeZone();
        }
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
        timeFormat = useMilliseconds ?
                FastDateFormat.getInstance("HH:mm:ss.SSS", timeZone, Locale.US, timeFormat) :
                FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, timeFormat);
    }

    private void writeTimeZone() throws XMLStreamException {
        // A zone with daylight saving is written by its ID, since one fixed offset cannot describe
        // it; other zones are written as an offset in hours.
        if (timeZone.useDaylightTime()) {
            PiSerializerUtils.writeElement(writer, "daylightSavingObservingTimeZone", timeZone.getID());
        } else {
            PiSerializerUtils.writeElement(writer, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
        }
    }

    /**
     * Writes one header element. The order of the writes below is the element order in the output,
     * and each optional element is gated by version or by a value being present.
     */
    private void writeHeader() throws Exception {
        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        // Headers of other types get a default PiTimeSeriesHeader, so the PI-only getters below
        // need no type checks.
        PiTimeSeriesHeader piHeader = header instanceof PiTimeSeriesHeader ? (PiTimeSeriesHeader) header : new PiTimeSeriesHeader();

        // Start header tag
        writer.writeStartElement("header");

        // Type
        PiSerializerUtils.writeElement(writer, "type", header.getParameterType() == null ?
                "instantaneous" : header.getParameterType().getName());

        // ModuleInstanceId
        if (version.getIntId() >= PiVersion.VERSION_1_17.getIntId() && header.getModuleInstanceId() != null)
            PiSerializerUtils.writeElement(writer, "moduleInstanceId", header.getModuleInstanceId());

        // LocationId
        PiSerializerUtils.writeElement(writer, "locationId", (header.getLocationId() == null) ? "unknown" : header.getLocationId());
        // ParameterId
        PiSerializerUtils.writeElement(writer, "parameterId", (header.getParameterId() == null) ? "unknown" : header.getParameterId());
        // QualifierId
        if (version.getIntId() >= PiVersion.VERSION_1_4.getIntId())
            for (int index = 0, count = header.getQualifierCount(); index < count; index++)
                PiSerializerUtils.writeElement(writer, "qualifierId", header.getQualifierId(index));

        // Ensemble elements appear only for PI 1.4 or later, a non-null ensemble other than
        // "main", and a format other than HIDE. The member element's name depends on the format,
        // but its value always comes from getEnsembleMemberId.
        if (version.getIntId() >= PiVersion.VERSION_1_4.getIntId() && header.getEnsembleId() != null && !header.getEnsembleId().equals("main") && ensembleMemberFormat != EnsembleMemberFormat.HIDE) {
            writeOptionalElement("ensembleId", header.getEnsembleId());
            writeOptionalElement(ensembleMemberFormat == EnsembleMemberFormat.INDEX ? "ensembleMemberIndex" : "ensembleMemberId", header.getEnsembleMemberId());
        }

        // Timestep and Time Period
        writeTimeStep(header);
        // The period comes from the content rather than the header and is written as startDate and
        // endDate.
        writePeriod();

        // ForecastDate
        if (version.getIntId() >= PiVersion.VERSION_1_5.getIntId())
            writeTime("forecastDate", header.getForecastTime(), 2);

        // Missing Value
        PiSerializerUtils.writeElement(writer, "missVal", timeSeriesContent.getDefaultMissingValue('.'));
        // Long Name
        writeOptionalElement("longName", piHeader.getLongName());
        // Location Name / Station Name
        writeOptionalElement("stationName", header.getLocationName());

        // Coordinates
        if (version.getIntId() >= PiVersion.VERSION_1_7.getIntId())
            PiSerializerUtils.writeCoordinates(writer, header, version);

        // Units
        writeOptionalElement("units", header.getUnit());

        // Only the axis names and units are declared here; writeAxisValues writes the axis values
        // inside the events.
        for (int index = 0, count = header.getDomainParameterCount(); index < count; index++)
            writeDomainAxis(header.getDomainParameterId(index), header.getDomainUnit(index));

        // Source Organisation
        writeOptionalElement("sourceOrganisation", piHeader.getSourceOrganisation());
        // Source System
        writeOptionalElement("sourceSystem", piHeader.getSourceSystem());
        // File Description
        writeOptionalElement("fileDescription", piHeader.getFileDescription());

        // Creation Date,Time
        if (header.getCreationTime() != Long.MIN_VALUE) {
            // Uses cache slot 3; Long.MIN_VALUE marks a missing creation time, and then neither
            // element is written.
            updateDateTimeStringCache(header.getCreationTime(), 3);
            // Creation Date
            PiSerializerUtils.writeElement(writer, "creationDate", cachedDateStrings[3]);
            // Creation Time
            PiSerializerUtils.writeElement(writer, "creationTime", cachedTimeStrings[3]);
        }

        // ApprovedDate
        if (version.getIntId() >= PiVersion.VERSION_1_20.getIntId()) {
            // Cache slot 4; writeTime writes nothing when the approved time is Long.MIN_VALUE.
            writeTime("approvedDate", header.getApprovedTime(), 4);
        }

        // Region
        writeOptionalElement("region", piHeader.getRegion());

        // HighLevelThreshold
        if (header.getHighLevelThresholdCount() > 0) writeHighThresholds(header);

        // Version 1.16 or later
        // Statistics
        if (version.getIntId() >= PiVersion.VERSION_1_16.getIntId() && timeSeriesContent.hasStatistics())
            writeTimeSeriesStatistics();

        writer.writeEndElement();
    }

    /**
     * Each statistic is optional and written only when present. The first and last value times
     * share cache slots 0 and 1 with startDate and endDate, which only lowers cache hits.
     */
    private void writeTimeSeriesStatistics() throws XMLStreamException {
        Statistics statistics = timeSeriesContent.getStatistics();
        if (statistics == null) return;

        if (statistics.hasFirstValueTime())
            writeTime("firstValueTime", statistics.getFirstValueTime(), 0);

        if (statistics.hasLastValueTime())
            writeTime("lastValueTime", statistics.getLastValueTime(), 1);

        if (statistics.hasMaxValue())
            PiSerializerUtils.writeElement(writer, "maxValue", statistics.getMaxValue('.'));

        if (statistics.hasMinValue())
            PiSerializerUtils.writeElement(writer, "minValue", statistics.getMinValue('.'));

        if (statistics.hasValueCount())
            PiSerializerUtils.writeElement(writer, "valueCount", Integer.toString(statistics.getValueCount()));

        if (statistics.hasMaxWarningLevelName())
            PiSerializerUtils.writeElement(writer, "maxWarningLevelName", statistics.getMaxWarningLevelName());
    }

    /**
     * Thresholds with a NaN value are skipped. The thresholds wrapper is opened on the first
     * threshold that is written, so a list of only NaN thresholds leaves no empty wrapper.
     */
    private void writeHighThresholds(TimeSeriesHeader header) throws XMLStreamException {
        boolean thresholdsHeaderMissing = true;
        boolean atLeastOneThresholdWritten = false;
        for (int index = 0; index < header.getHighLevelThresholdCount(); index++) {
            TimeSeriesHeader.Threshold threshold = header.getHighLevelThreshold(index);
            String id = threshold.getId();
            String name = threshold.getName();
            float value = threshold.getValue();

            if (Float.isNaN(value))
                continue;

            atLeastOneThresholdWritten = true;
            if (thresholdsHeaderMissing) {
                writer.writeStartElement("thresholds");
                thresholdsHeaderMissing = false;
            }

            // From PI 1.14 a threshold is repeated once per group, and from 1.22 it carries its
            // label. Example: one threshold in two groups yields two highLevelThreshold elements
            // with the same id and value but different group attributes.
            if (version.getIntId() >= PiVersion.VERSION_1_14.getIntId()) {
                String label = null;
                if(version.getIntId() >= PiVersion.VERSION_1_22.getIntId()) {
                    label = threshold.getLabel();
                }
                if (threshold.getGroupCount() > 0) {
                    for (int ind = 0, count = threshold.getGroupCount(); ind < count; ind++) {
                        String highLevelThresholdGroupId = threshold.getGroupId(ind);
                        String highLevelThresholdGroupName = threshold.getGroupName(ind);
                        writeThreshold(id, name, value, highLevelThresholdGroupId, highLevelThresholdGroupName, label);
                    }
                } else {
                    writeThreshold(id, name, value, null, null, label);
                }
            } else {
                writeThreshold(id, name, value, null, null, null);
            }

        }

        if (atLeastOneThresholdWritten) {
            writer.writeEndElement();
        }
    }

    /**
     * The last parameter is written as the label attribute, and each null optional attribute is
     * left out.
     */
    private void writeThreshold(String id, String name, float value, String groupId, String groupName, String option) throws XMLStreamException {
        writer.writeStartElement("highLevelThreshold");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", name);
        if (option != null) writer.writeAttribute("label", option);
        writer.writeAttribute("value", Float.toString(value));
        if (groupId != null) writer.writeAttribute("groupId", groupId);
        if (groupName != null) writer.writeAttribute("groupName", groupName);
        writer.writeEndElement();
    }

    /**
     * A period of NEVER is replaced by a zero-length period at the time step's time nearest to
     * now, so startDate and endDate are always written; that output then depends on the system
     * clock.
     */
    private void writePeriod() throws XMLStreamException {
        TimeStep timeStep = timeSeriesContent.getTimeSeriesHeader().getTimeStep();
        Period period = timeSeriesContent.getTimeSeriesPeriod();
        if (period == Period.NEVER) {
            long nearestTime = timeStep.nearestTime(System.currentTimeMillis());
            period = new Period(nearestTime, nearestTime);
        }
        writeTime("startDate", period.getStartTime(), 0);
        writeTime("endDate", period.getEndTime(), 1);
    }

    /**
     * Formats only on a cache miss; a slot keeps the last time written through it together with
     * its date and time strings.
     */
    private void updateDateTimeStringCache(long time, int cacheIndex) {
        if (cachedTimes[cacheIndex] == time) return;
        cachedTimes[cacheIndex] = time;
        cachedDateStrings[cacheIndex] = dateFormat.format(time);
        cachedTimeStrings[cacheIndex] = timeFormat.format(time);
    }

    private void writeTime(String name, long time, int cacheIndex) throws XMLStreamException {
        // Long.MIN_VALUE means "no time", and then no element is written.
        if (time == Long.MIN_VALUE) return;
        writer.writeEmptyElement(name);
        updateDateTimeStringCache(time, cacheIndex);
        writer.writeAttribute("date", cachedDateStrings[cacheIndex]);
        writer.writeAttribute("time", cachedTimeStrings[cacheIndex]);
    }

    /**
     * Chooses one form of timeStep: an equidistant step in seconds, times of day (PI 1.18+),
     * minutes of the hour (PI 1.24+), or "nonequidistant" for everything else, including those
     * step kinds in older versions.
     */
    private void writeTimeStep(TimeSeriesHeader header) throws XMLStreamException {
        writer.writeEmptyElement("timeStep");

        TimeStep timeStep = header.getTimeStep();
        if (timeStep.isEquidistantMillis()) {
            writer.writeAttribute("unit", "second");
            // Integer seconds, e.g. 900000 ms gives multiplier "900"; integer division drops any
            // sub-second remainder.
            int seconds = (int) (timeStep.getStepMillis() / 1000);
            // Series usually share a step, so the string is rebuilt only when the seconds change.
            if (cachedSeconds != seconds) {
                cachedSecondsString = TextUtils.toString(seconds);
                cachedSeconds = seconds;
            }
            writer.writeAttribute("multiplier", cachedSecondsString);
        } else if (timeStep instanceof TimesOfDayDaylightSavingTimeStep && version.getIntId() >= PiVersion.VERSION_1_18.getIntId()) {
            TimesOfDayDaylightSavingTimeStep multiTimeStep = (TimesOfDayDaylightSavingTimeStep) timeStep;
            writer.writeAttribute("times", PiCastorUtils.getTimesOfDayString(multiTimeStep));
        } else if (timeStep instanceof TimesOfDayTimeStep && version.getIntId() >= PiVersion.VERSION_1_18.getIntId()) {
            TimesOfDayTimeStep multiTimeStep = (TimesOfDayTimeStep) timeStep;
            writer.writeAttribute("times", PiCastorUtils.getTimesOfDayString(multiTimeStep));
        } else if (timeStep instanceof TimesOfHourTimeStep && version.getIntId() >= PiVersion.VERSION_1_24.getIntId()) {
            TimesOfHourTimeStep multiTimeStep = (TimesOfHourTimeStep) timeStep;
            writer.writeAttribute("minutes", PiCastorUtils.getTimesOfHourString(multiTimeStep));
        } else {
            writer.writeAttribute("unit", "nonequidistant");
        }
    }

    /**
     * ONLY_HEADERS writes nothing here, which leaves each series element with just its header.
     */
    private void writeEvents() throws Exception {
        switch (eventDestination) {
            case XML_EMBEDDED:
                this.writeXmlEvents();
                break;
            case SEPARATE_BINARY_FILE:
                this.writeBinEvents();
                break;
            case ONLY_HEADERS:
                break;
        }
    }

    /**
     * Only the values of available times go into the stream, with no times, and the stream runs on
     * across series and chunks. The buffer is flushed when full, before the next value, so it
     * never overflows. Example: 5000 values flush at 2048 and 4096, and serializeEndDocument
     * writes the last 904.
     */
    private void writeBinEvents() throws Exception {
        for (int index = 0, count = timeSeriesContent.getContentTimeCount(); index < count; index++) {
            timeSeriesContent.setContentTimeIndex(index);
            if (!timeSeriesContent.isTimeAvailable()) continue;
            if (bufferPos == BUFFER_SIZE) flushBinEvents();
            floatBuffer[bufferPos++] = timeSeriesContent.getValue();
        }
    }

    private void flushBinEvents() throws IOException {
        if (bufferPos == 0) return;
        // Each float becomes 4 little-endian bytes, so bufferPos floats fill bufferPos * 4 bytes.
        BinaryUtils.copy(floatBuffer, 0, bufferPos, byteBuffer, 0, bufferPos * 4, ByteOrder.LITTLE_ENDIAN);
        binaryOutputSteam.write(byteBuffer, 0, bufferPos * 4);
        bufferPos = 0;
    }

    /**
     * Writes one event per available time. Properties are written only when they differ from the
     * previous event's, starting from NONE. With domain parameters, changed axis values and the
     * event's value grid are written as element content.
     */
    private void writeXmlEvents() throws XMLStreamException {
        Properties properties = Properties.NONE;
        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        // Reset per series so that the first event with domain values writes every axis.
        domainAxesValues = null;
        int domainParameterCount = header.getDomainParameterCount();

        // Reuses floatBuffer for the value grid across events and series; a new array is allocated
        // and stored back only when the grid size changes.
        float[] currentDomains = floatBuffer;
        for (int index = 0, count = timeSeriesContent.getContentTimeCount(); index < count; index++) {
            timeSeriesContent.setContentTimeIndex(index);

            if (!timeSeriesContent.isTimeAvailable()) continue;

            Properties newProperties = timeSeriesContent.getProperties();
            if (!newProperties.equals(properties)) {
                properties = newProperties;
                PiSerializerUtils.writeProperties(properties, version, writer, dateFormat, timeFormat);
            }
            boolean valueIsAbsent = timeSeriesContent.isValueMissing();
            // Missing values have no grid, so neither axes nor values are read for them.
            if (domainParameterCount > 0 && !valueIsAbsent) {
                int requiredCapacity = writeAxisValues();
                if (currentDomains == null || currentDomains.length != requiredCapacity) {
                    currentDomains = new float[requiredCapacity];
                    floatBuffer = currentDomains;
                }
                timeSeriesContent.readValues(currentDomains);
            }

            // Scalar or missing events have no content and use an empty element; grid events need
            // a start element to hold the values.
            if (domainParameterCount == 0 || valueIsAbsent)
                writer.writeEmptyElement("event");
            else
                writer.writeStartElement("event");

            // Attributes must be written before any element content, so time, value and flags come
            // before the axis values and the grid.
            writeTime();
            if (domainParameterCount == 0)
                // with domain parameters the values are written as element content below
                writeValue();

            PiSerializerUtils.writeFlagsUserComment(writer, timeSeriesContent, version);
            if (domainParameterCount == 0 || valueIsAbsent)
                continue;

            // With one axis each value goes on its own line; otherwise a row is as long as axis 1.
            // Example: axes of 3 and 4 values give 12 values in 3 lines of 4. domainAxesValues[1]
            // is set because the first grid event of a series writes every axis.
            int rowLength = domainParameterCount == 1 ? 1 : domainAxesValues[1].length;
            writeValues(currentDomains, rowLength);
            writer.writeEndElement();
        }
    }

    /**
     * Before PI 1.23 only the value is written. From 1.23 on, minValue and maxValue are added when
     * they differ from the value, and neither is written for a missing value.
     */
    private void writeValue() throws XMLStreamException {
        String valueString = timeSeriesContent.getValue('.');
        writer.writeAttribute("value", valueString);

        //if below PI_SCHEMA V1.23
        if(version.ordinal() < PiVersion.VERSION_1_23.ordinal()) return;

        if(timeSeriesContent.isValueMissing()) return;
        float value =  timeSeriesContent.getValue();
        if(timeSeriesContent.getMinValue() != value){
            writer.writeAttribute("minValue", (timeSeriesContent.getMinValue('.')));
        }
        if(timeSeriesContent.getMaxValue() != value){
            writer.writeAttribute("maxValue", (timeSeriesContent.getMaxValue('.')));
        }
    }

    /**
     * From PI 1.23 on, the range start and end are written as separate date and time attributes,
     * each left out when it matches the event. Example: a range starting at 06:00 on the event's
     * day writes startTime but not startDate.
     */
    private void writeTime() throws XMLStreamException {
        long time = timeSeriesContent.getTime();
        String timeDateFormat = dateFormat.format(time);
        writer.writeAttribute("date", timeDateFormat);
        String timeFormatText = timeFormat.format(time);
        writer.writeAttribute("time", timeFormatText);

        //if below PI_SCHEMA V1.23
        if(version.ordinal() < PiVersion.VERSION_1_23.ordinal()) return;

        long rangeStartTime = timeSeriesContent.getRangeStartTime();
        long rangeEndTime = timeSeriesContent.getRangeEndTime();
        writeAttribute("startDate", dateFormat, rangeStartTime, time, timeDateFormat);
        writeAttribute("startTime", timeFormat, rangeStartTime, time, timeFormatText);
        writeAttribute("endDate", dateFormat, rangeEndTime, time, timeDateFormat);
        writeAttribute("endTime", timeFormat, rangeEndTime, time, timeFormatText);
    }

    /**
     * Skips the attribute when the range time equals the event time, or when it formats to the
     * same text, e.g. same date but a different hour.
     */
    private void writeAttribute(String name, FastDateFormat format, long rangeValue, long time, String formattedTime) throws XMLStreamException {
        if (rangeValue == time) return;
        String formattedRangeValue = format.format(rangeValue);
        if (TextUtils.equals(formattedRangeValue, formattedTime)) return;
        writer.writeAttribute(name, formattedRangeValue);
    }

    /**
     * Reads every axis of the current event, writes a domainAxisValues element only for axes whose
     * values changed since the last write in this series, and returns the product of the axis
     * sizes. Example: axes of 3 and 4 values return 12.
     */
    private int writeAxisValues() throws XMLStreamException {
        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        if (domainAxesValues == null)
            domainAxesValues = new float[header.getDomainParameterCount()][];//cache previous domain values
        // The scratch array is only grown, so a series with fewer axes reuses the longer array.
        if (newDomainValues == null || newDomainValues.length < header.getDomainParameterCount())
            newDomainValues = new float[header.getDomainParameterCount()][];//cache for new domains

        assert !timeSeriesContent.isValueMissing();
        int axisLineCount = 1;
        for (int domainIndex = 0, count = header.getDomainParameterCount(); domainIndex < count; domainIndex++) {
            float[] newDomainAxesValues = newDomainValues[domainIndex];
            int valuesCount = timeSeriesContent.getDomainAxisValueCount(domainIndex);
            axisLineCount *= valuesCount;
            if (newDomainAxesValues == null || newDomainAxesValues.length != valuesCount) {
                newDomainAxesValues = new float[valuesCount];
                newDomainValues[domainIndex] = newDomainAxesValues;
            }
            timeSeriesContent.readDomainAxisValues(domainIndex, newDomainAxesValues);
            float[] oldDomainAxesValues = domainAxesValues[domainIndex];
            boolean newAxisValuesDifferent = !Arrays.equals(newDomainAxesValues, oldDomainAxesValues);
            if (!newAxisValuesDifferent) continue; //domain original value equal new value
            writer.writeStartElement("domainAxisValues");
            writer.writeAttribute("parameterId", header.getDomainParameterId(domainIndex));
            // Axis 0 is written one value per line and the other axes on a single line.
            int rowLength = domainIndex == 0 ? 1 : newDomainAxesValues.length;
            writeValues(newDomainAxesValues, rowLength);
            //replace old values with new
            domainAxesValues[domainIndex] = Clasz.floats.copyOfArray(newDomainAxesValues);
            writer.writeEndElement();
        }
        return axisLineCount;
    }

    /**
     * Each value goes to the writer with a leading separator: a newline at the start of each row
     * of wrapIndex values, otherwise a tab. Example: 8 values with wrapIndex 4 give two lines of
     * four tab-separated values.
     */
    private void writeValues(float[] dataValues, int wrapIndex) throws XMLStreamException {
        assert !timeSeriesContent.isValueMissing();

        char[] cachedCharBuffer = charBuffer;
        if (cachedCharBuffer == null) {
            // Fifteen chars hold one separator plus one formatted value, and the buffer is reused
            // for every value.
            cachedCharBuffer = new char[15];
            charBuffer = cachedCharBuffer;
        }

        for (int index = 0; index < dataValues.length; index++) {
            cachedCharBuffer[0] = (index % wrapIndex == 0) ? '\n' : '\t';//newline and tab are for formatting

            int stringLength;
            float value = dataValues[index];
            // Values equal to the missing value are written as the missing value text instead of
            // being formatted as numbers.
            if (MathUtils.equals(value, missingValue)) {
                missingValueText.getChars(0, missingValueText.length(), cachedCharBuffer, 1);
                stringLength = missingValueText.length() + 1;
            } else {
                stringLength = TextUtils.format(cachedCharBuffer, 1, value, '.', 0, 10);
            }
            writer.writeCharacters(cachedCharBuffer, 0, stringLength);
        }
        // Ends the value block with a newline and indentation so the closing tag is laid out on
        // its own line.
        writer.writeCharacters("\n        ");  //newline and blanks is for formatting
    }

    /**
     * Null or whitespace-only text leaves the element out entirely.
     */
    private void writeOptionalElement(String elementName, String optionalString) throws XMLStreamException {
        if (optionalString == null) return;
        if (optionalString.trim().isEmpty()) return;
        PiSerializerUtils.writeElement(writer, elementName, optionalString);
    }

    /**
     * The units attribute is left out when the unit is null.
     */
    private void writeDomainAxis(String domainParameterId, String domainUnit) throws XMLStreamException {
        writer.writeEmptyElement("domainAxis");
        writer.writeAttribute("parameterId", domainParameterId);
        if (domainUnit != null) writer.writeAttribute("units", domainUnit);
    }

}
