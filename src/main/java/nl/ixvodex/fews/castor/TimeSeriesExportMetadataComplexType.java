package nl.ixvodex.fews.castor;

/**
 * Type for time series and optionally relation to spatial
 * information in maps
 */
public class TimeSeriesExportMetadataComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Spatial (alert) map information added to time series exports
     */
    private nl.ixvodex.fews.castor.AlertMapDPhaseMetadataComplexType _alertMapDPhase;
    
    /**
     * Spatial (NetCDF) map information added to time series exports
     */
    private nl.ixvodex.fews.castor.NetcdfMapDPhaseMetadataComplexType _netcdfMapDPhase;
    
    /**
     * Metadata attributes
     */
    private nl.ixvodex.fews.castor.MetadataGroup _metadataGroup;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportMetadataComplexType() {
        // All three fields start as null; none gets a default value.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Returns the value of field 'alertMapDPhase'.
     * 
     * @return the value of field 'AlertMapDPhase'.
     */
    public nl.ixvodex.fews.castor.AlertMapDPhaseMetadataComplexType getAlertMapDPhase(
    ) {
        // Returns the stored object itself, so changes made to it affect this instance.
        return this._alertMapDPhase;
    }
    
    /**
     * Returns the value of field 'metadataGroup'.
     * 
     * @return the value of field 'MetadataGroup'.
     */
    public nl.ixvodex.fews.castor.MetadataGroup getMetadataGroup(
    ) {
        return this._metadataGroup;
    }
    
    /**
     * Returns the value of field 'netcdfMapDPhase'.
     * 
     * @return the value of field 'NetcdfMapDPhase'.
     */
    public nl.ixvodex.fews.castor.NetcdfMapDPhaseMetadataComplexType getNetcdfMapDPhase(
    ) {
        return this._netcdfMapDPhase;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // The validation result is folded into a boolean and the exception detail is dropped.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The marshaller validates first; a ValidationException means a descriptor rule failed,
        // not a write error.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    
    /**
     * Sets the value of field 'alertMapDPhase'.
     * 
     * @param alertMapDPhase the value of field 'alertMapDPhase'.
     */
    public void setAlertMapDPhase(
            final nl.ixvodex.fews.castor.AlertMapDPhaseMetadataComplexType alertMapDPhase) {
        // Stores the reference as given; null removes the alert map information.
        this._alertMapDPhase = alertMapDPhase;
    }
    
    /**
     * Sets the value of field 'metadataGroup'.
     * 
     * @param metadataGroup the value of field 'metadataGroup'.
     */
    public void setMetadataGroup(
            final nl.ixvodex.fews.castor.MetadataGroup metadataGroup) {
        // Stores the reference as given; null removes the metadata attributes.
        this._metadataGroup = metadataGroup;
    }
    
    /**
     * Sets the value of field 'netcdfMapDPhase'.
     * 
     * @param netcdfMapDPhase the value of field 'netcdfMapDPhase'.
     */
    public void setNetcdfMapDPhase(
            final nl.ixvodex.fews.castor.NetcdfMapDPhaseMetadataComplexType netcdfMapDPhase) {
        // Each map field is set independently; setting one does not clear the other.
        this._netcdfMapDPhase = netcdfMapDPhase;
    }
    
    /**
     * Method unmarshalTimeSeriesExportMetadataComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType unmarshalTimeSeriesExportMetadataComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class argument passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType.class, reader);
    }
    
    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the rules of its class descriptor.
        validator.validate(this);
    }
    
}
