package nl.ixvodex.fews.castor;

/**
 * Class DateColumnComplexType.
 */
@SuppressWarnings("serial")
public class DateColumnComplexType extends ColumnComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Format of date column
   */
  private String _pattern;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public DateColumnComplexType() {
    // A column type that adds only a date pattern to what ColumnComplexType holds.
    super();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Returns the value of field 'pattern'. The field 'pattern'
   * has the following description: Format of date column
   * 
   * 
   * @return the value of field 'Pattern'.
   */
  public String getPattern() {
    // null until set. The pattern is kept as plain text and is neither parsed nor applied in this
    // class.
    return this._pattern;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema 
   */
  @Override
  public boolean isValid() {
    // Overridden so the call goes to this class's validate. Only a ValidationException becomes
    // false.
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * 
   * 
   * @param out
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  @Override
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Marshals this instance, so the output includes pattern when it is set.
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * 
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during
   * marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   */
  @Override
  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'pattern'. The field 'pattern' has
   * the following description: Format of date column
   * 
   * 
   * @param pattern the value of field 'pattern'.
   */
  public void setPattern(String pattern) {
    // Any text is accepted, including null or an empty string, and nothing checks it as a pattern.
    this._pattern = pattern;
  }

  /**
   * Method unmarshalDateColumnComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.DateColumnComplexType
   */
  public static nl.ixvodex.fews.castor.DateColumnComplexType unmarshalDateColumnComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Fails with ValidationException when the document breaks the rules of this type's descriptor.
    return (nl.ixvodex.fews.castor.DateColumnComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DateColumnComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  @Override
  public void validate() throws org.exolab.castor.xml.ValidationException {
    // A new Validator is created on every call, so no validation state is kept between calls.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
