package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * definition of major and minor date tick marks
 */
public class TickUnitsConfigComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * List of date positions and formats for the tickMarks
     */
    private java.util.ArrayList _dateTickMarkPositionList;

      //----------------/
     //- Constructors -/
    //----------------/

    public TickUnitsConfigComplexType() {
        super();
        // The list is created once here and never replaced, so an empty configuration gives a
        // count of 0 rather than null.
        _dateTickMarkPositionList = new ArrayList();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDateTickMarkPosition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateTickMarkPosition(nl.ixvodex.fews.castor.DateTickMarkPositionComplexType vDateTickMarkPosition)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (_dateTickMarkPositionList.size() >= 5) {
            // At most five tick mark positions are accepted this way. Adding a sixth throws before
            // the list changes.
            throw new IndexOutOfBoundsException();
        }

        _dateTickMarkPositionList.add(vDateTickMarkPosition);
    }

    /**
     * 
     * 
     * @param index
     * @param vDateTickMarkPosition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateTickMarkPosition(int index, nl.ixvodex.fews.castor.DateTickMarkPositionComplexType vDateTickMarkPosition)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (_dateTickMarkPositionList.size() >= 5) {
            // The five-entry cap is checked before the index. A full list therefore throws
            // IndexOutOfBoundsException whatever index is given; otherwise ArrayList.add rejects
            // an index below 0 or above the size.
            throw new IndexOutOfBoundsException();
        }

        // Entries from index onward move one place right, so their positions change after the
        // insert.
        _dateTickMarkPositionList.add(index, vDateTickMarkPosition);
    }

    public void clearDateTickMarkPosition()
    {
        _dateTickMarkPositionList.clear();
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateDateTickMarkPosition()
    {
        // The enumeration is backed by a live iterator. Changing the list while enumerating makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dateTickMarkPositionList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the DateTickMarkPositionComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.DateTickMarkPositionComplexType getDateTickMarkPosition(int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _dateTickMarkPositionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.DateTickMarkPositionComplexType) _dateTickMarkPositionList.get(index);
    }

    /**
     * Method getDateTickMarkPosition.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DateTickMarkPositionComplexType[] getDateTickMarkPosition()
    {
        int size = _dateTickMarkPositionList.size();
        // A new array on every call: changing it leaves the list alone, but it holds the same
        // position objects.
        nl.ixvodex.fews.castor.DateTickMarkPositionComplexType[] mArray = new nl.ixvodex.fews.castor.DateTickMarkPositionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DateTickMarkPositionComplexType) _dateTickMarkPositionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDateTickMarkPositionCount.
     * 
     * @return the size of this collection
     */
    public int getDateTickMarkPositionCount()
    {
        return _dateTickMarkPositionList.size();
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDateTickMarkPosition
     * @return true if the object was removed from the collection.
     */
    public boolean removeDateTickMarkPosition(nl.ixvodex.fews.castor.DateTickMarkPositionComplexType vDateTickMarkPosition)
    {
        // Matches with equals and removes only the first occurrence; the result is false when the
        // object is not in the list.
        boolean removed = _dateTickMarkPositionList.remove(vDateTickMarkPosition);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDateTickMarkPosition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDateTickMarkPosition(int index, nl.ixvodex.fews.castor.DateTickMarkPositionComplexType vDateTickMarkPosition)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _dateTickMarkPositionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // An index of 5 or more is refused, which matches the five-entry cap of the add methods.
        if (index >= 5) {
            throw new IndexOutOfBoundsException();
        }

        // Replacement keeps the size, so it cannot push the list past five entries.
        _dateTickMarkPositionList.set(index, vDateTickMarkPosition);
    }

    /**
     * 
     * 
     * @param vDateTickMarkPositionArray
     */
    public void setDateTickMarkPosition(nl.ixvodex.fews.castor.DateTickMarkPositionComplexType[] vDateTickMarkPositionArray)
    {
        //-- copy array
        _dateTickMarkPositionList.clear();

        // The list was cleared first, so it ends up holding exactly the array's elements in array
        // order.
        for (int i = 0; i < vDateTickMarkPositionArray.length; i++) {
                _dateTickMarkPositionList.add(vDateTickMarkPositionArray[i]);
        }
    }

    /**
     * Method unmarshalTickUnitsConfigComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TickUnitsConfigComplexType
     */
    public static nl.ixvodex.fews.castor.TickUnitsConfigComplexType unmarshalTickUnitsConfigComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TickUnitsConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TickUnitsConfigComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
