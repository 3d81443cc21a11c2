package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class RelativePeriodComplexType.
 */
public class RelativePeriodComplexType implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _start
     */
    private int _start;

    /**
     * keeps track of state for field: _start
     */
    private boolean _has_start;

    /**
     * Field _end
     */
    private int _end;

    /**
     * keeps track of state for field: _end
     */
    private boolean _has_end;

    /**
     * Field _unit
     */
    private TimeUnitEnumStringType _unit;

    /**
     * Field _description
     */
    private java.lang.String _description;


    //----------------/
    //- Constructors -/
    //----------------/

    public RelativePeriodComplexType() {
        // start and end are primitive ints, so they read 0 until set. Their _has_ flags, not the
        // values, record whether they were given.
        super();
    } //-- nl.ixvodex.fews.castor.archive.RelativePeriodComplexType()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field 'end'.
     *
     * @return the value of field 'End'.
     */
    public int getEnd(
    ) {
        // Returns 0 when end was never set. Use hasEnd() to tell an unset end from a real 0.
        return this._end;
    } //-- int getEnd()

    /**
     * Returns the value of field 'start'.
     *
     * @return the value of field 'Start'.
     */
    public int getStart(
    ) {
        // Returns 0 when start was never set. Use hasStart() to tell an unset start from a real 0.
        return this._start;
    } //-- int getStart()

    /**
     * Returns the value of field 'unit'.
     *
     * @return the value of field 'Unit'.
     */
    public TimeUnitEnumStringType getUnit(
    ) {
        return this._unit;
    } //-- nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType getUnit()

    /**
     * Method hasEnd.
     *
     * @return true if field 'end' has been set
     */
    public boolean hasEnd(
    ) {
        // The descriptor relies on this flag to decide whether the required end attribute is
        // present.
        return this._has_end;
    } //-- boolean hasEnd()

    /**
     * Method hasStart.
     *
     * @return true if field 'start' has been set
     */
    public boolean hasStart(
    ) {
        return this._has_start;
    } //-- boolean hasStart()

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Returns false rather than throwing. Use validate() to get the reason.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(
            Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(
            ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(
            java.lang.String description) {
        // description is optional, so null is a valid value.
        this._description = description;
    } //-- void setDescription(java.lang.String)

    /**
     * Sets the value of field 'end'.
     *
     * @param end the value of field 'end'.
     */
    public void setEnd(
            int end) {
        this._end = end;
        // The flag is set even for 0, so an explicit 0 counts as present. No method clears it
        // again.
        this._has_end = true;
    } //-- void setEnd(int)

    /**
     * Sets the value of field 'start'.
     *
     * @param start the value of field 'start'.
     */
    public void setStart(
            int start) {
        this._start = start;
        // The flag is set even for 0, and no method resets it.
        this._has_start = true;
    } //-- void setStart(int)

    /**
     * Sets the value of field 'unit'.
     *
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            TimeUnitEnumStringType unit) {
        // null is accepted here, but validation rejects it because the unit attribute is required.
        this._unit = unit;
    } //-- void setUnit(nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType)

    /**
     * Method unmarshalRelativePeriodComplexType.
     *
     * @param reader
     * @return the unmarshaled object
     *         nl.ixvodex.fews.castor.archive.RelativePeriodComplexType
     */
    public static RelativePeriodComplexType unmarshalRelativePeriodComplexType(
            Reader reader)
            throws MarshalException, ValidationException {
        return (RelativePeriodComplexType) Unmarshaller.unmarshal(RelativePeriodComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.archive.RelativePeriodComplexType unmarshalRelativePeriodComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate(
    ) throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
