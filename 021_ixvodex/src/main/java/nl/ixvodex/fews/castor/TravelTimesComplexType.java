/*
 * Keeps an ordered list of TravelTimeComplexType entries and converts it to and from XML with
 * Castor. The add, set, remove and clear methods edit one private ArrayList, created empty in the
 * constructor. The getters read that list by position, as a copied array, or through an
 * enumeration over the live list. marshal writes the current state to a Writer or a SAX handler.
 * The static unmarshal method reads XML into a new instance, and validate and isValid check it
 * against the schema rules through a Castor Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TravelTimesComplexType
 */
public class TravelTimesComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TravelTimesComplexType() {
        super();
        // Created here and never reassigned, so the list is empty, not null, before any entry is
        // added.
        this._travelTimeList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addTravelTime(
            final TravelTimeComplexType vTravelTime)
    throws java.lang.IndexOutOfBoundsException {
        this._travelTimeList.add(vTravelTime);
    }

    /**
     * 
     * 
     * @param index
     * @param vTravelTime
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTravelTime(
            final int index,
            final TravelTimeComplexType vTravelTime)
    throws java.lang.IndexOutOfBoundsException {
        // Later entries shift up one place. Valid positions run from 0 to the current count, so on
        // an empty list only index 0 is accepted.
        this._travelTimeList.add(index, vTravelTime);
    }

    /**
     * Method clearTravelTime
     */
    public void clearTravelTime() {
        this._travelTimeList.clear();
    }

    /**
     * Method enumerateTravelTime
     */
    public java.util.Enumeration enumerateTravelTime() {
        // No copy is taken, so entries added or removed through this object show up in an
        // enumeration already handed out.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._travelTimeList.iterator());
    }

    /**
     * Method getTravelTime
     * 
     * @param index
     */
    public TravelTimeComplexType getTravelTime(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._travelTimeList.size()) {
            // Negative indexes and those above the count fail here. An index equal to the count,
            // such as 0 on an empty list, passes this test, and ArrayList.get then throws
            // IndexOutOfBoundsException instead.
            throw new IndexOutOfBoundsException();
        }

        return (TravelTimeComplexType) _travelTimeList.get(index);
    }

    /**
     * Method getTravelTime
     */
    public TravelTimeComplexType[] getTravelTime() {
        final int size = this._travelTimeList.size();
        // The returned array is a new one each call. Changing the array leaves the list alone, but
        // the TravelTimeComplexType objects are the same instances the list holds.
        final TravelTimeComplexType[] mArray = new TravelTimeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TravelTimeComplexType) this._travelTimeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTravelTimeCount
     */
    public int getTravelTimeCount() {
        // Null entries count, since none of the add methods reject them.
        return this._travelTimeList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // validate signals failure by throwing. This turns that one exception type into a
            // boolean, while other runtime exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Gives the same output as the Writer overload, but as SAX events, so the XML can feed
        // another handler without being turned into text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTravelTime
     * 
     * @param vTravelTime
     */
    public boolean removeTravelTime(
            final TravelTimeComplexType vTravelTime) {
        // Only the first entry that equals matches is removed, and the result is false when there
        // is no such entry.
        boolean removed = _travelTimeList.remove(vTravelTime);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTravelTime
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTravelTime(
            final int index,
            final TravelTimeComplexType vTravelTime)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._travelTimeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set overwrites the entry at index; the count stays the same.
        this._travelTimeList.set(index, vTravelTime);
    }

    public void setTravelTime(
            final TravelTimeComplexType[] travelTimeArray) {
        //-- copy array
        _travelTimeList.clear();

        // The old entries were cleared above, so passing null ends with an empty list and a
        // NullPointerException. Array entries, nulls included, are copied in their order.
        for (int i = 0; i < travelTimeArray.length; i++) {
                this._travelTimeList.add(travelTimeArray[i]);
        }
    }

    /**
     * Method unmarshalTravelTimesComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TravelTimesComplexType unmarshalTravelTimesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The instance comes from Castor, not from this class's constructor.
        return (nl.ixvodex.fews.castor.TravelTimesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TravelTimesComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Each call checks the object's current state with a fresh Validator.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.util.ArrayList _travelTimeList;
}
