/*
 * Holds a geo datum string and an optional boolean projectionFileAvailable, with a companion flag
 * that records whether the boolean was set, since a primitive cannot be null.
 * setProjectionFileAvailable updates both fields, but deleteProjectionFileAvailable clears only
 * the flag. For example, set(true) followed by delete() leaves hasProjectionFileAvailable false
 * while getProjectionFileAvailable still returns true, so callers check has first.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationSetShapeFileComplexTypeChoice.
 * 
 * Bound through LocationSetShapeFileComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class LocationSetShapeFileComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _geoDatum.
     */
    private java.lang.String _geoDatum;

    /**
     * Field _projectionFileAvailable.
     */
    private boolean _projectionFileAvailable;

    /**
     * keeps track of state for field: _projectionFileAvailable
     */
    private boolean _has_projectionFileAvailable;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetShapeFileComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteProjectionFileAvailable() {
        // The stored boolean keeps its last value; only the flag marks it as absent.
        this._has_projectionFileAvailable= false;
    }

    public java.lang.String getGeoDatum() {
        return this._geoDatum;
    }

    public boolean getProjectionFileAvailable() {
        // Returns false before any set, and the stale value after a delete.
        return this._projectionFileAvailable;
    }

    public boolean hasProjectionFileAvailable() {
        return this._has_projectionFileAvailable;
    }

    public void setGeoDatum(final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setProjectionFileAvailable(final boolean projectionFileAvailable) {
        this._projectionFileAvailable = projectionFileAvailable;
        // Marks the value as present, even when the value set is false.
        this._has_projectionFileAvailable = true;
    }

}
