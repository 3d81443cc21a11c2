/*
 * Provides the base configuration type plus a helper that reads an XML file into an object of a
 * given Castor-mapped class. ModuleAdapter.initialize asks a configuration for its diagnostics
 * file, and the base getDiagnosticsFile throws, so subclasses override it.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

@Deprecated
public class ModuleAdapterConfiguration
{
	public File getDiagnosticsFile()
	{
		throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
	}

	public int getDebugLevel()
	{
		return 0;
	}

	
	// ---------------------------------------------------------
	//  METHODS
	//---------------------------------------------------------
	

	public static Object unmarshal(File configurationFile,Class configurationClass)throws AdapterException
	{
        // Null arguments throw IllegalArgumentException; problems with the file or its parsing
        // become AdapterException.
        if (configurationFile==null) {   
			throw new IllegalArgumentException("configurationFile missing");
		}
		if (configurationClass==null) {   
			throw new IllegalArgumentException("configurationClass missing");
		}
		
		Object obj=null;

        try {
            Unmarshaller lUnmarshaller = new Unmarshaller(configurationClass);
		    BufferedReader configFileReader = new BufferedReader(new FileReader(configurationFile));
		    try {
		        InputSource inputSource = new InputSource(configFileReader);
		        // The system id lets the parser resolve relative references inside the XML against
		        // the file's own location.
		        inputSource.setSystemId(configurationFile.toString());
		        obj = lUnmarshaller.unmarshal(inputSource);
		    } finally {
		        // Closed in finally so the file handle is released even when unmarshalling throws;
		        // a failing close is ignored.
		        try {
		            configFileReader.close();
		        } catch (IOException e) {
		            // nothing more can be done if closing the reader fails
		        }
		    }
        } catch (MarshalException e) {
        	throw new AdapterException(e.getMessage(),e);
        } catch (ValidationException e) {
    		throw new AdapterException(e.getMessage(),e);
        } catch (FileNotFoundException e) {
    		throw new AdapterException(e.getMessage(),e);
        } 

		// Typed as Object; the caller casts it to configurationClass.
		return obj;
	}

	
}
