package nl.ixvodex.fews.castor.pi;

/**
 * Adds or edits one location: the optional attribute overwriteMissing and the location element,
 * per AddEditLocationComplexTypeDescriptor.
 */
public class AddEditLocationComplexType implements java.io.Serializable {

    private boolean _overwriteMissing;

    /**
     * Keeps track of whether primitive field _overwriteMissing has been set already.
     */
    private boolean _has_overwriteMissing;

    private nl.ixvodex.fews.castor.pi.LocationDataComplexType _location;

    public void deleteOverwriteMissing() {
        this._has_overwriteMissing = false;
    }

    public nl.ixvodex.fews.castor.pi.LocationDataComplexType getLocation() {
        return this._location;
    }

    public boolean getOverwriteMissing() {
        return this._overwriteMissing;
    }

    public boolean hasOverwriteMissing() {
        return this._has_overwriteMissing;
    }

    public void setLocation(final nl.ixvodex.fews.castor.pi.LocationDataComplexType location) {
        this._location = location;
    }

    public void setOverwriteMissing(final boolean overwriteMissing) {
        this._overwriteMissing = overwriteMissing;
        this._has_overwriteMissing = true;
    }

}
