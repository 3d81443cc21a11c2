/*
 * Loads a common adapter XML file with Castor and turns its general section into resolved
 * directories, an optional diagnostics file, a missing value, a column separator and a time zone.
 * The constructor checks its arguments and requires the root directory to exist. It then parses
 * the file before reading the general section, because initGeneralInfo reads the parsed tree. The
 * directory values are fixed once construction finishes, while the activity getters read the
 * parsed tree on every call.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.castor.CommonAdapterComplexType;
import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.types.CommonAdapterColumnSeperatorStringEnumType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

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
    /**
     * Only ever set to CommonAdapter.SPACE_COLUMN_SEPARATOR or CommonAdapter.TAB_COLUMN_SEPARATOR.
     */
    private char columnSeperator;

    private float missingValue;
    private CommonAdapterComplexType commonAdapterComplexType;
    private TimeZone timeZone;

    /**
     * A null argument gives IllegalArgumentException, a root directory that does not exist gives
     * AdapterException, and any parse or directory failure further on is also reported as
     * AdapterException.
     */
    public CommonAdapterConfiguration(File rootDirectory, File configurationFile) throws AdapterException {
        if (rootDirectory == null) {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configurationFile == null) {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }
        if (!rootDirectory.exists()) {
            throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());
        }

        // The absolute form is stored so that every directory built from it later does not depend
        // on the process working directory.
        rootDir = rootDirectory.getAbsoluteFile();

        // Read the configuration file
        commonAdapterComplexType = null;
        // The order matters: initGeneralInfo reads commonAdapterComplexType, which is only set by
        // unmarshal.
        unmarshal(configurationFile);
        initGeneralInfo();
    }


    private void unmarshal(File configurationFile) throws AdapterException {
        if (configurationFile == null) {
            return;
        }
        Unmarshaller unmarshaller = new Unmarshaller(CommonAdapterComplexType.class);
        try {
            // The reader is closed in the finally block, so the file is released even when Castor
            // fails to parse it.
            Reader reader = new BufferedReader(new FileReader(configurationFile));
            try {
                InputSource source = new InputSource(reader);
                // Setting the system id lets Castor and SAX name this file in their messages and
                // resolve relative references against it.
                source.setSystemId(configurationFile.toString());
                commonAdapterComplexType = (CommonAdapterComplexType) unmarshaller.unmarshal(source);
            } finally {
                reader.close();
            }
        } catch (MarshalException e) {
            // Marshal, validation and I/O failures are all wrapped in AdapterException, and the
            // original exception is kept as the cause.
            throw new AdapterException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private void initGeneralInfo() throws AdapterException {
        CommonAdapterGeneralComplexType general = commonAdapterComplexType.getGeneral();

        // Input, output and work directories are checked in that order, so only the first missing
        // one is reported.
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
        // The state directory defaults to the work directory, which was already checked above. A
        // configured state directory must exist and must be a directory.
        stateDir = new File(rootDir, general.getWorkDir());
        if (general.getStateDir() != null) {
            stateDir = new File(rootDir, general.getStateDir());
            if (!stateDir.exists()) {
                throw new AdapterException("State Directory does not exist " + stateDir.getPath());
            }
            if (!stateDir.isDirectory()) {
                throw new AdapterException(stateDir.getPath() + " state directory is not a Directory ");
            }
        }

        diagnosticsFile = null;
        if (general.getDiagnosticFile() != null) {
            // The diagnostics file is resolved against the output directory, not the root. It is
            // not checked for existence and stays null when the configuration leaves it out.
            diagnosticsFile = new File(outputDir, general.getDiagnosticFile());
        }

        missingValue = general.getMissingValue();
        // The enum type codes are compared. SPACE gives a space, and every other value gives a
        // tab.
        if (general.getColumnSeperator().getType() == CommonAdapterColumnSeperatorStringEnumType.SPACE.getType()) {
            columnSeperator = CommonAdapter.SPACE_COLUMN_SEPARATOR;
        } else {
            columnSeperator = CommonAdapter.TAB_COLUMN_SEPARATOR;
        }
        try {
            // Any exception from building the time zone is wrapped so that callers only have to
            // handle AdapterException.
            timeZone = CastorUtils.createTimeZoneFromCastor(general.getTimeZone(), ConfigFile.NONE);
        } catch (Exception e) {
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

    /**
     * Returns null when no diagnostic file is configured.
     */
    @Override
    public File getDiagnosticsFile() {
        return diagnosticsFile;
    }

    /**
     * The debug level is always 0, whatever the configuration file contains.
     */
    @Override
    public int getDebugLevel() {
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

    public char getColumnSeperator() {
        return columnSeperator;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

}
