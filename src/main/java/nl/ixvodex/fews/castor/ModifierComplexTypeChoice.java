package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModifierComplexTypeChoice.
 */
public class ModifierComplexTypeChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _synchLevelList;

	private java.util.ArrayList _logTypeList;

	/**
	 * This is meaningful only while _has_onlyActive is true. Unset, it holds the default false,
	 * which the value alone cannot tell from an explicit false.
	 */
	private boolean _onlyActive;

	/**
	 * keeps track of state for field: _onlyActive
	 */
	private boolean _has_onlyActive;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModifierComplexTypeChoice() {
		super();
		// Both lists start empty rather than null. They hold Integer objects, and the int getters
		// unbox with an Integer cast, so only these methods should add to them.
		_synchLevelList = new ArrayList();
		_logTypeList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/
	/**
	 * 
	 * 
	 * @param vLogType
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addLogType(int vLogType)
			throws java.lang.IndexOutOfBoundsException {
		// The int is boxed because the raw list holds objects. Duplicates are kept.
		_logTypeList.add(new Integer(vLogType));
	} // -- void addLogType(int)

	/**
	 * 
	 * 
	 * @param index
	 * @param vLogType
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addLogType(int index, int vLogType)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size, otherwise the list throws
		// IndexOutOfBoundsException.
		_logTypeList.add(index, new Integer(vLogType));
	} // -- void addLogType(int, int)

	/**
	 * 
	 * 
	 * @param vSynchLevel
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addSynchLevel(int vSynchLevel)
			throws java.lang.IndexOutOfBoundsException {
		_synchLevelList.add(new Integer(vSynchLevel));
	} // -- void addSynchLevel(int)

	/**
	 * 
	 * 
	 * @param index
	 * @param vSynchLevel
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addSynchLevel(int index, int vSynchLevel)
			throws java.lang.IndexOutOfBoundsException {
		_synchLevelList.add(index, new Integer(vSynchLevel));
	} // -- void addSynchLevel(int, int)

	public void clearLogType() {
		_logTypeList.clear();
	} // -- void clearLogType()

	public void clearSynchLevel() {
		_synchLevelList.clear();
	} // -- void clearSynchLevel()

	/**
	 * Method enumerateLogType.
	 * 
	 * @return an Enumeration over all int elements
	 */
	public java.util.Enumeration enumerateLogType() {
		// Despite the int in the description, the enumeration yields Integer objects. It wraps the
		// live iterator, so changing the list meanwhile makes it fail.
		return new org.exolab.castor.util.IteratorEnumeration(_logTypeList
				.iterator());
	} // -- java.util.Enumeration enumerateLogType()

	/**
	 * Method enumerateSynchLevel.
	 * 
	 * @return an Enumeration over all int elements
	 */
	public java.util.Enumeration enumerateSynchLevel() {
		return new org.exolab.castor.util.IteratorEnumeration(_synchLevelList
				.iterator());
	} // -- java.util.Enumeration enumerateSynchLevel()

	/**
	 * Returns the value of field 'logType'.
	 * 
	 * @param index
	 * @return the value of field 'logType'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public int getLogType(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _logTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size passes the check above, and the list's get then throws
		// IndexOutOfBoundsException, so only 0 to size-1 returns a value.
		return ((Integer) _logTypeList.get(index)).intValue();
	} // -- int getLogType(int)

	/**
	 * Returns the value of field 'logType'.
	 * 
	 * @return the value of field 'logType'.
	 */
	public int[] getLogType() {
		int size = _logTypeList.size();
		// A new int array is built on each call, so writing into it never changes the list.
		int[] mArray = new int[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = ((Integer) _logTypeList.get(index)).intValue();
		}

		return mArray;
	} // -- int[] getLogType()

	/**
	 * Method getLogTypeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLogTypeCount() {
		return _logTypeList.size();
	} // -- int getLogTypeCount()

	/**
	 * Returns the value of field 'onlyActive'.
	 * 
	 * @return the value of field 'onlyActive'.
	 */
	public boolean getOnlyActive() {
		// This returns false when the field was never set. Use hasOnlyActive to tell that from an
		// explicit false.
		return _onlyActive;
	} // -- boolean getOnlyActive()

	/**
	 * Returns the value of field 'synchLevel'.
	 * 
	 * @param index
	 * @return the value of field 'synchLevel'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public int getSynchLevel(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _synchLevelList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return ((Integer) _synchLevelList.get(index)).intValue();
	} // -- int getSynchLevel(int)

	/**
	 * Returns the value of field 'synchLevel'.
	 * 
	 * @return the value of field 'synchLevel'.
	 */
	public int[] getSynchLevel() {
		int size = _synchLevelList.size();
		int[] mArray = new int[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = ((Integer) _synchLevelList.get(index)).intValue();
		}

		return mArray;
	} // -- int[] getSynchLevel()

	/**
	 * Method getSynchLevelCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSynchLevelCount() {
		return _synchLevelList.size();
	} // -- int getSynchLevelCount()

	/**
	 * Method hasOnlyActive.
	 * 
	 * @return true if the field 'onlyActive' has been set
	 */
	public boolean hasOnlyActive() {
		return _has_onlyActive;
	} // -- boolean hasOnlyActive()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Failure detail is dropped. Call validate for the reason.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeLogType.
	 * 
	 * @param vLogType
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLogType(int vLogType) {
		// Boxing selects remove(Object), which deletes the first element equal to the value.
		// Passing the plain int would pick remove(int) and delete by position instead, e.g.
		// removeLogType(2) would drop the third entry.
		boolean removed = _logTypeList.remove(new Integer(vLogType));
		return removed;
	} // -- boolean removeLogType(int)

	/**
	 * Method removeSynchLevel.
	 * 
	 * @param vSynchLevel
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSynchLevel(int vSynchLevel) {
		// The Integer box keeps this a removal by value, not by position. Only the first match
		// goes.
		boolean removed = _synchLevelList.remove(new Integer(vSynchLevel));
		return removed;
	} // -- boolean removeSynchLevel(int)

	/**
	 * 
	 * 
	 * @param index
	 * @param vLogType
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setLogType(int index, int vLogType)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _logTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// An index equal to the size reaches the list, whose set throws IndexOutOfBoundsException.
		_logTypeList.set(index, new Integer(vLogType));
	} // -- void setLogType(int, int)

	/**
	 * 
	 * 
	 * @param logTypeArray
	 */
	public void setLogType(int[] logTypeArray) {
		// -- copy array
		_logTypeList.clear();

		// The list is already cleared, so a null array leaves it empty and then throws
		// NullPointerException here.
		for (int i = 0; i < logTypeArray.length; i++) {
			_logTypeList.add(new Integer(logTypeArray[i]));
		}
	} // -- void setLogType(int[])

	/**
	 * Sets the value of field 'onlyActive'.
	 * 
	 * @param onlyActive
	 *            the value of field 'onlyActive'.
	 */
	public void setOnlyActive(boolean onlyActive) {
		_onlyActive = onlyActive;
		// This flag is set together with the value, so hasOnlyActive reports true from here on,
		// even after setting false. Nothing in this class clears it.
		_has_onlyActive = true;
	} // -- void setOnlyActive(boolean)

	/**
	 * 
	 * 
	 * @param index
	 * @param vSynchLevel
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setSynchLevel(int index, int vSynchLevel)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _synchLevelList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_synchLevelList.set(index, new Integer(vSynchLevel));
	} // -- void setSynchLevel(int, int)

	/**
	 * 
	 * 
	 * @param synchLevelArray
	 */
	public void setSynchLevel(int[] synchLevelArray) {
		// -- copy array
		_synchLevelList.clear();

		for (int i = 0; i < synchLevelArray.length; i++) {
			_synchLevelList.add(new Integer(synchLevelArray[i]));
		}
	} // -- void setSynchLevel(int[])

	/**
	 * Method unmarshalModifierComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ModifierComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.ModifierComplexTypeChoice unmarshalModifierComplexTypeChoice(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the type the unmarshaller is asked to build.
		return (nl.ixvodex.fews.castor.ModifierComplexTypeChoice) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ModifierComplexTypeChoice.class,
						reader);
	} // -- nl.ixvodex.fews.castor.ModifierComplexTypeChoice
	// unmarshalModifierComplexTypeChoice(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
