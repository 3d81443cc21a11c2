package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class RatingCurveComplexType.
 */
public class RatingCurveComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * An identifier of the rating curve.
     */
    private java.lang.String _ratingCurveId;
    
    /**
     * An optional description of the rating curve.
     */
    private java.lang.String _description;
    
    private nl.ixvodex.fews.castor.RatingCurveLocationComplexType _location;
    
    /**
     * <br>"mixed": mixed rating curve (default)<br>"classic": classic
     * rating curve<br>"backwater": backwater rating curve
     */
    private nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType _ratingCurveType;
    
    /**
     * If set rating curve is used outside of interpolation range to convert
     * to the parameter using slope of first interpolated point (default value:
     * "false").
     */
    private boolean _reversible = false;
    
    /**
     * keeps track of state for field: _reversible
     */
    private boolean _has_reversible;
    
    /**
     * A period for which the rating curve is valid. Rating curve is valid if
     * time is in any of the periods. If no valid period given the rating curve
     * is valid for any time.
     */
    private java.util.ArrayList _validPeriodList;
    
    private nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType _correction;
    
    /**
     * The table, the correction and the equation list are independent fields. This class requires
     * none of them and does not make them exclusive.
     */
    private nl.ixvodex.fews.castor.RatingCurveTableComplexType _ratingCurveTable;
    
    /**
     * Definition of an equation to determine water discharge based on the
     * water level.
     */
    private java.util.ArrayList _ratingCurveEquationList;
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public RatingCurveComplexType() {
        super();
        // Both lists start empty. An empty valid-period list means the curve is valid at any time,
        // according to the field's documentation.
        _validPeriodList = new ArrayList();
        _ratingCurveEquationList = new ArrayList();
    }
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * 
     * 
     * @param vRatingCurveEquation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveEquation(final nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends with no upper limit on the number of equations. Duplicates and nulls are
        // accepted.
        _ratingCurveEquationList.add(vRatingCurveEquation);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vRatingCurveEquation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveEquation(final int index, final nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add(index, ...) shifts later equations one place right. It throws for an index
        // below 0 or above the current size.
        _ratingCurveEquationList.add(index, vRatingCurveEquation);
    }
    
    /**
     * 
     * 
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidPeriod(final nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends with no limit. Periods are not checked for overlap or duplicates, and a curve is
        // valid if the time falls in any of them.
        _validPeriodList.add(vValidPeriod);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidPeriod(final int index, final nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // Throws for an index below 0 or above the current size. Later periods shift one place
        // right.
        _validPeriodList.add(index, vValidPeriod);
    }
    
    /**
     * Method clearRatingCurveEquation.
     */
    public void clearRatingCurveEquation()
    {
        _ratingCurveEquationList.clear();
    }
    
    /**
     * Method clearValidPeriod.
     */
    public void clearValidPeriod()
    {
        _validPeriodList.clear();
    }
    
    /**
     * Method deleteReversible.
     */
    public void deleteReversible()
    {
        // Clears only the presence flag. _reversible keeps its last value, so getReversible() can
        // still return true afterwards.
        this._has_reversible= false;
    }
    
    /**
     * Method enumerateRatingCurveEquation.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RatingCurveEquationComplexType
     * elements
     */
    public java.util.Enumeration enumerateRatingCurveEquation()
    {
        // Wraps a live iterator. Changing the equation list while enumerating makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_ratingCurveEquationList.iterator());
    }
    
    /**
     * Method enumerateValidPeriod.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ValidPeriodComplexType elements
     */
    public java.util.Enumeration enumerateValidPeriod()
    {
        // Wraps a live iterator. Changing the period list while enumerating makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_validPeriodList.iterator());
    }
    
    /**
     * Returns the value of field 'correction'.
     * 
     * @return the value of field 'Correction'.
     */
    public nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType getCorrection()
    {
        return this._correction;
    }
    
    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description of the rating curve.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }
    
    /**
     * Returns the value of field 'location'.
     * 
     * @return the value of field 'Location'.
     */
    public nl.ixvodex.fews.castor.RatingCurveLocationComplexType getLocation()
    {
        return this._location;
    }
    
    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.RatingCurveEquationComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexType getRatingCurveEquation(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurveEquationList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index from size upward ends in IndexOutOfBoundsException, thrown either by the check
        // above or by ArrayList.get.
        return (nl.ixvodex.fews.castor.RatingCurveEquationComplexType) _ratingCurveEquationList.get(index);
    }
    
    /**
     * Method getRatingCurveEquation.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] getRatingCurveEquation()
    {
        int size = _ratingCurveEquationList.size();
        // Returns a new array. The element objects are shared with the list, not copied.
        nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] mArray = new nl.ixvodex.fews.castor.RatingCurveEquationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.RatingCurveEquationComplexType) _ratingCurveEquationList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getRatingCurveEquationCount.
     * 
     * @return the size of this collection
     */
    public int getRatingCurveEquationCount()
    {
        return _ratingCurveEquationList.size();
    }
    
    /**
     * Returns the value of field 'ratingCurveId'. The field
     * 'ratingCurveId' has the following description: An identifier
     * of the rating curve.
     * 
     * @return the value of field 'RatingCurveId'.
     */
    public java.lang.String getRatingCurveId()
    {
        return this._ratingCurveId;
    }
    
    /**
     * Returns the value of field 'ratingCurveTable'.
     * 
     * @return the value of field 'RatingCurveTable'.
     */
    public nl.ixvodex.fews.castor.RatingCurveTableComplexType getRatingCurveTable()
    {
        return this._ratingCurveTable;
    }
    
    /**
     * Returns the value of field 'ratingCurveType'. The field
     * 'ratingCurveType' has the following description:
     * <br>"mixed": mixed rating curve (default)<br>"classic":
     * classic rating curve<br>"backwater": backwater rating curve
     * 
     * @return the value of field 'RatingCurveType'.
     */
    public nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType getRatingCurveType()
    {
        return this._ratingCurveType;
    }
    
    /**
     * Returns the value of field 'reversible'. The field
     * 'reversible' has the following description: If set rating
     * curve is used outside of interpolation range to convert to
     * the parameter using slope of first interpolated point
     * (default value: "false").
     * 
     * @return the value of field 'Reversible'.
     */
    public boolean getReversible()
    {
        // Returns false when the field was never set, because of the field initializer. After
        // deleteReversible() it returns the last value set.
        return this._reversible;
    }
    
    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ValidPeriodComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.ValidPeriodComplexType getValidPeriod(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _validPeriodList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index from size upward ends in IndexOutOfBoundsException, thrown either by the check
        // above or by ArrayList.get.
        return (nl.ixvodex.fews.castor.ValidPeriodComplexType) _validPeriodList.get(index);
    }
    
    /**
     * Method getValidPeriod.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ValidPeriodComplexType[] getValidPeriod()
    {
        int size = _validPeriodList.size();
        // Returns a new array. The element objects are shared with the list, not copied.
        nl.ixvodex.fews.castor.ValidPeriodComplexType[] mArray = new nl.ixvodex.fews.castor.ValidPeriodComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ValidPeriodComplexType) _validPeriodList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getValidPeriodCount.
     * 
     * @return the size of this collection
     */
    public int getValidPeriodCount()
    {
        return _validPeriodList.size();
    }
    
    /**
     * Method hasReversible.
     * 
     * @return true if the field 'reversible' has been set
     */
    public boolean hasReversible()
    {
        // Returns true only after setReversible() and until deleteReversible(), whatever the
        // boolean value is.
        return this._has_reversible;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException becomes false and its message is lost. Call validate() for the
            // cause.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshaling goes through the class descriptor and may stop with a ValidationException on
        // a schema violation.
        Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * Method removeRatingCurveEquation.
     * 
     * @param vRatingCurveEquation
     * @return true if the object was removed from the collection.
     */
    public boolean removeRatingCurveEquation(final nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    {
        // ArrayList.remove(Object) matches with equals and removes only the first match.
        boolean removed = _ratingCurveEquationList.remove(vRatingCurveEquation);
        return removed;
    }
    
    /**
     * Method removeValidPeriod.
     * 
     * @param vValidPeriod
     * @return true if the object was removed from the collection.
     */
    public boolean removeValidPeriod(final nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    {
        // ArrayList.remove(Object) matches with equals and removes only the first match.
        boolean removed = _validPeriodList.remove(vValidPeriod);
        return removed;
    }
    
    /**
     * Sets the value of field 'correction'.
     * 
     * @param correction the value of field 'correction'.
     */
    public void setCorrection(final nl.ixvodex.fews.castor.RatingCurveCorrectionComplexType correction)
    {
        this._correction = correction;
    }
    
    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: An optional
     * description of the rating curve.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description)
    {
        this._description = description;
    }
    
    /**
     * Sets the value of field 'location'.
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(final nl.ixvodex.fews.castor.RatingCurveLocationComplexType location)
    {
        this._location = location;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vRatingCurveEquation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRatingCurveEquation(final int index, final nl.ixvodex.fews.castor.RatingCurveEquationComplexType vRatingCurveEquation)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurveEquationList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // ArrayList.set also rejects an index equal to size, so this method only replaces existing
        // equations.
        _ratingCurveEquationList.set(index, vRatingCurveEquation);
    }
    
    /**
     * 
     * 
     * @param ratingCurveEquationArray
     */
    public void setRatingCurveEquation(final nl.ixvodex.fews.castor.RatingCurveEquationComplexType[] ratingCurveEquationArray)
    {
        //-- copy array
        _ratingCurveEquationList.clear();
        
        // The list is cleared first. A null array therefore leaves it empty and then throws
        // NullPointerException. Null elements are copied as they are.
        for (int i = 0; i < ratingCurveEquationArray.length; i++) {
                _ratingCurveEquationList.add(ratingCurveEquationArray[i]);
        }
    }
    
    /**
     * Sets the value of field 'ratingCurveId'. The field
     * 'ratingCurveId' has the following description: An identifier
     * of the rating curve.
     * 
     * @param ratingCurveId the value of field 'ratingCurveId'.
     */
    public void setRatingCurveId(final java.lang.String ratingCurveId)
    {
        this._ratingCurveId = ratingCurveId;
    }
    
    /**
     * Sets the value of field 'ratingCurveTable'.
     * 
     * @param ratingCurveTable the value of field 'ratingCurveTable'
     */
    public void setRatingCurveTable(final nl.ixvodex.fews.castor.RatingCurveTableComplexType ratingCurveTable)
    {
        this._ratingCurveTable = ratingCurveTable;
    }
    
    /**
     * Sets the value of field 'ratingCurveType'. The field
     * 'ratingCurveType' has the following description:
     * <br>"mixed": mixed rating curve (default)<br>"classic":
     * classic rating curve<br>"backwater": backwater rating curve
     * 
     * @param ratingCurveType the value of field 'ratingCurveType'.
     */
    public void setRatingCurveType(final nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType ratingCurveType)
    {
        this._ratingCurveType = ratingCurveType;
    }
    
    /**
     * Sets the value of field 'reversible'. The field 'reversible'
     * has the following description: If set rating curve is used
     * outside of interpolation range to convert to the parameter
     * using slope of first interpolated point (default value:
     * "false").
     * 
     * @param reversible the value of field 'reversible'.
     */
    public void setReversible(final boolean reversible)
    {
        this._reversible = reversible;
        // Marks the field as present, so hasReversible() returns true even when the value set is
        // false.
        this._has_reversible = true;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValidPeriod(final int index, final nl.ixvodex.fews.castor.ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _validPeriodList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // ArrayList.set also rejects an index equal to size, so this method only replaces existing
        // periods.
        _validPeriodList.set(index, vValidPeriod);
    }
    
    /**
     * 
     * 
     * @param validPeriodArray
     */
    public void setValidPeriod(final nl.ixvodex.fews.castor.ValidPeriodComplexType[] validPeriodArray)
    {
        //-- copy array
        _validPeriodList.clear();
        
        // The list is cleared first. A null array therefore leaves it empty and then throws
        // NullPointerException. An empty array makes the curve valid at any time.
        for (int i = 0; i < validPeriodArray.length; i++) {
                _validPeriodList.add(validPeriodArray[i]);
        }
    }
    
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
    public static nl.ixvodex.fews.castor.RatingCurveComplexType unmarshalRatingCurveComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument fixes the result type, so the cast matches what the unmarshaller
        // builds.
        return (nl.ixvodex.fews.castor.RatingCurveComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RatingCurveComplexType.class, reader);
    }
    
    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Applies the field validators registered in this class's descriptor.
        validator.validate(this);
    }
    
}
