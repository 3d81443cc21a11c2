package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;

/**
 * The time series sets stored with an archived NetCDF variable. A variable holds either one set
 * per location (several sets) or one set listing all locations; this gives the single-location,
 * single-member set for a location index and ensemble member index of the variable.
 */
public class TimeSeriesSetComplexTypeProvider {

    private final TimeSeriesSetsComplexType timeSeriesSetsComplexType;

    public TimeSeriesSetComplexTypeProvider(TimeSeriesSetsComplexType timeSeriesSetsComplexType) {
        this.timeSeriesSetsComplexType = timeSeriesSetsComplexType;
    }

    /**
     * A new object each call, so changes by the caller (location, time series type) never touch the
     * stored sets. Array and choice3 values are shared references.
     */
    public TimeSeriesSetComplexType createTimeSeriesSetComplexType(int locationNr, int ensembleNr) {
        TimeSeriesSetComplexType orig = getTimeSeriesSetComplexType(locationNr);
        TimeSeriesSetComplexType res = new TimeSeriesSetComplexType();

        res.setAggregationPeriod(orig.getAggregationPeriod());
        res.setEnsembleId(orig.getEnsembleId());
        res.setExpiryTime(orig.getExpiryTime());
        res.setSynchLevel(orig.getSynchLevel());
        res.setDescription(orig.getDescription());
        res.setTimeSeriesType(orig.getTimeSeriesType());
        res.setTimeStep(orig.getTimeStep());
        res.setValueType(orig.getValueType());
        res.setParameterId(orig.getParameterId());
        res.setQualifierId(orig.getQualifierId());
        res.setTimeSeriesSetComplexTypeChoice3(orig.getTimeSeriesSetComplexTypeChoice3());
        res.setReadWriteMode(orig.getReadWriteMode());

        res.setTimeSeriesSetComplexTypeChoice(new TimeSeriesSetComplexTypeChoice());
        res.setDomainParameterId(orig.getDomainParameterId());
        res.getTimeSeriesSetComplexTypeChoice().setModuleInstanceId(orig.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId());

        res.setTimeSeriesSetComplexTypeChoice2(new TimeSeriesSetComplexTypeChoice2());
        res.getTimeSeriesSetComplexTypeChoice2().setLocationId(new String[] {getLocationId(locationNr, orig)});

        TimeSeriesSetComplexTypeChoice4 origMembers = orig.getTimeSeriesSetComplexTypeChoice4();
        if (origMembers != null) {
            // Only the member at ensembleNr is kept: the ensembleNr-th index of a configured range,
            // or the single configured index.
            TimeSeriesSetComplexTypeChoice4 members = new TimeSeriesSetComplexTypeChoice4();
            EnsembleMemberIndexRangeComplexType range = origMembers.getEnsembleMemberIndexRange();
            if (range != null) {
                members.setEnsembleMemberIndex(range.getStart() + ensembleNr);
            } else if (origMembers.hasEnsembleMemberIndex()) {
                members.setEnsembleMemberIndex(origMembers.getEnsembleMemberIndex());
            }
            res.setTimeSeriesSetComplexTypeChoice4(members);
        }
        return res;
    }

    private String getLocationId(int locationNr, TimeSeriesSetComplexType orig) {
        // With several sets, locationNr picks the set and its first location is used. With one set,
        // locationNr picks a location within it.
        if (timeSeriesSetsComplexType.getTimeSeriesSetCount() > 1) {
            return orig.getTimeSeriesSetComplexTypeChoice2().getLocationId(0);
        }
        return orig.getTimeSeriesSetComplexTypeChoice2().getLocationId(locationNr);
    }

    private TimeSeriesSetComplexType getTimeSeriesSetComplexType(int locationNr) {
        return timeSeriesSetsComplexType.getTimeSeriesSetCount() > 1 ? timeSeriesSetsComplexType.getTimeSeriesSet(locationNr) : timeSeriesSetsComplexType.getTimeSeriesSet(0);
    }
}
