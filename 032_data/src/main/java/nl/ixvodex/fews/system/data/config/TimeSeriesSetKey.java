/*
 * Holds the identity of one time series set as an immutable value meant for use as a hash and
 * equality key. The constructor checks every argument, stores it and computes the hash once, so
 * hashCode() and the early exit in fastEquals() cost no further work. equals() delegates to
 * fastEquals(), which checks the cheap fields first. domainParameters is stored and returned but
 * takes no part in the hash or in equality, so two keys that differ only there are equal.
 */
package nl.ixvodex.fews.system.data.config;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

public final class TimeSeriesSetKey implements MemorySizeProvider, FastEquals<TimeSeriesSetKey> {
	/**
	 * Class descriptor used by getMemorySize() to look up the shallow size of an instance.
	 */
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

	public TimeSeriesSetKey(ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType, Parameter parameter, Parameters domainParameters, QualifierSet qualifierSet, LocationRelation locationRelation, TimeSeriesType timeSeriesType, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, String ensembleId, int synchLevel) {
		// Besides the null and non-negative checks, the final equals() call ties
		// moduleInstanceDescriptors.isEmpty() to the kind of series: rating curves, lookup tables,
		// historical events and annotations are compared against an empty descriptor set, and all
		// other kinds against a non-empty one.
		Arguments.require.notNull(moduleInstanceDescriptors).notNull(valueType)
				.notNull(parameter).notNull(domainParameters).notNull(qualifierSet).notNull(locationRelation)
				.notNull(timeSeriesType).notNull(timeStep).notNull(aggregationPeriod).notNull(cycle).notNull(ensembleId).notNegative(synchLevel).equals(moduleInstanceDescriptors.isEmpty(),
				valueType == TimeSeriesValueType.RATING_CURVE || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ||
						valueType == TimeSeriesValueType.LOOKUP_TABLE || timeSeriesType == TimeSeriesType.ANNOTATION);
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
		// Folds the fields into the hash in this fixed order, multiplying by 31 at each step;
		// domainParameters is left out, matching fastEquals().
		hashCode = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * moduleInstanceDescriptors.hashCode() + valueType.hashCode()) + parameter.
				hashCode()) + qualifierSet.hashCode()) + locationRelation.hashCode()) + timeSeriesType.hashCode()) + timeStep.hashCode()) + aggregationPeriod.hashCode()) + cycle.hashCode()) +
				ensembleId.hashCode()) + synchLevel;
	}

	@Override
	public boolean equals(final @Nullable Object o) {
		//noinspection SimplifiableIfStatement
		if (o instanceof TimeSeriesSetKey) {
			// Any non-TimeSeriesSetKey argument, including null, falls through to false.
			return fastEquals((TimeSeriesSetKey)o);
		}
		else return false;
	}
	@Override
	public boolean fastEquals(final @Nullable TimeSeriesSetKey that) {
		if (this == that) return true;
		if (that == null) return false;
		// The precomputed hash rejects most unequal keys before any field is compared.
		if (hashCode != that.hashCode) return false;
		// The descriptors, parameter and location relation are compared by reference, so equal
		// keys must share the same instances of these objects.
		if (moduleInstanceDescriptors != that.moduleInstanceDescriptors) return false;
		if (parameter != that.parameter) return false;
		// Qualifiers are compared without regard to their order.
		if (!qualifierSet.equalsIgnoreOrder(that.qualifierSet)) return false;
		if (locationRelation != that.locationRelation) return false;
		if (timeSeriesType != that.timeSeriesType) return false;
		if (valueType != that.valueType) return false;
		if (!timeStep.equals(that.timeStep)) return false;
		if (!aggregationPeriod.fastEquals(that.aggregationPeriod)) return false;
		if (!cycle.fastEquals(that.cycle)) return false;
		if (synchLevel != that.synchLevel) return false;
		// The ensemble id is compared last, by text content.
		return TextUtils.equals(ensembleId, that.ensembleId);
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

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public long getMemorySize() {
		// Returns 0 for an instance already counted, so shared keys are not counted twice;
		// referenced field objects are not added.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		return clasz.getShallowMemorySize();
	}
}
