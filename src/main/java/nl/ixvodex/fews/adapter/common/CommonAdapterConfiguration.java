/*
 * Loads the common adapter XML configuration through Castor and resolves its general settings into
 * directories, a missing value, a column separator and a time zone. The constructor checks its
 * arguments and the root directory, then unmarshals the file into commonAdapterComplexType.
 * initGeneralInfo reads that object afterwards, so the two calls must stay in this order.
 * Directories are resolved against the absolute root directory, and missing ones fail with
 * AdapterException. The activity getters read the unmarshalled object directly, while the other
 * getters return the values stored during construction.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.castor.CommonAdapterComplexType;
import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.types.CommonAdapterColumnSeperatorStringEnumType;
import nl.ixvodex.fews.util.CastorUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class CommonAdapterConfiguration extends ModuleAdapterConfiguration {
	private File rootDir;
	private File inputDir;
	private File outputDir;
	private File workDir;
	private File stateDir;
	private File diagnosticsFile;
	private float missingValue;
	private CommonAdapterComplexType commonAdapterComplexType;
	private char columnSeperator;
    private TimeZone timeZone;
    
	public CommonAdapterConfiguration(File rootDir, File configFile) throws AdapterException {
        if (rootDir == null) {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configFile == null) {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }
        if (!rootDir.exists()) {
        	throw new AdapterException("Root directory does not exist" + rootDir.getPath());
        }
        // Made absolute so the directories derived from it in initGeneralInfo are absolute as
        // well.
        this.rootDir = rootDir.getAbsoluteFile();
        commonAdapterComplexType = null; 
        unmarshal(configFile);
        initGeneralInfo();
	}

    /**
     * Castor reads the file into commonAdapterComplexType; parse, validation and file-not-found
     * errors are all rewrapped as AdapterException.
     */
    private void unmarshal(File configurationFile) throws AdapterException {
    	if (configurationFile == null) {
    		return;
    	}
    	
        Reader reader = null;
        try {
            Unmarshaller unmarshaller = new Unmarshaller(CommonAdapterComplexType.class);
            reader = new BufferedReader(new FileReader(configurationFile));
            InputSource is = new InputSource(reader);
            // The system id gives the parser the file's path for error locations and relative
            // references.
            is.setSystemId(configurationFile.toString());
            commonAdapterComplexType = (CommonAdapterComplexType) unmarshaller.unmarshal(is);
        } catch (MarshalException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (FileNotFoundException e) {
			throw new AdapterException(e.getMessage(), e);
		} finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more can be done when closing fails
                }
            }
        }
    }
    
    /**
     * Requires unmarshal to have run, because it reads the general section from
     * commonAdapterComplexType.
     */
    private void initGeneralInfo() throws AdapterException {
    	CommonAdapterGeneralComplexType general = commonAdapterComplexType.getGeneral();
    	// Each configured directory is taken relative to the root directory and must exist before
    	// the next one is checked.
    	inputDir = new File(rootDir, general.getImportDir());
    	if (!inputDir.exists()) {
    		throw new AdapterException("Input directory does not exist " + inputDir.getPath());
    	}            

    	outputDir = new File(rootDir, general.getExportDir());
    	if (!outputDir.exists()) {
    		throw new AdapterException("Output directory does not exist " + outputDir.getPath());
    	}            

    	workDir = new File(rootDir, general.getWorkDir());
    	if (!workDir.exists()) {
    		throw new AdapterException("Work directory does not exist " + workDir.getPath());
    	}            
		
        // the state directory defaults to the work directory
        stateDir=new File(rootDir,general.getWorkDir());
     	// A configured state directory must exist and be a directory; the default work directory
     	// was already checked above.
     	if (general.getStateDir()!=null){
            stateDir=new File(rootDir,general.getStateDir());
            if(!stateDir.exists()){
                throw new AdapterException("State Directory does not exist "+stateDir.getPath());
            }
            if(!stateDir.isDirectory()){
                throw new AdapterException(stateDir.getPath()+" state directory is not a Directory ");
            }
        }
    	diagnosticsFile=null;
    	if(general.getDiagnosticFile()!=null){
    		// Resolved under the output directory rather than the root and not checked for
    		// existence; null means no diagnostics file is configured.
    		diagnosticsFile = new File(outputDir, general.getDiagnosticFile());
    	}
    	missingValue= general.getMissingValue();
    	// Only an exact match with the SPACE enum's string selects space; any other value,
    	// including none, gives tab.
    	if (CommonAdapterColumnSeperatorStringEnumType.SPACE.toString().equals(general.getColumnSeperator())){
    	    columnSeperator = CommonAdapter.SPACE_COLUMN_SEPARATOR;
    	}else{
    	    columnSeperator = CommonAdapter.TAB_COLUMN_SEPARATOR;
    	}
    	try {
            // A validation failure while building the time zone is wrapped the same way as the
            // unmarshal errors.
            timeZone = CastorUtils.createTimeZoneFromCastor(general.getTimeZone());
        } catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

	public File getRootDir() {
    	return rootDir;
    }

    public File getWorkDir() {
    	return workDir;
    }
    
    public File getImportDir() {
    	return inputDir;
    }
    
    public File getExportDir() {
    	return outputDir;
    }
    
    public File getStateDir() {
    	return stateDir;
    }

    @Override
    public File getDiagnosticsFile() {
    	return diagnosticsFile;
    }

    @Override
    public int getDebugLevel() {
    	// Always 0, whatever the configuration file contains.
    	return 0;
    }
    
    /**
     * Read from the unmarshalled object on each call.
     */
    public CommonAdapterActivityComplexType[]getPreAdapterActivities(){
        return commonAdapterComplexType.getActivities().getPreAdapterActivities();
    }
    
    public CommonAdapterActivityComplexType[]getPostAdapterActivities(){
        return commonAdapterComplexType.getActivities().getPostAdapterActivities();
    }

    public float getMissingValue() {
		return missingValue;
	}
    
    public char getColumnSeperator() {
		return columnSeperator;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}
}
