package nl.ixvodex.fews.adapter.sacramento;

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
 * ModuleAdapterConfiguration Base class holding configuration data for ModuleAdapters.
 * Template for a generic implementation of a configuration file for a ModuleAdapter.
 * 
 */
@Deprecated
public class ModuleAdapterConfiguration {

	/**
	 * @return the diagnostics file
	 */
	public File getDiagnosticsFile() {
		// The base version always throws, and initialize calls this on every run, so subclasses
		// must override it.
		throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
	}
	
	/**
	 * @return the debug level
	 */
	public int getDebugLevel() {
		// The default debug level is 0.
		return 0;
	}

	/**
	 * Static method by which Derived adapters can unmarshal generic data so that 
	 * when the type template is appropriately set derived classes can return the specific configuration
	 * file unmarshalled as a specific Derived adapter config file..
	 * @param configFile the file to be unmarshalled
	 * @param configClass the Castor type template to build the data contained in file.
	 * @return Java object for the configFile with the correct type to match template.
	 * @throws AdapterException
	 */
	public static Object unmarshal(File configFile, Class configClass) throws AdapterException {
		// Null arguments fail as IllegalArgumentException, not AdapterException.
		if (configFile == null) throw new IllegalArgumentException("configurationFile missing");
		if (configClass == null) throw new IllegalArgumentException("configurationClass missing");			

		BufferedReader input = null;
		try {
			Unmarshaller um = new Unmarshaller(configClass);
			input = new BufferedReader(new FileReader(configFile));
			InputSource inputSource = new InputSource(input);
			// The system id is the file path, so the parser can name this file in its errors and
			// resolve relative references against it.
			inputSource.setSystemId(configFile.toString());
			return um.unmarshal(inputSource);
		} catch (MarshalException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			throw new AdapterException(e.getMessage(), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// nothing more to do when closing fails
				}
			}
		}
	}
}
