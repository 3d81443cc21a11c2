package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Installation of one system: the JMS server, the database server,
 * the master controller, the remote master controllers and the
 * forecasting shells.
 */
public class FewsInstallationComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _jmsServer.
	 */
	private nl.ixvodex.fews.castor.JMSServerInstallComplexType _jmsServer;

	/**
	 * Field _dbServer.
	 */
	private nl.ixvodex.fews.castor.DatabaseServerInstallComplexType _dbServer;

	/**
	 * Field _masterController.
	 */
	private nl.ixvodex.fews.castor.MasterControllerInstallComplexType _masterController;

	/**
	 * Field _remoteMasterControllerList.
	 */
	private java.util.ArrayList _remoteMasterControllerList;

	/**
	 * Field _forecastingShells.
	 */
	private nl.ixvodex.fews.castor.ForecastingShellInstallComplexType _forecastingShells;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FewsInstallationComplexType() {
		super();
		// Only the remote master controller list is created up front. The single-valued parts stay
		// null until set or read from XML.
		_remoteMasterControllerList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Appends a remote master controller to the collection.
	 * 
	 * @param vRemoteMasterController
	 */
	public void addRemoteMasterController(
			RemoteMasterControllerInstallComplexType vRemoteMasterController)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated instances are accepted because ArrayList allows
		// both.
		_remoteMasterControllerList.add(vRemoteMasterController);
	}

	/**
	 * Inserts a remote master controller at the given index.
	 * 
	 * @param index
	 * @param vRemoteMasterController
	 */
	public void addRemoteMasterController(
			int index,
			RemoteMasterControllerInstallComplexType vRemoteMasterController)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to size inclusive, and size appends. Others throw
		// IndexOutOfBoundsException with the list unchanged.
		_remoteMasterControllerList.add(index,
				vRemoteMasterController);
	}

	/**
	 * Method clearRemoteMasterController.
	 */
	public void clearRemoteMasterController() {
		_remoteMasterControllerList.clear();
	}

	/**
	 * Method enumerateRemoteMasterController.
	 * 
	 * @return an Enumeration over all
	 *         RemoteMasterControllerInstallComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateRemoteMasterController() {
		// Backed by the live list iterator, so changing the list while enumerating fails with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_remoteMasterControllerList.iterator());
	}

	/**
	 * Returns the value of field 'dbServer'.
	 * 
	 * @return the value of field 'DbServer'.
	 */
	public nl.ixvodex.fews.castor.DatabaseServerInstallComplexType getDbServer() {
		// Null until setDbServer is called or the value is unmarshalled; callers must handle the
		// missing case.
		return this._dbServer;
	}

	/**
	 * Returns the value of field 'forecastingShells'.
	 * 
	 * @return the value of field 'ForecastingShells'.
	 */
	public nl.ixvodex.fews.castor.ForecastingShellInstallComplexType getForecastingShells() {
		return this._forecastingShells;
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
	 * Returns the value of field 'masterController'.
	 * 
	 * @return the value of field 'MasterController'.
	 */
	public nl.ixvodex.fews.castor.MasterControllerInstallComplexType getMasterController() {
		return this._masterController;
	}

	/**
	 * Method getRemoteMasterController.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return RemoteMasterControllerInstallComplexType
	 */
	public RemoteMasterControllerInstallComplexType getRemoteMasterController(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _remoteMasterControllerList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast relies on entries having gone in through the typed add and set methods, since
		// the list itself is untyped.
		return (RemoteMasterControllerInstallComplexType) _remoteMasterControllerList
				.get(index);
	}

	/**
	 * Method getRemoteMasterController.Returns the contents of
	 * the collection in an Array.
	 * 
	 * @return RemoteMasterControllerInstallComplexType[]
	 */
	public RemoteMasterControllerInstallComplexType[] getRemoteMasterController() {
		int size = _remoteMasterControllerList.size();
		// Each call returns a new array, so edits to the array never reach the list. The
		// controller objects are shared, not copied. An empty list gives a zero-length array.
		RemoteMasterControllerInstallComplexType[] mArray = new RemoteMasterControllerInstallComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (RemoteMasterControllerInstallComplexType) _remoteMasterControllerList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getRemoteMasterControllerCount.
	 * 
	 * @return the size of this collection
	 */
	public int getRemoteMasterControllerCount() {
		return _remoteMasterControllerList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Converts only ValidationException into false; other exceptions pass through to the
			// caller.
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
		// Writes this object and its nested installation parts as XML. A ValidationException means
		// the content failed schema checks during writing.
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
	 * Method removeRemoteMasterController.
	 * 
	 * @param vRemoteMasterController
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeRemoteMasterController(
			RemoteMasterControllerInstallComplexType vRemoteMasterController) {
		// Uses equals to find the first matching entry. Returns false, with no change, when
		// nothing matches.
		boolean removed = _remoteMasterControllerList
				.remove(vRemoteMasterController);
		return removed;
	}

	/**
	 * Sets the value of field 'dbServer'.
	 * 
	 * @param dbServer the value of field 'dbServer'.
	 */
	public void setDbServer(
			nl.ixvodex.fews.castor.DatabaseServerInstallComplexType dbServer) {
		// Replaces the reference only; the previous object is not modified. Passing null clears
		// the part.
		this._dbServer = dbServer;
	}

	/**
	 * Sets the value of field 'forecastingShells'.
	 * 
	 * @param forecastingShells the value of field
	 *            'forecastingShells'.
	 */
	public void setForecastingShells(
			nl.ixvodex.fews.castor.ForecastingShellInstallComplexType forecastingShells) {
		this._forecastingShells = forecastingShells;
	}

	/**
	 * Sets the value of field 'jmsServer'.
	 * 
	 * @param jmsServer the value of field 'jmsServer'.
	 */
	public void setJmsServer(
			nl.ixvodex.fews.castor.JMSServerInstallComplexType jmsServer) {
		this._jmsServer = jmsServer;
	}

	/**
	 * Sets the value of field 'masterController'.
	 * 
	 * @param masterController the value of field
	 *            'masterController'.
	 */
	public void setMasterController(
			nl.ixvodex.fews.castor.MasterControllerInstallComplexType masterController) {
		this._masterController = masterController;
	}

	/**
	 * Replaces the remote master controller at the given index.
	 * 
	 * @param index
	 * @param vRemoteMasterController
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setRemoteMasterController(
			int index,
			RemoteMasterControllerInstallComplexType vRemoteMasterController)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _remoteMasterControllerList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_remoteMasterControllerList.set(index,
				vRemoteMasterController);
	}

	/**
	 * Replaces the whole collection with the given array.
	 * 
	 * @param remoteMasterControllerArray
	 */
	public void setRemoteMasterController(
			RemoteMasterControllerInstallComplexType[] remoteMasterControllerArray) {
		// -- copy array
		_remoteMasterControllerList.clear();

		// Clearing happens first, so a null array throws NullPointerException with the old
		// controllers already removed. The elements are added by reference, not copied.
		for (int i = 0; i < remoteMasterControllerArray.length; i++) {
			_remoteMasterControllerList
					.add(remoteMasterControllerArray[i]);
		}
	}

	/**
	 * Method unmarshalFewsInstallationComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 *         null or if any SAXException is thrown during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 * @return the unmarshaled
	 *         FewsInstallationComplexType
	 */
	public static nl.ixvodex.fews.castor.FewsInstallationComplexType unmarshalFewsInstallationComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Parses one document from the reader into a new instance; the cast matches the class
		// passed to Castor.
		return (nl.ixvodex.fews.castor.FewsInstallationComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.FewsInstallationComplexType.class,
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
