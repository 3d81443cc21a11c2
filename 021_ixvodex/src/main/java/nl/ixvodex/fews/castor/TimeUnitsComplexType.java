/*
 * Holds an ordered list of TimeUnitComplexType entries in an untyped ArrayList, with methods to
 * append, insert, replace, remove, clear, count, enumerate and copy them out, and converts the
 * whole list to and from XML with Castor. The list is built once in the constructor and afterwards
 * only cleared or refilled, so it is never null. Getters cast each element back to
 * TimeUnitComplexType, which holds because only that type is ever stored by these methods.
 */
package nl.ixvodex.fews.castor;

public class TimeUnitsComplexType implements java.io.Serializable {
    private java.util.ArrayList _timeUnitList;

    public TimeUnitsComplexType() {
        super();
        this._timeUnitList = new java.util.ArrayList();
    }

    /**
     * Adds at the end and accepts null; the declared IndexOutOfBoundsException cannot come from
     * this call.
     */
    public void addTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType vTimeUnit)
        throws java.lang.IndexOutOfBoundsException
    {
        this._timeUnitList.add(vTimeUnit);
    } //-- void addTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType) 

    /**
     * Inserts at index, moving later units one place right; valid indexes are 0 to size, e.g. with
     * 2 units index 2 appends and index 3 throws.
     */
    public void addTimeUnit(int index, nl.ixvodex.fews.castor.TimeUnitComplexType vTimeUnit)
        throws java.lang.IndexOutOfBoundsException
    {
        this._timeUnitList.add(index, vTimeUnit);
    } //-- void addTimeUnit(int, nl.ixvodex.fews.castor.TimeUnitComplexType) 

    public void clearTimeUnit()
    {
        this._timeUnitList.clear();
    } //-- void clearTimeUnit() 

    /**
     * Enumerates over a live iterator, so adding or removing units during the loop may cause
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateTimeUnit()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._timeUnitList.iterator());
    } //-- java.util.Enumeration enumerateTimeUnit() 

    /**
     * Negative indexes and those above the size fail the check; index equal to size passes and is
     * then rejected by ArrayList.get with the same exception type.
     */
    public nl.ixvodex.fews.castor.TimeUnitComplexType getTimeUnit(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeUnitList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeUnitComplexType) _timeUnitList.get(index);
    } //-- nl.ixvodex.fews.castor.TimeUnitComplexType getTimeUnit(int) 

    /**
     * Returns a new array holding the same references; an empty list gives a zero-length array
     * rather than null.
     */
    public nl.ixvodex.fews.castor.TimeUnitComplexType[] getTimeUnit()
    {
        int size = this._timeUnitList.size();
        nl.ixvodex.fews.castor.TimeUnitComplexType[] mArray = new nl.ixvodex.fews.castor.TimeUnitComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeUnitComplexType) _timeUnitList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.TimeUnitComplexType[] getTimeUnit() 

    public int getTimeUnitCount()
    {
        return this._timeUnitList.size();
    } //-- int getTimeUnitCount() 

    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Removes the first element equal to the argument according to its equals and reports whether
     * one was found.
     */
    public boolean removeTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType vTimeUnit)
    {
        boolean removed = _timeUnitList.remove(vTimeUnit);
        return removed;
    } //-- boolean removeTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType) 

    /**
     * Overwrites the unit at index; size itself passes the check, but ArrayList.set then throws
     * IndexOutOfBoundsException.
     */
    public void setTimeUnit(int index, nl.ixvodex.fews.castor.TimeUnitComplexType vTimeUnit)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeUnitList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._timeUnitList.set(index, vTimeUnit);
    } //-- void setTimeUnit(int, nl.ixvodex.fews.castor.TimeUnitComplexType) 

    /**
     * Empties the list before copying, so a null array ends in NullPointerException with the list
     * already cleared.
     */
    public void setTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType[] timeUnitArray)
    {
        //-- copy array
        _timeUnitList.clear();
        
        for (int i = 0; i < timeUnitArray.length; i++) {
            this._timeUnitList.add(timeUnitArray[i]);
        }
    } //-- void setTimeUnit(nl.ixvodex.fews.castor.TimeUnitComplexType[]) 

    /**
     * Builds a new instance from XML read from the reader.
     */
    public static nl.ixvodex.fews.castor.TimeUnitsComplexType unmarshalTimeUnitsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TimeUnitsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeUnitsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeUnitsComplexType unmarshalTimeUnitsComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
