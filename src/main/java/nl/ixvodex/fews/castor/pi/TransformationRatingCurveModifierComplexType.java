package nl.ixvodex.fews.castor.pi;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Rating curve modifier: a time series set with optional multiplier, incrementer, stage and discharge values.
 */
public class TransformationRatingCurveModifierComplexType implements Serializable
{
    /**
     * Null until setTimeSeriesSet is called.
     */
    private ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Each optional float is paired with a _has_ flag. A primitive cannot be null, and 0.0 is a
     * real value, so the flag is what tells absent from zero.
     */
    private float _multiplier;

    private boolean _has_multiplier;

    private float _incrementer;

    private boolean _has_incrementer;

    private float _stage;

    private boolean _has_stage;

    private float _discharge;

    private boolean _has_discharge;

    /**
     * All four optional values start unset: the floats are 0.0 and the flags are false.
     */
    public TransformationRatingCurveModifierComplexType()
    {
        super();
    }

    /**
     * Returns the value of field 'discharge'.
     * 
     * @return the value of field 'Discharge'.
     */
    public float getDischarge()
    {
        // Returns 0.0 when discharge was never set, so check hasDischarge first. The same holds
        // for the other three getters.
        return this._discharge;
    }

    /**
     * Returns the value of field 'incrementer'.
     * 
     * @return the value of field 'Incrementer'.
     */
    public float getIncrementer()
    {
        return this._incrementer;
    }

    /**
     * Returns the value of field 'multiplier'.
     * 
     * @return the value of field 'Multiplier'.
     */
    public float getMultiplier()
    {
        return this._multiplier;
    }

    /**
     * Returns the value of field 'stage'.
     * 
     * @return the value of field 'Stage'.
     */
    public float getStage()
    {
        return this._stage;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public ArchiveTimeSeriesSetComplexType getTimeSeriesSet()
    {
        return this._timeSeriesSet;
    }

    /**
     * Method hasDischarge.
     * 
     * @return true if Discharge has been set
     */
    public boolean hasDischarge()
    {
        // Becomes true only after setDischarge. No method in this class clears it again, and the
        // same goes for the other flags.
        return this._has_discharge;
    }

    /**
     * Method hasIncrementer.
     * 
     * @return true if Incrementer has been set
     */
    public boolean hasIncrementer()
    {
        return this._has_incrementer;
    }

    /**
     * Method hasMultiplier.
     * 
     * @return true if Multiplier has been set
     */
    public boolean hasMultiplier()
    {
        return this._has_multiplier;
    }

    /**
     * Method hasStage.
     * 
     * @return true if Stage has been set
     */
    public boolean hasStage()
    {
        return this._has_stage;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            // Only a ValidationException counts as invalid. Any other exception propagates.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }

        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor decides whether each optional value is written using its descriptor, which is
        // found from this class.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     */
    public void marshal(ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(float discharge)
    {
        this._discharge = discharge;
        // The flag marks discharge as present, even when the value set is 0.0.
        this._has_discharge = true;
    }

    /**
     * Sets the value of field 'incrementer'.
     * 
     * @param incrementer the value of field 'incrementer'.
     */
    public void setIncrementer(float incrementer)
    {
        this._incrementer = incrementer;
        // The flag marks incrementer as present, even when the value set is 0.0.
        this._has_incrementer = true;
    }

    /**
     * Sets the value of field 'multiplier'.
     * 
     * @param multiplier the value of field 'multiplier'.
     */
    public void setMultiplier(float multiplier)
    {
        this._multiplier = multiplier;
        // The flag marks multiplier as present, even when the value set is 0.0.
        this._has_multiplier = true;
    }

    /**
     * Sets the value of field 'stage'.
     * 
     * @param stage the value of field 'stage'.
     */
    public void setStage(float stage)
    {
        this._stage = stage;
        // The flag marks stage as present, even when the value set is 0.0.
        this._has_stage = true;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(ArchiveTimeSeriesSetComplexType timeSeriesSet)
    {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Method unmarshalTransformationRatingCurveModifierComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType
     */
    public static TransformationRatingCurveModifierComplexType unmarshalTransformationRatingCurveModifierComplexType(
            Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor returns an instance of the class passed in.
        return (TransformationRatingCurveModifierComplexType) Unmarshaller.unmarshal(
            TransformationRatingCurveModifierComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator on each call applies the field validators from this class's descriptor.
        validator.validate(this);
    }
}
