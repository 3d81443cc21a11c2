/*
 * Declares no fields and no methods besides the no-argument constructor, so every instance carries
 * no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GenerationChoiceComplexType.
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
    } //-- nl.ixvodex.fews.castor.GenerationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
