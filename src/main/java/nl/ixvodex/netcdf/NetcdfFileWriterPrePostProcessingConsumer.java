package nl.ixvodex.netcdf;

/**
 * Interface to implement if the Netcdf export allows a NetcdfFileWriterPrePostProcessingFunction to be injected.
 */
public interface NetcdfFileWriterPrePostProcessingConsumer {
    /**
     * Receives the function to run on the NetCDF file before and after it is written.
     */
    void setNetcdfFileWriterPrePostProcessingFunction(NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction);
}
