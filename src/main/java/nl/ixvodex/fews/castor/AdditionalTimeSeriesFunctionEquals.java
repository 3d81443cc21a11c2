package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds two string attributes, selected and additional. The descriptor marks both as required, but
 * the setters do no checking until validate() runs.
 */
public class AdditionalTimeSeriesFunctionEquals
        implements java.io.Serializable {


  //----------------/
  //- Constructors -/
  //----------------/

  public AdditionalTimeSeriesFunctionEquals() {
    super();
  } //-- AdditionalTimeSeriesFunctionEquals() 


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'additional'.
   *
   * @return the value of field 'additional'.
   */
  public java.lang.String getAdditional() {
    return this._additional;
  } //-- java.lang.String getAdditional() 

  /**
   * Returns the value of field 'selected'.
   *
   * @return the value of field 'selected'.
   */
  public java.lang.String getSelected() {
    return this._selected;
  } //-- java.lang.String getSelected() 

  /**
   * Method isValid
   */
  public boolean isValid() {
    // A validation failure becomes false and its message is lost. Call validate() directly to see
    // which rule failed.
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  } //-- boolean isValid() 

  /**
   * Method marshal
   *
   * @param out
   */
  public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

    // Marshalling works from the class descriptor and may throw ValidationException, for example
    // when a required attribute is still null.
    Marshaller.marshal(this, out);
  } //-- void marshal(java.io.Writer) 

  /**
   * Method marshal
   *
   * @param handler
   */
  public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

    Marshaller.marshal(this, handler);
  } //-- void marshal(org.xml.sax.ContentHandler) 

  /**
   * Sets the value of field 'additional'.
   *
   * @param additional the value of field 'additional'.
   */
  public void setAdditional(java.lang.String additional) {
    // Null is accepted here; a missing attribute is only reported later, by validation or
    // marshalling.
    this._additional = additional;
  } //-- void setAdditional(java.lang.String) 

  /**
   * Sets the value of field 'selected'.
   *
   * @param selected the value of field 'selected'.
   */
  public void setSelected(java.lang.String selected) {
    this._selected = selected;
  } //-- void setSelected(java.lang.String) 

  /**
   * Method unmarshalAdditionalTimeSeriesFunctionEquals
   *
   * @param reader
   */
  public static nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals unmarshalAdditionalTimeSeriesFunctionEquals(
          java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The Unmarshaller is bound to this class, so the returned object matches the cast.
    return (nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals.class, reader);
  } //-- nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals unmarshalAdditionalTimeSeriesFunctionEquals(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate()
          throws org.exolab.castor.xml.ValidationException {
    // A new Validator is created on each call. Because both attributes are required, a freshly
    // constructed instance fails until both setters have been called.
    Validator validator = new Validator();
    validator.validate(this);
  } //-- void validate() 

  //-------------/
  //- Variables -/
  //-------------/

  private java.lang.String _selected;

  private java.lang.String _additional;

}
