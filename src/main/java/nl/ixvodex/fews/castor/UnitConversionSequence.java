package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

/**
 * Class UnitConversionSequence.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class UnitConversionSequence implements Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/
  private String _displayUnitConversionsId;
  // Both ids stay null until set. The descriptor marks neither as required, so an object with one
  // or both missing can still validate.
  private String _configUnitConversionsId;
  
  public String getConfigUnitConversionsId() {
		return this._configUnitConversionsId;
	}

	/**
     * Get displayUnitConversionsId
     * 
     * @return the displayUnitConversionsId value
     */	
	public String getDisplayUnitConversionsId()
	{
		return this._displayUnitConversionsId;
	}

//----------------/
  //- Constructors -/
  //----------------/

  public UnitConversionSequence() {
    super();
  }

  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Only ValidationException is turned into false; any runtime exception thrown inside validate
    // still reaches the caller.
    try {
      validate();
    } catch (ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * 
   * 
   * @param out
   * @throws MarshalException if object is null or if any SAXException is
   * thrown during marshaling
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   */
  @SuppressWarnings("deprecation")
  public void marshal(final Writer out) throws MarshalException, ValidationException {
    // Castor's static marshaller finds this class's descriptor, which fixes the element names and
    // writes displayUnitConversionsId before configUnitConversionsId.
    Marshaller.marshal(this, out);
  }

  /**
   * 
   * 
   * @param handler
   * @throws IOException if an IOException occurs during marshaling
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   * @throws MarshalException if object is null or if any SAXException is
   * thrown during marshaling
   */
  @SuppressWarnings("deprecation")
  public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
    Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'configUnitConversionsId'.
   * 
   * @param configUnitConversionsId the value of field 'ConfigUnitConversionsId'.
   */
  public void setConfigUnitConversionsId(
          final String configUnitConversionsId) {
      this._configUnitConversionsId = configUnitConversionsId;
  }

  /**
   * Sets the value of field 'displayUnitConversionsId'.
   * 
   * @param displayUnitConversionsId the value of field
   * 'displayUnitConversionsId'.
   */
  public void setDisplayUnitConversionsId(
          final String displayUnitConversionsId) {
      this._displayUnitConversionsId = displayUnitConversionsId;
  }

  /**
   * Method unmarshalUnitConversionSequence.
   * 
   * @param reader
   * @throws MarshalException if object is null or if any SAXException is
   * thrown during marshaling
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.UnitConversionSequence
   */
  @SuppressWarnings("deprecation")
  public static UnitConversionSequence unmarshalUnitConversionSequence(final Reader reader) throws MarshalException, ValidationException {
    // The cast holds because Castor is asked to build an instance of exactly this class.
    return (UnitConversionSequence) Unmarshaller.unmarshal(UnitConversionSequence.class, reader);
  }

  /**
   * 
   * 
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   */
  public void validate() throws ValidationException {
    // A new Validator is created on every call, so no state is carried from one check to the next.
    // It applies the field validators registered by the descriptor.
    final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }
  
}
