package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateTemplateIdComplexType.
 */
public class WhatIfTemplateTemplateIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _templateId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplateTemplateIdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplateTemplateIdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'templateId'.
     * 
     * @return the value of field 'TemplateId'.
     */
    public java.lang.String getTemplateId(
    ) {
        return this._templateId;
    }

}
