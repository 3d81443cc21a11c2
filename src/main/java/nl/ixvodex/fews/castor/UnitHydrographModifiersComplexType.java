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
 * Class UnitHydrographModifiersComplexType.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class UnitHydrographModifiersComplexType implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field changeOrdinatesModifier.
   */
  private ChangeOrdinatesModifierComplexType _changeOrdinatesModifier;

  //----------------/
  //- Constructors -/
  //----------------/

  public UnitHydrographModifiersComplexType() {
    super();
  }

  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'changeOrdinatesModifier'.
   * 
   * @return the changeOrdinatesModifier value
   */
  public ChangeOrdinatesModifierComplexType getChangeOrdinatesModifier()
  {
    // This is null after construction. The descriptor requires the element, so validate fails
    // until a value is set.
    return this._changeOrdinatesModifier;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Only ValidationException maps to false; other exceptions still propagate.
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
   * Sets the value of field 'changeOrdinatesModifier'.
   * 
   * @param changeOrdinatesModifier the value of field
   * 'ChangeOrdinatesModifier'.
   */
  public void setChangeOrdinatesModifier(
          final ChangeOrdinatesModifierComplexType changeOrdinatesModifier) {
      // The reference is stored as given. Passing null makes the object invalid under the
      // descriptor's minOccurs of 1.
      this._changeOrdinatesModifier = changeOrdinatesModifier;
  }

  /**
   * Method unmarshalUnitHydrographModifiersComplexType.
   * 
   * @param reader
   * @throws MarshalException if object is null or if any SAXException is
   * thrown during marshaling
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType
   */
  @SuppressWarnings("deprecation")
  public static UnitHydrographModifiersComplexType unmarshalUnitHydrographModifiersComplexType(final Reader reader) throws MarshalException, ValidationException {
    // The cast holds because Castor builds an instance of exactly the class passed in.
    return (UnitHydrographModifiersComplexType) Unmarshaller.unmarshal(UnitHydrographModifiersComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws ValidationException if this object is an invalid instance
   * according to the schema
   */
  public void validate() throws ValidationException {
    // A new Validator is created per call and checks the required changeOrdinatesModifier.
    final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
