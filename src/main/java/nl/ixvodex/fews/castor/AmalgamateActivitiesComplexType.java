/*
 * Holds an ordered, growable list of AmalgamateActivityComplexType entries and binds it to XML
 * through Castor. Callers add, insert, replace, remove and read entries by index or as a whole.
 * The marshal methods and the static unmarshal method convert between the object and XML, and
 * validate checks it against the descriptor Castor finds for this class.
 */
package nl.ixvodex.fews.castor;

public class AmalgamateActivitiesComplexType implements java.io.Serializable {
	/**
	 * Untyped list; every element is cast to AmalgamateActivityComplexType when read, so only that
	 * type may be stored in it.
	 */
	private java.util.ArrayList _amalgamateObservedDataList;

	public AmalgamateActivitiesComplexType() {
		super();
		_amalgamateObservedDataList = new java.util.ArrayList();
	}

	public void addAmalgamateObservedData(AmalgamateActivityComplexType vAmalgamateObservedData) throws java.lang.IndexOutOfBoundsException {
		_amalgamateObservedDataList.add(vAmalgamateObservedData);
	}

	public void addAmalgamateObservedData(int index, AmalgamateActivityComplexType vAmalgamateObservedData) throws java.lang.IndexOutOfBoundsException {
		// Inserts at index and shifts later entries right; ArrayList throws
		// IndexOutOfBoundsException for an index below 0 or above the current size.
		_amalgamateObservedDataList.add(index, vAmalgamateObservedData);
	}

	public void clearAmalgamateObservedData() {
		_amalgamateObservedDataList.clear();
	}

	public java.util.Enumeration enumerateAmalgamateObservedData() {
		// Wraps a live iterator over the list, so changing the list while enumerating can make the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_amalgamateObservedDataList.iterator());
	}

	public AmalgamateActivityComplexType getAmalgamateObservedData(int index) throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _amalgamateObservedDataList.size()) {
			return (AmalgamateActivityComplexType) _amalgamateObservedDataList.get(index);
		}
		throw new java.lang.IndexOutOfBoundsException();
	}

	public AmalgamateActivityComplexType[] getAmalgamateObservedData() {
		int size = _amalgamateObservedDataList.size();
		// Copies the references into a new array sized to the current count. Changing the array
		// does not change the list, though the entries themselves are shared; an empty list gives
		// a zero-length array.
		AmalgamateActivityComplexType[] mArray = new AmalgamateActivityComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AmalgamateActivityComplexType) _amalgamateObservedDataList.get(index);
		}
		return mArray;
	}

	public int getAmalgamateObservedDataCount() {
		return _amalgamateObservedDataList.size();
	}

	public boolean isValid() {
		// Turns a validation failure into false; any other exception still propagates to the
		// caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeAmalgamateObservedData(AmalgamateActivityComplexType vAmalgamateObservedData) {
		// Removes only the first entry equal to the argument and reports whether one was found.
		return _amalgamateObservedDataList.remove(vAmalgamateObservedData);
	}

	public void setAmalgamateObservedData(int index, AmalgamateActivityComplexType vAmalgamateObservedData) throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _amalgamateObservedDataList.size()) {
			_amalgamateObservedDataList.set(index, vAmalgamateObservedData);
		} else {
			throw new java.lang.IndexOutOfBoundsException();
		}
	}

	public void setAmalgamateObservedData(AmalgamateActivityComplexType[] vAmalgamateObservedDataArray) {
		// The list is cleared before the loop, so the array's contents replace everything; a null
		// array throws NullPointerException after the list has already been emptied.
		_amalgamateObservedDataList.clear();
		for (int index = 0; index < vAmalgamateObservedDataArray.length; index++) {
			_amalgamateObservedDataList.add(vAmalgamateObservedDataArray[index]);
		}
	}

	public static nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType unmarshalAmalgamateActivitiesComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
