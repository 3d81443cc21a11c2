/*
 * Empty serializable bean: it has no fields and no methods, so an instance carries no data and
 * only its type can mark which element was present.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GenerationTidalConstituentsCoefficientSetFunctionsComplexType.
 */
public class GenerationTidalConstituentsCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsCoefficientSetFunctionsComplexType() {
        // Only the implicit superclass constructor runs; there is no state to initialise.
        super();
    } //-- nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
