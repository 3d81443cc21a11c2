package nl.ixvodex.fews.castor;

import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Each int size has a _has_ flag, because an int cannot be null. The flag tells an unset size
 * apart from a size of 0.
 */
@SuppressWarnings("unchecked")
public class PanelSizesComplexType implements java.io.Serializable {

    /** Field _loggingPanelSize. */
    private int _loggingPanelSize;

    /** keeps track of state for field: _loggingPanelSize. */
    private boolean _has_loggingPanelSize;

    /** Field _listsPanelSize. */
    private int _listsPanelSize;

    /** keeps track of state for field: _listsPanelSize. */
    private boolean _has_listsPanelSize;

    /** Field _filterListSize. */
    private int _filterListSize;

    /** keeps track of state for field: _filterListSize. */
    private boolean _has_filterListSize;

    /** Field _locationListSize. */
    private int _locationListSize;

    /** keeps track of state for field: _locationListSize. */
    private boolean _has_locationListSize;

    /** Field _parameterListSize. */
    private int _parameterListSize;

    /** keeps track of state for field: _parameterListSize. */
    private boolean _has_parameterListSize;

    /** Field _qualifierListSize. */
    private int _qualifierListSize;

    /** keeps track of state for field: _qualifierListSize. */
    private boolean _has_qualifierListSize;

    /** Field _forecastListSize. */
    private int _forecastListSize;

    /** keeps track of state for field: _forecastListSize. */
    private boolean _has_forecastListSize;


    /**
     * All sizes start at 0, and every _has_ flag starts false.
     */
    public PanelSizesComplexType() {
        super();
    }


    public void deleteListsPanelSize() {
        // Clears only the flag, and the stored value stays. After setListsPanelSize(200) then
        // deleteListsPanelSize(), hasListsPanelSize() is false but getListsPanelSize() still
        // returns 200.
        this._has_listsPanelSize = false;
    }

    public void deleteLoggingPanelSize() {
        // Clears only the flag. getLoggingPanelSize keeps returning the last value set.
        this._has_loggingPanelSize = false;
    }

    public void deleteQualifierListSize() {
        // Clears only the flag. getQualifierListSize keeps returning the last value set.
        this._has_qualifierListSize = false;
    }

    /**
     * Returns the value of field 'filterListSize'.
     * 
     * @return the value of field 'FilterListSize'.
     */
    public int getFilterListSize() {
        // Returns 0 when never set. Use hasFilterListSize to tell that apart from an explicit 0.
        return this._filterListSize;
    }

    /**
     * Returns the value of field 'forecastListSize'.
     * 
     * @return the value of field 'ForecastListSize'.
     */
    public int getForecastListSize() {
        return this._forecastListSize;
    }

    /**
     * Returns the value of field 'listsPanelSize'.
     * 
     * @return the value of field 'ListsPanelSize'.
     */
    public int getListsPanelSize() {
        // Can return a value even after deleteListsPanelSize, so check hasListsPanelSize first.
        return this._listsPanelSize;
    }

    /**
     * Returns the value of field 'locationListSize'.
     * 
     * @return the value of field 'LocationListSize'.
     */
    public int getLocationListSize() {
        return this._locationListSize;
    }

    /**
     * Returns the value of field 'loggingPanelSize'.
     * 
     * @return the value of field 'LoggingPanelSize'.
     */
    public int getLoggingPanelSize() {
        return this._loggingPanelSize;
    }

    /**
     * Returns the value of field 'parameterListSize'.
     * 
     * @return the value of field 'ParameterListSize'.
     */
    public int getParameterListSize() {
        return this._parameterListSize;
    }

    /**
     * Returns the value of field 'qualifierListSize'.
     * 
     * @return the value of field 'QualifierListSize'.
     */
    public int getQualifierListSize() {
        return this._qualifierListSize;
    }

    /**
     * Method hasFilterListSize.
     * 
     * @return true if FilterListSize has been set
     */
    public boolean hasFilterListSize() {
        // Only setFilterListSize makes this true. Nothing in this class sets it back to false.
        return this._has_filterListSize;
    }

    /**
     * Method hasForecastListSize.
     * 
     * @return true if ForecastListSize has been set
     */
    public boolean hasForecastListSize() {
        // Only setForecastListSize makes this true. Nothing in this class sets it back to false.
        return this._has_forecastListSize;
    }

    /**
     * Method hasListsPanelSize.
     * 
     * @return true if ListsPanelSize has been set
     */
    public boolean hasListsPanelSize() {
        // False again after deleteListsPanelSize.
        return this._has_listsPanelSize;
    }

    /**
     * Method hasLocationListSize.
     * 
     * @return true if LocationListSize has been set
     */
    public boolean hasLocationListSize() {
        return this._has_locationListSize;
    }

    /**
     * Method hasLoggingPanelSize.
     * 
     * @return true if LoggingPanelSize has been set
     */
    public boolean hasLoggingPanelSize() {
        // False again after deleteLoggingPanelSize.
        return this._has_loggingPanelSize;
    }

    /**
     * Method hasParameterListSize.
     * 
     * @return true if ParameterListSize has been set
     */
    public boolean hasParameterListSize() {
        return this._has_parameterListSize;
    }

    /**
     * Method hasQualifierListSize.
     * 
     * @return true if QualifierListSize has been set
     */
    public boolean hasQualifierListSize() {
        // False again after deleteQualifierListSize.
        return this._has_qualifierListSize;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions propagate.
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
        // Sizes whose flag is false are treated as unset when marshalling.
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
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'filterListSize'.
     * 
     * @param filterListSize the value of field 'filterListSize'.
     */
    public void setFilterListSize(int filterListSize) {
        this._filterListSize = filterListSize;
        // The flag is set even for 0 or negative values, because no range check is done here.
        this._has_filterListSize = true;
    }

    /**
     * Sets the value of field 'forecastListSize'.
     * 
     * @param forecastListSize the value of field 'forecastListSize'
     */
    public void setForecastListSize(int forecastListSize) {
        this._forecastListSize = forecastListSize;
        this._has_forecastListSize = true;
    }

    /**
     * Sets the value of field 'listsPanelSize'.
     * 
     * @param listsPanelSize the value of field 'listsPanelSize'.
     */
    public void setListsPanelSize(int listsPanelSize) {
        this._listsPanelSize = listsPanelSize;
        // Also re-marks the size as present after an earlier deleteListsPanelSize.
        this._has_listsPanelSize = true;
    }

    /**
     * Sets the value of field 'locationListSize'.
     * 
     * @param locationListSize the value of field 'locationListSize'.
     */
    public void setLocationListSize(int locationListSize) {
        this._locationListSize = locationListSize;
        this._has_locationListSize = true;
    }

    /**
     * Sets the value of field 'loggingPanelSize'.
     * 
     * @param loggingPanelSize the value of field 'loggingPanelSize'.
     */
    public void setLoggingPanelSize(int loggingPanelSize) {
        this._loggingPanelSize = loggingPanelSize;
        // Also re-marks the size as present after an earlier deleteLoggingPanelSize.
        this._has_loggingPanelSize = true;
    }

    /**
     * Sets the value of field 'parameterListSize'.
     * 
     * @param parameterListSize the value of field
     * 'parameterListSize'.
     */
    public void setParameterListSize(int parameterListSize) {
        this._parameterListSize = parameterListSize;
        this._has_parameterListSize = true;
    }

    /**
     * Sets the value of field 'qualifierListSize'.
     * 
     * @param qualifierListSize the value of field 'qualifierListSize'.
     */
    public void setQualifierListSize(int qualifierListSize) {
        this._qualifierListSize = qualifierListSize;
        // Also re-marks the size as present after an earlier deleteQualifierListSize.
        this._has_qualifierListSize = true;
    }

    /**
     * Method unmarshalPanelSizesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.PanelSizesComplexType
     */
    public static nl.ixvodex.fews.castor.PanelSizesComplexType unmarshalPanelSizesComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Every size absent from the input keeps the value 0 with its flag false.
        return (nl.ixvodex.fews.castor.PanelSizesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PanelSizesComplexType.class,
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
