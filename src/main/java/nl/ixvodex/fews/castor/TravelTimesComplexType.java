package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * 
 *       Container for all the travel time definitions
 *     
 */
public class TravelTimesComplexType implements java.io.Serializable {
    /**
     * Container for travel time definitions in the order added. The list is created by the
     * constructor and never replaced, so it is never null, and an empty container has count 0.
     */
    private java.util.ArrayList _travelTimeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TravelTimesComplexType()
    {
        super();
        _travelTimeList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.TravelTimesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTravelTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType vTravelTime)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and the same definition twice are both accepted.
        _travelTimeList.add(vTravelTime);
    } //-- void addTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTravelTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTravelTime(int index, nl.ixvodex.fews.castor.TravelTimeComplexType vTravelTime)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts the element there, and all later ones, right. An index equal
        // to the count appends.
        _travelTimeList.add(index, vTravelTime);
    } //-- void addTravelTime(int, nl.ixvodex.fews.castor.TravelTimeComplexType) 

    /**
     * Method clearTravelTime
     */
    public void clearTravelTime()
    {
        // Arrays returned earlier by getTravelTime() are copies and keep their contents.
        _travelTimeList.clear();
    } //-- void clearTravelTime() 

    /**
     * Method enumerateTravelTime
     */
    public java.util.Enumeration enumerateTravelTime()
    {
        // Walks the live list. Adding or removing definitions while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_travelTimeList.iterator());
    } //-- java.util.Enumeration enumerateTravelTime() 

    /**
     * Method getTravelTime
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.TravelTimeComplexType getTravelTime(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _travelTimeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.TravelTimeComplexType) _travelTimeList.get(index);
    } //-- nl.ixvodex.fews.castor.TravelTimeComplexType getTravelTime(int) 

    /**
     * Method getTravelTime
     */
    public nl.ixvodex.fews.castor.TravelTimeComplexType[] getTravelTime()
    {
        int size = _travelTimeList.size();
        // A new array on each call. Changing its slots leaves the list alone, but the definitions
        // are the same objects the list holds. An empty list gives a zero-length array.
        nl.ixvodex.fews.castor.TravelTimeComplexType[] mArray = new nl.ixvodex.fews.castor.TravelTimeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TravelTimeComplexType) _travelTimeList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.TravelTimeComplexType[] getTravelTime() 

    /**
     * Method getTravelTimeCount
     */
    public int getTravelTimeCount()
    {
        return _travelTimeList.size();
    } //-- int getTravelTimeCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException maps to false. Other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor can validate the object before writing, hence ValidationException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTravelTime
     * 
     * @param vTravelTime
     */
    public boolean removeTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType vTravelTime)
    {
        // Removes only the first definition equal by equals(). Further duplicates remain, and
        // false means no match.
        boolean removed = _travelTimeList.remove(vTravelTime);
        return removed;
    } //-- boolean removeTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTravelTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTravelTime(int index, nl.ixvodex.fews.castor.TravelTimeComplexType vTravelTime)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _travelTimeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count is unchanged.
        _travelTimeList.set(index, vTravelTime);
    } //-- void setTravelTime(int, nl.ixvodex.fews.castor.TravelTimeComplexType) 

    /**
     * 
     * 
     * @param travelTimeArray
     */
    public void setTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType[] travelTimeArray)
    {
        //-- copy array
        _travelTimeList.clear();
        // The list is cleared before the array is read. A null array throws NullPointerException
        // with the container already empty; null entries are kept as null.
        for (int i = 0; i < travelTimeArray.length; i++) {
                _travelTimeList.add(travelTimeArray[i]);
        }
    } //-- void setTravelTime(nl.ixvodex.fews.castor.TravelTimeComplexType) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TravelTimesComplexType unmarshalTravelTimesComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Cast needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.TravelTimesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TravelTimesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TravelTimesComplexType unmarshalTravelTimesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator per call.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
