package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Value with a date and time plus a number. DateTimeValueComplexTypeDescriptor maps all three
 * fields to required XML attributes.
 */
public class DateTimeValueComplexType implements java.io.Serializable {


    private Date _date;


    private Time _time;

    /**
     * Field _value
     */
    private double _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;


    public DateTimeValueComplexType() {
        super();
    }

  
    public Date getDate() {

        return this._date;
    }

    /**
     * Returns the value of field 'time'.
     *
     * @return the value of field 'time'.
     */
    public Time getTime() {

        return this._time;
    }

    /**
     * Returns the value of field 'value'.
     *
     * @return the value of field 'value'.
     */
    public double getValue() {

        return this._value;
    }

    /**
     * Method hasValue
     */
    public boolean hasValue() {

        // False until setValue has run at least once. Nothing in this class sets it back to false.
        return this._has_value;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {

        try {
            // A ValidationException from a missing required attribute or a failed field validator
            // becomes false here.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        // The declared ValidationException comes from Castor checking the descriptor's rules while
        // marshalling.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }


    public void setDate(Date date) {

        this._date = date;
    }

    /**
     * Sets the value of field 'time'.
     *
     * @param time the value of field 'time'.
     */
    public void setTime(Time time) {

        this._time = time;
    }

    /**
     * Sets the value of field 'value'.
     *
     * @param value the value of field 'value'.
     */
    public void setValue(double value) {

        this._value = value;
        // A double cannot be null, so this flag tells an unset field apart from a stored 0.0. An
        // explicit 0.0 still counts as present.
        this._has_value = true;
    }

    /**
     * Method unmarshalDateTimeValueComplexType
     *
     * @param reader
     */
    public static DateTimeValueComplexType unmarshalDateTimeValueComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        return (DateTimeValueComplexType) Unmarshaller.unmarshal(DateTimeValueComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {

        Validator validator = new Validator();
        // Checks the rules built in DateTimeValueComplexTypeDescriptor: date, time and value must
        // all be present.
        validator.validate(this);
    }

}
