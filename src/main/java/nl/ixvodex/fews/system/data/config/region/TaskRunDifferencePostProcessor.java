/*
 * Retargets time series headers to another task run and turns new series values into differences
 * against an older set. createCopyNewTaskRunDescriptor keeps only simulated headers and points
 * each at the matching module instance run of the new task run. calculateDifference overwrites the
 * first array in place, pairing steps by time, and takes a grid (coverage) or scalar path by the
 * array type.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class TaskRunDifferencePostProcessor {

	private TaskRunDifferencePostProcessor() {
	}

	public static FewsTimeSeriesHeaders createCopyNewTaskRunDescriptor(final FewsTimeSeriesHeaders headers,
																	   final TaskRunDescriptor newTaskRunDescriptor,
																	   final ModuleInstanceRunDescriptors moduleRunDescriptors) {
		// Headers that are not simulated are not copied, so the result can be smaller than the
		// input.
		final FewsTimeSeriesHeaders destination = new FewsTimeSeriesHeaders(headers.size());
		headers.forEachWhere(h -> h.getTimeSeriesType().isSimulated(), h -> {
			// The main ensemble member is looked up with a null ensemble id; other members use
			// their own ensemble id.
			// headers of the chosen generation refer to module instance runs
			final ModuleInstanceRunDescriptor newModuleRunDescriptor = ObjectUtils.defaultIfNull(moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(newTaskRunDescriptor, h.getModuleInstanceDescriptor().getIdOrPrefixedGroupId(), h.getEnsembleMember() == EnsembleMember.MAIN ? null : h.getEnsembleId()), ModuleInstanceRunDescriptor.NONE);
			destination.add(h.createCopyNewModuleInstanceRunDescriptor(newModuleRunDescriptor));
		});
		return destination;
	}

	public static void calculateDifference(final TimeSeriesArray<FewsTimeSeriesHeader> diffSeriesSet,
										   final TimeSeriesArray<FewsTimeSeriesHeader> oldSeriesSet,
										   final boolean relativeDiff) {
		if (diffSeriesSet == null) return;
		// With no old set there is nothing to compare against, so every value of the diff set is
		// cleared.
		if (oldSeriesSet == null) {
			diffSeriesSet.clear();
		} else if (diffSeriesSet.getType() == TimeSeriesArray.Type.COVERAGE) {
			calculateCoverageDifferences(diffSeriesSet, oldSeriesSet, relativeDiff);
		} else {
			calculateScalarDifferences(diffSeriesSet, oldSeriesSet, relativeDiff);
		}
	}

	private static void calculateCoverageDifferences(final TimeSeriesArray<FewsTimeSeriesHeader> diffSeriesSet,
													 final TimeSeriesArray<FewsTimeSeriesHeader> oldSeriesSet,
													 final boolean relativeDiff) {
		// The buffer is shared by all time steps and only grows; it is attached to each difference
		// resource just while its coverage is built.
		byte[] overrulingBytes = new byte[2];
		overrulingBytes[1] = 4;
		final int length = diffSeriesSet.size();
		for (int i = 0; i < length; i++) {
			final Coverage diffCoverage = diffSeriesSet.getCoverage(i);
			if (diffCoverage != null) {
				// A step without an old step at the same time, without an old coverage, or with a
				// different grid geometry becomes missing; steps with a null new coverage are left
				// untouched.
				final int oldIndex = oldSeriesSet.indexOfTime(diffSeriesSet.getTime(i));
				final Coverage oldCoverage = oldIndex == -1 ? null : oldSeriesSet.getCoverage(oldIndex);
				if (oldCoverage != null && oldCoverage.getGeometry().equals(diffCoverage.getGeometry())) {
					final CoverageDifferenceResource coverageDifferenceResource = new CoverageDifferenceResource(diffCoverage, oldCoverage, relativeDiff);
					// Four bytes per grid cell plus two, e.g. a 100-cell geometry needs 402 bytes.
					final int overstuurBytesLength = diffCoverage.getGeometry().size() * 4 + 2;
					if (overrulingBytes.length < overstuurBytesLength) overrulingBytes = ByteArrayUtils.resize(overrulingBytes, overstuurBytesLength);
					coverageDifferenceResource.setOverrulingBytes(overrulingBytes);
					// the new coverage reads its values from the resource itself
					final Coverage diffSetCoverage = new Coverage(diffCoverage.getGeometry(), coverageDifferenceResource, 0, overstuurBytesLength, diffCoverage.getValues().size(), 0, Float.POSITIVE_INFINITY, Floats.CONTAINS_MISSINGS_UNKNOWN, NumberType.FLOAT, Float.NaN, 0, 0);
					// Detached after construction because the same buffer is reused and may be
					// resized for the next step.
					coverageDifferenceResource.setOverrulingBytes(null);
					diffSeriesSet.setValue(i, diffSetCoverage);
				} else {
					diffSeriesSet.setValueMissing(i);
				}
			}
		}
	}

	private static void calculateScalarDifferences(final TimeSeriesArray<FewsTimeSeriesHeader> diffSeriesSet,
												   final TimeSeriesArray<FewsTimeSeriesHeader> oldSeriesSet,
												   final boolean relativeDiff) {
		byte[] overrulingBytes = new byte[2];
		overrulingBytes[1] = 4;
		final int length = diffSeriesSet.size();
		for (int i = 0; i < length; i++) {
			float diffValue = diffSeriesSet.getValue(i);
			// NaN new values stay missing; only steps with a value at the same time in the old set
			// get a difference.
			if (!Float.isNaN(diffValue)) {
				final int oldIndex = oldSeriesSet.indexOfTime(diffSeriesSet.getTime(i));
				float oldValue = oldIndex == -1 ? Float.NaN : oldSeriesSet.getValue(oldIndex);
				if (Float.isNaN(oldValue)) {
					diffSeriesSet.setValueMissing(i);
				} else {
					float delta = diffValue - oldValue;
					// Relative differences are percentages of the old value: new 12 and old 10
					// give delta 2, stored as 2 or as 20. An old value of zero gives an infinite
					// or NaN result under float division.
					diffSeriesSet.setValue(i, relativeDiff ? delta / oldValue * 100 : delta);
				}
			}
		}
	}
}
