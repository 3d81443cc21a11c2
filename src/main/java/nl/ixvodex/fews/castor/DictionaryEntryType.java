/*
 * Serializable bean pairing a word with its definition as two independent strings, read and
 * written by DictionaryEntryTypeDescriptor through the getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DictionaryEntryType.
 */
public class DictionaryEntryType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _word.
     */
    private java.lang.String _word;

    /**
     * Field _definition.
     */
    private java.lang.String _definition;


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryEntryType() {
        // No defaults are set, so both fields stay null until a setter runs, and the getters can
        // return null.
        super();
    } //-- nl.ixvodex.fews.castor.DictionaryEntryType()


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getWord() {
        return this._word;
    }

    public java.lang.String getDefinition() {
        return this._definition;
    }


    public void setWord(final java.lang.String word) {
        this._word = word;
    }

    public void setDefinition(final java.lang.String definition) {
        this._definition = definition;
    }

}
