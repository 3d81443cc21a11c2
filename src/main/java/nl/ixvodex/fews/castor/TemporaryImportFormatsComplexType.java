package nl.ixvodex.fews.castor;

/**
 * Class TemporaryImportFormatsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class TemporaryImportFormatsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public TemporaryImportFormatsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
