package nl.ixvodex.fews.castor;

/**
 * Class GenerationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class GenerationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
