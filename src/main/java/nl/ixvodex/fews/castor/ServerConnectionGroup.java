package nl.ixvodex.fews.castor;

/**
 * Class ServerConnectionGroup.
 */
@SuppressWarnings("all")
public class ServerConnectionGroup implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _databaseServer
	 */
	private nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType _databaseServer;

	/**
	 * Field _jmsServer
	 */
	private nl.ixvodex.fews.castor.JMSServerInstallComplexType _jmsServer;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ServerConnectionGroup() {
		// Both fields start null. The descriptor makes databaseServer required, so a fresh
		// instance fails validate until it is set. jmsServer may stay null.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'databaseServer'.
	 * 
	 * @return the value of field 'DatabaseServer'.
	 */
	public nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType getDatabaseServer() {
		return this._databaseServer;
	}

	/**
	 * Returns the value of field 'jmsServer'.
	 * 
	 * @return the value of field 'JmsServer'.
	 */
	public nl.ixvodex.fews.castor.JMSServerInstallComplexType getJmsServer() {
		return this._jmsServer;
	}

	/**
	 * Method isValid
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Reports validity without throwing. Only ValidationException becomes false.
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
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Writes this object as XML through Castor, using the ServerConnectionGroupDescriptor
		// field rules.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'databaseServer'.
	 * 
	 * @param databaseServer
	 *            the value of field 'databaseServer'.
	 */
	public void setDatabaseServer(nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType databaseServer) {
		// No null check. Setting null makes the instance invalid again because databaseServer is
		// required.
		this._databaseServer = databaseServer;
	}

	/**
	 * Sets the value of field 'jmsServer'.
	 * 
	 * @param jmsServer
	 *            the value of field 'jmsServer'.
	 */
	public void setJmsServer(nl.ixvodex.fews.castor.JMSServerInstallComplexType jmsServer) {
		this._jmsServer = jmsServer;
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ServerConnectionGroup
	 */
	public static nl.ixvodex.fews.castor.ServerConnectionGroup unmarshalServerConnectionGroup(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Static factory. The cast relies on Unmarshaller returning the class it was given.
		return (nl.ixvodex.fews.castor.ServerConnectionGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ServerConnectionGroup.class, reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call. The required-field rule is in the descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
