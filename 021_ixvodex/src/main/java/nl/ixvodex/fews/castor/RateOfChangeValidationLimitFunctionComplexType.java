package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class RateOfChangeValidationLimitFunctionComplexType.
 */
public class RateOfChangeValidationLimitFunctionComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String _constantLimit;
    
    /**
     * Default flag used when no validationFlag attribute is read. The constructor assigns the same
     * value again through the setter.
     */
    private nl.ixvodex.fews.castor.types.FlagEnumStringType _validationFlag = nl.ixvodex.fews.castor.types.FlagEnumStringType.valueOf("unreliable");
    
    /**
     * Month limits of rate of change. Values for all 12 months must be
     * specified.
     */
    private java.util.ArrayList _monthLimitList;
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public RateOfChangeValidationLimitFunctionComplexType() {
        super();
        // Repeats the field initializer's default through the setter, so a new instance reports
        // "unreliable" until the attribute is read.
        setValidationFlag(nl.ixvodex.fews.castor.types.FlagEnumStringType.valueOf("unreliable"));
        // The list starts empty, so a fresh object holds zero month limits. The descriptor
        // requires exactly 12, so validate() rejects the object until all 12 are added.
        _monthLimitList = new ArrayList();
    }
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * 
     * 
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds 12 elements
     */
    public void addMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check maximum size
        if (_monthLimitList.size() >= 12) {
            // Caps the list at 12 entries, matching maxOccurs 12 in the descriptor. The
            // unmarshaller appends through this method, so a thirteenth monthLimit element fails
            // here.
            throw new IndexOutOfBoundsException();
        }
        
        _monthLimitList.add(vMonthLimit);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the collection
     * already holds 12 elements or the index given is outside the
     * bounds of the collection
     */
    public void addMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check maximum size
        if (_monthLimitList.size() >= 12) {
            // Same 12-entry cap as the appending overload. Size is checked before the position, so
            // a full list rejects even an index that would otherwise be valid.
            throw new IndexOutOfBoundsException();
        }
        
        // ArrayList.add(index, ...) shifts later entries one place right. It throws for an index
        // below 0 or above the current size.
        _monthLimitList.add(index, vMonthLimit);
    }
    
    /**
     * Method clearMonthLimit.
     */
    public void clearMonthLimit()
    {
        _monthLimitList.clear();
    }
    
    /**
     * Method enumerateMonthLimit.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.MonthLimitFunctionComplexType
     * elements
     */
    public java.util.Enumeration enumerateMonthLimit()
    {
        // Wraps a live iterator over the list. Adding or removing month limits while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_monthLimitList.iterator());
    }
    
    /**
     * Returns the value of field 'constantLimit'.
     * 
     * @return the value of field 'ConstantLimit'.
     */
    public java.lang.String getConstantLimit()
    {
        return _constantLimit;
    }
    
    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.MonthLimitFunctionComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType getMonthLimit(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _monthLimitList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index from size upward ends in IndexOutOfBoundsException, thrown either by the check
        // above or by ArrayList.get.
        return (nl.ixvodex.fews.castor.MonthLimitFunctionComplexType) _monthLimitList.get(index);
    }
    
    /**
     * Method getMonthLimit.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] getMonthLimit()
    {
        int size = _monthLimitList.size();
        // Returns a new array, so reordering it leaves the list untouched. The element objects are
        // shared, not copied. The descriptor's handler reads the month limits through this method
        // when marshaling.
        nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] mArray = new nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.MonthLimitFunctionComplexType) _monthLimitList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getMonthLimitCount.
     * 
     * @return the size of this collection
     */
    public int getMonthLimitCount()
    {
        return _monthLimitList.size();
    }
    
    /**
     * Returns the value of field 'validationFlag'. The field
     * 'validationFlag' has the following description: Validation
     * flag to be used in case rate of change threshold is
     * exceeded.
     * 
     * @return the value of field 'ValidationFlag'.
     */
    public nl.ixvodex.fews.castor.types.FlagEnumStringType getValidationFlag()
    {
        return this._validationFlag;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException becomes false and its message is lost. Call validate() to
            // learn which rule failed.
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
        // Marshaling goes through the class descriptor and may report a ValidationException, for
        // example when fewer than 12 month limits are present.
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
     * 
     * 
     * @param vMonthLimit
     * @return true if the object was removed from the collection.
     */
    public boolean removeMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
    {
        // ArrayList.remove(Object) matches with equals and removes only the first match.
        boolean removed = _monthLimitList.remove(vMonthLimit);
        return removed;
    }
    
    /**
     * Sets the value of field 'constantLimit'.
     * 
     * @param constantLimit the value of field 'constantLimit'.
     */
    public void setConstantLimit(final java.lang.String constantLimit)
    {
        this._constantLimit = constantLimit;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _monthLimitList.size())) {
            // ArrayList.set below also rejects an index equal to size, so this method only
            // replaces existing entries and never grows the list.
            throw new IndexOutOfBoundsException();
        }
        //-- check maximum size
        if (index >= 12) {
            // The array setter has no cap, so the list can hold more than 12 entries. This check
            // still limits replacements to positions 0 to 11.
            throw new IndexOutOfBoundsException();
        }
        
        _monthLimitList.set(index, vMonthLimit);
    }
    
    /**
     * 
     * 
     * @param monthLimitArray
     */
    public void setMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] monthLimitArray)
    {
        //-- copy array
        _monthLimitList.clear();
        
        // Unlike addMonthLimit, this copy does not enforce the 12-entry cap; only validate()
        // rejects a longer array. A null array throws NullPointerException after the list has
        // already been cleared.
        for (int i = 0; i < monthLimitArray.length; i++) {
                _monthLimitList.add(monthLimitArray[i]);
        }
    }
    
    /**
     * Sets the value of field 'validationFlag'. The field
     * 'validationFlag' has the following description: Validation
     * flag to be used in case rate of change threshold is
     * exceeded.
     * 
     * @param validationFlag the value of field 'validationFlag'.
     */
    public void setValidationFlag(final nl.ixvodex.fews.castor.types.FlagEnumStringType validationFlag)
    {
        this._validationFlag = validationFlag;
    }
    
    /**
     * Method unmarshalRateOfChangeValidationLimitFunctionComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType
     */
    public static nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType unmarshalRateOfChangeValidationLimitFunctionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument fixes the result type, so the cast matches what the unmarshaller
        // builds.
        return (nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType.class, reader);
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
        // The Validator walks this class's descriptor and applies its field validators, such as
        // the 12-occurrence rule for monthLimit.
        validator.validate(this);
    }
    
}
