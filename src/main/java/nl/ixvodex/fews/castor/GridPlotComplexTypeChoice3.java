package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GridPlotComplexTypeChoice3.
 */
public class GridPlotComplexTypeChoice3 implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _movingAverageTimeSpanList
	 */
	private java.util.ArrayList _movingAverageTimeSpanList;

	/**
	 * Field _movingAccumulationTimeSpanList
	 */
	private java.util.ArrayList _movingAccumulationTimeSpanList;

	/**
	 * Field _accumulationTimeSpanList
	 */
	private java.util.ArrayList _accumulationTimeSpanList;

	/**
	 * Field _accumulationTimeStepList
	 */
	private java.util.ArrayList _accumulationTimeStepList;

	/**
	 * Field _hideLastValueCheckBox
	 */
	private boolean _hideLastValueCheckBox;

	/**
	 * keeps track of state for field: _hideLastValueCheckBox
	 */
	private boolean _has_hideLastValueCheckBox;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotComplexTypeChoice3() {
		super();
		// All four lists are created here and never reassigned, so no accessor below checks them
		// for null.
		_movingAverageTimeSpanList = new java.util.ArrayList();
		_movingAccumulationTimeSpanList = new java.util.ArrayList();
		_accumulationTimeSpanList = new java.util.ArrayList();
		_accumulationTimeStepList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAccumulationTimeSpan(final TimeSpanComplexType vAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList accepts null and duplicates, so neither is rejected.
		this._accumulationTimeSpanList.add(vAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAccumulationTimeSpan(final int index, final TimeSpanComplexType vAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// An index from 0 to size inclusive is accepted by ArrayList; index equal to size appends,
		// anything else outside throws IndexOutOfBoundsException.
		this._accumulationTimeSpanList.add(index, vAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param vAccumulationTimeStep
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAccumulationTimeStep(final TimeStepComplexType vAccumulationTimeStep) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null and duplicate time steps are accepted.
		this._accumulationTimeStepList.add(vAccumulationTimeStep);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAccumulationTimeStep
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAccumulationTimeStep(final int index, final TimeStepComplexType vAccumulationTimeStep) throws java.lang.IndexOutOfBoundsException {
		// Valid indices run from 0 to size inclusive; size appends.
		this._accumulationTimeStepList.add(index, vAccumulationTimeStep);
	}

	/**
	 * 
	 * 
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMovingAccumulationTimeSpan(final TimeSpanComplexType vMovingAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null and duplicates are kept as given.
		this._movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMovingAccumulationTimeSpan(final int index, final TimeSpanComplexType vMovingAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// Valid indices run from 0 to size inclusive; later entries shift up by one.
		this._movingAccumulationTimeSpanList.add(index, vMovingAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param vMovingAverageTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMovingAverageTimeSpan(final TimeSpanComplexType vMovingAverageTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null and duplicates are kept as given.
		this._movingAverageTimeSpanList.add(vMovingAverageTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAverageTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMovingAverageTimeSpan(final int index, final TimeSpanComplexType vMovingAverageTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// Valid indices run from 0 to size inclusive; later entries shift up by one.
		this._movingAverageTimeSpanList.add(index, vMovingAverageTimeSpan);
	}

	/**
	 * Method clearAccumulationTimeSpan.
	 */
	public void clearAccumulationTimeSpan() {
		this._accumulationTimeSpanList.clear();
	}

	/**
	 * Method clearAccumulationTimeStep.
	 */
	public void clearAccumulationTimeStep() {
		this._accumulationTimeStepList.clear();
	}

	/**
	 * Method clearMovingAccumulationTimeSpan.
	 */
	public void clearMovingAccumulationTimeSpan() {
		this._movingAccumulationTimeSpanList.clear();
	}

	/**
	 * Method clearMovingAverageTimeSpan.
	 */
	public void clearMovingAverageTimeSpan() {
		this._movingAverageTimeSpanList.clear();
	}

	/**
	 * Method deleteHideLastValueCheckBox.
	 */
	public void deleteHideLastValueCheckBox() {
		// Only the flag is cleared. The stored value remains, and getHideLastValueCheckBox still
		// returns it.
		this._has_hideLastValueCheckBox = false;
	}

	/**
	 * Method enumerateAccumulationTimeSpan.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateAccumulationTimeSpan() {
		// The enumeration reads the live list; changing the list while it is consumed makes the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._accumulationTimeSpanList.iterator());
	}

	/**
	 * Method enumerateAccumulationTimeStep.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateAccumulationTimeStep() {
		// The enumeration reads the live list; modifying the list while it is being read throws
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._accumulationTimeStepList.iterator());
	}

	/**
	 * Method enumerateMovingAccumulationTimeSpan.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateMovingAccumulationTimeSpan() {
		// The enumeration reads the live list, with the same fail-fast rule on concurrent changes.
		return new org.exolab.castor.util.IteratorEnumeration(this._movingAccumulationTimeSpanList.iterator());
	}

	/**
	 * Method enumerateMovingAverageTimeSpan.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateMovingAverageTimeSpan() {
		// The enumeration reads the live list, with the same fail-fast rule on concurrent changes.
		return new org.exolab.castor.util.IteratorEnumeration(this._movingAverageTimeSpanList.iterator());
	}

	/**
	 * Method getAccumulationTimeSpan.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the TimeSpanComplexType at the given index
	 */
	public TimeSpanComplexType getAccumulationTimeSpan(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._accumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSpanComplexType) _accumulationTimeSpanList.get(index);
	}

	/**
	 * Method getAccumulationTimeSpan.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSpanComplexType[] getAccumulationTimeSpan() {
		// A zero-length typed array makes toArray allocate a new array of exact size. The array is
		// a snapshot, but the elements in it are the same objects.
		final TimeSpanComplexType[] array = new TimeSpanComplexType[0];
		return (TimeSpanComplexType[]) this._accumulationTimeSpanList.toArray(array);
	}

	/**
	 * Method getAccumulationTimeSpanCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAccumulationTimeSpanCount() {
		return this._accumulationTimeSpanList.size();
	}

	/**
	 * Method getAccumulationTimeStep.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the TimeStepComplexType at the given index
	 */
	public TimeStepComplexType getAccumulationTimeStep(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._accumulationTimeStepList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeStepComplexType) _accumulationTimeStepList.get(index);
	}

	/**
	 * Method getAccumulationTimeStep.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeStepComplexType[] getAccumulationTimeStep() {
		// The result is a new array; changing it does not change the list, but the elements are
		// shared.
		final TimeStepComplexType[] array = new TimeStepComplexType[0];
		return (TimeStepComplexType[]) this._accumulationTimeStepList.toArray(array);
	}

	/**
	 * Method getAccumulationTimeStepCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAccumulationTimeStepCount() {
		return this._accumulationTimeStepList.size();
	}

	/**
	 * Returns the value of field 'hideLastValueCheckBox'.
	 * 
	 * @return the value of field 'hideLastValueCheckBox'.
	 */
	public boolean getHideLastValueCheckBox() {
		// The field has no initializer, so it reads false until set, and it still returns the old
		// value after deleteHideLastValueCheckBox.
		return this._hideLastValueCheckBox;
	}

	/**
	 * Method getMovingAccumulationTimeSpan.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the TimeSpanComplexType at the given index
	 */
	public TimeSpanComplexType getMovingAccumulationTimeSpan(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._movingAccumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
	}

	/**
	 * Method getMovingAccumulationTimeSpan.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSpanComplexType[] getMovingAccumulationTimeSpan() {
		// The result is a new array of exact size; the elements are shared with the list.
		final TimeSpanComplexType[] array = new TimeSpanComplexType[0];
		return (TimeSpanComplexType[]) this._movingAccumulationTimeSpanList.toArray(array);
	}

	/**
	 * Method getMovingAccumulationTimeSpanCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMovingAccumulationTimeSpanCount() {
		return this._movingAccumulationTimeSpanList.size();
	}

	/**
	 * Method getMovingAverageTimeSpan.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the TimeSpanComplexType at the given index
	 */
	public TimeSpanComplexType getMovingAverageTimeSpan(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._movingAverageTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSpanComplexType) _movingAverageTimeSpanList.get(index);
	}

	/**
	 * Method getMovingAverageTimeSpan.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSpanComplexType[] getMovingAverageTimeSpan() {
		// The result is a new array of exact size; the elements are shared with the list.
		final TimeSpanComplexType[] array = new TimeSpanComplexType[0];
		return (TimeSpanComplexType[]) this._movingAverageTimeSpanList.toArray(array);
	}

	/**
	 * Method getMovingAverageTimeSpanCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMovingAverageTimeSpanCount() {
		return this._movingAverageTimeSpanList.size();
	}

	/**
	 * Method hasHideLastValueCheckBox.
	 * 
	 * @return true if the field HideLastValueCheckBox has been set
	 */
	public boolean hasHideLastValueCheckBox() {
		return this._has_hideLastValueCheckBox;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException is swallowed, so the caller only gets false and loses the
		// reason.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vAccumulationTimeSpan
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAccumulationTimeSpan(final TimeSpanComplexType vAccumulationTimeSpan) {
		// Only the first entry equal to the argument by equals is removed; duplicates after it
		// stay.
		final boolean removed = _accumulationTimeSpanList.remove(vAccumulationTimeSpan);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vAccumulationTimeStep
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAccumulationTimeStep(final TimeStepComplexType vAccumulationTimeStep) {
		// Only the first entry equal by equals is removed.
		final boolean removed = _accumulationTimeStepList.remove(vAccumulationTimeStep);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vMovingAccumulationTimeSpan
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMovingAccumulationTimeSpan(final TimeSpanComplexType vMovingAccumulationTimeSpan) {
		// Only the first entry equal by equals is removed.
		final boolean removed = _movingAccumulationTimeSpanList.remove(vMovingAccumulationTimeSpan);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param vMovingAverageTimeSpan
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMovingAverageTimeSpan(final TimeSpanComplexType vMovingAverageTimeSpan) {
		// Only the first entry equal by equals is removed.
		final boolean removed = _movingAverageTimeSpanList.remove(vMovingAverageTimeSpan);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAccumulationTimeSpan(final int index, final TimeSpanComplexType vAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._accumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._accumulationTimeSpanList.set(index, vAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param vAccumulationTimeSpanArray
	 */
	public void setAccumulationTimeSpan(final TimeSpanComplexType[] vAccumulationTimeSpanArray) {
		// -- copy array
		_accumulationTimeSpanList.clear();
		// The list is cleared before the array is read, so a null array leaves it empty and then
		// throws NullPointerException. Entries are copied one by one, so later changes to the
		// array do not reach the list.
		for (int i = 0; i < vAccumulationTimeSpanArray.length; i++) {
			this._accumulationTimeSpanList.add(vAccumulationTimeSpanArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAccumulationTimeStep
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAccumulationTimeStep(final int index, final TimeStepComplexType vAccumulationTimeStep) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._accumulationTimeStepList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._accumulationTimeStepList.set(index, vAccumulationTimeStep);
	}

	/**
	 * 
	 * 
	 * @param vAccumulationTimeStepArray
	 */
	public void setAccumulationTimeStep(final TimeStepComplexType[] vAccumulationTimeStepArray) {
		// -- copy array
		_accumulationTimeStepList.clear();
		// Same order as in the other array setters: the list is cleared before the array is read,
		// so a null array leaves the list empty and then throws. An empty array just empties the
		// list.
		for (int i = 0; i < vAccumulationTimeStepArray.length; i++) {
			this._accumulationTimeStepList.add(vAccumulationTimeStepArray[i]);
		}
	}

	/**
	 * Sets the value of field 'hideLastValueCheckBox'.
	 * 
	 * @param hideLastValueCheckBox
	 *            the value of field 'hideLastValueCheckBox'.
	 */
	public void setHideLastValueCheckBox(final boolean hideLastValueCheckBox) {
		this._hideLastValueCheckBox = hideLastValueCheckBox;
		// The flag is raised even for false, so an explicit false stays distinguishable from never
		// set.
		this._has_hideLastValueCheckBox = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setMovingAccumulationTimeSpan(final int index, final TimeSpanComplexType vMovingAccumulationTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._movingAccumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._movingAccumulationTimeSpanList.set(index, vMovingAccumulationTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param vMovingAccumulationTimeSpanArray
	 */
	public void setMovingAccumulationTimeSpan(final TimeSpanComplexType[] vMovingAccumulationTimeSpanArray) {
		// -- copy array
		_movingAccumulationTimeSpanList.clear();
		// The list is already cleared when the array is read, so a null array leaves it empty
		// before the exception.
		for (int i = 0; i < vMovingAccumulationTimeSpanArray.length; i++) {
			this._movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpanArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAverageTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setMovingAverageTimeSpan(final int index, final TimeSpanComplexType vMovingAverageTimeSpan) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._movingAverageTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._movingAverageTimeSpanList.set(index, vMovingAverageTimeSpan);
	}

	/**
	 * 
	 * 
	 * @param vMovingAverageTimeSpanArray
	 */
	public void setMovingAverageTimeSpan(final TimeSpanComplexType[] vMovingAverageTimeSpanArray) {
		// -- copy array
		_movingAverageTimeSpanList.clear();
		// The list is already cleared when the array is read, so a null array leaves it empty
		// before the exception.
		for (int i = 0; i < vMovingAverageTimeSpanArray.length; i++) {
			this._movingAverageTimeSpanList.add(vMovingAverageTimeSpanArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3
	 */
	public static nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3 unmarshalGridPlotComplexTypeChoice3(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on every call, so no validator state is carried between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
