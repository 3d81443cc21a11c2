/*
 * Holds the permission settings that Castor binds to XML: an optional default user string and an
 * enable flag that carries a separate presence marker. setEnablePermissions sets both the value
 * and the marker, while deleteEnablePermissions clears only the marker, so getEnablePermissions
 * still returns the last value, or false if none was set. validate runs Castor's Validator on the
 * object, and isValid turns a ValidationException into false. The marshal and unmarshal methods
 * write and read XML through Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Unmarshaller;

public class WebServicesPermissionsComplexType implements java.io.Serializable {
  private java.lang.String _defaultUser;

  private boolean _enablePermissions = false;

  /**
   * True only after setEnablePermissions, so an absent element can be told apart from an explicit
   * false.
   */
  private boolean _has_enablePermissions;

  public void deleteEnablePermissions() {
    this._has_enablePermissions = false;
  }

  public java.lang.String getDefaultUser() {
    return this._defaultUser;
  }

  public boolean getEnablePermissions() {
    return this._enablePermissions;
  }

  public boolean hasEnablePermissions() {
    return this._has_enablePermissions;
  }

  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  public void setDefaultUser(java.lang.String defaultUser) {
    this._defaultUser = defaultUser;
  }

  public void setEnablePermissions(boolean enablePermissions) {
    this._enablePermissions = enablePermissions;
    this._has_enablePermissions = true;
  }

  public static WebServicesPermissionsComplexType unmarshalWebServicesPermissionsComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (WebServicesPermissionsComplexType) Unmarshaller.unmarshal(WebServicesPermissionsComplexType.class, reader);
  }

  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }
}
