package nl.ixvodex.fews.castor;

/**
 * Class DictionaryEntryType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DictionaryEntryType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _definition.
     */
    private java.lang.Object _definition;

    /**
     * Field _word.
     */
    private java.lang.String _word;


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryEntryType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getDefinition() {
        return this._definition;
    }

    public java.lang.String getWord() {
        return this._word;
    }

}
