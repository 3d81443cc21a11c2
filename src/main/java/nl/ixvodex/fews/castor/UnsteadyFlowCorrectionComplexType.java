package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

/**
 * Class UnsteadyFlowCorrectionComplexType.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class UnsteadyFlowCorrectionComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field jonesEquation.
   */
  private JonesEquationComplexType _jonesEquation;

  //----------------/
  //- Constructors -/
  //----------------/

  public UnsteadyFlowCorrectionComplexType() {
    super();
  }

  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'jonesEquation'.
   * 
   * @return the jonesEquation value
   */
  public JonesEquationComplexType getJonesEquation()
  {
    // This is null after construction. The descriptor requires jonesEquation, so validate fails
    // until it is set.
    return this._jonesEquation;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Only ValidationException becomes false; runtime exceptions still propagate.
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
    // The element name and namespace come from this class's descriptor. Marshalling can raise
    // ValidationException, as declared.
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
   * Sets the value of field 'jonesEquation'.
   * 
   * @param jonesEquation the value of field 'jonesEquation'.
   */
  public void setJonesEquation(
          final JonesEquationComplexType jonesEquation) {
      // The reference is stored as given. null leaves the object invalid, because the element is
      // required.
      this._jonesEquation = jonesEquation;
  }

  /**
   * Method unmarshalUnsteadyFlowCorrectionComplexType.
   * 
   * @param reader
   * @throws MarshalException if object is null or if any SAXException is
   * thrown during marshaling
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.UnsteadyFlowCorrectionComplexType
   */
  @SuppressWarnings("deprecation")
  public static UnsteadyFlowCorrectionComplexType unmarshalUnsteadyFlowCorrectionComplexType(final Reader reader) throws MarshalException, ValidationException {
    // The cast holds because Castor builds an instance of exactly the class passed in.
    return (UnsteadyFlowCorrectionComplexType) Unmarshaller.unmarshal(UnsteadyFlowCorrectionComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   */
  public void validate() throws ValidationException {
    // A new Validator is created per call. It enforces the single required jonesEquation element.
    final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
