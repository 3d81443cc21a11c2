/*
 * Holds a region's qualifiers: a fixed set loaded from configuration, plus temporary qualifiers
 * added at runtime whose indexes continue after the configured ones. Id lookups check the
 * configured hash set first and the additional set second. Persistent-id lookups use a separate
 * set that exists only when some persistent ids differ from ids. The static create method reads
 * the qualifiers config (or a qualifiers table when the config lists none), parses CSV and inline
 * qualifiers, and wires parents, children, groups and nodes before building the instance.
 * Qualifier sets are interned in a concurrent map and a list, so each distinct set gets the next
 * consecutive index. Creating sets and adding temporary qualifiers happen under locks, while
 * lookups read without blocking.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.fews.castor.QualifiersComplexType;
import nl.ixvodex.fews.castor.QualifiersCsvFileComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.tables.external.QualifiersTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Qualifiers are addressed by index from 0 to size()-1. Configured qualifiers come first, then the
 * temporary ones in the order they were added.
 */
public class RegionQualifiers implements Qualifiers, CollectionMemorySizeProvider {
	public static final Clasz<RegionQualifiers> clasz = Clasz.get(RegionQualifiers.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Hashed lookup of configured qualifiers by id; its iteration order is not index order.
	 */
	private final EntrySet<Qualifier> configuredSet;
	/**
	 * Same qualifiers as configuredSet, ordered so that list position equals Qualifier.getIndex().
	 */
	private final Qualifiers configuredQualifiers;
	/**
	 * Null when every configured qualifier's persistent id is the same reference as its id; then a
	 * persistent id lookup is just an id lookup.
	 */
	private final ReadOnlyHashSet<Qualifier> persistentIds;
	private final int configuredSize;
	/**
	 * Interning set for temporary qualifiers, so that building the same temporary qualifier twice
	 * yields one instance.
	 */
	private final ConcurrentEntrySet<Qualifier> additionalSet = new ConcurrentEntrySet<>();
	/**
	 * Written only while holding the additionalSet lock. Slot i holds the qualifier with index
	 * configuredSize + i.
	 */
	private volatile AtomicReferenceArray<Qualifier> additionalArray = new AtomicReferenceArray<>(0);
	/**
	 * Incremented only after the new slot is filled, so a reader that sees a size also sees all
	 * entries below it.
	 */
	private volatile int additionalSize = 0;
	private final boolean referencingUndefinedAllowed;
	private final QualifierNodes nodes;
	private final QualifierNode rootNode;
	private final RegionQualifierGroups groups;
	/**
	 * Keyed by persistent qualifier set id; read without locking, written only under the lock on
	 * this.
	 */
	private final Map<CharSequence, QualifierSet> qualifierSets = new ConcurrentHashMap<>();

	/**
	 * Guarded by this; position in the list equals the QualifierSet index, because sets are added
	 * in creation order.
	 */
	private final List<QualifierSet> qualifierSetsList = new ArrayList<>();

	public RegionQualifiers(final EntrySet<Qualifier> qualifiers, final boolean referencingUndefinedAllowed,
							final RegionQualifierGroups groups, final QualifierNodes nodes, final QualifierNode rootNode) {
		configuredSet = qualifiers;
		configuredQualifiers = asList(qualifiers);
		persistentIds = getPersistentIds(configuredQualifiers);
		configuredSize = qualifiers.size();
		this.referencingUndefinedAllowed = referencingUndefinedAllowed;
		this.groups = groups;
		this.nodes = nodes;
		// With no configured root node, a root node covering all qualifiers of this collection is
		// created.
		this.rootNode = rootNode == QualifierNode.NONE ? QualifierNode.createAllQualifiersRootNode(this) : rootNode;
	}

	private static ReadOnlyHashSet<Qualifier> getPersistentIds(final Qualifiers qualifiers) {
		// Compares by reference, so only qualifiers whose persistent id is a distinct object from
		// the id are indexed. The set is hashed on the persistent id's String hash, which
		// getByPersistentId also uses.
		if (!qualifiers.anyMatch(qualifier -> qualifier.getId() != qualifier.getPersistentId())) return null;
		return new ReadOnlyHashSet<>(Qualifier.clasz.newArrayFromWhere(qualifiers, qualifier -> qualifier.getId() != qualifier.getPersistentId()),
				qualifier -> qualifier.getPersistentId().hashCode());
	}

	/**
	 * Requires the indexes to be dense from 0 to size-1: a gap leaves a null slot, and an index at
	 * or beyond size throws ArrayIndexOutOfBoundsException.
	 */
	private static Qualifiers asList(final EntrySet<Qualifier> qualifiers) {
		// Convert from entry set where number is index to a correctly ordered list where number is index
		final Qualifier[] qualifierArray = new Qualifier[qualifiers.size()];
		for (final Qualifier qualifier : qualifiers) {
			// Two qualifiers sharing an index would silently overwrite each other when assertions
			// are off.
			assert qualifierArray[qualifier.getIndex()] == null;
			qualifierArray[qualifier.getIndex()] = qualifier;
		}
		return QualifierUtils.asList(qualifierArray, 0, qualifierArray.length);
	}

	/**
	 * Returns qualifier with given id. Returns null when qualifier is not found.
	 * @param id Id of qualifier
	 * @return Returns qualifier, or null, if not found
	 */
	public Qualifier get(final String id) {
		Arguments.require.notNull(id);
		return get(id, (qualifier, qualifierId) -> qualifier.idEquals(qualifierId));
	}

	public Qualifier getByIdIgnoreCase(String id) {
		Arguments.require.notNull(id);
		return get(id, (qualifier, qualifierId) -> qualifier.idEqualsIgnoreCase(qualifierId));
	}

	/**
	 * The configured set is searched first, so a configured id shadows a temporary qualifier with
	 * the same id. The additional set is skipped while no temporary qualifier exists.
	 */
	private Qualifier get(String id, BiPredicate<Qualifier, String, Error> idMatches) {
		final int hashCode = Qualifier.calculateHashCode(id);
		Qualifier qualifier = configuredSet.get(hashCode, id, idMatches);
		if(qualifier!=null) return qualifier;
		if(additionalSize ==0)return null;
		return additionalSet.get(hashCode, id, idMatches);
	}

	public Qualifier getByPersistentId(final String id) {
		// Qualifiers whose persistent id equals their id are absent from persistentIds, so the
		// plain id lookup also serves as the fallback below.
		if (persistentIds == null) return get(id);
		final Qualifier result = persistentIds.get(id.hashCode(), id, Qualifier::persistentIdEquals);
		if (result != null) return result;
		return get(id);
	}

	public Qualifier get(final String id, final boolean persistent) {
		if (persistent) return getByPersistentId(id);
		return get(id);
	}

	public Qualifiers get(final long[] bits) {
		// When every bit is set the whole collection is returned without building a list. For
		// example, with size 70, bits {all ones, 0x3F} count 70 and return this. The bit at
		// position longIndex*64+bitIndex maps to the qualifier with that index, and qualifiers are
		// collected in ascending index order.
		final int qualifierSize = BinaryUtils.bitCount(bits);
		if (qualifierSize == size()) return this;
		final Qualifier[] qualifiers = new Qualifier[qualifierSize];
		int qualifierIndex = 0;
		for (int longIndex = 0; longIndex < bits.length; longIndex++) {
			final long longBits = bits[longIndex];
			if (longBits != 0) {
				for (int bitIndex = 0; bitIndex < 64; bitIndex++) {
					if ((longBits & (1L << bitIndex)) != 0) {
						qualifiers[qualifierIndex++] = get(longIndex * Long.SIZE + bitIndex);
					}
				}
			}
		}
		return QualifierUtils.asList(qualifiers, 0, qualifiers.length);
	}


	public QualifierSet getQualifierSet(final Qualifier[] qualifiers, final int qualifierIndex, final int qualifierSize) {
		// When the range covers the whole array, the array is passed on directly; otherwise the
		// range is copied into a fresh array first.
		if (qualifierIndex == 0 && qualifiers.length == qualifierSize) {
			return getQualifierSet(qualifiers);
		}
		else {
			return getQualifierSet(Qualifier.clasz.copyOfArrayRange(qualifiers, qualifierIndex, qualifierSize));
		}
	}



	/**
	 * Synchronized because qualifierSetsList is an ArrayList that is only appended to under this
	 * lock.
	 */
	public synchronized QualifierSet getQualifierSet(final int index) {
		return qualifierSetsList.get(index);
	}

	/**
	 * An empty array maps to QualifierSet.NONE and is never registered. Otherwise the lock-free
	 * map lookup handles the common case where the set already exists.
	 */
	public QualifierSet getQualifierSet(final Qualifier... qualifiers) {
		if (qualifiers.length == 0) return QualifierSet.NONE;
		final CharSequence persistentQualifierSetId = QualifierSet.getPersistentQualifierSetId(qualifiers);
		final QualifierSet qualifierSet = qualifierSets.get(persistentQualifierSetId);
		if (qualifierSet != null) {
			return qualifierSet;
		}
		QualifierSet newQualifierSet;
		synchronized (this) {
			// The new index is the current map size. The map grows only under this lock, together
			// with the list, so indexes stay consecutive and match list positions.
			newQualifierSet = new QualifierSet(Qualifier.clasz.copyOfArray(qualifiers), qualifierSets.size());
			newQualifierSet.initNonOfGroups(groups);
			// Another thread may have registered the same id between the unlocked lookup and this
			// lock; its instance is returned and this one is discarded without consuming an index.
			final QualifierSet result = qualifierSets.putIfAbsent(persistentQualifierSetId, newQualifierSet);
			if (result != null) return result;
			qualifierSetsList.add(newQualifierSet);
		}
		return newQualifierSet;
	}

	/**
	 * The id is first looked up as given. On a miss, each contained id is resolved by persistent
	 * id, and the set is registered under the id recomputed from the resolved qualifiers. Returns
	 * null when an id is unknown and new qualifiers are not allowed.
	 */
	public QualifierSet getQualifierSet(final CharSequence qualifierSetId, final boolean allowNewQualifiers) {
		Arguments.require.notNull(qualifierSetId);
		final QualifierSet qualifierSetFound = qualifierSets.get(qualifierSetId);
		if (qualifierSetFound != null) return qualifierSetFound;
		final String[] qualifierIds = QualifierSetId.getQualifierIds(qualifierSetId);
		final Qualifier[] qualifiers = new Qualifier[qualifierIds.length];
		for (int i = 0; i < qualifierIds.length; i++) {
			final String id = qualifierIds[i];
			Qualifier qualifier = getByPersistentId(id);
			if (qualifier == null) {
				if (!allowNewQualifiers) return null;

				// If not existing qualifier, create a temporary qualifier with this id
				qualifier = createTemporaryQualifierBuilder().setId(id).build();
			}
			qualifiers[i] = qualifier;
		}
		// Sorting by index puts the qualifiers in a canonical order before the persistent set id
		// is derived from them.
		Arrays.sort(qualifiers, Comparator.comparingInt(Qualifier::getIndex));
		final CharSequence persistentQualifierSetId = QualifierSet.getPersistentQualifierSetId(qualifiers);

		// Synchronize to ensure QualifierSets are created consecutively without holes
		// NotForDoc: Reading never blocked
		QualifierSet newQualifierSet;
		synchronized (this) {
			newQualifierSet = new QualifierSet(qualifiers, qualifierSets.size());
			// Build nonOfGroupIndexes before the set is published in the map
			newQualifierSet.initNonOfGroups(groups);
			final QualifierSet result = qualifierSets.putIfAbsent(persistentQualifierSetId, newQualifierSet);
			if (result != null) return result;
			qualifierSetsList.add(newQualifierSet);
		}
		return newQualifierSet;
	}

	public int getQualifierSetCount() {
		return qualifierSetsList.size();
	}

	public boolean isReferencingUndefinedAllowed() {
		return referencingUndefinedAllowed;
	}

	// Qualifiers interface

	@Override public int indexOf(final Qualifier qualifier) {
		// Configured qualifiers are checked first; temporary ones are then matched by identity,
		// scanning only the snapshot of additionalSize.
		final int index = configuredQualifiers.indexOf(qualifier);
		if (index != -1) return index;
		// Size is read before the array. Writers fill a slot before raising the size, so every
		// slot below the size seen here is filled in the array read next.
		final int localAdditionalSize = additionalSize;
		if (localAdditionalSize == 0) return -1;
		final AtomicReferenceArray<Qualifier> localAdditionalArray = additionalArray;
		for (int i = 0; i < localAdditionalSize; i++) {
			if (localAdditionalArray.get(i) == qualifier) return configuredSize + i;
		}
		return -1;
	}

	@Override public Qualifiers getSubSet(final Constraint<Qualifier> constraint) {
		// Both constant constraints are answered without building the combined list.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return Qualifier.NONE;
		return getQualifiers().getSubSet(constraint);
	}

	@Override
	public boolean containsAll(QualifierSet qualifierSet) {
		return true;
	}

	@Override public boolean containsAny(final Qualifier[] qualifiers) {
		return getQualifiers().containsAny(qualifiers);
	}

	@Override public void addTo(final long[] bitset) {
		// Fills whole longs with ones, then sets the remaining bits one by one. For example, size
		// 130 gives 2 full longs (bits 0 to 127), then bits 128 and 129 are set. The bitset must
		// hold at least ceil(size/64) longs.
		final int requiredLongBits = size() / 64;
		Arrays.fill(bitset, 0, requiredLongBits, 0xFFFFFFFFFFFFFFFFL);
		for (int qualifierIndex = requiredLongBits * 64; qualifierIndex < size(); qualifierIndex++) {
			BinaryUtils.setBit(bitset, qualifierIndex);
		}
	}

	// Other

	private Qualifiers getQualifiers() {
		final int localAdditionalSize = additionalSize;
		// Without temporary qualifiers, the configured list itself is returned; otherwise a new
		// list is built from one snapshot of the size.
		if (localAdditionalSize == 0) return configuredQualifiers;
		final Qualifier[] qualifiers = new Qualifier[configuredSize + localAdditionalSize];
		// fast access to get all configured qualifiers in order
		final int localConfiguredSize = configuredQualifiers.size();
		for (int i = 0; i < localConfiguredSize; i++) {
			qualifiers[i] = configuredQualifiers.get(i);
		}
		for (int i = 0; i < localAdditionalSize; i++) {
			qualifiers[configuredSize + i] = additionalArray.get(i);
		}
		return QualifierUtils.asList(qualifiers, 0, qualifiers.length);
	}

	public QualifierNodes getNodes() {
		return nodes;
	}

	public QualifierNode getRootNode() {
		return rootNode;
	}

	// Static methods

	static RegionQualifiers create(final AttributeDefs attributeDefs, final ConfigFileSelection<RegionConfigType> regionConfigFiles,
								   final QualifiersTable qualifiersTable, final ConfigFileSelection<MapLayerDescriptor> mapLayerConfigSelection) {
		// Every failure path below logs and returns an empty collection instead of throwing.
		Arguments.require.notNull(regionConfigFiles);

		final ConfigFile qualifierConfigFile = regionConfigFiles.get(RegionConfigType.QUALIFIERS);
		final QualifiersComplexType qualifiersConfig;
		try {
			// unmarshall
			qualifiersConfig = qualifierConfigFile == null ? null : qualifierConfigFile.unmarshal(QualifiersComplexType.class);
		}
		catch (final Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return new RegionQualifiers(new EntrySet<>(0), false, RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
		}
		// Used when the config is missing or lists neither CSV files nor inline qualifiers. In
		// that case the qualifiers come from the table if one is given, with no groups or nodes.
		if (qualifiersConfig == null || qualifiersConfig.getCsvFileCount() + qualifiersConfig.getQualifierCount() == 0) {
			if (qualifiersTable == null) {
				return new RegionQualifiers(new EntrySet<>(0), false, RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
			} else {
				EntrySet<Qualifier> entrySet = new EntrySet<>(10);
				try {
					qualifiersTable.readAll(attributeDefs, new Qualifier.Builder(builder -> {
						// Each qualifier gets the entry set's current size as its index, so the
						// indexes are dense from 0 upward, as asList requires.
						final Qualifier qualifier = new Qualifier(builder, entrySet.size());
						entrySet.extend(qualifier);
						return qualifier;
					}));
				} catch (Exception e) {
					log.error("Can not read table " + qualifiersTable, e);
					return new RegionQualifiers(new EntrySet<>(0), false, RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
				}
				// The config may still be present here with only its flag set; without a config,
				// referencing undefined qualifiers is disallowed.
				return new RegionQualifiers(entrySet, qualifiersConfig != null && qualifiersConfig.getAllowReferencingUndefinedQualifiers(), RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
			}
		}

		// parse persistent ids
		final PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(qualifierConfigFile, qualifiersConfig.getPersistentIdsCsvFilesGroup(), mapLayerConfigSelection);

		// store results of parsing
		final EntrySet<Qualifier> qualifiers = new EntrySet<>();
		final EntrySet<QualifierGroup> groups = new EntrySet<>();

		// parse csv fies
		readFromCsvFiles(mapLayerConfigSelection, attributeDefs, qualifierConfigFile, qualifiersConfig, qualifiers, groups, persistentIds);

		// parse qualifiers inline
		final int qualifierCount = qualifiersConfig.getQualifierCount();
		for (int i = 0; i < qualifierCount; i++) {
			Qualifier.createFromCastor(attributeDefs, qualifiersConfig.getQualifier(i), persistentIds, Qualifier.NONE, qualifierConfigFile, qualifiers);
		}

		// finish parsing qualifiers
		for (final Qualifier qualifier : qualifiers) {
			qualifier.getAttributes().freeze();
			qualifier.initAllLevelChildQualifiers();
		}

		final Map<String, QualifierNode> existingNodes = new LinkedHashMap<>();
		// Collects every node met while building the tree into existingNodes, in encounter order,
		// which becomes the order of the QualifierNodes.
		final QualifierNode rootNode = QualifierNode.create(qualifiersConfig.getQualifierRootNode(), attributeDefs, qualifiers, existingNodes, qualifierConfigFile);
		final QualifierNodes qualifierNodes = QualifierNodes.createQualifierNodes(QualifierNode.clasz.newArrayFrom(existingNodes.values()));
		// finish parsing qualifierGroups
		initGroupChildren(qualifiers, groups.size());

		// create regionQualifiers configuration
		final RegionQualifierGroups qualifierGroups = groups.isEmpty() ? RegionQualifierGroups.NONE : new RegionQualifierGroups(groups);
		final RegionQualifiers regionQualifiers = new RegionQualifiers(qualifiers, qualifiersConfig.getAllowReferencingUndefinedQualifiers(), qualifierGroups, qualifierNodes, rootNode);
		// Runs on the finished instance so that both id and persistent-id lookups are in place.
		PersistentIds.checkUniquenessPersistentIds(regionQualifiers);
		return regionQualifiers;
	}

	/**
	 * Only configured qualifiers are deduplicated; temporary ones are left unchanged.
	 */
	void deduplicate(final UniqueList<Object> instances) {
		for (final Qualifier qualifier : configuredSet) {
			qualifier.getAttributes().deduplicate(instances);
		}
	}

	/**
	 * Builds each group's member array in two passes: first count the members per group index,
	 * then fill exactly sized arrays. For example, qualifiers in groups 0, 1 and 0 give arrays of
	 * length 2 and 1.
	 */
	private static void initGroupChildren(final EntrySet<Qualifier> qualifiers, final int groupCount) {
		// Count group cardinality
		final int[] groupCardinality = new int[groupCount];
		for (final Qualifier qualifier : qualifiers) {
			final QualifierGroup group = qualifier.getGroup();
			if (group == QualifierGroup.NONE) continue;
			groupCardinality[group.getIndex()]++;
		}

		// Create groups
		final Qualifier[][] groups = new Qualifier[groupCount][];
		for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
			groups[groupIndex] = new Qualifier[groupCardinality[groupIndex]];
		}
		// The counts are reused as fill cursors for the second pass.
		Arrays.fill(groupCardinality, 0);
		for (final Qualifier qualifier : qualifiers) {
			final QualifierGroup group = qualifier.getGroup();
			if (group == QualifierGroup.NONE) continue;
			final int index = group.getIndex();
			groups[index][groupCardinality[index]++] = qualifier;
		}

		// Init group children
		for (final Qualifier[] groupQualifiers : groups) {
			// The group object is reached through its first member, so every group index from 0 to
			// groupCount-1 must have at least one qualifier.
			groupQualifiers[0].getGroup().initChildren(QualifierUtils.asList(groupQualifiers, 0, groupQualifiers.length));
		}
	}

	private static void readFromCsvFiles(final ConfigFileSelection<MapLayerDescriptor> mapLayerConfigSelection, final AttributeDefs attributeDefs,
										 final ConfigFile qualifierConfigFile, final QualifiersComplexType qualifiersConfig,
										 final EntrySet<Qualifier> qualifiers, final EntrySet<QualifierGroup> groups, final PersistentIds persistentIds) {
		// Parent ids are gathered across all CSV files before resolving, so a parent may be
		// defined in a different file or later in the same file.
		final HashMap<Qualifier, String> parentNames = new HashMap<>();
		final int csvFileCount = qualifiersConfig.getCsvFileCount();
		for (int i = 0; i < csvFileCount; i++) {
			final QualifiersCsvFileComplexType csvDescriptor = qualifiersConfig.getCsvFile(i);
			final ConfigFile csvFile = mapLayerConfigSelection.get(csvDescriptor.getFile());
			// A missing CSV file or a parse failure is logged and skipped, and the remaining files
			// are still read.
			if (csvFile == null) {
				log.error("Config.Error: Qualifier csv file missing " + csvDescriptor.getFile() + "\n" + qualifierConfigFile);
				continue;
			}
			final Charset charSet = Charset.forName(csvDescriptor.getCharset().toString());
			try (final DBaseFileReader fileReader = csvFile.createDBaseFileReader(charSet, TimeZoneUtils.GMT)) {
				final QualifiersResourceParser parser = new QualifiersResourceParser(qualifierConfigFile, csvFile, csvDescriptor.getQualifiersResourceSequence(), attributeDefs, persistentIds);
				parser.parse(fileReader, qualifiers, parentNames, groups);
			} catch (final Exception e) {
				log.error("Config.Error: Failed parsing " + e.getMessage() + "\n" + csvFile + "\n" + qualifierConfigFile);
			}
		}
		initCsvParents(qualifierConfigFile, qualifiers, parentNames);
		initCsvChildren(qualifiers);
	}

	private static void initCsvParents(final ConfigFile qualifierConfigFile, final EntrySet<Qualifier> qualifiers, final HashMap<Qualifier, String> parentNames) {
		for (final Map.Entry<Qualifier, String> parentEntry : parentNames.entrySet()) {
			final Qualifier qualifier = parentEntry.getKey();
			final String qualifierId = parentEntry.getValue();
			// Parents are matched by exact id against all parsed qualifiers. An unknown parent is
			// logged and left unset, and the next loop then sets it to NONE.
			final Qualifier parentQualifier = qualifiers.get(Qualifier.calculateHashCode(qualifierId), qualifierId, (BiPredicate<Qualifier, String, Error>) (q, id) -> q.idEquals(id));
			if (parentQualifier == null) {
				log.error("Config.Error: Parent attribute " + qualifierId + " not found\n" + qualifierConfigFile + "\n" + qualifier.getConfigFile());
			}
			else {
				qualifier.initParent(parentQualifier);
			}
		}
		for (final Qualifier qualifier : qualifiers) { // initialize parent for qualifiers without parent
			if (!qualifier.isParentQualifierInitialised()) qualifier.initParent(Qualifier.NONE);
		}

		// Detect parent qualifier circular references
		for (final Qualifier qualifier : qualifiers) {
			// A cycle is only logged; the qualifiers stay in the collection with their parents
			// set.
			if (!qualifier.validateParentRecursion()) {
				log.error("Config.Error: Parent qualifier circular reference detected for " + qualifier.getId() + "\n" + qualifier.getConfigFile());
			}
		}
	}

	/**
	 * Groups children by parent and initialises each parent's children exactly once. Every
	 * qualifier that no other qualifier names as its parent gets NONE as its children.
	 */
	private static void initCsvChildren(final Collection<Qualifier> qualifiers) {
		final Map<Qualifier, List<Qualifier>> childQualifiers = new HashMap<>();

		for (final Qualifier childQualifier : qualifiers) {
			final Qualifier parentQualifier = childQualifier.getParentQualifier();
			if (parentQualifier == Qualifier.NONE) continue;
			List<Qualifier> children = childQualifiers.get(parentQualifier);
			if (children == null) {
				children = new ArrayList<>(1);
				CollectionUtils.extend(childQualifiers, parentQualifier, children);
			}
			children.add(childQualifier);
		}
		for (final Map.Entry<Qualifier, List<Qualifier>> childrenEntry : childQualifiers.entrySet()) {
			childrenEntry.getKey().initChildren(QualifierUtils.asList(childrenEntry.getValue()));
		}
		for (final Qualifier qualifier : qualifiers) {
			if (!qualifier.isChildrenInitialised()) qualifier.initChildren(Qualifier.NONE);
		}
	}

	@Override public long getMemorySize() {
		long size = clasz.getShallowMemorySize() +
				configuredSet.getShallowMemUsage() +
				configuredQualifiers.getMemorySize() +
				MemorySizeUtils.getShallowSizeOfObjectArray(additionalArray.length()) +
				additionalSet.getShallowMemUsage() +
				rootNode.getMemorySize();
		// One identity map is passed to every qualifier's size call, configured and temporary
		// alike, so they all share it.
		final IdentityHashMap<Object, Void> halfCountedObjects = new IdentityHashMap<>();
		int localConfiguredSize = configuredQualifiers.size();
		for (int i = 0; i < localConfiguredSize; i++) {
			size += configuredQualifiers.get(i).getMemorySize(halfCountedObjects);
		}
		final int localAdditionalSize = additionalSize;
		final AtomicReferenceArray<Qualifier> localAdditionalArray = additionalArray;
		// Uses a single snapshot of size and array, with the same ordering guarantee as indexOf.
		for (int i = 0; i < localAdditionalSize; i++) {
			size += localAdditionalArray.get(i).getMemorySize(halfCountedObjects);
		}
		size += groups.getMemorySize();
		return size;
	}

	@Override public int size() {
		// Grows as temporary qualifiers are added, so successive calls can return larger values.
		return configuredSize + additionalSize;
	}

	public int getConfiguredSize() {
		return configuredSize;
	}

	public int getMaxElementsPerBucket() {
		// includes the additional (temporary) qualifiers
		return Math.max(configuredSet.getMaxElementsPerBucket(), additionalSet.getMaxElementsPerBucket());
	}

	// Collection methods

	@Override public boolean contains(final Qualifier qualifier) {
		Arguments.require.notNull(qualifier);
		if (qualifier.isNonOfGroup()) return false;
		return qualifier != Qualifier.NONE; // Do not include NONE qualifiers in collection
	}

	@Override public Qualifier get(final int index) {
		// For example, with configuredSize 5 and 2 temporary qualifiers, index 6 returns
		// additionalArray slot 1, and index 7 throws.
		if (index < configuredSize) return configuredQualifiers.get(index);
		if (index < configuredSize + additionalSize) return additionalArray.get(index - configuredSize);
		throw new IllegalArgumentException("index >= size()");
	}

	// Group methods

	public QualifierGroups getGroups() {
		return groups;
	}

	// Additional methods

	public Qualifier.Builder createTemporaryQualifierBuilder() {
		// The build callback runs under the additionalSet lock, so concurrent builders get
		// distinct consecutive indexes. For example, with 10 configured qualifiers, the first
		// temporary one gets index 10.
		return new Qualifier.Builder(builder -> {
			synchronized (additionalSet) {
				final Qualifier qualifier = new Qualifier(builder, configuredSize + additionalSize);
				// When an equal qualifier is already interned, that one is returned, and the
				// freshly numbered instance is dropped without consuming its index.
				final Qualifier existingQualifier = additionalSet.intern(qualifier);
				// Return existing qualifier
				if (existingQualifier != qualifier) return existingQualifier;
				// Add new qualifier
				additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
				additionalArray.set(additionalSize, qualifier);
				// The size is raised last, after the slot is set, which lets readers rely on every
				// slot below the size being filled.
				additionalSize++;
				return qualifier;
			}
		});
	}

	Qualifier.Builder createBuilderForUnitTest() {
		return new Qualifier.Builder(builder -> {
			synchronized (additionalSet) {
				final Qualifier qualifier = new Qualifier(builder, configuredSize + additionalSize);
				// Unlike the temporary builder, extend does not return an existing equal
				// qualifier, so every build call adds a new qualifier with the next index.
				additionalSet.extend(qualifier);
				additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
				additionalArray.set(additionalSize++, qualifier);
				return qualifier;
			}
		});
	}

	@Override public String toString() {
		return "size=" + size();
	}

}
