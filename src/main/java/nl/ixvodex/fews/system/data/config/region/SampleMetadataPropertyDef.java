/*
 * An immutable property definition from the sample metadata schema. It ties an id, a name and a
 * description to a resolved value type, a scope and the config file it came from. createFromCastor
 * resolves the value type id against an already parsed map of value types. It logs and returns
 * null when the id is not in that map, so callers must handle a missing definition.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.SamplePropertyDefComplexType;
import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class contains SamplePropertyDef definition configuration from the sample metadata schema.
 *
 */
@Immutable
public final class SampleMetadataPropertyDef implements MemorySizeProvider {

	public static final Clasz<SampleMetadataPropertyDef> clasz =
			Clasz.get(SampleMetadataPropertyDef.class);

	private static final Logger log = LogManager.getLogger();
	
	private final String id;
	private final String name;
	private final String description;
	private final SampleMetadataValueType valueType;
	private final ConfigFile configFile;
	private final PropertyScopeEnumStringType scope;

	/**
	 * id, name and valueType must be non-null; description, scope and configFile are stored
	 * without checks.
	 */
	public SampleMetadataPropertyDef(String id, String name, String description,
											SampleMetadataValueType valueType, PropertyScopeEnumStringType scope, ConfigFile configFile) {
		Arguments.require.notNull(id).notNull(name).notNull(valueType);
		this.id = id;
		this.name = name;
		this.description = description;
		this.valueType = valueType;
		this.scope = scope;
		this.configFile = configFile;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public SampleMetadataValueType getValueType() {
		return valueType;
	}

	public PropertyScopeEnumStringType getScope() {
		return scope;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * Looks up the value type by the id from the XML. A missing entry is reported with the config
	 * file and gives null instead of an exception. Otherwise every field is copied from the XML,
	 * together with the resolved type and the given file.
	 */
	@Nullable
	public static SampleMetadataPropertyDef createFromCastor(SamplePropertyDefComplexType xmlPropertyDef, Map<String, SampleMetadataValueType> valueMap,
														ConfigFile configFile) {
		final SampleMetadataValueType valueType = valueMap.get(xmlPropertyDef.getValueTypeId());
		if (valueType == null) {
			log.error("Config.Error: Value type %s not configured%n%s",
					xmlPropertyDef.getValueTypeId(), configFile);
			return null;
		} else {
			return new SampleMetadataPropertyDef(xmlPropertyDef.getId(), xmlPropertyDef.getName(),
					xmlPropertyDef.getDescription(), valueType, xmlPropertyDef.getScope(),
					configFile);
		}
	}

	/**
	 * Counts only the shallow size plus the id, name and description strings; the value type,
	 * scope and config file add nothing here. An instance already counted adds 0.
	 */
	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(id) +
				MemorySizeUtils.sizeOf(name) +
				MemorySizeUtils.sizeOf(description);
	}
}
