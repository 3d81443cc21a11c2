package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PeriodDependentTransformationComplexType.
 * 
 */
public class PeriodDependentTransformationComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _periodList;
    /**
     * The choice is held by reference, not copied, and is null until its setter runs.
     */
    private PeriodDependentTransformationComplexTypeChoice _periodDependentTransformationComplexTypeChoice;

    //--------------------------/
    //- Flags:
    //--------------------------/


    private FlagEnumStringType _outputValueFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodDependentTransformationComplexType() {
        super();
        // The list is made once and never reassigned, so period methods need no null check. A new
        // object has zero periods.
        _periodList = new ArrayList<PeriodConditionComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPeriod
     * 
     * @param vPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeriod(
            final PeriodConditionComplexType vPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // The period goes at the end. Nulls and duplicates are kept, and order of addition is
        // preserved.
        _periodList.add(vPeriod);
    } //-- void addPeriod(PeriodConditionComplexType) 

    /**
     * Method addPeriod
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
        // ArrayList allows 0 through size here, where size appends. Any other index throws
        // IndexOutOfBoundsException and leaves the list as it was.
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
        // Walks the live list rather than a snapshot. A period added or removed during the walk
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_periodList.iterator());
    } //-- java.util.Enumeration enumeratePeriod() 

    /**
     * Returns the value of field 'outputValueFlag'.
     * 
     * @return the value of field 'OutputValueFlag'.
     */
    public FlagEnumStringType getOutputValueFlag(
    )
    {
        // Null until setOutputValueFlag is called; the flag is independent of the period list and
        // the choice.
        return this._outputValueFlag;
    } //-- FlagEnumStringType getOutputValueFlag() 

    /**
     * Method getPeriod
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
     * Method getPeriod
     * 
     * 
     * 
     * @return PeriodConditionComplexType
     */
    public PeriodConditionComplexType[] getPeriod(
    )
    {
        // Copies the references into a new array. Callers may change the array freely, but the
        // period objects are shared with this instance. With no periods the result has length 0.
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
     * Returns the value of field
     * 'periodDependentTransformationComplexTypeChoice'.
     * 
     * @return the value of field
     * 'PeriodDependentTransformationComplexTypeChoice'.
     */
    public PeriodDependentTransformationComplexTypeChoice getPeriodDependentTransformationComplexTypeChoice(
    )
    {
        return this._periodDependentTransformationComplexTypeChoice;
    } //-- PeriodDependentTransformationComplexTypeChoice getPeriodDependentTransformationComplexTypeChoice() 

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
        // A ValidationException is reported as false; every other exception still escapes.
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
        // Equality is by equals, and one call removes at most one entry, so duplicates need
        // repeated calls.
        boolean removed = _periodList.remove(vPeriod);
        return removed;
    } //-- boolean removePeriod(PeriodConditionComplexType) 

    /**
     * Sets the value of field 'outputValueFlag'.
     * 
     * @param outputValueFlag the value of field 'outputValueFlag'
     */
    public void setOutputValueFlag(
            final FlagEnumStringType outputValueFlag)
    {
        // Saved as given, null included, without any check.
        this._outputValueFlag = outputValueFlag;
    } //-- void setOutputValueFlag(FlagEnumStringType) 

    /**
     * Method setPeriod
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
        // Replaces the period at that slot; the number of periods stays the same.
        _periodList.set(index, vPeriod);
    } //-- void setPeriod(int, PeriodConditionComplexType) 

    /**
     * Method setPeriod
     * 
     * @param periodArray
     */
    public void setPeriod(
            final PeriodConditionComplexType[] periodArray)
    {
        // The old periods are cleared before the array is touched. A null array then throws
        // NullPointerException with the list empty, and an empty array leaves no periods.
        _periodList.clear();

        for (int i = 0; i < periodArray.length; i++) {
            _periodList.add(periodArray[i]);
        }
    } //-- void setPeriod(PeriodConditionComplexType[]) 

    /**
     * Sets the value of field
     * 'periodDependentTransformationComplexTypeChoice'.
     * 
     * @param periodDependentTransformationComplexTypeChoice the
     * value of field
     * 'periodDependentTransformationComplexTypeChoice'.
     */
    public void setPeriodDependentTransformationComplexTypeChoice(
            final PeriodDependentTransformationComplexTypeChoice periodDependentTransformationComplexTypeChoice)
    {
        // Kept by reference and not copied, so later changes to the passed object show through
        // this instance.
        this._periodDependentTransformationComplexTypeChoice = periodDependentTransformationComplexTypeChoice;
    } //-- void setPeriodDependentTransformationComplexTypeChoice(PeriodDependentTransformationComplexTypeChoice) 

    /**
     * Method unmarshalPeriodDependentTransformationComplexType
     * 
     * 
     * 
     * @param reader
     * @return PeriodDependentTransformationComplexType
     */
    public static PeriodDependentTransformationComplexType unmarshalPeriodDependentTransformationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Unmarshaller is told to build this class; failures come out as
        // MarshalException or ValidationException.
        return (PeriodDependentTransformationComplexType) Unmarshaller.unmarshal(PeriodDependentTransformationComplexType.class, reader);
    } //-- PeriodDependentTransformationComplexType unmarshalPeriodDependentTransformationComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator per call, so results do not depend on earlier calls.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
