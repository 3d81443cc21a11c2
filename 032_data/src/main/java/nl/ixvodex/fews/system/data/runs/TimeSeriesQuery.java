/*
 * Describes one slice of requested time series data: module instance id, ensemble member, period,
 * external forecast time, module run chain and task run descriptor. The constructor precomputes a
 * hash, so equality checks can reject most mismatches before comparing fields. The instance
 * contains method and the static contains overloads decide whether a query, or any query in an
 * array range, overlaps a request; the rules depend on the time series type. The static getCommon
 * methods scan an array range and return the value shared by all its queries, or a "no common
 * value" result. Apart from the mark flag, all fields are final.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;

import static java.lang.String.format;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.SIMULATED_HISTORICAL;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.TextUtils.hash;
import static nl.ixvodex.util.TextUtils.internEquals;

final class TimeSeriesQuery {
	public static final Clasz<TimeSeriesQuery> clasz = Clasz.get(TimeSeriesQuery.class);

	@Nullable private final String moduleInstanceId;
	private final EnsembleMember ensembleMember;
	private final Period period;
	private final long externalForecastTime;
	private final ModuleRunChain moduleRunChain;
	private final SystemActivityDescriptor systemActivityDescriptor;

	/**
	 * Computed once in the constructor by the 31-multiplier scheme over all six fields. It stays
	 * valid because those fields are final and the marked flag is left out of it.
	 */
	private final int hashCode;

	// Non final field
	private boolean marked = false;

	/**
	 * ensembleMember, period, moduleRunChain and the descriptor must not be null, because hashCode
	 * is called on each of them here; only moduleInstanceId is passed through the null-tolerant
	 * hash helper.
	 */
	TimeSeriesQuery(@Nullable String moduleInstanceId, EnsembleMember ensembleMember, Period period, long externalForecastTime, ModuleRunChain moduleRunChain, SystemActivityDescriptor parentSystemActivityDescriptor) {
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMember = ensembleMember;
		this.period = period;
		this.externalForecastTime = externalForecastTime;
		this.moduleRunChain = moduleRunChain;
		systemActivityDescriptor = parentSystemActivityDescriptor;

		// The long forecast time is folded as its high 32 bits XOR its low 32 bits. For example,
		// Long.MIN_VALUE gives 0x80000000 ^ 0, which is Integer.MIN_VALUE.
		hashCode = 31*(31*(31*(31*(31*hash(moduleInstanceId)+ensembleMember.hashCode())+period.hashCode())+moduleRunChain.hashCode())+systemActivityDescriptor.hashCode())+(int)(externalForecastTime^(externalForecastTime>>>32));
	}

	// ================================================================================
	// Getters
	// ================================================================================

	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	public EnsembleMember getEnsembleMember() {
		return ensembleMember;
	}

	public Period getPeriod() {
		return period;
	}

	public long getExternalForecastTime() {
		return externalForecastTime;
	}

	public ModuleRunChain getModuleRunChain() {
		return moduleRunChain;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
		return systemActivityDescriptor;
	}

	// ================================================================================
	// Object
	// ================================================================================

	@Override
	public boolean equals(@Nullable Object TimeSeriesQuery) {
		// instanceof is false for null and for other classes, so both return false without
		// reaching fastEquals.
		return TimeSeriesQuery instanceof TimeSeriesQuery && fastEquals((TimeSeriesQuery)TimeSeriesQuery);
	}

	private boolean fastEquals(@Nullable TimeSeriesQuery TimeSeriesQuery) {
		if (this == TimeSeriesQuery) return true;
		if (TimeSeriesQuery == null) return false;
		// Differing precomputed hashes end the comparison here, before any field is compared one
		// by one.
		if (hashCode != TimeSeriesQuery.hashCode) return false;

		if (!internEquals(moduleInstanceId, TimeSeriesQuery.moduleInstanceId)) return false;
		if (!ensembleMember.fastEquals(TimeSeriesQuery.ensembleMember)) return false;
		if (externalForecastTime != TimeSeriesQuery.externalForecastTime) return false;
		if (!moduleRunChain.fastEquals(TimeSeriesQuery.moduleRunChain)) return false;
		// The descriptor is compared by reference, so two distinct descriptor instances make the
		// queries unequal even if their contents match.
		if (systemActivityDescriptor != TimeSeriesQuery.systemActivityDescriptor) return false;
		return period.fastEquals(TimeSeriesQuery.period);
	}

	/**
	 * The period overlap, the module instance id and the ensemble membership must all match before
	 * the type-specific rule in the switch is applied.
	 */
	public boolean contains(@Nullable String moduleInstanceId, Ensemble ensemble, Period period, long externalForecastTime, SystemActivityDescriptor parentSystemActivityDescriptor, TimeSeriesType timeSeriesType) {
		if (!this.period.isAnyTimeCommon(period)) return false;
		if (!internEquals(this.moduleInstanceId, moduleInstanceId)) return false;
		if (!ensemble.contains(ensembleMember)) return false;
		boolean b;
		switch (timeSeriesType) {
			case EXTERNAL_HISTORICAL:
			case ANNOTATION:
			case HISTORICAL_EVENT:
				b = true;
				break;
			// Long.MIN_VALUE stored in this query acts as a wildcard. A query with MIN_VALUE
			// matches a requested time of 1000, while a query with 2000 does not.
			case EXTERNAL_FORECASTING:
				b = this.externalForecastTime ==  externalForecastTime ||
					this.externalForecastTime == Long.MIN_VALUE;
				break;
			case TEMPORARY_EXTERNAL_FORECASTING:
				// Both conditions must hold: the task run is none or the same instance, and the
				// forecast time matches or is the wildcard.
				b = (systemActivityDescriptor.isNone() ||
					this.systemActivityDescriptor == parentSystemActivityDescriptor) &&
					(this.externalForecastTime ==  externalForecastTime ||
						this.externalForecastTime == Long.MIN_VALUE);
				break;
			case SIMULATED_HISTORICAL:
				// An archive descriptor matches any chain. Otherwise the chain must be none or
				// contain the requested descriptor.
				b = parentSystemActivityDescriptor.isFromArchive() ||
					moduleRunChain.isNone() || moduleRunChain.contains(parentSystemActivityDescriptor);
				break;
			case SIMULATED_FORECASTING:
			case TEMPORARY:
				b = systemActivityDescriptor.isNone() || systemActivityDescriptor == parentSystemActivityDescriptor;
				break;
			default:
				// Any type not listed above throws this error instead of returning false.
				throw new IncompatibleClassChangeError();
		}

		return b;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	// ================================================================================
	// Static
	// ================================================================================

	@Nullable
	static String getCommonModuleInstanceId(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		// Requires length of at least 1, because queries[index] is read before the loop. A null
		// result means either that the ids differ or that the shared id itself is null.
		final String moduleInstanceId = queries[index].moduleInstanceId;
		for (int end = index+length, i = index+1; i<end; i++)
			if (!internEquals(moduleInstanceId, queries[i].moduleInstanceId))
				return null;
		return moduleInstanceId;
	}

	@Nullable
	static EnsembleMember getCommonEnsembleMember(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		final EnsembleMember ensembleMember = queries[index].ensembleMember;
		for (int end = index+length, i = index+1; i<end; i++)
			if (!ensembleMember.fastEquals(queries[i].ensembleMember))
				return null;
		return ensembleMember;
	}

	@Nullable
	static Period getCommonPeriod(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		final Period period = queries[index].period;
		for (int end = index+length, i = index+1; i<end; i++)
			if (!period.fastEquals(queries[i].period))
				return null;
		return period;
	}

	/**
	 * A mismatch returns Long.MIN_VALUE, the same value used for "no forecast time", so a mixed
	 * range reads the same as a range with no forecast time.
	 */
	static long getCommonExternalForecastTime(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		final long time = queries[index].externalForecastTime;
		for (int end = index+length, i = index+1; i<end; i++)
			if (time != queries[i].externalForecastTime)
				return Long.MIN_VALUE;
		return time;
	}
	
	@Nullable
	static ModuleRunChain getCommonModuleRunChain(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		final ModuleRunChain moduleRunChain = queries[index].moduleRunChain;
		for (int end = index+length, i = index+1; i<end; i++)
			if (!moduleRunChain.fastEquals(queries[i].moduleRunChain))
				return null;
		return moduleRunChain;
	}
	
	@Nullable
	static SystemActivityDescriptor getCommonSystemActivityDescriptor(TimeSeriesQuery[] queries, int index, int length) {
		require.notNull(queries);

		final SystemActivityDescriptor systemActivityDescriptor = queries[index].systemActivityDescriptor;
		for (int end = index+length, i = index+1; i<end; i++)
			if (systemActivityDescriptor != queries[i].systemActivityDescriptor)
				return null;
		// A shared descriptor that is none is reported as null, which is indistinguishable from a
		// mismatch.
		return systemActivityDescriptor.isNone() ? null : systemActivityDescriptor;
	}

	public static boolean contains(TimeSeriesQuery[] queries, int index, int length, @Nullable String moduleInstanceId, Ensemble ensemble, Period period, TimeSeriesGroup timeSeriesGroup) {
		// The check passes for an empty range whatever the group is. Otherwise it only allows
		// external historical, event or modifier groups, since the loop compares period, module
		// instance id and ensemble only.
		require.notNull(queries).notNull(period).isTrue(
			length == 0 || timeSeriesGroup.getTimeSeriesType().isExternalHistoricalOrEvent() || timeSeriesGroup.isModifier());
		TimeSeriesQuery tsq;
		for (int end = index+length, i = index; i<end; i++)
			if (period.isAnyTimeCommon((tsq = queries[i]).period) && internEquals(tsq.moduleInstanceId, moduleInstanceId) && ensemble.contains(tsq.ensembleMember))
				return true;
		return false;
	}

	// a query without forecast time or task run matches any requested one;
	// a null descriptor skips the task run comparison
	public static boolean contains(TimeSeriesQuery[] queries, int index, int length, @Nullable String moduleInstanceId, Ensemble ensemble, Period period, long externalForecastTime, @Nullable SystemActivityDescriptor parentSystemActivityDescriptor) {
		require.notNull(queries).notNull(period);
		TimeSeriesQuery tsq;
		// The loop returns on the first matching query; an empty range returns false.
		for (int end = index+length, i = index; i<end; i++)
			if ((tsq = queries[i]).period.isAnyTimeCommon(period) &&
					internEquals(tsq.moduleInstanceId, moduleInstanceId) &&
					ensemble.contains(tsq.ensembleMember) && (
					tsq.externalForecastTime == Long.MIN_VALUE ||
							tsq.externalForecastTime == externalForecastTime) &&
					(parentSystemActivityDescriptor == null ||
						tsq.systemActivityDescriptor.isNone() ||
							tsq.systemActivityDescriptor == parentSystemActivityDescriptor))
				return true;
		return false;
	}

	public static boolean contains(TimeSeriesQuery[] queries, int index, int length, @Nullable String moduleInstanceId, Ensemble requestEnsemble, Period period, SystemActivityDescriptor parentSystemActivityDescriptor, TimeSeriesType timeSeriesType) {
		// An empty range passes the type check for any type. A non-empty range must be simulated
		// or temporary.
		require.notNull(queries).notNull(period).isTrue(length == 0 || timeSeriesType.isSimulatedOrTemporary());
		return timeSeriesType == SIMULATED_HISTORICAL ?
			// module run chain comparison for SIMULATED_HISTORICAL
			containsSimulatedHistorical(queries, index, length, moduleInstanceId, requestEnsemble, period, parentSystemActivityDescriptor) :
			containsNonSimulatedHistorical(queries, index, length, moduleInstanceId, requestEnsemble, period, parentSystemActivityDescriptor);
	}

	/**
	 * Applies the same run chain rule as the SIMULATED_HISTORICAL case of the instance contains
	 * method to each query in the range.
	 */
	private static boolean containsSimulatedHistorical(TimeSeriesQuery[] queries, int index, int length, String moduleInstanceId, Ensemble requestEnsemble, Period period, SystemActivityDescriptor parentSystemActivityDescriptor) {
		TimeSeriesQuery tsq;
		for (int end = index+length, i = index; i<end; i++)
			if ((tsq = queries[i]).period.isAnyTimeCommon(period) &&
				internEquals(tsq.moduleInstanceId, moduleInstanceId) &&
				requestEnsemble.contains(tsq.ensembleMember) &&
					(parentSystemActivityDescriptor.isFromArchive() ||
						tsq.moduleRunChain.isNone() || tsq.moduleRunChain.contains(parentSystemActivityDescriptor)))
				return true;
		return false;
	}

	/**
	 * Used for SIMULATED_FORECASTING and TEMPORARY. The task run must be none or the very same
	 * descriptor instance.
	 */
	private static boolean containsNonSimulatedHistorical(TimeSeriesQuery[] queries, int index, int length, String moduleInstanceId, Ensemble requestEnsemble, Period period, SystemActivityDescriptor parentSystemActivityDescriptor) {
		TimeSeriesQuery tsq;
		for (int end = index+length, i = index; i<end; i++)
			if ((tsq = queries[i]).period.isAnyTimeCommon(period) &&
					internEquals(tsq.moduleInstanceId, moduleInstanceId) &&
					requestEnsemble.contains(tsq.ensembleMember) &&
					(tsq.systemActivityDescriptor.isNone() || tsq.systemActivityDescriptor == parentSystemActivityDescriptor))
				return true;
		return false;
	}

	// ================================================================================
	// Marks
	// ================================================================================

	boolean mark() {
		// Returns true only for the first call after construction or after clearMark, so callers
		// can process each query once.
		if (marked) return false;
		marked = true;
		return true;
	}

	void clearMark() {
		marked = false;
	}

	// ================================================================================
	// toString
	// ================================================================================

	@Override
	public String toString() {
		// Shows the most specific part present. The forecast time comes first, formatted by %tc as
		// a date from the long; then the first chain element; then the task run; otherwise only
		// the period.
		if (externalForecastTime != Long.MIN_VALUE)
			return format("%s forecast time %tc", period, externalForecastTime);
		return !moduleRunChain.isNone() ?
			format("%s chain %s", period, moduleRunChain.get(0)) :
			!systemActivityDescriptor.isNone() ?
				format("%s task run %s", period, systemActivityDescriptor) :
				period.toString();
	}
}
