/*
 * Builds one validation rule set from its parsed configuration element and answers questions about
 * it once built. createFromCastor resolves the time series sets first, because their parameters
 * decide the internal unit and their locations feed the four limit tables. Any conversion from the
 * configured unit to that internal unit is then passed to each limits factory. After construction
 * the object does not change. isApplicable matches a time series header against the sets,
 * getRequiredHistoryMillis reports how far back validation must look, and createDbfExportColumns
 * hands a location list and a parameter prefix to three of the limit tables.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.log4j.Logger;

public class ValidationRuleSet {
    private static final Logger log = Logger.getLogger(ValidationRuleSet.class);
	private final String id;
	private final TimeSeriesSets timeSeriesSets;
	private final ExtremeValuesValidationLimits extremeValuesValidationLimits;
    private final RatesOfChangeValidationLimits ratesOfChangeValidationLimits;
	private final SameReadingValidationLimits sameReadingValidationLimits;
	private final TemporaryShiftValidationLimits temporaryShiftValidationLimits;
    private final TimeZone timeZone;

    /**
     * Parses the element in a fixed order: time series sets, then the unit conversion, then the
     * time zone, then the four limit tables. Each limits factory receives the locations of the
     * resolved sets and the conversion, which is null when no conversion applies. Exceptions from
     * the factories propagate to the caller.
     */
    public static ValidationRuleSet createFromCastor(ValidationRuleSetComplexType castor, LocationSets locationSets,
                                                     Parameters parameters, Qualifiers qualifiers,
                                                     TimeSteps timeSteps,
                                                     ModuleInstanceDescriptors moduleInstanceDescriptors,
			                                         ModuleInstanceSets moduleInstanceSets, Locations locations,
                                                     ConfigFile configFile) throws Exception {
        String id = castor.getValidationRuleSetId();
        // The sets themselves are always resolved in GMT, whatever time zone the rule set declares
        // further down.
        TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(castor.getTimeSeriesSet(), locationSets,
				parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, DateUtils.GMT);

        UnitConversion configUnitConversion = null;
        String configUnit = castor.getUnit();
        // A configured unit is only checked when present, and then the sets must hold at least one
        // parameter because index 0 is read unguarded.
        if (configUnit != null){
            String internalUnit = timeSeriesSets.getParameters().get(0).getGroup().getUnit();
            int n = timeSeriesSets.getParameters().size();
            // Only the first parameter's unit becomes the target. Any later parameter with a
            // different unit is logged but still validated with limits converted to that first
            // unit.
            for (int i = 1; i<n; i++){
                if (!internalUnit.equals(timeSeriesSets.getParameters().get(i).getGroup().getUnit())){
                    log.error("Validation ruleSet " + castor.getValidationRuleSetId() + " applies to time series with parameters with differing units " +
                        "Using conversion from "+configUnit + " to " + internalUnit + " for validationRuleSet values");
                }
            }
            // A conversion is looked up only when the configured unit differs from the internal
            // unit. It comes from the conversions attached to the first parameter's group.
            if (!internalUnit.equals(configUnit)){
                UnitConversions configUnitConversions = timeSeriesSets.getParameters().get(0).getGroup().getConfigUnitConversions();
                if (configUnitConversions != null){
                    configUnitConversion = configUnitConversions.getExistingUnitConverter(configUnit, internalUnit);
                    if (configUnitConversion == null){
                        log.error("Config.Error: Unit conversion from " + configUnit + " to " + internalUnit +
                                " not found in " + configUnitConversions.getDescriptor() +
                                ". Required due to unit specification by validationRuleSet " +castor.getValidationRuleSetId());
                        // The local unit is reset after the error, but configUnitConversion stays
                        // null, so the limits are read without conversion.
                        configUnit = internalUnit;
                    }
                    else if (log.isDebugEnabled()){
                        log.info("Using " + configUnitConversion + " to convert configured ValidationRuleSet values in set " + castor.getValidationRuleSetId());
                    }
                }
                else {
                    log.error("Validation ruleSet " + castor.getValidationRuleSetId() + " specifies unit that differs from the unit of the parameter. "+
                            "Please supply a configUnitConversionId in the Parameters.xml configuration, and the corresponding file in the UnitConversions folder. Skipping unit conversion for now");
                }
            }
        }
        Locations setLocations = timeSeriesSets.getLocations();
        TimeZone timeZone;
        // The literal "0" is treated as GMT directly; every other value goes through
        // TimeZoneUtils.parseTimeZone.
        if ("0".equals(castor.getTimeZone()))
            timeZone = DateUtils.GMT;
        else
            timeZone = TimeZoneUtils.parseTimeZone(castor.getTimeZone());
        ExtremeValuesValidationLimits extremeValues = ExtremeValuesValidationLimits.createFromCastor(castor.getValidationRuleSetComplexTypeChoice(), setLocations, id, configFile, configUnitConversion);
        RatesOfChangeValidationLimits ratesOfChange = RatesOfChangeValidationLimits.createFromCastor(castor.getValidationRuleSetComplexTypeChoice2(), setLocations, id, configFile, configUnitConversion);
        SameReadingValidationLimits sameReading = SameReadingValidationLimits.createFromCastor(castor.getValidationRuleSetComplexTypeChoice3(), setLocations, id, configFile, configUnitConversion);
        TemporaryShiftValidationLimits temporaryShift = TemporaryShiftValidationLimits.createFromCastor(castor.getValidationRuleSetComplexTypeChoice4(), setLocations, id, configFile, configUnitConversion);
        return new ValidationRuleSet(castor.getValidationRuleSetId(), timeSeriesSets, timeZone, extremeValues, ratesOfChange, sameReading, temporaryShift);
    }

	private ValidationRuleSet(final String id, final TimeSeriesSets timeSeriesSets, final TimeZone timeZone, final ExtremeValuesValidationLimits extremeValuesValidationLimits,
                              final RatesOfChangeValidationLimits ratesOfChangeValidationLimits, final SameReadingValidationLimits sameReadingValidationLimits,
                              final TemporaryShiftValidationLimits temporaryShiftValidationLimits) {
        this.id = id;
        this.timeSeriesSets = timeSeriesSets;
        this.extremeValuesValidationLimits = extremeValuesValidationLimits;
        this.ratesOfChangeValidationLimits = ratesOfChangeValidationLimits;
        this.sameReadingValidationLimits = sameReadingValidationLimits;
        this.temporaryShiftValidationLimits = temporaryShiftValidationLimits;
        this.timeZone = timeZone;
    }

    public String getId() {
        return id;
    }

    public ExtremeValuesValidationLimits getExtremeValuesValidationLimits() {
        return extremeValuesValidationLimits;
    }

    public RatesOfChangeValidationLimits getRatesOfChangeValidationLimits() {
        return ratesOfChangeValidationLimits;
    }

    public SameReadingValidationLimits getSameReadingValidationLimits() {
        return sameReadingValidationLimits;
    }

    public TemporaryShiftValidationLimits getTemporaryShiftValidationLimits() {
        return temporaryShiftValidationLimits;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the longest look-back in milliseconds among the configured checks, starting from 0.
     * Rates of change need at least one unit. Same-reading and temporary-shift contribute their
     * value at column 0 for the location's index. The maximum is rounded and multiplied by 1000,
     * so the limits are taken to be in seconds: a same-reading deviation of 3600 and a shift
     * period of 1800 give 3600 * 1000 = 3,600,000 ms. A rule set with none of the three checks
     * returns 0.
     */
    public long getRequiredHistoryMillis(Location location) {
        float res = 0;
        if (ratesOfChangeValidationLimits != null)
            res = Math.max(res, 1);
        if (sameReadingValidationLimits != null) {
            int locationIndex = sameReadingValidationLimits.getLocationIndex(location);
            res = Math.max(res, sameReadingValidationLimits.getSameReadingDeviation(locationIndex, 0));
        }
        if (temporaryShiftValidationLimits != null) {
            int locationIndex = temporaryShiftValidationLimits.getLocationIndex(location);
            res = Math.max(res, temporaryShiftValidationLimits.getTemporaryShiftPeriod(locationIndex, 0));
        }
        return Math.round(res) * 1000L;
    }

    public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

    /**
     * True as soon as any one of the rule set's time series sets matches the header and module
     * instance. An empty set list yields false.
     */
    public boolean isApplicable(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // compare deserialized time series set to set in this rule set
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (isApplicable(timeSeriesSet, moduleInstanceDescriptor, header))
                return true;
        }
        return false;
    }

    /**
     * All six conditions must hold: the same time series type, the same value type, parameter
     * equality, the same time step, the module instance among the set's descriptors, and the
     * header location in the set. Each check returns early on the first mismatch.
     */
    private static boolean isApplicable(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, FewsTimeSeriesHeader header) {
        TimeSeriesSet desSet = header.getTimeSeriesSet();
        if (timeSeriesSet.getTimeSeriesType() != desSet.getTimeSeriesType())
            return false;
        if (timeSeriesSet.getValueType() != desSet.getValueType())
            return false;
        if (!timeSeriesSet.parameterEquals(desSet.getParameter()))
            return false;
        if (!timeSeriesSet.getTimeStep().equals(desSet.getTimeStep()))
            return false;
        if (!timeSeriesSet.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor))
            return false;
        if (!timeSeriesSet.containsLocation(header.getLocation()))
            return false;
        return true;
    }

    public String toString() {
		return id;
	}

	/**
	 * Derives a short parameter prefix from the first parameter id. Text left of the first dot is
	 * used when the id contains one ("H.obs" gives "H"); otherwise only the first character is
	 * used ("WL" gives "W"). The prefix and all set locations go to the extreme-value,
	 * rate-of-change and same-reading limits; temporary-shift limits get no columns here.
	 */
	public void createDbfExportColumns() {
		Location[] locations = timeSeriesSets.getLocations().toArray();
		String parameter = timeSeriesSets.getParameters().get(0).getId();
        if (parameter.contains("."))
            parameter = TextUtils.leftFrom(parameter, '.');
        else
            parameter = parameter.substring(0, 1);
        if (extremeValuesValidationLimits != null)
            extremeValuesValidationLimits.createDbfExportColumns(locations, parameter);
        if (ratesOfChangeValidationLimits != null)
            ratesOfChangeValidationLimits.createDbfExportColumns(locations, parameter);
        if (sameReadingValidationLimits != null)
            sameReadingValidationLimits.createDbfExportColumns(locations, parameter);
    }
}
