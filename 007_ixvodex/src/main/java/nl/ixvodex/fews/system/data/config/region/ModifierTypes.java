/*
 * Turns a region's modifier-types configuration into lookup tables of ModifierType objects. create
 * unmarshals the region's config file and calls the constructor. The constructor runs one creator
 * per modifier kind, and each creator builds a ModifierType, registers it by id in modifierTypes
 * and fills the side maps keyed by type or id: config elements, time series filters, expiry times,
 * default date choices and offsets, user-defined descriptions and allowed ensembles.
 * Non-time-series kinds are also recorded in moduleParameterModifiers, ratingCurveModifiers or
 * locationAttributeModifiers, and isTimeSeriesModifier classifies a type by excluding those three
 * collections. Modifier groups and the global flags are read only after every creator has run, and
 * no public method changes the state afterwards. getStartTime, getEndTime, getValidTime and
 * getOffset turn the stored settings into millisecond times.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.AdjustQModifiersComplexType;
import nl.ixvodex.fews.castor.AttributeModifiersComplexType;
import nl.ixvodex.fews.castor.ChangeOrdinatesModifierComplexType;
import nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType;
import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.ConstantValueModifierComplexType;
import nl.ixvodex.fews.castor.CopyModifiersPatternComplexType;
import nl.ixvodex.fews.castor.DefaultModifierTimeComplexType;
import nl.ixvodex.fews.castor.EmptyElement;
import nl.ixvodex.fews.castor.EnumerationModifierComplexType;
import nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType;
import nl.ixvodex.fews.castor.LocationAttributeComplexType;
import nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2;
import nl.ixvodex.fews.castor.LocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType;
import nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType;
import nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationListLayoutComplexType;
import nl.ixvodex.fews.castor.MarkUnreliableModifierComplexType;
import nl.ixvodex.fews.castor.MergeSimpleModifiersComplexType;
import nl.ixvodex.fews.castor.MergeWeightedModifiersComplexType;
import nl.ixvodex.fews.castor.MissingValueModifierComplexType;
import nl.ixvodex.fews.castor.ModifiableGroupComplexType;
import nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoiceChoice;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.ModifierTypesComplexType;
import nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType;
import nl.ixvodex.fews.castor.ModifiersGroupComplexType;
import nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType;
import nl.ixvodex.fews.castor.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.MultipleModuleModifierComplexType;
import nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexType;
import nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType;
import nl.ixvodex.fews.castor.OneDateModifierDatesGroup;
import nl.ixvodex.fews.castor.OptionComplexType;
import nl.ixvodex.fews.castor.OptionModifierComplexType;
import nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.PanelComplexType;
import nl.ixvodex.fews.castor.PanelLayoutComplexType;
import nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoice;
import nl.ixvodex.fews.castor.PeriodModifierDatesGroup;
import nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType;
import nl.ixvodex.fews.castor.PredefinedModuleParameterGroup;
import nl.ixvodex.fews.castor.PriorityModifierComplexType;
import nl.ixvodex.fews.castor.RatingCurveModifierComplexType;
import nl.ixvodex.fews.castor.RatingCurveModifiersComplexType;
import nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalModifiersComplexType;
import nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType;
import nl.ixvodex.fews.castor.SliderComplexType;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexType;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TabLayoutComplexType;
import nl.ixvodex.fews.castor.TableLayoutComplexType;
import nl.ixvodex.fews.castor.TemplateListItemComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantModifiersComplexType;
import nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType;
import nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType;
import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;
import nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Types of modifiers to be used in this region.
 */
public final class ModifierTypes {
    /**
     * Shared zero-length array that getUserDefinedDescriptions(ModifierType) returns for types
     * that configured no description fields. Callers can therefore loop over the result without a
     * null check. Because it has no elements, handing the same array to every caller exposes
     * nothing that could be changed.
     */
    public static final CompoundKey[] EMPTY_KEY = {};
    private static final Logger log = LogManager.getLogger();
    /**
     * Empty instance built with the private no-arg constructor. Every map and set stays empty, so
     * isUndefined is true and lookups on it return null, empty collections or the getters' default
     * values. create returns it when the region has no modifier types file and when reading or
     * building from that file throws. toString prints it as NONE.
     */
    public static final ModifierTypes NONE = new ModifierTypes();

    /**
     * Copied from the config as the last step of the constructor, together with the two flags
     * below. The NONE instance keeps these initial values: false for autoCommit and
     * restoreModifiersAfterRunApproval, true for rollbackOverlappingMods.
     */
    private boolean autoCommit = false;

    /**
     * Maps each created type to the config element it was built from, so
     * getModifierBaseComplexType can hand callers settings the ModifierType does not carry itself.
     * Keys are type objects, so lookups rely on ModifierType's equals and hashCode.
     */
    private final Map<ModifierType, ModifierBaseComplexType> modifierBaseComplexTypes = new HashMap<>();
    /**
     * Primary registry keyed by configured modifier id. Every creator writes with put, so when two
     * config entries share an id the one created later replaces the earlier entry here. The
     * earlier type object can still remain as a key in the type-keyed maps. The constructor's
     * fixed creator order therefore decides which of two same-id entries this map ends up holding.
     */
    private final Map<String, ModifierType> modifierTypes = new HashMap<>();
    /**
     * Filters selecting the series a type works on. These kinds fill it: enumeration, constant
     * value, single value, compound, high/low surge, switch option, option, missing value, time
     * series and mark unreliable. Module parameter, rating curve and location attribute kinds get
     * no entry, so getModifierTypesTimeSeriesFilters(type) returns null for them and
     * getSmallestRegularTimeStep yields 0.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = new HashMap<>();
    /**
     * Filled only by time series and high/low surge selection modifiers, and only when their
     * reference filters are neither TimeSeriesFilters.NONE nor empty.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesReferenceTimeSeriesFilters = new HashMap<>();
    /**
     * Filled only by single value modifiers whose config names a default value time series.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesDefaultValueTimeSeriesFilters = new HashMap<>();
    /**
     * Only compound modifiers add entries. The inner map goes from the slider index written as a
     * string ("0", "1", ...) to that slider's climatology sets, which are either none or exactly
     * average, minimum and maximum.
     */
    private final Map<ModifierType, Map<String, List<TimeSeriesSet>>> nonModifiableSupportTimeSeriesSets = new HashMap<>();

    /**
     * Expiry time spans in milliseconds, keyed by modifier id. Ids without a configured or
     * parsable expiry time have no entry, and getExpiryTime reports Long.MIN_VALUE for them.
     */
    private final Map<String, Long> expiryTimes = new HashMap<>();
    /**
     * Same layout as expiryTimes, filled by setExpiryTimes from the deleted-modifiers expiry
     * setting.
     */
    private final Map<String, Long> expiryTimesDeletedModifiers = new HashMap<>();
    /**
     * Default start choice per modifier id. An entry can hold null because the period-date helpers
     * put whatever the config gives. getStartTime treats a null value and a missing key alike by
     * returning DateUtils.YEAR1800.
     */
    private final Map<String, DefaultStartTimeEnumStringType> startDateComplexTypeMap = new HashMap<>();
    /**
     * Start offsets in milliseconds parsed from the config. When an id has an entry here,
     * getStartTime adds it instead of the automatic smallest-time-step shift.
     */
    private final Map<String, Long> offsetDefaultStartTimeMap = new HashMap<>();
    /**
     * End offsets in milliseconds, added by getEndTime whatever the end choice is.
     */
    private final Map<String, Long> offsetDefaultEndTimeMap = new HashMap<>();
    /**
     * Valid-time offsets in milliseconds. They are only stored when a default valid time is also
     * configured, and getValidTime adds them to the reference time.
     */
    private final Map<String, Long> offsetDefaultValidTimeMap = new HashMap<>();
    /**
     * Default end choice per modifier id. As with the start map, the value may be null, and
     * getEndTime then behaves as if none were configured.
     */
    private final Map<String, DefaultEndTimeEnumStringType> endDateComplexTypeMap = new HashMap<>();
    /**
     * Entries are only added for non-null elements. Having a key is therefore what both
     * hasValidDate and getValidTime actually test.
     */
    private final Map<String, EmptyElement> validDateComplexTypeMap = new HashMap<>();
    /**
     * Ids, not type objects, of kinds that do not modify time series: module parameter, priority,
     * multiple module, unit hydrograph, time shift constant, reverse order, sample years, disable
     * adjust, change weight and blending steps modifiers. isTimeSeriesModifier rejects any type
     * whose id is in this set.
     */
    private final Set<String> moduleParameterModifiers = new HashSet<>();

    /**
     * Holds location attribute modifiers and shift date time modifiers. Both are reported by
     * isLocationAttributeModifier and excluded by isTimeSeriesModifier.
     */
    private final Set<ModifierType> locationAttributeModifiers = new HashSet<>();

    /**
     * Group id to its member types in config order. It is built after all creators have run.
     * Unknown member ids are logged and left out, so a group can end up with fewer members than
     * configured, or none.
     */
    private final HashMap<String, ArrayList<ModifierType>> modifiersGroups = new HashMap<>();

    private final Set<ModifierType> ratingCurveModifiers = new HashSet<>();
    /**
     * Per type, the (field id, description field) pairs in config order. Types without description
     * fields have no entry.
     */
    private final Map<ModifierType, CompoundKey<String, String>[]> userDefinedDescriptons = new HashMap<>();
    /**
     * Per type, the ensemble ids the type may apply to. A type without an entry has no
     * restriction; see applyToEnsemble.
     */
    private final Map<ModifierType, Set<String>> allowedEnsembleIds = new HashMap<>();
    private boolean restoreModifiersAfterRunApproval = false;
    private boolean rollbackOverlappingMods = true;

    /**
     * Pattern to pattern description, read from the copyModifiers element. A pattern configured
     * twice keeps the last description.
     */
    private HashMap<String, String> copyModifiersPattern = new HashMap<>();

    /**
     * Builds the array from the location attribute set, which also holds shift date time
     * modifiers. The order follows HashSet iteration and is not guaranteed.
     */
    public ModifierType[] getLocationAttributeModifiers() {
        return ModifierType.clasz.newArrayFrom(locationAttributeModifiers);
    }

    /**
     * Checks if there is any modifier definition which supports editing
     * the modifiers in the plots tab.
     *
     * @return true if at one modifier definition supported modifying the plots, false otherwise.
     */
    public boolean allowModificationsInPlot() {
        // Only TimeSeriesModifierEditorType instances are examined, and the first one reporting
        // isEditInPlots ends the loop with true. On NONE, or when no such type exists, the loop
        // finds nothing and the method returns false.
        for (ModifierType t : modifierTypes.values()) {
            if (t instanceof TimeSeriesModifierEditorType && ((TimeSeriesModifierEditorType) t).isEditInPlots()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method ensures that ensembles which are not applicable which not used during
     * the modifier creation on the server.
     *
     * @param ensembleId id of the ensemble
     *
     * @return boolean
     */
    public boolean applyToEnsemble(ModifierType type, String ensembleId) {
        // No entry means no restriction was configured, so every ensemble applies. Example:
        // applyToDeterministicRun true plus applyToEnsemble {"a"} stores {"main", "a"}. Then
        // "main" and "a" return true and "b" returns false.
        if (!allowedEnsembleIds.containsKey(type)) return true;

        return allowedEnsembleIds.get(type).contains(ensembleId);
    }

    public Set<ModifierType> getRatingCurveModifiers() {
        return Collections.unmodifiableSet(ratingCurveModifiers);
    }

    /**
     * Is the region configured with modifier types.
     *
     * @return true if no modifier types
     */
    public boolean isUndefined() {return modifierTypes.isEmpty();}

    /**
     * Gets the modifier type with the given modifier ID.
     *
     * @param id modifier ID
     *
     * @return modifier type with the given modifier ID or null if not found
     */
    public ModifierType getModifierType(String id) {return modifierTypes.get(id);}

    public ModifierType[] getAllModifiers() {
        // Array of every registered type in HashMap value order, which is not guaranteed. Types
        // replaced by a later same-id entry are not included.
        return ModifierType.clasz.newArrayFrom(modifierTypes.values());
    }

    /**
     * Takes a list of modifier group names and returns the corresponding set of modifier ids.
     *
     * @param modifiersGroupIds List of modifier group names
     *
     * @return set of modifier ids
     * @deprecated use {@link ModifierTypes#getEnabledModifierTypes(List)}
     */
    @Deprecated
    public Set<String> enabledModifiersIds(List<String> modifiersGroupIds) {
        // Resolves the groups through getEnabledModifierTypes and keeps only the ids. An empty
        // group list therefore yields the ids of every type.
        Set<ModifierType> set = getEnabledModifierTypes(modifiersGroupIds);
        HashSet<String> ids = new HashSet<String>();
        set.forEach(t -> ids.add(t.getId()));
        return ids;
    }

    public Set<ModifierType> getEnabledModifierTypes(List<String> modifiersGroupIds) {
        // An empty list means no group restriction and returns a new mutable set holding every
        // type. A non-empty list made only of unknown group ids returns an empty set instead, so
        // callers must not read an empty result as "no restriction".
        if (modifiersGroupIds.isEmpty()) return new HashSet<ModifierType>(modifierTypes.values());

        Set<ModifierType> set = new HashSet<>();

        // Each known group adds its members, and members of overlapping groups appear once in the
        // set. Example: G1={A,B} and G2={B,C} with the list [G1, G2] give {A, B, C}. An unknown id
        // is only logged as a warning.
        for (int i = 0, modifiersGroupIdsSize = modifiersGroupIds.size(); i < modifiersGroupIdsSize; i++) {
            String id = modifiersGroupIds.get(i);
            List<ModifierType> types = modifiersGroups.get(id);
            if (types == null) {
                log.warn("Unknown modifiers group " + modifiersGroupIds.get(i));
            } else {
                set.addAll(types);
            }
        }
        return set;
    }

    /**
     * Retrieve expiry time of user defined modifiers defined by assoiciated modifier ID. If expiry time is null,
     * <code>Long.MIN_VALUE</code> is returned.
     *
     * @param modifierId modifier ID
     *
     * @return expiry time in ms. Longs.MIN_VALUE if undefined.
     */
    public long getExpiryTime(String modifierId) {
        // Checks containsKey first, so an absent id yields Long.MIN_VALUE instead of unboxing
        // null. A present value is the millisecond span parsed by setExpiryTimes.
        if (expiryTimes.containsKey(modifierId)) {
            return expiryTimes.get(modifierId);
        }
        return Long.MIN_VALUE;
    }

    static ModifierTypes create(ConfigFileSelection<RegionConfigType> configFiles, AttributeDefs attributeDefs,
                                RegionLocations locations, LocationSets locationSets, RegionParameters parameters,
                                RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                ModuleInstanceSets moduleInstanceSets, TimeSteps timeSteps, TimeSeriesSet.Builder builder) {
        // attributeDefs and builder are passed on to the constructor without these checks.
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if (locations == null) throw new IllegalArgumentException("locations == null");
        if (locationSets == null) throw new IllegalArgumentException("locationSets == null");
        if (parameters == null) throw new IllegalArgumentException("parameters == null");
        if (qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
        if (moduleInstanceDescriptors == null) {
            throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        }
        if (moduleInstanceSets == null) throw new IllegalArgumentException("moduleInstanceSets == null");
        if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");

        // A region without a modifier types file is not an error and simply gets NONE.
        ConfigFile configFile = configFiles.get(RegionConfigType.MODIFIER_TYPES);
        if (configFile == null) return NONE;

        final ModifierTypesComplexType configModifierTypes;
        // Unmarshalling failures of any kind are logged as config errors and reduced to NONE
        // instead of propagating to the caller.
        try {
            configModifierTypes = configFile.unmarshal(ModifierTypesComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }

        // Exceptions thrown while building the types are caught here as well. This includes the
        // RuntimeException raised for a bad valid-time offset or a time series set that fails
        // validation. One bad entry can therefore turn the whole region's modifier types into
        // NONE.
        try {
            return new ModifierTypes(
                    configModifierTypes,
                    attributeDefs,
                    locationSets,
                    parameters,
                    qualifiers,
                    moduleInstanceDescriptors,
                    moduleInstanceSets,
                    locations,
                    timeSteps,
                    configFile,
                    builder);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }

    public Map<String, String> getCopyTimeSeriesModifiersPattern() {
        // Unmodifiable view of the live map. The map is filled only during construction, so the
        // view does not change afterwards.
        return Collections.unmodifiableMap(copyModifiersPattern);
    }

    /**
     * Retrieves {@link ModifierBaseComplexType}
     *
     * @param type a {@link ModifierType} to be retrieved.
     *
     * @return the {@link ModifierBaseComplexType} retrieved for the {@link ModifierType}
     */
    public ModifierBaseComplexType getModifierBaseComplexType(ModifierType type) {
        // Returns null for types not built by this instance, and therefore for every lookup on
        // NONE.
        return this.modifierBaseComplexTypes.get(type);
    }

    /**
     * Checks for valid date element for the given <code>Id</code> of the {@link ModifierType}.
     *
     * @param modifiersId a {@link ModifierType} to be checked for valid date.
     *
     * @return <code>true</code> if the modifierId has a {@link EmptyElement} defined in the {@link ModifierTypesComplexType} File.
     */
    public boolean hasValidDate(String modifiersId) {
        // True only for ids whose config gave a default valid time or, for switch option
        // modifiers, an effective date.
        return validDateComplexTypeMap.containsKey(modifiersId);
    }

    /**
     * Checks for start date element for the given <code>Id</code> of the {@link ModifierType}.
     *
     * @param modifiersId a {@link ModifierType} to be checked for start date.
     *
     * @return <code>true</code> if the modifierId has a {@link DefaultStartTimeEnumStringType} defined in the {@link ModifierTypesComplexType} File.
     */
    public boolean hasStartDate(String modifiersId) {
        // Also true when the stored start choice is null, because the period-date helpers put an
        // entry for every id they handle. A true result does not promise that getStartTime will
        // use a configured choice.
        return startDateComplexTypeMap.containsKey(modifiersId);
    }

    /**
     * Checks for end date element for the given <code>Id</code> of the {@link ModifierType}.
     *
     * @param modifiersId a {@link ModifierType} to be checked for end date.
     *
     * @return <code>true</code> if the modifierId has a {@link DefaultEndTimeEnumStringType} defined in the {@link ModifierTypesComplexType} File.
     */
    public boolean hasEndDate(String modifiersId) {
        // As with start dates, a key can exist with a null value. Only one-date and switch option
        // modifiers never get an end entry.
        return endDateComplexTypeMap.containsKey(modifiersId);
    }

    /**
     * Used only to build NONE, which leaves every collection empty and the flags at their field
     * initializers.
     */
    private ModifierTypes() {
    }

    /**
     * Returns the array of Id's of the module parameter modifiers
     *
     * @return String[] array of Id's of the module parameter modifiers
     */
    public String[] getModuleParameterModifiers() {
        // Returns a new array of ids in HashSet order, including every non-time-series kind listed
        // at the field.
        return moduleParameterModifiers.toArray(new String[moduleParameterModifiers.size()]);
    }

    /**
     * Gets the {@link TimeSeriesFilters} associated to each {@link ModifierType} archived for storing default time series values.
     *
     * @return An immutable {@link Map} of the {@link TimeSeriesFilters}
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesDefaultValueTimeSeriesFilters() {
        // Read-only view holding only single value modifiers that configured a default value
        // series.
        return Collections.unmodifiableMap(modifierTypesDefaultValueTimeSeriesFilters);
    }

    public Map<ModifierType, TimeSeriesFilters> getModifierTypesTimeSeriesFilters() {
        // Read-only view of the main filter map. Types without filters are simply absent.
        return Collections.unmodifiableMap(modifierTypesTimeSeriesFilters);
    }

    /**
     * Returns the time series filters associated with the specified modifier type. The specified modifier type must be defined in this modifier types config file. 
     * 
     * If you try to lookup the filters for an unknown modifier type, null will be returned.
     * 
     * @param modifierType The modifier type to lookup.
     * @return The configured filters for the specified modifier type. If you try to lookup the filters for an unknown modifier type, null will be returned.
     */
    public TimeSeriesFilters getModifierTypesTimeSeriesFilters(ModifierType modifierType) {
        return this.modifierTypesTimeSeriesFilters.get(modifierType);
    }

    /**
     * @param modifierType The modifier type to lookup.
     * @return The configured non-modifiable time series sets for the specified modifier type. 
     * If you try to lookup the sets for an unknown modifier type, an empty map will be returned.
     */
    public Map<String, List<TimeSeriesSet>> getNonModifiableSupportTimeSeriesSets(ModifierType modifierType) {
        // containsKey avoids returning null for types without climatology data. The inner map
        // handed back is the stored one, not a wrapped view.
        if (!this.nonModifiableSupportTimeSeriesSets.containsKey(modifierType)) {
            return Collections.emptyMap();
        }
        return this.nonModifiableSupportTimeSeriesSets.get(modifierType);
    }

    /**
     * Returns the reference time series filters of all modifier types that have them.
     * 
     * @return An immutable map of the configured reference filters per modifier type.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesReferenceTimeSeriesFilters() {
        return Collections.unmodifiableMap(this.modifierTypesReferenceTimeSeriesFilters);
    }

    /**
     * Returns the reference time series filters associated with the specified modifier type. The specified modifier type must be defined in this modifier types config file. 
     * 
     * If you try to lookup the reference filters for an unknown modifier type, null will be returned.
     * 
     * @param modifierType The modifier type to lookup.
     * @return The configured reference filters for the specified modifier type.
     */
    public TimeSeriesFilters getModifierTypesReferenceTimeSeriesFilters(ModifierType modifierType) {
        return this.modifierTypesReferenceTimeSeriesFilters.get(modifierType);
    }

    /**
     * Runs the creators in a fixed order, then resolves modifier groups and reads the global
     * flags. All creators write into the same maps, so an id configured under two kinds ends up
     * bound in modifierTypes to whichever creator runs later. Unchecked exceptions from a creator
     * propagate to the caller; create catches them and returns NONE.
     */
    public ModifierTypes(ModifierTypesComplexType configModifierTypes,
                         AttributeDefs attributeDefs,
                         LocationSets locationSets,
                         RegionParameters parameters,
                         RegionQualifiers qualifiers,
                         RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                         ModuleInstanceSets moduleInstanceSets,
                         RegionLocations locations,
                         TimeSteps timeSteps,
                         ConfigFile configFile,
                         TimeSeriesSet.Builder builder) {

        // The time-series-backed kinds come first. Each of their creators resolves its
        // TimeSeriesFilters against the region's locations, parameters, qualifiers, module
        // instances and time steps, always in GMT.
        createEnumerationModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createConstantValueModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createSingleValueModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        // Compound modifiers also receive the builder, which they use for the slider climatology
        // sets.
        createCompoundModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile,
                builder);

        createHighLowSurgeSelectionModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createSwitchOptionModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createOptionModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createMissingValueModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        // Time series modifiers additionally receive attributeDefs, which they need to build hard
        // limits.
        createTimeSeriesModifiers(
                configModifierTypes,
                attributeDefs,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createMarkUnreliableModifiers(
                configModifierTypes,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        // The next creators take only the config element and file. Except for rating curves, they
        // produce kinds without time series filters and mark their ids in
        // moduleParameterModifiers.
        createAdjustQBlendingStepsModifier(
                configModifierTypes,
                configFile);

        createChangeWeightTimesModifier(
                configModifierTypes,
                configFile);

        createDisableAdjustQModifier(
                configModifierTypes,
                configFile);

        createSampleHistoricalSampleYearsModifier(
                configModifierTypes,
                configFile);

        createMergeSimpleReverseOrderModifier(
                configModifierTypes,
                configFile);

        createTimeShiftConstantModifier(
                configModifierTypes,
                configFile);

        createUnitHgModifier(
                configModifierTypes,
                configFile);

        createModuleParameterModifiers(
                configModifierTypes,
                configFile);

        createPriorityModifiers(
                configModifierTypes,
                configFile);

        // Multiple module modifiers need attributeDefs only for the config builder call; they
        // store no period dates.
        createMultipleModuleModifiers(
                configModifierTypes,
                configFile,
                attributeDefs);

        createRatingCurveModifiers(
                configModifierTypes,
                configFile);

        // Location attribute and shift date time modifiers both read the attributeModifiers
        // element and both join locationAttributeModifiers.
        createLocationAttributeModifiers(
                attributeDefs,
                configModifierTypes,
                builder,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);

        createDateTimeShiftModifiers(
                attributeDefs,
                configModifierTypes,
                builder,
                locationSets,
                parameters,
                qualifiers,
                moduleInstanceDescriptors,
                moduleInstanceSets,
                locations,
                timeSteps,
                configFile);
        // Groups are read after every creator has run, because each member id is resolved against
        // modifierTypes; moved earlier, this loop would drop members not yet created. A repeated
        // group id replaces the earlier group's list.
        int groupCount = configModifierTypes.getModifiersGroupCount();
        for (int i = 0; i < groupCount; i++) {
            ModifiersGroupComplexType groupComplexType = configModifierTypes.getModifiersGroup(i);
            String groupId = groupComplexType.getId();
            ArrayList<ModifierType> groupTypes = new ArrayList<ModifierType>();
            int groupModifierIdCount = groupComplexType.getModifierIdCount();
            for (int j = 0; j < groupModifierIdCount; j++) {
                String modifierTypeId = groupComplexType.getModifierId(j);
                ModifierType type = modifierTypes.get(modifierTypeId);
                if (type == null) {
                    log.error("Config.Error: Unknown modifier type %s in modifier group %s\n%s", modifierTypeId, groupId, configFile);
                } else {
                    groupTypes.add(type);
                }
            }
            modifiersGroups.put(groupId, groupTypes);
        }

        // Pattern settings are independent of the modifier types and only fill
        // copyModifiersPattern.
        readCopyModifiersConfig(configModifierTypes);

        // Global flags copied from the config. They are the last values set, so they only hold
        // once construction has completed.
        autoCommit = configModifierTypes.getAutoCommit();
        restoreModifiersAfterRunApproval = configModifierTypes.getRestoreModifiersWhenApprovingForecastRun();
        rollbackOverlappingMods = configModifierTypes.getRollbackOverlappingModifiers();
    }

    private void readCopyModifiersConfig(ModifierTypesComplexType modifierTypesComplexType) {
        // Without a copyModifiers element the map stays empty, and
        // getCopyTimeSeriesModifiersPattern returns an empty view.
        if (modifierTypesComplexType.getCopyModifiers() == null) {
            return;
        }
        for (CopyModifiersPatternComplexType type : modifierTypesComplexType.getCopyModifiers().getTimeSeriesModifiersPattern()) {
            copyModifiersPattern.put(type.getPattern(), type.getPatternDescription());
        }
    }

    public boolean isRollbackOverlappingMods() {
        return rollbackOverlappingMods;
    }

    public boolean isRestoreModifiersAfterRunApproval() {
        return restoreModifiersAfterRunApproval;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public boolean onlyLastCreatedModifierShouldBeEnabled(String id) {
        // An unknown id gives false instead of a null dereference. Otherwise the answer is the
        // type's own isOnlyApplyLastModifier flag.
        ModifierType type = this.modifierTypes.get(id);
        if (type == null) {
            return false;
        }
        return type.isOnlyApplyLastModifier();
    }

    private void createRatingCurveModifiers(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most two rating curve modifiers exist per config: one table element and one
        // shift-multiply element, each optional. A missing parent element creates neither.
        RatingCurveModifiersComplexType ratingCurveModifiersComplexType = configModifierTypes.getRatingCurveModifiers();

        if (ratingCurveModifiersComplexType == null) return;

        if (ratingCurveModifiersComplexType.getTableRatingCurveModifier() != null) {
            // The table element is passed with a null operation type and the table-rating default
            // modifier. The shift-multiply element below passes OperationType.ADD and the
            // transformation default.
            createRatingCurveModifier(
                    ratingCurveModifiersComplexType.getTableRatingCurveModifier(),
                    null,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".ratingcurve.TableRatingCurveModifierPanel",
                    TableRatingCurveModifier.DEFAULT,
                    configFile);
        }

        if (ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier() != null) {
            createRatingCurveModifier(
                    ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier(),
                    OperationType.ADD,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".ratingcurve.RatingCurveModifierPanel",
                    TransformationRatingCurveModifier.DEFAULT,
                    configFile);
        }
    }

    /**
     * Creates a rating curve modifier.
     *
     * @param ratingCurveModifierComplexType
     * @param operationType
     * @param panelClassName
     * @param defaultChangeModifier
     */
    private void createRatingCurveModifier(RatingCurveModifierComplexType ratingCurveModifierComplexType,
                                           OperationType operationType,
                                           String panelClassName,
                                           Object defaultChangeModifier,
                                           ConfigFile configFile) {
        // The concrete class depends only on whether operationType is null: non-null builds
        // TableRatingCurveModifierType, null builds ShiftMultiplyRatingCurveModifier. Both receive
        // the same three false flags.
        String id = ratingCurveModifierComplexType.getId();
        String name = ratingCurveModifierComplexType.getName();
        ModifierType type;
        if (operationType != null) {
            type = new TableRatingCurveModifierType(
                    id,
                    name,
                    panelClassName,
                    defaultChangeModifier,
                    false,
                    false,
                    false,
                    operationType);
        } else {
            type = new ShiftMultiplyRatingCurveModifier(
                    id,
                    name,
                    panelClassName,
                    defaultChangeModifier,
                    false,
                    false,
                    false);
        }
        // Beyond the shared registration, rating curve types join ratingCurveModifiers. That keeps
        // them out of isTimeSeriesModifier even though their ids are not in
        // moduleParameterModifiers.
        setExpiryTimes(ratingCurveModifierComplexType, configFile);
        modifierTypes.put(id, type);

        PeriodModifierDatesGroup periodModifierDatesGroup = ratingCurveModifierComplexType
                .getPeriodModifierDatesGroup();
        handlePeriodModifierDates(periodModifierDatesGroup, id);

        ratingCurveModifiers.add(type);
        modifierBaseComplexTypes.put(type, ratingCurveModifierComplexType);
        handleUserDefinedDescriptions(ratingCurveModifierComplexType, type);
        processEnsembleTypes(type, ratingCurveModifierComplexType);
    }

    private void handleOneDateModifierDates(OneDateModifierDatesGroup oneDateModifierDatesGroup,
                                            String id) {
        // One-date modifiers store only a start choice and a start offset. With no end entry,
        // getEndTime returns the start time for them, unless the stored start value itself is
        // null, in which case it returns YEAR3000.
        startDateComplexTypeMap.put(id, oneDateModifierDatesGroup.getDefaultTime());
        // A bad offset is logged and skipped, leaving no offset entry. For a period-start choice,
        // getStartTime then adds the smallest regular time step instead.
        if (oneDateModifierDatesGroup.getOffsetDefaultTime() != null) {

            try {
                long millis = CastorUtils.createTimeShiftFromCastor(oneDateModifierDatesGroup
                        .getOffsetDefaultTime());
                offsetDefaultStartTimeMap.put(id, millis);

            }
            catch (ValidationException e) {
                log.error("Config.Error:" + e.getMessage() + " for modifier " + id, e);
            }
        }
    }

    private void handlePeriodModifierDates(PeriodModifierDatesGroup periodModifierDatesGroup,
                                           String id) {
        // A missing dates group stores nothing. The id then has no start or end entry, so
        // getStartTime returns YEAR1800 and getEndTime returns YEAR3000.
        if (periodModifierDatesGroup == null) return;
        handlePeriodModifierDates(id, periodModifierDatesGroup.getDefaultStartTime(),
                periodModifierDatesGroup.getOffsetDefaultStartTime(),
                periodModifierDatesGroup.getDefaultEndTime(),
                periodModifierDatesGroup.getOffsetDefaultEndTime(),
                periodModifierDatesGroup.getDefaultValidTime(),
                periodModifierDatesGroup.getOffsetValidTime());
    }

    /**
     * Stores the start and end choices unconditionally, null included, then parses each offset
     * that is present into milliseconds. High/low surge modifiers call this overload directly so
     * they can supply default choices when their config has no dates group.
     */
    private void handlePeriodModifierDates(String id,
                                           DefaultStartTimeEnumStringType defaultStartTime,
                                           TimeShiftComplexType offsetDefaultStartTime,
                                           DefaultEndTimeEnumStringType defaultEndTime,
                                           TimeShiftComplexType offsetDefaultEndTime,
                                           EmptyElement defaultValidTime,
                                           TimeShiftComplexType offsetDefaultValidTime) {
        {
            // put with a null value still creates a key, so hasStartDate and hasEndDate become
            // true for this id. getStartTime and getEndTime treat a null value as not configured.
            startDateComplexTypeMap.put(id, defaultStartTime);

            endDateComplexTypeMap.put(id, defaultEndTime);

            // A failed parse of the end or start offset is logged with the modifier id and leaves
            // no offset entry. Construction continues.
            if (offsetDefaultEndTime != null) {

                try {
                    long millis = CastorUtils.createTimeShiftFromCastor(
                            offsetDefaultEndTime);
                    offsetDefaultEndTimeMap.put(id, millis);

                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " for modifier " + id, e);
                }
            }

            if (offsetDefaultStartTime != null) {

                try {
                    long millis = CastorUtils.createTimeShiftFromCastor(offsetDefaultStartTime);
                    offsetDefaultStartTimeMap.put(id, millis);

                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " for modifier " + id, e);
                }
            }

            // The valid-time offset is only read when a default valid time is present; an offset
            // configured without one is ignored.
            if (defaultValidTime != null) {
                validDateComplexTypeMap.put(id, defaultValidTime);

                if (offsetDefaultValidTime != null) {

                    try {
                        long millis = CastorUtils.createTimeShiftFromCastor(offsetDefaultValidTime);
                        offsetDefaultValidTimeMap.put(id, millis);
                    }
                    catch (ValidationException ve) {
                        // Unlike the start and end offsets, a bad valid-time offset is rethrown
                        // unchecked, which aborts the constructor. Through create, that makes the
                        // whole region's modifier types NONE.
                        throw new RuntimeException(ve);
                    }
                }
            }

        }
    }

    /**
     * Create the multiple module modifier types.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createMultipleModuleModifiers(ModifierTypesComplexType configModifierTypes,
                                               ConfigFile configFile,
                                               AttributeDefs attributeDefs) {
        int multipleModuleParameterModifierCount = configModifierTypes.getMultipleModuleParameterModifierCount();
        // One type per configured entry. The valid time is the only date setting read for these,
        // so getStartTime returns YEAR1800 and getEndTime returns YEAR3000 for them.
        for (int i = 0; i < multipleModuleParameterModifierCount; i++) {
            MultipleModuleModifierComplexType multipleModuleParameterModifier =
                    configModifierTypes.getMultipleModuleParameterModifier(i);
            String id = multipleModuleParameterModifier.getId();
            String name = multipleModuleParameterModifier.getName();

            if (multipleModuleParameterModifier.getDefaultValidTime() != null) {
                validDateComplexTypeMap.put(id, multipleModuleParameterModifier.getDefaultValidTime());
            }
            //Generate the config for the MultipleModuleParameterModifier.
            MultipleModuleParameterModifierConfig config =
                    createMultipleModuleParameterModifierConfigFromComplexType(attributeDefs, multipleModuleParameterModifier);

            // Holds the same number and table parameter ids, in config order, as the preferred
            // display order built inside the config.
            ArrayList<String> parameterList = createParameterList(multipleModuleParameterModifier);

            MultipleModelParameterModifierType multipleModelParameterModifierType = new MultipleModelParameterModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter" +
                            ".MultipleModelParameterModifierPanel",
                    config,
                    parameterList);

            // Registration without processEnsembleTypes, so applyToEnsemble is true for every
            // ensemble with these types.
            setExpiryTimes(multipleModuleParameterModifier, configFile);
            modifierTypes.put(id, multipleModelParameterModifierType);
            moduleParameterModifiers.add(multipleModelParameterModifierType.getId());
            modifierBaseComplexTypes.put(multipleModelParameterModifierType, multipleModuleParameterModifier);
            handleUserDefinedDescriptions(multipleModuleParameterModifier, multipleModelParameterModifierType);
        }
    }

    /**
     * Creates the multiple module parameter modifier config from a complex type.
     *
     * @param complexType the complex type.
     *
     * @return the config.
     */
    private static MultipleModuleParameterModifierConfig createMultipleModuleParameterModifierConfigFromComplexType(AttributeDefs attributeDefs, MultipleModuleModifierComplexType complexType) {
        // Fills the config in stages: number and table parameters with their display order, then
        // the attribute-modifier flag, the XY editors and finally any hidden parameters.
        MultipleModuleParameterModifierConfig config =
                new MultipleModuleParameterModifierConfig();

        //the ordering of the parameter list is taken from the config.
        ArrayList<String> orderedParameterList = new ArrayList<String>();


        //add the number and table parameters to the config.
        int moduleParameterCount = complexType.getMultipleModuleModifierComplexTypeChoiceCount();
        // Each choice is offered to both processors, and each adds only when its own item kind is
        // present. Between them they append that choice's id to the order list, keeping config
        // order.
        for (int i = 0; i < moduleParameterCount; i++) {
            MultipleModuleModifierComplexTypeChoice parameterChoice =
                    complexType.getMultipleModuleModifierComplexTypeChoice(i);

            //add the number parameter config to the config.
            processNumberParameterConfig(config, orderedParameterList, parameterChoice);

            //add the table parameter config to the config.
            processTableParameterConfig(config, orderedParameterList, parameterChoice);
        }

        //set the ordered display order parameter in the config.
        config.setPreferredDisplayOrder(orderedParameterList);
        // Copies the attribute-modifier flag from the element onto the config unchanged.
        config.setUseAttributeModifiers(complexType.getUseAttributeModifiers());
        processUserDefinedXYEditorComplexType(complexType, config);

        //Handle the hide parameters tag for the multi module parameter modifier
        processHiddenParameterList(complexType, config);

        return config;
    }

    /**
     * Add the table parameter config to the multiple module parameter config.
     *
     * @param config        the config.
     * @param parameterList the list of parameters.
     * @param parameterType the parameter.
     */
    private static void processTableParameterConfig(MultipleModuleParameterModifierConfig config,
                                                    ArrayList<String> parameterList,
                                                    MultipleModuleModifierComplexTypeChoice parameterType) {

        // Acts only when the choice holds a single-table-row parameter; otherwise it leaves the
        // config and order list untouched.
        if (parameterType.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter() != null) {
            MultipleModuleSingleTableRowParameterComplexType tableRowParameter =
                    parameterType.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter();
            parameterList.add(tableRowParameter.getId());

            // the table config.
            String xAxisTitle = tableRowParameter.getXAxisTitle();
            // Column names are copied in config order. hasSwitchAxis tells an absent attribute
            // apart, and an absent attribute becomes false.
            String yAxisTitle = tableRowParameter.getYAxisTitle();
            String[] columnNames = new String[tableRowParameter.getColumnNameCount()];
            for (int columnIdx = 0; columnIdx < columnNames.length; columnIdx++) {
                columnNames[columnIdx] = tableRowParameter.getColumnName(columnIdx);
            }

            config.addTableParameterConfig(
                    tableRowParameter.getId(),
                    xAxisTitle, yAxisTitle, columnNames,
                    tableRowParameter.hasSwitchAxis() ? tableRowParameter.getSwitchAxis() : false);
        }
    }

    /**
     * Add the number parameter config to the multiple module parameter config.
     *
     * @param config        the config.
     * @param parameterList the list of parameters.
     * @param parameterType the parameter.
     */
    private static void processNumberParameterConfig(MultipleModuleParameterModifierConfig config,
                                                     ArrayList<String> parameterList,
                                                     MultipleModuleModifierComplexTypeChoice parameterType) {
        //add the number parameter.
        if (parameterType.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter() != null) {
            // Acts only when the choice holds a number parameter. The parameter id is appended to
            // the order list before its config is added.
            MultipleModuleNumberParameterComplexType complexNumberParameter =
                    parameterType.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter();
            String id = complexNumberParameter.getId();
            parameterList.add(id);

            // Absent bounds become the float infinities. Example: minimum 0 with no maximum gives
            // the range [0, +∞], and no bounds at all give (-∞, +∞).
            float minimumValue = complexNumberParameter.hasMinimumValue() ? complexNumberParameter.getMinimumValue() : Float.NEGATIVE_INFINITY;
            float maximumValue = complexNumberParameter.hasMaximumValue() ? complexNumberParameter.getMaximumValue() : Float.POSITIVE_INFINITY;

            MultipleModuleNumberParameterComplexTypeChoice multipleModuleNumberParameterComplexTypeChoice = complexNumberParameter.getMultipleModuleNumberParameterComplexTypeChoice();
            // Both relations are optional. Without the choice element the inter relation, the
            // intra relation and the related parameter id are all null. The intra relation type
            // and the related id come from the same element, so they are null together.
            ModuleParameterRelationEnumStringType interModelRelation = multipleModuleNumberParameterComplexTypeChoice != null ? multipleModuleNumberParameterComplexTypeChoice.getInterModelRelation() : null;
            String interModelRelationType = interModelRelation != null ? interModelRelation.toString() : null;

            ModuleParameterIntraModelRelationComplexType intraModelRelationComplexType = multipleModuleNumberParameterComplexTypeChoice != null ? complexNumberParameter.getMultipleModuleNumberParameterComplexTypeChoice().getIntraModelRelation() : null;
            String intraModelRelationType = intraModelRelationComplexType != null ? intraModelRelationComplexType.getRelation().toString() : null;
            String relatedParameterId = intraModelRelationComplexType != null ? intraModelRelationComplexType.getRelatedModuleParameterId() : null;

            config.addNumberParameterConfig(
                    id,
                    minimumValue,
                    maximumValue,
                    interModelRelationType,
                    intraModelRelationType,
                    relatedParameterId);
        }
    }

    private static void processUserDefinedXYEditorComplexType(MultipleModuleModifierComplexType complexType,
                                                              MultipleModuleParameterModifierConfig config) {
        // One editor config per configured XY editor, in order. The vertical-line parameter id is
        // null when showVerticalLine is absent.
        int count = complexType.getUserDefinedXYEditorCount();
        for (int i = 0; i < count; i++) {
            UserDefinedXYEditorComplexType editorComplexType = complexType.getUserDefinedXYEditor(i);

            //add the user defined xy editor.
            config.addUserDefinedXYEditorConfig(
                    editorComplexType.getShowVerticalLine() != null ? editorComplexType.getShowVerticalLine().getParameterId() : null,
                    editorComplexType.getXAxisParameterId(),
                    editorComplexType.getXAxisStart(),
                    editorComplexType.getXAxisEnd(),
                    editorComplexType.getXAxisScaleUnit(),
                    editorComplexType.getInvertXAxis(),
                    editorComplexType.getExpression(),
                    editorComplexType.getXAxisTitle(),
                    editorComplexType.getYAxisTitle());
        }
    }

    private static void processHiddenParameterList(MultipleModuleModifierComplexType multipleModuleParameterModifier, MultipleModuleParameterModifierConfig config) {
        //add the hidden parameters.
        if (multipleModuleParameterModifier.getHideParameters() != null) {
            // setHideParameters is called only when the hideParameters element exists, with its
            // ids in config order.
            ArrayList<String> hiddenParameterIds = new ArrayList<String>();
            for (int i = 0; i < multipleModuleParameterModifier.getHideParameters().getParameterIdCount(); i++) {
                hiddenParameterIds.add(multipleModuleParameterModifier.getHideParameters().getParameterId(i));
            }
            config.setHideParameters(hiddenParameterIds);
        }
    }


    /**
     * Add all parameter ids to an arraylist.
     *
     * @param multipleModuleModifierComplexType the multiple module parameter type.
     *
     * @return array list of parameters ids.
     */
    private static ArrayList<String> createParameterList(MultipleModuleModifierComplexType multipleModuleModifierComplexType) {
        ArrayList<String> parameterList = new ArrayList<String>();
        // An item holding a number parameter contributes that id; otherwise a table-row parameter
        // contributes its id, and an item with neither adds nothing.
        for (int i = 0; i < multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoice().length; i++) {
            MultipleModuleModifierComplexTypeChoiceItem item = multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoice()[i].getMultipleModuleModifierComplexTypeChoiceItem();
            if (item.getNumberParameter() != null) {
                parameterList.add(item.getNumberParameter().getId());
            } else if (item.getSingleTableRowParameter() != null) {
                parameterList.add(item.getSingleTableRowParameter().getId());
            }
        }

        return parameterList;
    }

    /**
     * Creates the ModuleParameterModifierType modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createModuleParameterModifiers(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        int moduleParameterModifierCount = configModifierTypes.getModuleParameterModifierCount();
        // One type per entry. Its parameter ids are the filter's explicit ids first, then the ids
        // from the filter's predefined group. Example: explicit [p1] and group [p2, p1] give [p1,
        // p2, p1], since a list keeps repeats.
        for (int i = 0; i < moduleParameterModifierCount; i++) {
            ModuleParameterModifierComplexType moduleParameterModifierComplexType = configModifierTypes
                    .getModuleParameterModifier(i);
            String id = moduleParameterModifierComplexType.getId();
            String name = moduleParameterModifierComplexType.getName();
            if (moduleParameterModifierComplexType.getDefaultValidTime() != null) {
                validDateComplexTypeMap.put(id, moduleParameterModifierComplexType.getDefaultValidTime());
            }
            ArrayList<String> moduleParameterIds = new ArrayList<String>();
            // Without a filter element the id list stays empty.
            if (moduleParameterModifierComplexType.getFilter() != null) {
                for (int j = 0; j < moduleParameterModifierComplexType.getFilter().getModuleParameterIdCount(); j++) {
                    moduleParameterIds.add(moduleParameterModifierComplexType.getFilter().getModuleParameterId(j));
                }

                PredefinedModuleParameterGroup predefinedModuleParameterGroup = moduleParameterModifierComplexType
                        .getFilter().getPredefinedModuleParameterGroup();
                if (predefinedModuleParameterGroup != null) {
                    for (int j = 0; j < predefinedModuleParameterGroup.getModuleParameterCount(); j++) {
                        moduleParameterIds.add(predefinedModuleParameterGroup.getModuleParameter(j).getId());
                    }
                }
            }
            ModuleParameterModifierType type =
                    new ModuleParameterModifierType(
                            id,
                            name,
                            "nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesPanel",
                            moduleParameterModifierComplexType.getOverwriteParameterValues(),
                            moduleParameterIds
                    );
            // Registers the type through addModuleParameterModifier, so this kind stores a valid
            // date but no period dates, filters or ensemble restrictions.
            addModuleParameterModifier(configFile, moduleParameterModifierComplexType, id, type);
        }
    }

    private void createPriorityModifiers(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // Each priority modifier targets exactly one module parameter id and is registered like
        // the other module parameter kinds.
        int priorityModifierCount = configModifierTypes.getPriorityModifierCount();
        for (int i = 0; i < priorityModifierCount; i++) {
            PriorityModifierComplexType priorityModifierComplexType = configModifierTypes
                    .getPriorityModifier(i);
            String id = priorityModifierComplexType.getId();
            String name = priorityModifierComplexType.getName();
            if (priorityModifierComplexType.getDefaultValidTime() != null) {
                validDateComplexTypeMap.put(id, priorityModifierComplexType.getDefaultValidTime());
            }

            String moduleParameterId = priorityModifierComplexType.getModuleParameterId();
            TableModuleParameterModifierType modifierType =
                    new TableModuleParameterModifierType(
                            id,
                            name,
                            "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter" +
                                    ".ModuleParameterTablePanel",
                            priorityModifierComplexType.getOverwriteParameterValues(),
                            moduleParameterId);

            addModuleParameterModifier(configFile, priorityModifierComplexType, id, modifierType);
        }

    }

    /**
     * Creates the {@link UnitHydrographModifiersComplexType} for {@link UnitHydrographModifiersComplexType#getChangeOrdinatesModifier()} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createUnitHgModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most one change-ordinates modifier is created; a missing parent or child element
        // creates nothing.
        UnitHydrographModifiersComplexType unitHydrographModifiersComplexType = configModifierTypes
                .getUnitHydrographModifiers();

        if (unitHydrographModifiersComplexType == null) {
            return;
        }
        ChangeOrdinatesModifierComplexType type = unitHydrographModifiersComplexType
                .getChangeOrdinatesModifier();
        if (type == null) {
            return;
        }
        String id = type.getId();
        String name = type.getName();
        boolean overwriteValues = type.getOverwriteParameterValues();
        boolean basedOnTimeSeries = type.getUseAttributeModifiers();

        ChangeOrdinatesModifierType modifierType =
                new ChangeOrdinatesModifierType(
                        id,
                        name,
                        "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter" +
                                ".UnitHGEditorPanel",
                        null,
                        false,
                        false,
                        false,
                        overwriteValues,
                        basedOnTimeSeries);

        setExpiryTimes(type, configFile);
        modifierTypes.put(id, modifierType);
        // Unlike addModuleParameterModifier, this path also stores period dates for the id.
        handlePeriodModifierDates(type.getPeriodModifierDatesGroup(), id);
        modifierBaseComplexTypes.put(modifierType, type);
        moduleParameterModifiers.add(id);
        handleUserDefinedDescriptions(type, modifierType);
    }

    /**
     * Creates the {@link TimeShiftConstantModifierComplexType}
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createTimeShiftConstantModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most one time shift constant modifier is created. It stores no dates, so getStartTime
        // returns YEAR1800 for it.
        TimeShiftConstantModifiersComplexType timeShiftConstantModifiersComplexType = configModifierTypes
                .getTimeShiftConstantModifiers();

        if (timeShiftConstantModifiersComplexType == null) {
            return;
        }
        TimeShiftConstantModifierComplexType type = timeShiftConstantModifiersComplexType
                .getTimeShiftModifier();
        if (type == null) {
            return;
        }
        String id = type.getId();
        String name = type.getName();

        TimeShiftConstantModifierType modifierType =
                new TimeShiftConstantModifierType(
                        id,
                        name,
                        "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.TimeShiftConstantPanel",
                        null,
                        false,
                        false,
                        true);

        addModuleParameterModifier(configFile, type, id, modifierType);
    }

    /**
     * Creates the {@link MergeSimpleModifiersComplexType} for {@link ReverseOrderModifiersComplexType} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createMergeSimpleReverseOrderModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most one reverse-order modifier is created. Unlike the other single-entry kinds here,
        // it also stores period dates.
        MergeSimpleModifiersComplexType mergeSimpleModifiersComplexType = configModifierTypes
                .getMergeSimpleModifiers();

        if (mergeSimpleModifiersComplexType == null) {
            return;
        }
        ReverseOrderModifiersComplexType type = mergeSimpleModifiersComplexType
                .getReverseOrderModifiers();
        if (type == null) {
            return;
        }
        String id = type.getId();
        String name = type.getName();
        MergeSimpleReverseOrderModifierType modifierType =
                new MergeSimpleReverseOrderModifierType(
                        id,
                        name,
                        "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.SwitchTsPanel",
                        null,
                        false,
                        false,
                        true);

        modifierTypes.put(id, modifierType);
        setExpiryTimes(type, configFile);
        PeriodModifierDatesGroup periodModifierDatesGroup = type.getPeriodModifierDatesGroup();
        handlePeriodModifierDates(periodModifierDatesGroup, id);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierType, type);
        handleUserDefinedDescriptions(type, modifierType);
    }

    /**
     * Creates the {@link SampleHistoricalModifiersComplexType} for {@link SampleHistoricalModifierType} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createSampleHistoricalSampleYearsModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most one sample-years modifier is created, read from the sampleHistoricalModifiers
        // element.
        SampleHistoricalModifiersComplexType sampleHistoricalModifiersComplexType = configModifierTypes
                .getSampleHistoricalModifiers();

        if (sampleHistoricalModifiersComplexType == null) {
            return;
        }
        ModifierBaseComplexType type = sampleHistoricalModifiersComplexType
                .getSampleYearsModifier();
        if (type == null) {
            return;
        }
        String id = type.getId();
        String name = type.getName();

        SampleHistoricalModifierType modifierType = new SampleHistoricalModifierType(
                id,
                name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.HistoricWaterYearPanel",
                null,
                false,
                false,
                true);

        addModuleParameterModifier(configFile, type, id, modifierType);
    }

    /**
     * Shared registration for module-parameter kinds: expiry times, the id registry, the
     * module-parameter id set, the config element and descriptions. It stores no dates, filters or
     * ensemble sets; callers needing period dates add them separately.
     */
    private void addModuleParameterModifier(ConfigFile configFile, ModifierBaseComplexType modifierBaseComplexType, String id, ModifierType modifierType) {
        setExpiryTimes(modifierBaseComplexType, configFile);
        modifierTypes.put(id, modifierType);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierType, modifierBaseComplexType);
        handleUserDefinedDescriptions(modifierBaseComplexType, modifierType);
    }

    /**
     * Creates the {@link AdjustQModifiersComplexType} for {@link DisableAdjustQModifierType} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createDisableAdjustQModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // Reads the same adjustQModifiers element as createAdjustQBlendingStepsModifier. The
        // disable and blending-steps entries are optional independently of each other.
        AdjustQModifiersComplexType adjustQModifiersComplexType = configModifierTypes
                .getAdjustQModifiers();

        if (adjustQModifiersComplexType == null) {
            return;
        }
        ModifierBaseComplexType type = adjustQModifiersComplexType
                .getDisableAdjustmentModifier();
        if (type == null) {
            return;
        }
        String id = type.getId();
        String name = type.getName();

        DisableAdjustQModifierType modifierType =
                new DisableAdjustQModifierType(
                        id,
                        name,
                        "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.DisableAdjustQPanel",
                        null,
                        false,
                        false,
                        true);

        addModuleParameterModifier(configFile, type, id, modifierType);
    }

    /**
     * Creates the {@link MergeWeightedModifiersComplexType} for {@link ChangeWeightModifierType} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createChangeWeightTimesModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        MergeWeightedModifiersComplexType mergeWeightedModifiersComplexType = configModifierTypes
                .getMergeWeightedModifiers();

        if (mergeWeightedModifiersComplexType == null) {
            return;
        }
        // Returns early when the change-weight array is missing. Otherwise every change-weight
        // entry is created, unlike the single-entry kinds around it.
        if (mergeWeightedModifiersComplexType.getChangeWeightTimesModifier() == null) {
            return;
        }

        int changeWeightTimesModifierCount = mergeWeightedModifiersComplexType
                .getChangeWeightTimesModifierCount();
        for (int i = 0; i < changeWeightTimesModifierCount; i++) {
            ChangeWeightTimesModifierComplexType modifiersComplexType = mergeWeightedModifiersComplexType
                    .getChangeWeightTimesModifier(i);
            String id = modifiersComplexType.getId();
            String name = modifiersComplexType.getName();

            ChangeWeightModifierType modifierType = new ChangeWeightModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChangeWeightTimesPanel",
                    null,
                    false,
                    false,
                    true);

            setExpiryTimes(modifiersComplexType, configFile);
            modifierTypes.put(id, modifierType);
            modifierBaseComplexTypes.put(modifierType, modifiersComplexType);
            moduleParameterModifiers.add(id);
            handleUserDefinedDescriptions(modifiersComplexType, modifierType);
        }
    }

    /**
     * Creates the {@link AdjustQModifiersComplexType} for {@link AdjustQBlendingStepsModifierType} modifiers.
     *
     * @param configModifierTypes
     * @param configFile
     */
    private void createAdjustQBlendingStepsModifier(ModifierTypesComplexType configModifierTypes, ConfigFile configFile) {
        // At most one blending-steps modifier is created from the adjustQModifiers element.
        AdjustQModifiersComplexType adjustQModifiersComplexType = configModifierTypes
                .getAdjustQModifiers();

        if (adjustQModifiersComplexType == null) {
            return;
        }
        ModifierBaseComplexType blendingStepsModifier = adjustQModifiersComplexType
                .getBlendingStepsModifier();
        if (blendingStepsModifier == null) {
            return;
        }
        String id = blendingStepsModifier.getId();
        String name = blendingStepsModifier.getName();

        AdjustQBlendingStepsModifierType modifierType =
                new AdjustQBlendingStepsModifierType(
                        id,
                        name,
                        "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChgblendEditorPanel",
                        null,
                        false,
                        false,
                        true);

        setExpiryTimes(blendingStepsModifier, configFile);
        modifierBaseComplexTypes.put(modifierType, blendingStepsModifier);
        modifierTypes.put(id, modifierType);
        moduleParameterModifiers.add(id);
        handleUserDefinedDescriptions(blendingStepsModifier, modifierType);
    }

    private void createMarkUnreliableModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets
            , RegionParameters parameters
            , RegionQualifiers qualifiers
            , RegionModuleInstanceDescriptors moduleInstanceDescriptors
            , ModuleInstanceSets moduleInstanceSets
            , RegionLocations locations
            , TimeSteps timeSteps, ConfigFile configFile) {
        int timeSeriesModifierCount = configModifierTypes.getMarkUnreliableModifierCount();
        // Each mark-unreliable type carries a QualityTimeSeriesModifier set to Quality.UNRELIABLE
        // over Period.ANY_TIME, and is registered with filters, period dates, descriptions and
        // ensemble settings.
        for (int i = 0; i < timeSeriesModifierCount; i++) {
            MarkUnreliableModifierComplexType markUnreliableModifierComplexType = configModifierTypes.getMarkUnreliableModifier(i);

            String id = markUnreliableModifierComplexType.getId();
            String name = markUnreliableModifierComplexType.getName();

            QualityTimeSeriesModifier modifier = new QualityTimeSeriesModifier(Period.ANY_TIME, Quality.UNRELIABLE);

            MarkUnreliableModifierType type = new MarkUnreliableModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
                    false, false, OperationType.IGNORE_TIMESERIES, true, modifier, true);

            setExpiryTimes(markUnreliableModifierComplexType, configFile);
            modifierBaseComplexTypes.put(type, markUnreliableModifierComplexType);

            modifierTypes.put(id, type);

            // The filters come from the element's time series, resolved in GMT like every filter
            // in this class.
            TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(
                    markUnreliableModifierComplexType.getTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifierTypesTimeSeriesFilters.put(type, filters);
            PeriodModifierDatesGroup periodModifierDatesGroup = markUnreliableModifierComplexType.getPeriodModifierDatesGroup();
            handlePeriodModifierDates(periodModifierDatesGroup, id);
            handleUserDefinedDescriptions(markUnreliableModifierComplexType, type);
            processEnsembleTypes(type, markUnreliableModifierComplexType);
        }
    }

    private void createDateTimeShiftModifiers(AttributeDefs attributeDefs, ModifierTypesComplexType configModifierTypes,
                                              TimeSeriesSet.Builder builder, LocationSets locationSets, RegionParameters parameters,
                                              RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                              ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, ConfigFile configFile) {

        // Shift date time modifiers live in the attributeModifiers element. Each of the three
        // checks below ends the method when there is nothing to create.
        AttributeModifiersComplexType attributeModifiersComplexType = configModifierTypes.getAttributeModifiers();

        if (attributeModifiersComplexType == null) {
            return;
        }
        if (attributeModifiersComplexType.getShiftDateTimeModifier() == null) {
            return;
        }
        if (attributeModifiersComplexType.getShiftDateTimeModifierCount() == 0) {
            return;
        }
        for (int i = 0; i < attributeModifiersComplexType.getShiftDateTimeModifierCount(); i++) {
            ShiftDateTimeLocationAttributeModifierComplexType type = attributeModifiersComplexType.getShiftDateTimeModifier()[i];

            String id = type.getId();
            String name = type.getName();
            String attributeId = type.getAttributeId();
            final ShiftDateTimeModifierType shiftDateTimeModifierType;
            // Every call that can throw ValidationException sits in this try, before any
            // registration. A bad entry is therefore logged and skipped with continue, leaves no
            // trace in the maps, and the remaining entries are still created.
            try {
                DefaultModifierTimeComplexType defaultModifierTimeComplexType = type.getDefaultModifierTime();
                // The default modifier time is an offset in milliseconds plus a time step, both
                // read from the defaultModifierTime element.
                long defaultModifierTime = CastorUtils.createTimeShiftFromCastor(defaultModifierTimeComplexType.getOffset());
                TimeStep defaultModifierTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(
                        defaultModifierTimeComplexType.getTimeStep(), timeSteps, TimeZoneUtils.GMT);

                // The valid offset stays 0 when offsetValidTime is not configured.
                long validOffsetTime = 0;

                if (type.getOffsetValidTime() != null) {
                    validOffsetTime = CastorUtils.createTimeShiftFromCastor(type.getOffsetValidTime());
                }
                String customLabel = type.getCustomLabel();

                TimeSeriesSetComplexType editablePeriodTimeSeries = type.getEditablePeriodTimeSeries();

                // A one-element array goes in, so element 0 of the result is the editable-period
                // set.
                TimeSeriesSets timeSeriesSet = TimeSeriesSet.createFromCastor(
                        new TimeSeriesSetComplexType[]{editablePeriodTimeSeries}, locationSets, parameters, qualifiers,
                        moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT,
                        FlagSourceColumns.NONE, false, builder, configFile);

                Locations modifierLocations = getLocations(locationSets, locations, type);

                shiftDateTimeModifierType =
                        new ShiftDateTimeModifierType(
                                id,
                                name,
                                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.shiftdatetime.ShiftDateTimeEditor",
                                attributeId,
                                modifierLocations,
                                timeSeriesSet.get(0),
                                customLabel,
                                defaultModifierTimeStep,
                                validOffsetTime,
                                defaultModifierTime
                        );
            }
            catch (ValidationException ve) {
                log.error("It was not possible to create modifier:" + id + ", please fix the following config error:", ve);
                continue;
            }
            // Registered as a location attribute modifier, so isTimeSeriesModifier returns false
            // for it. No period dates or ensemble settings are stored.
            setExpiryTimes(type, configFile);
            modifierTypes.put(id, shiftDateTimeModifierType);
            modifierBaseComplexTypes.put(shiftDateTimeModifierType, type);
            locationAttributeModifiers.add(shiftDateTimeModifierType);

            handleUserDefinedDescriptions(type, shiftDateTimeModifierType);
        }
    }

    private static Locations getLocations(LocationSets locationSets,
                                          RegionLocations locations,
                                          ShiftDateTimeLocationAttributeModifierComplexType type) {
        Locations modifierLocations;
        // A location set id takes precedence over listed location ids.
        if (type.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationSetId() != null) {
            modifierLocations = locationSets.get(type.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationSetId());
        } else {
            // Listed ids are resolved one by one, and unknown ids are logged and dropped. The
            // HashSet also removes repeated locations and does not keep config order before the
            // set goes to LocationUtils.asList.
            Set<Location> locationSet = new HashSet<>();
            for (int j = 0; j < type.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationIdCount(); j++) {
                String locationId = type.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationId(j);
                final Location location = locations.get(locationId);
                if (location == null) {
                    log.error("Location id " + locationId + " is not a valid location id");
                } else {
                    locationSet.add(location);
                }
            }
            modifierLocations = LocationUtils.asList(locationSet);
        }
        return modifierLocations;
    }

    private void createLocationAttributeModifiers(AttributeDefs attributeDefs, ModifierTypesComplexType configModifierTypes,
                                                  TimeSeriesSet.Builder builder, LocationSets locationSets, RegionParameters parameters,
                                                  RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, ConfigFile configFile) {
        // Location attribute modifiers need the attributeModifiers element; without it nothing is
        // created.
        AttributeModifiersComplexType attributeModifiersComplexType = configModifierTypes.getAttributeModifiers();
        if (attributeModifiersComplexType == null) {
            return;
        }

        // Local alias of the field, holding the same set object, so adding to it adds to the
        // field.
        Set<ModifierType> locationAttributeModifiers = this.locationAttributeModifiers;
        int locationAttributeModifierCount = attributeModifiersComplexType.getLocationAttributeModifierCount();
        for (int i = 0; i < locationAttributeModifierCount; i++) {
            LocationAttributeModifierComplexType locationAttributeModifierComplexType = attributeModifiersComplexType
                    .getLocationAttributeModifier(i);

            String id = locationAttributeModifierComplexType.getId();
            String name = locationAttributeModifierComplexType.getName();

            ArrayList<ModifiableGroup> modifiableGroups = new ArrayList<ModifiableGroup>();
            Map<String, TabConfig> tabConfiguration = new HashMap<>();
            Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListLayouts = new HashMap<>();
            Map<String, LocationAttributeModifierTableLayoutConfig> tableLayouts = new HashMap<>();
            int modifiableGroupCount = locationAttributeModifierComplexType.getModifiableGroupCount();
            // Each modifiable group is built first and appended to modifiableGroups. Then its
            // layout, if any, is recorded under the group name or layout id.
            for (int j = 0; j < modifiableGroupCount; j++) {
                createSingleLocationAttributeModifier(attributeDefs,
                        locationAttributeModifierComplexType.getModifiableGroup(j),
                        modifiableGroups,
                        locationSets,
                        parameters,
                        qualifiers,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        locations,
                        timeSteps,
                        configFile,
                        builder);

                //get all tab settings like showOriginalValues and attribute orientation
                if (locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2() == null) {
                    // Without a layout choice the group gets neither a panel layout nor a tab
                    // config.
                    continue;
                }
                if (locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2()
                        .getPanelLayout() != null) {
                    createPanelLayout(tableLayouts,
                            locationListLayouts,
                            locationAttributeModifierComplexType.getModifiableGroup(j)
                                    .getModifiableGroupComplexTypeChoice2().getPanelLayout(),
                            locationAttributeModifierComplexType.getModifiableGroup(j).getName());
                }
                else {
                    // Otherwise the tabular layout element supplies the tab settings for this
                    // group.
                    TabLayoutComplexType tabComplexType = locationAttributeModifierComplexType
                            .getModifiableGroup(j).getModifiableGroupComplexTypeChoice2().getTabularLayout();
                    boolean showOriginalValues = tabComplexType.getShowOriginalValues();
                    // locationOrientation is true only when the orientation enum's type code is 1.
                    // putIfAbsent below keeps the first group's tab settings when two groups share
                    // a name.
                    boolean locationOrientation = tabComplexType.getLocationOrientation().getType() == 1;
                    tabConfiguration.putIfAbsent(locationAttributeModifierComplexType.getModifiableGroup(j).getName(),
                            new TabConfig(showOriginalValues, locationOrientation));
                }
            }
            LocationAttributeModifierExportFileComplexType exportFileComplexType = locationAttributeModifierComplexType.getExportFile();
            // The template is null without a template element; the export file below is null
            // without an exportFile element.
            LocationAttributeModifierTemplate template = createTemplate(locationAttributeModifierComplexType);
            LocationAttributeExportFile exportFile = exportFileComplexType != null ? new LocationAttributeExportFile(exportFileComplexType) : null;

            LocationAttributeModifierConfig config = new LocationAttributeModifierConfig(
                    modifiableGroups,
                    template,
                    exportFile,
                    tabConfiguration,
                    locationListLayouts,
                    tableLayouts
            );

            LocationAttributeModifierType modifierType = new LocationAttributeModifierType(
                    config,
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor"
            );
            // Added to the location attribute set through the alias, so
            // isLocationAttributeModifier is true and isTimeSeriesModifier false for this type.
            locationAttributeModifiers.add(modifierType);
            setExpiryTimes(locationAttributeModifierComplexType, configFile);
            modifierTypes.put(id, modifierType);
            modifierBaseComplexTypes.put(modifierType, locationAttributeModifierComplexType);

            handleUserDefinedDescriptions(locationAttributeModifierComplexType, modifierType);
        }
    }

    private static LocationAttributeModifierTemplate createTemplate(LocationAttributeModifierComplexType locationAttributeModifierComplexType) {
        // Returns null without a template element. Each panel's row and column come from its
        // layout group position, with -1 for either when the group or its position is absent.
        // Example: a panel at row 2, column 0 yields (panelId, 2, 0), and one without a layout
        // group yields (panelId, -1, -1).
        LocationAttributeModifierTemplate template = null;
        TemplateListItemComplexType templateItems = locationAttributeModifierComplexType.getTemplate();
        if (templateItems != null) {
            template = new LocationAttributeModifierTemplate(templateItems.getId(), templateItems.getName());
            int numberOfTemplateItemChoices = templateItems.getTemplateListItemComplexTypeChoiceCount();
            for (int k = 0; k < numberOfTemplateItemChoices; k++) {
                PanelComplexType panelComplexType = templateItems.getTemplateListItemComplexTypeChoice(k)
                        .getTemplateListItemComplexTypeChoiceItem().getPanel();
                template.addLayoutIds(panelComplexType.getPanelId(), panelComplexType.getPanelLayoutGroupComplexType() != null &&
                        panelComplexType.getPanelLayoutGroupComplexType().getPosition() != null ?
                        panelComplexType.getPanelLayoutGroupComplexType().getPosition().getRow() : -1,
                        panelComplexType.getPanelLayoutGroupComplexType() != null &&
                                panelComplexType.getPanelLayoutGroupComplexType().getPosition() != null ?
                                panelComplexType.getPanelLayoutGroupComplexType().getPosition().getColumn() : -1);
            }
        }
        return template;
    }

    public List<CompoundKey<String, String>> getUserDefinedDescriptions() {
        // Pairs from every type go into a HashSet, so pairs that CompoundKey's equals treats as
        // equal appear once even when several types declare them. The result is then sorted by the
        // first key, the field id. Types without descriptions contribute the empty EMPTY_KEY.
        Set<CompoundKey<String, String>> descriptions = new HashSet<>();
        for (final ModifierType modifierType : modifierTypes.values()) {
            Collections.addAll(descriptions, getUserDefinedDescriptions(modifierType));
        }
        List<CompoundKey<String, String>> result = new ArrayList<>(descriptions);
        result.sort(Comparator.comparing(CompoundKey::getKey1));
        return result;
    }

    private static void createPanelLayout(Map<String, LocationAttributeModifierTableLayoutConfig> tableLayouts, Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListLayouts, PanelLayoutComplexType panelLayoutComplexType, String name) {
        // Each layout choice is either a location-list layout or a table layout; a choice with
        // neither is skipped.
        if (panelLayoutComplexType != null) {
            for (int j = 0; j < panelLayoutComplexType.getPanelLayoutComplexTypeChoiceCount(); j++) {
                PanelLayoutComplexTypeChoice panelLayoutComplexTypeChoice = panelLayoutComplexType.getPanelLayoutComplexTypeChoice(j);

                if (panelLayoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout() != null) {

                    LocationListLayoutComplexType locationListLayout = panelLayoutComplexTypeChoice
                            .getPanelLayoutComplexTypeChoiceItem().getLocationListLayout();

                    // Integer.MIN_VALUE marks an unset width or height, and the same marker is
                    // used for unset attribute widths and the default column width below.
                    int width = locationListLayout.hasWidth() ? locationListLayout.getWidth() : Integer.MIN_VALUE;
                    int height = locationListLayout.hasHeight() ? locationListLayout.getHeight() : Integer.MIN_VALUE;
                    String title = locationListLayout.getTitle();
                    LocationAttributeModifierLocationListLayoutConfig listLayoutConfig = new LocationAttributeModifierLocationListLayoutConfig(title, name, height, width);
                    for (int k = 0; k < locationListLayout.getAttributeIdCount(); k++) {
                        listLayoutConfig.addAttribute(locationListLayout.getAttributeId(k).getContent(),
                                locationListLayout.getAttributeId(k).hasWidth() ? locationListLayout.getAttributeId(k).getWidth() : Integer.MIN_VALUE);
                    }
                    // Keyed by layout id with putIfAbsent. The maps are shared by all groups of
                    // one modifier, so the first group to define a layout id wins.
                    locationListLayouts.putIfAbsent(locationListLayout.getId(), listLayoutConfig);
                //Table layout
                } else if (panelLayoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getTableLayout() != null) {
                    TableLayoutComplexType tableLayoutComplexType = panelLayoutComplexTypeChoice
                            .getPanelLayoutComplexTypeChoiceItem().getTableLayout();
                    int width = tableLayoutComplexType.hasWidth() ? tableLayoutComplexType.getWidth() : Integer.MIN_VALUE;
                    int height = tableLayoutComplexType.hasHeight() ? tableLayoutComplexType.getHeight() : Integer.MIN_VALUE;
                    String title = tableLayoutComplexType.getTitle();
                    // As with tab layouts, location orientation is true only for the enum type
                    // code 1.
                    boolean locationOrientation = tableLayoutComplexType.getLocationOrientation().getType() == 1;
                    int defaultColumnWidth = tableLayoutComplexType.hasDefaultColumnWidth() ? tableLayoutComplexType.getDefaultColumnWidth() : Integer.MIN_VALUE;

                    LocationAttributeModifierTableLayoutConfig tableLayoutConfig = new LocationAttributeModifierTableLayoutConfig(title,
                            name, tableLayoutComplexType.getId(), locationOrientation, width, height, defaultColumnWidth);
                    for (int k = 0; k < tableLayoutComplexType.getAttributeIdCount(); k++) {
                        tableLayoutConfig.addAttributeId(tableLayoutComplexType.getAttributeId(k).getContent(),
                                tableLayoutComplexType.getAttributeId(k).hasWidth() ? tableLayoutComplexType.getAttributeId(k).getWidth() : Integer.MIN_VALUE);
                    }
                    // A later table layout with the same id as an earlier one is ignored.
                    tableLayouts.putIfAbsent(tableLayoutComplexType.getId(), tableLayoutConfig);
                }
            }
        }
    }

    /**
     * @param modifierType the {@link ModifierType} passed for verfication.
     *
     * @return <code>true</code> if the {@link ModifierType} holds a location attribute modifier.
     */
    public boolean isLocationAttributeModifier(ModifierType modifierType) {
        // Membership test on the set, which holds both location attribute and shift date time
        // modifiers.
        return locationAttributeModifiers.contains(modifierType);
    }

    /**
     * Checks if the modifiertype is a time series modifier.
     * Returns false
     * <ul>
     * <li>if it's a location attribute modifier</li>
     * <li> if it's a {@link ModuleParameterModifierType}</li>
     * <li>if it's a {@link RatingCurveModifier}.</li>
     * <ul>
     *
     * @param modifierType the modifier type for which check should be made.
     *
     * @return <true> if and only if the modifier is a time series modifier type.
     */
    public boolean isTimeSeriesModifier(ModifierType modifierType) {
        // Classification by exclusion: a type counts as a time series modifier unless it is in one
        // of the three collections. This includes types not built by this instance. Example: any
        // type passed to NONE returns true.
        if (locationAttributeModifiers.contains(modifierType)) {
            return false;
        }
        if (ratingCurveModifiers.contains(modifierType)) {
            return false;
        }
        // Module parameter kinds are tracked by id, so another type object with the same id is
        // also rejected.
        return !moduleParameterModifiers.contains(modifierType.getId());
    }

    private static ArrayList<String> getPredefinedOptions(
            LocationAttributeComplexType attribute,
            LocationSets locationSets,
            RegionLocations locations
    ) {
        //validate predefined options.
        ArrayList<String> predefinedOptions = new ArrayList<String>();
        // Three outcomes: an empty list when nothing is predefined, a filled list, or null when a
        // referenced location set or location id is unknown. The choices are tried in order:
        // location set id, predefined option strings, then listed location ids.
        LocationAttributeComplexTypeChoice2 modifiableGroupComplexTypeChoice = attribute.getLocationAttributeComplexTypeChoice2();
        if (modifiableGroupComplexTypeChoice == null) {
            //this is fine no predefined options are given for this attribute.
            return predefinedOptions;
        }
        LocationAttributeSelectionComplexType selection = modifiableGroupComplexTypeChoice.getSelection();
        if (selection == null) {
            return predefinedOptions;
        }
        LocationAttributeSelectionComplexTypeChoice locationAttributeSelectionComplexTypeChoice = selection.getLocationAttributeSelectionComplexTypeChoice();
        // Options are the ids of the set's locations in the set's own order.
        if (locationAttributeSelectionComplexTypeChoice.getLocationSetId() != null) {
            String locationSetId = selection.getLocationAttributeSelectionComplexTypeChoice().getLocationSetId();
            final LocationSet locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                //locationset not found
                log.error("locationSetId " + locationSetId + " is not a valid locationSetId!!");
                // Null, not an empty list, signals the bad reference, and it is passed on to
                // SingleModifiableLocationAttributeConfig unchanged.
                return null;
            }
            int locationIdCount = locationSet.size();
            for (int j = 0; j < locationIdCount; j++) {
                final Location location = locationSet.get(j);
                predefinedOptions.add(location.getId());
            }
        } else if (locationAttributeSelectionComplexTypeChoice.getPredefined() != null) {
            PredefinedLocationAttributeOptionsComplexType predefined = selection.getLocationAttributeSelectionComplexTypeChoice().getPredefined();
            int optionCount = predefined.getOptionCount();
            for (int k = 0; k < optionCount; k++) {
                predefinedOptions.add(predefined.getOption(k));
            }
        } else if (locationAttributeSelectionComplexTypeChoice.getLocationIdCount() != 0) {
            int locationIdCount = locationAttributeSelectionComplexTypeChoice.getLocationIdCount();
            for (int j = 0; j < locationIdCount; j++) {
                String locationId = locationAttributeSelectionComplexTypeChoice.getLocationId(j);
                Location location = locations.get(locationId);
                if (location == null) {
                    log.error("locationid " + locationId + " is not a valid locationId!!");
                    return null;
                }
                predefinedOptions.add(location.getId());
            }
        }
        return predefinedOptions;
    }

    private static void createSingleLocationAttributeModifier(AttributeDefs attributeDefs,
                                                              ModifiableGroupComplexType modifiableGroupComplexType,
                                                              ArrayList<ModifiableGroup> modifiableGroups, LocationSets locationSets,
                                                              RegionParameters parameters, RegionQualifiers qualifiers,
                                                              RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                              ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                                              TimeSteps timeSteps, ConfigFile configFile, TimeSeriesSet.Builder builder) {

        // Sized to the configured attribute count. An undefined attribute leaves null in its slot
        // and is skipped.
        AttributeDef attributeDefs0[] = new AttributeDef[modifiableGroupComplexType.getAttributeCount()];
        int counter = 0;
        SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfig =
                new SingleModifiableLocationAttributeConfig[attributeDefs0.length];

        for (int j = 0; j < attributeDefs0.length; j++) {
            LocationAttributeComplexType attribute = modifiableGroupComplexType.getAttribute(j);
            attributeDefs0[j] = attributeDefs.get(attribute.getId());
            if (attributeDefs0[j] == null) {
                log.error("Attribute " + attribute.getId() + " is not defined");
                continue;
            }

            // Both flags are false when the choice element is absent, so such attributes end up
            // writable and visible.
            boolean readWriteOption = attribute.getLocationAttributeComplexTypeChoice() != null &&
                    attribute.getLocationAttributeComplexTypeChoice().getReadOnly();

            boolean hidden = attribute.getLocationAttributeComplexTypeChoice() != null &&
                    !attribute.getLocationAttributeComplexTypeChoice().getVisible();

            String comment = attribute.getComment();
            // These helpers may return null: options for a bad location reference, the controlling
            // attribute when it is undefined or not multi-valued, and the conditional options when
            // none are configured.
            ArrayList<String> predefinedOptions = getPredefinedOptions(attribute, locationSets, locations);
            AttributeDef optionsControllingAttributeId = getOptionsControllingAttributeId(attribute, attributeDefs);
            ConditionalSelectionOption[] conditionalSelectionOptions
                    = getConditionalSelectionOptions(attributeDefs, attribute);

            // Returns TimeSeriesSet.NONE unless the attribute configures a series for the value
            // closest to the state selection start time.
            TimeSeriesSet timeSeries = getTimeSeriesSet(attribute, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, builder);
            final SingleModifiableLocationAttributeConfig modifiableLocationAttributeConfig = new SingleModifiableLocationAttributeConfig(
                    timeSeries,
                    optionsControllingAttributeId,
                    readWriteOption, !hidden,
                    predefinedOptions,
                    conditionalSelectionOptions,
                    attributeDefs0[j],
                    comment);

            // counter only advances for defined attributes, so their configs are packed at the
            // front. Example: attributes A, B, C with B undefined give [A, C, null], and that
            // array is what removeNull below receives.
            singleModifiableLocationAttributeConfig[counter++] = modifiableLocationAttributeConfig;
        }
        singleModifiableLocationAttributeConfig = SingleModifiableLocationAttributeConfig.clasz.removeNull(
                singleModifiableLocationAttributeConfig);
        //Read the export stuff.
        String exportFileName = modifiableGroupComplexType.getExportFileName() != null ?
                modifiableGroupComplexType.getExportFileName() : modifiableGroupComplexType.getName() + ".dbf";

        //Handle the ModifiableGroupComplexTypeChoice section
        ModifiableGroupComplexTypeChoice modifiableGroupComplexTypeChoice =
                modifiableGroupComplexType.getModifiableGroupComplexTypeChoice();
        // The export file name computed above defaults to the group name plus .dbf; for example, a
        // group named Reservoirs exports to Reservoirs.dbf.
        ModifiableGroup modifiableGroup;
        // A group's scope is either explicit locations, from listed ids or a location set, or a
        // time series filter.
        if (modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice() != null) {
            Locations configuredLocations = readConfiguredLocations(
                    locationSets,
                    locations,
                    modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice());
            modifiableGroup = new ModifiableGroup(
                    modifiableGroupComplexType.getName(),
                    modifiableGroupComplexType.getSummaryFunction(),
                    exportFileName,
                    configuredLocations,
                    singleModifiableLocationAttributeConfig);

        } else {
            TimeSeriesFilterComplexType timeSeries = modifiableGroupComplexTypeChoice.getTimeSeries();
            // Filter-based groups resolve their filter in GMT, reporting errors against the
            // modifier types config file.
            TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(timeSeries, locationSets, parameters,
                    qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifiableGroup = new ModifiableGroup(
                    modifiableGroupComplexType.getName(),
                    modifiableGroupComplexType.getSummaryFunction(),
                    exportFileName,
                    filters,
                    singleModifiableLocationAttributeConfig);
        }
        modifiableGroups.add(modifiableGroup);
    }

    private static TimeSeriesSet getTimeSeriesSet(LocationAttributeComplexType attribute, LocationSets locationSets, RegionParameters parameters, RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, TimeSeriesSet.Builder builder) {
        // Each missing level returns TimeSeriesSet.NONE. ConfigFile.NONE is passed instead of the
        // real file, and a ValidationException is rethrown unchecked, which aborts construction.
        if (attribute.getLocationAttributeComplexTypeChoice2() == null) {
            return TimeSeriesSet.NONE;
        }
        if (attribute.getLocationAttributeComplexTypeChoice2().getTimeSeriesValueClosestToStateSelectionStartTime() == null) {
            return TimeSeriesSet.NONE;
        }
        TimeSeriesSetComplexType timeSeriesSet = attribute.getLocationAttributeComplexTypeChoice2().getTimeSeriesValueClosestToStateSelectionStartTime().getTimeSeriesSet();
        if (timeSeriesSet == null) {
            return TimeSeriesSet.NONE;
        }

        try {
            return TimeSeriesSet.createFromCastor(new TimeSeriesSetComplexType[]{timeSeriesSet}, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT,
                    FlagSourceColumns.NONE, false, builder, ConfigFile.NONE).get(0);
        }
        catch (ValidationException e) {
            throw new RuntimeException(e);
        }
    }

    private static AttributeDef getOptionsControllingAttributeId(
            LocationAttributeComplexType attribute,
            AttributeDefs attributeDefs) {
        // The four checks return null for every missing level. After that the named attribute must
        // exist and be multi-valued; otherwise it is logged and null is returned.
        if (attribute.getLocationAttributeComplexTypeChoice2() == null) {
            return null;
        }
        if (attribute.getLocationAttributeComplexTypeChoice2().getSelection() == null) {
            return null;
        }
        if (attribute.getLocationAttributeComplexTypeChoice2().getSelection().
                getLocationAttributeSelectionComplexTypeChoice() == null) {
            return null;
        }
        if (attribute.getLocationAttributeComplexTypeChoice2().getSelection().
                getLocationAttributeSelectionComplexTypeChoice().
                getOptionsControllingLocationAttributeId() == null) {
            return null;
        }


        String optionControllingId = attribute.getLocationAttributeComplexTypeChoice2().getSelection().
                getLocationAttributeSelectionComplexTypeChoice().getOptionsControllingLocationAttributeId();
        AttributeDef def = attributeDefs.get(optionControllingId);
        if (def == null) {
            log.error("Attribute " + optionControllingId + " is not defined");
            return null;
        }
        if (!def.isMultipleValues()) {
            log.error("Attribute " + optionControllingId + " should be a multi value attribute!");
            return null;
        }
        return def;
    }

    private static ConditionalSelectionOption[] getConditionalSelectionOptions(AttributeDefs attributeDefs,
                                                                               LocationAttributeComplexType attribute) {
        // Returns null without a conditional selection. Otherwise it returns one option per
        // configured option, in order, each with its disabled attribute defs looked up in config
        // order.
        ConditionalSelectionOption[] options = null;
        if (attribute.getConditionalSelection() != null) {
            options = new ConditionalSelectionOption[attribute.getConditionalSelection().getOptionCount()];
            OptionComplexType[] optionComplexTypes = attribute.getConditionalSelection().getOption();
            for (int i = 0; i < optionComplexTypes.length; i++) {
                OptionComplexType option = optionComplexTypes[i];
                String value = option.getValue();

                AttributeDef[] disabledAttributes = new AttributeDef[option.getDisabledAttributeIdCount()];
                for (int k = 0; k < option.getDisabledAttributeIdCount(); k++) {
                    disabledAttributes[k] = attributeDefs.get(option.getDisabledAttributeId(k));
                }

                options[i] = new ConditionalSelectionOption(value, disabledAttributes);
            }
        }

        return options;
    }

    private static Locations readConfiguredLocations(LocationSets locationSets, RegionLocations locations,
                                                     ModifiableGroupComplexTypeChoiceChoice modifiableGroupComplexTypeChoiceChoice) {
        //include the followings not all any combination is allowed:
        //1. LocationId[]
        //2. LocationSetId
        //get the list of locations and location sets.
        //handle 1
        if (modifiableGroupComplexTypeChoiceChoice.getLocationIdCount() > 0) {
            // Listed ids take precedence over a location set id. Valid locations are packed at the
            // front, colIdx counts them, and unknown ids are logged.
            Location[] configuredLocations =
                    new Location[modifiableGroupComplexTypeChoiceChoice.getLocationIdCount()];
            int colIdx = 0;
            int count = modifiableGroupComplexTypeChoiceChoice.getLocationIdCount();
            for (int j = 0; j < count; j++) {
                String locationId = modifiableGroupComplexTypeChoiceChoice.getLocationId(j);
                final Location location = locations.get(locationId);
                if (location == null) {
                    log.error("Location id " + locationId + " is not a valid locationId");
                } else {
                    configuredLocations[colIdx++] = location;
                }
            }
            // When every listed id is unknown the result is Location.NONE rather than an empty
            // sorted list.
            if (colIdx == 0) return Location.NONE;

            // The first valid location's sorting attribute is used for the whole list, and only
            // the first colIdx entries are sorted and returned. Example: ids X, bad, Y give colIdx
            // 2 and the sorted list of X and Y.
            final AttributeDef sortingAttributeDef = configuredLocations[0].getSortingAttributeDef();
            return LocationUtils.asList(configuredLocations, 0, colIdx,
                    (o1, o2) -> LocationUtils.compare(o1, o2, sortingAttributeDef, Long.MAX_VALUE));
        } else { //handle 2

            String locationSetId = modifiableGroupComplexTypeChoiceChoice.getLocationSetId();
            // An unknown location set id is logged and gives Location.NONE; a known one returns
            // the set's sorted locations.
            final LocationSet locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                log.error("LocationSet id " + locationSetId + " is not a valid id");
                return Location.NONE;
            } else {
                return locationSet.getSorted();
            }
        }
    }

    private void createTimeSeriesModifiers(ModifierTypesComplexType configModifierTypes, AttributeDefs attributeDefs,
                                           LocationSets locationSets, RegionParameters parameters,
                                           RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                           ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, ConfigFile configFile) {
        int timeSeriesModifierCount = configModifierTypes.getTimeSeriesModifierCount();
        for (int i = 0; i < timeSeriesModifierCount; i++) {
            TimeSeriesModifierComplexType timeSeriesModifier = configModifierTypes.getTimeSeriesModifier(i);

            // Hard limits are built only when the element is present, using the region's attribute
            // defs and location relations; otherwise HardLimits.NONE.
            HardLimits hardLimits = timeSeriesModifier.getHardLimits() != null ?
                    new HardLimits(attributeDefs, locations.getRelations(), timeSeriesModifier.getHardLimits()) : HardLimits.NONE;

            final String id = timeSeriesModifier.getId();
            final String name = timeSeriesModifier.getName();
            boolean resolveInPlots = timeSeriesModifier.getResolveInPlots();
            // editInPlots and graphicalEditing default to true when the choice element is absent,
            // and take its flags when present.
            boolean editInPlots = timeSeriesModifier.getTimeSeriesModifierComplexTypeChoice() == null ||
                    timeSeriesModifier.getTimeSeriesModifierComplexTypeChoice().getEditInPlots();

            boolean graphicalEditing = timeSeriesModifier.getTimeSeriesModifierComplexTypeChoice() == null ||
                    timeSeriesModifier.getTimeSeriesModifierComplexTypeChoice().getGraphicalEditing();

            boolean onlyOneModifier = timeSeriesModifier.getOnlyApplyLastModifier();
            final TimeSeriesModifierEditorType tsModifierEditorType = new TimeSeriesModifierEditorType(editInPlots, graphicalEditing, true,
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".timeseries.TimeSeriesEditorPanel",
                    resolveInPlots,
                    false,
                    false,
                    null,
                    true,
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1.0f, 1.0f, 0),
                    false,
                    timeSeriesModifier.getCreateContinuousModifiers(),
                    timeSeriesModifier.getUseLocationLongName(),
                    timeSeriesModifier.getResolveInWorkflow(),
                    timeSeriesModifier.getPerEnsembleMember(),
                    hardLimits, onlyOneModifier,
                    timeSeriesModifier.getMergeUnCommittedModifiers());
            // Registered before its filters are built. The main filters always get an entry; the
            // reference filters only when non-empty.
            modifierTypes.put(id, tsModifierEditorType);
            setExpiryTimes(timeSeriesModifier, configFile);
            modifierBaseComplexTypes.put(tsModifierEditorType, timeSeriesModifier);
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    timeSeriesModifier.getTimeSeries(), locationSets, parameters, qualifiers,
                    moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifierTypesTimeSeriesFilters.put(tsModifierEditorType, timeSeriesFilters);

            TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    timeSeriesModifier.getReferenceTimeSeries(), locationSets, parameters, qualifiers,
                    moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            if (referenceTimeSeriesFilters != TimeSeriesFilters.NONE && !referenceTimeSeriesFilters.isEmpty()) {
                modifierTypesReferenceTimeSeriesFilters.put(tsModifierEditorType, referenceTimeSeriesFilters);
            }

            PeriodModifierDatesGroup periodModifierDatesGroup = timeSeriesModifier.getPeriodModifierDatesGroup();
            // Time series modifiers store period dates, descriptions and ensemble restrictions
            // like the other time-series-backed kinds.
            handlePeriodModifierDates(periodModifierDatesGroup, id);
            handleUserDefinedDescriptions(timeSeriesModifier, tsModifierEditorType);
            processEnsembleTypes(tsModifierEditorType, timeSeriesModifier);
        }
    }

    private void createMissingValueModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets
            , RegionParameters parameters
            , RegionQualifiers qualifiers
            , RegionModuleInstanceDescriptors moduleInstanceDescriptors
            , ModuleInstanceSets moduleInstanceSets
            , RegionLocations locations
            , TimeSteps timeSteps, ConfigFile configFile) {

        // Each missing-value type carries a constant NaN modifier over any time and uses
        // OperationType.MISSING.
        int modifierCount = configModifierTypes.getMissingValueModifierCount();
        for (int i = 0; i < modifierCount; i++) {

            MissingValueModifierComplexType missingValueModifierComplexType = configModifierTypes.getMissingValueModifier(i);

            String id = missingValueModifierComplexType.getId();
            String name = missingValueModifierComplexType.getName();
            boolean resolveInPlots = missingValueModifierComplexType.getResolveInPlots();

            ConstantValueTimeSeriesModifier modifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);

            MissingValueModifierType type = new MissingValueModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
                    resolveInPlots, false, false, OperationType.MISSING, false, modifier, true, true);

            modifierTypes.put(id, type);
            setExpiryTimes(missingValueModifierComplexType, configFile);
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    missingValueModifierComplexType.getTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);

            // Period dates are stored only when the element has a dates group, so without one
            // getStartTime returns YEAR1800 for this id.
            if (missingValueModifierComplexType.getPeriodModifierDatesGroup() != null) {
                handlePeriodModifierDates(missingValueModifierComplexType.getPeriodModifierDatesGroup(), id);
            }
            modifierBaseComplexTypes.put(type, missingValueModifierComplexType);

            handleUserDefinedDescriptions(missingValueModifierComplexType, type);
            processEnsembleTypes(type, missingValueModifierComplexType);
        }
    }

    /**
     * Creates time series modifier types based on the given option modifier complex type element.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     */
    private void createOptionModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets,
                                       RegionParameters parameters, RegionQualifiers qualifiers,
                                       RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                       ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                       TimeSteps timeSteps, ConfigFile configFile) {
        // Each option modifier builds one filter per configured choice and stores them together as
        // its TimeSeriesFilters.
        int optionModifierCount = configModifierTypes.getOptionModifierCount();
        for (int i = 0; i < optionModifierCount; i++) {

            OptionModifierComplexType optionModifierComplexType = configModifierTypes.getOptionModifier(i);


            String id = optionModifierComplexType.getId();
            String name = optionModifierComplexType.getName();
            OptionModifiersType type = new OptionModifiersType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".timeseries.SarregTimeSeriesEditorPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1.0f, 1.0f, 0),
                    true, false, false,
                    true);
            // Registered in modifierTypes and modifierBaseComplexTypes before its choice filters
            // are resolved.
            modifierTypes.put(id, type);

            modifierBaseComplexTypes.put(type, optionModifierComplexType);



            TimeSeriesFilter[] modifiers = new TimeSeriesFilter[optionModifierComplexType
                    .getOptionModifierComplexTypeChoiceCount()];
            for (int k = 0; k < modifiers.length; k++) {
                OptionModifierComplexTypeChoiceItem choice = optionModifierComplexType
                        .getOptionModifierComplexTypeChoice(k)
                        .getOptionModifierComplexTypeChoiceItem();
                TimeSeriesFilterComplexType avFilter;
                // A choice with a boolean series uses it; otherwise its time-value series is used.
                if (choice.getBooleanTimeSeries() != null) {
                    avFilter = choice.getBooleanTimeSeries();
                } else {
                    avFilter = choice.getTimeValueTimeSeries();
                }
                try {
                    modifiers[k] = TimeSeriesFilter.createFromCastor(avFilter, locationSets, parameters, qualifiers,
                            moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + "\n" +
                            configFile, e);
                    // A validation error logs and returns from the whole method, so option
                    // modifiers after this one are not created.
                    return;
                }
            }
            setExpiryTimes(optionModifierComplexType, configFile);
            // The filters keep choice order, so index k holds the filter for choice k.
            TimeSeriesFilters timeSeriesFilters = new TimeSeriesFilters(modifiers);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);
            handleUserDefinedDescriptions(optionModifierComplexType, type);
            processEnsembleTypes(type, optionModifierComplexType);
        }
    }

    /**
     * Sets the expiry times for the user edited time series and user modifiers.
     *
     * @param modifierBaseComplexType
     */
    private void setExpiryTimes(ModifierBaseComplexType modifierBaseComplexType, ConfigFile configFile) {

        // The two spans are optional and parsed independently. A parse failure is logged as a
        // config error without the stack trace and leaves no entry; for expiryTimes, getExpiryTime
        // then reports Long.MIN_VALUE.
        if (modifierBaseComplexType.getExpiryTime() != null) {
            try {
                long millis = CastorUtils.createTimeSpanFromCastor(modifierBaseComplexType.getExpiryTime());
                expiryTimes.put(modifierBaseComplexType.getId(), millis);
            }
            catch (ValidationException e) {
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
        }

        if (modifierBaseComplexType.getExpiryTimeDeletedModifiers() != null) {
            try {
                long millis = CastorUtils.createTimeSpanFromCastor(modifierBaseComplexType.getExpiryTimeDeletedModifiers());
                expiryTimesDeletedModifiers.put(modifierBaseComplexType.getId(), millis);
            }
            catch (ValidationException e) {
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
        }
    }


    /**
     * Allows the application of the modifier type to the given id when deterministicRun is set or
     * to one of the specified ensemble ids.
     *
     * @param modifierType
     * @param complexType
     */
    private void processEnsembleTypes(ModifierType modifierType, TimeSeriesModifierBaseComplexType complexType) {

        // Builds the allowed ensemble set. Example: applyToDeterministicRun true and
        // applyToEnsemble [a, b] give {"main", "a", "b"}. With neither setting, no entry is made
        // and the type applies to every ensemble.
        Set<String> ensembleIds = null;

        // hasApplyToDeterministicRun separates an unset attribute from false. Only an explicit
        // true adds "main"; an explicit false adds nothing and, alone, leaves the type
        // unrestricted.
        if (complexType.hasApplyToDeterministicRun()) {
            if (complexType.getApplyToDeterministicRun()) {
                ensembleIds = new HashSet<>();
                ensembleIds.add("main");
                allowedEnsembleIds.put(modifierType, ensembleIds);
            }
        }

        String[] ids = complexType.getApplyToEnsemble();
        // Configured ensemble ids extend the set started for "main", or start a new one when it
        // was not created above.
        if (ids != null && ids.length > 0) {
            if (ensembleIds == null) {
                ensembleIds = new HashSet<>();
                allowedEnsembleIds.put(modifierType, ensembleIds);
            }
            Collections.addAll(ensembleIds, complexType.getApplyToEnsemble());
            allowedEnsembleIds.put(modifierType, ensembleIds);
        }
    }

    /**
     * Creates the switch option modifier.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     */
    private void createSwitchOptionModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets,
                                             RegionParameters parameters, RegionQualifiers qualifiers,
                                             RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                             ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                             TimeSteps timeSteps, ConfigFile configFile) {
        // Each switch option modifier builds one filter per choice, like option modifiers, and
        // also stores a start choice and an optional effective date.
        int switchOptionModifierCount = configModifierTypes.getSwitchOptionModifierCount();

        for (int i = 0; i < switchOptionModifierCount; i++) {
            SwitchOptionModifierComplexType switchOptionModifierComplexType
                    = configModifierTypes.getSwitchOptionModifier(i);
            String id = switchOptionModifierComplexType.getId();
            String name = switchOptionModifierComplexType.getName();

            SwitchOptionModifierType type = new SwitchOptionModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1.0f, 1.0f, 0),
                    true, false, false);
            // Registered before its choice filters are resolved.
            modifierBaseComplexTypes.put(type, switchOptionModifierComplexType);
            setExpiryTimes(switchOptionModifierComplexType, configFile);
            modifierTypes.put(id, type);


            TimeSeriesFilter[] modifiers = new TimeSeriesFilter[switchOptionModifierComplexType
                    .getSwitchOptionModifierComplexTypeChoiceCount()];

            for (int k = 0,
                 switchOptionModifierComplexTypeChoiceCount = switchOptionModifierComplexType
                         .getSwitchOptionModifierComplexTypeChoiceCount();
                 k < switchOptionModifierComplexTypeChoiceCount; k++) {

                SwitchOptionModifierComplexTypeChoiceItem choice = switchOptionModifierComplexType
                        .getSwitchOptionModifierComplexTypeChoice(k)
                        .getSwitchOptionModifierComplexTypeChoiceItem();

                TimeSeriesFilterComplexType avFilter;
                // As with option modifiers, a boolean series is preferred over a time-value
                // series.
                if (choice.getBooleanTimeSeries() != null) {
                    avFilter = choice.getBooleanTimeSeries();
                } else {
                    avFilter = choice.getTimeValueTimeSeries();
                }

                try {
                    modifiers[k] = TimeSeriesFilter.createFromCastor(avFilter, locationSets, parameters, qualifiers,
                            moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id +
                            "\n" + configFile, e);
                    // A validation error logs and returns from the whole method, so switch option
                    // modifiers after this one are not created.
                    return;
                }
            }

            TimeSeriesFilters timeSeriesFilters = new TimeSeriesFilters(modifiers);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);
            // The start choice comes straight from the element's startTime, with no offset and no
            // end choice, so getEndTime returns the start time for this id. The effective date
            // serves as the default valid time.
            startDateComplexTypeMap.put(id, switchOptionModifierComplexType.getStartTime());
            if (switchOptionModifierComplexType.getEffectiveDate() != null) {
                validDateComplexTypeMap.put(id, switchOptionModifierComplexType.getEffectiveDate());
            }

            handleUserDefinedDescriptions(switchOptionModifierComplexType, type);
            processEnsembleTypes(type, switchOptionModifierComplexType);
        }
    }

    /**
     * Creates the compound modifiers.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     * @param configFile
     */
    private void createCompoundModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets,
                                         RegionParameters parameters, RegionQualifiers qualifiers,
                                         RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                         ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                         TimeSteps timeSteps, ConfigFile configFile,
                                         TimeSeriesSet.Builder builder) {
        // Each compound modifier uses a constant NaN modifier. Its filters and climatology sets
        // are built per slider.
        int compoundModifierCount = configModifierTypes.getCompoundModifierCount();
        for (int i = 0; i < compoundModifierCount; i++) {
            CompoundModifierComplexType compoundModifierComplexType = configModifierTypes.getCompoundModifier(i);
            String id = compoundModifierComplexType.getId();
            String name = compoundModifierComplexType.getName();

            CompoundModifierType type = new CompoundModifierType(
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries" +
                            ".statemodeditor.StateModEditor",
                    new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN),
                    true, true, false,
                    true);
            modifierBaseComplexTypes.put(type, compoundModifierComplexType);
            modifierTypes.put(id, type);

            Map<String, List<TimeSeriesSet>> nonModifiableSupportTimeSeriesSetMap = new HashMap<>();

            // Two filters per slider: the current series at index 2j and the modified series at
            // 2j+1. Example: three sliders give six slots, and slider 1 fills indexes 2 and 3.
            TimeSeriesFilter[] modifiers = new TimeSeriesFilter[compoundModifierComplexType
                    .getSliderCount() * 2];
            int sliderCount = compoundModifierComplexType.getSliderCount();
            for (int j = 0; j < sliderCount; j++) {
                SliderComplexType slider = compoundModifierComplexType.getSlider(j);
                try {
                    modifiers[j * 2] = TimeSeriesFilter.createFromCastor(
                            slider.getCurrentTimeSeries(),
                            locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                            moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id +
                            "\n" + configFile, e);
                    // A validation error in either filter of a slider logs and returns from the
                    // whole method, so compound modifiers after this one are not created.
                    return;
                }

                try {
                    modifiers[j * 2 + 1] = TimeSeriesFilter.createFromCastor(
                            slider.getModifiedTimeSeries(),
                            locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                            moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                }
                catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id +
                            "\n" + configFile, e);
                    return;
                }

                List<TimeSeriesSet> climatologyTimeSeriesSets =
                        getClimatologyTimeSeriesSets(locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                                moduleInstanceSets, locations, timeSteps, configFile, type.getId(), slider, builder);

                // Keyed by slider index as text, so slider 0 is "0" and slider 2 is "2".
                nonModifiableSupportTimeSeriesSetMap.put(String.valueOf(j), climatologyTimeSeriesSets);
            }

            nonModifiableSupportTimeSeriesSets.put(type, nonModifiableSupportTimeSeriesSetMap);
            setExpiryTimes(compoundModifierComplexType, configFile);
            TimeSeriesFilters timeSeriesFilters = new TimeSeriesFilters(modifiers);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);
            OneDateModifierDatesGroup oneDateModifierDatesGroup = compoundModifierComplexType
                    .getOneDateModifierDatesGroup();
            // Compound modifiers use the one-date dates group, so they have a start choice but no
            // end choice.
            handleOneDateModifierDates(oneDateModifierDatesGroup, id);
            handleUserDefinedDescriptions(compoundModifierComplexType, type);
            processEnsembleTypes(type, compoundModifierComplexType);
        }
    }

    private static ArrayList<TimeSeriesSet> getClimatologyTimeSeriesSets(LocationSets locationSets,
                                                                         RegionParameters parameters,
                                                                         RegionQualifiers qualifiers,
                                                                         RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                                         ModuleInstanceSets moduleInstanceSets,
                                                                         RegionLocations locations,
                                                                         TimeSteps timeSteps,
                                                                         ConfigFile configFile,
                                                                         String modifierId,
                                                                         SliderComplexType slider, TimeSeriesSet.Builder builder) {
        // Returns an empty list without a climatology element. All three sets are built before any
        // is added, so the list is either empty or exactly [average, minimum, maximum]; a
        // validation error is logged and leaves it empty.
        ArrayList<TimeSeriesSet> list = new ArrayList<>();
        if (slider.getClimatologyTimeSeriesSets() == null) {
            return list;
        }
        try {
            final TimeSeriesSet avgClimSet = TimeSeriesSet.createFromCastor(
                    slider.getClimatologyTimeSeriesSets().getAverageClimatologyValueTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations, timeSteps, TimeZoneUtils.GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
                    ConfigFile.NONE);
            final TimeSeriesSet minClimSet = TimeSeriesSet.createFromCastor(
                    slider.getClimatologyTimeSeriesSets().getMinimumClimatologyValueTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations, timeSteps, TimeZoneUtils.GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
                    ConfigFile.NONE);
            final TimeSeriesSet maxClimSet = TimeSeriesSet.createFromCastor(
                    slider.getClimatologyTimeSeriesSets().getMaximumClimatologyValueTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations, timeSteps, TimeZoneUtils.GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
                    ConfigFile.NONE);
            list.add(avgClimSet);
            list.add(minClimSet);
            list.add(maxClimSet);
        }
        catch (ValidationException ve) {
            log.error("An error occured when creating climatology time series sets for modifier " + modifierId +
                    "\n" + configFile, ve);
        }
        return list;
    }

    private void createHighLowSurgeSelectionModifiers(ModifierTypesComplexType configModifierTypes,
                                                      LocationSets locationSets, RegionParameters parameters,
                                                      RegionQualifiers qualifiers,
                                                      RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                      ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                                      TimeSteps timeSteps, ConfigFile configFile) {
        // Each high/low surge selection type takes its main filters from the modifier column and
        // its reference filters from the reference columns.
        int highLowSurgeSelectionModifierCount = configModifierTypes.getHighLowSurgeSelectionModifierCount();

        for (int i = 0; i < highLowSurgeSelectionModifierCount; i++) {
            HighLowSurgeSelectionModifierComplexType highLowSurgeSelectionModifierComplexType
                    = configModifierTypes.getHighLowSurgeSelectionModifier(i);

            HighLowSurgeSelectionModifierType type = new HighLowSurgeSelectionModifierType(highLowSurgeSelectionModifierComplexType.getId(),
                    highLowSurgeSelectionModifierComplexType.getName(),
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection.HighLowSurgeSelectionEditor",
                    highLowSurgeSelectionModifierComplexType.getResolveInPlots(), true, true, true,
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1.0f, 1.0f, 0), false, true, highLowSurgeSelectionModifierComplexType.getOnlyApplyLastModifier());
            modifierTypes.put(highLowSurgeSelectionModifierComplexType.getId(), type);

            // The modifier column's series is wrapped in a one-element array, so the type gets
            // exactly one main filter.
            TimeSeriesFilters commonModifierFilters = TimeSeriesFilter.createFromCastor(
                    new TimeSeriesFilterComplexType[]{highLowSurgeSelectionModifierComplexType
                            .getModifierColumn()
                            .getTimeSeries()}, locationSets, parameters, qualifiers,
                    moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps,
                    TimeZoneUtils.GMT, configFile);

            modifierTypesTimeSeriesFilters.put(type, commonModifierFilters);

            // One reference series per reference column, in column order.
            TimeSeriesFilterComplexType[] referenceTimeSeries = new TimeSeriesFilterComplexType[highLowSurgeSelectionModifierComplexType
                    .getReferenceColumnCount()];
            int referenceColumnCount = highLowSurgeSelectionModifierComplexType.getReferenceColumnCount();
            for (int j = 0; j < referenceColumnCount; j++) {
                referenceTimeSeries[j] = highLowSurgeSelectionModifierComplexType.getReferenceColumn(j).getTimeSeries();
            }
            TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    referenceTimeSeries, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            // Reference filters are stored only when something was configured.
            if (referenceTimeSeriesFilters != TimeSeriesFilters.NONE && !referenceTimeSeriesFilters.isEmpty()) {
                modifierTypesReferenceTimeSeriesFilters.put(type, referenceTimeSeriesFilters);
            }

            modifierBaseComplexTypes.put(type, highLowSurgeSelectionModifierComplexType);

            // The element's expiry time is parsed into expiryTimes under the modifier id.
            if (highLowSurgeSelectionModifierComplexType.getExpiryTime() != null) {
                try {
                    long millis = CastorUtils.createTimeSpanFromCastor(highLowSurgeSelectionModifierComplexType.getExpiryTime());
                    expiryTimes.put(highLowSurgeSelectionModifierComplexType.getId(), millis);
                }
                catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
                }
            }

            setExpiryTimes(highLowSurgeSelectionModifierComplexType, configFile);
            handleUserDefinedDescriptions(highLowSurgeSelectionModifierComplexType, type);

            PeriodModifierDatesGroup periodModifierDatesGroup = highLowSurgeSelectionModifierComplexType.getPeriodModifierDatesGroup();
            if (periodModifierDatesGroup != null) {
                handlePeriodModifierDates(
                        highLowSurgeSelectionModifierComplexType.getId(),
                        periodModifierDatesGroup.getDefaultStartTime(),
                        periodModifierDatesGroup.getOffsetDefaultStartTime(),
                        periodModifierDatesGroup.getDefaultEndTime(),
                        periodModifierDatesGroup.getOffsetDefaultEndTime(),
                        periodModifierDatesGroup.getDefaultValidTime(),
                        periodModifierDatesGroup.getOffsetValidTime());
            } else {
                // Without a dates group, defaults are supplied: start choice VALUE_0 (period start
                // in getStartTime) and end choice VALUE_2 (period end in getEndTime), with no
                // offsets and no valid time. Since no start offset is stored, the smallest regular
                // time step is added to the start. Example: period 00:00–48:00 with a 1-hour step
                // gives 01:00–48:00.
                handlePeriodModifierDates(
                        highLowSurgeSelectionModifierComplexType.getId(),
                        DefaultStartTimeEnumStringType.VALUE_0,
                        null,
                        DefaultEndTimeEnumStringType.VALUE_2,
                        null,
                        null,
                        null);
            }
            // Ensemble settings are applied last, after dates and descriptions.
            processEnsembleTypes(type, highLowSurgeSelectionModifierComplexType);
        }

    }

    /**
     * Set the single value modifiers.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     */
    private void createSingleValueModifiers(ModifierTypesComplexType configModifierTypes,
                                            LocationSets locationSets, RegionParameters parameters,
                                            RegionQualifiers qualifiers,
                                            RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                            ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                            TimeSteps timeSteps, ConfigFile configFile) {
        // Each single value type uses a transformation modifier over any time. It gets main
        // filters, optional default-value filters and one-date dates.
        int singleValueModifierCount = configModifierTypes.getSingleValueModifierCount();

        for (int i = 0; i < singleValueModifierCount; i++) {
            SingleValueModifierTypeComplexType singleValueModifierTypeComplexType
                    = configModifierTypes.getSingleValueModifier(i);

            String id = singleValueModifierTypeComplexType.getId();
            String name = singleValueModifierTypeComplexType.getName();

            SingleValueModifierType type = new SingleValueModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".timeseries.ConstantValueModifierPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1.0f, 1.0f, 0),
                    false, false, true);
            modifierTypes.put(id, type);
            modifierBaseComplexTypes.put(type, singleValueModifierTypeComplexType);

            addFilters(locationSets, parameters,
                    qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations,
                    timeSteps, configFile, singleValueModifierTypeComplexType, type);

            // The choice element is read for a default value series, and filters are stored only
            // when that series is present.
            if (singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice()
                    .getDefaultValueTimeSeries() != null) {
                TimeSeriesFilterComplexType defaultTimeSeries = singleValueModifierTypeComplexType
                        .getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries();
                TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(
                        new TimeSeriesFilterComplexType[]{defaultTimeSeries},
                        locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                        locations, timeSteps, TimeZoneUtils.GMT, configFile);
                modifierTypesDefaultValueTimeSeriesFilters.put(type, filters);
            }

            setExpiryTimes(singleValueModifierTypeComplexType, configFile);

            // Single value modifiers use the one-date dates group, so getEndTime falls back to
            // their start time.
            handleOneDateModifierDates(
                    singleValueModifierTypeComplexType.getOneDateModifierDatesGroup(),
                    id);

            handleUserDefinedDescriptions(singleValueModifierTypeComplexType, type);
            processEnsembleTypes(type, singleValueModifierTypeComplexType);
        }
    }

    private void addFilters(LocationSets locationSets, RegionParameters parameters, RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, ConfigFile configFile, SingleValueModifierTypeComplexType singleValueModifierTypeComplexType, SingleValueModifierType type) {
        // Stores the main filters for a single value type; the filters are resolved in GMT against
        // this config file.
        TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                singleValueModifierTypeComplexType.getTimeSeries(),
                locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                locations, timeSteps, TimeZoneUtils.GMT, configFile);
        modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);
    }

    /**
     * Creates the {@link ConstantValueModifierType} modifiers.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     */
    private void createConstantValueModifiers(ModifierTypesComplexType configModifierTypes,
                                              LocationSets locationSets, RegionParameters parameters,
                                              RegionQualifiers qualifiers,
                                              RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                              ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                              TimeSteps timeSteps, ConfigFile configFile) {

        // Each constant value type uses a constant NaN modifier over any time, with main filters
        // and period dates.
        int constantValueModifierCount = configModifierTypes.getConstantValueModifierCount();

        for (int i = 0; i < constantValueModifierCount; i++) {
            ConstantValueModifierComplexType constantValueModifierComplexType
                    = configModifierTypes.getConstantValueModifier(i);

            String id = constantValueModifierComplexType.getId();
            String name = constantValueModifierComplexType.getName();

            ConstantValueModifierType type = new ConstantValueModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation" +
                            ".timeseries.ConstantValueModifierPanel",
                    new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN),
                    false, false, true);

            modifierTypes.put(id, type);
            setExpiryTimes(constantValueModifierComplexType, configFile);
            modifierBaseComplexTypes.put(type, constantValueModifierComplexType);

            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    constantValueModifierComplexType.getTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);
            PeriodModifierDatesGroup periodModifierDatesGroup = constantValueModifierComplexType
                    .getPeriodModifierDatesGroup();
            handlePeriodModifierDates(periodModifierDatesGroup, id);
            handleUserDefinedDescriptions(constantValueModifierComplexType, type);
            processEnsembleTypes(type, constantValueModifierComplexType);
        }
    }

    /**
     * Creates the enumeration modifier type.
     *
     * @param configModifierTypes
     * @param locationSets
     * @param parameters
     * @param qualifiers
     * @param moduleInstanceDescriptors
     * @param moduleInstanceSets
     * @param locations
     * @param timeSteps
     */
    private void createEnumerationModifiers(ModifierTypesComplexType configModifierTypes, LocationSets locationSets, RegionParameters parameters,
                                            RegionQualifiers qualifiers,
                                            RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                            TimeSteps timeSteps, ConfigFile configFile) {
        // Each enumeration item maps its value to its display text, and a repeated value keeps the
        // last text. The enums array serves only as the loop bound.
        int enumerationModifierCount = configModifierTypes.getEnumerationModifierCount();

        for (int i = 0; i < enumerationModifierCount; i++) {
            EnumerationModifierComplexType enumerationModifierComplexType =
                    configModifierTypes.getEnumerationModifier(i);

            String id = enumerationModifierComplexType.getId();
            String name = enumerationModifierComplexType.getName();

            Map<String, String> enumerations = new HashMap<String, String>();
            String enums[] = new String[enumerationModifierComplexType.getEnumeration().getItemCount()];
            for (int k = 0; k < enums.length; k++) {
                enumerations.put(enumerationModifierComplexType.getEnumeration().getItem(k).getValue(),
                        enumerationModifierComplexType.getEnumeration().getItem(k).getText());
            }
            EnumerationModifierType type =
                    new EnumerationModifierType(id, name,
                            "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.EnumerationModifierPanel",
                            new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false, true, enumerations);
            setExpiryTimes(enumerationModifierComplexType, configFile);
            modifierBaseComplexTypes.put(type, enumerationModifierComplexType);
            modifierTypes.put(id, type);

            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    enumerationModifierComplexType.getTimeSeries(),
                    locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations, timeSteps, TimeZoneUtils.GMT, configFile);
            modifierTypesTimeSeriesFilters.put(type, timeSeriesFilters);

            PeriodModifierDatesGroup periodModifierDatesGroup = enumerationModifierComplexType.getPeriodModifierDatesGroup();
            handlePeriodModifierDates(periodModifierDatesGroup, id);
            handleUserDefinedDescriptions(enumerationModifierComplexType, type);
            processEnsembleTypes(type, enumerationModifierComplexType);


        }
    }

    /**
     * Delegates to getOffset with offset 1, giving one smallest regular step in milliseconds, or
     * 0. Types without filters give a null lookup and therefore 0.
     */
    public long getSmallestRegularTimeStep(ModifierType modifierType, Config config,
                                           RegionConfig regionConfig, Properties properties,
                                           WorkflowDescriptor workflowDescriptor,
                                           ModuleInstanceDescriptors moduleInstanceDescriptors, Period period) {
        return getOffset(1, modifierTypesTimeSeriesFilters.get(modifierType), config, regionConfig, properties,
                workflowDescriptor, moduleInstanceDescriptors, period);
    }

    /**
     * Calculates the time offset between a certain time and the offset'th next time step from that time.
     * If the offset is zero this method always returns zero. The size of the time steps is
     * given by the size of the time step of the time series of the modifier type and/or time series set.
     *
     * @param offset            offset
     * @param corresponingTimeSeries timeSeriesFilters
     * @param config            config
     * @param regionConfig      regionConfig
     * @param properties        properties
     * @param workflowDescriptor      workflowDescriptor
     * @param moduleInstanceDescriptors moduleInstanceDescriptors
     *
     * @return time offset
     */
    public static long getOffset(int offset,
                                 TimeSeriesFilters corresponingTimeSeries, Config config, RegionConfig regionConfig,
                                 Properties properties, WorkflowDescriptor workflowDescriptor,
                                 ModuleInstanceDescriptors moduleInstanceDescriptors, Period period) {

        // Zero is returned whenever no step can be determined: a zero offset, no filters, no
        // workflow, no smallest regular step, a non-equidistant step or a DataStoreException. A 0
        // result therefore does not distinguish these cases.
        if (offset == 0) return 0;

        if (corresponingTimeSeries == null || corresponingTimeSeries.isEmpty()) return 0;

        final ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();

        if (workflowDescriptor == WorkflowDescriptor.NONE) return 0;

        try {
            // Only the first returned config file is consulted for the time step.
            final ConfigFile[] configFiles = moduleConfigQuickScanner.getConfigFiles(corresponingTimeSeries, period, regionConfig,
                    properties, workflowDescriptor, moduleInstanceDescriptors);

            final TimeStep configFileTimeStep = moduleConfigQuickScanner.getConfigFileSmallestRegularTimeStep(
                    configFiles[0], regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);

            if (configFileTimeStep == null) return 0;
            if (!configFileTimeStep.isEquidistantMillis()) return 0;

            // Example: a 15-minute equidistant step (900000 ms) with offset 2 gives 1800000.
            // Offset -1 gives -900000.
            return configFileTimeStep.getStepMillis() * offset;
        }
        catch (DataStoreException e) {
            log.error("Error resolving time step for workflow " + workflowDescriptor + ": " + e.getMessage(), e);
            return 0;
        }
    }

    public Period getDefaultEnabledPeriod(ModifierType modifierType, Period period, long referenceTime,
                                          Config config, Properties properties,
                                          WorkflowDescriptor workflowDescriptor,
                                          ModuleInstanceDescriptors moduleInstanceDescriptors,
                                          RegionConfig regionConfig) {
        // The end is derived from the computed start. Example: a one-date type with a
        // reference-time start of 12:00 and no end choice gets the period 12:00–12:00.
        if (properties == null) throw new IllegalArgumentException("properties == null");
        long defaultStartTimeAsMilliOffsetFromReferenceTime = getStartTime(modifierType, period.getStartTime(), referenceTime, config,
                properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig);

        long defaultEndTimeAsMilliOffsetFromReferenceTime = getEndTime(defaultStartTimeAsMilliOffsetFromReferenceTime,
                period.getEndTime(), referenceTime, modifierType);

        return new Period(defaultStartTimeAsMilliOffsetFromReferenceTime, defaultEndTimeAsMilliOffsetFromReferenceTime);
    }

    public long getStartTime(ModifierType modifierType, long periodStartTime, long referenceTime, Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig) {
        if (properties == null) throw new IllegalArgumentException("properties == null");
        // The choice is looked up by the type's id, so a type with the same id built elsewhere
        // gets the same answer.
        DefaultStartTimeEnumStringType defaultStartTimeEnumStringType = startDateComplexTypeMap
                .get(modifierType.getId());
        long startTime;
        // Returns YEAR1800 when no start choice or a null choice is stored; no offset is applied
        // in that case.
        if (defaultStartTimeEnumStringType == null) return DateUtils.YEAR1800;
        // VALUE_0 and VALUE_1 are the only accepted choices, and any other value throws
        // IllegalArgumentException.
        if (defaultStartTimeEnumStringType.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
            // use period start time
            startTime = periodStartTime;
        } else if (defaultStartTimeEnumStringType.equals(DefaultStartTimeEnumStringType.VALUE_1)) {
            // use reference time
            startTime = referenceTime;
        } else
            throw new IllegalArgumentException("Unknown enumeration!");

        // A configured offset replaces the automatic shift. Example: a period start of 10:00 with
        // VALUE_0 and no offset, and a 1-hour smallest step, gives 11:00; with a configured offset
        // of -30 minutes it gives 09:30 and no step is added. A reference-time start never gets
        // the automatic step.
        if (offsetDefaultStartTimeMap.containsKey(modifierType.getId())) {
            startTime += offsetDefaultStartTimeMap.get(modifierType.getId());
        } else if (defaultStartTimeEnumStringType.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
            startTime += getSmallestRegularTimeStep(modifierType, config,
                    regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors,
                    Period.create(periodStartTime));
        }
        return startTime;
    }

    public long getEndTime(long startLong, long periodEndTime, long referenceTime,
                           ModifierType modifierType) throws IllegalArgumentException {

        // Both maps are consulted, because the fallbacks depend on whether a start choice exists.
        DefaultEndTimeEnumStringType defaultEndTimeEnumStringType = endDateComplexTypeMap
                .get(modifierType.getId());
        DefaultStartTimeEnumStringType defaultStartTimeEnumStringType = startDateComplexTypeMap
                .get(modifierType.getId());

        long endTime;
        // Neither a start nor an end date is defined: open end.
        if (defaultEndTimeEnumStringType == null && defaultStartTimeEnumStringType == null) return DateUtils.YEAR3000;
        // A start choice without an end choice, as with one-date and switch option modifiers,
        // makes the modifier end where it starts.
        if (defaultEndTimeEnumStringType == null) return startLong;

        // Any value other than VALUE_0, VALUE_1 or VALUE_2 throws IllegalArgumentException.
        if (defaultEndTimeEnumStringType.equals(DefaultEndTimeEnumStringType.VALUE_0)) {
            // equal to start date
            endTime = startLong;
        } else if (defaultEndTimeEnumStringType.equals(DefaultEndTimeEnumStringType.VALUE_1)) {
            // use reference time
            endTime = referenceTime;
        } else if (defaultEndTimeEnumStringType.equals(DefaultEndTimeEnumStringType.VALUE_2)) {
            // use period end time
            endTime = periodEndTime;
        } else
            throw new IllegalArgumentException("Unknown enumeration!");

        // The end offset is added whatever the choice was. Example: VALUE_1 with a reference time
        // of 12:00 and an offset of +6 hours gives 18:00.
        if (offsetDefaultEndTimeMap.containsKey(modifierType.getId())) {
            endTime += offsetDefaultEndTimeMap.get(modifierType.getId());
        }
        return endTime;
    }

    /**
     * The valid-date maps are keyed by modifier id, so the argument is matched against modifier
     * ids. Without an entry the result is Long.MAX_VALUE; otherwise it is the reference time plus
     * any valid offset. Example: reference 06:00 and a 2-day offset give 06:00 two days later.
     */
    public long getValidTime(String moduleInstanceId, long referenceTime) throws IllegalArgumentException {

        EmptyElement emptyElement = validDateComplexTypeMap.get(moduleInstanceId);
        if (emptyElement == null) return Long.MAX_VALUE;

        if (!offsetDefaultValidTimeMap.containsKey(moduleInstanceId)) return referenceTime;

        return referenceTime + offsetDefaultValidTimeMap.get(moduleInstanceId);
    }

    @Override
    public String toString() {
        // Identity check, so only the shared empty instance prints as NONE; any other instance,
        // even an empty one, uses Object's toString.
        if (this == NONE) {
            return "NONE";
        } else {
            return super.toString();
        }
    }

    private void handleUserDefinedDescriptions(ModifierBaseComplexType complexType, ModifierType modifierType) {
        // A null element or zero fields stores nothing, so getUserDefinedDescriptions(type)
        // returns EMPTY_KEY for such types.
        if (complexType == null || complexType.getUserDefinedDescriptionFieldCount() == 0) return;
        CompoundKey<String, String>[] userDefinedDescription = new CompoundKey[complexType.getUserDefinedDescriptionFieldCount()];
        for (int j = 0; j < userDefinedDescription.length; j++) {
            ModifierUserDefinedDescriptionFieldComplexType element = complexType.getUserDefinedDescriptionField(j);
            userDefinedDescription[j] = new CompoundKey<String, String>(element.getId(),
                    element.getDescriptionField());
        }
        // Calling again for the same type replaces its earlier array.
        this.userDefinedDescriptons.put(modifierType, userDefinedDescription);
    }

    public CompoundKey<String, String>[] getUserDefinedDescriptions(ModifierType modifierType) {
        // Returns the stored array itself, so callers share it with this instance.
        if (!userDefinedDescriptons.containsKey(modifierType)) return EMPTY_KEY;
        return userDefinedDescriptons.get(modifierType);
    }
}
