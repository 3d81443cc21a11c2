package nl.ixvodex.fews.castor;

/**
 * Class DatabaseServerComplexType.
 */
@SuppressWarnings("serial")
public class DatabaseServerComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _url.
   */
  private String _url;

  /**
   * Field _user.
   */
  private String _user;

  /**
   * Field _encryptedPassword.
   */
  private String _encryptedPassword;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public DatabaseServerComplexType() {
    // Bean for one database server entry: url, user and encryptedPassword. The mapping rules live
    // in DatabaseServerComplexTypeDescriptor.
    super();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Returns the value of field 'encryptedPassword'.
   *
   * @return the value of field 'EncryptedPassword'.
   */
  public String getEncryptedPassword() {
    // Returns the stored text unchanged. Nothing in this class encrypts or decrypts it.
    return this._encryptedPassword;
  }

  /**
   * Returns the value of field 'url'.
   *
   * @return the value of field 'Url'.
   */
  public String getUrl() {
    return this._url;
  }

  /**
   * Returns the value of field 'user'.
   *
   * @return the value of field 'User'.
   */
  public String getUser() {
    return this._user;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema 
   */
  public boolean isValid() {
    // Only a ValidationException is turned into false. Any other exception thrown during
    // validation still propagates to the caller.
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
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Throws ValidationException when url is null or empty, because the descriptor marks url as
    // required with at least one character.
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
  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'encryptedPassword'.
   *
   * @param encryptedPassword the value of field 'encryptedPassword'.
   */
  public void setEncryptedPassword(String encryptedPassword) {
    // Stored as given, including null. Checks run only in validate, isValid and marshal.
    this._encryptedPassword = encryptedPassword;
  }

  /**
   * Sets the value of field 'url'.
   *
   * @param url the value of field 'url'.
   */
  public void setUrl(String url) {
    // A null or empty url is accepted here but rejected later by validate and marshal.
    this._url = url;
  }

  /**
   * Sets the value of field 'user'.
   *
   * @param user the value of field 'user'.
   */
  public void setUser(String user) {
    this._user = user;
  }

  /**
   * Method unmarshalDatabaseServerComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.DatabaseServerComplexType
   */
  public static nl.ixvodex.fews.castor.DatabaseServerComplexType unmarshalDatabaseServerComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Reading an element whose url is missing or empty fails with ValidationException instead of
    // returning an instance.
    return (nl.ixvodex.fews.castor.DatabaseServerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DatabaseServerComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    // A new Validator is created on every call, so no validation state is kept between calls.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
