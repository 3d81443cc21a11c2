package nl.ixvodex.fews.castor;

/**
 * Export activity configuration
 * 
 */
@SuppressWarnings("serial")
public class NetcdfSimulatedHistoricalExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice _netcdfSimulatedHistoricalExportActivityComplexTypeChoice;

    /**
     * Field _areaId
     */
    private java.lang.String _areaId;

    /**
     * Field _sourceId
     */
    private java.lang.String _sourceId;

    /**
     * Metadata for the netcdf file
     * 
     */
    private nl.ixvodex.fews.castor.NcMetaDataComplexType _ncMetaData;

    /**
     * Field _includeComments
     */
    private boolean _includeComments = true;

    /**
     * keeps track of state for field: _includeComments
     */
    private boolean _has_includeComments;

    /**
     * Field _includeFlags
     */
    private boolean _includeFlags = true;

    /**
     * keeps track of state for field: _includeFlags
     */
    private boolean _has_includeFlags;

    /**
     * Field _includeTimeSeriesProperties
     */
    private boolean _includeTimeSeriesProperties = true;

    /**
     * keeps track of state for field: _includeTimeSeriesProperties
     */
    private boolean _has_includeTimeSeriesProperties;

    /**
     * Overrule sourceId with moduleInstanceId
     */
    private boolean _useModuleInstanceIdAsSourceId = false;

    /**
     * keeps track of state for field:
     * _useModuleInstanceIdAsSourceId
     */
    private boolean _has_useModuleInstanceIdAsSourceId;

    /**
     * Field _netcdfSimulatedHistoricalExportActivityComplexTypeChoice2
     */
    private nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 _netcdfSimulatedHistoricalExportActivityComplexTypeChoice2;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfSimulatedHistoricalExportActivityComplexType() {
        // A new instance holds includeComments, includeFlags and includeTimeSeriesProperties as
        // true and useModuleInstanceIdAsSourceId as false. Every has flag is false until its
        // setter runs. All references start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteIncludeComments.
     */
    public void deleteIncludeComments(
    ) {
        // This resets only the has flag. The field keeps its last value, and getIncludeComments
        // still returns it.
        this._has_includeComments= false;
    }

    /**
     * Method deleteIncludeFlags.
     */
    public void deleteIncludeFlags(
    ) {
        // Only the presence flag is cleared. The includeFlags value stays as it was.
        this._has_includeFlags= false;
    }

    /**
     * Method deleteIncludeTimeSeriesProperties.
     */
    public void deleteIncludeTimeSeriesProperties(
    ) {
        // Only the presence flag is cleared. The includeTimeSeriesProperties value stays as it
        // was.
        this._has_includeTimeSeriesProperties= false;
    }

    /**
     * Method deleteUseModuleInstanceIdAsSourceId.
     */
    public void deleteUseModuleInstanceIdAsSourceId(
    ) {
        // Only the presence flag is cleared. The useModuleInstanceIdAsSourceId value stays as it
        // was.
        this._has_useModuleInstanceIdAsSourceId= false;
    }

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }

    /**
     * Returns the value of field 'includeComments'.
     * 
     * @return the value of field 'IncludeComments'.
     */
    public boolean getIncludeComments(
    ) {
        // The value comes back whether or not it was set. Call hasIncludeComments to tell an
        // explicit true from the default true.
        return this._includeComments;
    }

    /**
     * Returns the value of field 'includeFlags'.
     * 
     * @return the value of field 'IncludeFlags'.
     */
    public boolean getIncludeFlags(
    ) {
        // This returns true when the value was never set. hasIncludeFlags shows whether it was
        // given explicitly.
        return this._includeFlags;
    }

    /**
     * Returns the value of field
     * 'includeTimeSeriesProperties'.
     * 
     * @return the value of field 'IncludeTimeSeriesProperties'.
     */
    public boolean getIncludeTimeSeriesProperties(
    ) {
        // This returns true when the value was never set. hasIncludeTimeSeriesProperties shows
        // whether it was given explicitly.
        return this._includeTimeSeriesProperties;
    }

    /**
     * Returns the value of field 'ncMetaData'. The field
     * 'ncMetaData' has the following description: Metadata for
     * the netcdf file
     * 
     * 
     * @return the value of field 'NcMetaData'.
     */
    public nl.ixvodex.fews.castor.NcMetaDataComplexType getNcMetaData(
    ) {
        return this._ncMetaData;
    }

    /**
     * Returns the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice'.
     * 
     * @return the value of field
     * 'NetcdfSimulatedHistoricalExportActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice getNetcdfSimulatedHistoricalExportActivityComplexTypeChoice(
    ) {
        return this._netcdfSimulatedHistoricalExportActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice2'.
     * 
     * @return the value of field
     * 'NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 getNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2(
    ) {
        return this._netcdfSimulatedHistoricalExportActivityComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'sourceId'.
     * 
     * @return the value of field 'SourceId'.
     */
    public java.lang.String getSourceId(
    ) {
        return this._sourceId;
    }

    /**
     * Returns the value of field 'useModuleInstanceIdAsSourceId'.
     * The field 'useModuleInstanceIdAsSourceId' has the following
     * description: Overrule sourceId with moduleInstanceId
     * 
     * 
     * @return the value of field 'UseModuleInstanceIdAsSourceId'.
     */
    public boolean getUseModuleInstanceIdAsSourceId(
    ) {
        // This returns false when the value was never set. hasUseModuleInstanceIdAsSourceId shows
        // whether it was given explicitly.
        return this._useModuleInstanceIdAsSourceId;
    }

    /**
     * Method hasIncludeComments.
     * 
     * @return true if at least one IncludeComments has been added
     */
    public boolean hasIncludeComments(
    ) {
        // This is a single flag, not a count. It is true after setIncludeComments and false again
        // after deleteIncludeComments.
        return this._has_includeComments;
    }

    /**
     * Method hasIncludeFlags.
     * 
     * @return true if at least one IncludeFlags has been added
     */
    public boolean hasIncludeFlags(
    ) {
        return this._has_includeFlags;
    }

    /**
     * Method hasIncludeTimeSeriesProperties.
     * 
     * @return true if at least one IncludeTimeSeriesProperties has
     * been added
     */
    public boolean hasIncludeTimeSeriesProperties(
    ) {
        return this._has_includeTimeSeriesProperties;
    }

    /**
     * Method hasUseModuleInstanceIdAsSourceId.
     * 
     * @return true if at least one UseModuleInstanceIdAsSourceId
     * has been added
     */
    public boolean hasUseModuleInstanceIdAsSourceId(
    ) {
        return this._has_useModuleInstanceIdAsSourceId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Other runtime exceptions pass
            // through.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not
     * valid.
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid configuration.
     */
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid configuration.
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not
     * valid.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String areaId) {
        // Any value, including null, is stored without checks. Null clears the field.
        this._areaId = areaId;
    }

    /**
     * Sets the value of field 'includeComments'.
     * 
     * @param includeComments the value of field 'includeComments'.
     */
    public void setIncludeComments(
            final boolean includeComments) {
        this._includeComments = includeComments;
        // The flag is set even when the value equals the default. For example,
        // setIncludeComments(true) still makes hasIncludeComments true.
        this._has_includeComments = true;
    }

    /**
     * Sets the value of field 'includeFlags'.
     * 
     * @param includeFlags the value of field 'includeFlags'.
     */
    public void setIncludeFlags(
            final boolean includeFlags) {
        this._includeFlags = includeFlags;
        // The has flag records that includeFlags was given explicitly, even when the value is
        // true.
        this._has_includeFlags = true;
    }

    /**
     * Sets the value of field 'includeTimeSeriesProperties'.
     * 
     * @param includeTimeSeriesProperties the value of field
     * 'includeTimeSeriesProperties'.
     */
    public void setIncludeTimeSeriesProperties(
            final boolean includeTimeSeriesProperties) {
        this._includeTimeSeriesProperties = includeTimeSeriesProperties;
        // The has flag records that includeTimeSeriesProperties was given explicitly, even when
        // the value is true.
        this._has_includeTimeSeriesProperties = true;
    }

    /**
     * Sets the value of field 'ncMetaData'. The field 'ncMetaData'
     * has the following description: Metadata for the netcdf file
     * 
     * 
     * @param ncMetaData the value of field 'ncMetaData'.
     */
    public void setNcMetaData(
            final nl.ixvodex.fews.castor.NcMetaDataComplexType ncMetaData) {
        this._ncMetaData = ncMetaData;
    }

    /**
     * Sets the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice'.
     * 
     * @param netcdfSimulatedHistoricalExportActivityComplexTypeChoice the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice'.
     */
    public void setNetcdfSimulatedHistoricalExportActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice netcdfSimulatedHistoricalExportActivityComplexTypeChoice) {
        // The two choice objects are held separately. Setting one does not touch the other, and
        // null is accepted.
        this._netcdfSimulatedHistoricalExportActivityComplexTypeChoice = netcdfSimulatedHistoricalExportActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice2'.
     * 
     * @param netcdfSimulatedHistoricalExportActivityComplexTypeChoice2 the value of field
     * 'netcdfSimulatedHistoricalExportActivityComplexTypeChoice2'.
     */
    public void setNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2(
            final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 netcdfSimulatedHistoricalExportActivityComplexTypeChoice2) {
        this._netcdfSimulatedHistoricalExportActivityComplexTypeChoice2 = netcdfSimulatedHistoricalExportActivityComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'sourceId'.
     * 
     * @param sourceId the value of field 'sourceId'.
     */
    public void setSourceId(
            final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

    /**
     * Sets the value of field 'useModuleInstanceIdAsSourceId'.
     * The field 'useModuleInstanceIdAsSourceId' has the following
     * description: Overrule sourceId with moduleInstanceId
     * 
     * 
     * @param useModuleInstanceIdAsSourceId the value of field
     * 'useModuleInstanceIdAsSourceId'.
     */
    public void setUseModuleInstanceIdAsSourceId(
            final boolean useModuleInstanceIdAsSourceId) {
        this._useModuleInstanceIdAsSourceId = useModuleInstanceIdAsSourceId;
        // The flag marks an explicit value, so an explicit false is distinguishable from the
        // default false.
        this._has_useModuleInstanceIdAsSourceId = true;
    }

    /**
     * Method unmarshalNetcdfSimulatedHistoricalExportActivityComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType
     */
    public static nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType unmarshalNetcdfSimulatedHistoricalExportActivityComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator checks this object against its Castor descriptor on every call.
        validator.validate(this);
    }

}
