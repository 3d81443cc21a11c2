package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FewsAdapterLauncherComplexType.
 */
public class FewsAdapterLauncherComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _description.
	 */
	private java.lang.String _description;

	/**
	 * Field _workingDir.
	 */
	private java.lang.String _workingDir;

	/**
	 * Field _splashPictureFile.
	 */
	private java.lang.String _splashPictureFile;

	/**
	 * Field _executeActivityList.
	 */
	private java.util.ArrayList _executeActivityList;

	/**
	 * Field _logConfigFile.
	 */
	private java.lang.String _logConfigFile;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FewsAdapterLauncherComplexType() {
		super();
		// The list is created here so every collection method can use it without a null check; a
		// new instance starts with zero execute activities.
		_executeActivityList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Appends an execute activity to the collection.
	 * 
	 * @param vExecuteActivity
	 */
	public void addExecuteActivity(
			ExecuteActivityComplexType vExecuteActivity)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null is accepted because ArrayList allows it, and the same activity
		// instance may be added more than once.
		_executeActivityList.add(vExecuteActivity);
	}

	/**
	 * Inserts an execute activity at the given index.
	 * 
	 * @param index
	 * @param vExecuteActivity
	 */
	public void addExecuteActivity(
			int index,
			ExecuteActivityComplexType vExecuteActivity)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts 0 to size inclusive, so an index equal to the count appends. Any other
		// index throws IndexOutOfBoundsException and leaves the list unchanged.
		_executeActivityList.add(index, vExecuteActivity);
	}

	/**
	 * Method clearExecuteActivity.
	 */
	public void clearExecuteActivity() {
		_executeActivityList.clear();
	}

	/**
	 * Method enumerateExecuteActivity.
	 * 
	 * @return an Enumeration over all
	 *         ExecuteActivityComplexType elements
	 */
	public java.util.Enumeration enumerateExecuteActivity() {
		// The enumeration walks the live list, so adding or removing activities before it finishes
		// makes the underlying iterator fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_executeActivityList.iterator());
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Method getExecuteActivity.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return ExecuteActivityComplexType
	 */
	public ExecuteActivityComplexType getExecuteActivity(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _executeActivityList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The raw list is cast on read. It holds only ExecuteActivityComplexType as long as
		// entries go in through the typed add and set methods.
		return (ExecuteActivityComplexType) _executeActivityList
				.get(index);
	}

	/**
	 * Method getExecuteActivity.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return ExecuteActivityComplexType[]
	 */
	public ExecuteActivityComplexType[] getExecuteActivity() {
		int size = _executeActivityList.size();
		// A fresh array is built on each call, so changing it does not touch the list, but the
		// activity objects themselves are shared. An empty list yields a zero-length array, never
		// null.
		ExecuteActivityComplexType[] mArray = new ExecuteActivityComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ExecuteActivityComplexType) _executeActivityList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getExecuteActivityCount.
	 * 
	 * @return the size of this collection
	 */
	public int getExecuteActivityCount() {
		return _executeActivityList.size();
	}

	/**
	 * Returns the value of field 'logConfigFile'.
	 * 
	 * @return the value of field 'LogConfigFile'.
	 */
	public java.lang.String getLogConfigFile() {
		return this._logConfigFile;
	}

	/**
	 * Returns the value of field 'splashPictureFile'.
	 * 
	 * @return the value of field 'SplashPictureFile'.
	 */
	public java.lang.String getSplashPictureFile() {
		return this._splashPictureFile;
	}

	/**
	 * Returns the value of field 'workingDir'.
	 * 
	 * @return the value of field 'WorkingDir'.
	 */
	public java.lang.String getWorkingDir() {
		return this._workingDir;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; any other exception raised during
			// validation still propagates.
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
		// Castor builds the XML from this object's getters; a ValidationException means the object
		// failed schema checks while being written.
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
	 * Method removeExecuteActivity.
	 * 
	 * @param vExecuteActivity
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeExecuteActivity(
			ExecuteActivityComplexType vExecuteActivity) {
		// Removes only the first entry equal to the argument. Returns false and leaves the list
		// unchanged when there is no match.
		boolean removed = _executeActivityList
				.remove(vExecuteActivity);
		return removed;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		// The value is stored as given, null included; nothing here checks it.
		this._description = description;
	}

	/**
	 * Replaces the execute activity at the given index.
	 * 
	 * @param index
	 * @param vExecuteActivity
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setExecuteActivity(
			int index,
			ExecuteActivityComplexType vExecuteActivity)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _executeActivityList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_executeActivityList.set(index, vExecuteActivity);
	}

	/**
	 * Replaces the whole collection with the given array.
	 * 
	 * @param executeActivityArray
	 */
	public void setExecuteActivity(
			ExecuteActivityComplexType[] executeActivityArray) {
		// -- copy array
		_executeActivityList.clear();

		// The list is cleared before the loop, so a null array throws NullPointerException after
		// the old activities are gone. An empty array leaves the list empty. The array is not
		// kept, but its elements are added by reference.
		for (int i = 0; i < executeActivityArray.length; i++) {
			_executeActivityList.add(executeActivityArray[i]);
		}
	}

	/**
	 * Sets the value of field 'logConfigFile'.
	 * 
	 * @param logConfigFile the value of field 'logConfigFile'.
	 */
	public void setLogConfigFile(java.lang.String logConfigFile) {
		this._logConfigFile = logConfigFile;
	}

	/**
	 * Sets the value of field 'splashPictureFile'.
	 * 
	 * @param splashPictureFile the value of field
	 *            'splashPictureFile'.
	 */
	public void setSplashPictureFile(
			java.lang.String splashPictureFile) {
		this._splashPictureFile = splashPictureFile;
	}

	/**
	 * Sets the value of field 'workingDir'.
	 * 
	 * @param workingDir the value of field 'workingDir'.
	 */
	public void setWorkingDir(java.lang.String workingDir) {
		this._workingDir = workingDir;
	}

	/**
	 * Method unmarshalFewsAdapterLauncherComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 *         null or if any SAXException is thrown during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 * @return the unmarshaled
	 *         FewsAdapterLauncherComplexType
	 */
	public static nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType unmarshalFewsAdapterLauncherComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Reads one XML document from the reader into a new instance. The cast holds because this
		// class is passed as the target type.
		return (nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType.class,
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
