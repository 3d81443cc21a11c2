/*
 * Loads the flood map adapter configuration. The constructor checks its arguments, parses the XML
 * file into Castor-generated types, and then derives the directories, geodatum, diagnostics file
 * and flood map sets from that tree. Setup runs in a fixed order: directory resolution may replace
 * the root directory, and the sets are built only after every directory check has passed. Once
 * constructed, the object is read through getters only.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import nl.ixvodex.fews.castor.FloodMapDirectoriesCompexType;
import nl.ixvodex.fews.castor.FloodMapSetComplexType;
import nl.ixvodex.fews.castor.FloodMapSetsComplexType;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class FloodMapEngineConfiguration extends ModuleAdapterConfiguration {
    private File rootDir;
    private String description;
    private FloodMapSet[] floodMapset;
	private File inputDir;
    private File outputDir;
    private File workDir;
    private String geoDatum;
    private File diagnosticsFile;
    /**
     * Parsed configuration tree, set by unmarshal before readCastor reads from it.
     */
    private FloodMapSetsComplexType floodMapSetsComplexType;

    /**
     * Null arguments raise IllegalArgumentException. A missing root directory, or a file that
     * cannot be read, parsed or validated, raises AdapterException.
     */
    public FloodMapEngineConfiguration(File rootDirectory, File configurationFile) throws AdapterException {
       	if (rootDirectory == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configurationFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        if (!rootDirectory.exists())
            throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());

        // Stored as an absolute path so that relative directories do not depend on the process
        // working directory; the configuration may still override it.
        this.rootDir = rootDirectory.getAbsoluteFile();
        this.diagnosticsFile = null;
        this.floodMapset = null;
        
        this.floodMapSetsComplexType = unmarshal(configurationFile);
        this.readCastor(rootDirectory);
    }
    
    private void readCastor(File rootDirectory) throws AdapterException {
       
        this.description = floodMapSetsComplexType.getDescription();
        // The Ordnance Survey Great Britain 1936 datum is the default when the configuration names
        // none.
        this.geoDatum = EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936.toString();
        if (floodMapSetsComplexType.getGeoDatum() != null) 
           this.geoDatum = floodMapSetsComplexType.getGeoDatum().toString();
            
        String diagnosticFile = floodMapSetsComplexType.getDiagnosticFile();
        // Resolved against the constructor's rootDirectory argument, before initAdapterDirectories
        // may replace rootDir.
        if (diagnosticFile != null)
            this.diagnosticsFile = new File(rootDirectory, diagnosticFile);

        // Directories are checked first, so a missing directory aborts setup before any flood map
        // set is created.
        this.initAdapterDirectories();
        this.initFloodMapSets();   
    }
    
    private void initFloodMapSets() {
        FloodMapSetComplexType[] floodMapSet = floodMapSetsComplexType.getFloodMapSet();
        // The array is sized by the reported count and filled from the set array by index.
        int floodMapSetCount = floodMapSetsComplexType.getFloodMapSetCount();
        
        this.floodMapset = new FloodMapSet[floodMapSetCount];
        
        for (int i = 0; i < floodMapSetCount; i++) {
            FloodMapSetComplexType floodMapSetType = floodMapSet[i];
            this.floodMapset[i] =  FloodMapSet.createFromCastor(floodMapSetType);
        }
    }
    
    private void initAdapterDirectories() throws AdapterException {
        FloodMapDirectoriesCompexType floodMapDirectories = floodMapSetsComplexType.getFloodMapDirectories();
        
        // A configured root is resolved against the constructor's root. The result must exist, as
        // must the input and output directories below it and, if configured, the work directory.
        if (floodMapDirectories.getRootDir() != null) 
           this.rootDir = FileUtils.getAbsoluteFile(this.rootDir, floodMapDirectories.getRootDir());

        if (!this.rootDir.exists())
            throw new AdapterException("Root directory does not exist" + this.rootDir.getPath());

        this.inputDir = new File(this.rootDir, floodMapDirectories.getInputDir());
        
        if (!this.inputDir.exists())
            throw new AdapterException("Input directory does not exist" + this.inputDir.getPath());

        this.outputDir = new File(this.rootDir, floodMapDirectories.getOutputDir());
        if (!this.outputDir.exists())
       		throw new AdapterException("Configuration directory does not exist" + this.outputDir.getPath());

        // Without a configured work directory, the root directory serves as the work directory.
        this.workDir = this.rootDir;
        if (floodMapDirectories.getWorkDir() != null) {
      			this.workDir = new File(this.rootDir, floodMapDirectories.getWorkDir());
      			if (!this.workDir.exists())
               throw new AdapterException("Import directory does not exist" + this.workDir.getPath());
      	}
    }
    
    private FloodMapSetsComplexType unmarshal(File file) throws AdapterException {
        // Returns null for a null file; the constructor rejects null before calling this.
        if (file == null) return null;

        Unmarshaller unmarshaller = new Unmarshaller(FloodMapSetsComplexType.class);

        // try-with-resources closes the reader whether parsing succeeds or fails.
        try (Reader reader = new BufferedReader(new FileReader(file))) {
            InputSource source = new InputSource(reader);
            // The system id lets the parser resolve relative references and report error locations
            // against this file's path.
            source.setSystemId(file.toString());

            return (FloodMapSetsComplexType) unmarshaller.unmarshal(source);
        } catch (MarshalException e) {
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
        } catch (ValidationException e) {
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
        } catch (IOException e) {
            throw new AdapterException(ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Directory where the input files are read from.
     */
	public File getInputDir() {
        return inputDir;
    }

    /**
     * Directory where output files are written to.
     */
    public File getOutputDir() {
        return outputDir;
    }

    /**
     * Directory where work file can be stored
     */
	public File getWorkDir() {
        return workDir;
    }

    /**
     * Root directory of the flood map configuration.
     */
    public File getRootDir() {
        return rootDir;
    }

    /**
     * Description of this flood map configuration.
     */
    public String getDescription() {
        return description;
    }

    public FloodMapSet[] getFloodMapSets() {
        return floodMapset;
    }

    /**
     * Returns null when the sets are unset or the index is at or past the end; a negative index
     * throws.
     */
    public FloodMapSet getFloodMapset(int index) {
        if(floodMapset == null) return null;
        if (index >= floodMapset.length) return null;
        return floodMapset[index];
    }

    public String getGeoDatum() {
        return geoDatum;
    }

    @Override
    public File getDiagnosticsFile() {
        return diagnosticsFile;
    }

    @Override
    public int getDebugLevel() {
        // Fixed at zero; no debug level is read from the configuration.
        return 0;
    }
}
