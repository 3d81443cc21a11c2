package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateDateTimeValueComplexType.
 */
public class WhatIfTemplateDateTimeValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _defaultDate;

    private java.lang.String _defaultTime;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplateDateTimeValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplateDateTimeValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultDate'.
     * 
     * @return the value of field 'DefaultDate'.
     */
    public java.lang.String getDefaultDate(
    ) {
        return this._defaultDate;
    }

    /**
     * Returns the value of field 'defaultTime'.
     * 
     * @return the value of field 'DefaultTime'.
     */
    public java.lang.String getDefaultTime(
    ) {
        return this._defaultTime;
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

}
