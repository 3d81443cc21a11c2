/*
 * Command-line entry point of the Delft3D pre-adapter. It initializes from the arguments, reads
 * the input time series, works out the simulation period and passes module-specific work to a
 * Delft3DModulePreAdapter picked by the configured module name. That adapter supplies the template
 * files and the substitution pairs. These are applied to every matching file under the model
 * directory, and each result is written under its own name into the work directory. Template
 * copying, the end-period file, the unused-series report and external commands run only with an
 * XML adapter configuration. Failures are logged and give return code 1, which main turns into an
 * exception.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import nl.ixvodex.fews.castor.types.ModuleType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class Delft3DPreAdapter extends Delft3DAdapter {

    public static void main(final String[] args) throws Exception {
        final int retVal = new Delft3DPreAdapter().run(args);
        // A non-zero code becomes an exception, so a calling process sees the failure as an
        // abnormal exit.
        if (retVal != 0) {
            throw new Exception("Delft3DPreAdapter failed, returnCode = " + retVal);
        }
    }

    private static final String getUsage() {
        return "Usage with netcdf run file: " +
                Delft3DPreAdapter.class.getSimpleName() +
                " <rootDir> <netcdf run file pathname relative to rootDir or absolute pathname>" +
                " [<module>] [-skipFirstTimeStep] [-gmt]" +
                "\nUsage with adapter config file: " +
                Delft3DPreAdapter.class.getSimpleName() +
                " <rootDir> <adapter config file pathname relative to rootDir or absolute pathname>" +
                " [-skipFirstTimeStep] [-gmt]";
    }

    @Override
    public int run(final String[] args) throws Exception {
        if (args == null) {
            throw new IllegalArgumentException("Error: Arguments missing. " + getUsage());
        }
        if (args.length < 2) {
            throw new IllegalArgumentException(
                    "Error: Incorrect number of arguments, expected at least 2. " + getUsage());
        }

        setDebugLevel(2);

        int retVal = 0;
        // Initialization must succeed before getConfig() is used; on failure its code is passed
        // straight to close.
        retVal = super.initialize(getClass().getCanonicalName(), args);
        if (retVal != 0) {
            return close(retVal);
        }
        // Module adapters record problems through Delft3DUtils.setErrorMessage and setError. The
        // flag is cleared first so that okay() reflects only this run.
        Delft3DUtils.setError(false);
        try {
            if (getConfig().getModule().equals(ModuleType.FLOW_FM.toString())) {
                writeWarn("This version of the DFLOW_FM adapter is deprecated, please use the new separate DFLOW_FM adapter instead.");
            }

            // Message to indicate start of DELFT3D-pre adapter
            writeMsg("Started Delft3D Adapter Preprocessor run for module " +
                    getConfig().getModule() +
                    " for configuration file " +
                    args[1] +
                    " at " +
                    new Date());

            // check if state description xml file is present
            final File inputStateDescriptionFile = getConfig().getInputStateDescriptionFile();
            if (inputStateDescriptionFile == null || !inputStateDescriptionFile.exists()){
                writeMsg("No input pi state description file found. State file handling will be switched off in adapter.");
            }


            // read time series
            final TimeSeriesArrays timeSeriesArrays = readTimeSeries();
            // This marks the series so that reportUnused, further down, can list those no
            // substitution consumed.
            Delft3DUtils.makeUnused(timeSeriesArrays);
            Delft3DUtils.setTimeOffset(getConfig().getDefaultTimeZone());


            // determine the simulation period
            final Period period;
            try {
                // A period failure returns 1 at once, before anything is copied to the work
                // directory.
                period = getConfig().getSimulationPeriod(timeSeriesArrays);
            } catch (Exception e) {
                writeError(e.getMessage());
                return close(1);
            }

            // Copy all files from the template directory to the work directory; this happens
            // regardless of the module treated in the current run.
            copyFilesFromTemplate();

            // Store the computed end time of the simulation
            storeEndPeriod(period);

            // Obtain list of input files that must be parsed to substitute
            // input series.
            // Obtain corresponding list of substitutions
            final Delft3DModulePreAdapter moduleAdapter;
            final String module = getConfig().getModule();
            // Each module name matches exactly and is case-sensitive; FLOW and FLOW_FM share the
            // flow adapter, and FLOW_FM passes "FM".
            if (module.equals("FLOW")) {
                moduleAdapter = new Delft3DFlowPreAdapter(getConfig());
            } else if (module.equals("WAQ") || module.equals("ECO")) {
                moduleAdapter = new Delft3DWaqPreAdapter(getConfig(), args);
            } else if (module.equals("PART")) {
                moduleAdapter = new Delft3DPartPreAdapter(getConfig());
            } else if (module.equals("WAVE")) {
                moduleAdapter = new Delft3DWavePreAdapter(getConfig(), args);
            } else if (module.equals("FLOW_FM")) {
                moduleAdapter = new Delft3DFlowPreAdapter(getConfig(),"FM");
            } else {
                moduleAdapter = null;
                writeError("Unknown Delft3DPreAdapter module " + module);
            }
            final String[] inputFiles = moduleAdapter.getInputFiles();
            assert inputFiles != null;
            final String[] substitutions = moduleAdapter.getSubstitutions(inputFiles, period, timeSeriesArrays);
            assert substitutions != null;
            // Errors from the module adapter are logged here, but the run goes on. They are
            // checked again at the end, where they fail the run.
            if (!Delft3DUtils.okay()) {
                writeError(Delft3DUtils.getErrorMessage());
            }

            // Substitute all input series
            final File modelDir = getConfig().getModelDir();
            final File workDir = getConfig().getWorkDir();
             for (int i = 0; i < inputFiles.length; i++) {
                Object tmp = null;               
                File[] modelFile = null;
                // A wildcard name is matched only by its extension, so "*.bnd" picks up every .bnd
                // file anywhere under the model directory. Otherwise the file is matched by its
                // exact name and extension.
                if (FileUtils.containsWildcard(inputFiles[i])){
                    modelFile = FileUtils.searchDirectoryStructure(modelDir, FileUtils.getExtFilter(FileUtils.getFileExt(inputFiles[i])));
                }else{
                    modelFile = FileUtils.searchDirectoryStructure(modelDir, FileUtils.getNameWithExtFilter(inputFiles[i]));
                }

                for (int j = 0; j < modelFile.length; j++){
                 // The output keeps only the file name, so files from subdirectories land directly
                 // in the work directory. Files with the same name overwrite one another in search
                 // order.
                 Delft3DUtils.substitute(modelFile[j], new File(workDir, (modelFile[j]).getName()), substitutions);
                }
            }
            
            if(getConfig() instanceof Delft3DAdapterXmlConfiguration) {
                final String unused = Delft3DUtils.reportUnused();
                if (unused != null) {
                    // The configuration decides whether unused series are reported as a warning or
                    // as a plain message.
                    final boolean writeWarn = getConfig().getWarnAboutUnusedSeries();
                    if (writeWarn) {
                        writeWarn(unused);
                    } else {
                        writeMsg(unused);
                    }
                } else {
                    writeDebug("All timeseries from PI have been used");
                }
            }
            // Module specific preparation of other files
            moduleAdapter.prepareOtherFiles(period, timeSeriesArrays, readStateXml());
            // Perform any external commands
            runExternalCommands();

            // Errors recorded by any earlier step, including prepareOtherFiles, now fail the run
            // through the catch below.
            if (!Delft3DUtils.okay()) {
                throw new Exception(Delft3DUtils.getErrorMessage());
            }

            // Normal completion
            retVal = 0;
            // Message to indicate completion of the pre adapter
            writeMsg("Completed Delft3D Adapter Preprocessor run for module " +
                    getConfig().getModule() +
                    " for configuration file " +
                    args[1] +
                    " at " +
                    new Date());
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            retVal = 1;
        }

        return close(retVal);
    }

    private void copyFilesFromTemplate() {
        if(!(getConfig() instanceof Delft3DAdapterXmlConfiguration)){
            return;
        }

        final File workDir = getConfig().getWorkDir();
        // The whole top level of the model directory is copied. Files substituted later overwrite
        // their copies in the work directory.
        final File[] templateFiles = getConfig().getModelDir().listFiles();
        try {
            FileUtils.copy(templateFiles, workDir);
        } catch (IOException e) {
            // A copy failure is logged but does not stop the run.
            writeError("Error copying files to the work directory: " + ExceptionUtils.getMessage(e));
        }
    }

    private void storeEndPeriod(final Period period) {
        if(!(getConfig() instanceof Delft3DAdapterXmlConfiguration)){
            return;
        }
       
        try {
            // The end time is written as epoch milliseconds. Write and flush failures are only
            // logged.
            final Writer writer = new BufferedWriter(new FileWriter(new File(getConfig().getOutputStateDir(), "endperiod.txt")));
            try {
                writer.write(Long.toString(period.getEndTime()));
                // The writer is closed in the try to get the written text onto the disk and again
                // in finally for the case where write fails. A second close on a closed writer has
                // no effect.
                writer.close();
            } finally {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        } catch (IOException e) {
            writeError("Could not write file with end time of simulation: " + ExceptionUtils.getMessage(e));
        }

    }

    private void runExternalCommands() throws InterruptedException, IOException {
        if(!(getConfig() instanceof Delft3DAdapterXmlConfiguration)){
            return;
        }
        // Commands run one after another in configured order. An exception from one stops the rest
        // and reaches the catch in run, giving code 1.
        for (String command : ((Delft3DAdapterXmlConfiguration)getConfig()).getPreAdapterRunCommands()) {
            runExternalCommand(command);
        }
    }

}
