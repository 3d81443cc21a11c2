/*
 * Immutable holder of the criteria for an archive read or summary: area, time series type, period,
 * and sets of source ids, time steps, parameter ids and module instance ids.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Collections;
import java.util.Set;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class  ArchiveDatabaseResultSearchParameters {
	private final String areaId;
	private final TimeSeriesType timeSeriesType;
	private final Period period;
	private final Set<String> sourceIds;
	private final Set<TimeStep> timeSteps;
	private final Set<String> parameterIds;
	private final Set<String> moduleInstanceIds;

	public ArchiveDatabaseResultSearchParameters(final String areaId,
												 final TimeSeriesType timeSeriesType,
												 final Period period,
												 final Set<String> sourceIds,
												 final Set<TimeStep> timeSteps,
												 final Set<String> parameterIds,
												 final Set<String> moduleInstanceIds) {
		// The area id, type and period are stored as given, with no null check.
		this.areaId = areaId;
		this.timeSeriesType = timeSeriesType;
		this.period = period;
		// Each set is wrapped in a read-only view, not copied. Getters cannot modify it, but
		// changes the caller makes to the original set still show through, and a null set throws
		// NullPointerException here.
		this.sourceIds = Collections.unmodifiableSet(sourceIds);
		this.timeSteps = Collections.unmodifiableSet(timeSteps);
		this.parameterIds = Collections.unmodifiableSet(parameterIds);
		this.moduleInstanceIds = Collections.unmodifiableSet(moduleInstanceIds);
	}

	public String getAreaId() {
		return areaId;
	}

	public TimeSeriesType getTimeSeriesType() {
		return timeSeriesType;
	}

	public Period getPeriod() {
		return period;
	}

	public Set<String> getSourceIds() {
		return sourceIds;
	}

	public Set<TimeStep> getTimeSteps() {
		return timeSteps;
	}

	public Set<String> getParameterIds() {
		return parameterIds;
	}

	public Set<String> getModuleInstanceIds() {
		return moduleInstanceIds;
	}
}
