package nl.ixvodex.fews.castor;

/**
 * Class ColorFunctionChoice.
 */
public class ColorFunctionChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _foregroundColorFunction;

    private java.lang.String _backgroundColorFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColorFunctionChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ColorFunctionChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'backgroundColorFunction'.
     * 
     * @return the value of field 'BackgroundColorFunction'.
     */
    public java.lang.String getBackgroundColorFunction(
    ) {
        return this._backgroundColorFunction;
    }

    /**
     * Returns the value of field 'foregroundColorFunction'.
     * 
     * @return the value of field 'ForegroundColorFunction'.
     */
    public java.lang.String getForegroundColorFunction(
    ) {
        return this._foregroundColorFunction;
    }

}
