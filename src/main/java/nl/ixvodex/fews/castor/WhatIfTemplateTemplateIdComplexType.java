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

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'templateId'.
     * 
     * @param templateId the value of field 'templateId'.
     */
    public void setTemplateId(
            final java.lang.String templateId) {
        this._templateId = templateId;
    }

}
