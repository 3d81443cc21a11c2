/*
 * Describes one input variable as a set of optional properties: an id, data, scalar and spatial
 * type enums, a reference date, a time series set, a float value, an external string and a
 * datum-conversion flag. It also provides Castor marshalling and validation. The object properties
 * stay null until set, except the data type, which the constructor sets to the value that valueOf
 * returns for the string scalar. The float value and the boolean flag are primitives that cannot
 * be null, so each is paired with a presence flag that its setter raises, letting callers tell an
 * explicit false or 0.0 from never set.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PcrDataEnumStringType;
import nl.ixvodex.fews.castor.types.PcrScalarDataEnumStringType;
import nl.ixvodex.fews.castor.types.PcrSpatialEnumStringType;

/**
 * Class PcrInputVariableComplexType.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class PcrInputVariableComplexType implements java.io.Serializable {

    private java.lang.String _variableId;

    private PcrDataEnumStringType _dataType;

    private PcrScalarDataEnumStringType _scalarType;

    // Defaults to false; its value means something only when _has_convertDatum is true.
    private boolean _convertDatum;

    // Records whether setConvertDatum has been called; deleteConvertDatum clears it again.
    private boolean _has_convertDatum;

    private org.exolab.castor.types.Date _referenceDate;

    private PcrSpatialEnumStringType _spatialType;

    private TimeSeriesSetComplexType _timeSeriesSet;

    // Defaults to 0.0f, so a read without hasValue cannot tell unset from zero.
    private float _value;

    // Raised by setValue. No method lowers it, so once set it stays true.
    private boolean _has_value;

    private java.lang.String _external;

    public PcrInputVariableComplexType() {
        super();
        // Assigning the field directly leaves _has_convertDatum false, unlike calling
        // setConvertDatum(false).
        this._convertDatum = false;
        setDataType(nl.ixvodex.fews.castor.types.PcrDataEnumStringType.valueOf("scalar"));
    }

    // Clears only the presence flag. The stored boolean is kept, and getConvertDatum still returns
    // it.
    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }

    // Returns the stored boolean whether or not hasConvertDatum is true.
    public boolean getConvertDatum() {
        return this._convertDatum;
    }

    public PcrDataEnumStringType getDataType() {
        return this._dataType;
    }

    public java.lang.String getExternal() {
        return this._external;
    }

    public org.exolab.castor.types.Date getReferenceDate() {
        return this._referenceDate;
    }

    public PcrScalarDataEnumStringType getScalarType() {
        return this._scalarType;
    }

    public PcrSpatialEnumStringType getSpatialType() {
        return this._spatialType;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    // Returns 0.0f if setValue was never called; check hasValue first.
    public float getValue() {
        return this._value;
    }

    public java.lang.String getVariableId() {
        return this._variableId;
    }

    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    public boolean hasValue() {
        return this._has_value;
    }

    // Turns a ValidationException from validate into false; other exceptions propagate.
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Serialises this variable as XML to the caller's writer through Castor's static Marshaller.
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    // Same as the writer form, but emits SAX events to the handler.
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // Stores the value and raises the presence flag, so even an explicit false counts as set.
    public void setConvertDatum(final boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    public void setDataType(final PcrDataEnumStringType dataType) {
        this._dataType = dataType;
    }

    public void setExternal(final java.lang.String external) {
        this._external = external;
    }

    public void setReferenceDate(final org.exolab.castor.types.Date referenceDate) {
        this._referenceDate = referenceDate;
    }

    public void setScalarType(final PcrScalarDataEnumStringType scalarType) {
        this._scalarType = scalarType;
    }

    public void setSpatialType(final PcrSpatialEnumStringType spatialType) {
        this._spatialType = spatialType;
    }

    public void setTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    // Stores the value and raises the presence flag; setValue(0.0f) therefore reads as set.
    public void setValue(final float value) {
        this._value = value;
        this._has_value = true;
    }

    public void setVariableId(final java.lang.String variableId) {
        this._variableId = variableId;
    }

    // Static factory that reads XML from reader through Castor's Unmarshaller and casts the result
    // to this class.
    public static PcrInputVariableComplexType unmarshalPcrInputVariableComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (PcrInputVariableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(PcrInputVariableComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Castor Validator checks this object on each call and throws ValidationException
        // on failure.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
