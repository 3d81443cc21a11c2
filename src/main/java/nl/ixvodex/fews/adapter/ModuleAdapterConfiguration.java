/*
 * Base for adapter configuration objects, plus a helper that loads one from XML with Castor.
 * Subclasses must override getDiagnosticsFile, since the base version throws; getDebugLevel
 * returns 0 unless overridden. unmarshal reads the file into an instance of the given class and
 * reports Castor and missing-file errors as AdapterException.
 */
package nl.ixvodex.fews.adapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class ModuleAdapterConfiguration {
	public File getDiagnosticsFile() {
		throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
	}

	public int getDebugLevel() {
		return 0;
	}

	public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException {
		if (configurationFile == null)
			throw new IllegalArgumentException("configurationFile missing");
		if (configurationClass == null)
            throw new IllegalArgumentException("configurationClass missing");
		Reader reader = null;
		try {
			Unmarshaller unmarshaller = new Unmarshaller(configurationClass);
			// Read file.
			reader = new BufferedReader(new FileReader(configurationFile));
			// Transform using castor.
			InputSource is = new InputSource(reader);
			// Setting the system id lets the parser resolve relative references in the document
			// against the file's location, and name the file in errors.
			is.setSystemId(configurationFile.toString());

			return unmarshaller.unmarshal(is);
		} catch (MarshalException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			throw new AdapterException(e.getMessage(), e);
		} finally {
			// A close failure is ignored, because the result has already been obtained or an error
			// is already being thrown.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
	}
}
