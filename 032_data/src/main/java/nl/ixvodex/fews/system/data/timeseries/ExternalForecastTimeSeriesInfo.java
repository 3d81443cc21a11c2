/*
 * Holds a forecast time series summary that also carries the time of the last external forecast.
 * The time is stored as an int compressed with DateUtils and decompressed on each read. createFor
 * rebuilds the summary for another location by copying every value, and inside accepts it only
 * when the flags, warning severity, forecast value extremes and value times all fall within the
 * given limits. getMemorySize adds only this object's shallow size, and only once per counting
 * pass.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
final class ExternalForecastTimeSeriesInfo extends ForecastTimeSeriesInfo
{
	private static final Clasz<ExternalForecastTimeSeriesInfo> clasz = Clasz.get(ExternalForecastTimeSeriesInfo.class);

	/**
	 * Compressed form of the last external forecast time, produced by DateUtils.compressTime in
	 * both constructors.
	 */
	private final int externalForecastCompressedTime;

	ExternalForecastTimeSeriesInfo(final FewsTimeSeriesHeader header,
		final int flags,
		final float firstValue,
		final long firstValueTime,
		final float lastValue,
		final long lastValueTime,
		final ThresholdWarningLevel maxForecastWarningLevel,
		final float minForecastValue,
		final long minForecastValueTime,
		final float maxForecastValue,
		final long maxForecastValueTime,
		final long lastExternalForecastTime)
	{
		super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel, minForecastValue,
			minForecastValueTime, maxForecastValue, maxForecastValueTime);
		externalForecastCompressedTime = DateUtils.compressTime(lastExternalForecastTime);
	}

	private ExternalForecastTimeSeriesInfo(final TimeSeriesSet.AnyLocation anyLocation, final Location location, final Location historicalLocation, final EnsembleMember ensembleMember,
		final FilterModuleInstanceSetResult filterModuleInstanceSetResult, final int flags, final float firstValue, final long firstValueTime, final float lastValue,
		final long lastValueTime, final ThresholdWarningLevel maxForecastWarningLevel, final float minForecastValue, final long minForecastValueTime, final float maxForecastValue,
		final long maxForecastValueTime, long lastExternalForecastTime)
	{
		super(anyLocation, location, historicalLocation, ensembleMember, filterModuleInstanceSetResult, flags, firstValue, firstValueTime, lastValue, lastValueTime,
			maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime);
		externalForecastCompressedTime = DateUtils.compressTime(lastExternalForecastTime);
	}

	@Override
	public long getLastExternalForecastTime()
	{
		return DateUtils.decompressTime(externalForecastCompressedTime);
	}

	@Override
	public ExternalForecastTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation anyLocation, final Location location, final Location historicalLocation, boolean resolvedMapping)
	{
		// The external forecast time is passed through its decompressed getter and compressed
		// again by the constructor.
		return new ExternalForecastTimeSeriesInfo(anyLocation, location, historicalLocation, getEnsembleMember(), getFilterModuleInstanceSetResult(),
			getFlags(), getFirstValue(), getFirstValueTime(), getLastValue(), getLastValueTime(), getMaxForecastWarningLevel(),
			getMinForecastValue(), getMinForecastValueTime(), getMaxForecastValue(), getMaxForecastValueTime(), getLastExternalForecastTime());
	}

	@Override
	boolean inside(final int allowedFlags, final int ignoredFlags, final float firstValueLimit, final float lastValueLimit, final float maxForecastSeverityLimit,
		final float minForecastValueLimit, final float maxForecastValueLimit, final long firstTimeLimit, final long lastTimeLimit, final long lastExternalForecastTimeLimit, final long maxForecastTimeLimit)
	{
		// Rejects any set flag bit not in allowedFlags; for example, flags 0b101 with allowed
		// 0b001 leave 0b100, which is non-zero, so the result is false.
		if((flags & (~allowedFlags)) != 0)
			return false;
		// A warning level more severe than the limit rejects the series; the next two checks
		// require the forecast minimum and maximum to stay within their limits.
		if(maxForecastWarningLevel.getSeverity() > maxForecastSeverityLimit)
			return false;
		if(minForecastValue < minForecastValueLimit)
			return false;
		if(maxForecastValue > maxForecastValueLimit)
			return false;
		// The value times must lie inside the window: the first value at or after firstTimeLimit
		// and the last at or before lastTimeLimit.
		if(getFirstValueTime() < firstTimeLimit)
			return false;
		if(getLastValueTime() > lastTimeLimit)
			return false;
		if(getLastExternalForecastTime() > lastExternalForecastTimeLimit)
			return false;
		return true;
	}

	@Override
	public long getMemorySize()
	{
		// Returns 0 for an instance already counted in the current pass, so a shared instance adds
		// its shallow size only once.
		if(MemorySizeUtils.isAlreadyCounted(this))
			return 0L;
		return clasz.getShallowMemorySize();
	}
}
