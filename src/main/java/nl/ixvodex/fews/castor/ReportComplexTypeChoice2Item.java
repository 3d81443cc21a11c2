package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice2Item.
 */
public class ReportComplexTypeChoice2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parentLocationId;

    private java.lang.String _parentLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parentLocationId'.
     * 
     * @return the value of field 'ParentLocationId'.
     */
    public java.lang.String getParentLocationId(
    ) {
        return this._parentLocationId;
    }

    /**
     * Returns the value of field 'parentLocationSetId'.
     * 
     * @return the value of field 'ParentLocationSetId'.
     */
    public java.lang.String getParentLocationSetId(
    ) {
        return this._parentLocationSetId;
    }

    /**
     * Sets the value of field 'parentLocationId'.
     * 
     * @param parentLocationId the value of field 'parentLocationId'.
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'parentLocationSetId'.
     * 
     * @param parentLocationSetId the value of field 'parentLocationSetId'.
     */
    public void setParentLocationSetId(
            final java.lang.String parentLocationSetId) {
        this._parentLocationSetId = parentLocationSetId;
    }

}
