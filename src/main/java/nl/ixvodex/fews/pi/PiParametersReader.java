package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import nl.ixvodex.fews.castor.pi.ParametersComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Reading the ModelParameterFile file
 */
public class PiParametersReader {
    /**
     * Shared by all instances and bound to ParametersComplexType, so the root element must map to
     * that type.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(ParametersComplexType.class);
    
    private ParametersComplexType parametersComplexType;
    private String ownerName;
    
    /**
     * Create an instance of a PiParametersReader ready to read the parameters.
     * @param configFile config file object pointing to the piparameters file
     */
    public PiParametersReader(File configFile) throws PiIoException {
        if (configFile == null)
            throw new NullPointerException("Argument configFile missing");
        if (!configFile.exists())
            throw new IllegalArgumentException("Config file does not exist: " + configFile.getPath());
        // The owner is left empty here. PiParameters rejects only a null owner, so read() still
        // works.
        ownerName = "";
        
        this.parametersComplexType = unmarshal(configFile);
    }
    
    /**
	 * Create an instance of a PiParametersReader reading the parameters from xml text
	 * 
	 */
	public PiParametersReader(String xmlText) throws PiIoException {
		super();
		
		if (xmlText == null) {
			throw new NullPointerException("Argument xmlText missing");
		}
		// As with the file constructor, the owner is empty and read() accepts it.
		ownerName = "";		
		
		parametersComplexType = unmarshal(xmlText); 		
	}
    
    /**
     * Create an instance of a PiParametersReader ready to read the parameters.
     * @param ownerName the name of the owner
     * @param piParametersFile config file object pointing to the piparameters file
     */
    public PiParametersReader(String ownerName, File piParametersFile) throws PiIoException {
        if (piParametersFile == null)
            throw new IllegalArgumentException("Argument 'piParametersFile' missing");
        if (ownerName == null)
            throw new IllegalArgumentException("Argument 'ownerName' missing");
        // Unlike the other constructors, this one raises PiIoException for a missing file and also
        // rejects an empty owner name.
        if (!piParametersFile.exists())
            throw new PiIoException("Parameters file does not exist: " + piParametersFile.getAbsolutePath());
        if (ownerName.equals(""))
            throw new PiIoException("Owner name is empty");
            
        this.ownerName = ownerName;
        parametersComplexType = unmarshal(piParametersFile);
    }
    
    /**
     * Load and unmarshal castor objects from the main config file
     * @param configFile the main config file
     * @return matching castor objects
     * @throws PiIoException in case of unexpected errors
     */
    private ParametersComplexType unmarshal(File configFile) throws PiIoException {
        BufferedReader reader = null;
        try {
            // FileReader uses the platform default charset, not the encoding declared in the XML.
            reader = new BufferedReader(new FileReader(configFile));
            InputSource is = new InputSource(reader);
            
            Object o = unmarshaller.unmarshal(is);
            if (o == null)
                throw new PiIoException("Could not unmarshal PiParameter file: " + configFile.getPath());
            return (ParametersComplexType)o;
        }
         catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);        	 
         }
        catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore failure to close
                }
            }
        }
    }
    
	/**
	 * Unmarshal castor objects from xml text
	 * 
	 */
    private ParametersComplexType unmarshal(String xmlText) throws PiIoException {
        try {
            InputSource is = new InputSource(new StringReader(xmlText));
            
            Object o = unmarshaller.unmarshal(is);
            if (o == null)
                throw new PiIoException("Could not unmarshal PIParameter xmlText: " + xmlText);
            return (ParametersComplexType)o;
        }
        catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        }
        catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }  
    
    /**
     * read a piparameters file
     * @return the PiParameters that were read from the file
     */
    public PiParameters read() throws PiIoException {
        // A new PiParameters is built from the parsed tree on every call, so changes to one result
        // do not show in the next.
        return PiParameters.createFromCastor(ownerName, parametersComplexType);
    }

    /**
     * Return the description - as stored the pi parameter file
     * @return description of the piparameter file
     */
    public String getDescription() {
        String description = null;
        // Every constructor sets the parsed tree or throws, so after construction this check
        // always passes.
        if (parametersComplexType != null) {
            description = parametersComplexType.getDescription();
        }
        return description;
    }
    
    public void close() {}
}
