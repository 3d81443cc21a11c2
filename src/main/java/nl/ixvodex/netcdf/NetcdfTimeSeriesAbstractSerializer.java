/*
 * Base class for writing time series content to a netCDF file, where subclasses supply the actual
 * layout through write. serialize takes a lock shared by all instances, then privateSerialize
 * picks netcdf3 or netcdf4 with deflate chunking from the properties, lets an optional pre/post
 * processing function redirect the target file, and opens the dataFile field. While that file is
 * open it calls write, then closes the file and clears the field. The dataFile field is therefore
 * shared state that is valid only during write. Helpers derive variable names from parameter ids
 * and check that every ensemble variable has the same member indices.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public abstract class NetcdfTimeSeriesAbstractSerializer
        implements FileSerializer<TimeSeriesContent>, MetadataConsumer, PropertiesConsumer,
                   VariableDecoratorConsumer, NetcdfFileWriterPrePostProcessingConsumer {
    private static final Logger               log       = LogManager.getLogger();
    /**
     * Static, so every serializer instance of every subclass in the JVM writes one file at a time.
     */
    private static final AutoLock             OPEN_LOCK = new AutoLock();

    /**
     * Non-null only while privateSerialize runs; subclasses read it from write and must not keep
     * it afterwards.
     */
    protected NetcdfFileWriteable dataFile    = null;
    protected Metadata      metadata = null;

    /**
     * Function that decorates NetcdfFileWriteables
     */
    VariableDecoratorFunction                  variableDecoratorFunction                     = null;
    private NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction     = null;

    protected Properties properties = null;

    /**
     * Adds and writes location attribute variables per station; none when null.
     */
    protected LocationAttributeFunction locationAttributeFunction = null;

    //initialize netcdf library file
    static {
        // The native netCDF library is loaded once per class load, unless the ignoreNetcdfLibs
        // system property is set to any value.
        if (System.getProperty("ignoreNetcdfLibs") == null) {
            initNc4Lib();
        }
    }

    private static void initNc4Lib() {
        // The loaded library path is split into its directory and file name, which is the form
        // Nc4Iosp takes.
        File f = new File(NetcdfUtils.loadLibrary());
        Nc4Iosp.setLibraryAndPath(f.getParent(), f.getName());
    }

    /**
     * Set the netcdf file decorator, allowing extra post processing on the netcdf file
     */
    public void setVariableDecoratorFunction(VariableDecoratorFunction decorator) {
        this.variableDecoratorFunction = decorator;
    }

    /**
     * Set the netcdf file writer pre post processing function, allowing extra pre and post processing on the netcdf file
     */
    public void setNetcdfFileWriterPrePostProcessingFunction(NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction) {
        this.netcdfFileWriterPrePostProcessingFunction = netcdfFileWriterPrePostProcessingFunction;
    }

    @Override
    public final void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Used only for netcdf4 output, passing the Nc4Iosp writer to the inherited constructor with
     * no RandomAccessFile, with largeFile and fill both false.
     */
    private static final class NetcdfFileWriteablePlus extends NetcdfFileWriteable {
        private NetcdfFileWriteablePlus(IOServiceProviderWriter acquire, RandomAccessFile dataRaf, String location,
                                        boolean largeFile, boolean fill) throws IOException {
            super(acquire, dataRaf, location, largeFile, fill);
        }
    }

    @Override
    public final void serialize(TimeSeriesContent value, File file) throws Exception {
        // If the thread is interrupted while waiting, an exception is thrown and nothing is
        // written; try-with-resources releases the lock after writing.
        try (AutoLock ignored = OPEN_LOCK.lockInterruptibly()) {
            privateSerialize(value, file);
        }
    }

    /**
     * Public, but it does not take OPEN_LOCK; concurrent writers should go through serialize.
     */
    public final void privateSerialize(TimeSeriesContent content, File file) throws Exception {
        if (content == null) {
            throw new IllegalArgumentException("content == null");
        } else if (file == null) {
            throw new IllegalArgumentException("file == null");
        }

        // Falls back to netcdf3 when there are no properties or the key is absent; any value other
        // than "netcdf4", in any case, also gives netcdf3.
        String netCDFWriteFormat = "netcdf3";
        if (this.properties != null) {
            netCDFWriteFormat = this.properties.getString("netCDFWriteFormat", "netcdf3");
        }

        Nc4Iosp ncwriter;
        if (netCDFWriteFormat.equalsIgnoreCase("netcdf4")) {
            int deflateLevel = this.properties == null ? 5 : this.properties.getInt("netCDF4DeflateLevel", 5);
            ncwriter = new Nc4Iosp();
            // Standard chunking strategy at the configured deflate level (default 5), with shuffle
            // enabled.
            Nc4Chunking chunker = Nc4ChunkingStrategy.factory(Nc4Chunking.Strategy.standard, deflateLevel, true);
            ncwriter.setChunker(chunker);

        } else {
            ncwriter = null;
        }

        final File dataFileChecked;
        if (this.netcdfFileWriterPrePostProcessingFunction != null) {
            // preProcess may return a different file to write into, but postProcess later receives
            // the original file argument.
            dataFileChecked = this.netcdfFileWriterPrePostProcessingFunction.preProcess(file);
        }
        else {
            dataFileChecked = file;
        }
        NetcdfUtils.validateNetcdfFileLength(dataFileChecked.getCanonicalPath());

        // A null writer means netcdf3, created through createNew with fill disabled.
        this.dataFile = (ncwriter == null) ? NetcdfFileWriteable.createNew(dataFileChecked.getPath(), false)
                                           : new NetcdfFileWriteablePlus(ncwriter, null, dataFileChecked.getPath(),
                                                                         false, false);
        // Close errors propagate only when writing succeeded, so a close failure never hides the
        // exception from write.
        boolean written = false;
        try {
            write(content);

            if (netcdfFileWriterPrePostProcessingFunction != null) {
                // Runs on the still-open file after write, and is skipped if write throws.
                this.netcdfFileWriterPrePostProcessingFunction.postProcessBeforeClose(dataFile);
            }
            written = true;
        } finally {
            // Close errors are logged, and thrown when writing succeeded. The field is cleared either way.
            try {
                dataFile.close();
            } catch (IOException e) {
                log.error("Exception while closing netcdf file. Message was: " + e.getMessage());
                if (written) {
                    throw e;
                }
            } finally {
                this.dataFile = null;
            }
        }

        // Reached only when writing and closing both succeeded, since any exception above skips
        // it.
        if (this.netcdfFileWriterPrePostProcessingFunction != null) {
            this.netcdfFileWriterPrePostProcessingFunction.postProcess(file);
        }
    }

    protected abstract void write(TimeSeriesContent content) throws Exception;

    protected String getCoordinateSystem(GeoDatum datum) {
        // A null datum is reported as "Unknown".
        return datum == null ? "Unknown" : datum.getName();
    }

    protected int getTimeCount(TimeSeriesContent content) {
        return content.getContentTimeCount();
    }

    /**
     * The variable name is the parameter id itself; a header without one is rejected.
     */
    protected String getVarname(TimeSeriesHeader tsh) {
        final String parameterId = tsh.getParameterId();
        if (parameterId == null) {
            throw new IllegalArgumentException("parameterId is null.");
        }
        return parameterId;
    }

    /**
     * Moves the content's current series index through every series, leaving it on the last one,
     * so callers must set the index again before reading.
     */
    final List<Integer> createEnsembleIndicesList(TimeSeriesContent content) throws Exception {
        final List<TimeSeriesHeader> tshs = new ArrayList<>();
        final int timeSeriesCount = content.getTimeSeriesCount();
        for (int i = 0; i < timeSeriesCount; i++) {
            content.setTimeSeriesIndex(i);
            final TimeSeriesHeader header = content.getTimeSeriesHeader();
            assert header != null;
            tshs.add(header);
        }

        return createEnsembleIndicesList(tshs.toArray(new TimeSeriesHeader[tshs.size()]));
    }

    /**
     * Groups ensemble member indices by variable name, skipping series outside an ensemble and
     * negative indices. For example, "H" with members 0,1,2 and "Q" with 2,0,1 both sort to
     * [0,1,2] and that list is returned, but "Q" with only 0,1 throws. The result is empty when no
     * ensemble series exist.
     */
    private List<Integer> createEnsembleIndicesList(TimeSeriesHeader[] timeSeriesHeaders) throws Exception {
        final Map<String, List<Integer>> indicesPerVarname = new HashMap<>();
        for (final TimeSeriesHeader tsh : timeSeriesHeaders) {
            if (NetcdfUtils.isPartOfEnsemble(tsh)) {
                final int emi = tsh.getEnsembleMemberIndex();
                if (emi >= 0) {
                    final String varname = getVarname(tsh);
                    if (!indicesPerVarname.containsKey(varname)) {
                        indicesPerVarname.put(varname, new ArrayList<>());
                    }
                    final List<Integer> indices = indicesPerVarname.get(varname);
                    // A member index repeated for the same variable, such as at other locations,
                    // is kept only once.
                    if (!indices.contains(emi)) {
                        indices.add(emi);
                    }
                }
            }
        }

        List<Integer> result = new ArrayList<>();
        if (!indicesPerVarname.isEmpty()) {
            indicesPerVarname.values().forEach(Collections::sort);
            // Which list the HashMap yields first is arbitrary, which is harmless because every
            // list must equal it.
            final List<Integer> baselineIndicesList = indicesPerVarname.values().iterator().next();
            for (final List<Integer> other : indicesPerVarname.values()) {
                if (!other.equals(baselineIndicesList)) {
                    throw new Exception("Not all ensemble member indices are the same. "
                                        + "For a netcdf-export it is required that all ensembles have exactly the same ensemble member indices.");
                }
            }
            // The returned list is the sorted list stored in the map, not a copy.
            result = baselineIndicesList;
        }

        return result;
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
