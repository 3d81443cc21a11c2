/*
 * Serializable bean with no fields or methods; only its type carries meaning.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GradientChoiceComplexType.
 */
public class GradientChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GradientChoiceComplexType() {
        // Only the superclass constructor runs; there is nothing to set.
        super();
    } //-- nl.ixvodex.fews.castor.GradientChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
