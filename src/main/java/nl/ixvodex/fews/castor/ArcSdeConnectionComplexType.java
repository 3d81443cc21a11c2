package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ArcSdeConnectionComplexType.
 */
@SuppressWarnings({"all"})
public class ArcSdeConnectionComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _id
	 */
	private String _id;

	/**
	 * Field _server
	 */
	private String _server;

	/**
	 * Field _port. The default value is
	 * 5151.
	 */
	private int _port = 5151;

	/**
	 * keeps track of state for field: _port
	 */
	private boolean _has_port;

	/**
	 * Field _database
	 */
	private String _database;

	/**
	 * Field _user
	 */
	private String _user;

	/**
	 * Field _password
	 */
	private String _password;

	/**
	 * Field _userAndPassword.
	 */
	private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ArcSdeConnectionComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void deletePort() {
		// Only the flag is cleared. _port keeps its last value, so getPort still returns it
		// afterwards, and hasPort is the only sign that the port was removed.
		this._has_port = false;
	}

	/**
	 * Returns the value of field 'database'.
	 * 
	 * @return the value of field 'Database'.
	 */
	public String getDatabase() {
		return this._database;
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'password'.
	 * 
	 * @return the value of field 'Password'.
	 */
	public String getPassword() {
		return this._password;
	}

	/**
	 * Returns the value of field 'port'. The field 'port' has the
	 * following description: port
	 * 
	 * @return the value of field 'Port'.
	 */
	public int getPort() {
		// Returns 5151 when setPort has never been called, even though hasPort is still false.
		// Callers that must tell an explicit port from the default should check hasPort first.
		return this._port;
	}

	/**
	 * Returns the value of field 'server'. The field 'server' has
	 * the following description: server name
	 * 
	 * @return the value of field 'Server'.
	 */
	/**
	 * Returns the value of field 'userAndPassword'.
	 * 
	 * @return the value of field 'UserAndPassword'.
	 */
	public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword() {
		return this._userAndPassword;
	}

	/**
	 * Sets the value of field 'userAndPassword'.
	 * 
	 * @param userAndPassword the value of field 'userAndPassword'.
	 */
	public void setUserAndPassword(final nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
		this._userAndPassword = userAndPassword;
	}

	public String getServer() {
		return this._server;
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
	 * Method hasPort.
	 * 
	 * @return true if at least one Port has been added
	 */
	public boolean hasPort() {
		return this._has_port;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; any other exception thrown during
			// validation still reaches the caller.
			this.validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(final Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws IOException if an IOException occurs during marshaling
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'database'.
	 * 
	 * @param database the value of field 'database'.
	 */
	public void setDatabase(final String database) {
		this._database = database;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'password'.
	 * 
	 * @param password the value of field 'password'.
	 */
	public void setPassword(final String password) {
		this._password = password;
	}

	/**
	 * Sets the value of field 'port'. The field 'port' has the
	 * following description: port
	 * 
	 * @param port the value of field 'port'.
	 */
	public void setPort(final int port) {
		this._port = port;
		// Setting the flag together with the value lets hasPort report an explicit port, including
		// an explicit 5151 or 0.
		this._has_port = true;
	}

	/**
	 * Sets the value of field 'server'. The field 'server' has the
	 * following description: server name
	 * 
	 * @param server the value of field 'server'.
	 */
	public void setServer(final String server) {
		this._server = server;
	}

	/**
	 * Sets the value of field 'user'.
	 * 
	 * @param user the value of field 'user'.
	 */
	public void setUser(final String user) {
		this._user = user;
	}

	/**
	 * Method unmarshalArcSdeConnectionComplexType.
	 * 
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ArcSdeConnectionComplexType
	 */
	public static nl.ixvodex.fews.castor.ArcSdeConnectionComplexType unmarshalArcSdeConnectionComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		// The cast holds because the unmarshaller is asked for this class by name. Input that does
		// not fit it surfaces as one of the declared exceptions.
		return (nl.ixvodex.fews.castor.ArcSdeConnectionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArcSdeConnectionComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is made on each call, so no validation state carries over between
		// calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
