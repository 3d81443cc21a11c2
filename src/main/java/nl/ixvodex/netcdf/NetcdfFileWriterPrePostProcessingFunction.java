package nl.ixvodex.netcdf;

import java.io.File;

import ucar.nc2.NetcdfFileWriteable;

/**
 * Interface to implement if functionality is required to be executed on a Netcdf file before and/or after writing.
 */
public interface NetcdfFileWriterPrePostProcessingFunction {
	/**
	 * Function to be executed on the given <code>netCdfFile</code> after the NetCDF file has been written by the Netcdf file writer.
	 *
	 * @param netCdfFile the NetCDF file to apply post processing to.
	 * @throws Exception if the post processing fails.
	 */
	public void postProcess(File netCdfFile) throws Exception;

	/**
	 * Function to be executed on the <code>netCdfFile</code> before the NetCDF file is initially written.
	 * @param netCdfFile the NetCDF file to apply pre processing to.
	 * @return The updated netCdfFile
	 */
	public File preProcess(File netCdfFile);

	/**
	 * Function to be executed on the written NetCDF file while it is still open.
	 *
	 * @param netCdfFile the NetCDF file being written.
	 * @throws Exception if the processing fails.
	 */
	public void postProcessBeforeClose(NetcdfFileWriteable netCdfFile) throws Exception;
}
