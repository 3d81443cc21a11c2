package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ClimatologyComplexType.
 */
public class ClimatologyComplexType implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Internal list storage
	 */
	private ArrayList _eventList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ClimatologyComplexType() {
		super();
		// The list starts empty rather than null, so the count, array and enumeration methods work
		// before any event is added.
		_eventList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addEvent(final EventComplexType vEvent) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList checks neither null nor duplicates, so both are stored as
		// given.
		_eventList.add(vEvent);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vEvent
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addEvent(final int index, final EventComplexType vEvent) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index equal to the current size, which appends. An index below zero
		// or above the size throws.
		_eventList.add(index, vEvent);
	}

	public void clearEvent() {
		_eventList.clear();
	}

	/**
	 * Method enumerateEvent.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public Enumeration enumerateEvent() {
		// The enumeration walks the live list. Adding or removing events while it is in use makes
		// the ArrayList iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_eventList.iterator());
	}

	/**
	 * Method getEvent.
	 * 
	 * @param index
	 * @return the value of the element at index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public EventComplexType getEvent(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _eventList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (EventComplexType) _eventList.get(index);
	}

	/**
	 * Method getEvent.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public EventComplexType[] getEvent() {
		final int size = _eventList.size();
		// Returns a fresh array, so reordering it leaves the list untouched, but its elements are
		// the same objects the list holds. An empty list gives a zero-length array, never null.
		final EventComplexType[] mArray = new EventComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (EventComplexType) _eventList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getEventCount.
	 * 
	 * @return the size of this collection
	 */
	public int getEventCount() {
		return _eventList.size();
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
			// Only ValidationException becomes false; any other exception raised during validation
			// still propagates.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 *             if an IOException occurs during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vEvent
	 * @return true if the object is removed from the collection.
	 */
	public boolean removeEvent(final EventComplexType vEvent) {
		// Removes only the first element equal to vEvent. No equals override is shown, so that
		// means the same instance.
		final boolean removed = _eventList.remove(vEvent);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vEvent
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setEvent(final int index, final EventComplexType vEvent) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _eventList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_eventList.set(index, vEvent);
	}

	/**
	 * Existing entries are cleared before the array is read. A null array therefore throws
	 * NullPointerException after the list is already empty. Null elements are copied as they are.
	 */
	public void setEvent(final EventComplexType[] vEventArray) {
		// -- copy array
		_eventList.clear();

		for (int i = 0; i < vEventArray.length; i++) {
			_eventList.add(vEventArray[i]);
		}
	}

	/**
	 * Method unmarshalClimatologyComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled ClimatologyComplexType
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ClimatologyComplexType unmarshalClimatologyComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The target class is passed explicitly, which is why the result can be cast to this type.
		return (nl.ixvodex.fews.castor.ClimatologyComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ClimatologyComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is used on each call, so no validation state carries over between calls.
		new Validator().validate(this);
	}
}
