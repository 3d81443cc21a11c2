/*
 * Writes a gzip-compressed binary snapshot of time series infos. It resolves each info's group and
 * module instance descriptor and drops infos lacking either. It interns every referenced string,
 * qualifier set id, shared-field set and ensemble member into lookup tables, writes those tables,
 * and then writes the infos in blocks keyed by module instance and ensemble member. Records point
 * into the tables by int index, and -1 stands for null or for the main ensemble member. The
 * constructor must run first, then write, then close.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

public class TimeSeriesInfoWriter implements AutoCloseable {
	/**
	 * Composite qualifier set ids are written at this offset plus their table index, so one int
	 * slot can hold either a plain string index below the offset or a composite index at or above
	 * it. For example, composite entry 2 is written as 1073741823 + 2 = 1073741825.
	 */
	private static final int QUALIFIER_SET_ID_OFFSET = Integer.MAX_VALUE / 2;

	private final FastDataOutputStream out;
	/**
	 * These tables are filled by collectUnique before anything is written, because every later
	 * writeString or indexOf assumes the value is already present. They are fields and are never
	 * cleared, so a second write call also writes the values gathered by earlier calls.
	 */
	private final UniqueList<String> uniqueStrings = new UniqueList<String>();
	private final UniqueList<QualifierSetId> uniqueQualifierSetIds = new UniqueList<QualifierSetId>();
	private final UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<EnsembleMember>();
	private final UniqueList<TimeSeriesGroup.SharedFields> uniqueSharedFields = new UniqueList<TimeSeriesGroup.SharedFields>();

	public TimeSeriesInfoWriter(final OutputStream stream) throws IOException {

		boolean success = false;
		try {
			// The name and version header goes to the raw stream uncompressed. Only the data after
			// it passes through gzip and the asynchronous stream.
			final FastDataOutputStream out = new FastDataOutputStream(stream);
			out.writeUTF("TimeSeriesInfo");
			out.writeInt(3);
			this.out = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(stream)));
			success = true;
		} finally {
			// If building the header or the wrapper chain throws, the caller's stream is closed
			// here, because no writer exists to close it later.
			if (!success)
				stream.close();
		}
	}

	public void write(final TimeSeriesInfos infos,
					  final TimeSeriesBlobs blobs,
					  final RegionModuleInstanceDescriptors descriptors) throws IOException {

		// Both arrays are indexed like infos, and an entry is null when no group or descriptor was
		// found. The sort leaves out those null entries, so they are never written.
		final TimeSeriesGroup[] groups = toTimeSeriesGroups(infos, blobs.getTimeSeriesGroups());
		final ModuleInstanceDescriptor[] modulesInstances = toModuleInstanceDescriptors(infos, groups, blobs, descriptors);
		final int[] order = sort(infos, modulesInstances);

		// collect unique values
		for (int i = 0, size = infos.size(); i < size; i++)
			collectUnique(infos.get(i), groups[i], modulesInstances[i]);

		// write shared fields
		writeUniqueStrings();
		// The string table comes first because the qualifier set, shared-field and ensemble tables
		// written after it store string indices.
		writeUniqueQualifierSetIds();
		writeUniqueSharedFields();
		writeUniqueEnsembleMembers();

		// write keys
		final int modulesCount = countKeys(infos, modulesInstances, order);
		// Each block holds one distinct pair of descriptor and ensemble member. Because the order
		// is sorted, each pair forms one contiguous run, so every block starts where the previous
		// one ended.
		out.writeInt(modulesCount);
		int start = 0;
		for (int i = 0; i < modulesCount; i++) {
			final int count = count(infos, modulesInstances, order, start);
			writeInfos(infos, groups, modulesInstances, order, start, count);
			start += count;
		}
		// The blocks together cover every sorted position exactly once.
		assert start == order.length;
	}

	/**
	 * Returns the original info positions that have a descriptor, sorted by descriptor, then by
	 * ensemble member, then by position. Equal keys therefore stay in their input order and sit
	 * next to each other.
	 */
	private static int[] sort(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] modulesInstances) {
		// order by modules instances then by ensemble member then by original index
		final Integer[] order = Clasz.boxedIntegers.newArray(modulesInstances.length);
		int index = 0;
		for (int i = 0; i < modulesInstances.length; i++)
			if (modulesInstances[i] != null)
				order[index++] = i;
		// Only the first index slots hold values, so the array is trimmed to drop the unused tail
		// before sorting.
		final Integer[] sorted = Clasz.boxedIntegers.resizeArray(order, index);
		Arrays.sort(sorted, new Comparator<Integer>() {
			@Override
			public int compare(Integer index1, Integer index2) {
				int order = modulesInstances[index1].compareTo(modulesInstances[index2]);
				if (order != 0)
					return order;
				order = infos.get(index1).getEnsembleMember().compareTo(infos.get(index2).getEnsembleMember());
				if (order != 0)
					return order;
				return Integer.compare(index1, index2);
			}
		});
		return IntArrayUtils.unbox(sorted);
	}

	/**
	 * Writes one block: the descriptor's persistent id, the ensemble member index, the record
	 * count, then the records for order[start] to order[start + count - 1].
	 */
	private void writeInfos(final TimeSeriesInfos infos,
							final TimeSeriesGroup[] groups,
							final ModuleInstanceDescriptor[] descriptors,
							final int[] order, final int start, final int count) throws IOException {
		writeString(descriptors[order[start]].getPersistentId());
		writeEnsembleMember(infos.get(order[start]).getEnsembleMember());
		assert IntArrayUtils.isSorted(order, start, count);
		out.writeInt(count);
		for (int i = start, end = start + count; i < end; i++) {
			final int index = order[i];
			assert infos.get(index).getEnsembleMember().equals(infos.get(order[start]).getEnsembleMember());
			assert descriptors[index] == descriptors[order[start]];
			write(infos.get(index), groups[index]);
		}
	}

	/**
	 * Counts the runs of equal keys in the sorted order, with descriptors compared by identity and
	 * members by equals. For keys A/main, A/main, A/m1, B/main this returns 3, and for an empty
	 * order it returns 0.
	 */
	private static int countKeys(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] modulesInstances, final int[] order) {
		if (order.length == 0) return 0;
		int counter = 1;
		ModuleInstanceDescriptor descriptor = modulesInstances[order[0]];
		EnsembleMember ensembleMember = infos.get(order[0]).getEnsembleMember();
		for (int i = 1; i < order.length; i++) {
			final int index = order[i];
			final ModuleInstanceDescriptor newKey = modulesInstances[index];
			final EnsembleMember newMember = infos.get(index).getEnsembleMember();
			if (newKey != descriptor || !newMember.equals(ensembleMember)) {
				counter++;
				descriptor = newKey;
				ensembleMember = newMember;
			}
		}
		return counter;
	}

	/**
	 * Returns the length of the run that starts at start. For the keys above with start 0 it stops
	 * at position 2 and returns 2, and for the last run it falls through to order.length - start.
	 */
	private static int count(final TimeSeriesInfos infos, final ModuleInstanceDescriptor[] descriptors,
							 final int[] order, final int start) {
		final ModuleInstanceDescriptor descriptor = descriptors[order[start]];
		final EnsembleMember member = infos.get(order[start]).getEnsembleMember();
		for (int count = start + 1; count < order.length; count++) {
			final int index = order[count];
			if (descriptors[index] != descriptor || !infos.get(index).getEnsembleMember().equals(member))
				return count - start;
		}
		return order.length - start;
	}

	private static TimeSeriesGroup[] toTimeSeriesGroups(final TimeSeriesInfos infos, final TimeSeriesGroups groups) {
		// One filter is reused for every info, and apply sets it to that info's set, location and
		// member before each lookup. A lookup can give null, which later steps treat as an invalid
		// entry.
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		final TimeSeriesGroup[] result = TimeSeriesGroup.clasz.newArray(infos.size());
		for (int i = 0; i < result.length; i++) {
			final TimeSeriesInfo info = infos.get(i);
			filter.apply(info.getTimeSeriesSet(), info.getLocation(), info.getEnsembleMember());
			result[i] = groups.get(filter);
		}
		return result;
	}

	private static ModuleInstanceDescriptor[] toModuleInstanceDescriptors(final TimeSeriesInfos infos,
																		  final TimeSeriesGroup[] groups,
																		  final TimeSeriesBlobs blobs,
																		  final RegionModuleInstanceDescriptors descriptors) {
		// An entry stays null wherever its group is null.
		final ModuleInstanceDescriptor[] result = ModuleInstanceDescriptor.clasz.newArray(infos.size());
		for (int i = 0; i < result.length; i++) {
			final TimeSeriesGroup group = groups[i];
			if (group != null) {
				final TimeSeriesInfo info = infos.get(i);
				final ModuleInstanceDescriptors moduleInstanceDescriptors = info.getTimeSeriesSet().getModuleInstanceDescriptors();
				// A single descriptor is used directly. With several, the group found for the set
				// is the one of a single module instance, and that one is taken.
				result[i] = moduleInstanceDescriptors.size() == 1 ? moduleInstanceDescriptors.get(0) :
						descriptors.get(group.getModuleInstanceId());
			}
		}
		return result;
	}

	private void collectUnique(final TimeSeriesInfo info, final TimeSeriesGroup group, final ModuleInstanceDescriptor modulesInstance) {
		if (group == null)
			return; // skip invalid objects
		if (modulesInstance == null)
			return; // skip invalid objects
		// The run's id prefix is interned only when a run exists, which matches the simulated
		// branch of write.
		if (info.getModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE) {
			uniqueStrings.intern(info.getModuleInstanceRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor().getIdPrefix());
		}
		uniqueStrings.intern(modulesInstance.getPersistentId());
		intern(info.getEnsembleMember());
		uniqueStrings.intern(group.getLocationId());
		intern(group.getQualifierSetId());
		uniqueStrings.intern(group.getParameterId());
		intern(group.getSharedFields());
	}

	/**
	 * A false result from add means these shared fields were already seen, so their strings were
	 * already interned and the method returns early.
	 */
	private void intern(final TimeSeriesGroup.SharedFields sharedFields) {
		if (!uniqueSharedFields.add(sharedFields))
			return;
		for (int i = 0, size = sharedFields.getDomainParameterIdCount(); i < size; i++)
			uniqueStrings.intern(sharedFields.getDomainParameterId(i));
		uniqueStrings.intern(sharedFields.getTimeStepId());
		// The shared fields hold null for no aggregation period or cycle; null is written as -1
		// (writeString) and stays out of the table.
		if (sharedFields.getAggregationPeriodId() != null)
			uniqueStrings.intern(sharedFields.getAggregationPeriodId());
		if (sharedFields.getCycleId() != null)
			uniqueStrings.intern(sharedFields.getCycleId());
	}

	/**
	 * The main member is never put into the table. writeEnsembleMember writes -1 for it instead.
	 */
	private void intern(final EnsembleMember ensembleMember) {
		if (ensembleMember == EnsembleMember.MAIN)
			return;
		if (!uniqueEnsembleMembers.add(ensembleMember))
			return;
		uniqueStrings.intern(ensembleMember.getEnsembleId());
		uniqueStrings.intern(ensembleMember.getId());
	}

	/**
	 * A qualifier set id is either a plain String, which goes straight into the string table, or a
	 * QualifierSetId, whose parts are interned only the first time it is added.
	 */
	private void intern(final CharSequence qualifierSetId) {
		if (qualifierSetId == null)
			return;
		if (qualifierSetId.getClass() == String.class) {
			uniqueStrings.intern((String)qualifierSetId);
			return;
		}
		final QualifierSetId qsid = (QualifierSetId)qualifierSetId;
		if (!uniqueQualifierSetIds.add(qsid))
			return;
		for (int i = 0, size = qsid.size(); i < size; i++)
			uniqueStrings.intern(qsid.getQualifierId(i));
	}

	/**
	 * The record layout depends on the flags and on the time series type, and the reader has to
	 * follow the same branches. For the two flag values below, only the group, period and flags
	 * are written.
	 */
	private void write(final TimeSeriesInfo info, final TimeSeriesGroup group) throws IOException {
		if (group == null)
			return; // skip invalid objects
		writeGroup(group);
		writePeriod(info.getTimeSeriesSet().getRelativeViewPeriod());
		out.writeInt(info.getFlags());
		if (info.getFlags() == 262144)
			return;
		if (info.getFlags() == 327680)
			return;
		out.writeFloat(info.getFirstValue());
		out.writeLong(info.getFirstValueTime());
		out.writeFloat(info.getLastValue());
		out.writeLong(info.getLastValueTime());
		out.writeInt(info.getMaxHistoryWarningLevel());
		out.writeFloat(info.getMinHistoryValue());
		out.writeLong(info.getMinHistoryValueTime());
		out.writeFloat(info.getMaxHistoryValue());
		out.writeLong(info.getMaxHistoryValueTime());
		final TimeSeriesType type = group.getTimeSeriesType();
		// External historical series end after the history statistics.
		if (type == TimeSeriesType.EXTERNAL_HISTORICAL)
			return;

		if (type.isSimulated()) {
			// When there is no run, only -1 is written, with no main or sub ids following it. The
			// -1 is what tells the two cases apart.
			if (info.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE) {
				writeString(null);
			} else {
				SystemActivityDescriptor systemActivityDescriptor = info.getModuleInstanceRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor();
				writeString(systemActivityDescriptor.getIdPrefix());
				out.writeInt(systemActivityDescriptor.getMainIntId());
				out.writeInt(systemActivityDescriptor.getSubIntId());
			}
		}
		// Simulated historical series end here. The other types go on to the forecast statistics.
		if (type == TimeSeriesType.SIMULATED_HISTORICAL)
			return;
		out.writeInt(info.getMaxForecastWarningLevel());
		out.writeFloat(info.getMinForecastValue());
		out.writeLong(info.getMinForecastValueTime());
		out.writeFloat(info.getMaxForecastValue());
		out.writeLong(info.getMaxForecastValueTime());
		if (type.hasExternalForecastTime())
			out.writeLong(info.getLastExternalForecastTime());
	}

	private void writePeriod(final RelativePeriod period) throws IOException {
		out.writeLong(period.getRelativeStartTime());
		out.writeLong(period.getRelativeEndTime());
	}

	private void writeGroup(final TimeSeriesGroup group) throws IOException {
		// The shared fields are written as the index of an entry in the table written earlier, not
		// inline.
		final int id = uniqueSharedFields.indexOf(group.getSharedFields());
		assert id != -1;
		out.writeInt(id);
		writeString(group.getParameterId());
		writeQualifierSetId(group.getQualifierSetId());
		writeString(group.getLocationId());
	}

	private void writeEnsembleMember(final EnsembleMember ensembleMember) throws IOException {
		if (ensembleMember == EnsembleMember.MAIN) {
			out.writeInt(-1);
			return;
		}
		final int index = uniqueEnsembleMembers.indexOf(ensembleMember);
		assert index != -1;
		out.writeInt(index);
	}

	/**
	 * Each entry is written in its table order, so its position here is the index that writeGroup
	 * later writes.
	 */
	private void writeUniqueSharedFields() throws IOException {
		out.writeInt(uniqueSharedFields.size());
		for (int i = 0, size = uniqueSharedFields.size(); i < size; i++)
			writeUniqueSharedFields(uniqueSharedFields.get(i));
	}

	private void writeUniqueSharedFields(final TimeSeriesGroup.SharedFields sharedFields) throws IOException {
		out.writeInt(sharedFields.getDomainParameterIdCount());
		for (int i = 0, size = sharedFields.getDomainParameterIdCount(); i < size; i++)
			writeString(sharedFields.getDomainParameterId(i));
		writeString(sharedFields.getTimeStepId());
		writeString(sharedFields.getAggregationPeriodId());
		writeString(sharedFields.getCycleId());
		out.writeInt(sharedFields.getTimeSeriesType().getIntId());
		out.writeInt(sharedFields.getValueType().getIntId());
		// Only whether an ensemble id is present is stored, not the id itself.
		out.writeBoolean(sharedFields.getEnsembleId() != null);
	}

	private void writeUniqueEnsembleMembers() throws IOException {
		out.writeInt(uniqueEnsembleMembers.size());
		for (int i = 0, size = uniqueEnsembleMembers.size(); i < size; i++)
			writeUniqueEnsembleMember(uniqueEnsembleMembers.get(i));
	}

	private void writeUniqueEnsembleMember(final EnsembleMember ensembleMember) throws IOException {
		writeString(ensembleMember.getEnsembleId());
		writeString(ensembleMember.getId());
	}

	private void writeString(final String string) throws IOException {
		out.writeInt(getStringIndex(uniqueStrings, string));
	}

	/**
	 * Null becomes -1. Any other value must already be interned, and the assert checks this.
	 */
	private static int getStringIndex(final UniqueList<String> uniqueStrings, final String element) {
		if (element == null)
			return -1;
		int index = uniqueStrings.indexOf(element);
		assert index != -1;
		return index;
	}

	private void writeUniqueStrings() throws IOException {
		out.writeInt(uniqueStrings.size());
		// Strings are written with writeUTF in table order, so a string's position in this list is
		// the index other records use.
		for (int i = 0, size = uniqueStrings.size(); i < size; i++)
			out.writeUTF(uniqueStrings.get(i));
	}

	private void writeUniqueQualifierSetIds() throws IOException {
		out.writeInt(uniqueQualifierSetIds.size());
		for (int i = 0, size = uniqueQualifierSetIds.size(); i < size; i++)
			writeUniqueQualifierSetId(uniqueQualifierSetIds.get(i));
	}

	private void writeUniqueQualifierSetId(final QualifierSetId qualifierSetId) throws IOException {
		out.writeInt(qualifierSetId.size());
		for (int i = 0, size = qualifierSetId.size(); i < size; i++)
			writeString(qualifierSetId.getQualifierId(i));
	}

	/**
	 * Null becomes -1, a plain String becomes its string index, and a QualifierSetId becomes
	 * QUALIFIER_SET_ID_OFFSET plus its composite index.
	 */
	private void writeQualifierSetId(final CharSequence qualifierSetId) throws IOException {
		if (qualifierSetId == null) {
			out.writeInt(-1);
			return;
		}
		if (qualifierSetId.getClass() == String.class) {
			final int index = uniqueStrings.indexOf((String)qualifierSetId);
			assert index != -1;
			out.writeInt(index);
			return;
		}
		final int index = uniqueQualifierSetIds.indexOf((QualifierSetId)qualifierSetId);
		assert index != -1;
		out.writeInt(QUALIFIER_SET_ID_OFFSET + index);
	}

	@Override
	public void close() throws Exception {
		// Only the compressed chain is closed here. The caller's stream is reached through the
		// wrapped gzip stream.
		out.close();
	}
}
