package nl.ixvodex.fews.castor;

/**
 * Class LegacyEnhanceComplexTypeChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LegacyEnhanceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LegacyEnhanceComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
