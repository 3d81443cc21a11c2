package nl.ixvodex.fews.castor;

/**
 * Either specify the output file name or only the prefix if
 * taskRun is used
 * 
 */
@SuppressWarnings({"rawtypes", "serial"})
public class NetcdfSimulatedHistoricalExportActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * fileName of the netCDF file to be created
     * 
     */
    private java.lang.String _fileName;

    /**
     * Prefix of the netCDF file to be created as a child of
     * fews_temp
     * 
     */
    private java.lang.String _fileNamePrefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfSimulatedHistoricalExportActivityComplexTypeChoice() {
        // Both fields start as null. Nothing in this class prevents both from being set at the
        // same time.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileName'. The field 'fileName'
     * has the following description: fileName of the netCDF file
     * to be created
     * 
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        // This returns null when no fileName was set.
        return this._fileName;
    }

    /**
     * Returns the value of field 'fileNamePrefix'. The field
     * 'fileNamePrefix' has the following description: Prefix of
     * the netCDF file to be created as a child of fews_temp
     * 
     * 
     * @return the value of field 'FileNamePrefix'.
     */
    public java.lang.String getFileNamePrefix(
    ) {
        // This returns null when no fileNamePrefix was set.
        return this._fileNamePrefix;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false. Any other exception propagates.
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
     * Sets the value of field 'fileName'. The field 'fileName' has
     * the following description: fileName of the netCDF file to be
     * created
     * 
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        // The setter accepts any value, including null or an empty string. Only validate checks
        // it.
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'fileNamePrefix'. The field
     * 'fileNamePrefix' has the following description: Prefix of
     * the netCDF file to be created as a child of fews_temp
     * 
     * 
     * @param fileNamePrefix the value of field 'fileNamePrefix'.
     */
    public void setFileNamePrefix(
            final java.lang.String fileNamePrefix) {
        // Setting a prefix does not clear fileName. The two fields are independent here.
        this._fileNamePrefix = fileNamePrefix;
    }

    /**
     * Method unmarshalNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice unmarshalNetcdfSimulatedHistoricalExportActivityComplexTypeChoice(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice.class, reader);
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
        // A fresh Validator applies this class's descriptor rules on each call.
        validator.validate(this);
    }

}
