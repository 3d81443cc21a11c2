/*
 * Base type for adapter configuration objects, plus a static Castor helper that reads an XML file
 * into an instance of a given class. ModuleAdapter.initialize calls getDiagnosticsFile on the
 * result, so subclasses must override it because the base throws.
 */
package nl.ixvodex.fews.adapter.pcraster;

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
public class ModuleAdapterConfiguration {
    public File getDiagnosticsFile() {
        throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
    }

    public int getDebugLevel() {
        // Returns 0 unless overridden.
        return 0;
    }

    /**
     * Attempt to unmarshal the configuration file using the supplied class.
     *
     * @return  the configuration object
     */
    public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException {
        if (configurationFile == null)
            throw new IllegalArgumentException("configurationFile missing");
        if (configurationClass == null)
            throw new IllegalArgumentException("configurationClass missing");
        BufferedReader reader = null;
        try {
            Unmarshaller unmarshaller = new Unmarshaller(configurationClass);
            reader = new BufferedReader(new FileReader(configurationFile));
            InputSource source = new InputSource(reader);
            // Setting the system id lets the XML parser resolve relative references and report
            // errors against this file's path.
            source.setSystemId(configurationFile.toString());
            return unmarshaller.unmarshal(source);
        } catch (MarshalException ex) {
            // Castor marshalling errors, validation errors and a missing file are all wrapped in
            // AdapterException while keeping the original as the cause.
            throw new AdapterException(ex.getMessage(), ex);
        } catch (ValidationException ex) {
            throw new AdapterException(ex.getMessage(), ex);
        } catch (FileNotFoundException ex) {
            throw new AdapterException(ex.getMessage(), ex);
        } finally {
            // The reader is closed whether or not unmarshalling succeeded, and errors from closing
            // are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // nothing more to do when closing fails
                }
            }
        }
    }
}
