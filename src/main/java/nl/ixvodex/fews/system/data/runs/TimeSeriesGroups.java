/*
 * Keeps a registry of time series groups, split into singular groups and plural groups that each
 * point to the singular groups they expand into, and writes or reads the whole registry as a
 * binary cache. Every id string and every set of shared fields is pooled, so stored groups share
 * instances and the cache can refer to them by list position, with -1 for null. Each new group
 * receives the running count as its index, and a plural's singulars are registered before the
 * plural takes its own index. write and read walk the same four sections in the same order: string
 * pool, ensemble member ranges, shared fields, groups.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.InvalidAggregationPeriodIdFixer;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.log4j.Logger;

public class TimeSeriesGroups {
	private static final Logger log = Logger.getLogger(TimeSeriesGroups.class);
	/**
	 * Shallow size of one instance, the starting figure for getMemUsage.
	 */
	private static final int SHALLOW_MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesGroups.class);
	/**
	 * Range [0,0] returned for the main member, which is held without an ensemble id.
	 */
	private static final IntRange MAIN_ENSEMBLE_MEMBER_RANGE = IntRange.create(0, 0);

	/**
	 * Pool of every id string held by the groups and shared fields; the cache stores a string as
	 * its position here, so positions must stay the same between write and read.
	 */
	@SuppressWarnings("unchecked")
	private UniqueList<String> uniqueStrings = null;

	/**
	 * Per ensemble id, the span of member indices seen on registered singular groups; only
	 * addTimeSeriesGroup, read and clear change it.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, IntRange> availableEnsembleMemberRanges = null;
	/**
	 * Pool of shared field sets; each entry's own index equals its position, and the group section
	 * of the cache stores that index instead of the fields.
	 */
	@SuppressWarnings("unchecked")
	private UniqueList<TimeSeriesGroup.SharedFields> sharedFields  = null;
	/**
	 * Singular groups as keys with unused values, searched by filter or by an equal group.
	 */
	private HashCodeSearchableMap<TimeSeriesGroup, Object> singulars = null;
	/**
	 * Plural groups; each lookup picks this map or singulars by isSingular.
	 */
	private HashCodeSearchableMap<TimeSeriesGroup, Object> plurals = null;
	/**
	 * Count of groups and the next index to hand out; equals singulars plus plurals. Volatile, so
	 * size() can read it without the lock.
	 */
	private volatile int size = 0;

	/**
	 * Starts empty; read or clear replaces the collections.
	 */
	public TimeSeriesGroups() {
		// Field initializers, including singularVersion, have already run, so clear only needs to
		// create the collections.
		clear();
	}

	/**
	 * Adds every group, singular or plural, that the filter accepts.
	 */
	public synchronized void getAll(TimeSeriesGroup.TimeSeriesGroupFilter filter, nl.ixvodex.util.ArrayBuilder<TimeSeriesGroup> result) {
		// toArray orders groups by index, so accepted groups come out in index order.
		for (TimeSeriesGroup group : toArray()) {
			if (filter.accept(group)) result.add(group);
		}
	}

	/**
	 * Without a time series set, singulars are tried before plurals. With a set naming at most one
	 * module instance descriptor, only singulars are searched. With more, the search watches for a
	 * second match; if one is found, all matches are collected, and two or more are logged as a
	 * configuration error listing each candidate's module instance, while the first search's
	 * result is still returned.
	 */
	public synchronized TimeSeriesGroup get(TimeSeriesGroup.TimeSeriesGroupFilter filter) {
		TimeSeriesSet timeSeriesSet = filter.getTimeSeriesSet();
		if (timeSeriesSet == null) {
			TimeSeriesGroup res = singulars.getKeyFromFilter(filter);
			if (res != null) return res;
			return plurals.getKeyFromFilter(filter);
		}
		boolean checkForInconsistency = timeSeriesSet.getModuleInstanceDescriptors().size() > 1;
		if (!checkForInconsistency)
			return singulars.getKeyFromFilter(filter);
		TimeSeriesGroup res = singulars.getKeyFromFilterCheckForMultiple(filter);
		if (!singulars.isMultipleKeyFound())
			return res;
		List<TimeSeriesGroup> candidates = new ArrayList<TimeSeriesGroup>(1);
		singulars.getAllKeys(filter, candidates);
		// The collection can still yield zero or one match, and that outcome is returned without
		// logging.
		if (candidates.isEmpty())
			return null;
		if (candidates.size() == 1)
			return candidates.get(0);
		StringBuffer msg = new StringBuffer("Configuration inconsistency\n"
				+"More than one time series found for a single time series set / location combination\n"
				+"The specified module instance set in the time series set is not specific enough\n"
				+"or multiple module instances in the specified module instance set has written the same location\n"
				+"for the same time series set. In the last case you have to delete the data store also.\n"
				+timeSeriesSet+'\n'
				+"problem location ="+filter.getLocation());
		int n = candidates.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesGroup group = candidates.get(i);
			msg.append('\n');
			msg.append("candidate module instance "+i+ ':'+group.getModuleInstanceId());
		}
		log.error("LocalDataStore.Error: "+ msg);

		return res;
	}

	/**
	 * Only groups already stamped with an index may be stored; the asserts guard against
	 * registering a group twice.
	 */
	private void registerTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup) {
		HashCodeSearchableMap<TimeSeriesGroup, Object> map = timeSeriesGroup.isSingular() ? singulars : plurals;
		assert (!map.containsKey(timeSeriesGroup));
		assert (timeSeriesGroup.getIndex() != -1);
		map.put(timeSeriesGroup, null);
	}

	/**
	 * An index other than -1 marks a group that already belongs to this registry, which is
	 * returned as is. Otherwise the equal registered group is looked up, or the group is
	 * registered; both steps run under one lock, so two threads cannot register the same group
	 * twice.
	 */
	public TimeSeriesGroup ensureInternalTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup.getIndex() != -1)
			return timeSeriesGroup;
		//the timeSeriesGroup did not come from this class
		//so we have to get the corresponding group
		synchronized (this) {
			TimeSeriesGroup res = get(timeSeriesGroup);
			if (res != null)
				return res;
			return addTimeSeriesGroup(timeSeriesGroup);
		}
	}

	/**
	 * Returns the group matching the filter, or registers a new group built from the filter.
	 */
	public synchronized TimeSeriesGroup getNewOrExistingTimeSeriesGroup(TimeSeriesGroup.TimeSeriesGroupFilter filter) {
		TimeSeriesGroup res = get(filter);
		if (res != null) return res;
		// Shared fields are pooled first, so the new group is built on the pooled instance.
		TimeSeriesGroup.SharedFields sharedFields = this.addIfAbsent(filter.toSharedFields());
		return addTimeSeriesGroup(filter.toTimeSeriesGroup(sharedFields));
	}

	/**
	 * Returns the group for the ids of a stored row, or registers it. The ensemble member id has
	 * the form of EnsembleMemberIdUtils.getEnsembleMemberId ("main$0" for the main member, which
	 * is held without an ensemble id). The row has no qualifier set, aggregation period or cycle.
	 */
	public TimeSeriesGroup getNewOrExistingModifierTimeSeriesGroup(String moduleInstanceId, String parameterId, String locationId,
			String timeStepId, TimeSeriesType timeSeriesType, TimeSeriesValueType valueType, String ensembleMemberId, boolean modifier) {
		String ensembleId = EnsembleMemberIdUtils.getEnsembleId(ensembleMemberId);
		// For the main member the ensemble id is cleared to null, so the shared fields match those
		// of groups stored without an ensemble id.
		if (ensembleId.equals("main")) ensembleId = null;
		IntRange memberRange = EnsembleMemberIdUtils.getEnsembleMemberRange(ensembleMemberId);
		synchronized (this) {
			// Aggregation period and cycle are null and the index is -1, so addIfAbsent either
			// finds equal pooled fields or pools a copy.
			TimeSeriesGroup.SharedFields sharedFields = this.addIfAbsent(new TimeSeriesGroup.SharedFields(timeStepId, null, null,
					timeSeriesType, valueType, ensembleId, modifier, -1));
			TimeSeriesGroup timeSeriesGroup = new TimeSeriesGroup(sharedFields, moduleInstanceId, parameterId, null, locationId,
					memberRange.getMinInt(), memberRange.getMaxInt(), -1, null);
			// The probe group has index -1, so get searches the maps for an equal group instead of
			// returning the probe.
			TimeSeriesGroup res = get(timeSeriesGroup);
			if (res != null) return res;
			return addTimeSeriesGroup(timeSeriesGroup);
		}
	}

	/**
	 * Linear scan over all groups; singular matches come before plural matches.
	 */
	public synchronized TimeSeriesGroup[] getTimeSeriesGroups(String parameterId, String locationId) {
		List<TimeSeriesGroup> res = new ArrayList<TimeSeriesGroup>(5);
		for (TimeSeriesGroup timeSeriesGroup : singulars.keySet()) {
			if (!timeSeriesGroup.parameterIdAndLocationIdEquals(parameterId, locationId))
				continue;
			res.add(timeSeriesGroup);
		}
		for (TimeSeriesGroup timeSeriesGroup : plurals.keySet()) {
			if (!timeSeriesGroup.parameterIdAndLocationIdEquals(parameterId, locationId))
				continue;
			res.add(timeSeriesGroup);
		}
		return res.toArray(new TimeSeriesGroup[res.size()]);
	}

	/**
	 * Registers a group not yet present (an equal one throws IllegalStateException) and returns
	 * the registry's own copy, built from pooled strings and shared fields with the next index.
	 * The argument itself is not stored.
	 */
	public synchronized TimeSeriesGroup addTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup) {
		{
			HashCodeSearchableMap<TimeSeriesGroup, Object> map = timeSeriesGroup.isSingular() ? singulars : plurals;
			if (map.containsKey(timeSeriesGroup))
				throw new IllegalStateException("timeSeriesGroup "+timeSeriesGroup + " already exists");
		}
		//first create shared fields object
		TimeSeriesGroup.SharedFields sharedFields = this.addIfAbsent(timeSeriesGroup.getSharedFields());
		TimeSeriesGroup[] singularGroups;
		if (timeSeriesGroup.isPlural()) {
			//first check if all singular group already exists
			//then create the plural instance
			//and last add plural instance to all singular instances
			{
				// Packed ids expand to one id each; a null parameter or qualifier set expands to a
				// single null, so the product below still counts it once. E.g. 2 parameters, no
				// qualifier set, 3 locations and members 0..4 give 2*1*3*5 = 30 singulars, ordered
				// by member, then location, then qualifier set, with the parameter varying
				// fastest.
				String packedParameterIds = timeSeriesGroup.getParameterId();
				String[] parameterIds = packedParameterIds == null ? new String[] { null }
				: ParameterQualifierSetLocationIdsCompressUtils.expand(packedParameterIds);
				String packedQualifierSetIds = timeSeriesGroup.getQualifierSetId();
				String[] qualifierSetIds = packedQualifierSetIds == null ? new String[] { null }
				: ParameterQualifierSetLocationIdsCompressUtils.expand(packedQualifierSetIds);
				String[] locationIds = ParameterQualifierSetLocationIdsCompressUtils.expand(timeSeriesGroup.getLocationId());
				int ensembleMemberCount = timeSeriesGroup.getLastEnsembleMemberIndex() - timeSeriesGroup.getFirstEnsembleMemberIndex() + 1;
				singularGroups = new TimeSeriesGroup[parameterIds.length * qualifierSetIds.length * locationIds.length * ensembleMemberCount];
				int n = 0;
				for (int i = 0; i < ensembleMemberCount; i++) {
					int ensembleMemberIndex = timeSeriesGroup.getFirstEnsembleMemberIndex() + i;
					for (int j = 0; j < locationIds.length; j++) {
						String locationId = locationIds[j];
						for (int k = 0; k < qualifierSetIds.length; k++) {
							String qualifierSetId = qualifierSetIds[k];
							for (int m = 0; m < parameterIds.length; m++) {
								String parameterId = parameterIds[m];
								TimeSeriesGroup singularGroup = timeSeriesGroup.createForParameterQualifierLocationEnsembleMember(
										parameterId, qualifierSetId, locationId, timeSeriesGroup.getEnsembleId(),
										ensembleMemberIndex, ensembleMemberIndex);
								// Each singular is reused if registered, or registered now by a
								// recursive call, which the reentrant lock allows. This happens
								// before the plural takes its index, so its singulars hold lower
								// indices, which readGroup depends on.
								TimeSeriesGroup internalSingularGroup = get(singularGroup);
								if (internalSingularGroup == null) {
									internalSingularGroup = addTimeSeriesGroup(singularGroup);
								}
								singularGroups[n++] = internalSingularGroup;
							}
						}
					}
				}
			}
		}
		else
			singularGroups = null;
		// The index is handed out only after all singulars exist; singularVersion changes only for
		// singular groups, marking caches built on them as out of date.
		int index = size++;
		if (timeSeriesGroup.isSingular()) singularVersion.incrementAndGet();
		// Ids are interned and pooled, so writeString later finds each of them in uniqueStrings;
		// the location here and the time step in add are pooled without a null check, so they must
		// be present.
		String parameterId = timeSeriesGroup.getParameterId() == null ? null : uniqueStrings.addIfAbsent(timeSeriesGroup.getParameterId().intern());
		String qualifierSetId = timeSeriesGroup.getQualifierSetId() == null ? null : uniqueStrings.addIfAbsent(timeSeriesGroup.getQualifierSetId().intern());
		String moduleInstanceId = timeSeriesGroup.getModuleInstanceId() == null ? null : uniqueStrings.addIfAbsent(timeSeriesGroup.getModuleInstanceId().intern());
		String locationId = uniqueStrings.addIfAbsent(timeSeriesGroup.getLocationId().intern());
		int firstEnsembleMemberIndex = timeSeriesGroup.getFirstEnsembleMemberIndex();
		int lastEnsembleMemberIndex = timeSeriesGroup.getLastEnsembleMemberIndex();
		timeSeriesGroup = new TimeSeriesGroup(sharedFields, moduleInstanceId,
				parameterId, qualifierSetId, locationId,
				firstEnsembleMemberIndex, lastEnsembleMemberIndex, index, singularGroups);
		// The first singular of an ensemble sets a one-member range; later ones store the range
		// that extendTo returns for their member index.
		if (timeSeriesGroup.getEnsembleId() != null && timeSeriesGroup.isSingular()) { //keep track of all ensemble members
			int memberIndex = timeSeriesGroup.getEnsembleMemberIndex();
			IntRange ensembleMemberRange = availableEnsembleMemberRanges.get(timeSeriesGroup.getEnsembleId());
			if (ensembleMemberRange == null) {
				ensembleMemberRange = IntRange.create(memberIndex, memberIndex);
				availableEnsembleMemberRanges.put(timeSeriesGroup.getEnsembleId(), ensembleMemberRange);
			}
			else {
				availableEnsembleMemberRanges.put(timeSeriesGroup.getEnsembleId(), ensembleMemberRange.extendTo(memberIndex));
			}
		}
		//make the plural group known within the singular groups
		if (timeSeriesGroup.isPlural()) {
			//add the plural group to all singular groups
			int n = timeSeriesGroup.getSingularGroupsSize();
			for (int i = 0; i < n; i++) {
				TimeSeriesGroup singularGroup = timeSeriesGroup.getSingularGroup(i);
				// The second argument is one more than the singular's current plural count, the
				// minimum capacity it needs to hold this plural.
				singularGroup.addPluralGroup(timeSeriesGroup, singularGroup.getPluralGroupsSize() + 1);
			}
		}
		// Registration comes last, after the singulars and plural links are in place.
		registerTimeSeriesGroup(timeSeriesGroup);
		assert (singulars.size() + plurals.size() == size);
		return timeSeriesGroup;
	}

	/**
	 * Index -1 marks fields not yet pooled; pooled fields are returned unchanged.
	 */
	private TimeSeriesGroup.SharedFields addIfAbsent(TimeSeriesGroup.SharedFields sharedFields) {
		if (sharedFields.getIndex() != -1)
			return sharedFields;
		TimeSeriesGroup.SharedFields res = this.sharedFields.get(sharedFields);
		if (res != null) return res;
		return add(sharedFields);
	}

	/**
	 * Builds a pooled copy whose strings come from uniqueStrings and whose index is the pool's
	 * current size, so the index equals its position.
	 */
	private TimeSeriesGroup.SharedFields add(TimeSeriesGroup.SharedFields sharedFields) {
		assert (sharedFields.getIndex() == -1);
		assert (!this.sharedFields.contains(sharedFields));
		String timeStepId = uniqueStrings.addIfAbsent(sharedFields.getTimeStepId().intern());
		String aggregationPeriodId = sharedFields.getAggregationPeriodId() == null ? null
				: uniqueStrings.addIfAbsent(sharedFields.getAggregationPeriodId().intern());
		String cycleId = sharedFields.getCycleId() == null ? null
				: uniqueStrings.addIfAbsent(sharedFields.getCycleId().intern());
		TimeSeriesType timeSeriesType = sharedFields.getTimeSeriesType();
		TimeSeriesValueType valueType = sharedFields.getValueType();
		String ensembleId = sharedFields.getEnsembleId() == null ? null
				: uniqueStrings.addIfAbsent(sharedFields.getEnsembleId().intern());
		boolean modifier = sharedFields.isModifier();
		int index = this.sharedFields.size();
		TimeSeriesGroup.SharedFields res = new TimeSeriesGroup.SharedFields(timeStepId, aggregationPeriodId,
				cycleId, timeSeriesType, valueType, ensembleId, modifier, index);
		boolean successful = this.sharedFields.add(res);
		assert (successful);
		return res;
	}

	/**
	 * Index -1 means the group came from outside this registry; the lookup then uses the singular
	 * or plural map to find an equal registered group, returning null if there is none.
	 */
	public TimeSeriesGroup get(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup.getIndex() != -1)
			return timeSeriesGroup;
		//the timeSeriesGroup did not come from this class
		//so we have to get the corresponding group
		HashCodeSearchableMap<TimeSeriesGroup, Object> map = timeSeriesGroup.isSingular() ? singulars : plurals;
		return map.getKeyFromKey(timeSeriesGroup);
	}

	/**
	 * Raised each time a singular group is added, so caches built from the singular groups can
	 * tell they are out of date.
	 */
	private final java.util.concurrent.atomic.AtomicInteger singularVersion = new java.util.concurrent.atomic.AtomicInteger(0);
	/**
	 * Taken once at construction; clear and read keep it.
	 */
	private final long identityKey = nl.ixvodex.util.IdentityKey.next();

	public int getSingularVersion() {
		return singularVersion.get();
	}

	/**
	 * Unique per instance for the lifetime of the program, used as cache key instead of the
	 * instance itself.
	 */
	public long getIdentityKey() {
		return identityKey;
	}

	public int size() {
		return size;
	}

	/**
	 * Shared fields are written in pool order, so each one's position matches the index the groups
	 * store.
	 */
	private void writeSharedFields(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(sharedFields.size());
		int n = sharedFields.size();
		for (int i = 0; i < n; i++) {
			writeSharedFields(dataOutput, sharedFields.get(i));
		}
	}

	/**
	 * Writes the total, then the singular and plural counts that readGroups checks, then every
	 * group in index order.
	 */
	private void writeTimeSeriesGroups(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(size);
		dataOutput.writeInt(singulars.size());
		dataOutput.writeInt(plurals.size());
		TimeSeriesGroup[] timeSeriesGroups = toArray();
		for (int i = 0; i < timeSeriesGroups.length; i++) {
			TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
			assert (timeSeriesGroup.getIndex()==i);
			writeTimeSeriesGroup(dataOutput, timeSeriesGroup);
		}
	}

	/**
	 * Field order must match readSharedFields: three string indexes, two type ids, the ensemble
	 * id, then the modifier flag.
	 */
	private void writeSharedFields(DataOutput dataOutput, TimeSeriesGroup.SharedFields sharedFields) throws IOException {
		writeString(dataOutput, sharedFields.getTimeStepId());
		writeString(dataOutput, sharedFields.getAggregationPeriodId());
		writeString(dataOutput, sharedFields.getCycleId());
		dataOutput.writeInt(sharedFields.getTimeSeriesType().getIntId());
		dataOutput.writeInt(sharedFields.getValueType().getIntId());
		writeString(dataOutput, sharedFields.getEnsembleId());
		dataOutput.writeBoolean(sharedFields.isModifier());
	}

	/**
	 * Layout: shared field index, four string indexes, the member range only when an ensemble id
	 * exists, then group size. For a plural this is followed by one pair per singular, its index
	 * and its plural count, which the reader passes on as that singular's minimum capacity.
	 */
	private void writeTimeSeriesGroup(DataOutput dataOutput, TimeSeriesGroup timeSeriesGroup) throws IOException {
		assert(timeSeriesGroup.getSharedFields().getIndex() != -1);
		dataOutput.writeInt(timeSeriesGroup.getSharedFields().getIndex());
		writeString(dataOutput, timeSeriesGroup.getModuleInstanceId());
		writeString(dataOutput, timeSeriesGroup.getParameterId());
		writeString(dataOutput, timeSeriesGroup.getQualifierSetId());
		writeString(dataOutput, timeSeriesGroup.getLocationId());
		if (timeSeriesGroup.getEnsembleId() != null) {
			dataOutput.writeInt(timeSeriesGroup.getFirstEnsembleMemberIndex());
			dataOutput.writeInt(timeSeriesGroup.getLastEnsembleMemberIndex());
		}
		dataOutput.writeInt(timeSeriesGroup.size());
		if (timeSeriesGroup.size() > 1) {
			int n = timeSeriesGroup.size();
			for (int i = 0; i < n; i++) {
				TimeSeriesGroup singular = timeSeriesGroup.get(i);
				dataOutput.writeInt(singular.getIndex());
				dataOutput.writeInt(singular.getPluralGroupsSize());
			}
		}
	}

	/**
	 * Replaces the whole registry. The string pool is read first because every later section
	 * refers to strings by index, and shared fields come before groups because groups refer to
	 * them by index.
	 */
	public synchronized void read(DataInput dataInput) throws IOException {
		readUniqueStrings(dataInput);
		readAvailableEnsembles(dataInput);
		readSharedFields(dataInput);
		readGroups(dataInput);
	}

	private void readSharedFields(DataInput dataInput) throws IOException {
		int size = dataInput.readInt();
		sharedFields = new UniqueList<TimeSeriesGroup.SharedFields>(size);
		for (int i = 0; i < size; i++) {
			readSharedFields(dataInput, i);
		}
	}

	private void readSharedFields(DataInput dataInput, int index) throws IOException {
		String timeStepId = readString(dataInput);
		String aggregationPeriodId = InvalidAggregationPeriodIdFixer.fix(readString(dataInput));
		String cycleId = readString(dataInput);
		int timeSeriesTypeIntId = dataInput.readInt();
		// An unknown type id is reported as an IOException for a damaged cache.
		TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeIntId);
		if (timeSeriesType == null)
			throw new IOException("timeSeriesType == null, cache damaged");
		int valueTypeIntId = dataInput.readInt();
		TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeIntId);
		if (valueType == null)
			throw new IOException("valueType == null, cache damaged");
		String ensembleId = readString(dataInput);
		boolean modifier = dataInput.readBoolean();
		TimeSeriesGroup.SharedFields sharedFields = new TimeSeriesGroup.SharedFields(timeStepId, aggregationPeriodId, cycleId,
				timeSeriesType, valueType, ensembleId, modifier, index);
		this.sharedFields.add(sharedFields);
	}

	private void readGroups(DataInput dataInput) throws IOException {
		int size = dataInput.readInt();
		int singularCount = dataInput.readInt();
		int pluralCount = dataInput.readInt();
		if (size != singularCount + pluralCount) throw new IOException("count != singularCount + pluralCount");
		// E.g. 300 singulars give an initial capacity of ceil(300/0.75) = 400.
		singulars = new HashCodeSearchableMap<TimeSeriesGroup, Object>(MathUtils.ceil(singularCount/ 0.75));
		plurals   = new HashCodeSearchableMap<TimeSeriesGroup, Object>(MathUtils.ceil(pluralCount  / 0.75));
		TimeSeriesGroup[] groups = new TimeSeriesGroup[size];
		for (int i = 0; i < size; i++) {
			readGroup(dataInput, i, groups);
		}
		assert !ObjectArrayUtils.containsNull(groups);
		// A count mismatch after reading, for instance two stored groups that are equal collapsing
		// into one map key, is reported as a damaged cache.
		if (singulars.size() != singularCount)
			throw new IOException("singulars.size() != singularCount");
		if (plurals.size() != pluralCount)
			throw new IOException("plurals.size() != pluralCount");
		this.size = size;
	}

	private void readGroup(DataInput dataInput, int index, TimeSeriesGroup[] groups) throws IOException {
		int sharedFieldIndex = dataInput.readInt();
		TimeSeriesGroup.SharedFields sharedFields = this.sharedFields.get(sharedFieldIndex);
		String moduleInstanceId = readString(dataInput);
		assert(moduleInstanceId == null || !moduleInstanceId.startsWith("GROUP_"));
		String parameterId = readString(dataInput);
		String qualifierSetId = readString(dataInput);
		String locationId = readString(dataInput);
		int firstEnsembleMemberIndex, lastEnsembleMemberIndex;
		// Must mirror writeTimeSeriesGroup: the member range is present only for groups whose
		// shared fields carry an ensemble id; otherwise the group is the main member [0,0].
		if (sharedFields.getEnsembleId() == null) {
			firstEnsembleMemberIndex = 0;
			lastEnsembleMemberIndex = 0;
		}
		else {
			firstEnsembleMemberIndex = dataInput.readInt();
			lastEnsembleMemberIndex = dataInput.readInt();
		}
		int size = dataInput.readInt();
		if (size < 1) throw new IOException("size < 1, cache damaged");
		TimeSeriesGroup[] singulars;
		int[] minCapacities;
		if (size == 1) {
			singulars = null;
			minCapacities = null;
		}
		else {
			singulars = new TimeSeriesGroup[size];
			minCapacities = new int[size];
			for (int i = 0; i < size; i++) {
				int singularIndex = dataInput.readInt();
				if (singularIndex < 0)
					throw new IOException("singularIndex < 0, cache damaged");
				// The singular was read earlier because it holds a lower index than its plural, so
				// this slot is already filled.
				singulars[i] = groups[singularIndex];
				int minCapacity = dataInput.readInt();
				if (minCapacity < 1)
					throw new IOException("minCapacity < 1, cache damaged");
				minCapacities[i] = minCapacity;
			}
		}
		TimeSeriesGroup res = new TimeSeriesGroup(sharedFields, moduleInstanceId, parameterId, qualifierSetId, locationId,
				firstEnsembleMemberIndex, lastEnsembleMemberIndex, index, singulars);
		//make the plural group known within the singular groups
		if (singulars != null) {
			for (int i = 0; i < singulars.length; i++) {
				TimeSeriesGroup singularGroup = singulars[i];
				// Restores each singular's link to this plural, passing the plural count written
				// for that singular.
				singularGroup.addPluralGroup(res, minCapacities[i]);
			}
		}
		assert (groups[index] == null);
		groups[index] = res;
		registerTimeSeriesGroup(res);
	}

	/**
	 * -1 encodes null; any other value is a pool position, and an empty slot means the cache is
	 * damaged.
	 */
	private String readString(DataInput dataInput) throws IOException {
		int index = dataInput.readInt();
		if (index == -1) return null;
		String res = uniqueStrings.get(index);
		if (res != null)
			return res;
		throw new IOException("cache damaged can not found string with index "+index);
	}

	private void writeString(DataOutput dataOutput, String text) throws IOException {
		if (text == null) {
			dataOutput.writeInt(-1);
			return;
		}
		// Every non-null string written must already be pooled; addTimeSeriesGroup and add make
		// sure of this for group and shared field ids.
		int index = uniqueStrings.indexOf(text);
		assert (index != -1);
		dataOutput.writeInt(index);
	}

	/**
	 * Strings are interned as read; an IllegalArgumentException from building the list is rethrown
	 * as an IOException.
	 */
	private void readUniqueStrings(DataInput dataInput) throws IOException {
		int stringCount = dataInput.readInt();
		uniqueStrings = new UniqueList<String>(stringCount);
		if (stringCount < 0)
			throw new IOException("stringCount < 0, cache damaged");
		String[] strings = new String[stringCount];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = dataInput.readUTF().intern();
		}
		try {
			uniqueStrings = new UniqueList<String>(strings);
		}
		catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Section order must match read.
	 */
	public synchronized void write(DataOutput dataOutput) throws IOException {
		writeStringPool(dataOutput);
		writeAvailableEnsembles(dataOutput);
		writeSharedFields(dataOutput);
		writeTimeSeriesGroups(dataOutput);
	}

	/**
	 * One writeUTF per string in pool order, so positions survive the round trip.
	 */
	private void writeStringPool(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(uniqueStrings.size());
		int n = uniqueStrings.size();
		for (int i = 0; i < n; i++) {
			dataOutput.writeUTF(uniqueStrings.get(i));
		}
	}

	/**
	 * Null or "main" yields [0,0]; an ensemble with no registered singular groups yields null.
	 */
	public synchronized IntRange getEnsembleMemberRange(String ensembleId) {
		if (ensembleId == null || TextUtils.equals(ensembleId, "main"))
			return MAIN_ENSEMBLE_MEMBER_RANGE;
		return availableEnsembleMemberRanges.get(ensembleId);
	}

	/**
	 * Ensemble ids are pool indexes, so the string pool must already be read; a null id or a
	 * negative member index is treated as damage.
	 */
	private void readAvailableEnsembles(DataInput dataInput) throws IOException {
		int size = dataInput.readInt();
		availableEnsembleMemberRanges = new HashMap<String, IntRange>(size);
		for (int i = 0; i < size; i++) {
			String ensembleId = readString(dataInput);
			if (ensembleId == null)
				throw new IOException("ensemble id is missing");
			int firstEnsembleMemberIndex = dataInput.readInt();
			if (firstEnsembleMemberIndex < 0) throw new IOException("ensemble member index can no be "+firstEnsembleMemberIndex);
			int lastEnsembleMemberIndex = dataInput.readInt();
			if (lastEnsembleMemberIndex < 0) throw new IOException("ensemble member index can no be "+lastEnsembleMemberIndex);
			availableEnsembleMemberRanges.put(ensembleId, IntRange.create(firstEnsembleMemberIndex, lastEnsembleMemberIndex));
		}
	}

	/**
	 * Entries go out in the HashMap's iteration order; read puts them back into a map and does not
	 * depend on that order.
	 */
	private void writeAvailableEnsembles(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(availableEnsembleMemberRanges.size());
		for (Map.Entry<String, IntRange> entry : availableEnsembleMemberRanges.entrySet()) {
			String ensembleId = entry.getKey();
			IntRange memberRange = entry.getValue();
			writeString(dataOutput, ensembleId);
			dataOutput.writeInt(memberRange.getMinInt());
			dataOutput.writeInt(memberRange.getMaxInt());
		}
	}

	/**
	 * Sums a shallow estimate of the registry: the map tables, each group (with one identity map
	 * passed to all groups, so arrays are matched by identity rather than equality), the pooled
	 * strings, fixed per-entry amounts for the ensemble ranges, and the shallow sizes of the
	 * shared fields.
	 */
	public synchronized int getMemUsage() {
		int res = SHALLOW_MEMORY_SIZE;
		IdentityHashMap<TimeSeriesGroup[], Object> alreadyCountedPluralArrays = new IdentityHashMap<TimeSeriesGroup[], Object>(1000);
		res += singulars.getShallowMemUsage();
		for (TimeSeriesGroup timeSeriesGroup : singulars.keySet()) {
			res += timeSeriesGroup.getMemUsage(alreadyCountedPluralArrays);
		}
		res += plurals.getShallowMemUsage();
		for (TimeSeriesGroup timeSeriesGroup : plurals.keySet()) {
			res += timeSeriesGroup.getMemUsage(alreadyCountedPluralArrays);
		}
		res += uniqueStrings.getShallowMemorySize();
		int n = uniqueStrings.size();
		for (int i = 0; i < n; i++) {
			res += MemorySizeUtils.sizeOf(uniqueStrings.get(i));
		}
		res += availableEnsembleMemberRanges.size() * 20;
		res += availableEnsembleMemberRanges.size() * IntRange.SHALLOW_SIZE;
		res += sharedFields.getShallowMemorySize();
		res += sharedFields.size() * TimeSeriesGroup.SharedFields.SHALLOW_SIZE;
		return res;
	}

	/**
	 * Drops every group, string and shared field; singularVersion and identityKey are not reset.
	 */
	public synchronized void clear() {
		uniqueStrings = new UniqueList<String>(1000);
		availableEnsembleMemberRanges = new HashMap<String, IntRange>(100);
		sharedFields = new UniqueList<TimeSeriesGroup.SharedFields>(100);
		singulars = new HashCodeSearchableMap<TimeSeriesGroup, Object>(1000);
		plurals = new HashCodeSearchableMap<TimeSeriesGroup, Object>(1000);
		size = 0;
	}

	public int pluralCount() {
		return plurals.size();
	}

	public int singularCount() {
		return singulars.size();
	}

	/**
	 * Places each group at its index, so the indices must be exactly 0 to size-1.
	 */
	public TimeSeriesGroup[] toArray() {
		TimeSeriesGroup[] res = new TimeSeriesGroup[size];
		assert(size == singulars.size() + plurals.size());
		for (TimeSeriesGroup timeSeriesGroup : singulars.keySet()) {
			res[timeSeriesGroup.getIndex()] = timeSeriesGroup;
		}
		for (TimeSeriesGroup timeSeriesGroup : plurals.keySet()) {
			res[timeSeriesGroup.getIndex()] = timeSeriesGroup;
		}
		assert(!ObjectArrayUtils.containsNull(res));
		return res;
	}
}
