/*
 * Holds one time step definition as a Castor XML binding. Every property, including unit, divider,
 * multiplier, times and timeZone, is kept as a raw string, with no parsing or range checks in this
 * class. Castor fills the fields through the setters on unmarshal and reads them through the
 * getters on marshal. validate and isValid pass the object to a new Castor Validator, so what
 * counts as valid is decided outside this class. hasDivider and hasMultiplier are its only
 * presence tests.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor binding for a time step definition.
 */
@SuppressWarnings("all")
public class TimeStepComplexType implements java.io.Serializable {

    //-- java.lang.String _id
    private java.lang.String _id;

    //-- java.lang.String _label
    private java.lang.String _label;

    //-- java.lang.String _unit
    private java.lang.String _unit;

    //-- java.lang.String _divider
    private java.lang.String _divider;

    //-- java.lang.String _multiplier
    private java.lang.String _multiplier;

    //-- java.lang.String _times
    private java.lang.String _times;

    //-- java.lang.String _minutes
    private java.lang.String _minutes;

    //-- java.lang.String _daysOfMonth
    private java.lang.String _daysOfMonth;

    //-- java.lang.String _monthDays
    private java.lang.String _monthDays;

    //-- java.lang.String _timeZone
    private java.lang.String _timeZone;

    //-- java.lang.String _description
    private java.lang.String _description;

    /** Getter. */
    public java.lang.String getDaysOfMonth(){
        return this._daysOfMonth;
    }

    /** Getter. */
    public java.lang.String getDescription(){
        return this._description;
    }

    /** Getter. */
    public java.lang.String getDivider(){
        return this._divider;
    }

    /** Getter. */
    public java.lang.String getId(){
        return this._id;
    }

    /** Getter. */
    public java.lang.String getLabel(){
        return this._label;
    }

    /** Getter. */
    public java.lang.String getMinutes(){
        return this._minutes;
    }

    /** Getter. */
    public java.lang.String getMonthDays(){
        return this._monthDays;
    }

    /** Getter. */
    public java.lang.String getMultiplier(){
        return this._multiplier;
    }

    /** Getter. */
    public java.lang.String getTimeZone(){
        // The time zone is returned exactly as stored; nothing here parses or checks it.
        return this._timeZone;
    }

    /** Getter. */
    public java.lang.String getTimes(){
        return this._times;
    }

    /** Getter. */
    public java.lang.String getUnit(){
        // unit is free text in this class; no set of allowed values is enforced here.
        return this._unit;
    }

    /** See org.exolab.castor.xml.Validatable in Castor framework */
    public boolean isValid()
    {
        // Validity is decided by running validate.
        try {
            validate();
        }catch(org.exolab.castor.xml.ValidationException vex ) {
            // Only a ValidationException turns into false; any other exception from validation
            // still reaches the caller.
            return false;
        }
        return true;
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    public void marshal(final java.io.Writer out) throws MarshalException,ValidationException {
        // Castor writes this object as XML to the writer. The declared ValidationException lets a
        // failed check stop the output.
        Marshaller.marshal(this,out);
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    public void marshal( final org.xml.sax.ContentHandler handler) throws IOException,MarshalException,ValidationException {
        Marshaller.marshal(this,handler);
    }

    /** Setter. */
    public void setDaysOfMonth(final java.lang.String daysOfMonth){
        this._daysOfMonth=daysOfMonth;
    }

    /** Setter. */
    public void setDescription(final java.lang.String description){
        this._description=description;
    }

    /** Setter. */
    public void setDivider(final java.lang.String divider){
        // Passing null clears the divider, which hasDivider then reports as absent.
        this._divider=divider;
    }

    /** Setter. */
    public void setId(final java.lang.String id){
        this._id=id;
    }

    /** Setter. */
    public void setLabel(final java.lang.String label){
        this._label=label;
    }

    /** Setter. */
    public void setMinutes(final java.lang.String minutes){
        this._minutes=minutes;
    }

    /** Setter. */
    public void setMonthDays(final java.lang.String monthDays){
        this._monthDays=monthDays;
    }

    /** Setter. */
    public void setMultiplier(final java.lang.String multiplier){
        // Passing null clears the multiplier, which hasMultiplier then reports as absent.
        this._multiplier=multiplier;
    }

    /** Setter. */
    public void setTimeZone(final java.lang.String timeZone){
        this._timeZone=timeZone;
    }

    /** Setter. */
    public void setTimes(final java.lang.String times){
        this._times=times;
    }

    /** Setter. */
    public void setUnit(final java.lang.String unit){
        this._unit=unit;
    }

    /**  See org.exolab.castor.xml.Unmarshaller in Castor framework */
    public static TimeStepComplexType unmarshalTimeStepComplexType( final java.io.Reader reader) throws MarshalException,ValidationException{
        // Unmarshaller.unmarshal returns Object, so the result is cast to this type.
        return (TimeStepComplexType)Unmarshaller.unmarshal(TimeStepComplexType.class,reader);
    }


    /** See org.exolab.castor.xml.Validatable in Castor framework */
    public void validate() throws ValidationException {
        // A new Validator is made on each call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

 //-- nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType getUnit() 

    public boolean hasDivider()
    {
        // Presence here means only non-null. An empty string set through setDivider still counts
        // as a divider, and so returns true.
        return (this._divider != null);
    }

 //-- boolean hasDivider()

    public boolean hasMultiplier()
    {
        // Same null-only test as hasDivider: an empty multiplier string still returns true.
        return (this._multiplier != null);
    }

}
