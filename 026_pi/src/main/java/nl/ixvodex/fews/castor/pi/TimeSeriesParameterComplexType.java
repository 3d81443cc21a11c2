/*
 * Holds the properties of one time series parameter as a Castor-bound bean: identifiers, group,
 * names, parameter type, units, a datum flag and an attribute sequence. Callers fill it through
 * setters and read it through getters. marshal writes it as XML through Castor's Marshaller, and
 * the static unmarshal method builds a new instance from a Reader. validate and isValid check the
 * current field values, so their result depends on which setters have been called before them.
 */
package nl.ixvodex.fews.castor.pi;

public class TimeSeriesParameterComplexType implements java.io.Serializable {
    private java.lang.String _id;
    private java.lang.String _parameterGroup;
    private java.lang.String _parameterGroupName;
    private java.lang.String _name;
    private java.lang.String _shortName;
    private nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum _parameterType;
    private java.lang.String _unit;
    private java.lang.String _displayUnit;
    /**
     * A primitive boolean cannot be null, so false here is both the default and a real value;
     * _has_usesDatum records whether a value was actually set.
     */
    private boolean _usesDatum = false;
    private boolean _has_usesDatum;
    private AttributesSequence _attributesSequence;

    public TimeSeriesParameterComplexType() {
        super();
    }
    /**
     * Clears only the presence flag, not the stored value: after setUsesDatum(true) and then
     * deleteUsesDatum(), hasUsesDatum() is false while getUsesDatum() still returns true.
     */
    public void deleteUsesDatum() {
        _has_usesDatum= false;
    }
    public AttributesSequence getAttributesSequence() {
        return _attributesSequence;
    }
    public java.lang.String getDisplayUnit() {
        return _displayUnit;
    }
    public java.lang.String getId() {
        return _id;
    }
    public java.lang.String getName() {
        return _name;
    }
    public java.lang.String getParameterGroup() {
        return _parameterGroup;
    }
    public java.lang.String getParameterGroupName() {
        return _parameterGroupName;
    }
    public nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum getParameterType() {
        return _parameterType;
    }
    public java.lang.String getShortName() {
        return _shortName;
    }
    public java.lang.String getUnit() {
        return _unit;
    }
    /**
     * Returns false when no value was ever set; check hasUsesDatum to tell that apart from an
     * explicit false.
     */
    public boolean getUsesDatum() {
        return _usesDatum;
    }
    public boolean hasUsesDatum() {
        return _has_usesDatum;
    }
    /**
     * Turns a ValidationException from validate into false; other runtime exceptions still reach
     * the caller.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    public void setAttributesSequence(AttributesSequence vAttributesSequence) {
        _attributesSequence = vAttributesSequence;
    }
    public void setDisplayUnit(java.lang.String vDisplayUnit) {
        _displayUnit = vDisplayUnit;
    }
    public void setId(java.lang.String vId) {
        _id = vId;
    }
    public void setName(java.lang.String vName) {
        _name = vName;
    }
    public void setParameterGroup(java.lang.String vParameterGroup) {
        _parameterGroup = vParameterGroup;
    }
    public void setParameterGroupName(java.lang.String vParameterGroupName) {
        _parameterGroupName = vParameterGroupName;
    }
    public void setParameterType(nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum vParameterType) {
        _parameterType = vParameterType;
    }
    public void setShortName(java.lang.String vShortName) {
        _shortName = vShortName;
    }
    public void setUnit(java.lang.String vUnit) {
        _unit = vUnit;
    }
    /**
     * Setting the value, even to false, also marks it present; this is the only method that makes
     * _has_usesDatum true.
     */
    public void setUsesDatum(boolean vUsesDatum) {
        _usesDatum = vUsesDatum;
        _has_usesDatum = true;
    }
    /**
     * Castor's Unmarshaller.unmarshal returns Object, so the result is cast back to this class;
     * parse or mapping errors surface as MarshalException or ValidationException.
     */
    public static TimeSeriesParameterComplexType unmarshalTimeSeriesParameterComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeSeriesParameterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesParameterComplexType.class, reader);
    }
    /**
     * A new Validator is created on each call, so no validation state carries over between calls,
     * and failure is reported by throwing rather than by a return value.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
