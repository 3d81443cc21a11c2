package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
