/*
 * Loads the SOBEK adapter settings from an XML configuration file with Castor and turns the folder
 * names into checked directories under an absolute root. The constructor's order matters:
 * unmarshal fills the directories, adapterFiles, modelFiles and mapping fields, which
 * initDirectories and initMapping then read. initMapping builds a lookup from location id to
 * column index, which getSampleIndex serves. The purge flags default to true unless the XML sets
 * them. The getters return the values fixed at construction.
 */
package nl.ixvodex.fews.adapter.sobek;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import nl.ixvodex.fews.castor.AdapterMappingComplexType;
import nl.ixvodex.fews.castor.SobekAdapterFilesComplexType;
import nl.ixvodex.fews.castor.SobekFolderNamesComplexType;
import nl.ixvodex.fews.castor.SobekModelComplexType;
import nl.ixvodex.fews.castor.SobekModelFilesComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class SobekAdapterConfiguration extends ModuleAdapterConfiguration { 

    private File rootDir;
    private String description;
    private File configDir;
    private File moduleDir;
    private File workDir;
    private File importDir;
    private File exportDir;
    private SobekFolderNamesComplexType directories;
    private SobekAdapterFilesComplexType adapterFiles;
    private SobekModelFilesComplexType modelFiles;
    private AdapterMappingComplexType[] mapping;
    /**
     * Maps a location id to its column as an Integer, filled only by initMapping; the raw map is
     * why getSampleIndex casts.
     */
    private HashMap sampleMap = new HashMap();
    private boolean purgeExportDir;
    private boolean purgeWorkDir;
    /**
     * Stays null when no diagnostic file name is configured.
     */
    private File diagnosticsFile = null;
   
     /**
      * Null arguments throw IllegalArgumentException, while a root directory that does not exist
      * throws AdapterException.
      */
     public SobekAdapterConfiguration(File rootDir, File configFile) throws AdapterException {
        if (rootDir == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");
        if (!rootDir.exists())
            throw new AdapterException("Root directory does not exist"+ rootDir.getPath());
        
        // Making the root absolute means every directory built from it is absolute, whatever the
        // process's working directory.
        this.rootDir = rootDir.getAbsoluteFile();
        // Must run first, because the two init calls after it read the fields it sets.
        unmarshal(configFile);
        initDirectories();
        initMapping();        
    }
    
    /**
     * Copies the sections of the parsed SobekModelComplexType into fields, and wraps any parse,
     * validation or I/O error in an AdapterException that keeps the cause.
     */
    private void unmarshal(File file) throws AdapterException {
        if (file == null) {
            return;
        } else {
            // try-with-resources closes the reader whether parsing succeeds or throws.
            try (Reader reader = new BufferedReader(new FileReader(file))) {
                Unmarshaller unmarshaller = new Unmarshaller(SobekModelComplexType.class);
                InputSource is = new InputSource(reader);
                // The system id lets the SAX parser resolve relative references and report errors
                // against this file's path.
                is.setSystemId(file.toString());
                SobekModelComplexType adapterType = (SobekModelComplexType) unmarshaller.unmarshal(is);
                
                // Initialize the fields
                description = adapterType.getDescription();
                directories = adapterType.getDirectories();
                adapterFiles = adapterType.getAdapterfiles();
                modelFiles = adapterType.getModelFiles();
                mapping = adapterType.getMapping();
            } catch (MarshalException e) {
                throw new AdapterException(e.getMessage(), e);
            } catch (ValidationException e) {
                throw new AdapterException(e.getMessage(), e);
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }
    
    private void initMapping() {
        // With no mapping the map stays empty, so getSampleIndex returns -1 for every location.
        if (mapping == null) return;
        for (int i = 0; i < mapping.length; i++) {
            AdapterMappingComplexType m = mapping[i];
            // A repeated location id overwrites the earlier entry: mapping A to 3 and then A to 5
            // leaves 5.
            sampleMap.put(m.getLocationId(), new Integer(m.getColumn()));
        }
    }

    /**
     * Checks the directories in the order config, module, work, import, export, and the first
     * missing one throws, so the later directories stay unset.
     */
    private void initDirectories() throws AdapterException { 
        configDir = new File(rootDir, directories.getConfigDir());
        if (!configDir.exists()) throw new AdapterException("Config directory does not exist "+ configDir.getPath());
        
        moduleDir = new File(rootDir, directories.getModuleDir());
        if (!moduleDir.exists()) throw new AdapterException("Module directory does not exist "+ moduleDir.getPath());
        
        workDir = new File(rootDir,directories.getWorkDir());
        if (!workDir.exists()) throw new AdapterException("Work directory does not exist "+ workDir.getPath());
        
        // True unless the XML carries an explicit purgeWorkDir value.
        purgeWorkDir = true;
        if (directories.hasPurgeWorkDir()) 
        	purgeWorkDir = directories.getPurgeWorkDir();
      
        importDir = new File(rootDir, directories.getImportDir());
        if (!importDir.exists()) throw new AdapterException("Import directory does not exist "+ importDir.getPath());
        
        exportDir = new File(rootDir,directories.getExportDir());
        if (!exportDir.exists()) throw new AdapterException("Export directory does not exist "+ exportDir.getPath());
        
        purgeExportDir = true;
        if (directories.hasPurgeExportDir())
        	purgeExportDir = directories.getPurgeExportDir();
        
        
        // The diagnostics file sits in the export directory, so the name diag.xml becomes
        // exportDir/diag.xml, and its existence is not checked.
        if (adapterFiles.getDiagnosticFile() != null)
        	diagnosticsFile = new File(exportDir,adapterFiles.getDiagnosticFile());
       
    }

    public File getRootDir() {
        return rootDir;
    }

    public String getDescription() {
        return description;
    }

    public File getModuleDir() {
        return moduleDir;
    }

    public File getConfigDir() {
        return configDir;
    }

    public File getWorkDir() {
        return workDir;
    }

    public File getImportDir() {
        return importDir;
    }

    public File getExportDir() {
        return exportDir;
    }
    
    public SobekModelFilesComplexType getModelFiles() {
        return modelFiles;
    }
   
    public SobekAdapterFilesComplexType getAdapterFiles() {
        return adapterFiles;
    }
    
    public boolean useNefis4() {
        return modelFiles.getUseNefis4();
    }

    
    public boolean isPurgeExportDir() {
		return purgeExportDir;
	}

	public boolean isPurgeWorkDir() {
		return purgeWorkDir;
	}

	/**
	 * Returns the mapped column, for example 2 for a location mapped to column 2, or -1 when the
	 * id has no mapping.
	 */
	public int getSampleIndex(String locationId) {
        Integer index = (Integer) sampleMap.get(locationId);
        return index == null ? -1 : index.intValue(); 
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
	

}
