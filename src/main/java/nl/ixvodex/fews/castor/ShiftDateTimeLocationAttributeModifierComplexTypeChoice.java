package nl.ixvodex.fews.castor;

/**
 * Class ShiftDateTimeLocationAttributeModifierComplexTypeChoice.
 */
public class ShiftDateTimeLocationAttributeModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _locationIdList;

    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShiftDateTimeLocationAttributeModifierComplexTypeChoice() {
        super();
        this._locationIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationId.
     * 
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationId(
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(vLocationId);
    }

    /**
     * Method getLocationId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getLocationId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._locationIdList.size()) {
            throw new IndexOutOfBoundsException("getLocationId: Index value '" + index + "' not in range [0.." + (this._locationIdList.size() - 1) + "]");
        }

        return this._locationIdList.get(index);
    }

    /**
     * Method getLocationId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getLocationId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._locationIdList.toArray(array);
    }

    /**
     * Method getLocationIdCount.
     * 
     * @return the size of this collection
     */
    public int getLocationIdCount(
    ) {
        return this._locationIdList.size();
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
