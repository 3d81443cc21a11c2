/*
 * Serialises time series to NetCDF by handing the work to a concrete serializer chosen from the
 * export type string given at construction. Each serialize call builds a fresh delegate and passes
 * on the metadata, properties and location attribute function. If the delegate accepts it, the
 * threshold flag is passed too, and the delegate then writes the file. A type string that matches
 * no branch leaves nothing to delegate to, so serialize returns without writing and without an
 * error.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetcdfTimeSeriesSerializer implements FileSerializer<TimeSeriesContent>, MetadataConsumer, PropertiesConsumer,
ThresholdExportConsumer, LocationAttributeFunctionConsumer {

  public static final String NETCDF_GRID = "NETCDF-CF_GRID";
  public static final String NETCDF_MATROOS_GRID ="NETCDF-CF_GRID_MATROOS";
  public static final String NETCDF_SCALAR = "NETCDF-CF_TIMESERIES";
  public static final String NETCDF_MATROOS_SCALAR = "NETCDF-CF_TIMESERIES_MATROOS";
  public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";
  public static final String NETCDF_MATROOS_PROFILE ="NETCDF-CF_PROFILE_MATROOS";
  public static final String NETCDF_DOMAIN = "NETCDF-CF_DOMAIN";
  public static final String NETCDF_ZLAYERS = "NETCDF-CF_ZLAYERS";
  public static final String NETCDF_VERTICAL_PROFILE = "NETCDF-VERTICAL_PROFILE";

  @Deprecated
  public static final String NETCDF_SPECTRUM = "NETCDF-CF_SPECTRUM";
  public static final String NETCDF_STF_SCALAR = "NETCDF-STF_TIMESERIES";
  private static final Logger log = LogManager.getLogger();

  private String exportType = NETCDF_GRID;

  private Metadata metadata = null;
  private Properties properties = null;
  /**
   * Forwarded only to delegates that implement ThresholdExportConsumer.
   */
  private boolean includeThresholds =  false;

  /**
   * Stays null unless the setter is called, and in that case the delegate receives null.
   */
  private LocationAttributeFunction globalAttributeFiller = null;


  /**
   * The type is matched case-insensitively in serialize, so "netcdf-cf_grid" selects the grid
   * serializer.
   */
  public NetcdfTimeSeriesSerializer(String exportType) {
    this.exportType = exportType;
  }

  @Override
  public void setMetadata(Metadata metadata) {
    this.metadata = metadata;

  }

  @Override
  public void serialize(TimeSeriesContent content, File file) throws Exception {
    if (content == null) throw new IllegalArgumentException("content == null");
    if (file == null) throw new IllegalArgumentException("file == null");

    NetcdfTimeSeriesAbstractSerializer serializer = null;

    // NETCDF_VERTICAL_PROFILE and any unlisted value match no branch here, so no delegate is
    // created and no file is written.
    if (exportType.equalsIgnoreCase(NETCDF_PROFILE)) {
      serializer = new NetcdfProfileTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_PROFILE)) {
      serializer = new NetcdfMatroosProfileTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_SCALAR)){
      serializer = new NetcdfScalarTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_SCALAR)){
      serializer = new NetcdfMatroosScalarTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_STF_SCALAR)){
      serializer = new NetcdfTimeSeriesTsStfSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_GRID)){
      serializer = new NetcdfGridTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_MATROOS_GRID)){
      serializer = new NetcdfMatroosGridTimeSeriesSerializer();
    }
    else if (exportType.equalsIgnoreCase(NETCDF_DOMAIN)){
      // The domain and the deprecated spectrum types share one serializer class and differ only in
      // this boolean argument.
      serializer = new NetcdfDomainTimeSeriesSerializer(true);
    }
    else if (exportType.equalsIgnoreCase(NETCDF_SPECTRUM)){
      serializer = new NetcdfDomainTimeSeriesSerializer(false);
    }
    else if (exportType.equalsIgnoreCase(NETCDF_ZLAYERS)) {
      serializer = new NetcdfZLayersTimeSeriesSerializer();
    }

    if (serializer != null) {
      try {
        // A new delegate per call means no writer state carries over between files, so every
        // setting has to be copied again here.
        serializer.setLocationAttributeFunction(this.globalAttributeFiller);
        serializer.setMetadata(metadata);
        serializer.setProperties(properties);
        if (serializer instanceof ThresholdExportConsumer
            ) { ((ThresholdExportConsumer) serializer).setExportThresholds(this.includeThresholds); }

        serializer.serialize(content, file);
      }catch (IOException e){
        if (log.isInfoEnabled()){
          log.info("problems serializing netcdf file "+ file.getName(), e);
        }
        throw e;
      }
    }
  }

  @Override
  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  @Override
  public void setExportThresholds(boolean thresholds) {
    this.includeThresholds = thresholds;
  }

  @Override
  public void setLocationAttributeFunction(LocationAttributeFunction globalAttributeFiller){
    // Null is rejected here, although the field itself starts as null.
    Arguments.require.notNull(globalAttributeFiller);
    this.globalAttributeFiller = globalAttributeFiller;
  }


}
