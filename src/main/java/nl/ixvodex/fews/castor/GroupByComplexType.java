package nl.ixvodex.fews.castor;

/**
 * Class GroupByComplexType.
 */
public class GroupByComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterAttributeId;

    private java.util.ArrayList _groupByComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupByComplexType() {
        super();
        this._groupByComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GroupByComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGroupByComplexTypeItem.
     * 
     * @param vGroupByComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGroupByComplexTypeItem(
            final nl.ixvodex.fews.castor.GroupByComplexTypeItem vGroupByComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._groupByComplexTypeItemList.add(vGroupByComplexTypeItem);
    }

    /**
     * Method getGroupByComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GroupByComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.GroupByComplexTypeItem getGroupByComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._groupByComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getGroupByComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._groupByComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.GroupByComplexTypeItem) _groupByComplexTypeItemList.get(index);
    }

    /**
     * Method getGroupByComplexTypeItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GroupByComplexTypeItem[] getGroupByComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.GroupByComplexTypeItem[] array = new nl.ixvodex.fews.castor.GroupByComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.GroupByComplexTypeItem[]) this._groupByComplexTypeItemList.toArray(array);
    }

    /**
     * Method getGroupByComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getGroupByComplexTypeItemCount(
    ) {
        return this._groupByComplexTypeItemList.size();
    }

    /**
     * Returns the value of field 'parameterAttributeId'.
     * 
     * @return the value of field 'ParameterAttributeId'.
     */
    public java.lang.String getParameterAttributeId(
    ) {
        return this._parameterAttributeId;
    }

    /**
     * Sets the value of field 'parameterAttributeId'.
     * 
     * @param parameterAttributeId the value of field 'parameterAttributeId'.
     */
    public void setParameterAttributeId(
            final java.lang.String parameterAttributeId) {
        this._parameterAttributeId = parameterAttributeId;
    }

}
