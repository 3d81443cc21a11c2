/*
 * Carries one observed-data import request: the observed metadata record and the time series
 * groups to import from its NetCDF file. Groups are held in a hash set, so a group equal to one
 * already added is kept only once, and iteration order is not defined. The request's period is
 * rebuilt from the record's start and end times on every call.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;

public class SingleObservedDataOpenDapImportRequest implements SingleExternalDataImportRequest {
    private final ObservedMetaDataRecord observedMetaDataRecord;
    /**
     * Filled through addTimeSeriesGroup and read by the importer through getIterator, which
     * iterates this set directly.
     */
    private final Set<TimeSeriesGroup> timeSeriesGroupSet = new HashSet<>();

    public SingleObservedDataOpenDapImportRequest(final ObservedMetaDataRecord observedMetaDataRecord) {

        this.observedMetaDataRecord = observedMetaDataRecord;
    }

    public ObservedMetaDataRecord getObservedMetaDataRecord() {
        return observedMetaDataRecord;
    }

    public void addTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup) {
        timeSeriesGroupSet.add(timeSeriesGroup);
    }

    public Iterator<TimeSeriesGroup> getIterator() {
        return timeSeriesGroupSet.iterator();
    }

    public boolean hasTimeSeriesGroups() {
        return !timeSeriesGroupSet.isEmpty();
    }

    /**
     * The period of the observations the record describes.
     */
    @Override
    public nl.ixvodex.util.Period period() {
        return new nl.ixvodex.util.Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
    }
}
