package nl.ixvodex.fews.castor;

/**
 * Class ConditionGroupComplexType.
 */
public class ConditionGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _conditionGroupComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionGroupComplexType() {
        super();
        this._conditionGroupComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ConditionGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vConditionGroupComplexTypeItem
     */
    public void addConditionGroupComplexTypeItem(
            final nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem vConditionGroupComplexTypeItem) {
        this._conditionGroupComplexTypeItemList.add(vConditionGroupComplexTypeItem);
    }

    /**
     * Method enumerateConditionGroupComplexTypeItem.
     * 
     * @return an Enumeration over all
     * java.lang.String elements
     */
    public java.util.Enumeration enumerateConditionGroupComplexTypeItem(
    ) {
        return java.util.Collections.enumeration(this._conditionGroupComplexTypeItemList);
    }

    /**
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem[] getConditionGroupComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem[] array = new nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem[]) this._conditionGroupComplexTypeItemList.toArray(array);
    }

}
