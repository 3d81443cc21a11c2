package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class StateModifiersDisplayGeneralComplexType.
 */
@SuppressWarnings("unused")
public class StateModifiersDisplayGeneralComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Name which should be displayed.
     */
    private String _displayName;

    /**
     * Time zone of display in hours.
     */
    private double _timeZone;

    /**
     * keeps track of state for field: _timeZone
     */
    private boolean _has_timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public StateModifiersDisplayGeneralComplexType() {
        // A new instance has a null displayName and no time zone, so it fails validate() until
        // displayName is set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteTimeZone.
     */
    public void deleteTimeZone()
    {
        // Only the flag is cleared. _timeZone keeps its old value and getTimeZone() still returns
        // it, so check hasTimeZone() first.
        this._has_timeZone= false;
    } //-- void deleteTimeZone() 

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public String getDisplayName()
    {
        return this._displayName;
    } //-- String getDisplayName() 

    /**
     * Returns the value of field 'timeZone'. The field 'timeZone'
     * has the following description: Time zone of display in
     * hours.
     * 
     * @return the value of field 'TimeZone'.
     */
    public double getTimeZone()
    {
        // Returns 0.0 if never set. Without hasTimeZone() this cannot be told apart from an
        // explicit zero offset.
        return this._timeZone;
    } //-- double getTimeZone() 

    /**
     * Method hasTimeZone.
     * 
     * @return true if TimeZone has been set
     */
    public boolean hasTimeZone()
    {
        // The descriptor uses this to decide whether to write timeZone at all.
        return this._has_timeZone;
    } //-- boolean hasTimeZone() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false here and its reason is lost. Call validate() to
        // see the message.
        try {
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
    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(ContentHandler) 

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(String displayName)
    {
        // displayName is required, so passing null here makes validate() fail.
        this._displayName = displayName;
    } //-- void setDisplayName(String) 

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone' has
     * the following description: Time zone of display in hours.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(double timeZone)
    {
        this._timeZone = timeZone;
        // The flag is set on every call, including setTimeZone(0.0), so zero counts as a given
        // value once set.
        this._has_timeZone = true;
    } //-- void setTimeZone(double) 

    /**
     * Method unmarshalStateModifiersDisplayGeneralComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * StateModifiersDisplayGeneralComplexType
     */
    public static StateModifiersDisplayGeneralComplexType unmarshalStateModifiersDisplayGeneralComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        return (StateModifiersDisplayGeneralComplexType) Unmarshaller.unmarshal(StateModifiersDisplayGeneralComplexType.class, reader);
    } //-- StateModifiersDisplayGeneralComplexType unmarshalStateModifiersDisplayGeneralComplexType(Reader) 

    /**
     * Method validate.
     * 
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws ValidationException
    {
        // Only displayName is mandatory, and it has no length bound. timeZone may be absent.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
