/*
 * Holds the settings of one WFS service: base URL, namespace, name, title, allowed grid plot group
 * ids and coordinate systems. Its plain getters and setters store references exactly as given.
 * Castor's static Marshaller and Unmarshaller write and read it as XML. validate checks whatever
 * values the setters last stored.
 */
package nl.ixvodex.fews.castor;

public class WfsServiceComplexType implements java.io.Serializable {
    /**
     * Every field starts null and stays null until its setter is called, and no setter checks its
     * argument.
     */
    private java.lang.String _baseUrl;
    private java.lang.String _nameSpace;
    private AllowedGridPlotGroupIdsComplexType _wfsAllowedGridPlotGroupIds;
    private java.lang.String _wfsName;
    private java.lang.String _wfsTitle;
    private CoordinateSystemsComplexType _coordinateSystems;

    public java.lang.String getBaseUrl() {
        return this._baseUrl;
    }

    public CoordinateSystemsComplexType getCoordinateSystems() {
        return _coordinateSystems;
    }

    public java.lang.String getNameSpace() {
        return this._nameSpace;
    }

    public AllowedGridPlotGroupIdsComplexType getWfsAllowedGridPlotGroupIds() {
        return this._wfsAllowedGridPlotGroupIds;
    }

    public java.lang.String getWfsName() {
        return this._wfsName;
    }

    public java.lang.String getWfsTitle() {
        return this._wfsTitle;
    }

    /**
     * Turns the ValidationException thrown by validate into false; any other exception still
     * propagates.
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
     * Writes this object as XML to out; failures surface as MarshalException or
     * ValidationException.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setBaseUrl(java.lang.String baseUrl) {
        this._baseUrl = baseUrl;
    }

    public void setCoordinateSystems(CoordinateSystemsComplexType coordinateSystems) {
        _coordinateSystems = coordinateSystems;
    }

    public void setNameSpace(java.lang.String nameSpace) {
        this._nameSpace = nameSpace;
    }

    public void setWfsAllowedGridPlotGroupIds(AllowedGridPlotGroupIdsComplexType wfsAllowedGridPlotGroupIds) {
        this._wfsAllowedGridPlotGroupIds = wfsAllowedGridPlotGroupIds;
    }

    public void setWfsName(java.lang.String wfsName) {
        this._wfsName = wfsName;
    }

    public void setWfsTitle(java.lang.String wfsTitle) {
        this._wfsTitle = wfsTitle;
    }

    /**
     * The cast assumes the XML root maps to WfsServiceComplexType; a root of another type would
     * raise ClassCastException here.
     */
    public static WfsServiceComplexType unmarshalWfsServiceComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (WfsServiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WfsServiceComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on each call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
