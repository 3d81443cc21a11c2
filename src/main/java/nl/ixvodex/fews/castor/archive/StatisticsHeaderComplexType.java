/*
 * Carries four identifying strings of a statistics header: parameter, location, ensemble and
 * ensemble member ids. Each is exposed through a plain getter and setter pair. Castor reads and
 * writes the fields through those accessors, which are registered in
 * StatisticsHeaderComplexTypeDescriptor. Validation against that descriptor requires the parameter
 * and location ids and bounds their lengths.
 */
package nl.ixvodex.fews.castor.archive;

public class StatisticsHeaderComplexType
implements java.io.Serializable
{
    /**
     * Stays null until set. validate() then fails because the descriptor requires a parameterId.
     */
    private java.lang.String _parameterId;

    private java.lang.String _locationId;

    /**
     * May stay null, since the descriptor treats ensembleId as optional.
     */
    private java.lang.String _ensembleId;

    private java.lang.String _ensembleMemberId;

    public StatisticsHeaderComplexType() {
        super();
    }

    public java.lang.String getEnsembleId()
    {
        return this._ensembleId;
    }

    public java.lang.String getEnsembleMemberId()
    {
        return this._ensembleMemberId;
    }

    public java.lang.String getLocationId()
    {
        return this._locationId;
    }

    public java.lang.String getParameterId()
    {
        return this._parameterId;
    }

    /**
     * A ValidationException, for example from a missing locationId, becomes false. Other errors
     * propagate.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes the set fields as child elements in the descriptor's order.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setEnsembleId(
            final java.lang.String ensembleId)
    {
        // No check here, so a value longer than 64 characters is only caught by validate() or
        // marshalling.
        this._ensembleId = ensembleId;
    }

    public void setEnsembleMemberId(
            final java.lang.String ensembleMemberId)
    {
        this._ensembleMemberId = ensembleMemberId;
    }

    public void setLocationId(
            final java.lang.String locationId)
    {
        this._locationId = locationId;
    }

    public void setParameterId(
            final java.lang.String parameterId)
    {
        this._parameterId = parameterId;
    }

    public static nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType unmarshalStatisticsHeaderComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the object and fills each field through its registered setter.
        return (nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator per call applies the required-field and length rules from the
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
