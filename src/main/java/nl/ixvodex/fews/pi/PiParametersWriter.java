/*
 * Serializes a parameters object to XML with Castor, under a root element named Parameters. The
 * schema location comes from the PI_SCHEMALOCATION property when property variables are
 * initialized and hold that key, and is a fixed default otherwise. The instance path opens its
 * UTF-8 target file in the constructor and marshals in write(), which then closes the writer, so a
 * second call finds it already closed. The static path converts a PiParameters, optionally sets
 * its description, marshals into a caller-supplied CharArrayWriter and returns the text. Castor
 * I/O, marshal and validation failures are rethrown as PiIoException in both paths.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import nl.ixvodex.fews.castor.pi.ParametersComplexType;
import nl.ixvodex.util.variables.PropertyVariables;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes parameters.
 */
public class PiParametersWriter {
    
    private File configFile; 
    /**
     * Created empty in the constructor; this tree is what write() marshals.
     */
    private ParametersComplexType parametersComplexType;
    /**
     * Opened by the constructor and closed by write(), so one instance writes one document.
     */
    private BufferedWriter writer;
    /**
     * Captured once at construction; stays null when PropertyVariables is not initialized, which
     * sends write() to the default schema location.
     */
    private final PropertyVariables variables;
    
    public PiParametersWriter(String path) throws IOException {
    	this(new File(path));
    }
 
    public PiParametersWriter(File configFile) throws IOException {                
        // A null file fails at once with NullPointerException, before any stream is opened.
        if (configFile == null) {
            throw new NullPointerException("Argument Parameter File missing");                
        }        
        this.configFile = configFile;        
        this.parametersComplexType = new ParametersComplexType();
               
        if (PropertyVariables.isInitialized()) {
            variables = PropertyVariables.getInstance();                       
        }
        else {
            variables = null;
        }
        
        // Opening the FileOutputStream here creates or truncates the target file as soon as the
        // writer is built, even if write() is never called.
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile),"UTF-8")); //$NON-NLS-1$
    }  

    public void write() throws PiIoException {
        
        if (parametersComplexType == null) {
            throw new PiIoException("No parameters available to be written to the file");
        }
                
        try {
            try {
                Marshaller marshaller = new Marshaller(writer);

                marshaller.setRootElement("Parameters");

                // The property value is used as a directory prefix with pi_parameters.xsd
                // appended, so it must end in a separator: a value ending in /schemas/ yields
                // /schemas/pi_parameters.xsd. The namespace is written in front of it, as a schema
                // location pair requires.
                if (variables!=null && variables.containsKey("PI_SCHEMALOCATION")) {
                    marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_parameters.xsd"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$                                       
                }
                else {
                    marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_parameters.xsd");                                       
                }

                marshaller.marshal(parametersComplexType);
            }
            finally {
                // Closing in finally releases the file even when marshalling throws; the exception
                // still reaches the catch blocks below.
                writer.close();
            }
           
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }     
    }
    
    
    /**
     * writes piParameters as XML to the given writer
     * 
     * @param writer, CharArrayWriter, receives the XML
     * @param piParameters, PiParameters,  
     * @param description, String, description of the piParameters
     * @return the written XML
     * @throws PiIoException
     */
    public static String write(CharArrayWriter writer, PiParameters piParameters, String description) throws PiIoException {
                        
        // The Castor object is built from the PiParameters on every call, so nothing is shared
        // between static calls.
        ParametersComplexType parametersComplexType = PiParameters.getCastorObject(piParameters);
        
        // The description is applied only when it is non-null and not blank after trimming; a
        // value such as "  " leaves the converted description in place.
        if (parametersComplexType != null && description != null && !description.trim().equals(new String(""))) { //$NON-NLS-1$
          parametersComplexType.setDescription(description); 
        }
        
        try {
            
            // Output is appended to the caller's writer, so any text already in it comes before
            // the XML in the returned string.
            Marshaller marshaller = new Marshaller(writer);

            marshaller.setRootElement("Parameters"); //$NON-NLS-1$
            // Unlike the instance path, the property variables are looked up again on every call.
            PropertyVariables variables = null;
            if (PropertyVariables.isInitialized()) {
              variables = PropertyVariables.getInstance();                       
            }

            if (variables!=null && variables.containsKey("PI_SCHEMALOCATION")) { //$NON-NLS-1$
              marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_parameters.xsd"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$                                       
            }
            else {
              marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_parameters.xsd");                                       
            }

            marshaller.marshal(parametersComplexType);
           
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }       
        
        // Closing a CharArrayWriter leaves its buffer intact, so toString() below still returns
        // everything written.
        writer.close();
        
        return writer.toString();
    }
    
  /**
   * writes piParameters as XML to the given writer
   * 
   * @param writer, CharArrayWriter, receives the XML
   * @param piParameters, PiParameters,  
   * @return the written XML
   * @throws PiIoException
   */
  public static String write(CharArrayWriter writer, PiParameters piParameters) throws PiIoException {
    // Passing a null description skips the description step, keeping whatever the conversion
    // produced.
    return PiParametersWriter.write(writer, piParameters, null);
  }
        
}
