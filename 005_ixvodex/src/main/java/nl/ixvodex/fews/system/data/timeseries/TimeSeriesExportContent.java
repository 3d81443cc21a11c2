/*
 * Presents a set of internal time series through the TimeSeriesContent interface used by
 * exporters. The constructor maps each internal header through an IdMap to one or more external
 * headers and keeps each one in a Container together with its unit, datum, decimal and enumeration
 * settings. Arrays are then attached, either from arrays passed in or by reading a TimeSeriesView.
 * The union of their times, thinned by the export filter, becomes the content time axis. Callers
 * pick a series with setTimeSeriesIndex and a time with setContentTimeIndex. These two calls set
 * current and currentValueIndex, which every value, flag, property and rating curve getter reads;
 * arrays that were not read up front are read one at a time on demand.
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

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataEnumerationValue;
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
import nl.ixvodex.fews.system.data.config.region.RegionProducts;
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
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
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
External content provider for giving access to FEWS time series data.
 */
public class TimeSeriesExportContent implements TimeSeriesContent {

    private static final Logger log = LogManager.getLogger();

    /**
     * Internal headers in the order given; containers follow this order, and putArrays relies on
     * the arrays coming in the same order.
     */
    private final FewsTimeSeriesHeaders headers;
    private final TimeZone defaultTimeZone;
    private final AnnotationMetadataSchema annotationMetadataSchema;

    /**
     * Package-private and not final; getProperties reads it only for TEXT arrays when an
     * annotation schema other than NONE is set.
     */
    boolean convertAnnotationEnumerationPropertyValuesToLabels;
    /**
     * Long.MIN_VALUE means the external headers keep the forecast time copied from the internal
     * header; any other value overrides it in createHeader.
     */
    private long forecastTime = Long.MIN_VALUE;
    /**
     * Parallel to dateFormats: the pattern at index k was used to build the format at index k.
     * formatTime matches patterns by reference, not by equals.
     */
    private String[] datePatterns = Clasz.strings.emptyArray();
    private FastDateFormat[] dateFormats = FastDateFormat.clasz.emptyArray();
    /**
     * Scratch buffer that formatValue hands to TextUtils.format, so numeric formatting reuses one
     * buffer across calls.
     */
    private final char[] charBuffer = new char[40];

    /**
     * When true, isValueMissing also treats unreliable values as missing, which affects the value
     * getters and the export filter's omit-missing check.
     */
    private boolean unreliablesAsMissings = false;
    /**
     * One entry per external id of each mapped header, so its length and indices can differ from
     * headers: headers without an id mapping get no entry, and headers with several ids get
     * several.
     */
    private Container[] containers;
    /**
     * Together with seriesChangeCount, tells loadArray whether the caller changes time more often
     * than series; when times lead, all cached arrays are dropped before a new read.
     */
    private int timeChangeCount = 0;
    private int seriesChangeCount = 0;
    private final CustomFlagSources customFlagSources;
    private final FlagSourceColumns flagSourceColumns;
    /**
     * Cache for getStringFlag. The last int flag and its text are kept so repeated equal flags
     * don't build a new String each time.
     */
    private String lastStringFlag = null;
    private int lastIntFlag = Integer.MIN_VALUE;

    /**
     * Reused query object for sample lookups in getSample and getProperties; it is set to the
     * current location and time before each query.
     */
    private final SamplesQuery samplesQuery = new SamplesQuery();
    /**
     * Shared by every createAttributes call, which clears it first, so the attributes of one
     * header never leak into the next.
     */
    private final Properties.Builder builder = new Properties.Builder();
    private final IntMap<?> duplicateAttributeDetector = new IntMap();
    /**
     * Null until setTimeSeriesInfos is called; hasStatistics reports whether it is set, and
     * getStatistics throws while it is null.
     */
    private TimeSeriesInfos timeSeriesInfos = null;
    /**
     * The product maps are keyed by internal header and can be replaced wholesale by the setters;
     * getProduct looks up all three by the current array's header.
     */
    private Map<FewsTimeSeriesHeader, ProductInfo[]> productInfos = new HashMap<>();
    private Map<FewsTimeSeriesHeader, Product> products = new HashMap<>();
    private Map<FewsTimeSeriesHeader, Long> productTimes = new HashMap<>();
    /**
     * Maps each attribute definition to the key under which its value is written in the external
     * header; an empty map makes createAttributes return Properties.NONE.
     */
    private final Map<AttributeDef, String> headerAttributes;
    private final FlagConversions flagConversions;

    /**
     * The default missing value and its text are fixed at construction. The missingValue fields
     * further down start equal to them and can later be changed by setMissingValue.
     */
    private final float defaultMissingValue;
    private final String defaultMissingValueText;
    private final boolean defaultMissingValueContainsDecimalSeparator;
    /**
     * Internal flag 9 after flag conversion, computed once; getFlag and getFlagName report it for
     * times where the current series has no available value.
     */
    private final int convertedMissingFlag;


    /**
     * Properties of a time series. This class holds the original (internal) time series header combined
     * with the information from the external id.
     */
    private static class Container {
        /**
         * Used to create and grow Container arrays in the constructor through newArray,
         * ensureCapacity and resizeArray.
         */
        static Clasz<Container> clasz = Clasz.get(Container.class);

        /**
         * Null until putArrays or loadArray attaches the array; loadArray may also set it back to
         * null for every container.
         */
        TimeSeriesArray<FewsTimeSeriesHeader> array;

        /**
         * The internal header; several containers share it when the IdMap yields several external
         * ids. Lookups compare it by identity.
         */
        FewsTimeSeriesHeader fewsHeader;
        TimeSeriesHeader header;
        /**
         * Conversion for the main values; null means values are passed through, apart from a
         * possible datum shift.
         */
        UnitConversion unitConversion;
        UnitConversion ratingCurveStageUnitConversion;
        UnitConversion ratingCurveDischargeUnitConversion;
        /**
         * One entry per domain axis; an entry is null when there is no conversion for that axis.
         */
        UnitConversion[] domainAxisUnitConversions;

        /**
         * Both bounds are passed to TextUtils.format in formatValue; with a configured precision
         * they are set to the same number.
         */
        int minNumberOfDecimals;
        int maxNumberOfDecimals;
        /**
         * Z of the location's geo point at time Long.MAX_VALUE; it is added to values when a datum
         * conversion applies. It may be NaN.
         */
        double locationHeight;
        /**
         * True only when datum conversion was requested, the parameter group has a datum, and the
         * location height is neither NaN nor 0.
         */
        boolean convertDatum;
        boolean convertRatingCurveStageDatum;
        boolean convertToEnumerationLabels;
        /**
         * Before an array is attached, these span all time, so any content time passes the range
         * check and triggers a load. For an empty array they become MAX and MIN, so no time is
         * ever in range.
         */
        long startTime = Long.MIN_VALUE;
        long endTime = Long.MAX_VALUE;
    }

    /**
     * Sorted content time axis shared by all series; setContentTimeIndex indexes into it.
     */
    private long[] times = null;
    /**
     * Runs from the first to the last content time, or is Period.NEVER when there are no times.
     */
    private Period period = null;
    private float missingValue = Float.NaN;
    /**
     * Text written for missing numeric and text values; its decimal point may be swapped for the
     * caller's separator in formatValue.
     */
    private String missingValueText = "NaN";
    private boolean missingValueContainsDecimalSeparator = false;
    /**
     * Long.MIN_VALUE means no time has been selected yet; the getters that need a value throw
     * until setContentTimeIndex has been called.
     */
    private long currentTime = Long.MIN_VALUE;
    /**
     * Index into the current array at currentTime, or -1 when the series has no value there or the
     * value fails the export filter.
     */
    private int currentValueIndex = -1;
    /**
     * Null until the first setTimeSeriesIndex call; it is never reset afterwards.
     */
    private Container current = null;
    /**
     * Last sample looked up by getSample, reused while time and location id match.
     */
    private Sample sample = null;
    /**
     * When true, the first setTimeSeriesIndex call makes sure every external header has an integer
     * ensemble member id.
     */
    private boolean requireEnsembleMemberIndices = true;

    private TimeSeriesView timeSeriesView = null;
    /**
     * Its time0 picks the attribute values exported in header attributes; TaskRunDescriptor.NONE
     * makes createAttributes use Long.MAX_VALUE instead.
     */
    private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
    private Samples samples = null;
    /**
     * Decides which times and values count as available: omit missing values, keep only manual
     * changes, or require a flag source column to be set.
     */
    private final TimeSeriesExportContentFilter exportFilter;


    /**
     * Shared by all public constructors; it builds the containers but attaches no arrays. Callers
     * must follow up with setTimeSeriesArrays or setTimeSeriesView, because times, period and
     * array fields stay unset until then.
     */
    private TimeSeriesExportContent(FewsTimeSeriesHeaders headers, final TimeZone defaultTimeZone, final FlagConversions flagConversions,
                                    final CustomFlagSources customFlagSources, final FlagSourceColumns flagSourceColumns,
                                    final UnitConversions unitConversions, final IdMap idMap, final long forecastTime,
                                    final float missingValue, final String missingValueText, final boolean convertDatum,
                                    final TimeSeriesExportContentFilter exportFilter,
                                    final boolean convertUIUnit, final boolean convertToEnumerationLabels,
                                    final boolean convertAnnotationEnumerationPropertyValuesToLabels,
                                    final Map<AttributeDef, String> attributes, int precision,
                                    final Map<Parameter, Parameter> parameterMap,
                                    final AnnotationMetadataSchema annotationMetadataSchema) {
        this.headers = headers;
        this.headerAttributes = attributes;

        this.defaultTimeZone = defaultTimeZone;
        this.customFlagSources = customFlagSources;
        this.flagSourceColumns = flagSourceColumns;
        this.annotationMetadataSchema = annotationMetadataSchema;

        this.convertAnnotationEnumerationPropertyValuesToLabels = convertAnnotationEnumerationPropertyValuesToLabels;

        // Sized to the number of headers as a first guess; it grows through ensureCapacity when
        // headers map to several ids and is trimmed after the loop.
        containers = Container.clasz.newArray(headers.size());

        this.forecastTime = forecastTime;
        this.flagConversions = flagConversions;
        this.defaultMissingValue = missingValue;
        this.defaultMissingValueText = missingValueText;
        // Precomputed so getDefaultMissingValue(char) only replaces '.' when there is one; for
        // example "-999.0" with ',' becomes "-999,0".
        this.defaultMissingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
        this.missingValue = missingValue;
        this.missingValueText = missingValueText;
        this.missingValueContainsDecimalSeparator = this.missingValueText.indexOf('.') != -1;
        // With no flag conversions, the raw 9 is reported for absent values.
        this.convertedMissingFlag = (flagConversions == null) ? 9 : flagConversions.convert(9);

        // Scratch id objects reused for every header and by the id helper methods, which overwrite
        // them; each use must copy the header in again first.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();

        int containerIndex = 0;
        for (int headerIndex = 0, numberOfHeaders = headers.size(); headerIndex < numberOfHeaders; ++headerIndex) {
            FewsTimeSeriesHeader header = headers.get(headerIndex);

            final UnitConversion unitConversion;
            // Explicit unit conversions take priority. Without them, the parameter group's display
            // unit conversion is used only when convertUIUnit is set; otherwise values keep their
            // unit.
            if (unitConversions != null) {
                unitConversion = unitConversions.getUnitConverter(header.getUnit());
            } else if (convertUIUnit) {
                //If UnitConversion is not set, use display unit conversion
                unitConversion = header.getParameter().getGroup().getDisplayUnitConversion();
            } else {
                unitConversion = null;
            }
            // Records product data for the header; processProducts returns at once when the
            // product map is null or empty.
            processProducts(header);

            String ratingCurveStageUnit = header.getRatingCurveStageUnit();
            // Stage and discharge units are converted only with explicit unit conversions, never
            // with the display unit conversion used for values.
            final UnitConversion ratingCurveStageUnitConversion = unitConversions != null && ratingCurveStageUnit != null ?
                    unitConversions.getUnitConverter(ratingCurveStageUnit) : null;
            String ratingCurveDischargeUnit = header.getRatingCurveDischargeUnit();
            final UnitConversion ratingCurveDischargeUnitConversion = unitConversions != null && ratingCurveDischargeUnit != null ?
                    unitConversions.getUnitConverter(ratingCurveDischargeUnit) : null;

            // A replacement parameter takes the place of the header's domain parameters;
            // createHeader then also overrides the domain unit, standard name, direction, name and
            // modifier from it.
            Parameter replacingParameter = parameterMap.get(header.getParameter());
            Parameters domainParameters = replacingParameter == null ? header.getDomainParameters() : replacingParameter;

            // Null means a domain parameter had no mapping or an ambiguous one. That header is
            // then skipped entirely and gets no container.
            String[] externalDomainParameterIds = getExternalDomainParameterIds(idMap, internalId, externalIds, header, domainParameters);

            if (externalDomainParameterIds == null) {
                continue;
            }

            UnitConversion[] domainAxisUnitConversions = getDomainUnitConversions(header, unitConversions, domainParameters);

            // Null when there is no parent, no mapping or more than one mapping; the external
            // header then has no parent location id.
            String externalParentLocationId = getExternalParentLocationId(idMap, internalId, externalIds, header);

            // Re-copy the header because the helper calls above left internalId holding a domain
            // parameter or the parent location.
            internalId.copyFrom(header);
            idMap.toExternal(internalId, externalIds);
            if (externalIds.isEmpty()) {
                log.warn("No Id mapping found for %s in %s", getParLocEnsIds(header), idMap.getConfigFile());
                continue;
            }
            int minNumberOfDecimals = 0;
            // Resolution is scaled into the output unit before the decimals are derived; for
            // example 0.01 with a multiplier of 100 becomes 1.0.
            float valueResolution = header.getParameter().getValueResolution();
            if (unitConversion != null) {
                valueResolution *= unitConversion.getMultiplier();
            }
            int maxNumberOfDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(valueResolution);
            // Integer.MIN_VALUE means no precision was configured. With maxNumberOfDecimals 3 and
            // precision 2, both bounds become 2, so every value shows exactly two decimals; a
            // precision above the maximum is ignored with a warning.
            if (precision != Integer.MIN_VALUE) {
                if (maxNumberOfDecimals >= precision) {
                    maxNumberOfDecimals = minNumberOfDecimals = precision;
                } else {
                    log.warn("Config.Warn: value resolution of parameter %s results in a maximum of %d decimals, but precision is set higher. Ignoring precision configuration.", header.getParameter(), maxNumberOfDecimals);
                }
            }

            // One container per external id, all sharing the same internal header, conversions and
            // decimals.
            for (int i = 0, n = externalIds.size(); i < n; i++) {
                TimeSeriesHeader externalHeader = createHeader(header, unitConversion, ratingCurveStageUnitConversion, ratingCurveDischargeUnitConversion,
                        domainAxisUnitConversions, externalIds.get(i), externalDomainParameterIds, externalParentLocationId, idMap, replacingParameter);
                if (externalHeader == null) {
                    continue;
                }

                Container container = new Container();
                container.unitConversion = unitConversion;
                container.ratingCurveStageUnitConversion = ratingCurveStageUnitConversion;
                container.ratingCurveDischargeUnitConversion = ratingCurveDischargeUnitConversion;
                container.domainAxisUnitConversions = domainAxisUnitConversions;
                container.fewsHeader = header;
                container.header = externalHeader;
                container.minNumberOfDecimals = minNumberOfDecimals;
                container.maxNumberOfDecimals = maxNumberOfDecimals;
                container.locationHeight = header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                container.convertDatum = convertDatum && header.getParameter().getGroup().hasDatum()
                        && !Double.isNaN(container.locationHeight)
                        && container.locationHeight != 0;
                // Unlike convertDatum, this does not require a non-zero or non-NaN location
                // height; the stage parameter group only needs a datum.
                container.convertRatingCurveStageDatum = convertDatum && header.getRatingCurveStageParameter().getGroup().hasDatum();
                // Enumeration labels apply only when requested and the parameter group has an
                // enumeration; getValue then returns raw codes instead of converted values.
                container.convertToEnumerationLabels = convertToEnumerationLabels && !header.getParameter().getGroup().getTimeSeriesValueEnumeration().isNone();

                containers = Container.clasz.ensureCapacity(containers, containerIndex + 1);
                containers[containerIndex++] = container;
            }
        }
        // Trim to the number of containers actually made, which may be smaller than headers.size()
        // when headers were skipped.
        containers = Container.clasz.resizeArray(containers, containerIndex);
        this.exportFilter = exportFilter;
    }

    /**
     * Stores the first applicable product of the region config for the header, keeping entries
     * already present (putIfAbsent). It reads the region config through timeSeriesView, so a
     * non-empty product map needs the view set.
     */
    private void processProducts(FewsTimeSeriesHeader header) {
        if (products == null || products.isEmpty()) {
            return;
        }

        RegionProducts regionProducts = this.timeSeriesView.getRegionConfig().getProducts();
        if (regionProducts == null) {
            return;
        }

        Product product = regionProducts.getFirstApplicableProduct(header);
        if (product != null) {
            products.putIfAbsent(header, product);
            ProductInfo[] productInfo = productInfos.get(header);
            productInfos.putIfAbsent(header, productInfo);
            long productTime = ProductUtils.getProductTime(header);
            productTimes.putIfAbsent(header, productTime);
        }
    }

    /**
     * One slot per domain parameter of the header; all slots stay null when there are no unit
     * conversions. Each slot holds the converter for that domain parameter group's unit.
     */
    private static UnitConversion[] getDomainUnitConversions(FewsTimeSeriesHeader header, UnitConversions unitConversions, Parameters domainParameters) {
        UnitConversion[] domainUnitConversions = new UnitConversion[header.getDomainParameterCount()];
        if (unitConversions == null) {
            return domainUnitConversions;
        }

        for (int i = 0; i < domainUnitConversions.length; i++) {
            String domainParameterGroupUnit = domainParameters.get(i).getGroup().getUnit();
            domainUnitConversions[i] = unitConversions.getUnitConverter(domainParameterGroupUnit);
        }
        return domainUnitConversions;
    }

    /**
     * Maps the header with its location replaced by the parent location. Only a single unambiguous
     * mapping yields an id; no parent, no mapping or several mappings give null, the last two with
     * a debug log.
     */
    private static String getExternalParentLocationId(IdMap idMap, InternalId internalId, ExternalIds externalIds, FewsTimeSeriesHeader header) {
        Location internalParentLocation = header.getLocation().getParentLocation();
        if (internalParentLocation.isNone()) {
            return null;
        }

        internalId.copyFrom(header);
        internalId.setLocation(internalParentLocation);
        idMap.toExternal(internalId, externalIds);
        if (externalIds.isEmpty()) {
            log.debug("Config.Debug: No Id mapping found for parent locations %s in %s in %s", internalParentLocation.getId(), getParLocEnsIds(header), idMap.getConfigFile());
            return null;
        }
        if (externalIds.size() > 1) {
            log.debug("Config.Debug: Parent location %s mapped to multiple external parameter ids %s in %s", internalParentLocation.getId(), getParLocEnsIds(header), idMap.getConfigFile());
            return null;
        }
        return externalIds.get(0).getLocationId();
    }

    /**
     * Returns an empty array when there are no domain parameters. Each domain parameter must map
     * to exactly one external parameter id; the first one that maps to zero or several makes the
     * whole result null, with an error logged.
     */
    private String[] getExternalDomainParameterIds(IdMap idMap, InternalId internalId, ExternalIds externalIds, FewsTimeSeriesHeader header, Parameters domainParameters) {
        if (domainParameters.isEmpty()) {
            return Clasz.strings.emptyArray();
        }
        internalId.copyFrom(header);
        String[] externalDomainParameterIds = new String[domainParameters.size()];
        for (int i = 0; i < externalDomainParameterIds.length; i++) {
            Parameter internalDomainParameter = domainParameters.get(i);
            internalId.setParameter(internalDomainParameter);
            idMap.toExternal(internalId, externalIds);
            if (externalIds.isEmpty()) {
                log.error("Config.Error: No Id mapping found for domain parameter %s in %s in %s", internalDomainParameter, getParLocEnsIds(header), idMap.getConfigFile());
                return null;
            }
            if (externalIds.size() > 1) {
                log.error("Config.Error: Domain parameter %s mapped to multiple external parameter ids %s in %s", internalDomainParameter, getParLocEnsIds(header), idMap.getConfigFile());
                return null;
            }
            externalDomainParameterIds[i] = externalIds.get(0).getParameterId();
        }
        return externalDomainParameterIds;
    }

    /**
     * Used when all arrays are in memory: attach them to containers, build the content times, then
     * derive the period from the first and last time.
     */
    private void setTimeSeriesArrays(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        putArrays(arrays);
        // Every container should have found its array, and since containers are in header order,
        // checking the last one is enough.
        assert containers.length == 0 || containers[containers.length - 1].array != null;

        updateLoadedTimes(arrays, false);
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Sets times to the union of all array times. When the export filter is active, only times
     * where some array has an available value are kept; with loadAll and identical regular times
     * in every array, all times are kept.
     */
    private void updateLoadedTimes(TimeSeriesArrays arrays, boolean loadAll) {
        long[] loadedTimes = arrays.toAllTimesArray();
        times = loadedTimes;

        boolean timesEqualsForAll = arrays.timesEqualsForAll();
        TimeStep commonTimeStep = arrays.getCommonTimeStep();
        // With the same regular time step in every array and loadAll, the full union is kept even
        // when a filter is active.
        if (timesEqualsForAll && loadAll && commonTimeStep != null && commonTimeStep != IrregularTimeStep.INSTANCE) {
            return;
        }

        if (!exportFilter.isActive()) {
            return;
        }

        int validTimesCount = 0;
        for (int i = 0; i < loadedTimes.length; i++) {
            // When all arrays share the same times, the union index is also the index in each
            // array, so a direct positional check replaces a time lookup.
            boolean isNonManualEditTime = (timesEqualsForAll ? isAnyValueAvailableForIndex(arrays, i) : isAnyValueAvailableForTime(arrays, loadedTimes[i]));
            if (isNonManualEditTime) {
                // Compacts the kept times to the front in place. For example, with times [t0, t1,
                // t2] and only t1 available, validTimesCount ends at 1 and times becomes [t1].
                if (i != validTimesCount) {
                    loadedTimes[validTimesCount] = loadedTimes[i];
                }
                validTimesCount++;
            }
        }

        if (validTimesCount != loadedTimes.length) {
            times = LongArrayUtils.resize(loadedTimes, validTimesCount);
        }
    }

    /**
     * True when at least one array passes isTimeAvailable at the given index; this assumes every
     * array has the same times.
     */
    private boolean isAnyValueAvailableForIndex(TimeSeriesArrays<?> arrays, int index) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray<?> array = arrays.get(i);
            if (isTimeAvailable(array, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as above, but looks up the time in each array, skipping arrays that lack it.
     */
    private boolean isAnyValueAvailableForTime(TimeSeriesArrays<?> arrays, long time) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray<?> array = arrays.get(i);
            int timeIndex = array.indexOfTime(time);
            if (timeIndex != -1 && isTimeAvailable(array, timeIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks containers and arrays together, matching by header identity. Consecutive containers
     * sharing a header get the same array because the loop only advances when headers differ. If
     * the arrays run out, the remaining containers keep a null array and are read later by
     * loadArray.
     */
    private void putArrays(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        if (containers.length == 0) {
            return;
        }

        int arrayIndex = 0;
        // arrays must hold at least one array whenever there are containers.
        TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(arrayIndex++);

        for (Container container : containers) {
            while (array.getHeader() != container.fewsHeader) {
                if (arrayIndex == arrays.size()) {
                    return;
                }
                array = arrays.get(arrayIndex++);
            }
            container.array = array;
            // An empty array gets an empty range (start MAX, end MIN), so range checks later skip
            // it without reading.
            container.startTime = array.isEmpty() ? Long.MAX_VALUE : array.getStartTime();
            container.endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
        }
    }

    /**
     * Reads data through the view; no explicit unit conversion, no flag source column filter, no
     * forecast time override, no precision, no parameter replacement and no annotation schema.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView, FewsTimeSeriesHeaders headers, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final IdMap idMap,
                                   final float missingValue, final String missingValueText, final boolean convertDatum, final boolean exportMissingValues,
                                   final boolean convertUIUnit,
                                   final Map<AttributeDef, String> attributes,
                                   final boolean loadAll)
            throws DataStoreException {

        // Custom flag sources and flag source columns come from the view's region config;
        // unitConversions is null, so convertUIUnit decides whether display units apply.
        this(headers, defaultTimeZone, flagConversions, timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(), null, idMap, Long.MIN_VALUE,
                missingValue, missingValueText, convertDatum, new TimeSeriesExportContentFilter(exportMissingValues, FlagSourceColumn.NONE),
                convertUIUnit, false, false, attributes, Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesView(timeSeriesView, loadAll);
    }

    /**
     * The most complete view-based variant: explicit unit conversions, annotation schema, forecast
     * time override, enumeration labels, a full export filter, precision and parameter
     * replacement.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView, FewsTimeSeriesHeaders headers, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final UnitConversions unitConversions,
                                   final IdMap idMap, final AnnotationMetadataSchema annotationMetadataSchema, final long forecastTime, final float missingValue,
                                   final String missingValueText, final boolean convertDatum, final boolean convertToEnumerationLabels,
                                   final boolean convertAnnotationEnumerationPropertyValuesToLabels, final TimeSeriesExportContentFilter exportFilter,
                                   final Map<AttributeDef, String> attributes, final boolean loadAll, int precision,
                                   final Map<Parameter, Parameter> parameterMap)
            throws DataStoreException {

        this(headers, defaultTimeZone, flagConversions, timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(), unitConversions, idMap, forecastTime,
                missingValue, missingValueText, convertDatum, exportFilter, false, convertToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, attributes, precision, parameterMap, annotationMetadataSchema);

        setTimeSeriesView(timeSeriesView, loadAll);
    }

    /**
     * View-based variant that filters on the given flag source column in addition to the
     * missing-value option.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView, FewsTimeSeriesHeaders headers, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions,
                                   final UnitConversions unitConversions, final IdMap idMap,
                                   final float missingValue, final String missingValueText, final boolean convertDatum, final boolean exportMissingValues,
                                   final Map<AttributeDef, String> attributes,
                                   final FlagSourceColumn filterFlagSourceColumn,
                                   final boolean loadAll)
            throws DataStoreException {

        this(headers, defaultTimeZone, flagConversions, timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(), unitConversions,
                idMap, Long.MIN_VALUE, missingValue, missingValueText, convertDatum,
                new TimeSeriesExportContentFilter(exportMissingValues, filterFlagSourceColumn),
                false, false, false, attributes, Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesView(timeSeriesView, loadAll);
    }

    /**
     * Like the previous variant, but it can also write enumeration labels instead of numeric
     * codes.
     */
    public TimeSeriesExportContent(final TimeSeriesView timeSeriesView, FewsTimeSeriesHeaders headers, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions,
                                   final UnitConversions unitConversions, final IdMap idMap,
                                   final float missingValue, final String missingValueText, final boolean convertDatum, final boolean convertToEnumerationLabels,
                                   final boolean exportMissingValues,
                                   final Map<AttributeDef, String> attributes,
                                   final FlagSourceColumn filterFlagSourceColumn,
                                   final boolean loadAll)
            throws DataStoreException {

        this(headers, defaultTimeZone, flagConversions, timeSeriesView.getRegionConfig().getCustomFlagSources(),
                timeSeriesView.getRegionConfig().getFlagSourceColumns(), unitConversions, idMap, Long.MIN_VALUE,
                missingValue, missingValueText, convertDatum, new TimeSeriesExportContentFilter(exportMissingValues, filterFlagSourceColumn),
                false, convertToEnumerationLabels, false, attributes, Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesView(timeSeriesView, loadAll);
    }

    /**
     * Uses arrays that were already read. The view is set only afterwards, so it supplies the
     * running task run and region config but is not used to read times.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays arrays, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions, final IdMap idMap,
                                   final float missingValue, final String missingValueText, final boolean convertDatum, final boolean exportMissingValues,
                                   final TimeSeriesView timeSeriesView) {

        this(FewsTimeSeriesHeaders.getHeaders(arrays), defaultTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, Long.MIN_VALUE,
                missingValue, missingValueText, convertDatum, new TimeSeriesExportContentFilter(exportMissingValues, FlagSourceColumn.NONE),
                false, false, false, Collections.emptyMap(), Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesArrays(arrays);
        this.timeSeriesView = timeSeriesView;
        // Set after construction; with the empty attribute map passed above, header attributes
        // don't depend on it.
        runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();

    }

    /**
     * Array-based variant that also supplies samples, used by getTime, getSampleId and
     * getProperties for sample series.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays arrays, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions, final IdMap idMap, final Samples samples,
                                   final float missingValue, final String missingValueText, final boolean convertDatum,
                                   final boolean exportMissingValues) {

        this(FewsTimeSeriesHeaders.getHeaders(arrays), defaultTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, Long.MIN_VALUE,
                missingValue, missingValueText, convertDatum, new TimeSeriesExportContentFilter(exportMissingValues, FlagSourceColumn.NONE),
                false, false, false, Collections.emptyMap(), Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesArrays(arrays);

        this.samples = samples;
    }

    /**
     * Array-based variant with parameter replacement for domain parameters.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays arrays, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns,
                                   final UnitConversions unitConversions, final IdMap idMap,
                                   final float missingValue, final String missingValueText, final boolean convertDatum,
                                   final boolean exportMissingValues, final Map<Parameter, Parameter> parameterMap) {

        this(FewsTimeSeriesHeaders.getHeaders(arrays), defaultTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, Long.MIN_VALUE,
                missingValue, missingValueText, convertDatum, new TimeSeriesExportContentFilter(exportMissingValues, FlagSourceColumn.NONE),
                false, false, false, Collections.emptyMap(), Integer.MIN_VALUE, parameterMap, AnnotationMetadataSchema.NONE);

        setTimeSeriesArrays(arrays);

    }

    /**
     * Array-based variant with samples, enumeration labels and header attributes.
     * runningTaskRunDescriptor stays NONE, so attributes use Long.MAX_VALUE as their time.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays arrays, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns, final UnitConversions unitConversions,
                                   final IdMap idMap, final Samples samples, final float missingValue,
                                   final String missingValueText, final boolean convertDatum, final boolean convertToEnumerationLabels, final boolean exportMissingValues,
                                   final Map<AttributeDef, String> attributes) {

        this(FewsTimeSeriesHeaders.getHeaders(arrays), defaultTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, Long.MIN_VALUE, missingValue, missingValueText, convertDatum,
                new TimeSeriesExportContentFilter(exportMissingValues, FlagSourceColumn.NONE), false, convertToEnumerationLabels, false, attributes, Integer.MIN_VALUE, Collections.emptyMap(), AnnotationMetadataSchema.NONE);

        setTimeSeriesArrays(arrays);

        this.samples = samples;
    }


    /**
     * Array-based variant with forecast time override, annotation label conversion, a full export
     * filter and an annotation schema.
     */
    public TimeSeriesExportContent(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final TimeZone defaultTimeZone,
                                   final FlagConversions flagConversions, final CustomFlagSources customFlagSources,
                                   final FlagSourceColumns flagSourceColumns, final UnitConversions unitConversions,
                                   final IdMap idMap, final long forecastTime, final float missingValue,
                                   final String missingValueText, final boolean convertDatum, final boolean convertToEnumerationLabels, final boolean convertAnnotationEnumerationPropertyValuesToLabels,
                                   final TimeSeriesExportContentFilter exportFilter, final Map<AttributeDef, String> attributes, final AnnotationMetadataSchema annotationMetadataSchema) {

        this(FewsTimeSeriesHeaders.getHeaders(arrays), defaultTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, forecastTime, missingValue, missingValueText, convertDatum,
                exportFilter, false, convertToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, attributes, Integer.MIN_VALUE, Collections.emptyMap(), annotationMetadataSchema);

        setTimeSeriesArrays(arrays);
    }

    /** Cache to speed up activation by {@link #getTimeSeriesHeader(nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader)}. */
    private int lastIndex = -1;

    /**
     * Finds the external header for an internal header by identity, starting just after the last
     * hit and wrapping around. When one header has several containers, say at 3 and 4, repeated
     * calls return 3, then 4, then 3 again. Returns null when there is no match.
     */
    public TimeSeriesHeader getTimeSeriesHeader(FewsTimeSeriesHeader fewsTimeSeriesHeader) {

        final Container[] containers = this.containers;
        for (int i = lastIndex + 1; i < containers.length; i++) {
            final Container container = containers[i];
            if (container.fewsHeader == fewsTimeSeriesHeader) {
                lastIndex = i;
                return container.header;
            }
        }
        // The wrap-around pass covers indices 0 to lastIndex inclusive, capped at the last
        // container, so lastIndex itself is checked again on this pass.
        for (int k = 0, len = Math.min(lastIndex, containers.length - 1); k <= len; k++) {
            final Container container = containers[k];
            if (container.fewsHeader == fewsTimeSeriesHeader) {
                lastIndex = k;
                return container.header;
            }
        }
        return null;
    }

    /**
     * Reverse lookup from external to internal header, with the same wrap-around search; it shares
     * lastIndex with getTimeSeriesHeader.
     */
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesHeader externalTimeSeriesHeader) {
        final Container[] containers = this.containers;
        for (int i = lastIndex + 1; i < containers.length; i++) {
            final Container container = containers[i];
            if (container.header == externalTimeSeriesHeader) {
                lastIndex = i;
                return container.fewsHeader;
            }
        }
        for (int k = 0, len = Math.min(lastIndex, containers.length - 1); k <= len; k++) {
            final Container container = containers[k];
            if (container.header == externalTimeSeriesHeader) {
                lastIndex = k;
                return container.fewsHeader;
            }
        }
        return null;
    }

    /**
     * Reads all headers through the view with 10485760 passed as the read limit. If the view
     * reports that it stayed within memory, every array is attached as usual; otherwise only the
     * arrays read so far are attached, and the times of the rest are estimated or read one by one.
     */
    private void setTimeSeriesView(TimeSeriesView timeSeriesView, final boolean loadAll)
            throws DataStoreException {
        this.samples = timeSeriesView.getSamples();
        this.timeSeriesView = timeSeriesView;
        this.runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
        // Attributes for external headers were built in the constructor, before
        // runningTaskRunDescriptor was set here.
        TimeSeriesArrays arrays = timeSeriesView.read(headers, 10485760L, true);

        if (!timeSeriesView.isMaxMemoryExceeded()) {
            setTimeSeriesArrays(arrays);
            return;
        }

        // Partial load: containers past the last returned array keep a null array and are read on
        // demand by loadArray.
        putArrays(arrays);
        updateLoadedTimes(arrays, loadAll);
        updateNonLoadedTimes(loadAll);
        period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
    }

    /**
     * Adds times for containers with no array. Regular series with a bounded view period add their
     * time step grid over that period unless an attached array already has the same step and
     * period. Headers that can't be predicted this way are read one at a time. With an active
     * filter, only times that pass it are added.
     */
    private void updateNonLoadedTimes(final boolean loadAll)
            throws DataStoreException {
        // Compose set of all times
        final Set<CompoundKey<TimeStep, Period>> nonLoadedFixedTimes = getNonLoadedFixedTimes(loadAll);
        final FewsTimeSeriesHeaders unknownTimesHeaders = getUnknownTimesHeaders(loadAll);

        if (unknownTimesHeaders.isEmpty() && nonLoadedFixedTimes.isEmpty()) {
            return; // No need to recalculate, is same as original array times
        }

        // Used only to collect and merge times; its values are not used.
        TimeSeriesArray<TimeSeriesHeader> timeSet = new TimeSeriesArray<>(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);

        timeSet.ensureTimes(times);

        for (CompoundKey<TimeStep, Period> nonLoadedFixedTime : nonLoadedFixedTimes) {
            TimeStep timeStep = nonLoadedFixedTime.getKey0();
            Period period = nonLoadedFixedTime.getKey1();
            // A regular time step array filled over the period gives exactly the grid times of
            // that step.
            TimeSeriesArray<TimeSeriesHeader> header = new TimeSeriesArray<>(TimeSeriesHeader.NONE, timeStep);
            header.ensurePeriod(period);
            timeSet.putAll(header);
        }

        if (!exportFilter.isActive()) {
            for (int i = 0, n = unknownTimesHeaders.size(); i < n; i++) {
                // With no filter active, every time of each read header is added.
                TimeSeriesArray<FewsTimeSeriesHeader> read = timeSeriesView.read(unknownTimesHeaders.get(i));
                if (read != null) {
                    timeSet.putAll(read);
                }
            }

            times = timeSet.toTimesArray();
            return;
        }

        // Reused per header: after clear it holds only the times of this header that pass the
        // filter, and these are then merged into timeSet.
        TimeSeriesArray<TimeSeriesHeader> filteredTimeSet = new TimeSeriesArray<>(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
        for (int i = 0, n = unknownTimesHeaders.size(); i < n; i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> read = timeSeriesView.read(unknownTimesHeaders.get(i));
            if (read != null) {
                filteredTimeSet.clear();
                for (int j = 0, size = read.size(); j < size; j++) {
                    if (isTimeAvailable(read, j)) {
                        // The value 1 is a placeholder; only the time is used.
                        filteredTimeSet.putValue(read.getTime(j), 1);
                    }
                }

                timeSet.ensureTimes(filteredTimeSet.toTimesArray());
            }
        }
        times = timeSet.toTimesArray();
    }

    /**
     * A value is available only if it passes each active filter in turn: not missing, a qualifying
     * manual edit, and a non-zero entry in the filter's flag source column. With no filter set,
     * every index is available.
     */
    private boolean isTimeAvailable(final TimeSeriesArray<?> array, final int index) {
        assert index >= 0;

        if (exportFilter.omitMissingValues()) {
            if (isValueMissing(array, index)) {
                return false;
            }
        }
        if (exportFilter.omitNonManualChanges()) {
            if (!isCorrectManualEdit(array, index)) {
                return false;
            }
        }
        FlagSourceColumn filterOnFlagSourceColumn = exportFilter.filterOnFlagSourceColumn();

        return filterOnFlagSourceColumn.isNone() || array.getColumnFlagSource(index, filterOnFlagSourceColumn.getStorageKey()) != 0;
    }

    /**
     * Collects (time step, view period) pairs for unloaded regular series with a bounded view
     * period, leaving out pairs already covered by a loaded array. With an active filter and no
     * loadAll it returns empty, because getUnknownTimesHeaders then sends those headers to be read
     * and filtered instead.
     */
    private Set<CompoundKey<TimeStep, Period>> getNonLoadedFixedTimes(boolean loadAll) {
        if (exportFilter.isActive() && !loadAll) {
            return Collections.emptySet();
        }

        // Get set of all loaded fixed times
        final Set<CompoundKey<TimeStep, Period>> loadedFixedTimes = getLoadedFixedTimes();

        final Set<CompoundKey<TimeStep, Period>> set = new HashSet<>();
        for (Container container : containers) {
            if (container.array != null) {
                continue;
            }
            FewsTimeSeriesHeader header = container.fewsHeader;
            TimeStep timeStep = header.getTimeStep();
            if (timeStep == IrregularTimeStep.INSTANCE) {
                continue;
            }
            Period period = header.getViewPeriod();
            if (!period.hasStart() || !period.hasEnd()) {
                continue;
            }
            CompoundKey<TimeStep, Period> timeStepPeriod = new CompoundKey<>(timeStep, period);
            if (!loadedFixedTimes.contains(timeStepPeriod)) {
                set.add(timeStepPeriod);
            }
        }
        return set;
    }

    /**
     * (time step, period) pairs of all attached, non-empty regular arrays; getNonLoadedFixedTimes
     * uses them to skip grids already in times.
     */
    private Set<CompoundKey<TimeStep, Period>> getLoadedFixedTimes() {
        final Set<CompoundKey<TimeStep, Period>> set = new HashSet<>();
        for (Container container : containers) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
            if (array == null || array.isEmpty()) {
                continue;
            }
            TimeStep timeStep = array.getTimeStep();
            if (timeStep != IrregularTimeStep.INSTANCE) {
                CompoundKey<TimeStep, Period> timeStepPeriod = new CompoundKey<>(timeStep, array.getPeriod());
                set.add(timeStepPeriod);
            }
        }

        return set;

    }

    /**
     * Unloaded headers whose times must come from reading them: any header when a filter is active
     * without loadAll, and otherwise irregular series or series with an open view period. This
     * covers what getNonLoadedFixedTimes leaves out.
     */
    private FewsTimeSeriesHeaders getUnknownTimesHeaders(final boolean loadAll) {
        final Container[] containers = this.containers;
        final FewsTimeSeriesHeaders set = new FewsTimeSeriesHeaders(containers.length);

        for (Container container : containers) {
            if (container.array != null) {
                continue;
            }
            FewsTimeSeriesHeader header = container.fewsHeader;
            TimeStep timeStep = header.getTimeStep();
            Period viewPeriod = header.getViewPeriod();

            // && binds tighter than ||, so the filter condition is one term and the step and
            // period tests are the others.
            if (exportFilter.isActive() && !loadAll || timeStep == IrregularTimeStep.INSTANCE || !viewPeriod.hasStart()
                    || !viewPeriod.hasEnd()) {
                set.add(header);
            }
        }
        return set;
    }

    public boolean isUnreliablesAsMissings() {
        return unreliablesAsMissings;
    }

    /**
     * Affects isValueMissing from now on. Times already filtered during construction are not
     * recomputed.
     */
    public void setUnreliablesAsMissings(boolean unreliablesAsMissings) {
        this.unreliablesAsMissings = unreliablesAsMissings;
    }

    /**
     * Must be set before the first setTimeSeriesIndex call, since that call is where ensemble
     * member ids are made integer.
     */
    public void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices) {
        if (current != null) {
            throw new IllegalStateException("Call before setTimeSeriesIndex");
        }
        this.requireEnsembleMemberIndices = requireEnsembleMemberIndices;
    }

    /**
     * Number of external series, which can differ from the number of internal headers.
     */
    public int getTimeSeriesCount() {
        return containers.length;
    }

    public TimeSeriesHeader getTimeSeriesHeader() {
        Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        return current.header;
    }

    public void setTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos) {
        this.timeSeriesInfos = timeSeriesInfos;
    }

    /**
     * Replaces the map that getProduct reads; set it together with products, because getProduct
     * looks up infos and times only when a product exists.
     */
    public void setProductInfos(Map<FewsTimeSeriesHeader, ProductInfo[]> productInfo) {
        this.productInfos = productInfo;
    }

    public void setProducts(Map<FewsTimeSeriesHeader, Product> products) {
        this.products = products;
    }

    public void setProductTimes(Map<FewsTimeSeriesHeader, Long> productTimes) {
        this.productTimes = productTimes;
    }

    @Override
    public boolean hasStatistics() {
        return this.timeSeriesInfos != null;
    }

    /**
     * Reads the current container's array header, so a series must be selected and its array
     * attached. Returns null without a product map or a product for that header; otherwise it
     * copies category, infos and time into the exported product type.
     */
    @Override
    public nl.ixvodex.util.timeseries.Product getProduct() {

        if (this.products == null) {
            return null;
        }

        // Looks up by the array's internal header, so all external ids of one header share a
        // product.
        FewsTimeSeriesHeader fewsTimeSeriesHeader = this.current.array.getHeader();
        final Product product = this.products.get(fewsTimeSeriesHeader);

        if (product == null) {
            return null;
        }

        final ProductInfo[] productInfos = this.productInfos.get(fewsTimeSeriesHeader);
        final Long productTime = this.productTimes.get(fewsTimeSeriesHeader);
        final ProductCategory fewsProductCategory = product.getCategory();
        final nl.ixvodex.util.timeseries.ProductCategory regionProductCategory;
        if (fewsProductCategory != null) {
            regionProductCategory = new nl.ixvodex.util.timeseries.ProductCategory(fewsProductCategory.getId(), fewsProductCategory.getName());
        } else {
            regionProductCategory = null;
        }
        final nl.ixvodex.util.timeseries.ProductInfo[] regionProductInfos;
        // Confidence and classification are exported by their enum constant names.
        if (productInfos != null) {
            regionProductInfos = new nl.ixvodex.util.timeseries.ProductInfo[productInfos.length];
            for (int i = 0; i < productInfos.length; i++) {
                final ProductInfo productInfo = productInfos[i];
                regionProductInfos[i] = new nl.ixvodex.util.timeseries.ProductInfo(
                        productInfo.getUser(),
                        productInfo.getConfidence().name(),
                        productInfo.getClassification().name(),
                        productInfo.getCommentText());
            }
        } else {
            regionProductInfos = null;
        }

        return new nl.ixvodex.util.timeseries.Product(product.getId(), product.getName(), regionProductCategory, regionProductInfos, productTime);
    }

    @Override
    public int getFlagSourceColumnsCount() {
        if (this.current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        return flagSourceColumns.size();
    }

    /**
     * Both a series and a time must be selected, although the result depends only on the index;
     * null when flagSourceColumns has no column there.
     */
    @Override
    public String getFlagSourceColumnId(int index) {
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        FlagSourceColumn flagSourceColumn = flagSourceColumns.get(index);
        if (flagSourceColumn == null) {
            return null;
        }

        return flagSourceColumn.getId();
    }

    /**
     * Returns -1 for an unknown id; a null id is rejected.
     */
    @Override
    public int getFlagSourceColumnIndex(String flagSourceColumnId) {
        Arguments.require.notNull(flagSourceColumnId);
        FlagSourceColumn column = this.flagSourceColumns.get(flagSourceColumnId);
        if (column == null) {
            return -1;
        }
        return column.getIndex();
    }

    /**
     * Returns statistics from the first info whose location, ensemble member, external forecast
     * time and location-independent time series set match the current internal header. Objects are
     * compared by identity and the forecast time by ==; null when none matches.
     */
    @Override
    public Statistics getStatistics() {
        Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (this.timeSeriesInfos == null) {
            throw new IllegalStateException("First call setTimeSeriesInfos");
        }

        for (int k = 0, n = timeSeriesInfos.size(); k < n; k++) {
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(k);
            if (   timeSeriesInfo.getLocation() == current.fewsHeader.getLocation()
                    && timeSeriesInfo.getEnsembleMember() == current.fewsHeader.getEnsembleMember()
                    && timeSeriesInfo.getLastExternalForecastTime() == current.fewsHeader.getExternalForecastTime()
                    && timeSeriesInfo.getTimeSeriesSet() == current.fewsHeader.getTimeSeriesSet().forAnyLocation()
                    ) {
                // The statistic gets the current container's decimal bounds and the current
                // missing value settings.
                return new TimeSeriesStatistic(timeSeriesInfo, current.minNumberOfDecimals, current.maxNumberOfDecimals, missingValueText, missingValue);
            }
        }

        return null;
    }

    /**
     * Builds the missing value text with as many decimals as MathUtils finds for the value, then
     * records whether the text has a '.' so formatValue can swap the separator.
     */
    public void setMissingValue(float missingValue) {
        this.missingValue = missingValue;
        char[] centeredBuffer = new char[20];
        this.missingValueText = TextUtils.format(missingValue, '.', 0, MathUtils.getMaxNumberOfDecimals(missingValue), centeredBuffer);
        this.missingValueContainsDecimalSeparator = this.missingValueText.indexOf('.') != -1;
    }

    /**
     * A text missing value is written as given, and its separator is never replaced. The numeric
     * missing value becomes NaN, which getValue and readValues then return for missing values.
     */
    public void setMissingValue(String missingValue) {
        if (missingValue == null) throw new IllegalArgumentException("missingValue == null");
        this.missingValue = Float.NaN;
        this.missingValueText = missingValue;
        this.missingValueContainsDecimalSeparator = false;
    }

    /**
     * Reads the array on demand. Regular series report the array's period. Irregular series report
     * the union of view period and array period, or just the array period when the view period is
     * ANY_TIME.
     */
    public Period getTimeSeriesPeriod() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        if (array == null) {
            array = loadArray(current);
        }

        if (array.getTimeStep().isRegular()) {
            return array.getPeriod();
        } else {
            Period viewPeriod = array.getHeader().getViewPeriod();
            Period period = array.getPeriod();
            return (viewPeriod == Period.ANY_TIME) ? period : viewPeriod.join(period);
        }
    }

    /**
     * For regular series with no filter active, the view period decides without reading: NEVER
     * means empty, and any bounded period means not empty. Otherwise the array is read, and with
     * an active filter the series is empty when no index passes isTimeAvailable.
     */
    public boolean isTimeSeriesEmpty() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }

        if (!exportFilter.isActive() && current.fewsHeader.getTimeStep().isRegular()) {
            Period timeSeriesPeriod = current.fewsHeader.getViewPeriod();
            if (timeSeriesPeriod == Period.NEVER) {
                return true;
            }
            if (timeSeriesPeriod != Period.ANY_TIME) {
                return false;
            }
        }

        TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        if (array == null) {
            array = loadArray(current);
        }

        if (!exportFilter.isActive()) {
            return array.isEmpty();
        }

        for (int k = 0, n = array.size(); k < n; k++) {
            if (isTimeAvailable(array, k)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Count of times in the content axis, as built by the times update methods.
     */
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
     * For sample series, the sample's external time replaces the content time when a sample exists
     * at this time and location.
     */
    public long getTime() {
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        final Sample sample = getSample();
        if (!sample.isNone()) {
            return sample.getExternalTime();
        } else {
            return currentTime;
        }
    }

    public String getTime(final TimeZone defaultTimeZone, final String datePattern) {
        long usedCurrentTime = getTime();
        return formatTime(defaultTimeZone, datePattern, usedCurrentTime);
    }

    /**
     * Caches one format per pattern, found by reference, so an equal pattern in a different String
     * instance adds another entry. The time zone is set on every call because a cached format may
     * have been built for another zone. Formats use Locale.US.
     */
    private String formatTime(TimeZone defaultTimeZone, String datePattern, long usedCurrentTime) {
        int pos = ObjectArrayUtils.indexOfReference(datePatterns, datePattern);
        if (pos == -1) {
            pos = datePatterns.length;
            datePatterns = Clasz.strings.resizeArray(datePatterns, pos + 1);
            dateFormats = FastDateFormat.clasz.resizeArray(dateFormats, pos + 1);

            datePatterns[pos] = datePattern;
            dateFormats[pos] = FastDateFormat.getInstance(datePattern, defaultTimeZone, Locale.US, null);
        }

        FastDateFormat dateFormat = dateFormats[pos];
        dateFormat.setTimeZone(defaultTimeZone);

        return dateFormat.format(usedCurrentTime);
    }

    @Override
    public float getDefaultMissingValue() {
        return defaultMissingValue;
    }

    @Override
    public String getDefaultMissingValue(char decimalSeparator) {
        // The default text is written as given unless it contains '.', which is then replaced by
        // the requested separator.
        if (defaultMissingValueContainsDecimalSeparator && decimalSeparator != '.') {
            return defaultMissingValueText.replace('.', decimalSeparator);
        }
        return defaultMissingValueText;
    }

    /**
     * On the first call, every external header gets an integer ensemble member id when
     * requireEnsembleMemberIndices is set. Selecting the same container again does nothing.
     * Otherwise the current time is kept and the value index is recomputed when that time lies
     * within the container's range.
     */
    public void setTimeSeriesIndex(final int i) {
        if (this.current == null) {
            if (requireEnsembleMemberIndices) {
                TimeSeriesHeader[] ensembleMembers = new DefaultTimeSeriesHeader[this.containers.length];
                for (int k = 0; k < this.containers.length; ++k) {
                    ensembleMembers[k] = this.containers[k].header;
                }
                TimeSeriesHeaderUtils.ensureIntegerEnsembleMemberIds(ensembleMembers, 0, ensembleMembers.length);
            }
        }

        final Container container = containers[i];
        if (current == container) {
            return;
        }
        // Counted so loadArray can compare series changes with time changes.
        ++seriesChangeCount;
        current = container;

        long currentTime = this.currentTime;
        if (currentTime != Long.MIN_VALUE && currentTime >= current.startTime && currentTime <= current.endTime) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
            if (array == null) {
                array = loadArray(container);
            }
            // The previous value index is tried as a hint: if the new array has currentTime at
            // that same index, no search is needed; otherwise indexOfTime finds it.
            currentValueIndex = calculateValueIndex(array, currentValueIndex);
        } else {
            currentValueIndex = -1;
        }
    }

    /**
     * Returns the attached array, or reads this container's header alone through the view and
     * attaches it with its start and end times. If time changes outnumber series changes, every
     * container's array is dropped first, including arrays attached at construction, and each is
     * read again when next needed. A DataStoreException becomes a RuntimeException.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> loadArray(Container container) {
        TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
        if (array != null) {
            return array;
        }
        assert timeSeriesView != null;
        if (timeChangeCount > seriesChangeCount) {
            Container[] containers = this.containers;
            for (int i = 0, containersLength = containers.length; i < containersLength; i++) {
                // noinspection AssignmentToNull
                containers[i].array = null;
            }
        }
        try {
            // Long.MAX_VALUE - 1 is passed as the read limit, and the single requested header is
            // taken from index 0.
            array = timeSeriesView.read(new FewsTimeSeriesHeaders(container.fewsHeader), Long.MAX_VALUE - 1, false).get(0);
            container.array = array;
            container.startTime = array.isEmpty() ? Long.MAX_VALUE : array.getStartTime();
            container.endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
            return array;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * i must be below the number of content times; a negative i fails on the array access. The
     * same time as before does nothing. Otherwise the new time is stored, and if a series is
     * selected and the time lies in its range, the value index is recomputed using i as a hint.
     */
    public void setContentTimeIndex(final int i) {
        Arguments.require.not(i >= times.length);
        final long time = times[i];
        if (currentTime == time) {
            return;
        }
        // Counted so loadArray can tell when time changes are more frequent than series changes.
        ++timeChangeCount;
        currentTime = time;
        final Container current = this.current;
        if (current == null) {
            return;
        }

        if (time >= current.startTime && time <= current.endTime) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
            if (array == null) {
                array = loadArray(current);
            }
            // The content index i is tried first as the array index; it matches when the array has
            // the same times as the content axis, and indexOfTime is used otherwise.
            currentValueIndex = calculateValueIndex(array, i);
        } else {
            currentValueIndex = -1;
        }
    }

    /**
     * Uses i when it is in bounds and holds currentTime, otherwise searches by time. The result is
     * -1 if the time is absent or the value fails the filter. For example, with array times [10,
     * 20, 30], currentTime 20 and i 1, the result is 1 without a search.
     */
    private int calculateValueIndex(final TimeSeriesArray<?> array, final int i) {
        final int j = i >= 0 && i < array.size() && array.getTime(i) == currentTime ? i : array.indexOfTime(currentTime);
        if (j == -1) {
            return -1;
        }
        if (!isTimeAvailable(array, j)) {
            return -1;
        }
        return j;
    }

    /**
     * True when the current series has an available value at the current time.
     */
    public boolean isTimeAvailable() {
        return currentValueIndex != -1;
    }

    /**
     * Passes when the filter includes manual flag changes and the flag source is manual, or the
     * value source is manual and the flag is corrected (manual value changes) or completed (new
     * manual entries).
     */
    private boolean isCorrectManualEdit(final TimeSeriesArray<?> array, final int currentValueIndex) {
        if (currentValueIndex == -1) {
            return false;
        }
        if (exportFilter.includeManualFlagChanges()) {
            final byte flagSource = array.getFlagSource(currentValueIndex);
            // 1 is the manual flag source
            if (flagSource == 1) {
                return true;
            }
        }
        if (exportFilter.includeManualValueChanges() || exportFilter.includeNewManualEntries()) {
            final byte valueSource = array.getValueSource(currentValueIndex);
            // 1 is the manual value source
            if (valueSource == 1) {
                Flag flag = Flag.get(array.getFlag(currentValueIndex));
                if (exportFilter.includeManualValueChanges() && flag.isCorrected()) {
                    return true;
                }
                if (exportFilter.includeNewManualEntries() && flag.isCompleted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the current array directly. An index of -1 counts as missing without touching the
     * array.
     */
    public boolean isValueMissing() {
        return isValueMissing(current.array, currentValueIndex);
    }

    private boolean isValueMissing(final TimeSeriesArray<?> array, final int currentValueIndex) {
        if (currentValueIndex == -1) {
            return true;
        }
        // && binds tighter than ||: unreliable counts as missing only when unreliablesAsMissings
        // is set, and real missing values always do.
        return unreliablesAsMissings && array.isValueUnreliable(currentValueIndex) || array.isMissingValue(currentValueIndex);
    }

    /**
     * Scalar and sample series report the parameter's resolution. Otherwise no value gives 1,
     * coverage and scalar map values report their own resolution, and other arrays report the
     * array default. None of these results is unit-converted.
     */
    public float getValueResolution() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (current.fewsHeader.getTimeSeriesSet().isScalarOrSample()) {
            return current.fewsHeader.getParameter().getValueResolution();
        }
        if (currentValueIndex == -1) {
            return 1;
        }
        TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        if (array == null) {
            array = loadArray(current);
        }
        if (array.isCoverage()) {
            Coverage coverage = array.getCoverage(currentValueIndex);
            if (coverage == null) {
                return 1;
            } else {
                return coverage.getValueResolution();
            }
        }
        if (array.isScalarMap()) {
            ScalarMap scalarMap = array.getScalarMap(currentValueIndex);
            if (scalarMap == null) {
                return 1;
            } else {
                return scalarMap.getValues().getValueResolution();
            }
        }
        return array.getDefaultValueResolution();

    }

    /**
     * Missing gives the current missingValue. Enumeration series return the raw stored code,
     * because converting units or datum would break the code; others return the value after unit
     * and datum conversion.
     */
    public float getValue() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (isValueMissing()) {
            return missingValue;
        } else {
            if (current.convertToEnumerationLabels) {
                return current.array.getValue(currentValueIndex);
            } else {
                return applyConversions(current.array.getValue(currentValueIndex));
            }
        }
    }

    /**
     * Empty string when the value is missing; otherwise the symbol of the value's
     * out-of-detection-range flag.
     */
    public String getDetectionSymbol() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (isValueMissing()) {
            return "";
        } else {
            byte outOfDetectionRangeFlag = current.array.getOutOfDetectionRangeFlag(currentValueIndex);
            return OutOfDetectionRangeFlag.get(outOfDetectionRangeFlag).getDetectionSymbol();
        }
    }

    /**
     * Same rules as getValue, applied to the minimum of the value at this time.
     */
    public float getMinValue() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (isValueMissing()) {
            return missingValue;
        } else {
            if (current.convertToEnumerationLabels) {
                return current.array.getMinFloatValue(currentValueIndex);
            } else {
                return applyConversions(current.array.getMinFloatValue(currentValueIndex));
            }
        }
    }

    /**
     * Same rules as getValue, applied to the maximum of the value at this time.
     */
    public float getMaxValue() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (isValueMissing()) {
            return missingValue;
        } else {
            if (current.convertToEnumerationLabels) {
                return current.array.getMaxFloatValue(currentValueIndex);
            } else {
                return applyConversions(current.array.getMaxFloatValue(currentValueIndex));
            }
        }
    }

    /**
     * Text arrays return the stored text or missingValueText. Numeric arrays pass NaN for missing
     * values to formatValue, which turns NaN into the missing text.
     */
    public String getValue(final char decimalSeparator) {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (current.array.getType() == TimeSeriesArray.Type.TEXT) {
            return isValueMissing() ? missingValueText : current.array.getText(currentValueIndex);
        } else {
            final float value = isValueMissing() ? Float.NaN : current.array.getValue(currentValueIndex);
            return formatValue(decimalSeparator, value);
        }
    }

    /**
     * Passes the raw minimum to formatValue, which applies enumeration labels or conversions
     * itself.
     */
    public String getMinValue(final char decimalSeparator) {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        final float value = isValueMissing() ? Float.NaN : current.array.getMinFloatValue(currentValueIndex);
        return formatValue(decimalSeparator, value);
    }

    /**
     * Passes the raw maximum to formatValue, which applies enumeration labels or conversions
     * itself.
     */
    public String getMaxValue(final char decimalSeparator) {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        final float value = isValueMissing() ? Float.NaN : current.array.getMaxFloatValue(currentValueIndex);
        return formatValue(decimalSeparator, value);
    }

    /**
     * NaN gives the missing text, with '.' swapped for the separator, for example "-999.0"
     * becoming "-999,0" with ','. Enumeration series give a label. Other values are converted and
     * formatted between the container's minimum and maximum decimals.
     */
    private String formatValue(final char decimalSeparator, final float value0) {

        if (Float.isNaN(value0)) {
            assert missingValueText != null;
            if (missingValueContainsDecimalSeparator && decimalSeparator != '.') {
                return missingValueText.replace('.', decimalSeparator);
            }
            return missingValueText;
        } else {
            if (current.convertToEnumerationLabels) {
                return convertToEnumerationLabel(value0);
            } else {
                final float value = applyConversions(value0);
                return TextUtils.format(value, decimalSeparator, current.minNumberOfDecimals, current.maxNumberOfDecimals, this.charBuffer);
            }
        }
    }

    /**
     * Fills the caller's array with missingValue when there is no value or no coverage. Otherwise
     * it reads the grid, applies unit and datum conversion to every cell, then replaces NaN cells
     * with missingValue.
     */
    public void readCoverageValues(final float[] coverageValues) {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            Arrays.fill(coverageValues, missingValue);
            return;
        }
        final Coverage coverage = current.array.getCoverage(currentValueIndex);
        if (coverage == null) {
            Arrays.fill(coverageValues, missingValue);
            return;
        }
        try {
            coverage.read(coverageValues);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        convert(coverageValues, current.unitConversion, current.convertDatum);
        FloatArrayUtils.replaceNaN(coverageValues, missingValue);
    }

    /**
     * Each rating curve accessor goes through getRatingCurve, which throws when no series or time
     * is selected or the value is missing.
     */
    public RatingCurveType getRatingCurveType() {
        return getRatingCurve().getType();
    }

    public int getRatingCurveTableRowCount() {
        return getRatingCurve().size();
    }

    /**
     * Stages get the stage unit conversion and a stage datum shift when
     * convertRatingCurveStageDatum is set.
     */
    public void readRatingCurveTableStageValues(final float[] stageValues) {
        getRatingCurve().readStages(stageValues);
        Container container = current;
        convert(stageValues, container.ratingCurveStageUnitConversion, container.convertRatingCurveStageDatum);
    }

    public void readRatingCurveTableDischargeValues(final float[] dischargeValues) {
        getRatingCurve().readDischarges(dischargeValues);
        //Discharge has no datum
        convert(dischargeValues, current.ratingCurveDischargeUnitConversion, false);
    }

    /**
     * Log scale offsets are converted like stages, including the datum shift.
     */
    public void readRatingCurveTableLogScaleStageOffsetValues(final float[] logScaleOffsetValues) {
        getRatingCurve().readLogScaleStageOffsets(logScaleOffsetValues);
        Container container = current;
        convert(logScaleOffsetValues, container.ratingCurveStageUnitConversion, container.convertRatingCurveStageDatum);
    }

    /**
     * Flags are read as bytes and widened into the caller's int array, so negative bytes stay
     * negative.
     */
    public void readRatingCurveTableFlags(final int[] flags) {
        byte[] dataTypeFlags = new byte[flags.length];
        getRatingCurve().readFlags(dataTypeFlags);
        for (int i = 0; i < dataTypeFlags.length; i++) {
           flags[i] = dataTypeFlags[i];
        }
    }

    /**
     * Uses a one-element array so the minimum stage goes through the same conversion as table
     * stages.
     */
    public float getRatingCurveTableMinStage() {
        float[] stageValues = new float[1];
        stageValues[0] = getRatingCurve().getMinStage();
        Container container = current;
        convert(stageValues, container.ratingCurveStageUnitConversion, container.convertRatingCurveStageDatum);
        return stageValues[0];
    }

    /**
     * Uses a one-element array so the maximum stage goes through the same conversion as table
     * stages.
     */
    public float getRatingCurveTableMaxStage() {
        float[] stageValues = new float[1];
        stageValues[0] = getRatingCurve().getMaxStage();
        Container container = current;
        convert(stageValues, container.ratingCurveStageUnitConversion, container.convertRatingCurveStageDatum);
        return stageValues[0];
    }

    public RatingCurveInterpolationMethod getRatingCurveTableInterpolationMethod() {
        return getRatingCurve().getInterpolationMethod();
    }

    /**
     * Only power equation curves have equations; any other type throws.
     */
    public RatingCurveEquations getRatingCurveEquations() {
        RatingCurve ratingCurve = getRatingCurve();
        if (ratingCurve.getType() == RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION) {
            return ((PowerEquationRatingCurve) ratingCurve).getRatingCurveEquations();
        } else {
            throw new IllegalStateException("ratingCurve.getType() != RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION");
        }
    }

    private RatingCurve getRatingCurve() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
        }

        if (isValueMissing()) {
            throw new IllegalStateException("Rating curve is missing");
        }

        // The curve is returned as stored; unit and datum conversions apply only in the read and
        // min/max methods.
        return current.array.getRatingCurve(currentValueIndex);
    }

    /**
     * A geometry on the external header wins. Otherwise it returns the coverage's geometry, or the
     * array's first geometry definition when there is no coverage at this index.
     */
    public Geometry getGeometry() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
        }

        if (current.header.getGeometry() != null) {
            return current.header.getGeometry();
        }

        final TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;

        final Coverage coverage = array.getCoverage(currentValueIndex);
        if (coverage == null) {
            return array.getFirstGeometryDefinition();
        }

        return coverage.getGeometry();
    }

    /**
     * AUTOMATIC is returned both for no value at this time and for a stored missing value;
     * otherwise the stored source byte is mapped.
     */
    public ValueSource getValueSource() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            return ValueSource.AUTOMATIC;
        }

        final TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        if (array.isMissingValue(currentValueIndex)) {
            return ValueSource.AUTOMATIC;
        }
        return ValueSource.get(array.getValueSource(currentValueIndex));
    }

    /**
     * Without a value, the converted flag 9 is returned; otherwise the stored flag, converted when
     * flag conversions exist.
     */
    public int getFlag() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            return convertedMissingFlag;
        } else {
            byte flagInternalValue = current.array.getFlag(currentValueIndex);
            return flagConversions == null ? flagInternalValue : flagConversions.convert(flagInternalValue);
        }
    }

    /**
     * This method can be used to use the flag names in case flag conversions are configured.
     * In case no flag conversions are configured the output will be the same as {@link #getFlag()}.
     */
    public String getFlagName() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        // Without a value, the converted flag 9 is returned as a number string, not as a name.
        if (currentValueIndex == -1) {
            return String.valueOf(convertedMissingFlag);
        } else {
            byte flagInternalValue = current.array.getFlag(currentValueIndex);
            return flagConversions == null ? String.valueOf(flagInternalValue) : flagConversions.convertToName(flagInternalValue);
        }
    }

    /**
     * Null when there is no value; otherwise the stored byte is turned into an id by
     * toFlagSourceString.
     */
    public String getFlagSource() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (currentValueIndex == -1) {
            return null;
        } else {
            byte flagSource = current.array.getFlagSource(currentValueIndex);
            return toFlagSourceString(flagSource);
        }
    }

    /**
     * The column index is checked before the selection state, so a bad index throws
     * IllegalArgumentException even with no series selected.
     */
    @Override
    public String getColumnFlagSource(int columnIndex) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("columnIndex < 0");
        }

        if (columnIndex >= flagSourceColumns.size()) {
            throw new IllegalArgumentException("columnIndex >= getFlagSourceColumnsCount()");
        }

        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (currentValueIndex == -1) {
            return null;
        } else {
            // The column's storage key, not its index, picks the stored flag source.
            int storageKey = flagSourceColumns.get(columnIndex).getStorageKey();
            byte columnFlagSource = current.array.getColumnFlagSource(currentValueIndex, storageKey);
            return toFlagSourceString(columnFlagSource);
        }
    }

    /**
     * 0 and FlagSource.NONE give null. A byte known to FlagSource gives its id, and any other byte
     * is looked up among custom flag sources, with null when no custom source has it.
     */
    private String toFlagSourceString(byte flagSource) {
        if (flagSource == 0) {
            return null;
        }
        FlagSource flagSourceEnum = FlagSource.get(flagSource);
        if (flagSourceEnum == FlagSource.NONE) {
            return null;
        } else if (flagSourceEnum != null) {
            return flagSourceEnum.getId();
        } else {
            CustomFlagSource customFlagSource = customFlagSources.get(flagSource);
            if (customFlagSource != null) {
                return customFlagSource.getId();
            } else {
                return null;
            }
        }
    }

    /**
     * The text is rebuilt only when the int flag changes. The null check makes the first call
     * build it even if the flag happens to equal the initial Integer.MIN_VALUE.
     */
    public String getStringFlag() {
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        int flag = getFlag();
        if (this.lastIntFlag != flag || this.lastStringFlag == null) {
            lastIntFlag = flag;
            lastStringFlag = String.valueOf(flag);
        }
        return lastStringFlag;
    }

    public Flag getEnumFlag() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            // No value at this time is reported as completed-unreliable.
            return Flag.COMPLETED_UNRELIABLE;
        } else {
            return Flag.get(current.array.getFlag(currentValueIndex));
        }
    }

    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            // No value at this time is reported as inside the detection range.
            return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        } else {
            return OutOfDetectionRangeFlag.get(current.array.getOutOfDetectionRangeFlag(currentValueIndex));
        }
    }


    public State getState() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        // No value at this time is reported as state NORMAL.
        if (currentValueIndex == -1) {
            return State.NORMAL;
        }
        return State.get(current.array.getState(currentValueIndex));
    }

    public String getComment() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        // Null when the series has no available value at this time.
        if (currentValueIndex == -1) {
            return null;
        } else {
            return current.array.getComment(currentValueIndex);
        }
    }

    public String getUser() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        // Null when the series has no available value at this time.
        if (currentValueIndex == -1) {
            return null;
        } else {
            return current.array.getUser(currentValueIndex);
        }
    }

    /**
     * Sample series merge properties from the sample at this location and time and need samples
     * set. Other series give NONE without a value. Text series with an annotation schema and label
     * conversion have each enumerated property value replaced by its label; any other property is
     * kept as stored.
     */
    public Properties getProperties() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        FewsTimeSeriesHeader timeSeriesHeader = current.array.getHeader();
        if (timeSeriesHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE) {
            if (samples == null) {
                throw new IllegalStateException("samples == null");
            }
            samplesQuery.setLocation(timeSeriesHeader.getLocation());
            samplesQuery.setTime(currentTime);
            return getProperties(current, samples.get(samplesQuery));
        } else {
            if (currentValueIndex == -1) {
                return Properties.NONE;
            }

            Properties properties = current.array.getProperties(currentValueIndex);
            if (current.array.getType() != TimeSeriesArray.Type.TEXT) {
                return properties;
            } else {
                if (annotationMetadataSchema == AnnotationMetadataSchema.NONE) {
                    return properties;
                }
                if (!convertAnnotationEnumerationPropertyValuesToLabels) {
                    return properties;
                }
                Properties.Builder builderCopy = properties.toBuilder();

                // Iterates the original properties while writing into a copy, so replacing a value
                // does not disturb the loop.
                for (int i = 0; i < properties.size(); i++) {
                    final String key = properties.getKey(i);
                    AnnotationMetadataPropertyDef annotationPropertyDef = annotationMetadataSchema.getPropertyDef(key);
                    if (annotationPropertyDef == null) {
                        continue;
                    }

                    AnnotationMetadataValueType propertyValueType = annotationPropertyDef.getValueType();
                    if (propertyValueType.getEnumerationValueCount() == 0) {
                        continue;
                    }

                    // The stored string is looked up among the property's enumeration values;
                    // strings not in the enumeration keep their stored value.
                    AnnotationMetadataEnumerationValue propertyEnumerationValue = propertyValueType.getEnumerationValue(properties.getString(key));
                    if (propertyEnumerationValue == null) {
                        continue;
                    }

                    builderCopy.putString(key, propertyEnumerationValue.getLabel());
                }

                return builderCopy.build();
            }

        }
    }

    /**
     * No sample: value properties, or NONE without a value. A sample but no value: sample
     * properties. Both: the two merged by getSampleAndValueProperties.
     */
    private Properties getProperties(Container current, Sample sample) {
        return sample == null ?
                currentValueIndex == -1 ? Properties.NONE : current.array.getProperties(currentValueIndex) :
                currentValueIndex == -1 ? sample.getProperties() : getSampleAndValueProperties(current, sample.getProperties());
    }

    /**
     * An empty side gives the other unchanged. Otherwise value properties come first and sample
     * properties are added after them.
     */
    private Properties getSampleAndValueProperties(Container current, Properties sampleProperties) {
        Properties valueProperties = current.array.getProperties(currentValueIndex);
        if (sampleProperties.isEmpty()) {
            return valueProperties;
        } else if (valueProperties.isEmpty()) {
            return sampleProperties;
        } else {
            return valueProperties.toBuilder().addAll(sampleProperties).build();
        }
    }

    /**
     * Returns external header
     */
    private TimeSeriesHeader createHeader(FewsTimeSeriesHeader internalHeader, UnitConversion unitConversion,
                                          UnitConversion ratingCurveStageUnitConversion, UnitConversion ratingCurveDischargeUnitConversion,
                                          UnitConversion[] domainAxisUnitConversions, ExternalId externalId, String[] externalDomainParameterIds,
                                          String externalParentLocationId, IdMap idMap, Parameter replacementParameter) {
        // Starts as a copy of the internal header's fields; the setters below overwrite them with
        // external ids and converted units.
        DefaultTimeSeriesHeader externalHeader = new DefaultTimeSeriesHeader(internalHeader);
        // A parameter id is required except for rating curve and text series; a location id is
        // always required.
        if (internalHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.RATING_CURVE &&
                internalHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.TEXT &&
                externalId.getParameterId() == null) {
            throw new IllegalArgumentException("externalId.getParameterId() == null");
        }
        if (externalId.getLocationId() == null) {
            throw new IllegalArgumentException("externalId.getLocationId() == null");
        }
        if (forecastTime != Long.MIN_VALUE) {
            externalHeader.setForecastTime(forecastTime);
        }
        externalHeader.setParameterId(externalId.getParameterId());
        externalHeader.setDomainParameterIds(externalDomainParameterIds);
        externalHeader.setQualifierIds(externalId.getQualifierIds());
        externalHeader.setLocationId(externalId.getLocationId());
        // Attribute values depend on runningTaskRunDescriptor, which holds whatever it was set to
        // when this constructor ran.
        externalHeader.setAttributes(createAttributes(internalHeader));
        externalHeader.setParentLocationId(externalParentLocationId);
        if (externalId.getEnsembleId() != null) {
            externalHeader.setEnsembleId(externalId.getEnsembleId());
        }
        if (externalId.getEnsembleMemberId() != null) {
            externalHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());
        }
        if (unitConversion != null) {
            externalHeader.setUnit(unitConversion.getOutputUnitType());
        }
        if (ratingCurveStageUnitConversion != null) {
            externalHeader.setRatingCurveStageUnit(ratingCurveStageUnitConversion.getOutputUnitType());
        }
        if (ratingCurveDischargeUnitConversion != null) {
            externalHeader.setRatingCurveDischargeUnit(ratingCurveDischargeUnitConversion.getOutputUnitType());
        }
        // High-level thresholds are converted into the output unit and renamed to their external
        // ids. Thresholds with no id mapping are logged and dropped; for example, three thresholds
        // with one unmapped give an array of two.
        if (internalHeader.getHighLevelThresholdCount() > 0) {
            DefaultTimeSeriesHeader.DefaultThreshold[] defaultThresholds = new DefaultTimeSeriesHeader.DefaultThreshold[internalHeader.getHighLevelThresholdCount()];
            int thresholdCount = 0;
            for (int i = 0; i < defaultThresholds.length; i++) {
                DefaultTimeSeriesHeader.DefaultThreshold threshold = new DefaultTimeSeriesHeader.DefaultThreshold(internalHeader.getHighLevelThreshold(i));
                if (unitConversion != null) {
                    threshold = threshold.newValue(unitConversion.convert(threshold.getValue()));
                }
                String externalThresholdId = idMap.toExternalThresholdId(threshold.getId());
                if (externalThresholdId == null) {
                    log.warn("Config.Warn: Threshold %s will not be exported because not defined in idMap %s", threshold.getId(), idMap.getConfigFile());
                    continue;
                }
                defaultThresholds[thresholdCount++] = threshold.newId(externalThresholdId);
            }
            if (thresholdCount != defaultThresholds.length) {
                defaultThresholds = Arrays.copyOf(defaultThresholds, thresholdCount);
            }
            externalHeader.setHighLevelThresholds(defaultThresholds);
        }
        // The creation time is copied only when the header has a forecast time.
        if (internalHeader.getForecastTime() != Long.MIN_VALUE) {
            externalHeader.setCreationTime(internalHeader.getForecastCreationTime());
        }
        // Each domain axis gets its converted output unit, or keeps the internal domain unit when
        // it has no conversion.
        String[] externalDomainParameterUnits = new String[domainAxisUnitConversions.length];
        for (int i = 0; i < domainAxisUnitConversions.length; i++) {
            if (domainAxisUnitConversions[i] != null) {
                externalDomainParameterUnits[i] = domainAxisUnitConversions[i].getOutputUnitType();
            } else {
                externalDomainParameterUnits[i] = internalHeader.getDomainUnit(i);
            }
        }
        externalHeader.setDomainUnits(externalDomainParameterUnits);

        // With a replacement parameter, the domain is described by that single parameter,
        // overriding the domain units just set.
        if (replacementParameter != null) {
            externalHeader.setDomainUnits(new String[]{replacementParameter.getGroup().getUnit()});
            externalHeader.setDomainStandardNames(new StandardName[]{replacementParameter.getStandardName()});
            externalHeader.setDomainsVerticalPositiveDirections(new VerticalPositiveDirection[]{replacementParameter.getVerticalPositiveDirection()});
            externalHeader.setDomainParameterNames(new String[]{replacementParameter.getName()});
            externalHeader.setDomainsStandardNameModifier(new StandardNameModifier[]{replacementParameter.getStandardNameModifier()});
        }

        return externalHeader;
    }

    /**
     * For each configured attribute, the value is looked up on the location first, then the
     * parameter, then each qualifier in turn, stopping at the first source that gives a value.
     * Location attributes are taken at the running task run's time0, or at Long.MAX_VALUE without
     * one.
     */
    private Properties createAttributes(FewsTimeSeriesHeader header) {
        if (headerAttributes.isEmpty()) {
            return Properties.NONE;
        }
        // Both are shared across calls, so they are cleared before building this header's
        // attributes.
        builder.clear();
        duplicateAttributeDetector.clear();

        long time = runningTaskRunDescriptor.isNone() ? Long.MAX_VALUE : runningTaskRunDescriptor.getTime0();
        for (Map.Entry<AttributeDef, String> entry : headerAttributes.entrySet()) {
            AttributeDef attributeDefinition = entry.getKey();
            String attributeKey = entry.getValue();
            assert attributeKey != null;

            boolean attributeFound = addAttribute(header.getLocation(), header.getLocation().getAttributes(time), attributeDefinition, attributeKey);

            if (!attributeFound) {
                attributeFound = addAttribute(header.getParameter(), header.getParameter().getAttributes(), attributeDefinition, attributeKey);
            }

            QualifierSet qualifierSet = header.getQualifierSet();
            for (int i = 0, n = qualifierSet.size(); i < n && !attributeFound; i++) {
                Qualifier qualifer = qualifierSet.get(i);
                attributeFound = addAttribute(qualifer, qualifer.getAttributes(), attributeDefinition, attributeKey);
            }
        }
        return builder.build();
    }

    /**
     * Adds one attribute value under attributeKey and returns whether it was found. Multi-valued
     * attributes are refused with an error and reported as not found. Missing text, boolean or
     * date-time values return false, so the caller tries the next source.
     */
    private boolean addAttribute(Object object, Attributes attributes, AttributeDef attributeDefinition, String attributeKey) {
        if (attributes.isArray(attributeDefinition)) {
            log.error("Config.Error: Multiple value attribute %s for %s can not be exported", attributeDefinition, object);
            return false;
        }

        final AttributeDef.Type type = attributeDefinition.getType();
        switch (type) {
            case TEXT:
                String stringValue = attributes.getText(runningTaskRunDescriptor, attributeDefinition);
                if (stringValue == null) {
                    return false;
                }
                builder.addString(attributeKey, stringValue);
                return true;
            case NUMBER:
                // A number is always added and reported as found, even when it is NaN, so for
                // numbers the location's value ends the search and parameter and qualifiers are
                // never consulted.
                double numberValue = attributes.getNumber(runningTaskRunDescriptor, attributeDefinition);
                //Number needs to be present, missing value is NaN
                builder.addDouble(attributeKey, numberValue);
                return true;
            case BOOLEAN:
                Boolean booleanValue = attributes.getBoolean(runningTaskRunDescriptor, attributeDefinition);
                if (booleanValue == null) {
                    return false;
                }
                builder.addBoolean(attributeKey, booleanValue);
                return true;
            case DATETIME:
                long dateTimeValue = attributes.getDateTime(runningTaskRunDescriptor, attributeDefinition);
                if (dateTimeValue == Long.MIN_VALUE) {
                    return false;
                }
                builder.addDateTime(attributeKey, dateTimeValue);
                return true;
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    /**
     * Text for logging: parameterId + locationId + ensembleMember
     */
    private static String getParLocEnsIds(FewsTimeSeriesHeader header) {
        // Plain concatenation for log messages, for example "H.obs LOC1 0"; null parts print as
        // "null".
        return header.getParameterId() + " " + header.getLocationId() + " " + header.getEnsembleMember();
    }

    /**
     * Multiplies by the conversion's multiplier, then adds its increment plus the location height
     * when a datum applies. Without a conversion, only the height is added. For example, with
     * multiplier 100, increment 0 and height 2.5, 1.2 becomes 122.5.
     */
    private void convert(float[] values, UnitConversion unitConversion, boolean convertDatum) {
        final Container current = this.current;

        if (unitConversion != null) {
            TwoArgFloatMathFunctions.MULTIPLY.run(values, 0, values.length, values, 0, values.length,
                    unitConversion.getMultiplier());
            float incr = unitConversion.getIncrement();

            if (unitConversion.convertDatum() || convertDatum) {
                incr += (float) current.locationHeight;
            }
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, incr);
        } else if (convertDatum) {
            TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length,
                    (float) current.locationHeight);
        }
    }

    /**
     * Returns 0 for an axis index beyond the scalar map's axes instead of failing.
     */
    public int getDomainAxisValueCount(int domainAxisIndex) {
        ScalarMap scalarMap = getScalars();
        if (domainAxisIndex >= scalarMap.getDomainAxisCount()) {
            return 0;
        }
        return scalarMap.getDomainAxis(domainAxisIndex).size();
    }

    /**
     * Domain axis values get only their axis unit conversion, never a datum shift. An IOException
     * becomes a RuntimeException.
     */
    public void readDomainAxisValues(int domainAxisIndex, float[] values) {
        try {
            getScalars().getDomainAxis(domainAxisIndex).read(values);
            applyConversions(domainAxisIndex, values);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Missing values fill the caller's array with missingValue. Otherwise every value is converted
     * like getValue, and NaN results are replaced with missingValue.
     */
    @Override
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
     * Throws when no series or time is selected, when there is no available value, or when the
     * value at this index has no scalar map.
     */
    private ScalarMap getScalars() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }

        if (currentValueIndex == -1) {
            throw new IllegalStateException("ScalarMap is missing");
        }
        final TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        final ScalarMap scalarMap = array.getScalarMap(currentValueIndex);
        if (scalarMap == null) {
            throw new IllegalStateException("ScalarMap is missing");
        }
        return scalarMap;
    }

    /**
     * Needs a time and samples; null when the current series is not a sample series or has no
     * sample at this time and location.
     */
    public String getSampleId() {
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        if (samples == null) {
            throw new IllegalStateException("samples == null");
        }
        final Sample sample = getSample();
        if (sample.isNone()) {
            return null;
        }
        return sample.getExternalSampleId();
    }

    /**
     * Start of the range held at the current value index of the current array.
     */
    public long getRangeStartTime() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        return current.array.getStartTime(currentValueIndex);
    }

    /**
     * End of the range held at the current value index of the current array.
     */
    public long getRangeEndTime() {
        final Container current = this.current;
        if (current == null) {
            throw new IllegalStateException("First call setTimeSeriesIndex");
        }
        if (currentTime == Long.MIN_VALUE) {
            throw new IllegalStateException("First call setContentTimeIndex");
        }
        return current.array.getEndTime(currentValueIndex);
    }

    /**
     * Formats the range start with the cached format for the pattern; the zone is set on every
     * call.
     */
    public String getRangeStartTime(final TimeZone defaultTimeZone, final String datePattern) {
        long usedCurrentTime = getRangeStartTime();
        return formatTime(defaultTimeZone, datePattern, usedCurrentTime);
    }

    /**
     * Formats the range end the same way as the range start.
     */
    public String getRangeEndTime(final TimeZone defaultTimeZone, final String datePattern) {
        long usedCurrentTime = getRangeEndTime();
        return formatTime(defaultTimeZone, datePattern, usedCurrentTime);
    }

    /**
     * Returns NONE when no series is selected or the series is not a sample series. The cached
     * sample is reused while its time and location id match; otherwise samples is queried for this
     * location and time, and a null result gives NONE.
     */
    private Sample getSample() {
        Container current = this.current;
        if (current == null) {
            return Sample.NONE;
        }
        final TimeSeriesArray<FewsTimeSeriesHeader> array = current.array;
        final FewsTimeSeriesHeader timeSeriesHeader = array.getHeader();
        if (timeSeriesHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) {
            return Sample.NONE;
        }
        if (sample != null && sample.getTime() == currentTime && TextUtils.equals(sample.getLocationId(), timeSeriesHeader.getLocationId())) {
            return sample;
        }
        if (currentTime == Long.MIN_VALUE) {
            return Sample.NONE;
        }
        // The query object is shared with getProperties, so both location and time are set before
        // every lookup.
        samplesQuery.setLocation(timeSeriesHeader.getLocation());
        samplesQuery.setTime(currentTime);
        sample = samples.get(samplesQuery);
        if (sample == null ){
            return Sample.NONE;
        } else {
            return sample;
        }
    }

    /**
     * Maps a stored code to its enumeration label for the current location and time. If the code
     * has no enumeration value, or the value is not available there at that time, it falls back to
     * the number's text, for example 2.0 gives "2.0".
     */
    private String convertToEnumerationLabel(float value) {
        final TimeSeriesValueEnumeration timeSeriesValueEnumeration = current.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
        assert !timeSeriesValueEnumeration.isNone();
        if (timeSeriesValueEnumeration.isNone()) {
            return Float.toString(value);
        }

        final EnumerationValue enumerationValue = timeSeriesValueEnumeration.toValue(value);
        if (enumerationValue == null || !enumerationValue.isAvailable(current.fewsHeader.getLocation(), currentTime)) {
            return Float.toString(value);
        }
        return enumerationValue.getLabel(current.fewsHeader.getLocation(), currentTime);
    }

    /**
     * The datum is added before the unit conversion, so the location height must already be in the
     * stored unit. For example, 1.2 with height 2.5 becomes 3.7, which is then passed to convert;
     * without a conversion, only the height is added.
     */
    private float applyConversions(float value) {
        if (current.unitConversion != null) {
            if (current.convertDatum || current.unitConversion.convertDatum()) {
                value += (float) current.locationHeight;
            }
            value = current.unitConversion.convert(value);
        } else if (current.convertDatum) {
            value += (float) current.locationHeight;
        }
        return value;
    }

    /**
     * Converts in place, element by element, with the current container's settings.
     */
    private void applyConversions(float[] values) {
        for (int k = 0; k < values.length; ++k) {
            values[k] = applyConversions(values[k]);
        }
    }

    /**
     * Leaves values unchanged when the axis index is outside the conversion array or the axis has
     * no conversion.
     */
    private void applyConversions(int domainAxisIndex, float[] values) {
        if (current.domainAxisUnitConversions == null || domainAxisIndex <= -1 || domainAxisIndex >= current.domainAxisUnitConversions.length) {
            return;
        }
        UnitConversion unitConversion = current.domainAxisUnitConversions[domainAxisIndex];
        if (unitConversion == null) {
            return;
        }

        //Conversion with Datum not allowed
        for (int k = 0; k < values.length; ++k) {
            values[k] = unitConversion.convert(values[k]);
        }
    }

    /**
     * Delegates to the view, so this needs a view; the array-based constructors that take none
     * leave timeSeriesView null.
     */
    public RegionConfig getRegionConfig() {
        return timeSeriesView.getRegionConfig();
    }
}
