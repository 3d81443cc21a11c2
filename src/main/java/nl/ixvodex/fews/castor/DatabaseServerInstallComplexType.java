package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DbServerTypeType;

/**
 * Class DatabaseServerInstallComplexType.
 */
@SuppressWarnings("serial")
public class DatabaseServerInstallComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _dbServerType.
   */
  private DbServerTypeType _dbServerType = DbServerTypeType.valueOf("postgresql");
  /**
   * Field _dbServerName.
   */
  private String _dbServerName = "dbserver01.example";
  /**
   * Field _dbServerPort.
   */
  private int _dbServerPort;
  /**
   * keeps track of state for field: _dbServerPort
   */
  private boolean _has_dbServerPort;
  /**
   * Field _dbInstanceName.
   */
  private String _dbInstanceName = "fews00";
  /**
   * Field _dbInstanceUser.
   */
  private String _dbInstanceUser;
  /**
   * Field _dbInstancePassword.
   */
  private String _dbInstancePassword;
  /**
   * Field _dbEncryptPassword.
   */
  private boolean _dbEncryptPassword = false;
  /**
   * keeps track of state for field: _dbEncryptPassword
   */
  private boolean _has_dbEncryptPassword;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public DatabaseServerInstallComplexType() {
    // Install settings for a database server. Type, server name and instance name start with
    // defaults. Port and encrypt flag start unset.
    super();
    // Applies the same defaults as the field initializers, so the values end up identical. No
    // "has" flag exists for these three fields, so a default cannot be told apart from an
    // explicitly set value.
    setDbServerType(DbServerTypeType.valueOf("postgresql"));
    setDbServerName("dbserver01.example");
    setDbInstanceName("fews00");
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method deleteDbEncryptPassword.
   */
  public void deleteDbEncryptPassword() {
    // Clears only the flag. The stored value stays, so getDbEncryptPassword still returns the last
    // value set, or false if none was set.
    this._has_dbEncryptPassword = false;
  }

  /**
   * Method deleteDbServerPort.
   */
  public void deleteDbServerPort() {
    // Clears only the flag. getDbServerPort still returns the last port set, or 0 if none was set.
    this._has_dbServerPort = false;
  }

  /**
   * Returns the value of field 'dbEncryptPassword'.
   *
   * @return the value of field 'DbEncryptPassword'.
   */
  public boolean getDbEncryptPassword() {
    // Returns false both when unset and when set to false. Use hasDbEncryptPassword to tell the
    // two apart.
    return this._dbEncryptPassword;
  }

  /**
   * Returns the value of field 'dbInstanceName'.
   *
   * @return the value of field 'DbInstanceName'.
   */
  public String getDbInstanceName() {
    return this._dbInstanceName;
  }

  /**
   * Returns the value of field 'dbInstancePassword'.
   *
   * @return the value of field 'DbInstancePassword'.
   */
  public String getDbInstancePassword() {
    return this._dbInstancePassword;
  }

  /**
   * Returns the value of field 'dbInstanceUser'.
   *
   * @return the value of field 'DbInstanceUser'.
   */
  public String getDbInstanceUser() {
    return this._dbInstanceUser;
  }

  /**
   * Returns the value of field 'dbServerName'.
   *
   * @return the value of field 'DbServerName'.
   */
  public String getDbServerName() {
    return this._dbServerName;
  }

  /**
   * Returns the value of field 'dbServerPort'.
   *
   * @return the value of field 'DbServerPort'.
   */
  public int getDbServerPort() {
    // Returns 0 when the port was never set. hasDbServerPort is the only way to tell that case
    // from an explicit 0.
    return this._dbServerPort;
  }

  /**
   * Returns the value of field 'dbServerType'.
   *
   * @return the value of field 'DbServerType'.
   */
  public DbServerTypeType getDbServerType() {
    return this._dbServerType;
  }

  /**
   * Method hasDbEncryptPassword.
   * 
   * @return true if DbEncryptPassword has been set
   */
  public boolean hasDbEncryptPassword() {
    return this._has_dbEncryptPassword;
  }

  /**
   * Method hasDbServerPort.
   * 
   * @return true if DbServerPort has been set
   */
  public boolean hasDbServerPort() {
    // Becomes true on any call to setDbServerPort, including one with 0, and false again only
    // through deleteDbServerPort.
    return this._has_dbServerPort;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema 
   */
  public boolean isValid() {
    // Only a ValidationException becomes false. Other exceptions still propagate to the caller.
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
   * Sets the value of field 'dbEncryptPassword'.
   *
   * @param dbEncryptPassword the value of field
   * 'dbEncryptPassword'.
   */
  public void setDbEncryptPassword(boolean dbEncryptPassword) {
    // The value is stored first and the flag set after. Setting false still marks the field as
    // present.
    this._dbEncryptPassword = dbEncryptPassword;
    this._has_dbEncryptPassword = true;
  }

  /**
   * Sets the value of field 'dbInstanceName'.
   *
   * @param dbInstanceName the value of field 'dbInstanceName'.
   */
  public void setDbInstanceName(String dbInstanceName) {
    // Accepts null, which replaces the default instance name. No flag records the change.
    this._dbInstanceName = dbInstanceName;
  }

  /**
   * Sets the value of field 'dbInstancePassword'.
   *
   * @param dbInstancePassword the value of field
   * 'dbInstancePassword'.
   */
  public void setDbInstancePassword(String dbInstancePassword) {
    // Stored as given. This class does not encrypt it, whatever dbEncryptPassword holds.
    this._dbInstancePassword = dbInstancePassword;
  }

  /**
   * Sets the value of field 'dbInstanceUser'.
   *
   * @param dbInstanceUser the value of field 'dbInstanceUser'.
   */
  public void setDbInstanceUser(String dbInstanceUser) {
    this._dbInstanceUser = dbInstanceUser;
  }

  /**
   * Sets the value of field 'dbServerName'.
   *
   * @param dbServerName the value of field 'dbServerName'.
   */
  public void setDbServerName(String dbServerName) {
    this._dbServerName = dbServerName;
  }

  /**
   * Sets the value of field 'dbServerPort'.
   *
   * @param dbServerPort the value of field 'dbServerPort'.
   */
  public void setDbServerPort(int dbServerPort) {
    // Any int is stored unchecked, including 0, negative numbers and values above 65535.
    this._dbServerPort = dbServerPort;
    this._has_dbServerPort = true;
  }

  /**
   * Sets the value of field 'dbServerType'.
   *
   * @param dbServerType the value of field 'dbServerType'.
   */
  public void setDbServerType(DbServerTypeType dbServerType) {
    // Accepts null, which replaces the default server type.
    this._dbServerType = dbServerType;
  }

  /**
   * Method unmarshalDatabaseServerInstallComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.DatabaseServerInstallComplexType
   */
  public static nl.ixvodex.fews.castor.DatabaseServerInstallComplexType unmarshalDatabaseServerInstallComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (nl.ixvodex.fews.castor.DatabaseServerInstallComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DatabaseServerInstallComplexType.class, reader);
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
