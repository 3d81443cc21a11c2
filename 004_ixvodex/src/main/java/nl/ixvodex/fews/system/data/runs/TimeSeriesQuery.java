package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

/**
 * A <tt>TimeSeriesQuery</tt> used to query a data store on a per group
 * basis, instead of per member basis.
 * <p/>
 * A <tt>TimeSeriesQuery</tt> is an object containing the following query
 * parameters: module instance id external forecast time module run chain
 * system activity descriptor
 */
public final class TimeSeriesQuery {
    public static final Clasz<TimeSeriesQuery> clasz = Clasz.get(TimeSeriesQuery.class);

    private final String moduleInstanceId;
    private final EnsembleMember ensembleMember;
    private final Period period;

    private final long externalForecastTime;
    private final ModuleRunChain moduleRunChain;
    private final SystemActivityDescriptor systemActivityDescriptor;

    private final int hashCode;

    private boolean marked = false;

    // Constructor

    /**
     * Constructs a new <tt>TimeSeriesQuery</tt>.
     *
     * @param moduleInstanceId           the module instance id to query
     * @param ensembleMember             the ensemble member to query
     * @param period                     the period to query
     * @param externalForecastTime       the external forecast time of the
     *                                   activity currently running
     * @param moduleRunChain             the module run chain
     * @param systemActivityDescriptor   the system activity descriptor of the
     *                                   activity currently running
     */
    public TimeSeriesQuery(
            String moduleInstanceId,
            EnsembleMember ensembleMember,
            Period period,
            long externalForecastTime,
            ModuleRunChain moduleRunChain,
            SystemActivityDescriptor systemActivityDescriptor) {

        this.moduleInstanceId = moduleInstanceId;
        this.ensembleMember = ensembleMember;
        this.period = period;

        this.externalForecastTime = externalForecastTime;
        this.moduleRunChain = moduleRunChain;
        this.systemActivityDescriptor = systemActivityDescriptor;

        // The hash is computed once here over every field except marked, so marking never moves a
        // query within a hash set. It also means ensembleMember, period, moduleRunChain and
        // systemActivityDescriptor must be non-null. The long is folded as Long.hashCode does; for
        // example, Long.MIN_VALUE folds to Integer.MIN_VALUE.
        hashCode = 31 *
                (31 *
                        (31 *
                                (31 *
                                        (31 *
                                                TextUtils.hash32(moduleInstanceId) +
                                                ensembleMember.hashCode()) +
                                        period.hashCode()) +
                                moduleRunChain.hashCode()) +
                        systemActivityDescriptor.hashCode()) +
        (int) (externalForecastTime ^ (externalForecastTime >>> 32));
    }

    // Gettors

    /**
     * Gets the module instance id.
     *
     * @return the module instance id
     */
    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    /**
     * Gets the ensemble member.
     *
     * @return the ensemble member
     */
    public EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    /**
     * Gets the period.
     *
     * @return the period
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * Gets the external forecast time of the activity currently running.
     *
     * @return the external forecast time of the activity currently running
     */
    public long getExternalForecastTime() {
        return externalForecastTime;
    }

    public ModuleRunChain getModuleRunChain() {
        return moduleRunChain;
    }

    /**
     * Gets the system activity descriptor of the activity currently running.
     *
     * @return the system activity descriptor of the activity currently running
     */
    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    // help methods

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing the cached hashes first rejects most unequal objects cheaply before the class
        // check and the field comparisons.
        if (hashCode() != obj.hashCode())
            return false;
        if (TimeSeriesQuery.class != obj.getClass())
            return false;
        return equals((TimeSeriesQuery) obj);
    }

    public boolean equals(TimeSeriesQuery that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        // This reads the cached field directly, which avoids the virtual hashCode call.
        if (hashCode != that.hashCode)
            return false;
        if (!TextUtils.internEquals(moduleInstanceId, that.moduleInstanceId))
            return false;
        if (!ensembleMember.equals(that.ensembleMember))
            return false;
        if (externalForecastTime != that.externalForecastTime)
            return false;
        if (!moduleRunChain.equals(that.moduleRunChain))
            return false;
        // Descriptors are compared by reference here and in every contains and getCommon method,
        // so an equal but distinct instance does not match.
        if (systemActivityDescriptor != that.systemActivityDescriptor)
            return false;
        if (!period.equals(that.period))
            return false;
        return true;
    }

    public boolean contains(String moduleInstanceId, Ensemble ensemble, Period period,
                            long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor,
                            TimeSeriesType type) {
        // Period overlap is tested first, before the id and ensemble checks. The type-specific
        // rules below only run for queries that match on all three.
        if (!this.period.isAnyTimeCommon(period))
            return false;
        if (!TextUtils.internEquals(this.moduleInstanceId, moduleInstanceId))
            return false;
        if (!ensemble.contains(ensembleMember))
            return false;
        switch (type) {
            case EXTERNAL_HISTORICAL:
            case ANNOTATION:
            case HISTORICAL_EVENT:
                return true;
            case EXTERNAL_FORECASTING:
                // A query external forecast time of Long.MIN_VALUE acts as a wildcard that matches
                // any requested forecast time. toString treats the same value as "no forecast
                // time".
                return this.externalForecastTime == externalForecastTime
					|| this.externalForecastTime == Long.MIN_VALUE;
            case TEMPORARY_EXTERNAL_FORECASTING:
                // A query whose descriptor is none matches any descriptor. Otherwise the
                // descriptor must be the same instance.
                if (!this.systemActivityDescriptor.isNone() &&
                        this.systemActivityDescriptor != systemActivityDescriptor)
                    return false;
                return this.externalForecastTime == externalForecastTime
						|| this.externalForecastTime == Long.MIN_VALUE;
            case SIMULATED_HISTORICAL:
                // A query with no module run chain matches every descriptor. Otherwise the chain
                // must contain the given descriptor.
                if (moduleRunChain.isNone())
                    return true;
                return moduleRunChain.contains(systemActivityDescriptor);
            case SIMULATED_FORECASTING:
            case TEMPORARY:
                // if parent contains null we match any chain
                if (this.systemActivityDescriptor.isNone())
                    return true;
                // compare for equality
                return this.systemActivityDescriptor == systemActivityDescriptor;
            default:
                // Any TimeSeriesType value without a case above fails here at run time, so each
                // new type needs its own branch.
                throw new RuntimeException("missing switch branch " + type);
        }
    }

    public int hashCode() {
        return hashCode;
    }

    /**
     * Gets the common module instance id or <tt>null</tt> if no such common
     * module instance id exists.
     *
     * @return the common module instance id or <tt>null</tt> if no such common
     *         module instance id exists
     */
    public static String getCommonModuleInstanceId(TimeSeriesQuery[] querys,
                                                   int offset, int length) {
        Arguments.require.notNull(querys);
        // querys[offset] is read before the loop, so even a length of 0 needs a valid offset and
        // returns that element's id. Its result is null both when the ids differ and when the
        // first id is null.
        String commonModuleInstanceId = querys[offset].moduleInstanceId;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            if (!TextUtils.internEquals(commonModuleInstanceId,
                    querys[i].moduleInstanceId))
                return null;
        }
        return commonModuleInstanceId;
    }

    /**
     * Gets the common ensemble member or <tt>null</tt> if no such common
     * ensemble member exists.
     *
     * @return the common ensemble member or <tt>null</tt> if no such common
     *         ensemble member exists
     */
    public static EnsembleMember getCommonEnsembleMember(TimeSeriesQuery[] querys,
                                                         int offset, int length) {
        Arguments.require.notNull(querys);
        // The first member must be non-null because equals is called on it. A length of 0 returns
        // querys[offset]'s member.
        EnsembleMember commonEnsembleMember = querys[offset].ensembleMember;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            if (!commonEnsembleMember.equals(querys[i].ensembleMember))
                return null;
        }
        return commonEnsembleMember;
    }

    /**
     * Gets the common period or <tt>null</tt> if no such common period exists.
     *
     * @return the common period or <tt>null</tt> if no such common period exists
     */
    public static Period getCommonPeriod(TimeSeriesQuery[] querys,
                                         int offset, int length) {
        Arguments.require.notNull(querys);
        Period commonPeriod = querys[offset].period;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            if (!commonPeriod.equals(querys[i].period))
                return null;
        }
        return commonPeriod;
    }

    /**
     * Gets the common external forecast time or <tt>Long.MIN_VALUE</tt> if no
     * such common external forecast time exists.
     *
     * @return the common external forecast time
     */
    public static long getCommonExternalForecastTime(TimeSeriesQuery[] querys,
                                                     int offset, int length) {
        Arguments.require.notNull(querys);
        // Long.MIN_VALUE is returned both when the times differ and when they are all the wildcard
        // value. Callers cannot tell these cases apart.
        long commonExternalForecastTime = querys[offset].externalForecastTime;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            if (commonExternalForecastTime != querys[i].externalForecastTime)
                return Long.MIN_VALUE;
        }
        return commonExternalForecastTime;
    }

    public static ModuleRunChain getCommonModuleRunChain(TimeSeriesQuery[] querys,
                                                         int offset, int length) {
        Arguments.require.notNull(querys);
        ModuleRunChain commonModuleRunChain = querys[offset].moduleRunChain;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            // As with the other getCommon methods, this returns null on any disagreement and needs
            // offset to be a valid index even when length is 0.
            if (!commonModuleRunChain.equals(querys[i].moduleRunChain))
                return null;
        }
        return commonModuleRunChain;
    }

    /**
     * Gets the common system activity descriptor or <tt>null</tt> if no such
     * common system activity descriptor exists.
     *
     * @return the common system activity descriptor
     */
    public static SystemActivityDescriptor getCommonSystemActivityDescriptor(
            TimeSeriesQuery[] querys, int offset, int length) {
        Arguments.require.notNull(querys);
        SystemActivityDescriptor commonSystemActivityDescriptor =
                querys[offset].systemActivityDescriptor;
        for (int i = offset + 1, count = offset + length; i < count; i++) {
            if (commonSystemActivityDescriptor !=
                    querys[i].systemActivityDescriptor)
                return null;
        }
        // A shared descriptor of none is reported as null, the same result as a disagreement.
        if (commonSystemActivityDescriptor.isNone())
            return null;
        return commonSystemActivityDescriptor;
    }

    public static boolean contains(TimeSeriesQuery[] querys,
                                   int offset, int length, String moduleInstanceId,
                                   Ensemble ensemble, Period timeWindow, TimeSeriesGroup group) {
        // Because the || short-circuits, group is not touched when length is 0. This overload
        // ignores forecast time, run chain and descriptor, and matches on period, id and ensemble
        // only.
        Arguments.require.notNull(querys).notNull(timeWindow).
                isTrue(length == 0 ||
                        group.getTimeSeriesType().isExternalHistoricalOrEvent() ||
                        group.isModifier());
        for (int i = offset, count = offset + length; i < count; i++) {
            TimeSeriesQuery query = querys[i];
            if (timeWindow.isAnyTimeCommon(query.period) &&
                    TextUtils.internEquals(query.moduleInstanceId, moduleInstanceId) &&
                    ensemble.contains(query.ensembleMember))
                return true;
        }
        return false;
    }

	public static boolean contains( final TimeSeriesQuery[] querys, final int offset, final int length,
                                    final String moduleInstanceId, final Ensemble ensemble,
                                    final Period timeWindow, final long externalForecastTime,
                                    final SystemActivityDescriptor systemActivityDescriptor ){
		Arguments.require.notNull( querys ).notNull( timeWindow );

		for( int i = offset, count = offset + length; i < count; i++ ){
			final TimeSeriesQuery query = querys[i];
			if( query.period.isAnyTimeCommon( timeWindow ) &&
			    TextUtils.internEquals( query.moduleInstanceId, moduleInstanceId ) &&
			    ensemble.contains( query.ensembleMember ) &&
				( query.externalForecastTime == Long.MIN_VALUE || query.externalForecastTime == externalForecastTime ) &&
			    ( systemActivityDescriptor == null ||
			      query.systemActivityDescriptor.isNone() ||
			      query.systemActivityDescriptor == systemActivityDescriptor ) )
				return true;
		}

		return false;
	}

    public static boolean contains( final TimeSeriesQuery[] querys, final int offset, final int length,
                                    final String moduleInstanceId, final Ensemble ensemble,
                                    final Period timeWindow,
                                    final SystemActivityDescriptor systemActivityDescriptor,
                                    final TimeSeriesType type ){
        // type is only dereferenced when length is non-zero, so an empty range accepts any type.
        // The check below only chooses which loop runs.
        Arguments.require.notNull( querys ).notNull( timeWindow ).isTrue( length == 0 || type.isSimulatedOrTemporary() );

        if( type == TimeSeriesType.SIMULATED_HISTORICAL )
            for( int i = offset, count = offset + length; i < count; i++ ){
                final TimeSeriesQuery query = querys[i];
                if( query.period.isAnyTimeCommon( timeWindow ) &&
                    TextUtils.internEquals( query.moduleInstanceId, moduleInstanceId ) &&
                    ensemble.contains( query.ensembleMember ) && (
                        systemActivityDescriptor.isFromArchive() ||
                        query.moduleRunChain.isNone() ||
                        query.moduleRunChain.contains( systemActivityDescriptor ) ) )
                    return true;
            }
        else
        for( int i = offset, count = offset + length; i < count; i++ ) {
            TimeSeriesQuery query = querys[i];
            if( query.period.isAnyTimeCommon( timeWindow ) &&
                TextUtils.internEquals( query.moduleInstanceId, moduleInstanceId ) &&
                ensemble.contains( query.ensembleMember ) &&
                ( query.systemActivityDescriptor.isNone() ||
                  query.systemActivityDescriptor == systemActivityDescriptor ) )
                return true;
        }
        return false;
    }

    // internal methods

    boolean mark() {
        // This returns true only on the first call after construction or clearMark, which lets a
        // caller handle each query once per pass. marked is not part of equals or hashCode.
        if (marked)
            return false;
        marked = true;
        return true;
    }

    void clearMark() {
        marked = false;
    }

    // bean methods

    public String toString() {
        // Only one detail is shown, in this priority: forecast time, then the first chain element,
        // then the descriptor. %tc reads the long as epoch milliseconds.
        if (externalForecastTime != Long.MIN_VALUE)
            return String.format("%s forecast time %tc",
                    period, externalForecastTime);
        if (!moduleRunChain.isNone())
            return String.format("%s chain %s",
                    period, moduleRunChain.get(0));
        if (!systemActivityDescriptor.isNone())
            return String.format("%s task run %s",
                    period, systemActivityDescriptor);
        return period.toString();
    }
}
