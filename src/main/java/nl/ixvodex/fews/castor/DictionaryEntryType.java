package nl.ixvodex.fews.castor;

/**
 * Class DictionaryEntryType.
 */
public class DictionaryEntryType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DictionaryEntryType() {
        super();
    } //-- nl.ixvodex.fews.castor.DictionaryEntryType()


      //-----------/
     //- Methods -/
    //-----------/


}
