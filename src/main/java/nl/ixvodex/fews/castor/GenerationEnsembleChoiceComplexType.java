/*
 * Declares no fields and no methods beyond the no-argument constructor. An instance holds no state
 * of its own, though it can still be serialized.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GenerationEnsembleChoiceComplexType.
 */
public class GenerationEnsembleChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationEnsembleChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GenerationEnsembleChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
