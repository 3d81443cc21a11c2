/*
 * Loads adapter settings from a configuration file and resolves them against a root directory. The
 * results are checked directories, a diagnostics file, a column separator, a missing value and a
 * time zone. The constructor unmarshals the file, then initGeneralInfo reads its general section
 * once. Most getters only return the stored results, but the two activity getters read the
 * unmarshalled object again on each call.
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.castor.CommonAdapterComplexType;
import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.types.CommonAdapterColumnSeperatorStringEnumType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public class SynhpConfiguration extends ModuleAdapterConfiguration {

	private File rootDir;
    private File inputDir;
    private File outputDir;
	private File workDir;
    private File diagnosticsFile;
	private float missingValue;
	private char columnSeperator;
	private CommonAdapterComplexType commonAdapterComplexType;
	private TimeZone timeZone;

    /**
     * Null arguments raise IllegalArgumentException, while a root directory that is absent on disk
     * raises AdapterException. The absolute root must be stored before initGeneralInfo runs,
     * because every directory is resolved against it.
     */
    public SynhpConfiguration(File rootDirectory, File configurationFile) throws AdapterException {
        if (rootDirectory == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configurationFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        if (!rootDirectory.exists())
            throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());

        rootDir = rootDirectory.getAbsoluteFile();
        commonAdapterComplexType = (CommonAdapterComplexType) unmarshal(configurationFile, CommonAdapterComplexType.class);
        initGeneralInfo();
    }	
    
    private void initGeneralInfo() throws AdapterException {

        final CommonAdapterGeneralComplexType general = commonAdapterComplexType.getGeneral();

        // Import, export and work paths are taken relative to the root, and each must already
        // exist; the first missing one stops construction with an AdapterException.
        inputDir = new File(rootDir, general.getImportDir());
        if (!inputDir.exists())
            throw new AdapterException("Input directory does not exist " + inputDir.getPath());
        outputDir = new File(rootDir, general.getExportDir());
        if (!outputDir.exists())
            throw new AdapterException("Output directory does not exist " + outputDir.getPath());

		workDir = new File(rootDir, general.getWorkDir());
		if (!workDir.exists())
			throw new AdapterException("Work directory does not exist " + workDir.getPath());
		
		// The diagnostics file is optional. Unlike the directories, it is resolved against the
		// export directory and is not checked for existence.
		diagnosticsFile = null;
		if (general.getDiagnosticFile() != null)
            diagnosticsFile = new File(outputDir, general.getDiagnosticFile());
		
		// Only the SPACE value selects a space; any other value, including none at all, falls back
		// to a tab.
		if (CommonAdapterColumnSeperatorStringEnumType.SPACE.toString().equals(general.getColumnSeperator()))
			columnSeperator = ' ';
		else
			columnSeperator = '\t';
		
		missingValue = general.getMissingValue();
		// Any failure while building the time zone is rethrown as AdapterException with the same
		// message and cause.
		try {
			timeZone = CastorUtils.createTimeZoneFromCastor(general.getTimeZone(), ConfigFile.NONE);
		}
		catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}


    public File getImportDir() {
        return inputDir;
    }
	
	public File getExportDir() {
		return outputDir;
	}

    
    public File getWorkDir() {
        return workDir;
    }

    @Override
    public File getDiagnosticsFile() {
        return diagnosticsFile;
    }

    @Override
    public int getDebugLevel() {
        // Reports debug level 0 whatever the configuration holds.
        return 0;
    }

    public CommonAdapterActivityComplexType[] getPreAdapterActivities() {
        return commonAdapterComplexType.getActivities().getPreAdapterActivities();
	}

    public CommonAdapterActivityComplexType[] getPostAdapterActivities() {
        return commonAdapterComplexType.getActivities().getPostAdapterActivities();
    }

    
	public float getMissingValue() {
		return missingValue;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public char getColumnSeperator() {
		return columnSeperator;
	}
}
