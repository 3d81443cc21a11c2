package nl.ixvodex.fews.castor;

/**
 * Class ModifiersGroupComplexType.
 */
public class ModifiersGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.util.List<java.lang.String> _modifierIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiersGroupComplexType() {
        super();
        this._modifierIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ModifiersGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModifierId.
     * 
     * @param vModifierId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifierId(
            final java.lang.String vModifierId)
    throws java.lang.IndexOutOfBoundsException {
        this._modifierIdList.add(vModifierId);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getModifierId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getModifierId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._modifierIdList.size()) {
            throw new IndexOutOfBoundsException("getModifierId: Index value '" + index + "' not in range [0.." + (this._modifierIdList.size() - 1) + "]");
        }

        return this._modifierIdList.get(index);
    }

    /**
     * Method getModifierId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModifierId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._modifierIdList.toArray(array);
    }

    /**
     * Method getModifierIdCount.
     * 
     * @return the size of this collection
     */
    public int getModifierIdCount(
    ) {
        return this._modifierIdList.size();
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

}
