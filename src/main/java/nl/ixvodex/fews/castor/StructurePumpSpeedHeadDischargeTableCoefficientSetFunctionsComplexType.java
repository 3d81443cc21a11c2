package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
