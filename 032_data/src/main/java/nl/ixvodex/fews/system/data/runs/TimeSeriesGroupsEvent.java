/*
 * Accumulates, across calls to addNew and addChanged, which non-temporary time series groups were
 * added or changed, keeping boolean flags per kind (ensemble, sample, annotation, historical
 * event) and a set of changed singular indices. Temporary groups are ignored. Callers read the
 * flags, the index set and isEmpty once the event has been filled.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.IntSet;

/**
 * Holds the information about {@link TimeSeriesGroup}s which were changed or added.
 */
public final class TimeSeriesGroupsEvent {
    /**
     * Filled by group.collectSingularIndices; once maxChangedExceeded is set, no further indices
     * are added, so the set can be incomplete.
     */
    private final IntSet changedSingularIndices = new IntSet();
    private boolean singularGroupAdded = false;
    private boolean maxChangedExceeded = false;
    private boolean ensembleSingularGroupAdded = false;
    private boolean sampleChanged = false;
    private boolean annotationChanged = false;
    private boolean sampleSingularGroupAdded = false;
    private boolean historicalEventChanged = false;

    void addNew(final TimeSeriesGroup group) {
        // A temporary group sets no flag, so adding one alone leaves isEmpty true.
        if (group.getTimeSeriesType().isTemporary()) return;
        singularGroupAdded = true;
        if (!group.getTimeSeriesType().isTemporary() && group.isEnsemble()) ensembleSingularGroupAdded = true;
        if (group.getValueType() == TimeSeriesValueType.SAMPLE) sampleSingularGroupAdded = true;
    }

    void addChanged(final TimeSeriesGroup[] groups) {
        for (final TimeSeriesGroup group : groups) {
            addChanged(group);
        }
    }

    void addChanged(final TimeSeriesGroup group) {
        final TimeSeriesType timeSeriesType = group.getTimeSeriesType();
        if (timeSeriesType.isTemporary()) return;
        if (timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) historicalEventChanged = true;
        if (timeSeriesType == TimeSeriesType.ANNOTATION) {
            annotationChanged = true;
        }
        if (group.getValueType() == TimeSeriesValueType.SAMPLE) sampleChanged = true;
        // The kind flags above are still set after the limit is reached; only index collection
        // stops.
        if (maxChangedExceeded) return;
        // The size check runs only when the group reports itself eligible; e.g. an eligible call
        // leaving 100001 indices sets the flag, and later calls skip collecting.
        final boolean eligible = group.collectSingularIndices(changedSingularIndices);
        // stop collecting once too many singular indices have changed
        if (eligible && changedSingularIndices.size() > 100000) {
            maxChangedExceeded = true;
        }
    }

    /**
     * Copies into the caller's set instead of exposing the internal one.
     */
    public void collectChangedSingularIndices(IntSet set) {
        set.addAll(changedSingularIndices);
    }

    public boolean isMaxChangedExceeded() {
        return maxChangedExceeded;
    }

    /**
     * Changed sample, annotation or historical event flags alone do not make the event non-empty.
     */
    public boolean isEmpty() {
        return !singularGroupAdded && changedSingularIndices.isEmpty();
    }

    public boolean containsChangedSingularIndex(int idx) {
        return changedSingularIndices.contains(idx);
    }

    public boolean isSingularGroupAdded() {
        return singularGroupAdded;
    }

    public boolean isEnsembleSingularGroupAdded() {
        return ensembleSingularGroupAdded;
    }

    public boolean isSampleSingularGroupAdded() {
        return sampleSingularGroupAdded;
    }

    public boolean isSampleChanged() {
        return sampleChanged;
    }

    public boolean isHistoricalEventChanged() {
        return historicalEventChanged;
    }

    public boolean isAnnotationChanged() {
        return annotationChanged;
    }

}
