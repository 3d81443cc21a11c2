/*
 * Holds two optional boolean settings, each paired with a has-flag that records whether the value
 * was explicitly set, so a false that was set can be told apart from the default false. Setters
 * store the value and raise the flag. Delete methods lower only the flag and leave the stored
 * value in place. Marshalling, unmarshalling and validation are delegated to Castor, which uses
 * the matching descriptor class to map the fields to XML elements and check them.
 */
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

public class UpdateCatalogueImmediatelyGroup implements Serializable {
    /**
     * Defaults to false, and the getter returns it even while the has-flag is false.
     */
    private boolean _updateOpenArchiveCatalogueImmediately = false;
    /**
     * Becomes true only when the setter runs and false again when the delete method runs, so "set
     * to false" differs from "never set".
     */
    private boolean _has_updateOpenArchiveCatalogueImmediately;

    private boolean _updateNetcdfStorageCatalogueImmediately = false;
    private boolean _has_updateNetcdfStorageCatalogueImmediately;

    /**
     * Clears only the flag, so the getter keeps returning the last value set.
     */
    public void deleteUpdateNetcdfStorageCatalogueImmediately() {
        _has_updateNetcdfStorageCatalogueImmediately = false;
    }

    public void deleteUpdateOpenArchiveCatalogueImmediately() {
        _has_updateOpenArchiveCatalogueImmediately = false;
    }

    public boolean getUpdateNetcdfStorageCatalogueImmediately() {
        return _updateNetcdfStorageCatalogueImmediately;
    }

    public boolean getUpdateOpenArchiveCatalogueImmediately() {
        return _updateOpenArchiveCatalogueImmediately;
    }

    public boolean hasUpdateNetcdfStorageCatalogueImmediately() {
        return _has_updateNetcdfStorageCatalogueImmediately;
    }

    public boolean hasUpdateOpenArchiveCatalogueImmediately() {
        return _has_updateOpenArchiveCatalogueImmediately;
    }

    /**
     * Runs validate and turns a ValidationException into false, so callers get a yes/no answer
     * instead of an exception.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setUpdateNetcdfStorageCatalogueImmediately(boolean updateNetcdfStorageCatalogueImmediately) {
        _updateNetcdfStorageCatalogueImmediately = updateNetcdfStorageCatalogueImmediately;
        _has_updateNetcdfStorageCatalogueImmediately = true;
    }

    public void setUpdateOpenArchiveCatalogueImmediately(boolean updateOpenArchiveCatalogueImmediately) {
        _updateOpenArchiveCatalogueImmediately = updateOpenArchiveCatalogueImmediately;
        _has_updateOpenArchiveCatalogueImmediately = true;
    }

    /**
     * Castor builds the instance from the reader's XML, and the cast holds because the target
     * class is passed explicitly.
     */
    public static UpdateCatalogueImmediatelyGroup unmarshalUpdateCatalogueImmediatelyGroup(Reader reader) throws MarshalException, ValidationException {
        return (UpdateCatalogueImmediatelyGroup) Unmarshaller.unmarshal(UpdateCatalogueImmediatelyGroup.class,
                reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
