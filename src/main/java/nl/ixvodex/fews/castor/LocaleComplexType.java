package nl.ixvodex.fews.castor;

/**
 * Class LocaleComplexType.
 */
public class LocaleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _language;

    private java.lang.String _country;

    private java.lang.String _variant;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocaleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocaleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'country'.
     * 
     * @return the value of field 'Country'.
     */
    public java.lang.String getCountry(
    ) {
        return this._country;
    }

    /**
     * Returns the value of field 'language'.
     * 
     * @return the value of field 'Language'.
     */
    public java.lang.String getLanguage(
    ) {
        return this._language;
    }

    /**
     * Returns the value of field 'variant'.
     * 
     * @return the value of field 'Variant'.
     */
    public java.lang.String getVariant(
    ) {
        return this._variant;
    }

    /**
     * Sets the value of field 'country'.
     * 
     * @param country the value of field 'country'.
     */
    public void setCountry(
            final java.lang.String country) {
        this._country = country;
    }

    /**
     * Sets the value of field 'language'.
     * 
     * @param language the value of field 'language'.
     */
    public void setLanguage(
            final java.lang.String language) {
        this._language = language;
    }

    /**
     * Sets the value of field 'variant'.
     * 
     * @param variant the value of field 'variant'.
     */
    public void setVariant(
            final java.lang.String variant) {
        this._variant = variant;
    }

}
