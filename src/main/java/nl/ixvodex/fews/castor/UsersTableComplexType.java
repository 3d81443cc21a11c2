package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Settings of a user table.
 * 
 */
public class UsersTableComplexType implements java.io.Serializable {

	// --------------------------------------------------------------
	// member variables
	// --------------------------------------------------------------

	/**
	 * Table from which user information can be obtained.
	 *  
	 */
	private java.lang.String _table;

	/**
	 * Column names in the table above. Null until set; the descriptor requires keyColumn and
	 * idColumn, while nameColumn may stay null.
	 */
	private java.lang.String _keyColumn;

	private java.lang.String _idColumn;

	private java.lang.String _nameColumn;

	// --------------------------------------------------------------
	// constructors
	// --------------------------------------------------------------

	public UsersTableComplexType() {
		super();
	}

	// --------------------------------------------------------------
	// methods
	// --------------------------------------------------------------

	/**
	 * Returns the value of field 'idColumn'.
	 * 
	 * @return the value of field 'idColumn'.
	 */
	public java.lang.String getIdColumn() {
		return this._idColumn;
	}

	/**
	 * Returns the value of field 'keyColumn'.
	 * 
	 * @return the value of field 'keyColumn'.
	 */
	public java.lang.String getKeyColumn() {
		return this._keyColumn;
	}

	/**
	 * Returns the value of field 'nameColumn'.
	 * 
	 * @return the value of field 'nameColumn'.
	 */
	public java.lang.String getNameColumn() {
		return this._nameColumn;
	}

	/**
	 * Returns the value of field 'table'. The field 'table' has the following
	 * description: Table from which user information can be obtained.
	 * 
	 * @return the value of field 'table'.
	 */
	public java.lang.String getTable() {
		return this._table;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; runtime exceptions from validate still
		// propagate to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Writes this object as XML; the declared ValidationException lets a schema violation stop
		// the write.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'idColumn'.
	 * 
	 * @param idColumn
	 *            the value of field 'idColumn'.
	 */
	public void setIdColumn(java.lang.String idColumn) {
		this._idColumn = idColumn;
	}

	/**
	 * Sets the value of field 'keyColumn'.
	 * 
	 * @param keyColumn
	 *            the value of field 'keyColumn'.
	 */
	public void setKeyColumn(java.lang.String keyColumn) {
		this._keyColumn = keyColumn;
	}

	/**
	 * Sets the value of field 'nameColumn'.
	 * 
	 * @param nameColumn
	 *            the value of field 'nameColumn'.
	 */
	public void setNameColumn(java.lang.String nameColumn) {
		this._nameColumn = nameColumn;
	}

	/**
	 * Sets the value of field 'table'. The field 'table' has the following
	 * description: Table from which user information can be obtained.
	 * 
	 * @param table
	 *            the value of field 'table'.
	 */
	public void setTable(java.lang.String table) {
		this._table = table;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.UsersTableComplexType
	 */
	public static nl.ixvodex.fews.castor.UsersTableComplexType unmarshalUsersTableComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, so the returned object matches this
		// cast.
		return (nl.ixvodex.fews.castor.UsersTableComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.UsersTableComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call checks the rules in UsersTableComplexTypeDescriptor: table,
		// keyColumn and idColumn present and non-empty, nameColumn non-empty when present.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
