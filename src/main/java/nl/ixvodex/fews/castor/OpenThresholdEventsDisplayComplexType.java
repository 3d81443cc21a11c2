package nl.ixvodex.fews.castor;

/**
 * Class OpenThresholdEventsDisplayComplexType.
 */
public class OpenThresholdEventsDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _iconFile;

    private java.lang.String _title;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenThresholdEventsDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenThresholdEventsDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'iconFile'.
     * 
     * @return the value of field 'IconFile'.
     */
    public java.lang.String getIconFile(
    ) {
        return this._iconFile;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    /**
     * Sets the value of field 'iconFile'.
     * 
     * @param iconFile the value of field 'iconFile'.
     */
    public void setIconFile(
            final java.lang.String iconFile) {
        this._iconFile = iconFile;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

}
