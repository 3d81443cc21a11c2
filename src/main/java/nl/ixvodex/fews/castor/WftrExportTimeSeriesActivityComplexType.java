package nl.ixvodex.fews.castor;

/**
 * Settings for an exportTimeSeries activity. The two primitive boolean options have has-flags, so
 * an absent element can be told apart from an explicit false.
 */
@SuppressWarnings("all")
public class WftrExportTimeSeriesActivityComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    /**
     * Defaults to false. hasExportBinFile tells whether that false was set or is only the default.
     */
    private boolean _exportBinFile = false;

    /**
     * keeps track of state for field: _exportBinFile
     */
    private boolean _has_exportBinFile;

    private nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType _timeSeriesSets;

    /**
     * Defaults to false, and its has-flag stays false until setOmitMissingValues is called.
     */
    private boolean _omitMissingValues;

    /**
     * keeps track of state for field: _omitMissingValues
     */
    private boolean _has_omitMissingValues;

    /**
     * Default "1.2". The constructor sets the same value again, so a new instance starts with it
     * unless setPiVersion is called later.
     */
    private nl.ixvodex.fews.castor.types.PiVersionString _piVersion = nl.ixvodex.fews.castor.types.PiVersionString.valueOf("1.2");


    //----------------/
    //- Constructors -/
    //----------------/

    public WftrExportTimeSeriesActivityComplexType() {
        super();
        setPiVersion(nl.ixvodex.fews.castor.types.PiVersionString.valueOf("1.2"));
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteExportBinFile.
     */
    public void deleteExportBinFile(
    ) {
        // Only the flag is reset. getExportBinFile keeps returning the last value set, so read
        // hasExportBinFile first.
        this._has_exportBinFile = false;
    }

    /**
     * Method deleteOmitMissingValues.
     */
    public void deleteOmitMissingValues(
    ) {
        // Only the flag is reset. getOmitMissingValues keeps returning the last value set.
        this._has_omitMissingValues = false;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'exportBinFile'.
     *
     * @return boolean
     * @return the value of field 'exportBinFile'.
     */
    public boolean getExportBinFile(
    ) {
        return this._exportBinFile;
    }

    /**
     * Returns the value of field 'exportFile'.
     *
     * @return String
     * @return the value of field 'exportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'omitMissingValues'.
     *
     * @return boolean
     * @return the value of field 'omitMissingValues'.
     */
    public boolean getOmitMissingValues(
    ) {
        // Returns false both when the field was never set and when it was set to false. Use
        // hasOmitMissingValues to tell these apart.
        return this._omitMissingValues;
    }

    /**
     * Returns the value of field 'piVersion'.
     *
     * @return PiVersionString
     * @return the value of field 'piVersion'.
     */
    public nl.ixvodex.fews.castor.types.PiVersionString getPiVersion(
    ) {
        return this._piVersion;
    }

    /**
     * Returns the value of field 'timeSeriesSets'.
     *
     * @return WftrTimeSeriesSetsComplexType
     * @return the value of field 'timeSeriesSets'.
     */
    public nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType getTimeSeriesSets(
    ) {
        return this._timeSeriesSets;
    }

    /**
     * Method hasExportBinFile.
     *
     * @return true if the field 'exportBinFile' has been set
     */
    public boolean hasExportBinFile(
    ) {
        return this._has_exportBinFile;
    }

    /**
     * Method hasOmitMissingValues.
     *
     * @return true if the field 'omitMissingValues' has been set
     */
    public boolean hasOmitMissingValues(
    ) {
        return this._has_omitMissingValues;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     *
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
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
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportBinFile'.
     *
     * @param exportBinFile the value of field 'exportBinFile'.
     */
    public void setExportBinFile(
            final boolean exportBinFile) {
        this._exportBinFile = exportBinFile;
        // Setting false still marks the field as present, unlike the default false.
        this._has_exportBinFile = true;
    }

    /**
     * Sets the value of field 'exportFile'.
     *
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'omitMissingValues'.
     *
     * @param omitMissingValues the value of field
     * 'omitMissingValues'.
     */
    public void setOmitMissingValues(
            final boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        this._has_omitMissingValues = true;
    }

    /**
     * Sets the value of field 'piVersion'.
     *
     * @param piVersion the value of field 'piVersion'.
     */
    public void setPiVersion(
            final nl.ixvodex.fews.castor.types.PiVersionString piVersion) {
        // Replaces the "1.2" default. Null is accepted and clears it.
        this._piVersion = piVersion;
    }

    /**
     * Sets the value of field 'timeSeriesSets'.
     *
     * @param timeSeriesSets the value of field 'timeSeriesSets'.
     */
    public void setTimeSeriesSets(
            final nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType timeSeriesSets) {
        this._timeSeriesSets = timeSeriesSets;
    }

    /**
     * Method unmarshalWftrExportTimeSeriesActivityComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType
     */
    public static nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType unmarshalWftrExportTimeSeriesActivityComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
