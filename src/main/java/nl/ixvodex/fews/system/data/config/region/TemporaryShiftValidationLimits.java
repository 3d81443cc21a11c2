/*
 * holds the temporary shift validation limits of one rule: per-index functions for the rate of
 * temporary shift and for the temporary shift period, each index with a label type, comment and
 * flag. createFromCastor builds one instance per temporaryShiftFunctions element, scoped to
 * parameters and locations by the functions' source flags, or else a single instance from the
 * per-location temporaryShift entries. callers get indices from getIndices and pass them back into
 * the getters together with the parameter, location and time at which the functions are evaluated.
 * only the rate passes through the optional unit conversion.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TemporaryShiftComplexType;
import nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public final class TemporaryShiftValidationLimits implements MemorySizeProvider {

    public static final Clasz<TemporaryShiftValidationLimits> clasz = Clasz.get(TemporaryShiftValidationLimits.class);

    /**
     * Parameter.NONE unless the functions depend on the parameter; together with locations it
     * decides whether getIndices returns every index or one looked up for a parameter and
     * location.
     */
    private final Parameters parameters;
    private final Locations locations;

    /**
     * one entry per temporaryShift limit, or a single entry in the function form.
     */
    private final byte[] validationLabelTypes;
    private final String[] validationComment;

  	private final int[] validationFlag;

    /**
     * true when either function array varies by month; set once in the constructor from the two
     * flags below.
     */
    private final boolean monthDependent;
    /**
     * the getters read the entry at the caller's index only when the array is month dependent, and
     * entry 0 otherwise.
     */
    private final NumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions;
    private final NumberAttributeFunction[] temporaryShiftPeriodMonthFunctions;
    /**
     * applied to the rate only; null leaves the rate as configured.
     */
    private final @Nullable UnitConversion configUnitConversion;
    private final boolean temporaryShiftPeriodMonthDependent;
    private final boolean rateOfTemporaryShiftMonthDependent;
    
    @Nullable
    public static TemporaryShiftValidationLimits[] createFromCastor(
    	final @Nullable ValidationRuleSetComplexTypeChoice4 choice,
        final AttributeDefs attributeDefs,
		final LocationRelations locationRelations,
	    final Parameters parameters,
        final Locations locations,
		final String logTarget,
		final RegionLocations configRegionLocations,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion) {


        // the arguments are checked before the null choice test, so a null parameters, locations
        // or logTarget fails even when there is no choice.
        Arguments.require.notNull(parameters).notNull(locations).notNull(logTarget);

		if (choice == null) {
			return null;
		}

    	// functions take precedence: when any are given the temporaryShift entries are not read,
    	// and two function elements give a two-element array.
    	if (choice.getTemporaryShiftFunctionsCount() > 0) {
    		return clasz.newArrayFromMapped(choice.getTemporaryShiftFunctions(), e -> createFromCastor(e, attributeDefs, locationRelations,
    			parameters, locations, logTarget, configFile, configUnitConversion));
		} else {
    		// the helper returns null for an empty temporaryShift list, so the result is then a
    		// one-element array holding null.
    		return new TemporaryShiftValidationLimits[]{createFromCastor(attributeDefs, locationRelations, choice.getTemporaryShift(), 
			    locations, logTarget, configRegionLocations, configFile, configUnitConversion)};
	    }

    }

    private static @Nullable TemporaryShiftValidationLimits createFromCastor(
        final AttributeDefs attributeDefs,
	    final LocationRelations locationRelations,
        final TemporaryShiftComplexType[] regionTemporaryShiftLimits,
        final Locations locations,
	    final String logTarget,
        final RegionLocations configRegionLocations,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion) {

        if (regionTemporaryShiftLimits.length == 0) return null;

        final String[] attributeLocationIds = Clasz.strings.newArray(regionTemporaryShiftLimits.length);
        final byte[] validationLabelTypes = new byte[regionTemporaryShiftLimits.length]; 
	    final String[] validationComment = Clasz.strings.newArray(regionTemporaryShiftLimits.length);
	    final int[] validationFlag =  new int[regionTemporaryShiftLimits.length];

        // a null result drops the whole instance; index 0 holds the rate functions and index 1 the
        // period functions, matching the constructor's argument order.
        final NumberAttributeFunction[][] functions = ValidationConfigUtils.createTemporaryShiftMonthLimitFunctions(attributeDefs, locationRelations,
		    regionTemporaryShiftLimits, configRegionLocations, logTarget, configFile);
        if (functions == null) return null;

        for (int i = 0; i < regionTemporaryShiftLimits.length; i++) {
            final TemporaryShiftComplexType limit = regionTemporaryShiftLimits[i];
            attributeLocationIds[i] = limit.getLocationId();
            // an entry without a label is stored as -128; otherwise the label text is mapped by
            // ValidationConfigUtils.
            validationLabelTypes[i] = limit.getLabel() == null ?(byte)-128: ValidationConfigUtils.createValidationLabelType(limit.getLabel().toString());
            validationComment[i] =  limit.getComment();
            validationFlag[i] = limit.getValidationFlag().getType();
        }

        final Locations attributeLocations = ValidationConfigUtils.getLocations(locations, attributeLocationIds, "temporary shift validation", logTarget, configRegionLocations, configFile);

	    // the parameter scope is Parameter.NONE here, so indices depend on the location alone.
	    return new TemporaryShiftValidationLimits(Parameter.NONE, attributeLocations, validationLabelTypes, validationComment, validationFlag,
		    functions[0], functions[1], configUnitConversion);
    }

    private static TemporaryShiftValidationLimits createFromCastor(
        final TemporaryShiftFunctionsComplexType temporaryShiftFunctionsComplexType,
        final AttributeDefs attributeDefs,
	    final LocationRelations locationRelations,
        final Parameters parameters,
        final Locations locations,
	    final String logTarget,
	    final ConfigFile configFile,
        final UnitConversion configUnitConversion) {

        final NumberAttributeFunction[] rateOfTemporaryShifts = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations,
	        temporaryShiftFunctionsComplexType.getRateOfTemporaryShift(), logTarget, "rateOfTemporaryShift", configFile);
        final NumberAttributeFunction[] temporaryShiftPeriods = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations,
	        temporaryShiftFunctionsComplexType.getTemporaryShiftPeriod(), logTarget, "temporaryShiftPeriod", configFile);

        // the source flags of both arrays are combined, so the scope widens when either needs it;
        // rate flags 1 and period flags 2 give 3, which keeps both parameters and locations.
        final int flags = NumberAttributeFunction.getSourceFlags(rateOfTemporaryShifts) | NumberAttributeFunction.getSourceFlags(temporaryShiftPeriods);

        // the function form has one label, comment and flag for all its functions, so these arrays
        // have a single entry.
        final byte[] validationLabelTypes = new byte[1];
        validationLabelTypes[0] = (temporaryShiftFunctionsComplexType.getLabel() == null) ? (byte)-128: ValidationConfigUtils.createValidationLabelType(temporaryShiftFunctionsComplexType.getLabel().toString());

        final String[] validationComment = new String[1];
        validationComment[0] = temporaryShiftFunctionsComplexType.getComment();
  
	    final int[] validationFlag =  new int[1];
        validationFlag[0] = temporaryShiftFunctionsComplexType.getValidationFlag().getType();

        // source flag 2: parameter dependent
        final boolean parameterDependent = (flags & 2) != 0;
        final Parameters attributeParameters = parameterDependent ? parameters : Parameter.NONE;

        // source flag 1: location dependent
        final boolean locationDependent = (flags & 1) != 0;
        final Locations attributeLocations = locationDependent ? locations : Location.NONE;

        return new TemporaryShiftValidationLimits(attributeParameters, attributeLocations, validationLabelTypes, validationComment, validationFlag,
	        rateOfTemporaryShifts, temporaryShiftPeriods, configUnitConversion);
    }

    private TemporaryShiftValidationLimits(
        final Parameters parameters,
        final Locations locations,
        final byte[] validationLabelTypes,
        final String[] validationComment,
	    final int[] validationFlag,
        final NumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions,
        final NumberAttributeFunction[] temporaryShiftPeriodMonthFunctions,
        final @Nullable UnitConversion configUnitConversion) {
        this.parameters = parameters;
        this.locations = locations;
        this.rateOfTemporaryShiftMonthFunctions = rateOfTemporaryShiftMonthFunctions;
        this.temporaryShiftPeriodMonthFunctions = temporaryShiftPeriodMonthFunctions;
        this.configUnitConversion = configUnitConversion;
        this.validationLabelTypes = validationLabelTypes;
        this.validationComment = validationComment;
	    // each array's month dependence is kept separately because the getters choose between the
	    // caller's index and entry 0 per array.
	    rateOfTemporaryShiftMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfTemporaryShiftMonthFunctions);
        temporaryShiftPeriodMonthDependent = ValidationConfigUtils.isMonthDependent(temporaryShiftPeriodMonthFunctions);
        monthDependent = rateOfTemporaryShiftMonthDependent || temporaryShiftPeriodMonthDependent;
	    this.validationFlag = validationFlag;
    }

    public int[] getIndices(final Parameter parameter, final Location location) {
        // with neither parameter nor location scope, IntArrayUtils.create builds indices from 0 to
        // the rate function count minus one; otherwise one index is looked up for the given
        // parameter and location.
        if(parameters.isNone() && locations.isNone())
            return IntArrayUtils.create(0, rateOfTemporaryShiftMonthFunctions.length-1);
        else 
            return new int[] { ValidationConfigUtils.getIndex(parameters, parameter, locations, location) };
    }

    public boolean isMonthDependent() {
        return monthDependent;
    }

    public boolean isTimeDependent(final Location location) {
        // month dependence makes the limits time dependent for every location; otherwise either
        // function array being time dependent at this location is enough.
        if(monthDependent)
            return true;
        
        if(NumberAttributeFunction.isTimeDependent(rateOfTemporaryShiftMonthFunctions, location))
            return true; 

        return NumberAttributeFunction.isTimeDependent(temporaryShiftPeriodMonthFunctions, location);
    }

    public float getRateOfTemporaryShift(final int index, final Parameter parameter, final Location location, final long time) {
	    // when the rate functions are not month dependent the index is ignored, so index 5 reads
	    // entry 5 only for month dependent functions and entry 0 otherwise.
	    final float temporaryShiftPeriod = (float)rateOfTemporaryShiftMonthFunctions[rateOfTemporaryShiftMonthDependent ? index : 0].getNumber(parameter, location, time);
	    // unlike getTemporaryShiftPeriod, the value is converted when a unit conversion is set.
	    return configUnitConversion != null ? configUnitConversion.convert(temporaryShiftPeriod) :  temporaryShiftPeriod;
    }

    public float getTemporaryShiftPeriod(final int index, final Parameter parameter, final Location location, final long time) {
        return (float)temporaryShiftPeriodMonthFunctions[temporaryShiftPeriodMonthDependent ? index : 0].getNumber(parameter, location, time);
    }

    public byte getTemporaryShiftValidationLabelType(final int index) {
        // the lookup goes through ValidationConfigUtils with the array filled per limit or with
        // its single entry.
        return ValidationConfigUtils.getValidationLabelType(validationLabelTypes, index);
    }

    public String getTemporaryShiftValidationComment(final int index) {
        return ValidationConfigUtils.getValidationComment(validationComment, index);
    }
    
	public int getTemporaryShiftValidationFlag(final int index) {
		return ValidationConfigUtils.getValidationFlag(validationFlag, index);
	}

    @Override
    public long getMemorySize() {
    	// an instance already counted adds nothing, so one shared by several holders is counted
    	// once.
    	if (MemorySizeUtils.isAlreadyCounted(this)) {
    		return 0L;
	    }
	    long size = clasz.getShallowMemorySize() +
		    MemorySizeUtils.sizeOf(rateOfTemporaryShiftMonthFunctions) +
		    MemorySizeUtils.sizeOf(temporaryShiftPeriodMonthFunctions) +
		    MemorySizeUtils.sizeOf(validationLabelTypes) + MemorySizeUtils.sizeOf(validationComment) +
		    MemorySizeUtils.sizeOf(validationFlag);
	    // locations are sized only when held as an UnmodifiableLocationList; parameters are never
	    // added here.
	    if (locations instanceof UnmodifiableLocationList) {
		    size += MemorySizeUtils.sizeOf(locations);
	    }
	    return size;
    }
}
