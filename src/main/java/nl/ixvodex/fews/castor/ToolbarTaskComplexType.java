package nl.ixvodex.fews.castor;

/**
 * Class ToolbarTaskComplexType.
 */
public class ToolbarTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _buttonType;

    private boolean _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public ToolbarTaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ToolbarTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'buttonType'.
     * 
     * @return the value of field 'ButtonType'.
     */
    public java.lang.String getButtonType(
    ) {
        return this._buttonType;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public boolean getContent(
    ) {
        return this._content;
    }

    /**
     * Sets the value of field 'buttonType'.
     * 
     * @param buttonType the value of field 'buttonType'.
     */
    public void setButtonType(
            final java.lang.String buttonType) {
        this._buttonType = buttonType;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final boolean content) {
        this._content = content;
    }

}
