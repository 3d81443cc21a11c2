package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateConfigFileComplexType.
 */
public class WhatIfTemplateConfigFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _default;

    private boolean _hidePattern;

    private java.lang.String _id;

    private java.lang.String _pattern;

    private java.lang.String _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplateConfigFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfTemplateConfigFileComplexType()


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
     * Returns the value of field 'hidePattern'.
     * 
     * @return the value of field 'HidePattern'.
     */
    public boolean getHidePattern(
    ) {
        return this._hidePattern;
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
     * Returns the value of field 'pattern'.
     * 
     * @return the value of field 'Pattern'.
     */
    public java.lang.String getPattern(
    ) {
        return this._pattern;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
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
     * Sets the value of field 'hidePattern'.
     * 
     * @param hidePattern the value of field 'hidePattern'.
     */
    public void setHidePattern(
            final boolean hidePattern) {
        this._hidePattern = hidePattern;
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
     * Sets the value of field 'pattern'.
     * 
     * @param pattern the value of field 'pattern'.
     */
    public void setPattern(
            final java.lang.String pattern) {
        this._pattern = pattern;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

}
