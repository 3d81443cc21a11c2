package nl.ixvodex.fews.adapter.sacramento;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import nl.ixvodex.fews.castor.AdapterActivityComplexType;
import nl.ixvodex.fews.castor.AdapterGeneralComplexType;
import nl.ixvodex.fews.castor.SacramentoModelComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Configuration for the Sacramento adapter, read from one XML file. Every directory is resolved
 * against the absolute root directory and must already exist, otherwise construction fails with an
 * AdapterException.
 */
public class SacramentoAdapterConfiguration extends ModuleAdapterConfiguration {

	private File rootDir;		//root directory
	private File inputDir;		//import directory
	private File outputDir;		//export directory
	private File workDir;		//work directory
	
	private File stateXml;						//PI state configuration xml file
	private File diagnosticsFile;				//PI diagnostic file
	private float missingVaule; 				//missing value
	private AdapterGeneralComplexType general;	//module adapter general configuration
	
	private AdapterActivityComplexType[] preAdapterActivities;
												//array of adapterActivities to be executed before the adapter
	
	private AdapterActivityComplexType[] postAdapterActivities;
												//array of adapterActivities to be executed after the adapter
	
	
	public SacramentoAdapterConfiguration(File rootDirectory, File configurationFile) throws AdapterException {

		//check for arguments
		if (rootDirectory == null) {
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		}
		if (configurationFile == null) {
			throw new IllegalArgumentException("Argument configurationFile missing");
		}
		if (! rootDirectory.exists()) {
			throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());
		}
		
		// Made absolute here so every directory and file derived from it is absolute too,
		// independent of the process working directory.
		rootDir = rootDirectory.getAbsoluteFile();
		
		//unmarshal configuration xml
		unmarshal(configurationFile);
		
		//init general information
		initGeneralInfo();
	}
	
	
	/**
	 * unmarshal configuration xml
	 * @param file configuration xml file
	 * @throws AdapterException
	 */
	private void unmarshal(File file) throws AdapterException {
		// The constructor rejects a null file before calling this, so this branch is not reached
		// from there.
		if (file == null) {
			return;
		}
		
		// The reader is closed whether unmarshalling succeeds or throws.
		try (final Reader reader = new BufferedReader(new FileReader(file))){
			Unmarshaller unmarshaller = new Unmarshaller(SacramentoModelComplexType.class);
			InputSource source = new InputSource(reader);
			// The system id lets the parser resolve relative references and name the file in its
			// error messages.
			source.setSystemId(file.toString());

			SacramentoModelComplexType sacramentoModelComplexType = (SacramentoModelComplexType) unmarshaller.unmarshal(source);
			this.general = sacramentoModelComplexType.getGeneral();
			this.preAdapterActivities = sacramentoModelComplexType.getActivities().getPreAdapterActivities();
			this.postAdapterActivities = sacramentoModelComplexType.getActivities().getPostAdapterActivities();
		} catch (MarshalException e) {
			// Castor parse errors, validation errors and IO errors all become AdapterException,
			// keeping the original cause.
			throw new AdapterException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * initalise general information
	 * @throws AdapterException
	 */
	private void initGeneralInfo() throws AdapterException {
		
		//inputDir
		inputDir = new File(rootDir, general.getImportDir());
		// Order matters: the state file is resolved inside the import directory and the
		// diagnostics file inside the export directory, so both directories are set and checked
		// first.
		if (! inputDir.exists()) {
			throw new AdapterException("Input directory does not exist " + inputDir.getPath());
		}
		
		//outputDir
		outputDir = new File(rootDir, general.getExportDir());
		if (! outputDir.exists()) {
			throw new AdapterException("Output directory does not exist " + outputDir.getPath());
		}
		
		//workDir
		workDir = new File(rootDir, general.getWorkDir());
		if (! workDir.exists()) {
			throw new AdapterException("Work directory does not exist " + workDir.getPath());
		}
		
		//state xml
		stateXml = new File(inputDir, general.getStateFile());
		// Resolved against the import directory, not the root directory, and it must exist.
		if (! stateXml.exists()) {
			throw new AdapterException("PI State file does not exist " + stateXml.getPath());
		}
		
		// Not checked for existence, unlike the other paths; only its directory must exist.
		diagnosticsFile = new File(outputDir, general.getDiagnosticFile());
		missingVaule = general.getMissingValue();
	}

	public File getRootDir() {
		return rootDir;
	}

	/**
	 * Retrieves the adapter work directory
	 */
	public File getWorkDir() {
		return workDir;
	}
	
	public File getImportDir() {
		return inputDir;
	}

	public File getExportDir() {
		return outputDir;
	}

	public File getStateXml() {
		return stateXml;
	}
	
	@Override
	public File getDiagnosticsFile() {
		return diagnosticsFile;
	}
	
	/**
	 * Debug level is fixed at 0.
	 */
	@Override
	public int getDebugLevel() {
		return 0;
	}
	
	/**
	 * Get array of pre adapter activity.
	 * @return array of pre adapter activity
	 */
	public AdapterActivityComplexType[] getPreAdapterActivities() {
		return preAdapterActivities;
	}

	/**
	 * Get array of post adapter activity.
	 * @return array of post adapter activity
	 */
	public AdapterActivityComplexType[] getPostAdapterActivities() {
		return postAdapterActivities;
	}

	public float getMissingVaule() {
		return missingVaule;
	}

}
