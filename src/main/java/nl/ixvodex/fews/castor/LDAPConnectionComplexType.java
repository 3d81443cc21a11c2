package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.LDAPVersionSimpleType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor-bound bean for one LDAP connection. Marshalling, unmarshalling and validation all go
 * through Castor for this class.
 */
public class LDAPConnectionComplexType implements Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private String _hostName;

  private int _port;

  /**
   * A primitive int cannot be null, so this flag records whether a port was actually given. A port
   * of 0 and "no port" would otherwise look the same.
   */
  private boolean _has_port;

  private LDAPVersionSimpleType _ldapVersion;

  private String _dn;

  private String _password;


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Marks the field 'port' as not set.
   */
  public void deletePort() {
    // Only the flag is cleared. _port keeps its last value, so getPort still returns it after this
    // call.
    this._has_port= false;
  } //-- void deletePort()

  /**
   * Field dn
   * 
   * @return the value of field 'dn'.
   */
  public String getDn() {
    return _dn;
  } //-- String getDn()

  /**
   * Field hostName
   * 
   * @return the value of field 'hostName'.
   */
  public String getHostName() {
    return _hostName;
  } //-- String getHostName()

  /**
   * Field ldapVersion
   * 
   * @return the value of field 'ldapVersion'.
   */
  public LDAPVersionSimpleType getLdapVersion() {
    return _ldapVersion;
  } //-- LDAPVersionSimpleType getLdapVersion()

  /**
   * Field password
   * 
   * @return the value of field 'password'.
   */
  public String getPassword() {
    return _password;
  } //-- String getPassword()

  /**
   * Field port
   * 
   * @return the value of field 'port'.
   */
  public int getPort() {
    // Returns 0 when no port was ever set. Check hasPort to tell an unset port from a real value.
    return _port;
  } //-- int getPort()

  /**
   * Method hasPort
   * 
   * @return true if the field 'port' has been set
   */
  public boolean hasPort() {
    return this._has_port;
  } //-- boolean hasPort()

  /**
   * Method isValid
   * 
   * @return true if this object is schema valid
   */
  public boolean isValid() {
    // Only a ValidationException is turned into false. Any other exception from validate still
    // propagates.
    try {
      validate();
    } catch (ValidationException vex) {
      return false;
    }
    return true;
  } //-- boolean isValid()

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(Writer out) throws MarshalException, ValidationException {
    Marshaller.marshal(this, out);
  } //-- void marshal(Writer)

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
    Marshaller.marshal(this, handler);
  } //-- void marshal(ContentHandler)

  /**
   * Sets the value of field 'dn'.
   * 
   * @param dn the value of field 'dn'.
   */
  public void setDn(String dn) {
    this._dn = dn;
  } //-- void setDn(String)

  /**
   * Sets the value of field 'hostName'.
   * 
   * @param hostName the value of field 'hostName'.
   */
  public void setHostName(String hostName) {
    this._hostName = hostName;
  } //-- void setHostName(String)

  /**
   * Sets the value of field 'ldapVersion'.
   * 
   * @param ldapVersion the value of field 'ldapVersion'.
   */
  public void setLdapVersion(LDAPVersionSimpleType ldapVersion) {
    this._ldapVersion = ldapVersion;
  } //-- void setLdapVersion(LDAPVersionSimpleType)

  /**
   * Sets the value of field 'password'.
   * 
   * @param password the value of field 'password'.
   */
  public void setPassword(String password) {
    this._password = password;
  } //-- void setPassword(String)

  /**
   * Sets the value of field 'port'.
   * 
   * @param port the value of field 'port'.
   */
  public void setPort(int port) {
    this._port = port;
    // Setting any value, 0 included, marks the port as present.
    this._has_port = true;
  } //-- void setPort(int)

  /**
   * Method unmarshal
   * 
   * @param in
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.LDAPConnectionComplexType
   */
  public static nl.ixvodex.fews.castor.LDAPConnectionComplexType unmarshalLDAPConnectionComplexType(Reader in) throws MarshalException, ValidationException {
    return (nl.ixvodex.fews.castor.LDAPConnectionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LDAPConnectionComplexType.class, in);
  } //-- nl.ixvodex.fews.castor.LDAPConnectionComplexType unmarshalLDAPConnectionComplexType(Reader)

  /**
   * Method validate
   */
  public void validate() throws ValidationException {
    Validator validator = new Validator();
    // Checks this object against the constraints Castor holds for this class. The first violation
    // is thrown.
    validator.validate(this);
  } //-- void validate()

}
