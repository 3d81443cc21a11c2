package nl.ixvodex.fews.castor;

/**
 * Class CoefficientSetFunctionsBaseComplexType.
 */
public class CoefficientSetFunctionsBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientSetFunctionsBaseComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
