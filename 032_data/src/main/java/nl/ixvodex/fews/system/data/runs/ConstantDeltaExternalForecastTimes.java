/*
 * Stores external forecast times as one fixed delta before each forecast period's start, so each
 * time is computed from its period rather than kept per index. set only checks whether a new time
 * fits that delta, and createFiner supplies a FiveMinuteDeltaExternalForecastTimes for a given
 * capacity. Capacity, shifting and unused memory do nothing because there is no per-index storage.
 * The three search methods scan parallel per-run arrays up to count, skipping runs that have a
 * system activity descriptor, belong to another module instance, or whose ensemble lacks the
 * requested member.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public final class ConstantDeltaExternalForecastTimes implements ExternalForecastTimes {
	private static final Clasz<ConstantDeltaExternalForecastTimes> clasz = Clasz.get(ConstantDeltaExternalForecastTimes.class);

    private final long deltaMillis;

    /**
     * For a period starting at 12:00 with an external time of 06:00, the delta is 6 hours, so
     * get() for a period starting at 18:00 returns 12:00.
     */
    ConstantDeltaExternalForecastTimes(Period period, long externalForecastTime) {
        deltaMillis = (period.getStartTime() - externalForecastTime);
    }

    @Override
    public long get(int index, Period forecastPeriod) {
        return forecastPeriod.getStartTime() - deltaMillis;
    }

	@Override
	public boolean set(int index, Period forecastPeriod, long externalForecastTime) {
		return deltaMillis == (forecastPeriod.getStartTime() - externalForecastTime);
	}

	@Override
	public void setCapacity(int maxCapacity) {
	}

	@Override
	public ExternalForecastTimes createFiner(int capacity) {
		return new FiveMinuteDeltaExternalForecastTimes(capacity);
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize();
	}

	@Override
	public int getUnusedCapacityMemory(int capacity) {
		return 0;
	}

	@Override
	public void shiftLeft(int fromIndex, int number) {
	}

	@Override
	public long getLastNonWhatIfNonModifierExternalForecastTime(ModuleInstanceIds ids, String moduleInstanceId, EnsembleMember ensembleMember,
																@Nullable short[] moduleInstanceIndexes, @Nullable Ensemble[] ensembles,
																@Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] forecastPeriods,
																int count) {
		// A null or single-entry index array means index 0 applies to every run. A null array
		// leaves the id null.
		boolean singleModuleInstance = (moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1);
		String singleModuleInstanceId = moduleInstanceIndexes == null ? null : ids.get(moduleInstanceIndexes[0] & 0xffff);

		// Likewise, a null ensembles array disables ensemble filtering, and a single ensemble is
		// checked once before the loop.
		boolean singleEnsemble = (ensembles == null || ensembles.length == 1);
		if (singleEnsemble && ensembles != null) {
			if (!ensembles[0].contains(ensembleMember)) return Long.MIN_VALUE;
		}

		long maxExternalForecastTime = Long.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) continue;

			// Masking with 0xffff reads the short as unsigned, so (short) -1 becomes index 65535.
			String moduleInstance = singleModuleInstance ? singleModuleInstanceId : ids.get(moduleInstanceIndexes[i] & 0xffff);
			if (!TextUtils.internEquals(moduleInstance, moduleInstanceId)) continue;

			if (singleEnsemble || ensembles[i].contains(ensembleMember)) {
				// Tracks the largest period start and subtracts the delta once at the end, since
				// subtracting a constant keeps the order. If nothing matches, the result stays
				// Long.MIN_VALUE.
				long externalForecastTime = forecastPeriods[i].getStartTime();
				if (externalForecastTime >= maxExternalForecastTime) maxExternalForecastTime = externalForecastTime;
			}
		}

		return maxExternalForecastTime == Long.MIN_VALUE ? Long.MIN_VALUE : maxExternalForecastTime - deltaMillis;
	}

	@Override
	public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period externalForecastPeriod, TimeStep timeStep, @Nullable TimeSet excludedTimes, int moduleInstanceIndex, EnsembleMember ensembleMember,
	@Nullable RowIdSet excludedRowIds, @Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] forecastPeriods,
	@Nullable short[] moduleInstanceIndexes, @Nullable Ensemble[] ensembles, long[] rowIds, int count) {
		boolean singleModuleInstance = (moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1);
		int singleModuleInstanceIndex = moduleInstanceIndexes == null ? -1 : moduleInstanceIndexes[0] & 0xffff;

		boolean singleEnsemble = (ensembles == null || ensembles.length == 1);
		if (singleEnsemble && ensembles != null) {
			if (!ensembles[0].contains(ensembleMember)) return Long.MIN_VALUE;
		}

		// An irregular time step is turned into no time step filter at all.
		if (timeStep == IrregularTimeStep.INSTANCE) timeStep = null;

		long maxExternalForecastTime = Long.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			long externalForecastTime = forecastPeriods[i].getStartTime() - deltaMillis;
			if (!externalForecastPeriod.contains(externalForecastTime)) continue;

			if (excludedTimes != null && excludedTimes.contains(externalForecastTime)) continue;
			if (timeStep != null && !timeStep.isValidTime(externalForecastTime)) continue;

			if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) continue;
			int moduleIndex = singleModuleInstance ? singleModuleInstanceIndex : moduleInstanceIndexes[i] & 0xffff;
			if (moduleIndex != moduleInstanceIndex) continue;

			if (singleEnsemble || ensembles[i].contains(ensembleMember)) {
				if (excludedRowIds != null && excludedRowIds.contains(rowIds[i])) continue;
				if (externalForecastTime > maxExternalForecastTime) maxExternalForecastTime = externalForecastTime;
			}
		}
		return maxExternalForecastTime;
	}

	@Override
	public void findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(@Nullable TimeSet excludedTimes, int moduleInstanceIndex, EnsembleMember ensembleMember,
																		  @Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] forecastPeriods,
																		  @Nullable short[] moduleInstanceIndexes, @Nullable Ensemble[] ensembles, long[] rowIds, int count,
																		  @Nullable RowIdSet includedRowIds, long rowIdFrom, long rowIdTo, LongConsumer<Error> externalForecastTimes ) {
		boolean singleModuleInstance = (moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1);
		int singleModuleInstanceIndex = moduleInstanceIndexes == null ? -1 : moduleInstanceIndexes[0] & 0xffff;

		boolean singleEnsemble = (ensembles == null || ensembles.length == 1);
		if (singleEnsemble && ensembles != null) {
			if (!ensembles[0].contains(ensembleMember)) return;
		}

		for (int i = 0; i < count; i++) {
			if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) continue;
			int moduleIndex = singleModuleInstance ? singleModuleInstanceIndex : moduleInstanceIndexes[i] & 0xffff;
			if (moduleIndex != moduleInstanceIndex) continue;

			if (singleEnsemble || ensembles[i].contains(ensembleMember)) {
				long externalForecastTime = forecastPeriods[i].getStartTime() - deltaMillis;
				if (excludedTimes != null && excludedTimes.contains(externalForecastTime)) continue;
				// A null includedRowIds accepts every row. Otherwise the row id is tested against
				// the set together with the rowIdFrom to rowIdTo range.
				if (includedRowIds != null && !RowIdSet.contains(includedRowIds, rowIdFrom, rowIdTo, rowIds[i])) continue;
				externalForecastTimes.accept(externalForecastTime);
			}
		}

	}
}
