package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * A rating curve definition with a location, a type, an optional reversible flag and two ordered
 * lists: valid periods and equations. The lists are raw ArrayLists, so their element types are
 * kept only by the typed add and set methods of this class.
 */
public class RatingCurveComplexType
        implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ratingCurveId;

    private java.lang.String _description;

    private nl.ixvodex.fews.castor.RatingCurveLocationComplexType _location;

    private nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType _ratingCurveType;

    /**
     * This false is the same as the Java default. Whether reversible was given is tracked by
     * _has_reversible, not by this value.
     */
    private boolean _reversible = false;

    private boolean _has_reversible;

    /**
     * Created with the object and never replaced, so this list is never null and an empty list
     * means no valid periods. clearValidPeriod and setValidPeriod(array) reuse this same instance.
     */
    private java.util.ArrayList _validPeriodList = new ArrayList();

    private nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType _correction;

    private nl.ixvodex.fews.castor.RatingCurveTableComplexType _ratingCurveTable;

    /**
     * Like _validPeriodList, this is created once and never null. An empty list means no
     * equations.
     */
    private java.util.ArrayList _ratingCurveEquationList = new ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRatingCurveEquation
     */
    public void addRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. ArrayList accepts null and duplicates, so both are stored as given.
        this._ratingCurveEquationList.add(vRatingCurveEquation);
    } //-- void addRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vRatingCurveEquation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveEquation(int index, nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, value) accepts index 0 to size inclusive, where size appends, and
        // shifts later entries one place right. Any other index throws IndexOutOfBoundsException.
        this._ratingCurveEquationList.add(index, vRatingCurveEquation);
    } //-- void addRatingCurveEquation(int, nl.ixvodex.fews.castor.RatingCurveEquationComplexType) 

    /**
     * 
     * 
     * @param vValidPeriod
     */
    public void addValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException {
        this._validPeriodList.add(vValidPeriod);
    } //-- void addValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidPeriod(int index, nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException {
        // Same rule as the indexed equation add: index 0 to size inclusive, with later periods
        // shifted right.
        this._validPeriodList.add(index, vValidPeriod);
    } //-- void addValidPeriod(int, nl.ixvodex.fews.castor.ValidPeriodComplexType) 

    /**
     * Method clearRatingCurveEquation.
     */
    public void clearRatingCurveEquation()
    {
        this._ratingCurveEquationList.clear();
    } //-- void clearRatingCurveEquation() 

    /**
     * Method clearValidPeriod.
     */
    public void clearValidPeriod()
    {
        this._validPeriodList.clear();
    } //-- void clearValidPeriod() 

    /**
     * Method deleteReversible.
     */
    public void deleteReversible()
    {
        // Only the flag is cleared. _reversible keeps its value, so getReversible can still return
        // true.
        this._has_reversible= false;
    } //-- void deleteReversible() 

    /**
     * Method enumerateRatingCurveEquation.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RatingCurveEquationComplexType
     * elements
     */
    public java.util.Enumeration enumerateRatingCurveEquation()
    {
        // The enumeration reads the live list through its iterator. If the list changes while
        // enumerating, the next nextElement call throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._ratingCurveEquationList.iterator());
    } //-- java.util.Enumeration enumerateRatingCurveEquation() 

    /**
     * Method enumerateValidPeriod.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ValidPeriodComplexType elements
     */
    public java.util.Enumeration enumerateValidPeriod()
    {
        // Reads the live list in the same way as enumerateRatingCurveEquation, so the list must
        // not change while this is in use.
        return new org.exolab.castor.util.IteratorEnumeration(this._validPeriodList.iterator());
    } //-- java.util.Enumeration enumerateValidPeriod() 

    /**
     * Returns the value of field 'correction'.
     * 
     * @return RatingCurveCorrectionComplexType
     * @return the value of field 'correction'.
     */
    public nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType getCorrection()
    {
        return this._correction;
    } //-- nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType getCorrection() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'location'.
     * 
     * @return RatingCurveLocationComplexType
     * @return the value of field 'location'.
     */
    public nl.ixvodex.fews.castor.RatingCurveLocationComplexType getLocation()
    {
        return this._location;
    } //-- nl.ixvodex.fews.castor.RatingCurveLocationComplexType getLocation() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexType getRatingCurveEquation(int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._ratingCurveEquationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The list is untyped, so each entry is cast back to the equation type that the add and
        // set methods put in.
        return (nl.ixvodex.fews.castor.RatingCurveEquationComplexType) _ratingCurveEquationList.get(index);
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexType getRatingCurveEquation(int) 

    /**
     * Method getRatingCurveEquation.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] getRatingCurveEquation()
    {
        // Builds a new array on every call, so resizing or refilling the array does not touch the
        // list. The element objects themselves are shared, not copied.
        int size = this._ratingCurveEquationList.size();
        nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] mArray = new nl.ixvodex.fews.castor.RatingCurveEquationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.RatingCurveEquationComplexType) _ratingCurveEquationList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] getRatingCurveEquation() 

    /**
     * Method getRatingCurveEquationCount.
     * 
     * @return the size of this collection
     */
    public int getRatingCurveEquationCount()
    {
        return this._ratingCurveEquationList.size();
    } //-- int getRatingCurveEquationCount() 

    /**
     * Returns the value of field 'ratingCurveId'.
     * 
     * @return String
     * @return the value of field 'ratingCurveId'.
     */
    public java.lang.String getRatingCurveId()
    {
        return this._ratingCurveId;
    } //-- java.lang.String getRatingCurveId() 

    /**
     * Returns the value of field 'ratingCurveTable'.
     * 
     * @return RatingCurveTableComplexType
     * @return the value of field 'ratingCurveTable'.
     */
    public nl.ixvodex.fews.castor.RatingCurveTableComplexType getRatingCurveTable()
    {
        return this._ratingCurveTable;
    } //-- nl.ixvodex.fews.castor.RatingCurveTableComplexType getRatingCurveTable() 

    /**
     * Returns the value of field 'ratingCurveType'.
     * 
     * @return RatingCurveTypeEnumStringType
     * @return the value of field 'ratingCurveType'.
     */
    public nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType getRatingCurveType()
    {
        return this._ratingCurveType;
    } //-- nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType getRatingCurveType() 

    /**
     * Returns the value of field 'reversible'.
     * 
     * @return boolean
     * @return the value of field 'reversible'.
     */
    public boolean getReversible()
    {
        // Returns false both when set to false and when never set. Check hasReversible.
        return this._reversible;
    } //-- boolean getReversible() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ValidPeriodComplexType getValidPeriod(int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._validPeriodList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ValidPeriodComplexType) _validPeriodList.get(index);
    } //-- nl.ixvodex.fews.castor.ValidPeriodComplexType getValidPeriod(int) 

    /**
     * Method getValidPeriod.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ValidPeriodComplexType[] getValidPeriod()
    {
        // As in getRatingCurveEquation(), the array is new on each call but holds the same
        // ValidPeriodComplexType objects as the list.
        int size = this._validPeriodList.size();
        nl.ixvodex.fews.castor.ValidPeriodComplexType[] mArray = new nl.ixvodex.fews.castor.ValidPeriodComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ValidPeriodComplexType) _validPeriodList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ValidPeriodComplexType[] getValidPeriod() 

    /**
     * Method getValidPeriodCount.
     * 
     * @return the size of this collection
     */
    public int getValidPeriodCount()
    {
        return this._validPeriodList.size();
    } //-- int getValidPeriodCount() 

    /**
     * Method hasReversible.
     * 
     * @return boolean
     */
    public boolean hasReversible()
    {
        return this._has_reversible;
    } //-- boolean hasReversible() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vRatingCurveEquation
     */
    public boolean removeRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    {
        // ArrayList.remove(Object) removes only the first entry equal by equals and returns false
        // when none matches.
        boolean removed = _ratingCurveEquationList.remove(vRatingCurveEquation);
        return removed;
    } //-- boolean removeRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType) 

    /**
     * 
     * 
     * @param vValidPeriod
     */
    public boolean removeValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    {
        boolean removed = _validPeriodList.remove(vValidPeriod);
        return removed;
    } //-- boolean removeValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType) 

    /**
     * Sets the value of field 'correction'.
     * 
     * @param correction the value of field 'correction'.
     */
    public void setCorrection(nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType correction)
    {
        this._correction = correction;
    } //-- void setCorrection(nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'location'.
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(nl.ixvodex.fews.castor.RatingCurveLocationComplexType location)
    {
        this._location = location;
    } //-- void setLocation(nl.ixvodex.fews.castor.RatingCurveLocationComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vRatingCurveEquation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRatingCurveEquation(int index, nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._ratingCurveEquationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size stays the same.
        this._ratingCurveEquationList.set(index, vRatingCurveEquation);
    } //-- void setRatingCurveEquation(int, nl.ixvodex.fews.castor.RatingCurveEquationComplexType) 

    /**
     * 
     * 
     * @param ratingCurveEquationArray
     */
    public void setRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] ratingCurveEquationArray)
    {
        //-- copy array
        _ratingCurveEquationList.clear();
        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException with the list already empty. Null elements inside the array are
        // added as they are.
        for (int i = 0; i < ratingCurveEquationArray.length; i++) {
            this._ratingCurveEquationList.add(ratingCurveEquationArray[i]);
        }
    } //-- void setRatingCurveEquation(nl.ixvodex.fews.castor.RatingCurveEquationComplexType[]) 

    /**
     * Sets the value of field 'ratingCurveId'.
     * 
     * @param ratingCurveId the value of field 'ratingCurveId'.
     */
    public void setRatingCurveId(java.lang.String ratingCurveId)
    {
        this._ratingCurveId = ratingCurveId;
    } //-- void setRatingCurveId(java.lang.String) 

    /**
     * Sets the value of field 'ratingCurveTable'.
     * 
     * @param ratingCurveTable the value of field 'ratingCurveTable'
     */
    public void setRatingCurveTable(nl.ixvodex.fews.castor.RatingCurveTableComplexType ratingCurveTable)
    {
        this._ratingCurveTable = ratingCurveTable;
    } //-- void setRatingCurveTable(nl.ixvodex.fews.castor.RatingCurveTableComplexType) 

    /**
     * Sets the value of field 'ratingCurveType'.
     * 
     * @param ratingCurveType the value of field 'ratingCurveType'.
     */
    public void setRatingCurveType(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType ratingCurveType)
    {
        this._ratingCurveType = ratingCurveType;
    } //-- void setRatingCurveType(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType) 

    /**
     * Sets the value of field 'reversible'.
     * 
     * @param reversible the value of field 'reversible'.
     */
    public void setReversible(boolean reversible)
    {
        this._reversible = reversible;
        // The flag is set even when reversible is false, so hasReversible marks an explicit false
        // as present.
        this._has_reversible = true;
    } //-- void setReversible(boolean) 

    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValidPeriod(int index, nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._validPeriodList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._validPeriodList.set(index, vValidPeriod);
    } //-- void setValidPeriod(int, nl.ixvodex.fews.castor.ValidPeriodComplexType) 

    /**
     * 
     * 
     * @param validPeriodArray
     */
    public void setValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType[] validPeriodArray)
    {
        //-- copy array
        _validPeriodList.clear();
        // As in setRatingCurveEquation(array), the list is emptied first, so a null array leaves
        // no valid periods and throws.
        for (int i = 0; i < validPeriodArray.length; i++) {
            this._validPeriodList.add(validPeriodArray[i]);
        }
    } //-- void setValidPeriod(nl.ixvodex.fews.castor.ValidPeriodComplexType[]) 

    /**
     * Method unmarshalRatingCurveComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RatingCurveComplexType
     */
    public static nl.ixvodex.fews.castor.RatingCurveComplexType unmarshalRatingCurveComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the result is cast to the class it was asked to
        // build.
        return (nl.ixvodex.fews.castor.RatingCurveComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RatingCurveComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.RatingCurveComplexType unmarshalRatingCurveComplexType(java.io.Reader) 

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
    } //-- void validate() 

}
