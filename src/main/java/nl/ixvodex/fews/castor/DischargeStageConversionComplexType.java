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
 * Castor-bound holder for a discharge-to-stage conversion: an ordered list of stage parameter ids
 * plus a rating-curve location and qualifier group. Marshalling, unmarshalling and validation all
 * go through Castor.
 */
public class DischargeStageConversionComplexType implements Serializable
{

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private ArrayList _stageParameterIdList = new java.util.ArrayList();
    private RatingCurveLocationAndQualifierSequenceGroup _ratingCurveLocationAndQualifierSequenceGroup;


    //----------------/
    //- Constructors -/
    //----------------/
    public DischargeStageConversionComplexType()
    {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * Method addStageParameterId.
     *
     * @param vStageParameterId
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addStageParameterId(String vStageParameterId) throws IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList.add(E) does not throw IndexOutOfBoundsException, whatever
        // the declaration says.
        _stageParameterIdList.add( vStageParameterId );
    } //-- void addStageParameterId(String)

    /**
     * Method addStageParameterId.
     *
     * @param index
     * @param vStageParameterId
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addStageParameterId(int index, String vStageParameterId) throws IndexOutOfBoundsException
    {
        // Shifts later ids one place right. ArrayList throws when the index is negative or greater
        // than the count, so an index equal to the count appends.
        _stageParameterIdList.add( index, vStageParameterId );
    } //-- void addStageParameterId(int, String)

    /**
     * Method clearStageParameterId.
     */
    public void clearStageParameterId()
    {
        _stageParameterIdList.clear();
    } //-- void clearStageParameterId()

    /**
     * Method enumerateStageParameterId.
     *
     * @return Enumeration
     */
    public Enumeration enumerateStageParameterId()
    {
        // The enumeration wraps the live list iterator. Changing the list while enumerating makes
        // the next read throw ConcurrentModificationException.
        return new IteratorEnumeration( _stageParameterIdList.iterator() );
    } //-- Enumeration enumerateStageParameterId()

    /**
     * Returns the value of field 'ratingCurveLocationAndQualifierSequenceGroup'.
     *
     * @return the value of field 'RatingCurveLocationAndQualifierSequenceGroup'.
     */
    public RatingCurveLocationAndQualifierSequenceGroup getRatingCurveLocationAndQualifierSequenceGroup()
    {
        return this._ratingCurveLocationAndQualifierSequenceGroup;
    } //-- RatingCurveLocationAndQualifierSequenceGroup getRatingCurveLocationAndQualifierSequenceGroup()

    /**
     * The group as the single-location sequence StageDischargeConversionComplexType holds: the
     * first rating curve location id and all qualifier ids; null when the group is not set.
     */
    public RatingCurverLocationAndQualifierSequence getRatingCurverLocationAndQualifierSequence()
    {
        RatingCurveLocationAndQualifierSequenceGroup group = this._ratingCurveLocationAndQualifierSequenceGroup;
        if (group == null) return null;
        RatingCurverLocationAndQualifierSequence res = new RatingCurverLocationAndQualifierSequence();
        Object[] locationIds = group.getRatingCurveLocationId();
        if (locationIds.length > 0 && locationIds[0] != null) res.setRatingCurveLocationId(locationIds[0].toString());
        for (String qualifierId : group.getRatingCurveQualifierId()) res.addRatingCurveQualifierId(qualifierId);
        return res;
    }

    /**
     * Method getStageParameterId.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     * @return String
     */
    public String getStageParameterId(int index) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _stageParameterIdList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }

        // Valid indexes run from 0 to count minus one, and ArrayList.get throws for anything else.
        return (String)_stageParameterIdList.get( index );
    } //-- String getStageParameterId(int)

    /**
     * Method getStageParameterId.
     *
     * @return String[]
     */
    public String[] getStageParameterId()
    {
        // Builds a fresh array sized to the current count, for example length 0 for an empty list.
        // Writing into the returned array leaves the list unchanged.
        int size = _stageParameterIdList.size();
        String[] mArray = new String[size];
        for( int index = 0; index < size; index++ )
        {
            mArray[index] = (String)_stageParameterIdList.get( index );
        }
        return mArray;
    } //-- String[] getStageParameterId()

    /**
     * Method getStageParameterIdCount.
     *
     * @return int
     */
    public int getStageParameterIdCount()
    {
        return _stageParameterIdList.size();
    } //-- int getStageParameterIdCount()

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
        // Writes this object as XML through Castor. An object that breaks its schema constraints
        // is reported as a ValidationException rather than written.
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
     * Method removeStageParameterId.
     *
     * @param vStageParameterId
     * @return boolean
     */
    public boolean removeStageParameterId(String vStageParameterId)
    {
        // Removes only the first id equal to the argument by equals, and returns false when none
        // matched.
        boolean removed = _stageParameterIdList.remove( vStageParameterId );
        return removed;
    } //-- boolean removeStageParameterId(String)

    /**
     * Sets the value of field 'ratingCurveLocationAndQualifierSequenceGroup'.
     *
     * @param ratingCurveLocationAndQualifierSequenceGroup the value
     * of field 'ratingCurveLocationAndQualifierSequenceGroup'.
     */
    public void setRatingCurveLocationAndQualifierSequenceGroup(RatingCurveLocationAndQualifierSequenceGroup ratingCurveLocationAndQualifierSequenceGroup)
    {
        this._ratingCurveLocationAndQualifierSequenceGroup = ratingCurveLocationAndQualifierSequenceGroup;
    } //-- void setRatingCurveLocationAndQualifierSequenceGroup(RatingCurveLocationAndQualifierSequenceGroup)

    /**
     * Method setStageParameterId.
     *
     * @param index
     * @param vStageParameterId
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void setStageParameterId(int index, String vStageParameterId) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _stageParameterIdList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }
        // set replaces an existing entry and never changes the count. It needs an index below the
        // count, so it cannot append.
        _stageParameterIdList.set( index, vStageParameterId );
    } //-- void setStageParameterId(int, String)

    /**
     * Method setStageParameterId.
     *
     * @param stageParameterIdArray
     */
    public void setStageParameterId(String[] stageParameterIdArray)
    {
        //-- copy array
        _stageParameterIdList.clear();
        // The list is cleared before the array is read, so a null array leaves the list empty
        // before the NullPointerException. Elements are copied one by one, so later changes to the
        // array do not reach this object.
        for( int index = 0; index < stageParameterIdArray.length; index++ )
        {
            _stageParameterIdList.add( stageParameterIdArray[index] );
        }
    } //-- void setStageParameterId(String[])

    /**
     * Method unmarshalDischargeStageConversionComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @return DischargeStageConversionComplexType
     */
    public static DischargeStageConversionComplexType unmarshalDischargeStageConversionComplexType(Reader reader) throws MarshalException, ValidationException
    {
        // Parses the XML from the reader into a new instance. Passing this class to the
        // Unmarshaller is what makes the cast hold.
        return (DischargeStageConversionComplexType)Unmarshaller.unmarshal( DischargeStageConversionComplexType.class, reader );
    } //-- DischargeStageConversionComplexType unmarshalDischargeStageConversionComplexType(Reader)

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // Uses a new Validator on each call to check this object against the constraints Castor
        // holds for its class, and throws on failure.
        Validator validator = new Validator();
        validator.validate( this );
    } //-- void validate()

}
