package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplatePropertiesComplexType.
 */
public class WhatIfTemplatePropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem> _whatIfTemplatePropertiesComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplatePropertiesComplexType() {
        super();
        this._whatIfTemplatePropertiesComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWhatIfTemplatePropertiesComplexTypeItem.
     * 
     * @param vWhatIfTemplatePropertiesComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatIfTemplatePropertiesComplexTypeItem(
            final nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem vWhatIfTemplatePropertiesComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._whatIfTemplatePropertiesComplexTypeItemList.add(vWhatIfTemplatePropertiesComplexTypeItem);
    }

    /**
     * Method getWhatIfTemplatePropertiesComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem[] getWhatIfTemplatePropertiesComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem[] array = new nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem[0];
        return this._whatIfTemplatePropertiesComplexTypeItemList.toArray(array);
    }

}
