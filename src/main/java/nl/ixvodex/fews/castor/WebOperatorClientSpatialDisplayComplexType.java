/*
 * Bean for the spatial display settings. It holds two boolean switches that default to true, a
 * title that defaults to "Spatial Display", an optional default path and a view permission. Each
 * boolean has a companion has-flag: its setter raises the flag and its delete method clears it.
 * Its descriptor uses those flags to decide whether the attribute is present, so the value and the
 * flag must be kept in step through these methods rather than changed directly.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class WebOperatorClientSpatialDisplayComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled = true;

    /**
     * False until setEnabled is called, so a new object reports hasEnabled false even though
     * getEnabled returns true.
     */
    private boolean _has_enabled;

    private boolean _showInNavigationMenu = true;

    private boolean _has_showInNavigationMenu;

    private String _title = "Spatial Display";

    private WebOperatorClientSpatialDisplayDefaultPathComplexType _defaultPath;

    private String _viewPermission;


    //----------------/
    //- Constructors -/
    //----------------/

    public WebOperatorClientSpatialDisplayComplexType() {
        // Sets the same default as the field initializer, so a new instance's title is "Spatial
        // Display" either way.
        setTitle("Spatial Display");
    }

    //-----------/
    //- Methods -/
    //-----------/

    public void deleteEnabled() {
        // Only the presence flag is cleared; _enabled keeps its last value. For example,
        // setEnabled(false) followed by deleteEnabled() gives hasEnabled false and getEnabled
        // still false.
        _has_enabled = false;
    }

    public void deleteShowInNavigationMenu() {
        // As with deleteEnabled, the stored value is left unchanged and only the flag is cleared.
        _has_showInNavigationMenu = false;
    }

    public WebOperatorClientSpatialDisplayDefaultPathComplexType getDefaultPath() {
        return _defaultPath;
    }

    public boolean getEnabled() {
        return _enabled;
    }

    public boolean getShowInNavigationMenu() {
        return _showInNavigationMenu;
    }

    public String getTitle() {
        return _title;
    }

    public String getViewPermission() {
        return _viewPermission;
    }

    public boolean hasEnabled() {
        return _has_enabled;
    }

    public boolean hasShowInNavigationMenu() {
        return _has_showInNavigationMenu;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setDefaultPath(WebOperatorClientSpatialDisplayDefaultPathComplexType defaultPath) {
        _defaultPath = defaultPath;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        // Raising the flag marks the value as explicitly set, even when it equals the default
        // true.
        _has_enabled = true;
    }

    public void setShowInNavigationMenu(boolean showInNavigationMenu) {
        _showInNavigationMenu = showInNavigationMenu;
        // Marks showInNavigationMenu as explicitly present.
        _has_showInNavigationMenu = true;
    }

    public void setTitle(String title) {
        // Null is accepted; the descriptor does not mark title as required.
        _title = title;
    }

    public void setViewPermission(String viewPermission) {
        _viewPermission = viewPermission;
    }

    public static WebOperatorClientSpatialDisplayComplexType unmarshalWebOperatorClientSpatialDisplayComplexType(Reader reader) throws MarshalException, ValidationException {
        // Unmarshaller.unmarshal returns Object, hence the cast to this class.
        return (WebOperatorClientSpatialDisplayComplexType) Unmarshaller.unmarshal(WebOperatorClientSpatialDisplayComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, checking this object against its descriptor's field
        // validators.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
