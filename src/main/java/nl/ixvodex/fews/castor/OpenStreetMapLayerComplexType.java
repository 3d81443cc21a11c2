package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Bean for a map layer element: id, name, description, view permission, url, visibility, cache
 * directory and scale range. It also carries Castor marshal, unmarshal and validate helpers.
 */
public class OpenStreetMapLayerComplexType implements Serializable {
    private String _id;
    private String _name;
    private String _description;
    private String _viewPermission;
    private String _url;
    /**
     * A primitive cannot be null, so false alone cannot tell "set to false" from "not set".
     * _has_visible carries that distinction.
     */
    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;
    private String _cacheDir;
    private ScaleRange _scaleRange;

    /**
     * Only clears the flag; _visible keeps its last value, so getVisible() still returns it.
     * Callers should check hasVisible() first.
     */
    public void deleteVisible() {
        this._has_visible = false;
    }

    public String getCacheDir() {
        return _cacheDir;
    }

    public String getDescription() {
        return _description;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the value of field 'scaleRange'.
     * 
     * @return the value of field 'ScaleRange'.
     */
    public ScaleRange getScaleRange() {
        return this._scaleRange;
    }

    /**
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'Url'.
     */
    public String getUrl() {
        return this._url;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible() {
        // Returns false when visible was not set. Use hasVisible() to tell that case from an
        // explicit false.
        return this._visible;
    }

    /**
     * Method hasVisible
     * 
     */
    public boolean hasVisible() {
        return this._has_visible;
    }

    /**
     * Only ValidationException is turned into false; any other exception from validation still
     * propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Castor validates before writing, so an invalid layer throws ValidationException instead
        // of being written.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     * 
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'cacheDir'.
     * 
     * @param cacheDir the value of field 'cacheDir'.
     */
    public void setCacheDir(String cacheDir) {
        this._cacheDir = cacheDir;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'scaleRange'.
     * 
     * @param scaleRange the value of field 'scaleRange'.
     */
    public void setScaleRange(ScaleRange scaleRange) {
        this._scaleRange = scaleRange;
    }

    /**
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(String url) {
        this._url = url;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(boolean visible) {
        // Both fields change together, so setting false still marks the value as present.
        this._visible = visible;
        this._has_visible = true;
    }

    /**
     * Method unmarshalOpenStreetMapLayerComplexType
     * 
     * @param reader
     */
    public static OpenStreetMapLayerComplexType unmarshalOpenStreetMapLayerComplexType(Reader reader) throws MarshalException,
            ValidationException {
        // The result is cast to this class, so the reader's content must map to
        // OpenStreetMapLayerComplexType.
        return (OpenStreetMapLayerComplexType) Unmarshaller.unmarshal(OpenStreetMapLayerComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Each call builds a new Validator, and any rule violation surfaces as
        // ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
