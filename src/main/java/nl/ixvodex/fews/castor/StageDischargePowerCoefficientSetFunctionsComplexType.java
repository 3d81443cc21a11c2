package nl.ixvodex.fews.castor;

/**
 * Class StageDischargePowerCoefficientSetFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StageDischargePowerCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargePowerCoefficientSetFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
