/*
 * Base for adapter configuration objects, which ModuleAdapter asks for an optional diagnostics
 * file. It also offers a static helper that reads an XML file into an instance of a given
 * Castor-mapped class. Subclasses must override getDiagnosticsFile, because initialize calls it
 * and the base version throws.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**Configuration files base class */

@Deprecated
public class ModuleAdapterConfiguration {

    public File getDiagnosticsFile(){
        throw new RuntimeException("getDiagnosticsFile() function to be implemented in extending class");
    }

    public int getDebugLevel(){
        return 0;
    }

    /**
     * Null arguments throw IllegalArgumentException. Marshal, validation and missing-file errors
     * become AdapterException with the cause kept, and the caller must cast the returned Object.
     */
    public static Object unmarshal(File configurationFile, Class configurationClass) throws AdapterException {

        if( configurationFile == null ) {
            throw new IllegalArgumentException("configurationFile missing");
        }

        if( configurationClass == null ) {
            throw new IllegalArgumentException("configurationClass missing");
        }


        BufferedReader reader = null;
        try {
            Unmarshaller um = new Unmarshaller(configurationClass);
            reader = new BufferedReader(new FileReader(configurationFile));
            InputSource source = new InputSource(reader);
            // The system id lets the parser resolve relative references and report error locations
            // against the file's path.
            source.setSystemId(configurationFile.toString());
            return um.unmarshal( source );
        } catch (MarshalException e) {
            throw new AdapterException( e.getMessage(), e);
        } catch (ValidationException e) {
           throw new AdapterException( e.getMessage(), e);
        } catch (FileNotFoundException e) {
            throw new AdapterException( e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more to do when closing fails
                }
            }
        }
    }
 }
