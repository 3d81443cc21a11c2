package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PeriodDependantTransformationComplexType.
 * 
 */
public class PeriodDependantTransformationComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _validPeriodList;
    /**
     * The choice object is stored by reference and never copied, so a caller holding it shares
     * changes with this instance. It stays null until the setter is called.
     */
    private PeriodDependantTransformationComplexTypeChoice _periodDependantTransformationComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodDependantTransformationComplexType() {
        super();
        // The list is created here and never reassigned, so the list methods never see a null
        // list. A fresh instance holds zero valid periods.
        _validPeriodList = new ArrayList<ValidPeriodComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidPeriod(
            final ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are kept as given, and the list keeps the
        // order in which periods were added.
        _validPeriodList.add(vValidPeriod);
    } //-- void addValidPeriod(ValidPeriodComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValidPeriod(
            final int index,
            final ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts an index from 0 to the current size here, where size means append.
        // Outside that range it throws IndexOutOfBoundsException and the list is left unchanged.
        _validPeriodList.add(index, vValidPeriod);
    } //-- void addValidPeriod(int, ValidPeriodComplexType) 

    /**
     * Method clearValidPeriod
     * 
     */
    public void clearValidPeriod(
    )
    {
        _validPeriodList.clear();
    } //-- void clearValidPeriod() 

    /**
     * Method enumerateValidPeriod
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateValidPeriod(
    )
    {
        // The enumeration walks the live list, not a copy. Adding or removing periods while it is
        // in use makes the underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_validPeriodList.iterator());
    } //-- java.util.Enumeration enumerateValidPeriod() 

    /**
     * Returns the value of field
     * 'periodDependantTransformationComplexTypeChoice'.
     * 
     * @return the value of field
     * 'PeriodDependantTransformationComplexTypeChoice'.
     */
    public PeriodDependantTransformationComplexTypeChoice getPeriodDependantTransformationComplexTypeChoice(
    )
    {
        return this._periodDependantTransformationComplexTypeChoice;
    } //-- PeriodDependantTransformationComplexTypeChoice getPeriodDependantTransformationComplexTypeChoice() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ValidPeriodComplexType
     */
    public ValidPeriodComplexType getValidPeriod(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _validPeriodList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }

        return (ValidPeriodComplexType) _validPeriodList.get(index);
    } //-- ValidPeriodComplexType getValidPeriod(int) 

    /**
     * 
     * 
     * @return ValidPeriodComplexType
     */
    public ValidPeriodComplexType[] getValidPeriod(
    )
    {
        // Each call builds a new array, so changing the array does not change the list, but its
        // elements are the same objects the list holds. An empty list gives a zero-length array,
        // never null.
        final int size = _validPeriodList.size();
        final ValidPeriodComplexType[] mArray = new ValidPeriodComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ValidPeriodComplexType) _validPeriodList.get(index);
        }

        return mArray;
    } //-- ValidPeriodComplexType[] getValidPeriod() 

    /**
     * Method getValidPeriodCount
     * 
     * 
     * 
     * @return int
     */
    public int getValidPeriodCount(
    )
    {
        return _validPeriodList.size();
    } //-- int getValidPeriodCount() 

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
        // Only ValidationException becomes false; any other exception thrown during validation
        // still reaches the caller.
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
     * Method removeValidPeriod
     * 
     * @param vValidPeriod
     * @return true if the object was removed from the collection.
     */
    public boolean removeValidPeriod(
            final ValidPeriodComplexType vValidPeriod)
    {
        // Matching uses equals and removes only the first match, so a period added twice is still
        // present once after one call.
        boolean removed = _validPeriodList.remove(vValidPeriod);
        return removed;
    } //-- boolean removeValidPeriod(ValidPeriodComplexType) 

    /**
     * Sets the value of field
     * 'periodDependantTransformationComplexTypeChoice'.
     * 
     * @param periodDependantTransformationComplexTypeChoice the
     * value of field 'periodDependantTransformationComplexTypeChoice'.
     */
    public void setPeriodDependantTransformationComplexTypeChoice(
            final PeriodDependantTransformationComplexTypeChoice periodDependantTransformationComplexTypeChoice)
    {
        // Stored as given, null included; no check is made here.
        this._periodDependantTransformationComplexTypeChoice = periodDependantTransformationComplexTypeChoice;
    } //-- void setPeriodDependantTransformationComplexTypeChoice(PeriodDependantTransformationComplexTypeChoice) 

    /**
     * 
     * 
     * @param index
     * @param vValidPeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValidPeriod(
            final int index,
            final ValidPeriodComplexType vValidPeriod)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index > _validPeriodList.size()) )
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _validPeriodList.set(index, vValidPeriod);
    } //-- void setValidPeriod(int, ValidPeriodComplexType) 

    /**
     * 
     * 
     * @param validPeriodArray
     */
    public void setValidPeriod(
            final ValidPeriodComplexType[] validPeriodArray)
    {
        // The list is emptied before the array is read. A null array therefore throws
        // NullPointerException after the old periods are gone, and a zero-length array simply
        // clears the list.
        _validPeriodList.clear();

        for (int i = 0; i < validPeriodArray.length; i++) {
            _validPeriodList.add(validPeriodArray[i]);
        }
    } //-- void setValidPeriod(ValidPeriodComplexType[]) 

    /**
     * Method unmarshalPeriodDependantTransformationComplexType
     * 
     * 
     * 
     * @param reader
     * @return PeriodDependantTransformationComplexType
     */
    public static PeriodDependantTransformationComplexType unmarshalPeriodDependantTransformationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast relies on Unmarshaller building an instance of the class passed in. Failures
        // come back as the declared MarshalException or ValidationException.
        return (PeriodDependantTransformationComplexType) Unmarshaller.unmarshal(PeriodDependantTransformationComplexType.class, reader);
    } //-- PeriodDependantTransformationComplexType unmarshalPeriodDependantTransformationComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on every call, so nothing carries over between checks.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
