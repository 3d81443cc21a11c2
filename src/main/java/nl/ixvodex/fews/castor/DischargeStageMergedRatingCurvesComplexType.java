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
 * Castor-bound configuration for the merged rating curves discharge-to-stage function. It holds
 * discharge and weight inputs, exactly two rating curves and a stage output. className names the
 * implementation class for this function.
 */
public class DischargeStageMergedRatingCurvesComplexType extends FunctionWithCoefficientSetBaseComplexType implements Serializable
{

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private InputVariableComplexType _discharge;

    /**
     * Field _weight
     */
    private InputVariableComplexType _weight;

    /**
     * Field _ratingCurveList
     */
    private ArrayList _ratingCurveList;

    /**
     * Field _stage
     */
    private OutputVariableComplexType _stage;

    /**
     * Field _className
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStageMergedRatingCurvesFunction";


    //----------------/
    //- Constructors -/
    //----------------/
    public DischargeStageMergedRatingCurvesComplexType()
    {
        super();
        // The list is never null after construction, so the rating-curve accessors need no null
        // checks.
        this._ratingCurveList = new java.util.ArrayList();
        // Sets the same name as the field initializer. Castor fills className through this same
        // setter, so a value read from XML replaces this default.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStageMergedRatingCurvesFunction");
    }


    //-----------/
    //- Methods -/
    //-----------/
    /**
     * Method addRatingCurve.
     *
     * @param vRatingCurve
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType vRatingCurve) throws IndexOutOfBoundsException
    {
        // at most two rating curves are allowed
        if ( _ratingCurveList.size() >= 2 )
        {
            // The limit of two matches the descriptor's minOccurs and maxOccurs of 2.
            // Unmarshalling adds curves through this method, so a third ratingCurve element fails
            // here.
            throw new IndexOutOfBoundsException();
        }
        _ratingCurveList.add( vRatingCurve );
    } //-- void addRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType)

    /**
     * Method addRatingCurve.
     *
     * @param index
     * @param vRatingCurve
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addRatingCurve(int index, MergedRatingCurvesTransformationRatingCurveComplexType vRatingCurve) throws IndexOutOfBoundsException
    {
        // at most two rating curves are allowed
        if ( _ratingCurveList.size() >= 2 )
        {
            throw new IndexOutOfBoundsException();
        }
        // Same limit as the appending form. Within it, ArrayList shifts later curves right and
        // rejects an index beyond the current count.
        _ratingCurveList.add( index, vRatingCurve );
    } //-- void addRatingCurve(int, MergedRatingCurvesTransformationRatingCurveComplexType)

    /**
     * Method clearRatingCurve.
     */
    public void clearRatingCurve()
    {
        _ratingCurveList.clear();
    } //-- void clearRatingCurve()

    /**
     * Method enumerateRatingCurve.
     *
     * @return Enumeration
     */
    public Enumeration enumerateRatingCurve()
    {
        return new IteratorEnumeration( _ratingCurveList.iterator() );
    } //-- Enumeration enumerateRatingCurve()

    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'ClassName'.
     */
    public String getClassName()
    {
        return this._className;
    } //-- String getClassName()

    /**
     * Returns the value of field 'discharge'.
     *
     * @return the value of field 'Discharge'.
     */
    public InputVariableComplexType getDischarge()
    {
        return this._discharge;
    } //-- InputVariableComplexType getDischarge()

    /**
     * Method getRatingCurve.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     * @return MergedRatingCurvesTransformationRatingCurveComplexType
     */
    public MergedRatingCurvesTransformationRatingCurveComplexType getRatingCurve(int index) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _ratingCurveList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }

        // Only indexes 0 and 1 can hold a curve, since the add methods never let the list grow
        // past two.
        return (MergedRatingCurvesTransformationRatingCurveComplexType)_ratingCurveList.get( index );
    } //-- MergedRatingCurvesTransformationRatingCurveComplexType getRatingCurve(int)

    /**
     * Method getRatingCurve.
     *
     * @return MergedRatingCurvesTransformationRatingCurveComplexType[]
     */
    public MergedRatingCurvesTransformationRatingCurveComplexType[] getRatingCurve()
    {
        int size = _ratingCurveList.size();
        // Builds a fresh array of at most two entries while the add methods are the only way in.
        // Writing into it does not change the list.
        MergedRatingCurvesTransformationRatingCurveComplexType[] mArray = new MergedRatingCurvesTransformationRatingCurveComplexType[size];
        for( int index = 0; index < size; index++ )
        {
            mArray[index] = (MergedRatingCurvesTransformationRatingCurveComplexType)_ratingCurveList.get( index );
        }
        return mArray;
    } //-- MergedRatingCurvesTransformationRatingCurveComplexType[] getRatingCurve()

    /**
     * Method getRatingCurveCount.
     *
     * @return int
     */
    public int getRatingCurveCount()
    {
        return _ratingCurveList.size();
    } //-- int getRatingCurveCount()

    /**
     * Returns the value of field 'stage'.
     *
     * @return the value of field 'Stage'.
     */
    public OutputVariableComplexType getStage()
    {
        return this._stage;
    } //-- OutputVariableComplexType getStage()

    /**
     * Returns the value of field 'weight'.
     *
     * @return the value of field 'Weight'.
     */
    public InputVariableComplexType getWeight()
    {
        return this._weight;
    } //-- InputVariableComplexType getWeight()

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid()
    {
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
     * Method removeRatingCurve.
     *
     * @param vRatingCurve
     * @return boolean
     */
    public boolean removeRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType vRatingCurve)
    {
        // Matches by equals on the curve type and returns false when no curve matched. This drops
        // the count below two, which validate() then reports.
        boolean removed = _ratingCurveList.remove( vRatingCurve );
        return removed;
    } //-- boolean removeRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType)

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    public void setClassName(String className)
    {
        this._className = className;
    } //-- void setClassName(String)

    /**
     * Sets the value of field 'discharge'.
     *
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(InputVariableComplexType discharge)
    {
        this._discharge = discharge;
    } //-- void setDischarge(InputVariableComplexType)

    /**
     * Method setRatingCurve.
     *
     * @param index
     * @param vRatingCurve
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void setRatingCurve(int index, MergedRatingCurvesTransformationRatingCurveComplexType vRatingCurve) throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if( ( index < 0 ) || ( index > _ratingCurveList.size() ) )
        {
            throw new IndexOutOfBoundsException();
        }
        // only the first two positions can be set
        if ( index < 2)
        {
            // set needs an existing entry, so with one curve stored only index 0 succeeds here.
            _ratingCurveList.set( index, vRatingCurve );
            return;
        }
        throw new IndexOutOfBoundsException();
    } //-- void setRatingCurve(int, MergedRatingCurvesTransformationRatingCurveComplexType)

    /**
     * Method setRatingCurve.
     *
     * @param ratingCurveArray
     */
    public void setRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType[] ratingCurveArray)
    {
        //-- copy array
        _ratingCurveList.clear();
        // Clears first, then copies element by element. The count of two is checked afterwards by
        // validate() against the descriptor's occurrence bounds.
        for( int index = 0; index < ratingCurveArray.length; index++ )
        {
            _ratingCurveList.add( ratingCurveArray[index] );
        }
    } //-- void setRatingCurve(MergedRatingCurvesTransformationRatingCurveComplexType[])

    /**
     * Sets the value of field 'stage'.
     *
     * @param stage the value of field 'stage'.
     */
    public void setStage(OutputVariableComplexType stage)
    {
        this._stage = stage;
    } //-- void setStage(OutputVariableComplexType)

    /**
     * Sets the value of field 'weight'.
     *
     * @param weight the value of field 'weight'.
     */
    public void setWeight(InputVariableComplexType weight)
    {
        this._weight = weight;
    } //-- void setWeight(InputVariableComplexType)

    /**
     * Method unmarshalDischargeStageMergedRatingCurvesComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @return DischargeStageMergedRatingCurvesComplexType
     */
    public static DischargeStageMergedRatingCurvesComplexType unmarshalDischargeStageMergedRatingCurvesComplexType(Reader reader) throws MarshalException, ValidationException
    {
        // Parses the XML into a new instance. Each ratingCurve element goes through
        // addRatingCurve, so the two-curve limit applies while reading.
        return (DischargeStageMergedRatingCurvesComplexType)Unmarshaller.unmarshal( DischargeStageMergedRatingCurvesComplexType.class, reader );
    } //-- DischargeStageMergedRatingCurvesComplexType unmarshalDischargeStageMergedRatingCurvesComplexType(Reader)

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // Checks the field constraints declared in the descriptor, including the required elements
        // and the count of exactly two rating curves.
        Validator validator = new Validator();
        validator.validate( this );
    } //-- void validate()

}
