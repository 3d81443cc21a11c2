/*
 * Serializes a list of time series infos into a binary stream: a short uncompressed header, then
 * gzip-compressed tables followed by records. Write resolves each info to a time series group and
 * a module instance descriptor, and drops infos that lack either. It then interns every string,
 * qualifier set id, shared fields value and ensemble member into unique lists and writes those
 * lists as tables. Records come last and refer to table entries by int index, grouped into runs
 * that share a descriptor and an ensemble member. The tables must be filled before any record is
 * written, because each index lookup asserts that the value is present.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.SharedFields;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import static nl.ixvodex.util.Clasz.boxedIntegers;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.IntArrayUtils.unbox;

public final class TimeSeriesInfoWriter implements AutoCloseable {

	// qualifier set id indices are shifted by this offset to tell them apart from plain string indices
	private static final int QUALIFIER_SET_ID_OFFSET = 0x3FFFFFFF;

	/**
	 * The gzip stream wrapped in an asynchronous stream; the header is written to the raw stream
	 * before this wrapping, so it stays uncompressed.
	 */
	private final FastBufferedOutputStream out;
	/**
	 * Every string in the output is written as an int index into this list, or -1 for null.
	 */
	private final UniqueList<String> uniqueStrings = strings.newUniqueList();
	private final UniqueList<QualifierSetId> uniqueQualifierSetIds = QualifierSetId.clasz.newUniqueList();
	private final UniqueList<EnsembleMember> uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();
	/**
	 * Shared fields are deduplicated here, and each one is referenced by its index at the start of
	 * a record.
	 */
	private final UniqueList<SharedFields> uniqueSharedFields = SharedFields.clasz.newUniqueList();

	/**
	 * The header goes to the raw stream first. The AutoCloseOnFailure block covers the header
	 * write and the wrapping until markSuccessful is reached.
	 */
	public TimeSeriesInfoWriter(final FastBufferedOutputStream out, final @Nullable Transaction transaction) throws IOException {
		try (AutoCloseOnFailure c = new AutoCloseOnFailure(out)) {
			writeHeader(out);
			this.out = c.markSuccessful(new AsynchronousOutputStream(new GZIPOutputStream(out), transaction));
		}
	}

	private static void writeHeader(final FastBufferedOutputStream out) throws IOException {
		out.writeUTF("TimeSeriesInfo");
		// A fixed int follows the name. Both precede all compressed data.
		out.writeInt(4);
	}

	public void write(final TimeSeriesInfos infos, final TimeSeriesBlobs timeSeriesBlobs, final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws IOException {
		final TimeSeriesGroup[] groups = toTimeSeriesGroups(infos, timeSeriesBlobs.getTimeSeriesGroups());
		final ModuleInstanceDescriptor[] mids = toModuleInstanceDescriptors(infos, groups, timeSeriesBlobs, regionModuleInstanceDescriptors);
		// Holds indices only for infos whose descriptor is non-null, so unresolved infos get no
		// record.
		final int[] idxs = sort(infos, mids);

		// Runs over all infos; collectUnique skips those without a group or descriptor, so the
		// tables only hold values that records can reference.
		for (int i = 0, s = infos.size(); i < s; i++) {
			collectUnique(infos.get(i), groups[i], mids[i]);
		}

		// Strings come first because each of the three later tables writes its strings as indices
		// into the string table; a reader must follow the same order.
		writeUniqueStrings();
		writeUniqueQualifierSetIds();
		writeUniqueSharedFields();
		writeUniqueEnsembleMembers();

		// Run count, for example sorted pairs (A,main),(A,main),(A,m1),(B,main) give k=3 with
		// counts 2, 1 and 1.
		final int k = countKeys(infos, mids, idxs);
		out.writeInt(k);

		int from = 0;
		for (int i = 0; i < k; i++) {
			final int c = count(infos, mids, idxs, from);
			writeInfos(infos, groups, mids, idxs, from, c);
			from += c;
		}
		// The run lengths must add up to every sorted index, which holds only while count and
		// countKeys use the same equality rules.
		assert from == idxs.length;
	}

	/**
	 * Returns indices of infos with a non-null descriptor, ordered by descriptor, then ensemble
	 * member, then original index. The last key puts equal pairs in input order, so each run's
	 * slice ascends. Boxed Integers are needed for Arrays.sort with a comparator.
	 */
	private static int[] sort(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] mids) {
		final Integer[] idxs = boxedIntegers.newArray(mids.length);

		int k = 0;
		for (int i = 0; i < mids.length; i++) {
			if (mids[i] != null) idxs[k++] = i;
		}

		final Integer[] sub = boxedIntegers.resizeArray(idxs, k);
		Arrays.sort(sub, (a, b) -> {
			int c = mids[a].compareTo(mids[b]);
			if (c != 0) return c;

			c = infos.get(a).getEnsembleMember().compareTo(infos.get(b).getEnsembleMember());
			if (c != 0) return c;

			return Integer.compare(a, b);
		});
		return unbox(sub);
	}

	/**
	 * Writes one run: the descriptor's persistent id index and the ensemble member index once,
	 * then the record count and the c records that share them.
	 */
	private void writeInfos(final TimeSeriesInfos infos, final TimeSeriesGroup[] groups, final ModuleInstanceDescriptor[] mids, final int[] idxs, final int from, final int c) throws IOException {
		writeString(mids[idxs[from]].getPersistentId());
		writeEnsembleMember(infos.get(idxs[from]).getEnsembleMember());

		assert IntArrayUtils.isSorted(idxs, from, c);
		out.writeInt(c);

		for (int i = from, l = from + c; i < l; i++) {
			final int idx = idxs[i];
			assert infos.get(idx).getEnsembleMember().fastEquals(infos.get(idxs[from]).getEnsembleMember());
			assert mids[idx] == mids[idxs[from]];
			write(infos.get(idx), groups[idx]);
		}
	}

	/**
	 * Counts runs of adjacent sorted entries; descriptors are compared by identity and members
	 * with fastEquals. Returns 0 for an empty index array.
	 */
	private static int countKeys(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] mids, final int[] idxs) {
		if (idxs.length == 0) return 0;

		int count = 1;

		ModuleInstanceDescriptor prevMid = mids[idxs[0]];
		EnsembleMember prevEm = infos.get(idxs[0]).getEnsembleMember();

		for (int i = 1; i < idxs.length; i++) {
			final int idx = idxs[i];
			final ModuleInstanceDescriptor mid = mids[idx];
			final EnsembleMember em = infos.get(idx).getEnsembleMember();

			if (mid != prevMid || !em.fastEquals(prevEm)) {
				count++;
				prevMid = mid;
				prevEm = em;
			}
		}
		return count;
	}

	/**
	 * Returns the length of the run that starts at from, using the same identity and fastEquals
	 * tests as countKeys, so it is always at least 1.
	 */
	private static int count(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] mids, final int[] idxs, final int from) {
		final ModuleInstanceDescriptor mid = mids[idxs[from]];
		final EnsembleMember em = infos.get(idxs[from]).getEnsembleMember();
		for (int i = from + 1; i < idxs.length; i++) {
			final int idx = idxs[i];

			if (mids[idx] != mid || !infos.get(idx).getEnsembleMember().fastEquals(em)) return i - from;
		}
		return idxs.length - from;
	}

	/**
	 * Reuses one filter for all lookups; the third argument is true for any member other than
	 * MAIN. Entries may be null, and later steps skip them.
	 */
	private static TimeSeriesGroup[] toTimeSeriesGroups(final TimeSeriesInfos infos, final TimeSeriesGroups timeSeriesGroups) {
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		final TimeSeriesGroup[] groups = TimeSeriesGroup.clasz.newArray(infos.size());

		for (int i = 0; i < groups.length; i++) {
			final TimeSeriesInfo info = infos.get(i);
			filter.apply(info.getTimeSeriesSet(), info.getLocation(), info.getEnsembleMember() != EnsembleMember.MAIN, false);

			groups[i] = timeSeriesGroups.get(filter);
		}

		return groups;
	}

	/**
	 * Leaves a null descriptor wherever the group is null. A single configured descriptor is taken
	 * directly; with several, the blobs choose one from the group, member, type and registry.
	 */
	private static ModuleInstanceDescriptor[] toModuleInstanceDescriptors(final TimeSeriesInfos infos, final TimeSeriesGroup[] groups, final TimeSeriesBlobs blobs, final RegionModuleInstanceDescriptors registry) {
		final ModuleInstanceDescriptor[] mids = ModuleInstanceDescriptor.clasz.newArray(infos.size());

		for (int i = 0; i < mids.length; i++) {
			final TimeSeriesGroup group = groups[i];
			if (group == null) continue;

			final TimeSeriesInfo info = infos.get(i);
			final ModuleInstanceDescriptors moduleInstanceDescriptors = info.getTimeSeriesSet().getModuleInstanceDescriptors();
			mids[i] = moduleInstanceDescriptors.size() == 1
					? moduleInstanceDescriptors.get(0)
					: blobs.getModuleInstanceModuleInstanceDescriptors(group, moduleInstanceDescriptors, info.getEnsembleMember(), info.getTimeSeriesType(), registry, true);
		}
		return mids;
	}

	private void collectUnique(final TimeSeriesInfo info, final @Nullable TimeSeriesGroup group, final @Nullable ModuleInstanceDescriptor mid) {
		if (group == null) return;
		if (mid == null) return;
		// The system activity prefix is interned only when a run descriptor exists, matching
		// write, which writes it only in that case.
		if (!info.getModuleRunDescriptor().isNone()) uniqueStrings.intern(info.getModuleRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor().getIdPrefix());
		uniqueStrings.intern(mid.getPersistentId());

		intern(info.getEnsembleMember());

		uniqueStrings.intern(group.getLocationId());
		intern(group.getQualifierSetId());
		uniqueStrings.intern(group.getParameterId());
		intern(group.getSharedFields());
	}

	/**
	 * Add returns false for an already stored value, so its strings are interned only once; they
	 * must match what writeUniqueSharedFields writes.
	 */
	private void intern(final SharedFields sharedFields) {
		if (!uniqueSharedFields.add(sharedFields)) return;

		for (int i = 0, c = sharedFields.getDomainParameterIdCount(); i < c; i++) {
			uniqueStrings.intern(sharedFields.getDomainParameterId(i));
		}

		uniqueStrings.intern(sharedFields.getTimeStep().getEncoded());
		uniqueStrings.intern(sharedFields.getAggregationPeriod().getEncoded());
		uniqueStrings.intern(sharedFields.getCycle().getEncoded());
	}

	private void intern(final EnsembleMember ensembleMember) {
		// MAIN is never stored; writeEnsembleMember writes it as -1.
		if (ensembleMember == EnsembleMember.MAIN) return;
		if (!uniqueEnsembleMembers.add(ensembleMember)) return;

		uniqueStrings.intern(ensembleMember.getEnsembleId());
		uniqueStrings.intern(ensembleMember.getId());
	}

	/**
	 * A qualifier id is either exactly a String or, in any other case, cast to QualifierSetId,
	 * whose member strings are interned on the first add.
	 */
	private void intern(final @Nullable CharSequence qualifierId) {
		if (qualifierId == null) return;
		if (qualifierId.getClass() == String.class) {
			uniqueStrings.intern((String)qualifierId);
		} else {
			final QualifierSetId qualifierSetId = (QualifierSetId)qualifierId;
			if (!uniqueQualifierSetIds.add(qualifierSetId)) return;

			for (int i = 0, c = qualifierSetId.size(); i < c; i++) {
				uniqueStrings.intern(qualifierSetId.get_2(i));
			}
		}
	}

	/**
	 * Writes the fixed fields, then a tail chosen by type. External historical stops after the
	 * history fields; simulated types add the run's activity; simulated historical stops there;
	 * the rest add forecast fields, plus the external forecast time where the type has one.
	 */
	private void write(final TimeSeriesInfo info, final @Nullable TimeSeriesGroup group) throws IOException {
		if (group == null) return;

		writeGroup(group);

		writePeriod(info.getTimeSeriesSet().getRelativeViewPeriod());

		out.writeInt(info.getFlags());

		out.writeFloat(info.getFirstValue());
		out.writeLong(info.getFirstValueTime());

		out.writeFloat(info.getLastValue());
		out.writeLong(info.getLastValueTime());

		out.writeInt(info.getMaxHistoryWarningLevel().getSeverity());
		out.writeFloat(info.getMinHistoryValue());
		out.writeLong(info.getMinHistoryValueTime());
		out.writeFloat(info.getMaxHistoryValue());
		out.writeLong(info.getMaxHistoryValueTime());

		final TimeSeriesType timeSeriesType = group.getTimeSeriesType();
		if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) return;

		if (timeSeriesType.isSimulated()) {
			if (info.getModuleRunDescriptor().isNone()) {
				// -1 marks a simulated series with no run; no activity ints follow it.
				writeString(null);
			} else {
				final SystemActivityDescriptor systemActivityDescriptor = info.getModuleRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor();
				writeString(systemActivityDescriptor.getIdPrefix());
				out.writeInt(systemActivityDescriptor.getMainIntId());
				out.writeInt(systemActivityDescriptor.getSubIntId());
			}
		}

		if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) return;
		out.writeInt(info.getMaxForecastWarningLevel().getSeverity());
		out.writeFloat(info.getMinForecastValue());
		out.writeLong(info.getMinForecastValueTime());
		out.writeFloat(info.getMaxForecastValue());
		out.writeLong(info.getMaxForecastValueTime());

		if (timeSeriesType.hasExternalForecastTime()) out.writeLong(info.getLastExternalForecastTime());
	}

	private void writePeriod(final RelativePeriod relativeViewPeriod) throws IOException {
		out.writeLong(relativeViewPeriod.getRelativeStartTime());
		out.writeLong(relativeViewPeriod.getRelativeEndTime());
	}

	private void writeGroup(final TimeSeriesGroup group) throws IOException {
		// Found only because collectUnique added it, and only for infos that have a descriptor.
		final int sharedFieldsIndex = uniqueSharedFields.indexOf(group.getSharedFields());
		assert sharedFieldsIndex != -1;
		out.writeInt(sharedFieldsIndex);

		writeString(group.getParameterId());
		writeQualifierSetId(group.getQualifierSetId());
		writeString(group.getLocationId());
	}

	private void writeEnsembleMember(final EnsembleMember ensembleMember) throws IOException {
		if (ensembleMember == EnsembleMember.MAIN) {
			// -1 stands for MAIN, which has no entry in the ensemble member table.
			out.writeInt(-1);
			return;
		}

		final int index = uniqueEnsembleMembers.indexOf(ensembleMember);
		assert index != -1;
		out.writeInt(index);
	}

	private void writeUniqueSharedFields() throws IOException {
		out.writeInt(uniqueSharedFields.size());
		uniqueSharedFields.forEach(this::writeUniqueSharedFields);
	}

	private void writeUniqueSharedFields(final SharedFields sharedFields) throws IOException {
		// The count is written first so a reader knows how many domain parameter indices follow.
		out.writeInt(sharedFields.getDomainParameterIdCount());
		for (int i = 0, c = sharedFields.getDomainParameterIdCount(); i < c; i++) writeString(sharedFields.getDomainParameterId(i));
		writeString(sharedFields.getTimeStep().getEncoded());
		writeString(sharedFields.getAggregationPeriod().getEncoded());
		writeString(sharedFields.getCycle().getEncoded());

		out.writeInt(sharedFields.getTimeSeriesType().getIntId());
		out.writeInt(sharedFields.getValueType().getIntId());
		out.writeBoolean(sharedFields.isEnsemble());
	}

	private void writeUniqueEnsembleMembers() throws IOException {
		out.writeInt(uniqueEnsembleMembers.size());
		uniqueEnsembleMembers.forEach(this::writeUniqueEnsembleMember);
	}

	private void writeUniqueEnsembleMember(final EnsembleMember value) throws IOException {
		writeString(value.getEnsembleId());
		writeString(value.getId());
	}

	private void writeString(final @Nullable String value) throws IOException {
		out.writeInt(getStringIndex(uniqueStrings, value));
	}

	private static int getStringIndex(final UniqueList<String> uniqueStrings, final @Nullable String value) {
		// Null maps to -1 and is never looked up.
		if (value == null) return -1;

		final int index = uniqueStrings.indexOf(value);
		assert index != -1;
		return index;
	}

	private void writeUniqueStrings() throws IOException {
		out.writeInt(uniqueStrings.size());
		// Written as UTF strings in list order, so a string's position here is the index used
		// everywhere else.
		uniqueStrings.forEach(out::writeUTF);
	}

	private void writeUniqueQualifierSetIds() throws IOException {
		out.writeInt(uniqueQualifierSetIds.size());
		uniqueQualifierSetIds.forEach(this::writeUniqueQualifierSetId);
	}

	private void writeUniqueQualifierSetId(final QualifierSetId qualifierSetId) throws IOException {
		out.writeInt(qualifierSetId.size());
		for (int i = 0, c = qualifierSetId.size(); i < c; i++) {
			writeString(qualifierSetId.get_2(i));
		}
	}

	/**
	 * Writes -1 for null, a string's index for a plain qualifier, or a set's index plus the
	 * offset. For example, a set at index 2 becomes 1073741823 + 2 = 1073741825.
	 */
	private void writeQualifierSetId(final @Nullable CharSequence value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
		} else if (value.getClass() == String.class) {
			final int index = uniqueStrings.indexOf((String)value);
			assert index != -1;
			out.writeInt(index);
		} else {
			final int index = uniqueQualifierSetIds.indexOf((QualifierSetId)value);
			assert index != -1;
			out.writeInt(index + QUALIFIER_SET_ID_OFFSET);
		}
	}

	@Override
	public void close() throws Exception {
		out.close();
	}
}
