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
    public java.lang.String[] getInitialText(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._initialTextList.toArray(array);
    }

}
