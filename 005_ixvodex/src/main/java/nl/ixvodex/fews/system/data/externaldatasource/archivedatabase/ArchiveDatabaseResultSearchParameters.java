/*
 * Holds the filters for one archive database query. Area id, archive time series type and period
 * are required and checked at construction and cannot change. Source ids, time step, parameter ids
 * and module instance ids are optional and are set afterwards. A null optional filter means it is
 * not set, and its getter then returns null.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Collections;
import java.util.Set;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Search parameters for reading time series from an archive database.
 * The area id, time series type and period are required, the other filters are optional.
 */
public class ArchiveDatabaseResultSearchParameters {
    private final String areaId;
    private final ArchiveTimeSeriesType archiveTimeSeriesType;
    private final Period period;

    // Optional filters
    private Set<String> sourceIds = null;
    private TimeStep timeStep = null;
    private Set<String> parameterIds = null;
    private Set<String> moduleInstanceIds = null;

    public ArchiveDatabaseResultSearchParameters(String areaId,
                                                 ArchiveTimeSeriesType archiveTimeSeriesType,
                                                 Period period) {
        // Rejects null values for the three required fields, and rejects Period.NEVER, so every
        // query carries a real period.
        Arguments.require
                .notNull(areaId)
                .notNull(archiveTimeSeriesType)
                .notNull(period)
                .notEquals(Period.NEVER, period);

        this.areaId = areaId;
        this.archiveTimeSeriesType = archiveTimeSeriesType;
        this.period = period;
    }

    public String getAreaId() {
        return areaId;
    }

    public ArchiveTimeSeriesType getArchiveTimeSeriesType() {
        return archiveTimeSeriesType;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * These set getters return null when the filter was never set, and otherwise a read-only view
     * of it.
     */
    public Set<String> getSourceIds() {
        return sourceIds == null ? null : Collections.unmodifiableSet(sourceIds);
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public Set<String> getParameterIds() {
        return parameterIds == null ? null : Collections.unmodifiableSet(parameterIds);
    }

    public Set<String> getModuleInstanceIds() {
        return moduleInstanceIds == null ? null : Collections.unmodifiableSet(moduleInstanceIds);
    }

    /**
     * Keeps an unmodifiable view rather than a copy, so later changes to the caller's set still
     * show through. Passing null makes Collections.unmodifiableSet throw NullPointerException, so
     * a set filter cannot be reset to null.
     */
    public void setSourceIds(final Set<String> sourceIds) {
        this.sourceIds = Collections.unmodifiableSet(sourceIds);
    }

    /**
     * Stored as given, so passing null clears the time step filter.
     */
    public void setTimeStep(TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    public void setParameterIds(Set<String> parameterIds) {
        this.parameterIds = Collections.unmodifiableSet(parameterIds);
    }

    public void setModuleInstanceIds(Set<String> moduleInstanceIds) {
        this.moduleInstanceIds = Collections.unmodifiableSet(moduleInstanceIds);
    }
}
