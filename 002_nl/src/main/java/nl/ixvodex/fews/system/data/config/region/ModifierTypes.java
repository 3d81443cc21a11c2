/*
 * Builds and serves the set of modifier type definitions read from a region's modifier types
 * configuration. The static create method checks its inputs, unmarshals the config file and passes
 * the result to the constructor, which runs a fixed sequence of per-category builders. Each
 * builder makes a ModifierType, registers it by id and records its config element, time series
 * filters, default dates, expiry times, description fields and allowed ensembles in shared maps.
 * No method here writes those maps after construction; later calls only look up types and groups,
 * classify a type, or compute default start, end and valid times for a new modifier. A missing or
 * unreadable configuration yields the empty NONE instance, for which every lookup falls back to
 * its default.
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
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType;
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice;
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
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet.Builder;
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Immutable-after-construction registry: every field is filled by the public constructor, and the
 * remaining methods read the maps to answer queries about a modifier type. Most per-type maps are
 * keyed by the configured id string, while filters, config elements, descriptions and ensembles
 * are keyed by the ModifierType object itself, so a caller needs the instance from getModifierType
 * or getAllModifiers to query those.
 */
public final class ModifierTypes {

    /**
     * Shared zero-length array returned by getUserDefinedDescriptions when a type has no
     * description fields, so callers get an empty array instead of null; being shared, it must not
     * be treated as owned by the caller.
     */
    public static final CompoundKey[] EMPTY_KEY = {};

    private static final Logger log = Logger.getLogger(ModifierTypes.class);

    /**
     * Built with the private no-argument constructor, so all maps are empty, isUndefined returns
     * true and the three flags keep their field defaults. create returns this instance when there
     * is no config file or when reading or building fails, and toString recognises it by identity.
     */
    public static final ModifierTypes NONE = new ModifierTypes();

    /**
     * Links each registered ModifierType back to the castor element it was built from, so editors
     * can read settings that the ModifierType does not carry.
     */
    private final Map<ModifierType, ModifierBaseComplexType> modifierBaseComplexTypes = new HashMap<ModifierType, ModifierBaseComplexType>();

    /**
     * Primary registry keyed by the configured id. A later put with an id already present replaces
     * the earlier type, across categories too, so the order of builder calls in the constructor
     * decides which definition wins for a duplicated id.
     */
    private final Map<String, ModifierType> modifierTypes = new HashMap<String, ModifierType>();

    /**
     * Time series that a modifier type may act on, filled by the time-series based builders;
     * module parameter, rating curve and location attribute types get no entry, so a lookup for
     * them returns null.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = new HashMap<ModifierType, TimeSeriesFilters>();
    /**
     * Optional reference series shown next to the edited series; only filled when the configured
     * reference filters are neither NONE nor empty.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesReferenceTimeSeriesFilters = new HashMap<ModifierType, TimeSeriesFilters>();
    /**
     * Series that supply a default value, filled only for single value types whose config names a
     * default value time series.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesDefaultValueTimeSeriesFilters = new HashMap<ModifierType, TimeSeriesFilters>();

    /**
     * Expiry span in milliseconds per modifier type id, parsed from the config time span; ids
     * without an entry make getExpiryTime return Long.MIN_VALUE.
     */
    private final Map<String, Long> expiryTimes = new HashMap<String, Long>();
    /**
     * Same as expiryTimes but for modifiers that have been deleted; read through
     * getExpiryTimeDeletedModifier with the same Long.MIN_VALUE default.
     */
    private final Map<String, Long> expiryTimesDeletedModifiers = new HashMap<String, Long>();

    /**
     * Default start rule per id. Period-based types store the start enum, one-date types store
     * their single default time here too, and switch option types store their start time, so
     * getStartTime handles all three the same way. A null value may be stored when the config
     * leaves it out.
     */
    private final Map<String, DefaultStartTimeEnumStringType> startDateComplexTypeMap = new HashMap<String, DefaultStartTimeEnumStringType>();
    /**
     * Offset in milliseconds added to the chosen start time; when present it replaces the
     * smallest-time-step shift that getStartTime would otherwise add.
     */
    private final Map<String, Long> offsetDefaultStartTimeMap = new HashMap<String, Long>();

    /**
     * Offset in milliseconds added by getEndTime after the end rule picks its base time.
     */
    private final Map<String, Long> offsetDefaultEndTimeMap = new HashMap<String, Long>();
	/**
	 * Offset in milliseconds added to the creation time by getValidTime; only stored for ids that
	 * also have an entry in validDateComplexTypeMap.
	 */
	private final Map<String, Long> offsetDefaultValidTimeMap = new HashMap<String, Long>();

    /**
     * Default end rule per id, stored only by handlePeriodModifierDates, so one-date and switch
     * option types have no entry and their end time equals their start time.
     */
    private final Map<String, DefaultEndTimeEnumStringType> endDateComplexTypeMap = new HashMap<String, DefaultEndTimeEnumStringType>();
    /**
     * Presence of an id marks that modifiers of that type carry a valid time; the EmptyElement
     * value itself holds no data and only the key matters.
     */
    private final Map<String, EmptyElement> validDateComplexTypeMap = new HashMap<String, EmptyElement>();

    /**
     * Ids, not objects, of the types that change module parameters or model behaviour rather than
     * time series; isTimeSeriesModifier checks membership by id.
     */
    private final Set<String> moduleParameterModifiers = new HashSet<String>();
    /**
     * Location attribute types, checked by object identity and equals in
     * isLocationAttributeModifier.
     */
    private final Set<ModifierType> locationAttributeModifiers = new HashSet<ModifierType>();
    /**
     * Modifier group id to the modifier ids listed in that group, in config order; a duplicate
     * group id replaces the earlier list.
     */
    private final HashMap<String, ArrayList<String>> modifiersGroups = new HashMap<String, ArrayList<String>>();

    /**
     * Rating curve types, kept separate so isTimeSeriesModifier can exclude them.
     */
    private final Set<ModifierType> ratingCurveModifiers = new HashSet<ModifierType>();
    
    /**
     * Per type, the user-defined description fields as (field id, description field) pairs in
     * config order; types with no fields have no entry.
     */
    private final Map<ModifierType, CompoundKey<String , String>[]> userDefinedDescriptons = new HashMap<ModifierType, CompoundKey<String, String>[]>();
    /**
     * Per type, the ensemble ids it may be applied to. A type without an entry applies to every
     * ensemble, which is how applyToEnsemble reads it.
     */
    private final Map<ModifierType, Set<String>> allowedEnsembleIds = new HashMap<ModifierType, Set<String>>();
    
    /**
     * Field defaults survive only in NONE; the constructor always overwrites these three flags
     * from the config as its last step.
     */
    private boolean autoCommit = false;
    
    private boolean restoreModifiersAfterRunApproval = false;

    private boolean rollbackOverlappingMods = true;


    /**
     * Copies the set into a new array; the order follows HashSet iteration, not config order.
     */
    public ModifierType[] getLocationAttributeModifiers() {
        return ModifierType.clasz.newArrayFrom(locationAttributeModifiers);
    }

    /**
     * Scans every registered type and returns true on the first TimeSeriesModifierType with
     * edit-in-plots set; with no types, as for NONE, the result is false.
     */
    public boolean allowModificationsInPlot() {
        for (ModifierType modifierType : modifierTypes.values()) {
            if (modifierType instanceof TimeSeriesModifierType && ((TimeSeriesModifierType)modifierType).isEditInPlots()) {
                return true;
            }
        }
        return false;
    }
   
    /**
     * A type without a configured restriction applies to any ensemble id. With a restriction, the
     * id must be in the allowed set, for example a type limited to the deterministic run accepts
     * "main" and rejects every other ensemble id.
     */
    public boolean applyToEnsemble(ModifierType modifierType, String ensembleId){
    	if(!allowedEnsembleIds.containsKey(modifierType)){
    		return true;
    	}
    	return allowedEnsembleIds.get(modifierType).contains(ensembleId);
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up in this registry.
     */
    public Set<ModifierType> getRatingCurveModifiers() {
        return ratingCurveModifiers;
    }

    /**
     * True only when no modifier type was registered, which holds for NONE and for a config that
     * defines no types.
     */
    public boolean isUndefined() {
        return modifierTypes.isEmpty();
    }

    public ModifierType getModifierType(String id) {
        return modifierTypes.get(id);
    }

    /**
     * Order of the returned array follows HashMap iteration and so differs from config order.
     */
    public ModifierType[] getAllModifiers() {
        final ModifierType[] modifierTypesArray = ModifierType.clasz.newArrayFrom(modifierTypes.values());
        return modifierTypesArray;
    }

    @Deprecated
    public Set<String> enabledModifiersIds(final List<String> ids) {
        // A fresh set is returned in both branches, so callers may change it without touching this
        // registry.
        if (ids.isEmpty()) {
            final Set<String> modifierTypeTmp = new HashSet<String>();
            modifierTypeTmp.addAll(modifierTypes.keySet());
            return modifierTypeTmp;
        } else {
            final Set<String> modifierTypeTmp = new HashSet<String>();
            for (int i = 0, idsSize = ids.size(); i < idsSize; i++) {
                final ArrayList<String> ids2 = modifiersGroups.get(ids.get(i));
                if (ids2 == null) {
                    log.warn("Unknown modifiers group " + ids.get(i));
                } else {
                    for (int ii = 0, size = ids2.size(); ii < size; ii++) {
                        modifierTypeTmp.add((ids2.get(ii) ));
                    }
                }
            }
            return modifierTypeTmp;
        }
    }

    /**
     * Same group resolution as enabledModifiersIds, but each id is mapped through the registry to
     * its ModifierType. An id listed in a group but not registered resolves to null and so adds a
     * null element to the returned set.
     */
    public Set<ModifierType> getEnabledModifierTypes(final List<String> modifierGroupIds) {
        if (modifierGroupIds.isEmpty()) {
            final Set<ModifierType> modifierTypeTmp = new HashSet<>();
            modifierTypeTmp.addAll(modifierTypes.values());
            return modifierTypeTmp;
        } else {
            final Set<ModifierType> modifierTypeTmp = new HashSet<ModifierType>();
            for (int i = 0, idsSize = modifierGroupIds.size(); i < idsSize; i++) {
                // Unknown group ids only produce a warning; the remaining groups are still
                // resolved.
                final ArrayList<String> ids2 = modifiersGroups.get(modifierGroupIds.get(i));
                if (ids2 == null) {
                    log.warn("Unknown modifiers group " + modifierGroupIds.get(i));
                } else {
                    for (int ii = 0, size = ids2.size(); ii < size; ii++) {
                        modifierTypeTmp.add(modifierTypes.get(ids2.get(ii)));
                    }
                }
            }
            return modifierTypeTmp;
        }
    }

    /**
     * Long.MIN_VALUE is the "no expiry configured" marker; callers must test for it before doing
     * arithmetic on the result to avoid overflow.
     */
    public long getExpiryTime(String modifierType) {
        if (expiryTimes.containsKey(modifierType)) {
            return expiryTimes.get(modifierType);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Same lookup and Long.MIN_VALUE marker as getExpiryTime, over the deleted-modifier expiry
     * map.
     */
    public long getExpiryTimeDeletedModifier(String modifierType) {
        if (expiryTimesDeletedModifiers.containsKey(modifierType)) {
            return expiryTimesDeletedModifiers.get(modifierType);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Entry point used while loading region configuration. Null inputs other than attributeDefs
     * and the export builder are rejected with IllegalArgumentException; every later problem is
     * logged and turned into NONE, so a region with a broken modifier config still loads without
     * modifier types.
     */
    static ModifierTypes create(final ConfigFileSelection<RegionConfigType> configFiles, AttributeDefs attributeDefs, final RegionLocations locations, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets, final TimeSteps timeSteps, Builder exportTimeSeriesSetBuilder) {

        if (configFiles == null) {
            throw new IllegalArgumentException("configFiles == null");
        }

        if (locations == null) {
            throw new IllegalArgumentException("locations == null");
        }

        if (locationSets == null) {
            throw new IllegalArgumentException("locationSets == null");
        }

        if (parameters == null) {
            throw new IllegalArgumentException("parameters == null");
        }

        if (qualifiers == null) {
            throw new IllegalArgumentException("qualifiers == null");
        }

        if (moduleInstanceDescriptors == null) {
            throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        }

        if (moduleInstanceSets == null) {
            throw new IllegalArgumentException("moduleInstanceSets == null");
        }

        if (timeSteps == null) {
            throw new IllegalArgumentException("timeSteps == null");
        }

        // A region without a modifier types file is valid and simply has no modifiers.
        final ConfigFile modifierTypesConfigFile = configFiles.get(RegionConfigType.MODIFIER_TYPES);
        if (modifierTypesConfigFile == null) {
            return NONE;
        }

        final ModifierTypesComplexType modifierTypesComplexType;
        try {
            // Any exception from unmarshalling, such as invalid XML or schema violations, is
            // logged with its stack trace and yields NONE.
            modifierTypesComplexType = modifierTypesConfigFile.unmarshal(ModifierTypesComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }

        try {
            // Exceptions thrown while building, including the unchecked ones raised for invalid
            // valid-time offsets or time series sets, also fall back to NONE, so a single bad
            // definition discards the whole configuration.
            return new ModifierTypes(modifierTypesComplexType, attributeDefs, locationSets, parameters,
                    qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps,
                    modifierTypesConfigFile, exportTimeSeriesSetBuilder);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }

    /**
     * Returns null for a type not registered here, for example any type asked of NONE.
     */
    public ModifierBaseComplexType getModifierBaseComplexType(final ModifierType modifierType) {
        return modifierBaseComplexTypes.get(modifierType);
    }

    /**
     * Only the presence of the id counts, not the stored value.
     */
    public boolean hasValidDate(final String modifierTypeId) {
        return validDateComplexTypeMap.containsKey(modifierTypeId);
    }

    /**
     * containsKey is true even when a null start enum was stored for the id, since
     * handlePeriodModifierDates puts whatever the config gives; getStartTime then treats the null
     * as "no start rule".
     */
    public boolean hasStartDate(final String modifierTypeId) {
        return startDateComplexTypeMap.containsKey(modifierTypeId);
    }

    /**
     * Same presence check against the end rule map; one-date and switch option types are never
     * stored there, so they return false.
     */
    public boolean hasEndDate(final String modifierTypeId) {
        return endDateComplexTypeMap.containsKey(modifierTypeId);
    }

    /**
     * Used only for NONE; no map is filled.
     */
    private ModifierTypes() {

    }

    /**
     * New array on each call; order follows HashSet iteration.
     */
    public String[] getModuleParameterModifiers() {
        return moduleParameterModifiers.toArray(new String[moduleParameterModifiers.size()]);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesDefaultValueTimeSeriesFilters() {
        return modifierTypesDefaultValueTimeSeriesFilters;
    }

    /**
     * Returns the live map; getSmallestRegularTimeStep reads the same map.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesTimeSeriesFilters() {
        return modifierTypesTimeSeriesFilters;
    }

    

    /**
     * Null for types with no filters, which getOffset treats as "no time step shift".
     */
    public TimeSeriesFilters getModifierTypesTimeSeriesFilters(ModifierType modifierType) {
        return modifierTypesTimeSeriesFilters.get(modifierType);
    }

    /**
     * Returns the live map of reference filters.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesReferenceTimeSeriesFilters() {
        return modifierTypesReferenceTimeSeriesFilters;
    }

    /**
     * Null when the type has no non-empty reference filters.
     */
    public TimeSeriesFilters getModifierTypesReferenceTimeSeriesFilters(ModifierType modifierType) {
        return modifierTypesReferenceTimeSeriesFilters.get(modifierType);
    }

    /**
     * Builds the registry in a fixed order: time-series based types first, then module parameter
     * style types, then rating curve and location attribute types, then groups and flags. Because
     * each builder writes into the same id map, a later category replaces an earlier one that
     * reused an id. Groups are read after all types, but their ids are not checked against the
     * registry here.
     */
    public ModifierTypes(final ModifierTypesComplexType modifierTypesComplexType, AttributeDefs attributeDefs, final LocationSets locationSets, final RegionParameters parameters,
            final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations, final TimeSteps timeSteps,  final ConfigFile modifierTypesConfigFile, Builder exportTimeSeriesSetBuilder) {

        createEnumerationModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createConstantValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createSingleValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createCompoundModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createHighLowSurgeSelectionModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createSwitchOptionModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers,
                moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createOptionModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createMissingValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers,
                moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createTimeSeriesModifiers(modifierTypesComplexType, attributeDefs, locationSets, parameters, qualifiers,
                moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        createMarkUnreliableModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers,
                moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);

        // The builders from here on take only the config file because these types carry no time
        // series filters.
        createAdjustQBlendingStepsModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createChangeWeightTimesModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createDisableAdjustQModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createSampleHistoricalSampleYearsModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createMergeSimpleReverseOrderModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createTimeShiftConstantModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createUnitHgModifier(modifierTypesComplexType, modifierTypesConfigFile);

        createModuleParameterModifiers(modifierTypesComplexType, modifierTypesConfigFile);

        createPriorityModifiers(modifierTypesComplexType, modifierTypesConfigFile);

        createMultipleModuleModifiers(modifierTypesComplexType, modifierTypesConfigFile, attributeDefs);

        createRatingCurveModifiers(modifierTypesComplexType, modifierTypesConfigFile);
        
        // Built last, as it is the only builder that needs the export time series set builder,
        // used for attributes that read a time series value.
        createLocationAttributeModifiers(attributeDefs, modifierTypesComplexType, exportTimeSeriesSetBuilder, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile);
        
        // create modifiers groups
        for (int i = 0, modifiersGroupCount = modifierTypesComplexType.getModifiersGroupCount(); i < modifiersGroupCount; i++) {
			final ModifiersGroupComplexType modifiersGroupComplexType = modifierTypesComplexType.getModifiersGroup(i);
			final String id = modifiersGroupComplexType.getId();
			final ArrayList<String> modifiersGroups = new ArrayList<String>();
			for (int ii = 0, modifierIdCount = modifiersGroupComplexType.getModifierIdCount(); ii < modifierIdCount; ii++) {
				modifiersGroups.add(modifiersGroupComplexType.getModifierId(ii));
			}
        	this.modifiersGroups.put(id, modifiersGroups);
        }

        // Read from the config on every construction, so only NONE keeps the field defaults.
        autoCommit = modifierTypesComplexType.getAutoCommit();
        restoreModifiersAfterRunApproval = modifierTypesComplexType.getRestoreModifiersWhenApprovingForecastRun();
        rollbackOverlappingMods = modifierTypesComplexType.getRollbackOverlappingModifiers();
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
    
	/**
	 * Unknown ids give false instead of failing, so callers may pass any stored modifier type id.
	 */
	public boolean onlyLastCreatedModifierShouldBeEnabled(String modifierTypeId) {
		ModifierType modifierType = modifierTypes.get(modifierTypeId);
		if (modifierType==null) {
			return false;
		}
		return modifierType.isOnlyApplyLastModifier();
	}    
    
    /**
     * Registers at most two rating curve types, one from the table element and one from the
     * shift-multiply element; each is optional and a missing parent element registers neither.
     */
    private void createRatingCurveModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile modifierTypesConfigFile) {
    	final RatingCurveModifiersComplexType ratingCurveModifiersComplexType = modifierTypesComplexType.getRatingCurveModifiers();
    	if (ratingCurveModifiersComplexType == null) {
    		return;
    	}
    	
    	if (ratingCurveModifiersComplexType.getTableRatingCurveModifier() != null) {
    		// Passing a null operation selects the constructor branch in createRatingCurveModifier
    		// that takes no operation.
    		createRatingCurveModifier(ratingCurveModifiersComplexType.getTableRatingCurveModifier(), null, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.TableRatingCurveModifierPanel", TableRatingCurveModifier.DEFAULT, modifierTypesConfigFile);
    	}

    	if (ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier() != null) {
    		// OperationType.ADD is non-null and so selects the branch in createRatingCurveModifier
    		// that passes the operation through.
    		createRatingCurveModifier(ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier(), OperationType.ADD, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.RatingCurveModifierPanel", TransformationRatingCurveModifier.DEFAULT, modifierTypesConfigFile);
    	}
    }
    
    /**
     * Shared builder for both rating curve variants; the operation argument alone picks the class,
     * and config is the initial modifier state passed to the type.
     */
    private void createRatingCurveModifier(RatingCurveModifierComplexType ratingCurveModifierComplexType, OperationType operation, String userInterfaceClass, Object config, ConfigFile modifierTypesConfigFile) {
        final String modifierTypeId = ratingCurveModifierComplexType.getId();
        final String modifierTypeDescription = ratingCurveModifierComplexType.getName();
        final ModifierType modifierType;
        
        // A non-null operation builds a TableRatingCurveModifierType with that operation; null
        // builds a ShiftMultiplyRatingCurveModifier, which takes no operation.
        if (operation != null) {
			modifierType = new TableRatingCurveModifierType(modifierTypeId, modifierTypeDescription, userInterfaceClass, config, false, false, false, operation);
        } else {
        	modifierType = new ShiftMultiplyRatingCurveModifier(modifierTypeId, modifierTypeDescription, userInterfaceClass, config, false, false, false);
        }
        
        // Expiry times are recorded under the config id before the type is registered; they do not
        // depend on the type object.
        handleModifierBaseComplexType(ratingCurveModifierComplexType, modifierTypesConfigFile);
        modifierTypes.put(modifierTypeId, modifierType);
        handlePeriodModifierDates(ratingCurveModifierComplexType.getPeriodModifierDatesGroup(), modifierTypeId);
        // Membership here is what makes isTimeSeriesModifier return false for this type.
        ratingCurveModifiers.add(modifierType);
        modifierBaseComplexTypes.put(modifierType, ratingCurveModifierComplexType);
        handleUserDefinedDescriptions(ratingCurveModifierComplexType, modifierType);
        // Rating curve configs extend the time series base element, so they can limit the
        // ensembles they apply to.
        processEnsembleTypes(modifierType, ratingCurveModifierComplexType);
    }
    
	
    /**
     * One-date types store their default time in the start map used by period types, so
     * getStartTime handles both alike; they have no end rule, so getEndTime returns the start
     * time. The group must not be null, as it is read without a check.
     */
    private void handleOneDateModifierDates(OneDateModifierDatesGroup oneDateModifierDatesGroup, final String modifierTypeId) {
        startDateComplexTypeMap.put(modifierTypeId, oneDateModifierDatesGroup.getDefaultTime() );
        
        // A bad offset is logged and skipped, leaving the start time without offset; getStartTime
        // then falls back to the smallest time step shift when the start rule is VALUE_0.
        if (oneDateModifierDatesGroup.getOffsetDefaultTime()!= null) {
            try {
                long timeShift = CastorUtils.createTimeShiftFromCastor(oneDateModifierDatesGroup.getOffsetDefaultTime());
                offsetDefaultStartTimeMap.put(modifierTypeId, timeShift); 
            } catch (ValidationException e) {
                log.error("Config.Error:" + e.getMessage() + " for modifier " + modifierTypeId, e);
            }
        }        
    }
    
    /**
     * A null group leaves no date entries, so getStartTime returns DateUtils.YEAR1800 and
     * getEndTime returns DateUtils.YEAR3000 for the type, an open-ended period.
     */
    private void handlePeriodModifierDates(PeriodModifierDatesGroup periodModifierDatesGroup, final String modifierTypeId) {
        if ( periodModifierDatesGroup== null) {
            return;
        }

        handlePeriodModifierDates(modifierTypeId,
				periodModifierDatesGroup.getDefaultStartTime(), periodModifierDatesGroup.getOffsetDefaultStartTime(),
				periodModifierDatesGroup.getDefaultEndTime(), periodModifierDatesGroup.getOffsetDefaultEndTime(),
				periodModifierDatesGroup.getDefaultValidTime(), periodModifierDatesGroup.getOffsetValidTime());
        
    }

	/**
	 * Stores the start and end enums unconditionally, even when null, then parses each optional
	 * offset into milliseconds. The valid-time offset is only read when a default valid time is
	 * configured, because getValidTime ignores offsets for ids without a valid time.
	 */
	private void handlePeriodModifierDates(final String modifierTypeId, DefaultStartTimeEnumStringType defaultStartTime, TimeShiftComplexType offsetDefaultStartTime,
			DefaultEndTimeEnumStringType defaultEndTime, TimeShiftComplexType offsetDefaultEndTime, EmptyElement defaultValidTime, TimeShiftComplexType offsetValidTime) {
		// handle start date
		startDateComplexTypeMap.put(modifierTypeId, defaultStartTime );
		// handle end date
		endDateComplexTypeMap.put(modifierTypeId, defaultEndTime );

		// Parse failures of the end or start offset are logged and that offset is left out, so the
		// type still loads.
		if (offsetDefaultEndTime != null) {
			try {
				long timeShift = CastorUtils.createTimeShiftFromCastor(offsetDefaultEndTime);
				offsetDefaultEndTimeMap.put(modifierTypeId, timeShift);
			}
			catch (ValidationException e) {
				log.error("Config.Error:" + e.getMessage() + " for modifier " + modifierTypeId, e);
			}
		}

		if (offsetDefaultStartTime!= null) {
		    try {
		        long timeShift = CastorUtils.createTimeShiftFromCastor(offsetDefaultStartTime);
		        offsetDefaultStartTimeMap.put(modifierTypeId, timeShift); 
		    } catch (ValidationException e) {
		        log.error("Config.Error:" + e.getMessage() + " for modifier " + modifierTypeId, e);
		    }
		}
		
		// The EmptyElement only marks that a valid time applies; the time itself is the creation
		// time plus any offset.
		if (defaultValidTime != null) {
			validDateComplexTypeMap.put(modifierTypeId, defaultValidTime);

			if (offsetValidTime!= null) {
				try {
					long timeShift = CastorUtils.createTimeShiftFromCastor(offsetValidTime);
					offsetDefaultValidTimeMap.put(modifierTypeId, timeShift);
				} catch (ValidationException e) {
					// Unlike the start and end offsets, a bad valid-time offset aborts
					// construction with an unchecked exception, which create turns into NONE.
					throw new RuntimeException(e);
				}
			}
		}
	}
    
    /**
     * Each multiple module parameter modifier becomes one type; a default valid time marks it for
     * getValidTime, and its id is added to moduleParameterModifiers so isTimeSeriesModifier
     * returns false for it. These types get no period dates and no ensemble restriction.
     */
    private void createMultipleModuleModifiers(ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile, AttributeDefs attributeDefs) {
    	for (int i=0; i < modifierTypesComplexType.getMultipleModuleParameterModifierCount(); i++) {
    		final MultipleModuleModifierComplexType multipleModuleModifierComplexType = modifierTypesComplexType.getMultipleModuleParameterModifier(i);
    		final String id = multipleModuleModifierComplexType.getId();
    		final String name = multipleModuleModifierComplexType.getName();
			if ( multipleModuleModifierComplexType.getDefaultValidTime()  != null ) {
				validDateComplexTypeMap.put(id, multipleModuleModifierComplexType.getDefaultValidTime());
			}
    		// The config object collects its own display order, bounds and editor settings, while
    		// createParameterList builds a separate display order list that is passed to the type
    		// alongside it.
    		final MultipleModuleParameterModifierConfig config = createMultipleModuleParameterModifierConfigFromComplexType(attributeDefs, multipleModuleModifierComplexType);
    		final ArrayList<String> preferredDisplayOrder = createParameterList(multipleModuleModifierComplexType);
    		
    		final MultipleModelParameterModifierType multipleModelParameterModifierType = new MultipleModelParameterModifierType(id, 
    				name, 
    				"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifierPanel", 
    				config,
    				preferredDisplayOrder);
    		
			handleModifierBaseComplexType(multipleModuleModifierComplexType, modifierTypesConfigFile);
    		modifierTypes.put(id, multipleModelParameterModifierType);
    		moduleParameterModifiers.add(multipleModelParameterModifierType.getId());
    		modifierBaseComplexTypes.put(multipleModelParameterModifierType, multipleModuleModifierComplexType);
    		handleUserDefinedDescriptions(multipleModuleModifierComplexType, multipleModelParameterModifierType);
    	}
    	
    }

	/**
	 * Walks the choices in config order; for each, whichever of the number or single table row
	 * parameter is present adds its settings and appends its id to the display order.
	 */
	private static MultipleModuleParameterModifierConfig createMultipleModuleParameterModifierConfigFromComplexType(AttributeDefs attributeDefs, final MultipleModuleModifierComplexType multipleModuleModifierComplexType) {
		final MultipleModuleParameterModifierConfig config = new MultipleModuleParameterModifierConfig();
		// create preferred display order list
		final ArrayList<String> preferredDisplayOrder = new ArrayList<String>();
		for (int ii = 0; ii < multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoiceCount(); ii++) {
			final MultipleModuleModifierComplexTypeChoice multipleModuleModifierComplexTypeChoice = multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoice(ii);
			// Both helpers are called for every choice; each checks for its own item, so a choice
			// holding only one kind adds one entry.
			processNumberParameterConfig(config, preferredDisplayOrder, multipleModuleModifierComplexTypeChoice);
			processTableParameterConfig(config, preferredDisplayOrder, multipleModuleModifierComplexTypeChoice);
		}
		
		config.setPreferredDisplayOrder(preferredDisplayOrder);
		// Attribute modifier use and the optional XY editors and hidden parameters are applied
		// after all parameters so they can refer to any of them.
		config.setUseAttributeModifiers(multipleModuleModifierComplexType.getUseAttributeModifiers());
		
		// process userDefinedXYEditor element if it exists
		processUserDefinedXYEditorComplexType(multipleModuleModifierComplexType, config);
		
		// process hidden parameters if any
		processHiddenParameterList(multipleModuleModifierComplexType, config);
        
		return config;
	}

	/**
	 * Registers a single table row parameter with its axis titles, column names in config order
	 * and the switch-axis flag.
	 */
	private static void processTableParameterConfig(final MultipleModuleParameterModifierConfig config, final ArrayList<String> preferredDisplayOrder, final MultipleModuleModifierComplexTypeChoice multipleModuleModifierComplexTypeChoice) {
		if (multipleModuleModifierComplexTypeChoice.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter() != null) {
			final MultipleModuleSingleTableRowParameterComplexType tableParameter = multipleModuleModifierComplexTypeChoice.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter();
	        preferredDisplayOrder.add(tableParameter.getId());
	        
	        final String xAxisTitle = tableParameter.getXAxisTitle();
	        final String yAxisTitle = tableParameter.getYAxisTitle();
	        
			final String[] columnNames = new String[tableParameter.getColumnNameCount()];
			for ( int i=0; i<columnNames.length; i++) {
				columnNames[i] = tableParameter.getColumnName(i);
			}
	        // The switch axis is on only when the element is present and set to true; an absent
	        // element counts as false.
	        config.addTableParameterConfig(tableParameter.getId(), xAxisTitle, yAxisTitle, columnNames, tableParameter.hasSwitchAxis() && tableParameter.getSwitchAxis());
		}
	}

	/**
	 * Registers a number parameter with its bounds and optional relations. A missing bound becomes
	 * an infinite float, so a parameter with only a maximum of 10 gets the range negative infinity
	 * to 10.
	 */
	private static void processNumberParameterConfig(final MultipleModuleParameterModifierConfig config, final ArrayList<String> preferredDisplayOrder, final MultipleModuleModifierComplexTypeChoice multipleModuleModifierComplexTypeChoice) {
		if (multipleModuleModifierComplexTypeChoice.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter() != null) {
			final MultipleModuleNumberParameterComplexType numberParameter = multipleModuleModifierComplexTypeChoice.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter();
			final String id = numberParameter.getId();
			preferredDisplayOrder.add(id);
			float minimumValue = Float.NEGATIVE_INFINITY;
			if (numberParameter.hasMinimumValue()) {
				minimumValue = numberParameter.getMinimumValue();    
			}
			
			float maximumValue = Float.POSITIVE_INFINITY;
			if (numberParameter.hasMaximumValue()) {
				maximumValue = numberParameter.getMaximumValue();    
			}
			MultipleModuleNumberParameterComplexTypeChoice choice = numberParameter.getMultipleModuleNumberParameterComplexTypeChoice();
			// With no choice element both relations stay null; otherwise the inter-model relation
			// is stored as its enum string.
			final ModuleParameterRelationEnumStringType interModelRelation = choice != null ? choice.getInterModelRelation() : null;
			String interModelRelationName = interModelRelation != null ? interModelRelation.toString() : null;
			final ModuleParameterIntraModelRelationComplexType intraModelRelation = choice != null ? numberParameter.getMultipleModuleNumberParameterComplexTypeChoice().getIntraModelRelation() : null;
			String intraModelRelationName = null;
			String idRelatedParamater = null;
			// The intra-model relation carries both the relation kind and the id of the related
			// module parameter; both stay null when it is absent.
			if (intraModelRelation != null) {
				intraModelRelationName = intraModelRelation.getRelation().toString();
				idRelatedParamater = intraModelRelation.getRelatedModuleParameterId();
			}
			
			config.addNumberParameterConfig(id, minimumValue, maximumValue, interModelRelationName, intraModelRelationName, idRelatedParamater);
		}
	}
	/**
	 * Adds one XY editor config per configured editor, in order; the vertical line parameter id is
	 * null when no vertical line is requested.
	 */
	private static void processUserDefinedXYEditorComplexType(final MultipleModuleModifierComplexType multipleModuleModifierComplexType, final MultipleModuleParameterModifierConfig config) {
		for (int i=0; i < multipleModuleModifierComplexType.getUserDefinedXYEditorCount(); i++) {
			final UserDefinedXYEditorComplexType userDefinedXYEditorComplexType = multipleModuleModifierComplexType.getUserDefinedXYEditor(i);
			
			final String problemselector = userDefinedXYEditorComplexType.getShowVerticalLine() != null ? userDefinedXYEditorComplexType.getShowVerticalLine().getParameterId() : null;
			
			final String parameterIdXAxis = userDefinedXYEditorComplexType.getXAxisParameterId();
			final String xyFunction = userDefinedXYEditorComplexType.getExpression();
			final String xAxisTitle = userDefinedXYEditorComplexType.getXAxisTitle();
			final String yAxisTitle = userDefinedXYEditorComplexType.getYAxisTitle();
			config.addUserDefinedXYEditorConfig(problemselector, parameterIdXAxis, userDefinedXYEditorComplexType.getXAxisStart(), userDefinedXYEditorComplexType.getXAxisEnd(), userDefinedXYEditorComplexType.getXAxisScaleUnit(), userDefinedXYEditorComplexType.getInvertXAxis(), xyFunction, xAxisTitle, yAxisTitle);
		}
	}
	/**
	 * Only sets hidden parameters when the element exists; otherwise the config keeps its own
	 * default.
	 */
	private static void processHiddenParameterList(final MultipleModuleModifierComplexType multipleModuleModifierComplexType, final MultipleModuleParameterModifierConfig config) {
		if (multipleModuleModifierComplexType.getHideParameters() != null) {
    		final ArrayList<String> hiddenParameters = new ArrayList<String>();
    		for (int k=0; k< multipleModuleModifierComplexType.getHideParameters().getParameterIdCount(); k++) {
    			hiddenParameters.add(multipleModuleModifierComplexType.getHideParameters().getParameterId(k));
    		}		
    		config.setHideParameters(hiddenParameters);
		}
	}

	/**
	 * Builds the display order passed to the type. Within a choice the number parameter is checked
	 * first, so a choice holding both kinds contributes only the number parameter id here, while
	 * the config builder above adds both.
	 */
	private static ArrayList<String> createParameterList(final MultipleModuleModifierComplexType multipleModuleModifierComplexType) {
		final ArrayList<String> preferredDisplayOrder = new ArrayList<String>();
		// create preferred display order list
		for (int i = 0; i < multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoice().length; i++) {
			final MultipleModuleModifierComplexTypeChoiceItem multipleModuleModifierComplexTypeChoiceItem = multipleModuleModifierComplexType.getMultipleModuleModifierComplexTypeChoice(i).getMultipleModuleModifierComplexTypeChoiceItem();
			if (multipleModuleModifierComplexTypeChoiceItem.getNumberParameter() != null) {
				preferredDisplayOrder.add(multipleModuleModifierComplexTypeChoiceItem.getNumberParameter().getId());
			}
			else if (multipleModuleModifierComplexTypeChoiceItem.getSingleTableRowParameter() != null) {
				preferredDisplayOrder.add(multipleModuleModifierComplexTypeChoiceItem.getSingleTableRowParameter().getId());
			}
		}
		return preferredDisplayOrder;
	}    
    
    /**
     * Each module parameter modifier gets a filter list of module parameter ids: the explicit ids
     * first, then the ids of the predefined group, in config order. With no filter element the
     * list is empty. The id joins moduleParameterModifiers and, when configured, the valid-time
     * map.
     */
    private void createModuleParameterModifiers(ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        for (int i=0; i < modifierTypesComplexType.getModuleParameterModifierCount(); i++) {
            final ModuleParameterModifierComplexType moduleParameterModifier = modifierTypesComplexType.getModuleParameterModifier(i);
            final String id = moduleParameterModifier.getId();
            final String description = moduleParameterModifier.getName();
			if (moduleParameterModifier.getDefaultValidTime() != null) {
				validDateComplexTypeMap.put(id, moduleParameterModifier.getDefaultValidTime());
			}
            // handle filter
            final ArrayList<String> moduleParameterFilters = new ArrayList<String>();
            if (moduleParameterModifier.getFilter() != null) {
                for (int j=0; j < moduleParameterModifier.getFilter().getModuleParameterIdCount(); j++) {
                    moduleParameterFilters.add(moduleParameterModifier.getFilter().getModuleParameterId(j));
                }
                // handle predefined filters
                final PredefinedModuleParameterGroup predefinedModuleParameterGroup = moduleParameterModifier.getFilter().getPredefinedModuleParameterGroup();
                if (predefinedModuleParameterGroup != null) {
                    for (int j=0; j < predefinedModuleParameterGroup.getModuleParameterCount(); j++) {
                        moduleParameterFilters.add(predefinedModuleParameterGroup.getModuleParameter(j).getId());
                    }
                }
            }
            // create module parameter modifier type
            final ModuleParameterModifierType moduleParameterModifierType = new ModuleParameterModifierType(id, description, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesPanel", moduleParameterModifier.getOverwriteParameterValues(), moduleParameterFilters);
			handleModifierBaseComplexType(moduleParameterModifier, modifierTypesConfigFile);
            modifierTypes.put(id, moduleParameterModifierType);
            moduleParameterModifiers.add(id);
            modifierBaseComplexTypes.put(moduleParameterModifierType, moduleParameterModifier);
            handleUserDefinedDescriptions(moduleParameterModifier, moduleParameterModifierType);
        }
    }

    /**
     * Priority modifiers are table-based module parameter types bound to one module parameter id;
     * they share the module parameter bookkeeping but take no filter list.
     */
    private void createPriorityModifiers(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
    	for (int i=0; i < modifierTypesComplexType.getPriorityModifierCount(); i++) {
            final PriorityModifierComplexType priorityModifierComplexType = modifierTypesComplexType.getPriorityModifier(i);
            final String id = priorityModifierComplexType.getId();
            final String description = priorityModifierComplexType.getName();
            
            if (priorityModifierComplexType.getDefaultValidTime() != null) {
                validDateComplexTypeMap.put(id, priorityModifierComplexType.getDefaultValidTime());
            }
            final TableModuleParameterModifierType priorityModifierType = new TableModuleParameterModifierType(id,
                    description,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.ModuleParameterTablePanel",
                    priorityModifierComplexType.getOverwriteParameterValues(),
                    priorityModifierComplexType.getModuleParameterId());
			handleModifierBaseComplexType(priorityModifierComplexType, modifierTypesConfigFile);
            modifierTypes.put(id, priorityModifierType);
            moduleParameterModifiers.add(id);
            modifierBaseComplexTypes.put(priorityModifierType, priorityModifierComplexType);
            handleUserDefinedDescriptions(priorityModifierComplexType, priorityModifierType);
    	}
    }

    /**
     * At most one change-ordinates type is built; a missing parent or child element means none.
     * Unlike the other single-type builders, it also records period dates.
     */
    private void createUnitHgModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final UnitHydrographModifiersComplexType unitHydrographModifiers = modifierTypesComplexType.getUnitHydrographModifiers();
        if (unitHydrographModifiers==null || unitHydrographModifiers.getChangeOrdinatesModifier()==null) {
            return;
        }
        
        final ChangeOrdinatesModifierComplexType changeOrdinateModifiersComplexType = unitHydrographModifiers.getChangeOrdinatesModifier();
        final String modifierTypeId = changeOrdinateModifiersComplexType.getId();
        final String modifierTypeDescription = changeOrdinateModifiersComplexType.getName();
        final boolean overwriteParameterValues = changeOrdinateModifiersComplexType.getOverwriteParameterValues();
        final boolean useAttributeModifiers = changeOrdinateModifiersComplexType.getUseAttributeModifiers();
        // The type receives the overwrite and attribute-modifier flags straight from the config;
        // the initial state argument is null.
        final ChangeOrdinatesModifierType changeOrdinatesModifierType =  new ChangeOrdinatesModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.UnitHGEditorPanel", null, false, false, false, overwriteParameterValues, useAttributeModifiers);
		handleModifierBaseComplexType(changeOrdinateModifiersComplexType, modifierTypesConfigFile);
        modifierTypes.put(modifierTypeId, changeOrdinatesModifierType);
        
        final PeriodModifierDatesGroup periodModifierDates = changeOrdinateModifiersComplexType.getPeriodModifierDatesGroup();
        handlePeriodModifierDates(periodModifierDates, modifierTypeId);
        modifierBaseComplexTypes.put(changeOrdinatesModifierType, changeOrdinateModifiersComplexType);
        
        
        moduleParameterModifiers.add(modifierTypeId);
        handleUserDefinedDescriptions(changeOrdinateModifiersComplexType, changeOrdinatesModifierType);
    }

    /**
     * At most one time shift constant type; it records no dates, so getStartTime and getEndTime
     * give the open-ended default period for it.
     */
    private void createTimeShiftConstantModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final TimeShiftConstantModifiersComplexType timeShiftConstants = modifierTypesComplexType.getTimeShiftConstantModifiers();
        if (timeShiftConstants==null || timeShiftConstants.getTimeShiftModifier()==null) {
            return;
        }
        
        final TimeShiftConstantModifierComplexType timeShift = timeShiftConstants.getTimeShiftModifier();
        final String modifierTypeId = timeShift.getId();
        final String modifierTypeDescription = timeShift.getName();
        
        
        final TimeShiftConstantModifierType timeShiftConstantModifierType;
        timeShiftConstantModifierType = new TimeShiftConstantModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.TimeShiftConstantPanel", null, false, false, true);
		handleModifierBaseComplexType(timeShift, modifierTypesConfigFile);
        modifierTypes.put(modifierTypeId, timeShiftConstantModifierType);
        moduleParameterModifiers.add(modifierTypeId);
        modifierBaseComplexTypes.put(timeShiftConstantModifierType, timeShift);
        handleUserDefinedDescriptions(timeShift, timeShiftConstantModifierType);
    }

    /**
     * At most one reverse order type; the type is put into the registry before expiry times and
     * dates are recorded, which has no effect on the result since those maps are keyed by id.
     */
    private void createMergeSimpleReverseOrderModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final MergeSimpleModifiersComplexType mergeSimpleModifiers = modifierTypesComplexType.getMergeSimpleModifiers();
        if (mergeSimpleModifiers==null || mergeSimpleModifiers.getReverseOrderModifiers()==null) {
            return;
        }
        
        final ReverseOrderModifiersComplexType reverseOrderModifiers = mergeSimpleModifiers.getReverseOrderModifiers();
        final String modifierTypeId = reverseOrderModifiers.getId();
        final String modifierTypeDescription = reverseOrderModifiers.getName();
        
        final MergeSimpleReverseOrderModifierType mergeSimpleReverseModifierType;
        mergeSimpleReverseModifierType = new MergeSimpleReverseOrderModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.SwitchTsPanel", null, false, false, true);
        modifierTypes.put(modifierTypeId, mergeSimpleReverseModifierType);
        
		handleModifierBaseComplexType(reverseOrderModifiers, modifierTypesConfigFile);
        handlePeriodModifierDates(reverseOrderModifiers.getPeriodModifierDatesGroup(), modifierTypeId);
        moduleParameterModifiers.add(modifierTypeId);
        modifierBaseComplexTypes.put(mergeSimpleReverseModifierType, reverseOrderModifiers);
        handleUserDefinedDescriptions(reverseOrderModifiers, mergeSimpleReverseModifierType);
    }

    /**
     * At most one sample years type, built from a plain base element, so it has no dates or
     * filters.
     */
    private void createSampleHistoricalSampleYearsModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final SampleHistoricalModifiersComplexType sampleHistoricalModifiers = modifierTypesComplexType.getSampleHistoricalModifiers();
        if (sampleHistoricalModifiers==null || sampleHistoricalModifiers.getSampleYearsModifier()==null) {
            return;
        }
        
        final ModifierBaseComplexType getSampleYearsModifier = sampleHistoricalModifiers.getSampleYearsModifier();
        final String modifierTypeId = getSampleYearsModifier.getId();
        final String modifierTypeDescription = getSampleYearsModifier.getName();
        
        final SampleHistoricalModifierType sampleHistoricalModifierType;
        sampleHistoricalModifierType = new SampleHistoricalModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.HistoricWaterYearPanel", null, false, false, true);
		handleModifierBaseComplexType(getSampleYearsModifier, modifierTypesConfigFile);
        modifierTypes.put(modifierTypeId, sampleHistoricalModifierType);
        moduleParameterModifiers.add(modifierTypeId);
        modifierBaseComplexTypes.put(sampleHistoricalModifierType, getSampleYearsModifier);
        handleUserDefinedDescriptions(getSampleYearsModifier, sampleHistoricalModifierType);
    }

    /**
     * At most one disable-adjustment type; shares its parent element with the blending steps
     * builder, which runs earlier in the constructor.
     */
    private void createDisableAdjustQModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final AdjustQModifiersComplexType adjustQModifiers = modifierTypesComplexType.getAdjustQModifiers();
        if (adjustQModifiers==null || adjustQModifiers.getDisableAdjustmentModifier()==null) {
            return;
        }
        
        final ModifierBaseComplexType disableAdjustmentModifier = adjustQModifiers.getDisableAdjustmentModifier();
        final String modifierTypeId = disableAdjustmentModifier.getId();
        final String modifierTypeDescription = disableAdjustmentModifier.getName();
        
        final DisableAdjustQModifierType disableAdjustQModifierType;
        disableAdjustQModifierType = new DisableAdjustQModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.DisableAdjustQPanel", null, false, false, true);
		handleModifierBaseComplexType(disableAdjustmentModifier, modifierTypesConfigFile);
        modifierTypes.put(modifierTypeId, disableAdjustQModifierType);
        moduleParameterModifiers.add(modifierTypeId);
        modifierBaseComplexTypes.put(disableAdjustQModifierType, disableAdjustmentModifier);
        handleUserDefinedDescriptions(disableAdjustmentModifier, disableAdjustQModifierType);
    }

    /**
     * The guard tests the array getter for null; a present parent with an empty list still runs
     * the loop zero times. Each entry becomes its own type, unlike the other merge and adjust
     * builders, which take a single element.
     */
    private void createChangeWeightTimesModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final MergeWeightedModifiersComplexType mergeWeightedModifiers = modifierTypesComplexType.getMergeWeightedModifiers();
        if (mergeWeightedModifiers== null || mergeWeightedModifiers.getChangeWeightTimesModifier() == null) {
            return;
        }
        
        for(int i=0, size = mergeWeightedModifiers.getChangeWeightTimesModifierCount(); i<size; i++){
        	final ChangeWeightTimesModifierComplexType changeWeightTimesModifierComplexType = mergeWeightedModifiers.getChangeWeightTimesModifier(i);
            final String modifierTypeId = changeWeightTimesModifierComplexType.getId();
            final String modifierTypeDescription = changeWeightTimesModifierComplexType.getName();
            final ChangeWeightModifierType changeWeightModifierType = new ChangeWeightModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChangeWeightTimesPanel", null, false, false, true);
    		handleModifierBaseComplexType(changeWeightTimesModifierComplexType, modifierTypesConfigFile);
            modifierTypes.put(modifierTypeId, changeWeightModifierType);
            modifierBaseComplexTypes.put(changeWeightModifierType, changeWeightTimesModifierComplexType);
            moduleParameterModifiers.add(modifierTypeId);
            handleUserDefinedDescriptions(changeWeightTimesModifierComplexType, changeWeightModifierType);
        }
    }

    /**
     * At most one blending steps type; an absent parent or child element registers nothing.
     */
    private void createAdjustQBlendingStepsModifier(final ModifierTypesComplexType modifierTypesComplexType, final ConfigFile modifierTypesConfigFile) {
        final AdjustQModifiersComplexType adjustQModifiers = modifierTypesComplexType.getAdjustQModifiers();
        if (adjustQModifiers==null || adjustQModifiers.getBlendingStepsModifier()==null) {
            return;
        }
        
        final ModifierBaseComplexType modifierBaseComplexType = adjustQModifiers.getBlendingStepsModifier();
        final String modifierTypeId = modifierBaseComplexType.getId();
        final String modifierTypeDescription = modifierBaseComplexType.getName();
        
        final AdjustQBlendingStepsModifierType adjustQBlendingStepsModifierType;
        adjustQBlendingStepsModifierType = new AdjustQBlendingStepsModifierType(modifierTypeId, modifierTypeDescription,"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChgblendEditorPanel", null, false, false, true);
		handleModifierBaseComplexType(modifierBaseComplexType, modifierTypesConfigFile);
        modifierBaseComplexTypes.put(adjustQBlendingStepsModifierType, modifierBaseComplexType);
        modifierTypes.put(modifierTypeId, adjustQBlendingStepsModifierType);
        moduleParameterModifiers.add(modifierTypeId);
        handleUserDefinedDescriptions(modifierBaseComplexType, adjustQBlendingStepsModifierType);
    }

    /**
     * Each mark-unreliable type starts from a quality modifier that marks any time as UNRELIABLE,
     * uses the ignore-time-series operation and acts on its configured time series filters.
     */
    private void createMarkUnreliableModifiers(final ModifierTypesComplexType modifierTypesComplexType, final LocationSets locationSets, final RegionParameters parameters,
            final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getMarkUnreliableModifierCount(); i++) {
        	final MarkUnreliableModifierComplexType markUnreliableModifierComplexType = modifierTypesComplexType.getMarkUnreliableModifier(i);
            final String modifierTypeId = markUnreliableModifierComplexType.getId();
            final String modifierTypeDescription = markUnreliableModifierComplexType.getName();
            final QualityTimeSeriesModifier qualityTimeSeriesModifier = new QualityTimeSeriesModifier(Period.ANY_TIME, Quality.UNRELIABLE);
            final MarkUnreliableModifierType markUnreliableModifierType = new MarkUnreliableModifierType(modifierTypeId, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel", false, false, OperationType.IGNORE_TIMESERIES, true, qualityTimeSeriesModifier, true);
    		handleModifierBaseComplexType(markUnreliableModifierComplexType, modifierTypesConfigFile);
            modifierBaseComplexTypes.put(markUnreliableModifierType, markUnreliableModifierComplexType);
			modifierTypes.put(modifierTypeId, markUnreliableModifierType);

            final TimeSeriesFilterComplexType markUnreliableTimeSeries = markUnreliableModifierComplexType.getTimeSeries();
            // The filter factory receives the config file; any exception it throws propagates out
            // of the constructor and create turns it into NONE.
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(markUnreliableTimeSeries, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(markUnreliableModifierType, timeSeriesFilters);
            
            final PeriodModifierDatesGroup periodModifierDatesGroup = markUnreliableModifierComplexType.getPeriodModifierDatesGroup();
            handlePeriodModifierDates(periodModifierDatesGroup, modifierTypeId);
            
            handleUserDefinedDescriptions(markUnreliableModifierComplexType, markUnreliableModifierType);
            processEnsembleTypes(markUnreliableModifierType, markUnreliableModifierComplexType);            
        }
    }

    /**
     * Each location attribute modifier owns a config that collects one ModifiableGroup per
     * configured group, an optional panel or tabular layout per group, an optional export file and
     * an optional template. The type is added to locationAttributeModifiers so
     * isLocationAttributeModifier and isTimeSeriesModifier can classify it.
     */
    private void createLocationAttributeModifiers(AttributeDefs attributeDefs, final ModifierTypesComplexType modifierTypesComplexType, Builder exportTimeSeriesSetBuilder, final LocationSets locationSets, final RegionParameters parameters,
            final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {
    	
    	final AttributeModifiersComplexType attributeModifiers = modifierTypesComplexType.getAttributeModifiers();
		if (attributeModifiers == null) {
			return;
		}

        // Local alias of the field, so the add below updates the registry set.
        final Set<ModifierType> locationAttributeModifiers = this.locationAttributeModifiers;
        for (int i=0, size = attributeModifiers.getLocationAttributeModifierCount(); i < size; i++) {
        	final LocationAttributeModifierComplexType locationAttributeModifierComplexType = attributeModifiers.getLocationAttributeModifier(i);
            final String modifierTypeId = locationAttributeModifierComplexType.getId();
            final String modifierTypeDescription = locationAttributeModifierComplexType.getName();
            
            final ArrayList<ModifiableGroup> modifiableGroups = new ArrayList<ModifiableGroup>();
            // The config wraps the same list object that createSingleLocationAttributeModifier
            // appends to, so groups added after this line still reach the config.
            final LocationAttributeModifierConfig config =new LocationAttributeModifierConfig(modifiableGroups);
            for (int j=0, groupSize = locationAttributeModifierComplexType.getModifiableGroupCount(); j < groupSize; j++) {
            	createSingleLocationAttributeModifier(attributeDefs, locationAttributeModifierComplexType.getModifiableGroup(j), modifiableGroups, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, modifierTypesConfigFile, exportTimeSeriesSetBuilder);
            	// A group may have a panel layout or a tabular layout; when the choice element
            	// exists but has no panel layout, the tabular layout is assumed present.
            	if(locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2()!=null){
            		if(locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2().getPanelLayout()!=null){
            			createPanelLayout(config, locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2().getPanelLayout(), locationAttributeModifierComplexType.getModifiableGroup(j).getName());
            		}else{
            			TabLayoutComplexType tabularLayout = locationAttributeModifierComplexType.getModifiableGroup(j).getModifiableGroupComplexTypeChoice2().getTabularLayout();
            			boolean showOriginalValues = tabularLayout.getShowOriginalValues();
            			// Orientation is a castor enum; type value 1 is taken as location
            			// orientation and any other value as attribute orientation.
            			boolean isLocationOrientation = tabularLayout.getLocationOrientation().getType() == 1;
						config.addTabularConfig(locationAttributeModifierComplexType.getModifiableGroup(j).getName(), showOriginalValues, isLocationOrientation);
            		}
            	}
            }

            LocationAttributeModifierExportFileComplexType exportFile = locationAttributeModifierComplexType.getExportFile();
            if (exportFile != null) {
            	config.setExportFileName(exportFile.getFileName());
            	config.setPostFixFormat(exportFile.getPostFixTimeFormatString());
            	config.setExportAllAttributes(exportFile.getExportAllAttributes());
            	// Export format defaults to "dbf" when the config names none.
            	String exportFormat = "dbf"; 
            	if (exportFile.getDataFormat() != null){
            		exportFormat = exportFile.getDataFormat().toString();
            	}
            	config.setExportFileFormat(exportFormat);
            }
            
            TemplateListItemComplexType template = locationAttributeModifierComplexType.getTemplate();
            if (template != null) {
            	LocationAttributeModifierTemplate modifierTemplate = new LocationAttributeModifierTemplate(template.getId(), template.getName());
				for (int j = 0, subSize = template.getTemplateListItemComplexTypeChoiceCount(); j < subSize; j++)	{
            		PanelComplexType panel = template.getTemplateListItemComplexTypeChoice(j).getTemplateListItemComplexTypeChoiceItem().getPanel();
					// A panel without a position gets row and column -1, leaving placement to the
					// template consumer.
					modifierTemplate.addLayoutIds(panel.getPanelId(),
            				panel.getPosition() != null ? panel.getPosition().getRow() : -1,
            				panel.getPosition() != null ? panel.getPosition().getColumn() : -1);
            	}
				config.setTemplate(modifierTemplate);
            }
            
            final LocationAttributeModifierType locationAttributeModifiersType = new LocationAttributeModifierType(config, modifierTypeId, modifierTypeDescription,"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor");
            locationAttributeModifiers.add(locationAttributeModifiersType);
    		handleModifierBaseComplexType(locationAttributeModifierComplexType, modifierTypesConfigFile);
            modifierTypes.put(modifierTypeId, locationAttributeModifiersType);
            modifierBaseComplexTypes.put(locationAttributeModifiersType, locationAttributeModifierComplexType);
            handleUserDefinedDescriptions(locationAttributeModifierComplexType, locationAttributeModifiersType);
        }
    }

	/**
	 * Collects the description fields of all registered types, drops duplicates through the
	 * HashSet, which relies on CompoundKey equality, and sorts by the field id. For example, types
	 * with [(b, x)] and [(a, y), (b, x)] give [(a, y), (b, x)].
	 */
	public List<CompoundKey<String, String>> getUserDefinedDescriptions() {
		Set<CompoundKey<String, String>> descriptions = new HashSet<CompoundKey<String, String>>();
		for (ModifierType type: modifierTypes.values()){
			Collections.addAll(descriptions, getUserDefinedDescriptions(type));
		}
		final ArrayList<CompoundKey<String, String>> result = new ArrayList<CompoundKey<String,String>>(descriptions);
		// Sorting by key1 only; entries with equal ids but different description fields keep the
		// order they had after leaving the set.
		Collections.sort(result, (compoundKey1, compoundKey2) -> compoundKey1.getKey1().compareTo(compoundKey2.getKey1()));
		return result;
	}

    /**
     * Turns each layout choice into a list layout or a table layout config, keyed by the layout id
     * and tagged with the group name; a choice holding neither kind is skipped. Attribute ids keep
     * config order.
     */
    private static void createPanelLayout(LocationAttributeModifierConfig config, PanelLayoutComplexType layouts, final String modifiableGroupName) {
		if (layouts != null) {
			for (int i=0; i < layouts.getPanelLayoutComplexTypeChoiceCount(); i++) {
				PanelLayoutComplexTypeChoice choice = layouts.getPanelLayoutComplexTypeChoice(i);
				if (choice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout() != null) {
					LocationListLayoutComplexType locationListLayout = choice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout();
					String title  = locationListLayout.getTitle();
					LocationAttributeModifierLocationListLayoutConfig listLayoutConfig = new LocationAttributeModifierLocationListLayoutConfig(title, modifiableGroupName);
					for (int j=0; j < locationListLayout.getAttributeIdCount(); j++) {
						listLayoutConfig.addAttributeId(locationListLayout.getAttributeId(j));
					}
					config.addLocationListLayoutConfig(locationListLayout.getId(), listLayoutConfig);
				} else if (choice.getPanelLayoutComplexTypeChoiceItem().getTableLayout() != null) {
					TableLayoutComplexType locationListLayout = choice.getPanelLayoutComplexTypeChoiceItem().getTableLayout();
					String title  = locationListLayout.getTitle();
					// Same orientation rule as the tabular layout: castor type value 1 means
					// location orientation.
					boolean isLocationOrientation = locationListLayout.getLocationOrientation().getType() == 1;
					LocationAttributeModifierTableLayoutConfig tableLayoutConfig = new LocationAttributeModifierTableLayoutConfig(title, modifiableGroupName, locationListLayout.getId(), isLocationOrientation);
					for (int j=0; j < locationListLayout.getAttributeIdCount(); j++) {
						tableLayoutConfig.addAttributeId(locationListLayout.getAttributeId(j));
					}
					config.addTableListLayoutConfig(locationListLayout.getId(), tableLayoutConfig);
				}
			}
		}
	}

	/**
	 * Only types built by createLocationAttributeModifiers are in this set.
	 */
	public boolean isLocationAttributeModifier(ModifierType modifier) {
		return locationAttributeModifiers.contains(modifier);
	}

	/**
	 * Classifies by exclusion: a type is a time series modifier unless it is a location attribute,
	 * rating curve or module parameter style type. Any other registered type, and any type not
	 * registered here, returns true.
	 */
	public boolean isTimeSeriesModifier(ModifierType modifier){
		if (isLocationAttributeModifier(modifier)){
			return false;
		}
		if (ratingCurveModifiers.contains(modifier)) {
			return false;
		}
		// moduleParameterModifiers holds ids, so the check goes through getId.
		if (moduleParameterModifiers.contains(modifier.getId())){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills the allowed values of an attribute from exactly one source, tried in order: a location
	 * set, a predefined option list, or explicit location ids. With no selection the list is
	 * empty; an unknown location set or location id is logged and yields null instead of a list.
	 */
	private static ArrayList<String> getPredefinedOptions(final LocationAttributeComplexType locationAttributeComplexType, final LocationSets locationSets, final RegionLocations locations) {
		ArrayList<String> predefinedOptions = new ArrayList<String>();
		final LocationAttributeComplexTypeChoice2 locationAttributeComplexTypeChoice2 = locationAttributeComplexType.getLocationAttributeComplexTypeChoice2();
		if (locationAttributeComplexTypeChoice2 == null) {
				return predefinedOptions;
		}
		final LocationAttributeSelectionComplexType selection = locationAttributeComplexTypeChoice2.getSelection();
		if (selection == null) {
				return predefinedOptions;
		}
		final LocationAttributeSelectionComplexTypeChoice choice = selection.getLocationAttributeSelectionComplexTypeChoice();
		// The three sources are checked in this order, so a choice holding a location set id
		// ignores the other two.
		if (choice.getLocationSetId() != null) {
			final String locationSetId = selection.getLocationAttributeSelectionComplexTypeChoice().getLocationSetId();
			final LocationSet locationSet = locationSets.get(locationSetId);
			if (locationSet == null) {
				log.error("locationSetId " + locationSetId + " is not a valid locationSetId!!");
				return null;
			} else{
				for (int i=0, size = locationSet.size(); i<size; i++){
					predefinedOptions.add(locationSet.get(i).getId());
				}
			}
		}else if (choice.getPredefined() != null) {
			PredefinedLocationAttributeOptionsComplexType predefinedOptionsComplexType = selection.getLocationAttributeSelectionComplexTypeChoice().getPredefined();
			for (int i=0, size = predefinedOptionsComplexType.getOptionCount(); i<size; i++) {
				predefinedOptions.add(predefinedOptionsComplexType.getOption(i));
			}
		}else if (choice.getLocationIdCount() != 0){
			for (int i=0, size= choice.getLocationIdCount(); i<size; i++){
				final String locationId = choice.getLocationId(i); 
				final Location location = locations.get(locationId);
				if (location == null) {
					log.error("locationid " + locationId + " is not a valid locationId!!");
					return null;
				} else {
					predefinedOptions.add(location.getId());
				}
			}
		}
		return predefinedOptions;
	}

	/**
	 * Builds one ModifiableGroup from its config and appends it to the caller's list. Attributes
	 * whose id is not in attributeDefs are logged and skipped; the rest are compacted to the front
	 * of the config array, leaving null slots at its end before it is passed through removeNull.
	 * The group is bound either to configured locations or to time series filters.
	 */
	private static void createSingleLocationAttributeModifier(final AttributeDefs attributeDefs, final ModifiableGroupComplexType modifiableGroupComplexType, final ArrayList<ModifiableGroup> modifiableGroups,
			final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
			final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile, Builder exportTimeSeriesSetBuilder) {
		final AttributeDef[] attributeDefs2 = new AttributeDef[modifiableGroupComplexType.getAttributeCount()];
		int counter = 0;
        final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs = new SingleModifiableLocationAttributeConfig[attributeDefs2.length];
		for (int i = 0; i < attributeDefs2.length; i++) {
			LocationAttributeComplexType locationAttributeComplexType = modifiableGroupComplexType.getAttribute(i);
			attributeDefs2[i] = attributeDefs.get(locationAttributeComplexType.getId());

            // Skipping here leaves attributeDefs2[i] null; that array is only read for the current
            // index, so later attributes are unaffected.
            if (attributeDefs2[i] == null) {
            	log.error("Attribute " + locationAttributeComplexType.getId() + " is not defined");
            	continue;
            }

            // Read-only needs the choice element with its flag set; hidden needs the choice
            // element with visible set to false, so an absent element means editable and visible.
            final boolean isReadOnly = locationAttributeComplexType.getLocationAttributeComplexTypeChoice() != null && locationAttributeComplexType.getLocationAttributeComplexTypeChoice().getReadOnly();
            final boolean isHidden = !(locationAttributeComplexType.getLocationAttributeComplexTypeChoice() == null || locationAttributeComplexType.getLocationAttributeComplexTypeChoice().getVisible());
            final String comment = locationAttributeComplexType.getComment();
            // May be null when the selection names an unknown location set or location id; the
            // null is passed into the attribute config as is.
            final ArrayList<String> predefinedOptions = getPredefinedOptions(locationAttributeComplexType, locationSets, locations);
            final AttributeDef attributeDef = getOptionsControllingAttributeId(locationAttributeComplexType, attributeDefs);
            ConditionalSelectionOption[] conditionalSelectionOptions = getConditionalSelectionOptions(attributeDefs, locationAttributeComplexType);
			final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(locationAttributeComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, exportTimeSeriesSetBuilder);

            final SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig =new SingleModifiableLocationAttributeConfig(timeSeriesSet, attributeDef, isReadOnly, !isHidden, predefinedOptions, conditionalSelectionOptions, attributeDefs2[i], comment);
			// counter only advances for defined attributes, keeping the filled entries contiguous.
			singleModifiableLocationAttributeConfigs[counter++] = singleModifiableLocationAttributeConfig;
		}

		final String exportFileName;
		if (modifiableGroupComplexType.getExportFileName() != null){
			exportFileName = modifiableGroupComplexType.getExportFileName();
		}
		else{
			// Without an explicit name the export file is the group name plus ".dbf", e.g. group
			// "Pumps" exports to "Pumps.dbf".
			exportFileName = modifiableGroupComplexType.getName() + ".dbf"; //$NON-NLS-1$
		}

		final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigsParameters = SingleModifiableLocationAttributeConfig.clasz.removeNull(singleModifiableLocationAttributeConfigs);
		final ModifiableGroup modifiableGroup;
		ModifiableGroupComplexTypeChoice modifiableGroupComplexTypeChoice = modifiableGroupComplexType.getModifiableGroupComplexTypeChoice();
		// A nested location choice binds the group to a fixed, sorted location list; otherwise the
		// group's locations come from its time series filters.
		if (modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice() != null) {
			final Locations locations1 = readConfiguredLocations(locationSets, locations, modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice());
			modifiableGroup = new ModifiableGroup(modifiableGroupComplexType.getName(), modifiableGroupComplexType.getSummaryFunction(), exportFileName, locations1, singleModifiableLocationAttributeConfigsParameters);
		} else {
			final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(modifiableGroupComplexTypeChoice.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifiableGroup = new ModifiableGroup(modifiableGroupComplexType.getName(), modifiableGroupComplexType.getSummaryFunction(), exportFileName, timeSeriesFilters, singleModifiableLocationAttributeConfigsParameters);
		}

		modifiableGroups.add(modifiableGroup);
	}

	/**
	 * Returns TimeSeriesSet.NONE unless the attribute is configured to take the time series value
	 * closest to the state selection start time and names a time series set. The single configured
	 * set is wrapped in an array for the factory and the first result is returned.
	 */
	private static TimeSeriesSet getTimeSeriesSet(final LocationAttributeComplexType locationAttributeComplexType, final LocationSets locationSets, final RegionParameters parameters,
			final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
			final RegionLocations locations, final TimeSteps timeSteps, Builder exportTimeSeriesSetBuilder) {
		if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2() == null)  {
			return TimeSeriesSet.NONE;
		} else if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getTimeSeriesValueClosestToStateSelectionStartTime() == null) {
			return TimeSeriesSet.NONE;
		} else {
			TimeSeriesSetComplexType timeSeriesSet =  locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getTimeSeriesValueClosestToStateSelectionStartTime().getTimeSeriesSet();
			if (timeSeriesSet == null) {
				return TimeSeriesSet.NONE;
			} else {
				final TimeSeriesSetComplexType[] timeSeriesSets = {timeSeriesSet};
				try {
					return TimeSeriesSet.createFromCastor(timeSeriesSets, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, FlagSourceColumns.NONE, false, exportTimeSeriesSetBuilder, ConfigFile.NONE).get(0);
				} catch (ValidationException e) {
					// A validation failure here aborts construction with an unchecked exception,
					// which create turns into NONE.
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Walks the optional chain down to the options-controlling attribute id and returns null at
	 * the first missing link. The named attribute must exist and allow multiple values; otherwise
	 * an error is logged and null is returned, so the attribute simply has no controlling
	 * attribute.
	 */
	private static AttributeDef getOptionsControllingAttributeId(final LocationAttributeComplexType locationAttributeComplexType, final AttributeDefs attributeDefs) {
		if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2() == null)  {
			return null;
		}
		if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getSelection() == null)  {
			return null;
		}
		if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getSelection().getLocationAttributeSelectionComplexTypeChoice() == null)  {
			return null;
		}
		if (locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getSelection().getLocationAttributeSelectionComplexTypeChoice().getOptionsControllingLocationAttributeId() == null)  {
			return null;
		}
		final String optionsControllingLocationAttributeId = locationAttributeComplexType.getLocationAttributeComplexTypeChoice2().getSelection().getLocationAttributeSelectionComplexTypeChoice().getOptionsControllingLocationAttributeId();
		final AttributeDef attributeDef = attributeDefs.get(optionsControllingLocationAttributeId);
		if (attributeDef == null) {
			log.error("Attribute " + optionsControllingLocationAttributeId + " is not defined");
			return null;
		}
		if (!attributeDef.isMultipleValues()){
			log.error("Attribute " + optionsControllingLocationAttributeId +  " should be a multi value attribute!");
			return null;
		}
		return attributeDef;
	}

	/**
	 * Returns null, not an empty array, when no conditional selection is configured. Each option
	 * keeps its value and the attributes it disables; an unknown disabled attribute id becomes a
	 * null entry in that option's array.
	 */
	private static ConditionalSelectionOption[] getConditionalSelectionOptions(AttributeDefs defs, final LocationAttributeComplexType locationAttributeComplexType) {
		ConditionalSelectionOption[] conditionalSelectionOptions = null;
        if (locationAttributeComplexType.getConditionalSelection() != null) {
            conditionalSelectionOptions = new ConditionalSelectionOption[locationAttributeComplexType.getConditionalSelection().getOptionCount()];
            final OptionComplexType[] options = locationAttributeComplexType.getConditionalSelection().getOption();
            for (int i = 0; i < options.length; i++) {
                final OptionComplexType optionComplexType = options[i];
                final String value = optionComplexType.getValue();
                final AttributeDef[] disableAttributeIds = new AttributeDef[optionComplexType.getDisabledAttributeIdCount()];
                for (int j = 0; j < optionComplexType.getDisabledAttributeIdCount(); j++) {
                    disableAttributeIds[j] = defs.get(optionComplexType.getDisabledAttributeId(j));
                }
                final ConditionalSelectionOption conditionalSelectionOption = new ConditionalSelectionOption(value, disableAttributeIds);
                conditionalSelectionOptions[i] = conditionalSelectionOption;
            }
        }
		return conditionalSelectionOptions;
	}

	/**
	 * Explicit location ids take precedence over a location set. Unknown ids are logged and
	 * skipped; c counts the valid ones, so the array may end in unused slots that are excluded by
	 * passing c as the end index. With no valid id the result is Location.NONE.
	 */
	private static Locations readConfiguredLocations(final LocationSets locationSets, final RegionLocations regionLocations, final ModifiableGroupComplexTypeChoiceChoice choiceChoice) {
		if (choiceChoice.getLocationIdCount() > 0) {
			final Location[] locations = new Location[choiceChoice.getLocationIdCount()];
			int c=0;
			for (int i = 0, size = choiceChoice.getLocationIdCount(); i < size; i++) {
				final String id = choiceChoice.getLocationId(i);
				final Location location = regionLocations.get(id);
				if (location == null) {
					log.error("Location id " + id + " is not a valid locationId");
				} else {
					locations[c++] = location;
				}
			}
			
			if (c == 0) {
				return Location.NONE;
			}
			
			// All locations are sorted by the sorting attribute of the first valid location,
			// compared at time Long.MAX_VALUE.
			final AttributeDef attributeDef = locations[0].getSortingAttributeDef();
			Comparator<Location> comparator = (l1, l2)  -> LocationUtils.compare(l1, l2, attributeDef, Long.MAX_VALUE);
				
			return LocationUtils.asList(locations, 0, c, comparator);
		} else {
			final String id = choiceChoice.getLocationSetId();
			final LocationSet locationSet = locationSets.get(id);
			if (locationSet == null) {
				log.error("LocationSet id " + id + " is not a valid id");
				return Location.NONE;
			} else {
				// A location set is returned in its own sorted order; an unknown set id is logged
				// and gives Location.NONE.
				return locationSet.getSorted();
			}
		}
	}


    /**
     * Builds the general time series modifier types. Each gets hard limits when configured, edit
     * and graphical editing flags that default to true when the choice element is missing, its
     * target series, optional reference series, period dates, descriptions and ensemble limits.
     */
    private void createTimeSeriesModifiers(ModifierTypesComplexType modifierTypesComplexType, AttributeDefs attributeDefs, final LocationSets locationSets, final RegionParameters parameters,
                                           final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                           final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations, final TimeSteps timeSteps,
                                           final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getTimeSeriesModifierCount(); i++) {
            final TimeSeriesModifierComplexType timeSeriesModifierComplexType = modifierTypesComplexType.getTimeSeriesModifier(i);
            // Hard limits are resolved against the attribute definitions and location relations;
            // without a hard limits element HardLimits.NONE is used.
            final HardLimits hardLimits = timeSeriesModifierComplexType.getHardLimits() != null ?
                    new HardLimits(attributeDefs, locations.getRelations(), timeSeriesModifierComplexType.getHardLimits()) : HardLimits.NONE;
            final String modifierTypeId = timeSeriesModifierComplexType.getId();
            final String modifierTypeDescription = timeSeriesModifierComplexType.getName();
            final boolean resolveInPlots = timeSeriesModifierComplexType.getResolveInPlots() ;
            final boolean editInPlots = timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice() == null || timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice().getEditInPlots() ;
            final boolean graphicalEditing = timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice() == null || timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice().getGraphicalEditing();
            final boolean onlyApplyLastModifier = timeSeriesModifierComplexType.getOnlyApplyLastModifier();

            // Initial modifier state; the same state values are used by the option, switch option,
            // high-low surge selection and single value builders.
            final TransformationTimeSeriesModifier modifierState = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1.0f, 1.0f, 0.0f);
            final TimeSeriesModifierType timeSeriesModifierType = new TimeSeriesModifierType(editInPlots
                    , graphicalEditing
                    , true
                    , modifierTypeId
                    , modifierTypeDescription
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel"
                    , resolveInPlots
                    , false
                    , false
                    , null
                    , true
                    , modifierState,false,
                    timeSeriesModifierComplexType.getCreateContinuousModifiers(),
                    timeSeriesModifierComplexType.getUseLocationLongName(),
                    timeSeriesModifierComplexType.getResolveInWorkflow(),
                    timeSeriesModifierComplexType.getPerEnsembleMember(), hardLimits, onlyApplyLastModifier,timeSeriesModifierComplexType.getMergeUnCommittedModifiers());
            modifierTypes.put(modifierTypeId, timeSeriesModifierType);
            // Expiry times are keyed by the config id and do not depend on the registry entry.
            handleModifierBaseComplexType(timeSeriesModifierComplexType, modifierTypesConfigFile);
            modifierBaseComplexTypes.put(timeSeriesModifierType, timeSeriesModifierComplexType);

            final TimeSeriesFilterComplexType timeSeriesFilterComplexType = timeSeriesModifierComplexType.getTimeSeries();
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, timeSeriesFilters);

            final TimeSeriesFilterComplexType referenceTimeSeriesFilterComplexType = timeSeriesModifierComplexType.getReferenceTimeSeries();
            final TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(referenceTimeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            // An empty or NONE reference filter set is not stored, so
            // getModifierTypesReferenceTimeSeriesFilters returns null for this type rather than an
            // empty set.
            if (referenceTimeSeriesFilters != TimeSeriesFilters.NONE && !referenceTimeSeriesFilters.isEmpty()) {
                modifierTypesReferenceTimeSeriesFilters.put(timeSeriesModifierType, referenceTimeSeriesFilters);
            }
            
            PeriodModifierDatesGroup periodModifierDatesGroup = timeSeriesModifierComplexType.getPeriodModifierDatesGroup();
            handlePeriodModifierDates(periodModifierDatesGroup, modifierTypeId);

            handleUserDefinedDescriptions(timeSeriesModifierComplexType, timeSeriesModifierType);
            processEnsembleTypes(timeSeriesModifierType, timeSeriesModifierComplexType);
        }
    }

    /**
     * Each missing value type uses the MISSING operation with a NaN constant as its initial state
     * and acts on its configured time series. Period dates are optional; without them the type
     * gets the open-ended default period.
     */
    private void createMissingValueModifiers(final ModifierTypesComplexType modifierTypesComplexType,
            final LocationSets locationSets, final RegionParameters parameters,
            final RegionQualifiers qualifiers, final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations, final TimeSteps timeSteps,
            final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getMissingValueModifierCount(); i++) {
            final MissingValueModifierComplexType missingValueModifierComplexType = modifierTypesComplexType.getMissingValueModifier(i);
            final String modifierTypeId = missingValueModifierComplexType.getId();
            final String modifierTypeDescription = missingValueModifierComplexType.getName();
            final boolean resolveInPlots = missingValueModifierComplexType.getResolveInPlots() ;
            final ConstantValueTimeSeriesModifier modifierState = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
            final MissingValueModifierType missingValueModifierType = new MissingValueModifierType(modifierTypeId
                    , modifierTypeDescription
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel"
                    , resolveInPlots
                    ,false
                    ,false
                    , OperationType.MISSING
                    , false
                    , modifierState
                    , true
                    , true);

            modifierTypes.put(modifierTypeId, missingValueModifierType);
            handleModifierBaseComplexType(missingValueModifierComplexType, modifierTypesConfigFile);
            final TimeSeriesFilterComplexType missingValueTimeSeries = missingValueModifierComplexType.getTimeSeries();
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(missingValueTimeSeries, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(missingValueModifierType, timeSeriesFilters);

            if (missingValueModifierComplexType.getPeriodModifierDatesGroup() != null) {
                handlePeriodModifierDates(missingValueModifierComplexType.getPeriodModifierDatesGroup(), modifierTypeId);
            }

            modifierBaseComplexTypes.put(missingValueModifierType, missingValueModifierComplexType);

            // A bad expiry span is logged without a stack trace and no expiry is stored for the
            // id.
            if (missingValueModifierComplexType.getExpiryTime() != null) {
                try {
                    final long expiryTime = CastorUtils.createTimeSpanFromCastor(missingValueModifierComplexType.getExpiryTime());
                    expiryTimes.put(modifierTypeId, expiryTime);
                } catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + modifierTypesConfigFile);
                }
            }
            handleUserDefinedDescriptions(missingValueModifierComplexType, missingValueModifierType);
            processEnsembleTypes(missingValueModifierType, missingValueModifierComplexType);
        }
    }

    /**
     * Each option modifier collects one time series filter per configured option, taken from the
     * boolean series when present and from the time value series otherwise, in config order.
     */
    private void createOptionModifiers(final ModifierTypesComplexType modifierTypesComplexType,
            final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
            final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
            final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getOptionModifierCount(); i++) {
            final OptionModifierComplexType optionModifierComplexType = modifierTypesComplexType.getOptionModifier(i);
            final String id = optionModifierComplexType.getId();
            final String description = optionModifierComplexType.getName();
            final TransformationTimeSeriesModifier modifierState = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1.0f, 1.0f, 0.0f);
            final OptionModifiersType timeSeriesModifierType = new OptionModifiersType(id
                    , description
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel"
                    , modifierState
                    , true
                    , false
                    , false
                    , true);
            // The type is registered before its filters are built, so it stays in the registry
            // even if filter creation fails below.
            modifierTypes.put(id, timeSeriesModifierType);
            modifierBaseComplexTypes.put(timeSeriesModifierType, optionModifierComplexType);
            final TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[optionModifierComplexType.getOptionModifierComplexTypeChoiceCount()];
            for (int optionModifierCounter=0; optionModifierCounter < timeSeriesFilters.length; optionModifierCounter++) {
                final OptionModifierComplexTypeChoiceItem optionModifierComplexTypeChoiceItem = optionModifierComplexType.getOptionModifierComplexTypeChoice(optionModifierCounter).getOptionModifierComplexTypeChoiceItem();
                final TimeSeriesFilterComplexType timeSeriesFilterComplexType;
                if (optionModifierComplexTypeChoiceItem.getBooleanTimeSeries() != null) {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getBooleanTimeSeries();
                } else {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getTimeValueTimeSeries();
                }
                try {
                    timeSeriesFilters[optionModifierCounter] = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + modifierTypesConfigFile, e);
                    // A validation failure ends the whole builder: this type keeps no filters, and
                    // option modifiers listed after it in the config are not built.
                    return;
                }
            }

            if (optionModifierComplexType.getExpiryTime() != null) {
                try {
                    final long expiryTime = CastorUtils.createTimeSpanFromCastor(optionModifierComplexType.getExpiryTime());
                    expiryTimes.put(id, expiryTime);
                } catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + modifierTypesConfigFile);
                }
            }
            handleModifierBaseComplexType(optionModifierComplexType, modifierTypesConfigFile);

            // The filter array holds one entry per option, so the index of a filter matches the
            // option's position in the config.
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, new TimeSeriesFilters(timeSeriesFilters));
            handleUserDefinedDescriptions(optionModifierComplexType, timeSeriesModifierType);
            
            processEnsembleTypes(timeSeriesModifierType, optionModifierComplexType);
        }
    }

	/**
	 * Parses the optional expiry and deleted-modifier expiry spans of any modifier element into
	 * milliseconds, keyed by its id. A parse failure is logged without a stack trace and leaves
	 * that span unset, so the getters return Long.MIN_VALUE.
	 */
	private void handleModifierBaseComplexType(ModifierBaseComplexType complexType, ConfigFile modifierTypesConfigFile) {
		if (complexType.getExpiryTime() != null) {
		    try {
		        final long expiryTime = CastorUtils.createTimeSpanFromCastor(complexType.getExpiryTime());
		        expiryTimes.put(complexType.getId(), expiryTime);
		    } catch (ValidationException e) {
		        log.error("Config.Error: " + e.getMessage() + '\n' + modifierTypesConfigFile);
		    }
		}
		
		if (complexType.getExpiryTimeDeletedModifiers() != null) {
		    try {
		        final long expiryTime = CastorUtils.createTimeSpanFromCastor(complexType.getExpiryTimeDeletedModifiers());
		        expiryTimesDeletedModifiers.put(complexType.getId(), expiryTime);
		    } catch (ValidationException e) {
		        log.error("Config.Error: " + e.getMessage() + '\n' + modifierTypesConfigFile);
		    }
		}
	}	    
    
	/**
	 * Limits a type to the deterministic run, stored as the ensemble id "main", and/or to the
	 * listed ensemble ids. For example, deterministic true and ensembles {a, b} give {main, a, b}.
	 * When neither is configured no entry is stored, so applyToEnsemble accepts every ensemble.
	 */
	private void processEnsembleTypes(final ModifierType compoundModifierType, TimeSeriesModifierBaseComplexType complexType) {
		Set<String> allowedIds = null;
		if(complexType.hasApplyToDeterministicRun() && complexType.getApplyToDeterministicRun()){
			allowedIds = new HashSet<String>();
			allowedIds.add("main");
			allowedEnsembleIds.put(compoundModifierType, allowedIds);
		}

		// Reuses the set created for the deterministic run so both sources end up in one set; the
		// repeated put stores the same set object.
		if (complexType.getApplyToEnsemble()!=null && complexType.getApplyToEnsemble().length > 0) {
			if (allowedIds == null) {
				allowedIds = new HashSet<String>();
				allowedEnsembleIds.put(compoundModifierType, allowedIds);
			}
			Collections.addAll(allowedIds, complexType.getApplyToEnsemble());
			allowedEnsembleIds.put(compoundModifierType, allowedIds);
		}
	}

	/**
	 * Switch option types collect one filter per option like option modifiers, but store their
	 * start time straight into the start map without offsets, and their effective date as the
	 * valid-time marker. They have no end rule, so their default period starts and ends at the
	 * same time.
	 */
	private void createSwitchOptionModifiers(final ModifierTypesComplexType modifierTypesComplexType,
            final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
            final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
            final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getSwitchOptionModifierCount(); i++) {
        	final SwitchOptionModifierComplexType switchOptionModifierComplexType = modifierTypesComplexType.getSwitchOptionModifier(i);
            final String id = switchOptionModifierComplexType.getId();
            final String description = switchOptionModifierComplexType.getName();
            final TransformationTimeSeriesModifier modifierState = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1.0f, 1.0f, 0.0f);
			final SwitchOptionModifierType timeSeriesModifierType = new SwitchOptionModifierType(id
                    , description
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel"
                    , modifierState
                    , true
                    , false
                    , false);
            modifierBaseComplexTypes.put(timeSeriesModifierType, switchOptionModifierComplexType);
            handleModifierBaseComplexType(switchOptionModifierComplexType, modifierTypesConfigFile);
            modifierTypes.put(id, timeSeriesModifierType);
            final TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoiceCount()];
            for (int optionModifierCounter=0, size = switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoiceCount(); optionModifierCounter < size; optionModifierCounter++) {
            	final SwitchOptionModifierComplexTypeChoiceItem optionModifierComplexTypeChoiceItem = switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoice(optionModifierCounter).getSwitchOptionModifierComplexTypeChoiceItem();
                final TimeSeriesFilterComplexType timeSeriesFilterComplexType;
                if (optionModifierComplexTypeChoiceItem.getBooleanTimeSeries() != null) {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getBooleanTimeSeries();
                } else {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getTimeValueTimeSeries();
                }
                try {
                    timeSeriesFilters[optionModifierCounter] = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + modifierTypesConfigFile, e);
                    // As in createOptionModifiers, a validation failure stops the builder; this
                    // type stays registered without filters and later switch option modifiers are
                    // skipped.
                    return;
                }
            }
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, new TimeSeriesFilters(timeSeriesFilters));
            startDateComplexTypeMap.put(id, switchOptionModifierComplexType.getStartTime());
            if (switchOptionModifierComplexType.getEffectiveDate() != null) {
                validDateComplexTypeMap.put(id, switchOptionModifierComplexType.getEffectiveDate());
            }
            handleUserDefinedDescriptions(switchOptionModifierComplexType, timeSeriesModifierType);
            processEnsembleTypes(timeSeriesModifierType, switchOptionModifierComplexType);            
        }
    }

    /**
     * Each compound modifier pairs a current and a modified series per slider, stored interleaved
     * in one filter array. It uses a NaN constant as initial state and one-date default dates.
     */
    private void createCompoundModifiers(final ModifierTypesComplexType modifierTypesComplexType,
            final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
            final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
            final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {

        for (int i=0; i < modifierTypesComplexType.getCompoundModifierCount(); i++) {
            final CompoundModifierComplexType compoundModifierComplexType = modifierTypesComplexType.getCompoundModifier(i);
            final String id = compoundModifierComplexType.getId();
            final String description = compoundModifierComplexType.getName();
            final ConstantValueTimeSeriesModifier state = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
            final CompoundModifierType timeSeriesModifierType = new CompoundModifierType(id
                    , description
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor.StateModEditor"
                    , state
                    , true
                    , true
                    , false
                    , true);
            modifierBaseComplexTypes.put(timeSeriesModifierType, compoundModifierComplexType);
            modifierTypes.put(id, timeSeriesModifierType);
            // Two entries per slider: the current series at even index 2k and the modified series
            // at 2k+1, e.g. three sliders fill six slots, with slider 1 at indices 2 and 3.
            final TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[compoundModifierComplexType.getSliderCount() * 2];

            for (int sliderCounter=0, sliderSize = compoundModifierComplexType.getSliderCount(); sliderCounter < sliderSize; sliderCounter++) {
                final SliderComplexType sliderComplexType = compoundModifierComplexType.getSlider(sliderCounter);

                try {
                    timeSeriesFilters[sliderCounter*2] = TimeSeriesFilter.createFromCastor(sliderComplexType.getCurrentTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() +
                              " in time series for modifier " + id + '\n' + modifierTypesConfigFile, e);
                    // Either failure ends the builder; the type stays registered without filters,
                    // without dates and without expiry times, and compound modifiers after it are
                    // skipped.
                    return;
                }
                try {
                    timeSeriesFilters[sliderCounter*2+1] = TimeSeriesFilter.createFromCastor(sliderComplexType.getModifiedTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT);
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() +
                              " in time series for modifier " + id + '\n' + modifierTypesConfigFile, e);
                    return;
                }

            }
            handleModifierBaseComplexType(compoundModifierComplexType, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, new TimeSeriesFilters(timeSeriesFilters));
            handleOneDateModifierDates(compoundModifierComplexType.getOneDateModifierDatesGroup(), id);
            handleUserDefinedDescriptions(compoundModifierComplexType, timeSeriesModifierType);
            processEnsembleTypes(timeSeriesModifierType, compoundModifierComplexType);
        }
    }

    /**
     * Each high-low surge selection type edits the series of its modifier column and shows the
     * series of its reference columns. When no period dates are configured, it gets a start rule
     * of VALUE_0 and an end rule of VALUE_2, which getStartTime and getEndTime turn into the
     * requested period's start, shifted by the smallest time step, and its end.
     */
    private void createHighLowSurgeSelectionModifiers(final ModifierTypesComplexType modifierTypesComplexType, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
                                                      final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
                                                      final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {
        for (int i=0, size = modifierTypesComplexType.getHighLowSurgeSelectionModifierCount(); i < size; i++) {
            final HighLowSurgeSelectionModifierComplexType selectionModifierComplexType = modifierTypesComplexType.getHighLowSurgeSelectionModifier(i);
            final HighLowSurgeSelectionModifierType highLowSurgeSelectionModifierType = new HighLowSurgeSelectionModifierType(selectionModifierComplexType.getId()
                    , selectionModifierComplexType.getName()
                    , "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection.HighLowSurgeSelectionEditor"
                    , selectionModifierComplexType.getResolveInPlots()
                    ,  true
                    , true
                    , true
                    , new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1.0f, 1.0f, 0.0f)
                    , false, true, selectionModifierComplexType.getOnlyApplyLastModifier());

            modifierTypes.put(selectionModifierComplexType.getId(), highLowSurgeSelectionModifierType);
            final TimeSeriesFilterComplexType modifierTimeSeries = selectionModifierComplexType.getModifierColumn().getTimeSeries();
            // The single modifier column series is wrapped in an array so the array-based factory
            // can be used.
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(new TimeSeriesFilterComplexType[]{modifierTimeSeries}, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(highLowSurgeSelectionModifierType, timeSeriesFilters);

            final TimeSeriesFilterComplexType[] complexTypes = new TimeSeriesFilterComplexType[selectionModifierComplexType.getReferenceColumnCount()];
            // Reference column series keep config order in the array passed to the factory.
            for (int j = 0, size1 = selectionModifierComplexType.getReferenceColumnCount(); j < size1; j++) {
                complexTypes[j] = selectionModifierComplexType.getReferenceColumn(j).getTimeSeries();
            }
            final TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(complexTypes, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            if (referenceTimeSeriesFilters != TimeSeriesFilters.NONE && !referenceTimeSeriesFilters.isEmpty()) {
                modifierTypesReferenceTimeSeriesFilters.put(highLowSurgeSelectionModifierType, referenceTimeSeriesFilters);
            }
            modifierBaseComplexTypes.put(highLowSurgeSelectionModifierType, selectionModifierComplexType);
            
            // A bad expiry span is logged without a stack trace and no expiry is stored for the
            // id.
            if (selectionModifierComplexType.getExpiryTime() != null) {
                try {
                    long expiryTime = CastorUtils.createTimeSpanFromCastor(selectionModifierComplexType.getExpiryTime());
                    expiryTimes.put(selectionModifierComplexType.getId(), expiryTime);
                } catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + modifierTypesConfigFile);
                }
            }
			handleModifierBaseComplexType(selectionModifierComplexType, modifierTypesConfigFile);

            handleUserDefinedDescriptions(selectionModifierComplexType, highLowSurgeSelectionModifierType);

            final PeriodModifierDatesGroup periodModifierDatesGroup = selectionModifierComplexType.getPeriodModifierDatesGroup();
            if(periodModifierDatesGroup != null) {

                handlePeriodModifierDates(selectionModifierComplexType.getId(),
                        periodModifierDatesGroup.getDefaultStartTime(),
                        periodModifierDatesGroup.getOffsetDefaultStartTime(),
                        periodModifierDatesGroup.getDefaultEndTime(),
                        periodModifierDatesGroup.getOffsetDefaultEndTime(),
                        periodModifierDatesGroup.getDefaultValidTime(),
                        periodModifierDatesGroup.getOffsetValidTime());

            }else {
                // Passing null offsets and valid time stores only the two default rules; no valid
                // time is set for the type.
                handlePeriodModifierDates(selectionModifierComplexType.getId(),
                        DefaultStartTimeEnumStringType.VALUE_0,
                        null,
                        DefaultEndTimeEnumStringType.VALUE_2,
                        null,
                        null,
                        null);
            }
            processEnsembleTypes(highLowSurgeSelectionModifierType, selectionModifierComplexType);
        }
    }

    /**
     * Each single value type acts on its configured series and may read a default value from a
     * second series. Its dates follow the one-date rules, so its end time equals its start time.
     * The choice element and the one-date group are read without null checks and must be present
     * in the config.
     */
    private void createSingleValueModifiers(final ModifierTypesComplexType modifierTypesComplexType, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
                                            final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
                                            final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {
        for (int i=0, size = modifierTypesComplexType.getSingleValueModifierCount(); i < size; i++) {

            final SingleValueModifierTypeComplexType singleValueModifierTypeComplexType = modifierTypesComplexType.getSingleValueModifier(i);
            final String id = singleValueModifierTypeComplexType.getId();
            final String modifierTypeDescription = singleValueModifierTypeComplexType.getName();
            final SingleValueModifierType singleValueModifierType = new SingleValueModifierType(id, modifierTypeDescription, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel", new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1.0f, 1.0f, 0.0f), false, false, true);

            modifierTypes.put(id, singleValueModifierType);
            modifierBaseComplexTypes.put(singleValueModifierType, singleValueModifierTypeComplexType);

            final TimeSeriesFilterComplexType timeSeriesFilterComplexType = singleValueModifierTypeComplexType.getTimeSeries();
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(singleValueModifierType, timeSeriesFilters);

            final SingleValueModifierTypeComplexTypeChoice singleValueModifierTypeComplexTypeChoice = singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice();
            final TimeSeriesFilterComplexType defaultTimeSeriesFilterComplexType = singleValueModifierTypeComplexTypeChoice.getDefaultValueTimeSeries();

            // Without a default value series no entry is stored, so the default value map has no
            // key for this type.
            if (defaultTimeSeriesFilterComplexType != null) {
                final TimeSeriesFilters defaultTimeSeriesFilters = TimeSeriesFilter.createFromCastor(new TimeSeriesFilterComplexType[]{defaultTimeSeriesFilterComplexType}, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
                modifierTypesDefaultValueTimeSeriesFilters.put(singleValueModifierType, defaultTimeSeriesFilters);
            }

        	handleModifierBaseComplexType(singleValueModifierTypeComplexType, modifierTypesConfigFile);
            handleOneDateModifierDates(singleValueModifierTypeComplexType.getOneDateModifierDatesGroup(), id);
            handleUserDefinedDescriptions(singleValueModifierTypeComplexType, singleValueModifierType);
            processEnsembleTypes(singleValueModifierType, singleValueModifierTypeComplexType);
        }
    }

    /**
     * Each constant value type starts from a NaN constant over any time and uses period dates;
     * without a dates group it gets the open-ended default period.
     */
    private void createConstantValueModifiers(final ModifierTypesComplexType modifierTypesComplexType, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
                                              final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
                                              final RegionLocations locations, final TimeSteps timeSteps, final ConfigFile modifierTypesConfigFile) {
        for (int i=0, size = modifierTypesComplexType.getConstantValueModifierCount(); i < size; i++) {
            final ConstantValueModifierComplexType constantValueModifierComplexType = modifierTypesComplexType.getConstantValueModifier(i);
            final String id = constantValueModifierComplexType.getId();
            final String description = constantValueModifierComplexType.getName();
            final ConstantValueModifierType constantValueModifierType = new ConstantValueModifierType(id, description, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel", new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false, true);
            modifierTypes.put(id, constantValueModifierType);
        	handleModifierBaseComplexType(constantValueModifierComplexType, modifierTypesConfigFile);
            modifierBaseComplexTypes.put(constantValueModifierType, constantValueModifierComplexType);

            final TimeSeriesFilterComplexType timeSeriesFilterComplexType = constantValueModifierComplexType.getTimeSeries();
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(constantValueModifierType, timeSeriesFilters);

            handlePeriodModifierDates(constantValueModifierComplexType.getPeriodModifierDatesGroup(), id);
            handleUserDefinedDescriptions(constantValueModifierComplexType, constantValueModifierType);
            processEnsembleTypes(constantValueModifierType, constantValueModifierComplexType);
        }
    }


    /**
     * Each enumeration type maps each item's value to its display text and otherwise follows the
     * constant value pattern with period dates. A repeated item value keeps the text of the last
     * item.
     */
    private void createEnumerationModifiers(final ModifierTypesComplexType modifierTypesComplexType, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
                                            final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                            final ModuleInstanceSets moduleInstanceSets, final RegionLocations locations,
                                            final TimeSteps timeSteps,
                                            final ConfigFile modifierTypesConfigFile) {

        for (int i=0, size = modifierTypesComplexType.getEnumerationModifierCount(); i < size; i++) {
            final EnumerationModifierComplexType enumerationModifierComplexType = modifierTypesComplexType.getEnumerationModifier(i);
            final String id = enumerationModifierComplexType.getId();
            final String description = enumerationModifierComplexType.getName();
            final ConstantValueTimeSeriesModifier stateModifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
            final Map<String, String> enumerationTitles = new HashMap<String, String>();
            final String[] args = new String[enumerationModifierComplexType.getEnumeration().getItemCount()];
            for (int j = 0; j < args.length; j++) {
                enumerationTitles.put(enumerationModifierComplexType.getEnumeration().getItem(j).getValue(), enumerationModifierComplexType.getEnumeration().getItem(j).getText());
            }

            final EnumerationModifierType timeSeriesModifierType = new EnumerationModifierType(id, description, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.EnumerationModifierPanel", stateModifier, false, false, true, enumerationTitles);
        	handleModifierBaseComplexType(enumerationModifierComplexType, modifierTypesConfigFile);
            modifierBaseComplexTypes.put(timeSeriesModifierType, enumerationModifierComplexType);
            modifierTypes.put(id, timeSeriesModifierType);

            final TimeSeriesFilterComplexType timeSeriesFilterComplexType = enumerationModifierComplexType.getTimeSeries();
            final TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, modifierTypesConfigFile);
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, timeSeriesFilters);

            handlePeriodModifierDates(enumerationModifierComplexType.getPeriodModifierDatesGroup(), id);
            handleUserDefinedDescriptions(enumerationModifierComplexType, timeSeriesModifierType);
            processEnsembleTypes(timeSeriesModifierType, enumerationModifierComplexType);
        }
    }

    /**
     * Uses a step count of 1, so the result is one step of the smallest regular time step in
     * milliseconds, or 0 when none can be resolved.
     */
    public long getSmallestRegularTimeStep(final ModifierType modifierType, final Config config, final RegionConfig regionConfig, final Properties properties, WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, final Period period) {
        final int stepCount = 1;
        final TimeSeriesFilters timeSeriesFilters = modifierTypesTimeSeriesFilters.get(modifierType);

        return getOffset(stepCount, timeSeriesFilters,config, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, period);
    }

    /**
     * Shift in milliseconds equal to stepCount times the smallest regular time step of the first
     * module config file that touches the filters. It returns 0 when stepCount is 0, the filters
     * are null or empty, the workflow is NONE, the time step is missing or not equidistant, or
     * resolving fails with a DataStoreException. For example, stepCount 2 with a 15 minute step
     * gives 1800000.
     */
    public static long getOffset(final int stepCount, final TimeSeriesFilters timeSeriesFilters, final Config config, RegionConfig regionConfig, final Properties properties, final WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, final Period period) {

        if (stepCount==0)
            return 0;

        if (timeSeriesFilters != null && !timeSeriesFilters.isEmpty()) {
            final ModuleConfigQuickScanner moduleConfigQuickScanner = config.getModuleConfigQuickScanner();

            // Without a workflow there is no run to derive a time step from, so no shift is
            // applied.
            if (workflowDescriptor == WorkflowDescriptor.NONE) {
                // No start date...perform modifications long time ago
                return 0;
            }
            try {
                // Only the first returned config file is used to find the time step.
                final ConfigFile configFile = moduleConfigQuickScanner.getConfigFiles(timeSeriesFilters, period, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors)[0];
                final TimeStep timeStep = moduleConfigQuickScanner.getConfigFileSmallestRegularTimeStep(configFile, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);

                if (timeStep != null && timeStep.isEquidistantMillis())
                    return stepCount * timeStep.getStepMillis();
                return 0;
            } catch (DataStoreException e) {
            	log.error("Error resolving time step for workflow " + workflowDescriptor + ": " + e.getMessage(), e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Computes the start first because getEndTime may return or add to it; properties must not be
     * null, while the period's start and end feed the two calculations.
     */
    public Period getDefaultEnabledPeriod(final ModifierType modifierType, final Period period, final long defaultStartTime, final Config config, final Properties properties, final WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, final RegionConfig regionConfig) {

        if (properties== null) {
            throw new IllegalArgumentException("properties == null");
        }

        long startDate = getStartTime(modifierType, period.getStartTime(), defaultStartTime, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig);
        long endDate = getEndTime(startDate, period.getEndTime(),defaultStartTime, modifierType);
        return new Period(startDate, endDate);
    }

	/**
	 * Picks the base start from the type's start rule: VALUE_0 takes the period start, VALUE_1
	 * takes the given default start time, and a type without a rule starts at DateUtils.YEAR1800.
	 * A configured offset is then added; without one, VALUE_0 adds one smallest regular time step.
	 * For example, VALUE_0 with period start T and an hourly step gives T + 3600000.
	 */
	public long getStartTime(final ModifierType modifierType, final long periodStartTime, final long defaultStartTime, final Config config, final Properties properties, final WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, final RegionConfig regionConfig) {
                
        if (properties== null) {
            throw new IllegalArgumentException("properties == null");
        }

		final DefaultStartTimeEnumStringType defaultStartTime2 = startDateComplexTypeMap.get(modifierType.getId());
		if (defaultStartTime2 == null) {
			return DateUtils.YEAR1800;
		}
        long startDate;
		if (defaultStartTime2.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
                startDate = periodStartTime;
        } else if (defaultStartTime2.equals(DefaultStartTimeEnumStringType.VALUE_1)) {
			startDate = defaultStartTime;
        } else {
            // Any other enum value is rejected with an unchecked exception.
            throw new IllegalArgumentException("Unknown enumeration!");
        }

		if (offsetDefaultStartTimeMap.containsKey(modifierType.getId())) {
			startDate += offsetDefaultStartTimeMap.get(modifierType.getId());
		} else if ( defaultStartTime2.equals(DefaultStartTimeEnumStringType.VALUE_0)) { // if period is selected
            // The step lookup is made for a period starting at the requested start, so the step
            // matches the series that would be modified first.
            startDate += getSmallestRegularTimeStep(modifierType, config, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, Period.create(periodStartTime));
        }
		return startDate;
	}
    
    /**
     * Types with neither a start nor an end rule end at DateUtils.YEAR3000. A start rule without
     * an end rule, as for one-date and switch option types, ends at the start time. Otherwise
     * VALUE_0 takes the start time, VALUE_1 the default start time and VALUE_2 the period end,
     * plus any end offset. For example, VALUE_2 with period end E and a one day offset gives E +
     * 86400000.
     */
    public long getEndTime(final long startTime, final long periodEndTime, final long defaultStartTime, final ModifierType modifierType) throws IllegalArgumentException {
        final DefaultEndTimeEnumStringType defaultEndTime2 = endDateComplexTypeMap.get(modifierType.getId());
        final DefaultStartTimeEnumStringType defaultStartTime2 = startDateComplexTypeMap.get(modifierType.getId());
        long endDate;

        if (defaultEndTime2 == null && defaultStartTime2 == null) {
        	return DateUtils.YEAR3000;
        }

        // Returns before the offset step, so an end offset is never applied to a type without an
        // end rule.
        if (defaultEndTime2 == null) {
        	return startTime;
        }
        
        if (defaultEndTime2.equals(DefaultEndTimeEnumStringType.VALUE_0)) {
            endDate = startTime;
        } else if (defaultEndTime2.equals(DefaultEndTimeEnumStringType.VALUE_1)) {
            endDate = defaultStartTime;
        } else if (defaultEndTime2.equals(DefaultEndTimeEnumStringType.VALUE_2)) {
            endDate = periodEndTime;
        } else {
            throw new IllegalArgumentException("Unknown enumeration!");
        }
        if (offsetDefaultEndTimeMap.containsKey(modifierType.getId())) {
            endDate +=  offsetDefaultEndTimeMap.get(modifierType.getId());
        }

        return endDate;
    }

	/**
	 * Types without a valid-time marker never stop being valid and get Long.MAX_VALUE. With a
	 * marker the valid time is the creation time, plus the offset when one was configured; for
	 * example, creation time C and a six hour offset give C + 21600000.
	 */
	public long getValidTime(final String modifierId, final long creationTime) throws IllegalArgumentException {

		EmptyElement emptyElement = validDateComplexTypeMap.get(modifierId);
		if (emptyElement == null) {
			return Long.MAX_VALUE;
		}

		if (!offsetDefaultValidTimeMap.containsKey(modifierId)) {
			return creationTime;
		}
		return creationTime + offsetDefaultValidTimeMap.get(modifierId);
	}

    @Override
    public String toString() {
        // Identity check, so only the shared empty instance prints as "NONE".
        if (this == NONE) {
            return "NONE";
        }
        return super.toString();
    }

	/**
	 * Stores the description fields of one type as raw CompoundKey pairs of field id and
	 * description field, in config order. A null element or one with no fields leaves no entry, so
	 * getUserDefinedDescriptions returns EMPTY_KEY for that type.
	 */
	private void handleUserDefinedDescriptions(ModifierBaseComplexType complexType, ModifierType modifierType) {
		if (complexType == null || complexType.getUserDefinedDescriptionFieldCount() == 0) {
			return;
		}

		int count = complexType.getUserDefinedDescriptionFieldCount();

		CompoundKey[] descriptionFields = new CompoundKey[count];
		for (int i=0; i < count; i++) {
			ModifierUserDefinedDescriptionFieldComplexType field = complexType.getUserDefinedDescriptionField(i);
			descriptionFields[i] = new CompoundKey(field.getId(), field.getDescriptionField());
		}
		userDefinedDescriptons.put(modifierType, descriptionFields);
	}
    
    /**
     * True as soon as any registered type has at least one description field.
     */
    public boolean userDefinedDescriptionsAreDefined(){
        return !userDefinedDescriptons.isEmpty();
    }
    
    /**
     * Returns the stored array itself, or the shared EMPTY_KEY for a type without fields, so
     * callers must not modify the result.
     */
    public CompoundKey<String, String>[] getUserDefinedDescriptions(ModifierType modifierType) {
        if (!userDefinedDescriptons.containsKey(modifierType)) {
            return EMPTY_KEY;
        }
        return userDefinedDescriptons.get(modifierType);
    }
}
