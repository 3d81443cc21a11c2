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
 * The start time shift of a parameter at a location.
**/
@SuppressWarnings("unused")
public class StartTimeShiftComplexType implements Serializable {
	
	
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The locationId of the time series
     */
    private String _locationId;

    /**
     * The parameter id
     */
    private String _parameterId;

    /**
     * The desired start time in relative format
     */
    private RelativePeriodComplexType _relativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public StartTimeShiftComplexType() {
        // A new instance has all three fields null, so it fails validate() until locationId,
        // parameterId and relativePeriod have all been set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public String getLocationId()
    {
        return this._locationId;
    } //-- String getLocationId() 

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public String getParameterId()
    {
        return this._parameterId;
    } //-- String getParameterId() 

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod()
    {
        return this._relativePeriod;
    } //-- RelativePeriodComplexType getRelativePeriod() 

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false here and its message is lost. Call validate()
        // directly to see which rule failed.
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
        // Castor's Marshaller writes the fields declared in StartTimeShiftComplexTypeDescriptor.
        // It finds that class by adding "Descriptor" to this class name, so both classes must be
        // renamed together.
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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(String locationId)
    {
        // Null is accepted here. A missing id is only reported by validate() or during
        // marshalling.
        this._locationId = locationId;
    } //-- void setLocationId(String) 

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(String parameterId)
    {
        this._parameterId = parameterId;
    } //-- void setParameterId(String) 

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(RelativePeriodComplexType relativePeriod)
    {
        this._relativePeriod = relativePeriod;
    } //-- void setRelativePeriod(RelativePeriodComplexType) 

    /**
     * Method unmarshalStartTimeShiftComplexType
     * 
     * @param reader
     * @return the unmarshaled StartTimeShiftComplexType
     */
    public static StartTimeShiftComplexType unmarshalStartTimeShiftComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because the class passed in fixes the type of the root object that
        // Unmarshaller returns.
        return (StartTimeShiftComplexType) Unmarshaller.unmarshal(StartTimeShiftComplexType.class, reader);
    } //-- StartTimeShiftComplexType unmarshalStartTimeShiftComplexType(Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws ValidationException
    {
        // Applies the descriptor rules. locationId and parameterId must each be present and 1 to
        // 64 characters long, and relativePeriod must be present.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
