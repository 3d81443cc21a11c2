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

    /**
     * Sets the value of field 'defaultDate'.
     * 
     * @param defaultDate the value of field 'defaultDate'.
     */
    public void setDefaultDate(
            final java.lang.String defaultDate) {
        this._defaultDate = defaultDate;
    }

    /**
     * Sets the value of field 'defaultTime'.
     * 
     * @param defaultTime the value of field 'defaultTime'.
     */
    public void setDefaultTime(
            final java.lang.String defaultTime) {
        this._defaultTime = defaultTime;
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
