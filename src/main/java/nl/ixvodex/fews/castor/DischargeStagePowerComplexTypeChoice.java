package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Holds the alternatives for the coefficient source: a reference group, a list of coefficient
 * sets, or a coefficient-set-functions element. Nothing in this class keeps them exclusive, and
 * setting one leaves the others as they are.
 */
public class DischargeStagePowerComplexTypeChoice implements Serializable
{

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * Field _coefficientSetList
     */
    private ArrayList _coefficientSetList;
    /**
     * Filled independently of the list and the reference group.
     */
    private StageDischargePowerCoefficientSetFunctionsComplexType _coefficientSetFunctions;


    //----------------/
    //- Constructors -/
    //----------------/
    public DischargeStagePowerComplexTypeChoice()
    {
        super();
        // The list is never null after construction, so the coefficient-set accessors need no null
        // checks.
        this._coefficientSetList = new java.util.ArrayList();
    }


    // -----------/
    // - Methods -/
    // -----------/
    /**
     * Method addCoefficientSet.
     *
     * @param vCoefficientSet
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addCoefficientSet(StageDischargePowerCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
    {
        // Appends without a count limit, unlike the two-curve list of the merged rating curves
        // type. Duplicates and nulls are accepted.
        _coefficientSetList.add( vCoefficientSet );
    } //-- void addCoefficientSet(StageDischargePowerCoefficientSetComplexType)

    /**
     * Method addCoefficientSet.
     *
     * @param index
     * @param vCoefficientSet
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addCoefficientSet(int index, StageDischargePowerCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
    {
        // Shifts later sets one place right. ArrayList throws for a negative index or one greater
        // than the count, while an index equal to the count appends.
        _coefficientSetList.add( index, vCoefficientSet );
    } //-- void addCoefficientSet(int, StageDischargePowerCoefficientSetComplexType)

    /**
     * Method clearCoefficientSet.
     */
    public void clearCoefficientSet()
    {
        _coefficientSetList.clear();
    } //-- void clearCoefficientSet()

    /**
     * Method enumerateCoefficientSet.
     *
     * @return Enumeration
     */
    public Enumeration enumerateCoefficientSet()
    {
        // The enumeration wraps the live list iterator. Changing the list while enumerating makes
        // the next read throw ConcurrentModificationException.
        return new IteratorEnumeration( _coefficientSetList.iterator() );
    } //-- Enumeration enumerateCoefficientSet()

    /**
     * Returns the value of field 'coefficientReferenceGroup'.
     *
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public CoefficientReferenceGroup getCoefficientReferenceGroup()
    {
        return this._coefficientReferenceGroup;
    } //-- CoefficientReferenceGroup getCoefficientReferenceGroup()

    /**
     * Method getCoefficientSet.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     * @return StageDischargePowerCoefficientSetComplexType
     */
    public StageDischargePowerCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _coefficientSetList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }

        // Valid indexes run from 0 to count minus one, and ArrayList.get throws for anything else.
        return (StageDischargePowerCoefficientSetComplexType)_coefficientSetList.get( index );
    } //-- StageDischargePowerCoefficientSetComplexType getCoefficientSet(int)

    /**
     * Method getCoefficientSet.
     *
     * @return StageDischargePowerCoefficientSetComplexType[]
     */
    public StageDischargePowerCoefficientSetComplexType[] getCoefficientSet()
    {
        int size = _coefficientSetList.size();
        // Builds a fresh array sized to the current count, for example length 3 for three sets.
        // The sets themselves are the same objects held in the list.
        StageDischargePowerCoefficientSetComplexType[] mArray = new StageDischargePowerCoefficientSetComplexType[size];
        for( int index = 0; index < size; index++ )
        {
            mArray[index] = (StageDischargePowerCoefficientSetComplexType)_coefficientSetList.get( index );
        }
        return mArray;
    } //-- StageDischargePowerCoefficientSetComplexType[] getCoefficientSet()

    /**
     * Method getCoefficientSetCount.
     *
     * @return int
     */
    public int getCoefficientSetCount()
    {
        return _coefficientSetList.size();
    } //-- int getCoefficientSetCount()

    /**
     * Returns the value of field 'coefficientSetFunctions'.
     * 
     * @return the value of field 'CoefficientSetFunctions'.
     */
    public StageDischargePowerCoefficientSetFunctionsComplexType getCoefficientSetFunctions()
    {
        return this._coefficientSetFunctions;
    } //-- StageDischargePowerCoefficientSetFunctionsComplexType getCoefficientSetFunctions()

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid()
    {
        // A ValidationException becomes false. Other runtime exceptions from validate still
        // propagate.
        try
        {
            validate();
        }
        catch( org.exolab.castor.xml.ValidationException vex )
        {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal( this, out );
    } //-- void marshal(Writer)

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal( this, handler );
    } //-- void marshal(ContentHandler)

    /**
     * Method removeCoefficientSet.
     *
     * @param vCoefficientSet
     * @return boolean
     */
    public boolean removeCoefficientSet(StageDischargePowerCoefficientSetComplexType vCoefficientSet)
    {
        // Removes only the first set equal to the argument by equals, and returns false when none
        // matched.
        boolean removed = _coefficientSetList.remove( vCoefficientSet );
        return removed;
    } //-- boolean removeCoefficientSet(StageDischargePowerCoefficientSetComplexType)

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     *
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup)
    {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(CoefficientReferenceGroup)

    /**
     * Method setCoefficientSet.
     *
     * @param index
     * @param vCoefficientSet
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void setCoefficientSet(int index, StageDischargePowerCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _coefficientSetList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }
        // set replaces an existing entry and never changes the count. It needs an index below the
        // count, so it cannot append.
        _coefficientSetList.set( index, vCoefficientSet );
    } //-- void setCoefficientSet(int, StageDischargePowerCoefficientSetComplexType)

    /**
     * Method setCoefficientSet.
     *
     * @param coefficientSetArray
     */
    public void setCoefficientSet(StageDischargePowerCoefficientSetComplexType[] coefficientSetArray)
    {
        //-- copy array
        _coefficientSetList.clear();
        // The list is cleared before the array is read, so a null array leaves the list empty
        // before the NullPointerException. Later changes to the array do not reach the list.
        for( int index = 0; index < coefficientSetArray.length; index++ )
        {
            _coefficientSetList.add( coefficientSetArray[index] );
        }
    } //-- void setCoefficientSet(StageDischargePowerCoefficientSetComplexType[])

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     * 
     * @param coefficientSetFunctions the value of field
     * 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(StageDischargePowerCoefficientSetFunctionsComplexType coefficientSetFunctions)
    {
        // Does not touch the coefficient-set list or the reference group, so more than one
        // alternative can be filled at once.
        this._coefficientSetFunctions = coefficientSetFunctions;
    } //-- void setCoefficientSetFunctions(StageDischargePowerCoefficientSetFunctionsComplexType)

    /**
     * Method unmarshalDischargeStagePowerComplexTypeChoice.
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @return DischargeStagePowerComplexTypeChoice
     */
    public static DischargeStagePowerComplexTypeChoice unmarshalDischargeStagePowerComplexTypeChoice(Reader reader) throws MarshalException, ValidationException
    {
        // Parses the XML into a new instance. Passing this class to the Unmarshaller is what makes
        // the cast hold.
        return (DischargeStagePowerComplexTypeChoice)Unmarshaller.unmarshal( DischargeStagePowerComplexTypeChoice.class, reader );
    } //-- DischargeStagePowerComplexTypeChoice unmarshalDischargeStagePowerComplexTypeChoice(Reader)

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // Uses a new Validator on each call to check this object against the constraints Castor
        // holds for its class.
        Validator validator = new Validator();
        validator.validate( this );
    } //-- void validate()

}
