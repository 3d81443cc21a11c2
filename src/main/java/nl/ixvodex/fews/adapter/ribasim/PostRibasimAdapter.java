package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.lib.delftio.DelftIOLib;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Adapter class to convert:
 * - the Ribasim Tms output files to Xml TimeSeries format
 * - update the state file with a new start date
 */
public class PostRibasimAdapter extends RibasimAdapter {

    /**
     *
     * @param args : the arguments contain the root directory and the name of the configuration file
     * @throws java.lang.Exception
     */
    public static void main(String args[]) throws Exception {
        PostRibasimAdapter adapter = new PostRibasimAdapter();
        // A non-zero exit code becomes an exception, so the JVM ends abnormally and the caller
        // sees the failure.
        int exitCode = adapter.run(args);
        if (exitCode != 0) {
            throw new Exception("PostRibasimAdapter failed");
        }
    }//main

    @Override
    public int run(String[] args) {
        int exitCode;
        // Must come before initialize, which fixes the log level. Level 2 keeps both debug and
        // info lines.
        setDebugLevel(2);

        // test the properties ..
        exitCode = super.initialize(getClass().getName(), args);

        if (exitCode != 0) {
            return exitCode;
        }
        try {
            // writeMsg adds no level prefix, so the prefix is included in the text.
            writeMsg("INFO\tStarted Ribasim Adapter Postprocessor run" + " " + new Date());
            // Convert Ribasim output files (tms) to XML time series files
            Period period = convertTimeSeries();
            // Copy new ribasim state files (in zip archive) to state file location
            zipStateFiles();
            // Update from/to date in state file:
            updateStateFile(period.getEndTime());
            writeMsg("INFO\tCompleted Ribasim Adapter Postprocessor run" + " " + new Date());
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            exitCode = 1;
        }
        // close writes both diagnostics and closes the log, even after a failure.
        return close(exitCode);
    }

    @Override
    protected void deleteFiles(ModuleAdapterConfiguration config) {
        // No files to delete here
    }

    /**
     * Read a *._his file.
     *
     * @param inputFile the *.his file
     * @return the TimeSeriesArrays
     * @throws AdapterException if a problem occured
     */
    private TimeSeriesArrays readHisFile(File inputFile) throws AdapterException {
        final TimeSeriesArrays tss;

        if (!inputFile.exists()) {
            throw new AdapterException("File does not exist: " + inputFile.getPath());
        }
        try {
            DelftIOLib diol = new DelftIOLib(inputFile);
            try {
                final String[] locNames = diol.getLocNames();
                final String[] parNames = diol.getParNames();
                final long[] times = diol.getTimes();

                // Series count is locations × parameters. For example, 3 locations × 2 parameters
                // gives capacity for 6 series.
                final int numStations = locNames.length; // assuming all stations present
                final int numSeries = numStations * parNames.length;
                tss = new TimeSeriesArrays(PiTimeSeriesHeader.class, numSeries);
                if (times.length == 0) {
                    // A file with no time steps gives an empty set of series, not an error.
                    return tss;
                }
                final long startTime = times[0];
                final long endTime = times[times.length - 1];

                final int[] ts = diol.toTimeIndices(times);
                FileUtils.getFileWithOtherExtension(inputFile, "xml");
                // The parameter loop is outer, so series are added grouped by parameter.
                for (int p = 0; p < parNames.length; p++) {
                    for (int i = 0; i < locNames.length; i++) {
                        float[] data = diol.getSelectionFloats(new int[]{p}, new int[]{i}, ts);
                        final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                            header.setParameterType(ParameterType.INSTANTANEOUS);
                            header.setLocationId(locNames[i]);
                            header.setParameterId(parNames[p]);
                            header.setTimeStep(IrregularTimeStep.INSTANCE);
                        final TimeSeriesArray ts0 = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE, data.length);
                            for (int j = 0; j < data.length; j++) {
                                // Values are stored against the file's own time stamps, one per
                                // time index.
                                ts0.putOriginal(times[j], data[j]);
                            }
                        tss.add(ts0);
                    }
                }
            }
            finally {
                // The library handle is closed even when reading fails part way.
                diol.close();
            }
        }
        catch (IOException ex) {
            // I/O errors leave here unchecked. convertTimeserieFile catches Exception, so they
            // still come back as AdapterException.
            throw new RuntimeException(ex);
        }
        return tss;
    }

    /**
     * Converts a Ribasim TMS file into a FEWS XML Pi TimeSerie File format.
     *
     * @param fileIn the input (TMS) file
     * @param fileOut the resulting TimeSerie File
     * @return the time series period
     * @throws AdapterException if a problem occured
     */
    private Period convertTimeserieFile(File fileIn, File fileOut) throws AdapterException {
        if (fileOut == null) {
            throw new AdapterException("Cannot convert " +  fileIn.getAbsolutePath() + ", fileOut is not configured !");
        }
        TimeSeriesArrays tsa;
        try {
            tsa = readHisFile(fileIn);
        }
        catch (Exception e) {
            throw new AdapterException("Error while reading file " + fileIn.getAbsolutePath() + ":" + nl.ixvodex.util.ExceptionUtils.getMessage(e), e);
        }
        writeXmlTimeSeriesFile(fileOut, tsa);
        return tsa.getPeriod();
    }

    /**
     * Write a XML time series file (Piformat)
     *
     * @param fileOut the output time series file
     * @param tsa the time series arrays
     * @throws AdapterException is a problem occured
     */
    private void writeXmlTimeSeriesFile(File fileOut, TimeSeriesArrays tsa) throws AdapterException {
        try {
            PiTimeSeriesWriter pitw = new PiTimeSeriesWriter(fileOut);
            // Missing values are written as -999 in the output file.
            pitw.setMissingValue(-999);
            try {
                pitw.write(tsa);
            }
            finally {
                // The writer is closed even if writing throws, so the file handle is released.
                pitw.close();
            }
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Convert all Ribasim TMS files to Xml TimeSeries files (and return Period)
     * @return the period of the first converted file
     * @throws nl.ixvodex.fews.adapter.ribasim.AdapterException
     */
    private Period convertTimeSeries() throws AdapterException {
        int i;
        Period period = null;

        for (i = 0; i < getConfig().getOutputFileCount(); i++) {
            RibasimAdapterConfiguration.RibasimFile riFile = getConfig().getOutputFile(i);
            if (riFile.getFileType().equalsIgnoreCase("tms")) {
                Period p = convertTimeserieFile(riFile.getFileIn(), riFile.getFileOut());
                // Only the first tms file sets the period. Later tms files are only
                // compared with it and produce a warning when they differ.
                if (period == null) {
                    period = p;
                }
                else {
                    // Check if all output files have the same times/period:
                    if (!p.equals(period)) {
                        writeWarn("The periods in the tms-files are not the same ! The period from the first his-file wil be used");
                    }
                }
            }
        }

        return period;
    }

    /**
     * Copy all state files (in zip archive) from Ribasim OutputDir to state file location.
     *
     * @throws nl.ixvodex.fews.adapter.ribasim.AdapterException if a problem occured
     */
    private void zipStateFiles() throws AdapterException {
        int i;

        // Create a list of all state (par) files
        ArrayList<File> list = new ArrayList<File>();
        for (i = 0; i < getConfig().getOutputFileCount(); i++) {
            RibasimAdapterConfiguration.RibasimFile riFile = getConfig().getOutputFile(i);
            // Only files of type par are zipped; tms and other types are ignored here.
            if (riFile.getFileType().equalsIgnoreCase("par")) {
                list.add(riFile.getFileIn());
            }
        }
        File[] stateFiles = list.toArray(new File[list.size()]);
        if (stateFiles.length > 0) {
            try {
                // The first par file's folder is the zip base, so entries are stored relative to
                // that folder.
                ZipUtils.zipFiles(stateFiles, stateFiles[0].getParentFile(), getConfig().getWriteStateFile());
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
     * Update StartTime and EndTime (overwrite state file)
     * @param newTime the new startTime
     */
    private void updateStateFile(long newTime) throws AdapterException {
        long newStartTime = newTime;
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, which fits in int. The state
        // time becomes the run's end time plus one day.
        long newEndTime = newStartTime + 24 * 3600 * 1000;
        File iniStateFile = getConfig().getXmlStateFile();
        // With no state file configured, the update is skipped without a message.
        if (iniStateFile != null) {
            try {
                // Input and output are the same file, so the descriptor is overwritten in place.
                writeStateFile(iniStateFile, iniStateFile, newEndTime);
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public void writeStateFile(File inputStateXmlFileOrFolder, File outputStateXmlFile, long time) throws AdapterException, IOException {
        if (!inputStateXmlFileOrFolder.exists()) {
            throw new AdapterException("State XML file/folder does not exist: " + inputStateXmlFileOrFolder.getPath());
        }
        // Read a state descriptor from a piStateFile:
        PiStateDescriptor piStateDescriptor = PiStateDescriptor.readFrom(inputStateXmlFileOrFolder, TimeZoneUtils.GMT);
        // create new builder ...
        PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
        String stateId = piStateDescriptor.getId();
        builder.setId(stateId);
        builder.setTime(time);
        int nbLocations = piStateDescriptor.getLocationCount();
        for (int i = 0; i < nbLocations; i++) {
            StateLocation stateLocation = piStateDescriptor.getLocation(i);
            File locationFile = stateLocation.getWriteLocation();
            // Unlike the base method, every non-null write location is resolved against the
            // configured output directory, not the root directory.
            if (locationFile != null) {
                locationFile = nl.ixvodex.util.FileUtils.getAbsoluteFile(getConfig().getOutputDir(), locationFile);
            }
            if (locationFile == null || !locationFile.exists()) {
                // No separate error line is written here. run reports the exception message
                // through writeError.
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateId
                        + " - file: " + (locationFile == null ? null : locationFile.getAbsolutePath()));
            }
            builder.addLocation(stateLocation);
        }
        // Construct a new, complete state descriptor:
        PiStateDescriptor newStateDesc = builder.build();
        // Write the complete state descriptor to a new piStateFile:
        newStateDesc.writeTo(outputStateXmlFile, TimeZoneUtils.GMT);
    }
}
