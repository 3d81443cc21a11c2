/*
 * Serves as a base for adapter configurations and loads them from XML. Subclasses must override
 * `getDiagnosticsFile`, which `ModuleAdapter.initialize` calls. `unmarshal` uses Castor to read a
 * file into a new instance of the given mapped class. It turns marshalling, validation and
 * missing-file errors into `AdapterException` and closes the reader in every case.
 */
package nl.ixvodex.fews.adapter.delft3d;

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
        // A debug level of 0 is the default when a subclass does not override this.
        return 0;
    }

    /**
     * Returns a plain Object that the caller casts to the class passed in.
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
            InputSource inputSource = new InputSource(reader);
            // Setting the system id to the file path lets the XML parser report this file in
            // errors and resolve relative references from its location.
            inputSource.setSystemId(configurationFile.toString());

            return unmarshaller.unmarshal(inputSource);

        } catch (MarshalException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            throw new AdapterException(e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    // Close failures are swallowed so they cannot replace the parse result or the
                    // first exception.
                    reader.close();
                } catch (IOException e) {
                    // nothing more to do, the configuration has been read or failed already
                }
            }
        }
    }
}
