/*
 * Holds a region's configured qualifiers plus temporary qualifiers added at runtime, and interns
 * qualifier sets built from them. Configured qualifiers take indexes 0 to configuredSize-1 and
 * temporary ones follow, so index lookups and bit masks cover both ranges. Id lookups try the
 * configured set first and then the additional set; persistent-id lookups first use a separate set
 * that exists only when some persistent id differs from its id. Qualifier sets are found by a hash
 * of their persistent id without locking; on a miss they are created under the instance lock and
 * appended to a list in creation order. The static create method builds an instance from the
 * region configuration, either from an external table or from CSV files plus inline elements, then
 * wires parents, children, groups and the node tree.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.QualifiersComplexType;
import nl.ixvodex.fews.castor.QualifiersCsvFileComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.tables.external.QualifiersTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Qualifier lookups mutate shared state: temporary qualifiers are guarded by the additionalSet
 * lock and qualifier sets by the instance lock.
 */
public final class RegionQualifiers implements Qualifiers, CollectionMemorySizeProvider {

	public static final Clasz<RegionQualifiers> clasz = Clasz.get(RegionQualifiers.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Hashed by Qualifier.calculateHashCode of the id, which is the hash get(String, BiPredicate)
	 * passes in.
	 */
	private final UnmodifiableSet<Qualifier> configuredSet;
	/**
	 * Also the boundary index: indexes below it address configuredQualifiers, the rest address
	 * additionalArray.
	 */
	private final int configuredSize;
	private final Qualifiers configuredQualifiers;
	/**
	 * Null when every qualifier's persistent id matches its id; then getByPersistentId goes
	 * straight to get(id).
	 */
	@Nullable
	private final UnmodifiableSet<Qualifier> persistentIds;
	
	/**
	 * The set serves id lookups and the array serves index lookups; array slot i holds the
	 * qualifier with index configuredSize + i. Both are changed together inside synchronized
	 * (additionalSet).
	 */
	private final ConcurrentEntrySet<Qualifier> additionalSet = new ConcurrentEntrySet<>(Qualifier.clasz);
	private final AtomicSparseArray<Qualifier> additionalArray = Qualifier.clasz.newAtomicSparseArray(0);

	private final boolean referencingUndefinedAllowed;
	private final QualifierNodes nodes;
	private final QualifierNode rootNode;
	private final RegionQualifierGroups groups;

	/**
	 * Each interned set is given qualifierSets.size() as its index when created, and it is stored
	 * at that same position in qualifierSetsList; both are changed only under the instance lock.
	 */
	private final ConcurrentEntrySet<QualifierSet> qualifierSets = new ConcurrentEntrySet<>(QualifierSet.clasz);
	/**
	 * Grown by ensureCapacity, so only the first qualifierSetsCount entries are filled.
	 */
	private QualifierSet[] qualifierSetsList = QualifierSet.clasz.emptyArray();
	private int qualifierSetsCount = 0;
	@Nullable
	private QualifierSet lastQualifierSet = null;

	/**
	 * Empty instance, returned by create when there is no configuration or it fails to load.
	 */
	public RegionQualifiers() {
		this(new UnmodifiableSet<>(Qualifier.clasz.emptyArray()), Qualifier.NONE, false, RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
	}

	public RegionQualifiers(UnmodifiableSet<Qualifier> qualifiersSet, Qualifiers qualifiers,
			boolean referencingUndefinedAllowed, RegionQualifierGroups groups, QualifierNodes nodes, QualifierNode allQualifiersRootNode) {
		this.configuredQualifiers = qualifiers;
		this.configuredSet = qualifiersSet;
		this.persistentIds = getPersistentIds(this.configuredQualifiers);
		this.configuredSize = qualifiers.size();
		this.referencingUndefinedAllowed = referencingUndefinedAllowed;
		this.groups = groups;
		this.nodes = nodes;
		// Assigned last, so every other field is already set when createAllQualifiersRootNode
		// receives this instance.
		this.rootNode = allQualifiersRootNode.isNone() ? QualifierNode.createAllQualifiersRootNode(this) : allQualifiersRootNode;
	}

	/**
	 * Uses TextUtils.internEquals to decide whether a qualifier's persistent id differs from its
	 * id. Only differing qualifiers go in the set, hashed by the persistent id's String.hashCode,
	 * which matches the id.hashCode() used for lookups in getByPersistentId.
	 */
	@Nullable
	private static UnmodifiableSet<Qualifier> getPersistentIds(Qualifiers qualifiers) {
		if (!qualifiers.anyMatch(q -> !TextUtils.internEquals(q.getId(), q.getPersistentId())))
			return null;
		return new UnmodifiableSet<>(
				Qualifier.clasz.newArrayFromWhere(qualifiers, q -> !TextUtils.internEquals(q.getId(), q.getPersistentId())),
				q -> q.getPersistentId().hashCode()
		);
	}

	/**
	 * Places each qualifier at its own index, so the indexes must be exactly 0 to size-1; the
	 * assert flags two qualifiers with the same index.
	 */
	private static Qualifier[] toArray(EntrySet<Qualifier> qualifiers) {
		Qualifier[] r = new Qualifier[qualifiers.size()];
		for (Qualifier q : qualifiers) {
			assert r[q.getIndex()] == null;
			r[q.getIndex()] = q;
		}
		return r;
	}

	@Nullable
	public Qualifier get(String id) {
		Arguments.require.notNull(id);

		return get(id, Qualifier::idEquals);
	}

	@Nullable
	public Qualifier getByIdIgnoreCase(String id) {
		Arguments.require.notNull(id);

		return get(id, Qualifier::idEqualsIgnoreCase);
	}

	@Nullable
	private Qualifier get(String id, BiPredicate<Qualifier, String, Error> predicate) {
			// The hash is computed once and reused for both sets.
			int hashCode = Qualifier.calculateHashCode(id);
			Qualifier result = configuredSet.get(hashCode, id, predicate);
			if (result != null)
				return result;
			// Cheap emptiness check that skips the second hash lookup while no temporary qualifier
			// exists.
			if (additionalArray.isEmpty())
				return null;
			return additionalSet.get(hashCode, id, predicate);
		}

	/**
	 * A persistent-id hit wins; otherwise the plain id is tried, which also finds qualifiers whose
	 * persistent id equals their id and so are not in persistentIds.
	 */
	@Nullable
	public Qualifier getByPersistentId(String id) {
		if (persistentIds == null)
			return get(id);
		Qualifier result = persistentIds.get(id.hashCode(), id, Qualifier::persistentIdEquals);
		if (result == null)
			result = get(id);
		return result;
	}

	@Nullable
	public Qualifier get(String id, boolean persistentId) {
		return persistentId ? getByPersistentId(id) : get(id);
	}

	/**
	 * Bit j of word i selects the qualifier with index i*64+j; for example bits {0b101} yields
	 * qualifiers 0 and 2, in index order. When the number of set bits equals size(), this instance
	 * is returned without building a list.
	 */
	public Qualifiers get(long[] bits) {
		int count = BinaryUtils.bitCount(bits);
		if (count == size())
			return this;
		Qualifier[] qualifiers = new Qualifier[count];
		for (int i = 0, index = 0; i < bits.length; i++) {
			long mask = bits[i];
			if (mask != 0)
				for (int j = 0; j < Long.SIZE; j++) {
					if ((mask & (1L << j)) != 0)
						qualifiers[index++] = get(i * Long.SIZE + j);
				}
		}
		return QualifierUtils.asList(qualifiers, 0, qualifiers.length);
	}

	/**
	 * When the range covers the whole array, the copy is skipped.
	 */
	public QualifierSet getQualifierSet(Qualifier[] qualifiers, int startIndex, int endIndex) {
		if (startIndex == 0 && qualifiers.length == endIndex)
			return getQualifierSet(qualifiers);
		return getQualifierSet(Qualifier.clasz.copyOfArrayRange(qualifiers, startIndex, endIndex));
	}

	/**
	 * Synchronized so the count and the list are read consistently with writers, which update both
	 * under the same lock.
	 */
	public synchronized QualifierSet getQualifierSet(int qualifierSetIndex) {
		Arguments.require.inRange(0, qualifierSetsCount - 1, qualifierSetIndex);
		return qualifierSetsList[qualifierSetIndex];
	}

	public QualifierSet[] getUnsafeArray() {
		return ObjectUtils.unsafe(qualifierSetsList);
	}

	/**
	 * The key comes from the qualifiers in the order given; unlike the CharSequence variant, they
	 * are not sorted here.
	 */
	public QualifierSet getQualifierSet(Qualifier... qualifiers) {
		if (qualifiers.length == 0)
			return QualifierSet.NONE;

		CharSequence qualifierIdsList = QualifierSet.getPersistentQualifierSetId(qualifiers);
		int hashCode = QualifierSet.calculateHashcode(qualifierIdsList);
		QualifierSet qualifierSet = qualifierSets.get(hashCode, QualifierSet::getPersistentId, qualifierIdsList);

		if (qualifierSet != null)
			return qualifierSet;

		// Another thread may have added the same set between the lock-free lookup and this block.
		// intern then returns that set, and the new one is dropped without extending the list, so
		// list positions stay equal to set indexes.
		synchronized (this) {
			// Copied so later changes to the caller's array cannot alter an interned set.
			qualifierSet = new QualifierSet(Qualifier.clasz.copyOfArray(qualifiers), qualifierSets.size());
			qualifierSet.initNonOfGroups(groups);
			QualifierSet interned = qualifierSets.intern(qualifierSet);
			if (interned != qualifierSet)
				return interned;
			qualifierSetsList = QualifierSet.clasz.ensureCapacity(qualifierSetsList, qualifierSetsCount + 1);
			qualifierSetsList[qualifierSetsCount++] = qualifierSet;
		}
		return qualifierSet;
	}

	@Nullable
	public QualifierSet getQualifierSet(CharSequence qualifierIdsList, boolean initIfMissing) {
		Arguments.require.notNull(qualifierIdsList);
		// Local copy so the unsynchronized field is read once for both the check and the return.
		QualifierSet lastQualifierSet = this.lastQualifierSet;
		if (lastQualifierSet != null && ObjectUtils.same(lastQualifierSet.getPersistentId(), qualifierIdsList))
			return lastQualifierSet;

		int hashCode = QualifierSet.calculateHashcode(qualifierIdsList);
		QualifierSet qualifierSet = qualifierSets.get(hashCode, qualifierIdsList, QualifierSet::internQualifierIdsEquals);

		if (qualifierSet != null)
			return this.lastQualifierSet = qualifierSet;

		// On a miss, each id is resolved by persistent id. An unknown id makes the method return
		// null, or with initIfMissing creates a temporary qualifier, which also extends size().
		String[] qualifierIds = QualifierSetId.getQualifierIds(qualifierIdsList, false);
		Qualifier[] qualifiers = new Qualifier[qualifierIds.length];
		for (int i = 0; i < qualifierIds.length; i++) {
			String id = qualifierIds[i];
			Qualifier q = getByPersistentId(id);
			if (q == null) {
				if (!initIfMissing)
					return null;
				else
					q = createTemporaryQualifierBuilder().setId(id).build();
			}
			qualifiers[i] = q;
		}
		// Sorting by index gives the set the same qualifier order whatever order the ids came in.
		Arrays.sort(qualifiers, Comparator.comparingInt(Qualifier::getIndex));
		synchronized (this) {
			qualifierSet = new QualifierSet(qualifiers, qualifierSets.size());
			qualifierSet.initNonOfGroups(groups);
			QualifierSet interned = qualifierSets.intern(qualifierSet);
			// This path returns without updating lastQualifierSet.
			if (interned != qualifierSet)
				return interned;
			qualifierSetsList = QualifierSet.clasz.ensureCapacity(qualifierSetsList, qualifierSetsCount + 1);
			qualifierSetsList[qualifierSetsCount++] = qualifierSet;
		}
		return this.lastQualifierSet = qualifierSet;
	}

	public int getQualifierSetCount() {
		return qualifierSetsCount;
	}

	/**
	 * Adds the interning set's table, the list array and each created set. The array and count are
	 * read once without locking, so the loop stays within what was read.
	 */
	public long getQualifierSetsMemorySize() {
		long size = qualifierSets.getShallowMemUsage();
		QualifierSet[] array = qualifierSetsList;
		size += MemorySizeUtils.getShallowSizeOf(array);
		int count = qualifierSetsCount;
		for (int i = 0; i < count; i++)
			size += array[i].getMemorySize();
		return size;
	}

	public int getQualifierSetsMaxElementsPerBucket() {
		return qualifierSets.getMaxElementsPerBucket();
	}

	public boolean isReferencingUndefinedAllowed() {
		return referencingUndefinedAllowed;
	}

	/**
	 * Visits configured qualifiers first and then temporary ones, which is ascending index order;
	 * forEachNonNull skips empty slots of the sparse array.
	 */
	@Override
	public <E extends Throwable> void forEach(Consumer<? super Qualifier, E> consumer) throws E {
		configuredQualifiers.forEach(consumer);
		if (additionalArray.isEmpty())
			return;
		additionalArray.forEachNonNull(consumer::accept);
	}
	
	/**
	 * The two constant constraints are answered directly; any other builds a list via
	 * getQualifiers and filters it.
	 */
	@Override
	public Qualifiers getSubSet(Constraint<Qualifier> qualifierConstraint) {
		if (qualifierConstraint == Constraint.ALWAYS_VALID_CONSTRAINT)
			return this;
		if (qualifierConstraint == Constraint.NEVER_VALID_CONSTRAINT)
			return Qualifier.NONE;
		return getQualifiers().getSubSet(qualifierConstraint);
	}

	@Override
	public boolean containsAll(QualifierSet qualifiers) {
		return true;
	}

	@Override
	public boolean containsAny(Qualifier[] qualifiers) {
		return getQualifiers().containsAny(qualifiers);
	}

	/**
	 * Sets bits 0 to size()-1. Whole words are filled first and the rest one bit at a time; for
	 * size 70, word 0 is filled and bits 64 to 69 are set. Higher bits are left as they were.
	 */
	@Override
	public void addTo(long[] bits) {
		Arrays.fill(bits, 0, size() / Long.SIZE, 0xffffffffffffffffL);
		for (int i = size() / Long.SIZE * Long.SIZE, endIndex = size(); i < endIndex; i++)
			BinaryUtils.setBit(bits, i);
	}

	/**
	 * Returns the configured list directly while no temporary qualifier exists; otherwise a
	 * snapshot of both ranges.
	 */
	private Qualifiers getQualifiers() {
		if (additionalArray.isEmpty())
			return configuredQualifiers;
		ArrayBuilder<Qualifier> builder = Qualifier.clasz.newArrayBuilder();
		forEach(builder::add);
		return QualifierUtils.asList(builder.build());
	}

	public QualifierNodes getNodes() {
		return nodes;
	}

	public QualifierNode getRootNode() {
		return rootNode;
	}

	/**
	 * Any exception from unmarshalling is logged and yields an empty instance rather than
	 * propagating.
	 */
	static RegionQualifiers create(AttributeDefs attributeDefs, ConfigFileSelection<Type.Regions> regionFiles,
			@Nullable QualifiersTable qualifiersTable, ConfigFileSelection<Type.MapLayers> mapLayers,
			ArrayBuilder<TabularConfigFileInfo> tableBuilder) {
		Arguments.require.notNull(regionFiles);
		ConfigFile configFile = regionFiles.get(RegionConfigType.QUALIFIERS);
		QualifiersComplexType qualifiersComplexType;
		try {
			qualifiersComplexType = configFile == null ? null : configFile.unmarshal(QualifiersComplexType.class);
		} catch (Exception e) {
			log.error("Config.Error: %s", e);
			return new RegionQualifiers();
		}
		// With no CSV files and no inline qualifiers, the external table is the only source;
		// groups and nodes stay empty.
		if (qualifiersComplexType == null || qualifiersComplexType.getCsvFileCount() + qualifiersComplexType.getQualifierCount() == 0) {
			if (qualifiersTable == null)
				return new RegionQualifiers();
			EntrySet<Qualifier> qualifiers = new EntrySet<>(Qualifier.clasz, 10);
			try {
				// The build callback gives each qualifier the current set size as its index before
				// adding it, so indexes run 0, 1, 2 in read order, as toArray requires.
				qualifiersTable.readAll(attributeDefs, new Qualifier.Builder(builder -> {
					Qualifier qualifier = new Qualifier(builder, qualifiers.size());
					qualifiers.extend(qualifier);
					return qualifier;
				}));
			} catch (Exception e) {
				log.error("Can not read table %s %s", qualifiersTable, e);
				return new RegionQualifiers();
			}
			Qualifier[] array = toArray(qualifiers);
			return new RegionQualifiers(new UnmodifiableSet<>(Qualifier.clasz.copyOfArray(array)), QualifierUtils.asList(array),
					qualifiersComplexType != null && qualifiersComplexType.getAllowReferencingUndefinedQualifiers(),
					RegionQualifierGroups.NONE, QualifierNodes.NONE, QualifierNode.NONE);
		}

		// Persistent ids are parsed before any qualifier is read, because both the CSV parser and
		// createFromCastor receive them.
		PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(configFile, qualifiersComplexType.getPersistentIdsCsvFilesGroup(), mapLayers);

		EntrySet<Qualifier> qualifiers = new EntrySet<>(Qualifier.clasz);
		EntrySet<QualifierGroup> groups = new EntrySet<QualifierGroup>(QualifierGroup.clasz);

		// CSV files are read before the inline qualifier elements, and the CSV parent and child
		// links are resolved inside this call.
		readFromCsvFiles(mapLayers, attributeDefs, configFile, qualifiersComplexType, qualifiers, groups, persistentIds, tableBuilder);

		int count = qualifiersComplexType.getQualifierCount();
		for (int i = 0; i < count; i++)
			Qualifier.createFromCastor(attributeDefs, qualifiersComplexType.getQualifier(i), persistentIds, Qualifier.NONE, configFile, qualifiers, groups);

		// Runs only after all sources are read, because a qualifier's attributes and descendants
		// must be complete before freezing and collecting all-level children.
		for (Qualifier qualifier : qualifiers) {
			qualifier.getAttributes().freeze();
			qualifier.initAllLevelChildQualifiers();
		}

		Map<String, QualifierNode> qualifierNodeMap = new LinkedHashMap<>();
		Qualifier[] qualifiersArray = toArray(qualifiers);
		UnmodifiableSet<Qualifier> qs = new UnmodifiableSet<>(Qualifier.clasz.copyOfArray(qualifiersArray));
		Qualifiers qualifiersList = QualifierUtils.asList(qualifiersArray);
		// The root node fills qualifierNodeMap as it is created; the LinkedHashMap keeps insertion
		// order for the QualifierNodes array.
		QualifierNode root = QualifierNode.create(qualifiersComplexType.getQualifierRootNode(), attributeDefs, qs, qualifierNodeMap, configFile);
		QualifierNodes nodes = QualifierNodes.createQualifierNodes(QualifierNode.clasz.newArrayFrom(qualifierNodeMap.values()));
		initGroupChildren(qualifiers, groups.size());
		RegionQualifierGroups regionQualifierGroups = groups.isEmpty() ? RegionQualifierGroups.NONE : new RegionQualifierGroups(groups);
		RegionQualifiers regionQualifiers = new RegionQualifiers(qs, qualifiersList, qualifiersComplexType.getAllowReferencingUndefinedQualifiers(), regionQualifierGroups, nodes, root);

		// Run on the finished instance because the check takes a RegionQualifiers.
		PersistentIds.checkUniquenessPersistentIds(regionQualifiers);

		return regionQualifiers;
	}

	/**
	 * Only configured qualifiers are deduplicated; temporary ones are left as built.
	 */
	void deduplicate(Deduplicator deduplicator) {
		configuredSet.forEach(qualifier -> qualifier.getAttributes().deduplicate(deduplicator));
	}

	/**
	 * Two passes: count members per group index, allocate exact-size arrays, reset the counters,
	 * then fill. For groups 0 and 1 and qualifiers in groups 0, 1, 0, the counts are [2, 1] and
	 * group 0 gets its two qualifiers in iteration order.
	 */
	private static void initGroupChildren(EntrySet<Qualifier> qualifiers, int qualifierGroupsCount) {
		int[] childrenCount = new int[qualifierGroupsCount];
		for (Qualifier qualifier : qualifiers) {
			QualifierGroup group = qualifier.getGroup();
			if (group.isNone())
				continue;
			childrenCount[group.getIndex()]++;
		}
		Qualifier[][] grouped = new Qualifier[qualifierGroupsCount][];
		for (int i = 0; i < grouped.length; i++)
			grouped[i] = new Qualifier[childrenCount[i]];
		Arrays.fill(childrenCount, 0);
		for (Qualifier qualifier : qualifiers) {
			QualifierGroup group = qualifier.getGroup();
			if (group.isNone())
				continue;
			int groupIndex = group.getIndex();
			grouped[groupIndex][childrenCount[groupIndex]++] = qualifier;
		}
		for (Qualifier[] children : grouped)
			children[0].getGroup().initChildren(QualifierUtils.asList(children, 0, children.length));
	}

	private static void readFromCsvFiles(ConfigFileSelection<Type.MapLayers> mapLayers,
			AttributeDefs attributeDefs, ConfigFile configFile, QualifiersComplexType qualifiersData, EntrySet<Qualifier> qualifiers,
			EntrySet<QualifierGroup> groups, PersistentIds persistentIds, ArrayBuilder<TabularConfigFileInfo> tableBuilder) {
		// Parent ids are resolved only after every file is read, so a parent may come from a later
		// file than its child.
		HashMap<Qualifier, String> parentMap = new HashMap<>(); // from qualifier to parent id (temporary, to be set later)
		Deduplicator deduplicator = new Deduplicator();
		int size = qualifiersData.getCsvFileCount();
		for (int i = 0; i < size; i++) {
			QualifiersCsvFileComplexType data = qualifiersData.getCsvFile(i);
			ConfigFile file = mapLayers.get(data.getFile());
			// A missing CSV file is logged and skipped; the remaining files are still read.
			if (file == null) {
				log.error("Config.Error: Qualifier csv file missing %s%n%s", data.getFile(), configFile);
				continue;
			}
			Charset charset = Charset.forName(data.getCharset().toString());
			try (DBaseFileReader reader = file.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
				// The indexes added by this file are preReadSize to size-1; table info is recorded
				// only when that range is not none.
				int preReadSize = qualifiers.size();
				QualifiersResourceParser parser = new QualifiersResourceParser(configFile, file, data.getQualifiersResourceSequence(), attributeDefs, persistentIds);
				parser.parse(reader, qualifiers, parentMap, groups, deduplicator);
				IntRange intRange = IntRange.create(preReadSize, qualifiers.size() - 1);
				if (!intRange.isNone())
					tableBuilder.add(parser.getTabularConfigFileInfo(intRange));
			} catch (Exception e) {
				// A parse failure is logged per file; qualifiers added before the failure remain
				// in the set.
				log.error("Config.Error: Failed parsing %s%n%s%n%s", e, file, configFile);
			}
		}
		initCsvParents(configFile, qualifiers, parentMap);
		initCsvChildren(qualifiers);
	}

	private static void initCsvParents(ConfigFile configFile, EntrySet<Qualifier> qualifiers, HashMap<Qualifier, String> parentMap) {
		for (Map.Entry<Qualifier, String> entry : parentMap.entrySet()) {
			Qualifier child = entry.getKey();
			String parentId = entry.getValue();
			// Parents are looked up by plain id among qualifiers read so far; an unknown id is
			// logged and the child keeps no parent until the next loop.
			Qualifier parent = qualifiers.get(Qualifier.calculateHashCode(parentId), parentId, Qualifier::idEquals);
			if (parent == null)
				log.error("Config.Error: Parent attribute %s not found%n%s%n%s", parentId, configFile, child.getConfigFile());
			else
				child.initParent(parent);
		}
		// Every qualifier without a resolved parent gets Qualifier.NONE, so all have a parent
		// state before cycle checks.
		for (Qualifier qualifier : qualifiers) {// not assigned null means none
			if (qualifier.isParentQualifierInitialised())
				continue;
			qualifier.initParent(Qualifier.NONE);
		}
		// Cycles are checked only after all parents are set, because the walk follows the whole
		// parent chain.
		for (Qualifier qualifier : qualifiers) {
			if (!qualifier.validateParentRecursion())
				log.error("Config.Error: Parent qualifier circular reference detected for %s%n%s", qualifier.getId(), qualifier.getConfigFile());
		}
	}

	/**
	 * Children are grouped under each parent in the order they are iterated; qualifiers with no
	 * children get Qualifier.NONE.
	 */
	private static void initCsvChildren(Collection<Qualifier> qualifiers) {
		Map<Qualifier, ArrayBuilder<Qualifier>> parentChild = new HashMap<>();
		for (Qualifier child : qualifiers) {
			Qualifier parent = child.getParentQualifier();
			if (parent.isNone())
				continue;
			ArrayBuilder<Qualifier> childList = parentChild.get(parent);
			if (childList == null)
				CollectionUtils.extend(parentChild, parent, childList = Qualifier.clasz.newArrayBuilder());
			childList.add(child);
		}
		for (Map.Entry<Qualifier, ArrayBuilder<Qualifier>> entry : parentChild.entrySet()) {
			entry.getKey().initChildren(QualifierUtils.asList(entry.getValue()));
		}
		for (Qualifier qualifier : qualifiers)
			if (!qualifier.isChildrenInitialised())
				qualifier.initChildren(Qualifier.NONE);
	}

	public long getMemorySize() {
		// Returns 0 for an instance already counted in the current measurement, so a shared
		// instance is counted once.
		if (MemorySizeUtils.isAlreadyCounted(this))
			return 0;
		long size = clasz.getShallowMemorySize();
		size += configuredSet.getShallowMemUsage();
		size += configuredQualifiers.getMemorySize();

		size += additionalArray.getShallowMemorySize();
		size += additionalSet.getShallowMemUsage();

		size += rootNode.getMemorySize();
		size += configuredQualifiers.getSum(Qualifier::getMemorySize);
		size += additionalArray.sumLongSkipNull(Qualifier::getMemorySize);
		size += groups.getMemorySize();

		return size;
	}

	/**
	 * Includes temporary qualifiers, so it can grow while the instance is in use.
	 */
	public int size() {
		return configuredSize + additionalArray.length();
	}

	public int getConfiguredSize() {
		return configuredSize;
	}

	public int getMaxElementsPerBucket() {
		return additionalSet.getMaxElementsPerBucket();
	}

	/**
	 * Decided by the qualifier's own flags, not by looking it up in this instance.
	 */
	public boolean contains(Qualifier qualifier) {
		Arguments.require.notNull(qualifier);
		if (qualifier.isNonOfGroup())
			return false;
		return !qualifier.isNone();
	}

	/**
	 * With configuredSize 10 and one temporary qualifier, index 10 maps to additionalArray slot 0
	 * and index 11 throws.
	 */
	public Qualifier get(int index) {
		if (index < configuredSize)
			return configuredQualifiers.get(index);
		else if (index < configuredSize + additionalArray.length())
			return additionalArray.get(index - configuredSize);
		else
			throw new IllegalArgumentException("index >= size()");
	}

	public QualifierGroups getGroups() {
		return groups;
	}

	/**
	 * Index choice, duplicate check and both insertions happen under one lock. When the id already
	 * exists, the existing qualifier is returned and the new one is discarded; the array is not
	 * extended, so no index is used up.
	 */
	public Qualifier.Builder createTemporaryQualifierBuilder() {
		return new Qualifier.Builder(builder -> {
			synchronized (additionalSet) {
				Qualifier qualifier = new Qualifier(builder, configuredSize + additionalArray.length());
				String id = qualifier.getId();
				int hashCode = Qualifier.calculateHashCode(id);
				Qualifier result = additionalSet.get(hashCode, id, Qualifier::idEquals);
				if (result != null)
					return result;
				additionalSet.extend(qualifier);
				additionalArray.add(qualifier);
				return qualifier;
			}
		});
	}

	// for unit tests only
	Qualifier.Builder createBuilderForUnitTest() {
		// Unlike createTemporaryQualifierBuilder, this appends without checking for an existing
		// id.
		return new Qualifier.Builder(builder -> {
			Qualifier qualifier;
			synchronized (additionalSet) {
				qualifier = new Qualifier(builder, configuredSize + additionalArray.length());
				additionalSet.extend(qualifier);
				additionalArray.add(qualifier);
			}
			return qualifier;
		});
	}

	@Override
	public String toString() {
		return String.format("size=%d", size());
	}


}
