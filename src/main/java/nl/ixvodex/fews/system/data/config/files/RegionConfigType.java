/*
 * Lists the region configuration file kinds, each tied to a fixed id string that getId and
 * toString both return. A static map built when the class loads turns an id back into its constant
 * with one hash lookup instead of a scan over values().
 */
package nl.ixvodex.fews.system.data.config.files;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

/**
 * Implementing Identifiable lets a constant serve as the descriptor D in ConfigFiles, where getId
 * is compared with config file names.
 */
public enum RegionConfigType implements Identifiable, nl.ixvodex.fews.system.data.config.Type.Regions {
	MODULE_INSTANCE_DESCRIPTORS("ModuleInstanceDescriptors"),
	MODULE_INSTANCE_SETS("ModuleInstanceSets"),
	MODULE_CONFIG_PROPERTIES("ModuleConfigProperties"),
	COLD_MODULE_INSTANCE_STATE_GROUPS("ColdModuleInstanceStateGroups"),
	WORKFLOW_DESCRIPTORS("WorkflowDescriptors"),
	ID_MAP_DESCRIPTORS("IdMapDescriptors"),
	UNIT_CONVERSIONS_DESCRIPTORS("UnitConversionsDescriptors"),
	FLAG_CONVERSIONS_DESCRIPTORS("FlagConversionsDescriptors"),
	DISPLAY_INSTANCE_DESCRIPTORS("DisplayInstanceDescriptors"),
	PARAMETERS("Parameters"),
	QUALIFIERS("Qualifiers"),
	LOCATIONS("Locations"),
	LOCATION_SETS("LocationSets"),
	TIME_STEPS("TimeSteps"),
	FILTERS("Filters"),
	GRIDS("Grids"),
	POLYGONS("Polygons"),
	BRANCHES("Branches"),
	CROSS_SECTIONS("CrossSections"),
	VALIDATION_RULE_SETS("ValidationRuleSets"),
	IMPORT_FLAG_CONVERSIONS("ImportFlagConversions"),
	EXPORT_FLAG_CONVERSIONS("ExportFlagConversions"),
	TIME_UNITS_CONVERSIONS("TimeUnits"),
	CORRELATION_EVENT_SETS("CorrelationEventSets"),
	CORRELATION_EVENT_SETS_DESCRIPTORS("CorrelationEventSetsDescriptors"),
	TRAVEL_TIMES_DESCRIPTORS("TravelTimesDescriptors"),
	THRESHOLDS("Thresholds"),
	THRESHOLDS_VALUE_SETS("ThresholdValueSets"),
	THRESHOLD_WARNING_LEVELS("ThresholdWarningLevels"),
	HISTORICAL_EVENTS("HistoricalEvents"),
	VALUE_ATTRIBUTE_MAPS("ValueAttributeMaps"),
	RATING_CURVES("RatingCurves"),
	TRANSFORMATIONS("Transformations"),
	TOPOLOGY("Topology"),
	MODIFIER_TYPES("ModifierTypes"),
	MODIFIER_TYPES_REFACTORED("ModifierTypesRefactored"),
	FLAG_SOURCE_COLUMNS("FlagSourceColumns"),
	CUSTOM_FLAG_SOURCES("CustomFlagSources"),
	PRODUCTS("Products"),
	SAMPLE_METADATA_SCHEMA("SampleMetadataSchema"),
	ANNOTATION_METADATA_SCHEMA("AnnotationMetadataSchema");

	private final String id;

	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	private static final Map<String, RegionConfigType> MAP;

	static {
		// One entry per constant, keyed by id; two constants with the same id would leave the
		// later one in the map.
		final RegionConfigType[] constants = RegionConfigType.class.getEnumConstants();
		MAP = new HashMap<String, RegionConfigType>(constants.length);
		for (final RegionConfigType constant : constants) {
			MAP.put(constant.id, constant);
		}
	}

	/**
	 * Case-sensitive lookup by id, not by constant name: "TimeUnits" gives TIME_UNITS_CONVERSIONS,
	 * while an unknown id gives null and a null id throws NullPointerException.
	 */
	public static RegionConfigType get(final String id) {
		if (id == null) throw new NullPointerException("argument id");
		return MAP.get(id);
	}

	private RegionConfigType(final String id) {
		this.id = id;
	}

	public String toString() {
		return id;
	}

	public String getId() {
		return id;
	}
}
