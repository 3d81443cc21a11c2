package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PeriodDependentTransformationComplexTypeChoice.
 * 
 */
public class PeriodDependentTransformationComplexTypeChoice
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private FunctionChoiceGroup _functionChoiceGroup;

    /**
     * Created in the constructor and never reassigned, so range methods always have a list to work
     * on. The function choice group beside it stays null until set.
     */
    private java.util.ArrayList _rangeTransformationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodDependentTransformationComplexTypeChoice() {
        super();
        // A new instance holds no range transformations.
        _rangeTransformationList = new ArrayList<RangeDependentTransformationComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRangeTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRangeTransformation(
            final RangeDependentTransformationComplexType vRangeTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Null and duplicate entries are accepted, and the stored order
        // follows the order of calls.
        _rangeTransformationList.add(vRangeTransformation);
    } //-- void addRangeTransformation(RangeDependentTransformationComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vRangeTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRangeTransformation(
            final int index,
            final RangeDependentTransformationComplexType vRangeTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current size, with size appending. Other values make
        // ArrayList throw IndexOutOfBoundsException with no change made.
        _rangeTransformationList.add(index, vRangeTransformation);
    } //-- void addRangeTransformation(int, RangeDependentTransformationComplexType) 

    /**
     * Method clearRangeTransformation
     * 
     */
    public void clearRangeTransformation(
    )
    {
        _rangeTransformationList.clear();
    } //-- void clearRangeTransformation() 

    /**
     * Method enumerateRangeTransformation
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateRangeTransformation(
    )
    {
        // The enumeration reads the live list. Modifying the range transformations while it is
        // open makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_rangeTransformationList.iterator());
    } //-- java.util.Enumeration enumerateRangeTransformation() 

    /**
     * Returns the value of field 'functionChoiceGroup'.
     * 
     * @return the value of field 'FunctionChoiceGroup'.
     */
    public FunctionChoiceGroup getFunctionChoiceGroup(
    )
    {
        // Returns the stored reference itself, or null if it was never set.
        return this._functionChoiceGroup;
    } //-- FunctionChoiceGroup getFunctionChoiceGroup() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return RangeDependentTransformationComplexType
     */
    public RangeDependentTransformationComplexType getRangeTransformation(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _rangeTransformationList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }

        return (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
    } //-- RangeDependentTransformationComplexType getRangeTransformation(int) 

    /**
     * 
     * 
     * @return RangeDependentTransformationComplexType
     */
    public RangeDependentTransformationComplexType[] getRangeTransformation(
    )
    {
        // A new array is built on each call and holds the same objects as the list. No entries
        // gives a zero-length array, never null.
        final int size = _rangeTransformationList.size();
        final RangeDependentTransformationComplexType[] mArray = new RangeDependentTransformationComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
        }

        return mArray;
    } //-- RangeDependentTransformationComplexType[] getRangeTransformation() 

    /**
     * Method getRangeTransformationCount
     * 
     * 
     * 
     * @return int
     */
    public int getRangeTransformationCount(
    )
    {
        return _rangeTransformationList.size();
    } //-- int getRangeTransformationCount() 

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
        // Only ValidationException maps to false; other exceptions pass through to the caller.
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
     * Method removeRangeTransformation
     * 
     * @param vRangeTransformation
     * @return true if the object was removed from the collection.
     */
    public boolean removeRangeTransformation(
            final RangeDependentTransformationComplexType vRangeTransformation)
    {
        // Compares with equals and removes just the first equal element.
        boolean removed = _rangeTransformationList.remove(vRangeTransformation);
        return removed;
    } //-- boolean removeRangeTransformation(RangeDependentTransformationComplexType) 

    /**
     * Sets the value of field 'functionChoiceGroup'.
     * 
     * @param functionChoiceGroup the value of field
     * 'functionChoiceGroup'.
     */
    public void setFunctionChoiceGroup(
            final FunctionChoiceGroup functionChoiceGroup)
    {
        // Stored without a check; null is accepted.
        this._functionChoiceGroup = functionChoiceGroup;
    } //-- void setFunctionChoiceGroup(FunctionChoiceGroup) 

    /**
     * 
     * 
     * @param index
     * @param vRangeTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRangeTransformation(
            final int index,
            final RangeDependentTransformationComplexType vRangeTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _rangeTransformationList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }
        // Swaps the entry at that position; the size is unchanged.
        _rangeTransformationList.set(index, vRangeTransformation);
    } //-- void setRangeTransformation(int, RangeDependentTransformationComplexType) 

    /**
     * 
     * 
     * @param rangeTransformationArray
     */
    public void setRangeTransformation(
            final RangeDependentTransformationComplexType[] rangeTransformationArray)
    {
        // Clearing comes before reading the array, so a null array throws NullPointerException and
        // leaves the list empty. A zero-length array clears it.
        _rangeTransformationList.clear();

        for (int i = 0; i < rangeTransformationArray.length; i++) {
            _rangeTransformationList.add(rangeTransformationArray[i]);
        }
    } //-- void setRangeTransformation(RangeDependentTransformationComplexType[]) 

    /**
     * Method
     * unmarshalPeriodDependentTransformationComplexTypeChoice
     * 
     * 
     * 
     * @param reader
     * @return PeriodDependentTransformationComplexTypeChoice
     */
    public static PeriodDependentTransformationComplexTypeChoice unmarshalPeriodDependentTransformationComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller is asked for this exact class, which is what makes the cast hold; problems
        // come back as the declared exceptions.
        return (PeriodDependentTransformationComplexTypeChoice) Unmarshaller.unmarshal(PeriodDependentTransformationComplexTypeChoice.class, reader);
    } //-- PeriodDependentTransformationComplexTypeChoice unmarshalPeriodDependentTransformationComplexTypeChoice(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // Each call creates its own Validator, so nothing is cached between checks.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
