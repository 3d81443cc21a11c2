/*
 * Reads a region's modifier-types configuration and turns it into a registry of ModifierType
 * objects, then answers questions about those types for editors and runs. create checks its
 * dependencies, unmarshals the file and calls the constructor. The constructor runs one creation
 * pass per modifier kind, then resolves modifier groups and reads the global flags. Each pass
 * builds types, registers them by id in modifierTypes and fills whichever side maps that kind
 * uses: raw config element, time series filters, expiry spans, default date enums and offsets,
 * what-if setting, allowed ensembles and descriptions. After construction only the getModifierType
 * lookup cache is written; the date methods combine the stored enums and offsets with workflow
 * times.
 */
package nl.ixvodex.fews.system.data.config.region;

import static nl.ixvodex.util.TimeZoneUtils.GMT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AdjustQModifiersComplexType;
import nl.ixvodex.fews.castor.AttributeModifiersComplexType;
import nl.ixvodex.fews.castor.ChangeOrdinatesModifierComplexType;
import nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType;
import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.ConstantValueModifierComplexType;
import nl.ixvodex.fews.castor.CopyModifiersPatternComplexType;
import nl.ixvodex.fews.castor.DefaultModifierTimeComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup;
import nl.ixvodex.fews.castor.EmptyElement;
import nl.ixvodex.fews.castor.EnumerationModifierComplexType;
import nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType;
import nl.ixvodex.fews.castor.LocationAttributeComplexType;
import nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2;
import nl.ixvodex.fews.castor.LocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType;
import nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType;
import nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationAttributesChoice;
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
import nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence;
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
import nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType;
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
import nl.ixvodex.fews.castor.SpatialModifierComplexType;
import nl.ixvodex.fews.castor.SpatialProfileModifierComplexType;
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
import nl.ixvodex.fews.castor.TypicalProfileModifierComplexType;
import nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType;
import nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType;
import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;
import nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType;
import nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType;
import nl.ixvodex.fews.castor.types.WhatIfModifierType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TypicalProfileTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Identity is what matters for the None contract: isNone and toString compare against the shared
 * NONE instance, and getMemorySize reports this registry's maps for memory accounting.
 */
public final class ModifierTypes implements MemorySizeProvider, None {
	/**
	 * Used to size the object itself in getMemorySize; ModifierType.clasz and other clasz fields
	 * are used elsewhere in the class to build typed arrays.
	 */
	public static final Clasz<ModifierTypes> clasz = Clasz.get(ModifierTypes.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Built by the private no-argument constructor, so every map and set is empty, isUndefined
	 * returns true and the flags keep their field defaults. create returns this same instance when
	 * there is no modifier-types file or when reading or building fails.
	 */
	public static final ModifierTypes NONE = new ModifierTypes();

	/**
	 * Bundles the region-level lookups that the filter and time-series-set factories need. A
	 * single instance is built in create and handed through the constructor to every creation
	 * pass.
	 */
	private static record ModifierTypesRegionConfig(
			Locations locations,
			LocationSets locationSets,
			Parameters regionParameters,
			Qualifiers qualifiers,
			ModuleInstanceDescriptors moduleInstanceDescriptors,
			TimeSteps timeSteps,
			ModuleInstanceSets moduleInstanceSets) {
	}

	/**
	 * Stays false for NONE; the constructor overwrites it from the configuration as one of its
	 * last steps.
	 */
	private boolean autoCommit = false;
	/**
	 * Keeps the unmarshalled config element behind each type so callers can read settings this
	 * class does not copy out. It is the one map that getMemorySize measures deeply.
	 */
	private final Map<ModifierType, ModifierBaseComplexType> modifierBaseComplexTypes = new HashMap<>();
	/**
	 * Keyed by modifier id. A later put with the same id replaces the earlier entry, so the order
	 * of the creation passes in the constructor decides which type wins. The side maps are keyed
	 * by the type object, so they can keep entries for a type that is no longer reachable by id.
	 */
	private final Map<String, ModifierType> modifierTypes = new HashMap<>();
	/**
	 * One-entry cache for getModifierType. It may hold null after a lookup of an unknown id, which
	 * only means the next call falls through to the map.
	 */
	private ModifierType lastModifierType = null;
	/**
	 * Holds the time series each type edits or reads. resolveModifierType,
	 * getModifierTypesTimeSeriesFilters and getSmallestRegularTimeStep read it; module parameter
	 * and location attribute types get no entry.
	 */
	private final Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters =
			new HashMap<>();
	/**
	 * Only gets an entry when the created reference filters are neither NONE nor empty, so callers
	 * see null rather than an empty set of filters.
	 */
	private final Map<ModifierType, TimeSeriesFilters> modifierTypesReferenceTimeSeriesFilters =
			new HashMap<>();
	/**
	 * Filled only by the single value pass, and only when that config names a default value time
	 * series.
	 */
	private final Map<ModifierType, TimeSeriesFilters> modifierTypesDefaultValueTimeSeriesFilters =
			new HashMap<>();
	/**
	 * Filled only by the compound pass. The inner key is the slider's position as a string ("0",
	 * "1", ...), and its list holds average, minimum and maximum climatology sets or is empty.
	 */
	private final Map<ModifierType, Map<String, List<TimeSeriesSet>>> nonModifiableSupportTimeSeriesSets =
			new HashMap<>();
	/**
	 * Missing entries are reported as Long.MIN_VALUE by the getters. A span is stored only when
	 * CastorUtils parses it without an exception.
	 */
	private final Map<ModifierType, Long> expiryTimes = new HashMap<>();
	private final Map<ModifierType, Long> expiryTimesDeletedModifiers = new HashMap<>();
	/**
	 * A key can map to null, because handlePeriodModifierDates stores whatever enum the config
	 * gives. getStartTime and getEndTime treat a null value like a missing key, while hasStartDate
	 * checks only for the key.
	 */
	private final Map<ModifierType, DefaultStartTimeEnumStringType> startDateComplexTypeMap = new HashMap<>();
	/**
	 * Presence of a key, not the value, decides whether getStartTime adds the smallest regular
	 * time step: a configured offset replaces that step even when it is zero.
	 */
	private final Map<ModifierType, Long> offsetDefaultStartTimeMap = new HashMap<>();
	private final Map<ModifierType, Long> offsetDefaultEndTimeMap = new HashMap<>();
	private final Map<ModifierType, Long> offsetDefaultValidTimeMap = new HashMap<>();
	private final Map<ModifierType, DefaultEndTimeEnumStringType> endDateComplexTypeMap = new HashMap<>();
	/**
	 * The value is only a presence marker. Its key makes getValidTime return a real time instead
	 * of Long.MAX_VALUE.
	 */
	private final Map<ModifierType, EmptyElement> validDateComplexTypeMap = new HashMap<>();
	/**
	 * Membership makes isTimeSeriesModifier false. It is filled by addModuleParameterModifier and
	 * by the passes that register their types by hand.
	 */
	private final Set<ModifierType> moduleParameterModifiers = new HashSet<>();
	private final Set<ModifierType> locationAttributeModifiers = new HashSet<>();
	/**
	 * Group id to member types, built after all creation passes so a group can list any kind of
	 * modifier. A group whose ids are all unknown still gets an entry with an empty list.
	 */
	private final HashMap<String, ArrayList<ModifierType>> modifiersGroups = new HashMap<>();
	private final Set<ModifierType> ratingCurveModifiers = new HashSet<>();
	/**
	 * Arrays are stored per type in config order. getUserDefinedDescriptions(ModifierType) returns
	 * the stored array itself for known types.
	 */
	private final Map<ModifierType, CompoundKey<String, String>[]> userDefinedDescriptions = new HashMap<>();
	/**
	 * An absent key means the type applies to every ensemble; see applyToEnsemble.
	 */
	private final Map<ModifierType, Set<String>> allowedEnsembleIds = new HashMap<>();
	/**
	 * Only types whose config sets a what-if modifier type get an entry;
	 * verifyWhatIfSettingsForModifierType treats the others as always shown.
	 */
	private final Map<ModifierType, WhatIfModifierType> whatIfModifierTypes = new HashMap<>();

	private boolean restoreModifiersAfterRunApproval = false;
	/**
	 * Default true holds for NONE; the constructor replaces it with the configured value.
	 */
	private boolean rollbackOverlappingMods = true;

	private boolean autoExtendExpiryTime = true;
	/**
	 * Pattern to description, filled from the copyModifiers element; a repeated pattern keeps the
	 * last description.
	 */
	private final HashMap<String, String> copyModifiersPattern = new HashMap<>();

	/**
	 * Returns a fresh array, so callers may change it, but its order follows HashSet iteration and
	 * is not the config order.
	 */
	public ModifierType[] getLocationAttributeModifiers() {
		return ModifierType.clasz.newArrayFrom(locationAttributeModifiers);
	}

	/**
	 * Scans every registered type and returns true as soon as one time series editor type allows
	 * editing in plots. It is false for NONE and when no such type exists.
	 */
	public boolean allowModificationsInPlot() {
		for (ModifierType modifierType : modifierTypes.values()) {
			if (modifierType instanceof TimeSeriesModifierEditorType) {
				if (((TimeSeriesModifierEditorType) modifierType).isEditInPlots()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * No entry means no restriction, so the answer is true. Otherwise the id must be in the set
	 * built by processEnsembleTypes. Example: applyToDeterministicRun true plus applyToEnsemble
	 * ["a"] gives {"main", "a"}, so "a" and "main" pass and "b" fails.
	 */
	public boolean applyToEnsemble(final ModifierType modifierType, final String ensembleId) {
		if (!allowedEnsembleIds.containsKey(modifierType)) {
			return true;
		}
		return allowedEnsembleIds.get(modifierType).contains(ensembleId);
	}

	/**
	 * A read-only view of the live set rather than a snapshot.
	 */
	public Set<ModifierType> getRatingCurveModifiers() {
		return Collections.unmodifiableSet(ratingCurveModifiers);
	}

	/**
	 * True for NONE, and also for a parsed file that defines no modifiers at all.
	 */
	public boolean isUndefined() {
		return modifierTypes.isEmpty();
	}

	/**
	 * Callers often ask for the same id many times in a row, so the last answer is kept and
	 * compared by id before the HashMap is consulted.
	 */
	public ModifierType getModifierType(String modifierTypeId) {
		ModifierType modifierType = lastModifierType; //lastModifierType needs to be fetched here, otherwise race
		if (modifierType != null && TextUtils.equals(modifierType.getId(), modifierTypeId)) {
			return modifierType;
		}
		// On a miss the cache is replaced by the map result, which is null for an unknown id; that
		// null is returned to the caller as well.
		modifierType = modifierTypes.get(modifierTypeId);
		lastModifierType = modifierType;
		return modifierType;
	}

	/**
	 * A fresh array in HashMap iteration order; callers that need a stable order must sort it.
	 */
	public ModifierType[] getAllModifiers() {
		return ModifierType.clasz.newArrayFrom(modifierTypes.values());
	}

	/**
	 * Unlike enabledModifiersIds, an empty group list yields null rather than every type. Null is
	 * also returned when all named groups are unknown or empty, so callers must handle null.
	 */
	@Nullable
	public UnmodifiableSet<ModifierType> getEnabledModifierTypes(UnmodifiableList<String> enabledModifiersGroups) {
		if (enabledModifiersGroups.isEmpty()) {
			return null;
		}
		Set<ModifierType> modifierTypeSet = new HashSet<>();
		for (int i = 0, n = enabledModifiersGroups.size(); i < n; i++) {
			// Group names are looked up in modifiersGroups, which the constructor fills after all
			// types exist.
			ArrayList<ModifierType> modifierTypeList = modifiersGroups.get(enabledModifiersGroups.get(i));
			if (modifierTypeList == null) {
				log.warn("Unknown modifiers group %s", enabledModifiersGroups.get(i));
			} else {
				modifierTypeSet.addAll(modifierTypeList);
			}
		}
		if (modifierTypeSet.isEmpty()) {
			return null;
		}
		// The HashSet removes types listed in more than one group before the array is built, so
		// each type appears once.
		return new UnmodifiableSet<>(ModifierType.clasz.newArrayFrom(modifierTypeSet));
	}

	/**
	 * The ids of the modifier types in the named groups, each once. An empty group list enables
	 * every type; unknown group names are logged and skipped. A new list each call.
	 */
	public ArrayList<String> enabledModifiersIds(List<String> enabledModifierGroups) {
		// A LinkedHashSet keeps the first-seen order while dropping repeats. Example: groups A =
		// [x, y] and B = [y, z] give [x, y, z].
		Set<String> res = new java.util.LinkedHashSet<>();
		if (enabledModifierGroups.isEmpty()) {
			// Keys of a HashMap, so in this branch the order is that of the map, not of the
			// configuration.
			res.addAll(modifierTypes.keySet());
			return new ArrayList<>(res);
		}
		for (int i = 0, n = enabledModifierGroups.size(); i < n; i++) {
			ArrayList<ModifierType> modifierTypeList = modifiersGroups.get(enabledModifierGroups.get(i));
			if (modifierTypeList == null) {
				log.warn("Unknown modifiers group %s", enabledModifierGroups.get(i));
				continue;
			}
			for (ModifierType modifierType : modifierTypeList) res.add(modifierType.getId());
		}
		return new ArrayList<>(res);
	}

	/**
	 * Whether the modifier type with this id configures a valid date; false for an unknown id.
	 */
	public boolean hasValidDate(String modifierTypeId) {
		// An unknown id gives a null type, and the null check keeps it from being looked up.
		ModifierType modifierType = modifierTypes.get(modifierTypeId);
		return modifierType != null && validDateComplexTypeMap.containsKey(modifierType);
	}

	public boolean hasStartDate(String modifierTypeId) {
		ModifierType modifierType = modifierTypes.get(modifierTypeId);
		// Tests only for the key, so a type whose config stored a null start enum still counts as
		// having a start date.
		return modifierType != null && startDateComplexTypeMap.containsKey(modifierType);
	}

	public boolean hasEndDate(String modifierTypeId) {
		ModifierType modifierType = modifierTypes.get(modifierTypeId);
		return modifierType != null && endDateComplexTypeMap.containsKey(modifierType);
	}

	/**
	 * An unknown id yields a null type; expiryTimes never gets a null key, so the method falls
	 * through to Long.MIN_VALUE, the same value used when no expiry is configured.
	 */
	public long getExpiryTime(final String modifierTypeId) {
		ModifierType modifierType = modifierTypes.get(modifierTypeId);
		if (expiryTimes.containsKey(modifierType)) {
			return expiryTimes.get(modifierType);
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Long.MIN_VALUE is the "not configured" marker that callers must test for before adding the
	 * span to a time.
	 */
	public long getExpiryTime(final ModifierType modifierType) {
		if (expiryTimes.containsKey(modifierType)) {
			return expiryTimes.get(modifierType);
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Same rule as getExpiryTime, but for the span configured for deleted modifiers;
	 * Long.MIN_VALUE when absent.
	 */
	public long getExpiryTimeDeletedModifiers(final ModifierType modifierType) {
		if (expiryTimesDeletedModifiers.containsKey(modifierType)) {
			return expiryTimesDeletedModifiers.get(modifierType);
		}
		return Long.MIN_VALUE;
	}

	/**
	 * attributeDefs and tssBuilder are not checked here; the other region lookups are, because the
	 * creation passes dereference them through the record.
	 */
	static ModifierTypes create(ConfigFileSelection<Type.Regions> configFiles, AttributeDefs attributeDefs,
			Locations locations, LocationSets locationSets, Parameters parameters,
			Qualifiers qualifiers, ModuleInstanceDescriptors moduleInstanceDescriptors,
			ModuleInstanceSets moduleInstanceSets, TimeSteps timeSteps, TimeSeriesSet.Builder tssBuilder) {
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
		// A region without a modifier-types file is not an error: the shared empty instance is
		// returned.
		ConfigFile configFile = configFiles.get(RegionConfigType.MODIFIER_TYPES);
		if (configFile == null) {
			return NONE;
		}
		// The record is built once and shared by every creation pass, so all filters resolve
		// against the same region lookups.
		ModifierTypesRegionConfig config = new ModifierTypesRegionConfig(locations, locationSets, parameters, qualifiers,
				moduleInstanceDescriptors, timeSteps, moduleInstanceSets);
		ModifierTypesComplexType modifierTypesComplexType;
		try {
			// Unmarshalling failures fall to the outer catch below, which logs and returns NONE.
			modifierTypesComplexType = configFile.unmarshal(ModifierTypesComplexType.class);
			try {
				// Any exception from the constructor, including a ValidationException from a
				// filter or a RuntimeException from getTimeSeriesSet, discards the partly built
				// instance and returns NONE.
				return new ModifierTypes(modifierTypesComplexType, attributeDefs, config, configFile, tssBuilder);
			} catch (Exception e) {
				log.error("Config.Error:%s", e);
				return NONE;
			}
		} catch (Exception e) {
			log.error("Config.Error:%s", e);
		}
		return NONE;
	}

	/**
	 * Only used for NONE; leaving every field at its initializer is what makes NONE empty.
	 */
	@NoneConstructor(ReferencesOtherNones.NO)
	private ModifierTypes() {
	}

	/**
	 * Maps the set to ids; the order follows HashSet iteration.
	 */
	public String[] getModuleParameterModifiers() {
		return moduleParameterModifiers.stream().map(ModifierType::getId).toArray(String[]::new);
	}

	/**
	 * A read-only view of the map, shared across calls.
	 */
	public Map<ModifierType, TimeSeriesFilters> getModifierTypesDefaultValueTimeSeriesFilters() {
		return Collections.unmodifiableMap(modifierTypesDefaultValueTimeSeriesFilters);
	}

	public Map<ModifierType, TimeSeriesFilters> getModifierTypesTimeSeriesFilters() {
		return Collections.unmodifiableMap(modifierTypesTimeSeriesFilters);
	}

	/**
	 * Null for types that have no filters, for example module parameter and location attribute
	 * types.
	 */
	public TimeSeriesFilters getModifierTypesTimeSeriesFilters(final ModifierType modifierType) {
		return modifierTypesTimeSeriesFilters.get(modifierType);
	}

	/**
	 * Types without climatology support get an empty immutable map instead of null.
	 */
	public Map<String, List<TimeSeriesSet>> getNonModifiableSupportTimeSeriesSets(final ModifierType modifierType) {
		if (!nonModifiableSupportTimeSeriesSets.containsKey(modifierType)) {
			return Collections.emptyMap();
		}
		return nonModifiableSupportTimeSeriesSets.get(modifierType);
	}

	public Map<ModifierType, TimeSeriesFilters> getModifierTypesReferenceTimeSeriesFilters() {
		return Collections.unmodifiableMap(modifierTypesReferenceTimeSeriesFilters);
	}

	public TimeSeriesFilters getModifierTypesReferenceTimeSeriesFilters(final ModifierType modifierType) {
		// Null when the reference filters were empty or never configured, because the passes skip
		// storing those.
		return modifierTypesReferenceTimeSeriesFilters.get(modifierType);
	}

	/**
	 * Returns the element as unmarshalled, so its accessors see the raw configuration.
	 */
	public ModifierBaseComplexType getModifierBaseComplexType(ModifierType modifierType) {
		return modifierBaseComplexTypes.get(modifierType);
	}

	/**
	 * The passes run in a fixed order and write into shared maps. A later pass that registers an
	 * id already used replaces the earlier entry in modifierTypes, so reordering these calls can
	 * change which type an id resolves to.
	 */
	public ModifierTypes(ModifierTypesComplexType modifierTypesComplexType, AttributeDefs attributeDefs,
			ModifierTypesRegionConfig config, ConfigFile configFile, TimeSeriesSet.Builder tssBuilder) throws org.exolab.castor.xml.ValidationException {
		createEnumerationModifiers(modifierTypesComplexType, config, configFile);
		createConstantValueModifiers(modifierTypesComplexType, config, configFile);
		createSingleValueModifiers(modifierTypesComplexType, config, configFile);
		createCompoundModifiers(modifierTypesComplexType, config, configFile, tssBuilder);
		createHighLowSurgeSelectionModifiers(modifierTypesComplexType, config, configFile);
		createSwitchOptionModifiers(modifierTypesComplexType, config, configFile);
		createOptionModifiers(modifierTypesComplexType, config, configFile);
		createMissingValueModifiers(modifierTypesComplexType, config, configFile);
		createTypicalProfileModifiers(modifierTypesComplexType, config, configFile);
		createTimeSeriesModifiers(modifierTypesComplexType, attributeDefs, config, configFile);
		createMarkUnreliableModifiers(modifierTypesComplexType, config, configFile);
		createAdjustQBlendingStepsModifier(modifierTypesComplexType, configFile);
		createChangeWeightTimesModifier(modifierTypesComplexType, configFile);
		createDisableAdjustQModifier(modifierTypesComplexType, configFile);
		createSampleHistoricalSampleYearsModifier(modifierTypesComplexType, configFile);
		createMergeSimpleReverseOrderModifier(modifierTypesComplexType, configFile);
		createTimeShiftConstantModifier(modifierTypesComplexType, configFile);
		createUnitHgModifier(modifierTypesComplexType, configFile);
		createModuleParameterModifiers(modifierTypesComplexType, configFile);
		createPriorityModifiers(modifierTypesComplexType, configFile);
		createMultipleModuleModifiers(modifierTypesComplexType, configFile, config);
		createRatingCurveModifiers(modifierTypesComplexType, configFile);
		createLocationAttributeModifiers(attributeDefs, modifierTypesComplexType, tssBuilder, config,
				configFile);
		createDateTimeShiftModifiers(modifierTypesComplexType, tssBuilder, config, configFile);
		createSpatialModifiers(modifierTypesComplexType, config, configFile);

		// Groups are resolved only after every creation pass has registered its types, so members
		// can be of any kind. Unknown ids are logged and dropped; a repeated group id replaces the
		// earlier group.
		for (int i = 0, n = modifierTypesComplexType.getModifiersGroupCount(); i < n; i++) {
			ModifiersGroupComplexType modifiersGroupComplexType = modifierTypesComplexType.getModifiersGroup(i);
			String modifiersGroupId = modifiersGroupComplexType.getId();
			ArrayList<ModifierType> modifiersGroup = new ArrayList<>();
			for (int i1 = 0, n1 = modifiersGroupComplexType.getModifierIdCount(); i1 < n1; i1++) {
				String modifierTypeId = modifiersGroupComplexType.getModifierId(i1);
				ModifierType modifierType = modifierTypes.get(modifierTypeId);
				if (modifierType == null) {
					log.error("Config.Error: Unknown modifier type %s in modifier group %s%n%s", modifierTypeId,
							modifiersGroupId, configFile);
				} else {
					modifiersGroup.add(modifierType);
				}
			}
			modifiersGroups.put(modifiersGroupId, modifiersGroup);
		}

		// Reads copyModifiers after the types, though it does not reference them.
		readCopyModifiersConfig(modifierTypesComplexType);

		// The global flags are read last, after all types are built.
		autoCommit = modifierTypesComplexType.getAutoCommit();
		this.restoreModifiersAfterRunApproval = modifierTypesComplexType.getRestoreModifiersWhenApprovingForecastRun();
		this.rollbackOverlappingMods = modifierTypesComplexType.getRollbackOverlappingModifiers();
		this.autoExtendExpiryTime = modifierTypesComplexType.getAutoExtendExpiryTime();
	}

	/**
	 * Returns early when the element is absent, leaving the map empty.
	 */
	private void readCopyModifiersConfig(ModifierTypesComplexType modifierTypesComplexType) {
		if (modifierTypesComplexType.getCopyModifiers() == null) { return; }
		for (CopyModifiersPatternComplexType patternComplexType : modifierTypesComplexType.getCopyModifiers()
				.getTimeSeriesModifiersPattern()) {
			copyModifiersPattern.put(patternComplexType.getPattern(), patternComplexType.getPatternDescription());
		}
	}

	public boolean isAutoExtendExpiryTime() {
		return autoExtendExpiryTime;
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
	 * False for an unknown id; otherwise the type decides.
	 */
	public boolean onlyLastCreatedModifierShouldBeEnabled(final String modifierTypeId) {
		final ModifierType modifierType = modifierTypes.get(modifierTypeId);
		if (modifierType == null) {
			return false;
		}
		return modifierType.isOnlyApplyLastModifier();
	}

	/**
	 * At most one table and one shift-multiply rating curve modifier are created, because the
	 * element holds single children rather than lists.
	 */
	private void createRatingCurveModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
		RatingCurveModifiersComplexType ratingCurveModifiersComplexType = modifierTypesComplexType
				.getRatingCurveModifiers();
		if (ratingCurveModifiersComplexType == null) {
			return;
		}
		if (ratingCurveModifiersComplexType.getTableRatingCurveModifier() != null) {
			createRatingCurveModifier(ratingCurveModifiersComplexType.getTableRatingCurveModifier(), null,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.TableRatingCurveModifierPanel",
					TableRatingCurveModifier.DEFAULT, configFile);
		}
		if (ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier() != null) {
			createRatingCurveModifier(ratingCurveModifiersComplexType.getShiftMultiplyRatingCurveModifier(),
					OperationType.ADD,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve.RatingCurveModifierPanel",
					TransformationRatingCurveModifier.DEFAULT, configFile);
		}
	}

	/**
	 * The branch on operationType picks the ModifierType class, and each class gets the editor
	 * class name and default value passed by the caller. Registration then follows the same
	 * sequence as other kinds: what-if setting, expiry spans, id map, period dates, rating curve
	 * set, config element, descriptions and ensemble restrictions.
	 */
	private void createRatingCurveModifier(RatingCurveModifierComplexType ratingCurveModifierComplexType,
			OperationType operationType, String tableEditorClassName, Object defaultValue, ConfigFile configFile) {
		String id = ratingCurveModifierComplexType.getId();
		String name = ratingCurveModifierComplexType.getName();
		ModifierType rcModifierType;
		if (operationType != null) {
			rcModifierType = new TableRatingCurveModifierType(id, name, tableEditorClassName, defaultValue, false,
					false, false, operationType);
		} else {
			rcModifierType = new ShiftMultiplyRatingCurveModifier(id, name, tableEditorClassName, defaultValue, false,
					false, false);
		}
		processWhatIfSettings(ratingCurveModifierComplexType, rcModifierType);
		setExpiryTimes(ratingCurveModifierComplexType, configFile, rcModifierType);
		processWhatIfSettings(ratingCurveModifierComplexType, rcModifierType);
		modifierTypes.put(id, rcModifierType);
		PeriodModifierDatesGroup dates = ratingCurveModifierComplexType.getPeriodModifierDatesGroup();
		handlePeriodModifierDates(dates, rcModifierType, configFile);
		// Membership here makes isTimeSeriesModifier false for this type.
		this.ratingCurveModifiers.add(rcModifierType);
		modifierBaseComplexTypes.put(rcModifierType, ratingCurveModifierComplexType);
		handleUserDefinedDescriptions(ratingCurveModifierComplexType, rcModifierType);
		processEnsembleTypes(rcModifierType, ratingCurveModifierComplexType);
	}

	/**
	 * Used by kinds that edit one point in time. Without a dates element the start enum defaults
	 * to VALUE_0 and no end enum is stored. getEndTime then returns the computed start, so the
	 * default period is empty. Example: workflow start 00:00 with a smallest step of 15 minutes
	 * gives 00:15 to 00:15.
	 */
	private void handleOneDateModifierDates(OneDateModifierDatesGroup dates, ModifierType modifierType,
			ConfigFile configFile) {
		if (dates == null) {
			startDateComplexTypeMap.put(modifierType, DefaultStartTimeEnumStringType.VALUE_0);
			return;
		}
		DefaultStartTimeEnumStringType startDate = dates.getDefaultTime();
		startDateComplexTypeMap.put(modifierType, startDate);
		// Only the start offset is read, because this group has no end or valid time.
		if (dates.getOffsetDefaultTime() != null) {
			try {
				long startDateOffset = CastorUtils
						.createTimeShiftFromCastor(dates.getOffsetDefaultTime(), configFile);
				offsetDefaultStartTimeMap.put(modifierType, startDateOffset);
			} catch (Exception e) {
				// A bad offset is logged and skipped; the start enum stored above stays in place.
				log.error(ConfigException.setLocation(e, "for modifier %s", modifierType.getId()));
			}
		}
	}

	/**
	 * Without a dates element nothing is stored, so getStartTime returns YEAR1800, getEndTime
	 * returns YEAR3000 and getValidTime returns Long.MAX_VALUE.
	 */
	private void handlePeriodModifierDates(PeriodModifierDatesGroup dates, ModifierType modifierType,
			ConfigFile configFile) {
		if (dates == null) {
			return;
		}
		handlePeriodModifierDates(modifierType, dates.getDefaultStartTime(), dates.getOffsetDefaultStartTime(),
				dates.getDefaultEndTime(), dates.getOffsetDefaultEndTime(), dates.getDefaultValidTime(),
				dates.getOffsetValidTime(), configFile);
	}

	private void handlePeriodModifierDates(ModifierType modifierType, DefaultStartTimeEnumStringType defaultStartTime,
			TimeShiftComplexType offsetDefaultStartTime, DefaultEndTimeEnumStringType defaultEndTime,
			TimeShiftComplexType offsetDefaultEndTime, EmptyElement defaultValidTime,
			TimeShiftComplexType offsetValidTime, ConfigFile configFile) {
		// Both enums are stored even when null, which records the key and makes hasStartDate and
		// hasEndDate true.
		startDateComplexTypeMap.put(modifierType, defaultStartTime);
		endDateComplexTypeMap.put(modifierType, defaultEndTime);
		// Each offset is parsed independently. A failure is logged and leaves its offset map
		// without an entry, so the computation falls back to its no-offset rule.
		if (offsetDefaultEndTime != null) {
			try {
				offsetDefaultEndTimeMap.put(modifierType,
						CastorUtils.createTimeShiftFromCastor(offsetDefaultEndTime, configFile));
			} catch (ConfigException e) {
				log.error(e.setLocation("modifier %s", new Object[] { modifierType.getId() }));
			} catch (Exception e) {
				log.error(e);
			}
		}
		if (offsetDefaultStartTime != null) {
			try {
				long startDateOffset = CastorUtils.createTimeShiftFromCastor(offsetDefaultStartTime, configFile);
				offsetDefaultStartTimeMap.put(modifierType, startDateOffset);
			} catch (ConfigException e) {
				log.error(e.setLocation("modifier %s", modifierType));
			} catch (Exception e) {
				log.error(e);
			}
		}

		// The valid offset is read only under a default valid time element; without that element
		// an offset alone has no effect.
		if (defaultValidTime != null) {
			validDateComplexTypeMap.put(modifierType, defaultValidTime);
			if (offsetValidTime != null) {
				try {
					long offsetValidTimeLong = CastorUtils.createTimeShiftFromCastor(offsetValidTime,
							configFile);
					offsetDefaultValidTimeMap.put(modifierType, offsetValidTimeLong);
				} catch (ConfigException e) {
					log.error(e.setLocation("modifier %s", modifierType.getId()));
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * Each multiple module parameter modifier becomes one type that carries a built parameter
	 * config and the list of parameter ids in config order. Only a default valid time is taken
	 * from the dates; start and end enums are not set. No ensemble restriction is recorded.
	 */
	private void createMultipleModuleModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile, ModifierTypesRegionConfig config) {
		for (int i = 0, n = modifierTypesComplexType.getMultipleModuleParameterModifierCount(); i < n; i++) {
			MultipleModuleModifierComplexType complexType = modifierTypesComplexType
					.getMultipleModuleParameterModifier(i);
			String id = complexType.getId();
			final String name = complexType.getName();
			MultipleModuleParameterModifierConfig parameterConfig = createMultipleModuleParameterModifierConfigFromComplexType(
					complexType, config, configFile);
			ArrayList<String> parameterNames = createParameterList(complexType);
			MultipleModelParameterModifierType multipleModelParameterModifierType = new MultipleModelParameterModifierType(
					id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifierPanel",
					parameterConfig, parameterNames);
			setExpiryTimes(complexType, configFile, multipleModelParameterModifierType);
			processWhatIfSettings(complexType, multipleModelParameterModifierType);

			modifierTypes.put(id, multipleModelParameterModifierType);

			if (complexType.getDefaultValidTime() != null) {
				validDateComplexTypeMap.put(multipleModelParameterModifierType, complexType.getDefaultValidTime());
			}
			moduleParameterModifiers.add(multipleModelParameterModifierType);
			modifierBaseComplexTypes.put(multipleModelParameterModifierType, complexType);
			handleUserDefinedDescriptions(complexType, multipleModelParameterModifierType);
		}
	}

	/**
	 * Walks the choice items once. Each item is offered to both the number and the table
	 * processor, and whichever matches appends its id to preferredOrder, so the display order
	 * follows the configuration.
	 */
	private static MultipleModuleParameterModifierConfig createMultipleModuleParameterModifierConfigFromComplexType(
			MultipleModuleModifierComplexType complexType, ModifierTypesRegionConfig config, ConfigFile configFile) {
		MultipleModuleParameterModifierConfig parameterConfig = new MultipleModuleParameterModifierConfig();
		ArrayList<String> preferredOrder = new ArrayList<>();
		for (int i = 0, n = complexType.getMultipleModuleModifierComplexTypeChoiceCount(); i < n; i++) {
			MultipleModuleModifierComplexTypeChoice item = complexType.getMultipleModuleModifierComplexTypeChoice(i);
			processNumberParameterConfig(parameterConfig, preferredOrder, item);
			processTableParameterConfig(parameterConfig, preferredOrder, item);
		}
		parameterConfig.setPreferredDisplayOrder(preferredOrder);
		parameterConfig.setUseAttributeModifiers(complexType.getUseAttributeModifiers());
		processUserDefinedXYEditorComplexType(complexType, parameterConfig);
		processHiddenParameterList(complexType, parameterConfig);
		// Calibration filters are read last; their failure is logged inside and does not stop the
		// config from being returned.
		processCalibrationTimeSeries(complexType, config, configFile, parameterConfig);
		return parameterConfig;
	}

	/**
	 * Without the sequence element no calibration series are set. If the observed filter succeeds
	 * and the simulation filter throws, the observed one stays set and the error is only logged.
	 */
	private static void processCalibrationTimeSeries(MultipleModuleModifierComplexType complexType,
			ModifierTypesRegionConfig config, ConfigFile configFile,
			MultipleModuleParameterModifierConfig parameterConfig) {
		MultipleModuleModifierComplexTypeSequence sequence = complexType
				.getMultipleModuleModifierComplexTypeSequence();
		if (sequence == null) {
			return;
		}

		try {
			parameterConfig.setCalibrationObservedTimeSeries(TimeSeriesFilter.createFromCastor(
					sequence.getCalibrationObservationTimeSeries(), config.locationSets,
					config.regionParameters, config.qualifiers, config.moduleInstanceDescriptors,
					config.moduleInstanceSets, config.locations, config.timeSteps, GMT, configFile));

			parameterConfig.setCalibrationSimulationTimeSeries(TimeSeriesFilter.createFromCastor(
					sequence.getCalibrationSimulationTimeSeries(), config.locationSets,
					config.regionParameters, config.qualifiers, config.moduleInstanceDescriptors,
					config.moduleInstanceSets, config.locations, config.timeSteps, GMT, configFile));
		} catch (Exception e) {
			log.error("Error creating calibration time series filter: " + e.getMessage(), e);
		}
	}

	/**
	 * Only a configured what-if type is stored, so a missing entry means "no what-if handling" to
	 * the verify method.
	 */
	private void processWhatIfSettings(ModifierBaseComplexType complexType, ModifierType modifierType) {
		if (complexType.getWhatIfModifierType() == null) {
			return;
		}
		whatIfModifierTypes.put(modifierType, complexType.getWhatIfModifierType());
	}

	/**
	 * Column labels are copied in config order. switchAxis is true only when present and set.
	 */
	private static void processTableParameterConfig(MultipleModuleParameterModifierConfig parameterConfig,
			ArrayList<String> preferredOrder, MultipleModuleModifierComplexTypeChoice item) {
		if (item.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter() != null) {
			MultipleModuleSingleTableRowParameterComplexType tableParameter = item
					.getMultipleModuleModifierComplexTypeChoiceItem().getSingleTableRowParameter();

			preferredOrder.add(tableParameter.getId());
			String xAxisTitle = tableParameter.getXAxisTitle();
			String yAxisTitle = tableParameter.getYAxisTitle();
			String[] columnHeaderLabels = new String[tableParameter.getColumnNameCount()];
			for (int j = 0; j < columnHeaderLabels.length; j++) {
				columnHeaderLabels[j] = tableParameter.getColumnName(j);
			}
			parameterConfig.addTableParameterConfig(tableParameter.getId(), xAxisTitle, yAxisTitle, columnHeaderLabels,
					tableParameter.hasSwitchAxis() && tableParameter.getSwitchAxis());
		}
	}

	/**
	 * A missing bound becomes an infinite float, so a number with no limits accepts every finite
	 * value. The relation strings are null when the choice or the relation is absent; the intra
	 * relation contributes both its relation name and the related parameter id.
	 */
	private static void processNumberParameterConfig(MultipleModuleParameterModifierConfig parameterConfig,
			ArrayList<String> preferredOrder, MultipleModuleModifierComplexTypeChoice item) {
		if (item.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter() != null) {
			MultipleModuleNumberParameterComplexType numberParameter = item
					.getMultipleModuleModifierComplexTypeChoiceItem().getNumberParameter();

			String parameterId = numberParameter.getId();
			preferredOrder.add(parameterId);
			float minValue = (numberParameter.hasMinimumValue() ? numberParameter.getMinimumValue()
					: Float.NEGATIVE_INFINITY);
			float maxValue = (numberParameter.hasMaximumValue() ? numberParameter.getMaximumValue()
					: Float.POSITIVE_INFINITY);
			final MultipleModuleNumberParameterComplexTypeChoice multipleModuleNumberParameterComplexTypeChoice = numberParameter
					.getMultipleModuleNumberParameterComplexTypeChoice();
			final ModuleParameterRelationEnumStringType interModelRelation = multipleModuleNumberParameterComplexTypeChoice != null
					? multipleModuleNumberParameterComplexTypeChoice.getInterModelRelation()
					: null;
			final String interModelRelationString = interModelRelation != null ? interModelRelation.toString() : null;
			final ModuleParameterIntraModelRelationComplexType intraModelRelation = multipleModuleNumberParameterComplexTypeChoice != null
					? numberParameter.getMultipleModuleNumberParameterComplexTypeChoice().getIntraModelRelation()
					: null;
			parameterConfig.addNumberParameterConfig(parameterId, minValue, maxValue, interModelRelationString,
					intraModelRelation != null ? intraModelRelation.getRelation().toString() : null,
					intraModelRelation != null ? intraModelRelation.getRelatedModuleParameterId() : null);
		}
	}

	/**
	 * Each XY editor is added in config order. The vertical line parameter is null when
	 * showVerticalLine is absent; the other fields are passed as read.
	 */
	private static void processUserDefinedXYEditorComplexType(MultipleModuleModifierComplexType complexType,
			MultipleModuleParameterModifierConfig parameterConfig) {
		final int userDefinedXYEditorCount = complexType.getUserDefinedXYEditorCount();
		for (int i = 0; i < userDefinedXYEditorCount; i++) {
			UserDefinedXYEditorComplexType userDefinedXYEditor = complexType.getUserDefinedXYEditor(i);
			parameterConfig.addUserDefinedXYEditorConfig(
					userDefinedXYEditor.getShowVerticalLine() != null
							? userDefinedXYEditor.getShowVerticalLine().getParameterId()
							: null,
					userDefinedXYEditor.getXAxisParameterId(),
					userDefinedXYEditor.getXAxisStart(),
					userDefinedXYEditor.getXAxisEnd(),
					userDefinedXYEditor.getXAxisScaleUnit(),
					userDefinedXYEditor.getInvertXAxis(),
					userDefinedXYEditor.getExpression(),
					userDefinedXYEditor.getXAxisTitle(),
					userDefinedXYEditor.getYAxisTitle());
		}
	}

	/**
	 * Nothing is set when the element is absent, leaving the config's own default.
	 */
	private static void processHiddenParameterList(MultipleModuleModifierComplexType complexType,
			MultipleModuleParameterModifierConfig parameterConfig) {
		if (complexType.getHideParameters() != null) {
			ArrayList<String> parameterIds = new ArrayList<>();
			for (int j = 0; j < complexType.getHideParameters().getParameterIdCount(); j++) {
				parameterIds.add(complexType.getHideParameters().getParameterId(j));
			}
			parameterConfig.setHideParameters(parameterIds);
		}
	}

	/**
	 * Produces the same ids in the same order as preferredOrder. Items that are neither a number
	 * nor a single table row parameter are skipped.
	 */
	private static ArrayList<String> createParameterList(MultipleModuleModifierComplexType complexType) {
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < complexType.getMultipleModuleModifierComplexTypeChoice().length; i++) {
			MultipleModuleModifierComplexTypeChoiceItem item = complexType
					.getMultipleModuleModifierComplexTypeChoice()[i].getMultipleModuleModifierComplexTypeChoiceItem();
			if (item.getNumberParameter() != null) {
				names.add(item.getNumberParameter().getId());
			} else if (item.getSingleTableRowParameter() != null) {
				names.add(item.getSingleTableRowParameter().getId());
			}
		}
		return names;
	}

	/**
	 * Collects explicit parameter ids first, then those of the predefined group, without removing
	 * repeats. With no filter the list is empty.
	 */
	private void createModuleParameterModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		int moduleParameterModifierCount = modifierTypesComplexType.getModuleParameterModifierCount();
		for (int index = 0; index < moduleParameterModifierCount; index++) {
			ModuleParameterModifierComplexType complexType = modifierTypesComplexType
					.getModuleParameterModifier(index);
			String id = complexType.getId();
			String name = complexType.getName();

			ArrayList<String> parameterIds = new ArrayList<>();
			if (complexType.getFilter() != null) {
				for (int j = 0, n = complexType.getFilter().getModuleParameterIdCount(); j < n; j++) {
					parameterIds.add(complexType.getFilter().getModuleParameterId(j));
				}
				PredefinedModuleParameterGroup predefinedModuleParameterGroup = complexType.getFilter()
						.getPredefinedModuleParameterGroup();
				if (predefinedModuleParameterGroup != null) {
					for (int j = 0, n = predefinedModuleParameterGroup.getModuleParameterCount(); j < n; j++) {
						parameterIds.add(predefinedModuleParameterGroup.getModuleParameter(j).getId());
					}
				}
			}
			// The only data the type gets from config here are the overwrite flag and the ids;
			// dates beyond the valid time are not read for this kind.
			ModuleParameterModifierType multipleModuleModifierType = new ModuleParameterModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesPanel",
					complexType.getOverwriteParameterValues(), parameterIds);

			if (complexType.getDefaultValidTime() != null) {
				validDateComplexTypeMap.put(multipleModuleModifierType, complexType.getDefaultValidTime());
			}
			addModuleParameterModifier(configFile, complexType, id, multipleModuleModifierType);
		}
	}

	/**
	 * Each priority modifier edits one module parameter, given by id, through a table editor. It
	 * is registered like the other module parameter kinds.
	 */
	private void createPriorityModifiers(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
		int priorityModifierCount = modifierTypesComplexType.getPriorityModifierCount();
		for (int index = 0; index < priorityModifierCount; index++) {
			PriorityModifierComplexType conf = modifierTypesComplexType.getPriorityModifier(index);
			String id = conf.getId();
			String name = conf.getName();

			TableModuleParameterModifierType priorityModifierType = new TableModuleParameterModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.ModuleParameterTablePanel",
					conf.getOverwriteParameterValues(), conf.getModuleParameterId());
			if (conf.getDefaultValidTime() != null) {
				validDateComplexTypeMap.put(priorityModifierType, conf.getDefaultValidTime());
			}
			addModuleParameterModifier(configFile, conf, id, priorityModifierType);
		}
	}

	/**
	 * Only one change ordinates modifier is supported. Unlike addModuleParameterModifier, this
	 * pass also reads period dates, so its default period follows the configured enums.
	 */
	private void createUnitHgModifier(ModifierTypesComplexType modifierTypesComplexType, ConfigFile configFile) {
		UnitHydrographModifiersComplexType unithgModifiersComplexType = modifierTypesComplexType
				.getUnitHydrographModifiers();
		if (unithgModifiersComplexType == null) {
			return;
		}
		if (unithgModifiersComplexType.getChangeOrdinatesModifier() != null) {
			ChangeOrdinatesModifierComplexType conf = unithgModifiersComplexType.getChangeOrdinatesModifier();
			String id = conf.getId();
			String name = conf.getName();
			boolean overwriteParameterValues = conf.getOverwriteParameterValues();
			boolean useAttributeModifiers = conf.getUseAttributeModifiers();
			ChangeOrdinatesModifierType unithgModifierType = new ChangeOrdinatesModifierType(
					id, name, "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.UnitHGEditorPanel",
					null, false, false, false, overwriteParameterValues, useAttributeModifiers
			);

			setExpiryTimes(conf, configFile, unithgModifierType);
			processWhatIfSettings(conf, unithgModifierType);
			modifierTypes.put(id, unithgModifierType);

			PeriodModifierDatesGroup dates = conf.getPeriodModifierDatesGroup();
			handlePeriodModifierDates(dates, unithgModifierType, configFile);

			modifierBaseComplexTypes.put(unithgModifierType, conf);

			moduleParameterModifiers.add(unithgModifierType);
			handleUserDefinedDescriptions(conf, unithgModifierType);
		}
	}

	/**
	 * A single time shift constant modifier. It has no dates, so its default period falls back to
	 * YEAR1800 to YEAR3000.
	 */
	private void createTimeShiftConstantModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		TimeShiftConstantModifiersComplexType timeShiftConstantModifierComplexType = modifierTypesComplexType
				.getTimeShiftConstantModifiers();

		if (timeShiftConstantModifierComplexType == null) {
			return;
		}
		if (timeShiftConstantModifierComplexType.getTimeShiftModifier() != null) {
			TimeShiftConstantModifierComplexType conf = timeShiftConstantModifierComplexType.getTimeShiftModifier();
			String id = conf.getId();
			String name = conf.getName();

			TimeShiftConstantModifierType timeShiftConstantModifierType = new TimeShiftConstantModifierType(id,
					name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.TimeShiftConstantPanel",
					null, false, false, true);

			addModuleParameterModifier(configFile, conf, id, timeShiftConstantModifierType);
		}
	}

	/**
	 * Each reverse order modifier is registered and then gets expiry, what-if, period dates and
	 * descriptions. It joins moduleParameterModifiers, so isTimeSeriesModifier is false for it.
	 */
	private void createMergeSimpleReverseOrderModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		MergeSimpleModifiersComplexType mergeSimpleModifiersComplexType = modifierTypesComplexType
				.getMergeSimpleModifiers();
		if (mergeSimpleModifiersComplexType == null) {
			return;
		}
		if (mergeSimpleModifiersComplexType.getReverseOrderModifiers() != null) {
			for (ReverseOrderModifiersComplexType conf : mergeSimpleModifiersComplexType.getReverseOrderModifiers()) {
				String id = conf.getId();
				String name = conf.getName();
				MergeSimpleReverseOrderModifierType mergeSimpleReverseOrderModifierType = new MergeSimpleReverseOrderModifierType(
						id, name,
						"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.SwitchTsPanel",
						null, false, false, true);
				modifierTypes.put(id, mergeSimpleReverseOrderModifierType);
				setExpiryTimes(conf, configFile, mergeSimpleReverseOrderModifierType);
				processWhatIfSettings(conf, mergeSimpleReverseOrderModifierType);

				PeriodModifierDatesGroup dates = conf.getPeriodModifierDatesGroup();
				handlePeriodModifierDates(dates, mergeSimpleReverseOrderModifierType, configFile);

				moduleParameterModifiers.add(mergeSimpleReverseOrderModifierType);
				modifierBaseComplexTypes.put(mergeSimpleReverseOrderModifierType, conf);
				handleUserDefinedDescriptions(conf, mergeSimpleReverseOrderModifierType);
			}
		}
	}

	/**
	 * A single sample years modifier, registered through the shared helper with no dates.
	 */
	private void createSampleHistoricalSampleYearsModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		SampleHistoricalModifiersComplexType sampleHistoricalModifiersComplexType = modifierTypesComplexType
				.getSampleHistoricalModifiers();
		if (sampleHistoricalModifiersComplexType == null) {
			return;
		}
		if (sampleHistoricalModifiersComplexType.getSampleYearsModifier() != null) {
			ModifierBaseComplexType conf = sampleHistoricalModifiersComplexType.getSampleYearsModifier();
			String id = conf.getId();
			String name = conf.getName();

			SampleHistoricalModifierType sampleHistoricalModifierType = new SampleHistoricalModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.HistoricWaterYearPanel",
					null, false, false, true);
			addModuleParameterModifier(configFile, conf, id, sampleHistoricalModifierType);
		}
	}

	/**
	 * Registration shared by several parameter-like kinds: expiry spans, what-if setting, id map,
	 * module parameter set, config element and descriptions. It sets no dates, filters or ensemble
	 * restrictions.
	 */
	private void addModuleParameterModifier(ConfigFile configFile, ModifierBaseComplexType baseComplexType, String id,
			ModifierType multipleModuleModifierType) {
		setExpiryTimes(baseComplexType, configFile, multipleModuleModifierType);
		processWhatIfSettings(baseComplexType, multipleModuleModifierType);
		modifierTypes.put(id, multipleModuleModifierType);
		moduleParameterModifiers.add(multipleModuleModifierType);
		modifierBaseComplexTypes.put(multipleModuleModifierType, baseComplexType);
		handleUserDefinedDescriptions(baseComplexType, multipleModuleModifierType);
	}

	/**
	 * Reads the same adjustQModifiers element as the blending steps pass; each pass takes its own
	 * child.
	 */
	private void createDisableAdjustQModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		AdjustQModifiersComplexType disableAdjustQModifiersComplexType = modifierTypesComplexType
				.getAdjustQModifiers();
		if (disableAdjustQModifiersComplexType == null) {
			return;
		}
		if (disableAdjustQModifiersComplexType.getDisableAdjustmentModifier() != null) {
			ModifierBaseComplexType conf = disableAdjustQModifiersComplexType.getDisableAdjustmentModifier();
			String id = conf.getId();
			String name = conf.getName();

			DisableAdjustQModifierType disableAdjustQModifierType = new DisableAdjustQModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.DisableAdjustQPanel",
					null, false, false, true);
			addModuleParameterModifier(configFile, conf, id, disableAdjustQModifierType);
		}
	}

	/**
	 * The null check on the array guards the count loop; an empty array yields no types.
	 */
	private void createChangeWeightTimesModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		MergeWeightedModifiersComplexType mergeWeightedModifiersComplexType = modifierTypesComplexType
				.getMergeWeightedModifiers();
		if (mergeWeightedModifiersComplexType == null) {
			return;
		}
		if (mergeWeightedModifiersComplexType.getChangeWeightTimesModifier() != null) {
			for (int i = 0,
					n = mergeWeightedModifiersComplexType.getChangeWeightTimesModifierCount(); i < n; i++) {
				ChangeWeightTimesModifierComplexType conf = mergeWeightedModifiersComplexType
						.getChangeWeightTimesModifier(i);
				String id = conf.getId();
				String name = conf.getName();

				ChangeWeightModifierType changeWeightModifierType = new ChangeWeightModifierType(id, name,
						"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChangeWeightTimesPanel",
						null, false, false, true);
				setExpiryTimes(conf, configFile, changeWeightModifierType);
				processWhatIfSettings(conf, changeWeightModifierType);
				modifierTypes.put(id, changeWeightModifierType);

				modifierBaseComplexTypes.put(changeWeightModifierType, conf);
				moduleParameterModifiers.add(changeWeightModifierType);
				handleUserDefinedDescriptions(conf, changeWeightModifierType);
			}
		}
	}

	/**
	 * A single blending steps modifier, registered by hand with the same steps as
	 * addModuleParameterModifier but in a different order.
	 */
	private void createAdjustQBlendingStepsModifier(ModifierTypesComplexType modifierTypesComplexType,
			ConfigFile configFile) {
		AdjustQModifiersComplexType blendingStepsModifiersComplexType = modifierTypesComplexType.getAdjustQModifiers();
		if (blendingStepsModifiersComplexType == null) {
			return;
		}
		if (blendingStepsModifiersComplexType.getBlendingStepsModifier() != null) {
			ModifierBaseComplexType conf = blendingStepsModifiersComplexType.getBlendingStepsModifier();
			String id = conf.getId();
			String name = conf.getName();

			AdjustQBlendingStepsModifierType blendStepsModifier = new AdjustQBlendingStepsModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation.ChgblendEditorPanel",
					null, false, false, true);
			setExpiryTimes(conf, configFile, blendStepsModifier);
			processWhatIfSettings(conf, blendStepsModifier);
			modifierBaseComplexTypes.put(blendStepsModifier, conf);
			modifierTypes.put(id, blendStepsModifier);
			moduleParameterModifiers.add(blendStepsModifier);
			handleUserDefinedDescriptions(conf, blendStepsModifier);
		}
	}

	/**
	 * Each mark unreliable type carries a default modifier that marks any time as unreliable and
	 * edits the configured time series. A ValidationException from the filters propagates out of
	 * the constructor, so create returns NONE.
	 */
	private void createMarkUnreliableModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getMarkUnreliableModifierCount(); i < n; i++) {
			MarkUnreliableModifierComplexType conf = modifierTypesComplexType.getMarkUnreliableModifier(i);
			String id = conf.getId();
			String name = conf.getName();

			QualityTimeSeriesModifier defaultModifier = new QualityTimeSeriesModifier(Period.ANY_TIME,
					Quality.UNRELIABLE);
			MarkUnreliableModifierType markUnreliableModifierType = new MarkUnreliableModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
					false, false, OperationType.IGNORE_TIMESERIES, true, defaultModifier, true);
			setExpiryTimes(conf, configFile, markUnreliableModifierType);
			processWhatIfSettings(conf, markUnreliableModifierType);

			modifierBaseComplexTypes.put(markUnreliableModifierType, conf);

			modifierTypes.put(id, markUnreliableModifierType);

			TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);
			modifierTypesTimeSeriesFilters.put(markUnreliableModifierType, filters);

			PeriodModifierDatesGroup dates = conf.getPeriodModifierDatesGroup();
			handlePeriodModifierDates(dates, markUnreliableModifierType, configFile);
			handleUserDefinedDescriptions(conf, markUnreliableModifierType);
			processEnsembleTypes(markUnreliableModifierType, conf);
		}
	}

	/**
	 * Three guards let an absent element, an absent array or a zero count all produce nothing. For
	 * each entry, any exception while reading offsets, step, time series or locations is logged
	 * and only that entry is skipped.
	 */
	private void createDateTimeShiftModifiers(ModifierTypesComplexType modifierTypesComplexType,
			TimeSeriesSet.Builder builder, ModifierTypesRegionConfig config, ConfigFile configFile) {
		AttributeModifiersComplexType attributeModifiersComplexType = modifierTypesComplexType
				.getAttributeModifiers();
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
			ShiftDateTimeLocationAttributeModifierComplexType shiftdatetimemodifier = attributeModifiersComplexType
					.getShiftDateTimeModifier()[i];
			String id = shiftdatetimemodifier.getId();
			String name = shiftdatetimemodifier.getName();
			String attributeId = shiftdatetimemodifier.getAttributeId();

			ShiftDateTimeModifierType shiftDateTimeEditorType;
			try {
				DefaultModifierTimeComplexType defaultModifierTime = shiftdatetimemodifier.getDefaultModifierTime();
				long defaultValue = CastorUtils.createTimeShiftFromCastor(defaultModifierTime.getOffset(),
						configFile);
				TimeStep step = DataStoreCastorUtils.createTimeStepFromCastor(defaultModifierTime.getTimeStep(),
						config.timeSteps, GMT, configFile);
				// Zero is used when no valid time offset is configured.
				long validOffset = 0;
				if (shiftdatetimemodifier.getOffsetValidTime() != null) {
					validOffset = CastorUtils.createTimeShiftFromCastor(shiftdatetimemodifier.getOffsetValidTime(),
							configFile);
				}
				String customLabel = shiftdatetimemodifier.getCustomLabel();
				TimeSeriesSetComplexType typeType = shiftdatetimemodifier.getEditablePeriodTimeSeries();
				// One set is passed in, so the single result is taken with get(0) below.
				TimeSeriesSets tstsSets = TimeSeriesSet.createFromCastor(new TimeSeriesSetComplexType[] { typeType },
						config.locationSets, config.regionParameters, config.qualifiers,
						config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
						config.timeSteps, GMT, FlagSourceColumns.NONE, false, builder, configFile);

				// Locations come from a location set when one is named, otherwise from the listed
				// ids.
				Locations locations = getLocations(config.locationSets, config.locations, shiftdatetimemodifier);
				shiftDateTimeEditorType = new ShiftDateTimeModifierType(
						id, name,
						"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.shiftdatetime.ShiftDateTimeEditor",
						attributeId, locations, tstsSets.get(0), customLabel, step, validOffset,
						defaultValue);

				setExpiryTimes(shiftdatetimemodifier, configFile, shiftDateTimeEditorType);
				processWhatIfSettings(shiftdatetimemodifier, shiftDateTimeEditorType);
			} catch (ConfigException e) {
				log.error(e.setLocation("node %s", id));
				continue;
			} catch (Exception e) {
				log.error(e);
				continue;
			}

			setExpiryTimes(shiftdatetimemodifier, configFile, shiftDateTimeEditorType);
			modifierTypes.put(id, shiftDateTimeEditorType);
			modifierBaseComplexTypes.put(shiftDateTimeEditorType, shiftdatetimemodifier);

			// Membership makes isLocationAttributeModifier true and isTimeSeriesModifier false.
			locationAttributeModifiers.add(shiftDateTimeEditorType);
			handleUserDefinedDescriptions(shiftdatetimemodifier, shiftDateTimeEditorType);
		}
	}

	/**
	 * A named set is looked up directly, and its result is returned as given. Listed ids are
	 * resolved one by one; unknown ids are logged and skipped, and repeats collapse in the
	 * HashSet. The list order then comes from LocationUtils.asList.
	 */
	private static Locations getLocations(LocationSets locationSets,
			Locations allLocations, ShiftDateTimeLocationAttributeModifierComplexType conf) {
		Locations locations;
		if (conf.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationSetId() != null) {
			locations = locationSets
					.get(conf.getShiftDateTimeLocationAttributeModifierComplexTypeChoice().getLocationSetId());
		} else {
			Set<Location> configuredLocations = new HashSet<>();
			for (int j = 0; j < conf.getShiftDateTimeLocationAttributeModifierComplexTypeChoice()
					.getLocationIdCount(); j++) {
				String locationId = conf.getShiftDateTimeLocationAttributeModifierComplexTypeChoice()
						.getLocationId(j);
				Location location = allLocations.get(locationId);
				if (location == null) {
					log.error("Config.Error: Location id %s is not a valid location id", locationId);
					continue;
				}
				configuredLocations.add(location);
			}
			locations = LocationUtils.asList(configuredLocations);
		}
		return locations;
	}

	/**
	 * Builds one location attribute type per config entry. Each modifiable group adds one
	 * ModifiableGroup and, when a layout choice is present, registers either panel layouts (tables
	 * and location lists) or a tab config keyed by group name. Table ids are checked for
	 * duplicates across all groups before the type is assembled.
	 */
	private void createLocationAttributeModifiers(AttributeDefs attributeDefs,
			ModifierTypesComplexType modifierTypesComplexType, TimeSeriesSet.Builder builder,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		AttributeModifiersComplexType attributeModifiersComplexType = modifierTypesComplexType
				.getAttributeModifiers();
		if (attributeModifiersComplexType == null) {
			return;
		}
		final Set<ModifierType> locationAttributeModifiers = this.locationAttributeModifiers;
		for (int i = 0, n = attributeModifiersComplexType.getLocationAttributeModifierCount(); i < n; i++) {
			LocationAttributeModifierComplexType conf = attributeModifiersComplexType
					.getLocationAttributeModifier(i);
			String id = conf.getId();
			final String name = conf.getName();
			final boolean ignoreNonExistingAttributes = conf.getIgnoreNonExistingAttributes();
			ArrayList<ModifiableGroup> configuredAttributes = new ArrayList<>();
			Map<String, TabConfig> tabs = new HashMap<>();
			Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListLayouts = new HashMap<>();
			Map<String, LocationAttributeModifierTableLayoutConfig> tableLayouts = new HashMap<>();
			for (int i1 = 0, n1 = conf.getModifiableGroupCount(); i1 < n1; i1++) {
				createSingleLocationAttributeModifier(attributeDefs, conf.getModifiableGroup(i1),
						configuredAttributes, builder, config, configFile,
						ignoreNonExistingAttributes);
				// Groups without a layout choice get no tab or panel entry; the editor sees only
				// their attributes.
				if (conf.getModifiableGroup(i1).getModifiableGroupComplexTypeChoice2() != null) {
					if (conf.getModifiableGroup(i1).getModifiableGroupComplexTypeChoice2()
							.getPanelLayout() != null) {
						createPanelLayout(tableLayouts, locationListLayouts,
								conf.getModifiableGroup(i1).getModifiableGroupComplexTypeChoice2()
										.getPanelLayout(),
								conf.getModifiableGroup(i1).getName());
					} else {

						TabLayoutComplexType tabLayoutComplexType = conf.getModifiableGroup(i1)
								.getModifiableGroupComplexTypeChoice2().getTabularLayout();
						boolean showOriginalValues = tabLayoutComplexType.getShowOriginalValues();
						// The orientation type code 1 sets showByLocation; any other code leaves
						// it false.
						boolean showByLocation = tabLayoutComplexType.getLocationOrientation().getType() == 1;

						// putIfAbsent keeps the first tab config when two groups share a name.
						tabs.putIfAbsent(conf.getModifiableGroup(i1).getName(),
								new TabConfig(showOriginalValues, showByLocation));
					}
				}
			}

			// Duplicates are only logged; every attribute config is kept.
			verifyLocationAttributeTableConfigs(configuredAttributes, id);

			final LocationAttributeModifierExportFileComplexType exportFileComplexType = conf.getExportFile();
			final LocationAttributeModifierTemplate template = createTemplate(conf);
			final LocationAttributeExportFile exportFile = exportFileComplexType != null
					? new LocationAttributeExportFile(exportFileComplexType)
					: null;
			LocationAttributeModifierConfig locationAttributeModifierConfig = new LocationAttributeModifierConfig(
					configuredAttributes.toArray(ModifiableGroup.clasz.emptyArray()), template, exportFile, tabs,
					locationListLayouts, tableLayouts);
			LocationAttributeModifierType locationAttributeModifierType = new LocationAttributeModifierType(
					locationAttributeModifierConfig, id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor");
			locationAttributeModifiers.add(locationAttributeModifierType);

			setExpiryTimes(conf, configFile, locationAttributeModifierType);
			processWhatIfSettings(conf, locationAttributeModifierType);
			modifierTypes.put(id, locationAttributeModifierType);
			modifierBaseComplexTypes.put(locationAttributeModifierType, conf);
			handleUserDefinedDescriptions(conf, locationAttributeModifierType);
		}
	}

	/**
	 * Returns null when no template is configured. Each panel adds its id with its row and column,
	 * or -1 for both when the panel has no layout group or position.
	 */
	private static LocationAttributeModifierTemplate createTemplate(
			final LocationAttributeModifierComplexType conf) {
		LocationAttributeModifierTemplate template = null;
		TemplateListItemComplexType templateListBoxComplexType = conf.getTemplate();
		if (templateListBoxComplexType != null) {
			template = new LocationAttributeModifierTemplate(templateListBoxComplexType.getId(),
					templateListBoxComplexType.getName());
			for (int i1 = 0,
					n1 = templateListBoxComplexType.getTemplateListItemComplexTypeChoiceCount(); i1 < n1; i1++) {
				PanelComplexType panel = templateListBoxComplexType
						.getTemplateListItemComplexTypeChoice(
								i1)
						.getTemplateListItemComplexTypeChoiceItem().getPanel();
				template.addLayoutIds(panel.getPanelId(),
						panel.getPanelLayoutGroupComplexType() != null
								&& panel.getPanelLayoutGroupComplexType().getPosition() != null
										? panel.getPanelLayoutGroupComplexType().getPosition().getRow()
										: -1,
						panel.getPanelLayoutGroupComplexType() != null
								&& panel.getPanelLayoutGroupComplexType().getPosition() != null
										? panel.getPanelLayoutGroupComplexType().getPosition().getColumn()
										: -1);
			}
		}
		return template;
	}

	/**
	 * True only for the stored type codes 2 and 3; a type without a what-if setting is false.
	 */
	public boolean isWhatIfModifierType(final ModifierType modifierType) {
		return whatIfModifierTypes.containsKey(modifierType)
				&& (whatIfModifierTypes.get(modifierType).getType() == 2 || whatIfModifierTypes.get(modifierType).getType() == 3);
	}

	/**
	 * An unknown id gives a null type, and get with null returns null.
	 */
	public WhatIfModifierType getWhatIfModifierType(final String modifierType) { //modifierType = modifierTypeId
		ModifierType modType = modifierTypes.get(modifierType);
		return whatIfModifierTypes.get(modType);
	}

	/**
	 * Decides whether a modifier takes part in a task run. Unknown types, types without a setting
	 * and VALUE_0 pass. VALUE_1 passes only when the run has no what-if scenario. VALUE_2 needs
	 * the modifier's scenario to be the run's exact object and not none. VALUE_3 needs the same
	 * object, which includes both being none. Scenarios are compared with ==, not equals.
	 */
	public boolean verifyWhatIfSettingsForModifierType(final ModifierDescriptor modifierDescriptor,
			final TaskRunDescriptor taskRunDescriptor) {
		final ModifierType modifierType = modifierTypes.get(modifierDescriptor.getModType());
		if (modifierType == null) {
			return true; //do always show these modifiers
		}
		if (!whatIfModifierTypes.containsKey(modifierType)) {
			return true; //do always show
		}
		final WhatIfModifierType whatIfSettingType = whatIfModifierTypes.get(modifierType);
		if (whatIfSettingType == WhatIfModifierType.VALUE_0) {
			return true; //do not do anything
		}
		final WhatIfScenarioDescriptor scenario = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfSettingType == WhatIfModifierType.VALUE_1) {
			return scenario.isNone();
		} else if (whatIfSettingType == WhatIfModifierType.VALUE_2) {
			return scenario == modifierDescriptor.getWhatIfScenarioDescriptor() && !modifierDescriptor
					.getWhatIfScenarioDescriptor().isNone();
		} else if (whatIfSettingType == WhatIfModifierType.VALUE_3) {
			return modifierDescriptor.getWhatIfScenarioDescriptor() == taskRunDescriptor.getTaskDescriptor()
					.getWhatIfScenarioDescriptor();
		} else {
			// Reached only by a what-if value outside VALUE_0 to VALUE_3.
			throw new RuntimeException("not supported yet..");
		}
	}

	/**
	 * Keeps the first occurrence of each table id across all groups and logs later ones; nothing
	 * is removed, so the editor still receives every table.
	 */
	private static void verifyLocationAttributeTableConfigs(final ArrayList<ModifiableGroup> modifiableGroups,
			final String locationAttributeModiferId) {
		final UniqueList allTableIds = Clasz.strings.newUniqueList();
		modifiableGroups.forEach(modifiableGroup -> {
			for (final SingleModifiableLocationAttributeConfig attributeConfig : modifiableGroup
					.getAttributeConfigs()) {
				if (attributeConfig.hasAttributeTable()) {
					if (allTableIds.contains(attributeConfig.getAttributeTable().getId())) {
						log.error(
								"Config.Error: Duplicated attributesTable id %s in locationAttributeModifier %s ",
								attributeConfig.getAttributeTable().getId(), locationAttributeModiferId);
					} else {
						allTableIds.add(attributeConfig.getAttributeTable().getId());
					}
				}
			}
		});
	}

	/**
	 * Collects descriptions of all types into a HashSet, so identical pairs shared by several
	 * types appear once. A pair with the same id but another description stays as a separate
	 * entry. The result is sorted by id; the order among equal ids is not fixed.
	 */
	public List<CompoundKey<String, String>> getUserDefinedDescriptions() {
		HashSet<CompoundKey<String, String>> userDefinedDescriptors = new HashSet<>();
		for (ModifierType modifierType : modifierTypes.values()) {
			Collections.addAll(userDefinedDescriptors, getUserDefinedDescriptions(modifierType));
		}
		ArrayList<CompoundKey<String, String>> userDefinedDescriptorsList = new ArrayList<>(userDefinedDescriptors);
		userDefinedDescriptorsList.sort(Comparator.comparing(CompoundKey::getKey1)); //sort ascending on ID
		return userDefinedDescriptorsList;
	}

	/**
	 * A missing width, height, column width or default column width is passed as
	 * Integer.MIN_VALUE, which marks "not configured" for the layout config. Layouts are keyed by
	 * their id with putIfAbsent, so the first group to define an id wins across the whole
	 * modifier.
	 */
	private static void createPanelLayout(
			Map<String, LocationAttributeModifierTableLayoutConfig> allPanels,
			Map<String, LocationAttributeModifierLocationListLayoutConfig> allListboxes,
			PanelLayoutComplexType panelLayout, final String groupName) {
		if (panelLayout != null) {
			for (int c = 0, c1 = panelLayout.getPanelLayoutComplexTypeChoiceCount(); c < c1; c++) {
				PanelLayoutComplexTypeChoice panelLayoutComplexTypeChoice = panelLayout
						.getPanelLayoutComplexTypeChoice(c);
				if (panelLayoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout() != null) {
					LocationListLayoutComplexType listBox = panelLayoutComplexTypeChoice
							.getPanelLayoutComplexTypeChoiceItem().getLocationListLayout();
					int width = listBox.hasWidth() ? listBox.getWidth() : Integer.MIN_VALUE;
					int height = listBox.hasHeight() ? listBox.getHeight() : Integer.MIN_VALUE;
					String title = listBox.getTitle();
					LocationAttributeModifierLocationListLayoutConfig locationAttributeModifierListBoxConfig = new LocationAttributeModifierLocationListLayoutConfig(
							title, groupName, height, width);
					for (int i2 = 0, n2 = listBox.getAttributeIdCount(); i2 < n2; i2++) {
						locationAttributeModifierListBoxConfig.addAttribute(
								listBox.getAttributeId(i2).getContent(),
								listBox.getAttributeId(
										i2).hasWidth() ? listBox.getAttributeId(i2).getWidth() : Integer.MIN_VALUE);
					}
					allListboxes.putIfAbsent(listBox.getId(), locationAttributeModifierListBoxConfig);
				} else if (panelLayoutComplexTypeChoice.getPanelLayoutComplexTypeChoiceItem()
						.getTableLayout() != null) {
					TableLayoutComplexType tableLayout = panelLayoutComplexTypeChoice
							.getPanelLayoutComplexTypeChoiceItem()
							.getTableLayout();
					int width = tableLayout.hasWidth() ? tableLayout.getWidth() : Integer.MIN_VALUE;
					int height = tableLayout.hasHeight() ? tableLayout.getHeight() : Integer.MIN_VALUE;
					String title = tableLayout.getTitle();
					// The orientation type code 1 sets showByLocation, as in the tab layout.
					boolean showByLocation = tableLayout.getLocationOrientation().getType() == 1;
					int minDefaultColWidth = tableLayout.hasDefaultColumnWidth()
							? tableLayout.getDefaultColumnWidth()
							: Integer.MIN_VALUE;
					LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableConfig = new LocationAttributeModifierTableLayoutConfig(
							title, groupName, tableLayout.getId(), showByLocation, width, height, minDefaultColWidth);
					for (int i2 = 0, n2 = tableLayout.getAttributeIdCount(); i2 < n2; i2++) {
						locationAttributeModifierTableConfig.addAttributeId(
								tableLayout.getAttributeId(i2).getContent(),
								tableLayout.getAttributeId(i2).hasWidth()
										? tableLayout.getAttributeId(i2).getWidth()
										: Integer.MIN_VALUE);
					}
					allPanels.putIfAbsent(tableLayout.getId(), locationAttributeModifierTableConfig);
				}
			}
		}
	}

	public boolean isLocationAttributeModifier(final ModifierType modifierType) {
		return locationAttributeModifiers.contains(modifierType);
	}

	/**
	 * Works by exclusion: any type outside the three category sets counts as a time series
	 * modifier. That includes spatial, compound and switch types, and also a type this registry
	 * does not know.
	 */
	public boolean isTimeSeriesModifier(final ModifierType modifierType) {
		if (locationAttributeModifiers.contains(modifierType)) {
			return false;
		}
		if (ratingCurveModifiers.contains(modifierType)) {
			return false;
		}
		return !moduleParameterModifiers.contains(modifierType);
	}

	/**
	 * Picks one source of options, in this order: a location set, then predefined string and
	 * integer lists (both may apply), then listed location ids. Integer options go into the
	 * caller's list, string options into the returned one. An unknown set gives an empty list, but
	 * an unknown location id returns null, dropping the options collected so far.
	 */
	private static ArrayList<String> getPredefinedOptions(LocationAttributeComplexType complexType,
			final LocationSets locationSets, final Locations locations,
			final ArrayList<Integer> integers) {
		final ArrayList<String> options = new ArrayList<>();
		final LocationAttributeComplexTypeChoice2 locationAttributeComplexTypeChoice2 = complexType
				.getLocationAttributeComplexTypeChoice2();
		if (locationAttributeComplexTypeChoice2 == null) {
			return options;
		}
		final LocationAttributeSelectionComplexType selection = locationAttributeComplexTypeChoice2.getSelection();
		if (selection == null) {
			return options;
		}

		final LocationAttributeSelectionComplexTypeChoice locationAttributeSelectionComplexTypeChoice = selection
				.getLocationAttributeSelectionComplexTypeChoice();
		if (locationAttributeSelectionComplexTypeChoice.getLocationSetId() != null) {
			final String locationSetId = selection
					.getLocationAttributeSelectionComplexTypeChoice()
					.getLocationSetId();
			final LocationSet locationSet = locationSets.get(locationSetId);
			if (locationSet == null) {
				log.error("Config.Error: locationSetId %s is not a valid locationSetId!!", locationSetId);
				return options;
			}
			for (int i = 0, n = locationSet.size(); i < n; i++) {
				options.add(locationSet.get(i).getId());
			}
		} else if (locationAttributeSelectionComplexTypeChoice.getPredefined() != null
				|| locationAttributeSelectionComplexTypeChoice.getPredefinedInteger() != null) { //either one or both...
			if (locationAttributeSelectionComplexTypeChoice.getPredefined() != null) {
				PredefinedLocationAttributeOptionsComplexType predefined = selection
						.getLocationAttributeSelectionComplexTypeChoice().getPredefined();
				for (int i = 0, n = predefined.getOptionCount(); i < n; i++) {
					options.add(predefined.getOption(i));
				}
			}
			if (locationAttributeSelectionComplexTypeChoice.getPredefinedInteger() != null) {
				PredefinedIntegerLocationAttributeOptionsComplexType predefinedInteger = selection
						.getLocationAttributeSelectionComplexTypeChoice().getPredefinedInteger();
				for (int i = 0, n = predefinedInteger.getOptionCount(); i < n; i++) {
					// Integer.valueOf boxes the configured option value so it can be stored in the
					// caller's Integer list.
					integers.add(Integer.valueOf(predefinedInteger.getOption(i)));
				}
			}
		} else if (locationAttributeSelectionComplexTypeChoice.getLocationIdCount() != 0) {
			for (int i = 0,
					n = locationAttributeSelectionComplexTypeChoice.getLocationIdCount(); i < n; i++) {
				String locationId = locationAttributeSelectionComplexTypeChoice.getLocationId(i);
				final Location location = locations.get(locationId);
				if (location == null) {
					log.error("Config.Error: location id %s is not a valid locationId!!", locationId);
					return null;
				}
				options.add(location.getId());
			}
		}
		return options;
	}

	/**
	 * Turns one modifiable group into a ModifiableGroup. Each choice is either an attributes table
	 * or a single attribute; configs that come back as NONE are dropped. The export file name
	 * defaults to the group name plus ".dbf". The group is bound to locations when a location
	 * choice is configured, otherwise to time series filters.
	 */
	private static void createSingleLocationAttributeModifier(AttributeDefs attributeDefs,
			ModifiableGroupComplexType conf, ArrayList<ModifiableGroup> configuredAttributes,
			TimeSeriesSet.Builder builder, ModifierTypesRegionConfig config, ConfigFile configFile,
			final boolean ignoreNonExistingAttributes) throws org.exolab.castor.xml.ValidationException {
		LocationAttributesChoice[] locationAttributesChoice = conf.getLocationAttributesChoice();
		final ArrayList<SingleModifiableLocationAttributeConfig> attributeConfigs = new ArrayList<>(
				locationAttributesChoice.length);
		for (LocationAttributesChoice choice : locationAttributesChoice) {
			if (choice.getAttributesTable() != null) {
				final ModifiableLocationAttributeTableConfig tableConfig = ModifiableLocationAttributeTableConfig
						.createModifiableLocationAttributeTableConfigFromCastor(choice.getAttributesTable(),
								attributeDefs, ignoreNonExistingAttributes);
				// A NONE table config is dropped before wrapping. The wrapper passes empty or NONE
				// values for everything except the table itself.
				if (!tableConfig.isNone()) {
					SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = new SingleModifiableLocationAttributeConfig(
							tableConfig, TimeSeriesSet.NONE, TimeSeriesSet.NONE, AttributeDef.NONE, "", false, true,
							new ArrayList<>(), new ArrayList<>(), ConditionalSelectionOption.clasz.emptyArray(),
							AttributeDef.NONE, null, false);
					if (!singleModifiableLocationAttributeConfig.isNone()) {
						attributeConfigs.add(singleModifiableLocationAttributeConfig);
					}
				}
			} else {
				SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = createSingleModifiableLocationAttributeConfig(
						choice.getAttribute(), attributeDefs, config, builder, ignoreNonExistingAttributes);
				if (!singleModifiableLocationAttributeConfig.isNone()) {
					attributeConfigs.add(singleModifiableLocationAttributeConfig);
				}
			}
		}
		// Checks the attribute types against the option kinds; mismatches are only logged.
		verifySelectionOptionsConfig(attributeConfigs, configFile);
		final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs = attributeConfigs
				.toArray(SingleModifiableLocationAttributeConfig[]::new);
		final String exportFileName = conf.getExportFileName() != null ? conf.getExportFileName()
				: conf.getName() + ".dbf";

		final ModifiableGroup modifiableGroup;
		final ModifiableGroupComplexTypeChoice modifiableGroupComplexTypeChoice = conf
				.getModifiableGroupComplexTypeChoice();
		if (modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice() != null) {
			final Locations locations = readConfiguredLocations(config.locationSets, config.locations,
					modifiableGroupComplexTypeChoice.getModifiableGroupComplexTypeChoiceChoice());
			modifiableGroup = new ModifiableGroup(conf.getName(), conf.getSummaryFunction(),
					exportFileName, locations, singleModifiableLocationAttributeConfigs);
		} else {
			// ValidationException from the filters propagates to create, which then returns NONE.
			final TimeSeriesFilters timeSeriesFilters = new TimeSeriesFilters(TimeSeriesFilter.createFromCastor(
					modifiableGroupComplexTypeChoice.getTimeSeries(), config.locationSets,
					config.regionParameters, config.qualifiers, config.moduleInstanceDescriptors,
					config.moduleInstanceSets, config.locations, config.timeSteps, GMT, configFile));
			modifiableGroup = new ModifiableGroup(conf.getName(), conf.getSummaryFunction(),
					exportFileName, timeSeriesFilters, singleModifiableLocationAttributeConfigs);
		}
		configuredAttributes.add(modifiableGroup);
	}

	/**
	 * Logs a NUMBER attribute that has string options but no integer options, and a TEXT attribute
	 * that has integer options but no string options. Configs with both kinds, or with neither,
	 * are not reported.
	 */
	private static void verifySelectionOptionsConfig(
			final ArrayList<SingleModifiableLocationAttributeConfig> attributeConfigs,
			final ConfigFile configFile) {
		for (final SingleModifiableLocationAttributeConfig attributeConfig : attributeConfigs) {
			if (attributeConfig.getAttributeDef().getType() == AttributeDef.Type.NUMBER) {
				if (attributeConfig.getSelectionOptions() != null
						&& attributeConfig.getSelectionOptions().length > 0
						&& (attributeConfig.getSelectionOptionsInts() == null
								|| attributeConfig.getSelectionOptionsInts().length == 0)) {
					log.error(
							"Config.Error: Using Number attribute %s with String values: %s in config: %s",
							attributeConfig.getAttributeDef().getName(),
							TextUtils.join(attributeConfig.getSelectionOptions(), ","),
							configFile);
				}
			} else if (attributeConfig.getAttributeDef().getType() == AttributeDef.Type.TEXT) {
				if ((attributeConfig.getSelectionOptions() == null
						|| attributeConfig.getSelectionOptions().length == 0)
						&& attributeConfig.getSelectionOptionsInts() != null
						&& attributeConfig.getSelectionOptionsInts().length > 0) {
					log.error(
							"Config.Error: Using Text attribute %s with Integer values: %s in config: %s",
							attributeConfig.getAttributeDef().getName(),
							TextUtils.join(attributeConfig.getSelectionOptionsInts(), ","),
							configFile);
				}
			}
		}
	}

	/**
	 * Resolves the attribute definition first. An unknown id yields NONE, logged unless
	 * non-existing attributes are to be ignored. A multi-valued attribute also yields NONE,
	 * because such attributes belong in an attributes table. Otherwise the read-only, visibility,
	 * system-time and option settings plus two optional time series sets are collected into one
	 * config.
	 */
	private static SingleModifiableLocationAttributeConfig createSingleModifiableLocationAttributeConfig(
			LocationAttributeComplexType conf, AttributeDefs attributeDefs,
			ModifierTypesRegionConfig config, TimeSeriesSet.Builder builder,
			final boolean ignoreNonExistingAttributes) {
		AttributeDef attributeDef = attributeDefs.get(conf.getId());
		if (attributeDef == null) {
			if (!ignoreNonExistingAttributes) {
				log.error("Config.Error: Attribute %s is not defined", conf.getId());
			}
			return SingleModifiableLocationAttributeConfig.NONE;
		}
		if (attributeDef.isMultipleValues()) {
			log.error(
					"Config.Error: Attribute %s is a multiple values attribute and should be referenced only in attributesTable",
					conf.getId());
			return SingleModifiableLocationAttributeConfig.NONE;
		}

		final boolean isRealOnlyAttribute = conf.getLocationAttributeComplexTypeChoice() != null
				&& conf.getLocationAttributeComplexTypeChoice().getReadOnly();
		// Visibility is turned into 1 for hidden and 0 for visible; the constructor receives
		// hidden == 0 as its visible flag.
		final int hidden = (conf.getLocationAttributeComplexTypeChoice() != null
				&& !conf.getLocationAttributeComplexTypeChoice().getVisible()) ? 1 : 0;
		final boolean systemTime = conf.getLocationAttributeComplexTypeChoice2() != null
				&& conf.getLocationAttributeComplexTypeChoice2().getUseSystemTimeAsDefaultValue();
		final String comment = conf.getComment();
		final ArrayList<Integer> integers = new ArrayList<>();
		final ArrayList<String> predefinedOptions = getPredefinedOptions(conf, config.locationSets,
				config.locations, integers);
		final AttributeDef attributeDefConfiguringMultiSelectionOptions = getOptionsControllingAttributeId(conf,
				attributeDefs);
		final String attributeType = getOptionsControllingAttributeType(conf, attributeDefs);
		final ConditionalSelectionOption[] conditionalSelectionOptions = getConditionalSelectionOptions(attributeDefs,
				conf);

		// Either set may be TimeSeriesSet.NONE when its element is absent.
		final TimeSeriesSet timeSeriesValueClosestToStateSelectionStartTime = getTimeSeriesSet(
				getTimeSeriesValueClosestToStateSelectionStartTime(conf), config, builder);
		final TimeSeriesSet useTimeOfFirstReliableValueInTimeSeries = getTimeSeriesSet(
				getUseDateOfFirstReliableValueTimeSeriesSet(conf), config, builder);

		return new SingleModifiableLocationAttributeConfig(
				ModifiableLocationAttributeTableConfig.NONE,
				useTimeOfFirstReliableValueInTimeSeries,
				timeSeriesValueClosestToStateSelectionStartTime,
				attributeDefConfiguringMultiSelectionOptions, attributeType, isRealOnlyAttribute, hidden == 0,
				predefinedOptions, integers, conditionalSelectionOptions,
				attributeDef, comment, systemTime);
	}

	/**
	 * Null when either level of the optional element chain is missing.
	 */
	@Nullable
	private static TimeSeriesSetComplexType getTimeSeriesValueClosestToStateSelectionStartTime(
			LocationAttributeComplexType conf) {
		if (conf.getLocationAttributeComplexTypeChoice2() == null) {
			return null;
		}
		if (conf.getLocationAttributeComplexTypeChoice2()
				.getTimeSeriesValueClosestToStateSelectionStartTime() == null) {
			return null;
		}
		return conf.getLocationAttributeComplexTypeChoice2()
				.getTimeSeriesValueClosestToStateSelectionStartTime().getTimeSeriesSet();
	}

	/**
	 * Null when either level of the optional element chain is missing, same as the state selection
	 * getter.
	 */
	private static TimeSeriesSetComplexType getUseDateOfFirstReliableValueTimeSeriesSet(
			LocationAttributeComplexType conf) {
		if (conf.getLocationAttributeComplexTypeChoice2() == null) {
			return null;
		}
		if (conf.getLocationAttributeComplexTypeChoice2()
				.getUseTimeOfFirstReliableValueInTimeSeries() == null) {
			return null;
		}
		return conf.getLocationAttributeComplexTypeChoice2()
				.getUseTimeOfFirstReliableValueInTimeSeries().getTimeSeriesSet();
	}

	/**
	 * Returns NONE for a null element. Otherwise one set is built from a one-element array and the
	 * first result is taken. Any exception is rethrown unchecked, which aborts the constructor and
	 * makes create return NONE.
	 */
	private static TimeSeriesSet getTimeSeriesSet(final TimeSeriesSetComplexType type,
			final ModifierTypesRegionConfig config, final TimeSeriesSet.Builder builder) {
		if (type == null) {
			return TimeSeriesSet.NONE;
		}

		final TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = new TimeSeriesSetComplexType[1];
		timeSeriesSetComplexTypes[0] = type;
		try {
			return TimeSeriesSet.createFromCastor(timeSeriesSetComplexTypes, config.locationSets,
					config.regionParameters, config.qualifiers, config.moduleInstanceDescriptors,
					config.moduleInstanceSets, config.locations, config.timeSteps, GMT,
					FlagSourceColumns.NONE, false, builder, ConfigFile.NONE).get(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null when any level of the selection chain is missing. A controlling attribute that exists
	 * but is single-valued is logged and also gives null. An id that attributeDefs does not
	 * resolve is returned as the lookup result without a log.
	 */
	private static AttributeDef getOptionsControllingAttributeId(LocationAttributeComplexType conf,
			AttributeDefs attributeDefs) {
		if (conf.getLocationAttributeComplexTypeChoice2() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection()
						.getLocationAttributeSelectionComplexTypeChoice() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection()
						.getLocationAttributeSelectionComplexTypeChoice()
						.getOptionsControllingLocationAttributeId() == null) {
			return null;
		} else {
			String optionsControllingAttributeId = conf.getLocationAttributeComplexTypeChoice2().getSelection()
					.getLocationAttributeSelectionComplexTypeChoice().getOptionsControllingLocationAttributeId()
					.getContent();
			AttributeDef optionsControllingAttributeDef = attributeDefs.get(
					optionsControllingAttributeId);
			if (optionsControllingAttributeDef != null && !optionsControllingAttributeDef.isMultipleValues()) {
				log.error(
						"Config.Error: Attribute %s should be a multi value attribute!",
						optionsControllingAttributeId);
				return null;
			} else {
				return optionsControllingAttributeDef;
			}
		}
	}

	/**
	 * Same guard chain as the controlling attribute; the type is turned into its string form, or
	 * null when not set.
	 */
	private static String getOptionsControllingAttributeType(LocationAttributeComplexType conf,
			AttributeDefs attributeDefs) {
		if (conf.getLocationAttributeComplexTypeChoice2() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection()
						.getLocationAttributeSelectionComplexTypeChoice() == null
				|| conf.getLocationAttributeComplexTypeChoice2().getSelection()
						.getLocationAttributeSelectionComplexTypeChoice()
						.getOptionsControllingLocationAttributeId() == null) {
			return null;
		} else {
			OptionsControllingLocationAttributeType type = conf.getLocationAttributeComplexTypeChoice2().getSelection()
					.getLocationAttributeSelectionComplexTypeChoice().getOptionsControllingLocationAttributeId()
					.getType();

			return type == null ? null : type.toString();
		}
	}

	/**
	 * Null when no conditional selection is configured. Otherwise each option, in config order,
	 * maps its value to the attribute definitions it disables, looked up by id one by one.
	 */
	private static ConditionalSelectionOption[] getConditionalSelectionOptions(AttributeDefs attributeDefs,
			LocationAttributeComplexType conf) {
		ConditionalSelectionOption[] conditionalSelectionOptions = null;
		if (conf.getConditionalSelection() != null) {
			conditionalSelectionOptions = new ConditionalSelectionOption[conf.getConditionalSelection()
					.getOptionCount()];
			OptionComplexType[] opt = conf.getConditionalSelection().getOption();
			for (int i1 = 0; i1 < opt.length; i1++) {
				final OptionComplexType optionComplexType = opt[i1];
				String option = optionComplexType.getValue();
				AttributeDef[] disabledAttributes = new AttributeDef[optionComplexType
						.getDisabledAttributeIdCount()];
				for (int j1 = 0; j1 < optionComplexType
						.getDisabledAttributeIdCount(); j1++) {
					disabledAttributes[j1] = attributeDefs.get(optionComplexType.getDisabledAttributeId(j1));
				}
				conditionalSelectionOptions[i1] = new ConditionalSelectionOption(option, disabledAttributes);
			}
		}
		return conditionalSelectionOptions;
	}

	/**
	 * With listed ids, valid locations are packed to the front of an array, counting with i1.
	 * Example: ids [a, bad, c] give [a, c, null] with i1 = 2, and only the first two are sorted.
	 * Sorting uses the sorting attribute of the first valid location. With no valid id, or an
	 * unknown set, Location.NONE is returned.
	 */
	private static Locations readConfiguredLocations(LocationSets locationSets,
			Locations regionLocations,
			ModifiableGroupComplexTypeChoiceChoice modifiableGroupComplexTypeChoiceChoice) {
		if (modifiableGroupComplexTypeChoiceChoice.getLocationIdCount() > 0) {
			Location[] locations = new Location[modifiableGroupComplexTypeChoiceChoice.getLocationIdCount()];
			int i1 = 0;
			for (int j1 = 0, n1 = modifiableGroupComplexTypeChoiceChoice.getLocationIdCount(); j1 < n1; j1++) {
				String locationId = modifiableGroupComplexTypeChoiceChoice.getLocationId(j1);
				Location location = regionLocations.get(locationId);
				if (location == null) {
					log.error("Config.Error: Location id %s is not a valid locationId", locationId);
				} else {
					locations[i1++] = location;
				}
			}
			if (i1 == 0) {
				return Location.NONE;
			}

			final AttributeDef sortingAttributeDef = locations[0].getSortingAttributeDef();
			return LocationUtils.asList(locations, 0, i1, (l1, l2) -> LocationUtils.compare(l1, l2,
					sortingAttributeDef, Long.MAX_VALUE)
			);
		} else {
			String locationSetId = modifiableGroupComplexTypeChoiceChoice.getLocationSetId();
			LocationSet locationSet = locationSets.get(locationSetId);
			if (locationSet == null) {
				log.error("Config.Error: LocationSet id %s is not a valid id", locationSetId);
				return Location.NONE;
			} else {
				return locationSet.getSorted();
			}
		}
	}

	/**
	 * Each time series modifier gets hard limits when configured, and edit-in-plots and graphical
	 * editing default to true when the choice element is absent. The type receives its flags and a
	 * default transformation modifier, then is registered with its filters, reference filters,
	 * period dates, descriptions and ensemble restrictions.
	 */
	private void createTimeSeriesModifiers(ModifierTypesComplexType modifierTypesComplexType,
			AttributeDefs attributeDefs, ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getTimeSeriesModifierCount(); i < n; i++) {
			TimeSeriesModifierComplexType conf = modifierTypesComplexType.getTimeSeriesModifier(i);

			HardLimits hardLimits = HardLimits.NONE;
			if (conf.getHardLimits() != null) {
				// Hard limits are built from attribute definitions and the location relations, so
				// they can refer to location attributes.
				hardLimits = new HardLimits(attributeDefs, config.locations.getRelations(),
						conf.getHardLimits());
			}

			String id = conf.getId();
			String name = conf.getName();
			boolean resolveInPlots = conf.getResolveInPlots();

			boolean editInPlots = (conf.getTimeSeriesModifierComplexTypeChoice() == null)
					|| (conf.getTimeSeriesModifierComplexTypeChoice().getEditInPlots());
			boolean graphicalEditing = (conf.getTimeSeriesModifierComplexTypeChoice() == null)
					|| (conf.getTimeSeriesModifierComplexTypeChoice().getGraphicalEditing());
			final boolean onlyApplyLastModifier = conf.getOnlyApplyLastModifier();
			TransformationTimeSeriesModifier defaultModifier = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1, 1, 0);
			TimeSeriesModifierEditorType timeSeriesModifierEditorType = new TimeSeriesModifierEditorType(editInPlots,
					graphicalEditing, id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
					resolveInPlots, false, false, null, true, defaultModifier, false,
					conf.getCreateContinuousModifiers(), conf.getUseLocationLongName(),
					conf.getResolveInWorkflow(), conf.getPerEnsembleMember(), hardLimits,
					onlyApplyLastModifier, conf.getMergeUnCommittedModifiers());
			modifierTypes.put(id, timeSeriesModifierEditorType);
			setExpiryTimes(conf, configFile, timeSeriesModifierEditorType);
			processWhatIfSettings(conf, timeSeriesModifierEditorType);
			modifierBaseComplexTypes.put(timeSeriesModifierEditorType, conf);
			TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);
			modifierTypesTimeSeriesFilters.put(timeSeriesModifierEditorType, filters);

			TimeSeriesFilters referenceFilters = TimeSeriesFilter.createFromCastor(conf.getReferenceTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);

			// Empty reference filters are not stored, so
			// getModifierTypesReferenceTimeSeriesFilters returns null for them.
			if (!referenceFilters.isNone() && !referenceFilters.isEmpty()) {
				modifierTypesReferenceTimeSeriesFilters.put(timeSeriesModifierEditorType, referenceFilters);
			}

			handlePeriodModifierDates(conf.getPeriodModifierDatesGroup(), timeSeriesModifierEditorType, configFile);
			handleUserDefinedDescriptions(conf, timeSeriesModifierEditorType);
			processEnsembleTypes(timeSeriesModifierEditorType, conf);
		}
	}

	/**
	 * Copy and profile modifiers share one registration helper. A profile type also receives its
	 * descriptive function groups, or null when none are configured.
	 */
	private void createSpatialModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		//Create copy modifiers
		for (int i = 0, n = modifierTypesComplexType.getSpatialCopyModifierCount(); i < n; i++) {
			final SpatialModifierComplexType spatialConf = modifierTypesComplexType.getSpatialCopyModifier(i);
			final String id = spatialConf.getId();
			final String name = spatialConf.getName();
			final ModifierType spatialModifierType = new SpatialCopyModifierType(id, name);
			createSpatialModifierType(config, configFile, spatialConf, spatialModifierType);
		}
		//Create profile modifiers
		for (int i = 0, n = modifierTypesComplexType.getSpatialProfileModifierCount(); i < n; i++) {
			final SpatialProfileModifierComplexType spatialConf = modifierTypesComplexType.getSpatialProfileModifier(i);
			final String id = spatialConf.getId();
			final String name = spatialConf.getName();
			final DescriptiveStatisticalFunctionGroupsGroup descriptiveStatisticalFunctionGroupsGroup = spatialConf.getDescriptiveFunctionGroups() == null ?
					null : spatialConf.getDescriptiveFunctionGroups().getDescriptiveStatisticalFunctionGroupsGroup();
			final ModifierType spatialModifierType = new SpatialProfileModifierType(id, name, descriptiveStatisticalFunctionGroupsGroup);
			createSpatialModifierType(config, configFile, spatialConf, spatialModifierType);
		}
	}

	/**
	 * Registers the spatial type in the shared maps and creates its filters. A ValidationException
	 * from the filters propagates, so create returns NONE. No dates are stored, so its default
	 * period is YEAR1800 to YEAR3000.
	 */
	private void createSpatialModifierType(ModifierTypesRegionConfig config, ConfigFile configFile, SpatialModifierComplexType conf, ModifierType modifierType) throws org.exolab.castor.xml.ValidationException {
		modifierTypes.put(modifierType.getId(), modifierType);
		setExpiryTimes(conf, configFile, modifierType);
		processWhatIfSettings(conf, modifierType);
		modifierBaseComplexTypes.put(modifierType, conf);
		TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
				config.locationSets, config.regionParameters, config.qualifiers,
				config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
				config.timeSteps, GMT, configFile);
		modifierTypesTimeSeriesFilters.put(modifierType, filters);
		handleUserDefinedDescriptions(conf, modifierType);
	}

	/**
	 * Missing value types carry a NaN constant default modifier. Dates are read only when the
	 * group is present; without it the default period falls back to YEAR1800 to YEAR3000.
	 */
	private void createMissingValueModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getMissingValueModifierCount(); i < n; i++) {
			MissingValueModifierComplexType conf = modifierTypesComplexType.getMissingValueModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			boolean resolveInPlots = conf.getResolveInPlots();
			ConstantValueTimeSeriesModifier defaultModifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME,
					Float.NaN);
			MissingValueModifierType missingValueModifierType = new MissingValueModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
					resolveInPlots, false, false, OperationType.MISSING, false, defaultModifier, true,
					true);
			modifierTypes.put(id, missingValueModifierType);
			setExpiryTimes(conf, configFile, missingValueModifierType);
			processWhatIfSettings(conf, missingValueModifierType);
			TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);
			modifierTypesTimeSeriesFilters.put(missingValueModifierType, filters);
			if (conf.getPeriodModifierDatesGroup() != null) {
				handlePeriodModifierDates(conf.getPeriodModifierDatesGroup(), missingValueModifierType,
						configFile);
			}
			modifierBaseComplexTypes.put(missingValueModifierType, conf);
			handleUserDefinedDescriptions(conf, missingValueModifierType);
			processEnsembleTypes(missingValueModifierType, conf);
		}
	}

	/**
	 * Typical profile types start from a profile modifier over an empty array with a NONE header.
	 * They are registered with filters and, when present, period dates.
	 */
	private void createTypicalProfileModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getTypicalProfileModifierCount(); i < n; i++) {
			TypicalProfileModifierComplexType conf = modifierTypesComplexType.getTypicalProfileModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			boolean resolveInPlots = conf.getResolveInPlots();
			TypicalProfileTimeSeriesModifier defaultModifier = new TypicalProfileTimeSeriesModifier(0,
					new TimeSeriesArray(TimeSeriesHeader.NONE));
			TypicalProfileModifierType typicalProfileModifierType = new TypicalProfileModifierType(
					id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.TimeSeriesEditorPanel",
					resolveInPlots, false, false, OperationType.TYPICAL_PROFILE, true, defaultModifier,
					true, true);
			modifierTypes.put(id, typicalProfileModifierType);
			setExpiryTimes(conf, configFile, typicalProfileModifierType);
			processWhatIfSettings(conf, typicalProfileModifierType);
			TimeSeriesFilters filters = new TimeSeriesFilters(TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile));
			modifierTypesTimeSeriesFilters.put(typicalProfileModifierType, filters);
			if (conf.getPeriodModifierDatesGroup() != null) {
				handlePeriodModifierDates(conf.getPeriodModifierDatesGroup(), typicalProfileModifierType,
						configFile);
			}
			modifierBaseComplexTypes.put(typicalProfileModifierType, conf);
			handleUserDefinedDescriptions(conf, typicalProfileModifierType);
			processEnsembleTypes(typicalProfileModifierType, conf);
		}
	}

	/**
	 * Each option modifier gets one filter per choice item, taken from its boolean or its time
	 * value series. A filter that throws ends the whole method. The current type then stays
	 * registered with its config element but without filters, expiry or descriptions, and later
	 * option modifiers are not created.
	 */
	private void createOptionModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) {
		for (int i = 0,
				n = modifierTypesComplexType.getOptionModifierCount(); i < n; i++) {
			OptionModifierComplexType conf = modifierTypesComplexType.getOptionModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			OptionModifiersType optionModifiersType = new OptionModifiersType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel",
					new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1, 1, 0), true,
					false, false, true);
			modifierTypes.put(id, optionModifiersType);
			modifierBaseComplexTypes.put(optionModifiersType, conf);
			TimeSeriesFilters filters;
			TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[conf
					.getOptionModifierComplexTypeChoiceCount()];

			for (int i1 = 0, j1 = timeSeriesFilters.length; i1 < j1; i1++) {
				OptionModifierComplexTypeChoiceItem complexOption = conf
						.getOptionModifierComplexTypeChoice(i1)
						.getOptionModifierComplexTypeChoiceItem();
				TimeSeriesFilterComplexType typeComplexType;
				if (complexOption.getBooleanTimeSeries() != null) {
					typeComplexType = complexOption.getBooleanTimeSeries();
				} else {
					typeComplexType = complexOption.getTimeValueTimeSeries();
				}
				try {
					timeSeriesFilters[i1] = TimeSeriesFilter.createFromCastor(
							typeComplexType, config.locationSets, config.regionParameters,
							config.qualifiers, config.moduleInstanceDescriptors,
							config.moduleInstanceSets, config.locations, config.timeSteps, GMT,
							configFile);
				} catch (Exception e) {
					log.error(ConfigException.setLocation(e, "modifier %s", id));
					return;
				}
			}
			filters = new TimeSeriesFilters(timeSeriesFilters);
			setExpiryTimes(conf, configFile, optionModifiersType);
			processWhatIfSettings(conf, optionModifiersType);
			modifierTypesTimeSeriesFilters.put(optionModifiersType, filters);
			handleUserDefinedDescriptions(conf, optionModifiersType);
			processEnsembleTypes(optionModifiersType, conf);
		}
	}

	/**
	 * Each span is parsed independently and stored only on success. A ConfigException is logged
	 * with the modifier id, and other exceptions are logged as they are.
	 */
	private void setExpiryTimes(ModifierBaseComplexType conf, ConfigFile configFile,
			ModifierType alertModifierType) {
		if (conf.getExpiryTime() != null) {
			try {
				long expireyTimeSpan = CastorUtils.createTimeSpanFromCastor(conf.getExpiryTime(), configFile);
				expiryTimes.put(alertModifierType, expireyTimeSpan);
			} catch (ConfigException e) {
				log.error(e.setLocation("modifier %s", conf.getId()));
			} catch (Exception e) {
				log.error(e);
			}
		}
		if (conf.getExpiryTimeDeletedModifiers() != null) {
			try {
				long expiryTimeDeletedModifiers = CastorUtils.createTimeSpanFromCastor(conf.getExpiryTimeDeletedModifiers(),
						configFile);
				expiryTimesDeletedModifiers.put(alertModifierType, expiryTimeDeletedModifiers);
			} catch (ConfigException e) {
				log.error(e.setLocation("modifier %s", conf.getId()));
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	/**
	 * Builds the allowed ensemble set. The deterministic flag adds "main", and configured ensemble
	 * ids are added to the same set. Example: flag true and ids ["a", "b"] give {"main", "a",
	 * "b"}. With neither, no entry is made and the type applies everywhere.
	 */
	private void processEnsembleTypes(final ModifierType timeSeriesModifierType,
			TimeSeriesModifierBaseComplexType timeSeriesModifier) {
		Set<String> ensembleIds = null;
		if ((timeSeriesModifier.hasApplyToDeterministicRun())
				&& (timeSeriesModifier.getApplyToDeterministicRun())) {
			ensembleIds = new HashSet<>();
			ensembleIds.add("main");
			allowedEnsembleIds.put(timeSeriesModifierType, ensembleIds);
		}
		if (timeSeriesModifier.getApplyToEnsemble() != null
				&& timeSeriesModifier.getApplyToEnsemble().length > 0) {
			if (ensembleIds == null) {
				ensembleIds = new HashSet<>();
				allowedEnsembleIds.put(timeSeriesModifierType, ensembleIds);
			}
			Collections.addAll(ensembleIds, timeSeriesModifier.getApplyToEnsemble());
			allowedEnsembleIds.put(timeSeriesModifierType, ensembleIds);
		}
	}

	/**
	 * Switch option types are registered in the id map before their filters are built. A failing
	 * filter ends the method, leaving this type without filters, dates or descriptions and
	 * skipping later ones. The start enum comes straight from the config, and the effective date
	 * marks a valid time.
	 */
	private void createSwitchOptionModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) {
		for (int i = 0,
				n = modifierTypesComplexType.getSwitchOptionModifierCount(); i < n; i++) {
			SwitchOptionModifierComplexType conf = modifierTypesComplexType.getSwitchOptionModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			SwitchOptionModifierType switchOptionModifierType = new SwitchOptionModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SarregTimeSeriesEditorPanel",
					new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1, 1, 0), true,
					false, false);
			modifierBaseComplexTypes.put(switchOptionModifierType, conf);
			setExpiryTimes(conf, configFile, switchOptionModifierType);
			processWhatIfSettings(conf, switchOptionModifierType);
			modifierTypes.put(id, switchOptionModifierType);
			TimeSeriesFilters filters;
			TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[conf
					.getSwitchOptionModifierComplexTypeChoiceCount()];
			for (int i1 = 0, n1 = conf
					.getSwitchOptionModifierComplexTypeChoiceCount(); i1 < n1; i1++) {
				SwitchOptionModifierComplexTypeChoiceItem complexOption = conf
						.getSwitchOptionModifierComplexTypeChoice(
								i1)
						.getSwitchOptionModifierComplexTypeChoiceItem();
				TimeSeriesFilterComplexType typeComplexType;
				if (complexOption.getBooleanTimeSeries() != null) {
					typeComplexType = complexOption.getBooleanTimeSeries();
				} else {
					typeComplexType = complexOption.getTimeValueTimeSeries();
				}
				try {
					timeSeriesFilters[i1] = TimeSeriesFilter.createFromCastor(
							typeComplexType, config.locationSets, config.regionParameters,
							config.qualifiers, config.moduleInstanceDescriptors,
							config.moduleInstanceSets, config.locations, config.timeSteps, GMT,
							configFile);
				} catch (Exception e) {
					log.error(ConfigException.setLocation(e, "modifier %s", id));
					return;
				}
			}
			filters = new TimeSeriesFilters(timeSeriesFilters);
			modifierTypesTimeSeriesFilters.put(switchOptionModifierType, filters);
			startDateComplexTypeMap.put(switchOptionModifierType, conf.getStartTime());
			if (conf.getEffectiveDate() != null) {
				validDateComplexTypeMap.put(switchOptionModifierType, conf.getEffectiveDate());
			}

			handleUserDefinedDescriptions(conf, switchOptionModifierType);
			processEnsembleTypes(switchOptionModifierType, conf);
		}
	}

	/**
	 * Each compound modifier gets two filters per slider: index 2i for the current series and 2i+1
	 * for the modified series. Example: 3 sliders fill 6 entries, slider 1 at 2 and 3. Climatology
	 * sets are keyed by slider index as a string. A failing filter ends the whole method, like the
	 * option pass.
	 */
	private void createCompoundModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile, TimeSeriesSet.Builder builder) {
		for (int i = 0,
				n = modifierTypesComplexType.getCompoundModifierCount(); i < n; i++) {
			CompoundModifierComplexType conf = modifierTypesComplexType.getCompoundModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			boolean useLocationLongName = conf.hasUseLocationLongName() && conf.getUseLocationLongName();
			CompoundModifierType compoundModifierType = new CompoundModifierType(id, name,
					useLocationLongName,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor.StateModEditor",
					new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), true, true,
					false, true);
			modifierBaseComplexTypes.put(compoundModifierType, conf);
			modifierTypes.put(id, compoundModifierType);
			Map<String, List<TimeSeriesSet>> climatologySetsBySlider = new HashMap<>();
			TimeSeriesFilters filters;
			TimeSeriesFilter[] timeSeriesFilters = new TimeSeriesFilter[conf.getSliderCount() * 2];

			for (int i1 = 0, j1 = conf.getSliderCount(); i1 < j1; i1++) {
				SliderComplexType slider = conf.getSlider(i1);

				try {
					timeSeriesFilters[i1
							* 2] = TimeSeriesFilter.createFromCastor(
									slider.getCurrentTimeSeries(), config.locationSets,
									config.regionParameters, config.qualifiers,
									config.moduleInstanceDescriptors, config.moduleInstanceSets,
									config.locations, config.timeSteps, GMT, configFile);
				} catch (Exception e) {
					log.error(ConfigException.setLocation(e, "time series for modifier %s", id));
					return;
				}
				try {
					timeSeriesFilters[i1
							* 2 + 1] = TimeSeriesFilter.createFromCastor(
									slider.getModifiedTimeSeries(),
									config.locationSets, config.regionParameters, config.qualifiers,
									config.moduleInstanceDescriptors, config.moduleInstanceSets,
									config.locations, config.timeSteps, GMT, configFile);
				} catch (Exception e) {
					log.error(ConfigException.setLocation(e, "time series for modifier %s", id));
					return;
				}

				final List<TimeSeriesSet> timeSeriesSets = getClimatologyTimeSeriesSets(config,
						compoundModifierType.getId(), slider, builder);
				climatologySetsBySlider.put(String.valueOf(i1), timeSeriesSets);
			}

			// Stored even when no slider has climatology, so the lookup returns an empty inner map
			// for this type.
			nonModifiableSupportTimeSeriesSets.put(compoundModifierType, climatologySetsBySlider);

			setExpiryTimes(conf, configFile, compoundModifierType);
			processWhatIfSettings(conf, compoundModifierType);
			filters = new TimeSeriesFilters(timeSeriesFilters);
			modifierTypesTimeSeriesFilters.put(compoundModifierType, filters);
			// One-date handling supplies a start enum even without a dates element.
			handleOneDateModifierDates(conf.getOneDateModifierDatesGroup(), compoundModifierType,
					configFile);

			handleUserDefinedDescriptions(conf, compoundModifierType);
			processEnsembleTypes(compoundModifierType, conf);
		}
	}

	/**
	 * The three sets are added only after all three were built. Any exception is logged, so the
	 * list holds either none or all three, ordered average, minimum, maximum.
	 */
	private static ArrayList<TimeSeriesSet> getClimatologyTimeSeriesSets(
			ModifierTypesRegionConfig config, String modifierTypeId, SliderComplexType slider,
			TimeSeriesSet.Builder builder) {
		ArrayList<TimeSeriesSet> climatologyTimeSeriesSets = new ArrayList<>();
		if (slider.getClimatologyTimeSeriesSets() == null) {
			return climatologyTimeSeriesSets;
		}

		try {
			TimeSeriesSet averageTimeSeriesSet = TimeSeriesSet.createFromCastor(
					slider.getClimatologyTimeSeriesSets().getAverageClimatologyValueTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
					ConfigFile.NONE);
			TimeSeriesSet minimumTimeSeriesSet = TimeSeriesSet.createFromCastor(
					slider.getClimatologyTimeSeriesSets().getMinimumClimatologyValueTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
					ConfigFile.NONE);
			TimeSeriesSet maximumTimeSeriesSet = TimeSeriesSet.createFromCastor(
					slider.getClimatologyTimeSeriesSets().getMaximumClimatologyValueTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, FlagSourceColumns.NONE, true, false, false, -1, builder,
					ConfigFile.NONE);

			climatologyTimeSeriesSets.add(averageTimeSeriesSet);
			climatologyTimeSeriesSets.add(minimumTimeSeriesSet);
			climatologyTimeSeriesSets.add(maximumTimeSeriesSet);
		} catch (Exception e) {
			log.error(ConfigException.setLocation(e,
					"climatology time series sets for modifier %s", modifierTypeId));
		}
		return climatologyTimeSeriesSets;
	}

	/**
	 * High/low surge selection types edit one modifier column and compare with the reference
	 * columns. Without a dates group, the start defaults to VALUE_0 and the end to VALUE_2 with no
	 * offsets. With a group, its own enums and offsets are used. A filter ValidationException
	 * propagates to create.
	 */
	private void createHighLowSurgeSelectionModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getHighLowSurgeSelectionModifierCount(); i < n; i++) {
			HighLowSurgeSelectionModifierComplexType conf = modifierTypesComplexType
					.getHighLowSurgeSelectionModifier(i);
			TransformationTimeSeriesModifier defaultModifier = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1, 1, 0);
			HighLowSurgeSelectionModifierType highLowSurgeSelectionModifierType = new HighLowSurgeSelectionModifierType(
					conf.getId(), conf.getName(),
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection.HighLowSurgeSelectionEditor",
					conf.getResolveInPlots(), true, true, true, defaultModifier, false, true,
					conf.getOnlyApplyLastModifier());
			modifierTypes.put(conf.getId(), highLowSurgeSelectionModifierType);
			TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(
					new TimeSeriesFilterComplexType[] {
							conf.getModifierColumn().getTimeSeries() },
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);
			modifierTypesTimeSeriesFilters.put(highLowSurgeSelectionModifierType, filters);

			final TimeSeriesFilterComplexType[] timeSeriesFilterComplexTypes = new TimeSeriesFilterComplexType[conf
					.getReferenceColumnCount()];
			for (int i1 = 0,
					n1 = conf.getReferenceColumnCount(); i1 < n1; i1++) {
				// Reference columns are collected in config order into one array so one call
				// builds all reference filters.
				timeSeriesFilterComplexTypes[i1] = conf.getReferenceColumn(i1).getTimeSeries();
			}

			final TimeSeriesFilters referenceTimeSeriesFilters = TimeSeriesFilter.createFromCastor(
					timeSeriesFilterComplexTypes, config.locationSets, config.regionParameters,
					config.qualifiers, config.moduleInstanceDescriptors, config.moduleInstanceSets,
					config.locations, config.timeSteps, GMT, configFile);
			if (!referenceTimeSeriesFilters.isNone() && !referenceTimeSeriesFilters.isEmpty()) {
				modifierTypesReferenceTimeSeriesFilters.put(highLowSurgeSelectionModifierType, referenceTimeSeriesFilters);
			}

			modifierBaseComplexTypes.put(highLowSurgeSelectionModifierType, conf);
			if (conf.getExpiryTime() != null) {
				try {
					long expireyTimeSpan = CastorUtils.createTimeSpanFromCastor(conf.getExpiryTime(),
							configFile);
					expiryTimes.put(highLowSurgeSelectionModifierType, expireyTimeSpan);
				} catch (Exception e) {
					log.error(ConfigException.setLocation(e, "time series for modifier %s", conf.getId()));
				}
			}
			setExpiryTimes(conf, configFile, highLowSurgeSelectionModifierType);
			processWhatIfSettings(conf, highLowSurgeSelectionModifierType);
			handleUserDefinedDescriptions(conf, highLowSurgeSelectionModifierType);

			final PeriodModifierDatesGroup periodModifierDatesGroup = conf.getPeriodModifierDatesGroup();
			if (periodModifierDatesGroup != null) {
				handlePeriodModifierDates(highLowSurgeSelectionModifierType,
						periodModifierDatesGroup.getDefaultStartTime(),
						periodModifierDatesGroup.getOffsetDefaultStartTime(),
						periodModifierDatesGroup.getDefaultEndTime(),
						periodModifierDatesGroup.getOffsetDefaultEndTime(),
						periodModifierDatesGroup.getDefaultValidTime(),
						periodModifierDatesGroup.getOffsetValidTime(),
						configFile);
			} else {
				handlePeriodModifierDates(highLowSurgeSelectionModifierType,
						DefaultStartTimeEnumStringType.VALUE_0, null,
						DefaultEndTimeEnumStringType.VALUE_2, null,
						null, null,
						configFile);
			}
			processEnsembleTypes(highLowSurgeSelectionModifierType, conf);
		}
	}

	/**
	 * Single value types edit the configured series; when a default value series is named, its
	 * filters are stored separately. Their dates use the one-date rules, so the default period
	 * starts and ends at the same computed time.
	 */
	private void createSingleValueModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getSingleValueModifierCount(); i < n; i++) {
			SingleValueModifierTypeComplexType conf = modifierTypesComplexType.getSingleValueModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			TransformationTimeSeriesModifier defaultModifier = new TransformationTimeSeriesModifier(Period.ANY_TIME, 0L, 1, 1, 0);
			SingleValueModifierType singleValueModifierType = new SingleValueModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel",
					defaultModifier, false, false, true);
			modifierTypes.put(id, singleValueModifierType);
			modifierBaseComplexTypes.put(singleValueModifierType, conf);
			addFilters(config, configFile, conf, singleValueModifierType);
			if (conf.getSingleValueModifierTypeComplexTypeChoice()
					.getDefaultValueTimeSeries() != null) {
				TimeSeriesFilterComplexType defaultValueTimeSeries = conf
						.getSingleValueModifierTypeComplexTypeChoice()
						.getDefaultValueTimeSeries();
				TimeSeriesFilters defaultModifierFilters = TimeSeriesFilter.createFromCastor(
						new TimeSeriesFilterComplexType[] {
								defaultValueTimeSeries },
						config.locationSets, config.regionParameters, config.qualifiers,
						config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
						config.timeSteps, GMT, configFile);
				modifierTypesDefaultValueTimeSeriesFilters.put(singleValueModifierType,
						defaultModifierFilters);
			}
			setExpiryTimes(conf, configFile, singleValueModifierType);
			processWhatIfSettings(conf, singleValueModifierType);
			handleOneDateModifierDates(conf.getOneDateModifierDatesGroup(), singleValueModifierType, configFile);
			handleUserDefinedDescriptions(conf, singleValueModifierType);
			processEnsembleTypes(singleValueModifierType, conf);
		}
	}

	/**
	 * A thin helper used only by the single value pass; a ValidationException from the filters
	 * propagates.
	 */
	private void addFilters(ModifierTypesRegionConfig config, ConfigFile configFile,
			SingleValueModifierTypeComplexType conf,
			SingleValueModifierType singleValueModifierType) throws org.exolab.castor.xml.ValidationException {
		TimeSeriesFilters filters = new TimeSeriesFilters(TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
				config.locationSets, config.regionParameters, config.qualifiers,
				config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
				config.timeSteps, GMT, configFile));
		modifierTypesTimeSeriesFilters.put(singleValueModifierType, filters);
	}

	/**
	 * Constant value types carry a NaN default and are registered with filters, period dates,
	 * descriptions and ensemble restrictions in the usual order.
	 */
	private void createConstantValueModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getConstantValueModifierCount(); i < n; i++) {
			ConstantValueModifierComplexType conf = modifierTypesComplexType.getConstantValueModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			ConstantValueModifierType constantValueType = new ConstantValueModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.ConstantValueModifierPanel",
					new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false,
					true);
			modifierTypes.put(id, constantValueType);
			setExpiryTimes(conf, configFile, constantValueType);
			processWhatIfSettings(conf, constantValueType);
			modifierBaseComplexTypes.put(constantValueType, conf);
			TimeSeriesFilters filters = TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile);
			modifierTypesTimeSeriesFilters.put(constantValueType, filters);
			handlePeriodModifierDates(conf.getPeriodModifierDatesGroup(), constantValueType, configFile);
			handleUserDefinedDescriptions(conf, constantValueType);
			processEnsembleTypes(constantValueType, conf);
		}
	}

	/**
	 * Builds value-to-text pairs from the enumeration items; a repeated value keeps the last text.
	 * The type is registered with filters, period dates, descriptions and ensemble restrictions.
	 */
	private void createEnumerationModifiers(ModifierTypesComplexType modifierTypesComplexType,
			ModifierTypesRegionConfig config, ConfigFile configFile) throws org.exolab.castor.xml.ValidationException {
		for (int i = 0,
				n = modifierTypesComplexType.getEnumerationModifierCount(); i < n; i++) {
			EnumerationModifierComplexType conf = modifierTypesComplexType.getEnumerationModifier(i);
			String id = conf.getId();
			String name = conf.getName();
			Map<Float, String> enumeration = new HashMap<>();
			String[] optionStringArray = new String[conf.getEnumeration().getItemCount()];
			for (int j = 0; j < optionStringArray.length; j++) {
				enumeration.put(conf.getEnumeration().getItem(j).getValue(),
						conf.getEnumeration().getItem(j).getText());
			}
			EnumerationModifierType enumerationModifierType = new EnumerationModifierType(id, name,
					"nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.EnumerationModifierPanel",
					new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN), false, false,
					true, enumeration);
			setExpiryTimes(conf, configFile, enumerationModifierType);
			processWhatIfSettings(conf, enumerationModifierType);
			modifierBaseComplexTypes.put(enumerationModifierType, conf);
			modifierTypes.put(id, enumerationModifierType);
			TimeSeriesFilters filters = new TimeSeriesFilters(TimeSeriesFilter.createFromCastor(conf.getTimeSeries(),
					config.locationSets, config.regionParameters, config.qualifiers,
					config.moduleInstanceDescriptors, config.moduleInstanceSets, config.locations,
					config.timeSteps, GMT, configFile));
			modifierTypesTimeSeriesFilters.put(enumerationModifierType, filters);
			handlePeriodModifierDates(conf.getPeriodModifierDatesGroup(), enumerationModifierType,
					configFile);
			handleUserDefinedDescriptions(conf, enumerationModifierType);
			processEnsembleTypes(enumerationModifierType, conf);
		}
	}

	/**
	 * The step of the type's own filters, with multiplier 1. A type without filters gives 0.
	 */
	public long getSmallestRegularTimeStep(final ModifierType modifierType,
			final Config config, final RegionConfig regionConfig,
			final SegmentWorkflow segmentWorkflow,
			final Period dataPeriod) {
		return getOffset(1, modifierTypesTimeSeriesFilters.get(modifierType), config, regionConfig,
				segmentWorkflow, dataPeriod);
	}

	/**
	 * Returns 0 when the multiplier is 0, there are no filters, the workflow descriptor is none,
	 * the step is not equidistant, or the scanner throws a DataStoreException. Otherwise the
	 * result is the step in milliseconds times the multiplier.
	 */
	public static long getOffset(final int stepMultiplier,
			final TimeSeriesFilters timeSeriesFilters,
			final Config config, final RegionConfig regionConfig,
			final SegmentWorkflow segmentWorkflow,
			final Period dataPeriod) {
		if (stepMultiplier == 0) {
			return 0;
		} else if (timeSeriesFilters == null || timeSeriesFilters.isEmpty()) {
			return 0;
		} else {
			final ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
			final WorkflowDescriptor workflowDescriptor = segmentWorkflow.getWorkflowDescriptor();
			if (workflowDescriptor.isNone()) {
				return 0;
			}
			try {
				// Only the first config file returned by the quick scanner is consulted. Other
				// matching files, even ones with a smaller step, are not looked at.
				// the scanner of the chosen generation scans the segment's workflow as a whole,
				// not per data period.
				final ConfigFile configFile = quickScanner.getConfigFiles(timeSeriesFilters, regionConfig,
						workflowDescriptor)[0]; //take the first config file...
				// The step is read for the whole workflow in that config file, not for the data
				// period.
				final TimeStep smallestRegularTimeStep = quickScanner
						.getConfigFileSmallestRegularTimeStep(configFile, regionConfig, workflowDescriptor);
				if (!smallestRegularTimeStep.isEquidistantMillis()) {
					return 0;
				}
				// Example: a one-hour step is 3,600,000 ms, so a multiplier of 2 gives 7,200,000.
				return smallestRegularTimeStep.getStepMillis() * stepMultiplier;
			} catch (final DataStoreException e) {
				log.error("Error resolving time step for workflow %s: %s", workflowDescriptor, e);
				return 0;
			}
		}
	}

	/**
	 * The start comes from getStartTime. The end passes that start, the workflow end and the
	 * reference time to getEndTime, where the reference time fills the parameter named
	 * workflowStartTime.
	 */
	public Period getDefaultEnabledPeriod(ModifierType modifierType, Period workflowPeriod,
			long referenceTime, Config config, SegmentWorkflow segmentWorkflow,
			RegionConfig regionConfig) {
		long startTime = getStartTime(modifierType, workflowPeriod.getStartTime(), referenceTime,
				config, segmentWorkflow, regionConfig);
		long endTime = getEndTime(startTime, workflowPeriod.getEndTime(), referenceTime, modifierType);
		return new Period(startTime, endTime);
	}

	/**
	 * A missing or null start enum gives YEAR1800. VALUE_0 starts at the first time argument and
	 * VALUE_1 at the second. A configured offset is then added. Without an offset, VALUE_0 alone
	 * also adds the smallest regular step. Example: start 00:00 and a 15-minute step give 00:15;
	 * an offset of -1 hour gives 23:00 of the previous day, with no step added.
	 */
	public long getStartTime(ModifierType modifierType, long workflowStartTime, long workflowEndTime,
			Config config, SegmentWorkflow segmentWorkflow, final RegionConfig regionConfig) {
		final DefaultStartTimeEnumStringType defaultStartTime = startDateComplexTypeMap.get(modifierType);
		if (defaultStartTime == null) {
			return DateUtils.YEAR1800;
		}

		long startTime;
		if (defaultStartTime.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
			startTime = workflowStartTime;
		} else if (defaultStartTime.equals(DefaultStartTimeEnumStringType.VALUE_1)) {
			startTime = workflowEndTime;
		} else {
			throw new IllegalArgumentException("Unknown enumeration!");
		}

		if (offsetDefaultStartTimeMap.containsKey(modifierType)) {
			startTime = startTime + offsetDefaultStartTimeMap.get(modifierType);
		} else if (defaultStartTime.equals(DefaultStartTimeEnumStringType.VALUE_0)) {
			// without a configured offset, add the smallest regular time step
			startTime = startTime + getSmallestRegularTimeStep(modifierType, config, regionConfig,
					segmentWorkflow, Period.create(workflowStartTime));
		}
		return startTime;
	}

	/**
	 * With neither enum set, the period is open-ended at YEAR3000. With only a start enum, the end
	 * equals the computed start. Otherwise the end enum chooses the base and any configured end
	 * offset is added. Example: VALUE_2 with end 12:00 and an offset of +6 hours gives 18:00.
	 */
	public long getEndTime(long defaultStartTime, long workflowEndTime, long workflowStartTime,
			ModifierType modifierType) throws IllegalArgumentException {
		DefaultEndTimeEnumStringType defaultEndTime = endDateComplexTypeMap.get(modifierType);
		DefaultStartTimeEnumStringType defaultStartTime2 = startDateComplexTypeMap.get(modifierType);

		if (defaultEndTime == null && defaultStartTime2 == null) {
			return DateUtils.YEAR3000;
		} else if (defaultEndTime == null) {
			return defaultStartTime;
		}
		long endDateFromEnum = getEndTimeWithoutOffset(defaultStartTime, workflowEndTime,
				workflowStartTime, defaultEndTime);
		if (offsetDefaultEndTimeMap.containsKey(modifierType)) {
			endDateFromEnum = endDateFromEnum + offsetDefaultEndTimeMap.get(modifierType);
		}
		return endDateFromEnum;
	}

	/**
	 * VALUE_0 gives the computed start, VALUE_1 the third argument and VALUE_2 the workflow end;
	 * any other value throws.
	 */
	private static long getEndTimeWithoutOffset(long defaultStartTime, long workflowEndTime,
			long workflowStartTime,
			DefaultEndTimeEnumStringType defaultEndTime) {
		if (defaultEndTime.equals(DefaultEndTimeEnumStringType.VALUE_0)) {
			return defaultStartTime;
		} else if (defaultEndTime.equals(DefaultEndTimeEnumStringType.VALUE_1)) {
			return workflowStartTime;
		} else if (defaultEndTime.equals(DefaultEndTimeEnumStringType.VALUE_2)) {
			return workflowEndTime;
		} else {
			throw new IllegalArgumentException("Unknown enumeration!");
		}
	}

	/**
	 * Without a valid time element the result is Long.MAX_VALUE. With the element but no offset it
	 * is the given time, and with an offset it is time plus offset. Example: time T and a one-day
	 * offset give T + 86,400,000 ms.
	 */
	public long getValidTime(ModifierType modifierType, long time) throws IllegalArgumentException {
		EmptyElement emptyElement = validDateComplexTypeMap.get(modifierType);
		if (emptyElement == null) {
			return Long.MAX_VALUE;
		}
		if (!offsetDefaultValidTimeMap.containsKey(modifierType)) {
			return time;
		}
		return time + offsetDefaultValidTimeMap.get(modifierType);
	}

	@Override
	public String toString() {
		// Makes NONE easy to tell apart in logs.
		if (this == NONE) {
			return "NONE";
		} else {
			return super.toString();
		}
	}

	/**
	 * Nothing is stored for a null element or zero fields, so the getter then returns the empty
	 * array. Otherwise pairs of id and description field are stored in config order.
	 */
	private void handleUserDefinedDescriptions(ModifierBaseComplexType conf,
			ModifierType modifierType) {
		if (conf == null || conf.getUserDefinedDescriptionFieldCount() == 0) {
			return;
		}
		final CompoundKey<String, String>[] userDefinedDescriptions = new CompoundKey[conf
				.getUserDefinedDescriptionFieldCount()];
		for (int i = 0,
				n = conf.getUserDefinedDescriptionFieldCount(); i < n; i++) {
			final ModifierUserDefinedDescriptionFieldComplexType complexType = conf.getUserDefinedDescriptionField(i);
			userDefinedDescriptions[i] = new CompoundKey<>(complexType.getId(),
					complexType.getDescriptionField());
		}
		this.userDefinedDescriptions.put(modifierType, userDefinedDescriptions);
	}

	/**
	 * Known types get their stored array back, the same array each call.
	 */
	public CompoundKey<String, String>[] getUserDefinedDescriptions(final ModifierType modifierType) {
		if (!userDefinedDescriptions.containsKey(modifierType)) {
			return CompoundKey.clasz.emptyArray();
		} else {
			return userDefinedDescriptions.get(modifierType);
		}
	}

	/**
	 * Scans every type with filters for one that has the requested class and whose filters match
	 * the header. Zero matches give null. Two matches are logged and also give null, and which
	 * pair is named depends on HashMap iteration order.
	 */
	public <T extends ModifierType> T resolveModifierType(final FewsTimeSeriesHeader header,
			final Class<T> modType) {
		ModifierType resolvedModifierType = null;
		for (var entry : modifierTypesTimeSeriesFilters.entrySet()) {
			if (modType.isInstance(entry.getKey())
					&& entry.getValue().appliesToAny(header)) {
				final ModifierType key = entry.getKey();
				if (resolvedModifierType != null) {
					log.error(
							"Config.Error: Duplicate modifierTypes configured for the same time series: %s and %s can both be applied to %s",
							resolvedModifierType.getId(), key.getId(), header);
					return null;
				}
				resolvedModifierType = modType.cast(key);
			}
		}
		return (T) resolvedModifierType;
	}

	/**
	 * True when any registered type reports itself as spatial; false for NONE.
	 */
	public boolean hasSpatialModifier() {
		for (final ModifierType mt : modifierTypes.values()) {
			if (mt.isSpatialModifier()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isAlreadyCounted keeps shared instances from being counted twice. The config element map and
	 * the start enum map are measured deeply; the other collections only shallowly, so their
	 * values are left to their own accounting.
	 */
	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) { return 0; }
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(modifierBaseComplexTypes)
				+ MemorySizeUtils.getShallowSizeOf(modifierTypes)
				+ MemorySizeUtils.getShallowSizeOf(modifierTypesTimeSeriesFilters)
				+ MemorySizeUtils.getShallowSizeOf(modifierTypesReferenceTimeSeriesFilters)
				+ MemorySizeUtils.getShallowSizeOf(modifierTypesDefaultValueTimeSeriesFilters)
				+ MemorySizeUtils.getShallowSizeOf(nonModifiableSupportTimeSeriesSets)
				+ MemorySizeUtils.getShallowSizeOf(expiryTimes)
				+ MemorySizeUtils.getShallowSizeOf(expiryTimesDeletedModifiers)
				+ MemorySizeUtils.sizeOf(startDateComplexTypeMap)
				+ MemorySizeUtils.getShallowSizeOf(offsetDefaultStartTimeMap)
				+ MemorySizeUtils.getShallowSizeOf(offsetDefaultEndTimeMap)
				+ MemorySizeUtils.getShallowSizeOf(offsetDefaultValidTimeMap)
				+ MemorySizeUtils.getShallowSizeOf(endDateComplexTypeMap)
				+ MemorySizeUtils.getShallowSizeOf(validDateComplexTypeMap)
				+ MemorySizeUtils.getShallowSizeOf(moduleParameterModifiers)
				+ MemorySizeUtils.getShallowSizeOf(locationAttributeModifiers)
				+ MemorySizeUtils.getShallowSizeOf(modifiersGroups)
				+ MemorySizeUtils.getShallowSizeOf(ratingCurveModifiers)
				+ MemorySizeUtils.getShallowSizeOf(userDefinedDescriptions)
				+ MemorySizeUtils.getShallowSizeOf(allowedEnsembleIds)
				+ MemorySizeUtils.getShallowSizeOf(copyModifiersPattern);

	}

	/**
	 * Identity with the shared empty instance, matching toString.
	 */
	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
