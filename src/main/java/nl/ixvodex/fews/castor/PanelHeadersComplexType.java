package nl.ixvodex.fews.castor;

import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Holds five optional header texts. Each is null until it is set or read from XML.
 */
@SuppressWarnings("unchecked")
public class PanelHeadersComplexType implements java.io.Serializable {

    /** Field _filterPanelHeader. */
    private String _filterPanelHeader;

    /** Field _locationPanelHeader. */
    private String _locationPanelHeader;

    /** Field _parameterPanelHeader. */
    private String _parameterPanelHeader;

    /** Field _qualifierPanelHeader. */
    private String _qualifierPanelHeader;

    /** Field _forecastPanelHeader. */
    private String _forecastPanelHeader;


    /**
     * No defaults are applied, so every header starts as null.
     */
    public PanelHeadersComplexType() {
        super();
    }


    /**
     * Returns the value of field 'filterPanelHeader'.
     * 
     * @return the value of field 'FilterPanelHeader'.
     */
    public String getFilterPanelHeader() {
        // Returns null when no filter panel header was set.
        return this._filterPanelHeader;
    }

    /**
     * Returns the value of field 'forecastPanelHeader'.
     * 
     * @return the value of field 'ForecastPanelHeader'.
     */
    public String getForecastPanelHeader() {
        return this._forecastPanelHeader;
    }

    /**
     * Returns the value of field 'locationPanelHeader'.
     * 
     * @return the value of field 'LocationPanelHeader'.
     */
    public String getLocationPanelHeader() {
        return this._locationPanelHeader;
    }

    /**
     * Returns the value of field 'parameterPanelHeader'.
     * 
     * @return the value of field 'ParameterPanelHeader'.
     */
    public String getParameterPanelHeader() {
        return this._parameterPanelHeader;
    }

    /**
     * Returns the value of field 'qualifierPanelHeader'.
     * 
     * @return the value of field 'QualifierPanelHeader'.
     */
    public String getQualifierPanelHeader() {
        return this._qualifierPanelHeader;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Any other runtime exception from validation
            // still propagates to the caller.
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
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // May throw ValidationException, so an invalid instance stops before it is written to the
        // Writer.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *                     if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Sends SAX events to the handler instead of writing text. The same validation rules apply
        // as for the Writer variant.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'filterPanelHeader'.
     * 
     * @param filterPanelHeader the value of field 'filterPanelHeader'.
     */
    public void setFilterPanelHeader(String filterPanelHeader) {
        // Accepts null, which clears the header.
        this._filterPanelHeader = filterPanelHeader;
    }

    /**
     * Sets the value of field 'forecastPanelHeader'.
     * 
     * @param forecastPanelHeader the value of field 'forecastPanelHeader'.
     */
    public void setForecastPanelHeader(String forecastPanelHeader) {
        this._forecastPanelHeader = forecastPanelHeader;
    }

    /**
     * Sets the value of field 'locationPanelHeader'.
     * 
     * @param locationPanelHeader the value of field 'locationPanelHeader'.
     */
    public void setLocationPanelHeader(String locationPanelHeader) {
        this._locationPanelHeader = locationPanelHeader;
    }

    /**
     * Sets the value of field 'parameterPanelHeader'.
     * 
     * @param parameterPanelHeader the value of field 'parameterPanelHeader'.
     */
    public void setParameterPanelHeader(String parameterPanelHeader) {
        this._parameterPanelHeader = parameterPanelHeader;
    }

    /**
     * Sets the value of field 'qualifierPanelHeader'.
     * 
     * @param qualifierPanelHeader the value of field 'qualifierPanelHeader'.
     */
    public void setQualifierPanelHeader(String qualifierPanelHeader) {
        this._qualifierPanelHeader = qualifierPanelHeader;
    }

    /**
     * Method unmarshalPanelHeadersComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.PanelHeadersComplexType
     */
    public static nl.ixvodex.fews.castor.PanelHeadersComplexType unmarshalPanelHeadersComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The Unmarshaller is given this class, so the cast matches the type it builds.
        return (nl.ixvodex.fews.castor.PanelHeadersComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PanelHeadersComplexType.class,
                reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
