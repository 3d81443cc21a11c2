/*
 * Holds one PCRaster input variable: its id, its data, scalar and spatial types, an optional
 * time-series set, a reference date, an external name, a convertDatum flag and a constant float
 * value, with Castor XML reading, writing and validation. Reference fields use null to mean unset.
 * The two primitive fields, convertDatum and value, each carry a separate has flag that their
 * setter raises, so callers can tell an unset value from one set to false or 0. The data type
 * starts as the value named scalar.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PcrDataEnumStringType;
import nl.ixvodex.fews.castor.types.PcrScalarDataEnumStringType;
import nl.ixvodex.fews.castor.types.PcrSpatialEnumStringType;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * An input variable is a variable whose values have to be copied from FEWS to the memory
 * or drive of the model
 */
public class PcrInputVariableComplexType implements java.io.Serializable {

    private java.lang.String _variableId;

    private PcrDataEnumStringType _dataType = PcrDataEnumStringType.valueOf("scalar");

    private PcrScalarDataEnumStringType _scalarType;

    /**
     * Defaults to false; hasConvertDatum shows whether false was actually set or is only the
     * default.
     */
    private boolean _convertDatum = false;

    /**
     * Keeps track of whether convertDatum has been set
     */
    private boolean _has_convertDatum;

    private Date _referenceDate;

    private PcrSpatialEnumStringType _spatialType;

    private TimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Defaults to 0.0f; on a fresh object getValue returns 0.0 and hasValue returns false, while
     * after setValue(0f) getValue returns 0.0 and hasValue returns true.
     */
    private float _value;

    /**
     * Keeps track of whether value has been set
     */
    private boolean _has_value;

    private java.lang.String _external;


    public PcrInputVariableComplexType()
    {
        super();
        setDataType(PcrDataEnumStringType.valueOf("scalar"));
    }

    /**
     * Only lowers the has flag and leaves the stored boolean in place, so after
     * setConvertDatum(true) and this call, getConvertDatum still returns true while
     * hasConvertDatum returns false.
     */
    public void deleteConvertDatum()
    {
        this._has_convertDatum = false;
    }

    public boolean getConvertDatum()
    {
        return this._convertDatum;
    }

    public PcrDataEnumStringType getDataType()
    {
        return this._dataType;
    }

    public java.lang.String getExternal()
    {
        return this._external;
    }

    public Date getReferenceDate()
    {
        return this._referenceDate;
    }

    public PcrScalarDataEnumStringType getScalarType()
    {
        return this._scalarType;
    }

    public PcrSpatialEnumStringType getSpatialType()
    {
        return this._spatialType;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet()
    {
        return this._timeSeriesSet;
    }

    public float getValue()
    {
        return this._value;
    }

    public java.lang.String getVariableId()
    {
        return this._variableId;
    }

    public boolean hasConvertDatum()
    {
        return this._has_convertDatum;
    }

    /**
     * Method hasValue.
     *
     * @return true if a value has been set
     */
    public boolean hasValue()
    {
        return this._has_value;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Stores the value and marks it present; this is the only method that raises the flag.
     */
    public void setConvertDatum(boolean convertDatum)
    {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    public void setDataType(PcrDataEnumStringType dataType)
    {
        this._dataType = dataType;
    }

    public void setExternal(java.lang.String external)
    {
        this._external = external;
    }

    public void setReferenceDate(Date referenceDate)
    {
        this._referenceDate = referenceDate;
    }

    public void setScalarType(PcrScalarDataEnumStringType scalarType)
    {
        this._scalarType = scalarType;
    }

    public void setSpatialType(PcrSpatialEnumStringType spatialType)
    {
        this._spatialType = spatialType;
    }

    public void setTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSet)
    {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Stores the value and marks it present; nothing in the class lowers this flag again, so
     * hasValue stays true from the first call on.
     */
    public void setValue(float value)
    {
        this._value = value;
        this._has_value = true;
    }

    public void setVariableId(java.lang.String variableId)
    {
        this._variableId = variableId;
    }

    /**
     * Castor builds a new instance from the reader's XML, and the result is cast to this class.
     */
    public static PcrInputVariableComplexType unmarshalPcrInputVariableComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (PcrInputVariableComplexType) Unmarshaller.unmarshal(PcrInputVariableComplexType.class, reader);
    }

    /**
     * Runs a new Castor Validator over the object; isValid calls this and reports false on
     * ValidationException.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
