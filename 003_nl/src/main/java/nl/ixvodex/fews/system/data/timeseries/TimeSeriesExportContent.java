/*
 * Adapts FEWS time series headers and their arrays to the TimeSeriesContent cursor interface that
 * exporters read from. Each internal header is mapped through the IdMap to one or more external
 * headers, and values go out with unit, datum, flag, flag-source and enumeration-label conversions
 * applied. Each constructor builds one Container per external id and then either takes
 * already-loaded arrays or reads them from a TimeSeriesView, merging all series into one content
 * time axis (times) with its Period. Callers select a series with setTimeSeriesIndex and a time
 * with setContentTimeIndex; together these fix currentValueIndex, which the value, flag and
 * metadata getters read, and most getters throw IllegalStateException until both have been called.
 * An optional TimeSeriesExportContentFilter drops times and values that are missing, are not
 * manual edits or have no entry in a chosen flag source column.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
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
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.log4j.Logger;

public class TimeSeriesExportContent implements TimeSeriesContent {
    private static final Logger log = Logger.getLogger(TimeSeriesExportContent.class);

    private final FewsTimeSeriesHeaders headers;
    private final TimeZone defaultTimeZone;
    /**
     * Parallel to dateFormats: the format at index i is built from the pattern at index i, and
     * getTime(TimeZone, String) grows both arrays by one entry together.
     */
    private String[] datePatterns = StringArrayUtils.EMPTY_ARRAY;
    private FastDateFormat[] dateFormats = new FastDateFormat[0];
    /**
     * Scratch buffer reused by getValue(char) for every numeric format call, so formatting a value
     * does not allocate a new char array each time.
     */
    private final char[] charBuffer = new char[40];
    /**
     * When true, isValueMissing also reports values the array marks as unreliable as missing,
     * which affects getValue, readValues and the omit-missing filter.
     */
    private boolean unreliablesAsMissings = false;
    /**
     * One entry per exported external series, in header order; several entries can share one FEWS
     * header when the IdMap yields several external ids for it. Trimmed to its exact count at the
     * end of the main constructor.
     */
    private Container[] containers;
    /**
     * Counts real time changes in setContentTimeIndex; loadArray compares it with
     * seriesChangeCount to decide whether to drop all cached arrays.
     */
    private int timeChangeCount = 0;
    /**
     * Counts real series changes in setTimeSeriesIndex; never reset, so the comparison in
     * loadArray is over the whole lifetime of the object.
     */
    private int seriesChangeCount = 0;
    private final CustomFlagSources customFlagSources;
    private final FlagSourceColumns flagSourceColumns;
    /**
     * One-entry cache for getStringFlag; lastIntFlag starts at Integer.MIN_VALUE and
     * lastStringFlag at null, so the first call always builds the string.
     */
    private String lastStringFlag = null;
    private int lastIntFlag = Integer.MIN_VALUE;

    /**
     * Linear scan by reference identity, not equals. When one FEWS header maps to several external
     * ids, the header of the first matching container is returned; null when the header produced
     * no container, for example because it had no id mapping.
     */
    public TimeSeriesHeader getTimeSeriesHeader(FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        for (Container container : containers) {
            if (container.fewsHeader == fewsTimeSeriesHeader)
                return container.header;
        }
        return null;
    }

    /**
     * Reverse of the lookup above, also by reference identity; distinct external headers that came
     * from the same FEWS header all map back to that one FEWS header.
     */
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
        for (Container container : containers) {
            if (container.header == timeSeriesHeader)
                return container.fewsHeader;
        }
        return null;
    }

    /**
     * Per-series state: the array, both headers, the conversions resolved once in the constructor
     * and the derived formatting and datum settings, so the getters need no further config
     * lookups.
     */
    private static class Container {
        /**
         * Null until filled by putArrays or, on first access, by loadArray; loadArray may also
         * reset it to null to release memory.
         */
        TimeSeriesArray array;
        FewsTimeSeriesHeader fewsHeader;
        TimeSeriesHeader header;
        UnitConversion unitConversion;
        UnitConversion ratingCurveStageUnitConversion;
        UnitConversion ratingCurveDischargeUnitConversion;
        /**
         * One slot per domain parameter of the FEWS header; every slot is null when no
         * UnitConversions were given, and a slot is also null when no converter exists for that
         * domain unit.
         */
        UnitConversion[] domainAxisUnitConversions;

        /**
         * Derived from the parameter's value resolution expressed in output units; a value above 8
         * makes getValue(char) fall back to Float.toString.
         */
        int maxNumberOfDecimals;
        /**
         * Z of the location's geo point looked up at Long.MAX_VALUE; NaN or 0.0 turns value datum
         * conversion off for this series.
         */
        double locationHeight;
        boolean convertDatum;
        /**
         * Controls datum shifts for rating curve stages, min/max stage and log-scale stage
         * offsets; unlike convertDatum it does not look at locationHeight.
         */
        boolean convertRatingCurveStageDatum;
        boolean convertToEnumerationLabels;
    }

    /**
     * Reused query object for every Samples lookup, mutated with location and time just before
     * each get.
     */
    private final SamplesQuery samplesQuery = new SamplesQuery();
    /**
     * Shared builder that createAttributes clears and fills for each header it builds.
     */
    private final Properties.Builder builder = new Properties.Builder();
    private final IntMap duplicateAttributeDetector = new IntMap();
    /**
     * Maps each attribute definition to the external id used as the property key in exported
     * header attributes; an empty map gives every header Properties.NONE.
     */
    private final Map<AttributeDef, String> headerAttributes;
    /**
     * Set by setTimeSeriesInfos; null means getStatistics throws and hasStatistics returns false.
     */
    private TimeSeriesInfos timeSeriesInfos = null;
    private final FlagConversions flagConversions;

    /**
     * The content time axis; the index passed to setContentTimeIndex is an index into this array
     * and getContentTimeCount is its length.
     */
    private long[] times = null;
    private Period period = null;
    /**
     * True when a content time index is also the value index in every array, so
     * setContentTimeIndex can skip indexOfTime; only set when all loaded arrays share identical
     * times and no filter compaction or extra times were added.
     */
    private boolean skipIndexOfTimeMethod = false;

    private final float defaultMissingValue;
    private final String defaultMissingValueText;
    /**
     * Computed once so getDefaultMissingValue(char) only calls replace when the text actually
     * contains '.'.
     */
    private final boolean defaultMissingValueContainsDecimalSeparator;
    /**
     * Current missing value; starts as the default and changes through either setMissingValue
     * overload, which also keep missingValueText and the separator flag in step.
     */
    private float missingValue = Float.NaN;
    private String missingValueText = "NaN";
    private boolean missingValueContainsDecimalSeparator = false;
    /**
     * Flag reported by getFlag and getFlagName when there is no value at the current slot; passed
     * through flagConversions once here instead of on every call.
     */
    private final int convertedMissingFlag;
    /**
     * Long.MIN_VALUE means no content time has been selected yet; the getters test this sentinel
     * before reading values.
     */
    private long currentTime = Long.MIN_VALUE;
    /**
     * Index of the current value in current.array, or -1 when the series has no available value at
     * currentTime (absent, or rejected by the export filter).
     */
    private int currentValueIndex = -1;
    /**
     * Null until the first setTimeSeriesIndex; that first call also triggers the ensemble member
     * id check.
     */
    private Container current = null;
    /**
     * Last sample found by getSample, reused while the time and location id still match.
     */
    private Sample sample = null;
    /**
     * Checked only on the first setTimeSeriesIndex, which is why setRequireEnsembleMemberIndices
     * refuses to run after a series has been selected.
     */
    private boolean requireEnsembleMemberIndices = true;
    private TimeSeriesView timeSeriesView = null;
    /**
     * Stays NONE until setTimeSeriesView or the view-taking arrays constructor sets it;
     * createAttributes reads it, but runs inside the delegated constructor, before either of those
     * assignments.
     */
    private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
    private Samples samples = null;
    private final TimeSeriesExportContentFilter exportFilter;

    /**
     * View-based variant that passes null custom flag sources, null flag source columns and null
     * UnitConversions, so the only unit conversion possible is the parameter group's display unit
     * conversion when useDisplayUnits is true. Enumeration labels are off, and arrays are read
     * from the view after the containers exist.
     */
    public TimeSeriesExportContent(TimeSeriesView timeSeriesView,
                                   FewsTimeSeriesHeaders timeSeriesHeaders,
                                   TimeZone timeZone,
                                   FlagConversions flagConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean omitMissingValues,
                                   boolean useDisplayUnits,
                                   Map<AttributeDef, String> attributeDefMap) throws DataStoreException {
        this(timeSeriesHeaders,
                timeZone,
                flagConversions,
                null,
                null,
                null,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                new TimeSeriesExportContentFilter(omitMissingValues, FlagSourceColumn.NONE),
                useDisplayUnits,
                false,
                attributeDefMap);
        // Arrays are read only after the delegated constructor has built the containers, because
        // putArrays matches arrays to containers by header reference.
        setTimeSeriesView(timeSeriesView);
    }

    /**
     * Arrays-based variant: headers are taken from the given arrays, display units are off, and
     * the arrays are attached after the containers are built. No view is kept, so loadArray cannot
     * fill a container that putArrays left without an array.
     */
    public TimeSeriesExportContent(TimeSeriesArrays timeSeriesArrays,
                                   TimeZone defaultTimeZone,
                                   FlagConversions flagConversions,
                                   CustomFlagSources customFlagSources,
                                   FlagSourceColumns flagSourceColumns,
                                   UnitConversions unitConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean convertValuesToEnumerationLabels,
                                   TimeSeriesExportContentFilter exportFilter,
                                   Map<AttributeDef, String> attributeDefMap) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
                defaultTimeZone,
                flagConversions,
                customFlagSources,
                flagSourceColumns,
                unitConversions,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                convertValuesToEnumerationLabels,
                exportFilter,
                attributeDefMap);
        setTimeSeriesArrays(timeSeriesArrays);
    }

    /**
     * Arrays-based variant with enumeration labels off, no header attributes and a filter that can
     * only omit missing values.
     */
    public TimeSeriesExportContent(TimeSeriesArrays timeSeriesArrays,
                                   TimeZone defaultTimeZone,
                                   FlagConversions flagConversions,
                                   CustomFlagSources customFlagSources,
                                   FlagSourceColumns flagSourceColumns,
                                   UnitConversions unitConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean omitMissingValues) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
                defaultTimeZone,
                flagConversions,
                customFlagSources,
                flagSourceColumns,
                unitConversions,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                false,
                new TimeSeriesExportContentFilter(omitMissingValues, FlagSourceColumn.NONE),
                Collections.<AttributeDef, String>emptyMap());
        setTimeSeriesArrays(timeSeriesArrays);
    }

    /**
     * View-based variant that takes custom flag sources and flag source columns from the view's
     * region config and calls the main constructor directly with useDisplayUnits false.
     */
    public TimeSeriesExportContent(TimeSeriesView timeSeriesView,
                                   FewsTimeSeriesHeaders timeSeriesHeaders,
                                   TimeZone defaultTimeZone,
                                   FlagConversions flagConversions,
                                   UnitConversions unitConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean convertValuesToEnumerationLabels,
                                   TimeSeriesExportContentFilter exportFilter,
                                   Map<AttributeDef, String> attributeDefMap) throws DataStoreException {
        this(timeSeriesHeaders,
                defaultTimeZone,
                flagConversions,
                timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(),
                unitConversions,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                exportFilter,
                false,
                convertValuesToEnumerationLabels,
                attributeDefMap);
        setTimeSeriesView(timeSeriesView);
    }

    /**
     * View-based variant that can restrict output to values with an entry in the given flag source
     * column, besides optionally omitting missing values.
     */
    public TimeSeriesExportContent(TimeSeriesView timeSeriesView,
                                   FewsTimeSeriesHeaders timeSeriesHeaders,
                                   TimeZone defaultTimeZone,
                                   FlagConversions flagConversions,
                                   UnitConversions unitConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean omitMissingValues,
                                   Map<AttributeDef, String> attributeDefMap,
                                   FlagSourceColumn flagSourceColumn) throws DataStoreException {
        this(timeSeriesHeaders,
                defaultTimeZone,
                flagConversions,
                timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(),
                unitConversions,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                false,
                new TimeSeriesExportContentFilter(omitMissingValues, flagSourceColumn),
                attributeDefMap);
        setTimeSeriesView(timeSeriesView);
    }

    /**
     * Arrays-based variant that also keeps the view. The view and its running task run descriptor
     * are stored after delegation; with the empty attribute map createAttributes returns
     * Properties.NONE without reading the descriptor. samples stays null here, so getSampleId and
     * getProperties on sample series throw.
     */
    public TimeSeriesExportContent(TimeSeriesArrays timeSeriesArrays,
                                   TimeZone defaultTimeZone,
                                   FlagConversions flagConversions,
                                   CustomFlagSources customFlagSources,
                                   FlagSourceColumns flagSourceColumns,
                                   UnitConversions unitConversions,
                                   IdMap idMap,
                                   float defaultMissingValue,
                                   String defaultMissingValueText,
                                   boolean convertDatum,
                                   boolean omitMissingValues,
                                   TimeSeriesView timeSeriesView) {
        this(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
                defaultTimeZone,
                flagConversions,
                customFlagSources,
                flagSourceColumns,
                unitConversions,
                idMap,
                defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                new TimeSeriesExportContentFilter(omitMissingValues, FlagSourceColumn.NONE),
                false,
                false,
                Collections.<AttributeDef, String>emptyMap());
        setTimeSeriesArrays(timeSeriesArrays);
        this.timeSeriesView = timeSeriesView;
        this.runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
    }

    /**
     * Reorders its arguments to reach the main constructor with useDisplayUnits fixed at false.
     */
    private TimeSeriesExportContent(FewsTimeSeriesHeaders headers,
                                    TimeZone defaultTimeZone,
                                    FlagConversions flagConversions,
                                    CustomFlagSources customFlagSources,
                                    FlagSourceColumns flagSourceColumns, UnitConversions unitConversions,
                                    IdMap idMap,
                                    float defaultMissingValue,
                                    String defaultMissingValueText,
                                    boolean convertDatum,
                                    boolean convertValuesToEnumerationLabels,
                                    TimeSeriesExportContentFilter exportFilter,
                                    Map<AttributeDef, String> attributeDefMap) {
        this(headers,
                defaultTimeZone,
                flagConversions,
                customFlagSources,
                flagSourceColumns,
                unitConversions,
                idMap, defaultMissingValue,
                defaultMissingValueText,
                convertDatum,
                exportFilter,
                false,
                convertValuesToEnumerationLabels,
                attributeDefMap);
    }

    /**
     * Main constructor: maps every FEWS header through the IdMap, resolves all conversions and
     * creates one Container per external id. Headers with a failed domain parameter mapping or no
     * id mapping at all produce no container. It does not attach arrays; each public constructor
     * does that afterwards.
     */
    private TimeSeriesExportContent(FewsTimeSeriesHeaders headers,
                                    TimeZone defaultTimeZone,
                                    FlagConversions flagConversions,
                                    CustomFlagSources customFlagSources,
                                    FlagSourceColumns flagSourceColumns, UnitConversions unitConversions,
                                    IdMap idMap,
                                    float defaultMissingValue,
                                    String defaultMissingValueText,
                                    boolean convertDatum,
                                    TimeSeriesExportContentFilter exportFilter,
                                    boolean useDisplayUnits,
                                    boolean convertValuesToEnumerationLabels,
                                    Map<AttributeDef, String> attributeDefMap) {
        this.headers = headers;
        this.headerAttributes = attributeDefMap;
        this.defaultTimeZone = defaultTimeZone;
        this.customFlagSources = customFlagSources;
        this.flagSourceColumns = flagSourceColumns;
        this.containers = new Container[headers.size()];
        this.flagConversions = flagConversions;
        this.defaultMissingValue = defaultMissingValue;
        this.defaultMissingValueText = defaultMissingValueText;
        // Example: "-999.0" contains '.', so a later request with ',' returns "-999,0".
        this.defaultMissingValueContainsDecimalSeparator = defaultMissingValueText.indexOf('.') != -1;
        this.missingValue = defaultMissingValue;
        this.missingValueText = defaultMissingValueText;
        this.missingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
        // When flagConversions is null the flag value is used unconverted.
        this.convertedMissingFlag = flagConversions == null ? 9 : flagConversions.convert(9);

        // Scratch id buffers shared by all headers and helper calls; each helper overwrites them,
        // so every mapping first copies the FEWS header back into internalIdBuffer.
        InternalId internalIdBuffer = new InternalId();
        ExternalIds externalIdsBuffer = new ExternalIds();
        // j counts filled containers; it can exceed n when headers map to several external ids,
        // which is why the array may have to grow.
        int j = 0;
        final int n = headers.size();
        for (int i = 0; i < n; i++) {
            FewsTimeSeriesHeader fewsHeader = headers.get(i);
            UnitConversion unitConversion = null;
            // An explicit UnitConversions keyed by the header unit takes precedence; display-unit
            // conversion is only used when no UnitConversions were given and useDisplayUnits is
            // true.
            if (unitConversions != null) {
                String unit = fewsHeader.getUnit();
                unitConversion = unitConversions.getUnitConverter(unit);
            } else if (useDisplayUnits) {
                unitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
            }
            String stageUnit = fewsHeader.getRatingCurveStageUnit();
            // Stage and discharge conversions come only from an explicit UnitConversions and only
            // when the header has the corresponding unit.
            UnitConversion ratingCurveStageUnitConversion = unitConversions == null || stageUnit == null ? null : unitConversions.getUnitConverter(stageUnit);
            String dischargeUnit = fewsHeader.getRatingCurveDischargeUnit();
            UnitConversion ratingCurveDischargeUnitConversion = unitConversions == null || dischargeUnit == null ? null : unitConversions.getUnitConverter(dischargeUnit);
            // Null means some domain parameter had no or an ambiguous mapping (already logged as
            // an error) and the whole header is skipped; an empty array means no domain
            // parameters.
            String[] externalDomainParameterIds = getExternalDomainParameterIds(idMap, internalIdBuffer, externalIdsBuffer, fewsHeader);
            if (externalDomainParameterIds != null) {
                UnitConversion[] domainUnitConversions = getDomainUnitConversions(fewsHeader, unitConversions);
                // getExternalParentLocationId overwrites both buffers and the parent location, so
                // the internal id is rebuilt from the header before the main mapping.
                String parentLocationId = getExternalParentLocationId(idMap, internalIdBuffer, externalIdsBuffer, fewsHeader);
                internalIdBuffer.copyFrom(fewsHeader);
                idMap.toExternal(internalIdBuffer, externalIdsBuffer);
                // An unmapped header is skipped with a warning; it produces no container and is
                // never exported.
                if (externalIdsBuffer.isEmpty()) {
                    log.warn("No Id mapping found for " + getParLocEnsIds(fewsHeader) + " in " + idMap.getConfigFile());
                } else {
                    // The resolution is scaled into output units before deriving decimals, e.g. a
                    // resolution of 0.01 with a multiplier of 100 becomes 1.0.
                    float valueResolution = fewsHeader.getParameter().getValueResolution();
                    if (unitConversion != null) valueResolution *= unitConversion.getMultiplier();
                    int maxNumberOfDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(valueResolution);

                    // One container per external id; createHeader throws IllegalArgumentException
                    // when a required external id is absent, which aborts construction.
                    for (int m = externalIdsBuffer.size(), k = 0; k < m; k++) {
                        TimeSeriesHeader header = createHeader(
                                fewsHeader,
                                unitConversion,
                                ratingCurveStageUnitConversion,
                                ratingCurveDischargeUnitConversion,
                                domainUnitConversions,
                                externalIdsBuffer.get(k),
                                externalDomainParameterIds,
                                parentLocationId);
                        if (header != null) {
                            Container c = new Container();
                            c.unitConversion = unitConversion;
                            c.ratingCurveStageUnitConversion = ratingCurveStageUnitConversion;
                            c.ratingCurveDischargeUnitConversion = ratingCurveDischargeUnitConversion;
                            c.domainAxisUnitConversions = domainUnitConversions;
                            c.fewsHeader = fewsHeader;
                            c.header = header;
                            c.maxNumberOfDecimals = maxNumberOfDecimals;
                            c.locationHeight = fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                            // Datum shift for values needs all four conditions; a location height
                            // of 0.0 is excluded because adding it would change nothing.
                            c.convertDatum = convertDatum &&
                                    fewsHeader.getParameter().getGroup().hasDatum() &&
                                    !Double.isNaN(c.locationHeight) &&
                                    c.locationHeight != 0.0;
                            c.convertRatingCurveStageDatum = convertDatum &&
                                    fewsHeader.getRatingCurveStageParameter().getGroup().hasDatum();
                            // Labels are only produced when requested and the parameter group has
                            // an enumeration; getValue() then returns the raw stored value.
                            c.convertToEnumerationLabels = convertValuesToEnumerationLabels &&
                                    fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration() != TimeSeriesValueEnumeration.NONE;

                            // Grows by ObjectArrayUtils.newCapacity rather than by one, so
                            // repeated multi-id mappings do not resize on every add.
                            if (containers.length == j)
                                containers = ObjectArrayUtils.resize(containers,
                                        new Container[ObjectArrayUtils.newCapacity(j + 1)]);
                            containers[j++] = c;
                        }
                    }
                }
            }
        }
        // Trim so containers.length, which getTimeSeriesCount returns, equals the number of series
        // actually created.
        if (containers.length != j)
            containers = ObjectArrayUtils.resize(containers, new Container[j]);
        this.exportFilter = exportFilter;
    }

    /**
     * Returns an array with one slot per domain parameter; without UnitConversions every slot
     * stays null, and createHeader then keeps the internal domain units.
     */
    private static UnitConversion[] getDomainUnitConversions(FewsTimeSeriesHeader fewsHeader, UnitConversions unitConversions) {
        final UnitConversion[] domainUnitConversions = new UnitConversion[fewsHeader.getDomainParameterCount()];
        if (unitConversions == null) return domainUnitConversions;
        for (int i = 0; i < domainUnitConversions.length; i++) {
            domainUnitConversions[i] = unitConversions.getUnitConverter(fewsHeader.getDomainUnit(i));
        }
        return domainUnitConversions;
    }

    /**
     * Returns the single external location id of the parent location, or null when there is no
     * parent, no mapping or more than one mapping. These cases are logged at debug level only and
     * never stop the series from being exported.
     */
    private static String getExternalParentLocationId(IdMap idMap, InternalId internalIdBuffer, ExternalIds externalIdsBuffer, FewsTimeSeriesHeader fewsHeader) {
        Location location = fewsHeader.getLocation().getParentLocation();
        if (location == Location.NONE)
            return null;
        internalIdBuffer.copyFrom(fewsHeader);
        internalIdBuffer.setLocation(location);
        idMap.toExternal(internalIdBuffer, externalIdsBuffer);
        if (externalIdsBuffer.isEmpty()) {
            log.debug("Config.Debug: No Id mapping found for parent locations " + location.getId()
                    + " in " + getParLocEnsIds(fewsHeader) + " in " + idMap.getConfigFile());
            return null;
        }
        if (externalIdsBuffer.size() > 1) {
            log.debug("Config.Debug: Parent location " + location.getId()
                    + " mapped to multiple external parameter ids " + getParLocEnsIds(fewsHeader)
                    + " in " + idMap.getConfigFile());
            return null;
        }
        return externalIdsBuffer.get(0).getLocationId();
    }

    /**
     * Maps each domain parameter, with the header's other ids, to exactly one external parameter
     * id, in domain order; e.g. two domain parameters give a two-element array. Returns the shared
     * empty array when there are none and null, after an error log, as soon as one mapping is
     * missing or ambiguous.
     */
    private static String[] getExternalDomainParameterIds(IdMap idMap, InternalId internalIdBuffer, ExternalIds externalIdsBuffer, FewsTimeSeriesHeader fewsHeader) {
        Parameters domainParameters = fewsHeader.getDomainParameters();
        if (domainParameters.isEmpty())
            return StringArrayUtils.EMPTY_ARRAY;
        // Copied once; the loop only swaps the parameter, so location and the other ids stay those
        // of the header.
        internalIdBuffer.copyFrom(fewsHeader);
        String[] res = new String[domainParameters.size()];
        for (int i = 0; i < res.length; i++) {
            Parameter parameter = domainParameters.get(i);
            internalIdBuffer.setParameter(parameter);
            idMap.toExternal(internalIdBuffer, externalIdsBuffer);
            if (externalIdsBuffer.isEmpty()) {
                log.error("Config.Error: No Id mapping found for domain parameter " + parameter + " in "
                        + getParLocEnsIds(fewsHeader) + " in " + idMap.getConfigFile());
                return null;
            }
            if (externalIdsBuffer.size() > 1) {
                log.error("Config.Error: Domain parameter " + parameter
                        + " mapped to multiple external parameter ids " + getParLocEnsIds(fewsHeader)
                        + " in " + idMap.getConfigFile());
                return null;
            }
            res[i] = externalIdsBuffer.get(0).getParameterId();
        }
        return res;
    }

    /**
     * Used when every array is already loaded: attach arrays, then build the time axis and its
     * period from the first and last entries, or Period.NEVER when there are no times.
     */
    private void setTimeSeriesArrays(TimeSeriesArrays arrays) {
        putArrays(arrays);
        assert containers.length == 0 || containers[containers.length - 1].array != null;
        updateLoadedTimes(arrays);
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Takes all times of the loaded arrays. With an inactive filter they are kept as they are;
     * with an active filter the array is compacted in place to the times where at least one array
     * has a non-missing value. Example: times [t0, t1, t2] with a value only at t1 leave times =
     * [t1].
     */
    private void updateLoadedTimes(TimeSeriesArrays arrays) {
        long[] times = arrays.toAllTimesArray();
        this.times = times;
        boolean timesEqualsForAll = arrays.timesEqualsForAll();
        // With identical times in every array, index i of times is also index i in each array,
        // which lets setContentTimeIndex skip indexOfTime.
        skipIndexOfTimeMethod = timesEqualsForAll;
        if (!exportFilter.isActive()) return;
        int n = 0;
        for (int i = 0; i < times.length; i++) {
            // The index check only works when all arrays share the same times; otherwise each
            // array must locate the time itself.
            if (timesEqualsForAll ? isAnyValueAvailableForIndex(arrays, i) : isAnyValueAvailableForTime(arrays, times[i])) {
                // Compaction can shift positions, so once the filter keeps a time, content indices
                // and array indices are no longer assumed equal.
                skipIndexOfTimeMethod = false;
                if (i != n)
                    times[n] = times[i];
                n++;
            }
        }
        // Resize only when something was dropped, so the unfiltered case keeps the original array.
        if (n != times.length)
            this.times = LongArrayUtils.resize(times, n);
    }

    /**
     * True when any array has a non-missing value at the given shared index; unreliable values
     * count as present here.
     */
    private static boolean isAnyValueAvailableForIndex(TimeSeriesArrays arrays, int index) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            if (!arrays.get(i).isMissingValue(index))
                return true;
        }
        return false;
    }

    /**
     * Same test as above for arrays with differing times; an array without this time (indexOfTime
     * -1) is skipped.
     */
    private static boolean isAnyValueAvailableForTime(TimeSeriesArrays arrays, long time) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            int timeIndex = array.indexOfTime(time);
            if (timeIndex != -1 && !array.isMissingValue(timeIndex))
                return true;
        }
        return false;
    }

    /**
     * Walks arrays and containers in the same order, matching by header reference; consecutive
     * containers sharing a FEWS header receive the same array because the inner loop does not
     * advance on a match. If a container's header is not found, the walk reaches the end and
     * returns, leaving that container and every later one with a null array to be loaded lazily.
     */
    private void putArrays(TimeSeriesArrays arrays) {
        if (containers.length == 0) return;
        int j = 0;
        TimeSeriesArray array = arrays.get(j++);
        for (Container container : containers) {
            while (array.getHeader() != container.fewsHeader) {
                if (j == arrays.size()) return;
                array = arrays.get(j++);
            }
            container.array = array;
        }
    }

    /**
     * samples, view and running descriptor are set before reading because the later steps and
     * loadArray depend on them. When the read returns an array for every header, this is the same
     * as the arrays path; otherwise only part was loaded and the remaining times are added by
     * updateNonLoadedTimes.
     */
    private void setTimeSeriesView(TimeSeriesView timeSeriesView) throws DataStoreException {
        samples = timeSeriesView.getSamples();
        this.timeSeriesView = timeSeriesView;
        runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
        TimeSeriesArrays arrays = timeSeriesView.read(headers, 10 * 1024 * 1024, true);
        if (arrays.size() == headers.size()) {
            setTimeSeriesArrays(arrays);
            return;
        }
        putArrays(arrays);
        updateLoadedTimes(arrays);
        updateNonLoadedTimes();
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Adds the times of series that were not loaded. Fixed-step series with a bounded view period
     * contribute their generated step times without any read; all others are read one by one. With
     * an active filter nothing is generated and only times whose values pass isTimeAvailable are
     * added.
     */
    private void updateNonLoadedTimes() throws DataStoreException {
        Set<CompoundKey<TimeStep, Period>> nonLoadedFixedTimes = getNonLoadedFixedTimes();
        FewsTimeSeriesHeaders unknownTimesHeaders = getUnknownTimesHeaders();
        if (unknownTimesHeaders.isEmpty() && nonLoadedFixedTimes.isEmpty()) return;
        // Extra times break the one-to-one relation between content index and array index.
        skipIndexOfTimeMethod = false;
        TimeSeriesArray times = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
        // Seeded with the loaded times so the merge keeps them.
        times.ensureTimes(this.times);
        for (CompoundKey<TimeStep, Period> entry : nonLoadedFixedTimes) {
            TimeStep timeStep = entry.getKey0();
            Period period = entry.getKey1();
            // An empty array with the series' time step, extended over the view period, holds
            // exactly that step's times in the period; putAll merges them into the axis.
            TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
            array.ensurePeriod(period);
            times.putAll(array);
        }
        if (!exportFilter.isActive()) {
            for (int i = 0, n = unknownTimesHeaders.size(); i < n; i++) {
                times.putAll(timeSeriesView.read(unknownTimesHeaders.get(i)));
            }
            this.times = times.toTimesArray();
        } else {
            // Scratch array reused for every series and cleared first; the stored value 1 is only
            // a placeholder so the time is recorded.
            TimeSeriesArray nonMissing = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
            for (int i = 0, n = unknownTimesHeaders.size(); i < n; i++) {
                TimeSeriesArray array = timeSeriesView.read(unknownTimesHeaders.get(i));
                if (array != null) {
                    nonMissing.clear();
                    for (int j = 0, m = array.size(); j < m; j++) {
                        if (isTimeAvailable(array, j))
                            nonMissing.putValue(array.getTime(j), 1);
                    }
                    times.ensureTimes(nonMissing.toTimesArray());
                }
            }
            this.times = times.toTimesArray();
        }
    }

    /**
     * An index of -1 is never available; otherwise each filter criterion that is switched on must
     * pass, and the flag source column check always runs.
     */
    private boolean isTimeAvailable(TimeSeriesArray array, int index) {
        return index != -1
                && (!exportFilter.omitMissingValues() || !isValueMissing(array, index))
                && (!exportFilter.omitNonManualChanges() || isCorrectManualEdit(array, index))
                && isValidFlagSourceColumn(array, index);
    }

    /**
     * With no column filter every index passes; otherwise the value must have a non-zero flag
     * source in the configured column, looked up by its storage key.
     */
    boolean isValidFlagSourceColumn(TimeSeriesArray array, int index) {
        if (exportFilter.filterOnFlagSourceColumn() == FlagSourceColumn.NONE) {
            return true;
        }
        return array.getColumnFlagSource(index, exportFilter.filterOnFlagSourceColumn().getStorageKey()) != 0;
    }

    /**
     * Empty when the filter is active, because generated times carry no values to test. The set
     * removes duplicate (time step, period) pairs, and pairs that already match a loaded array's
     * step and period are left out since their times are already on the axis.
     */
    private Set<CompoundKey<TimeStep, Period>> getNonLoadedFixedTimes() {
        if (exportFilter.isActive()) return Collections.emptySet();
        Set<CompoundKey<TimeStep, Period>> loadedFixedTimes = getLoadedFixedTimes();
        Set<CompoundKey<TimeStep, Period>> res = new HashSet<CompoundKey<TimeStep, Period>>();
        for (Container container : containers) {
            TimeSeriesArray array = container.array;
            if (array == null) {
                FewsTimeSeriesHeader fewsHeader = container.fewsHeader;
                TimeStep timeStep = fewsHeader.getTimeStep();
                if (timeStep != IrregularTimeStep.INSTANCE) {
                    Period viewPeriod = fewsHeader.getViewPeriod();
                    if (viewPeriod.hasStart() && viewPeriod.hasEnd()) {
                        CompoundKey<TimeStep, Period> key = new CompoundKey<TimeStep, Period>(timeStep, viewPeriod);
                        if (!loadedFixedTimes.contains(key))
                            res.add(key);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Collects (time step, period) of every loaded, non-empty, regular array so
     * getNonLoadedFixedTimes can skip step/period pairs that are already covered.
     */
    private Set<CompoundKey<TimeStep, Period>> getLoadedFixedTimes() {
        Set<CompoundKey<TimeStep, Period>> res = new HashSet<CompoundKey<TimeStep, Period>>();
        for (Container container : containers) {
            TimeSeriesArray array = container.array;
            if (array != null && !array.isEmpty()) {
                TimeStep timeStep = array.getTimeStep();
                if (timeStep != IrregularTimeStep.INSTANCE)
                    res.add(new CompoundKey<TimeStep, Period>(timeStep, array.getPeriod()));
            }
        }
        return res;
    }

    /**
     * Unloaded series whose times cannot be generated: all of them when the filter is active,
     * otherwise those with an irregular step or a view period missing a start or end. Together
     * with getNonLoadedFixedTimes this covers every unloaded container.
     */
    private FewsTimeSeriesHeaders getUnknownTimesHeaders() {
        FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(containers.length);
        for (Container container : containers) {
            TimeSeriesArray array = container.array;
            if (array == null) {
                FewsTimeSeriesHeader fewsHeader = container.fewsHeader;
                TimeStep timeStep = fewsHeader.getTimeStep();
                Period viewPeriod = fewsHeader.getViewPeriod();
                if (exportFilter.isActive() ||
                        timeStep == IrregularTimeStep.INSTANCE ||
                        !viewPeriod.hasStart() || !viewPeriod.hasEnd())
                    res.add(fewsHeader);
            }
        }
        return res;
    }

    public boolean isUnreliablesAsMissings() {
        return unreliablesAsMissings;
    }

    public void setUnreliablesAsMissings(boolean unreliablesAsMissings) {
        this.unreliablesAsMissings = unreliablesAsMissings;
    }

    /**
     * Must run before the first setTimeSeriesIndex because that call performs the ensemble member
     * check only once.
     */
    public void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices) {
        if (current != null) throw new IllegalStateException("Call before setTimeSeriesIndex");
        this.requireEnsembleMemberIndices = requireEnsembleMemberIndices;
    }

    public int getTimeSeriesCount() {
        return containers.length;
    }

    public TimeSeriesHeader getTimeSeriesHeader() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        return current.header;
    }

    public void setTimeSeriesInfos(TimeSeriesInfos infos) {
        this.timeSeriesInfos = infos;
    }

    public boolean hasStatistics() {
        return timeSeriesInfos != null;
    }

    /**
     * Returns 0 when constructed without flag source columns; the count is the same for every
     * series.
     */
    public int getFlagSourceColumnsCount() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        return flagSourceColumns == null ? 0 : flagSourceColumns.size();
    }

    /**
     * Index-based lookup into the configured columns; returns null when no column exists at that
     * index.
     */
    public String getFlagSourceColumnId(int flagSourceColumnIndex) {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");

        FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnIndex);
        return flagSourceColumn == null ? null : flagSourceColumn.getId();
    }

    /**
     * Returns -1 for an unknown id; the id must not be null.
     */
    @Override
    public int getFlagSourceColumnIndex(String flagSourceColumnId) {
        Arguments.require.notNull(flagSourceColumnId);
        FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnId);
        return flagSourceColumn == null ? -1 : flagSourceColumn.getIndex();
    }

    /**
     * Narrows the infos first by the current location, then by parameter, and returns a statistic
     * for the first entry whose time series set is the same object as the current header's; null
     * when none matches.
     */
    public Statistics getStatistics() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (timeSeriesInfos == null) throw new IllegalStateException("First call setTimeSeriesInfos");
        TimeSeriesInfos subSet = timeSeriesInfos.
                getSubSet(current.fewsHeader.getLocation()).
                getSubSet(current.fewsHeader.getParameter());
        for (int i = 0; i < subSet.size(); i++) {
            TimeSeriesInfo timeSeriesInfo = subSet.get(i);
            if (timeSeriesInfo.getTimeSeriesSet() == current.fewsHeader.getTimeSeriesSet()) {
                return new TimeSeriesStatistic(timeSeriesInfo, current.maxNumberOfDecimals, missingValueText, missingValue);
            }
        }
        return null;
    }

    /**
     * The text is formatted with '.' and as many decimals as the value needs; the separator flag
     * is recomputed so getValue(char) knows whether to swap '.'.
     */
    public void setMissingValue(float missingValue) {
        this.missingValue = missingValue;
        this.missingValueText = TextUtils.format(missingValue, '.', 0, MathUtils.getMaxNumberOfDecimals(missingValue), new char[20]);
        this.missingValueContainsDecimalSeparator = this.missingValueText.indexOf('.') != -1;
    }

    /**
     * The numeric missing value becomes NaN and the text is used verbatim; it is never
     * separator-replaced, even if it contains '.'.
     */
    public void setMissingValue(String missingValue) {
        if (missingValue == null) throw new IllegalArgumentException("missingValue == null");
        this.missingValue = Float.NaN;
        this.missingValueText = missingValue;
        this.missingValueContainsDecimalSeparator = false;
    }

    /**
     * Regular series report their array period. For irregular series the view period is joined
     * with the data period, unless the view period is ANY_TIME, in which case only the data period
     * is used. Loads the array lazily when needed.
     */
    public Period getTimeSeriesPeriod() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        TimeSeriesArray array = current.array;
        if (array == null) array = loadArray(current);
        if (array.getTimeStep().isRegular())
            return array.getPeriod();
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Period readPeriod = header.getViewPeriod();
        Period arrayPeriod = array.getPeriod();
        return readPeriod == Period.ANY_TIME ? arrayPeriod : readPeriod.join(arrayPeriod);
    }

    /**
     * Without a filter, a regular series can be answered from its view period alone: NEVER means
     * empty, any other bounded period means not empty, and only ANY_TIME needs the data. With an
     * active filter the series is empty unless some index passes isTimeAvailable.
     */
    public boolean isTimeSeriesEmpty() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (!exportFilter.isActive() && current.fewsHeader.getTimeStep().isRegular()) {
            if (current.fewsHeader.getViewPeriod() == Period.NEVER) {
                return true;
            } else if (current.fewsHeader.getViewPeriod() != Period.ANY_TIME) {
                return false;
            }
        }
        TimeSeriesArray array = current.array;
        if (array == null) array = loadArray(current);
        if (!exportFilter.isActive())
            return array.isEmpty();
        for (int i = 0, n = array.size(); i < n; i++) {
            if (isTimeAvailable(array, i))
                return false;
        }
        return true;
    }

    public int getContentTimeCount() {
        return times.length;
    }

    public Period getContentPeriod() {
        return period;
    }

    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Sample series report the sample's external time instead of the content time, when a sample
     * exists at this time and location.
     */
    public long getTime() {
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        Sample sample = getSample();
        if (sample != Sample.NONE)
            return sample.getExternalTime();
        return currentTime;
    }

    /**
     * Caches one FastDateFormat per pattern, looked up by reference identity, so equal but
     * distinct String objects each add an entry. The time zone is set on every call because a
     * cached format may have been created with another zone. Formats currentTime, never the sample
     * time.
     */
    public String getTime(TimeZone timeZone, String dateTimePattern) {
        int index = ObjectArrayUtils.indexOfReference(datePatterns, dateTimePattern);
        if (index == -1) {
            index = datePatterns.length;
            datePatterns = ObjectArrayUtils.resize(datePatterns, new String[index + 1]);
            dateFormats = ObjectArrayUtils.resize(dateFormats, new FastDateFormat[index + 1]);
            datePatterns[index] = dateTimePattern;
            dateFormats[index] = FastDateFormat.getInstance(dateTimePattern, timeZone, Locale.US, null);
        }
        FastDateFormat dateFormat = dateFormats[index];
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(currentTime);
    }

    public float getDefaultMissingValue() {
        return defaultMissingValue;
    }

    /**
     * Example: default text "-999.0" with ',' returns "-999,0"; text without '.' is returned
     * unchanged.
     */
    public String getDefaultMissingValue(char decimalSeparator) {
        if (defaultMissingValueContainsDecimalSeparator && decimalSeparator != '.')
            return defaultMissingValueText.replace('.', decimalSeparator);
        return defaultMissingValueText;
    }

    /**
     * On the first call, when required, every exported header gets integer ensemble member ids
     * before any series is used. Re-selecting the same series is a no-op and does not count as a
     * series change. When a time is already chosen the value index is resolved with indexOfTime,
     * loading the array if needed.
     */
    public void setTimeSeriesIndex(int index) {
        if (current == null && requireEnsembleMemberIndices) {
            TimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[containers.length];
            for (int i = 0; i < containers.length; i++) {
                headers[i] = containers[i].header;
            }
            TimeSeriesHeaderUtils.ensureIntegerEnsembleMemberIds(headers, 0, headers.length);
        }
        Container container = containers[index];
        if (current == container) return;
        seriesChangeCount++;
        current = container;
        long currentTime = this.currentTime;
        if (currentTime == Long.MIN_VALUE) {
            currentValueIndex = -1;
        } else {
            TimeSeriesArray array = container.array;
            if (array == null) array = loadArray(container);
            int i = array.indexOfTime(currentTime);
            currentValueIndex = isTimeAvailable(array, i) ? i : -1;
        }
    }

    /**
     * Returns the cached array or reads just this series. Once time changes have outnumbered
     * series changes since creation, all cached arrays are dropped before reading, so iterating
     * times in the outer loop does not keep every series in memory. A DataStoreException is
     * rethrown unchecked because the interface methods declare none.
     */
    private TimeSeriesArray loadArray(Container c) {
        TimeSeriesArray res = c.array;
        if (res != null) return res;
        assert timeSeriesView != null;
        if (timeChangeCount > seriesChangeCount) {
            for (Container container : containers) {
                container.array = null;
            }
        }
        try {
            res = timeSeriesView.read(new FewsTimeSeriesHeaders(c.fewsHeader), Long.MAX_VALUE - 1, false).get(0);
            c.array = res;
            return res;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Re-selecting a time with the same value is a no-op. Without a selected series only the time
     * is stored. With skipIndexOfTimeMethod the content index is taken as the array index without
     * the isTimeAvailable check; otherwise the time is located and checked against the filter.
     */
    public void setContentTimeIndex(int index) {
        if (currentTime == times[index])
            return;
        timeChangeCount++;
        currentTime = times[index];
        Container current = this.current;
        if (current == null) return;
        TimeSeriesArray array = current.array;
        if (array == null) array = loadArray(current);
        if (skipIndexOfTimeMethod)
            currentValueIndex = index;
        else {
            int i = array.indexOfTime(currentTime);
            currentValueIndex = isTimeAvailable(array, i) ? i : -1;
        }
    }

    /**
     * Reads current.array directly, so a series and a time must have been selected.
     */
    public boolean isTimeAvailable() {
        return isTimeAvailable(current.array, currentValueIndex);
    }

    /**
     * Accepted when manual flag changes are included and the flag source is 1, or when the value
     * source is 1 and the flag is corrected (manual value changes) or completed (new manual
     * entries); -1 is never accepted.
     */
    private boolean isCorrectManualEdit(TimeSeriesArray array, int index) {
        if (index == -1) {
            return false;
        } else if (exportFilter.includeManualFlagChanges() && array.getFlagSource(index) == 1) {
            return true;
        } else if (exportFilter.includeManualValueChanges() || exportFilter.includeNewManualEntries()) {
            if (array.getValueSource(index) == 1) {
                Flag flag = Flag.get(array.getFlag(index));
                if (exportFilter.includeManualValueChanges() && flag.isCorrected()) {
                    return true;
                } else if (exportFilter.includeNewManualEntries() && flag.isCompleted()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isValueMissing() {
        return isValueMissing(current.array, currentValueIndex);
    }

    /**
     * Index -1 counts as missing; unreliable values count only when unreliablesAsMissings is on.
     */
    private boolean isValueMissing(TimeSeriesArray array, int index) {
        if (index == -1)
            return true;
        return unreliablesAsMissings && array.isValueUnreliable(index) || array.isMissingValue(index);
    }

    /**
     * Returns 1 when there is no value. Scalar and sample series use the parameter's configured
     * resolution; coverage and scalar-map series use the resolution of the current item (1 when
     * absent); other arrays use their default resolution.
     */
    public float getValueResolution() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return 1;
        if (current.fewsHeader.getTimeSeriesSet().isScalarOrSample()) {
            return current.fewsHeader.getParameter().getValueResolution();
        } else {
            TimeSeriesArray array = current.array;
            if (array == null) array = loadArray(current);
            if (array.isCoverage()) {
                Coverage coverage = array.getCoverage(currentValueIndex);
                if (coverage == null) {
                    return 1;
                } else {
                    return coverage.getValueResolution();
                }
            } else if (array.isScalarMap()) {
                ScalarMap scalarMap = array.getScalarMap(currentValueIndex);
                if (scalarMap == null) {
                    return 1;
                } else {
                    return scalarMap.getValues().getValueResolution();
                }
            } else {
                return array.getDefaultValueResolution();
            }
        }

    }

    /**
     * Missing returns missingValue, which is NaN after setMissingValue(String). Enumeration series
     * return the raw stored code without unit or datum conversion; all others go through
     * applyConversions.
     */
    public float getValue() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (isValueMissing()) return missingValue;
        if (current.convertToEnumerationLabels) return current.array.getValue(currentValueIndex);
        return applyConversions(current.array.getValue(currentValueIndex));
    }

    /**
     * Missing returns missingValue text with '.' swapped when needed. Enumeration series return a
     * label, more than 8 decimals use Float.toString with the separator swapped, otherwise
     * TextUtils.format with at most maxNumberOfDecimals decimals and the shared buffer.
     */
    public String getValue(char decimalSeparator) {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (isValueMissing()) {
            assert missingValueText != null;
            if (missingValueContainsDecimalSeparator && decimalSeparator != '.') {
                return missingValueText.replace('.', decimalSeparator);
            } else {
                return missingValueText;
            }
        } else {
            float value = current.array.getValue(currentValueIndex);
            if (current.convertToEnumerationLabels) return convertToEnumerationLabel(value);

            value = applyConversions(value);

            int maxNumberOfDecimals = current.maxNumberOfDecimals;
            if (maxNumberOfDecimals > 8) {
                return Float.toString(value).replace('.', decimalSeparator);
            } else {
                return TextUtils.format(value, decimalSeparator, 0, maxNumberOfDecimals, charBuffer);
            }
        }
    }

    /**
     * Fills values with missingValue when there is no value or no coverage. Otherwise reads the
     * grid, applies unit and datum conversion, and replaces NaN afterwards so cells missing in the
     * source stay missingValue after conversion. An IOException is rethrown unchecked.
     */
    public void readCoverageValues(float[] values) {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) {
            Arrays.fill(values, missingValue);
            return;
        }

        Coverage coverage = current.array.getCoverage(currentValueIndex);
        if (coverage == null) {
            Arrays.fill(values, missingValue);
            return;
        }

        try {
            coverage.read(values);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        convert(values, current.unitConversion, current.convertDatum);
        FloatArrayUtils.replaceNaN(values, missingValue);
    }

    /**
     * Every rating curve accessor goes through getRatingCurve, which throws when the curve at the
     * current time is missing.
     */
    public int getRatingCurveTableRowCount() {
        return getRatingCurve().size();
    }

    /**
     * Stages get the stage unit conversion and the stage datum shift.
     */
    public void readRatingCurveTableStageValues(float[] values) {
        getRatingCurve().readStages(values);
        convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
    }

    /**
     * Discharges get only a unit conversion; datum is never applied to them.
     */
    public void readRatingCurveTableDischargeValues(float[] values) {
        getRatingCurve().readDischarges(values);
        convert(values, current.ratingCurveDischargeUnitConversion, false);
    }

    /**
     * Log-scale stage offsets are converted like stages, including the stage datum shift.
     */
    public void readRatingCurveTableLogScaleStageOffsetValues(float[] values) {
        getRatingCurve().readLogScaleStageOffsets(values);
        convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
    }

    /**
     * Bytes are widened to int with sign extension into the caller's array; flags must have the
     * curve's row count.
     */
    public void readRatingCurveTableFlags(int[] flags) {
        byte[] array = new byte[flags.length];
        getRatingCurve().readFlags(array);
        for (int i = 0; i < array.length; i++) {
            flags[i] = array[i];
        }
    }

    /**
     * Wrapped in a one-element array so the array-based convert can be reused.
     */
    public float getRatingCurveTableMinStage() {
        float[] res = {getRatingCurve().getMinStage()};
        convert(res, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
        return res[0];
    }

    public float getRatingCurveTableMaxStage() {
        float[] res = {getRatingCurve().getMaxStage()};
        convert(res, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
        return res[0];
    }

    public RatingCurveInterpolationMethod getRatingCurveTableInterpolationMethod() {
        return getRatingCurve().getInterpolationMethod();
    }

    /**
     * Checks both selections and that the current value is not missing, including unreliable
     * values when unreliablesAsMissings is on.
     */
    private RatingCurve getRatingCurve() {
        Container current = this.current;
        if (current == null)
            throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
        if (isValueMissing()) throw new IllegalStateException("Rating curve is missing");
        return current.array.getRatingCurve(currentValueIndex);
    }

    /**
     * Prefers the geometry on the exported header; otherwise uses the current coverage's geometry,
     * or the array's first geometry definition when there is no coverage at this index.
     */
    public Geometry getGeometry() {
        Container current = this.current;
        if (current == null)
            throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
        if (current.header.getGeometry() != null)
            return current.header.getGeometry();
        else {
            TimeSeriesArray array = current.array;
            Coverage coverage = array.getCoverage(currentValueIndex);
            if (coverage == null)
                return array.getFirstGeometryDefinition();
            else
                return coverage.getGeometry();
        }
    }

    /**
     * Returns AUTOMATIC when there is no value or the stored value is missing;
     * unreliablesAsMissings plays no part here.
     */
    public ValueSource getValueSource() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return ValueSource.AUTOMATIC;
        TimeSeriesArray array = current.array;
        if (array.isMissingValue(currentValueIndex)) return ValueSource.AUTOMATIC;
        return ValueSource.get(array.getValueSource(currentValueIndex));
    }

    /**
     * Returns the stored flag byte, mapped through flagConversions when present;
     * convertedMissingFlag when there is no value.
     */
    public int getFlag() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return convertedMissingFlag;
        byte res = current.array.getFlag(currentValueIndex);
        if (flagConversions == null) return res;
        return flagConversions.convert(res);
    }

    /**
     * Same selection as getFlag, but uses the conversion's name for the flag.
     */
    public String getFlagName() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return String.valueOf(convertedMissingFlag);
        byte res = current.array.getFlag(currentValueIndex);
        if (flagConversions == null) return String.valueOf(res);
        return flagConversions.convertToName(res);
    }

    /**
     * Null when there is no value or the flag source has no id.
     */
    public String getFlagSource() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return null;
        TimeSeriesArray array = current.array;
        byte flagSource = array.getFlagSource(currentValueIndex);
        return toFlagSourceString(flagSource);
    }

    /**
     * Validates the column index before the state checks, so a bad index fails even without a
     * selected series.
     */
    public String getColumnFlagSource(int columnIndex) {
        if (columnIndex < 0) throw new IllegalArgumentException("columnIndex < 0");
        if (columnIndex >= this.flagSourceColumns.size()) {
            throw new IllegalArgumentException("columnIndex >= getFlagSourceColumnsCount()");
        }

        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return null;
        return toFlagSourceString(current.array.getColumnFlagSource(currentValueIndex, flagSourceColumns.get(columnIndex).getStorageKey()));
    }

    /**
     * 0 means no flag source. Built-in sources are tried first, then custom sources keyed by the
     * same byte; null when neither matches.
     */
    private String toFlagSourceString(byte flagSource) {
        if (flagSource == 0) return null;

        FlagSource res = FlagSource.get(flagSource);
        if (res == FlagSource.NONE) return null;
        if (res != null) return res.getId();

        CustomFlagSource customFlagSource = customFlagSources == null ? null : customFlagSources.get(flagSource);
        if (customFlagSource != null) return customFlagSource.getId();

        return null;
    }

    /**
     * Reuses the last String while the flag number stays the same, avoiding a new String per value
     * in long runs of equal flags.
     */
    public String getStringFlag() {
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");

        int flag = getFlag();
        if (lastIntFlag == flag) {
            String res = lastStringFlag;
            if (res != null) return res;
        }
        String res = String.valueOf(flag);
        lastIntFlag = flag;
        lastStringFlag = res;
        return res;
    }

    /**
     * No value maps to COMPLETED_UNRELIABLE; the stored flag is used as it is, without
     * flagConversions.
     */
    public Flag getEnumFlag() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return Flag.COMPLETED_UNRELIABLE;
        return Flag.get(current.array.getFlag(currentValueIndex));
    }

    /**
     * No value maps to INSIDE_DETECTION_RANGE.
     */
    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        return OutOfDetectionRangeFlag.get(current.array.getOutOfDetectionRangeFlag(currentValueIndex));
    }

    /**
     * No value maps to State.NORMAL.
     */
    public State getState() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return State.NORMAL;
        return State.get(current.array.getState(currentValueIndex));
    }

    /**
     * Null when there is no value at the current slot.
     */
    public String getComment() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return null;
        return current.array.getComment(currentValueIndex);
    }

    /**
     * Null when there is no value at the current slot.
     */
    public String getUser() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (currentValueIndex == -1) return null;
        return current.array.getUser(currentValueIndex);
    }

    /**
     * Sample series take properties from the sample at the current location and time, whether or
     * not a value exists; this needs samples and throws otherwise. Other series return the
     * properties at the current value, or Properties.NONE when there is none.
     */
    public Properties getProperties() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) current.array.getHeader();
        if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE) {
            if (samples == null) throw new IllegalStateException("samples == null");
            samplesQuery.setLocation(header.getLocation());
            samplesQuery.setTime(currentTime);
            Sample sample = samples.get(samplesQuery);
            if (sample == null)
                return Properties.NONE;
            return sample.getProperties();
        }
        if (currentValueIndex == -1) return Properties.NONE;
        return current.array.getProperties(currentValueIndex);
    }

    /**
     * Copies the FEWS header and replaces its ids with the external ones. Rating curve series may
     * lack an external parameter id, but a location id is always required. Units become the
     * conversions' output units, high level thresholds are converted with the value unit
     * conversion (no datum), and domain units fall back to the internal ones where no conversion
     * exists.
     */
    private TimeSeriesHeader createHeader(FewsTimeSeriesHeader header,
                                          UnitConversion unitConversion,
                                          UnitConversion ratingCurveStageUnitConversion,
                                          UnitConversion ratingCurveDischargeUnitConversion,
                                          UnitConversion[] domainUnitConversions,
                                          ExternalId externalId,
                                          String[] domainParameterIds,
                                          String parentLocationId) {
        DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader(header);
        if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.RATING_CURVE
                && externalId.getParameterId() == null) throw new IllegalArgumentException("externalId.getParameterId() == null");
        if (externalId.getLocationId() == null) throw new IllegalArgumentException("externalId.getLocationId() == null");

        res.setParameterId(externalId.getParameterId());
        res.setDomainParameterIds(domainParameterIds);
        res.setQualifierIds(externalId.getQualifierIds());
        res.setLocationId(externalId.getLocationId());
        res.setAttributes(createAttributes(header));
        res.setParentLocationId(parentLocationId);
        if (externalId.getEnsembleId() != null)
            res.setEnsembleId(externalId.getEnsembleId());
        if (externalId.getEnsembleMemberId() != null)
            res.setEnsembleMemberId(externalId.getEnsembleMemberId());
        if (unitConversion != null)
            res.setUnit(unitConversion.getOutputUnitType());
        if (ratingCurveStageUnitConversion != null)
            res.setRatingCurveStageUnit(ratingCurveStageUnitConversion.getOutputUnitType());
        if (ratingCurveDischargeUnitConversion != null)
            res.setRatingCurveDischargeUnit(ratingCurveDischargeUnitConversion.getOutputUnitType());
        if (header.getHighLevelThresholdCount() > 0) {
            DefaultTimeSeriesHeader.DefaultThreshold[] thresholds = new DefaultTimeSeriesHeader.DefaultThreshold[header.getHighLevelThresholdCount()];
            for (int i = 0; i < thresholds.length; i++) {
                DefaultTimeSeriesHeader.DefaultThreshold threshold = new DefaultTimeSeriesHeader.DefaultThreshold(header.getHighLevelThreshold(i));
                if (unitConversion != null) {
                    float value = unitConversion.convert(threshold.getValue());
                    threshold = threshold.newValue(value);
                }
                thresholds[i] = threshold;
            }
            res.setHighLevelThresholds(thresholds);
        }
        // The creation time is only copied for forecasts, i.e. when a forecast time is set.
        if (header.getForecastTime() != Long.MIN_VALUE)
            res.setCreationTime(header.getForecastCreationTime());
        String[] externalDomainUnits = new String[domainUnitConversions.length];
        for (int i = 0; i < domainUnitConversions.length; i++) {
            if (domainUnitConversions[i] != null)
                externalDomainUnits[i] = domainUnitConversions[i].getOutputUnitType();
            else
                externalDomainUnits[i] = header.getDomainUnit(i);
        }
        res.setDomainUnits(externalDomainUnits);
        return res;
    }

    /**
     * For each configured attribute, tries the location (at time0), then the parameter, then each
     * qualifier in order, stopping at the first that supplies a single value. Location therefore
     * takes precedence over parameter and parameter over qualifiers. time0 is Long.MAX_VALUE
     * without a running task run.
     */
    private Properties createAttributes(FewsTimeSeriesHeader header) {
        if (headerAttributes.isEmpty())
            return Properties.NONE;
        // Shared builders are cleared so attributes from the previous header do not leak into this
        // one.
        builder.clear();
        duplicateAttributeDetector.clear();
        long time0 = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? Long.MAX_VALUE : runningTaskRunDescriptor.getTime0();
        for (Map.Entry<AttributeDef, String> entry : headerAttributes.entrySet()) {
            AttributeDef def = entry.getKey();
            String externalId = entry.getValue();
            assert externalId != null;
            boolean successful = addAttribute(header.getLocation(), header.getLocation().getAttributes(time0), def, externalId);
            if (!successful)
                successful = addAttribute(header.getParameter(), header.getParameter().getAttributes(), def, externalId);
            QualifierSet qualifierSet = header.getQualifierSet();
            for (int i = 0, n = qualifierSet.size(); i < n && !successful; i++) {
                Qualifier qualifier = qualifierSet.get(i);
                successful = addAttribute(qualifier, qualifier.getAttributes(), def, externalId);
            }
        }
        return builder.build();
    }

    /**
     * Returns false when this owner has no value, so the caller tries the next owner; several
     * values are logged as a configuration error and also return false. Text and boolean
     * attributes that resolve to null return false, while numbers are always added.
     */
    private boolean addAttribute(Object owner, Attributes attributes, AttributeDef def, String externalId) {
        if (attributes.getValueCount(def) == 0)
            return false;
        else if (attributes.getValueCount(def) > 1) {
            log.error("Config.Error: Multiple value attribute " + def + " for " + owner + " can not be exported");
            return false;
        }
        AttributeDef.Type type = def.getType();
        switch (type) {
            case TEXT:
                String text = attributes.getText(runningTaskRunDescriptor, def);
                if (text == null) return false;
                builder.addString(externalId, text);
                return true;
            case NUMBER:
                double number = attributes.getNumber(runningTaskRunDescriptor, def);
                builder.addDouble(externalId, number);
                return true;
            case BOOLEAN:
                Boolean bool = attributes.getBoolean(runningTaskRunDescriptor, def);
                if (bool == null) return false;
                builder.addBoolean(externalId, bool);
                return true;
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    /**
     * Builds the "parameter location ensembleMember" text used in mapping log messages.
     */
    private static String getParLocEnsIds(FewsTimeSeriesHeader header) {
        return header.getParameterId() + ' ' + header.getLocationId() + ' ' + header.getEnsembleMember();
    }

    /**
     * Converts in place: multiply by the multiplier, then add the increment, plus the scaled
     * location height when either datum flag is set. Example: multiplier 100, increment 0, height
     * 2.5 m and value 1.0 give 100 + 250 = 350. Without a unit conversion only the height is
     * added, and only when datum conversion applies.
     */
    private void convert(float[] values, UnitConversion unitConversion, boolean convertDatum) {
        Container current = this.current;
        if (unitConversion != null) {
            TwoArgFloatMathFunctions.MULTIPLY.run(values, 0, values.length, values, 0, values.length, unitConversion.getMultiplier());
            float increment = unitConversion.getIncrement();
            // The location height, scaled by the multiplier, joins the increment, so a single ADD
            // pass applies both the offset and the datum after the multiplier.
            if (unitConversion.convertDatum() || convertDatum) increment += (float) (current.locationHeight * unitConversion.getMultiplier());
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, increment);
        } else if (convertDatum) {
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, (float) current.locationHeight);
        }
    }

    /**
     * Returns 0 for a domain index beyond the scalar map's axes; getScalars throws when there is
     * no scalar map at the current slot.
     */
    @Override
    public int getDomainAxisValueCount(int domainIndex) {
        ScalarMap scalarMap = getScalars();
        if (scalarMap == null) return 0;
        if (domainIndex >= scalarMap.getDomainAxisCount()) return 0;
        return scalarMap.getDomainAxis(domainIndex).size();
    }

    /**
     * Reads the axis, then applies that axis's domain unit conversion, if any; domain values get
     * no datum shift. An IOException is rethrown unchecked.
     */
    @Override
    public void readDomainAxisValues(int domainIndex, float[] domainAxisValues) {
        try {
            getScalars().getDomainAxis(domainIndex).read(domainAxisValues);
            applyConversions(domainIndex, domainAxisValues);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Fills with missingValue when the slot is missing. Otherwise reads the scalar map values,
     * converts each one and replaces NaN afterwards so missing entries read as missingValue.
     */
    public void readValues(float[] values) {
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
     * Shared precondition check for the scalar-map accessors; throws rather than returning null
     * when the current slot has no scalar map.
     */
    private ScalarMap getScalars() {
        Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");

        if (currentValueIndex == -1) throw new IllegalStateException("ScalarMap is missing");

        ScalarMap res = current.array.getScalarMap(currentValueIndex);
        if (res == null) throw new IllegalStateException("ScalarMap is missing");

        return res;
    }

    /**
     * Null when the current series is not a sample series or no sample exists at this time and
     * location.
     */
    public String getSampleId() {
        if (currentTime == Long.MIN_VALUE) throw new IllegalStateException("First call setContentTimeIndex");
        if (samples == null) throw new IllegalStateException("samples == null");

        Sample sample = getSample();
        if (sample == Sample.NONE)
            return null;
        return sample.getExternalSampleId();
    }

    /**
     * Returns Sample.NONE for no series or a non-sample series. The cached sample is reused when
     * its time and location id match; otherwise Samples is queried, and a miss leaves the cache
     * null so the next call queries again.
     */
    private Sample getSample() {
        Container current = this.current;
        if (current == null) return Sample.NONE;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) current.array.getHeader();
        if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) return Sample.NONE;

        if (sample != null && sample.getTime() == currentTime
                && TextUtils.equals(sample.getLocationId(), header.getLocationId()))
            return sample;

        if (currentTime == Long.MIN_VALUE || samples == null) return Sample.NONE;

        samplesQuery.setLocation(header.getLocation());
        samplesQuery.setTime(currentTime);
        sample = samples.get(samplesQuery);
        if (sample == null)
            return Sample.NONE;
        return sample;
    }

    /**
     * Returns the label only when the enumeration knows the code and it is available for this
     * location at currentTime; otherwise the raw code as Float.toString.
     */
    private String convertToEnumerationLabel(float value) {
        TimeSeriesValueEnumeration enumeration = current.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
        assert enumeration != TimeSeriesValueEnumeration.NONE;
        if (enumeration == TimeSeriesValueEnumeration.NONE)
            return Float.toString(value);
        EnumerationValue res = enumeration.toValue(value);
        if (res == null || !res.isAvailable(current.fewsHeader.getLocation(), currentTime))
            return Float.toString(value);
        else
            return res.getLabel(current.fewsHeader.getLocation(), currentTime);
    }

    /**
     * The location height is added in stored units before the unit conversion, so the conversion
     * applies to it as well; without a unit conversion only the datum shift applies.
     */
    private float applyConversions(float value) {
        if (current.unitConversion != null) {
            if (current.convertDatum || current.unitConversion.convertDatum()) value += (float) current.locationHeight;
            value = current.unitConversion.convert(value);
        } else if (current.convertDatum) {
            value += (float) current.locationHeight;
        }
        return value;
    }

    private void applyConversions(float[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = applyConversions(values[i]);
        }
    }

    /**
     * Leaves the values unchanged for an out-of-range domain index or when that axis has no
     * conversion; only the unit conversion is applied, never a datum shift.
     */
    private void applyConversions(int domainIndex, float[] domainAxisValues) {
        if (current.domainAxisUnitConversions == null || domainIndex <= -1 || domainIndex >= current.domainAxisUnitConversions.length) {
            return;
        } else {
            final UnitConversion currentDomainAxisConversion = current.domainAxisUnitConversions[domainIndex];
            if (currentDomainAxisConversion == null) return;
            for (int i = 0; i < domainAxisValues.length; i++) {
                domainAxisValues[i] = currentDomainAxisConversion.convert(domainAxisValues[i]);
            }
        }
    }
}
