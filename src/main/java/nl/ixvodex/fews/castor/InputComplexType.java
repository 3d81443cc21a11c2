package nl.ixvodex.fews.castor;

/**
 * Class InputComplexType.
 */
public class InputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputComplexTypeChoice _inputComplexTypeChoice;

    private java.lang.String _asciiDemFile;

    private nl.ixvodex.fews.castor.InputComplexTypeChoice2 _inputComplexTypeChoice2;

    private java.lang.String _asciiMapSectionFile;

    private java.lang.String _geoReferenceFile;

    private java.lang.String _locationId;

    private java.lang.String _parameterId;

    private java.lang.String _xmlInterpolationOutlineFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InputComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'asciiDemFile'.
     * 
     * @return the value of field 'AsciiDemFile'.
     */
    public java.lang.String getAsciiDemFile(
    ) {
        return this._asciiDemFile;
    }

    /**
     * Returns the value of field 'asciiMapSectionFile'.
     * 
     * @return the value of field 'AsciiMapSectionFile'.
     */
    public java.lang.String getAsciiMapSectionFile(
    ) {
        return this._asciiMapSectionFile;
    }

    /**
     * Returns the value of field 'geoReferenceFile'.
     * 
     * @return the value of field 'GeoReferenceFile'.
     */
    public java.lang.String getGeoReferenceFile(
    ) {
        return this._geoReferenceFile;
    }

    /**
     * Returns the value of field 'inputComplexTypeChoice'.
     * 
     * @return the value of field 'InputComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InputComplexTypeChoice getInputComplexTypeChoice(
    ) {
        return this._inputComplexTypeChoice;
    }

    /**
     * Returns the value of field 'inputComplexTypeChoice2'.
     * 
     * @return the value of field 'InputComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.InputComplexTypeChoice2 getInputComplexTypeChoice2(
    ) {
        return this._inputComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'xmlInterpolationOutlineFile'.
     * 
     * @return the value of field 'XmlInterpolationOutlineFile'.
     */
    public java.lang.String getXmlInterpolationOutlineFile(
    ) {
        return this._xmlInterpolationOutlineFile;
    }

    /**
     * Sets the value of field 'asciiDemFile'.
     * 
     * @param asciiDemFile the value of field 'asciiDemFile'.
     */
    public void setAsciiDemFile(
            final java.lang.String asciiDemFile) {
        this._asciiDemFile = asciiDemFile;
    }

    /**
     * Sets the value of field 'asciiMapSectionFile'.
     * 
     * @param asciiMapSectionFile the value of field 'asciiMapSectionFile'.
     */
    public void setAsciiMapSectionFile(
            final java.lang.String asciiMapSectionFile) {
        this._asciiMapSectionFile = asciiMapSectionFile;
    }

    /**
     * Sets the value of field 'geoReferenceFile'.
     * 
     * @param geoReferenceFile the value of field 'geoReferenceFile'.
     */
    public void setGeoReferenceFile(
            final java.lang.String geoReferenceFile) {
        this._geoReferenceFile = geoReferenceFile;
    }

    /**
     * Sets the value of field 'inputComplexTypeChoice'.
     * 
     * @param inputComplexTypeChoice the value of field 'inputComplexTypeChoice'.
     */
    public void setInputComplexTypeChoice(
            final nl.ixvodex.fews.castor.InputComplexTypeChoice inputComplexTypeChoice) {
        this._inputComplexTypeChoice = inputComplexTypeChoice;
    }

    /**
     * Sets the value of field 'inputComplexTypeChoice2'.
     * 
     * @param inputComplexTypeChoice2 the value of field 'inputComplexTypeChoice2'.
     */
    public void setInputComplexTypeChoice2(
            final nl.ixvodex.fews.castor.InputComplexTypeChoice2 inputComplexTypeChoice2) {
        this._inputComplexTypeChoice2 = inputComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'xmlInterpolationOutlineFile'.
     * 
     * @param xmlInterpolationOutlineFile the value of field 'xmlInterpolationOutlineFile'.
     */
    public void setXmlInterpolationOutlineFile(
            final java.lang.String xmlInterpolationOutlineFile) {
        this._xmlInterpolationOutlineFile = xmlInterpolationOutlineFile;
    }

}
