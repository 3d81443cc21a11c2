/*
 * A plain bean that holds three string references for one rating-curve table in a report: its own
 * id, a format id and a location id. It does no validation, so each setter stores whatever it is
 * given, null included.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportRatingCurveTableInstanceComplexType.
 * 
 * Bound through ReportRatingCurveTableInstanceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ReportRatingCurveTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _formatId.
     */
    private java.lang.String _formatId;

    /**
     * Field _locationId.
     */
    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportRatingCurveTableInstanceComplexType() {
        // Every field starts null, and a getter returns null until its setter has been called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getFormatId() {
        return this._formatId;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getLocationId() {
        return this._locationId;
    }

    /**
     * formatId and locationId are only stored as strings; nothing here looks up or checks the
     * format or location they name.
     */
    public void setFormatId(final java.lang.String formatId) {
        this._formatId = formatId;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setLocationId(final java.lang.String locationId) {
        this._locationId = locationId;
    }

}
