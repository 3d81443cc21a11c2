package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Preprocessor entry point. It reads the PI time series, works out the simulation period, copies
 * the model template into the work directory, writes the period end, fills the module's input
 * files from templates and then runs the configured external commands.
 */
public class Delft3DPreAdapter extends Delft3DAdapter {
	
    private int returnLevel;

    /**
     * Turns a non-zero return code into an exception, so a command-line run ends as a failure.
     */
    public static void main(String[] args) throws Exception {
        Delft3DPreAdapter   delft3dModelAdapter = new Delft3DPreAdapter();
        int returnCode = delft3dModelAdapter.run(args);
        if (returnCode!=0) {
            throw new Exception("Delft3DPreAdapter failed");
        }
    }

    /**
     * The pre-adapter reads the XML configuration.
     */
    @Override
    public Delft3DAdapterConfiguration getConfig() {
        return (Delft3DAdapterConfiguration) super.getConfig();
    }
    
    @Override
    public int run(String[] args) {
        // this is the method called to run the adapter
    	setDebugLevel(2);

        // A non-zero result from initialize ends the run at once with that same code.
        returnLevel = super.initialize(this.getClass().getCanonicalName(), args);

        if (returnLevel != 0) {
            return close(returnLevel);
        }
        
        // reset all properties
        Delft3DUtils.setError(false);
        try {
            // -----------------------------------------
            // PREADAPTER1) Reads the received time series
            // -----------------------------------------
            writeMsg("Started Delft3D Adapter Preprocessor run for configuration file " + args[1] + " at " + new Date()); 
    
            // Read the time series from the PI XML file
            TimeSeriesArrays arrays = readTimeSeries();
            
            // This must run before getSubstitutions, which removes each series it looks up from
            // the set built here; reportUnused lists whatever is left.
            Delft3DUtils.makeUnused(arrays); 
    
            // make timezone offset available
            Delft3DUtils.setTimeOffset(getConfig().getDefaultTimeZone());
            
            // --------------------------------------------------------------
            // PREADAPTER2) Calculate the period for which the simulation is run
            // --------------------------------------------------------------
            Period period = getSimulationPeriod(arrays);
            // Without a period the run stops with code 1 before any file is copied or written.
            if (period == null) {
                return close(1);
            }

            // copy model-specific files to the modelrun directory
            copyFilesFromTemplate();

            // write the simulation end period to a file
            storeEndPeriod(period);
        
            // --------------------------------------------------------------
            // PREADAPTER3) Create input files for the Delft3D model
            // --------------------------------------------------------------
            
            // Get the model and create the corresponding preadapter. Note that one preadapter can be used for
            // multiple modules (WAQ and ECO)
            String module = getConfig().getModule();
            // Module names are matched exactly and case-sensitively. Any other name leaves this
            // null, so the getInputFiles call throws and the run returns 1 through the catch
            // below.
            Delft3DModulePreAdapter preAdapter = null;
            if (module.equals("FLOW")) {
                preAdapter = new Delft3DFlowPreAdapter(getConfig());
            }
            if ((module.equals("WAQ"))||(module.equals("ECO"))) {
                preAdapter = new Delft3DWaqPreAdapter(getConfig());
            }
            if (module.equals("PART")) {
                preAdapter = new Delft3DPartPreAdapter(getConfig());
            }
            if (module.equals("WAVE")) {
                preAdapter = new Delft3DWavePreAdapter(getConfig());
            }
            // make the key-value pairs used for substitution in template files
            String[] inputFiles     = preAdapter.getInputFiles();
            // Entries come in pairs: a regex pattern, then its replacement text.
            String[] substitutions  = preAdapter.getSubstitutions(period, arrays);
            
            // A lookup error is only logged here and the run goes on; the okay() check at the end
            // turns it into a failure.
            if (!Delft3DUtils.okay()) {
                writeError(Delft3DUtils.getErrorMessage());
            }

            File modelDir = getConfig().getModelDir();
            File workDir = getConfig().getWorkDir();
            for (int i=0;i<inputFiles.length;i++) {
                // Each template is read from the model directory and written under the same name
                // into the work directory, overwriting the plain copy made by
                // copyFilesFromTemplate.
                Delft3DUtils.substitute(new File(modelDir,inputFiles[i]),new File(workDir,inputFiles[i]),substitutions);
            }

            String unused = Delft3DUtils.reportUnused();
            if (unused != null) {
                writeWarn(unused);
            } else {
                writeDebug("All timeseries from PI have been used");
            }

            // now prepare all other files required for the module
            preAdapter.prepareOtherFiles(period, arrays, readStateXml(getConfig().getInputStateDir()));
            
            // Runs only after every input file has been written.
            runExternalCommands();
            
            // An error flagged anywhere in Delft3DUtils during this run makes it fail with code 1,
            // even if nothing threw.
            if (Delft3DUtils.okay()) {
            	returnLevel = 0;
                writeMsg("Completed Delft3D Adapter Preprocessor run for configuration file " + args[1] + " at " + new Date()); 
            } else {
                throw new Exception(Delft3DUtils.getErrorMessage());
            }
        } catch (Exception e) {
            // Every exception in the run is logged and reported as return code 1.
            writeError(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }
        return close(returnLevel);
    }
    
    // overwrite other methods in base class which are not relevant for preadapter
    protected void deleteFiles() {
    }
    
    protected void cleanFolders() {
    }

    /**
     * Copy all files from the template directory to the work directory
     */
    private void copyFilesFromTemplate() {
        File destDir = getConfig().getWorkDir();
        File[] files = getConfig().getModelDir().listFiles();
        try {
            // Every entry of the model directory is copied; a copy failure is logged and marks the
            // run as failed, but does not stop it.
            nl.ixvodex.util.FileUtils.copy(files, destDir);
        } catch (IOException e) {
            writeError("Error copying files to the work directory: " + ExceptionUtils.getMessage(e));
            Delft3DUtils.setErrorMessage("Error copying files to the work directory: " + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Set the return level
     * @param returnLevel  return code
     */
    public void setReturnLevel(int returnLevel) {
        this.returnLevel = returnLevel;
    }

    /**
     * Writes the period end time, as a decimal long, to endperiod.txt in the output state
     * directory. A write failure is logged and the run continues.
     */
    private void storeEndPeriod(Period period) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(new File(getConfig().getOutputStateDir(), "endperiod.txt"));
            fileWriter.write(Long.toString(period.getEndTime()));
            fileWriter.close();
        } catch (IOException e) {
            writeError("Could not write file with end time of simulation: " + ExceptionUtils.getMessage(e));
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
    
    private void runExternalCommands() {
    	// Commands run one after another in configured order.
    	for (String cmd : getConfig().getPreadapter().getRunCommand()) {
    		runExternalCommand(cmd);
    	}
    }

}
