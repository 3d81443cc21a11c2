package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplatesComplexType.
 */
public class WhatIfTemplatesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WhatIfTemplateComplexType> _whatIfTemplateList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplatesComplexType() {
        super();
        this._whatIfTemplateList = new java.util.ArrayList<nl.ixvodex.fews.castor.WhatIfTemplateComplexType>();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplatesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWhatIfTemplate.
     * 
     * @param vWhatIfTemplate
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatIfTemplate(
            final nl.ixvodex.fews.castor.WhatIfTemplateComplexType vWhatIfTemplate)
    throws java.lang.IndexOutOfBoundsException {
        this._whatIfTemplateList.add(vWhatIfTemplate);
    }

    /**
     * Method getWhatIfTemplate.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WhatIfTemplateComplexType[] getWhatIfTemplate(
    ) {
        nl.ixvodex.fews.castor.WhatIfTemplateComplexType[] array = new nl.ixvodex.fews.castor.WhatIfTemplateComplexType[0];
        return this._whatIfTemplateList.toArray(array);
    }

}
