/*
 * Stores a time zone string plus two independent ordered lists of strings, days of month and
 * times, and maps them to XML through Castor. Each list has its own full set of add, clear,
 * enumerate, indexed get and set, array get and set, count and remove methods, and the two lists
 * never affect each other. Values are stored as plain strings, without parsing or cross-checking
 * between the lists here. Marshalling, unmarshalling, validate and isValid work the same way as in
 * the other Castor beans in this package.
 */
package nl.ixvodex.fews.castor;

import org.xml.sax.ContentHandler;

public class TimesOfMonthComplexType implements java.io.Serializable {

    /**
     * Kept as raw text. Nothing in this class checks or interprets the zone.
     */
    private String _timeZone;

    /**
     * Raw list of day strings in insertion order. Duplicates and nulls are accepted.
     */
    private java.util.ArrayList _daysOfMonthList = new java.util.ArrayList();

    /**
     * Raw list of time strings, separate from the day list, so the two can have different lengths.
     */
    private java.util.ArrayList _timesList = new java.util.ArrayList();


    public TimesOfMonthComplexType() {
        super();
    }

    /**
     * Appends without checking the format or whether the value is already present.
     */
    public void addDaysOfMonth(final String daysOfMonth) throws IndexOutOfBoundsException {
        _daysOfMonthList.add(daysOfMonth);
    }

    /**
     * ArrayList accepts an index from 0 to size. Size appends, and other values throw
     * IndexOutOfBoundsException.
     */
    public void addDaysOfMonth(final int index, final String daysOfMonth) throws IndexOutOfBoundsException {
        _daysOfMonthList.add(index, daysOfMonth);
    }

    /**
     * Appends to the times list only. The day list is left unchanged.
     */
    public void addTimes(final String times) throws IndexOutOfBoundsException {
        _timesList.add(times);
    }

    public void addTimes(final int index, final String times) throws IndexOutOfBoundsException {
        _timesList.add(index, times);
    }

    public void clearDaysOfMonth() {
        _daysOfMonthList.clear();
    }

    public void clearTimes() {
        _timesList.clear();
    }

    /**
     * Wraps the day list's live iterator, so it is a view rather than a snapshot.
     */
    public java.util.Enumeration enumerateDaysOfMonth() {
        return new org.exolab.castor.util.IteratorEnumeration(_daysOfMonthList.iterator());
    }

    public java.util.Enumeration enumerateTimes() {
        return new org.exolab.castor.util.IteratorEnumeration(_timesList.iterator());
    }

    /**
     * Negative indices are caught here. An index equal to size passes this check and is then
     * rejected by ArrayList.get, so both cases throw IndexOutOfBoundsException.
     */
    public String getDaysOfMonth(final int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _daysOfMonthList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _daysOfMonthList.get(index);
    }

    /**
     * Copies into a new array of the current size. Editing the result does not change the list,
     * and an empty list yields a zero-length array.
     */
    public String[] getDaysOfMonth() {
        final int size = _daysOfMonthList.size();
        final String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _daysOfMonthList.get(index);
        }

        return mArray;
    }

    public int getDaysOfMonthCount() {
        return _daysOfMonthList.size();
    }

    /**
     * Returns null until setTimeZone is called or unmarshalling supplies a value.
     */
    public String getTimeZone() {
        return _timeZone;
    }

    /**
     * Same bounds behaviour as getDaysOfMonth: a negative index fails here, and an index equal to
     * size fails in ArrayList.get.
     */
    public String getTimes(final int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _timesList.get(index);
    }

    /**
     * Returns a fresh copy of the times list. Editing the copy leaves the list untouched.
     */
    public String[] getTimes() {
        final int size = _timesList.size();
        final String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _timesList.get(index);
        }

        return mArray;
    }

    public int getTimesCount() {
        return _timesList.size();
    }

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
     * Removes only the first string equal to the argument and returns whether one was found.
     */
    public boolean removeDaysOfMonth(final String daysOfMonth) {
        final boolean removed = _daysOfMonthList.remove(daysOfMonth);
        return removed;
    }

    /**
     * Works on the times list only. A matching day string is not affected.
     */
    public boolean removeTimes(final String times) {
        final boolean removed = _timesList.remove(times);
        return removed;
    }

    /**
     * Replaces one entry without changing the size. An index equal to size passes this check and
     * is rejected by ArrayList.set.
     */
    public void setDaysOfMonth(final int index, final String daysOfMonth) throws IndexOutOfBoundsException {
        if (index < 0 || index > _daysOfMonthList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _daysOfMonthList.set(index, daysOfMonth);
    }

    /**
     * Clears first, so the list ends up holding exactly the array's contents. A null array throws
     * after the old days are already gone.
     */
    public void setDaysOfMonth(final String[] daysOfMonthArray) {
        _daysOfMonthList.clear();

        for (int i = 0; i < daysOfMonthArray.length; i++) {
            _daysOfMonthList.add(daysOfMonthArray[i]);
        }
    }

    /**
     * Stored as given, including null.
     */
    public void setTimeZone(final String timeZone) {
        _timeZone = timeZone;
    }

    /**
     * Same rules as setDaysOfMonth(int, String), applied to the times list.
     */
    public void setTimes(final int index, final String times) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timesList.set(index, times);
    }

    /**
     * Replaces the whole times list with the array's contents. A null array throws after the
     * clear.
     */
    public void setTimes(final String[] timesArray) {
        _timesList.clear();

        for (int i = 0; i < timesArray.length; i++) {
            _timesList.add(timesArray[i]);
        }
    }

    /**
     * Builds a new instance from the XML read from reader.
     */
    public static TimesOfMonthComplexType unmarshalTimesOfMonthComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimesOfMonthComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimesOfMonthComplexType.class, reader);
    }

    /**
     * Checks this object with a new Castor Validator and throws ValidationException when a rule is
     * broken.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
