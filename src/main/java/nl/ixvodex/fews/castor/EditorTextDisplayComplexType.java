package nl.ixvodex.fews.castor;

/**
 * Class EditorTextDisplayComplexType.
 */
public class EditorTextDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _uRL;

    private java.lang.String _caption;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorTextDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorTextDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'caption'.
     * 
     * @return the value of field 'Caption'.
     */
    public java.lang.String getCaption(
    ) {
        return this._caption;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'uRL'.
     * 
     * @return the value of field 'URL'.
     */
    public java.lang.String getURL(
    ) {
        return this._uRL;
    }

    /**
     * Sets the value of field 'caption'.
     * 
     * @param caption the value of field 'caption'.
     */
    public void setCaption(
            final java.lang.String caption) {
        this._caption = caption;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'uRL'.
     * 
     * @param uRL the value of field 'uRL'.
     */
    public void setURL(
            final java.lang.String uRL) {
        this._uRL = uRL;
    }

}
