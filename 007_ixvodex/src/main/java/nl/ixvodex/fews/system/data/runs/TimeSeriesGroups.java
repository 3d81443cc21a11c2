/*
 * Keeps one shared instance of each time series group, either a singular group or a plural group
 * that expands into the cross product of its parameter, qualifier set and location ids. Lookups go
 * lock-free through two concurrent hash sets. Additions are checked again under the object
 * monitor, intern shared fields and ids, take an index from a free pool or a growing counter, and
 * link every component singular back to its plural. Version counters rise on change, which makes
 * "not available" stamps cached on locations and parameters go stale. write stores only the groups
 * a rows array marks, as sections: string pool, qualifier set ids, id sequences, shared fields,
 * then groups. read must consume them in that same order.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.fews.system.data.tables.InvalidEncodedAggregationPeriodFixer;
import nl.ixvodex.fews.system.data.tables.InvalidEncodedTimeStepFixer;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Also reports its own estimated memory size and a process-unique identity key.
 */
public final class TimeSeriesGroups implements MemorySizeProvider, IdentityKeyProvider
{
	public static final Clasz<TimeSeriesGroups> clasz = Clasz.get(TimeSeriesGroups.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Splits the int space used for ids in the cache file. Values at or above this offset index
	 * the qualifier set id list (value minus offset). -1 means null, 0 up to the offset index the
	 * string pool, and values below -1 encode id sequence n as -n-2. For example, sequence 3 is
	 * written as -5 and read back as 5-2 = 3.
	 */
	private static final int QUALIFIER_SET_ID_OFFSET = Integer.MAX_VALUE / 2;

	/**
	 * Counts describing what a cache write of a given rows array would hold: groups of each kind,
	 * cached rows, pooled strings, qualifier set ids and id sequences.
	 */
	public static final class Statistics
	{
		private final int singularGroupCount;
		private final int pluralGroupCount;
		private final int blobCount;
		private final int stringCount;
		private final int qualifierSetIdCount;
		private final int idSequencesCount;

		private Statistics(int singularGroupCount, int pluralGroupCount, int blobCount, int stringCount, int qualifierSetIdCount, int idSequencesCount)
		{
			this.singularGroupCount = singularGroupCount;
			this.pluralGroupCount = pluralGroupCount;
			this.blobCount = blobCount;
			this.stringCount = stringCount;
			this.qualifierSetIdCount = qualifierSetIdCount;
			this.idSequencesCount = idSequencesCount;
		}

		/**
		 * Subtracts field by field (this minus the argument), so any count can come out negative
		 * when the argument is larger.
		 */
		public Statistics diff(Statistics statistics)
		{
			return new Statistics(singularGroupCount - statistics.singularGroupCount,
				pluralGroupCount - statistics.pluralGroupCount,
				blobCount - statistics.blobCount,
				stringCount - statistics.stringCount,
				qualifierSetIdCount - statistics.qualifierSetIdCount,
				idSequencesCount - statistics.idSequencesCount);
		}

		public int getSingularGroupCount()
		{
			return singularGroupCount;
		}

		public int getPluralGroupCount()
		{
			return pluralGroupCount;
		}

		public int getBlobCount()
		{
			return blobCount;
		}

		public int getStringCount()
		{
			return stringCount;
		}

		public int getQualifierSetIdCount()
		{
			return qualifierSetIdCount;
		}

		public int getIdSequencesCount()
		{
			return idSequencesCount;
		}
	}

	/**
	 * Fixed when the instance is created and returned by getIdentityKey.
	 */
	private final long identityKey = IdentityKey.next();

	/**
	 * Interned qualifier set ids. clear and read replace the list, which is why the field is not
	 * final and why the memory methods read it under the monitor.
	 */
	private UniqueList<QualifierSetId> uniqueQualifierSetIds = null;
	/**
	 * Plain String qualifier ids used directly by singular groups. Only a single-id request in
	 * computeQualifiersThatContainAll searches them, and getAllQualifierSetIds lists them.
	 */
	private final UniqueList<String> standaloneUsedQualifierIds = new UniqueList<>();
	/**
	 * Interned id sequences referenced by groups. compact rebuilds the list from the remaining
	 * plurals.
	 */
	private UniqueList<IdSequence> uniqueIdSequences = null;
	/**
	 * Interned shared field sets. After read, a list position equals the index stored for a group
	 * in the cache file.
	 */
	private UniqueList<TimeSeriesGroup.SharedFields> sharedFields = null;
	/**
	 * Hash sets holding each registered group, looked up by the filter's hash code or by equality.
	 * A group lives in exactly one of the two sets, chosen by isSingular.
	 */
	private final ConcurrentEntrySet<TimeSeriesGroup> singulars = new ConcurrentEntrySet<>();
	private final ConcurrentEntrySet<TimeSeriesGroup> plurals = new ConcurrentEntrySet<>();
	/**
	 * Indices released by removePlural. getFreeIndex reuses them before newIndex grows.
	 */
	private IntSet freeIndices = null;
	/**
	 * One past the highest index ever handed out, so it is never below size, which counts live
	 * groups. The gap between the two equals the number of free indices.
	 */
	private volatile int newIndex = 0;
	private volatile int size = 0;
	/**
	 * Scratch buffers for delta encoding and compression, shared by every encode and decode call.
	 * Those calls all run inside the synchronized read and write. ensureCapacityBuffers grows all
	 * three together.
	 */
	private int[] intBuffer = Clasz.ints.emptyArray();
	private byte[] byteBuffer = Clasz.bytes.emptyArray();
	private byte[] compressBuffer = Clasz.bytes.emptyArray();
	/**
	 * Estimated bytes held by references and id sequences of removed plurals. compact sets it back
	 * to zero.
	 */
	private volatile long unusedPluralReferenceMemorySize = 0;
	/**
	 * Bumped on every singular registration, read or clear. Locations and parameters store this
	 * value to remember a negative lookup.
	 */
	private final AtomicInteger singularVersion = new AtomicInteger(0);
	private final AtomicLong pluralVersion = new AtomicLong(0);

	/**
	 * Set once a singular modifier group registers. Only clear resets it, so it lets modifier
	 * lookups fail fast while none exist.
	 */
	private volatile boolean anyModifierAvailable = false;
	/**
	 * Parameter ids of registered singular modifier groups, with "none" standing for a null
	 * parameter id.
	 */
	private final Set<String> modifierParameterIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Results of getQualifierSetsThatContainAll, keyed by the required ids. It is emptied whenever
	 * a singular with a qualifier set id registers, because such a group may add a new match.
	 */
	private final Cache<CharSequence,CharSequence[]> matchingQualifierSetsCache = new Cache<>();

	public TimeSeriesGroups()
	{
		// The field initializers leave the id and shared field lists and the free index set null,
		// so clear must run before any other use.
		clear();
	}

	/**
	 * Searches only the singular set, in the bucket of the filter's hash code.
	 */
	public void getAll(TimeSeriesGroup.TimeSeriesGroupFilter filter, Collection<TimeSeriesGroup> result)
	{
		singulars.getAll(filter.hashCode(), filter, result);
	}

	public Iterable<TimeSeriesGroup> singulars()
	{
		return singulars;
	}

	public TimeSeriesGroup get(TimeSeriesGroup.TimeSeriesGroupFilter filter)
	{
		// Modifier filters are rejected early when no singular modifier group can exist for their
		// parameter.
		if(filter.isModifier())
		{
			if(!isModifierProbablyAvailable(filter)) return null; // fast modifier found check, faster than looking up plurals
		}

		TimeSeriesSet.AnyLocation timeSeriesSet = filter.getTimeSeriesSet();
		Location location = filter.getLocation();
		// A rating curve lookup for a location without qualifiers caches its negative result on
		// the Location, stamped with the singular version. For example, if a miss is stamped at
		// version 7, later calls return null at once while the version stays 7. Once a singular is
		// added and the version becomes 8, the stamp no longer matches and the set is searched
		// again.
		boolean cacheRatingCurveAvailability = timeSeriesSet != null &&
			timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE &&
			timeSeriesSet.getQualifierSet() == QualifierSet.NONE &&
			location != null &&
			!filter.isModifier();

		// -1 when no caching applies; the value is then never compared or stored.
		int singularVersion = cacheRatingCurveAvailability ? getSingularVersion() : -1;
		if(cacheRatingCurveAvailability && location.getRatingCurveUnavailableVersion() == singularVersion) return null;

		TimeSeriesGroup result = singulars.get(filter.hashCode(), filter);

		if(result != null) return result;
		if(cacheRatingCurveAvailability) location.setRatingCurveUnavailableVersion(singularVersion);

		// Filters naming a time series set are only answered by singulars. Plurals are searched
		// only when the set is null.
		if(timeSeriesSet != null) return null; // fast singular found check, faster than looking up plurals
		return plurals.get(filter.hashCode(), filter);
	}

	/**
	 * Answers true whenever it cannot rule a match out, for example when the filter has no time
	 * series set. A per-parameter miss is stamped with the singular version, so the set lookup is
	 * repeated only after a singular is added. Parameter.NONE maps to "none", the same key that
	 * registration uses for a null parameter id.
	 */
	private boolean isModifierProbablyAvailable(TimeSeriesGroup.TimeSeriesGroupFilter filter)
	{
		if(!anyModifierAvailable) return false;
		TimeSeriesSet.AnyLocation timeSeriesSet = filter.getTimeSeriesSet();
		if(timeSeriesSet == null) return true;
		Parameter parameter = timeSeriesSet.getParameter();

		int singularVersion = getSingularVersion();
		if(parameter.getModifiersUnavailableVersion() == singularVersion) return false;

		boolean available = modifierParameterIds.contains(parameter == Parameter.NONE ? "none" : parameter.getPersistentId());
		if(!available) parameter.setModifiersUnavailableVersion(singularVersion);
		return available;
	}

	/**
	 * Inserts a resolved group into its set and updates the modifier and qualifier-set lookup
	 * helpers. Callers add and readGroup bump the version counters themselves.
	 */
	private void registerTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup)
	{
		// store timeSeriesGroup in the timeSeriesGroups index
		ConcurrentEntrySet<TimeSeriesGroup> actSet = timeSeriesGroup.isSingular() ? singulars : plurals;
		assert !actSet.contains(timeSeriesGroup);
		assert timeSeriesGroup.isResolved();
		if(timeSeriesGroup.isSingular() && timeSeriesGroup.getQualifierSetId() != null) matchingQualifierSetsCache.clear();
		if(timeSeriesGroup.isSingular() && timeSeriesGroup.isModifier())
		{
			anyModifierAvailable = true;
			modifierParameterIds.add(TextUtils.defaultIfNull(timeSeriesGroup.getParameterId(), "none"));
		}
		actSet.extend(timeSeriesGroup);
	}

	/**
	 * Returns the registered match of the filter, or builds an unresolved group from the filter
	 * and interns it through addIfAbsent.
	 */
	public TimeSeriesGroup getNewOrExistingTimeSeriesGroup(TimeSeriesGroup.TimeSeriesGroupFilter filter)
	{
		TimeSeriesGroup group = get(filter);
		if(group != null) return group;
		return addIfAbsent(filter.toTimeSeriesGroup(filter.toSharedFields()));
	}

	/**
	 * Add an unresolved timeSeriesGroup to the groups when no equal group is registered, all ids referenced will be interned
	 * @param timeSeriesGroup the group to add, returned as is when already resolved
	 * @return the interned or new time series group
	 */
	public TimeSeriesGroup addIfAbsent(TimeSeriesGroup timeSeriesGroup)
	{
		// A resolved group is already the registered instance and is returned untouched.
		Arguments.require.notNull(timeSeriesGroup);
		if(timeSeriesGroup.isResolved()) return timeSeriesGroup;
		ConcurrentEntrySet<TimeSeriesGroup> timeSeriesGroups = timeSeriesGroup.isSingular() ? singulars : plurals;
		// First check without a lock for speed. The check is repeated under the monitor, so two
		// threads adding equal groups end up with one registered instance.
		TimeSeriesGroup existing = timeSeriesGroups.getEqualValue(timeSeriesGroup);
		if(existing != null) return existing;

		synchronized(this)
		{
			existing = timeSeriesGroups.getEqualValue(timeSeriesGroup);
			if(existing != null) return existing;
			return add(timeSeriesGroup);
		}
	}

	/**
	 * Add an unresolved and unknown timeSeriesGroup to the groups, all ids referenced will be interned
	 * @param timeSeriesGroup the group to add
	 * @return the interned timeSeriesGroup
	 */
	private TimeSeriesGroup add(TimeSeriesGroup timeSeriesGroup)
	{
		// intern common fields
		TimeSeriesGroup.SharedFields interned = addIfAbsent(timeSeriesGroup.getSharedFields());

		// intern ids
		CharSequence intParameterId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getParameterIdSequence());
		// With a null string list, plain string ids are interned through TextUtils.intern.
		// Qualifier set ids and id sequences go into this instance's lists, and the returned
		// instances replace the caller's.
		CharSequence intQualifierSetId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getQualifierSetId());
		CharSequence intLocationId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getLocationIdSequence());

		TimeSeriesGroup[] timeSeriesGroups;

		if(timeSeriesGroup.isPlural())
		{
			// add dependent singular groups
			int parameterCount = IdSequence.size(intParameterId);
			// The plural expands into parameterCount × qualifierSetCount × locationCount
			// singulars, with location outermost and parameter innermost. For example, 2
			// parameters, 1 qualifier set and 3 locations give 6 singulars, where slot i = (iLoc ×
			// 1 + iQ) × 2 + iP.
			int qualifierSetCount = IdSequence.size(intQualifierSetId);
			int locationCount = IdSequence.size(intLocationId);
			timeSeriesGroups = TimeSeriesGroup.clasz.newArray(parameterCount * qualifierSetCount * locationCount);
			for(int iLoc = 0, i = 0; iLoc < locationCount; iLoc++)
			{
				String loc = IdSequence.getString(intLocationId, iLoc);
				for(int iQ = 0; iQ < qualifierSetCount; iQ++)
				{
					CharSequence q = IdSequence.get(intQualifierSetId, iQ);
					for(int iP = 0; iP < parameterCount; iP++)
					{
						String p = IdSequence.getString(intParameterId, iP);
						TimeSeriesGroup singular = timeSeriesGroup.createForParameterQualifierLocationEnsembleMember(p, q, loc);
						// Re-enters addIfAbsent while already holding the monitor (Java monitors
						// are reentrant). Each new singular therefore gets its index before the
						// plural does.
						timeSeriesGroups[i++] = addIfAbsent(singular);
					}
				}
			}
		}
		else
		{
			// Singular groups carry no component array.
			timeSeriesGroups = null;
		}

		// Only singular groups whose qualifier is a plain String are recorded as standalone
		// qualifier ids.
		if(timeSeriesGroup.isSingular() && intQualifierSetId != null && intQualifierSetId.getClass() == String.class) standaloneUsedQualifierIds.add((String)intQualifierSetId);

		// size is raised before create so that the assertion below, newIndex >= size, checks the
		// counters after this addition.
		int index = getFreeIndex();
		size++;
		assert newIndex >= size : newIndex + " " + size;

		TimeSeriesGroup result = TimeSeriesGroup.create(interned, intParameterId, intQualifierSetId, intLocationId, index, timeSeriesGroups);

		// Each component singular gets this plural appended, with the count after the addition as
		// second argument. read passes the same kind of value under the name minCapacity.
		if(result.isPlural())
		{
			// update usage
			int groupCount = result.size();
			for(int i = 0; i < groupCount; i++)
			{
				TimeSeriesGroup group = result.get(i);
				int usedInCount = group.getPluralGroupsSize();
				group.addPluralGroup(result, usedInCount + 1);
			}
		}

		// Registration comes after linking, so a concurrent reader never finds the plural without
		// back references on its singulars.
		registerTimeSeriesGroup(result);

		// The live count must equal the two set sizes. After this check, the version of the added
		// kind is bumped, which invalidates stamps cached on locations and parameters.
		assert singulars.size() + plurals.size() == size : " " + newIndex + " " + size + " " + singulars.size() + " " + plurals.size();

		// update version
		if(timeSeriesGroup.isSingular()) singularVersion.incrementAndGet();
		else pluralVersion.incrementAndGet();
		return result;
	}

	/**
	 * Reuses a released index when one exists, otherwise takes the counter. For example, with
	 * newIndex 5 and free {2}, the first call returns 2 and the next returns 5, leaving newIndex
	 * at 6.
	 */
	private int getFreeIndex()
	{
		int freeIndex = freeIndices.poll(-1);
		assert freeIndex == -1 || freeIndex < newIndex;
		if(freeIndex != -1) return freeIndex;
		return newIndex++;
	}

	/**
	 * Not synchronized itself. Its only caller, add, runs under the monitor.
	 */
	private TimeSeriesGroup.SharedFields addIfAbsent(TimeSeriesGroup.SharedFields commonFields)
	{
		TimeSeriesGroup.SharedFields interned = sharedFields.get(commonFields);
		return interned != null ? interned : add(commonFields);
	}

	/**
	 * Builds a new instance whose strings are interned, so equal shared fields also share their
	 * string instances.
	 */
	private TimeSeriesGroup.SharedFields add(TimeSeriesGroup.SharedFields commonField)
	{
		assert !sharedFields.contains(commonField);
		String[] domainParameterIds = getDomainParameterIds(commonField);
		String interedTimeStep = TextUtils.intern(commonField.getEncodedTimeStep());
		String interedAggregationPeriod = TextUtils.intern(commonField.getEncodedAggregationPeriod());
		String interedCycle = TextUtils.intern(commonField.getEncodedCycle());
		TimeSeriesType timeSeriesType = commonField.getTimeSeriesType();
		TimeSeriesValueType valueType = commonField.getValueType();
		boolean ensemble = commonField.isEnsemble();
		boolean modifier = commonField.isModifier();
		TimeSeriesGroup.SharedFields interned = new TimeSeriesGroup.SharedFields(domainParameterIds, interedTimeStep, interedAggregationPeriod, interedCycle, timeSeriesType, valueType, ensemble, modifier);
		boolean added = sharedFields.add(interned);
		assert added;
		return interned;
	}

	private static String[] getDomainParameterIds(TimeSeriesGroup.SharedFields commonField)
	{
		// Copies the domain parameter ids into a new array, interning each one.
		return Clasz.strings.newArrayFromMapped(commonField.domainParameterIds, o -> TextUtils.intern((String)o));
	}

	/**
	 * @return the registered timeSeriesGroup that is equal to the timeSeriesGroup,
	 * if it has been added (and never been removed)
	 * NEVER add a timeSeriesGroup without correct identity
	 * @param timeSeriesGroup the timeSeriesGroup to look up, returned as is when already resolved
	 */
	public TimeSeriesGroup get(TimeSeriesGroup timeSeriesGroup)
	{
		if(timeSeriesGroup.isResolved()) return timeSeriesGroup;
		ConcurrentEntrySet<TimeSeriesGroup> actSet = timeSeriesGroup.isSingular() ? singulars : plurals;
		return actSet.getEqualValue(timeSeriesGroup);
	}

	public int size()
	{
		return size;
	}

	/**
	 * Writes the count and then each set in list order. That order is the index
	 * writeTimeSeriesGroup stores and the position readSharedFields rebuilds.
	 */
	private static void writeSharedFields(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets)
		throws IOException
	{
		out.writeInt(uniqueCommonFieldSets.size());
		for(int i = 0, count = uniqueCommonFieldSets.size(); i < count; i++) writeSharedFields(out, uniqueStrings, uniqueCommonFieldSets.get(i));
	}

	/**
	 * The header holds the total, newIndex (so the reader can size its index-addressed arrays and
	 * rebuild the free indices) and the two counts. All singulars are written before any plural,
	 * because reading a plural resolves its component indices against groups already read.
	 */
	private void writeTimeSeriesGroups(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		IntSet singularGroups, IntSet pluralGroups, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets,
		UniqueList<IdSequence> uniqueIdSequences)
		throws IOException
	{
		assert newIndex >= size;
		assert size == singulars.size() + plurals.size() : "size != singulars.size() + plurals.size()";
		out.writeInt(singularGroups.size() + pluralGroups.size());
		out.writeInt(newIndex);
		out.writeInt(singularGroups.size());
		out.writeInt(pluralGroups.size());

		for(TimeSeriesGroup timeSeriesGroup : singulars)
		{
			if(!singularGroups.contains(timeSeriesGroup.getIndex())) continue;
			writeTimeSeriesGroup(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, uniqueCommonFieldSets, pluralGroups, timeSeriesGroup);
		}
		for(TimeSeriesGroup timeSeriesGroup : plurals)
		{
			if(!pluralGroups.contains(timeSeriesGroup.getIndex())) continue;
			writeTimeSeriesGroup(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, uniqueCommonFieldSets, pluralGroups, timeSeriesGroup);
		}
	}

	/**
	 * rows is indexed by group index, and a non-zero entry marks a cached group. Every marked
	 * plural contributes its ids and all of its component singulars, marked or not, so its
	 * references can be resolved on read. For example, rows [0,2] with plural 1 over singulars 4
	 * and 5 gives plurals {1} and singulars {4,5}. The last loop throws if a marked index belongs
	 * to no live group.
	 */
	private void findIndexedGroups(int[] rows, IntSet filteredSingulars, IntSet filteredPlurals, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		UniqueList<IdSequence> uniqueIdSequences, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets)
	{
		for(TimeSeriesGroup timeSeriesGroup : plurals)
		{
			int index = timeSeriesGroup.getIndex();
			// Indices past the end of rows count as not cached.
			if(index >= rows.length || rows[index] == 0 ) continue;

			filteredPlurals.add(index);
			addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getParameterIdSequence());
			addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getQualifierSetId());
			addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getLocationIdSequence());
			int size = timeSeriesGroup.size();
			for(int i = 0; i < size; i++)
			{
				TimeSeriesGroup singular = timeSeriesGroup.get(i);
				addSingularGroup(filteredSingulars, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, uniqueCommonFieldSets, singular);
			}
		}
		for(TimeSeriesGroup timeSeriesGroup : singulars)
		{
			int index = timeSeriesGroup.getIndex();
			if(index >= rows.length || rows[index] == 0 ) continue;
			addSingularGroup(filteredSingulars, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, uniqueCommonFieldSets, timeSeriesGroup);
		}
		for(int index = 0; index < rows.length; index++)
		{
			if(rows[index] != 0 && !filteredSingulars.contains(index) && !filteredPlurals.contains(index))
				throw new IllegalStateException("cached row no longer in groups");
		}
	}

	private static void addSingularGroup(IntSet filteredSingulars, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		UniqueList<IdSequence> uniqueIdSequences, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets, TimeSeriesGroup singular)
	{
		assert singular.isSingular();
		// IntSet.add returning false means the singular was already collected through another
		// plural, so its ids are not gathered twice.
		if(!filteredSingulars.add(singular.getIndex())) return;

		addSharedFields(uniqueStrings, uniqueCommonFieldSets, singular);
		addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, singular.getLocationId());
		addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, singular.getParameterId());
		addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, singular.getQualifierSetId());
	}

	private static void addSharedFields(UniqueList<String> uniqueStrings, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets, TimeSeriesGroup singular)
	{
		TimeSeriesGroup.SharedFields sharedFields = singular.getSharedFields();
		// A shared field set reached earlier has already had its strings collected.
		if(!uniqueCommonFieldSets.add(sharedFields)) return;

		addIfAbsent(uniqueStrings, sharedFields.getEncodedTimeStep());
		addIfAbsent(uniqueStrings, sharedFields.getEncodedCycle());
		addIfAbsent(uniqueStrings, sharedFields.getEncodedAggregationPeriod());
		for(String id : sharedFields.domainParameterIds) addIfAbsent(uniqueStrings, id);
	}

	/**
	 * Field order must match readSharedFieldsInstance: id count, domain parameter ids, time step,
	 * aggregation period, cycle, type id, value type id, ensemble flag, modifier flag. A null
	 * string is written as -1.
	 */
	private static void writeSharedFields(DataOutput out, UniqueList<String> uniqueStrings, TimeSeriesGroup.SharedFields commonFieldSet)
		throws IOException
	{
		out.writeInt(commonFieldSet.domainParameterIds.length);
		for(int i = 0, count =commonFieldSet.domainParameterIds.length; i < count; i++)
		{
			writeString(out, uniqueStrings, commonFieldSet.domainParameterIds[i]);
		}
		writeString(out, uniqueStrings, commonFieldSet.getEncodedTimeStep());
		writeString(out, uniqueStrings, commonFieldSet.getEncodedAggregationPeriod());
		writeString(out, uniqueStrings, commonFieldSet.getEncodedCycle());
		out.writeInt(commonFieldSet.getTimeSeriesType().getIntId());
		out.writeInt(commonFieldSet.getValueType().getIntId());
		out.writeBoolean(commonFieldSet.isEnsemble());
		out.writeBoolean(commonFieldSet.isModifier());
	}

	/**
	 * Record layout: index, shared field index, parameter, qualifier and location ids, size. A
	 * size above 1 is followed by component references; otherwise the record ends with the number
	 * of written plurals that reference this singular.
	 */
	private void writeTimeSeriesGroup(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		UniqueList<IdSequence> uniqueIdSequences, UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets, IntSet filteredPlurals, TimeSeriesGroup timeSeriesGroup)
		throws IOException
	{
		assert timeSeriesGroup.isResolved();
		out.writeInt(timeSeriesGroup.getIndex());
		int commonFieldIndex = uniqueCommonFieldSets.indexOf(timeSeriesGroup.getSharedFields());
		assert commonFieldIndex != -1;
		out.writeInt(commonFieldIndex);
		writeIdSequence(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getParameterIdSequence());
		writeIdSequence(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getQualifierSetId());
		writeIdSequence(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, timeSeriesGroup.getLocationIdSequence());

		int size = timeSeriesGroup.size();
		out.writeInt(size);

		if(size > 1) writeSingularGroupReferences(out, timeSeriesGroup);
		else {
			// number of written plural groups referencing this singular
			assert timeSeriesGroup.getPluralGroupsSize() >= 0;
			// Counts only plurals that are being written. For example, a singular used by 3
			// plurals of which 1 is cached writes 1, so the reader's capacity hint matches the
			// links it will actually rebuild.
			out.writeInt(getCachedPluralGroupSize(filteredPlurals, timeSeriesGroup));
		}
	}

	/**
	 * Writes the first component index raw, then size-1 deltas. For example, indices 4, 5, 9 give
	 * 4 and deltas [1, 4]. A zero delta is asserted against because readSingularGroupReferences
	 * rejects it as damage.
	 */
	private void writeSingularGroupReferences(DataOutput out, TimeSeriesGroup plural) throws IOException
	{
		assert plural.isPlural();
		int count = plural.size() - 1;
		ensureCapacityBuffers(count);
		int[] buffer = intBuffer;
		int index = plural.get(0).getIndex();
		out.writeInt(index);
		for(int i = 0; i < count; i++)
		{
			int newIndex = plural.get(i + 1).getIndex();
			int delta = newIndex - index;
			assert delta != 0 : "equal time series in plural group, this is not allowed: " + plural.get(i) + " " + plural.get(i + 1);
			buffer[i] = delta;
			index = newIndex;
		}
		writeInts(out, buffer, count, compressBuffer, byteBuffer);
	}

	/**
	 * Counts how many of the singular's plurals are in the set being written.
	 */
	private static int getCachedPluralGroupSize(IntSet filteredPlurals, TimeSeriesGroup singular)
	{
		assert singular.isSingular();
		int filteredPluralSize = 0;
		int pluralGroupsSize = singular.getPluralGroupsSize();
		for(int i = 0; i < pluralGroupsSize; i++)
		{
			TimeSeriesGroup plural = singular.getPluralGroup(i);
			if(filteredPlurals.contains(plural.getIndex()))
			{
				filteredPluralSize++;
			}
		}
		return filteredPluralSize;
	}

	/**
	 * Sections are consumed in write order. The final size checks in readGroups compare whole set
	 * sizes, so the group sets must be empty beforehand, for example after clear. Qualifier set
	 * ids come before id sequences because id sequences may refer to them.
	 */
	public synchronized void read(FastDataInputStream in) throws Exception
	{
		String[] uniqueStrings = CacheFileUtils.readUniqueStringsArray(in);
		readUniqueQualifierSetIds(in, uniqueStrings);
		readUniqueIdSequences(in, uniqueStrings);
		readSharedFields(in, uniqueStrings);
		readGroups(in, uniqueStrings);
	}

	private void readSharedFields(DataInput in, String[] uniqueStrings) throws IOException
	{
		int count = in.readInt();
		// A new list in file order, so each stored shared field index addresses the right entry.
		sharedFields = new UniqueList<>(count);
		for(int i = 0; i < count; i++)
		{
			readSharedFieldsInstance(in, uniqueStrings);
		}
	}

	private void readSharedFieldsInstance(DataInput in, String[] uniqueStrings) throws IOException
	{
		int domainParameterCount = in.readInt();
		String[] domainParameterIds =  Clasz.strings.newArray(domainParameterCount);
		for(int i = 0; i < domainParameterCount; i++)
		{
			domainParameterIds[i] = readString(in, uniqueStrings);
		}
		// Both fixers are applied to the time step and aggregation period as they are read; the
		// cycle is used unchanged.
		String encodedTimeStep = InvalidEncodedTimeStepFixer.fix(readString(in, uniqueStrings));
		String encodedAggregationPeriod = InvalidEncodedAggregationPeriodFixer.fix(readString(in, uniqueStrings));
		String encodedCycle = readString(in, uniqueStrings);
		// An unknown int id yields null and is reported as cache damage.
		TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(in.readInt());
		if(timeSeriesType == null) throw new IOException("timeSeriesType == null, cache damaged");
		TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(in.readInt());
		if(valueType == null) throw new IOException("valueType == null, cache damaged");
		boolean ensemble = in.readBoolean();
		boolean modifier = in.readBoolean();
		TimeSeriesGroup.SharedFields commonField = new TimeSeriesGroup.SharedFields(domainParameterIds, encodedTimeStep, encodedAggregationPeriod, encodedCycle, timeSeriesType, valueType, ensemble, modifier);
		sharedFields.add(commonField);
	}

	private void readGroups(FastDataInputStream in, String[] uniqueStringIds) throws IOException
	{
		int groupCount = in.readInt();
		int newGroupIndex = in.readInt();
		assert newGroupIndex >= groupCount;
		// newIndex is set first because readGroup checks every stored index against it.
		this.newIndex = newGroupIndex;

		int singularCount = in.readInt();
		int pluralCount = in.readInt();
		if(groupCount != singularCount + pluralCount) throw new IOException("count != singularCount + pluralCount");
		singulars.ensureCapacity(singularCount);
		plurals.ensureCapacity(pluralCount);

		// Both arrays are addressed by group index. pluralGroupsSizes keeps each singular's stored
		// plural count until the plurals that reference it are read.
		TimeSeriesGroup[] readTimeSeriesGroups = new TimeSeriesGroup[newGroupIndex];
		int[] pluralGroupsSizes = new int[newGroupIndex]; // store to correct plural sizes afterward
		long lastInterruptCheck = Long.MIN_VALUE;
		for(int i = 0; i < groupCount; i++)
		{
			// Checks for thread interruption (timed through lastInterruptCheck), so a long read
			// can be stopped.
			lastInterruptCheck = ThreadUtils.checkInterrupted(lastInterruptCheck);
			readGroup(in, uniqueStringIds, readTimeSeriesGroups, pluralGroupsSizes);
		}
		// Empty slots become the free indices, and standalone qualifier ids are rebuilt from the
		// singulars read.
		updateFreeIndices(readTimeSeriesGroups);
		updateStandAloneQualifierIds(readTimeSeriesGroups);
		if(singulars.size() != singularCount) throw new IOException("singulars.size() != singularCount");
		if(plurals.size() != pluralCount) throw new IOException("plurals.size() != pluralCount");
		// size is set only after all the checks have passed.
		size = groupCount;
	}

	/**
	 * Scans in index order. A qualifier reference identical to the previous one seen is skipped
	 * cheaply, and plural groups add nothing.
	 */
	private void updateStandAloneQualifierIds(TimeSeriesGroup[] readTimeSeriesGroups)
	{
		standaloneUsedQualifierIds.clear();
		CharSequence lastQ = null;
		for(TimeSeriesGroup timeSeriesGroup : readTimeSeriesGroups)
		{
			if(timeSeriesGroup == null) continue;
			CharSequence q = timeSeriesGroup.getQualifierSetId();
			if(q == null || q == lastQ) continue;
			lastQ = q;
			if(timeSeriesGroup.isPlural()) continue;
			if(q.getClass() == String.class) standaloneUsedQualifierIds.add((String)q);
		}
	}

	/**
	 * Every null slot is an index no group holds. For example, newIndex 5 with groups at 0, 1 and
	 * 3 gives free {2, 4}.
	 */
	private void updateFreeIndices(TimeSeriesGroup[] readTimeSeriesGroups)
	{
		IntSet freeIndices = this.freeIndices;
		freeIndices.clear();
		assert readTimeSeriesGroups.length == newIndex;
		for(int i = 0; i < readTimeSeriesGroups.length; i++)
		{
			TimeSeriesGroup timeSeriesGroup = readTimeSeriesGroups[i];
			assert timeSeriesGroup == null || i == timeSeriesGroup.getIndex();
			if(timeSeriesGroup == null) freeIndices.add(i);
		}
	}

	/**
	 * Rejects an index that is negative, at or above newIndex, or already filled before it builds
	 * and registers the group.
	 */
	private void readGroup(FastDataInputStream in, String[] uniqueStringIds, TimeSeriesGroup[] timeSeriesGroups,
		int[] pluralGroupsSizes) throws IOException
	{
		assert timeSeriesGroups.length == newIndex : timeSeriesGroups.length + " " + newIndex;
		int index = in.readInt();
		if(index < 0) throw new IOException("groupIndex < 0, cache damage");
		if(index >= newIndex) throw new IOException("groupIndex " + index + " >= newIndex " + newIndex + ", cache damage");
		if(timeSeriesGroups[index] != null)
		{
			throw new IOException("duplicate time series group index,  groups[" + index + "] != null, cache damaged");
		}
		TimeSeriesGroup timeSeriesGroup = readPrimaryTimeSeriesGroup(in, uniqueStringIds, timeSeriesGroups, pluralGroupsSizes, index);
		timeSeriesGroups[index] = timeSeriesGroup;

		registerTimeSeriesGroup(timeSeriesGroup);
		// Only the singular version moves here; reading never bumps the plural version.
		if(timeSeriesGroup.isSingular()) singularVersion.incrementAndGet();
	}

	/**
	 * A singular record stores its plural count, while a plural record stores component
	 * references. Because all singulars come first in the file, every referenced singular already
	 * has its count in pluralGroupsSizes when a plural is linked.
	 */
	private TimeSeriesGroup readPrimaryTimeSeriesGroup(FastDataInputStream in, String[] uniqueStringIds,
		TimeSeriesGroup[] allTimeSeriesGroups, int[] pluralGroupsSizes, int index) throws IOException
	{

		int commonFieldIndex = in.readInt();
		// Depends on readSharedFields having filled the list with the same order the writer used.
		TimeSeriesGroup.SharedFields commonFields = sharedFields.get(commonFieldIndex);
		CharSequence parameterIdSequence = readIdSequence(in, uniqueStringIds);
		CharSequence qualifierId = readIdSequence(in, uniqueStringIds);
		CharSequence locationIdSequence = readIdSequence(in, uniqueStringIds);
		if(locationIdSequence == null) throw new IOException("Location id is missing, cache damaged");

		int size = in.readInt();
		if(size < 1) throw new IOException("size < 1, cache damaged");

		TimeSeriesGroup[] pluralGroups;
		if(size == 1)
		{
			pluralGroups = null;
			int usedInCount = in.readInt();
			if(usedInCount < 0) throw new IOException("minCapacity " + usedInCount + " < 0, cache damaged");
			pluralGroupsSizes[index] = usedInCount;
		}
		else
		{
			pluralGroups = TimeSeriesGroup.clasz.newArray(size);
			readSingularGroupReferences(in, allTimeSeriesGroups, pluralGroups);
		}

		TimeSeriesGroup timeSeriesGroup = TimeSeriesGroup.create(commonFields, parameterIdSequence, qualifierId,
			locationIdSequence, index, pluralGroups);

		if(pluralGroups != null) updatePluralGroupReferences(timeSeriesGroup, pluralGroups, pluralGroupsSizes);

		return timeSeriesGroup;
	}

	/**
	 * Inverse of writeSingularGroupReferences: the first index is stored raw, then each delta is
	 * added. For example, 4 with deltas [1, 4] resolves slots 4, 5 and 9.
	 */
	private void readSingularGroupReferences(FastDataInputStream in, TimeSeriesGroup[] allTimeSeriesGroups,
		TimeSeriesGroup[] result) throws IOException
	{
		int count = result.length - 1;
		ensureCapacityBuffers(count);
		int[] buffer = intBuffer;

		int index = in.readInt();
		readInts(in, count, buffer, compressBuffer, byteBuffer);

		result[0] = getSingularGroup(allTimeSeriesGroups, index);
		for(int i = 0; i < count; i++)
		{
			int delta = buffer[i];
			if(delta == 0) throw new IOException("index delta == 0, cache damaged");
			int newIndex = index + delta;
			result[i + 1] = getSingularGroup(allTimeSeriesGroups, newIndex);
			index = newIndex;
		}
	}

	/**
	 * Each resolved index must be in range, filled and singular; anything else is cache damage.
	 */
	private static TimeSeriesGroup getSingularGroup(TimeSeriesGroup[] allTimeSeriesGroups, int index) throws IOException
	{
		if(index < 0) throw new IOException("index " + index + " < 0, cache damaged");
		if(index >= allTimeSeriesGroups.length) throw new IOException("index " + index + " > group count, cache damaged");
		TimeSeriesGroup result = allTimeSeriesGroups[index];
		if(result ==  null) throw new IOException("groups[" + index + "] == null, cache damaged");
		if(!result.isSingular()) throw new IOException("!groups[" + index + "].isSingular(), cache damaged");
		return result;
	}

	/**
	 * Tries compression only for 10 or more values, and keeps it only when it beats the raw
	 * count×4 bytes. For example, 20 ints take 80 raw bytes; a compressed size of 30 writes true,
	 * 30 and the 30 bytes. Otherwise false and big-endian raw ints follow.
	 */
	private static void writeInts(DataOutput out, int[] values, int count, byte[] compressBuffer, byte[] bytes) throws IOException
	{
		if(count >= 10)
		{
			int compressCount = CompressUtils.compress(values, 0, count, compressBuffer, 0, compressBuffer.length,
				IntArrayUtils.min(values), IntArrayUtils.max(values), bytes);
			if(compressCount < count * 4)
			{
				out.writeBoolean(true);
				out.writeInt(compressCount);
				out.write(compressBuffer, 0, compressCount);
				return;
			}
		}
		out.writeBoolean(false);
		BinaryUtils.copy(values, 0, count, bytes, 0, count * 4, ByteOrder.BIG_ENDIAN);
		out.write(bytes, 0, count * 4);
	}

	private static void readInts(FastDataInputStream in, int count, int[] result, byte[] compressBuffer, byte[] bytes)
		throws IOException
	{
		// The leading flag written by writeInts chooses the branch. A DataFormatException from
		// expansion is rethrown as IOException.
		boolean compressed = in.readBoolean();
		if(compressed)
		{
			try
			{
				int compressedSize = in.readInt();
				in.readFully(compressBuffer, 0, compressedSize);
				CompressUtils.expand(compressBuffer, 0, compressedSize, result, 0, count, bytes);
			}
			catch(DataFormatException e)
			{
				throw new IOException(e);
			}
		}
		else
		{
			in.readFully(bytes, 0, count * 4);
			BinaryUtils.copy(bytes, 0, count * 4, result, 0, count, NumberType.INT32, 0);
		}
	}

	/**
	 * Returns early when the int buffer already holds count values; since all three buffers grow
	 * together, that check covers them all. The byte buffer holds 4 bytes per int, and the
	 * compress buffer holds the worst-case compressed size plus 8.
	 */
	private void ensureCapacityBuffers(int count)
	{
		if(intBuffer.length >= count) return;

		int capacity = ObjectArrayUtils.newCapacity(count);
		intBuffer = Clasz.ints.resizeArray(intBuffer, capacity);
		byteBuffer = ByteArrayUtils.resize(byteBuffer, capacity * 4);
		compressBuffer = ByteArrayUtils.resize(compressBuffer, CompressUtils.getMaxCompressedSize(capacity, NumberType.INT32) + 8);
	}

	/**
	 * Links the plural into each component singular, passing the count stored for that singular as
	 * the minimum capacity.
	 */
	private static void updatePluralGroupReferences(TimeSeriesGroup plural, TimeSeriesGroup[] singulars,
		int[] pluralGroupsSizes)
	{
		assert plural.isPlural();
		for(TimeSeriesGroup singular : singulars)
		{
			int minCapacity = pluralGroupsSizes[singular.getIndex()];
			assert minCapacity > 0 : "minCapacity <= 0, duplicated singular groups in plurals: " + plural + ", " + singulars[0];
			singular.addPluralGroup(plural, minCapacity);
		}
	}

	private static String readString(DataInput in, String[] uniqueStringIds) throws IOException
	{
		int index = in.readInt();
		return getString(uniqueStringIds, index);
	}

	/**
	 * -1 means null; any other index must fall inside the string pool.
	 */
	private static String getString(String[] uniqueStringIds, int index) throws IOException
	{
		if(index == -1) return null;
		if(index < uniqueStringIds.length) return uniqueStringIds[index];
		throw new IOException("cache damaged can not found string with index " + index);
	}

	/**
	 * Resolves an id inside a sequence using the ranges split at QUALIFIER_SET_ID_OFFSET.
	 */
	private CharSequence getId(String[] uniqueStringIds, int index) throws IOException
	{
		if(index >= QUALIFIER_SET_ID_OFFSET)
		{
			return uniqueQualifierSetIds.get(index - QUALIFIER_SET_ID_OFFSET);
		}
		return getString(uniqueStringIds, index);
	}

	/**
	 * Three ranges: offset and above is a qualifier set id, -1 up to the offset is a string (or
	 * null), and below -1 is an id sequence. For example, -2 maps back to id sequence 0.
	 */
	private CharSequence readIdSequence(DataInput in, String[] uniqueStringIds)
		throws IOException
	{
		int index = in.readInt();
		if(index >= QUALIFIER_SET_ID_OFFSET)
		{
			return uniqueQualifierSetIds.get(index - QUALIFIER_SET_ID_OFFSET);
		}
		if(index >= -1)
		{
			return getString(uniqueStringIds, index);
		}
		else
		{
			index = -index - 2;
			CharSequence id = uniqueIdSequences.get(index);
			if(id != null) return id;
			throw new IOException("cache damaged can not found id sequence with index " + index);
		}
	}

	private static void writeString(DataOutput out, UniqueList<String> uniqueStrings, String s)
		throws IOException
	{
		int index = getStringIndex(uniqueStrings, s);
		out.writeInt(index);
	}

	/**
	 * Only String and QualifierSetId elements are handled; the class checks are exact.
	 */
	private static int getIdIndex(UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		CharSequence id)
	{
		if(id == null) return -1;
		if(id.getClass() == String.class) return getStringIndex(uniqueStrings, (String)id);
		else return getQualifierSetIdIndex(uniqueQualifierSetIds,(QualifierSetId)id);
	}

	private static int getQualifierSetIdIndex(UniqueList<QualifierSetId> uniqueQualifierSetIds, QualifierSetId id)
	{
		int index = uniqueQualifierSetIds.indexOf(id);
		assert index != -1;
		return index + QUALIFIER_SET_ID_OFFSET;
	}

	private static int getStringIndex(UniqueList<String> uniqueStrings, String string)
	{
		if(string == null) return -1;
		int index = uniqueStrings.indexOf(string);
		assert index != -1;
		return index;
	}

	/**
	 * Inverse of readIdSequence. For example, string 7 is written as 7, qualifier set 2 as
	 * offset+2, and id sequence 3 as -5.
	 */
	private static void writeIdSequence(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds,
		UniqueList<IdSequence> uniqueIdSequences, CharSequence idSequence)
		throws IOException
	{
		if(idSequence == null) out.writeInt(-1);
		else if(idSequence.getClass() == String.class)
		{
			int index = uniqueStrings.indexOf((String)idSequence);
			assert index != -1;
			out.writeInt(index);
		}
		else if(idSequence.getClass() == QualifierSetId.class)
		{
			int index = uniqueQualifierSetIds.indexOf((QualifierSetId)idSequence);
			assert index != -1;
			out.writeInt(index + QUALIFIER_SET_ID_OFFSET);
		}
		else
		{
			int index = uniqueIdSequences.indexOf((IdSequence)idSequence);
			assert index != -1;
			out.writeInt(-index - 2);
		}
	}

	/**
	 * The String[] cast holds because writeUniqueQualifierSetId stores string pool indices only,
	 * so readUniqueIds never sees the qualifier range. An IllegalArgumentException raised while
	 * filling is rethrown as IOException.
	 */
	private void readUniqueQualifierSetIds(FastDataInputStream in, String[] uniqueStringIds) throws IOException
	{
		try
		{
			uniqueQualifierSetIds = new UniqueList<>(ObjectArrayUtils.fill(QualifierSetId.clasz.newArray(in.readInt()),
				() -> {
					try
					{
						return new QualifierSetId((String[])readUniqueIds(in, uniqueStringIds));
					}
					catch(IOException e)
					{
						// rethrow the checked exception unchanged from within the supplier
						throw sneakyThrow(e);
					}
				}));
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	private void readUniqueIdSequences(FastDataInputStream in, String[] uniqueStringIds) throws IOException
	{
		try
		{
			uniqueIdSequences = new UniqueList<>(ObjectArrayUtils.fill(IdSequence.clasz.newArray(in.readInt()),
				() -> {
					try
					{
						return new IdSequence(readUniqueIds(in, uniqueStringIds));
					}
					catch(IOException e)
					{
						// rethrow the checked exception unchanged from within the supplier
						throw sneakyThrow(e);
					}
				}));
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Layout is count, first id, then count-1 deltas. For example, first 3 with deltas [2, 1]
	 * yields ids 3, 5 and 6. A String[] is allocated unless some id falls in the qualifier set
	 * range.
	 */
	private CharSequence[] readUniqueIds(FastDataInputStream in, String[] uniqueStringIds) throws IOException
	{
		int count = in.readInt();
		if(count < 0) throw new IOException("stringCount < 0, cache damaged");
		int firstId = in.readInt();
		int buffersCount = count - 1;
		ensureCapacityBuffers(buffersCount);
		readInts(in, buffersCount, intBuffer, compressBuffer, byteBuffer);
		CharSequence[] ids = !containsQualifierId(firstId, intBuffer, buffersCount) ?
			Clasz.strings.newArray(count) : Clasz.charSequences.newArray(count);
		ids[0] = getId(uniqueStringIds, firstId);
		int[] deltas = intBuffer;
		for(int i = 0, id = firstId; i < buffersCount; i++)
		{
			id += deltas[i];
			ids[i + 1] = getId(uniqueStringIds, id);
		}
		return ids;
	}

	/**
	 * Replays the deltas to check whether any id reaches QUALIFIER_SET_ID_OFFSET.
	 */
	private static boolean containsQualifierId(int firstId, int[] deltas, int deltaCount)
	{
		if(firstId >= QUALIFIER_SET_ID_OFFSET) return true;
		for(int i = 0, id = firstId; i < deltaCount; i++)
		{
			id += deltas[i];
			if(id >= QUALIFIER_SET_ID_OFFSET) return true;
		}
		return false;
	}

	/**
	 * Gathers everything the marked rows reach. Strings and qualifier set ids are sorted before
	 * anything is written, so every index in the file refers to the sorted positions. Sections
	 * then follow the order read expects.
	 */
	public synchronized void write(DataOutput out, int[] rows) throws IOException
	{
		IntSet filteredSingulars = new IntSet();
		IntSet filteredPlurals = new IntSet();
		UniqueList<QualifierSetId> uniqueQualifierSetIds = new UniqueList<>();
		UniqueList<String> uniqueStrings = new UniqueList<>();
		UniqueList<TimeSeriesGroup.SharedFields> uniqueCommonFieldSets = new UniqueList<>();
		UniqueList<IdSequence> uniqueIdSequences = new UniqueList<>();
		findIndexedGroups(rows, filteredSingulars, filteredPlurals, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, uniqueCommonFieldSets);

		uniqueStrings.sort();
		uniqueQualifierSetIds.sort();

		writeStringPool(out, uniqueStrings);
		writeUniqueQualifierSetIds(out, uniqueStrings, uniqueQualifierSetIds);
		writeUniqueIdSequences(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences);
		writeSharedFields(out, uniqueStrings, uniqueCommonFieldSets);
		writeTimeSeriesGroups(out, uniqueStrings, uniqueQualifierSetIds, filteredSingulars, filteredPlurals, uniqueCommonFieldSets, uniqueIdSequences);
	}

	/**
	 * Writes the count and then each string through writeUTF, which throws for strings whose
	 * encoded form exceeds 65535 bytes.
	 */
	private static void writeStringPool(DataOutput out, UniqueList<String> uniqueStringIds) throws IOException
	{
		out.writeInt(uniqueStringIds.size());
		for(int i = 0, size = uniqueStringIds.size(); i < size; i++) out.writeUTF(uniqueStringIds.get(i));
	}

	/**
	 * Clears the list in place and re-interns only the id sequences that remaining plurals still
	 * reference.
	 */
	private void removeUnusedIdSequences()
	{
		UniqueList<IdSequence> newIdSequences = uniqueIdSequences;
		newIdSequences.clear();
		for(TimeSeriesGroup group : plurals)
		{
			addIfAbsent(newIdSequences, group.getParameterIdSequence());
			addIfAbsent(newIdSequences, group.getQualifierSetId());
			addIfAbsent(newIdSequences, group.getLocationIdSequence());
		}
	}

	private static void addIfAbsent(UniqueList<IdSequence> uniqueIdSequences, CharSequence idSequence)
	{
		if(idSequence == null) return;
		// Plain strings and qualifier set ids have their own storage, so only IdSequence values
		// are kept.
		if(idSequence.getClass() != IdSequence.class) return;
		uniqueIdSequences.intern((IdSequence)idSequence);
	}

	private void writeUniqueQualifierSetIds(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds)
		throws IOException
	{
		out.writeInt(uniqueQualifierSetIds.size());
		for(int i = 0, size = uniqueQualifierSetIds.size(); i < size; i++)
		{
			writeUniqueQualifierSetId(out, uniqueStrings, uniqueQualifierSetIds.get(i));
		}
	}

	private void writeUniqueIdSequences(DataOutput out, UniqueList<String> uniqueStrings, UniqueList<QualifierSetId> uniqueQualifierSetIds, UniqueList<IdSequence> uniqueIdSequences)
		throws IOException
	{
		out.writeInt(uniqueIdSequences.size());
		for(int i = 0, size = uniqueIdSequences.size(); i < size; i++)
		{
			writeUniqueIdSequence(out, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences.get(i));
		}
	}

	/**
	 * Layout is size, first index, then deltas between consecutive element indices. Elements may
	 * be strings or qualifier set ids. For example, indices [7, 2, 9] write 3, 7 and deltas [-5,
	 * 7].
	 */
	private void writeUniqueIdSequence(DataOutput out, UniqueList<String> uniqueStrings,
		UniqueList<QualifierSetId> uniqueQualifierSetIds, IdSequence idSequence)
		throws IOException
	{
		out.writeInt(idSequence.size());
		int buffersCount = idSequence.size() - 1;
		ensureCapacityBuffers(buffersCount);
		int firstIndex = getIdIndex(uniqueStrings, uniqueQualifierSetIds, idSequence.get(0));
		out.writeInt(firstIndex);
		int[] deltas = intBuffer;
		int previousIndex = firstIndex;
		for(int i = 0; i < buffersCount; i++)
		{
			int currentIndex = getIdIndex(uniqueStrings, uniqueQualifierSetIds, idSequence.get(i + 1));
			deltas[i] = currentIndex - previousIndex;
			previousIndex = currentIndex;
		}
		writeInts(out, deltas, buffersCount, compressBuffer, byteBuffer);
	}

	/**
	 * Same layout as writeUniqueIdSequence, but every element is a string pool index.
	 */
	private void writeUniqueQualifierSetId(DataOutput out, UniqueList<String> uniqueStrings, QualifierSetId id)
		throws IOException
	{
		out.writeInt(id.size());
		int buffersCount = id.size() - 1;
		ensureCapacityBuffers(buffersCount);
		int firstTagIndex = getStringIndex(uniqueStrings, id.get(0));
		out.writeInt(firstTagIndex);
		int[] deltas = intBuffer;
		int previousTagIndex = firstTagIndex;
		for(int i = 0; i < buffersCount; i++)
		{
			int currentTagIndex = getStringIndex(uniqueStrings, id.get(i + 1));
			deltas[i] = currentTagIndex - previousTagIndex;
			previousTagIndex = currentTagIndex;
		}
		writeInts(out, deltas, buffersCount, compressBuffer, byteBuffer);
	}

	@Override
	public long getMemorySize()
	{
		// The sum of the shallow size and the parts; each part is estimated separately below.
		return clasz.getShallowMemorySize() + getSingularMemorySize() + getPluralMemorySize() + getQualifierSetIdsMemorySize() +
			getIdSequencesMemorySize() + getSharedFieldsMemorySize();
	}

	public long getPluralMemorySize()
	{
		long memorySize = plurals.getShallowMemUsage();
		// Adds what the plurals themselves take.
		for(TimeSeriesGroup plurals : plurals) memorySize += plurals.getMemorySize();

		// One identity map is shared by all singulars' calls that size their references to
		// plurals.
		IdentityHashMap<Object,Object> identitySet = new IdentityHashMap<>(1_000);
		for(TimeSeriesGroup singular : singulars) memorySize += singular.getPluralGroupReferenceMemorySize(identitySet);
		return memorySize;
	}

	public long getSingularMemorySize()
	{
		long memorySize = singulars.getShallowMemUsage();
		for(TimeSeriesGroup singular : singulars) memorySize += singular.getMemorySize();
		return memorySize;
	}

	/**
	 * Synchronized because clear and read replace the list.
	 */
	public synchronized long getQualifierSetIdsMemorySize()
	{
		long memorySize = uniqueQualifierSetIds.getShallowMemorySize();
		for(int i = 0, size = uniqueQualifierSetIds.size(); i < size; i++)
			memorySize += uniqueQualifierSetIds.get(i).getMemorySize();
		return memorySize;
	}

	public synchronized long getIdSequencesMemorySize()
	{
		long memorySize = uniqueIdSequences.getShallowMemorySize();
		for(int i = 0, size = uniqueIdSequences.size(); i < size; i++)
			memorySize += uniqueIdSequences.get(i).getMemorySize();
		return memorySize;
	}

	private long getSharedFieldsMemorySize()
	{
		long memorySize = sharedFields.getShallowMemorySize();
		for(int i = 0; i < sharedFields.size(); i++)
		{
			memorySize += sharedFields.get(i).getMemorySize();
		}
		return memorySize;
	}

	/**
	 * Every current group is marked removed before the sets are emptied, so holders of old
	 * instances can tell they are gone. The versions are bumped rather than reset, so stamps
	 * already cached on locations and parameters cannot match again. Indices restart at 0.
	 */
	public synchronized void clear()
	{
		uniqueQualifierSetIds = new UniqueList<>(100);
		uniqueIdSequences = new UniqueList<>(1_000);
		sharedFields = new UniqueList<>(100);
		singulars.forEach(TimeSeriesGroup::markRemoved);
		plurals.forEach(TimeSeriesGroup::markRemoved);
		singulars.clear();
		plurals.clear();
		freeIndices = new IntSet(10);
		singularVersion.incrementAndGet();
		pluralVersion.incrementAndGet();
		anyModifierAvailable = false;
		modifierParameterIds.clear();
		standaloneUsedQualifierIds.clear();
		matchingQualifierSetsCache.clear();
		size = 0;
		newIndex = 0;
	}

	public int pluralCount()
	{
		return plurals.size();
	}

	public int singularCount()
	{
		return singulars.size();
	}

	/**
	 * Runs the same collection as write without writing anything. blobCount is the sum of rows,
	 * and the shared field list is collected and discarded.
	 */
	public Statistics getIndexStatistics(int[] rows)
	{
		int blobCount = IntArrayUtils.sum(rows);
		UniqueList<QualifierSetId> uniqueQualifierSetIds = new UniqueList<>();
		IntSet filteredSingulars = new IntSet();
		IntSet filteredPlurals = new IntSet();
		UniqueList<String> uniqueStrings = new UniqueList<>();
		UniqueList<IdSequence> uniqueIdSequences = new UniqueList<>();
		findIndexedGroups(rows, filteredSingulars, filteredPlurals, uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, new UniqueList<>());
		return new Statistics(filteredSingulars.size(), filteredPlurals.size(), blobCount, uniqueStrings.size(), uniqueQualifierSetIds.size(), uniqueIdSequences.size());
	}

	public TimeSeriesGroup[] toSingularArray()
	{
		return TimeSeriesGroup.clasz.newArrayFrom(singulars);
	}

	/**
	 * Returns an array addressed by group index with length newIndex, in which freed slots are
	 * null. Two groups claiming one index throw.
	 */
	public TimeSeriesGroup[] toArray()
	{
		if(newIndex == 0) return TimeSeriesGroup.clasz.emptyArray();
		TimeSeriesGroup[] result = TimeSeriesGroup.clasz.newArray(newIndex);
		assert size == singulars.size() + plurals.size();
		for(TimeSeriesGroup singular : singulars)
		{
			int index = singular.getIndex();
			if(result[index] != null) throw new IllegalStateException("Duplicate time series group index " + result[index] + " " + singular);
			result[index] = singular;
		}
		for(TimeSeriesGroup plural : plurals)
		{
			int index = plural.getIndex();
			if(result[index] != null) throw new IllegalStateException("Duplicate time series group index " + result[index] + " " + plural);
			result[index] = plural;
		}
		return result;
	}

	/**
	 * With a null list, interns globally (the path add uses); otherwise returns the list's equal
	 * instance or interns into the list. Ids must be non-empty and not packed.
	 */
	private static String addIfAbsent(UniqueList<String> uniqueStrings, String string)
	{
		if(string == null) return null;
		assert !string.isEmpty();
		assert !IdsCompressUtils.isPacked(string);
		if(uniqueStrings == null) return TextUtils.intern(string);
		String uniqueString = uniqueStrings.get(string);
		return uniqueString != null ? uniqueString : uniqueStrings.intern(string);
	}

	/**
	 * Dispatches on the exact class: String, QualifierSetId, or otherwise IdSequence.
	 */
	private static CharSequence addIfAbsent(UniqueList<String> uniqueStrings,
		UniqueList<QualifierSetId> uniqueQualifierSetIds, UniqueList<IdSequence> uniqueIdSequences,
		CharSequence idSequence)
	{
		if(idSequence == null) return null;
		if(idSequence.getClass() == String.class) return addIfAbsent(uniqueStrings, (String)idSequence);
		if(idSequence.getClass() == QualifierSetId.class)
			return addIfAbsent(uniqueStrings, uniqueQualifierSetIds, (QualifierSetId)idSequence);
		else return addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, (IdSequence)idSequence);
	}

	private static CharSequence addIfAbsent(UniqueList<String> uniqueStrings,
		UniqueList<QualifierSetId> uniqueQualifierSetIds, QualifierSetId id)
	{
		// Returns the equal instance already held. Otherwise the id interns itself, its strings
		// are recorded when a string list is given, and it is added to the list.
		QualifierSetId alreadyIn = uniqueQualifierSetIds.get(id);
		if(alreadyIn != null) return alreadyIn;
		id.intern();
		int size = id.size();
		for(int i = 0; i < size; i++)
		{
			addIfAbsent(uniqueStrings, id.get(i));
		}
		return uniqueQualifierSetIds.intern(id);
	}

	private static CharSequence addIfAbsent(UniqueList<String> uniqueStrings,
		UniqueList<QualifierSetId> uniqueQualifierSetIds, UniqueList<IdSequence> uniqueIdSequences,
		IdSequence idSequence)
	{
		// Builds a new IdSequence from interned elements. A String[] is used when no element is a
		// qualifier set id, matching what readUniqueIds produces.
		int index = uniqueIdSequences.indexOf(idSequence);
		if(index != -1) return uniqueIdSequences.get(index);

		CharSequence[] ids = idSequence.containsAnyQualifierSetId() ? new CharSequence[idSequence.size()] :
			new String[idSequence.size()];
		for(int i = 0; i < ids.length; i++)
		{
			ids[i] = addIfAbsent(uniqueStrings, uniqueQualifierSetIds, uniqueIdSequences, idSequence.get(i));
		}
		return uniqueIdSequences.intern(new IdSequence(ids));
	}

	public int getQualifierSetIdCount()
	{
		return uniqueQualifierSetIds.size();
	}

	public int getIdSequencesCount()
	{
		return uniqueIdSequences.size();
	}

	synchronized void removePlural(TimeSeriesGroup plural)
	{
		// Fails loudly when the plural is not registered. Back references are then dropped from
		// its singulars, freed memory is estimated, and the plural is marked removed. Its index
		// becomes reusable by the next add.
		if(!plurals.remove(plural)) throw new IllegalStateException("failed to remove time series group");
		assert plural.isResolved();
		assert !plural.isRemoved();

		int index = plural.getIndex();

		// free references from singulars
		int removedReferences = plural.removeReferencesFromSingulars();
		// Removed references and the plural's id sequences count as unused until compact. The id
		// sequences stay in uniqueIdSequences until then.
		unusedPluralReferenceMemorySize += (long)(removedReferences * MemorySizeUtils.REFERENCE_SIZE);

		// collect unused id sequences memory size
		unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getLocationIdSequence());
		unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getParameterIdSequence());
		unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getQualifierSetId());

		plural.markRemoved();
		freeIndices.add(index);
		pluralVersion.incrementAndGet(); // note:  also increasing plural version if singular had no references
		size--;
	}

	/**
	 * Only IdSequence values have memory of their own to count here.
	 */
	private static long getIdSequenceMemorySize(CharSequence idSequence)
	{
		if(idSequence == null) return 0;
		if(idSequence.getClass() != IdSequence.class) return 0;
		return ((IdSequence)idSequence).getMemorySize();
	}

	public long getUnusedPluralReferenceMemorySize()
	{
		return unusedPluralReferenceMemorySize;
	}

	/**
	 * The caller must hold the lock. All singulars pass through updatePluralSize before any passes
	 * through compactPluralGroups, and then id sequences left unreferenced by plurals are dropped.
	 */
	void compact(AutoLock runCompactionUnused)
	{
		assert runCompactionUnused.isLocked();
		for(TimeSeriesGroup singular : singulars) singular.updatePluralSize(runCompactionUnused);
		for(TimeSeriesGroup singular : singulars) singular.compactPluralGroups(runCompactionUnused);
		removeUnusedIdSequences();
		unusedPluralReferenceMemorySize = 0;
	}

	public int getMaxIndex()
	{
		// Includes freed indices, and is -1 when nothing was ever added.
		return newIndex - 1;
	}

	/**
	 * The count is read outside the monitor. The snapshot is taken under it, then sorted and
	 * logged outside, reusing one buffer that grows to the longest sequence.
	 */
	public void logIdSequences()
	{
		log.info("Number of id sequences " + uniqueIdSequences.size());
		IdSequence[] idSequences;
		synchronized(this) { idSequences = IdSequence.clasz.newArrayFrom(uniqueIdSequences); }
		Arrays.sort(idSequences);
		CharSequence[] strings = new CharSequence[10];
		for(IdSequence idSequence : idSequences)
		{
			if(idSequence.size() > strings.length) strings = new CharSequence[idSequence.size()];
			for(int i = 0, size = idSequence.size(); i < size; i++) strings[i] = idSequence.get(i);
			log.info("IdSequence " + TextUtils.join(strings, 0, idSequence.size(), ", "));
		}
	}

	@Override
	public long getIdentityKey()
	{
		return identityKey;
	}

	public int getSingularVersion()
	{
		return singularVersion.get();
	}

	long getPluralVersion()
	{
		return pluralVersion.get();
	}

	public int getMaxSingularGroupsPerBucket()
	{
		// Reports the fullest hash bucket, as a measure of collisions.
		return singulars.getMaxElementsPerBucket();
	}

	public int getMaxPluralGroupsPerBucket()
	{
		return plurals.getMaxElementsPerBucket();
	}

	public CharSequence[] getQualifierSetsThatContainAll(CharSequence requiredIds)
	{
		// A null request returns a new array of all qualifiers, uncached. Cached results are
		// copied before they are returned, so callers cannot alter the cache.
		if(requiredIds == null) return getAllQualifierSetIds(); // assume returned array is not modified
		CharSequence[] qualifiers = matchingQualifierSetsCache.computeIfAbsent(requiredIds, id ->
			computeQualifiersThatContainAll((CharSequence)id), MemorySizeUtils.noMemory(), value -> MemorySizeUtils.getShallowSizeOf((Object[])value));
		return Clasz.charSequences.copyOfArray(qualifiers);
	}

	/**
	 * When any required id interns to null, nothing can match and an empty array is returned. A
	 * single required id also matches standalone qualifier ids by reference. Every qualifier set
	 * id containing all required ids is then added. For example, a request for "a" yields "a" if
	 * it is used standalone, plus each set containing "a".
	 */
	private CharSequence[] computeQualifiersThatContainAll(CharSequence requiredIds)
	{
		int count = QualifierSetId.size(requiredIds);
		String[] requiredQualifierIds = Clasz.strings.newArray(count);
		for(int i = 0; i < requiredQualifierIds.length; i++)
		{
			String requiredQualifierId = TextUtils.intern(QualifierSetId.get(requiredIds, i));
			if(requiredQualifierId == null) return Clasz.charSequences.emptyArray();
			requiredQualifierIds[i] = requiredQualifierId;
		}

		CharSequence[] matchingQualifierSetIds = Clasz.charSequences.emptyArray();
		int matchingCount = 0;

		if(requiredQualifierIds.length == 1)
		{
			String requiredQualifierId = requiredQualifierIds[0];
			UniqueList<String> qualifierIds = standaloneUsedQualifierIds;
			for(int i = 0, size = qualifierIds.size(); i < size; i++)
			{
				String qualifierId = qualifierIds.get(i);
				if(requiredQualifierId == qualifierId)
				{
					matchingQualifierSetIds = Clasz.charSequences.ensureCapacity(matchingQualifierSetIds, matchingCount + 1);
					matchingQualifierSetIds[matchingCount++] = qualifierId;
				}
			}
		}

		UniqueList<QualifierSetId> matchingQualifierSetIds1 = uniqueQualifierSetIds;
		for(int i = 0, size = matchingQualifierSetIds1.size(); i < size; i++)
		{
			QualifierSetId qualifierSetId = matchingQualifierSetIds1.get(i);
			if(qualifierSetId.containsAllReferences(requiredQualifierIds))
			{
				matchingQualifierSetIds = Clasz.charSequences.ensureCapacity(matchingQualifierSetIds, matchingCount + 1);
				matchingQualifierSetIds[matchingCount++] = qualifierSetId;
			}
		}

		return Clasz.charSequences.resizeArray(matchingQualifierSetIds, matchingCount);
	}

	/**
	 * Standalone ids first, then qualifier set ids, in a new array.
	 */
	private CharSequence[] getAllQualifierSetIds()
	{
		int standAloneIds = standaloneUsedQualifierIds.size();
		int plurlIds = uniqueQualifierSetIds.size();
		CharSequence[] matchingQualifierIds = new CharSequence[standAloneIds + plurlIds];
		int matchingQualifierCount = 0;
		for(int i = 0; i < standAloneIds; i++) matchingQualifierIds[matchingQualifierCount++] = standaloneUsedQualifierIds.get(i);
		for(int i = 0; i < plurlIds; i++) matchingQualifierIds[matchingQualifierCount++] = uniqueQualifierSetIds.get(i);
		return matchingQualifierIds;
	}

	/**
	 * The generic cast is erased, so the checked exception is rethrown without being declared. The
	 * return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
