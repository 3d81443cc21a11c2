package nl.ixvodex.fews.castor;

/**
 * Class RotationTransformationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class RotationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public RotationTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
