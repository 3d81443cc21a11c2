package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * 
 *         A travel time definition between one downstream location
 *         and one or more upstream locations.
 *       
 */
public class TravelTimeComplexType implements java.io.Serializable {
    /**
     * One downstream location paired with a list of upstream ones. Single-valued fields start null
     * until set; both lists start empty and are never null.
     */
    private TravelTimeLocationComplexType _downstreamLocation;

    /**
     * Upstream locations in the order added. Nothing in this class enforces "one or more": the add
     * and clear methods accept any count, including zero.
     */
    private java.util.ArrayList _upstreamLocationList;

    private TimeSpanComplexType _travelTime;

    private RelativePeriodComplexType _validPeriod;

    private CorrelationEquationsComplexType _defaultEquation;

    /**
     * Plain strings stored as given, with no trimming and no uniqueness check.
     */
    private java.util.ArrayList _userDefinedRelationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TravelTimeComplexType()
    {
        super();
        // Both lists are built here so that the add, get, count and enumerate methods never meet a
        // null list.
        _upstreamLocationList = new java.util.ArrayList();
        _userDefinedRelationList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.TravelTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vUpstreamLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType vUpstreamLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. Null and repeated locations are accepted and kept in order.
        _upstreamLocationList.add(vUpstreamLocation);
    } //-- void addUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vUpstreamLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUpstreamLocation(int index, nl.ixvodex.fews.castor.TravelTimeLocationComplexType vUpstreamLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later locations right. An index equal to the count appends.
        _upstreamLocationList.add(index, vUpstreamLocation);
    } //-- void addUpstreamLocation(int, nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * 
     * 
     * @param vUserDefinedRelation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserDefinedRelation(java.lang.String vUserDefinedRelation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends the string as is. Null, empty and duplicate strings are all kept.
        _userDefinedRelationList.add(vUserDefinedRelation);
    } //-- void addUserDefinedRelation(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vUserDefinedRelation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUserDefinedRelation(int index, java.lang.String vUserDefinedRelation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and shifts later entries right. An index equal to the count appends.
        _userDefinedRelationList.add(index, vUserDefinedRelation);
    } //-- void addUserDefinedRelation(int, java.lang.String) 

    /**
     * Method clearUpstreamLocation
     */
    public void clearUpstreamLocation()
    {
        // Only the upstream list is emptied. The downstream location and the relation list are
        // untouched.
        _upstreamLocationList.clear();
    } //-- void clearUpstreamLocation() 

    /**
     * Method clearUserDefinedRelation
     */
    public void clearUserDefinedRelation()
    {
        // Empties only the relation list.
        _userDefinedRelationList.clear();
    } //-- void clearUserDefinedRelation() 

    /**
     * Method enumerateUpstreamLocation
     */
    public java.util.Enumeration enumerateUpstreamLocation()
    {
        // Backed by the live list. Changing upstream locations while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_upstreamLocationList.iterator());
    } //-- java.util.Enumeration enumerateUpstreamLocation() 

    /**
     * Method enumerateUserDefinedRelation
     */
    public java.util.Enumeration enumerateUserDefinedRelation()
    {
        // Reads the live relation list, with the same ConcurrentModificationException risk if it
        // changes during use.
        return new org.exolab.castor.util.IteratorEnumeration(_userDefinedRelationList.iterator());
    } //-- java.util.Enumeration enumerateUserDefinedRelation() 

    /**
     * Returns the value of field 'defaultEquation'.
     * 
     * @return the value of field 'DefaultEquation'.
     */
    public nl.ixvodex.fews.castor.CorrelationEquationsComplexType getDefaultEquation()
    {
        return this._defaultEquation;
    } //-- nl.ixvodex.fews.castor.CorrelationEquationsComplexType getDefaultEquation() 

    /**
     * Returns the value of field 'downstreamLocation'.
     * 
     * @return the value of field 'DownstreamLocation'.
     */
    public nl.ixvodex.fews.castor.TravelTimeLocationComplexType getDownstreamLocation()
    {
        // Null until setDownstreamLocation runs or the XML supplies it.
        return this._downstreamLocation;
    } //-- nl.ixvodex.fews.castor.TravelTimeLocationComplexType getDownstreamLocation() 

    /**
     * Returns the value of field 'travelTime'.
     * 
     * @return the value of field 'TravelTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTravelTime()
    {
        return this._travelTime;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getTravelTime() 

    /**
     * Method getUpstreamLocation
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.TravelTimeLocationComplexType getUpstreamLocation(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _upstreamLocationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.TravelTimeLocationComplexType) _upstreamLocationList.get(index);
    } //-- nl.ixvodex.fews.castor.TravelTimeLocationComplexType getUpstreamLocation(int) 

    /**
     * Method getUpstreamLocation
     */
    public nl.ixvodex.fews.castor.TravelTimeLocationComplexType[] getUpstreamLocation()
    {
        int size = _upstreamLocationList.size();
        // A new array per call. Its slots are independent of the list, but the location objects
        // are shared. Empty list gives a zero-length array.
        nl.ixvodex.fews.castor.TravelTimeLocationComplexType[] mArray = new nl.ixvodex.fews.castor.TravelTimeLocationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TravelTimeLocationComplexType) _upstreamLocationList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.TravelTimeLocationComplexType[] getUpstreamLocation() 

    /**
     * Method getUpstreamLocationCount
     */
    public int getUpstreamLocationCount()
    {
        return _upstreamLocationList.size();
    } //-- int getUpstreamLocationCount() 

    /**
     * Method getUserDefinedRelation
     * 
     * @param index
     */
    public java.lang.String getUserDefinedRelation(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _userDefinedRelationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (java.lang.String) _userDefinedRelationList.get(index);
    } //-- java.lang.String getUserDefinedRelation(int) 

    /**
     * Method getUserDefinedRelation
     */
    public java.lang.String[] getUserDefinedRelation()
    {
        int size = _userDefinedRelationList.size();
        // Fresh array each call, holding the same strings as the list. Zero-length when empty,
        // never null.
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _userDefinedRelationList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getUserDefinedRelation() 

    /**
     * Method getUserDefinedRelationCount
     */
    public int getUserDefinedRelationCount()
    {
        return _userDefinedRelationList.size();
    } //-- int getUserDefinedRelationCount() 

    /**
     * Returns the value of field 'validPeriod'.
     * 
     * @return the value of field 'ValidPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getValidPeriod()
    {
        return this._validPeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getValidPeriod() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is converted to false. Other exceptions propagate.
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
        // Castor may validate before writing, which is why ValidationException is declared.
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
     * Method removeUpstreamLocation
     * 
     * @param vUpstreamLocation
     */
    public boolean removeUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType vUpstreamLocation)
    {
        // Removes the first location equal by equals(). Later duplicates stay, and false means
        // none matched.
        boolean removed = _upstreamLocationList.remove(vUpstreamLocation);
        return removed;
    } //-- boolean removeUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * Method removeUserDefinedRelation
     * 
     * @param vUserDefinedRelation
     */
    public boolean removeUserDefinedRelation(java.lang.String vUserDefinedRelation)
    {
        // Strings compare by content, so this removes the first entry with the same characters and
        // leaves any later copies.
        boolean removed = _userDefinedRelationList.remove(vUserDefinedRelation);
        return removed;
    } //-- boolean removeUserDefinedRelation(java.lang.String) 

    /**
     * Sets the value of field 'defaultEquation'.
     * 
     * @param defaultEquation the value of field 'defaultEquation'.
     */
    public void setDefaultEquation(nl.ixvodex.fews.castor.CorrelationEquationsComplexType defaultEquation)
    {
        this._defaultEquation = defaultEquation;
    } //-- void setDefaultEquation(nl.ixvodex.fews.castor.CorrelationEquationsComplexType) 

    /**
     * Sets the value of field 'downstreamLocation'.
     * 
     * @param downstreamLocation the value of field
     * 'downstreamLocation'.
     */
    public void setDownstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType downstreamLocation)
    {
        this._downstreamLocation = downstreamLocation;
    } //-- void setDownstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * Sets the value of field 'travelTime'.
     * 
     * @param travelTime the value of field 'travelTime'.
     */
    public void setTravelTime(nl.ixvodex.fews.castor.TimeSpanComplexType travelTime)
    {
        this._travelTime = travelTime;
    } //-- void setTravelTime(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vUpstreamLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUpstreamLocation(int index, nl.ixvodex.fews.castor.TravelTimeLocationComplexType vUpstreamLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _upstreamLocationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the location at index. The count does not change.
        _upstreamLocationList.set(index, vUpstreamLocation);
    } //-- void setUpstreamLocation(int, nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * 
     * 
     * @param upstreamLocationArray
     */
    public void setUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType[] upstreamLocationArray)
    {
        //-- copy array
        _upstreamLocationList.clear();
        // Cleared before the array is read, so a null array throws NullPointerException with the
        // upstream list already empty.
        for (int i = 0; i < upstreamLocationArray.length; i++) {
                _upstreamLocationList.add(upstreamLocationArray[i]);
        }
    } //-- void setUpstreamLocation(nl.ixvodex.fews.castor.TravelTimeLocationComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vUserDefinedRelation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setUserDefinedRelation(int index, java.lang.String vUserDefinedRelation)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _userDefinedRelationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place. The size stays the same.
        _userDefinedRelationList.set(index, vUserDefinedRelation);
    } //-- void setUserDefinedRelation(int, java.lang.String) 

    /**
     * 
     * 
     * @param userDefinedRelationArray
     */
    public void setUserDefinedRelation(java.lang.String[] userDefinedRelationArray)
    {
        //-- copy array
        _userDefinedRelationList.clear();
        // The relation list is emptied first, so a null array throws NullPointerException after
        // clearing. Null entries are copied as null.
        for (int i = 0; i < userDefinedRelationArray.length; i++) {
                _userDefinedRelationList.add(userDefinedRelationArray[i]);
        }
    } //-- void setUserDefinedRelation(java.lang.String) 

    /**
     * Sets the value of field 'validPeriod'.
     * 
     * @param validPeriod the value of field 'validPeriod'.
     */
    public void setValidPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType validPeriod)
    {
        this._validPeriod = validPeriod;
    } //-- void setValidPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TravelTimeComplexType unmarshalTravelTimeComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller.unmarshal returns Object, so the result is cast.
        return (nl.ixvodex.fews.castor.TravelTimeComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TravelTimeComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TravelTimeComplexType unmarshalTravelTimeComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is built for each call.
        validator.validate(this);
    } //-- void validate() 

}
