package nl.ixvodex.fews.adapter.ribasim;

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
 * Base class for castor configuration objects.
 *
 * @deprecated
 */
@Deprecated
public class ModuleAdapterConfiguration {

    /**
     * get the diagnostic (XML) file.
     */
    public File getDiagnosticsFile() {
        // Subclasses must override this. initialize calls it on the loaded configuration.
        throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
    }

    /**
     * get the debug level
     */
    public int getDebugLevel() {
        return 0;
    }

    /**
     * Unmarshal an XML configuration file.
     *
     * @param configurationFile the configuration file
     * @param configurationClass the target class
     * @return the configuration object
     * @throws AdapterException when a problem occurred
     */
    public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException {
        // Null arguments throw IllegalArgumentException rather than AdapterException.
        if (configurationFile == null) {
            throw new IllegalArgumentException("configurationFile missing");
        }
        if (configurationClass == null) {
            throw new IllegalArgumentException("configurationClass missing");
        }
        try {
            Unmarshaller um = new Unmarshaller(configurationClass);

            BufferedReader configurationReader = new BufferedReader(new FileReader(configurationFile));
            try {
                InputSource configurationInput = new InputSource(configurationReader);
                // The system id lets the parser report errors and resolve relative references against
                // the configuration file path.
                configurationInput.setSystemId(configurationFile.toString());
                // Returns the instance built by the unmarshaller; callers cast it to
                // configurationClass.
                return um.unmarshal(configurationInput);
            }
            finally {
                try {
                    configurationReader.close();
                }
                catch (IOException e) {
                    // nothing more can be done when closing the reader fails
                }
            }
        }
        catch (MarshalException e) {
            // All parse, validation and missing-file failures reach the caller as
            // AdapterException.
            throw new AdapterException(e.getMessage(), e);
        }
        catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        }
        catch (FileNotFoundException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }
}
