/*
 * Adapts stored time series to the row-by-row TimeSeriesContent export interface. Each source
 * header is mapped through an IdMap to one or more external headers, and each one gets a Container
 * holding its unit, datum and decimal settings. The caller selects a series with
 * setTimeSeriesIndex and a time with setContentTimeIndex. Both update current, currentTime and
 * currentValueIndex, and the value, flag and property getters then read at that cursor. One
 * content time axis is built for all series from the loaded arrays, and when the view's memory
 * limit is exceeded also from unloaded series, which loadArray later reads on demand. The export
 * filter, applied through isTimeAvailable, decides which times are kept and whether a value counts
 * as available.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.ProductCategory;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.ratingcurve.PowerEquationRatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveEquations;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances hold mutable cursor state plus scratch objects (charBuffer, builder, samplesQuery,
 * date formats) that the calls reuse instead of allocating.
 */
public final class TimeSeriesExportContent implements TimeSeriesContent {
    private static final Logger log = LogManager.getLogger();

    /**
     * Source headers in the order the view reads them; containers follow this order, and putArrays
     * relies on it when pairing read arrays with containers.
     */
    private final FewsTimeSeriesHeaders headers;
    private final TimeZone defaultTimeZone;
    private final CustomFlagSources customFlagSources;
    private final FlagSourceColumns flagSourceColumns;
    private final AnnotationMetadataSchema annotationMetadataSchema;
    private final boolean convertAnnotationEnumerationPropertyValuesToLabels;
    private final TextAttributeFunction externalLocationNameAttributeFunction;
    /**
     * Long.MIN_VALUE means createHeader leaves the forecast time of each exported header as copied
     * from the source header.
     */
    private long forecastTime = Long.MIN_VALUE;
    /**
     * Parallel caches for formatTime: datePatterns[i] is the pattern whose formatter is
     * dateFormats[i], and both grow by one entry per new pattern.
     */
    private String[] datePatterns = Clasz.strings.emptyArray();
    private FastDateFormat[] dateFormats = FastDateFormat.clasz.emptyArray();
    /**
     * Scratch buffer that formatValue hands to TextUtils.format for every numeric value it writes.
     */
    private final char[] charBuffer = new char[40];

    /**
     * When set, isValueMissing also counts values flagged unreliable as missing, which affects
     * getValue, the string getters and the export filter's missing-value test.
     */
    private boolean unreliablesAsMissings = false;

    /**
     * Per exported series state. There is one Container for each external id that a source header
     * maps to, so several containers can share the same fewsHeader and array.
     */
    private static final class Container {
        private static final Clasz<Container> clasz = Clasz.get(Container.class);

        /**
         * Loaded data for fewsHeader. It is null until putArrays or loadArray fills it, and
         * loadArray may reset it to null to drop cached data.
         */
        @Nullable private TimeSeriesArray<FewsTimeSeriesHeader> array;
        @Nullable private FewsTimeSeriesHeader fewsHeader;
        /**
         * Exported header with external ids and output units built by createHeader; this is what
         * getTimeSeriesHeader returns to the writer.
         */
        @Nullable private TimeSeriesHeader header;
        @Nullable private UnitConversion unitConversion;
        @Nullable private UnitConversion ratingCurveStageUnitConversion;
        @Nullable private UnitConversion ratingCurveDischargeUnitConversion;
        @Nullable private UnitConversion[] domainAxisUnitConversions;
        /**
         * Decimal bounds passed to TextUtils.format, derived in the constructor from the
         * parameter's value resolution and the optional precision.
         */
        private int minNumberOfDecimals;
        private int maxNumberOfDecimals;
        /**
         * Z of the location's geo point at Long.MAX_VALUE; it is added to values when a datum
         * conversion applies.
         */
        private double locationHeight;
        private boolean convertDatum;
        private boolean convertRatingCurveStageDatum;
        private boolean convertToEnumerationLabels;
        /**
         * Time bounds of array. Before an array is attached they span all times, so the range test
         * passes and the array gets loaded. An empty array stores MAX/MIN instead, so every time
         * falls outside and currentValueIndex becomes -1 without a lookup.
         */
        private long startTime = Long.MIN_VALUE;
        private long endTime = Long.MAX_VALUE;
    }

    // Call back for export API
    private Container[] containers;
    /**
     * Counts of content-time and series changes. Each count triggers a thread-interrupt check
     * every 100 changes, and loadArray compares the two to decide whether to evict cached arrays.
     */
    private int timeChangeCount = 0;
    private int seriesChangeCount = 0;

    // Content
    private long[] times = Clasz.longs.emptyArray();

    /**
     * Bounds of the content time axis held in times: its first and last entries, or Period.NEVER
     * when no time survives.
     */
    private Period period = Period.NEVER;
    /**
     * Value and text written for missing values. missingValueContainsDecimalSeparator lets
     * formatValue skip the separator replacement when the text has no '.'.
     */
    private float missingValue = Float.NaN;
    private String missingValueText = "NaN";
    private boolean missingValueContainsDecimalSeparator = false;
    /**
     * Cursor fields. currentTime is the selected content time and is Long.MIN_VALUE before the
     * first setContentTimeIndex. currentValueIndex is that time's index in the current array, or
     * -1 when the series has no available value there.
     */
    private long currentTime = Long.MIN_VALUE;
    private int currentValueIndex = -1;

    // Current
    @Nullable private Container current = null;
    /**
     * Last sample fetched by getSample, reused while its time and location id match the cursor.
     */
    @Nullable private Sample sample = null;
    /**
     * When true, the first setTimeSeriesIndex converts the ensemble member ids of all exported
     * headers to integers, so this must be set before that call.
     */
    private boolean requireEnsembleMemberIndices = true;

    // Source
    @Nullable private TimeSeriesView timeSeriesView = null;
    /**
     * Supplies the time0 used for location names, geometries and attributes. Each constructor
     * assigns it only after the main constructor has already built the headers.
     */
    private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
    @Nullable private Samples samples = null;

    // Filter
    private final TimeSeriesExportContentFilter exportFilter;
    /**
     * Search cursor shared by the two header lookups. Each lookup starts just after the last hit
     * and wraps around, so lookups made in container order take one step each.
     */
    private int lastIndex = -1;

    /**
     * Collects every exported header built from fewsHeader, matched by identity. The first pass
     * scans from lastIndex + 1 to the end, the second from 0 to lastIndex. The first pass may
     * already move lastIndex, so the second pass can revisit hits, which the set absorbs. Example:
     * containers A, A, B with lastIndex -1; looking up A hits 0 and 1, sets lastIndex to 1,
     * rescans 0 and 1, and returns both headers once.
     */
    public Set<TimeSeriesHeader> getTimeSeriesHeader(final FewsTimeSeriesHeader fewsHeader) {
        Container[] containers = this.containers;
        Set<TimeSeriesHeader> result = new HashSet<>();
        for (int i = lastIndex + 1; i < containers.length; i++) {
            Container container = containers[i];
            if (container.fewsHeader == fewsHeader) {
                lastIndex = i;
                result.add(container.header);
            }
        }
        for (int i = 0, end = Math.min(lastIndex, containers.length - 1); i <= end; i++) {
            Container container = containers[i];
            if (container.fewsHeader == fewsHeader) {
                lastIndex = i;
                result.add(container.header);
            }
        }
        return result;
    }

    /**
     * Reverse lookup by identity using the same wrap-around scan. It returns the first hit and
     * moves lastIndex to it, or null when the header was not produced by this content.
     */
    @Nullable
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader(final TimeSeriesHeader timeSeriesHeader) {
        Container[] containers = this.containers;
        for (int i = lastIndex + 1; i < containers.length; i++) {
            Container container = containers[i];
            if (container.header == timeSeriesHeader) {
                lastIndex = i;
                return container.fewsHeader;
            }
        }
        for (int i = 0, end = Math.min(lastIndex, containers.length - 1); i <= end; i++) {
            Container container = containers[i];
            if (container.header == timeSeriesHeader) {
                lastIndex = i;
                return container.fewsHeader;
            }
        }
        return null;
    }

    /**
     * One-entry cache for getStringFlag: the last flag number and its text form.
     */
    private @Nullable String lastStringStatement = null;
    private int lastIntFails = Integer.MIN_VALUE;

    /**
     * Reused scratch objects: samplesQuery is refilled before each samples lookup, and builder is
     * cleared at the start of createAttributes.
     */
    private final SamplesQuery samplesQuery = new SamplesQuery();
    private final Properties.Builder builder = new Properties.Builder();
    private final IntMap<?> duplicateAttributeDetector = new IntMap();
    /**
     * Maps each attribute definition to its output row id. When empty, createAttributes gives
     * every header Properties.NONE.
     */
    private final Map<AttributeDef, String> headerAttributes;

    private @Nullable TimeSeriesInfos timeSeriesInfos = null;
    /**
     * Product and product infos per source header, read by getProduct for the current series and
     * replaced wholesale by setProducts and setProductInfos.
     */
    private Map<FewsTimeSeriesHeader, ProductInfo[]> productInfos = new HashMap<>();
    private Map<FewsTimeSeriesHeader, Product> products = new HashMap<>();
    /**
     * Optional flag mapping used by getFlag and getFlagName; null means flags are written as
     * stored.
     */
    private final @Nullable FlagConversions statementConversions;
    private final float defaultMissingValue;
    private final String defaultMissingValueText;
    private final boolean defaultMissingValueContainsDecimalSeparator;
    /**
     * Flag reported for positions without a value: ORIGINAL_MISSING, run through
     * statementConversions once at construction.
     */
    private final int convertedMissingFlag;

    /**
     * The count comes from the region's column configuration, not from the current series; the
     * current check only enforces call order.
     */
    @Override
    public int getFlagSourceColumnsCount() {
        ExceptionUtils.illegalStateWhen(current == null, "First call setTimeSeriesIndex");
        return flagSourceColumns.size();
    }

    /**
     * Maps a column position to its configured id, or null when flagSourceColumns has no column
     * there.
     */
    @Override
    public @Nullable String getFlagSourceColumnId(final int columnIndex) {
        ExceptionUtils.illegalStateWhen(current == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        FlagSourceColumn column = flagSourceColumns.get(columnIndex);
        return column == null ? null : column.getId();
    }

    /**
     * Inverse of getFlagSourceColumnId: returns -1 for an unconfigured id and needs no selected
     * series.
     */
    @Override
    public int getFlagSourceColumnIndex(final String flagSourceColumnId) {
        Arguments.require.notNull(flagSourceColumnId);
        FlagSourceColumn column = flagSourceColumns.get(flagSourceColumnId);
        return column == null ? -1 : column.getIndex();
    }

    /**
     * Formats time with a cached FastDateFormat. The cache is keyed by string identity, so an
     * equal but distinct pattern string adds another entry. The time zone is not part of the key
     * and is set on the formatter before each use. Example: the first call with a pattern grows
     * both arrays from length 0 to 1 and stores the new formatter at index 0.
     */
    private String formatTime(final TimeZone timeZone, final String format, final long time) {
        int i = ObjectArrayUtils.indexOfReference(datePatterns, format);
        if (i == -1) {
            i = datePatterns.length;
            datePatterns = Clasz.strings.resizeArray(datePatterns, i + 1);
            dateFormats = FastDateFormat.clasz.resizeArray(dateFormats, i + 1);
            datePatterns[i] = format;
            dateFormats[i] = FastDateFormat.getInstance(format, timeZone, Locale.US, null);
        }
        FastDateFormat dateFormat = dateFormats[i];
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(time);
    }

    /**
     * View-based variant with no unit conversions and no forecast-time override; flag source
     * configuration comes from the view's region. The main constructor maps the headers first,
     * because setTimeSeriesView pairs the read arrays with the containers it created.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView,
                                   final FewsTimeSeriesHeaders timeSeriesHeaders,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final boolean addAnnotationLabels,
                                   final Map<AttributeDef, String> headerAttributes,
                                   boolean doReadData) throws DataStoreException {
        this(timeSeriesHeaders,
             defaultTimeZone,
             statementConversions,
             timeSeriesView.getRegionConfig().getCustomFlagSources(),
             timeSeriesView.getRegionConfig().getFlagSourceColumns(),
             null,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(filterMissingValues).build(),
             addAnnotationLabels,
             false,
             false,
             headerAttributes,
             Integer.MIN_VALUE,
             Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesView(timeSeriesView, doReadData);
    }

    /**
     * Builds content from arrays already in memory. The containers are mapped first, then
     * setTimeSeriesArrays attaches each array and derives the time axis. No view is kept, and the
     * assertion in setTimeSeriesArrays expects the last container to have received its array.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final TextAttributeFunction externalLocationNameAttributeFunction,
                                   final long forecastTime,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final boolean addAnnotationLabels,
                                   final TimeSeriesExportContentFilter timeSeriesExportContentFilter,
                                   final Map<AttributeDef, String> headerAttributes,
                                   final AnnotationMetadataSchema annotationMetadataSchema
    ) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             externalLocationNameAttributeFunction,
             forecastTime,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             timeSeriesExportContentFilter,
             false,
             filterMissingValues,
             addAnnotationLabels,
             headerAttributes,
             Integer.MIN_VALUE,
             Collections.emptyMap(),
             annotationMetadataSchema);
        setTimeSeriesArrays(timeSeriesArrays);
    }

    /**
     * Array-based variant that also keeps samples, which getProperties and getSampleId need for
     * sample series; samples is assigned after setTimeSeriesArrays has run.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays timeSeriesArrays,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final Samples samples,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean oddementConvertedToDatum,
                                   final boolean omitMissingValues,
                                   final boolean convertAnnotationEnumerationPropertyValuesToLabels,
                                   final Map<AttributeDef, String> headerAttributes) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             oddementConvertedToDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(convertAnnotationEnumerationPropertyValuesToLabels).build(),
             false,
             omitMissingValues,
             false,
             headerAttributes,
             Integer.MIN_VALUE,
             Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesArrays(timeSeriesArrays);
        this.samples = samples;
    }

    /**
     * Array-based variant with samples and no header attributes, so every exported header gets
     * Properties.NONE as attributes.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays timeSeriesArrays,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final Samples samples,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean oddementConvertedToDatum,
                                   final boolean omitMissingValues) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             oddementConvertedToDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(omitMissingValues).build(),
             false,
             false,
             false,
             Collections.emptyMap(), Integer.MIN_VALUE,
             Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesArrays(timeSeriesArrays);
        this.samples = samples;
    }

    /**
     * Array-based variant with parameter aliases: a header whose parameter has an alias exports
     * that alias as its single domain parameter instead of its own domain parameters.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays timeSeriesArrays,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean oddementConvertedToDatum,
                                   final boolean omitMissingValues,
                                   final Map<Parameter, Parameter> parameterAliases) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             oddementConvertedToDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(omitMissingValues).build(),
             false,
             false,
             false, Collections.emptyMap(), Integer.MIN_VALUE, parameterAliases, AnnotationMetadataSchema.NONE);
        setTimeSeriesArrays(timeSeriesArrays);
    }

    /**
     * Most complete view-based variant. It passes precision and parameter aliases through, so
     * decimals are fixed per series whenever precision is not Integer.MIN_VALUE.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView,
                                   final FewsTimeSeriesHeaders timeSeriesHeaders,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final TextAttributeFunction externalLocationNameAttributeFunction,
                                   final AnnotationMetadataSchema annotationMetadataSchema,
                                   final long forecastTime,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final boolean addAnnotationLabels,
                                   final TimeSeriesExportContentFilter timeSeriesExportContentFilter,
                                   final Map<AttributeDef, String> headerAttributes,
                                   boolean doReadData, final int precision, final Map<Parameter,Parameter> parameterMap) throws DataStoreException {
        this(timeSeriesHeaders,
             defaultTimeZone,
             statementConversions,
             timeSeriesView.getRegionConfig().getCustomFlagSources(),
             timeSeriesView.getRegionConfig().getFlagSourceColumns(),
             unitConversions,
             idMap,
             externalLocationNameAttributeFunction,
             forecastTime,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             timeSeriesExportContentFilter,
             false,
             filterMissingValues,
             addAnnotationLabels,
             headerAttributes,
             precision,
             parameterMap, annotationMetadataSchema);
        setTimeSeriesView(timeSeriesView, doReadData);
    }

    /**
     * View-based variant whose export filter carries flagSourceColumn, which isTimeAvailable
     * checks for every value.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView,
                                   final FewsTimeSeriesHeaders timeSeriesHeaders,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final Map<AttributeDef, String> headerAttributes,
                                   final FlagSourceColumn flagSourceColumn,
                                   boolean doReadData) throws DataStoreException {
        this(timeSeriesHeaders,
             defaultTimeZone,
             statementConversions,
             timeSeriesView.getRegionConfig().getCustomFlagSources(),
             timeSeriesView.getRegionConfig().getFlagSourceColumns(),
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(filterMissingValues).setFlagSourceColumn(flagSourceColumn).build(),
             false,
             false,
             false,
             headerAttributes,
             Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesView(timeSeriesView, doReadData);
    }

    /**
     * Another view-based variant with a flag source column in the export filter; see the main
     * constructor for what each forwarded boolean controls.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView,
                                   final FewsTimeSeriesHeaders timeSeriesHeaders,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final boolean addAnnotationLabels,
                                   final Map<AttributeDef, String> headerAttributes,
                                   final FlagSourceColumn flagSourceColumn,
                                   boolean doReadData) throws DataStoreException {
        this(timeSeriesHeaders,
             defaultTimeZone,
             statementConversions,
             timeSeriesView.getRegionConfig().getCustomFlagSources(),
             timeSeriesView.getRegionConfig().getFlagSourceColumns(),
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(addAnnotationLabels).setFlagSourceColumn(flagSourceColumn).build(),
             false,
             filterMissingValues,
             false,
             headerAttributes,
             Integer.MIN_VALUE,
             Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesView(timeSeriesView, doReadData);
    }

    /**
     * Header-based variant with explicit flag source configuration. It reads through the view with
     * doReadData false, then copies the view's running task run descriptor.
     */
    public TimeSeriesExportContent(final FewsTimeSeriesHeaders timeSeriesHeaders,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final TimeSeriesView timeSeriesView) throws DataStoreException {
        this(timeSeriesHeaders,
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(filterMissingValues).build(),
             false,
             false,
             false,
             Collections.emptyMap(),
             Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesView(timeSeriesView, false);
        runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
    }

    /**
     * Array-based variant that also keeps a view, for getRegionConfig and on-demand reads. The
     * view is assigned after setTimeSeriesArrays, so samples stays null here.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays timeSeriesArrays,
                                   final TimeZone defaultTimeZone,
                                   final FlagConversions statementConversions,
                                   final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions,
                                   final IdMap idMap,
                                   final float defaultMissingValue,
                                   final String defaultMissingValueText,
                                   final boolean convertDatum,
                                   final boolean filterMissingValues,
                                   final TimeSeriesView timeSeriesView) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
             defaultTimeZone,
             statementConversions,
             customFlagSources,
             flagSourceColumns,
             unitConversions,
             idMap,
             TextAttributeFunction.NONE,
             Long.MIN_VALUE,
             defaultMissingValue,
             defaultMissingValueText,
             convertDatum,
             new TimeSeriesExportContentFilter.Builder().setOmitMissingValues(filterMissingValues).build(),
             false,
             false,
             false,
             Collections.emptyMap(),
             Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);
        setTimeSeriesArrays(timeSeriesArrays);
        this.timeSeriesView = timeSeriesView;
        runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
    }

    // Main constructor

    private TimeSeriesExportContent(final FewsTimeSeriesHeaders timeSeriesHeaders,
                                    final TimeZone defaultTimeZone,
                                    final @Nullable FlagConversions statementConversions,
                                    final @Nullable CustomFlagSources customFlagSources,
                                    final FlagSourceColumns flagSourceColumns,
                                    final UnitConversions unitConversions,
                                    final IdMap idMap,
                                    final TextAttributeFunction externalLocationNameAttributeFunction,
                                    final long forecastTime,
                                    final float defaultMissingValue,
                                    final String defaultMissingValueText,
                                    final boolean convertDatum,
                                    final TimeSeriesExportContentFilter timeSeriesExportContentFilter,
                                    final boolean convertToDisplayUnit,
                                    final boolean filterMissingValues,
                                    final boolean addAnnotationLabels,
                                    final Map<AttributeDef, String> headerAttributes,
                                    final int precision,
                                    final Map<Parameter, Parameter> parameterAliases, final AnnotationMetadataSchema annotationMetadataSchema) {
        // Main constructor: maps each source header to its exported headers and fills containers.
        // It reads no data, so arrays and times stay empty until a public constructor calls
        // setTimeSeriesArrays or setTimeSeriesView.
        this.headers = timeSeriesHeaders;
        this.headerAttributes = headerAttributes;
        this.defaultTimeZone = defaultTimeZone;
        this.customFlagSources = customFlagSources;
        this.flagSourceColumns = flagSourceColumns;
        this.externalLocationNameAttributeFunction = externalLocationNameAttributeFunction;
        this.annotationMetadataSchema=annotationMetadataSchema;
        this.convertAnnotationEnumerationPropertyValuesToLabels = addAnnotationLabels;

        // Sized to the header count as a first guess. ensureCapacity grows it when a header maps
        // to several external ids, and resizeArray trims it at the end.
        this.containers = Container.clasz.newArray(timeSeriesHeaders.size());
        this.forecastTime = forecastTime;
        this.statementConversions = statementConversions;
        this.defaultMissingValue = defaultMissingValue;
        this.defaultMissingValueText = defaultMissingValueText;
        // The '.' test lets getDefaultMissingValue return the text unchanged when there is no
        // separator to localize.
        this.defaultMissingValueContainsDecimalSeparator = defaultMissingValueText.indexOf('.') != -1;
        this.missingValue = defaultMissingValue;
        this.missingValueText = defaultMissingValueText;
        this.missingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
        // Computed once because getFlag and getFlagName return it for every position without a
        // value.
        this.convertedMissingFlag = statementConversions == null ? Flag.Bytes.ORIGINAL_MISSING : statementConversions.convert(Flag.Bytes.ORIGINAL_MISSING);

        // Scratch id objects shared by all lookups in the loop. The helper lookups overwrite them,
        // so internalId is reset from the header before the final mapping.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();
        int containerCount = 0;
        for (int i = 0, end = timeSeriesHeaders.size(); i < end; i++) {
            FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);

            // Explicit unit conversions take priority. The parameter group's display-unit
            // conversion is used only when none are given and convertToDisplayUnit is set.
            UnitConversion unitConversion = null;
            if (unitConversions != null) {
                unitConversion = unitConversions.getUnitConverter(timeSeriesHeader.getUnit());
            } else if (convertToDisplayUnit) {
                unitConversion = timeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
            }
            processProducts(timeSeriesHeader);

            UnitConversions localUnitConversions = unitConversions;

            String ratingCurveStageUnit = timeSeriesHeader.getRatingCurveStageUnit();
            // Rating curve stage and discharge units are converted only with explicit unit
            // conversions, and only when the header declares such a unit.
            UnitConversion ratingCurveStageUnitConversion = localUnitConversions != null && ratingCurveStageUnit != null ? localUnitConversions.getUnitConverter(ratingCurveStageUnit) : null;

            String ratingCurveDischargeUnit = timeSeriesHeader.getRatingCurveDischargeUnit();
            UnitConversion ratingCurveDischargeUnitConversion = localUnitConversions != null && ratingCurveDischargeUnit != null ? localUnitConversions.getUnitConverter(ratingCurveDischargeUnit) : null;

            // An aliased parameter replaces the header's domain parameters for id mapping, domain
            // unit conversion and header metadata; Parameter.NONE means no alias.
            final Parameter alias = ObjectUtils.defaultIfNull(parameterAliases.get(timeSeriesHeader.getParameter()), Parameter.NONE);
            Parameters parametersToUse = alias.isNone() ? timeSeriesHeader.getDomainParameters() : alias;
            String[] externalDomainParameterIds = getExternalDomainParameterIds(idMap, internalId, externalIds, timeSeriesHeader, parametersToUse);
            // null means a domain parameter has no unique external id. The whole header is then
            // skipped rather than exported with partial domain ids.
            if (externalDomainParameterIds == null) {
                continue;
            }

            UnitConversion[] domainUnitConversions = getDomainUnitConversions(timeSeriesHeader, localUnitConversions, parametersToUse);

            String parentLocationId = getExternalParentLocationId(idMap, internalId, externalIds, timeSeriesHeader);

            // Redone after the helper lookups, which left internalId and externalIds describing a
            // domain parameter or the parent location.
            internalId.copyFrom(timeSeriesHeader);
            idMap.toExternal(internalId, externalIds);
            // Headers without a mapping are left out, so getTimeSeriesCount can be smaller than
            // the number of source headers.
            if (externalIds.isEmpty()) {
                log.warn("No Id mapping found for %s in %s", getParLocEnsIds(timeSeriesHeader), idMap.getConfigFile());
                continue;
            }

            // Resolution is scaled into output units before counting decimals. Example: if the
            // maximum comes out as 3 and precision is 2, both bounds become 2 and values print
            // with exactly two decimals. With precision 4 the warning is logged and the range
            // stays 0 to 3.
            float resolution = timeSeriesHeader.getParameter().getValueResolution();
            if (unitConversion != null) {
                resolution *= unitConversion.getMultiplier();
            }
            int maxDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(resolution);
            int minDecimals = 0;
            if (precision != Integer.MIN_VALUE) {
                if (maxDecimals >= precision) {
                    maxDecimals = precision;
                    minDecimals = precision;
                } else {
                    log.warn("Config.Warn: value resolution of parameter %s results in a maximum of %d decimals, but precision is set higher. Ignoring precision configuration.", timeSeriesHeader.getParameter(), maxDecimals);
                }
            }

            // One container per external id. Each has its own exported header but shares the
            // conversions, decimals and source header.
            for (int j = 0, m = externalIds.size(); j < m; j++) {
                ExternalId externalId = externalIds.get(j);
                TimeSeriesHeader header = createHeader(timeSeriesHeader, unitConversion, ratingCurveStageUnitConversion, ratingCurveDischargeUnitConversion,
                                                       domainUnitConversions, externalId, externalDomainParameterIds, parentLocationId, idMap, alias);
                if (header != null) {
                    Container container = new Container();
                    container.unitConversion = unitConversion;
                    container.ratingCurveStageUnitConversion = ratingCurveStageUnitConversion;
                    container.ratingCurveDischargeUnitConversion = ratingCurveDischargeUnitConversion;
                    container.domainAxisUnitConversions = domainUnitConversions;
                    container.fewsHeader = timeSeriesHeader;
                    container.header = header;
                    container.minNumberOfDecimals = minDecimals;
                    container.maxNumberOfDecimals = maxDecimals;
                    container.locationHeight = timeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                    // A datum shift applies only when requested, when the parameter group has a
                    // datum, and when the location height is a real, non-zero number.
                    container.convertDatum = convertDatum &&
                                             timeSeriesHeader.getParameter().getGroup().hasDatum() &&
                                             !Double.isNaN(container.locationHeight) &&
                                             //assume xy datum if z is equal to zero.
                                             container.locationHeight != 0.0;

                    // The rating curve stage datum only requires the stage parameter group to have
                    // a datum; the location height is not checked here.
                    container.convertRatingCurveStageDatum = convertDatum && timeSeriesHeader.getRatingCurveStageParameter().getGroup().hasDatum();
                    // For enumeration series, getValue returns the raw code and the string getters
                    // return labels; the filterMissingValues argument switches this on.
                    container.convertToEnumerationLabels = filterMissingValues && !timeSeriesHeader.getParameter().getGroup().getTimeSeriesValueEnumeration().isNone();
                    containers = Container.clasz.ensureCapacity(containers, containerCount + 1);
                    containers[containerCount++] = container;
                }
            }
        }
        // Trims to the containers actually filled, so containers.length equals the exported series
        // count.
        containers = Container.clasz.resizeArray(containers, containerCount);

        // Read by the time axis builders and by isTimeAvailable, which run only after this
        // constructor returns.
        this.exportFilter = timeSeriesExportContentFilter;
    }

    /**
     * When a products map has already been filled, records the first applicable product for the
     * header and any known product infos. With an empty map it does nothing.
     */
    private void processProducts(final FewsTimeSeriesHeader timeSeriesHeader) {
        if (products.isEmpty()) {
            return;
        }
        Product product = timeSeriesView.getRegionConfig().getProducts().getFirstApplicableProduct(timeSeriesHeader);
        if (product == null) {
            return;
        }
        products.putIfAbsent(timeSeriesHeader, product);
        ProductInfo[] productInfos = this.productInfos.get(timeSeriesHeader);
        this.productInfos.putIfAbsent(timeSeriesHeader, productInfos);
    }

    /**
     * Returns one conversion slot per domain parameter of the header, filled from
     * statementConversions by each parameter group's unit. With no conversions all slots stay
     * null, and applyConversions(int, float[]) then leaves domain values unchanged.
     */
    private static UnitConversion[] getDomainUnitConversions(final FewsTimeSeriesHeader timeSeriesHeader, final @Nullable UnitConversions statementConversions, final Parameters parameters) {
        UnitConversion[] unitConversions = new UnitConversion[timeSeriesHeader.getDomainParameterCount()];
        if (statementConversions == null) {
            return unitConversions;
        }
        for (int i = 0, end = unitConversions.length; i < end; i++) {
            unitConversions[i] = statementConversions.getUnitConverter(parameters.get(i).getGroup().getUnit());
        }
        return unitConversions;
    }

    /**
     * Maps the parent location through the id map, using a copy of the header with the location
     * replaced. Returns null when there is no parent, no mapping, or more than one mapping; the
     * exported header then has no parent id.
     */
    private static @Nullable String getExternalParentLocationId(final IdMap idMap, final InternalId internalId, final ExternalIds externalIds, final FewsTimeSeriesHeader timeSeriesHeader) {
        Location parentLocation = timeSeriesHeader.getLocation().getParentLocation();
        if (parentLocation.isNone()) {
            return null;
        }
        internalId.copyFrom(timeSeriesHeader);
        internalId.setLocation(parentLocation);
        idMap.toExternal(internalId, externalIds);
        if (externalIds.isEmpty()) {
            log.debug("Config.Debug: No Id mapping found for parent locations %s in %s in %s", parentLocation.getId(), getParLocEnsIds(timeSeriesHeader), idMap.getConfigFile());
            return null;
        }
        if (externalIds.size() > 1) {
            log.debug("Config.Debug: Parent location %s mapped to multiple external parameter ids %s in %s", parentLocation.getId(), getParLocEnsIds(timeSeriesHeader), idMap.getConfigFile());
            return null;
        }
        return externalIds.get(0).getLocationId();
    }

    /**
     * Short parameter, location and ensemble member text for log messages.
     */
    private static String getParLocEnsIds(FewsTimeSeriesHeader timeSeriesHeader) {
        return timeSeriesHeader.getParameterId() + " " + timeSeriesHeader.getLocationId() + " " + timeSeriesHeader.getEnsembleMember();
    }

    /**
     * Maps each domain parameter to exactly one external parameter id, keeping the order of
     * parameters. An empty list gives an empty array, so headers without domain parameters are
     * still exported; null tells the caller to skip the header.
     */
    private static @Nullable String[] getExternalDomainParameterIds(final IdMap idMap, final InternalId internalId, final ExternalIds externalIds, final FewsTimeSeriesHeader timeSeriesHeader, final Parameters parameters) {
        if (parameters.isEmpty()) {
            return Clasz.strings.emptyArray();
        }
        internalId.copyFrom(timeSeriesHeader);
        String[] externalDomainParameterIds = new String[parameters.size()];
        for (int i = 0, end = externalDomainParameterIds.length; i < end; i++) {
            Parameter domainParameter = parameters.get(i);
            internalId.setParameter(domainParameter);
            idMap.toExternal(internalId, externalIds);
            if (externalIds.isEmpty()) {
                // Do not export time series which domain parameter is not configured in idMap
                log.error("Config.Error: No Id mapping found for domain parameter %s in %s in %s", domainParameter, getParLocEnsIds(timeSeriesHeader), idMap.getConfigFile());
                return null;
            }
            if (externalIds.size() > 1) {
                // Do not export time series which domain parameter is mapped to multiple external ids
                log.error("Config.Error: Domain parameter %s mapped to multiple external parameter ids %s in %s", domainParameter, getParLocEnsIds(timeSeriesHeader), idMap.getConfigFile());
                return null;
            }
            externalDomainParameterIds[i] = externalIds.get(0).getParameterId();
        }
        return externalDomainParameterIds;
    }

    /**
     * Used when every array is in memory. Pairs the arrays with containers, then builds the time
     * axis with doReadData false, so the unfiltered shortcut in updateLoadedTimes does not apply.
     */
    private void setTimeSeriesArrays(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        putArrays(timeSeriesArrays);
        assert containers.length == 0 || containers[containers.length - 1].array != null;

        this.updateLoadedTimes(timeSeriesArrays, false);
        // An empty axis gives Period.NEVER; otherwise the period runs from the first to the last
        // content time.
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Sets times to the union of the loaded arrays' times. When the filter is active, it then
     * keeps only times at which at least one array has a value passing isTimeAvailable.
     */
    private void updateLoadedTimes(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, boolean doReadData) {
        // Get times
        long[] times = timeSeriesArrays.toAllTimesArray();
        this.times = times;
        TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        boolean timesEqualsForAll = timeSeriesArrays.timesEqualsForAll();
        // When all arrays share the same regular times and doReadData is set, filtering is
        // skipped, so every time is kept even if the filter would reject it.
        if (timesEqualsForAll && doReadData && commonTimeStep != null && commonTimeStep != IrregularTimeStep.INSTANCE) {
            return;
        }
        if (!exportFilter.isActive()) {
            return;
        }
        // Keep only times for which a value passes the export filter
        int timeIndex = 0;
        for (int i = 0; i < times.length; i++) {
            // When all arrays share the same times, index i is valid in every array and no search
            // is needed; otherwise each array looks the time up. Compaction is in place because
            // timeIndex never passes i. Example: times [t0, t1, t2] where only t1 passes gives
            // [t1].
            boolean filteredTime = timesEqualsForAll ? isAnyValueAvailableForIndex(timeSeriesArrays, i) : isAnyValueAvailableForTime(timeSeriesArrays, times[i]);
            if (filteredTime) {
                if (i != timeIndex) times[timeIndex] = times[i];
                timeIndex++;
            }
        }
        if (timeIndex != times.length) {
            this.times = LongArrayUtils.resize(times, timeIndex);
        }
    }

    /**
     * True when any array's value at index i passes the filter; valid only when all arrays share
     * one time axis.
     */
    private boolean isAnyValueAvailableForIndex(final TimeSeriesArrays<?> timeSeriesArrays, final int i) {
        for (int j = 0, end = timeSeriesArrays.size(); j < end; j++) {
            if (isTimeAvailable(timeSeriesArrays.get(j), i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Time-based version for arrays with differing times; an array without this time does not
     * count.
     */
    private boolean isAnyValueAvailableForTime(final TimeSeriesArrays<?> timeSeriesArrays, final long time) {
        for (int i = 0, end = timeSeriesArrays.size(); i < end; i++) {
            TimeSeriesArray<?> array = timeSeriesArrays.get(i);
            int indexOfTime = array.indexOfTime(time);
            if (indexOfTime != -1 && isTimeAvailable(array, indexOfTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches each read array to every container built from its header. Both sequences follow
     * header order, so the inner loop only moves forward, and consecutive containers of the same
     * header reuse the current array. If the arrays run out before a match, the remaining
     * containers keep a null array and are treated as not loaded.
     */
    private void putArrays(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (containers.length == 0) {
            return;
        }
        int arrayIndex = 0;
        TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(arrayIndex++);
        for (Container container : containers) {
            for (; array.getHeader() != container.fewsHeader; array = timeSeriesArrays.get(arrayIndex++)) {
                if (arrayIndex == timeSeriesArrays.size()) {
                    return;
                }
            }
            container.array = array;
            // Empty arrays get inverted bounds so that every content time tests as out of range.
            container.startTime = array.isEmpty() ? Long.MAX_VALUE : array.getStartTime();
            container.endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
        }
    }

    /**
     * Reads all headers at once within a limit of 10 * 1024 * 1024. If the data fits, the
     * in-memory path is used. Otherwise only the arrays that were returned are attached, and the
     * time axis is completed from the unloaded series, which loadArray reads later one at a time.
     */
    private void setTimeSeriesView(final TimeSeriesView timeSeriesView, boolean doReadData) throws DataStoreException {
        this.samples = timeSeriesView.getSamples();
        this.timeSeriesView = timeSeriesView;
        this.runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
        TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesArrays = timeSeriesView.read(headers, 10 * 1024 * 1024, true);
        if (!timeSeriesView.isMaxMemoryExceeded()) {
            setTimeSeriesArrays(fewsTimeSeriesArrays);
            return;
        }
        // Get times
        putArrays(fewsTimeSeriesArrays);
        updateLoadedTimes(fewsTimeSeriesArrays, doReadData);
        updateNonLoadedTimes(doReadData);
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Adds the times of unloaded series to times. Regular series with a bounded view period
     * contribute their step times over that period without being read; the rest are read one by
     * one. With an active filter, only times with a value passing isTimeAvailable are added.
     */
    private void updateNonLoadedTimes(boolean doReadData) throws DataStoreException {
        Set<CompoundKey<TimeStep, Period>> fixedTimes = getNonLoadedFixedTimes(doReadData);
        FewsTimeSeriesHeaders unknownTimesHeaders = getUnknownTimesHeaders(doReadData);

        if (unknownTimesHeaders.isEmpty() && fixedTimes.isEmpty()) {
            return;
        }

        // Starts from the times already known and merges each new set of times into them.
        TimeSeriesArray<FewsTimeSeriesHeader> unknownTimesArray = new TimeSeriesArray<>(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
        unknownTimesArray.ensureTimes(times);
        for (CompoundKey<TimeStep, Period> fixedTime : fixedTimes) {
            TimeStep timeStep = fixedTime.getKey0();
            Period period = fixedTime.getKey1();
            // An empty array with this step, extended over the period, supplies the regular times
            // without reading any data.
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = new TimeSeriesArray<>(TimeSeriesHeader.NONE, timeStep);
            timeSeriesArray.ensurePeriod(period);
            unknownTimesArray.putAll(timeSeriesArray);
        }
        if (!exportFilter.isActive()) {
            for (int i = 0, end = unknownTimesHeaders.size(); i < end; i++) {
                //this usecase is when the timeseries does not define a period.
                FewsTimeSeriesHeader header = unknownTimesHeaders.get(i);
                // Reads the whole series only to learn its times; null means nothing was stored.
                TimeSeriesArray array = timeSeriesView.read(header);
                if (array != null) {
                    unknownTimesArray.putAll(array);
                }
            }
            this.times = unknownTimesArray.toTimesArray();
            return;
        }
        // Keep only times for which a value passes the export filter
        final TimeSeriesArray<FewsTimeSeriesHeader> array = new TimeSeriesArray<>(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
        for (int i = 0, end = unknownTimesHeaders.size(); i < end; i++) {
            TimeSeriesArray source = timeSeriesView.read(unknownTimesHeaders.get(i));
            if (source != null) {
                // The array is reused for every header and cleared first. It holds one placeholder
                // value per time that passes the filter.
                array.clear();
                for (int j = 0, size = source.size(); j < size; j++) {
                    if (isTimeAvailable(source, j)) {
                        array.putValue(source.getTime(j), 1f);
                    }
                }
                unknownTimesArray.ensureTimes(array);
            }
        }
        this.times = unknownTimesArray.toTimesArray();
    }

    /**
     * Decides whether the value at valueIndex passes the export filter. Checks run in order and
     * the first failing one rejects the value; a filter whose isNone is true accepts everything.
     */
    private boolean isTimeAvailable(final TimeSeriesArray<?> timeSeriesArray, final int valueIndex) {
        assert valueIndex >= 0;
        if (exportFilter.isNone()) {
            return true;
        }
        if (exportFilter.isOmitAllButLast() && !isLastValue(timeSeriesArray, valueIndex)) {
            return false;
        }
        if (exportFilter.isOmitMissingValues() && isValueMissing(timeSeriesArray, valueIndex)) {
            return false;
        }
        // Each flag-based option rejects exactly one stored flag value, and several options can be
        // combined.
        byte flag = timeSeriesArray.getFlag(valueIndex);
        if (exportFilter.isOmitOriginalReliable() && flag == Flag.Bytes.ORIGINAL_RELIABLE) {
            return false;
        }
        if (exportFilter.isOmitOriginalDoubtful() && flag == Flag.Bytes.ORIGINAL_DOUBTFUL) {
            return false;
        }
        if (exportFilter.isOmitOriginalUnreliable() && flag == Flag.Bytes.ORIGINAL_UNRELIABLE) {
            return false;
        }
        if (exportFilter.isOmitCompletedReliable() && flag == Flag.Bytes.COMPLETED_RELIABLE) {
            return false;
        }
        if (exportFilter.isOmitCompletedDoubtful() && flag == Flag.Bytes.COMPLETED_DOUBTFUL) {
            return false;
        }
        if (exportFilter.isOmitCompletedUnreliable() && flag == Flag.Bytes.COMPLETED_UNRELIABLE) {
            return false;
        }
        if (exportFilter.isOmitCorrectedReliable() && flag == Flag.Bytes.CORRECTED_RELIABLE) {
            return false;
        }
        if (exportFilter.isOmitCorrectedDoubtful() && flag == Flag.Bytes.CORRECTED_DOUBTFUL) {
            return false;
        }
        if (exportFilter.isOmitCorrectedUnreliable() && flag == Flag.Bytes.CORRECTED_UNRELIABLE) {
            return false;
        }
        // With omitNonManualChanges, only values that isCorrectManualEdit recognises as manual
        // edits pass.
        if (exportFilter.isOmitNonManualChanges() && !isCorrectManualEdit(timeSeriesArray, valueIndex)) {
            return false;
        }
        FlagSourceColumn flagSourceColumn = exportFilter.getFlagSourceColumn();
        // With isExcludingFlagSourceColumn, values with no source in the configured column are
        // rejected; otherwise values that do have a source there are rejected. A NONE column
        // disables this check.
        if (exportFilter.isExcludingFlagSourceColumn()) {
            if (!flagSourceColumn.isNone() && timeSeriesArray.getColumnFlagSource(valueIndex, flagSourceColumn.getStorageKey()) == FlagSource.Bytes.NONE) {
                return false;
            }
        } else {
            if (!flagSourceColumn.isNone() && timeSeriesArray.getColumnFlagSource(valueIndex, flagSourceColumn.getStorageKey()) != FlagSource.Bytes.NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects (time step, view period) pairs for unloaded regular series with bounded view
     * periods. Pairs already covered by a loaded array are skipped, so each distinct pair is
     * expanded once. With an active filter and no doReadData it returns nothing, and
     * getUnknownTimesHeaders lists those series for reading instead.
     */
    private Set<CompoundKey<TimeStep, Period>> getNonLoadedFixedTimes(boolean doReadData) {
        if (exportFilter.isActive() && !doReadData) {
            return Collections.emptySet();
        }
        Set<CompoundKey<TimeStep, Period>> loadedTimes = getLoadedFixedTimes();
        Set<CompoundKey<TimeStep, Period>> fixedTimes = new HashSet<>();
        for (Container container : containers) {
            if (container.array == null) {
                FewsTimeSeriesHeader header = container.fewsHeader;
                TimeStep timeStep = header.getTimeStep();
                if (timeStep != IrregularTimeStep.INSTANCE) {
                    Period period = header.getViewPeriod();
                    if (period.hasStart() && period.hasEnd()) {
                        CompoundKey<TimeStep, Period> timePeriodKey = new CompoundKey<>(timeStep, period);
                        if (!loadedTimes.contains(timePeriodKey)) {
                            fixedTimes.add(timePeriodKey);
                        }
                    }
                }
            }
        }
        return fixedTimes;
    }

    /**
     * Pairs of regular time step and period, taken from the non-empty loaded arrays.
     */
    private Set<CompoundKey<TimeStep, Period>> getLoadedFixedTimes() {
        Set<CompoundKey<TimeStep, Period>> timeSteps = new HashSet<>();
        for (Container container : containers) {
            TimeSeriesArray array = container.array;
            if (array != null && !array.isEmpty()) {
                TimeStep timeStep = array.getTimeStep();
                if (timeStep != IrregularTimeStep.INSTANCE) {
                    timeSteps.add(new CompoundKey<>(timeStep, array.getPeriod()));
                }
            }
        }
        return timeSteps;
    }

    /**
     * Lists the unloaded series whose times must be read: irregular ones, ones with an open view
     * period and, with an active filter and no doReadData, all of them. Together with
     * getNonLoadedFixedTimes it covers every unloaded series.
     */
    private FewsTimeSeriesHeaders getUnknownTimesHeaders(boolean doReadData) {
        Container[] containers = this.containers;
        FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(containers.length);
        for (Container container : containers) {
            if (container.array == null) {
                FewsTimeSeriesHeader header = container.fewsHeader;
                TimeStep timeStep = header.getTimeStep();
                Period period = header.getViewPeriod();
                // && binds tighter than ||, so the filter-without-doReadData condition is a single
                // alternative.
                if (exportFilter.isActive() && !doReadData || timeStep == IrregularTimeStep.INSTANCE || !period.hasStart() || !period.hasEnd()) {
                    result.add(header);
                }
            }
        }
        return result;
    }

    public boolean isUnreliablesAsMissings() {
        return unreliablesAsMissings;
    }

    /**
     * Read by isValueMissing on every call, so a change takes effect at once, including inside the
     * export filter.
     */
    public void setUnreliablesAsMissings(final boolean unreliablesAsMissings) {
        this.unreliablesAsMissings = unreliablesAsMissings;
    }

    /**
     * Ensemble ids are normalised on the first setTimeSeriesIndex, so the setting is refused once
     * a series has been selected.
     */
    public void setRequireEnsembleMemberIndices(final boolean requireEnsembleMemberIndices) {
        ExceptionUtils.illegalStateWhen(current != null, "Call before setTimeSeriesIndex");
        this.requireEnsembleMemberIndices = requireEnsembleMemberIndices;
    }

    /**
     * Number of exported series, which sets the valid index range for setTimeSeriesIndex.
     */
    @Override
    public int getTimeSeriesCount() {
        return containers.length;
    }

    @Override
    public TimeSeriesHeader getTimeSeriesHeader() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        return container.header;
    }

    /**
     * Enables getStatistics; hasStatistics reports whether a non-null value was set here.
     */
    public void setTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos) {
        this.timeSeriesInfos = timeSeriesInfos;
    }

    public void setProductInfos(final Map<FewsTimeSeriesHeader, ProductInfo[]> productInfos) {
        this.productInfos = productInfos;
    }

    public void setProducts(final Map<FewsTimeSeriesHeader, Product> products) {
        this.products = products;
    }

    @Override
    public boolean hasStatistics() {
        return timeSeriesInfos != null;
    }

    /**
     * Returns NONE when no products are known or none is recorded for the current series.
     * Otherwise converts the configured product, its category and its infos into the export
     * library's types.
     */
    @Override
    public nl.ixvodex.util.timeseries.Product getProduct() {
        if (products.isEmpty()) {
            return nl.ixvodex.util.timeseries.Product.NONE;

        }
        FewsTimeSeriesHeader header = current.fewsHeader;
        Product product = products.get(header);
        if (product == null) {
            return nl.ixvodex.util.timeseries.Product.NONE;
        }
        ProductInfo[] productInfos = this.productInfos.get(header);
        long productTime = ProductUtils.getProductTime(header);
        ProductCategory category = product.getCategory();
        nl.ixvodex.util.timeseries.ProductCategory productCategory = category.isNone()
                                                             ? nl.ixvodex.util.timeseries.ProductCategory.NONE
                                                             : new nl.ixvodex.util.timeseries.ProductCategory(category.getId(), category.getName());

        nl.ixvodex.util.timeseries.ProductInfo[] infos = nl.ixvodex.util.timeseries.ProductInfo.clasz.emptyArray();
        if (productInfos != null) {
            infos = new nl.ixvodex.util.timeseries.ProductInfo[productInfos.length];
            for (int i = 0; i < productInfos.length; i++) {
                ProductInfo productInfo = productInfos[i];
                nl.ixvodex.util.timeseries.ProductInfo info = new nl.ixvodex.util.timeseries.ProductInfo(productInfo.getUser(),
                                                                                                        productInfo.getConfidence().name(),
                                                                                                        productInfo.getClassification().name(),
                                                                                                        productInfo.getCommentText());
                infos[i] = info;
            }
        }
        return new nl.ixvodex.util.timeseries.Product(product.getId(), product.getName(), productCategory, infos, productTime);
    }

    /**
     * Finds the statistics entry of the current series by comparing location, ensemble member,
     * last external forecast time and the set's location-independent form. It wraps that entry
     * with the series' decimals, missing value and unit conversion; returns null when no entry
     * matches.
     */
    @Override
    public @Nullable Statistics getStatistics() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(timeSeriesInfos == null, "First call setTimeSeriesInfos");
        for (int i = 0, s = timeSeriesInfos.size(); i < s; i++) {
            TimeSeriesInfo info = timeSeriesInfos.get(i);
            if (info.getLocation() == container.fewsHeader.getLocation()
                && info.getEnsembleMember() == container.fewsHeader.getEnsembleMember()
                && info.getLastExternalForecastTime() == container.fewsHeader.getExternalForecastTime()
                && info.getTimeSeriesSet() == container.fewsHeader.getTimeSeriesSet().forAnyLocation()) {
                return new TimeSeriesStatistic(info, container.minNumberOfDecimals, container.maxNumberOfDecimals, missingValueText, missingValue, container.unitConversion);
            }
        }
        return null;
    }

    /**
     * Stores the number and its text, formatted with '.' and up to
     * MathUtils.getMaxNumberOfDecimals(missingValue) decimals; the separator flag follows from the
     * text.
     */
    public void setMissingValue(final float missingValue) {
        this.missingValue = missingValue;
        this.missingValueText = TextUtils.format(missingValue, '.', 0, MathUtils.getMaxNumberOfDecimals(missingValue), new char[20]);
        this.missingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
    }

    /**
     * A text missing value sets the numeric missing value to NaN, and the text is written as given
     * for any decimal separator.
     */
    public void setMissingValue(final String missingValue) {
        Arguments.require.notNull(missingValue);
        this.missingValue = Float.NaN;
        this.missingValueText = missingValue;
        this.missingValueContainsDecimalSeparator = false;
    }

    /**
     * Loads the array if needed. Regular series report the array period; irregular ones join it
     * with the header's view period unless that is ANY_TIME.
     */
    @Override
    public Period getTimeSeriesPeriod() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
        if (array == null) {
            array = loadArray(container);
        }
        if (array.getTimeStep().isRegular()) {
            return array.getPeriod();
        } else {
            // The view period can extend beyond the stored values, and joining keeps both ranges.
            Period viewPeriod = ((FewsTimeSeriesHeader) array.getHeader()).getViewPeriod();
            Period period = array.getPeriod();
            return viewPeriod == Period.ANY_TIME ? period : viewPeriod.join(period);
        }
    }

    /**
     * Without a filter, regular series are answered from the view period without reading: NEVER
     * means empty, and any period other than ANY_TIME means non-empty. Otherwise the array is
     * loaded; with a filter the series counts as empty only when no value passes isTimeAvailable.
     */
    @Override
    public boolean isTimeSeriesEmpty() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        if (!exportFilter.isActive() //
            && container.fewsHeader.getTimeStep().isRegular() //
            && container.fewsHeader.getViewPeriod() == Period.NEVER) {
            return true;
        }
        if (!exportFilter.isActive() //
            && container.fewsHeader.getTimeStep().isRegular() //
            && container.fewsHeader.getViewPeriod() != Period.ANY_TIME) {
            return false;
        }
        TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
        if (array == null) {
            array = loadArray(container);
        }
        if (!exportFilter.isActive()) {
            return array.isEmpty();
        }
        for (int i = 0, c = array.size(); i < c; i++) {
            if (isTimeAvailable(array, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Number of content times left after filtering; valid indexes for setContentTimeIndex are 0 to
     * this count minus one.
     */
    @Override
    public int getContentTimeCount() {
        return times.length;
    }

    @Override
    public Period getContentPeriod() {
        return period;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Sample series report the matching sample's external time instead of the content time.
     */
    @Override
    public long getTime() {
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        Sample sample = getSample();
        return !sample.isNone() ? sample.getExternalTime() : currentTime;
    }

    @Override
    public String getTime(final TimeZone timeZone, final String format) {
        return formatTime(timeZone, format, getTime());
    }

    @Override
    public float getDefaultMissingValue() {
        return defaultMissingValue;
    }

    @Override
    public String getDefaultMissingValue(final char decimalSeparator) {
        // The default missing text is localized only when it contains '.' and another separator is
        // requested.
        if (!defaultMissingValueContainsDecimalSeparator || decimalSeparator == '.') {
            return defaultMissingValueText;
        }
        return defaultMissingValueText.replace('.', decimalSeparator);
    }

    @Override
    public void setTimeSeriesIndex(final int timeSeriesIndex) {
        // Only on the first call, while current is still null, the ensemble member ids of all
        // exported headers are made integer in one pass.
        if (current == null && requireEnsembleMemberIndices) {
            TimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[containers.length];
            for (int i = 0; i < containers.length; i++) {
                headers[i] = containers[i].header;
            }
            TimeSeriesHeaderUtils.ensureIntegerEnsembleMemberIds(headers, 0, headers.length);
        }

        Container timeSeriesContainer = containers[timeSeriesIndex];
        // Reselecting the current series keeps currentValueIndex and skips all work.
        if (current == timeSeriesContainer) {
            return;
        }
        // With the post-increment, the check runs on the 1st, 101st, 201st change and so on.
        if (seriesChangeCount++ % 100 == 0) {
            ThreadUtils.checkInterrupted();
        }
        current = timeSeriesContainer;
        long time = currentTime;
        // Without a content time, or with a time outside the new series' range, there is no value.
        // Otherwise the previous value index serves as a hint for calculateValueIndex, which falls
        // back to a search.
        if (time == Long.MIN_VALUE || time < current.startTime || time > current.endTime) {
            currentValueIndex = -1;
        } else {
            TimeSeriesArray array = timeSeriesContainer.array;
            if (array == null) {
                array = loadArray(timeSeriesContainer);
            }
            currentValueIndex = calculateValueIndex(array, currentValueIndex);
        }
    }

    /**
     * Reads a single series on demand through the view with a budget of Long.MAX_VALUE - 1,
     * records its time bounds and caches it in the container. Read failures are rethrown as
     * RuntimeException.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> loadArray(final Container timeSeriesContainer) {
        TimeSeriesArray array = timeSeriesContainer.array;
        if (array != null) {
            return array;
        }
        assert timeSeriesView != null;

        // When time has changed more often than series, every container's array is dropped before
        // the read, so few arrays stay in memory at once; startTime and endTime keep their last
        // values.
        if (timeChangeCount > seriesChangeCount) {
            Container[] allContainers = containers;
            for (int i = 0, length = allContainers.length; i < length; i++) {
                allContainers[i].array = null;
            }
        }

        try {
            array = timeSeriesView.read(new FewsTimeSeriesHeaders(timeSeriesContainer.fewsHeader), Long.MAX_VALUE - 1, false).get(0);
            timeSeriesContainer.array = array;
            timeSeriesContainer.startTime = array.isEmpty() ? Long.MAX_VALUE : array.getStartTime();
            timeSeriesContainer.endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
            return array;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Indexes at or past the end are rejected.
     */
    @Override
    public void setContentTimeIndex(final int contentTimeIndex) {
        Arguments.require.not(contentTimeIndex >= times.length);

        long time = times[contentTimeIndex];
        // A repeated time leaves the cursor as it is, whatever the index.
        if (currentTime == time) {
            return;
        }
        if (timeChangeCount++ % 100 == 0) {
            ThreadUtils.checkInterrupted();
        }
        currentTime = time;
        Container timeSeriesContainer = current;
        // With no series selected, only currentTime is stored; setTimeSeriesIndex computes the
        // value index later.
        if (timeSeriesContainer == null) {
            return;
        }
        if (time < timeSeriesContainer.startTime || time > timeSeriesContainer.endTime) {
            currentValueIndex = -1;
        } else {
            TimeSeriesArray array = timeSeriesContainer.array;
            if (array == null) {
                array = loadArray(timeSeriesContainer);
            }
            // contentTimeIndex is a hint: when the array holds exactly the content times, the same
            // index points at currentTime and no search is needed.
            currentValueIndex = calculateValueIndex(array, contentTimeIndex);
        }
    }

    /**
     * Uses the hint index when it is in range and its time equals currentTime; otherwise it
     * searches. Example: content times [t0, t1, t2], array times [t1, t2], content index 1. The
     * array time at 1 is t2, not t1, so indexOfTime finds 0. A value that fails the export filter
     * is reported as -1, i.e. unavailable.
     */
    private int calculateValueIndex(final TimeSeriesArray<?> timeSeriesArray, final int contentTimeIndex) {
        int valueIndex = 0 <= contentTimeIndex && contentTimeIndex < timeSeriesArray.size() && timeSeriesArray.getTime(contentTimeIndex) == currentTime
                         ? contentTimeIndex : timeSeriesArray.indexOfTime(currentTime);
        if (valueIndex == -1) {
            return -1;
        }
        if (!isTimeAvailable(timeSeriesArray, valueIndex)) {
            return -1;
        }
        return valueIndex;
    }

    /**
     * True when the cursor points at a value that exists and passes the export filter.
     */
    @Override
    public boolean isTimeAvailable() {
        return currentValueIndex != -1;
    }

    /**
     * Recognises manual edits: a manual flag change when manual flag changes are included, or a
     * manually sourced value whose flag is corrected (manual value changes) or completed (new
     * manual entries).
     */
    private boolean isCorrectManualEdit(final TimeSeriesArray<?> timeSeriesArray, final int valueIndex) {
        if (valueIndex == -1) {
            return false;
        }
        if (exportFilter.isIncludeManualFlagChanges()
            && timeSeriesArray.getFlagSource(valueIndex) == FlagSource.Bytes.MANUAL) {
            return true;
        }
        if ((exportFilter.includeManualValueChanges() || exportFilter.isIncludeNewManualEntries())
            && timeSeriesArray.getValueSource(valueIndex) == ValueSource.Bytes.MANUAL) {
            Flag flag = Flag.get(timeSeriesArray.getFlag(valueIndex));
            if (exportFilter.includeManualValueChanges() && flag.isCorrected()) {
                return true;
            }
            if (exportFilter.isIncludeNewManualEntries() && flag.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the attached array directly; a position without a value counts as missing.
     */
    @Override
    public boolean isValueMissing() {
        return isValueMissing(current.array, currentValueIndex);
    }

    private boolean isValueMissing(final TimeSeriesArray<?> timeSeriesArray, final int valueIndex) {
        if (valueIndex == -1) {
            return true;
        }
        // && binds tighter than ||: unreliable values count as missing only when
        // unreliablesAsMissings is set, while missing values always count.
        return unreliablesAsMissings && timeSeriesArray.isValueUnreliable(valueIndex) || timeSeriesArray.isMissingValue(valueIndex);
    }

    @Override
    public boolean isLastValue() {
        return isLastValue(current.array, currentValueIndex);
    }

    /**
     * True only for the array's final value; used by the omit-all-but-last filter option.
     */
    private boolean isLastValue(final TimeSeriesArray<?> timeSeriesArray, final int valueIndex) {
        if (valueIndex == -1) {
            return false;
        }
        return valueIndex == timeSeriesArray.size() - 1;
    }

    /**
     * Scalar and sample series use the parameter's configured resolution. A position without a
     * value gives 1, coverage and scalar-map values use their own resolution, and other arrays use
     * their default.
     */
    @Override
    public float getValueResolution() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");

        if (timeSeriesContainer.fewsHeader.getTimeSeriesSet().isScalarOrSample()) {
            return timeSeriesContainer.fewsHeader.getParameter().getValueResolution();
        }

        if (currentValueIndex == -1) {
            return 1f;
        }
        TimeSeriesArray array = timeSeriesContainer.array;
        if (array == null) {
            array = loadArray(timeSeriesContainer);
        }

        if (array.isCoverage()) {
            Coverage coverage = array.getCoverage(currentValueIndex);
            if (coverage == null) {
                return 1f;
            }
            return coverage.getValueResolution() ;
        }

        if (array.isScalarMap()) {
            ScalarMap scalarMap = array.getScalarMap(currentValueIndex);
            if (scalarMap == null) {
                return 1f;
            }
            return scalarMap.getValues().getValueResolution();
        }

        return array.getDefaultValueResolution();

    }

    /**
     * Missing positions return missingValue unconverted. Enumeration series return the raw stored
     * code, so it is never shifted by unit or datum conversion; all other values pass through
     * applyConversions.
     */
    @Override
    public float getValue() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (isValueMissing()) {
            return missingValue;
        }
        if (timeSeriesContainer.convertToEnumerationLabels) {
            return timeSeriesContainer.array.getValue(currentValueIndex);
        }
        return applyConversions(timeSeriesContainer.array.getValue(currentValueIndex));
    }

    /**
     * Empty for missing values; otherwise the symbol of the stored out-of-detection-range flag.
     */
    @Override
    public String getDetectionSymbol() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        return isValueMissing() ? "" :
               OutOfDetectionRangeFlag.get(timeSeriesContainer.array.getOutOfDetectionRangeFlag(currentValueIndex)).getDetectionSymbol();
    }

    /**
     * Same rules as getValue, applied to the stored minimum of the current value.
     */
    @Override
    public float getMinValue() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (isValueMissing()) {
            return missingValue;
        }
        if (timeSeriesContainer.convertToEnumerationLabels) {
            return timeSeriesContainer.array. getMinFloatValue(currentValueIndex);
        }
        return applyConversions(timeSeriesContainer.array.getMinFloatValue(currentValueIndex));
    }

    /**
     * Same rules as getValue, applied to the stored maximum of the current value.
     */
    @Override
    public float getMaxValue() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (isValueMissing()) {
            return missingValue;
        }
        if (timeSeriesContainer.convertToEnumerationLabels) {
            return timeSeriesContainer.array. getMaxFloatValue(currentValueIndex);
        }
        return applyConversions(timeSeriesContainer.array.getMaxFloatValue(currentValueIndex));
    }

    /**
     * Text series return the stored text or missingValueText. Other series pass NaN for missing
     * positions so formatValue writes the missing text; a stored NaN is written the same way.
     */
    @Override
    public String getValue(final char decimalSeparator) {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        TimeSeriesArray array = timeSeriesContainer.array;
        if (array == null) {
            array = loadArray(timeSeriesContainer);
        }
        if (array.getType() == TimeSeriesArray.Type.TEXT) {
            return isValueMissing() ? missingValueText : timeSeriesContainer.array.getText(currentValueIndex);
        }
        return formatValue(decimalSeparator, isValueMissing() ? Float.NaN : timeSeriesContainer.array.getValue(currentValueIndex));
    }

    /**
     * String form of the stored minimum, using the same missing and label rules as getValue(char)
     * but without a text branch.
     */
    @Override
    public String getMinValue(final char decimalSeparator) {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        return formatValue(decimalSeparator, isValueMissing() ?
                                             Float.NaN :
                                             timeSeriesContainer.array.getMinFloatValue(currentValueIndex));
    }

    /**
     * String form of the stored maximum, using the same missing and label rules as getValue(char)
     * but without a text branch.
     */
    @Override
    public String getMaxValue(final char decimalSeparator) {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        return formatValue(decimalSeparator, isValueMissing() ?
                                             Float.NaN :
                                             timeSeriesContainer.array.getMaxFloatValue(currentValueIndex));
    }

    /**
     * NaN means missing and gives missingValueText, with '.' replaced only when needed.
     * Enumeration series give the label of the raw code; other values are converted and printed
     * with the series' decimal bounds.
     */
    private String formatValue(final char decimalSeparator, final float value) {
        if (Float.isNaN(value)) {
            if (!missingValueContainsDecimalSeparator || decimalSeparator == '.') {
                return missingValueText;
            }
            return missingValueText.replace('.', decimalSeparator);
        }
        if (current.convertToEnumerationLabels) {
            return convertToEnumerationLabel(value);
        } else {
            return TextUtils.format(applyConversions(value), decimalSeparator, current.minNumberOfDecimals, current.maxNumberOfDecimals, charBuffer);
        }
    }

    /**
     * Fills coverageValues with the grid of the current value, converted, with NaN cells replaced
     * by missingValue. The whole buffer becomes missingValue when there is no value or no
     * coverage.
     */
    @Override
    public void readCoverageValues(final float[] coverageValues) {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            Arrays.fill(coverageValues, missingValue);
            return;
        }
        Coverage coverage = timeSeriesContainer.array.getCoverage(currentValueIndex);
        if (coverage == null) {
            Arrays.fill(coverageValues, missingValue);
            return;
        }
        try {
            coverage.read(coverageValues);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // Conversion comes before the NaN replacement, so missingValue itself is never converted.
        convert(coverageValues, timeSeriesContainer.unitConversion, timeSeriesContainer.convertDatum);
        FloatArrayUtils.replaceNaN(coverageValues, missingValue);
    }

    /**
     * All rating curve accessors go through getRatingCurve, so each needs a selected series, a
     * content time and a non-missing value.
     */
    @Override
    public RatingCurveType getRatingCurveType() {
        return getRatingCurve().getType();
    }

    @Override
    public int getRatingCurveTableRowCount() {
        return getRatingCurve().size();
    }

    /**
     * Stages use the stage unit conversion and the stage datum flag, so stages and the stage
     * bounds get the same shift.
     */
    @Override
    public void readRatingCurveTableStageValues(final float[] stages) {
        getRatingCurve().readStages(stages);
        convert(stages, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
    }

    /**
     * Discharges get their own unit conversion and never a datum shift.
     */
    @Override
    public void readRatingCurveTableDischargeValues(final float[] discharges) {
        getRatingCurve().readDischarges(discharges);
        convert(discharges, current.ratingCurveDischargeUnitConversion, false);
    }

    @Override
    public void readRatingCurveTableLogScaleStageOffsetValues(final float[] stageOffsets) {
        getRatingCurve().readLogScaleStageOffsets(stageOffsets);
        convert(stageOffsets, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
    }

    /**
     * Flags are read as bytes and widened to int, which keeps their sign.
     */
    @Override
    public void readRatingCurveTableFlags(final int[] flags) {
        byte[] temp = new byte[flags.length];
        getRatingCurve().readFlags(temp);
        for (int i = 0; i < temp.length; i++) {
            flags[i] = temp[i];
        }
    }

    /**
     * A one-element array lets the scalar minimum stage reuse the array-based convert.
     */
    @Override
    public float getRatingCurveTableMinStage() {
        float[] temp = { getRatingCurve().getMinStage() };
        convert(temp, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
        return temp[0];
    }

    @Override
    public float getRatingCurveTableMaxStage() {
        float[] temp = { getRatingCurve().getMaxStage() };
        convert(temp, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
        return temp[0];
    }

    @Override
    public RatingCurveInterpolationMethod getRatingCurveTableInterpolationMethod() {
        return getRatingCurve().getInterpolationMethod();
    }

    /**
     * Equations exist only for power-equation curves; any other type is refused.
     */
    @Override
    public RatingCurveEquations getRatingCurveEquations() {
        RatingCurve ratingCurve = getRatingCurve();
        if (ratingCurve.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION) {
            return ((PowerEquationRatingCurve) ratingCurve).getRatingCurveEquations();
        }
        throw new IllegalStateException("ratingCurve.getType() != RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION");
    }

    /**
     * Shared guard for every rating curve accessor: a series and a time must be selected and the
     * value must not be missing.
     */
    private RatingCurve getRatingCurve() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex, first call isValueMissing");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex, first call isValueMissing");
        ExceptionUtils.illegalStateWhen(isValueMissing(), "Rating curve is missing");
        return container.array.getRatingCurve(currentValueIndex);
    }

    /**
     * Non-coverage or unloaded series give the exported header's geometry. A coverage value gives
     * its own geometry, falling back to the array's first geometry definition.
     */
    @Override
    public Geometry getGeometry() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex, first call isValueMissing");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex, first call isValueMissing");
        TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
        if (array == null || array.getType() != TimeSeriesArray.Type.COVERAGE) {
            return container.header.getGeometry();
        }
        Coverage coverage = array.getCoverage(currentValueIndex);
        return coverage != null ? coverage.getGeometry() : array.getFirstGeometryDefinition();
    }

    /**
     * Positions without a value and missing values both report AUTOMATIC, whatever source is
     * stored.
     */
    @Override
    public ValueSource getValueSource() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return ValueSource.AUTOMATIC;
        }
        TimeSeriesArray array = timeSeriesContainer.array;
        return array.isMissingValue(currentValueIndex) ? ValueSource.AUTOMATIC : ValueSource.get(array.getValueSource(currentValueIndex));
    }

    /**
     * Returns the stored flag, mapped through statementConversions when present; positions without
     * a value return convertedMissingFlag.
     */
    @Override
    public int getFlag() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return convertedMissingFlag;
        }
        byte flagNum = timeSeriesContainer.array.getFlag(currentValueIndex);
        if (statementConversions == null) {
            return flagNum;
        }
        return statementConversions.convert(flagNum);
    }

    /**
     * Name of the converted flag when a mapping exists; otherwise the number as text.
     */
    @Override
    public String getFlagName() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return String.valueOf(convertedMissingFlag);
        }
        byte flagNum = timeSeriesContainer.array.getFlag(currentValueIndex);
        if (statementConversions == null) {
            return String.valueOf(flagNum);
        }
        return statementConversions.convertToName(flagNum);
    }

    /**
     * null when there is no value or no source at this position.
     */
    @Override
    public @Nullable String getFlagSource() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return null;
        }

        return toFlagSourceString(timeSeriesContainer.array.getFlagSource(currentValueIndex));
    }

    /**
     * Validates the column index against the configured columns before checking the cursor; the
     * column's storage key selects the per-column source stored in the array.
     */
    @Override
    public @Nullable String getColumnFlagSource(final int columnIndex) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("columnIndex < 0");
        }
        if (columnIndex >= flagSourceColumns.size()) {
            throw new IllegalArgumentException("columnIndex >= getFlagSourceColumnsCount()");
        }

        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return null;
        }

        return toFlagSourceString(timeSeriesContainer.array.getColumnFlagSource(currentValueIndex, flagSourceColumns.get(columnIndex).getStorageKey()));

    }

    /**
     * Byte NONE and FlagSource.NONE give null, and a known built-in source gives its id. Any other
     * byte is looked up among the region's custom flag sources, and is null if unknown there too.
     */
    private @Nullable String toFlagSourceString(byte flagSourceNum) {
        if (flagSourceNum == FlagSource.Bytes.NONE) {
            return null;
        }

        FlagSource flagSource = FlagSource.get(flagSourceNum);
        if (flagSource == FlagSource.NONE) {
            return null;
        } else if (flagSource != null) {
            return flagSource.getId();
        }

        // custom
        CustomFlagSource customFlagSource = customFlagSources.get(flagSourceNum);
        return customFlagSource != null ? customFlagSource.getId() : null;
    }

    /**
     * Caches the text of the last flag, so consecutive equal flags reuse one String. The null
     * check covers the first call, when lastIntFails still holds Integer.MIN_VALUE.
     */
    @Override
    public String getStringFlag() {
        ExceptionUtils.illegalStateWhen(current == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        int intStatement = getFlag();
        String last = lastStringStatement;
        if (intStatement == lastIntFails && last != null) {
            return last;
        }
        String statement = String.valueOf(intStatement);
        lastIntFails = intStatement;
        lastStringStatement = statement;
        return statement;
    }

    /**
     * Returns the stored flag without statementConversions; positions without a value report
     * COMPLETED_UNRELIABLE.
     */
    @Override
    public Flag getEnumFlag() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return Flag.COMPLETED_UNRELIABLE;
        }
        byte flagNum = timeSeriesContainer.array.getFlag(currentValueIndex);
        return Flag.get(flagNum);
    }

    /**
     * Positions without a value report INSIDE_DETECTION_RANGE.
     */
    @Override
    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        }
        byte out = timeSeriesContainer.array.getOutOfDetectionRangeFlag(currentValueIndex);
        return OutOfDetectionRangeFlag.get(out);
    }

    /**
     * Positions without a value report State.NORMAL.
     */
    @Override
    public State getState() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return State.NORMAL;
        }
        byte out = timeSeriesContainer.array.getState(currentValueIndex);
        return State.get(out);
    }

    /**
     * null when there is no value; otherwise the comment stored with it.
     */
    @Override
    public @Nullable String getComment() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return null;
        }
        return timeSeriesContainer.array.getComment(currentValueIndex);
    }

    /**
     * null when there is no value; otherwise the user stored with it.
     */
    @Override
    public @Nullable String getUser() {
        Container timeSeriesContainer = current;
        ExceptionUtils.illegalStateWhen(timeSeriesContainer == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return null;
        }
        return timeSeriesContainer.array.getUser(currentValueIndex);
    }

    /**
     * Sample series merge the properties of the sample found for the location and current time
     * with those of the value. For text series, enumeration-typed annotation properties can be
     * rewritten to labels, which needs a schema and the label option. All other series return the
     * stored properties unchanged.
     */
    @Override
    public Properties getProperties() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            return Properties.NONE;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) container.array.getHeader();
        if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE) {
            ExceptionUtils.illegalStateWhen(samples == null);
            samplesQuery.setLocation(header.getLocation());
            samplesQuery.setTime(currentTime);
            return getProperties(container, ObjectUtils.defaultIfNull(samples.get(samplesQuery), Sample.NONE));
        } else {
            Properties properties = container.array.getProperties(currentValueIndex);
            if (container.array.getType() != TimeSeriesArray.Type.TEXT) {
                return properties;
            }
            if(annotationMetadataSchema.isNone()) {
                return properties;
            }
            if(!convertAnnotationEnumerationPropertyValuesToLabels) {
                return properties;
            }
            // Copies the properties and overwrites only keys whose schema definition has
            // enumeration values; keys not in the schema keep their stored value.
            final Properties.Builder currentBuilder = properties.toBuilder();
            for (int i = 0; i < properties.size(); i++) {
                final String key = properties.getKey(i);
                final AnnotationMetadataPropertyDef annotationMetadataPropertyDef = annotationMetadataSchema.getPropertyDef(key);
                if( null==annotationMetadataPropertyDef){
                    continue;
                }
                final AnnotationMetadataValueType annotationMetadataValueType = annotationMetadataPropertyDef.getValueType();
                if (annotationMetadataValueType.getEnumerationValueCount() != 0) {
                    final EnumerationValue enumerationValue = annotationMetadataValueType.getEnumerationValue(properties.getString(key));
                    String label = enumerationValue.getLabel();
                    currentBuilder.putString(key, label);
                }
            }
            return currentBuilder.build();
        }
    }

    /**
     * Without a sample only value properties exist; with a sample but no value, only the sample's
     * properties are returned.
     */
    private Properties getProperties(final Container timeSeriesContainer, final Sample sample) {
        if (sample.isNone()) {
            return currentValueIndex == -1 ?
                   Properties.NONE :
                   timeSeriesContainer.array.getProperties(currentValueIndex);
        }
        Properties sampleProperties = sample.getProperties();
        return currentValueIndex == -1 ?
               sampleProperties :
               getSampleAndValueProperties(timeSeriesContainer, sampleProperties);
    }

    /**
     * Returns one side unchanged when the other is empty; otherwise adds the sample properties to
     * a copy of the value properties.
     */
    private Properties getSampleAndValueProperties(final Container container, final Properties sampleProperties) {
        Properties valueProperties = container.array.getProperties(currentValueIndex);
        if (sampleProperties.isEmpty()) {
            return valueProperties;
        }
        if (valueProperties.isEmpty()) {
            return sampleProperties;
        }
        return valueProperties.toBuilder().addAll(sampleProperties).build();
    }

    /**
     * Builds the exported header from a copy of the source header, replacing ids with the external
     * ones and units with the conversions' output units. Rating curve and text series may lack an
     * external parameter id, but every series needs an external location id, or
     * IllegalArgumentException is thrown.
     */
    private TimeSeriesHeader createHeader(final FewsTimeSeriesHeader fewsHeader,
                                          final @Nullable UnitConversion unitConversion,
                                          final @Nullable UnitConversion ratingCurveStageUnitConversion,
                                          final @Nullable UnitConversion ratingCurveDischargeUnitConversion,
                                          final UnitConversion[] domainUnitConversions,
                                          final ExternalId externalId,
                                          final @Nullable String[] externalDomainParameterIds,
                                          final @Nullable String parentLocationId,
                                          final IdMap idMap,
                                          final Parameter parameterAlias) {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader(fewsHeader);
        if (fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.RATING_CURVE &&
            fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.TEXT &&
            externalId.getParameterId() == null) {
            throw new IllegalArgumentException("externalId.getParameterId() == null");
        }
        if (externalId.getLocationId() == null) {
            throw new IllegalArgumentException("externalId.getLocationId() == null");
        }
        // Overrides the copied forecast time only when one was passed to the constructor.
        if (forecastTime != Long.MIN_VALUE) {
            timeSeriesHeader.setForecastTime(forecastTime);
        }
        timeSeriesHeader.setParameterId(externalId.getParameterId());
        timeSeriesHeader.setDomainParameterIds(externalDomainParameterIds);
        timeSeriesHeader.setQualifierIds(externalId.getQualifierIds());
        timeSeriesHeader.setLocationId(externalId.getLocationId());
        timeSeriesHeader.setAttributes(createAttributes(fewsHeader));
        timeSeriesHeader.setParentLocationId(parentLocationId);
        // A configured location-name function takes precedence, and a null or empty result falls
        // back to the location's own name. Without a function, the name from the copied header is
        // kept.
        if (!externalLocationNameAttributeFunction.isNone()) {
            String externalLocationName = externalLocationNameAttributeFunction.getText(fewsHeader.getLocation(), runningTaskRunDescriptor.getTime0());
            if (externalLocationName == null || externalLocationName.isEmpty()) {
                externalLocationName = fewsHeader.getLocation().getName();
            }
            timeSeriesHeader.setLocationName(externalLocationName);
        }
        Location location = fewsHeader.getLocation();
        // Scalar and sample series carry the location's polygon or line geometry; when both exist
        // the line is set last and is the one kept.
        if (fewsHeader.getTimeSeriesSet().getValueType().isScalarOrSample()) {
            PolygonGeometry polygonGeometry = location.getPolygonGeometry(runningTaskRunDescriptor.getTime0());
            if (polygonGeometry != null) {
                timeSeriesHeader.setGeometry(polygonGeometry);
            }
            LineGeometry lineGeometry = location.getLineGeometry(runningTaskRunDescriptor.getTime0());
            if (lineGeometry != null) {
                timeSeriesHeader.setGeometry(lineGeometry);
            }
        }
        if (externalId.getEnsembleId() != null) {
            timeSeriesHeader.setEnsembleId(externalId.getEnsembleId());
        }
        if (externalId.getEnsembleMemberId() != null) {
            timeSeriesHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());
        }
        if (unitConversion != null) {
            timeSeriesHeader.setUnit(unitConversion.getOutputUnitType());
        }
        if (ratingCurveStageUnitConversion != null) {
            timeSeriesHeader.setRatingCurveStageUnit(ratingCurveStageUnitConversion.getOutputUnitType());
        }
        if (ratingCurveDischargeUnitConversion != null) {
            timeSeriesHeader.setRatingCurveDischargeUnit(ratingCurveDischargeUnitConversion.getOutputUnitType());
        }
        // Thresholds are converted into the output unit and renamed to their external ids.
        if (fewsHeader.getHighLevelThresholdCount() > 0) {
            DefaultTimeSeriesHeader.DefaultThreshold[] thresholds = new DefaultTimeSeriesHeader.DefaultThreshold[fewsHeader.getHighLevelThresholdCount()];
            for (int i = 0; i < thresholds.length; i = i + 1) {
                DefaultTimeSeriesHeader.DefaultThreshold threshold = new DefaultTimeSeriesHeader.DefaultThreshold(fewsHeader.getHighLevelThreshold(i));
                if (unitConversion != null) {
                    threshold = threshold.newValue(unitConversion.convert(threshold.getValue()));
                }
                String externalThresholdId = idMap.toExternalThresholdId(threshold.getId());
                if (externalThresholdId != null) {
                    threshold = threshold.newId(externalThresholdId);
                } else {
                    // do not include mappingless threshold, print logging
                    log.warn("Config.Warn: Threshold %s will not be exported because not defined in idMap %s", threshold.getId(), idMap.getConfigFile());
                    continue;
                }
                thresholds[i] = threshold;
            }
            timeSeriesHeader.setHighLevelThresholds(thresholds);
        }
        // Set the original forecast creation time if available
        if (fewsHeader.getForecastTime() != Long.MIN_VALUE) {
            timeSeriesHeader.setCreationTime(fewsHeader.getForecastCreationTime());
        }
        // Each domain unit is the conversion's output unit where a conversion exists and the
        // source unit otherwise. An alias then replaces the whole domain description with its
        // single parameter.
        String[] domainUnits = new String[domainUnitConversions.length];
        for (int i = 0; i < domainUnitConversions.length; i++) {
            if (domainUnitConversions[i] != null) {
                domainUnits[i] = domainUnitConversions[i].getOutputUnitType();
            } else {
                domainUnits[i] = fewsHeader.getDomainUnit(i);
            }
        }
        timeSeriesHeader.setDomainUnits(domainUnits);
        if (!parameterAlias.isNone()) {
            timeSeriesHeader.setDomainUnits(new String[]{parameterAlias.getGroup().getUnit()});
            timeSeriesHeader.setDomainStandardNames(new StandardName[]{parameterAlias.getStandardName()});
            timeSeriesHeader.setDomainsVerticalPositiveDirections(new VerticalPositiveDirection[]{parameterAlias.getVerticalPositiveDirection()});
            timeSeriesHeader.setDomainParameterNames(new String[]{parameterAlias.getName()});
            timeSeriesHeader.setDomainsStandardNameModifier(new StandardNameModifier[]{parameterAlias.getStandardNameModifier()});
        }
        return timeSeriesHeader;
    }

    /**
     * For each requested attribute, the first owner that yields a value supplies it: the location,
     * then the parameter, then each qualifier in order. The shared builder is cleared first, so
     * each header gets only its own attributes. During header building runningTaskRunDescriptor is
     * still NONE, so location attributes are taken at Long.MAX_VALUE.
     */
    private Properties createAttributes(final FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        if (headerAttributes.isEmpty()) {
            return Properties.NONE;
        }
        builder.clear();
        duplicateAttributeDetector.clear();
        long time = runningTaskRunDescriptor.isNone() ? Long.MAX_VALUE : runningTaskRunDescriptor.getTime0();
        for (Map.Entry<AttributeDef, String> attributeDefRowIdEntry : headerAttributes.entrySet()) {
            AttributeDef attributeDef = attributeDefRowIdEntry.getKey();
            String rowId = attributeDefRowIdEntry.getValue();
            assert rowId != null;
            boolean done = addAttribute(fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getLocation().getAttributes(time), attributeDef, rowId);

            if (!done) {
                done = addAttribute(fewsTimeSeriesHeader.getParameter(), fewsTimeSeriesHeader.getParameter().getAttributes(), attributeDef, rowId);
            }
            
            QualifierSet qualifierSet = fewsTimeSeriesHeader.getQualifierSet();
            for (int i = 0, size = qualifierSet.size(); i < size && !done; i++) {
                final Qualifier qualifier = qualifierSet.get(i);
                done = addAttribute(qualifier, qualifier.getAttributes(), attributeDef, rowId);
            }
        }
        return builder.build();
    }

    /**
     * Adds one attribute under rowId and reports whether it did. Array-valued attributes are
     * logged and give false, as do a null text, a null boolean and a Long.MIN_VALUE date-time,
     * which lets the caller try the next owner. A number is always added.
     */
    private boolean addAttribute(final Object owner,
                                 final Attributes attributes,
                                 final AttributeDef attributeDef,
                                 final String rowId) {
        if (attributes.isArray(attributeDef)) {
            log.error("Config.Error: Multiple value attribute %s for %s can not be exported", attributeDef, owner);
            return false;
        }
        switch (attributeDef.getType()) {
            case TEXT: {
                String value = attributes.getText(runningTaskRunDescriptor, attributeDef);
                if (value == null) {
                    return false;
                }
                builder.addString(rowId, value);
                break;
            }
            case NUMBER: {
                double value = attributes.getNumber(runningTaskRunDescriptor, attributeDef);
                builder.addDouble(rowId, value);
                break;
            }
            case BOOLEAN: {
                Boolean value = attributes.getBoolean(runningTaskRunDescriptor, attributeDef);
                if (value == null) {
                    return false;
                }
                builder.addBoolean(rowId, value);
                break;
            }
            case DATETIME: {
                long value = attributes.getDateTime(runningTaskRunDescriptor, attributeDef);
                if (value == Long.MIN_VALUE) {
                    return false;
                }
                builder.addDateTime(rowId, value);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown type " + attributeDef.getType());
        }
        return true;
    }

    /**
     * Array conversion for coverages and rating curves: multiply first, then add the increment
     * plus, when a datum applies, the location height. Example: 1.5 with multiplier 100, increment
     * 0, height 10 and datum on gives 1.5 * 100 + 0 + 10 = 160. Without a unit conversion only the
     * height is added.
     */
    private void convert(final float[] values, final @Nullable UnitConversion unitConversion, final boolean convertDatum) {
        Container container = current;
        if (unitConversion != null) {
            TwoArgFloatMathFunctions.MULTIPLY.run(values, 0, values.length, values, 0, values.length, unitConversion.getMultiplier());
            float increment = unitConversion.getIncrement();
            if (unitConversion.convertDatum() || convertDatum) {
                increment += (float) container.locationHeight;
            }
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, increment);
        } else if (convertDatum) {
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, (float) container.locationHeight);
        }
    }

    /**
     * Axes beyond the scalar map's axis count report zero values instead of failing.
     */
    @Override
    public int getDomainAxisValueCount(final int domainAxis) {
        ScalarMap scalars = getScalars();
        if (domainAxis >= scalars.getDomainAxisCount()) {
            return 0;
        } else {
            return scalars.getDomainAxis(domainAxis).size();
        }
    }

    /**
     * Domain values get only their axis' unit conversion, never a datum shift.
     */
    @Override
    public void readDomainAxisValues(final int domainAxis, final float[] domainAxisValues) {
        try {
            getScalars().getDomainAxis(domainAxis).read(domainAxisValues);
            applyConversions(domainAxis, domainAxisValues);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Fills the buffer with missingValue when the position is missing. Otherwise it reads the map
     * values, applies the series conversions per element and replaces NaN with missingValue.
     */
    @Override
    public void readValues(final float[] values) {
        if (isValueMissing()) {
            Arrays.fill(values, missingValue);
            return;
        }
        try {
            getScalars().getValues().read(values);
            applyConversions(values);
            FloatArrayUtils.replaceNaN(values, missingValue);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Shared guard for scalar-map access: a series, a time and a stored, non-null scalar map at
     * the cursor are all required.
     */
    private ScalarMap getScalars() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");

        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        ExceptionUtils.illegalStateWhen(currentValueIndex == -1, "ScalarMap is missing");

        ScalarMap scalarMap = container.array.getScalarMap(currentValueIndex);
        ExceptionUtils.illegalStateWhen(scalarMap == null, "ScalarMap is missing");

        return scalarMap;
    }

    /**
     * null when the current position is not a sample value or no sample matches it.
     */
    @Override
    public @Nullable String getSampleId() {
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        ExceptionUtils.illegalStateWhen(samples == null, "samples == null");
        Sample sample = getSample();
        return sample.isNone() ? null : sample.getExternalSampleId();
    }

    /**
     * Start of the time range stored with the current value.
     */
    @Override
    public long getRangeStartTime() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        return container.array.getStartTime(currentValueIndex);
    }

    /**
     * End of the time range stored with the current value.
     */
    @Override
    public long getRangeEndTime() {
        Container container = current;
        ExceptionUtils.illegalStateWhen(container == null, "First call setTimeSeriesIndex");
        ExceptionUtils.illegalStateWhen(currentTime == Long.MIN_VALUE, "First call setContentTimeIndex");
        return container.array.getEndTime(currentValueIndex);
    }

    /**
     * Formatted through the same pattern cache as getTime.
     */
    @Override
    public String getRangeStartTime(final TimeZone timeZone, final String format) {
        return formatTime(timeZone, format, getRangeStartTime());
    }

    @Override
    public String getRangeEndTime(final TimeZone timeZone, final String format) {
        return formatTime(timeZone, format, getRangeEndTime());
    }

    /**
     * Returns the sample for the current sample-series value; other series, positions without a
     * value and lookups that find nothing give NONE. The last sample is reused while its time and
     * location id match, so repeated calls at one position query samples once.
     */
    private Sample getSample() {
        Container container = current;
        if (container == null) {
            return Sample.NONE;
        }
        if (currentValueIndex == -1) {
            return Sample.NONE;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) container.array.getHeader();
        if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) {
            return Sample.NONE;
        }
        if (sample == null || sample.getTime() != currentTime || !TextUtils.equals(sample.getLocationId(), header.getLocationId())) {
            if(currentTime == Long.MIN_VALUE) {
                return Sample.NONE;
            }
            samplesQuery.setLocation(header.getLocation());
            samplesQuery.setTime(currentTime);
            sample = samples.get(samplesQuery);

            if (sample == null) {
                return Sample.NONE;
            }
        }
        return sample;
    }

    /**
     * Gives the label of the enumeration value for this code at the current location and time. It
     * falls back to the plain number text when the code is unknown or the value is not available
     * there.
     */
    private String convertToEnumerationLabel(float value) {
        TimeSeriesValueEnumeration valueEnumeration = current.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
        assert !valueEnumeration.isNone();
        if (valueEnumeration.isNone()) {
            return Float.toString(value);
        }

        EnumerationValue enumerationValue = valueEnumeration.toValue(value);
        if (enumerationValue == null || !enumerationValue.isAvailable(current.fewsHeader.getLocation(), currentTime)) {
            return Float.toString(value);
        }

        return enumerationValue.getLabel(current.fewsHeader.getLocation(), currentTime);
    }

    /**
     * Scalar conversion used by getValue and formatValue. With a unit conversion the height is
     * added before converting; without one the height is added alone. This order differs from
     * convert(float[]), which multiplies first and adds the height afterwards.
     */
    private float applyConversions(float value) {
        if (current.unitConversion != null) {
            if (current.convertDatum || current.unitConversion.convertDatum()) {
                value += (float) current.locationHeight;
            }
            value = current.unitConversion.convert(value);
        } else if(current.convertDatum) {
            value += (float) current.locationHeight;
        }
        return value;
    }

    /**
     * Element-wise scalar conversion for scalar-map values, so they match getValue for the same
     * series.
     */
    private void applyConversions(float[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = applyConversions(values[i]);
        }
    }

    /**
     * Per-axis conversion. A missing conversions array, an axis index outside it or a null slot
     * leaves the values unchanged.
     */
    private void applyConversions(int domainAxis, float[] domainAxisValues) {
        if(current.domainAxisUnitConversions == null) {
            return;
        }
        if (domainAxis <= -1 || domainAxis >= current.domainAxisUnitConversions.length) {
            // no definition found
            return;
        }
        UnitConversion converter = current.domainAxisUnitConversions[domainAxis];
        if(converter == null) {
            return;
        }
        for (int i = 0; i < domainAxisValues.length; i++) {
            domainAxisValues[i] = converter.convert(domainAxisValues[i]);
        }
    }

    /**
     * Needs a constructor that keeps a view.
     */
    public RegionConfig getRegionConfig() {
        return timeSeriesView.getRegionConfig();
    }

    /**
     * Reports the filter's omit-missing setting so writers can skip missing rows themselves.
     */
    @Override
    public boolean getOmitMissingValues() {
        return exportFilter.isOmitMissingValues();
    }
}
