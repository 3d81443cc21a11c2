/*
 * Abstract adapter base that picks a configuration class from the configuration file's extension
 * and gives subclasses shared helpers. initConfigurationFile builds either the NetCDF run-file
 * configuration or the XML configuration, and getConfig casts whatever the superclass holds to the
 * Delft3D configuration type. readStateXml and readTimeSeries find their inputs through that
 * configuration, so they depend on it having been set. runExternalCommand launches an executable
 * and reports a timeout or a non-zero exit through Delft3DUtils instead of throwing.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Base Class for individual adapters.
 */

public abstract class Delft3DAdapter extends ModuleAdapter {

    /**
     * Narrows the superclass configuration; the cast throws ClassCastException if it is not a
     * Delft3D configuration.
     */
    @Override
    public final Delft3DModuleAdapterConfiguration getConfig() {
        return (Delft3DModuleAdapterConfiguration) super.getConfig();
    }

    @Override
    protected final ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
        // A 'nc' extension, compared case-insensitively, selects the NetCDF run-file
        // configuration; every other extension falls back to the XML configuration.
        if ("nc".equalsIgnoreCase(FileUtils.getFileExt(configurationFile))) {

            String overrulingModule = null;
            // The argument at index 2, when present, non-blank and free of '-', overrides the run
            // file's module property; for example 'dflowfm' is passed on trimmed and is uppercased
            // later by the configuration.
            if (argumentCount() > 2) {
                String extraArg = getArgument(2);
                if (extraArg != null && !extraArg.trim().isEmpty() && !extraArg.contains("-")) {
                    overrulingModule = extraArg.trim();
                }
            }
            return new Delft3DAdapterNetcdfRunFileConfiguration(getRootDir(), configurationFile, overrulingModule);
        }
        return new Delft3DAdapterXmlConfiguration(getRootDir(), configurationFile);
    }

    final File[] readStateXml() throws IOException, AdapterException {
        File stateXmlFile = getConfig().getInputStateDescriptionFile();
        // Only the XML configuration treats a missing state description as an error; for other
        // configurations a missing file just makes the method return null.
        if (getConfig() instanceof Delft3DAdapterXmlConfiguration) {
            if (stateXmlFile == null)
                throw new AdapterException("No 'state' file defined in configuration");
            if (!stateXmlFile.exists())
                throw new AdapterException("State XML file/folder does not exist: " + stateXmlFile.getPath());
        }


        if (stateXmlFile == null || !stateXmlFile.exists()) return null;

        File[] stateFiles = readStateFileLocations(PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT));
        writeInfo("State files retrieved");
        return stateFiles;
    }

    /**
     * Every location's read file must exist; the first missing one aborts with its absolute path.
     */
    private static File[] readStateFileLocations(PiStateDescriptor stateXml) throws AdapterException {
        File stateFiles[] = new File[stateXml.getLocationCount()];
        for (int i = 0; i < stateFiles.length; i++) {
            stateFiles[i] = stateXml.getLocation(i).getReadLocation();
            if (!stateFiles[i].exists())
                throw new AdapterException("Input state file does not exist: " + stateFiles[i].getAbsolutePath());
        }
        return stateFiles;
    }

    final TimeSeriesArrays readTimeSeries() throws Exception {
        TimeSeriesArrays tsArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        File xmlFile = getConfig().getScalarInputFile();
        if (xmlFile == null) {
            throw new AdapterException("No time series files in import directory.");
        }
        try {
            PiTimeSeriesReader reader = new PiTimeSeriesReader(xmlFile);
            try {
                tsArrays.addAll(reader.read());
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            writeWarn(ExceptionUtils.getMessage(e));
        }
        if (tsArrays.size() == 0) writeWarn("No TimeSeries to load");
        return tsArrays;
    }

    static final void runExternalCommand(final String command) throws InterruptedException, IOException {
        // The command is split on spaces with '"' as the quote character; the first token is the
        // executable and the rest become its arguments.
        String[] args = TextUtils.split(command, ' ', '"');
        String[] argArr = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            argArr[i - 1] = args[i];
        }
        File cmd = new File(args[0]);
        Process p = SystemUtils.exec(cmd, argArr, null, new File("."));
        boolean finished = false;
        try {
            // Waits at most 100 seconds; a timeout records an error message rather than throwing.
            finished = p.waitFor(100000L, TimeUnit.MILLISECONDS);
            if (!finished) {
                Delft3DUtils.setErrorMessage("Timeout for executable " + cmd + " reached.");
            }
        } finally {
            // destroy runs in finally, so it also runs after a timeout or an interruption.
            p.destroy();
        }
        // The exit code is read only when the process finished; a non-zero code is recorded as an
        // error message, not thrown.
        if (finished && p.exitValue() != 0) {
            Delft3DUtils.setErrorMessage("Command \"" + command + "\"failed");
        }
    }
}
