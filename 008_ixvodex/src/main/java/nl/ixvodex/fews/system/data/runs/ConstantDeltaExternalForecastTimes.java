/*
 * Keeps external forecast times as one fixed offset from each forecast period's start time,
 * instead of storing a time per forecast. The offset is fixed by the constructor from the first
 * period and its forecast time. get subtracts the offset. set stores nothing and only reports
 * whether a time fits the offset. createFiner returns a FiveMinuteDeltaExternalForecastTimes sized
 * for the given forecast count. Capacity, shifting and unused-memory calls have no per-forecast
 * state to act on, so they do nothing or return zero.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

public class ConstantDeltaExternalForecastTimes implements ExternalForecastTimes {

	public static final Clasz<ConstantDeltaExternalForecastTimes> clasz = Clasz.get(ConstantDeltaExternalForecastTimes.class);

	@SuppressWarnings("QuestionableName")
	private final long deltaMillis;

	public ConstantDeltaExternalForecastTimes(final Period firstPeriod, final long firstForecastTime) {
		// Example: a period starting 12:00 with forecast time 06:00 gives a delta of 6 hours, so
		// get returns 12:00 for a later period starting 18:00.
		this.deltaMillis = firstPeriod.getStartTime() - firstForecastTime;
	}

	@Override
	public long get(final int i, final Period period) {
		return period.getStartTime() - deltaMillis;
	}

	@Override
	public boolean set(final int i, final Period period, final long forecastTime) {
		// Returns true only when this forecast time gives the same delta as the first one. Nothing
		// is recorded either way, and the index i is ignored.
		return deltaMillis == period.getStartTime() - forecastTime;
	}

	@Override
	public void setCapacity(final int capacity) {
	}

	@Override
	public ExternalForecastTimes createFiner(final int forecastCount) {
		return new FiveMinuteDeltaExternalForecastTimes(forecastCount);
	}

	@Override
	public long getMemorySize() {
		return clasz.getShallowMemorySize();
	}

	@Override
	public int getUnusedCapacityMemory(final int forecastCount) {
		return 0;
	}

	@Override
	public void shiftLeft(final int i, final int count) {
	}

	@Override
	public long getLastNonWhatIfNonModifierExternalForecastTime(final UniqueList<String> ids,
					final String ensembleId,
					final EnsembleMember ensembleMember,
					final short[] localLocationIds,
					final Ensemble[] ensembles,
					final SystemActivityDescriptor[] modifiers,
					final Period[] periods,
					final int forecastCount) {

		long lastTime = Long.MIN_VALUE;

		// Find last forecast without a modifier
		final boolean singleId = localLocationIds == null || localLocationIds.length == 1;
		// Masking with 0xFFFF reads the short as an unsigned index 0 to 65535 into ids. When
		// localLocationIds is null, id stays null.
		String id = localLocationIds == null ? null : ids.get(localLocationIds[0] & 0x0_0_FF_FF);
		for (int j = 0; j < forecastCount; j++) {
			if (modifiers == null || modifiers[j] == null) {
					// With several location ids, each forecast j carries its own id. With one id,
					// the id read from index 0 is reused for every forecast.
					if (!singleId)
						id = ids.get(localLocationIds[j] & 0x0_0_FF_FF);
				if (id == ensembleId && (ensembles == null || ensembles[j].contains(ensembleMember))) {
					final long startTime = periods[j].getStartTime();
					if (startTime >= lastTime)
						lastTime = startTime;
				}
			}
		}
		// The latest matching start time becomes its forecast time by subtracting delta.
		// Long.MIN_VALUE means no match and is returned unshifted so it cannot wrap around.
		return lastTime == Long.MIN_VALUE ? Long.MIN_VALUE : lastTime - deltaMillis;
	}

	@Override
	public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(final Period newRunPeriod,
					final int id,
					final EnsembleMember ensembleMember,
					final RowIdSet rowIdList,
					final SystemActivityDescriptor[] modifiers,
					final Period[] periods,
					final short[] localLocationIds,
					final Ensemble[] ensembles,
					final long[] rowIds,
					final int forecastCount) {

		boolean singleId = localLocationIds == null || localLocationIds.length == 1;
		// Without location ids this stays -1, so only an id argument of -1 can match.
		int id1 = localLocationIds == null ? -1 : localLocationIds[0] & 0x0_0_FF_FF;

		long lastExternalForecastTime = Long.MIN_VALUE;
		for (int j = 0; j < forecastCount; j++) {
			// The forecast time is derived first because the run-period test below applies to
			// forecast times, not to period start times.
			final long externalForecastTime = periods[j].getStartTime() - deltaMillis;

			if (newRunPeriod.contains(externalForecastTime) && // check if forecastTime in run period
					(modifiers == null || modifiers[j] == null)) { // check if forecast 'live', does not have a modifier set
				if (!singleId)
					id1 = localLocationIds[j] & 0x0_0_FF_FF; // multiple ids, get the id of this forecast
				// A forecast counts only if its id matches, it holds the member when ensembles are
				// given, and its row id is absent from rowIdList. It must also be strictly later
				// than the best found so far. The result stays Long.MIN_VALUE when no forecast
				// qualifies.
				if (id1 == id
						&& (ensembles == null || ensembles[j].contains(ensembleMember))
						&& (rowIdList == null || !rowIdList.contains(rowIds[j]))
						&& externalForecastTime > lastExternalForecastTime) {
					lastExternalForecastTime = externalForecastTime;
				}
			}
		}
		return lastExternalForecastTime;
	}
}
