/*
 * Holds the two location fields of a start time shift, a location set id and a location id, as
 * nullable strings with plain getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportStartTimeShiftComplexTypeChoice.
 * 
 * Bound through TimeSeriesImportStartTimeShiftComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesImportStartTimeShiftComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _locationSetId.
     */
    private java.lang.String _locationSetId;

    /**
     * Field _locationId.
     */
    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportStartTimeShiftComplexTypeChoice() {
        // Both ids start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getLocationId() {
        return this._locationId;
    }

    public java.lang.String getLocationSetId() {
        return this._locationSetId;
    }

    /**
     * Setting one id leaves the other as it was; each setter only overwrites its own field.
     */
    public void setLocationId(final java.lang.String locationId) {
        this._locationId = locationId;
    }

    public void setLocationSetId(final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
