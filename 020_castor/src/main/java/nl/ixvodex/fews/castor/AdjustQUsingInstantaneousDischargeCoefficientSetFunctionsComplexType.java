package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
