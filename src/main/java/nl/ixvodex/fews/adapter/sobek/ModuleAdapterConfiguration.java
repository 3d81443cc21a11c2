package nl.ixvodex.fews.adapter.sobek;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Base class for adapter configurations. Subclasses must override getDiagnosticsFile, which always
 * throws here.
 */
@Deprecated
public class ModuleAdapterConfiguration {

	/**
	 * Get diagnostics file
	 * 
	 * @return	Diagnostic file
	 */
	public File getDiagnosticsFile() {
		throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
	}
		
	/**
	 * Get the debug level
	 * 
	 * @return	debug level
	 */
	public int getDebugLevel() {
		// Debug level 0 unless a subclass overrides it.
		return 0;
	}

	/**
	 * Unmarshal xml to java bean.
	 * 
	 * @param configurationFile	configuration file
	 * @param configurationClass	configuration class
     * @return the castor class
     * @throws AdapterException 
	 */
	public static Object unmarshal(File configurationFile, Class configurationClass) 
		throws AdapterException {
		
		//check for arguments
		if (configurationFile == null) {
			throw new IllegalArgumentException("configurationFile missing");
		}
		if (configurationClass == null) {
			throw new IllegalArgumentException("configurationClass missing");
		}
		
		try { 	
			//unmarshal configuration xml
			Unmarshaller unmarshaller = new Unmarshaller(configurationClass);
			BufferedReader reader = new BufferedReader(new FileReader(configurationFile));
			try {
				InputSource source = new InputSource(reader);
				// The system id gives the parser the file location for relative references and error
				// messages.
				source.setSystemId(configurationFile.toString());
					
				// Returns an instance of configurationClass, which the caller casts. Parse errors,
				// validation errors and a missing file all become AdapterException, keeping the cause.
				return unmarshaller.unmarshal(source);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore failure to close the configuration file
				}
			}
			
		} catch (MarshalException e) {
            throw new AdapterException(e.getMessage(), e);
		} catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
            throw new AdapterException(e.getMessage(), e);
		}
	}
}
