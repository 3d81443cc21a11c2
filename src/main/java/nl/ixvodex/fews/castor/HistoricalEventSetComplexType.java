package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class HistoricalEventSetComplexType.
 *
 */
public class HistoricalEventSetComplexType implements Serializable {

	private String _name;

	/**
	 * Raw ArrayList holding HistoricalEventComplexType elements. Duplicates and null entries are
	 * accepted, and insertion order is kept.
	 */
	private ArrayList _historicalEventList;

	public HistoricalEventSetComplexType() {
		super();
		// Created once here and never reassigned in this class, so the other methods use it
		// without null checks.
		_historicalEventList = new ArrayList<HistoricalEventComplexType>();
	}

	public void addHistoricalEvent(final HistoricalEventComplexType vHistoricalEvent)  throws java.lang.IndexOutOfBoundsException {
		_historicalEventList.add(vHistoricalEvent);
	}

	/**
	 * index may equal the count, which appends. Below zero or above the count, ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void addHistoricalEvent(final int index, final HistoricalEventComplexType vHistoricalEvent) throws java.lang.IndexOutOfBoundsException {
		_historicalEventList.add(index, vHistoricalEvent);
	}

	public void clearHistoricalEvent() {
		_historicalEventList.clear();
	}

	public Enumeration enumerateHistoricalEvent() {
		// The enumeration wraps a live iterator over the list. Changing the list while enumerating
		// makes the iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_historicalEventList.iterator());
	}

	/**
	 * Method getHistoricalEvent.
	 * @param index
	 * @return the value of the HistoricalEventComplexType at
	 * 			the given index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * 		given is outside the bounds of the collection
	 */
	public HistoricalEventComplexType getHistoricalEvent(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ( (index < 0) || (index > _historicalEventList.size()) ) {
			throw new IndexOutOfBoundsException();
		}

		return (HistoricalEventComplexType) _historicalEventList.get(index);
	}

	/**
	 * Method getHistoricalEvent. Returns the contents of the collection in an Array.
	 * @return this collection as an Array
	 */
	public HistoricalEventComplexType[] getHistoricalEvent() {
		// The array is sized to the count, so toArray fills and returns this same array. Changing
		// the array does not alter the list, but the elements are shared.
		final HistoricalEventComplexType[] array = new HistoricalEventComplexType[_historicalEventList.size()];
		return (HistoricalEventComplexType[]) _historicalEventList.toArray(array);
	}

	public int getHistoricalEventCount() {
		return _historicalEventList.size();
	}

	public java.lang.String getName() {
		return this._name;
	}

	/**	 * Method isValid.
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * @param out
	 ****/
	public void marshal(final Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * @param handler
	 ******/
	public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeHistoricalEvent(final HistoricalEventComplexType vHistoricalEvent) {
		// Removes only the first element equal to the argument by equals. Returns false when no
		// such element is present.
		final boolean removed = _historicalEventList.remove(vHistoricalEvent);
		return removed;
	}

	/**
	 * Method setHistoricalEvent.
	 * @param index
	 * @param vHistoricalEvent
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * 		given is outside the bounds of the collection
	 */
	public void setHistoricalEvent(final int index, final HistoricalEventComplexType vHistoricalEvent) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ( (index < 0) || (index > _historicalEventList.size()) ) {
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set throws IndexOutOfBoundsException for an index equal to the count, because
		// set cannot append.
		_historicalEventList.set(index, vHistoricalEvent);
	}

	public void setHistoricalEvent(final HistoricalEventComplexType[] historicalEventArray) {
		//-- copy array
		_historicalEventList.clear();

		// The list is already cleared at this point, so a null array throws NullPointerException
		// and leaves the set empty. Elements are copied by reference.
		for (int i = 0; i < historicalEventArray.length; i++) {
			_historicalEventList.add(historicalEventArray[i]);
		}
	}

	/** Sets the value of field 'name'.	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * Method unmarshalHistoricalEventSetComplexType.
	 * @param reader
	 * @return the unmarshaled HistoricalEventSetComplexType
	 */
	public static HistoricalEventSetComplexType unmarshalHistoricalEventSetComplexType(final Reader reader) throws MarshalException, ValidationException {
		return (HistoricalEventSetComplexType) Unmarshaller.unmarshal(HistoricalEventSetComplexType.class, reader);
	}

	/** Method validate. */
	public void validate() throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
