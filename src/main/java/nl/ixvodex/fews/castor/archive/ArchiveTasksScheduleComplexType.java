package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ArchiveTasksScheduleComplexType.
 */
@SuppressWarnings("unused")
public class ArchiveTasksScheduleComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _scheduledArchiveTaskList.
	 */
	private java.util.ArrayList _scheduledArchiveTaskList;

	/**
	 * Field _manualArchiveTaskList.
	 */
	private java.util.ArrayList _manualArchiveTaskList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ArchiveTasksScheduleComplexType() {
		super();
		// Both lists are created here and never reassigned, so the getters, counts and
		// enumerations never meet a null list; an empty list means no tasks of that kind.
		this._scheduledArchiveTaskList = new ArrayList();
		this._manualArchiveTaskList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vManualArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addManualArchiveTask(ManualArchiveTaskComplexType vManualArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; a plain ArrayList append does not throw the declared
		// IndexOutOfBoundsException.
		this._manualArchiveTaskList.add(vManualArchiveTask);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vManualArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addManualArchiveTask(int index, ManualArchiveTaskComplexType vManualArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add accepts an index from 0 up to the current count inclusive and shifts later
		// tasks one place right; other indexes throw.
		this._manualArchiveTaskList.add(index, vManualArchiveTask);
	}

	/**
	 * 
	 * 
	 * @param vScheduledArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addScheduledArchiveTask(ScheduledArchiveTaskComplexType vScheduledArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		this._scheduledArchiveTaskList.add(vScheduledArchiveTask);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vScheduledArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addScheduledArchiveTask(int index, ScheduledArchiveTaskComplexType vScheduledArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		this._scheduledArchiveTaskList.add(index, vScheduledArchiveTask);
	}

	/**
	 * Method clearManualArchiveTask.
	 */
	public void clearManualArchiveTask() {
		this._manualArchiveTaskList.clear();
	}

	/**
	 * Method clearScheduledArchiveTask.
	 */
	public void clearScheduledArchiveTask() {
		this._scheduledArchiveTaskList.clear();
	}

	/**
	 * Method enumerateManualArchiveTask.
	 * 
	 * @return an Enumeration over all possible elements of this vector
	 */
	public java.util.Enumeration enumerateManualArchiveTask() {
		// The enumeration walks the live list, so adding or removing tasks while it is in use
		// makes the underlying iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._manualArchiveTaskList.iterator());
	}

	/**
	 * Method enumerateScheduledArchiveTask.
	 * 
	 * @return an Enumeration over all possible elements of this vector
	 */
	public java.util.Enumeration enumerateScheduledArchiveTask() {
		return new org.exolab.castor.util.IteratorEnumeration(this._scheduledArchiveTaskList.iterator());
	}

	/**
	 * Method getManualArchiveTask.
	 * 
	 * @param index
	 * @return the value of the ManualArchiveTaskComplexType at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public ManualArchiveTaskComplexType getManualArchiveTask(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._manualArchiveTaskList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds as long as tasks enter the list only through the typed add and set
		// methods of this class.
		return (ManualArchiveTaskComplexType) _manualArchiveTaskList.get(index);
	}

	/**
	 * Method getManualArchiveTask.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public ManualArchiveTaskComplexType[] getManualArchiveTask() {
		// Returns a new array, so changing the array does not change the list, though the task
		// objects are shared. The descriptor's list handler reads the tasks for marshalling
		// through this method.
		int size = this._manualArchiveTaskList.size();
		ManualArchiveTaskComplexType[] mArray = new ManualArchiveTaskComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ManualArchiveTaskComplexType) _manualArchiveTaskList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getManualArchiveTaskCount.
	 * 
	 * @return the size of this collection
	 */
	public int getManualArchiveTaskCount() {
		return this._manualArchiveTaskList.size();
	}

	/**
	 * Method getScheduledArchiveTask.
	 * 
	 * @param index
	 * @return the value of the ScheduledArchiveTaskComplexType at the given
	 *         index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public ScheduledArchiveTaskComplexType getScheduledArchiveTask(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._scheduledArchiveTaskList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ScheduledArchiveTaskComplexType) _scheduledArchiveTaskList.get(index);
	}

	/**
	 * Method getScheduledArchiveTask.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ScheduledArchiveTaskComplexType[] getScheduledArchiveTask() {
		int size = this._scheduledArchiveTaskList.size();
		ScheduledArchiveTaskComplexType[] mArray = new ScheduledArchiveTaskComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ScheduledArchiveTaskComplexType) _scheduledArchiveTaskList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getScheduledArchiveTaskCount.
	 * 
	 * @return the size of this collection
	 */
	public int getScheduledArchiveTaskCount() {
		return this._scheduledArchiveTaskList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// validate reports failure only by exception; this turns any ValidationException into
		// false, so the reason is lost to the caller.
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
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Can fail with ValidationException when the object breaks the descriptor's rules, for
		// example with no scheduled task, since that element needs at least one.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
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
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeManualArchiveTask.
	 * 
	 * @param vManualArchiveTask
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeManualArchiveTask(ManualArchiveTaskComplexType vManualArchiveTask) {
		// ArrayList.remove uses equals and removes only the first match; returns false and changes
		// nothing when the task is absent.
		boolean removed = _manualArchiveTaskList.remove(vManualArchiveTask);
		return removed;
	}

	public boolean removeScheduledArchiveTask(ScheduledArchiveTaskComplexType vScheduledArchiveTask) {
		boolean removed = _scheduledArchiveTaskList.remove(vScheduledArchiveTask);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vManualArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void setManualArchiveTask(int index, ManualArchiveTaskComplexType vManualArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._manualArchiveTaskList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the task in place; the count stays the same.
		this._manualArchiveTaskList.set(index, vManualArchiveTask);
	}

	/**
	 * 
	 * 
	 * @param vManualArchiveTaskArray
	 */
	public void setManualArchiveTask(ManualArchiveTaskComplexType[] vManualArchiveTaskArray) {
		// -- copy array
		_manualArchiveTaskList.clear();

		// The list is cleared first, so the array replaces the old contents entirely: an empty
		// array leaves no tasks, and a null array throws NullPointerException after the list is
		// already empty.
		for (int i = 0; i < vManualArchiveTaskArray.length; i++) {
			this._manualArchiveTaskList.add(vManualArchiveTaskArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vScheduledArchiveTask
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void setScheduledArchiveTask(int index, ScheduledArchiveTaskComplexType vScheduledArchiveTask)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._scheduledArchiveTaskList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the task in place; the count stays the same.
		this._scheduledArchiveTaskList.set(index, vScheduledArchiveTask);
	}

	/**
	 * 
	 * 
	 * @param vScheduledArchiveTaskArray
	 */
	public void setScheduledArchiveTask(ScheduledArchiveTaskComplexType[] vScheduledArchiveTaskArray) {
		// -- copy array
		_scheduledArchiveTaskList.clear();

		// Same replace-all rule as setManualArchiveTask: an empty array leaves no scheduled tasks,
		// which then fails validation.
		for (int i = 0; i < vScheduledArchiveTaskArray.length; i++) {
			this._scheduledArchiveTaskList.add(vScheduledArchiveTaskArray[i]);
		}
	}

	/**
	 * Method unmarshalArchiveTasksScheduleComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.archive.ArchiveTasksScheduleComplexType
	 */
	public static ArchiveTasksScheduleComplexType unmarshalArchiveTasksScheduleComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Element names and order come from ArchiveTasksScheduleComplexTypeDescriptor, so the
		// document must match its sequence of scheduled tasks first, then manual tasks.
		return (ArchiveTasksScheduleComplexType) Unmarshaller.unmarshal(ArchiveTasksScheduleComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// Applies the descriptor's rules: at least one scheduled task; manual tasks optional.
		validator.validate(this);
	}

}
