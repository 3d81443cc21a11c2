/*
 * Picks a concrete netCDF serializer from the export type string, compared ignoring case, and
 * hands the content and file to it. An export type matching none of the six names writes nothing
 * and returns without error. IOExceptions from the chosen serializer are logged at info level with
 * the file name and rethrown, while other exceptions propagate unlogged.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.log4j.Logger;

/**
 * Netcdf Timeseries Serializer. A wrapper class for the
 * different exportType NETCDF variants.
 *
 */

public class NetcdfTimeSeriesSerializer implements FileSerializer<TimeSeriesContent> {
	private final static Logger log = Logger.getLogger(NetcdfTimeSeriesSerializer.class);

    /**
     * The constructor always overwrites this default; a null type would make serialize throw
     * NullPointerException at the first comparison.
     */
    private String exportType = "NETCDF-CF_GRID";

    public NetcdfTimeSeriesSerializer(String exportType) {
        this.exportType = exportType;
    }

    /**
     * Serializes the time series content to a netcdf file of the configured export type.
     */
    @Override
    public void serialize(TimeSeriesContent content,File file) throws Exception {
        // Null arguments are rejected before any serializer is created.
        if (content == null)
            throw new IllegalArgumentException("content == null");
        if (file == null)
            throw new IllegalArgumentException("file == null");

        NetcdfTimeSeriesAbstractSerializer timeSeriesSerializer = null;
        if (exportType.equalsIgnoreCase("NETCDF-CF_PROFILE"))
        	timeSeriesSerializer = new NetcdfTimeSeriesProfileSerializer();
        else if (exportType.equalsIgnoreCase("NETCDF-CF_PROFILE_MATROOS"))
        	timeSeriesSerializer = new NetcdfTimeSeriesMatroosProfileSerializer();
        else if (exportType.equalsIgnoreCase("NETCDF-CF_TIMESERIES"))
        	timeSeriesSerializer = new NetcdfTimeSeriesTSSerializer();
        else if (exportType.equalsIgnoreCase("NETCDF-CF_TIMESERIES_MATROOS"))
        	timeSeriesSerializer = new NetcdfTimeSeriesMatroosTSSerializer();
        else if (exportType.equalsIgnoreCase("NETCDF-CF_GRID"))
        	timeSeriesSerializer = new NetcdfTimeSeriesGridSerializer();    	
        else if (exportType.equalsIgnoreCase("NETCDF-CF_GRID_MATROOS"))
        	timeSeriesSerializer = new NetcdfTimeSeriesMatroosGridSerializer();

        if (timeSeriesSerializer != null) {
            try {
				timeSeriesSerializer.serialize(content,file);
	        } catch (IOException ioe) {
	            log.info("problems serializing netcdf file " + file.getName(), ioe);
	            throw ioe;
	        }
		}
	}
}
