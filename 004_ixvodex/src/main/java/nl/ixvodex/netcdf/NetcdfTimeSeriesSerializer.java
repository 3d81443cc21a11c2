/*
 * Chooses a concrete NetCDF writer from the export type string given to the constructor, then
 * hands it the time series content and the target file. The setters only store metadata,
 * properties, the threshold flag, the location attribute function and the geo datum. serialize
 * copies these into a newly built writer before writing, so a setter must be called before
 * serialize for its value to reach the file. A fresh writer is created on each serialize call, so
 * no writer state carries over from one file to the next.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetcdfTimeSeriesSerializer implements FileSerializer<TimeSeriesContent>, MetadataConsumer, PropertiesConsumer,
        ThresholdExportConsumer, LocationAttributeFunctionConsumer, GeoDatumConsumer {

    private static final Logger log = LogManager.getLogger();

    public static final String NETCDF_GRID = "NETCDF-CF_GRID";
    public static final String NETCDF_MATROOS_GRID = "NETCDF-CF_GRID_MATROOS";
    public static final String NETCDF_SCALAR = "NETCDF-CF_TIMESERIES";
    public static final String NETCDF_MATROOS_SCALAR = "NETCDF-CF_TIMESERIES_MATROOS";
    public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";
    public static final String NETCDF_MATROOS_PROFILE = "NETCDF-CF_PROFILE_MATROOS";
    public static final String NETCDF_DOMAIN = "NETCDF-CF_DOMAIN";
    public static final String NETCDF_ZLAYERS = "NETCDF-CF_ZLAYERS";
    public static final String NETCDF_VERTICAL_PROFILE = "NETCDF-VERTICAL_PROFILE";
    @Deprecated
    public static final String NETCDF_SPECTRUM = "NETCDF-CF_SPECTRUM";
    public static final String NETCDF_STF_SCALAR = "NETCDF-STF_TIMESERIES";

    /**
     * Defaults to the grid type, but the only constructor always overwrites it. Matching in
     * serialize ignores case, so "netcdf-cf_grid" also selects the grid writer.
     */
    private String exportType = NETCDF_GRID;
    private Metadata metadata = null;
    private Properties properties = null;
    private boolean includeThresholds = false;
    /**
     * Stays null until setLocationAttributeFunction is called. That setter rejects null, but
     * serialize passes this field on as it stands, null included.
     */
    private LocationAttributeFunction locationAttributeFunction = null;
    /**
     * Passed only to writers that implement GeoDatumConsumer; for any other writer a non-null
     * value only triggers a warning.
     */
    private GeoDatum geoDatum = null;

    public NetcdfTimeSeriesSerializer(String exportType) {
        this.exportType = exportType;
    }

    @Override
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public void serialize(TimeSeriesContent data, File file) throws Exception {
        // Both arguments are checked before the type lookup, so null input fails even when the
        // export type is unknown.
        if (data == null) throw new IllegalArgumentException("content == null");
        if (file == null) throw new IllegalArgumentException("file == null");

        NetcdfTimeSeriesAbstractSerializer netcdfTimeseriesSerializer = null;
        // Chained case-insensitive comparisons. NETCDF_DOMAIN and the deprecated NETCDF_SPECTRUM
        // share one writer class and differ only in the constructor flag, true for domain and
        // false for spectrum.
        if (exportType.equalsIgnoreCase(NETCDF_PROFILE))
            netcdfTimeseriesSerializer = new NetcdfProfileTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_PROFILE))
            netcdfTimeseriesSerializer = new NetcdfMatroosProfileTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_SCALAR))
            netcdfTimeseriesSerializer = new NetcdfScalarTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_SCALAR))
            netcdfTimeseriesSerializer = new NetcdfMatroosScalarTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_STF_SCALAR))
            netcdfTimeseriesSerializer = new NetcdfTimeSeriesTsStfSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_GRID))
            netcdfTimeseriesSerializer = new NetcdfGridTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_GRID))
            netcdfTimeseriesSerializer = new NetcdfMatroosGridTimeSeriesSerializer();
        else if (exportType.equalsIgnoreCase(NETCDF_DOMAIN))
            netcdfTimeseriesSerializer = new NetcdfDomainTimeSeriesSerializer(true);
        else if(exportType.equalsIgnoreCase(NETCDF_SPECTRUM)) {
            netcdfTimeseriesSerializer = new NetcdfDomainTimeSeriesSerializer(false);
        }
        else if (exportType.equalsIgnoreCase(NETCDF_ZLAYERS))
            netcdfTimeseriesSerializer = new NetcdfZLayersTimeSeriesSerializer();


        // An export type that matches none of the branches makes serialize return without writing
        // or logging anything.
        if (netcdfTimeseriesSerializer == null) {
            return;
        }
        try {
            netcdfTimeseriesSerializer.setLocationAttributeFunction(locationAttributeFunction);
            netcdfTimeseriesSerializer.setMetadata(metadata);
            netcdfTimeseriesSerializer.setProperties(properties);
            // Optional capabilities are found with instanceof, so writers that don't implement an
            // interface just skip that setting.
            if (netcdfTimeseriesSerializer instanceof ThresholdExportConsumer) {
                ((ThresholdExportConsumer) netcdfTimeseriesSerializer).setExportThresholds(includeThresholds);
            }
            if (netcdfTimeseriesSerializer instanceof GeoDatumConsumer) {
                ((GeoDatumConsumer) netcdfTimeseriesSerializer).setGeoDatum(geoDatum);
            } else {
                // Warns only when a datum was actually set; with a null datum an unsupported type
                // passes silently.
                if (geoDatum != null) {
                    log.warn("Config.Warn: Export attribute geoDatum is not supported for export type {} the attribute is ignored and the default coordinate system will be used", exportType);
                }
            }
            netcdfTimeseriesSerializer.serialize(data, file);

        } catch (IOException ioex) {
            //log it and pass it on to the caller
            if (log.isInfoEnabled()) {
                // Only IOException is logged here and then rethrown unchanged; any other exception
                // from the writer propagates with no log entry.
                log.info("problems serializing netcdf file " + file.getName(), ioex);
            }
            throw ioex;
        }
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void setExportThresholds(boolean b) {
        this.includeThresholds = b;
    }

    @Override
    public void setLocationAttributeFunction(LocationAttributeFunction locationAttributeFunction) {
        Arguments.require.notNull(locationAttributeFunction);
        this.locationAttributeFunction = locationAttributeFunction;
    }

    @Override
    public void setGeoDatum(GeoDatum geoDatum) {
        this.geoDatum = geoDatum;
    }

}
