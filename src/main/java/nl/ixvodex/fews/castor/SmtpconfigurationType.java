package nl.ixvodex.fews.castor;

/**
 * Class SmtpconfigurationType.
 */
@SuppressWarnings("all")
public class SmtpconfigurationType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _host;

    /**
     * The port is kept as text with a default of "25"; nothing in this class checks that it is
     * numeric.
     */
    private java.lang.String _port = "25";

    /**
     * This user name applies whenever no user attribute is supplied.
     */
    private java.lang.String _user = "FEWS MC System Alerter";

    private java.lang.String _password;

    private java.lang.String _passwordEnvironmentVariableKey;

    private java.lang.String _fromaddress;

    /**
     * A primitive boolean cannot be null, so _has_tls records whether tls was ever set. A false
     * value with _has_tls false means absent, not explicitly off.
     */
    private boolean _tls;

    /**
     * keeps track of state for field: _tls
     */
    private boolean _has_tls;


      //----------------/
     //- Constructors -/
    //----------------/

    public SmtpconfigurationType() {
        super();
        // The constructor applies the same defaults as the field initializers. An object read from
        // XML without port or user attributes therefore keeps these values.
        setPort("25");
        setUser("FEWS MC System Alerter");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteTls
     * 
     */
    public void deleteTls(
    ) {
        // Only the presence flag is cleared; _tls keeps its last value. getTls can return true
        // while hasTls is false, so check hasTls first.
        this._has_tls = false;
    }

    /**
     * Returns the value of field 'fromaddress'.
     * 
     * @return the value of field 'Fromaddress'.
     */
    public java.lang.String getFromaddress(
    ) {
        return this._fromaddress;
    }

    /**
     * Returns the value of field 'host'.
     * 
     * @return the value of field 'Host'.
     */
    public java.lang.String getHost(
    ) {
        return this._host;
    }

    /**
     * Returns the value of field 'password'.
     * 
     * @return the value of field 'Password'.
     */
    public java.lang.String getPassword(
    ) {
        return this._password;
    }

    /**
     * Returns the value of field 'passwordEnvironmentVariableKey'.
     * 
     * @return the value of field 'PasswordEnvironmentVariableKey'.
     */
    public java.lang.String getPasswordEnvironmentVariableKey(
    ) {
        return this._passwordEnvironmentVariableKey;
    }

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'Port'.
     */
    public java.lang.String getPort(
    ) {
        return this._port;
    }

    /**
     * Returns the value of field 'tls'.
     * 
     * @return the value of field 'Tls'.
     */
    public boolean getTls(
    ) {
        return this._tls;
    }

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public java.lang.String getUser(
    ) {
        return this._user;
    }

    /**
     * Method hasTls
     * 
     * @return true if the field 'tls' has been set
     */
    public boolean hasTls(
    ) {
        return this._has_tls;
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The reason for a failure is discarded here; call validate to get the exception message.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'fromaddress'.
     * 
     * @param fromaddress the value of field 'fromaddress'.
     */
    public void setFromaddress(
            final java.lang.String fromaddress) {
        this._fromaddress = fromaddress;
    }

    /**
     * Sets the value of field 'host'.
     * 
     * @param host the value of field 'host'.
     */
    public void setHost(
            final java.lang.String host) {
        this._host = host;
    }

    /**
     * Sets the value of field 'password'.
     * 
     * @param password the value of field 'password'.
     */
    public void setPassword(
            final java.lang.String password) {
        this._password = password;
    }

    /**
     * Sets the value of field 'passwordEnvironmentVariableKey'.
     * 
     * @param passwordEnvironmentVariableKey the value of field
     * 'passwordEnvironmentVariableKey'.
     */
    public void setPasswordEnvironmentVariableKey(
            final java.lang.String passwordEnvironmentVariableKey) {
        this._passwordEnvironmentVariableKey = passwordEnvironmentVariableKey;
    }

    /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(
            final java.lang.String port) {
        this._port = port;
    }

    /**
     * Sets the value of field 'tls'.
     * 
     * @param tls the value of field 'tls'.
     */
    public void setTls(
            final boolean tls) {
        // Setting tls to false still marks it as present, so it is written out explicitly.
        this._tls = tls;
        this._has_tls = true;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        this._user = user;
    }

    /**
     * Method unmarshalSmtpconfigurationType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SmtpconfigurationType
     */
    public static nl.ixvodex.fews.castor.SmtpconfigurationType unmarshalSmtpconfigurationType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on the unmarshaller returning an instance of the class it was asked
        // for.
        return (nl.ixvodex.fews.castor.SmtpconfigurationType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SmtpconfigurationType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new validator is created on each call and checks the descriptor's rules, for example a
        // missing host.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
