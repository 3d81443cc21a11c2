/*
 * Builds and serves the registry of modifier types for one region, read from the modifier types
 * config file. The static create method checks its inputs, unmarshals the file with Castor and
 * runs the constructor. If the file is absent or any step throws, it returns the shared empty NONE
 * instance instead. The constructor calls one create method per modifier kind. Each of these
 * registers its types by id in modifierTypes and fills side maps with the source config element,
 * time series filters, expiry times, default date rules and description fields. The public methods
 * only read these maps, for example to derive the default start, end and valid times of a new
 * modification.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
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
import nl.ixvodex.fews.castor.ConditionalPredefinedLocationAttributeOptionsComplexType;
import nl.ixvodex.fews.castor.ConstantValueModifierComplexType;
import nl.ixvodex.fews.castor.EmptyElement;
import nl.ixvodex.fews.castor.EnumerationModifierComplexType;
import nl.ixvodex.fews.castor.LocationAttributeComplexType;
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
import nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexType;
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType;
import nl.ixvodex.fews.castor.SliderComplexType;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexType;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TabLayoutComplexType;
import nl.ixvodex.fews.castor.TableLayoutComplexType;
import nl.ixvodex.fews.castor.TemplateListItemComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantModifiersComplexType;
import nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType;
import nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType;
import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;
import nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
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
 * Only the constructor and the private create helpers it calls write to the maps below. After
 * construction, every public method reads them, though several getters hand out the live maps
 * themselves.
 */
public final class ModifierTypes {

    private static final Logger log = Logger.getLogger(ModifierTypes.class);

    /**
     * Shared empty registry that create returns whenever no usable config exists. Its maps stay
     * empty and autoCommit stays false, so isUndefined is true for it, and toString recognises it
     * by identity.
     */
    public static final ModifierTypes NONE = new ModifierTypes();

    /**
     * Copied from the config as the very last constructor step, so it stays false for NONE.
     */
    private boolean autoCommit = false;
    /**
     * Holds the Castor element each type was built from. It is keyed by the type object, not by
     * the id, so two types registered under the same id both keep their element here.
     */
    private final Map<ModifierType, ModifierBaseComplexType> modifierBaseComplexTypes = new HashMap<>();
    /**
     * Main registry, keyed by modifier id. A later put with the same id replaces the earlier type,
     * so the order of create calls in the constructor decides which kind wins a duplicate id.
     */
    private final Map<String, ModifierType> modifierTypes = new HashMap<>();
    /**
     * Filters that select the time series a type works on. Only the time series based kinds fill
     * this map; module parameter, rating curve and location attribute types get no entry.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = new HashMap<>();
    /**
     * Only time series modifiers add entries here, and only when their reference filters are
     * neither NONE nor empty.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesReferenceTimeSeriesFilters = new HashMap<>();
    /**
     * Only single value modifiers that configure a default value time series add entries here.
     */
    private final Map<ModifierType, TimeSeriesFilters> modifierTypesDefaultValueTimeSeriesFilters = new HashMap<>();
    /**
     * Parsed lifetime per modifier id. An id without an entry makes getExpiryTime return
     * Long.MIN_VALUE.
     */
    private final Map<String, Long> expiryTimes = new HashMap<>();
    /**
     * Parsed lifetime of deleted modifications per id, with the same Long.MIN_VALUE fallback in
     * its getter.
     */
    private final Map<String, Long> expiryTimesDeletedModifiers = new HashMap<>();
    /**
     * Default start rule per modifier id. A key being present makes hasStartDate true and decides
     * the branch that getStartTime and getEndTime take.
     */
    private final Map<String, DefaultStartTimeEnumStringType> startDateComplexTypeMap = new HashMap<>();
    /**
     * Offset added to the default start time. When a VALUE_0 start has no entry here, getStartTime
     * adds one smallest regular time step instead.
     */
    private final Map<String, Long> offsetDefaultStartTimeMap = new HashMap<>();
    /**
     * Offset added to the default end time in getEndTime. Unlike the start, an absent end offset
     * gets no time step fallback.
     */
    private final Map<String, Long> offsetDefaultEndTimeMap = new HashMap<>();
    /**
     * Offset used by getValidTime. It is filled only when the same id also has a default valid
     * time element.
     */
    private final Map<String, Long> offsetDefaultValidTimeMap = new HashMap<>();
    /**
     * Default end rule per id. It is filled only by period date groups, so single date kinds and
     * switch options have no entry here.
     */
    private final Map<String, DefaultEndTimeEnumStringType> endDateComplexTypeMap = new HashMap<>();
    /**
     * Only the key matters here. Any entry makes hasValidDate true and makes getValidTime return
     * time zero plus an optional offset instead of Long.MAX_VALUE.
     */
    private final Map<String, EmptyElement> validDateComplexTypeMap = new HashMap<>();
    /**
     * Holds ids, not type objects, of every kind that edits module parameters or model settings
     * rather than time series. isTimeSeriesModifier excludes the ids found here.
     */
    private final Set<String> moduleParameterModifiers = new HashSet<>();
    /**
     * Location attribute types. Membership marks a type for isLocationAttributeModifier and
     * excludes it from isTimeSeriesModifier.
     */
    private final Set<ModifierType> locationAttributeModifiers = new HashSet<>();
    /**
     * Maps a group id to the modifier ids listed in it, in config order. If a group id is repeated
     * in the config, only the last list is kept.
     */
    private final HashMap<String, ArrayList<String>> modifiersGroups = new HashMap<>();
    /**
     * Rating curve types. Membership is what keeps isTimeSeriesModifier from counting them as time
     * series modifiers.
     */
    private final Set<ModifierType> ratingCurveModifiers = new HashSet<>();
    /**
     * Maps an attribute definition to the locations over which its modifications are shared. If
     * the same attribute appears in several shared blocks, the last block's locations win.
     */
    private final Map<AttributeDef, Locations> sharedLocationAttributeModifiers = new HashMap<>();
    /**
     * Id and description field pairs per type, in config order. Types without description fields
     * have no entry at all.
     */
    private final Map<ModifierType, CompoundKey<String, String>[]> userDefinedDescriptons = new HashMap<>();

    /**
     * Returns a fresh array in HashSet iteration order, which is not defined, so callers cannot
     * change the set through it.
     */
    public ModifierType[] getLocationAttributeModifiers() {
        return locationAttributeModifiers.toArray(new ModifierType[locationAttributeModifiers.size()]);
    }

    /**
     * Returns true as soon as one registered type is a TimeSeriesModifierType whose editInPlots
     * flag is set. It returns false for an empty registry such as NONE.
     */
    public boolean allowModificationsInPlot() {
        for (ModifierType modifierEditorType : modifierTypes.values())
            if (modifierEditorType instanceof TimeSeriesModifierType && ((TimeSeriesModifierType) modifierEditorType).isEditInPlots())
                return true;

        return false;
    }

    /**
     * Returns the live set rather than a copy, so changes made by a caller are seen by
     * isTimeSeriesModifier.
     */
    public Set<ModifierType> getRatingCurveModifiers() {
        return ratingCurveModifiers;
    }

    /**
     * True for NONE and for any config that defines no modifier types, even if it still defines
     * modifier groups.
     */
    public boolean isUndefined() {
        return modifierTypes.isEmpty();
    }

    public ModifierType getModifierType(String id) {
        return modifierTypes.get(id);
    }

    /**
     * Fresh array in HashMap order, which is not stable across runs.
     */
    public ModifierType[] getAllModifiers() {
        return modifierTypes.values().toArray(new ModifierType[modifierTypes.size()]);
    }


    /**
     * Id based variant of getEnabledModifierTypes. An empty group list means every registered id.
     * Otherwise the result is the union of the ids listed in the named groups, and each unknown
     * group is logged and skipped. Ids listed in a group are returned even when no type was
     * registered under them.
     */
    @Deprecated
    public Set<String> enabledModifiersIds(List<String> enabledModifierGroups) {
        if (enabledModifierGroups.isEmpty()) {
            Set<String> allMods = new HashSet<>();
            allMods.addAll(modifierTypes.keySet());
            return allMods;
        }
        Set<String> res = new HashSet<>();
        // If every named group is unknown, the result is empty rather than all ids. Only an empty
        // input list selects everything.
        for (int i = 0, n = enabledModifierGroups.size(); i < n; i++) {
            ArrayList<String> modifiers = modifiersGroups.get(enabledModifierGroups.get(i));
            if (modifiers == null) {
                log.warn("Unknown modifiers group " + enabledModifierGroups.get(i));
                continue;
            }
            for (int j = 0, m = modifiers.size(); j < m; j++)
                res.add(modifiers.get(j));
        }
        return res;
    }


    /**
     * Same selection as enabledModifiersIds, but resolved to types through modifierTypes. Example:
     * groups A = [x, y] and B = [y, z], both enabled, give {x, y, z}, with y only once because the
     * result is a set. An id named in a group but never registered resolves to null, and that null
     * goes into the set.
     */
    public Set<ModifierType> getEnabledModifierTypes(List<String> enabledModifierGroups) {
        if (enabledModifierGroups.isEmpty()) {
            Set<ModifierType> allMods = new HashSet<>();
            allMods.addAll(modifierTypes.values());
            return allMods;
        }
        Set<ModifierType> res = new HashSet<>();
        for (int i = 0, n = enabledModifierGroups.size(); i < n; i++) {
            ArrayList<String> modifiers = modifiersGroups.get(enabledModifierGroups.get(i));
            if (modifiers == null) {
                log.warn("Unknown modifiers group " + enabledModifierGroups.get(i));
                continue;
            }
            for (int j = 0, m = modifiers.size(); j < m; j++)
                res.add(modifierTypes.get(modifiers.get(j)));
        }
        return res;
    }


    /**
     * Returns the maximum lifetime of a modification of the given type.
     *
     * @param modType type of the modifier
     * @return maximum lifetime for the modifier in millis
     */
    public long getExpiryTime(String modType) {
        // containsKey is checked first because the map holds boxed Longs. A plain get on a missing
        // key would return null, and unboxing that into the primitive return value would throw.
        if (expiryTimes.containsKey(modType)) {
            return expiryTimes.get(modType);
        }
        // Long.MIN_VALUE tells callers that no lifetime was configured for this id.
        return Long.MIN_VALUE;
    }

    /**
     * Same lookup for deleted modifications, with the same containsKey guard and the same
     * Long.MIN_VALUE fallback.
     */
    public long getExpiryTimeDeletedModifier(String modType) {
        if (expiryTimesDeletedModifiers.containsKey(modType))
            return expiryTimesDeletedModifiers.get(modType);
        return Long.MIN_VALUE;
    }

    /**
     * Factory for region config loading. A null argument is a programming error and throws
     * IllegalArgumentException. Config problems are logged instead and degrade to NONE, so callers
     * always receive a non-null registry.
     */
    static ModifierTypes create(ConfigFileSelection<RegionConfigType> configFiles,
                                RegionLocations locations,
                                LocationSets locationSets,
                                RegionParameters parameters,
                                RegionQualifiers qualifiers,
                                ModuleInstanceDescriptors moduleInstanceDescriptors,
                                ModuleInstanceSets moduleInstanceSets,
                                TimeSteps timeSteps) {
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");
        if (locations == null)
            throw new IllegalArgumentException("locations == null");
        if (locationSets == null)
            throw new IllegalArgumentException("locationSets == null");
        if (parameters == null)
            throw new IllegalArgumentException("parameters == null");
        if (qualifiers == null)
            throw new IllegalArgumentException("qualifiers == null");
        if (moduleInstanceDescriptors == null)
            throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        if (moduleInstanceSets == null)
            throw new IllegalArgumentException("moduleInstanceSets == null");
        if (timeSteps == null)
            throw new IllegalArgumentException("timeSteps == null");

        // A selection without a modifier types file means the region has no modifiers, which is
        // signalled by NONE.
        ConfigFile configFile = configFiles.get(RegionConfigType.MODIFIER_TYPES);

        if (configFile == null)
            return NONE;

        ModifierTypesComplexType modifierTypesComplexType;
        // Every exception from unmarshalling is caught, not only validation errors, so a malformed
        // file yields NONE rather than an exception.
        try {
            modifierTypesComplexType = configFile.unmarshal(ModifierTypesComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }

        // The constructor can throw from any create step, for example the RuntimeException raised
        // for an invalid valid time offset. Such a failure also yields NONE, and every type built
        // so far is discarded with the half-built instance.
        try {
            return new ModifierTypes(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }


    /**
     * The lookup is by type object, so pass the instance held by this registry. It returns null
     * for types this registry did not build.
     */
    public ModifierBaseComplexType getModifierBaseComplexType(ModifierType modifierType) {
        return modifierBaseComplexTypes.get(modifierType);
    }

    /**
     * True when a default valid time or a switch option's effective date was configured for the
     * id, whether or not an offset was also given.
     */
    public boolean hasValidDate(String modifierType) {
        return validDateComplexTypeMap.containsKey(modifierType);
    }

    /**
     * True for ids with a period or single date group, and for every switch option. Without it,
     * getStartTime returns YEAR1800.
     */
    public boolean hasStartDate(String modifierType) {
        return startDateComplexTypeMap.containsKey(modifierType);
    }

    /**
     * True only for ids whose period dates group supplied an end rule. Without it, getEndTime
     * returns either the start time or YEAR3000.
     */
    public boolean hasEndDate(String modifierType) {
        return endDateComplexTypeMap.containsKey(modifierType);
    }

    /**
     * Used only for NONE, so every map stays empty and autoCommit stays false.
     */
    private ModifierTypes() {
    }

    public String[] getModuleParameterModifiers() {
        return moduleParameterModifiers.toArray(new String[moduleParameterModifiers.size()]);
    }

    /**
     * Returns the live map, not a copy, so callers share it with this registry.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesDefaultValueTimeSeriesFilters() {
        return modifierTypesDefaultValueTimeSeriesFilters;
    }

    /**
     * Live map. getSmallestRegularTimeStep reads it too, so changing an entry also changes that
     * result.
     */
    public Map<ModifierType, TimeSeriesFilters> getModifierTypesTimeSeriesFilters() {
        return modifierTypesTimeSeriesFilters;
    }

    public Map<ModifierType, TimeSeriesFilters> getModifierTypesReferenceTimeSeriesFilters() {
        return modifierTypesReferenceTimeSeriesFilters;
    }

    /**
     * The create calls run in a fixed order. Each writes into modifierTypes by id, so a later kind
     * replaces an earlier one with the same id, while the earlier type's entries in the other
     * maps, which are keyed by type, remain. The location attribute step also receives
     * sharedLocationAttributeModifiers explicitly and fills it.
     */
    public ModifierTypes(ModifierTypesComplexType modifierTypesComplexType,
                         LocationSets locationSets,
                         RegionParameters parameters,
                         RegionQualifiers qualifiers,
                         ModuleInstanceDescriptors moduleInstanceDescriptors,
                         ModuleInstanceSets moduleInstanceSets,
                         RegionLocations locations,
                         TimeSteps timeSteps,
                         ConfigFile configFile) {
        createEnumerationModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createConstantValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createSingleValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createCompoundModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createSwitchOptionModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createOptionModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createMissingValueModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createTimeSeriesModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        createMarkUnreliableModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile);
        // The kinds from here to the module and rating curve steps edit model settings rather than
        // time series. They need no location, parameter or time step context, so they take only
        // the config element and the file.
        createAdjustQBlendingStepsModifier(modifierTypesComplexType, configFile);
        createChangeWeightTimesModifier(modifierTypesComplexType, configFile);
        createDisableAdjustQModifier(modifierTypesComplexType, configFile);
        createSampleHistoricalSampleYearsModifier(modifierTypesComplexType, configFile);
        createMergeSimpleReverseOrderModifier(modifierTypesComplexType, configFile);
        createTimeShiftConstantModifier(modifierTypesComplexType, configFile);
        createUnitHgModifier(modifierTypesComplexType, configFile);
        createModuleParameterModifiers(modifierTypesComplexType, configFile);
        createPriorityModifiers(modifierTypesComplexType, configFile);
        createMultipleModuleModifiers(modifierTypesComplexType, configFile);
        createRatingCurveModifiers(modifierTypesComplexType, configFile);
        createLocationAttributeModifiers(modifierTypesComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, configFile, sharedLocationAttributeModifiers);


        // Groups are stored as plain id lists. Nothing here checks that the ids exist, which is
        // why getEnabledModifierTypes can meet ids that resolve to null.
        for (int j = 0, m = modifierTypesComplexType.getModifiersGroupCount(); j < m; j++) {
            ModifiersGroupComplexType modifiersGroupComplexType = modifierTypesComplexType.getModifiersGroup(j);
            String id = modifiersGroupComplexType.getId();
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0, n = modifiersGroupComplexType.getModifierIdCount(); i < n; i++) {
                list.add(modifiersGroupComplexType.getModifierId(i));
            }
            modifiersGroups.put(id, list);
        }
        // Read last, so a throw in any earlier step leaves this flag unset. create then discards
        // the instance and returns NONE.
        autoCommit = modifierTypesComplexType.getAutoCommit();
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * Only switch option types report that just the most recently created modification should stay
     * enabled. An unknown id gives false.
     */
    public boolean onlyLastCreatedModifierShouldBeEnabled(String modifierType) {
        ModifierType modifierEditorType = modifierTypes.get(modifierType);
        if (modifierEditorType == null)
            return false;
        return modifierEditorType instanceof SwitchOptionModifierType;
    }

    /**
     * A missing container means the config has no rating curve modifiers. Otherwise the table kind
     * and the shift-multiply kind are each built when present, each with its own editor class and
     * default modifier object.
     */
    private void createRatingCurveModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        RatingCurveModifiersComplexType ratingCurveModifiers = modifierTypesComplexType.getRatingCurveModifiers();
        if (ratingCurveModifiers == null) {
            return; // no concrete rating curve modifiers defined
        }

        if (ratingCurveModifiers.getTableRatingCurveModifier() != null) {
            createRatingCurveModifier(ratingCurveModifiers.getTableRatingCurveModifier(), null,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.TableRatingCurveModifierPanel",
                    TableRatingCurveModifier.DEFAULT, configFile);
        }
        if (ratingCurveModifiers.getShiftMultiplyRatingCurveModifier() != null) {
            createRatingCurveModifier(ratingCurveModifiers.getShiftMultiplyRatingCurveModifier(), OperationType.ADD,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.RatingCurveModifierPanel",
                    TransformationRatingCurveModifier.DEFAULT, configFile);
        }
    }

    /**
     * Registers one rating curve type with expiry times, optional period dates and description
     * fields. These types get no time series filters, and membership in ratingCurveModifiers is
     * what separates them from time series modifiers.
     */
    private void createRatingCurveModifier(RatingCurveModifierComplexType modifierComplexType, OperationType operationType, String className, Object defaultModifier, ConfigFile configFile) {
        addExpiryTimes(modifierComplexType, configFile);
        String id = modifierComplexType.getId();
        String name = modifierComplexType.getName();

        ModifierType modifierEditorType;
        if (operationType != null) {
            modifierEditorType = new TableRatingCurveModifierType(id, name, className,
                    defaultModifier, false, false, false, operationType);
        } else {
            modifierEditorType = new ShiftMultiplyRatingCurveModifier(id, name, className,
                    defaultModifier, false, false, false);
        }

        modifierTypes.put(id, modifierEditorType);
        // handlePeriodModifierDates accepts a null group. In that case the type gets no default
        // dates, so getStartTime gives YEAR1800 and getEndTime gives YEAR3000.
        handlePeriodModifierDates(modifierComplexType.getPeriodModifierDatesGroup(), id);
        ratingCurveModifiers.add(modifierEditorType);
        modifierBaseComplexTypes.put(modifierEditorType, modifierComplexType);
        handleUserDefinedDescriptions(modifierComplexType, modifierEditorType);
    }

    /**
     * Handles kinds that have one date only. It records the default start rule and an optional
     * start offset, but no end rule, so getEndTime returns the computed start time for these ids.
     * It expects a non-null group.
     */
    private void handleOneDateModifierDates(OneDateModifierDatesGroup oneDateModifierDatesGroup,String id) {
        startDateComplexTypeMap.put(id, oneDateModifierDatesGroup.getDefaultTime());
        if(oneDateModifierDatesGroup.getOffsetDefaultTime() != null){
            try{
                long offset =  CastorUtils.createTimeShiftFromCastor(oneDateModifierDatesGroup.getOffsetDefaultTime());
                offsetDefaultStartTimeMap.put(id,offset);
            } catch (ValidationException e) {
                // The offset is logged and dropped. For a VALUE_0 start, getStartTime then falls
                // back to adding one smallest regular time step.
                log.error("Config.Error:" + e.getMessage()+ " for modifier "+id, e);
            }
        }
    }

    /**
     * Records the start and end rules of period based kinds together with their optional offsets
     * and valid time. A null group records nothing.
     */
    private void handlePeriodModifierDates(PeriodModifierDatesGroup periodModifierDatesGroup, String id) {
        if (periodModifierDatesGroup == null) {
            return;
        }
        startDateComplexTypeMap.put(id, periodModifierDatesGroup.getDefaultStartTime());
        endDateComplexTypeMap.put(id, periodModifierDatesGroup.getDefaultEndTime());
        // A start or end offset that fails validation is logged and skipped. The period then uses
        // its base time without that offset.
        if (periodModifierDatesGroup.getOffsetDefaultEndTime() != null) {
            try {
                long offset = CastorUtils.createTimeShiftFromCastor(periodModifierDatesGroup.getOffsetDefaultEndTime());
                offsetDefaultEndTimeMap.put(id, offset);
            } catch (ValidationException e) {
                log.error("Config.Error:" + e.getMessage() + " for modifier " + id, e);
            }
        }
        if (periodModifierDatesGroup.getOffsetDefaultStartTime() != null) {
            try {
                long offset = CastorUtils.createTimeShiftFromCastor(periodModifierDatesGroup.getOffsetDefaultStartTime());
                offsetDefaultStartTimeMap.put(id, offset);
            } catch (ValidationException e) {
                log.error("Config.Error:" + e.getMessage() + " for modifier " + id, e);
            }
        }
        // The valid time offset is read only when a default valid time element is present. An
        // offset given on its own is ignored.
        if (periodModifierDatesGroup.getDefaultValidTime() != null) {
            validDateComplexTypeMap.put(id, periodModifierDatesGroup.getDefaultValidTime());

            if (periodModifierDatesGroup.getOffsetValidTime() != null) {
                try {
                    long offset = CastorUtils.createTimeShiftFromCastor(periodModifierDatesGroup.getOffsetValidTime());
                    offsetDefaultValidTimeMap.put(id, offset);
                } catch (ValidationException e) {
                    // Unlike the start and end offsets, an invalid valid time offset is rethrown
                    // unchecked. The constructor does not catch it, so create turns the whole
                    // config into NONE.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds one multiple-model parameter type per config entry. Each choice is either a number
     * parameter or a single table row parameter, and both add their id to the preferred display
     * order in config order. XY editors and hidden parameters then complete the config. The type
     * counts as a module parameter modifier and gets no time series filters.
     */
    private void createMultipleModuleModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getMultipleModuleParameterModifierCount(); i < n; i++) {
            MultipleModuleModifierComplexType multipleModelComplexType = modifierTypesComplexType.getMultipleModuleParameterModifier(i);
            addExpiryTimes(multipleModelComplexType, configFile);
            String id = multipleModelComplexType.getId();
            String name = multipleModelComplexType.getName();
            // Only a valid time marker is taken here, with no start or end rule. getStartTime
            // therefore gives YEAR1800 and getEndTime gives YEAR3000 for these types.
            if (multipleModelComplexType.getDefaultValidTime() != null)
                validDateComplexTypeMap.put(id, multipleModelComplexType.getDefaultValidTime());
            MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig = new MultipleModuleParameterModifierConfig();

            ArrayList<String> preferredDisplayOrder = new ArrayList<>();

            for (int k = 0, m = multipleModelComplexType.getMultipleModuleModifierComplexTypeChoiceCount(); k < m; k++) {
                MultipleModuleModifierComplexTypeChoice choice = multipleModelComplexType.getMultipleModuleModifierComplexTypeChoice(k);
                if (choice.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter() != null) {
                    MultipleModuleNumberParameterComplexType complexType = choice.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter();
                    String parameterId = complexType.getId();
                    preferredDisplayOrder.add(parameterId);
                    // Missing bounds become infinities so an unset limit never restricts the
                    // value. Example: a parameter configured only with a minimum of 0 gets the
                    // range 0 to positive infinity.
                    float minimumValue = complexType.hasMinimumValue() ? complexType.getMinimumValue() : Float.NEGATIVE_INFINITY;
                    float maximumValue = complexType.hasMaximumValue() ? complexType.getMaximumValue() : Float.POSITIVE_INFINITY;
                    MultipleModuleNumberParameterComplexTypeChoice multipleModuleNumberParameterComplexTypeChoice = complexType.getMultipleModuleNumberParameterComplexTypeChoice();
                    // Relations are optional. Without the nested choice, the inter-model relation,
                    // the intra-model relation and the related parameter id are all passed on as
                    // null.
                    ModuleParameterRelationEnumStringType interModelRelationComplexType = multipleModuleNumberParameterComplexTypeChoice != null ? multipleModuleNumberParameterComplexTypeChoice.getInterModelRelation() : null;
                    String interModelRelation = interModelRelationComplexType != null ? interModelRelationComplexType.toString() : null;
                    ModuleParameterIntraModelRelationComplexType intraModelRelationComplexType = multipleModuleNumberParameterComplexTypeChoice != null ? complexType.getMultipleModuleNumberParameterComplexTypeChoice().getIntraModelRelation() : null;
                    String intraModelRelation = intraModelRelationComplexType != null ? intraModelRelationComplexType.getRelation().toString() : null;
                    String relatedModuleParameterId = intraModelRelationComplexType != null ? intraModelRelationComplexType.getRelatedModuleParameterId() : null;
                    multipleModuleParameterModifierConfig.addNumberParameterConfig(parameterId, minimumValue, maximumValue, interModelRelation, intraModelRelation, relatedModuleParameterId);
                }
                if (choice.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter() != null) {
                    MultipleModuleSingleTableRowParameterComplexType complexType = choice.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter();
                    preferredDisplayOrder.add(complexType.getId());
                    String xAxisTitle = complexType.getXAxisTitle();
                    String yAxisTitle = complexType.getYAxisTitle();
                    String[] columnNames = new String[complexType.getColumnNameCount()];
                    for (int j = 0; j < columnNames.length; j++) {
                        columnNames[j] = complexType.getColumnName(j);
                    }
                    // The axis switch counts only when the element is present and true. An absent
                    // element means false.
                    multipleModuleParameterModifierConfig.addTableParameterConfig(complexType.getId(), xAxisTitle, yAxisTitle, columnNames, complexType.hasSwitchAxis() && complexType.getSwitchAxis());
                }
            }

            multipleModuleParameterModifierConfig.setPreferredDisplayOrder(preferredDisplayOrder);

            for (int j = 0, userDefinedXYEditorCount = multipleModelComplexType.getUserDefinedXYEditorCount(); j < userDefinedXYEditorCount; j++) {
                UserDefinedXYEditorComplexType userDefinedXYEditorComplexType = multipleModelComplexType.getUserDefinedXYEditor(j);
                multipleModuleParameterModifierConfig.addUserDefinedXYEditorConfig(userDefinedXYEditorComplexType.getXAxisParameterId()
                        , userDefinedXYEditorComplexType.getXAxisStart()
                        , userDefinedXYEditorComplexType.getXAxisEnd()
                        , userDefinedXYEditorComplexType.getXAxisScaleUnit()
                        , userDefinedXYEditorComplexType.getInvertXAxis()
                        , userDefinedXYEditorComplexType.getExpression()
                        , userDefinedXYEditorComplexType.getXAxisTitle()
                        , userDefinedXYEditorComplexType.getYAxisTitle());
            }

            // The list is set only when the hide element exists, so without it the config keeps
            // its own default.
            if (multipleModelComplexType.getHideParameters() != null) {
                ArrayList<String> hiddenParameters = new ArrayList<>();
                for (int j = 0; j < multipleModelComplexType.getHideParameters().getParameterIdCount(); j++) {
                    hiddenParameters.add(multipleModelComplexType.getHideParameters().getParameterId(j));
                }
                multipleModuleParameterModifierConfig.setHideParameters(hiddenParameters);
            }

            // A second list of the same parameter ids, in choice order and built the same way as
            // the display order, which is handed to the type itself.
            ArrayList<String> list = new ArrayList<>();
            for (int k = 0; k < multipleModelComplexType.getMultipleModuleModifierComplexTypeChoice().length; k++) {
                MultipleModuleModifierComplexTypeChoiceItem item = multipleModelComplexType.getMultipleModuleModifierComplexTypeChoice()[k].getMultipleModuleModifierComplexTypeChoiceItem();
                if (item.getNumberParameter() != null) {
                    list.add(item.getNumberParameter().getId());
                } else if (item.getSingleTableRowParameter() != null) {
                    list.add(item.getSingleTableRowParameter().getId());
                }
            }

            MultipleModelParameterModifierType modifierEditorType = new MultipleModelParameterModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifierPanel",
                    multipleModuleParameterModifierConfig,
                    list
            );

            modifierTypes.put(id, modifierEditorType);
            // Registered as a module parameter modifier so isTimeSeriesModifier returns false for
            // it.
            moduleParameterModifiers.add(modifierEditorType.getId());
            modifierBaseComplexTypes.put(modifierEditorType, multipleModelComplexType);
            handleUserDefinedDescriptions(multipleModelComplexType, modifierEditorType);
        }
    }

    /**
     * Each entry collects its editable parameter ids from its filter. Explicit ids come first,
     * then the ids of the predefined group, so for explicit [a, b] and a group with [c] the list
     * is [a, b, c]. Without a filter the list stays empty.
     */
    private void createModuleParameterModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        for (int i = 0, m = modifierTypesComplexType.getModuleParameterModifierCount(); i < m; i++) {
            ModuleParameterModifierComplexType moduleParameterModifierComplexType = modifierTypesComplexType.getModuleParameterModifier(i);
            addExpiryTimes(moduleParameterModifierComplexType, configFile);
            String id = moduleParameterModifierComplexType.getId();
            String name = moduleParameterModifierComplexType.getName();
            // Only a valid time marker is taken here. There is no start or end rule, so the
            // default period runs from YEAR1800 to YEAR3000.
            if (moduleParameterModifierComplexType.getDefaultValidTime() != null)
                validDateComplexTypeMap.put(id, moduleParameterModifierComplexType.getDefaultValidTime());
            ArrayList<String> parameters = new ArrayList<>();
            if (moduleParameterModifierComplexType.getFilter() != null) {
                for (int j = 0; j < moduleParameterModifierComplexType.getFilter().getModuleParameterIdCount(); j++) {
                    parameters.add(moduleParameterModifierComplexType.getFilter().getModuleParameterId(j));
                }
                PredefinedModuleParameterGroup predefinedModuleParameterGroup = moduleParameterModifierComplexType.getFilter().getPredefinedModuleParameterGroup();
                if (predefinedModuleParameterGroup != null) {
                    for (int j = 0; j < predefinedModuleParameterGroup.getModuleParameterCount(); j++) {
                        parameters.add(predefinedModuleParameterGroup.getModuleParameter(j).getId());
                    }
                }
            }
            ModuleParameterModifierType modifierEditorType = new ModuleParameterModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesPanel",
                    moduleParameterModifierComplexType.getOverwriteParameterValues(),
                    parameters);
            modifierTypes.put(id, modifierEditorType);
            moduleParameterModifiers.add(id);
            modifierBaseComplexTypes.put(modifierEditorType, moduleParameterModifierComplexType);
            handleUserDefinedDescriptions(moduleParameterModifierComplexType, modifierEditorType);
        }

    }

    /**
     * Each priority modifier edits a table for a single module parameter id. Like module parameter
     * modifiers, it gets only a valid time marker, no start or end rule and no time series
     * filters.
     */
    private void createPriorityModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        for (int i = 0, m = modifierTypesComplexType.getPriorityModifierCount(); i < m; i++) {
            PriorityModifierComplexType priorityModifier = modifierTypesComplexType.getPriorityModifier(i);
            addExpiryTimes(priorityModifier, configFile);
            String id = priorityModifier.getId();
            String name = priorityModifier.getName();
            if (priorityModifier.getDefaultValidTime() != null)
                validDateComplexTypeMap.put(id, priorityModifier.getDefaultValidTime());
            TableModuleParameterModifierType modifierEditorType = new TableModuleParameterModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.ModuleParameterTablePanel",
                    priorityModifier.getOverwriteParameterValues(),
                    priorityModifier.getModuleParameterId());
            modifierTypes.put(id, modifierEditorType);
            moduleParameterModifiers.add(id);
            modifierBaseComplexTypes.put(modifierEditorType, priorityModifier);
            handleUserDefinedDescriptions(priorityModifier, modifierEditorType);
        }
    }

    /**
     * Only the change ordinates element inside the unit hydrograph container is read. A missing
     * container or element leaves nothing registered, and at most one type results.
     */
    private void createUnitHgModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        UnitHydrographModifiersComplexType unitHydrographModifiers = modifierTypesComplexType.getUnitHydrographModifiers();
        if (unitHydrographModifiers == null || unitHydrographModifiers.getChangeOrdinatesModifier() == null)
            return;
        ChangeOrdinatesModifierComplexType changeOrdinatesModifier = unitHydrographModifiers.getChangeOrdinatesModifier();
        addExpiryTimes(changeOrdinatesModifier, configFile);
        String id = changeOrdinatesModifier.getId();
        String name = changeOrdinatesModifier.getName();

        ChangeOrdinatesModifierType modifierEditorType = new ChangeOrdinatesModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.UnitHGEditorPanel",
                null, false, false, false);
        modifierTypes.put(id, modifierEditorType);
        // Unlike the other single-element kinds in this group, this one takes period dates, so it
        // can have default start and end rules.
        handlePeriodModifierDates(changeOrdinatesModifier.getPeriodModifierDatesGroup(), id);
        modifierBaseComplexTypes.put(modifierEditorType, changeOrdinatesModifier);
        moduleParameterModifiers.add(id);
        handleUserDefinedDescriptions(changeOrdinatesModifier, modifierEditorType);
    }

    /**
     * Registers at most one time shift type. It takes no default dates, so getStartTime gives
     * YEAR1800 and getEndTime gives YEAR3000 for it.
     */
    private void createTimeShiftConstantModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {

        TimeShiftConstantModifiersComplexType timeShiftConstantModifiersComplexType = modifierTypesComplexType.getTimeShiftConstantModifiers();
        if (timeShiftConstantModifiersComplexType == null || timeShiftConstantModifiersComplexType.getTimeShiftModifier() == null)
            return;
        TimeShiftConstantModifierComplexType timeShiftModifier = timeShiftConstantModifiersComplexType.getTimeShiftModifier();
        addExpiryTimes(timeShiftModifier, configFile);
        String id = timeShiftModifier.getId();
        String name = timeShiftModifier.getName();

        TimeShiftConstantModifierType modifierEditorType = new TimeShiftConstantModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.TimeShiftConstantPanel",
                null, false, false, true);
        modifierTypes.put(id, modifierEditorType);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierEditorType, timeShiftModifier);
        handleUserDefinedDescriptions(timeShiftModifier, modifierEditorType);
    }

    /**
     * Registers at most one reverse order type, which takes period dates if configured. It counts
     * as a module parameter modifier.
     */
    private void createMergeSimpleReverseOrderModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        MergeSimpleModifiersComplexType mergeSimpleModifiers = modifierTypesComplexType.getMergeSimpleModifiers();
        if (mergeSimpleModifiers == null || mergeSimpleModifiers.getReverseOrderModifiers() == null)
            return;
        ReverseOrderModifiersComplexType reverseOrderModifier = mergeSimpleModifiers.getReverseOrderModifiers();
        addExpiryTimes(reverseOrderModifier, configFile);
        String id = reverseOrderModifier.getId();
        String name = reverseOrderModifier.getName();

        MergeSimpleReverseOrderModifierType modifierEditorType = new MergeSimpleReverseOrderModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.SwitchTsPanel",
                null, false, false, true);
        modifierTypes.put(id, modifierEditorType);
        handlePeriodModifierDates(reverseOrderModifier.getPeriodModifierDatesGroup(), id);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierEditorType, reverseOrderModifier);
        handleUserDefinedDescriptions(reverseOrderModifier, modifierEditorType);
    }

    /**
     * Registers at most one sample years type, typed as the base element because only the shared
     * base fields are read. It has no default dates.
     */
    private void createSampleHistoricalSampleYearsModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        SampleHistoricalModifiersComplexType sampleHistoricalModifiersComplexType = modifierTypesComplexType.getSampleHistoricalModifiers();
        if (sampleHistoricalModifiersComplexType == null || sampleHistoricalModifiersComplexType.getSampleYearsModifier() == null)
            return;
        ModifierBaseComplexType sampleYearsModifier = sampleHistoricalModifiersComplexType.getSampleYearsModifier();
        addExpiryTimes(sampleYearsModifier, configFile);
        String id = sampleYearsModifier.getId();
        String name = sampleYearsModifier.getName();

        SampleHistoricalModifierType modifierEditorType = new SampleHistoricalModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.HistoricWaterYearPanel",
                null, false, false, true);
        modifierTypes.put(id, modifierEditorType);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierEditorType, sampleYearsModifier);
        handleUserDefinedDescriptions(sampleYearsModifier, modifierEditorType);
    }

    /**
     * Reads the same adjust container as createAdjustQBlendingStepsModifier, but independently.
     * Either element may exist without the other, and each becomes its own type.
     */
    private void createDisableAdjustQModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        AdjustQModifiersComplexType adjustQModifiersComplexType = modifierTypesComplexType.getAdjustQModifiers();
        if (adjustQModifiersComplexType == null || adjustQModifiersComplexType.getDisableAdjustmentModifier() == null)
            return;
        ModifierBaseComplexType disableAdjustQModifier = adjustQModifiersComplexType.getDisableAdjustmentModifier();
        addExpiryTimes(disableAdjustQModifier, configFile);
        String id = disableAdjustQModifier.getId();
        String name = disableAdjustQModifier.getName();

        DisableAdjustQModifierType modifierEditorType = new DisableAdjustQModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.DisableAdjustQPanel",
                null, false, false, true);
        modifierTypes.put(id, modifierEditorType);
        moduleParameterModifiers.add(id);
        modifierBaseComplexTypes.put(modifierEditorType, disableAdjustQModifier);
        handleUserDefinedDescriptions(disableAdjustQModifier, modifierEditorType);
    }

    /**
     * Unlike the single-element kinds, the merge weighted container may hold several change weight
     * times modifiers, and each becomes its own type.
     */
    private void createChangeWeightTimesModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        MergeWeightedModifiersComplexType mergeWeightedModifiersComplexType = modifierTypesComplexType.getMergeWeightedModifiers();
        if (mergeWeightedModifiersComplexType == null || mergeWeightedModifiersComplexType.getChangeWeightTimesModifier() == null)
            return;
        for (int i = 0, n = mergeWeightedModifiersComplexType.getChangeWeightTimesModifierCount(); i < n; i++) {
            ChangeWeightTimesModifierComplexType changeWeightTimesModifier = mergeWeightedModifiersComplexType.getChangeWeightTimesModifier(i);
            addExpiryTimes(changeWeightTimesModifier, configFile);
            String id = changeWeightTimesModifier.getId();
            String name = changeWeightTimesModifier.getName();
            ChangeWeightModifierType modifierEditorType = new ChangeWeightModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChangeWeightTimesPanel",
                    null, false, false, true);
            modifierTypes.put(id, modifierEditorType);
            modifierBaseComplexTypes.put(modifierEditorType, changeWeightTimesModifier);
            moduleParameterModifiers.add(id);
            handleUserDefinedDescriptions(changeWeightTimesModifier, modifierEditorType);
        }
    }

    /**
     * Registers at most one blending steps type without default dates. It is counted as a module
     * parameter modifier.
     */
    private void createAdjustQBlendingStepsModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
        AdjustQModifiersComplexType adjustQModifiersComplexType = modifierTypesComplexType.getAdjustQModifiers();
        if (adjustQModifiersComplexType == null || adjustQModifiersComplexType.getBlendingStepsModifier() == null)
            return;
        ModifierBaseComplexType blendingStepsModifier = adjustQModifiersComplexType.getBlendingStepsModifier();
        addExpiryTimes(blendingStepsModifier, configFile);
        String id = blendingStepsModifier.getId();
        String name = blendingStepsModifier.getName();
        AdjustQBlendingStepsModifierType modifierEditorType = new AdjustQBlendingStepsModifierType(id, name,
                "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChgblendEditorPanel",
                null, false, false, true);
        modifierBaseComplexTypes.put(modifierEditorType, blendingStepsModifier);
        modifierTypes.put(id, modifierEditorType);
        moduleParameterModifiers.add(id);
        handleUserDefinedDescriptions(blendingStepsModifier, modifierEditorType);
    }

    /**
     * Each mark unreliable type gets a default modifier that marks values unreliable over any
     * time, filters built from its time series config, optional period dates and description
     * fields.
     */
    private void createMarkUnreliableModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                               LocationSets locationSets,
                                               RegionParameters parameters,
                                               RegionQualifiers qualifiers,
                                               ModuleInstanceDescriptors moduleInstanceDescriptors,
                                               ModuleInstanceSets moduleInstanceSets,
                                               RegionLocations locations,
                                               TimeSteps timeSteps,
                                               ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getMarkUnreliableModifierCount(); i < n; i++) {
            MarkUnreliableModifierComplexType markUnreliableModifierComplexType = modifierTypesComplexType.getMarkUnreliableModifier(i);
            addExpiryTimes(markUnreliableModifierComplexType, configFile);
            String id = markUnreliableModifierComplexType.getId();
            String name = markUnreliableModifierComplexType.getName();
            QualityTimeSeriesModifier defaultModifier = new QualityTimeSeriesModifier(Period.ANY_TIME, Quality.UNRELIABLE);
            MarkUnreliableModifierType modifierEditorType = new MarkUnreliableModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
                    false, false, OperationType.IGNORE_TIMESERIES, true, defaultModifier, true);
            modifierBaseComplexTypes.put(modifierEditorType, markUnreliableModifierComplexType);
            modifierTypes.put(id, modifierEditorType);
            // Filters are built in GMT, as every filter in this class is.
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    markUnreliableModifierComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(modifierEditorType, timeSeriesFilters);
            handlePeriodModifierDates(markUnreliableModifierComplexType.getPeriodModifierDatesGroup(), id);
            handleUserDefinedDescriptions(markUnreliableModifierComplexType, modifierEditorType);
        }
    }

    /**
     * Returns null when the attribute was not listed in any shared block, or when its id was
     * unknown while the config was read.
     */
    public Locations getLocationsForWhichAttributeModifiersAreShareable(AttributeDef attributeDef) {
        return sharedLocationAttributeModifiers.get(attributeDef);
    }

    /**
     * Processes the shared location blocks first. Then, for each location attribute modifier, each
     * modifiable group becomes a ModifiableGroup plus an optional panel or tabular layout,
     * followed by an optional export file and template. The resulting types count as location
     * attribute modifiers and get no time series filters.
     */
    private void createLocationAttributeModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                                  LocationSets locationSets,
                                                  RegionParameters parameters,
                                                  RegionQualifiers qualifiers,
                                                  ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  ModuleInstanceSets moduleInstanceSets,
                                                  RegionLocations locations,
                                                  TimeSteps timeSteps,
                                                  ConfigFile configFile, Map<AttributeDef, Locations> sharedLocationAttributesModifiers) {
        AttributeModifiersComplexType attributeModifiersComplexType = modifierTypesComplexType.getAttributeModifiers();
        if (attributeModifiersComplexType == null) {
            return;
        }
        SharedLocationAttributeModifiersComplexType[] sharedLocationAttributeModifiersComplexTypes = attributeModifiersComplexType.getSharedLocationAttributeModifiers();
        createSharedLocationAttributeModifiers(locationSets, locations, sharedLocationAttributesModifiers, sharedLocationAttributeModifiersComplexTypes);
        // Local alias of the field, so the add below goes into the instance set that
        // isLocationAttributeModifier reads.
        Set<ModifierType> locationAttributeModifiers = this.locationAttributeModifiers;
        for (int k = 0, locationAttributeModifierCount = attributeModifiersComplexType.getLocationAttributeModifierCount(); k < locationAttributeModifierCount; k++) {
            LocationAttributeModifierComplexType complexType = attributeModifiersComplexType.getLocationAttributeModifier(k);
            addExpiryTimes(complexType, configFile);
            String id = complexType.getId();
            String name = complexType.getName();
            ArrayList<ModifiableGroup> groups = new ArrayList<>();
            LocationAttributeModifierConfig locationAttributeModifierConfig = new LocationAttributeModifierConfig(groups);
            for (int i = 0, n = complexType.getModifiableGroupCount(); i < n; i++) {
                ModifiableGroupComplexType modifiableGroupComplexType = complexType.getModifiableGroup(i);
                createSingleLocationAttributeModifier(modifiableGroupComplexType, groups, locationSets,
                        parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations,
                        timeSteps,
                        configFile);
				// The second choice of a group holds either a panel layout or a tabular layout. A
				// group without this choice gets no layout entry at all.
				if (complexType.getModifiableGroup(i).getModifiableGroupComplexTypeChoice2() != null) {
                    if (complexType.getModifiableGroup(i).getModifiableGroupComplexTypeChoice2().getPanelLayout() != null)
						createPanelLayout(locationAttributeModifierConfig,
								complexType.getModifiableGroup(i).getModifiableGroupComplexTypeChoice2().getPanelLayout(),
								complexType.getModifiableGroup(i).getName());
					else {
						// there is exactly one tab layout node
						TabLayoutComplexType tabLayoutComplexType = complexType.getModifiableGroup(i).getModifiableGroupComplexTypeChoice2().getTabularLayout();
						// locationAreColumnOriented is true only when the orientation type equals
						// 1; any other type gives row orientation.
						boolean showOriginalValues = tabLayoutComplexType.getShowOriginalValues();
						boolean locationAreColumnOriented = tabLayoutComplexType.getLocationOrientation().getType() == 1;
						locationAttributeModifierConfig.addTabularConfig(complexType.getModifiableGroup(i).getName(), showOriginalValues, locationAreColumnOriented);
					}
				}
            }
            // The file name and postfix format are set only when an export file element exists.
            LocationAttributeModifierExportFileComplexType exportFile = complexType.getExportFile();
            if (exportFile != null) {
                locationAttributeModifierConfig.setExportFileName(exportFile.getFileName());
                locationAttributeModifierConfig.setPostFixFormat(exportFile.getPostFixTimeFormatString());
            }
            TemplateListItemComplexType type = complexType.getTemplate();
            if (type != null) {
                LocationAttributeModifierTemplate template = new LocationAttributeModifierTemplate(type.getId(), type.getName());
                for (int j = 0, m = type.getTemplateListItemComplexTypeChoiceCount(); j < m; j++) {
                    PanelComplexType panel = type.getTemplateListItemComplexTypeChoice(j).getTemplateListItemComplexTypeChoiceItem().getPanel();
                    String panelId = panel.getPanelId();
                    // When the panel has no position element, -1 is passed for both row and
                    // column.
                    int row = panel.getPosition() != null ? panel.getPosition().getRow() : -1;
                    int column = panel.getPosition() != null ? panel.getPosition().getColumn() : -1;
                    template.addLayoutIds(panelId, row, column);
                }
                locationAttributeModifierConfig.setTemplate(template);
            }
            // The editor class is passed by name as a string, so renaming it breaks only at the
            // point where it is resolved.
            LocationAttributeModifierType locationAttributeModifierType = new LocationAttributeModifierType(locationAttributeModifierConfig, id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor");
            locationAttributeModifiers.add(locationAttributeModifierType);
            modifierTypes.put(id, locationAttributeModifierType);
            modifierBaseComplexTypes.put(locationAttributeModifierType, complexType);
            handleUserDefinedDescriptions(complexType, locationAttributeModifierType);
        }
    }

    /**
     * Merges the pairs of every type into a set, so equal pairs from different types appear once.
     * The result is then sorted by the first key. Example: pairs (b, x), (a, y) and (a, y) across
     * types give [(a, y), (b, x)].
     */
    public List<CompoundKey<String, String>> getUserDefinedDescriptions() {
        Set<CompoundKey<String, String>> set = new HashSet<>();
        for (ModifierType modifierType : modifierTypes.values()) {
            CompoundKey<String, String>[] userDefinedDescriptions = getUserDefinedDescriptions(modifierType);
            Collections.addAll(set, userDefinedDescriptions);
        }
        List<CompoundKey<String, String>> list = new ArrayList<>(set);
        // The sort compares only the first key, and its input order comes from the HashSet, so
        // pairs sharing a first key end up in no defined order.
        Collections.sort(list,(o1,o2)-> o1.getKey1().compareTo(o2.getKey1()));
        return list;
    }

    /**
     * For each shared block, resolves the locations and maps every listed attribute to them. An
     * unknown attribute id is logged and skipped, and the other attributes of the block are still
     * mapped.
     */
    private static void createSharedLocationAttributeModifiers(LocationSets locationSets, RegionLocations locations, Map<AttributeDef, Locations> sharedLocationAttributesModifiers, SharedLocationAttributeModifiersComplexType[] sharedLocationAttributeModifiersComplexTypes) {
        for (int i = 0; i < sharedLocationAttributeModifiersComplexTypes.length; i++) {
            SharedLocationAttributeModifiersComplexType sharedLocationAttributeModifiersComplexType = sharedLocationAttributeModifiersComplexTypes[i];
            String[] locationIds = sharedLocationAttributeModifiersComplexType.getSharedLocationAttributeModifiersComplexTypeChoice().getLocationId();
            String locationSetId = sharedLocationAttributeModifiersComplexType.getSharedLocationAttributeModifiersComplexTypeChoice().getLocationSetId();
            Locations sharedLocations;
            // An explicit location id list takes priority. Otherwise the set id is used, and the
            // set's locations that are visible over any time are shared.
            if (locationIds != null) {
                sharedLocations = LocationUtils.toLocations(locations, locationIds);
            } else {
                LocationSet locationSet = locationSets.get(locationSetId);
                sharedLocations = locationSet.getVisible(Period.ANY_TIME);
            }
            String[] attributeIds = sharedLocationAttributeModifiersComplexType.getAttribute();
            for (int j = 0; j < attributeIds.length; j++) {
                String attributeId = attributeIds[j];
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                if (attributeDef == null) {
                    log.error("Attribute id " + attributeId + " is not found, please check your shared modifierTypes.xml config");
                    continue;
                }
                sharedLocationAttributesModifiers.put(attributeDef, sharedLocations);
            }
        }
    }

    /**
     * Each choice is either a location list layout or a table layout, stored under its layout id
     * together with the group name passed in. A null layout adds nothing.
     */
    private static void createPanelLayout(LocationAttributeModifierConfig config, PanelLayoutComplexType panelLayoutComplexType, String modifierGroupId) {
        if (panelLayoutComplexType != null) {
            for (int i = 0, n = panelLayoutComplexType.getPanelLayoutComplexTypeChoiceCount(); i < n; i++) {
                PanelLayoutComplexTypeChoice layoutComplexTypeChoice = panelLayoutComplexType.getPanelLayoutComplexTypeChoice(i);
                if (layoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout() != null) {
                    LocationListLayoutComplexType locationListLayout = layoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout();
                    String title = locationListLayout.getTitle();
                    LocationAttributeModifierLocationListLayoutConfig locationListLayoutConfig = new LocationAttributeModifierLocationListLayoutConfig(title, modifierGroupId);
                    for (int k = 0; k < locationListLayout.getAttributeIdCount(); k++) {
                        locationListLayoutConfig.addAttributeId(locationListLayout.getAttributeId(k));
                    }
                    config.addLocationListLayoutConfig(locationListLayout.getId(), locationListLayoutConfig);
                } else
                if (layoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getTableLayout() != null) {
                    TableLayoutComplexType tableLayout = layoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getTableLayout();
                    String title = tableLayout.getTitle();
                    // The flag is true only when the orientation type equals 1, the same test as
                    // the tabular layout uses.
                    boolean locationsAreColumnOriented = tableLayout.getLocationOrientation().getType() == 1;
                    LocationAttributeModifierTableLayoutConfig tableLayoutConfig = new LocationAttributeModifierTableLayoutConfig(title, modifierGroupId, tableLayout.getId(),locationsAreColumnOriented);
                    for (int k = 0; k < tableLayout.getAttributeIdCount(); k++) {
                        tableLayoutConfig.addAttributeId(tableLayout.getAttributeId(k));
                    }
                    config.addTableListLayoutConfig(tableLayout.getId(), tableLayoutConfig);
                }
            }
        }
    }

    public boolean isLocationAttributeModifier(ModifierType modifierType) {
        return locationAttributeModifiers.contains(modifierType);
    }

    /**
     * Decides by exclusion. Anything that is not a location attribute, rating curve or module
     * parameter type counts as a time series modifier, including a type this registry never built.
     */
    public boolean isTimeSeriesModifier(ModifierType modifierType) {
        if (locationAttributeModifiers.contains(modifierType)) {
            return false;
        }
        if (ratingCurveModifiers.contains(modifierType)) {
            return false;
        }
        return !moduleParameterModifiers.contains(modifierType.getId());
    }

    /**
     * Builds the allowed values of an attribute from its selection: the ids of a location set, a
     * predefined option list, or explicit location ids, checked in that order. No selection gives
     * an empty list. An unknown set or location id logs an error and returns null, and that null
     * is passed on as the option list.
     */
    private static ArrayList<String> getPredefinedOptions(LocationAttributeComplexType
                                                                  locationAttributeComplexType, LocationSets locationSets, RegionLocations
                                                                  locations) {
        LocationAttributeSelectionComplexType selectionComplexType = locationAttributeComplexType.getSelection();
        ArrayList<String> list = new ArrayList<>();
        if (selectionComplexType == null) {
            return list;
        }

        LocationAttributeSelectionComplexTypeChoice selectionComplexTypeChoice = selectionComplexType.getLocationAttributeSelectionComplexTypeChoice();
        if (selectionComplexTypeChoice.getLocationSetId() != null) {
            String locationSetId = selectionComplexType.getLocationAttributeSelectionComplexTypeChoice().getLocationSetId();
            LocationSet locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                log.error("locationSetId " + locationSetId + " is not a valid locationSetId!!");
                return null;
            }
            // The ids are taken in the set's own index order.
            for (int i = 0, n = locationSet.size(); i < n; i++) {
                list.add(locationSet.get(i).getId());
            }
        } else if (selectionComplexTypeChoice.getPredefined() != null) {
            PredefinedLocationAttributeOptionsComplexType predefined = selectionComplexType.getLocationAttributeSelectionComplexTypeChoice().getPredefined();
            for (int i = 0, n = predefined.getOptionCount(); i < n; i++) {
                list.add(predefined.getOption(i));
            }
        } else if (selectionComplexTypeChoice.getLocationIdCount() != 0) {
            for (int i = 0, n = selectionComplexTypeChoice.getLocationIdCount(); i < n; i++) {
                String id = selectionComplexTypeChoice.getLocationId(i);
                Location location = locations.get(id);
                if (location == null) {
                    log.error("locationid " +
                            id + " is not a valid locationId!!");
                    return null;
                }
                list.add(location.getId());
            }
        }
        return list;
    }

    /**
     * Turns one modifiable group into a ModifiableGroup and appends it to groups. Unknown
     * attributes are logged and skipped, while the others keep config order. The group's locations
     * come either from configured ids or a set, or from time series filters.
     */
    private static void createSingleLocationAttributeModifier(ModifiableGroupComplexType
                                                                      modifiableGroupComplexType,
                                                              ArrayList<ModifiableGroup> groups,
                                                              LocationSets locationSets,
                                                              RegionParameters parameters,
                                                              RegionQualifiers
                                                                      qualifiers,
                                                              ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                              ModuleInstanceSets moduleInstanceSets,
                                                              RegionLocations locations,
                                                              TimeSteps timeSteps,
                                                              ConfigFile
                                                                      configFile) {

        AttributeDef[] attributeDefs = new AttributeDef[modifiableGroupComplexType.getAttributeCount()];
        // pos counts only accepted attributes, so skipped ones leave trailing nulls. Example:
        // attributes a, unknown, c fill slots 0 and 1 and leave slot 2 null for the removeNull
        // call below.
        int pos = 0;
        SingleModifiableLocationAttributeConfig[] attributeConfigs = new SingleModifiableLocationAttributeConfig[attributeDefs.length];
        for (int i = 0; i < attributeDefs.length; i++) {
            LocationAttributeComplexType attribute = modifiableGroupComplexType.getAttribute(i);
            attributeDefs[i] = AttributeDefs.get(attribute.getId());
            if (attributeDefs[i] == null) {
                log.error("Attribute " + attribute.getId() + " is not defined");
                continue;
            }
            // When the choice element is absent, readOnly defaults to false and visibility
            // defaults to true.
            boolean readOnly = attribute.getLocationAttributeComplexTypeChoice() != null && attribute.getLocationAttributeComplexTypeChoice().getReadOnly();
            boolean invisible = attribute.getLocationAttributeComplexTypeChoice() != null && !attribute.getLocationAttributeComplexTypeChoice().getVisible();
            String comment = attribute.getComment();
            ArrayList<String> list = getPredefinedOptions(attribute, locationSets, locations);
            ConditionalSelectionOption[] conditionalSelectionOptions = getConditionalSelectionOptions(attribute);
            SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = new SingleModifiableLocationAttributeConfig(readOnly, !invisible, list, conditionalSelectionOptions, attributeDefs[i], comment);
            attributeConfigs[pos++] = singleModifiableLocationAttributeConfig;
        }
        attributeConfigs = (SingleModifiableLocationAttributeConfig[]) ObjectArrayUtils.removeNull(attributeConfigs);

        // Without an explicit export file name, the group name plus ".dbf" is used. Example: a
        // group named levels exports to levels.dbf.
        String exportFileName = modifiableGroupComplexType.getExportFileName() != null ? modifiableGroupComplexType.getExportFileName() : modifiableGroupComplexType.getName() + ".dbf";
        ModifiableGroupComplexTypeChoice modifierComplexTypeChoice = modifiableGroupComplexType.getModifiableGroupComplexTypeChoice();
        ModifiableGroup modifiableGroup;
        // The nested choice, when present, lists locations directly. Otherwise the group is
        // defined by time series filters.
        if (modifierComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice() != null) {
            Locations configuredLocations = readConfiguredLocations(locationSets, locations, modifierComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice());
            modifiableGroup = new ModifiableGroup(modifiableGroupComplexType.getName()
                    , modifiableGroupComplexType.getSummaryFunction()
                    , exportFileName
                    , configuredLocations
                    , attributeConfigs);
        } else {
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    modifierComplexTypeChoice.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifiableGroup = new ModifiableGroup(modifiableGroupComplexType.getName()
                    , modifiableGroupComplexType.getSummaryFunction()
                    , exportFileName
                    , timeSeriesFilters
                    , attributeConfigs);
        }
        groups.add(modifiableGroup);
    }

    /**
     * Returns null, not an empty array, when no conditional selection is configured. Each option
     * keeps its value and the attribute definitions it disables, in config order.
     */
    private static ConditionalSelectionOption[] getConditionalSelectionOptions(LocationAttributeComplexType attribute) {
        ConditionalSelectionOption[] conditionalSelectionOptions = null;
        if (attribute.getConditionalSelection() != null) {
            conditionalSelectionOptions = new ConditionalSelectionOption[attribute.getConditionalSelection().getOptionCount()];
            ConditionalPredefinedLocationAttributeOptionsComplexType complexType = attribute.getConditionalSelection();
            OptionComplexType[] option = complexType.getOption();
            for (int optionIndex = 0; optionIndex < option.length; optionIndex++) {
                OptionComplexType optionComplexType = option[optionIndex];
                String value = optionComplexType.getValue();
                AttributeDef[] disabledAttributeDefs = new AttributeDef[optionComplexType.getDisabledAttributeIdCount()];
                for (int j = 0; j < optionComplexType.getDisabledAttributeIdCount(); j++) {
                    disabledAttributeDefs[j] = AttributeDefs.get(optionComplexType.getDisabledAttributeId(j));
                }
                conditionalSelectionOptions[optionIndex] =
                        new ConditionalSelectionOption(value, disabledAttributeDefs);
            }
        }
        return conditionalSelectionOptions;
    }

    /**
     * Explicit ids win over a set id. Unknown ids are logged and skipped; if none remain, the
     * result is Locations.NONE. Example: ids [A, bad, B] give the array [A, B, null] with j = 2,
     * and only the first two slots are used.
     */
    private static Locations readConfiguredLocations(LocationSets locationSets, RegionLocations locations, ModifiableGroupComplexTypeChoiceChoice modifierComplexTypeChoice) {
        if (modifierComplexTypeChoice.getLocationIdCount() > 0) {
            Location[] configuredLocations = new Location[modifierComplexTypeChoice.getLocationIdCount()];
            int j = 0;
            for (int i = 0, n = modifierComplexTypeChoice.getLocationIdCount(); i < n; i++) {
                String locationId = modifierComplexTypeChoice.getLocationId(i);
                Location location = locations.get(locationId);
                if (location == null) {
                    log.error("Location id " + locationId + " is not a valid locationId");
                    continue;
                }
                configuredLocations[j++] = location;
            }
            if (j == 0)
                return Locations.NONE;
            // The kept locations are ordered with the comparator of the first valid location. The
            // j == 0 check above guarantees that slot 0 holds a location.
            return LocationUtils.asList(configuredLocations, 0, j, configuredLocations[0].getComparator());
        } else {
            String locationSetId = modifierComplexTypeChoice.getLocationSetId();
            LocationSet locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                log.error("LocationSet id " + locationSetId + " is not a valid id");
                return Locations.NONE;
            }
            // A valid set contributes its sorted locations. An unknown set id has already returned
            // NONE above.
            return locationSet.getSorted();
        }
    }

    /**
     * Each time series modifier gets hard limits, plot and editing flags, a default transformation
     * modifier, edit filters, optional reference filters, period dates and description fields.
     */
    private void createTimeSeriesModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                           LocationSets locationSets,
                                           RegionParameters parameters,
                                           RegionQualifiers qualifiers,
                                           ModuleInstanceDescriptors moduleInstanceDescriptors,
                                           ModuleInstanceSets moduleInstanceSets,
                                           RegionLocations locations,
                                           TimeSteps timeSteps,
                                           ConfigFile configFile
    ) {
        for (int i = 0, n = modifierTypesComplexType.getTimeSeriesModifierCount(); i < n; i++) {
            TimeSeriesModifierComplexType timeSeriesModifierComplexType = modifierTypesComplexType.getTimeSeriesModifier(i);

            // Without a hard limits element, the shared HardLimits.NONE is used rather than an
            // empty instance.
            HardLimits hardLimits = timeSeriesModifierComplexType.getHardLimits() != null ? new HardLimits(timeSeriesModifierComplexType.getHardLimits()) : HardLimits.NONE;

            addExpiryTimes(timeSeriesModifierComplexType, configFile);
            String id = timeSeriesModifierComplexType.getId();
            String name = timeSeriesModifierComplexType.getName();
            boolean resolveInChart = timeSeriesModifierComplexType.getResolveInPlots();
            // Without the choice element, both editInPlots and graphicalEditing default to true.
            // With it, each flag follows its own config value.
            boolean editInPlots = timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice() == null || timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice().getEditInPlots();
            boolean graphicalEditing = timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice() == null || timeSeriesModifierComplexType.getTimeSeriesModifierComplexTypeChoice().getGraphicalEditing();
            TransformationTimeSeriesModifier defaultModifier = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1, 1, 0);
            TimeSeriesModifierType timeSeriesModifierType = new TimeSeriesModifierType(editInPlots, graphicalEditing, true,
                    id,
                    name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
                    resolveInChart,
                    false,
                    false,
                    null, true, defaultModifier, false,
                    timeSeriesModifierComplexType.getCreateContinuousModifiers(),
                    timeSeriesModifierComplexType.getUseLocationLongName(),
                    timeSeriesModifierComplexType.getResolveInWorkflow(),
                    timeSeriesModifierComplexType.getPerEnsembleMember(),
                    hardLimits
            );
            modifierTypes.put(id, timeSeriesModifierType);
            modifierBaseComplexTypes.put(timeSeriesModifierType, timeSeriesModifierComplexType);
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    timeSeriesModifierComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(timeSeriesModifierType, timeSeriesFilters);

            TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    timeSeriesModifierComplexType.getReferenceTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            // The reference filters are stored only when they are neither NONE nor empty, so the
            // reference map has no entry for types without reference series.
            if (referenceTimeSeriesFilters != TimeSeriesFilters.NONE && !referenceTimeSeriesFilters.isEmpty()) {
                modifierTypesReferenceTimeSeriesFilters.put(timeSeriesModifierType, referenceTimeSeriesFilters);
            }

            handlePeriodModifierDates(timeSeriesModifierComplexType.getPeriodModifierDatesGroup(), id);

            handleUserDefinedDescriptions(timeSeriesModifierComplexType, timeSeriesModifierType);
        }
    }

    /**
     * Each missing value type uses a default modifier with a NaN constant over any time, plus time
     * series filters, optional period dates and description fields.
     */
    private void createMissingValueModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                             LocationSets locationSets,
                                             RegionParameters parameters,
                                             RegionQualifiers qualifiers,
                                             ModuleInstanceDescriptors moduleInstanceDescriptors,
                                             ModuleInstanceSets moduleInstanceSets,
                                             RegionLocations locations,
                                             TimeSteps timeSteps,
                                             ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getMissingValueModifierCount(); i < n; i++) {
            MissingValueModifierComplexType missingValueModifierComplexType = modifierTypesComplexType.getMissingValueModifier(i);
            addExpiryTimes(missingValueModifierComplexType, configFile);
            String id = missingValueModifierComplexType.getId();
            String name = missingValueModifierComplexType.getName();
            boolean resolveInChart = missingValueModifierComplexType.getResolveInPlots();
            ConstantValueTimeSeriesModifier defaultModifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
            MissingValueModifierType modifierEditorType = new MissingValueModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
                    resolveInChart, false,
                    false, OperationType.MISSING, false, defaultModifier, true, true);
            modifierTypes.put(id, modifierEditorType);
            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    missingValueModifierComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(modifierEditorType, timeSeriesFilters);

            if (missingValueModifierComplexType.getPeriodModifierDatesGroup() != null) {
                handlePeriodModifierDates(missingValueModifierComplexType.getPeriodModifierDatesGroup(), id);
            }

            modifierBaseComplexTypes.put(modifierEditorType, missingValueModifierComplexType);

            if (missingValueModifierComplexType.getExpiryTime() != null) {
                try {
                    long time = CastorUtils.createTimeSpanFromCastor(missingValueModifierComplexType.getExpiryTime());
                    expiryTimes.put(id, time);
                } catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
                }
            }

            handleUserDefinedDescriptions(missingValueModifierComplexType, modifierEditorType);
        }
    }

    /**
     * Each choice item supplies either a boolean or a time value filter, and the boolean one is
     * used when it is set. A validation failure logs and returns from the whole method. The
     * current type then stays registered without filters, and later option modifiers are not
     * built.
     */
    private void createOptionModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                       LocationSets locationSets,
                                       RegionParameters parameters,
                                       RegionQualifiers qualifiers,
                                       ModuleInstanceDescriptors moduleInstanceDescriptors,
                                       ModuleInstanceSets moduleInstanceSets,
                                       RegionLocations locations,
                                       TimeSteps timeSteps,
                                       ConfigFile configFile) {
        for (int j = 0, m = modifierTypesComplexType.getOptionModifierCount(); j < m; j++) {
            OptionModifierComplexType optionModifierComplexType = modifierTypesComplexType.getOptionModifier(j);
            addExpiryTimes(optionModifierComplexType, configFile);
            String id = optionModifierComplexType.getId();
            String name = optionModifierComplexType.getName();
            OptionModifiersType modifierEditorType = new OptionModifiersType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1, 1, 0), true, false, false, true);
            modifierTypes.put(id, modifierEditorType);
            modifierBaseComplexTypes.put(modifierEditorType, optionModifierComplexType);
            // One filter per choice item, in config order, later wrapped into a single
            // TimeSeriesFilters.
            TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[optionModifierComplexType.getOptionModifierComplexTypeChoiceCount()];

            for (int i = 0; i < timeSeriesFilters.length; i++) {
                OptionModifierComplexTypeChoiceItem optionModifierComplexTypeChoiceItem = optionModifierComplexType.getOptionModifierComplexTypeChoice(i).getOptionModifierComplexTypeChoiceItem();
                TimeSeriesFilterComplexType timeSeriesFilterComplexType;
                if (optionModifierComplexTypeChoiceItem.getBooleanTimeSeries() != null) {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getBooleanTimeSeries();
                } else {
                    timeSeriesFilterComplexType = optionModifierComplexTypeChoiceItem.getTimeValueTimeSeries();
                }

                try {
                    timeSeriesFilters[i] = TimeSeriesFilter.createFromCastor(
                            timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations,
                            timeSteps, TimeZoneUtils.GMT
                    );
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + configFile, e);
                    return;
                }
            }


            if (optionModifierComplexType.getExpiryTime() != null) {
                try {
                    long time = CastorUtils.createTimeSpanFromCastor(optionModifierComplexType.getExpiryTime());
                    expiryTimes.put(id, time);
                } catch (ValidationException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
                }
            }

            modifierTypesTimeSeriesFilters.put(modifierEditorType, new TimeSeriesFilters(timeSeriesFilters));
            handleUserDefinedDescriptions(optionModifierComplexType, modifierEditorType);
        }
    }

    /**
     * Parses the optional lifetime and the optional deleted-modification lifetime of any modifier
     * kind into the expiry maps under its id. A value that fails validation is logged and left
     * out, so the getters return Long.MIN_VALUE for it.
     */
    private void addExpiryTimes(ModifierBaseComplexType modifierBaseComplexType, ConfigFile configFile) {
        if (modifierBaseComplexType.getExpiryTime() != null) {
            try {
                long expiryTime = CastorUtils.createTimeSpanFromCastor(modifierBaseComplexType.getExpiryTime());
                expiryTimes.put(modifierBaseComplexType.getId(), expiryTime);
            } catch (ValidationException e) {
                log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
            }
        }

        if (modifierBaseComplexType.getExpiryTimeDeletedModifiers() != null) {
            try {
                long expiryTime = CastorUtils.createTimeSpanFromCastor(modifierBaseComplexType.getExpiryTimeDeletedModifiers());
                expiryTimesDeletedModifiers.put(modifierBaseComplexType.getId(), expiryTime);
            } catch (ValidationException e) {
                log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
            }
        }

    }

    /**
     * Builds switch option types the same way as option modifiers. Choice items become filters,
     * with the boolean series preferred over the time value one. A validation failure logs and
     * returns, leaving the current type registered without filters and skipping the later ones.
     */
    private void createSwitchOptionModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                             LocationSets locationSets,
                                             RegionParameters parameters,
                                             RegionQualifiers qualifiers,
                                             ModuleInstanceDescriptors moduleInstanceDescriptors,
                                             ModuleInstanceSets moduleInstanceSets,
                                             RegionLocations locations,
                                             TimeSteps timeSteps,
                                             ConfigFile configFile) {
        for (int j = 0, m = modifierTypesComplexType.getSwitchOptionModifierCount(); j < m; j++) {
            SwitchOptionModifierComplexType switchOptionModifierComplexType = modifierTypesComplexType.getSwitchOptionModifier(j);
            addExpiryTimes(switchOptionModifierComplexType, configFile);
            String id = switchOptionModifierComplexType.getId();
            String name = switchOptionModifierComplexType.getName();
            SwitchOptionModifierType modifierEditorType = new SwitchOptionModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1, 1, 0), true, false, false);
            modifierBaseComplexTypes.put(modifierEditorType, switchOptionModifierComplexType);
            modifierTypes.put(id, modifierEditorType);
            TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoiceCount()];
            for (int i = 0, n = switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoiceCount(); i < n; i++) {
                SwitchOptionModifierComplexTypeChoiceItem switchOptionModifierComplexTypeChoiceItem = switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoice(i).getSwitchOptionModifierComplexTypeChoiceItem();

                TimeSeriesFilterComplexType timeSeriesFilterComplexType;
                if (switchOptionModifierComplexTypeChoiceItem.getBooleanTimeSeries() != null) {
                    timeSeriesFilterComplexType = switchOptionModifierComplexTypeChoiceItem.getBooleanTimeSeries();
                } else {
                    timeSeriesFilterComplexType = switchOptionModifierComplexTypeChoiceItem.getTimeValueTimeSeries();
                }

                try {
                    timeSeriesFilters[i] = TimeSeriesFilter.createFromCastor(
                            timeSeriesFilterComplexType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations,
                            timeSteps, TimeZoneUtils.GMT
                    );
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + configFile, e);
                    return;
                }
            }

            modifierTypesTimeSeriesFilters.put(modifierEditorType, new TimeSeriesFilters(timeSeriesFilters));

            // The start rule is stored without any offset or end rule. With a configured rule, a
            // VALUE_0 start gets one smallest regular time step added, and getEndTime returns the
            // start time.
            startDateComplexTypeMap.put(id, switchOptionModifierComplexType.getStartTime());
            if (switchOptionModifierComplexType.getEffectiveDate() != null) {
                // The effective date serves as the valid time marker. Switch options have no valid
                // offset, so getValidTime returns time zero for them.
                validDateComplexTypeMap.put(id, switchOptionModifierComplexType.getEffectiveDate());
            }

            handleUserDefinedDescriptions(switchOptionModifierComplexType, modifierEditorType);
        }
    }


    /**
     * Each compound type is made of sliders, and every slider contributes a current and a modified
     * filter. A validation failure logs and returns from the whole method, leaving the current
     * type registered without filters.
     */
    private void createCompoundModifiers(ModifierTypesComplexType modifierTypesComplexType,
                                         LocationSets locationSets,
                                         RegionParameters parameters,
                                         RegionQualifiers qualifiers,
                                         ModuleInstanceDescriptors moduleInstanceDescriptors,
                                         ModuleInstanceSets moduleInstanceSets,
                                         RegionLocations locations,
                                         TimeSteps timeSteps,
                                         ConfigFile configFile) {
        for (int j = 0, m = modifierTypesComplexType.getCompoundModifierCount(); j < m; j++) {
            CompoundModifierComplexType compoundModifierComplexType = modifierTypesComplexType.getCompoundModifier(j);
            addExpiryTimes(compoundModifierComplexType, configFile);
            String id = compoundModifierComplexType.getId();
            String name = compoundModifierComplexType.getName();
            CompoundModifierType modifierEditorType = new CompoundModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor.StateModEditor",
                    new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), true, true, false, true);
            modifierBaseComplexTypes.put(modifierEditorType, compoundModifierComplexType);
            modifierTypes.put(id, modifierEditorType);
            // The filters are interleaved: even slots hold current series and odd slots hold
            // modified series. Example: 3 sliders give 6 slots, and slider 1 uses slot 2 for
            // current and slot 3 for modified.
            TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[compoundModifierComplexType.getSliderCount() * 2];
            for (int i = 0, n = compoundModifierComplexType.getSliderCount(); i < n; i++) {
                SliderComplexType sliderComplexType = compoundModifierComplexType.getSlider(i);
                try {
                    timeSeriesFilters[i * 2] = TimeSeriesFilter.createFromCastor(
                            sliderComplexType.getCurrentTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                            locations, timeSteps, TimeZoneUtils.GMT
                    );
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + configFile, e);
                    return;
                }
                try {
                    timeSeriesFilters[i * 2 + 1] = TimeSeriesFilter.createFromCastor(
                            sliderComplexType.getModifiedTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                            locations,
                            timeSteps, TimeZoneUtils.GMT
                    );
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage() + " in time series for modifier " + id + '\n' + configFile, e);
                    return;
                }
            }

            modifierTypesTimeSeriesFilters.put(modifierEditorType, new TimeSeriesFilters(timeSeriesFilters));
            // Single date rules only, so the default period of a compound type ends where it
            // starts.
            handleOneDateModifierDates(compoundModifierComplexType.getOneDateModifierDatesGroup(), id);
            handleUserDefinedDescriptions(compoundModifierComplexType, modifierEditorType);
        }
    }

    /**
     * Each single value type gets edit filters, optional default value filters, single date rules
     * and description fields.
     */
    private void createSingleValueModifiers(ModifierTypesComplexType modifierTypesComplexType, LocationSets
            locationSets, RegionParameters parameters, RegionQualifiers qualifiers, ModuleInstanceDescriptors
                                                    moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                            TimeSteps timeSteps, ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getSingleValueModifierCount(); i < n; i++) {
            SingleValueModifierTypeComplexType singleValueModifierTypeComplexType = modifierTypesComplexType.getSingleValueModifier(i);
            addExpiryTimes(singleValueModifierTypeComplexType, configFile);
            String id = singleValueModifierTypeComplexType.getId();
            String name = singleValueModifierTypeComplexType.getName();

            SingleValueModifierType modifierEditorType = new SingleValueModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel",
                    new TransformationTimeSeriesModifier(Period.ANY_TIME, 0, 1, 1, 0), false, false, true);
            modifierTypes.put(id, modifierEditorType);
            modifierBaseComplexTypes.put(modifierEditorType, singleValueModifierTypeComplexType);

            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    singleValueModifierTypeComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(modifierEditorType, timeSeriesFilters);

            // The lone default value filter element is wrapped in a one-element array to reuse the
            // array based createFromCastor.
            if (singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries() != null) {
                TimeSeriesFilterComplexType defaultValueTimeSeriesFiltersComplexType = singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries();
                TimeSeriesFilters defaultValueTimeSeriesFilters = TimeSeriesFilter.createFromCastor(
                        new TimeSeriesFilterComplexType[]{defaultValueTimeSeriesFiltersComplexType}, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                        locations, timeSteps, TimeZoneUtils.GMT, configFile
                );
                modifierTypesDefaultValueTimeSeriesFilters.put(modifierEditorType, defaultValueTimeSeriesFilters);
            }

            handleOneDateModifierDates(singleValueModifierTypeComplexType.getOneDateModifierDatesGroup(), id);
            handleUserDefinedDescriptions(singleValueModifierTypeComplexType, modifierEditorType);
        }

    }

    /**
     * Each constant value type gets a NaN constant default modifier, edit filters, period dates
     * and description fields.
     */
    private void createConstantValueModifiers(ModifierTypesComplexType modifierTypesComplexType, LocationSets
            locationSets, RegionParameters parameters, RegionQualifiers qualifiers, ModuleInstanceDescriptors
                                                      moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                              TimeSteps timeSteps, ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getConstantValueModifierCount(); i < n; i++) {
            ConstantValueModifierComplexType constantValueModifierComplexType = modifierTypesComplexType.getConstantValueModifier(i);
            addExpiryTimes(constantValueModifierComplexType, configFile);
            String id = constantValueModifierComplexType.getId();
            String name = constantValueModifierComplexType.getName();

            ConstantValueModifierType modifierEditorType = new ConstantValueModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel",
                    new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false, true);
            modifierTypes.put(id, modifierEditorType);
            modifierBaseComplexTypes.put(modifierEditorType, constantValueModifierComplexType);


            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    constantValueModifierComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(modifierEditorType, timeSeriesFilters);
            handlePeriodModifierDates(constantValueModifierComplexType.getPeriodModifierDatesGroup(), id);
            handleUserDefinedDescriptions(constantValueModifierComplexType, modifierEditorType);
        }
    }

    /**
     * Each enumeration type maps item values to display texts for its editor.
     */
    private void createEnumerationModifiers(ModifierTypesComplexType modifierTypesComplexType, LocationSets
            locationSets, RegionParameters parameters, RegionQualifiers qualifiers, ModuleInstanceDescriptors
                                                    moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations locations,
                                            TimeSteps timeSteps, ConfigFile configFile) {
        for (int i = 0, n = modifierTypesComplexType.getEnumerationModifierCount(); i < n; i++) {
            EnumerationModifierComplexType enumComplexType = modifierTypesComplexType.getEnumerationModifier(i);
            addExpiryTimes(enumComplexType, configFile);
            String id = enumComplexType.getId();
            String name = enumComplexType.getName();

            Map<Integer, String> map = new HashMap<>();
            String[] enumValues = new String[enumComplexType.getEnumeration().getItemCount()];
            for (int j = 0; j < enumValues.length; j++) {
                // Item values are narrowed to int keys, so items whose values give the same int
                // keep only the last item's text.
                map.put((int) enumComplexType.getEnumeration().getItem(j).getValue(), enumComplexType.getEnumeration().getItem(j).getText());
            }

            EnumerationModifierType modifierEditorType = new EnumerationModifierType(id, name,
                    "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.EnumerationModifierPanel",
                    new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false, true, map);
            modifierBaseComplexTypes.put(modifierEditorType, enumComplexType);
            modifierTypes.put(id, modifierEditorType);


            TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                    enumComplexType.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                    locations,
                    timeSteps, TimeZoneUtils.GMT, configFile
            );
            modifierTypesTimeSeriesFilters.put(modifierEditorType, timeSeriesFilters);
            handlePeriodModifierDates(enumComplexType.getPeriodModifierDatesGroup(), id);
            handleUserDefinedDescriptions(enumComplexType, modifierEditorType);
        }
    }

    /**
     * Returns one smallest regular time step of the type's edit filters, computed by getOffset
     * with a multiplier of 1, or 0 when no step can be resolved.
     */
    public long getSmallestRegularTimeStep(ModifierType modifierEditorType, Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, Period locationVisibilityPeriod) {
        return getOffset(1, modifierTypesTimeSeriesFilters.get(modifierEditorType), config, properties, workflowDescriptor, moduleInstanceDescriptors, locationVisibilityPeriod);
    }

    /**
     * Returns the multiplier times the smallest regular time step of the config file that the
     * scanner finds for the filters. It returns 0 when the multiplier is 0, there are no filters,
     * the workflow is NONE, the step is absent or not a fixed length in milliseconds, or the
     * lookup throws DataStoreException. Example: multiplier 2 with a step of 3 600 000 ms gives 7
     * 200 000.
     */
    public static long getOffset(int offset, TimeSeriesFilters timeSeriesFilters, Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, Period locationVisibilityPeriod) {
        if (offset == 0)
            return 0;
        if (timeSeriesFilters == null || timeSeriesFilters.isEmpty()) {
            return 0;
        } else {
            ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();

            // No scan is attempted without a real workflow, because the time step is resolved
            // through the workflow's module configs.
            if (workflowDescriptor == WorkflowDescriptor.NONE) {
                return 0;
            }
            try {
                ConfigFile[] configFiles = quickScanner.getConfigFiles(timeSeriesFilters,
                        locationVisibilityPeriod, config.getDefaultRegionConfig(),
                        properties, workflowDescriptor, moduleInstanceDescriptors);

                // Only the first config file that the scanner returns is inspected.
                TimeStep timeStep = quickScanner.getConfigFileSmallestRegularTimeStep(configFiles[0], config.getDefaultRegionConfig(), properties, workflowDescriptor, moduleInstanceDescriptors);
                if (timeStep == null || !timeStep.isEquidistantMillis()) {
                    return 0;
                }
                return timeStep.getStepMillis() * offset;
            } catch (DataStoreException e) {
                log.error("Error resolving time step for workflow " + workflowDescriptor + ": " + e.getMessage(), e);
                return 0;
            }
        }
    }

    /**
     * The computed start, after its offset or step shift, feeds getEndTime. An end rule based on
     * the start therefore follows that shifted start, not the raw run start.
     */
    public Period getDefaultEnabledPeriod(ModifierType modifierEditorType,
                                          Period runPeriod,
                                          long timeZero,
                                          Config config,
                                          Properties properties,
                                          WorkflowDescriptor workflowDescriptor,
                                          ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        long startTime = getStartTime(modifierEditorType, runPeriod.getStartTime(), timeZero, config, properties, workflowDescriptor, moduleInstanceDescriptors);
        long endTime = getEndTime(startTime, runPeriod.getEndTime(), timeZero, modifierEditorType);
        return new Period(startTime, endTime);
    }

    /**
     * Picks the base time from the start rule, VALUE_0 for the given start and VALUE_1 for time
     * zero, then adds the configured offset. A VALUE_0 start without an offset gets one smallest
     * regular time step added instead. Example: start 1 000 000 with a 3 600 000 step gives 4 600
     * 000, while VALUE_1 without an offset returns time zero unchanged.
     */
    public long getStartTime(ModifierType modifierEditorType, long startTime, long timeZero, Config config, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        DefaultStartTimeEnumStringType startDateComplexType = startDateComplexTypeMap.get(modifierEditorType.getId());
        // Without a start rule, the start is fixed at YEAR1800, whatever the run period.
        if (startDateComplexType == null) {
            return DateUtils.YEAR1800;
        }
        long startTimeModifier;
        if (startDateComplexType.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
            startTimeModifier = startTime;
        } else if (startDateComplexType.equals(DefaultStartTimeEnumStringType.VALUE_1)) {
            startTimeModifier = timeZero;
        } else {
            // Only the two known start rules are accepted, and any other enum value throws.
            throw new IllegalArgumentException("Unknown enumeration!");
        }
        if (offsetDefaultStartTimeMap.containsKey(modifierEditorType.getId())) {
            Long offset = offsetDefaultStartTimeMap.get(modifierEditorType.getId());
            startTimeModifier += offset;
        } else if (startDateComplexType.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
            // The location visibility period passed on is the single instant of the given start
            // time.
            startTimeModifier += getSmallestRegularTimeStep(modifierEditorType, config, properties, workflowDescriptor, moduleInstanceDescriptors, Period.create(startTime));
        }
        return startTimeModifier;
    }

    /**
     * With no rules at all it returns YEAR3000, an open-ended period. A start rule without an end
     * rule returns the start, a zero-length period. Otherwise the rule picks the start, time zero
     * or the run end, and the end offset is added. Example: VALUE_2, run end 10 000 and offset 86
     * 400 000 give 86 410 000.
     */
    public long getEndTime(long startTime, long endTime, long timeZero, ModifierType modifierEditorType) throws IllegalArgumentException {
        DefaultEndTimeEnumStringType endDateComplexType = endDateComplexTypeMap.get(modifierEditorType.getId());
        DefaultStartTimeEnumStringType defaultStartTimeEnumStringType = startDateComplexTypeMap.get(modifierEditorType.getId());
        if (endDateComplexType == null && defaultStartTimeEnumStringType == null) {
            return DateUtils.YEAR3000;
        }
        if (endDateComplexType == null) {
            return startTime;
        }
        long endTimeModifier;
        if (endDateComplexType.equals(DefaultEndTimeEnumStringType.VALUE_0)) {
            endTimeModifier = startTime;
        } else if (endDateComplexType.equals(DefaultEndTimeEnumStringType.VALUE_1)) {
            endTimeModifier = timeZero;
        } else if (endDateComplexType.equals(DefaultEndTimeEnumStringType.VALUE_2)) {
            endTimeModifier = endTime;
        } else {
            // Only the three known end rules are accepted, and any other enum value throws.
            throw new IllegalArgumentException("Unknown enumeration!");
        }

        if (offsetDefaultEndTimeMap.containsKey(modifierEditorType.getId())) {
            Long offset = offsetDefaultEndTimeMap.get(modifierEditorType.getId());
            endTimeModifier += offset;
        }

        return endTimeModifier;
    }

    /**
     * Without a valid time marker the result is Long.MAX_VALUE. A marker without an offset gives
     * time zero, and otherwise time zero plus the offset. Example: time zero 10 000 with offset 7
     * 200 000 gives 7 210 000.
     */
    public long getValidTime(String modTypeId, long timeZero) throws IllegalArgumentException {
        EmptyElement validDateComplexType = validDateComplexTypeMap.get(modTypeId);

        if (validDateComplexType == null) {
            return Long.MAX_VALUE;
        }

        if (!offsetDefaultValidTimeMap.containsKey(modTypeId)) {
            return timeZero;
        }

        long offset = offsetDefaultValidTimeMap.get(modTypeId);
        return timeZero + offset;
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : super.toString();
    }

    /**
     * A null element or one without description fields stores nothing, so
     * getUserDefinedDescriptions for that type yields an empty array.
     */
    private void handleUserDefinedDescriptions(ModifierBaseComplexType modifierBaseComplexType, ModifierType modifierType) {
        if (modifierBaseComplexType == null || modifierBaseComplexType.getUserDefinedDescriptionFieldCount() == 0)
            return;

        int fieldCount = modifierBaseComplexType.getUserDefinedDescriptionFieldCount();
        // Java cannot create generic arrays directly, so a raw CompoundKey array is created and
        // assigned unchecked.
        CompoundKey<String, String>[] res = new CompoundKey[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            ModifierUserDefinedDescriptionFieldComplexType descriptionField = modifierBaseComplexType.getUserDefinedDescriptionField(i);
            res[i] = new CompoundKey(descriptionField.getId(), descriptionField.getDescriptionField());
        }
        userDefinedDescriptons.put(modifierType, res);
    }

    /**
     * True as soon as one type has description fields.
     */
    public boolean userDefinedDescriptionsAreDefined() {
        return !userDefinedDescriptons.isEmpty();
    }

    /**
     * Returns the stored array itself, not a copy, or a new empty array when the type has no
     * description fields.
     */
    public CompoundKey<String,String>[] getUserDefinedDescriptions(ModifierType modifierType) {
        if(!userDefinedDescriptons.containsKey(modifierType))
            return new CompoundKey[0];

        return userDefinedDescriptons.get(modifierType);
    }

}
