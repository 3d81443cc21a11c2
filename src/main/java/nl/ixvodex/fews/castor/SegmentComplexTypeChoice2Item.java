package nl.ixvodex.fews.castor;

/**
 * holds either a parent location id or a parent location set id
 */
public class SegmentComplexTypeChoice2Item implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parentLocationId;

    /**
     * The two ids are separate fields. Nothing in this class enforces that only one of them is
     * set, so callers may find both, one, or neither filled.
     */
    private java.lang.String _parentLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoice2Item() {
        // Both ids start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parentLocationId'.
     * 
     * @return String
     */
    public java.lang.String getParentLocationId(
    ) {
        return this._parentLocationId;
    }

    /**
     * Returns the value of field 'parentLocationSetId'.
     * 
     * @return String
     */
    public java.lang.String getParentLocationSetId(
    ) {
        return this._parentLocationSetId;
    }

    /**
     * Sets the value of field 'parentLocationId'.
     * 
     * @param parentLocationId the value of field
     * 'parentLocationId'.
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'parentLocationSetId'.
     * 
     * @param parentLocationSetId the value of field
     * 'parentLocationSetId'.
     */
    public void setParentLocationSetId(
            final java.lang.String parentLocationSetId) {
        this._parentLocationSetId = parentLocationSetId;
    }

}
