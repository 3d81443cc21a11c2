package nl.ixvodex.fews.castor;

/**
 * Class PcrModel.
 */
public class PcrModel implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrModel() {
        super();
    } //-- nl.ixvodex.fews.castor.PcrModel()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

    /**
     * Sets the value of field 'text'.
     * 
     * @param text the value of field 'text'.
     */
    public void setText(
            final java.lang.String text) {
        this._text = text;
    }

}
