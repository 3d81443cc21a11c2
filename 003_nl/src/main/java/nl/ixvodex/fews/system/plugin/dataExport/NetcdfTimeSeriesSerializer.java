package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.log4j.Logger;

/**
 * Selects a netcdf serializer (e.g. matroos grid, CF scalar and such),
 */
public class NetcdfTimeSeriesSerializer implements FileSerializer<TimeSeriesContent>, MetadataConsumer,
        PropertiesConsumer {
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesSerializer.class);
    public static final String NETCDF_GRID = "NETCDF-CF_GRID";
    public static final String NETCDF_MATROOS_GRID = "NETCDF-CF_GRID_MATROOS";
    public static final String NETCDF_SCALAR = "NETCDF-CF_TIMESERIES";
    public static final String NETCDF_MATROOS_SCALAR = "NETCDF-CF_TIMESERIES_MATROOS";
    public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";
    public static final String NETCDF_MATROOS_PROFILE = "NETCDF-CF_PROFILE_MATROOS";
    public static final String NETCDF_SPECTRUM = "NETCDF-CF_SPECTRUM";
    public static final String NETCDF_STF_SCALAR = "NETCDF-STF_TIMESERIES";

    /**
     * The constructor always overwrites this; a null export type makes serialize throw
     * NullPointerException.
     */
    private String exportType = NetcdfTimeSeriesSerializer.NETCDF_GRID;
    private Metadata metadata = null;
    private Properties properties = null;

    public NetcdfTimeSeriesSerializer(String exportType) {
        this.exportType = exportType;
    }

    /**
     * @param metadata the metadata object.
     * @see nl.ixvodex.fews.system.plugin.dataExport.MetadataConsumer#setMetadata(Metadata)
     */
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Creates a NetCDF file, in the format selected by the export type, to the given file.
     * IOExceptions of the selected serializer are logged and thrown.
     *
     * @param content the object to be serialized.
     * @param file    the file to serialize the object to.
     * @throws Exception standard exception
     * @see nl.ixvodex.util.io.FileSerializer#serialize(Object, java.io.File)
     */
    public void serialize(final TimeSeriesContent content, final File file) throws Exception {
        if (content == null) {
            throw new IllegalArgumentException("content == null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }
        // purpose of this class is to select a subclass
        NetcdfTimeSeriesAbstractSerializer timeSeriesSerializer = null;
        // Matching ignores case; a type that matches none of the branches leaves the serializer
        // null.
        if (exportType.equalsIgnoreCase(NETCDF_PROFILE)) {
            timeSeriesSerializer = new NetcdfProfileTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_PROFILE)) {
            timeSeriesSerializer = new NetcdfMatroosProfileTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_SCALAR)) {
            timeSeriesSerializer = new NetcdfScalarTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_SCALAR)) {
            timeSeriesSerializer = new NetcdfMatroosScalarTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_STF_SCALAR)) {
            timeSeriesSerializer = new NetcdfTimeSeriesTsStfSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_GRID)) {
            timeSeriesSerializer = new NetcdfGridTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_GRID)) {
            timeSeriesSerializer = new NetcdfMatroosGridTimeSeriesSerializer();
        } else if (exportType.equalsIgnoreCase(NETCDF_SPECTRUM)) {
            timeSeriesSerializer = new NetcdfSpectrumTimeSeriesSerializer();

        }
        // For an unrecognised type nothing is written and no error is raised.
        if (timeSeriesSerializer != null) {
            // A new serializer per call, so state such as the placeholder's location and parameter
            // maps never carries over between files.
            try {
                // Decorator and pre/post-processing functions are not passed on, so the chosen
                // serializer always writes directly to the given file.
                timeSeriesSerializer.setMetadata(metadata);
                timeSeriesSerializer.setProperties(properties);
                timeSeriesSerializer.serialize(content, file);
            } catch (IOException ioe) {
                if (log.isInfoEnabled()) {
                    log.info("problems serializing netcdf file " + file.getName(), ioe);
                }
                throw ioe;
            }
        }
    }

    /**
     * @param properties serializer-properties-object for e.g. user-message-options
     * @see nl.ixvodex.util.PropertiesConsumer
     */
    public void setProperties(final Properties properties) {
        this.properties = properties;
    }

}
