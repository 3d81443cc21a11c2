/*
 * Immutable key that identifies a time series set by its module instances, value type, parameter,
 * qualifiers, location relation, series type, time step, aggregation period, cycle, ensemble id
 * and synch level. The constructor rejects nulls and a negative synch level. The hash is computed
 * once, and equals compares that hash first to reject most unequal keys cheaply. Domain parameters
 * are stored and returned but take no part in the hash or in equality.
 */
package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

public final class TimeSeriesSetKey implements MemorySizeProvider {

    public static final Clasz<TimeSeriesSetKey> clasz = Clasz.get(TimeSeriesSetKey.class);

    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final TimeSeriesValueType valueType;
    private final Parameter parameter;
    private final Parameters domainParameters;
    private final QualifierSet qualifierSet;
    private final LocationRelation locationRelation;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    private final RelativePeriod aggregationPeriod;
    private final TimeSpan cycle;
    private final String ensembleId;
    private final int synchLevel;
    private final int hashCode;

    public TimeSeriesSetKey(
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final TimeSeriesValueType valueType,
            final Parameter parameter,
            final Parameters domainParameters,
            final QualifierSet qualifierSet,
            final LocationRelation locationRelation,
            final TimeSeriesType timeSeriesType,
            final TimeStep timeStep,
            final RelativePeriod aggregationPeriod,
            final TimeSpan cycle,
            final String ensembleId,
            final int synchLevel) {
        // Every reference argument must be non-null and synchLevel must not be negative; this lets
        // hashCode and equals dereference every field without checks.
        Arguments.require.notNull(moduleInstanceDescriptors)
                .notNull(valueType)
                .notNull(parameter)
                .notNull(domainParameters)
                .notNull(qualifierSet)
                .notNull(locationRelation)
                .notNull(timeSeriesType)
                .notNull(timeStep)
                .notNull(aggregationPeriod)
                .notNull(cycle)
                .notNull(ensembleId)
                .notNegative(synchLevel);
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameter = parameter;
        this.domainParameters = domainParameters;
        this.qualifierSet = qualifierSet;
        this.locationRelation = locationRelation;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.aggregationPeriod = aggregationPeriod;
        this.cycle = cycle;
        this.ensembleId = ensembleId;
        this.synchLevel = synchLevel;

        // Standard 31-multiplier hash over the identifying fields, without domainParameters;
        // synchLevel is added last, so two keys that differ only by synchLevel 1 versus 2 get
        // hashes that differ by exactly 1.
        int result = moduleInstanceDescriptors.hashCode();
        result = 31 * result + valueType.hashCode();
        result = 31 * result + parameter.hashCode();
        result = 31 * result + qualifierSet.hashCode();
        result = 31 * result + locationRelation.hashCode();
        result = 31 * result + timeSeriesType.hashCode();
        result = 31 * result + timeStep.hashCode();
        result = 31 * result + aggregationPeriod.hashCode();
        result = 31 * result + cycle.hashCode();
        result = 31 * result + ensembleId.hashCode();
        result = 31 * result + synchLevel;
        hashCode = result;
    }

    /**
     * The exact-class check comes after the cached-hash comparison; a match then goes to the typed
     * overload.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        final Class<?> oClass = o.getClass();
        if (TimeSeriesSetKey.class != oClass) return false;
        final TimeSeriesSetKey key = (TimeSeriesSetKey) o;
        return equals(key);
    }

    /**
     * Module instances, parameter, location relation, series type and value type are compared by
     * reference, so equal but distinct instances make keys unequal; qualifiers are compared
     * without regard to order; time step, aggregation period and cycle use equals; the ensemble id
     * is compared as text.
     */
    public boolean equals(final TimeSeriesSetKey key) {
        if (this == key) return true;
        if (key == null) return false;
        if (hashCode != key.hashCode) return false;
        if (moduleInstanceDescriptors != key.moduleInstanceDescriptors) return false;
        if (parameter != key.parameter) return false;
        if (!qualifierSet.equalsIgnoreOrder(key.qualifierSet)) return false;
        if (locationRelation != key.locationRelation) return false;
        if (timeSeriesType != key.timeSeriesType) return false;
        if (valueType != key.valueType) return false;
        if (!timeStep.equals(key.timeStep)) return false;
        if (!aggregationPeriod.equals(key.aggregationPeriod)) return false;
        if (!cycle.equals(key.cycle)) return false;
        if (synchLevel != key.synchLevel) return false;
        return TextUtils.equals(ensembleId, key.ensembleId);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }

    public TimeSeriesValueType getValueType() {
        return valueType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public Parameters getDomainParameters() {
        return domainParameters;
    }

    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public LocationRelation getLocationRelation() {
        return locationRelation;
    }

    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public TimeSpan getCycle() {
        return cycle;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    /**
     * Returns the value cached by the constructor; it is safe to cache because every field is
     * final.
     */
    public int hashCode() {
        return hashCode;
    }

    /**
     * Reports the shallow size of this class from clasz, not the size of the objects it refers to.
     */
    @Override
    public long getMemorySize() { return clasz.getShallowMemorySize(); }
}
