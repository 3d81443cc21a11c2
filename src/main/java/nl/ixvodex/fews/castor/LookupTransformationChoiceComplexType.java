package nl.ixvodex.fews.castor;

/**
 * Class LookupTransformationChoiceComplexType.
 */
public class LookupTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
