package nl.ixvodex.fews.castor;

/**
 * Class EnabledComplexType.
 */
public class EnabledComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _locationIdList;

    private int _attributeId;

    /**
     * keeps track of state for field: _attributeId
     */
    private boolean _hasAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnabledComplexType() {
        super();
        this._locationIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EnabledComplexType()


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
            final int vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(java.lang.Integer.valueOf(vLocationId));
    }

    /**
     */
    public void deleteAttributeId(
    ) {
        this._hasAttributeId= false;
    }

    /**
     * Returns the value of field 'attributeId'.
     * 
     * @return the value of field 'AttributeId'.
     */
    public int getAttributeId(
    ) {
        return this._attributeId;
    }

    /**
     * Method getLocationId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public int[] getLocationId(
    ) {
        int size = this._locationIdList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Integer) this._locationIdList.get(index)).intValue();
        }
        return array;
    }

    /**
     * Method hasAttributeId.
     * 
     * @return true if at least one AttributeId has been added
     */
    public boolean hasAttributeId(
    ) {
        return this._hasAttributeId;
    }

    /**
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final int attributeId) {
        this._attributeId = attributeId;
        this._hasAttributeId = true;
    }

}
