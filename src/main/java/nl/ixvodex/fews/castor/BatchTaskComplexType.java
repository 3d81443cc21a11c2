package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BatchTaskComplexType.
 * 
 */
public class BatchTaskComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private nl.ixvodex.fews.castor.PeriodComplexType _period;

	/**
	 * Holds the interval or intervalTimeStep alternative; it is null until set, because nothing
	 * creates it here.
	 */
	private nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice _batchTaskComplexTypeChoice;

	/**
	 * List of overruling active module instance runs. */
	private java.util.ArrayList _overrulingActiveModuleInstanceRunsList;

	/**
	 * List of task-properties for the batchTasks. */
	private java.util.ArrayList _taskPropertiesList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public BatchTaskComplexType() {
		super();
		// Both lists are created here, so the list methods never meet null and each count starts
		// at zero.
		_overrulingActiveModuleInstanceRunsList = new ArrayList();
		_taskPropertiesList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vOverrulingActiveModuleInstanceRuns
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addOverrulingActiveModuleInstanceRuns(
			final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType vOverrulingActiveModuleInstanceRuns)
			throws java.lang.IndexOutOfBoundsException {
		// Nulls and duplicates are accepted, and runs keep insertion order.
		_overrulingActiveModuleInstanceRunsList.add(vOverrulingActiveModuleInstanceRuns);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOverrulingActiveModuleInstanceRuns
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addOverrulingActiveModuleInstanceRuns(
			final int index,
			final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType vOverrulingActiveModuleInstanceRuns)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0 to size is accepted by ArrayList. Size appends, and other values throw
		// IndexOutOfBoundsException without changing the list.
		_overrulingActiveModuleInstanceRunsList.add(index, vOverrulingActiveModuleInstanceRuns);
	}

	/**
	 * 
	 * 
	 * @param vTaskProperties
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTaskProperties(
			final nl.ixvodex.fews.castor.TaskPropertiesComplexType vTaskProperties)
			throws java.lang.IndexOutOfBoundsException {
		// Nulls and duplicates are accepted, and task properties keep insertion order.
		_taskPropertiesList.add(vTaskProperties);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTaskProperties
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTaskProperties(
			final int index,
			final nl.ixvodex.fews.castor.TaskPropertiesComplexType vTaskProperties)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0 to size is accepted by ArrayList. Size appends, and other values throw
		// IndexOutOfBoundsException without changing the list.
		_taskPropertiesList.add(index, vTaskProperties);
	}

	/**
	 * Method clearOverrulingActiveModuleInstanceRuns.
	 */
	public void clearOverrulingActiveModuleInstanceRuns() {
		_overrulingActiveModuleInstanceRunsList.clear();
	}

	/**
	 * Method clearTaskProperties.
	 */
	public void clearTaskProperties() {
		_taskPropertiesList.clear();
	}

	/**
	 * Method enumerateOverrulingActiveModuleInstanceRuns.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateOverrulingActiveModuleInstanceRuns() {
		// This wraps the live list's iterator. Changing the runs during enumeration can cause
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_overrulingActiveModuleInstanceRunsList.iterator());
	}

	/**
	 * Method enumerateTaskProperties.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.TaskPropertiesComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateTaskProperties() {
		// This wraps the live list's iterator. Changing the task properties during enumeration can
		// cause ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_taskPropertiesList.iterator());
	}

	/**
	 * Returns the value of field 'batchTaskComplexTypeChoice'.
	 * 
	 * @return the value of field 'BatchTaskComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice getBatchTaskComplexTypeChoice() {
		return this._batchTaskComplexTypeChoice;
	}

	/**
	 * Method getOverrulingActiveModuleInstanceRuns.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType
	 *         at the given index
	 */
	public nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType getOverrulingActiveModuleInstanceRuns(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _overrulingActiveModuleInstanceRunsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every path into this private list takes an
		// OverrulingModuleInstanceRunKeyComplexType.
		return (nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType) _overrulingActiveModuleInstanceRunsList
				.get(index);
	}

	/**
	 * Method getOverrulingActiveModuleInstanceRuns.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType[] getOverrulingActiveModuleInstanceRuns() {
		final int size = _overrulingActiveModuleInstanceRunsList.size();
		// This is a new array per call, sharing the run objects with the list. With no runs it has
		// length zero, never null.
		final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType[] mArray = new nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType) _overrulingActiveModuleInstanceRunsList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getOverrulingActiveModuleInstanceRunsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getOverrulingActiveModuleInstanceRunsCount() {
		return _overrulingActiveModuleInstanceRunsList.size();
	}

	/**
	 * Returns the value of field 'period'.
	 * 
	 * @return the value of field 'Period'.
	 */
	public nl.ixvodex.fews.castor.PeriodComplexType getPeriod() {
		// The period is null until set; the constructor creates only the two lists.
		return this._period;
	}

	/**
	 * Method getTaskProperties.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.TaskPropertiesComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.TaskPropertiesComplexType getTaskProperties(
			final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _taskPropertiesList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every path into this private list takes a
		// TaskPropertiesComplexType.
		return (nl.ixvodex.fews.castor.TaskPropertiesComplexType) _taskPropertiesList
				.get(index);
	}

	/**
	 * Method getTaskProperties.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.TaskPropertiesComplexType[] getTaskProperties() {
		final int size = _taskPropertiesList.size();
		// This is a new array per call, sharing the task-property objects with the list. With none
		// it has length zero.
		final nl.ixvodex.fews.castor.TaskPropertiesComplexType[] mArray = new nl.ixvodex.fews.castor.TaskPropertiesComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TaskPropertiesComplexType) _taskPropertiesList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTaskPropertiesCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTaskPropertiesCount() {
		return _taskPropertiesList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException is mapped to false; anything else thrown during validation
			// reaches the caller.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeOverrulingActiveModuleInstanceRuns.
	 * 
	 * @param vOverrulingActiveModuleInstanceRuns
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeOverrulingActiveModuleInstanceRuns(
			final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType vOverrulingActiveModuleInstanceRuns) {
		// Only the first run equal under equals is removed. Returns false when no run matched.
		final boolean removed = _overrulingActiveModuleInstanceRunsList.remove(vOverrulingActiveModuleInstanceRuns);
		return removed;
	}

	/**
	 * Method removeTaskProperties.
	 * 
	 * @param vTaskProperties
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTaskProperties(
			final nl.ixvodex.fews.castor.TaskPropertiesComplexType vTaskProperties) {
		// Only the first task-properties entry equal under equals is removed. Returns false when
		// none matched.
		final boolean removed = _taskPropertiesList.remove(vTaskProperties);
		return removed;
	}

	/**
	 * Sets the value of field 'batchTaskComplexTypeChoice'.
	 * 
	 * @param batchTaskComplexTypeChoice
	 *            the value of field 'batchTaskComplexTypeChoice'.
	 */
	public void setBatchTaskComplexTypeChoice(
			final nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice batchTaskComplexTypeChoice) {
		this._batchTaskComplexTypeChoice = batchTaskComplexTypeChoice;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOverrulingActiveModuleInstanceRuns
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setOverrulingActiveModuleInstanceRuns(
			final int index,
			final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType vOverrulingActiveModuleInstanceRuns)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _overrulingActiveModuleInstanceRunsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The element is replaced in place; the run count is unchanged.
		_overrulingActiveModuleInstanceRunsList.set(index, vOverrulingActiveModuleInstanceRuns);
	}

	/**
	 * 
	 * 
	 * @param vOverrulingActiveModuleInstanceRunsArray
	 */
	public void setOverrulingActiveModuleInstanceRuns(
			final nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType[] vOverrulingActiveModuleInstanceRunsArray) {
		// -- copy array
		_overrulingActiveModuleInstanceRunsList.clear();

		// The runs were already cleared, so a null array throws NullPointerException after the old
		// runs are gone. An empty array leaves none.
		for (int i = 0; i < vOverrulingActiveModuleInstanceRunsArray.length; i++) {
			_overrulingActiveModuleInstanceRunsList.add(vOverrulingActiveModuleInstanceRunsArray[i]);
		}
	}

	/**
	 * Sets the value of field 'period'.
	 * 
	 * @param period
	 *            the value of field 'period'.
	 */
	public void setPeriod(final nl.ixvodex.fews.castor.PeriodComplexType period) {
		this._period = period;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTaskProperties
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTaskProperties(
			final int index,
			final nl.ixvodex.fews.castor.TaskPropertiesComplexType vTaskProperties)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _taskPropertiesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The element is replaced in place; the task-properties count is unchanged.
		_taskPropertiesList.set(index, vTaskProperties);
	}

	/**
	 * 
	 * 
	 * @param vTaskPropertiesArray
	 */
	public void setTaskProperties(
			final nl.ixvodex.fews.castor.TaskPropertiesComplexType[] vTaskPropertiesArray) {
		// -- copy array
		_taskPropertiesList.clear();

		// The task properties were already cleared, so a null array throws NullPointerException
		// after they are gone. An empty array leaves none.
		for (int i = 0; i < vTaskPropertiesArray.length; i++) {
			_taskPropertiesList.add(vTaskPropertiesArray[i]);
		}
	}

	/**
	 * Method unmarshalBatchTaskComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.BatchTaskComplexType
	 */
	public static nl.ixvodex.fews.castor.BatchTaskComplexType unmarshalBatchTaskComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.BatchTaskComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.BatchTaskComplexType.class,
						reader);
	}

	/**
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator is created per call, so nothing is cached between validations.
		validator.validate(this);
	}

}
