package nl.ixvodex.fews.castor;

/**
 * Class DateTimeLabelComplexType.
 */
public class DateTimeLabelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _visible;

    private nl.ixvodex.fews.castor.FontComplexType _font;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimeLabelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DateTimeLabelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'font'.
     * 
     * @return the value of field 'Font'.
     */
    public nl.ixvodex.fews.castor.FontComplexType getFont(
    ) {
        return this._font;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

}
