/*
 * Loads a flood map engine configuration from an XML file with the Castor unmarshaller and turns
 * it into checked directories, a geo datum, an optional diagnostics file and an array of
 * FloodMapSet objects. The constructor validates its arguments, parses the file into the shared
 * floodMapSetsComplexType field, and then calls readCastor. readCastor copies the scalar settings,
 * then runs initAdapterDirectories before initFloodMapSets. Each directory check throws
 * AdapterException, so a missing directory stops construction before any flood map set is built.
 * The getters only return what construction stored.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.FloodMapDirectoriesCompexType;
import nl.ixvodex.fews.castor.FloodMapSetComplexType;
import nl.ixvodex.fews.castor.FloodMapSetsComplexType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class FloodMapEngineConfiguration extends ModuleAdapterConfiguration {
    private File rootDir;
    private String description;
    /**
     * Holds one FloodMapSet per configured set, in config order; it is filled by initFloodMapSets
     * and is null until then.
     */
    private FloodMapSet[] floodMapset;
    private File inputDir;
    private File outputDir;
    private File workDir;
    /**
     * Kept as the datum's string form, not as a GeoDatum object.
     */
    private String geoDatum;

    /**
     * Stays null unless the config names a diagnostic file.
     */
    private File diagnosticsFile;
    private FloodMapSetsComplexType floodMapSetsComplexType;

    /**
     * Create a FloodMapening configuration container from actual config file.
     *
     * @param rootDir
     * @param configFile
     * @throws AdapterException  if the root directory or one of the configured directories does not exist,
     *                           or the config file cannot be read.
     * @throws IllegalArgumentException if any parameter is null.
     */
    public FloodMapEngineConfiguration(File rootDir, File configFile) throws AdapterException { //rootDirectory, Configuration file
        // Null arguments are rejected with IllegalArgumentException, and the root is checked for
        // existence, before the config file is opened.
        if (rootDir == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configFile == null) throw new IllegalArgumentException("Argument configurationFile missing");
		if (!rootDir.exists())
			throw new AdapterException("Root directory does not exist" + rootDir.getPath());

        // The absolute form is stored, so the directories resolved later do not depend on the
        // working directory.
        this.rootDir = rootDir.getAbsoluteFile();
        this.diagnosticsFile = null;
        this.floodMapset = null;

        // Parsing must come first, because readCastor and its helpers read
        // floodMapSetsComplexType.
        floodMapSetsComplexType = unmarshal(configFile);
        readCastor(rootDir);
    }
/*
 * read castor object and initialize FloodMapening configuration
 */
	private void readCastor(File rootDir) throws AdapterException {

		description = floodMapSetsComplexType.getDescription();
        // Falls back to the ORDINANCE_SURVEY_GREAT_BRITAIN_1936 datum when the config gives none.
        geoDatum = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936.toString();
		if (floodMapSetsComplexType.getGeoDatum() != null)
			geoDatum = floodMapSetsComplexType.getGeoDatum().toString() ;

		String diagnosticsFileName = floodMapSetsComplexType.getDiagnosticFile();
		if (diagnosticsFileName != null)
			diagnosticsFile = new File(rootDir, diagnosticsFileName);

		initAdapterDirectories();
		initFloodMapSets();
	}
/**
 * initial FloodMapening Sets for DemMap
 *
 */

    private void initFloodMapSets() {

		FloodMapSetComplexType[] floodMapSetComplexTypes = floodMapSetsComplexType.getFloodMapSet();
		int floodMapSetCount = floodMapSetsComplexType.getFloodMapSetCount();
		    // Sized from the Castor set count, so an empty configuration gives an empty array
		    // rather than null.
		    floodMapset = new FloodMapSet[floodMapSetCount];
            for (int iSet = 0; iSet < floodMapSetCount; iSet++) {
				FloodMapSetComplexType floodMapSetComplexType = floodMapSetComplexTypes[iSet];
				// Throws IllegalArgumentException if a set has no longitudinal profile, extent map
				// or flood maps.
				floodMapset[iSet] = FloodMapSet.createFromCastor(floodMapSetComplexType);
			}
	}

private void initAdapterDirectories() throws AdapterException {
    FloodMapDirectoriesCompexType directories = floodMapSetsComplexType.getFloodMapDirectories();
	if (directories.getRootDir() != null)   // can't this be used as root directory?
   			rootDir = new File(rootDir,"");

	if (!rootDir.exists())
		throw new AdapterException("Root directory does not exist" + rootDir.getPath());

	// The input directory is resolved under rootDir and must already exist; the output directory
	// below follows the same rule.
	inputDir = new File(rootDir, directories.getInputDir());
	if (!inputDir.exists())
		throw new AdapterException("Input directory does not exist" + inputDir.getPath());

	outputDir = new File(rootDir, directories.getOutputDir());
	if (!outputDir.exists())
		throw new AdapterException("Configuration directory does not exist" + outputDir.getPath());

	// With no work directory configured, rootDir doubles as the work directory.
	workDir = rootDir;
	if (directories.getWorkDir() != null) {
		workDir = new File(rootDir, directories.getWorkDir());
		if (!workDir.exists())
			throw new AdapterException("Import directory does not exist" + workDir.getPath());
	}

}


  /**
   * Unmarshall a config file
   *
   * @param configurationFile can be null
   * @return the created object cq the read config file
   */
    private FloodMapSetsComplexType unmarshal(File configurationFile) throws AdapterException {
        // Not reached from the constructor, which already rejects a null file.
        if (configurationFile == null) return null;
        Reader reader = null;
        try {
         	Unmarshaller unmarshaller = new Unmarshaller(FloodMapSetsComplexType.class);
			reader = new BufferedReader(new FileReader(configurationFile));
			InputSource is = new InputSource(reader);
            // Setting the system id lets relative references inside the XML resolve against the
            // config file's location.
            is.setSystemId(configurationFile.toString());   //Allow relative locations relative to the file
			return (FloodMapSetsComplexType) unmarshaller.unmarshal(is);
        } catch (MarshalException e) {
            // Marshal, validation and missing-file errors are all wrapped in AdapterException,
            // with the cause kept.
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
        } catch (ValidationException e) {
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
        } catch (FileNotFoundException e) {
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
	    } finally {
            // The reader is closed whether or not parsing succeeded, and an error on close is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do, the configuration has already been read or failed
                }
            }
        }
    }

    public File getInputDir() {return inputDir;}
    public File getOutputDir() {return outputDir;}
    public File getWorkDir() {return workDir;}
    public File getRootDir() {return rootDir;}
    public String getDescription() { return description; }

    public FloodMapSet[] getFloodMapSets() {
		return floodMapset;
	}

    public FloodMapSet getFloodMapset(int index) {
		if (floodMapset == null)
			return null;
		// An index at or beyond the array length gives null instead of an exception.
		if (index >= floodMapset.length)
			return null;

		return floodMapset[index];
	}
 
	public String getGeoDatum() {return geoDatum; }

	@Override
	public File getDiagnosticsFile() {
        return diagnosticsFile;
    }

    @Override
    public int getDebugLevel() { return 0; }
}
