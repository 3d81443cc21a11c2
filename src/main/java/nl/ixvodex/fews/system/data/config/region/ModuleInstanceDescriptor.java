/*
 * Describes one configured module instance and also acts as a read-only collection holding just
 * itself, with NONE as the empty one. createModuleInstanceDescriptor validates a parsed config
 * element, looks up an optional module class name and forecast delay, and builds the descriptor.
 * The constructor then checks the id. Once every descriptor exists,
 * initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor and
 * initSimulatedForecastModuleInstanceDescriptor link paired descriptors; the simulated getters
 * throw until those links are set. The attributes, the link fields and the time series index count
 * and bit set change after construction; the other fields are fixed by the constructors.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleDescriptorsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entries are ordered by case-insensitive id and hashed from a case-insensitive hash of the id, so
 * ids differing only in case share a hash bucket.
 */
@Immutable
public final class ModuleInstanceDescriptor extends ComparableEntry<ModuleInstanceDescriptor> implements ModuleInstanceDescriptors, AttributesProvider, PersistentIdProvider {
	public static final Clasz<ModuleInstanceDescriptor> clasz = Clasz.get(ModuleInstanceDescriptor.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Empty sentinel with a null id, hash 0 and index -1, whose simulated links point to itself.
	 */
	public static final ModuleInstanceDescriptor NONE = new ModuleInstanceDescriptor();

	/**
	 * A descriptor is itself the list of just this descriptor (NONE the empty one).
	 */
	public ModuleInstanceDescriptors asList() {
		return this;
	}

	/**
	 * Static and only ever set to true, by the unit-test constructor; from then on fastEquals
	 * compares ids instead of identity for every descriptor in the process.
	 */
	@Deprecated
	private static boolean dummyModuleInstanceDescriptorExists = false;

	/**
	 * Drawn once per instance from IdentityKey.next(), so even descriptors with equal ids get
	 * different keys.
	 */
	private final long identityKey = IdentityKey.next();
	/**
	 * Position given by the caller; -1 for NONE and unit-test descriptors, which makes
	 * containsAnyIndex depend only on whether the set holds -1.
	 */
	private final int index;

	@NullForNone
	private final String id;

	@NullForNone
	private final String persistentId;

	private final String name;
	private final String description;

	@Nullable
	private final String obsoleteClassName;

	private final ModuleInstanceGroup group;

	private final boolean updateModuleRunTimesOnCompletion;

	/**
	 * Raw id from the config, resolved into simulatedHistoricalModuleInstanceDescriptor by the
	 * linking step.
	 */
	@Nullable
	private final String simulatedHistoricalModuleInstanceId;
	/**
	 * Zero when no delay is configured or when the configured span fails to convert.
	 */
	private final long waterCoachExternalForecastDelaySpanMillis;

	/**
	 * Null until the linking step, then the matching descriptor, or NONE when no id is configured
	 * or no descriptor has that id.
	 */
	@Nullable
	private ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = null;

	/**
	 * Set by the linking step of the descriptor that names this one as its simulated historical
	 * instance; initSimulatedForecastModuleInstanceDescriptor fills NONE otherwise.
	 */
	@Nullable
	private ModuleInstanceDescriptor simulatedForecastModuleInstanceDescriptor = null;
	private boolean referencedBySimulatedForecastModuleInstance = false;

	/**
	 * For group "G" this holds "GROUP_G"; the factory rejects ids starting with "GROUP_" so a
	 * plain id cannot equal a prefixed group id.
	 */
	@Nullable
	private final String idOrPrefixedGroupId;

	/**
	 * Not final: unfreezeAttributes swaps NONE for a fresh Attributes object.
	 */
	private Attributes attributes;

	private final boolean temporary;
	private final ConfigFile configFile;
	private final ConfigFile persistentIdsConfigFile;

	/**
	 * Count and bit set start at zero and empty, and are filled through their setters.
	 */
	private int timeSeriesIndexIdCount = 0;
	private long[] timeSeriesIndexBitSet = Clasz.longs.emptyArray();

	/**
	 * Returns null after logging when the id starts with "GROUP_" or names an unknown module id.
	 * persistentIds.map(id) runs before those checks, so a rejected id is still mapped.
	 * getPersistentId is read only after that call.
	 */
	@Nullable
	static ModuleInstanceDescriptor createModuleInstanceDescriptor(int index, ModuleInstanceDescriptorComplexType config,
	                                                               PersistentIds persistentIds, ModuleInstanceGroup group,
	                                                               @Nullable ModuleDescriptorsComplexType moduleDescriptors, ConfigFile configFile) {
		Arguments.require.notNull(config).nullable(moduleDescriptors).notNull(group);

		String description = TextUtils.intern(config.getDescription(), "");

		String id = TextUtils.intern(config.getId());
		assert id != null;

		persistentIds.map(id);

		if (id.startsWith("GROUP_")) {
			log.error("Config.Error: Invalid moduleInstanceId %s%n%s", id, configFile);
			return null;
		}

		String name = TextUtils.intern(config.getName(), id);
		String moduleId = config.getModuleId();

		String obsoleteClassName = getObsoleteClassName(moduleDescriptors, moduleId, configFile);
		// A null class name is fatal only when a module id was given and descriptors exist to
		// search. With a module id but no descriptors, the helper logs and returns null, and the
		// instance is still created without a class name.
		if (obsoleteClassName == null && moduleId != null && moduleDescriptors != null) return null; // module id does not exist. Error already logged.

		long waterCoachExternalForecastDelaySpanMillis = getWaterCoachExternalForecastDelaySpanMillis(config, id, configFile);

		return new ModuleInstanceDescriptor(index, id, persistentIds.getPersistentId(), name, description,
				config.getUpdateModuleRunTimesOnCompletion(), obsoleteClassName, group,
				TextUtils.intern(config.getSimulatedHistoricalModuleInstanceId()), waterCoachExternalForecastDelaySpanMillis,
				Attributes.NONE, false, configFile, persistentIds.getConfigFile());
	}

	/**
	 * Returns null in three cases: no module id; no descriptors, which logs the element as
	 * obsolete; or no descriptor with an equal id, which logs it as missing. Otherwise it returns
	 * the class name of the first descriptor whose id matches.
	 */
	@Nullable
	private static String getObsoleteClassName(@Nullable ModuleDescriptorsComplexType moduleDescriptors, @Nullable String moduleId,
	                                           ConfigFile configFile) {
		if (moduleId == null) return null;
		if (moduleDescriptors == null) {
			log.error("Config.Error:Remove obsolete element <moduleId>%s</moduleId> from %s", moduleId, configFile);
			return null;
		}

		int count = moduleDescriptors.getModuleDescriptorCount();
		for (int i = 0; i < count; i++) {
			ModuleDescriptorComplexType moduleDescriptor = moduleDescriptors.getModuleDescriptor(i);
			if (TextUtils.equals(moduleDescriptor.getId(), moduleId)) return moduleDescriptor.getClassName();
		}
		log.error("Config.Error:Module id does not exist:%s%n%s", moduleId, configFile);
		return null;
	}

	/**
	 * Converts the configured span with the maximum-millis variant, so a span of calendar units
	 * gives its longest length. A conversion failure is logged with the instance id as location,
	 * and 0 is returned.
	 */
	private static long getWaterCoachExternalForecastDelaySpanMillis(ModuleInstanceDescriptorComplexType config, String id, ConfigFile configFile) {
		CalendarTimeSpanComplexType delay = config.getWaterCoachExternalForecastDelay();
		if (delay == null) return 0;

		try {
			return CastorUtils.getMaximumMillisCastorCalendarTimeSpan(delay, configFile);
		} catch (Exception e) {
			log.error(ConfigException.setLocation(e, "waterCoachExternalForecastDelaySpan delay for %s", id));
			return 0;
		}
	}

	/**
	 * The checks run inside the super call, before any field is set. The id must be non-empty, at
	 * most 64 in UTF length and free of the characters IdsCompressUtils flags. Name, description
	 * and group must be non-null. The hash passed up comes from calculateHashCode.
	 */
	ModuleInstanceDescriptor(int index, String id, String persistentId, String name, String description,
	                         boolean updateModuleRunTimesOnCompletion, @Nullable String obsoleteClassName,
	                         ModuleInstanceGroup group, @Nullable String simulateHistoricalModuleInstanceId,
	                         long waterCoachExternalForecastDelaySpanMillis, Attributes attributes, boolean temporary,
	                         ConfigFile configFile, ConfigFile persistentIdsConfigFile) {
		super(Arguments.require.notNullAndNotEmpty(id)
				.max(64, TextUtils.getUtfLen(id))
				.not(IdsCompressUtils::containsSpecialChar, id) // moduleInstanceIds should not contain special chars
				.notNull(name)
				.notNull(description)
				.nullable(obsoleteClassName)
				.notNull(group)
				.toSuper(calculateHashCode(id)));

		this.index = index;
		this.description = description;
		this.id = id;
		this.persistentId = persistentId;
		this.name = name;
		this.obsoleteClassName = obsoleteClassName;
		this.updateModuleRunTimesOnCompletion = updateModuleRunTimesOnCompletion;
		this.group = group;
		this.simulatedHistoricalModuleInstanceId = simulateHistoricalModuleInstanceId;
		this.idOrPrefixedGroupId = group.isNone() ? id : TextUtils.intern(String.format("GROUP_%s", group.getId()));
		this.waterCoachExternalForecastDelaySpanMillis = waterCoachExternalForecastDelaySpanMillis;

		this.attributes = attributes;
		this.temporary = temporary;
		this.configFile = configFile;
		this.persistentIdsConfigFile = persistentIdsConfigFile;
	}

	/**
	 * Must run once per real descriptor: it throws on NONE or when the historical link is already
	 * set. A found target gets its back-link set to this, so if two descriptors name the same
	 * target, the later call wins.
	 */
	void initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor(EntrySet<ModuleInstanceDescriptor> descriptors) {
		Arguments.require.notNull(descriptors);
		ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
		ExceptionUtils.illegalStateWhen(this.simulatedHistoricalModuleInstanceDescriptor != null, "this.simulatedHistoricalModuleInstanceDescriptor != null");

		if (simulatedHistoricalModuleInstanceId == null) {
			simulatedHistoricalModuleInstanceDescriptor = NONE;
			return;
		}

		// The hash lookup is case-insensitive, but the match predicate idEquals is exact, so an id
		// differing only in case is reported as not found.
		ModuleInstanceDescriptor descriptor = descriptors.get(calculateHashCode(simulatedHistoricalModuleInstanceId), simulatedHistoricalModuleInstanceId, (thisDescriptor, id) -> thisDescriptor.idEquals(id));
		if (descriptor == null) {
			log.error("Config.Error: Configured simulated historical module instance %s for module instance %s not found%n%s", simulatedHistoricalModuleInstanceId, id, configFile);
			simulatedHistoricalModuleInstanceDescriptor = NONE;
			return;
		}

		descriptor.referencedBySimulatedForecastModuleInstance = true;
		descriptor.simulatedForecastModuleInstanceDescriptor = this;
		simulatedHistoricalModuleInstanceDescriptor = descriptor;
	}

	/**
	 * Second linking step: descriptors that no other descriptor named get NONE instead of null, so
	 * the forecast getter stops throwing.
	 */
	void initSimulatedForecastModuleInstanceDescriptor() {
		if (simulatedForecastModuleInstanceDescriptor == null) simulatedForecastModuleInstanceDescriptor = NONE;
	}

	/**
	 * Skips all argument checks, marks the descriptor temporary, links both simulated fields to
	 * NONE and sets the static flag that changes fastEquals.
	 */
	@Deprecated
	private ModuleInstanceDescriptor(String id) {
		super(calculateHashCode(id));
		this.index = -1;
		this.id = id;
		persistentId = id;
		this.name = id;
		this.description = "";
		this.updateModuleRunTimesOnCompletion = false;
		this.obsoleteClassName = null;
		this.group = ModuleInstanceGroup.NONE;
		this.idOrPrefixedGroupId = id;
		this.simulatedHistoricalModuleInstanceId = null;
		this.simulatedHistoricalModuleInstanceDescriptor = NONE;
		this.simulatedForecastModuleInstanceDescriptor = NONE;
		this.waterCoachExternalForecastDelaySpanMillis = 0L;
		this.temporary = true;
		this.configFile = ConfigFile.NONE;
		this.persistentIdsConfigFile = ConfigFile.NONE;

		dummyModuleInstanceDescriptorExists = true;
		attributes = Attributes.NONE;
	}

	/**
	 * Linking both simulated fields to itself lets NONE answer the simulated getters without the
	 * linking step.
	 */
	@NoneConstructor(ReferencesOtherNones.YES)
	private ModuleInstanceDescriptor() {
		super(0);
		this.index = -1;
		this.id = null;
		this.persistentId = null;
		this.name = "none";
		this.description = "";
		this.updateModuleRunTimesOnCompletion = false;
		this.obsoleteClassName = null;
		this.group = ModuleInstanceGroup.NONE;
		this.idOrPrefixedGroupId = null;
		this.simulatedHistoricalModuleInstanceId = null;
		this.simulatedHistoricalModuleInstanceDescriptor = this;
		this.simulatedForecastModuleInstanceDescriptor = this;
		this.waterCoachExternalForecastDelaySpanMillis = 0L;
		this.attributes = Attributes.NONE;
		this.temporary = false;
		this.configFile = ConfigFile.NONE;
		this.persistentIdsConfigFile = ConfigFile.NONE;
	}

	public String getDescription() {
		return description;
	}

	public boolean isUpdateModuleRunTimesOnCompletion() {
		return updateModuleRunTimesOnCompletion;
	}

	public int getIndex() {
		return index;
	}

	@NullForNone
	public String getId() {
		return id;
	}

	@Nullable
	public String getPersistentId() {
		return persistentId;
	}

	public boolean persistentIdEquals(String persistentId) {
		return TextUtils.equals(this.persistentId, persistentId);
	}

	public String getName() {
		return name;
	}

	@Nullable
	public String getObsoleteClassName() {
		return obsoleteClassName;
	}

	/**
	 * Static cache shared by all descriptors and keyed by class name;
	 * ConcurrentHashMap.computeIfAbsent creates at most one ModuleDescriptor per key even under
	 * concurrent calls.
	 */
	private static final java.util.concurrent.ConcurrentMap<String, nl.ixvodex.fews.system.data.config.system.ModuleDescriptor> MODULE_DESCRIPTORS = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * The module this instance runs, known here only by the class name of its (obsolete) module
	 * descriptor, which serves as id and name. One descriptor per class name, so run times add up
	 * per module. ModuleDescriptor.NONE when no class name is configured.
	 */
	public nl.ixvodex.fews.system.data.config.system.ModuleDescriptor getModuleDescriptor() {
		if (obsoleteClassName == null) return nl.ixvodex.fews.system.data.config.system.ModuleDescriptor.NONE;
		return MODULE_DESCRIPTORS.computeIfAbsent(obsoleteClassName, c -> new nl.ixvodex.fews.system.data.config.system.ModuleDescriptor(c, c, c, ""));
	}

	public ModuleInstanceGroup getGroup() {
		return group;
	}

	@Nullable
	public String getIdOrPrefixedGroupId() {
		return idOrPrefixedGroupId;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * When the attributes are NONE, this installs and returns a new Attributes built from
	 * attributeDefs. Otherwise it unfreezes the existing object in place and ignores
	 * attributeDefs.
	 */
	public Attributes unfreezeAttributes(AttributeDefs attributeDefs) {
		Attributes current = this.attributes;
		if (current.isNone()) {
			Attributes unfrozen = new Attributes(attributeDefs, AttributeModifiers.NONE);
			this.attributes = unfrozen;
			return unfrozen;
		} else {
			current.unfreeze();
			return current;
		}
	}

	@Override
	public Attributes getAttributes(long time) {
		return attributes;
	}

	public boolean isTemporary() {
		return temporary;
	}

	/**
	 * Throws until a linking step has set the field.
	 */
	public ModuleInstanceDescriptor getSimulatedForecastModuleInstanceDescriptor() {
		if (simulatedForecastModuleInstanceDescriptor != null) return simulatedForecastModuleInstanceDescriptor;
		throw new IllegalStateException("First call initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor and initSimulatedForecastModuleInstanceDescriptor");
	}

	public ModuleInstanceDescriptor getSimulatedHistoricalModuleInstanceDescriptor() {
		if (simulatedHistoricalModuleInstanceDescriptor != null) return simulatedHistoricalModuleInstanceDescriptor;
		throw new IllegalStateException("First call initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor and initSimulatedForecastModuleInstanceDescriptor");
	}

	boolean isReferencedBySimulatedForecastModuleInstance() {
		return referencedBySimulatedForecastModuleInstance;
	}

	public long getWaterCoachExternalForecastDelaySpanMillis() {
		return waterCoachExternalForecastDelaySpanMillis;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public ConfigFile getPersistentIdsConfigFile() {
		return persistentIdsConfigFile;
	}

	/**
	 * Identity comparison while no unit-test descriptor exists. After one is created, two distinct
	 * objects with exactly equal ids also count as equal, and a null id equals only a null id.
	 */
	public boolean fastEquals(@Nullable ModuleInstanceDescriptor other) {
		if (dummyModuleInstanceDescriptorExists) {
			if (this == other) return true;
			if (other == null) return false;
			return TextUtils.equals(id, other.id);
		} else {
			return this == other;
		}
	}

	/**
	 * Id "A" with name "A" and no group gives "A". Name "River" in group G gives "A (...)", with
	 * "name=River" and "group=G" joined by TextUtils.join.
	 */
	public String toString() {
		if (this == ModuleInstanceDescriptor.NONE) return "none";
		if (TextUtils.internEquals(id, name) && group.isNone()) return name;
		ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();
		if (!TextUtils.internEquals(id, name)) b.add(String.format("name=%s", name));
		if (!group.isNone()) b.add(String.format("group=%s", group));
		return String.format("%s (%s)", id, TextUtils.join(b.build(), ' ', '\''));
	}

	public boolean idEquals(@Nullable String id) {
		return TextUtils.equals(this.id, id);
	}

	boolean idEqualsIgnoreCase(String id) {
		return TextUtils.equalsIgnoreCase(this.id, id);
	}

	public long getMemorySize() {
		// Counts only the shallow object size plus the description, and 0 when the descriptor was
		// already counted.
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(description);
	}

	// UnmodifiableCollection

	public int size() {
		// As a collection, NONE is empty and every other descriptor holds exactly one element.
		return this == NONE ? 0 : 1;
	}

	public boolean contains(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		// NONE never contains anything, even itself.
		return this != NONE && fastEquals(moduleInstanceDescriptor);
	}

	public ModuleInstanceDescriptor get(int index) {
		// Only index 0 is accepted, and NONE throws because it is empty.
		Arguments.require.equals(0, index);
		if (this == NONE) throw new IllegalArgumentException("isEmpty");
		return this;
	}

	/**
	 * Unlike the single-descriptor getter, this checks the linking only through an assertion.
	 */
	public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
		assert simulatedHistoricalModuleInstanceDescriptor != null;
		return simulatedHistoricalModuleInstanceDescriptor;
	}

	public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
		assert simulatedForecastModuleInstanceDescriptor != null;
		return simulatedForecastModuleInstanceDescriptor;
	}

	/**
	 * Uses this descriptor's own index, so for NONE the result is whether the set holds -1.
	 */
	public boolean containsAnyIndex(IntSet indices) {
		return indices.contains(index);
	}

	/**
	 * Delegates to other.contains, so matching follows the other collection's equality rules.
	 */
	public boolean containsAny(ModuleInstanceDescriptors other) {
		return other.contains(this);
	}

	@Deprecated
	public static ModuleInstanceDescriptor createForUnitTest(String moduleInstanceId) {
		return new ModuleInstanceDescriptor(moduleInstanceId);
	}

	public long getIdentityKey() {
		return identityKey;
	}

	public int compareToEntry(ModuleInstanceDescriptor o) {
		return TextUtils.compareCaseInsensitive(id, o.id);
	}

	/**
	 * Ids differing only in case give the same value, which the linking lookup depends on.
	 */
	public static int calculateHashCode(String id) {
		return hash(TextUtils.hashIgnoreCase(id));
	}

	public boolean isNone() {
		return this == NONE;
	}

	public int getTimeSeriesIndexIdCount() {
		return timeSeriesIndexIdCount;
	}

	public void setTimeSeriesIndexIdCount(int timeSeriesIndexIdCount) {
		this.timeSeriesIndexIdCount = timeSeriesIndexIdCount;
	}

	public long[] getTimeSeriesIndexBitSet() {
		return ObjectUtils.unsafe(timeSeriesIndexBitSet);
	}

	public void setTimeSeriesIndexBitSet(long[] timeSeriesIndexBitSet) {
		this.timeSeriesIndexBitSet = ObjectUtils.unsafe(timeSeriesIndexBitSet);
	}
}
