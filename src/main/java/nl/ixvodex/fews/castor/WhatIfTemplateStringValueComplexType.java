package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateStringValueComplexType.
 */
public class WhatIfTemplateStringValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _default;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplateStringValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplateStringValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'default'.
     * 
     * @return the value of field 'Default'.
     */
    public java.lang.String getDefault(
    ) {
        return this._default;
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
     * Sets the value of field 'default'.
     * 
     * @param default_ the value of field 'default'.
     */
    public void setDefault(
            final java.lang.String default_) {
        this._default = default_;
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
