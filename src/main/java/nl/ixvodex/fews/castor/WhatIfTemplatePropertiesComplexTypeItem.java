package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplatePropertiesComplexTypeItem.
 */
public class WhatIfTemplatePropertiesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WhatIfTemplatePropertyComplexType _property;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplatePropertiesComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'property'.
     * 
     * @return the value of field 'Property'.
     */
    public nl.ixvodex.fews.castor.WhatIfTemplatePropertyComplexType getProperty(
    ) {
        return this._property;
    }

    /**
     * Sets the value of field 'property'.
     * 
     * @param property the value of field 'property'.
     */
    public void setProperty(
            final nl.ixvodex.fews.castor.WhatIfTemplatePropertyComplexType property) {
        this._property = property;
    }

}
