/*
 * Builds same-reading validation limits from the parsed castor validation rule set and answers
 * per-index queries for the allowed deviation and period, label type, comment and flag. The public
 * factory takes one of two forms. A list of sameReadingFunctions yields one instance per entry,
 * with single-element label, comment and flag arrays and parameters or locations kept only when
 * the functions depend on them. Otherwise the sameReading entries are combined into one instance,
 * with per-entry arrays and the locations filtered by the entries' location ids. Callers obtain an
 * index through getIndex or getIndices and pass it, together with the parameter, location and
 * time, to the getters.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.SameReadingFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public final class SameReadingValidationLimits implements MemorySizeProvider {
    public static final Clasz<SameReadingValidationLimits> clasz = Clasz.get(SameReadingValidationLimits[]::new);
    /**
     * Parameter.NONE when the limits do not vary by parameter; ValidationConfigUtils.getIndex uses
     * it to map a parameter to an index.
     */
    private final Parameters parameters;
    /**
     * Location.NONE when the limits do not vary by location; otherwise the locations whose
     * position gives the index.
     */
    private final Locations locations;

    /**
     * One entry per limit index; (byte) -128 marks an entry configured without a label.
     */
    private final byte[] validationLabelTypes;
    private final String[] validationComment;
    private final int[] validationFlag;


    private final boolean monthDependent;
    /**
     * Indexed by the caller's index only when deviationMonthDependent is set; otherwise only
     * element 0 is read.
     */
    private final NumberAttributeFunction[] sameReadingDeviationFunctions;
    private final NumberAttributeFunction[] sameReadingPeriodFunctions;
    private final boolean deviationMonthDependent;
    private final boolean periodMonthDependent;

    /**
     * Applied to deviations only when non-null; periods are returned without it.
     */
    private final UnitConversion configUnitConversion;

    /**
     * Returns null when there is no same-reading section. A functions list maps to one instance
     * per entry. Otherwise the result is a one-element array whose element is null when the
     * private builder gives up.
     */
    public static SameReadingValidationLimits[] createFromCastor(ValidationRuleSetComplexTypeChoice3 sameReading,
                                                                 AttributeDefs attributeDefs,
                                                                 LocationRelations locationRelations,
                                                                 Parameters parameters,
                                                                 Locations locations,
                                                                 String fileName,
                                                                 RegionLocations regionLocations,
                                                                 ConfigFile configFile,
                                                                 UnitConversion configUnitConversion) {
        Arguments.require.notNull(parameters);
        Arguments.require.notNull(locations);
        Arguments.require.notNull(fileName);

        if (sameReading == null) return null;

        // The functions form takes precedence; the plain sameReading entries are read only when no
        // functions are configured.
        if (sameReading.getSameReadingFunctionsCount() > 0) {
            return clasz.newArrayFromMapped(sameReading.getSameReadingFunctions(),
                    sameReadingFunctions -> createFromCastor((SameReadingFunctionsComplexType) sameReadingFunctions,
                            attributeDefs, locationRelations, parameters, locations, fileName, configFile,
                            configUnitConversion));
        }

        final SameReadingValidationLimits sameReadingValidationLimits = createFromCastor(attributeDefs,
                locationRelations, sameReading.getSameReading(), locations, fileName, regionLocations,
                configFile, configUnitConversion);
        return new SameReadingValidationLimits[]{sameReadingValidationLimits};
    }

    /**
     * Builds one instance covering all sameReading entries, with slot i of each array describing
     * entry i. It returns null for no entries or when the month limit functions cannot be created.
     */
    private static SameReadingValidationLimits createFromCastor(AttributeDefs attributeDefs,
                                                                LocationRelations locationRelations,
                                                                SameReadingComplexType[] sameReadings,
                                                                Locations locations,
                                                                String fileName,
                                                                RegionLocations regionLocations,
                                                                ConfigFile configFile,
                                                                UnitConversion configUnitConversion) {
        if (sameReadings.length == 0) return null;

        final String[] attributeIds = Clasz.strings.newArray(sameReadings.length);
        final float[][] deviations = new float[sameReadings.length][];
        final float[][] periods = new float[sameReadings.length][];

        final byte[] sameReadingValidationLabelTypes = new byte[sameReadings.length];
        final String[] sameReadingValidationComment = Clasz.strings.newArray(sameReadings.length);
        final int[] sameReadingValidationFlag = new int[sameReadings.length];
        // get the deviation and period attribute functions
        final NumberAttributeFunction[][] functions = ValidationConfigUtils.createSameReadingMonthLimitFunctions(
                attributeDefs, locationRelations, sameReadings, regionLocations, fileName, configFile);
        if (functions == null) return null;

        for (int index = 0; index < sameReadings.length; index++) {

            final SameReadingComplexType sameReading = sameReadings[index];
            // The entry's location id is collected so the locations can be narrowed to those named
            // in the entries.
            attributeIds[index] = sameReading.getLocationId();
            // A missing label is stored as (byte) -128 so every slot holds a byte.
            sameReadingValidationLabelTypes[index] = sameReading.getLabel() != null ?
                    ValidationConfigUtils.createValidationLabelType(sameReading.getLabel().toString()) : (byte) -128;
            sameReadingValidationComment[index] = sameReading.getComment();
            sameReadingValidationFlag[index] = sameReading.getValidationFlag().getType();
        }
        final Locations filteredLocations = ValidationConfigUtils.getLocations(locations, attributeIds, "same reading ",
                fileName, regionLocations, configFile);

        // Parameter.NONE is used because this form keys the limits by location only.
        return new SameReadingValidationLimits(Parameter.NONE, filteredLocations,
                sameReadingValidationLabelTypes, sameReadingValidationComment,
                sameReadingValidationFlag, functions[0], functions[1], configUnitConversion);
    }


    /**
     * Builds one instance from a single functions entry. The deviation and period functions are
     * created separately, and their dependency flags decide whether parameters and locations are
     * retained.
     */
    private static SameReadingValidationLimits createFromCastor(SameReadingFunctionsComplexType sameReadingFunctions,
                                                                AttributeDefs attributeDefs,
                                                                LocationRelations locationRelations,
                                                                Parameters parameters,
                                                                Locations locations,
                                                                String fileName,
                                                                ConfigFile configFile,
                                                                UnitConversion configUnitConversion) {
        // get the attribute functions and check if any are parameter or location dependent
        final NumberAttributeFunction[] sameReadingDeviationFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, sameReadingFunctions.getSameReadingDeviaton(), fileName, "sameReadingDeviation", configFile);
        final NumberAttributeFunction[] sameReadingPeriodFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, sameReadingFunctions.getSameReadingPeriod(), fileName, "sameReadingPeriod", configFile);

        // The source flags of both function sets are OR-ed, so if either depends on a parameter or
        // a location the whole instance does. For example, 2 | 1 gives 3, so both are kept.
        final int flags = NumberAttributeFunction.getSourceFlags(sameReadingDeviationFunctions) |
                NumberAttributeFunction.getSourceFlags(sameReadingPeriodFunctions);
        // bit 2: parameter dependent, bit 1: location dependent
        final boolean parameterDependent = (flags & 2) != 0;
        final boolean locationDependent = (flags & 1) != 0;

        // A single label, comment and flag are shared by every index of this instance.
        final byte[] sameReadingValidationLabelType = new byte[1];
        sameReadingValidationLabelType[0] = sameReadingFunctions.getLabel() != null ?
                ValidationConfigUtils.createValidationLabelType(sameReadingFunctions.getLabel().toString()) : (byte) -128;
        final String[] sameReadingValidationComment = {sameReadingFunctions.getComment()};
        final int[] sameReadingValidationFlag = {sameReadingFunctions.getValidationFlag().getType()};

        final Parameters filteredParameters = parameterDependent ? parameters : Parameter.NONE;
        // With no location dependency, Location.NONE is passed so that index lookup ignores the
        // location.
        final Locations filteredLocations = locationDependent ? locations : Location.NONE;

        return new SameReadingValidationLimits(filteredParameters, filteredLocations,
                sameReadingValidationLabelType, sameReadingValidationComment,
                sameReadingValidationFlag, sameReadingDeviationFunctions, sameReadingPeriodFunctions,
                configUnitConversion);
    }


    private SameReadingValidationLimits(Parameters parameters,
                                        Locations locations,
                                        byte[] validationLabelTypes,
                                        String[] validationComment,
                                        int[] validationFlag,
                                        NumberAttributeFunction[] sameReadingDeviationFunctions,
                                        NumberAttributeFunction[] sameReadingPeriodFunctions,
                                        UnitConversion configUnitConversion) {
        assert parameters != null;
        assert locations != null;

        this.parameters = parameters;
        this.locations = locations;

        this.sameReadingDeviationFunctions = sameReadingDeviationFunctions;
        this.sameReadingPeriodFunctions = sameReadingPeriodFunctions;

        this.configUnitConversion = configUnitConversion;

        this.validationLabelTypes = validationLabelTypes;
        this.validationComment = validationComment;

        // Month dependency is tracked separately for the two function sets, because each getter
        // chooses its own array index.
        deviationMonthDependent = ValidationConfigUtils.isMonthDependent(sameReadingDeviationFunctions);
        periodMonthDependent = ValidationConfigUtils.isMonthDependent(sameReadingPeriodFunctions);
        monthDependent = deviationMonthDependent || periodMonthDependent;

        this.validationFlag = validationFlag;
    }

    /**
     * Delegates to ValidationConfigUtils.getIndex, which uses the parameters and locations kept by
     * the factory, or NONE for dimensions the limits do not depend on.
     */
    public int getIndex(Parameter parameter, Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    public int[] getIndices(Parameter parameter, Location location) {
        // When neither dimension matters, every function index is returned, built by
        // IntArrayUtils.create from 0 to the deviation function count minus one. Otherwise only
        // the single index for this parameter and location is returned.
        if (parameters == Parameter.NONE && locations == Location.NONE)  {
            return IntArrayUtils.create(0, sameReadingDeviationFunctions.length -1);

        }
        return new int[]{getIndex(parameter, location)};

    }
    public boolean isMonthDependent() {
        return monthDependent;
    }

    public float getSameReadingDeviation(int index, Parameter parameter, Location location, long timeTZero) {
        // A month-independent deviation has only one function, so index 0 is used whatever index
        // is passed.
        final int timeIndex = deviationMonthDependent?index:0;
        // The function value is evaluated for the parameter, location and time, then narrowed to
        // float.
        final float deviation = (float) sameReadingDeviationFunctions[timeIndex].getNumber(parameter, location, timeTZero);
        // The value is converted through the configured unit conversion when one is present.
        return configUnitConversion != null ? configUnitConversion.convert(deviation) :deviation;
    }

    public float getSameReadingPeriod(int index, Parameter parameter, Location location, long timeTZero) {
        // Picks index or 0 in the same way as the deviation, but the result is returned without
        // unit conversion.
        final int timeIndex = periodMonthDependent?index:0;
        return (float) sameReadingPeriodFunctions[timeIndex].getNumber(parameter, location, timeTZero);
    }

    /**
     * The label, comment and flag arrays are read through ValidationConfigUtils, which receives
     * the stored array and the index.
     */
    public byte getSameReadingValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(validationLabelTypes, index);
    }

    public String getSameReadingValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(validationComment, index);
    }

    public int getSameReadingValidationFlag(int index) {
        return ValidationConfigUtils.getValidationFlag(validationFlag, index);
    }

    /**
     * For every model location, the period and deviation values are written into the CSV export
     * attributes. These attributes are found by the prefixes CSV_EXPORT_SM_RD_HRS_ and
     * CSV_EXPORT_SM_RD_DVN_ followed by id.
     */
    void createCsvExportColumns(AttributeDefs attributeDefs, Locations modelLocations, Parameter parameter,
                                String id, long timeTZero) {
        AttributeDef[] periodExportCsvAttributeDefs = ValidationConfigUtils
                .getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_SM_RD_HRS_" + id);

        AttributeDef[] deviationExportCsvAttributeDefs = ValidationConfigUtils
                .getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_SM_RD_DVN_" + id);

        for (int index = 0, length = modelLocations.size(); index < length; index++) {
            Location location = modelLocations.get(index);
            ValidationConfigUtils
                    .setCsvExportValues(location, periodExportCsvAttributeDefs, attributeDefs,
                            sameReadingPeriodFunctions, parameter, timeTZero);
            ValidationConfigUtils
                    .setCsvExportValues(location, deviationExportCsvAttributeDefs, attributeDefs,
                            sameReadingDeviationFunctions, parameter, timeTZero);
        }
    }

    @Override
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(sameReadingDeviationFunctions) +
                MemorySizeUtils.sizeOf(sameReadingPeriodFunctions) +
                MemorySizeUtils.sizeOf(validationLabelTypes) +
                MemorySizeUtils.sizeOf(validationComment) +
                MemorySizeUtils.sizeOf(validationFlag);
        // The locations are counted only when they are an UnmodifiableLocationList; any other
        // Locations value is left out of this object's size.
        if (locations instanceof UnmodifiableLocationList) {
            size += MemorySizeUtils.sizeOf(locations);
        }
        return size;
    }
}
