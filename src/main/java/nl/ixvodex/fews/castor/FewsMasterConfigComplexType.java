package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FewsMasterConfigComplexType.
 */
public class FewsMasterConfigComplexType implements
		java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _queueconnection.
	 */
	private nl.ixvodex.fews.castor.QueueConnectionComplexType _queueconnection;

	/**
	 * Field _defaultMcId.
	 */
	private java.lang.String _defaultMcId;

	/**
	 * Field _mcList.
	 */
	private java.util.ArrayList _mcList;

	/**
	 * Field _database.
	 */
	private nl.ixvodex.fews.castor.DatabaseComplexType _database;

	/**
	 * Field _synchronisation.
	 */
	private nl.ixvodex.fews.castor.SynchronisationComplexType _synchronisation;

	/**
	 * Field _login.
	 */
	private nl.ixvodex.fews.castor.LoginComplexType _login;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FewsMasterConfigComplexType() {
		super();
		// The MC list is created here so collection methods need no null check. Every other field
		// stays null until set or unmarshalled.
		_mcList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Appends an MC to the collection.
	 * 
	 * @param vMc
	 */
	public void addMc(MCComplexType vMc)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate MC entries are accepted.
		_mcList.add(vMc);
	}

	/**
	 * Inserts an MC at the given index.
	 * 
	 * @param index
	 * @param vMc
	 */
	public void addMc(int index, MCComplexType vMc)
			throws java.lang.IndexOutOfBoundsException {
		// Indexes 0 to size are accepted, and size appends. Others throw IndexOutOfBoundsException
		// and leave the list unchanged.
		_mcList.add(index, vMc);
	}

	/**
	 * Method clearMc.
	 */
	public void clearMc() {
		_mcList.clear();
	}

	/**
	 * Method enumerateMc.
	 * 
	 * @return an Enumeration over all MCComplexType elements
	 */
	public java.util.Enumeration enumerateMc() {
		// The enumeration is backed by the live list, so changing the list mid-enumeration fails
		// with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_mcList.iterator());
	}

	/**
	 * Returns the value of field 'database'.
	 * 
	 * @return the value of field 'Database'.
	 */
	public nl.ixvodex.fews.castor.DatabaseComplexType getDatabase() {
		// Returns null when no database part has been set or read.
		return this._database;
	}

	/**
	 * Returns the value of field 'defaultMcId'.
	 * 
	 * @return the value of field 'DefaultMcId'.
	 */
	public java.lang.String getDefaultMcId() {
		return this._defaultMcId;
	}

	/**
	 * Returns the value of field 'login'.
	 * 
	 * @return the value of field 'Login'.
	 */
	public nl.ixvodex.fews.castor.LoginComplexType getLogin() {
		return this._login;
	}

	/**
	 * Method getMc.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return MCComplexType
	 */
	public MCComplexType getMc(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _mcList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast assumes only MCComplexType entries, which holds while they are added through
		// the typed methods.
		return (MCComplexType) _mcList.get(index);
	}

	/**
	 * Method getMc.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return MCComplexType[]
	 */
	public MCComplexType[] getMc() {
		int size = _mcList.size();
		// A fresh array per call. Changing it leaves the list alone, but the MC objects are
		// shared. An empty list gives a zero-length array.
		MCComplexType[] mArray = new MCComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MCComplexType) _mcList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMcCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMcCount() {
		return _mcList.size();
	}

	/**
	 * Returns the value of field 'queueconnection'.
	 * 
	 * @return the value of field 'Queueconnection'.
	 */
	public nl.ixvodex.fews.castor.QueueConnectionComplexType getQueueconnection() {
		return this._queueconnection;
	}

	/**
	 * Returns the value of field 'synchronisation'.
	 * 
	 * @return the value of field 'Synchronisation'.
	 */
	public nl.ixvodex.fews.castor.SynchronisationComplexType getSynchronisation() {
		return this._synchronisation;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException maps to false; other exceptions reach the caller.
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
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeMc.
	 * 
	 * @param vMc
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMc(MCComplexType vMc) {
		// Removes the first entry equal to vMc. Returns false with no change when absent.
		boolean removed = _mcList.remove(vMc);
		return removed;
	}

	/**
	 * Sets the value of field 'database'.
	 * 
	 * @param database the value of field 'database'.
	 */
	public void setDatabase(
			nl.ixvodex.fews.castor.DatabaseComplexType database) {
		this._database = database;
	}

	/**
	 * Sets the value of field 'defaultMcId'.
	 * 
	 * @param defaultMcId the value of field 'defaultMcId'.
	 */
	public void setDefaultMcId(java.lang.String defaultMcId) {
		// Stored as given. Nothing here checks it against the ids of the entries in the MC list.
		this._defaultMcId = defaultMcId;
	}

	/**
	 * Sets the value of field 'login'.
	 * 
	 * @param login the value of field 'login'.
	 */
	public void setLogin(
			nl.ixvodex.fews.castor.LoginComplexType login) {
		this._login = login;
	}

	/**
	 * Replaces the MC at the given index.
	 * 
	 * @param index
	 * @param vMc
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setMc(int index, MCComplexType vMc)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _mcList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_mcList.set(index, vMc);
	}

	/**
	 * Replaces the whole collection with the given array.
	 * 
	 * @param mcArray
	 */
	public void setMc(MCComplexType[] mcArray) {
		// -- copy array
		_mcList.clear();

		// The list is cleared first, so a null array throws NullPointerException after the old MC
		// entries are gone. The elements are added by reference.
		for (int i = 0; i < mcArray.length; i++) {
			_mcList.add(mcArray[i]);
		}
	}

	/**
	 * Sets the value of field 'queueconnection'.
	 * 
	 * @param queueconnection the value of field 'queueconnection'.
	 */
	public void setQueueconnection(
			nl.ixvodex.fews.castor.QueueConnectionComplexType queueconnection) {
		this._queueconnection = queueconnection;
	}

	/**
	 * Sets the value of field 'synchronisation'.
	 * 
	 * @param synchronisation the value of field 'synchronisation'.
	 */
	public void setSynchronisation(
			nl.ixvodex.fews.castor.SynchronisationComplexType synchronisation) {
		this._synchronisation = synchronisation;
	}

	/**
	 * Method unmarshalFewsMasterConfigComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 *         null or if any SAXException is thrown during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 * @return the unmarshaled
	 *         FewsMasterConfigComplexType
	 */
	public static nl.ixvodex.fews.castor.FewsMasterConfigComplexType unmarshalFewsMasterConfigComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Parses one document from the reader into a new instance; the cast matches the class
		// passed to Castor.
		return (nl.ixvodex.fews.castor.FewsMasterConfigComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.FewsMasterConfigComplexType.class,
						reader);
	}

	/**
	 * Validates this object against the schema.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
