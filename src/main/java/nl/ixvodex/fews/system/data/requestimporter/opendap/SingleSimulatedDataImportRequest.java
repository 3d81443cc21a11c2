/*
 * Carries one simulated-data import request wrapping the metadata record for a simulation run. The
 * importer reads the record for workflow, time zero, dispatch time and NetCDF file list, and the
 * period comes from the record's start and end times.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;

public class SingleSimulatedDataImportRequest implements SingleExternalDataImportRequest {

    private final SimulatedMetaDataRecord geoNetworkMetaData;

    public SingleSimulatedDataImportRequest(final SimulatedMetaDataRecord simulatedMetaDataRecord) {
        this.geoNetworkMetaData = simulatedMetaDataRecord;
    }

    public SimulatedMetaDataRecord getGeoNetworkMetaData() {
        return geoNetworkMetaData;
    }

    /**
     * The period of the simulation the record describes.
     */
    @Override
    public nl.ixvodex.util.Period period() {
        return new nl.ixvodex.util.Period(geoNetworkMetaData.getStartTime(), geoNetworkMetaData.getEndTime());
    }
}
