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
 * A definition range with an optional minimum and maximum.
**/
@SuppressWarnings("unused")
public class StateRangeComplexType implements Serializable {
	
	
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The minimum of the definition range
     */
    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * The maximum of the definition range
     */
    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;


      //----------------/
     //- Constructors -/
    //----------------/

    public StateRangeComplexType() {
        // A new instance has neither bound set. Both flags are false and both values are 0.0.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'max'. The field 'max' has the
     * following description: The maximum of the definition range
     * 
     * @return the value of field 'Max'.
     */
    public double getMax()
    {
        // Returns 0.0 when no maximum was set, so check hasMax() before using the value.
        return this._max;
    } //-- double getMax() 

    /**
     * Returns the value of field 'min'. The field 'min' has the
     * following description: The minimum of the definition range
     * 
     * @return the value of field 'Min'.
     */
    public double getMin()
    {
        // Returns 0.0 when no minimum was set, so check hasMin() before using the value.
        return this._min;
    } //-- double getMin() 

    /**
     * Method hasMax
     * 
     * @return true if Max has been set
     */
    public boolean hasMax()
    {
        // There is no delete method for max. Once set, the flag stays true for the life of the
        // instance.
        return this._has_max;
    } //-- boolean hasMax() 

    /**
     * Method hasMin
     * 
     * @return true if Min has been set
     */
    public boolean hasMin()
    {
        // There is no delete method for min. Once set, the flag stays true for the life of the
        // instance.
        return this._has_min;
    } //-- boolean hasMin() 

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false here and its reason is lost.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(ContentHandler) 

    /**
     * Sets the value of field 'max'. The field 'max' has the
     * following description: The maximum of the definition range
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(double max)
    {
        this._max = max;
        // The flag is set on every call, including setMax(0.0), so a zero maximum counts as given.
        this._has_max = true;
    } //-- void setMax(double) 

    /**
     * Sets the value of field 'min'. The field 'min' has the
     * following description: The minimum of the definition range
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(double min)
    {
        this._min = min;
        // The flag is set on every call, including setMin(0.0), so a zero minimum counts as given.
        this._has_min = true;
    } //-- void setMin(double) 

    /**
     * Method unmarshalStateRangeComplexType
     * 
     * @param reader
     * @return the unmarshaled StateRangeComplexType
     */
    public static StateRangeComplexType unmarshalStateRangeComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because the class passed in fixes the type of the returned root object.
        return (StateRangeComplexType) Unmarshaller.unmarshal(StateRangeComplexType.class, reader);
    } //-- StateRangeComplexType unmarshalStateRangeComplexType(Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
