/*
 * Lists the kinds of region config file, each with an id string that need not match its constant
 * name, such as TIME_UNITS_CONVERSIONS with "TimeUnits". A ConfigFile is mapped to its kind by an
 * exact match of its name against the ids first. If that fails, the kinds marked as split allowed
 * are scanned in declaration order for one whose id starts the name.
 */
package nl.ixvodex.fews.system.data.config.files;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum RegionConfigType implements Identifiable {
	MODULE_INSTANCE_DESCRIPTORS("ModuleInstanceDescriptors", true),
	MODULE_INSTANCE_SETS("ModuleInstanceSets", true),
	MODULE_CONFIG_PROPERTIES("ModuleConfigProperties"),
	COLD_MODULE_INSTANCE_STATE_GROUPS("ColdModuleInstanceStateGroups"),
	WORKFLOW_DESCRIPTORS("WorkflowDescriptors", true),
	PARAMETERS("Parameters", false),
	QUALIFIERS("Qualifiers"),
	LOCATIONS("Locations", true),
	LOCATION_SETS("LocationSets", true),
	TIME_STEPS("TimeSteps"),
	CUSTOM_FLAG_SOURCES("CustomFlagSources"),
	FLAG_SOURCE_COLUMNS("FlagSourceColumns"),
	FILTERS("Filters", true),
	GRIDS("Grids", true),
	@Deprecated POLYGONS("Polygons"),
	BRANCHES("Branches", true),
	CROSS_SECTIONS("CrossSections"),
	VALIDATION_RULE_SETS("ValidationRuleSets", true),
	IMPORT_FLAG_CONVERSIONS("ImportFlagConversions"),
	EXPORT_FLAG_CONVERSIONS("ExportFlagConversions"),
	TIME_UNITS_CONVERSIONS("TimeUnits"),
	CORRELATION_EVENT_SETS("CorrelationEventSets"),
	THRESHOLDS("Thresholds"),
	THRESHOLDS_VALUE_SETS("ThresholdValueSets", true),
	THRESHOLD_WARNING_LEVELS("ThresholdWarningLevels"),
	HISTORICAL_EVENTS("HistoricalEvents", true),
	VALUE_ATTRIBUTE_MAPS("ValueAttributeMaps"),
	RATING_CURVES("RatingCurves", true),
	LOOKUP_TABLES("LookupTables", true),
	@Deprecated TRANSFORMATIONS("Transformations"),
	TOPOLOGY("Topology"),
	TOPOLOGY_GROUP("TopologyGroup", true),
	MODIFIER_TYPES("ModifierTypes"),
	SAMPLE_METADATA_SCHEMA("SampleMetadataSchema"),
	ANNOTATION_METADATA_SCHEMA("AnnotationMetadataSchema"),
	PRODUCTS("Products", true),
	WHAT_IF_TEMPLATES("WhatIfTemplates", true);

	private static final RegionConfigType[] ARRAY = RegionConfigType.values();
	/**
	 * Hashed on the id, matching the id.hashCode() used in get(String).
	 */
	private static final UnmodifiableSet<RegionConfigType> SET = new UnmodifiableSet<>(values(), candidate -> candidate.id.hashCode());

	private final String id;
	private final boolean splitAllowed;

	@Nullable
	private static RegionConfigType get(String id) {
		Arguments.require.notNull(id);
		return SET.get(id.hashCode(), id, (candidate, otherId) -> candidate.idEquals(otherId));
	}

	private boolean idEquals(String id) { return TextUtils.equals(this.id, id); }

	@Nullable
	public static RegionConfigType get(ConfigFile configFile) {
		RegionConfigType result = get(configFile.getName());
		if (result != null) return result;

		for (RegionConfigType type : ARRAY)
			if (type.splitAllowed && configFile.getName().startsWith(type.id))
				return type;
		return null;
	}

	/**
	 * Kinds built with this constructor match only their exact id.
	 */
	RegionConfigType(String id) {
		this.id = id;
		this.splitAllowed = false;
	}

	RegionConfigType(String id, boolean splitAllowed) {
		this.id = id;
		this.splitAllowed = splitAllowed;
	}

	/**
	 * True if a file name may start with the id and be followed by more text
	 */
	boolean isSplitAllowed() { return splitAllowed; }

	@Override
	public String toString() {
		return id;
	}

	@Override
	public String getId() {
		return id;
	}
}
