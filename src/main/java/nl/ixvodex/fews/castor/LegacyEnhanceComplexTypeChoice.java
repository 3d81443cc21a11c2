/*
 * Declares no fields and no methods besides the no-argument constructor, so an instance carries no
 * data; only its type and its Serializable marker set it apart.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LegacyEnhanceComplexTypeChoice.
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
    } //-- nl.ixvodex.fews.castor.LegacyEnhanceComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


}
