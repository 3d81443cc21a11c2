package nl.ixvodex.fews.castor;

/**
 * Holds the time zero settings of a run. Both fields start null; by their own notes, a null
 * timeZero means the default time zero is used. The descriptor declares the two fields as a
 * choice, so validation treats them as alternatives.
 */
public class RunOptionsGroupChoice2 implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     * 
     * timeZero, if not set then the default time zero is used.
     * 
     */
    private DateTimeComplexType _timeZero;

    /**
     * 
     * 
     * The time zero shift, to be applied to either the time zero set
     * in the optional timeZero element or the default time zero.
     * 
     */
    private TimeSpanComplexType _timeZeroShift;


    //----------------/
    //- Constructors -/
    //----------------/

    public RunOptionsGroupChoice2() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeZero'. The field 'timeZero'
     * has the following description: timeZero, if not set then the
     * default time zero is used.
     * 
     * @return the value of field 'TimeZero'.
     */
    public DateTimeComplexType getTimeZero() {
        return this._timeZero;
    }

    /**
     * Returns the value of field 'timeZeroShift'. The field
     * 'timeZeroShift' has the following description: The time zero
     * shift, to be applied to either the time zero set in the
     * optional timeZero element or the default time zero.
     * 
     * @return the value of field 'TimeZeroShift'.
     */
    public TimeSpanComplexType getTimeZeroShift() {
        return this._timeZeroShift;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Converts only ValidationException into false. Other exceptions are not caught.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor validates while marshalling, so an invalid choice can fail here with
        // ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'timeZero'. The field 'timeZero' has
     * the following description: timeZero, if not set then the
     * default time zero is used.
     * 
     * @param timeZero the value of field 'timeZero'.
     */
    public void setTimeZero(final DateTimeComplexType timeZero) {
        this._timeZero = timeZero;
    }

    /**
     * Sets the value of field 'timeZeroShift'. The field
     * 'timeZeroShift' has the following description: The time zero
     * shift, to be applied to either the time zero set in the
     * optional timeZero element or the default time zero.
     * 
     * @param timeZeroShift the value of field 'timeZeroShift'.
     */
    public void setTimeZeroShift(final TimeSpanComplexType timeZeroShift) {
        this._timeZeroShift = timeZeroShift;
    }

    /**
     * Method unmarshalRunOptionsGroupChoice2
     * 
     * @param reader
     */
    public static RunOptionsGroupChoice2 unmarshalRunOptionsGroupChoice2(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Creates the instance from XML. The cast matches the class passed as the target type.
        return (RunOptionsGroupChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(RunOptionsGroupChoice2.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Checks the object against its Castor descriptor, including the choice between the two
        // fields.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
