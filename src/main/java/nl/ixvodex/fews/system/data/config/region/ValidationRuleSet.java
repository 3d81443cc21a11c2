/*
 * Holds one configured validation rule set: the time series it targets, given either as time
 * series sets or as time series filters, and the groups of limits checked against them (extreme
 * values, rates of change, same reading, temporary shift and oscillation). The constructor is
 * private, so createFromCastor is the only way to build one here. It parses the target series
 * first, derives parameters and locations from them, and passes those to every limit factory along
 * with an optional unit conversion. Validators then query the immutable result: isApplicable
 * decides whether a series header falls under the set, and getRequiredHistoryMillis says how much
 * earlier data the limits need. The remaining methods support CSV export columns, memory
 * accounting and counting parameter-location entries.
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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ValidationRuleSet extends Entry<ValidationRuleSet> implements MemorySizeProvider, Identifiable {
    /**
     * Class descriptor whose shallow size getMemorySize adds to the sizes of the referenced
     * fields.
     */
    public static final Clasz<ValidationRuleSet> clasz = Clasz.get(ValidationRuleSet.class);
    private static final Logger log= LogManager.getLogger();

    /**
     * Position supplied by the caller of createFromCastor; it is stored unchanged and only read
     * back through getIndex.
     */
    private final int index;
    private final String id;
    /**
     * Null when the castor choice has no time series filter array. When the filters are present
     * and non-empty, they take precedence over timeSeriesSets in isApplicable(header, period).
     */
    @Nullable
    private final TimeSeriesFilters timeSeriesFilters;

    /**
     * Never null: holds TimeSeriesSets.NONE when no time series set is configured.
     */
    private final TimeSeriesSets timeSeriesSets;
    @Nullable
    private final ExtremeValuesValidationLimits extremeValuesValidationLimits;
    /**
     * Each limit array may be null, and every reader in this class checks for null before
     * iterating.
     */
    @Nullable
    private final RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits;
    @Nullable
    private final SameReadingValidationLimits[] sameReadingValidationLimits;
	@Nullable
    private final TemporaryShiftValidationLimits[] temporaryShiftValidationLimits;
    @Nullable
    private final OscillationValidationLimits[] oscillationValidationLimits;
    /**
     * Parsed from the rule set's time zone setting, with the string "0" mapped straight to GMT. It
     * is only stored and returned; the target series themselves are parsed in GMT.
     */
    private final TimeZone timeZone;
    /**
     * Always WARN, INFO or DEBUG, because the constructor rejects any other level.
     */
    private final Level logLevel;
	private final ConfigFile configFile;
    /**
     * True only when the castor flag is both present and set; when true, qualifier sets must match
     * in isApplicable(header, period).
     */
    private final boolean considerQualifier;

    /**
     * The steps run in a fixed order because each depends on the one before. Parameters and
     * locations come from the parsed sets or filters, the unit conversion needs the parameters,
     * and every limit factory needs the conversion together with the parameters and locations. Any
     * exception from parsing reaches the caller and no rule set is created.
     */
    public static ValidationRuleSet createFromCastor(ValidationRuleSetComplexType validationRuleSetComplexType,
                                                     AttributeDefs attributeDefs,
                                                     LocationRelations locationRelations,
                                                     LocationSets locationSets,
                                                     RegionParameters regionParameters,
                                                     RegionQualifiers regionQualifiers,
                                                     TimeSteps timeSteps,
                                                     RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                     ModuleInstanceSets moduleInstanceSets,
                                                     RegionLocations regionLocations,
                                                     FlagSourceColumns flagSourceColumns,
													 TimeSeriesSet.Builder tsSetBuilder,
													 int index,
                                                     ConfigFile configFile) throws Exception {
        // Get ValidationRuleSet id
        String id = validationRuleSetComplexType.getValidationRuleSetId();

        // Get time series set or time series filters
        TimeSeriesSets timeSeriesSets;
        // With no time series set, the NONE sentinel is used, so getParameters and getLocations
        // fall through to the filters.
        if (validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice6().getTimeSeriesSetCount() == 0) {
	        timeSeriesSets = TimeSeriesSets.NONE;
        }
        else {
            // The sets are parsed with GMT and with false for the boolean argument, independent of
            // the rule set's own time zone, which is read further down.
            timeSeriesSets = TimeSeriesSet.createFromCastor(validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice6().getTimeSeriesSet(),
		        locationSets, regionParameters, regionQualifiers, regionModuleInstanceDescriptors,
		        moduleInstanceSets, regionLocations, timeSteps, TimeZoneUtils.GMT,
		        flagSourceColumns, false, tsSetBuilder, configFile);
        }
        TimeSeriesFilterComplexType[] timeSeriesFilterComplexTypes = validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice6().getTimeSeries();
        // A null filter array from castor leaves timeSeriesFilters null rather than empty; several
        // methods below rely on that distinction.
        TimeSeriesFilters timeSeriesFilters = timeSeriesFilterComplexTypes == null ? null : TimeSeriesFilter.createFromCastor(
                timeSeriesFilterComplexTypes, locationSets, regionParameters, regionQualifiers, regionModuleInstanceDescriptors,
                moduleInstanceSets, regionLocations, timeSteps, TimeZoneUtils.GMT, configFile);

        // Get parameters
        Parameters parameters = getParameters(timeSeriesSets, timeSeriesFilters);
        
        // Get locations
        Locations locations = getLocations(timeSeriesSets, timeSeriesFilters);

        // Determine the unit conversion from the configured unit to the system unit
	    UnitConversion configUnitConversion = getConfigUnitConversion(validationRuleSetComplexType, configFile, parameters);
        
        // Get the time zone
        String timeZoneString = validationRuleSetComplexType.getTimeZone();
        // Example: a setting of "0" gives GMT without parsing, while any other string goes through
        // TimeZoneUtils.parseTimeZone.
        TimeZone timeZone = "0".equals(timeZoneString) ? TimeZoneUtils.GMT : TimeZoneUtils.parseTimeZone(timeZoneString);

        // Get extreme values limits
        ExtremeValuesValidationLimits extremeValuesValidationLimits = ExtremeValuesValidationLimits.createFromCastor(
                attributeDefs, regionLocations.getRelations(), validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice(),
                parameters, locations, id, regionLocations, configFile, configUnitConversion);

        // Get rate of change limits
        RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits = RatesOfChangeValidationLimits.createFromCastor(validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice2(),
		        attributeDefs, locationRelations, parameters, locations, id, regionLocations, configFile, configUnitConversion);

        // Get same reading limits
        SameReadingValidationLimits[] sameReadingValidationLimits = SameReadingValidationLimits.createFromCastor(validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice3(),
		        attributeDefs, locationRelations, parameters, locations, id, regionLocations, configFile, configUnitConversion);

	    // Get temporary shift limits
	    TemporaryShiftValidationLimits[] temporaryShiftValidationLimits = TemporaryShiftValidationLimits.createFromCastor(validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice4(),
			    attributeDefs, locationRelations, parameters, locations, id, regionLocations, configFile, configUnitConversion);

        // Get oscillation limits
        OscillationValidationLimits[] oscillationValidationLimits = OscillationValidationLimits.createFromCastor(validationRuleSetComplexType.getValidationRuleSetComplexTypeChoice5(), 
                attributeDefs, locationRelations, id, configFile, configUnitConversion);

        // Get lower log level
        Level logLevel = getLowerLogLevelFromCastor(validationRuleSetComplexType.getLogLevel());
		
        // Consider qualifier
        boolean considerQualifier = validationRuleSetComplexType.hasConsiderQualifiers() && validationRuleSetComplexType.getConsiderQualifiers();
		
		// Create
        return new ValidationRuleSet(validationRuleSetComplexType.getValidationRuleSetId(),
                timeSeriesSets, timeSeriesFilters, timeZone, extremeValuesValidationLimits,
                ratesOfChangeValidationLimits, sameReadingValidationLimits, temporaryShiftValidationLimits,
		        oscillationValidationLimits, logLevel, index, considerQualifier, configFile);
    }

	/**
	 * Prefers the locations of the sets. When the sets are null or NONE, the filters must be
	 * present, so at least one of the two has to be configured.
	 */
	private static Locations getLocations(@Nullable TimeSeriesSets timeSeriesSets, TimeSeriesFilters timeSeriesFilters) {
		if (timeSeriesSets != null && timeSeriesSets != TimeSeriesSets.NONE)
			return timeSeriesSets.getLocations();
		else
			return timeSeriesFilters.getLocations();
	}

	/**
	 * Uses the same preference as getLocations. When the filters are used, a null parameter list
	 * becomes Parameter.NONE, so the result is never null.
	 */
	private static Parameters getParameters(TimeSeriesSets timeSeriesSets, @Nullable TimeSeriesFilters timeSeriesFilters) {
		if (timeSeriesSets != TimeSeriesSets.NONE)
			return timeSeriesSets.getParameters();
		else {
			assert timeSeriesFilters != null;
			return Objects.requireNonNullElse(timeSeriesFilters.getParameters(), Parameter.NONE);
		}
	}

	/**
     * Get the unit conversion from config unit to system unit
     *
     * @param validationRuleSetComplexType the validationRuleSetComplexType
     * @param configFile                   the configFile
     * @param parameters                   the parameters
     * @return the unit conversion
     */
    @Nullable
    private static UnitConversion getConfigUnitConversion(ValidationRuleSetComplexType validationRuleSetComplexType, ConfigFile configFile, Parameters parameters) {
        String configUnit = validationRuleSetComplexType.getUnit();
        // With no unit configured there is no conversion, and the limit factories receive null.
        if (configUnit == null) return null;

        // Compare all units
        ParameterGroup referenceParameterGroup = parameters.get(0).getGroup();
        // The unit of the first parameter's group is the reference, so parameters must hold at
        // least one entry. Each later parameter with a different unit logs its own error, and the
        // conversion to the reference unit is still used for every parameter. For example,
        // parameters in m, m and cm give one error and a conversion to m.
        String referenceUnit = referenceParameterGroup.getUnit();
        for (int i = 1, n=parameters.size(); i < n; i++) {
            ParameterGroup parameterGroup = parameters.get(i).getGroup();
            if (!TextUtils.equals(referenceUnit, parameterGroup.getUnit()))
                log.error("Config.Error: Validation ruleSet {} applies to time series with parameters with differing units " +
                        "Using conversion from {} to {} for validationRuleSet values",
                        validationRuleSetComplexType.getValidationRuleSetId(), configUnit, referenceUnit);
        }
        
        // Return the conversion
        return referenceParameterGroup.getConfigToSystemUnitConversion(configUnit, configFile);
    }

	private ValidationRuleSet(String id,
							  TimeSeriesSets timeSeriesSets,
							  @Nullable TimeSeriesFilters timeSeriesFilters,
							  TimeZone timeZone,
							  @Nullable ExtremeValuesValidationLimits extremeValuesValidationLimits,
							  @Nullable RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits,
							  @Nullable SameReadingValidationLimits[] sameReadingValidationLimits,
							  @Nullable TemporaryShiftValidationLimits[] temporaryShiftValidationLimits,
							  @Nullable OscillationValidationLimits[] oscillationValidationLimits,
							  Level logLevel,
							  int index,
							  boolean considerQualifier,
							  ConfigFile configFile) {
        // The log-level check runs while building the superclass argument, so an invalid level
        // fails before any field is assigned. The Entry is keyed only by the hash of the id.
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

	@Nullable
    public ExtremeValuesValidationLimits getExtremeValuesValidationLimits() {
        return extremeValuesValidationLimits;
    }

    @Nullable
    public RatesOfChangeValidationLimits[] getRatesOfChangeValidationLimits() {
        return ObjectUtils.unsafe(ratesOfChangeValidationLimits);
    }

    @Nullable
    public SameReadingValidationLimits[] getSameReadingValidationLimits() {
        return ObjectUtils.unsafe(sameReadingValidationLimits);
    }

	@Nullable
	public TemporaryShiftValidationLimits[] getTemporaryShiftValidationLimits() {
		return ObjectUtils.unsafe(temporaryShiftValidationLimits);
	}

    @Nullable
    public OscillationValidationLimits[] getOscillationValidationLimits() {
        return ObjectUtils.unsafe(oscillationValidationLimits);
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
     * Returns the longest look-back, in milliseconds, that any limit needs for this parameter and
     * location at transactionTime. The maximum starts at zero, so a set with no history-based
     * limits returns 0.
     */
    public long getRequiredHistoryMillis(Parameter parameter, Location location, long transactionTime) {
        float maxPeriod = 0.0F;
        
        // A rate of change compares each value with the one before it, so the mere presence of
        // these limits raises the maximum to at least 1.
        if (ratesOfChangeValidationLimits != null) 
            maxPeriod = Math.max(maxPeriod, 1); // We basically require one before
        
        // Month index 0 is always checked. Month-dependent limits also check indices 1 to 11, so
        // the maximum covers all twelve.
        if (sameReadingValidationLimits != null) for (SameReadingValidationLimits limits: sameReadingValidationLimits) {
			maxPeriod = Math.max(maxPeriod, limits.getSameReadingPeriod(0, parameter, location, transactionTime));
			if (limits.isMonthDependent()) for (int i = 1; i < 12; i++)
				maxPeriod = Math.max(maxPeriod, limits.getSameReadingPeriod(i, parameter, location, transactionTime));
		}
	
	    // Uses the same twelve-month scan as the same-reading limits.
	    if (temporaryShiftValidationLimits != null) for (TemporaryShiftValidationLimits limits: temporaryShiftValidationLimits) {
		    maxPeriod = Math.max(maxPeriod, limits.getTemporaryShiftPeriod(0, parameter, location, transactionTime));
		    if (limits.isMonthDependent()) for (int i = 1; i < 12; i++)
			    maxPeriod = Math.max(maxPeriod, limits.getTemporaryShiftPeriod(i, parameter, location, transactionTime));
	    }
	    
        // Uses the same twelve-month scan, taking the largest oscillation period.
        if (oscillationValidationLimits != null) for (OscillationValidationLimits limits: oscillationValidationLimits) {
        	maxPeriod = Math.max(maxPeriod, limits.getMaxPeriod(0, parameter, location, transactionTime));
			if (limits.isMonthDependent()) for (int i = 1; i < 12; i++)
				maxPeriod = Math.max(maxPeriod, limits.getMaxPeriod(i, parameter, location, transactionTime));
		}
        
        // The float maximum is rounded to whole units and multiplied by 1000 as a long. For
        // example, 2.5 rounds to 3 and gives 3000, and 1.4 gives 1000.
        return Math.round(maxPeriod)*1000l;
    }

	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	@Nullable
	public TimeSeriesFilters getTimeSeriesFilters() {
		return timeSeriesFilters;
	}

	/**
	 * Filters decide alone whenever they are non-null and non-empty; the sets are consulted only
	 * otherwise, with the period choosing which original locations count. The first entry that
	 * matches returns true, and a header matching none gives false.
	 */
	public boolean isApplicable(FewsTimeSeriesHeader header, Period period) {
		Arguments.require.notNull(header);

		// Filters
		if (timeSeriesFilters != null && !timeSeriesFilters.isEmpty()) {
			for (int i = 0; i < timeSeriesFilters.size(); i++) {
				if (timeSeriesFilters.get(i).appliesTo(header)) return true;
            }
		}
	
		// Set
		else {
			for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
				if (isApplicable(timeSeriesSets.get(i), header, period, considerQualifier)) return true;
		}

		return false;
	}
	
	/**
	 * Checks time series type, value type, parameter, time step and module instance in turn, then
	 * the qualifiers when considerQualifier is set, and the location last. Any mismatch returns
	 * false at once.
	 */
	private static boolean isApplicable(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header, Period period, boolean considerQualifier) {
		TimeSeriesSet other = header.getTimeSeriesSet();

		if (timeSeriesSet.getTimeSeriesType() != other.getTimeSeriesType()) return false;
		if (timeSeriesSet.getValueType() != other.getValueType()) return false;

		if (!timeSeriesSet.parameterEquals(other.getParameter())) return false;
		// The cast makes the call resolve to equals(Object) on the time step.
		if (!((Object) timeSeriesSet.getTimeStep()).equals(other.getTimeStep())) return false;
		if (!timeSeriesSet.getModuleInstanceDescriptors().contains(header.getModuleInstanceDescriptor())) return false;
		
		// Consider qualifier
		if (considerQualifier && !timeSeriesSet.getQualifierSet().fastEquals(other.getQualifierSet())) return false;

		// The set is expected to have no location relation, so the header's location is compared
		// directly with the set's own original locations for the period.
		assert timeSeriesSet.getLocationRelation().isNone();

		return timeSeriesSet.getOriginalLocations(period).contains(header.getLocation());
	}

	/**
	 * True as soon as any one of this rule set's time series sets matches the header, with the
	 * given module instance standing for the header's (validation) module instance.
	 */
	public boolean isApplicable(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor) {
		// Unlike the period overload, this ignores the filters and the qualifiers, and the
		// location test uses containsLocation with no period.
		TimeSeriesSet desSet = header.getTimeSeriesSet();
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (timeSeriesSet.getTimeSeriesType() != desSet.getTimeSeriesType()) continue;
			if (timeSeriesSet.getValueType() != desSet.getValueType()) continue;
			if (!timeSeriesSet.parameterEquals(desSet.getParameter())) continue;
			if (!((Object) timeSeriesSet.getTimeStep()).equals(desSet.getTimeStep())) continue;
			if (!timeSeriesSet.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) continue;
			if (timeSeriesSet.containsLocation(header.getLocation())) return true;
		}
		return false;
	}

    @Override
    public String toString() {
        return id;
    }

	/**
	 * Registers CSV export columns for the extreme-value, rate-of-change and same-reading limits.
	 * It uses the locations of the sets at transactionTime and only the first parameter of the
	 * sets.
	 */
	public void createCsvExportColumns(AttributeDefs attributeDefs, long transactionTime) {
		Locations locations = timeSeriesSets.getLocations(transactionTime);
		Parameter parameter = timeSeriesSets.getParameters().get(0);
		
		
		String escapedTranslatedName = parameter.getId();
		String parameterPrefix;
		// Prefix example: an id of "H.obs" gives "H" (the text left of the dot), and "WL" gives
		// its first character "W". An empty id would make substring fail.
		if(escapedTranslatedName.contains(".")) {
			parameterPrefix = TextUtils.leftFrom(escapedTranslatedName,'.');
		} else {
			parameterPrefix = escapedTranslatedName.substring(0, 1);
		}

		if (extremeValuesValidationLimits != null)
			extremeValuesValidationLimits.createCsvExportColumns(attributeDefs, locations, parameter, transactionTime);
		
		if (ratesOfChangeValidationLimits != null)
			for (RatesOfChangeValidationLimits l : ratesOfChangeValidationLimits)
				l.createCsvExportColumns(attributeDefs, locations, parameter, parameterPrefix, transactionTime);
		
		if (sameReadingValidationLimits != null)
			for (SameReadingValidationLimits l : sameReadingValidationLimits)
				l.createCsvExportColumns(attributeDefs, locations, parameter, parameterPrefix, transactionTime);
	}
	
	@Override
    public long getMemorySize() {
        // An instance that has already been counted returns 0, so a rule set reached twice within
        // one size walk is counted only once.
        if(MemorySizeUtils.isAlreadyCounted(this)) return 0;

        return clasz.getShallowMemorySize()
            + MemorySizeUtils.sizeOf(timeSeriesSets)
            + MemorySizeUtils.sizeOf(extremeValuesValidationLimits)
            + MemorySizeUtils.sizeOf(ratesOfChangeValidationLimits)
            + MemorySizeUtils.sizeOf(sameReadingValidationLimits)
		    + MemorySizeUtils.sizeOf(temporaryShiftValidationLimits)
            + MemorySizeUtils.sizeOf(oscillationValidationLimits);
    }

	/**
	 * Castor type 0 maps to DEBUG, 1 to INFO and 2 to WARN, and any other value falls back to
	 * WARN. The result therefore always passes the level check in the constructor.
	 */
	private static Level getLowerLogLevelFromCastor(LowerLogLevelEnumStringType castorLogLevel) {
		Arguments.require.notNull(castorLogLevel);
		switch(castorLogLevel.getType()) {
			case 0: return Level.DEBUG;
			case 1: return Level.INFO;
			case 2: return Level.WARN;
			default: return Level.WARN;
		}
	}

	/**
	 * Counts parameter-location entries. Each set contributes its original locations over any
	 * time, and the filters add their locations multiplied by their parameter count.
	 */
	int getParameterLocationEntryCount() {
		int entries = 0;
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
			entries += timeSeriesSets.get(i).getOriginalLocations(Period.ANY_TIME).size();

		// Without filters, the count comes from the sets alone.
		if (timeSeriesFilters == null) return entries;
	
		// Example: filters with 3 locations and 2 parameters add 6. With no parameters, the NONE
		// sentinel makes them add just 3.
		Parameters parameters = Objects.requireNonNullElse(timeSeriesFilters.getParameters(), Parameter.NONE);
		entries +=
			(parameters == Parameter.NONE)
				? timeSeriesFilters.getLocations().size()
				: timeSeriesFilters.getLocations().size() * parameters.size();
		return entries;
	}
	
	
}
