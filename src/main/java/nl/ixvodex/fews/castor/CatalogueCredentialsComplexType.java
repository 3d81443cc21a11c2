/*
 * Holds a catalogue URL and a UserAndPassword group and moves them to and from XML through Castor.
 * Castor reads and writes the fields through the getters and setters named in the matching
 * descriptor. validate applies that descriptor's rules, under which both fields are required, and
 * isValid turns a validation failure into false.
 */
package nl.ixvodex.fews.castor;

public class CatalogueCredentialsComplexType implements java.io.Serializable {

    private java.lang.String _url;
    private UserAndPassword _userAndPassword;

    public java.lang.String getUrl() {
        return this._url;
    }

    public UserAndPassword getUserAndPassword() {
        return this._userAndPassword;
    }

    /**
     * For example, an object that has a url but no userAndPassword fails the required check, so
     * this returns false.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setUrl(java.lang.String url) {
        this._url = url;
    }

    public void setUserAndPassword(UserAndPassword userAndPassword) {
        this._userAndPassword = userAndPassword;
    }

    public static nl.ixvodex.fews.castor.CatalogueCredentialsComplexType unmarshalCatalogueCredentialsComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns a plain Object, so the result is cast. Malformed input surfaces as
        // MarshalException and rule violations as ValidationException.
        return (nl.ixvodex.fews.castor.CatalogueCredentialsComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CatalogueCredentialsComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
