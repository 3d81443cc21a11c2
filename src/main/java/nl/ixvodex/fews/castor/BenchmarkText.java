package nl.ixvodex.fews.castor;

/**
 * Class BenchmarkText.
 */
public class BenchmarkText implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public BenchmarkText() {
        super();
    } //-- nl.ixvodex.fews.castor.BenchmarkText()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

}
