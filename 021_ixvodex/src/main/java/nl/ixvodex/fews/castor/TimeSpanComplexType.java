/*
 * Holds a time unit plus an optional integer divider and multiplier, and turns itself into XML and
 * back through Castor's Marshaller and Unmarshaller. Each int field is paired with a boolean
 * has-flag because a primitive cannot be null, so the flag, not the value, records whether the
 * field was given. Validation is left to Castor's Validator, and isValid reports its outcome as a
 * boolean.
 */
package nl.ixvodex.fews.castor;

public class TimeSpanComplexType implements java.io.Serializable {
    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _unit;
    /**
     * Starts at 1 while hasDivider is false, so getDivider returns 1 before any set; only the flag
     * tells a default from an explicit 1.
     */
    private int _divider = 1;
    private boolean _has_divider;
    private int _multiplier = 1;
    private boolean _has_multiplier;

    public TimeSpanComplexType() {
        super();
    }

    /**
     * Clears only the flag and keeps the value: after setDivider(4) and then deleteDivider,
     * getDivider still returns 4 while hasDivider returns false.
     */
    public void deleteDivider()
    {
        this._has_divider= false;
    } //-- void deleteDivider()

    public void deleteMultiplier()
    {
        this._has_multiplier= false;
    } //-- void deleteMultiplier()

    public int getDivider()
    {
        return this._divider;
    } //-- int getDivider()

    public int getMultiplier()
    {
        return this._multiplier;
    } //-- int getMultiplier()

    public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getUnit()
    {
        return this._unit;
    } //-- nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getUnit() 

    public boolean hasDivider()
    {
        return this._has_divider;
    } //-- boolean hasDivider()

    public boolean hasMultiplier()
    {
        return this._has_multiplier;
    } //-- boolean hasMultiplier()

    /**
     * A ValidationException becomes false; any other exception thrown while validating still
     * reaches the caller.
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
     * Raises the has-flag together with the value, so even setDivider(1) counts as explicitly
     * present.
     */
    public void setDivider(int divider)
    {
        this._divider = divider;
        this._has_divider = true;
    } //-- void setDivider(int)

    public void setMultiplier(int multiplier)
    {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    } //-- void setMultiplier(int)

    public void setUnit(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType unit)
    {
        this._unit = unit;
    } //-- void setUnit(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType) 

    /**
     * Parses XML from the reader into a new instance; the cast relies on Unmarshaller returning an
     * object of the class it was asked for.
     */
    public static nl.ixvodex.fews.castor.TimeSpanComplexType unmarshalTimeSpanComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TimeSpanComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSpanComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType unmarshalTimeSpanComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
