/*
 * Immutable key that names a time series set by module instance, value type, parameter,
 * qualifiers, series type, time step, aggregation period, cycle and ensemble. All parts but the
 * ensemble id are required, and the hash is computed once in the constructor. Equality compares
 * the module instance, parameter, series type and value type by identity, the qualifier set
 * regardless of order, and the rest with equals.
 */
package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesSetKey {

	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	private final TimeSeriesValueType valueType;
	private final Parameter parameter;
	private final QualifierSet qualifierSet;
	private final TimeSeriesType timeSeriesType;
	private final TimeStep timeStep;
	private final RelativePeriod aggregationPeriod;
	private final TimeSpan cycle;
	/**
	 * May be null; "main" is rejected, so the main ensemble has only the null form and cannot give
	 * two different keys.
	 */
	private final String ensembleId;

	private final int hashCode;

	public TimeSeriesSetKey(ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesValueType valueType, Parameter parameter, QualifierSet qualifierSet, TimeSeriesType timeSeriesType, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, String ensembleId) {
		if (moduleInstanceDescriptor == null)
			throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		if (valueType == null)
			throw new IllegalArgumentException("valueType == null");
		if (parameter == null)
			throw new IllegalArgumentException("parameter == null");
		if (qualifierSet == null)
			throw new IllegalArgumentException("qualifierSet == null");
		if (timeSeriesType == null)
			throw new IllegalArgumentException("timeSeriesType == null");
		if (timeStep == null)
			throw new IllegalArgumentException("timeStep == null");
		if (aggregationPeriod == null)
			throw new IllegalArgumentException("aggregationPeriod == null");
		if (cycle == null)
			throw new IllegalArgumentException("cycle == null");
		if (ensembleId != null && ensembleId.equals("main"))
			throw new IllegalArgumentException("ensembleId.equals(\"main\")");
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.valueType = valueType;
		this.parameter = parameter;
		this.qualifierSet = qualifierSet;
		this.timeSeriesType = timeSeriesType;
		this.timeStep = timeStep;
		this.aggregationPeriod = aggregationPeriod;
		this.cycle = cycle;
		this.ensembleId = ensembleId;

		// Combines the hashes as h = 31 * h + next; if the first two hashes were 1 and 2, h would
		// be 31 * 1 + 2 = 33. A null ensemble id adds no term.
		int h = moduleInstanceDescriptor.hashCode();

		h = 31 * h + valueType.hashCode();
		h = 31 * h + parameter.hashCode();
		// Because equals ignores qualifier order, keys with the same qualifiers in a different
		// order are equal only if QualifierSet.hashCode also does not depend on order; the hash
		// checks in equals would otherwise reject them.
		h = 31 * h + qualifierSet.hashCode();
		h = 31 * h + timeSeriesType.hashCode();
		h = 31 * h + timeStep.hashCode();
		h = 31 * h + aggregationPeriod.hashCode();
		h = 31 * h + cycle.hashCode();
		if (ensembleId != null) {
			h = 31 * h + ensembleId.hashCode();
		}
		this.hashCode = h;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Comparing the cached hashes first rejects most unequal objects before any field is
		// compared.
		if (hashCode() != o.hashCode())
			return false;
		// Requires the exact class, so an instance of a subclass is never equal to this key.
		if (TimeSeriesSetKey.class != o.getClass())
			return false;
		return equals((TimeSeriesSetKey) o);
	}

	public boolean equals(TimeSeriesSetKey o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (hashCode != o.hashCode)
			return false;
		// Compared by identity, so two distinct but equal descriptor objects make the keys
		// unequal; the same holds for the other fields compared with != below.
		if (moduleInstanceDescriptor != o.moduleInstanceDescriptor)
			return false;

		if (parameter != o.parameter)
			return false;

		if (!this.qualifierSet.equalsIgnoreOrder(o.qualifierSet))
			return false;

		if (timeSeriesType != o.timeSeriesType)
			return false;

		if (valueType != o.valueType)
			return false;

		if (!timeStep.equals(o.timeStep))
			return false;

		if (!aggregationPeriod.equals(o.aggregationPeriod))
			return false;

		if (!cycle.equals(o.cycle))
			return false;

		if (!TextUtils.equals(this.ensembleId, o.ensembleId))
			return false;

		return true;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}

	public TimeSeriesValueType getValueType() {
		return valueType;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public QualifierSet getQualifierSet() {
		return qualifierSet;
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

	@Override
	public int hashCode() {
		return hashCode;
	}

}
