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
 * Lets you specify the properties of a layer supplied in ESRI ASCII grid format.
 */
@SuppressWarnings("serial")
public class EsriAsciiGridLayerComplexType implements Serializable {

    private String _id;
    private String _name;
    private String _description;
    private String _viewPermission;
    private String _file;
    private GridProjection _gridProjection;
    /**
     * Each primitive boolean has a _has_ companion because a boolean cannot be null. getVisible
     * returns false both when visible was never set and when it was set to false; _has_visible
     * tells the two apart.
     */
    private boolean _visible;
    private boolean _has_visible;
    private String _unit;
    private boolean _useAsLocalDatumReference;
    private boolean _has_useAsLocalDatumReference;
    private ClassBreaksComplexType _classBreaks;

    /**
     * Only clears the presence flag. _useAsLocalDatumReference keeps its last value, so the getter
     * can still return true after this call; check hasUseAsLocalDatumReference first.
     */
    public void deleteUseAsLocalDatumReference() {
        this._has_useAsLocalDatumReference = false;
    }

    /**
     * Same as above for visible: the stored value is left as it was.
     */
    public void deleteVisible() {
        this._has_visible = false;
    }

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public ClassBreaksComplexType getClassBreaks() {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public String getFile() {
        return this._file;
    }

    /**
     * Returns the value of field 'gridProjection'.
     * 
     * @return the value of field 'GridProjection'.
     */
    public GridProjection getGridProjection() {
        return this._gridProjection;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public String getUnit() {
        return this._unit;
    }

    /**
     * Returns the value of field 'useAsLocalDatumReference'.
     * 
     * @return the value of field 'UseAsLocalDatumReference'.
     */
    public boolean getUseAsLocalDatumReference() {
        // This value is meaningless unless hasUseAsLocalDatumReference is true. It is false when
        // never set.
        return this._useAsLocalDatumReference;
    }

    /**
     * Returns the value of field 'viewPermission': the role needed to be able to view this layer.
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
        // Check hasVisible first, because false here may also mean unset or deleted.
        return this._visible;
    }

    /**
     * Method hasUseAsLocalDatumReference.
     * 
     * @return true if UseAsLocalDatumReference has been set
     */
    public boolean hasUseAsLocalDatumReference() {
        return this._has_useAsLocalDatumReference;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if Visible has been set
     */
    public boolean hasVisible() {
        return this._has_visible;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // validate signals failure with a ValidationException. isValid maps it to false and
        // discards the message.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {

        // Castor validates before writing, so an invalid layer throws ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {

        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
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
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'gridProjection'.
     * 
     * @param gridProjection the value of field 'gridProjection'.
     */
    public void setGridProjection(GridProjection gridProjection) {
        this._gridProjection = gridProjection;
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
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(String unit) {
        this._unit = unit;
    }

    /**
     * Sets the value of field 'useAsLocalDatumReference'.
     * 
     * @param useAsLocalDatumReference the value of field
     * 'useAsLocalDatumReference'.
     */
    public void setUseAsLocalDatumReference(boolean useAsLocalDatumReference) {
        this._useAsLocalDatumReference = useAsLocalDatumReference;
        // Setting any value, false included, marks the field present.
        this._has_useAsLocalDatumReference = true;
    }

    /**
     * Sets the value of field 'viewPermission': the role needed to be able to view this layer.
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
        this._visible = visible;
        // This also sets the presence flag, so setVisible(false) can be told apart from never
        // calling it.
        this._has_visible = true;
    }

    /**
     * Method unmarshalEsriAsciiGridLayerComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType
     */
    public static EsriAsciiGridLayerComplexType unmarshalEsriAsciiGridLayerComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // Reads one layer from the reader. The cast holds because this class is passed as the
        // target type.
        return (EsriAsciiGridLayerComplexType) Unmarshaller.unmarshal(EsriAsciiGridLayerComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
