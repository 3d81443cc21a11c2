package nl.ixvodex.fews.castor;

/**
 * Class GenerationTidalConstituentsCoefficientSetFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class GenerationTidalConstituentsCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsCoefficientSetFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
