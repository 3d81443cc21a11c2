/*
 * Supplies the configuration base type that ModuleAdapter stores, plus a shared helper that turns
 * an XML configuration file into an object of a given Castor-mapped class. Subclasses provide the
 * diagnostics file, and the helper returns an untyped object that the caller casts.
 */
package nl.ixvodex.fews.adapter.synhp;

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
 * Base class for all module adapter configurations.
 * Parses configuration file and sets values.
 */
@SuppressWarnings("unchecked")
@Deprecated
public class ModuleAdapterConfiguration
{
    public File getDiagnosticsFile()
    {
        // ModuleAdapter.initialize calls this, so any configuration it stores must override it.
        throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
    }

    public int getDebugLevel()
    {
        return 0;
    }

    /**
     * Returns an instance of configurationClass; Castor marshal and validation errors and a
     * missing file all become AdapterException.
     */
    public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException
    {
        if (configurationFile == null)
        {
            throw new IllegalArgumentException("configurationFile missing");
        }

        if (configurationClass == null)
        {
            throw new IllegalArgumentException("configurationClass missing");
        }

        Object netcdfConfiguration = null;
        BufferedReader xmlReader = null;
        try
        {
            Unmarshaller unmarshaller = new Unmarshaller(configurationClass);
            xmlReader = new BufferedReader(new FileReader(configurationFile));
            InputSource xmlSource = new InputSource(xmlReader);
            // Setting the system id lets the parser resolve relative references and name this file
            // in its error messages.
            xmlSource.setSystemId(configurationFile.toString());
            netcdfConfiguration = unmarshaller.unmarshal(xmlSource);
        }
        catch (MarshalException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
        catch (ValidationException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
        catch (FileNotFoundException e)
        {
           throw new AdapterException(e.getMessage(), e);

        }
        finally
        {
            // The reader is closed on every path, and a failure to close is ignored.
            if (xmlReader != null)
            {
                try
                {
                    xmlReader.close();
                }
                catch (IOException e)
                {
                    // nothing more can be done if closing fails
                }
            }
        }

        return netcdfConfiguration;
    }

}
