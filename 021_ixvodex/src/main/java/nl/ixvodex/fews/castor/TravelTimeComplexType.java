package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TravelTimeComplexType
 */
public class TravelTimeComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TravelTimeComplexType() {
        super();
        // Initialised here so accessors never see a null list; a new instance has no upstream
        // locations.
        this._upstreamLocationList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addUpstreamLocation(
            final TravelTimeLocationComplexType vUpstreamLocation)
    throws java.lang.IndexOutOfBoundsException {
        this._upstreamLocationList.add(vUpstreamLocation);
    }

    /**
     * 
     * 
     * @param index
     * @param vUpstreamLocation
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUpstreamLocation(
            final int index,
            final TravelTimeLocationComplexType vUpstreamLocation)
    throws java.lang.IndexOutOfBoundsException {
        // Index may be 0 through size, size meaning append; any other value makes ArrayList throw
        // IndexOutOfBoundsException.
        this._upstreamLocationList.add(index, vUpstreamLocation);
    }

    /**
     * Method clearUpstreamLocation
     */
    public void clearUpstreamLocation() {
        this._upstreamLocationList.clear();
    }

    /**
     * Method enumerateUpstreamLocation
     */
    public java.util.Enumeration enumerateUpstreamLocation() {
        // Wraps the live iterator, so adding or removing upstream locations during enumeration can
        // make ArrayList throw ConcurrentModificationException.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._upstreamLocationList.iterator());
    }

    /**
     * Returns the value of field 'defaultEquation'.
     * 
     * @return the value of field 'defaultEquation'.
     */
    public CorrelationEquationsComplexType getDefaultEquation() {
        return this._defaultEquation;
    }

    /**
     * Returns the value of field 'downstreamLocation'.
     * 
     * @return the value of field 'downstreamLocation'.
     */
    public TravelTimeLocationComplexType getDownstreamLocation() {
        return this._downstreamLocation;
    }

    /**
     * Returns the value of field 'travelTime'.
     * 
     * @return the value of field 'travelTime'.
     */
    public TimeSpanComplexType getTravelTime() {
        return this._travelTime;
    }

    /**
     * Method getUpstreamLocation
     * 
     * @param index
     */
    public TravelTimeLocationComplexType getUpstreamLocation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._upstreamLocationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only 0 to size minus one yields an element; every other index ends in
        // IndexOutOfBoundsException from the check or from get.
        return (TravelTimeLocationComplexType) _upstreamLocationList.get(index);
    }

    /**
     * Method getUpstreamLocation
     */
    public TravelTimeLocationComplexType[] getUpstreamLocation() {
        final int size = this._upstreamLocationList.size();
        // New array each call, holding the same location objects as the list; writing to the array
        // leaves the list as it was.
        final TravelTimeLocationComplexType[] mArray = new TravelTimeLocationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TravelTimeLocationComplexType) this._upstreamLocationList.get(index);
        }
        return mArray;
    }

    /**
     * Method getUpstreamLocationCount
     */
    public int getUpstreamLocationCount() {
        return this._upstreamLocationList.size();
    }

    /**
     * Returns the value of field 'validPeriod'.
     * 
     * @return the value of field 'validPeriod'.
     */
    public RelativePeriodComplexType getValidPeriod() {
        return this._validPeriod;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException maps to false; runtime exceptions during validation
            // propagate to the caller.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor serialises this object to XML from its class mapping and may validate first,
        // hence ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeUpstreamLocation
     * 
     * @param vUpstreamLocation
     */
    public boolean removeUpstreamLocation(
            final TravelTimeLocationComplexType vUpstreamLocation) {
        // Drops the first equal element only; returns false with the list unchanged when no
        // element matches.
        boolean removed = _upstreamLocationList.remove(vUpstreamLocation);
        return removed;
    }

    /**
     * Sets the value of field 'defaultEquation'.
     * 
     * @param defaultEquation the value of field 'defaultEquation'.
     */
    public void setDefaultEquation(
            final CorrelationEquationsComplexType defaultEquation) {
        // Stores the reference as given, so later changes to the passed object show through this
        // one; null clears the field.
        this._defaultEquation = defaultEquation;
    }

    /**
     * Sets the value of field 'downstreamLocation'.
     * 
     * @param downstreamLocation the value of field
     * 'downstreamLocation'.
     */
    public void setDownstreamLocation(
            final TravelTimeLocationComplexType downstreamLocation) {
        this._downstreamLocation = downstreamLocation;
    }

    /**
     * Sets the value of field 'travelTime'.
     * 
     * @param travelTime the value of field 'travelTime'.
     */
    public void setTravelTime(
            final TimeSpanComplexType travelTime) {
        this._travelTime = travelTime;
    }

    /**
     * 
     * 
     * @param index
     * @param vUpstreamLocation
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUpstreamLocation(
            final int index,
            final TravelTimeLocationComplexType vUpstreamLocation)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._upstreamLocationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set only replaces an existing entry, so index must be below size; the list is never
        // extended here.
        this._upstreamLocationList.set(index, vUpstreamLocation);
    }

    public void setUpstreamLocation(
            final TravelTimeLocationComplexType[] upstreamLocationArray) {
        //-- copy array
        _upstreamLocationList.clear();

        // Nulls in the array are added as they are; a null array throws NullPointerException after
        // the list has been cleared.
        for (int i = 0; i < upstreamLocationArray.length; i++) {
                this._upstreamLocationList.add(upstreamLocationArray[i]);
        }
    }

    /**
     * Sets the value of field 'validPeriod'.
     * 
     * @param validPeriod the value of field 'validPeriod'.
     */
    public void setValidPeriod(
            final RelativePeriodComplexType validPeriod) {
        this._validPeriod = validPeriod;
    }

    /**
     * Method unmarshalTravelTimeComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TravelTimeComplexType unmarshalTravelTimeComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor is asked for this exact class, so the cast holds; the result is a new instance
        // read from the reader.
        return (nl.ixvodex.fews.castor.TravelTimeComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TravelTimeComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Holds TravelTimeLocationComplexType elements; serializing this object also writes them, so
     * they must be serializable.
     */
    private java.util.ArrayList _upstreamLocationList;

    /**
     * This and the fields below stay null until a setter or unmarshalling fills them; their
     * getters then return null.
     */
    private TravelTimeLocationComplexType _downstreamLocation;

    private TimeSpanComplexType _travelTime;

    private RelativePeriodComplexType _validPeriod;

    private CorrelationEquationsComplexType _defaultEquation;
}
