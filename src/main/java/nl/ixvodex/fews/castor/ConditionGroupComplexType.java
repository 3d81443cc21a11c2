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
     * Method enumerateConditionGroupComplexTypeItem.
     * 
     * @return an Enumeration over all
     * java.lang.String elements
     */
    public java.util.Enumeration enumerateConditionGroupComplexTypeItem(
    ) {
        return java.util.Collections.enumeration(this._conditionGroupComplexTypeItemList);
    }

}
