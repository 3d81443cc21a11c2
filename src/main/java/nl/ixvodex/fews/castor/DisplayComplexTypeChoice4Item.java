package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice4Item.
 *
 */
public class DisplayComplexTypeChoice4Item implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Child locations of specified location should be included in the display tabs.
     */
    private java.lang.String _parentLocationId;

    /**
     * Child locations of specified location set should be included in the map and chart display
     * tabs. Specifying a location set containing non-leave locations has the same effect as
     * explicitly adding all the underlying descendent locations of a non-leave location.
     */
    private java.lang.String _parentLocationSetId;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice4Item() {
        // Both fields start as null. This class does not keep them exclusive, so both
        // parentLocationId and parentLocationSetId may be set at the same time.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parentLocationId'. The field
     * 'parentLocationId' has the following description: Child
     * locations of specified location should be included in the
     * display tabs.
     * 
     * @return the value of field 'ParentLocationId'.
     */
    public java.lang.String getParentLocationId(
    ) {
        // This returns null until setParentLocationId is called with a value.
        return this._parentLocationId;
    }

    /**
     * Returns the value of field 'parentLocationSetId'. The field
     * 'parentLocationSetId' has the following description: Child
     * locations of specified location set should be included in
     * the map and chart display tabs. Specifying a location set
     * containing non-leave locations has the same effect as
     * explicitly adding all the underlying descendent locations of
     * a non-leave location.
     * 
     * @return the value of field 'ParentLocationSetId'.
     */
    public java.lang.String getParentLocationSetId(
    ) {
        return this._parentLocationSetId;
    }

    /**
     * Sets the value of field 'parentLocationId'. The field
     * 'parentLocationId' has the following description: Child
     * locations of specified location should be included in the
     * display tabs.
     * 
     * @param parentLocationId the value of field 'parentLocationId'
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        // The reference is stored as given. Null clears the field, and parentLocationSetId is left
        // untouched.
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'parentLocationSetId'. The field
     * 'parentLocationSetId' has the following description: Child
     * locations of specified location set should be included in
     * the map and chart display tabs. Specifying a location set
     * containing non-leave locations has the same effect as
     * explicitly adding all the underlying descendent locations of
     * a non-leave location.
     * 
     * @param parentLocationSetId the value of field
     * 'parentLocationSetId'.
     */
    public void setParentLocationSetId(
            final java.lang.String parentLocationSetId) {
        // Setting this does not clear parentLocationId, because the two fields are independent
        // here.
        this._parentLocationSetId = parentLocationSetId;
    }

}
