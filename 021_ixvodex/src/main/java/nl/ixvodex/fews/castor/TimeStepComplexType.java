/*
 * Describes one time step: an id, a label, a unit, an optional divider and multiplier, and
 * free-text strings for times, days of month, month days, time zone and description, all exchanged
 * as XML through Castor. The strings and the unit are null when absent. Divider and multiplier
 * default to 1 and carry has-flags that record whether they were set. Nothing here parses or
 * checks the strings; any constraint on them is applied only by Castor's Validator inside
 * validate.
 */
package nl.ixvodex.fews.castor;

public class TimeStepComplexType implements java.io.Serializable {
    private java.lang.String _id;
    private java.lang.String _label;
    private nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType _unit;
    /**
     * Begins at 1 with hasDivider false, so getDivider returns 1 before any set; read hasDivider
     * to know whether 1 was given explicitly.
     */
    private int _divider = 1;
    private boolean _has_divider;
    /**
     * Like the divider, starts at 1 and is only marked present once setMultiplier runs.
     */
    private int _multiplier = 1;
    private boolean _has_multiplier;
    private java.lang.String _times;
    private java.lang.String _daysOfMonth;
    private java.lang.String _monthDays;
    private java.lang.String _timeZone;
    private java.lang.String _description;

    public TimeStepComplexType() {
        super();
    }

    /**
     * Only lowers the flag; the stored divider stays, e.g. setDivider(3) then deleteDivider leaves
     * getDivider at 3 and hasDivider false.
     */
    public void deleteDivider()
    {
        this._has_divider= false;
    } //-- void deleteDivider()

    /**
     * Same as deleteDivider: the multiplier value is kept and only hasMultiplier turns false.
     */
    public void deleteMultiplier()
    {
        this._has_multiplier= false;
    } //-- void deleteMultiplier()

    /**
     * Returned exactly as stored; no parsing of the day list happens in this class.
     */
    public java.lang.String getDaysOfMonth()
    {
        return this._daysOfMonth;
    } //-- java.lang.String getDaysOfMonth()

    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    public int getDivider()
    {
        return this._divider;
    } //-- int getDivider()

    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId()

    public java.lang.String getLabel()
    {
        return this._label;
    } //-- java.lang.String getLabel()

    public java.lang.String getMonthDays()
    {
        return this._monthDays;
    } //-- java.lang.String getMonthDays()

    public int getMultiplier()
    {
        return this._multiplier;
    } //-- int getMultiplier()

    public java.lang.String getTimeZone()
    {
        return this._timeZone;
    } //-- java.lang.String getTimeZone()

    public java.lang.String getTimes()
    {
        return this._times;
    } //-- java.lang.String getTimes()

    public nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType getUnit()
    {
        return this._unit;
    } //-- nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType getUnit() 

    public boolean hasDivider()
    {
        return this._has_divider;
    } //-- boolean hasDivider()

    public boolean hasMultiplier()
    {
        return this._has_multiplier;
    } //-- boolean hasMultiplier()

    /**
     * Maps a ValidationException to false, so callers get a yes or no without handling the
     * exception; other exceptions are not caught.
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
     * Serialises this object as XML onto the writer using Castor's static Marshaller.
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

    public void setDaysOfMonth(java.lang.String daysOfMonth)
    {
        this._daysOfMonth = daysOfMonth;
    } //-- void setDaysOfMonth(java.lang.String)

    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)

    /**
     * Sets the value and raises hasDivider in one step, so setDivider(1) is recorded as present
     * even though it equals the default.
     */
    public void setDivider(int divider)
    {
        this._divider = divider;
        this._has_divider = true;
    } //-- void setDivider(int)

    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String)

    public void setLabel(java.lang.String label)
    {
        this._label = label;
    } //-- void setLabel(java.lang.String)

    public void setMonthDays(java.lang.String monthDays)
    {
        this._monthDays = monthDays;
    } //-- void setMonthDays(java.lang.String)

    public void setMultiplier(int multiplier)
    {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    } //-- void setMultiplier(int)

    /**
     * Stores the string unchecked; a malformed zone name is accepted here and is only rejected if
     * Castor's validation rejects it.
     */
    public void setTimeZone(java.lang.String timeZone)
    {
        this._timeZone = timeZone;
    } //-- void setTimeZone(java.lang.String)

    public void setTimes(java.lang.String times)
    {
        this._times = times;
    } //-- void setTimes(java.lang.String)

    public void setUnit(nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType unit)
    {
        this._unit = unit;
    } //-- void setUnit(nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType) 

    /**
     * Builds a new instance from the XML in the reader; the cast relies on Unmarshaller returning
     * the requested class.
     */
    public static nl.ixvodex.fews.castor.TimeStepComplexType unmarshalTimeStepComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TimeStepComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeStepComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeStepComplexType unmarshalTimeStepComplexType(java.io.Reader) 

    /**
     * Runs a fresh Castor Validator over this object and throws ValidationException on the first
     * failure it reports.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
