package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PeriodDependentCoefficientSetComplexType.
 * 
 */
public class PeriodDependentCoefficientSetComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _periodList;
    /**
     * The choice group is kept by reference with no copy, and stays null until
     * setCoefficientSetChoiceGroup is called.
     */
    private CoefficientSetChoiceGroup _coefficientSetChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodDependentCoefficientSetComplexType() {
        super();
        // Created once and never replaced, so every period method works on a non-null list. A new
        // instance starts with no periods.
        _periodList = new ArrayList<PeriodConditionComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeriod(
            final PeriodConditionComplexType vPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // Adds to the tail. Null and repeated periods are accepted, and insertion order is the
        // order later returned.
        _periodList.add(vPeriod);
    } //-- void addPeriod(PeriodConditionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeriod(
            final int index,
            final PeriodConditionComplexType vPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to size inclusive, with size meaning append. Anything else
        // makes ArrayList throw IndexOutOfBoundsException before the list changes.
        _periodList.add(index, vPeriod);
    } //-- void addPeriod(int, PeriodConditionComplexType) 

    /**
     * Method clearPeriod
     * 
     */
    public void clearPeriod(
    )
    {
        _periodList.clear();
    } //-- void clearPeriod() 

    /**
     * Method enumeratePeriod
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePeriod(
    )
    {
        // Backed by the live list. Changing the periods while enumerating makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_periodList.iterator());
    } //-- java.util.Enumeration enumeratePeriod() 

    /**
     * Returns the value of field
     * 'coefficientSetChoiceGroup'.
     * 
     * @return the value of field 'CoefficientSetChoiceGroup'.
     */
    public CoefficientSetChoiceGroup getCoefficientSetChoiceGroup(
    )
    {
        return this._coefficientSetChoiceGroup;
    } //-- CoefficientSetChoiceGroup getCoefficientSetChoiceGroup() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return PeriodConditionComplexType
     */
    public PeriodConditionComplexType getPeriod(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _periodList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }

        return (PeriodConditionComplexType) _periodList.get(index);
    } //-- PeriodConditionComplexType getPeriod(int) 

    /**
     * 
     * 
     * @return PeriodConditionComplexType
     */
    public PeriodConditionComplexType[] getPeriod(
    )
    {
        // Returns a fresh array whose slots point at the same period objects as the list. With no
        // periods the result has length 0, not null.
        final int size = _periodList.size();
        final PeriodConditionComplexType[] mArray = new PeriodConditionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PeriodConditionComplexType) _periodList.get(index);
        }

        return mArray;
    } //-- PeriodConditionComplexType[] getPeriod() 

    /**
     * Method getPeriodCount
     * 
     * 
     * 
     * @return int
     */
    public int getPeriodCount(
    )
    {
        return _periodList.size();
    } //-- int getPeriodCount() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        // Only a ValidationException turns into false; other runtime exceptions propagate.
        try {
            validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePeriod
     * 
     * @param vPeriod
     * @return true if the object was removed from the collection.
     */
    public boolean removePeriod(
            final PeriodConditionComplexType vPeriod)
    {
        // Uses equals and drops only the first equal entry; it returns false when nothing matched.
        boolean removed = _periodList.remove(vPeriod);
        return removed;
    } //-- boolean removePeriod(PeriodConditionComplexType) 

    /**
     * Sets the value of field 'coefficientSetChoiceGroup'.
     * 
     * @param coefficientSetChoiceGroup the value of field
     * 'coefficientSetChoiceGroup'.
     */
    public void setCoefficientSetChoiceGroup(
            final CoefficientSetChoiceGroup coefficientSetChoiceGroup)
    {
        // Any value, null included, is stored without a check.
        this._coefficientSetChoiceGroup = coefficientSetChoiceGroup;
    } //-- void setCoefficientSetChoiceGroup(CoefficientSetChoiceGroup) 

    /**
     * 
     * 
     * @param index
     * @param vPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPeriod(
            final int index,
            final PeriodConditionComplexType vPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _periodList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one slot and leaves the count unchanged.
        _periodList.set(index, vPeriod);
    } //-- void setPeriod(int, PeriodConditionComplexType) 

    /**
     * 
     * 
     * @param periodArray
     */
    public void setPeriod(
            final PeriodConditionComplexType[] periodArray)
    {
        // Clearing happens first, so a null array throws NullPointerException with the list
        // already empty. A zero-length array just removes all periods.
        _periodList.clear();

        for (int i = 0; i < periodArray.length; i++) {
            _periodList.add(periodArray[i]);
        }
    } //-- void setPeriod(PeriodConditionComplexType[]) 

    /**
     * Method unmarshalPeriodDependentCoefficientSetComplexType
     * 
     * 
     * 
     * @param reader
     * @return PeriodDependentCoefficientSetComplexType
     */
    public static PeriodDependentCoefficientSetComplexType unmarshalPeriodDependentCoefficientSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller is given this class, so its result can be cast here; read problems come
        // back as the declared exceptions.
        return (PeriodDependentCoefficientSetComplexType) Unmarshaller.unmarshal(PeriodDependentCoefficientSetComplexType.class, reader);
    } //-- PeriodDependentCoefficientSetComplexType unmarshalPeriodDependentCoefficientSetComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // Each call uses its own Validator, so no state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
