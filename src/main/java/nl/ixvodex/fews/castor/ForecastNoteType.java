package nl.ixvodex.fews.castor;

/**
 * Class ForecastNoteType.
 */
public class ForecastNoteType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _initialTextList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastNoteType() {
        super();
        this._initialTextList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ForecastNoteType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getInitialText.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InitialText[] getInitialText(
    ) {
        nl.ixvodex.fews.castor.InitialText[] array = new nl.ixvodex.fews.castor.InitialText[0];
        return (nl.ixvodex.fews.castor.InitialText[]) this._initialTextList.toArray(array);
    }

}
