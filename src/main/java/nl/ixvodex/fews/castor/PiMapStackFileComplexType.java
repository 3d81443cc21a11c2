package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GridFileEnumStringType;

/**
 * Class PiMapStackFileComplexType.
 */
public class PiMapStackFileComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _mapStackXMLFile;

    /**
     * Stored as a plain string; no pattern syntax is checked in this class.
     */
    private String _gridFilepattern;

    private GridFileEnumStringType _gridFileType;

    private String _parameterID;

    private String _locationID;

    /**
     * No defaults are assigned, so every field, including gridFileType, stays null until set or
     * unmarshalled, and every getter may return null.
     */
    public PiMapStackFileComplexType() {
    }

    /**
     * Returns the value of field 'gridFileType'.
     * 
     * @return the value of field 'GridFileType'.
     */
    public GridFileEnumStringType getGridFileType(
    ) {
        return this._gridFileType;
    }

    /**
     * Returns the value of field 'gridFilepattern'.
     * 
     * @return the value of field 'GridFilepattern'.
     */
    public String getGridFilepattern(
    ) {
        return this._gridFilepattern;
    }

    /**
     * Returns the value of field 'locationID'.
     * 
     * @return the value of field 'LocationID'.
     */
    public String getLocationID(
    ) {
        return this._locationID;
    }

    /**
     * Returns the value of field 'mapStackXMLFile'.
     * 
     * @return the value of field 'MapStackXMLFile'.
     */
    public String getMapStackXMLFile(
    ) {
        return this._mapStackXMLFile;
    }

    /**
     * Returns the value of field 'parameterID'.
     * 
     * @return the value of field 'ParameterID'.
     */
    public String getParameterID(
    ) {
        return this._parameterID;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false; any other exception from validate
            // still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
        // Writes this object as XML to out. The marshaller can check the object first, so an
        // invalid instance may fail with ValidationException instead of being written.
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
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The same XML, delivered as SAX events to handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'gridFileType'.
     * 
     * @param gridFileType the value of field 'gridFileType'.
     */
    public void setGridFileType(
            final GridFileEnumStringType gridFileType) {
        // Accepts null, which clears the grid file type.
        this._gridFileType = gridFileType;
    }

    /**
     * Sets the value of field 'gridFilepattern'.
     * 
     * @param gridFilepattern the value of field 'gridFilepattern'.
     */
    public void setGridFilepattern(
            final String gridFilepattern) {
        // Setters here store their argument unchanged, with no trimming, null check or format
        // check.
        this._gridFilepattern = gridFilepattern;
    }

    /**
     * Sets the value of field 'locationID'.
     * 
     * @param locationID the value of field 'locationID'.
     */
    public void setLocationID(
            final String locationID) {
        this._locationID = locationID;
    }

    /**
     * Sets the value of field 'mapStackXMLFile'.
     * 
     * @param mapStackXMLFile the value of field 'mapStackXMLFile'.
     */
    public void setMapStackXMLFile(
            final String mapStackXMLFile) {
        this._mapStackXMLFile = mapStackXMLFile;
    }

    /**
     * Sets the value of field 'parameterID'.
     * 
     * @param parameterID the value of field 'parameterID'.
     */
    public void setParameterID(
            final String parameterID) {
        this._parameterID = parameterID;
    }

    /**
     * Method unmarshalPiMapStackFileComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PiMapStackFileComplexType
     */
    public static nl.ixvodex.fews.castor.PiMapStackFileComplexType unmarshalPiMapStackFileComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast depends on the unmarshaller returning an instance of the class passed in; bad
        // XML surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.PiMapStackFileComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor
                        .PiMapStackFileComplexType.class,
                        reader);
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
        // A new Validator per call, so no validation state is shared between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
