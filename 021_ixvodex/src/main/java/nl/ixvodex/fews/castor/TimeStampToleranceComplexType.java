/*
 * Holds a location set id, a location id, a parameter id, a time unit and an optional unit count,
 * and reads and writes them as XML through Castor. The reference fields stay null until set. The
 * int unit count cannot be null, so a separate has-flag records whether it was given. Checks are
 * Castor's Validator, reached through validate or, as a boolean, through isValid.
 */
package nl.ixvodex.fews.castor;

public class TimeStampToleranceComplexType implements java.io.Serializable {
    private java.lang.String _locationSetId;
    private java.lang.String _locationId;
    private java.lang.String _parameterId;
    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _timeUnit;
    /**
     * Starts at 0 with hasUnitCount false, so a 0 read from getUnitCount only means an explicit
     * zero when hasUnitCount is true.
     */
    private int _unitCount;
    private boolean _has_unitCount;

    public TimeStampToleranceComplexType() {
        super();
    }

    public java.lang.String getLocationId()
    {
        return this._locationId;
    } //-- java.lang.String getLocationId()

    public java.lang.String getLocationSetId()
    {
        return this._locationSetId;
    } //-- java.lang.String getLocationSetId()

    public java.lang.String getParameterId()
    {
        return this._parameterId;
    } //-- java.lang.String getParameterId()

    public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getTimeUnit()
    {
        return this._timeUnit;
    } //-- nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getTimeUnit() 

    public int getUnitCount()
    {
        return this._unitCount;
    } //-- int getUnitCount()

    /**
     * No delete method exists for the unit count, so once setUnitCount has run the flag stays true
     * for this instance.
     */
    public boolean hasUnitCount()
    {
        return this._has_unitCount;
    } //-- boolean hasUnitCount()

    /**
     * Turns a ValidationException into false; other exceptions from validating are not caught
     * here.
     */
    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Writes this object as XML to the writer through Castor's static Marshaller; the caller owns
     * the writer.
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Stores the reference as given, so passing null clears the location id.
     */
    public void setLocationId(java.lang.String locationId)
    {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String)

    public void setLocationSetId(java.lang.String locationSetId)
    {
        this._locationSetId = locationSetId;
    } //-- void setLocationSetId(java.lang.String)

    public void setParameterId(java.lang.String parameterId)
    {
        this._parameterId = parameterId;
    } //-- void setParameterId(java.lang.String)

    public void setTimeUnit(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType timeUnit)
    {
        this._timeUnit = timeUnit;
    } //-- void setTimeUnit(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType) 

    /**
     * Sets the has-flag with the value, so setUnitCount(0) can be told apart from a count that was
     * never given.
     */
    public void setUnitCount(int unitCount)
    {
        this._unitCount = unitCount;
        this._has_unitCount = true;
    } //-- void setUnitCount(int)

    /**
     * Reads XML from the reader into a new instance; any parse or validation problem surfaces as
     * the declared Castor exceptions.
     */
    public static nl.ixvodex.fews.castor.TimeStampToleranceComplexType unmarshalTimeStampToleranceComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TimeStampToleranceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeStampToleranceComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeStampToleranceComplexType unmarshalTimeStampToleranceComplexType(java.io.Reader) 

    /**
     * Creates a new Validator on each call and checks this whole object; failure is reported by
     * throwing ValidationException.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
