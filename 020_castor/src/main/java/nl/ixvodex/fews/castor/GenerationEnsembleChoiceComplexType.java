package nl.ixvodex.fews.castor;

/**
 * Class GenerationEnsembleChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
