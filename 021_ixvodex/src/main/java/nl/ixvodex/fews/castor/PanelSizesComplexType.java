/*
 * Holds six optional integer sizes for parts of a panel-and-lists layout, for Castor XML binding.
 * Each int is paired with a has-flag because a primitive cannot be null: the flag is false until
 * its setter runs, and no method here lowers it again. Getters return 0 for a size never set, so
 * readers must check the matching has method to tell a real 0 from an absent value. The object is
 * read and written as XML through unmarshalPanelSizesComplexType and marshal.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PanelSizesComplexType implements java.io.Serializable {

    /**
     * Sizes are stored exactly as given; nothing here rejects zero or negative numbers.
     */
    private int _loggingPanelSize;
    private boolean _has_loggingPanelSize;
    private int _listsPanelSize;
    private boolean _has_listsPanelSize;
    private int _filterListSize;
    private boolean _has_filterListSize;
    private int _locationListSize;
    private boolean _has_locationListSize;
    private int _parameterListSize;
    private boolean _has_parameterListSize;
    private int _forecastListSize;
    private boolean _has_forecastListSize;

    public PanelSizesComplexType() {
        super();
    }

    /**
     * Returns 0 while hasFilterListSize is false; every getter in this class behaves the same way.
     */
    public int getFilterListSize() {
        return this._filterListSize;
    }

    public int getForecastListSize() {
        return this._forecastListSize;
    }

    public int getListsPanelSize() {
        return this._listsPanelSize;
    }

    public int getLocationListSize() {
        return this._locationListSize;
    }

    public int getLoggingPanelSize() {
        return this._loggingPanelSize;
    }

    public int getParameterListSize() {
        return this._parameterListSize;
    }

    /**
     * Turns true on the first setFilterListSize call and stays true, even when the value set is 0.
     */
    public boolean hasFilterListSize() {
        return this._has_filterListSize;
    }

    public boolean hasForecastListSize() {
        return this._has_forecastListSize;
    }

    public boolean hasListsPanelSize() {
        return this._has_listsPanelSize;
    }

    public boolean hasLocationListSize() {
        return this._has_locationListSize;
    }

    public boolean hasLoggingPanelSize() {
        return this._has_loggingPanelSize;
    }

    public boolean hasParameterListSize() {
        return this._has_parameterListSize;
    }

    /**
     * Reports only pass or fail; the ValidationException and its reason are discarded.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * The declared ValidationException surfaces when Castor's checks reject the object while it is
     * being written to out.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Value and flag are set together, so after any setter the matching has method returns true
     * and the getter returns the new size.
     */
    public void setFilterListSize(int filterListSize) {
        this._filterListSize = filterListSize;
        this._has_filterListSize = true;
    }

    public void setForecastListSize(int forecastListSize) {
        this._forecastListSize = forecastListSize;
        this._has_forecastListSize = true;
    }

    public void setListsPanelSize(int listsPanelSize) {
        this._listsPanelSize = listsPanelSize;
        this._has_listsPanelSize = true;
    }

    public void setLocationListSize(int locationListSize) {
        this._locationListSize = locationListSize;
        this._has_locationListSize = true;
    }

    public void setLoggingPanelSize(int loggingPanelSize) {
        this._loggingPanelSize = loggingPanelSize;
        this._has_loggingPanelSize = true;
    }

    public void setParameterListSize(int parameterListSize) {
        this._parameterListSize = parameterListSize;
        this._has_parameterListSize = true;
    }

    /**
     * Castor builds a new instance from the reader's XML; the has flags reflect which sizes the
     * setters were given.
     */
    public static nl.ixvodex.fews.castor.PanelSizesComplexType unmarshalPanelSizesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PanelSizesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PanelSizesComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
