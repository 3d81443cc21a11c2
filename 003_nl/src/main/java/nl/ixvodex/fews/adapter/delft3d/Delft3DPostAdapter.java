/*
 * Post-processes a finished Delft3D model run for FEWS. The run method lets the inherited
 * initialize read arguments and configuration, then scans model log files for warning and error
 * lines, runs any configured post-processing commands, converts ODS model results into PI time
 * series and map stack XML files (plus SWAN spectra into netCDF for the wave module), and finally
 * copies the restart file and writes the output state description. Model headers and FEWS headers
 * are paired by array index, so the n-th model series is renamed to the n-th FEWS ids. Every step
 * reads getConfig(), so initialize must succeed before any of them runs; swapNorthSouth is the
 * only state this class adds.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.types.ModuleType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfSpectrumTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataImport.OdsStoreTimeSeriesParser;
import nl.ixvodex.lib.ods.OdsLib;
import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.timeseriesparsers.SwanSpectrumTimeSeriesParser;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Configuration access, the writeMsg/writeWarn/writeError/writeDebug reporters, runExternalCommand
 * and close are all inherited from Delft3DAdapter; this class only adds the post-run steps.
 */
public final class Delft3DPostAdapter extends Delft3DAdapter {
    private static final Logger log = Logger.getLogger(Delft3DPostAdapter.class);

    /**
     * Set in run from the command-line arguments and later handed to each OdsStore opened in
     * convertMapStacks, before any grid values are read from it.
     */
    private boolean swapNorthSouth;

    /**
     * Command-line entry point: the JVM is ended with the run's return code unless the class was
     * loaded by a child class loader or the unitTestRunning system property is set.
     */
    public static void main(String[] args) throws Exception {
        Delft3DPostAdapter delft3dModelAdapter = new Delft3DPostAdapter();

        int returnCode = 0;
        try {
            returnCode = delft3dModelAdapter.run(args);
        } finally {
            // To prevent call system.exit when in use by unit testing (test
            // cases manage the final call to system exit), system.exit is only
            // called if the adapter was called from the application loader,
            // which is the case if no subclassloader was used, and if the system
            // property unitTestRunning is not set
            if (Delft3DPostAdapter.class.getClassLoader() == ClassLoader.getSystemClassLoader() && System.getProperty("unitTestRunning") == null)
                System.exit(returnCode);
        }

        // Only reached when System.exit was skipped above, so a caller such as a test sees a
        // non-zero return code as an exception instead of a process exit.
        if (returnCode != 0)
            throw new Exception("Delft3DPostAdapter failed, returnCode = " + returnCode);
    }

    /**
     * Appended to every argument error thrown by run, covering both the netCDF run file form and
     * the adapter config file form.
     */
    private static final String getUsage() {
        return "\nUsage with netcdf run file: " + Delft3DPostAdapter.class.getSimpleName() + " <rootDir> <netcdf run file pathname relative to rootDir or absolute pathname> [<module>]" + " [-swapNorthSouth]" +
                "\nUsage with adapter config file: " + Delft3DPostAdapter.class.getSimpleName() + " <rootDir> <adapter config file pathname relative to rootDir or absolute pathname>" + " [-swapNorthSouth]";
    }

    /**
     * Needs at least two arguments, root directory and configuration file; args[1] is echoed in
     * the start and end messages. The value returned is whatever close makes of the return level.
     */
    public int run(String args[]) throws Exception {
        if (args == null)
            throw new IllegalArgumentException("Error: Arguments missing. " + getUsage());

        if (args.length < 2)
            throw new IllegalArgumentException("Error: Incorrect number of arguments, expected at least 2. " + getUsage());

        // The flag may appear anywhere in the argument array; it is detected before initialize so
        // it is known regardless of how initialize treats the remaining arguments.
        swapNorthSouth = Delft3DUtils.containsIgnoreCase(args, "-swapNorthSouth");

        int returnLevel = 0;
        setDebugLevel(2);
        returnLevel = super.initialize(getClass().getCanonicalName(), args); // init logger and read input
        // A non-zero level from initialize ends the run through close before any log parsing,
        // conversion or state handling happens.
        if (returnLevel != 0)
            return close(returnLevel);
        Delft3DUtils.setError(false);

        // The FLOW_FM module is still processed; the only effect here is the deprecation warning.
        if(getConfig().getModule().equals(ModuleType.FLOW_FM.toString())){
            writeWarn("This version of the DFLOW_FM adapter is deprecated, please use the new separate DFLOW_FM adapter instead.");
        }

        // ================== Start real work done by this adapter
        // ===========================
        writeMsg("Started Delft3D Adapter Postprocessor run for module " + getConfig().getModule() + " for configuration file " + args[1] + " at " + new Date());

        File stateXmlFile = getConfig().getInputStateDescriptionFile();
        // A missing state description only produces a message here; copyStateFiles repeats the
        // same check and then skips all state work.
        if (stateXmlFile == null || !stateXmlFile.exists()) {
            writeMsg("No input pi state description file found. State file handling will be switched off in adapter.");
        }

        // Steps run in this fixed order. If the ODS metadata cannot be read, convertModelDataToPi
        // returns without writing output, but copyStateFiles still runs afterwards.
        parseLogFile();
        runExternalCommands();
        convertModelDataToPi();
        copyStateFiles();

        // ================== Real work done by this adapter
        // ===========================
        writeMsg("Completed Delft3D Adapter Postprocessor run for module " + getConfig().getModule() + " for configuration file " + args[1] + " at " + new Date());

        // At this point returnLevel is still the value initialize returned, which was zero,
        // because the steps above report problems by logging or by throwing.
        return close(returnLevel);
    }

    private void convertModelDataToPi() throws Exception {
        // If an ODS results file cannot be opened, nothing is converted: time series, map stacks,
        // the closal call and the spectrum export are all skipped.
        boolean okay = logModelOutputMetaInfo();

        if (!okay)
            return;

        DefaultTimeSeriesHeader[] modelHeaders;
        DefaultTimeSeriesHeader[] fewsHeaders;

        modelHeaders = getConfig().getTimeSeriesOutputModelHeaders();
        fewsHeaders = getConfig().getTimeSeriesOutputFewsHeaders();
        // Both arrays are needed because they are paired by index; the loops walk modelHeaders and
        // read fewsHeaders at the same index, so fewsHeaders must have at least as many entries.
        if (modelHeaders != null && fewsHeaders != null) {
            // Chooses between one PI file holding every series and one PI file per configured
            // series.
            if (getConfig().getOutputTimeSeriesInOneFile()) {
                convertTimeSeriesAllInOneFile(modelHeaders, fewsHeaders);
            } else {
                convertTimeSeriesOnePerFile(modelHeaders, fewsHeaders);
            }
        }

        modelHeaders = getConfig().getMapOutputModelHeaders();
        fewsHeaders = getConfig().getMapOutputFewsHeaders();
        if (modelHeaders != null && fewsHeaders != null) {
            convertMapStacks(modelHeaders, fewsHeaders);
        }

        int[] returnCode = new int[1];
        // Called once after all ODS reading for time series and map stacks; the one-element int
        // array is the output parameter through which the library reports its status.
        OdsLib.closal(new String[] { "", "", "" }, returnCode);

        // For waves module store spectrum in netCDF file
        String module = getConfig().getModule();
        // Spectra are only exported for the WAVE module and only when the configuration came from
        // a netCDF run file, not from an adapter XML config file.
        if (module.equals(ModuleType.WAVE.toString()) && getConfig() instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
            convertSp2ToNetcdf();
        }
    }

    /**
     * For each header pair, searches the map-stack result files in order, uses the first file that
     * has times for the model parameter, reads one grid per time at the configured layer and
     * writes <fewsParameterId>.xml as ASCII grids into the map output directory; files after the
     * first match are not opened.
     */
    private void convertMapStacks(DefaultTimeSeriesHeader[] modelHeaders, DefaultTimeSeriesHeader[] fewsHeaders) throws Exception {
        for (int n = 0; n < modelHeaders.length; n++) {
            DefaultTimeSeriesHeader modelHeader = modelHeaders[n];
            String modelParameterId = modelHeader.getParameterId();
            // The layer comes from the first qualifier of the model header; a non-numeric
            // qualifier throws NumberFormatException and aborts the whole conversion.
            int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0));

            DefaultTimeSeriesHeader fewsHeader = fewsHeaders[n];
            String fewsLocationId = fewsHeader.getLocationId();
            String fewsParameterId = fewsHeader.getParameterId();
            double[] times;
            boolean found = false;

            // [[ODS-file]]-[special property]
            for (File modelResultsFile : Delft3DUtils.getMapStackModuleResultsFile(getConfig())) {

                OdsStore ods = new OdsStore(modelResultsFile);

                times = ods.getTimes(modelParameterId);
                // A null time list means the parameter is not in this file; the next file is tried
                // and the error is only logged after every file has been checked.
                if (times == null) {
                    // testing for all files and not throwing exceptions until the
                    // end
                    continue;
                }

                found = true;

                // read grid-based data
                if (log.isDebugEnabled()) {
                    log.debug("Reading grid time series for parameter: " + modelParameterId + ", layer: " + modelLayer + " times: " + times.length);
                }
                OdsStore.GridDimensions gridDimenstions = ods.getGridDimensions(modelParameterId);

                PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                header.setLocationId(fewsLocationId);
                header.setParameterId(fewsParameterId);

                // The geometry is built from literal values for datum, first cell centre and cell
                // size; only the column and row counts come from the ODS file, so xSteps 40 and
                // ySteps 25 give a grid of 25 rows by 40 columns.
                GeoDatum geoDatum = GeoDatum.WGS_1984;
                GeoPoint firstCellCenter = geoDatum.createLatLongZ(1.0, 1.0, 2.0);
                int cols = gridDimenstions.xSteps;
                int rows = gridDimenstions.ySteps;
                float cellWidth = 1.0f;
                float cellHeight = 1.0f;

                RegularGridGeometry gridGeometry = RegularGridGeometry.create(geoDatum, firstCellCenter, cellWidth, cellHeight, rows, cols);

                String mapStacksDir = getConfig().getMapOutputDir().getAbsolutePath();

                File dir = new File(mapStacksDir);
                // The directory is created on demand for each matching file before anything is
                // written into it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                int zLayer = modelLayer;

                if (log.isDebugEnabled()) {
                    log.debug("Importing grid-based time series, parameter: " + header.getParameterId() + ", location: " + header.getLocationId() + ", layer: " + zLayer + ", times: " + times.length);
                }

                // Every timestamp is shifted back by the zone's standard offset, ignoring daylight
                // saving: for GMT+01:00 the offset is 3600000 ms, so each grid is stored one hour
                // earlier than the model time.
                long timeCorrection = getConfig().getDefaultTimeZone().getRawOffset();
                // Each OdsStore is new for every file, so it keeps its own default unless the flag
                // was given on the command line.
                if(swapNorthSouth) {
                    ods.setSwapNorthSouth(swapNorthSouth);
                }

                // One coverage array per header, sized for every time in the file and using an
                // irregular time step, so the model times are kept as they are.
                TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, IrregularTimeStep.INSTANCE, times.length);
                int index = 0;
                // When inverting, index is incremented before it is used, so the first pass uses
                // times[length - 1]; for times t0, t1, t2 the grids read at t0, t1, t2 get
                // timestamps t2, t1, t0. The grid itself is always read at the original time.
                boolean invertTimeStamp =getConfig().getInvertTimeStamp();
                for (double time : times) {
                    index++;
                    float[] values = ods.getGridTimeSeriesValues(modelParameterId, time, zLayer);
                    double assignedTime;
                    if(!invertTimeStamp) {
                        assignedTime = time;
                    }
                    else {
                        assignedTime =times[times.length - index];
                    }
                    array.putValue(DateUtils.toDate(assignedTime).getTime() - timeCorrection, values, gridGeometry);
                }

                // A series with only missing values writes no file, but it still counts as found
                // and the search through later files stops at the break below.
                if (!array.containsNonMissingValue()) {
                    if (log.isDebugEnabled()) {
                        log.debug("Only missing values found in file " + modelResultsFile.getAbsolutePath() + " for grid-based time series, parameter: " + header.getParameterId() + ", location: " + header.getLocationId() + ", layer: " + zLayer);
                    }
                } else {
                    PiMapStackSerializer serializer = new PiMapStackSerializer(PiGridFileType.ASCII);
                    // Maps the series location id to the FEWS parameter id, which the serializer
                    // uses as the grid file name for that location.
                    Map<String, String> locationGridNames = new HashMap<String, String>();
                    locationGridNames.put(array.getHeader().getLocationId(), fewsParameterId);
                    serializer.setLocationGridFileNames(locationGridNames);

                    SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(new TimeSeriesArrays(array));
                    content.setDefaultMissingValue("-999.0");
                    content.setDefaultTimeZone(getConfig().getDefaultTimeZone());

                    // The XML file name is taken from the FEWS parameter id alone, inside the
                    // configured map output directory.
                    File mapStackPiFile = new File(mapStacksDir, fewsParameterId + ".xml");
                    FileUtils.write(mapStackPiFile, content, serializer);
                }
                // one match, one file: stop searching
                break;
            }
            if (!found) {
                log.error("Can not find grid time series for parameter: " + modelParameterId + ", layer: " + modelLayer);
            }
        }
    }

    /**
     * The parser is given every model header and each results file is parsed into one shared
     * handler, so series from all files accumulate in one collection; the parsed headers are then
     * renamed to FEWS ids and everything is written to timeseries_<runId>.xml in the map output
     * directory.
     */
    private void convertTimeSeriesAllInOneFile(DefaultTimeSeriesHeader[] modelHeaders, DefaultTimeSeriesHeader[] fewsHeaders) throws Exception {
        // parse all model headers

        OdsStoreTimeSeriesParser parser = new OdsStoreTimeSeriesParser();
        parser.setTimeSeriesHeaders(modelHeaders);

        // [[ODS-file]]-[time] scans for all headers in the file
        boolean found = false;
        SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        contentHandler.setDefaultTimeZone(getConfig().getDefaultTimeZone());
        for (File modelResultsFile : Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig())) {
            parser.parse(modelResultsFile, contentHandler);
        }

        // substitute the model ids with PI ids for all parsed headers
        TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
        // Headers are renamed in place in the parsed arrays; a parsed series that matches no
        // configured model header keeps its model location and parameter ids in the output.
        for (int k = 0; k < timeSeriesArrays.size(); k++) {
            TimeSeriesArray array = timeSeriesArrays.get(k);
            DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader) array.getHeader();
            String searchedModelLocationId = header.getLocationId();
            String searchedModelParameterId = header.getParameterId();
            // The parsed layer is read from the first qualifier, the same place the configured
            // headers keep it, so both sides compare as integers.
            int searchedModelLayer = Integer.parseInt(header.getQualifierId(0));

            for (int i = 0; i < modelHeaders.length; i++) {
                DefaultTimeSeriesHeader modelHeader = modelHeaders[i];
                String modelLocationId = modelHeader.getLocationId();
                String modelParameterId = modelHeader.getParameterId();
                int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0));

                // Only the configured ids are trimmed: a configured " Obs1 " matches a parsed
                // "Obs1", but a parsed id with spaces never matches. The search ids were captured
                // before renaming, so if several configured headers match, the last one's FEWS ids
                // win.
                if (searchedModelLocationId.equals(modelLocationId.trim()) && searchedModelParameterId.equals(modelParameterId.trim()) && (searchedModelLayer == modelLayer)) {
                    DefaultTimeSeriesHeader fewsHeader = fewsHeaders[i];
                    String fewsLocationId = fewsHeader.getLocationId();
                    String fewsParameterId = fewsHeader.getParameterId();
                    header.setLocationId(fewsLocationId);
                    header.setParameterId(fewsParameterId);
                }
            }
        }

        // write SimpleTimeSeriesContent to a PiTimeSeriesSerializer
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
        content.setDefaultTimeZone(getConfig().getDefaultTimeZone());
        // Missing values are left out of the PI output, and -999.0 is the missing value declared
        // in it.
        content.setOmitMissingValues(true);
        content.setDefaultMissingValue("-999.0");

        // Time series go into the same directory as map stacks, created if it is not there yet.
        File outputTimeStacksDirectory = getConfig().getMapOutputDir();
        if (!outputTimeStacksDirectory.exists()) {
            outputTimeStacksDirectory.mkdirs();
        }
        FileUtils.write(new File(outputTimeStacksDirectory, "timeseries_" + getConfig().getRunId() + ".xml"), content, new PiTimeSeriesSerializer());
        found = true;
    }

    /**
     * For each header pair, parses the results files in order with a parser that knows only that
     * one header, uses the first file that yields any array, renames it to the FEWS ids and writes
     * <fewsParameterId>-<fewsLocationId>.xml; an error is logged if no file yields data.
     */
    private void convertTimeSeriesOnePerFile(DefaultTimeSeriesHeader[] modelHeaders, DefaultTimeSeriesHeader[] fewsHeaders) throws Exception {
        for (int i = 0; i < modelHeaders.length; i++) {
            DefaultTimeSeriesHeader modelHeader = modelHeaders[i];
            String modelLocationId = modelHeader.getLocationId();
            String modelParameterId = modelHeader.getParameterId();
            int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0));

            DefaultTimeSeriesHeader fewsHeader = fewsHeaders[i];
            String fewsLocationId = fewsHeader.getLocationId();
            String fewsParameterId = fewsHeader.getParameterId();

            // A fresh handler per header keeps arrays from earlier headers out of this output;
            // within one header the handler is shared across files, and since the loop stops at
            // the first non-empty result, a size above zero means the current file produced it.
            SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
            contentHandler.setDefaultTimeZone(getConfig().getDefaultTimeZone());
            OdsStoreTimeSeriesParser parser = new OdsStoreTimeSeriesParser();
            parser.setTimeSeriesHeaders(new DefaultTimeSeriesHeader[] { modelHeader });

            // [[ODS-file]]-[time]
            // scans for all headers in the file
            boolean found = false;
            for (File modelResultsFile : Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig())) {
                parser.parse(modelResultsFile, contentHandler);
                TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
                if (timeSeriesArrays.size() <= 0) {
                    // testing for all files and not throwing exceptions until the end
                    continue;
                }
                found = true;

                // set model location and parameter to fews header
                TimeSeriesArray array = timeSeriesArrays.get(0);
                DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader) array.getHeader();
                header.setParameterId(fewsParameterId);
                header.setLocationId(fewsLocationId);

                if (log.isDebugEnabled()) {
                    log.debug("Reading time series for location: " + modelLocationId + ", parameter: " + modelParameterId + ", layer: " + modelLayer + ", times: " + array.size());
                }
                // write SimpleTimeSeriesContent to a PiTimeSeriesSerializer
                SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
                content.setDefaultTimeZone(getConfig().getDefaultTimeZone());
                content.setOmitMissingValues(true);
                content.setDefaultMissingValue("-999.0");

                File outputTimeStacksDirectory = getConfig().getMapOutputDir();
                if (!outputTimeStacksDirectory.exists()) {
                    outputTimeStacksDirectory.mkdirs();
                }
                FileUtils.write(new File(outputTimeStacksDirectory, fewsParameterId + "-" + fewsLocationId + ".xml"), content, new PiTimeSeriesSerializer());
                break;
            }
            if (!found) {
                log.error("Can not find time series for location: " + modelLocationId + ", parameter: " + modelParameterId + ", layer: " + modelLayer);
            }
        }
    }

    /**
     * Lists the work directory for files ending exactly in .SP2 or .sp2 (a name like a.Sp2 is not
     * picked up), parses them all into one SCALAR_MAP collection and writes it to
     * wave_spectra_output.nc in the same directory. File.listFiles returns null when the work
     * directory cannot be listed, and then nothing is written.
     */
    private void convertSp2ToNetcdf() throws Exception {
        // Determine spectra output files
        FilenameFilter sp2FileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && (name.endsWith(".SP2") || name.endsWith(".sp2"));
            }
        };
        File workDir = getConfig().getWorkDir();
        // An empty array, when no spectrum files are present, still leads to a netCDF file written
        // from an empty collection.
        File[] sp2Files = workDir.listFiles(sp2FileFilter);
        if (sp2Files == null) {
            return; // No spectra output files
        }

        // Parse all files to one spectrum time series arrays
        SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        contentHandler.setDefaultTimeZone(getConfig().getDefaultTimeZone());
        contentHandler.setTimeSeriesType(TimeSeriesArray.Type.SCALAR_MAP);
        for (File sp2File : sp2Files) {
            // A directory whose name ends in .sp2 aborts the whole spectrum export with an
            // exception rather than being skipped.
            if (!sp2File.isFile()) {
                throw new Exception("Spectral time series output file is a directory: " + sp2File.getAbsolutePath());
            }
            readSwanAsciiSpectraTimeSeries(sp2File, contentHandler);
        }
        TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();

        // Write netCDF file
        File netcdfFile = new File(workDir, "wave_spectra_output.nc");
        writeNetcdfSpectraTimeSeries(netcdfFile, timeSeriesArrays, getConfig().getDefaultTimeZone());
    }

    /**
     * Parses one SWAN ASCII spectrum file into the shared handler, so arrays from several files
     * end up in one collection.
     */
    private static void readSwanAsciiSpectraTimeSeries(File file, SimpleTimeSeriesContentHandler contentHandler) throws Exception {
        SwanSpectrumTimeSeriesParser parser = new SwanSpectrumTimeSeriesParser();
        FileUtils.parse(file, parser, contentHandler);
    }

    /**
     * The model time zone is passed to the content so the serializer writes times in that zone.
     */
    private static void writeNetcdfSpectraTimeSeries(File file, TimeSeriesArrays timeSeriesArrays, TimeZone modelTimeZone) throws Exception {
        NetcdfSpectrumTimeSeriesSerializer serializer = new NetcdfSpectrumTimeSeriesSerializer();
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
        content.setDefaultTimeZone(modelTimeZone);
        FileUtils.write(file, content, serializer);
    }

    /**
     * Get a list of all locations, parameters and times available in the model
     * output.
     * 
     * @return false when a model output file can not be opened
     */
    private boolean logModelOutputMetaInfo() throws Exception {

        // Besides its return value this method only logs, and only at debug level; it reads the
        // first file of each results array and does not check whether the parameters asked for by
        // the configuration exist.
        if (log.isDebugEnabled()) {
            log.debug("Parameter and locations available in the model output files:");
        }

        // [[ODS-file]]-[information]

        // ---- First location-based data -----------------------------
        File[] file = Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig()); // array always contains one file per module
        OdsStore ods = null;
        String[] parameters = null;
        // The location-based part is skipped when no time series results file array is returned;
        // the grid part below has no such check.
        if (file != null) {
            try {
                ods = new OdsStore(file[0]);
            } catch (IOException e) {
                // functional excpetion: module not configured
                return false;
            }
            parameters = ods.getParameters();

            if (log.isDebugEnabled()) {
                log.debug("1. Location-based data.");
            }
            if (log.isDebugEnabled()) {
                log.debug("parameter, locations, times count");
            }
            for (String parameter : parameters) {
                String[] locations = ods.getLocations(parameter);
                for (String location : locations) {

                    // Times are requested per parameter, not per location, so every location of a
                    // parameter logs the same count.
                    double[] times = ods.getTimes(parameter);
                    if (log.isDebugEnabled()) {
                        log.debug(parameter + ", " + location + ", " + times.length);
                    }
                }
            }
        }
        // ---- Next grid-based data -----------------------------
        file = Delft3DUtils.getMapStackModuleResultsFile(getConfig()); // array always contains one file per module
        // A failure to open the map results file also returns false, which makes
        // convertModelDataToPi skip every conversion, including the time series.
        try {
            ods = new OdsStore(file[0]);
        } catch (IOException e) {
            // functional excpetion: module not configured
            return false;
        }
        parameters = ods.getParameters();
        // The dimensions of the first parameter are logged as the grid definition of the whole
        // file.
        OdsStore.GridDimensions gridDimensions = ods.getGridDimensions(parameters[0]);

        if (log.isDebugEnabled()) {
            log.debug("2. Grid-based data");
        }
        if (log.isDebugEnabled()) {
            log.debug("Grid definition nx: " + gridDimensions.xSteps + ", ny: " + gridDimensions.ySteps);
        }

        if (log.isDebugEnabled()) {
            log.debug("parameter, times count");
        }
        for (String parameter : parameters) {
            double[] times = ods.getTimes(parameter);
            if (log.isDebugEnabled()) {
                log.debug(parameter + ", " + times.length);
            }
        }

        return true;
    }

    /**
     * Looks in the work directory for three log names built from the run id, for example runId f34
     * gives tri-diag.f34, f34.lst and f34.lsp; absent files are skipped, and the .lsp file is read
     * with the WAQ log parser.
     */
    private void parseLogFile() {

        String runId = getConfig().getRunId();
        File logFile;

        // Flow log file
        logFile = new File(getConfig().getWorkDir(), "tri-diag." + runId);
        if (logFile.exists()) {
            parseFlowLogFile(logFile);
        }

        // Waq log file
        logFile = new File(getConfig().getWorkDir(), runId + ".lst");
        if (logFile.exists()) {
            parseWaqLogFile(logFile);
        }

        // Parts log file
        logFile = new File(getConfig().getWorkDir(), runId + ".lsp");
        if (logFile.exists()) {
            parseWaqLogFile(logFile);
        }
    }

    /**
     * Forwards matching lines to the adapter's writeWarn and writeError, unlike the WAQ parser
     * which only uses log4j. A read failure is logged and not rethrown, so the post-processing
     * goes on.
     */
    private void parseFlowLogFile(File logFile) {
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(logFile));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // *** WARNING : Dry Check Cell 006929 of Proces Delf3D-FLOW
                    if (line.matches("\\*\\*\\* WARNING .*")) {
                        writeWarn(line);
                    }
                    // *** ERROR : in file Create
                    if (line.matches("\\*\\*\\* ERROR .*")) {
                        writeError(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            log.error("Error reading log file " + logFile.getName() + ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Static because it only writes to the class logger; matching lines are logged, not reported
     * through the adapter writers, so they do not reach writeError.
     */
    private static void parseWaqLogFile(File logFile) {
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(logFile));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // WARNING: Segment numbers beyond bottom uneven
                    if (line.matches("WARNING: .*")) {
                        log.warn(line);
                    }
                    // ERROR: Did not succeed in reading CSA-pointer
                    if (line.matches("ERROR: .*")) {
                        log.error(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            log.error("Error reading log file " + logFile.getName() + ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Skipped entirely when there is no input state description. Otherwise copies the module's
     * restart file into the output state directory and rewrites the output state description;
     * IOException and AdapterException are logged, while any other exception propagates to run.
     */
    private void copyStateFiles() throws Exception {
        File stateXmlFile = getConfig().getInputStateDescriptionFile();
        if (stateXmlFile == null || !stateXmlFile.exists()) {
            return; // No state export
        }
        try {
            Delft3DModuleAdapterConfiguration config = getConfig();
            String module = config.getModule();
            String runId = config.getRunId();
            String stateId = config.getStateFileId();
            File workDir = config.getWorkDir();
            File outputStateDir = config.getOutputStateDir();

            // The end of the simulation is read before any copying and becomes the date-time of
            // the new state description.
            long time = getEndOfSimulation();

            // FLOW copies the newest tri-rst.<runId>* file as <runId>.res, plus every .dep file
            // when online morphology is on.
            if (module.equals(ModuleType.FLOW.toString())) {
                copyMostRecentFlowFile(workDir, runId, outputStateDir);
                //any files with extension dep?
                if(config.hasOnlineMorphology())
                {
                    copyOnlineMorphologyDepFiles(workDir, outputStateDir);
                }
            } else if (module.equals(ModuleType.WAQ.toString())) {
                // With the map-file option, <runId>_res.map is copied and renamed to <runId>.res;
                // otherwise <runId>.res is copied into the output state directory under its own
                // name.
                if (getConfig().getUseWaqMapFilesForInitialConditions())
                    FileUtils.copy(workDir + "/" + runId + "_res.map", outputStateDir.getAbsolutePath() + "/" + runId + ".res");
                else
                    FileUtils.copy(workDir + "/" + runId + ".res", outputStateDir.getAbsolutePath());
            } else if (module.equals(ModuleType.PART.toString())) {
                FileUtils.copy(workDir + "/" + runId + ".res", outputStateDir.getAbsolutePath());
            } else if (module.equals(ModuleType.WAVE.toString())) {
                // WAVE selects and names its restart file by the configured state file id rather
                // than by the run id.
                copyMostRecentWaveFile(workDir, stateId, outputStateDir);
            } else {
                log.error("Output state file is unknown for module: " + module);
            }

            // writeStateFile requires <runId>.res in the output state directory; if it is absent
            // an AdapterException is thrown and caught below, where it is logged.
            updateStateFile(time);
        } catch (IOException e) {
            log.error("Error reading output state XML file: " + ExceptionUtils.getMessage(e), e);
        } catch (AdapterException e) {
            log.error("Error reading output state XML file: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Picks the file with the latest modification time among those found by name prefix
     * tri-rst.<runId>; the -1 start value makes the first file always taken, and ties keep the
     * earlier one. Files modified at 1000 and 2000 ms give the second. The copy is stored as
     * <runId>.res.
     */
    private static void copyMostRecentFlowFile(File workDir, String runId, File dest) {

        File[] fileList = FileUtils.searchDirectoryStructure(workDir.getAbsolutePath(), FileUtils.getNameStartWithFilter("tri-rst." + runId));

        long restartTime = -1;
        File fileToCopy = null;
        for (File file : fileList) {
            if (restartTime == -1 || restartTime < file.lastModified()) {
                fileToCopy = file;
                restartTime = file.lastModified();
            }
        }

        if (fileToCopy != null) {
            try {
                FileUtils.copy(fileToCopy, new File(dest, runId + ".res"));
            } catch (IOException e) {
                log.error("Error copying output state file: " + ExceptionUtils.getMessage(e), e);
            }
        } else {
            log.error("Error copying output state file: there are no state files to copy (tri-rst." + runId + "*.*)");
        }
    }

    /**
     * Copies every .dep file found from the work directory into the destination under its own
     * name; a failed copy is logged and the remaining files are still copied.
     */
    private static void copyOnlineMorphologyDepFiles(File workDir, File dest) {
        File[] fileList = FileUtils.searchDirectoryStructure(workDir.getAbsolutePath(), FileUtils.getExtFilter("dep"));
        for(File file: fileList){
            try {
                FileUtils.copy(file, new File(dest, file.getName()));
            } catch (IOException e) {
                log.error("Error copying output dep file: " + ExceptionUtils.getMessage(e), e);
            }
        }

    }

    /**
     * Same newest-file selection as for FLOW, but the prefix and the destination name
     * <stateId>.res both come from the state file id.
     */
    private static void copyMostRecentWaveFile(File workDir, String stateId, File dest) {

        if (stateId == null) {
            log.error("No stateFileId specified in delft3d general section");
        }

        File[] fileList = FileUtils.searchDirectoryStructure(workDir.getAbsolutePath(), FileUtils.getNameStartWithFilter(stateId));

        long restartTime = -1;
        File fileToCopy = null;
        for (File file : fileList) {
            if (restartTime == -1 || restartTime < file.lastModified()) {
                fileToCopy = file;
                restartTime = file.lastModified();
            }
        }

        if (fileToCopy != null) {
            try {
                FileUtils.copy(fileToCopy, new File(dest, stateId + ".res"));
            } catch (IOException e) {
                log.error("Error copying output state file: " + ExceptionUtils.getMessage(e), e);
            }
        } else {
            log.error("Error copying output state file: there are no state files to copy (" + stateId + "*.*)");
        }
    }

    /**
     * Write the new identifiers and duration to the outputStateDescriptionFile.
     * 
     */
    private void updateStateFile(long time) throws AdapterException {
        writeDebug("Started writing State xml file to output folder");
        File stateXmlFile = getConfig().getInputStateDescriptionFile();
        File newStateXmlFile = getConfig().getOutputStateDescriptionFile();
        try {
            // Any IOException from writing is wrapped into an AdapterException, which
            // copyStateFiles catches and logs; the time is passed on as the state's date-time.
            writeStateFile(stateXmlFile, newStateXmlFile, time);
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
        if (log.isDebugEnabled())
            log.debug("Finished writing State xml file to output folder");
    }

    private long getEndOfSimulation() throws Exception {
        // For a netCDF run file configuration the end of the simulation period is used directly.
        if (getConfig() instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
            return getConfig().getSimulationPeriod(null).getEndTime();
        } else {
            try {
                // For other configurations the whole of endperiod.txt in the output state
                // directory is parsed as one long, so it must hold only digits: "1262304000000"
                // works, while any other character, a line break included, makes parseLong throw
                // NumberFormatException, which is not caught here.
                File input = new File(getConfig().getOutputStateDir(), "endperiod.txt");
                FileReader reader = new FileReader(input);
                try {
                    // The buffer is sized from the file length in bytes, which equals the
                    // character count for plain ASCII digits.
                    char[] buffer = new char[(int) input.length()];
                    reader.read(buffer);
                    // TODO check if end time should not be Daylight Saving Time enabled
                    return Long.parseLong(String.valueOf(buffer));
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
                // An unreadable file is reported through writeError and gives an end time of 0
                // instead of failing the post-processing.
                writeError("Could not read end time of simulation: " + ExceptionUtils.getMessage(e));
                return 0;
            }
        }
    }

    /**
     * Writes the output state description file with the state id of the input
     * state file, the given time, the restart file of this run and the state
     * locations of an already existing output state description file.
     * 
     * @throws AdapterException
     *             when the input state file or an output state location does
     *             not exist
     */
    public void writeStateFile(File srcStateXmlFile, File dstStateXmlFile, long startTime) throws AdapterException, IOException {
        // The output keeps the state id of the input descriptor, the given time in GMT, the
        // restart file <runId>.res as first location, and then any locations already listed in an
        // existing output descriptor.
        if (!srcStateXmlFile.exists())
            throw new AdapterException("State XML file/folder does not exist: " + srcStateXmlFile.getPath());
        PiStateDescriptorReader stateDescriptorReader = new PiStateDescriptorReader(srcStateXmlFile);
        List<StateLocation> stateLocations = new ArrayList<StateLocation>();
        String id = stateDescriptorReader.getStateId();
        try {
            String runid = getConfig().getRunId();
            File outputStateDir = getConfig().getOutputStateDir();

            // ONLY ONE RESULT FILE PER OUTPUT STATE: runId.res
            File restartFile = new File(outputStateDir, runid + ".res");
            // The restart file is used as both read and write location, with type "file".
            StateLocation location = new StateLocation(restartFile, restartFile, "file");
            stateLocations.add(location);
        } finally {
            stateDescriptorReader.close();
        }

        // read additional fews state files from an existing output state description file
        List<StateLocation> additionalLocations = null;
        // The existing output descriptor is read and closed before the writer for the same file is
        // created, because the writer replaces its contents.
        if (dstStateXmlFile.exists()) {
            PiStateDescriptorReader existingState = new PiStateDescriptorReader(dstStateXmlFile);
            try {
                additionalLocations = existingState.getStateLocations();
            } finally {
                existingState.close();
            }
        }

        PiStateDescriptorWriter stateDescriptorWriter = new PiStateDescriptorWriter(dstStateXmlFile);
        try {
            stateDescriptorWriter.writeId(id);
            stateDescriptorWriter.writeDateTime(startTime, TimeZone.getTimeZone("GMT"));

            // FIRST: write the new restart file
            for (StateLocation stateLocation : stateLocations) {
                File writeLocation = stateLocation.getWriteLocation();
                // Each location's write file must exist at this point; the first missing one
                // aborts with an AdapterException, and the writer is still closed in the finally
                // block.
                if (writeLocation == null || !writeLocation.exists())
                    throw new AdapterException("Output state location (file) does not exist for state id: " + id);
                stateDescriptorWriter.writeStateLocation(stateLocation);
            }

            // write the additional fews state files
            if (additionalLocations != null) {
                for (StateLocation stateLocation : additionalLocations) {
                    File writeLocation = stateLocation.getWriteLocation();
                    if (writeLocation == null || !writeLocation.exists())
                        throw new AdapterException("Output state location (file) does not exist for state id: " + id);
                    stateDescriptorWriter.writeStateLocation(stateLocation);
                }
            }
        } finally {
            stateDescriptorWriter.close();
        }
    }

    /**
     * Only XML adapter configurations carry post-run commands; they are run one by one in list
     * order, and an exception from any of them stops the whole run before conversion and state
     * handling.
     */
    private void runExternalCommands() throws InterruptedException, IOException {
        if (!(getConfig() instanceof Delft3DAdapterXmlConfiguration))
            return; // only have to run post processing scripts for xml configuration
        for (String cmd : ((Delft3DAdapterXmlConfiguration) getConfig()).getPostAdapterRunCommands())
            runExternalCommand(cmd);
    }
}
