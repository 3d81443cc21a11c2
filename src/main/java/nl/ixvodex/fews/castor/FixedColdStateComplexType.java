/*
 * Holds a cold state time span together with four string ids: a location id, a modifier type id,
 * and two location attribute ids. All fields start null, and the setters store whatever they are
 * given, null included. The rules come from FixedColdStateComplexTypeDescriptor, which requires
 * the four ids and leaves coldState optional. marshal and unmarshalFixedColdStateComplexType
 * convert to and from XML through Castor.
 */
package nl.ixvodex.fews.castor;

public class FixedColdStateComplexType implements java.io.Serializable
{
    /**
     * This is the only non-string field. It may stay null, since its descriptor does not require
     * it.
     */
    private TimeSpanComplexType _coldState;

    private java.lang.String _locationId;

    private java.lang.String _modifierTypeId;

    private java.lang.String _fixedColdStateLocationAttributeId;

    private java.lang.String _fixedColdStateGroupLocationAttributeId;


    public FixedColdStateComplexType()
    {
        super();
    }

    public TimeSpanComplexType getColdState()
    {
        return this._coldState;
    }


    public java.lang.String getFixedColdStateGroupLocationAttributeId()
    {
        return this._fixedColdStateGroupLocationAttributeId;
    }


    public java.lang.String getFixedColdStateLocationAttributeId()
    {
        return this._fixedColdStateLocationAttributeId;
    }

    public java.lang.String getLocationId()
    {
        return this._locationId;
    }

    public java.lang.String getModifierTypeId()
    {
        return this._modifierTypeId;
    }

    /**
     * Returns false instead of throwing when validate reports a breach, for example a missing
     * modifierTypeId.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Stores the reference without copying it. Later changes to that TimeSpanComplexType object
     * appear in the next marshal.
     */
    public void setColdState(TimeSpanComplexType coldState)
    {
        this._coldState = coldState;
    }


    public void setFixedColdStateGroupLocationAttributeId(java.lang.String fixedColdStateGroupLocationAttributeId)
    {
        this._fixedColdStateGroupLocationAttributeId = fixedColdStateGroupLocationAttributeId;
    }

    public void setFixedColdStateLocationAttributeId(java.lang.String fixedColdStateLocationAttributeId)
    {
        this._fixedColdStateLocationAttributeId = fixedColdStateLocationAttributeId;
    }


    /**
     * Accepts any value. validate then rejects null, empty, or longer than 64 characters.
     */
    public void setLocationId(java.lang.String locationId)
    {
        this._locationId = locationId;
    }


    public void setModifierTypeId(java.lang.String modifierTypeId)
    {
        this._modifierTypeId = modifierTypeId;
    }

    /**
     * Builds a new instance from reader; the cast matches the class passed to Castor.
     */
    public static nl.ixvodex.fews.castor.FixedColdStateComplexType unmarshalFixedColdStateComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.FixedColdStateComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FixedColdStateComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
