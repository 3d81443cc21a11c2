/*
 * Holds one configuration update command as seven optional child objects, each with a plain getter
 * and setter that does no checks. Castor converts it to and from XML through the static unmarshal
 * method and the two marshal overloads, and validate and isValid check it against the rules set
 * out in ConfigUpdateCommandComplexTypeDescriptor. That descriptor declares the seven children as
 * a choice, so an instance normally carries just one of them.
 */
package nl.ixvodex.fews.castor.pi;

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

public class ConfigUpdateCommandComplexType implements Serializable {

    /**
     * Shares its type with _editLocation, so only the field, and with it the XML element name,
     * tells an add apart from an edit.
     */
    private AddEditLocationComplexType _addLocation;

    /**
     * Shares its type with _editLocationSetItem, and the field likewise picks the element name.
     */
    private AddEditLocationSetItemComplexType _addLocationSetItem;

    private RemoveLocationSetItemComplexType _removeLocationSetItem;

    private AddEditLocationComplexType _editLocation;

    private AddEditLocationSetItemComplexType _editLocationSetItem;

    private ImportRatingCurvesComplexType _importRatingCurves;

    private ImportMapLayerFilesComplexType _importMapLayerFiles;


    public ConfigUpdateCommandComplexType() {
        super();
    }


    public AddEditLocationComplexType getAddLocation() {
        return this._addLocation;
    }

    public AddEditLocationSetItemComplexType getAddLocationSetItem() {
        return this._addLocationSetItem;
    }

    public AddEditLocationComplexType getEditLocation() {
        return this._editLocation;
    }

    public AddEditLocationSetItemComplexType getEditLocationSetItem() {
        return this._editLocationSetItem;
    }

    public ImportMapLayerFilesComplexType getImportMapLayerFiles() {
        return this._importMapLayerFiles;
    }

    public ImportRatingCurvesComplexType getImportRatingCurves() {
        return this._importRatingCurves;
    }

    public RemoveLocationSetItemComplexType getRemoveLocationSetItem() {
        return this._removeLocationSetItem;
    }

    /**
     * Only ValidationException is turned into false; any other exception thrown during validation
     * still reaches the caller.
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
     * Castor finds the element layout through the matching descriptor class and may validate
     * before writing, which is why ValidationException can be thrown.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAddLocation(AddEditLocationComplexType addLocation) {
        this._addLocation = addLocation;
    }

    public void setAddLocationSetItem(AddEditLocationSetItemComplexType addLocationSetItem) {
        this._addLocationSetItem = addLocationSetItem;
    }

    public void setEditLocation(AddEditLocationComplexType editLocation) {
        this._editLocation = editLocation;
    }

    public void setEditLocationSetItem(AddEditLocationSetItemComplexType editLocationSetItem) {
        this._editLocationSetItem = editLocationSetItem;
    }

    public void setImportMapLayerFiles(ImportMapLayerFilesComplexType importMapLayerFiles) {
        this._importMapLayerFiles = importMapLayerFiles;
    }

    public void setImportRatingCurves(ImportRatingCurvesComplexType importRatingCurves) {
        this._importRatingCurves = importRatingCurves;
    }

    public void setRemoveLocationSetItem(RemoveLocationSetItemComplexType removeLocationSetItem) {
        this._removeLocationSetItem = removeLocationSetItem;
    }

    /**
     * The cast holds because the class passed to Unmarshaller is the type it builds.
     */
    public static ConfigUpdateCommandComplexType unmarshalConfigUpdateCommandComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ConfigUpdateCommandComplexType) Unmarshaller.unmarshal(ConfigUpdateCommandComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        // A new Validator is created on every call, so no state carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
