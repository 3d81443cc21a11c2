/*
 * Serializes time series content to PI time-series XML in chunks. serializeStartDocument opens the
 * TimeSeries root on the caller's XMLStreamWriter, each serializeContent call appends one series
 * element per time series in the given content, and serializeEndDocument closes the root. The
 * configured PI version's integer id decides which header elements and event attributes appear.
 * Event values are written as inline XML event elements, as little-endian float32 values in a .bin
 * file next to the XML, or not at all. Time zone, missing-value text and date formats come from
 * the first non-empty chunk of a document and are shared by all later chunks.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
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
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Product;
import nl.ixvodex.util.timeseries.ProductInfo;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayDaylightSavingTimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;
import nl.ixvodex.util.timeseries.TimesOfHourTimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

import static nl.ixvodex.fews.pi.PiSerializerUtils.writeElement;

public final class PiTimeSeriesSerializer implements XmlChunkedSerializer<TimeSeriesContent>, VirtualOutputDirConsumer {

    /**
     * Each supplier builds a fresh serializer preset to one PI version, so every document it
     * produces starts with its own buffers and caches.
     */
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_2 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_2);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_3 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_3);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_4 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_4);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_5 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_5);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_6 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_6);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_7 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_8 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_8);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_9 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_9);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_10 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_10);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_11 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_11);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_12 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_12);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_13 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_13);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_14 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_14);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_15 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_15);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_16 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_16);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_17 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_17);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_18 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_18);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_19 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_19);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_20 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_20);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_21 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_21);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_22 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_22);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_23 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_23);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_24 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_24);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_25 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_25);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_26 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_26);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_27 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_27);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_28 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_28);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_29 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_29);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_30 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_30);
    public static final Supplier<PiTimeSeriesSerializer, Error> VERSION_1_31 = () -> new PiTimeSeriesSerializer(PiVersion.VERSION_1_31);

    /**
     * Number of floats held before binary events are flushed; the byte buffer is four times this
     * size because each float becomes four bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 2;
    /**
     * Null until the first content is serialized; initTimeZone compares the content's zone against
     * it to decide whether the cached date strings must be invalidated.
     */
    private TimeZone timeZone = null;
    /**
     * Text written in domain-axis grids for any value matching missingValue; initMissingValueText
     * keeps the two fields consistent.
     */
    private String missingValueText = "NaN";
    private float missingValue = Float.NaN;
    /**
     * Name of the XML file being written; the .bin file name is derived from it, and it appears in
     * the message thrown when no series were written.
     */
    private String virtualFileName = null;
    private boolean skipEmptyTimeSeries = false;
    /**
     * Maps original location ids to the ids written in the header; ids without an entry are
     * written unchanged.
     */
    private Map<String, String> locationIdAliases = null;

    public void setSkipEmptyTimeSeries(boolean skipEmptyTimeSeries) {
        this.skipEmptyTimeSeries = skipEmptyTimeSeries;
    }

    public void setLocationIdAliases(Map<String, String> aliases) {
        // The map is wrapped, not copied, so a null argument fails here and later changes to the
        // caller's map show through in output.
        this.locationIdAliases = Collections.unmodifiableMap(aliases);
    }

    /**
     * getTimeFormat checks this after the seconds flag, so seconds win for event times when both
     * are set; properties use the millisecond format whenever this flag is on.
     */
    public void setAlwaysUseMillisTimeFormat(boolean alwaysUseMillisTimeFormat) {
        this.alwaysUseMillisTimeFormat = alwaysUseMillisTimeFormat;
    }

    public void setAlwaysUseSecondsTimeFormat(boolean alwaysUseSecondsTimeFormat) {
        this.alwaysUseSecondsTimeFormat = alwaysUseSecondsTimeFormat;
    }

    /**
     * XML_EMBEDDED writes event elements, SEPARATE_BINARY_FILE writes only the values to a .bin
     * file, and ONLY_HEADERS writes no events.
     */
    public enum EventDestination {XML_EMBEDDED, SEPARATE_BINARY_FILE, ONLY_HEADERS}
    /**
     * Chooses whether ensemble members are written as ensembleMemberIndex, as ensembleMemberId, or
     * left out.
     */
    public enum EnsembleMemberFormat {INDEX, ID, HIDE}

    private EventDestination eventDestination = EventDestination.XML_EMBEDDED;
    private PiVersion version = PiVersion.VERSION_1_2;
    private EnsembleMemberFormat ensembleMemberFormat = EnsembleMemberFormat.INDEX;
    /**
     * Set by the first serializeContent call whose content has at least one series; it guards
     * one-time setup and makes serializeEndDocument throw when still false.
     */
    private boolean anyTimeSeriesWritten = false;
    private FastDateFormat dateFormat = null;
    private FastDateFormat secondsTimeFormat = null;
    private FastDateFormat millisTimeFormat = null;
    private boolean alwaysUseMillisTimeFormat = false;
    private boolean alwaysUseSecondsTimeFormat = false;

    private TimeSeriesContent timeSeriesContent = null;
    private XMLStreamWriter writer = null;
    private VirtualOutputDir virtualOutputDir = null;
    /**
     * Open only between document start and end in binary mode; serializeEndDocument closes it and
     * sets it back to null.
     */
    private OutputStream binaryOutputSteam = null;
    /**
     * Starts empty and is allocated on first binary use, then reused by later documents because
     * serializeStartDocument returns early once it has a length.
     */
    private byte[] byteBuffer = Clasz.bytes.emptyArray();
    private char[] charBuffer = Clasz.chars.emptyArray();
    private float[] floatBuffer = Clasz.floats.emptyArray();
    /**
     * Count of floats waiting in floatBuffer for the binary file; reset at every document start
     * and after every flush.
     */
    private int bufferPos = 0;

    // Seconds and date-times are cached to avoid repeatedly reformatting of the same value
    private final long[] cachedTimes = new long[6];
    /**
     * Slots are fixed per element: 0 for startDate and firstValueTime, 1 for endDate and
     * lastValueTime, 2 forecastDate, 3 creation, 4 approvedDate, 5 productDate. A slot reformats
     * only when its time differs from the one it last held.
     */
    private final String[] cachedDateStrings = new String[6];
    private final String[] cachedTimeStrings = new String[6];
    /**
     * Step length in seconds whose text sits in cachedSecondsString; starting at -1 means the
     * first equidistant step is always formatted.
     */
    private int cachedSeconds = -1;
    private String cachedSecondsString = null;
    /**
     * Axis values last written as domainAxisValues in the current series, used to skip repeats;
     * reset to null at the start of each series.
     */
    private float[][] domainAxesValues = null;
    /**
     * Reusable per-axis buffers that receive the current time's axis values before they are
     * compared with domainAxesValues.
     */
    private float[][] newDomainValues = null;

    /**
     * When true, an event is dropped from XML output if its value is missing, it has no comment
     * and its flag is ORIGINAL_MISSING.
     */
    private boolean omitMissingValuesWithoutComment = false;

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
        // Null is rejected here, while the constructor taking a version stores its argument
        // without a check.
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

    public void setOmitMissingValuesWithoutComment(boolean omitMissingValuesWithoutComment) {
        this.omitMissingValuesWithoutComment = omitMissingValuesWithoutComment;
    }

    @Override
    public void serializeStartDocument(XMLStreamWriter writer, String virtualFileName) throws Exception {
        // Reset so each document tracks on its own whether any series was written.
        anyTimeSeriesWritten = false;
        this.virtualFileName = virtualFileName;
        this.writer = writer;

        // ensembleMemberId needs PI 1.10 or newer; the check runs before any output, so an
        // unsupported combination fails before the document starts.
        if (ensembleMemberFormat == EnsembleMemberFormat.ID && version.getIntId() < PiVersion.VERSION_1_10.getIntId())
            throw new IOException("ensembleMemberId not supported for pi version " + version);

        writeStartDocument();

        // The .bin name is the XML name with its extension swapped. Any existing .bin is deleted
        // even when events are embedded, so an old binary never remains beside a new XML file.
        String binFilePath = FileUtils.getPathWithOtherExtension(virtualFileName, "bin");
        if (virtualOutputDir != null)
            virtualOutputDir.delete(binFilePath);

        if (eventDestination != EventDestination.SEPARATE_BINARY_FILE)
            return;

        // Binary mode needs an output directory in which to create the .bin file.
        if (virtualOutputDir == null)
            throw new IllegalStateException("virtualOutputDir == null");
        binaryOutputSteam = virtualOutputDir.getOutputStream(binFilePath);
        bufferPos = 0;
        // Buffers left from an earlier document are reused.
        if (byteBuffer.length > 0)
            return;
        byteBuffer = new byte[BUFFER_SIZE * 4];
        floatBuffer = new float[BUFFER_SIZE];
    }

    /**
     * Writes the XML declaration and opens the TimeSeries root with its namespace, schema location
     * and version attributes; the root stays open until serializeEndDocument.
     */
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
        writer.writeStartElement("TimeSeries");
        writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
        writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_timeseries.xsd"));
        writer.writeAttribute("version", version.toString());
        // The fs namespace prefix is declared only from PI 1.19 onward.
        if (version.getIntId() >= PiVersion.VERSION_1_19.getIntId())
            writer.writeAttribute("xmlns:fs", "http://www.ixvodex.nl/fews/fs");
    }

    @Override
    public void serializeContent(TimeSeriesContent timeSeriesContent) throws Exception {
        // An empty chunk is ignored entirely: it neither triggers the one-time setup nor counts as
        // written.
        if (timeSeriesContent.getTimeSeriesCount() == 0)
            return;

        this.timeSeriesContent = timeSeriesContent;
        // Tells the content whether ensemble members must resolve to indices; only the INDEX
        // format needs them.
        timeSeriesContent.setRequireEnsembleMemberIndices(ensembleMemberFormat == EnsembleMemberFormat.INDEX);

        // Missing value, time zone and the timeZone element come from the first non-empty chunk
        // only, so later chunks are written with those same settings.
        if (!anyTimeSeriesWritten) {
            anyTimeSeriesWritten = true;
            initMissingValueText();
            initTimeZone();
            writeTimeZone();
        }

        for (int timeSeriesIndex = 0, timeSeriesCount = timeSeriesContent.getTimeSeriesCount(); timeSeriesIndex < timeSeriesCount; timeSeriesIndex++) {
            // Setting the index moves the content's cursor; writeHeader and writeEvents read the
            // current series through it.
            timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
            if (skipEmptyTimeSeries && timeSeriesContent.isTimeSeriesEmpty())
                continue;
            writer.writeStartElement("series");
            writeHeader();
            writeEvents();
            writer.writeEndElement();
        }
    }

    @Override
    public void serializeEndDocument() throws Exception {
        // Still false only if every chunk had zero series. A chunk whose series were all skipped
        // as empty still counts as written.
        if (!anyTimeSeriesWritten) {
            // The binary stream is closed before throwing so the .bin file is released; the XML
            // root is left open.
            if (binaryOutputSteam != null) {
                binaryOutputSteam.close();
                binaryOutputSteam = null;
            }
            throw new nl.ixvodex.fews.pi.PiTimeSeriesNotFoundException("No TimeSeries to be Written to " + virtualFileName);
        }

        // Closes the TimeSeries root opened in writeStartDocument.
        writer.writeEndElement();
        writer.writeEndDocument();
        if (eventDestination != EventDestination.SEPARATE_BINARY_FILE)
            return;
        // The final partial buffer must be flushed before closing, otherwise up to BUFFER_SIZE
        // trailing values would never reach the file.
        flushBinEvents();
        binaryOutputSteam.close();
        binaryOutputSteam = null;
    }

    /**
     * The text is read with '.' as the decimal separator. If it does not parse as a float, the
     * content is switched to NaN and both fields become NaN, so grid output stays consistent with
     * the content.
     */
    private void initMissingValueText() {
        missingValueText = timeSeriesContent.getDefaultMissingValue('.');
        try {
            missingValue = Float.parseFloat(missingValueText);
        } catch (NumberFormatException e) {
            timeSeriesContent.setMissingValue(Float.NaN);
            missingValue = Float.NaN;
            missingValueText = "NaN";
        }
    }

    /**
     * A changed zone fills cachedTimes with Long.MIN_VALUE, which forces every header slot to
     * reformat, because writeTime never caches that value.
     */
    private void initTimeZone() {
        if (!ObjectUtils.equals(timeZone, timeSeriesContent.getDefaultTimeZone())) {
            Arrays.fill(cachedTimes, Long.MIN_VALUE);
            timeZone = timeSeriesContent.getDefaultTimeZone();
        }
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
        millisTimeFormat = FastDateFormat.getInstance("HH:mm:ss.SSS", timeZone, Locale.US, millisTimeFormat);
        secondsTimeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, secondsTimeFormat);
    }

    /**
     * A zone with daylight saving is written by its id; any other zone is written as a fixed
     * offset in hours.
     */
    private void writeTimeZone() throws XMLStreamException {
        if (timeZone.useDaylightTime())
            writeElement(writer, "daylightSavingObservingTimeZone", timeZone.getID());
        else
            writeElement(writer, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
    }

    /**
     * A missing location id becomes "unknown"; otherwise the alias map is consulted if it was set.
     */
    private String getLocationId(TimeSeriesHeader header) {
        if (header.getLocationId() == null) return "unknown";
        if (locationIdAliases == null) return header.getLocationId();
        // containsKey is used rather than a null check on get, so a key explicitly mapped to null
        // yields null.
        if (locationIdAliases.containsKey(header.getLocationId())) return locationIdAliases.get(header.getLocationId());
        return header.getLocationId();
    }

    //<editor-fold defaultstate="collapsed" desc="Write Header">
    @SuppressWarnings("ConstantConditions")
    private void writeHeader() throws Exception {
        // Only PiTimeSeriesHeader carries the PI-only fields such as longName and region; for any
        // other header a new default PiTimeSeriesHeader supplies them.
        TimeSeriesHeader h = timeSeriesContent.getTimeSeriesHeader();
        PiTimeSeriesHeader piH = h instanceof PiTimeSeriesHeader ? (PiTimeSeriesHeader) h : new PiTimeSeriesHeader();

        // Elements follow the PI header order, and those newer than the document's version are
        // left out; forecastDate, for example, needs 1.5 and approvedDate needs 1.20.
        writer.writeStartElement("header");
        writeElement(writer, "type", h.getParameterType() == null ? "instantaneous" : h.getParameterType().getName());
        if (version.getIntId() >= PiVersion.VERSION_1_17.getIntId() && h.getModuleInstanceId() != null)
            writeElement(writer, "moduleInstanceId", h.getModuleInstanceId());
        String locationId = getLocationId(h);
        writeElement(writer, "locationId", locationId);
        writeElement(writer, "parameterId", h.getParameterId() == null ? "unknown" : h.getParameterId());
        writeQualifiers(h);
        writeEnsembleMember(h);
        writeTimeStep(h);
        writePeriod();
        // The last argument selects the writeTime cache slot, so each header time keeps its own
        // formatted strings.
        if (version.getIntId() >= PiVersion.VERSION_1_5.getIntId()) writeTime("forecastDate", h.getForecastTime(), 2);
        if (version.getIntId() >= PiVersion.VERSION_1_20.getIntId()) writeTime("approvedDate", h.getApprovedTime(), 4);
        writeElement(writer, "missVal", timeSeriesContent.getDefaultMissingValue('.'));
        writeOptionalElement("longName", piH.getLongName());
        writeOptionalElement("stationName", h.getLocationName());
        if (version.getIntId() >= PiVersion.VERSION_1_7.getIntId()) PiSerializerUtils.writeCoordinates(writer, h, version);
        writeOptionalElement("units", h.getUnit());
        writeDomainParameters(h);
        writeOptionalElement("sourceOrganisation", piH.getSourceOrganisation());
        writeOptionalElement("sourceSystem", piH.getSourceSystem());
        writeOptionalElement("fileDescription", piH.getFileDescription());
        // Long.MIN_VALUE marks a missing creation time; date and time go into two separate text
        // elements rather than the attribute pair writeTime produces.
        if (h.getCreationTime() != Long.MIN_VALUE) {
            updateDateTimeStringCache(h.getCreationTime(), 3);
            writeElement(writer, "creationDate", cachedDateStrings[3]);
            writeElement(writer, "creationTime", cachedTimeStrings[3]);
        }
        writeOptionalElement("region", piH.getRegion());
        if (h.getHighLevelThresholdCount() > 0) writeHighThresholds(h);
        if (version.getIntId() >= PiVersion.VERSION_1_16.getIntId()) writeTimeSeriesStatistics();
        if (version.getIntId() >= PiVersion.VERSION_1_26.getIntId()) writeProduct();
        writer.writeEndElement();
    }

    private void writeDomainParameters(TimeSeriesHeader h) throws XMLStreamException {
        for (int i = 0, n = h.getDomainParameterCount(); i < n; i++)
            writeDomainAxis(h.getDomainParameterId(i), h.getDomainUnit(i));
    }

    /**
     * Members are written only from PI 1.4, only for a non-null ensemble id other than "main", and
     * never in HIDE format.
     */
    private void writeEnsembleMember(TimeSeriesHeader h) throws XMLStreamException {
        if (version.getIntId() < PiVersion.VERSION_1_4.getIntId())
            return;
        if (h.getEnsembleId() == null)
            return;
        if (h.getEnsembleId().equals("main"))
            return;
        if (ensembleMemberFormat == EnsembleMemberFormat.HIDE)
            return;
        writeOptionalElement("ensembleId", h.getEnsembleId());
        // Both INDEX and ID write getEnsembleMemberId; only the element name differs.
        writeOptionalElement(ensembleMemberFormat == EnsembleMemberFormat.INDEX ? "ensembleMemberIndex" : "ensembleMemberId", h.getEnsembleMemberId());
    }

    private void writeQualifiers(TimeSeriesHeader h) throws XMLStreamException {
        if (version.getIntId() < PiVersion.VERSION_1_4.getIntId())
            return;
        for (int i = 0, n = h.getQualifierCount(); i < n; i++)
            writeElement(writer, "qualifierId", h.getQualifierId(i));
    }

    /**
     * Written only from PI 1.26. A product reporting isNone produces no element; otherwise id,
     * name, productDate, an empty category element and each productInfo are written in that order.
     */
    private void writeProduct() throws XMLStreamException {
        Product p = timeSeriesContent.getProduct();
        if (p.isNone())
            return;
        writer.writeStartElement("product");
        writer.writeAttribute("id", p.getId());
        writer.writeAttribute("name", p.getName());
        writeTime("productDate", p.getProductTime(), 5);
        writer.writeEmptyElement("category");
        writer.writeAttribute("id", p.getCategory().getId());
        writer.writeAttribute("name", p.getCategory().getName());
        p.getProductInfos().forEach(this::writeProductInfo);
        writer.writeEndElement();
    }

    private void writeProductInfo(ProductInfo p) throws XMLStreamException {
        writer.writeStartElement("productInfo");
        writeElement(writer, "user", p.getUser());
        writeElement(writer, "confidence", p.getConfidence());
        writeElement(writer, "classification", p.getClassification());
        writeElement(writer, "comment", p.getComment());
        writer.writeEndElement();
    }

    /**
     * Each statistic is written only when the content reports it. firstValueTime and lastValueTime
     * share cache slots 0 and 1 with startDate and endDate.
     */
    private void writeTimeSeriesStatistics() throws XMLStreamException {
        if (!timeSeriesContent.hasStatistics())
            return;
        Statistics statistics = timeSeriesContent.getStatistics();
        if (statistics == null)
            return;
        if (statistics.hasFirstValueTime())
            writeTime("firstValueTime", statistics.getFirstValueTime(), 0);
        if (statistics.hasLastValueTime())
            writeTime("lastValueTime", statistics.getLastValueTime(), 1);
        if (statistics.hasMaxValue())
            writeElement(writer, "maxValue", statistics.getMaxValue('.'));
        if (statistics.hasMinValue())
            writeElement(writer, "minValue", statistics.getMinValue('.'));
        if (statistics.hasValueCount())
            writeElement(writer, "valueCount", Long.toString(statistics.getValueCount()));
        if (statistics.hasMaxWarningLevelName())
            writeElement(writer, "maxWarningLevelName", statistics.getMaxWarningLevelName());
    }

    /**
     * Thresholds with a NaN value are skipped. The thresholds wrapper opens at the first written
     * threshold, so a header whose thresholds are all NaN gets no empty wrapper.
     */
    private void writeHighThresholds(TimeSeriesHeader h) throws XMLStreamException {
        boolean anyWrittenThisThreshold, anyWrittenTotal = false, first = true;
        for (int i = 0, n = h.getHighLevelThresholdCount(); i < n; i++) {
            TimeSeriesHeader.Threshold t = h.getHighLevelThreshold(i);
            String id = t.getId(), name = t.getName();
            float value = t.getValue();
            anyWrittenThisThreshold = !Float.isNaN(value);
            if (!anyWrittenThisThreshold) continue;
            anyWrittenTotal = true;
            if (first) {
                writer.writeStartElement("thresholds");
                first = false;
            }
            // Groups are written from 1.14, label from 1.22, and comment and description from
            // 1.27; older versions get only id, name and value.
            if (version.getIntId() >= PiVersion.VERSION_1_14.getIntId()) {
                String label = version.getIntId() >= PiVersion.VERSION_1_22.getIntId() ? t.getLabel() : null;
                String comment = version.getIntId() >= PiVersion.VERSION_1_27.getIntId() ? t.getComment() : null;
                String description = version.getIntId() >= PiVersion.VERSION_1_27.getIntId() ? t.getDescription() : null;
                // A threshold in several groups is repeated once per group; three groups give
                // three highLevelThreshold elements with the same id and value.
                if (t.getGroupCount() > 0) {
                    for (int groupIndex = 0, groupCount = t.getGroupCount(); groupIndex < groupCount; groupIndex++) {
                        String groupId = t.getGroupId(groupIndex);
                        String groupName = t.getGroupName(groupIndex);
                        // A sole group with the id DeprecatedThresholdsConfigured, matched
                        // ignoring case, is written without group attributes.
                        if (t.getGroupCount() == 1 && groupId != null && groupId.equalsIgnoreCase("DeprecatedThresholdsConfigured")) {
                            groupId = null;
                            groupName = null;
                        }
                        writeThreshold(id, name, value, groupId, groupName, label, description, comment);
                    }
                } else
                    writeThreshold(id, name, value, null, null, label, description, comment);
            } else
                writeThreshold(id, name, value, null, null, null, null, null);
        }
        if (anyWrittenTotal) writer.writeEndElement();
    }

    /**
     * Optional attributes are added only when non-null; the value uses Float.toString, so 2.5f is
     * written as "2.5".
     */
    private void writeThreshold(String id, String name, float value, String groupId, String groupName, String label, String description, String comment) throws XMLStreamException {
        writer.writeStartElement("highLevelThreshold");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", name);
        if (label != null) writer.writeAttribute("label", label);
        if (description != null) writer.writeAttribute("description", description);
        if (comment != null) writer.writeAttribute("comment", comment);
        writer.writeAttribute("value", Float.toString(value));
        if (groupId != null) writer.writeAttribute("groupId", groupId);
        if (groupName != null) writer.writeAttribute("groupName", groupName);
        writer.writeEndElement();
    }

    /**
     * Period.NEVER, compared by identity, means the content has no period. Both dates then become
     * the time step's time nearest to now, so the header still gets a start and end.
     */
    private void writePeriod() throws XMLStreamException {
        TimeStep timeStep = timeSeriesContent.getTimeSeriesHeader().getTimeStep();
        Period period = timeSeriesContent.getTimeSeriesPeriod();
        if (period == Period.NEVER) {
            long t = timeStep.nearestTime(System.currentTimeMillis());
            period = new Period(t, t);
        }
        writeTime("startDate", period.getStartTime(), 0);
        writeTime("endDate", period.getEndTime(), 1);
    }

    /**
     * Formats only when the slot's time has changed, so consecutive series sharing a period reuse
     * the strings.
     */
    private void updateDateTimeStringCache(long time, int index) {
        if (cachedTimes[index] == time) return;
        cachedTimes[index] = time;
        cachedDateStrings[index] = dateFormat.format(time);
        cachedTimeStrings[index] = getTimeFormat(time).format(time);
    }

    /**
     * Long.MIN_VALUE means the time is absent, so no element is written.
     */
    private void writeTime(String elem, long time, int index) throws XMLStreamException {
        if (time == Long.MIN_VALUE) return;
        writer.writeEmptyElement(elem);
        updateDateTimeStringCache(time, index);
        writer.writeAttribute("date", cachedDateStrings[index]);
        writer.writeAttribute("time", cachedTimeStrings[index]);
    }

    @SuppressWarnings("ObjectEquality")
    private void writeTimeStep(TimeSeriesHeader h) throws XMLStreamException {
        writer.writeEmptyElement("timeStep");
        TimeStep timeStep = h.getTimeStep();
        if (timeStep.isEquidistantMillis()) {
            writer.writeAttribute("unit", "second");
            int seconds = (int) (timeStep.getStepMillis() / 1000);
            // Reformats only when the step length changes, since most series in a chunk share one
            // step.
            if (cachedSeconds != seconds) {
                cachedSecondsString = TextUtils.toString(seconds);
                cachedSeconds = seconds;
            }
            writer.writeAttribute("multiplier", cachedSecondsString);
        } else if (timeStep instanceof TimesOfDayDaylightSavingTimeStep && version.getIntId() >= PiVersion.VERSION_1_18.getIntId()) {
            TimesOfDayDaylightSavingTimeStep timesOfDayTimeStep = (TimesOfDayDaylightSavingTimeStep) timeStep;
            // Each cast selects the matching getTimesOfDayString overload.
            writer.writeAttribute("times", PiCastorUtils.getTimesOfDayString(timesOfDayTimeStep));
        } else if (timeStep instanceof TimesOfDayTimeStep && version.getIntId() >= PiVersion.VERSION_1_18.getIntId()) {
            TimesOfDayTimeStep timesOfDayTimeStep = (TimesOfDayTimeStep) timeStep;
            writer.writeAttribute("times", PiCastorUtils.getTimesOfDayString(timesOfDayTimeStep));
        } else if (timeStep instanceof TimesOfHourTimeStep && version.getIntId() >= PiVersion.VERSION_1_24.getIntId()) {
            TimesOfHourTimeStep timesOfHourTimeStep = (TimesOfHourTimeStep) timeStep;
            writer.writeAttribute("minutes", PiCastorUtils.getTimesOfHourString(timesOfHourTimeStep));
        } else {
            writer.writeAttribute("unit", "nonequidistant");
        }
    }

    /**
     * Null and whitespace-only text are both skipped, so no empty optional elements appear.
     */
    private void writeOptionalElement(String name, String text) throws XMLStreamException {
        if (text == null)
            return;
        if (text.trim().isEmpty())
            return;
        writeElement(writer, name, text);
    }

    /**
     * Units are written only when known.
     */
    private void writeDomainAxis(String id, String unit) throws XMLStreamException {
        writer.writeEmptyElement("domainAxis");
        writer.writeAttribute("parameterId", id);
        if (unit != null)
            writer.writeAttribute("units", unit);
    }
    //</editor-fold>

    private void writeEvents() throws Exception {
        // ONLY_HEADERS writes nothing after the header.
        switch (eventDestination) {
            case XML_EMBEDDED:
                writeXmlEvents();
                break;
            case SEPARATE_BINARY_FILE:
                writeBinEvents();
                break;
            case ONLY_HEADERS:
                break;
        }
    }

    /**
     * Only available times add a value. The buffer carries over between series, so the .bin file
     * holds every series' values back to back in XML order. A full buffer is flushed before the
     * next value is added.
     */
    private void writeBinEvents() throws Exception {
        for (int timeIndex = 0, timeCount = timeSeriesContent.getContentTimeCount(); timeIndex < timeCount; timeIndex++) {
            timeSeriesContent.setContentTimeIndex(timeIndex);
            if (!timeSeriesContent.isTimeAvailable())
                continue;
            if (bufferPos == BUFFER_SIZE)
                flushBinEvents();
            floatBuffer[bufferPos++] = timeSeriesContent.getValue();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Write Events">
    private void flushBinEvents() throws IOException {
        // Converts the pending floats to little-endian bytes and writes them; 3 pending floats
        // become 12 bytes.
        if (bufferPos == 0)
            return;
        BinaryUtils.copy(floatBuffer, 0, bufferPos, byteBuffer, 0, bufferPos * 4, ByteOrder.LITTLE_ENDIAN);
        binaryOutputSteam.write(byteBuffer, 0, bufferPos * 4);
        bufferPos = 0;
    }

    /**
     * For each available time, a properties element is written when the properties change, then an
     * event element. Scalar series put the value in an attribute. Series with domain axes get any
     * changed domainAxisValues before the event and the value grid as its text.
     */
    private void writeXmlEvents() throws XMLStreamException {
        TimeSeriesHeader h = timeSeriesContent.getTimeSeriesHeader();
        domainAxesValues = null;
        int domainAxesCount = h.getDomainParameterCount();
        Properties prevProperties = Properties.NONE;
        for (int timeIndex = 0, timeCount = timeSeriesContent.getContentTimeCount(); timeIndex < timeCount; timeIndex++) {
            timeSeriesContent.setContentTimeIndex(timeIndex);
            if (!timeSeriesContent.isTimeAvailable())
                continue;
            if (omitMissingValuesWithoutComment &&
                    timeSeriesContent.isValueMissing() &&
                    timeSeriesContent.getComment() == null &&
                    timeSeriesContent.getEnumFlag() == Flag.ORIGINAL_MISSING)
                continue;
            Properties properties = timeSeriesContent.getProperties();
            // Properties are written only when they differ from those of the previous event; the
            // assignment in the call also updates prevProperties.
            if (!properties.fastEquals(prevProperties))
                PiSerializerUtils.writePropertiesIfNeeded(prevProperties = properties, version, writer, dateFormat, alwaysUseMillisTimeFormat ? millisTimeFormat : secondsTimeFormat);

            // A missing value gets no grid. writeAxisValues may itself write domainAxisValues
            // elements, so it must run before the event element is opened.
            float[] axisValues = timeSeriesContent.isValueMissing() ? Clasz.floats.emptyArray() : writeAxisValues();
            // An empty element takes the attributes written next and needs no end tag; the
            // continue below relies on this.
            if (axisValues.length == 0) writer.writeEmptyElement("event");
            else writer.writeStartElement("event");
            writeTime();

            // A series with domain axes carries its values in the grid, so only scalar series get
            // a value attribute.
            if (domainAxesCount == 0) writeValue();

            PiSerializerUtils.writeFlagsStateUserComment(writer, timeSeriesContent, version);

            if (axisValues.length == 0)
                continue;

            // With one axis every value goes on its own line; otherwise each line holds as many
            // values as the second axis. Axes of 3 and 4 values give 12 values on 3 lines of 4.
            int valuesPerLine = domainAxesCount == 1 ? 1 : domainAxesValues[1].length;
            // floatBuffer holds the grid that writeAxisValues just read and returned.
            writeValues(floatBuffer, valuesPerLine);
            writer.writeEndElement();
        }
    }

    /**
     * Besides the value attribute, valueSource "MAN" is written from 1.31 for manual values, min
     * and max from 1.23, and detection from 1.29 when its symbol is non-empty.
     */
    private void writeValue() throws XMLStreamException {
        String value = timeSeriesContent.getValue('.');
        writer.writeAttribute("value", value);
        if (version.ordinal() >= PiVersion.VERSION_1_31.ordinal() && timeSeriesContent.getValueSource() == ValueSource.MANUAL) {
            writer.writeAttribute("valueSource", "MAN");
        }
        if (version.ordinal() < PiVersion.VERSION_1_23.ordinal()) return;
        if (timeSeriesContent.isValueMissing())
            return;
        float x = timeSeriesContent.getValue();
        // Bounds equal to the value are left out: value 4.0 with min 4.0 and max 6.5 writes only
        // maxValue.
        if (timeSeriesContent.getMinValue() != x)
            writer.writeAttribute("minValue", timeSeriesContent.getMinValue('.'));
        if (timeSeriesContent.getMaxValue() != x)
            writer.writeAttribute("maxValue", timeSeriesContent.getMaxValue('.'));
        if (version.ordinal() >= PiVersion.VERSION_1_29.ordinal() && !"".equals(timeSeriesContent.getDetectionSymbol())) {
            writer.writeAttribute("detection", timeSeriesContent.getDetectionSymbol());
        }
    }

    /**
     * Date and time are always written. From 1.23 the range start and end follow as four
     * attributes, each left out when redundant.
     */
    private void writeTime() throws XMLStreamException {
        long time = timeSeriesContent.getTime();
        String dateStr = dateFormat.format(time);
        writer.writeAttribute("date", dateStr);
        String timeStr = getTimeFormat(time).format(time);
        writer.writeAttribute("time", timeStr);
        if (version.ordinal() < PiVersion.VERSION_1_23.ordinal()) return;
        long startTime = timeSeriesContent.getRangeStartTime();
        long endTime = timeSeriesContent.getRangeEndTime();
        writeAttribute("startDate", dateFormat, startTime, time, dateStr);
        writeAttribute("startTime", getTimeFormat(startTime), startTime, time, timeStr);
        writeAttribute("endDate", dateFormat, endTime, time, dateStr);
        writeAttribute("endTime", getTimeFormat(endTime), endTime, time, timeStr);
    }

    /**
     * Left out when the value equals the event time or formats to the same text. A range starting
     * earlier on the same day writes startTime but not startDate. The dateFormat parameter shadows
     * the field.
     */
    private void writeAttribute(String name, FastDateFormat dateFormat, long value, long time, String defaultString) throws XMLStreamException {
        if (value == time)
            return;
        String string = dateFormat.format(value);
        if (TextUtils.equals(string, defaultString))
            return;
        writer.writeAttribute(name, string);
    }

    /**
     * Reads each axis into a reusable buffer and writes domainAxisValues only when it differs from
     * what this series last wrote. It then reads the full grid, sized as the product of the axis
     * lengths, into floatBuffer; axes of 2 and 5 values give 10.
     */
    private float[] writeAxisValues() throws XMLStreamException {
        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        int domainAxesCount = header.getDomainParameterCount();
        if (domainAxesCount == 0)
            return Clasz.floats.emptyArray();
        if (domainAxesValues == null) domainAxesValues = new float[domainAxesCount][];
        if (newDomainValues == null || newDomainValues.length < domainAxesCount) newDomainValues = new float[domainAxesCount][];

        assert !timeSeriesContent.isValueMissing();
        int valueCount = 1;

        for (int i = 0; i < domainAxesCount; i++) {
            float[] axisValues = newDomainValues[i];
            int axisValueCount = timeSeriesContent.getDomainAxisValueCount(i);
            valueCount *= axisValueCount;
            // The axis buffer is reallocated only when the axis length changes.
            if (axisValues == null || axisValues.length != axisValueCount)
                newDomainValues[i] = axisValues = new float[axisValueCount];
            timeSeriesContent.readDomainAxisValues(i, axisValues);
            if (Arrays.equals(axisValues, domainAxesValues[i]))
                continue;
            writer.writeStartElement("domainAxisValues");
            writer.writeAttribute("parameterId", header.getDomainParameterId(i));
            // First-axis values go one per line; any other axis is written on a single line.
            int valuesPerLine = i == 0 ? 1 : axisValues.length;
            writeValues(axisValues, valuesPerLine);
            // A copy is stored because the newDomainValues buffer is overwritten on the next time
            // step.
            domainAxesValues[i] = Clasz.floats.copyOfArray(axisValues);
            writer.writeEndElement();
        }

        float[] axisValues = floatBuffer;
        if (axisValues.length != valueCount)
            floatBuffer = axisValues = new float[valueCount];
        timeSeriesContent.readValues(axisValues);
        return axisValues;
    }

    /**
     * Each value is preceded by a newline at the start of a line or a tab otherwise. Values
     * matching missingValue are written as missingValueText, and all others are formatted with '.'
     * as the decimal separator. The grid ends with a newline and indentation before the closing
     * tag.
     */
    private void writeValues(float[] axisValues, int valuesPerLine) throws XMLStreamException {
        assert !timeSeriesContent.isValueMissing();
        char[] buffer = this.charBuffer;
        // The 15-char buffer, one separator plus the value text, is allocated on first use and
        // kept.
        if (buffer.length == 0) buffer = this.charBuffer = new char[15];
        for (int valueIndex = 0; valueIndex < axisValues.length; valueIndex++) {
            buffer[0] = (valueIndex % valuesPerLine) == 0 ? '\n' : '\t';
            float value = axisValues[valueIndex];
            int n;
            if (MathUtils.equals(value, missingValue)) {
                missingValueText.getChars(0, missingValueText.length(), buffer, 1);
                n = missingValueText.length() + 1;
            } else
                n = TextUtils.format(buffer, 1, value, '.', 0, 10);
            writer.writeCharacters(buffer, 0, n);
        }
        writer.writeCharacters("\n        ");
    }
//</editor-fold>

    private FastDateFormat getTimeFormat(long time) {
        // Precedence: a forced seconds format, then a forced millisecond format, then seconds for
        // versions before 1.31, then seconds for whole-second times and milliseconds otherwise. A
        // time 1500 ms past midnight therefore gets "HH:mm:ss.SSS" from 1.31.
        if (alwaysUseSecondsTimeFormat)
            return secondsTimeFormat;
        if (alwaysUseMillisTimeFormat)
            return millisTimeFormat;
        if (version.getIntId() < PiVersion.VERSION_1_31.getIntId())
            return secondsTimeFormat;
        if (time % 1000 == 0)
            return secondsTimeFormat;
        return millisTimeFormat;
    }
}
