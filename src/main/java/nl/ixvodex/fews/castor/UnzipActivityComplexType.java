package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class UnzipActivityComplexType.
 * 
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})

public class UnzipActivityComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

	private String _description;
	// All three fields start null, and no defaults are applied in this class.
	private String _sourceZipFile;
  private String _destinationDir;
  

  public UnzipActivityComplexType() {
    super();
  }

  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Get description
   * 
   * @return the description value
   */
  public String getDescription() 
  {
    return this._description;
  }

  /**
   * Get destination directory
   * 
   * @return the destinationDir value
   */
  public String getDestinationDir() 
  {
    // Returned exactly as stored. The value is a plain string, and this class makes no check that
    // the directory exists.
    return this._destinationDir;
  }
  
  /**
   * Get source zip file
   * 
   * @return the sourceZipFile value
   */
  public String getSourceZipFile() 
  {
    // Returned exactly as stored. This class does not check that the file exists or that it is a
    // zip archive.
    return this._sourceZipFile;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Only ValidationException maps to false; any other exception from validate still propagates.
    try {
      validate();
    } catch (ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * 
   * @param out
   * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
   * @throws ValidationException if this object is an invalid instance according to the schema
   */
  public void marshal(final Writer out) throws MarshalException, ValidationException {
    // Castor's static marshaller writes this object using the class descriptor it finds for
    // UnzipActivityComplexType.
    Marshaller.marshal(this, out);
  }

  /**
   * 
   * @param handler
   * @throws IOException if an IOException occurs during marshaling
   * @throws ValidationException if this object is an invalid instance according to the schema
   * @throws MarshalException if object is null or if any SAXException is 	thrown during marshaling
   */
  public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
    Marshaller.marshal(this, handler);
  }

  /**
   * Set description.
   * 
   * @param description
   */
  public void setDescription(final String description) 
  {
    this._description = description;
  }

  /**
   * Set destination directory
   * 
   * @param destinationDir
   */
  public void setDestinationDir(final String destinationDir) 
  {
    this._destinationDir = destinationDir;
  }

  /**
   * Set source zip file
   * 
   * @param sourceZipFile
   */
  public void setSourceZipFile(final String sourceZipFile) 
  {
    this._sourceZipFile = sourceZipFile;
  }

  /**
   * Method unmarshalUnzipActivityComplexType.
   * 
   * @param reader
   * @return the unmarshalled nl.ixvodex.fews.castor.UnzipActivityComplexType
   * @throws MarshalException if object is null or if any SAXException is 	 thrown during marshaling
   * @throws ValidationException if this object is an invalid instance according to the schema
   */
  public static UnzipActivityComplexType unmarshalUnzipActivityComplexType(final Reader reader) throws MarshalException, ValidationException {
      // The cast holds because Castor is asked for an instance of exactly this class.
      return (UnzipActivityComplexType) Unmarshaller.unmarshal(UnzipActivityComplexType.class, reader);
  }

  /**
   * Validate the object according to the schema
   * @throws ValidationException
   */
  public void validate() throws ValidationException {
    // A new Validator is created on every call, so results do not depend on earlier checks.
    final Validator validator = new Validator();
    validator.validate(this);
  }

}
