/*
 * Wraps a fixed-length array of TimeSeriesInfo entries and answers queries over it: subsets by
 * location, parameter, qualifier, filter, visibility or task run, plus aggregates such as the
 * overall period, the module instances, the time series sets and the largest warning icon. Subset
 * methods build a new instance around a new array and leave the source untouched. The bitmask
 * route first marks the entries that pass in a long[] bit set, then packs them into a right-sized
 * array through asList, which returns the shared NONE when nothing is left. Other methods write
 * into bit arrays the caller supplies and sizes.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UnmodifiableList;

public class TimeSeriesInfos implements UnmodifiableList<TimeSeriesInfo>, MemorySizeProvider {
	public static final Clasz<TimeSeriesInfos> clasz = Clasz.get(TimeSeriesInfos.class);
	/**
	 * Shared empty instance; asList returns it for every empty result, and getMemorySize and
	 * toString check for it by reference.
	 */
	public static final TimeSeriesInfos NONE = new TimeSeriesInfos();

	/**
	 * Backing array, used as given by the array constructor rather than copied, so the caller must
	 * not change it afterwards.
	 */
	final TimeSeriesInfo[] array;

	private TimeSeriesInfos() {
		array = (TimeSeriesInfo[]) TimeSeriesInfo.clasz.emptyArray();
	}

	public TimeSeriesInfos(TimeSeriesInfo[] array) {
		Arguments.require.notNull(array);
		assert !ObjectArrayUtils.containsNull(array);
		this.array = array;
	}

	/**
	 * Concatenates the arrays of several instances in the order given; for source lengths 2 and 3
	 * the result holds 5 entries, and the second source is copied in from offset 2.
	 */
	public TimeSeriesInfos(TimeSeriesInfos[] arrays) {
		Arguments.require.notNull(arrays).notContainsNull(arrays);
		int totalLength = 0;
		for(TimeSeriesInfos timeSeriesInfos : arrays) totalLength += timeSeriesInfos.array.length;
		this.array = (TimeSeriesInfo[]) TimeSeriesInfo.clasz.newArray(totalLength);
		int start = 0;
		for(TimeSeriesInfos timeSeriesInfos : arrays) {
			TimeSeriesInfo[] sourceArray = timeSeriesInfos.array;
			ObjectArrayUtils.arraycopy(sourceArray, 0, this.array, start, sourceArray.length);
			start += sourceArray.length;
		}
	}

	public TimeSeriesInfo get(int index) {
		return array[index];
	}

	public boolean contains(TimeSeriesInfo timeSeriesInfo) {
		return ObjectArrayUtils.containsReference(array, timeSeriesInfo);
	}

	/**
	 * Reorders the backing array itself rather than returning a sorted copy.
	 */
	public void sort(Comparator<TimeSeriesInfo> comparator) {
		Arrays.sort(array, comparator);
	}

	/**
	 * An empty criterion places no restriction, so passing three empty collections keeps every
	 * entry; qualifiers are grouped once before the loop rather than once per entry.
	 */
	public TimeSeriesInfos getSubSet(Locations locations, Parameters parameters, Qualifiers qualifiers) {
		Qualifiers[] groupedQualifiers = QualifierUtils.getGroupedQualifiers(qualifiers);

		List<TimeSeriesInfo> remaining = new ArrayList<TimeSeriesInfo>();
		for(TimeSeriesInfo timeSeriesinfo : array) if(
			(locations.isEmpty() || locations.contains(timeSeriesinfo.getOriginalLocation())) &&
			(parameters.isEmpty() || parameters.contains(timeSeriesinfo.getParameter())) &&
			(qualifiers.isEmpty() || QualifierUtils.includes(timeSeriesinfo.getQualifierSet(), groupedQualifiers))) remaining.add(timeSeriesinfo);
		return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFrom(remaining));
	}

	/**
	 * Sets one bit per original location, using the location's bits for any time, into a
	 * caller-sized array; existing bits are left as they are.
	 */
	public void addOriginalLocationsTo(long[] locationBits) {
		for(TimeSeriesInfo info : array) info.getOriginalLocation().addTo(Period.ANY_TIME, locationBits);
	}

	public void addParametersTo(long[] parameterBits) {
		for(TimeSeriesInfo info : array) info.getParameter().addTo(parameterBits);
	}

	/**
	 * Only the qualifier set bit array is cleared first, so qualifier bits accumulate onto what
	 * the caller passed in. Each qualifier set is expanded once: for entries with sets 4, 4 and 7,
	 * qualifiers are added for sets 4 and 7 only, and entries without a set are skipped.
	 */
	public void addQualifiersTo(long[] derivedQualifierBits, long[] derivedQualifierSetBits) {
		LongArrayUtils.clear(derivedQualifierSetBits);
		for(TimeSeriesInfo info : array) {
			QualifierSet qualifierSet = info.getQualifierSet();
			if(qualifierSet == QualifierSet.NONE) continue;
			int qualifierSetIndex = qualifierSet.getIndex();
			if (BinaryUtils.isBitSet(derivedQualifierSetBits, qualifierSetIndex)) continue;
			qualifierSet.addQualifiersTo(derivedQualifierBits);
			BinaryUtils.setBit(derivedQualifierSetBits, qualifierSetIndex);
		}
	}

	public TimeSeriesInfos getSubSet(Filters filters, long[] allowedLocationBits, long[][] matrixBits, long[] m1QualifierSetBits, long[] m1QualifierBits, long time) {
		long[] bitSet = getBitSet(filters, allowedLocationBits, matrixBits, m1QualifierSetBits, m1QualifierBits, time);
		return getSubSet(bitSet);
	}

	/**
	 * One bit per entry, set when the entry passes the location, visibility and ensemble tests;
	 * the filter bit set is sized by the global filter count.
	 */
	private long[] getBitSet(Filters filters, long[] allowedLocationBits, long[][] matrixBits, long[] m1QualifierSetBits, long[] m1QualifierBits, long time) {
		long[] bitSet = BinaryUtils.createBitSet(array.length, null);
		TimeSeriesInfo[] infos = array;
		long[] filtersBits = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
		filters.addTo(filtersBits);

		// The per-location set check applies only when exactly one filter is given and its time
		// series sets contain multiple location sets; otherwise it stays null and no set check is
		// done.
		TimeSeriesSets timeSeriesLocationSets = filters.size() == 1 && filters.get(0).getTimeSeriesSets().containsMultipleLocationsSets() ? filters.get(0).getTimeSeriesSets() : null;
		boolean isEnsembleMemberDependent = filters.isEnsembleMemberDependent();
		// With no m1 qualifier bits, no m1 qualifier set bits and no location set check, the
		// simpler visibility test is used; otherwise the test that also takes the m1 bits is used.
		if(m1QualifierBits == null && m1QualifierSetBits == null && timeSeriesLocationSets == null)
			for(int i = 0; i < infos.length; i++) {
				TimeSeriesInfo info = infos[i];
				if(BinaryUtils.isBitSet(allowedLocationBits, info.getOriginalLocation().getIndex()) &&
					info.isVisible(filtersBits, matrixBits, time)) {
					EnsembleMember ensembleMember = info.getEnsembleMember();
					// An entry passes if the filters are not ensemble-member dependent, if it is
					// the main member, or if the filters list its member.
					if(!isEnsembleMemberDependent || ensembleMember == EnsembleMember.MAIN || filters.containsEnsembleMember(ensembleMember))
					BinaryUtils.setBit(bitSet, i);
				}
			}
		else
			for(int i = 0; i < infos.length; i++) {
				TimeSeriesInfo info = infos[i];
				if(BinaryUtils.isBitSet(allowedLocationBits, info.getOriginalLocation().getIndex()) &&
					info.isVisible(filtersBits, matrixBits, m1QualifierSetBits, m1QualifierBits, time) &&
					(timeSeriesLocationSets == null || timeSeriesLocationSets.contains(info.getTimeSeriesSet(), info.getOriginalLocation()))) {
					EnsembleMember ensembleMember = info.getEnsembleMember();
					if(!isEnsembleMemberDependent || ensembleMember == EnsembleMember.MAIN || filters.containsEnsembleMember(ensembleMember))
					BinaryUtils.setBit(bitSet, i);
				}
			}
		return bitSet;
	}

	/**
	 * The result array is sized by the bit count, and since it is always passed as a full range,
	 * asList wraps it without copying, or returns NONE when no bit is set.
	 */
	private TimeSeriesInfos getSubSet(long[] bitSet) {
		TimeSeriesInfo[] infos = array;
		TimeSeriesInfo[] subSet = new TimeSeriesInfo[BinaryUtils.bitCount(bitSet)];
		int index = 0;
		for(int i = 0; i < infos.length; i++)
			if(BinaryUtils.isBitSet(bitSet, i)) subSet[index++] = infos[i];
		return asList(subSet, 0, subSet.length);
	}

	/**
	 * Width and height are maximised separately, so icons of 16x12 and 10x20 give 16x20; entries
	 * without a warning level or icon are ignored, and if none remain the result is 0x0.
	 */
	public Dimension getLargestWarningIconSize() {
		int maxWidth = 0;
		int maxHeight = 0;
		for (TimeSeriesInfo info : array) {
			ThresholdWarningLevel maxWarningLevel = info.getMaxWarningLevel();
			if(maxWarningLevel == ThresholdWarningLevel.NONE) continue;
			Icon warningIcon = maxWarningLevel.getWarningIcon();
			if(warningIcon == null) continue;
			maxHeight = Math.max(maxHeight, warningIcon.getIconHeight());
			maxWidth  = Math.max(maxWidth, warningIcon.getIconWidth());
		}
		return new Dimension(maxWidth, maxHeight);
	}

	/**
	 * An empty selection returns this instance itself. Otherwise an entry is kept if it is not
	 * simulated, if it is active, or if the task run of its module run is in the selection.
	 */
	public TimeSeriesInfos getSubSet(final TaskRunDescriptorSelection taskRunDescriptorSelection) {
		if(taskRunDescriptorSelection.isEmpty()) return this;
		return asList(TimeSeriesInfo.clasz.newArrayFromWhere(array, info ->
			!info.getTimeSeriesType().isSimulated() ||
				info.isActive() ||
				taskRunDescriptorSelection.contains(info.getModuleRunDescriptor().getTaskRunDescriptor())));
	}

	public TimeSeriesInfo combine() {
		// The test is on the array's runtime type, so the specialised combine is used only when
		// the array was created as an ExternalHistoricTimeSeriesInfo array, not merely when it
		// holds such entries.
		return array.getClass() == ExternalHistoricTimeSeriesInfo[].class ?
			ExternalHistoricTimeSeriesInfo.combine((ExternalHistoricTimeSeriesInfo[]) array) :
			TimeSeriesInfo.combine(array);
	}

	public int size() {
		return array.length;
	}

	public boolean isEmpty() {
		return array.length == 0;
	}

	/**
	 * Entries without a time series set are skipped; each remaining one becomes a set bound to its
	 * original location, synch level and ensemble member, and the hash set merges equal results.
	 */
	public TimeSeriesSets getTimeSeriesSets() {
		Set<TimeSeriesSet> timeSeriesSets = new HashSet<>();
		for(TimeSeriesInfo timeSeriesInfo : array) {
			final TimeSeriesSet.AnyLocation anyLocationTimeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
			if(anyLocationTimeSeriesSet != null)
				timeSeriesSets.add(anyLocationTimeSeriesSet
					.toTimeSeriesSet(timeSeriesInfo.getOriginalLocation())
					.createForSynchLevel(timeSeriesInfo.getSynchLevel())
					.createForEnsembleSelection(timeSeriesInfo.getEnsembleMember().toSelection()));
		}
		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * Deep size: the wrapper and array plus each entry's own size; the shared NONE reports 0.
	 */
	public long getMemorySize() {
		if(this == NONE) return 0;
		long size = getShallowMemorySize();
		for(TimeSeriesInfo info : array) size += info.getMemorySize();
		return size;
	}

	private long getShallowMemorySize() {
		return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array);
	}

	@Override
	public String toString() {
		if(this == NONE) return "NONE";
		return "size=" + array.length;
	}

	private static TimeSeriesInfos asList(TimeSeriesInfo[] array) {
		return asList(array, 0, array.length);
	}

	/**
	 * Callers always pass start 0, so end 0 means an empty result and yields NONE; a full range is
	 * wrapped without copying and any other range is copied first.
	 */
	private static TimeSeriesInfos asList(TimeSeriesInfo[] array, int start, int end) {
		if(end == 0) return TimeSeriesInfos.NONE;
		if(start == 0 && array.length == end) return new TimeSeriesInfos(array);
		array = TimeSeriesInfo.clasz.copyOfArrayRange(array, start, end);
		return new TimeSeriesInfos(array);
	}

	/**
	 * Returns the index of the first entry that applies to the header, or -1 if none does.
	 */
	public int indexOf(FewsTimeSeriesHeader header) {
		for(int i = 0; i < array.length; i++)
			if(array[i].appliesTo(header)) return i;
		return -1;
	}

	public int indexOf(TimeSeriesInfo timeSeriesInfo) {
		for(int i = 0; i < array.length; i++)
			if(array[i].appliesTo(timeSeriesInfo)) return i;
		return -1;
	}

	/**
	 * Each entry's domain parameters are compared with equals against the first entry's; an empty
	 * or one-entry list counts as equal.
	 */
	public boolean domainParametersEqualForAll() {
		if(this.isEmpty()) return true;
		Parameters domainParameters1 = array[0].getTimeSeriesSet().getDomainParameters();
		for(int i = 1; i < array.length; i++) {
			Parameters domainParameters2 = array[i].getTimeSeriesSet().getDomainParameters();
			if(!domainParameters1.equals(domainParameters2)) return false;
		}
		return true;
	}

	/**
	 * Compares descriptors by reference; returns null both for an empty list and when any entry
	 * has a different descriptor.
	 */
	public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
		if(array.length == 0) return null;
		ModuleInstanceDescriptor singleModuleInstanceDescriptor = array[0].getModuleInstanceDescriptor();
		for(int i = 1, count = array.length; i < count; i++) if(array[i].getModuleInstanceDescriptor() != singleModuleInstanceDescriptor) return null;
		return singleModuleInstanceDescriptor;
	}

	/**
	 * The hash set removes duplicates before the descriptors are turned into a list; an empty list
	 * returns ModuleInstanceDescriptor.NONE.
	 */
	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		if(array.length == 0) return ModuleInstanceDescriptor.NONE;
		Set<ModuleInstanceDescriptor> all = new HashSet<ModuleInstanceDescriptor>();
		for(TimeSeriesInfo timeSeriesInfo : array) all.add(timeSeriesInfo.getModuleInstanceDescriptor());
		return ModuleInstanceUtils.asList(all);
	}

	/**
	 * Entries whose start time is Long.MIN_VALUE are skipped for both bounds. For starts 100 and
	 * 50 with ends 200 and 300 the result spans 50 to 300; if every entry is skipped,
	 * Long.MAX_VALUE and Long.MIN_VALUE are passed on unchanged.
	 */
	public Period getPeriod() {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for(TimeSeriesInfo timeSeriesInfo : array) {
			long entryStartTime = timeSeriesInfo.getStartTime();
			if(entryStartTime == Long.MIN_VALUE) continue;
			startTime = Math.min(startTime, entryStartTime);
			endTime = Math.max(endTime, timeSeriesInfo.getEndTime());
		}
		return Period.create(startTime, endTime);
	}
}
