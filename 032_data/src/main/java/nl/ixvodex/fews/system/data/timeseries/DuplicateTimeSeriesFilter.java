/*
 * Detects repeated time series while a list of series is built. isDuplicate returns true when the
 * same group, module instance key and ensemble member was already added to the key set of the
 * series' bucket. External historical and event series share one key set, simulated series get one
 * set per module run, and every other type gets one set per external forecast time. Key sets are
 * created lazily on first use, and clear empties them before the next pass. Series with a relative
 * forecast period, an external forecast time id, coverage post-processing or no location are never
 * recorded and never reported as duplicates.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.RelativePeriod;

final class DuplicateTimeSeriesFilter
{
	@Nullable private TimeSeriesKeys externalHistoricalTimeSeriesKeys = null;
	@Nullable private Map<ModuleRunDescriptor, TimeSeriesKeys> simulatedTimeSeriesKeys = null;
	@Nullable private Map<Long, TimeSeriesKeys> externalForecastTimeSeriesKeys = null;

	boolean isDuplicate(final TimeSeriesSet timeSeriesSet, final Location location, final ModuleInstanceDescriptor duplicateModuleInstanceDescriptor, final EnsembleMember ensembleMember,
		final long externalForecastTimeId, final ModuleRunDescriptor moduleRunDescriptor, final @Nullable TimeSeriesGroup timeSeriesGroup)
	{
		// These early exits happen before anything is added, so such series leave no key behind
		// and cannot make a later series a duplicate.
		if(timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
			return false;
		if(timeSeriesSet.getExternalForecastTimeId() != null)
			return false;
		if(!timeSeriesSet.getCoveragePostProcessing().isNone())
			return false;
		if(location.isNone())
			return false;

		// Falls back to an unresolved group built from the set and location, flagged as an
		// ensemble when the member is not MAIN, so a key can always be formed.
		final TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.getMainTimeSeriesGroup(timeSeriesGroup, timeSeriesSet);
		final TimeSeriesGroup filterTimeSeriesGroup = resolvedTimeSeriesGroup != null
			? resolvedTimeSeriesGroup
			: TimeSeriesGroup.createUnresolvedTimeSeriesGroup(timeSeriesSet, location, ensembleMember != EnsembleMember.MAIN);

		// When there is no duplicate module instance descriptor but the group is module-instance
		// based, one fixed placeholder id is used, so all such unresolved series collide on a
		// single key.
		return !getTimeSeriesKeys(timeSeriesSet.getTimeSeriesType(), externalForecastTimeId, moduleRunDescriptor).
			add(filterTimeSeriesGroup, duplicateModuleInstanceDescriptor.isNone() && filterTimeSeriesGroup.isModuleInstance() ? "unresolvedModuleInstanceId" : duplicateModuleInstanceDescriptor.getPersistentId(), ensembleMember); // method will return true if not duplicate, false if duplicate
	}

	/**
	 * Picks the key set for a series' bucket: the type decides the bucket, and for simulated or
	 * forecast types the module run or the external forecast time decides which set in the map.
	 */
	private TimeSeriesKeys getTimeSeriesKeys(final TimeSeriesType timeSeriesType, final long externalForecastTimeId, final ModuleRunDescriptor moduleRunDescriptor)
	{
		if(timeSeriesType.isExternalHistoricalOrEvent())
		{
			TimeSeriesKeys keys = externalHistoricalTimeSeriesKeys;
			if(keys != null)
				return keys;
			keys = new TimeSeriesKeys();
			externalHistoricalTimeSeriesKeys = keys;
			return keys;
		}
		else if(timeSeriesType.isSimulated())
		{
			if(simulatedTimeSeriesKeys == null)
				simulatedTimeSeriesKeys = new HashMap<>();
			return simulatedTimeSeriesKeys.computeIfAbsent(moduleRunDescriptor, key -> new TimeSeriesKeys());
		}
		else
		{
			if(externalForecastTimeSeriesKeys == null)
				externalForecastTimeSeriesKeys = new HashMap<>();
			return externalForecastTimeSeriesKeys.computeIfAbsent(externalForecastTimeId, key -> new TimeSeriesKeys());
		}
	}

	/**
	 * The historical key set is emptied in place, while the maps drop their per-run and per-time
	 * key sets; the allocated containers themselves are kept for reuse.
	 */
	public void clear()
	{
		if(externalHistoricalTimeSeriesKeys != null)
			externalHistoricalTimeSeriesKeys.clear();
		if(simulatedTimeSeriesKeys != null)
			simulatedTimeSeriesKeys.clear();
		if(externalForecastTimeSeriesKeys != null)
			externalForecastTimeSeriesKeys.clear();
	}
}
