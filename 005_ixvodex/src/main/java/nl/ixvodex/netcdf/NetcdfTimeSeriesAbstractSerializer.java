/*
 * Writes a TimeSeriesContent to a NetCDF file and leaves the actual layout to subclasses through
 * write(). serialize reads the format from the properties and lets an optional pre/post processing
 * function redirect the target file. It then normalises and validates the path, creates the file
 * under a shared write lock, and exposes it to write() through the dataFile field only for that
 * call. Metadata, properties and the helper functions are plain setters that must be called before
 * serialize. createEnsembleIndicesList gathers the distinct ensemble member indices per parameter
 * and requires every parameter to have the same sorted set.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.iosp.IOServiceProviderWriter;
import ucar.nc2.jni.netcdf.Nc4Iosp;
import ucar.nc2.write.Nc4Chunking;
import ucar.nc2.write.Nc4ChunkingStrategy;
import ucar.unidata.io.RandomAccessFile;

/**
 * Base class for stf and cf netcdf writing
 */
public abstract class NetcdfTimeSeriesAbstractSerializer
implements FileSerializer<TimeSeriesContent>, MetadataConsumer, PropertiesConsumer,
VariableDecoratorConsumer,LocationAttributeFunctionConsumer, NetcdfFileWriterPrePostProcessingConsumer {

  private static final Logger log = LogManager.getLogger();

  //init netcdf and hdf5 libs only if property ignoreNetcdfLibs was not set on the command line
  static {
    // Any value of this system property, even an empty one, skips native library initialisation;
    // the check runs once, when the class is loaded.
    if (System.getProperty("ignoreNetcdfLibs") ==null){
      NetcdfUtils.initNc4Lib();
    }
  }

  /**
   * Writer for the file being produced; it is non-null only while serialize runs write() and the
   * before-close hook, and is reset to null afterwards even when writing throws.
   */
  protected NetcdfFileWriteable dataFile = null;
  protected Metadata metadata = null;
  VariableDecoratorFunction variableDecoratorFunction = null;
  LocationAttributeFunction locationAttributeFunction = null;
  private NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction =null;
  protected Properties properties = null;

  public void setVariableDecoratorFunction(VariableDecoratorFunction variableDecoratorFunction) {
    this.variableDecoratorFunction = variableDecoratorFunction;
  }

  @Override
  public void setLocationAttributeFunction(LocationAttributeFunction locationAttributeFunction) {
    this.locationAttributeFunction = locationAttributeFunction;
  }

  public void setNetcdfFileWriterPrePostProcessingFunction(NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction) {
    this.netcdfFileWriterPrePostProcessingFunction =netcdfFileWriterPrePostProcessingFunction;
  }


  @Override
  public final void setMetadata(Metadata metadata){
    this.metadata = metadata;
  }

  /**
   * Only exists to call the NetcdfFileWriteable constructor that takes a custom IO service
   * provider, which the netcdf4 path needs.
   */
  private static final class NetcdfFileWriteablePlus  extends NetcdfFileWriteable {
    private NetcdfFileWriteablePlus(IOServiceProviderWriter spiw, RandomAccessFile raf, String location, boolean fill, boolean extended)
    throws IOException {
      super(spiw, raf, location, fill, extended);
    }
  }

  @Override
  public final void serialize(TimeSeriesContent content, File netCdfFile) throws Exception {

    if (content == null) throw new IllegalArgumentException("content == null");
    if (netCdfFile == null) throw new IllegalArgumentException("file == null");

    // Any format value other than netcdf4 (compared case-insensitively) leaves iosp null, so the
    // file is created through createNew in the classic format.
    String writeFormat="netcdf3";
    if (properties!=null){
      writeFormat = properties.getString("netCDFWriteFormat", "netcdf3");
    }

    Nc4Iosp iosp = null;

    if (writeFormat.equalsIgnoreCase("netcdf4")){
      // Deflate level falls back to 5 when there are no properties or the key is absent; the last
      // factory argument turns shuffling on.
      int deflateLevel = properties==null? 5 : properties.getInt("netCDF4DeflateLevel",5);
      iosp = new Nc4Iosp();
      Nc4ChunkingStrategy deflater = Nc4ChunkingStrategy.factory(Nc4Chunking.Strategy.standard ,deflateLevel,true);
      iosp.setChunker(deflater);
    }

    File newNetCdfFile;
    // preProcess may return a different file to write to, but postProcess below still receives the
    // original netCdfFile argument.
    if (netcdfFileWriterPrePostProcessingFunction !=null){
      newNetCdfFile = netcdfFileWriterPrePostProcessingFunction.preProcess(netCdfFile);
    } else {
      newNetCdfFile = netCdfFile;
    }

    try {
      // If canonicalisation fails the error is only logged and writing continues with the path as
      // it was before this step.
      newNetCdfFile = newNetCdfFile.getAbsoluteFile().getCanonicalFile();
    } catch (IOException e) {
      log.warn("Failed to normalize path {}\n{}", newNetCdfFile.getAbsoluteFile(), e.getMessage());
    }
    NetcdfUtils.validateNetcdfFileLength(newNetCdfFile.getPath());

    // The lock stays held across create, write, the before-close hook and close, so writers
    // sharing NC4_WRITE_LOCK never overlap; the inner try closes the file before the lock is
    // released.
    try (AutoLock lock = NetcdfUtils.NC4_WRITE_LOCK.lock()) {

      try (NetcdfFileWriteable localFile = iosp ==null? NetcdfFileWriteable.createNew(newNetCdfFile.getPath(), false) :
        new NetcdfFileWriteablePlus(iosp,null, newNetCdfFile.getPath(), false, false) ) {

        dataFile = localFile;
        write(content);
        // Runs while the file is still open and locked, so the hook can still change it before
        // close.
        if (netcdfFileWriterPrePostProcessingFunction !=null){
          netcdfFileWriterPrePostProcessingFunction.postProcessBeforeClose(localFile);
        }
      } finally {
        dataFile = null;
      }
    }

    // Runs after the file is closed and the lock released.
    if (netcdfFileWriterPrePostProcessingFunction !=null){
      netcdfFileWriterPrePostProcessingFunction.postProcess(netCdfFile);
    }

  }

  protected abstract void write(TimeSeriesContent content) throws Exception;

  /**
   * A null datum yields the literal name "Unknown".
   */
  protected String getCoordinateSystem(GeoDatum geoDatum) {
    if (geoDatum == null)
      return "Unknown";
    else
      return geoDatum.getName();
  }

  protected int getTimeCount(TimeSeriesContent content)  {
    return content.getContentTimeCount();
  }

  /**
   * Rejects headers without a parameter id, because that id is the key that groups ensemble
   * indices.
   */
  protected String getVarname(TimeSeriesHeader header) {
    String varname = header.getParameterId();

    if (varname == null)
      throw new IllegalArgumentException("parameterId is null.");
    return varname;
  }

  /**
   * Moves the content's current time series index through every series, leaving it on the last
   * one; callers must reset it if they depend on it.
   */
  final List<Integer> createEnsembleIndicesList(TimeSeriesContent content) throws Exception {

    final List<TimeSeriesHeader> all = new ArrayList<>();
    int i = content.getTimeSeriesCount();
    for (int j = 0; j < i; j++) {
      content.setTimeSeriesIndex(j);
      TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
      assert timeSeriesHeader != null;
      all.add(timeSeriesHeader);
    }
    return createEnsembleIndicesList(all.toArray(new TimeSeriesHeader[all.size()]));

  }

  /*
   * returns the list of ensemble indices; for a netcdf-export all ensemble index lists must be the same
   */
  private List<Integer> createEnsembleIndicesList( TimeSeriesHeader[] allHeaders) throws Exception {

    //write list of ensemble indices and check them
    Map<String, List<Integer>> eindices_map =  new HashMap<>();

    // Example: parameter A with members 2,0,2 and parameter B with 0,2 give A=[2,0] and B=[0,2],
    // which sort to [0,2] for both, so [0,2] is returned; if B had 0,1 an exception is thrown.
    // Headers outside an ensemble or with a negative index are ignored, and if none remain the
    // result is an empty list.
    for (TimeSeriesHeader header : allHeaders) {

      // check if timeseries is ensemble member
      if (NetcdfUtils.isPartOfEnsemble(header)) {
        int j = header.getEnsembleMemberIndex();
        if (j >= 0) {
          String varname = getVarname(header);
          if (!eindices_map.containsKey(varname)) {
            eindices_map.put(varname, new ArrayList<Integer>());
          }
          //only add distinct elements
          List<Integer> eindices_list = eindices_map.get(varname);
          if (!eindices_list.contains(j)) {
            eindices_list.add(j);
          }
        }
      }
    }
    List<Integer> eindices_list = new ArrayList<>();
    if (!eindices_map.isEmpty()) {
      //sort all index_lists
      Collection<List<Integer>> values = eindices_map.values();
      for (List<Integer> val : values){
        Collections.sort(val);
      }

      // Taking an arbitrary first entry as the reference is enough, since every list must equal it
      // anyway.
      eindices_list = eindices_map.values().iterator().next();

      for (List<Integer> val : values){
        if (!val.equals(eindices_list)) {
          throw new Exception("Not all ensemble member indices are the " +
              "same. For a netcdf-export it is required that all ensembles have exactly the same ensemble member indices.");
        }
      }
    }
    return eindices_list;
  }

  @Override
  public void setProperties(Properties properties) {
    this.properties = properties;
  }

}
