/*
 * Holds another choice group of a validation rule set. It has two independent ordered lists, one
 * of rate of change entries and one of rate of change time span entries, plus one functions object
 * for each kind. Each list has its own add, get, set, remove, clear, count and enumerate methods,
 * and no method touches both lists, so they can be filled in any order and can differ in length.
 * Both lists are raw ArrayLists, typed only by the method parameters and by the casts in the
 * getters. XML binding and validation go through Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"JavaDoc"})
public class ValidationRuleSetComplexTypeChoice2 implements java.io.Serializable {

    // Rate of change entries in insertion order. The list starts empty, so getRateOfChangeCount
    // returns 0 and getRateOfChange() returns a zero-length array until something is added.
    private java.util.ArrayList _rateOfChangeList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType _rateOfChangeFunctions;

    // Kept apart from the plain rate of change list, so clearing or replacing one list leaves the
    // other untouched.
    private java.util.ArrayList _rateOfChangeTimeSpanList = new java.util.ArrayList();

    // Single functions object for time span entries, held apart from the functions object for
    // plain entries; either one may be null.
    private nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType _rateOfChangeFunctionsTimeSpan;

    public void addRateOfChange(
            nl.ixvodex.fews.castor.RateOfChangeComplexType vRateOfChange)
            throws java.lang.IndexOutOfBoundsException {
        _rateOfChangeList.add(vRateOfChange);
    }

    // Index insertion follows ArrayList rules: 0 through size is allowed. With 4 entries, index 4
    // appends and index 6 throws IndexOutOfBoundsException.
    public void addRateOfChange(
            int index,
            nl.ixvodex.fews.castor.RateOfChangeComplexType vRateOfChange)
            throws java.lang.IndexOutOfBoundsException {
        _rateOfChangeList.add(index, vRateOfChange);
    }

    public void addRateOfChangeTimeSpan(
            nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan)
            throws java.lang.IndexOutOfBoundsException {
        _rateOfChangeTimeSpanList.add(vRateOfChangeTimeSpan);
    }

    // Uses the same insertion rule as the plain list, checked against the time span list's own
    // size.
    public void addRateOfChangeTimeSpan(
            int index,
            nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan)
            throws java.lang.IndexOutOfBoundsException {
        _rateOfChangeTimeSpanList.add(index, vRateOfChangeTimeSpan);
    }

    public void clearRateOfChange() {
        _rateOfChangeList.clear();
    }

    public void clearRateOfChangeTimeSpan() {
        _rateOfChangeTimeSpanList.clear();
    }

    // Both enumerations wrap live iterators, so editing the matching list during enumeration makes
    // its iterator throw ConcurrentModificationException.
    public java.util.Enumeration enumerateRateOfChange() {
        return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeList.iterator());
    }

    public java.util.Enumeration enumerateRateOfChangeTimeSpan() {
        return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeTimeSpanList.iterator());
    }

    public nl.ixvodex.fews.castor.RateOfChangeComplexType getRateOfChange(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateOfChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.RateOfChangeComplexType) _rateOfChangeList.get(index);
    }

    // Returns a snapshot array. Its slots can be changed without affecting the list, but the
    // entries are the same objects.
    public nl.ixvodex.fews.castor.RateOfChangeComplexType[] getRateOfChange() {
        int size = _rateOfChangeList.size();
        nl.ixvodex.fews.castor.RateOfChangeComplexType[] mArray = new nl.ixvodex.fews.castor.RateOfChangeComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.RateOfChangeComplexType) _rateOfChangeList.get(index);
        }
        return mArray;
    }

    public int getRateOfChangeCount() {
        return _rateOfChangeList.size();
    }

    public nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType getRateOfChangeFunctions() {
        return _rateOfChangeFunctions;
    }

    public nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType getRateOfChangeFunctionsTimeSpan() {
        return _rateOfChangeFunctionsTimeSpan;
    }

    public nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType getRateOfChangeTimeSpan(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateOfChangeTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType) _rateOfChangeTimeSpanList.get(index);
    }

    public nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType[] getRateOfChangeTimeSpan() {
        int size = _rateOfChangeTimeSpanList.size();
        nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType[] mArray = new nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType) _rateOfChangeTimeSpanList.get(index);
        }
        return mArray;
    }

    public int getRateOfChangeTimeSpanCount() {
        return _rateOfChangeTimeSpanList.size();
    }

    // Only a ValidationException becomes false; other exceptions still propagate to the caller.
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Writes this group as XML text to the writer through Castor. The ContentHandler overload
    // below sends the same content as SAX events.
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // Removes only the first entry equal to the argument and returns whether one was found; the
    // time span list is not searched.
    public boolean removeRateOfChange(
            nl.ixvodex.fews.castor.RateOfChangeComplexType vRateOfChange) {
        boolean removed = _rateOfChangeList.remove(vRateOfChange);
        return removed;
    }

    public boolean removeRateOfChangeTimeSpan(
            nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan) {
        boolean removed = _rateOfChangeTimeSpanList.remove(vRateOfChangeTimeSpan);
        return removed;
    }

    public void setRateOfChange(
            int index,
            nl.ixvodex.fews.castor.RateOfChangeComplexType vRateOfChange)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateOfChangeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _rateOfChangeList.set(index, vRateOfChange);
    }

    // Clears the list, then appends each element in array order, so the list becomes a copy of the
    // array. A null array throws NullPointerException once the list is already empty.
    public void setRateOfChange(nl.ixvodex.fews.castor.RateOfChangeComplexType[] rateOfChangeArray) {
        //-- copy array
        _rateOfChangeList.clear();

        for (int i = 0; i < rateOfChangeArray.length; i++) {
            _rateOfChangeList.add(rateOfChangeArray[i]);
        }
    }

    public void setRateOfChangeFunctions(nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType rateOfChangeFunctions) {
        this._rateOfChangeFunctions = rateOfChangeFunctions;
    }

    public void setRateOfChangeFunctionsTimeSpan(nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType rateOfChangeFunctionsTimeSpan) {
        this._rateOfChangeFunctionsTimeSpan = rateOfChangeFunctionsTimeSpan;
    }

    public void setRateOfChangeTimeSpan(
            int index,
            nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rateOfChangeTimeSpanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _rateOfChangeTimeSpanList.set(index, vRateOfChangeTimeSpan);
    }

    // Does the same clear-then-copy as setRateOfChange, applied only to the time span list.
    public void setRateOfChangeTimeSpan(nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType[] rateOfChangeTimeSpanArray) {
        //-- copy array
        _rateOfChangeTimeSpanList.clear();

        for (int i = 0; i < rateOfChangeTimeSpanArray.length; i++) {
            _rateOfChangeTimeSpanList.add(rateOfChangeTimeSpanArray[i]);
        }
    }

    // Static factory that reads XML from the reader through Castor's Unmarshaller and casts the
    // result to this class.
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2 unmarshalValidationRuleSetComplexTypeChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2.class, reader);
    }

    // Each call validates this object with a new Castor Validator; isValid depends on the
    // exception it throws.
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
