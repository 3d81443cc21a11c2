package nl.ixvodex.fews.castor;

/**
 * Class ToolbarTaskComplexType.
 */
public class ToolbarTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ButtonTypeEnumStringType _buttonType;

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
    public nl.ixvodex.fews.castor.types.ButtonTypeEnumStringType getButtonType(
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

}
