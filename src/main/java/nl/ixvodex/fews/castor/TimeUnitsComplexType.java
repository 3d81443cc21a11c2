/*
 * Keeps an ordered list of TimeUnitComplexType entries and reads or writes it as XML through
 * Castor. The add, set, clear and remove methods change the list. Readers access it by index, as a
 * copied array, by count or through a live enumeration. Marshalling writes to a Writer or SAX
 * ContentHandler, and the static unmarshal method builds a new instance from a Reader. isValid
 * wraps validate so that a validation failure comes back as false.
 */
package nl.ixvodex.fews.castor;

import org.xml.sax.ContentHandler;

public class TimeUnitsComplexType implements java.io.Serializable {

    /**
     * Raw list in insertion order, so each read casts to TimeUnitComplexType. Duplicates and nulls
     * are allowed.
     */
    private java.util.ArrayList _timeUnitList = new java.util.ArrayList();


    public TimeUnitsComplexType() {
        super();
    }

    public void addTimeUnit(final TimeUnitComplexType timeUnit) throws IndexOutOfBoundsException {
        _timeUnitList.add(timeUnit);
    }

    /**
     * ArrayList accepts an index from 0 to size. Size appends to the end, and anything outside
     * that range throws IndexOutOfBoundsException.
     */
    public void addTimeUnit(final int index, final TimeUnitComplexType timeUnit) throws IndexOutOfBoundsException {
        _timeUnitList.add(index, timeUnit);
    }

    public void clearTimeUnit() {
        _timeUnitList.clear();
    }

    public java.util.Enumeration enumerateTimeUnit() {
        // Built on the list's own iterator, so it is a view of the current list, not a copy.
        return new org.exolab.castor.util.IteratorEnumeration(_timeUnitList.iterator());
    }

    /**
     * Negative indices fail here. An index equal to size passes this check but then fails inside
     * ArrayList.get, so the caller gets IndexOutOfBoundsException either way.
     */
    public TimeUnitComplexType getTimeUnit(final int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timeUnitList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeUnitComplexType) _timeUnitList.get(index);
    }

    /**
     * Returns a new array each time, so changes to it do not reach the list. An empty list gives a
     * zero-length array.
     */
    public TimeUnitComplexType[] getTimeUnit() {
        final int size = _timeUnitList.size();
        final TimeUnitComplexType[] mArray = new TimeUnitComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeUnitComplexType) _timeUnitList.get(index);
        }

        return mArray;
    }

    public int getTimeUnitCount() {
        return _timeUnitList.size();
    }

    /**
     * Turns a ValidationException from validate into false. Other exceptions are not caught.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Uses equals and removes at most one matching entry, the first. The result tells whether a
     * match existed.
     */
    public boolean removeTimeUnit(final TimeUnitComplexType timeUnit) {
        final boolean removed = _timeUnitList.remove(timeUnit);
        return removed;
    }

    /**
     * Overwrites without resizing. As with the indexed getter, an index equal to size passes this
     * check and is rejected by ArrayList.set.
     */
    public void setTimeUnit(final int index, final TimeUnitComplexType timeUnit) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timeUnitList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeUnitList.set(index, timeUnit);
    }

    /**
     * Empties the list first, so the old entries are replaced rather than kept. A null array
     * throws after the clear has already happened.
     */
    public void setTimeUnit(final TimeUnitComplexType[] timeUnitArray) {
        _timeUnitList.clear();

        for (int i = 0; i < timeUnitArray.length; i++) {
            _timeUnitList.add(timeUnitArray[i]);
        }
    }

    /**
     * Creates a new instance from the XML read from reader.
     */
    public static TimeUnitsComplexType unmarshalTimeUnitsComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeUnitsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeUnitsComplexType.class, reader);
    }

    /**
     * Checks this object with a fresh Castor Validator and throws ValidationException when a rule
     * fails.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
