package nl.ixvodex.fews.adapter.floodmap;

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
 * ModuleAdapterConfiguration, used by a PI Adapter to load its configuration settings
 */
@Deprecated
public class ModuleAdapterConfiguration 
{
	/**
	 * @return the file argument for an optional diagnostics file, null otherwise
	 */
	public File getDiagnosticsFile()
	{
		// ModuleAdapter.initialize calls this, so every configuration used there must override it.
		throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
	}
   /**
    * Returns the level of detail in the generated log messages. Can be overridden
    * by the child class.
    * @return the level of detail in the generated log file
    */
   public int getDebugLevel()
   {
      return 0;
   }
	/** 
	 * Read the configuration file and build the configuration class object.
	 * @param configurationFile, the configuration file
	 * @param configurationClass, the configuration class
	 * @return the configuration class object
	 * @throws AdapterException
	 */
	public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException
	{
		if (configurationFile == null) throw new IllegalArgumentException("configurationFile missing");
		if (configurationClass == null) throw new IllegalArgumentException("configurationClass missing");
		BufferedReader reader = null;
		try 
		{
			Unmarshaller unmarshaller = new Unmarshaller(configurationClass);
			reader = new BufferedReader(new FileReader(configurationFile));
			InputSource source = new InputSource(reader);
			// Setting the system id lets relative references in the document, and parser messages,
			// refer to this file's location.
			source.setSystemId(configurationFile.toString());
			// get the configuration
			return unmarshaller.unmarshal(source);
		} 
		catch (MarshalException me) 
		{
			// Each of the three checked failures is wrapped in an AdapterException that keeps the
			// original as its cause.
			throw new AdapterException(me.getMessage(), me);
		}
		catch (ValidationException ve) 
		{
			throw new AdapterException(ve.getMessage(), ve);
		}
		catch (FileNotFoundException fnfe) 
		{
			throw new AdapterException(fnfe.getMessage(), fnfe);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ioe)
				{
					// the outcome of reading the configuration is already determined at this point
				}
			}
		}
	}
}
