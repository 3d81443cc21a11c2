/*
 * Builds a validation rule set from a parsed configuration object and answers run-time questions
 * about it. createFromCastor first resolves the series the rules target, from time series sets or,
 * when there are none, from time series filters. It then derives parameters and locations from
 * whichever source is present and picks an optional config-to-system unit conversion from the
 * first parameter's group. Each limit type builds itself from its own castor choice using those
 * shared inputs. Afterwards isApplicable matches series headers, getRequiredHistoryMillis sizes
 * the history read, and CSV export and memory sizing delegate to the limit objects.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Objects;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.types.LowerLogLevelEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ValidationRuleSet extends Entry<ValidationRuleSet> implements MemorySizeProvider, Identifiable {
    /**
     * Supplies the shallow object size that getMemorySize adds to the sizes of the referenced
     * limits and sets.
     */
    public static final Clasz<ValidationRuleSet> clasz = Clasz.get(ValidationRuleSet.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Stored as the caller passed it to createFromCastor; this class only returns it through
     * getIndex.
     */
    private final int index;
    private final String id;
    /**
     * Null when the castor had no filter array; when it holds entries, isApplicable matches
     * headers against it instead of timeSeriesSets.
     */
    private final TimeSeriesFilters timeSeriesFilters;
    /**
     * The NONE sentinel when the castor had no time series sets; code here compares against NONE
     * by identity.
     */
    private final TimeSeriesSets timeSeriesSets;
    private final ExtremeValuesValidationLimits extremeValuesValidationLimits;
    /**
     * Each limit array is null-checked before use in getRequiredHistoryMillis and
     * createCsvExportColumns.
     */
    private final RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits;
    private final SameReadingValidationLimits[] sameReadingValidationLimits;
    private final TemporaryShiftValidationLimits[] temporaryShiftValidationLimits;
    private final OscillationValidationLimits[] oscillationValidationLimits;
    private final TimeZone timeZone;
    /**
     * Restricted by the constructor to WARN, INFO or DEBUG.
     */
    private final Level logLevel;
    private final ConfigFile configFile;
    /**
     * When true, isApplicable also requires the qualifier sets of rule and header to match.
     */
    private final boolean considerQualifier;

    /**
     * The order matters: sets and filters must exist before parameters and locations are derived,
     * and those must exist before the unit conversion and the limits are built, because every
     * limit factory receives them.
     */
    public static ValidationRuleSet createFromCastor(
            ValidationRuleSetComplexType castor,
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            LocationSets locationSets,
            RegionParameters regionParameters,
            RegionQualifiers regionQualifiers,
            TimeSteps timeSteps,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            ModuleInstanceSets regionModuleInstanceSets,
            RegionLocations regionLocations,
            FlagSourceColumns flagSourceColumns,
            TimeSeriesSet.Builder auxillaryDataBuilder,
            int index,
            ConfigFile configFile
    ) throws Exception {
        String id = castor.getValidationRuleSetId();

        // With zero sets the NONE sentinel is used, so getParameters and getLocations fall through
        // to the filters; GMT is passed here, not the rule set's own time zone parsed further
        // down.
        TimeSeriesSets timeSeriesSets = castor.getValidationRuleSetComplexTypeChoice6().getTimeSeriesSetCount() == 0 ? TimeSeriesSets.NONE :
                TimeSeriesSet.createFromCastor(
                        castor.getValidationRuleSetComplexTypeChoice6().getTimeSeriesSet(),
                        locationSets,
                        regionParameters,
                        regionQualifiers,
                        regionModuleInstanceDescriptors,
                        regionModuleInstanceSets,
                        regionLocations,
                        timeSteps,
                        TimeZoneUtils.GMT,
                        flagSourceColumns,
                        false,
                        auxillaryDataBuilder,
                        configFile);

        TimeSeriesFilterComplexType[] timeSeriesFilterCastors = castor.getValidationRuleSetComplexTypeChoice6().getTimeSeries();
        // Stays null only when the castor returns no filter array; the code then relies on time
        // series sets being present.
        TimeSeriesFilters timeSeriesFilters = timeSeriesFilterCastors == null ? null :
                TimeSeriesFilter.createFromCastor(timeSeriesFilterCastors,
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                regionModuleInstanceSets,
                regionLocations,
                timeSteps,
                TimeZoneUtils.GMT,
                configFile);

        // Both come from the sets unless the sets are NONE, in which case they come from the
        // filters.
        Parameters parameters = getParameters(timeSeriesSets,timeSeriesFilters);
        Locations locations = getLocations(timeSeriesSets,timeSeriesFilters);

        // Null when the castor has no unit, which is then passed unchanged to every limit factory.
        UnitConversion configUnitConversion = getConfigUnitConversion(castor, configFile, parameters);

        // The literal "0" maps straight to GMT; any other value, such as an offset string, goes
        // through TimeZoneUtils.parseTimeZone.
        TimeZone timeZone = "0".equals(castor.getTimeZone()) ? TimeZoneUtils.GMT : TimeZoneUtils.parseTimeZone(castor.getTimeZone());
        // Unlike the other limit factories, this one receives the relations of regionLocations
        // instead of the locationRelations argument.
        ExtremeValuesValidationLimits extremeValuesValidationLimits = ExtremeValuesValidationLimits.createFromCastor(
                        attributeDefs,
                        regionLocations.getRelations(),
                        castor.getValidationRuleSetComplexTypeChoice(),
                        parameters,
                        locations,
                        id,
                        regionLocations,
                        configFile,
                        configUnitConversion);

        RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits = RatesOfChangeValidationLimits.createFromCastor(
                        castor.getValidationRuleSetComplexTypeChoice2(),
                        attributeDefs,
                        locationRelations,
                        parameters,
                        locations,
                        id,
                        regionLocations,
                        configFile,
                        configUnitConversion);

        SameReadingValidationLimits[] sameReadingValidationLimits = SameReadingValidationLimits.createFromCastor(
                        castor.getValidationRuleSetComplexTypeChoice3(),
                        attributeDefs,
                        locationRelations,
                        parameters,
                        locations,
                        id,
                        regionLocations,
                        configFile,
                        configUnitConversion);
        TemporaryShiftValidationLimits[] temporaryShiftValidationLimits = TemporaryShiftValidationLimits.createFromCastor(
                        castor.getValidationRuleSetComplexTypeChoice4(),
                        attributeDefs,
                        locationRelations,
                        parameters,
                        locations,
                        id,
                        regionLocations,
                        configFile,
                        configUnitConversion);
        // Oscillation limits are built without the derived parameters and locations.
        OscillationValidationLimits[] oscillationValidationLimits = OscillationValidationLimits.createFromCastor(castor.getValidationRuleSetComplexTypeChoice5(), attributeDefs,
                                       locationRelations, id, configFile, configUnitConversion);

        // The mapped level always satisfies the constructor's WARN, INFO or DEBUG check.
        Level logLevel = getLowerLogLevelFromCastor(castor.getLogLevel());
        // An absent considerQualifiers attribute counts as false.
        boolean considerQualifier = castor.hasConsiderQualifiers() && castor.getConsiderQualifiers();

        // The id is read from the castor again and equals the local id.
        return new ValidationRuleSet(
                castor.getValidationRuleSetId(),
                timeSeriesSets,
                timeSeriesFilters,
                timeZone,
                extremeValuesValidationLimits,
                ratesOfChangeValidationLimits,
                sameReadingValidationLimits,
                temporaryShiftValidationLimits,
                oscillationValidationLimits,
                logLevel,
                index,
                considerQualifier,
                configFile);
    }

    /**
     * Takes the locations from the sets unless they are the NONE sentinel, otherwise from the
     * filters.
     */
    private static Locations getLocations(TimeSeriesSets timeSeriesSets, TimeSeriesFilters timeSeriesFilters) {
        return timeSeriesSets != TimeSeriesSets.NONE ? timeSeriesSets.getLocations() : timeSeriesFilters.getLocations();
    }

    private static Parameters getParameters(TimeSeriesSets timeSeriesSets, TimeSeriesFilters timeSeriesFilters) {
        Parameters parameters;
        if (timeSeriesSets != TimeSeriesSets.NONE) {
            parameters = timeSeriesSets.getParameters();
        } else {
            // With no sets, filters must exist; a null parameter result from the filters is
            // replaced by Parameter.NONE.
            assert timeSeriesFilters != null;
            parameters = Objects.requireNonNullElse(timeSeriesFilters.getParameters(), Parameter.NONE);
        }
        return parameters;
    }

    @Nullable
    private static UnitConversion getConfigUnitConversion(ValidationRuleSetComplexType castor, ConfigFile configFile, Parameters cloned) {
        String unit = castor.getUnit();
        if(unit == null)
            return null;

        // Expects at least one parameter; get(0) is called without a size check.
        ParameterGroup parameterGroupProbably = cloned.get(0).getGroup();
        String unit1 = parameterGroupProbably.getUnit();
        for (int i = 1; i < cloned.size(); i++) {
            Parameter parameter = cloned.get(i);
            ParameterGroup parameterGroup = parameter.getGroup();
            if(!TextUtils.equals(unit1 , parameterGroup.getUnit()))
            {
                // not identical. Choose the first only
                log.error("Config.Error: Validation ruleSet {} applies to time series with parameters with differing units Using conversion from {} to {} for validationRuleSet values"
                        ,castor.getValidationRuleSetId(),unit,unit1
                        );
            }
        }

        UnitConversion configUnitConversion = parameterGroupProbably.getConfigToSystemUnitConversion(unit, configFile);
        return configUnitConversion;
    }

    private ValidationRuleSet(
            String id,
            TimeSeriesSets timeSeriesSets,
            TimeSeriesFilters timeSeriesFilters,
            TimeZone timeZone,
            ExtremeValuesValidationLimits extremeValuesValidationLimits,
            RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits,
            SameReadingValidationLimits[] sameReadingValidationLimits,
            TemporaryShiftValidationLimits[] temporaryShiftValidationLimits,
            OscillationValidationLimits[] oscillationValidationLimits,
            Level logLevel,
            int index,
            boolean considerQualifier,
            ConfigFile configFile) {
        // The level check runs before any field is set, so an invalid level fails construction;
        // the superclass receives a hash computed from the id alone.
        super(Arguments.require.isTrue(Level.WARN == logLevel || Level.INFO == logLevel || Level.DEBUG == logLevel).toSuper(hash(id)));
        this.index = index;
        this.id = id;
        this.timeSeriesSets = timeSeriesSets;
        this.timeSeriesFilters = timeSeriesFilters;
        this.extremeValuesValidationLimits = extremeValuesValidationLimits;
        this.ratesOfChangeValidationLimits = ratesOfChangeValidationLimits;
        this.sameReadingValidationLimits = sameReadingValidationLimits;
        this.temporaryShiftValidationLimits = temporaryShiftValidationLimits;
        this.oscillationValidationLimits = oscillationValidationLimits;
        this.timeZone = timeZone;
        this.logLevel = logLevel;
        this.configFile = configFile;
        this.considerQualifier = considerQualifier;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public ExtremeValuesValidationLimits getExtremeValuesValidationLimits() {
        return extremeValuesValidationLimits;
    }

    public RatesOfChangeValidationLimits[] getRatesOfChangeValidationLimits() {
        return ratesOfChangeValidationLimits;
    }

    public SameReadingValidationLimits[] getSameReadingValidationLimits() {
        return sameReadingValidationLimits;
    }

    public TemporaryShiftValidationLimits[] getTemporaryShiftValidationLimits() {
        return temporaryShiftValidationLimits;
    }

    public OscillationValidationLimits[] getOscillationValidationLimits() {
        return oscillationValidationLimits;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Each limit getter is called with index 0 and reports a period in seconds; the result is the
     * largest of them. Any non-null rate-of-change array contributes one second. For example, a
     * same-reading period of 900 and a temporary-shift period of 3600 give 3600 seconds, which
     * returns 3,600,000 milliseconds.
     */
    public long getRequiredHistoryMillis(Parameter parameter, Location location, long time) {
        // Holds seconds despite its name and starts at zero, so no limits gives zero.
        float ms = 0; // in seconds
        if (ratesOfChangeValidationLimits != null) // only 1 second existing.
            ms = Math.max(ms, 1);
        if (sameReadingValidationLimits != null) {
            for (SameReadingValidationLimits limits : sameReadingValidationLimits) {
                ms = Math.max(ms, limits.getSameReadingPeriod(0, parameter, location, time));
            }
        }
        if (temporaryShiftValidationLimits != null) {
            for (TemporaryShiftValidationLimits limits : temporaryShiftValidationLimits) {
                ms = Math.max(ms, limits.getTemporaryShiftPeriod(0, parameter, location, time));
            }
        }

        if (oscillationValidationLimits != null) {
            for (OscillationValidationLimits limits : oscillationValidationLimits) {
                ms = Math.max(ms, limits.getMaxPeriod(0, parameter, location, time));
            }
        }

        // Math.round rounds the float seconds to a whole int, and multiplying by 1000L widens to
        // long first, so 2.6 seconds becomes 3 and then 3000.
        return Math.round(ms) * 1000L;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public TimeSeriesFilters getTimeSeriesFilters() {
        return timeSeriesFilters;
    }

    /**
     * Filters take precedence when present and non-empty; otherwise each time series set is tried.
     * Either loop returns true on the first match. The period is used only on the sets path, to
     * pick the locations valid in it.
     */
    public boolean isApplicable(FewsTimeSeriesHeader header, Period period) {
        Arguments.require.notNull(header);
        if(timeSeriesFilters == null || timeSeriesFilters.isEmpty()) {
            // When the sets are the NONE sentinel and there are no filters, the loop runs over
            // whatever NONE holds and the method returns false if nothing matches.
            for (int i = 0, timeSeriesSetsSize = timeSeriesSets.size(); i < timeSeriesSetsSize; i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                if (isApplicable(timeSeriesSet, header, period, considerQualifier))
                    return true;
            }
        }else{
            for (int i = 0; i < timeSeriesFilters.size(); i++) {
                TimeSeriesFilter filter = timeSeriesFilters.get(i);
                if(filter.appliesTo(header))
                    return true;
            }
        }
        return false;
    }

    /**
     * Compares the rule's set against the header's stored set field by field and returns false at
     * the first difference. Type, value type, parameter, time step and module instance are checked
     * first, the qualifier set only when considerQualifier is on, and the location last.
     */
    private static boolean isApplicable(TimeSeriesSet thisRuleTs, FewsTimeSeriesHeader header, Period period, boolean considerQualifier) {
        TimeSeriesSet dbTs = header.getTimeSeriesSet();
        if (thisRuleTs.getTimeSeriesType() != dbTs.getTimeSeriesType()) {
            return false;
        }
        if (thisRuleTs.getValueType() != dbTs.getValueType()) {
            return false;
        }
        if (!thisRuleTs.parameterEquals(dbTs.getParameter())) {
            return false;
        }
        if (!thisRuleTs.getTimeStep().equals(dbTs.getTimeStep())) {
            return false;
        }
        // The header's module instance must be one of the rule set's descriptors, not equal to a
        // single one.
        if (!thisRuleTs.getModuleInstanceDescriptors().contains(header.getModuleInstanceDescriptor())) {
            return false;
        }
        if (considerQualifier) {
            if(!thisRuleTs.getQualifierSet().fastEquals(dbTs.getQualifierSet()))
                return false;
        }

        // only the original locations are matched; location relations are not expected here
        assert thisRuleTs.getLocationRelation().isNone();
        // Locations are taken as valid in the given period, so a location outside its validity
        // window does not match.
        Locations locationsWithoutRelations = thisRuleTs.getOriginalLocations(period);
        return locationsWithoutRelations.contains(header.getLocation());
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Only the time series sets are read here, and only their first parameter. The group id is the
     * text left of '.' per TextUtils.leftFrom, else the first character: "H.obs" gives "H", and
     * "WL" gives "W". Extreme values get no group id. Only extreme, rate-of-change and
     * same-reading limits receive columns.
     */
    public void createCsvExportColumns(AttributeDefs attributeDefs, long refTime) {
        Locations locations = timeSeriesSets.getLocations(refTime);
        Parameter parameter = timeSeriesSets.getParameters().get(0);
        String parameterId = parameter.getId();
        String parameterGroupId;
        if (parameterId.contains(".")) {
            parameterGroupId = TextUtils.leftFrom(parameterId, '.');
        } else {
            // Assumes a non-empty parameter id; substring(0, 1) throws on an empty one.
            parameterGroupId = parameterId.substring(0, 1);
        }

        if (extremeValuesValidationLimits != null)
            extremeValuesValidationLimits.createCsvExportColumns(attributeDefs, locations, parameter, refTime);
        if (ratesOfChangeValidationLimits != null) {
            for (RatesOfChangeValidationLimits limits : ratesOfChangeValidationLimits) {
                limits.createCsvExportColumns(attributeDefs, locations, parameter, parameterGroupId, refTime);
            }
        }
        if (sameReadingValidationLimits != null) {
            for (SameReadingValidationLimits limits : sameReadingValidationLimits) {
                limits.createCsvExportColumns(attributeDefs, locations, parameter, parameterGroupId, refTime);
            }
        }
    }

    @Override
    public long getMemorySize() {
        // A second visit to the same instance during one sizing pass returns 0, so shared rule
        // sets are counted once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(timeSeriesSets)
                + MemorySizeUtils.sizeOf(extremeValuesValidationLimits)
                + MemorySizeUtils.sizeOf(ratesOfChangeValidationLimits)
                + MemorySizeUtils.sizeOf(sameReadingValidationLimits)
                + MemorySizeUtils.sizeOf(temporaryShiftValidationLimits)
                + MemorySizeUtils.sizeOf(oscillationValidationLimits);
    }

    /**
     * Type 0 maps to DEBUG, 1 to INFO and 2 to WARN; any other value also falls back to WARN. A
     * null argument is rejected.
     */
    private static Level getLowerLogLevelFromCastor(LowerLogLevelEnumStringType type) {
        Arguments.require.notNull(type);
        switch(type.getType()) {
            case 0:
                return Level.DEBUG;
            case 1:
                return Level.INFO;
            case 2:
                return Level.WARN;
            default: return Level.WARN;
        }
    }

    /**
     * Counts location entries, summing each set's locations over any time. Filters add their
     * location count, multiplied by the parameter count unless parameters are Parameter.NONE. For
     * example, sets with 3 and 4 locations plus filters with 5 locations and 2 parameters give 7 +
     * 10 = 17.
     */
    int getParameterLocationEntryCount() {
        int result = 0;

        for (int i = 0, timeSeriesSetsSize = timeSeriesSets.size(); i < timeSeriesSetsSize; i++)
            result += timeSeriesSets.get(i).getOriginalLocations(Period.ANY_TIME).size();

        // Without filters only the set locations are counted.
        if (timeSeriesFilters == null) return result;
        Parameters parameters = timeSeriesFilters.getParameters();
        return result + (parameters == Parameter.NONE ?
                timeSeriesFilters.getLocations().size() :
                timeSeriesFilters.getLocations().size() * parameters.size());
    }
}
