package nl.ixvodex.fews.castor;

/**
 * Class ConditionalTransformationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ConditionalTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionalTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
