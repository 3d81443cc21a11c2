package nl.ixvodex.fews.castor.pi;

/**
 * The location definition with a unique id
 */
public class Location extends nl.ixvodex.fews.castor.pi.LocationComplexType
implements java.io.Serializable
{

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * the unique id of the location
     */
    private java.lang.String _locationId;


    //----------------/
    //- Constructors -/
    //----------------/

    public Location() {
        // Only locationId is added here; station name, coordinates and the other fields come from
        // LocationComplexType.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'. The field 'locationId'
     * has the following description: the unique id of the location
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId()
    {
        return this._locationId;
    }

    /**
     * Method isValid
     */
    @Override
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false, which includes a missing locationId.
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
    @Override
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException,
    org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the descriptor from the runtime class, so the locationId attribute is
        // written along with the inherited fields.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException,
    org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'locationId'. The field 'locationId' has
     * the following description: the unique id of the location
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(final java.lang.String locationId)
    {
        this._locationId = locationId;
    }

    /**
     * Method unmarshalLocation
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.Location unmarshalLocation(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException,
    org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for Location, which reads locationId as
        // well as the inherited fields.
        return (nl.ixvodex.fews.castor.pi.Location)
        org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.Location.class, reader);
    }

    /**
     * Method validate
     */
    @Override
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // LocationDescriptor marks locationId as required, so validation fails while it is null.
        validator.validate(this);
    }

}
