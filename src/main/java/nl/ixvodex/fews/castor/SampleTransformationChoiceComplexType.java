package nl.ixvodex.fews.castor;

/**
 * Class SampleTransformationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SampleTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
