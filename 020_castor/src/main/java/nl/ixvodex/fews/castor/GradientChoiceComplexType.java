package nl.ixvodex.fews.castor;

/**
 * Class GradientChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class GradientChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GradientChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
